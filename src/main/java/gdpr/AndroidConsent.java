package gdpr;

import android.app.Activity;
import android.content.Context;

import app.common.ContextProvider;
import app.common.TaskPoster;
import consent.Consent;

/**
 * The consent form for the ad publisher ids, with the privacy policy link. It is made by the
 * application (its context and main-thread poster) and holds what init gives it.
 */
public class AndroidConsent implements Consent<Activity> {

    private String[] pubIds;
    private String privacyUrl;

    public AndroidConsent(ContextProvider<Context> contextProvider, TaskPoster mainThread) {
    }

    public void init(String[] pubIds, String privacyUrl) {
        this.pubIds = pubIds;
        this.privacyUrl = privacyUrl;
    }

    @Override
    public String[] getPubIds() {
        return pubIds;
    }

    @Override
    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
