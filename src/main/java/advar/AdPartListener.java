/*
 * Called when an ad part is shown, together with three integer values.
 */
package advar;

import com.jalvono.common.advar.data.AdPart;

public interface AdPartListener {

    void onPartShown(AdPart adPart, int num, int numMax, int num2);
}
