/*
 * Robolectric tests of app start-up. They check that the splash comes first and is followed by an
 * editor holding 29 empty rungs. They count ad loads through the "ad" log tag. They also check
 * that the storage-permission result switches OPEN and SAVE off and on.
 */
package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.codegen.LadderLine;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;
import com.dravavel.plcladdersimulator2.screen.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void showsTheSplashThenTheEditorWith29EmptyRungs() throws Exception
	{
		// The launcher is built here without AppDriver so the test can see the splash before
		// start() runs frames and closes the readme.
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		LadderSimulatorApp app = (LadderSimulatorApp)com.badlogic.gdx.Gdx.app.getApplicationListener();
		assertTrue(app.screen instanceof SplashScreen);
		AppDriver driver = AppDriver.start();
		assertTrue(driver.app.screen instanceof EditorScreen);
		Field field = EditorScreen.class.getDeclaredField("rungs");
		field.setAccessible(true);
		@SuppressWarnings("unchecked") Array<LadderLine> rungs = (Array<LadderLine>)field.get(driver.app.editorScreen);
		// 29 routines are expected: MAIN, sixteen subroutines and twelve interrupt routines,
		// matching the 0 to 28 range of MenuScene's chooser.
		assertEquals(29, rungs.size);
		for(LadderLine rung : rungs) assertEquals(0, rung.getElements().size);
	}

	@Test
	public void theAdIsLoadedAtStartAndShownWhenAsked()
	{
		AppDriver driver = AppDriver.start();
		// One log entry comes from the ad loaded at start.
		assertEquals(1, ShadowLog.getLogsForTag("ad").size());
		driver.controller.get().showOrLoadAd();
		driver.frames(1);
		// Showing the loaded ad closes it, and closing loads the next one.
		assertEquals(2, ShadowLog.getLogsForTag("ad").size());
	}

	@Test
	public void theStoragePermissionGatesOpenAndSave()
	{
		AppDriver driver = AppDriver.startWithoutPermission();
		// The denied result must show the toast, and it leaves OPEN and SAVE with no effect.
		driver.controller.get().onRequestPermissionsResult(123, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("SORRY, CAN'T LOAD AND SAVE FILES!", ShadowToast.getTextOfLatestToast());
		// The two taps set designRequested and moveRequested from the permission flag, which is
		// false here, so neither dialog opens.
		driver.click(LadderSimulatorApp.editorScene.editInput, "OPEN").click(LadderSimulatorApp.editorScene.editInput, "SAVE").frames(2);
		assertFalse(LandSpace.designOpen || LandSpace.moveOpen);

		// A granted result through the same callback is enough for OPEN to work, with no restart
		// of the launcher.
		driver.controller.get().onRequestPermissionsResult(123, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		driver.click(LadderSimulatorApp.editorScene.editInput, "OPEN").frames(2);
		assertTrue(LandSpace.designOpen);
	}
}
