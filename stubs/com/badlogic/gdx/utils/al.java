// Stand-in for libGDX's StringBuilder under its short name, written for this project: c(String),
// append(String), b(int) and b(char) append, b(String) is indexOf, b(int,String) and a(int,Object) insert.
package com.badlogic.gdx.utils;

public class al
{
	private final java.lang.StringBuilder chars = new java.lang.StringBuilder();

	public al()
	{
	}

	/** Appends the string ("null" for null). */
	public al c(String text)
	{
		chars.append(text);
		return this;
	}

	/** Appends the string ("null" for null); the same as c(String). */
	public al append(String text)
	{
		chars.append(text);
		return this;
	}

	/** Appends the decimal form of the number. */
	public al b(int value)
	{
		chars.append(value);
		return this;
	}

	/** Appends the character. */
	public al b(char value)
	{
		chars.append(value);
		return this;
	}

	/** Returns the index of the first occurrence of the text, or -1. */
	public int b(String text)
	{
		return chars.indexOf(text);
	}

	/** Inserts the string at the index. */
	public al b(int index, String text)
	{
		chars.insert(index, text);
		return this;
	}

	/** Inserts the string form of the object at the index. */
	public al a(int index, Object value)
	{
		chars.insert(index, String.valueOf(value));
		return this;
	}

	@Override
	public String toString()
	{
		return chars.toString();
	}
}
