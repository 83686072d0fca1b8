package ui;

import gfx.LayoutEvent;

/**
 * A service that adapts itself to a new layout.
 */
public interface LayoutAware {

    /**
     * Called with the new layout each time the screen is laid out again.
     */
    void onLayout(LayoutEvent layout);
}
