// Stand-in for libGDX's AndroidGraphics: the Gdx.graphics of the activity's window. The size and
// density come from the activity's display; frames are 1/60 s apart and counted by the activity.
package t0;

import android.util.DisplayMetrics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.GLVersion;

class AndroidGraphics extends MockGraphics {
    private final DisplayMetrics metrics;
    private final GL20 gl;
    private final GLVersion version;
    long frame = -1;

    AndroidGraphics(DisplayMetrics metrics, GL20 gl) {
        this.metrics = metrics;
        this.gl = gl;
        version = new GLVersion(Application.ApplicationType.Android, gl.glGetString(GL20.GL_VERSION),
                gl.glGetString(GL20.GL_VENDOR), gl.glGetString(GL20.GL_RENDERER));
    }

    @Override public int getWidth() { return metrics.widthPixels; }
    @Override public int getHeight() { return metrics.heightPixels; }
    @Override public int getBackBufferWidth() { return metrics.widthPixels; }
    @Override public int getBackBufferHeight() { return metrics.heightPixels; }
    @Override public float getDensity() { return metrics.density; }
    @Override public float getPpiX() { return metrics.xdpi; }
    @Override public float getPpiY() { return metrics.ydpi; }
    @Override public float getDeltaTime() { return 1f / 60f; }
    @Override public int getFramesPerSecond() { return 60; }
    @Override public long getFrameId() { return frame; }
    @Override public GraphicsType getType() { return GraphicsType.AndroidGL; }
    @Override public GLVersion getGLVersion() { return version; }
    @Override public GL20 getGL20() { return gl; }
}
