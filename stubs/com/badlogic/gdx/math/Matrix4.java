// Stand-in for libGDX's Matrix4, written for this project: a 4x4 matrix in column-major order in
// val, starting as the identity (the camera's combined matrix, handed to the sprite batch).
package com.badlogic.gdx.math;

public class Matrix4
{
	public final float[] val = new float[16];

	public Matrix4()
	{
		val[0] = 1;
		val[5] = 1;
		val[10] = 1;
		val[15] = 1;
	}
}
