package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;

/**
 * One node of a loaded layout, wrapping a scene2d actor. The actor carries the node id as its name
 * and the node as its user object, so a stage can be walked by id.
 */
public class UiElement {

	/**
	 * Runs when the element is clicked.
	 */
	public interface ClickHandler {
		void onClick(ChangeListener.ChangeEvent event, Actor actor);
	}

	protected final String id;

	protected final Actor actor;

	private Image image;

	private Drawable[] frames;

	private boolean clickable;

	public UiElement(String id, Actor actor) {
		this.id = id;
		this.actor = actor;
		// The name allows lookup by id on the stage, and the user object maps an actor back to its
		// node.
		actor.setName(id);
		actor.setUserObject(this);
	}

	/**
	 * Package-private: only the loader sets frames, from the node's "frames" list.
	 */
	void setFrames(Image image, Drawable[] frames) {
		this.image = image;
		this.frames = frames;
	}

	public String getId() {
		return id;
	}

	public Actor getActor() {
		return actor;
	}

	public void setVisible(boolean visible) {
		actor.setVisible(visible);
	}

	/**
	 * The cast truncates toward zero: 12.7 gives 12 and -0.5 gives 0.
	 */
	public int getX() {
		return (int) actor.getX();
	}

	public int getY() {
		return (int) actor.getY();
	}

	public void setPosition(float x, float y) {
		actor.setPosition(x, y);
	}

	/**
	 * Shows the image frame with the given index, as the layout lists them.
	 */
	public void setFrame(int index) {
		// Needs frames set first; index must lie within the layout's frame list.
		image.setDrawable(frames[index]);
	}

	/**
	 * A click on the element (or on anything inside it) fires a ChangeEvent at it, which the
	 * handler receives.
	 */
	public void addListener(final ClickHandler handler) {
		// The click-to-change bridge is added once per element, however many handlers are added.
		if (!clickable) {
			clickable = true;
			// Made touchable explicitly so clicks on this element register.
			actor.setTouchable(Touchable.enabled);
			actor.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The pooled event is freed right after firing, so handlers must not keep it.
					ChangeListener.ChangeEvent change = Pools.obtain(ChangeListener.ChangeEvent.class);
					actor.fire(change);
					Pools.free(change);
				}
			});
		}

		// Every call adds another handler, and all of them run on each click.
		actor.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor target) {
				// Changes bubbling up from clickable children are not this element's clicks.
				if (target == actor) {
					handler.onClick(event, target);
				}
			}
		});
	}
}
