package adcore;

import java.util.Locale;

/**
 * Holder of the ad enums shared by the ad layer, the screens and the settings.
 */
public final class AdTypes {

    public enum AdVendor {
        ADMOB, UNITY, VUNGLE, CHARTBOOST, SELF_GAME, SITE;

        /** Stable id used in counters and in the statistics URL. */
        public String getName() {
            // Locale.ROOT keeps the id the same on every device locale, for example "self_game".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum AdPlacement {
        GAME_WIN_SCREEN_INTERSTITIAL, GAME_WIN_SCREEN_BANNER, GAME_DEFAULT_BANNER, GAME_DEFAULT_REWARDED_VIDEO,
        EXIT_GAME_TEXT_DIALOG, MAIN_MENU_NOTICE, IN_GAME_TEXT_DIALOG, END_PACK_TEXT_DIALOG
    }

    public enum AdFormat { INTERSTITIAL, BANNER }

    public enum AdPolicy { BY_TIME_AND_END_LEVEL }

    /**
     * The only request type shown; it is passed through to pickPart.
     */
    public enum AdRequestType { SKIP }

    public enum Platform { NATIVE, GDX }

    public enum PromoType { EXIT_GAME_PROMO_DIALOG, MAIN_MENU_PROMO_MESSAGE }

    public enum Option { USE_EXTERNAL_STORAGE }

    public enum PermissionType { POST_NOTIFICATIONS }
}
