// Stand-in for libGDX's GL20 (the type of Gdx.gl), written for this project: the two calls that
// clear the screen. The Android backend stand-in implements it.
package com.badlogic.gdx.graphics;

public interface GL20
{
	void glClearColor(float red, float green, float blue, float alpha);

	void glClear(int mask);
}
