// Stand-in for libGDX's scene2d List, written for this project: items shown top-down, one line
// each, and the selected one. Touching a line selects it. Setting items keeps the selected item if
// it is still there, else selects the first; a change of selection fires a ChangeEvent.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class List<T> extends Widget
{
	public static class ListStyle
	{
		public BitmapFont font;
		public Color fontColorSelected, fontColorUnselected;
		public Drawable selection, background;
	}

	private final ListStyle style;
	private final Array<T> items = new Array<T>();
	private int selectedIndex = -1;

	public List(ListStyle style)
	{
		this.style = style;
		addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				int index = (int)((getHeight() - y) / itemHeight());
				if(index >= 0 && index < items.size) setSelectedIndex(index);
				return true;
			}
		});
		setSize(getPrefWidth(), getPrefHeight());
	}

	float itemHeight()
	{
		return Label.lineHeight(style.font);
	}

	public Array<T> getItems()
	{
		return items;
	}

	public void setItems(Array<T> newItems)
	{
		T selected = getSelected();
		items.clear();
		items.addAll(newItems);
		selectedIndex = -1;
		for(int i = 0; i < items.size && selected != null; i++)
			if(selected.equals(items.get(i))) selectedIndex = i;
		if(selectedIndex == -1 && items.size > 0) selectedIndex = 0;
	}

	public void clearItems()
	{
		items.clear();
		selectedIndex = -1;
	}

	public T getSelected()
	{
		return selectedIndex == -1 ? null : items.get(selectedIndex);
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/** -1 selects nothing. */
	public void setSelectedIndex(int index)
	{
		if(index < -1 || index >= items.size)
			throw new IllegalArgumentException("index must be >= -1 and < " + items.size + ": " + index);
		if(index == selectedIndex) return;
		selectedIndex = index;
		fire(new ChangeListener.ChangeEvent());
	}

	@Override
	public float getPrefWidth()
	{
		float width = 0;
		for(int i = 0; i < items.size; i++)
			width = Math.max(width, Label.textWidth(String.valueOf(items.get(i)), style.font));
		return width;
	}

	@Override
	public float getPrefHeight()
	{
		return items.size * itemHeight();
	}
}
