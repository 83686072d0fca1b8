package adcore;

/**
 * Supplies the base URL that ad statistics requests are built on.
 */
public interface UrlSource {

    /**
     * The base of the statistics requests the ad layer sends.
     */
    String getUrl();
}
