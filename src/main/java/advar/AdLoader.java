/*
 * Loads an ad part, optionally showing it, with load and failure callbacks.
 */
package advar;

import com.jalvono.common.advar.data.AdPart;

public interface AdLoader {

    AdPart loadAd(boolean show, Runnable onLoad, Runnable onFail);
    boolean isAvailable();
    void onDestroy();

}
