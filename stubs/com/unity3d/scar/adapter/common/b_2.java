// Stand-in for the Unity SCAR SDK's ad error (placement, game id and message).
package com.unity3d.scar.adapter.common;

public class b_2 {
  private final String placementId;
  private final String gameId;
  private final String message;

  private b_2(String placementId, String gameId, String message) {
    this.placementId = placementId;
    this.gameId = gameId;
    this.message = message;
  }

  /** Error for an ad that was not found for the placement. */
  public static b_2 f(String placementId, String gameId, String message) {
    return new b_2(placementId, gameId, message);
  }

  @Override
  public String toString() {
    return message + " (game " + gameId + ", placement " + placementId + ")";
  }
}
