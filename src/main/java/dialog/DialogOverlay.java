package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.screen.BaseGameScreen;
import ui.ConfirmListener;

/**
 * In-game confirm offer with a picture (a promo, a purchase). Each open builds a confirm dialog
 * from the "confirm_dialog" layout with the picture on top, on the screen stack or on the
 * timeline; the answer goes to the confirm listener with the code it was shown with.
 */
public class DialogOverlay {

	/**
	 * Where an opened overlay goes: over the current screen, or into the dialog queue.
	 */
	public enum OverlayType {
		ADD_TYPE_OVERLAY_SCREEN_MANAGER, ADD_TYPE_OVERLAY_TIMELINE
	}

	private final BaseGameScreen<?, ?, ?> screen;
	private final boolean enabled;
	private final String defaultTitle;
	private final Color color;
	private final NinePatch background;
	private final Image image = new Image();

	private ConfirmListener confirmListener;
	private String title;
	private String text;
	private String yesLabel;
	private String noLabel;
	private int code;
	private boolean rewarded;

	public DialogOverlay(BaseGameScreen<?, ?, ?> screen, boolean enabled, String title, Color color) {
		this.screen = screen;
		this.enabled = enabled;
		this.defaultTitle = title;
		this.color = color;
		// A 1-pixel-border nine patch, stretched to the dialog; each overlay loads its own
		// texture.
		this.background = new NinePatch(new Texture("data/white_square_10x10.png"), 1, 1, 1, 1);
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * Only stores the content; nothing is drawn until open.
	 */
	public void show(String title, String text, int code, String yesLabel, String noLabel) {
		// A null title falls back to the constructor's title; text and labels are kept as given,
		// nulls included.
		this.title = title != null ? title : defaultTitle;
		this.text = text;
		this.code = code;
		this.yesLabel = yesLabel;
		this.noLabel = noLabel;
	}

	/**
	 * A disabled overlay shows nothing and counts as declined. A rewarded offer has no "no"
	 * button; back still declines it.
	 */
	public void open(final OverlayType type) {
		if (!enabled) {
			answer(false);
			return;
		}

		ConfirmDialog<BaseGameScreen<?, ?, ?>> dialog = new ConfirmDialog<BaseGameScreen<?, ?, ?>>(
				screen, "confirm_dialog", title, text,
				new Runnable() {
					@Override
					public void run() {
						answer(true);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						answer(false);
					}
				},
				yesLabel, noLabel, background, color, false, null) {

			@Override
			protected void dismiss() {
				// Closing must match how the dialog was opened: stack dialogs fade out through
				// remove, timeline ones use the base dismiss.
				if (type == OverlayType.ADD_TYPE_OVERLAY_SCREEN_MANAGER) {
					screen.getWorldView().remove(this, true);
				}
				else {
					super.dismiss();
				}
			}
		};

		Group group = (Group) dialog.dialogGroup.getActor();
		// The picture is 128 by 128, centred across, its top 16 below the group's top. A 400 by
		// 300 group puts it at x 136, y 156.
		image.setBounds((group.getWidth() - 128f) / 2f, group.getHeight() - 144f, 128f, 128f);
		group.addActor(image);
		// Read here, so setRewarded must come before open.
		dialog.dialogGroup.find("confirm_no_bttn").setVisible(!rewarded);

		if (type == OverlayType.ADD_TYPE_OVERLAY_SCREEN_MANAGER) {
			screen.getWorldView().showOverlay(dialog, Transition.Mode.OVERLAY, true);
		}
		else {
			screen.getTimeline().show(dialog);
		}
	}

	/**
	 * Reports the code from the latest show; without a listener the answer is dropped.
	 */
	private void answer(boolean accepted) {
		if (confirmListener != null) {
			confirmListener.onConfirm(code, accepted);
		}
	}

	public void setRewarded(boolean rewarded) {
		this.rewarded = rewarded;
	}

	public Image getImage() {
		return image;
	}
}
