package com.jalvono.common.storage;

/**
 * Marks the object that hands default values to a storage object.
 */
public interface IDefaultValuesProviderSTO {
}
