// Stand-in for libGDX's SerializationException under its short name, written for this project:
// thrown by Json when a text cannot be read into an object, or an object cannot be written.
package com.badlogic.gdx.utils;

public class af extends RuntimeException
{
	public af(String message)
	{
		super(message);
	}

	public af(String message, Throwable cause)
	{
		super(message, cause);
	}
}
