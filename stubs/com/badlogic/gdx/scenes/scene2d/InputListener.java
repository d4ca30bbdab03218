// Stand-in for libGDX's scene2d InputListener, written for this project: turns input events into
// calls with the point in the listener's actor's coordinates. A touchDown that returns true makes
// the listener the touch's focus, so it gets the drags and the touchUp of that pointer.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.math.Vector2;

public class InputListener implements EventListener
{
	@Override
	public boolean handle(Event e)
	{
		if(!(e instanceof InputEvent)) return false;
		InputEvent event = (InputEvent)e;
		if(event.type == InputEvent.Type.keyTyped) return keyTyped(event, event.character);
		Vector2 p = event.listenerActor.stageToLocalCoordinates(new Vector2(event.stageX, event.stageY));
		switch(event.type)
		{
			case touchDown:
				boolean taken = touchDown(event, p.x, p.y, event.pointer, event.button);
				if(taken && event.stage != null)
					event.stage.addTouchFocus(this, event.listenerActor, event.target, event.pointer);
				return taken;
			case touchUp:
				touchUp(event, p.x, p.y, event.pointer, event.button);
				return true;
			// Only drags reach here, since this stub has no enter, exit, scroll or key-down
			// events, unlike libGDX.
			default:
				touchDragged(event, p.x, p.y, event.pointer);
				return true;
		}
	}

	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
	{
		return false;
	}

	public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	{
	}

	public void touchDragged(InputEvent event, float x, float y, int pointer)
	{
	}

	public boolean keyTyped(InputEvent event, char character)
	{
		return false;
	}
}
