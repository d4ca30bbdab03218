// Stand-in for libGDX's InputMultiplexer, written for this project: hands each input event to its
// processors in the order they were added, until one of them handles it.
package com.badlogic.gdx;

import java.util.ArrayList;

public class InputMultiplexer implements InputProcessor
{
	private final ArrayList<InputProcessor> processors = new ArrayList<InputProcessor>();

	public InputMultiplexer()
	{
	}


	public void addProcessor(InputProcessor processor)
	{
		// A null processor throws IllegalArgumentException in this stub, where libGDX throws
		// NullPointerException with the same message.
		if(processor == null) throw new IllegalArgumentException("processor cannot be null");
		processors.add(processor);
	}

	private InputProcessor[] snapshot()
	{
		return processors.toArray(new InputProcessor[0]);
	}

	@Override
	public boolean keyDown(int keycode)
	{
		for(InputProcessor p : snapshot()) if(p.keyDown(keycode)) return true;
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		for(InputProcessor p : snapshot()) if(p.keyUp(keycode)) return true;
		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		for(InputProcessor p : snapshot()) if(p.keyTyped(character)) return true;
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		for(InputProcessor p : snapshot()) if(p.touchDown(screenX, screenY, pointer, button)) return true;
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		for(InputProcessor p : snapshot()) if(p.touchUp(screenX, screenY, pointer, button)) return true;
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		for(InputProcessor p : snapshot()) if(p.touchDragged(screenX, screenY, pointer)) return true;
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		for(InputProcessor p : snapshot()) if(p.mouseMoved(screenX, screenY)) return true;
		return false;
	}

	@Override
	public boolean scrolled(int amount)
	{
		for(InputProcessor p : snapshot()) if(p.scrolled(amount)) return true;
		return false;
	}
}
