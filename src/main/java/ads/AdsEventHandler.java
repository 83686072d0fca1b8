package ads;

import com.brirelin.movetheline.MTLGameApplication;

/**
 * Receives the ad setup's events on behalf of the game application.
 */
public class AdsEventHandler {

    /**
     * The application is not kept; this handler holds no state.
     */
    public AdsEventHandler(MTLGameApplication application) {
    }
}
