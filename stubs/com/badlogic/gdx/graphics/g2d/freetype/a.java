// Stand-in for libGDX's FreeTypeFontGenerator under its shortened name `a`, written for this
// project. It renders no glyphs: it takes a font file, which must exist, and a(parameter)
// (generateFont) returns a BitmapFont whose glyph page is an in-memory texture. a.b is
// FreeTypeFontParameter (field a_4 is the size in pixels). FreeTypeFontGenerator, the real name,
// extends it.
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;

public class a
{
	/** FreeTypeFontParameter */
	public static class b
	{
		/** size in pixels */
		public int a_4 = 16;
	}

	public a(FileHandle fontFile)
	{
		if(!fontFile.exists()) throw new com.badlogic.gdx.utils.i("Couldn't load font file: " + fontFile.path());
	}

	/** generateFont(parameter) */
	public BitmapFont a(b parameter)
	{
		return new BitmapFont(new BitmapFont.Data(), new TextureRegion(new Texture(1024, 1024)));
	}
}
