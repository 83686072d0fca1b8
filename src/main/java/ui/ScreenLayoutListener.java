package ui;

import gfx.LayoutEvent;

/**
 * Told when a screen area has been laid out.
 */
public interface ScreenLayoutListener {

    /**
     * Receives the layout of the area just laid out.
     */
    void onScreenLayout(LayoutEvent layout);
}
