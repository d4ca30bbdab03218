// Stand-in for libGDX's TextureRegionDrawable, written for this project. The code uses this name
// and the short name b.n for the same thing, so this is b.n itself: see b/n.java.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.b.n;

public class TextureRegionDrawable extends n
{
	public TextureRegionDrawable(TextureRegion region)
	{
		super(region);
	}

	/** A copy of another drawable. */
	public TextureRegionDrawable(TextureRegionDrawable drawable)
	{
		super(drawable);
	}
}
