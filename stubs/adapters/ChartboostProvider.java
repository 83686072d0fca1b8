// Stand-in for the Chartboost SDK adapter: a simulated network (see SimulatedProvider).
package adapters;

import adcore.AdTypes.AdVendor;
import advar.AbstractAdController;

public class ChartboostProvider extends SimulatedProvider {

    public ChartboostProvider(AbstractAdController<?> controller) {
        super(controller, AdVendor.CHARTBOOST);
    }
}
