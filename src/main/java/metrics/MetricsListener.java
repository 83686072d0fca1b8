package metrics;

import adcore.AdTypes.AdVendor;

/**
 * Told when a full-screen ad opens over the game and when it closes again.
 */
public interface MetricsListener {

    /**
     * Paired with onAdClosed for the same vendor once the ad goes away.
     */
    void onAdOpened(AdVendor adVendor);

    void onAdClosed(AdVendor adVendor);
}
