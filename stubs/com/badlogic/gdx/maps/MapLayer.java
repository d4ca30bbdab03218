// Stand-in for libGDX's MapLayer, written for this project: one layer of a map, with its objects
// (f() is getObjects; tile and image layers have none).
package com.badlogic.gdx.maps;

public class MapLayer
{
	private final MapObjects objects = new MapObjects();

	/** getObjects() */
	public MapObjects f()
	{
		return objects;
	}
}
