package service;

/**
 * The host's dialog service: confirm and info dialogs whose buttons run the given actions.
 */
public interface DialogService {

	/**
	 * onYes or onNo runs according to the button pressed; the labels name the two buttons.
	 */
	void showConfirm(String title, String message, Runnable onYes, Runnable onNo,
			String yesLabel, String noLabel);

	void showInfo(String title, String message, Runnable onOk, String okLabel);

	/**
	 * Marker for an optional observer passed along with a dialog.
	 */
	interface Callback {
	}
}
