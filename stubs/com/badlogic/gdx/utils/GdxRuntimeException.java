// Stand-in for libGDX's GdxRuntimeException, written for this project:
// thrown by file handles when a file cannot be read or written.
package com.badlogic.gdx.utils;

public class GdxRuntimeException extends RuntimeException
{
	public GdxRuntimeException(String message)
	{
		super(message);
	}

	public GdxRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
