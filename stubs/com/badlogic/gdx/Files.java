// Stand-in for libGDX's Files (the type of Gdx.files), written for this project: internal (asset)
// files, external files and the external storage root path. The Android backend stand-in
// implements it.
package com.badlogic.gdx;

public interface Files
{
	/** Returns the absolute path of the external storage root, without a trailing separator. */
	String getExternalStoragePath();

	/** Returns a handle to an internal (asset) file. */
	com.badlogic.gdx.files.FileHandle internal(String path);

	/** Returns a handle to a file relative to the external storage root. */
	com.badlogic.gdx.files.FileHandle external(String path);
}
