// Stand-in for the Unity SCAR SDK's signals collector that ScarAdapterBase hands both signal calls to.
package com.unity3d.scar.adapter.common.signals;

import android.content.Context;

public interface ISignalsCollector {
  void getSCARSignals(Context context, String[] interstitialList, String[] rewardedList, ISignalCollectionListener listener);

  void getSCARBiddingSignals(Context context, ISignalCollectionListener listener);
}
