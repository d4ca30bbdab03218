// Stand-in for libGDX's scene2d Event, written for this project: the actor the event was fired on
// (target), the actor whose listener is being asked (listenerActor), the stage, and whether a
// listener handled it.
package com.badlogic.gdx.scenes.scene2d;

public class Event
{
	Stage stage;
	Actor target, listenerActor;
	boolean handled;

	public Actor getTarget()
	{
		return target;
	}

	public Actor getListenerActor()
	{
		return listenerActor;
	}
}
