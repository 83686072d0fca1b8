/*
 * Reports enabled and loaded state and a label; AdManager extends it.
 */
package advar;

public interface AdStatusSource {

    boolean isEnabled();
    boolean isLoaded();

    String getLabel();

}
