package consent;

import app.common.ResultHandler;

/**
 * A consent form for the given publisher ids, linking to the privacy policy.
 */
public interface Consent<A> {
    /**
     * Shows the form in the activity; the handler gets the answer (true for personalized ads).
     */
    void show(A activity, ResultHandler<Boolean> onAnswer);
}
