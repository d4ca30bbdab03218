// Stand-in for libGDX's scene2d WidgetGroup, written for this project: a group that tells its
// preferred size and places its children in layout(). validate() lays it out and then each child
// that is a Layout, so a whole tree is placed top-down from its root.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

public class WidgetGroup extends Group implements Layout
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
		// Lays out on every call, unlike libGDX, which skips layout() unless invalidate() has
		// marked it.
		layout();
		for(int i = 0; i < getChildren().size; i++)
			if(getChildren().get(i) instanceof Layout) ((Layout)getChildren().get(i)).validate();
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

	/** An actor's preferred size if it has one, otherwise its size. */
	static float prefWidth(Actor actor)
	{
		if(actor == null) return 0;
		return actor instanceof Layout ? ((Layout)actor).getPrefWidth() : actor.getWidth();
	}

	static float prefHeight(Actor actor)
	{
		if(actor == null) return 0;
		return actor instanceof Layout ? ((Layout)actor).getPrefHeight() : actor.getHeight();
	}

	/** An actor's least size: as in libGDX, 0 for a scroll pane, a table's from its cells, else its preferred size. */
	static float minWidth(Actor actor)
	{
		if(actor instanceof ScrollPane) return 0;
		return actor instanceof Table ? ((Table)actor).getMinWidth() : prefWidth(actor);
	}

	static float minHeight(Actor actor)
	{
		if(actor instanceof ScrollPane) return 0;
		return actor instanceof Table ? ((Table)actor).getMinHeight() : prefHeight(actor);
	}
}
