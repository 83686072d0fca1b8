// Stand-in for the Unity SCAR SDK's thread util: runs work on the Android main thread.
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public class Utils {
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  public static void runOnUiThread(Runnable runnable) {
    MAIN.post(runnable);
  }
}
