// Stand-in for the Unity SCAR SDK's error handler.
package com.unity3d.scar.adapter.common;

public interface d_2 {
  void handleError(b_2 error);
}
