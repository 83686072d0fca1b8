/*
 * Yes/no dialog built on BaseDialog. The yes button hides the dialog and runs onConfirm. The no
 * button and close, which UiScreen's back-key handling also calls, hide it and run onCancel.
 * Button captions are set once the layout is loaded, and the two buttons can swap horizontal
 * places.
 */
package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.screen.CoreScreen;
import ui.UiElement;
import ui.UiGroup;
import ui.UiText;

public class ConfirmDialog<G extends CoreScreen> extends BaseDialog<G, Void> {

	/**
	 * Shared across instances; the pre-increment makes the first generated screen name end in 1.
	 */
	private static int idCounter = 0;

	private Runnable onConfirm;
	private Runnable onCancel;

	public ConfirmDialog(G screen, String id, String title,
						 String message, Runnable onConfirm,
						 Runnable onCancel, String confirmText,
						 String cancelText, NinePatch backdrop,
						 Color dialogColor, boolean swapButtons, Skin dialogSkin) {

		this(screen, "id_screen_confirm_dialog" + ++idCounter, id, title,
				message, onConfirm, onCancel, confirmText, cancelText,
				backdrop, dialogColor, swapButtons, dialogSkin);
	}

	public ConfirmDialog(G screen, String screenName, String id,
						 String title, String message, Runnable onConfirm,
						 Runnable onCancel, String confirmText,
						 String cancelText, NinePatch backdrop,
						 Color dialogColor, boolean swapButtons,
						 Skin dialogSkin) {

		// The id is passed on as the layout name; dialogData is null because this dialog carries
		// no data.
		super(screen, screenName, id, title, message, backdrop,
				dialogColor, null, dialogSkin);

		this.onConfirm = onConfirm;
		this.onCancel = onCancel;

		// Label-Texte der Buttons setzen
		UiGroup yesButton = dialogGroup.find("confirm_yes_bttn");
		UiGroup noButton = dialogGroup.find("confirm_no_bttn");
		UiText yesLabel = yesButton.findText("bttn_lbl_txt");
		UiText noLabel = noButton.findText("bttn_lbl_txt");
		// A caption is set only where the button holds a bttn_lbl_txt text.
		if (yesLabel != null) yesLabel.setText(confirmText);
		if (noLabel != null) noLabel.setText(cancelText);

		// Positionen der beiden Buttons tauschen
		if (swapButtons) {
			// Only the x positions are exchanged; each button keeps its own y.
			int yesX = yesButton.getX();
			yesButton.setPosition(noButton.getX(), yesButton.getY());
			noButton.setPosition(yesX, noButton.getY());
		}
	}

	@Override
	public void close() {

		dismiss();

		if (onCancel != null) {
			onCancel.run();
		}
	}

	@Override
	protected void bindButtons(Void data) {

		dialogGroup.find("confirm_yes_bttn").addListener(new UiElement.ClickHandler() {

			@Override
			public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
			               Actor actor) {

				// Calls dismiss directly rather than close, so onCancel does not also run.
				dismiss();

				if (onConfirm != null) {
					onConfirm.run();
				}
			}
		});

		dialogGroup.find("confirm_no_bttn").addListener(new UiElement.ClickHandler() {

			@Override
			public void onClick(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
			               Actor actor) {

				close();
			}
		});
	}
}
