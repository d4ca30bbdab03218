// Stand-in for libGDX's InputProcessor under its real name, written for this project. Its
// implementors use either the short names of k throughout or the real names keyTyped, mouseMoved
// and touchDragged for three of them; input is delivered through k's names, which hand on to the
// real-named ones here.
package com.badlogic.gdx;

public interface InputProcessor extends k
{
	default boolean keyTyped(char character)
	{
		return false;
	}

	default boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}

	default boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return false;
	}

	@Override
	default boolean a(char character)
	{
		return keyTyped(character);
	}

	@Override
	default boolean a(int screenX, int screenY)
	{
		return mouseMoved(screenX, screenY);
	}

	@Override
	default boolean a(int screenX, int screenY, int pointer)
	{
		return touchDragged(screenX, screenY, pointer);
	}
}
