/*
 * Owns the one active Scene and forwards update, render, back-button, pause and resume calls to
 * it, doing nothing when no scene is set. Switching goes through replaceScene, which cleans up the
 * old scene before calling init on the new one. Saving stores the scene's class name plus the
 * scene's own data in a Bundle. Restoring is split in two: scheduleRestore stashes the Bundle in
 * DataStore, and loadState later rebuilds the scene by reflection. The manager also maps view
 * coordinates onto a fixed 480 by 320 logical space and starts external market, mail and web
 * intents.
 */
package elvatix.android.games.helmknight;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class SceneManager {
    private static SceneManager manager;
    
    /**
     * The fixed logical screen size that scenes lay out against; convertXtoGL and convertYtoGL
     * scale view coordinates into it.
     */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 320;
    public static final int WIDTH_BY_2 = WIDTH / 2;
    public static final int HEIGHT_BY_2 = HEIGHT / 2;
    
    private Scene currentScene;
    private int viewWidth, viewHeight;
    
    /**
     * Set in onPause and cleared in onResume; other code reads it through getWasPaused.
     */
    private boolean wasPaused;
    
    /**
     * True from scheduleRestore until loadState runs.
     */
    private boolean shouldLoad;
    
    /**
     * Bundle key holding the fully qualified class name that loadState later passes to
     * Class.forName.
     */
    private static String SCENE_NAME = "SceneName";
    
    
    public SceneManager() {
        currentScene = null;
        
        wasPaused = false;
        shouldLoad = false;
    }
    
    public static SceneManager getInstance() {
        if (manager == null) {
            manager = new SceneManager();
        }
        
        return manager;
    }
    
    /**
     * Frees the graphic buffers of the old instance before dropping the reference.
     */
    public static void releaseInstance() {
        if (manager != null) {
            manager.cleanup();
        }
        manager = null;
    }
    
    /**
     * Buffers are freed only when a scene exists, which matches onResume rebuilding them only in
     * that case.
     */
    public void onPause() {
        wasPaused = true;
        
        if (currentScene != null) {
            currentScene.onPause();
            
            GraphicObject.freeBuffers();
        }
    }
    
    public boolean getWasPaused() {
        return wasPaused;
    }
    
    // When resuming the game, we might have lost the GL context
    // So, we will re init() all the buffers and resources
    public void onResume() {
        wasPaused = false;
        
        if (currentScene != null) {
            Log.d("SceneManager", "Resuming");
            // Buffers are rebuilt before the scene's onResume, so the scene can reassign its
            // textures at that point, as SettingsScene does.
            GraphicObject.initializeBuffers();
            
            currentScene.onResume();
            
            SoundManager.getInstance().onResume();
        }
    }
    
    public void replaceScene(Scene scene) {
        // Holds the same lock as saveState and loadState, so a switch can't interleave with them;
        // loadState calls this while already holding the lock, which works because Java monitors
        // are reentrant.
        synchronized(this) {
            if (currentScene != null)
                currentScene.cleanup();
            
            currentScene = scene;
            currentScene.init();
        }
    }
    
    public void cleanup() {
        GraphicObject.freeBuffers();
    }
    
    public void initialize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
    
    public float convertXtoGL(float x) {
        // With a view 960 pixels wide, x = 480 becomes (480 / 960) * 480 = 240; initialize must
        // have set the view size first.
        return (x / viewWidth) * WIDTH;
    }
    
    public float convertYtoGL(float y) {
        return (y / viewHeight) * HEIGHT;
    }
    
    public void updateScene(double dt) {
        if (currentScene != null) {
            currentScene.update(dt);
        }        
    }
    
    public void renderScene(GL10 gl) {
        if (currentScene != null)
            currentScene.render(gl);
    }
    
    public void saveState(Bundle bundle) {
        synchronized(this) {
            if (currentScene != null) {
                bundle.putString(SCENE_NAME, currentScene.getClass().getName());
                currentScene.saveState(bundle);
                
                Log.w("SceneManager", "Saving Scene: " + currentScene.getClass().getName());
            }
        }
    }
    
    public void loadState() {
        synchronized(this){
            // Cleared first, so the restore is attempted only once even if rebuilding the scene
            // throws.
            shouldLoad = false;
        
            Bundle bundle = DataStore.getInstance().getSaveBundle();
            
            String sceneName = bundle.getString(SCENE_NAME);
            Log.w("SceneManager", "Loading Scene: " + sceneName);
            
            try {
                // The saved class needs a public no-argument constructor; any exception in this
                // block, including a missing name, falls back to a new MainScene.
                Class<?> sceneClass = Class.forName(sceneName);

                replaceScene((Scene) sceneClass.newInstance());

                // The scene's data is loaded after replaceScene has called init, so the saved
                // values overwrite whatever init set.
                currentScene.loadState(bundle);
            } catch (Exception e) {
                e.printStackTrace();
                
                // Scene switch failed!
                replaceScene(new MainScene());
            }
            
            // Released whether the restore succeeded or fell back.
            DataStore.getInstance().releaseSaveBundle();
        }
    }
    
    /**
     * This only flags the restore; loading happens later when a caller sees isRestoreScheduled()
     * and calls loadState().
     */
    public void scheduleRestore(Bundle bundle) {
        shouldLoad = true;
        DataStore.getInstance().createSaveBundle(bundle);
    }
    
    public boolean isRestoreScheduled() {
        return shouldLoad;
    }
    
    public void openMarketPage() {        
        Uri pub = Uri.parse("market://search?q=pub:Sample_Studio");
        Intent openMarket = new Intent(Intent.ACTION_VIEW, pub);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than from an Activity.
        openMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ResourceManager.getInstance().getApplicationContext().startActivity(openMarket);
    }
    
    public void openEmailPage() {
        Intent sendMail = new Intent(Intent.ACTION_SEND);
        sendMail.setType("text/html");
        sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
        sendMail.putExtra(Intent.EXTRA_TEXT, "");
        sendMail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ResourceManager.getInstance().getApplicationContext().startActivity(sendMail);        
    }
    
    public void openBlog() {
        Uri blogPage = Uri.parse("http://blog.example/");
        Intent openBlogPage = new Intent(Intent.ACTION_VIEW, blogPage);
        openBlogPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        ResourceManager.getInstance().getApplicationContext().startActivity(openBlogPage);
    }
    
    // Returns whether the current scene consumed it or not
    public boolean handleBackButton() {
        if (currentScene != null) {
            // The scene's return value tells the caller whether the press was consumed; with no
            // scene, false lets the default handling go ahead.
            return currentScene.onBackPressed();
        }
        
        return false;
    }
    
    public void hideAd() {
    }
    
    public void showAd() {
    }
}
