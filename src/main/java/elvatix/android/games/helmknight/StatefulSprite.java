/*
 * Game sprite that owns a StateMachine and remembers the index of its current state, with -1
 * meaning none after construction or removeAllStates. setCurrentState passes the index to the
 * machine, and update advances the machine before the sprite's own update.
 */
package elvatix.android.games.helmknight;

public abstract class StatefulSprite extends GameSprite {
    private StateMachine stateMachine;
    private int currentState;

    public StatefulSprite(int numberOfAnimations, Game game) {
        super(numberOfAnimations, game);
        stateMachine = new StateMachine();
        currentState = -1;
    }

    public int addState(State state) {
        return stateMachine.addState(state);
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        stateMachine.changeState(currentState);
    }

    public void removeAllStates() {
        stateMachine.clear();
        currentState = -1;
    }

    public State getState(int index) {
        return stateMachine.getState(index);
    }

    public int getCurrentState() {
        return currentState;
    }

    public void update(double dt) {
        stateMachine.update(dt);
        super.update(dt);
    }

}
