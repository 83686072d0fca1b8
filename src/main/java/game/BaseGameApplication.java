/*
 * Holds the state the game screens share and supplies them with the game config. The platform side
 * hands in its services through the setters, then initialize builds the storages, loads the stored
 * or built-in config, sets up the texts and asks for consent. Each screen creation may start a
 * background thread that fetches a newer config. The new config is swapped in through volatile
 * fields, and its follow-up work (change hook, UI refresh, consent) is posted back to the game
 * thread. Screens attach and listen for refreshes, and host listeners are told when the terms are
 * accepted.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.jalvono.common.storage.GameConfig;
import com.jalvono.common.storage.IGameData;
import com.jalvono.common.storage.STOWrapper;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.common.storage.Storage;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.AdsManager;
import advar.AdConfig;
import advar.AdManager;
import agent.UserAgentSource;
import analytics.AdAnalytics;
import app.common.AppInfo;
import app.common.ContextProvider;
import app.common.EventLogger;
import app.common.Preferences;
import app.common.PrefsProvider;
import app.common.ResultHandler;
import app.common.TextSink;
import app.common.UiRunner;
import app.screen.BaseGameScreen;
import app.screen.GameHost;
import base.BaseTypes;
import consent.Consent;
import consent.ConsentProvider;
import dialog.Refreshable;
import host.HostListener;
import language.Language;
import metrics.AdMetrics;
import metrics.DeviceInfo;
import net.HttpRequester;
import net.HttpSender;
import notification.LocalNotifier;
import permissions.AndroidPermissions;
import scheduling.NotificationScheduler;
import service.DialogService;
import servers.ListProvider;
import tracking.Tracker;

/**
 * The application behind the game screens: storages, the game config (stored, built-in or fresh
 * from the config servers), texts, consent and the platform services it is handed.
 */
public abstract class BaseGameApplication<GD extends IGameData<GD>> implements GameHost<GD>, AdConfig, AdMetrics {

    /**
     * Built in initialize from the preferences named by getPrefsName and null until then, so every
     * storage method needs initialize to have run first.
     */
    protected Storage storage;

    /**
     * Filled by the subclass in initLanguages; initialize then hands currentLanguageIndexes and
     * languageFallbacks to the Tracker, so initLanguages must set them.
     */
    protected Map<Language, Integer> languageIndexes, currentLanguageIndexes;
    protected Set<Language> globalLanguages, editorLanguages, regionalLanguages;
    protected Map<Language, Language> languageFallbacks, regionalLanguageFallbacks;

    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private HttpRequester httpRequester;
    private PrefsProvider prefsProvider;
    private AdAnalytics analytics;
    private ConsentProvider consentProvider;
    private NotificationScheduler notifications;
    private AdsManager adSetup;
    private ContextProvider<?> contextProvider;
    private DialogService dialogs;
    private EventLogger eventLogger;
    private TextSink textSink;
    private LocalNotifier notifier;
    private AdManager adManager;

    /**
     * One Gson reads each config JSON twice: once as the typed GameConfig and once as the
     * CommonStorage view of the same text.
     */
    private final Gson gson = new Gson();
    /**
     * Volatile because the config-update thread assigns gameConfig and commonStorage while the
     * game thread reads them; each is assigned a fully parsed object.
     */
    private volatile GameConfig<GD> gameConfig;
    private volatile CommonStorage commonStorage = new CommonStorage();
    /**
     * Set once a server config has been applied; from then on startConfigUpdate returns at once,
     * so later screen creations and ONLINE events start no further fetch.
     */
    private volatile boolean configUpdated;
    /**
     * Keeps askConsent to one form per application object, although initialize and every applied
     * config call it; release does not reset it.
     */
    private boolean consentAsked;
    /**
     * The fetch thread last started; startConfigUpdate checks whether it is alive, so only one
     * fetch runs at a time.
     */
    private Thread configUpdate;

    private boolean initialized;
    /**
     * Starts true, so isDialogAllowed answers false until the host calls setWaiting(false).
     */
    private boolean waiting = true;
    private boolean gameActive;
    private boolean tellAvailable = true;
    private boolean initFinished;
    private Tracker tracker;
    private SessionService sessionService;
    private Object content;
    private BaseGameScreen<?, ?, ?> screen;
    /**
     * Copy-on-write lists, so the loops in refreshUi and setTermsAccepted never fail when a
     * listener is added or removed meanwhile, even from inside a callback.
     */
    private final List<HostListener> hostListeners = new CopyOnWriteArrayList<>();
    private final List<Refreshable> refreshables = new CopyOnWriteArrayList<>();

    // HOOKS
    public abstract ServerInfo getAdStatServer();
    public abstract ServerInfo getStatServer();
    public abstract ServerInfo getRewardServer();
    public abstract ListProvider<ServerInfo> getConfigServersProvider();
    public abstract BaseTypes getAppConfig();
    public abstract String getStoreName();
    public abstract boolean isConsentFeatureEnabled();
    public abstract boolean isAdsFreeInConsentFeatureEnabled();
    /**
     * The accepted range of config versions, both ends inclusive; parseGameConfig rejects anything
     * outside it, and the built-in config is given the minimum.
     */
    public abstract int getMinConfigVersion();
    public abstract int getMaxConfigVersion();
    public abstract int getVersionCode();
    public abstract boolean isReleaseBuild();
    public abstract boolean isConfigUpdateEnabled();
    public abstract boolean isAdsEnabled();
    public abstract Type getGameConfigType();
    public abstract GD createDefaultGameData();
    /**
     * Persists a fetched config JSON; updateGameConfig applies the config whatever this returns.
     */
    protected abstract boolean storeGameConfigJson(String dataJson);
    protected abstract void initStorages();
    protected abstract String getStoredGameConfigJson();
    public abstract void onInit();
    public abstract void onPostInit();
    public abstract void onGameConfigChanged();
    public abstract void initLanguages();
    public abstract void onGameConfigLoaded();
    public abstract void onLanguageChanged();
    public abstract boolean isConsentRequired();

    // INIT
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Storages first, then the game config (stored JSON, else the built-in data), then the texts.
     */
    @Override
    public void initialize() {
        // onInit runs before anything is built, so it sees no storage, config or tracker yet;
        // prefsProvider must already be set, or the next line throws a NullPointerException.
        onInit();
        storage = new Storage(prefsProvider.getPrefs(getPrefsName()));
        initStorages();
        String json = getStoredGameConfigJson();
        GameConfig<GD> stored = parseGameConfig(json);
        if (stored != null) {
            // Only a stored config also replaces commonStorage; with the built-in data,
            // commonStorage keeps its field default.
            setGameConfig(stored, json);
        } else {
            gameConfig = new GameConfig<GD>(getMinConfigVersion(), createDefaultGameData());
        }
        onGameConfigLoaded();
        initLanguages();
        // The tracker needs the language maps from initLanguages, and onLanguageChanged comes
        // after it because getText and formatText go through the tracker.
        tracker = new Tracker(getHostPrefs(), currentLanguageIndexes, languageFallbacks);
        onLanguageChanged();
        // initialized turns true before onPostInit, so that hook, and anything it triggers, sees
        // isInitialized and onBeforeShow as true.
        initialized = true;
        onPostInit();
        // Asked last, once the config is loaded; askConsent returns without effect when no context
        // provider is set or a form was already shown.
        askConsent();
    }

    /**
     * Each new screen asks the config servers for a newer config in the background.
     */
    @Override
    public void onScreenCreated() {
        startConfigUpdate();
    }

    @Override
    public void release() {
        // Pending session events are sent before the screen references are dropped. Tracker,
        // storage and config are kept. With initialized false, handleEvent ignores ONLINE and
        // onBeforeShow answers false until initialize runs again.
        if (sessionService != null) sessionService.flush();
        initialized = false;
        content = null;
        screen = null;
        refreshables.clear();
    }

    // GAME CONFIG
    public GameConfig<GD> getGameConfig() {
        // Builds the built-in config lazily at the minimum version, so a call made before
        // initialize still gets game data.
        if (gameConfig == null) {
            gameConfig = new GameConfig<GD>(getMinConfigVersion(), createDefaultGameData());
        }
        return gameConfig;
    }

    @Override
    public GD loadGameData() {
        return getGameConfig().getGameData();
    }

    /**
     * Null for a missing or unreadable JSON, a config without game data, or a version outside the
     * supported range. Values the JSON leaves out are taken from the built-in data.
     */
    private GameConfig<GD> parseGameConfig(String json) {
        if (json == null) return null;
        try {
            // Gson maps the JSON onto the subclass's config type; malformed JSON throws a
            // RuntimeException, which the catch below turns into null.
            GameConfig<GD> cfg = gson.fromJson(json, getGameConfigType());
            if (cfg == null || cfg.getGameData() == null) return null;
            // Example: with a supported range of 3 to 5, a config of version 6 is rejected and one
            // of version 5 accepted.
            if (cfg.getVersion() < getMinConfigVersion() || cfg.getVersion() > getMaxConfigVersion()) return null;
            // setLostValues fills the fields the JSON left out from fresh built-in data;
            // postProcess runs after it, so it works on the completed data.
            cfg.getGameData().setLostValues(createDefaultGameData());
            cfg.getGameData().postProcess();
            return cfg;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void setGameConfig(GameConfig<GD> cfg, String json) {
        // The same JSON read as CommonStorage picks up only its commonConfig member; if it has
        // none, getCommonConfig still returns a non-null CommonConfig.
        CommonStorage common = gson.fromJson(json, CommonStorage.class);
        commonStorage = common != null ? common : new CommonStorage();
        gameConfig = cfg;
    }

    public CommonStorage getCommonStorage() {
        return commonStorage;
    }

    private synchronized void startConfigUpdate() {
        // Synchronized together with the isAlive check, so two callers cannot both start a thread;
        // nothing starts when updates are disabled or a config was already applied.
        if (!isConfigUpdateEnabled() || configUpdated || (configUpdate != null && configUpdate.isAlive())) return;
        configUpdate = new Thread(new Runnable() {
            @Override
            public void run() {
                updateGameConfig();
            }
        }, "config-update");
        // A daemon thread, so a request that hangs does not keep the JVM from exiting.
        configUpdate.setDaemon(true);
        configUpdate.start();
    }

    /**
     * Asks the config servers in list order; the first valid config is stored and replaces the
     * current one. When no server answers, the current config stays and false is returned.
     */
    public boolean updateGameConfig() {
        List<ServerInfo> servers = getConfigServersProvider().getList();
        if (servers == null || httpRequester == null) return false;
        // Example: package id demo, version code 12 and a range of 3 to 5 give
        // config/demo?versionCode=12&minConfigVersion=3&maxConfigVersion=5.
        String path = "config/" + getPackageId() + "?versionCode=" + getVersionCode()
                + "&minConfigVersion=" + getMinConfigVersion() + "&maxConfigVersion=" + getMaxConfigVersion();
        for (ServerInfo server : servers) {
            try {
                // An exception from sending or requesting is swallowed below and the next server
                // is tried, just as for a rejected config.
                String json = httpRequester.get(HttpSender.send(null, path, server, null));
                GameConfig<GD> cfg = parseGameConfig(json);
                if (cfg == null) continue;
                // Stored before it is applied, so the next start's initialize reads this config
                // from storage.
                storeGameConfigJson(json);
                setGameConfig(cfg, json);
                configUpdated = true;
                // The hooks and the UI refresh work on the screens, so they are posted to the game
                // thread; the fetch thread only assigns the fields.
                runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onGameConfigChanged();
                        refreshUi();
                        askConsent();
                    }
                });
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * With no libGDX application set, the task runs at once on the calling thread.
     */
    private static void runOnGameThread(Runnable r) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(r);
        } else {
            r.run();
        }
    }

    /**
     * Coming back online retries a config update that has not succeeded yet.
     */
    @Override
    public void handleEvent(DeviceInfo.Mode mode) {
        // Before initialize an ONLINE event is ignored; the first screen creation starts the fetch
        // instead.
        if (mode == DeviceInfo.Mode.ONLINE && initialized) startConfigUpdate();
    }

    // STORAGE
    public boolean saveStorage(STOWrapper wrapper) {
        return storage.save(wrapper);
    }

    /**
     * On the first start the common storage's defaults are written at once.
     */
    public void loadCommonStorage(STOWrapper wrapper) {
        storage.load(wrapper, true, true, false);
    }

    public void loadStorage(Storage storage, STOWrapper wrapper) {
        // Loads into the Storage passed in rather than the field, so callers can fill any storage.
        storage.load(wrapper);
    }

    public String getPackageId() {
        return appInfo != null ? appInfo.getPackageId() : null;
    }

    /**
     * The name of the application's own preferences; the game storage uses getPrefsName.
     */
    public String getStorageName() {
        return getPackageId();
    }

    public String getPrefsName() {
        // Example: package id demo gives demo.cmn; with no AppInfo, Java string concatenation
        // gives null.cmn.
        return getPackageId() + ".cmn";
    }

    private Preferences getHostPrefs() {
        return prefsProvider.getDefaultPrefs();
    }

    // CONSENT
    public boolean isConsentResolved() {
        // False when no prefs provider is set, so before setup consent counts as unresolved.
        return prefsProvider != null && getHostPrefs().getBoolean("consent_resolved", false);
    }

    public void setConsentResolved(boolean resolved) {
        getHostPrefs().putBoolean("consent_resolved", resolved).apply();
    }

    protected boolean checkConsentRequired() {
        // Consent is needed only while the feature is on and no answer has been stored yet.
        return isConsentFeatureEnabled() && !isConsentResolved();
    }

    /**
     * The consent form to show now, or null when none is needed or there is nothing to ask.
     */
    public Consent<?> getConsent() {
        return consentProvider != null && isConsentRequired() ? consentProvider.createConsent() : null;
    }

    /**
     * Once a loaded config requires it, the form is shown once in the activity; any answer resolves it.
     */
    @SuppressWarnings("unchecked")
    private void askConsent() {
        // The raw Consent type lets show take the provider's context of unknown type. consentAsked
        // is set before show, so a form left unanswered is not offered again by this application
        // object.
        Consent consent = consentAsked || contextProvider == null ? null : getConsent();
        if (consent == null) return;
        consentAsked = true;
        consent.show(contextProvider.getContext(), new ResultHandler<Boolean>() {
            @Override
            public void accept(Boolean personalized) {
                // The answer's value is not used: accepting and declining both mark consent as
                // resolved in the host preferences.
                setConsentResolved(true);
            }
        });
    }

    // TEXTS
    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public String getText(String id) {
        // Both text lookups need the tracker that initialize builds; before that they throw a
        // NullPointerException.
        return tracker.translate(id);
    }

    @Override
    public String formatText(String id, Object... args) {
        return tracker.format(id, args);
    }

    public Map<Language, Integer> getLanguages() {
        return currentLanguageIndexes;
    }

    // SCREENS
    @Override
    public Object getContent() {
        return content;
    }

    public void attach(BaseGameScreen<?, ?, ?> screen) {
        this.screen = screen;
        // The same screen is kept both as the typed screen for dialogs and as the untyped object
        // that getContent returns.
        this.content = screen;
    }

    /**
     * The screen is refreshed whenever the UI or the game config changes.
     */
    public void listen(BaseGameScreen<?, ?, ?> screen) {
        // A screen listened twice is still refreshed once per refreshUi.
        if (!refreshables.contains(screen)) refreshables.add(screen);
    }

    /**
     * Done once, when the menu first shows: the ads start.
     */
    public void finishInit() {
        if (initFinished) return;
        initFinished = true;
        // Ads start only here and in other reloadAds calls, after the menu has shown.
        reloadAds();
    }

    public void refreshUi() {
        for (Refreshable r : refreshables) {
            // Runs on the thread that calls it; after a config update it arrives through
            // runOnGameThread.
            r.refresh();
        }
    }

    public void reloadAds() {
        if (adManager == null) return;
        // The switch follows isAdsEnabled on every call, while initialize runs only while the
        // manager reports itself uninitialized.
        adManager.setAdsEnabled(isAdsEnabled());
        if (!adManager.isInitialized()) adManager.initialize();
    }

    public void register(HostListener listener) {
        if (!hostListeners.contains(listener)) hostListeners.add(listener);
    }

    public void unregister(HostListener listener) {
        hostListeners.remove(listener);
    }

    public boolean onBeforeShow() {
        return initialized;
    }

    /**
     * Whether the player accepted the welcome terms.
     */
    public boolean shouldShowExitPromo() {
        return getHostPrefs().getBoolean("terms_accepted", false);
    }

    /**
     * Accepting lets the registered screens do their start-up work.
     */
    public void setTermsAccepted(boolean accepted) {
        getHostPrefs().putBoolean("terms_accepted", accepted).apply();
        if (accepted) {
            for (HostListener l : hostListeners) {
                // Only accepting notifies; storing false tells no listener.
                l.onShow();
            }
        }
    }

    /**
     * Shows the rate dialog on the attached screen when it is due.
     */
    public void checkRateDialog() {
        // Nothing shows without an attached screen, once the player has agreed to rate, or when
        // the screen declines; the screen is also passed as the dialog's last argument.
        if (screen == null || getRating().isRated() || !screen.canShowRateDialog(false)) return;
        screen.showRateDialog(null, false, new BaseGameScreen.RateDialogData(getText("rate_us"),
                getText("if_you_like_this_game_rate_us"), getText("rate"), getText("later")), screen);
    }

    public boolean isGameActive() {
        return gameActive;
    }

    public void setGameActive(boolean gameActive) {
        this.gameActive = gameActive;
    }

    public void setTellAvailable(boolean tellAvailable) {
        this.tellAvailable = tellAvailable;
    }

    public boolean isTellAvailable() {
        return tellAvailable;
    }

    @Override
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    @Override
    public boolean isDialogAllowed() {
        return !waiting;
    }

    @Override
    public boolean hasPendingAd() {
        return adManager != null && adManager.hasRewardPending();
    }

    // SERVICES
    public StoreInfo getStoreInfo() {
        // StoreInfo, Links and Rating are built fresh on each call, so they always use the current
        // package id, context provider and preferences.
        return new StoreInfo(getPackageId());
    }

    @Override
    public Links getLinks() {
        return new Links(contextProvider, getAppConfig().getPrivacyPolicyUrl());
    }

    @Override
    public Rating getRating() {
        return new Rating(getHostPrefs(), getLinks(), getStoreInfo());
    }

    /**
     * Made on each call, so it always asks through the current Activity.
     */
    @Override
    public permissions.AdAnalytics getPermissions() {
        return new AndroidPermissions(contextProvider, getHostPrefs());
    }

    @Override
    public synchronized SessionService getSessionService() {
        // Created lazily under the host's lock, so every caller shares one session service;
        // release flushes it only if it exists.
        if (sessionService == null) {
            sessionService = new SessionService(this);
        }
        return sessionService;
    }

    public app.common.Telemetry getTelemetry() {
        return getSessionService();
    }

    public UserAgentSource getUserAgentSource() {
        return new UserAgentSource() {
            @Override
            public String getUserAgent() {
                // The platform's default HTTP user agent system property; null where none is set.
                return System.getProperty("http.agent");
            }
        };
    }

    public boolean isTestDevice() {
        // Any non-release build counts as a test device.
        return !isReleaseBuild();
    }

    public boolean isDebugEnabled() {
        return getAppConfig().isDebugEnabled();
    }

    /**
     * The reward server.
     */
    public ServerInfo getServerInfo() {
        return getRewardServer();
    }

    public String getAdServerUrl() {
        return getAppConfig().getAdServerUrl();
    }

    public String getAdStorage() {
        // A fixed preferences name that does not depend on the package id, unlike getPrefsName.
        return "advar_prefs";
    }

    public UiRunner getAdScheduler() {
        return new UiRunner() {
            @Override
            public void runOnUiThread(Runnable task) {
                // Needs a running libGDX application; unlike runOnGameThread, there is no fallback
                // when Gdx.app is null.
                Gdx.app.postRunnable(task);
            }
        };
    }

    // APP INFO
    public Set<String> getKeys() {
        return appInfo != null ? appInfo.getKeys() : Collections.<String>emptySet();
    }

    public String lookup(String key) {
        return appInfo != null ? appInfo.lookup(key) : null;
    }

    public boolean isFeatureEnabled(String featureId) {
        // A missing key, a missing AppInfo, or any value other than true (in any letter case)
        // gives false.
        return Boolean.parseBoolean(lookup(featureId));
    }

    public String formatTime(long time) {
        // A new SimpleDateFormat on each call, so no formatter is shared between threads; the time
        // is shown in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    // AD CONFIG
    @Override
    public ServerInfo getReportServerInfo() {
        return getAdStatServer();
    }

    /**
     * Ad closes are also sent to the server while the device is online.
     */
    @Override
    public boolean isReportingOnline() {
        // False until setDeviceInfo is called.
        return deviceInfo != null && deviceInfo.getMode() == DeviceInfo.Mode.ONLINE;
    }

    // SETTERS / GETTERS
    public AppInfo getAppInfo() { return appInfo; }
    /**
     * The platform side fills these before initialize; initialize needs at least the prefs
     * provider, and askConsent needs the context provider.
     */
    public void setAppInfo(AppInfo appInfo) { this.appInfo = appInfo; }
    @Override
    public DeviceInfo getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }
    public HttpRequester getHttpRequester() { return httpRequester; }
    public void setHttpRequester(HttpRequester httpRequester) { this.httpRequester = httpRequester; }
    public PrefsProvider getPrefsProvider() { return prefsProvider; }
    public void setPrefsProvider(PrefsProvider prefsProvider) { this.prefsProvider = prefsProvider; }
    @Override
    public AdAnalytics getAnalytics() { return analytics; }
    public void setAdAnalytics(AdAnalytics analytics) { this.analytics = analytics; }
    public void setConsentProvider(ConsentProvider consentProvider) { this.consentProvider = consentProvider; }
    @Override
    public NotificationScheduler getNotifications() { return notifications; }
    public void setNotificationScheduler(NotificationScheduler notifications) { this.notifications = notifications; }
    public void setAdSetup(AdsManager adSetup) { this.adSetup = adSetup; }
    public void setContextProvider(ContextProvider<?> contextProvider) { this.contextProvider = contextProvider; }
    @Override
    public DialogService getDialogs() { return dialogs; }
    public void setDialogManager(DialogService dialogs) { this.dialogs = dialogs; }
    public void setEventLogger(EventLogger eventLogger) { this.eventLogger = eventLogger; }
    public void setTextSink(TextSink textSink) { this.textSink = textSink; }
    public void setNotifier(LocalNotifier notifier) { this.notifier = notifier; }
    @Override
    public AdManager getAdManager() { return adManager; }
    public void setAdManager(AdManager adManager) { this.adManager = adManager; }
}
