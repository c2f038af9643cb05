/*
 * Batches many quads that share one texture into direct vertex, texture-coordinate and index
 * buffers so that a single glDrawElements call draws them all. The texture is split into a grid of
 * equal cells; each object names a cell and gets texture coordinates for it when it is added. Call
 * setTextureName, then setTotalRowsAndColumns, then addObject for each object once its cell is
 * set, then buildBuffers before render. Each render lets every object rewrite its own slice of the
 * vertex buffer through preRender before drawing.
 */
package elvatix.android.games.helmknight;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

//even though this class has been named TextureAtlas, it is specifically built for
//static sprite rendering. It stores only the mesh data and texture coordinates and not the model transform.
//the others are easy to derive.
public class TextureAtlas {

    /**
     * One quad in the atlas: twelve vertex floats for four xyz corners and eight texture floats
     * for four uv pairs, where pair k belongs to corner k.
     */
    public static abstract class TextureAtlasObject {

        /**
         * Float offsets into texCoords rather than corner numbers; each uv pair takes two floats,
         * hence 0, 2, 4 and 6.
         */
        public static final int TOP_LEFT = 0;
        public static final int TOP_RIGHT = 2;
        public static final int BOTTOM_LEFT = 4;
        public static final int BOTTOM_RIGHT = 6;
        //the position from where the vertex information starts in the vertex buffer
        private int vertexBufferPosition;
        private int texBufferPosition;
        private int row, column;
        private float [] vertices;
        private float [] texCoords;
        private TextureAtlas parent;

        public TextureAtlasObject() {
            texCoords = new float[8];
            vertices = new float [12];
        }

        public void setVertexBufferPosition(int position) {
            vertexBufferPosition = position;
        }

        public int getVertexBufferPosition() {
            return vertexBufferPosition;
        }

        public void setTexCoordBufferPosition(int position) {
            texBufferPosition = position;
        }
        
        public int getTexCoordBufferPosition(int position) {
        	return texBufferPosition;
        }

        public abstract void preRender();

        public void setTextureAt(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getTextureRow() {
            return row;
        }

        public int getTextureColumn() {
            return column;
        }

        public float [] getVertices() {
            return vertices;
        }

        public float [] getTexCoords() {
            return texCoords;
        }

        public void setTexCoord(int index, float x, float y) {
            texCoords[index++] = x;
            texCoords[index] = y;
        }

        public void setParent(TextureAtlas textureAtlas) {
            parent = textureAtlas;
        }

        public TextureAtlas getParent() {
            return parent;
        }
    }

    private String textureKey;
    private Texture texture;
    //the texture id used to pass onto opengl
    private int tid;
    private ArrayList <TextureAtlasObject> objects = new ArrayList<TextureAtlas.TextureAtlasObject> ();
    /**
     * Tracks objects.size(), updated by addObject and clearObjects; fillBuffers and render both
     * size their work from it.
     */
    private int objectsSize;
    private int rows;
    private int columns;
    private float subWidthInc, subHeightInc;
    private float halfPixelWidthInc, halfPixelHeightInc;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    private short [] indices;

    public TextureAtlas() {
        objectsSize = 0;
        vertexBuffer = null;
        texCoordBuffer = null;
        indexBuffer = null;
    }

    public void setTextureName(String name) {
        textureKey = name;
        assignTexture();
    }

    public void buildBuffers() {
        int size = objects.size();
        // Bytes per object: 12 floats × 4 = 48 for vertices, 6 shorts × 2 = 12 for indices and 8
        // floats × 4 = 32 for texture coordinates, so two objects need 96, 24 and 64 bytes.
        ByteBuffer bufferHelper = ByteBuffer.allocateDirect(size * 3 * 4 * 32 / 8);
        bufferHelper.order(ByteOrder.nativeOrder());
        vertexBuffer = bufferHelper.asFloatBuffer();

        bufferHelper = ByteBuffer.allocateDirect(size * 6 * 16 / 8);
        bufferHelper.order(ByteOrder.nativeOrder());
        indexBuffer = bufferHelper.asShortBuffer();

        bufferHelper = ByteBuffer.allocateDirect(size * 4 * 2 *32 / 8);
        bufferHelper.order(ByteOrder.nativeOrder());
        texCoordBuffer = bufferHelper.asFloatBuffer();

        fillBuffers();
    }

    /**
     * Copies each object's arrays into the buffers in list order and records where each one
     * starts, so a dynamic object can later overwrite only its own slice.
     */
    private void fillBuffers() {
        vertexBuffer.clear();
        texCoordBuffer.clear();
        indexBuffer.clear();
        indices = new short[objectsSize * 6];
        int iCount = 0;
        int vCount = 0;
        for(TextureAtlasObject o : objects) {
            o.setVertexBufferPosition(vertexBuffer.position());
            o.setTexCoordBufferPosition(texCoordBuffer.position());
            vertexBuffer.put(o.getVertices());
            texCoordBuffer.put(o.getTexCoords());
            // Two triangles per quad, (0,1,2) and (1,3,2), shifted by four for each object; the
            // third object uses 8, 9, 10 and 9, 11, 10.
            indices[iCount++] = (short)(vCount);
            indices[iCount++] = (short)(vCount + 1);
            indices[iCount++] = (short)(vCount + 2);

            indices[iCount++] = (short)(vCount + 1);
            indices[iCount++] = (short)(vCount + 3);
            indices[iCount++] = (short)(vCount + 2);

            vCount += 4;
        }
        indexBuffer.put(indices);

        //reset the buffer positions
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        indexBuffer.position(0);
    }

    /**
     * Overwrites values starting at a float offset, then rewinds to 0 so render still hands GL the
     * buffer from its start.
     */
    public void setVertexBuffer(int position, float [] values) {
        vertexBuffer.position(position);
        vertexBuffer.put(values);
        vertexBuffer.position(0);
    }
    
    public void setTexCoordBuffer(int position, float [] values) {
    	texCoordBuffer.position(position);
    	texCoordBuffer.put(values);
    	texCoordBuffer.position(0);
    }

    /**
     * textureKey must map to a Texture in the DataStore; its GL id is cached in tid for binding.
     */
    public void assignTexture() {
        texture = (Texture) DataStore.getInstance().getObject(textureKey);
        tid = texture.id;
    }

    public Texture getTexture() {
        return texture;
    }

    public void addObject(TextureAtlasObject obj) {
        obj.setParent(this);
        int row = obj.getTextureRow();
        int col = obj.getTextureColumn();
        // Cell bounds are inset by 1.75 texels on each side: with 4 columns and a 256-pixel-wide
        // texture, column 1 spans 0.25 + 1.75/256 ≈ 0.2568 to 0.5 − 0.0068 ≈ 0.4932.
        float X = col * subWidthInc + halfPixelWidthInc;
        float Y = row * subHeightInc + halfPixelHeightInc;
        float x2 = (col + 1) * subWidthInc - halfPixelWidthInc;
        float y2 = (row + 1) * subHeightInc - halfPixelHeightInc;
        obj.setTexCoord(TextureAtlasObject.TOP_LEFT, X, Y);
        obj.setTexCoord(TextureAtlasObject.TOP_RIGHT, x2, Y);
        obj.setTexCoord(TextureAtlasObject.BOTTOM_LEFT, X, y2);
        obj.setTexCoord(TextureAtlasObject.BOTTOM_RIGHT, x2, y2);
        objects.add(obj);
        objectsSize = objects.size();
    }

    public void clearObjects() {
        objects.clear();
        objectsSize = 0;
    }

    /**
     * Must run after a texture is assigned, since the inset uses its pixel size, and before
     * addObject, which reads these increments.
     */
    public void setTotalRowsAndColumns(int row, int col) {
        rows = row;
        subHeightInc = 1.0f / row;
        columns = col;
        subWidthInc = 1.0f / col;
        float textureWidth = texture.width;
        float textureHeight = texture.height;
        halfPixelWidthInc = 1.75f / textureWidth;
        halfPixelHeightInc = 1.75f / textureHeight;
    }

    public int getTotalRows() {
        return rows;
    }

    public int getTotalColumns() {
        return columns;
    }

    public void render(GL10 gl) {
        // Moved dynamic objects rewrite their quads first.
        for (TextureAtlasObject o : objects)
            o.preRender();
        // Binds the cached id and hands GL three floats per vertex and two per texture coordinate,
        // tightly packed, then draws six indices per object.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, tid);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, objectsSize * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
