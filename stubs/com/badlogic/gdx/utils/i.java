// Stand-in for libGDX's GdxRuntimeException under its short name, written for this project:
// thrown by file handles when a file cannot be read or written.
package com.badlogic.gdx.utils;

public class i extends RuntimeException
{
	public i(String message)
	{
		super(message);
	}

	public i(String message, Throwable cause)
	{
		super(message, cause);
	}
}
