/*
 * A ladder-diagram sprite for a label block, built on a single RungLine and identified by a memory
 * type, an address and a bit. describeValue generates the Arduino label function and its guarded
 * call, and the generated function ends a jump whose code matches this label. setScrollY marks the
 * label when a pending highlight matches its address and bit, and updateLayout lights the rung
 * cells from that mark in simulation mode. onSelect snapshots the block's state into LandSpace,
 * and onDeselect or isConnectable later restore or reload it. The other methods rely on the rungs,
 * items and commentItems lists that initLayout creates.
 */
package com.dravavel.plcladdersimulator2.Sprite.immediate;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

/***************************************************************************************
 * 
 * This module is used as the LBL.
 * It represents a label.
 */

public class LabelSprite extends SubBlockBase{

    /**
     * Holds the one RungLine added in initLayout, so rungs.get(0) is the block's own row of cells.
     */
    public Array<RungLine> rungs;
    /**
     * Set to 15 by isContact for contact tools; updateLayout only places a tool when switchPos is
     * below it.
     */
    private float maxDistance;
    /**
     * Rebuilt on each containsPoint call; getSubBlocks hands out either this list or commentItems,
     * depending on comment mode.
     */
    private Array<LabeledPoint> items;
    private Array<LabeledPoint> commentItems;
    
    /**
     * Together with address and bit, this locates the label; defaults are INT, 1 and 0 until
     * loadFromLandSpace or onDeselect replaces them.
     */
    private LandSpace.TypeFile memoryType; 
    private int address;
    private int bit;
    private String addressText;
    private String symbolName;
    /**
     * Set only by setScrollY and read by applyStoredState during simulation.
     */
    private boolean selected;
	 
	public LabelSprite(TextureAtlas skin,Vector2 start,Vector2 end,int rung){
		super(skin, start, end, rung);    		        
	}  

	
	
	/**
	 * Cells 1 through 13 of the first rung follow the highlight flag.
	 */
	private void applyStoredState() {
        setLeftCells(selected);
        setMiddleCells(selected);
        setRightCells(selected);
	}
	
	private void resetStates() {
	    setLeftCells(false);
        setMiddleCells(false);
        setRightCells(false);
	}
	
	/**
	 * The lookup must come before memoryType is read, because selectedFileType is taken after the
	 * lookup of the second operand's file. The symbol name read here is then replaced by
	 * refreshSymbol through clearSubBlocks.
	 */
	private void loadFromLandSpace(){
    	LandSpace.displayFilter=LandSpace.secondOperandFilter;
    	LandSpace.selectedAddress=LandSpace.op2WordOrig;
    	LandSpace.selectedElement=LandSpace.op2IndexOrig;
    	LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
    	memoryType=LandSpace.selectedFileType;
    	address=LandSpace.op2WordOrig;
    	bit=LandSpace.op2IndexOrig;
    	addressText=ArduinoCodeGen.formatAddress(memoryType, address, bit,true);
    	symbolName=LandSpace.selectedAddressText;
    	clearSubBlocks();
	}
	    	
	private void setLeftCells(boolean state){		
		// Cells 1 and 2; together with the middle (3–6) and right (7–13) groups, this needs at
		// least 14 cells in the first rung.
		for(int i=1;i<3;i++){						
			rungs.get(0).subBlocks.get(i).setEnergized(state);			
		}		
	}
	
	private void setMiddleCells(boolean state){		
		for(int i=3;i<7;i++){						
			rungs.get(0).subBlocks.get(i).setEnergized(state);			
		}		
	}
	
	private void setRightCells(boolean state){		
		for(int i=7;i<=13;i++){						
			rungs.get(0).subBlocks.get(i).setEnergized(state);			
		}		
	}
	
	private void setFirstColumn(boolean state){
		// Cell 0 of every rung, unlike the other setters, which touch only the first rung.
		int cnt = rungs.size;		
    	if(cnt>0){
    		for(int i=0;i<cnt;i++){
    			rungs.get(i).subBlocks.get(0).setEnergized(state);    			
    		} 
    	}   	
	}

	/**
	 * Make sure it can be normally opened contact or normally
	 * closed contact.  We should look for 
	 * UpTrigger or DownTrigger too. 
	 * return true if valid, false otherwise.
	 */
	
	public boolean isContact(){
		boolean rc = false;
		// NO, NC, RISING and FALLING share one branch by fall-through; every other tool leaves rc
		// false and maxDistance unchanged.
		switch (LandSpace.selectedTool) {
			case NO:
				case NC: 			
				case RISING:
				case FALLING:
			
				
				maxDistance=15;				
				rc=true;
				break;
			default:
				break;
		}
		return rc;
	}
	
	public void refreshSymbol(){
		
		// getName is read only after hasBitTag reports a tag for this type, address and bit;
		// otherwise the symbol is blank, and the address text is shown instead.
		if(LandSpace.ladderData.hasBitTag(memoryType, address, bit)){
    		symbolName=LandSpace.ladderData.getName();    	
    	}else{
    		symbolName="";
    	}
	
	}
	
	@Override
	public String describeValue(int parentIndex,int value,float scrollOffset){
		String rc="";
		StringBuilder connectionText=new StringBuilder();
		StringBuilder valueBuffer=new StringBuilder();
		// For ARDUINO, the label becomes a function named from both indices, with its prototype
		// collected separately; for parentIndex 2 and value 5 that is lblR2r5. Other languages
		// return an empty call.
		switch(LandSpace.targetLanguage){
			case ARDUINO:		
				connectionText.append("void lblR"+parentIndex+"r"+value+"(){");
				LandSpace.prototypeCode.append("void lblR"+parentIndex+"r"+value+"();");
				LandSpace.prototypeCode.append("\n");
				
				valueBuffer.append("\t");
				// Indices above 16 use a numbered enable flag offset by 16, so parentIndex 18
				// tests labelEnabledInt2.
				if(parentIndex>16){
					valueBuffer.append("if(inJump && labelEnabledInt"+String.valueOf(parentIndex-16)+")");
				}else{
					valueBuffer.append("if(inJump && labelEnabled)");
				}
				valueBuffer.append("\n");
				valueBuffer.append("\t");
				valueBuffer.append("\t");
				valueBuffer.append("\t");
				valueBuffer.append("lblR"+parentIndex+"r"+value+"();");
				
						
			break;
			default:

			break;
		}
		
		// The function body clears the jump when jumpCode matches this label, setting jumpCode to
		// -1 and inJump to false.
		connectionText.append(" \n");
		connectionText.append(" \n");
		// The jump code is the address times 100 plus the bit, as the jump writes it, so address 12
		// and bit 3 give 1203.
		connectionText.append("\tif(jumpCode == "+String.valueOf(address * 100 + bit)+"){\n");
		connectionText.append("\t\tjumpCode = -1;\n");
		connectionText.append("\t\tinJump = false;\n");
		connectionText.append("\t}\n");
		connectionText.append("}\n");
		LandSpace.functionCode.append(connectionText.toString());
		LandSpace.functionCode.append(" \n");
		LandSpace.functionCode.append(" \n");
		rc = valueBuffer.toString();		
		return rc;		
	}
	
	/**
	 * Returns the name tag of a rung cell, or for the block itself
	 * the symbol name if one is set, else the address text.
	 */
	
	@Override
	public String formatLabel(int row, int col, int xpos){
		String rc = "";		
		// Rung cells report their own name tag; the block column gives text only for xpos 1, and
		// other xpos values return an empty string.
		if(col!=0){
			rc=rungs.get(row).getNameTag(col);
		}else{
			switch(xpos){
				case 1:
					if(symbolName.equals("")){
						rc = addressText;
					}else{
						rc = symbolName;
					}
				break;
			}
		}
		return rc;
	}
		
	/**
	 * We light up the nodes to the right if this is sim mode.
	 */
	
	@Override
	public void updateLayout(float deltaTime,boolean active,float switchPos,float y,int rung,boolean simMode){
		// In simulation, the first column is always lit and the other cells follow the highlight
		// flag; outside simulation, both are cleared.
		if(simMode){			
			if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){				
				setFirstColumn(true);
				applyStoredState();				
			}else{
				setFirstColumn(false);
				resetStates();
			}			
		}
		//reset all
		for(RungLine rb:rungs){
			rb.resetSubBlocks();			
		}
					
		
		if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){		
			LandSpace.postEditAction=LandSpace.editAction;
			if(isContact()){
				if(active&&!LandSpace.placementBlocked){
					// switchPos must lie strictly between 0.6 and maxDistance before a cell is
					// looked up.
					if(switchPos<maxDistance&&switchPos>0.6f){
						int index = indexAtY(switchPos);
						int subBlock = subBlockIndexAt(y);
						//make sure we are not off to the left or right then...
						if(index>-1&&subBlock>-1){
						
							// Only an empty cell is considered, and the tool is placed there only
							// if the cell carries a LINE. Either way, the edit returns to IDLE and
							// the layout is flagged as changed.
							if(rungs.get(subBlock).subBlocks.get(index).getSubObj().equals(LandSpace.SubObj.NOTHING)){							
								if(rungs.get(subBlock).subBlocks.get(index).getLineObj().equals(LandSpace.SubLineObj.LINE)){								
									rungs.get(subBlock).subBlocks.get(index).setSubObjAndFile(LandSpace.selectedTool,LandSpace.TypeFile.INPUT,0,0,true);
									LandSpace.placedTool=LandSpace.selectedTool;							
									LandSpace.selectedLine=rung;
									LandSpace.placedLine=subBlock;
									LandSpace.placedColumn=index;
								}
							
								LandSpace.editAction=LandSpace.EditAction.IDLE;
								LandSpace.layoutChanged=true;
							}
							
							
						}
					}
				}
			}
		}
	}
	
		
	/**
	 * Value 0 reloads the block from the edited values (or resets it
	 * when a reset is pending), other values go to the rung.
	 */
	
	@Override
	public void isConnectable(int parentIndex,int value){

		if(value==0){		
			// A pending comment takes precedence over reloading and is consumed by clearing the
			// flag.
			if(LandSpace.commentPending){
				LandSpace.commentPending=false;
				setText(LandSpace.pendingComment);
			}else{
				loadFromLandSpace();
			}
		}else{
			rungs.get(parentIndex).resetSubBlock(value);
			
		}
		
	}
	
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
		
		
		// Cells are drawn rung by rung, and the comment background is drawn on top only in comment
		// mode.
		for(int i=0;i<rungs.size;i++){

			for(LadderElementSprite b:rungs.get(i).subBlocks){
				b.draw(batch);
			}
		
		}
				
		if(LandSpace.commentMode){
			commentBackground.draw(batch);					
						
		}
		
			
		
		
	}
	
	/**
	 * Reset the location using new coordinates.
	 * 
	 */
	
	@Override
	public void reposition(Vector2 start,Vector2 end,int layoutIndex){
		this.startPosition=start;
		this.endPosition=end;
		this.baseIndex=layoutIndex;
		
		
		
		int cnt=rungs.size;
		
		if(cnt>0){
    		// Each rung gets its own index, and the comment background is shifted right by one
    		// scale unit.
    		for(int i=0;i<cnt;i++){
    			rungs.get(i).reposition(start, end,i);
    		}
    		
    	}
		commentBackground.setPositions(new Vector2(startPosition.x+LandSpace.scaleFactor*1.0f,startPosition.y), new Vector2(endPosition.x+LandSpace.scaleFactor*1.0f,endPosition.y));
				
		
		
		
	}
	
	@Override
	public boolean resetSubBlock(int index){				
		return false;
	}	
	
	@Override
	public float getStart(int index){
		return 0;
	}
		
	@Override
	public int findSubBlock(int index,int value,int internal){
		int rc = 0;
		// A nonzero value reads the word from the rung; value 0 with internal 1 gives the file
		// code of memoryType. With countSubBlocks (address) and getSubBlockState (bit), this
		// exposes the label's location.
		if(value!=0){
			rc = rungs.get(index).getWord(value);
		}else{
			switch(internal){
				case 1:				
					rc = LadderLogic.toFileCode( memoryType);
				break;
			}
		}
		return rc;
	}
	
	/***
	 * Marks this label as selected when a highlight for its
	 * address and bit is pending.
	 */
	
	@Override
	public void setScrollY(float scrollOffset){
	
		if(LandSpace.jumpActive){			
			// A match clears jumpActive, so the mark lasts only until the next call, which finds
			// jumpActive false and unselects.
			if(address==LandSpace.jumpGroup&& bit==LandSpace.jumpBit){
				LandSpace.jumpActive=false;
				LandSpace.labelMarked=true;
				selected=true;
			}else{
				selected=false;
			}			
		}else{
			selected=false;
		}		
	}
	
	@Override
	public void toggleSubBlock(int parentIndex,int value){
		
	}
	
	@Override
	public void setSubBlockValue(int index,int ref,float scrollOffset){
		// Emits this label's address for the boards using the given index and ref.
		ArduinoCodeGen.emitAddressForBoards(memoryType, address, bit, false, index,ref);

	}
	
	@Override
	public int countSubBlocks(int index,int value,int xpos){
		int rc = 0;
		if(value!=0){
			rc = rungs.get(index).getBit(value);
		}else{
			switch(xpos){
				case 1:
					rc = address;
				break;
			}
		}
		return rc;
	}
	
	@Override
	public void removeSubBlock(int parentIndex,int index){
		// Delegates to the rung's activateSubBlock for the given cell.
		rungs.get(parentIndex).activateSubBlock(index);
		
	}
		
		@Override
		public int getSubBlockState(int index,int value,int internal){
			int rc = 0;
			if(value!=0){
				rc =  rungs.get(index).getBitEnabled(value);
			}else{
				switch(internal){
					case 1:
						rc = bit;
					break;
				}
			}
			return rc;
		}
		
		@Override
		public void clearSubBlock(int parentIndex,int index){
					
		}
		
		/**
		 * User selected a point.
		 * Figure out what cell we are in from all rungs
		 * and return this.
		 * 
		 */

		@Override
		public Vector2 getPointAt(float xpos,float ypos) {
			// Returns the index of the first rung containing the point in x and the cell position
			// in y, or (-1,-1) when no rung contains it.
			Vector2 rc = new Vector2(-1,-1);
			int cnt=rungs.size;
			if(cnt>0){				
				for (int i = 0; i < cnt; i++) {
					float pos=rungs.get(i).indexContaining(xpos, ypos);
					if (pos!=-1f) {
						rc.x=i;
						rc.y=pos;					
						break;
					}
				}			
			}			
			return rc;
		}

		@Override
		public Vector2 getCornerPoint(float xpos, float ypos) {
			Vector2 rc = new Vector2(-1,-1);
			int cnt=rungs.size;
			if(cnt>0){				
				for (int i = 0; i < cnt; i++) {
					// A hit in the first rung turns a sub-rung or coil-type selection into RUNG;
					// hits in later rungs keep the selection.
					float pos = rungs.get(i).indexNear(xpos, ypos);
					if (pos!=-1f) {
						rc.x=i;
						rc.y=pos;
						if(i==0){
							switch(LandSpace.selectedObj){
							case SUB_RUNG:
							case COIL:
							case NEGATE_COIL:
							case LATCH:
							case UNLATCH:
								LandSpace.selectedObj=LandSpace.SubObj.RUNG;
								break;
							default:
								break;						
							}
						}
						
						break;
					}
				}				
			}					
			return rc;
		}

		@Override
		public boolean containsPoint(float x, float y) {
			// Both lists are rebuilt, and the method always returns true; the comment-mode list
			// holds only the wrapped text inside comment markers.
			commentItems.clear();
			commentItems.add(new LabeledPoint(6,ArduinoCodeGen.toScreenPosition( x, y, commentBackground.getPosition()),"/* "+wrappedText+" */"));
			
			items.clear();
			int cnt=rungs.size;
			for(int i = 0;i < cnt;i++){
				if(rungs.get(i).collectHits(x, y)){			
					items.addAll(rungs.get(i).getHits());
				}
			}
			// Tag positions are pixel offsets from cell 4 and cell 6 of the first rung, so rungs
			// must not be empty.
			Vector2 mpos = rungs.get(0).getPoint(4, x, y);
			mpos.x-=2;
			mpos.y-=5;
			items.add(new LabeledPoint(0,new Vector2(mpos.x,mpos.y),"LBL"));
			// The cell 4 point is fetched again, so these offsets start from the cell and not from
			// the LBL tag.
			mpos = rungs.get(0).getPoint(4, x, y);
			
			
			mpos.x-=44;
			mpos.y-=40;
			items.add(new LabeledPoint(3,new Vector2(mpos.x,mpos.y),"Label Location"));
			
			// Offsets build on the Label Location position, which puts Reference Bit 30 below it.
			mpos.y-=30;
			items.add(new LabeledPoint(3,new Vector2(mpos.x,mpos.y),"Reference Bit"));
			
			mpos = rungs.get(0).getPoint(6, x, y);
			
			mpos.x+=30;
			mpos.y-=70;
			String text = addressText;
			if(!symbolName.equals("")){
				text=symbolName;
			}
			
			items.add(new LabeledPoint(4,new Vector2(mpos.x,mpos.y),text));
			return true;
		}

		@Override
		protected void initLayout() {
			// The rung is built with the value subBlockCount holds at this point, and cell 0
			// becomes the comment cell.
			rungs = new Array<RungLine>();	
			rungs.add(new RungLine(true,true,startPosition,endPosition,subBlockCount,region,true,false,false));
			
			subBlockCount = 1;
			
			rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
			selected=false;
			blockType=LandSpace.SubObj.LBL;
			lineStyle=LandSpace.Direction.LEFT;
			items = new Array<LabeledPoint>();
			commentItems=new Array<LabeledPoint>();
			memoryType = LandSpace.TypeFile.INT;
	    	address = 1;
	    	bit = 0;
	    	addressText=ArduinoCodeGen.formatAddress(memoryType, address, 0,false);
	    	symbolName="";
	    	text="";
	    	wrappedText=ArduinoCodeGen.wrapLine(text);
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
			// Records this label's location as the single entry, then appends each rung's save to
			// savedRungs.
			ArduinoCodeGen.clearRecords();
			ArduinoCodeGen.addRecord( memoryType, address, bit, symbolName,addressText,false,0.0f,(short)0);
			LandSpace.savedStart=startPosition;
			LandSpace.savedEnd=endPosition;
			LandSpace.savedIndex=baseIndex;
			LandSpace.savedText=text;
			int cnt=rungs.size;
			if(cnt>0){				
				for (int i = 0; i < cnt; i++) {
					LandSpace.savedRungs.add(rungs.get(i).toSave());
				}
			}

		}

		@Override
		public void onDeselect() {
			// Rung cells are reloaded only when the saved rung count matches; the location always
			// comes from the first entry of each saved list.
			int size = rungs.size;	
			int ssize = LandSpace.savedRungs.size;
			setText(LandSpace.savedText);
			if(size>0&&size==ssize){
				for(int i = 0;i < size;i++){				
					rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
				}
			}
			
			memoryType = LandSpace.savedTypes.get(0);
			address=LandSpace.savedWords.get(0);
			bit = LandSpace.savedBits.get(0);
			symbolName = LandSpace.nameTags.get(0);
			addressText = LandSpace.variableAddresses.get(0);
			clearSubBlocks();
		}
		
		@Override
		public Array<LabeledPoint> getSubBlocks(){
			
			return LandSpace.commentMode?commentItems:items;
			
		}
		
		@Override
		public void clearSubBlocks(){
			// Each rung is updated before the symbol name is refreshed from the tags.
			int size = rungs.size;
			if(size>0){				
				for (int i = 0; i < size; i++) {
					rungs.get(i).updateAll();
				}			
			}
			refreshSymbol();
		}

	
		
		
}
