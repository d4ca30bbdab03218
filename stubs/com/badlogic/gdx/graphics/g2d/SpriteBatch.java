// Stand-in for libGDX's SpriteBatch, written for this project. It
// draws nothing; it keeps the projection matrix and whether it is between begin and end, and, as
// libGDX does, refuses a draw outside begin/end and a begin or end out of turn.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;

public class SpriteBatch implements Batch
{
	private boolean drawing;
	private Matrix4 projectionMatrix = new Matrix4();

	public SpriteBatch()
	{
	}

	/** begin() */
	public void begin()
	{
		if(drawing) throw new IllegalStateException("SpriteBatch.end must be called before begin.");
		drawing = true;
	}

	/** end() */
	public void end()
	{
		if(!drawing) throw new IllegalStateException("SpriteBatch.begin must be called before end.");
		drawing = false;
	}

	/** draw(texture, x, y, width, height): draws nothing. */
	public void draw(Texture texture, float x, float y, float width, float height)
	{
		if(!drawing) throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
	}

	/** setProjectionMatrix(matrix) */
	public void setProjectionMatrix(Matrix4 projection)
	{
		// Keeps the caller's matrix; libGDX copies its values instead.
		projectionMatrix = projection;
	}
}
