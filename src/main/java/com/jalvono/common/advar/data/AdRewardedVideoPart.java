package com.jalvono.common.advar.data;

import adcore.AdTypes.AdVendor;

/**
 * A rewarded video part; the reward is what watching it to the end earns.
 */
public class AdRewardedVideoPart extends AdPart {

    private final int reward;

    public AdRewardedVideoPart(AdVendor adType, String key, int weight, int minSdk, int maxSdk, int reward) {
        // With no agent, findAdParts finds this part whatever the user agent.
        super(adType, key, weight, minSdk, maxSdk, null, null, null, null, null);
        this.reward = reward;
    }

    public int getReward() {
        return reward;
    }
}
