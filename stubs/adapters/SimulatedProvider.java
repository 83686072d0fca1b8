// Stand-in for the ad network SDKs behind the vendor providers: a simulated network that loads,
// opens and closes an ad through the controller's callbacks. Fill is read at each request from the
// system property "mtl.ads.fill.<vendor name>", else "mtl.ads.fill" (default "true").
package adapters;

import adcore.AdTypes.AdVendor;
import advar.AbstractAdController;
import advar.AdProvider;

abstract class SimulatedProvider implements AdProvider {

    private final AbstractAdController<?> controller;
    private final AdVendor vendor;
    private boolean loaded;
    private boolean paused;
    private boolean active = true;
    String secret;
    String token;

    SimulatedProvider(AbstractAdController<?> controller, AdVendor vendor) {
        this.controller = controller;
        this.vendor = vendor;
    }

    boolean hasFill() {
        String fill = System.getProperty("mtl.ads.fill." + vendor.getName());
        return Boolean.parseBoolean(fill != null ? fill : System.getProperty("mtl.ads.fill", "true"));
    }

    /** Loads in the background while the network is active and not paused. */
    private void load() {
        if (!loaded && active && !paused) {
            request();
        }
    }

    /** Asks the network for an ad; the controller hears it loaded, or failed without fill. */
    private void request() {
        if (active && hasFill()) {
            loaded = true;
            controller.onVendorLoaded(vendor);
        } else {
            controller.onVendorFailed(vendor);
        }
    }

    @Override
    public AdVendor getVendor() {
        return vendor;
    }

    @Override
    public int getMinSdk() {
        return 0;
    }

    @Override
    public int getMaxSdk() {
        return 0;
    }

    @Override
    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    /** Shows the ad, watched to the end: opened, rewarded, closed; then the next one loads. */
    @Override
    public void start() {
        if (!loaded) {
            request();
        }
        if (!loaded) {
            return;
        }
        loaded = false;
        controller.onVendorOpened(vendor);
        controller.onVendorRewarded(vendor);
        controller.onVendorClosed(vendor);
        load();
    }

    @Override
    public void onStart() {
        load();
    }

    @Override
    public void onResume() {
        load();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        loaded = false;
        active = false;
    }

    @Override
    public void release() {
        loaded = false;
    }

    @Override
    public void setProviderMuted(boolean muted) {
    }

    @Override
    public void setProviderPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void deactivate() {
        loaded = false;
        active = false;
    }
}
