// Stand-in for libGDX's MapObject under its shortened name `e.f`, written for this project: an
// object of a map's object layer (the shapes the code reads are the subclasses e.a.a and e.a.d).
package com.badlogic.gdx.e;

/**
 * Holds no name or properties, unlike libGDX's MapObject.
 */
public class f
{
}
