/*
 * Accepts string key/value pairs, one pair per call.
 */
package app.common;

public interface KeyValueSink {
    void logPair(String key, String value);
}
