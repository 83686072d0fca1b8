package com.jalvono.common.coins;

/**
 * The player's coins: the balance kept on the device and the rewards waiting at the reward server.
 */
public interface CoinsManager {

    /**
     * What following an ad or promo earns.
     */
    enum RewardType {
        NOTHING, COINS
    }

    /**
     * Looks up the rewards waiting for this player and tells the player about new ones.
     */
    void show();

    /**
     * RewardCoinsManager never returns null; it starts from an empty RewardData.
     */
    RewardData getRewardData();
}
