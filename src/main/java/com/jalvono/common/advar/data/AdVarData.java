/*
 * Bundles the app's ad settings into one object that is filled through a single positional
 * constructor and then only read. Nothing is validated or copied: the server list and both maps
 * are kept by reference, and nulls, zeros and negative numbers pass through as given. The
 * placement map links each placement to its AdBlock, whose parts findAdParts later narrows, while
 * the vendor map supplies each vendor's secret and token.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.storage.ServerInfo;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdPolicy;
import adcore.AdTypes.AdVendor;

import java.util.List;
import java.util.Map;

/**
 * The ad configuration the app hands to the ad manager: servers, timings, vendor keys and the
 * ad block of each placement. Times are in milliseconds unless named in seconds.
 */
public class AdVarData {

    private final String packageId;
    private final int startLevel;
    /**
     * Kept in the order given, since the getter promises the primary server first; build the list
     * with the primary at index 0.
     */
    private final List<ServerInfo> servers;
    private final String adServerUrl;
    private final String adVarStatisticUrl;
    private final AdPolicy policy;
    private final boolean soundEnabled;
    private final int retryCount;
    /**
     * Unlike loadTimeout and the other timings, this value is in seconds, so convert before
     * comparing: a value of 30 here matches a loadTimeout of 30000.
     */
    private final int timeoutSeconds;
    private final int initialCoins;
    private final String appsFlyerDevKey;
    private final String googleProjectId;
    private final int appsFlyerSkipLevel;
    private final String mopubRewardInterstitialPlacementId;
    private final String mopubCompletedPlacementId;
    private final String mopubPlayTimePlacementId;
    private final int maxRetries;
    private final int rewardAmount;
    private final int loadTimeout;
    private final int retryDelay;
    private final int showInterval;
    private final int startDelay;
    private final int sessionTimeout;
    private final float partBonus;
    private final float partRandom;
    /**
     * Keyed by vendor; a vendor with no entry gets null from get, so check the lookup before
     * reading its secret or token.
     */
    private final Map<AdVendor, AdAppKey> appKeys;
    /**
     * Holds at most one block per placement, because map keys are unique; putting a second block
     * for the same placement replaces the first.
     */
    private final Map<AdPlacement, AdBlock> adBlocks;
    private final String timerScreenHost;
    private final String admobBannerId;
    private final String admobInterstitialId;
    private final String instantAppUrl;
    private final String billingMarketUrl;
    private final String customAppUrl1;
    private final String customAppUrl2;
    private final String reimpressionsHost;

    /**
     * Arguments are positional and many neighbours share a type (runs of int and String, and the
     * two floats), so swapping two of them still compiles; when adding a value, keep the argument
     * order matching the assignments below.
     */
    public AdVarData(String packageId, int startLevel, List<ServerInfo> servers, String adServerUrl,
                     String adVarStatisticUrl, AdPolicy policy, boolean soundEnabled, int retryCount,
                     int timeoutSeconds, int initialCoins, String appsFlyerDevKey, String googleProjectId,
                     int appsFlyerSkipLevel, String mopubRewardInterstitialPlacementId,
                     String mopubCompletedPlacementId, String mopubPlayTimePlacementId,
                     int maxRetries, int rewardAmount, int loadTimeout, int retryDelay, int showInterval,
                     int startDelay, int sessionTimeout, float partBonus, float partRandom,
                     Map<AdVendor, AdAppKey> appKeys, Map<AdPlacement, AdBlock> adBlocks,
                     String timerScreenHost, String admobBannerId, String admobInterstitialId,
                     String instantAppUrl, String billingMarketUrl, String customAppUrl1,
                     String customAppUrl2, String reimpressionsHost) {
        this.packageId = packageId;
        this.startLevel = startLevel;
        this.servers = servers;
        this.adServerUrl = adServerUrl;
        this.adVarStatisticUrl = adVarStatisticUrl;
        this.policy = policy;
        this.soundEnabled = soundEnabled;
        this.retryCount = retryCount;
        this.timeoutSeconds = timeoutSeconds;
        this.initialCoins = initialCoins;
        this.appsFlyerDevKey = appsFlyerDevKey;
        this.googleProjectId = googleProjectId;
        this.appsFlyerSkipLevel = appsFlyerSkipLevel;
        this.mopubRewardInterstitialPlacementId = mopubRewardInterstitialPlacementId;
        this.mopubCompletedPlacementId = mopubCompletedPlacementId;
        this.mopubPlayTimePlacementId = mopubPlayTimePlacementId;
        this.maxRetries = maxRetries;
        this.rewardAmount = rewardAmount;
        this.loadTimeout = loadTimeout;
        this.retryDelay = retryDelay;
        this.showInterval = showInterval;
        this.startDelay = startDelay;
        this.sessionTimeout = sessionTimeout;
        this.partBonus = partBonus;
        this.partRandom = partRandom;
        this.appKeys = appKeys;
        this.adBlocks = adBlocks;
        this.timerScreenHost = timerScreenHost;
        this.admobBannerId = admobBannerId;
        this.admobInterstitialId = admobInterstitialId;
        this.instantAppUrl = instantAppUrl;
        this.billingMarketUrl = billingMarketUrl;
        this.customAppUrl1 = customAppUrl1;
        this.customAppUrl2 = customAppUrl2;
        this.reimpressionsHost = reimpressionsHost;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getStartLevel() {
        return startLevel;
    }

    /**
     * The AdVar servers, primary first.
     */
    public List<ServerInfo> getServers() {
        return servers;
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }

    public String getAdVarStatisticUrl() {
        return adVarStatisticUrl;
    }

    public AdPolicy getPolicy() {
        return policy;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public int getInitialCoins() {
        return initialCoins;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public int getRetryDelay() {
        return retryDelay;
    }



    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Weight added to every candidate part, so parts of weight 0 keep a chance.
     */
    public float getPartBonus() {
        return partBonus;
    }


    /**
     * Returns the stored map itself, so changes made through it change this object's vendor keys.
     */
    public Map<AdVendor, AdAppKey> getAppKeys() {
        return appKeys;
    }

    /**
     * Returns the stored map itself; a block whose parts list is null makes findAdParts return an
     * empty list rather than fail.
     */
    public Map<AdPlacement, AdBlock> getAdBlocks() {
        return adBlocks;
    }
}
