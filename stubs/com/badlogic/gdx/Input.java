// Stand-in for libGDX's Input (the type of Gdx.input), written for this project: setInputProcessor
// sets the one processor that receives input (getInputProcessor reads it), and
// setOnscreenKeyboardVisible shows or hides the on-screen keyboard. The Android backend stand-in
// implements it.
package com.badlogic.gdx;

public interface Input
{
	/** Key codes. */
	class Keys
	{
		public static final int ENTER = 66;
	}

	/** Shows or hides the on-screen keyboard. */
	void setOnscreenKeyboardVisible(boolean visible);

	/** Sets the processor that receives all input events. */
	void setInputProcessor(InputProcessor processor);

	/** The processor that receives all input events. */
	InputProcessor getInputProcessor();
}
