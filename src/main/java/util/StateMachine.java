package util;

/**
 * Holds the current state and the seconds spent in it. The initial state is not entered; only
 * setState reports exit and enter to the listener.
 */
public class StateMachine<S> {

    private final StateListener<S> listener;
    private S state;
    private float stateTime;

    public StateMachine(StateListener<S> listener, S initial) {
        this.listener = listener;
        this.state = initial;
    }

    public void update(float dt) {
        // Time grows before updateState runs, so the listener already sees this step included.
        stateTime += dt;
        listener.updateState(state, dt);
    }

    /**
     * Setting the current state again still exits and re-enters it and resets the time.
     */
    public void setState(S s) {
        S old = state;
        state = s;
        // Reset before both callbacks, so onStateExit and onStateEnter both read zero elapsed
        // time.
        stateTime = 0f;
        listener.onStateExit(old);
        listener.onStateEnter(s);
    }

    /**
     * Changes the state without callbacks and keeps the given elapsed time.
     */
    public void switchState(S s, float stateTime) {
        state = s;
        this.stateTime = stateTime;
    }

    public S getState() {
        return state;
    }

    public float getStateTime() {
        return stateTime;
    }
}
