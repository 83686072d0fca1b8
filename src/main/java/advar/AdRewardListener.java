/*
 * Told the reward amount earned for an ad placement.
 */
package advar;

import adcore.AdTypes.AdPlacement;

public interface AdRewardListener {

    void onRewardEarned(int amount, AdPlacement adPlacement);

}
