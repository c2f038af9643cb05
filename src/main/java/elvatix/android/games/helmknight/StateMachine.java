package elvatix.android.games.helmknight;

public class StateMachine {
    private State currentState;
    private State[] states;

    private int top;

    public static final int MAX_STATES = 10;

    public StateMachine() {
        states = new State[MAX_STATES];
        top = 0;
        currentState = null;
    }

    /**
     * Capacity is fixed at MAX_STATES; an eleventh add throws ArrayIndexOutOfBoundsException. The
     * returned index is what changeState takes.
     */
    public int addState(State state) {
        int index = top;
        states[top++] = state;
        return index;
    }

    /**
     * Changes the current state of the machine
     * @param index - The index of the state in the machine
     */
    public void changeState(int index) {
        // The old state exits before the new one enters. Changing to the current index exits and
        // re-enters that state.
        if(currentState != null) {
            currentState.onExit();
        }
        currentState = states[index];
        currentState.onEnter();
    }

    public State getState(int index) {
        return states[index];
    }

    /**
     * Drops the current state without calling onExit.
     */
    public void changeStateToNull() {
        currentState = null;
    }

    /**
     * Clears all states, including the current one
     */
    public void clear() {
        // onExit is not called on the dropped current state.
        currentState = null;
        for(int i = 0; i < top; ++i) {
            states[i] = null;
        }
        top = 0;
    }

    /**
     * Calls the update method on the current state, if the current state is not null
     * @param delta - The time interval that has passed
     */
    public void update(double delta) {
        if(currentState != null) {
            currentState.update(delta);
        }
    }
}
