/*
 * Receives notice when a dialog appears or is dismissed.
 */
package app.common;

public interface DialogListener {
    
    enum DialogEvent {
        DIALOG_APPEARED,
        DIALOG_DISMISSED
    }

    void onDialogEvent(DialogEvent event);
}
