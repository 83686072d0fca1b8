/*
 * A no-argument action with no result, run through call.
 */
package util;

public interface Callback {

    void call();
}
