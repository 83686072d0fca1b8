// Stand-in for the Unity Ads SDK adapter: a simulated network (see SimulatedProvider).
package adapters;

import adcore.AdTypes.AdVendor;
import advar.AbstractAdController;

public class UnityProvider extends SimulatedProvider {

    public UnityProvider(AbstractAdController<?> controller) {
        super(controller, AdVendor.UNITY);
    }
}
