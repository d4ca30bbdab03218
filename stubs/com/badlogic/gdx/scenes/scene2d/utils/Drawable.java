// Stand-in for libGDX's scene2d Drawable, written for this project: the common type of
// TextureRegionDrawable, held by the widget styles. Nothing is drawn; a
// drawable only tells its size, which the widgets use as their smallest size.
package com.badlogic.gdx.scenes.scene2d.utils;

public interface Drawable
{
	float getMinWidth();

	float getMinHeight();
}
