// Stand-in for libGDX's RectangleMapObject under its shortened name `e.a.d`, written for this
// project: a rectangle object of a Tiled map, b() (getRectangle) giving x, y, width, height in
// map pixels, y up. The TMX loader stand-in makes one for each plain rectangle object.
package com.badlogic.gdx.e.a;

import com.badlogic.gdx.e.f;
import com.badlogic.gdx.math.Rectangle;

public class d extends f
{
	private final Rectangle rectangle;

	public d(float x, float y, float width, float height)
	{
		rectangle = new Rectangle(x, y, width, height);
	}

	/** getRectangle() */
	public Rectangle b()
	{
		return rectangle;
	}
}
