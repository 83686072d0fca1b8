package advar;

import com.jalvono.common.coins.RewardData;

import java.util.Map;

/**
 * Told when the waiting rewards have been loaded, keyed by reward key.
 */
public interface RewardsLoadListener {

    /**
     * The map is keyed by reward key.
     */
    void onRewardsLoaded(Map<String, RewardData.RewardAppData> rewards);
}
