// Stand-in for the Unity SCAR SDK's ad error.
package com.unity3d.scar.adapter.common;

public class GMAAdsError {
  /** Error for an ad that was not found for the placement. */
  public static GMAAdsError NoAdsError(String placementId, String queryId, String message) {
    // All three arguments are dropped, while the SDK's error keeps them.
    return new GMAAdsError();
  }
}
