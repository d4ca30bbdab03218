package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Drives the app as a user would: it starts AndroidLauncher, runs frames on the main looper, and
 * sends touches through the launcher's view, so they take the same path as on a device.
 */
public class AppDriver
{
	public final ActivityController<AndroidLauncher> controller;
	public final LadderSimulatorApp app;

	/** The app's static state as a new process has it, taken before any app runs. */
	private static final java.util.Map<java.lang.reflect.Field, Object> FIRST_STATE = new java.util.HashMap<>();
	private static AppDriver running;

	static
	{
		// This runs when AppDriver is first loaded, which has to happen before any launch changes
		// these values.
		for(Class<?> type : new Class<?>[] {LandSpace.class, LadderSimulatorApp.class})
			for(java.lang.reflect.Field field : type.getDeclaredFields())
				if(java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers()))
				{
					field.setAccessible(true);
					try { FIRST_STATE.put(field, field.get(null)); } catch(IllegalAccessException e) { throw new AssertionError(e); }
				}
	}

	/**
	 * A start on a device is a new process: the app that ran before is closed, and the statics are
	 * as the classes first set them. Tests share one JVM, so this puts them back.
	 */
	private static void newProcess()
	{
		// The earlier activity is closed before the values are restored, so it cannot write over
		// them afterward.
		if(running != null && !running.controller.get().isDestroyed()) running.controller.pause().stop().destroy();
		running = null;
		for(java.util.Map.Entry<java.lang.reflect.Field, Object> entry : FIRST_STATE.entrySet())
			try { entry.getKey().set(null, entry.getValue()); } catch(IllegalAccessException e) { throw new AssertionError(e); }
	}

	private AppDriver(ActivityController<AndroidLauncher> controller)
	{
		// Recorded so that the next newProcess() closes this activity.
		running = this;
		this.controller = controller;
		app = (LadderSimulatorApp)Gdx.app.getApplicationListener();
		// Two frames pass, so the app has rendered before the caller looks at it.
		frames(2);
	}

	/** Starts the launcher with the storage permission granted and closes the first-run readme. */
	public static AppDriver start()
	{
		return launch().closeReadme();
	}

	/** Starts the launcher with the storage permission granted, as it comes up. */
	public static AppDriver launch()
	{
		// The permission is granted before the launch, so the launcher sees it as it starts.
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		newProcess();
		return new AppDriver(Robolectric.buildActivity(AndroidLauncher.class).setup());
	}

	/** Starts the launcher without granting anything, and closes the first-run readme. */
	public static AppDriver startWithoutPermission()
	{
		newProcess();
		return new AppDriver(Robolectric.buildActivity(AndroidLauncher.class).setup()).closeReadme();
	}

	/** Taps the readme's close button when the readme is showing. */
	public AppDriver closeReadme()
	{
		if(!LandSpace.coilOpen) return this;
		// The exact class test matches a plain Button and skips TextButton and other subclasses.
		for(Actor actor : all(LadderSimulatorApp.coilScene.stage))
			if(actor.getClass() == com.badlogic.gdx.scenes.scene2d.ui.Button.class) return click(LadderSimulatorApp.coilScene.stage, actor).frames(1);
		throw new AssertionError("the readme has no close button");
	}

	/** Every actor on the stage, parents before children. */
	public static com.badlogic.gdx.utils.Array<Actor> all(Stage stage)
	{
		com.badlogic.gdx.utils.Array<Actor> out = new com.badlogic.gdx.utils.Array<>();
		for(Actor actor : stage.getActors()) all(actor, out);
		return out;
	}

	private static void all(Actor actor, com.badlogic.gdx.utils.Array<Actor> out)
	{
		out.add(actor);
		if(actor instanceof Group) for(Actor child : ((Group)actor).getChildren()) all(child, out);
	}

	public AppDriver frames(int count)
	{
		// A frame is counted as 17 ms, about 60 per second; for example, frames(12) idles the main
		// looper for 204 ms.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17L * count));
		return this;
	}

	public AppDriver seconds(float seconds)
	{
		// The time is truncated to whole milliseconds, so 0.05 s becomes 50 ms.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long)(seconds * 1000)));
		return this;
	}

	/** The visible text button or label with this text on the stage, or null. */
	public static Actor find(Stage stage, String text)
	{
		for(Actor actor : stage.getActors())
		{
			Actor found = find(actor, text);
			if(found != null) return found;
		}
		return null;
	}

	private static Actor find(Actor actor, String text)
	{
		// A hidden actor hides its children as well, so the search does not go below it.
		if(!actor.isVisible()) return null;
		if(actor instanceof TextButton && text.equals(((TextButton)actor).getText().toString().trim())) return actor;
		if(actor instanceof Label && text.equals(((Label)actor).getText().toString().trim())) return actor;
		if(actor instanceof Group)
		{
			for(Actor child : ((Group)actor).getChildren())
			{
				Actor found = find(child, text);
				if(found != null) return found;
			}
		}
		return null;
	}

	/** Taps the middle of the actor with this text on the stage, then runs a frame. */
	public AppDriver click(Stage stage, String text)
	{
		Actor actor = find(stage, text);
		assertNotNull("no '" + text + "' on the stage", actor);
		return click(stage, actor);
	}

	public AppDriver click(Stage stage, Actor actor)
	{
		// The actor's centre is converted from local to stage to screen coordinates, which flips y
		// to the screen's downward axis.
		Vector2 point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		return tapScreen(point.x, point.y);
	}

	/** A touch down and up at this screen point, through the launcher's view. */
	public AppDriver tapScreen(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(1);
	}

	public void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		((View)Gdx.graphics).dispatchTouchEvent(event);
		// The event goes back to Android's pool once it has been dispatched.
		event.recycle();
	}

	/** Types the text into the focused field of the stage that holds the input. */
	public AppDriver type(String text)
	{
		// Each character goes to whichever input processor is current, which sends it to the
		// focused field.
		for(char c : text.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
		return frames(1);
	}

	/** Every visible text on the stage, in order. */
	public static String texts(Stage stage)
	{
		StringBuilder out = new StringBuilder();
		for(Actor actor : stage.getActors()) collect(actor, out);
		return out.toString();
	}

	private static void collect(Actor actor, StringBuilder out)
	{
		if(!actor.isVisible()) return;
		// Buttons appear as "[text] " and labels as "text | ", so tests can tell the two apart.
		if(actor instanceof TextButton) out.append("[").append(((TextButton)actor).getText()).append("] ");
		else if(actor instanceof Label) out.append(((Label)actor).getText()).append(" | ");
		// A TextButton's own label is skipped, so its text is not listed twice.
		if(actor instanceof Group && !(actor instanceof TextButton)) for(Actor child : ((Group)actor).getChildren()) collect(child, out);
	}
}
