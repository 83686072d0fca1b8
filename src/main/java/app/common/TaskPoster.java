/*
 * Accepts Runnable tasks for the implementation to run.
 */
package app.common;

public interface TaskPoster {
    void post(Runnable task);
}
