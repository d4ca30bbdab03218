// Stand-in for libGDX's AndroidApplication, written for this project: an Activity that hosts the app.
// initializeForView fills Gdx.app/graphics/files/input/net/gl and returns the View that runs the app's
// frames while the activity is resumed; pause, resume and destroy are passed on to the app.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.n;

import java.util.ArrayList;

public class AndroidApplication extends Activity implements Application
{
	private final ArrayList<Runnable> runnables = new ArrayList<>();
	private AndroidGraphics graphics;
	private ApplicationListener listener;

	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config)
	{
		this.listener = listener;
		graphics = new AndroidGraphics(this, listener);
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.files = new AndroidFiles(this);
		Gdx.input = graphics.input;
		Gdx.net = new AndroidNet(this);
		Gdx.gl = new AndroidGL20();
		return graphics;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(graphics != null) graphics.resume();
	}

	@Override
	protected void onPause()
	{
		if(graphics != null) graphics.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if(graphics != null) graphics.destroy();
		super.onDestroy();
	}

	@Override
	public ApplicationListener getApplicationListener()
	{
		return listener;
	}

	@Override
	public void a(String tag, String message)
	{
		// Always logs; libGDX drops the message when its log level is below info.
		Log.i(tag, message);
	}

	@Override
	public void b(String tag, String message)
	{
		Log.e(tag, message);
	}

	@Override
	public void b(String tag, String message, Throwable exception)
	{
		Log.e(tag, message, exception);
	}

	@Override
	public void postRunnable(Runnable runnable)
	{
		synchronized(runnables)
		{
			runnables.add(runnable);
		}
	}

	@Override
	public n getPreferences(String name)
	{
		return new AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
	}

	/** Runs the runnables posted so far; called by the view before each frame. */
	void runPostedRunnables()
	{
		Runnable[] posted;
		synchronized(runnables)
		{
			posted = runnables.toArray(new Runnable[0]);
			runnables.clear();
		}
		for(Runnable runnable : posted) runnable.run();
	}
}
