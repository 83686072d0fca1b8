/*
 * Reminds a player who stops opening the game, using one AlarmManager broadcast keyed by the
 * configured notification id. refresh and reschedule re-arm that alarm. onAlarm receives the
 * broadcast intent, posts the notification, raises the retry count and re-arms the alarm. schedule
 * cancels any matching pending alarm first, so only one is ever pending. While the config is
 * disabled, every public method returns at once and the constructor creates no channel.
 */
package notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalvono.android.impl.update.AInactivityHandler;

import analytics.AdAnalytics;
import scheduling.NotificationScheduler;

/**
 * Reminds an inactive player: every refresh (the game starting or pausing) moves an alarm to the
 * initial delay from now; when it fires a notification is posted that opens the activity, and the
 * alarm is set again until the configured number of retries is used up. The retry count is kept
 * in preferences, since the alarm usually fires in a new process.
 */
public class InactivityNotifier implements NotificationScheduler {

    /**
     * Action carried by the alarm broadcast; onAlarm ignores a null intent or any other action.
     */
    public static final String ACTION_ALARM = "com.jalvono.android.impl.update.INACTIVITY_ALARM";

    private static final String PREFS = "inactivity_notifier";
    private static final String KEY_RETRIES = "retries";
    /**
     * Turns getInitialDelay hours into milliseconds in long arithmetic, so the product cannot
     * overflow int; for example, 24 hours gives 86,400,000 ms.
     */
    private static final long HOUR_MS = 60L * 60L * 1000L;

    private final InactivityNotifierConfig config;
    private final AdAnalytics analytics;

    public InactivityNotifier(InactivityNotifierConfig config, AdAnalytics analytics) {
        this.config = config;
        this.analytics = analytics;
        // Notification channels exist only from Android O (API 26); on older versions the builder
        // is made without one.
        if (config.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(config.getChannelId(), config.getChannelName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(config.getChannelDescription());
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    @Override
    public void refresh(boolean resetRetries) {
        if (!config.isEnabled()) return;
        // Setting retries to zero restores the full number of reminders; without a reset, the next
        // alarm continues the stored count.
        if (resetRetries) {
            setRetries(0);
        }
        schedule();
    }

    /**
     * After a boot the alarm is gone; it is set again with the retries left.
     */
    public void reschedule() {
        if (!config.isEnabled()) return;
        schedule();
    }

    public void onAlarm(Intent intent) {
        if (!config.isEnabled() || intent == null || !ACTION_ALARM.equals(intent.getAction())) return;
        int retries = getRetries();
        // With the retries used up, nothing is posted and this call sets no new alarm.
        if (retries >= config.getMaxRetries()) return;

        Context context = config.getContext();
        Intent open = new Intent(context, config.getActivityClass());
        // NEW_TASK is needed because the activity is started from outside an activity context;
        // CLEAR_TOP clears activities above an existing instance of it.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, so each post reuses and updates the
        // same pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, config.getNotificationId(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, config.getChannelId())
                : new Notification.Builder(context);
        builder.setSmallIcon(config.getSmallIcon())
                .setContentTitle(config.getTitle())
                .setContentText(config.getBody())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        getNotificationManager().notify(config.getNotificationId(), builder.build());

        // The count rises after the post: retries 0 becomes 1 and the event is shown_1. With a
        // maximum of 3, the third post stores 3, and schedule then sets no further alarm.
        setRetries(retries + 1);
        if (analytics != null) {
            analytics.trackEvent("Notifications", "Inactivity notification", "shown_" + (retries + 1));
        }
        schedule();
    }

    private void schedule() {
        Context context = config.getContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AInactivityHandler.class).setAction(ACTION_ALARM);
        PendingIntent operation = PendingIntent.getBroadcast(context, config.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same intent and request code match the pending alarm, so cancelling first makes a
        // refresh move the alarm rather than add a second one.
        alarms.cancel(operation);
        if (getRetries() < config.getMaxRetries()) {
            // RTC_WAKEUP uses wall-clock time and wakes the device; set lets the system deliver
            // the alarm somewhat late.
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + config.getInitialDelay() * HOUR_MS, operation);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) config.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences getPrefs() {
        return config.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private int getRetries() {
        // Zero when nothing has been stored yet.
        return getPrefs().getInt(KEY_RETRIES, 0);
    }

    private void setRetries(int retries) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the getRetries call in schedule right after already sees the new value.
        getPrefs().edit().putInt(KEY_RETRIES, retries).apply();
    }
}
