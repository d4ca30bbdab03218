// Stand-in for libGDX's Viewport, written for this project: a world size shown in a screen area
// through a camera. getScreenX() and getRightGutterX() are the screen area's left and right
// edges; apply(center) hands the world size to the camera; unproject/project map
// screen and world points through the camera. How the screen area follows from the screen size
// is up to the subclass (ScalingViewport scales the world to fit).
package com.badlogic.gdx.utils.viewport;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public abstract class Viewport
{
	protected OrthographicCamera camera;
	protected float worldWidth, worldHeight;
	protected int screenX, screenY, screenWidth, screenHeight;

	/** Updates without centring the camera. */
	public void update(int screenWidth, int screenHeight)
	{
		update(screenWidth, screenHeight, false);
	}

	/** Sets the screen area for the given screen size, then applies it to the camera. */
	public abstract void update(int screenWidth, int screenHeight, boolean centerCamera);

	/** Gives the camera the world size; centring puts the world's bottom left at the screen area's. */
	public void apply(boolean centerCamera)
	{
		camera.viewportWidth = worldWidth;
		camera.viewportHeight = worldHeight;
		if(centerCamera) camera.position.set(worldWidth / 2, worldHeight / 2, 0);
		// The libGDX apply also sets the GL viewport to the screen area; this stub only updates
		// the camera.
		camera.update();
	}

	/** Screen pixels (y down) to world coordinates. Changes and returns the vector. */
	public Vector2 unproject(Vector2 screenCoords)
	{
		Vector3 v = new Vector3(screenCoords.x, screenCoords.y, 1);
		camera.unproject(v, screenX, screenY, screenWidth, screenHeight);
		screenCoords.set(v.x, v.y);
		return screenCoords;
	}

	/** World coordinates to screen pixels (y up). Changes and returns the vector. */
	public Vector2 project(Vector2 worldCoords)
	{
		Vector3 v = new Vector3(worldCoords.x, worldCoords.y, 1);
		camera.project(v, screenX, screenY, screenWidth, screenHeight);
		worldCoords.set(v.x, v.y);
		return worldCoords;
	}

	public float getWorldWidth()
	{
		return worldWidth;
	}

	public float getWorldHeight()
	{
		return worldHeight;
	}

	/** The left gutter in pixels. */
	public int getScreenX()
	{
		return screenX;
	}

	/** The right edge of the screen area in pixels. */
	public int getRightGutterX()
	{
		return screenX + screenWidth;
	}
}
