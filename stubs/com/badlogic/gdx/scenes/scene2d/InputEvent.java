// Stand-in for libGDX's scene2d InputEvent, written for this project: a touch or key event with
// its position in stage coordinates, pointer, button and typed character.
package com.badlogic.gdx.scenes.scene2d;

public class InputEvent extends Event
{
	public enum Type
	{
		touchDown, touchUp, touchDragged, keyTyped
	}

	Type type;
	float stageX, stageY;
	int pointer, button;
	char character;

	public InputEvent(Type type)
	{
		this.type = type;
	}
}
