/*
 * Robolectric tests that drive the simulator through AppDriver the way a user would, with clicks
 * on named buttons, touches converted from actor or grid coordinates to screen points, and typed
 * text. They then check the shared LandSpace state (the ladderData tables, tags, open and reset
 * flags) and the widgets' texts and styles. The static helpers at the end find actors by their
 * type and their place in a stage's traversal, so an index such as "the fourth TextButton" depends
 * on the order in which each window adds its actors. Each test starts from AppDriver.start() and
 * builds what it needs, often the rung made by rung().
 */
package com.dravavel.plcladdersimulator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The simulation side panel and the data editors, opened from the menu as the user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest
{
	@Test
	public void duringASimulationASwitchDrivesTheCoilAndLightsItsLedAndResetClearsThem() throws Exception
	{
		AppDriver d = AppDriver.start();
		rung(d);
		d.click(LadderSimulatorApp.editorScene.viewInput, "SIMULATE").frames(2);
		Stage inputs = LadderSimulatorApp.contactScene.inputStage, outputs = LadderSimulatorApp.contactScene.outputStage;
		// The first TextButton of the output stage is O:0.0's LED; its style is compared by
		// identity with the panel's private on and off styles, read through reflection.
		TextButton led = (TextButton)of(outputs, TextButton.class).get(0);
		Object on = field(LadderSimulatorApp.contactScene, "outputOnStyle"), off = field(LadderSimulatorApp.contactScene, "outputOffStyle");
		assertSame(off, led.getStyle());
		// Two frames after the press give the panel time to read the switch and the scan time to
		// carry I:0.0 through the contact to the coil.
		press(d, inputs, of(inputs, TextButton.class).get(0));
		d.frames(2);
		assertTrue(LandSpace.ladderData.getBit(TypeFile.INPUT, 0, 0));
		assertTrue(LandSpace.ladderData.getBit(TypeFile.OUTPUT, 0, 0));
		assertSame(on, led.getStyle());
		// A second press of the same switch turns it off, so the switches latch rather than follow
		// the touch.
		press(d, inputs, of(inputs, TextButton.class).get(0));
		d.frames(2);
		assertFalse(LandSpace.ladderData.getBit(TypeFile.OUTPUT, 0, 0));
		assertSame(off, led.getStyle());

		// Reset turns the switches off, clears the tables and lets the timers run again.
		press(d, inputs, of(inputs, TextButton.class).get(0));
		// The switch is turned on first so that reset has an input and an output to clear; the
		// outputs stage's first plain button is reset.
		d.click(outputs, plainButton(outputs, 0)).frames(3);
		assertFalse(LandSpace.ladderData.getBit(TypeFile.INPUT, 0, 0));
		assertFalse(LandSpace.ladderData.getBit(TypeFile.OUTPUT, 0, 0));
		assertSame(off, led.getStyle());
		// The flag is already false three frames later, so the request has been handled and
		// cleared.
		assertFalse(LandSpace.resetRequested);
	}

	@Test
	public void anInputTaggedBetweenTwoSimulationsShowsItsTagOnThePanel()
	{
		AppDriver d = AppDriver.start();
		Stage view = LadderSimulatorApp.editorScene.viewInput, labels = LadderSimulatorApp.contactScene.inputStage;
		d.click(view, "SIMULATE").frames(2);
		// With no tag, the first switch's label shows its address.
		assertTrue(AppDriver.texts(labels).startsWith("[] I:0.0 | "));
		d.click(view, "STOP").frames(2).click(LadderSimulatorApp.editorScene.editInput, "INPUT").frames(2);
		Stage main = LadderSimulatorApp.ledScene.mainStage;
		// Columns count down from bit 15 at column 0 to bit 0 at column 15, so column 15 of row
		// I:0 is I:0.0; B:1 column 12 is likewise B:1.3 in the tag list test.
		d.click(main, cell(main, "I:0", 15));
		enter(d, main, 0, "start").click(main, "SAVE");
		close(d, main).click(view, "SIMULATE").frames(2);
		assertTrue(AppDriver.texts(labels).startsWith("[] start | "));
	}

	@Test
	public void aValueSavedInTheEditorReachesTheTableAndOneOutOfRangeIsRefused()
	{
		AppDriver d = AppDriver.start();
		d.click(LadderSimulatorApp.editorScene.editInput, "INT").frames(2);
		Stage main = LadderSimulatorApp.ledScene.mainStage;
		assertTrue(AppDriver.texts(main).startsWith("INT FILE"));
		// A row titled N:10 holds words 10 onward, so column 2 is N:12, the word read back below;
		// field 1 of the editor is the value and field 0 the tag.
		d.click(main, cell(main, "N:10", 2));
		enter(d, main, 1, "1234").click(main, "SAVE");
		assertEquals(1234, LandSpace.ladderData.getWord(TypeFile.INT, 12, 0));
		// In HEX mode the same cell shows 1234 as 0x4d2.
		d.click(main, "HEX");
		assertEquals("0x4d2", cell(main, "N:10", 2).getText().toString());

		d.click(main, "DEC").click(main, cell(main, "N:10", 2));
		// 40000 is above 32767, the top of a signed 16-bit word, so the save is refused and N:12
		// keeps 1234.
		enter(d, main, 1, "40000").click(main, "SAVE");
		assertTrue(AppDriver.texts(LadderSimulatorApp.ledScene.dialogStage).contains("Value must be in the range of -32768 to 32767"));
		assertEquals(1234, LandSpace.ladderData.getWord(TypeFile.INT, 12, 0));
	}

	@Test
	public void aTagIsAddedRenamedAndRemovedAndADuplicateIsRefused()
	{
		AppDriver d = AppDriver.start();
		d.click(LadderSimulatorApp.editorScene.editInput, "INT").frames(2);
		Stage main = LadderSimulatorApp.ledScene.mainStage;
		d.click(main, cell(main, "N:0", 0));
		enter(d, main, 0, "speed").click(main, "SAVE");
		// findTag records the address it found, which getFoundAddress then returns.
		assertTrue(LandSpace.ladderData.findTag("speed"));
		assertEquals("N:0", LandSpace.ladderData.getFoundAddress().getShortAddress());

		d.click(main, cell(main, "N:0", 0));
		// Saving a new name on the same cell replaces the old tag instead of adding a second
		// entry.
		enter(d, main, 0, "rate").click(main, "SAVE");
		assertFalse(LandSpace.ladderData.findTag("speed"));
		assertTrue(LandSpace.ladderData.findTag("rate"));

		d.click(main, cell(main, "N:0", 1));
		// Giving N:1 a name that N:0 already holds is refused, and the entry count stays at one.
		enter(d, main, 0, "rate").click(main, "SAVE");
		assertTrue(AppDriver.texts(LadderSimulatorApp.ledScene.dialogStage).contains("Tag has been already created for other variable."));
		assertEquals(1, LandSpace.ladderData.entries.size);

		// The message is dismissed first; saving an empty name on the tagged cell then removes its
		// entry.
		d.click(LadderSimulatorApp.ledScene.dialogStage, "OK").click(main, cell(main, "N:0", 0));
		enter(d, main, 0, "").click(main, "SAVE");
		assertEquals(0, LandSpace.ladderData.entries.size);
	}

	@Test
	public void theTagListShowsTheTags()
	{
		AppDriver d = AppDriver.start();
		d.click(LadderSimulatorApp.editorScene.editInput, "BINARY").frames(2);
		Stage main = LadderSimulatorApp.ledScene.mainStage;
		d.click(main, cell(main, "B:1", 12));
		enter(d, main, 0, "pump").click(main, "SAVE");
		close(d, main);
		d.click(LadderSimulatorApp.editorScene.editInput, "INT").frames(2);
		d.click(main, cell(main, "N:5", 2));
		enter(d, main, 0, "level").click(main, "SAVE");
		close(d, main);
		d.click(LadderSimulatorApp.editorScene.editInput, "TAGS").frames(2);
		// pump, tagged before level, is listed before it; each entry is shown with its address
		// (B:1.3, N:7).
		assertTrue(AppDriver.texts(LadderSimulatorApp.selectionScene.stage).contains("[pump] [] [B:1.3] [level] [N:7] [] "));
	}

	@Test
	public void anInputSetToAnalog4To20MilliampsIsScaledSoByThePanel()
	{
		AppDriver d = AppDriver.start();
		d.click(LadderSimulatorApp.editorScene.editInput, "I/O").frames(2);
		Stage io = LadderSimulatorApp.counterScene.stage;
		// The fourth TextButton of the I/O manager is I:0.1, the channel shown on the panel below;
		// the two select boxes set its kind and range, and field 0 sets a 10-bit resolution.
		d.click(io, of(io, TextButton.class).get(3));
		choose(d, io, (SelectBox<?>)of(io, SelectBox.class).get(1), 0);
		choose(d, io, (SelectBox<?>)of(io, SelectBox.class).get(2), 3);
		enter(d, io, 0, "10").click(io, "SAVE");
		// At 0 counts a 4 to 20 mA input reads 4.00, with the raw count in parentheses.
		assertEquals("4.00\n(0)", ((TextButton)of(io, TextButton.class).get(3)).getText().toString());
		// The I/O-map button shows the pin maps over the manager.
		d.click(io, plainButton(io, 1));
		assertTrue(AppDriver.texts(LadderSimulatorApp.gridScene.stage).startsWith("PIN MAPS"));
		close(d, LadderSimulatorApp.gridScene.stage);
		close(d, io);

		d.click(LadderSimulatorApp.editorScene.viewInput, "SIMULATE").frames(2);
		Stage inputs = LadderSimulatorApp.contactScene.inputStage, analog = LadderSimulatorApp.contactScene.analogStage;
		press(d, inputs, of(inputs, TextButton.class).get(1));
		d.frames(2);
		assertEquals("[4.00\n(0)] I:0.1 | 20.0mA | 4.0mA | ", AppDriver.texts(analog));
		Actor slider = of(analog, Slider.class).get(0);
		// The drag ends 50 units above the slider's top, so the slider sits at its maximum.
		slide(d, analog, slider, slider.getHeight() - 1, slider.getHeight() + 50);
		// A 10-bit resolution tops out at 2^10 - 1 = 1023 counts, which the button shows as 20.00
		// mA.
		assertEquals(1023, LandSpace.ladderData.getWord(TypeFile.A_INPUT, 1, 0));
		assertEquals("20.00\n(1023)", ((TextButton)of(inputs, TextButton.class).get(1)).getText().toString());
		// Half way is 12 mA, half of the 10-bit count once the 4 mA floor is taken off.
		slide(d, analog, slider, slider.getHeight() / 2, slider.getHeight() / 2);
		// 1023 * 0.5 = 511.5 is stored as 511.
		assertEquals(511, LandSpace.ladderData.getWord(TypeFile.A_INPUT, 1, 0));
	}

	@Test
	public void anEmptiedResolutionKeepsTheStoredOneOnSave()
	{
		AppDriver d = AppDriver.start();
		d.click(LadderSimulatorApp.editorScene.editInput, "I/O").frames(2);
		Stage io = LadderSimulatorApp.counterScene.stage;
		// I:0.4, tapped near its left edge, as the strip's hit-test counts 103 px slots.
		Actor four = of(io, TextButton.class).get(6);
		// The tap goes 5 units inside the button's left edge, so the strip's own slot arithmetic
		// lands on I:0.4.
		Vector2 p = io.stageToScreenCoordinates(four.localToStageCoordinates(new Vector2(5, four.getHeight() / 2)));
		d.tapScreen(p.x, p.y);
		choose(d, io, (SelectBox<?>)of(io, SelectBox.class).get(1), 0);
		// The resolution field is emptied; the save keeps the stored 12 instead of failing or
		// storing zero.
		enter(d, io, 0, "").click(io, "SAVE");
		assertTrue(LandSpace.ladderData.inputs.isAnalog(4));
		assertEquals(12, LandSpace.ladderData.analogInputs.getResolution(4));
	}

	@Test
	public void aTimerPresetSavedInTheWordEditorIsUsedByTheTimer()
	{
		AppDriver d = AppDriver.start();
		// A TON on T:0 with a preset of 100 s, through the palette and its dialog.
		Stage menu = LadderSimulatorApp.editorScene.editInput, dialog = LadderSimulatorApp.toolbarScene.inputStage;
		d.click(menu, "ADD").frames(12).click(menu, "COUNTIMER").click(menu, "TON");
		hold(d, 5f, 3f);
		// Field 0 is the timer number and field 1 the preset; each typed value is confirmed with
		// the OK of the dialog's own stage.
		d.click(dialog, of(dialog, TextField.class).get(0)).type("0").click(LadderSimulatorApp.toolbarScene.dialogStage, "OK");
		d.click(dialog, of(dialog, TextField.class).get(1)).type("100").click(LadderSimulatorApp.toolbarScene.dialogStage, "OK");
		d.click(dialog, "ADD").frames(2);
		// The preset from the dialog is written to word 1 of T:0.
		assertEquals(100, LandSpace.ladderData.getWord(TypeFile.TIMER, 0, 1));

		d.click(menu, "TIMER").frames(2);
		Stage main = LadderSimulatorApp.timerScene.stage;
		// Column 4 of row T:0 edits that same preset, now set to 1.
		d.click(main, cell(main, "T:0", 4));
		enter(d, main, 0, "1").click(main, "SAVE");
		assertEquals("1", cell(main, "T:0", 4).getText().toString());
		close(d, main);
		d.click(LadderSimulatorApp.editorScene.viewInput, "SIMULATE").frames(2).seconds(1.5f);
		// After 1.5 s with a preset of 1, bit 3 of T:0 is set and word 0 reads 1 rather than a
		// longer count.
		assertTrue(LandSpace.ladderData.getBit(TypeFile.TIMER, 0, 3));
		assertEquals(1, LandSpace.ladderData.getWord(TypeFile.TIMER, 0, 0));
	}

	@Test
	public void theLabelsOverlayShowsTheRungsAddressesAndLineNumber()
	{
		AppDriver d = AppDriver.start();
		rung(d);
		// The overlay lists the contact's address, then the coil's, then the line number 1.
		assertEquals("I:0.0 | O:0.0 | 1 | ", AppDriver.texts(LadderSimulatorApp.tagScene.stage));
	}

	/** Builds the rung NO I:0.0 to coil O:0.0 with the palette, as the user does. */
	static void rung(AppDriver d)
	{
		Stage menu = LadderSimulatorApp.editorScene.editInput;
		// A tap with RUNG places a new rung with its coil; FILE followed by the picker's OK gives
		// the default address, which the tests read as O:0.0.
		d.click(menu, "ADD").frames(12).click(menu, "RUNG");
		hold(d, 5f, 3f);
		d.click(LadderSimulatorApp.consoleScene.stage, "FILE").frames(2).click(LadderSimulatorApp.zoomScene.stage, "OK").frames(2);
		d.click(LadderSimulatorApp.consoleScene.stage, "ADD").frames(2);
		d.click(menu, "ADD").frames(12).click(menu, "NO");
		// The NO contact goes on the same row, left of the coil, and takes I:0.0 in the same way.
		hold(d, 3.6f, 3f);
		d.click(LadderSimulatorApp.consoleScene.stage, "FILE").frames(2).click(LadderSimulatorApp.zoomScene.stage, "OK").frames(2);
		d.click(LadderSimulatorApp.consoleScene.stage, "ADD").frames(2);
	}

	static void hold(AppDriver d, float x, float y)
	{
		// Grid units are scaled by the fixed divisors 19.2 and 10.8 with no offset; a 0.05 s hold
		// counts as a tap, not a long press.
		float sx = x * Gdx.graphics.b() / 19.2f, sy = y * Gdx.graphics.c() / 10.8f;
		d.touch(MotionEvent.ACTION_DOWN, sx, sy);
		d.seconds(0.05f);
		d.touch(MotionEvent.ACTION_UP, sx, sy);
		d.frames(1);
	}

	/** A touch held over a frame, so the panel sees the button pressed. */
	static void press(AppDriver d, Stage stage, Actor actor)
	{
		Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		d.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// The button stays down for a whole frame, so the panel's once-a-frame read sees it
		// pressed.
		d.frames(1);
		d.touch(MotionEvent.ACTION_UP, p.x, p.y);
		d.frames(1);
	}

	/** The cell in the given column of the grid row whose title button has this text. */
	static TextButton cell(Stage stage, String rowTitle, int column)
	{
		Array<Actor> buttons = of(stage, TextButton.class);
		for(int i = 0; i < buttons.size; i++)
			if(((TextButton)buttons.get(i)).getText().toString().equals(rowTitle)) return (TextButton)buttons.get(i + 1 + column);
		throw new AssertionError("no row " + rowTitle);
	}

	/** Taps the n-th text field of the stage and types the text through the on-screen entry window. */
	static AppDriver enter(AppDriver d, Stage stage, int field, String text)
	{
		d.click(stage, of(stage, TextField.class).get(field));
		// The entry window depends on which editor is open: the LED scene's input stage, else the
		// timer popup, else the counter scene's popup.
		Stage input = LandSpace.ledOpen ? LadderSimulatorApp.ledScene.inputStage : LandSpace.timerOpen ? LadderSimulatorApp.timerScene.popupStage : LadderSimulatorApp.counterScene.popupStage;
		TextField entry = (TextField)of(input, TextField.class).get(0);
		while(entry.getText().length() > 0) d.type("\b");
		return d.type(text).click(input, "OK");
	}

	/** Touches the slider at one height and drags it to another, in the slider's own units. */
	static void slide(AppDriver d, Stage stage, Actor slider, float from, float to)
	{
		Vector2 down = stage.stageToScreenCoordinates(slider.localToStageCoordinates(new Vector2(slider.getWidth() / 2, from)));
		Vector2 up = stage.stageToScreenCoordinates(slider.localToStageCoordinates(new Vector2(slider.getWidth() / 2, to)));
		d.touch(MotionEvent.ACTION_DOWN, down.x, down.y);
		// A single move event carries the slider from one height to the other.
		d.touch(MotionEvent.ACTION_MOVE, up.x, up.y);
		d.touch(MotionEvent.ACTION_UP, up.x, up.y);
		d.frames(2);
	}

	/** Opens the select box and taps the line of the item. */
	static void choose(AppDriver d, Stage stage, SelectBox<?> box, int item)
	{
		d.click(stage, box);
		Array<Actor> lists = of(stage, List.class);
		// The last List in the stage's traversal is taken as the dropdown that the click opened.
		Actor list = lists.get(lists.size - 1);
		float line = list.getHeight() / ((List<?>)list).getItems().size;
		// Each row is line tall, and stage y grows upward, so item i is centred (i + 0.5) * line
		// below the top: with 4 items in 200 units, line is 50 and item 0 lies at 175.
		Vector2 p = stage.stageToScreenCoordinates(list.localToStageCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() - (item + 0.5f) * line)));
		d.tapScreen(p.x, p.y);
	}

	/** Taps the window's close button, the first plain button of the stage. */
	static AppDriver close(AppDriver d, Stage stage)
	{
		return d.click(stage, plainButton(stage, 0)).frames(2);
	}

	/** The n-th button of the stage that is neither a text button nor another kind. */
	static Actor plainButton(Stage stage, int n)
	{
		// The exact-class test skips TextButton and every other Button subclass; n counts down to
		// the wanted match.
		for(Actor actor : AppDriver.all(stage)) if(actor.getClass() == Button.class && n-- == 0) return actor;
		throw new AssertionError("no such plain button");
	}

	static Array<Actor> of(Stage stage, Class<?> type)
	{
		Array<Actor> out = new Array<>();
		// isInstance also accepts subclasses, so asking for Button.class would return the
		// TextButtons as well.
		for(Actor actor : AppDriver.all(stage)) if(type.isInstance(actor)) out.add(actor);
		return out;
	}

	static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField searches only the runtime class, so a field that a superclass declares
		// throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aSaveWithNoChannelSelectedWritesNoChannel()
	{
		AppDriver d = AppDriver.start();
		d.click(LadderSimulatorApp.editorScene.editInput, "I/O").frames(2);
		Stage io = LadderSimulatorApp.counterScene.stage;
		// OUTPUT switches the strip to the outputs, whose fourth TextButton is O:0.1; choosing
		// item 0 of the second select box sets it to analog.
		d.click(io, "OUTPUT").click(io, of(io, TextButton.class).get(3));
		choose(d, io, (SelectBox<?>)of(io, SelectBox.class).get(1), 0);
		d.click(io, "SAVE");
		assertTrue(LandSpace.ladderData.outputs.isAnalog(1));
		// The outputs are shown again with none of them selected: SAVE leaves O:0.1 as it is.
		d.click(io, "INPUT").click(io, "OUTPUT").click(io, "SAVE");
		assertTrue(LandSpace.ladderData.outputs.isAnalog(1));
	}
}
