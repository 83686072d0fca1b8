package com.brirelin.movetheline;

import com.badlogic.gdx.math.Rectangle;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import dialog.UiLayer;
import game.BaseGameApplication;
import model.Tile;
import ui.UiElement;

/** Shared steps of the app-level tests: fresh start, restart, and moves on the board (row 0 = bottom). */
public abstract class GameTestBase {
    protected AppDriver app;

    protected static Object field(Object o, Class<?> c, String name) throws Exception {
        return access(c, name).get(o);
    }

    protected static void set(Object o, Class<?> c, String name, Object value) throws Exception {
        access(c, name).set(o, value);
    }

    private static Field access(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, so callers must pass the
        // declaring class; setAccessible opens private fields.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected void start(boolean accept) throws Exception {
        launch();
        menu(accept);
    }

    /** Starts the app with its built-in game config (no update from a config server that may listen on 127.0.0.1). */
    protected void launch() throws Exception {
        set(((MTLGdxAndroidApplication) RuntimeEnvironment.getApplication()).getGameApplication(), BaseGameApplication.class, "configUpdated", true);
        // The flag is set before the driver is created, so it is in place once the activity runs.
        app = new AppDriver();
    }

    /** Runs frames until the menu shows (the splash waits for assets loading on a thread), then accepts the welcome dialog. */
    protected void menu(boolean accept) {
        // Stops after 20000 frames even if the menu never shows.
        for (int i = 0; i < 20000 && app.find("bttn_play") == null; i++) app.frames(1);
        app.frames(60);
        // The welcome dialog may not be shown, for example on later launches, so it is tapped only
        // if present.
        if (accept && app.find("wd_yes_bttn") != null) tapWait("wd_yes_bttn");
    }

    protected void restart() throws Exception {
        // Clearing commonStorage makes the next start read it back from prefs, so the test sees
        // only what was saved.
        app.controller.pause().stop().destroy();
        Storages.commonStorage = null;
        start(true);
    }

    protected void tapWait(String id) {
        app.tap(id);
        // 40 frames let the screen change after a tap finish.
        app.frames(40);
    }

    protected String text(String id) {
        UiElement e = app.find(id);
        return e == null ? null : AppDriver.text(e);
    }

    /** Taps the button that starts a round (play or replay); returns the new board. */
    protected screens.GameScreen play(String button) {
        tapWait(button);
        screens.GameScreen board = null;
        // The last GameScreen layer wins; the result is null if none shows.
        for (UiLayer l : app.layers()) if (l instanceof screens.GameScreen) board = (screens.GameScreen) l;
        return board;
    }

    /** Cells (row * n + col) in a run of three or more of one colour. */
    protected static Set<Integer> lines(Tile[][] b) {
        Set<Integer> s = new HashSet<>();
        int n = b.length;
        for (int r = 0; r < n; r++)
            for (int c = 0; c < n; c++)
                for (int d = 0; d < 2; d++) {
                    // d = 0 looks along a row (dc = 1) and d = 1 up a column. Longer runs are
                    // covered by overlapping triples, and the set drops repeats. On 6 by 6, cell
                    // (2, 3) is 15.
                    int dr = d, dc = 1 - d;
                    if (r + 2 * dr < n && c + 2 * dc < n && same(b[r][c], b[r + dr][c + dc]) && same(b[r][c], b[r + 2 * dr][c + 2 * dc]))
                        for (int k = 0; k < 3; k++) s.add((r + k * dr) * n + c + k * dc);
                }
        return s;
    }

    private static boolean same(Tile a, Tile b) {
        // Empty cells never match, so a board with gaps can still report no lines.
        return a != null && b != null && a.getColor() == b.getColor();
    }

    /** The board after moving a row right (k > 0) or left, or a column up (k > 0) or down, with wraparound. */
    protected static Tile[][] shifted(Tile[][] b, boolean row, int line, int k) {
        int n = b.length;
        Tile[][] out = new Tile[n][];
        // Rows are copied, so the passed board is left as it was.
        for (int r = 0; r < n; r++) out[r] = b[r].clone();
        for (int i = 0; i < n; i++) {
            // floorMod keeps the source index in 0..n-1 for negative k. With n = 6 and k = 1,
            // out[0] takes b[5] and out[1] takes b[0].
            int src = Math.floorMod(i - k, n);
            if (row) out[line][i] = b[line][src]; else out[i][line] = b[src][line];
        }
        return out;
    }

    /** Drags a row from its outer cell k cells right (k > 0) or left, or a column k cells up or down. */
    protected void drag(screens.GameScreen s, boolean row, int line, int k) {
        // A forward drag starts at cell 0 and a backward one at cell n - 1, so from + k stays on
        // the board for |k| < n.
        int from = k > 0 ? 0 : s.getBoard().length - 1;
        Rectangle a = row ? s.getCellBounds(line, from) : s.getCellBounds(from, line);
        Rectangle b = row ? s.getCellBounds(line, from + k) : s.getCellBounds(from + k, line);
        int h = ScreenScale.getInstance().getBaseHeight();
        // y is flipped against the base height, since the cell bounds have y up and the driver's y
        // runs down.
        app.drag(a.x + a.width / 2, h - a.y - a.height / 2, b.x + b.width / 2, h - b.y - b.height / 2);
    }

    /** The move {row ? 1 : 0, line, k, tiles in lines} that lines up the most tiles, or the first that lines up none. */
    protected static int[] move(Tile[][] b, boolean best) {
        int[] found = null;
        for (int row = 0; row < 2; row++)
            for (int line = 0; line < b.length; line++)
                for (int k = 1; k < b.length; k++) {
                    int size = lines(shifted(b, row == 1, line, k)).size();
                    // A strict > keeps the first of equal moves. If every move lines something up,
                    // the no-line search returns null.
                    if (best ? found == null || size > found[3] : size == 0) found = new int[] {row, line, k, size};
                    if (!best && found != null) return found;
                }
        return found;
    }

    protected void drag(screens.GameScreen s, int[] m) {
        drag(s, m[0] == 1, m[1], m[2]);
    }

    /** Runs frames until the board takes input again: full, nothing falling, no line left. */
    protected void settle(screens.GameScreen s) {
        // Gives up after 900 frames with an error.
        for (int i = 0; i < 900 && !settled(s.getBoard()); i++) app.frames(1);
        if (!settled(s.getBoard())) throw new AssertionError("board never settles");
    }

    private static boolean settled(Tile[][] b) {
        for (Tile[] row : b) for (Tile t : row) if (t == null || t.isFalling()) return false;
        return lines(b).isEmpty();
    }

    /** Makes the move that lines up the most tiles until done. */
    protected void playUntil(screens.GameScreen s, BooleanSupplier done) {
        // Stops after 200 moves without failing; callers check the outcome themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(s);
            drag(s, move(s.getBoard(), true));
        }
    }

    protected void scoreTo(screens.GameScreen s, int min) {
        playUntil(s, () -> Integer.parseInt(text("score_txt")) >= min);
    }

    /** Runs frames until the round ends; returns the score the end-of-round screen shows. */
    protected int timeOut() {
        // Waits up to 150 × 60 = 9000 frames for the round to end.
        for (int i = 0; i < 150 && app.find("bttn_replay") == null; i++) app.frames(60);
        if (app.find("bttn_replay") == null) throw new AssertionError("no end-of-round screen");
        // 60 more frames before reading, for the end screen to show its score.
        app.frames(60);
        return Integer.parseInt(text("score_txt"));
    }
}
