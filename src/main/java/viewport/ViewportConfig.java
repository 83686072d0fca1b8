package viewport;

import com.badlogic.gdx.math.Vector2;

/**
 * Viewport limits handed to the game by the activity: minimum and maximum world size (zero means
 * unset) and the largest aspect ratio the viewport stretches to.
 */
public class ViewportConfig {

    /**
     * The fields are final, but Vector2 is mutable, so whoever shares these vectors shares their
     * changes.
     */
    public final Vector2 minSize;
    public final Vector2 maxSize;
    public final double maxAspect;

    public ViewportConfig(Vector2 minSize, Vector2 maxSize, double maxAspect) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.maxAspect = maxAspect;
    }
}
