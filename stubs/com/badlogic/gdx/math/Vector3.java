// Stand-in for libGDX's Vector3, written for this project: a 3D point/vector with public x, y, z
// (the code also uses it as a value key, so equals compares the three components).
package com.badlogic.gdx.math;

public class Vector3
{
	public float x;
	public float y;
	public float z;

	public Vector3()
	{
	}

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3 set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		Vector3 other = (Vector3)obj;
		return Float.floatToIntBits(x) == Float.floatToIntBits(other.x) && Float.floatToIntBits(y) == Float.floatToIntBits(other.y)
			&& Float.floatToIntBits(z) == Float.floatToIntBits(other.z);
	}

	@Override
	public int hashCode()
	{
		return 31 * (31 * (31 + Float.floatToIntBits(x)) + Float.floatToIntBits(y)) + Float.floatToIntBits(z);
	}

	@Override
	public String toString()
	{
		return "(" + x + "," + y + "," + z + ")";
	}
}
