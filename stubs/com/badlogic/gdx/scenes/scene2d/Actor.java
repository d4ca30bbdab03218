// Stand-in for libGDX's scene2d Actor, written for this project: a box (position and size in its
// parent's coordinates, no rotation or scale) with visibility, touchability and listeners. It
// draws nothing. hit() finds the actor under a point; fire() hands an event to the listeners of
// the target and then of each parent in turn (bubbling).
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;

public class Actor
{
	Group parent;
	float x, y, width, height;
	boolean visible = true;
	Touchable touchable = Touchable.enabled;
	final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

	public void act(float delta)
	{
	}

	/** The actor under (x, y) in this actor's coordinates, or null. */
	public Actor hit(float x, float y, boolean touchable)
	{
		if(touchable && this.touchable != Touchable.enabled) return null;
		if(!visible) return null;
		return x >= 0 && x < width && y >= 0 && y < height ? this : null;
	}

	/** Gives the event to the listeners of this actor and then of its parents; true if one handled it. */
	public boolean fire(Event event)
	{
		if(event.stage == null) event.stage = getStage();
		event.target = this;
		// There is no capture phase and no stopping here; libGDX first asks capture listeners
		// root-down and halts on event.stop().
		for(Actor a = this; a != null; a = a.parent)
		{
			event.listenerActor = a;
			for(EventListener l : new ArrayList<EventListener>(a.listeners))
				if(l.handle(event)) event.handled = true;
		}
		// Returns handled; libGDX's fire returns whether the event was cancelled.
		return event.handled;
	}

	public boolean addListener(EventListener listener)
	{
		if(listeners.contains(listener)) return false;
		return listeners.add(listener);
	}

	/** Removes the listeners, as libGDX's clear() does. */
	public void clear()
	{
		// Only listeners; libGDX also clears actions.
		listeners.clear();
	}

	public boolean remove()
	{
		return parent != null && parent.removeActor(this);
	}

	public Group getParent()
	{
		return parent;
	}

	public Stage getStage()
	{
		Actor a = this;
		while(a.parent != null) a = a.parent;
		return a instanceof Group ? ((Group)a).stage : null;
	}

	/** Turns a point in this actor's coordinates into stage coordinates. Changes and returns it. */
	public Vector2 localToStageCoordinates(Vector2 local)
	{
		for(Actor a = this; a != null; a = a.parent)
		{
			local.x += a.x;
			local.y += a.y;
		}
		return local;
	}

	/** Turns a point in stage coordinates into this actor's coordinates. Changes and returns it. */
	public Vector2 stageToLocalCoordinates(Vector2 stageCoords)
	{
		Vector2 origin = localToStageCoordinates(new Vector2(0, 0));
		stageCoords.x -= origin.x;
		stageCoords.y -= origin.y;
		return stageCoords;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	/** Places the point of this actor given by the Align bits at (x, y). */
	public void setPosition(float x, float y, int alignment)
	{
		if((alignment & Align.right) != 0) x -= width;
		else if((alignment & Align.left) == 0) x -= width / 2;
		if((alignment & Align.top) != 0) y -= height;
		else if((alignment & Align.bottom) == 0) y -= height / 2;
		setPosition(x, y);
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	public void setBounds(float x, float y, float width, float height)
	{
		setPosition(x, y);
		setSize(width, height);
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setTouchable(Touchable touchable)
	{
		this.touchable = touchable;
	}
}
