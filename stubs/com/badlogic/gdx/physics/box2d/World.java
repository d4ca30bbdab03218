// Stand-in for Box2D's World (libGDX), written for this project. The code creates one and never
// uses it, so it only keeps the gravity and sleep flag it is given; there is no physics.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class World
{
	private final Vector2 gravity;
	private final boolean doSleep;

	public World(Vector2 gravity, boolean doSleep)
	{
		this.gravity = new Vector2(gravity);
		this.doSleep = doSleep;
	}
}
