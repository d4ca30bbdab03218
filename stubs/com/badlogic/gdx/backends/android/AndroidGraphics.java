// Stand-in for libGDX's Android graphics, written for this project: the View that the app lives in.
// It draws nothing. While the activity is resumed it runs the app's frames on the main looper: the
// first frame creates the app and sizes it, each frame renders it with the time since the last one.
// A view without a size counts as 1920x1080. Touches and keys go to the processor set on Gdx.input.
package com.badlogic.gdx.backends.android;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;

public class AndroidGraphics extends View implements Graphics
{
	/** Time between two frames, in milliseconds. */
	private static final long FRAME_MILLIS = 16;

	private final AndroidApplication app;
	private final ApplicationListener listener;
	final AndroidInput input = new AndroidInput(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable()
	{
		@Override
		public void run()
		{
			renderFrame();
		}
	};
	private boolean created;
	private boolean running;
	private long lastFrameTime;
	private float deltaTime;

	AndroidGraphics(AndroidApplication app, ApplicationListener listener)
	{
		super(app);
		this.app = app;
		this.listener = listener;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** The activity is resumed: frames start, and an app already created is resumed. */
	void resume()
	{
		if(running) return;
		running = true;
		if(created) listener.resume();
		lastFrameTime = SystemClock.uptimeMillis();
		handler.post(frame);
	}

	/** The activity is paused: frames stop, and the app is paused. */
	void pause()
	{
		if(!running) return;
		running = false;
		handler.removeCallbacks(frame);
		if(created) listener.pause();
	}

	/** The activity is destroyed: the app is disposed. */
	void destroy()
	{
		pause();
		if(created) listener.dispose();
		created = false;
	}

	private void renderFrame()
	{
		if(!running) return;
		long now = SystemClock.uptimeMillis();
		deltaTime = (now - lastFrameTime) / 1000f;
		lastFrameTime = now;
		if(!created)
		{
			created = true;
			deltaTime = 0;
			listener.create();
			listener.resize(b(), c());
		}
		app.runPostedRunnables();
		listener.render();
		// Frames come from a main-looper timer every 16 ms, not from a GL surface renderer as in
		// libGDX's Android backend.
		if(running) handler.postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if(created) listener.resize(b(), c());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		InputProcessor processor = input.getInputProcessor();
		if(processor == null) return true;
		int index = event.getActionIndex();
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				processor.touchDown((int)event.getX(index), (int)event.getY(index), event.getPointerId(index), 0);
				break;
			case MotionEvent.ACTION_MOVE:
				for(int i = 0; i < event.getPointerCount(); i++)
					processor.touchDragged((int)event.getX(i), (int)event.getY(i), event.getPointerId(i));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				processor.touchUp((int)event.getX(index), (int)event.getY(index), event.getPointerId(index), 0);
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		InputProcessor processor = input.getInputProcessor();
		if(processor == null) return super.onKeyDown(keyCode, event);
		processor.keyDown(keyCode);
		int character = event.getUnicodeChar();
		if(character != 0) processor.keyTyped((char)character);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		InputProcessor processor = input.getInputProcessor();
		if(processor == null) return super.onKeyUp(keyCode, event);
		processor.keyUp(keyCode);
		return true;
	}

	/** Has no title to show. */
	@Override
	public void a(String title)
	{
	}

	@Override
	public int b()
	{
		return getWidth() > 0 ? getWidth() : 1920;
	}

	@Override
	public int c()
	{
		return getHeight() > 0 ? getHeight() : 1080;
	}

	@Override
	public float getDeltaTime()
	{
		return deltaTime;
	}
}
