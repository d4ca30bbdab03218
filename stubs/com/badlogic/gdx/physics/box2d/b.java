// Stand-in for libGDX's Box2DDebugRenderer under its shortened name `b`, written for this project.
// The code creates one and never uses it; it draws nothing.
package com.badlogic.gdx.physics.box2d;

public class b
{
	public b()
	{
	}
}
