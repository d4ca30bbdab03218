// Stand-in for libGDX's FreeTypeFontGenerator under its real name, written for this project. The
// code names the real class only for its parameter type, FreeTypeFontParameter, which it passes
// to the shortened generator `a`; so both are the shortened classes themselves (see a.java).
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.files.FileHandle;

public class FreeTypeFontGenerator extends a
{
	public static class FreeTypeFontParameter extends a.b
	{
	}

	public FreeTypeFontGenerator(FileHandle fontFile)
	{
		super(fontFile);
	}
}
