/*
 * Base for ad mediation controllers: it turns configured vendor rules into AdProvider instances
 * through a factory, tracks which vendors are enabled, requested and rewarded, sends lifecycle,
 * pause and mute calls to every provider, and forwards most vendor queries and events to the host.
 * Construction only seeds the vendor sets. Providers appear once activateVendors or reset runs
 * after setProviderFactory, because activation returns false while no factory is set. The manager,
 * reached through the host, decides vendor permission, SDK range and ad blocks.
 */
package advar;

import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdRewardedVideoPart;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdVendor;
import util.VendorFlag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractAdController <ANH extends AdHost> implements AdVendorControl, PauseListener {

    /**
     * Target of nearly every delegating method below, and the source of the manager, placement,
     * reward receiver and timeout.
     */
    protected ANH host;
    /**
     * Providers in activation order. findProvider returns the first whose vendor matches, so a
     * vendor listed twice in the rules is found through its first provider while lifecycle calls
     * reach both.
     */
    protected List<AdProvider> providers;
    protected Set<AdVendor> selfGameVendors;
    /**
     * Starts as SITE plus SELF_GAME and grows with each activated vendor. isSupportedVendor reads
     * it, and getSupportedVendors returns this same set, so changes made by callers show up here.
     */
    protected Set<AdVendor> enabledVendors;
    /**
     * Vendors whose provider was created and kept by activateVendor.
     */
    protected Set<AdVendor> requestedVendors;
    /**
     * Vendors activated with the rewarded flag. Only these pass the checks in setVendorToken and
     * startVendor, and only their providers are muted by setMuted.
     */
    protected Set<AdVendor> rewardedVendors;

    /**
     * Each entry pairs a vendor (first) with its rewarded flag (second); null makes
     * activateVendors do nothing.
     */
    protected List<VendorFlag<AdVendor, Boolean>> vendorRules;
    /**
     * Stays null until setProviderFactory; while it is null every activateVendor call returns
     * false.
     */
    protected AdProviderFactory providerFactory;

    /**
     * Sends a close event to the host's reward receiver when one exists. The event carries the
     * current placement, the rewarded-video reward (or -1 when the host has no rewarded-video
     * part) and the host timeout.
     */
    public void notifyAdEvent(AdVendor adVendor, boolean aborted) {
        AdRewardReceiver receiver = getRewardReceiver();
        if (receiver != null) {
            AdPlacement placement = getCurrentPlacement();
            AdRewardedVideoPart part = getRewardedVideoPart();
            int reward = part != null ? part.getReward() : -1;
            if (part != null) {
                part.getAdType();
            }
            receiver.onAdClosed(placement, adVendor, reward, aborted, getRewardTimeout());
        }
    }

    /**
     * Leaves the provider list empty; activateVendors or reset must run before any provider
     * exists.
     */
    public AbstractAdController(ANH host, List<VendorFlag<AdVendor, Boolean>> vendorRules) {
        this.host = host;
        this.vendorRules = vendorRules;
        providers = new ArrayList<AdProvider>();
        initVendorSets();
    }

    /**
     * Returns null when the manager has no block for the placement. With filterSdk false the
     * block's own result is returned as is. Otherwise a null or empty result gives null, and a
     * non-empty one gives a new list of only the parts whose SDK range the manager accepts: three
     * parts with one in range give a one-element list, and none in range give an empty list.
     */
    private List<AdPart> getAdParts(AdPlacement placement, AdVendor adVendor, String key, int minSdk, boolean strict,
                                    boolean filterSdk, boolean force, String agent) {


        AdBlock adBlock = getManager().getAdBlock(placement);
        if (adBlock != null) {
            List<AdPart> allParts =
                    adBlock.findAdParts(adVendor, key, minSdk, strict, agent);
            if (!filterSdk) {
                return allParts;
            }
            if (allParts != null && !allParts.isEmpty()) {
                List<AdPart> result = new ArrayList<AdPart>();
                for (AdPart part : allParts) {
                    if (getManager().isSdkInRange(part.getMinSdk(), part.getMaxSdk(), force)) {
                        result.add(part);
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Replaces all four sets, so earlier activations are forgotten. The requested set is new and
     * empty when it is copied into the enabled set, which leaves enabled as exactly SITE and
     * SELF_GAME.
     */
    protected void initVendorSets() {
        requestedVendors = new HashSet<AdVendor>();
        selfGameVendors = new HashSet<AdVendor>();
        selfGameVendors.add(AdVendor.SELF_GAME);

        enabledVendors = new HashSet<AdVendor>();
        enabledVendors.add(AdVendor.SITE);
        enabledVendors.addAll(selfGameVendors);
        enabledVendors.addAll(requestedVendors);

        rewardedVendors = new HashSet<AdVendor>();

    }

    /**
     * Keeps a provider only if four things hold: a factory is set, the manager allows the vendor
     * against vendorSet, the factory returns non-null, and the manager accepts the provider's SDK
     * range with force true. Any exception in these steps is swallowed. On success the vendor
     * joins the requested and enabled sets (and the rewarded set when flagged), and its provider
     * is appended. On failure no set changes and false is returned.
     */
    public boolean activateVendor(AdVendor adVendor, boolean rewarded, Set<AdVendor> vendorSet) {
        AdProvider ann = null;
        try {
            if (providerFactory != null) {
                if (getManager().isVendorAllowed(adVendor, vendorSet)) {
                    ann = providerFactory.createProvider(adVendor);
                    if (ann != null) {
                        // a provider whose SDK check throws is still kept
                        if (!getManager().isSdkInRange(ann.getMinSdk(), ann.getMaxSdk(), true)) {
                            ann = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        if (ann != null) {
            requestedVendors.add(adVendor);
            enabledVendors.add(adVendor);
            providers.add(ann);
            if (rewarded) {
                rewardedVendors.add(adVendor);
            }
            return true;
        }
        return false;
    }

    /**
     * Collects every rule's vendor first, so each permission check sees the full configured set
     * and not only the vendors listed before it. For rules [(A, true), (B, false)] both checks get
     * {A, B}; A becomes rewarded and B plain. Return values are ignored, so a vendor that fails
     * activation is simply absent.
     */
    public void activateVendors() {
        if (vendorRules != null) {
            Set<AdVendor> allowed = new HashSet<AdVendor>();
            for (VendorFlag<AdVendor, Boolean> rule : vendorRules) {
                allowed.add(rule.first);
            }
            for (VendorFlag<AdVendor, Boolean> entry : vendorRules) {
                activateVendor(entry.first, entry.second, allowed);
            }
        }
    }

    /**
     * Mutes only providers of rewarded vendors. Every other provider is passed false, so
     * setMuted(true) also unmutes them. A Throwable from one provider is ignored so the rest still
     * get the call.
     */
    @Override
    public void setMuted(boolean isMuted) {
        for (AdProvider provider : providers) {
            try {
                provider.setProviderMuted(isMuted && isRewardedVendor(provider.getVendor()));
            } catch (Throwable t) {
            }
        }
    }

    /**
     * True at the first ready provider; false for an empty list.
     */
    @Override
    public boolean hasReadyAd() {
        for (AdProvider provider : providers) {
            if (provider.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An exception from one provider is ignored so the rest still get the call.
     */
    @Override
    public void setPaused(boolean paused) {
        for (AdProvider provider : providers) {
            try {
                provider.setProviderPaused(paused);
            } catch (Exception t) {
            }
        }
    }

    /**
     * NOT_SUPPORTED when the vendor is not enabled. NOT_IMPLEMENTED when it is enabled but has no
     * provider, as with SITE and SELF_GAME right after initVendorSets. OK once the provider holds
     * the secret.
     */
    @Override
    public AdResult setVendorSecret(AdVendor adVendor, String secret) {
        if (isSupportedVendor(adVendor)) {
            AdProvider ann = findProvider(adVendor);
            if (ann != null) {
                ann.setSecret(secret);
                return AdResult.OK;
            }
            return AdResult.NOT_IMPLEMENTED;
        }
        return AdResult.NOT_SUPPORTED;
    }

    /**
     * Gated by the rewarded set rather than the enabled one, so a vendor activated without the
     * rewarded flag gets NOT_SUPPORTED.
     */
    @Override
    public AdResult setVendorToken(AdVendor adVendor, String token) {
        if (isRewardedVendor(adVendor)) {
            AdProvider ann = findProvider(adVendor);
            if (ann != null) {
                ann.setToken(token);
                return AdResult.OK;
            }
            return AdResult.NOT_IMPLEMENTED;
        }
        return AdResult.NOT_SUPPORTED;
    }

    /**
     * Does nothing when the vendor is not enabled or has no provider.
     */
    @Override
    public void releaseVendor(AdVendor adVendor) {
        if (isSupportedVendor(adVendor)) {
            AdProvider ann = findProvider(adVendor);
            if (ann != null) {
                ann.release();
            }
        }
    }

    /**
     * Deactivates the old providers, then rebuilds the list and the sets and activates again from
     * the same rules with the current factory. A vendor that now fails activation drops out of
     * every set.
     */
    @Override
    public void reset() {
        if (providers != null) {
            try {
                for (AdProvider provider : providers) {
                    provider.deactivate();
                }
            } catch (Exception e) {
            }
        }
        providers = new ArrayList<AdProvider>();
        initVendorSets();
        activateVendors();
    }

    /**
     * Only rewarded vendors that have a provider are started; other vendors are ignored without
     * notice.
     */
    @Override
    public void startVendor(AdVendor adVendor) {
        if (isRewardedVendor(adVendor)) {
            AdProvider rewardedAd = findProvider(adVendor);
            if (rewardedAd != null) {
                rewardedAd.start();
            }
        }
    }

    /**
     * Each lifecycle callback here and below goes to every provider, and an exception from one
     * provider is ignored so the others are still reached.
     */
    @Override
    public void onDestroy() {
        for (AdProvider a : providers) {
            try {
                a.onDestroy();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        for (AdProvider a : providers) {
            try {
                a.onPause();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        for (AdProvider a : providers) {
            try {
                a.onResume();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        for (AdProvider a : providers) {
            try {
                a.onStart();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        for (AdProvider a : providers) {
            try {
                a.onStop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The user agent is null when fetching it throws, and config is passed as the block lookup
     * key. A non-empty list goes to selectAdPart; a null or empty one gives null.
     */
    public AdPart findAd(AdPlacement placement, AdVendor adVendor, String config,
                         int minSdk, boolean strict, boolean filterSdk,

                         boolean force) {
        String userAgent = null;
        try {
            userAgent = getManager().getUserAgentProvider().getUserAgent();
        } catch (Exception e) {
        }
        List<AdPart> partList = getAdParts(placement, adVendor, config, minSdk, strict, filterSdk, force, userAgent);
        if (partList != null && !partList.isEmpty()) {

            return selectAdPart(partList);
        }
        return null;
    }

    /**
     * Linear scan by vendor; returns null when no provider was activated for it.
     */
    public AdProvider findProvider(AdVendor adVendor) {
        for (AdProvider ann : providers) {
            if (ann.getVendor() == adVendor) {
                return ann;
            }
        }
        return null;
    }

    /**
     * Uses the manager's isConnected, not isNetworkOnline.
     */
    public boolean isOnline() {
        return getManager().isConnected();
    }

    public boolean isSoundEnabled() {
        return getManager().isSoundEnabled();
    }

    public boolean isVendorSupported(AdVendor adVendor) {
        return host.isVendorSupported(adVendor);
    }

    public boolean isVendorLoading(AdVendor adVendor) {
        return host.isVendorLoading(adVendor);
    }

    public boolean isVendorRewarded(AdVendor adVendor) {
        return host.isVendorRewarded(adVendor);
    }

    public boolean isVendorActive(AdVendor adVendor) {
        return host.isVendorActive(adVendor);
    }

    public AdRewardedVideoPart getRewardedVideoPart() {
        return host.getRewardedVideo();
    }

    public void setProviderFactory(AdProviderFactory factory) {
        this.providerFactory = factory;
    }

    public void loadVendor(AdVendor adVendor) {
        host.preloadVendor(adVendor);
    }

    public void showVendor(AdVendor adVendor) {
        host.requestVendorAd(adVendor);
    }

    public void markVendorLoaded(AdVendor adVendor) {
        host.markVendorLoaded(adVendor);
    }

    public void onVendorRewarded(AdVendor adVendor) {
        host.onVendorRewarded(adVendor);
    }

    public void onVendorSkipped(AdVendor adVendor) {
        host.onVendorSkipped(adVendor);
    }

    public void cacheVendorAd(AdVendor adVendor) {
        host.cacheVendorAd(adVendor);
    }

    public AdStatsTracker getTracker() {
        return host.getTracker();
    }

    public AdStatsTracker getStatsTracker() {
        return host.getStatsTracker();
    }

    public void showAdVendor(AdVendor adVendor) {
        host.showAdVendor(adVendor);
    }

    public void onVendorClicked(AdVendor adVendor) {
        host.onVendorClicked(adVendor);
    }

    public AdPlacement getPlacement() {
        return host.getPlacement();
    }

    public AdPlacement getCurrentPlacement() {
        return host.getCurrentPlacement();
    }

    public void onVendorLoaded(AdVendor adVendor) {
        host.onVendorLoaded(adVendor);
    }

    public void resetVendor(AdVendor adVendor) {
        host.resetVendor(adVendor);
    }

    /**
     * Overridable choice of part. findAd calls it only with a non-empty list, and the default asks
     * the host.
     */
    protected AdPart selectAdPart(List<AdPart> adParts) {
        return host.pickAdPart(adParts);
    }

    public void onVendorClosed(AdVendor adVendor) {
        host.onVendorClosed(adVendor);
    }

    public void unloadVendor(AdVendor adVendor) {
        host.unloadVendor(adVendor);
    }

    public void onVendorFailed(AdVendor adVendor) {
        host.onVendorFailed(adVendor);
    }

    public void onVendorOpened(AdVendor adVendor) {
        host.onVendorOpened(adVendor);
    }

    @Override
    public boolean isSupportedVendor(AdVendor adVendor) {
        return enabledVendors.contains(adVendor);
    }

    /**
     * Returns the live set, not a copy. initVendorSets replaces it, so a reference held across
     * reset goes stale.
     */
    @Override
    public Set<AdVendor> getSupportedVendors() {
        return enabledVendors;
    }

    @Override
    public boolean isRewardedVendor(AdVendor adVendor) {
        return rewardedVendors.contains(adVendor);
    }

    /**
     * Also the live set, replaced on each reset.
     */
    @Override
    public Set<AdVendor> getRequestedVendors() {
        return requestedVendors;
    }

    /**
     * Passed by notifyAdEvent as the last argument of onAdClosed.
     */
    protected int getRewardTimeout() {
        return host.getTimeout();
    }

    public AdManager getManager() {
        return host.getManager();
    }

    public ANH getHost() {
        return host;
    }

    public AdRewardReceiver getRewardReceiver() {
        return host.getRewardReceiver();
    }
}
