package tracking;

/**
 * A service that takes the texts manager.
 */
public interface Trackable {
    /**
     * Hands the service the texts manager it works with.
     */
    void setTracker(Tracker tracker);
}
