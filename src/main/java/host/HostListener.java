package host;

/**
 * A screen registered with the host (register/unregister); the host calls onShow when it is ready
 * for the screen's start-up work.
 */
public interface HostListener {

    /**
     * Called by the host once the screen may run its start-up work.
     */
    void onShow();
}
