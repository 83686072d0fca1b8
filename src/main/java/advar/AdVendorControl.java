package advar;

import adcore.AdTypes.AdVendor;

import java.util.Set;

/**
 * Vendor-level control of ads plus lifecycle callbacks forwarded to providers.
 */
public interface AdVendorControl {

    void releaseVendor(AdVendor adVendor);

    boolean hasReadyAd();

    void startVendor(AdVendor adVendor);

    void reset();

    void setMuted(boolean muted);

    /**
     * checks if a vendor is supported
     *
     * @param vendor AdVendor
     * @return true if the passed vendor is supported
     */
    boolean isSupportedVendor(AdVendor vendor);

    /**
     * sets helper secret key for a vendor
     *
     * @param vendor AdVendor
     * @param key    secret key
     * @return result
     */
    AdResult setVendorSecret(AdVendor vendor, String key);

    /**
     * sets helper token for a vendor
     *
     * @param vendor AdVendor
     * @param token  helper token
     * @return result
     */
    AdResult setVendorToken(AdVendor vendor, String token);

    Set<AdVendor> getSupportedVendors();

    boolean isRewardedVendor(AdVendor vendor);

    /**
     * returns the requested vendors
     */
    Set<AdVendor> getRequestedVendors();

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();


    /**
     * NOT_IMPLEMENTED means the vendor is accepted but has no provider instance.
     */
    enum AdResult {
        OK, NOT_SUPPORTED, NOT_IMPLEMENTED
    }


}
