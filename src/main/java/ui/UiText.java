package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Text node; the actor is a Label. The text id is the layout's key for the translated text.
 */
public class UiText extends UiElement {

	private final String textId;

	public UiText(String id, Label label, String textId) {
		super(id, label);
		this.textId = textId;
	}

	public void setText(String text) {
		((Label) actor).setText(text);
	}

	/**
	 * toString returns a String snapshot of the label's text, so a later setText does not change
	 * the returned value.
	 */
	public String getText() {
		return ((Label) actor).getText().toString();
	}

	public String getTextId() {
		return textId;
	}
}
