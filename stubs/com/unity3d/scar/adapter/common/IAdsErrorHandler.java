// Stand-in for the Unity SCAR SDK's error handler.
package com.unity3d.scar.adapter.common;

public interface IAdsErrorHandler {
  void handleError(GMAAdsError error);
}
