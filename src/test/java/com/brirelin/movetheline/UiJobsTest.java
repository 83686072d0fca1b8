/*
 * Drives the UI end to end through AppDriver under Robolectric. It covers splash loading into the
 * menu, the welcome dialog, the menu, pause, help, settings and end-of-round screens, the exit,
 * reset and rate dialogs, and the timeline that queues dialogs and toasts. Helpers find the top
 * layer while ignoring toasts, read the image file a widget shows, list toast texts and wait for
 * conditions frame by frame. Each test taps, presses back and runs frames, then checks the top
 * layer, the board state, the stored score or the started intents. Every test builds its own
 * driver, and the activity is destroyed afterwards.
 */
package com.brirelin.movetheline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import core.FontRegistry;
import dialog.ConfirmDialog;
import dialog.Toast;
import dialog.Transition;
import dialog.UiLayer;
import screens.EndRoundScreen;
import screens.HelpScreen;
import screens.MenuScreen;
import screens.PauseScreen;
import screens.SettingsScreen;
import screens.SplashScreen;
import screens.WelcomeDialogScreen;
import splash.SplashConfig.SplashStates;
import ui.UiElement;
import ui.UiGroup;

@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {

    /**
     * Set by start so tearDown can reach the driver. It stays null for a test that never starts
     * one.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        // Walks the activity through pause, stop and destroy in lifecycle order.
        if (app != null) app.controller.pause().stop().destroy();
    }

    private AppDriver start() {
        return app = new AppDriver();
    }

    /** Runs frames until the condition holds (asset loading takes wall time); false if it never does. */
    private boolean until(BooleanSupplier condition) {
        // The 20000-frame cap makes a condition that never holds fail the test instead of hanging
        // it.
        for (int i = 0; i < 20000; i++) {
            if (condition.getAsBoolean()) return true;
            app.frames(1);
        }
        return false;
    }

    /** The menu, once the welcome dialog is accepted. */
    private AppDriver menu() {
        start();
        // Waits for the welcome dialog, accepts it, and gives the menu 10 frames to replace it.
        assertTrue(until(() -> top() instanceof WelcomeDialogScreen));
        app.tap("wd_yes_bttn");
        app.frames(10);
        return app;
    }

    /** The top layer under any toasts. */
    private UiLayer top() {
        List<UiLayer> layers = app.layers();
        // Scans down from the last layer past toasts. At least one layer must not be a toast,
        // otherwise the index drops below zero and get throws.
        int i = layers.size() - 1;
        while (layers.get(i) instanceof Toast) i--;
        return layers.get(i);
    }

    private <T> T top(Class<T> type) {
        UiLayer top = top();
        // The actual class name is the failure message when the top layer has the wrong type.
        assertTrue(top.getClass().getSimpleName(), type.isInstance(top));
        return type.cast(top);
    }

    private String text(String id) {
        return AppDriver.text(app.find(id));
    }

    /** The image file the widget shows. */
    private String frame(String id) {
        return frame(app.find(id));
    }

    private static String frame(UiElement element) {
        // The widget's actor is a Group whose first child is the Image. Its
        // TextureRegionDrawable's texture was loaded from a file, so FileTextureData gives a name
        // such as progress_on.png. Any other layout fails with a ClassCastException.
        Image image = (Image) ((Group) element.getActor()).getChild(0);
        return ((FileTextureData) ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture().getTextureData())
                .getFileHandle().name();
    }

    /** The text widgets of the toasts shown. */
    private List<UiElement> toastTexts() {
        List<UiElement> texts = new ArrayList<>();
        for (UiLayer layer : game().getTimeline().getLayers()) {
            // Every toast stage holds an actor named toast_txt whose user object is its UiElement.
            // Dialogs in the timeline are skipped.
            if (layer instanceof Toast) texts.add((UiElement) layer.getStage().getRoot().findActor("toast_txt").getUserObject());
        }
        return texts;
    }

    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (UiElement text : toastTexts()) texts.add(AppDriver.text(text));
        return texts;
    }

    private Intent started() {
        // Robolectric hands back the next recorded activity start and removes it from its queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A running board, started from the menu. */
    private screens.GameScreen board() {
        // Forty frames let the slide into the board finish before the board must be on top.
        menu().tap("bttn_play");
        app.frames(40);
        return top(screens.GameScreen.class);
    }

    /** Opens the end-of-round screen as the board does when the time is up. */
    private void endRound(int score, boolean best, boolean perfect) {
        // Score, best and perfect are passed straight in, so a test can choose what the screen
        // shows without playing a round.
        game().getWorldView().show(new EndRoundScreen(game(), score, best, perfect), Transition.Mode.REGULAR, Transition.Effect.TRANSITION_LEFT);
        app.frames(40);
    }

    private Actor menuActor(String id) {
        // Layer 0 is the bottom screen of the world view, which is the menu here.
        return game().getWorldView().getLayers().get(0).getStage().getRoot().findActor(id);
    }

    /**
     * Unqualified GameScreen is the class in this package, which owns the world view, timeline,
     * host and messenger. screens.GameScreen is the board layer.
     */
    private GameScreen game() {
        return app.game();
    }

    @Test
    public void startReachesMainMenuAfterSplashLoading() {
        start().frames(2);
        top(SplashScreen.class);
        List<UiLayer> screens = game().getWorldView().getLayers();
        // The world view must end up holding the menu alone, so the splash has been removed.
        assertTrue(until(() -> screens.size() == 1 && screens.get(0) instanceof MenuScreen));
        assertEquals("Play", text("bttn_play"));
    }

    @Test
    public void splashSpinsWheelAndDrawsLoadingTextThenBackExits() {
        final List<String> drawn = new ArrayList<>();
        start();
        // Swapped in after the driver exists but before any frame runs, so every string the splash
        // draws with gray_50 is recorded.
        FontRegistry.getInstance().put("gray_50", new BitmapFont() {
            @Override
            public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
                drawn.add(str.toString());
                return super.draw(batch, str, x, y);
            }
        });
        app.frames(2);
        SplashScreen splash = top(SplashScreen.class);
        // After two frames the splash may be in either loading state.
        assertTrue(splash.getState() == SplashStates.LOADING || splash.getState() == SplashStates.LOADING_ADD);
        Actor wheel = splash.getStage().getRoot().getChildren().first();
        float turned = wheel.getRotation();
        app.frames(5);
        // A rotation change across five frames shows that the wheel spins.
        assertTrue(wheel instanceof Image && wheel.getRotation() != turned);
        assertEquals(game().getHost().getText("game_loading"), drawn.get(drawn.size() - 1).trim());
        // Frame ids count from the start, and the 2 + 5 = 7 frames already run are taken off.
        long start = Gdx.graphics.getFrameId() - 7;
        assertTrue(until(() -> splash.getState() == SplashStates.GOTO_MAIN_MENU));
        // At least 78 frames must pass from the start before the splash reaches GOTO_MAIN_MENU.
        assertTrue(Gdx.graphics.getFrameId() - start >= 78);
        // With loading done and the splash still on top, back must finish the activity.
        assertTrue(GameManager.getInstance().isLoaded() && top() == splash);
        app.back();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void menuBackAsksToExitNoClosesYesLeaves() {
        // Back on the menu opens the exit dialog. No closes it and keeps the app, while Yes
        // finishes the activity.
        menu().back();
        top(ConfirmDialog.class);
        assertEquals(game().getHost().getText("exit_game_dlg_title"), text("title_txt"));
        app.tap("confirm_no_bttn");
        app.frames(2);
        assertTrue(top() instanceof MenuScreen);
        assertFalse(app.activity.isFinishing());
        app.back();
        app.tap("confirm_yes_bttn");
        app.frames(2);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void menuShowsStoredScoreInLabelsAndTenCells() {
        menu();
        // The score is set after the menu is already shown, so the test goes to settings and back
        // before reading the labels.
        Storages.commonStorage.getSto().setScore(13000);
        app.tap("bttn_settings");
        app.frames(40);
        app.tap("bttn_menu");
        app.frames(40);
        assertEquals("13000", text("your_score_txt"));
        assertEquals("24000", text("best_score_txt"));
        // With 13000 stored, cells 1 to 5 must show progress_on.png and cells 6 to 10
        // progress_off.png.
        for (int i = 1; i <= 10; i++) assertEquals("progress_" + i, i <= 5 ? "progress_on.png" : "progress_off.png", frame("progress_" + i));
    }

    @Test
    public void menuGiftOffIsHiddenAndShareTakesItsPlace() {
        menu();
        Actor gift = menuActor("bttn_gift"), share = menuActor("bttn_share");
        assertFalse(gift.isVisible());
        // With the gift button hidden, share must sit at exactly the gift button's x and y.
        assertTrue(share.isVisible() && share.getX() == gift.getX() && share.getY() == gift.getY());
    }

    @Test
    public void pauseByBackOrButtonResumesOpensSettingsAndReturnsToMenu() {
        screens.GameScreen board = board();
        // Back on a running board opens pause and switches the board to PAUSE.
        app.back();
        app.frames(40);
        top(PauseScreen.class);
        assertEquals(GameTypes.GameState.PAUSE, board.getState());
        app.tap("bttn_resume");
        app.frames(40);
        assertSame(board, top());
        assertEquals(GameTypes.GameState.PLAY, board.getState());
        app.tap("bttn_pause");
        app.frames(40);
        top(PauseScreen.class);
        app.tap("bttn_settings");
        app.frames(40);
        top(SettingsScreen.class);
        // Settings opened from pause shows the in-game menu icon, and its menu button returns to
        // pause with the board still paused.
        assertEquals("bttn_menu_game.png", frame("bttn_menu"));
        app.tap("bttn_menu");
        app.frames(40);
        top(PauseScreen.class);
        assertEquals(GameTypes.GameState.PAUSE, board.getState());
        // The pause screen's menu button leaves only the menu in the world view.
        app.tap("bttn_menu");
        app.frames(40);
        assertEquals(1, game().getWorldView().getLayers().size());
        top(MenuScreen.class);
    }

    @Test
    public void helpOpensOverPausedBoardAndBackLetsItRunOn() {
        screens.GameScreen board = board();
        app.tap("bttn_help");
        app.frames(40);
        top(HelpScreen.class);
        // Help opens over the board, which stays at layer 0 and paused until back resumes it.
        assertSame(board, game().getWorldView().getLayers().get(0));
        assertEquals(GameTypes.GameState.PAUSE, board.getState());
        app.back();
        app.frames(40);
        assertSame(board, top());
        assertEquals(GameTypes.GameState.PLAY, board.getState());
    }

    @Test
    public void endRoundOffersRateThenReplayStartsNewBoardAndMenuReturns() {
        screens.GameScreen board = board();
        // After two completed games and a best score, the rate dialog must come before the end
        // screen.
        Storages.commonStorage.getSto().incGamesCompleted();
        Storages.commonStorage.getSto().incGamesCompleted();
        endRound(800, true, false);
        top(ConfirmDialog.class);
        assertEquals(game().getHost().getText("rate_us"), text("title_txt"));
        app.tap("confirm_no_bttn");
        app.frames(2);
        top(EndRoundScreen.class);
        app.tap("bttn_replay");
        app.frames(40);
        // Replay leaves a single layer holding a new board instance.
        assertEquals(1, game().getWorldView().getLayers().size());
        assertNotSame(board, top(screens.GameScreen.class));
        // With best false the menu button is tapped at once, so no dialog may cover the end
        // screen.
        endRound(800, false, false);
        app.tap("bttn_menu");
        app.frames(40);
        assertEquals(1, game().getWorldView().getLayers().size());
        top(MenuScreen.class);
    }

    @Test
    public void settingsHintAndSoundToggleTheirIcons() {
        menu().tap("bttn_settings");
        app.frames(40);
        for (String id : new String[] {"bttn_hint", "bttn_sound"}) {
            UiElement icon = ((UiGroup) app.find(id)).find("icon");
            // Icons are checked right after each tap with no frames between, so they must change
            // at tap time.
            assertEquals("icon_on.png", frame(icon));
            app.tap(id);
            assertEquals("icon_off.png", frame(icon));
            app.tap(id);
            assertEquals("icon_on.png", frame(icon));
        }
    }

    @Test
    public void settingsResetAsksAndYesClearsScore() {
        menu();
        Storages.commonStorage.getSto().setScore(5000);
        app.tap("bttn_settings");
        app.frames(40);
        app.tap("bttn_reset");
        app.frames(2);
        top(ConfirmDialog.class);
        // The score must stay unchanged while the dialog is open, and only Yes clears it.
        assertEquals(5000, Storages.commonStorage.getSto().getScore());
        app.tap("confirm_yes_bttn");
        app.frames(2);
        assertEquals(0, Storages.commonStorage.getSto().getScore());
        app.tap("bttn_menu");
        app.frames(40);
        top(MenuScreen.class);
        assertEquals("0", text("your_score_txt"));
    }

    @Test
    public void welcomeBackKeepsItPrivacyOpensLinkYesStoresAcceptance() {
        start();
        assertTrue(until(() -> top() instanceof WelcomeDialogScreen));
        // Back does not close the welcome dialog.
        app.back();
        app.frames(2);
        top(WelcomeDialogScreen.class);
        app.tap("wd_pp_bttn");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(game().getHost().getPrivacyUrl(), view.getDataString());
        // shouldShowExitPromo stays false until Yes is tapped, which shows that the acceptance is
        // stored.
        assertFalse(game().getHost().shouldShowExitPromo());
        app.tap("wd_yes_bttn");
        app.frames(2);
        assertTrue(game().getHost().shouldShowExitPromo());
        top(MenuScreen.class);
    }

    @Test
    public void timelineShowsOneDialogAtATimeAndTwoToastsAtATimeInOrder() {
        menu();
        List<String> answers = new ArrayList<>();
        for (String title : new String[] {"first", "second"}) {
            // Two confirm dialogs are queued, and each callback records its title together with
            // the answer given.
            game().getHost().getDialogs().showConfirm(title, "?", () -> answers.add(title + " yes"), () -> answers.add(title + " no"), "Y", "N");
        }
        for (String message : new String[] {"a", "b", "c"}) game().getMessenger().showMessage(message);
        app.frames(2);
        assertTrue(app.top() instanceof Toast);
        // Timeline layers minus toasts leaves one, so only the first dialog is shown. Of the three
        // toasts only a and b are shown, and their texts must not overlap.
        assertEquals(1, game().getTimeline().getLayers().size() - toasts().size());
        assertEquals("first", text("title_txt"));
        assertEquals(List.of("a", "b"), toasts());
        assertFalse(app.bounds(toastTexts().get(0)).overlaps(app.bounds(toastTexts().get(1))));
        // Answering the first dialog reveals the second, and the answers arrive in order.
        app.tap("confirm_yes_bttn");
        app.frames(2);
        assertEquals("second", text("title_txt"));
        app.tap("confirm_no_bttn");
        app.frames(2);
        assertEquals(List.of("first yes", "second no"), answers);
        top(MenuScreen.class);
        // After 336 frames in all, a and b are still shown. After 30 more only c remains, and 360
        // after that none do.
        app.frames(330);
        assertEquals(List.of("a", "b"), toasts());
        app.frames(30);
        assertEquals(List.of("c"), toasts());
        app.frames(360);
        assertEquals(List.of(), toasts());
    }

    @Test
    public void modalLayerSwallowsTouchesForScreensBelowButToastLetsThemThrough() {
        start();
        assertTrue(until(() -> top() instanceof WelcomeDialogScreen));
        // The play button's bounds are read while the welcome dialog covers the menu, and the tap
        // lands at its centre.
        Rectangle play = app.bounds(app.find("bttn_play"));
        app.tap(play.x + play.width / 2, play.y + play.height / 2);
        app.frames(40);
        // The world view still holds one layer, so the dialog swallowed the tap.
        assertEquals(1, game().getWorldView().getLayers().size());
        top(WelcomeDialogScreen.class);
        app.tap("wd_yes_bttn");
        // A toast over the menu must not block the same tap, which now opens the board.
        game().getMessenger().showMessage("over the menu");
        app.frames(2);
        assertTrue(app.top() instanceof Toast);
        app.tap(play.x + play.width / 2, play.y + play.height / 2);
        app.frames(40);
        top(screens.GameScreen.class);
    }

    @Test
    public void menuPlaySlidesBoardInFromRightAndMenuOutLeftTakingNoInputMeanwhile() {
        menu();
        // Six frames into the slide both layers exist, and the menu's play button has already
        // moved left.
        float playX = app.bounds(app.find("bttn_play")).x;
        app.tap("bttn_play");
        app.frames(6);
        List<UiLayer> layers = game().getWorldView().getLayers();
        assertEquals(2, layers.size());
        UiLayer board = layers.get(1);
        assertTrue(app.bounds((UiElement) layers.get(0).getStage().getRoot().findActor("bttn_play").getUserObject()).x < playX);
        float pauseX = app.bounds(app.find("bttn_pause")).x;
        // Back during the slide is ignored. Forty frames later only the board remains, its pause
        // button further left than mid-slide, so it slid in from the right.
        app.back();
        app.frames(40);
        assertEquals(List.of(board), game().getWorldView().getLayers());
        assertSame(board, top());
        assertTrue(app.bounds(app.find("bttn_pause")).x < pauseX);
    }
}
