/*
 * Keeps the app's Context, Resources, AssetManager and GL handle in one shared instance, and turns
 * bitmaps from resource ids, asset files or callers into OpenGL textures that carry their pixel
 * size. initialize must run before any file, raw resource or asset call. setGL must run before any
 * texture call, because loadTexture issues GL commands through the stored handle; releaseGL and
 * releaseInstance drop those references. It also wraps the Context's private-file methods for
 * listing, opening and deleting internal files.
 */
package elvatix.android.games.helmknight;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class ResourceManager {
    
    private Context context;
    private Resources resources;
    private GL10 gl;
    private AssetManager assets;
    
    /**
     * Created lazily by getInstance; releaseInstance sets it to null, so the next getInstance
     * builds a new manager that needs initialize and setGL again.
     */
    private static ResourceManager loader;
    
    
    public void releaseGL() {
        gl = null;
    }
    
    public static ResourceManager getInstance() {
        if (loader == null) {
            loader = new ResourceManager();
        }
        
        return loader;
    }
    
    public static void releaseInstance() {
        loader = null;
    }
    
    public String[] getInternalFilesList() {
        if (context == null) {
            Log.d("ResourceManager", "Context is null");
        }
        return context.fileList();
    }
    
    public boolean deleteInternalFile(String fileName) {
        return context.deleteFile(fileName);
    }
    
    public FileInputStream getInternalInputFile(String name) throws FileNotFoundException {
        return context.openFileInput(name);
    }
    
    public FileOutputStream getInternalOutputFile(String name, int mode) throws FileNotFoundException {
        return context.openFileOutput(name, mode);
    }
    
    public InputStream getRawResource(int id) {
        return resources.openRawResource(id);
    }
    
    public Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
    
    /**
     * Decodes the resource, uploads it through loadTexture and records the bitmap's size, so a 64
     * by 32 image gives a Texture with width 64 and height 32.
     */
    public Texture getTexture(int id) {
        Bitmap bitmap = getBitmap(id);
        
        Texture texture = new Texture();
        
        texture.id = loadTexture(bitmap);
        texture.width = bitmap.getWidth();
        texture.height = bitmap.getHeight();
        
        return texture;
    }
    
    /**
     * Returns null when the asset can't be opened; the stream is closed after decoding, and a
     * failure to close only prints a trace.
     */
    public Bitmap getBitmap(String file) {    
        InputStream inputBitmap = null;
        
        try {
            inputBitmap = assets.open(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        
        Bitmap bitmap = BitmapFactory.decodeStream(inputBitmap);
        try {
            inputBitmap.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bitmap;
    }
    
    //Gets the texture in the assets folder with the given name
    public Texture getTexture(String file) {
        //Search in the assets folder
        InputStream inputBitmap = null;
        // An asset that can't be opened makes this method return null instead of a Texture, so
        // callers must check the result.
        try {
            inputBitmap = assets.open(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        
        Bitmap bitmap = BitmapFactory.decodeStream(inputBitmap);
        try {
            inputBitmap.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Texture texture = new Texture();
        
        texture.id = loadTexture(bitmap);
        texture.width = bitmap.getWidth();
        texture.height = bitmap.getHeight();
        
        return texture;
    }
    
    /**
     * Generates one texture name, binds it, sets linear filtering and edge clamping, then uploads
     * mip level 0 from the bitmap. The returned name is what Texture.id holds, and the call needs
     * the GL context current on the calling thread.
     */
    private int loadTexture(Bitmap bitmap) {
        // Starts at -1 and is overwritten by glGenTextures with the new texture name.
        int[] textures = { -1 };
        
        if (gl == null) Log.d("ResourceManager", "gl is null");
        
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        
        //Setting texture parameters
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        
        // One-byte row alignment means rows of any width are read without expecting padding at the
        // end of each row.
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
        
        //Now create the texture
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        
        return textures[0];
    }
    
    public Texture getTextureFromBitmap(Bitmap bitmap) {
        int textureId = loadTexture(bitmap);            
        Texture texture = new Texture(); 

        texture.id = textureId;
        texture.width = bitmap.getWidth();
        texture.height = bitmap.getHeight();

        return texture;
    }
    
    public Context getApplicationContext() {
        return context;
    }
    
    public void setGL(GL10 gl) {
        this.gl = gl;
    }
    
    /**
     * All of the file, raw resource and asset methods read these fields, so this call must come
     * before any of them.
     */
    public void initialize(Resources resources, Context context)
    {
        this.resources = resources;
        this.context = context;
        //Get the assets from the app context        
        assets = context.getAssets();
    }

}
