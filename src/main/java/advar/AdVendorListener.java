/*
 * Callbacks for a vendor being added or removed.
 */
package advar;

import adcore.AdTypes.AdVendor;

public interface AdVendorListener {
    void onVendorRemoved(AdVendor adVendor);

    void onVendorAdded(AdVendor adVendor);
}
