/*
 * Wraps a libGDX Preferences object behind the app's Preferences interface and forwards each get
 * and put under the same key. Put methods return the adapter so that calls chain, and apply
 * flushes the changes to storage.
 */
package app.screen;

import app.common.Preferences;

/**
 * Adapts libGDX {@link com.badlogic.gdx.Preferences} to the {@link Preferences} interface.
 */
public class PrefsAdapter implements Preferences {

    private com.badlogic.gdx.Preferences prefs;

    public PrefsAdapter(com.badlogic.gdx.Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public Preferences putString(String key, String value) {
        prefs.putString(key, value);
        return this;
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInteger(key, defValue);
    }

    @Override
    public Preferences putLong(String key, long value) {
        prefs.putLong(key, value);
        return this;
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public Preferences putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        return this;
    }

    public Preferences addIntWithDefault(String key, int addend, int defValue, Preferences.PreferencesConstants dummy) {
        // Reads the current value, or the default, and stores the sum. For example, an absent key
        // with defValue 5 and addend 3 stores 8; int addition wraps on overflow.
        int current = getInt(key, defValue);
        return putInt(key, current + addend);
    }

    @Override
    public Preferences putIntWithMax(String key, int value, int max) {
        // Caps the stored value at max: value 12 with max 10 stores 10, while 7 stays 7.
        return putInt(key, Math.min(value, max));
    }

    @Override
    public boolean apply() {
        // Returns true after every flush.
        prefs.flush();
        return true;
    }

    public Preferences putInt(String key, int value) {
        prefs.putInteger(key, value);
        return this;
    }

    @Override
    public Preferences remove(String key) {
        prefs.remove(key);
        return this;
    }
}
