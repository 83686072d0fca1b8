/*
 * Storage record that keeps one raw JSON configuration string under a key, with no defaults and no
 * upgrade step.
 */
package com.brirelin.movetheline.persistence;

import com.jalvono.common.storage.DefaultSTO;
import com.jalvono.common.storage.IDefaultValuesProviderSTO;

public class GameConfigsSTO extends DefaultSTO {

    private String gameConfigJsonData;

    public GameConfigsSTO() { }

    public GameConfigsSTO(String key) {
        // Passes no defaults provider; initDefault ignores its argument, so none is needed.
        super(key, null);
    }

    @Override
    public boolean checkForUpgrade() {
        return false;
    }

    @Override
    public void initDefault(IDefaultValuesProviderSTO defaults) {

    }

    public String getGameConfigJsonData() {
        return gameConfigJsonData;
    }

    public void setGameConfigJsonData(String gameConfigJsonData) {
        this.gameConfigJsonData = gameConfigJsonData;
    }

}
