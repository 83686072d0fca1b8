/*
 * Creates a vendor's provider; activateVendor skips the vendor when this returns null.
 */
package advar;

import adcore.AdTypes.AdVendor;

public interface AdProviderFactory {

    AdProvider createProvider(AdVendor vendor);

}
