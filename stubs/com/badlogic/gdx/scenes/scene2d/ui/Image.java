// Stand-in for libGDX's scene2d Image, written for this project: shows a drawable (nothing is
// drawn); its preferred size is the drawable's.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Image extends Widget
{
	private Drawable drawable;

	public Image(Drawable drawable)
	{
		setDrawable(drawable);
		setSize(getPrefWidth(), getPrefHeight());
	}

	public Image(TextureRegion region)
	{
		this(new TextureRegionDrawable(region));
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	public void setDrawable(Drawable drawable)
	{
		this.drawable = drawable;
	}

	@Override
	public float getPrefWidth()
	{
		return drawable == null ? 0 : drawable.getMinWidth();
	}

	@Override
	public float getPrefHeight()
	{
		return drawable == null ? 0 : drawable.getMinHeight();
	}
}
