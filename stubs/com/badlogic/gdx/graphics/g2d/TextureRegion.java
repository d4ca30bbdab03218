// Stand-in for libGDX's TextureRegion, written for this project: a texture and a rectangle on it,
// in pixels. It draws nothing.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class TextureRegion
{
	Texture texture;
	/**
	 * -1 means the whole texture, sized when asked; libGDX sizes it at once.
	 */
	int regionX, regionY, regionWidth = -1, regionHeight = -1;

	/** The whole texture (its size is read from the file only when asked). */
	public TextureRegion(Texture texture)
	{
		this.texture = texture;
	}

	/** A copy of another region. */
	public TextureRegion(TextureRegion region)
	{
		this(region, 0, 0, region.regionWidth, region.regionHeight);
	}

	/** A part of another region, at (x, y) inside it. */
	public TextureRegion(TextureRegion region, int x, int y, int width, int height)
	{
		this.texture = region.texture;
		this.regionX = region.regionX + x;
		this.regionY = region.regionY + y;
		this.regionWidth = width;
		this.regionHeight = height;
	}

	public Texture getTexture()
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
