/*
 * Declares a single no-argument refresh method for implementers to supply.
 */
package dialog;

public interface Refreshable {

	void refresh();

}
