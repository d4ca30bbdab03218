/*
 * Robolectric tests that drive the app through AppDriver to check the paid padlocks. They cover
 * which boards, the advanced routines and the generator stay locked while unpaid, and what a
 * cancelled, granted or restored purchase does to LandSpace's flags and to the booleans kept in
 * gameInstance. They also cover the green padlock's activation code and whether an ad is logged
 * after a sketch is generated. The helpers read private scene fields by reflection and chain
 * AppDriver taps with frame runs. A grant has to happen on a driver before buy or restore, because
 * buy with no grant ends in the cancel message.
 */
package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.pay.android.googleplay.AndroidGooglePlayPurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each AppDriver start is a new process: the store stand-in owns nothing, the stored keys stay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	/**
	 * The result screen's wording for a refused purchase, matched with contains against every text
	 * on the result stage; a change to the app's message must be copied here.
	 */
	private static final String CANCELLED = "Sorry, the purchase operation was canceled, please try again.";

	/**
	 * The editor's edit-input stage, where the padlock names (BLUE, RED, GREEN), ANALYZE and the
	 * other menu entries are tapped.
	 */
	private static Stage menu()
	{
		return LadderSimulatorApp.editorScene.editInput;
	}

	/**
	 * The wire scene's stage is the padlock's unlock screen, holding UNLOCK, the refresh button
	 * and the guide-code field.
	 */
	private static Stage unlock()
	{
		return LadderSimulatorApp.wireScene.stage;
	}

	/**
	 * The rung scene's stage shows the outcome message of a purchase or restore, closed with its
	 * OK button.
	 */
	private static Stage result()
	{
		return LadderSimulatorApp.rungScene.stage;
	}

	private static Object get(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the owner's exact runtime class, so a field declared in a
		// superclass throws NoSuchFieldException and fails the test.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static Actor field(Object owner, String name) throws Exception
	{
		// Throws ClassCastException if the named field holds something other than a scene2d Actor.
		return (Actor)get(owner, name);
	}

	/** Has the store stand-in treat the product as paid for. */
	private static AppDriver grant(AppDriver driver, String product)
	{
		((AndroidGooglePlayPurchaseManager)LandSpace.purchaseManager).grantForTest(product);
		// Returning the driver lets a grant nest inside buy(grant(start(), product), padlock), so
		// the product is already owned when UNLOCK is tapped.
		return driver;
	}

	/** Opens the padlock's unlock screen, taps UNLOCK and runs the frames the store's answer takes. */
	private static AppDriver buy(AppDriver driver, String padlock)
	{
		// One frame lets the unlock screen open before UNLOCK is looked up; the two frames after
		// it let the store's reply open the result screen, which the callers read straight away.
		return driver.click(menu(), padlock).frames(1).click(unlock(), "UNLOCK").frames(2);
	}

	/** Opens the padlock's unlock screen and taps its refresh (restore) button. */
	private static AppDriver restore(AppDriver driver, String padlock) throws Exception
	{
		// The refresh button is tapped as an actor taken from wireScene by reflection, not found
		// by a label text.
		return driver.click(menu(), padlock).frames(1).click(unlock(), field(LadderSimulatorApp.wireScene, "refreshButton")).frames(2);
	}

	/** ANALYZE opens the generate screen; this taps a board there (0 UNO ... 3 Mega, 4 Due, 5 ESP32). */
	private static AppDriver board(AppDriver driver, int index) throws Exception
	{
		// ANALYZE is tapped only while the generate screen is closed, so consecutive calls, as in
		// the loop over boards 3 to 5, tap boards on the screen that is already open.
		if(!LandSpace.simulationOpen) driver.click(menu(), "ANALYZE").frames(3);
		Array<?> boards = (Array<?>)get(LadderSimulatorApp.simulationScene, "boardImages");
		return driver.click(LadderSimulatorApp.simulationScene.mainStage, (Actor)boards.get(index));
	}

	private static boolean generateShown() throws Exception
	{
		// The generate button's visibility is how these tests tell whether the chosen board is
		// unlocked.
		return field(LadderSimulatorApp.simulationScene, "generateButton").isVisible();
	}

	@Test
	public void unpaidTheLargeBoardsTheAdvancedRoutinesAndTheGeneratorStayLocked() throws Exception
	{
		AppDriver driver = AppDriver.start();
		// Indices 3, 4 and 5 are the Mega, Due and ESP32 in board's list; each must hide the
		// generate button and show the lock icon.
		for(int large = 3; large <= 5; large++)
		{
			board(driver, large);
			assertFalse(generateShown());
			assertTrue(field(LadderSimulatorApp.simulationScene, "lockIcon").isVisible());
		}
		// The UNO family is never locked.
		board(driver, 0);
		assertTrue(generateShown());
		// Board 0 shows the generator, but being free does not turn on the advanced routines.
		assertFalse(LandSpace.advancedRoutinesEnabled);

		// The generate screen is closed first so that the next tap reaches the menu's GREEN
		// padlock.
		driver.click(LadderSimulatorApp.simulationScene.mainStage, field(LadderSimulatorApp.simulationScene, "closeButton")).frames(1);
		driver.click(menu(), "GREEN").frames(1);
		assertNotNull(AppDriver.find(unlock(), "LOCKED"));
		assertNotNull(AppDriver.find(unlock(), "UNLOCK"));
		// Unpaid, the green screen offers UNLOCK and shows no Generate button.
		assertNull(AppDriver.find(unlock(), "Generate"));
		driver.click(unlock(), field(LadderSimulatorApp.wireScene, "guideCodeField"));
		// A tap on the guide-code field while green is locked must not open the text input.
		assertFalse(LadderSimulatorApp.wireScene.isInputActive());
	}

	@Test
	public void aCancelledPurchaseSaysSoAndUnlocksNothing()
	{
		// With no grant, the store answers the purchase with a cancel.
		AppDriver driver = buy(AppDriver.start(), "BLUE");
		assertFalse(LandSpace.wireOpen);
		// The unlock screen has closed and the result screen is open with the cancel message.
		assertTrue(LandSpace.rungOpen);
		assertTrue(AppDriver.texts(result()).contains(CANCELLED));
		driver.click(result(), "OK").frames(1);
		assertFalse(LandSpace.rungOpen);
		assertFalse(LandSpace.blueUnlocked || LandSpace.isFullEdition || LandSpace.advancedRoutinesEnabled);
		// The blue padlock's stored key stays false, so a restart would not unlock anything
		// either.
		assertFalse(LandSpace.gameInstance.getBoolean("aoNankinjoo"));
	}

	@Test
	public void aGrantedPurchaseUnlocksItsPadlockAndARestartKeepsIt() throws Exception
	{
		// The product unlock_boards_987 is granted and then bought through the RED padlock.
		AppDriver driver = buy(grant(AppDriver.start(), "unlock_boards_987"), "RED");
		assertTrue(AppDriver.texts(result()).contains("Red padlock is unlocked! Successful purchase."));
		driver.click(result(), "OK").frames(1);
		// Red unlocks the Mega, Due and ESP32 boards (and drops the ad); R3 to R16 are blue's.
		assertTrue(LandSpace.redUnlocked && LandSpace.isFullEdition);
		assertFalse(LandSpace.blueUnlocked || LandSpace.advancedRoutinesEnabled || LandSpace.greenUnlocked);
		// The purchase is written to the stored key, which is what the restart below reads.
		assertTrue(LandSpace.gameInstance.getBoolean("akaNankinjoo"));
		driver.click(menu(), "RED").frames(1);
		assertNotNull(AppDriver.find(unlock(), "UNLOCKED"));
		// Reopened, the red screen reads UNLOCKED and no longer offers UNLOCK.
		assertNull(AppDriver.find(unlock(), "UNLOCK"));

		// A fresh start with no grant: the red flags come from the stored key alone, and board 3
		// now shows the generator.
		driver = AppDriver.start();
		assertTrue(LandSpace.redUnlocked && LandSpace.isFullEdition);
		board(driver, 3);
		assertTrue(generateShown());
	}

	@Test
	public void aRestoreGrantsWhatTheStoreOwnsAndLocksTheRest() throws Exception
	{
		buy(grant(AppDriver.start(), "unlock_all_614"), "BLUE");
		// unlock_all_614, bought through BLUE, sets blue, the full edition and the advanced
		// routines together.
		assertTrue(LandSpace.blueUnlocked && LandSpace.isFullEdition && LandSpace.advancedRoutinesEnabled);

		// The store of the next start owns green only: a restore grants it and revokes blue.
		AppDriver driver = grant(AppDriver.start(), "unlock_serial_pc_828");
		// Before any restore, the restart still carries blue from its stored key, although the
		// store now owns only green.
		assertTrue(LandSpace.blueUnlocked && LandSpace.advancedRoutinesEnabled);
		// A restore started from BLUE's screen brings every padlock in line with what the store
		// owns, not only blue.
		restore(driver, "BLUE");
		assertNotNull(AppDriver.find(result(), "Successfully updated"));
		assertTrue(LandSpace.greenUnlocked && LandSpace.gameInstance.getBoolean("midoriNankinjoo"));
		assertFalse(LandSpace.blueUnlocked || LandSpace.isFullEdition || LandSpace.advancedRoutinesEnabled);
		assertFalse(LandSpace.gameInstance.getBoolean("aoNankinjoo"));

		// A store that owns nothing locks everything again.
		driver = AppDriver.start();
		// Green survives this restart through its stored key until the restore below finds nothing
		// owned.
		assertTrue(LandSpace.greenUnlocked);
		restore(driver, "GREEN");
		assertNotNull(AppDriver.find(result(), "Successfully updated"));
		assertFalse(LandSpace.greenUnlocked || LandSpace.gameInstance.getBoolean("midoriNankinjoo"));
	}

	@Test
	public void theGreenPadlockTurnsAnEightCharacterGuideCodeIntoAnActivationCode() throws Exception
	{
		// Buys green, closes the result with OK, then reopens GREEN's screen, where the guide-code
		// field and Generate are.
		AppDriver driver = buy(grant(AppDriver.start(), "unlock_serial_pc_828"), "GREEN").click(result(), "OK").click(menu(), "GREEN").frames(1);
		assertTrue(LandSpace.greenUnlocked);
		assertFalse(LandSpace.isFullEdition || LandSpace.advancedRoutinesEnabled);

		Actor guide = field(LadderSimulatorApp.wireScene, "guideCodeField");
		Stage input = LadderSimulatorApp.wireScene.inputStage;
		// A code that is not 8 characters long gives nothing.
		driver.click(unlock(), guide).type("a1b2c3d").click(input, "OK").click(unlock(), "Generate");
		assertNotNull(AppDriver.find(unlock(), "XXXX-XXXX-XXXX-XXXX"));

		// The input opens on the code typed so far.
		driver.click(unlock(), guide).type("4").click(input, "OK").click(unlock(), "Generate");
		assertEquals("a1b2c3d4", ((TextField)guide).getText().toString());
		// The expected code is ArduinoCodeGen.deriveKey on the same text, uppercased; the regex
		// requires four hyphen-joined groups of four hex digits, and the screen must show exactly
		// that string.
		String code = ArduinoCodeGen.deriveKey("a1b2c3d4").toUpperCase();
		assertTrue(code.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
		assertNotNull(AppDriver.find(unlock(), code));
	}

	/** Generates the UNO sketch of the empty program, taps the dialog's OK; gives the ads asked for. */
	private static int adsAfterAGeneratedFile(AppDriver driver) throws Exception
	{
		board(driver, 0);
		// One second of running time lets the file be written and its dialog appear.
		driver.click(LadderSimulatorApp.simulationScene.mainStage, field(LadderSimulatorApp.simulationScene, "generateButton")).seconds(1);
		assertNotNull(AppDriver.find(LadderSimulatorApp.simulationScene.dialogStage, LandSpace.generatedFileName + " file successfully generated."));
		// Only "ad" log entries added across the OK tap are counted, so logs from earlier in the
		// run do not affect the result.
		int before = ShadowLog.getLogsForTag("ad").size();
		driver.click(LadderSimulatorApp.simulationScene.dialogStage, "OK").frames(1);
		assertFalse(LandSpace.simulationOpen);
		return ShadowLog.getLogsForTag("ad").size() - before;
	}

	@Test
	public void theAdIsAskedForAfterAGeneratedFileOnlyInTheFreeEdition() throws Exception
	{
		AppDriver driver = AppDriver.start();
		// In the free edition, closing the generated-file dialog logs exactly one ad request.
		assertEquals(1, adsAfterAGeneratedFile(driver));
		// Red is bought on the same driver with no restart, so the free-to-full switch must take
		// effect at once.
		buy(grant(driver, "unlock_boards_987"), "RED").click(result(), "OK").frames(1);
		assertEquals(0, adsAfterAGeneratedFile(driver));
	}
}
