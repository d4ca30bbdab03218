/*
 * Models a ladder copy-file block in which up to seven contacts in series on the first row gate a
 * copy of consecutive words from a source address to a destination address. The copy length is
 * either a constant or read from a third address. Two RungLine rows hold the drawable sub-blocks,
 * while each operand keeps its type, word, bit, address label and name text in parallel fields. In
 * simulation, updateLayout energizes the row starts and evaluateContacts shows contact states,
 * while setScrollY performs the copy on the shared ladderData; describeValue writes an equivalent
 * Arduino function into the shared LandSpace code buffers. Operand edits arrive through shared
 * LandSpace dialog fields in readOperands, and onSelect and onDeselect snapshot and restore the
 * block through LandSpace lists.
 */
package com.dravavel.plcladdersimulator2.Sprite.sequencer;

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
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

public class CopyBlock extends SubBlockBase {

    /**
     * Per-operand state for source, destination and length: type, word index, bit, address label
     * and optional name text. When lengthIsConstant is true, lengthValue replaces the length
     * address in simulation, code generation and drawing.
     */
    private TypeFile sourceType, destType, lengthType;
    private int sourceIndex, destIndex, lengthIndex;
    private int sourceBit, destBit, lengthBit;
    private String sourceText, destText, lengthText;
    private String sourceLabel, destLabel, lengthLabel;
    private boolean lengthIsConstant;
    private float lengthValue;

    /**
     * Row 0 holds the comment slot (sub-block 0), contacts 1 to 7 and the output sub-blocks 8 to
     * 13; row 1 only mirrors outputs 8 to 11.
     */
    public Array<RungLine> blocks;
    /**
     * Upper bound on evtY for placing a contact; isPlacementMode sets it to 15 before updateLayout
     * compares against it.
     */
    private float hitDistance;
    /**
     * Label lists rebuilt by containsPoint; getSubBlocks returns editObjects in comment mode and
     * drawObjects otherwise.
     */
    private Array<LabeledPoint> drawObjects, editObjects;

    public CopyBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas textureAtlas, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(textureAtlas, startPosition, endPosition, baseIndex);
    }

    @Override
    protected void initLayout() {
        blocks = new Array<RungLine>();
        // The first row is built with whatever subBlockCount holds, then the counter is set to 1,
        // so the second row is built with 1 and the counter ends at 2.
        blocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        blocks.get(0).setSubObj(0, SubObj.COMMENT);
        blocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = SubObj.COP;
        lineStyle = Direction.RIGHT;
        drawObjects = new Array<LabeledPoint>();
        editObjects = new Array<LabeledPoint>();
        // By default the source, destination and length point at INT words 0, 1 and 2, and the
        // length is read from its address rather than taken as a constant.
        sourceType = TypeFile.INT;
        sourceIndex = 0;
        sourceBit = 0;
        sourceLabel = ArduinoCodeGen.formatAddress(sourceType, sourceIndex, 0, false);
        sourceText = "";
        destType = TypeFile.INT;
        destIndex = 1;
        destBit = 0;
        destLabel = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
        destText = "";
        lengthType = TypeFile.INT;
        lengthIndex = 2;
        lengthBit = 0;
        lengthLabel = ArduinoCodeGen.formatAddress(lengthType, lengthIndex, 0, false);
        lengthText = "";
        lengthIsConstant = false;
        lengthValue = 0;
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    /**
     * Computes rung continuity over sub-blocks 1 to 7 of row 0 as a running AND using live states,
     * and energizes each contact with the result so far. For example, with NO on, NC on, NO on,
     * the first contact shows energized and the second and third do not. Slots holding any other
     * object leave the result unchanged.
     */
    private void evaluateContacts(){
        int size = 1;
        boolean result = true;
        for(int i = size; i < 8; i++){
            switch(blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!blocks.get(0).subBlocks.get(i).checkActiveNow())
                        result = false;
                    break;
                case NC:
                    if (blocks.get(0).subBlocks.get(i).checkActiveNow())
                        result = false;
                    break;
                case RISING: {
                    boolean old = blocks.get(0).subBlocks.get(i).getActiveNow(), active = blocks.get(0).subBlocks.get(i).checkActiveNow();
                    // RISING passes only when the contact is active now and was not active before
                    // (getActiveNow gives the previous state); the three other combinations clear
                    // the result.
                    if (!active && old)
                        result = false;
                    else if (active && old)
                        result = false;
                    else if (!active && !old)
                        result = false;
                    break;
                }
                case FALLING: {
                    boolean old = blocks.get(0).subBlocks.get(i).getActiveNow(), active = blocks.get(0).subBlocks.get(i).checkActiveNow();
                    // FALLING passes only when the contact is inactive now and was active before.
                    if (active && !old)
                        result = false;
                    else if (active && old)
                        result = false;
                    else if (!active && !old)
                        result = false;
                    break;
                }
            }
            blocks.get(0).subBlocks.get(i).setEnergized(result);
        }
        // The final continuity drives every output sub-block on both rows, so the block shows
        // enabled only when all contacts pass.
        setSourceOutputs(result);
        setDestOutputs(result);
    }

    @Override
    public String describeValue(int blockId, int subBlockId, float origin){
        StringBuilder lineBuilder = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        StringBuilder pre = new StringBuilder();
        Array<Vector3> vectors = new Array<Vector3>();
        Array<String> names = new Array<String>();
        Array<String> events = new Array<String>();
        String text = new String();

        switch(LandSpace.targetLanguage){
            case ARDUINO:
                builder.append("void copR"+blockId+"r"+subBlockId+"(){");
                LandSpace.prototypeCode.append("void copR"+blockId+"r"+subBlockId+"();");
                LandSpace.prototypeCode.append("\n");
                pre.append("\t");
                pre.append("if(!inJump)");
                pre.append("\n");
                pre.append("\t");
                pre.append("\t");
                pre.append("\t");
                pre.append("copR"+blockId+"r"+subBlockId+"();");
                break;
        }
        builder.append(" \n");
        builder.append(" \n");

        boolean add;
        char column;
        int file, cfr;
        // Gathers contacts 1 to 7 into one boolean expression. vectors and names grow under the
        // same condition, so index i in both refers to the same declared variable. A contact that
        // repeats an earlier address still appears in the expression but is declared only once.
        for(int i = 1; i < 8; i++) {
            add = false;
            switch (blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    add = true;
                    break;
            }
            if(add) {
                column = LadderLogic.toFileLetter(blocks.get(0).subBlocks.get(i).fileType);
                file = LadderLogic.toFileCode(blocks.get(0).subBlocks.get(i).fileType);
                cfr = blocks.get(0).subBlocks.get(i).column;
                int row = blocks.get(0).subBlocks.get(i).row;
                switch (blocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // The dedup key is the triple (file code, column, row) compared by
                        // isNewPoint.
                        add = isNewPoint(vectors, new Vector3(file, cfr, row));
                        if (add) {
                            vectors.add(new Vector3(file, cfr, row));
                            add = true;
                        } else
                            add = false;
                        // Variable name is the file letter followed by column, underscore and row,
                        // so column 4 and row 2 give the letter then 4_2.
                        text = column+Integer.toString(cfr)+"_"+Integer.toString(row);
                        if (add) names.add(text);
                        if (lineBuilder.length() > 0)
                            lineBuilder.append(" &");
                        lineBuilder.append(" "+text);
                        break;
                    case NC:
                        add = isNewPoint(vectors, new Vector3(file, cfr, row));
                        if (add) {
                            vectors.add(new Vector3(file, cfr, row));
                            add = true;
                        } else
                            add = false;
                        text = column+Integer.toString(cfr)+"_"+Integer.toString(row);
                        if (add) names.add(text);
                        if (lineBuilder.length() > 0)
                            lineBuilder.append(" &");
                        lineBuilder.append(" !"+text);
                        break;
                    case RISING:
                        // getSlotCode changes the file code, so an edge contact gets its own key
                        // and declaration even when a plain contact uses the same bit. The rs
                        // suffix keeps its name distinct.
                        file = LadderLogic.getSlotCode(file, true);
                        add = isNewPoint(vectors, new Vector3(file, cfr, row));
                        if (add) {
                            vectors.add(new Vector3(file, cfr, row));
                            add = true;
                        } else
                            add = false;
                        text = column+Integer.toString(cfr)+"_"+Integer.toString(row)+"rs";
                        if (add) names.add(text);
                        if (lineBuilder.length() > 0)
                            lineBuilder.append(" &");
                        lineBuilder.append(" "+text);
                        break;
                    case FALLING:
                        // Same as RISING, but the falling slot code and the fl suffix are used.
                        file = LadderLogic.getSlotCode(file, false);
                        add = isNewPoint(vectors, new Vector3(file, cfr, row));
                        if (add) {
                            vectors.add(new Vector3(file, cfr, row));
                            add = true;
                        } else
                            add = false;
                        text = column+Integer.toString(cfr)+"_"+Integer.toString(row)+"fl";
                        if (add) names.add(text);
                        if (lineBuilder.length() > 0)
                            lineBuilder.append(" &");
                        lineBuilder.append(" "+text);
                        break;
                }
            }
        }
        // For example, an NO contact a followed by an NC contact b gives "bool lineState = a &
        // !b;". With no contacts the state is simply true, so the copy always runs.
        if(lineBuilder.length() > 0) {
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    lineBuilder.insert(0, "bool lineState = ");
                    lineBuilder.append(";");
                    break;
            }
            events.add(lineBuilder.toString());
        }
        else{
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    lineBuilder.append("bool lineState = true;");
                    break;
            }
            events.add(lineBuilder.toString());
        }
        // Declares one variable per unique contact, read through getBitWord with the key's file,
        // column and row. The MICROPYTHON branch writes the same call without a type or semicolon.
        int size = vectors.size;
        int x = 0, y = 0, z = 0;
        if(size > 0){
            for(int i = 0; i < size; i++){
                x = (int)vectors.get(i).x;
                y = (int)vectors.get(i).y;
                z = (int)vectors.get(i).z;
                builder.append("\t");
                switch(LandSpace.targetLanguage){
                    case MICROPYTHON:
                        builder.append(names.get(i)+" = getBitWord("+x+", "+y+", "+z+")");
                        break;
                    case ARDUINO:
                        builder.append("bool "+names.get(i)+" = getBitWord("+x+", "+y+", "+z+");");
                        break;
                }
                builder.append("\n");
            }
        }
        size = events.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                builder.append("\t");
                builder.append(events.get(i));
                builder.append("\n");
            }
        }

        // The emitted body mirrors setScrollY: limit is the smaller remaining size, and tempLength
        // is clamped to it. For example, a source rest of 10, a destination rest of 6 and a length
        // of 8 give limit 6, and 6 words are copied.
        switch(LandSpace.targetLanguage){
            case ARDUINO:
                builder.append("\n");
                builder.append("\tif(lineState){\n");
                builder.append("\t\tint32_t limit = 0;\n");
                builder.append("\t\tint32_t sourceRestSize = "+ArduinoCodeGen.remainingCapacity(sourceType, sourceIndex)+";\n");
                builder.append("\t\tint32_t destinationRestSize = "+ArduinoCodeGen.remainingCapacity(destType, destIndex)+";\n");
                if(lengthIsConstant)
                    builder.append("\t\tint16_t tempLength = "+(int)lengthValue+";\n");
                else
                    builder.append("\t\tint16_t tempLength = "+ArduinoCodeGen.variableExpression(lengthType, lengthIndex, lengthBit, false, false, false));
                builder.append("\n");
                builder.append("\t\tif(sourceRestSize <= destinationRestSize)\n");
                builder.append("\t\t\tlimit = sourceRestSize;\n");
                builder.append("\t\telse\n");
                builder.append("\t\t\tlimit = destinationRestSize;\n");
                builder.append("\n");
                builder.append("\t\tif(limit < tempLength)\n");
                builder.append("\t\t\ttempLength = limit;\n");
                builder.append("\n");
                builder.append("\t\tfor(int i = 0; i < tempLength; i++)\n");
                // The flag pattern for the source expression is chosen only by destType (DINT,
                // REAL or any other); the destination expression is the same in all three cases.
                switch(destType){
                    case DINT:
                        builder.append("\t\t\t"+ArduinoCodeGen.indexedExpression(destType, destIndex, destBit, false, true, false)+" = "+ArduinoCodeGen.indexedExpression(sourceType, sourceIndex, sourceBit, false, false, true)+";\n");
                        break;
                    case REAL:
                        builder.append("\t\t\t"+ArduinoCodeGen.indexedExpression(destType, destIndex, destBit, false, true, false)+" = "+ArduinoCodeGen.indexedExpression(sourceType, sourceIndex, sourceBit, true, false, false)+";\n");
                        break;
                    default:
                        builder.append("\t\t\t"+ArduinoCodeGen.indexedExpression(destType, destIndex, destBit, false, true, false)+" = "+ArduinoCodeGen.indexedExpression(sourceType, sourceIndex, sourceBit, false, false, false)+";\n");
                        break;
                }
                builder.append("\t}\n");
                builder.append("}\n");
                break;
        }
        // Two blank lines separate this function from the next one appended to the shared buffer.
        LandSpace.functionCode.append(builder.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return pre.toString();
    }

    /**
     * Linear scan using exact Vector3 equality; returns true for an empty list and false as soon
     * as any stored triple matches.
     */
    private boolean isNewPoint(Array<Vector3> vectors, Vector3 p){
        boolean result = true;
        int size = vectors.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                if(p.equals(vectors.get(i)))
                    result = false;
            }
        }
        return result;
    }

    @Override
    public void refresh() {

    }

    /**
     * Sub-block 0 of every row is its left start; updateLayout powers it only during simulation of
     * an active rung.
     */
    private void setFirstContacts(boolean active){
        int size = blocks.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                blocks.get(i).subBlocks.get(0).setEnergized(active);
            }
        }
    }

    /**
     * Sub-blocks 8 to 11 are the output segments mirrored on both rows.
     */
    private void setSourceOutputs(boolean active){
        for(int i = 8; i < 12; i++) {
            blocks.get(0).subBlocks.get(i).setEnergized(active);
            blocks.get(1).subBlocks.get(i).setEnergized(active);
        }
    }

    /**
     * Sub-blocks 12 and 13 exist as outputs on row 0 only.
     */
    private void setDestOutputs(boolean active){
        for(int i = 12; i <= 13; i++) {
            blocks.get(0).subBlocks.get(i).setEnergized(active);
        }
    }

    @Override
    public void updateLayout(float scrollY, boolean setEnergized, float evtY, float evtX, int mx, boolean isActive){
        if(isActive){
            if(LandSpace.menuAction.equals(MenuAction.SIMULATION)){
                setFirstContacts(true);
                evaluateContacts();
            }
            else
                setFirstContacts(false);
        }
        for(RungLine R : blocks)
            R.resetSubBlocks();
        if(LandSpace.editAction.equals(EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;
            // isPlacementMode is evaluated first, so hitDistance is already 15 when evtY is
            // compared. A non-contact tool short-circuits the whole placement.
            if(isPlacementMode() && setEnergized && !LandSpace.placementBlocked) {
                if (evtY < hitDistance && evtY > 0.6f) {
                    // The index from evtY selects the sub-block and the index from evtX selects
                    // the row; both must be non-negative.
                    int line = indexAtY(evtY);
                    int i = subBlockIndexAt(evtX);
                    if (line > -1 && i > -1 && blocks.get(i).subBlocks.get(line).getSubObj().equals(SubObj.NOTHING)) {
                        if (blocks.get(i).subBlocks.get(line).getLineObj().equals(SubLineObj.LINE)) {
                            // The new contact starts on INPUT file, address 0, bit 0. The placed
                            // row, column and clicked line are published through LandSpace for the
                            // edit dialog.
                            blocks.get(i).subBlocks.get(line).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = mx;
                            LandSpace.placedLine = i;
                            LandSpace.placedColumn = line;
                        }
                        // The add action ends on any empty slot, even when its line object is not
                        // LINE and nothing was placed.
                        LandSpace.editAction = EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int blockId, int subBlockId){
        if(subBlockId == 0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else{
                readOperands();
            }
        }
        else
            blocks.get(blockId).resetSubBlock(subBlockId);
    }

    // Takes the source, destination and length operands from the edit dialog.
    private void readOperands(){
        // The lookup fields must be set before ladderData.lookup, which reports through lookupType
        // and lookupSymbol. Those shared fields are overwritten by each of the three operands in
        // turn, so each result is copied out before the next resolve.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        sourceType = LandSpace.selectedFileType;
        sourceIndex = LandSpace.op1WordOrig;
        sourceBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands take the label supplied by the dialog; every
        // other type gets a label formatted from its word index.
        switch(sourceType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                sourceLabel = LandSpace.op1Label;
                break;
            default:
                sourceLabel = ArduinoCodeGen.formatAddress(sourceType, sourceIndex, 0, false);
                break;
        }
        sourceText = LandSpace.selectedAddressText;
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        destType = LandSpace.selectedFileType;
        destIndex = LandSpace.op2WordOrig;
        destBit = LandSpace.op2IndexOrig;
        switch(destType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                destLabel = LandSpace.op2Label;
                break;
            default:
                destLabel = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
                break;
        }
        destText = LandSpace.selectedAddressText;
        // With a constant length, lengthType, lengthIndex and lengthBit keep their previous
        // values, and refreshLabels and onSelect still use them.
        if (LandSpace.useConstant1) {
            lengthIsConstant = true;
            lengthValue = LandSpace.constantA;
        } else {
            lengthIsConstant = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            lengthType = LandSpace.selectedFileType;
            lengthIndex = LandSpace.op3WordOrig;
            lengthBit = LandSpace.op3IndexOrig;
            switch(lengthType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    lengthLabel = LandSpace.op3Label;
                    break;
                default:
                    lengthLabel = ArduinoCodeGen.formatAddress(lengthType, lengthIndex, 0, false);
                    break;
            }
            lengthText = LandSpace.selectedAddressText;
        }

        // clearSubBlocks calls refreshLabels, which replaces the three text fields set above with
        // names from ladderData, or with empty strings when none exist.
        clearSubBlocks();
    }

    @Override
    public boolean isEditable(){
        return false;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for(int i = 0; i < blocks.size; i++)
            for(LadderElementSprite LES : blocks.get(i).subBlocks)
                LES.draw(batch);
        if(LandSpace.commentMode)
            commentBackground.draw(batch);
    }

    @Override
    public void toggleSubBlock(int blockId, int subBlockId){

    }

    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex){
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;
        int size = blocks.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                blocks.get(i).reposition(startPosition, endPosition, i);
            }
        }
        commentBackground.setPositions(new Vector2(startPosition.x+(LandSpace.scaleFactor * 1.0f), startPosition.y), new Vector2(endPosition.x+(LandSpace.scaleFactor * 1.0f), endPosition.y));
    }

    /**
     * True only for the NO, NC, RISING and FALLING tools, and sets hitDistance as a side effect;
     * other tools leave hitDistance unchanged.
     */
    public boolean isPlacementMode() {
        boolean result = false;
        switch(LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitDistance = 15;
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean resetSubBlock(int subBlockId){
        boolean result = false;
        switch(subBlockId){
            case 2:
                result = lengthIsConstant;
                break;
        }
        return result;
    }

    @Override
    public float getStart(int subBlockId){
        float result = 0;
        switch(subBlockId){
            case 2:
                result = lengthValue;
                break;
        }
        return result;
    }

    @Override
    public int findSubBlock(int blockId, int subBlockId, int arrayId){
        int result = 0;
        if(subBlockId != 0){
            result = blocks.get(blockId).getWord(subBlockId);
        }
        else{
            switch(arrayId){
                case 0:
                    result = LadderLogic.toFileCode(sourceType);
                    break;
                case 1:
                    result = LadderLogic.toFileCode(destType);
                    break;
                case 2:
                    result = LadderLogic.toFileCode(lengthType);
                    break;
            }
        }
        return result;
    }

    // Copies source words to the destination, limited by both remaining sizes and the length operand.
    @Override
    public void setScrollY(float scrollY) {
        // Applies the same contact rules as evaluateContacts, but with cached states and without
        // energizing anything; nothing happens while the simulation is paused.
        if(!LandSpace.simulationPaused){
            int size = 1;
            boolean result = true;
            for(int i = size; i < 8; i++){
                switch(blocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!blocks.get(0).subBlocks.get(i).checkActiveCached())
                            result = false;
                        break;
                    case NC:
                        if (blocks.get(0).subBlocks.get(i).checkActiveCached())
                            result = false;
                        break;
                    case RISING:
                        boolean old = blocks.get(0).subBlocks.get(i).getActiveCached(), active = blocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (!active && old)
                            result = false;
                        else if (active && old)
                            result = false;
                        else if (!active && !old)
                            result = false;
                        break;
                    case FALLING:
                        old = blocks.get(0).subBlocks.get(i).getActiveCached();
                        active = blocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (active && !old)
                            result = false;
                        else if (active && old)
                            result = false;
                        else if (!active && !old)
                            result = false;
                        break;
                }
            }
            if(result){
                // The count is the smaller of the two remaining sizes, then the length. For
                // example, remaining sizes of 10 and 6 with a length of 8 copy 6 words, and a
                // length of 4 copies 4. A zero or negative length copies nothing.
                int count = ArduinoCodeGen.remainingSize(sourceType, sourceIndex);
                int destRemainingCapacity = ArduinoCodeGen.remainingSize(destType, destIndex);
                int length;
                if(lengthIsConstant)
                    length = (int)lengthValue;
                else
                    length = LandSpace.ladderData.getWord(lengthType, lengthIndex, lengthBit);
                if(count > destRemainingCapacity)
                    count = destRemainingCapacity;
                if(count >= length)
                    count = length;
                // Words are copied in ascending order, one getWord and one setWord per offset,
                // using each operand's bit unchanged.
                for(int i = 0; i < count; i++){
                    int value = LandSpace.ladderData.getWord(sourceType, sourceIndex+i, sourceBit);
                    LandSpace.ladderData.setWord(destType, destIndex+i, destBit, value);
                }
            }
        }
    }

    /**
     * getName takes no address, so each call must come directly after its matching hasName. An
     * operand without a name gets an empty string, which makes the drawn and formatted labels fall
     * back to the address.
     */
    public void refreshLabels(){
        if(LandSpace.ladderData.hasName(sourceType, sourceIndex))
            sourceText = LandSpace.ladderData.getName();
        else
            sourceText = "";
        if(LandSpace.ladderData.hasName(destType, destIndex))
            destText = LandSpace.ladderData.getName();
        else
            destText = "";
        if(LandSpace.ladderData.hasName(lengthType, lengthIndex))
            lengthText = LandSpace.ladderData.getName();
        else
            lengthText = "";
    }

    @Override
    public void clearSubBlocks(){
        int size = blocks.size;
        if(size > 0){
            for(int i = 0; i < size; i++)
                blocks.get(i).updateAll();
        }
        refreshLabels();
    }

    @Override
    public void setSubBlockValue(int scrollX, int scrollY, float originY){
        for(int i = 1; i < 8; i++){
            switch(blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(i).fileType, blocks.get(0).subBlocks.get(i).column, blocks.get(0).subBlocks.get(i).row, true, scrollX, scrollY);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(sourceType, sourceIndex, sourceBit, false, scrollX, scrollY);
        ArduinoCodeGen.emitAddressForBoards(destType, destIndex, destBit, false, scrollX, scrollY);
        if(!lengthIsConstant)
            ArduinoCodeGen.emitAddressForBoards(lengthType, lengthIndex, lengthBit, false, scrollX, scrollY);
    }

    @Override
    public int countSubBlocks(int blockId, int subBlockId, int arrayId) {
        int result = 0;
        if(subBlockId != 0){
            result = blocks.get(blockId).getBit(subBlockId);
        }
        else{
            switch(arrayId){
                case 0:
                    result = sourceIndex;
                    break;
                case 1:
                    result = destIndex;
                    break;
                case 2:
                    result = lengthIndex;
                    break;
            }
        }
        return result;
    }

    @Override
    public void removeSubBlock(int blockId, int subBlockId){
        // The row's activateSubBlock is called for the given sub-block.
        blocks.get(blockId).activateSubBlock(subBlockId);
    }

    @Override
    public int getSubBlockState(int blockId, int subBlockId, int arrayId) {
        int result = 0;
        if(subBlockId != 0){
            result = blocks.get(blockId).getBitEnabled(subBlockId);
        }
        else{
            switch(arrayId){
                case 0:
                    result = sourceBit;
                    break;
                case 1:
                    result = destBit;
                    break;
                case 2:
                    result = lengthBit;
                    break;
            }
        }
        return result;
    }

    @Override
    public void clearSubBlock(int blockId, int subBlockId){

    }

    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 result = new Vector2(-1, -1);
        int size = blocks.size;
        if(size > 0){
            float testY = -1;
            for(int i = 0; i < size; i++){
                testY = blocks.get(i).indexContaining(x, y);
                if(testY != -1){
                    result.x = (float)i;
                    result.y = (float)testY;
                    return result;
                }
            }
        }
        return result;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 result = new Vector2(-1, -1);
        int size = blocks.size;
        if(size > 0){
            float testY = -1;
            for(int i = 0; i < size; i++){
                testY = blocks.get(i).indexNear(x, y);
                if(testY != -1){
                    result.x = (float)i;
                    result.y = (float)testY;
                    if(i == 0){
                        switch(LandSpace.selectedObj){
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = SubObj.RUNG;
                                break;
                        }
                    }
                    return result;
                }
            }
        }
        return result;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks(){
        // Returns whichever list containsPoint last rebuilt.
        return LandSpace.commentMode ? editObjects : drawObjects;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        editObjects.clear();
        editObjects.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* "+wrappedText+" */"));
        drawObjects.clear();
        int size = blocks.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                if(blocks.get(i).collectHits(x, y))
                    drawObjects.addAll(blocks.get(i).getHits());
            }
        }
        Vector2 pos = blocks.get(0).getPoint(9, x, y);
        pos.x -= 2;
        pos.y -= 5;
        drawObjects.add(new LabeledPoint(0, new Vector2(pos.x, pos.y), "COP"));
        pos = blocks.get(0).getPoint(9, x, y);
        pos.x -= 44;
        pos.y -= 40;
        drawObjects.add(new LabeledPoint(3, new Vector2(pos.x, pos.y), "Copy File"));
        pos.y -= 35;
        drawObjects.add(new LabeledPoint(3, new Vector2(pos.x, pos.y), "Source"));
        pos.y -= 30;
        drawObjects.add(new LabeledPoint(3, new Vector2(pos.x, pos.y), "Destination"));
        pos.y -= 30;
        drawObjects.add(new LabeledPoint(3, new Vector2(pos.x, pos.y), "Length"));

        pos = blocks.get(0).getPoint(8, x, y);
        pos.x -= 38;
        pos.y -= 45;
        drawObjects.add(new LabeledPoint(5, new Vector2(pos.x, pos.y), "EN"));

        pos = blocks.get(0).getPoint(11, x, y);
        pos.x += 30;
        pos.y -= 75;
        String address = sourceLabel;
        if(!sourceText.equals(""))
            address = sourceText;
        drawObjects.add(new LabeledPoint(4, new Vector2(pos.x, pos.y), address));
        pos.y -= 30;
        address = destLabel;
        if(!destText.equals(""))
            address = destText;
        drawObjects.add(new LabeledPoint(4, new Vector2(pos.x, pos.y), address));
        pos.y -= 30;
        // Both branches put the length value 165 below the point of sub-block 11. A constant skips
        // the address line, while a variable shows its address at 135 followed by its live value
        // read from ladderData.
        if(lengthIsConstant){
            pos.y -= 30;
            drawObjects.add(new LabeledPoint(4, new Vector2(pos.x, pos.y), ""+(int)lengthValue));
        }
        else{
            address = lengthLabel;
            if(!lengthText.equals(""))
                address = lengthText;
            drawObjects.add(new LabeledPoint(4, new Vector2(pos.x, pos.y), address));
            pos.y -= 30;
            drawObjects.add(new LabeledPoint(4, new Vector2(pos.x, pos.y), ""+LandSpace.ladderData.getWord(lengthType, lengthIndex, lengthBit)));
        }
        return true;
    }

    @Override
    public void onSelect(){
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(sourceType, sourceIndex, sourceBit, sourceText, sourceLabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(destType, destIndex, destBit, destText, destLabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(lengthType, lengthIndex, lengthBit, lengthText, lengthLabel, lengthIsConstant, lengthValue, (short)0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int size = blocks.size;
        if(size > 0){
            for(int i = 0; i < size; i++)
                LandSpace.savedRungs.add(blocks.get(i).toSave());
        }
    }

    @Override
    public void onDeselect(){
        int size = blocks.size, saveSize = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if(size > 0 && size == saveSize){
            for(int i = 0; i < size; i++)
                blocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
        }
        sourceType = LandSpace.savedTypes.get(0);
        sourceIndex = LandSpace.savedWords.get(0);
        sourceBit = LandSpace.savedBits.get(0);
        sourceText = LandSpace.nameTags.get(0);
        sourceLabel = LandSpace.variableAddresses.get(0);
        destType = LandSpace.savedTypes.get(1);
        destIndex = LandSpace.savedWords.get(1);
        destBit = LandSpace.savedBits.get(1);
        destText = LandSpace.nameTags.get(1);
        destLabel = LandSpace.variableAddresses.get(1);
        lengthType = LandSpace.savedTypes.get(2);
        lengthIndex = LandSpace.savedWords.get(2);
        lengthBit = LandSpace.savedBits.get(2);
        lengthText = LandSpace.nameTags.get(2);
        lengthLabel = LandSpace.variableAddresses.get(2);
        lengthIsConstant = LandSpace.constantOps.get(2);
        lengthValue = LandSpace.savedConstants.get(2);
        clearSubBlocks();
    }

    @Override
    public String formatLabel(int blockId, int subBlockId, int arrayId){
        String text = "";
        if(subBlockId != 0){
            text = blocks.get(blockId).getNameTag(subBlockId);
        }
        else{
            switch(arrayId){
                case 0:
                    text = !sourceText.equals("") ? sourceText : sourceLabel;
                    break;
                case 1:
                    text = !destText.equals("") ? destText : destLabel;
                    break;
                case 2:
                    text = !lengthText.equals("") ? lengthText : lengthLabel;
                    break;
            }
        }
        return text;
    }
}
