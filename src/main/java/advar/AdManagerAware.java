/*
 * Implemented by objects that need the AdManager handed to them.
 */
package advar;

public interface AdManagerAware {

    void attachManager(AdManager adManager);
}
