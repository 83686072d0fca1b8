/*
 * Shows one text message per call.
 */
package app.common;

public interface TextSink {
    void showMessage(String text);
}
