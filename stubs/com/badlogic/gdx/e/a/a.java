// Stand-in for libGDX's EllipseMapObject under its shortened name `e.a.a`, written for this
// project: an ellipse object of a Tiled map, b() giving its bounds (x, y, width, height in map
// pixels, y up). The TMX loader stand-in makes one for each object with an <ellipse/> child.
package com.badlogic.gdx.e.a;

import com.badlogic.gdx.e.f;
import com.badlogic.gdx.math.Rectangle;

public class a extends f
{
	/**
	 * A Rectangle here; libGDX's getEllipse gives an Ellipse.
	 */
	private final Rectangle ellipse;

	public a(float x, float y, float width, float height)
	{
		ellipse = new Rectangle(x, y, width, height);
	}

	/** getEllipse(): its bounds */
	public Rectangle b()
	{
		return ellipse;
	}
}
