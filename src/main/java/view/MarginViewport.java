package view;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Keeps the base world size (design area plus margins) visible and extends the world to fill the
 * screen; the extension is the extra room around the design area.
 */
public class MarginViewport extends ExtendViewport {

	public MarginViewport(float worldWidth, float worldHeight, Camera camera) {
		super(worldWidth, worldHeight, camera);
	}

	/**
	 * The minimum world width given at construction, before the viewport extends it.
	 */
	public float getBaseWidth() {
		return getMinWorldWidth();
	}

	/**
	 * The minimum world height given at construction, before the viewport extends it.
	 */
	public float getBaseHeight() {
		return getMinWorldHeight();
	}
}
