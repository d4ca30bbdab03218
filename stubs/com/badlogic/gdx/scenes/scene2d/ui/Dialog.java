// Stand-in for libGDX's scene2d Dialog, written for this project: a window with a content table
// above a button table. A button added with button() hides the dialog (removes it from its
// parent) when it changes, that is when it is clicked.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import java.util.ArrayList;

public class Dialog extends Window
{
	private final Table contentTable = new Table(), buttonTable = new Table();
	private final ArrayList<Actor> buttons = new ArrayList<Actor>();

	public Dialog(String title, WindowStyle style)
	{
		super(title, style);
		add(contentTable).expand().fill();
		row();
		add(buttonTable).fillX();
		buttonTable.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				if(buttons.contains(actor)) hide();
			}
		});
	}

	public Table getContentTable()
	{
		return contentTable;
	}

	public Dialog button(Actor button)
	{
		buttonTable.add(button);
		buttons.add(button);
		return this;
	}

	public void hide()
	{
		// Removes the dialog at once, unlike libGDX, whose hide() first fades it out.
		remove();
	}
}
