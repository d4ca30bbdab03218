/*
 * Tests of LadderData's file rules. They cover where bits and words land and how values are cut to
 * each file's width, the I/O bounds and the input force flags, and timer, counter and control
 * fields and what resetData keeps. They also cover analog scaling through ArduinoCodeGen and tag
 * lookup by name and address.
 */
package com.dravavel.plcladdersimulator2.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.AnalogUnits;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;

import org.junit.Test;

/**
 * The rules of the data tables as LadderData holds them (BitWordDataTest covers the B file's own
 * bit masks).
 */
public class DataTablesTest
{
	/**
	 * JUnit makes a new instance for each test method, so each test starts from an empty
	 * LadderData.
	 */
	private final LadderData data = new LadderData();

	@Test
	public void bitsAndWordsLandInTheirFileAndAddressAndKeepTheFilesWidth()
	{
		data.setBit(TypeFile.INPUT, 1, 15, true);
		data.setBit(TypeFile.OUTPUT, 0, 3, true);
		assertTrue(data.getBit(TypeFile.INPUT, 1, 15));
		// Bit 15 alone in a signed 16-bit word reads as -32768.
		assertEquals(-32768, data.getWord(TypeFile.INPUT, 1, 0));
		assertEquals(0, data.getWord(TypeFile.INPUT, 0, 0));
		// Bit 3 alone reads as 8.
		assertEquals(8, data.getWord(TypeFile.OUTPUT, 0, 0));
		data.setBit(TypeFile.OUTPUT, 0, 3, false);
		assertEquals(0, data.getWord(TypeFile.OUTPUT, 0, 0));

		// 16-bit files keep the low 16 bits; D keeps the whole int; F is read back as an int by truncation.
		data.setWord(TypeFile.OUTPUT, 1, 0, 65537);
		data.setWord(TypeFile.INT, 4, 0, 70000);
		data.setWord(TypeFile.DINT, 4, 0, 70000);
		data.writeValue(TypeFile.REAL, 4, 0, 3.7f);
		data.setWord(TypeFile.A_INPUT, 2, 0, 1023);
		// 65537 is 0x10001, and its low 16 bits are 1.
		assertEquals(1, data.getWord(TypeFile.OUTPUT, 1, 0));
		// 70000 - 65536 = 4464, while D keeps 70000 whole.
		assertEquals(4464, data.getWord(TypeFile.INT, 4, 0));
		assertEquals(70000, data.getWord(TypeFile.DINT, 4, 0));
		assertEquals(3.7f, data.getReal(TypeFile.REAL, 4), 0f);
		// 3.7 read as an int truncates to 3.
		assertEquals(3, data.getWord(TypeFile.REAL, 4, 0));
		assertEquals(1023, data.getWord(TypeFile.A_INPUT, 2, 0));
		// A_OUTPUT is a separate file, so the write to A_INPUT word 2 leaves it at 0.
		assertEquals(0, data.getWord(TypeFile.A_OUTPUT, 2, 0));
	}

	@Test
	public void theIoBoundsFollowTheGridAndTheTwoIoWords()
	{
		// 32 switches and LEDs: I:0 and I:1 are the words there are; I:1.15 is the last bit.
		assertTrue(data.inputs.isBitAvailable(1, 15));
		assertFalse(data.inputs.isBitAvailable(2, 0));
		assertFalse(data.outputs.isBitAvailable(2, 0));
		assertTrue(data.inputs.isWordAvailable(1));
		assertFalse(data.outputs.isWordAvailable(2));
		// The analog files hold words 0 to 31, so 32 is out of range.
		assertTrue(data.analogInputs.isWordAvailable(31));
		assertFalse(data.analogOutputs.isWordAvailable(32));

		// Driving one of the first 12 inputs low clears its stored force flag; high leaves it.
		data.inputs.storePreviousState(5);
		// Bit 5 of I:0 is input 5, which is inside the first twelve inputs.
		data.setBit(TypeFile.INPUT, 0, 5, true);
		assertTrue(data.inputs.getPreviousState(5));
		data.setBit(TypeFile.INPUT, 0, 5, false);
		assertFalse(data.inputs.getPreviousState(5));
	}

	@Test
	public void timerCounterAndControlFieldsAndWhatAResetKeeps()
	{
		// T: 0 ACC, 1 PRE, 2 BS, 3 DN, 4 TT, 5 EN.
		data.setWord(TypeFile.TIMER, 3, 1, 40000);
		data.setWord(TypeFile.TIMER, 3, 0, 12);
		data.setBit(TypeFile.TIMER, 3, 3, true);
		data.setBit(TypeFile.TIMER, 3, 0, true);
		// 40000 kept to 16 signed bits is 40000 - 65536 = -25536.
		assertEquals(-25536, data.getWord(TypeFile.TIMER, 3, 1));
		assertTrue(data.getBit(TypeFile.TIMER, 3, 3));
		// Index 0 of a timer is the ACC word, so a bit set there reads false and ACC stays 12.
		assertFalse(data.getBit(TypeFile.TIMER, 3, 0));
		assertEquals("DN", data.timers.getElementName(3));
		// C: 0 ACC, 1 PRE, then XX, UN, OV, DN, CD, CU; R: 0 POS, 1 LEN, then FD ... EN at 9.
		data.setWord(TypeFile.COUNTER, 2, 1, 5);
		data.setWord(TypeFile.COUNTER, 2, 0, 4);
		data.setBit(TypeFile.COUNTER, 2, 7, true);
		data.setWord(TypeFile.CONTROL, 1, 1, 8);
		data.setBit(TypeFile.CONTROL, 1, 9, true);
		assertTrue(data.getBit(TypeFile.COUNTER, 2, 7));
		assertEquals("CU", data.counters.getElementName(7));
		assertEquals("EN", data.controls.getElementName(9));
		data.setBit(TypeFile.OUTPUT, 0, 0, true);
		data.setWord(TypeFile.INT, 0, 0, 9);
		data.setBit(TypeFile.INPUT, 0, 0, true);

		// After resetData, the presets (timer and counter PRE, control LEN), the N file and the
		// inputs are kept. Accumulators, status bits and outputs are cleared.
		data.resetData();
		assertEquals(-25536, data.getWord(TypeFile.TIMER, 3, 1));
		assertEquals(0, data.getWord(TypeFile.TIMER, 3, 0));
		assertFalse(data.getBit(TypeFile.TIMER, 3, 3));
		assertEquals(5, data.getWord(TypeFile.COUNTER, 2, 1));
		assertEquals(0, data.getWord(TypeFile.COUNTER, 2, 0));
		assertFalse(data.getBit(TypeFile.COUNTER, 2, 7));
		assertEquals(8, data.getWord(TypeFile.CONTROL, 1, 1));
		assertFalse(data.getBit(TypeFile.CONTROL, 1, 9));
		assertFalse(data.getBit(TypeFile.OUTPUT, 0, 0));
		assertEquals(9, data.getWord(TypeFile.INT, 0, 0));
		assertTrue(data.getBit(TypeFile.INPUT, 0, 0));
	}

	@Test
	public void analogCountsScaleByTheChannelsRangeAndResolution()
	{
		// toPhysical reads channel settings from the static LandSpace.ladderData, so this test's
		// data must be installed there first.
		LandSpace.ladderData = data;
		data.analogInputs.setResolution(0, 10);
		data.analogInputs.setUnits(0, AnalogUnits.VOLTS_5);
		data.analogInputs.setResolution(1, 10);
		data.analogInputs.setUnits(1, AnalogUnits.AMPS_4_20);
		// 1023 is full scale for 10 bits, so it maps to the top of the 0 to 5 V range.
		assertEquals(5f, ArduinoCodeGen.toPhysical(true, 0, 1023), 1e-4f);
		// On 4-20 mA, a count of 0 maps to 4 and 1023 maps to 20.
		assertEquals(4f, ArduinoCodeGen.toPhysical(true, 1, 0), 1e-4f);
		assertEquals(20f, ArduinoCodeGen.toPhysical(true, 1, 1023), 1e-4f);
		// Counts past full scale are clamped; a new channel is 12 bits on 0-3.3 V.
		assertEquals(5f, ArduinoCodeGen.toPhysical(true, 0, 2000), 1e-4f);
		assertEquals(3.3f, ArduinoCodeGen.toPhysical(true, 2, 4095), 1e-4f);
		// 2.5 / 5 * 1023 = 511.5, which comes back as 511.
		assertEquals(511, ArduinoCodeGen.toRawValue(2.5f, 5f, 10));
		// A 16 mA span out of a 16 mA range is full scale, 1023 at 10 bits.
		assertEquals(1023, ArduinoCodeGen.toRawValue(20f - 4, 16f, 10));
	}

	@Test
	public void tagsAreFoundByNameAndByAddress()
	{
		// With no tags, the list holds the single placeholder "-".
		assertEquals("-", data.getTags(false).get(0));
		data.addTag(TypeFile.INT, 5, 0, false, "N:5", "level");
		data.addTag(TypeFile.INPUT, 1, 2, true, "I:1.2", "start");
		assertTrue(data.hasName(TypeFile.INT, 5));
		assertFalse(data.hasName(TypeFile.INT, 6));
		assertTrue(data.hasBitTag(TypeFile.INPUT, 1, 2));
		assertFalse(data.hasBitTag(TypeFile.INPUT, 1, 3));
		// hasBitTag leaves its hit in getFoundAddress, which is why the comment of I:1.2 can be
		// read here.
		assertEquals("start", data.getFoundAddress().getComment());
		data.loadInputTags();
		// Index 18 is word 1 times 16 plus bit 2.
		assertTrue(data.inputBits.get(18));
		assertEquals("start", data.getTagName(data.inputIndexes.get(18)));
		assertEquals("level", data.getTags(false).get(0));
		assertEquals("start", data.getTags(true).get(0));

		data.renameTag("level", "height");
		assertTrue(data.findTag("height"));
		assertFalse(data.findTag("level"));
		data.removeTag("height");
		// Removing a name that is not there throws nothing and leaves the one tag that remains.
		data.removeTag("nothing");
		assertEquals(1, data.entries.size);
		assertEquals("I:1.2", data.getItem(0).getFullAddress());
	}
}
