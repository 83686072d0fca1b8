package ui;

import com.badlogic.gdx.scenes.scene2d.Group;

import display.Insets;

import java.util.ArrayList;
import java.util.List;

/**
 * Container node of a layout; the root of every loaded layout is one. Images and buttons are
 * groups too, so find reaches them.
 */
public class UiGroup extends UiElement {

	private final List<UiElement> children = new ArrayList<UiElement>();

	public UiGroup(String id, Group group) {
		super(id, group);
	}

	/**
	 * Package-private and keeps the child list and actor tree in step; only the loader adds
	 * children.
	 */
	void add(UiElement child) {
		children.add(child);
		((Group) actor).addActor(child.getActor());
	}

	/**
	 * Depth-first search of the descendants; null when none has the id.
	 */
	public UiGroup find(String id) {
		return lookup(id, UiGroup.class);
	}

	public UiButton findButton(String id) {
		return lookup(id, UiButton.class);
	}

	public UiText findText(String id) {
		return lookup(id, UiText.class);
	}

	/**
	 * Pre-order, in child order; the search does not enter text nodes.
	 */
	public List<UiText> findTexts() {
		List<UiText> texts = new ArrayList<UiText>();
		for (UiElement child : children) {
			if (child instanceof UiText) {
				texts.add((UiText) child);
			}
			else if (child instanceof UiGroup) {
				texts.addAll(((UiGroup) child).findTexts());
			}
		}
		return texts;
	}

	/**
	 * Pre-order depth-first: each child is checked, then searched, before the next sibling, so the
	 * first match in layout order wins. A child of another type with the same id is still searched
	 * inside.
	 */
	private <T extends UiElement> T lookup(String id, Class<T> type) {
		for (UiElement child : children) {
			if (type.isInstance(child) && id.equals(child.getId())) {
				return type.cast(child);
			}
			if (child instanceof UiGroup) {
				T found = ((UiGroup) child).lookup(id, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public float getWidth() {
		return actor.getWidth();
	}

	public float getHeight() {
		return actor.getHeight();
	}

	public void setSize(float w, float h) {
		actor.setSize(w, h);
	}

	/**
	 * Moves, scales (a flip mirrors the axis), turns the group about the origin and shows or hides
	 * its "icon" child. autoHide, align and the last four flags are not used by this layout
	 * format.
	 */
	public void setup(float x, float y, float scaleX, float scaleY, boolean flipX, boolean flipY,
			float originX, float originY, boolean autoHide, boolean showIcon, float rotation,
			int align, boolean a, boolean b, boolean c, boolean d) {

		// moveBy adds to the loaded position instead of replacing it.
		actor.moveBy(x, y);
		// A flip negates the scale: scaleX 2 with flipX gives -2, mirroring about the origin.
		actor.setScale(flipX ? -scaleX : scaleX, flipY ? -scaleY : scaleY);
		actor.setOrigin(originX, originY);
		actor.setRotation(rotation);

		// Only the first "icon" found is shown or hidden.
		UiGroup icon = find("icon");
		if (icon != null) {
			icon.setVisible(showIcon);
		}
	}

	/**
	 * Centres the group across the screen and sets it on the bottom edge of the visible area
	 * (screen plus extra room), above the bottom margin.
	 */
	public void arrange(float screenW, float screenH, float extraW, float extraH, Insets margins) {
		// For a screen 800 wide and a group 200 wide, x is 300; with extraH 100 and a bottom
		// margin of 10, y is -40.
		actor.setPosition((screenW - actor.getWidth()) / 2f, -extraH / 2f + margins.getBottom());
	}
}
