/*
 * Supplies constant defaults for the app's base settings. No method reads state, so a subclass can
 * change a setting only by overriding its method. MainActivity reads these values when it sets up
 * the window, dialogs and ads. The values give a portrait layout, interstitials and sound on, and
 * the GDX dialog platform.
 */
package com.brirelin.movetheline;

import adcore.AdTypes.AdPolicy;
import adcore.AdTypes.Platform;
import config.BaseAppSettings;

public abstract class DefaultSettings extends BaseAppSettings {

    @Override
    public boolean isLandscape() {
        return false;
    }

    public int getInitialCoins() {
        return 0;
    }

    @Override
    public boolean isInterstitialEnabled() {
        return true;
    }

    public boolean isDebugOverlayEnabled() {
        return false;
    }

    public boolean isSoundEnabled() {
        return true;
    }

    public AdPolicy getPromoMode() {
        return AdPolicy.BY_TIME_AND_END_LEVEL;
    }

    /**
     * Passed into the ad configuration that getAdVarData builds.
     */
    public int getTimeoutSeconds() {
        return 90;
    }

    public Platform getDefaultPlatform() {
        return Platform.GDX;
    }

    public int getRetryCount() {
        return 1;
    }

    @Override
    public boolean isAutoRotateEnabled() {
        return false;
    }

    @Override
    public int getCacheSize() {
        return 3;
    }

}
