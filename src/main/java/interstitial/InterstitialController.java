/*
 * Shows full-screen ads for one home placement and acts as the host that a mediation controller
 * reports to. The controller is attached with setAdController and reports through the onVendor
 * callbacks. This class keeps the per-vendor state sets, chooses in show which vendor to start,
 * and passes opens, closes and rewards on to the tracker, manager, listeners and telemetry. Only
 * one vendor is shown at a time: the showing field is set by show or requestVendorAd and cleared
 * by onVendorClosed or onVendorFailed. Lifecycle calls go to the controller, and the started flag
 * lets a controller attached later start at once.
 */
package interstitial;

import android.app.Activity;

import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdRewardedVideoPart;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdRequestType;
import adcore.AdTypes.AdVendor;
import advar.AbstractAdController;
import advar.AdHost;
import advar.AdManager;
import advar.AdPartListener;
import advar.AdProvider;
import advar.AdRewardListener;
import advar.AdRewardReceiver;
import advar.AdStatsTracker;
import advar.InterstitialAdapter;
import advar.StringHolder;
import app.common.DialogListener;
import app.common.EventLogger;
import app.common.Telemetry;
import config.BaseAppSettings;

/**
 * Shows the network interstitial of one placement through the mediation controller and is the
 * host that controller reports to. Each vendor's state is kept in plain sets: loading, loaded,
 * active (on screen) and rewarded.
 */
public class InterstitialController implements AdHost, InterstitialAdapter {

    /**
     * Who hears about the ads of one placement.
     */
    private static class Slot {
        final AdRewardReceiver receiver;
        final AdStatsTracker tracker;
        final AdPartListener partListener;

        Slot(AdRewardReceiver receiver, AdStatsTracker tracker, AdPartListener partListener) {
            this.receiver = receiver;
            this.tracker = tracker;
            this.partListener = partListener;
        }
    }

    /**
     * Home placement; show resets current to it before each pick.
     */
    private final AdPlacement placement;
    /**
     * Not final, because attachManager can replace it after construction.
     */
    private AdManager manager;
    private final BaseAppSettings settings;
    private final Telemetry telemetry;
    private final EventLogger events;
    private final AdRewardListener rewardListener;
    /**
     * Passed to manager.pickPart on every show.
     */
    private final AdRequestType requestType;
    private final DialogListener defaultListener;
    private final boolean enabled;
    private final boolean muted;
    /**
     * When set, a refusal reason from pickPart is reported as a SITE close on the current tracker.
     */
    private final boolean reportVetoes;
    private final boolean pauseOthers;
    private final Activity activity;

    /**
     * The constructor fills the home placement's entry, so getStatsTracker and the
     * current-placement lookups find a slot while current is that placement.
     */
    private final Map<AdPlacement, Slot> slots = new EnumMap<AdPlacement, Slot>(AdPlacement.class);
    /**
     * Vendors whose preload was requested but which have not yet loaded, failed or been reset.
     */
    private final Set<AdVendor> loading = EnumSet.noneOf(AdVendor.class);
    /**
     * Vendors ready to start; opening, failing, unloading or resetting removes them.
     */
    private final Set<AdVendor> loaded = EnumSet.noneOf(AdVendor.class);
    /**
     * Vendors on screen; onVendorClosed acts only for vendors in this set, which makes duplicate
     * closes harmless.
     */
    private final Set<AdVendor> active = EnumSet.noneOf(AdVendor.class);
    /**
     * Rewards earned during the current show; read at close to tell a finished video from an
     * aborted one.
     */
    private final Set<AdVendor> rewarded = EnumSet.noneOf(AdVendor.class);
    /**
     * Shared by the pickPart roll in show and by pickAdPart.
     */
    private final Random random = new Random();

    /**
     * Null until setAdController, and null again after onDestroy; isEnabled treats null as
     * disabled.
     */
    private AbstractAdController<?> controller;
    /**
     * True between onStart and onStop; setAdController reads it to decide whether to start a new
     * controller.
     */
    private boolean started;
    private AdPlacement current;
    /**
     * The vendor being started or on screen; while it is non-null, show and requestVendorAd do
     * nothing.
     */
    private AdVendor showing;
    /**
     * Listener of the running show; onVendorClosed clears it so it hears DIALOG_DISMISSED only
     * once.
     */
    private DialogListener listener;
    /**
     * Counts the shows started by show and is handed to the part listener; nothing resets it.
     */
    private int shows;

    public InterstitialController(AdPlacement placement, AdManager manager, BaseAppSettings settings, Telemetry telemetry,
                                  AdStatsTracker tracker, EventLogger events, AdRewardReceiver receiver,
                                  boolean enabled, boolean muted, String promoPath, AdPartListener partListener,
                                  boolean reportVetoes, AdRewardListener rewardListener, AdRequestType requestType,
                                  DialogListener defaultListener, boolean pauseOthers, Activity activity) {
        this.placement = placement;
        this.current = placement;
        this.manager = manager;
        this.settings = settings;
        this.telemetry = telemetry;
        this.events = events;
        this.rewardListener = rewardListener;
        this.requestType = requestType;
        this.defaultListener = defaultListener;
        this.enabled = enabled;
        this.muted = muted;
        this.reportVetoes = reportVetoes;
        this.pauseOthers = pauseOthers;
        this.activity = activity;
        // The home placement's slot, which getStatsTracker relies on.
        slots.put(placement, new Slot(receiver, tracker, partListener));
    }

    @Override
    public void addPlacement(AdPlacement adPlacement, AdRewardReceiver receiver, AdStatsTracker tracker, AdPartListener partListener) {
        // Replaces any earlier slot for the same placement.
        slots.put(adPlacement, new Slot(receiver, tracker, partListener));
    }

    /**
     * A controller set after onStart is started at once, so its providers begin loading.
     */
    @Override
    public void setAdController(AbstractAdController<?> adController) {
        controller = adController;
        if (controller != null) {
            // Each new controller gets the mute setting before it can be started.
            controller.setMuted(muted);
            if (started) controller.onStart();
        }
    }

    @Override
    public void attachManager(AdManager adManager) {
        manager = adManager;
    }

    /**
     * Only vendors the controller can start count, that is the rewarded ones.
     */
    @Override
    public boolean isLoaded() {
        // isEnabled also guarantees a non-null controller for the loop below.
        if (!isEnabled()) return false;
        for (AdVendor v : loaded) {
            if (controller.isRewardedVendor(v)) return true;
        }
        return false;
    }

    /**
     * The manager picks the vendor among those the controller can start, or refuses, for the app
     * or for want of ads (the reason is counted as a SITE close when reportVetoes is set). The listener, or the default one when
     * null, hears DIALOG_APPEARED and DIALOG_DISMISSED only if the ad really opens.
     */
    @Override
    public void show(DialogListener dialogListener) {
        // Returns while disabled or while a vendor is already being shown, so a second call cannot
        // start another ad.
        if (!isEnabled() || showing != null) return;
        current = placement;

        // Candidates are the requested vendors that are rewarded and pass isVendorSupported; for
        // example, requested {A, B, C} with only B rewarded and supported gives {B}. With no
        // candidates pickPart is skipped, the reason stays null and nothing is reported.
        Set<AdVendor> candidates = EnumSet.noneOf(AdVendor.class);
        for (AdVendor v : controller.getRequestedVendors()) {
            if (controller.isRewardedVendor(v) && isVendorSupported(v)) candidates.add(v);
        }
        StringHolder reason = new StringHolder(null);
        // The manager gets the candidates, the part bonus and a fresh roll in [0, 1) from
        // random.nextFloat.
        AdPart part = candidates.isEmpty() ? null : manager.pickPart(current, candidates, requestType, true,
                manager.getAdData().getPartBonus(), random.nextFloat(), null, reason);
        if (part == null) {
            if (reportVetoes && reason.getValue() != null) getTracker().reportClose(AdVendor.SITE, reason.getValue(), null);
            return;
        }
        // Setting showing here, before the start is posted to the UI thread, already blocks a
        // second show.
        showing = part.getAdType();
        listener = dialogListener != null ? dialogListener : defaultListener;
        shows++;
        Slot slot = slots.get(current);
        // The part listener gets the part, the running show count, the candidate count and the
        // requested count, for example 3, 1, 4.
        if (slot.partListener != null) slot.partListener.onPartShown(part, shows, candidates.size(), controller.getRequestedVendors().size());
        slot.tracker.setCurrentVendor(showing);
        final AdVendor vendor = showing;
        // startVendor is posted to the activity's UI thread, so show returns before the vendor
        // starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controller.startVendor(vendor);
            }
        });
    }

    private boolean isEnabled() {
        // All three must hold: the constructor flag, an attached controller and the settings
        // switch.
        return enabled && controller != null && settings.isInterstitialEnabled();
    }

    @Override
    public void onStart() {
        started = true;
        if (controller != null) controller.onStart();
    }

    @Override
    public void onStop() {
        started = false;
        if (controller != null) controller.onStop();
    }

    @Override
    public void onPause() {
        if (controller != null) controller.onPause();
    }

    @Override
    public void onResume() {
        if (controller != null) controller.onResume();
    }

    @Override
    public void onDestroy() {
        if (controller != null) controller.onDestroy();
        // With the controller dropped, isEnabled returns false and later lifecycle calls do
        // nothing.
        controller = null;
    }

    @Override
    public AdManager getManager() {
        return manager;
    }

    /**
     * The rewarded video of the current placement's block; null for a plain interstitial.
     */
    @Override
    public AdRewardedVideoPart getRewardedVideo() {
        AdBlock block = manager.getAdBlock(current);
        return block != null ? block.getRewardedVideo() : null;
    }

    @Override
    public AdPart pickAdPart(List<AdPart> list) {
        // Uniform pick; the list must not be empty, because Random.nextInt(0) throws
        // IllegalArgumentException.
        return list.get(random.nextInt(list.size()));
    }

    @Override
    public void onVendorLoaded(AdVendor adVendor) {
        // Moves the vendor from loading to loaded; a vendor that was never marked loading is
        // simply added.
        loading.remove(adVendor);
        loaded.add(adVendor);
    }

    /**
     * A vendor that fails while it is being shown ends the show as a SITE close "nf".
     */
    @Override
    public void onVendorFailed(AdVendor adVendor) {
        loading.remove(adVendor);
        loaded.remove(adVendor);
        // When the vendor is not the one being shown, only its load state is cleared.
        if (adVendor != showing) return;
        // A failure after the ad opened is handled as a normal close.
        if (active.contains(adVendor)) {
            onVendorClosed(adVendor);
            return;
        }
        // A failure before opening frees showing and puts the detail nf_ plus the vendor name in
        // the report.
        showing = null;
        getTracker().reportClose(AdVendor.SITE, "nf", "nf_" + adVendor.getName());
    }

    @Override
    public void onVendorOpened(AdVendor adVendor) {
        // Marking the vendor active lets its later close through; the ad is no longer counted as
        // loaded.
        active.add(adVendor);
        loaded.remove(adVendor);
        telemetry.logEvent("ad_open_" + adVendor.getName());
        // Other vendors are paused before the manager and the listener hear of the open.
        setOthersPaused(adVendor, true);
        manager.notifyAdOpened(adVendor);
        if (listener != null) listener.onDialogEvent(DialogListener.DialogEvent.DIALOG_APPEARED);
    }

    /**
     * Reports the close to the tracker and, through the controller, to the placement's receiver;
     * a rewarded video closed before its reward counts as aborted.
     */
    @Override
    public void onVendorClosed(AdVendor adVendor) {
        // Closes of vendors that are not active are ignored, so a duplicate or stray close is
        // reported only once.
        if (!active.remove(adVendor)) return;
        showing = null;
        getTracker().reportClose(adVendor, null, null);
        // The aborted flag is true only when the placement has a rewarded video and this vendor
        // earned no reward, for example a video closed early; a plain interstitial always gives
        // false.
        if (controller != null) controller.notifyAdEvent(adVendor, getRewardedVideo() != null && !rewarded.contains(adVendor));
        // Cleared after the check so the next show starts with no reward.
        rewarded.remove(adVendor);
        setOthersPaused(adVendor, false);
        manager.notifyAdClosed(adVendor);
        // The listener is cleared before it is called, and showing was already freed, so a show
        // started from inside the callback keeps its own listener.
        DialogListener l = listener;
        listener = null;
        if (l != null) l.onDialogEvent(DialogListener.DialogEvent.DIALOG_DISMISSED);
    }

    @Override
    public void onVendorRewarded(AdVendor adVendor) {
        // Recorded so that onVendorClosed does not count the show as aborted.
        rewarded.add(adVendor);
        AdRewardedVideoPart video = getRewardedVideo();
        // The reward is paid only when the placement has a rewarded video and a reward listener is
        // set.
        if (video != null && rewardListener != null) rewardListener.onRewardEarned(video.getReward(), current);
    }

    @Override
    public void onVendorSkipped(AdVendor adVendor) {
        // A skip withdraws an earned reward, so with a rewarded video the close counts as aborted.
        rewarded.remove(adVendor);
    }

    @Override
    public void onVendorClicked(AdVendor adVendor) {
        events.logEvent("Ads", current.name(), "click_" + adVendor.getName());
    }

    @Override
    public void unloadVendor(AdVendor adVendor) {
        loaded.remove(adVendor);
    }

    /**
     * A vendor asking to be shown is started when nothing else is on screen.
     */
    @Override
    public void requestVendorAd(AdVendor adVendor) {
        // Unlike show, there is no pick and no listener: the vendor starts at once, on the calling
        // thread.
        if (showing == null && controller != null && isVendorSupported(adVendor)) {
            showing = adVendor;
            getTracker().setCurrentVendor(adVendor);
            controller.startVendor(adVendor);
        }
    }

    /**
     * This and the next three adapter entry points map straight onto the vendor callbacks above.
     */
    @Override
    public void showAdVendor(AdVendor adVendor) {
        onVendorOpened(adVendor);
    }

    @Override
    public void markVendorLoaded(AdVendor adVendor) {
        onVendorLoaded(adVendor);
    }

    @Override
    public void cacheVendorAd(AdVendor adVendor) {
        onVendorLoaded(adVendor);
    }

    @Override
    public void preloadVendor(AdVendor adVendor) {
        loading.add(adVendor);
    }

    @Override
    public void resetVendor(AdVendor adVendor) {
        // Clears every state set for the vendor but leaves showing as it is.
        loading.remove(adVendor);
        loaded.remove(adVendor);
        active.remove(adVendor);
        rewarded.remove(adVendor);
    }

    @Override
    public boolean isVendorRewarded(AdVendor adVendor) {
        return rewarded.contains(adVendor);
    }

    @Override
    public boolean isVendorLoading(AdVendor adVendor) {
        return loading.contains(adVendor);
    }

    @Override
    public boolean isVendorActive(AdVendor adVendor) {
        return active.contains(adVendor);
    }

    @Override
    public boolean isVendorSupported(AdVendor adVendor) {
        // Needs an attached controller that supports the vendor and the manager's approval given
        // the requested vendors.
        return controller != null && controller.isSupportedVendor(adVendor)
                && manager.isVendorAllowed(adVendor, controller.getRequestedVendors());
    }

    @Override
    public AdStatsTracker getStatsTracker() {
        // Always the home placement's tracker, while getTracker follows current.
        return slots.get(placement).tracker;
    }

    @Override
    public AdStatsTracker getTracker() {
        return slots.get(current).tracker;
    }

    @Override
    public AdPlacement getPlacement() {
        return placement;
    }

    @Override
    public AdPlacement getCurrentPlacement() {
        return current;
    }

    @Override
    public AdRewardReceiver getRewardReceiver() {
        return slots.get(current).receiver;
    }

    @Override
    public int getTimeout() {
        return manager.getLoadTimeout();
    }

    /**
     * With pauseOthers set, the other vendors' providers stay paused while one ad is on screen.
     */
    private void setOthersPaused(AdVendor shown, boolean paused) {
        if (!pauseOthers || controller == null) return;
        for (AdVendor v : controller.getRequestedVendors()) {
            AdProvider provider = controller.findProvider(v);
            // The shown vendor and vendors without a provider are left as they are.
            if (v != shown && provider != null) provider.setProviderPaused(paused);
        }
    }
}
