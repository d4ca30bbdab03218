// Stand-in for libGDX's scene2d Touchable under its shortened name `i`, written for this project.
// Actor.setTouchable(i) maps it onto Touchable.
package com.badlogic.gdx.scenes.scene2d;

public enum i
{
	enabled, disabled
}
