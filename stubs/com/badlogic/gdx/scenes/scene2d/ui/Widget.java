// Stand-in for libGDX's scene2d Widget, written for this project: an actor without children that
// tells its preferred size (see Layout). pack() sizes it to that.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

public class Widget extends Actor implements Layout
{
	private boolean fillParent;

	@Override
	public float getPrefWidth()
	{
		return 0;
	}

	@Override
	public float getPrefHeight()
	{
		return 0;
	}

	@Override
	public void layout()
	{
	}

	@Override
	public void validate()
	{
		if(fillParent && getParent() != null) setSize(getParent().getWidth(), getParent().getHeight());
		// Lays out on every call, unlike libGDX's Widget, which lays out only after invalidate().
		layout();
	}

	@Override
	public void pack()
	{
		setSize(getPrefWidth(), getPrefHeight());
		validate();
	}

	@Override
	public void setFillParent(boolean fillParent)
	{
		this.fillParent = fillParent;
	}
}
