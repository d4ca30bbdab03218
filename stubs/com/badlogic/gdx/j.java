// Stand-in for libGDX's InputMultiplexer under its short name, written for this project.
package com.badlogic.gdx;

public class j extends InputMultiplexer
{
	public j()
	{
	}
}
