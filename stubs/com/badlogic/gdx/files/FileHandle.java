// Stand-in for libGDX's FileHandle under its real name, written for this project: reading a file
// on a java.io.File. i() is the file's name (called by the code); exists, path, read, readBytes,
// readString and sibling are what the other stand-ins read assets with. The handle the code
// works with is the subclass com.badlogic.gdx.c.a; the Android backend stand-in subclasses that
// for internal (asset) files by overriding exists(), read() and newHandle(). Read failures throw
// utils.i.
package com.badlogic.gdx.files;

import com.badlogic.gdx.utils.i;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileHandle
{
	protected File file;

	public FileHandle(File file)
	{
		this.file = file;
	}

	/** Returns the file's name, without its folder. */
	public String i()
	{
		return file.getName();
	}

	/** The java.io.File this handle points to. */
	public File file()
	{
		return file;
	}

	/** The path this handle was made with, with forward slashes. */
	public String path()
	{
		return file.getPath().replace('\\', '/');
	}

	public boolean exists()
	{
		return file.exists();
	}

	/** Opens the file for reading. */
	public InputStream read()
	{
		try
		{
			return new FileInputStream(file);
		}
		catch(IOException ex)
		{
			if(file.isDirectory()) throw new i("Cannot open a stream to a directory: " + this, ex);
			throw new i("Error reading file: " + this, ex);
		}
	}

	/** Reads the whole file. */
	public byte[] readBytes()
	{
		try(InputStream in = read())
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while((count = in.read(buffer)) != -1) bytes.write(buffer, 0, count);
			return bytes.toByteArray();
		}
		catch(IOException ex)
		{
			throw new i("Error reading file: " + this, ex);
		}
	}

	/** Reads the whole file as a UTF-8 string. */
	public String readString()
	{
		return new String(readBytes(), StandardCharsets.UTF_8);
	}

	/** A handle of the same kind to the file of that name in this file's folder. */
	public FileHandle sibling(String name)
	{
		return newHandle(new File(file.getParentFile(), name));
	}

	/** Makes a handle of the same kind as this one for another file. */
	protected com.badlogic.gdx.c.a newHandle(File other)
	{
		return new com.badlogic.gdx.c.a(other);
	}

	@Override
	public String toString()
	{
		return path();
	}
}
