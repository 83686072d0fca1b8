package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class j_2 implements f_2 {
  protected d_2          d;
  protected Map<String, i4.a_2> b = new ConcurrentHashMap<>();
  protected i4.a_2              c;
  protected j4.c_2              a;

  public j_2(d_2 errorHandler) {
    this.d = errorHandler;
  }

  @Override
  public void e(final Activity activity, String gameId, String placementId) {
    // Ads are kept per placement id; a missing entry goes to the error handler instead of
    // throwing.
    i4.a_2 ad = b.get(placementId);
    if (ad == null) {
      final b_2 error = b_2
        .f(placementId, gameId, "Could not find ad for placement '"
                          + placementId + "'.");
      d.handleError(error);
    } else {
      // The ad is kept in c before the runnable runs, and run reads c rather than ad, so a later
      // call to e before it runs changes which ad is shown.
      c = ad;
      // Showing is handed to k_2.a rather than done on the calling thread.
      k_2.a(new Runnable() {
        @Override
        public void run() {
          c.a(activity);
        }
      });
    }
  }

  @Override
  public void a(Context context, String[] gameIds, String[] placementIds, j4.b_2 
initializeListener){
    // Initialization and the consent call in b are passed on to a, which must be set before either
    // is called.
    a.a(
        context,
        gameIds,
        placementIds,
        initializeListener);
  }

  @Override
  public void b(Context context, j4.b_2 consentListener) {
    a.b(context, consentListener);
  }
}
