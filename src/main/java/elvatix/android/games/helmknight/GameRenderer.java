/*
 * Prepares and drives OpenGL ES drawing for the game's surface view. When a surface is created, it
 * reads the extension string, sets fixed GL state, loads every texture and sprite sheet into
 * DataStore under the string keys, and then restores saved state, resumes a paused scene or starts
 * a MainScene. Each size change passes the pixel size to SceneManager and maps the fixed scene
 * size onto the viewport. Each frame resets the modelview matrix and draws the current scene while
 * holding the SceneManager instance's monitor.
 */
package elvatix.android.games.helmknight;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * 		The renderer of the game's GLSurfaceView, responsible for OpenGL ES
 * 		rendering.
 * 		
 */
public class GameRenderer implements GLSurfaceView.Renderer 
{
	//sprite sheet keys
	public static final String SPRITE_SHEET_KEY_OBJECTS = "ObjectsSheet";
	public static final String SPRITE_SHEET_KEY_BACKGROUNDS = "BackgroundsSheet";
	public static final String SPRITE_SHEET_KEY_NUMBERS = "NumbersSheet";
	public static final String SPRITE_SHEET_KEY_CONTROLS_MENU = "ControlsMenuSheet";
	
	//Texture keys
	public static final String TEXTURE_KEY_TILESET = "TilesetTexture";
	public static final String TEXTURE_KEY_AREA_UNLOCKED_WINDOW = "AreaUnlockedWindow";
	public static final String TEXTURE_KEY_CONTROL_MESSAGE = "ControlMessage";
	public static final String TEXTURE_KEY_TITLE = "TitleTexture";
	public static final String TEXTURE_KEY_CHECKPOINT_ACTIVE = "CheckpointActiveTexture";
	public static final String TEXTURE_KEY_CHECKPOINT_INACTIVE = "CheckpointInactiveTexture";
	public static final String TEXTURE_KEY_CHECKPOINT_BUTTON = "CheckpointButton";
	public static final String TEXTURE_KEY_SETTINGS_BACKGROUND = "SettingsBackground";
	
	/**
	 * Both flags are set from the extension string in onSurfaceCreated, so they are false until
	 * the first surface exists.
	 */
	private static boolean supportsVBO;
	private static boolean supportsDrawTexture;
	public static boolean getSupportsVBO()
	{
		return false;
	}
	public static boolean getSupportsDrawTexture()
	{
		return supportsDrawTexture;
	}
	/**
	 * Counts how often a scheduled state restore was run from onSurfaceCreated()
	 */
	private int called = 0;
	
	/**
	 * 		Here is where the heavy number of textures are loaded and initialized
	 * 		The textures are first loaded, and then the sprite sheets are associated with them
	 */
	private void loadTextures(GL10 gl)
	{
		ResourceManager resourceManager = ResourceManager.getInstance();
		DataStore dataStore = DataStore.getInstance();
		
		// The GL handle is given to ResourceManager only for this load and released at the end, so
		// every texture and bitmap request must stay between these two calls.
		resourceManager.setGL(gl);
		SpriteSheet sheet;
		dataStore.addObject(TEXTURE_KEY_TILESET, 						resourceManager.getTexture("tiles.png"));
		sheet = new SpriteSheet();
		sheet.load(R.raw.objects_ss, resourceManager.getBitmap("objects.png"));
		dataStore.addObject(SPRITE_SHEET_KEY_OBJECTS, 					sheet);
		sheet = new SpriteSheet();
		sheet.load(R.raw.backgrounds_ss, resourceManager.getBitmap("backgrounds.png"));
		dataStore.addObject(SPRITE_SHEET_KEY_BACKGROUNDS, 				sheet);
		UniformSpriteSheet usheet;
		usheet = new UniformSpriteSheet();
		usheet.construct(resourceManager.getBitmap("numbers.png"), 1, 12);
		// Number sprites made after this draw with the digits of the new surface.
		NumberSprite.setNumberSheet(usheet);
		dataStore.addObject(SPRITE_SHEET_KEY_NUMBERS, 					usheet);
		usheet = new UniformSpriteSheet();
		usheet.construct(resourceManager.getBitmap("settings_menu.png"), 2, 2);
		dataStore.addObject(SPRITE_SHEET_KEY_CONTROLS_MENU, 			usheet);
		dataStore.addObject(TEXTURE_KEY_CONTROL_MESSAGE, 				resourceManager.getTexture("select_controls_message.png"));
		dataStore.addObject(TEXTURE_KEY_SETTINGS_BACKGROUND, 			resourceManager.getTexture("background_settings.png"));
		dataStore.addObject(TEXTURE_KEY_AREA_UNLOCKED_WINDOW, 			resourceManager.getTexture("new_area_window.png"));
		dataStore.addObject(TEXTURE_KEY_TITLE, 							resourceManager.getTexture("title.png"));
		dataStore.addObject(TEXTURE_KEY_CHECKPOINT_ACTIVE, 				resourceManager.getTexture("checkpoint_active.png"));
		dataStore.addObject(TEXTURE_KEY_CHECKPOINT_INACTIVE, 			resourceManager.getTexture("checkpoint_inactive.png"));
		dataStore.addObject(TEXTURE_KEY_CHECKPOINT_BUTTON, 				resourceManager.getTexture("checkpoint_button.png"));
		
		resourceManager.releaseGL();
	}
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		synchronized(SceneManager.getInstance())
		{
			// The modelview matrix is reset each frame, so transforms from the last frame don't
			// build up.
			gl.glLoadIdentity();
			SceneManager.getInstance().renderScene(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		Log.d("GameRenderer","GLSurface changed: " + Integer.toString(width) + " " + Integer.toString(height));
		// SceneManager gets the real pixel size before the projection is set up.
		SceneManager.getInstance().initialize(width, height);
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom is HEIGHT and top is 0, so the scene always draws in its fixed units and the
		// viewport stretches them to any surface size.
		GLU.gluOrtho2D(gl, 0, SceneManager.WIDTH, SceneManager.HEIGHT, 0);			//Fixed 480x320 coordinate system, y axis pointing down
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{		
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		// A plain substring test, so any extension whose name contains this text sets the flag.
		supportsVBO = extensions.contains("vertex_buffer_object");
		supportsDrawTexture = extensions.contains("draw_texture");
		
		gl.glClearColor(0.0f,0.0f,0.0f,1.0f);

		gl.glEnable(GL10.GL_TEXTURE_2D);		
		gl.glEnable (GL10.GL_ALPHA_TEST);
		// Fully transparent texels fail the alpha test and are never drawn.
		gl.glAlphaFunc (GL10.GL_GREATER, 0.0F); 
		gl.glEnable (GL10.GL_BLEND);
		// The source colour is added unscaled and only the destination is scaled by source alpha,
		// which expects colours already multiplied by their alpha.
		gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// A new surface brings a fresh GL context, so buffers and textures are rebuilt here before
		// any scene draws.
		GraphicObject.initializeBuffers();
		
		loadTextures(gl);
		// Exactly one path runs: a scheduled restore wins, a paused game resumes next, and only a
		// fresh start replaces the scene with a new MainScene.
		if(SceneManager.getInstance().isRestoreScheduled())
		{
			SceneManager.getInstance().loadState();
			called++;
			Log.d("GameRenderer", "Called: " + called);
		}
		else
		{
			if(SceneManager.getInstance().getWasPaused())
				SceneManager.getInstance().onResume();
			else
			{
				SceneManager.getInstance().replaceScene(new MainScene());
			}
		}
	}
}
