/*
 * The lifecycle that every screen implements for SceneManager: init when it becomes current,
 * update and render every frame, pause and resume hooks, back handling that reports whether it was
 * consumed, cleanup when replaced, and Bundle save and load.
 */
package elvatix.android.games.helmknight;

import android.os.Bundle;

import javax.microedition.khronos.opengles.GL10;

public interface Scene {
    public void init();
    public void update(double dt);
    public void render(GL10 gl);
    
    public void onPause();
    public void onResume();
    
    public boolean onBackPressed();
    
    public void cleanup();
    
    public void saveState(Bundle stateBundle);
    public void loadState(Bundle stateBundle);
}
