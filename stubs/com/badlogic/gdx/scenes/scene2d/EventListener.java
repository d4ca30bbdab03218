// Stand-in for libGDX's scene2d EventListener, written for this project: the common type of the
// listeners the code adds (InputListener, ClickListener and its short name b.e, ChangeListener).
// handle() returns true when the listener dealt with the event.
package com.badlogic.gdx.scenes.scene2d;

public interface EventListener
{
	boolean handle(Event event);
}
