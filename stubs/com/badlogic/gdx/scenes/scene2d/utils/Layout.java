// Stand-in for libGDX's scene2d Layout, written for this project: what Widget and WidgetGroup
// share. A widget tells its preferred size; validate() fits it to its parent when it fills the
// parent and lays it out (here every time, there is no cached state); pack() sizes it to its
// preferred size and lays it out.
package com.badlogic.gdx.scenes.scene2d.utils;

public interface Layout
{
	float getPrefWidth();

	float getPrefHeight();

	void layout();

	void validate();

	void pack();

	void setFillParent(boolean fillParent);
}
