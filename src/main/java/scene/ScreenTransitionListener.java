package scene;

/**
 * Told when the screen is ready for follow-up dialogs.
 */
public interface ScreenTransitionListener {

    /**
     * Called when the screen can accept follow-up dialogs.
     */
    void onReady();
}
