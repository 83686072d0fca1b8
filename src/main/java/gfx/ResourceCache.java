package gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;
import java.util.Map;

/**
 * Textures loaded once per asset path and shared, until the game screen is disposed.
 */
public class ResourceCache {

	/**
	 * Static and unsynchronized. libGDX textures need the GL thread, so use it only from the game
	 * thread.
	 */
	private static final Map<String, Texture> textures = new HashMap<String, Texture>();

	public static Texture getTexture(String path) {
		Texture texture = textures.get(path);
		if (texture == null) {
			// Loaded once per path and reused from then on.
			texture = new Texture(Gdx.files.internal(path));
			textures.put(path, texture);
		}
		return texture;
	}

	public static void clear() {
		for (Texture texture : textures.values()) {
			// Textures handed out before become unusable.
			texture.dispose();
		}
		// The next getTexture loads the file again.
		textures.clear();
	}
}
