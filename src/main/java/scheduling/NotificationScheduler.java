package scheduling;

/**
 * Schedules the game's local notifications; refreshed while the game is used.
 */
public interface NotificationScheduler {

    /**
     * resetRetries is passed through as given by the caller on each refresh.
     */
    void refresh(boolean resetRetries);
}
