// Stand-in for libGDX's scene2d table Cell, written for this project: one actor's place in a Table
// row, with padding, a fixed width/height if set, expand (take spare room), fill (grow the actor to
// the cell), alignment in the cell (Align bits, centre by default) and a column span.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class Cell<T extends Actor>
{
	T actor;
	float padTop, padLeft, padBottom, padRight;
	float width = -1, height = -1;
	boolean expandX, expandY, fillX, fillY, endRow;
	int align = Align.center;
	int colspan = 1;
	int row, column;

	Cell(T actor)
	{
		this.actor = actor;
	}

	/** Width the cell asks for, padding included. */
	float prefWidth()
	{
		return (width >= 0 ? width : WidgetGroup.prefWidth(actor)) + padLeft + padRight;
	}

	float prefHeight()
	{
		return (height >= 0 ? height : WidgetGroup.prefHeight(actor)) + padTop + padBottom;
	}

	/** The least width and height the cell can do with, padding included. */
	float minWidth()
	{
		return (width >= 0 ? width : WidgetGroup.minWidth(actor)) + padLeft + padRight;
	}

	float minHeight()
	{
		return (height >= 0 ? height : WidgetGroup.minHeight(actor)) + padTop + padBottom;
	}

	public Cell<T> colspan(int colspan)
	{
		this.colspan = colspan;
		return this;
	}

	public Cell<T> expand()
	{
		expandX = expandY = true;
		return this;
	}

	public Cell<T> expandX()
	{
		expandX = true;
		return this;
	}

	public Cell<T> fill()
	{
		fillX = fillY = true;
		return this;
	}

	public Cell<T> fillX()
	{
		fillX = true;
		return this;
	}

	public Cell<T> width(float width)
	{
		this.width = width;
		return this;
	}

	public Cell<T> height(float height)
	{
		this.height = height;
		return this;
	}

	public Cell<T> left()
	{
		align = (align | Align.left) & ~Align.right;
		return this;
	}

	public Cell<T> right()
	{
		align = (align | Align.right) & ~Align.left;
		return this;
	}

	public Cell<T> pad(float pad)
	{
		return pad(pad, pad, pad, pad);
	}

	public Cell<T> pad(float top, float left, float bottom, float right)
	{
		padTop = top;
		padLeft = left;
		padBottom = bottom;
		padRight = right;
		return this;
	}

	public Cell<T> padTop(float padTop)
	{
		this.padTop = padTop;
		return this;
	}

	public Cell<T> padLeft(float padLeft)
	{
		this.padLeft = padLeft;
		return this;
	}

	public Cell<T> padBottom(float padBottom)
	{
		this.padBottom = padBottom;
		return this;
	}

	public Cell<T> padRight(float padRight)
	{
		this.padRight = padRight;
		return this;
	}
}
