package game;

/**
 * Where the game is found in the store; the link goes into the share text.
 */
public class StoreInfo {

    private final String packageId;

    public StoreInfo(String packageId) {
        this.packageId = packageId;
    }

    /**
     * The store's own link scheme, which the device's store app opens.
     */
    public String getAppLink() {
        return "market://details?id=" + packageId;
    }
}
