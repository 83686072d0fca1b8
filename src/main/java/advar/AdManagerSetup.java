/*
 * Manager-aware listener that can switch single vendors, or all ads, on or off.
 */
package advar;

import adcore.AdTypes.AdVendor;

public interface AdManagerSetup extends AdManagerAware {

    void setVendorEnabled(AdVendor adVendor, boolean enabled);
    void setEnabled(boolean enabled);
}
