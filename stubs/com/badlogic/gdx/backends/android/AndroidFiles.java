// Stand-in for libGDX's Android files, written for this project. Internal files are the assets, read
// from the project's src/main/assets folder under the working folder (the project root); external
// files lie in the app's external files folder.
package com.badlogic.gdx.backends.android;

import android.content.Context;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.c.a;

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
	public a internal(String path)
	{
		return new a(new File(assets, path));
	}

	@Override
	public a external(String path)
	{
		return new a(new File(external, path));
	}
}
