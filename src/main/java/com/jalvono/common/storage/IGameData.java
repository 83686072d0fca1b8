package com.jalvono.common.storage;

/**
 * Game data delivered in the game config.
 */
public interface IGameData<T> {

    void postProcess();

    /**
     * Fills values missing here from the given data.
     */
    void setLostValues(T snapshot);

    boolean isInitial();
}
