/*
 * Both the screen stack and the timeline drive layers through this contract; since it extends
 * InputProcessor and GestureListener, WorldView's router can offer a layer raw input and detected
 * gestures alike.
 */
package dialog;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * What the screen stack and the dialog queue drive: frames, drawing, input, transitions and the
 * lifecycle hooks.
 */
public interface UiLayer extends InputProcessor, GestureDetector.GestureListener {

	void update(float deltaTime);

	void render();

	void refreshLayout();

	void drawCounter(BitmapFont font, int countedFps);

	void setAlpha(float alpha);

	void setXOffset(float x);

	void setInputEnabled(boolean enabled);

	boolean isInputEnabled();

	/**
	 * The timeline queues by this flag, showing one modal at a time and toasts up to its limit.
	 */
	boolean isModal();

	void onShow(boolean visible);

	void onHide(boolean visible);

	void onPause(boolean paused);

	void onResume(boolean resumed);

	void onEnter(boolean resumed);

	void onReset();

	void updateTexts();

	void close();

	void dispose();

	String getScreenName();

	Stage getStage();

}
