// Stand-in for libGDX's Array, written for this project: an ordered, growable list with a public
// size field, iterable in for-each loops.
package com.badlogic.gdx.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Array<T> implements Iterable<T>
{
	Object[] items;
	public int size;

	public Array()
	{
		items = new Object[16];
	}

	private void ensureRoom(int extra)
	{
		int needed = size + extra;
		if(needed > items.length) items = java.util.Arrays.copyOf(items, Math.max(Math.max(8, needed), (int)(size * 1.75f)));
	}

	private void check(int index)
	{
		if(index >= size) throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
	}

	public void add(T value)
	{
		ensureRoom(1);
		items[size++] = value;
	}

	@SafeVarargs
	public final void addAll(T... values)
	{
		ensureRoom(values.length);
		System.arraycopy(values, 0, items, size, values.length);
		size += values.length;
	}

	public void addAll(Array<? extends T> array)
	{
		int count = array.size;
		ensureRoom(count);
		System.arraycopy(array.items, 0, items, size, count);
		size += count;
	}

	@SuppressWarnings("unchecked")
	public T get(int index)
	{
		check(index);
		return (T)items[index];
	}

	public void set(int index, T value)
	{
		check(index);
		items[index] = value;
	}

	public void insert(int index, T value)
	{
		if(index > size) throw new IndexOutOfBoundsException("index can't be > size: " + index + " > " + size);
		ensureRoom(1);
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = value;
		size++;
	}

	@SuppressWarnings("unchecked")
	public T removeIndex(int index)
	{
		check(index);
		T value = (T)items[index];
		size--;
		System.arraycopy(items, index + 1, items, index, size - index);
		items[size] = null;
		return value;
	}

	public void clear()
	{
		java.util.Arrays.fill(items, 0, size, null);
		size = 0;
	}

	@Override
	public Iterator<T> iterator()
	{
		// Each call makes a new iterator, so loops over one array can be nested to any depth;
		// libGDX's Array by default reuses cached iterators and throws a GdxRuntimeException when
		// they are nested too deeply.
		return new Iterator<T>()
		{
			int next;

			@Override
			public boolean hasNext()
			{
				return next < size;
			}

			@Override
			@SuppressWarnings("unchecked")
			public T next()
			{
				if(next >= size) throw new NoSuchElementException(String.valueOf(next));
				return (T)items[next++];
			}

			@Override
			public void remove()
			{
				removeIndex(--next);
			}
		};
	}
}
