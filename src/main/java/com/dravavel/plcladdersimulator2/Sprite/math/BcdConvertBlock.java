/*
 * Models a ladder-diagram block that converts from BCD (drawn with the captions FRD, Convert from
 * BCD, Destination and Source x). It holds two sub-rungs. Contacts sit in columns 1 to 7 of the
 * first sub-rung, and columns 8 to 13 are link segments whose energized state follows the contact
 * chain. The two operands are each kept as a file type, word address, bit, symbol and default
 * name. Most coordination passes through static fields of LandSpace. Examples are the edit and
 * menu modes, the operand picks read in loadOperands, and the buffers filled by onSelect and read
 * back by onDeselect.
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

public class BcdConvertBlock extends SubBlockBase {
	
	/**
	 * Index 0 is the contact rung, with its column 0 holding the comment object. Index 1 is the
	 * second sub-rung, and setInnerLinks energizes its columns 8 to 11 alongside the first.
	 */
	public Array<RungLine> subRungs;
	//user context menu inputs to edit instance
	private String symbol1;
	private String symbol2;
	private String defaultName1;
	private String defaultName2;
	private int address1;
	private int address2;
	private int bit1;
	private int bit2;
	private LandSpace.TypeFile type1;
	private LandSpace.TypeFile type2;
	/**
	 * Hover labels rebuilt by containsPoint; getSubBlocks returns simLabels instead while comment
	 * mode is on.
	 */
	private Array<LabeledPoint> labels;
	private Array<LabeledPoint> simLabels;
	
	/**
	 * Right edge for accepting a placement touch; it is set to 15 only when canPlaceContact sees a
	 * contact tool.
	 */
	private float maxHitX;
	/**
	 * instance to self contain rung elements within block
	 */
	public BcdConvertBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas texture, Vector2 bottomCorner, Vector2 topCorner, int index) {
		super(texture, bottomCorner, topCorner, index);
	}

	/**
	 * Treats columns 1 to 7 of rung 0 as contacts in series. Once any contact blocks flow it stays
	 * false for every later column, and each column is energized with the flow reaching it. The
	 * final value drives the link columns.
	 */
	private void evaluateLogic() {
		boolean flow = true;
		int len = 8;
		for(int i = 1; i < len; i++) {
			switch(subRungs.get(0).subBlocks.get(i).subObj) {
				case NO:
					//energized if true
					if(!subRungs.get(0).subBlocks.get(i).checkActiveCached())
						flow = false;
					break;
				case NC:
					//energized if false
					if(subRungs.get(0).subBlocks.get(i).checkActiveCached())
						flow = false;
					break;
				// Only the case where the current check is true and the previous cached state is
				// false keeps flow, for example false then true. The other three combinations
				// clear it.
				case RISING:
					boolean lastNReadState = subRungs.get(0).subBlocks.get(i).getActiveCached();
					boolean nReadSet = subRungs.get(0).subBlocks.get(i).checkActiveCached();
					//flow only on a rising edge
					if(!nReadSet && lastNReadState)
						flow = false;
					else if(nReadSet && lastNReadState)
						flow = false;
					else if(!nReadSet && !lastNReadState)
						flow = false;
					break;
				// Mirror of the rising case: flow survives only when the cached state was true and
				// the current check is false.
				case FALLING:
					boolean lastReadNState = subRungs.get(0).subBlocks.get(i).getActiveCached();
					boolean readNSet = subRungs.get(0).subBlocks.get(i).checkActiveCached();
					//flow only on a falling edge
					if(readNSet && !lastReadNState)
						flow = false;
					else if(readNSet && lastReadNState)
						flow = false;
					else if(!readNSet && !lastReadNState)
						flow = false;
					break;
				default:
					break;
			}		
			subRungs.get(0).subBlocks.get(i).setEnergized(flow);
		}
		setInnerLinks(flow);
		setTailLinks(flow);
	}

	/**
	 * For each operand it sets the display filter, address and element in LandSpace before calling
	 * lookup, then reads selectedFileType and selectedAddressText. Doing this in the other order
	 * would pick up the previous lookup's results.
	 */
	private void loadOperands() {
		//first operand
		LandSpace.displayFilter = LandSpace.firstOperandFilter;
		LandSpace.selectedAddress = LandSpace.op1WordOrig;
		LandSpace.selectedElement = LandSpace.op1IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
		type1 = LandSpace.selectedFileType;
		address1 = LandSpace.op1WordOrig;
		bit1 = LandSpace.op1IndexOrig;
		switch(type1) {
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				// These file types take their default name from the operand label; every other
				// type gets a formatted address with index 0.
				defaultName1 = LandSpace.op1Label;
				break;
			default:
				defaultName1 = ArduinoCodeGen.formatAddress(type1, address1, 0, false);
				break;
		}
		symbol1 = LandSpace.selectedAddressText;
		//second operand
		LandSpace.displayFilter = LandSpace.secondOperandFilter;
		LandSpace.selectedAddress = LandSpace.op2WordOrig;
		LandSpace.selectedElement = LandSpace.op2IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
		type2 = LandSpace.selectedFileType;
		address2 = LandSpace.op2WordOrig;
		bit2 = LandSpace.op2IndexOrig;
		switch(type2) {
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				defaultName2 = LandSpace.op2Label;
				break;
			default:
				defaultName2 = ArduinoCodeGen.formatAddress(type2, address2, 0, false);
				break;
		}
		symbol2 = LandSpace.selectedAddressText;
		// Rebuilds the sub-rungs and re-resolves both symbols from the ladder data. Any symbol
		// read above is replaced if the data holds a name for the address.
		clearSubBlocks();
	}

	/**
	 * Sets only column 0 (the rung entry) of each sub-rung.
	 */
	private void setPowerFlow(boolean flow) {
		int size = subRungs.size;
		if(size > 0) {
			for(int i = 0; i < size; i++)
				subRungs.get(i).subBlocks.get(0).setEnergized(flow);
		}
	}

	private void setInnerLinks(boolean flow) {
		int start = 8;
		int stop = 12;
		for(int i = start; i < stop; i++) {
			subRungs.get(0).subBlocks.get(i).setEnergized(flow);
			subRungs.get(1).subBlocks.get(i).setEnergized(flow);
		}
	}

	/**
	 * The loop bound is inclusive, so columns 12 and 13 are both set.
	 */
	private void setTailLinks(boolean flow) {
		int start = 12;
		int stop = 13;
		for(int i = start; i <= stop; i++) {
			subRungs.get(0).subBlocks.get(i).setEnergized(flow);
		}
	}
	
	/**
	 * Side effect: for NO, NC, RISING and FALLING it also sets maxHitX. Any other tool returns
	 * false and leaves maxHitX unchanged.
	 */
	public boolean canPlaceContact() {
		boolean canPlace = false;
		switch(LandSpace.selectedTool) {
			case NO:
			case NC:
			case RISING:
			case FALLING:
				maxHitX = 15;
				canPlace = true;
				break;
			default:
				break;
		}
		return canPlace;
	}

	@Override
	public String describeValue(int node, int sub, float scroll) {
		return new String();
	}
	
	@Override
	public void refresh() {
		
	}
	
	@Override
	public void updateLayout(float deltaT, boolean touched, float touchX, float touchY, int gridSize, boolean addMode) {
		if(addMode) {
			if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
				setPowerFlow(true);//energize rung
				evaluateLogic();
			}
			else
				setPowerFlow(false);
		}
		for(RungLine rungLine: subRungs)
			rungLine.resetSubBlocks();
		//insert contacts to line
		if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
			//store the current edit action
			LandSpace.postEditAction = LandSpace.editAction;
			//user draws sub-objects
			if(canPlaceContact() && touched && !LandSpace.touchBlocked && touchX < maxHitX && touchX > 0.6f) {
				//get closest sub-grid
				int edgeIndex = indexAtY(touchX);
				int rungIndex = subBlockIndexAt(touchY);
				//add sub-obj to subBlocks
				if(edgeIndex > -1 && rungIndex > -1 &&
						subRungs.get(rungIndex).subBlocks.get(edgeIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
					//add sub-block to contact
					if(subRungs.get(rungIndex).subBlocks.get(edgeIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
						// New contacts start on the INPUT file at address 0, bit 0.
						subRungs.get(rungIndex).subBlocks.get(edgeIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
						LandSpace.placedTool = LandSpace.selectedTool;
						//remember the sub-grid of the placed contact
						LandSpace.selectedLine = gridSize;
						LandSpace.placedLine = rungIndex;
						LandSpace.placedColumn = edgeIndex;
					}
					LandSpace.editAction = LandSpace.EditAction.IDLE;
					LandSpace.layoutChanged = true;
				}
			}
		}
	}

	@Override
	protected void initLayout() {
		subRungs = new Array<RungLine>();
		subRungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
		subBlockCount = 1;
		//initialize obj for menu
		subRungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
		subRungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
		subBlockCount += 1;
		blockType = LandSpace.SubObj.FRD;
		lineStyle = LandSpace.Direction.RIGHT;
		labels = new Array<LabeledPoint>();
		simLabels = new Array<LabeledPoint>();
		// Both operands default to the INT file, at word addresses 0 and 1, with no symbol.
		type1 = LandSpace.TypeFile.INT;
		address1 = 0;
		bit1 = 0;
		defaultName1 = ArduinoCodeGen.formatAddress(type1, address1, 0, false);
		symbol1 = "";
		type2 = LandSpace.TypeFile.INT;
		address2 = 1;
		bit2 = 0;
		defaultName2 = ArduinoCodeGen.formatAddress(type2, address2, 0, false);
		symbol2 = "";
		text = "";
		wrappedText = ArduinoCodeGen.wrapLine(text);
	}

	@Override
	public void reposition(Vector2 bottomCorner, Vector2 topCorner, int index) {
		//position main rung
		this.startPosition = bottomCorner;
		this.endPosition = topCorner;
		baseIndex = index;
		//position sub-rungs
		int len = subRungs.size;
		if(len > 0) {
			for(int i = 0; i < len; i++)
				subRungs.get(i).reposition(startPosition, endPosition, i);
		}
		//reposition comment box
		commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1f, startPosition.y),
				new Vector2(endPosition.x + LandSpace.scaleFactor * 1f, endPosition.y));
	}

	@Override
	public void isConnectable(int parallelIndex, int innerRung) {
		// Column 0 carries the block itself: a pending comment is consumed once and becomes the
		// block text. Otherwise the operands are reloaded from the current selection.
		if(innerRung == 0) {
			if(LandSpace.commentPending) {
				LandSpace.commentPending = false;
				//load comment
				setText(LandSpace.pendingComment);
			}
			else//set FRD
				loadOperands();
		}
		else {
			subRungs.get(parallelIndex).resetSubBlock(innerRung);
		}
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch scriptBatch) {
		//render sub objects
		int len = subRungs.size;
		for(int i = 0; i < len; i++) {
			for(LadderElementSprite subElem: subRungs.get(i).subBlocks)
				subElem.draw(scriptBatch);
		}
		// The comment background is drawn only in comment mode, over the sub-elements.
		if(LandSpace.commentMode)
			commentBackground.draw(scriptBatch);
	}

	@Override
	public void setScrollY(float offsetY) {
		if(!LandSpace.simulationPaused) {}
	}

	@Override
	public void toggleSubBlock(int parallelIndex, int innerRung) {
		
	}

	@Override
	public boolean resetSubBlock(int parallelIndex) {
		return false;
	}

	@Override
	public float getStart(int index) {
		return 0f;
	}

	@Override
	public void setSubBlockValue(int parallelIndex, int innerRung, float value) {
		int lEnd = 8;
		LandSpace.TypeFile fileType;
		int address;
		int bit;
		for(int i = 1; i < lEnd; i++) {
			switch(subRungs.get(0).subBlocks.get(i).subObj) {
				case NO:
				case NC:
				case RISING:
				case FALLING:
					fileType = subRungs.get(0).subBlocks.get(i).fileType;
					address = subRungs.get(0).subBlocks.get(i).column;
					bit = subRungs.get(0).subBlocks.get(i).row;
					ArduinoCodeGen.emitAddressForBoards(fileType, address, bit, true, parallelIndex, innerRung);
					break;
				default:
					break;
			}
		}
		fileType = type1;
		address = address1;
		bit = bit1;
		ArduinoCodeGen.emitAddressForBoards(fileType, address, bit, false, parallelIndex, innerRung);
		fileType = type2;
		address = address2;
		bit = bit2;
		ArduinoCodeGen.emitAddressForBoards(fileType, address, bit, false, parallelIndex, innerRung);
	}

	@Override
	public String formatLabel(int parallelIndex, int innerRung, int sId) {
		String label = "";
		if(innerRung != 0)
			label = subRungs.get(parallelIndex).getNameTag(innerRung);
		else {
			switch(sId) {
				case 0:
					label = symbol1.equals("") ? defaultName1 : symbol1;
					break;
				case 1:
					label = symbol2.equals("") ? defaultName2 : symbol2;
					break;
			}
		}
		return label;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public int findSubBlock(int parallelIndex, int innerRung, int sId) {
		int id = 0;
		if(innerRung != 0)//fetch sub block selected
			id = subRungs.get(parallelIndex).getWord(innerRung);
		else {
			switch(sId) {
				case 0:
					id = LadderLogic.toFileCode(type1);
					break;
				case 1:
					id = LadderLogic.toFileCode(type2);
					break;
			}
		}
		return id;
	}

	@Override
	public int countSubBlocks(int parallelIndex, int innerRung, int sId) {
		int targetID = 0;
		if(innerRung != 0)
			targetID = subRungs.get(parallelIndex).getBit(innerRung);
		else {
			switch(sId) {
				case 0:
					targetID = address1;
					break;
				case 1:
					targetID = address2;
					break;
			}
		}
		return targetID;
	}

	@Override
	public int getSubBlockState(int parallelIndex, int innerRung, int sId) {
		int targetBit = 0;
		if(innerRung != 0)
			targetBit = subRungs.get(parallelIndex).getBitEnabled(innerRung);
		else {
			switch(sId) {
				case 0:
					targetBit = bit1;
					break;
				case 1:
					targetBit = bit2;
					break;
			}
		}
		return targetBit;
	}

	@Override
	public void removeSubBlock(int parallelIndex, int innerRung) {
		subRungs.get(parallelIndex).activateSubBlock(innerRung);
	}

	@Override
	public void clearSubBlock(int parallelIndex, int innerRung) {
		
	}

	@Override
	public void onSelect() {
		//load operands and sub-blocks into buffer
		ArduinoCodeGen.clearRecords();
		ArduinoCodeGen.addRecord(type1, address1, bit1, symbol1, defaultName1, false, 0, (short) 0);
		ArduinoCodeGen.addRecord(type2, address2, bit2, symbol2, defaultName2, false, 0, (short) 0);
		LandSpace.savedStart = startPosition;
		LandSpace.savedEnd = endPosition;
		LandSpace.savedIndex = baseIndex;
		LandSpace.savedText = text;
		int size = subRungs.size;
		if(size > 0) {
			for(int i = 0; i < size; i++)
				LandSpace.savedRungs.add(subRungs.get(i).toSave());
		}
	}

	@Override
	public void onDeselect() {
		//restore sub-blocks from buffer
		int size = subRungs.size;
		int saveSize = LandSpace.savedRungs.size;
		setText(LandSpace.savedText);
		if(size > 0 && size == saveSize) {
			for(int i = 0; i < size; i++)
				subRungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
		}
		type1 = LandSpace.savedTypes.get(0);
		address1 = LandSpace.savedWords.get(0);
		bit1 = LandSpace.savedBits.get(0);
		symbol1 = LandSpace.nameTags.get(0);
		defaultName1 = LandSpace.variableAddresses.get(0);
		type2 = LandSpace.savedTypes.get(1);
		address2 = LandSpace.savedWords.get(1);
		bit2 = LandSpace.savedBits.get(1);
		symbol2 = LandSpace.nameTags.get(1);
		defaultName2 = LandSpace.variableAddresses.get(1);
		// Runs after the restore, so symbol1 and symbol2 are re-resolved from the ladder data
		// rather than kept from nameTags.
		clearSubBlocks();
	}
	
	@Override
	public boolean containsPoint(float fX,float fY) {
		//comment label
		simLabels.clear();
		// In comment mode the only label is the wrapped block text inside comment delimiters,
		// placed relative to the comment box.
		simLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(fX, fY, commentBackground.getPosition()), "/* " + wrappedText + " */"));
		labels.clear();
		int len = subRungs.size;
		if(len > 0) {
			for(int i = 0; i < len; i++) {
				boolean contains = subRungs.get(i).collectHits(fX, fY);
				if(contains)
					labels.addAll(subRungs.get(i).getHits());
			}
		}
		//FRD
		Vector2 drawPoint = subRungs.get(0).getPoint(9, fX, fY);
		drawPoint.x -= 2f;
		drawPoint.y -= 5f;
		labels.add(new LabeledPoint(0, new Vector2(drawPoint.x , drawPoint.y), "FRD"));
		//converter
		drawPoint = subRungs.get(0).getPoint(9, fX, fY);
		drawPoint.x -= 44;
		drawPoint.y -= 40;
		labels.add(new LabeledPoint(3, new Vector2(drawPoint.x , drawPoint.y), "Convert from BCD"));
		drawPoint.y -= 35;
		labels.add(new LabeledPoint(3, new Vector2(drawPoint.x, drawPoint.y), "Destination"));
		drawPoint.y -= 60;
		labels.add(new LabeledPoint(3, new Vector2(drawPoint.x, drawPoint.y), "Source x"));
		//converter operands
		//enable
		drawPoint = subRungs.get(0).getPoint(8, fX, fY);
		drawPoint.x -= 38;
		drawPoint.y -= 45;
		labels.add(new LabeledPoint(5, new Vector2(drawPoint.x, drawPoint.y), "EN"));
		//operands
		drawPoint = subRungs.get(0).getPoint(11, fX, fY);
		drawPoint.x += 30;
		drawPoint.y -= 75;
		String tag = defaultName1;
		tag = !symbol1.equals("") ? symbol1 : tag;
		labels.add(new LabeledPoint(4, new Vector2(drawPoint.x , drawPoint.y), tag));
		drawPoint.y -= 30;
		// Shows the live word value of operand 1 read from the ladder data.
		labels.add(new LabeledPoint(4, new Vector2(drawPoint.x, drawPoint.y), "" + LandSpace.ladderData.getWord(type1, address1, bit1)));
		drawPoint.y -= 30;
		tag = defaultName2;
		tag = !symbol2.equals("") ? symbol2 : tag;
		labels.add(new LabeledPoint(4, new Vector2(drawPoint.x, drawPoint.y), tag));
		drawPoint.y -= 30;
		labels.add(new LabeledPoint(4, new Vector2(drawPoint.x, drawPoint.y), "" + LandSpace.ladderData.getWord(type2, address2, bit2)));
		return true;
	}

	@Override
	public Array<LabeledPoint> getSubBlocks() {
		return LandSpace.commentMode ? simLabels : labels;
	}

	/**
	 * hasName must come just before getName, since getName returns the name found by that lookup.
	 * An address without a name clears the symbol to the empty string.
	 */
	public void refreshSymbols() {
		//update values
		if(LandSpace.ladderData.hasName(type1, address1))
			symbol1 = LandSpace.ladderData.getName();
		else
			symbol1 = "";
		if(LandSpace.ladderData.hasName(type2, address2))
			symbol2 = LandSpace.ladderData.getName();
		else
			symbol2 = "";
	}

	@Override
	public void clearSubBlocks() {
		int len = subRungs.size;
		if(len > 0) {
			for(int i = 0; i < len; i++)
				subRungs.get(i).updateAll();
		}
		refreshSymbols();
	}

	@Override
	public Vector2 getPointAt(float edgeIndex, float innerRung) {
		Vector2 point = new Vector2(-1f, -1f);
		int len = subRungs.size;
		if(len > 0) {
			for(int i = 0; i < len; i++) {
				float x = subRungs.get(i).indexContaining(edgeIndex, innerRung);
				if(x != -1) {
					point.x = i;
					point.y = x;
					break;
				}
			}
		}
		return point;
	}

	@Override
	public Vector2 getCornerPoint(float edgeIndex, float innerRung) {
		Vector2 point = new Vector2(-1f, -1f);
		int len = subRungs.size;
		if(len > 0) {
			for(int i = 0; i < len; i++) {
				float x = subRungs.get(i).indexNear(edgeIndex, innerRung);
				if(x != -1) {
					point.x = i;
					point.y = x;
					if(i == 0) {
						switch(LandSpace.selectedObj) {
							case SUB_RUNG:
							case COIL:
							case NEGATE_COIL:
							case LATCH:
							case UNLATCH:
								LandSpace.selectedObj = LandSpace.SubObj.RUNG;
							default:
								break;
						}
					}
					break;
				}
			}
		}
		return point;
	}
}
