/*
 * Implemented by the object an AbstractAdController wraps. The controller forwards vendor state
 * queries, load and show requests and ad events here one to one, and takes its manager, placement,
 * reward receiver and timeout from it.
 */
package advar;

import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdRewardedVideoPart;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdVendor;

import java.util.List;

/**
 * Callback and state surface that a controller delegates to.
 */
public interface AdHost {

    AdManager getManager();

    /**
     * A null result makes notifyAdEvent report a reward of -1.
     */
    AdRewardedVideoPart getRewardedVideo();

    void onVendorClosed(AdVendor adVendor);

    void onVendorRewarded(AdVendor adVendor);

    /**
     * Receives the non-empty part list from findAd and returns the chosen part.
     */
    AdPart pickAdPart(List<AdPart> list);

    void onVendorClicked(AdVendor adVendor);

    void unloadVendor(AdVendor adVendor);

    void requestVendorAd(AdVendor adVendor);

    void showAdVendor(AdVendor adVendor);

    void markVendorLoaded(AdVendor adVendor);

    boolean isVendorRewarded(AdVendor adVendor);

    void cacheVendorAd(AdVendor adVendor);

    boolean isVendorLoading(AdVendor adVendor);

    boolean isVendorActive(AdVendor adVendor);

    void preloadVendor(AdVendor adVendor);

    void resetVendor(AdVendor adVendor);

    AdStatsTracker getStatsTracker();

    void onVendorFailed(AdVendor adVendor);

    void onVendorOpened(AdVendor adVendor);

    void onVendorLoaded(AdVendor adVendor);

    boolean isVendorSupported(AdVendor adVendor);

    AdStatsTracker getTracker();

    AdPlacement getPlacement();

    void onVendorSkipped(AdVendor adVendor);

    AdPlacement getCurrentPlacement();

    AdRewardReceiver getRewardReceiver();

    /**
     * Passed to the reward receiver as the timeout when an ad closes.
     */
    int getTimeout();


}
