// Stand-in for libGDX's Android GL20, written for this project: nothing is drawn, so the clear calls do
// nothing.
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

public class AndroidGL20 implements GL20
{
	@Override
	public void glClearColor(float red, float green, float blue, float alpha)
	{
	}

	@Override
	public void glClear(int mask)
	{
	}
}
