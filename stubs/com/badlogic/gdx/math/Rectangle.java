// Stand-in for libGDX's Rectangle, written for this project: position and size with public fields.
package com.badlogic.gdx.math;

public class Rectangle
{
	public float x;
	public float y;
	public float width;
	public float height;

	public Rectangle()
	{
	}

	public Rectangle(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}
}
