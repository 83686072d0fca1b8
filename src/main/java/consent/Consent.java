package consent;

/**
 * A consent form for the given publisher ids, linking to the privacy policy.
 */
public interface Consent<A> {
    String[] getPubIds();

    String getPrivacyUrl();
}
