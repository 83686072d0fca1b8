package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;
import com.unity3d.scar.adapter.common.signals.ISignalCollectionListener;

/**
 * Every method here takes a Context; show alone needs an Activity because it shows an ad.
 */
public interface IScarAdapter {
  /**
   * Both listener parameters share one type, ISignalCollectionListener.
   */
  void getSCARSignals(Context  context, 
                  String[] gameIds,
                  String[] placementIds,
                  ISignalCollectionListener   initializeListener);

  /**
   * Takes a listener of the same type as getSCARSignals.
   */
  void getSCARBiddingSignals(Context context, ISignalCollectionListener consentListener);
  
  void loadInterstitialAd(Context context, ScarAdMetadata dspRegistry, IScarInterstitialAdListenerWrapper listener);

  void loadRewardedAd(Context context, ScarAdMetadata dspRegistry, IScarRewardedAdListenerWrapper listener);

  /**
   * Shows the previously loaded ad for the given placement.
   */
  void show(Activity activity, String gameId, String placementId);
}
