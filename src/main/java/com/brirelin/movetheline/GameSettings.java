/*
 * Settings for this game, reached in MainActivity by casting the game application's config. On top
 * of the defaults it inherits through BaseSettings, it adds fixed server paths and an app code,
 * notification and start-level values, the analytics switch and key, and the list of ad vendors
 * with an on/off flag each. The vendor list is static and filled once by the static initializer,
 * so every instance shares the same list.
 */
package com.brirelin.movetheline;

import java.util.ArrayList;
import java.util.List;

import adcore.AdTypes.AdVendor;
import util.VendorFlag;

public class GameSettings  extends BaseSettings {
    /**
     * getAdNetworkList returns this same list object. MainActivity treats each entry's first value
     * as the vendor and its second as whether that vendor is activated.
     */
    static List<VendorFlag<AdVendor, Boolean>> adNetworks = new ArrayList<VendorFlag<AdVendor, Boolean>>();
    static {

        adNetworks.add(new VendorFlag<AdVendor, Boolean>(AdVendor.ADMOB, false));
        adNetworks.add(new VendorFlag<AdVendor, Boolean>(AdVendor.CHARTBOOST, false));
        adNetworks.add(new VendorFlag<AdVendor, Boolean>(AdVendor.VUNGLE, false));
        // Of the four vendors, only this last entry starts with its flag set to true.
        adNetworks.add(new VendorFlag<AdVendor, Boolean>(AdVendor.UNITY, true));
    }

    /**
     * Used with the analytics switch below when MainActivity builds the FlurryAgent session.
     */
    public String getPublisherKey() {
        return "FLURRY_API_KEY_PLACEHOLDER";
    }

    @Override
    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public int getDefaultOrientation() {
        return 1;
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return "http://policy.example";
    }

    @Override
    public boolean isReleaseBuild() {
        return false;
    }

    @Override
    public String getServerPath() {
        return "/RewardServer/rest/";
    }

    @Override
    public String getGameServerPath() {
        return "/MultyGameServer/rest/";
    }

    @Override
    public String getExtraServerPath() {
        return "";
    }

    @Override
    public String getStatisticServerPath() {
        return "/StatisticServer/rest/";
    }

    @Override
    public String getAdVarStatisticServerPath() {
        return "/AdVarStatisticServer/rest/";
    }

    @Override
    public String getMultiplayerServerPath() {
        return "/MultyGameServer/rest/";
    }

    @Override
    public String getApiVersionPath() {
        return "android/v1/";
    }
    @Override
    public String getApiPath() {
        return "android/v1/";
    }

    @Override
    public String getFileExtension() {
        return ".gson";
    }

    @Override
    public int getServerType() {
        return 1;
    }

    @Override
    public String getAdditionalPath() {
        return "";
    }

    /**
     * Both AdVar paths return the same value. getAdVarData uses this one for the backup server
     * entry and getAdVarServerPath for the primary entry.
     */
    public String getAdVarConfigPath() {
        return "/AdVarServer/rest/";
    }

    public String getAdVarServerPath() {
        return "/AdVarServer/rest/";
    }

    @Override
    public String getAppCode() {
        return "mtl";
    }

    @Override
    public String getVersionSuffix() {
        return "";
    }

    @Override
    public int getDebugCoins() {
        return 0;
    }

    public int getInactivityInitialDelay() {
        return 23;
    }

    public int getMaxRetries() {
        return 9;
    }

    @Override
    public WelcomeDialogType getDialogType() {
        return WelcomeDialogType.DIALOG_ACCEPT_ONLY;
    }

    public int getNotificationId() {
        return 12345;
    }

    public String getInactiveNotificationChannelId() {
        return "mtl_inact_ntfc_channel_id";
    }

    public int getStartLevel() {
        return 0;
    }

    /**
     * When this is false, MainActivity skips Flurry setup, session start and end, and all event
     * logging, and its logEvent methods return null.
     */
    public boolean isAnalyticsEnabled() {
        return true;
    }

    public List<VendorFlag<AdVendor, Boolean>> getAdNetworkList() {
        return adNetworks;
    }

}
