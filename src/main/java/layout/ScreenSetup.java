package layout;

import base.BaseTypes;
import com.brirelin.movetheline.GameManager;
import com.brirelin.movetheline.ScreenScale;

/**
 * Fits the game's resources to the screen size chosen in onBeforeShow.
 */
public class ScreenSetup {

    /**
     * Fonts are drawn in scene units; scaling them by the scene units per display pixel keeps
     * their glyphs at their own pixel size on the display.
     */
    public static void apply(GameManager gm, BaseTypes.SizeProfile p) {
        gm.scaleFonts(ScreenScale.getInstance().getScale());
    }
}
