/*
 * Returns named Preferences and a separate default Preferences set.
 */
package app.common;

public interface PrefsProvider {
    Preferences getPrefs(String name);

    Preferences getDefaultPrefs();
}
