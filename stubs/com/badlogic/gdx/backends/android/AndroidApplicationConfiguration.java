// Stand-in for libGDX's AndroidApplicationConfiguration, written for this project: the settings handed
// to AndroidApplication.initializeForView. The launcher sets the one flag t; the stand-in needs none.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration
{
	public boolean t;
}
