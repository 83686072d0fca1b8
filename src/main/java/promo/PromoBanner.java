package promo;

import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.coins.CoinsManager;

import java.util.EnumSet;
import java.util.Random;
import java.util.Set;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdRequestType;
import adcore.AdTypes.AdVendor;
import advar.AdManager;
import advar.AdManagerSetup;
import advar.AdPartListener;
import advar.StringHolder;
import app.common.Telemetry;
import config.BaseAppSettings;
import gfx.LayoutEvent;
import ui.LayoutAware;

/**
 * Chooses what the promo banner under the screens advertises. Each refresh asks the manager for a
 * part of the banner placement, or of the fallback placement when the first has none, among the
 * enabled vendors; a new choice is reported to the part listener. As a LayoutAware banner it lets
 * the screen take its height into the layout.
 */
public class PromoBanner implements AdManagerSetup, LayoutAware {

    private AdManager manager;
    private final AdPlacement placement;
    private final AdPlacement fallback;
    private final Telemetry telemetry;
    private final boolean useWhiteList;
    private final AdPartListener partListener;
    private final AdRequestType requestType;
    /**
     * Starts with only the maker's own games; setVendorEnabled adds or removes vendors from this
     * set.
     */
    private final Set<AdVendor> vendors = EnumSet.of(AdVendor.SELF_GAME);
    private final Random random = new Random();

    /**
     * False until setEnabled, or setVendorEnabled with a null vendor, turns it on; no part is
     * picked meanwhile.
     */
    private boolean enabled;
    private AdPart part;
    /**
     * Counts new choices over this banner's life and is passed to the listener as the show number.
     */
    private int shows;

    public PromoBanner(AdManager manager, AdPlacement placement, AdPlacement fallback, CoinsManager.RewardType rewardType,
                       Telemetry telemetry, String promoPath, BaseAppSettings settings, boolean useWhiteList,
                       AdPartListener partListener, AdRequestType requestType) {
        this.manager = manager;
        this.placement = placement;
        this.fallback = fallback;
        this.telemetry = telemetry;
        this.useWhiteList = useWhiteList;
        this.partListener = partListener;
        this.requestType = requestType;
    }

    @Override
    public void attachManager(AdManager adManager) {
        manager = adManager;
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    /**
     * A null vendor stands for the banner as a whole: the choice is made again.
     */
    @Override
    public void setVendorEnabled(AdVendor adVendor, boolean on) {
        if (adVendor != null) {
            if (on) vendors.add(adVendor);
            else vendors.remove(adVendor);
        } else {
            enabled = on;
        }
        refresh();
    }

    /**
     * The banner was placed again; the choice is renewed for the new screen.
     */
    @Override
    public void onLayout(LayoutEvent layout) {
        refresh();
    }

    /**
     * Runs on every change of manager, enabled state, vendors and layout. A choice equal to the
     * current part is not reported again, so repeated layouts of one choice count once.
     */
    private void refresh() {
        AdPlacement from = placement;
        AdPart chosen = null;
        if (enabled && manager != null) {
            chosen = pick(placement);
            // The fallback is asked only when it is a different placement, so one placement is
            // never asked twice.
            if (chosen == null && fallback != placement) {
                from = fallback;
                chosen = pick(fallback);
            }
        }
        if (chosen != null && chosen != part) {
            shows++;
            // Uses the block of the placement the part came from, so the index and size describe
            // the list it was picked from.
            AdBlock block = manager.getAdBlock(from);
            partListener.onPartShown(chosen, shows, block.getParts().indexOf(chosen), block.getParts().size());
            telemetry.logEvent("promo_banner_" + chosen.getKey());
        }
        // Set to null when nothing was picked, so the same part picked later counts as a new show.
        part = chosen;
    }

    private AdPart pick(AdPlacement target) {
        // Draws a fresh random number on each call, so identical inputs can yield a different
        // part.
        return manager.pickPart(target, vendors, requestType, useWhiteList, manager.getAdData().getPartBonus(),
                random.nextFloat(), null, new StringHolder(null));
    }

    public void onDestroy() {
        enabled = false;
        part = null;
    }
}
