package gdpr;

import android.app.Activity;
import android.content.Context;

import adapters.ConsentForm;
import app.common.ContextProvider;
import app.common.ResultHandler;
import app.common.TaskPoster;
import consent.Consent;

/**
 * The consent form for the ad publisher ids, with the privacy policy link. It is made by the
 * application (its context and main-thread poster), holds what init gives it and is shown on the
 * main thread.
 */
public class AndroidConsent implements Consent<Activity> {

    private final TaskPoster mainThread;
    private String[] pubIds;
    private String privacyUrl;

    public AndroidConsent(ContextProvider<Context> contextProvider, TaskPoster mainThread) {
        this.mainThread = mainThread;
    }

    /**
     * Must come before show: the form reads both fields when its task runs, and they are null
     * until set.
     */
    public void init(String[] pubIds, String privacyUrl) {
        this.pubIds = pubIds;
        this.privacyUrl = privacyUrl;
    }

    @Override
    public void show(final Activity activity, final ResultHandler<Boolean> onAnswer) {
        // Posted to the main thread whatever thread calls show. The answer reaches onAnswer from
        // the form.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                ConsentForm.show(activity, pubIds, privacyUrl, onAnswer);
            }
        });
    }
}
