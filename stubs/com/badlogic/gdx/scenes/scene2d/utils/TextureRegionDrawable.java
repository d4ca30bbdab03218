// Stand-in for libGDX's TextureRegionDrawable, written for this project: a drawable showing a
// texture region, as big as the region.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureRegionDrawable implements Drawable
{
	private final TextureRegion region;

	public TextureRegionDrawable(TextureRegion region)
	{
		this.region = region;
	}

	/** A copy of another drawable. */
	public TextureRegionDrawable(TextureRegionDrawable drawable)
	{
		this.region = drawable.region;
	}

	public TextureRegion getRegion()
	{
		return region;
	}

	@Override
	public float getMinWidth()
	{
		return region.getRegionWidth();
	}

	@Override
	public float getMinHeight()
	{
		return region.getRegionHeight();
	}
}
