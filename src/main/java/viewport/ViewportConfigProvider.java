/*
 * Supplies the ViewportConfig on request through a single getter.
 */
package viewport;

public interface ViewportConfigProvider {

    ViewportConfig getViewportConfig();
}
