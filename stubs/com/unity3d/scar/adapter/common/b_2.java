// Stand-in for the Unity SCAR SDK's ad error.
package com.unity3d.scar.adapter.common;

public class b_2 {
  /** Error for an ad that was not found for the placement. */
  public static b_2 f(String placementId, String gameId, String message) {
    return new b_2();
  }
}
