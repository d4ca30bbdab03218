// Stand-in for libGDX's scene2d ChangeListener, written for this project: widgets fire a
// ChangeEvent when their state changes (a button toggled, a selection or slider value changed,
// text typed), and this passes it to changed() with the actor that fired it.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

public abstract class ChangeListener implements EventListener
{
	public static class ChangeEvent extends Event
	{
	}

	@Override
	public boolean handle(Event event)
	{
		if(!(event instanceof ChangeEvent)) return false;
		changed((ChangeEvent)event, event.getTarget());
		return false;
	}

	public abstract void changed(ChangeEvent event, Actor actor);
}
