/*
 * Mutable 2D float vector. The instance arithmetic methods return new vectors and leave both
 * operands unchanged, while normalize, negate and setAngleAndMagnitude change this vector in
 * place. The static overloads write into a destination the caller supplies, which may be one of
 * the inputs, because each component is read before it is written.
 */
package elvatix.android.games.helmknight;

public class Vector2 
{
	public float x, y;
	
	public Vector2()
	{
		x = y = 0;
	}
	
	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public Vector2 add(Vector2 v)
	{
		return new Vector2(x + v.x, y + v.y);
	}
	
	public Vector2 subtract(Vector2 v)
	{
		return new Vector2(x - v.x, y - v.y);
	}
	
	public Vector2 scalarProduct(float k)
	{
		return new Vector2(x * k, y * k);
	}
	
	public Vector2 scalarDivide(float k)
	{
		return new Vector2(x / k, y / k);
	}
	
	public float getMagnitude()
	{
		return (float)Math.sqrt((x * x) + (y * y));
	}
	
	public float getMagnitudeSquared()
	{
		return (x * x) + (y * y);
	}
	
	public float getAngle()
	{
		float mag = getMagnitude();
		// A zero vector reports 0 degrees instead of dividing by zero.
		if(mag == 0)
			return 0.0f;
		
		// acos gives 0 to 180 degrees and the sign of y chooses the half-plane; for example,
		// (0,-1) gives -90, and (-1,0) gives -180 because y is not positive.
		float angle = (float)Math.toDegrees(Math.acos(x / mag));
		if(y > 0)
			return angle;
		else
			return -angle;
	}
	
	public void normalize()
	{
		float mag = getMagnitude();
		if(mag == 0)
			return;
		
		x /= mag;
		y /= mag;
	}
	
	public void negate()
	{
		x = -x;
		y = -y;
	}
	
	/**
	 * The angle is in degrees, as in getAngle; for example, 90 and 2 give (0, 2) up to float
	 * rounding.
	 */
	public void setAngleAndMagnitude(float angle, float mag)
	{
		double angleRads = Math.toRadians(angle);
		
		x = (float)(mag * Math.cos(angleRads));
		y = (float)(mag * Math.sin(angleRads));
	}
	
	public Vector2 getCopy()
	{
		return new Vector2(x, y);
	}
	
	@Override
	public String toString()
	{
		return String.format("Vector2(%f, %f)", x, y);
	}
	
	// Dangerous but eliminates some garbage collections
	
	public static void add(Vector2 a, Vector2 b, Vector2 dst)
	{
		dst.x = a.x + b.x;
		dst.y = a.y + b.y;
	}
	
	public static void subtract(Vector2 a, Vector2 b, Vector2 dst)
	{
		dst.x = a.x - b.x;
		dst.y = a.y - b.y;
	}
	
	public static void scalarProduct(Vector2 a, float k, Vector2 dst)
	{
		dst.x = a.x * k;
		dst.y = a.y * k;
	}
	
	public static void scalarDivide(Vector2 a, float k, Vector2 dst)
	{
		dst.x = a.x / k;
		dst.y = a.y / k;
	}
}
