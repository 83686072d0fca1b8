/*
 * Tracks which vendor is current and reports ad closes against it.
 */
package advar;

import adcore.AdTypes.AdVendor;

public interface AdStatsTracker {


    void setCurrentVendor(AdVendor adVendor);

    void reportClose(AdVendor adVendor, String reason, String extra);

    AdVendor getCurrentVendor();

}
