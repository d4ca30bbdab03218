// Stand-in for libGDX's scene2d Slider, written for this project: a value from min to max in
// steps. Touching or dragging along it (bottom to top when vertical, else left to right) sets the
// value at that point. A change of value fires a ChangeEvent.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Slider extends Widget
{
	public static class SliderStyle
	{
		public Drawable background, knob;
	}

	private final SliderStyle style;
	private final boolean vertical;
	private float min, max, stepSize, value;

	public Slider(float min, float max, float stepSize, boolean vertical, SliderStyle style)
	{
		this.min = min;
		this.max = max;
		this.stepSize = stepSize;
		this.vertical = vertical;
		this.style = style;
		this.value = min;
		addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				setValueAt(x, y);
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer)
			{
				setValueAt(x, y);
			}
		});
		setSize(getPrefWidth(), getPrefHeight());
	}

	private void setValueAt(float x, float y)
	{
		float length = vertical ? getHeight() : getWidth();
		float at = Math.max(0, Math.min(1, (vertical ? y : x) / length));
		setValue(min + at * (max - min));
	}

	public float getValue()
	{
		return value;
	}

	/** Rounds to the step and keeps within the range; true if the value changed. */
	public boolean setValue(float value)
	{
		// Rounds to steps counted from min, unlike libGDX, which rounds to multiples of stepSize
		// from 0: min 1, step 2 gives 5 here for 4, and 4 there.
		value = Math.round((value - min) / stepSize) * stepSize + min;
		value = Math.max(min, Math.min(max, value));
		if(value == this.value) return false;
		this.value = value;
		fire(new ChangeListener.ChangeEvent());
		return true;
	}

	public void setRange(float min, float max)
	{
		this.min = min;
		this.max = max;
		setValue(value);
	}

	public void setStepSize(float stepSize)
	{
		this.stepSize = stepSize;
	}

	@Override
	public float getPrefWidth()
	{
		return vertical ? thickness(true) : 140;
	}

	@Override
	public float getPrefHeight()
	{
		return vertical ? 140 : thickness(false);
	}

	private float thickness(boolean across)
	{
		float size = 0;
		for(Drawable d : new Drawable[] {style.background, style.knob})
			if(d != null) size = Math.max(size, across ? d.getMinWidth() : d.getMinHeight());
		return size;
	}
}
