// Stand-in for libGDX's scene2d SelectBox, written for this project: shows the selected item of a
// List it holds. Clicking it opens that list on the stage under (or over) it; touching a line
// there selects that item and closes the list. A change of selection, by touch or by
// setSelectedIndex, fires a ChangeEvent on the select box.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class SelectBox<T> extends Widget
{
	public static class SelectBoxStyle
	{
		public BitmapFont font;
		public Color fontColor = new Color(0xffffffff);
		public Drawable background;
		public ScrollPane.ScrollPaneStyle scrollStyle;
		public List.ListStyle listStyle;
	}

	private final SelectBoxStyle style;
	private final List<T> list;
	private int alignment = Align.left;
	private int selectedBeforeOpen;

	public SelectBox(SelectBoxStyle style)
	{
		this.style = style;
		list = new List<T>(style.listStyle);
		addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if(list.getStage() != null) list.remove();
				else showList();
			}
		});
		list.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				list.remove();
				if(list.getSelectedIndex() != selectedBeforeOpen) fire(new ChangeListener.ChangeEvent());
			}
		});
		setSize(getPrefWidth(), getPrefHeight());
	}

	/**
	 * The list closes only when the box or the list itself is clicked, whereas libGDX also hides
	 * an open list on a touch anywhere outside it.
	 */
	private void showList()
	{
		Stage stage = getStage();
		if(stage == null || list.getItems().size == 0) return;
		selectedBeforeOpen = list.getSelectedIndex();
		list.pack();
		Vector2 at = localToStageCoordinates(new Vector2(0, 0));
		float y = at.y - list.getHeight() >= 0 ? at.y - list.getHeight() : at.y + getHeight();
		list.setBounds(at.x, y, Math.max(getWidth(), list.getWidth()), list.getHeight());
		stage.addActor(list);
	}

	public void setItems(Array<T> items)
	{
		list.setItems(items);
	}

	@SafeVarargs
	public final void setItems(T... items)
	{
		Array<T> array = new Array<T>();
		for(T item : items) array.add(item);
		list.setItems(array);
	}

	public Array<T> getItems()
	{
		return list.getItems();
	}

	public void clearItems()
	{
		list.clearItems();
	}

	public T getSelected()
	{
		return list.getSelected();
	}

	public int getSelectedIndex()
	{
		return list.getSelectedIndex();
	}

	public void setSelectedIndex(int index)
	{
		int before = list.getSelectedIndex();
		list.setSelectedIndex(index);
		if(list.getSelectedIndex() != before) fire(new ChangeListener.ChangeEvent());
	}

	public void setAlignment(int alignment)
	{
		// The alignment is only stored here, because this stub draws nothing; in libGDX the
		// alignment places the selected item's text inside the box.
		this.alignment = alignment;
	}

	@Override
	public float getPrefWidth()
	{
		float width = list.getPrefWidth();
		return style.background == null ? width : Math.max(width, style.background.getMinWidth());
	}

	@Override
	public float getPrefHeight()
	{
		float height = Label.lineHeight(style.font);
		return style.background == null ? height : Math.max(height, style.background.getMinHeight());
	}
}
