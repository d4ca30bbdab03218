// Stand-in for libGDX's Sprite, written for this project. It draws nothing; it holds the region,
// position, size and origin the code sets.
package com.badlogic.gdx.graphics.g2d;

public class Sprite
{
	private TextureRegion region;
	private float x, y, width, height, originX, originY;

	public Sprite()
	{
	}

	public void setBounds(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setOriginCenter()
	{
		this.originX = width / 2;
		this.originY = height / 2;
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void setRegion(TextureRegion region)
	{
		this.region = region;
	}

	/** Draws nothing. */
	public void draw(Batch batch)
	{
	}
}
