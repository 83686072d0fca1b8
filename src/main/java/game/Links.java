package game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.common.ContextProvider;

/**
 * Opens links in the app the system picks (an ACTION_VIEW intent); a missing context or handling
 * app leaves it unopened.
 */
public class Links {

    private final ContextProvider<?> contextProvider;
    private final String privacyPolicyUrl;

    public Links(ContextProvider<?> contextProvider, String privacyPolicyUrl) {
        this.contextProvider = contextProvider;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void openUrl(String url) {
        // With no provider the context is null, and nothing opens.
        Object c = contextProvider != null ? contextProvider.getContext() : null;
        // The provider's context may be of any type; only an Android Context can start the view.
        if (!(c instanceof Context) || url == null) return;
        // Uri.parse does not check the URL; a bad one fails only when no app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Outside an Activity the view needs a task of its own.
        if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ((Context) c).startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The policy URL from the build settings.
     */
    public void openPrivacyPolicy() {
        // A null URL in the build settings opens nothing.
        openUrl(privacyPolicyUrl);
    }
}
