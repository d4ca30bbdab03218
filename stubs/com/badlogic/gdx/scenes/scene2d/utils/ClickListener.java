// Stand-in for libGDX's scene2d ClickListener, written for this project: a touch that goes down
// on the actor and comes up still over it is a click, passed to clicked() with the point in the
// actor's coordinates. isPressed() is true between the two.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class ClickListener extends InputListener
{
	private int pressedPointer = -1;

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
	{
		// Any button presses here; libGDX defaults to the left only.
		if(pressedPointer != -1) return false;
		pressedPointer = pointer;
		return true;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	{
		if(pointer != pressedPointer) return;
		pressedPointer = -1;
		if(event.getListenerActor().hit(x, y, true) != null) clicked(event, x, y);
	}

	public void clicked(InputEvent event, float x, float y)
	{
	}

	public boolean isPressed()
	{
		return pressedPointer != -1;
	}
}
