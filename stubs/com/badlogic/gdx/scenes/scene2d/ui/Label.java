// Stand-in for libGDX's scene2d Label, written for this project: a line (or lines) of text in a
// style, with an alignment. Nothing is drawn. Fonts here render no glyphs, so the text's size is
// taken as 40 px a line and 20 px a character, times the font's scale.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

public class Label extends Widget
{
	public static class LabelStyle
	{
		public BitmapFont font;
		public Color fontColor;

		public LabelStyle()
		{
		}

		public LabelStyle(BitmapFont font, Color fontColor)
		{
			this.font = font;
			this.fontColor = fontColor;
		}
	}

	static final float LINE_HEIGHT = 40, CHAR_WIDTH = 20;

	private LabelStyle style;
	private String text = "";
	private int alignment = Align.left;

	public Label(CharSequence text, LabelStyle style)
	{
		setStyle(style);
		setText(text);
		setSize(getPrefWidth(), getPrefHeight());
	}

	static float lineHeight(BitmapFont font)
	{
		return LINE_HEIGHT * (font == null ? 1 : font.k().scaleY);
	}

	/** The width of the longest line of the text. */
	static float textWidth(CharSequence text, BitmapFont font)
	{
		int longest = 0;
		for(String line : String.valueOf(text).split("\n", -1)) longest = Math.max(longest, line.length());
		return longest * CHAR_WIDTH * (font == null ? 1 : font.k().scaleX);
	}

	public CharSequence getText()
	{
		return text;
	}

	public void setText(CharSequence text)
	{
		this.text = text == null ? "" : text.toString();
	}

	public void setStyle(LabelStyle style)
	{
		// Takes a null style or a style without a font, unlike libGDX, which throws
		// IllegalArgumentException.
		this.style = style;
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	@Override
	public float getPrefWidth()
	{
		return textWidth(text, style.font);
	}

	@Override
	public float getPrefHeight()
	{
		return text.split("\n", -1).length * lineHeight(style.font);
	}
}
