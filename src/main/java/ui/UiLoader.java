package ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.brirelin.movetheline.GameManager;

import gfx.ResourceCache;

/**
 * Builds widget trees from the JSON layouts in assets/layouts. A node has an id, a type (group,
 * image, button or text), x/y/w/h in design units relative to its parent, and ax/ay (-1 or 1) to
 * anchor it to the left/right or bottom/top edge of the extra room around the design area. Images
 * and buttons list their image files under "frames"; texts have a text id "tid" (translated when
 * the layout is applied) or a literal "text", a "size" in design units, a hex "color" and "wrap".
 */
public class UiLoader {

	private static BitmapFont defaultFont;

	public static UiGroup load(String layout, float extraW, float extraH) {
		// The root node must be a group or button; a text root fails the cast.
		return (UiGroup) build(new JsonReader().parse(Gdx.files.internal("layouts/" + layout + ".json")),
			extraW, extraH);
	}

	/**
	 * Loads with no extra room, so ax/ay anchors have no effect.
	 */
	public static UiGroup loadLayout(String layout, int flags) {
		return load(layout, 0f, 0f);
	}

	public static UiGroup loadOverlay(String layout, int flags, UiGroup parent) {
		UiGroup overlay = load(layout, 0f, 0f);
		if (parent != null) {
			// Added last, so the overlay draws above the parent's existing children.
			parent.add(overlay);
		}
		return overlay;
	}

	private static UiElement build(JsonValue node, float extraW, float extraH) {
		String type = node.getString("type", "group");
		String id = node.getString("id", null);
		UiElement element;

		if (type.equals("text")) {
			BitmapFont font = font();
			String textId = node.getString("tid", null);
			// The text id is shown until the layout is applied, when the texts manager replaces
			// it.
			Label label = new Label(textId != null ? textId : node.getString("text", ""),
				new Label.LabelStyle(font, Color.valueOf(node.getString("color", "ffffffff"))));
			// Scales the font so its line height equals size: size 40 with a 20-unit line height
			// gives scale 2.
			label.setFontScale(node.getFloat("size", 40f) / font.getLineHeight());
			label.setAlignment(Align.center);
			label.setWrap(node.getBoolean("wrap", false));
			element = new UiText(id, label, textId);
		}
		else {
			Group group = new Group();
			UiGroup uiGroup = type.equals("button") ? new UiButton(id, group) : new UiGroup(id, group);
			JsonValue files = node.get("frames");
			if (files != null) {
				Drawable[] frames = new Drawable[files.size];
				for (int i = 0; i < frames.length; i++) {
					frames[i] = new TextureRegionDrawable(ResourceCache.getTexture("ui/" + files.getString(i)));
				}
				// The first frame is shown until setFrame chooses another.
				Image image = new Image(frames[0]);
				// The image takes the node's w and h, the same size as the group's bounds.
				image.setSize(node.getFloat("w", 0f), node.getFloat("h", 0f));
				group.addActor(image);
				uiGroup.setFrames(image, frames);
			}
			for (JsonValue child = node.getChild("children"); child != null; child = child.next) {
				uiGroup.add(build(child, extraW, extraH));
			}
			element = uiGroup;
		}

		// Anchors shift by half the extra room: x 20 with ax 1 and extraW 100 gives 70, and with
		// ax -1 gives -30.
		element.getActor().setBounds(
			node.getFloat("x", 0f) + node.getInt("ax", 0) * extraW / 2f,
			node.getFloat("y", 0f) + node.getInt("ay", 0) * extraH / 2f,
			node.getFloat("w", 0f), node.getFloat("h", 0f));

		return element;
	}

	/**
	 * The game's font once the game manager has one, else libGDX's default font.
	 */
	private static BitmapFont font() {
		// The font is chosen at build time; labels already built keep theirs if the game's font
		// arrives later.
		GameManager manager = GameManager.getInstance();
		if (manager != null && manager.getFont() != null) {
			return manager.getFont();
		}
		// Created once and shared by every label built without the game's font.
		if (defaultFont == null) {
			defaultFont = new BitmapFont();
		}
		return defaultFont;
	}
}
