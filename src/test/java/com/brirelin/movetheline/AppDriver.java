/*
 * Wraps one Robolectric activity controller so tests act through the same input path a device
 * uses: each touch or key goes through the activity's dispatch methods and is followed by one
 * frame of looper time. Widgets are reached through the layers of the game's world view and
 * timeline, via each actor's UiElement user object. bounds converts their positions from stage to
 * window coordinates. A new driver first swaps in a fresh preference provider and only then sets
 * up the activity. The print methods dump the same layers as an indented text tree, with the board
 * grid for a game screen.
 */
package com.brirelin.movetheline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.screen.CoreScreen;
import dialog.UiLayer;
import model.Tile;
import ui.UiElement;
import ui.UiGroup;
import ui.UiText;
import util.CoordUtils;

/**
 * Plays the app as a person would, for the launcher and the tests: starts the application from the
 * manifest and MainActivity under Robolectric, runs frames, touches and keys in window pixels
 * (y down), and finds the visible widgets of the open screens by id.
 */
public class AppDriver {
    /**
     * Public so tests can step the activity through its lifecycle, as restart does with pause,
     * stop and destroy.
     */
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver() {
        // Runs before setup, so the activity and game start on the new provider rather than the
        // previous test's.
        freshPrefs();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The prefs provider is one per process and would keep the first test's preferences; each test
     * starts with a fresh application, so it gets a fresh provider too.
     */
    public static void freshPrefs() {
        try {
            // Clearing the static instance field makes the next getInstance call build a new
            // provider. A missing field surfaces as an AssertionError that fails the test.
            java.lang.reflect.Field instance = app.screen.PrefsProvider.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The new provider is installed on the game application under that application's storage
        // name.
        MTLGameApplication host = MTLGdxAndroidApplication.getInstance().getGameApplication();
        host.setPrefsProvider(app.screen.PrefsProvider.getInstance(host.getStorageName()));
    }

    public GameScreen game() {
        // The application listener is this package's GameScreen, not screens.GameScreen.
        return (GameScreen) activity.getApplicationListener();
    }

    public void frames(int n) {
        // Advances the main looper's clock by n frame lengths and runs whatever falls due;
        // frames(60) idles 60 times FRAME_MILLIS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndroidApplication.FRAME_MILLIS * n));
    }

    private void touch(long downTime, int action, float x, float y) {
        // Every event of one gesture carries the gesture's down time. The frame after each
        // dispatch lets the game handle it before the next event arrives.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        frames(1);
    }

    public void tap(float x, float y) {
        // Down and up share one down time and one point, so the game sees a single tap.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        // Moves in ten even steps. From (100,200) to (200,200) they land at x = 110, 120 and so on
        // up to 200, then the up comes at the end point.
        for (int i = 1; i <= 10; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
    }

    public void back() {
        long down = SystemClock.uptimeMillis();
        // Key down, then key up, with a frame after each.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0));
            frames(1);
        }
    }

    /** The open screens bottom to top, then the dialogs and toasts above them. */
    public List<UiLayer> layers() {
        CoreScreen game = game();
        // A copy, so appending the timeline layers leaves the world view's own list untouched.
        List<UiLayer> layers = new ArrayList<>(game.getWorldView().getLayers());
        layers.addAll(game.getTimeline().getLayers());
        return layers;
    }

    public UiLayer top() {
        // Throws IndexOutOfBoundsException when no layer is open.
        List<UiLayer> layers = layers();
        return layers.get(layers.size() - 1);
    }

    /** The visible widget with this id on the topmost layer that has one, or null. */
    public UiElement find(String id) {
        List<UiLayer> layers = layers();
        // Searches from the top layer down and skips layers without a stage. Only the actor's own
        // visibility is checked, not its parents', which is why banner checks ancestors itself.
        for (int i = layers.size() - 1; i >= 0; i--) {
            Stage stage = layers.get(i).getStage();
            Actor actor = stage == null ? null : stage.getRoot().findActor(id);
            if (actor != null && actor.isVisible() && actor.getUserObject() instanceof UiElement) return (UiElement) actor.getUserObject();
        }
        return null;
    }

    /** The widget's bounds in window pixels. */
    public Rectangle bounds(UiElement element) {
        Actor actor = element.getActor();
        Stage stage = actor.getStage();
        // Two opposite corners go from local to stage to window coordinates. Window y grows
        // downward, so the corners swap vertically, and min and abs restore the order. With a
        // one-to-one stage on a 100-pixel-high window, an actor at (10,20) sized 30x40 gives
        // corners (10,80) and (40,40), so Rectangle(10,40,30,40).
        Vector2 a = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));
        Vector2 b = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
        return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
    }

    /** Taps the middle of the visible widget with this id. */
    public void tap(String id) {
        UiElement element = find(id);
        // A missing or hidden widget fails the test instead of tapping nowhere.
        if (element == null) throw new AssertionError("no visible widget " + id);
        Rectangle r = bounds(element);
        tap(r.x + r.width / 2, r.y + r.height / 2);
    }

    public static String text(UiElement element) {
        // Order matters: first a UiText, then any element whose actor is a Label, then the first
        // text inside a group. Anything else has no text.
        if (element instanceof UiText) return ((UiText) element).getText();
        if (element.getActor() instanceof Label) return ((Label) element.getActor()).getText().toString();
        if (element instanceof UiGroup) {
            List<UiText> texts = ((UiGroup) element).findTexts();
            if (!texts.isEmpty()) return texts.get(0).getText();
        }
        return null;
    }

    public void print(PrintStream out) {
        CoreScreen game = game();
        // Screens first, then dialogs, the same order as layers.
        for (UiLayer layer : game.getWorldView().getLayers()) printLayer(out, "screen", layer);
        for (UiLayer layer : game.getTimeline().getLayers()) printLayer(out, "dialog", layer);
    }

    private void printLayer(PrintStream out, String kind, UiLayer layer) {
        out.println(kind + " " + layer.getScreenName() + " (" + layer.getClass().getSimpleName() + ")");
        Stage stage = layer.getStage();
        if (stage != null) printWidgets(out, stage.getRoot(), "  ");
        if (layer instanceof screens.GameScreen) printBoard(out, (screens.GameScreen) layer);
    }

    private void printWidgets(PrintStream out, Group group, String indent) {
        for (Actor actor : group.getChildren()) {
            // An invisible actor hides its whole subtree.
            if (!actor.isVisible()) continue;
            String inner = indent;
            // Only widgets with an id are printed, and only they indent their children. Unnamed
            // groups are walked at the same indent.
            if (actor.getUserObject() instanceof UiElement && ((UiElement) actor.getUserObject()).getId() != null) {
                UiElement element = (UiElement) actor.getUserObject();
                Rectangle r = bounds(element);
                String text = text(element);
                String picture = picture(actor);
                // Prints the id, rounded window position and size, then the quoted text and the
                // picture file name when present.
                out.println(indent + element.getId() + " " + Math.round(r.x) + "," + Math.round(r.y) + " " + Math.round(r.width) + "x"
                        + Math.round(r.height) + (text == null ? "" : " \"" + text + "\"") + (picture == null ? "" : " " + picture));
                inner = indent + "  ";
            }
            if (actor instanceof Group) printWidgets(out, (Group) actor, inner);
        }
    }

    /** The file name of the picture that the widget's own image shows, or null. */
    private static String picture(Actor actor) {
        // Only direct Image children backed by a file texture count, and the first one found wins.
        if (!(actor instanceof Group)) return null;
        for (Actor child : ((Group) actor).getChildren()) {
            if (child instanceof Image && ((Image) child).getDrawable() instanceof TextureRegionDrawable) {
                TextureData data = ((TextureRegionDrawable) ((Image) child).getDrawable()).getRegion().getTexture().getTextureData();
                if (data instanceof FileTextureData) return ((FileTextureData) data).getFileHandle().name();
            }
        }
        return null;
    }

    /** Tiles top row first, one letter a colour; each row starts with the y to touch it at, the last line gives each column's x. */
    private static void printBoard(PrintStream out, screens.GameScreen screen) {
        Tile[][] board = screen.getBoard();
        if (board == null) return;
        GameTypes.BlockColor[] colors = GameTypes.BlockColor.values();
        char[] letters = new char[colors.length];
        StringBuilder legend = new StringBuilder();
        for (int i = 0; i < colors.length; i++) {
            // Each colour takes the first letter of its name not used by an earlier colour,
            // falling back to its last letter even if that is taken. For example, RED then ROSE
            // would give R and O.
            String name = colors[i].name(), used = new String(letters, 0, i);
            int k = 0;
            while (k < name.length() - 1 && used.indexOf(name.charAt(k)) >= 0) k++;
            letters[i] = name.charAt(k);
            legend.append(' ').append(letters[i]).append('=').append(name);
        }
        // The y to touch is the cell centre flipped against the base height, because cell bounds
        // count from the bottom and touches from the top.
        int height = ScreenScale.getInstance().getBaseHeight();
        // Reads board[0], so the board must have at least one row.
        out.println("  board " + board.length + "x" + board[0].length + " (" + legend.toString().trim() + ", .=empty)");
        // The highest row index prints first, so the top of the board is on top.
        for (int row = board.length - 1; row >= 0; row--) {
            Rectangle cell = screen.getCellBounds(row, 0);
            StringBuilder line = new StringBuilder("    y=" + Math.round(CoordUtils.invertY(cell.y + cell.height / 2, height)) + "\t");
            for (Tile tile : board[row]) line.append(' ').append(tile == null ? '.' : letters[tile.getColor().ordinal()]);
            out.println(line);
        }
        StringBuilder xs = new StringBuilder("    x:");
        for (int col = 0; col < board[0].length; col++) {
            // Column centres are taken from row 0 and stand for every row.
            Rectangle cell = screen.getCellBounds(0, col);
            xs.append(' ').append(Math.round(cell.x + cell.width / 2));
        }
        out.println(xs);
    }
}
