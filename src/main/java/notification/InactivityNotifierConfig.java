package notification;

import android.content.Context;

/**
 * What the inactivity notification needs: channel, texts, icon, timing and the activity to open.
 */
public interface InactivityNotifierConfig {

    String getChannelId();

    boolean isEnabled();

    Context getContext();

    String getChannelDescription();

    Class getActivityClass();

    String getTitle();

    /** Hours from the last refresh to the first notification, and between retries. */
    int getInitialDelay();

    /**
     * Used as the notification id and as the request code of both PendingIntents.
     */
    int getNotificationId();

    /**
     * Notifications per inactive stretch; a refresh with reset starts the count again at zero.
     */
    int getMaxRetries();

    int getSmallIcon();

    String getBody();

    String getChannelName();
}
