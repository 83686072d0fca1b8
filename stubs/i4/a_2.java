// Stand-in for the Unity SCAR SDK's loaded-ad type (the ad j_2 keeps per placement id).
package i4;

import android.app.Activity;

public interface a_2 {
  /** Shows the loaded ad on the given activity. */
  void a(Activity activity);
}
