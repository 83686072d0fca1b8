package promo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.coins.CoinsManager;

import java.util.EnumSet;
import java.util.Random;
import java.util.Set;

import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdRequestType;
import adcore.AdTypes.AdVendor;
import advar.AdLoader;
import advar.AdManager;
import advar.AdPartListener;
import advar.StringHolder;
import app.common.Telemetry;
import app.screen.BaseGameScreen;
import base.BaseTypes;
import config.BaseAppSettings;
import ui.ConfirmListener;

/**
 * Offers one of the maker's own games in the game's confirm overlay: the exit promo, or the main
 * menu notice when the request comes with nothing to run afterwards. Which game, and whether the
 * app allows it now, is the manager's choice.
 */
public class PromoDialog implements AdLoader, ConfirmListener {

    private static final Set<AdVendor> PROMO_VENDORS = EnumSet.of(AdVendor.SELF_GAME);

    private final AdPlacement placement;
    private final AdManager manager;
    private final CoinsManager.RewardType rewardType;
    private final Telemetry telemetry;
    private final String promoPath;
    private final BaseGameScreen<?, ?, ?> game;
    private final boolean useWhiteList;
    private final AdPartListener partListener;
    private final AdRequestType requestType;
    private final boolean showImage;
    /**
     * When set, a second offer during this object's life is refused with the reason "once".
     */
    private final boolean oncePerRun;
    private final Random random = new Random();

    private int shows;
    private AdPart offered;
    private Runnable onAccept;
    private Runnable onDecline;
    private Texture texture;

    public PromoDialog(AdPlacement placement, AdManager manager, CoinsManager.RewardType rewardType, Telemetry telemetry,
                       String promoPath, BaseGameScreen<?, ?, ?> game, BaseAppSettings settings, boolean useWhiteList,
                       AdPartListener partListener, AdRequestType requestType, boolean showImage, boolean oncePerRun) {
        this.placement = placement;
        this.manager = manager;
        this.rewardType = rewardType;
        this.telemetry = telemetry;
        this.promoPath = promoPath;
        this.game = game;
        this.useWhiteList = useWhiteList;
        this.partListener = partListener;
        this.requestType = requestType;
        this.showImage = showImage;
        this.oncePerRun = oncePerRun;
    }

    /**
     * Never null: when nothing is offered the result is a SITE part whose key is the reason. With
     * show set, a SELF_GAME result is on screen and onLoad (accepted) or onFail (declined) runs
     * when the player answers.
     */
    @Override
    public AdPart loadAd(boolean show, Runnable onLoad, Runnable onFail) {
        // Callbacks mean the configured placement (the exit promo); with neither callback the
        // request is the main menu notice.
        AdPlacement target = onLoad != null || onFail != null ? placement : AdPlacement.MAIN_MENU_NOTICE;
        // A preset reason skips the manager. Otherwise the holder goes to pickPart, and its value
        // becomes the key of the empty result.
        StringHolder reason = new StringHolder(oncePerRun && shows > 0 ? "once" : null);
        AdPart part = reason.getValue() != null ? null : manager.pickPart(target, PROMO_VENDORS, requestType,
                useWhiteList, manager.getAdData().getPartBonus(), random.nextFloat(), null, reason);
        // Anything other than SELF_GAME counts as nothing offered. The SITE part carries the
        // reason, which may be null, as its key.
        if (part == null || part.getAdType() != AdVendor.SELF_GAME) {
            telemetry.logEvent("promo_none_" + reason.getValue());
            return new AdPart(AdVendor.SITE, reason.getValue(), 0, 0, 0, null, null, null, null, null);
        }
        // Without show, the part is returned but not displayed and not counted in shows.
        if (show) {
            offer(target, part, onLoad, onFail);
        }
        return part;
    }

    private void offer(AdPlacement target, AdPart part, Runnable onLoad, Runnable onFail) {
        // shows is also the confirm code; onConfirm ignores any answer whose code is not the
        // latest.
        shows++;
        offered = part;
        onAccept = onLoad;
        onDecline = onFail;
        game.createOverlay(null, BaseTypes.dialogStyle);
        if (showImage && part.getImage() != null) {
            // Only one texture is held, so the previous promo image is disposed before the next
            // one loads.
            if (texture != null) texture.dispose();
            // The image name is appended to promoPath as is: "promo/" plus "game.png" gives
            // "promo/game.png".
            texture = new Texture(Gdx.files.internal(promoPath + part.getImage()));
            game.setOverlayTexture(texture);
        }
        AdBlock block = manager.getAdBlock(target);
        partListener.onPartShown(part, shows, block.getParts().indexOf(part), block.getParts().size());
        telemetry.logEvent("promo_show_" + part.getKey());
        game.showConfirmDialog(part.getTitle(), part.getText(), shows, this);
    }

    /**
     * Accepting opens the promoted game's link; for a coins promo the link carries this
     * installation's id, so the reward server can credit the player.
     */
    @Override
    public void onConfirm(int code, boolean accepted) {
        // Stale answers and repeat answers to one offer are ignored; offered is cleared on the
        // first answer.
        if (offered == null || code != shows) return;
        AdPart part = offered;
        // Cleared before any link or callback runs, so a confirm arriving during them does
        // nothing.
        offered = null;
        Runnable next = accepted ? onAccept : onDecline;
        telemetry.logEvent((accepted ? "promo_open_" : "promo_decline_") + part.getKey());
        if (accepted && part.getUrl() != null) {
            String url = part.getUrl();
            if (rewardType == CoinsManager.RewardType.COINS) {
                // A URL without '?' gets "?referrer=" plus the id; one containing "?a=1" gets
                // "&referrer=" plus the id after it.
                url += (url.indexOf('?') < 0 ? "?" : "&") + "referrer=" + manager.getId();
            }
            game.getHost().getLinks().openUrl(url);
        }
        // The follow-up runs after the link opens, for accept and decline alike; a null callback
        // is skipped.
        if (next != null) next.run();
    }

    @Override
    public boolean isAvailable() {
        // Checks only that the placement has a block and the once-per-run limit; it does not
        // ensure that pickPart finds a part.
        return manager.getAdBlock(placement) != null && !(oncePerRun && shows > 0);
    }

    @Override
    public void onDestroy() {
        // Clearing offered turns any later answer into a no-op.
        offered = null;
        if (texture != null) texture.dispose();
        texture = null;
    }
}
