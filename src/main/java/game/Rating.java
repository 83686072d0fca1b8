package game;

import app.common.Preferences;

/**
 * Remembers whether the player agreed to rate the game; agreeing opens the game's store page.
 */
public class Rating {

    private static final String KEY = "rated";

    private final Preferences prefs;
    private final Links links;
    private final StoreInfo storeInfo;

    public Rating(Preferences prefs, Links links, StoreInfo storeInfo) {
        this.prefs = prefs;
        this.links = links;
        this.storeInfo = storeInfo;
    }

    public void setRated(boolean rated) {
        // Saved before the store opens, so it stays rated even when no store app handles the link.
        prefs.putBoolean(KEY, rated).apply();
        if (rated) {
            links.openUrl(storeInfo.getAppLink());
        }
    }

    public boolean isRated() {
        // False until the player agrees.
        return prefs.getBoolean(KEY, false);
    }
}
