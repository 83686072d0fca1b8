package notify;

/**
 * A notification service that runs its own permission request.
 */
public interface NotificationPermission {

    /**
     * Starts the service's own permission request; nothing is returned to the caller.
     */
    void request();
}
