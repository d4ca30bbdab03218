// Stand-in for libGDX's MapLayers, written for this project: the layers of a map in file order.
// a(index) is get.
package com.badlogic.gdx.maps;

import com.badlogic.gdx.utils.Array;

public class MapLayers
{
	private final Array<MapLayer> layers = new Array<>();

	/** get(index) */
	public MapLayer a(int index)
	{
		return layers.get(index);
	}

	public void add(MapLayer layer)
	{
		layers.add(layer);
	}
}
