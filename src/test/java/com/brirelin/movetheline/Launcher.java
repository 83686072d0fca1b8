package com.brirelin.movetheline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;

import app.screen.CoreScreen;
import dialog.UiLayer;
import model.Tile;
import ui.UiElement;
import ui.UiGroup;
import ui.UiText;
import util.CoordUtils;

/**
 * Starts the app under Robolectric (the application from the manifest, then MainActivity) and
 * plays it from standard input; it is no test and asserts nothing. Commands, in window pixels
 * with y down: frames N | tap X Y | drag X1 Y1 X2 Y2 | back | screen.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private MainActivity activity;

        @Test
        public void play() throws IOException {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while (!activity.isFinishing() && (line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+");
                try {
                    switch (w[0]) {
                        case "frames": frames(Integer.parseInt(w[1])); break;
                        case "tap": tap(num(w[1]), num(w[2])); break;
                        case "drag": drag(num(w[1]), num(w[2]), num(w[3]), num(w[4])); break;
                        case "back": back(); break;
                        case "screen": screen(); break;
                        case "": break;
                        default: System.out.println("unknown command: " + line);
                    }
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    System.out.println("bad arguments: " + line);
                }
                System.out.flush();
            }
            if (activity.isFinishing()) System.out.println("app exited");
            controller.pause().stop().destroy();
        }

        private static float num(String s) {
            return Float.parseFloat(s);
        }

        private void frames(int n) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0.a_2.FRAME_MILLIS * n));
        }

        private void touch(long downTime, int action, float x, float y) {
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
            frames(1);
        }

        private void tap(float x, float y) {
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, x, y);
            touch(down, MotionEvent.ACTION_UP, x, y);
        }

        private void drag(float x1, float y1, float x2, float y2) {
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, x1, y1);
            for (int i = 1; i <= 10; i++) {
                touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            }
            touch(down, MotionEvent.ACTION_UP, x2, y2);
        }

        private void back() {
            long down = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                activity.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0));
                frames(1);
            }
        }

        private void screen() {
            CoreScreen game = (CoreScreen) activity.getApplicationListener();
            for (UiLayer layer : game.getWorldView().getLayers()) printLayer("screen", layer);
            for (UiLayer layer : game.getTimeline().getLayers()) printLayer("dialog", layer);
        }

        private void printLayer(String kind, UiLayer layer) {
            System.out.println(kind + " " + layer.getScreenName() + " (" + layer.getClass().getSimpleName() + ")");
            Stage stage = layer.getStage();
            if (stage != null) printWidgets(stage, stage.getRoot(), "  ");
            if (layer instanceof screens.GameScreen) printBoard((screens.GameScreen) layer);
        }

        private void printWidgets(Stage stage, Group group, String indent) {
            for (Actor actor : group.getChildren()) {
                if (!actor.isVisible()) continue;
                String inner = indent;
                if (actor.getUserObject() instanceof UiElement && ((UiElement) actor.getUserObject()).getId() != null) {
                    UiElement element = (UiElement) actor.getUserObject();
                    Vector2 a = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));
                    Vector2 b = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
                    String text = text(element);
                    System.out.println(indent + element.getId() + " " + Math.round(Math.min(a.x, b.x)) + "," + Math.round(Math.min(a.y, b.y))
                            + " " + Math.round(Math.abs(b.x - a.x)) + "x" + Math.round(Math.abs(b.y - a.y)) + (text == null ? "" : " \"" + text + "\""));
                    inner = indent + "  ";
                }
                if (actor instanceof Group) printWidgets(stage, (Group) actor, inner);
            }
        }

        private static String text(UiElement element) {
            if (element instanceof UiText) return ((UiText) element).getText();
            if (element.getActor() instanceof Label) return ((Label) element.getActor()).getText().toString();
            if (element instanceof UiGroup) {
                List<UiText> texts = ((UiGroup) element).findTexts();
                if (!texts.isEmpty()) return texts.get(0).getText();
            }
            return null;
        }

        /** Tiles top row first, one letter a colour; each row starts with the y to touch it at, the last line gives each column's x. */
        private static void printBoard(screens.GameScreen screen) {
            Tile[][] board = screen.getBoard();
            if (board == null) return;
            GameTypes.BlockColor[] colors = GameTypes.BlockColor.values();
            char[] letters = new char[colors.length];
            StringBuilder legend = new StringBuilder();
            for (int i = 0; i < colors.length; i++) {
                String name = colors[i].name(), used = new String(letters, 0, i);
                int k = 0;
                while (k < name.length() - 1 && used.indexOf(name.charAt(k)) >= 0) k++;
                letters[i] = name.charAt(k);
                legend.append(' ').append(letters[i]).append('=').append(name);
            }
            int height = ScreenScale.getInstance().getBaseHeight();
            System.out.println("  board " + board.length + "x" + board[0].length + " (" + legend.toString().trim() + ", .=empty)");
            for (int row = board.length - 1; row >= 0; row--) {
                Rectangle cell = screen.getCellBounds(row, 0);
                StringBuilder line = new StringBuilder("    y=" + Math.round(CoordUtils.invertY(cell.y + cell.height / 2, height)) + "\t");
                for (Tile tile : board[row]) line.append(' ').append(tile == null ? '.' : letters[tile.getColor().ordinal()]);
                System.out.println(line);
            }
            StringBuilder xs = new StringBuilder("    x:");
            for (int col = 0; col < board[0].length; col++) {
                Rectangle cell = screen.getCellBounds(0, col);
                xs.append(' ').append(Math.round(cell.x + cell.width / 2));
            }
            System.out.println(xs);
        }
    }
}
