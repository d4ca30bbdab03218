// Stand-in for libGDX's TextureRegionDrawable under its shortened name `b.n`, written for this
// project: a drawable showing a texture region, as big as the region.
package com.badlogic.gdx.scenes.scene2d.b;

import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class n implements Drawable
{
	private final i region;

	public n(i region)
	{
		this.region = region;
	}

	/** A copy of another drawable. */
	public n(n drawable)
	{
		this.region = drawable.region;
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
