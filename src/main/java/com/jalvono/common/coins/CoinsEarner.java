package com.jalvono.common.coins;

/**
 * Turns a waiting reward into coins.
 */
public interface CoinsEarner {

    /**
     * In RewardCoinsManager the call returns at once and the result arrives later.
     */
    void claim(String userId, String rewardKey);
}
