package com.jalvono.common.coins;

import advar.RewardsLoadListener;
import app.common.TextSink;

/**
 * The game side of the coins: hears loaded rewards, shows the coin messages and learns when a
 * reward check is over.
 */
public interface CoinsListener extends RewardsLoadListener {

    TextSink getMessenger();

    String getFormattedString(String stringId, Object... formatArgs);

    /**
     * RewardCoinsManager calls this exactly once per show, whether or not rewards loaded.
     */
    void onReady();
}
