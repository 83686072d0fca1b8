package adcore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes values for use inside request URLs.
 */
public final class QueryParams {

    /**
     * Returns the value escaped as one path segment; the name only labels a missing value.
     */
    public static String param(String name, String value) {
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
        try {
            // URLEncoder form-encodes a space as "+"; turning it into "%20" keeps it a space in a
            // path. A literal "+" is already "%2B" and is not affected.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
