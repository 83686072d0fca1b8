/*
 * Runs the app under Robolectric so a person can play it from standard input. main runs Session's
 * single test through JUnitCore, prints each failure's trace, and exits with 0 only if the run
 * succeeded. play starts the game servers if the port is free, creates the app, then reads one
 * command per line until the activity finishes or input ends, reporting after every command. The
 * counter fields and alarmsSeen carry what was already printed from one report to the next, so
 * each report lists only what is new.
 */
package com.brirelin.movetheline;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.GameServers;

/**
 * Starts the game's servers (the stand-in) and the app under Robolectric (the application from the
 * manifest, then MainActivity) and plays it from standard input; it is no test and asserts nothing.
 * Commands, in window pixels with y down: frames N | tap X Y | drag X1 Y1 X2 Y2 | back | screen |
 * dialog yes|no | permission allow|deny | network off|on | boot | later H. After each command it
 * prints what happened outside the libGDX screens.
 */
public class Launcher {

    public static void main(String[] args) {
        // Running the session as a JUnit test is what gives it the Robolectric Android
        // environment.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final Application application = RuntimeEnvironment.getApplication();
        /** Each alarm set, with the time let pass when it was set. */
        private final Map<ScheduledAlarm, Long> alarmsSeen = new HashMap<>();
        private AppDriver app;
        private GameServers servers;
        /**
         * The network present at launch, kept so that network on can restore it after network off
         * sets it to null.
         */
        private android.net.NetworkInfo network;
        /**
         * permission is the last request already printed, and answered is the last one answered,
         * so an old request is not answered twice.
         */
        private PermissionsRequest permission, answered;
        /**
         * Counts of toasts, dialogs, notifications, server requests and analytics events printed
         * so far. Each report resumes from these indexes.
         */
        private int toasts, dialogs, notifications, requests, events;
        /**
         * Milliseconds let pass through later, the clock that alarm delays are measured against.
         */
        private long passed;

        @Test
        public void play() throws IOException {
            try {
                servers = GameServers.start(GameServers.PORT);
            } catch (IOException e) {
                // If the port is taken, the session goes on with servers null, and report then
                // lists no server requests.
                System.out.println("game servers: port " + GameServers.PORT + " is taken (" + e.getMessage() + "); going on without them");
            }
            app = new AppDriver();
            network = connectivity().getActiveNetworkInfo();
            // The first report shows what happened while the app started.
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while (!app.activity.isFinishing() && (line = in.readLine()) != null) {
                // A blank line splits into one empty word, which the empty case ignores, though a
                // report still follows.
                String[] w = line.trim().split("\\s+");
                try {
                    switch (w[0]) {
                        case "frames": app.frames(Integer.parseInt(w[1])); break;
                        case "tap": app.tap(num(w[1]), num(w[2])); break;
                        case "drag": app.drag(num(w[1]), num(w[2]), num(w[3]), num(w[4])); break;
                        case "back": app.back(); break;
                        case "screen": app.print(System.out); break;
                        case "dialog": answerDialog(w[1].equals("yes")); break;
                        case "permission": answerPermission(w[1].equals("allow")); break;
                        case "network": switchNetwork(w[1].equals("on")); break;
                        case "boot": broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
                        case "later": later(Integer.parseInt(w[1])); break;
                        case "": break;
                        default: System.out.println("unknown command: " + line);
                    }
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    System.out.println("bad arguments: " + line);
                }
                report();
                System.out.flush();
            }
            if (app.activity.isFinishing()) System.out.println("app exited");
            // Takes the activity down in lifecycle order and stops the servers, whether input
            // ended or the app exited.
            app.controller.pause().stop().destroy();
            if (servers != null) servers.stop();
        }

        private static float num(String s) {
            return Float.parseFloat(s);
        }

        private ConnectivityManager connectivity() {
            return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        private ShadowAlarmManager alarms() {
            return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        }

        /** Presses the yes (positive) or no (negative) button of the open Android dialog. */
        private void answerDialog(boolean yes) {
            // Only the latest dialog is considered, so an older dialog that is still open cannot
            // be answered.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
                System.out.println("no Android dialog is open");
                return;
            }
            Button button = ((AlertDialog) dialog).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            System.out.println("dialog button pressed: \"" + button.getText() + "\"");
            button.performClick();
            app.frames(1);
        }

        /** Answers the open permission request, as the system's permission dialog would. */
        private void answerPermission(boolean allow) {
            PermissionsRequest r = shadowOf(app.activity).getLastRequestedPermission();
            // A request stays the latest until a new one is made, and answered keeps it from being
            // answered a second time.
            if (r == null || r == answered) {
                System.out.println("no permission request is open");
                return;
            }
            answered = r;
            int[] results = new int[r.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // The shadow application records the grant or denial so that later permission checks
            // agree with the result passed to the activity's callback.
            if (allow) shadowOf(application).grantPermissions(r.requestedPermissions);
            else shadowOf(application).denyPermissions(r.requestedPermissions);
            app.activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            System.out.println("permission answered: " + (allow ? "allowed" : "denied") + " " + String.join(",", r.requestedPermissions)
                    + " (notifications granted in the game: " + app.game().isNotificationsGranted() + ")");
            app.frames(1);
        }

        private void switchNetwork(boolean on) {
            // A null active network means offline, and the broadcast tells the app's receivers to
            // check again.
            shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            System.out.println("app network mode: " + MTLGdxAndroidApplication.getInstance().getGameApplication().getDeviceInfo().getMode());
        }

        private void broadcast(Intent intent) {
            System.out.println("broadcast " + intent.getAction());
            application.sendBroadcast(intent);
            // A frame after the broadcast lets the game respond before the report runs.
            app.frames(1);
        }

        /**
         * Lets hours pass: Android's clocks move on and the alarms that fall due fire. The app sets its
         * alarms from the JVM's wall clock, which stays put, so an alarm is due once the hours let pass
         * since it was set reach its delay.
         */
        private void later(int hours) {
            ShadowSystemClock.advanceBy(Duration.ofHours(hours));
            passed += hours * 3600000L;
            // The scheduled list is copied because firing an alarm may change it.
            for (ScheduledAlarm a : new ArrayList<>(alarms().getScheduledAlarms())) {
                // An alarm fires once the time passed since it was first seen reaches its delay.
                // For example, one set with a 24 h delay when passed was 2 h stays after later 20
                // (22 - 2 = 20) and fires after later 4 more (26 - 2 = 24).
                if (delay(a) <= passed - alarmsSeen.get(a)) {
                    System.out.println("alarm fired: " + describe(a));
                    alarms().fireAlarm(a);
                }
            }
            app.frames(1);
        }

        private static long delay(ScheduledAlarm a) {
            // The time left until the trigger, measured from System.currentTimeMillis for
            // wall-clock alarm types and from elapsed realtime for the others.
            boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            return a.triggerAtTime - (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
        }

        private String describe(ScheduledAlarm a) {
            Intent intent = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            // Gives the delay in hours to one decimal place and, when the alarm has a pending
            // intent, the intent it would send.
            return String.format("in %.1f h%s", delay(a) / 3600000.0, intent == null ? "" : ", " + intent);
        }

        /** Prints, one line each, what happened outside the libGDX screens since the last report. */
        private void report() {
            // Drains every activity started since the last report. Permission requests are skipped
            // here because they are printed from the shadow activity below.
            for (Intent i; (i = shadowOf(application).getNextStartedActivity()) != null; ) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) continue;
                Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                // For a chooser the text lives in the wrapped intent; otherwise it is in the
                // started intent itself.
                String text = inner != null ? inner.getStringExtra(Intent.EXTRA_TEXT) : i.getStringExtra(Intent.EXTRA_TEXT);
                System.out.println("activity started: " + i.getAction() + (i.getDataString() != null ? " " + i.getDataString() : "")
                        + (text != null ? " text \"" + text + "\"" : ""));
            }
            // Only the latest toast's text is printed, so two toasts between reports show as one
            // line.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("android toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // dialogs indexes the list of every dialog shown, so each is printed once, in the
            // order shown.
            for (; dialogs < shown.size(); dialogs++) {
                Dialog d = shown.get(dialogs);
                StringBuilder s = new StringBuilder("android dialog: \"" + shadowOf(d).getTitle() + "\"");
                if (d instanceof AlertDialog) {
                    s.append(" \"").append(shadowOf((AlertDialog) d).getMessage()).append("\" buttons");
                    for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                        Button b = ((AlertDialog) d).getButton(which);
                        // Only buttons with a label are listed, each tagged yes, no or neutral by
                        // its role.
                        if (b != null && b.getText().length() > 0) s.append(which == AlertDialog.BUTTON_POSITIVE ? " yes=" : which == AlertDialog.BUTTON_NEGATIVE ? " no=" : " neutral=").append('"').append(b.getText()).append('"');
                    }
                }
                System.out.println(s);
            }
            PermissionsRequest r = shadowOf(app.activity).getLastRequestedPermission();
            // A request is printed once, when it first becomes the latest.
            if (r != null && r != permission) {
                permission = r;
                System.out.println("permission requested: " + String.join(",", r.requestedPermissions) + " (request code " + r.requestCode + ")");
            }
            List<Notification> posted = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            for (; notifications < posted.size(); notifications++) {
                Notification n = posted.get(notifications);
                System.out.println("notification posted: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
            // Rebuilds alarmsSeen from the alarms scheduled now. Known alarms keep the passed
            // value from when they were first seen, new ones are printed and stamped with the
            // current value, and alarms no longer scheduled drop out.
            Map<ScheduledAlarm, Long> alarmsNow = new HashMap<>();
            for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
                if (!alarmsSeen.containsKey(a)) System.out.println("alarm set: " + describe(a));
                alarmsNow.put(a, alarmsSeen.containsKey(a) ? alarmsSeen.get(a) : passed);
            }
            alarmsSeen.clear();
            alarmsSeen.putAll(alarmsNow);
            // Requests to every path under the root are listed in order, starting from the last
            // printed index.
            List<GameServers.Request> received = servers == null ? new ArrayList<GameServers.Request>() : servers.getRequests("/");
            for (; requests < received.size(); requests++) {
                GameServers.Request q = received.get(requests);
                System.out.println("game servers got: " + q.path + (q.query != null ? "?" + q.query : ""));
            }
            // Prints each analytics event logged since the last report.
            for (; events < FlurryAgent.events.size(); events++) System.out.println("analytics event: " + FlurryAgent.events.get(events));
        }
    }
}
