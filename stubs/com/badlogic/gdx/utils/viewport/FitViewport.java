// Stand-in for libGDX's FitViewport, written for this project: a ScalingViewport (scale to fit,
// keep the aspect ratio) for a world size and a camera. See ScalingViewport.java and Viewport.java.
package com.badlogic.gdx.utils.viewport;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class FitViewport extends ScalingViewport
{
	public FitViewport(float worldWidth, float worldHeight, OrthographicCamera camera)
	{
		super(worldWidth, worldHeight, camera);
	}
}
