package com.jalvono.common.storage;

/**
 * An object kept in the preferences as JSON.
 */
public interface IStorageObject<T> {

    /**
     * Called on a freshly parsed object with the object held before it.
     */
    void init(T previous);

    /**
     * Brings old stored data up to date; true when something changed and must be saved again.
     */
    boolean checkForUpgrade();
}
