// Stand-in for libGDX's Android backend activity, AndroidApplication
// (com.badlogic.gdx.backends.android). X(listener, config) is its initialize(): it installs the
// engine services (Gdx.app, graphics, input, files, audio and a GL20 that draws nothing), loads the
// natives, calls create() and resize(), then runs render() once a frame (every 16 ms) on the main
// Looper. Pause, resume and dispose follow the activity; touches and keys (the back key among
// them) go to the game's input processor.
package t0;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.utils.GdxNativesLoader;

import gl.HeadlessGL20;

public abstract class a_2 extends Activity {
    public static final long FRAME_MILLIS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AndroidApp app;
    private AndroidGraphics graphics;
    private AndroidInput input;
    private boolean running, paused;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            app.runRunnables();
            graphics.frame++;
            app.getApplicationListener().render();
            input.frameDone();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public void X(ApplicationListener listener, c_2 config) {
        GdxNativesLoader.load();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Gdx.gl = Gdx.gl20 = new HeadlessGL20();
        Gdx.graphics = graphics = new AndroidGraphics(metrics, Gdx.gl20);
        Gdx.input = input = new AndroidInput();
        Gdx.files = new AndroidFiles(this);
        Gdx.audio = new MockAudio();
        Gdx.app = app = new AndroidApp(this, listener);
        listener.create();
        listener.resize(graphics.getWidth(), graphics.getHeight());
        startFrames();
    }

    private void startFrames() {
        running = true;
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    private void stopFrames() {
        running = false;
        handler.removeCallbacks(frame);
    }

    @Override
    protected void onPause() {
        if (running) {
            stopFrames();
            paused = true;
            app.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            app.resume();
            startFrames();
        }
    }

    @Override
    protected void onDestroy() {
        if (app != null) {
            stopFrames();
            app.dispose();
            app = null;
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
}
