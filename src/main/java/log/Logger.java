package log;

import com.badlogic.gdx.Gdx;

/**
 * Debug log of the screens (aliases logging.Logger, logging.AppLog); writes through the engine's
 * application log.
 */
public class Logger {

    private static final String TAG = "MTL";
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void debug(String message) {
        // Gdx.app.debug prints only when the application's log level allows debug output.
        Gdx.app.debug(TAG, message);
    }
}
