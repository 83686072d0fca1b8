package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

/**
 * Every method here takes a Context; e alone needs an Activity because it shows an ad.
 */
public interface f_2 {
  void a(Context  context, 
                  String[] gameIds,
                  String[] placementIds,
                  j4.b_2   initializeListener);

  /**
   * Takes a listener of the same type as the initialize call in a.
   */
  void b(Context context, j4.b_2 consentListener);
  
  void c(Context context, i4.c_2 dspRegistry, g_2 listener);

  void d(Context context, i4.c_2 dspRegistry, h_2 listener);

  /**
   * Shows the previously loaded ad for the given placement.
   */
  void e(Activity activity, String gameId, String placementId);
}
