// Stand-in for libGDX's TextureRegion under its shortened name `i`, written for this project: a
// texture and a rectangle on it, in pixels. It draws nothing. TextureRegion (the real name)
// extends it. l() is getTexture.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.l;

public class i
{
	l texture;
	int regionX, regionY, regionWidth = -1, regionHeight = -1;

	/** The whole texture (its size is read from the file only when asked). */
	public i(l texture)
	{
		this.texture = texture;
	}

	/** A part of another region, at (x, y) inside it. */
	public i(i region, int x, int y, int width, int height)
	{
		this.texture = region.texture;
		this.regionX = region.regionX + x;
		this.regionY = region.regionY + y;
		this.regionWidth = width;
		this.regionHeight = height;
	}

	/** getTexture() */
	public l l()
	{
		return texture;
	}

	public int getRegionWidth()
	{
		return regionWidth < 0 ? texture.getWidth() : regionWidth;
	}

	public int getRegionHeight()
	{
		return regionHeight < 0 ? texture.getHeight() : regionHeight;
	}
}
