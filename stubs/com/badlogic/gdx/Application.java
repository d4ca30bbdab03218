// Stand-in for libGDX's Application (the type of Gdx.app), written for this project: logging under
// the short names the code calls, postRunnable, and the preferences and frame-time access that the
// app class needs. The Android backend stand-in implements it.
package com.badlogic.gdx;

public interface Application
{
	/** Logs an information message. */
	void a(String tag, String message);

	/** Logs an error message. */
	void b(String tag, String message);

	/** Logs an error message with its cause. */
	void b(String tag, String message, Throwable exception);

	/** Runs the runnable on the render thread before the next frame. */
	void postRunnable(Runnable runnable);

	/** The app that this application runs. */
	ApplicationListener getApplicationListener();

	/** Returns the preferences store of the given name (for LandSpace.gameInstance). */
	n getPreferences(String name);
}
