// Stand-in for libGDX's MapObjects, written for this project: the objects of one map layer, in
// file order. a(index) is get, a(type) is getByType.
package com.badlogic.gdx.maps;

import com.badlogic.gdx.e.f;
import com.badlogic.gdx.utils.Array;

public class MapObjects
{
	private final Array<f> objects = new Array<>();

	/** get(index) */
	public f a(int index)
	{
		return objects.get(index);
	}

	/** getByType(type): the objects of that class (or a subclass), in order. */
	public <T extends f> Array<T> a(Class<T> type)
	{
		Array<T> found = new Array<>();
		for(f object : objects)
		{
			if(type.isInstance(object)) found.add(type.cast(object));
		}
		return found;
	}

	public void add(f object)
	{
		objects.add(object);
	}
}
