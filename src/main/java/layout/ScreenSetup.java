package layout;

import base.BaseTypes;
import com.badlogic.gdx.graphics.Texture;
import com.brirelin.movetheline.GameManager;
import com.brirelin.movetheline.ScreenScale;

/**
 * Fits the game's resources to the screen size chosen in onBeforeShow.
 */
public class ScreenSetup {

    /**
     * A scene drawn at its own pixel size keeps sharp texels; a scaled one is filtered linearly so
     * glyphs and images stay smooth.
     */
    public static void apply(GameManager gm, BaseTypes.SizeProfile p) {
        // This is an exact float compare, so a scale such as 0.999f still gets Linear.
        gm.setFilter(ScreenScale.getInstance().getScale() == 1f ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
    }
}
