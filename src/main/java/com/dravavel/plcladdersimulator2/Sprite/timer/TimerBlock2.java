/*
 * Draws, simulates and generates Arduino code for a two-rung on-delay timer block in a ladder
 * editor. Contacts placed in cells 1 to 7 of the first rung form a series condition. setScrollY
 * advances the simulated accumulator held in LandSpace.ladderData under the TIMER file and this
 * block's slot. evaluateRung, run from updateLayout on refresh, then energizes the cells and the
 * two output pairs from that shared data. describeValue emits a C function per block built on
 * millis(), containsPoint rebuilds the labels that getSubBlocks hands out, and selection state
 * passes through LandSpace's saved fields between onSelect and onDeselect.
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

public class TimerBlock2 extends SubBlockBase {
	/**
	 * slot is the timer number inside the TIMER file and index the bit used in its address tag;
	 * both start at 0 in initLayout, initTimer reloads slot from LandSpace.constantA, and
	 * onDeselect overwrites both from the saved records.
	 */
	private int slot, index;
	private LandSpace.TypeFile fileType;
	/**
	 * labels holds the text shown in normal mode and debugLabels the single comment label for
	 * comment mode; containsPoint refills both and getSubBlocks picks one by
	 * LandSpace.commentMode.
	 */
	private Array<LabeledPoint> labels, debugLabels;
	private String tag;
	
	public TimerBlock2(TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
		super(region, startPosition, endPosition, baseIndex);
	}
	
	/**
	 * Only isContactTool writes hitRange (15 for a contact tool), so updateLayout's x bound relies
	 * on that call running earlier in the same condition.
	 */
	private float hitRange;
	
	/**
	 * Binds the block to timer slot constantA, applies edits for bits 3 and 4, clears the
	 * output cells (13) on both rungs and writes the new preset into word 1.
	 */
	private void initTimer(){
		fileType = LandSpace.TypeFile.TIMER;
		
		// The slot is LandSpace.constantA truncated to int, e.g. 4.7 becomes slot 4, and the tag
		// is rebuilt so labels and records show the new address.
		slot = (int) LandSpace.constantA;
		index = 0;
		tag = ArduinoCodeGen.formatAddress(fileType, slot, index, false);
		
		// The shared selection fields are pointed at this slot before the lookups; each lookup is
		// followed by clearing cell 13, the last output cell, of one rung.
		LandSpace.selectedAddress = slot;
		LandSpace.selectedElement = 3;
		LandSpace.ladderData.lookup(LandSpace.selectedElement);
		blocks.get(0).resetSubBlock(13);
		
		LandSpace.selectedElement = 4;
		LandSpace.ladderData.lookup(3);
		blocks.get(1).resetSubBlock(13);
		
		// The preset is LandSpace.constantB truncated to int and stored in word 1, which
		// evaluateRung, setScrollY, the generated code and the preset label all read.
		int preset = (int) LandSpace.constantB;
		LandSpace.ladderData.setWord(fileType, slot, 1, preset);
		
		// Finishes by running updateAll on both rungs.
		clearSubBlocks();
	}
	
	/**
	 * After initLayout this holds two rungs: rung 0 has the comment cell 0, contacts in 1 to 7,
	 * accumulator cells 8 to 11 and outputs 12 and 13; rung 1 uses cells 8 to 13 as well.
	 */
	public Array<RungLine> blocks;
	/**
	 * lastAccum is the word-0 value this block last saw or wrote, so setScrollY can detect outside
	 * edits; accumulator is elapsed time in preset units (word 1 times 0.1 when bit 2 is set);
	 * running is true from the line turning on until it turns off.
	 */
	private int lastAccum;
	private float accumulator;
	private boolean running;
	
	/**
	 * Returns true for the four contact tools and then sets hitRange to 15; any other tool leaves
	 * hitRange unchanged.
	 */
	public boolean isContactTool(){
		boolean returnVal = false;
		switch(LandSpace.selectedTool){
		case NO:
		case NC:
		case RISING:
		case FALLING:
			returnVal = true;
			hitRange = 15;
			break;
		default: break;
		}
		
		return returnVal;
	}
	
	/**
	 * Computes series continuity of rung 0 from the live contact states. canEnergize only ever
	 * goes from true to false, so every cell from the first open contact onward is de-energized;
	 * e.g. a closed NO in cell 1 and an open NO in cell 3 leave cells 1 and 2 energized and 3 to 7
	 * off.
	 */
	private void evaluateRung(){
		int preset;
		boolean canEnergize = true, expiredOverride = false;
		
		//evaluate the contacts in series and energize each cell up to the first open one
		for(int i=1; i<8; i++){
			switch(blocks.get(0).subBlocks.get(i).subObj){
			case NO:
				if(!blocks.get(0).subBlocks.get(i).checkActiveNow()){
					canEnergize = false;
				}
				break;
			case NC:
				if(blocks.get(0).subBlocks.get(i).checkActiveNow()){
					canEnergize = false;
				}
				break;
			// getActiveNow is treated as the previous state and checkActiveNow as the current one;
			// only previous false with current true keeps the line closed, and the other three
			// combinations open it.
			case RISING:
				boolean lastState0 = ((blocks.get(0)).subBlocks.get(i).getActiveNow());
				boolean state0 = ((blocks.get(0)).subBlocks.get(i).checkActiveNow());
	
				//default to disabled
				if(state0 && lastState0) canEnergize = false;
				else if(!state0 && lastState0) canEnergize = false;
				else if(!state0 && !lastState0) canEnergize = false;
				break;
			// Mirror of the rising case: only previous true with current false keeps the line
			// closed.
			case FALLING:
				boolean lastState1 = ((blocks.get(0)).subBlocks.get(i).getActiveNow());
				boolean state1 = ((blocks.get(0)).subBlocks.get(i).checkActiveNow());
	
				//default to disabled
				if(state1 && !lastState1) canEnergize = false;
				else if(state1 && lastState1) canEnergize = false;
				else if(!state1 && !lastState1) canEnergize = false;
				break;
			default: break;
			}
			
			//set the state of the cell
			blocks.get(0).subBlocks.get(i).setEnergized(canEnergize);
 		}
		
		//mirror the line state onto the accumulator cells
		setAccumFlags(canEnergize);
		
		//check whether the accumulator is still below the preset
		preset = (int) LandSpace.ladderData.getWord(fileType, slot, 1);
		// expiredOverride is true while accumulator word 0 is below preset word 1, i.e. still
		// timing; at 50 of 50 it is false.
		if((int) LandSpace.ladderData.getWord(fileType, slot, 0) < preset)
			expiredOverride = true;
		
		//determine if the coils should be active
		setRung1Outputs(expiredOverride&&canEnergize);
		// Rung 1 outputs light while the line is on and timing (e.g. 30 of 50); rung 0 outputs
		// light once the line is on and the accumulator has reached the preset. With the line off,
		// both pairs are off.
		setRung0Outputs((!expiredOverride)&&canEnergize);
	}
	
	/**
	 * Sets cell 0 of every rung to the given power state; with no rungs nothing happens.
	 */
	private void setRungPower(boolean enabled){
		int size = blocks.size;
			
		//write data to the coil State
		if(size > 0){
			for(int j=0; j<size; j++){
				(blocks.get(j)).subBlocks.get(0).setEnergized(enabled);
			}
		}
	}
	
	/**
	 * Linear search using Vector3.equals, which compares x, y and z exactly; an empty list reports
	 * the input as unique.
	 */
	private boolean isUnique(Array<Vector3> listInput, Vector3 input){
		boolean isUnique = true;
		int listLenth = listInput.size;
		
		if(listLenth > 0){
			for(int i=0; i<listLenth; i++){
				if(input.equals(listInput.get(i))){
					isUnique = false;
				}
			}
		}
		
		return isUnique;
	}
	
	/**
	 * Appends the Arduino function tonR<block>r<sub>() to LandSpace.functionCode and its prototype
	 * to LandSpace.prototypeCode, and returns the call, guarded by if(!inJump), for the caller's
	 * loop; e.g. block 2, sub 1 gives void tonR2r1(). For MICROPYTHON no header, call or timer
	 * logic is written: only the register reads and the bare condition go into functionCode, and
	 * an empty string is returned.
	 */
	@Override
	public String describeValue(int blockCount, int subBlockCount, float inputValue) {
		StringBuilder rungCode = new StringBuilder();
		StringBuilder postRungCode = new StringBuilder();
		Array<Vector3> uniqueAddresses = new Array<Vector3>();
		Array<String> vartableVals = new Array<String>();
		Array<String> conditions = new Array<String>();
		// Accumulates the series expression joined with " &"; e.g. an NO on I2_5 followed by an NC
		// on I0_1 gives " I2_5 & !I0_1".
		String condition = new String();
		char fileObj = 0;
		int firstIndex = 0, secondIndex = 0;
		boolean isContact;
		
		//draw the header
		switch(LandSpace.targetLanguage){
		case ARDUINO:
			rungCode.append("void tonR"+blockCount+"r"+subBlockCount+"(){");
			LandSpace.prototypeCode.append("void tonR"+blockCount+"r"+subBlockCount+"();");
			LandSpace.prototypeCode.append("\n");
			
			//call the expression
			postRungCode.append("\t");
			postRungCode.append("if(!inJump)");
			postRungCode.append("\n");
			postRungCode.append("\t");
			postRungCode.append("\t");
			postRungCode.append("\t");
			postRungCode.append("tonR"+blockCount+"r"+subBlockCount+"();");
			break;
		case MICROPYTHON: break;
		default: break;
		}
		rungCode.append(" ");
		rungCode.append("\n");
		rungCode.append(" ");
		rungCode.append("\n");
		
		//determine which bits have associated input/register data
		for(int i=1; i<8; i++){
			isContact = false;
			switch(blocks.get(0).subBlocks.get(i).subObj){
			case NO:
			case NC:
			case RISING:
			case FALLING:
				isContact = true;
				break;
			default: break;
			}
			
			//log the byte and index to retrieve based on number and truth
			if(isContact){
				//draw the get command
				fileObj = LadderLogic.toFileLetter(blocks.get(0).subBlocks.get(i).fileType);
				firstIndex = LadderLogic.toFileCode(blocks.get(0).subBlocks.get(i).fileType);
				secondIndex = blocks.get(0).subBlocks.get(i).column;
				int thirdIndex = blocks.get(0).subBlocks.get(i).row;
				
				switch(blocks.get(0).subBlocks.get(i).subObj){
				case NO:
					//capture the register once per address
					if(isUnique(uniqueAddresses, new Vector3(firstIndex, secondIndex, thirdIndex))){
						uniqueAddresses.add(new Vector3(firstIndex, secondIndex, thirdIndex));
						isContact = true;
					}
					else isContact = false;
					
					//log the output
					String varTable = String.valueOf(fileObj)+secondIndex+"_"+thirdIndex;
					if(isContact) vartableVals.add(varTable);
					
					//log the logic
					if(condition.length() > 0){
						condition = condition + " &";
					}
					condition = condition + " "+varTable;
					break;
				case NC:
					//capture the register once per address
					if(isUnique(uniqueAddresses, new Vector3(firstIndex, secondIndex, thirdIndex))){
						uniqueAddresses.add(new Vector3(firstIndex, secondIndex, thirdIndex));
						isContact = true;
					}
					else isContact = false;
					
					//log the output
					varTable = String.valueOf(fileObj)+secondIndex+"_"+thirdIndex;
					if(isContact) vartableVals.add(varTable);
					
					//log the conditional
					if(condition.length() > 0){
						condition = condition + " &";
					}
					condition = condition + " !"+varTable;
					break;
				case RISING:
					//draw the variable to capture register
					int tempFile = (int) LadderLogic.getSlotCode(firstIndex, true);
					if(isUnique(uniqueAddresses, new Vector3(tempFile, secondIndex, thirdIndex))){
						uniqueAddresses.add(new Vector3(tempFile, secondIndex, thirdIndex));
						isContact = true;
					}
					else isContact = false;
					
					//log the address and specialization for appending rising flags
					String variable1 = String.valueOf(fileObj)+secondIndex+"_"+thirdIndex+"rs";
					if(isContact) vartableVals.add(variable1);
					
					//log the logic
					if(condition.length() > 0){
						condition = condition + " &";
					}
					condition = condition + " "+variable1;
					break;
				case FALLING:
					//draw the variable to capture register
					tempFile = (int) LadderLogic.getSlotCode(firstIndex, false);
					if(isUnique(uniqueAddresses, new Vector3(tempFile, secondIndex, thirdIndex))){
						uniqueAddresses.add(new Vector3(tempFile, secondIndex, thirdIndex));
						isContact = true;
					}
					else isContact = false;
					
					//log the address and specialization for appending falling flags
					variable1 = String.valueOf(fileObj)+secondIndex+"_"+thirdIndex+"fl";
					if(isContact) vartableVals.add(variable1);
					
					if(condition.length() > 0){
						condition = condition + " &";
					}
					condition = condition + " "+variable1;
					break;
				default: break;
				}
			}
		}
		
		//log the logic for the rung
		if(condition.length() > 0){
			switch(LandSpace.targetLanguage){
			case ARDUINO:
				condition = "bool lineState = " + condition + ";";
				break;
			case MICROPYTHON: break;
			default: break;
			}
			conditions.add(condition);
		}
		else{
			switch(LandSpace.targetLanguage){
			case ARDUINO:
				condition = "bool lineState = true;";
				break;
			case MICROPYTHON: break;
			default: break;
			}
			conditions.add(condition);
		}
		
		//pull the data and stage the commands
		int uniqueLen = uniqueAddresses.size;
		// Emits one getBitWord(file, column, row) read per unique address, in the order the
		// contacts first appeared.
		if(uniqueLen > 0){
			for(int i=0; i<uniqueLen; i++){
				//determine the variable table name
				String vartableVal = vartableVals.get(i);
				int fileVal = (int) uniqueAddresses.get(i).x;
				int columnVal = (int) uniqueAddresses.get(i).y;
				int rowVal = (int) uniqueAddresses.get(i).z;
				
				rungCode.append("\t");
				switch(LandSpace.targetLanguage){
				case ARDUINO:
					rungCode.append("bool "+vartableVal+" = getBitWord("+
							fileVal+", "+
							columnVal+", "+
							rowVal+");");
					break;
				case MICROPYTHON:
					rungCode.append(vartableVal+" = getBitWord("+
							fileVal+", "+
							columnVal+", "+
							rowVal+")");
					break;
				default: break;
				}
				rungCode.append("\n");
			}
		}	
		
		//draw the conditional logic
		int cndtnLen = conditions.size;
		if(cndtnLen > 0){
			for(int i=0; i<cndtnLen; i++){
				rungCode.append("\t");
				rungCode.append(conditions.get(i));
				rungCode.append("\n");
			}
		}
		
		//draw the elements of the ton expression
		switch(LandSpace.targetLanguage){
		case ARDUINO:
			//draw the carrigage return
			rungCode.append("\n");
			
			//draw the busy check
			rungCode.append("\t"+
					"if("+
					ArduinoCodeGen.variableExpression(fileType, slot, 6, false, true, false)+
					"){\n");
		
			//draw the time check
			rungCode.append("\t\t"+
					"int32_t tempTime = "+
					"millis() - "+
					ArduinoCodeGen.variableExpression(fileType, slot, 7, false, true, false)+
					";\n");
		
			//draw the tick
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 7, false, true, false)+
					" = millis();\n");
			
			//draw the carrigage return
			rungCode.append("\n");
			
			//draw the variable domain shift for accumulator
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 8, false, true, false)+
					" += tempTime;\n");
			
			//draw the accumulator to float shift
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
					" = "+
					ArduinoCodeGen.variableExpression(fileType, slot, 8, false, true, false)+
					";\n");
			
			//draw the carrigage return
			rungCode.append("\n");
			
			//draw preset check
			rungCode.append("\t\t"+
					"if("+
					ArduinoCodeGen.variableExpression(fileType, slot, 8, false, true, false)+
					" >= "+
					ArduinoCodeGen.variableExpression(fileType, slot, 9, false, true, false)+
					"){\n");
			// At the target, bit 3 goes true, bit 4 false and 8 is clamped to 9, so the
			// accumulator never shows past the preset.
			rungCode.append("\t\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 3, false, true, false)+
					" = true;\n");
			rungCode.append("\t\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 4, false, true, false)+
					" = false;\n");
			rungCode.append("\t\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 8, false, true, false)+
					" = "+
					ArduinoCodeGen.variableExpression(fileType, slot, 9, false, true, false)+
					";\n");
			//draw the accumulator update
			rungCode.append("\t\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
					" = "+
					ArduinoCodeGen.variableExpression(fileType, slot, 8, false, true, false)+
					";\n");
			rungCode.append("\t\t}\n");
			
			//draw the carrigage return
			rungCode.append("\n");
			
			//draw the float correction statement
			rungCode.append("\t\tif("+
					ArduinoCodeGen.variableExpression(fileType, slot, 2, false, true, false)+
					")\n");
			// The divisor converts milliseconds in 8 into preset units and matches the tempAcc
			// factor below: 1000 times tempAcc equals the divisor on every branch (0.1 and 100,
			// 0.01 and 10, 0.001 and 1, and 1 and 1000 when bit 2 is clear), so word 0 reaches
			// word 1 exactly when 8 reaches 9. E.g. preset 50 with bit 2 clear gives a target of
			// 50000 and an accumulator of 50000 / 1000 = 50.
			switch(LandSpace.boardFamily){
			case DUE:
				rungCode.append("\t\t\t"+
						ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
						" /= 10L;\n");
				break;
			case ESP32:
				rungCode.append("\t\t\t"+
						ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
						" /= 1L;\n");
				break;
			default:
				rungCode.append("\t\t\t"+
						ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
						" /= 100L;\n");
				break;
			}
			rungCode.append("\t\telse\n");
			rungCode.append("\t\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
					" /= 1000L;\n");
			rungCode.append("\t}\n");
			
			//draw the carrigage return
			rungCode.append("\n");
			
			//draw the enable check
			rungCode.append("\t"+
					"if(!"+
					ArduinoCodeGen.variableExpression(fileType, slot, 5, false, true, false)+
					" && lineState){\n");
			// When lineState is on and bit 5, the previous run state, is still false, the timer
			// starts: run and timing flags are set, both counters are zeroed, target 9 is computed
			// from preset word 1 and a fresh stamp is taken in 7.
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 6, false, true, false)+
					" = true;\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 4, false, true, false)+
					" = true;\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
					" = 0;\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 8, false, true, false)+
					" = 0;\n");
			
			//draw the carrigage return
			rungCode.append("\n");
			
			//draw the preset determination
			rungCode.append("\t\tfloat tempAcc = 1;\n");
			rungCode.append("\t\t"+"if("+
					ArduinoCodeGen.variableExpression(fileType, slot, 2, false, true, false)+
					")\n");
			switch(LandSpace.boardFamily){
			case DUE:
				rungCode.append("\t\t\t"+"tempAcc = 0.01f;\n");
				break;
			case ESP32:
				rungCode.append("\t\t\t"+"tempAcc = 0.001f;\n");
				break;
			default:
				rungCode.append("\t\t\t"+"tempAcc = 0.1f;\n");
				break;
			}
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 9, false, true, false)+
					" = (uint32_t)(tempAcc * "+
					ArduinoCodeGen.variableExpression(fileType, slot, 1, false, true, false)+
					" * (1000L)"+
					");\n");
			
			//draw the time flag
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 7, false, true, false)+
					" = millis();\n");
			rungCode.append("\t}\n");
			
			// When the line drops while running, all flags and both counters clear, so the next
			// start times from zero; a line that stays on after finishing keeps bit 3 set.
			rungCode.append("\telse if("+
					ArduinoCodeGen.variableExpression(fileType, slot, 5, false, true, false)+
					" && !lineState"+
					"){\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 6, false, true, false)+
					" = false;\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 3, false, true, false)+
					" = false;\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 4, false, true, false)+
					" = false;\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 0, false, true, false)+
					" = 0;\n");
			rungCode.append("\t\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 8, false, true, false)+
					" = 0;\n");
			rungCode.append("\t}\n");
			
			//draw the tail check
			rungCode.append("\n");
			
			// Copying bit 6 into bit 5 at the end lets the next call see this call's run state,
			// which the two edge tests above compare against.
			rungCode.append("\t"+
					ArduinoCodeGen.variableExpression(fileType, slot, 5, false, true, false)+
					" = "+
					ArduinoCodeGen.variableExpression(fileType, slot, 6, false, true, false)+
					";\n");
			// The ARDUINO case has no break here and continues into the MICROPYTHON case, which
			// only breaks.
			rungCode.append("}\n");
		case MICROPYTHON:
			break;
		default:
			break;
		}
		
		// The body is appended to the shared buffer followed by two spacer lines; only the call
		// text goes back to the caller.
		LandSpace.functionCode.append(rungCode.toString());
		LandSpace.functionCode.append(" \n");
		LandSpace.functionCode.append(" \n");
		
		return postRungCode.toString();
	}
	
	@Override
	public String formatLabel(int blockNum, int subBlockNum, int indexNum) {
		// The header cell 0 shows the timer tag; every other cell takes its name from its rung.
		return subBlockNum != 0 ? blocks.get(blockNum).getNameTag(subBlockNum) : tag;
	}
	
	/**
	 * On refresh, simulation mode powers every rung and re-evaluates the contacts, while any other
	 * mode only de-powers the rungs. resetSubBlocks then runs on every call, whether or not
	 * refresh is set.
	 */
	@Override
	public void updateLayout(float delta, boolean touched, float touchX, float touchY, int blockIndex, boolean refresh) {
		//refresh the rung states
		if(refresh){
			if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
				setRungPower(true);
				evaluateRung();
			}
			else{
				setRungPower(false);
			}
		}
		
		for(RungLine rung : blocks){
			rung.resetSubBlocks();
		}
		
		//place a contact on the input rung
		if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
			LandSpace.postEditAction = LandSpace.editAction;
			if(isContactTool() && touched && !LandSpace.isDragging && touchX < hitRange && touchX > 0.6F){
				int column = indexAtY(touchX);
				int row = subBlockIndexAt(touchY);
				// Only an empty (NOTHING) cell on a drawn LINE receives the tool, addressed as
				// INPUT 0/0; an empty cell without a line still ends the add action and marks the
				// layout changed.
				if(column > -1 && row > -1 && blocks.get(row).subBlocks.get(column).getSubObj().equals(LandSpace.SubObj.NOTHING)){
					if(blocks.get(row).subBlocks.get(column).getLineObj().equals(LandSpace.SubLineObj.LINE)){
						blocks.get(row).subBlocks.get(column).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
						LandSpace.placedTool = LandSpace.selectedTool;
						LandSpace.selectedLine = blockIndex;
						LandSpace.placedLine = row;
						LandSpace.placedColumn = column;
					}
					LandSpace.editAction = LandSpace.EditAction.IDLE;
					LandSpace.layoutChanged = true;
				}
			}
		}
	}
	
	/**
	 * For the header cell 0, a pending comment is applied and consumed first, and initTimer
	 * rebinds the timer only when no comment is pending. Any other cell is reset on its rung.
	 */
	@Override
	public void isConnectable(int blockNum, int subBlockNum) {
		if(subBlockNum == 0){
			if(LandSpace.commentPending){
				LandSpace.commentPending = false;
				setText(LandSpace.pendingComment);
			}
			else{
				initTimer();
			}
		}
		else{
			blocks.get(blockNum).resetSubBlock(subBlockNum);
		}
	}
	
	/**
	 * Cells 12 and 13 inclusive form the output pair of rung 0; setRung1Outputs does the same on
	 * rung 1.
	 */
	private void setRung0Outputs(boolean enabled){
		//write data to the coil State
		for(int j=12; j<=13; j++){
			(blocks.get(0)).subBlocks.get(j).setEnergized(enabled);
		}
	}
	
	private void setRung1Outputs(boolean enabled){
		//write data to the coil State
		for(int j=12; j<=13; j++){
			(blocks.get(1)).subBlocks.get(j).setEnergized(enabled);
		}
	}
	
	/**
	 * Cells 8 to 11 of both rungs follow the line state, so the block body lights whenever the
	 * input line is closed.
	 */
	private void setAccumFlags(boolean enabledUnflipped){
		//write data to the coil State
		for(int i = 8; i<12; i++){
			boolean enabled = enabledUnflipped;
			blocks.get(0).subBlocks.get(i).setEnergized(enabled);
			blocks.get(1).subBlocks.get(i).setEnergized(enabled);
		}
	}
	
	/**
	 * Each rung is repositioned with its own index, 0 and 1, rather than baseIndex, and the
	 * comment background is shifted right by one scale unit.
	 */
	@Override
	public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex){
		int size;
 		
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.baseIndex = baseIndex;
		
		//reposition the rungs
		size = blocks.size;
		if(size > 0){
			for(int i=0; i<size; i++){
				(blocks.get(i)).reposition(startPosition, endPosition, i);
			}
		}
		
		commentBackground.setPositions(
				new Vector2(startPosition.x + 1*LandSpace.scaleFactor, startPosition.y), 
				new Vector2(endPosition.x + 1*LandSpace.scaleFactor, endPosition.y));
	}
	
	@Override
	protected void initLayout() {		
		//time info
		running = false;
		accumulator = 0;
		lastAccum = 0;
		
		//matrix sizing
		blocks = new Array<RungLine>();
		
		//build the rung and enable the rung state
		blocks.add(new RungLine(
				true, false, 
				startPosition, endPosition, subBlockCount, region, true, true, true));
		// subBlockCount is passed to the first rung as it stands, then set to 1 for the second
		// rung and to 2 afterwards.
		subBlockCount = 1;
		blocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
		
		blocks.add(new RungLine(
				false, true, 
				startPosition, endPosition, subBlockCount, region, false, true, true));
		subBlockCount += 1;
		
		//sprite information
		blockType = LandSpace.SubObj.TON;
		lineStyle = LandSpace.Direction.RIGHT;
		
		//point information
		labels = new Array<LabeledPoint>();
		debugLabels = new Array<LabeledPoint>();
		
		//file information
		fileType = LandSpace.TypeFile.TIMER;
		slot = 0; index = 0;
		tag = ArduinoCodeGen.formatAddress(fileType, slot, index, false);
		
		//reset the comment
		text = "";
		
		//wrap the comment text for display
		wrappedText = ArduinoCodeGen.wrapLine(text);
	}

	/**
	 * Cells are drawn rung by rung; the comment background is drawn last, over them, and only in
	 * comment mode.
	 */
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch b) {
		RungLine rung;
		
		//draw the rungs
		for(int i=0; i<blocks.size; i++){
			rung = blocks.get(i);
			for(LadderElementSprite ladderElement:rung.subBlocks){
				ladderElement.draw(b);
			}	
		}
		
		//draw the comment backround
		if(LandSpace.commentMode){
			commentBackground.draw(b);
		}
	}

	/**
	 * Returns (rung, cell) for the first rung whose indexContaining hits, checking rung 0 before
	 * rung 1, or (-1, -1) when none does.
	 */
	@Override
	public Vector2 getPointAt(float touchX, float touchY) {
		Vector2 point = new Vector2();
		int size;
		float foundIndex;
		
		point.set(-1, -1);
		size = blocks.size;
		if(size > 0){
			for(int i=0; i<size; i++){
				//check where the point was found
				foundIndex = blocks.get(i).indexContaining(touchX, touchY);
				
				if(foundIndex != -1){
					point.x = i;
					point.y = foundIndex;
					
					//return the point
					return point;
				}
			}
		}
		
		return point;
	}
	
	/**
	 * After the loop, i is 0 only when rung 0 matched, because with no match the loop leaves i at
	 * the rung count. In that case the SUB_RUNG, COIL, NEGATE_COIL, LATCH and UNLATCH selections
	 * become RUNG.
	 */
	@Override
	public Vector2 getCornerPoint(float touchX, float touchY){
		Vector2 point = new Vector2();
		int size, i;
		float foundIndex;
		
		point.set(-1, -1);
		size = blocks.size;
		if(size > 0){
			for(i=0; i<size; i++){
				//check where the point was found
				foundIndex = blocks.get(i).indexNear(touchX, touchY);
				
				if(foundIndex != -1){
					point.x = i;
					point.y = foundIndex;
					break;
				}
			}
			
			//remove the ability to change a region from the cap of the ton block
			if(i == 0){
				switch(LandSpace.selectedObj){
				case SUB_RUNG:
				case COIL:
				case NEGATE_COIL:
				case LATCH:
				case UNLATCH:
					LandSpace.selectedObj = LandSpace.SubObj.RUNG;
					break;
				default: break;
				}
			}
		}
		
		return point;
	}
	
	/**
	 * Cell 0 reports the TIMER file code; any other cell reports the word stored for it in its
	 * rung.
	 */
	@Override
	public int findSubBlock(int blockNum, int subBlockNum, int subBlockIndex) {
		int value = 0;
		
		if(subBlockNum == 0){
			value = LadderLogic.toFileCode(fileType);
		}
		else{
			value = blocks.get(blockNum).getWord(subBlockNum);
		}
		
		return value;
	}
	
	/**
	 * Cell 0 reports index; any other cell reports its rung's enabled bit.
	 */
	@Override
	public int getSubBlockState(int blockNum, int subBlockNum, int indexNum){
		int value = 0;
		
		if(subBlockNum == 0){
			value = index;
		}
		else{
			value = blocks.get(blockNum).getBitEnabled(subBlockNum);
		}
		
		return value;
	}
	
	/**
	 * Cell 0 reports the slot; any other cell reports its rung's bit.
	 */
	@Override
	public int countSubBlocks(int blockNum, int subBlockNum, int subBlockIndex){
		int value = 0;
		
		if(subBlockNum == 0){
			value = slot;
		}
		else{
			value = blocks.get(blockNum).getBit(subBlockNum);
		}
		
		return value;
	}
	
	/**
	 * A which of 0 yields the slot and 1 the preset word; any other value yields 0.
	 */
	@Override
	public float getStart(int which) {
		float requestedStartValue = 0;
		
		switch(which){
		case 0:
			requestedStartValue = slot;
			break;
		case 1:
			requestedStartValue = LandSpace.ladderData.getWord(fileType, slot, 1);
			break;
		default: break;
		}
		
		return requestedStartValue;
	}

	/**
	 * Rebuilds both label lists on every call and returns true only when at least one rung
	 * recorded hits; the fixed text labels are added even when nothing was hit.
	 */
	@Override
	public boolean containsPoint(float x, float y) {
		boolean pop = false;
		int size, i;
		Vector2 point;
		
		//empty the comment label list
		debugLabels.clear();
		debugLabels.add(
				new LabeledPoint(6,
						ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()),
						"/* " + wrappedText + " */"));
		
		//label list
		labels.clear();
		size = blocks.size;
		if(size > 0){
			for(i=0; i<size; i++){
				if(blocks.get(i).collectHits(x, y)){
					//fill the points
					labels.addAll(blocks.get(i).getHits());
					
					pop = true;
				}
			}
		}
		
	    //TON
		point = blocks.get(0).getPoint(9, x, y);
		point.x -= 2;
		point.y -= 5;
		labels.add(new LabeledPoint(0, new Vector2(point.x, point.y), "TON"));
		
		//Timer Description
		point = blocks.get(0).getPoint(9, x, y);
		point.x -= 44;
		point.y -= 40;
		labels.add(new LabeledPoint(3,new Vector2(point.x, point.y), "Timer On-Delay"));
		
		//Timer
		point.y -= 35;
		labels.add(new LabeledPoint(3,new Vector2(point.x, point.y), "Timer"));
		
		//Timer Base
		point.y -= 30;
		labels.add(new LabeledPoint(3,new Vector2(point.x, point.y), "Timer Base"));
		
		//Preset
		point.y -= 30;
		labels.add(new LabeledPoint(3,new Vector2(point.x, point.y), "Preset"));
		
		//Accum
		point.y -= 30;
		labels.add(new LabeledPoint(3,new Vector2(point.x, point.y), "Accum"));
		
		//Enable
		point = blocks.get(0).getPoint(8, x, y);
		point.x -= 38;
		point.y -= 45;
		labels.add(new LabeledPoint(5,new Vector2(point.x, point.y), "EN"));
		
		//Timer tag
		point = blocks.get(0).getPoint(11, x, y);
		point.x += 30;
		point.y -= 75;
		String temp = tag; 
		labels.add(new LabeledPoint(4,new Vector2(point.x, point.y), temp));
		
		//Timer base value
		point.y -= 30;
		// Bit 2 set shows a 0.1 base, matching the 0.1 factor setScrollY applies to the preset and
		// accumulator.
		if(LandSpace.ladderData.getBit(fileType, slot, 2)){
			labels.add(new LabeledPoint(4,new Vector2(point.x, point.y), "0.1"));
		}
		else{
			labels.add(new LabeledPoint(4,new Vector2(point.x, point.y), "1"));
		}
		
		//Timer base value preset label
		point.y -= 30;
		int presetValue = LandSpace.ladderData.getWord(fileType, slot, 1);
		temp = ""+presetValue;
		labels.add(new LabeledPoint(4,new Vector2(point.x, point.y), temp));
		
		//Timer base value accumulator label
		point.y -= 30;
		int timerAccumulator = LandSpace.ladderData.getWord(fileType, slot, 0);
		temp = ""+timerAccumulator;
		labels.add(new LabeledPoint(4,new Vector2(point.x, point.y), temp));
		
		return pop;
	}

	@Override
	public Array<LabeledPoint> getSubBlocks() {
		return LandSpace.commentMode ? debugLabels : labels;
	}

	@Override
	public boolean resetSubBlock(int subBlockNumber) {
		return false;
	}

	@Override
	public void clearSubBlock(int blockNum, int subBlockNum) {
	}

	@Override
	public void removeSubBlock(int blockNum, int subBlockNum) {
		blocks.get(blockNum).activateSubBlock(subBlockNum);
	}

	@Override
	public void refresh() {
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	/**
	 * Snapshots the block for onDeselect: older ArduinoCodeGen records are cleared and one is
	 * added for this timer's address, then the positions, text and each rung's toSave() state are
	 * stored, the rungs appended to LandSpace.savedRungs.
	 */
	@Override
	public void onSelect() {
		//record the timer address for editing
		ArduinoCodeGen.clearRecords();
		ArduinoCodeGen.addRecord(fileType, 
				slot, index, " ", tag, false, 0, (short) 0);
		
		LandSpace.savedStart = startPosition;
		LandSpace.savedEnd = endPosition;
		LandSpace.savedIndex = baseIndex;
		LandSpace.savedText = text;
		
		//store the states for the sub blocks
		int size = blocks.size;
		if(size > 0){
			for(int i=0; i<size; i++)
				LandSpace.savedRungs.add(blocks.get(i).toSave());
		}
	}

	/**
	 * Rung states are restored only when the saved count equals the current rung count; otherwise
	 * only the text and address come back. The address is read from entry 0 of the shared saved
	 * lists, so they need at least one entry when this runs.
	 */
	@Override
	public void onDeselect() {
		//check if the saved subBlockCount matches the current size
		int size = blocks.size;
		int saveSubBlockSize = LandSpace.savedRungs.size;
		setText(LandSpace.savedText);
		
		//reset the subBlock states if the number of blocks matches
		if((size > 0) && (size == saveSubBlockSize)){
			for(int i=0; i<size; i++)
				(blocks.get(i)).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
		}
		
		//write data from the arduinoCodeGen records
		fileType = LandSpace.savedTypes.get(0);
		slot = (int) LandSpace.savedWords.get(0);
		index = (int) LandSpace.savedBits.get(0);
		tag = LandSpace.variableAddresses.get(0);
		
		//clear all records and sub block actions
		clearSubBlocks();
	}

	/**
	 * Runs updateAll on each rung; initTimer and onDeselect both finish by calling this.
	 */
	@Override
	public void clearSubBlocks() {
		int size = blocks.size;
		if(size > 0){
			for(int i=0; i<size; i++){
				blocks.get(i).updateAll();
			}
		}
	}

	@Override
	public void toggleSubBlock(int blockNum, int subBlockNum) {
	}

	/**
	 * Emits the address of every contact in cells 1 to 7 with true, then the timer's own address
	 * with false; there is no de-duplication here, so a repeated contact address is emitted once
	 * per contact.
	 */
	@Override
	public void setSubBlockValue(int blockNum, int subBlockNum, float inputVal) {
		boolean isContact;
		LandSpace.TypeFile fileVal = null;
		int colVal = 0, rowVal = 0;
		
		for(int i=1; i<8; i++){
			isContact = false;
			switch(blocks.get(0).subBlocks.get(i).subObj){
			case NO:
			case NC:
			case RISING:
			case FALLING:
				isContact = true;
				break;
			default: break;
			}
			
			//push the IO data to the table
			if(isContact){
				fileVal = blocks.get(0).subBlocks.get(i).fileType;
				colVal = blocks.get(0).subBlocks.get(i).column;
				rowVal = blocks.get(0).subBlocks.get(i).row;
				
				//log the output
				ArduinoCodeGen.emitAddressForBoards(fileVal, colVal, rowVal, true, blockNum, subBlockNum);
			}
		}
		
		//log the timer output data
		ArduinoCodeGen.emitAddressForBoards(fileType, slot, index, false, blockNum, subBlockNum);
	}
	
	/**
	 * Advances the simulated timer by scrollAmount, in the same units as the scaled preset (word 1
	 * = 50 with bit 2 set means 5.0). The line state is computed as in evaluateRung but from
	 * cached contact states, without touching the cells, and bits 5, 4, 3 and word 0 are written
	 * back.
	 */
	@Override
	public void	setScrollY(float scrollAmount){
		// busy starts true so that the start branch below, which leaves it untouched, reports
		// timing on the first call.
		boolean busy = true;
		boolean overflow = false;
		float startTimer, accumulatorFlt;
		
		//only advance the timer while the simulation runs
		if(!LandSpace.simulationPaused){
			boolean lineState = true;
			for(int i=1; i<8; i++){
				switch(blocks.get(0).subBlocks.get(i).subObj){
				case NO:
					if(!blocks.get(0).subBlocks.get(i).checkActiveCached()){
						lineState = false;
					}
					break;
				case NC:
					if(blocks.get(0).subBlocks.get(i).checkActiveCached()){
						lineState = false;
					}
					break;
				case RISING:
					boolean lastState0 = ((blocks.get(0)).subBlocks.get(i).getActiveCached());
					boolean state0 = ((blocks.get(0)).subBlocks.get(i).checkActiveCached());
		
					//default to disabled
					if(state0 && lastState0) lineState = false;
					else if(!state0 && lastState0) lineState = false;
					else if(!state0 && !lastState0) lineState = false;
					break;
				case FALLING:
					boolean lastState1 = ((blocks.get(0)).subBlocks.get(i).getActiveCached());
					boolean state1 = ((blocks.get(0)).subBlocks.get(i).checkActiveCached());
		
					//default to disabled
					if(state1 && !lastState1) lineState = false;
					else if(state1 && lastState1) lineState = false;
					else if(!state1 && !lastState1) lineState = false;
					break;
				default: break;
				}
			}

			//control the timer
			boolean pRun = LandSpace.ladderData.getBit(fileType, slot, 5);
			boolean pBusy = LandSpace.ladderData.getBit(fileType, slot, 4);
			boolean pTimeBase = LandSpace.ladderData.getBit(fileType, slot, 2);
			int timerAccumulator = LandSpace.ladderData.getWord(fileType, slot, 0);
			
			//enforce the value on change
			if(lastAccum != timerAccumulator){
				accumulator = pTimeBase ? timerAccumulator * 0.1f : timerAccumulator;
				
				//keep track of the previous value
				lastAccum = timerAccumulator;
			}
			
			//increment the timer accumulator
			if(running){
				//increment the timer
				startTimer = accumulator;
				startTimer += scrollAmount;
				
				//determine the preset
				float timeMult = 1;
				if(pTimeBase) timeMult = 0.1f;
				float preset = LandSpace.ladderData.getWord(fileType, slot, 1) * timeMult;
				
				//check if the timer has reached the preset
				overflow = false;
				// Reaching the preset clamps and flags done: with preset 5.0, 4.95 + 0.1 = 5.05
				// becomes 5.0, overflow is true and the word value is 5.0 / 0.1 = 50. Done stays
				// true on later calls because the clamped value still meets the preset.
				if(startTimer >= preset){
					startTimer = preset;
					overflow = true;
					
					//the timing phase is over
					pBusy = false;
				}
				
				//update the timer on float value
				accumulatorFlt = startTimer;
				// Dividing by the 0.1 factor converts back to word units for storage in word 0.
				if(pTimeBase) accumulatorFlt /= timeMult;
				
				//store the accumulated time
				accumulator = startTimer;
			}
			else{
				startTimer = 0;
				overflow = false;
				accumulatorFlt = 0;
			}
			
			//start or stop the timer when the line state changes
			if(!pRun && lineState){
				running = true;
				accumulator = 0;
				accumulatorFlt = 0;
			}
			else if(pRun && !lineState){
				running = false;
				accumulator = 0;
				overflow = false;
				accumulatorFlt = 0;
				busy = false;
			}
			else{
				busy = pBusy;
			}
			
			//report the progress of the timer
			LandSpace.ladderData.setBit(fileType, slot, 5, running);
			LandSpace.ladderData.setBit(fileType, slot, 4, busy);
			LandSpace.ladderData.setBit(fileType, slot, 3, overflow);
			// The int cast truncates, so 49.9 is written as 49, and lastAccum takes the same value
			// so the next call does not mistake it for an outside edit.
			LandSpace.ladderData.setWord(fileType, slot, 0, (int) accumulatorFlt);
			
			//keep track of the previous value
			lastAccum = (int) accumulatorFlt;
		}
		
		//reset the timer
		if(LandSpace.resetRequested){
			running = false;
			accumulator = 0;
			lastAccum = 0;
			LandSpace.ladderData.setWord(fileType, slot, 0, 0);
		}
	}
}
