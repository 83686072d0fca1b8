package ui;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Button node: an image with its label and icon children, clickable through addListener.
 */
public class UiButton extends UiGroup {

	/**
	 * Differs from UiGroup only in type, which lets findButton tell buttons apart.
	 */
	public UiButton(String id, Group group) {
		super(id, group);
	}
}
