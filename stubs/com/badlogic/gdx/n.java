// Stand-in for libGDX's Preferences under its short name, written for this project: a(key, value)
// stores a boolean, getBoolean(key) reads one back (false when absent), a() writes the stored values out. The Android backend stand-in implements it
// (Gdx.app.getPreferences).
package com.badlogic.gdx;

public interface n
{
	/** Stores a boolean under the key. */
	n a(String key, boolean value);

	/** The stored boolean, or false when the key is absent. */
	boolean getBoolean(String key);

	/** Writes the stored values to persistent storage. */
	void a();
}
