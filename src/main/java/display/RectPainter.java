package display;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;

/**
 * Draws a nine-patch stretched over a rectangle, tinted; the batch colour (alpha of a fading
 * layer) still multiplies in.
 */
public class RectPainter {

	/**
	 * With blend on, the rectangle is drawn see-through by its colour's alpha; off, it is drawn
	 * opaque in the second colour.
	 */
	public static void draw(Batch batch, NinePatch patch, float x, float y, float w, float h,
			Color color, Color opaqueColor, boolean blend) {

		// Blend on: tinted by color, whose alpha makes it see-through.
		if (blend) {
			batch.enableBlending();
			patch.setColor(color);
		}
		else {
			batch.disableBlending();
			patch.setColor(opaqueColor);
		}

		patch.draw(batch, x, y, w, h);

		// Blending is turned back on whatever the flag, so later draws on the batch blend as
		// usual.
		batch.enableBlending();
	}
}
