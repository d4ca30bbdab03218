// Stand-in for libGDX's ScalingViewport, written for this project: the world keeps its aspect
// ratio and is scaled to fit the screen, centred, with gutters (bars) on the two sides where it
// falls short. FitViewport is the one the code creates.
package com.badlogic.gdx.utils.viewport;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class ScalingViewport extends Viewport
{
	public ScalingViewport(float worldWidth, float worldHeight, OrthographicCamera camera)
	{
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
		this.camera = camera;
	}

	@Override
	public void update(int screenWidth, int screenHeight, boolean centerCamera)
	{
		// Always fit scaling; libGDX's takes any Scaling mode.
		float scale = screenHeight / (float)screenWidth > worldHeight / worldWidth
			? screenWidth / worldWidth
			: screenHeight / worldHeight;
		int width = Math.round(worldWidth * scale);
		int height = Math.round(worldHeight * scale);
		this.screenX = (screenWidth - width) / 2;
		this.screenY = (screenHeight - height) / 2;
		this.screenWidth = width;
		this.screenHeight = height;
		apply(centerCamera);
	}
}
