package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;
import com.dravavel.plcladdersimulator2.screen.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void showsTheSplashThenTheEditor()
	{
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		LadderSimulatorApp app = (LadderSimulatorApp)Gdx.app.getApplicationListener();
		assertTrue(app.screen instanceof SplashScreen);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(app.screen instanceof EditorScreen);
	}
}
