// Stand-in for libGDX's scene2d InputEvent under its shortened name `f`, written for this project:
// the event type of b.e.clicked. InputEvent (the real name) extends it, so the stage's input
// events reach listeners written with either name.
package com.badlogic.gdx.scenes.scene2d;

public class f extends Event
{
}
