package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import com.unity3d.scar.adapter.common.scarads.IScarAd;
import com.unity3d.scar.adapter.common.signals.ISignalCollectionListener;
import com.unity3d.scar.adapter.common.signals.ISignalsCollector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only reads loadedAds and signalCollector; they are filled and set outside this class.
 */
public abstract class ScarAdapterBase implements IScarAdapter {
  protected IAdsErrorHandler adsErrorHandler;
  /**
   * Concurrent map, so reads in show and writes from other threads need no extra locking.
   */
  protected Map<String, IScarAd> loadedAds = new ConcurrentHashMap<>();
  /**
   * Holds the last ad passed to show; never cleared here.
   */
  protected IScarAd currentAdReference;
  protected ISignalsCollector signalCollector;

  /**
   * The handler must be non-null for show to report a missing ad.
   */
  public ScarAdapterBase(IAdsErrorHandler errorHandler) {
    this.adsErrorHandler = errorHandler;
  }

  @Override
  public void show(final Activity activity, String gameId, String placementId) {
    // Ads are kept per placement id; a missing entry goes to the error handler instead of
    // throwing.
    IScarAd ad = loadedAds.get(placementId);
    if (ad == null) {
      final GMAAdsError error = GMAAdsError
        .NoAdsError(placementId, gameId, "Could not find ad for placement '"
                          + placementId + "'.");
      adsErrorHandler.handleError(error);
    } else {
      // The ad is kept in currentAdReference before the runnable runs, and run reads it rather than
      // ad, so a later call to show before it runs changes which ad is shown.
      currentAdReference = ad;
      // Showing is handed to the UI thread rather than done on the calling thread.
      Utils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          currentAdReference.show(activity);
        }
      });
    }
  }

  @Override
  public void getSCARSignals(Context context, String[] gameIds, String[] placementIds, ISignalCollectionListener 
initializeListener){
    // Both signal calls are passed on to signalCollector, which must be set before either is
    // called.
    signalCollector.getSCARSignals(
        context,
        gameIds,
        placementIds,
        initializeListener);
  }

  @Override
  public void getSCARBiddingSignals(Context context, ISignalCollectionListener consentListener) {
    signalCollector.getSCARBiddingSignals(context, consentListener);
  }
}
