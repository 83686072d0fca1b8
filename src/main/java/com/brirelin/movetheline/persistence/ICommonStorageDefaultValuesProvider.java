/*
 * Type of the defaults provider that CommonSTO's constructor and initDefault take.
 */
package com.brirelin.movetheline.persistence;

import com.jalvono.common.storage.IDefaultValuesProviderSTO;

public interface ICommonStorageDefaultValuesProvider extends IDefaultValuesProviderSTO {
}
