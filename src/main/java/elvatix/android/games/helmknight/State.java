package elvatix.android.games.helmknight;

/**
 * An abstract class that represents a state to be used in a StateMachine
 *
 */

public abstract class State {
    /**
     * Unchanged state
     */
    public static final int STATE_UNCHANGED = -1;


    /**
     * Called when the state is entered
     */
    public abstract void onEnter();

    /**
     * Called when the state is exited
     */
    public abstract void onExit();

    /**
     * Called to update the state
     * @param delta - The time interval that has passed
     */
    public abstract void update(double delta);
}
