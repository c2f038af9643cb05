/*
 * Holds the position, size, rotation, tint and visibility of one textured quad and draws it with
 * fixed-function OpenGL ES. All instances share one static unit quad, whose buffers
 * initializeBuffers must fill before any render. translate is the quad's centre and scale its
 * size, and every setter that changes either recomputes the integer bounds in rect. saveState and
 * loadState copy the transform and visibility through a Bundle under a key prefix the caller
 * gives.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.opengl.GLES11;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/** Basic unit for all on-screen objects
 */
public class GraphicObject
{
	private static final String TRANSLATE_X_KEY = "GraphicTranslateX";
	private static final String TRANSLATE_Y_KEY = "GraphicTranslateY";
	private static final String SCALE_X_KEY = "GraphicScaleX";
	private static final String SCALE_Y_KEY = "GraphicScaleY";
	private static final String ROTATE_KEY = "GraphicRotate";
	private static final String VISIBLE_KEY = "GraphicVisible";
	
	/**
	 * A unit square centred on the origin, so after glScalef the quad spans exactly scale.x by
	 * scale.y around translate.
	 */
	public static final float vertices[] = {
		-.5f, -.5f, 0,// 0
		.5f, -.5f, 0,// 1
		-.5f, .5f, 0,// 2
		.5f, .5f, 0// 3
	};

	public static final float texCoords[] = {
		0, 0,// 0
		1, 0,// 1
		0, 1,// 2
		1, 1// 3
	};

	/**
	 * Drawn as a triangle strip, these four indices form the triangles 0,1,2 and 2,1,3, which
	 * together cover the square.
	 */
	public static final short indices[] = {
		0, 1, 2, 3
	};
	
	private static FloatBuffer vertexBuffer = null;
	private static FloatBuffer texCoordBuffer = null;
	private static ShortBuffer indexBuffer = null;
	private static int vertexVBO = -1;
	private static int texCoordVBO = -1;
	private static int indexVBO = -1;

	private Vector2 translate;
	private Vector2 scale;
	private float rotate;
	private Texture texture;
	private Rect rect;
	private boolean visible;
	private float[] color;
	
	public GraphicObject()
	{
		translate = new Vector2();
		scale = new Vector2(1.0f, 1.0f);
		rotate = 0.0f;
		texture = null;
		rect = new Rect();
		visible = true;
		color = new float[4];
		color[0] = color[1] = color[2] = color[3] = 1.0f;
		updateRect();
	}
	
	public void setColor(float r, float g, float b, float a)
	{
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
	}
	
	public float[] getColor()
	{
		return color;
	}
	
	public boolean getVisible()
	{
		return visible;
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	/**
	 * Returns the live vector, not a copy. Changing its fields directly skips updateRect and
	 * leaves rect stale.
	 */
	public Vector2 getTranslate()
	{
		return translate;
	}
	
	public void setTranslate(Vector2 translate)
	{
		this.translate.x = translate.x;
		this.translate.y = translate.y;
		updateRect();
	}
	
	public void setTranslate(float translateX, float translateY)
	{
		translate.x = translateX;
		translate.y = translateY;
		updateRect();
	}
	
	public void getTopLeft(Vector2 position)
	{
		position.x = translate.x - scale.x / 2;
		position.y = translate.y - scale.y / 2;
	}
	
	public void setTopLeft(Vector2 topLeft)
	{
		translate.x = topLeft.x + scale.x / 2;
		translate.y = topLeft.y + scale.y / 2;
		updateRect();
	}
	
	public Vector2 getScale()
	{
		return scale;
	}
	
	public Rect getRect()
	{
		return rect;
	}
	
	public void setScale(Vector2 scale)
	{
		this.scale.x = scale.x;
		this.scale.y = scale.y;
		updateRect();
	}
	
	public void setScale(float scaleX, float scaleY)
	{
		scale.x = scaleX;
		scale.y = scaleY;
		updateRect();
	}
	
	public float getRotate()
	{
		return rotate;
	}
	
	public void setRotate(float rotate)
	{
		this.rotate = rotate;
	}
	
	public Texture getTexture()
	{
		return texture;
	}
	
	/**
	 * Uses the size of scale without its sign, so a negative (mirrored) scale still gives left <=
	 * right, and the int casts truncate toward zero. For example, translate (10,20) with scale
	 * (-8,6) gives halfX 4, halfY 3 and a rect from 6,17 to 14,23. Rotation is ignored.
	 */
	private void updateRect()
	{
		float halfX = Math.abs(scale.x) * .5f;
		float halfY = Math.abs(scale.y) * .5f;
		
		rect.left = (int)(translate.x - halfX);
		rect.right = (int)(translate.x + halfX);
		rect.top = (int)(translate.y - halfY);
		rect.bottom = (int)(translate.y + halfY);
	}
	
	public void setTexture(Texture texture)
	{
		this.texture = texture;
	}
	
	public void saveState(String prefix, Bundle out)
	{
		out.putFloat(prefix + TRANSLATE_X_KEY, translate.x);
		out.putFloat(prefix + TRANSLATE_Y_KEY, translate.y);
		out.putFloat(prefix + ROTATE_KEY, rotate);
		out.putFloat(prefix + SCALE_X_KEY, scale.x);
		out.putFloat(prefix + SCALE_Y_KEY, scale.y);
		out.putBoolean(prefix + VISIBLE_KEY, visible);
	}
	
	public void loadState(String prefix, Bundle in)
	{
		// Bundle.getFloat returns 0 for a missing key, while visible falls back to its current
		// value. Texture and color are not restored.
		float x = in.getFloat(prefix + TRANSLATE_X_KEY);
		float y = in.getFloat(prefix + TRANSLATE_Y_KEY);
		float scaleX = in.getFloat(prefix + SCALE_X_KEY);
		float scaleY = in.getFloat(prefix + SCALE_Y_KEY);
		float rotate = in.getFloat(prefix + ROTATE_KEY);
		
		this.setTranslate(x, y);
		this.setScale(scaleX, scaleY);
		this.setRotate(rotate);
		visible = in.getBoolean(prefix + VISIBLE_KEY, visible);
		updateRect();
	}
	
	public static void freeBuffers()
	{
		// Deletes the handles only when all three are set, then resets them to -1 so a repeated
		// call does nothing. It needs the GL context to be current.
		if (vertexVBO != -1 && texCoordVBO != -1 && indexVBO != -1)
		{			
			int[] handles = {vertexVBO, texCoordVBO, indexVBO};
			GLES11.glDeleteBuffers(3, handles, 0);
			vertexVBO = -1;
			texCoordVBO = -1;
			indexVBO = -1;
		}
	}
	
	public static void initializeBuffers()
	{
		// Each buffer is built once and kept for all instances. GL reads these buffers outside the
		// Java heap, so they must be direct and in native byte order, and position(0) rewinds
		// after put so drawing starts at the first element.
		if (vertexBuffer == null)
		{
			// allocate a float buffer in native memory for the vertex
			// coords
			ByteBuffer vbb = ByteBuffer.allocateDirect(4 * vertices.length);
			vbb.order(ByteOrder.nativeOrder());

			vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
		}
		if (texCoordBuffer == null)
		{
			ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
			bb.order(ByteOrder.nativeOrder());
			texCoordBuffer = bb.asFloatBuffer();
			texCoordBuffer.put(texCoords);
			texCoordBuffer.position(0);
		}
		if (indexBuffer == null)
		{
			ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
			ibb.order(ByteOrder.nativeOrder());
			indexBuffer = ibb.asShortBuffer();
			indexBuffer.put(indices);
			indexBuffer.position(0);
		}
	}

	public void render(GL10 gl)
	{
		// Nothing is drawn until a texture is set.
		if (visible && texture != null)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
					
			// Push and pop confine the transform to this object. In this order, the quad is scaled
			// first, then rotated about its centre, then moved to translate.
			gl.glPushMatrix();	
			gl.glColor4f(color[0], color[1], color[2], color[3]);
			gl.glTranslatef(translate.x, translate.y, 0);
			gl.glRotatef(rotate, 0, 0, 1);
			gl.glScalef(scale.x, scale.y, 1);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);	
			gl.glPopMatrix();
		}
	}
}
