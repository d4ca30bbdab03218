// Stand-in for libGDX's Android input, written for this project: holds the processor that the view
// hands touches and keys to, and shows or hides the soft keyboard.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

public class AndroidInput implements Input
{
	private final View view;
	private InputProcessor processor;

	AndroidInput(View view)
	{
		this.view = view;
	}

	@Override
	public void setOnscreenKeyboardVisible(boolean visible)
	{
		InputMethodManager manager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs on the calling thread here; libGDX posts it to the UI thread.
		if(visible)
		{
			view.requestFocus();
			manager.showSoftInput(view, 0);
		}
		else manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void setInputProcessor(InputProcessor processor)
	{
		this.processor = processor;
	}

	/** The processor that receives input, or null. */
	@Override
	public InputProcessor getInputProcessor()
	{
		return processor;
	}
}
