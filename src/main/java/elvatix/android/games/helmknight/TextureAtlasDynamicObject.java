/*
 * Atlas quad whose position, rotation and scale can change. The setters only mark it dirty;
 * preRender then rebuilds the quad from a unit square centred on the origin and writes it back
 * into the parent atlas's shared vertex buffer.
 */
package elvatix.android.games.helmknight;

public class TextureAtlasDynamicObject extends TextureAtlas.TextureAtlasObject {

    //
    //  2__3
    //  |  |
    //  0--1
    private static final float [] vertices = {-0.5f, -0.5f, 0.0f, 0.5f, -0.5f, 0.0f, -0.5f, 0.5f, 0.0f, 0.5f, 0.5f, 0.0f};
    private Vector2 translate, scale;
    private float rotate;
    //does the current object[s index] need updating
    private boolean shouldRecalculate;

    public TextureAtlasDynamicObject() {
        super();
        translate = new Vector2();
        scale = new Vector2();
        rotate = 0.0f;
        shouldRecalculate = false;
    }

    public void setTranslate(float x, float y) {
        translate.x = x;
        translate.y = y;
        shouldRecalculate = true;
    }

    public void setScale(float x, float y) {
        scale.x = x;
        scale.y = y;
        shouldRecalculate = true;
    }

    public void setRotate(float rad) {
        rotate = rad;
        shouldRecalculate = true;
    }

    /**
     * Returns the live vector, so changing its fields directly does not mark the quad for
     * recalculation; only the setters do.
     */
    public Vector2 getTranslate() {
        return translate;
    }

    public Vector2 getScale() {
        return scale;
    }

    public float getRotate() {
        return rotate;
    }

    /**
     * Runs on every atlas render, and the dirty flag keeps unchanged objects from rewriting the
     * buffer. The result is written at the offset recorded when the atlas filled its buffers, so
     * the object must be added to an atlas and buildBuffers run first.
     */
    public void preRender() {
        if(shouldRecalculate) {
            float outVertices [] = this.getVertices();
            VertexTransformer trans = VertexTransformer.getInstance();
            trans.loadIdentity();
            trans.translate(translate.x, translate.y);
            trans.rotate(rotate);
            trans.scale(scale.x, scale.y);
            trans.transformVertices(vertices, outVertices);
            this.getParent().setVertexBuffer(this.getVertexBufferPosition(), outVertices);
            shouldRecalculate = false;
        }

        
    }

}
