// Stand-in for libGDX's Vector2, written for this project: a 2D point/vector with public x and y.
package com.badlogic.gdx.math;

/**
 * A mutable 2D vector: set and add change this vector and return it, cpy makes a new one, and
 * equals compares exact float bits.
 */
public class Vector2
{
	public float x;
	public float y;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v)
	{
		this.x = v.x;
		this.y = v.y;
	}

	public Vector2 cpy()
	{
		return new Vector2(this);
	}

	public Vector2 set(float x, float y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 add(float x, float y)
	{
		this.x += x;
		this.y += y;
		return this;
	}

	public float dst(Vector2 v)
	{
		return dst(v.x, v.y);
	}

	public float dst(float x, float y)
	{
		float dx = x - this.x;
		float dy = y - this.y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		Vector2 other = (Vector2)obj;
		return Float.floatToIntBits(x) == Float.floatToIntBits(other.x) && Float.floatToIntBits(y) == Float.floatToIntBits(other.y);
	}

	@Override
	public int hashCode()
	{
		return 31 * (31 + Float.floatToIntBits(x)) + Float.floatToIntBits(y);
	}

	@Override
	public String toString()
	{
		return "(" + x + "," + y + ")";
	}
}
