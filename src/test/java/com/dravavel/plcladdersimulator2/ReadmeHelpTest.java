/*
 * Robolectric tests for the readme window that can open at launch and for the help pages. The
 * readme tests bring the app up with AppDriver.launch and use LandSpace.coilOpen to tell whether
 * the readme (the coil scene) is showing. Its ticked box is persisted in gameInstance and checked
 * on the next launch. The help test opens HELP from the editor menu and pages through the grid
 * scene's counter, checking both ends.
 */
package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ReadmeHelpTest
{
	@Test
	public void theReadmeShowsOnEachStartUntilItsBoxIsTicked()
	{
		// Unticked, the readme opens on every launch, so this first launch and the one after
		// closeReadme both show it.
		AppDriver driver = AppDriver.launch();
		assertTrue(LandSpace.coilOpen);
		assertNotNull(AppDriver.find(LadderSimulatorApp.coilScene.stage, "README V1.04"));
		// Closed without the box ticked, it shows again on the next start.
		driver.closeReadme();
		assertFalse(LandSpace.coilOpen);
		driver = AppDriver.launch();
		assertTrue(LandSpace.coilOpen);

		driver.click(LadderSimulatorApp.coilScene.stage, "Don't show this again").closeReadme();
		// Ticking the box and closing stores dontShowATestF as true, so the following launch
		// clears showReadme and keeps the readme shut.
		assertTrue(LandSpace.gameInstance.getBoolean("dontShowATestF"));
		AppDriver.launch();
		assertFalse(LandSpace.showReadme || LandSpace.coilOpen);
	}

	@Test
	public void theReadmeLinksSendViewIntents()
	{
		AppDriver driver = AppDriver.launch();
		Stage stage = LadderSimulatorApp.coilScene.stage;
		driver.click(stage, "Privacy policy");
		// getNextStartedActivity pops the latest intent the activity started; the privacy link
		// must open a view of its page and leave the readme open.
		Intent intent = Shadows.shadowOf(driver.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID", intent.getDataString());
		assertTrue(LandSpace.coilOpen);

		// RATE APP opens the store page and closes the readme.
		driver.click(stage, "RATE APP");
		intent = Shadows.shadowOf(driver.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=APP_ID", intent.getDataString());
		assertFalse(LandSpace.coilOpen);
	}

	@Test
	public void theHelpStepsThroughItsSixteenPagesAndStopsAtBothEnds()
	{
		AppDriver driver = AppDriver.start();
		driver.click(LadderSimulatorApp.editorScene.editInput, "HELP").frames(1);
		assertTrue(LandSpace.gridOpen);
		Stage stage = LadderSimulatorApp.gridScene.stage;
		assertNotNull(AppDriver.find(stage, "HELP"));
		assertNotNull(AppDriver.find(stage, "1/16"));
		// "<-" on page 1 keeps the counter at 1/16.
		driver.click(stage, "<-");
		assertNotNull(AppDriver.find(stage, "1/16"));
		for(int page = 2; page <= 16; page++)
		{
			driver.click(stage, "->");
			assertNotNull(AppDriver.find(stage, page + "/16"));
		}
		// "->" on page 16 keeps the counter at 16/16 and never produces 17/16.
		driver.click(stage, "->");
		assertNotNull(AppDriver.find(stage, "16/16"));
		assertNull(AppDriver.find(stage, "17/16"));
		driver.click(stage, "<-");
		assertNotNull(AppDriver.find(stage, "15/16"));

		// Only actors whose class is exactly Button are tapped; subclasses such as TextButton are
		// skipped by the exact class match, and the grid scene must close.
		for(com.badlogic.gdx.scenes.scene2d.Actor actor : AppDriver.all(stage))
			if(actor.getClass() == com.badlogic.gdx.scenes.scene2d.ui.Button.class) driver.click(stage, actor).frames(1);
		assertFalse(LandSpace.gridOpen);
	}
}
