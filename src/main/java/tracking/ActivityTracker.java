package tracking;

import android.app.Activity;

import platform.ActivityProvider;

/**
 * Follows the activity currently in front, for the analytics service.
 */
public class ActivityTracker {

    private final ActivityProvider provider;

    public ActivityTracker(ActivityProvider provider) {
        this.provider = provider;
    }

    /**
     * Asks the provider on every call, so the result follows the activity currently in front.
     */
    public Activity getActivity() {
        return provider.getActivity();
    }
}
