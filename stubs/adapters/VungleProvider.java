// Stand-in for the Vungle SDK adapter: a simulated network (see SimulatedProvider).
package adapters;

import adcore.AdTypes.AdVendor;
import advar.AbstractAdController;

public class VungleProvider extends SimulatedProvider {

    public VungleProvider(AbstractAdController<?> controller) {
        super(controller, AdVendor.VUNGLE);
    }
}
