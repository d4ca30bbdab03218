// Stand-in for libGDX's scene2d TextArea, written for this project: a TextField in which Enter
// starts a new line, styled from a skin's font.
package com.badlogic.gdx.scenes.scene2d.ui;

public class TextArea extends TextField
{
	public TextArea(String text, Skin skin)
	{
		// Takes only the font of the skin's default style, unlike libGDX, which takes the whole
		// style.
		super(text, skin.textFieldStyle());
	}

	@Override
	boolean multiline()
	{
		return true;
	}

	@Override
	public float getPrefHeight()
	{
		return text.split("\n", -1).length * Label.lineHeight(getStyle().font);
	}
}
