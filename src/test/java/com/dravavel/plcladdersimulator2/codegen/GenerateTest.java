/*
 * Drives the app through AppDriver to place ladder elements, open the generate screen with
 * ANALYZE, and check the sketch written to external storage, the incompatibility list, the locked
 * boards and the interrupt trigger choice. place and ladder reproduce the editor's add sequence by
 * setting LandSpace statics and then running frames, so the order of those steps matters. field
 * reads private members by reflection and is also used by CodeGenRulesTest.
 */
package com.dravavel.plcladdersimulator2.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.AppDriver;
import com.dravavel.plcladdersimulator2.LadderSimulatorApp;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.dialog.GenerateScreen;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** ANALYZE opens the generate screen; Generate writes the board's sketch. */
@RunWith(RobolectricTestRunner.class)
public class GenerateTest
{
	/**
	 * Looks the field up only on the given class, not its superclasses; owner may be null for a
	 * static field.
	 */
	static Object field(Class<?> type, Object owner, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Places a tool on a routine as the editor does, then answers its dialog with OK. */
	@SuppressWarnings("unchecked")
	static void place(AppDriver d, int routine, SubObj tool, float x, float y, int timer, int preset) throws Exception
	{
		// Routine index selects the rung list: 0 is the main routine, and 17 and up are the
		// interrupt routines.
		LadderLine line = ((Array<LadderLine>)field(EditorScreen.class, d.app.editorScreen, "rungs")).get(routine);
		LandSpace.currentRung = routine;
		LandSpace.selectedTool = tool;
		LandSpace.editAction = LandSpace.EditAction.ADD;
		// A press and then a release at (x, y) adds selectedTool at that spot, as a tap in the
		// editor would.
		line.update(0.016f, true, x, y);
		line.update(0.016f, false, x, y);
		LandSpace.blockDialogPending = LandSpace.dialogOpen = LandSpace.layoutChanged = false;
		// One frame processes the addition and opens the element's dialog; a RUNG has no dialog,
		// so it returns here.
		d.frames(1);
		if(tool == SubObj.RUNG) return;
		// Dialog answers: operand 1 is T:timer, operands 2 and 3 are file 6 words 2 and 3, and
		// constants A and B carry timer and preset.
		LandSpace.op1FileOrig = 3; LandSpace.op1WordOrig = timer; LandSpace.op1IndexOrig = 0;
		LandSpace.op2FileOrig = 6; LandSpace.op2WordOrig = 2; LandSpace.op2IndexOrig = 0;
		LandSpace.op3FileOrig = 6; LandSpace.op3WordOrig = 3; LandSpace.op3IndexOrig = 0;
		LandSpace.firstOperandFilter = LandSpace.secondOperandFilter = LandSpace.thirdOperandFilter = LandSpace.DisplayFilter.ALL_WORDS;
		LandSpace.useConstant1 = false; LandSpace.useConstant2 = true;
		LandSpace.constantA = timer; LandSpace.constantB = preset;
		LandSpace.selectedLine = line.getElements().size - 1;
		// The next frame takes these values as the OK answer for the element at selectedLine.
		LandSpace.unhighlightPending = true;
		d.frames(1);
	}

	/** A rung (contact and coil), a TON on T:timer and an EQU, on the main routine. */
	static AppDriver ladder(int timer) throws Exception
	{
		AppDriver d = AppDriver.start();
		// Elements are numbered in placement order, giving rungR0r0, tonR0r1 and equR0r2 in the
		// sketch.
		place(d, 0, SubObj.RUNG, 8, 1, 0, 0);
		place(d, 0, SubObj.TON, 8, 10, timer, 7);
		place(d, 0, SubObj.EQU, 8, 10, timer, 0);
		// Four frames let the analysis finish; simulationOpen shows the generate screen is up.
		d.click(LadderSimulatorApp.editorScene.editInput, "ANALYZE").frames(4);
		assertTrue("the generate screen opens", LandSpace.simulationOpen);
		return d;
	}

	static Image board(int index) throws Exception
	{
		// The index picks a board on the generate screen; 0 is the UNO and 4 the DUE in these
		// tests.
		@SuppressWarnings("unchecked") Array<Image> images = (Array<Image>)field(GenerateScreen.class, LadderSimulatorApp.simulationScene, "boardImages");
		return images.get(index);
	}

	@Test
	public void generatesTheUnoSketch() throws Exception
	{
		AppDriver d = ladder(1);
		GenerateScreen screen = LadderSimulatorApp.simulationScene;
		assertNotNull(AppDriver.find(screen.mainStage, "Compatible"));
		d.click(screen.mainStage, "Generate").frames(4);

		String name = LandSpace.generatedFileName.replace(".ino", "");
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Expected name: Untitled_UnoNanoLeo, two-digit year, two-digit month, day without
		// padding, a dash and six digits.
		assertTrue(name, name.matches(String.format("Untitled_UnoNanoLeo%ty%tm%te-\\d{6}", now, now, now)));
		File file = new File(Gdx.files.getExternalStoragePath(), "PLC2 Data/MCU Codes/" + name + "/" + name + ".ino");
		// CRLF is turned into "\n" so the asserts can use plain newlines.
		String code = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
		// The slices assume setup, loop, mainRoutine and routine1 appear in that order.
		String setup = code.substring(code.indexOf("void setup() {"), code.indexOf("void loop() {"));
		String loop = code.substring(code.indexOf("void loop() {"), code.indexOf("void mainRoutine() {"));
		String main = code.substring(code.indexOf("void mainRoutine() {"), code.indexOf("void routine1() {"));
		assertTrue(setup, setup.contains("plcBegin();"));
		assertTrue(loop, loop.contains("readInputs();\n\tmainRoutine();\n\twriteOutputs();"));
		assertTrue(main, main.contains("rungR0r0();") && main.contains("tonR0r1();") && main.contains("equR0r2();"));
		assertTrue(code.contains("void tonR0r1(){") && code.contains("tFile[1].pre"));
		// Entry 1 holds 7, the preset given with the TON on T:1.
		assertTrue(code.contains("int16_t preTArray[8] = {0,7,0,0,0,0,0,0};"));
		// The UNO gets a single input word.
		assertTrue(code.contains("int16_t iFile[1] = {0};"));
		assertTrue(code.contains("bool analogInPins[8] = {"));
		assertEquals(name + ".ino file successfully generated.", ((com.badlogic.gdx.scenes.scene2d.ui.Label)
				AppDriver.find(screen.dialogStage, name + ".ino file successfully generated.")).getText().toString());
	}

	@Test
	public void whyListsWhatTheBoardCannotTake() throws Exception
	{
		AppDriver d = AppDriver.start();
		// An analog input on I:0.0 is one of the items the UNO cannot take.
		LandSpace.ladderData.inputs.setAnalog(0, true);
		// T:5 is past the UNO's timers; its interrupts are EI1 and EI2, so a routine on EI5 is not
		// generated for it and is not listed either.
		for(int routine : new int[] {17, 21})
		{
			// Routines 17 and 21 are interrupts EI1 and EI5.
			LandSpace.routineEnabled.set(routine, true);
			place(d, routine, SubObj.TON, 8, 1, 5, 7);
		}
		LandSpace.currentRung = 0;
		d.click(LadderSimulatorApp.editorScene.editInput, "ANALYZE").frames(4);
		GenerateScreen screen = LadderSimulatorApp.simulationScene;
		assertNotNull(AppDriver.find(screen.mainStage, "Incompatible"));
		// An incompatible board offers no Generate button.
		assertNull(AppDriver.find(screen.mainStage, "Generate"));
		d.click(screen.mainStage, "Why?").frames(2);
		assertNotNull(AppDriver.texts(screen.incompatibleStage), AppDriver.find(screen.incompatibleStage, "I:0.0 -> Analog input, I/O Manager"));
		assertTrue(AppDriver.texts(screen.incompatibleStage), AppDriver.texts(screen.incompatibleStage).contains("T:5 -> extInterrupt 1 - rung 1"));
		assertFalse(AppDriver.texts(screen.incompatibleStage), AppDriver.texts(screen.incompatibleStage).contains("extInterrupt 5"));
	}

	@Test
	public void aLockedBoardDoesNotGenerateWhileUnpaid() throws Exception
	{
		AppDriver d = ladder(1);
		GenerateScreen screen = LadderSimulatorApp.simulationScene;
		String before = LandSpace.generatedFileName;
		for(int mega = 3; mega <= 5; mega++)
		{
			// Boards 3 to 5 stay compatible but show no Generate while isFullEdition is false.
			d.click(screen.mainStage, board(mega)).frames(2);
			assertNotNull(AppDriver.find(screen.mainStage, "Compatible"));
			assertNull("board " + mega, AppDriver.find(screen.mainStage, "Generate"));
		}
		assertFalse(LandSpace.isFullEdition);
		d.frames(4);
		// An unchanged generatedFileName shows nothing was written.
		assertEquals(before, LandSpace.generatedFileName);
	}

	@Test
	public void aHighTriggerSetOnTheDueLeavesTheOtherBoardsToChoose() throws Exception
	{
		AppDriver d = ladder(1);
		GenerateScreen screen = LadderSimulatorApp.simulationScene;
		d.click(screen.mainStage, board(4)).frames(2);
		// HIGH is the fifth mode, which only the DUE's list holds.
		((com.badlogic.gdx.scenes.scene2d.ui.SelectBox<?>)field(GenerateScreen.class, screen, "eiModeSelect")).setSelectedIndex(4);
		assertEquals(LandSpace.InterruptTrigger.HIGH, LandSpace.interruptTriggers.get(17));
		d.click(screen.mainStage, board(0)).frames(2);
		assertNotNull(AppDriver.find(screen.mainStage, "UNO (Arduino)"));
	}
}
