// Stand-in for libGDX's scene2d TextButton, written for this project: a Button holding a Label
// (centred) in its style's font and colour.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

public class TextButton extends Button
{
	public static class TextButtonStyle extends ButtonStyle
	{
		public BitmapFont font;
		public Color fontColor;
	}

	private final Label label;

	public TextButton(String text, TextButtonStyle style)
	{
		super(style);
		label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
		label.setAlignment(Align.center);
		add(label).expand().fill();
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public TextButtonStyle getStyle()
	{
		return (TextButtonStyle)super.getStyle();
	}

	/** Takes a TextButtonStyle, whose font and colour go to the label. */
	@Override
	public void setStyle(ButtonStyle style)
	{
		super.setStyle(style);
		// A plain ButtonStyle throws ClassCastException here, unlike libGDX, which throws
		// IllegalArgumentException.
		TextButtonStyle textStyle = (TextButtonStyle)style;
		if(label != null) label.setStyle(new Label.LabelStyle(textStyle.font, textStyle.fontColor));
	}

	public Label getLabel()
	{
		return label;
	}

	public CharSequence getText()
	{
		return label.getText();
	}

	public void setText(String text)
	{
		label.setText(text);
	}
}
