/*
 * Receives a boot notice with the Context to act in.
 */
package receivers;

import android.content.Context;

public interface BootListener {

    void onBoot(Context context);
}
