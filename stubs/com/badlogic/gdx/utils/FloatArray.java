// Stand-in for libGDX's FloatArray, written for this project: a growable list of floats.
package com.badlogic.gdx.utils;

public class FloatArray
{
	float[] items;
	public int size;

	public FloatArray()
	{
		items = new float[16];
	}

	public void add(float value)
	{
		if(size == items.length) items = java.util.Arrays.copyOf(items, Math.max(8, (int)(size * 1.75f)));
		items[size++] = value;
	}

	public float get(int index)
	{
		if(index >= size) throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
		return items[index];
	}

	public void set(int index, float value)
	{
		if(index >= size) throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
		items[index] = value;
	}

	public void clear()
	{
		size = 0;
	}
}
