package gfx;

import com.badlogic.gdx.math.Rectangle;

/**
 * Bounds of a laid-out area (such as the banner), in screen units.
 */
public class LayoutEvent {

    private final Rectangle bounds;

    public LayoutEvent(float x, float y, float width, float height) {
        // The numbers are copied into a new rectangle.
        this.bounds = new Rectangle(x, y, width, height);
    }

    /**
     * The same rectangle each time; changing it changes this event.
     */
    public Rectangle getSize() {
        return bounds;
    }
}
