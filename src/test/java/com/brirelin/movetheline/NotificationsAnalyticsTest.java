/*
 * Runs the whole app through AppDriver under Robolectric and checks its Android-side jobs. These
 * are the inactivity alarm and the notification it posts, rescheduling after boot, event logging
 * into FlurryAgent's recorded events, the session following activity start and stop, and
 * connectivity broadcasts setting the DeviceInfo mode. Each test begins after 120 frames of
 * start-up, which is enough for the alarm to be scheduled and the receivers registered. The shared
 * events list is cleared around every test so events never leak from one test to another.
 */
package com.brirelin.movetheline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;

import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import app.common.EventLogger.EventLogResult;
import metrics.DeviceInfo.Mode;

/** Inactivity notification, analytics events and session, network changes, toast. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver d;

    @Before
    public void start() {
        // Cleared before the driver is built, so the list holds only what this test's app logs.
        FlurryAgent.events.clear();
        d = new AppDriver();
        d.frames(120);
    }

    @After
    public void reset() {
        FlurryAgent.events.clear();
    }

    private void broadcast(Intent intent) {
        // Robolectric delivers the broadcast, and one frame then lets the app act on whatever the
        // receiver did.
        app.sendBroadcast(intent);
        d.frames(1);
    }

    @Test
    public void inactivityAlarmPostsNotificationAndBootReschedules() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time minus now, in milliseconds, divided by 3,600,000 gives hours. Rounding
        // absorbs the milliseconds spent since scheduling, so about 23 hours ahead passes.
        assertEquals(23, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 3600000.0));

        // Firing the alarm's saved intent as a broadcast stands in for the alarm going off.
        broadcast(shadowOf(alarm.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notes = shadowOf(nm);
        assertEquals(1, notes.getAllNotifications().size());
        Notification n = notes.getAllNotifications().get(0);
        // Android 8 and later need a channel for every notification, so the channel id, and the
        // channel's localized name, are checked too.
        assertEquals("mtl_inact_ntfc_channel_id", n.getChannelId());
        assertEquals(app.getString(R.string.inact_ntfc_channel_name), nm.getNotificationChannel(n.getChannelId()).getName().toString());
        assertEquals(app.getString(R.string.inact_ntcf_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.inact_ntcf_body), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling first leaves no alarm, so the one counted after the boot broadcast can only
        // come from the boot receiver.
        am.cancel(alarms.getNextScheduledAlarm().operation);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void eventsReachAnalyticsAndSessionFollowsStartStop() {
        assertTrue(FlurryAgent.sessionActive);
        // Two keys with one value is a mismatch. It fails with custom_id_missmatched_params, and
        // nothing reaches the recorded events.
        EventLogResult bad = d.activity.logEventWithParams("ev", new String[] {"a", "b"}, new String[] {"1"});
        assertEquals("EventLogResult{success=false, idName='custom_id_missmatched_params', idNum=null}", bad.toString());
        assertTrue(FlurryAgent.events.isEmpty());

        EventLogResult good = d.activity.logEventWithParams("ev", new String[] {"a"}, new String[] {"1"});
        assertEquals("EventLogResult{success=true, idName='kFlurryEventRecorded', idNum=null}", good.toString());
        // Keys and values are paired by position into the event's parameter map.
        assertEquals(new FlurryAgent.Event("ev", Map.of("a", "1")), FlurryAgent.events.get(0));

        // Pausing and then stopping the activity ends the session, and starting it again opens a
        // new one.
        d.controller.pause().stop();
        assertFalse(FlurryAgent.sessionActive);
        d.controller.start();
        assertTrue(FlurryAgent.sessionActive);
    }

    @Test
    public void networkChangeReachesReceiverAndDeviceInfo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        metrics.DeviceInfo info = MTLGdxAndroidApplication.getInstance().getGameApplication().getDeviceInfo();
        // A null active network is how the shadow reports no connection, which must turn the mode
        // OFFLINE.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Mode.OFFLINE, info.getMode());

        // A connected Wi-Fi network must turn the mode back to ONLINE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Mode.ONLINE, info.getMode());
    }
}
