// Stand-in for libGDX's Android files, written for this project. Internal files are the assets, read
// from the project's src/main/assets folder under the working folder (the project root); external
// files lie in the app's external files folder.
package com.badlogic.gdx.backends.android;

import android.content.Context;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class AndroidFiles implements Files
{
	private final File assets = new File("src/main/assets").getAbsoluteFile();
	private final File external;

	AndroidFiles(Context context)
	{
		external = context.getExternalFilesDir(null);
	}

	@Override
	public String getExternalStoragePath()
	{
		return external.getAbsolutePath();
	}

	@Override
	public FileHandle internal(String path)
	{
		return new FileHandle(new File(assets, path));
	}

	@Override
	public FileHandle external(String path)
	{
		return new FileHandle(new File(external, path));
	}
}
