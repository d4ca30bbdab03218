// Stand-in for libGDX's Android net, written for this project: opening a URI starts an ACTION_VIEW
// activity for it.
package com.badlogic.gdx.backends.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Net;

public class AndroidNet implements Net
{
	private final AndroidApplication app;

	AndroidNet(AndroidApplication app)
	{
		this.app = app;
	}

	@Override
	public boolean a(String uri)
	{
		try
		{
			app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			return true;
		}
		catch(ActivityNotFoundException ex)
		{
			return false;
		}
	}
}
