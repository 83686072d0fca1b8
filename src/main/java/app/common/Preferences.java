/*
 * Typed key/value store with a default on each read. Put and remove return Preferences so calls
 * can chain, and apply reports success as a boolean.
 */
package app.common;

public interface Preferences {
    class PreferencesConstants {
        
    }

    boolean getBoolean(String key, boolean defaultValue);

    Preferences putString(String key, String value);

    long getLong(String key, long defaultValue);

    int getInt(String key, int defaultValue);

    Preferences putLong(String key, long value);

    String getString(String key, String defaultValue);

    boolean contains(String key);

    Preferences putBoolean(String key, boolean value);

    Preferences putIntWithMax(String key, int value, int maxAllowed);

    boolean apply();

    Preferences remove(String key);
}
