package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

/**
 * The game config as read from JSON: its version and the game data.
 */
public class GameConfig<GD extends IGameData> implements IMarkerGsonSerializable {

    private int version;
    private GD gameData;

    /**
     * Leaves version 0 and gameData null until the fields are set by other means.
     */
    public GameConfig() {
    }

    public GameConfig(int version, GD gameData) {
        this.version = version;
        this.gameData = gameData;
    }

    public int getVersion() {
        return version;
    }

    public GD getGameData() {
        return gameData;
    }
}
