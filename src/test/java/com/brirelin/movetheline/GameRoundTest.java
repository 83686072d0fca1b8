/*
 * Plays rounds of the game end to end through the app driver and checks what the player sees:
 * board size, points per match, the time bar, levels, the cup and best score after a round, the
 * hint hand, silence with sound off, and when the rate and tell offers come. Each test calls start
 * or launch, then play to get the board, then moves built with GameTestBase's move and drag, and
 * often timeOut to end the round. Scores and levels are read from on-screen labels. Stored counts
 * come from Storages.commonStorage or the saved prefs JSON, so a restart shows what truly
 * persisted.
 */
package com.brirelin.movetheline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.brirelin.movetheline.persistence.CommonSTO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.Tile;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameRoundTest extends GameTestBase {

    /**
     * The horizontal scale of the time_left actor, which these tests read as the share of round
     * time left, 1 being full.
     */
    private float timeBar() {
        return app.find("time_left").getActor().getScaleX();
    }

    private int score() {
        return Integer.parseInt(text("score_txt"));
    }

    private int level() {
        return Integer.parseInt(text("level_txt"));
    }

    /** Points for a match of this many tiles at the level the screen shows (1 for the first). */
    private static int points(int tiles, int level) {
        // Worked values: 3 tiles at level 1 give (3 + 0) * 1 = 3, 4 tiles at level 2 give (4 + 4)
        // * 2 = 16, and 5 tiles at level 1 give 5 + 10 = 15.
        return (tiles + (tiles - 3) * tiles) * level;
    }

    @Test
    public void roundOnTheBoard() throws Exception {
        start(true);
        screens.GameScreen s = play("bttn_play");
        Tile[][] b = s.getBoard();
        assertEquals(6, b.length);
        assertEquals(6, b[5].length);
        assertTrue(lines(b).isEmpty());
        app.frames(300);
        // The board is 6 by 6 with no line of three, and the bar stays full through 300 frames
        // before any move.
        assertEquals(1f, timeBar(), 0f);

        // A shift that lines up nothing snaps back, so the board is unchanged and no points are
        // given.
        drag(s, move(b, false));
        app.frames(60);
        assertArrayEquals(b, s.getBoard());
        assertEquals(0, score());

        // m holds {row flag, line, shift, tiles lined up}. The expected board is that shift with
        // wraparound, and its lined-up Tile objects are kept so the test can later check that they
        // left the board.
        int[] m = move(b, true);
        Tile[][] expected = shifted(b, m[0] == 1, m[1], m[2]);
        Set<Tile> matched = new HashSet<>();
        for (int cell : lines(expected)) matched.add(expected[cell / 6][cell % 6]);
        // The level is read before the drag because the points use the level shown when the move
        // is made.
        int level = level();
        drag(s, m);
        assertArrayEquals(expected, s.getBoard());
        assertEquals(points(m[3], level), score());
        settle(s);
        for (Tile[] row : s.getBoard()) for (Tile t : row) assertFalse(matched.contains(t));
        app.frames(300);
        float time = timeBar();
        // 300 frames after a match the bar is below 0.9, and the next match raises it by more than
        // 0.06.
        assertTrue(time < 0.9f);
        m = move(s.getBoard(), true);
        int before = score();
        level = level();
        drag(s, m);
        assertEquals(before + points(m[3], level), score());
        assertTrue(timeBar() > time + 0.06f);

        int reached = level();
        // Best moves are made until the level label changes. playUntil stops after 200 moves, so
        // the next assert fails if no level up came.
        playUntil(s, () -> level() != reached);
        assertTrue(level() > reached);
        settle(s);
        int last = score();
        // On a settled board the end-of-round score equals the last in-game label, so nothing
        // scores after the final move.
        assertEquals(last, timeOut());
    }

    /** The image file the end-of-round cups show. */
    private String cup() {
        // Follows the first child of the cups group down to its texture's file name, which needs
        // that child to be an Image with a file-backed texture.
        Image image = (Image) ((Group) app.find("cups").getActor()).getChild(0);
        return ((FileTextureData) ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture().getTextureData()).getFileHandle().name();
    }

    @Test
    public void bestScoreAndGamesCompletedSurviveRestart() throws Exception {
        start(true);
        scoreTo(play("bttn_play"), 60);
        int first = timeOut();
        assertEquals("cup_best.png", cup());
        tapWait("bttn_menu");
        assertEquals("" + first, text("your_score_txt"));
        restart();
        assertEquals("" + first, text("your_score_txt"));
        scoreTo(play("bttn_play"), 1);
        int second = timeOut();
        // A second round that only ties the first shows the default cup, because only a higher
        // score counts as best.
        assertEquals(second > first ? "cup_best.png" : "cup_default.png", cup());
        restart();
        assertEquals("" + Math.max(first, second), text("your_score_txt"));
        assertEquals(2, Storages.commonStorage.getSto().getGamesCompleted());
    }

    private Object hint(screens.GameScreen s) throws Exception {
        // Reads the private hintMove by reflection; null means no hint is pending.
        return field(s, screens.GameScreen.class, "hintMove");
    }

    private void toggleInSettings(String button) {
        tapWait("bttn_settings");
        tapWait(button);
        tapWait("bttn_menu");
    }

    @Test
    public void hintHandOnlyWithHintsOn() throws Exception {
        start(true);
        toggleInSettings("bttn_hint");
        screens.GameScreen s = play("bttn_play");
        for (int i = 0; i < 20; i++) {
            app.frames(50);
            assertNull(hint(s));
        }
        tapWait("bttn_pause");
        toggleInSettings("bttn_hint");
        tapWait("bttn_resume");
        // After hints are turned back on from the pause screen, no hint comes within 150 frames,
        // but one does by 210.
        app.frames(150);
        assertNull(hint(s));
        app.frames(60);
        assertNotNull(hint(s));
        screens.GameScreen.TweenValues hand = (screens.GameScreen.TweenValues) field(s, screens.GameScreen.class, "handTransform");
        assertTrue(hand.getX() > 0 && hand.getY() > 0);
    }

    @Test
    public void soundOffSilencesGameEvents() throws Exception {
        launch();
        List<String> played = new ArrayList<>();
        com.badlogic.gdx.Audio audio = Gdx.audio;
        // Every Audio call except newSound goes to the Audio saved before the swap. newSound
        // instead returns a Sound proxy that records the file name from the newSound argument each
        // time play is called on it.
        Gdx.audio = (com.badlogic.gdx.Audio) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {com.badlogic.gdx.Audio.class},
                (p, method, args) -> !method.getName().equals("newSound") ? method.invoke(audio, args)
                        : Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Sound.class}, (q, m, a) -> {
                            if (m.getName().equals("play")) played.add(((FileHandle) args[0]).name());
                            // play returns a sound id as a long, so long-returning calls get 1 and
                            // the rest get null.
                            return m.getReturnType() == long.class ? 1L : null;
                        }));
        menu(true);
        tapWait("bttn_settings");
        assertTrue(played.contains("click_button.wav"));
        tapWait("bttn_sound");
        tapWait("bttn_menu");
        played.clear();
        screens.GameScreen s = play("bttn_play");
        app.frames(300);
        drag(s, move(s.getBoard(), false));
        playUntil(s, () -> !"1".equals(text("level_txt")));
        tapWait("bttn_pause");
        tapWait("bttn_resume");
        timeOut();
        tapWait("bttn_menu");
        assertEquals(new ArrayList<String>(), played);
    }

    private CommonSTO stored() {
        // Parses the JSON saved in the prefs under COMMON_KEY, so these counts are the ones
        // written to storage.
        return new Gson().fromJson(app.game().getHost().getPrefsProvider().getPrefs(app.game().getHost().getPrefsName()).getString(Storages.COMMON_KEY, null), CommonSTO.class);
    }

    private void round(String button) {
        scoreTo(play(button), 1);
        timeOut();
    }

    @Test
    public void rateAndTellOffersMovePastReachedThresholds() throws Exception {
        start(true);
        games(11);
        round("bttn_play");
        assertEquals("Rate us", text("title_txt"));
        tapWait("confirm_no_bttn");
        // Declining at twelve completed games stores 2, not 1, so the count skips past thresholds
        // already reached.
        assertEquals(2, stored().getLikeItRateItShownCount());
        round("bttn_replay");
        assertEquals("Tell your friends", text("title_txt"));
        tapWait("confirm_yes_bttn");
        assertEquals(4, stored().getTellShownCount());
        Intent share = shadowOf(app.activity).getNextStartedActivity();
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.brirelin.movetheline"));
        tapWait("bttn_menu");
        tapWait("bttn_rate");
        tapWait("confirm_yes_bttn");
        assertEquals(4, stored().getLikeItRateItShownCount());
    }

    private void games(int n) {
        for (int i = 0; i < n; i++) Storages.commonStorage.getSto().incGamesCompleted();
    }

    @Test
    public void offerThresholds() throws Exception {
        start(true);
        // app.game() is the package's own GameScreen, which decides the offers, not the
        // screens.GameScreen board layer.
        GameScreen g = app.game();
        CommonSTO sto = Storages.commonStorage.getSto();
        games(1);
        assertFalse(g.canShowRateDialog(true) || g.canShowTellDialog(true));
        games(1);
        assertTrue(g.canShowRateDialog(true));
        g.getHost().setWaiting(true);
        assertFalse(g.canShowRateDialog(false));
        g.getHost().setWaiting(false);
        g.onRateDeclined();
        assertEquals(1, sto.getLikeItRateItShownCount());
        assertFalse(g.canShowRateDialog(false));
        games(2);
        assertTrue(g.canShowTellDialog(false));
        g.onTellDismissed();
        assertEquals(1, sto.getTellShownCount());
        games(196);
        g.onRateDeclined();
        g.onTellDismissed();
        // At 200 games, one more decline and one more dismissal jump both counts to 4, after which
        // neither offer is due.
        assertEquals(4, sto.getLikeItRateItShownCount());
        assertEquals(4, sto.getTellShownCount());
        assertFalse(g.canShowRateDialog(false) || g.canShowTellDialog(false));
    }
}
