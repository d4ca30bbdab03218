package com.dravavel.plcladdersimulator2.Sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravavel.plcladdersimulator2.AppDriver;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Data.LadderData;
import com.dravavel.plcladdersimulator2.codegen.LadderLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of each instruction family. Every block is placed the way the editor places it
 * (LadderLine.update with the ADD action on an empty line), gets its operands the way the edit
 * dialog hands them over (the op*Orig fields, then the unhighlight request that LadderLine.update
 * turns into isConnectable(0, 0)), gets its contacts the way the add dialog hands them over (the
 * pending sub-object and address, then addRequested), and is run the way the scan runs it
 * (LadderLine.runFrom). Operands live in LandSpace.ladderData.
 */
@RunWith(RobolectricTestRunner.class)
public class InstructionRulesTest
{
	// file codes the dialogs use for op*FileOrig
	static final int IN = 0, OUT = 1, BIN = 2, INT = 6, REAL = 8;

	AppDriver driver;
	LadderData data;

	@Before
	public void startApp()
	{
		driver = AppDriver.start();
		data = LandSpace.ladderData;
		LandSpace.simulationPaused = false;
	}

	/** The dialog constants and modes these tests set are shared statics: put them back. */
	@After
	public void restoreShared()
	{
		LandSpace.constantA = LandSpace.constantB = LandSpace.constantC = LandSpace.constantD = 0;
		LandSpace.boardFamily = LandSpace.BoardFamily.UNO_NANO_LEO;
		LandSpace.simulationPaused = false;
	}

	/** A routine holding one block of the given kind, placed at its first slot. */
	LadderLine place(SubObj tool)
	{
		LadderLine line = new LadderLine(driver.app.editorScreen.atlas);
		LandSpace.editAction = LandSpace.EditAction.ADD;
		LandSpace.selectedTool = tool;
		line.update(0f, true, 1f, 1f);
		LandSpace.selectedTool = SubObj.NOTHING;
		assertEquals(1, line.getSize());
		assertEquals(tool, line.getElements().get(0).blockType);
		return line;
	}

	/**
	 * Hands the operands over as the edit dialog leaves them: file, word, index for op1, op2, ...;
	 * a null triple leaves that operand as it is (a constant stands in its place).
	 */
	void operands(LadderLine line, int[]... ops)
	{
		int n = ops.length;
		if(n > 0 && ops[0] != null) { LandSpace.op1FileOrig = ops[0][0]; LandSpace.op1WordOrig = ops[0][1]; LandSpace.op1IndexOrig = ops[0][2]; }
		if(n > 1 && ops[1] != null) { LandSpace.op2FileOrig = ops[1][0]; LandSpace.op2WordOrig = ops[1][1]; LandSpace.op2IndexOrig = ops[1][2]; }
		if(n > 2 && ops[2] != null) { LandSpace.op3FileOrig = ops[2][0]; LandSpace.op3WordOrig = ops[2][1]; LandSpace.op3IndexOrig = ops[2][2]; }
		if(n > 3 && ops[3] != null) { LandSpace.op4FileOrig = ops[3][0]; LandSpace.op4WordOrig = ops[3][1]; LandSpace.op4IndexOrig = ops[3][2]; }
		if(n > 4 && ops[4] != null) { LandSpace.op5FileOrig = ops[4][0]; LandSpace.op5WordOrig = ops[4][1]; LandSpace.op5IndexOrig = ops[4][2]; }
		if(n > 5 && ops[5] != null) { LandSpace.op6FileOrig = ops[5][0]; LandSpace.op6WordOrig = ops[5][1]; LandSpace.op6IndexOrig = ops[5][2]; }
		LandSpace.selectedObj = SubObj.NOTHING;
		LandSpace.selectedLine = 0;
		LandSpace.unhighlightPending = true;
		line.update(0f, false, 20f, 20f);
		LandSpace.useConstant1 = false;
		LandSpace.useConstant2 = false;
		LandSpace.useConstant3 = false;
		LandSpace.useConstant4 = false;
	}

	static int[] op(int file, int word, int index)
	{
		return new int[]{file, word, index};
	}

	/** Puts a contact or coil of the given kind on row 0, column col, addressed to file:word/bit. */
	void cell(LadderLine line, int col, SubObj kind, TypeFile file, int word, int bit)
	{
		cell(line, 0, col, kind, file, word, bit);
	}

	/** The same on the block's rung line row (a timer's or counter's reset line, ...). */
	void cell(LadderLine line, int row, int col, SubObj kind, TypeFile file, int word, int bit)
	{
		LandSpace.pendingSubObjSet = true;
		LandSpace.pendingSubObj = kind;
		LandSpace.selectedFileType = file;
		LandSpace.selectedAddress = word;
		LandSpace.selectedElement = bit;
		LandSpace.selectedAddressText = "";
		LandSpace.selectedLine = 0;
		LandSpace.placedLine = row;
		LandSpace.placedColumn = col;
		LandSpace.addRequested = true;
		line.update(0f, false, 20f, 20f);
	}

	/** One scan of each routine in turn, the way the scan runs one: runFrom(0, dt), dt 0.1 s. */
	static void scan(LadderLine... lines)
	{
		for(LadderLine line : lines) line.runFrom(0, 0.1f);
	}

	void input(int bit, boolean on)
	{
		data.setBit(TypeFile.INPUT, 0, bit, on);
	}

	boolean bin(int bit)
	{
		return data.getBit(TypeFile.BINARY, 0, bit);
	}

	int n(int word)
	{
		return data.getWord(TypeFile.INT, word, 0);
	}

	void setN(int word, int value)
	{
		data.setWord(TypeFile.INT, word, 0, value);
	}

	/** A block with its operands handed over; constant A or B is set when given (not NaN). */
	LadderLine block(SubObj kind, float constA, float constB, int[]... ops)
	{
		LadderLine line = place(kind);
		LandSpace.useConstant1 = !Float.isNaN(constA);
		LandSpace.constantA = constA;
		LandSpace.useConstant2 = !Float.isNaN(constB);
		LandSpace.constantB = constB;
		operands(line, ops);
		return line;
	}

	static final float NONE = Float.NaN;

	float f(int word)
	{
		return data.readValue(TypeFile.REAL, word, 0);
	}

	void setF(int word, float value)
	{
		data.writeValue(TypeFile.REAL, word, 0, value);
	}

	boolean ctl(int word, int bit)
	{
		return data.getBit(TypeFile.CONTROL, word, bit);
	}

	boolean tmr(int word, int bit)
	{
		return data.getBit(TypeFile.TIMER, word, bit);
	}

	int acc(TypeFile file, int word)
	{
		return data.getWord(file, word, 0);
	}

	/** Runs the given number of scans of 0.25 s each. */
	static void scans(int count, LadderLine... lines)
	{
		for(int i = 0; i < count; i++)
			for(LadderLine line : lines) line.runFrom(0, 0.25f);
	}

	/** A timer or counter block on the slot (constant A) with the preset (constant B), enabled by I:0/0. */
	LadderLine timer(SubObj kind, int slot, int preset)
	{
		LadderLine line = block(kind, slot, preset);
		cell(line, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		return line;
	}

	boolean b1(int bit)
	{
		return data.getBit(TypeFile.BINARY, 1, bit);
	}

	/** The code a block adds to the generated sketch, from fresh buffers as a generation starts. */
	static String generated(LadderLine line)
	{
		LandSpace.prototypeCode = new com.badlogic.gdx.utils.al();
		LandSpace.functionCode = new com.badlogic.gdx.utils.al();
		line.describe(0, 0f);
		return LandSpace.functionCode.toString();
	}

	@Test
	public void contactsPassAndCoilsWriteByTheirKind()
	{
		// NO I:0/0 in series with NC I:0/1 drives COIL B3:1/0
		LadderLine series = place(SubObj.RUNG);
		cell(series, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		cell(series, 2, SubObj.NC, TypeFile.INPUT, 0, 1);
		cell(series, 13, SubObj.COIL, TypeFile.BINARY, 1, 0);
		boolean[][] table = {{true, false, true}, {true, true, false}, {false, false, false}};
		for(boolean[] row : table)
		{
			input(0, row[0]);
			input(1, row[1]);
			scan(series);
			assertEquals(row[2], b1(0));
		}

		// RISING and FALLING on I:0/2 pass for one scan at their edge only
		LadderLine rising = place(SubObj.RUNG);
		cell(rising, 1, SubObj.RISING, TypeFile.INPUT, 0, 2);
		cell(rising, 13, SubObj.COIL, TypeFile.BINARY, 1, 1);
		LadderLine falling = place(SubObj.RUNG);
		cell(falling, 1, SubObj.FALLING, TypeFile.INPUT, 0, 2);
		cell(falling, 13, SubObj.COIL, TypeFile.BINARY, 1, 2);
		boolean[] in = {false, true, true, false, false};
		boolean[] up = {false, true, false, false, false};
		boolean[] down = {false, false, false, true, false};
		for(int i = 0; i < in.length; i++)
		{
			input(2, in[i]);
			scan(rising, falling);
			assertEquals("rising, scan " + i, up[i], b1(1));
			assertEquals("falling, scan " + i, down[i], b1(2));
		}

		// LATCH sets B3:1/3 and keeps it after its rung drops; UNLATCH clears it and keeps it
		// clear; an open rung leaves the bit alone
		LadderLine latch = place(SubObj.RUNG);
		cell(latch, 1, SubObj.NO, TypeFile.INPUT, 0, 3);
		cell(latch, 13, SubObj.LATCH, TypeFile.BINARY, 1, 3);
		LadderLine unlatch = place(SubObj.RUNG);
		cell(unlatch, 1, SubObj.NO, TypeFile.INPUT, 0, 4);
		cell(unlatch, 13, SubObj.UNLATCH, TypeFile.BINARY, 1, 3);
		boolean[][] steps = {{true, false, true}, {false, false, true}, {false, true, false}, {false, false, false}};
		for(boolean[] step : steps)
		{
			input(3, step[0]);
			input(4, step[1]);
			scan(latch, unlatch);
			assertEquals(step[2], b1(3));
		}
	}

	@Test
	public void addressesWhoseDigitsRunTogetherGetNamesAndJumpCodesOfTheirOwn()
	{
		// a jump to B3:1/12 ends at the label on B3:1/12 and not at the one on B3:11/2
		String jump = generated(block(SubObj.JMP, NONE, NONE, null, op(BIN, 1, 12)));
		String jumpCode = jump.substring(jump.lastIndexOf("jumpCode = ") + 11, jump.indexOf(";", jump.lastIndexOf("jumpCode = ")));
		assertTrue(generated(block(SubObj.LBL, NONE, NONE, null, op(BIN, 1, 12))).contains("jumpCode == " + jumpCode + "){"));
		assertFalse(generated(block(SubObj.LBL, NONE, NONE, null, op(BIN, 11, 2))).contains("jumpCode == " + jumpCode + "){"));

		// B3:1/12 and B3:11/2 on a rung and on a block's rung line are read into two locals
		LadderLine rung = place(SubObj.RUNG);
		LadderLine add = block(SubObj.ADD, NONE, NONE, op(INT, 1, 0), op(INT, 2, 0), op(INT, 3, 0));
		for(LadderLine line : new LadderLine[]{rung, add})
		{
			cell(line, 1, SubObj.NO, TypeFile.BINARY, 1, 12);
			cell(line, 2, SubObj.NO, TypeFile.BINARY, 11, 2);
		}
		cell(rung, 13, SubObj.COIL, TypeFile.BINARY, 1, 0);
		for(LadderLine line : new LadderLine[]{rung, add})
		{
			String code = generated(line);
			assertTrue(code, code.contains("bool b1_12 = getBitWord(") && code.contains("bool b11_2 = getBitWord("));
		}
	}

	/** A compare block writing B3:0/bit from A against a constant B, gated by a NO contact on I:0/0. */
	LadderLine compare(SubObj kind, int aFile, int aWord, float b, int bit)
	{
		LadderLine line = place(kind);
		LandSpace.useConstant1 = true;
		LandSpace.constantA = b;
		operands(line, op(BIN, 0, bit), op(aFile, aWord, 0));
		cell(line, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		return line;
	}

	@Test
	public void compareBlocksWriteTheirVerdictOnlyWhileTheRungPasses()
	{
		LadderLine equ = compare(SubObj.EQU, INT, 0, 5, 0);
		LadderLine neq = compare(SubObj.NEQ, REAL, 1, 1.5f, 1);
		LadderLine les = compare(SubObj.LES, INT, 0, 5, 2);
		LadderLine leq = compare(SubObj.LEQ, INT, 0, 5, 3);
		LadderLine grt = compare(SubObj.GRT, INT, 0, 5, 4);
		LadderLine geq = compare(SubObj.GEQ, INT, 0, 5, 5);
		LadderLine[] all = {equ, neq, les, leq, grt, geq};

		// rung open: nothing is written, B3:0 stays as it was
		data.setWord(TypeFile.BINARY, 0, 0, 0b111111);
		setN(0, 9);
		input(0, false);
		scan(all);
		assertEquals(0b111111, data.getWord(TypeFile.BINARY, 0, 0) & 0b111111);

		// on the boundary A == B: EQU, LEQ and GEQ pass, LES and GRT do not; F8:1 == 1.5 so NEQ fails
		input(0, true);
		setN(0, 5);
		data.writeValue(TypeFile.REAL, 1, 0, 1.5f);
		scan(all);
		assertTrue(bin(0));
		assertFalse(bin(1));
		assertFalse(bin(2));
		assertTrue(bin(3));
		assertFalse(bin(4));
		assertTrue(bin(5));

		// one below the boundary
		setN(0, 4);
		data.writeValue(TypeFile.REAL, 1, 0, 1.25f);
		scan(all);
		assertFalse(bin(0));
		assertTrue(bin(1));
		assertTrue(bin(2));
		assertTrue(bin(3));
		assertFalse(bin(4));
		assertFalse(bin(5));

		// behind a rising contact on I:0/6 as well, EQU and LEQ write on the edge scan only
		LadderLine equEdge = compare(SubObj.EQU, INT, 0, 4, 6);
		LadderLine leqEdge = compare(SubObj.LEQ, INT, 0, 4, 7);
		cell(equEdge, 2, SubObj.RISING, TypeFile.INPUT, 0, 6);
		cell(leqEdge, 2, SubObj.RISING, TypeFile.INPUT, 0, 6);
		input(6, true);
		scan(equEdge, leqEdge);
		assertTrue(bin(6));
		assertTrue(bin(7));
		data.setWord(TypeFile.BINARY, 0, 0, 0);
		scan(equEdge, leqEdge);
		assertFalse(bin(6));
		assertFalse(bin(7));
	}

	@Test
	public void limitIsInclusiveAndMaskedEqualComparesOnlyTheMaskedBits()
	{
		// LIM: low constant 10, test N7:1, high N7:2 = 20 -> B3:0/0
		LadderLine lim = place(SubObj.LIM);
		LandSpace.useConstant1 = true;
		LandSpace.constantA = 10;
		operands(lim, op(BIN, 0, 0), null, op(INT, 1, 0), op(INT, 2, 0));
		setN(2, 20);
		int[][] cases = {{9, 0}, {10, 1}, {20, 1}, {21, 0}};
		for(int[] c : cases)
		{
			setN(1, c[0]);
			scan(lim);
			assertEquals("LIM 10.." + c[0] + "..20", c[1] == 1, bin(0));
		}

		// MEQ: source N7:3, mask constant 0x0F, compare N7:4 -> B3:0/1
		LadderLine meq = place(SubObj.MEQ);
		LandSpace.useConstant1 = true;
		LandSpace.constantA = 0x0F;
		operands(meq, op(BIN, 0, 1), op(INT, 3, 0), null, op(INT, 4, 0));
		setN(3, 0x5A);
		setN(4, 0x0A);
		scan(meq);
		assertTrue(bin(1));
		setN(4, 0x5A);
		scan(meq);
		assertFalse(bin(1));
	}

	@Test
	public void mathBlocksWriteTheirResultNarrowedToTheDestination()
	{
		// ADD into an INT wraps the way a 16-bit word does; into a REAL it does not
		setN(0, 32000);
		LadderLine addInt = block(SubObj.ADD, 1000, NONE, op(INT, 1, 0), op(INT, 0, 0));
		LadderLine addReal = block(SubObj.ADD, 1000, NONE, op(REAL, 0, 0), op(INT, 0, 0));
		scan(addInt, addReal);
		assertEquals((short)33000, n(1));
		assertEquals(33000f, f(0), 0f);

		// SUB and MUL read source B from a word when no constant is given
		setN(2, 7);
		setN(3, 10);
		scan(block(SubObj.SUB, NONE, NONE, op(INT, 4, 0), op(INT, 2, 0), op(INT, 3, 0)));
		assertEquals(-3, n(4));
		scan(block(SubObj.MUL, NONE, NONE, op(INT, 5, 0), op(INT, 2, 0), op(INT, 3, 0)));
		assertEquals(70, n(5));

		// DIV truncates into an INT; a zero divisor has no check of its own and gives infinity
		LadderLine div = block(SubObj.DIV, 2, NONE, op(INT, 6, 0), op(INT, 2, 0));
		scan(div);
		assertEquals(3, n(6));
		LadderLine divZero = block(SubObj.DIV, NONE, NONE, op(REAL, 1, 0), op(INT, 2, 0), op(INT, 7, 0));
		setN(7, 0);
		scan(divZero);
		assertEquals(Float.POSITIVE_INFINITY, f(1), 0f);

		// XPY raises source A to the constant
		setN(8, 2);
		scan(block(SubObj.XPY, 10, NONE, op(INT, 9, 0), op(INT, 8, 0)));
		assertEquals(1024, n(9));

		// one-operand blocks: destination first, source second
		setN(10, -16);
		scan(block(SubObj.ABS, NONE, NONE, op(INT, 11, 0), op(INT, 10, 0)));
		assertEquals(16, n(11));
		scan(block(SubObj.NEG, NONE, NONE, op(INT, 12, 0), op(INT, 11, 0)));
		assertEquals(-16, n(12));
		scan(block(SubObj.SQR, NONE, NONE, op(INT, 13, 0), op(INT, 11, 0)));
		assertEquals(4, n(13));
		setN(14, 1000);
		scan(block(SubObj.LOG, NONE, NONE, op(REAL, 3, 0), op(INT, 14, 0)));
		assertEquals(3f, f(3), 1e-6f);
		setF(4, (float)Math.E);
		scan(block(SubObj.LN, NONE, NONE, op(REAL, 5, 0), op(REAL, 4, 0)));
		assertEquals(1f, f(5), 1e-6f);

		// trigonometry and the angle conversions work in radians
		setF(6, (float)(Math.PI / 2));
		setF(7, 1f);
		setF(8, 180f);
		scan(block(SubObj.SIN, NONE, NONE, op(REAL, 10, 0), op(REAL, 6, 0)));
		scan(block(SubObj.COS, NONE, NONE, op(REAL, 11, 0), op(REAL, 6, 0)));
		scan(block(SubObj.TAN, NONE, NONE, op(REAL, 12, 0), op(REAL, 7, 0)));
		scan(block(SubObj.ASN, NONE, NONE, op(REAL, 13, 0), op(REAL, 7, 0)));
		scan(block(SubObj.ATN, NONE, NONE, op(REAL, 15, 0), op(REAL, 7, 0)));
		scan(block(SubObj.DEG, NONE, NONE, op(REAL, 16, 0), op(REAL, 6, 0)));
		scan(block(SubObj.RAD, NONE, NONE, op(REAL, 17, 0), op(REAL, 8, 0)));
		assertEquals(1f, f(10), 1e-6f);
		assertEquals(0f, f(11), 1e-6f);
		assertEquals((float)Math.tan(1), f(12), 1e-6f);
		assertEquals((float)(Math.PI / 2), f(13), 1e-6f);
		assertEquals((float)(Math.PI / 4), f(15), 1e-6f);
		assertEquals(90f, f(16), 1e-4f);
		assertEquals((float)Math.PI, f(17), 1e-6f);

		// ACS, gated by NO I:0/0 and rising I:0/6: nothing while I:0/0 is off, acos(1) = 0 on
		// the scan where I:0/6 comes on
		setF(14, 9f);
		LadderLine acs = block(SubObj.ACS, NONE, NONE, op(REAL, 14, 0), op(REAL, 7, 0));
		cell(acs, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		cell(acs, 2, SubObj.RISING, TypeFile.INPUT, 0, 6);
		input(0, false);
		input(6, false);
		scan(acs);
		input(6, true);
		scan(acs);
		assertEquals(9f, f(14), 0f);
		input(0, true);
		input(6, false);
		scan(acs);
		assertEquals(9f, f(14), 0f);
		input(6, true);
		scan(acs);
		assertEquals(0f, f(14), 1e-6f);

		// INC and DEC behind a rising contact count once per edge, not once per scan
		setN(15, 0);
		LadderLine inc = block(SubObj.INC, NONE, NONE, null, op(INT, 15, 0));
		LadderLine dec = block(SubObj.DEC, NONE, NONE, null, op(INT, 16, 0));
		cell(inc, 1, SubObj.RISING, TypeFile.INPUT, 0, 1);
		cell(dec, 1, SubObj.FALLING, TypeFile.INPUT, 0, 1);
		for(boolean in : new boolean[]{false, true, true, true, false, false, true})
		{
			input(1, in);
			scan(inc, dec);
		}
		assertEquals(2, n(15));
		assertEquals(-1, n(16));
	}

	@Test
	public void logicAndShiftBlocksWorkOnTheWordBitsOncePerRungEdge()
	{
		setN(0, 0b1100);
		setN(1, 0b1010);
		scan(block(SubObj.AND, 0b1010, NONE, op(INT, 2, 0), op(INT, 0, 0)));
		scan(block(SubObj.OR, NONE, NONE, op(INT, 3, 0), op(INT, 0, 0), op(INT, 1, 0)));
		scan(block(SubObj.XOR, NONE, NONE, op(INT, 4, 0), op(INT, 0, 0), op(INT, 1, 0)));
		setN(5, 0);
		scan(block(SubObj.NOT, NONE, NONE, op(INT, 6, 0), op(INT, 5, 0)));
		assertEquals(0b1000, n(2));
		assertEquals(0b1110, n(3));
		assertEquals(0b0110, n(4));
		assertEquals(-1, n(6));

		// BSL on the low LEN = 4 bits of N7:7, control R6:0, source bit constant 1, gated by I:0/2:
		// the bit shifted out goes to UL (bit 4), bits above LEN stay, a held rung shifts no more;
		// the dialog hands the length over in constant C
		LandSpace.constantC = 4;
		setN(7, 0x100 | 0b1001);
		LadderLine bsl = block(SubObj.BSL, 0, 1, op(INT, 7, 0));
		cell(bsl, 1, SubObj.NO, TypeFile.INPUT, 0, 2);
		// BSR on N7:8, control R6:1, source bit constant 0: bit 0 goes to UL, 0 enters at bit 3
		setN(8, 0b1001);
		// and gated by a NO contact on I:0/4 (held on) in series with a rising contact on I:0/2
		LadderLine bsr = block(SubObj.BSR, 1, 0, op(INT, 8, 0));
		cell(bsr, 1, SubObj.NO, TypeFile.INPUT, 0, 4);
		cell(bsr, 2, SubObj.RISING, TypeFile.INPUT, 0, 2);
		input(4, true);
		input(2, true);
		scan(bsl, bsr);
		assertEquals(0x100 | 0b0011, n(7));
		assertTrue(ctl(0, 4));
		assertEquals(0b0100, n(8));
		assertTrue(ctl(1, 4));
		scan(bsl, bsr);
		assertEquals(0x100 | 0b0011, n(7));
		assertEquals(0b0100, n(8));
		input(2, false);
		scan(bsl, bsr);
		input(2, true);
		scan(bsl, bsr);
		assertEquals(0x100 | 0b0111, n(7));
		assertFalse(ctl(0, 4));
		assertEquals(0b0010, n(8));
		assertFalse(ctl(1, 4));

		// a LEN past the 15 bits of an INT sets the error bit and shifts nothing
		LandSpace.constantC = 16;
		setN(9, 1);
		scan(block(SubObj.BSL, 2, 1, op(INT, 9, 0)));
		assertEquals(1, n(9));
		assertTrue(ctl(2, 5));

		// ROL and ROR turn the low 15 bits by LEN places (constant B); bit 15 stays where it is
		setN(10, 0x8000 | 0x4001);
		setN(11, 0x0001);
		LadderLine rol = block(SubObj.ROL, 3, 1, op(INT, 10, 0));
		LadderLine ror = block(SubObj.ROR, 4, 1, op(INT, 11, 0));
		scan(rol, ror);
		assertEquals((short)(0x8000 | 0x0003), n(10));
		assertEquals(0x4000, n(11));
		assertTrue(ctl(4, 4));
		scan(rol, ror);
		assertEquals((short)(0x8000 | 0x0003), n(10));
		assertEquals(0x4000, n(11));

		// a LEN of 0 is an error for a rotate
		scan(block(SubObj.ROR, 5, 0, op(INT, 11, 0)));
		assertTrue(ctl(5, 5));
	}

	@Test
	public void aShiftRotateTimerOrCounterScannedBeforeItsDialogLeavesTheIntegerWordsAlone()
	{
		SubObj[] kinds = {SubObj.BSL, SubObj.BSR, SubObj.ROL, SubObj.ROR, SubObj.TON, SubObj.TOF, SubObj.TP, SubObj.RTO, SubObj.CTU, SubObj.CTUD};
		for(SubObj kind : kinds)
		{
			LadderLine block = place(kind);
			cell(block, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
			setN(0, 7);
			setN(1, 5);
			setN(2, 9);
			input(0, true);
			scans(2, block);
			input(0, false);
			scans(2, block);
			assertEquals(kind + " N7:0", 7, n(0));
			assertEquals(kind + " N7:1", 5, n(1));
		}
	}

	@Test
	public void moveCopyFillAndScaleWriteTheWordsTheirOperandsName()
	{
		// MOV: source first, destination second; a REAL moved into an INT is truncated
		setF(0, 12.75f);
		scan(block(SubObj.MOV, NONE, NONE, op(REAL, 0, 0), op(INT, 0, 0)));
		assertEquals(12, n(0));
		scan(block(SubObj.MOV, -3, NONE, null, op(INT, 1, 0)));
		assertEquals(-3, n(1));
		// MVM: destination, source (constant B), mask (constant A)
		scan(block(SubObj.MVM, 0x0F0, 0x1234, op(INT, 2, 0)));
		assertEquals(0x030, n(2));
		// CLR zeroes its word
		scan(block(SubObj.CLR, NONE, NONE, null, op(INT, 2, 0)));
		assertEquals(0, n(2));

		// COP: source N7:10, destination N7:20, length 3, gated by NO I:0/0 and rising I:0/1
		for(int i = 0; i < 4; i++) setN(10 + i, 100 + i);
		LadderLine cop = block(SubObj.COP, 3, NONE, op(INT, 10, 0), op(INT, 20, 0));
		cell(cop, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		cell(cop, 2, SubObj.RISING, TypeFile.INPUT, 0, 1);
		input(0, true);
		input(1, true);
		scan(cop);
		assertEquals(100, n(20));
		assertEquals(102, n(22));
		assertEquals(0, n(23));
		// a length past the end of the 50-word file is cut at the file's end
		setN(47, 7);
		setN(48, 8);
		setN(49, 9);
		scan(block(SubObj.COP, 10, NONE, op(INT, 47, 0), op(INT, 30, 0)));
		assertEquals(9, n(32));
		assertEquals(0, n(33));
		// FLL: source (constant B), destination, length (constant A), cut at the file's end too
		scan(block(SubObj.FLL, 5, 4, null, op(INT, 47, 0)));
		assertEquals(4, n(47));
		assertEquals(4, n(49));
		assertEquals(0, n(46));

		// SCL: source * rate / 10000 + offset
		setN(3, 500);
		scan(block(SubObj.SCL, 20000, 7, op(INT, 3, 0), null, null, op(INT, 4, 0)));
		assertEquals(1007, n(4));

		// SCP: 0..1000 onto 4..20 clamps at the ends; a flat input range gives the scale minimum
		LandSpace.useConstant3 = true;
		LandSpace.constantC = 4;
		LandSpace.useConstant4 = true;
		LandSpace.constantD = 20;
		LadderLine scp = block(SubObj.SCP, 0, 1000, op(INT, 5, 0), null, null, null, null, op(REAL, 1, 0));
		setN(5, 500);
		scan(scp);
		assertEquals(12f, f(1), 1e-5f);
		setN(5, 2000);
		scan(scp);
		assertEquals(20f, f(1), 0f);
		setN(5, -10);
		scan(scp);
		assertEquals(4f, f(1), 0f);
		LandSpace.useConstant3 = true;
		LandSpace.constantC = 4;
		LandSpace.useConstant4 = true;
		LandSpace.constantD = 20;
		LadderLine flat = block(SubObj.SCP, 100, 100, op(INT, 5, 0), null, null, null, null, op(REAL, 2, 0));
		setN(5, 500);
		scan(flat);
		assertEquals(4f, f(2), 0f);
	}

	@Test
	public void sequencersStepOncePerRungEdgeAndWrapAfterTheirLength()
	{
		// control bits: 9 EN, 7 DN, 5 ER, 2 FD; word 0 POS, word 1 LEN (constant C)
		for(int i = 1; i <= 3; i++) setN(20 + i, 0x11 * i);
		LandSpace.constantC = 3;
		// SQO: file #N7:20, mask constant 0x0F, destination N7:30, control R6:0 (constant B)
		LadderLine sqo = block(SubObj.SQO, 0x0F, 0, op(INT, 20, 0), null, op(INT, 30, 0));
		cell(sqo, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		int[] expected = {1, 2, 3, 1};
		for(int step : expected)
		{
			input(0, true);
			scan(sqo);
			scan(sqo);
			assertEquals(step, data.getWord(TypeFile.CONTROL, 0, 0));
			assertEquals(step, n(30));
			assertEquals(step == 3, ctl(0, 7));
			input(0, false);
			scan(sqo);
		}

		// SQC: file #N7:20 masked with N7:31 against source N7:32 sets FD on a match
		setN(31, 0xFF);
		setN(32, 0x22);
		LandSpace.constantC = 3;
		LadderLine sqc = block(SubObj.SQC, NONE, 1, op(INT, 20, 0), op(INT, 31, 0), op(INT, 32, 0));
		cell(sqc, 1, SubObj.NO, TypeFile.INPUT, 0, 0);
		input(0, true);
		scan(sqc);
		assertFalse(ctl(1, 2));
		input(0, false);
		scan(sqc);
		input(0, true);
		scan(sqc);
		assertTrue(ctl(1, 2));

		// SQL: loads source constant 9 into the next position of file #N7:40
		LandSpace.constantC = 2;
		LadderLine sql = block(SubObj.SQL, 9, 2, op(INT, 40, 0));
		scan(sql);
		assertEquals(9, n(41));
		assertEquals(0, n(42));

		// a file that runs past the end of the data file steps only within it: #N7:48 holds two
		// words, so with LEN 5 the position stays at 1, done there, and wraps to 1 again
		LandSpace.constantC = 5;
		LadderLine near = block(SubObj.SQO, 0xFF, 3, op(INT, 48, 0), null, op(INT, 33, 0));
		setN(49, 0x49);
		scan(near);
		assertEquals(1, data.getWord(TypeFile.CONTROL, 3, 0));
		assertTrue(ctl(3, 7));
		assertEquals(0x49, n(33));

		// a length of 0 is an error and nothing steps
		LandSpace.constantC = 0;
		scan(block(SubObj.SQO, 0xFF, 4, op(INT, 20, 0), null, op(INT, 34, 0)));
		assertTrue(ctl(4, 5));
		assertEquals(0, data.getWord(TypeFile.CONTROL, 4, 0));
	}

	@Test
	public void timersTimeOverScansAsEachKindDoes()
	{
		// timer bits: 5 EN, 4 TT, 3 DN, 2 time base 0.1 s; word 0 ACC, word 1 PRE
		LadderLine ton = timer(SubObj.TON, 0, 1);
		LadderLine tonTenths = timer(SubObj.TON, 1, 5);
		data.setBit(TypeFile.TIMER, 1, 2, true);
		LadderLine tof = timer(SubObj.TOF, 2, 1);
		LadderLine tp = timer(SubObj.TP, 3, 1);
		LadderLine rto = timer(SubObj.RTO, 4, 1);
		cell(rto, 1, 1, SubObj.NO, TypeFile.INPUT, 0, 7);
		LadderLine[] all = {ton, tonTenths, tof, tp, rto};

		input(0, true);
		scans(1, all);
		assertTrue(tmr(0, 5));
		assertTrue(tmr(0, 4));
		assertTrue(tmr(3, 4));
		assertTrue(tmr(2, 3));
		scans(2, all);
		// TON: half a second in 0.1 s units is done, ACC in tenths; the 1 s one is not
		assertTrue(tmr(1, 3));
		assertEquals(5, acc(TypeFile.TIMER, 1));
		assertFalse(tmr(0, 3));
		input(0, false);
		scans(1, all);
		// rung dropped: TON resets; TOF starts timing and stays done; TP keeps its pulse;
		// RTO stops timing but keeps its 0.75 s
		assertFalse(tmr(0, 5));
		assertEquals(0, acc(TypeFile.TIMER, 0));
		assertTrue(tmr(2, 4));
		assertTrue(tmr(2, 3));
		assertTrue(tmr(3, 4));
		assertFalse(tmr(4, 5));
		assertFalse(tmr(4, 3));

		scans(1, all);
		// TP ends after its preset: TT drops and DN shows for that one scan
		assertFalse(tmr(3, 4));
		assertTrue(tmr(3, 3));
		scans(1, all);
		assertFalse(tmr(3, 3));
		assertTrue(tmr(2, 3));
		scans(2, all);
		// TOF is done timing after 1 s off: DN drops
		assertFalse(tmr(2, 3));
		assertFalse(tmr(2, 4));

		// TON clamps at its preset; RTO adds on to what it kept and gets done after 1 s in all
		input(0, true);
		scans(5, ton);
		assertTrue(tmr(0, 3));
		assertFalse(tmr(0, 4));
		assertEquals(1, acc(TypeFile.TIMER, 0));
		scans(1, rto);
		assertTrue(tmr(4, 3));
		assertEquals(1, acc(TypeFile.TIMER, 4));
		// its reset line clears it
		input(7, true);
		scans(1, rto);
		assertFalse(tmr(4, 3));
		assertEquals(0, acc(TypeFile.TIMER, 4));

		// TOF: the rung coming back while it times re-arms it, and a new drop times a whole second
		input(0, false);
		input(7, false);
		scans(1, tof);
		scans(3, tof);
		input(0, true);
		scans(1, tof);
		input(0, false);
		scans(4, tof);
		assertTrue(tmr(2, 3));
		scans(1, tof);
		assertFalse(tmr(2, 3));
	}

	@Test
	public void anAccumulatorEditedWhileTimingIsReadInTheTimersBase()
	{
		// RTO and TON on the 0.1 s base with a 5 s preset: ACC set to 40 tenths goes on from 4 s
		LadderLine rto = timer(SubObj.RTO, 0, 50);
		cell(rto, 1, 1, SubObj.NO, TypeFile.INPUT, 0, 7);
		LadderLine ton = timer(SubObj.TON, 1, 50);
		data.setBit(TypeFile.TIMER, 0, 2, true);
		data.setBit(TypeFile.TIMER, 1, 2, true);
		input(0, true);
		scans(1, rto, ton);
		data.setWord(TypeFile.TIMER, 0, 0, 40);
		data.setWord(TypeFile.TIMER, 1, 0, 40);
		scans(1, rto, ton);
		assertFalse(tmr(0, 3));
		assertEquals(42, acc(TypeFile.TIMER, 0));
		assertFalse(tmr(1, 3));
		assertEquals(42, acc(TypeFile.TIMER, 1));
	}

	@Test
	public void countersCountRisingEdgesAndStopAtTheirLimits()
	{
		// counter bits: 7 CU, 6 CD, 5 DN, 4 OV, 3 UN; word 0 ACC, word 1 PRE
		LadderLine ctu = timer(SubObj.CTU, 0, 2);
		cell(ctu, 1, 1, SubObj.NO, TypeFile.INPUT, 0, 7);
		LadderLine ctud = timer(SubObj.CTUD, 1, 0);
		cell(ctud, 1, 1, SubObj.NO, TypeFile.INPUT, 0, 1);
		cell(ctud, 2, 1, SubObj.NO, TypeFile.INPUT, 0, 7);

		for(boolean in : new boolean[]{true, true, false, true})
		{
			input(0, in);
			scan(ctu);
		}
		assertEquals(2, acc(TypeFile.COUNTER, 0));
		assertTrue(data.getBit(TypeFile.COUNTER, 0, 5));
		input(7, true);
		scan(ctu);
		assertEquals(0, acc(TypeFile.COUNTER, 0));
		assertFalse(data.getBit(TypeFile.COUNTER, 0, 5));
		input(7, false);

		// at 32767 a count sets OV and goes no further
		data.setWord(TypeFile.COUNTER, 0, 0, 32766);
		for(boolean in : new boolean[]{false, true, false, true})
		{
			input(0, in);
			scan(ctu);
		}
		assertEquals(32767, acc(TypeFile.COUNTER, 0));
		assertTrue(data.getBit(TypeFile.COUNTER, 0, 4));

		// CTUD: down edges stop at -32768 with UN set; an up edge leaves UN; DN is ACC >= PRE
		input(0, false);
		data.setWord(TypeFile.COUNTER, 1, 0, -32767);
		for(boolean in : new boolean[]{true, false, true, false})
		{
			input(1, in);
			scan(ctud);
		}
		assertEquals(-32768, acc(TypeFile.COUNTER, 1));
		assertTrue(data.getBit(TypeFile.COUNTER, 1, 3));
		assertFalse(data.getBit(TypeFile.COUNTER, 1, 5));
		input(0, true);
		scan(ctud);
		assertEquals(-32767, acc(TypeFile.COUNTER, 1));
		assertFalse(data.getBit(TypeFile.COUNTER, 1, 3));
		input(7, true);
		scan(ctud);
		assertEquals(0, acc(TypeFile.COUNTER, 1));
		assertTrue(data.getBit(TypeFile.COUNTER, 1, 5));
	}

	@Test
	public void immediateBlocksLeaveTheScanAloneAndGenerateTheirUpdate()
	{
		// IIM on I:1 with mask constant 0x00FF, IOM on O:0 with mask N7:0, REF
		LadderLine iim = block(SubObj.IIM, 0xFF, NONE, op(IN, 1, 0));
		LadderLine iom = block(SubObj.IOM, NONE, NONE, op(OUT, 0, 0), op(INT, 0, 0));
		LadderLine ref = place(SubObj.REF);
		input(0, true);
		setN(0, 0x0F);
		assertFalse(iim.runFrom(0, 0.1f) || iom.runFrom(0, 0.1f) || ref.runFrom(0, 0.1f));
		assertFalse(LandSpace.simulationPaused);
		assertEquals(1, data.getWord(TypeFile.INPUT, 0, 0));
		assertEquals(0, data.getWord(TypeFile.OUTPUT, 0, 0));

		// on a Mega or Due only word 0 is the first port; an UNO always uses it
		LandSpace.boardFamily = LandSpace.BoardFamily.UNO_NANO_LEO;
		String uno = generated(iim);
		assertTrue(uno, uno.contains("int16_t tempMask = 255;"));
		assertTrue(uno, uno.contains("updateInput(true, true, tempMask);"));
		LandSpace.boardFamily = LandSpace.BoardFamily.MEGA;
		assertTrue(generated(iim).contains("updateInput(false, true, tempMask);"));
		assertTrue(generated(iom).contains("updateOutput(true, true, tempMask);"));
		LandSpace.boardFamily = LandSpace.BoardFamily.UNO_NANO_LEO;
		assertTrue(generated(ref).contains("updateRegisters();"));

		// TND behind a NO contact on I:0/5 ends the scan only while the contact passes
		LadderLine tnd = place(SubObj.TND);
		cell(tnd, 1, SubObj.NO, TypeFile.INPUT, 0, 5);
		input(5, false);
		scan(tnd);
		assertFalse(LandSpace.simulationPaused);
		input(5, true);
		scan(tnd);
		assertTrue(LandSpace.simulationPaused);
		LandSpace.simulationPaused = false;
		// behind a rising contact on I:0/6, only on the edge scan
		LadderLine tndEdge = place(SubObj.TND);
		cell(tndEdge, 1, SubObj.RISING, TypeFile.INPUT, 0, 6);
		input(6, true);
		scan(tndEdge);
		assertTrue(LandSpace.simulationPaused);
		LandSpace.simulationPaused = false;
		scan(tndEdge);
		assertFalse(LandSpace.simulationPaused);
	}

	/** Opens a block for EDIT the way the editor does: the block picked by a touch on its body, then the EDIT action. */
	void edit(LadderLine line)
	{
		assertTrue(line.selectAt(10f, line.getElements().get(0).getTopRow() + 0.5f));
		LandSpace.editAction = LandSpace.EditAction.EDIT;
		line.update(0f, false, 20f, 20f);
		LandSpace.editAction = LandSpace.EditAction.IDLE;
		LandSpace.blockDialogPending = false;
	}

	@Test
	public void editHandsABlocksOperandsBackAndDeleteRemovesItsContact()
	{
		// MUL N7:1 = N7:2 * N7:3 and ASN N7:4 = asin(N7:5) come back to the dialog with their words
		edit(block(SubObj.MUL, NONE, NONE, op(INT, 1, 0), op(INT, 2, 0), op(INT, 3, 0)));
		assertEquals("1 2 3", LandSpace.op1WordOrig + " " + LandSpace.op2WordOrig + " " + LandSpace.op3WordOrig);
		edit(block(SubObj.ASN, NONE, NONE, op(INT, 4, 0), op(INT, 5, 0)));
		assertEquals("4 5", LandSpace.op1WordOrig + " " + LandSpace.op2WordOrig);

		// a contact B3:3/5 on an ATN's rung line hands over its own address, not the block's
		LadderLine atn = block(SubObj.ATN, NONE, NONE, op(INT, 1, 0), op(INT, 2, 0));
		cell(atn, 2, SubObj.NC, TypeFile.BINARY, 3, 5);
		SubBlockBase block = atn.getElements().get(0);
		assertEquals("2 3 5", block.findSubBlock(0, 2, 0) + " " + block.countSubBlocks(0, 2, 0) + " " + block.getSubBlockState(0, 2, 0));

		// DELETE on a NEG's or ROR's contact takes it off the rung line
		for(SubObj kind : new SubObj[]{SubObj.NEG, SubObj.ROR})
		{
			LadderLine line = block(kind, 1, 1, op(INT, 1, 0), op(INT, 2, 0));
			cell(line, 2, SubObj.NC, TypeFile.BINARY, 3, 5);
			assertTrue(generated(line).contains("!b3_5"));
			LandSpace.deleteRequested = true;
			LandSpace.selectedLine = 0;
			LandSpace.placedLine = 0;
			LandSpace.placedColumn = 2;
			LandSpace.placedTool = SubObj.NC;
			LandSpace.editAction = LandSpace.EditAction.DELETE;
			line.update(0f, false, 20f, 20f);
			assertFalse(kind.toString(), generated(line).contains("b3_5"));
		}
	}
}
