package mediation;

import advar.AbstractAdController;
import advar.AdHost;

import adcore.AdTypes.AdVendor;
import util.VendorFlag;

import java.util.List;

/**
 * The controller the app mediates its ad networks with; all behaviour is the base controller's.
 */
public class MediationController<ANH extends AdHost> extends AbstractAdController<ANH> {

    /**
     * Hands the host and the vendor flag list unchanged to the base controller.
     */
    public MediationController(ANH host, List<VendorFlag<AdVendor, Boolean>> vendors) {
        super(host, vendors);
    }
}
