/*
 * Drives the whole app through AppDriver against a local GameServers instance and checks ads,
 * promos and coins end to end, plus the ad manager's vendor, SDK and part-choice rules called
 * directly. Each test begins with start: it launches the activity, answers the opening dialog if
 * one shows, waits until the served config has reached the game, and then registers a listener
 * that records ad open and close events in heard. Results are read from three places: the
 * FlurryAgent event list, the requests the server received and the widgets found on screen.
 * Setting mtl.ads.fill to false leaves the interstitial without an ad, and tearDown clears it.
 */
package com.brirelin.movetheline;

import static adcore.AdTypes.AdPlacement.*;
import static adcore.AdTypes.AdVendor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.flurry.android.FlurryAgent;
import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.coins.CoinsEarner;
import com.jalvono.common.coins.CoinsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import adcore.AdTypes.AdFormat;
import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdRequestType;
import adcore.AdTypes.AdVendor;
import advar.AdFilter;
import advar.AdManager;
import advar.AdManagerAware;
import advar.StringHolder;
import dialog.UiLayer;
import metrics.MetricsListener;
import server.GameServers;
import ui.UiElement;

/** The ad layer, promo and coins as the running app uses them, and the ad manager's rules. */
@RunWith(RobolectricTestRunner.class)
public class AdsPromoCoinsTest {
    /**
     * Joins the two listener interfaces so one anonymous object can implement both. Only the open
     * and close callbacks record anything.
     */
    private interface Spy extends AdManagerAware, MetricsListener {}

    private static final String PROMO_TITLE = "Other game";
    private GameServers server;
    private AppDriver app;
    /**
     * Entries read like "open UNITY", built from the vendor enum's name.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The event list is static, so it is cleared to keep an earlier test's events from
        // satisfying counted.
        FlurryAgent.events.clear();
        // A fresh server on the fixed port for each test, stopped again in tearDown.
        server = GameServers.start(GameServers.PORT);
        // the served config turns the promos on and the rate and tell dialogs off
        server.setGameConfigJson(GameServers.DEFAULT_GAME_CONFIG.replace("\"isLikeItRateItAvailable\":true", "\"isLikeItRateItAvailable\":false")
                .replace("\"isTellAvailable\":true", "\"isTellAvailable\":false"));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so the next test starts with ads filling.
        System.clearProperty("mtl.ads.fill");
        if (server != null) server.stop();
    }

    private void start() throws Exception {
        app = new AppDriver();
        // Ready when either the opening dialog's yes button shows, or the menu's play button shows
        // with the exit promo allowed.
        await(() -> app.find("wd_yes_bttn") != null || app.game().getHost().shouldShowExitPromo() && app.find("bttn_play") != null);
        if (app.find("wd_yes_bttn") != null) app.tap("wd_yes_bttn");
        // setUp serves isLikeItRateItAvailable as false, so seeing it false marks the served
        // config as applied.
        await(() -> !app.game().getGameData().isLikeItRateItAvailable());
        app.frames(60);
        // Registered last, so heard only holds events from after the app is ready.
        app.activity.adManager.addAdListener(new Spy() {
            public void attachManager(AdManager m) {}
            public void onAdOpened(AdVendor v) { heard.add("open " + v); }
            public void onAdClosed(AdVendor v) { heard.add("close " + v); }
        });
    }

    private void restart() throws Exception {
        // Takes the old activity fully down before start builds a new driver. Stored preferences
        // carry over, which the coins test relies on.
        app.controller.pause().stop().destroy();
        start();
    }

    /** Frames until the condition holds, waiting for the server stand-in between them (bounded). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 10 ms real sleep plus 5 frames. The sleep lets real time pass
        // for server requests, since frames only advances the looper clock.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            app.frames(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private UiLayer screen() {
        // The last world-view layer is the topmost screen. Dialogs and toasts live on the timeline
        // and are not included.
        List<UiLayer> layers = app.game().getWorldView().getLayers();
        return layers.get(layers.size() - 1);
    }

    private String text(String id) {
        UiElement e = app.find(id);
        return e == null ? null : AppDriver.text(e);
    }

    private List<String> toasts() {
        List<String> ret = new ArrayList<>();
        // Each Toast layer's text comes from the UiElement behind its toast_txt actor.
        for (UiLayer l : app.layers()) if (l instanceof dialog.Toast) ret.add(AppDriver.text((UiElement) l.getStage().getRoot().findActor("toast_txt").getUserObject()));
        return ret;
    }

    /** Taps the button that starts a round, lines up tiles once so the clock runs, and plays until the round ends. */
    private void playRound(String button) {
        app.tap(button);
        app.frames(60);
        screens.GameScreen board = (screens.GameScreen) screen();
        // Up to 24 drags, stopping as soon as the score leaves 0. Drags 0 to 11 move a cell in
        // column 2 of rows 0 to 5 one column right, then left. Drags 12 to 23 do the same down row
        // 2's columns, one row up then down. For example, k=7 gives i=1 and s=-1, dragging from
        // cell (1,2) to (1,1).
        for (int k = 0; k < 24 && "0".equals(text("score_txt")); k++) {
            int i = k % 6, s = k % 12 < 6 ? 1 : -1;
            Rectangle a = board.getCellBounds(k < 12 ? i : 2, k < 12 ? 2 : i), b = board.getCellBounds(k < 12 ? i : 2 + s, k < 12 ? 2 + s : i);
            int h = Gdx.graphics.getHeight();
            // Cell bounds count y from the bottom while drag takes window y from the top, so each
            // centre is flipped against the window height.
            app.drag(a.x + a.width / 2, h - a.y - a.height / 2, b.x + b.width / 2, h - b.y - b.height / 2);
            app.frames(60);
        }
        assertNotEquals("0", text("score_txt"));
        // Waits up to 3600 frames for the end-of-round screen.
        for (int i = 0; i < 60 && !(screen() instanceof screens.EndRoundScreen); i++) app.frames(60);
        assertTrue(screen() instanceof screens.EndRoundScreen);
        app.frames(60);
    }

    private boolean counted(String id, String key, String value) {
        // Matches only an event whose parameter map is exactly this one key and value.
        return FlurryAgent.events.contains(new FlurryAgent.Event(id, Map.of(key, value)));
    }

    private boolean closeAdSent(String query) {
        // Compares the whole query string, so extra or reordered parameters do not match.
        for (GameServers.Request r : server.getRequests("/AdVarStatisticServer/rest/closeAd/")) if (query.equals(r.query)) return true;
        return false;
    }

    @Test
    public void winScreenInterstitialWithAndWithoutFill() throws Exception {
        System.setProperty("mtl.ads.fill", "false");
        start();
        playRound("bttn_play");
        // Without fill, no ad opens or closes.
        assertEquals(List.of(), heard);
        // The missing fill is still reported, both as a counter and as a close-ad request. The
        // request is awaited because it reaches the server between frames.
        assertTrue(counted("AdVarStat_site", "nf", "unity"));
        await(() -> closeAdSent("vendorId=site&ivendorId=unity&p1=nf&p2=nf_unity"));

        System.clearProperty("mtl.ads.fill");
        // Starts the next round from the end screen's replay button, now with fill.
        playRound("bttn_replay");
        assertEquals(List.of("open UNITY", "close UNITY"), heard);
        // The close is counted under both the plain and the online counter names.
        assertTrue(counted("AdVarStat", "close", "unity") && counted("AdVarStat_online", "close", "unity"));
        await(() -> closeAdSent("vendorId=unity&ivendorId=unity"));
        // After the ad closes, the end screen's replay still starts a new round.
        app.tap("bttn_replay");
        app.frames(60);
        assertTrue(screen() instanceof screens.GameScreen);
    }

    private void offerPromo() {
        // A SELF_GAME part with weight 10, no SDK limits, a title and a link.
        AdPart promo = new AdPart(SELF_GAME, "other", 10, 0, 0, null, PROMO_TITLE, "Try it", null, "http://127.0.0.1/other");
        for (AdPlacement p : new AdPlacement[] {EXIT_GAME_TEXT_DIALOG, MAIN_MENU_NOTICE}) {
            // Writes into the running manager's ad data; each restart in the tests is followed by
            // another offerPromo.
            app.activity.adManager.getAdData().getAdBlocks().put(p, new AdBlock(100, AdFormat.INTERSTITIAL, Arrays.asList(promo), null));
        }
    }

    private void exit() {
        app.back();
        // Back opens the exit confirmation, and yes answers it.
        app.tap("confirm_yes_bttn");
        app.frames(30);
    }

    @Test
    public void exitPromoAndMenuNoticeOnlyWithoutARound() throws Exception {
        start();
        offerPromo();
        // Marks a round as under way, which the gift and exit paths consult.
        app.game().getHost().setGameActive(true);
        Group root = screen().getStage().getRoot();
        // Share and gift sit on different rows.
        assertTrue(root.findActor("bttn_share").getY() != root.findActor("bttn_gift").getY());
        app.tap("bttn_gift");
        app.frames(30);
        // With a round active, the gift button shows a thanks toast instead of the promo dialog.
        assertNull(text("title_txt"));
        assertTrue(toasts().contains(app.game().getString("gs_thanks")));
        exit();
        // The app exits without the promo.
        assertTrue(app.activity.isFinishing());
        assertNull(text("title_txt"));

        // The flag is cleared before restarting, so the promo may appear.
        app.game().getHost().setGameActive(false);
        restart();
        offerPromo();
        app.tap("bttn_gift");
        app.frames(30);
        // With no round active, the gift button opens the promo dialog.
        assertEquals(PROMO_TITLE, text("title_txt"));
        app.tap("confirm_no_bttn");
        app.frames(30);
        assertNull(text("title_txt"));
        // Declining closes only the promo, not the app.
        assertFalse(app.activity.isFinishing());

        restart();
        offerPromo();
        exit();
        // With no round active, confirming exit first shows the promo.
        assertEquals(PROMO_TITLE, text("title_txt"));
        app.tap("confirm_yes_bttn");
        app.frames(30);
        // Accepting opens the promo link with a referrer query appended, then the app finishes.
        Intent link = shadowOf(app.activity).getNextStartedActivity();
        assertTrue(link.getDataString().startsWith("http://127.0.0.1/other?referrer="));
        assertTrue(app.activity.isFinishing());
    }

    /** The promo banner of the open screen in window pixels, or null when that screen shows none. */
    private Rectangle banner() {
        Actor icon = screen().getStage().getRoot().findActor("icon");
        if (icon == null) return null;
        // find checks only the widget's own visibility, so every ancestor is checked here.
        for (Actor a = icon.getParent(); a != null; a = a.getParent()) assertTrue(a.isVisible());
        return app.bounds((UiElement) icon.getParent().getUserObject());
    }

    @Test
    public void promoBannerShowsWhereThereIsRoom() throws Exception {
        start();
        Rectangle menu = banner();
        // Window y grows downward, so y plus height equal to the window height puts the banner's
        // lower edge on the window's bottom, within a pixel.
        assertEquals(Gdx.graphics.getHeight(), menu.y + menu.height, 1);
        assertEquals(menu.height, app.game().getScreenHeight(), 1);
        app.tap("bttn_play");
        app.frames(60);
        Rectangle onBoard = banner();
        // The board screen places the banner in exactly the same rectangle.
        assertEquals(menu, onBoard);
        Rectangle lowestCell = ((screens.GameScreen) screen()).getCellBounds(0, 0);
        // Cell bounds count from the bottom, so the lowest row starts above the banner.
        assertTrue(lowestCell.y > onBoard.height);
    }

    @Test
    public void waitingRewardsAreShownAndClaimedIntoABalanceThatSurvivesARestart() throws Exception {
        start();
        // Two rewards wait on first start, and both are named in one toast.
        await(() -> toasts().contains(app.game().getFormattedString("coins_rewards_waiting", 2, "Welcome gift, Promo gift")));
        CoinsManager coins = app.game().getCoins();
        assertEquals(0, balance());
        ((CoinsEarner) coins).claim(app.game().getSession().getId(), "welcome");
        await(() -> toasts().contains(app.game().getFormattedString("coins_reward_claimed", 50, "Welcome gift")));
        assertEquals(50, balance());

        restart();
        // After a restart only the promo gift still waits, and the claimed 50 stays in the
        // balance.
        await(() -> toasts().contains(app.game().getFormattedString("coins_rewards_waiting", 1, "Promo gift")));
        assertEquals(50, balance());
    }

    /** The balance as the coins manager stored it in the app's preferences. */
    private long balance() {
        // Reads the stored long directly, defaulting to 0 when the key is absent.
        return app.game().getHost().getPrefsProvider().getPrefs("advar_reward_prefs").getLong("coins_balance", 0);
    }

    @Test
    public void vendorAllowListAndSdkRange() throws Exception {
        start();
        AdManager m = app.activity.adManager;
        Set<AdVendor> set = EnumSet.of(UNITY, ADMOB, SITE, SELF_GAME);
        // UNITY passes, while VUNGLE (outside the set), SITE and SELF_GAME (inside it) are all
        // refused.
        assertTrue(m.isVendorAllowed(UNITY, set));
        assertFalse(m.isVendorAllowed(VUNGLE, set) || m.isVendorAllowed(SITE, set) || m.isVendorAllowed(SELF_GAME, set));
        m.getAdData().getAppKeys().put(ADMOB, new AdAppKey());
        // Once the ad data holds an app key for ADMOB, ADMOB is allowed and UNITY no longer is.
        assertFalse(m.isVendorAllowed(UNITY, set));
        assertTrue(m.isVendorAllowed(ADMOB, set));
        m.setAdsEnabled(false);
        // With ads disabled, even ADMOB is refused.
        assertFalse(m.isVendorAllowed(ADMOB, set));
        int sdk = Build.VERSION.SDK_INT;
        // A range of exactly the current SDK passes, and 0 for both bounds passes as no limit. A
        // minimum above the SDK fails, and so does a maximum below it.
        assertTrue(m.isSdkInRange(sdk, sdk, true) && m.isSdkInRange(0, 0, true));
        assertFalse(m.isSdkInRange(sdk + 1, 0, true) || m.isSdkInRange(0, sdk - 1, false));
        m.setTestMode(true);
        // In test mode the too-low maximum passes when the last argument is false, but still fails
        // when it is true.
        assertTrue(m.isSdkInRange(0, sdk - 1, false));
        assertFalse(m.isSdkInRange(0, sdk - 1, true));
    }

    private static AdPart part(AdVendor v, int weight, int minSdk, int maxSdk) {
        // Only the vendor, weight and SDK bounds are set; the rest is null.
        return new AdPart(v, null, weight, minSdk, maxSdk, null, null, null, null, null);
    }

    private AdPart pick(AdPlacement p, Set<AdVendor> vendors, boolean whiteList, float bonus, float random, AdFilter filter, StringHolder why) {
        // Every pick uses the SKIP request type.
        return app.activity.adManager.pickPart(p, vendors, AdRequestType.SKIP, whiteList, bonus, random, filter, why);
    }

    @Test
    public void partChoiceAndVetoReasons() throws Exception {
        start();
        Map<AdPlacement, AdBlock> blocks = app.activity.adManager.getAdData().getAdBlocks();
        Set<AdVendor> vendors = EnumSet.of(UNITY, ADMOB);
        StringHolder why = new StringHolder(null);
        // No block exists for the placement yet, so nothing is picked and the reason is nb.
        assertNull(pick(GAME_DEFAULT_BANNER, vendors, true, 0, .5f, null, why));
        assertEquals("nb", why.getValue());
        // The out-of-range UNITY part is dropped, leaving weights 1 and 3. ADMOB holds the first
        // quarter of the random range, so 0.2 picks a and 0.3 picks u.
        AdPart a = part(ADMOB, 1, 0, 0), u = part(UNITY, 3, 0, 0), outOfRange = part(UNITY, 100, 1, Build.VERSION.SDK_INT - 1);
        blocks.put(GAME_DEFAULT_BANNER, new AdBlock(100, AdFormat.BANNER, Arrays.asList(a, u, outOfRange), null));
        assertSame(a, pick(GAME_DEFAULT_BANNER, vendors, true, 0, .2f, null, why));
        assertSame(u, pick(GAME_DEFAULT_BANNER, vendors, true, 0, .3f, null, why));
        // A bonus of 1 moves 0.3 from UNITY to ADMOB.
        assertSame(a, pick(GAME_DEFAULT_BANNER, vendors, true, 1, .3f, null, why));
        // The filter rejects ADMOB, so even 0.1 picks u.
        assertSame(u, pick(GAME_DEFAULT_BANNER, vendors, true, 0, .1f, (p, v) -> v != ADMOB, why));
        // With whiteList false, a set holding only VUNGLE excludes neither part, and 0.1 falls in
        // ADMOB's quarter.
        assertSame(a, pick(GAME_DEFAULT_BANNER, EnumSet.of(VUNGLE), false, 0, .1f, null, why));
        // With whiteList true, the same set admits no part, and the reason is np.
        assertNull(pick(GAME_DEFAULT_BANNER, EnumSet.of(VUNGLE), true, 0, .1f, null, why));
        assertEquals("np", why.getValue());
        // The win-screen interstitial from the served config gives UNITY at 0.9.
        assertEquals(UNITY, pick(GAME_WIN_SCREEN_INTERSTITIAL, EnumSet.of(SELF_GAME, SITE, UNITY), true, 0, .9f, null, why).getAdType());
        app.activity.adManager.setAdsEnabled(false);
        // Disabled ads give no part, with reason off.
        assertNull(pick(GAME_WIN_SCREEN_INTERSTITIAL, vendors, true, 0, .5f, null, why));
        assertEquals("off", why.getValue());
        app.activity.adManager.setAdsEnabled(true);

        offerPromo();
        Set<AdVendor> promo = EnumSet.of(SELF_GAME);
        app.game().getHost().setGameActive(true);
        // While a round is active, the promo placements give no part, each with its own reason.
        assertNull(pick(EXIT_GAME_TEXT_DIALOG, promo, true, 0, .5f, null, why));
        assertEquals("fo_egd", why.getValue());
        assertNull(pick(MAIN_MENU_NOTICE, promo, true, 0, .5f, null, why));
        assertEquals("fo_mmm", why.getValue());
        app.game().getHost().setGameActive(false);
        // With no round active, the menu notice gives the offered promo.
        assertEquals(PROMO_TITLE, pick(MAIN_MENU_NOTICE, promo, true, 0, .5f, null, why).getTitle());
    }
}
