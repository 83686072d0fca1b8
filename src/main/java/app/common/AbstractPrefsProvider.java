/*
 * Lazily builds Preferences objects by name and caches them, so each name is created once per
 * provider. Subclasses supply the two factories: one reserved name goes to createDefaultPrefs, and
 * every other name goes to createPrefs.
 */
package app.common;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPrefsProvider implements PrefsProvider {

    private Map<String, Preferences> prefsCache;
    protected String name;

    public AbstractPrefsProvider(String name) {
        this.name = name;
        prefsCache = new HashMap<>();
    }

    /**
     * Synchronized so two threads asking for the same new name cannot both create it. A null
     * factory result is stored but reads as a miss, so it is rebuilt on the next call.
     */
    @Override
    public synchronized Preferences getPrefs(String prefName) {

        Preferences prefs = prefsCache.get(prefName);

        if (prefs == null) {

            if (isDefaultName(prefName)) {
                prefs = createDefaultPrefs();
            } else {
                prefs = createPrefs(prefName);
            }

            prefsCache.put(prefName, prefs);
        }

        return prefs;
    }

    private boolean isDefaultName(String prefName) {
        return "Pref_Provider_Settings_Pref_Name".equals(prefName);
    }

    protected abstract Preferences createPrefs(String name);

    protected abstract Preferences createDefaultPrefs();

    @Override
    public Preferences getDefaultPrefs() {
        return getPrefs("Pref_Provider_Settings_Pref_Name");
    }
}
