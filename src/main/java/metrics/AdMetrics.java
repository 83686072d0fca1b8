package metrics;

/**
 * Hears the device mode (online or offline) as it changes.
 */
public interface AdMetrics {
    /**
     * Called with the new mode each time it changes.
     */
    void handleEvent(DeviceInfo.Mode mode);
}
