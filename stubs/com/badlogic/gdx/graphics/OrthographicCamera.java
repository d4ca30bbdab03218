// Stand-in for libGDX's OrthographicCamera, written for this project. The math is real: `zoom` and
// the viewport size around the position give the visible area, update() recomputes the combined
// matrix, and project/unproject map between world and
// screen coordinates (touches go through unproject). The camera looks down -z with +y up and does
// not rotate.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class OrthographicCamera
{
	public final Vector3 position = new Vector3(0, 0, 0);
	/** projection times view */
	public final Matrix4 combined = new Matrix4();

	public float zoom = 1;
	public float viewportWidth;
	public float viewportHeight;
	private final float near = 0;
	private final float far = 100;

	/** Recomputes the combined matrix from position, zoom and viewport size. */
	public void update()
	{
		float sx = 2f / (viewportWidth * zoom);
		float sy = 2f / (viewportHeight * zoom);
		float sz = -2f / (far - near);
		// Only combined is kept; libGDX also updates projection, view, invProjectionView and the
		// frustum.
		float[] m = combined.val;
		java.util.Arrays.fill(m, 0);
		// column-major, as libGDX's Matrix4 stores it
		m[0] = sx;
		m[5] = sy;
		m[10] = sz;
		m[12] = -position.x * sx;
		m[13] = -position.y * sy;
		m[14] = -position.z * sz - (far + near) / (far - near);
		m[15] = 1;
	}

	/**
	 * Screen (pixels, y down, origin top left) to world, for a viewport at (viewportX, viewportY)
	 * (measured from the bottom left of the screen) of the given size. Changes and returns the
	 * vector.
	 */
	public Vector3 unproject(Vector3 screenCoords, float viewportX, float viewportY, float viewportWidth, float viewportHeight)
	{
		float x = screenCoords.x - viewportX;
		float y = Gdx.graphics.c() - screenCoords.y - viewportY;
		float ndcX = 2 * x / viewportWidth - 1;
		float ndcY = 2 * y / viewportHeight - 1;
		screenCoords.x = position.x + ndcX * this.viewportWidth * zoom / 2;
		screenCoords.y = position.y + ndcY * this.viewportHeight * zoom / 2;
		screenCoords.z = position.z - (near + screenCoords.z * (far - near));
		return screenCoords;
	}

	/**
	 * World to screen (pixels, y up, origin bottom left), for a viewport at (viewportX, viewportY)
	 * of the given size. Changes and returns the vector.
	 */
	public Vector3 project(Vector3 worldCoords, float viewportX, float viewportY, float viewportWidth, float viewportHeight)
	{
		float ndcX = (worldCoords.x - position.x) / (this.viewportWidth * zoom / 2);
		float ndcY = (worldCoords.y - position.y) / (this.viewportHeight * zoom / 2);
		worldCoords.x = viewportX + viewportWidth * (ndcX + 1) / 2;
		worldCoords.y = viewportY + viewportHeight * (ndcY + 1) / 2;
		worldCoords.z = ((position.z - worldCoords.z) - near) / (far - near);
		return worldCoords;
	}
}
