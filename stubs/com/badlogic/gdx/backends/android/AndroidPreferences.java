// Stand-in for libGDX's Android preferences, written for this project: values are put into an Android
// SharedPreferences editor and written out on flush (a()).
package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.n;

public class AndroidPreferences implements n
{
	private final SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	AndroidPreferences(SharedPreferences preferences)
	{
		this.preferences = preferences;
	}

	@Override
	public n a(String key, boolean value)
	{
		if(editor == null) editor = preferences.edit();
		editor.putBoolean(key, value);
		return this;
	}

	@Override
	public boolean getBoolean(String key)
	{
		return preferences.getBoolean(key, false);
	}

	@Override
	public void a()
	{
		if(editor == null) return;
		editor.commit();
		editor = null;
	}
}
