package adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdVarData;
import com.jalvono.common.coins.CoinsManager;
import com.jalvono.common.storage.ServerInfo;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdPolicy;
import adcore.AdTypes.AdRequestType;
import adcore.AdTypes.AdVendor;
import advar.AbstractAdController;
import advar.AdFilter;
import advar.AdManager;
import advar.AdManagerAware;
import advar.AdServices;
import advar.StringHolder;
import agent.UserAgentSource;
import analytics.AdAnalytics;
import app.common.ContextProvider;
import app.common.Preferences;
import app.common.PrefsProvider;
import app.common.TaskPoster;
import app.common.UiRunner;
import config.BaseAppSettings;
import metrics.DeviceInfo;
import metrics.MetricsListener;
import net.AdCache;
import net.HttpRequester;
import servers.ListProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The app's ad manager: ad flags and session, the configuration from the app's AdVar data, the
 * choice of a part for a placement, and the registry of controllers and listeners. Listeners hear
 * of opened and closed ads on the game thread.
 */
public class AndroidAdManager implements AdManager {

    /**
     * Supplies the context for the connectivity check; the context is cast to an Android Context
     * there.
     */
    private final ContextProvider contextProvider;
    private final AdServices services;
    private final UserAgentSource userAgentSource;
    private final PrefsProvider prefsProvider;
    private final CoinsManager coinsManager;
    private final HttpRequester requester;
    private final int version;
    private final BaseAppSettings settings;
    private final AdAnalytics analytics;
    private final AdPolicy policy;
    private final String storageName;
    private final UiRunner gameThread;
    private final TaskPoster mainThread;

    private boolean adsEnabled;
    private boolean testMode;
    private boolean initialized;
    private boolean started;
    private boolean firstRun;
    private boolean interstitialOpen;
    private long lastActive;
    private DeviceInfo.Mode mode;
    /**
     * Null until initialize or the first getAdData call reads it; from then on this one copy is
     * used.
     */
    private AdVarData adData;

    private final List<AbstractAdController<?>> controllers = new ArrayList<AbstractAdController<?>>();
    private AbstractAdController<?> primaryController;
    private final List<AdManagerAware> listeners = new ArrayList<AdManagerAware>();

    public AndroidAdManager(ContextProvider contextProvider, AdServices services, UserAgentSource userAgentSource,
                            PrefsProvider prefsProvider, CoinsManager coinsManager, HttpRequester requester,
                            boolean adsEnabled, int version, boolean testMode, BaseAppSettings settings,
                            AdAnalytics analytics, AdPolicy policy, String storageName, UiRunner gameThread,
                            TaskPoster mainThread) {
        this.contextProvider = contextProvider;
        this.services = services;
        this.userAgentSource = userAgentSource;
        this.prefsProvider = prefsProvider;
        this.coinsManager = coinsManager;
        this.requester = requester;
        this.adsEnabled = adsEnabled;
        this.version = version;
        this.testMode = testMode;
        this.settings = settings;
        this.analytics = analytics;
        this.policy = policy;
        this.storageName = storageName;
        this.gameThread = gameThread;
        this.mainThread = mainThread;
    }

    private Preferences getPrefs() {
        return prefsProvider.getPrefs(storageName);
    }

    @Override
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    /**
     * Reads the AdVar data once and hands every registered controller the vendors' keys.
     */
    @Override
    public void initialize() {
        // A second call does nothing, so controllers already set up never get their keys twice.
        if (initialized) {
            return;
        }
        // Set before the loop, so a controller added while the loop runs is set up by
        // addAdController instead.
        initialized = true;
        adData = services.getAdVarData();
        for (final AbstractAdController<?> controller : controllers) {
            setUp(controller);
        }
    }

    /**
     * The keys reach the providers on the main thread, where the vendor SDKs live.
     */
    private void setUp(final AbstractAdController<?> controller) {
        // The keys are posted, so they reach the controller only after initialize has returned.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (AdVendor vendor : controller.getRequestedVendors()) {
                    AdAppKey key = getAppKey(vendor);
                    // A vendor with no key entry is left without secret and token.
                    if (key != null) {
                        controller.setVendorSecret(vendor, key.getSecret());
                        controller.setVendorToken(vendor, key.getToken());
                    }
                }
            }
        });
    }

    /**
     * Set by the app's own data only: no purchase is known to this build.
     */
    @Override
    public boolean isPremium() {
        return getPrefs().getBoolean("premium", false);
    }

    @Override
    public boolean isDisabled() {
        return !adsEnabled;
    }

    /**
     * True while an interstitial scene covers the game.
     */
    @Override
    public boolean isPaused() {
        return interstitialOpen;
    }

    @Override
    public boolean isAdsFree() {
        return isPremium();
    }

    @Override
    public boolean isFirstRun() {
        return firstRun;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public AdServices getServices() {
        return services;
    }

    @Override
    public UserAgentSource getUserAgentProvider() {
        return userAgentSource;
    }

    @Override
    public String getPackageId() {
        return services.getPackageId();
    }

    @Override
    public boolean isNetworkOnline() {
        // A missing ConnectivityManager or active network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) ((Context) contextProvider.getContext())
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @Override
    public boolean isSoundEnabled() {
        return getAdData().isSoundEnabled();
    }

    @Override
    public AdAppKey getAppKey(AdVendor adVendor) {
        Map<AdVendor, AdAppKey> keys = getAdData().getAppKeys();
        return keys != null ? keys.get(adVendor) : null;
    }

    /**
     * A vendor is allowed when ads are on, it is one of the app's networks (not the app itself or
     * its own promo), and, if the data lists app keys at all, it has one.
     */
    @Override
    public boolean isVendorAllowed(AdVendor adVendor, Set<AdVendor> set) {
        // SITE and SELF_GAME are never allowed, whatever the set holds.
        if (!isEnabled() || set == null || !set.contains(adVendor)
                || adVendor == AdVendor.SITE || adVendor == AdVendor.SELF_GAME) {
            return false;
        }
        Map<AdVendor, AdAppKey> keys = getAdData().getAppKeys();
        // A null or empty key map puts no limit on vendors; a non-empty one allows only the
        // vendors it lists.
        return keys == null || keys.isEmpty() || keys.containsKey(adVendor);
    }

    /**
     * Compares the device's API level with the range; a bound of 0 or less is open. In test mode
     * parts outside the range still pass unless force is set.
     */
    @Override
    public boolean isSdkInRange(int minSdk, int maxSdk, boolean force) {
        if (testMode && !force) {
            return true;
        }
        int sdk = Build.VERSION.SDK_INT;
        // For example, min 21 and max 0 reject API 19 and accept API 30.
        return (minSdk <= 0 || sdk >= minSdk) && (maxSdk <= 0 || sdk <= maxSdk);
    }

    /**
     * A new cache over the AdVar servers of the data, primary first.
     */
    @Override
    public AdCache getCache() {
        // Every call builds a new cache, and it reads the server list through the provider, so it
        // sees the data as it is when read.
        return new AdCache<ServerInfo>(new ListProvider<ServerInfo>() {
            @Override
            public List<ServerInfo> getList() {
                return getAdData().getServers();
            }
        });
    }

    @Override
    public HttpRequester getRequester() {
        return requester;
    }

    @Override
    public boolean isConnected() {
        // Both must agree: the last reported device mode and the live network check.
        return !isOffline() && isNetworkOnline();
    }

    @Override
    public boolean isManagerReady() {
        return initialized && primaryController != null;
    }

    /**
     * True after the device last reported it went offline.
     */
    @Override
    public boolean isOffline() {
        return mode == DeviceInfo.Mode.OFFLINE;
    }

    @Override
    public BaseAppSettings getSettings() {
        return settings;
    }

    /**
     * The data always comes from the app itself; no remote copy is fetched.
     */
    @Override
    public boolean isRemoteConfigLoaded() {
        return false;
    }

    @Override
    public AdVarData getAdData() {
        // Loads at most once; every later call returns the same object.
        if (adData == null) {
            adData = services.getAdVarData();
        }
        return adData;
    }

    @Override
    public int getRewardAmount() {
        return getAdData().getRewardAmount();
    }

    @Override
    public int getMaxRetries() {
        return getAdData().getMaxRetries();
    }

    @Override
    public int getLoadTimeout() {
        return getAdData().getLoadTimeout();
    }

    @Override
    public int getRetryDelay() {
        return getAdData().getRetryDelay();
    }

    @Override
    public AdAnalytics getAnalytics() {
        return analytics;
    }

    /**
     * Returns null with the reason in the holder when nothing may show: "off" when ads are off,
     * the app's own reason when it vetoes the placement (AdServices.shouldIntercept answers true to
     * block it), "nb" without a block and "np" without a candidate. A block that lists no parts
     * offers one part per network vendor given. Each candidate weighs its weight plus the bonus;
     * random, in [0,1), picks along the summed weights.
     */
    @Override
    public AdPart pickPart(AdPlacement adPlacement, Set<AdVendor> vendors, AdRequestType adRequestType,
                           boolean useWhiteList, float bonus, float random, AdFilter filter,
                           StringHolder holder) {
        if (!isEnabled()) {
            setReason(holder, "off");
            return null;
        }
        // Returns without setting a reason here; any reason comes from the services call.
        if (services.shouldIntercept(adPlacement, holder)) {
            return null;
        }
        AdBlock block = getAdBlock(adPlacement);
        if (block == null) {
            setReason(holder, "nb");
            return null;
        }
        List<AdPart> parts = block.getParts();
        if (parts == null || parts.isEmpty()) {
            // Synthesized parts take the block's weight and leave the other fields null or 0; with
            // null vendors the list stays empty and the result is "np".
            parts = new ArrayList<AdPart>();
            if (vendors != null) {
                for (AdVendor vendor : vendors) {
                    if (vendor != AdVendor.SITE && vendor != AdVendor.SELF_GAME) {
                        parts.add(new AdPart(vendor, null, block.getWeight(), 0, 0, null, null, null, null, null));
                    }
                }
            }
        }
        List<AdPart> candidates = new ArrayList<AdPart>();
        float total = 0;
        for (AdPart part : parts) {
            // With the white list on, null vendors exclude every part.
            if (useWhiteList && (vendors == null || !vendors.contains(part.getAdType()))) {
                continue;
            }
            if (filter != null && !filter.isAdAllowed(adPlacement, part.getAdType())) {
                continue;
            }
            if (!isSdkInRange(part.getMinSdk(), part.getMaxSdk(), false)) {
                continue;
            }
            candidates.add(part);
            // A negative weight counts as 0; a positive bonus gives even zero-weight parts a
            // share. For example, weights 3 and 1 with bonus 1 sum to 6.
            total += Math.max(0, part.getWeight()) + bonus;
        }
        if (candidates.isEmpty()) {
            setReason(holder, "np");
            return null;
        }
        // Continuing the example, random 0.5 gives target 3, and 3 - 4 < 0 picks the first part;
        // random 0.7 gives 4.2, which passes the first and picks the second.
        float target = random * total;
        for (AdPart part : candidates) {
            target -= Math.max(0, part.getWeight()) + bonus;
            if (target < 0) {
                return part;
            }
        }
        // Reached when the subtractions leave the target at 0 or above, such as a total of 0 or
        // float rounding; the last candidate is then taken.
        return candidates.get(candidates.size() - 1);
    }

    /**
     * The holder may be null; the reason is then dropped.
     */
    private static void setReason(StringHolder holder, String reason) {
        if (holder != null) {
            holder.setValue(reason);
        }
    }

    @Override
    public AdBlock getAdBlock(AdPlacement placement) {
        Map<AdPlacement, AdBlock> blocks = getAdData().getAdBlocks();
        return blocks != null ? blocks.get(placement) : null;
    }

    @Override
    public AdPolicy getPolicy() {
        return policy;
    }

    @Override
    public boolean hasRewardPending() {
        return false;
    }

    @Override
    public CoinsManager getCoinsManager() {
        return coinsManager;
    }

    @Override
    public boolean isEnabled() {
        // A premium user gets no ads even when the flag is on.
        return adsEnabled && !isAdsFree();
    }

    @Override
    public boolean isLoaded() {
        return primaryController != null && primaryController.hasReadyAd();
    }

    @Override
    public String getLabel() {
        // For example, version 12 with ads off gives "AdVar v12 off".
        return "AdVar v" + version + (isEnabled() ? "" : " off");
    }

    @Override
    public void handleEvent(DeviceInfo.Mode mode) {
        // Only the latest mode is kept; isOffline reads it.
        this.mode = mode;
    }

    @Override
    public void addAdController(AbstractAdController<?> controller) {
        // Duplicates are not checked. Before initialize, the controller waits there for its keys;
        // after it, the keys are posted at once.
        controllers.add(controller);
        if (initialized) {
            setUp(controller);
        }
    }

    @Override
    public void setPrimaryController(AbstractAdController<?> controller) {
        this.primaryController = controller;
    }

    @Override
    public void addAdListener(AdManagerAware listener) {
        // Added before attaching, so the listener can already be notified when attachManager runs.
        listeners.add(listener);
        listener.attachManager(this);
    }

    /**
     * Providers are paused while an interstitial scene is open.
     */
    @Override
    public void setInterstitialOpen(boolean open) {
        this.interstitialOpen = open;
        // Every registered controller is paused or resumed, the primary one included.
        for (AbstractAdController<?> controller : controllers) {
            controller.setPaused(open);
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * A session expires when it was last active longer ago than the data's session timeout.
     */
    @Override
    public boolean isExpired() {
        // Never true before start. lastActive is set by start and save; for example, a timeout of
        // 30000 ms expires a session last active 40 s ago.
        return started && System.currentTimeMillis() - lastActive > getAdData().getSessionTimeout();
    }

    /**
     * Starts a session unless one runs and force is not set. The first start of an installation
     * creates its id and marks the run as the first.
     */
    @Override
    public void start(boolean force) {
        if (started && !force) {
            return;
        }
        started = true;
        lastActive = System.currentTimeMillis();
        Preferences prefs = getPrefs();
        // The stored id decides the first run; only start sets firstRun, and nothing shown sets it
        // back.
        if (!prefs.contains("id")) {
            firstRun = true;
            prefs.putString("id", UUID.randomUUID().toString());
        }
        // Written on every start, forced or first, alongside the new lastActive.
        prefs.putLong("last_active", lastActive);
        prefs.apply();
    }

    @Override
    public String getId() {
        return getPrefs().getString("id", null);
    }

    @Override
    public void save() {
        // Resets the expiry clock that isExpired measures from.
        lastActive = System.currentTimeMillis();
        getPrefs().putLong("last_active", lastActive).apply();
    }

    @Override
    public void notifyAdOpened(final AdVendor adVendor) {
        deliver(new Delivery() {
            @Override
            void to(AdManagerAware listener) {
                // Only listeners that are MetricsListeners hear of opened and closed ads; the
                // others are skipped.
                if (listener instanceof MetricsListener) {
                    ((MetricsListener) listener).onAdOpened(adVendor);
                }
            }
        });
    }

    @Override
    public void notifyAdClosed(final AdVendor adVendor) {
        deliver(new Delivery() {
            @Override
            void to(AdManagerAware listener) {
                if (listener instanceof MetricsListener) {
                    ((MetricsListener) listener).onAdClosed(adVendor);
                }
            }
        });
    }

    /**
     * Runs one notification for every listener on the game thread; a failing listener does not
     * keep the others from hearing it.
     */
    private void deliver(final Delivery delivery) {
        gameThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so adding a listener during delivery does not break the
                // loop.
                for (AdManagerAware listener : new ArrayList<AdManagerAware>(listeners)) {
                    try {
                        delivery.to(listener);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * One notification, applied to each listener in turn by deliver.
     */
    private abstract static class Delivery {
        abstract void to(AdManagerAware listener);
    }
}
