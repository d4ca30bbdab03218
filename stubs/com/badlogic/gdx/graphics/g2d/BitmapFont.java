// Stand-in for libGDX's BitmapFont, written for this project. It draws nothing; it holds the
// region of its glyph page (d() is getRegion, whose texture the code gives a filter) and its data
// with the scale the code sets (k() is getData, Data.a(x, y) is setScale). Fonts come from the
// FreeType generator stand-in (graphics.g2d.freetype.a) or from a .fnt file (for a skin).
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

public class BitmapFont
{
	/** BitmapFontData: the font's scale. */
	public static class Data
	{
		public float scaleX = 1, scaleY = 1;

		/** setScale(scaleX, scaleY) */
		public void a(float scaleX, float scaleY)
		{
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}

	private final Data data;
	private final TextureRegion region;

	public BitmapFont(Data data, TextureRegion region)
	{
		this.data = data;
		this.region = region;
	}

	/**
	 * A font from a .fnt file: the file must exist, and so must its page image ("page ... file=")
	 * next to it, which becomes the region.
	 */
	public BitmapFont(FileHandle fontFile)
	{
		if(!fontFile.exists()) throw new com.badlogic.gdx.utils.GdxRuntimeException("Couldn't load file: " + fontFile.path());
		TextureRegion page = null;
		for(String line : fontFile.readString().split("\r?\n"))
		{
			int at = line.indexOf("file=\"");
			// Only the first page is kept and no glyphs are read, unlike libGDX.
			if(line.startsWith("page ") && at >= 0 && page == null)
			{
				String name = line.substring(at + 6, line.indexOf('"', at + 6));
				page = new TextureRegion(new Texture(fontFile.sibling(name)));
			}
		}
		if(page == null) throw new com.badlogic.gdx.utils.GdxRuntimeException("Couldn't load font " + fontFile.path() + ": it names no page image");
		this.data = new Data();
		this.region = page;
	}

	/** getRegion() */
	public TextureRegion d()
	{
		return region;
	}

	/** getData() */
	public Data k()
	{
		return data;
	}
}
