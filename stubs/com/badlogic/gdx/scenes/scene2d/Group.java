// Stand-in for libGDX's scene2d Group, written for this project: an actor holding child actors,
// each placed in the group's coordinates. The last child added is on top, so hit() asks the
// children from last to first. setTransform only keeps the flag (nothing is drawn).
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.utils.Array;

public class Group extends Actor
{
	/** Set on a stage's root group only. */
	Stage stage;
	final Array<Actor> children = new Array<Actor>();
	boolean transform = true;

	public void addActor(Actor actor)
	{
		if(actor.parent != null) actor.parent.removeActor(actor);
		children.add(actor);
		actor.parent = this;
	}

	public boolean removeActor(Actor actor)
	{
		// Drops no focus; libGDX's removeActor also unfocuses the actor on its stage.
		for(int i = 0; i < children.size; i++)
		{
			if(children.get(i) == actor)
			{
				children.removeIndex(i);
				actor.parent = null;
				return true;
			}
		}
		return false;
	}

	public void clearChildren()
	{
		for(int i = 0; i < children.size; i++) children.get(i).parent = null;
		children.clear();
	}

	/** Removes the children and the listeners. */
	@Override
	public void clear()
	{
		super.clear();
		clearChildren();
	}

	public Array<Actor> getChildren()
	{
		return children;
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		for(int i = 0; i < children.size; i++) children.get(i).act(delta);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable)
	{
		if(touchable && this.touchable == Touchable.disabled) return null;
		if(!visible) return null;
		for(int i = children.size - 1; i >= 0; i--)
		{
			Actor child = children.get(i);
			Actor hit = child.hit(x - child.x, y - child.y, touchable);
			if(hit != null) return hit;
		}
		if(touchable && this.touchable == Touchable.childrenOnly) return null;
		return super.hit(x, y, touchable);
	}

	public void setTransform(boolean transform)
	{
		this.transform = transform;
	}
}
