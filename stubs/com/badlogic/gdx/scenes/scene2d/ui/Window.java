// Stand-in for libGDX's scene2d Window, written for this project: a table with a background and a
// title table (holding the title label) across the band of its top padding, which starts as high
// as the title. A window takes touches. Modal, movable and resizable are kept as flags only.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Window extends Table
{
	public static class WindowStyle
	{
		public Drawable background;
		public BitmapFont titleFont;
		public Color titleFontColor;
	}

	private final Label titleLabel;
	private final Table titleTable = new Table();
	private boolean modal, movable = true, resizable;

	public Window(String title, WindowStyle style)
	{
		setTouchable(Touchable.enabled);
		titleLabel = new Label(title, new Label.LabelStyle(style.titleFont, style.titleFontColor));
		titleTable.add(titleLabel).expandX().left();
		addActor(titleTable);
		setBackground(style.background);
		padTop(titleLabel.getPrefHeight());
		setSize(getPrefWidth(), getPrefHeight());
	}

	public Label getTitleLabel()
	{
		return titleLabel;
	}

	public Table getTitleTable()
	{
		return titleTable;
	}

	@Override
	public void layout()
	{
		super.layout();
		titleTable.setBounds(padLeft, getHeight() - padTop, getWidth() - padLeft - padRight, padTop);
	}

	@Override
	public float getPrefWidth()
	{
		return Math.max(super.getPrefWidth(), titleTable.getPrefWidth() + padLeft + padRight);
	}

	public void setModal(boolean modal)
	{
		// Only stored; a modal libGDX window also blocks touches to actors behind it, and this one
		// never does.
		this.modal = modal;
	}

	public void setMovable(boolean movable)
	{
		this.movable = movable;
	}

	public void setResizable(boolean resizable)
	{
		this.resizable = resizable;
	}
}
