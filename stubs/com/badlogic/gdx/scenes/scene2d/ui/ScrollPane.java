// Stand-in for libGDX's scene2d ScrollPane, written for this project: shows one actor through a
// window its own size. The actor is laid out at least as big as the pane, its top at the pane's
// top when the scroll is 0; getScrollX/Y tell how far it is scrolled (from the left, from the
// top). With flick scroll on, dragging moves it. Only what lies inside the pane takes touches.
// The scroll bar flags are kept only.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ScrollPane extends WidgetGroup
{
	public static class ScrollPaneStyle
	{
		public Drawable background, hScroll, hScrollKnob, vScroll, vScrollKnob;
	}

	private final Actor widget;
	private final ScrollPaneStyle style;
	private float scrollX, scrollY;
	private boolean flickScroll = true, fadeScrollBars = true, forceScrollX, forceScrollY;

	public ScrollPane(Actor widget, ScrollPaneStyle style)
	{
		this.widget = widget;
		this.style = style;
		if(widget != null) addActor(widget);
		addListener(new InputListener()
		{
			private float lastX, lastY;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				lastX = x;
				lastY = y;
				return flickScroll;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer)
			{
				scrollX -= x - lastX;
				scrollY += y - lastY;
				lastX = x;
				lastY = y;
				layout();
			}
		});
		setSize(150, 150);
	}

	public float getScrollX()
	{
		return scrollX;
	}

	public float getScrollY()
	{
		return scrollY;
	}

	public void setFlickScroll(boolean flickScroll)
	{
		this.flickScroll = flickScroll;
	}

	public void setFadeScrollBars(boolean fadeScrollBars)
	{
		this.fadeScrollBars = fadeScrollBars;
	}

	public void setForceScroll(boolean x, boolean y)
	{
		forceScrollX = x;
		forceScrollY = y;
	}

	@Override
	public float getPrefWidth()
	{
		float width = prefWidth(widget);
		return style.background == null ? width : Math.max(width, style.background.getMinWidth());
	}

	@Override
	public float getPrefHeight()
	{
		float height = prefHeight(widget);
		return style.background == null ? height : Math.max(height, style.background.getMinHeight());
	}

	/** Sizes and places the actor for the scroll, which is kept within the actor's overhang. */
	@Override
	public void layout()
	{
		if(widget == null) return;
		float width = Math.max(getWidth(), prefWidth(widget));
		float height = Math.max(getHeight(), prefHeight(widget));
		// Clamps the scroll hard at the ends, unlike libGDX, whose flick scroll by default
		// overscrolls and springs back.
		scrollX = Math.max(0, Math.min(scrollX, width - getWidth()));
		scrollY = Math.max(0, Math.min(scrollY, height - getHeight()));
		widget.setBounds(-scrollX, getHeight() - height + scrollY, width, height);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable)
	{
		if(x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return null;
		return super.hit(x, y, touchable);
	}
}
