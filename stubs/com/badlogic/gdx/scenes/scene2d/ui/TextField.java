// Stand-in for libGDX's scene2d TextField, written for this project: one line of editable text
// with a cursor. Touching it gives it the stage's keyboard focus; a typed key then goes in at the
// cursor if the filter accepts it (backspace deletes before the cursor; Enter, as '\n', ends the
// line and adds nothing), the listener hears every typed key, and a change of text fires a
// ChangeEvent. A disabled field takes neither focus nor keys.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class TextField extends Widget
{
	public static class TextFieldStyle
	{
		public BitmapFont font;
		public Color fontColor;
		public Drawable background, cursor, selection;
	}

	public interface TextFieldFilter
	{
		boolean acceptChar(TextField textField, char c);
	}

	public interface TextFieldListener
	{
		void keyTyped(TextField textField, char c);
	}

	private TextFieldStyle style;
	String text = "";
	private int cursor;
	private int alignment = Align.left;
	private boolean disabled;
	private TextFieldFilter filter;
	private TextFieldListener listener;

	public TextField(String text, TextFieldStyle style)
	{
		this.style = style;
		setText(text);
		addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				if(disabled) return false;
				Stage stage = getStage();
				if(stage != null) stage.setKeyboardFocus(TextField.this);
				return true;
			}

			@Override
			public boolean keyTyped(InputEvent event, char character)
			{
				if(disabled) return false;
				typed(character);
				return true;
			}
		});
		setSize(getPrefWidth(), getPrefHeight());
	}

	/** Whether Enter puts a line break in the text (TextArea). */
	boolean multiline()
	{
		return false;
	}

	private void typed(char c)
	{
		String before = text;
		if(c == '\r') c = '\n';
		if(c == '\b')
		{
			if(cursor > 0)
			{
				text = text.substring(0, cursor - 1) + text.substring(cursor);
				cursor--;
			}
		}
		else if(c == 127)
		{
			if(cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1);
		}
		else if(c == '\n' ? multiline() : c >= ' ')
		{
			if(filter == null || filter.acceptChar(this, c))
			{
				text = text.substring(0, cursor) + c + text.substring(cursor);
				cursor++;
			}
		}
		if(listener != null) listener.keyTyped(this, c);
		if(!text.equals(before)) fire(new ChangeListener.ChangeEvent());
	}

	public String getText()
	{
		return text;
	}

	/** Sets the text and puts the cursor at its end. */
	public void setText(String text)
	{
		// Keeps the text as given, unlike libGDX, which puts it through the filter as if pasted.
		this.text = text == null ? "" : text;
		cursor = this.text.length();
	}

	public void setCursorPosition(int cursorPosition)
	{
		if(cursorPosition < 0) throw new IllegalArgumentException("cursorPosition must be >= 0");
		cursor = Math.min(cursorPosition, text.length());
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void setTextFieldFilter(TextFieldFilter filter)
	{
		this.filter = filter;
	}

	public void setTextFieldListener(TextFieldListener listener)
	{
		this.listener = listener;
	}

	public TextFieldStyle getStyle()
	{
		return style;
	}

	@Override
	public float getPrefWidth()
	{
		return 150;
	}

	@Override
	public float getPrefHeight()
	{
		float height = Label.lineHeight(style.font);
		return style.background == null ? height : Math.max(height, style.background.getMinHeight());
	}
}
