// Stand-in for libGDX's FileHandle, written for this project: real file I/O on a java.io.File.
// name, readString, writeString (making the parent folders), mkdirs and list are what the code
// calls; exists, path, read, readBytes and sibling are what the other stand-ins read assets with.
// Read and write failures throw GdxRuntimeException.
package com.badlogic.gdx.files;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileHandle
{
	protected File file;

	public FileHandle(String path)
	{
		this(new File(path));
	}

	public FileHandle(File file)
	{
		this.file = file;
	}

	/** Returns the file's name, without its folder. */
	public String name()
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
			if(file.isDirectory()) throw new GdxRuntimeException("Cannot open a stream to a directory: " + this, ex);
			throw new GdxRuntimeException("Error reading file: " + this, ex);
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
			throw new GdxRuntimeException("Error reading file: " + this, ex);
		}
	}

	/** Reads the whole file as a UTF-8 string. */
	public String readString()
	{
		// Always UTF-8; libGDX's readString() with no charset uses the platform default.
		return new String(readBytes(), StandardCharsets.UTF_8);
	}

	/** Writes the string as UTF-8, replacing the file or appending to it; makes the parent folders. */
	public void writeString(String string, boolean append)
	{
		File parent = file.getParentFile();
		if(parent != null) parent.mkdirs();
		try(OutputStream out = new FileOutputStream(file, append))
		{
			// Always UTF-8, where libGDX's writeString(string, append) uses the platform default.
			out.write(string.getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException ex)
		{
			throw new GdxRuntimeException("Error writing file: " + this, ex);
		}
	}

	/** Makes this folder and any missing parent folders. */
	public void mkdirs()
	{
		file.mkdirs();
	}

	/** Lists the folder's entries; empty if this is not a folder. */
	public FileHandle[] list()
	{
		String[] names = file.list();
		if(names == null) return new FileHandle[0];
		FileHandle[] handles = new FileHandle[names.length];
		for(int index = 0; index < names.length; index++) handles[index] = new FileHandle(new File(file, names[index]));
		return handles;
	}

	/** The file of that name in this file's folder. */
	public FileHandle sibling(String name)
	{
		return new FileHandle(new File(file.getParentFile(), name));
	}

	@Override
	public String toString()
	{
		return path();
	}
}
