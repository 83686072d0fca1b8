package com.jalvono.common.coins;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rewards the reward server holds for the player, keyed by reward key; read from its JSON.
 */
public class RewardData {

    /**
     * Starts empty on a new object; parsed data may set it to null.
     */
    private Map<String, RewardAppData> waiting = new LinkedHashMap<String, RewardAppData>();

    public Map<String, RewardAppData> getWaiting() {
        return waiting;
    }

    /**
     * One reward: the app or campaign it comes from and the coins it is worth.
     */
    public static class RewardAppData {
        private String name;
        /**
         * Zero or less earns nothing on claim, though the reward still leaves the waiting map.
         */
        private int coins;

        public String getName() {
            return name;
        }

        public int getCoins() {
            return coins;
        }
    }
}
