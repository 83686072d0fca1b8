package gfx;

import com.badlogic.gdx.math.Rectangle;

/**
 * Bounds of a laid-out area (such as the banner), in screen units.
 */
public class LayoutEvent {

    private final Rectangle size;

    public LayoutEvent(float x, float y, float width, float height) {
        this.size = new Rectangle(x, y, width, height);
    }

    public Rectangle getSize() {
        return size;
    }
}
