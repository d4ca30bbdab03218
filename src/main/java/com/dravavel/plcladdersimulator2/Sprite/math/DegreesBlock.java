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
 * Ladder block that converts a radian source value to degrees and stores it in a destination.
 */
public class DegreesBlock extends SubBlockBase {

    /**
     * Passes the atlas, end points and base index to SubBlockBase, whose initLayout below builds
     * the two rung lines and the default operands.
     */
    public DegreesBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas textureAtlas, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(textureAtlas, startPosition, endPosition, baseIndex);
    }

    public Array<RungLine> blocks;
    /**
     * Labels for normal mode, rebuilt by containsPoint and returned by getSubBlocks when comment
     * mode is off.
     */
    private Array<LabeledPoint> drawLabels;
    private Array<LabeledPoint> editLabels;

    /**
     * Right-hand x bound for placing contacts; it is set to 15 only by isContactTool and otherwise
     * keeps its previous value.
     */
    private float hitLimit;

    /**
     * Source operand as file type, word index and bit; it is read, converted and written to the
     * first operand.
     */
    private LandSpace.TypeFile secondType;
    private int secondIndex;
    private int secondBit;

    /**
     * Destination operand as file type, word index and bit; it receives the converted degrees
     * value.
     */
    private LandSpace.TypeFile firstType;
    private int firstIndex;
    private int firstBit;

    /**
     * A non-empty name is shown in preference to the address; an empty string means no name, so
     * labels fall back to the address.
     */
    private String firstName;
    private String firstAddress;

    private String secondName;
    private String secondAddress;

    // evaluate the contacts of line 0 and energize the sub-blocks behind them
    private void solveContacts() {
        boolean goEnergize = true;
        for(int se = 1; se < 8; se++) {
            switch(blocks.get(0).subBlocks.get(se).subObj) {
                case NO:
                    if(!blocks.get(0).subBlocks.get(se).checkActiveNow()) {
                        goEnergize = false;
                    }
                    break;
                case NC:
                    if(blocks.get(0).subBlocks.get(se).checkActiveNow()) {
                        goEnergize = false;
                    }
                    break;
                // Only a false-to-true transition passes. For example, old false and new true
                // keeps the flag, and the other three state pairs clear it.
                case RISING:
                    boolean oldState = blocks.get(0).subBlocks.get(se).getActiveNow();
                    boolean newState = blocks.get(0).subBlocks.get(se).checkActiveNow();
                    if((!newState && oldState) || (newState && oldState) || (!newState && !oldState)) {
                        goEnergize = false;
                    }
                    break;
                // Only a true-to-false transition passes, the mirror of the RISING case.
                case FALLING:
                    oldState = blocks.get(0).subBlocks.get(se).getActiveNow();
                    newState = blocks.get(0).subBlocks.get(se).checkActiveNow();
                    if((newState && !oldState) || (newState && oldState) || (!newState && !oldState)) {
                        goEnergize = false;
                    }
                    break;
            }
            blocks.get(0).subBlocks.get(se).setEnergized(goEnergize);
        }
        // Slots with no contact leave the flag unchanged, so a line with no contacts energizes all
        // coils.
        setMidCoils(goEnergize);
        setEndCoils(goEnergize);
    }

    /**
     * Fills the destination from the op1 globals and the source from the op2 globals, one lookup
     * each. The lookup sets selectedFileType and selectedAddressText, which are copied out before
     * the next lookup overwrites them.
     */
    private void loadOperands() {
        // first operand
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        // lookup reads the displayFilter, selectedAddress and selectedElement globals, so those
        // must be assigned before this call. selectedFileType and selectedAddressText are read
        // right after it.
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        firstType = LandSpace.selectedFileType;
        firstIndex = LandSpace.op1WordOrig;
        firstBit = LandSpace.op1IndexOrig;
        // Control, timer, counter and system operands take their label from op1Label; other types
        // get a formatted address built from type and word.
        switch (firstType) {
            case CONTROL:
            case TIMER:
            case COUNTER:
            case SYSTEM:
                firstAddress = LandSpace.op1Label;
                break;
            default:
                firstAddress = ArduinoCodeGen.formatAddress(firstType, firstIndex, 0, false);
                break;
        }
        // This must be read before the second lookup overwrites selectedAddressText.
        firstName = LandSpace.selectedAddressText;
        // second operand
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        secondType = LandSpace.selectedFileType;
        secondIndex = LandSpace.op2WordOrig;
        secondBit = LandSpace.op2IndexOrig;
        // Same choice as for the destination, using op2Label for the special file types.
        switch (secondType) {
            case CONTROL:
            case TIMER:
            case COUNTER:
            case SYSTEM:
                secondAddress = LandSpace.op2Label;
                break;
            default:
                secondAddress = ArduinoCodeGen.formatAddress(secondType, secondIndex, 0, false);
                break;
        }
        secondName = LandSpace.selectedAddressText;
        // clearSubBlocks ends with refreshNames, so the names copied from selectedAddressText
        // above are replaced by the names ladderData holds, or blanked.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals; an empty array gives true, and the loop keeps scanning
     * after a match without changing the result.
     */
    private boolean isNewPoint(Array<Vector3> existingVector3Array, Vector3 vector3) {
        boolean newPoint = true;
        int pointCount = existingVector3Array.size;
        if(pointCount > 0) {
            for(int p = 0; p < pointCount; p++) {
                if(vector3.equals(existingVector3Array.get(p))) {
                    newPoint = false;
                }
            }
        }
        return newPoint;
    }

    /**
     * Slot 0 is the start of each line; updateLayout drives it true in simulation and false
     * otherwise.
     */
    private void setFirstContacts(boolean condition) {
        // first sub-block of every line
        int bCount = blocks.size;
        if(bCount > 0) {
            for(int bl = 0; bl < bCount; bl++) {
                blocks.get(bl).subBlocks.get(0).setEnergized(condition);
            }
        }
    }

    private void setMidCoils(boolean condition) {
        // lines 0 and 1
        for(int b = 8; b < 12; b++) {
            blocks.get(0).subBlocks.get(b).setEnergized(condition);
            blocks.get(1).subBlocks.get(b).setEnergized(condition);
        }
    }

    private void setEndCoils(boolean condition) {
        // line 0
        for(int b = 12; b <= 13; b++) {
            blocks.get(0).subBlocks.get(b).setEnergized(condition);
        }
    }

    /**
     * Called first inside the placement condition in updateLayout, so hitLimit is set before the x
     * < hitLimit test that follows in the same expression.
     */
    public boolean isContactTool() {
        boolean isContactTool = false;
        switch(LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitLimit = 15;
                isContactTool = true;
                break;
        }
        return isContactTool;
    }

    /**
     * Each name is taken from ladderData only when hasName reports one for that type and word;
     * otherwise it is blanked, and formatLabel and containsPoint then show the address instead.
     */
    public void refreshNames() {
        // first name
        if(LandSpace.ladderData.hasName(firstType, firstIndex)) {
            firstName = LandSpace.ladderData.getName();
        } else {
            firstName = "";
        }
        // second name
        if(LandSpace.ladderData.hasName(secondType, secondIndex)) {
            secondName = LandSpace.ladderData.getName();
        } else {
            secondName = "";
        }
    }

    /**
     * Builds a whole Arduino function for this block into functionCode and a forward declaration
     * into prototypeCode, and returns only the guarded call. For lineIndex 2 and bitIndex 3, the
     * function is degR2r3 and the returned text is a tab, "if(!inJump)", a newline, three tabs and
     * "degR2r3();".
     */
    @Override
    public String describeValue(int lineIndex, int bitIndex, float value) {
        // generate code part for each line segment
        StringBuilder seriesElements = new StringBuilder();
        StringBuilder segmentFunction = new StringBuilder();
        StringBuilder tempCode = new StringBuilder();
        // bitValues and bitElements grow together, since both are added only when addBit is true.
        // Entry b of one always matches entry b of the other in the declaration loop below.
        Array<Vector3> bitValues = new Array<Vector3>();
        Array<String> bitElements = new Array<String>();
        Array<String> lineElements = new Array<String>();
        String lineFunction = new String();
        // add function to branch instructions
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // The function name is built from the line and bit indexes, so each placement gets
                // its own name. The same name is added to prototypeCode as a forward
                // declaration.
                segmentFunction.append("void degR" + lineIndex + "r" + bitIndex + "(){");
                LandSpace.prototypeCode.append("void degR" + lineIndex + "r" + bitIndex + "();");
                LandSpace.prototypeCode.append("\n");
                tempCode.append("\t");
                tempCode.append("if(!inJump)");
                tempCode.append("\n");
                tempCode.append("\t");
                tempCode.append("\t");
                tempCode.append("\t");
                tempCode.append("degR" + lineIndex + "r" + bitIndex + "();");
                break;
        }
        segmentFunction.append(" \n");
        segmentFunction.append(" \n");
        // generate code
        for(int se = 1; se < 8; se++) {
            boolean isContact = false;
            switch(blocks.get(0).subBlocks.get(se).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isContact = true;
                    break;
            }
            if(isContact) {
                LandSpace.TypeFile tempType = blocks.get(0).subBlocks.get(se).fileType;
                char tempLetter = LadderLogic.toFileLetter(tempType);
                int tempIndex = LadderLogic.toFileCode(tempType);
                int tempWord = blocks.get(0).subBlocks.get(se).column;
                int tempBit = blocks.get(0).subBlocks.get(se).row;
                // each bit is read only once
                boolean addBit = false;
                switch(blocks.get(0).subBlocks.get(se).subObj) {
                    case NO:
                        if(isNewPoint(bitValues, new Vector3(tempIndex, tempWord, tempBit))) {
                            bitValues.add(new Vector3(tempIndex, tempWord, tempBit));
                            addBit = true;
                        }
                        // The variable name is file letter, word, "_" and bit. For example,
                        // letter I, word 2 and bit 3 give I2_3. RISING adds the suffix rs
                        // and FALLING adds fl.
                        String tempValue = tempLetter + "" + tempWord + "_" + tempBit;
                        if(addBit) {
                            bitElements.add(tempValue);
                        }
                        if(seriesElements.length() > 0) {
                            seriesElements.append(" &");
                        }
                        seriesElements.append(" " + tempValue);
                        break;
                    case NC:
                        if(isNewPoint(bitValues, new Vector3(tempIndex, tempWord, tempBit))) {
                            bitValues.add(new Vector3(tempIndex, tempWord, tempBit));
                            addBit = true;
                        }
                        tempValue = tempLetter + "" + tempWord + "_" + tempBit;
                        if(addBit) {
                            bitElements.add(tempValue);
                        }
                        if(seriesElements.length() > 0) {
                            seriesElements.append(" &");
                        }
                        seriesElements.append(" !" + tempValue);
                        break;
                    case RISING:
                        // The slot code from getSlotCode replaces the file code, so the edge
                        // variable is fetched with a different first argument to getBitWord than
                        // the plain bit.
                        int paramIndex = LadderLogic.getSlotCode(tempIndex, true);
                        if(isNewPoint(bitValues, new Vector3(paramIndex, tempWord, tempBit))) {
                            bitValues.add(new Vector3(paramIndex, tempWord, tempBit));
                            addBit = true;
                        }
                        tempValue = tempLetter + "" + tempWord + "_" + tempBit + "rs";
                        if(addBit) {
                            bitElements.add(tempValue);
                        }
                        if(seriesElements.length() > 0) {
                            seriesElements.append(" &");
                        }
                        seriesElements.append(" " + tempValue);
                        break;
                    case FALLING:
                        paramIndex = LadderLogic.getSlotCode(tempIndex, false);
                        if(isNewPoint(bitValues, new Vector3(paramIndex, tempWord, tempBit))) {
                            bitValues.add(new Vector3(paramIndex, tempWord, tempBit));
                            addBit = true;
                        }
                        tempValue = tempLetter + "" + tempWord + "_" + tempBit + "fl";
                        if(addBit) {
                            bitElements.add(tempValue);
                        }
                        if(seriesElements.length() > 0) {
                            seriesElements.append(" &");
                        }
                        seriesElements.append(" " + tempValue);
                        break;
                }
            }
        }
        // add rung line-state logic
        if(seriesElements.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    seriesElements.insert(0, "bool lineState = ");
                    seriesElements.append(";");
                    break;
            }
            lineElements.add(seriesElements.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    seriesElements.append("bool lineState = true;");
                    break;
            }
            lineElements.add(seriesElements.toString());
        }
        // add bit code
        int bitCount = bitValues.size;
        if(bitCount > 0){
            for(int b = 0; b < bitCount; b++) {
                // Word and bit are held as floats inside the Vector3 and cast back; the values
                // used here are small integers, so the round trip keeps them exact.
                int tempIndex = (int)bitValues.get(b).x;
                int tempWord = (int)bitValues.get(b).y;
                int tempBit = (int)bitValues.get(b).z;
                segmentFunction.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        segmentFunction.append("bool " + bitElements.get(b) + " = getBitWord(" + tempIndex + ", " + tempWord + ", " + tempBit + ");");
                        break;
                    case MICROPYTHON:
                        segmentFunction.append(bitElements.get(b) + " = getBitWord(" + tempIndex + ", " + tempWord + ", " + tempBit + ")");
                        break;
                }
                segmentFunction.append("\n");
            }
        }
        // add line-state code
        int coilCount = lineElements.size;
        if(coilCount > 0){
            for(int c = 0; c < coilCount; c++) {
                segmentFunction.append("\t");
                segmentFunction.append(lineElements.get(c));
                segmentFunction.append("\n");
            }
        }
        // add conversion code
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                segmentFunction.append("\n");
                segmentFunction.append("\tif(lineState){\n");
                segmentFunction.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(secondType, secondIndex, secondBit, true, false, false));
                segmentFunction.append("\n");
                segmentFunction.append("\t\ttempA = (tempA * 4068.0)/ 71.0;\n");
                segmentFunction.append("\n");
                // REAL stores the float unchanged, DINT casts to int32_t and every other type
                // casts to int16_t. A result of 57.3 into an INT destination therefore stores 57.
                switch(firstType) {
                    case REAL:
                        segmentFunction.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstIndex, firstBit, false,true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        segmentFunction.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstIndex, firstBit, false,true, false) + " = (int32_t)tempA;\n");
                        break;
                    default:
                        segmentFunction.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstIndex, firstBit, false,true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                segmentFunction.append("\t}\n");
                segmentFunction.append("}\n");
                break;
            case MICROPYTHON:

                break;
        }
        // The function body goes to the shared functionCode buffer. Only the short call statement is
        // returned to the caller.
        LandSpace.functionCode.append(segmentFunction.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return tempCode.toString();
    }

    /**
     * A non-zero subIndex returns that sub-block's name tag from the given line. Sub-index 0
     * returns the destination label for labelIndex 0, the source label for 1, and an empty string
     * otherwise.
     */
    @Override
    public String formatLabel(int blockIndex, int subIndex, int labelIndex) {
        String tempString = "";
        // sub block label assignments
        if(subIndex != 0) {
            tempString = blocks.get(blockIndex).getNameTag(subIndex);
        } else {
            // custom block labels
            switch (labelIndex) {
                case 0:
                    tempString = !firstName.equals("") ? firstName : firstAddress;
                    break;
                case 1:
                    tempString = !secondName.equals("") ? secondName : secondAddress;
                    break;
            }
        }
        return tempString;
    }

    /**
     * In simulation, slot 0 of every line is energized and the contact chain is solved. Outside
     * simulation, only slot 0 is cleared. Rung lines are then reset, and in ADD mode a contact
     * tool may be dropped into an empty line slot.
     */
    @Override
    public void updateLayout(float delta, boolean canPlace, float x, float y, int pointer, boolean on) {
        if (on) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstContacts(true);
                solveContacts();
            } else {
                setFirstContacts(false);
            }
        }
        // reset all
        for (RungLine rl : blocks) {
            rl.resetSubBlocks();
        }
        // add elements
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            if(isContactTool() && canPlace) {
                // Placement needs x strictly between 0.6 and hitLimit, a free slot and both
                // indexes found; a miss leaves editAction unchanged.
                if(!LandSpace.placementLocked && x < hitLimit && x > 0.6f) {
                    int triIndex = indexAtY(x);
                    int blockIndex = subBlockIndexAt(y);
                    if(triIndex > -1 && blockIndex > -1) {
                        if (blocks.get(blockIndex).subBlocks.get(triIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                            // place the selected contact on a line slot
                            if(blocks.get(blockIndex).subBlocks.get(triIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                // A new contact starts on the INPUT file at word 0, bit 0, and the
                                // placement details are recorded in the LandSpace globals for the
                                // editor.
                                blocks.get(blockIndex).subBlocks.get(triIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = pointer;
                                LandSpace.placedLine = blockIndex;
                                LandSpace.placedColumn = triIndex;
                            }
                            // This runs for any empty slot hit, so a slot that is not a LINE also
                            // ends the add action and flags a layout change without placing
                            // anything.
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int blockIndex, int subIndex) {
        // Sub-index 0 is the block itself. A pending comment edit is applied, and
        // otherwise the operands are reloaded from the editor selection.
        if(subIndex == 0) {
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            // Any other sub-index resets just that slot on the given line.
            blocks.get(blockIndex).resetSubBlock(subIndex);
        }
    }

    /**
     * Lines are drawn in index order, then the comment box on top only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // draw blocks
        for(int l = 0; l < blocks.size; l++) {
            for (LadderElementSprite ls : blocks.get(l).subBlocks) {
                ls.draw(batch);
            }
        }
        if(LandSpace.commentMode) {
            // draw comment box
            commentBackground.draw(batch);
        }
    }

    /**
     * Each line is given the new end points and its own position in blocks as its index. The
     * comment box is shifted right by one scaleFactor.
     */
    @Override
    public void reposition(Vector2 posStart, Vector2 posEnd, int baseIndex) {
        // reset start and end positions
        startPosition = posStart;
        endPosition = posEnd;
        this.baseIndex = baseIndex;
        // reset main element positions
        int blockCount = blocks.size;
        if(blockCount > 0) {
            for(int b = 0; b < blockCount; b++) {
                blocks.get(b).reposition(posStart, posEnd, b);
            }
        }
        // box background
        commentBackground.setPositions(new Vector2(posStart.x + (LandSpace.scaleFactor * 1), posStart.y),
                new Vector2(posEnd.x + (LandSpace.scaleFactor * 1), posEnd.y));
    }

    @Override
    protected void initLayout() {
        blocks = new Array<RungLine>();
        boolean isRight = true;
        boolean vertical = false;
        boolean startPair = true;
        boolean reverse = false;
        boolean allConnect = true;
        // RungLine block
        blocks.add(new RungLine(isRight, vertical, startPosition, endPosition, subBlockCount, region, startPair, reverse, allConnect));
        subBlockCount = 1;
        blocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        // RungLine block
        isRight = false;
        vertical = true;
        startPair = false;
        blocks.add(new RungLine(isRight, vertical, startPosition, endPosition, subBlockCount, region, startPair, reverse, allConnect));
        subBlockCount++;
        // sprite block
        blockType = LandSpace.SubObj.DEG;
        lineStyle = LandSpace.Direction.RIGHT;
        drawLabels = new Array<LabeledPoint>();
        editLabels = new Array<LabeledPoint>();
        firstType = LandSpace.TypeFile.INT;
        firstIndex = 0;
        firstBit = 0;
        firstAddress = ArduinoCodeGen.formatAddress(firstType, firstIndex, 0, false);
        firstName = "";
        secondType = LandSpace.TypeFile.INT;
        secondIndex = 1;
        secondBit = 0;
        secondAddress = ArduinoCodeGen.formatAddress(secondType, secondIndex, 0, false);
        secondName = "";
        // comment
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public boolean resetSubBlock(int subIndex) {return false;}

    /**
     * With a non-zero labelIndex, returns the word from the line's label. Otherwise it returns the
     * file code of the destination for subIndex 0 or the source for 1, and 0 for anything else.
     * The roles of labelIndex and subIndex are the reverse of formatLabel.
     */
    @Override
    public int findSubBlock(int blockIndex, int labelIndex, int subIndex) {
        int tempIndex = 0;
        if(labelIndex != 0) {
            tempIndex = blocks.get(blockIndex).getWord(labelIndex);
        } else {
            // custom block labels
            switch (subIndex) {
                case 0:
                    tempIndex = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    tempIndex = LadderLogic.toFileCode(secondType);
                    break;
            }
        }
        return tempIndex;
    }

    /**
     * The same contact rules as solveContacts, but using the cached active state and setting no
     * energized flags. Nothing happens while the simulation is paused.
     */
    @Override
    public void setScrollY(float y) {
        if(!LandSpace.simulationPaused) {
            // evaluate the contacts of line 0
            boolean goEnergize = true;
            // check line
            for(int se = 1; se < 8; se++) {
                switch(blocks.get(0).subBlocks.get(se).subObj) {
                    case NO:
                        if(!blocks.get(0).subBlocks.get(se).checkActiveCached()) {
                            goEnergize = false;
                        }
                        break;
                    case NC:
                        if(blocks.get(0).subBlocks.get(se).checkActiveCached()) {
                            goEnergize = false;
                        }
                        break;
                    case RISING:
                        boolean oldState = blocks.get(0).subBlocks.get(se).getActiveCached();
                        boolean newState = blocks.get(0).subBlocks.get(se).checkActiveCached();
                        if((!newState && oldState) || (newState && oldState) || (!newState && !oldState)) {
                            goEnergize = false;
                        }
                        break;
                    case FALLING:
                        oldState = blocks.get(0).subBlocks.get(se).getActiveCached();
                        newState = blocks.get(0).subBlocks.get(se).checkActiveCached();
                        if((newState && !oldState) || (newState && oldState) || (!newState && !oldState)) {
                            goEnergize = false;
                        }
                        break;
                }
            }
            // write the source converted to degrees into the destination
            if (goEnergize) {
                double val = LandSpace.ladderData.readValue(secondType, secondIndex, secondBit);
                LandSpace.ladderData.writeValue(firstType, firstIndex, firstBit, (float) Math.toDegrees(val));
            }
        }
    }

    @Override
    public float getStart(int subIndex) {return 0;}

    @Override
    public void toggleSubBlock(int blockIndex, int subIndex) {}

    @Override
    public void setSubBlockValue(int fileIndex, int wordIndex, float value) {
        // check for contacts
        for(int b = 1; b < 8; b++) {
            switch(blocks.get(0).subBlocks.get(b).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(b).fileType, blocks.get(0).subBlocks.get(b).column,
                            blocks.get(0).subBlocks.get(b).row, true, fileIndex, wordIndex);
                    break;
            }
        }
        // check first operand
        ArduinoCodeGen.emitAddressForBoards(firstType, firstIndex, firstBit, false, fileIndex, wordIndex);
        // check second operand
        ArduinoCodeGen.emitAddressForBoards(secondType, secondIndex, secondBit, false, fileIndex, wordIndex);
    }

    /**
     * Same selection scheme as findSubBlock, but returns the word index of the chosen operand.
     */
    @Override
    public int countSubBlocks(int blockIndex, int labelIndex, int subIndex) {
        int tempIndex = 0;
        if(labelIndex != 0) {
            tempIndex = blocks.get(blockIndex).getBit(labelIndex);
        } else {
            // custom block labels
            switch (subIndex) {
                case 0:
                    tempIndex = firstIndex;
                    break;
                case 1:
                    tempIndex = secondIndex;
                    break;
            }
        }
        return tempIndex;
    }

    @Override
    public void removeSubBlock(int blockIndex, int subIndex) {blocks.get(blockIndex).activateSubBlock(subIndex);}

    /**
     * Same selection scheme again, returning the bit of the chosen operand; together the three
     * methods give file code, word and bit.
     */
    @Override
    public int getSubBlockState(int blockIndex, int labelIndex, int subIndex) {
        int tempIndex = 0;
        if(labelIndex != 0) {
            tempIndex = blocks.get(blockIndex).getBitEnabled(labelIndex);
        } else {
            // custom block labels
            switch (subIndex) {
                case 0:
                    tempIndex = firstBit;
                    break;
                case 1:
                    tempIndex = secondBit;
                    break;
            }
        }
        return tempIndex;
    }

    @Override
    public void clearSubBlock(int blockIndex, int subIndex) {}

    @Override
    public void refresh() {}

    /**
     * Returns the first line that contains the point, as x = line and y = slot. It returns (-1,
     * -1) when no line does or when there are no lines.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 errorPoint = new Vector2(-1, -1);
        int lineCount = blocks.size;
        if(lineCount > 0) {
            // check each block-line
            for(int b = 0; b < lineCount; b++) {
                float lineResponse = blocks.get(b).indexContaining(x, y);
                if(lineResponse != -1) {
                    errorPoint.x = b;
                    errorPoint.y = lineResponse;
                    return errorPoint;
                }
            }
            return errorPoint;
        } else {
            return errorPoint;
        }
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 errorPoint = new Vector2(-1, -1);
        int lineCount = blocks.size;
        if(lineCount > 0) {
            // check each block-line
            for(int b = 0; b < lineCount; b++) {
                float lineResponse = blocks.get(b).indexNear(x, y);
                if(lineResponse != -1) {
                    errorPoint.x = b;
                    errorPoint.y = lineResponse;
                    // on line zero coil tools fall back to a rung
                    if(b == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                return errorPoint;
                        }
                    }
                    return errorPoint;
                }
            }
            return errorPoint;
        } else {
            return errorPoint;
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // handle edit labels
        editLabels.clear();
        editLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        // handle element labels
        drawLabels.clear();
        int blockCount = blocks.size;
        if(blockCount > 0) {
            for(int b = 0; b < blockCount; b++) {
                if(blocks.get(b).collectHits(x, y)) {
                    drawLabels.addAll(blocks.get(b).getHits());
                }
            }
        }
        // common
        Vector2 tPoint = blocks.get(0).getPoint(9, x, y);
        tPoint.x -= 2;
        tPoint.y -= 5;
        drawLabels.add(new LabeledPoint(0, new Vector2(tPoint.x, tPoint.y), "DEG"));
        // The slot 9 point is fetched again instead of reusing the vector shifted for "DEG". The
        // three captions then stack downward at cumulative offsets of 40, 75 and 135.
        tPoint = blocks.get(0).getPoint(9, x, y);
        tPoint.x -= 44;
        tPoint.y -= 40;
        drawLabels.add(new LabeledPoint(3, new Vector2(tPoint.x, tPoint.y), "Radians to Degrees"));
        tPoint.y -= 35;
        drawLabels.add(new LabeledPoint(3, new Vector2(tPoint.x, tPoint.y), "Destination"));
        tPoint.y -= 60;
        drawLabels.add(new LabeledPoint(3, new Vector2(tPoint.x, tPoint.y), "Source x"));
        tPoint = blocks.get(0).getPoint(8, x, y);
        tPoint.x -= 38;
        tPoint.y -= 45;
        drawLabels.add(new LabeledPoint(5, new Vector2(tPoint.x, tPoint.y), "EN"));
        // first operand
        tPoint = blocks.get(0).getPoint(11, x, y);
        tPoint.x += 30;
        tPoint.y -= 75;
        String bitString = firstAddress;
        bitString  = !firstName.equals("") ? firstName : bitString;
        drawLabels.add(new LabeledPoint(4, new Vector2(tPoint.x,
            tPoint.y), bitString));
        tPoint.y -= 30;
        drawLabels.add(new LabeledPoint(4, new Vector2(tPoint.x,
            tPoint.y), "" + LandSpace.ladderData.readValue(firstType, firstIndex, firstBit)));
        // second operand
        tPoint.y -= 30;
        bitString = secondAddress;
        bitString  = !secondName.equals("") ? secondName : bitString;
        drawLabels.add(new LabeledPoint(4, new Vector2(tPoint.x,
            tPoint.y), bitString));
        tPoint.y -= 30;
        drawLabels.add(new LabeledPoint(4, new Vector2(tPoint.x,
            tPoint.y), "" + LandSpace.ladderData.readValue(secondType, secondIndex, secondBit)));
        return true;
    }

    /**
     * Records are cleared and then added destination first, source second. onDeselect reads index
     * 0 as destination and index 1 as source.
     */
    @Override
    public void onSelect() {
        // first operand
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(firstType, firstIndex, firstBit, firstName, firstAddress, false, 0f, (short)0);
        // second operand
        ArduinoCodeGen.addRecord(secondType, secondIndex, secondBit, secondName, secondAddress, false, 0f, (short)0);
        // save block properties
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        // save sub-blocks
        int blockCount = blocks.size;
        if(blockCount > 0) {
            for(int b = 0; b < blockCount; b++) {
                // Lines are appended without clearing savedRungs. onDeselect restores them
                // only when the count matches exactly.
                LandSpace.savedRungs.add(blocks.get(b).toSave());
            }
        }
    }

    /**
     * The comment text is always restored, but the lines are reloaded only when the saved count
     * equals the line count. Operand fields are then read from slots 0 and 1 of the saved lists.
     */
    @Override
    public void onDeselect() {
        // restore sub-blocks
        int blockCount = blocks.size;
        int saveCount = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if(blockCount > 0 && blockCount == saveCount) {
            for(int b = 0; b < blockCount; b++) {
                blocks.get(b).loadSubBlocks(LandSpace.savedRungs.get(b).subBlockSaves);
            }
        }
        // fetch values
        firstType = LandSpace.savedTypes.get(0);
        firstIndex = LandSpace.savedWords.get(0);
        firstBit = LandSpace.savedBits.get(0);
        firstName = LandSpace.nameTags.get(0);
        firstAddress = LandSpace.variableAddresses.get(0);
        secondType = LandSpace.savedTypes.get(1);
        secondIndex = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondName = LandSpace.nameTags.get(1);
        secondAddress = LandSpace.variableAddresses.get(1);
        // clearSubBlocks ends in refreshNames, which replaces the names just read from nameTags
        // with ladderData's names or blanks.
        clearSubBlocks();
    }

    @Override
    public boolean isEditable() {return false;}

    /**
     * Returns the lists last filled by containsPoint, so they are empty until it has run once.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        if(!LandSpace.commentMode) {
            return drawLabels;
        } else {
            return editLabels;
        }
    }

    /**
     * Calls updateAll on every line, then refreshes both operand names; loadOperands and
     * onDeselect depend on this as their last step.
     */
    @Override
    public void clearSubBlocks() {
        int blockCount = blocks.size;
        if(blockCount > 0) {
            for(int b = 0; b < blockCount; b++) {
                blocks.get(b).updateAll();
            }
        }
        refreshNames();
    }
}
