package notification;

import android.content.Context;

import app.common.ContextProvider;

/**
 * The app's local-notification handle given to the game application: package id and the
 * activity context to notify from.
 */
public class LocalNotifier {

    /**
     * A provider is held rather than a Context, so this object never stores an activity itself.
     */
    private final String packageId;
    private final ContextProvider<Context> contextProvider;

    public LocalNotifier(String packageId, ContextProvider<Context> contextProvider) {
        this.packageId = packageId;
        this.contextProvider = contextProvider;
    }
}
