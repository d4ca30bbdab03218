package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.math.Vector2;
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
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class ConvertBcdBlock extends SubBlockBase
{
	public Array<RungLine> rungs;							// RungLine objects that make up this block
	private Array<LabeledPoint> editItems, simItems;		// Labeled points for the normal view and the comment view
	
	private TypeFile type1;									// Data file type of the first operand
	private int value1;										// Integer address value in data file
	private int subIndex1;									// Sub-element index of the first operand
	private String defaultLabel1;							// Address label of the first operand
	private String customLabel1;							// Comment of the first operand, empty if none
	
	private TypeFile type2;									// Data file type of the second operand
	private int value2;										// Integer address value in data file
	private int subIndex2;									// Sub-element index of the second operand
	private String defaultLabel2;							// Address label of the second operand
	private String customLabel2;							// Comment of the second operand, empty if none
	
	private float hitRange;									// Defines max X point for contact sub-block insertion

	
	// Creates a standard instance of the Sub Block Element
	public ConvertBcdBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) 
	{
		super(region, startPosition, endPosition, baseIndex);
		
	}
	
	
	// ---------------------------------------------------------------------------
	// Evaluates the logic involved with contact simulation, setting the output state,
	// and final EOR output state
	// ---------------------------------------------------------------------------
	private void evaluateLogic()
	{
		boolean pState=true;
		
		for(int i=1; i<8; i++)
		{
			switch(rungs.get(0).subBlocks.get(i).subObj)
			{
				case NO:
					if(!rungs.get(0).subBlocks.get(i).checkActiveNow())
						pState=false;
					break;
				case NC:
					if(rungs.get(0).subBlocks.get(i).checkActiveNow())
						pState=false;
					break;
				case RISING:
					boolean rState=rungs.get(0).subBlocks.get(i).getActiveNow();
					boolean prevState=rungs.get(0).subBlocks.get(i).checkActiveNow();
					// Passes only when the contact is active now and was not active before, which
					// is a rising edge. Every other combination blocks power.
					if((!prevState && rState) || (prevState && rState) || (!prevState && !rState))
						pState=false;
					break;
				case FALLING:
					boolean fState=rungs.get(0).subBlocks.get(i).getActiveNow();
					boolean fPrev=rungs.get(0).subBlocks.get(i).checkActiveNow();
					// Passes only when the contact was active before and is not active now, which
					// is a falling edge. Every other combination blocks power.
					if((fPrev && !fState) || (fPrev && fState) || (!fPrev && !fState))
						pState=false;
					break;
			}
			
			// Each contact shows the power that reaches it after itself, not its own state alone.
			rungs.get(0).subBlocks.get(i).setEnergized(pState);
		} //end for loop
		
		// Subblocks 8 to 11 on both rungs and 12 to 13 on rung 0 must exist, so the block needs at
		// least two rungs of 14 subblocks.
		setOutputPower(pState);
		setFinalPower(pState);
	}

	
	// ----------------------------------------------------------------------
	// Loads both operands from the LandSpace edit fields
	// ----------------------------------------------------------------------
	private void loadSettings()
	{
		//First operand
		LandSpace.displayFilter=LandSpace.firstOperandFilter;
		LandSpace.selectedAddress=LandSpace.op1WordOrig;
		LandSpace.selectedElement=LandSpace.op1IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
		
		type1=LandSpace.selectedFileType;
		value1=LandSpace.op1WordOrig;
		subIndex1=LandSpace.op1IndexOrig;
		// Timer, counter, control and system addresses keep the label typed in the editor. Other
		// types rebuild it from type and value with sub-element 0.
		switch(type1)
		{
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				defaultLabel1=LandSpace.op1Label;
				break;
			default:
				defaultLabel1=
				ArduinoCodeGen.formatAddress(type1,value1,0,false);
				break;
		}
		// This value is only provisional. clearSubBlocks at the end calls refreshTexts, which
		// replaces both comments with those from the data table, or with "" when there is none.
		customLabel1=LandSpace.selectedAddressText;
		
		//Second operand
		LandSpace.displayFilter=LandSpace.secondOperandFilter;
		LandSpace.selectedAddress=LandSpace.op2WordOrig;
		LandSpace.selectedElement=LandSpace.op2IndexOrig;
		LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
		
		type2=LandSpace.selectedFileType;
		value2=LandSpace.op2WordOrig;
		subIndex2=LandSpace.op2IndexOrig;
		switch(type2)
		{
			case TIMER:
			case COUNTER:
			case CONTROL:
			case SYSTEM:
				defaultLabel2=LandSpace.op2Label;
				break;
			default:
				defaultLabel2=
				ArduinoCodeGen.formatAddress(type2,value2,0,false);
				break;
		}
		customLabel2=LandSpace.selectedAddressText;
		
		// This must run last so the rungs and comments reflect both newly loaded operands.
		clearSubBlocks();
	}//end loadSettings
	
	
	// ----------------------------------------------------------------------
	// Sets left power for every rung describing this subblock based on state
	// ----------------------------------------------------------------------
	private void setLeftPower(boolean value)
	{
		int size=rungs.size;
		// An empty rung array is a no-op. Otherwise subblock 0 of every rung is its left-rail
		// input.
		if(size>0)
		{
			for(int i=0; i<size; i++)
			{
				rungs.get(i).subBlocks.get(0).setEnergized(value);
			}
		}	
	}//end setLeftPower
	
	
	// ---------------------------------------------
	// Sets outputs as required based on a state flag
	// ---------------------------------------------
	private void setOutputPower(boolean value)
	{		
		for(int i=8; i<12; i++)
		{
			rungs.get(0).subBlocks.get(i).setEnergized(value);
			rungs.get(1).subBlocks.get(i).setEnergized(value);
		}	
	}//end setOutputPower
	
	
	// --------------------------------------------------------
	// Sets final right-rail power state based on a state flag
	// --------------------------------------------------------
	private void setFinalPower(boolean value)
	{		
		for(int i=12; i<=13; i++)
		{
			rungs.get(0).subBlocks.get(i).setEnergized(value);
		}
	}//end setFinalPower
	
	
	// --------------------------------------------------------------------------------------
	// Returns true if the dragged element is a contact, setting the insertion hit range
	// --------------------------------------------------------------------------------------
	public boolean isContactMode()
	{
		// hitRange is written only for contact elements. For anything else it keeps its previous
		// value, which is 0 before the first contact drag.
		boolean result=false;
		switch(LandSpace.selectedTool)
		{
			case NO:
			case NC:
			case RISING:
			case FALLING:
				hitRange=15.0f;
				result=true;
				break;
		}
		return result;
	}
	
	
	// -------------------------------------------
	// Reloads the operand comments from the data table
	// -------------------------------------------
	public void refreshTexts() 
	{
		// hasComment and getComment are used as a pair, so getComment returns the comment found by
		// the check just before it.
		if(LandSpace.ladderData.hasName(type1, value1))
			customLabel1=LandSpace.ladderData.getName();
		else
			customLabel1="";
		
		if(LandSpace.ladderData.hasName(type2, value2))
			customLabel2=LandSpace.ladderData.getName();
		else
			customLabel2="";
	}

	
	// ------------------------------------------------------------------------------
	// Not used by this block; returns an empty string
	// ------------------------------------------------------------------------------
	@Override
	public String describeValue(int v, int sub, float f)
	{
		String name=new String();
		
		return name;
	}

	
	// --------------------------------------------------
	// Returns the current label associated with a SubBlock
	// --------------------------------------------------
	@Override
	public String formatLabel(int line, int sub, int b)
	{
		String label="";
		
		//Logic controlling the SubBlock labels
		if(sub!=0)
			label=rungs.get(line).getNameTag(sub);
		else
		{
			// Sub 0 means the block itself. b selects operand 0 or 1, and any other b yields "".
			switch(b)
			{
				case 0:
					// An empty custom comment falls back to the address label.
					if(!customLabel1.equals(""))
						label=customLabel1;
					else
						label=defaultLabel1;
					break;
				case 1:
					if(!customLabel2.equals(""))
						label=customLabel2;
					else
						label=defaultLabel2;
					break;
			}
		}
		
		return label;
	}

	
	// Updates power flow while simulating and handles contact insertion while dragging
	@Override
	public void updateLayout(float scrollY, boolean hasFocus, float p, float ry, int aisle, boolean doTest)
	{
		// Outside simulation the left rail is cut, but contacts are not re-evaluated, so their
		// last energized state remains.
		if(doTest)
		{
			//Send pass-through and any current values as required
			if(LandSpace.menuAction.equals(MenuAction.SIMULATION))
			{
				setLeftPower(true); 
				evaluateLogic();
			}
			else
			{
				setLeftPower(false);
			}
		} //End if doTest
		
		//Reset each rung's sub blocks before checking for SubBlock hits
		for(RungLine line: rungs)
		{
			// Hit highlighting is cleared on every update, before the insertion test marks a
			// target again.
			line.resetSubBlocks();
		}
		
		//Actions dependent upon the mode of the LandSpace
		if(LandSpace.editAction.equals(EditAction.ADD))
		{
			LandSpace.postEditAction=LandSpace.editAction;
			//Instruction contacts addition visual representation and logic if required ----------------------
			if(isContactMode() && hasFocus && !LandSpace.insertLocked)
			{
				// Insertion is accepted only when the horizontal offset is strictly between 0.6
				// and hitRange, for example 0.6 < p < 15 for contacts.
				if(p<hitRange && p>0.6f)
				{
					int index=indexAtY(p);
					int line=subBlockIndexAt(ry);
					
					if(index>-1 && line>-1)
					{
						//If the target SubBlock is empty
						if(rungs.get(line).subBlocks.get(index).getSubObj().equals(SubObj.NOTHING))
						{
							if((rungs.get(line).subBlocks.get(index).getLineObj().equals(SubLineObj.LINE)))
							{
								//Set subblock identifiers relative to proposed fileType and point of contact
								rungs.get(line).subBlocks.get(index).setSubObjAndFile(LandSpace.selectedTool,
																				TypeFile.INPUT, 
																				0, 
																				0,
																				true);


								//Record the inserted object and its location
								LandSpace.placedTool=LandSpace.selectedTool;
								LandSpace.selectedLine=aisle;
								LandSpace.placedLine=line;
								LandSpace.placedColumn=index;
							}
							
							//Return the EditAction flag to IDLE
							LandSpace.editAction = EditAction.IDLE;
							// Set after the action returns to IDLE so that other blocks do not
							// handle the same drop again.
							LandSpace.layoutChanged=true;
						}
					}
				}// end if within range (hitTest)
			}//end if is contact mode
		}//end if adding an element
	}


	// ---------------------------------------------------------------
	// Applies the pending edits to the block (sub 0) or resets a
	// single SubBlock of a rung
	// ---------------------------------------------------------------
	@Override
	public void isConnectable(int line, int sub) 
	{
		if(sub==0)
		{
			// A pending comment edit is consumed once and takes priority. Operands are reloaded
			// only when no comment change is pending.
			if(LandSpace.commentPending)
			{
				LandSpace.commentPending=false;
				setText(LandSpace.pendingComment);
			}
			else
			{
				loadSettings();
			}
		}
		else
		{
			rungs.get(line).resetSubBlock(sub);
		}
		
	}

	
	// -------------------------------------------
	// Draws the block
	// -------------------------------------------
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) 
	{
		//Draw this rung and nested contents
		for(int i=0; i<rungs.size; i++)
		{
			//Draw each subBlock of the current rung
			for(LadderElementSprite subBlock: rungs.get(i).subBlocks)
			{
				subBlock.draw(batch);
			}
		}
		
		//Draw comment box if requested
		if(LandSpace.commentMode)
			commentBackground.draw(batch);
	}

	
	// -------------------------------------------------------------
	// Moves the block and its rungs to new end points
	// -------------------------------------------------------------
	@Override
	public void reposition(Vector2 endA, Vector2 endB, int aisle) 
	{
		startPosition=endA;
		endPosition=endB;
		baseIndex=aisle;
		
		int size=rungs.size;
		
		if(size>0)
		{
			for(int i=0; i<size; i++)
			{
				// The rung index doubles as the vertical slot, so rung i is laid out below rung
				// i-1.
				rungs.get(i).reposition(startPosition, endPosition, i);
			}
		}
		
		//Also move the Comment box
		commentBackground.setPositions(
				new Vector2(startPosition.x+LandSpace.scaleFactor*1.0f,startPosition.y),
				new Vector2(endPosition.x+LandSpace.scaleFactor*1.0f,endPosition.y));
		
	}
	
	
	// ---------------------------------------------------------------------------------------
	// This block is not connectable and has no start value
	// ---------------------------------------------------------------------------------------
	@Override
	public boolean resetSubBlock(int sub)
	{
		return false;
	}
	@Override
	public float getStart(int sub)
	{
		return 0f;
	}
	// Returns the file code of a SubBlock or operand
	@Override
	public int findSubBlock(int start, int sub, int b)
	{
		int subBlock=0;
		
		// A nonzero sub queries the rung. Sub 0 returns the operand's file code, and any b other
		// than 0 or 1 gives 0.
		if(sub!=0)
			subBlock=rungs.get(start).getWord(sub);
		else
		{
			switch(b)
			{
				case 0:
					subBlock=LadderLogic.toFileCode(type1);
					break;
				case 1:
					subBlock=LadderLogic.toFileCode(type2);
					break;
			} // end switch SubBlock type
		}
		
		return subBlock;
	}
	
	
	// ----------------------------------------------------------------------
	// Nothing to update on scrolling
	// ----------------------------------------------------------------------
	@Override
	public void setScrollY(float offset)
	{
		if(!LandSpace.scrollEnabled)
			return;
	}

	
	// ----------------------------------------------------------
	// Not used by this block
	// ----------------------------------------------------------
	@Override
	public void toggleSubBlock(int start, int sub){}
	@Override
	public void setSubBlockValue(int line, int sub, float val)
	{
		//Contact addresses of the first rung
		for(int i=1; i<8; i++)
		{
			switch(rungs.get(0).subBlocks.get(i).subObj)
			{
				case NO:
				case NC:
				case RISING:
				case FALLING:
					ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, 
														rungs.get(0).subBlocks.get(i).column, 
														rungs.get(0).subBlocks.get(i).row, 
														true, 
														line, 
														sub);
					break;
			}
		}
		
		//Operand addresses
		ArduinoCodeGen.emitAddressForBoards(type1, value1, subIndex1, false, line, sub);
		ArduinoCodeGen.emitAddressForBoards(type2, value2, subIndex2, false, line, sub);
	}
	
	
	// -----------------------------------------------------------------------------
	// Returns the address value of a SubBlock or operand
	// -----------------------------------------------------------------------------
	@Override
	public int countSubBlocks(int line, int sub, int b)
	{
		int subVal=0;
		
		// Sub 0 returns the operand's address value. An unknown b gives 0.
		if(sub!=0)
			subVal=rungs.get(line).getBit(sub);
		else
		{
			switch(b)
			{
				case 0:
					subVal=value1;
					break;
				case 1:
					subVal=value2;
					break;
			} // end switch SubBlock type
		}
		
		return subVal;
	}
	
	
	// --------------------------------------
	// Activates the given SubBlock of a rung
	// --------------------------------------
	@Override
	public void removeSubBlock(int line, int sub) 
	{
		rungs.get(line).activateSubBlock(sub);
	}


	// Returns the sub-element index of a SubBlock or operand
	@Override
	public int getSubBlockState(int line, int sub, int b)
	{
		int val=0;
		
		// Sub 0 returns the operand's sub-element index. An unknown b gives 0.
		if(sub!=0)
			val=rungs.get(line).getBitEnabled(sub);
		else
		{
			switch(b)
			{
				case 0:
					val=subIndex1;
					break;
				case 1:
					val=subIndex2;
					break;
			}
		}
		
		return val;
	}
	@Override
	public void clearSubBlock(int line, int sub) {}


	// --------------------------------------------------------------------------------
	// Returns the rung index (x) and the hit offset within that rung (y),
	// or (-1,-1) when no rung is hit
	// --------------------------------------------------------------------------------
	@Override
	public Vector2 getPointAt(float tX, float tY)
	{
		Vector2 point=new Vector2(-1f,-1f);
		int size=rungs.size;
		if(size>0)
		{
			// Rungs are tested in order and the first one hit wins. -1 from collectHits means a
			// miss.
			for(int i=0; i<size; i++)
			{
				float offset=rungs.get(i).indexContaining(tX, tY);
				if(offset!=-1f)
				{
					point.x=i;
					point.y=offset;
					return point;
				}
			}
		}
		
		return point;
	}

	
	// ---------------------------------------------------------------
	// Returns the rung index (x) and the index near the point (y),
	// or (-1,-1) when no rung is near
	// ---------------------------------------------------------------
	@Override
	public Vector2 getCornerPoint(float tX, float tY) 
	{
		Vector2 point=new Vector2(-1f,-1f);
		
		int size=rungs.size;
		if(size>0)
		{
			for(int i=0; i<size; i++)
			{
				float offset=rungs.get(i).indexNear(tX, tY);
				if(offset!=-1f)
				{
					point.x=i;
					point.y=offset;
					
					//On the first rung, coil-like elements fall back to a plain rung
					if(i==0)
					{
						switch(LandSpace.selectedObj)
						{
							case SUB_RUNG:
							case COIL:
							case NEGATE_COIL:
							case LATCH:
							case UNLATCH:
								LandSpace.selectedObj=SubObj.RUNG;
								return point;
						}
					}
					return point;
				}
			}
		}
		
		return point;
	}

	
	// -------------------------------------------------------------------
	// Rebuilds the labeled points of both views for the given position;
	// always returns true
	// -------------------------------------------------------------------
	@Override
	public boolean containsPoint(float tX, float tY)
	{	
		//Comment view shows the wrapped comment text
		simItems.clear();
		simItems.add(new LabeledPoint(6, 																					//Type
									  ArduinoCodeGen.toScreenPosition(tX, tY, commentBackground.getPosition()), 				//Position
									  "/* "+wrappedText+" */"));															//Text
		
		//Update the items for the normal view to include all sub block items
		editItems.clear();
		int size=rungs.size;
		if(size>0)
		{
			for(int i=0; i<size; i++)
			{
				// Only rungs containing the point add their hit items to the normal view.
				if(rungs.get(i).collectHits(tX, tY))
					editItems.addAll(rungs.get(i).getHits());
			}
		}
		
		//Block title and descriptions
		Vector2 cNamePos=rungs.get(0).getPoint(9, tX, tY);
		cNamePos.x -= 2f; cNamePos.y -= 5f;											//TOD Name
		editItems.add(new LabeledPoint(0, new Vector2(cNamePos.x, cNamePos.y), "TOD"));
		
		cNamePos=rungs.get(0).getPoint(9, tX, tY);
		// The captions step down from here: Destination 35 px below, then Source x 60 px further.
		cNamePos.x -= 44f; cNamePos.y -= 40f;										//BCD Description
		editItems.add(new LabeledPoint(3, new Vector2(cNamePos.x, cNamePos.y), "Convert to BCD"));
		cNamePos.y -= 35f;
		editItems.add(new LabeledPoint(3, new Vector2(cNamePos.x, cNamePos.y), "Destination"));
		
		cNamePos.y -= 60f;
		editItems.add(new LabeledPoint(3, new Vector2(cNamePos.x, cNamePos.y), "Source x"));
		
		
		cNamePos=rungs.get(0).getPoint(8, tX, tY);
		cNamePos.x -= 38f; cNamePos.y -= 45f;										//TOD EN
		editItems.add(new LabeledPoint(5, new Vector2(cNamePos.x, cNamePos.y), "EN"));
		
		cNamePos=rungs.get(0).getPoint(11, tX, tY);
		// The operand rows start 30 px right of and 75 px below subblock 11. Each label and value
		// line is 30 px lower than the previous one.
		cNamePos.x += 30f; cNamePos.y -= 75f;										//Operand labels and values
		String pName=defaultLabel1;
		if(!customLabel1.equals(""))
			pName=customLabel1;
		editItems.add(new LabeledPoint(4, new Vector2(cNamePos.x, cNamePos.y), pName));
		
		cNamePos.y -= 30f;
		editItems.add(new LabeledPoint(4, new Vector2(cNamePos.x, cNamePos.y), 
									   ""+LandSpace.ladderData.getWord(type1, value1, subIndex1)));
		
		cNamePos.y -= 30f;
		pName=defaultLabel2;
		if(!customLabel2.equals(""))
			pName=customLabel2;
		editItems.add(new LabeledPoint(4, new Vector2(cNamePos.x, cNamePos.y), pName));
		
		cNamePos.y -= 30f;
		editItems.add(new LabeledPoint(4, new Vector2(cNamePos.x, cNamePos.y), 
									   ""+LandSpace.ladderData.getWord(type2, value2, subIndex2)));
		
		return true;
	}
	

	// ------------------------------------------------------------------
	// Initializes the rungs, item lists and operands of this block
	// ------------------------------------------------------------------
	@Override
	protected void initLayout()
	{
		//Rebuild the rung array from scratch
		rungs=new Array<RungLine>();
		
		//Add rung index 0 FIRST
		rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, 
				 			   region, true, false, true));
		subBlockCount=1;
		// Subblock 0 of rung 0 carries the block comment.
		rungs.get(0).setSubObj(0, SubObj.COMMENT);
		
		//Add rung index 1 SECOND
		rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, 
							   region, false, false, true));
		++subBlockCount;
		
		blockType=SubObj.TOD;
		lineStyle=Direction.RIGHT;
		
		editItems=new Array<LabeledPoint>();
		simItems=new Array<LabeledPoint>();
		
		// The default operands are INT words 0 and 1 with no custom comments, and the labels are
		// derived from the address.
		type1=TypeFile.INT;
		value1=0;
		subIndex1=0;
		defaultLabel1=ArduinoCodeGen.formatAddress(type1,value1,0,false);
		customLabel1="";
		
		type2=TypeFile.INT;
		value2=1;
		subIndex2=0;
		defaultLabel2=ArduinoCodeGen.formatAddress(type2,value2,0,false);
		customLabel2="";
		
		//SubBlockBase wrappedText handling
		text="";
		// wrappedText has to be derived from text here, because containsPoint reads it.
		wrappedText=ArduinoCodeGen.wrapLine(text);
	}

	@Override
	public void refresh()
	{
	}

	// ----------------------------------------------------------------------------
	// This block cannot be edited
	// ----------------------------------------------------------------------------
	@Override
	public boolean isEditable()
	{
		boolean edit=false;
		return edit;
	}
	
	
	// ----------------------------------------
	// Copies required items for storage
	// ----------------------------------------
	@Override
	public void onSelect()
	{
		//Begin with address and comment information
		ArduinoCodeGen.clearRecords();
		ArduinoCodeGen.addRecord(type1, value1, subIndex1, customLabel1, defaultLabel1, false, 0f, (short)0);
		ArduinoCodeGen.addRecord(type2, value2, subIndex2, customLabel2, defaultLabel2, false, 0f, (short)0);
		
		//Save position, base index and comment text
		LandSpace.savedStart=startPosition;
		LandSpace.savedEnd=endPosition;
		LandSpace.savedIndex=baseIndex;
		LandSpace.savedText=text;
				
		int size=rungs.size;

		if(size>0)
		{
			for(int i=0; i<size; i++)
				LandSpace.savedRungs.add(rungs.get(i).toSave());
		}
	}


	// --------------------------------------------------------------
	// Restores the block from the copied data
	// --------------------------------------------------------------
	@Override
	public void onDeselect() 
	{
		//Restore each rung when the rung counts match
		int size=rungs.size;
		int loadSize=LandSpace.savedRungs.size;
		setText(LandSpace.savedText);
		// Rungs are restored only when the saved count equals the current count. Otherwise they
		// keep their present subblocks, while text and operands are still restored.
		if(size>0 && size==loadSize)
		{
			for(int i=0; i<size; i++)
				rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
		}

		//Restore both operands
		type1=LandSpace.savedTypes.get(0);
		value1=LandSpace.savedWords.get(0);
		subIndex1=LandSpace.savedBits.get(0);
		customLabel1=LandSpace.nameTags.get(0);
		defaultLabel1=LandSpace.variableAddresses.get(0);
		
		type2=LandSpace.savedTypes.get(1);
		value2=LandSpace.savedWords.get(1);
		subIndex2=LandSpace.savedBits.get(1);
		customLabel2=LandSpace.nameTags.get(1);
		defaultLabel2=LandSpace.variableAddresses.get(1);
		
		// Runs after the operands are restored so the comments are re-read for the restored
		// addresses. This replaces the copied custom comments.
		clearSubBlocks();
	}

	
	// -------------------------------------------------------------------------
	// Returns the labeled points of the current view
	// -------------------------------------------------------------------------
	@Override
	public Array<LabeledPoint> getSubBlocks() 
	{
		// The comment view and the normal view each have their own list, rebuilt by containsPoint.
		return LandSpace.commentMode ? simItems : editItems;
	}


	// --------------------------------------------------------------
	// Updates every rung and reloads the operand comments
	// --------------------------------------------------------------
	@Override
	public void clearSubBlocks()
	{
		//Make sure each RungLine in the current subBlockElement is updated
		int size=rungs.size;
		if(size>0)
		{
			for(int i=0; i<size; i++)
				rungs.get(i).updateAll();
		}
		
		// This runs after the rungs are updated. It replaces both custom comments with the data
		// table's current ones.
		refreshTexts();
	}

}
