// Stand-in for libGDX's AndroidInput: the Gdx.input that keeps the game's input processor and the
// caught keys, and turns the activity's touch and key events into processor calls (pointer ids,
// window pixels with y down, as on a device). A caught key (the back key once the game catches it)
// stays with the game; any other key goes on to the activity.
package com.badlogic.gdx.backends.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.utils.IntSet;

class AndroidInput extends MockInput {
    private static final int POINTERS = 20;
    private InputProcessor processor;
    private final IntSet caughtKeys = new IntSet();
    private final int[] x = new int[POINTERS], y = new int[POINTERS];
    private final boolean[] touched = new boolean[POINTERS];
    private long eventTime;

    @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
    @Override public InputProcessor getInputProcessor() { return processor; }
    @Override public void setCatchBackKey(boolean catchBack) { setCatchKey(Keys.BACK, catchBack); }
    @Override public boolean isCatchBackKey() { return caughtKeys.contains(Keys.BACK); }
    @Override public boolean isCatchKey(int keycode) { return caughtKeys.contains(keycode); }
    @Override public long getCurrentEventTime() { return eventTime; }
    @Override public int getX() { return x[0]; }
    @Override public int getX(int pointer) { return x[pointer]; }
    @Override public int getY() { return y[0]; }
    @Override public int getY(int pointer) { return y[pointer]; }
    @Override public boolean isTouched() { return touched[0]; }
    @Override public boolean isTouched(int pointer) { return touched[pointer]; }

    @Override
    public void setCatchKey(int keycode, boolean catchKey) {
        if (catchKey) caughtKeys.add(keycode);
        else caughtKeys.remove(keycode);
    }

    /** Android key codes and libGDX's Input.Keys are the same numbers. */
    boolean onKey(KeyEvent event) {
        // Keys go straight to the processor instead of a per-frame queue; the return value only
        // says whether the key is caught, not whether the processor handled it.
        eventTime = System.nanoTime();
        int keycode = event.getKeyCode();
        if (processor != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                processor.keyDown(keycode);
                char c = (char) event.getUnicodeChar();
                if (c != 0) processor.keyTyped(c);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                processor.keyUp(keycode);
            }
        }
        return caughtKeys.contains(keycode);
    }

    /**
     * Touches reach the processor at once, on the dispatching thread, where libGDX queues input
     * and hands it over during the next frame.
     */
    void onTouch(MotionEvent event) {
        eventTime = System.nanoTime();
        int action = event.getActionMasked();
        boolean all = action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL;
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointer = event.getPointerId(i);
            if (pointer >= POINTERS || !all && i != event.getActionIndex()) continue;
            int px = (int) event.getX(i), py = (int) event.getY(i);
            x[pointer] = px;
            y[pointer] = py;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    touched[pointer] = true;
                    if (processor != null) processor.touchDown(px, py, pointer, Buttons.LEFT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (processor != null) processor.touchDragged(px, py, pointer);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touched[pointer] = false;
                    if (processor != null) processor.touchUp(px, py, pointer, Buttons.LEFT);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touched[pointer] = false;
                    if (processor != null) processor.touchCancelled(px, py, pointer, Buttons.LEFT);
                    break;
            }
        }
    }
}
