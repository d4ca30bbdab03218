/*
 * Unit tests of BitWordData: single-bit writes inside a word, used-bit marks kept apart from word
 * values, and clearing every word.
 */
package com.dravavel.plcladdersimulator2.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitWordDataTest
{
	@Test
	public void settingAndClearingOneBitLeavesTheOthers()
	{
		BitWordData data = new BitWordData();
		data.setWord(3, 0b1010);
		data.setBitOfWords(3, 15, true);
		data.setBitOfWords(3, 1, false);
		assertTrue(data.getBitOfWords(3, 15));
		assertFalse(data.getBitOfWords(3, 1));
		assertTrue(data.getBitOfWords(3, 3));
		// Worked example: 0b1010 is 0x000A, setting bit 15 gives 0x800A, and clearing bit 1 gives
		// 0x8008, read back as a signed short.
		assertEquals((short)0x8008, data.getWord(3));
	}

	@Test
	public void usedBitsAreKeptApartFromTheWordValues()
	{
		BitWordData data = new BitWordData();
		data.setUsed(7, 0, true);
		data.setUsed(7, 4, true);
		data.setUsed(7, 0, false);
		assertFalse(data.isAssigned(7, 0));
		assertTrue(data.isAssigned(7, 4));
		// The used marks are stored apart from the word, so the word at 7 is still 0.
		assertEquals(0, data.getWord(7));
	}

	@Test
	public void clearingTheWordsClearsAllOfThem()
	{
		BitWordData data = new BitWordData();
		data.setWord(3, 5);
		// Address 129 checks that clearWords also reaches a word far from the start.
		data.setWord(129, 7);
		data.clearWords();
		assertEquals(0, data.getWord(3));
		assertEquals(0, data.getWord(129));
	}
}
