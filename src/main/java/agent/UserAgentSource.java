package agent;

/**
 * The HTTP user agent of this device.
 */
public interface UserAgentSource {
    /**
     * The user agent string sent with the ad layer's HTTP requests.
     */
    String getUserAgent();
}
