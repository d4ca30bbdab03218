// Stand-in for libGDX's scene2d Touchable, written for this project: whether touches reach an
// actor (enabled), not it nor its children (disabled), or only its children (childrenOnly).
package com.badlogic.gdx.scenes.scene2d;

public enum Touchable
{
	enabled, disabled, childrenOnly
}
