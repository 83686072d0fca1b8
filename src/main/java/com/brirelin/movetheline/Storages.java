/*
 * Creates the game's two storage wrappers. Each pairs a preferences key and the class Gson reads
 * it as with a freshly built default object. init must run before either static field is read,
 * because both stay null until then.
 */
package com.brirelin.movetheline;

import com.brirelin.movetheline.persistence.CommonSTO;
import com.brirelin.movetheline.persistence.GameConfigsSTO;
import com.brirelin.movetheline.persistence.ICommonStorageDefaultValuesProvider;
import com.jalvono.common.storage.IDefaultValuesProviderSTO;
import com.jalvono.common.storage.STOWrapper;

/**
 * The game's storage objects; init fills both with defaults, and the host then loads them from
 * the preferences.
 */
public class Storages {

    public static final String COMMON_KEY = "common_sto";
    public static final String GAME_CONFIG_KEY = "game_config_sto";

    public static STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> commonStorage;
    public static STOWrapper<GameConfigsSTO, IDefaultValuesProviderSTO> gameConfigStorage;

    /**
     * Each call replaces both wrappers, so any object set into the earlier wrappers is dropped.
     */
    public static void init(ICommonStorageDefaultValuesProvider defaults) {
        commonStorage = new STOWrapper<>(COMMON_KEY, CommonSTO.class, new CommonSTO(COMMON_KEY, defaults));
        gameConfigStorage = new STOWrapper<>(GAME_CONFIG_KEY, GameConfigsSTO.class, new GameConfigsSTO(GAME_CONFIG_KEY));
    }
}
