/*
 * Supplies the current activity, which ActivityTracker reads for analytics.
 */
package platform;

import android.app.Activity;

public interface ActivityProvider {

    Activity getActivity();
}
