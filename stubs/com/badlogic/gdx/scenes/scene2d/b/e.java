// Stand-in for libGDX's scene2d ClickListener under its shortened name `b.e`, written for this
// project: a ClickListener whose click is passed on as clicked(f, x, y), the form the code
// overrides under this name.
package com.badlogic.gdx.scenes.scene2d.b;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.f;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class e extends ClickListener
{
	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		clicked((f)event, x, y);
	}

	public void clicked(f event, float x, float y)
	{
	}
}
