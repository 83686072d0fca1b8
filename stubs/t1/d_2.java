// Stand-in for the Flurry analytics SDK's FlurryEventRecordStatus: what logEvent answers.
package t1;

public enum d_2 {
    kFlurryEventFailed,
    kFlurryEventRecorded
}
