/*
 * Implements a ladder rung block that, while its enabling contacts pass power, writes the base-10
 * logarithm of a source operand into a destination operand. Row 0 of blocks holds the comment cell
 * at index 0, input contacts at 1 to 7, middle cells at 8 to 11 and end cells at 12 and 13; row 1
 * shares the middle cells. Operand selection arrives through LandSpace static fields
 * (loadOperands), is snapshotted and restored with onSelect/onDeselect, and is read by the
 * sub-block query methods. Simulation runs in setScrollY, and describeValue emits an Arduino
 * routine that repeats the same contact test and the log10 assignment.
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.Direction;
import com.dravavel.plcladdersimulator2.LandSpace.EditAction;
import com.dravavel.plcladdersimulator2.LandSpace.MenuAction;
import com.dravavel.plcladdersimulator2.LandSpace.SubLineObj;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

public class LogBlock extends SubBlockBase {
	/**
	 * Rows that make up the block; index 0 carries the contacts and the comment cell, and several
	 * methods index rows 0 and 1 directly, so initLayout must have run first.
	 */
	public Array<RungLine> blocks;

	/**
	 * Overlay labels rebuilt by containsPoint and returned by getSubBlocks outside comment mode.
	 */
	private Array<LabeledPoint> items;
	/**
	 * Single comment-text label shown instead of items while LandSpace.commentMode is on.
	 */
	private Array<LabeledPoint> debugItems;

	/**
	 * "first" is the destination operand and "second" the source x, matching the labels placed in
	 * containsPoint and the assignment in setScrollY.
	 */
	private TypeFile firstType;
	private TypeFile secondType;
	private int firstAddress;
	private int firstBit;
	private String firstLabel;
	private String firstComment;
	private int secondAddress;
	private int secondBit;
	private String secondLabel;
	private String secondComment;
	/**
	 * Upper x limit for placing a contact; it is only assigned inside isContactTool.
	 */
	private float maxDistance;

	public LogBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
		super(region, startPosition, endPosition, baseIndex);
	}

	/**
	 * Copies the operand selection from LandSpace into this block. The lookup fields must be set
	 * before lookup, because lookup reads them and leaves its result in selectedFileType and
	 * selectedAddressText; those shared fields are overwritten by the second lookup, so each result is
	 * copied out right away.
	 */
	private void loadOperands() {
		// The filter, word and element must be in place before lookup reads them.
		LandSpace.displayFilter = LandSpace.firstOperandFilter;
		LandSpace.selectedAddress = LandSpace.op1WordOrig;
		LandSpace.selectedElement = LandSpace.op1IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
		this.firstType = LandSpace.selectedFileType;
		this.firstAddress = LandSpace.op1WordOrig;
		this.firstBit = LandSpace.op1IndexOrig;
		// Timer, counter, control and system operands take the label LandSpace prepared; any other
		// file type gets a label built from its type and word, with the bit fixed at 0.
		switch (this.firstType) {
		case TIMER:
			this.firstLabel = LandSpace.op1Label;
			break;
		case COUNTER:
			this.firstLabel = LandSpace.op1Label;
			break;
		case CONTROL:
			this.firstLabel = LandSpace.op1Label;
			break;
		case SYSTEM:
			this.firstLabel = LandSpace.op1Label;
			break;
		default:
			this.firstLabel = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
			break;
		}
		// This comment is provisional: clearSubBlocks below calls refreshComments, which replaces
		// it with the name from ladderData or with an empty string.
		this.firstComment = LandSpace.selectedAddressText;

		// Same steps for the source operand; its lookup overwrites selectedFileType and
		// selectedAddressText, which is why the destination values were copied out above.
		LandSpace.displayFilter = LandSpace.secondOperandFilter;
		LandSpace.selectedAddress = LandSpace.op2WordOrig;
		LandSpace.selectedElement = LandSpace.op2IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
		this.secondType = LandSpace.selectedFileType;
		this.secondAddress = LandSpace.op2WordOrig;
		this.secondBit = LandSpace.op2IndexOrig;
		switch (this.secondType) {
		case TIMER:
			this.secondLabel = LandSpace.op2Label;
			break;
		case COUNTER:
			this.secondLabel = LandSpace.op2Label;
			break;
		case CONTROL:
			this.secondLabel = LandSpace.op2Label;
			break;
		case SYSTEM:
			this.secondLabel = LandSpace.op2Label;
			break;
		default:
			this.secondLabel = ArduinoCodeGen.formatAddress(secondType, secondAddress, 0, false);
			break;
		}
		this.secondComment = LandSpace.selectedAddressText;
		this.clearSubBlocks();
	}

	/**
	 * Walks contacts 1 to 7 left to right with live state; once one blocks, powerflow stays false
	 * for every later contact, so each contact is energized only if every contact before it and
	 * itself passes. The final value drives the middle and end cells.
	 */
	private void evaluateLogic() {
		boolean powerflow = true;
		for (int k = 1; k < 8; k++) {
			switch (blocks.get(0).subBlocks.get(k).subObj) {
			case NC:
				if (blocks.get(0).subBlocks.get(k).checkActiveNow())
					powerflow = false;
				break;
			case NO:
				if (!blocks.get(0).subBlocks.get(k).checkActiveNow())
					powerflow = false;
				break;
			// Passes only when the current state n is true and the stored state o is false, i.e. a
			// rising edge; the other three combinations block.
			case RISING:
				boolean o = blocks.get(0).subBlocks.get(k).getActiveNow();
				boolean n = (blocks.get(0).subBlocks.get(k).checkActiveNow());
				if ((!n && o) || (n && o) || (!n && !o))
					powerflow = false;
				break;
			// Mirror of the rising case: passes only for n1 false and o1 true.
			case FALLING:
				boolean o1 = blocks.get(0).subBlocks.get(k).getActiveNow();
				boolean n1 = blocks.get(0).subBlocks.get(k).checkActiveNow();
				if ((n1 && !o1) || (n1 && o1) || (!n1 && !o1))
					powerflow = false;
				break;
			default:
				break;
			}
			blocks.get(0).subBlocks.get(k).setEnergized(powerflow);
		}
		this.setMiddleContacts(powerflow);
		this.setEndContacts(powerflow);

	}

	/**
	 * Linear scan using Vector3.equals, so all three components must match exactly; an empty list
	 * returns true.
	 */
	private boolean notContains(Array<Vector3> points, Vector3 p) {
		boolean newP = true;
		int len = points.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (p.equals(points.get(i)))
					newP = false;
			}
		}
		return newP;
	}

	/**
	 * Energizes cell 0 of every row, the left end of the rung.
	 */
	private void setFirstContacts(boolean on) {
		int len = blocks.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				blocks.get(i).subBlocks.get(0).setEnergized(on);
			}
		}
	}

	/**
	 * Cells 8 to 11 exist in both rows and are set together so the two rows display the same
	 * state.
	 */
	private void setMiddleContacts(boolean on) {
		for (int k = 8; k < 12; k++) {
			blocks.get(0).subBlocks.get(k).setEnergized(on);
			blocks.get(1).subBlocks.get(k).setEnergized(on);

		}
	}

	private void setEndContacts(boolean on) {
		for (int k = 12; k <= 13; k++) {
			blocks.get(0).subBlocks.get(k).setEnergized(on);
		}
	}

	/**
	 * Reports whether the selected tool is one of the four contact kinds; as a side effect it sets
	 * maxDistance to 15 for those tools, which updateLayout relies on before comparing x.
	 */
	public boolean isContactTool() {
		boolean tool = false;
		switch (LandSpace.selectedTool) {
		case NC:
			tool = true;
			maxDistance = 15f;
			break;
		case FALLING:
			tool = true;
			maxDistance = 15f;
			break;
		case NO:
			tool = true;
			maxDistance = 15f;
			break;
		case RISING:
			tool = true;
			maxDistance = 15f;
			break;
		default:
			break;
		}
		return tool;
	}

	@Override
	protected void initLayout() {
		blocks = new Array<RungLine>();
		// The first row is created with the current subBlockCount before the counter is reset to 1
		// for the second row and then advanced to 2.
		blocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
		subBlockCount = 1;
		blocks.get(0).setSubObj(0, SubObj.COMMENT);
		blocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
		subBlockCount++;
		blockType = SubObj.LOG;
		lineStyle = Direction.RIGHT;
		items = new Array<LabeledPoint>();
		debugItems = new Array<LabeledPoint>();
		firstType = TypeFile.INT;
		firstAddress = 0;
		firstBit = 0;
		// Defaults are two INT operands at words 0 (destination) and 1 (source), bit 0, with no
		// comments.
		firstLabel = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
		firstComment = "";
		secondType = TypeFile.INT;
		secondAddress = 1;
		secondBit = 0;
		secondLabel = ArduinoCodeGen.formatAddress(secondType, secondAddress, 0, false);
		secondComment = "";
		this.text = "";
		this.wrappedText = ArduinoCodeGen.wrapLine(text);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
		// Every row's cells are drawn first, so in comment mode the comment background is drawn
		// over them.
		for (int i = 0; i < blocks.size; i++) {
			for (LadderElementSprite s : blocks.get(i).subBlocks) {
				s.draw(batch);
			}
		}
		if (LandSpace.commentMode)
			commentBackground.draw(batch);
	}

	/**
	 * Each comment is set to the name that getName returns after hasName succeeds for that type
	 * and word, or cleared to empty, which makes formatLabel and containsPoint fall back to the
	 * address label.
	 */
	public void refreshComments() {
		if (LandSpace.ladderData.hasName(this.firstType, this.firstAddress)) {
			this.firstComment = LandSpace.ladderData.getName();
		} else {
			this.firstComment = "";
		}

		if (LandSpace.ladderData.hasName(this.secondType, this.secondAddress)) {
			this.secondComment = LandSpace.ladderData.getName();
		} else {
			this.secondComment = "";
		}
	}

	@Override
	public int getSubBlockState(int i, int k, int itemNumber) {
		int d = 0;
		if (k != 0) {
			d = blocks.get(i).getBitEnabled(k);
		} else {
			switch (itemNumber) {
			case 0:
				d = firstBit;
				break;
			case 1:
				d = secondBit;
				break;
			default:
				break;
			}
		}
		return d;
	}

	@Override
	public void setScrollY(float y) {
		// Nothing is read or written while the simulation is paused.
		if (LandSpace.simulationPaused) {
			return;
		}
		// Same contact test as evaluateLogic but on cached state and without energizing cells;
		// only the end result matters here.
		boolean pwr = true;
		for (int k = 1; k < 8; k++) {
			switch (blocks.get(0).subBlocks.get(k).subObj) {
			case NC:
				if (blocks.get(0).subBlocks.get(k).checkActiveCached())
					pwr = false;
				break;
			case NO:
				if (!blocks.get(0).subBlocks.get(k).checkActiveCached())
					pwr = false;
				break;
			case RISING:
				boolean o = blocks.get(0).subBlocks.get(k).getActiveCached();
				boolean n = (blocks.get(0).subBlocks.get(k).checkActiveCached());
				if ((!n && o) || (n && o) || (!n && !o))
					pwr = false;
				break;
			case FALLING:
				boolean o1 = blocks.get(0).subBlocks.get(k).getActiveCached();
				boolean n1 = blocks.get(0).subBlocks.get(k).checkActiveCached();
				if ((n1 && !o1) || (n1 && o1) || (!n1 && !o1))
					pwr = false;
				break;
			default:
				break;
			}
		}
		// Example: a source value of 100 stores 2.0 in the destination. Math.log10 returns
		// negative infinity for 0 and NaN for a negative source, and that value is passed to
		// writeValue as the float result.
		if (pwr) {
			double num = LandSpace.ladderData.readValue(secondType, secondAddress, secondBit);
			LandSpace.ladderData.writeValue(firstType, firstAddress, firstBit, (float) Math.log10(num));
		}
	}

	@Override
	public boolean resetSubBlock(int i) {
		return false;
	}

	@Override
	public void isConnectable(int i, int k) {
		// Cell 0 serves two purposes: a pending comment is consumed and applied as the block text,
		// otherwise the operands currently selected in LandSpace are loaded.
		if (k == 0) {
			if (LandSpace.commentPending) {
				LandSpace.commentPending = false;
				this.setText(LandSpace.pendingComment);
			} else {
				this.loadOperands();
			}
		} else {
			// Any other cell is reset in its own row.
			blocks.get(i).resetSubBlock(k);
		}
	}

	@Override
	public void setSubBlockValue(int i, int k, float value) {
		// Emits every contact's file type, with column as word and row as bit, and the flag true;
		// the two operands follow with the flag false, destination before source.
		for (int ii = 1; ii < 8; ii++) {
			switch (blocks.get(0).subBlocks.get(ii).subObj) {
			case NC:
				ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(ii).fileType, blocks.get(0).subBlocks.get(ii).column,
						blocks.get(0).subBlocks.get(ii).row, true, i, k);
				break;
			case NO:
				ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(ii).fileType, blocks.get(0).subBlocks.get(ii).column,
						blocks.get(0).subBlocks.get(ii).row, true, i, k);
				break;
			case RISING:
				ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(ii).fileType, blocks.get(0).subBlocks.get(ii).column,
						blocks.get(0).subBlocks.get(ii).row, true, i, k);
				break;
			case FALLING:
				ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(ii).fileType, blocks.get(0).subBlocks.get(ii).column,
						blocks.get(0).subBlocks.get(ii).row, true, i, k);
				break;
			default:
				break;
			}
		}
		ArduinoCodeGen.emitAddressForBoards(firstType, firstAddress, firstBit, false, i, k);
		ArduinoCodeGen.emitAddressForBoards(secondType, secondAddress, secondBit, false, i, k);
	}

	@Override
	public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex) {
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.baseIndex = baseIndex;
		int len = blocks.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				// Each row is repositioned with its own row index, not with the block's baseIndex.
				blocks.get(i).reposition(startPosition, endPosition, i);
			}
		}
		// The comment background is shifted right by one scale unit from the block's corners.
		this.commentBackground.setPositions(new Vector2(startPosition.x + (1f * LandSpace.scaleFactor), startPosition.y),
				new Vector2(endPosition.x + (1f * LandSpace.scaleFactor), endPosition.y));
	}

	@Override
	public void updateLayout(float delta, boolean allOneRefresh, float x, float y, int index, boolean hold) {
		// While held, simulation mode energizes the left cells and evaluates the contacts; any
		// other menu mode de-energizes the left cells.
		if (hold) {
			if (LandSpace.menuAction.equals(MenuAction.SIMULATION)) {
				this.setFirstContacts(true);
				this.evaluateLogic();
			} else {
				this.setFirstContacts(false);
			}
		}

		for (RungLine line : blocks) {
			line.resetSubBlocks();
		}
		// Contact placement in add mode; isContactTool runs before x is compared, so maxDistance
		// is already 15 for contact tools.
		if (LandSpace.editAction.equals(EditAction.ADD)) {
			LandSpace.postEditAction = LandSpace.editAction;
			if (isContactTool()) {
				if (allOneRefresh && !LandSpace.dragging && x < maxDistance) {
					// Together with the check above, x must lie strictly between 0.6 and
					// maxDistance.
					if (x > 0.6f) {

						// indexAtY maps x to a column and subBlockIndexAt maps y to a row; either
						// returns -1 when nothing is hit.
						int indexX = indexAtY(x);
						int indexY = subBlockIndexAt(y);
						if (indexX > -1 && indexY > -1 && blocks.get(indexY).subBlocks.get(indexX).getSubObj()
								.equals(SubObj.NOTHING)) {
							// The tool is placed only on an empty cell showing a line, as an INPUT
							// at word 0 bit 0, and the placement is recorded in LandSpace.
							if (blocks.get(indexY).subBlocks.get(indexX).getLineObj().equals(SubLineObj.LINE)) {
								blocks.get(indexY).subBlocks.get(indexX).setSubObjAndFile(LandSpace.selectedTool,
										TypeFile.INPUT, 0, 0, true);
								LandSpace.placedTool = LandSpace.selectedTool;
								LandSpace.selectedLine = index;
								LandSpace.placedLine = indexY;
								LandSpace.placedColumn = indexX;
							}
							// Any empty cell that was hit ends the add action and flags a layout
							// change, even when it shows no line and nothing was placed.
							LandSpace.editAction = EditAction.IDLE;
							LandSpace.layoutChanged = true;
						}

					}
				}
			}
		}
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Both label lists are rebuilt on each call, and the method always returns true.
		this.debugItems.clear();
		this.debugItems.add(
				new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
		items.clear();
		int len = blocks.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (blocks.get(i).collectHits(x, y)) {
					items.addAll(blocks.get(i).getHits());
				}
			}
		}
		// getPoint appears to return a new vector on each call, since it is shifted in place here
		// and fetched again for point2; the fixed offsets place the title, the caption lines and
		// the operand texts beside cells 9, 8 and 11.
		Vector2 point = blocks.get(0).getPoint(9, x, y);
		point.x -= 2.0f;
		point.y -= 5;
		this.items.add(new LabeledPoint(0, new Vector2(point.x, point.y), "LOG"));
		Vector2 point2 = blocks.get(0).getPoint(9, x, y);
		point2.x -= 44;
		point2.y -= 40;
		this.items.add(new LabeledPoint(3, new Vector2(point2.x, point2.y), "log10(x)"));
		point2.y -= 35;
		this.items.add(new LabeledPoint(3, new Vector2(point2.x, point2.y), "Destination"));
		point2.y -= 60;
		this.items.add(new LabeledPoint(3, new Vector2(point2.x, point2.y), "Source x"));
		Vector2 point3 = blocks.get(0).getPoint(8, x, y);
		point3.x -= 38;
		point3.y -= 45;
		this.items.add(new LabeledPoint(5, new Vector2(point3.x, point3.y), "EN"));
		Vector2 point4 = blocks.get(0).getPoint(11, x, y);
		point4.x += 30;
		point4.y -= 75;
		// A non-empty comment replaces the address label; the operand's current value is read live
		// and shown below it.
		String label1 = firstLabel;
		if (!firstComment.equals(""))
			label1 = firstComment;
		this.items.add(new LabeledPoint(4, new Vector2(point4.x, point4.y), label1));
		point4.y -= 30;
		this.items.add(new LabeledPoint(4, new Vector2(point4.x, point4.y),
				"" + LandSpace.ladderData.readValue(firstType, firstAddress, firstBit)));
		point4.y -= 30;
		String label2 = secondLabel;
		if (!secondComment.equals(""))
			label2 = secondComment;
		this.items.add(new LabeledPoint(4, new Vector2(point4.x, point4.y), label2));
		point4.y -= 30;
		this.items.add(new LabeledPoint(4, new Vector2(point4.x, point4.y),
				"" + LandSpace.ladderData.readValue(secondType, secondAddress, secondBit)));

		return true;
	}

	@Override
	public int findSubBlock(int i, int k, int itemNumber) {
		// Same dispatch as getSubBlockState, returning the numeric file code of the chosen
		// operand's type.
		int d = 0;
		if (k != 0) {
			d = blocks.get(i).getWord(k);
		} else {
			switch (itemNumber) {
			case 0:
				d = LadderLogic.toFileCode(firstType);
				break;
			case 1:
				d = LadderLogic.toFileCode(secondType);
				break;
			default:
				break;
			}
		}
		return d;
	}

	@Override
	public int countSubBlocks(int i, int k, int itemNumber) {
		// Same dispatch again, returning the operand's word address.
		int d = 0;
		if (k != 0) {
			d = blocks.get(i).getBit(k);
		} else {
			switch (itemNumber) {
			case 0:
				d = firstAddress;
				break;
			case 1:
				d = secondAddress;
				break;
			default:
				break;
			}
		}
		return d;
	}

	/**
	 * Emits the generated routine for this rung and returns the call placed in the main program.
	 */
	@Override
	public String describeValue(int d, int k, float value) {
		// The routine is named from d and k, e.g. d 3 and k 5 give logR3r5; its prototype goes to
		// LandSpace.prototypeCode and the routine text to LandSpace.functionCode, while the
		// returned string is the guarded call.
		StringBuilder bools = new StringBuilder();
		StringBuilder program = new StringBuilder();
		StringBuilder bool = new StringBuilder();
		Array<Vector3> uniqueAddresses = new Array<Vector3>();
		Array<String> uniqueBools = new Array<String>();
		Array<String> comparisons = new Array<String>();
		String addressFormatted = new String();
		String newLine = "\n";
		switch (LandSpace.targetLanguage) {
		case ARDUINO:
			program.append("void logR" + d + "r" + k + "(){");
			LandSpace.prototypeCode.append("void logR" + d + "r" + k + "();");
			LandSpace.prototypeCode.append("\n");
			bool.append("\t");
			bool.append("if(!inJump)");
			bool.append(newLine);
			bool.append("\t");
			bool.append("\t");
			bool.append("\t");
			bool.append("logR" + d + "r" + k + "();");
			break;
		default:
			break;

		}
		program.append(" " + newLine);
		program.append(" " + newLine);
		// Each contact in cells 1 to 7 becomes one read variable and one term in the lineState
		// expression, joined with "&".
		for (int i = 1; i < 8; i++) {
			boolean flag = false;
			switch (blocks.get(0).subBlocks.get(i).subObj) {
			case NO:
				flag = true;
				break;
			case NC:
				flag = true;
				break;
			case RISING:
				flag = true;
				break;
			case FALLING:
				flag = true;
				break;
			default:
				break;
			}
			if (flag) {
				TypeFile type = blocks.get(0).subBlocks.get(i).fileType;
				char letter = LadderLogic.toFileLetter(type);
				int num = LadderLogic.toFileCode(type);
				int addrX = blocks.get(0).subBlocks.get(i).column;
				int addrY = blocks.get(0).subBlocks.get(i).row;
				switch (blocks.get(0).subBlocks.get(i).subObj) {
				case NO:
					// The variable name joins the file letter, word and bit with an underscore
					// between word and bit, e.g. word 12 bit 3 becomes "...12_3". Deduplication
					// uses the numeric triple, not the name.
					String uniqueBit = String.valueOf(letter) + addrX + "_" + addrY;
					// A repeated contact adds another term but only one getBitWord read.
					if (notContains(uniqueAddresses, new Vector3(num, addrX, addrY))) {
						uniqueAddresses.add(new Vector3(num, addrX, addrY));
						uniqueBools.add(uniqueBit);
					}
					if (bools.length() > 0) {
						bools.append(" &");
					}
					bools.append(" " + uniqueBit);
					break;
				case NC:
					String uniqueBit2 = String.valueOf(letter) + addrX + "_" + addrY;
					if (notContains(uniqueAddresses, new Vector3(num, addrX, addrY))) {
						uniqueAddresses.add(new Vector3(num, addrX, addrY));
						uniqueBools.add(uniqueBit2);
					}
					if (bools.length() > 0) {
						bools.append(" &");
					}
					bools.append(" !" + uniqueBit2);
					break;
				case RISING:
					// Edge contacts read a separate slot code from getSlotCode and add an "rs" or
					// "fl" suffix, so an edge contact and a plain contact on the same bit stay
					// separate variables.
					int numState = LadderLogic.getSlotCode(num, true);
					String uniqueBit3 = String.valueOf(letter) + addrX + "_" + addrY + "rs";
					if (notContains(uniqueAddresses, new Vector3(numState, addrX, addrY))) {
						uniqueAddresses.add(new Vector3(numState, addrX, addrY));
						uniqueBools.add(uniqueBit3);
					}
					if (bools.length() > 0) {
						bools.append(" &");
					}
					bools.append(" " + uniqueBit3);
					break;
				case FALLING:
					int numState2 = LadderLogic.getSlotCode(num, false);
					String uniqueBit4 = String.valueOf(letter) + addrX + "_" + addrY + "fl";
					if (notContains(uniqueAddresses, new Vector3(numState2, addrX, addrY))) {
						uniqueAddresses.add(new Vector3(numState2, addrX, addrY));
						uniqueBools.add(uniqueBit4);
					}
					if (bools.length() > 0) {
						bools.append(" &");
					}
					bools.append(" " + uniqueBit4);
					break;
				default:
					break;
				}
			}
		}
		// With no contacts the line is always true, matching setScrollY where an empty rung keeps
		// power.
		if (bools.length() > 0) {
			switch (LandSpace.targetLanguage) {
			case ARDUINO:
				bools.insert(0, "bool lineState = ");
				bools.append(";");
				break;
			default:
				break;

			}
			comparisons.add(bools.toString());
		} else {
			switch (LandSpace.targetLanguage) {
			case ARDUINO:
				bools.append("bool lineState = true;");
				break;
			default:
				break;

			}
			comparisons.add(bools.toString());
		}
		int len = uniqueAddresses.size;
		if (len > 0) {
			for (int j = 0; j < len; j++) {
				// x is the file or slot code, y the word and z the bit, as stored above.
				int m = (int) uniqueAddresses.get(j).x;
				int n = (int) uniqueAddresses.get(j).y;
				int o = (int) uniqueAddresses.get(j).z;
				program.append("\t");
				// MICROPYTHON has its own form for these read lines; the function header,
				// lineState, and log body are emitted only for ARDUINO.
				switch (LandSpace.targetLanguage) {
				case MICROPYTHON:
					program.append(uniqueBools.get(j) + " = getBitWord(" + m + ", " + n + ", " + o + ")");
					break;
				case ARDUINO:
					program.append("bool " + uniqueBools.get(j) + " = getBitWord(" + m + ", " + n + ", " + o + ");");
					break;
				default:
					break;

				}
				program.append(newLine);
			}
		}
		int l2 = comparisons.size;
		if (l2 > 0) {
			for (int b = 0; b < l2; b++) {
				program.append("\t");
				program.append(comparisons.get(b));
				program.append(newLine);
			}
		}
		switch (LandSpace.targetLanguage) {
		case ARDUINO:
			program.append(newLine);
			program.append("\tif(lineState){" + newLine);
			// The source is read into a float, passed through log10 and then cast to the
			// destination type.
			program.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(secondType, secondAddress, secondBit, true, false, false));
			program.append(newLine);
			program.append("\t\ttempA = log10(tempA);" + newLine);
			program.append(newLine);
			// DINT gets an int32_t cast, REAL takes the float as is and every other type gets an
			// int16_t cast; a C cast truncates toward zero, so tempA 2.7 stores 2.
			switch (this.firstType) {
			case DINT:
				program.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = (int32_t)tempA;" + newLine);
				break;
			case REAL:
				program.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = tempA;" + newLine);
				break;
			default:
				program.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = (int16_t)tempA;" + newLine);
				break;
			}
			program.append("\t}" + newLine);
			program.append("}" + newLine);
			break;
		default:
			break;
		}
		LandSpace.functionCode.append(program.toString());
		LandSpace.functionCode.append(" \n");
		LandSpace.functionCode.append(" \n");
		return bool.toString();
	}

	@Override
	public void clearSubBlocks() {
		// Updates every row, then refreshes both operand comments from ladderData.
		int len = blocks.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				blocks.get(i).updateAll();
			}
		}
		this.refreshComments();
	}

	@Override
	public Vector2 getPointAt(float x, float y) {
		// Returns (row, index) of the first row whose cell contains the point, or (-1, -1) when
		// none does.
		Vector2 item = new Vector2(-1, -1);
		int len = blocks.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				float by = blocks.get(i).indexContaining(x, y);
				if (by != -1.0f) {
					item.x = i;
					item.y = by;
					break;
				}
			}
		}
		return item;
	}

	@Override
	public Vector2 getCornerPoint(float x, float y) {
		Vector2 item = new Vector2(-1, -1);
		int len = blocks.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				float by = blocks.get(i).indexNear(x, y);
				if (by != -1.0f) {
					item.x = i;
					item.y = by;

					// A hit near row 0 turns a sub-rung, coil, negated coil, latch or unlatch
					// selection into a plain rung selection.
					if (i == 0) {
						switch (LandSpace.selectedObj) {
						case SUB_RUNG:
							LandSpace.selectedObj = SubObj.RUNG;
							break;
						case COIL:
							LandSpace.selectedObj = SubObj.RUNG;
							break;
						case NEGATE_COIL:
							LandSpace.selectedObj = SubObj.RUNG;
							break;
						case LATCH:
							LandSpace.selectedObj = SubObj.RUNG;
							break;
						case UNLATCH:
							LandSpace.selectedObj = SubObj.RUNG;
							break;
						default:
							break;
						}
					}
					break;
				}
			}
		}
		return item;
	}

	@Override
	public void clearSubBlock(int i, int k) {

	}

	@Override
	public void onSelect() {
		// Replaces the code-gen records with the two operands, destination first, and saves the
		// block's position, text and row snapshots so onDeselect can restore them.
		ArduinoCodeGen.clearRecords();
		ArduinoCodeGen.addRecord(firstType, firstAddress, firstBit, firstComment, firstLabel, false, 0.0f, (short) 0);
		ArduinoCodeGen.addRecord(secondType, secondAddress, secondBit, secondComment, secondLabel, false, 0.0f,
				(short) 0);
		LandSpace.savedStart = startPosition;
		LandSpace.savedEnd = endPosition;
		LandSpace.savedIndex = baseIndex;
		LandSpace.savedText = this.text;
		int len = blocks.size;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				// Snapshots are appended to LandSpace.savedRungs, which this method does not
				// clear.
				LandSpace.savedRungs.add(blocks.get(i).toSave());
			}
		}
	}

	@Override
	public void onDeselect() {
		int len = blocks.size;
		int len2 = LandSpace.savedRungs.size;
		setText(LandSpace.savedText);
		// Row contents are restored only when the saved snapshot count equals the row count.
		if (len > 0 && (len == len2)) {
			for (int i = 0; i < len; i++) {
				blocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
			}
		}
		// Index 0 of the LandSpace lists restores the destination and index 1 the source, so each
		// list needs at least two entries or Array.get throws.
		firstType = LandSpace.savedTypes.get(0);
		firstAddress = LandSpace.savedWords.get(0);
		firstBit = LandSpace.savedBits.get(0);
		firstComment = LandSpace.nameTags.get(0);
		firstLabel = LandSpace.variableAddresses.get(0);
		secondType = LandSpace.savedTypes.get(1);
		secondAddress = LandSpace.savedWords.get(1);
		secondBit = LandSpace.savedBits.get(1);
		secondComment = LandSpace.nameTags.get(1);
		secondLabel = LandSpace.variableAddresses.get(1);
		// refreshComments runs here, so the restored comments are replaced by whatever ladderData
		// currently names each address.
		this.clearSubBlocks();
	}

	@Override
	public Array<LabeledPoint> getSubBlocks() {
		Array<LabeledPoint> newItems = null;
		// Comment mode shows only the comment text label; otherwise the operand labels built by
		// containsPoint are shown.
		if (LandSpace.commentMode) {
			newItems = debugItems;
		} else {
			newItems = items;
		}
		return newItems;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void refresh() {

	}

	@Override
	public float getStart(int i) {
		return 0f;
	}

	@Override
	public String formatLabel(int i, int k, int itemNumber) {
		// Cells other than 0 use the row's name tag; for cell 0 the operand's comment wins over
		// its address label, and an unknown itemNumber gives an empty string.
		String s = "";
		if (k != 0) {
			s = blocks.get(i).getNameTag(k);
		} else {
			switch (itemNumber) {
			case 0:
				if (!firstComment.equals("")) {
					s = firstComment;
				} else {
					s = firstLabel;
				}
				break;
			case 1:
				if (!secondComment.equals("")) {
					s = secondComment;
				} else {
					s = secondLabel;
				}
				break;
			default:
				break;
			}
		}
		return s;
	}

	@Override
	public void toggleSubBlock(int i, int k) {
	}

	@Override
	public void removeSubBlock(int i, int k) {
		// Removal is delegated to the row's activateSubBlock for cell k.
		blocks.get(i).activateSubBlock(k);
	}

}
