/*
 * One vendor's ad integration. The controller keeps it only if its SDK range passes, then forwards
 * lifecycle, mute, pause and credentials.
 */
package advar;

import adcore.AdTypes.AdVendor;

public interface AdProvider {

    AdVendor getVendor();
    int getMinSdk();
    int getMaxSdk();
    void setSecret(String secret);
    void setToken(String token);
    boolean isReady();
    void onDestroy();
    void onPause();
    void onResume();
    void onStart();
    void onStop();
    void release();
    void start();
    void setProviderMuted(boolean muted);
    void setProviderPaused(boolean paused);

    void deactivate();

}
