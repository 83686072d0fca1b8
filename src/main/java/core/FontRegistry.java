/*
 * Keeps one process-wide map from font name to an Entry wrapping a BitmapFont. put wraps each font
 * anew and replaces any font already under that name, and remove only drops the map entry.
 */
package core;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.HashMap;
import java.util.Map;

/**
 * The loaded fonts by name; get returns null for a name not registered.
 */
public class FontRegistry {

    private static final FontRegistry instance = new FontRegistry();

    private final Map<String, Entry> fonts = new HashMap<>();

    public static FontRegistry getInstance() {
        return instance;
    }

    public Entry get(String name) {
        return fonts.get(name);
    }

    public void put(String name, BitmapFont font) {
        fonts.put(name, new Entry(font));
    }

    public void remove(String name) {
        fonts.remove(name);
    }

    public static class Entry {
        public final BitmapFont font;

        Entry(BitmapFont font) {
            this.font = font;
        }
    }
}
