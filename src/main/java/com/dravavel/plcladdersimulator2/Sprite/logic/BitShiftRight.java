/*
 * Implements a bit-shift-right ladder block that shifts the low bits of a tag word one place right
 * on each rising edge of its input line. Rung 0's slots 1 to 7 hold contacts that are ANDed into
 * the line state. The control word in the data table holds the length (word 1) and status bits:
 * previous enable 9, done 7, error 5 and unload 4. setScrollY runs the shift on the live data, and
 * describeValue writes the same logic as an Arduino function. Operands come from LandSpace dialog
 * statics in configureTags, and onSelect and onDeselect save and restore them through
 * ArduinoCodeGen records and LandSpace saved arrays.
 */
package com.dravavel.plcladdersimulator2.Sprite.logic;

import com.badlogic.gdx.graphics.g2d.Batch;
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

public class BitShiftRight extends SubBlockBase{
	
	/**
	 * Tag operand: the word whose low bits are shifted. tagFile decides whether the length limit
	 * is 31 (DINT) or 15 (every other type).
	 */
	private LandSpace.TypeFile tagFile;
	private int tagIndex;
	private int tagBit;
	private String tagAddress;
	private String tagLabel;
	/**
	 * Control operand: a CONTROL word whose word 1 holds the length and whose bits 4, 5, 7 and 9
	 * carry unload, error, done and previous-enable between scans.
	 */
	private LandSpace.TypeFile controlFile;
	private int controlIndex;
	private int controlBit;
	private String controlAddress;
	/**
	 * Source operand: the bit shifted into the top of the masked range when useConstant is false.
	 */
	private LandSpace.TypeFile sourceFile;
	private int sourceIndex;
	private int sourceBit;
	private String sourceAddress;
	private String sourceLabel;
	/**
	 * When true, constantValue replaces the source address. The simulation and generated code
	 * treat only 1 as a set bit.
	 */
	private boolean useConstant;
	private float constantValue;
	public Array<RungLine> rungs;
	/**
	 * Upper y limit for placing a contact. canPlace sets it to 15 before updateLayout compares
	 * against it.
	 */
	private float hitRange;
	/**
	 * Screen labels rebuilt on every containsPoint call. getSubBlocks hands out either this array
	 * or commentLabels, depending on comment mode.
	 */
	private Array<LabeledPoint> labels;
	private Array<LabeledPoint> commentLabels;
	
	public BitShiftRight(TextureAtlas textureAtlas, Vector2 startPosition, Vector2 endPosition, int baseIndex){
		super(textureAtlas, startPosition, endPosition, baseIndex);
	}//constructor
	
	private void evaluateLogic(){
		boolean boolWork = true;
		boolean secondBool;
		boolean action;
		// Slots 1 to 7 of rung 0 are the contact positions. Each slot is energized with the
		// running AND of itself and every slot to its left, so power stops drawing at the first
		// open contact.
		for(int i=1; i < 8; i++){
			switch(rungs.get(0).subBlocks.get(i).subObj){
				case NO:
					if(!rungs.get(0).subBlocks.get(i).checkActiveNow())
						boolWork = false;
					break;
				case NC:
					if(rungs.get(0).subBlocks.get(i).checkActiveNow())
						boolWork = false;
					break;
				case RISING:
					secondBool = rungs.get(0).subBlocks.get(i).getActiveNow();
					action = rungs.get(0).subBlocks.get(i).checkActiveNow();
					// A rising contact passes only when checkActiveNow is true and getActiveNow is
					// false. The other three combinations all break the line.
					if((!action && secondBool) || (action && secondBool) || (!action && !secondBool))
						boolWork = false;
					break;
				case FALLING:
					secondBool = rungs.get(0).subBlocks.get(i).getActiveNow();
					action = rungs.get(0).subBlocks.get(i).checkActiveNow();
					// A falling contact passes only when checkActiveNow is false and getActiveNow
					// is true.
					if((action && !secondBool) || (action && secondBool) || (!action && !secondBool))
						boolWork = false;
					break;
				default:
					break;
			}//switch
			rungs.get(0).subBlocks.get(i).setEnergized(boolWork);
		}//for i, rung r0
		// Columns 8 to 11 show the line state, but the output columns show the stored done bit (7)
		// of the control word, so they light only on the scan in which setScrollY performed a
		// shift.
		setMiddleColumns(boolWork);
		//output columns follow the control DN bit
		secondBool = LandSpace.ladderData.getBit(controlFile, controlIndex, 7);
		setOutputColumns(secondBool);
	}//evaluateLogic
	
	/**
	 * Copies the dialog values into this block. The operand statics are set before each
	 * resolveOperand call, and selectedFileType is read after it, so these steps must stay in this
	 * order.
	 */
	private void configureTags(){
		//read scratch arrays for dialog values
		//tag
		LandSpace.displayFilter = LandSpace.firstOperandFilter;
		LandSpace.selectedAddress = LandSpace.op1WordOrig;
		LandSpace.selectedElement = LandSpace.op1IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
		// selectedFileType is only meaningful after the lookup above, so the tag file must be read
		// here and not earlier.
		tagFile = LandSpace.selectedFileType;
		tagIndex = LandSpace.op1WordOrig;
		tagBit = LandSpace.op1IndexOrig;
		// Timer, counter, control and system operands keep the dialog's label text as their
		// address. Every other type gets an address string built from file and word, with bit 0.
		switch(tagFile){
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				tagAddress = LandSpace.op1Label;
				break;
			default:
				tagAddress = ArduinoCodeGen.formatAddress(tagFile, tagIndex, 0, false);
				break;
		}//fileType
		tagLabel = LandSpace.selectedAddressText;
		//control
		controlFile = LandSpace.TypeFile.CONTROL;
		// The control word index comes from the dialog constant A, truncated to int, so 3.9
		// becomes control word 3.
		controlIndex = (int) LandSpace.constantA;
		controlBit = 0;
		controlAddress = ArduinoCodeGen.formatAddress(controlFile, controlIndex, 0, false);
		LandSpace.selectedAddress = controlIndex;
		LandSpace.selectedElement = 7;
		LandSpace.ladderData.lookup(5);
		// Sub-block 13 of rung 0 is reset once the new control address is selected. The lookup
		// argument is used as it stands.
		rungs.get(0).resetSubBlock(13);
		//write length
		int length = (int) LandSpace.constantC;
		// Length is stored in word 1 of the control word, not in a field. setScrollY, getStart(3)
		// and containsPoint all read it back from there, so it also changes if another block
		// writes that word.
		LandSpace.ladderData.setWord(controlFile, controlIndex, 1, length);
		// With a constant source, the source file, index, bit and labels keep their previous
		// values, and findSubBlock and onSelect still report them.
		if(LandSpace.useConstant2){
			useConstant = true;
			constantValue = LandSpace.constantB;
		}
		else{
			useConstant = false;
			//source
			LandSpace.displayFilter = LandSpace.secondOperandFilter;
			LandSpace.selectedAddress = LandSpace.op2WordOrig;
			LandSpace.selectedElement = LandSpace.op2IndexOrig;
			LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
			sourceFile = LandSpace.selectedFileType;
			sourceIndex = LandSpace.op2WordOrig;
			sourceBit = LandSpace.op2IndexOrig;
			switch(sourceFile){
				case TIMER:
				case COUNTER:
				case CONTROL:
				case SYSTEM:
					sourceAddress = LandSpace.op2Label;
					break;
				default:
					// Unlike the tag, the source address is formatted with its bit and the last
					// flag true, since the source is a single bit.
					sourceAddress = ArduinoCodeGen.formatAddress(sourceFile, sourceIndex, sourceBit, true);
					break;
			}//fileType
			sourceLabel = LandSpace.selectedAddressText;
		}//else
		// Runs last: clearSubBlocks calls refreshLabels, which replaces tagLabel and sourceLabel
		// set above with the data table names, or empty text.
		clearSubBlocks();
	}//configureTags
	
	/**
	 * Returns true when no entry equals check, and always true for an empty list. Vector3.equals
	 * compares x, y and z exactly, so keys must be built from whole numbers.
	 */
	private boolean isUniquePoint(Array<Vector3> points, Vector3 check){
		boolean allow = true;
		int entries = points.size;
		if(entries > 0)
			for(int i=0; i<entries; i++)
				if(check.equals(points.get(i)))
					allow = false;
		return allow;
	}//isUniquePoint
	
	/**
	 * Column 0 of every rung is the power rail feeding that rung.
	 */
	private void setFirstColumn(boolean energized){
		int entries = rungs.size;
		if(entries > 0)
			for(int i=0; i<entries; i++)
				rungs.get(i).subBlocks.get(0).setEnergized(energized);
	}//setFirstColumn
	
	/**
	 * Assumes rung 0 has at least 14 sub-blocks and rung 1 at least 12, as laid out by
	 * initLayout's RungLine arguments.
	 */
	private void setMiddleColumns(boolean energized){
		//very fixed
		for(int c=8; c < 12; c++){
			rungs.get(0).subBlocks.get(c).setEnergized(energized);
			rungs.get(1).subBlocks.get(c).setEnergized(energized);
		}//for c
	}//setMiddleColumns
	
	private void setOutputColumns(boolean energized){
		//very fixed
		for(int c=12; c<=13; c++)
			rungs.get(0).subBlocks.get(c).setEnergized(energized);
	}//setOutputColumns
	
	/**
	 * Only the four contact tools may be dropped into this block. The hit range is set as a side
	 * effect, so canPlace must run before the y test in updateLayout.
	 */
	public boolean canPlace(){
		boolean allow = false;
			switch(LandSpace.selectedTool){
				case NO:
				case NC:
				case RISING:
				case FALLING:
					hitRange = 15f;
					allow = true;
					break;
				default:
					break;
			}//switch
		return allow;
	}//canPlace
	
	public void refreshLabels(){
		//tag
		if(LandSpace.ladderData.hasName(tagFile, tagIndex))
			tagLabel = LandSpace.ladderData.getName();
		else
			tagLabel = "";
		//source
		if(LandSpace.ladderData.hasBitTag(sourceFile, sourceIndex, sourceBit))
			sourceLabel = LandSpace.ladderData.getName();
		else
			sourceLabel = "";
	}//refreshLabels
	
	/**
	 * Builds one Arduino function per block and appends its prototype to LandSpace.prototypeCode
	 * and its body to LandSpace.functionCode. It returns the call line for the caller to insert.
	 * For rIndex 2 and index 5, the function is bsrR2r5 and the returned text is a tab,
	 * "if(!inJump)", a newline and three tabs before "bsrR2r5();". For other languages the return
	 * is empty and only blank header lines and any MICROPYTHON reads are emitted.
	 */
	@Override
	public String describeValue(int rIndex, int index, float value){
		StringBuilder conditions = new StringBuilder();
		StringBuilder targets = new StringBuilder();
		StringBuilder inserted = new StringBuilder();
		// uniques and trainer grow together, and only when a key is new, so trainer.get(i) always
		// names the variable for uniques.get(i).
		Array<Vector3> uniques = new Array<Vector3>();
		Array<String> trainer = new Array<String>();
		Array<String> commands = new Array<String>();
		String reader = new String();
		//init key evaluation builders for base line
		switch(LandSpace.targetLanguage){
			case ARDUINO:
				targets.append("void bsrR" + rIndex + "r"+ index + "(){");
				LandSpace.prototypeCode.append("void bsrR" + rIndex + "r" + index + "();");
				LandSpace.prototypeCode.append("\n");
				inserted.append("\t");
				inserted.append("if(!inJump)");
				inserted.append("\n");
				inserted.append("\t");
				inserted.append("\t");
				inserted.append("\t");
				inserted.append("bsrR" + rIndex + "r" + index + "();");
				break;
			default:
				break;
		}//init
		targets.append(" \n");
		targets.append(" \n");
		//find contacts and bit index
		int xLoc = 0;
		int yLoc = 0;
		int bitLoc = 0;
		// Each contact becomes a variable named file letter plus column, "_" and row, for example a
		// letter followed by 3_0. Rising and falling contacts add the suffix rs or fl.
		char letterName = 'a';
		int numberName = 0;
		String workString;
		boolean block;
		int cycle = 1;
		// Scans the same slots 1 to 7 as evaluateLogic. Two NO contacts and one NC produce
		// conditions of the form " a & b & !c", later wrapped as "bool lineState = ...;".
		while(cycle < 8){
			switch(rungs.get(0).subBlocks.get(cycle).subObj){
				case NO:
				case NC:
				case RISING:
				case FALLING:
					block = true;
					break;
				default:
					block = false;
					break;
			}//switch
			if(block){
				letterName = LadderLogic.toFileLetter(rungs.get(0).subBlocks.get(cycle).fileType);
				numberName = LadderLogic.toFileCode(rungs.get(0).subBlocks.get(cycle).fileType);
				xLoc = rungs.get(0).subBlocks.get(cycle).column;
				yLoc = rungs.get(0).subBlocks.get(cycle).row;
				switch(rungs.get(0).subBlocks.get(cycle).subObj){
					case NO:
						//check for unique
						block = isUniquePoint(uniques, new Vector3(numberName, xLoc, yLoc));
						if(block){
							uniques.add(new Vector3(numberName, xLoc, yLoc));
						}//if block
						workString = letterName + "" + xLoc + "_" + yLoc;
						if(block)
							trainer.add(workString);
						if(conditions.length() > 0)
							conditions.append(" &");
						conditions.append(" " + workString);
						break;
					case NC:
						//check for unique
						block = isUniquePoint(uniques, new Vector3(numberName, xLoc, yLoc));
						if(block){
							uniques.add(new Vector3(numberName, xLoc, yLoc));
						}//if block
						workString = letterName + "" + xLoc + "_" + yLoc;
						if(block)
							trainer.add(workString);
						if(conditions.length() > 0)
							conditions.append(" &");
						conditions.append(" !" + workString);
						break;
					case RISING:
						//get slot code
						bitLoc = LadderLogic.getSlotCode(numberName, true);
						//check for unique
						block = isUniquePoint(uniques, new Vector3(bitLoc, xLoc, yLoc));
						if(block){
							uniques.add(new Vector3(bitLoc, xLoc, yLoc));
						}//if block
						workString = letterName + "" + xLoc + "_" + yLoc + "rs";
						if(block)
							trainer.add(workString);
						if(conditions.length() > 0)
							conditions.append(" &");
						conditions.append(" " + workString);
						break;
					case FALLING:
						//get slot code
						bitLoc = LadderLogic.getSlotCode(numberName, false);
						//check for unique
						block = isUniquePoint(uniques, new Vector3(bitLoc, xLoc, yLoc));
						if(block){
							uniques.add(new Vector3(bitLoc, xLoc, yLoc));
						}//if block
						workString = letterName + "" + xLoc + "_" + yLoc + "fl";
						if(block)
							trainer.add(workString);
						if(conditions.length() > 0)
							conditions.append(" &");
						conditions.append(" " + workString);
						break;
					default:
						break;
				}//switch
			}//if block
			cycle++;
		}//while
		if(conditions.length() > 0){
			//check language for condition wrapper
			switch(LandSpace.targetLanguage){
				case ARDUINO:
					conditions.insert(0, "bool lineState = ");
					conditions.append(";");
					break;
				default:
					break;
			}//switch
			commands.add(conditions.toString());
		}//if > 0
		else{
			switch(LandSpace.targetLanguage){
				case ARDUINO:
					//no contacts, assume true
					conditions.append("bool lineState = true;");
					break;
				default:
					break;
			}//switch
			commands.add(conditions.toString());
		}//else
		//declare contact reads
		cycle = 0;
		int entries = uniques.size;
		if(entries > 0){
			while(cycle < entries){
				// The Vector3 was built as (code, column, row), so despite the local names the
				// emitted call is getBitWord(code, column, row).
				xLoc = (int) uniques.get(cycle).x;
				yLoc = (int) uniques.get(cycle).y;
				bitLoc = (int) uniques.get(cycle).z;
				//init condition
				targets.append("\t");
				switch (LandSpace.targetLanguage){
					case ARDUINO:
						targets.append("bool " + trainer.get(cycle) + " = getBitWord(" + xLoc + ", " + yLoc + ", " + bitLoc + ");");
						break;
					case MICROPYTHON:
						targets.append(trainer.get(cycle) + " = getBitWord(" + xLoc + ", " + yLoc + ", " + bitLoc + ")");
						break;
					default:
						break;
				}//switch
				targets.append("\n");
				cycle++;
			}//while
		}//if entries
		//add command sets
		cycle=0;
		entries = commands.size;
		while(cycle < entries){
			targets.append("\t");
			targets.append(commands.get(cycle));
			targets.append("\n");
			cycle++;
		}//while 2
		switch(LandSpace.targetLanguage){
			case ARDUINO:
				targets.append("\n");
				//read len = control field 1
				targets.append("\tint16_t lenInt = " + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 1, false, false, false));
				//read prevEN = control field 9
				targets.append("\tbool previousEn = " + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 9, false, false, false));
				//read dnBit = control field 7
				targets.append("\tbool dnBit = " + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 7, false, false, false));
				//read ul Bit = control field 4
				targets.append("\tbool ulBit = " + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 4, false, false, false));
				targets.append("\tbool errorBit = false;\n");
				targets.append("\n");
				//length must be above 1 and fit in the tag word, else error
				targets.append("\tif(lenInt > 1){\n");
				targets.append("\t\tbool lenInRange = false;\n");
				switch(tagFile){
					case DINT:
						targets.append("\t\tif(lenInt <= 31)\n");
						targets.append("\t\t\tlenInRange = true;\n");
						break;
					default:
						targets.append("\t\tif(lenInt <= 15)\n");
						targets.append("\t\t\tlenInRange = true;\n");
						break;
				}
				targets.append("\t\tif(lenInRange){\n");
				// dnBit is true only on the scan where the line turns on while previousEn is
				// false. Every other scan clears it, so each rising edge shifts exactly once.
				targets.append("\t\t\tif(!previousEn && lineState){\n");
				targets.append("\t\t\t\tpreviousEn = true;\n");
				targets.append("\t\t\t\tdnBit = true;\n");
				targets.append("\t\t\t}\n");
				targets.append("\t\t\telse if(previousEn && !lineState){\n");
				targets.append("\t\t\t\tpreviousEn = false;\n");
				targets.append("\t\t\t\tdnBit = false;\n");
				targets.append("\t\t\t}\n");
				targets.append("\t\t\telse\n");
				targets.append("\t\t\t\tdnBit = false;\n");
				targets.append("\n");
				targets.append("\t\t\tif(dnBit){\n");
				targets.append("\t\t\t\tint32_t tempUl = 0;\n");
				//write source bit
				if(useConstant){
					// Only a constant equal to 1 yields a set source bit. Any other value, such as
					// 2, shifts in 0.
					if(constantValue == 1f)
						targets.append("\t\t\t\tbool sourceBit = true;\n");
					else
						targets.append("\t\t\t\tbool sourceBit = false;\n");
				}//if use constant
				else
					targets.append("\t\t\t\tbool sourceBit = getBitWord(" + LadderLogic.toFileCode(sourceFile) + ", " + sourceIndex + ", " + sourceBit + ");\n");
				targets.append("\n");
				
				// The emitted mask, shift, insert and merge steps are the same as the Java in
				// setScrollY. There, a worked length 4 example shows a word of 11 becoming 13.
				switch(tagFile){
					case DINT:
						targets.append("\t\t\t\tint32_t tempDInt = " + ArduinoCodeGen.variableExpression(tagFile, tagIndex, tagBit, false, false, false));
						//capture the first bit
						targets.append("\t\t\t\ttempUl = (tempDInt & 1);\n");
						targets.append("\n");
						targets.append("\t\t\t\tif (tempUl == 1)\n");
						targets.append("\t\t\t\t\tulBit = true;\n");
						targets.append("\t\t\t\telse\n");
						targets.append("\t\t\t\t\tulBit = false;\n");
						targets.append("\n");
						//build length mask
						targets.append("\t\t\t\tint32_t maskUlInt = 1;\n");
						targets.append("\t\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
						targets.append("\t\t\t\t\tmaskUlInt = (maskUlInt << 1);\n");
						targets.append("\t\t\t\t\tmaskUlInt = (maskUlInt | 1);\n");
						targets.append("\t\t\t\t}\n");
						targets.append("\n");
						targets.append("\t\t\t\ttempUl = tempDInt;\n");
						targets.append("\n");
						//shift masked bits right
						targets.append("\t\t\t\ttempUl = tempUl & maskUlInt;\n");
						targets.append("\t\t\t\ttempUl = tempUl >> 1;\n");
						targets.append("\t\t\t\ttempUl = tempUl & maskUlInt;\n");
						//insert source bit
						targets.append("\n");
						targets.append("\t\t\t\tif (sourceBit)\n"); 
						targets.append("\t\t\t\t\ttempUl = tempUl | ((int32_t) 1 << (lenInt - 1));\n");
						//write back
						targets.append("\n");
						targets.append("\t\t\t\tint32_t mask2Int = ~maskUlInt;\n");
						targets.append("\n");
						targets.append("\t\t\t\ttempDInt = (tempDInt & mask2Int);\n");
						targets.append("\n");
						targets.append("\t\t\t\ttempDInt = (tempDInt | tempUl);\n");
						targets.append("\t\t\t\t" + ArduinoCodeGen.variableExpression(tagFile, tagIndex, tagBit, false, true, false) + " = tempDInt;\n");
						break;
					default:
						targets.append("\t\t\t\tint16_t tempInt = " + ArduinoCodeGen.variableExpression(tagFile, tagIndex, tagBit, false, false, false));
						//capture the first bit
						targets.append("\t\t\t\ttempUl = (tempInt & 1);\n");
						targets.append("\n");
						targets.append("\t\t\t\tif (tempUl == 1)\n");
						targets.append("\t\t\t\t\tulBit = true;\n");
						targets.append("\t\t\t\telse\n");
						targets.append("\t\t\t\t\tulBit = false;\n");
						targets.append("\n");
						//build length mask
						targets.append("\t\t\t\tint16_t maskUl = 1;\n");
						targets.append("\t\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
						targets.append("\t\t\t\t\tmaskUl = (int16_t) (maskUl << 1);\n");
						targets.append("\t\t\t\t\tmaskUl = (int16_t) (maskUl | 1);\n");
						targets.append("\t\t\t\t}\n");
						targets.append("\n");
						targets.append("\t\t\t\ttempUl = (int32_t) tempInt;\n");
						targets.append("\n");
						//shift masked bits right
						targets.append("\t\t\t\ttempUl = tempUl & maskUl;\n");
						targets.append("\t\t\t\ttempUl = tempUl >> 1;\n");
						targets.append("\t\t\t\ttempUl = tempUl & maskUl;\n");
						//insert source bit
						targets.append("\n");
						targets.append("\t\t\t\tif (sourceBit)\n"); 
						targets.append("\t\t\t\t\ttempUl = tempUl | (1 << (lenInt -1));\n");
						//write back
						targets.append("\n");
						targets.append("\t\t\t\tint16_t mask2 = (int16_t) ~maskUl;\n");
						targets.append("\n");
						targets.append("\t\t\t\ttempInt = (int16_t) (tempInt & mask2);\n");
						targets.append("\n");
						targets.append("\t\t\t\ttempInt = (int16_t) (tempInt | tempUl);\n");
						targets.append("\t\t\t\t" + ArduinoCodeGen.variableExpression(tagFile, tagIndex, tagBit, false, true, false) + " = tempInt;\n");
						break;
				}//switch
				//close dnBit true
				targets.append("\t\t\t}\n");
				targets.append("\t\t}\n");
				targets.append("\t\telse{\n");
				targets.append("\t\t\terrorBit = true;\n");
				targets.append("\t\t\tdnBit = false;\n");
				targets.append("\t\t}\n");
				targets.append("\t}\n");
				targets.append("\telse{\n");
				targets.append("\t\terrorBit = true;\n");
				targets.append("\t\tdnBit = false;\n");
				targets.append("\t}\n");
				//write bool control fields
				targets.append("\t" + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 9, false, true, false) + " = previousEn;\n");
				targets.append("\t" + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 7, false, true, false) + " = dnBit;\n");
				targets.append("\t" + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 5, false, true, false) + " = errorBit;\n");
				targets.append("\t" + ArduinoCodeGen.variableExpression(controlFile, controlIndex, 4, false, true, false) + " = ulBit;\n");
				//close function
				targets.append("}\n");
				break;
			default:
				break;
		}//switch
		LandSpace.functionCode.append(targets.toString());
		LandSpace.functionCode.append(" \n");
		LandSpace.functionCode.append(" \n");
		return inserted.toString();
	}//describeValue
	
	@Override
	public String formatLabel(int rIndex, int index, int subIndex){
		String workString = "";
		if(index != 0){
			workString = rungs.get(rIndex).getNameTag(index);
		}//if index
		else{
			switch(subIndex){
				case 0:
					if(!tagLabel.equals(""))
						workString = tagLabel;
					else
						workString = tagAddress;
					break;
				case 1:
					workString = controlAddress;
					break;
				case 2:
					if(!sourceLabel.equals(""))
						workString = sourceLabel;
					else
						workString = sourceAddress;
					break;
				default:
					break;
			}//subIndex
		}//else
		return workString;
	}//formatLabel
		
	@Override
	public void updateLayout(float scrollY, boolean canPlace, float y, float x, int layer, boolean solve){
		// Column 0 is powered only in simulation mode. evaluateLogic then colours the contacts and
		// outputs; outside simulation the rail is de-energized.
		if(solve){
			//inputs
			if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
				setFirstColumn(true);
				evaluateLogic();
			}
			else
				setFirstColumn(false);
		}//if solve
		//init
		for(RungLine rung:rungs)
			rung.resetSubBlocks();
		//handle most states
		if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
			LandSpace.postEditAction = LandSpace.editAction;
			if(canPlace()){
				//determine coordinates hit and add
				if(canPlace && (!LandSpace.blockPlacement) && (y < hitRange) && (y > 0.6f)){
					// pointX selects the rung and pointY the sub-block within it.
					int pointY = indexAtY(y);
					int pointX = subBlockIndexAt(x);
					if((pointY > -1) && (pointX > -1))
						if(rungs.get(pointX).subBlocks.get(pointY).getSubObj().equals(LandSpace.SubObj.NOTHING)){
							//placement ready
							if(rungs.get(pointX).subBlocks.get(pointY).getLineObj().equals(LandSpace.SubLineObj.LINE)){
								rungs.get(pointX).subBlocks.get(pointY).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
								LandSpace.placedTool = LandSpace.selectedTool;
								LandSpace.selectedLine = layer;
								LandSpace.placedLine = pointX;
								LandSpace.placedColumn = pointY;
							}//if line
							LandSpace.editAction = LandSpace.EditAction.IDLE;
							LandSpace.layoutChanged = true;
						}//if nothing
				}//if can place
			}//if canPlace
		}//if add
	}//updateLayout
		
	@Override
	public void isConnectable(int rungIndex, int brIndex){
		// Index 0 finishes an add: a pending comment is applied as the block text, otherwise the
		// dialog values are copied in. Any other index resets that sub-block on the given rung.
		if(brIndex == 0){
			//complete added block tasks
			if(LandSpace.commentPending){
				//undo action
				LandSpace.commentPending = false;
				setText(LandSpace.pendingComment);
			}//if undo completed
			else{
				//apply dialog values
				configureTags();
			}//else block
		}//if rungIndex
		else
			rungs.get(rungIndex).resetSubBlock(brIndex);
	}//resetSubBlock
	
	@Override
	public void draw(Batch batch){
				//for each rung draw subs
				for(int i=0; i < rungs.size; i++)
					for(LadderElementSprite element:rungs.get(i).subBlocks)
						element.draw(batch);
				//draw comments if enabled
				if(LandSpace.commentMode)
					commentBackground.draw(batch);
	}//draw

	@Override
	public void reposition(Vector2 startPosition, Vector2 endPosition, int rankIndex){
		// The positions are stored by reference. Each rung is repositioned with its own list
		// index, and the comment box is shifted right by one scale unit.
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		baseIndex = rankIndex;
		int entries = rungs.size;
		if(entries > 0)
			for(int i=0; i < entries; i++)
				rungs.get(i).reposition(startPosition, endPosition, i);
		//reposition comment box
		commentBackground.setPositions(new Vector2(startPosition.x + 1f*LandSpace.scaleFactor, startPosition.y), new Vector2(endPosition.x + 1f*LandSpace.scaleFactor, endPosition.y));
	}//reposition
	
	@Override
	public boolean resetSubBlock(int brIndex){
		boolean reply = false;
		switch(brIndex){
		case 2:
			reply = useConstant;
			break;
		default:
			break;
		}//switch
		return reply;
	}//getBooleanValue
	
	@Override
	public float getStart(int brIndex){
		float reply = 0f;
		switch(brIndex){
			case 1:
				//control
				reply = controlIndex;
				break;
			case 2:
				reply = constantValue;
				break;
			case 3:
				reply = LandSpace.ladderData.getWord(controlFile, controlIndex, 1);
				break;
			default:
				break;
		}//switch
		return reply;
	}//getStart
	
	@Override
	public int findSubBlock(int rungIndex, int index, int brIndex){
		int reply = 0;
		if(index != 0)
			reply = rungs.get(rungIndex).getWord(index);
		else{
			switch(brIndex){
				case 0:
					reply = LadderLogic.toFileCode(tagFile);
					break;
				case 1:
					reply = LadderLogic.toFileCode(controlFile);
					break;
				case 2:
					reply = LadderLogic.toFileCode(sourceFile);
					break;
				default:
					break;
			}//brIndex
		}//else
		return reply;
	}//findSubBlock
	
	@Override
	public void setScrollY(float scrollY){
		if(!LandSpace.simulationPaused){
			//evaluate line state
			boolean outputState = true;
			boolean activeNow;
			boolean checking;
			for(int i=1; i < 8; i++){
				switch(rungs.get(0).subBlocks.get(i).subObj){
					case NO:
						if(!rungs.get(0).subBlocks.get(i).checkActiveCached())
							outputState = false;
						break;
					case NC:
						if(rungs.get(0).subBlocks.get(i).checkActiveCached())
							outputState = false;
						break;
					case RISING:
						activeNow = rungs.get(0).subBlocks.get(i).getActiveCached();
						checking = rungs.get(0).subBlocks.get(i).checkActiveCached();
						// Rising passes only for checkActiveCached true with getActiveCached
						// false. Falling passes only for the reverse.
						if((activeNow && !checking) || (activeNow && checking) || (!activeNow && !checking))
							outputState = false;
						break;
					case FALLING:
						activeNow = rungs.get(0).subBlocks.get(i).getActiveCached();
						checking = rungs.get(0).subBlocks.get(i).checkActiveCached();
						if((!activeNow && checking) || (activeNow && checking) || (!activeNow && !checking))
							outputState = false;
						break;
					default:
						break;
				}//switch
			}//for i
			//read control fields: len 1, prevEN 9, dnBit 7, ulBit 4
			int len = (int)LandSpace.ladderData.getWord(controlFile, controlIndex, 1);
			boolean prevEN = LandSpace.ladderData.getBit(controlFile, controlIndex, 9);
			boolean dnBit = LandSpace.ladderData.getBit(controlFile, controlIndex, 7);
			// error starts true and is cleared only when the length is valid, so an invalid length
			// leaves error set and dnBit clear.
			boolean error = true;
			boolean ulBit = LandSpace.ladderData.getBit(controlFile, controlIndex, 4);
			int outputT;
			int mask;
			int center;
			boolean boolT = true;
			int sourceInt;
			//length must be above 1 and fit in the tag word, else error
			if(len > 1){
				boolT = false;
				switch(tagFile){
					case DINT:
						if(len <= 31)
							boolT = true;
						break;
					default:
						if(len <= 15)
							boolT = true;
						break;
				}
				if(boolT){
					//shift only on the rising edge of the line
					if(!prevEN && outputState){
						prevEN = true;
						dnBit = true;
					}
					else if(prevEN && !outputState){
						prevEN = false;
						dnBit = false;
					}
					else
						dnBit = false;
					//read source bit
					if(dnBit){
						if(useConstant){
							if(constantValue == 1){
								boolT = true;
							}
							else{
								boolT = false;
							}
						}//if useConstant
						else
							boolT = LandSpace.ladderData.getBit(sourceFile, sourceIndex, sourceBit);
						// switch through tagFile types
						switch(tagFile){
							case DINT:
								center = LandSpace.ladderData.getWord(tagFile, tagIndex, tagBit) ;
								//capture the first bit
								ulBit = (((center & 1) == 1));
								mask = 1;
								for(int j=0; j < (len -1); j++){
									mask = mask << 1;
									mask = (mask | 1);
								}//for j
								//shift masked bits right
								sourceInt = center;
								sourceInt = sourceInt & mask;
								sourceInt = sourceInt >> 1;
								sourceInt = sourceInt & mask;
								//insert source bit
								if (boolT)
									sourceInt = sourceInt | (1 << (len -1));
								//keep bits outside the mask
								outputT = (~mask);
								outputT = (center & outputT);
								outputT = outputT | sourceInt;
								//write dint
								LandSpace.ladderData.setWord(tagFile, tagIndex, tagBit, outputT);
								break;
							default:
								center = LandSpace.ladderData.getWord(tagFile, tagIndex, tagBit) ;
								//capture the first bit
								ulBit = (((center & 1) == 1));
								// The short casts leave the mask unchanged for lengths up to 15,
								// the most allowed here, giving at most 0x7FFF.
								mask = 1;
								for(int j=0; j < (len -1); j++){
									mask = (short) (mask << 1);
									mask = (short) (mask | 1);
								}//for j
								//shift masked bits right
								sourceInt = center;
								sourceInt = sourceInt & mask;
								sourceInt = sourceInt >> 1;
								sourceInt = sourceInt & mask;
								//insert source bit
								if (boolT)
									sourceInt = sourceInt | (1 << (len -1));
								//keep bits outside the mask
								outputT = (~mask);
								outputT = (center & outputT);
								outputT = outputT | sourceInt;
								//write int
								LandSpace.ladderData.setWord(tagFile, tagIndex, tagBit, (short)outputT);
								break;
						}//switch
					}//if dnBit
					error = false;
				}//if boolT
				else
					dnBit = false;
				
			}//if len
			else
				dnBit = false;
			//write fields to db
			LandSpace.ladderData.setBit(controlFile, controlIndex, 9, prevEN);
			LandSpace.ladderData.setBit(controlFile, controlIndex, 7, dnBit);
			LandSpace.ladderData.setBit(controlFile, controlIndex, 5, error);
			LandSpace.ladderData.setBit(controlFile, controlIndex, 4, ulBit);
		}//if not suspended
	}//setScrollY
	
	@Override
	public void toggleSubBlock(int rungIndex, int index){
	}//toggleSubBlock
	
	@Override
	public void setSubBlockValue(int rungIndex, int index, float value){
		//send address assigned of each slot
		for(int i=1; i < 8; i++){
			switch(rungs.get(0).subBlocks.get(i).subObj){
				case NO:
				case NC:
				case RISING:
				case FALLING:
					ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, rungIndex, index);
					break;
				default:
					break;
			}//switch
		}//for i
		//emit tag and active fields
		ArduinoCodeGen.emitAddressForBoards(tagFile, tagIndex, tagBit, false, rungIndex, index);
		ArduinoCodeGen.emitAddressForBoards(controlFile, controlIndex, controlBit, false, rungIndex, index);
		if(!useConstant)
			ArduinoCodeGen.emitAddressForBoards(sourceFile, sourceIndex, sourceBit, false, rungIndex, index);
	}//setSubBlockValue
	
	@Override
	public int countSubBlocks(int rungIndex, int index, int brIndex){
		int reply = 0;
		if(index != 0)
			reply = rungs.get(rungIndex).getBit(index);
		else{
			switch(brIndex){
				case 0:
					reply = tagIndex;
					break;
				case 1:
					reply = controlIndex;
					break;
				case 2:
					reply = sourceIndex;
					break;
				default:
					break;
			}//brIndex
		}//else
		return reply;
	}//countSubBlocks
	
	@Override
	public void removeSubBlock(int rungIndex, int index){
		rungs.get(rungIndex).activateSubBlock(index);
	}//removeSubBlock
	
	@Override
	public int getSubBlockState(int rungIndex, int index, int brIndex){
		int reply = 0;
		if(index != 0)
			reply = rungs.get(rungIndex).getBitEnabled(index);
		else{
			switch(brIndex){
				case 0:
					reply = tagBit;
					break;
				case 1:
					reply = controlBit;
					break;
				case 2:
					reply = sourceBit;
					break;
				default:
					break;
			}//brIndex
		}//else
		return reply;
	}//getSubBlockState
	
	@Override
	public void clearSubBlock(int rungIndex, int index){
	}//clearSubBlock
	
	@Override
	public Vector2 getPointAt(float x, float y){
		Vector2 reply = new Vector2(-1f, -1f);
		int entries = rungs.size;
		float answer;
		if(entries > 0)
			for(int i=0; i<entries; i++){
				answer  = rungs.get(i).indexContaining(x, y);
				if(answer != -1f){
					reply.x = (float) i;
					reply.y = answer;
					return reply;
				}//if answer
			}//for
		return reply;
	}//getPointAt
	
	@Override
	public Vector2 getCornerPoint(float x, float y){
		Vector2 reply = new Vector2(-1f, -1f);
		int entries = rungs.size;
		float answer;
		if(entries > 0)
			for(int i=0; i<entries; i++){
				answer  = rungs.get(i).indexNear(x, y);
				if(answer != -1f){
					reply.x = (float) i;
					reply.y = answer;
					// Sub-rungs, coils, latches and unlatches may not go on rung 0, so a hit there
					// changes the global selected object to RUNG.
					if(i == 0)
						switch(LandSpace.selectedObj){
							case SUB_RUNG:
							case COIL:
							case NEGATE_COIL:
							case LATCH:
							case UNLATCH:
								//can't place on r0
								LandSpace.selectedObj = LandSpace.SubObj.RUNG;
								break;
							default:
								break;
						}//switch
					return reply;
				}//if answer
			}//for
		return reply;
	}//getCornerPoint

	@Override
	public boolean containsPoint(float x, float y){
		// Rebuilds both label arrays on every call. The legend and value labels are added whether
		// or not a rung was hit, but the return is true only if some rung reported hits.
		int entries = 0;
		boolean checkMade = false;
		//reset labels
		commentLabels.clear();
		commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
		labels.clear();
		entries = rungs.size;
		if(entries > 0){
			for(int i=0; i<entries;i++)
				if(rungs.get(i).collectHits(x, y)){
					labels.addAll(rungs.get(i).getHits());
					checkMade = true;
				}//if rung
		}//if entries
		//convert legends to screenSpace
		Vector2 newP = rungs.get(0).getPoint(9, x, y);
		newP.x -= 2;
		newP.y -= 5;
		labels.add(new LabeledPoint(0, new Vector2(newP.x, newP.y), "BSR"));
		//identify bits
		newP = rungs.get(0).getPoint(9, x, y);
		newP.x -= 44;
		newP.y -= 40;
		labels.add(new LabeledPoint(3, new Vector2(newP.x, newP.y), "Bit Shift Right"));
		newP.y -= 35;
		labels.add(new LabeledPoint(3, new Vector2(newP.x, newP.y), "File"));
		newP.y -= 30;
		labels.add(new LabeledPoint(3, new Vector2(newP.x, newP.y), "Control"));
		newP.y -= 30;
		labels.add(new LabeledPoint(3, new Vector2(newP.x, newP.y), "Source Bit"));
		newP.y -= 30;
		labels.add(new LabeledPoint(3, new Vector2(newP.x, newP.y), "Length"));
		//add EN
		newP = rungs.get(0).getPoint(8, x, y);
		newP.x -= 38;
		newP.y -= 45;
		labels.add(new LabeledPoint(5, new Vector2(newP.x, newP.y), "EN"));
		//add file assignment values
		newP = rungs.get(0).getPoint(11, x, y);
		newP.x += 30;
		newP.y -= 75;
		String workString = tagAddress;
		if(!tagLabel.equals(""))
			workString = tagLabel;
		labels.add(new LabeledPoint(4, new Vector2(newP.x, newP.y), workString));
		newP.y -= 30;
		workString = controlAddress;
		labels.add(new LabeledPoint(4, new Vector2(newP.x, newP.y), workString));
		newP.y -= 30;
		if(useConstant){
			if(constantValue != 0f)
				labels.add(new LabeledPoint(4, new Vector2(newP.x, newP.y), "1"));
			else
				labels.add(new LabeledPoint(4, new Vector2(newP.x, newP.y), "0"));
		}//if constant
		else{
			workString = sourceAddress;
			if(!sourceLabel.equals(""))
				workString = sourceLabel;
			labels.add(new LabeledPoint(4, new Vector2(newP.x, newP.y), workString));
		}//else block
		newP.y -= 30;
		int len = (int)LandSpace.ladderData.getWord(controlFile, controlIndex, 1);
		labels.add(new LabeledPoint(4, new Vector2(newP.x, newP.y), "" + len));
		return checkMade;
	}//containsPoint
	
	@Override
	protected void initLayout(){
		rungs = new Array<RungLine>();
		// Rung 0 is built with the inherited subBlockCount, which is then set to 1 for rung 1. The
		// counter ends at 2.
		rungs.add(new RungLine(true, false, this.startPosition, endPosition, subBlockCount, region, true, true, true));
		subBlockCount = 1;
		//special comment graphic
		rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
		rungs.add(new RungLine(false, true, this.startPosition, endPosition, subBlockCount, region, false, false, true));
		subBlockCount++;
		//init objs, actions and groups
		blockType = LandSpace.SubObj.BSR;
		lineStyle = LandSpace.Direction.RIGHT;
		//clear labels
		labels = new Array<LabeledPoint>();
		commentLabels = new Array<LabeledPoint>();
		tagFile = LandSpace.TypeFile.INT;
		tagIndex = 0;
		tagBit = 0;
		tagAddress = ArduinoCodeGen.formatAddress(tagFile, tagIndex, 0, false);
		tagLabel = "";
		// The starting control operand is CONTROL index 1; configureTags later sets its index.
		controlFile = LandSpace.TypeFile.CONTROL;
		controlIndex = 1;
		controlBit = 0;
		controlAddress = ArduinoCodeGen.formatAddress(controlFile, controlIndex, 0, false);
		sourceFile = LandSpace.TypeFile.INPUT;
		sourceIndex = 0;
		sourceBit = 0;
		sourceAddress = ArduinoCodeGen.formatAddress(sourceFile, sourceIndex, 0, true);
		sourceLabel = "";
		useConstant = false;
		constantValue = 0f;
		text = "";
		wrappedText = ArduinoCodeGen.wrapLine(text);		
	}//initLayout
	
	@Override
	public void refresh(){
	}
	
	@Override
	public boolean isEditable(){
		// Always false.
		return false;
	}
	
	@Override
	public void onSelect(){
		//save file and index values for changes
		int i = 0;
		// Records are added in the order tag, control, source. onDeselect reads the saved arrays
		// at indexes 0, 1 and 2, so this order must stay the same.
		ArduinoCodeGen.clearRecords();
		ArduinoCodeGen.addRecord(tagFile, tagIndex, tagBit, tagLabel, tagAddress, false, 0f, (short)0);
		ArduinoCodeGen.addRecord(controlFile, controlIndex, controlBit, " ", controlAddress, false, 0f, (short)0);
		ArduinoCodeGen.addRecord(sourceFile, sourceIndex, sourceBit, sourceLabel, sourceAddress, useConstant, constantValue, (short)0);
		// Positions are saved by reference. Rung saves are appended, not cleared here, so
		// savedRungs must be emptied elsewhere between selections for onDeselect's size check to
		// pass.
		LandSpace.savedStart = startPosition;
		LandSpace.savedEnd = endPosition;
		LandSpace.savedIndex = baseIndex;
		LandSpace.savedText = text;
		int entries = rungs.size;
		if(entries > 0)
			for(i=0; i<entries; i++)
				LandSpace.savedRungs.add(rungs.get(i).toSave());
		
	}//onSelect
	
	@Override
	public void onDeselect(){
		//restore saved state
		int rungs_size = rungs.size;
		int save_size = LandSpace.savedRungs.size;
		//restore comment text
		this.setText(LandSpace.savedText);
		// Rung contents are restored only when the saved count matches this block's rung count.
		// Otherwise they keep their current state.
		if((rungs_size > 0) && (rungs_size==save_size))
			for(int i=0; i<rungs_size; i++){
				rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
			}//for i
		//set tag values from tag page
		tagFile = LandSpace.savedTypes.get(0);
		tagIndex = LandSpace.savedWords.get(0);
		tagBit = LandSpace.savedBits.get(0);
		tagLabel = LandSpace.nameTags.get(0);
		tagAddress = LandSpace.variableAddresses.get(0);
		//set control file values
		controlFile = LandSpace.savedTypes.get(1);
		controlIndex = LandSpace.savedWords.get(1);
		controlBit = LandSpace.savedBits.get(1);
		// Only the control address is restored, not a control label, since controlAddress is the
		// only control text this block displays.
		controlAddress = LandSpace.variableAddresses.get(1);
		//source
		sourceFile = LandSpace.savedTypes.get(2);
		sourceIndex = LandSpace.savedWords.get(2);
		sourceBit = LandSpace.savedBits.get(2);
		sourceLabel = LandSpace.nameTags.get(2);
		sourceAddress = LandSpace.variableAddresses.get(2);
		useConstant = LandSpace.constantOps.get(2);
		constantValue = LandSpace.savedConstants.get(2);
		// Refreshes the rungs and replaces the restored tag and source labels with data-table
		// names.
		clearSubBlocks();
	}//onDeselect
	
	@Override
	public Array<LabeledPoint> getSubBlocks(){
		// Returns the live array, not a copy, so its contents change on the next containsPoint
		// call.
		Array<LabeledPoint> reply = labels;
		if(LandSpace.commentMode)
			reply = commentLabels;
		return reply;
	}//getSubBlocks
	
	@Override
	public void clearSubBlocks(){
		// Calls updateAll on each rung and then refreshes the tag and source labels. configureTags
		// and onDeselect both end with it.
		int rungs_size = rungs.size;
		if(rungs_size > 0){
			for(int i=0;i<rungs_size;i++){
				rungs.get(i).updateAll();
			}//for i
		}//if rungs
		//refresh label values
		refreshLabels();
	}//clearSubBlocks
		
}//block class
