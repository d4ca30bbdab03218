// Stand-in for libGDX's TextureAtlas, written for this project. It
// reads the atlas (pack) text file from the internal files: each page is an image file name
// followed by its "key: value" attribute lines; the lines without ':' after that are the region
// names, each followed by its own attribute lines (xy/size or bounds give the rectangle); a blank
// line ends the page. Page images must exist (they are loaded as textures). findRegion
// answers only for the regions the file lists, and null for any other name.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import java.util.LinkedHashMap;
import java.util.Map;

public class TextureAtlas
{
	private final Map<String, TextureRegion> regions = new LinkedHashMap<>();

	public TextureAtlas(String packFile)
	{
		com.badlogic.gdx.files.FileHandle file = Gdx.files.internal(packFile);
		if(!file.exists()) throw new com.badlogic.gdx.utils.GdxRuntimeException("Couldn't load file: " + packFile);
		int slash = packFile.lastIndexOf('/');
		String dir = slash < 0 ? "" : packFile.substring(0, slash + 1);

		Texture page = null;
		String regionName = null;
		int[] bounds = new int[4];
		for(String raw : file.readString().split("\r?\n"))
		{
			String line = raw.trim();
			if(line.isEmpty())
			{
				addRegion(page, regionName, bounds);
				regionName = null;
				page = null;
				continue;
			}
			int colon = line.indexOf(':');
			if(colon < 0)
			{
				if(page == null)
				{
					page = new Texture(Gdx.files.internal(dir + line));
					continue;
				}
				addRegion(page, regionName, bounds);
				regionName = line;
				bounds = new int[4];
				continue;
			}
			// Lines before a region name, such as the page's filter, are skipped; libGDX applies
			// that filter to the page texture.
			if(regionName == null) continue;
			String key = line.substring(0, colon).trim();
			String[] values = line.substring(colon + 1).split(",");
			// Keys such as rotate, offset and orig are ignored; libGDX reads them into the region.
			if(key.equals("xy"))
			{
				bounds[0] = Integer.parseInt(values[0].trim());
				bounds[1] = Integer.parseInt(values[1].trim());
			}
			else if(key.equals("size"))
			{
				bounds[2] = Integer.parseInt(values[0].trim());
				bounds[3] = Integer.parseInt(values[1].trim());
			}
			else if(key.equals("bounds"))
			{
				for(int k = 0; k < 4; k++) bounds[k] = Integer.parseInt(values[k].trim());
			}
		}
		addRegion(page, regionName, bounds);
	}

	private void addRegion(Texture page, String name, int[] bounds)
	{
		if(page == null || name == null || regions.containsKey(name)) return;
		regions.put(name, new TextureRegion(new TextureRegion(page), bounds[0], bounds[1], bounds[2], bounds[3]));
	}

	/** The first region of that name, or null when the atlas lists none. */
	public TextureRegion findRegion(String name)
	{
		return regions.get(name);
	}
}
