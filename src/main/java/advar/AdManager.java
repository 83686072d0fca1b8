/*
 * Central contract of the ad system. It covers mode and state flags, network, SDK and vendor
 * checks, configuration and ad data, retry and timeout settings, part selection, and registration
 * of controllers and listeners, on top of the metrics and status it inherits. AbstractAdController
 * reaches it through its host and relies on getAdBlock, isVendorAllowed, isSdkInRange,
 * getUserAgentProvider, isConnected and isSoundEnabled.
 */
package advar;

import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdVarData;
import com.jalvono.common.coins.CoinsManager;

import adcore.AdTypes;
import agent.UserAgentSource;
import analytics.AdAnalytics;
import config.BaseAppSettings;
import metrics.AdMetrics;
import net.AdCache;
import net.HttpRequester;

import java.util.Set;

public interface AdManager extends AdMetrics, AdStatusSource {


    void setTestMode(boolean testMode);
    boolean isTestMode();

    boolean isInitialized();

    void setAdsEnabled(boolean enabled);

    void initialize();

    boolean isPremium();
    boolean isDisabled();
    boolean isPaused();
    boolean isAdsFree();

    boolean isFirstRun();

    int getVersion();

    AdServices getServices();

    /**
     * findAd reads the user agent through this; a throw there leaves the agent null.
     */
    UserAgentSource getUserAgentProvider();

    String getPackageId();

    boolean isNetworkOnline();

    /**
     * Backs the controller's isSoundEnabled.
     */
    boolean isSoundEnabled();

    AdAppKey getAppKey(AdTypes.AdVendor adVendor);

    /**
     * activateVendor passes the set of every vendor named in the controller's rules.
     */
    boolean isVendorAllowed(AdTypes.AdVendor adVendor, Set<AdTypes.AdVendor> set);

    /**
     * Called with force true for providers, and with the caller's flag for ad parts.
     */
    boolean isSdkInRange(int minSdk, int maxSdk, boolean force);

    AdCache getCache();

    HttpRequester getRequester();

    /**
     * Backs the controller's isOnline.
     */
    boolean isConnected();

    boolean isManagerReady();

    boolean isOffline();

    BaseAppSettings getSettings();

    boolean isRemoteConfigLoaded();

    AdVarData getAdData();

    int getRewardAmount();

    int getMaxRetries();

    int getLoadTimeout();

    int getRetryDelay();

    AdAnalytics getAnalytics();

    AdPart pickPart(AdTypes.AdPlacement adPlacement, Set<AdTypes.AdVendor> vendors,
                           AdTypes.AdRequestType adRequestType, boolean useWhiteList,
                           float bonus, float random, AdFilter filter, StringHolder holder);

    /**
     * A null block makes the controller find no parts for the placement.
     */
    AdBlock getAdBlock(AdTypes.AdPlacement placement);

    AdTypes.AdPolicy getPolicy();

    boolean hasRewardPending();

    CoinsManager getCoinsManager();

    /**
     * Registers a mediation controller; the manager hands it the vendors' keys.
     */
    void addAdController(AbstractAdController<?> controller);

    /**
     * The controller whose ready ads isLoaded reports; may be null when ads are disabled.
     */
    void setPrimaryController(AbstractAdController<?> controller);

    /**
     * The listener gets the manager at once, and later the notifications below that its type
     * accepts.
     */
    void addAdListener(AdManagerAware listener);

    void setInterstitialOpen(boolean open);

    boolean isStarted();

    boolean isExpired();

    void start(boolean force);

    /**
     * Stable id of this installation.
     */
    String getId();

    void save();

    void notifyAdOpened(AdTypes.AdVendor adVendor);

    void notifyAdClosed(AdTypes.AdVendor adVendor);

}
