// Stand-in for libGDX's FitViewport under its shortened name `c.a`, written for this project: a
// c.c (scale to fit, keep the aspect ratio) for a world size and a camera. See c.java and Viewport.java.
package com.badlogic.gdx.utils.c;

import com.badlogic.gdx.graphics.i;

public class a extends c
{
	public a(float worldWidth, float worldHeight, i camera)
	{
		super(worldWidth, worldHeight, camera);
	}
}
