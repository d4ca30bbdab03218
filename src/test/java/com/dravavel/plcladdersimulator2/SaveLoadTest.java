/*
 * Tests that build a project in memory, save it through the SAVE dialog (move scene) and reload it
 * through OPEN (design scene), checking both the files under PLC2 Data in external storage and the
 * restored state. buildProject fills two routines with timers, enables routine 1, writes an INT
 * word, sets an input type and adds a tag. The saveAs, load, pick and close helpers drive the
 * dialogs by tapping actors, and rungs reads EditorScreen's private list of LadderLines, indexed
 * by routine. freshDialogFlags runs before each test to reset the dialog flags.
 */
package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLine;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Saving and loading projects through the SAVE and OPEN dialogs, from the launcher's start. The
 * ladder is built through the program's own load path (the records and LadderLine.addLoadedObject).
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest
{
	/** A comment with a quote, a backslash and a line break, which the file must keep as they are. */
	private static final String PUMP = "Pump \"delay\" \\ 2\nstage";

	/** Statics outlive an earlier test's app in the shared sandbox: these start as in a fresh process. */
	@Before
	public void freshDialogFlags()
	{
		LandSpace.designRequested = LandSpace.designOpen = LandSpace.moveRequested = LandSpace.moveOpen = false;
		LandSpace.menuAction = LandSpace.MenuAction.IDLE;
	}

	@Test
	public void aProjectSavedAndLoadedBackIsTheSame() throws Exception
	{
		AppDriver driver = AppDriver.start();
		buildProject(driver);
		saveAs(driver, "first");
		String saved = read("Projects/first.plcs");
		// Each timer's record is saved as the quoted address text T:5 and T:6, and the tag's name
		// goes into the separate tags file.
		assertTrue(saved.contains("\"T:5\"") && saved.contains("\"T:6\""));
		assertTrue(read("Tags/first.tags").contains("Speed"));

		// NEW must empty the main routine, disable routine 1 and clear the ladder entries, so the
		// load below cannot pass on leftover state.
		driver.click(menu(), "NEW").frames(2);
		assertEquals(0, rungs(driver).get(0).getElements().size);
		assertFalse(LandSpace.routineEnabled.get(1));
		assertEquals(0, LandSpace.ladderData.entries.size);

		load(driver, "first.plcs");
		LadderLine main = rungs(driver).get(0);
		assertEquals(1, main.getElements().size);
		assertEquals(SubObj.TON, main.getElements().get(0).blockType);
		// The comment must come back with its quote, backslash and line break unchanged.
		assertEquals(PUMP, main.getElements().get(0).text);
		assertEquals(SubObj.TON, rungs(driver).get(1).getElements().get(0).blockType);
		assertTrue(LandSpace.routineEnabled.get(1));
		assertEquals(42, LandSpace.ladderData.getWord(TypeFile.INT, 3, 0));
		assertEquals(LandSpace.InputType.SWITCH, LandSpace.ladderData.inputs.inputTypes.get(2));
		assertEquals("fan speed", LandSpace.ladderData.getItem(0).getComment());
		// Saved again, the loaded project gives the same file.
		saveAs(driver, "second");
		// Byte-for-byte equality with the first file shows that loading and saving again loses
		// nothing.
		assertEquals(saved, read("Projects/second.plcs"));
	}

	@Test
	public void overwriteAsksBeforeItWrites() throws Exception
	{
		AppDriver driver = AppDriver.start();
		buildProject(driver);
		saveAs(driver, "plant");
		String before = read("Projects/plant.plcs");
		// The word is changed after the save, so a file written by the overwrite differs from
		// before.
		LandSpace.ladderData.setWord(TypeFile.INT, 3, 0, 7);
		Stage stage = LadderSimulatorApp.moveScene.mainStage, ask = LadderSimulatorApp.moveScene.overwriteStage;
		driver.click(menu(), "SAVE").frames(1);
		typeName(driver, "plant");
		// Saving under an existing name opens the overwrite question instead of writing.
		driver.click(stage, "SAVE").frames(3);
		assertTrue(LadderSimulatorApp.moveScene.isOverwriteShowing());
		assertNotNull(AppDriver.find(ask, "Overwrite file?"));
		// No must leave the file unchanged.
		driver.click(ask, "No").frames(3);
		assertEquals(before, read("Projects/plant.plcs"));

		driver.click(stage, "SAVE").click(ask, "Yes").frames(3);
		// Yes writes the file, which now holds 7 instead of 42 for word 3.
		assertNotEquals(before, read("Projects/plant.plcs"));
		// The answer hands the taps back to the save window, whose close button then works.
		close(driver, stage);
		assertFalse(LandSpace.moveOpen);
	}

	@Test
	public void aBadCharacterInTheNameIsRefused() throws Exception
	{
		AppDriver driver = AppDriver.start();
		saveAs(driver, "my pump/2.x");
		// The name my pump/2.x is saved as mypump2x.plcs: the space, slash and dot are dropped and
		// the extension is added.
		assertTrue(new File(Gdx.files.getExternalStoragePath(), "PLC2 Data/Projects/mypump2x.plcs").exists());
	}

	@Test
	public void aMissingOrUnreadableFileLeavesTheOpenProjectAsItWas() throws Exception
	{
		AppDriver driver = AppDriver.start();
		buildProject(driver);
		saveAs(driver, "gone");
		// The truncated JSON shows up in OPEN's list but cannot be parsed.
		Files.write(new File(Gdx.files.getExternalStoragePath(), "PLC2 Data/Projects/broken.plcs").toPath(), "{\"structDataMRList\":[{".getBytes(StandardCharsets.UTF_8));
		load(driver, "broken.plcs");
		assertProjectKept(driver);

		driver.click(menu(), "OPEN").frames(1);
		Stage stage = LadderSimulatorApp.designScene.stage;
		pick(driver, stage, "gone.plcs");
		// The file is deleted after it is selected, so LOAD finds it missing; the assert also
		// proves the file was there.
		assertTrue(new File(Gdx.files.getExternalStoragePath(), "PLC2 Data/Projects/gone.plcs").delete());
		driver.click(stage, "LOAD").frames(3);
		assertProjectKept(driver);
		// The failed load must hand the menu back in the IDLE state.
		assertEquals(LandSpace.MenuAction.IDLE, LandSpace.menuAction);
	}

	@Test
	public void theStartProjectLoadsAtStart() throws Exception
	{
		AppDriver driver = AppDriver.start();
		buildProject(driver);
		saveAs(driver, "demo");
		// A copy named start.plcs at the top of PLC2 Data is what the next start loads.
		Files.copy(new File(Gdx.files.getExternalStoragePath(), "PLC2 Data/Projects/demo.plcs").toPath(), new File(Gdx.files.getExternalStoragePath(), "PLC2 Data/start.plcs").toPath());
		// The activity is taken through pause, stop and destroy before the new start.
		driver.controller.pause().stop().destroy();
		driver = AppDriver.start();
		assertProjectKept(driver);
	}

	private static void assertProjectKept(AppDriver driver) throws Exception
	{
		LadderLine main = rungs(driver).get(0);
		assertEquals(1, main.getElements().size);
		assertEquals(PUMP, main.getElements().get(0).text);
		assertTrue(LandSpace.routineEnabled.get(1));
		assertEquals(42, LandSpace.ladderData.getWord(TypeFile.INT, 3, 0));
	}

	private static void buildProject(AppDriver driver) throws Exception
	{
		addTimer(driver, 0, 5, PUMP);
		addTimer(driver, 1, 6, "Fan delay");
		LandSpace.routineEnabled.set(1, true);
		LandSpace.ladderData.setWord(TypeFile.INT, 3, 0, 42);
		LandSpace.ladderData.inputs.inputTypes.set(2, LandSpace.InputType.SWITCH);
		LandSpace.ladderData.addTag(TypeFile.INT, 3, 0, false, "Speed", "fan speed");
	}

	/** Puts a TON on the routine as a load does: its records, then LadderLine.addLoadedObject. */
	private static void addTimer(AppDriver driver, int routine, int slot, String comment) throws Exception
	{
		ArduinoCodeGen.clearRecords();
		// clearRecords first, so the only record addLoadedObject reads is this one: a TIMER at the
		// given slot whose text is T:<slot>.
		ArduinoCodeGen.addRecord(TypeFile.TIMER, slot, 0, " ", "T:" + slot, false, 0, (short)0);
		LandSpace.loadObj = SubObj.TON;
		LandSpace.loadStartPos = LandSpace.rungSlots.get(0).getStartPos();
		// The element spans rung slot 0, from its start position to its end position.
		LandSpace.loadEndPos = LandSpace.rungSlots.get(0).getEndPos();
		LandSpace.loadSlot = 0;
		// savedText is what becomes the element's comment; aProjectSavedAndLoadedBackIsTheSame
		// reads it back as text.
		LandSpace.savedText = comment;
		rungs(driver).get(routine).addLoadedObject();
	}

	private static Stage menu()
	{
		return LadderSimulatorApp.editorScene.editInput;
	}

	/** Opens SAVE, types the name into the name field's input window, saves and closes. */
	private static void saveAs(AppDriver driver, String name)
	{
		driver.click(menu(), "SAVE").frames(1);
		typeName(driver, name);
		driver.click(LadderSimulatorApp.moveScene.mainStage, "SAVE").frames(3);
		close(driver, LadderSimulatorApp.moveScene.mainStage);
	}

	/** The input window opens with the name field's text; it is erased before the name is typed. */
	private static void typeName(AppDriver driver, String name)
	{
		Stage stage = LadderSimulatorApp.moveScene.mainStage;
		TextField field = first(stage, TextField.class);
		// One backspace per character of the field's current text erases it, the name is typed,
		// and OK in the input window puts the text into the field.
		driver.click(stage, field).type("\b".repeat(field.getText().length()) + name).click(LadderSimulatorApp.moveScene.inputStage, "OK");
	}

	/** Opens OPEN, picks the file in the list, loads it and closes. */
	private static void load(AppDriver driver, String fileName)
	{
		driver.click(menu(), "OPEN").frames(1);
		Stage stage = LadderSimulatorApp.designScene.stage;
		pick(driver, stage, fileName);
		driver.click(stage, "LOAD").frames(3);
		close(driver, stage);
	}

	@SuppressWarnings("unchecked")
	private static void pick(AppDriver driver, Stage stage, String fileName)
	{
		List<String> list = first(stage, List.class);
		int row = -1;
		// When a name appears more than once, the last match wins; -1 means not listed and fails
		// the assert.
		for(int i = 0; i < list.getItems().size; i++) if(list.getItems().get(i).equals(fileName)) row = i;
		assertTrue(fileName + " not listed", row >= 0);
		// Rows are taken to split the list's height evenly, with row 0 at the top because
		// scene2d's y grows upward; with 4 items and a height of 80, rowHeight is 20 and row 1 is
		// tapped at y = 80 - 1.5 * 20 = 50.
		float rowHeight = list.getHeight() / list.getItems().size;
		// The point moves from list-local coordinates to stage coordinates and then to screen
		// coordinates, since tapScreen takes screen pixels.
		Vector2 point = stage.stageToScreenCoordinates(list.localToStageCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() - (row + 0.5f) * rowHeight)));
		driver.tapScreen(point.x, point.y);
		assertEquals(fileName, list.getSelected());
	}

	private static void close(AppDriver driver, Stage stage)
	{
		// The first actor whose class is exactly Button counts as the close button; an
		// AssertionError follows if the stage has none.
		for(Actor actor : AppDriver.all(stage))
			if(actor.getClass() == Button.class) { driver.click(stage, actor).frames(1); return; }
		throw new AssertionError("no close button");
	}

	@SuppressWarnings("unchecked")
	private static <T> T first(Stage stage, Class<T> type)
	{
		// Returns the first match in AppDriver.all's order, so the stage must hold only one
		// TextField or List for the helpers to get the right one.
		for(Actor actor : AppDriver.all(stage)) if(type.isInstance(actor)) return (T)actor;
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String read(String path) throws Exception
	{
		// All paths are relative to PLC2 Data in external storage and are read as UTF-8.
		return new String(Files.readAllBytes(new File(Gdx.files.getExternalStoragePath(), "PLC2 Data/" + path).toPath()), StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	private static Array<LadderLine> rungs(AppDriver driver) throws Exception
	{
		// EditorScreen's private rungs list holds one LadderLine per routine, index 0 being the
		// main routine.
		Field field = EditorScreen.class.getDeclaredField("rungs");
		field.setAccessible(true);
		return (Array<LadderLine>)field.get(driver.app.editorScreen);
	}
}
