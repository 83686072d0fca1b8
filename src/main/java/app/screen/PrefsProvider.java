/*
 * Supplies app preferences backed by libGDX through one lazily created, shared provider.
 * getInstance is synchronized, and the first call's name fixes the instance, so later calls get it
 * back whatever name they pass.
 */
package app.screen;

import app.common.AbstractPrefsProvider;
import app.common.Preferences;

import com.badlogic.gdx.Gdx;

/**
 * Concrete {@link AbstractPrefsProvider} that creates {@link PrefsAdapter}
 * instances using {@link Gdx#app}.
 */
public class PrefsProvider extends AbstractPrefsProvider {

    private static volatile app.common.PrefsProvider instance;

    public static synchronized app.common.PrefsProvider getInstance(String prefsName) {
        if (instance == null) {
            instance = new PrefsProvider(prefsName);
        }
        return instance;
    }

    private PrefsProvider(String prefsName) {
        super(prefsName);
    }

    @Override
    protected Preferences createPrefs(String prefsName) {
        // Needs Gdx.app to exist when it is called.
        return new PrefsAdapter(Gdx.app.getPreferences(prefsName));
    }

    @Override
    protected Preferences createDefaultPrefs() {
        // Opens preferences under the name field inherited from AbstractPrefsProvider.
        return createPrefs(name);
    }
}
