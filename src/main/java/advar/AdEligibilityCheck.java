package advar;

import adcore.AdTypes;

/**
 * Decides whether the app intercepts (blocks) an ad for a placement; the holder can carry text
 * back to the caller.
 */
public interface AdEligibilityCheck {

    boolean shouldIntercept(AdTypes.AdPlacement adPlacement, StringHolder holder);
}
