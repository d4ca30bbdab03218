// Stand-in for libGDX's Texture under its real name, written for this project. The code creates
// textures under both names and passes them where `l` is expected, so this is `l` itself: see l.java.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;

public class Texture extends l
{
	public Texture(FileHandle file)
	{
		super(file);
	}
}
