package lifecycle;

/**
 * Activity lifecycle as an ad SDK wants to hear it.
 */
public interface AdLifecycle {

    void onCreate();

    void onDestroy();

    void onPause();

    /**
     * Comes between onStop and onStart when the activity returns to the foreground.
     */
    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
