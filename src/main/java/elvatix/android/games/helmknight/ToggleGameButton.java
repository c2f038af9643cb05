/*
 * Game button that swaps between its up and down textures each time a release lands inside its
 * bounds, then calls the handler's onButtonUp.
 */
package elvatix.android.games.helmknight;

import android.view.MotionEvent;

public class ToggleGameButton extends GameButton {

    public ToggleGameButton() {

    }

    public ToggleGameButton(Texture up, Texture down) {
        super(up, down);
    }

    public void setUp() {
        this.setTexture(this.getTextureUp());
    }

    public void setDown() {
        this.setTexture(this.getTextureDown());
    }

    public void handleTouch(MotionEvent me) {
        // Cleared on every event, so touched is true only after a release inside the rect.
        this.setTouched(false);
        int action = me.getAction();
        if(action == MotionEvent.ACTION_UP) {
            SceneManager sceneManager = SceneManager.getInstance();
            int x = (int)sceneManager.convertXtoGL(me.getX());
            int y = (int)sceneManager.convertYtoGL(me.getY());
            if(getRect().contains(x, y)) {
                this.setTouched(true);
                // Textures are compared by reference; if the current one is neither up nor down
                // nothing swaps, but the handler is still called.
                if(getTexture() == getTextureUp())
                    setTexture(getTextureDown());
                else if(getTexture() == getTextureDown())
                    setTexture(getTextureUp());
                getHandler().onButtonUp();
            }
        }
    }

}
