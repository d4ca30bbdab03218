/*
 * Places a square-root instruction in the ladder editor, simulates it and emits Arduino C code for
 * it. The block owns two RungLine rows: row 0 holds input contacts in slots 1 to 7, middle slots 8
 * to 11 and output slots 12 and 13, while row 1 repeats the middle slots. Operand A is the
 * destination and operand B the source; while the AND of the row-0 contacts holds, setScrollY
 * writes sqrt(B) into A, and describeValue generates the same logic as a C function. Operand state
 * is pulled from static LandSpace editor fields by loadTags and onDeselect, and both end in
 * clearSubBlocks, which re-derives tag names through refreshNames.
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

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
 * Square root block: while its input contacts are true, the destination
 * receives the square root of the source.
 */

public class SquareRootBlock extends SubBlockBase {



	/**
	 * Row 0 is created first by initLayout and carries the contacts, the middle slots and the
	 * coils; row 1 takes part only in middle-slot energizing, drawing and hit tests. Every method
	 * that indexes row 0 or row 1 needs initLayout to have run.
	 */
	public Array<RungLine> subRungs;

	/**
	 * Horizontal tap limit for placing a contact. It is only set, to 15, inside isContactTool, so
	 * that call must come before hitRange is compared.
	 */
	private float hitRange;

	/**
	 * Labels shown in normal mode. containsPoint rebuilds both lists, and getSubBlocks picks one
	 * by LandSpace.commentMode.
	 */
	private Array<LabeledPoint> labels;
	private Array<LabeledPoint> editLabels;
	/**
	 * Destination operand: file type, word and bit. defaultNameA is the address text shown when
	 * nameA, the tag name, is empty.
	 */
	private LandSpace.TypeFile typeA;
	private int wordA;
	private int bitA;
	private String defaultNameA;
	private String nameA;
	/**
	 * Source operand, laid out like the destination fields; its value is the one whose square root
	 * is taken.
	 */
	private LandSpace.TypeFile typeB;
	private int wordB;
	private int bitB;
	private String defaultNameB;
	private String nameB;

	public SquareRootBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas batch, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
		super(batch, startPosition, endPosition, baseIndex);
	}


	/**
	 * Runs the rung on a tap in simulation mode, using live contact reads. Slots 1 to 7 of row 0
	 * are AND-ed in order, and each slot is energized with the running result, so after one
	 * contact fails every later slot is drawn de-energized even if it would pass. A slot holding
	 * anything other than the four contact kinds leaves the result unchanged.
	 */
	private void evaluateContacts() {

		boolean bState = true;

		for(int s = 1; s < 8; s++) {


			// An NO contact passes when checkActiveNow is true, and an NC contact passes when it
			// is false.
			switch (subRungs.get(0).subBlocks.get(s).subObj) {
				case NO:
					if (!subRungs.get(0).subBlocks.get(s).checkActiveNow())
						bState = false;
					break;
				case NC:
					if (subRungs.get(0).subBlocks.get(s).checkActiveNow())
						bState = false;
					break;
				// The three rejected combinations leave only one passing state: checkActiveNow
				// true with getActiveNow false.
				case RISING:
					boolean rActiveR = subRungs.get(0).subBlocks.get(s).getActiveNow();
					boolean rActiveNowR = subRungs.get(0).subBlocks.get(s).checkActiveNow();
					if(!rActiveNowR && rActiveR || rActiveNowR && rActiveR || !rActiveNowR && !rActiveR)
						bState = false;
					break;
				// Mirrors RISING: only checkActiveNow false with getActiveNow true passes.
				case FALLING:
					boolean rActiveF = subRungs.get(0).subBlocks.get(s).getActiveNow();
					boolean rActiveNowF = subRungs.get(0).subBlocks.get(s).checkActiveNow();
					if(rActiveNowF && !rActiveF || rActiveNowF && rActiveF || !rActiveNowF && !rActiveF)
						bState = false;
					break;
			}
			subRungs.get(0).subBlocks.get(s).setEnergized(bState);
		}

		// The final result drives middle slots 8 to 11 on both rows and coil slots 12 and 13 on
		// row 0.
		setMiddleContacts(bState);
		setOutputCoils(bState);

	}

	/**
	 * Copies the operand selection from the shared LandSpace editor state into this block. For
	 * each operand, displayFilter, selectedAddress and selectedElement must be set before lookup, which then
	 * sets LandSpace.selectedFileType.
	 */
	private void loadTags(){
		LandSpace.displayFilter = LandSpace.firstOperandFilter;
		LandSpace.selectedAddress = LandSpace.op1WordOrig;
		LandSpace.selectedElement = LandSpace.op1IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
		typeA = LandSpace.selectedFileType;
		wordA = LandSpace.op1WordOrig;
		bitA = LandSpace.op1IndexOrig;
		// Timer, counter, control and system files take op1Label as the default name. Every other
		// file type gets its address formatted with bit 0.
		switch (typeA) {
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				defaultNameA = LandSpace.op1Label;
				break;
			default:
				defaultNameA = ArduinoCodeGen.formatAddress(typeA, wordA, 0, false);
				break;
		}
		nameA = LandSpace.selectedAddressText;

		// The shared fields still hold operand one's values, so each one is set again from the op2
		// fields before the second lookup.
		LandSpace.displayFilter = LandSpace.secondOperandFilter;
		LandSpace.selectedAddress = LandSpace.op2WordOrig;
		LandSpace.selectedElement = LandSpace.op2IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
		typeB = LandSpace.selectedFileType;
		wordB = LandSpace.op2WordOrig;
		bitB = LandSpace.op2IndexOrig;
		switch (typeB) {
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				defaultNameB = LandSpace.op2Label;
				break;
			default:
				defaultNameB = ArduinoCodeGen.formatAddress(typeB, wordB, 0, false);
				break;
		}
		nameB = LandSpace.selectedAddressText;
		// Refreshes the lines and then replaces the two selectedAddressText values with tag names looked up
		// from the tag store.
		clearSubBlocks();
	}

	/**
	 * Linear scan that returns false when an equal Vector3 is already in data. Vector3.equals
	 * compares all three components exactly, so (code, column, row) triples match only when
	 * identical. An empty list yields true.
	 */
	private boolean isNewPoint(Array<Vector3> data, Vector3 point){

		boolean b = true;

		int c = data.size;

		if(c > 0)
			for(int i = 0; i < c; i++) {
				if (point.equals(data.get(i))) b = false;
			}

		return b;
	}

	/**
	 * Sets slot 0 of every row, the rung's left entry, to the given state.
	 */
	private void setFirstContacts(boolean state){

		int s = subRungs.size;

		if(s > 0){

			for (int i = 0; i < s; i++){
				subRungs.get(i).subBlocks.get(0).setEnergized(state);
			}

		}

	}

	private void setMiddleContacts(boolean state){

		for(int i = 8; i < 12; i++){
			subRungs.get(0).subBlocks.get(i).setEnergized(state);
			subRungs.get(1).subBlocks.get(i).setEnergized(state);
		}

	}

	private void setOutputCoils(boolean state){

		for(int i = 12; i <= 13; i++){
			subRungs.get(0).subBlocks.get(i).setEnergized(state);
		}

	}

	/**
	 * Returns true for the four contact tools and, as a side effect, sets hitRange. For any other
	 * tool hitRange keeps its last value.
	 */
	public boolean isContactTool(){

		boolean b = false;

		switch (LandSpace.selectedTool){
			case NO:
			case NC:
			case RISING:
			case FALLING:
				hitRange = 15f;
				b = true;
				break;
			default:
				break;
		}

		return b;

	}

	/**
	 * Each operand gets its stored tag name when hasName finds one, otherwise "". An empty name
	 * makes formatLabel and containsPoint fall back to the default address text.
	 */
	public void refreshNames(){
		if(LandSpace.ladderData.hasName(typeA, wordA))
			nameA = LandSpace.ladderData.getName();
		else nameA = "";
		if(LandSpace.ladderData.hasName(typeB, wordB))
			nameB = LandSpace.ladderData.getName();
		else nameB = "";
	}

	/**
	 * Writes one C function per block into LandSpace.functionCode and its prototype into
	 * LandSpace.prototypeCode. It returns the call line that the caller places into the loop, guarded
	 * by inJump. The function name joins both indices; for example, commentIndex 3 and
	 * subRungIndex 1 give sqrR3r1.
	 */
	@Override
	public String describeValue(int commentIndex, int subRungIndex, float xPosition) {



		final StringBuilder head = new StringBuilder();
		final StringBuilder body = new StringBuilder();
		final StringBuilder stream = new StringBuilder();
		Array<Vector3> addresses = new Array<>();
		Array<String> symbols = new Array<>();
		Array<String> conditions = new Array<>();
		String condition = new String();

		// Only the ARDUINO target writes the function header, the prototype and the call line. For
		// other targets head stays empty, so the returned string is "".
		switch(LandSpace.targetLanguage){
			case ARDUINO:
				body.append("void sqr" + "R" + commentIndex + "r" + subRungIndex + "(){");
				LandSpace.prototypeCode.append("void sqr" + "R" + commentIndex + "r" + subRungIndex + "();");
				LandSpace.prototypeCode.append("\n");
				head.append("\t");
				head.append("if(!inJump)");
				head.append("\n");
				head.append("\t");
				head.append("\t");
				head.append("\t");
				head.append("sqr" + "R" + commentIndex + "r" + subRungIndex + "();");
				break;
		}

		body.append(" \n");
		body.append(" \n");

		// Builds the condition from contact slots 1 to 7 of row 0. Each contact becomes a symbol
		// made of the file letter, the column, an underscore and the row: an NO contact with
		// letter X at column 2, row 3 gives X2_3. NC adds a leading !, and rising and falling
		// contacts get the suffix rs or fl. Terms are joined with " &", so that NO contact
		// followed by an NC contact at X0_1 gives " X2_3 & !X0_1".
		for(int s = 1; s < 8; s++) {

			boolean validContact = false;

			switch (subRungs.get(0).subBlocks.get(s).subObj) {
				case NO:
				case NC:
				case RISING:
				case FALLING:
					validContact = true;
					break;
				default:
					break;
			}

			if (validContact) {

				char l;
				int t = 0;
				LandSpace.TypeFile file = subRungs.get(0).subBlocks.get(s).fileType;
				l = LadderLogic.toFileLetter(file);
				t = LadderLogic.toFileCode(file);
				int c = subRungs.get(0).subBlocks.get(s).column;
				int r = subRungs.get(0).subBlocks.get(s).row;

				switch (subRungs.get(0).subBlocks.get(s).subObj) {
					case NO:
						boolean push = false;
						// Each triple (file code, column, row) is recorded once. Two contacts on
						// the same address therefore declare one bool, but both still appear in
						// the condition.
						if (isNewPoint(addresses, new Vector3(t, c, r))) {
							addresses.add(new Vector3(t, c, r));
							push = true;
						}

						condition = l + "" + c + "_" + r;

						if (push)
							symbols.add(condition);

						if (stream.length() > 0)
							stream.append(" &");

						stream.append(" " + condition);

						break;
					case NC:
						if (isNewPoint(addresses, new Vector3(t, c, r))) {
							addresses.add(new Vector3(t, c, r));
							push = true;
						} else push = false;
						condition = l + "" + c + "_" + r;
						if (push)
							symbols.add(condition);
						if (stream.length() > 0)
							stream.append(" &");
						stream.append(" !" + condition);
						break;
					case RISING:
						boolean isXIC = true;
						// Edge contacts replace the file code with the value from getSlotCode,
						// with isXIC true for rising and false for falling. A rising and a falling
						// contact on the same bit are therefore distinct triples and are declared
						// separately.
						t = LadderLogic.getSlotCode(t, isXIC);
						if (isNewPoint(addresses, new Vector3(t, c, r))) {
							addresses.add(new Vector3(t, c, r));
							push = true;
						} else push = false;
						condition = l + "" + c + "_" + r + "rs";
						if (push)
							symbols.add(condition);
						if (stream.length() > 0)
							stream.append(" &");
						stream.append(" " + condition);
						break;
					case FALLING:
						isXIC = false;
						t = LadderLogic.getSlotCode(t, isXIC);
						if (isNewPoint(addresses, new Vector3(t, c, r))) {
							addresses.add(new Vector3(t, c, r));
							push = true;
						} else push = false;
						condition = l + "" + c + "_" + r + "fl";
						if (push)
							symbols.add(condition);
						if (stream.length() > 0)
							stream.append(" &");
						stream.append(" " + condition);
						break;
				}
			}
		}

		// With no contacts the rung is unconditionally true, and lineState is set to true.
		if(stream.length() > 0)
		{
			switch(LandSpace.targetLanguage){
				case ARDUINO:
					stream.insert(0, "bool lineState = ");
					stream.append(";");
					break;
			}

			conditions.add(stream.toString());
		} else {

			switch(LandSpace.targetLanguage){
				case ARDUINO:
					stream.append("bool lineState = true;");
					break;
			}

			conditions.add(stream.toString());
		}

		// Declarations line up with addresses by index, because a symbol is added exactly when its
		// triple is added. Each declaration reads getBitWord with the stored code, column and row.
		int f = addresses.size;

		if(f > 0){

			for (int v = 0; v < f; v++){
				int x = (int)addresses.get(v).x;
				int y = (int)addresses.get(v).y;
				int z = (int)addresses.get(v).z;
				body.append("\t");
				switch(LandSpace.targetLanguage){
					case ARDUINO:
						body.append("bool " + symbols.get(v) + " = getBitWord(" + x + ", " + y + ", " + z + ");");
						break;
					case MICROPYTHON:
						body.append(symbols.get(v) + " = getBitWord(" + x + ", " + y + ", " + z + ")");
						break;
				}
				body.append("\n");
			}

		}

		int c = conditions.size;

		if(c > 0){
			for(int r = 0; r < c; r++){

				body.append("\t");
				body.append(conditions.get(r));
				body.append("\n");

			}
		}
		switch(LandSpace.targetLanguage){
			case ARDUINO:
				body.append("\n");
				body.append("\tif(lineState){\n");
				// The source value passes through a float, and the C cast on the destination
				// depends on its type: REAL keeps it, DINT casts to int32_t and anything else
				// casts to int16_t. For a source of 10, tempA is about 3.162 and an INT
				// destination receives 3.
				body.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(typeB, wordB, bitB, true, false, false));
				body.append("\n");
				body.append("\t\ttempA = sqrt(tempA);\n");
				body.append("\n");
				switch(typeA) {
					case REAL:
						body.append("\t\t" + ArduinoCodeGen.variableExpression(typeA, wordA, bitA, false, true, false) + " = tempA;\n");
						break;
					case DINT:
						body.append("\t\t" + ArduinoCodeGen.variableExpression(typeA, wordA, bitA, false, true, false) + " = (int32_t)tempA;\n");
						break;
					default:
						body.append("\t\t" + ArduinoCodeGen.variableExpression(typeA, wordA, bitA, false, true, false) + " = (int16_t)tempA;\n");
						break;
				}
				body.append("\t}\n");
				body.append("}\n");
				break;
		}

		// The function body goes to the shared functionCode buffer, followed by two spacer lines;
		// only the call line is returned.
		LandSpace.functionCode.append(body.toString());
		LandSpace.functionCode.append(" \n");
		LandSpace.functionCode.append(" \n");

		return head.toString();

	}

	/**
	 * With subRungIndex 0, position 0 names the destination and position 1 the source, preferring
	 * the tag name over the default address; any other position gives "". A non-zero subRungIndex
	 * asks the row at fileObj for that slot's tag.
	 */
	@Override
	public String formatLabel(int fileObj, int subRungIndex, int xPosition) {
		String name = "";

		if(subRungIndex != 0) {
			name = subRungs.get(fileObj).getNameTag(subRungIndex);
		} else {
			switch(xPosition){
				case 0:
					name = nameA.equals("") ? defaultNameA : nameA;
					break;
				case 1:
					name = nameB.equals("") ? defaultNameB : nameB;
					break;
			}
		}

		return name;
	}

	@Override
	public void updateLayout(float dt, boolean hit, float clickX, float globalHitY, int touchPoint, boolean tapEvent) {


		// A tap in simulation mode powers the left entry of every row and evaluates the contacts.
		// In other modes the left entry is turned off.
		if(tapEvent){
			if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
				setFirstContacts(true);
				evaluateContacts();
			} else setFirstContacts(false);
		}

		// resetSubBlocks runs on every update, after any tap evaluation.
		for(RungLine line : subRungs)
			line.resetSubBlocks();

		if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){

			LandSpace.postEditAction = LandSpace.editAction;

			if(isContactTool()){

				// A contact is placed only for a hit that is not a drag, with clickX between 0.6
				// and hitRange. isContactTool on the line above must run first so that hitRange is
				// set.
				if(hit && !LandSpace.dragging && clickX < hitRange && clickX > .6f) {

					// indexAtY receives the x coordinate and subBlockIndexAt the y coordinate;
					// yResult is then used as the slot index and xResult as the row index.
					int yResult = indexAtY(clickX);
					int xResult = subBlockIndexAt(globalHitY);


					if (yResult > -1 && xResult > -1) {
						// Only an empty slot is considered. It receives the tool as an INPUT
						// contact at word 0, bit 0 only when it lies on a LINE, and that placement
						// is recorded in LandSpace. In either case an empty slot ends the ADD
						// action and marks the layout changed.
						if (subRungs.get(xResult).subBlocks.get(yResult).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
							if (subRungs.get(xResult).subBlocks.get(yResult).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
								subRungs.get(xResult).subBlocks.get(yResult).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
								LandSpace.placedTool = LandSpace.selectedTool;
								LandSpace.selectedLine = touchPoint;
								LandSpace.placedLine = xResult;
								LandSpace.placedColumn = yResult;
							}
							LandSpace.editAction = LandSpace.EditAction.IDLE;
							LandSpace.layoutChanged = true;
						}
					}
				}
			}
		}
	}

	/**
	 * For subRungIndex 0, a pending comment takes priority: it is applied and cleared, and the
	 * operands are not reloaded. Otherwise the operands come from the editor state through
	 * loadTags. Other indices reset that slot on row fileObj.
	 */
	@Override
	public void isConnectable(int fileObj, int subRungIndex) {

		if(subRungIndex == 0) {
			if (LandSpace.commentPending) {
				LandSpace.commentPending = false;
				setText(LandSpace.pendingComment);
			} else {
				loadTags();
			}
		} else subRungs.get(fileObj).resetSubBlock(subRungIndex);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch){

		for(int p = 0; p < subRungs.size; p++) {
			for (LadderElementSprite element : subRungs.get(p).subBlocks)
				element.draw(batch);
		}

		if(LandSpace.commentMode)
			commentBackground.draw(batch);

	}

	/**
	 * Row i is repositioned with index i, keeping rows in list order. The comment background is
	 * shifted right by one scaleFactor.
	 */
	@Override
	public void reposition(Vector2 firstPosition, Vector2 lastPosition, int comment) {
		this.startPosition = firstPosition;
		this.endPosition = lastPosition;
		this.baseIndex = comment;

		int numbers = subRungs.size;

		if(numbers > 0)
		{
			for (int i = 0; i < numbers; i++)
			{
				subRungs.get(i).reposition(firstPosition, lastPosition, i);
			}
		}

		commentBackground.setPositions(new Vector2(firstPosition.x + (LandSpace.scaleFactor * 1), firstPosition.y), new Vector2(lastPosition.x + (LandSpace.scaleFactor * 1), lastPosition.y));

	}

	@Override
	public boolean resetSubBlock(int position) {
		return false;
	}

	@Override
	public float getStart(int index) {
		return 0;
	}

	/**
	 * With subRungIndex 0, position 0 returns the destination's file code and position 1 the
	 * source's. Together with countSubBlocks and getSubBlockState this gives the file code, word
	 * and bit for the same operand positions. Other positions return 0.
	 */
	@Override
	public int findSubBlock(int filePosition, int subRungIndex, int yPosition) {


		int found = 0;

		if(subRungIndex != 0)
			found = subRungs.get(filePosition).getWord(subRungIndex);
		else {
			switch (yPosition) {
				case 0:
					found = LadderLogic.toFileCode(typeA);
					break;
				case 1:
					found = LadderLogic.toFileCode(typeB);
					break;
			}
		}

		return found;
	}

	/**
	 * Scan step of the simulation, skipped while paused. It repeats the contact rules of
	 * evaluateContacts with cached reads and energizes nothing. When all contacts pass, the source
	 * is read as a double and its square root is written to the destination as a float; a source
	 * of 16 writes 4.0.
	 */
	@Override
	public void setScrollY(float position) {
		if(!LandSpace.simulationPaused) {

			boolean bState = true;

			for(int s = 1; s < 8; s++) {
				switch (subRungs.get(0).subBlocks.get(s).subObj) {
					case NO:
						if (!subRungs.get(0).subBlocks.get(s).checkActiveCached())
							bState = false;
						break;
					case NC:
						if (subRungs.get(0).subBlocks.get(s).checkActiveCached())
							bState = false;
						break;
					case RISING:
						boolean rActiveR = subRungs.get(0).subBlocks.get(s).getActiveCached();
						boolean rActiveNowR = subRungs.get(0).subBlocks.get(s).checkActiveCached();
						if (!rActiveNowR && rActiveR || rActiveNowR && rActiveR || !rActiveNowR && !rActiveR)
							bState = false;
						break;
					case FALLING:
						boolean rActiveF = subRungs.get(0).subBlocks.get(s).getActiveCached();
						boolean rActiveNowF = subRungs.get(0).subBlocks.get(s).checkActiveCached();
						if (rActiveNowF && !rActiveF || rActiveNowF && rActiveF || !rActiveNowF && !rActiveF)
							bState = false;
						break;
				}

			}

			if(bState){
				double sumValue = LandSpace.ladderData.readValue(typeB, wordB, bitB);
				LandSpace.ladderData.writeValue(typeA, wordA, bitA, (float) Math.sqrt(sumValue));
			}

		}
	}

	@Override
	public void toggleSubBlock(int position, int xPosition) {

	}

	/**
	 * Emits every contact's address with the flag true, then the destination and source addresses
	 * with the flag false, all using the same value and rungId.
	 */
	@Override
	public void setSubBlockValue(int value, int rungId, float tagValue) {
		for(int s = 1; s < 8; s++) {
			switch (subRungs.get(0).subBlocks.get(s).subObj) {
				case NO:
				case NC:
				case RISING:
				case FALLING:
					ArduinoCodeGen.emitAddressForBoards(subRungs.get(0).subBlocks.get(s).fileType, subRungs.get(0).subBlocks.get(s).column, subRungs.get(0).subBlocks.get(s).row, true, value, rungId);
					break;
			}
		}

		ArduinoCodeGen.emitAddressForBoards(typeA, wordA, bitA, false, value, rungId);
		ArduinoCodeGen.emitAddressForBoards(typeB, wordB, bitB, false, value, rungId);
	}

	@Override
	public int countSubBlocks(int lineIndex, int subRungIndex, int index) {

		int number = 0;

		if(subRungIndex != 0)
			number = subRungs.get(lineIndex).getBit(subRungIndex);
		else {
			switch (index) {
				case 0:
					number = wordA;
					break;
				case 1:
					number = wordB;
					break;
			}
		}
		return number;
	}

	@Override
	public void removeSubBlock(int fileObj, int subRungIndex) {
			subRungs.get(fileObj).activateSubBlock(subRungIndex);
	}

	@Override
	public int getSubBlockState(int fileObj, int subRungIndex, int xPosition) {
		int state = 0;

		if(subRungIndex != 0)
			state = subRungs.get(fileObj).getBitEnabled(subRungIndex);
		else {
			switch(xPosition){
				case 0:
					state = bitA;
					break;
				case 1:
					state = bitB;
					break;
			}
		}

		return state;
	}

	@Override
	public void clearSubBlock(int type, int rung) {

	}

	/**
	 * Returns (row, slot) for the first row whose indexContaining finds a slot, or (-1, -1) when
	 * no row contains the point.
	 */
	@Override
	public Vector2 getPointAt(float xPosition, float yPosition) {
		Vector2 point = new Vector2(-1, -1);

		int lineCount = subRungs.size;

		if(lineCount > 0){

		for(int l = 0; l < lineCount; l++){

			float sub = subRungs.get(l).indexContaining(xPosition, yPosition);

			if(sub != -1f){
				point.x = l;
				point.y = sub;
				break;
			}
		}

		}

		return point;
	}

	/**
	 * Same search using indexNear. A hit on row 0 turns a coil-type or sub-rung selection into
	 * RUNG; other selections, and hits on row 1, leave the selection unchanged.
	 */
	@Override
	public Vector2 getCornerPoint(float xPosition, float yPosition) {

		Vector2 point = new Vector2(-1, -1);

		int lineCount = subRungs.size;

		if(lineCount > 0){

			for(int l = 0; l < lineCount; l++){

				float sub = subRungs.get(l).indexNear(xPosition, yPosition);

				if(sub != -1f){
					point.x = l;
					point.y = sub;
					if(l == 0){
						switch(LandSpace.selectedObj){
							case SUB_RUNG:
							case COIL:
							case NEGATE_COIL:
							case LATCH:
							case UNLATCH:
								LandSpace.selectedObj = LandSpace.SubObj.RUNG;
								break;
						}
					}
					break;
				}
			}

		}

		return point;
	}


	/**
	 * Rebuilds both label lists on every call and always returns true. editLabels holds the
	 * comment text wrapped as a C comment. labels holds each row's hits, followed by fixed
	 * captions placed at offsets from the points of slots 9, 8 and 11 on row 0.
	 */
	@Override
	public boolean containsPoint(float xPosition, float yPosition) {

		editLabels.clear();
		editLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(xPosition, yPosition, this.commentBackground.getPosition()), "/* " + wrappedText + " */"));
		labels.clear();

		int selections = subRungs.size;

		if(selections > 0){

			for(int sel = 0; sel < selections; sel++){
				if(subRungs.get(sel).collectHits(xPosition, yPosition))
					labels.addAll(subRungs.get(sel).getHits());
			}

		}

		Vector2 sq = subRungs.get(0).getPoint(0x09, xPosition, yPosition);
		sq.x = sq.x - 2;
		sq.y = sq.y - 5;
		labels.add(new LabeledPoint(0, new Vector2(sq.x, sq.y), "SQR"));

		// getPoint is queried again for a fresh vector. From x minus 44, the captions "Square
		// Root", "Destination" and "Source x" follow at y offsets -40, -75 and -135.
		Vector2 sqLabel = subRungs.get(0).getPoint(0x09, xPosition, yPosition);
		sqLabel.x = sqLabel.x - 44;
		sqLabel.y = sqLabel.y - 40;
		labels.add(new LabeledPoint(3, new Vector2(sqLabel.x, sqLabel.y), "Square Root"));
		sqLabel.y = sqLabel.y - 35;
		labels.add(new LabeledPoint(3, new Vector2(sqLabel.x, sqLabel.y), "Destination"));
		sqLabel.y = sqLabel.y - 60;
		labels.add(new LabeledPoint(3, new Vector2(sqLabel.x, sqLabel.y), "Source x"));

		Vector2 enLabel = subRungs.get(0).getPoint(0x08, xPosition, yPosition);
		enLabel.x = enLabel.x - 38;
		enLabel.y = enLabel.y - 45;
		labels.add(new LabeledPoint(5, new Vector2(enLabel.x, enLabel.y), "EN"));

		// Beside slot 11, with x shifted by 30, the destination name, its value, the source name
		// and its value follow at y offsets -75, -105, -135 and -165.
		Vector2 target = subRungs.get(0).getPoint(0x0B, xPosition, yPosition);
		target.x = target.x + 30;
		target.y = target.y - 75;
		String name = nameA.equals("") ? defaultNameA : nameA;
		labels.add(new LabeledPoint(4, new Vector2(target.x, target.y), name));
		target.y = target.y - 30;
		labels.add(new LabeledPoint(4, new Vector2(target.x, target.y), "" + LandSpace.ladderData.readValue(typeA, wordA, bitA)));
		target.y = target.y - 30;
		name = nameB.equals("") ? defaultNameB : nameB;
		labels.add(new LabeledPoint(4, new Vector2(target.x, target.y), name));
		target.y = target.y - 30;
		labels.add(new LabeledPoint(4, new Vector2(target.x, target.y), "" + LandSpace.ladderData.readValue(typeB, wordB, bitB)));


		return true;
	}

	@Override
	protected void initLayout() {
		subRungs = new Array<RungLine>();
		// Row 0 is built with whatever subBlockCount holds at this point; the counter is then set
		// to 1 for row 1 and ends at 2. Slot 0 of row 0 becomes the comment holder.
		subRungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));

		subBlockCount = 1;
		subRungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

		subRungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));

		subBlockCount++;

		blockType = LandSpace.SubObj.SQR;

		lineStyle = LandSpace.Direction.RIGHT;
		labels = new Array<LabeledPoint>();
		editLabels = new Array<LabeledPoint>();
		// Defaults are an INT destination at word 0 and an INT source at word 1, both at bit 0,
		// with empty tag names so that the labels show the formatted addresses.
		typeA = LandSpace.TypeFile.INT;
		wordA = 0;
		bitA = 0;
		defaultNameA = ArduinoCodeGen.formatAddress(typeA, wordA, 0, false);
		nameA = "";
		typeB = LandSpace.TypeFile.INT;
		wordB = 1;
		bitB = 0;
		defaultNameB = ArduinoCodeGen.formatAddress(typeB, wordB, 0, false);
		nameB = "";
		text = "";
		wrappedText = ArduinoCodeGen.wrapLine(text);
	}

	@Override
	public void refresh() {

	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void onSelect() {

		ArduinoCodeGen.clearRecords();

		// The destination is added before the source, the same order in which onDeselect restores
		// index 0 into the A fields and index 1 into the B fields.
		ArduinoCodeGen.addRecord(typeA, wordA, bitA, nameA,defaultNameA, false, 0f, (short)0);
		ArduinoCodeGen.addRecord(typeB, wordB, bitB, nameB,defaultNameB, false, 0f, (short)0);

		LandSpace.savedStart = startPosition;
		LandSpace.savedEnd = endPosition;
		LandSpace.savedIndex = baseIndex;
		LandSpace.savedText = text;

		int answer = subRungs.size;

		if(answer > 0){
			for(int i = 0; i < answer; i++){
				// clearRecords above has emptied savedRungs, so it holds only the lines of this
				// selection.
				LandSpace.savedRungs.add(subRungs.get(i).toSave());
			}
		}
	}

	@Override
	public void onDeselect() {

		int subRungNumber = subRungs.size;
		int saveNumber = LandSpace.savedRungs.size;

		setText(LandSpace.savedText);

		// Row contents are restored only when the snapshot has the same number of rows as the
		// block; otherwise the rows stay as they are. The text is restored in either case.
		if(subRungNumber > 0 && subRungNumber == saveNumber){
			for(int n = 0; n < subRungNumber; n++)
				subRungs.get(n).loadSubBlocks(LandSpace.savedRungs.get(n).subBlockSaves);
		}

		typeA = LandSpace.savedTypes.get(0);
		wordA = LandSpace.savedWords.get(0);
		bitA = LandSpace.savedBits.get(0);
		nameA = LandSpace.nameTags.get(0);
		defaultNameA = LandSpace.variableAddresses.get(0);
		typeB = LandSpace.savedTypes.get(1);
		wordB = LandSpace.savedWords.get(1);
		bitB = LandSpace.savedBits.get(1);
		nameB = LandSpace.nameTags.get(1);
		defaultNameB = LandSpace.variableAddresses.get(1);

		// clearSubBlocks re-derives nameA and nameB from the tag store, so the names taken from
		// nameTags just above last only until this call.
		clearSubBlocks();
	}

	@Override
	public Array<LabeledPoint> getSubBlocks() {
		return LandSpace.commentMode ? editLabels : labels;
	}

	/**
	 * Refreshes every row and then the tag names; loadTags and onDeselect both end here.
	 */
	@Override
	public void clearSubBlocks() {

		int i = subRungs.size;

		if(i > 0) {

			for (int n = 0; n < i; n++) {
				subRungs.get(n).updateAll();
			}
		}

		refreshNames();

	}
}
