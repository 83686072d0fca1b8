// Stand-in for the AdMob (Google Mobile Ads) SDK adapter: a simulated network (see SimulatedProvider).
package adapters;

import adcore.AdTypes.AdVendor;
import advar.AbstractAdController;

public class AdMobProvider extends SimulatedProvider {

    public AdMobProvider(AbstractAdController<?> controller) {
        super(controller, AdVendor.ADMOB);
    }
}
