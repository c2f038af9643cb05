/*
 * Singleton 2D matrix stack for transforming vertex arrays. Each of the eight entries is a 3x3
 * matrix stored column by column, with the translation in elements 6 and 7. translate, scale and
 * rotate multiply the top matrix on the right, so the last operation applied is the first to act
 * on a vertex. pushMatrix copies the top entry so that popMatrix can undo later changes, and
 * transformVertices applies the top matrix to packed x, y, z triples.
 */
package elvatix.android.games.helmknight;

public class VertexTransformer 
{
	public static final int STACK_SIZE = 8;
	private static VertexTransformer instance;
	
	private float stack[][];
	private int top;
	
	public static VertexTransformer getInstance() 
	{
		if(instance == null)
			instance = new VertexTransformer();
			
		return instance;
	}
	
	public static void releaseInstance()
	{
		if(instance != null)
			instance.cleanup();
		
		instance = null;
	}
	
	private VertexTransformer()
	{
		// Each entry holds a 3x3 matrix
		stack = new float[STACK_SIZE][9];
		// top indexes the current matrix; it starts at 0 holding the identity.
		top = 0;
		loadIdentity();
	}
	
	public void loadIdentity()
	{
		stack[top][0] = 1.0f;
		stack[top][1] = 0.0f;
		stack[top][2] = 0.0f;
		stack[top][3] = 0.0f;
		stack[top][4] = 1.0f;
		stack[top][5] = 0.0f;
		stack[top][6] = 0.0f;
		stack[top][7] = 0.0f;
		stack[top][8] = 1.0f;
	}
		
	public void translate(float x, float y)
	{
		// Adds M times (x, y, 1) to the translation column; for example, after scale(2,2),
		// translate(5,0) moves the origin by 10.
		stack[top][6] = (stack[top][0] * x) + (stack[top][3] * y) + stack[top][6];
		stack[top][7] = (stack[top][1] * x) + (stack[top][4] * y) + stack[top][7];
		stack[top][8] = (stack[top][2] * x) + (stack[top][5] * y) + stack[top][8];
	}
	
	public void scale(float sx, float sy)
	{
		stack[top][0] *= sx;
		stack[top][1] *= sx;
		stack[top][2] *= sx;
		stack[top][3] *= sy;
		stack[top][4] *= sy;
		stack[top][5] *= sy;
	}
	
	/**
	 * The angle is in radians, unlike Vector2, which uses degrees.
	 */
	public void rotate(float angle)
	{
		float c = (float)Math.cos(angle);
		float s = (float)Math.sin(angle);
		
		float matrix[] = stack[top];
		
		float m00 = matrix[0]; float m01 = matrix[1]; float m02 = matrix[2];
		float m10 = matrix[3]; float m11 = matrix[4]; float m12 = matrix[5];
		
		matrix[0] = (c * m00) + (s * m10);
		matrix[1] = (c * m01) + (s * m11);
		matrix[2] = (c * m02) + (s * m12);
		matrix[3] = (-s * m00) + (c * m10);
		matrix[4] = (-s * m01) + (c * m11);
		matrix[5] = (-s * m02) + (c * m12);
	}
	
	public void pushMatrix()
	{
		int prevTop = top;
		top++;
		if(top == STACK_SIZE)
		{
			// A full stack keeps its top entry and ignores the push.
			top = prevTop;
			return;
		}
		
		stack[top][0] = stack[prevTop][0];
		stack[top][1] = stack[prevTop][1];
		stack[top][2] = stack[prevTop][2];
		stack[top][3] = stack[prevTop][3];
		stack[top][4] = stack[prevTop][4];
		stack[top][5] = stack[prevTop][5];
		stack[top][6] = stack[prevTop][6];
		stack[top][7] = stack[prevTop][7];
		stack[top][8] = stack[prevTop][8];
	}
	
	public void popMatrix()
	{
		// Popping at the bottom does nothing, so the base matrix always stays.
		if(top == 0)
			return;
		
		top--;
	}
	
	public void transformVertices(float src[], float dst[])
	{
		// Multiply each row by the column input vectors
		float a = stack[top][0];
		float b = stack[top][1];
		float c = stack[top][3];
		float d = stack[top][4];
		float tx = stack[top][6];
		float ty = stack[top][7];
		
		int len = src.length;
		// src is read as x, y, z triples and dst must be at least as long; dst may be src itself,
		// because each x and y is read before it is written.
		for(int i = 0; i < len; i += 3)
		{
			float x = src[i];
			float y = src[i+1];
			// The short cast truncates toward zero, so 3.7 is stored as 3.0 and -3.7 as -3.0; z is
			// set to 0 and the third matrix row is not used.
			dst[i] = (short)((a * x) + (c * y) + tx);
			dst[i+1] = (short)((b * x) + (d * y) + ty);
			dst[i+2] = 0.0f;
		}
	}
	
	private void cleanup() 
	{
		
	}
}
