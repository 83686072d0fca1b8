// Stand-in for libGDX's AndroidGraphics: the Gdx.graphics of the activity's window. The size comes
// from the activity's display; frames are 1/60 s apart and counted by the activity.
package com.badlogic.gdx.backends.android;

import android.util.DisplayMetrics;

import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

class AndroidGraphics extends MockGraphics {
    private final DisplayMetrics metrics;
    long frame = -1;

    AndroidGraphics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    @Override public int getWidth() { return metrics.widthPixels; }
    @Override public int getHeight() { return metrics.heightPixels; }
    @Override public int getBackBufferWidth() { return metrics.widthPixels; }
    @Override public int getBackBufferHeight() { return metrics.heightPixels; }
    /**
     * Fixed here; libGDX measures the real time between frames.
     */
    @Override public float getDeltaTime() { return 1f / 60f; }
    @Override public int getFramesPerSecond() { return 60; }
    @Override public long getFrameId() { return frame; }
}
