package elvatix.android.games.helmknight;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SpriteSheet {
    private HashMap<String, Texture> textures;

    /**
     * Constructor - DOES NOT inject a sprite sheet into an instance of this
     */
    public SpriteSheet() {
        textures = new HashMap<String, Texture>();
    }

    /**
     * Loads the sprite sheet, given a raw resource describing the sections and the sheet bitmap
     */
    public void load(int resource, Bitmap image) {
        // Loading replaces everything held before.
        clear();
        ResourceManager resMngr = ResourceManager.getInstance();
        InputStream rawResource = resMngr.getRawResource(resource);
        DataInputStream stream = new DataInputStream(rawResource);

        StringBuilder builder = new StringBuilder();
        try {
            // Big-endian layout: an int entry count, then for each entry an int name length, that
            // many 2-byte chars, and int x, y, width and height.
            int size = stream.readInt();
            for(int i = 0; i < size; ++i) {
                int stringSize = stream.readInt();
                for(int j = 0; j < stringSize; ++j) {
                    builder.append(stream.readChar());
                }
                int xLoc = stream.readInt();
                int yLoc = stream.readInt();
                int width = stream.readInt();
                int height = stream.readInt();
                // The rectangle must lie inside image, or createBitmap throws
                // IllegalArgumentException.
                Bitmap section = Bitmap.createBitmap(image, xLoc, yLoc, width, height);
                Texture texture = resMngr.getTextureFromBitmap(section);
                // A repeated name replaces the earlier texture.
                textures.put(builder.toString(), texture);
                // The builder is reused, so it is emptied after each name.
                builder.delete(0, builder.length());
            }
            stream.close();
        } catch (IOException e) {
            // On a read error, entries read so far are kept and the rest are missing.
            e.printStackTrace();
        }
    }

    /**
     * Clears all saved textures on the HashMap in this class
     */
    public void clear() {
        textures.clear();
    }

    /**
     * Returns the texture, given the name of the texture
     * @param textureName - The texture name key to get the texture
     * @return The texture specified
     */
    public Texture get(String textureName) {
        // An unknown name logs a message and returns null.
        Texture texture = textures.get(textureName);

        if(texture == null) {
            Log.d("SpriteSheet", textureName + "is null");
        }

        return texture;
    }
}
