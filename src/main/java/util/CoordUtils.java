package util;

public final class CoordUtils {

    /**
     * Flips y between a top origin (touch input) and a bottom origin (drawing) within height.
     */
    public static float invertY(float y, int height) {
        // For example, y 100 within height 800 becomes 700, and 700 maps back to 100.
        return height - y;
    }
}
