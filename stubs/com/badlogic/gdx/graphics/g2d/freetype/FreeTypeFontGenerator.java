// Stand-in for libGDX's FreeTypeFontGenerator, written for this project. It renders no glyphs: it
// takes a font file, which must exist, and generateFont returns a BitmapFont whose glyph page is
// an in-memory texture.
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;

public class FreeTypeFontGenerator
{
	public static class FreeTypeFontParameter
	{
		/** in pixels */
		public int size = 16;
	}

	public FreeTypeFontGenerator(FileHandle fontFile)
	{
		if(!fontFile.exists()) throw new com.badlogic.gdx.utils.GdxRuntimeException("Couldn't load font file: " + fontFile.path());
	}

	/**
	 * Ignores parameter; libGDX rasterizes glyphs at parameter.size.
	 */
	public BitmapFont generateFont(FreeTypeFontParameter parameter)
	{
		return new BitmapFont(new BitmapFont.Data(), new TextureRegion(new Texture(1024, 1024)));
	}
}
