// Stand-in for libGDX's InputMultiplexer, written for this project: hands each input event to its
// processors in the order they were added, until one of them handles it. a(k) is addProcessor.
package com.badlogic.gdx;

import java.util.ArrayList;

public class InputMultiplexer implements InputProcessor
{
	private final ArrayList<k> processors = new ArrayList<k>();

	public InputMultiplexer()
	{
	}

	public void a(k processor)
	{
		addProcessor(processor);
	}

	public void addProcessor(k processor)
	{
		if(processor == null) throw new IllegalArgumentException("processor cannot be null");
		processors.add(processor);
	}

	private k[] snapshot()
	{
		return processors.toArray(new k[0]);
	}

	@Override
	public boolean a(int keycode)
	{
		for(k p : snapshot()) if(p.a(keycode)) return true;
		return false;
	}

	@Override
	public boolean b(int keycode)
	{
		for(k p : snapshot()) if(p.b(keycode)) return true;
		return false;
	}

	@Override
	public boolean a(char character)
	{
		for(k p : snapshot()) if(p.a(character)) return true;
		return false;
	}

	@Override
	public boolean a(int screenX, int screenY, int pointer, int button)
	{
		for(k p : snapshot()) if(p.a(screenX, screenY, pointer, button)) return true;
		return false;
	}

	@Override
	public boolean b(int screenX, int screenY, int pointer, int button)
	{
		for(k p : snapshot()) if(p.b(screenX, screenY, pointer, button)) return true;
		return false;
	}

	@Override
	public boolean a(int screenX, int screenY, int pointer)
	{
		for(k p : snapshot()) if(p.a(screenX, screenY, pointer)) return true;
		return false;
	}

	@Override
	public boolean a(int screenX, int screenY)
	{
		for(k p : snapshot()) if(p.a(screenX, screenY)) return true;
		return false;
	}

	@Override
	public boolean c(int amount)
	{
		for(k p : snapshot()) if(p.c(amount)) return true;
		return false;
	}
}
