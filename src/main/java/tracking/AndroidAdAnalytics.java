package tracking;

import android.app.Activity;
import android.content.Context;

import analytics.AdAnalytics;
import app.common.EventLogger;

/**
 * Analytics on Android: an event goes to the given logger or, without one, to the tracked
 * activity when it logs events (MainActivity hands them to the analytics SDK). With neither, the
 * event is dropped.
 */
public class AndroidAdAnalytics implements AdAnalytics {

    /**
     * Not final, so register can replace the tracker after construction.
     */
    private ActivityTracker tracker;
    private final EventLogger logger;

    public AndroidAdAnalytics(Context context, ActivityTracker tracker, EventLogger logger) {
        this.tracker = tracker;
        this.logger = logger;
    }

    @Override
    public void register(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        // A given logger always wins; the tracked activity is looked up per event only when there
        // is no logger.
        EventLogger target = logger;
        if (target == null && tracker != null) {
            Activity activity = tracker.getActivity();
            // instanceof also rejects a null activity, so with no activity in front the event is
            // dropped.
            if (activity instanceof EventLogger) {
                target = (EventLogger) activity;
            }
        }
        if (target != null) {
            target.logEvent(category, action, label);
        }
    }
}
