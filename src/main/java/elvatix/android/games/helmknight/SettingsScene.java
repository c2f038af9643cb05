/*
 * Shows a two-choice menu for picking the control scheme, touch or tilt, over a sky and settings
 * background. init lays out the graphics and wires selection callbacks that swap each item between
 * its plain and highlighted textures. It then loads the saved choice into the menu and sends all
 * touches to it. assignTextures applies every texture again and is also called from onResume. On
 * cleanup the selected index is written to settings data only if a selection happened, and the
 * touch handler is released; back returns to MainScene.
 */
package elvatix.android.games.helmknight;

import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class SettingsScene implements Scene {
    /**
     * These values serve as the index into controlItems, as the saved control setting, and as the
     * first argument to getTextureAt; the second argument is 0 for the plain look and 1 for the
     * selected look.
     */
    public static final int TOTAL_CONTROL_SCHEMES = 2;
    public static final int CONTROL_TOUCH = 0;
    public static final int CONTROL_TILT = 1;
    
    private static final String SELECTED_OPTION_KEY = "SelectedOptionKey";
    
    private GameMenuItem[] controlItems;
    private GameMenu controlsMenu;
    
    private GraphicObject backgroundSky, background, selectControlMessage;
    private UniformSpriteSheet menus;
    
    /**
     * Reset in init and set by either item's onSelect; cleanup writes settings only when it is
     * true.
     */
    private boolean changesMade;
        
    public SettingsScene() {
        backgroundSky = new GraphicObject();
        
        background = new GraphicObject();
        
        selectControlMessage = new GraphicObject();
                
        controlItems = new GameMenuItem[TOTAL_CONTROL_SCHEMES];
        for (int i = 0; i < TOTAL_CONTROL_SCHEMES; i++) {
            controlItems[i] = new GameMenuItem();
        }
    }
        
    public void cleanup() {
        // Update the primary save data with the recently changed options
        if (changesMade) {
            // The menu's current index is stored directly as the control setting, so 0 means touch
            // and 1 means tilt.
            int selectedIndex = controlsMenu.getSelectedIndex();
            
            GameDataHelper gdh = GameDataHelper.getInstance();
            gdh.setSettingsData(GameDataHelper.SettingsData.SETTINGS_CONTROL, selectedIndex);
            gdh.commitSettingsData();
        }
        
        // Released so touches stop reaching this scene's menu after it has been replaced.
        InputManager.getInstance().releaseTouchHandler();
    }
        
    public void init() {
        // Hide ads if any
        SceneManager.getInstance().hideAd();
        
        changesMade = false;
        
        // Initialize all the graphic objects
        background.setScale(SceneManager.WIDTH, SceneManager.HEIGHT);
        background.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
        
        backgroundSky.setScale(SceneManager.WIDTH, SceneManager.HEIGHT);
        backgroundSky.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
        
        selectControlMessage.setScale(200, 40);
        // Sits 40 from the center, on the opposite side from the tilt item, which is 50 from the
        // center.
        selectControlMessage.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2 - 40);
        
        // Fetched here so the selection callbacks below can use it; assignTextures fetches it
        // again.
        menus = (UniformSpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_CONTROLS_MENU);
        
        controlItems[0].setTexture(menus.getTextureAt(0, 0));
        controlItems[1].setTexture(menus.getTextureAt(1, 0));
        
        controlItems[0].setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
        controlItems[1].setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2 + 50);
            
        controlItems[0].setScale(160, 40);
        controlItems[1].setScale(160, 40);
                    
        // Input Callback
        controlItems[0].setSelectionHandler(new GameMenuItem.SelectionHandler() {
            @Override
            public void onUnSelect() {                
                controlItems[0].setTexture(menus.getTextureAt(0, 0));
            }
            
            @Override
            public void onSelect() {
                // Allow saving
                changesMade = true;
                
                // Second argument 1 selects the highlighted texture for item 0; onUnSelect puts
                // back the plain one at (0, 0).
                controlItems[0].setTexture(menus.getTextureAt(0, 1));
            }
        });
        
        // Input Callback
        controlItems[1].setSelectionHandler(new GameMenuItem.SelectionHandler() {
            @Override
            public void onUnSelect() {
                controlItems[1].setTexture(menus.getTextureAt(1, 0));
            }
            
            @Override
            public void onSelect() {
                // Allow saving
                changesMade = true;
                
                controlItems[1].setTexture(menus.getTextureAt(1, 1));
            }
        });
        
        GameDataHelper.SettingsData gameData = GameDataHelper.getInstance().getSettingsData();
        // The stored index must be 0 or 1, because assignTextures uses it to index controlItems.
        int selIdx = gameData.settings[GameDataHelper.SettingsData.SETTINGS_CONTROL];
        
        // The menu must exist before assignTextures runs, since that method reads its selected
        // index.
        controlsMenu = new GameMenu(controlItems);
        controlsMenu.setSelectedIndex(selIdx);
        
        assignTextures();
        
        // Every touch event goes to the menu, which decides which item becomes selected.
        InputManager.getInstance().setTouchHandler(new InputManager.TouchHandler() {
            @Override
            public void onTouchEvent(MotionEvent e) {
                controlsMenu.handleTouches(e);
            }            
        });
    }
    
    private void assignTextures() {
        SpriteSheet backgroundsSheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_BACKGROUNDS);
        
        backgroundSky.setTexture(backgroundsSheet.get("background_sky.png"));
        
        background.setTexture((Texture) DataStore.getInstance().getObject(GameRenderer.TEXTURE_KEY_SETTINGS_BACKGROUND));
        
        selectControlMessage.setTexture((Texture) DataStore.getInstance().getObject(GameRenderer.TEXTURE_KEY_CONTROL_MESSAGE));
        
        menus = (UniformSpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_CONTROLS_MENU);
        
        // All items are reset to their plain textures, and then only the selected one gets its
        // highlighted texture, so after a resume exactly one item looks selected.
        controlItems[0].setTexture(menus.getTextureAt(0, 0));
        controlItems[1].setTexture(menus.getTextureAt(1, 0));
        
        int index = controlsMenu.getSelectedIndex();
        controlItems[index].setTexture(menus.getTextureAt(index, 1));
    }
    
    public void loadState(Bundle bundle) {
        // Called by SceneManager.loadState after init, so the restored index replaces the one read
        // from settings data.
        controlsMenu.setSelectedIndex(bundle.getInt(SELECTED_OPTION_KEY));
    }
        
    public void onResume() {
        assignTextures();
    }
        
    public void render(GL10 gl) {
        backgroundSky.render(gl);
        background.render(gl);
        
        selectControlMessage.render(gl);
        
        controlsMenu.render(gl);
    }
    
    public void saveState(Bundle bundle) {
        bundle.putInt(SELECTED_OPTION_KEY, controlsMenu.getSelectedIndex());
    }
        
    public void update(double dt) {        
        
    }
    
    // Returns whether this scene has consumed it
    public boolean onBackPressed() {
        // Going through replaceScene runs this scene's cleanup, which is where a changed control
        // choice gets saved.
        SceneManager.getInstance().replaceScene(new MainScene());
        
        return true;
    }    
    
    public void onPause()
    {
        
    }        
    
}
