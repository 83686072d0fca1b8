/*
 * Implements DialogService by creating a new confirm or info dialog on each call and showing it on
 * the game's timeline. Every dialog gets the same layout names, tint, skin and button-swap
 * setting. They also share one backdrop nine-patch, built once from a texture file in the
 * constructor.
 */
package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import com.badlogic.gdx.graphics.Texture;
import app.screen.CoreScreen;
import service.DialogService;

/**
 * Builds info and confirm dialogs that share one backdrop texture, colour and skin.
 */
public class DialogFactory implements DialogService {
	
	private NinePatch backdrop;

	private CoreScreen game;

	private Texture backdropTexture;

	private String confirmLayout;
	private String infoLayout;
	private Color color;
	private boolean swapButtons;

	Skin skin;

	public DialogFactory(CoreScreen game, String backdropFile,
			Color color, String confirmLayout,
			String infoLayout, boolean swapButtons, Skin skin) {

		this.game = game;
		this.color = color;
		this.confirmLayout = confirmLayout;
		this.infoLayout = infoLayout;
		this.swapButtons = swapButtons;
		this.skin = skin;

		// Loaded once here and shared by every dialog this factory creates.
		backdropTexture = new Texture(backdropFile);

		// Splits the texture with a one-pixel border on each side, so only the centre region
		// stretches.
		backdrop = new NinePatch(backdropTexture,
			1, 1, 1, 1);

	}

	@Override
	public void showInfo(String title,
			String message,
			Runnable onOkBtnTap, String okBtnLabel) {

		// Delegates with a null callback.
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

	// The confirm layout name is passed as the dialog id, which BaseDialog then loads as its
	// layout.
	game.getTimeline().show(
		new ConfirmDialog<CoreScreen>(game, confirmLayout,
		title,
		message,
		onYesBtnTap, onNoBtnTap, yesBtnLabel, noBtnLabel, backdrop,
		color, swapButtons, skin));
	}

	public void showInfo(String title,
			String message, Runnable onOkBtnTap,
			String okBtnLabel, DialogService.Callback listener) {

		game.getTimeline().show(
			new InfoDialog<CoreScreen>(game, infoLayout,
			title, message,
			onOkBtnTap, okBtnLabel, backdrop, color, skin));

	}

}
