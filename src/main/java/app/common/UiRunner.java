/*
 * Runs a Runnable on the UI thread.
 */
package app.common;

public interface UiRunner {
    void runOnUiThread(Runnable task);
}
