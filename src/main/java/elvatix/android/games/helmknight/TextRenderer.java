/*
 * Draws strings as rows of glyph quads, each textured from the sprite sheet entry named after its
 * character plus ".png". Glyph objects come from a fixed pool of CHARACTER_STORE_SIZE that is
 * reused in rotation, and printLine appends them to the text list that render draws. A sprite
 * sheet key, a line length and a character scale must be set before printing.
 */
package elvatix.android.games.helmknight;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TextRenderer {

    private static class GraphicCharacter extends GraphicObject {
        private char character;

        public GraphicCharacter() {
            super();
        }

        public void setChar(char c) {
            character = c;
        }

        public char getChar() {
            return character;
        }
    }

    public static final int CHARACTER_STORE_SIZE = 128;
    /**
     * Stays 0 until setTotalCharactersInLine is called, and printLine prints nothing while it is
     * 0.
     */
    private int charactersInLine;
    private SpriteSheet spriteSheet;
    private ArrayList <GraphicCharacter> text;
    private Vector2 cursorAt, characterScale;
    private String spriteSheetKey;
    private GraphicCharacter [] characters;
    private int characterStoreIndex; //used to maintain internal character array

    public TextRenderer() {
        text = new ArrayList <GraphicCharacter> ();
        cursorAt = new Vector2();
        characterScale = new Vector2();
        spriteSheetKey = null;

        //init the array
        characters = new GraphicCharacter[CHARACTER_STORE_SIZE];
        for(int i = 0; i < CHARACTER_STORE_SIZE; i++)
            characters[i] = new GraphicCharacter();
        characterStoreIndex = 0;
    }

    /** Set the scale for all the characters to be printed */
    public void setCharacterScale(float x, float y) {
        characterScale.x = x;
        characterScale.y = y;

        //update the scale for all characters already present in the buffer.
        updateCharacterScale(x, y);
    }

    private void updateCharacterScale(float x, float y) {
        for(GraphicCharacter s : text)
            s.setScale(x, y);
    }

    public void assignTextures() {
        if(spriteSheetKey == null) {
            System.out.println("TextRenderer: SpriteSheet key is null");
            return;
        }
        // The sheet is fetched again on every call, so glyphs already in the list are rebound to
        // whatever the store now holds under the key.
        spriteSheet = (SpriteSheet) DataStore.getInstance().getObject(spriteSheetKey);
        StringBuilder strBuilder = new StringBuilder();
        for(GraphicCharacter s : text) {
            strBuilder.append(s.getChar());
            strBuilder.append(".png");
            String img = strBuilder.toString();
            s.setTexture(spriteSheet.get(img));
            strBuilder.delete(0, strBuilder.length());
        }
    }

    public void setTotalCharactersInLine(int total) {
        charactersInLine = total;
    }

    public void setSpriteSheetKey(String key) {
        spriteSheetKey = key;
        assignTextures();
    }

    /**
     * Only empties the list; the pool index keeps its place.
     */
    public void clearText() {
        text.clear();
    }

    public void setCursorAt(float x, float y) {
        cursorAt.x = x;
        cursorAt.y = y;
    }

    /** Character String, A string of characters whose textures have the suffix ".png"*/
    public void printLine(String cString) {
        // Longer strings are cut to charactersInLine characters, and spaces count toward that
        // limit even though they draw nothing.
        int strLen = cString.length();
        if(strLen >= charactersInLine)
            strLen = charactersInLine;
        float w = characterScale.x;
        float h = characterScale.y;
        float w2 = w / 2.0f;
        float h2 = h / 2.0f;
        float cX = cursorAt.x;
        // The cursor is copied, so repeated calls start at the same spot unless setCursorAt moves
        // it.
        float cY = cursorAt.y;
        for(int i = 0; i < strLen; i++) {
            char id = cString.charAt(i);
            if(id == ' ') {
                cX += w;
                continue;
            }
            GraphicCharacter s = getFromStore();
            String name = Character.toString(id);
            name = name + ".png";
            Texture texture = spriteSheet.get(name);
            // Each glyph is centred half a cell past the cursor: with the cursor at (10,20) and
            // scale (8,8), the first glyph sits at (14,24) and the next at (22,24).
            s.setTranslate(cX + w2, cY + h2);
            s.setTexture(texture);
            s.setScale(w, h);
            s.setChar(id);
            text.add(s);
            cX += w;
        }
    }

    private GraphicCharacter getFromStore() {
        GraphicCharacter result = characters[characterStoreIndex];
        // Wraps after the last slot, so index 127 is followed by 0 and the returned object may
        // already be in the text list.
        characterStoreIndex = (characterStoreIndex + 1) % CHARACTER_STORE_SIZE;
        return result;
    }

    public void render(GL10 gl) {
        for(GraphicCharacter s : text)
            s.render(gl);
    }
}
