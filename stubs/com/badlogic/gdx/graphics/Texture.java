// Stand-in for libGDX's Texture, written for this project. It draws nothing and uploads nothing:
// it checks that its image file exists (throwing like libGDX when it does not), reads the width
// and height from the PNG or JPEG header when asked, and keeps the filter the code sets.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class Texture
{
	public enum TextureFilter
	{
		Nearest, Linear
	}

	private final FileHandle file;
	private int width = -1, height = -1;
	private TextureFilter minFilter = TextureFilter.Nearest, magFilter = TextureFilter.Nearest;

	public Texture(FileHandle file)
	{
		if(file == null || !file.exists()) throw new GdxRuntimeException("Couldn't load file: " + (file == null ? "null" : file.path()));
		this.file = file;
	}

	/** A texture made in memory (fonts generated at run time), with no file behind it. */
	public Texture(int width, int height)
	{
		this.file = null;
		this.width = width;
		this.height = height;
	}

	public void setFilter(TextureFilter minFilter, TextureFilter magFilter)
	{
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}

	/** Nothing was uploaded, so there is nothing to release. */
	public void dispose()
	{
	}

	public int getWidth()
	{
		if(width < 0) readSize();
		return width;
	}

	public int getHeight()
	{
		if(height < 0) readSize();
		return height;
	}

	/** Reads the image size from the PNG (IHDR) or JPEG (SOFn) header. */
	private void readSize()
	{
		byte[] b = file.readBytes();
		if(b.length >= 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
		{
			width = int32(b, 16);
			height = int32(b, 20);
			return;
		}
		if(b.length >= 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
		{
			int p = 2;
			while(p + 9 < b.length)
			{
				if((b[p] & 0xff) != 0xff)
				{
					p++;
					continue;
				}
				int marker = b[p + 1] & 0xff;
				if(marker == 0xff)
				{
					p++;
					continue;
				}
				if(marker == 0xd8 || marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7))
				{
					p += 2;
					continue;
				}
				int length = ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
				if(marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc)
				{
					height = ((b[p + 5] & 0xff) << 8) | (b[p + 6] & 0xff);
					width = ((b[p + 7] & 0xff) << 8) | (b[p + 8] & 0xff);
					return;
				}
				p += 2 + length;
			}
		}
		throw new GdxRuntimeException("Couldn't read the image size of " + file.path() + ": not a PNG or JPEG file");
	}

	private static int int32(byte[] b, int p)
	{
		return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}
}
