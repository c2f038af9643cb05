package elvatix.android.games.helmknight;

public class TextureAtlasStaticObject extends TextureAtlas.TextureAtlasObject {

    public TextureAtlasStaticObject() {
        super();
    }

    /**
     * x and y are the centre; x2 and y2 are the full width and height. setQuad(10, 20, 4, 6) spans
     * 8 to 12 by 17 to 23. Corners go bottom-left, bottom-right, top-left, top-right.
     */
    public void setQuad(float x, float y, float x2, float y2) {
        float w2 = x2 * 0.5f; //w2 stands as halfWidth(so the actual width becomes x2)
        float h2 = y2 * 0.5f;  //h2 stands as halfHeight(so the actual height becomes y2)
        float [] vertices = this.getVertices();
        vertices[0] = x - w2;
        vertices[1] = y - h2;
        vertices[2] = 0.0f;

        vertices[3] = x + w2;
        vertices[4] = y - h2;
        vertices[5] = 0.0f;

        vertices[6] = x - w2;
        vertices[7] = y + h2;
        vertices[8] = 0.0f;

        vertices[9] = x + w2;
        vertices[10] = y + h2;
        vertices[11] = 0.0f;
    }

    /**
     * Vertices are copied once in buildBuffers; later setQuad calls never reach the buffer.
     */
    public void preRender() {
        //static objects should not update
    }

}
