// Stand-in for libGDX's Android backend activity, AndroidApplication
// (com.badlogic.gdx.backends.android), which is also the game's Gdx.app of type Android.
// initialize(listener, config) installs the engine services (Gdx.app, graphics, input, files, audio
// and a GL20 that draws nothing), loads the natives, calls create() and resize(), then runs render()
// once a frame (every 16 ms) on the main Looper, each frame first running the runnables posted since
// the last one. Pause, resume and dispose follow the activity
// (and reach the lifecycle listeners); touches and keys (the back key among them) go to the game's
// input processor. Logging goes to android.util.Log under the log level; preferences are the
// headless backend's, stored in the activity's files folder; exit() finishes the activity.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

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
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;

import gl.HeadlessGL20;

import java.io.File;
import java.util.function.Consumer;

public abstract class AndroidApplication extends Activity implements Application {
    public static final long FRAME_MILLIS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Array<Runnable> runnables = new Array<>(), executed = new Array<>();
    private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<>(LifecycleListener.class);
    private final ObjectMap<String, Preferences> preferences = new ObjectMap<>();
    private ApplicationListener listener;
    private AndroidGraphics graphics;
    private AndroidInput input;
    private Files files;
    private Audio audio;
    private boolean running, paused;
    private int logLevel = LOG_INFO;
    private ApplicationLogger logger = new ApplicationLogger() {
        @Override public void log(String tag, String message) { Log.i(tag, message); }
        @Override public void log(String tag, String message, Throwable e) { Log.i(tag, message, e); }
        @Override public void error(String tag, String message) { Log.e(tag, message); }
        @Override public void error(String tag, String message, Throwable e) { Log.e(tag, message, e); }
        @Override public void debug(String tag, String message) { Log.d(tag, message); }
        @Override public void debug(String tag, String message, Throwable e) { Log.d(tag, message, e); }
    };

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            synchronized (runnables) {
                executed.clear();
                executed.addAll(runnables);
                runnables.clear();
            }
            for (int i = 0; i < executed.size; i++) executed.get(i).run();
            graphics.frame++;
            listener.render();
            // The next frame is posted 16 ms after render returns, so the frame period grows with
            // render time; libGDX instead renders on its GL thread at the surface's pace.
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    /** Gdx.app is this activity from here on, so engine objects the game builds before initialize (Timer tasks) find it. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gdx.app = this;
    }

    /**
     * config is never read here, whereas libGDX's initialize builds the view and services from it.
     */
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        GdxNativesLoader.load();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Gdx.gl = Gdx.gl20 = new HeadlessGL20();
        Gdx.graphics = graphics = new AndroidGraphics(metrics);
        Gdx.input = input = new AndroidInput();
        Gdx.files = files = new AndroidFiles(this);
        Gdx.audio = audio = new MockAudio();
        listener.create();
        listener.resize(graphics.getWidth(), graphics.getHeight());
        startFrames();
    }

    private void startFrames() {
        running = true;
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    private void forEachLifecycleListener(Consumer<LifecycleListener> action) {
        synchronized (lifecycleListeners) {
            LifecycleListener[] items = lifecycleListeners.begin();
            for (int i = 0, n = lifecycleListeners.size; i < n; i++) action.accept(items[i]);
            lifecycleListeners.end();
        }
    }

    @Override
    protected void onPause() {
        if (running) {
            running = false;
            handler.removeCallbacks(frame);
            paused = true;
            forEachLifecycleListener(LifecycleListener::pause);
            listener.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            forEachLifecycleListener(LifecycleListener::resume);
            listener.resume();
            startFrames();
        }
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            running = false;
            handler.removeCallbacks(frame);
            forEachLifecycleListener(LifecycleListener::dispose);
            listener.dispose();
            listener = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (input != null && input.onKey(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (input == null) return super.dispatchTouchEvent(event);
        input.onTouch(event);
        return true;
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return audio; }
    @Override public Input getInput() { return input; }
    @Override public Files getFiles() { return files; }
    /**
     * initialize never sets Gdx.net, so this returns whatever it already held, where libGDX
     * returns its own Android Net.
     */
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
    /**
     * Returns null, where libGDX returns an Android clipboard.
     */
    @Override public Clipboard getClipboard() { return null; }

    @Override
    public Preferences getPreferences(String name) {
        // Each name is cached once as a HeadlessPreferences file, where libGDX backs preferences
        // with Android SharedPreferences.
        synchronized (preferences) {
            Preferences prefs = preferences.get(name);
            if (prefs == null) {
                File file = new File(getFilesDir(), ".prefs/" + name);
                prefs = new HeadlessPreferences(files.absolute(file.getAbsolutePath()));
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
        handler.post(this::finish);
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
