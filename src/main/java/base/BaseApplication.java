package base;

import android.app.Application;

/**
 * Android application base of the game's application class.
 */
public abstract class BaseApplication extends Application {
}
