/*
 * Logs events and manages enabled state, session, user id and flushing.
 */
package app.common;

public interface Telemetry {
    void logEvent(String event);
    void setEnabled(boolean enabled);
    String getSessionId();
    void flush();
    void setUserId(String userId);
}
