// Stand-in for libGDX's Sprite under its shortened name `f`, written for this project. It draws
// nothing; it holds the region, position, size and origin the code sets. The code calls draw both
// as a(batch) and by the real name draw(batch), and its sprites override draw(batch), so
// a(batch) hands on to draw(batch).
package com.badlogic.gdx.graphics.g2d;

public class f
{
	private TextureRegion region;
	private float x, y, width, height, originX, originY;

	public f()
	{
	}

	/** setBounds(x, y, width, height) */
	public void a(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** setOriginCenter() */
	public void a()
	{
		this.originX = width / 2;
		this.originY = height / 2;
	}

	/** setPosition(x, y) */
	public void b(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	/** setRegion(region) */
	public void a(TextureRegion region)
	{
		this.region = region;
	}

	/** draw(batch) */
	public void a(a batch)
	{
		draw(batch);
	}

	/** Draws nothing. */
	public void draw(a batch)
	{
	}
}
