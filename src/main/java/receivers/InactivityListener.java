/*
 * Receives an inactivity alarm with its Context and delivering Intent.
 */
package receivers;

import android.content.Context;
import android.content.Intent;

public interface InactivityListener {

    void onInactivityAlarm(Context context, Intent intent);
}
