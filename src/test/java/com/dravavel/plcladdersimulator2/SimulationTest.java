package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.LadderLine;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The simulation run: ladders are placed through LadderLine's add path and given their operands
 * through each block's own apply call (isConnectable), as the editor does; SIMULATE in the menu
 * starts the scan, and the inputs are switched on the simulation side panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationTest
{
	/**
	 * File number 6 in the operand fields is the integer file that word() reads as TypeFile.INT.
	 */
	private static final int INT_FILE = 6;
	private AppDriver d;

	@Before
	public void start()
	{
		d = AppDriver.start();
	}

	@Test
	public void aContactDrivesACoilAndLatchUnlatchHoldTheOutput() throws Exception
	{
		// Input 0 drives output 0. Inputs 1 and 2 latch and unlatch output 1.
		rung(0, SubObj.NO, 0, SubObj.COIL, 0);
		rung(0, SubObj.NO, 1, SubObj.LATCH, 1);
		rung(0, SubObj.NO, 2, SubObj.UNLATCH, 1);
		simulate();
		toggle(0);
		assertTrue(out(0));
		toggle(0);
		assertFalse(out(0));

		toggle(1);
		// Each toggle is one press, so two toggles turn the input on and then off.
		toggle(1);
		assertTrue("the latch holds after its input drops", out(1));
		toggle(2);
		assertFalse(out(1));
		toggle(2);
		// Unlatching again with the latch input off keeps the output off.
		assertFalse(out(1));
	}

	@Test
	public void timersTimeOverFrames() throws Exception
	{
		timer(SubObj.TON, 0);
		timer(SubObj.TOF, 1);
		timer(SubObj.RTO, 2);
		simulate();
		toggle(0);
		// The preset is 1, set in timer(): 0.4 s falls short of it and 1.4 s in total passes it.
		d.seconds(0.4f);
		assertFalse(done(0));
		assertTrue("TOF is done while its input is on", done(1));
		d.seconds(1.0f);
		assertTrue(done(0));
		assertTrue(done(2));
		toggle(0);
		assertFalse(done(0));
		assertTrue(done(1));
		// The RTO's reset input, I:0/5, stays off, so the accumulated value is kept.
		assertTrue("RTO keeps its done bit with the input off", done(2));
		d.seconds(1.4f);
		assertFalse(done(1));
	}

	@Test
	public void countersCountEdges() throws Exception
	{
		SubBlockBase ctu = add(0, SubObj.CTU);
		// Row 0 counts on I:0/0 and row 1 resets on I:0/5.
		contact(ctu, 0, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		contact(ctu, 1, 1, SubObj.NO, TypeFile.INPUT, 0, 5);
		apply(ctu, 0, 10);
		SubBlockBase ctud = add(0, SubObj.CTUD);
		// Row 0 counts up on I:0/0, row 1 counts down on I:0/1 and row 2 resets on I:0/5.
		contact(ctud, 0, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		contact(ctud, 1, 1, SubObj.NO, TypeFile.INPUT, 0, 1);
		contact(ctud, 2, 1, SubObj.NO, TypeFile.INPUT, 0, 5);
		apply(ctud, 1, 10);
		simulate();
		for(int i = 0; i < 3; i++)
		{
			toggle(0);
			// Three frames between presses keep each press a separate rising edge.
			d.frames(3);
			toggle(0);
		}
		toggle(1);
		toggle(1);
		assertEquals(3, LandSpace.ladderData.getWord(TypeFile.COUNTER, 0, 0));
		// C:1 counts three up and one down, which gives 2.
		assertEquals(2, LandSpace.ladderData.getWord(TypeFile.COUNTER, 1, 0));
	}

	@Test
	public void aMathBlockWritesAWordAndACompareLightsItsOutput() throws Exception
	{
		increment(0, 0);
		SubBlockBase grt = add(0, SubObj.GRT);
		operands(1, 0, INT_FILE, 0, 0);
		// The constant 30 is used as an operand, so out(0) turns on once N:0 passes 30.
		LandSpace.useConstant1 = true;
		LandSpace.constantA = 30;
		grt.isConnectable(0, 0);
		simulate();
		d.frames(10);
		int count = word(0);
		// N:0 grows by one per scan, so after 10 frames it is above 0 and below 30.
		assertTrue(count > 0 && count < 30);
		assertFalse(out(0));
		d.frames(40);
		assertTrue(word(0) > 30);
		assertTrue(out(0));

		// STOP ends the scan: the words stay as they are.
		d.click(LadderSimulatorApp.editorScene.viewInput, "STOP").frames(2);
		int stopped = word(0);
		d.frames(10);
		assertEquals(stopped, word(0));
	}

	@Test
	public void aJumpSkipsTheRungsUpToItsLabelAndTndEndsTheScan() throws Exception
	{
		SubBlockBase jmp = add(0, SubObj.JMP);
		// The jump is taken only while I:0/0 is on.
		contact(jmp, 0, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		increment(0, 0);
		add(0, SubObj.LBL);
		increment(0, 1);
		SubBlockBase tnd = add(0, SubObj.TND);
		// TND ends the scan only while I:0/1 is on.
		contact(tnd, 0, 1, SubObj.NO, TypeFile.INPUT, 0, 1);
		increment(0, 2);
		simulate();
		d.frames(5);
		int skipped = word(0), after = word(1);
		// Before any input, all three counters run.
		assertTrue(skipped > 0 && after > 0 && word(2) > 0);

		toggle(0);
		int frozen = word(0);
		d.frames(5);
		assertEquals("the jumped-over rung stays", frozen, word(0));
		assertTrue("the rung after the label still runs", word(1) > after);

		toggle(1);
		int ended = word(2);
		d.frames(5);
		assertEquals("nothing runs after TND", ended, word(2));
		assertTrue(word(1) > after);
	}

	@Test
	public void jsrCallsR1AndReturnsAndAnInterruptFiresOnARisingEdge() throws Exception
	{
		// R1 and EI1 are switched on with the menu's routine chooser; the shown routine goes back to MAIN.
		Stage view = LadderSimulatorApp.editorScene.viewInput;
		// The chooser steps by one routine per tap: index 1 is R1 and index 17 is EI1. "DISABLED"
		// switches the shown routine on, and 17 taps of "<" return to MAIN at index 0.
		d.click(view, ">").click(view, "DISABLED");
		for(int i = 1; i < 17; i++) d.click(view, ">");
		d.click(view, "DISABLED");
		for(int i = 0; i < 17; i++) d.click(view, "<");
		d.frames(1);
		SubBlockBase jsr = add(0, SubObj.JSR);
		contact(jsr, 0, 1, SubObj.NO, TypeFile.INPUT, 0, 1);
		// The JSR calls routine 1.
		apply(jsr, 1, 0);
		increment(0, 1);
		increment(1, 0);
		increment(17, 2);
		// R2 and EI2 hold rungs but are not switched on, so neither a call nor I:0/1 runs them.
		SubBlockBase toR2 = add(0, SubObj.JSR);
		contact(toR2, 0, 1, SubObj.NO, TypeFile.INPUT, 0, 1);
		apply(toR2, 2, 0);
		increment(2, 3);
		increment(18, 3);
		simulate();
		d.frames(5);
		assertEquals("R1 runs only when called", 0, word(0));
		int returned = word(1);

		toggle(1);
		d.frames(5);
		assertTrue(word(0) > 0);
		// Over 5 frames N:1 gains more than 4, so the main routine keeps running on every scan
		// that makes a call.
		assertTrue("the main routine resumes after the call", word(1) > returned + 4);
		assertEquals(0, word(3));

		assertEquals(0, word(2));
		toggle(0);
		d.frames(5);
		// Holding the input over 5 frames adds only one run.
		assertEquals("EI1 runs once per rising edge of I:0/0", 1, word(2));
		toggle(0);
		toggle(0);
		assertEquals(2, word(2));
	}

	@Test
	public void theMenuLeavesThePanelsLowerSwitchesToTheirTaps()
	{
		simulate();
		// Input 5 is the sixth TextButton on the side panel.
		toggle(5);
		assertTrue(LandSpace.ladderData.getBit(TypeFile.INPUT, 0, 5));
		assertEquals(LandSpace.MenuAction.SIMULATION, LandSpace.menuAction);
	}

	// ---- building the ladder through the editor's own paths

	private LadderLine line(int routine) throws Exception
	{
		Field field = EditorScreen.class.getDeclaredField("rungs");
		field.setAccessible(true);
		@SuppressWarnings("unchecked") Array<LadderLine> rungs = (Array<LadderLine>)field.get(d.app.editorScreen);
		return rungs.get(routine);
	}

	/** Places the tool below the routine's last element, as a tap on the grid with ADD does. */
	private SubBlockBase add(int routine, SubObj tool) throws Exception
	{
		LadderLine line = line(routine);
		LandSpace.selectedTool = tool;
		LandSpace.editAction = LandSpace.EditAction.ADD;
		// The view is scrolled so that the tap lands just below the last element.
		float scroll = LandSpace.scrollY;
		// The scroll is set from the start of the last element's end slot, less 0.1, so the grid
		// tap lands below that element. It is restored afterwards so later taps are unaffected.
		if(line.getSize() > 0) LandSpace.scrollY = 1f - LandSpace.rungSlots.get(line.getElements().get(line.getSize() - 1).getEndIndex()).getStartPos().y - 0.1f;
		line.update(0, true, 5f, 1f);
		LandSpace.scrollY = scroll;
		LandSpace.editAction = LandSpace.EditAction.IDLE;
		LandSpace.selectedTool = SubObj.NOTHING;
		// The newly added element is the last one on the line.
		return line.getElements().get(line.getSize() - 1);
	}

	/** Puts a contact or coil with its address in a cell, as the address dialog applies it. */
	private static void contact(SubBlockBase element, int row, int column, SubObj obj, TypeFile file, int word, int bit)
	{
		// isConnectable reads these pending values to fill the cell.
		LandSpace.pendingSubObjSet = true;
		LandSpace.pendingSubObj = obj;
		LandSpace.selectedFileType = file;
		LandSpace.selectedAddress = word;
		LandSpace.selectedElement = bit;
		LandSpace.selectedAddressText = "";
		element.isConnectable(row, column);
	}

	/** Applies the block dialog's two numbers: file slot (or routine) and preset. */
	private static void apply(SubBlockBase block, int a, int b)
	{
		LandSpace.constantA = a;
		LandSpace.constantB = b;
		block.isConnectable(0, 0);
	}

	private static void operands(int op1File, int op1Word, int op2File, int op2Word, int op3Word)
	{
		LandSpace.op1FileOrig = op1File;
		LandSpace.op1WordOrig = op1Word;
		LandSpace.op1IndexOrig = 0;
		LandSpace.op2FileOrig = op2File;
		LandSpace.op2WordOrig = op2Word;
		LandSpace.op2IndexOrig = 0;
		LandSpace.op3FileOrig = INT_FILE;
		LandSpace.op3WordOrig = op3Word;
		LandSpace.op3IndexOrig = 0;
	}

	private void rung(int routine, SubObj contact, int input, SubObj coil, int output) throws Exception
	{
		SubBlockBase rung = add(routine, SubObj.RUNG);
		// The contact goes in column 1 and the coil in column 13, both on row 0.
		contact(rung, 0, 1, contact, TypeFile.INPUT, 0, input);
		contact(rung, 0, 13, coil, TypeFile.OUTPUT, 0, output);
	}

	/** An ADD N:n = N:n + 1 with no contacts, so it counts the scans that reach it. */
	private void increment(int routine, int n) throws Exception
	{
		SubBlockBase add = add(routine, SubObj.ADD);
		operands(INT_FILE, n, INT_FILE, n, 0);
		LandSpace.useConstant1 = true;
		LandSpace.constantA = 1;
		add.isConnectable(0, 0);
	}

	private void timer(SubObj type, int slot) throws Exception
	{
		SubBlockBase timer = add(0, type);
		contact(timer, 0, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		// An RTO's reset line without contacts is always on, so it gets a reset input.
		if(type == SubObj.RTO) contact(timer, 1, 1, SubObj.NO, TypeFile.INPUT, 0, 5);
		// The second value is the preset, 1.
		apply(timer, slot, 1);
	}

	// ---- running it

	private void simulate()
	{
		d.click(LadderSimulatorApp.editorScene.viewInput, "SIMULATE").frames(2);
	}

	/** Presses the side panel's switch for I:0/input, holding it for a frame. */
	private void toggle(int input)
	{
		Stage stage = LadderSimulatorApp.contactScene.inputStage;
		int n = 0;
		for(Actor actor : AppDriver.all(stage))
		{
			// n counts TextButtons only, so input is the switch's position among the panel's
			// buttons in actor order.
			if(!(actor instanceof TextButton) || n++ != input) continue;
			Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
			// Down and up happen in separate frames so the press is held for one frame, and the
			// two frames after it let the scan see the change.
			d.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
			d.frames(1);
			d.touch(MotionEvent.ACTION_UP, p.x, p.y);
			d.frames(2);
			return;
		}
		throw new AssertionError("no switch for input " + input);
	}

	private static boolean out(int bit)
	{
		return LandSpace.ladderData.getBit(TypeFile.OUTPUT, 0, bit);
	}

	private static boolean done(int slot)
	{
		// Bit 3 of the timer's slot is read as its done bit.
		return LandSpace.ladderData.getBit(TypeFile.TIMER, slot, 3);
	}

	private static int word(int n)
	{
		return LandSpace.ladderData.getWord(TypeFile.INT, n, 0);
	}
}
