// Stand-in for libGDX's FileHandle under its short name, written for this project: real file I/O on
// a java.io.File. a(text, append) writes a string (making the parent folders), n() reads the file
// as a string, p() makes the folder, c() and list() list a folder. Read and write failures throw
// utils.i.
package com.badlogic.gdx.c;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class a extends FileHandle
{
	public a(String path)
	{
		super(new File(path));
	}

	public a(File file)
	{
		super(file);
	}

	/** Reads the whole file as a UTF-8 string. */
	public String n()
	{
		return readString();
	}

	/** Writes the string as UTF-8, replacing the file or appending to it; makes the parent folders. */
	public void a(String string, boolean append)
	{
		File parent = file.getParentFile();
		if(parent != null) parent.mkdirs();
		try(OutputStream out = new FileOutputStream(file, append))
		{
			out.write(string.getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException ex)
		{
			throw new i("Error writing file: " + this, ex);
		}
	}

	/** Makes this folder and any missing parent folders. */
	public void p()
	{
		file.mkdirs();
	}

	/** Lists the folder's entries; empty if this is not a folder. */
	public a[] list()
	{
		String[] names = file.list();
		if(names == null) return new a[0];
		a[] handles = new a[names.length];
		for(int index = 0; index < names.length; index++) handles[index] = newHandle(new File(file, names[index]));
		return handles;
	}

	/** Same as list(). */
	public a[] c()
	{
		return list();
	}
}
