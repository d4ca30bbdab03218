/*
 * Implements a sequencer-compare (SQC) ladder block with four operands: a file of words, a mask
 * (an address or a constant), a source word and a control element. Word 0 of the control element
 * is the position and word 1 the length, while bits 9, 7, 5 and 2 hold the stored enable, done,
 * error and found flags. loadFromLandSpace copies the operands chosen in the shared editor state
 * into the block, and onSelect and onDeselect snapshot and restore them around an edit. During
 * simulation, setScrollY runs one scan: it ANDs the contacts in row 0, advances the position on a
 * rising enable, masks the file word at that position, compares it with the source and writes the
 * flags back, after which evaluateContacts energizes the drawn rows from those flags.
 * describeValue emits the same logic as an Arduino C function, and containsPoint rebuilds the
 * on-screen captions.
 */
package com.dravavel.plcladdersimulator2.Sprite.sequencer;

import static com.dravavel.plcladdersimulator2.LandSpace.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

/**
 * The block is drawn as three RungLine rows. Row 0 carries the comment cell, the enabling contacts
 * in columns 1 to 7, the middle wiring in 8 to 11 and end cells in 12 and 13, and rows 1 and 2
 * repeat the wiring and end cells.
 */
public class SequencerBlock extends SubBlockBase {
    //associated values
    private int fileBit, maskBit, sourceBit, controlBit;
    private int maskWord, sourceWord, controlWord, fileWord;
    /**
     * maskValue is the constant mask, used instead of maskType, maskWord and maskBit only while
     * maskConstant is true, and truncated to int wherever it is applied.
     */
    private float maskValue;
    private boolean maskConstant;

    /**
     * Plain addresses are formatted from type and word, or taken from the editor's operand label
     * for counter, timer, control and system types. A non-empty override, filled from a stored
     * name by refreshTexts, replaces the plain address wherever a label is shown.
     */
    private String fileAddress, maskAddress, sourceAddress, controlAddress,
                            fileAddressOverride, maskAddressOverride, sourceAddressOverride, controlAddressOverride;

    private TypeFile fileType, maskType, sourceType, controlType;

    public Array<RungLine> subBlocks; //rows of the block
    /**
     * labels holds the captions built by containsPoint, and editLabels holds the single comment
     * caption returned instead while commentMode is on.
     */
    private Array<LabeledPoint> labels, editLabels;

    /**
     * Vertical hit window for placing a contact in updateLayout. isSelectable sets it to 15, and
     * otherwise it keeps its last value, starting at zero.
     */
    private float selectRange;

    public SequencerBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas textureAtlas, Vector2 startPosition, Vector2 endPosition, int baseIndex){
        super(textureAtlas, startPosition, endPosition, baseIndex);
    }
    /**
     * Energizes the drawn block for the editor view. It walks contact columns 1 to 7 of row 0 in
     * order and energizes each with the running AND of itself and every earlier contact, so a
     * failing contact de-energizes itself and every column after it. A column holding none of the
     * four contact kinds leaves the running result unchanged.
     */
    private void evaluateContacts(){
        boolean enableOut = true;
        SubObj subObj;
        int index;
        for(index = 1; index < 8; index++){
            subObj = subBlocks.get(0).subBlocks.get(index).subObj;
            switch (subObj){
                case NO:
                    if(!subBlocks.get(0).subBlocks.get(index).checkActiveNow())
                        enableOut = false;
                    break;
                case NC:
                    if(subBlocks.get(0).subBlocks.get(index).checkActiveNow())
                        enableOut = false;
                    break;
                case RISING:
                    boolean prev = subBlocks.get(0).subBlocks.get(index).getActiveNow();
                    boolean current = subBlocks.get(0).subBlocks.get(index).checkActiveNow();
                    // Only current true with prev false keeps the line enabled, so a rising
                    // contact passes just on the scan where it turns on; the other three
                    // combinations clear it.
                    if((!current && prev) || (current && prev) || (!current && !prev))
                        enableOut = false;
                    break;
                case FALLING:
                    prev = subBlocks.get(0).subBlocks.get(index).getActiveNow();
                    current = subBlocks.get(0).subBlocks.get(index).checkActiveNow();
                    // The mirror of the rising case: only prev true with current false passes,
                    // i.e. on the scan where the input turns off.
                    if((current && !prev) || (current && prev) || (!current && !prev))
                        enableOut = false;
                    break;
            }
            // Each column shows the combined result so far, not its own state. For example, with
            // an active NO in column 1 and an active NC in column 2, column 1 is energized and
            // column 2 and all later columns are not.
            subBlocks.get(0).subBlocks.get(index).setEnergized(enableOut);
        }

        // The middle columns follow this call's contact result, while the end cells show the
        // control element's stored flags from the last scan. Bit 9 drives row 0, bit 7 drives row
        // 1 and bit 2 drives row 2.
        setMidOutputs(enableOut);
        setFileOutputs(ladderData.getBit(controlType, controlWord, 9));
        setMaskOutputs(ladderData.getBit(controlType, controlWord, 7));
        setSourceOutputs(ladderData.getBit(controlType, controlWord, 2));
    }

    /**
     * Pulls the operands picked in the editor from the shared LandSpace fields into this block.
     * For each operand it sets displayFilter, selectedAddress and selectedElement, calls
     * ladderData.lookup, and then reads back selectedFileType and selectedAddressText. Each
     * operand's fields are therefore copied before the next operand's setup overwrites the shared
     * fields.
     */
    private void loadFromLandSpace() {
        //x-minor index
        displayFilter = firstOperandFilter;
        //x-word
        selectedAddress = op1WordOrig;
        //y-index
        selectedElement = op1IndexOrig;

        ladderData.lookup(op1FileOrig);
        fileType = selectedFileType;
        fileWord = op1WordOrig;
        fileBit = op1IndexOrig;
        // Counter, timer, control and system operands keep the editor's label text. Other types
        // get an address formatted from type and word with bit 0.
        switch (fileType) {
            case COUNTER:
            case TIMER:
            case CONTROL:
            case SYSTEM:
                fileAddress = op1Label;
                break;
            default:
                fileAddress = ArduinoCodeGen.formatAddress(fileType, fileWord, 0, false);
                break;
        }
        fileAddressOverride = selectedAddressText;
        // With useConstant1 the mask becomes constantA, and maskType, maskWord, maskBit and
        // maskAddress keep their previous values.
        if(useConstant1){
            maskConstant = true;
            maskValue = constantA;
        }
        else{
            maskConstant = false;
            //x-minor index
            displayFilter = secondOperandFilter;
            //x-word
            selectedAddress = op2WordOrig;
            //y-index
            selectedElement = op2IndexOrig;
            ladderData.lookup(op2FileOrig);
            maskType = selectedFileType;
            maskWord = op2WordOrig;
            maskBit = op2IndexOrig;
            switch (maskType){
                case COUNTER:
                case TIMER:
                case CONTROL:
                case SYSTEM:
                    maskAddress = op2Label;
                    break;
                default:
                    maskAddress = ArduinoCodeGen.formatAddress(maskType, maskWord, 0, false);
                    break;
            }
            maskAddressOverride = selectedAddressText;
        }
        //x-minor index
        displayFilter = thirdOperandFilter;
        //x-word
        selectedAddress = op3WordOrig;
        //y-index
        selectedElement = op3IndexOrig;
        ladderData.lookup(op3FileOrig);
        sourceType = selectedFileType;
        sourceWord = op3WordOrig;
        sourceBit = op3IndexOrig;
        switch (sourceType){
            case COUNTER:
            case TIMER:
            case CONTROL:
            case SYSTEM:
                sourceAddress = op3Label;
                break;
            default:
                sourceAddress = ArduinoCodeGen.formatAddress(sourceType, sourceWord, 0, false);
                break;
        }
        sourceAddressOverride = selectedAddressText;
        //x-minor index
        displayFilter = fourthOperandFilter;
        //x-word
        selectedAddress = (int)constantB;
        //y-index
        selectedElement = 0;
        // lookup is called with the code 5 for the control operand. The control type is read back
        // from selectedFileType, while the address string is always formatted with
        // TypeFile.CONTROL.
        ladderData.lookup(5);
        controlType = selectedFileType;
        controlWord = (int)constantB;
        controlBit = 0;
        controlAddress = ArduinoCodeGen.formatAddress(TypeFile.CONTROL, controlWord, 0, false);
        int val = (int)constantC;
        // Writes the length from constantC into word 1 of the control element at load time; for
        // example, constantC 8.0 stores 8, which later scans read as lenInt.
        ladderData.setWord(controlType, controlWord, 1, val);
        // Points the selection at bits 9, 7 and 2 of the control word in turn and resets cell 13
        // of rows 0, 1 and 2 after each lookup. These are the same rows whose end cells
        // evaluateContacts drives from those bits.
        selectedAddress = controlWord;
        selectedElement = 9;
        ladderData.lookup(5);
        subBlocks.get(0).resetSubBlock(13);
        selectedElement = 7;
        ladderData.lookup(5);
        subBlocks.get(1).resetSubBlock(13);
        selectedElement = 2;
        ladderData.lookup(5);
        subBlocks.get(2).resetSubBlock(13);
        // Refreshes every row and then re-derives the override texts from stored names.
        clearSubBlocks();
    }

    /**
     * Linear search by Vector3 equality that returns true for an empty list, so the first read is
     * always kept. describeValue uses it to emit one getBitWord read per distinct (slot, column,
     * row).
     */
    private boolean isNewPoint(Array<Vector3> points, Vector3 point){
        int index;
        int count = points.size;
        boolean result = true;
        if(count > 0)
            for(index = 0; index < count; index++)
                if(point.equals(points.get(index)))
                    result = false;
        return result;
    }
    /**
     * Sets cell 0 of every row, the block's left rail, to the given state.
     */
    private void setFirstContacts(boolean enable){
        int rowIndex;
        int count = subBlocks.size;
        if(count > 0)
            for(rowIndex = 0; rowIndex < count; rowIndex++)
                subBlocks.get(rowIndex).subBlocks.get(0).setEnergized(enable);
    }
    /**
     * Relies on the three rows built by initLayout; columns 8 to 11 of each row get the same
     * state.
     */
    private void setMidOutputs(boolean enable) {
        int lineIndex;
        for(lineIndex = 8; lineIndex < 12; lineIndex++) {
            subBlocks.get(0).subBlocks.get(lineIndex).setEnergized(enable);
            subBlocks.get(1).subBlocks.get(lineIndex).setEnergized(enable);
            subBlocks.get(2).subBlocks.get(lineIndex).setEnergized(enable);
        }
    }
    /**
     * The end cells 12 and 13 of row 0 only; the mask and source variants below do the same for
     * rows 1 and 2.
     */
    private void setFileOutputs(boolean enable){
        int lineIndex;
        for(lineIndex = 12; lineIndex <= 13; lineIndex++) {
            subBlocks.get(0).subBlocks.get(lineIndex).setEnergized(enable);
        }
    }
    private void setMaskOutputs(boolean enable){
        int lineIndex;
        for(lineIndex = 12; lineIndex <= 13; lineIndex++) {
            subBlocks.get(1).subBlocks.get(lineIndex).setEnergized(enable);
        }
    }
    private void setSourceOutputs(boolean enable){
        int lineIndex;
        for(lineIndex = 12; lineIndex <= 13; lineIndex++) {
            subBlocks.get(2).subBlocks.get(lineIndex).setEnergized(enable);
        }
    }

    /**
     * Only the four contact tools can be dropped into this block. For them the vertical pick range
     * becomes 15, while any other tool returns false and leaves selectRange as it was.
     */
    public boolean isSelectable() {
        boolean selectable = false;
        switch (selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                selectRange = 15;
                selectable = true;
                break;
            default:
                break;
        }
        return selectable;
    }

    /**
     * Replaces each override with a stored name when ladderData has one for that operand's type
     * and word. Otherwise it sets the override to the empty string, which formatLabel and
     * containsPoint treat as no override. getName is read right after a true hasName for the same
     * operand, and the mask is looked up even while a constant is in use.
     */
    public void refreshTexts(){
        if(ladderData.hasName(fileType, fileWord))
            fileAddressOverride = ladderData.getName();
        else
            fileAddressOverride = "";

        if(ladderData.hasName(maskType, maskWord))
            maskAddressOverride = ladderData.getName();
        else
            maskAddressOverride = "";

        if(ladderData.hasName(sourceType, sourceWord))
            sourceAddressOverride = ladderData.getName();
        else
            sourceAddressOverride = "";

        if(ladderData.hasName(controlType, controlWord))
            controlAddressOverride = ladderData.getName();
        else
            controlAddressOverride = "";
    }

    /**
     * Generates code for this block and returns the line that calls it. For ARDUINO it appends a
     * function sqcR<rung>r<row> to functionCode and its prototype to prototypeCode, then returns a
     * call guarded by if(!inJump); for example, rung 2 and row 0 give sqcR2r0. MICROPYTHON gets
     * only the contact reads and the line expression, with no header, control logic or returned
     * call.
     */
    @Override
    public String describeValue(int rungNumber, int rowNumber, float value){
        int contactIndex;
        int operator;
        int pointCount;
        int pointX, pointY, pointZ;
        int lineCount;
        char letter;
        int slot, column, row;
        Vector3 point;
        StringBuilder expression = new StringBuilder();
        StringBuilder code = new StringBuilder();
        StringBuilder result = new StringBuilder();
        String contactName;
        Array<Vector3> points = new Array<Vector3>();
        Array<String> names = new Array<String>();
        Array<String> lines = new Array<String>();
        boolean  vectorAdded;

        String contact = new String();
        switch(targetLanguage){
            case ARDUINO:
                code.append("void sqcR" + rungNumber + "r" + rowNumber + "(){");
                prototypeCode.append("void sqcR" + rungNumber + "r" + rowNumber + "();");
                prototypeCode.append("\n");
                result.append("\t");
                result.append("if(!inJump)");
                result.append("\n");
                result.append("\t");
                result.append("\t");
                result.append("\t");
                result.append("sqcR" + rungNumber + "r" + rowNumber + "();");
                break;
            case MICROPYTHON:
                break;
        }
        code.append(" \n");
        code.append(" \n");
        // Scans contact columns 1 to 7 of row 0. operator only marks the four contact kinds, so
        // other columns add nothing to the expression.
        for(contactIndex = 1; contactIndex < 8; contactIndex++) {
            operator = 0;
            switch(subBlocks.get(0).subBlocks.get(contactIndex).subObj){
                case RISING:
                    operator = 1;
                    break;
                case FALLING:
                    operator = 1;
                    break;
                case NO:
                    operator = 1;
                    break;
                case NC:
                    operator = 1;
                    break;
                default:
                    operator = 0;
                    break;
            }
            if(operator != 0) {
                //get letter attached to the type of the contact
                //get int code for the value type of the contact
                letter = LadderLogic.toFileLetter(subBlocks.get(0).subBlocks.get(contactIndex).fileType);
                slot = LadderLogic.toFileCode(subBlocks.get(0).subBlocks.get(contactIndex).fileType);
                column = subBlocks.get(0).subBlocks.get(contactIndex).column;
                row = subBlocks.get(0).subBlocks.get(contactIndex).row;
                // Each distinct bit is read once. points and names grow together only when
                // isNewPoint accepts a point, so names.get(i) matches points.get(i) in the read
                // loop below, while every contact, repeated or not, still joins the AND
                // expression.
                if (subBlocks.get(0).subBlocks.get(contactIndex).subObj.equals(SubObj.NO)) {
                    vectorAdded = false;
                    point = new Vector3(slot, column, row);
                    if (isNewPoint(points, point)) {
                        points.add(point);
                        vectorAdded = true;
                    }
                    contactName = String.valueOf(letter);
                    // Example: letter I, column 0, row 3 gives "I0_3". A rising contact on the same
                    // bit becomes "I0_3rs".
                    contactName += String.valueOf(column);
                    contactName += "_";
                    contactName += String.valueOf(row);
                    if (vectorAdded)
                        names.add(contactName);
                    if (expression.length() > 0)
                        expression.append(" &");
                    expression.append(" " + contactName);
                } else if (subBlocks.get(0).subBlocks.get(contactIndex).subObj.equals(SubObj.NC)) {
                    vectorAdded = false;
                    point = new Vector3(slot, column, row);
                    if (isNewPoint(points, point)) {
                        points.add(point);
                        vectorAdded = true;
                    }
                    contactName = String.valueOf(letter);
                    contactName += String.valueOf(column);
                    contactName += "_";
                    contactName += String.valueOf(row);
                    if (vectorAdded)
                        names.add(contactName);
                    if (expression.length() > 0)
                        expression.append(" &");
                    expression.append(" !" + contactName);
                } else if (subBlocks.get(0).subBlocks.get(contactIndex).subObj.equals(SubObj.RISING)) {
                    vectorAdded = false;
                    // getSlotCode turns the slot into an edge slot, so a rising read gets a point
                    // distinct from a plain read of the same bit, plus its own "rs" variable.
                    slot = LadderLogic.getSlotCode(slot, true);
                    point = new Vector3(slot, column, row);
                    if (isNewPoint(points, point)) {
                        points.add(point);
                        vectorAdded = true;
                    }
                    contactName = String.valueOf(letter);
                    contactName += String.valueOf(column);
                    contactName += "_";
                    contactName += String.valueOf(row);
                    contactName += "rs";
                    if (vectorAdded)
                        names.add(contactName);
                    if (expression.length() > 0)
                        expression.append(" &");
                    expression.append(" " + contactName);
                } else if (subBlocks.get(0).subBlocks.get(contactIndex).subObj.equals(SubObj.FALLING)) {
                    vectorAdded = false;
                    // Falling edges get their own slot through getSlotCode with false and an "fl"
                    // suffix, so a rising and a falling contact on one bit produce two separate
                    // reads.
                    slot = LadderLogic.getSlotCode(slot, false);
                    point = new Vector3(slot, column, row);
                    if (isNewPoint(points, point)) {
                        points.add(point);
                        vectorAdded = true;
                    }
                    contactName = String.valueOf(letter);
                    contactName += String.valueOf(column);
                    contactName += "_";
                    contactName += String.valueOf(row);
                    contactName += "fl";
                    if (vectorAdded)
                        names.add(contactName);
                    if (expression.length() > 0)
                        expression.append(" &");
                    expression.append(" " + contactName);
                }
            }
        }
        // For ARDUINO the joined contacts become the lineState assignment. For MICROPYTHON the
        // expression is added as is, without an assignment.
        if(expression.length() > 0) {
            switch(targetLanguage){
                case ARDUINO:
                    expression.insert(0,  "bool lineState = ");
                    expression.append(";");
                    break;
            }
            lines.add(expression.toString());
        }
        else{
            // With no contacts the Arduino line is always true. For MICROPYTHON the builder stays
            // empty and an empty line is still added.
            switch(targetLanguage){
                case ARDUINO:
                    expression.append("bool lineState = true;");
                    break;
            }
            lines.add(expression.toString());
        }
        // Emits the reads before the expression so each named variable exists when lineState uses
        // it. The three numbers passed are the slot, column and row stored in the point.
        pointCount = points.size;
        if(pointCount > 0) {
            for (int index = 0; index < pointCount; index++) {
                pointX = (int)points.get(index).x;
                pointY = (int)points.get(index).y;
                pointZ = (int)points.get(index).z;
                code.append("\t");
                switch(targetLanguage){
                    case ARDUINO:
                        code.append("bool " + names.get(index) + " = getBitWord(" + pointX + ", " + pointY + ", " + pointZ + ");");
                        break;
                    case MICROPYTHON:
                        code.append(names.get(index) + " = getBitWord(" + pointX + ", " + pointY + ", " + pointZ + ")");
                        break;
                }
                code.append("\n");
            }
        }
        lineCount = lines.size;
        if(lineCount > 0)
            for(int index = 0; index < lineCount; index++){
                code.append("\t");
                code.append(lines.get(index));
                code.append("\n");
            }

        // The generated C follows the scan in setScrollY: it loads position and length from words
        // 0 and 1 and the flags from bits 9, 2 and 7, and flags an error on a negative position or
        // non-positive length. It advances only on a false-to-true lineState, then compares and
        // writes the flags and position back.
        switch(targetLanguage){
            case ARDUINO:
                code.append("\n");
                code.append("\t" + "int16_t i = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 0, false, false, false));
                code.append("\t" + "int16_t lenInt = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 1, false, false, false));
                code.append("\t" + "bool previousEN = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 9, false, false, false));
                code.append("\t" + "bool fdBit = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 2, false, false, false));
                code.append("\t" + "bool dnBit = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 7, false, false, false));
                code.append("\t" + "bool erBit = false;\n");
                code.append("\t" + "bool internalDn = false;\n");
                code.append("\t" + "if(i < 0)" + "\n");
                code.append("\t" + "\t" + "erBit = true;\n");
                code.append("\n");
                code.append("\t" + "if(lenInt <= 0)" + "\n");
                code.append("\t" + "\t" + "erBit = true;\n");
                code.append("\n");
                code.append("\t" + "if(erBit){" + "\n");
                code.append("\t" + "\t" + "internalDn = false;\n");
                code.append("\t" + "\t" + "fdBit = false;\n");
                code.append("\t" + "}" + "\n");
                code.append("\t" + "else{" + "\n");
                code.append("\t" + "\t" + "if(!previousEN && lineState){" + "\n");
                code.append("\t" + "\t" + "\t" + "previousEN = true;\n");
                code.append("\t" + "\t" + "\t" + "internalDn = true;\n");
                code.append("\t" + "\t" + "}" + "\n");
                code.append("\t" + "\t" + "else if (previousEN && !lineState)" + "\n");
                code.append("\t" + "\t" + "\t" + "previousEN = false;\n");
                code.append("\n");
                code.append("\t" + "\t" + "if(internalDn){" + "\n");
                code.append("\t" + "\t" + "\t" + "bool limitLock = false;\n");
                code.append("\t" + "\t" + "\t" + "dnBit = false;\n");
                code.append("\t" + "\t" + "\t" + "i++;\n");
                // fileRestSize is computed now, from remainingCapacity of the file at its base
                // word, and written into the output as a literal rather than being recomputed on
                // the board.
                code.append("\t" + "\t" + "\t" + "int32_t fileRestSize = " + String.valueOf(ArduinoCodeGen.remainingCapacity(fileType, fileWord)) + ";\n");
                code.append("\n");
                code.append("\t" + "\t" + "\t" + "if(fileRestSize < lenInt){" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "limitLock = true;\n");
                code.append("\t" + "\t" + "\t" + "\t" + "lenInt = fileRestSize;\n");
                code.append("\t" + "\t" + "\t" + "}" + "\n");
                code.append("\n");
                code.append("\t" + "\t" + "\t" + "if(limitLock){" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "if(i >= lenInt)" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "\t" + "i = 1;\n");
                code.append("\t" + "\t" + "\t" + "\t" + "else if(i == (lenInt - 1))" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "\t" + "dnBit = true;\n");
                code.append("\t" + "\t" + "\t" + "}" + "\n");
                code.append("\t" + "\t" + "\t" + "else{" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "if(i > lenInt)" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "\t" + "i = 1;\n");
                code.append("\t" + "\t" + "\t" + "\t" + "else if(i == lenInt)" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "\t" + "dnBit = true;\n");
                code.append("\t" + "\t" + "\t" + "}" + "\n");
                code.append("\n");
                code.append("\t" + "\t" + "\t" + "int32_t tempSource = " +
                        ArduinoCodeGen.variableExpression(sourceType, sourceWord, sourceBit, false, false, true));
                code.append("\t" + "\t" + "\t" + "int32_t tempFile = " +
                        ArduinoCodeGen.indexedExpression(fileType, fileWord, fileBit, false, false, true) + ";\n");
                // A constant mask is written as its integer value; for example, maskValue 15.0
                // gives "tempMask = 15;".
                if(maskConstant)
                    code.append("\t" + "\t" + "\t" + "int32_t tempMask = " + String.valueOf((int)maskValue) + ";\n");
                else
                code.append("\t" + "\t" + "\t" + "int32_t tempMask = " +
                        ArduinoCodeGen.variableExpression(maskType, maskWord, maskBit, false, false, true));
                code.append("\n");
                code.append("\t" + "\t" + "\t" + "tempFile &= tempMask;\n");
                code.append("\n");
                code.append("\t" + "\t" + "\t" + "if(tempFile == tempSource)" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "fdBit = true;\n");
                code.append("\t" + "\t" + "\t" + "else" + "\n");
                code.append("\t" + "\t" + "\t" + "\t" + "fdBit = false;\n");
                code.append("\t" + "\t" + "}" + "\n");
                code.append("\t" + "}" + "\n");
                // Results are stored in the order enable memory (bit 9), done (7), error (5),
                // found (2), then position (word 0). Length in word 1 is not written, so a
                // shortened lenInt lasts only for that call.
                code.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 9, false, true, false) + " = previousEN;\n");
                code.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 7, false, true, false) + " = dnBit;\n");
                code.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 5, false, true, false) + " = erBit;\n");
                code.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 2, false, true, false) + " = fdBit;\n");
                code.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 0, false, true, false) + " = i;\n");
                code.append("}" + "\n");
                break;
        }
        // Function bodies accumulate in the shared functionCode buffer. The caller receives only
        // the call line, which is empty for MICROPYTHON.
        functionCode.append(code.toString());
        functionCode.append(" \n");
        functionCode.append(" \n");
        return result.toString();
    }
    @Override
    public String formatLabel(int rowIndex, int segmentIndex, int renderType){
        String label = "";
        if(segmentIndex != 0){
            label = subBlocks.get(rowIndex).getNameTag(segmentIndex);
        }
        else{
            switch(renderType){
                case 0:
                    if(fileAddressOverride.equals(""))
                        label = fileAddress;
                    else
                        label = fileAddressOverride;
                    break;
                case 1:
                    if(maskAddressOverride.equals(""))
                        label = maskAddress;
                    else
                        label = maskAddressOverride;
                    break;
                case 2:
                    if(sourceAddressOverride.equals(""))
                        label = sourceAddress;
                    else
                        label = sourceAddressOverride;
                    break;
                case 3:
                    if(controlAddressOverride.equals(""))
                        label = controlAddress;
                    else
                        label = controlAddressOverride;
                    break;
            }
        }
        return label;
    }
    @Override
    public void updateLayout(float globalY, boolean cursorOverEditor, float localY, float localX, int depth, boolean runtime){
        int subBlockIndex;
        int rowIndex;
        if(runtime){
            if(menuAction.equals(MenuAction.SIMULATION)){
                setFirstContacts(true);
                evaluateContacts();
            }
            else{
                setFirstContacts(false);
            }
        }
        // resetSubBlocks runs on every row after evaluation, on each call whether or not runtime
        // is set.
        for(RungLine subBlock : subBlocks)
            subBlock.resetSubBlocks();
        if(editAction.equals(EditAction.ADD)){
            postEditAction = editAction;
            if(isSelectable() && cursorOverEditor && !addLocked){
                // The vertical window is above 0.6 and below selectRange. indexAtY yields the cell
                // index and subBlockIndexAt the row, and -1 from either means no hit.
                if(localY < selectRange && localY > 0.6f){
                    rowIndex = indexAtY(localY);
                    subBlockIndex = subBlockIndexAt(localX);
                    if(rowIndex > -1 && subBlockIndex > -1){
                        // Only an empty cell is considered. A LINE cell receives the tool as INPUT
                        // word 0 bit 0, and its location is published through placedTool,
                        // selectedLine, placedLine and placedColumn. Any empty cell ends the add
                        // and flags a layout change, even when nothing is placed.
                        if(subBlocks.get(subBlockIndex).subBlocks.get(rowIndex).getSubObj().equals(SubObj.NOTHING)){
                            if(subBlocks.get(subBlockIndex).subBlocks.get(rowIndex).getLineObj().equals(SubLineObj.LINE)){
                                subBlocks.get(subBlockIndex).subBlocks.get(rowIndex).setSubObjAndFile(selectedTool, TypeFile.INPUT, 0, 0, true);
                                placedTool = selectedTool;
                                selectedLine = depth;
                                placedLine = subBlockIndex;
                                placedColumn = rowIndex;
                            }
                            editAction = EditAction.IDLE;
                            layoutChanged = true;
                        }
                    }
                }
            }
        }
    }
    @Override
    public void isConnectable(int cursorX, int cursorY){
        // A cursor row of 0 means the block itself: a pending comment is applied first, otherwise
        // the operands are reloaded from the editor. Other values reset the cell at cursorY of row
        // cursorX.
        if(cursorY == 0){
            if(commentPending){
                commentPending = false;
                setText(pendingComment);
            }
            else
                loadFromLandSpace();
        }
        else
            subBlocks.get(cursorX).resetSubBlock(cursorY);
    }
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch spriteBatch){
        int rowIndex, subIndex;
        for(rowIndex = 0; rowIndex < subBlocks.size; rowIndex++) {
            for (subIndex = 0; subIndex < subBlocks.get(rowIndex).subBlocks.size; subIndex++) {
                subBlocks.get(rowIndex).subBlocks.get(subIndex).draw(spriteBatch);
            }
        }
        if(commentMode)
            commentBackground.draw(spriteBatch);
    }
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex){
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;
        int count = subBlocks.size;
        if(count > 0)
            for(int index = 0; index < count; index++)
                subBlocks.get(index).reposition(startPosition, endPosition, index);
        commentBackground.setPositions(new Vector2(startPosition.x + scaleFactor, startPosition.y), new Vector2(endPosition.x + scaleFactor, endPosition.y));
    }
    @Override
    public boolean resetSubBlock(int tagIndex){
        boolean result = false;
        switch(tagIndex){
            case 1:
                result = maskConstant;
                break;
        }
        return result;
    }
    @Override
    public float getStart(int renderType){
        float result = 0.0f;
        switch(renderType){
            case 1:
                result = maskValue;
                break;
            case 3:
                result = controlWord;
                break;
            case 4:
                result = (int)ladderData.getWord(controlType, controlWord, 1);
                break;
        }
        return result;
    }
    @Override
    public int findSubBlock(int rowIndex, int subBlockIndex, int renderType){
        int result = 0;
        if(subBlockIndex != 0){
            result = subBlocks.get(rowIndex).getWord(subBlockIndex);
        }
        else{
            switch(renderType){
                case 0:
                    result = LadderLogic.toFileCode(fileType);
                    break;
                case 1:
                    result = LadderLogic.toFileCode(maskType);
                    break;
                case 2:
                    result = LadderLogic.toFileCode(sourceType);
                    break;
                case 3:
                    result =  LadderLogic.toFileCode(controlType);
                    break;
            }
        }
        return result;
    }
    @Override
    public void setScrollY(float value){
        if(!simulationPaused){
            // one scan of the sequencer compare: evaluate the enabling contacts first
            int result = 1;
            boolean previous, current;
            SubObj subObj;
            int index;
            // Unlike evaluateContacts, this uses cached activity and keeps only the combined
            // result, without energizing cells. result ends 1 only if every contact passes.
            for(index = 1; index < 8; index++){
                subObj = subBlocks.get(0).subBlocks.get(index).subObj;
                switch (subObj){
                    case NO:
                        if(!subBlocks.get(0).subBlocks.get(index).checkActiveCached())
                            result = 0;
                        break;
                    case NC:
                        if(subBlocks.get(0).subBlocks.get(index).checkActiveCached())
                            result = 0;
                        break;
                    case RISING:
                        previous = subBlocks.get(0).subBlocks.get(index).getActiveCached();
                        current = subBlocks.get(0).subBlocks.get(index).checkActiveCached();
                        if((!current && previous) ||
                           (current && previous) ||
                           (!current && !previous))
                                result = 0;
                        break;
                    case FALLING:
                        previous = subBlocks.get(0).subBlocks.get(index).getActiveCached();
                        current = subBlocks.get(0).subBlocks.get(index).checkActiveCached();
                        if((current && !previous) ||
                            (current && previous) ||
                            (!current && !previous))
                            result = 0;
                        break;
                }
            }
            // Position comes from control word 0 and length from word 1, with the enable memory,
            // found and done flags from bits 9, 2 and 7.
            int i = ladderData.getWord(controlType, controlWord, 0);
            int lenInt = ladderData.getWord(controlType, controlWord, 1);
            boolean previousEN = ladderData.getBit(controlType, controlWord, 9);
            boolean fdBit = ladderData.getBit(controlType, controlWord, 2);
            boolean dnBit = ladderData.getBit(controlType, controlWord, 7);
            // erBit starts false every scan and is recomputed, so the error flag clears as soon as
            // position and length are valid again.
            boolean erBit = false;
            if(i < 0)
                erBit = true;
            if(lenInt <= 0)
                erBit = true;
            // On error only the found flag is cleared, and position, done and enable memory are
            // written back unchanged.
            if(erBit)
                fdBit = false;
            else{
                boolean internalDn = false;
                // Bit 9 remembers last scan's enable, so only a false-to-true transition sets
                // internalDn and advances the position. A held enable does nothing further, and a
                // false enable just clears the memory.
                if(!previousEN && result != 0){
                    previousEN = true;
                    internalDn = true;
                }
                else if (previousEN && result == 0)
                    previousEN = false;
                if(internalDn){
                    boolean limitLock = false;
                    dnBit = false;
                    i++;
                    // When the file has fewer words left than the length, lenInt is capped. For
                    // example, with length 4 and 3 words left, lenInt becomes 3: reaching position
                    // 2 sets done, and the next step from 2 to 3 wraps to 1.
                    int fileRestSize = ArduinoCodeGen.remainingSize(fileType, fileWord);
                    if(fileRestSize < lenInt) {
                        limitLock = true;
                        lenInt = fileRestSize;
                    }
                    if(limitLock){
                        if(i >= lenInt)
                            i = 1;
                        else if(i == (lenInt - 1))
                            dnBit = true;
                    }
                    else{
                        if(i > lenInt)
                            i = 1;
                        else if(i == lenInt)
                            dnBit = true;
                    }
                    // Compares the file word at base plus position, masked, with the unmasked
                    // source. For example, file word 0b1011 with mask 0b0011 gives 0b0011, so
                    // source 3 sets found and source 11 clears it.
                    int tempSource = ladderData.getWord(sourceType, sourceWord, sourceBit);
                    int tempFile = ladderData.getWord(fileType, fileWord + i, fileBit);
                    int tempMask;
                    if(maskConstant)
                        tempMask = (int)maskValue;
                    else
                        tempMask = ladderData.getWord(maskType, maskWord, maskBit);
                    tempFile &= tempMask;
                    if(tempFile == tempSource)
                        fdBit = true;
                    else
                        fdBit = false;
                }
            }
            // Writes back in the same order as the generated C. Word 1 is not written, so a capped
            // lenInt holds only for this scan.
            ladderData.setBit(controlType, controlWord, 9, previousEN);
            ladderData.setBit(controlType, controlWord, 7, dnBit);
            ladderData.setBit(controlType, controlWord, 5, erBit);
            ladderData.setBit(controlType, controlWord, 2, fdBit);
            ladderData.setWord(controlType, controlWord, 0, i);
        }
    }
    @Override
    public void toggleSubBlock(int rowIndex, int subBlockIndex){
    }
    @Override
    public void setSubBlockValue(int rowIndex, int subBlockIndex, float value){
        int index;
        SubObj subObj;
        for(index = 1; index < 8; index++){
            subObj = subBlocks.get(0).subBlocks.get(index).subObj;
            switch (subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(index).fileType,
                            subBlocks.get(0).subBlocks.get(index).column, subBlocks.get(0).subBlocks.get(index).row,
                            true, rowIndex, subBlockIndex);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(fileType, fileWord, fileBit, false, rowIndex, subBlockIndex);
        if(!maskConstant)
        ArduinoCodeGen.emitAddressForBoards(maskType, maskWord, maskBit, false, rowIndex, subBlockIndex);
        ArduinoCodeGen.emitAddressForBoards(sourceType, sourceWord, sourceBit, false, rowIndex, subBlockIndex);
        ArduinoCodeGen.emitAddressForBoards(controlType, controlWord, controlBit, false, rowIndex, subBlockIndex);
    }
    @Override
    public int countSubBlocks(int rowIndex, int subIndex, int renderType){
        int count = 0;
        if(subIndex != 0)
            count = subBlocks.get(rowIndex).getBit(subIndex);
        else {
            switch (renderType) {
                case 0:
                    count = fileWord;
                    break;
                case 1:
                    count = maskWord;
                    break;
                case 2:
                    count = sourceWord;
                    break;
                case 3:
                    count = controlWord;
                    break;
            }
        }
        return count;
    }
    @Override
    public void removeSubBlock(int rowIndex, int subBlockIndex) {
        subBlocks.get(rowIndex).activateSubBlock(subBlockIndex);
    }
    @Override
    public int getSubBlockState(int rowIndex, int subBlockIndex, int renderType){
        int count = 0;
        if(subBlockIndex != 0)
            count = subBlocks.get(rowIndex).getBitEnabled(subBlockIndex);
        else {
            switch (renderType) {
                case 0:
                    count = fileBit;
                    break;
                case 1:
                    count = maskBit;
                    break;
                case 2:
                    count = sourceBit;
                    break;
                case 3:
                    count = controlBit;
                    break;
            }
        }
        return count;
    }
    @Override
    public void clearSubBlock(int rowIndex, int subBlockIndex){
    }
    @Override
    public Vector2 getPointAt(float worldX, float worldY) {
        int rowIndex;
        float segmentIndex;
        int  count = subBlocks.size;
        Vector2 point = new Vector2(-1, -1);
        if(count > 0)
            for(rowIndex = 0; rowIndex < count; rowIndex++){
                segmentIndex = subBlocks.get(rowIndex).indexContaining(worldX, worldY);
                if(segmentIndex != -1){
                    point.x = rowIndex;
                    point.y = segmentIndex;
                    return point;
                }
            }
        return point;
    }
    @Override
    public Vector2 getCornerPoint(float worldX, float worldY){
        Vector2 point = new Vector2(-1, -1);
        int rowIndex;
        float segmentIndex;
        int  count = subBlocks.size;
        if(count > 0)
            for(rowIndex = 0; rowIndex < count; rowIndex++){
                segmentIndex = subBlocks.get(rowIndex).indexNear(worldX, worldY);
                if(segmentIndex != -1){
                    point.x = rowIndex;
                    point.y = segmentIndex;
                    if(rowIndex == 0){
                        switch(selectedObj){
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                selectedObj = SubObj.RUNG;
                                break;
                        }
                    }
                    return point;
                }
            }
        return point;
    }
    @Override
    public boolean containsPoint(float worldX, float worldY){
        int rowIndex;
        Vector2 coordinates;
        editLabels.clear();
        editLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(worldX, worldY, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        labels.clear();
        int count = subBlocks.size;
        if(count > 0) {
            for (rowIndex = 0; rowIndex < count; rowIndex++) {
                if (subBlocks.get(rowIndex).collectHits(worldX, worldY)) {
                    labels.addAll(subBlocks.get(rowIndex).getHits());
                }
            }
        }
        coordinates = subBlocks.get(0).getPoint(9, worldX, worldY);
        coordinates.x -= 2.0f;
        coordinates.y -= 5.0f;
        labels.add(new LabeledPoint(0, new Vector2(coordinates.x, coordinates.y), "SQC"));
        coordinates = subBlocks.get(0).getPoint(9, worldX, worldY);
        coordinates.x -= 44.0f;
        coordinates.y -= 40.0f;
        labels.add(new LabeledPoint(3, new Vector2(coordinates.x, coordinates.y), "Sequencer Compare"));
        coordinates.y -= 35.0f;
        labels.add(new LabeledPoint(3, new Vector2(coordinates.x, coordinates.y), "File"));
        coordinates.y -= 30.0f;
        labels.add(new LabeledPoint(3, new Vector2(coordinates.x, coordinates.y), "Mask"));
        coordinates.y -= 30.0f;
        labels.add(new LabeledPoint(3, new Vector2(coordinates.x, coordinates.y), "Source"));
        coordinates.y -= 30.0f;
        labels.add(new LabeledPoint(3, new Vector2(coordinates.x, coordinates.y), "Control"));

        coordinates.y -= 30.0f;
        labels.add(new LabeledPoint(3, new Vector2(coordinates.x, coordinates.y), "Length"));
        coordinates.y -= 30.0f;
        labels.add(new LabeledPoint(3, new Vector2(coordinates.x, coordinates.y), "Position"));

        coordinates = subBlocks.get(0).getPoint(8, worldX, worldY);
        coordinates.x -= 38.0f;
        coordinates.y -= 45.0f;
        labels.add(new LabeledPoint(5, new Vector2(coordinates.x, coordinates.y), "EN"));
        coordinates = subBlocks.get(0).getPoint(11, worldX, worldY);
        coordinates.x += 30.0f;
        coordinates.y -= 75.0f;
        String name = fileAddress;
        if(!fileAddressOverride.equals(""))
            name = fileAddressOverride;
        labels.add(new LabeledPoint(4, new Vector2(coordinates.x, coordinates.y), name));
        coordinates.y -= 30.0f;
        // A constant mask is shown as its integer value; for example, 15.0 shows "15".
        if(maskConstant){
            labels.add(new LabeledPoint(4, new Vector2(coordinates.x, coordinates.y), ((int)maskValue) + ""));
        }
        else {
        name = maskAddress;
        if(!maskAddressOverride.equals(""))
            name = maskAddressOverride;
            labels.add(new LabeledPoint(4, new Vector2(coordinates.x, coordinates.y), name));
        }
        coordinates.y -= 30.0f;
        name = sourceAddress;
        if(!sourceAddressOverride.equals(""))
            name = sourceAddressOverride;
        labels.add(new LabeledPoint(4, new Vector2(coordinates.x, coordinates.y), name));
        coordinates.y -= 30.0f;
        name = controlAddress;
        labels.add(new LabeledPoint(4, new Vector2(coordinates.x, coordinates.y), name));
        coordinates.y -= 30.0f;
        // Length and position are read live from control words 1 and 0 on each call.
        labels.add(new LabeledPoint(4, new Vector2(coordinates.x, coordinates.y), ladderData.getWord(controlType, controlWord, 1) + ""));
        coordinates.y -= 30.0f;
        labels.add(new LabeledPoint(4, new Vector2(coordinates.x, coordinates.y), ladderData.getWord(controlType, controlWord, 0) + ""));
        return true;
    }
    @Override
    protected void initLayout(){
        subBlocks = new Array<RungLine>();
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, SubObj.COMMENT);
        subBlocks.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, true, true));
        subBlockCount++;
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, true, true));
        subBlockCount++;
        blockType = SubObj.SQC;
        lineStyle = Direction.RIGHT;
        labels = new Array<LabeledPoint>();
        editLabels = new Array<LabeledPoint>();
        fileType = TypeFile.INT;
        fileWord = 0;
        fileBit = 0;
        fileAddress = ArduinoCodeGen.formatAddress(fileType, fileWord, 0, false);
        fileAddressOverride = "";

        maskType = TypeFile.INT;
        maskWord = 1;
        maskBit = 0;
        maskAddress = ArduinoCodeGen.formatAddress(maskType, maskWord, 0, false);
        maskAddressOverride = "";
        maskConstant = false;
        maskValue = 0.0f;

        sourceType = TypeFile.INT;
        sourceWord = 2;
        sourceBit = 0;
        sourceAddress = ArduinoCodeGen.formatAddress(sourceType, sourceWord, 0, false);
        sourceAddressOverride = "";

        controlType = TypeFile.INT;
        controlWord = 3;
        controlBit = 0;
        controlAddress = ArduinoCodeGen.formatAddress(controlType, controlWord, 0, false);
        controlAddressOverride = "";

        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isEditable(){
        return false;
    }

    @Override
    public void onSelect() {
        int index, count;
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(fileType, fileWord, fileBit, fileAddressOverride, fileAddress, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(maskType, maskWord, maskBit, maskAddressOverride, maskAddress, maskConstant, maskValue, (short) 0);
        ArduinoCodeGen.addRecord(sourceType, sourceWord, sourceBit, sourceAddressOverride, sourceAddress, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(controlType, controlWord, controlBit, controlAddressOverride, controlAddress, false, 0, (short) 0);
        savedStart = startPosition;
        savedEnd = endPosition;
        savedIndex = baseIndex;
        savedText = text;
        count = subBlocks.size;
        if(count > 0)
            for(index = 0; index < count; index++)
                savedRungs.add(subBlocks.get(index).toSave());
    }
    @Override
    public void onDeselect() {
        int rowCount = subBlocks.size;
        int saveCount = savedRungs.size;
        setText(savedText);

        if(rowCount > 0){
            if(rowCount == saveCount){
                for(int index = 0; index < rowCount; index++){
                    subBlocks.get(index).loadSubBlocks(savedRungs.get(index).subBlockSaves);
                }
            }
        }

        fileType = savedTypes.get(0);
        fileWord = savedWords.get(0);
        fileBit = savedBits.get(0);
        fileAddressOverride = nameTags.get(0);
        fileAddress = variableAddresses.get(0);
        maskType = savedTypes.get(1);
        maskWord = savedWords.get(1);
        maskBit = savedBits.get(1);
        maskAddressOverride = nameTags.get(1);
        maskAddress = variableAddresses.get(1);
        maskConstant = constantOps.get(1);
        maskValue = savedConstants.get(1);
        sourceType = savedTypes.get(2);
        sourceWord = savedWords.get(2);
        sourceBit = savedBits.get(2);
        sourceAddressOverride = nameTags.get(2);
        sourceAddress = variableAddresses.get(2);
        controlType = savedTypes.get(3);
        controlWord = savedWords.get(3);
        controlBit = savedBits.get(3);
        controlAddressOverride = nameTags.get(3);
        controlAddress = variableAddresses.get(3);
        clearSubBlocks();
    }
    @Override
    public Array<LabeledPoint> getSubBlocks(){
        if(commentMode)
            return editLabels;
        else
            return labels;
    }
    @Override
    public void clearSubBlocks() {
        int index, count;
        count = subBlocks.size;
        if(count > 0) {
            for (index = 0; index < count; index++) {
                subBlocks.get(index).updateAll();
            }
        }
        refreshTexts();
    }
}
