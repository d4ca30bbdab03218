/*
 * Implements a ladder block that takes the arc cosine of a source operand and stores it in a
 * destination operand whenever every contact on its first rung line passes. One series-contact
 * rule is applied in three places: evaluateContacts energizes sprites for display, setScrollY does
 * the simulated computation against ladderData, and describeValue emits an Arduino function that
 * reads the contact bits and calls acos. Operand state (type, address, bit, address text and name)
 * lives in the in* and out* fields. loadSelection fills it from the LandSpace selection, and
 * onDeselect restores it from LandSpace's saved lists. Much of the state is shared through static
 * LandSpace fields, so results depend on what other code has put there, such as selectedFileType
 * after a lookup or savedRungs after onSelect.
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

public class AcosBlock extends SubBlockBase {
    public Array<RungLine> subBlocks;
    /**
     * Upper bound for the rung-relative line position when placing a contact; only isContactTool
     * sets it, to 15.
     */
    private float maxDistance;
    /**
     * Destination operand: acos results are written here despite the in prefix. inputText is its
     * address text and inputValue its name, which is empty when there is none.
     */
    private LandSpace.TypeFile inType;
    private int inAddress;
    private int bit;
    private String inputText;
    private String inputValue;
    /**
     * Source operand: the x passed to acos is read from here, with outText and outValue as its
     * address text and name.
     */
    private LandSpace.TypeFile outType;
    private int outAddress;
    private int outBit;
    private String outText;
    private String outValue;
    /**
     * Screen labels rebuilt by containsPoint. labels is the normal set, and simLabels holds only
     * the comment label shown in comment mode.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> simLabels;
    public AcosBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(region, startPosition, endPosition, baseIndex);
    }

    private void evaluateContacts()
    {
        boolean lineResult=true;
        for(int i = 1; i< 8; i++){
            LadderElementSprite currentLadder = this.subBlocks.get(0).subBlocks.get(i);
            switch (currentLadder.subObj){
                case NO:
                    if(!this.subBlocks.get(0).subBlocks.get(i).checkActiveNow()){
                        lineResult=false;
                    }
                    break;
                case NC:
                    if(this.subBlocks.get(0).subBlocks.get(i).checkActiveNow()){
                        lineResult=false;
                    }
                    break;
                case RISING:
                    // an edge contact passes only when the state changes in its direction
                    boolean oldStateRead = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean newStateRead = subBlocks.get(0).subBlocks.get(i).checkActiveNow();

                    if ( (!newStateRead && oldStateRead) || (newStateRead && oldStateRead) || (!newStateRead && !oldStateRead) ) {
                        lineResult=false;
                    }
                    break;
                case FALLING:
                    oldStateRead = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    newStateRead = subBlocks.get(0).subBlocks.get(i).checkActiveNow();

                    // Mirror of RISING: only stored state true with new state false lets the line
                    // pass.
                    if ( (newStateRead && !oldStateRead) || (newStateRead && oldStateRead) || (!newStateRead && !oldStateRead) ) {
                        lineResult=false;
                    }
                    break;
            }
            this.subBlocks.get(0).subBlocks.get(i).setEnergized(lineResult);
        }
        // The connecting and output segments take the final result, so they light only when every
        // contact in columns 1 to 7 passed.
        setLineContacts(lineResult);
        setOutputContacts(lineResult);
    }

    /**
     * Copies both operand selections out of the shared LandSpace fields. The first selection
     * becomes the destination (in*) and the second becomes the source (out*). The order matters
     * because selectByName updates LandSpace.selectedFileType, which is read right after each call.
     */
    private void loadSelection() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        this.inType=LandSpace.selectedFileType;
        this.inAddress=LandSpace.op1WordOrig;
        this.bit=LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands are shown by their label; other types use
        // the formatted address with index 0.
        switch (inType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                inputText=LandSpace.op1Label;
                break;
            default:
                inputText=ArduinoCodeGen.formatAddress(inType,this.inAddress,0,false);
                break;

        }
        // Name text from the lookup; refreshValues replaces it when clearSubBlocks runs at the end
        // of this method.
        inputValue=LandSpace.selectedAddressText;
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement=LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        this.outType=LandSpace.selectedFileType;
        this.outAddress=LandSpace.op2WordOrig;
        this.outBit=LandSpace.op2IndexOrig;
        switch (outType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                outText=LandSpace.op2Label;
                break;
            default:
                outText=ArduinoCodeGen.formatAddress(outType,this.outAddress,0,false);
                break;

        }
        outValue=LandSpace.selectedAddressText;
        // Ends with refreshValues, so inputValue and outValue come from ladderData names for the
        // new addresses, not from the lookup text.
        clearSubBlocks();
    }

    /**
     * Linear scan that returns false if any entry equals childFile, and true for an empty list.
     * The loop does not stop at a match, so it always walks the full list.
     */
    private boolean isUniquePoint(Array<Vector3> parentFile,Vector3 childFile){
        boolean uniquePoint=true;
        int fileSize=parentFile.size;
        if(fileSize>0){
            for(int i =0; i<fileSize;i++){
                if(childFile.equals(parentFile.get(i))){
                    uniquePoint=false;
                }
            }
        }
        return uniquePoint;
    }

    /**
     * Energizes column 0, the left end, of every rung line.
     */
    private void setFirstContacts(boolean state){
        int fileSize=subBlocks.size;
        if(fileSize>0){
            for(int i =0;i<fileSize;i++){
                subBlocks.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Columns 8 to 11 of both lines share one state.
     */
    private void setLineContacts(boolean state){
        for(int i = 8; i<12;i++){
            this.subBlocks.get(0).subBlocks.get(i).setEnergized(state);
            this.subBlocks.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    private void setOutputContacts(boolean state){
       for(int i = 12; i<=13;i++){
           this.subBlocks.get(0).subBlocks.get(i).setEnergized(state);
       }
    }

    /**
     * True only for the four contact tools. As a side effect it sets maxDistance to 15, and
     * updateLayout depends on that because it calls this before comparing against maxDistance.
     */
    public boolean isContactTool() {
        boolean tool=false;
        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                maxDistance=15;
                tool=true;
                break;
        }
        return tool;
    }

    /**
     * Reloads the current names of both operands, reading getName right after the hasName check
     * for the same type and address. A missing name becomes the empty string, which formatLabel
     * and containsPoint treat as a signal to show the address text.
     */
    public void refreshValues()
    {
        if(LandSpace.ladderData.hasName(inType,inAddress)) {
            inputValue = LandSpace.ladderData.getName();
        } else {
            inputValue="";
        }
        if(LandSpace.ladderData.hasName(outType,outAddress)) {
            outValue = LandSpace.ladderData.getName();
        } else {
            outValue="";
        }
    }

    /**
     * Emits one generated function per block, named from the rung address and line, for example
     * acsR3r0 for address 3, line 0. The prototype goes to LandSpace.prototypeCode and the body to
     * LandSpace.functionCode. The returned text is the call site, guarded by inJump.
     */
    @Override
    public String describeValue(int address, int line, float scale) {
        StringBuilder labelLine = new StringBuilder();
        StringBuilder ladderLine = new StringBuilder();
        StringBuilder defineLine = new StringBuilder();
        Array<Vector3> usedBits = new Array<> ();
        Array<String> newBits = new Array<> ();
        Array<String> ladderSignals = new Array<> ();
        String functionName= new String();

        // Only the Arduino target gets a function header, a prototype and a guarded call. For
        // other targets functionName stays empty and the returned call text is empty.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                functionName = "acsR"+address+"r"+line;
                labelLine.append("void "+functionName+"(){");
                LandSpace.prototypeCode.append("void "+functionName+"();");
                LandSpace.prototypeCode.append("\n");

                defineLine.append("\t");
                defineLine.append("if(!inJump)");
                defineLine.append("\n");
                defineLine.append("\t");
                defineLine.append("\t");
                defineLine.append("\t");
                defineLine.append(functionName+"();");
                break;
            case MICROPYTHON:
                break;
            default:
                break;
        }
        labelLine.append(" " + "\n");
        labelLine.append(" " + "\n");

        boolean contactTool;
        for(int i=1;i<8;i++)
        {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    contactTool=true;
                    break;
                default:
                    contactTool=false;
                    break;
            }

            if(contactTool) {
                LandSpace.TypeFile varType = subBlocks.get(0).subBlocks.get(i).fileType;
                char varFile = LadderLogic.toFileLetter(varType);
                int filePrefix = LadderLogic.toFileCode(varType);
                int varAddr = subBlocks.get(0).subBlocks.get(i).column;
                int varBit = subBlocks.get(0).subBlocks.get(i).row;
                String varName = new String();
                String pointName = new String();
                boolean newEntry = false;
                boolean value = false;

                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        value = true;
                        // usedBits is keyed on file code, address and bit, and newBits gets a name
                        // only when a key is new, so the two lists stay index-aligned for the
                        // declaration loop below. Two contacts on the same bit therefore give one
                        // declaration but two terms.
                        if (isUniquePoint(usedBits, new Vector3(filePrefix, varAddr, varBit))) {
                            usedBits.add(new Vector3(filePrefix, varAddr, varBit));
                            newEntry = true;
                        }
                        // The name is the file letter followed by the address and bit, separated
                        // by an underscore so that, for example, address 1 bit 12 and address 11
                        // bit 2 give different names.
                        pointName = varFile+Integer.toString(varAddr)+"_"+Integer.toString(varBit);
                        varName = " "+pointName;

                        if (newEntry) {
                            newBits.add(pointName);
                        }
                        if (ladderLine.length() > 0) {
                            ladderLine.append(" " + "&");
                        }
                        ladderLine.append(varName);
                        break;
                    case NC:
                        value = false;
                        if (isUniquePoint(usedBits, new Vector3(filePrefix, varAddr, varBit))) {
                            usedBits.add(new Vector3(filePrefix, varAddr, varBit));
                            newEntry = true;
                        }
                        pointName = varFile+Integer.toString(varAddr)+"_"+Integer.toString(varBit);
                        // value is always false here, so NC always takes the negated branch. An NC
                        // on address 2 bit 5 of a file whose letter is L adds ' !L2_5', and after
                        // a NO on the same bit the expression reads ' L2_5 & !L2_5'.
                        if (value) {
                            varName = " "+pointName;
                        } else {
                            varName = " "+"!"+pointName;
                        }
                        if (newEntry) {
                            newBits.add(pointName);
                        }
                        if (ladderLine.length() > 0) {
                            ladderLine.append(" " + "&");
                        }
                        ladderLine.append(varName);
                        break;
                    case RISING:
                        // Edge contacts are keyed by getSlotCode(filePrefix, true) in place of the
                        // file code and named with an rs suffix, so their declaration reads the
                        // rising slot rather than the plain bit.
                        int newBitAddress = LadderLogic.getSlotCode(filePrefix, true);
                        if (isUniquePoint(usedBits, new Vector3(newBitAddress, varAddr, varBit))) {
                            usedBits.add(new Vector3(newBitAddress, varAddr, varBit));
                            newEntry = true;
                        }
                        pointName = varFile+Integer.toString(varAddr)+"_"+Integer.toString(varBit)+"rs";
                        varName = " "+pointName;
                        if (newEntry) {
                            newBits.add(pointName);
                        }
                        if (ladderLine.length() > 0) {
                            ladderLine.append(" " + "&");
                        }
                        ladderLine.append(varName);
                        break;
                    case FALLING:
                        // Same as RISING, using the falling slot code and an fl suffix.
                        newBitAddress = LadderLogic.getSlotCode(filePrefix, false);
                        if (isUniquePoint(usedBits, new Vector3(newBitAddress, varAddr, varBit))) {
                            usedBits.add(new Vector3(newBitAddress, varAddr, varBit));
                            newEntry = true;
                        }
                        pointName = varFile+Integer.toString(varAddr)+"_"+Integer.toString(varBit)+"fl";
                        varName = " "+pointName;
                        if (newEntry) {
                            newBits.add(pointName);
                        }
                        if (ladderLine.length() > 0) {
                            ladderLine.append(" " + "&");
                        }
                        ladderLine.append(varName);
                        break;
                }
            }
        }
        // With contacts present, the Arduino statement becomes, for example, 'bool lineState =
        // L2_5 & !L2_5;'. With no contacts the block runs unconditionally and lineState is true.
        if (ladderLine.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    ladderLine.insert(0, "bool lineState = ");
                    ladderLine.append(";");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            ladderSignals.add(ladderLine.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    ladderLine.append("bool lineState = true;");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            ladderSignals.add(ladderLine.toString());
        }

        // One declaration per distinct key, in first-seen order. x is the file or slot code passed
        // as the first getBitWord argument, y the word and z the bit.
        int fileSize =usedBits.size;
        if(fileSize>0){
            for(int i =0;i<fileSize;i++){
                int varAddr =(int)usedBits.get(i).x;
                int varWord =(int)usedBits.get(i).y;
                int varBit =(int)usedBits.get(i).z;
                labelLine.append("\t");
                switch (LandSpace.targetLanguage) {

                    case ARDUINO:
                        labelLine.append("bool "+newBits.get(i)+" = "+ "getBitWord"+"("+varAddr+", "+varWord+", "+varBit+");" );
                        break;

                    case MICROPYTHON:
                        labelLine.append(newBits.get(i)+" = "+ "getBitWord"+"("+varAddr+", "+varWord+", "+varBit+")");
                        break;
                    default:
                        break;
                }
                labelLine.append("\n");
            }
        }

        // ladderSignals only ever holds the single lineState statement built above.
        fileSize =ladderSignals.size;
        if(fileSize>0){
            for(int i =0;i<fileSize;i++){
                labelLine.append("\t");
                labelLine.append(ladderSignals.get(i));
                labelLine.append("\n");
            }
        }

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                labelLine.append("\n");
                labelLine.append("\tif(lineState){\n");


                // The source initializes a float, so integer sources are converted before acos. C
                // acos returns radians in 0 to π, and NaN for inputs outside -1 to 1.
                labelLine.append("\t\tfloat tempA = "+ ArduinoCodeGen.variableExpression(outType, outAddress,outBit, true, false, false));
                labelLine.append("\n");
                labelLine.append("\t\t");
                labelLine.append("tempA = acos(tempA);\n");

                labelLine.append("\n");

                // The cast follows the destination type: REAL keeps the float, DINT truncates to
                // int32_t and every other type to int16_t. An INT destination therefore receives
                // only 0 to 3; for example, acos(-1) = 3.14159 is stored as 3.
                switch(this.inType){
                    case REAL:
                        labelLine.append("\t\t");
                        labelLine.append(ArduinoCodeGen.variableExpression(this.inType, this.inAddress,this.bit, false, true, false));
                        labelLine.append(" = tempA;\n");
                        break;
                    case DINT:
                        labelLine.append("\t\t");
                        labelLine.append(ArduinoCodeGen.variableExpression(this.inType, this.inAddress,this.bit, false, true, false));
                        labelLine.append(" = (int32_t)tempA;\n");
                        break;
                    default:
                        labelLine.append("\t\t");
                        labelLine.append(ArduinoCodeGen.variableExpression(this.inType, this.inAddress,this.bit, false, true, false));
                        labelLine.append(" = (int16_t)tempA;\n");
                        break;
                }

                labelLine.append("\t");
                labelLine.append("}\n");
                labelLine.append("}\n");
                break;
            case MICROPYTHON:

                break;

            default:
                break;
        }

        // The whole function text goes to the shared functionCode buffer; only the guarded call is
        // returned to the caller.
        LandSpace.functionCode.append(labelLine.toString());
        LandSpace.functionCode.append(" " + "\n");
        LandSpace.functionCode.append(" " + "\n");
        return defineLine.toString();
    }

    @Override
    public String formatLabel(int typeName, int index, int indexType) {
        String newLabel ="";
        if(index!=0){
            newLabel = subBlocks.get(typeName).getNameTag(index);
        } else {
            switch (indexType){
                case 0:
                    if(!inputValue.equals("")) {
                        newLabel=inputValue;
                    } else {
                        newLabel = inputText;
                    }
                    break;
                case 1:
                    if(!outValue.equals("")) {
                        newLabel=outValue;
                    } else {
                        newLabel = outText;
                    }
                    break;
            }
        }
        return newLabel;
    }

    @Override
    public void updateLayout(float rung, boolean rungMode, float line, float zoom, int index, boolean state) {

        // When state is set, the simulation menu action energizes column 0 and then evaluates the
        // contacts; outside simulation column 0 is de-energized.
        if(state) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstContacts(true);
                evaluateContacts();
            } else {
                setFirstContacts(false);
            }
        }
        // resetSubBlocks runs on every call, after the energize step, whatever state is.
        for(RungLine currentSubBlock : subBlocks) {
            currentSubBlock.resetSubBlocks();
        }

        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction=LandSpace.editAction;

            // isContactTool must run before the distance test because it is what sets maxDistance
            // to 15.
            if (isContactTool()) {
                if (rungMode && !LandSpace.addLocked) {
                    // Placement happens only for line positions strictly between 0.6 and 15.
                    // indexAtY maps the position to a column and subBlockIndexAt maps zoom to a
                    // rung line, each giving -1 for a miss.
                    if (line < maxDistance && line > 0.6f) {
                        int subBlockIndex = indexAtY(line);
                        int subRungIndex=subBlockIndexAt(zoom);
                        if (subBlockIndex > -1 && subRungIndex>-1) {
                            if (subBlocks.get(subRungIndex).subBlocks.get(subBlockIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                                if (subBlocks.get(subRungIndex).subBlocks.get(subBlockIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                    // A new contact starts on the INPUT file at address 0, bit 0,
                                    // and the placement is recorded in LandSpace fields.
                                    subBlocks.get(subRungIndex).subBlocks.get(subBlockIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT,0,0,true);
                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine=index;
                                    LandSpace.placedLine=subRungIndex;
                                    LandSpace.placedColumn=subBlockIndex;
                                }
                                // The add ends as soon as an empty slot is hit, even when that
                                // slot is not a plain LINE segment and nothing was placed.
                                LandSpace.editAction = LandSpace.EditAction.IDLE;
                                LandSpace.layoutChanged=true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int i, int j) {
        // A j of 0 means the block itself: a pending comment is applied, otherwise the operand
        // selection is loaded. Any other j resets that column of rung line i.
        if(j==0){
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadSelection();
            }
        } else {
            subBlocks.get(i).resetSubBlock(j);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // Draws every sprite of every rung line, then the comment background on top in comment
        // mode.
        for (int i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite currentSprite : subBlocks.get(i).subBlocks) {
                currentSprite.draw(batch);
            }
        }
        if(LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 endPosition, Vector2 baseIndex, int i) {
        // The first argument becomes the start position, the second the end position and the third
        // the block index. Each rung line is then repositioned with its own line index j.
        this.startPosition=endPosition;
        this.endPosition=baseIndex;
        this.baseIndex=i;
        int fileSize=subBlocks.size;
        if(fileSize>0){
            for(int j =0;j<fileSize;j++){
                subBlocks.get(j).reposition(this.startPosition,this.endPosition,j);
            }
        }
        // The comment background is shifted right by one scaleFactor at both ends.
        commentBackground.setPositions(new Vector2(this.startPosition.x+LandSpace.scaleFactor*1,this.startPosition.y),new Vector2(this.endPosition.x+LandSpace.scaleFactor*1,this.endPosition.y));
    }

    @Override
    public boolean resetSubBlock(int index) {
        return false;
    }

    @Override
    public float getStart(int index) {
        return 0;
    }

    @Override
    public int findSubBlock(int typeName, int index, int indexType) {
        // Together with countSubBlocks and getSubBlockState this yields the file code, address and
        // bit of an operand, where indexType 0 is the destination and 1 the source. A nonzero
        // index reads the word of that column instead, and other indexTypes give 0.
        int iVal=0;
        if(index!=0){
            iVal= subBlocks.get(typeName).getWord(index);
        } else {
            switch (indexType){
                case 0:
                    iVal= LadderLogic.toFileCode(this.inType);
                    break;
                case 1:
                    iVal=LadderLogic.toFileCode(this.outType);
                    break;
            }
        }
        return iVal;
    }

    @Override
    public void setScrollY(float input) {
        // Simulation step. It applies the same series rule as evaluateContacts, but on cached
        // reads and without energizing sprites, so the display is untouched.
        if(!LandSpace.simulationPaused) {
            boolean lineResult=true;
            for (int i = 1; i < 8; i++) {
                LadderElementSprite currentLadder = this.subBlocks.get(0).subBlocks.get(i);
                switch (currentLadder.subObj) {
                    case NO:
                        if (!this.subBlocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            lineResult=false;
                        }
                        break;
                    case NC:
                        if (this.subBlocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            lineResult=false;
                        }
                        break;
                    case RISING:
                        boolean oldStateRead = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean newStateRead = subBlocks.get(0).subBlocks.get(i).checkActiveCached();

                        if ( (!newStateRead && oldStateRead) || (newStateRead && oldStateRead) || (!newStateRead && !oldStateRead) ) {
                            lineResult=false;
                        }
                        break;
                    case FALLING:
                        oldStateRead = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        newStateRead = subBlocks.get(0).subBlocks.get(i).checkActiveCached();

                        if ( (newStateRead && !oldStateRead) || (newStateRead && oldStateRead) || (!newStateRead && !oldStateRead) ) {
                            lineResult=false;
                        }
                        break;
                }
            }
            // Only a passing line computes. Java Math.acos returns radians: a source of 0.5 writes
            // about 1.0472, a source of 1 writes 0, and a source outside -1 to 1 gives NaN. The
            // result is narrowed to float before writeValue stores it at the destination type,
            // address and bit.
            if(lineResult){
                double value=LandSpace.ladderData.readValue(outType,outAddress,outBit);
                float inValue=(float)Math.acos(value);
                LandSpace.ladderData.writeValue(inType,this.inAddress,bit,inValue);
            }
        }
    }

    @Override
    public void toggleSubBlock(int index, int type) {

    }

    @Override
    public void setSubBlockValue(int typeName, int word, float value) {
        // Passes each contact's file, address and bit with the true flag, then the destination and
        // source with false, to emitAddressForBoards along with typeName and word.
        for (int i = 1; i < 8; i++) {
            LadderElementSprite currentLadder = this.subBlocks.get(0).subBlocks.get(i);
            switch (currentLadder.subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                        ArduinoCodeGen.emitAddressForBoards(this.subBlocks.get(0).subBlocks.get(i).fileType, this.subBlocks.get(0).subBlocks.get(i).column,this.subBlocks.get(0).subBlocks.get(i).row,true,typeName,word);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(this.inType, this.inAddress,bit,false,typeName,word);
        ArduinoCodeGen.emitAddressForBoards(this.outType, this.outAddress,outBit,false,typeName,word);
    }

    @Override
    public int countSubBlocks(int type, int index, int indexType) {
        // A nonzero index gives the bit of that column on line type; index 0 gives the destination
        // (0) or source (1) address.
        int iVal=0;
        if(index!=0){
            iVal= subBlocks.get(type).getBit(index);
        } else {
            switch (indexType){
                case 0:
                    iVal= this.inAddress;
                    break;
                case 1:
                    iVal=this.outAddress;
                    break;
            }
        }
        return iVal;
    }

    @Override
    public void removeSubBlock(int i, int j) {
        // Delegates to activateSubBlock of column j on rung line i.
        subBlocks.get(i).activateSubBlock(j);
    }

    @Override
    public int getSubBlockState(int type, int index,int indexType) {
        // A nonzero index gives getBitEnabled for that column; index 0 gives the stored bit of the
        // destination (0) or source (1).
        int bitState=0;

        if(index!=0 ){
            bitState= subBlocks.get(type).getBitEnabled(index);
        } else {

            switch (indexType){
                case 0:
                    bitState= this.bit;
                    break;
                case 1:
                    bitState=this.outBit;
                    break;
            }


        }

        return bitState;
    }

    @Override
    public void clearSubBlock(int type, int index) {

    }

    @Override
    public Vector2 getPointAt(float baseIndex, float endPosition) {
        Vector2 point = new Vector2(-1,-1);
        int fileSize=subBlocks.size;
        if(fileSize>0){
            for(int j =0;j<fileSize;j++){
                float search=subBlocks.get(j).indexContaining(baseIndex,endPosition);
                if(search!=-1){
                    point.x=j;
                    point.y=search;
                    return point;
                }
            }
        }
        return point;
    }

    @Override
    public Vector2 getCornerPoint(float baseIndex, float endPosition) {
        Vector2 point = new Vector2(-1,-1);
        int fileSize=subBlocks.size;
        if(fileSize>0){
            for(int j =0;j<fileSize;j++){
                float search=subBlocks.get(j).indexNear(baseIndex,endPosition);
                if(search!=-1){
                    point.x=j;
                    point.y=search;

                    if(j==0) {
                      switch (LandSpace.selectedObj){
                          case SUB_RUNG:
                          case COIL:
                          case NEGATE_COIL:
                          case LATCH:
                          case UNLATCH:
                              LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                      }
                    }
                    return point;
                }
            }
        }
        return point;
    }

    @Override
    public boolean containsPoint(float baseIndex, float endPosition) {
        // Both label lists are rebuilt from scratch on each call, and the method returns true
        // whatever the hit results are.
        simLabels.clear();
        simLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition( baseIndex,  endPosition, commentBackground.getPosition() ), "/* "+wrappedText+" */"));

        labels.clear();
        int fileSize = subBlocks.size;
        if (fileSize > 0) {
            for (int i = 0; i < fileSize; i++) {
                if (subBlocks.get(i).collectHits(baseIndex, endPosition)) {
                    labels.addAll(subBlocks.get(i).getHits());
                }
            }
        }

        Vector2 referencePoint = subBlocks.get(0).getPoint(9, baseIndex, endPosition);
        referencePoint.x -= 2;
        referencePoint.y -= 5;
        labels.add(new LabeledPoint(0, new Vector2(referencePoint.x, referencePoint.y), "ACS"));

        referencePoint = subBlocks.get(0).getPoint(9, baseIndex, endPosition);
        referencePoint.x -= 44;
        referencePoint.y -= 40;
        labels.add(new LabeledPoint(3, new Vector2(referencePoint.x, referencePoint.y), "Arc Cosine acos(x)"));

        referencePoint.y -= 35;
        labels.add(new LabeledPoint(3, new Vector2(referencePoint.x, referencePoint.y), "Destination"));

        referencePoint.y -= 60;
        labels.add(new LabeledPoint(3, new Vector2(referencePoint.x, referencePoint.y), "Source x"));

        referencePoint = subBlocks.get(0).getPoint(8, baseIndex, endPosition);
        referencePoint.x -= 38;
        referencePoint.y -= 45;
        labels.add(new LabeledPoint(5, new Vector2(referencePoint.x, referencePoint.y), "EN"));

        // Operand texts sit 30 right of column 11: the destination label 75 below, its value 105
        // below, the source label 135 below and the source value 165 below. Each label shows the
        // name when one is set, else the address text.
        referencePoint = subBlocks.get(0).getPoint(11, baseIndex, endPosition);
        referencePoint.x += 30;
        referencePoint.y -= 75;
        String formattedLabel=inputText;
        if (!inputValue.equals("")) {
            formattedLabel = inputValue;
        }
        labels.add(new LabeledPoint(4, new Vector2(referencePoint.x, referencePoint.y), formattedLabel));

        referencePoint.y -= 30;
        labels.add(new LabeledPoint(4, new Vector2(referencePoint.x, referencePoint.y), ""+LandSpace.ladderData.readValue(inType,inAddress,bit)));


        referencePoint.y -= 30;
         formattedLabel=outText;
        if (!outValue.equals("")) {
            formattedLabel = outValue;
        }
        labels.add(new LabeledPoint(4, new Vector2(referencePoint.x, referencePoint.y), formattedLabel));

        referencePoint.y -= 30;
        labels.add(new LabeledPoint(4, new Vector2(referencePoint.x, referencePoint.y), ""+LandSpace.ladderData.readValue(outType,outAddress,outBit)));

        return true;
    }

    @Override
    protected void initLayout() {
        subBlocks = new Array<>();

        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false,true));
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false,true));
        subBlockCount++;
        blockType = LandSpace.SubObj.ACS;
        lineStyle = LandSpace.Direction.RIGHT;
        labels=new Array<> ();
        simLabels=new Array<> ();
        // Defaults: destination INT address 0 and source INT address 1, both bit 0, with no names
        // and empty comment text.
        inType = LandSpace.TypeFile.INT;
        inAddress = 0;
        bit=0;
        inputText= ArduinoCodeGen.formatAddress(inType,inAddress,0,false);
        inputValue="";
        outType = LandSpace.TypeFile.INT;
        outAddress = 1;
        outBit = 0;
        outText= ArduinoCodeGen.formatAddress(outType,outAddress,0,false);
        outValue="";
        text = "";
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

        // Records are added destination first, then source; onDeselect reads index 0 of the saved
        // lists as the destination and index 1 as the source.
        ArduinoCodeGen.clearRecords();

        ArduinoCodeGen.addRecord(this.inType, this.inAddress,bit,this.inputValue,this.inputText,false, 0,(short) 0);
        ArduinoCodeGen.addRecord(this.outType, this.outAddress,outBit,this.outValue,this.outText,false, 0,(short) 0);

        // Snapshots position, comment and every rung line; savedRungs is appended to and is not
        // cleared here.
        LandSpace.savedStart = this.startPosition;
        LandSpace.savedEnd = this.endPosition;
        LandSpace.savedIndex = this.baseIndex;
        LandSpace.savedText = text;
        int nb = subBlocks.size;
        if(nb > 0){
            for(int i=0 ; i<nb ; i++){
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        int nb = subBlocks.size;
        int nbSave = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // Rung lines are restored only when there is at least one and the saved count matches the
        // current count.
        if(nb>0 && nb==nbSave){
            for(int i=0 ; i<nb ; i++){
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        // The saved operand lists must hold at least two entries, with index 0 the destination and
        // 1 the source.
        this.inType=LandSpace.savedTypes.get(0);
        this.inAddress=LandSpace.savedWords.get(0);
        this.bit =LandSpace.savedBits.get(0);
        this.inputValue=LandSpace.nameTags.get(0);
        this.inputText=LandSpace.variableAddresses.get(0);

        this.outType=LandSpace.savedTypes.get(1);
        this.outAddress=LandSpace.savedWords.get(1);
        this.outBit =LandSpace.savedBits.get(1);
        this.outValue=LandSpace.nameTags.get(1);
        this.outText=LandSpace.variableAddresses.get(1);
        // clearSubBlocks ends in refreshValues, so the restored inputValue and outValue are
        // replaced by the current ladderData names.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // In comment mode the list holding the comment label is returned instead of the operand
        // labels.
        if(LandSpace.commentMode) {
            return simLabels;
        } else {
            return labels;
        }
    }

    @Override
    public void clearSubBlocks() {
        // Calls updateAll on each rung line, then reloads both operand names through
        // refreshValues.
        int fileSize=subBlocks.size;
        if(fileSize>0){
            for(int i =0;i<fileSize;i++){
                subBlocks.get(i).updateAll();
            }
        }
        refreshValues();
    }
}
