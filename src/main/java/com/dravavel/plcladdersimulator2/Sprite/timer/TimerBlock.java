/*
 * Models a retentive on-delay timer instruction on the ladder canvas as two rung lines: an enable
 * row and a reset row. In each row, cells 1–7 hold series contacts, cell 0 is the power rail,
 * cells 8–11 the bus into the box and cells 12–13 the outputs. When updateLayout runs with
 * runLogic, it powers the rails and calls solveLogic to light cells from live contact states.
 * setScrollY advances the simulated time and writes the accumulator, done, timing-output and
 * previous-run values into the bound timer word in LandSpace.ladderData. describeValue emits
 * Arduino code that repeats this behaviour with millis(). onSelect snapshots the binding so
 * onDeselect can restore it, and containsPoint rebuilds the labels that getSubBlocks hands out.
 */
package com.dravavel.plcladdersimulator2.Sprite.timer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

/**
 * Cells are addressed by fixed positions up to index 13 on both lines, so each line must hold at
 * least 14 sub-blocks for the loops and get calls below to stay in range.
 */
public class TimerBlock extends SubBlockBase {

	/**
	 * Box captions and values, cleared and rebuilt on every containsPoint call and returned by
	 * getSubBlocks outside comment mode.
	 */
	private Array<LabeledPoint> labels;
	/**
	 * Holds the single comment label, also rebuilt by containsPoint, and returned by getSubBlocks
	 * in comment mode.
	 */
	private Array<LabeledPoint> commentLabels;

	/**
	 * With wordIndex and accumSlot, the timer address this block reads and writes; set by
	 * initLayout and setupTimer and restored from the saved records by onDeselect.
	 */
	private LandSpace.TypeFile fileType;

	/**
	 * True while the enable row keeps the timer running; setScrollY stores it into bit 5 of the
	 * timer word at the end of each step, so the next step reads it back as the previous run
	 * state.
	 */
	private boolean timing;
	private int wordIndex;
	/**
	 * Entry index passed with the timer address to records and code emitters; initLayout and
	 * setupTimer set it to 0, while onDeselect loads it from the saved record.
	 */
	private int accumSlot;
	/**
	 * Simulated accumulated time in seconds, kept as a float so fractions carry across steps even
	 * though word 0 stores only an int.
	 */
	private float elapsedTime;
	/**
	 * Holds the int that setScrollY last wrote to word 0; a different value in word 0 at the next
	 * step means it was changed elsewhere, and elapsedTime is reloaded from it.
	 */
	private int lastPreset;
	/**
	 * Address text from ArduinoCodeGen.formatAddress, shown by formatLabel for column 0 and placed
	 * as a value label by containsPoint.
	 */
	private String tagName;

	/**
	 * Exactly two lines built in initLayout: index 0 is the enable row, index 1 the reset row.
	 */
	public Array<RungLine> blocks;

	/**
	 * Upper bound for deltaX when dropping a contact; only isContactTool writes it (15), so it
	 * stays 0 until a contact tool has been checked.
	 */
	private float maxDragDistance;

	public TimerBlock(TextureAtlas atlas, Vector2 startPos, Vector2 endPos, int ind) {
		super(atlas, startPos, endPos, ind);
	}

	/**
	 * Computes on-screen energizing only, from live contact states: checkActiveNow gives the
	 * current state and getActiveNow the stored previous one. Each contact ANDs into its row's
	 * running result, so a cell is lit only when it and every contact to its left pass. Timer
	 * values are changed only in setScrollY; here they are just read to light the bus and outputs.
	 */
	private void solveLogic() {
		boolean con1 = true;
		boolean con2 = true;

		// Positions 1–7 are the contact cells; any other sub-object kind, such as a plain line,
		// leaves the running result unchanged.
		for (int x = 1; x < 8; x++) {
			switch (blocks.get(0).subBlocks.get(x).subObj) {

				case NC:
					if (blocks.get(0).subBlocks.get(x).checkActiveNow()) {
						con1 = false;
					}
					break;

				case NO:
					if (!blocks.get(0).subBlocks.get(x).checkActiveNow()) {
						con1 = false;
					}
					break;

				// A rising contact passes only when curr is true and past is false; the other
				// three combinations open the row. For example, past=false and curr=true keeps
				// con1 true.
				case RISING:
					boolean past = blocks.get(0).subBlocks.get(x).getActiveNow();
					boolean curr = blocks.get(0).subBlocks.get(x).checkActiveNow();

					if (!curr && past || curr && past || !curr && !past) {
						con1 = false;
					}

					break;

				// Mirror of the rising case: only past=true with curr=false passes.
				case FALLING:
					boolean past2 = blocks.get(0).subBlocks.get(x).getActiveNow();
					boolean curr2 = blocks.get(0).subBlocks.get(x).checkActiveNow();

					if (curr2 && !past2 || curr2 && past2 || !curr2 && !past2) {
						con1 = false;
					}

					break;
			}

			switch (blocks.get(1).subBlocks.get(x).subObj) {

				case NC:
					if (blocks.get(1).subBlocks.get(x).checkActiveNow()) {
						con2 = false;
					}
					break;

				case NO:
					if (!blocks.get(1).subBlocks.get(x).checkActiveNow()) {
						con2 = false;
					}
					break;

				case RISING:
					boolean past = blocks.get(1).subBlocks.get(x).getActiveNow();
					boolean curr = blocks.get(1).subBlocks.get(x).checkActiveNow();

					if (!curr && past || curr && past || !curr && !past) {
						con2 = false;
					}

					break;

				case FALLING:
					boolean past2 = blocks.get(1).subBlocks.get(x).getActiveNow();
					boolean curr2 = blocks.get(1).subBlocks.get(x).checkActiveNow();

					if (curr2 && !past2 || curr2 && past2 || !curr2 && !past2) {
						con2 = false;
					}

					break;
			}

			// Energizing after the switch lights each cell with the AND up to and including
			// itself, so once a contact opens, every later cell on that row stays dark.
			blocks.get(0).subBlocks.get(x).setEnergized(con1);
			blocks.get(1).subBlocks.get(x).setEnergized(con2);

		}

		// Bit 3 is the done flag that setScrollY sets when the accumulated time reaches the
		// preset.
		boolean done = LandSpace.ladderData.getBit(fileType, wordIndex, 3);

		// The bus stays lit after the enable row opens if done is already set; both bus rows
		// follow this one value.
		setMidBus(con1 | done);

		// Row 0's output cells mirror done.
		setOutputsRow0(done);
		// Row 1's outputs show bit 4, which setScrollY keeps high only while timing and not done.
		setOutputsRow1(LandSpace.ladderData.getBit(fileType, wordIndex, 4));
	}

	/**
	 * Binds the block to the timer word chosen in the dialog. constantB becomes the preset in
	 * word 1.
	 */
	private void setupTimer() {


		// Runs from isConnectable when cell 0 is touched and no comment is pending. The int casts
		// truncate the dialog constants: constantA 4.0 with constantB 250.0 binds timer word 4 and
		// stores 250 as the preset in word 1.
		fileType = LandSpace.TypeFile.TIMER;
		wordIndex = (int) LandSpace.constantA;
		accumSlot = 0;

		tagName = ArduinoCodeGen.formatAddress(fileType, wordIndex, 0, false);

		// Each lookup(3) call and the resetSubBlock(13) after it run with selectedAddress at the
		// new word; selectedElement is 3 for row 0's call and 4 for row 1's.
		LandSpace.selectedAddress = wordIndex;
		LandSpace.selectedElement = 3;
		LandSpace.ladderData.lookup(3);
		blocks.get(0).resetSubBlock(13);

		LandSpace.selectedElement = 4;
		LandSpace.ladderData.lookup(3);
		blocks.get(1).resetSubBlock(13);

		int bitVal = (int) LandSpace.constantB;
		LandSpace.ladderData.setWord(fileType, wordIndex, 1, bitVal);

		// Refreshes both lines with updateAll after the rebinding.
		clearSubBlocks();
	}

	/**
	 * Linear scan with Vector3.equals; an empty array returns true. describeValue uses it so each
	 * contact variable is declared once.
	 */
	private boolean notContains(Array<Vector3> data, Vector3 chk) {
		boolean con = true;

		int size = data.size;

		if (size > 0) {

			for (int x = 0; x < size; x++) {

				if (chk.equals(data.get(x))) {
					con = false;
				}
			}
		}

		return con;
	}

	/**
	 * Energizes only cell 0 of each line; updateLayout turns it on in simulation mode and off
	 * otherwise.
	 */
	private void setPower(boolean on) {
		int size = blocks.size;

		if (size > 0) {

			for (int x = 0; x < size; x++) {

				blocks.get(x).subBlocks.get(0).setEnergized(on);
			}
		}
	}

	/**
	 * Lights cells 8–11 on both rows at once, so the reset row's bus follows the enable result as
	 * well.
	 */
	private void setMidBus(boolean on) {
		for (int x = 8; x < 12; x++) {

			blocks.get(0).subBlocks.get(x).setEnergized(on);
			blocks.get(1).subBlocks.get(x).setEnergized(on);
		}
	}

	/**
	 * Cells 12 and 13 inclusive on row 0.
	 */
	private void setOutputsRow0(boolean on) {
		for (int x = 12; x <= 13; x++) {

			blocks.get(0).subBlocks.get(x).setEnergized(on);
		}
	}

	/**
	 * Cells 12 and 13 inclusive on row 1.
	 */
	private void setOutputsRow1(boolean on) {
		for (int x = 12; x <= 13; x++) {

			blocks.get(1).subBlocks.get(x).setEnergized(on);
		}
	}

	/**
	 * Returns true for the four contact tools and, as a side effect, sets maxDragDistance to 15.
	 * updateLayout depends on this call running before it compares deltaX with maxDragDistance.
	 */
	public boolean isContactTool() {
		boolean con = false;

		switch (LandSpace.selectedTool) {

			case NC:
			case NO:
			case RISING:
			case FALLING:

				maxDragDistance = 15f;

				con = true;
				break;
		}

		return con;
	}

	/**
	 * Emits an Arduino function named rtoR<ind>r<row> into LandSpace.functionCode and its
	 * prototype into prototypeCode, then returns the statement that calls it under if(!inJump).
	 * Row 0's contacts become the lineState expression and row 1's become lineState2; a row with
	 * no contacts becomes true. For target languages other than ARDUINO, no header, call or timer
	 * body is built, and the returned call string is empty.
	 */
	@Override
	public String describeValue(int ind, int row, float data) {
		StringBuilder exp = new StringBuilder();//expression
		StringBuilder exp2 = new StringBuilder();//expression

		StringBuilder var = new StringBuilder();//function body
		StringBuilder exp3 = new StringBuilder();//call statement

		// history and names grow together only when a new key is found, so names.get(a) is the
		// variable for history.get(a); the declaration loop below relies on this pairing.
		Array<Vector3> history = new Array<>();
		Array<String> names = new Array<>();
		Array<String> rowLines = new Array<>();

		String lineState = new String();

		switch (LandSpace.targetLanguage) {

			case ARDUINO:

				var.append("void rtoR" + ind + "r" + row + "(){");

				LandSpace.prototypeCode.append("void rtoR" + ind + "r" + row + "();");
				LandSpace.prototypeCode.append("\n");

				exp3.append("\t");
				exp3.append("if(!inJump)");
				exp3.append("\n");
				exp3.append("\t");
				exp3.append("\t");
				exp3.append("\t");
				exp3.append("rtoR" + ind + "r" + row + "();");

				break;
		}

		var.append(" \n");
		var.append(" \n");

		// Each column is handled for row 0 and then row 1, so a contact used in several cells is
		// declared once but appears in every expression that uses it.
		for (int x = 1; x < 8; x++) {

			boolean con = false;//if contact should be checked

			switch (blocks.get(0).subBlocks.get(x).subObj) {

				case NC:
				case NO:
				case RISING:
				case FALLING:
					con = true;
					break;
			}

			if (con) {

				LandSpace.TypeFile type = blocks.get(0).subBlocks.get(x).fileType;
				char letter = LadderLogic.toFileLetter(type);
				int chosenType = LadderLogic.toFileCode(type);
				int slot = blocks.get(0).subBlocks.get(x).column;
				int bit = blocks.get(0).subBlocks.get(x).row;

				switch (blocks.get(0).subBlocks.get(x).subObj) {

					case NO:

						int code;

						// The key is (file code, slot, bit), shared by NO and NC contacts on the
						// same address. An NO at slot 1 bit 2 used twice gives one declaration of
						// letter+"1_2" but two terms in the expression; an NC there reuses that
						// variable with a leading '!'.
						if (notContains(history, new Vector3(chosenType, slot, bit))) {
							history.add(new Vector3(chosenType, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con1 = "" + letter + slot + "_" + bit;

						if (code == 1) {

							names.add(con1);
						}

						if (exp.length() > 0) {
							exp.append(" &");
						}

						exp.append(" " + con1);

						break;

					case NC:

						if (notContains(history, new Vector3(chosenType, slot, bit))) {
							history.add(new Vector3(chosenType, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con2 = "" + letter + slot + "_" + bit;

						if (code == 1) {

							names.add(con2);
						}

						if (exp.length() > 0) {
							exp.append(" &");
						}

						exp.append(" !" + con2);

						break;

					case RISING:

						// Edge contacts key on getSlotCode instead of the file code, so an edge
						// contact and a plain contact on the same address get separate variables,
						// suffixed rs (rising) or fl (falling); their declarations read getBitWord
						// with that slot code.
						int code1 = LadderLogic.getSlotCode(chosenType, true);

						if (notContains(history, new Vector3(code1, slot, bit))) {
							history.add(new Vector3(code1, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con3 = "" + letter + slot + "_" + bit + "rs";

						if (code == 1) {

							names.add(con3);
						}

						if (exp.length() > 0) {
							exp.append(" &");
						}

						exp.append(" " + con3);
						break;

					case FALLING:

						int code2 = LadderLogic.getSlotCode(chosenType, false);

						if (notContains(history, new Vector3(code2, slot, bit))) {
							history.add(new Vector3(code2, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con4 = "" + letter + slot + "_" + bit + "fl";

						if (code == 1) {

							names.add(con4);
						}

						if (exp.length() > 0) {
							exp.append(" &");
						}

						exp.append(" " + con4);
						break;
				}
			}

			boolean checkSecond = false;//if contact should be checked

			switch (blocks.get(1).subBlocks.get(x).subObj) {

				case NC:
				case NO:
				case RISING:
				case FALLING:
					checkSecond = true;
					break;
			}

			if (checkSecond) {

				LandSpace.TypeFile type = blocks.get(1).subBlocks.get(x).fileType;
				char letter = LadderLogic.toFileLetter(type);
				int chosenType = LadderLogic.toFileCode(type);
				int slot = blocks.get(1).subBlocks.get(x).column;
				int bit = blocks.get(1).subBlocks.get(x).row;

				switch (blocks.get(1).subBlocks.get(x).subObj) {

					case NO:

						int code;

						if (notContains(history, new Vector3(chosenType, slot, bit))) {
							history.add(new Vector3(chosenType, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con1 = "" + letter + slot + "_" + bit;

						if (code == 1) {
							names.add(con1);
						}

						if (exp2.length() > 0) {
							exp2.append(" &");
						}

						exp2.append(" " + con1);

						break;

					case NC:

						if (notContains(history, new Vector3(chosenType, slot, bit))) {
							history.add(new Vector3(chosenType, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con2 = "" + letter + slot + "_" + bit;

						if (code == 1) {
							names.add(con2);
						}

						if (exp2.length() > 0) {
							exp2.append(" &");
						}

						exp2.append(" !" + con2);

						break;

					case RISING:

						int code1 = LadderLogic.getSlotCode(chosenType, true);

						if (notContains(history, new Vector3(code1, slot, bit))) {
							history.add(new Vector3(code1, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con3 = "" + letter + slot + "_" + bit + "rs";

						if (code == 1) {
							names.add(con3);
						}

						if (exp2.length() > 0) {
							exp2.append(" &");
						}

						exp2.append(" " + con3);
						break;

					case FALLING:

						int code2 = LadderLogic.getSlotCode(chosenType, false);

						if (notContains(history, new Vector3(code2, slot, bit))) {
							history.add(new Vector3(code2, slot, bit));
							code = 1;
						} else {
							code = 0;
						}

						String con4 = "" + letter + slot + "_" + bit + "fl";

						if (code == 1) {
							names.add(con4);
						}

						if (exp2.length() > 0) {
							exp2.append(" &");
						}

						exp2.append(" " + con4);
						break;
				}
			}
		}

		// Turns the joined terms into a declaration. For example, terms " A", " &", " !B" give
		// "bool lineState =  A & !B;".
		if (exp.length() > 0) {

			switch (LandSpace.targetLanguage) {

				case ARDUINO:
					exp.insert(0, "bool lineState = ");
					exp.append(";");
					break;
			}

			rowLines.add(exp.toString());

		} else {

			switch (LandSpace.targetLanguage) {

				case ARDUINO:
					exp.append("bool lineState = true;");
					break;
			}

			rowLines.add(exp.toString());
		}

		if (exp2.length() > 0) {

			switch (LandSpace.targetLanguage) {

				case ARDUINO:
					exp2.insert(0, "bool lineState2 = ");
					exp2.append(";");
					break;
			}

			rowLines.add(exp2.toString());

		} else {

			switch (LandSpace.targetLanguage) {

				case ARDUINO:
					exp2.append("bool lineState2 = true;");
					break;
			}

			rowLines.add(exp2.toString());
		}

		// Declarations are written before the two lineState lines because those expressions
		// reference them.
		int size = history.size;

		if (size > 0) {

			for (int a = 0; a < size; a++) {

				int chosenType = (int) history.get(a).x;
				int slot = (int) history.get(a).y;
				int bit = (int) history.get(a).z;

				var.append("\t");

				switch (LandSpace.targetLanguage) {

					case ARDUINO:
						var.append("bool " + names.get(a) + " = getBitWord(" + chosenType + ", " + slot + ", " + bit + ");");
						break;

					case MICROPYTHON:
						var.append(names.get(a) + " = getBitWord(" + chosenType + ", " + slot + ", " + bit + ")");
						break;
				}

				var.append("\n");
			}
		}

		size = rowLines.size;

		if (size > 0) {

			for (int a = 0; a < size; a++) {

				var.append("\t");
				var.append(rowLines.get(a));
				var.append("\n");
			}
		}

		// As the generated code uses them, the timer fields by variableExpression index are: 0
		// displayed accumulator, 1 preset, 2 timebase flag, 3 done, 4 timing output, 5 previous
		// run state, 6 running, 7 last millis, 8 elapsed ms, 9 target ms.
		switch (LandSpace.targetLanguage) {

			case ARDUINO:

				var.append("\n");

				// On a rising enable (field 5 false, lineState true), timing starts and the target
				// is computed. On the default board with field 2 clear and preset 5: tempAcc 1, so
				// the target is 1*5*1000 = 5000 ms. With field 2 set, tempAcc 0.1 gives 500 ms.
				var.append("\tif(!" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 5, false, true, false) + " && lineState){\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 6, false, true, false) + " = true;\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 4, false, true, false) + " = true;\n");
				var.append("\n");
				var.append("\t\tfloat tempAcc = 1;\n");
				var.append("\t\tif(" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 2, false, true, false) + ")\n");//type

				switch (LandSpace.boardFamily) {

					case DUE:
						var.append("\t\t\ttempAcc = 0.01f;\n");
						break;

					case ESP32:
						var.append("\t\t\ttempAcc = 0.001f;\n");
						break;

					default:
						var.append("\t\t\ttempAcc = 0.1f;\n");
						break;
				}

				//should match the current timebase
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 9, false, true, false) + " = (uint32_t)(tempAcc * " + ArduinoCodeGen.variableExpression(fileType, wordIndex, 1, false, true, false) + " * (1000L));\n");
				// Restarting the millis reference means time spent stopped is not counted, while
				// field 8 keeps its value, so accumulation resumes where it left off.
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 7, false, true, false) + " = millis();\n");//prev milli
				var.append("\t}\n");

				// A falling enable stops running and clears the output but keeps fields 8 and 0.
				var.append("\telse if(" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 5, false, true, false) + " && !lineState){\n");//prev logic
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 6, false, true, false) + " = false;\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 4, false, true, false) + " = false;\n");
				var.append("\t}\n");
				var.append("\n");


				// While running and not done, the millis delta since the last pass is added to
				// field 8 and copied to field 0 before unit conversion.
				var.append("\tif(" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 6, false, true, false) + " && !" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 3, false, true, false) + "){\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 4, false, true, false) + " = true;\n");
				var.append("\n");
				var.append("\t\tint32_t tempTime = millis() - " + ArduinoCodeGen.variableExpression(fileType, wordIndex, 7, false, true, false) + ";\n");//temp time
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 7, false, true, false) + " = millis();\n");//prev milli
				var.append("\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 8, false, true, false) + " += tempTime;\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 0, false, true, false) + " = " + ArduinoCodeGen.variableExpression(fileType, wordIndex, 8, false, true, false) + ";\n");
				var.append("\n");

				// Reaching the target clamps elapsed time to it, sets done and stops running.
				var.append("\t\tif(" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 8, false, true, false) + " >= " + ArduinoCodeGen.variableExpression(fileType, wordIndex, 9, false, true, false) + "){\n");
				var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 6, false, true, false) + " = false;\n");
				var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 3, false, true, false) + " = true;\n");
				var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 4, false, true, false) + " = false;\n");
				var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 8, false, true, false) + " = " + ArduinoCodeGen.variableExpression(fileType, wordIndex, 9, false, true, false) + ";\n");
				var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 0, false, true, false) + " = " + ArduinoCodeGen.variableExpression(fileType, wordIndex, 8, false, true, false) + ";\n");
				var.append("\t\t}\n");
				var.append("\n");

				// Field 0 is converted from milliseconds: divided by 1000 when field 2 is clear.
				// When field 2 is set, the divisor is 100 on the default board, and 10 or 1 on DUE
				// or ESP32, paired with their tempAcc values above.
				var.append("\t\tif(" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 2, false, true, false) + ")\n");
				switch (LandSpace.boardFamily) {

					case DUE:
						var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 0, false, true, false) + " /= 10L;\n");
						break;

					case ESP32:
						var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 0, false, true, false) + " /= 1L;\n");
						break;

					default:
						var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 0, false, true, false) + " /= 100L;\n");
						break;
				}
				var.append("\t\telse\n");
				var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 0, false, true, false) + " /= 1000L;\n");
				var.append("\t}\n");
				var.append("\n");

				// The reset row clears running, done, the output, field 0 and field 8. Otherwise,
				// the output is forced low once done is set.
				var.append("\tif(lineState2){\n");//reset
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 6, false, true, false) + " = false;\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 3, false, true, false) + " = false;\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 4, false, true, false) + " = false;\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 0, false, true, false) + " = 0;\n");
				var.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 8, false, true, false) + " = 0;\n");
				var.append("\t}\n");

				var.append("\telse{\n");
				var.append("\t\tif(" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 3, false, true, false) + ")\n");
				var.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 4, false, true, false) + " = false;\n");
				var.append("\t}\n");

				// Saving running into the previous-state field at the end lets the next call
				// detect the enable edges at the top.
				var.append("\t" + ArduinoCodeGen.variableExpression(fileType, wordIndex, 5, false, true, false) + " = " + ArduinoCodeGen.variableExpression(fileType, wordIndex, 6, false, true, false) + ";\n");

				var.append("}\n");

				break;
		}

		// The function body goes to the shared functionCode buffer; only the call statement is
		// returned.
		LandSpace.functionCode.append(var.toString());
		LandSpace.functionCode.append(" \n");
		LandSpace.functionCode.append(" \n");

		return exp3.toString();
	}

	/**
	 * Column 0 shows the timer's own tag; other columns ask the given row's line, so row must be 0
	 * or 1.
	 */
	@Override
	public String formatLabel(int row, int col, int bit) {

		String data = "";

		if (col == 0) {
			data = tagName;
		} else {

			data = blocks.get(row).getNameTag(col);
		}

		return data;
	}

	/**
	 * With runLogic set, simulation mode powers the rails and recomputes energizing, and any other
	 * mode switches the rails off. resetSubBlocks then runs on both lines on every call, whether
	 * or not runLogic is set. In ADD mode, a contact drop is considered only when scrolling is
	 * enabled, placement is unlocked and deltaX lies strictly between 0.6 and maxDragDistance.
	 */
	@Override
	public void updateLayout(float dragX, boolean scrollEnabled, float deltaX, float deltaY, int dragIndex, boolean runLogic) {

		if (runLogic) {

			if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {

				setPower(true);//power rail on

				solveLogic();

			} else {

				setPower(false);
			}
		}

		for (RungLine bl : blocks) {

			bl.resetSubBlocks();
		}

		if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {

			LandSpace.postEditAction = LandSpace.editAction;

			// isContactTool must stay first in this condition because it sets maxDragDistance for
			// the later comparison. For example, deltaX 10 with a contact tool passes (0.6 < 10 <
			// 15), while deltaX 20 does not.
			if (isContactTool() && scrollEnabled && !LandSpace.placementLocked && deltaX < maxDragDistance && deltaX > 0.6f) {

				// indexAtY maps deltaX to a column and subBlockIndexAt maps deltaY to a line; -1
				// from either means there is no target.
				int correctSubIndex = indexAtY(deltaX);
				int proceedingIndex = subBlockIndexAt(deltaY);

				if (correctSubIndex > -1 && proceedingIndex > -1) {

					if (blocks.get(proceedingIndex).subBlocks.get(correctSubIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {

						if (blocks.get(proceedingIndex).subBlocks.get(correctSubIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {

							// The new contact is addressed as INPUT slot 0 bit 0, and the placed
							// tool, line and column are recorded in LandSpace.
							blocks.get(proceedingIndex).subBlocks.get(correctSubIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);

							LandSpace.placedTool = LandSpace.selectedTool;
							LandSpace.selectedLine = dragIndex;
							LandSpace.placedLine = proceedingIndex;
							LandSpace.placedColumn = correctSubIndex;
						}

						// Any hit on an empty cell ends the add action and flags a layout change,
						// even when the cell is not a plain line and nothing was placed.
						LandSpace.editAction = LandSpace.EditAction.IDLE;
						LandSpace.layoutChanged = true;
					}
				}
			}
		}
	}

	/**
	 * Index 0 stands for the box: a pending comment is consumed (flag cleared first) and applied
	 * as text; otherwise setupTimer takes the binding from the dialog constants. Any other index
	 * resets that cell on the given line.
	 */
	@Override
	public void isConnectable(int lineIndex, int subIndex) {

		if (subIndex == 0) {

			if (LandSpace.commentPending) {

				LandSpace.commentPending = false;

				setText(LandSpace.pendingComment);

			} else {

				setupTimer();
			}

		} else {

			blocks.get(lineIndex).resetSubBlock(subIndex);
		}
	}

	/**
	 * Draws every cell of both lines, then overlays the comment background in comment mode only.
	 */
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {

		for (int x = 0; x < blocks.size; x++) {

			for (LadderElementSprite sw : blocks.get(x).subBlocks) {

				sw.draw(batch);
			}
		}

		if (LandSpace.commentMode) {

			commentBackground.draw(batch);
		}
	}

	/**
	 * Each line is repositioned with its own index (0 or 1), not the block index. The comment
	 * background is shifted right by one scale unit.
	 */
	@Override
	public void reposition(Vector2 startPos, Vector2 endPos, int index) {

		startPosition = startPos;
		endPosition = endPos;
		baseIndex = index;

		int size = blocks.size;

		if (size > 0) {

			for (int x = 0; x < size; x++) {

				blocks.get(x).reposition(startPos, endPos, x);
			}
		}

		commentBackground.setPositions(new Vector2(startPos.x + (1 * LandSpace.scaleFactor), startPos.y), new Vector2(endPos.x + (1 * LandSpace.scaleFactor), endPos.y));
	}

	/**
	 * Always returns false, for any index.
	 */
	@Override
	public boolean resetSubBlock(int ind) {

		boolean con = false;

		return con;
	}

	/**
	 * Type 0 returns the bound word index and type 1 the preset from word 1; any other type
	 * returns 0.
	 */
	@Override
	public float getStart(int type) {

		float data = 0;

		switch (type) {

			case 0:
				data = wordIndex;
				break;

			case 1:
				data = LandSpace.ladderData.getWord(fileType, wordIndex, 1);
				break;
		}

		return data;
	}

	/**
	 * Row 0 returns the timer file's numeric code; other rows forward to line ind's getWord.
	 */
	@Override
	public int findSubBlock(int ind, int row, int col) {

		int value = 0;

		if (row == 0) {
			value = LadderLogic.toFileCode(fileType);
		} else {

			value = blocks.get(ind).getWord(row);
		}

		return value;
	}

	/**
	 * Advances the simulated timer by deltaY seconds per call unless paused. The row results use
	 * cached contact states (checkActiveCached, getActiveCached) rather than the live ones
	 * solveLogic reads, and cells are not energized here. Results are written back to the timer
	 * word: bit 5 running, bit 4 timing output, bit 3 done and word 0 the accumulator.
	 */
	@Override
	public void setScrollY(float deltaY) {

		if (!LandSpace.simulationPaused) {

			boolean con1 = true;
			boolean con2 = true;

			for (int x = 1; x < 8; x++) {

				switch (blocks.get(0).subBlocks.get(x).subObj) {

					case NC:
						if (blocks.get(0).subBlocks.get(x).checkActiveCached()) {
							con1 = false;
						}
						break;

					case NO:
						if (!blocks.get(0).subBlocks.get(x).checkActiveCached()) {
							con1 = false;
						}
						break;

					case RISING:
						boolean past = blocks.get(0).subBlocks.get(x).getActiveCached();
						boolean curr = blocks.get(0).subBlocks.get(x).checkActiveCached();

						if (!curr && past || curr && past || !curr && !past) {
							con1 = false;
						}

						break;

					case FALLING:
						boolean past2 = blocks.get(0).subBlocks.get(x).getActiveCached();
						boolean curr2 = blocks.get(0).subBlocks.get(x).checkActiveCached();

						if (curr2 && !past2 || curr2 && past2 || !curr2 && !past2) {
							con1 = false;
						}

						break;
				}

				switch (blocks.get(1).subBlocks.get(x).subObj) {

					case NC:
						if (blocks.get(1).subBlocks.get(x).checkActiveCached()) {
							con2 = false;
						}
						break;

					case NO:
						if (!blocks.get(1).subBlocks.get(x).checkActiveCached()) {
							con2 = false;
						}
						break;

					case RISING:
						boolean past = blocks.get(1).subBlocks.get(x).getActiveCached();
						boolean curr = blocks.get(1).subBlocks.get(x).checkActiveCached();

						if (!curr && past || curr && past || !curr && !past) {
							con2 = false;
						}

						break;

					case FALLING:
						boolean past2 = blocks.get(1).subBlocks.get(x).getActiveCached();
						boolean curr2 = blocks.get(1).subBlocks.get(x).checkActiveCached();

						if (curr2 && !past2 || curr2 && past2 || !curr2 && !past2) {
							con2 = false;
						}

						break;
				}
			}

			// Bit 5 holds the running flag stored by the previous step; comparing it with con1
			// detects enable edges.
			boolean setLogic = LandSpace.ladderData.getBit(fileType, wordIndex, 5);
			boolean logic = LandSpace.ladderData.getBit(fileType, wordIndex, 4);
			boolean done = LandSpace.ladderData.getBit(fileType, wordIndex, 3);
			boolean type = LandSpace.ladderData.getBit(fileType, wordIndex, 2);//bit 2 of first word on timer means: when high, timer is on 100ms
			// Word 0 is read as the accumulator and compared with the value this method last
			// wrote, so edits made elsewhere are picked up.
			int preset = LandSpace.ladderData.getWord(fileType, wordIndex, 0);
			float acc = elapsedTime;

			// When word 0 has changed, elapsedTime is rebuilt from it in seconds: with the
			// timebase bit set, word 0 = 37 gives 3.7 s; with it clear, 37 s.
			if (lastPreset != preset) {

				elapsedTime = type ? preset * 0.1f : preset;

				lastPreset = preset;
				acc = elapsedTime;
			}

			// A rising enable starts timing. A falling enable stops it but leaves elapsedTime,
			// which makes the timer retentive. While con1 stays the same, neither branch runs.
			if (!setLogic && con1) {

				timing = true;
				logic = true;

			} else if (setLogic && !con1) {

				timing = false;
				logic = false;
			}

			// After done, the edge check can set timing again, but done blocks this branch, so no
			// further time is added.
			if (timing && !done) {

				elapsedTime += deltaY;//delta time
				acc = elapsedTime;

				float amount = 1.0f;

				if (type) {
					amount *= 0.1f;
				}

				// The target is preset word 1 scaled by the timebase. With bit 2 set and preset
				// 50, amount is 0.1*50 = 5.0 s; once elapsedTime reaches 5.0, it is clamped there
				// and done is set.
				amount *= LandSpace.ladderData.getWord(fileType, wordIndex, 1);

				if (acc >= amount) {

					timing = false;
					elapsedTime = amount;

					acc = elapsedTime;

					logic = false;
					done = true;

				} else {

					logic = true;
				}
			}

			// Converts seconds back into tenths for the word. For example, 2.35 s becomes about
			// 23.5 and is stored as 23 by the int cast below.
			if (type) {

				acc /= 0.1f;
			}

			// The reset row overrides the results above: it zeroes time and clears done and the
			// output in the same step, but leaves timing as computed.
			if (con2) {

				elapsedTime = 0;

				logic = false;
				done = false;
				acc = 0f;

			} else if (done) {

				logic = false;
			}

			LandSpace.ladderData.setBit(fileType, wordIndex, 5, timing);
			LandSpace.ladderData.setBit(fileType, wordIndex, 4, logic);
			LandSpace.ladderData.setBit(fileType, wordIndex, 3, done);
			LandSpace.ladderData.setWord(fileType, wordIndex, 0, (int) acc);

			// Remembers the written accumulator so the next step's comparison sees no outside
			// change.
			lastPreset = (int) acc;
		}

		// Checked outside the pause test, so a global reset applies even while paused; the bits in
		// the timer word are left as they are.
		if (LandSpace.resetRequested) {

			timing = false;
			elapsedTime = 0;
			lastPreset = 0;

			LandSpace.ladderData.setWord(fileType, wordIndex, 0, 0);//accum slot 0
		}
	}

	@Override
	public void toggleSubBlock(int point, int counter) {

	}

	/**
	 * Emits the address of each contact on both rows with the flag true, then the timer address
	 * with accumSlot and the flag false, passing var and row to every emitAddressForBoards call.
	 */
	@Override
	public void setSubBlockValue(int var, int row, float setVal) {

		for (int x = 1; x < 8; x++) {

			switch (blocks.get(0).subBlocks.get(x).subObj) {

				case NO:
				case NC:
				case RISING:
				case FALLING:

					ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(x).fileType, blocks.get(0).subBlocks.get(x).column, blocks.get(0).subBlocks.get(x).row, true, var, row);

					break;
			}

			switch (blocks.get(1).subBlocks.get(x).subObj) {

				case NO:
				case NC:
				case RISING:
				case FALLING:

					ArduinoCodeGen.emitAddressForBoards(blocks.get(1).subBlocks.get(x).fileType, blocks.get(1).subBlocks.get(x).column, blocks.get(1).subBlocks.get(x).row, true, var, row);

					break;
			}
		}

		ArduinoCodeGen.emitAddressForBoards(fileType, wordIndex, accumSlot, false, var, row);
	}

	/**
	 * Row 0 returns the timer word index; other rows forward to line ind's getBit.
	 */
	@Override
	public int countSubBlocks(int ind, int row, int col) {

		int value = 0;

		if (row == 0) {
			value = wordIndex;
		} else {

			value = blocks.get(ind).getBit(row);
		}

		return value;
	}

	/**
	 * Forwards to activateSubBlock on the given line.
	 */
	@Override
	public void removeSubBlock(int ind, int row) {

		blocks.get(ind).activateSubBlock(row);
	}

	/**
	 * orient 0 returns accumSlot; other values forward to line ind's getBitEnabled.
	 */
	@Override
	public int getSubBlockState(int ind, int orient, int col) {

		int data = 0;

		if (orient == 0) {
			data = accumSlot;
		} else {

			data = blocks.get(ind).getBitEnabled(orient);
		}

		return data;
	}

	@Override
	public void clearSubBlock(int ind, int row) {

	}

	@Override
	public Vector2 getPointAt(float origX, float origY) {

		float value = -1;

		Vector2 data = new Vector2(-1, -1);

		int size = blocks.size;

		if (size > 0) {

			for (int x = 0; x < size; x++) {

				value = blocks.get(x).indexContaining(origX, origY);

				if (value != -1) {
					data.x = x;
					data.y = value;
					return data;
				}
			}

		} else {
			return data;
		}

		return data;
	}

	@Override
	public Vector2 getCornerPoint(float origX, float origY) {

		float value = -1;
		Vector2 data = new Vector2(-1, -1);

		int size = blocks.size;

		if (size > 0) {

			for (int x = 0; x < size; x++) {

				value = blocks.get(x).indexNear(origX, origY);

				if (value != -1) {
					data.x = x;
					data.y = value;

					if (x == 0) {

						switch (LandSpace.selectedObj) {

							case SUB_RUNG:
							case COIL:
							case NEGATE_COIL:
							case LATCH:
							case UNLATCH:
								LandSpace.selectedObj = LandSpace.SubObj.RUNG;
								break;
						}
					}

					return data;
				}
			}

		} else {
			return data;
		}

		return data;
	}

	@Override
	public boolean containsPoint(float origX, float origY) {

		boolean con = false;

		commentLabels.clear();

		Vector2 data = ArduinoCodeGen.toScreenPosition(origX, origY, commentBackground.getPosition());

		// The comment text is shown wrapped in C block-comment markers.
		commentLabels.add(new LabeledPoint(6, data, "/* " + wrappedText + " */"));

		labels.clear();

		int size = blocks.size;

		if (size > 0) {

			for (int x = 0; x < size; x++) {

				if (blocks.get(x).collectHits(origX, origY)) {

					labels.addAll(blocks.get(x).getHits());

					con = true;
				}
			}
		}

		data = blocks.get(0).getPoint(9, origX, origY);

		data.x -= 2f;
		data.y -= 5f;

		// "RTO" sits 2 left and 5 down from point 9. The caption column starts 44 left and 40
		// down, then steps down 35 once and 30 three times.
		labels.add(new LabeledPoint(0, new Vector2(data.x, data.y), "RTO"));//instruction

		data = blocks.get(0).getPoint(9, origX, origY);

		data.x -= 44f;
		data.y -= 40f;

		labels.add(new LabeledPoint(3, new Vector2(data.x, data.y), "Retentive On-Delay"));//instruction

		data.y -= 35f;

		labels.add(new LabeledPoint(3, new Vector2(data.x, data.y), "Timer"));//instruction

		data.y -= 30f;

		labels.add(new LabeledPoint(3, new Vector2(data.x, data.y), "Timer Base"));//timer base

		data.y -= 30f;

		labels.add(new LabeledPoint(3, new Vector2(data.x, data.y), "Preset"));//preset

		data.y -= 30f;

		labels.add(new LabeledPoint(3, new Vector2(data.x, data.y), "Accum"));//accumulator

		data = blocks.get(0).getPoint(8, origX, origY);

		data.x -= 38F;
		data.y -= 45f;

		// Input captions are placed from point 8; RESET sits 120 below EN.
		labels.add(new LabeledPoint(5, new Vector2(data.x, data.y), "EN"));//input label

		data.y -= 120f;

		labels.add(new LabeledPoint(5, new Vector2(data.x, data.y), "RESET"));//input label

		data = blocks.get(0).getPoint(11, origX, origY);

		data.x += 30f;
		data.y -= 75f;

		// Values start 75 below point 11, the same drop as the "Timer" caption below point 9 (40 +
		// 35), and step by 30 like the captions. So the tag, timebase, preset and accumulator each
		// share a row offset with their caption.
		String labelStr = tagName;

		labels.add(new LabeledPoint(4, new Vector2(data.x, data.y), labelStr));//variable name

		data.y -= 30f;

		// Bit 2 selects the timebase shown: "0.1" when set, "1" otherwise.
		if (LandSpace.ladderData.getBit(fileType, wordIndex, 2)) {

			labels.add(new LabeledPoint(4, new Vector2(data.x, data.y), "0.1"));//timer base

		} else {

			labels.add(new LabeledPoint(4, new Vector2(data.x, data.y), "1"));//timer base
		}

		data.y -= 30f;

		int val = LandSpace.ladderData.getWord(fileType, wordIndex, 1);

		labels.add(new LabeledPoint(4, new Vector2(data.x, data.y), "" + val));//preset

		data.y -= 30f;

		// Word 0 shows the accumulator as last written by setScrollY, in timebase units.
		val = LandSpace.ladderData.getWord(fileType, wordIndex, 0);

		labels.add(new LabeledPoint(4, new Vector2(data.x, data.y), "" + val));//accumulator

		return con;
	}

	/**
	 * Line 0 starts with the power rail enabled and line 1 with the opposite flags. The block
	 * begins on timer address 0 until setupTimer binds its timer word.
	 */
	@Override
	protected void initLayout() {

		timing = false;
		elapsedTime = 0;
		lastPreset = 0;

		boolean con1;
		boolean con2;

		blocks = new Array();

		con1 = true;
		con2 = false;

		blocks.add(new RungLine(con1, con2, startPosition, endPosition, subBlockCount, region, true, true, true));

		subBlockCount = 1;

		con1 = true;
		con2 = false;

		blocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

		blocks.add(new RungLine(!con1, !con2, startPosition, endPosition, subBlockCount, region, true, true, true));

		subBlockCount++;

		blockType = LandSpace.SubObj.RTO;
		lineStyle = LandSpace.Direction.RIGHT;
		labels = new Array();

		commentLabels = new Array<>();

		fileType = LandSpace.TypeFile.TIMER;
		wordIndex = 0;
		accumSlot = 0;
		// Default binding is timer word 0, entry 0, until setupTimer binds the word chosen in the
		// dialog.
		tagName = ArduinoCodeGen.formatAddress(fileType, wordIndex, 0, false);

		text = "";
		wrappedText = ArduinoCodeGen.wrapLine(text);
	}

	@Override
	public void refresh() {

	}

	@Override
	public boolean isEditable() {

		boolean con = false;

		return con;
	}

	/**
	 * Clears the record list and adds one record for the current timer address, then saves
	 * position, index and text. Each line's save state is appended to LandSpace.savedRungs in line
	 * order.
	 */
	@Override
	public void onSelect() {

		//record starting variable params in the event action was cancelled on deselect
		ArduinoCodeGen.clearRecords();

		ArduinoCodeGen.addRecord(fileType, wordIndex, accumSlot, " ", tagName, false, 0f, (short) 0);

		LandSpace.savedStart = startPosition;
		LandSpace.savedEnd = endPosition;
		LandSpace.savedIndex = baseIndex;
		LandSpace.savedText = text;

		int size = blocks.size;
		int x = 0;

		if (size > 0) {

			for (; x < size; x++) {

				LandSpace.savedRungs.add(blocks.get(x).toSave());
			}
		}
	}

	/**
	 * Restores the text, and each line's cells only when savedRungs holds exactly one save per
	 * line. The timer address and tag come from entry 0 of the saved record lists, and
	 * clearSubBlocks then refreshes both lines.
	 */
	@Override
	public void onDeselect() {

		int size = blocks.size;
		int size2 = LandSpace.savedRungs.size;

		setText(LandSpace.savedText);

		if (size > 0 && size == size2) {

			for (int x = 0; x < size; x++) {

				blocks.get(x).loadSubBlocks(LandSpace.savedRungs.get(x).subBlockSaves);
			}
		}

		fileType = LandSpace.savedTypes.get(0);//type
		wordIndex = LandSpace.savedWords.get(0);//index
		accumSlot = LandSpace.savedBits.get(0);//entry index
		tagName = LandSpace.variableAddresses.get(0);//label

		clearSubBlocks();
	}

	/**
	 * Returns the arrays filled by the last containsPoint call; they are the live fields, so the
	 * next containsPoint clears what the caller holds.
	 */
	@Override
	public Array<LabeledPoint> getSubBlocks() {

		if (LandSpace.commentMode) {

			return commentLabels;

		} else {

			return labels;
		}
	}

	/**
	 * Runs updateAll on each line; setupTimer and onDeselect call it after changing the binding.
	 */
	@Override
	public void clearSubBlocks() {

		int size = blocks.size;

		if (size > 0) {

			for (int x = 0; x < size; x++) {

				blocks.get(x).updateAll();
			}
		}
	}
}
