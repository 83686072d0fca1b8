// Stand-in for the Application side of libGDX's AndroidApplication: the Gdx.app of type Android.
// Runnables posted from any thread run on the next frame before render(); logging goes to
// android.util.Log under the log level; preferences are the headless backend's, stored in the
// activity's files folder; exit() finishes the activity.
package t0;

import android.app.Activity;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;

import java.io.File;

class AndroidApp implements Application {
    private final Activity activity;
    private final ApplicationListener listener;
    private final Array<Runnable> runnables = new Array<>(), executed = new Array<>();
    private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<>(LifecycleListener.class);
    private final ObjectMap<String, Preferences> preferences = new ObjectMap<>();
    private int logLevel = LOG_INFO;
    private ApplicationLogger logger = new ApplicationLogger() {
        @Override public void log(String tag, String message) { Log.i(tag, message); }
        @Override public void log(String tag, String message, Throwable e) { Log.i(tag, message, e); }
        @Override public void error(String tag, String message) { Log.e(tag, message); }
        @Override public void error(String tag, String message, Throwable e) { Log.e(tag, message, e); }
        @Override public void debug(String tag, String message) { Log.d(tag, message); }
        @Override public void debug(String tag, String message, Throwable e) { Log.d(tag, message, e); }
    };

    AndroidApp(Activity activity, ApplicationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    void runRunnables() {
        synchronized (runnables) {
            executed.clear();
            executed.addAll(runnables);
            runnables.clear();
        }
        for (int i = 0; i < executed.size; i++) executed.get(i).run();
    }

    void pause() {
        LifecycleListener[] items = lifecycleListeners.begin();
        for (int i = 0, n = lifecycleListeners.size; i < n; i++) items[i].pause();
        lifecycleListeners.end();
        listener.pause();
    }

    void resume() {
        LifecycleListener[] items = lifecycleListeners.begin();
        for (int i = 0, n = lifecycleListeners.size; i < n; i++) items[i].resume();
        lifecycleListeners.end();
        listener.resume();
    }

    void dispose() {
        LifecycleListener[] items = lifecycleListeners.begin();
        for (int i = 0, n = lifecycleListeners.size; i < n; i++) items[i].dispose();
        lifecycleListeners.end();
        listener.dispose();
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return Gdx.graphics; }
    @Override public Audio getAudio() { return Gdx.audio; }
    @Override public Input getInput() { return Gdx.input; }
    @Override public Files getFiles() { return Gdx.files; }
    @Override public Net getNet() { return Gdx.net; }

    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) logger.log(tag, message); }
    @Override public void log(String tag, String message, Throwable e) { if (logLevel >= LOG_INFO) logger.log(tag, message, e); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) logger.error(tag, message); }
    @Override public void error(String tag, String message, Throwable e) { if (logLevel >= LOG_ERROR) logger.error(tag, message, e); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message); }
    @Override public void debug(String tag, String message, Throwable e) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message, e); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { this.logger = logger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }

    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return Debug.getNativeHeapAllocatedSize(); }
    @Override public Clipboard getClipboard() { return null; }

    @Override
    public Preferences getPreferences(String name) {
        synchronized (preferences) {
            Preferences prefs = preferences.get(name);
            if (prefs == null) {
                File file = new File(activity.getFilesDir(), ".prefs/" + name);
                prefs = new HeadlessPreferences(Gdx.files.absolute(file.getAbsolutePath()));
                preferences.put(name, prefs);
            }
            return prefs;
        }
    }

    @Override
    public void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    @Override
    public void exit() {
        new Handler(Looper.getMainLooper()).post(activity::finish);
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.removeValue(listener, true);
        }
    }
}
