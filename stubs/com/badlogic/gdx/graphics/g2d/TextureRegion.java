// Stand-in for libGDX's TextureRegion under its real name, written for this project. The code
// uses both names for the same thing, so this is `i` itself (see i.java) with the two
// constructors the code calls by the real name.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class TextureRegion extends i
{
	public TextureRegion(Texture texture)
	{
		super(texture);
	}

	/** A copy of another region. */
	public TextureRegion(i region)
	{
		super(region.texture);
		this.regionX = region.regionX;
		this.regionY = region.regionY;
		this.regionWidth = region.regionWidth;
		this.regionHeight = region.regionHeight;
	}
}
