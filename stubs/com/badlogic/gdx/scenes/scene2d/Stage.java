// Stand-in for libGDX's scene2d Stage, written for this project: a root group the size of the
// viewport's world, fed by input as an InputProcessor. Touches go through the viewport's unproject
// into stage coordinates; the topmost visible, touchable actor under the point gets the event
// (bubbling to its parents); a listener whose touchDown returns true gets that pointer's drags
// and touchUp. Typed keys go to the keyboard focus. act() acts the actors; draw() lays out the
// widgets and draws nothing.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import java.util.ArrayList;

public class Stage implements InputProcessor
{
	private static class TouchFocus
	{
		InputListener listener;
		Actor listenerActor, target;
		int pointer;
	}

	private final Viewport viewport;
	private final Group root = new Group();
	private final ArrayList<TouchFocus> touchFocuses = new ArrayList<TouchFocus>();
	private Actor keyboardFocus;

	public Stage(Viewport viewport)
	{
		this.viewport = viewport;
		root.stage = this;
		if(Gdx.graphics != null) viewport.update(Gdx.graphics.b(), Gdx.graphics.c(), true);
		else viewport.apply(true);
	}

	public void addActor(Actor actor)
	{
		root.addActor(actor);
	}

	/** Removes every actor and focus. */
	public void clear()
	{
		touchFocuses.clear();
		keyboardFocus = null;
		root.clear();
	}

	public boolean setKeyboardFocus(Actor actor)
	{
		keyboardFocus = actor;
		return true;
	}

	public Viewport getViewport()
	{
		return viewport;
	}

	public Array<Actor> getActors()
	{
		return root.children;
	}

	public float getWidth()
	{
		return viewport.getWorldWidth();
	}

	public float getHeight()
	{
		return viewport.getWorldHeight();
	}

	public void act(float delta)
	{
		root.act(delta);
	}

	/** Lays the widgets out; nothing is drawn. */
	public void draw()
	{
		layout();
	}

	private void layout()
	{
		root.setSize(getWidth(), getHeight());
		for(int i = 0; i < root.children.size; i++)
			if(root.children.get(i) instanceof Layout) ((Layout)root.children.get(i)).validate();
	}

	/** The topmost actor at a point in stage coordinates, or null. */
	public Actor hit(float stageX, float stageY, boolean touchable)
	{
		layout();
		return root.hit(stageX, stageY, touchable);
	}

	/** Screen pixels (y down) to stage coordinates. Changes and returns the vector. */
	public Vector2 screenToStageCoordinates(Vector2 screenCoords)
	{
		return viewport.unproject(screenCoords);
	}

	/** Stage coordinates to screen pixels (y down). Changes and returns the vector. */
	public Vector2 stageToScreenCoordinates(Vector2 stageCoords)
	{
		viewport.project(stageCoords);
		stageCoords.y = Gdx.graphics.c() - stageCoords.y;
		return stageCoords;
	}

	void addTouchFocus(InputListener listener, Actor listenerActor, Actor target, int pointer)
	{
		TouchFocus focus = new TouchFocus();
		focus.listener = listener;
		focus.listenerActor = listenerActor;
		focus.target = target;
		focus.pointer = pointer;
		touchFocuses.add(focus);
	}

	private InputEvent event(InputEvent.Type type, int screenX, int screenY, int pointer, int button)
	{
		Vector2 p = screenToStageCoordinates(new Vector2(screenX, screenY));
		InputEvent event = new InputEvent(type);
		event.stage = this;
		event.stageX = p.x;
		event.stageY = p.y;
		event.pointer = pointer;
		event.button = button;
		return event;
	}

	/** Hands a drag or release of the pointer to the listeners that took its touchDown. */
	private boolean toFocuses(InputEvent event, boolean release)
	{
		boolean any = false;
		for(TouchFocus focus : new ArrayList<TouchFocus>(touchFocuses))
		{
			if(focus.pointer != event.pointer) continue;
			if(release) touchFocuses.remove(focus);
			event.target = focus.target;
			event.listenerActor = focus.listenerActor;
			focus.listener.handle(event);
			any = true;
		}
		return any;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		// Always false; libGDX's Stage fires keyDown to the keyboard focus.
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		if(keyboardFocus == null || keyboardFocus.getStage() != this) return false;
		InputEvent event = new InputEvent(InputEvent.Type.keyTyped);
		event.stage = this;
		event.character = character;
		return keyboardFocus.fire(event);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		InputEvent event = event(InputEvent.Type.touchDown, screenX, screenY, pointer, button);
		// A miss returns false; libGDX fires the event on the root instead, if it is touchable.
		Actor target = hit(event.stageX, event.stageY, true);
		return target != null && target.fire(event);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		return toFocuses(event(InputEvent.Type.touchUp, screenX, screenY, pointer, button), true);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return toFocuses(event(InputEvent.Type.touchDragged, screenX, screenY, pointer, 0), false);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		// Always false; libGDX's Stage fires enter/exit and mouseMoved events here.
		return false;
	}

	@Override
	public boolean scrolled(int amount)
	{
		// Always false; libGDX's Stage fires scrolled to the scroll focus.
		return false;
	}
}
