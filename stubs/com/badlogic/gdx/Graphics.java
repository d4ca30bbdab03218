// Stand-in for libGDX's Graphics (the type of Gdx.graphics), written for this project: a = set
// title, b = width, c = height, and the frame time for the app class. The Android backend
// stand-in implements it.
package com.badlogic.gdx;

public interface Graphics
{
	/** Sets the window title. */
	void a(String title);

	/** Returns the width of the drawing surface in pixels. */
	int b();

	/** Returns the height of the drawing surface in pixels. */
	int c();

	/** Returns the time in seconds since the last frame. */
	float getDeltaTime();
}
