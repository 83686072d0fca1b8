package base;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

/**
 * The build configuration every game shares: screen and dialog types, the servers and the
 * defaults of the game data.
 */
public interface BaseTypes {

    /**
     * Screen size buckets; the width and height are those of landscape, swapped in portrait.
     */
    enum SizeProfile {
        /**
         * Only landscape sizes are stored; getWidth picks the side for the orientation.
         */
        QVGA_320x240(320, 240),
        HVGA_480x320(480, 320),
        HD_1280x720(1280, 720),
        FHD_1920x1080(1920, 1080);

        private final int longSide;
        private final int shortSide;

        SizeProfile(int longSide, int shortSide) {
            this.longSide = longSide;
            this.shortSide = shortSide;
        }

        /**
         * For example, HD_1280x720 gives 1280 in landscape and 720 in portrait.
         */
        public int getWidth(boolean landscape) {
            return landscape ? longSide : shortSide;
        }
    }

    /**
     * The welcome dialog shown before play; stored in the game data by its code.
     */
    enum WelcomeDialogType {
        /**
         * The codes are stored in the game data, so they must keep their values.
         */
        NO_DIALOG(0),
        DIALOG_ACCEPT_ONLY(1);

        private final int code;

        WelcomeDialogType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unknown code falls back to def; for example, fromCode(5, NO_DIALOG) returns
         * NO_DIALOG.
         */
        public static WelcomeDialogType fromCode(int code, WelcomeDialogType def) {
            for (WelcomeDialogType t : values()) {
                if (t.code == code) return t;
            }
            return def;
        }
    }

    /**
     * Tint of the dimmed screen behind the libGDX dialogs.
     */
    Color dialogStyle = new Color(0f, 0f, 0f, 0.6f);

    boolean isAdsEnabled();
    int getLogLevel();
    boolean isOverlayEnabled();
    boolean isDebugEnabled();
    boolean isExitPromoIgnoreInterstitialAdsOff();

    /**
     * Each server is given as host, port, path and scheme; the backup config server mirrors the
     * primary one.
     */
    String getConfigServerHost();
    int getConfigServerPort();
    String getConfigServerPath();
    String getConfigServerScheme();
    String getBackupConfigServerHost();
    int getBackupConfigServerPort();
    String getBackupConfigServerPath();
    String getBackupConfigServerScheme();
    String getAdStatServerHost();
    int getAdStatServerPort();
    String getAdStatServerPath();
    String getAdStatServerScheme();
    String getStatServerHost();
    int getStatServerPort();
    String getStatServerPath();
    String getStatServerScheme();
    String getRewardServerHost();
    int getRewardServerPort();
    String getRewardServerPath();
    String getRewardServerScheme();
    String getAdServerUrl();

    String getStoreName();
    int getMinConfigVersion();
    int getMaxConfigVersion();
    int getVersionCode();
    boolean isReleaseBuild();
    boolean isConfigUpdateEnabled();
    String getPrefsPrefix();
    String getPrefsSuffix();

    // Defaults of the game data
    String getPrivacyPolicyUrl();
    List<String> getAmPubIds();
    boolean isConsentFeatureEnabled();
    boolean isAdsFreeInConsentFeatureEnabled();
    boolean isStatisticsSdksUseGdpr();
    boolean isAdsSdksUseGdpr();
    WelcomeDialogType getDialogType();
}
