package platformads;

import com.brirelin.movetheline.MTLGdxAndroidApplication;

/**
 * The Android side of the ad setup: the application the ad SDKs run in.
 */
public class AndroidAdsPlatform {

    /**
     * Takes the application the ad SDKs run in; keeps no state.
     */
    public AndroidAdsPlatform(MTLGdxAndroidApplication application) {
    }
}
