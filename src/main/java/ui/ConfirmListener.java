package ui;

/**
 * Answer to a confirm overlay; code is the one the overlay was shown with.
 */
public interface ConfirmListener {

    /**
     * code is the one the overlay was shown with, so answers to an older overlay can be told
     * apart.
     */
    void onConfirm(int code, boolean accepted);
}
