/*
 * A single test that builds AndroidLauncher through Robolectric and prints what the app shows,
 * with no assertions, so it fails only if something throws. It prints the active screen class,
 * once before and once after a second of main-looper time. It also prints the texts of the tag
 * scene and both menu stages, the readme's texts when it is open, and each LandSpace.textItems
 * entry's type and text.
 */
package com.dravavel.plcladdersimulator2;

import android.os.Looper;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** Starts the app as Android would and prints what it shows: `mvn -q test -Dtest=ShowApp`. */
@RunWith(RobolectricTestRunner.class)
public class ShowApp
{
	@Test
	public void show()
	{
		// setup takes the activity through create, start and resume, so the app's listener exists
		// when it is read next.
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		LadderSimulatorApp app = (LadderSimulatorApp)Gdx.app.getApplicationListener();
		System.out.println("frame 1: " + app.screen.getClass().getSimpleName() + " " + Gdx.graphics.b() + "x" + Gdx.graphics.c());
		// Advances the main looper's clock by one second and runs the tasks posted for that time.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("after 1 s: " + app.screen.getClass().getSimpleName());
		System.out.println("labels: " + AppDriver.texts(LadderSimulatorApp.tagScene.stage));
		System.out.println("menu: " + AppDriver.texts(LadderSimulatorApp.editorScene.editInput) + AppDriver.texts(LadderSimulatorApp.editorScene.viewInput));
		if(LandSpace.coilOpen) System.out.println("readme: " + AppDriver.texts(LadderSimulatorApp.coilScene.stage));
		for(int i = 0; i < LandSpace.textItems.size; i++) System.out.println(LandSpace.textItems.get(i).getType() + " " + LandSpace.textItems.get(i).getText());
	}
}
