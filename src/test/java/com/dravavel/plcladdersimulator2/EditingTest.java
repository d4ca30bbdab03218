package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.Sprite.LadderRung;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.LadderLine;
import com.dravavel.plcladdersimulator2.dialog.ElementEditDialogs;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Editing the ladder by touches on the grid and clicks in the menu and the dialogs. With the
 * palette open the grid's touches are taken 1.2 units higher, so a tap at y 3.0 lands in the
 * first row of a rung (1.2 to 2.4), and with it closed in its second row.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingTest
{
	private AppDriver d;

	private Stage menu()
	{
		return LadderSimulatorApp.editorScene.editInput;
	}

	private ElementEditDialogs blockDialog()
	{
		return LadderSimulatorApp.toolbarScene;
	}

	private Array<SubBlockBase> elements(int routine) throws Exception
	{
		Field field = EditorScreen.class.getDeclaredField("rungs");
		field.setAccessible(true);
		@SuppressWarnings("unchecked") Array<LadderLine> rungs = (Array<LadderLine>)field.get(d.app.editorScreen);
		return rungs.get(routine).getElements();
	}

	private RungLine row(int index) throws Exception
	{
		// The rows of the first element of main: index 0 is the rung itself, and later indexes are
		// its branches.
		return ((LadderRung)elements(0).get(0)).subRungs.get(index);
	}

	/** The screen point of a grid point in world units (y from the top), through the fitted 1920x1080 view. */
	private Vector2 screen(float x, float y)
	{
		float scale = Math.min(Gdx.graphics.b() / 1920f, Gdx.graphics.c() / 1080f);
		// One grid unit is 100 view units across, offset by the centring margin; y runs over 10.8
		// units from the screen's top, with no offset.
		return new Vector2((Gdx.graphics.b() - 1920 * scale) / 2 + x * 100 * scale, y * Gdx.graphics.c() / 10.8f);
	}

	private void touch(int action, float x, float y)
	{
		Vector2 at = screen(x, y);
		d.touch(action, at.x, at.y);
	}

	/** Holds a touch on the grid at world units for the given time. */
	private void press(float x, float y, float seconds)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		d.seconds(seconds);
		touch(MotionEvent.ACTION_UP, x, y);
		d.frames(12);
	}

	/** Opens the palette and chooses a tool of a category. */
	private void tool(String category, String tool)
	{
		// The twelve frames give the palette its place before its buttons are tapped.
		d.click(menu(), "ADD").frames(12);
		d.click(menu(), category).click(menu(), tool);
	}

	/** Chooses an entry of a select box of the picker by its position. */
	private void choose(Stage stage, SelectBox<?> box, int index)
	{
		d.click(stage, box);
		List<?> list = null;
		for(Actor actor : AppDriver.all(stage)) if(actor instanceof List) list = (List<?>)actor;
		// Items are of equal height; index 0 is at the top, and the tap lands mid-line at x 4.
		float line = list.getHeight() / list.getItems().size;
		Vector2 at = stage.stageToScreenCoordinates(list.localToStageCoordinates(new Vector2(4, list.getHeight() - (index + 0.5f) * line)));
		d.tapScreen(at.x, at.y);
	}

	/** Picks file, word and bit in the open "GET FILE DATA" picker and confirms. */
	private void pick(int file, int word, int bit)
	{
		Stage stage = LadderSimulatorApp.zoomScene.stage;
		Array<SelectBox<?>> boxes = new Array<>();
		for(Actor actor : AppDriver.all(stage)) if(actor instanceof SelectBox) boxes.add((SelectBox<?>)actor);
		// File 0 is left as the picker shows it; a negative bit means the file has no bit box to
		// set.
		if(file > 0) choose(stage, boxes.get(0), file);
		choose(stage, boxes.get(1), word);
		if(bit >= 0) choose(stage, boxes.get(2), bit);
		d.click(stage, "OK").frames(2);
	}

	/** Places a contact or the rung's coil with the tap, and gives it an address by the picker. */
	private void addBasic(String tool, float x, float y, int bit)
	{
		tool("BASICS", tool);
		press(x, y, 0.05f);
		d.click(LadderSimulatorApp.consoleScene.stage, "FILE").frames(2);
		pick(0, 0, bit);
		d.click(LadderSimulatorApp.consoleScene.stage, "ADD").frames(12);
	}

	/** Types into the n-th field of the block dialog that takes typing, through its input window. */
	private void enter(int n, String text)
	{
		int found = 0;
		for(Actor actor : AppDriver.all(blockDialog().inputStage))
			if(actor instanceof TextField && actor.isVisible() && actor.hit(1, 1, true) != null && found++ == n) d.click(blockDialog().inputStage, actor);
		d.type(text).click(blockDialog().dialogStage, "OK");
	}

	/** Presses the panel's switch for input I:0.n and tells whether O:0.0 is on after it. */
	private boolean toggle(int n)
	{
		Stage inputs = LadderSimulatorApp.contactScene.inputStage;
		Array<Actor> buttons = new Array<>();
		for(Actor actor : AppDriver.all(inputs)) if(actor instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton) buttons.add(actor);
		// The n-th text button of the panel is input I:0.n.
		Actor button = buttons.get(n);
		// The panel reads its switches once a frame, so the press spans frames.
		Vector2 at = inputs.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
		d.touch(MotionEvent.ACTION_DOWN, at.x, at.y);
		d.frames(2);
		d.touch(MotionEvent.ACTION_UP, at.x, at.y);
		d.frames(3);
		return LandSpace.ladderData.getBit(LandSpace.TypeFile.OUTPUT, 0, 0);
	}

	@Test
	public void aContactAndACoilMakeARungThatTheSimulationRuns() throws Exception
	{
		d = AppDriver.start();
		// Columns are 1.2 units wide: x 5 lands in the rung, and bit 0 gives the coil at column 13
		// the address O:0.0.
		addBasic("RUNG", 5f, 3f, 0);
		// x 3.6 / 1.2 gives column 3.
		addBasic("NO", 3.6f, 3f, 2);
		assertEquals("O:0.0", row(0).getNameTag(13));
		assertEquals("I:0.2", row(0).getNameTag(3));

		d.click(LadderSimulatorApp.editorScene.viewInput, "SIMULATE").frames(5);
		assertFalse(LandSpace.ladderData.getBit(LandSpace.TypeFile.OUTPUT, 0, 0));
		// The panel's third switch is I:0.2; the output follows it.
		assertTrue(toggle(2));
		assertFalse(toggle(2));
		d.click(LadderSimulatorApp.editorScene.viewInput, "STOP").frames(3);
	}

	@Test
	public void editingAContactThroughTheFilePickerChangesTheAddressItReads() throws Exception
	{
		d = AppDriver.start();
		addBasic("RUNG", 5f, 3f, 0);
		addBasic("NO", 3.6f, 3f, 0);
		assertEquals("I:0.0", row(0).getNameTag(3));

		// A long press picks the contact, EDIT opens it with its address.
		press(3.6f, 1.8f, 2.5f);
		d.click(menu(), "EDIT").frames(2);
		assertTrue(AppDriver.texts(LadderSimulatorApp.consoleScene.stage).startsWith("EDIT N.O."));
		d.click(LadderSimulatorApp.consoleScene.stage, "FILE").frames(2);
		// Word 1, bit 5 gives I:1.5.
		pick(0, 1, 5);
		d.click(LadderSimulatorApp.consoleScene.stage, "UPDATE").frames(12);

		assertEquals("I:1.5", row(0).getNameTag(3));
		assertEquals(LandSpace.SubObj.NO, row(0).getObj(3));
		assertFalse(LandSpace.consoleOpen);
	}

	@Test
	public void aTimerAndACompareTakeTheirOperands() throws Exception
	{
		d = AppDriver.start();
		tool("COUNTIMER", "TON");
		press(5f, 3f, 0.05f);
		assertTrue(AppDriver.texts(blockDialog().inputStage).startsWith("ADD TIMER ON-DELAY | T File:"));
		// Field 0 is the timer number and field 1 the preset.
		enter(0, "3");
		enter(1, "1500");
		d.click(blockDialog().inputStage, "ADD").frames(12);
		SubBlockBase timer = elements(0).get(0);
		assertEquals(LandSpace.SubObj.TON, timer.blockType);
		assertEquals(3f, timer.getStart(0), 0f);
		assertEquals(1500f, timer.getStart(1), 0f);

		// A compare after it: DN and Source A by the picker, Source B as a constant.
		tool("COMPARE", "EQU");
		press(5f, 5.5f, 0.05f);
		Array<Actor> files = new Array<>();
		for(Actor actor : AppDriver.all(blockDialog().inputStage))
			if(actor instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton && actor.isVisible() && "FILE".equals(((com.badlogic.gdx.scenes.scene2d.ui.TextButton)actor).getText().toString())) files.add(actor);
		d.click(blockDialog().inputStage, files.get(0)).frames(2);
		pick(0, 0, 1);
		d.click(blockDialog().inputStage, files.get(1)).frames(2);
		// Entry 6 of the picker is the N file; word 7 with no bit gives N:7.
		pick(6, 7, -1);
		enter(0, "25");
		d.click(blockDialog().inputStage, "ADD").frames(12);
		SubBlockBase compare = elements(0).get(1);
		assertEquals(LandSpace.SubObj.EQU, compare.blockType);
		assertEquals("O:0.1", compare.formatLabel(0, 13, 0));
		assertEquals("N:7", compare.formatLabel(0, 0, 0));
		assertEquals(25f, compare.getStart(0), 0f);
		assertFalse(LandSpace.toolbarOpen);
	}

	/** Drags a new branch along the first row of the rung, from column to column. */
	private void branch(float fromX, float toX)
	{
		tool("BASICS", "SUB_RUNG");
		touch(MotionEvent.ACTION_DOWN, fromX, 3f);
		d.frames(2);
		// Moves half a column apart reach every column, and the extra 0.3 reaches toX's column.
		for(float x = fromX; x < toX + 0.3f; x += 0.6f)
		{
			touch(MotionEvent.ACTION_MOVE, x, 3f);
			d.frames(1);
		}
		touch(MotionEvent.ACTION_UP, toX, 3f);
		d.frames(12);
	}

	private String lines(int index) throws Exception
	{
		StringBuilder out = new StringBuilder();
		// A row has 14 columns, 0 to 13.
		for(int c = 0; c < 14; c++) out.append(row(index).subBlocks.get(c).getLineObj()).append(' ');
		return out.toString();
	}

	@Test
	public void aBranchUnderTheRungJoinsItsContactInParallel() throws Exception
	{
		d = AppDriver.start();
		addBasic("RUNG", 5f, 3f, 0);
		addBasic("NO", 3.6f, 3f, 0);
		branch(3.6f, 6f);
		assertEquals("INIT_LINE NOTHING V_LINE LINE LINE LINE NOTHING NOTHING NOTHING NOTHING NOTHING NOTHING NOTHING NOTHING ", lines(1));
		// A contact on the branch (its second row) is in parallel with the one on the rung.
		addBasic("NO", 4.8f, 4.2f, 1);
		assertEquals("I:0.1", row(1).getNameTag(4));
		d.click(LadderSimulatorApp.editorScene.viewInput, "SIMULATE").frames(5);
		assertFalse(LandSpace.ladderData.getBit(LandSpace.TypeFile.OUTPUT, 0, 0));
		assertTrue(toggle(1));
		assertFalse(toggle(1));
		// Either contact alone turns the output on.
		assertTrue(toggle(0));
		assertFalse(toggle(0));
		d.click(LadderSimulatorApp.editorScene.viewInput, "STOP").frames(3);
	}

	@Test
	public void aBranchWithNoContactBeforeItOnTheRungIsGeneratedAsTrueOrTheBranch() throws Exception
	{
		d = AppDriver.start();
		addBasic("RUNG", 5f, 3f, 0);
		branch(3.6f, 6f);
		addBasic("NO", 4.8f, 4.2f, 1);
		// New buffers make the generated code hold only this rung.
		LandSpace.prototypeCode = new com.badlogic.gdx.utils.al();
		LandSpace.functionCode = new com.badlogic.gdx.utils.al();
		elements(0).get(0).describeValue(0, 0, 0f);
		String code = LandSpace.functionCode.toString();
		assertTrue(code, code.contains("bool e0 =  true |"));
	}

	@Test
	public void aCommentIsWrittenOnTheRungAndShownOnTheLadder() throws Exception
	{
		d = AppDriver.start();
		addBasic("RUNG", 5f, 3f, 0);
		// The rung's comment cell is its first column.
		press(0.3f, 1.8f, 2.5f);
		d.click(menu(), "EDIT").frames(2);
		assertTrue(AppDriver.texts(blockDialog().inputStage).startsWith("EDIT COMMENT"));
		for(Actor actor : AppDriver.all(blockDialog().inputStage)) if(actor instanceof TextArea) d.click(blockDialog().inputStage, actor);
		d.type("Start pump");
		d.click(blockDialog().inputStage, "UPDATE");
		d.frames(12);
		assertEquals("Start pump", elements(0).get(0).text);
		assertFalse(LandSpace.toolbarOpen);
		// COMMENTS shows the comments on the ladder, and hides them again.
		d.click(menu(), "COMMENTS").frames(2);
		assertTrue(AppDriver.texts(LadderSimulatorApp.tagScene.stage).contains("/* Start pump"));
		d.click(menu(), "COMMENTS").frames(2);
		assertFalse(AppDriver.texts(LadderSimulatorApp.tagScene.stage).contains("Start pump"));
	}

	@Test
	public void aDoubleTapThenDeleteRemovesAContactAndThenABranch() throws Exception
	{
		d = AppDriver.start();
		addBasic("RUNG", 5f, 3f, 0);
		addBasic("NO", 3.6f, 3f, 0);
		// The branch covers columns 6 to 8 (7.2 to 9.6), clear of the contact at column 3, so
		// deleting the contact leaves the branch.
		branch(7.2f, 9.6f);
		assertEquals(2, ((LadderRung)elements(0).get(0)).subRungs.size);

		press(3.6f, 1.8f, 0.05f);
		// Two short presses in quick succession make a double tap.
		press(3.6f, 1.8f, 0.05f);
		d.click(menu(), "DELETE").frames(2);
		assertEquals(LandSpace.SubObj.NOTHING, row(0).getObj(3));
		assertEquals(2, ((LadderRung)elements(0).get(0)).subRungs.size);

		// The branch is the rung's second row, 2.4 to 3.6.
		press(8.4f, 3f, 0.05f);
		press(8.4f, 3f, 0.05f);
		d.click(menu(), "DELETE").frames(2);
		assertEquals(1, ((LadderRung)elements(0).get(0)).subRungs.size);
		assertEquals(LandSpace.SubObj.COIL, row(0).getObj(13));
	}

	@Test
	public void newClearsTheProject() throws Exception
	{
		d = AppDriver.start();
		addBasic("RUNG", 5f, 3f, 0);
		// The name is set directly, so the test can see NEW put back the default.
		LandSpace.projectFileName = "Pump.plcs";
		d.click(menu(), "NEW").frames(2);
		for(int routine = 0; routine < 29; routine++) assertEquals(0, elements(routine).size);
		assertEquals("Untitled.plcs", LandSpace.projectFileName);
		assertEquals(LandSpace.MenuAction.IDLE, LandSpace.menuAction);
	}

	@Test
	public void theChooserSwitchesTheRoutineThatIsShownAndEdited() throws Exception
	{
		d = AppDriver.start();
		Stage view = LadderSimulatorApp.editorScene.viewInput;
		// At MAIN, "<" is clamped and stays on MAIN.
		d.click(view, "<").frames(2);
		assertTrue(AppDriver.texts(view).contains("MAIN"));
		d.click(view, ">").frames(2);
		assertTrue(AppDriver.texts(view).contains("R1"));
		addBasic("RUNG", 5f, 3f, 0);
		assertEquals(1, elements(1).size);
		assertEquals(0, elements(0).size);
		d.click(view, "<").frames(2);
		assertTrue(AppDriver.texts(view).contains("MAIN"));
		assertEquals(0, LandSpace.currentRung);
	}

	@Test
	public void aPickInOneRoutineIsDroppedWhenTheRoutineChanges() throws Exception
	{
		d = AppDriver.start();
		addBasic("RUNG", 5f, 3f, 0);
		Stage view = LadderSimulatorApp.editorScene.viewInput;
		// A long press picks the coil for EDIT, a double tap for DELETE; neither acts in R1.
		press(15.6f, 1.8f, 2.5f);
		d.click(view, ">").frames(2);
		d.click(menu(), "EDIT").frames(2);
		d.click(view, "<").frames(2);
		press(15.6f, 1.8f, 0.05f);
		press(15.6f, 1.8f, 0.05f);
		d.click(view, ">").frames(2);
		d.click(menu(), "DELETE").frames(2);
		d.click(view, "<").frames(2);
		assertFalse(LandSpace.consoleOpen);
		assertEquals(0, elements(1).size);
		assertEquals(LandSpace.SubObj.COIL, row(0).getObj(13));
	}

	/** Taps the grid with the tool and tells the type of the block that it adds; the block's dialog is closed. */
	private SubObj placed() throws Exception
	{
		press(5f, 3f, 0.05f);
		// The block added last is the one placed; NOTHING means the tap added nothing.
		SubObj type = elements(0).size == 0 ? SubObj.NOTHING : elements(0).get(elements(0).size - 1).blockType;
		for(Actor actor : AppDriver.all(blockDialog().inputStage))
			if(actor.getClass() == com.badlogic.gdx.scenes.scene2d.ui.Button.class && actor.isVisible()) d.click(blockDialog().inputStage, actor);
		d.frames(12);
		return type;
	}

	/** Taps a tool of the palette, which must lie whole on the palette's 1620 units. */
	private void tap(Actor tool)
	{
		float x = tool.localToStageCoordinates(new Vector2(0, 0)).x;
		// The tool must lie within 0..1620 in stage units.
		assertTrue(x >= 0 && x + tool.getWidth() <= 1620);
		d.click(menu(), tool);
	}

	@Test
	public void theMathRowScrollsSoThatItsFirstAndLastToolsCanBeTapped() throws Exception
	{
		d = AppDriver.start();
		tool("MATH", "SUB");
		// The palette's ADD is the menu's second.
		Actor add = null;
		// The loop keeps the last match found.
		for(Actor actor : AppDriver.all(menu())) if(actor instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton && "ADD".equals(((com.badlogic.gdx.scenes.scene2d.ui.TextButton)actor).getText().toString())) add = actor;
		tap(add);
		assertEquals(SubObj.ADD, placed());
		d.click(menu(), "ADD").frames(12);
		d.click(menu(), "MATH");
		// The row is dragged to the left twice, 1000 units each.
		Vector2 from = menu().stageToScreenCoordinates(new Vector2(1500, 990)), to = menu().stageToScreenCoordinates(new Vector2(500, 990));
		for(int stroke = 0; stroke < 2; stroke++)
		{
			d.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
			for(int k = 1; k <= 10; k++)
			{
				d.touch(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * k / 10, from.y);
				d.frames(1);
			}
			d.touch(MotionEvent.ACTION_UP, to.x, to.y);
		}
		tap(AppDriver.find(menu(), "FRD"));
		assertEquals(SubObj.FRD, LandSpace.selectedTool);
		assertEquals(SubObj.FRD, placed());
	}

	@Test
	public void missingOrWrongValuesAreRefusedAsTheDialogsSay() throws Exception
	{
		d = AppDriver.start();
		// ADD with no variable picked keeps the dialog open; closing it takes the new rung away.
		tool("BASICS", "RUNG");
		press(5f, 3f, 0.05f);
		d.click(LadderSimulatorApp.consoleScene.stage, "ADD").frames(2);
		assertTrue(LandSpace.consoleOpen);
		for(Actor actor : AppDriver.all(LadderSimulatorApp.consoleScene.stage))
			if(actor.getClass() == com.badlogic.gdx.scenes.scene2d.ui.Button.class) d.click(LadderSimulatorApp.consoleScene.stage, actor);
		d.frames(12);
		assertFalse(LandSpace.consoleOpen);
		assertEquals(0, elements(0).size);

		// A timer needs both constants, a constant must be a number, and the timer number is
		// kept to T:0 to T:49.
		tool("COUNTIMER", "TON");
		press(5f, 3f, 0.05f);
		// 70 is past T:49 and is later read back as 49.
		enter(0, "70");
		d.click(blockDialog().inputStage, "ADD").frames(2);
		assertTrue(LandSpace.toolbarOpen);
		// "1-5" is not a number.
		enter(1, "1-5");
		d.click(blockDialog().inputStage, "ADD").frames(2);
		assertTrue(AppDriver.texts(blockDialog().overlayStage).contains("Invalid value in constant"));
		// The message is drawn over the form until its OK.
		assertTrue(blockDialog().isShown());
		d.click(blockDialog().overlayStage, "OK");
		assertFalse(blockDialog().isShown());
		// Three backspaces erase "1-5".
		enter(1, "\b\b\b500");
		d.click(blockDialog().inputStage, "ADD").frames(12);
		assertFalse(LandSpace.toolbarOpen);
		assertEquals(49f, elements(0).get(0).getStart(0), 0f);
		assertEquals(500f, elements(0).get(0).getStart(1), 0f);
	}

	@Test
	public void aDragScrollsALongLadderAndTheTouchesFollowTheScroll() throws Exception
	{
		d = AppDriver.start();
		// Each tap below the last rung appends one, until the rows no longer fit.
		for(int k = 0; k < 9; k++) addBasic("RUNG", 5f, 10f, 0);
		assertTrue(LandSpace.scrollEnabled);
		touch(MotionEvent.ACTION_DOWN, 5f, 8f);
		for(float y = 7.5f; y >= 3f; y -= 0.5f)
		{
			touch(MotionEvent.ACTION_MOVE, 5f, y);
			d.frames(1);
		}
		touch(MotionEvent.ACTION_UP, 5f, 3f);
		d.frames(3);
		// A drag from y 8 to y 3 moves the ladder up 5 units.
		assertEquals(-5f, LandSpace.scrollOffset, 0.01f);
		assertEquals(LandSpace.scrollOffset, LandSpace.scrollY, 0f);

		// A long press at y 1.8 now picks the coil of the rung that lies 5 units further down.
		int below = -1;
		// The loop keeps the topmost element that holds y 6.8, which is 1.8 + 5.
		for(int i = elements(0).size - 1; i >= 0; i--) if(elements(0).get(i).containsY(6.8f)) below = i;
		assertTrue(below > 0);
		press(15.6f, 1.8f, 2.5f);
		d.click(menu(), "EDIT").frames(2);
		assertTrue(AppDriver.texts(LadderSimulatorApp.consoleScene.stage).startsWith("EDIT COIL"));
		assertEquals(below, LandSpace.selectedLine);
		d.click(LadderSimulatorApp.consoleScene.stage, "UPDATE").frames(12);
	}

	/** Drags the grid up from y 8 to the given y, half a unit a frame, lets go, and waits out the double-tap window. */
	private void dragUpTo(float y)
	{
		touch(MotionEvent.ACTION_DOWN, 5f, 8f);
		for(float at = 7.5f; at >= y; at -= 0.5f)
		{
			touch(MotionEvent.ACTION_MOVE, 5f, at);
			d.frames(1);
		}
		touch(MotionEvent.ACTION_UP, 5f, y);
		d.seconds(1);
	}

	@Test
	public void eachRoutineComesBackAtItsOwnScroll() throws Exception
	{
		d = AppDriver.start();
		Stage view = LadderSimulatorApp.editorScene.viewInput;
		d.click(view, ">").frames(2);
		for(int k = 0; k < 9; k++) addBasic("RUNG", 5f, 10f, 0);
		d.click(view, "<").frames(2);
		for(int k = 0; k < 9; k++) addBasic("RUNG", 5f, 10f, 0);
		dragUpTo(3f);
		assertEquals(-5f, LandSpace.scrollOffset, 0.01f);
		// R1 is long enough to take MAIN's scroll, but shows its own.
		d.click(view, ">").frames(2);
		assertEquals(0f, LandSpace.scrollOffset, 0f);
		dragUpTo(6f);
		// A drag from y 8 to y 6 gives -2.
		assertEquals(-2f, LandSpace.scrollOffset, 0.01f);
		d.click(view, "<").frames(2);
		assertEquals(-5f, LandSpace.scrollOffset, 0.01f);
		assertEquals(LandSpace.scrollOffset, LandSpace.scrollY, 0f);
		d.click(view, ">").frames(2);
		assertEquals(-2f, LandSpace.scrollOffset, 0.01f);
	}

	@Test
	public void aLineTakesBlocksUntilItsLastRailAndThenRefusesThem() throws Exception
	{
		d = AppDriver.start();
		Field field = EditorScreen.class.getDeclaredField("rungs");
		field.setAccessible(true);
		@SuppressWarnings("unchecked") LadderLine line = ((Array<LadderLine>)field.get(d.app.editorScreen)).get(0);
		// A one-row rung, then two-row timers, each tapped below the last element: the line ends
		// on rail 99 once, takes one more block there, and is full from rail 100 on.
		for(int n = 0; n < 52; n++)
		{
			int end = n == 0 ? 0 : elements(0).get(elements(0).size - 1).getEndIndex();
			LandSpace.selectedTool = n == 0 ? SubObj.RUNG : SubObj.TON;
			LandSpace.editAction = LandSpace.EditAction.ADD;
			// The scroll keeps the last element's end near the tap; for example, end 10 gives -7 *
			// 1.2 = -8.4.
			LandSpace.scrollY = -Math.max(0, end - 3) * 1.2f;
			line.update(0.016f, true, 8f, 10.4f);
			LandSpace.editAction = LandSpace.EditAction.IDLE;
		}
		// Of the 52 taps, 51 are added and the last is refused.
		assertEquals(51, elements(0).size);
		assertEquals(101, elements(0).get(elements(0).size - 1).getEndIndex());
		assertTrue(LandSpace.lineFull);
	}
}
