/*
 * Supplies a game's settings with every value except those a subclass must declare. The abstract
 * getters carry the game's own orientation, coins, app code and server paths. The concrete getters
 * fix each server at one host, port and http scheme, and build paths and URLs from those abstract
 * values. isReleaseBuild, which comes from the implemented interfaces, switches the log level and
 * debug mode. Ad network ids are empty, ad options and consent features are off, and a subclass
 * can override any of them.
 */
package config;

import com.badlogic.gdx.Application;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import adcore.AdTypes;
import adcore.UrlSource;
import base.BaseTypes;

/**
 * Defaults of the build settings. Every server is on this machine: the config, statistics,
 * reward and ad servers share 127.0.0.1:18480 (the backups 127.0.0.1:18481), each under its own
 * path.
 */
public abstract class BaseAppSettings implements BaseTypes, UrlSource {

    /**
     * Every host getter below returns this value; only the backup config server and the backup
     * AdVar server use BACKUP_PORT instead of PORT.
     */
    protected static final String HOST = "127.0.0.1";
    protected static final int PORT = 18480;
    protected static final int BACKUP_PORT = 18481;
    protected static final String BASE_URL = "http://" + HOST + ":" + PORT;

    // Declared by the game's settings
    public abstract boolean isLandscape();
    /**
     * Subclasses supply these; the server paths among them become the paths of the servers below,
     * and the app code and version suffix become the preference names.
     */
    public abstract boolean isInterstitialEnabled();
    public abstract boolean isAutoRotateEnabled();
    public abstract int getCacheSize();
    public abstract boolean isTrackingEnabled();
    public abstract int getDefaultOrientation();
    public abstract String getServerPath();
    public abstract String getGameServerPath();
    public abstract String getExtraServerPath();
    public abstract String getStatisticServerPath();
    public abstract String getAdVarStatisticServerPath();
    public abstract String getMultiplayerServerPath();
    public abstract String getApiVersionPath();
    public abstract String getApiPath();
    public abstract String getFileExtension();
    public abstract int getServerType();
    public abstract String getAdditionalPath();
    public abstract String getAppCode();
    public abstract String getVersionSuffix();
    public abstract int getDebugCoins();
    public abstract int getInitialCoins();

    @Override public boolean isAdsEnabled() { return true; }
    /**
     * A release build logs only errors and any other build logs debug output too; the same flag
     * turns debug on only outside release.
     */
    @Override public int getLogLevel() { return isReleaseBuild() ? Application.LOG_ERROR : Application.LOG_DEBUG; }
    @Override public boolean isOverlayEnabled() { return true; }
    @Override public boolean isDebugEnabled() { return !isReleaseBuild(); }
    @Override public boolean isExitPromoIgnoreInterstitialAdsOff() { return false; }

    // Servers
    @Override public String getConfigServerHost() { return HOST; }
    @Override public int getConfigServerPort() { return PORT; }
    /**
     * Each server takes its path from a differently named abstract getter: config uses the game
     * server path, backup config the multiplayer path, ad statistics the AdVar statistic path,
     * statistics the statistic path and rewards the plain server path.
     */
    @Override public String getConfigServerPath() { return getGameServerPath(); }
    @Override public String getConfigServerScheme() { return "http"; }
    @Override public String getBackupConfigServerHost() { return HOST; }
    @Override public int getBackupConfigServerPort() { return BACKUP_PORT; }
    @Override public String getBackupConfigServerPath() { return getMultiplayerServerPath(); }
    @Override public String getBackupConfigServerScheme() { return "http"; }
    @Override public String getAdStatServerHost() { return HOST; }
    @Override public int getAdStatServerPort() { return PORT; }
    @Override public String getAdStatServerPath() { return getAdVarStatisticServerPath(); }
    @Override public String getAdStatServerScheme() { return "http"; }
    @Override public String getStatServerHost() { return HOST; }
    @Override public int getStatServerPort() { return PORT; }
    @Override public String getStatServerPath() { return getStatisticServerPath(); }
    @Override public String getStatServerScheme() { return "http"; }
    @Override public String getRewardServerHost() { return HOST; }
    @Override public int getRewardServerPort() { return PORT; }
    @Override public String getRewardServerPath() { return getServerPath(); }
    @Override public String getRewardServerScheme() { return "http"; }
    /**
     * Unlike the other server paths, this one is fixed here and not taken from an abstract getter.
     */
    @Override public String getAdServerUrl() { return BASE_URL + "/AdVarServer/rest/"; }

    // AdVar configuration servers; the fourth ServerInfo part is the scheme
    public String getPrimaryServerHost() { return HOST; }
    public int getPrimaryServerPort() { return PORT; }
    public String getPrimaryServerApiVersion() { return "http"; }
    public String getBackupServerHost() { return HOST; }
    public int getBackupServerPort() { return BACKUP_PORT; }
    public String getBackupServerApiVersion() { return "http"; }
    public String getAdVarStatisticUrl() { return BASE_URL + getAdVarStatisticServerPath(); }

    /**
     * The ad statistics URL, used when no report server is known.
     */
    @Override public String getUrl() { return getAdVarStatisticUrl(); }

    // Ad networks and services; empty ids mean none is set up
    public String getAppsFlyerDevKey() { return ""; }
    public String getGoogleProjectId() { return ""; }
    public int getAppsFlyerSkipLevel() { return 0; }
    public String getMopubRewardInterstitialPlacementId() { return ""; }
    public String getMopubCompletedPlacementId() { return ""; }
    public String getMopubPlayTimePlacementId() { return ""; }
    public String getTimerScreenHost() { return HOST; }
    public String getAdmobBannerId() { return ""; }
    public String getAdmobInterstitialId() { return ""; }
    public String getInstantAppUrl() { return BASE_URL + "/instant/"; }
    public String getBillingMarketUrl() { return BASE_URL + "/billing/"; }
    public String getCustomAppUrl1() { return BASE_URL + "/custom1/"; }
    public String getCustomAppUrl2() { return BASE_URL + "/custom2/"; }
    public String getReimpressionsHost() { return HOST; }
    /** The ad config version. */
    public int getAdManagerConfig() { return 1; }
    /** Ads test mode. */
    public boolean getAdManagerExtraConfig() { return false; }
    /**
     * Collections.emptyMap cannot be changed, so adding to the result throws; a game that needs
     * settings returns its own map instead.
     */
    public Map<String, String> getAdsSettings() { return Collections.emptyMap(); }
    /** Ad options; external storage is used only when a game turns it on. */
    public boolean isEnabled(AdTypes.Option option) { return false; }

    // Build
    @Override public String getStoreName() { return "google"; }
    /**
     * Min and max are both 1, so the range they give holds version 1 only.
     */
    @Override public int getMinConfigVersion() { return 1; }
    @Override public int getMaxConfigVersion() { return 1; }
    @Override public int getVersionCode() { return 1; }
    @Override public boolean isConfigUpdateEnabled() { return true; }
    /**
     * With an app code of "abc" the prefix is ".abc"; the suffix is passed on unchanged.
     */
    @Override public String getPrefsPrefix() { return "." + getAppCode(); }
    @Override public String getPrefsSuffix() { return getVersionSuffix(); }

    // Defaults of the game data: no consent form and no ad publisher ids
    @Override public List<String> getAmPubIds() { return null; }
    /**
     * The consent form and both GDPR flags default to off as well.
     */
    @Override public boolean isConsentFeatureEnabled() { return false; }
    @Override public boolean isAdsFreeInConsentFeatureEnabled() { return false; }
    @Override public boolean isStatisticsSdksUseGdpr() { return false; }
    @Override public boolean isAdsSdksUseGdpr() { return false; }
}
