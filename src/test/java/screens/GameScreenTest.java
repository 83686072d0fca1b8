/*
 * Drives the game screen under Robolectric on hand-set 6 by 6 boards. It checks shifting with
 * wraparound, the score of each move, drops and refills traced by tile identity, level progression
 * with goal, time limit and hint delay, and the hint's suggested move. board starts the app, opens
 * the game screen and replaces its random source with a counting one. grid writes colours straight
 * into the live board and returns a copy to compare against after a drag.
 */
package screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brirelin.movetheline.GameTestBase;
import com.brirelin.movetheline.GameTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Random;

import model.Tile;

/** Board rules on set boards (rows top first, R B G V Y A = the colours in order); new tiles take the colours in turn, one further each row. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest extends GameTestBase {
    private static final String[] SCORING = {"ARRBBA", "AAVAGA", "VGVYRV", "RGBGBY", "GYABRV", "BGVBAY"};

    private GameScreen board() throws Exception {
        start(true);
        GameScreen s = play("bttn_play");
        set(s, GameScreen.class, "random", new Random() {
            int next;

            @Override
            public int nextInt() {
                // Yields 0, 1, 2, 3, 4, 5, 7, 8 and so on, because integer division makes each run
                // of six calls skip one extra value (6 * 7 / 6 = 7).
                return next++ * 7 / 6;
            }
        });
        return s;
    }

    /** Sets the board's tiles; returns a copy. */
    private static Tile[][] grid(GameScreen s, String... rows) {
        Tile[][] b = s.getBoard();
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 6; c++) b[r][c] = new Tile(GameTypes.BlockColor.values()["RBGVYA".indexOf(rows[5 - r].charAt(c))]);
        return shifted(b, true, 0, 0);
    }

    private static Object hint(GameScreen s) throws Exception {
        // Reads the private hintMove field by reflection; the tests treat null as no hint shown.
        return field(s, GameScreen.class, "hintMove");
    }

    @Test
    public void shiftsBothWaysOnBothAxesWithWraparound() throws Exception {
        GameScreen s = board();
        // Each m is {axis flag, line, steps}, and negative steps shift the other way; the expected
        // board comes from shifting the copy with wraparound.
        for (int[] m : new int[][] {{1, 0, 2}, {1, 5, -1}, {0, 0, 2}, {0, 5, -1}}) {
            settle(s);
            Tile[][] before = grid(s, "GVGRGG", "VAGVYG", "GYVBAY", "RVARYA", "GGBYAA", "GGBVAG");
            drag(s, m[0] == 1, m[1], m[2]);
            assertArrayEquals(shifted(before, m[0] == 1, m[1], m[2]), s.getBoard());
        }
    }

    @Test
    public void lineSizesScoreAndLinesDoNotWrap() throws Exception {
        GameScreen s = board();
        Tile[][] before = null;
        // m[3] is the expected score gain; the last move scores 0, and after 60 frames the board
        // must equal its set state again.
        for (int[] m : new int[][] {{1, 1, 1, 8}, {0, 3, 1, 15}, {1, 4, -1, 0}}) {
            settle(s);
            before = grid(s, SCORING);
            int score = s.score;
            drag(s, m[0] == 1, m[1], m[2]);
            assertEquals(m[3], s.score - score);
        }
        app.frames(60);
        assertArrayEquals(before, s.getBoard());
    }

    @Test
    public void dropAndRefillCountCascades() throws Exception {
        GameScreen s = board();
        Tile[][] before = grid(s, "BARYRY", "VRBRBV", "VAVRAB", "GYAVAG", "BVYAGB", "YAARRG");
        drag(s, false, 2, 1);
        // The drag gives 3 points at once and 3 more once the board settles from the cascade.
        assertEquals(3, s.score);
        settle(s);
        assertEquals(6, s.score);
        // Each cell names the before row and column its tile came from, with rows top first as in
        // grid; .. marks a new tile that appears nowhere in before, and assertSame requires moved
        // tiles to be the very same objects.
        String[] origins = {"50 .. .. .. .. 55", "40 51 .. .. 54 45", "30 41 42 53 44 35", "20 31 32 43 34 25", "10 21 22 33 24 15", "00 11 12 23 14 05"};
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 6; c++) {
                String o = origins[5 - r].split(" ")[c];
                Tile t = s.getBoard()[r][c];
                if (o.equals("..")) for (Tile[] row : before) assertFalse(Arrays.asList(row).contains(t));
                else assertSame(o, before[o.charAt(0) - '0'][o.charAt(1) - '0'], t);
            }
    }

    @Test
    public void levelsGoalsTimeAndHintDelay() throws Exception {
        GameScreen s = board();
        int[] seconds = {35, 30, 25, 20, 15, 10, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
        for (int level = 0; level < 16; level++) {
            settle(s);
            grid(s, "GVYAGV", "YAGVYA", "GVYAGV", "BRBRBR", "BRBRBR", "RBRBRB");
            int score = s.score;
            drag(s, true, 0, 1);
            // Each round's identical move gains 288 times (level + 1), which is s.level just after
            // the drag, and the drag raises level by exactly one.
            assertEquals(288 * (level + 1), s.score - score);
            assertEquals(level + 1, s.level);
            assertEquals(100 * (level + 2), s.goal);
            // Limits are in frames at 60 per second: 35 s at the first level up, 5 s less each
            // time down to 10, then 8 from then on; timeLeft starts one frame below the limit.
            assertEquals(seconds[level] * 60, s.timeLimit);
            assertEquals(s.timeLimit - 1, s.timeLeft);
        }
        settle(s);
        app.frames(150);
        long time = s.timeLeft;
        grid(s, SCORING);
        drag(s, true, 1, 1);
        // The same 8-point move as in lineSizesScoreAndLinesDoNotWrap leaves timeLeft 54 frames
        // higher than just before the drag.
        assertEquals(66 - 12, s.timeLeft - time);
        settle(s);
        app.frames(110);
        assertNull(hint(s));
        app.frames(20);
        // The hint is absent 110 frames after settling and present by 130.
        assertNotNull(hint(s));
    }

    @Test
    public void hintShowsTheShortestMove() throws Exception {
        GameScreen s = board();
        grid(s, "VARGRR", "RYBRVB", "YAVBYG", "GGRGVR", "BYABYY", "VYVBVA");
        app.frames(250);
        GameScreen.MoveHint h = (GameScreen.MoveHint) hint(s);
        // startX equals endX, so the hint stays in column 3 and spans one step; dragging that line
        // on the false axis by 1 then scores.
        assertEquals(3, h.startX);
        assertEquals(3, h.endX);
        assertEquals(1, h.endY - h.startY);
        drag(s, false, 3, 1);
        assertFalse(s.score == 0);
    }
}
