// Stand-in for libGDX's TiledMap, written for this project: a map read from a .tmx file by the
// loader stand-in e.b.i; a() is getLayers.
package com.badlogic.gdx.e.b;

import com.badlogic.gdx.maps.MapLayers;

public class TiledMap
{
	private final MapLayers layers = new MapLayers();

	/** getLayers() */
	public MapLayers a()
	{
		return layers;
	}
}
