/*
 * Callback receiving one result of generic type S.
 */
package app.common;

public interface ResultHandler<S> {
    void accept(S result);
}
