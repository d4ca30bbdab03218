// Stand-in for libGDX's scene2d CheckBox, written for this project: a TextButton with a box image
// in front of its label, showing checkboxOn or checkboxOff. Clicking toggles it checked, as for
// any Button.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class CheckBox extends TextButton
{
	public static class CheckBoxStyle extends TextButtonStyle
	{
		public Drawable checkboxOn, checkboxOff;
	}

	private final Image image;
	private final Cell<Label> labelCell;

	public CheckBox(String text, CheckBoxStyle style)
	{
		super(text, style);
		Label label = getLabel();
		clearChildren();
		image = new Image(style.checkboxOff);
		add(image);
		labelCell = add(label);
		setSize(getPrefWidth(), getPrefHeight());
	}

	/** Also shows the box checked or not. */
	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		CheckBoxStyle style = (CheckBoxStyle)getStyle();
		image.setDrawable(checked ? style.checkboxOn : style.checkboxOff);
	}

	public Cell<Label> getLabelCell()
	{
		return labelCell;
	}
}
