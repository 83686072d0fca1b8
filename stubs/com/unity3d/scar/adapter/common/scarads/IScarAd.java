// Stand-in for the Unity SCAR SDK's loaded-ad type (the ad ScarAdapterBase keeps per placement id).
package com.unity3d.scar.adapter.common.scarads;

import android.app.Activity;

public interface IScarAd {
  /** Shows the loaded ad on the given activity. */
  void show(Activity activity);
}
