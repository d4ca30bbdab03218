// Stand-in for libGDX's Color, written for this project: an RGBA colour (components 0..1), built
// from floats or from an int 0xRRGGBBAA; a(Color) copies another colour into this one. The short
// named constants are the colours the code's styles use: b default text (white), z window titles
// (yellow), g highlighted values (orange), c cyan, s input window titles (gold), e and f unselected
// list entries (gray, light gray), n and l analog values (lime, sky blue).
package com.badlogic.gdx.graphics;

public class Color
{
	public static final Color b = new Color(1f, 1f, 1f, 1f);
	public static final Color z = new Color(1f, 1f, 0f, 1f);
	public static final Color g = new Color(1f, 0.647f, 0f, 1f);
	public static final Color c = new Color(0f, 1f, 1f, 1f);
	public static final Color s = new Color(1f, 0.843f, 0f, 1f);
	public static final Color e = new Color(0.5f, 0.5f, 0.5f, 1f);
	public static final Color f = new Color(0.75f, 0.75f, 0.75f, 1f);
	public static final Color n = new Color(0.196f, 0.804f, 0.196f, 1f);
	public static final Color l = new Color(0.529f, 0.808f, 0.922f, 1f);

	/** Components from 0 to 1 (the short names b and g are taken by constants). */
	public float red, green, blue, alpha;

	public Color(float red, float green, float blue, float alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		clamp();
	}

	/** Builds the colour from an int in the form 0xRRGGBBAA. */
	public Color(int rgba8888)
	{
		red = ((rgba8888 & 0xff000000) >>> 24) / 255f;
		green = ((rgba8888 & 0x00ff0000) >>> 16) / 255f;
		blue = ((rgba8888 & 0x0000ff00) >>> 8) / 255f;
		alpha = (rgba8888 & 0x000000ff) / 255f;
	}

	/** Copies the components of the given colour into this one. */
	public Color a(Color color)
	{
		red = color.red;
		green = color.green;
		blue = color.blue;
		alpha = color.alpha;
		return this;
	}

	private void clamp()
	{
		red = Math.max(0f, Math.min(1f, red));
		green = Math.max(0f, Math.min(1f, green));
		blue = Math.max(0f, Math.min(1f, blue));
		alpha = Math.max(0f, Math.min(1f, alpha));
	}

	private int toIntBits()
	{
		// Packs RGBA; libGDX's toIntBits packs ABGR, so hash codes differ from libGDX's.
		return ((int)(255 * red) << 24) | ((int)(255 * green) << 16) | ((int)(255 * blue) << 8) | (int)(255 * alpha);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		return toIntBits() == ((Color)obj).toIntBits();
	}

	@Override
	public int hashCode()
	{
		return toIntBits();
	}

	@Override
	public String toString()
	{
		String value = Integer.toHexString(toIntBits());
		while(value.length() < 8) value = "0" + value;
		return value;
	}
}
