package analytics;

import tracking.ActivityTracker;

/**
 * The analytics service: category/action/label events, sent through the tracked activity.
 */
public interface AdAnalytics {

    void trackEvent(String category, String action, String label);

    /**
     * Events are sent through the last tracked activity.
     */
    void register(ActivityTracker tracker);
}
