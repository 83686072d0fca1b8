/*
 * One-button dialog built on BaseDialog. The OK button and close, which UiScreen's back-key
 * handling also calls, both hide the dialog and then run onOk. The button caption is set once the
 * layout loads.
 */
package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.screen.CoreScreen;
import ui.UiElement;
import ui.UiText;

public class InfoDialog<G extends CoreScreen> extends BaseDialog<G, Void> {

	/**
	 * Pre-incremented, so generated screen names run id_screen_info_dialog1,
	 * id_screen_info_dialog2 and so on.
	 */
	private static int idCounter = 0;

	private Runnable onOk;

	public InfoDialog(G screen, String id, String title,
	                  String message, Runnable onOk, String buttonLabel,
	                  NinePatch backdrop, Color dialogColor, Skin dialogSkin) {

		this(screen, "id_screen_info_dialog" + ++idCounter, id, title,
				message, onOk, buttonLabel, backdrop, dialogColor, dialogSkin);
	}

	public InfoDialog(G screen, String screenName, String id, String title,
	                  String message, Runnable onOk, String buttonLabel,
	                  NinePatch backdrop, Color dialogColor, Skin dialogSkin) {

		super(screen, screenName, id, title, message, backdrop,
				dialogColor, null, dialogSkin);

		this.onOk = onOk;

		// Label-Text des OK-Buttons setzen
		UiText okLabel = dialogGroup.find("info_ok_bttn")
			.findText("bttn_lbl_txt");
		// Set only when the button contains a bttn_lbl_txt text.
		if (okLabel != null) okLabel.setText(buttonLabel);
	}

	@Override
	protected void bindButtons(Void data) {

		dialogGroup.find("info_ok_bttn").addListener(new UiElement.ClickHandler() {

			@Override
			public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
							   Actor actor) {

				close();
			}
		});
	}

	@Override
	public void close() {

		// Hides first, so onOk runs after this layer has been handed to the timeline.
		dismiss();

		if (onOk != null) {
			onOk.run();
		}
	}
}
