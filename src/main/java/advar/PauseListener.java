/*
 * Receives pause state changes; AbstractAdController forwards them to every provider.
 */
package advar;

public interface PauseListener {

    void setPaused(boolean paused);
}
