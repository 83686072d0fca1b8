package dialog;

import app.screen.CoreScreen;
import ui.UiLoader;

/**
 * Short message over the screens. It takes no input, and the timeline hides it after its time.
 */
public class Toast<G extends CoreScreen> extends UiScreen<G> {

	public Toast(G screen, String layoutName, String text) {
		super(screen, true, false, false);

		rootGroup = UiLoader.load(layoutName, getDialogWidth(), getDialogHeight());
		rootGroup.findText("toast_txt").setText(text);
		stage.addActor(rootGroup.getActor());

		// Set after the base constructor has run, so it overrides whatever the base set.
		inputEnabled = false;
	}
}
