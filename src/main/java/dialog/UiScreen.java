/*
 * Base UI layer that owns a SpriteBatch, a camera and, optionally, a scene2d Stage sized to the
 * screen plus its inset margins. Keyboard, touch, mouse and most gesture events first pass
 * checkInputState. If input is enabled, key, touch, mouse and scroll events then go to the Stage
 * and to an overridable on* hook, and a modal layer claims whatever neither handled. Setters store
 * alpha and horizontal offset, which applyAlpha and applyOffset push to the stage root, batch and
 * camera. updateTexts writes registered strings into the layout, and dispose releases the batch
 * and stage.
 */
package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import display.Insets;
import display.ScreenFit;
import display.ScreenSize;
import com.badlogic.gdx.input.GestureDetector;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.OrthographicCamera;
import app.screen.CoreScreen;
import ui.UiGroup;
import ui.UiLoader;
import ui.UiText;
import util.VendorFlag;
import view.MarginViewport;

public abstract class UiScreen<T extends CoreScreen>


	implements UiLayer, InputProcessor,

	GestureDetector.GestureListener {

	protected UiGroup rootGroup;

	protected UiGroup overlayGroup;

	/**
	 * When input is disabled, a locked layer lets events pass on instead of applying the modal
	 * rule.
	 */
	protected boolean locked = false;

	/**
	 * Set by onEnter when the layer is entered without resuming.
	 */
	protected boolean rejected = false;

	int mode = 0;

	/**
	 * These four flags decide whether a touch event the stage handled stops there or still reaches
	 * the matching on* hook; all start true.
	 */
	boolean stopTouchDown = true;

	boolean stopTouchCancelled = true;

	boolean stopTouchDragged = true;

	boolean stopTouchUp = true;

	protected String screenName;

	protected T screen;

	protected boolean inputEnabled;

	protected boolean modal;

	protected float alpha;

	/**
	 * Horizontal camera shift added by applyOffset.
	 */
	protected float xOffset;

	/**
	 * Difference between the margin viewport's world width and its base width; stays 0 when no
	 * stage is built.
	 */
	protected float dialogWidth;

	protected long frameCount;

	/**
	 * Maps a UiText or a text id to its string and a flag: true writes the string as is, false
	 * translates it first.
	 */
	protected Map<Object, VendorFlag<String, Boolean>> pendingState;

	protected com.badlogic.gdx.graphics.g2d.SpriteBatch batch;

	protected ScreenViewport viewport;

	protected Insets margins;

	protected Stage stage;

	/**
	 * Same difference for height; 0 without a stage.
	 */
	protected float dialogHeight;

	/**
	 * This is the stage's own camera when a stage exists, so moving it also moves the stage view.
	 */
	protected OrthographicCamera background;

	public UiScreen(T screen, boolean stage, boolean modal,
			boolean backgroundCentered) {

		// Builds a layer without a screen name.
		this(null, screen, stage, modal, backgroundCentered,
			ScreenSize.width, ScreenSize.height,
			ScreenSize.width / 2,
			ScreenSize.height / 2);

	}

	public UiScreen(String screenName, T screen, boolean stage,
			boolean modal,
			boolean backgroundCentered) {

		this(screenName, screen, stage, modal, backgroundCentered,
			ScreenSize.width, ScreenSize.height,
			ScreenSize.width / 2,
			ScreenSize.height / 2);

	}

	/**
	 * w and h are the base screen size; the margin-wide viewport and the camera placement are
	 * derived from them and the screen's insets.
	 */
	private UiScreen(String screenName, T screen, boolean stage,
			boolean modal, boolean backgroundCentered, float w, float h,
			float sw, float sh) {

		this.screenName = screenName;
		this.screen = screen;
		this.inputEnabled = true;
		this.modal = modal;

		alpha = 1.0f;
		xOffset = 0.0f;
		dialogWidth = 0.0f;
		frameCount = 0;

		pendingState = new HashMap<Object, VendorFlag<String, Boolean>>();

		batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

		viewport = new ScreenViewport();
		// The third argument centres the camera on the viewport.
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

		if (screen.getInsetsSource() != null) {
			margins = screen.getInsetsSource().getInsets();
		}

		// Falls back to Insets.NONE, so margins is non-null once construction ends.
		if (margins == null) {
			margins = Insets.NONE;
		}

		if (stage) {
			// The world size is the base size plus the horizontal and vertical margins, while the
			// camera keeps the base size.
			this.stage = new Stage(new MarginViewport(margins.getHorizontal() + w,
				margins.getVertical() + h, new OrthographicCamera(w, h)));

			if (this.stage.getViewport() instanceof MarginViewport) {
				dialogWidth = this.stage.getViewport().getWorldWidth() -
					((MarginViewport) this.stage.getViewport()).getBaseWidth();
				dialogHeight = this.stage.getViewport().getWorldHeight() -
					((MarginViewport) this.stage.getViewport()).getBaseHeight();
			}

			if (backgroundCentered) {
				ScreenFit.fitStage(this.stage, w, h);
			}
		}

		background = this.stage != null ? (OrthographicCamera) this.stage.getCamera() : new OrthographicCamera(w, h);

		if (backgroundCentered) {
			ScreenFit.fitCamera(background, w, h);
		}
		else {
			// Without centring, the margins shift the camera: for w = 800, left = 0 and right =
			// 40, x = (800 - 0 + 40) / 2 = 420.
			background.position.x = ((w - margins.getLeft() + margins.getRight()) / 2.0f);
			background.position.y = ((h + margins.getTop() - margins.getBottom()) / 2.0f);
		}

		background.update();

		// The batch draws with the camera's matrix, which must be copied again whenever the camera
		// moves, as applyOffset does.
		batch.getProjectionMatrix().set(background.combined);

	}

	/**
	 * Has three results. It returns null when input is enabled, so the caller continues. It
	 * returns FALSE when input is disabled and the layer locked, letting the event pass on.
	 * Otherwise it returns the modal flag, so a disabled modal layer still swallows the event.
	 */
	private Boolean checkInputState() {

		if (!isInputEnabled()) {
			if (!isLocked()) {
				return isModal();
			}
			return Boolean.FALSE;
		}

		return null;

	}

	public long getFrameCount() {

		return frameCount;

	}

	public float getDialogHeight() {

		return dialogHeight;

	}

	public float getDialogWidth() {

		return dialogWidth;

	}

	public T getScreen() {

		return screen;

	}

	public String getScreenName() {

		return screenName;

	}

	public Stage getStage() {

		return stage;

	}

	@Override
	public boolean keyDown(int keyCode) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		// Back and escape always notify the screen on key-down, even when back is handled on
		// key-up.
		if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
			screen.onBackDown();
		}

		if (screen.isBackOnKeyDown() &&
			(keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {

			// If the screen consumes the back press, nothing closes. Otherwise the layer closes
			// except in an applet, and the key counts as handled either way.
			if (screen.consumeBack()) {
				return true;
			}

			if (Gdx.app.getType() != Application.ApplicationType.Applet) {
				close();
			}

			return true;
		}

		if (stage != null && stage.keyDown(keyCode)) {
			return true;
		}

		// Keys that neither the stage nor the hook handled are claimed by modal layers.
		return (onKeyDown(keyCode) || isModal());

	}

	@Override
	public boolean keyUp(int keyCode) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		// Key-up handles back only when the screen does not handle it on key-down and back is not
		// blocked.
		if (!(screen.isBackOnKeyDown()) &&
			(keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) &&
			!screen.isBackBlocked()) {

			screen.onBackUp();

			if (screen.consumeBack()) {
				return true;
			}

			if (Gdx.app.getType() != Application.ApplicationType.Applet) {
				close();
			}

			return true;
		}

		if (stage != null && stage.keyUp(keyCode)) {
			return true;
		}

		return (onKeyUp(keyCode) || isModal());

	}

	public void destroy() {

		dispose();

	}

	public void showOverlay(String layoutName) {

		showOverlay(layoutName, null, true, false);

	}

	public void showOverlay(String layoutName, Actor target,
			boolean autoHide, boolean showIcon) {

		// Only the first call builds the overlay; later calls reuse it, ignore their arguments and
		// only register it with the screen again. Requires rootGroup to be set.
		if (overlayGroup == null) {
			overlayGroup = UiLoader.loadOverlay(layoutName, 0, null);
			screen.getTracker().applyLayout(overlayGroup);

			// Inserting before the target places the overlay earlier in draw order, so the target
			// stays on top.
			if (target != null && target.isDescendantOf(rootGroup.getActor())) {
				((Group) rootGroup.getActor()).
					addActorBefore(target, overlayGroup.getActor());
			}
			else {
				((Group) rootGroup.getActor()).addActor(overlayGroup.getActor());
			}

			// Centred horizontally and placed half the dialog height below the origin.
			overlayGroup.getActor().
				setPosition((ScreenSize.width -
					overlayGroup.getActor().getWidth()) / 2.0f,
					-dialogHeight / 2.0f);

			overlayGroup.setup(0, 0, 1, 1, false, false,
				0, 0, autoHide, showIcon, 0, 11, false, false, false,
				false);

			overlayGroup.arrange(ScreenSize.width, ScreenSize.height, getDialogWidth(),
				getDialogHeight(), margins);
		}

		screen.setOverlay(overlayGroup);

	}

	public boolean isInputEnabled() {

		return inputEnabled;

	}

	public boolean isLocked() {

		return locked;

	}

	public boolean isModal() {

		return this.modal;

	}

	public boolean onKeyUp(int keyCode) {

		return false;

	}

	public boolean onKeyTyped(int character) {

		return false;

	}

	public boolean onKeyDown(int keyCode) {

		return false;

	}

	public void updateTexts() {

		// Keys that are neither UiText nor String are skipped, as are ids not found in rootGroup.
		for (Map.Entry<Object, VendorFlag<String, Boolean>> entry
				: pendingState.entrySet()) {

			Object key = entry.getKey();

			UiText text = null;

			if (key instanceof UiText) {
				text = (UiText) key;
			}
			else if (key instanceof String) {
				text = rootGroup.findText((String) key);
			}

			if (text != null) {

				// true writes the stored string unchanged; false first passes it through the
				// tracker's translate.
				if (entry.getValue().second.booleanValue()) {

					text.setText(entry.getValue().first);
				}

				else {

					text.setText(screen.getTracker().translate(entry.getValue().first));

				}

			}

		}

	}

	public boolean onLongPress(float x, float y) {

		return false;

	}

	public boolean onMouseMoved(int screenX, int screenY) {

		return false;

	}

	public void onShow(boolean visible) { }

	public void onHide(boolean visible) { }

	public boolean onPan(float x, float y, float deltaX, float deltaY) {

		return false;

	}

	public void onPause(boolean paused) { }

	public void render() {

		if (stage != null) {
			stage.draw();
		}

		// Counts each rendered frame, with or without a stage.
		frameCount++;

	}

	public void onResume(boolean resumed) { }

	public boolean onScrolled(float amountX, float amountY) {

		return false;

	}

	@Override
	public void pinchStop() { }

	public void setInputEnabled(boolean enabled) {

		this.inputEnabled = enabled;

	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {

		return false;

	}

	public void setAlpha(float alpha) {

		this.alpha = alpha;

	}

	@Override
	public boolean longPress(float x, float y) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		// Gestures that pass the gate go straight to the hook; unlike key and touch events, no
		// modal fallback applies.
		return onLongPress(x, y);

	}

	/**
	 * A zero offset is applied at once; a non-zero one waits for refreshLayout.
	 */
	public void setXOffset(float x) {

		this.xOffset = x;

		if (this.xOffset == 0.0f) {
			applyOffset();
		}

	}

	protected void applyAlpha() {

		if (stage != null) {

			// Only alpha is replaced; the rgb of the stage root and batch colours is kept.
			Color actorColor = stage.getRoot().getColor();
			actorColor.set(actorColor.r, actorColor.g, actorColor.b, this.alpha);
			stage.getRoot().setColor(actorColor);

		}

		Color color =
			batch.getColor();

		color.set(color.r,
			color.g, color.b, this.alpha);

		batch.setColor(color);

	}

	protected void applyOffset() {

		if (stage != null) {
			// Same formula as the non-centred constructor case plus xOffset: with width 800, left
			// 0, right 40 and offset 100, x = 520.
			stage.getCamera().position.x =
				((ScreenSize.width -
					margins.getLeft() + margins.getRight()) / 2.0f + xOffset);

			stage.getCamera().update();
		}

		background.position.x =
			((ScreenSize.width -
				margins.getLeft() + margins.getRight()) / 2.0f + xOffset);

		background.update();

		batch.getProjectionMatrix().set(background.combined);

	}

	public void onReset() { }

	public boolean onGestureTouchDown(float x, float y, int pointer, int button) {

		return false;

	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		// Only pointer 0 reaches the stage and hooks; touches by other pointers are consumed.
		if (pointer != 0) {
			return true;
		}

		if (stage != null && stage.touchDown(screenX, screenY, pointer, button) &&
			stopTouchDown) {
			return true;
		}

		return (onTouchDown(screenX, screenY, pointer, button) ||
			isModal());

	}

	@Override
	public boolean tap(float x, float y, int count, int button) {

		return false;

	}

	public void update(float deltaTime) {

		if (stage != null) {
			stage.act(deltaTime);
		}

	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		if (stage != null && stage.mouseMoved(screenX, screenY)) {
			return true;
		}

		return (onMouseMoved(screenX, screenY) || isModal());

	}

	public void refreshLayout() {

		applyAlpha();

		// Alpha is always reapplied, but the offset only when non-zero, since setXOffset already
		// applied a zero one.
		if (xOffset != 0.0f) {
			applyOffset();
		}

	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		if (pointer != 0) {
			return true;
		}

		if (stage != null && stage.touchCancelled(screenX, screenY, pointer, button) &&
			stopTouchCancelled) {
			return true;
		}

		return  (onTouchCancelled(screenX, screenY, pointer, button) ||
			isModal());

	}

	public boolean onTouchUp(int screenX, int screenY,
			int pointer, int button) {

		return false;

	}

	@Override
	public boolean pan(float x, float y,
			float deltaX, float deltaY) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		return onPan(x, y, deltaX, deltaY);

	}

	public boolean onTouchDown(int screenX, int screenY,
			int pointer, int button) {

		return false;

	}

	public boolean onTouchDragged(int screenX, int screenY, int pointer) {

		return false;

	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {

		return false;

	}

	public boolean onTouchCancelled(int screenX, int screenY,
			int pointer, int button) {

		return false;

	}

	@Override
	public boolean zoom(float initialDistance, float distance) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		return onZoom(initialDistance, distance);

	}

	public boolean onZoom(float initialDistance, float distance) {

		return false;

	}

	@Override
	public boolean pinch(Vector2 initialPointer1,
			Vector2 initialPointer2, Vector2 pointer1,
			Vector2 pointer2) {

		return false;

	}

	@Override
	public boolean keyTyped(char character) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		if (stage != null && stage.keyTyped(character)) {
			return true;
		}

		return (onKeyTyped(character) || isModal());

	}

	@Override
	public boolean touchDown(float x, float y,
			int pointer, int button) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		// Gesture touch-down skips the stage and goes only to onGestureTouchDown.
		return onGestureTouchDown(x, y,
			pointer, button);

	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		if (pointer != 0) {
			return true;
		}

		if (stage != null &&
			stage.touchUp(screenX, screenY, pointer, button) &&
			stopTouchUp) {
			return true;
		}

		return (onTouchUp(screenX, screenY,
			pointer, button) ||
			isModal());

	}

	@Override
	public boolean scrolled(float amountX, float amountY) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		if (stage != null && stage.scrolled(amountX, amountY)) {
			return true;
		}

		return (onScrolled(amountX, amountY) || isModal());

	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {

		Boolean blocked = checkInputState();
		if (blocked != null) {
			return blocked;
		}

		if (pointer != 0) {
			return true;
		}

		if (stage != null && stage.touchDragged(screenX, screenY, pointer) &&
			stopTouchDragged) {
			return true;
		}

		return (onTouchDragged(screenX, screenY, pointer) || isModal());

	}

	public void dispose() {

		batch.dispose();

		if (stage != null) {
			stage.dispose();
		}

		// Also empties the registered texts.
		pendingState.clear();

	}

	/**
	 * Draws "countedFps/fps" 20 px from the left and 6 px below the top.
	 */
	public void drawCounter(BitmapFont font, int countedFps) {

		// Must not be called while this batch is already between begin and end.
		batch.begin();

		font.draw(batch, countedFps + "/" +
			Gdx.graphics.getFramesPerSecond(),
			20.0f, ScreenSize.height - 6);

		batch.end();

	}

	public void registerText(Object key, String displayText) {

		// Stored with the flag FALSE, so updateTexts translates the string before showing it; a
		// repeated key replaces the earlier entry.
		pendingState.put(key, new VendorFlag<>(displayText,
			Boolean.FALSE));

	}

	public void close() { }

	public void onEnter(boolean resumed) {

		if (!resumed) {
			// rejected is set only here and is not cleared anywhere in this class.
			rejected = true;
		}

	}

}
