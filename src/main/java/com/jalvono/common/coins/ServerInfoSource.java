package com.jalvono.common.coins;

import com.jalvono.common.storage.ServerInfo;

/**
 * Gives the reward server to talk to.
 */
public interface ServerInfoSource {

    /**
     * Null means no server; RewardCoinsManager then fails the call without a request.
     */
    ServerInfo getServerInfo();
}
