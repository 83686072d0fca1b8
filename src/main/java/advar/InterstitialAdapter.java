package advar;

import adcore.AdTypes.AdPlacement;
import app.common.DialogListener;

/**
 * The interstitial controller as the activity and the screens see it.
 */
public interface InterstitialAdapter extends AdManagerAware {

    /**
     * Adds a further placement with its own receiver, tracker and part listener.
     */
    void addPlacement(AdPlacement placement, AdRewardReceiver receiver, AdStatsTracker tracker, AdPartListener partListener);

    /**
     * May be null when ads are disabled; then nothing is shown.
     */
    void setAdController(AbstractAdController<?> controller);

    /**
     * True when the adapter has an ad ready to show.
     */
    boolean isLoaded();

    void show(DialogListener listener);

    /**
     * Lifecycle calls passed on from the activity that owns the adapter.
     */
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onDestroy();
}
