/*
 * Gets ad close events; notifyAdEvent passes -1 when no rewarded part exists.
 */
package advar;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdVendor;

public interface AdRewardReceiver {

    void onAdClosed(AdPlacement adPlacement, AdVendor adVendor, int amount, boolean aborted, int timeout);

}
