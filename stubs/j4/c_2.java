// Stand-in for the Unity SCAR SDK's initializer that j_2 hands initialization and consent to.
package j4;

import android.content.Context;

public interface c_2 {
  void a(Context context, String[] gameIds, String[] placementIds, b_2 listener);

  void b(Context context, b_2 listener);
}
