// Stand-in for libGDX's scene2d Button, written for this project: a table that takes touches.
// A click toggles it checked (unless it is disabled) and fires a ChangeEvent; setChecked fires
// one too when the state changes. isPressed() is true while a touch is held down on it. Its
// preferred size is at least that of its up and down drawables.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Button extends Table
{
	public static class ButtonStyle
	{
		public Drawable up, down;
	}

	private ButtonStyle style;
	private boolean checked, disabled;
	private final ClickListener clickListener;

	public Button(ButtonStyle style)
	{
		setTouchable(Touchable.enabled);
		clickListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if(!disabled) setChecked(!checked);
			}
		};
		addListener(clickListener);
		setStyle(style);
		setSize(getPrefWidth(), getPrefHeight());
	}

	public ButtonStyle getStyle()
	{
		return style;
	}

	public void setStyle(ButtonStyle style)
	{
		this.style = style;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		if(this.checked == checked) return;
		this.checked = checked;
		// Keeps the state even if a listener cancels the event; libGDX's Button reverts it.
		fire(new ChangeListener.ChangeEvent());
	}

	public boolean isPressed()
	{
		return clickListener.isPressed();
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	@Override
	public float getPrefWidth()
	{
		float width = super.getPrefWidth();
		if(style.up != null) width = Math.max(width, style.up.getMinWidth());
		if(style.down != null) width = Math.max(width, style.down.getMinWidth());
		return width;
	}

	@Override
	public float getPrefHeight()
	{
		float height = super.getPrefHeight();
		if(style.up != null) height = Math.max(height, style.up.getMinHeight());
		if(style.down != null) height = Math.max(height, style.down.getMinHeight());
		return height;
	}
}
