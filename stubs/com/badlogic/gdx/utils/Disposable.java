// Stand-in for libGDX's Disposable, written for this project.
package com.badlogic.gdx.utils;

public interface Disposable
{
	void dispose();
}
