/*
 * Checks jobs the Android host does for the game: where its config comes from, the retry when the
 * network returns, the notification permission flow, the consent dialog, and the intents for
 * privacy, share and rate. Unlike GameTestBase.launch, start leaves the config update enabled, so
 * a GameServers instance on GameServers.PORT is fetched from at startup. restart ends the activity
 * and runs the application's onCreate again on the same files, so whatever survives it came from
 * storage.
 */
package com.brirelin.movetheline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.brirelin.movetheline.persistence.GameData;
import com.jalvono.common.storage.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import dialog.UiLayer;
import screens.MenuScreen;
import screens.SettingsScreen;
import server.GameServers;

/** Game config from settings, the server stand-in and storage; permission flow; consent; links, share and rate. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Null unless a test starts a server. stopServer stops it after each test so the port is free
     * for the next one.
     */
    private GameServers server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static MTLGameApplication host() {
        return MTLGdxAndroidApplication.getInstance().getGameApplication();
    }

    /** Runs until the menu has settled; the splash waits for the assets, which load on another thread. */
    private static AppDriver start() {
        AppDriver d = new AppDriver();
        // Runs up to 5000 frames, five per step, then 60 more so the menu and any welcome dialog
        // are in place.
        for (int i = 0; i < 1000 && d.find("bttn_play") == null; i++) d.frames(5);
        d.frames(60);
        return d;
    }

    /** A new process on the same files: the old activity ends, the application starts afresh. */
    private AppDriver restart(AppDriver d) {
        d.controller.pause().stop().destroy();
        // onCreate runs again on the same Application object, so prefs and the stored config carry
        // over as they would into a new process.
        application.onCreate();
        return start();
    }

    private static GameData data() {
        return host().getGameConfig().getGameData();
    }

    private static String servedPrivacyUrl(AppDriver d) throws InterruptedException {
        // The served config lands off the game thread, so this polls up to 300 times, sleeping 10
        // ms and running a frame each time. It returns whatever URL is current, so a failed assert
        // shows that URL.
        for (int i = 0; i < 300 && !"http://127.0.0.1:18480/privacy".equals(data().getPrivacyUrl()); i++) {
            Thread.sleep(10);
            d.frames(1);
        }
        return data().getPrivacyUrl();
    }

    private static String storedJson() {
        return Storages.gameConfigStorage.getSto().getGameConfigJsonData();
    }

    @Test
    public void gameConfigFromSettingsThenServerThenStorage() throws Exception {
        AppDriver d = start();
        GameSettings s = new GameSettings();
        GameConfig<GameData> first = host().getGameConfig();
        assertEquals(s.getPrivacyPolicyUrl(), data().getPrivacyUrl());
        assertEquals(s.getDialogType(), data().getWelcomeDialogType());
        assertNull(data().getAmPubIds());
        // With no server the update fails, the config stays the same instance, and nothing is
        // written to storage.
        assertFalse(host().updateGameConfig());
        assertSame(first, host().getGameConfig());
        assertNull(storedJson());

        server = GameServers.start(GameServers.PORT);
        // The server is running before this restart, so the startup update fetches from it and
        // stores the served JSON unchanged.
        d = restart(d);
        assertEquals("http://127.0.0.1:18480/privacy", servedPrivacyUrl(d));
        assertEquals(Arrays.asList("pub-0000000000000001"), data().getAmPubIds());
        assertEquals(GameServers.DEFAULT_GAME_CONFIG, storedJson());
        String query = server.getRequests("/MultyGameServer/rest/config/com.brirelin.movetheline").get(0).query;
        // The request carries the app's version code and the range of config versions it accepts.
        assertEquals("versionCode=1&minConfigVersion=1&maxConfigVersion=1", query);

        server.stop();
        server = null;
        // With the server gone, the privacy URL comes from the stored JSON. Later checks go
        // through host(), so the returned driver is not kept.
        restart(d);
        assertEquals("http://127.0.0.1:18480/privacy", data().getPrivacyUrl());
        GameConfig<GameData> stored = host().getGameConfig();
        // A failed update keeps the stored config rather than falling back to the built-in
        // settings.
        assertFalse(host().updateGameConfig());
        assertSame(stored, host().getGameConfig());
        assertEquals(GameServers.DEFAULT_GAME_CONFIG, storedJson());
    }

    @Test
    public void configUpdateRetriedWhenTheNetworkComesBack() throws Exception {
        AppDriver d = start();
        String policy = new GameSettings().getPrivacyPolicyUrl();
        // The server starts after the startup update has already failed, so a served config can
        // only come from a retry.
        server = GameServers.start(GameServers.PORT);
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast puts the app offline, and ten
        // frames later the config is still the built-in one.
        shadowOf(cm).setActiveNetworkInfo(null);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        d.frames(10);
        assertEquals(policy, data().getPrivacyUrl());
        shadowOf(cm).setActiveNetworkInfo(online);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("http://127.0.0.1:18480/privacy", servedPrivacyUrl(d));
        assertEquals(GameServers.DEFAULT_GAME_CONFIG, storedJson());
    }

    @Test
    public void notificationRationaleThenRequestAndResultReachesGame() {
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFY, true);
        AppDriver d = start();
        d.tap("wd_yes_bttn");
        d.frames(10);
        assertEquals(host().getText("notifications_rationale_dialog_title"), AppDriver.text(d.find("title_txt")));
        // The rationale dialog comes first with no permission requested yet. The request with code
        // 100 follows the OK tap.
        assertNull(shadowOf(d.activity).getLastRequestedPermission());
        d.tap("info_ok_bttn");
        d.frames(10);
        PermissionsRequest r = shadowOf(d.activity).getLastRequestedPermission();
        assertEquals(100, r.requestCode);
        assertArrayEquals(new String[] {NOTIFY}, r.requestedPermissions);
        assertFalse(d.game().isNotificationsGranted());
        // The result is handed to the activity as the system dialog would hand it, and the game
        // then sees the grant.
        d.activity.onRequestPermissionsResult(100, r.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(d.game().isNotificationsGranted());
    }

    /** Asked once: the request is made without a dialog and never again, across a restart (prefs through PrefsAdapter). */
    @Test
    public void notificationAskedOnceAndRememberedAfterRestart() throws Exception {
        AppDriver d = start();
        d.tap("wd_yes_bttn");
        d.frames(10);
        assertNull(d.find("info_ok_bttn"));
        assertEquals(100, shadowOf(d.activity).getLastRequestedPermission().requestCode);
        assertFalse(d.game().isNotificationsGranted());

        d = restart(d);
        // After the restart there is no welcome dialog and no second request, and the game reports
        // notifications as granted.
        assertNull(d.find("wd_yes_bttn"));
        assertNull(shadowOf(d.activity).getLastRequestedPermission());
        assertTrue(d.game().isNotificationsGranted());
    }

    @Test
    public void servedConfigAsksConsentOnceAndTheAnswerResolvesIt() throws Exception {
        AppDriver d = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server = GameServers.start(GameServers.PORT);
        d = restart(d);
        servedPrivacyUrl(d);
        d.frames(1);
        // One frame after the served config lands, the consent form is showing, and its message
        // names the served publisher id and privacy URL.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        String message = shadowOf(form).getMessage().toString();
        assertTrue(message, message.contains("pub-0000000000000001") && message.contains("http://127.0.0.1:18480/privacy"));
        assertFalse(host().isConsentResolved());
        // Declining resolves consent just as a yes would.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        d.frames(1);
        assertFalse(form.isShowing());
        assertTrue(host().isConsentResolved());

        // Clears the recorded dialogs so the check below sees only dialogs from the next run.
        ShadowAlertDialog.reset();
        d = restart(d);
        servedPrivacyUrl(d);
        d.frames(5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Intent started(AppDriver d) {
        // Five frames let the app hand off the intent before the shadow activity is asked for it.
        // The result is null if nothing started.
        d.frames(5);
        return shadowOf(d.activity).getNextStartedActivity();
    }

    @Test
    public void privacyButtonsOpenPolicyShareAndRateReachHandlers() {
        AppDriver d = start();
        String policy = new GameSettings().getPrivacyPolicyUrl(), store = "market://details?id=com.brirelin.movetheline";
        d.tap("wd_pp_bttn");
        Intent view = started(d);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(policy, view.getDataString());
        d.tap("wd_yes_bttn");
        d.tap("bttn_settings");
        d.frames(60);
        List<UiLayer> layers = d.game().getWorldView().getLayers();
        // Settings opens as a second layer over the menu, and going back removes it.
        assertTrue(layers.size() == 2 && layers.get(0) instanceof MenuScreen && layers.get(1) instanceof SettingsScreen);
        d.tap("bttn_privacy");
        view = started(d);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(policy, view.getDataString());
        d.tap("bttn_menu");
        d.frames(60);
        assertEquals(1, d.game().getWorldView().getLayers().size());
        assertTrue(d.top() instanceof MenuScreen);

        d.tap("bttn_share");
        Intent chooser = started(d);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, and the text it sends contains the store
        // address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(store));

        d.tap("bttn_rate");
        d.frames(10);
        assertEquals(host().getText("rate_us"), AppDriver.text(d.find("title_txt")));
        assertFalse(host().getRating().isRated());
        // Confirming opens the store page, marks the game rated, returns to the menu and stores 4
        // as the shown count.
        d.tap("confirm_yes_bttn");
        view = started(d);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getDataString());
        assertTrue(host().getRating().isRated());
        assertTrue(d.top() instanceof MenuScreen);
        assertEquals(4, Storages.commonStorage.getSto().getLikeItRateItShownCount());
    }
}
