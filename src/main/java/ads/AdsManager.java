package ads;

import java.util.Map;

import advar.AdConfig;
import app.screen.GameHost;
import platformads.AndroidAdsPlatform;

/**
 * The ad setup handed to the host at start: platform, event handler, the text used where an ad
 * text is missing, and the ad settings. The ads themselves run through advar.AdManager.
 */
public class AdsManager<T extends GameHost<?>> {

    /**
     * None of the arguments is kept; the object holds no state.
     */
    public AdsManager(T host, AdConfig config, AndroidAdsPlatform platform, AdsEventHandler handler,
                      String missingText, Map<String, String> adsSettings) {
    }
}
