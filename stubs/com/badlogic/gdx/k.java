// Stand-in for libGDX's InputProcessor under its short name, written for this project: a(int) key
// down, b(int) key up, a(char) key typed, a(int,int,int,int) touch down, b(int,int,int,int) touch
// up, a(int,int,int) touch dragged, a(int,int) mouse moved, c(int) scrolled. Input is delivered
// through these names.
package com.badlogic.gdx;

public interface k
{
	boolean a(int keycode);

	boolean b(int keycode);

	boolean a(char character);

	boolean a(int screenX, int screenY, int pointer, int button);

	boolean b(int screenX, int screenY, int pointer, int button);

	boolean a(int screenX, int screenY, int pointer);

	boolean a(int screenX, int screenY);

	boolean c(int amount);
}
