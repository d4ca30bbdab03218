// Stand-in for libGDX's Net (the type of Gdx.net), written for this project: a = open a URI in
// the system browser. The Android backend stand-in implements it.
package com.badlogic.gdx;

public interface Net
{
	/** Opens the URI; returns whether it could be opened. */
	boolean a(String uri);
}
