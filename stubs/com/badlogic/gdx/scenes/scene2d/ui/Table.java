// Stand-in for libGDX's scene2d Table, written for this project: lays its actors out in rows of
// cells. Rows go top-down and cells left to right; a column is as wide as its widest cell and a
// row as high as its highest one; columns and rows of cells that expand share the spare room; the
// block of cells sits in the table by its alignment (centre by default) inside the table's padding.
// A table's preferred size is that of its cells plus padding, and at least its background's size.
// Given less room than that, columns and rows shrink towards their least size as libGDX's do (a
// scroll pane's is 0), each by its share of what it can give up; a table never sized keeps them.
// Like libGDX's, a table itself takes no touches, only its children (Touchable.childrenOnly).
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;

public class Table extends WidgetGroup
{
	private final ArrayList<Cell<?>> cells = new ArrayList<Cell<?>>();
	/**
	 * Padding starts at 0 whatever the background, unlike libGDX, whose default padding is the
	 * background's border sizes.
	 */
	float padTop, padLeft, padBottom, padRight;
	private int align = Align.center;
	private Drawable background;
	private float[] columnWidth, rowHeight, columnMin, rowMin;
	private boolean[] expandColumn, expandRow;

	public Table()
	{
		setTouchable(Touchable.childrenOnly);
		setTransform(false);
	}

	public <T extends Actor> Cell<T> add(T actor)
	{
		Cell<T> cell = new Cell<T>(actor);
		cells.add(cell);
		if(actor != null) addActor(actor);
		return cell;
	}

	/** Ends the current row. The cell returned would hold defaults for the next row; the code sets none. */
	public Cell row()
	{
		if(!cells.isEmpty()) cells.get(cells.size() - 1).endRow = true;
		return new Cell<Actor>(null);
	}

	@Override
	public boolean removeActor(Actor actor)
	{
		if(!super.removeActor(actor)) return false;
		for(Cell<?> cell : cells) if(cell.actor == actor) cell.actor = null;
		return true;
	}

	/** Removes the children and their cells. */
	@Override
	public void clearChildren()
	{
		super.clearChildren();
		cells.clear();
	}

	public Table center()
	{
		align = Align.center;
		return this;
	}

	public Table left()
	{
		align = (align | Align.left) & ~Align.right;
		return this;
	}

	public Table right()
	{
		align = (align | Align.right) & ~Align.left;
		return this;
	}

	public Table padTop(float padTop)
	{
		this.padTop = padTop;
		return this;
	}

	public Table padLeft(float padLeft)
	{
		this.padLeft = padLeft;
		return this;
	}

	public Table padBottom(float padBottom)
	{
		this.padBottom = padBottom;
		return this;
	}

	public Table padRight(float padRight)
	{
		this.padRight = padRight;
		return this;
	}

	public void setBackground(Drawable background)
	{
		this.background = background;
	}

	/** Gives each cell its row and column, and each column and row the size its cells ask for. */
	private void measure()
	{
		int row = 0, column = 0, columns = 0;
		for(Cell<?> cell : cells)
		{
			cell.row = row;
			cell.column = column;
			column += cell.colspan;
			columns = Math.max(columns, column);
			if(cell.endRow)
			{
				row++;
				column = 0;
			}
		}
		int rows = cells.isEmpty() || cells.get(cells.size() - 1).endRow ? row : row + 1;
		columnWidth = new float[columns];
		rowHeight = new float[rows];
		columnMin = new float[columns];
		rowMin = new float[rows];
		expandColumn = new boolean[columns];
		expandRow = new boolean[rows];
		for(Cell<?> cell : cells)
		{
			if(cell.colspan == 1) columnWidth[cell.column] = Math.max(columnWidth[cell.column], cell.prefWidth());
			rowHeight[cell.row] = Math.max(rowHeight[cell.row], cell.prefHeight());
			if(cell.colspan == 1) columnMin[cell.column] = Math.max(columnMin[cell.column], cell.minWidth());
			rowMin[cell.row] = Math.max(rowMin[cell.row], cell.minHeight());
			if(cell.expandX) for(int c = 0; c < cell.colspan; c++) expandColumn[cell.column + c] = true;
			if(cell.expandY) expandRow[cell.row] = true;
		}
		for(Cell<?> cell : cells)
		{
			if(cell.colspan == 1) continue;
			float extra = cell.prefWidth() - sum(columnWidth, cell.column, cell.colspan);
			if(extra <= 0) continue;
			for(int c = 0; c < cell.colspan; c++) columnWidth[cell.column + c] += extra / cell.colspan;
		}
	}

	private static float sum(float[] sizes, int from, int count)
	{
		float total = 0;
		for(int i = from; i < from + count; i++) total += sizes[i];
		return total;
	}

	/** Shares spare room among the expanding entries; returns the new total. */
	private static float share(float[] sizes, boolean[] expand, float room)
	{
		float total = sum(sizes, 0, sizes.length);
		int count = 0;
		for(boolean e : expand) if(e) count++;
		if(room <= total || count == 0) return total;
		for(int i = 0; i < sizes.length; i++) if(expand[i]) sizes[i] += (room - total) / count;
		return room;
	}

	/** Shrinks the entries towards their least sizes when the room is less than their total, as libGDX does. */
	private static void shrink(float[] sizes, float[] mins, float room)
	{
		float total = sum(sizes, 0, sizes.length), least = sum(mins, 0, mins.length);
		if(room <= 0 || room >= total || total <= least) return;
		float kept = Math.max(0, room - least);
		for(int i = 0; i < sizes.length; i++) sizes[i] = Math.min(sizes[i], mins[i]) + kept * Math.max(0, sizes[i] - mins[i]) / (total - least);
	}

	public float getMinWidth()
	{
		measure();
		return sum(columnMin, 0, columnMin.length) + padLeft + padRight;
	}

	public float getMinHeight()
	{
		measure();
		return sum(rowMin, 0, rowMin.length) + padTop + padBottom;
	}

	@Override
	public float getPrefWidth()
	{
		measure();
		float width = sum(columnWidth, 0, columnWidth.length) + padLeft + padRight;
		return background == null ? width : Math.max(width, background.getMinWidth());
	}

	@Override
	public float getPrefHeight()
	{
		measure();
		float height = sum(rowHeight, 0, rowHeight.length) + padTop + padBottom;
		return background == null ? height : Math.max(height, background.getMinHeight());
	}

	@Override
	public void layout()
	{
		measure();
		float areaWidth = getWidth() - padLeft - padRight, areaHeight = getHeight() - padTop - padBottom;
		shrink(columnWidth, columnMin, areaWidth);
		shrink(rowHeight, rowMin, areaHeight);
		float contentWidth = share(columnWidth, expandColumn, areaWidth);
		float contentHeight = share(rowHeight, expandRow, areaHeight);
		float left = padLeft + offset(align, Align.left, Align.right, areaWidth - contentWidth);
		float top = getHeight() - padTop - offset(align, Align.top, Align.bottom, areaHeight - contentHeight);
		for(Cell<?> cell : cells)
		{
			if(cell.actor == null) continue;
			float cellX = left + sum(columnWidth, 0, cell.column);
			float cellWidth = sum(columnWidth, cell.column, cell.colspan);
			float cellHeight = rowHeight[cell.row];
			float cellY = top - sum(rowHeight, 0, cell.row) - cellHeight;
			float innerWidth = cellWidth - cell.padLeft - cell.padRight;
			float innerHeight = cellHeight - cell.padTop - cell.padBottom;
			float width = cell.fillX ? innerWidth : cell.prefWidth() - cell.padLeft - cell.padRight;
			float height = cell.fillY ? innerHeight : cell.prefHeight() - cell.padTop - cell.padBottom;
			float x = cellX + cell.padLeft + offset(cell.align, Align.left, Align.right, innerWidth - width);
			float y = cellY + cellHeight - cell.padTop - height
				- offset(cell.align, Align.top, Align.bottom, innerHeight - height);
			// Bounds stay fractional, unlike libGDX's Table, which by default rounds them to whole
			// pixels.
			cell.actor.setBounds(x, y, width, height);
		}
	}

	/** How far from the near side (left or top) a block goes in the given spare room. */
	private static float offset(int align, int near, int far, float spare)
	{
		if((align & near) != 0) return 0;
		if((align & far) != 0) return spare;
		return spare / 2;
	}
}
