// Stand-in for libGDX's Gdx, written for this project: the static service fields the code reads.
// The Android backend stand-in fills them in initializeForView.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL20;

public class Gdx
{
	public static Application app;
	public static Graphics graphics;
	public static Files files;
	public static Input input;
	public static Net net;
	public static GL20 gl;
}
