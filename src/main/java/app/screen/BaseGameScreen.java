/*
 * Ties a game host, ad services, coins, messaging and dialogs into the libGDX lifecycle, on top of
 * CoreScreen. Collaborators arrive through injectServices. create() then runs a fixed startup
 * order that calls the subclass hooks onBeforeShow, onGameInit, onStartLevel, initLayout and
 * prepareScene in turn, and dispose undoes the registrations it made. Rate and tell dialogs report
 * appear and dismiss events, which onDialogEvent counts in openDialogs, while ad open and close
 * callbacks toggle suspended and release any held message. Ad mode changes go to the registered
 * AdMetrics listeners, and UI work is posted to the render thread through Gdx.app.postRunnable.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.coins.CoinsListener;
import com.jalvono.common.coins.CoinsManager;
import com.jalvono.common.coins.RewardData;
import com.jalvono.common.storage.IGameData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import com.badlogic.gdx.Gdx;

import advar.AdLoader;
import advar.AdManager;
import advar.AdManagerAware;
import advar.AdManagerSetup;
import advar.AdRewardListener;
import advar.AdVendorListener;
import advar.InterstitialAdapter;
import advar.RewardsLoadListener;
import advar.StringHolder;

import app.common.DialogListener;
import app.common.KeyValueSink;
import app.common.ResultHandler;
import app.common.Telemetry;
import app.common.TextSink;
import app.common.UiRunner;

import audio.Audio;
import base.BaseTypes;
import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdVendor;
import adcore.AdTypes.PermissionType;
import adcore.AdTypes.PromoType;
import dialog.DialogOverlay;
import dialog.Refreshable;
import events.EventBus;
import events.ScreenEvents;
import gfx.LayoutEvent;
import com.badlogic.gdx.Application;
import metrics.AdMetrics;
import metrics.DeviceInfo;
import metrics.DeviceInfo.Mode;
import metrics.MetricsListener;
import notify.NotificationPermission;
import permissions.AdAnalytics;
import scheduling.NotificationScheduler;
import scene.SceneEvents.SceneChange;
import scene.SceneListener;
import scene.ScreenTransitionListener;
import com.badlogic.gdx.graphics.Texture;
import tracking.Trackable;
import tracking.Tracker;
import tracking.TrackerItem;
import ui.ConfirmListener;
import ui.LayoutAware;
import ui.ScreenLayoutListener;
import view.Closeable;
import viewport.ViewportConfigProvider;

public abstract class BaseGameScreen<GD extends IGameData, GC extends BaseTypes, S> extends CoreScreen implements ScreenEvents, ScreenLayoutListener, CoinsListener, MetricsListener, AdRewardListener, AdManagerAware, DialogListener, AdVendorListener, RewardsLoadListener, ResultHandler<S>, UiRunner, SceneListener, ScreenTransitionListener, Refreshable, com.badlogic.gdx.LifecycleListener {

    protected GameHost<GD> host;
    protected Runnable exitAction;
    protected KeyValueSink bannerManager;
    protected InterstitialAdapter interstitialAd;
    protected AdLoader exitDialog;
    protected TextSink messenger;
    protected CoinsManager coins;

    protected boolean suspended;
    protected boolean adPending;
    protected boolean startRequested = false;
    /**
     * Number of dialogs currently open, as counted by onDialogEvent; it never drops below zero.
     */
    int openDialogs = 0;

    /**
     * A message held back while an ad is on screen; onAdClosed shows it and then delivers
     * pendingObject.
     */
    private String pendingMessage = null;
    private S pendingObject = null;
    private DialogOverlay overlay;
    protected Telemetry sessionData;
    protected AdManagerSetup promoBanner;
    protected Mode adMode;

    /**
     * The CoreScreen constructor builds the world view and timeline first, because the attach
     * calls below register this screen with both of them.
     */
    public BaseGameScreen(GameHost<GD> host, Runnable exitAction, float timeStep, float widthUnits, float heightUnits, Color bg) {
        super(timeStep, widthUnits, heightUnits, bg);
        this.host = host;
        this.exitAction = exitAction;

        // Seeded from the wall clock, so each run gets a different sequence.
        random = new Random(System.currentTimeMillis());

        attributes = new ConcurrentHashMap<String, Object>();
        listeners = new ArrayList<AdMetrics>();

        // getDefaultOverlayType is called during construction, so an override runs before the
        // subclass's own field initializers.
        setOverlayType(getDefaultOverlayType());
        this.getWorldView().attach(this);
        this.getTimeline().attach(this);
    }

    protected Random random;
    protected Map<String, Object> attributes;

    protected boolean ready = false;
    protected boolean notificationsGranted = false;

    /**
     * Sets the tracker's current item to its default only when none is selected yet; a null
     * default leaves it unset.
     */
    private void applyDefaultLanguage(Tracker tracker) {
        if(tracker.getCurrent() == null) {
            TrackerItem defaultLanguage = tracker.getDefault();
            if(defaultLanguage != null) {
                tracker.setCurrent(defaultLanguage);
            }
        }
    }

    protected Application application;
    protected List<AdMetrics> listeners;

    public abstract void onStartLevel();
    public abstract void onGameInit();
    public abstract void onBeforeShow();

    /**
     * Does nothing while the screen is inactive; otherwise it re-enables the promo banner with a
     * null vendor, and only when ads are enabled and a banner was injected.
     */
    @Override
    public void refreshBanner() {
        if(!isActive()) return;

        if(getConfig().isAdsEnabled() && promoBanner != null) promoBanner.setVendorEnabled(null, true);
    }

    /**
     * Runs startup in a fixed order: platform setup in super.create, host initialization, trackers
     * for the ad services, the subclass init hooks, listener registration, session start, then the
     * optional interstitial, session service and notification steps. injectServices must come
     * first, because the tracker, interstitial and lifecycle steps skip any collaborator that is
     * still null.
     */
    @Override
    public void create() {
        Gdx.app.setLogLevel(getConfig().getLogLevel());

        EventBus.getInstance().register(this);
        // The world view is reset and any Closeable host content is closed before the subclass's
        // onBeforeShow runs.
        worldView.reset();
        if (getHost().getContent() instanceof Closeable) {
            Closeable c = (Closeable) getHost().getContent();
            c.close();
        }

        onBeforeShow();
        super.create();

        // Startup leaves the screen disabled; nothing in this method enables it again.
        setEnabled(false);

        // From here on, libGDX input goes to the world view.
        Gdx.input.setInputProcessor(worldView.getInputProcessor());

        // The host is initialized only once, so a second create reuses it.
        if(!host.isInitialized()) {
            host.initialize();
        }

        host.onScreenCreated();

        // exitAction runs here, once per create, not when the game exits.
        exitAction.run();

        applyDefaultLanguage(getTracker());

        // Each ad service that implements Trackable gets the host's tracker; services that do not
        // implement it, or were never injected, are skipped.
        if (promoBanner != null && promoBanner instanceof Trackable)
        {
            ((Trackable) promoBanner).setTracker(host.getTracker());
        }

        if (interstitialAd != null && interstitialAd instanceof Trackable)
        {
            ((Trackable) interstitialAd).setTracker(host.getTracker());
        }

        if (exitDialog != null && exitDialog instanceof Trackable)
        {
            ((Trackable) exitDialog).setTracker(host.getTracker());
        }

        onGameInit();

        Audio.init(8);

        onStartLevel();

        initLayout();

        // The starting ad mode is read directly; setAdMode later notifies listeners only when the
        // mode changes from this value.
        adMode = getAdModeSource().getMode();

        // Registers the ad manager and the host as AdMetrics listeners; addListener ignores
        // duplicates, so a second create does not add them twice.
        addListener(getSession());
        addListener(getHost());

        // LifecycleListener's pause, resume and dispose share their signatures with
        // ApplicationListener's, so this registration routes the application's lifecycle calls to
        // this class's own methods of those names.
        if (getAdListener() != null) getAdListener().addLifecycleListener(this);

        // A session that never started or has expired is restarted before initialize is called on
        // it.
        if (!getSession().isStarted() || getSession().isExpired()) {
            getSession().start(true);
        }

        getHost().setWaiting(false);
        getSession().initialize();

        prepareScene();

        // The interstitial's onStart runs only when startRequested was set before create. Its
        // exceptions are caught, so the remaining startup steps still run.
        if (startRequested) {
            if (interstitialAd != null) {
                try {
                    interstitialAd.onStart();
                } catch (Exception e) {

                }
            }
        }

        // The session service start and the notification refresh are each wrapped, so a failure in
        // one does not stop the other.
        if (getHost().getSessionService() != null) {
            try {
                getHost().getSessionService().start();
            } catch (Exception e) {

            }
        }

        if (getHost().getNotifications() != null) {
            try {
                getHost().getNotifications().refresh(true);
            } catch (Exception e) {

            }
        }
    }

    // Abstract methods that subclasses must implement
    protected abstract void onAdReturn();
    public abstract boolean shouldShowExitPromo();
    public abstract boolean isPromoShown(PromoType promoType);
    public abstract boolean canShowRateDialog(boolean forExit);
    public abstract boolean canShowTellDialog(boolean forExit);
    public abstract void onRateAccepted();
    public abstract void onRateDeclined();
    public abstract void onTellAccepted();
    public abstract void onTellDismissed();
    /**
     * The overlay type that showConfirmDialog opens, unless setOverlayType replaces it.
     */
    protected DialogOverlay.OverlayType getDefaultOverlayType() {
        return DialogOverlay.OverlayType.ADD_TYPE_OVERLAY_SCREEN_MANAGER;
    }
    public abstract void prepareScene();
    public abstract void initLayout();
    public abstract GC getConfig();

    /**
     * Texts for the tell dialog; eventName and eventValue are passed to logEvent when the user
     * accepts.
     */
    public static class TellDialogData {
        String title;
        String message;
        String positiveLabel;
        String negativeLabel;
        String eventName;
        String eventValue;

        public TellDialogData(String title, String message, String positiveLabel, String negativeLabel, String eventName, String eventValue) {
            this.title = title;
            this.message = message;
            this.positiveLabel = positiveLabel;
            this.negativeLabel = negativeLabel;
            this.eventName = eventName;
            this.eventValue = eventValue;
        }
    }

    /**
     * Title, message and button labels for the rate dialog.
     */
    public static class RateDialogData {
        String title;
        String message;
        String positiveLabel;
        String negativeLabel;

        public RateDialogData(String title, String message, String positiveLabel, String negativeLabel) {
            this.title = title;
            this.message = message;
            this.positiveLabel = positiveLabel;
            this.negativeLabel = negativeLabel;
        }
    }

    /**
     * Returns without showing anything when no overlay exists, which stays the case until
     * createOverlay succeeds. The listener is set on the caller's thread, while show and open are
     * posted to the render thread with the localized "yes" and "no" labels.
     */
    @Override
    public void showConfirmDialog(final String title, final String text, final int code, final ConfirmListener listener) {
        if (overlay == null) return;

        overlay.setConfirmListener(listener);

        try {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        overlay.show(title, text, code, getString("yes"), getString("no"));
                        overlay.open(overlayType);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Forwards the pair to bannerManager; nothing is logged when none was injected.
     */
    public void logEvent(String event, String value) {
        if(bannerManager != null) bannerManager.logPair(event, value);
    }

    @Override
    public void showBannerAd() {
        if(getConfig().isAdsEnabled() && promoBanner != null) {
            promoBanner.setEnabled(true);
        }
    }

    /**
     * Uses List.contains, so a listener equal to one already held is not added again.
     */
    public void addListener(AdMetrics listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setAdMode(Mode mode) {
        // Listeners hear only real changes; setting the same mode twice sends nothing the second
        // time.
        if (mode != adMode) {
            adMode = mode;
            for (AdMetrics listener : listeners) {
                listener.handleEvent(adMode);
            }
        }
    }

    /**
     * With no exit loader, or none available, the app exits at once. When an ad is loaded, both
     * callbacks exit the app. A result whose type is not SELF_GAME also exits immediately without
     * waiting, so only a SELF_GAME result leaves the exit to the callbacks.
     */
    public void showRewardedAd() {
        if (exitDialog != null) {
            if (exitDialog.isAvailable()) {
                if (overlay != null) overlay.setRewarded(true);
                AdPart r = exitDialog.loadAd(true, new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.exit();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.exit();
                    }
                });
                if (r.getAdType() != AdVendor.SELF_GAME) {
                    Gdx.app.exit();
                }
            } else {
                Gdx.app.exit();
            }
        } else {
            Gdx.app.exit();
        }
    }

    /**
     * Loads an ad from the exit loader without callbacks and marks the overlay as not rewarded.
     * The message appears at once only when it is non-null and the ad type is not SELF_GAME; with
     * no exit loader nothing happens.
     */
    public void showAdThenMessage(String message) {
        if (exitDialog != null) {
            if (overlay != null) overlay.setRewarded(false);
            AdPart r = exitDialog.loadAd(true, null, null);
            if (message != null && r.getAdType() != AdVendor.SELF_GAME) {
                getMessenger().showMessage(message);
            }
        }
    }

    /**
     * Picks one thing to show, in priority order: the rate dialog if its data exists and
     * canShowRateDialog(confirmExit) agrees, then the tell dialog under the same rule, then an
     * interstitial. For example, null rate data plus tell data that canShowTellDialog(true)
     * accepts shows the tell dialog. interstitialFlag chooses between tryShowInterstitial and
     * showInterstitial.
     */
    public void showDialog(boolean confirmExit, RateDialogData rateDialogData, TellDialogData tellDialogData, DialogListener dialogListener, boolean interstitialFlag) {
        if (rateDialogData != null && canShowRateDialog(confirmExit)) {
            showRateDialogDefault(null, rateDialogData, dialogListener);
        } else if (tellDialogData != null && canShowTellDialog(confirmExit)) {
            showTellDialogDefault(null, tellDialogData, dialogListener);
        } else {
            if (interstitialFlag) {
                tryShowInterstitial(dialogListener);
            } else {
                showInterstitial(dialogListener);
            }
        }
    }

    /**
     * Shows only when the interstitial reports it is loaded, and posts the show to the render
     * thread; an ad that is not loaded is skipped with no retry.
     */
    public void tryShowInterstitial(final DialogListener dialogListener) {
        if (interstitialAd != null) {
            try {
                if (interstitialAd.isLoaded()) {
                    postDeferred(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                interstitialAd.show(dialogListener);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Calls show immediately on the calling thread, without checking isLoaded.
     */
    public void showInterstitial(DialogListener dialogListener) {
        if (interstitialAd != null) {
            try {
                interstitialAd.show(dialogListener);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Passes true for callbackOnDecline, so a decline here always calls onRateDeclined.
     */
    public void showRateDialogDefault(Runnable onDismiss, RateDialogData data, DialogListener dialogListener) {
        showRateDialog(onDismiss, true, data, dialogListener);
    }

    /**
     * The analytics label ends in "_exit" when onDismissed is given and "_not_exit" otherwise. On
     * yes, onRateAccepted runs only if the host allows dialogs, but the rating is marked done
     * either way. On no, onRateDeclined runs only when callbackOnDecline is true. Each choice
     * reports DIALOG_DISMISSED before running onDismissed, and DIALOG_APPEARED is sent once
     * showConfirm returns.
     */
    public void showRateDialog(final Runnable onDismissed, final boolean callbackOnDecline, final RateDialogData data, final DialogListener dialogListener) {
        getHost().getDialogs().showConfirm(data.title, data.message, new Runnable() {
            @Override
            public void run() {
                getHost().getAnalytics().trackEvent("Feedback", "Rate dialog" + ((onDismissed != null) ? "_exit" : "_not_exit"), "yes");

                if (isDialogAllowed()) onRateAccepted();

                getHost().getRating().setRated(true);

                if (dialogListener != null) {
                    dialogListener.onDialogEvent(DialogListener.DialogEvent.DIALOG_DISMISSED);
                }

                if (onDismissed != null) onDismissed.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
                getHost().getAnalytics().trackEvent("Feedback", "Rate dialog" + ((onDismissed != null) ? "_exit" : "_not_exit"), "no");

                if (callbackOnDecline) {
                    onRateDeclined();
                }

                if (dialogListener != null) {
                    dialogListener.onDialogEvent(DialogListener.DialogEvent.DIALOG_DISMISSED);
                }

                if (onDismissed != null) onDismissed.run();
            }
        }, data.positiveLabel, data.negativeLabel);

        if (dialogListener != null) {
            dialogListener.onDialogEvent(DialogListener.DialogEvent.DIALOG_APPEARED);
        }
    }

    public void showTellDialogDefault(Runnable onDismiss, TellDialogData data, DialogListener dialogListener) {
        showTellDialog(onDismiss, true, data, dialogListener);
    }

    /**
     * Follows showRateDialog, but acceptance logs data.eventName and data.eventValue through
     * logEvent instead of marking a rating, and a decline calls onTellDismissed when
     * callbackOnDecline is true.
     */
    public void showTellDialog(final Runnable onDismissed, final boolean callbackOnDecline, final TellDialogData data, final DialogListener dialogListener) {
        getHost().getDialogs().showConfirm(data.title, data.message, new Runnable() {
            @Override
            public void run() {
                getHost().getAnalytics().trackEvent("Feedback", "Tell dialog" + ((onDismissed != null) ? "_exit" : "_not_exit"), "yes");

                if (isDialogAllowed()) onTellAccepted();

                logEvent(data.eventName, data.eventValue);

                if (dialogListener != null) {
                    dialogListener.onDialogEvent(DialogListener.DialogEvent.DIALOG_DISMISSED);
                }

                if (onDismissed != null) onDismissed.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
                getHost().getAnalytics().trackEvent("Feedback", "Tell dialog" + ((onDismissed != null) ? "_exit" : "_not_exit"), "no");

                if (callbackOnDecline) {
                    onTellDismissed();
                }

                if (dialogListener != null) {
                    dialogListener.onDialogEvent(DialogListener.DialogEvent.DIALOG_DISMISSED);
                }

                if (onDismissed != null) onDismissed.run();
            }
        }, data.positiveLabel, data.negativeLabel);

        if (dialogListener != null) {
            dialogListener.onDialogEvent(DialogListener.DialogEvent.DIALOG_APPEARED);
        }
    }

    /**
     * Defers to the notification scheduler when it implements NotificationPermission. Otherwise it
     * checks POST_NOTIFICATIONS. When a rationale should be shown, an info dialog with
     * dialogMessage appended to the localized prefix comes first and the request follows on Ok. A
     * permission never asked for is requested directly, and an already granted one only sets
     * notificationsGranted.
     */
    public void requestNotificationPermission(String dialogMessage) {
        NotificationScheduler notifications = getHost().getNotifications();
        if (notifications != null && notifications instanceof NotificationPermission) {
            ((NotificationPermission) notifications).request();
        } else {
            AdAnalytics permissions = getHost().getPermissions();

            PermissionType pt = PermissionType.POST_NOTIFICATIONS;

            if (!permissions.isGranted(pt)) {
                if (permissions.shouldShowRationale(pt)) {
                    getHost().getDialogs().showInfo(
                            getString("notifications_rationale_dialog_title"),
                            getString("notifications_rationale_dialog_message_prefix") + dialogMessage,
                            new Runnable() {
                                @Override
                                public void run() {
                                    permissions.request(pt, 100, true);
                                }
                            },
                            "Ok"
                    );
                } else if (!permissions.wasAsked(pt)) {
                    permissions.request(pt, 100, true);
                } else {
                    setNotificationsGranted(true);
                }
            } else {
                setNotificationsGranted(true);
            }
        }
    }

    /**
     * On success, onAdReturn is posted to the render thread through getRunner. Otherwise the ad
     * manager is told whether an interstitial is open.
     */
    @Override
    public void onSceneChanged(SceneChange sceneChange, boolean interstitialOpen, boolean success) {
        if (success) {
            getRunner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAdReturn();
                }
            });
        } else {
            try {
                getHost().getAdManager().setInterstitialOpen(interstitialOpen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the banner when the screen is active; the given manager is not stored.
     */
    @Override
    public void attachManager(AdManager adManager) {
        if (isActive()) {
            refreshBanner();
        }
    }

    /**
     * Asks the host on each call rather than caching the manager.
     */
    public AdManager getSession() {
        return getHost().getAdManager();
    }

    /**
     * Only the two dialog events change the count; any other event is ignored.
     */
    @Override
    public void onDialogEvent(DialogEvent e) {
        switch (e) {
            case DIALOG_APPEARED:
                openDialogs++;
                break;
            case DIALOG_DISMISSED:
                if (openDialogs > 0) openDialogs--;
                break;
        }
    }

    public GameHost getHost() {
        return host;
    }

    /**
     * Reverses create's registrations with the event bus, the listener list and the application
     * lifecycle, then releases the host. super.dispose and host.release are wrapped, so a failure
     * in one does not skip the later steps.
     */
    @Override
    public void dispose() {
        try {
            super.dispose();
        } catch (Exception e) {

        }

        EventBus.getInstance().unregister(this);
        removeListener(getSession());
        removeListener(getHost());

        if (getAdListener() != null) getAdListener().removeLifecycleListener(this);

        try {
            host.release();
        } catch (Exception e) {

        }
    }

    /**
     * Stores each collaborator as given; it must precede create, whose tracker, interstitial and
     * lifecycle steps read these fields.
     */
    public void injectServices(Telemetry sessionData, KeyValueSink bannerManager, InterstitialAdapter interstitialAd, AdManagerSetup promoBanner, AdLoader exitDialog, TextSink messenger, CoinsManager coins, Application application) {
        this.sessionData = sessionData;
        this.bannerManager = bannerManager;
        this.interstitialAd = interstitialAd;
        this.promoBanner = promoBanner;
        this.exitDialog = exitDialog;
        this.messenger = messenger;
        this.coins = coins;
        this.application = application;
    }

    /**
     * Creates the overlay only when the exit loader also implements ConfirmListener, and only
     * once; later calls keep the first overlay, so their title and color are not used.
     */
    public void createOverlay(final String title, final Color color) {
        if (exitDialog != null && exitDialog instanceof ConfirmListener) {
            if (overlay == null) {
                try {
                    overlay = new DialogOverlay(this, isOverlayEnabled(), title, color);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * After the base pause, notifications are refreshed just as create does at startup.
     */
    @Override
    public void pause() {
        super.pause();
        if (getHost().getNotifications() != null) {
            try {
                getHost().getNotifications().refresh(true);
            } catch (Exception e) {

            }
        }

    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onAdOpened(AdVendor v) {
        suspended = true;
    }

    /**
     * Clears suspended and shows any held message, then clears it. pendingObject is passed to
     * accept only together with a held message, and it is cleared even if accept throws.
     */
    @Override
    public void onAdClosed(AdVendor v) {
        suspended = false;

        if (pendingMessage != null) {
            getMessenger().showMessage(pendingMessage);
            pendingMessage = null;
            if (pendingObject != null) {
                try {
                    accept(pendingObject);
                } catch (Exception e) {

                }
                pendingObject = null;
            }
        }
    }

    /**
     * A newly added vendor clears adPending; removing one sets it again.
     */
    @Override
    public void onVendorAdded(AdVendor v) {
        adPending = false;
    }

    @Override
    public void onVendorRemoved(AdVendor v) {
        adPending = true;
    }

    public boolean isActive() {
        return active;
    }

    boolean active;
    /**
     * Returns true, and writes a message key into the holder, when the placement should show a
     * promo instead. The checks run in order: the exit dialog placement while its promo dialog has
     * not been shown, the main menu notice while its promo message has not been shown, then the
     * listed placements when the exit promo applies. A null holder only skips writing the key.
     */
    public boolean shouldInterceptDialog(AdPlacement placement, StringHolder message) {

        if ((placement == AdPlacement.EXIT_GAME_TEXT_DIALOG) && !isPromoShown(PromoType.EXIT_GAME_PROMO_DIALOG)) {
            if (message != null) message.setValue("fo_egd");
            return true;
        }

        if (placement == AdPlacement.MAIN_MENU_NOTICE && !isPromoShown(PromoType.MAIN_MENU_PROMO_MESSAGE)) {
            if (message != null) message.setValue("fo_mmm");
            return true;
        }

        boolean showExitPromo = false;

        // For example, IN_GAME_TEXT_DIALOG with shouldShowExitPromo true returns true. For the
        // exit dialog placement, the settings flag isExitPromoIgnoreInterstitialAdsOff must also
        // be false.
        switch (placement) {
            case GAME_WIN_SCREEN_INTERSTITIAL:
            case IN_GAME_TEXT_DIALOG:
            case END_PACK_TEXT_DIALOG:
            case EXIT_GAME_TEXT_DIALOG:
                if (placement == AdPlacement.EXIT_GAME_TEXT_DIALOG) {
                    showExitPromo = !getSession().getSettings().isExitPromoIgnoreInterstitialAdsOff() && shouldShowExitPromo();
                } else {
                    showExitPromo = shouldShowExitPromo();
                }
                break;
        }

        if (showExitPromo) {
            if (message != null) message.setValue("laf");
            return true;
        }

        return false;
    }


    /**
     * Acts only when ads are enabled and the promo banner is LayoutAware: it forwards the layout
     * and takes the layout height as the screen height.
     */
    @Override
    public void onScreenLayout(LayoutEvent layout) {
        if (getConfig().isAdsEnabled() && promoBanner != null) {
            if (promoBanner instanceof LayoutAware) {
                ((LayoutAware) promoBanner).onLayout(layout);
                setScreenHeight(layout.getSize().getHeight());
            }
        }
    }

    /**
     * The overlay (the promo banner area) is reported as a layout in window pixels.
     */
    @Override
    public void setOverlay(ui.UiGroup overlay) {
        super.setOverlay(overlay);
        // Scales by the smaller window-to-design ratio. For example, a 1080x1920 window over a
        // 540x960 design gives k = 2, so an overlay at (0, 900) sized 540x60 is reported as (0,
        // 1800) sized 1080x120.
        float k = Math.min((float) Gdx.graphics.getWidth() / display.ScreenSize.width, (float) Gdx.graphics.getHeight() / display.ScreenSize.height);
        onScreenLayout(new LayoutEvent(overlay.getX() * k, overlay.getY() * k, overlay.getWidth() * k, overlay.getHeight() * k));
    }

    @Override
    public void onReady() {
        setReady(true);
    }

    public void removeListener(AdMetrics listener) {
        listeners.remove(listener);
    }

    public boolean hasPendingAd() {
        return getHost().hasPendingAd();
    }

    protected DialogOverlay.OverlayType overlayType;

    /**
     * A null type is ignored and the previous one is kept.
     */
    public void setOverlayType(DialogOverlay.OverlayType type) {
        if (type == null) return;
        overlayType = type;
    }

    public DialogOverlay.OverlayType getOverlayType() {
        return overlayType;
    }

    protected ViewportConfigProvider viewportConfigProvider;

    public void setViewportConfigProvider(ViewportConfigProvider viewportConfigProvider) {
        this.viewportConfigProvider = viewportConfigProvider;
    }

    public String getString(String stringId) {
        return host.getText(stringId);
    }

    public String getFormattedString(String stringId, Object... formatArgs) {
        return host.formatText(stringId, formatArgs);
    }

    public boolean isDialogAllowed() {
        return getHost().isDialogAllowed();
    }

    public TextSink getMessenger() {
        return messenger;
    }

    public CoinsManager getCoins() {
        return coins;
    }

    /**
     * Runs the task on the render thread before the next frame, through runOnUiThread.
     */
    public void postDeferred(Runnable r) {
        runOnUiThread(r);
    }

    /**
     * Returns the injected libGDX Application, which create and dispose use to add and remove this
     * screen as a lifecycle listener.
     */
    public Application getAdListener() {
        return application;
    }

    public DeviceInfo getAdModeSource() {
        return getHost().getDeviceInfo();
    }

    /**
     * Returns this screen, so getRunner().runOnUiThread posts through Gdx.app.postRunnable.
     */
    public UiRunner getRunner() {
        return this;
    }

    @Override
    public void runOnUiThread(Runnable r) {
        Gdx.app.postRunnable(r);
    }

    @Override
    public void onRewardsLoaded(Map<String, RewardData.RewardAppData> rewardsData) {
    }

    @Override
    public void onRewardEarned(int reward, AdPlacement placement) {
    }

    public abstract boolean isOverlayEnabled();

    public void setNotificationsGranted(boolean notificationsGranted) {
        this.notificationsGranted = notificationsGranted;
    }

    public boolean isNotificationsGranted() {
        return notificationsGranted;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public Tracker getTracker() {
        return host.getTracker();
    }

    /**
     * The drawable is built on the render thread, and overlay is checked when the task runs, so a
     * texture set before createOverlay succeeds is dropped.
     */
    @Override
    public void setOverlayTexture(final Texture texture) {
        try {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (overlay != null) {
                            overlay.getImage().setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(texture)));
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
