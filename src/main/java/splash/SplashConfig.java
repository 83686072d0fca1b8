package splash;

import com.badlogic.gdx.graphics.Color;

public final class SplashConfig {

    /**
     * Background behind the menu and the welcome dialog, set when the splash hands over.
     */
    public static final Color DEFAULT_BACKGROUND = new Color(0.12f, 0.12f, 0.16f, 1f);

    /**
     * Each logo state sits beside its SKIPPING_ state. Keep this declaration order wherever
     * ordinal or compareTo is used.
     */
    public enum SplashStates {
        NONE, COMPANY_LOGO, SKIPPING_COMPANY_LOGO, GAME_LOGO, SKIPPING_GAME_LOGO, ESRB_LOGO,
        SKIPPING_ESRB_LOGO, LOADING, LOADING_ADD, GOTO_MAIN_MENU
    }
}
