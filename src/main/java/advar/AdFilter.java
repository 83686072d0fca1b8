/*
 * Decides whether a vendor may serve an ad for a placement.
 */
package advar;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdVendor;

public interface AdFilter {


    boolean isAdAllowed(AdPlacement adPlacement, AdVendor adVendor);

}
