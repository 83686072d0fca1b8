package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import com.badlogic.gdx.graphics.Texture;
import app.screen.CoreScreen;
import service.DialogService;

/**
 * Builds info and confirm dialogs that share one layout texture, colour and skin.
 */
public class DialogFactory implements DialogService {
	
	private NinePatch dialogStage;

	private CoreScreen game;

	private Texture screenLayout;

	private String titleText;
	private String bodyText;
	private Color color;
	private boolean modal;

	Skin skin;

	public DialogFactory(CoreScreen game, String layoutFileName,
			Color color, String titleText,
			String bodyText, boolean modal, Skin skin) {

		this.game = game;
		this.color = color;
		this.titleText = titleText;
		this.bodyText = bodyText;
		this.modal = modal;
		this.skin = skin;

		screenLayout = new Texture(layoutFileName);

		dialogStage = new NinePatch(screenLayout,
			1, 1, 1, 1);

	}

	@Override
	public void showInfo(String title,
			String message,
			Runnable onOkBtnTap, String okBtnLabel) {

		showInfo(title, message, onOkBtnTap, okBtnLabel, null);

	}

	@Override
	public void showConfirm(String title,
			String message, Runnable onYesBtnTap,
			Runnable onNoBtnTap, String yesBtnLabel, String noBtnLabel) {

		showConfirm(title,
			message, onYesBtnTap,
			onNoBtnTap, yesBtnLabel,
			noBtnLabel, null);

	}

	public void showConfirm(String title,
			String message, Runnable onYesBtnTap,
			Runnable onNoBtnTap, String yesBtnLabel,
			String noBtnLabel, DialogService.Callback listener) {

	// titleText serves as the layout id, and the modal flag is passed as swapButtons.
	game.getTimeline().show(
		new ConfirmDialog<CoreScreen>(game, titleText,
		title,
		message,
		onYesBtnTap, onNoBtnTap, yesBtnLabel, noBtnLabel, dialogStage,
		color, modal, skin));
	}

	public void showInfo(String title,
			String message, Runnable onOkBtnTap,
			String okBtnLabel, DialogService.Callback listener) {

		// bodyText serves as the layout id for info dialogs.
		game.getTimeline().show(
			new InfoDialog<CoreScreen>(game, bodyText,
			title, message,
			onOkBtnTap, okBtnLabel, dialogStage, color, skin));

	}

}
