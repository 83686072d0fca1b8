package dialog;

import com.badlogic.gdx.scenes.scene2d.Group;

import app.common.DialogListener;
import app.screen.CoreScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queue of dialogs and toasts drawn above all screens. One modal dialog is shown at a time and
 * takes input first; up to maxToasts toasts show together and each goes after toastSeconds. The
 * rest wait in order.
 */
public class Timeline {

	private final int maxToasts;
	private final float toastSeconds;

	/** Shown layers, bottom to top. */
	private final List<UiLayer> shown = new ArrayList<UiLayer>();
	/**
	 * Layers that found no room, in arrival order.
	 */
	private final List<UiLayer> waiting = new ArrayList<UiLayer>();
	/**
	 * Hidden layers, disposed on the next update.
	 */
	private final List<UiLayer> hidden = new ArrayList<UiLayer>();
	/**
	 * Seconds left for each shown toast. Modal dialogs have no entry, so they never time out.
	 */
	private final Map<UiLayer, Float> toastTimes = new HashMap<UiLayer, Float>();

	private DialogListener listener;

	public Timeline(CoreScreen screen, int maxToasts, float toastSeconds) {
		this.maxToasts = maxToasts;
		this.toastSeconds = toastSeconds;
	}

	/**
	 * Told when a modal dialog appears and when it is dismissed.
	 */
	public void attach(DialogListener listener) {
		this.listener = listener;
	}

	public void show(UiLayer layer) {
		if (hasRoom(layer)) {
			display(layer);
		}
		else {
			waiting.add(layer);
		}
	}

	/**
	 * The layer stops drawing and taking input at once; it is disposed on the next update, since
	 * a dialog usually hides itself from inside its own input handling. The next waiting layer
	 * of the same kind is shown.
	 */
	public void hide(UiLayer layer) {
		// A layer still waiting is disposed at once and never shown.
		if (waiting.remove(layer)) {
			layer.dispose();
			return;
		}
		// An unknown or already hidden layer is ignored, so hiding twice does nothing.
		if (!shown.remove(layer)) {
			return;
		}

		toastTimes.remove(layer);
		hidden.add(layer);

		if (layer.isModal() && listener != null) {
			listener.onDialogEvent(DialogListener.DialogEvent.DIALOG_DISMISSED);
		}

		// Iterates a copy because waiting changes inside. At most one layer is promoted per hide:
		// the first waiting layer of the same kind with room.
		for (UiLayer next : new ArrayList<UiLayer>(waiting)) {
			if (next.isModal() == layer.isModal() && hasRoom(next)) {
				waiting.remove(next);
				display(next);
				break;
			}
		}
		stackToasts();
	}

	/**
	 * Toasts shown together stand one above the other, the oldest lowest, so none covers another.
	 */
	private void stackToasts() {
		int slot = 0;
		for (UiLayer layer : shown) {
			if (!layer.isModal() && layer.getStage() != null) {
				Group root = layer.getStage().getRoot();
				// Each slot is the height of the root's first child, so every toast root needs a
				// child. A third toast with 60-high content sits at y 120.
				root.setY(slot++ * root.getChildren().first().getHeight());
			}
		}
	}

	private boolean hasRoom(UiLayer layer) {
		int count = 0;
		for (UiLayer other : shown) {
			if (other.isModal() == layer.isModal()) {
				count++;
			}
		}
		// One modal at a time, maxToasts toasts. With maxToasts 0, every toast waits and is never
		// shown.
		return count < (layer.isModal() ? 1 : maxToasts);
	}

	private void display(UiLayer layer) {
		shown.add(layer);
		if (!layer.isModal()) {
			// The timer starts when the toast is shown, not when it is queued.
			toastTimes.put(layer, toastSeconds);
		}
		else if (listener != null) {
			listener.onDialogEvent(DialogListener.DialogEvent.DIALOG_APPEARED);
		}
		layer.onShow(true);
		layer.onEnter(false);
		stackToasts();
	}

	public void update(float dt) {
		// Layers hidden last frame are disposed before any update runs.
		for (UiLayer layer : hidden) {
			layer.dispose();
		}
		hidden.clear();

		// A copy, since hide changes shown during the loop.
		for (UiLayer layer : new ArrayList<UiLayer>(shown)) {
			layer.update(dt);

			Float left = toastTimes.get(layer);
			if (left != null) {
				// With toastSeconds 2 and dt 0.5, the toast is hidden on the fourth update.
				if (left - dt <= 0f) {
					hide(layer);
				}
				else {
					toastTimes.put(layer, left - dt);
				}
			}
		}
	}

	/**
	 * Dialogs first, toasts over them.
	 */
	public void render() {
		for (UiLayer layer : getLayers()) {
			layer.refreshLayout();
			layer.render();
		}
	}

	public void pause() {
		for (UiLayer layer : new ArrayList<UiLayer>(shown)) {
			layer.onPause(true);
		}
	}

	public void resume() {
		for (UiLayer layer : new ArrayList<UiLayer>(shown)) {
			layer.onPause(false);
			layer.onResume(true);
		}
	}

	public void dispose() {
		for (UiLayer layer : shown) {
			layer.dispose();
		}
		for (UiLayer layer : waiting) {
			layer.dispose();
		}
		for (UiLayer layer : hidden) {
			layer.dispose();
		}
		shown.clear();
		waiting.clear();
		hidden.clear();
		toastTimes.clear();
	}

	/**
	 * The shown layers in drawing order: dialogs, then toasts; input goes the other way.
	 */
	public List<UiLayer> getLayers() {
		List<UiLayer> order = new ArrayList<UiLayer>();
		for (UiLayer layer : shown) {
			if (layer.isModal()) {
				order.add(layer);
			}
		}
		for (UiLayer layer : shown) {
			if (!layer.isModal()) {
				order.add(layer);
			}
		}
		return order;
	}
}
