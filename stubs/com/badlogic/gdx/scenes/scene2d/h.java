// Stand-in for libGDX's scene2d Stage under its shortened name `h`, written for this project. The
// code passes both names to the same places, so this is Stage itself: see Stage.java.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.utils.viewport.Viewport;

public class h extends Stage
{
	public h(Viewport viewport)
	{
		super(viewport);
	}
}
