/*
 * Checks the code-generation rules against the MCU template files read from the working directory:
 * address and expression strings from ArduinoCodeGen, the marker lines each template must hold,
 * the arrays and interrupt attachments each board family gets, and how the ESP32 template reads
 * its network settings. FAMILIES and TEMPLATES are parallel, so index f pairs a board family with
 * its template, and the per-board expectation arrays in the tests use the same index. The
 * generator tests share LandSpace static state, setting boardFamily and fresh code builders before
 * each generation.
 */
package com.dravavel.plcladdersimulator2.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.al;
import com.dravavel.plcladdersimulator2.AppDriver;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.BoardFamily;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules the generated sketch rests on: addresses, the templates' markers, and what each board gets. */
@RunWith(RobolectricTestRunner.class)
public class CodeGenRulesTest
{
	/**
	 * Insertion markers besides the numbered routine and interrupt ones; each must appear exactly
	 * once in every template.
	 */
	static final String[] MARKERS = {"//functions1-tag", "//functions-tag", "//mr-tag", "//rtc-lib", "//rtc-tag", "//rtc1-tag",
		"//rtc2-tag", "//rtc3-tag", "//rtc4-tag", "//hmi-tag", "//hmi1-tag", "//hmi2-tag", "//hmi3-tag", "//hmi4-tag", "//lan-lib",
		"//lan-tag", "//lan1-tag", "//lan2-tag", "//lan3-tag", "//hmi-lan-tag", "//lan-rtc-tag", "//lan-rtc1-tag", "//lan-rtc2-tag",
		"//lan-rtc3-tag", "//iobFile-tag", "//trc-tag", "//ndfFile-tag", "//interrupt-tag", "//analog-tag"};
	static final BoardFamily[] FAMILIES = {BoardFamily.UNO_NANO_LEO, BoardFamily.MEGA, BoardFamily.DUE, BoardFamily.SAMD21, BoardFamily.ESP32};
	static final String[] TEMPLATES = {"UnoNanoLeo", "Mega", "Due", "SamD21", "Esp32"};

	/**
	 * The path is relative, so the tests must run with the project root as the working directory.
	 */
	static String template(String name) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get("src/main/assets/mcuTemplates/plc2_" + name + "_template.cpp")), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the text between the first '{' after start and the next '}', with all whitespace
	 * removed, so "x = {a, b}" gives "a,b"; braces do not nest, and if start is missing the search
	 * begins at the file's first '{'.
	 */
	static String braces(String code, String start)
	{
		int from = code.indexOf('{', code.indexOf(start)) + 1;
		return code.substring(from, code.indexOf('}', from)).replaceAll("\\s", "");
	}

	@Test
	public void addressesAndTheMembersTheTemplatesDeclare() throws Exception
	{
		// With the flag true the bit is appended ("T:4.3"); with it false only the word shows
		// ("N:2"), and SYSTEM yields no address at all.
		assertEquals("T:4.3", ArduinoCodeGen.formatAddress(TypeFile.TIMER, 4, 3, true));
		assertEquals("N:2", ArduinoCodeGen.formatAddress(TypeFile.INT, 2, 0, false));
		assertEquals("", ArduinoCodeGen.formatAddress(TypeFile.SYSTEM, 1, 0, false));
		// The index splits into 16-bit words: 5 is word 0 bit 5, and 18 is word 1 bit 2 (18 = 16 +
		// 2).
		assertEquals("I:0.5", ArduinoCodeGen.ioTag(true, 5));
		assertEquals("O:1.2", ArduinoCodeGen.ioTag(false, 18));
		// An INT read with the fourth argument true gets a float cast; a REAL with the last
		// argument true gets an int32_t cast.
		assertEquals("(float)nFile[2];\n", ArduinoCodeGen.variableExpression(TypeFile.INT, 2, 0, true, false, false));
		assertEquals("fFile[1];\n", ArduinoCodeGen.variableExpression(TypeFile.REAL, 1, 0, true, false, false));
		assertEquals("(int32_t)fFile[1];\n", ArduinoCodeGen.variableExpression(TypeFile.REAL, 1, 0, false, false, true));
		assertEquals("", ArduinoCodeGen.variableExpression(TypeFile.TIMER, 1, 12, true, true, false));
		// A bit number names the same member in the generator and in each template's memberBit.
		TypeFile[] files = {TypeFile.TIMER, TypeFile.COUNTER, TypeFile.CONTROL};
		// The first member of each template's bits array, used to locate that array; its members
		// are numbered from bit 2, so members[0] is bit 2.
		String[] lists = {"&tFile[w].bs", "&cFile[w].xx", "&rFile[w].fd"};
		for(String name : TEMPLATES)
		{
			String code = template(name);
			for(int f = 0; f < files.length; f++)
			{
				String[] members = braces(code, "bool *bits[] = {" + lists[f]).split(",");
				for(int bit = 2; bit < members.length + 2; bit++)
				{
					// "&tFile[w].bs" becomes "tFile[3].bs" for word 3; with its fifth argument
					// true the generator must return exactly this bare member, with no semicolon.
					String member = members[bit - 2].replace("&", "").replace("[w]", "[3]");
					assertEquals(name + " " + files[f] + " bit " + bit, member, ArduinoCodeGen.variableExpression(files[f], 3, bit, true, true, false));
				}
			}
		}
	}

	@Test
	public void everyTemplateHoldsEachMarkerOnALineOfItsOwn() throws Exception
	{
		for(String name : TEMPLATES)
		{
			String code = template(name);
			// Markers 1 to 16 are routine markers and 17 to 28 are interrupt1 to interrupt12.
			for(int n = 1; n <= 28; n++)
			{
				String marker = n <= 16 ? "//routine" + n + "-tag" : "//interrupt" + (n - 16) + "-tag";
				// With limit -1, split keeps trailing empty pieces, so pieces minus one is the
				// count of occurrences; requiring "\r\n" after the marker means it must end its
				// line with CRLF endings.
				assertEquals(name + " " + marker, 1, code.split(Pattern.quote(marker + "\r\n"), -1).length - 1);
			}
			for(String marker : MARKERS)
				assertEquals(name + " " + marker, 1, code.split(Pattern.quote(marker + "\r\n"), -1).length - 1);
			assertTrue(name, code.contains("void setup() {") && code.contains("void loop() {") && code.contains("void mainRoutine() {"));
		}
	}

	@Test
	public void eachBoardGetsArraysAndInterruptsOnItsTemplatesPins() throws Exception
	{
		AppDriver.start();
		int[] words = {1, 2, 2, 1, 1};
		// Enables routines 17 to 28, the twelve interrupt routines, so every board attaches as
		// many interrupts as it can.
		for(int i = 0; i < 12; i++) LandSpace.routineEnabled.set(17 + i, true);
		for(int f = 0; f < FAMILIES.length; f++)
		{
			LandSpace.boardFamily = FAMILIES[f];
			// A fresh builder holding only this board's template, so no earlier board's output is
			// found in the checks.
			LandSpace.codeBuilder = new al();
			LandSpace.codeBuilder.c(template(TEMPLATES[f]));
			ArduinoCodeGen.generateIoArrays();
			ArduinoCodeGen.generateTimerArrays();
			ArduinoCodeGen.generateMemoryArrays();
			ArduinoCodeGen.generateAnalogArrays();
			ArduinoCodeGen.generateInterruptAttach();
			String code = LandSpace.codeBuilder.toString();
			// The declaration must follow its marker directly, showing the generator inserts right
			// after the marker line; the word count is 1, 2, 2, 1, 1 per family.
			assertTrue(TEMPLATES[f], code.contains("//iobFile-tag\r\nint16_t iFile[" + words[f] + "] = {"));
			assertTrue(TEMPLATES[f], code.contains("//trc-tag\r\nbool bsTArray["));
			assertTrue(TEMPLATES[f], code.contains("//ndfFile-tag\r\nint16_t nFile["));
			assertTrue(TEMPLATES[f], code.contains("//analog-tag\r\nbool analogInPins["));
			// Interrupt EIn runs on a rising I:0.(n-1), so it is attached to that input's pin.
			String[] inputs = braces(code, "const uint8_t inputPins[] =").split(",");
			String[] outputs = braces(code, "const uint8_t outputPins[] =").split(",");
			assertTrue(TEMPLATES[f], inputs.length <= 16 * words[f] && outputs.length <= 16 * words[f]);
			Matcher attach = Pattern.compile("attachInterrupt\\(digitalPinToInterrupt\\((\\w+)\\), interrupt(\\d+), RISING\\);").matcher(code);
			int count = 0;
			while(attach.find())
			{
				// Group 2 is the interrupt number n and group 1 the pin, which must equal entry
				// n-1 of the template's inputPins, so interrupt3 attaches on the third input pin.
				assertEquals(TEMPLATES[f] + " EI" + attach.group(2), inputs[Integer.parseInt(attach.group(2)) - 1], attach.group(1));
				count++;
			}
			// Although all twelve are enabled, each board attaches only its own count: 2, 4, 7, 2
			// and 8.
			assertEquals(TEMPLATES[f], new int[] {2, 4, 7, 2, 8}[f], count);
		}
	}

	@Test
	public void anImmediateInputNamesItsWordAsEachBoardNumbersIt() throws Exception
	{
		AppDriver d = AppDriver.start();
		@SuppressWarnings("unchecked") com.badlogic.gdx.utils.Array<LadderLine> rungs =
				(com.badlogic.gdx.utils.Array<LadderLine>)GenerateTest.field(EditorScreen.class, d.app.editorScreen, "rungs");
		LadderLine line = rungs.get(0);
		LandSpace.currentRung = 0;
		LandSpace.selectedTool = SubObj.IIM;
		LandSpace.editAction = LandSpace.EditAction.ADD;
		line.update(0.016f, true, 8, 10);
		line.update(0.016f, false, 8, 10);
		LandSpace.blockDialogPending = LandSpace.dialogOpen = LandSpace.layoutChanged = false;
		d.frames(1);
		// Operand 2 is file 6 word 2, which the expected code reads as nFile[2].
		LandSpace.op1FileOrig = 0; LandSpace.op1WordOrig = 1; LandSpace.op1IndexOrig = 0;
		LandSpace.op2FileOrig = 6; LandSpace.op2WordOrig = 2; LandSpace.op2IndexOrig = 0;
		LandSpace.useConstant1 = LandSpace.useConstant2 = false;
		// Selects the element just added, the last in the rung.
		LandSpace.selectedLine = line.getElements().size - 1;
		LandSpace.unhighlightPending = true;
		d.frames(1);
		// The first updateInput argument per family: true for UNO, SAMD21 and ESP32, false for
		// MEGA and DUE.
		String[] expected = {"true", "false", "false", "true", "true"};
		for(int f = 0; f < FAMILIES.length; f++)
		{
			LandSpace.boardFamily = FAMILIES[f];
			// Fresh builders per family so the function body checked below is the one written for
			// this board.
			LandSpace.prototypeCode = new al();
			LandSpace.functionCode = new al();
			// describe returns the call for the rung's element and writes its function body into
			// functionCode.
			assertTrue(line.describe(0, 0f).contains("iimR0r0();"));
			String code = LandSpace.functionCode.toString();
			assertTrue(FAMILIES[f] + "\n" + code, code.contains("int16_t tempMask = nFile[2];\n\t\tupdateInput(" + expected[f] + ", true, tempMask);"));
		}
	}

	@Test
	public void theEsp32ReadsItsNetworkNameWhetherOrNotTheLinkWritesOne() throws Exception
	{
		// The generator writes ssid and password under //lan-tag only for the network link; the
		// template reads them through plcWifi, whose defaults stand in when it writes none.
		String code = template("Esp32").replaceAll("//[^\r\n]*", "");
		int from = code.indexOf("struct PlcWifiDefault"), to = code.indexOf("} plcWifi;");
		// The generated members land under //lan-tag inside PlcWifi, which derives from
		// PlcWifiDefault.
		assertTrue(from >= 0 && to > from && template("Esp32").contains("struct PlcWifi : PlcWifiDefault {\r\n//lan-tag\r\n"));
		// Everything outside the defaults struct, which must reach the settings only through
		// plcWifi.
		String rest = code.substring(0, from) + code.substring(to);
		assertTrue(rest.contains("WiFi.begin(plcWifi.ssid, plcWifi.password);"));
		// The lookbehind rejects a preceding dot or word character, so plcWifi.ssid passes but any
		// bare ssid or password fails.
		assertFalse(Pattern.compile("(?<![.\\w])(ssid|password)\\b").matcher(rest).find());
	}
}
