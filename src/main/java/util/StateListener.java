package util;

/**
 * Receives the state changes and per-step updates of a StateMachine.
 */
public interface StateListener<S> {

    void onStateEnter(S state);

    void onStateExit(S state);

    /**
     * Called on every update with the current state and that step's seconds.
     */
    void updateState(S state, float dt);
}
