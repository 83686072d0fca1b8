/*
 * Keeps a bottom-to-top list of layers and a list of pending moves that step advances each frame.
 * show, showOverlay and remove only add a layer and record a move, setting its start offset or
 * alpha at once. step later finishes each move, enabling input and calling onEnter for an entering
 * layer, or dropping and disposing a leaving one. Leaving layers stay in the list, updating and
 * drawing, until their move ends.
 */
package dialog;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import app.screen.CoreScreen;
import display.ScreenSize;
import scene.ScreenTransitionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The screen stack. A REGULAR layer becomes the current screen and the layers below leave; an
 * overlay opens over the current one. Layers slide, fade or snap in and out with their own
 * offset, alpha and input switch; the layers of the timeline get input before the stack.
 */
public class WorldView {

	/**
	 * One running transition: in separates entering from leaving, time counts seconds up to
	 * duration, and revealed is the layer to tell it is on top again once a leaving top layer is
	 * gone.
	 */
	private static class Move {
		UiLayer layer;
		boolean in;
		boolean slide;
		float direction;
		float duration;
		float time;
		UiLayer revealed;
	}

	private final float slideTime;
	private final float fadeTime;
	private final Timeline timeline;

	/** Bottom to top. */
	private final List<UiLayer> layers = new ArrayList<UiLayer>();
	/**
	 * Holds at most one move per layer, since start drops any earlier move of the same layer.
	 */
	private final List<Move> moves = new ArrayList<Move>();
	private final InputProcessor input = new Router();

	private ScreenTransitionListener listener;

	public WorldView(CoreScreen screen, float slideTime, float fadeTime, Timeline timeline) {
		this.slideTime = slideTime;
		this.fadeTime = fadeTime;
		this.timeline = timeline;
	}

	/**
	 * Told each time a layer has finished moving in.
	 */
	public void attach(ScreenTransitionListener listener) {
		this.listener = listener;
	}

	public void push(UiLayer layer, Transition.Mode mode, String name, Transition.Effect effect) {
		show(layer, mode, effect);
	}

	public void show(UiLayer layer, Transition.Mode mode, Transition.Effect effect) {
		if (mode == Transition.Mode.OVERLAY) {
			// An overlay never slides: any effect other than SNAP turns into a fade, and SNAP
			// shows it at once.
			showOverlay(layer, mode, effect != Transition.Effect.SNAP);
			return;
		}

		// Every layer now in the stack leaves the way the new one comes.
		for (UiLayer old : new ArrayList<UiLayer>(layers)) {
			// Layers already leaving keep their move; the rest start leaving with the new effect,
			// no fade and nothing revealed, so under SNAP they go on the next step.
			if (!isLeaving(old)) {
				start(old, false, effect, false, null);
			}
		}

		enter(layer, effect, false);
	}

	public void showOverlay(UiLayer layer, Transition.Mode mode, boolean fade) {
		enter(layer, Transition.Effect.SNAP, fade);
	}

	/**
	 * The layer fades out (or goes at once) and is disposed; if it was on top, the one below
	 * is told by onHide that it is on top again.
	 */
	public void remove(UiLayer layer, boolean fade) {
		int index = layers.indexOf(layer);
		if (index < 0 || isLeaving(layer)) {
			return;
		}

		// Only a top layer that is not alone reveals another: with [A, B, C], removing C reveals
		// B, while removing B or a lone A reveals nothing.
		UiLayer revealed = (index == layers.size() - 1 && index > 0) ? layers.get(index - 1) : null;
		start(layer, false, Transition.Effect.SNAP, fade, revealed);
	}

	/**
	 * Unlike remove, this drops every layer and move at once, so no onEnter, onHide or onReady
	 * follows for them.
	 */
	public void reset() {
		for (UiLayer layer : layers) {
			layer.onReset();
			layer.dispose();
		}
		layers.clear();
		moves.clear();
	}

	private void enter(UiLayer layer, Transition.Effect effect, boolean fade) {
		// The layer joins the list before its move starts, so it updates and draws from the next
		// frame, with input off until the move ends.
		layers.add(layer);
		layer.onShow(true);
		start(layer, true, effect, fade, null);
	}

	private boolean isLeaving(UiLayer layer) {
		for (Move move : moves) {
			if (move.layer == layer && !move.in) {
				return true;
			}
		}
		return false;
	}

	private void start(UiLayer layer, boolean in, Transition.Effect effect, boolean fade,
			UiLayer revealed) {

		// Dropping an earlier move lets a layer still entering turn round and leave, or the
		// reverse, with time starting again at zero; counting down keeps indices valid while
		// removing.
		for (int i = moves.size() - 1; i >= 0; i--) {
			if (moves.get(i).layer == layer) {
				moves.remove(i);
			}
		}

		Move move = new Move();
		move.layer = layer;
		move.in = in;
		move.slide = effect != Transition.Effect.SNAP;
		move.direction = effect == Transition.Effect.TRANSITION_RIGHT ? -1f : 1f;
		// A slide takes slideTime whatever fade says; a snap takes fadeTime when fading, otherwise
		// zero.
		move.duration = move.slide ? slideTime : (fade ? fadeTime : 0f);
		move.revealed = revealed;
		moves.add(move);

		// Input stays off during every move; finish turns it back on only for an entering layer.
		layer.setInputEnabled(false);
		// Progress 0 sets the start offset or alpha at once, so a sliding-in layer never draws a
		// frame at its final place.
		apply(move, 0f);
	}

	/**
	 * TRANSITION_LEFT moves the content to the left: the new layer comes from the right edge and
	 * the old one goes out at the left. The offset shifts the layer's camera, so it is the
	 * negative of the content's shift.
	 */
	private void apply(Move move, float progress) {
		// smooth eases both ends: progress 0.25 gives about 0.16, and 0.5 gives 0.5.
		float p = Interpolation.smooth.apply(progress);

		if (move.slide) {
			float width = move.layer.getStage() != null ?
				move.layer.getStage().getWidth() : ScreenSize.width;
			// With TRANSITION_LEFT and width 480, an entering layer moves from offset -480 to 0
			// and a leaving one from 0 to 480; at p = 0.5 they sit at -240 and 240.
			move.layer.setXOffset(move.in ?
				-move.direction * width * (1f - p) : move.direction * width * p);
		}
		else if (move.duration > 0f) {
			// Only a fade changes alpha; a zero-length snap leaves alpha alone.
			move.layer.setAlpha(move.in ? p : 1f - p);
		}
	}

	private void finish(Move move) {
		UiLayer layer = move.layer;

		if (move.in) {
			// Set outright, since apply never touches offset or alpha for a zero-length snap.
			layer.setXOffset(0f);
			layer.setAlpha(1f);
			layer.setInputEnabled(true);
			layer.onEnter(false);

			if (listener != null) {
				listener.onReady();
			}
			return;
		}

		layers.remove(layer);
		layer.dispose();

		// The revealed layer gets onHide only while it is still on top; a layer pushed over it in
		// the meantime stops the call.
		if (move.revealed != null && !layers.isEmpty() &&
				layers.get(layers.size() - 1) == move.revealed) {
			move.revealed.onHide(true);
		}
	}

	public void step(float dt) {
		// Walks a copy because finish and layer callbacks may change moves; a move dropped during
		// this loop, such as by start for the same layer, is skipped.
		for (Move move : new ArrayList<Move>(moves)) {
			if (!moves.contains(move)) {
				continue;
			}
			move.time += dt;
			// A zero duration finishes on the first step, even with dt 0; otherwise time is below
			// duration, so the division has a nonzero divisor.
			if (move.time >= move.duration) {
				moves.remove(move);
				apply(move, 1f);
				finish(move);
			}
			else {
				apply(move, move.time / move.duration);
			}
		}

		// Every layer updates each frame, leaving ones included, over a copy since an update may
		// add or remove layers.
		for (UiLayer layer : new ArrayList<UiLayer>(layers)) {
			layer.update(dt);
		}
	}

	public void draw() {
		for (UiLayer layer : new ArrayList<UiLayer>(layers)) {
			layer.refreshLayout();
			layer.render();
		}
	}

	public void drawDebug(BitmapFont font, int fps) {
		if (!layers.isEmpty()) {
			layers.get(layers.size() - 1).drawCounter(font, fps);
		}
	}

	public void pause() {
		for (UiLayer layer : new ArrayList<UiLayer>(layers)) {
			layer.onPause(true);
		}
	}

	/**
	 * Each layer hears that the pause is over, then that the app is back.
	 */
	public void resume() {
		for (UiLayer layer : new ArrayList<UiLayer>(layers)) {
			layer.onPause(false);
			layer.onResume(true);
		}
	}

	public void dispose() {
		for (UiLayer layer : layers) {
			layer.dispose();
		}
		layers.clear();
		moves.clear();
	}

	public List<UiLayer> getLayers() {
		return layers;
	}

	public InputProcessor getInputProcessor() {
		return input;
	}

	/**
	 * Offers an event to the timeline's layers, then to the stack, top first, until one takes
	 * it.
	 */
	private boolean route(Predicate<UiLayer> event) {
		// The timeline's layers go after the stack, so walking from the end offers an event to
		// toasts, then timeline dialogs, then the stack from the top down.
		List<UiLayer> order = new ArrayList<UiLayer>(layers);
		order.addAll(timeline.getLayers());
		for (int i = order.size() - 1; i >= 0; i--) {
			if (event.test(order.get(i))) {
				return true;
			}
		}
		return false;
	}

	private class Router implements InputProcessor {

		/**
		 * Fed the same touches that the Router passes on raw; its listener routes each detected
		 * gesture the same way.
		 */
		private final GestureDetector gestures = new GestureDetector(new Gestures());

		@Override
		public boolean keyDown(final int keycode) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.keyDown(keycode);
				}
			});
		}

		@Override
		public boolean keyUp(final int keycode) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.keyUp(keycode);
				}
			});
		}

		@Override
		public boolean keyTyped(final char character) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.keyTyped(character);
				}
			});
		}

		@Override
		public boolean touchDown(final int x, final int y, final int pointer, final int button) {
			// The detector sees the touch first, and its result is ignored, so one press gives
			// layers a gesture touchDown with float coordinates and then the raw touchDown.
			gestures.touchDown(x, y, pointer, button);
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.touchDown(x, y, pointer, button);
				}
			});
		}

		@Override
		public boolean touchUp(final int x, final int y, final int pointer, final int button) {
			gestures.touchUp(x, y, pointer, button);
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.touchUp(x, y, pointer, button);
				}
			});
		}

		@Override
		public boolean touchCancelled(final int x, final int y, final int pointer, final int button) {
			gestures.touchCancelled(x, y, pointer, button);
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.touchCancelled(x, y, pointer, button);
				}
			});
		}

		@Override
		public boolean touchDragged(final int x, final int y, final int pointer) {
			gestures.touchDragged(x, y, pointer);
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.touchDragged(x, y, pointer);
				}
			});
		}

		@Override
		public boolean mouseMoved(final int x, final int y) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.mouseMoved(x, y);
				}
			});
		}

		@Override
		public boolean scrolled(final float amountX, final float amountY) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.scrolled(amountX, amountY);
				}
			});
		}
	}

	private class Gestures implements GestureDetector.GestureListener {

		@Override
		public boolean touchDown(final float x, final float y, final int pointer, final int button) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.touchDown(x, y, pointer, button);
				}
			});
		}

		@Override
		public boolean tap(final float x, final float y, final int count, final int button) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.tap(x, y, count, button);
				}
			});
		}

		@Override
		public boolean longPress(final float x, final float y) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.longPress(x, y);
				}
			});
		}

		@Override
		public boolean fling(final float velocityX, final float velocityY, final int button) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.fling(velocityX, velocityY, button);
				}
			});
		}

		@Override
		public boolean pan(final float x, final float y, final float deltaX, final float deltaY) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.pan(x, y, deltaX, deltaY);
				}
			});
		}

		@Override
		public boolean panStop(final float x, final float y, final int pointer, final int button) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.panStop(x, y, pointer, button);
				}
			});
		}

		@Override
		public boolean zoom(final float initialDistance, final float distance) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.zoom(initialDistance, distance);
				}
			});
		}

		@Override
		public boolean pinch(final Vector2 initialPointer1, final Vector2 initialPointer2,
				final Vector2 pointer1, final Vector2 pointer2) {
			return route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					return l.pinch(initialPointer1, initialPointer2, pointer1, pointer2);
				}
			});
		}

		@Override
		public void pinchStop() {
			route(new Predicate<UiLayer>() {
				@Override
				public boolean test(UiLayer l) {
					l.pinchStop();
					// Returning true stops routing, so only the first layer offered, a toast if
					// one is shown, hears pinchStop.
					return true;
				}
			});
		}
	}
}
