// Stand-in for libGDX's Disposable under its short name, written for this project.
package com.badlogic.gdx.utils;

public interface g
{
	void dispose();
}
