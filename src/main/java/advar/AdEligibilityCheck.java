package advar;

import adcore.AdTypes;

/**
 * Decides whether an ad may show for a placement; the holder can carry text back to the caller.
 */
public interface AdEligibilityCheck {

    boolean isEligible(AdTypes.AdPlacement adPlacement, StringHolder holder);
}
