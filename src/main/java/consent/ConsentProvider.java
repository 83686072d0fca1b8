package consent;

/**
 * Makes the consent form to show, or null when there is nothing to ask.
 */
public interface ConsentProvider<A> {
    /**
     * Callers must check for null before showing anything.
     */
    Consent<A> createConsent();
}
