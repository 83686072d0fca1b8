/*
 * Supplies a context object of the caller-chosen generic type.
 */
package app.common;

public interface ContextProvider<Ctx> {
    Ctx getContext();
}
