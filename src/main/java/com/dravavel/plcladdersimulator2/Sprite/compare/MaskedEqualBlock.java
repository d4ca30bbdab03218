package com.dravavel.plcladdersimulator2.Sprite.compare;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class MaskedEqualBlock extends SubBlockBase {
	public MaskedEqualBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPoint, Vector2 endPoint, int blockIndex) {
		super(region, startPoint, endPoint, blockIndex);
	}
	
	//Comparison operands
	private TypeFile aType;
	private int aWord;
	private int aBit;
	private String aTag;
	private String aDefaultTag;
	private TypeFile bType;
	private int bWord;
	private int bBit;
	private String bTag;
	private String bDefaultTag;
	private boolean bIsConstant;
	private float bConstant;
	private TypeFile cType;
	private int cWord;
	private int cBit;
	private String cTag;
	private String cDefaultTag;
	private boolean cIsConstant;
	private float cConstant;
	
	//Block layout and output coil
	public Array<RungLine> subRungs;
	private float selectRange;
	private Array<LabeledPoint> labels;
	private Array<LabeledPoint> commentLabels;
	private TypeFile outType;
	private int outWord;
	private int outBit;
	
	/* Evaluate the enable contacts of the Masked Equal block and energize its sub blocks. */
    private void evaluateRung() { 
    	boolean allMet = true;	
		// Only sub blocks 1 and 2 of row 0 are enable contacts; column 0 is the power rail and
		// columns 3 onward belong to the block body and output.
		for (int i = 1; i < 3; i++) {
			switch (subRungs.get(0).subBlocks.get(i).subObj) {
				case NO:
					if (!subRungs.get(0).subBlocks.get(i).checkActiveNow())
						allMet = false;
					break;
				case NC:
					if (subRungs.get(0).subBlocks.get(i).checkActiveNow())
						allMet = false;
					break;	
				case RISING:
					boolean oldState1 = subRungs.get(0).subBlocks.get(i).getActiveNow();
					boolean newState1 = subRungs.get(0).subBlocks.get(i).checkActiveNow();
					// Only a false-to-true change between the stored state and the fresh reading
					// satisfies a RISING contact; the other three combinations clear the enable,
					// so the contact passes for just one evaluation after the edge.
					if ((!newState1 && oldState1) || (newState1 && oldState1) || (!newState1 && !oldState1))
						allMet = false;	
					break;	
				case FALLING:
					boolean oldState2 = subRungs.get(0).subBlocks.get(i).getActiveNow();
					boolean newState2 = subRungs.get(0).subBlocks.get(i).checkActiveNow();
					// Only a true-to-false change satisfies a FALLING contact; held high, held low
					// and a rising change all clear the enable.
					if ((newState2 && !oldState2) || (newState2 && oldState2) || (!newState2 && !oldState2))
						allMet = false;
					break;
			}
			// Each contact is energized with the running result, so a contact after a failed one
			// is drawn dead even if its own condition holds.
			subRungs.get(0).subBlocks.get(i).setEnergized(allMet);
		}	
		
		setMiddleContacts(allMet);
		
		if (allMet)
			evaluateCompare();
		else
			setOutputContacts(false);
    }
    
    /* Compare the masked source with the compare value and energize the output contacts. */
    private void evaluateCompare() {
    	// Display-only evaluation: this sets sprite energy and never writes PLC memory; the memory
    	// write happens in setScrollY.
    	int source = LandSpace.ladderData.getWord(aType, aWord, aBit);	//Source
    	int mask;											//Mask
    	if (bIsConstant)
    		mask = (int)bConstant;
    	else
    		mask = LandSpace.ladderData.getWord(bType, bWord, bBit);
    	// The mask is applied before comparing, so only bits set in the mask matter. Example:
    	// source 0x5A with mask 0x0F gives 0x0A, which equals a compare value of 10.
    	source &= mask;
    	int compare;										//Compare
    	if (cIsConstant)
    		compare = (int)cConstant;
    	else
    		compare = LandSpace.ladderData.getWord(cType, cWord, cBit);   	
    	// The output columns follow the compare result only while the enable is met; otherwise
    	// evaluateRung forces them off.
    	setOutputContacts(source == compare);	
    }
    
	/* Fetch type, word, bit and tags of the output, source, mask and compare
	 * operands from the editor.
	 */
    private void loadOperands() {
		//Get coil location
    	LandSpace.displayFilter = LandSpace.firstOperandFilter;
		LandSpace.selectedAddress = LandSpace.op1WordOrig;
		LandSpace.selectedElement = LandSpace.op1IndexOrig;
    	LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
    	outType = LandSpace.selectedFileType;
    	// Word and bit come from the editor fields, not from the parse; only the type and tag are
    	// taken from the lookup result.
    	outWord = LandSpace.op1WordOrig;
    	outBit = LandSpace.op1IndexOrig;
    	LandSpace.selectedAddress = outWord;
    	LandSpace.selectedElement = outBit;
		// Column 13 of row 0 holds the output coil, so it is reset after the output address is
		// loaded.
		subRungs.get(0).resetSubBlock(13);
		
		//Get comparison Operand A source
		bIsConstant = false;
		LandSpace.displayFilter = LandSpace.secondOperandFilter;
		LandSpace.selectedAddress = LandSpace.op2WordOrig;
		LandSpace.selectedElement = LandSpace.op2IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
		aType = LandSpace.selectedFileType;
		aWord = LandSpace.op2WordOrig;
		aBit = LandSpace.op2IndexOrig;
		// Timer, counter, control and system operands keep the default tag supplied by the editor;
		// other files get a tag built from type and word, with the bit forced to 0.
		switch (aType) {
		case TIMER:
		case COUNTER:
		case CONTROL:
		case SYSTEM:
			aDefaultTag = LandSpace.op2Label;
			break;
		default:
			aDefaultTag = ArduinoCodeGen.formatAddress(aType, aWord, 0, false);
			break;
		}
		aTag = LandSpace.selectedAddressText;
		
		//Get comparison Operand B mask
		if (LandSpace.useConstant1) {
			// The B address fields keep their previous values while B is a constant.
			bIsConstant = true;
			bConstant = LandSpace.constantA;
		}
		else {
			//Get comparison Operand B address
			LandSpace.displayFilter = LandSpace.thirdOperandFilter;
			LandSpace.selectedAddress = LandSpace.op3WordOrig;
			LandSpace.selectedElement = LandSpace.op3IndexOrig;
			LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
			bType = LandSpace.selectedFileType;
			bWord = LandSpace.op3WordOrig;
			bBit = LandSpace.op3IndexOrig;
			switch (bType) {
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				bDefaultTag = LandSpace.op3Label;
				break;
			default:
				bDefaultTag = ArduinoCodeGen.formatAddress(bType, bWord, 0, false);
				break;
			}
			bTag = LandSpace.selectedAddressText;
		}
		
		//Get comparison Operand C compare
		if (LandSpace.useConstant2) {
			cIsConstant = true;
			cConstant = LandSpace.constantB;
		}
		else {
			cIsConstant = false;
			LandSpace.displayFilter = LandSpace.fourthOperandFilter;
			LandSpace.selectedAddress = LandSpace.op4WordOrig;
			LandSpace.selectedElement = LandSpace.op4IndexOrig;
			LandSpace.ladderData.lookup(LandSpace.op4FileOrig);
			cType = LandSpace.selectedFileType;
			cWord = LandSpace.op4WordOrig;
			cBit = LandSpace.op4IndexOrig;
			switch (cType) {
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				cDefaultTag = LandSpace.op4Label;
				break;
			default:
				cDefaultTag = ArduinoCodeGen.formatAddress(cType, cWord, 0, false);
				break;
			}
			cTag = LandSpace.selectedAddressText;
		}
		// Refreshes every row and reloads tags, so labels match the operands just loaded.
		clearSubBlocks();
    }

    //Insure that we do not add duplicate source points
    private boolean isNewPoint(Array<Vector3> pointsArray, Vector3 point) {
    	// A duplicate only clears the result; the loop still runs to the end, so the cost is
    	// linear in the array size.
    	boolean result = true;
    	int pointLength = pointsArray.size;
    	if (pointLength > 0) {
    		for (int i = 0; i < pointLength; i++) {
    			if (point.equals(pointsArray.get(i)))
    				result = false;
    		}	
    	}
    	return result;		
    }
    
    /* Set all rows on Column 0 energized or not-energized. */
    private void setPowerRail(boolean power) {
    	int rowCount = subRungs.size;
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++) {
				subRungs.get(i).subBlocks.get(0).setEnergized(power);
			}
		}   	
    }
    
    /* Set all rows on Columns 3 to 6 energized or not-energized. */
    private void setMiddleContacts(boolean power) {
    	for (int i = 3; i < 7; i++) {
    		subRungs.get(0).subBlocks.get(i).setEnergized(power);
    		subRungs.get(1).subBlocks.get(i).setEnergized(power);
    		subRungs.get(2).subBlocks.get(i).setEnergized(power);
    	}  	
    }
    
    /* Set Columns 7 through 13 on rows 0 energized or not-energized. */
    private void setOutputContacts(boolean power) {
    	for (int i = 7; i <=13; i++) 
    		subRungs.get(0).subBlocks.get(i).setEnergized(power);
    }
    
    /**
     * Is the user touched tool a Contact?
     * 
     * @return true if  the touched tool is a contact.
     */
    public boolean isContactTool() {
    	boolean result = false;
		switch (LandSpace.selectedTool) {
		case NO:	
		case NC:
		case RISING:
		case FALLING:
			selectRange = 15f;
			result = true;
			break;
		}	
		return result;
    }
    
	/**
	 * Insure that all of the tags used in this block are up to date.
	 */
	public void refreshTags()  {
		if (LandSpace.ladderData.hasName(aType, aWord))
			aTag = LandSpace.ladderData.getName();
		else
			aTag = "";
		if (LandSpace.ladderData.hasName(bType, bWord))
			bTag = LandSpace.ladderData.getName();
		else
			bTag = "";
		if (LandSpace.ladderData.hasName(cType, cWord))
			cTag = LandSpace.ladderData.getName();
		else
			cTag = "";	
	}
   
	/**
	 * Write the subroutine code for this block.
	 * 
	 * @param subObjIndex		Index position in the sub block list.
	 */
	@Override
	public String describeValue(int rung, int subObjIndex,  float value) {
		StringBuilder sb = new StringBuilder();
		StringBuilder condition = new StringBuilder();
		StringBuilder sbCall = new StringBuilder();
		Array<Vector3> sourcePoints = new Array<Vector3>();
		Array<String> sourceNames = new Array<String>();
    	Array<String> innerConditions = new Array<String>();
    	String name = new String();
		//Format method
    	switch (LandSpace.targetLanguage) {
    	case ARDUINO:
    		// The function name embeds rung and sub index, so every MEQ block gets its own
    		// function; the matching prototype goes to the prototype writer.
    		sb.append("void meqR" + rung + "r" + subObjIndex + "(){");
    		LandSpace.prototypeCode.append("void meqR" + rung + "r" + subObjIndex + "();");
    		LandSpace.prototypeCode.append("\n");
    		sbCall.append("\t");
    		// The returned call is skipped while a jump is active in the generated program.
    		sbCall.append("if(!inJump)");
    		sbCall.append("\n");
    		sbCall.append("\t");
    		sbCall.append("\t");
    		sbCall.append("\t");
    		sbCall.append("meqR" + rung + "r" + subObjIndex + "();");
    		break;	
    	}
		// For targets other than ARDUINO only the variable declarations and conditions are
		// written; the function header, body and closing brace come from the ARDUINO cases.
		sb.append(" \n");	
		sb.append(" \n");
		
		//Start the method sequence
		for (int i = 1; i < 3; i++) {
			boolean isContact;
			switch (subRungs.get(0).subBlocks.get(i).subObj) {
			case NO:
			case NC:
			case RISING:
			case FALLING:
				isContact = true;
				break;
			default:
				isContact = false;
				break;				
			}
			if (isContact) {
				int point;
				boolean alreadyInArray;
				TypeFile type = subRungs.get(0).subBlocks.get(i).fileType;
				char typeChar = LadderLogic.toFileLetter(type);
				int typeValue = LadderLogic.toFileCode(type);
				int column = subRungs.get(0).subBlocks.get(i).column;
				int row = subRungs.get(0).subBlocks.get(i).row;
	    	//Create variables from source bits
    		switch (subRungs.get(0).subBlocks.get(i).subObj) {
    		case NO:
    			//Add the name to the name list
    			alreadyInArray = false;
    			point = typeValue;
    			// sourcePoints and sourceNames are added together, so index i in one matches index
    			// i in the other when the declarations are written below. A repeated point adds no
    			// second declaration, but its name still enters the condition.
    			if (isNewPoint(sourcePoints, new Vector3(point, column, row))) {
    				sourcePoints.add(new Vector3(point, column, row));
    				alreadyInArray = true;
    			}
    			// The variable name is the file letter followed by column, "_" and row; for example
    			// letter I, column 2, row 3 gives "I2_3".
    			name = String.valueOf(typeChar) + column + "_" + row;
    			if (alreadyInArray)
    				sourceNames.add(name);
    			
    			//Append the variable to the enable condition
    			if (condition.length() > 0)
    				condition.append(" &");
    			condition.append(" " + name);
    			break;
    			
    		case NC:
    			//Add the name to the name list
    			alreadyInArray = false;
    			point = typeValue;
    			if (isNewPoint(sourcePoints, new Vector3(point, column, row))) {
    				sourcePoints.add(new Vector3(point, column, row));
    				alreadyInArray = true;
    			}
    			name = String.valueOf(typeChar) + column + "_" + row;
    			if (alreadyInArray)
    				sourceNames.add(name);
    			
    			//Append the negated variable to the enable condition
    			if (condition.length() > 0)
    				condition.append(" &");
    			condition.append(" !" + name);
    			break;
    			
    		case RISING:
    			boolean rising = true;
    			//Add positive contact name to the list
    			alreadyInArray = false;
    			// Edge contacts use a slot code derived from the file code, so a rising and a
    			// falling contact on the same address get separate declarations.
    			point = LadderLogic.getSlotCode(typeValue, rising);
    			if (isNewPoint(sourcePoints, new Vector3(point, column, row))) {
    				sourcePoints.add(new Vector3(point, column, row));
    				alreadyInArray = true;
    			}
    			name = String.valueOf(typeChar) + column + "_" + row + "rs";
    			if (alreadyInArray)
    				sourceNames.add(name);
    			
    			//Append the variable to the enable condition
    			if (condition.length() > 0)
    				condition.append(" &");
    			condition.append(" " + name);
    			break;
    			
    		case FALLING:
    			rising = false;
    			//Add negative contact name to the list
    			alreadyInArray = false;
    			point = LadderLogic.getSlotCode(typeValue, rising);
    			if (isNewPoint(sourcePoints, new Vector3(point, column, row))) {
    				sourcePoints.add(new Vector3(point, column, row));
    				alreadyInArray = true;
    			}
    			name = String.valueOf(typeChar) + column + "_" + row + "fl";
    			if (alreadyInArray)
    				sourceNames.add(name);
    			
    			//Append the variable to the enable condition
    			if (condition.length() > 0)
    				condition.append(" &");
    			condition.append(" " + name);
    			break;	
    		}		
			}
		}
		
		// With no enable contacts the generated enable is the constant true, so the block compares
		// on every call.
		if (condition.length() > 0) {
        	switch (LandSpace.targetLanguage) {
        	case ARDUINO:
                // Example result: "bool eF = I2_3 & !I2_4;".
                condition.insert(0, "bool eF = ");
                condition.append(";");
        		break;	
        	}	
    		innerConditions.add(condition.toString());
		}
		else {
        	switch (LandSpace.targetLanguage) {
        	case ARDUINO:
        		condition.append("bool eF = true;");
        		break;	
        	}
        	innerConditions.add(condition.toString());
		}	
		
    	int pointLength = sourcePoints.size;
    	if (pointLength > 0) {
    		for (int i = 0; i < pointLength; i++) {
    			int typeChar = (int)sourcePoints.get(i).x;
    	    	int column = (int)sourcePoints.get(i).y;
    	    	int row = (int)sourcePoints.get(i).z;
    	    	sb.append("\t");
            	switch (LandSpace.targetLanguage) {
            	case ARDUINO:
    				sb.append("bool " + sourceNames.get(i) + " = getBitWord(" + typeChar + ", " 
    												+ column + ", " + row + ");");
            		break;	
            	case MICROPYTHON:
    				sb.append(sourceNames.get(i) + " = getBitWord(" + typeChar + ", " 
							+ column + ", " + row + ")");      		  		
            		break;	
            	}
           
    			sb.append("\n");	
    		}
    	}

    	pointLength = innerConditions.size;
    	if (pointLength > 0) {
    		for (int i = 0; i < pointLength; i++) {
    	    	sb.append("\t");
    	    	sb.append(innerConditions.get(i));
    	    	sb.append("\n");		
    		}
    	}
    	switch (LandSpace.targetLanguage) {
    	case ARDUINO:
			sb.append("\tif(eF){\n");
			// The three operands are held in int32_t so the masked compare uses 32-bit values on
			// the board.
			sb.append("\t\tint32_t tempSource = " + ArduinoCodeGen.variableExpression(aType, aWord, aBit, false, false, true));
			if (bIsConstant)
				sb.append("\t\tint32_t tempMask = " + String.valueOf((int)bConstant) + ";\n");
			else
				sb.append("\t\tint32_t tempMask = " + ArduinoCodeGen.variableExpression(bType, bWord, bBit, false, false, true));
			if (cIsConstant)
				sb.append("\t\tint32_t tempCompare = " + String.valueOf((int)cConstant) + ";\n");
			else
				sb.append("\t\tint32_t tempCompare = " + ArduinoCodeGen.variableExpression(cType, cWord, cBit, false, false, true));
			sb.append("\t\ttempSource &= tempMask;\n");
			int typeValue = LadderLogic.toFileCode(outType);
			// Both branches write the output bit, so while enabled the generated code always sets
			// or clears it.
			sb.append("\t\tif(tempSource == tempCompare)\n");
			sb.append("\t\t\tsetBitWord(" + typeValue + ", " + outWord + ", " + outBit + ", true);\n");
			sb.append("\t\telse\n");
			sb.append("\t\t\tsetBitWord(" + typeValue + ", " + outWord + ", " + outBit + ", false);\n");
			sb.append("\t}\n");
    		sb.append("}\n");	
    		break;	
    	}	

		// The function body goes to the code writer; the caller receives only the call text.
		LandSpace.functionCode.append(sb.toString());
		LandSpace.functionCode.append(" \n");	
		LandSpace.functionCode.append(" \n");
		return sbCall.toString();		
	}

	/**
	 * Present the block's text labels as component text.
	 */
	@Override
	public String formatLabel(int r, int elementIndex, int c) {
		String format = "";    	
    	//Get automatic or symbolic label
		if (elementIndex != 0)
			format = subRungs.get(r).getNameTag(elementIndex);
		else {
			String defaultTag;
			String tag;
	    	switch (c) {
	    	// Sub field 0 is source, 1 is mask, 2 is compare; a user tag takes precedence over the
	    	// default tag.
	    	case 0:
	    		defaultTag = aDefaultTag;
	    		if (!aTag.equals(""))
	    			tag = aTag;
	    		else
	    			tag = defaultTag;
				format = tag;
	    		break;
	    	case 1:
	    		defaultTag = bDefaultTag;
	    		if (!bTag.equals(""))
	    			tag = bTag;
	    		else
	    			tag = defaultTag;
				format = tag;
	    		break;
	    	case 2:
	    		defaultTag = cDefaultTag;
	    		if (!cTag.equals(""))
	    			tag = cTag;
	    		else
	    			tag = defaultTag;
				format = tag;
	    		break;
	    	}	
		}
		return format;    		
	}

	/**
	 * Update the simulation state of this block and handle the addition of contacts.
	 * 
 	 *	@param simMode	Is the rung in simulation mode.
	 */
	@Override
	public void updateLayout(float xOffset, boolean offsetYChanged, float yOffset, float x, int y, boolean simMode) {
		if (simMode) {
			if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
				setPowerRail(true);
				evaluateRung();
			}
			else
				setPowerRail(false);
		}
		
		for (RungLine rungLine : subRungs)
			rungLine.resetSubBlocks();
		

		//Manage Addition of Contacts to a rung
		if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
			LandSpace.postEditAction = LandSpace.editAction;
			// A contact can be dropped only when the vertical offset has changed, adding is not
			// locked, and the offset lies between 0.6 and selectRange, which isContactTool sets to
			// 15.
			if (isContactTool() && offsetYChanged && !LandSpace.addLocked && (yOffset < selectRange) && yOffset > 0.6f) {
				int sub = indexAtY(yOffset);
				int column = subBlockIndexAt(x);
				// Here sub indexes the position within a row and column indexes the row list, the
				// reverse of what the names suggest; the row and column stored below are swapped
				// the same way.
				if ((sub > -1) && (column > -1) && (subRungs.get(column).subBlocks.get(sub).getSubObj().equals(LandSpace.SubObj.NOTHING))) { 
					if (subRungs.get(column).subBlocks.get(sub).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
						// A new contact always starts as input word 0, bit 0; the user edits the
						// address afterwards.
						subRungs.get(column).subBlocks.get(sub).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
						LandSpace.placedTool = LandSpace.selectedTool;
						LandSpace.selectedLine = y;
						LandSpace.placedLine = column;
						LandSpace.placedColumn = sub;
					}
					//Cancel add
					LandSpace.editAction = LandSpace.EditAction.IDLE;
					LandSpace.layoutChanged = true;
				}	
			}	
		}	
	}

	/**
	 * Apply the editor data to a sub block field.
	 * 
	 * @param subBlockIndex index of the sub block field in the sub block list.
	 */
	@Override
	public void isConnectable(int r, int subBlockIndex) {  	
		//Get data if this a block sub field.
		if (subBlockIndex == 0) {	
			// A pending comment change is applied on its own; the operands are not reloaded in
			// that call.
			if (LandSpace.commentPending) {
				LandSpace.commentPending = false;
				setText(LandSpace.pendingComment);
			}
			else
				loadOperands();
		}
		else 
			subRungs.get(r).resetSubBlock(subBlockIndex);	
	}
	
	/**
	 * Draw all sprites for the Masked Equal block.
	 */
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
		int rowCount = subRungs.size;
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++) {
				Array<LadderElementSprite> elementRow = subRungs.get(i).subBlocks;
				for (LadderElementSprite element : elementRow)
					element.draw(batch);	
			}
		}
		if (LandSpace.commentMode)
			commentBackground.draw(batch);
	}
	
	/**
	 * Place this block and all elements on the screen.
	 * 
	 * Note: Rectangle to fit is the area between start and end point.
	 * 
	 * @param startPoint	World position of the top left corner.
	 * @param endPoint	World position of the bottom right corner
	 * @param index		Rung index position on the screen.
	 */
	@Override
	public void reposition(Vector2 startPoint, Vector2 endPoint, int index) {
		startPosition = startPoint;
		endPosition = endPoint;
		baseIndex = index;
		int rowLength = subRungs.size;
		if (rowLength > 0) {
			for (int i = 0; i < rowLength; i++)
				subRungs.get(i).reposition(startPosition, endPosition, i);
		}
		commentBackground.setPositions(new Vector2(startPosition.x + (LandSpace.scaleFactor * 1f), startPosition.y), new Vector2(endPosition.x + (LandSpace.scaleFactor * 1f), endPosition.y));
	}

	/**
	 * Is the operand field a constant?
	 * 
	 * @return	true if the mask (1) or compare (2) field holds a constant.
	 */
	@Override
	public boolean resetSubBlock(int fieldIndex) {
		// Only the mask (1) and compare (2) can be constants; the source and any other index give
		// false.
		boolean result = false;
    	switch (fieldIndex) {
    	case 1:
    		result = bIsConstant;
    		break;
    	case 2:
    		result = cIsConstant;
    		break;		
		}
		return result;
	}

	/**
	 * Get the constant value of an operand field.
	 * 
	 * @param elementIndex index of the operand field.
	 */
	@Override
	public float getStart(int elementIndex) {
		// Indexes other than 1 and 2 give 0.
		float result = 0f;
		switch (elementIndex) {
		case 1:
			result = bConstant;
			break;	
		case 2:
			result = cConstant;		
			break;
		}
		return result;
	}

	/**
	 * Get the file code of the entry/address.
	 * 
	 * @param c index of the sub block's sub field in the list.
	 * @return the value managed by this block.
	 */
	@Override
	public int findSubBlock(int r, int subObjIndex, int c) {
		int val = 0; 	
		
		//Get automatic address
		if (subObjIndex != 0)
			val = subRungs.get(r).getWord(subObjIndex);
		else {
	    	switch (c) {
	    	case 0:
	    		val = LadderLogic.toFileCode(aType);
	    		break;
	    	case 1:
	    		val = LadderLogic.toFileCode(bType);
	    		break;
	    	case 2:
	    		val = LadderLogic.toFileCode(cType);
	    		break;
	    	}
		}
		return val;  	
	}

	/**
	 * Scan handler: write the compare result to the output bit when the block is enabled.
	 */
	@Override
	public void setScrollY(float scanDelta) {
		boolean allMet = true;
		// While the scan is stopped the output bit is left untouched.
		if (!LandSpace.simulationPaused) {
			for (int i = 1; i < 3; i++) {
				switch (subRungs.get(0).subBlocks.get(i).subObj) {
				case NO:
					if (!subRungs.get(0).subBlocks.get(i).checkActiveCached())
						allMet = false;
					break;
				case NC:
					if (subRungs.get(0).subBlocks.get(i).checkActiveCached())
						allMet = false;
					break;	
				case RISING:
					boolean oldState1 = subRungs.get(0).subBlocks.get(i).getActiveCached();
					// Same edge rule as in evaluateRung, but on the cached states, so the scan and
					// the on-screen display each keep their own previous value.
					boolean newState1 = subRungs.get(0).subBlocks.get(i).checkActiveCached();
					if ((!newState1 && oldState1) || (newState1 && oldState1) || (!newState1 && !oldState1))
						allMet = false;	
					break;	
				case FALLING:
					boolean oldState2 = subRungs.get(0).subBlocks.get(i).getActiveCached();
					boolean newState2 = subRungs.get(0).subBlocks.get(i).checkActiveCached();
					if ((newState2 && !oldState2) || (newState2 && oldState2) || (!newState2 && !oldState2))
						allMet = false;
					break;
				}
			}
			if (allMet) {
				int source = LandSpace.ladderData.getWord(aType, aWord, aBit);			//Source
		    	int mask;													//Mask
		    	if (bIsConstant)
		    		mask = (int)bConstant;
		    	else
		    		mask = LandSpace.ladderData.getWord(bType, bWord, bBit);
		    	source &= mask;
		    	int compare;												//Compare
		    	if (cIsConstant)
		    		compare = (int)cConstant;
		    	else
		    		compare = LandSpace.ladderData.getWord(cType, cWord, cBit);   
		    	// This is the only place the block writes its output bit. When the enable is not
		    	// met the bit is left as it was, not cleared.
		    	LandSpace.ladderData.setBit(outType, outWord, outBit, (source == compare));
			}
		}	
	}

	@Override
	public void toggleSubBlock(int r, int subObjIndex) {}

	/**
	 * Emit the addresses used by this block for the boards.
	 */
    @Override
	public void setSubBlockValue(int r, int subObjIndex, float subState) {
		// Only contacts in the enable positions are emitted; the last two arguments are passed on
		// unchanged.
		for (int i = 1; i < 3; i++) {
			switch (subRungs.get(0).subBlocks.get(i).subObj) {
			case NO:	
			case NC:
			case RISING:
			case FALLING:
				ArduinoCodeGen.emitAddressForBoards(subRungs.get(0).subBlocks.get(i).fileType, subRungs.get(0).subBlocks.get(i).column, subRungs.get(0).subBlocks.get(i).row, true, r, subObjIndex);
				break;
			}
		}
		
		//Output
		ArduinoCodeGen.emitAddressForBoards(outType, outWord, outBit, true, r, subObjIndex);
		//Operands
		ArduinoCodeGen.emitAddressForBoards(aType, aWord, aBit, false, r, subObjIndex);
		// Constant operands have no memory address, so nothing is emitted for them.
		if (!bIsConstant)
			ArduinoCodeGen.emitAddressForBoards(bType, bWord, bBit, false, r, subObjIndex);
		if (!cIsConstant)
			ArduinoCodeGen.emitAddressForBoards(cType, cWord, cBit, false, r, subObjIndex);
	}
    
	/**
	 * get the word of the entry/address.
	 *
	 * @param c index of the sub block's sub field in the list.
	 * @return the value managed by this block.
	 */
	@Override
	public int countSubBlocks(int r, int subObjIndex, int c) {
		int val = 0;
		
		//Get automatic address
		if (subObjIndex != 0)
			val = subRungs.get(r).getBit(subObjIndex);
		else {
	    	switch (c) {
	    	case 0:
	    		val = aWord;
	    		break;
	    	case 1:
	    		val = bWord;
	    		break;
	    	case 2:
	    		val = cWord;
	    		break;
	    	}
		}
		
		return val;    		
	}

	@Override
	public void removeSubBlock(int r, int subObjIndex) {
		subRungs.get(r).activateSubBlock(subObjIndex);
	}

	@Override
	public void clearSubBlock(int r, int subObjIndex) {}
	
	/**
	 * get the bit of the entry/address.
	 *
	 * @param c index of the sub block's sub field in the list.
	 * @return the bit number.
	 */
	@Override
	public int getSubBlockState(int r, int subObjIndex, int c) {
		int val = 0;
		
		//Get automatic address
		if (subObjIndex != 0)
			val = subRungs.get(r).getBitEnabled(subObjIndex);
		else {
	    	switch (c) {
	    	case 0:
	    		val = aBit;
	    		break;
	    	case 1:
	    		val = bBit;
	    		break;
	    	case 2:
	    		val = cBit;
	    		break;
	    	}
		}
		
		return val;  	   		
	}

	@Override
	public Vector2 getPointAt(float x, float y) {
		Vector2 point = new Vector2(-1,-1);
		int rowLength = subRungs.size;
		if (rowLength > 0) {
			for (int i = 0; i < rowLength; i++) {
				float col = subRungs.get(i).indexContaining(x, y);
				if (col != -1) {
					point.x = i;
					point.y = col;
					break;
				}	
			}
		}
		return point;	
	}

	/**
	 * Process block drawn line selections.
	 * 
	 * @param x		x position of the touch point.
	 * @param y		y position of the touch point.
	 */
	@Override
	public Vector2 getCornerPoint(float x, float y) {
		boolean nothing = false;
		Vector2 point = new Vector2(-1,-1);
		int rowLength = subRungs.size;
		if (rowLength > 0) {
			for (int i = 0; i < rowLength; i++) {
				float col = subRungs.get(i).indexNear(x, y);
				if (col != -1) {
					point.x = i;
					point.y = col;
					// On the top row, selecting a coil-type or sub-rung object turns the selection
					// into RUNG.
					if (i == 0) {
						switch (LandSpace.selectedObj) {
						case SUB_RUNG:
						case COIL:
						case NEGATE_COIL:
						case LATCH:
						case UNLATCH:
							nothing = true;
							break;
						}
						if (nothing)
							LandSpace.selectedObj = LandSpace.SubObj.RUNG;
					}
					// Stops at the first row that reports a hit, so upper rows take priority.
					break;
				}	
			}
		}
		return point;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		//Get the comment to display when touched
		commentLabels.clear();
		// The comment label is rebuilt on every call, so it follows the touch position.
		commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));

		//Get Contact points
		labels.clear();
		boolean assigned = false;
		int rowLength = subRungs.size;
		if (rowLength > 0) {
			for (int i = 0; i < rowLength; i++) {
				boolean nowAssigned = subRungs.get(i).collectHits(x, y);
				if (nowAssigned) {
					labels.addAll(subRungs.get(i).getHits());
					assigned = nowAssigned;
				}
			}
		}
		
		//Get "MEQ" text point
		Vector2 point = subRungs.get(0).getPoint(4, x, y);
		// Label offsets are fixed screen units relative to sub block 4 of the top row; change them
		// together to keep the layout aligned.
		point.x -= 2;
		point.y -= 5;
		labels.add(new LabeledPoint(0, new Vector2(point.x, point.y), "MEQ"));
		
		//Get Masked Equal text label points
		point = subRungs.get(0).getPoint(4, x, y);
		point.x -= 44;
		point.y -= 40;
		labels.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Masked Equal"));		
		point.y -= 35;
		labels.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Source"));		
		point.y -= 60;
		labels.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Mask"));	
		point.y -= 60;
		labels.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Compare"));	
		
		//Get "EN" text point
		point = subRungs.get(0).getPoint(3, x, y);
		point.x -= 38;
		point.y -= 45;
		labels.add(new LabeledPoint(5, new Vector2(point.x, point.y), "EN"));
		
		//Get source point
		point = subRungs.get(0).getPoint(6, x, y);
		point.x += 30;
		point.y -= 75;
		String defaultTag = aDefaultTag;
		String tag;
		if (!aTag.equals(""))
			tag = aTag;
		else
			tag = defaultTag;
		labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), tag));
		point.y -= 30;
		labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + LandSpace.ladderData.getWord(aType, aWord, aBit)));
		// Each operand uses three 30-unit steps: tag, live value, then a gap. A constant uses only
		// its value, so it skips the tag step first to stay on the same line.
		point.y -= 30;
			
		//Get mask point
		if (bIsConstant) {
			point.y -= 30;
			labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + bConstant));
		}
		else {
			defaultTag = bDefaultTag;
			if (!bTag.equals(""))
				tag = bTag;
			else
				tag = defaultTag;
			labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), tag));		
			point.y -= 30;
			labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + LandSpace.ladderData.getWord(bType, bWord, bBit)));		
		}
		point.y -= 30;
		
		//Get compare point
		if (cIsConstant) {
			point.y -= 30;
			labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + cConstant));
		}
		else {
			defaultTag = cDefaultTag;
			if (!cTag.equals(""))
				tag = cTag;
			else
				tag = defaultTag;
			labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), tag));		
			point.y -= 30;
			labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" +  LandSpace.ladderData.getWord(cType, cWord, cBit)));		
		}
		
		return assigned;
	}

	@Override
	public void refresh() {

	}

	/**
	 * Assign sub block field values.
	 */
	@Override
	protected void initLayout() {
		subRungs = new Array<RungLine>();
		//Top Sub-Rung line
		subRungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, false));
		// subBlockCount is set back to 1 after the top row so the next two rows get indexes 1 and
		// 2.
		subBlockCount = 1;
		subRungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
		//Empty Sub-Rung
		subRungs.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, false));
		subBlockCount++;
		subRungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, false));	//Bottom Sub-Rung Line
		subBlockCount++;
		blockType = LandSpace.SubObj.MEQ;
    	lineStyle = LandSpace.Direction.LEFT;
    	labels = new Array<LabeledPoint>();
    	commentLabels = new Array<LabeledPoint>();
    	
		outType = LandSpace.TypeFile.OUTPUT;
		outWord = 0;
		outBit = 0;
		aType = LandSpace.TypeFile.INT;
		aWord = 0;
		aBit = 0;
		aTag = "";
		aDefaultTag = ArduinoCodeGen.formatAddress(aType, aWord, 0, false);
		bType = LandSpace.TypeFile.INT;
		bWord = 0;
		bBit = 0;
		bTag = "";
		bDefaultTag = ArduinoCodeGen.formatAddress(bType, bWord, 0, false);
		bIsConstant = false;
		bConstant = 0f;
		cType = LandSpace.TypeFile.INT;
		// Compare starts at word 1 so by default it differs from the source and mask at word 0.
		cWord = 1;
		cBit = 0;
		cTag = "";
		cDefaultTag = ArduinoCodeGen.formatAddress(cType, cWord, 0, false);
		cIsConstant = false;
		cConstant = 0f;
		refreshTags();
    	text = "";
    	wrappedText = ArduinoCodeGen.wrapLine(text);
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void onSelect() {
		//Operand records
		ArduinoCodeGen.clearRecords();
		
		//Output
		ArduinoCodeGen.addRecord(outType, outWord, outBit, subRungs.get(0).getNameTag(13), subRungs.get(0).getVariableAddress(13), false, 0f, (short)0);
		//Operands
		ArduinoCodeGen.addRecord(aType, aWord, aBit, aTag, aDefaultTag, false, 0f, (short)0);
		ArduinoCodeGen.addRecord(bType, bWord, bBit, bTag, bDefaultTag, bIsConstant, bConstant, (short)0);
		ArduinoCodeGen.addRecord(cType, cWord, cBit, cTag, cDefaultTag, cIsConstant, cConstant, (short)0);
		
		//Get restore data;
		LandSpace.savedStart = startPosition;
		LandSpace.savedEnd = endPosition;
		LandSpace.savedIndex = baseIndex;
		LandSpace.savedText = text;
		int rowCount = subRungs.size;
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++)
				LandSpace.savedRungs.add(subRungs.get(i).toSave());
		}
	}

	@Override
	public void onDeselect() {
		int rowCount = subRungs.size;
		int oldCount = LandSpace.savedRungs.size;
		setText(LandSpace.savedText);
		// Rows are restored only when the saved count equals the current count, which avoids
		// indexing past either list.
		if ((rowCount > 0) && (rowCount == oldCount)) {
			for (int i = 0; i < rowCount; i++)
				subRungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
		}
		//Output
		outType = LandSpace.savedTypes.get(0);
		outWord = LandSpace.savedWords.get(0);
		outBit = LandSpace.savedBits.get(0);
		subRungs.get(0).setFile(13, outType, outWord, outBit, LandSpace.nameTags.get(0), LandSpace.variableAddresses.get(0));
		//Operands
		aType = LandSpace.savedTypes.get(1);
		aWord = LandSpace.savedWords.get(1);
		aBit = LandSpace.savedBits.get(1);
		aTag = LandSpace.nameTags.get(1);
		aDefaultTag = LandSpace.variableAddresses.get(1);
		bType = LandSpace.savedTypes.get(2);
		bWord = LandSpace.savedWords.get(2);
		bBit = LandSpace.savedBits.get(2);
		bTag = LandSpace.nameTags.get(2);
		bDefaultTag = LandSpace.variableAddresses.get(2);
		bIsConstant = LandSpace.constantOps.get(2);
		bConstant = LandSpace.savedConstants.get(2);
		cType = LandSpace.savedTypes.get(3);
		cWord= LandSpace.savedWords.get(3);
		cBit = LandSpace.savedBits.get(3);
		cTag = LandSpace.nameTags.get(3);
		cDefaultTag = LandSpace.variableAddresses.get(3);
		cIsConstant = LandSpace.constantOps.get(3);
		cConstant = LandSpace.savedConstants.get(3);
		
		
		clearSubBlocks();
	}

	/**
	 * get the labels to display.
	 *
	 * @return  comment labels in comment view, else the block labels.
	 */
	@Override
	public Array<LabeledPoint> getSubBlocks() {
		Array<LabeledPoint> data;
		// In comment view only the comment label is shown; the block labels stay as they were last
		// built.
		if (LandSpace.commentMode)
			data = commentLabels;
		else
			data = labels;	
		return data;
	}

	/**
	 * Update all rows and refresh the tags.
	 */
	@Override
	public void clearSubBlocks() {
		int rowCount = subRungs.size;
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++)
				subRungs.get(i).updateAll();
		}
		refreshTags();
	}

}
