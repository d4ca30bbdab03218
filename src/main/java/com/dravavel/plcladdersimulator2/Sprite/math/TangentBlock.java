/*
 * Implements a ladder function block that writes the tangent of a source value into a destination
 * address when its enabling contacts conduct. Up to seven contacts sit in slots 1 to 7 of rung 0.
 * During simulation, evaluateRung ANDs them to light the rung graphics. setScrollY ANDs them
 * again, reads the source from ladderData, applies Math.tan and writes the result. describeValue
 * emits the same logic as an Arduino subroutine into shared LandSpace code buffers and returns the
 * call to it. Destination and source addresses come from shared LandSpace fields (loadTags,
 * onDeselect), and the query methods select them by layer 0 for the destination and layer 1 for
 * the source.
 */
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

public class TangentBlock extends SubBlockBase {
    /**
     * Two rungs built in initLayout. Rung 0 carries the contacts in slots 1 to 7 and slots
     * energized as outputs in 8 to 13; rung 1 has output slots 8 to 11. The code indexes these
     * slots directly, so each rung must hold at least that many sub-blocks.
     */
    public Array<RungLine> rungs;

    /**
     * Upper world-Y bound for a tap that places a contact; isContactTool sets it to 15 just before
     * updateLayout reads it.
     */
    private float hitRange;
    /**
     * Rebuilt by containsPoint and handed out by getSubBlocks outside comment mode; commentLabels
     * is the comment-mode counterpart.
     */
    private Array<LabeledPoint> hoverLabels;
    private Array<LabeledPoint> commentLabels;
    /**
     * Destination of the tangent: file type, word and bit, plus a formatted address (DefaultName)
     * and a tag name that is shown instead whenever it is non-empty.
     */
    private LandSpace.TypeFile outputFile;

    private int outputWord;
    private int outputBit;

    private String outputDefaultName;
    private String outputName;

    /**
     * Source x of the tangent, held the same way as the destination fields; read by setScrollY,
     * the hover labels and the generated code.
     */
    private LandSpace.TypeFile operandFile;
    private int operandWord;
    private int operandBit;

    private String operandDefaultName;
    private String operandName;

    public TangentBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas batchDraw, Vector2 pos, Vector2 dim, int index) {
        super(batchDraw, pos, dim, index);
    }

    /**
     * Computes power flow through slots 1 to 7 of rung 0 from live contact states and energizes
     * each slot with the flow reaching it. Once a contact blocks, enabled stays false, so every
     * later slot and the outputs go dark. For example, an active NO in slot 1 and an inactive NO
     * in slot 2 leave slot 1 energized and slots 2 to 13 off. Slots holding anything other than
     * the four contact types pass the state on unchanged.
     */
    private void evaluateRung() {
        //create boolean expression
        boolean enabled = true;

        for (int i = 1; i < 8; i = i + 1 ) {

            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:

                    if (!rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        enabled = false;
                    }
                    break;
                case NC:

                    if (rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        enabled = false;
                    }
                    break;
                case RISING:

                    // The stored state is read before checkActiveNow so the pair compares as
                    // previous and current; the three-way test leaves enabled true only for
                    // previous false and current true, a rising edge.
                    boolean lastState = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean currentState = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if ((!currentState && lastState) || (currentState && lastState) || (!currentState && !lastState)) {
                        enabled = false;
                    }
                    break;
                case FALLING:

                    // Mirror of the rising case: enabled survives only when the previous state was
                    // true and the new one is false.
                    boolean oldState = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean newState = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if ((newState && !oldState) || (newState && oldState) || (!newState && !oldState)) {
                        enabled = false;
                    }
                    break;
            }

            //apply logic rung state
            rungs.get(0).subBlocks.get(i).setEnergized(enabled);
        }

        //apply function block state
        setFirstOutputs(enabled);
        setSecondOutputs(enabled);


    }

    /**
     * Reads both parameters from the shared LandSpace fields; the active fields must be set before
     * lookup, because lookup leaves its result in selectedFileType and selectedAddressText, which are
     * read right after and are overwritten by the second load.
     */
    private void loadTags() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        outputFile = LandSpace.selectedFileType;
        outputWord = LandSpace.op1WordOrig;
        outputBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system files show the label held in op1Label; any other file
        // shows its address formatted from file and word with 0 in place of the bit.
        switch (outputFile) {
            case TIMER:
                outputDefaultName = LandSpace.op1Label;
                break;
            case COUNTER:
                outputDefaultName = LandSpace.op1Label;
                break;
            case CONTROL:
                outputDefaultName = LandSpace.op1Label;
                break;
            case SYSTEM:
                outputDefaultName = LandSpace.op1Label;
                break;
            default:
                outputDefaultName = ArduinoCodeGen.formatAddress(outputFile, outputWord, 0, false);
        }
        outputName = LandSpace.selectedAddressText;

        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        operandFile = LandSpace.selectedFileType;
        operandWord = LandSpace.op2WordOrig;
        operandBit = LandSpace.op2IndexOrig;
        // Same choice for the source, using op2Label.
        switch (operandFile) {
            case TIMER:
                operandDefaultName = LandSpace.op2Label;
                break;
            case COUNTER:
                operandDefaultName = LandSpace.op2Label;
                break;
            case CONTROL:
                operandDefaultName = LandSpace.op2Label;
                break;
            case SYSTEM:
                operandDefaultName = LandSpace.op2Label;
                break;
            default:
                operandDefaultName = ArduinoCodeGen.formatAddress(operandFile, operandWord, 0, false);
        }
        operandName = LandSpace.selectedAddressText;

        // clearSubBlocks ends in refreshTagNames, which replaces outputName and operandName with
        // the ladderData tag for each file and word, or an empty string, so the lookup text
        // assigned above holds only until this call.
        clearSubBlocks();
    }

    /**
     * Linear search with Vector3.equals, which compares components exactly; an empty list yields
     * true. describeValue uses it to declare each contact address once.
     */
    private boolean isNotInList(Array<Vector3> list, Vector3 newVal) {
        boolean notInList = true;
        int count = list.size;

        if (count > 0) {
            for (int i = 0; i < count; i = i + 1) {
                if (newVal.equals(list.get(i))) {
                    notInList = false;
                }
            }
        }

        return notInList;
    }

    /**
     * Sets the leftmost slot of every rung to the rail state; an empty rungs array does nothing.
     */
    private void setLeftRail(boolean newState) {
        int count = rungs.size;

        if (count > 0) {
            for (int i = 0; i < count; i = i + 1) {
                rungs.get(i).subBlocks.get(0).setEnergized(newState);
            }
        }
    }

    /**
     * Energizes slots 8 to 11 on both rungs, so at least two rungs with twelve sub-blocks each
     * must exist.
     */
    private void setFirstOutputs(boolean newState) {
        for (int i = 8; i < 12; i = i + 1) {
            rungs.get(0).subBlocks.get(i).setEnergized(newState);
            rungs.get(1).subBlocks.get(i).setEnergized(newState);
        }

    }

    /**
     * Energizes slots 12 and 13 of rung 0, which must therefore hold at least fourteen sub-blocks.
     */
    private void setSecondOutputs(boolean newState) {
        for (int i = 12; i <= 13; i = i + 1) {
            rungs.get(0).subBlocks.get(i).setEnergized(newState);
        }
    }

    /**
     * True only for the four contact tools. In that case it also sets hitRange to 15; for any
     * other tool hitRange keeps its previous value.
     */
    public boolean isContactTool() {
        boolean canBuild = false;

        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15;
                canBuild = true;
                break;
        }

        return canBuild;
    }

    /**
     * Looks up a tag by file and word only; the bit takes no part. getName is read right after a
     * true hasName for the same address. A missing tag becomes an empty string, so formatLabel and
     * the hover labels fall back to the formatted address.
     */
    public void refreshTagNames() {
        //verify output tag
        if (LandSpace.ladderData.hasName(outputFile, outputWord)) {
            outputName = LandSpace.ladderData.getName();
        }
        else {
            outputName = "";
        }
        //verify operand tag
        if (LandSpace.ladderData.hasName(operandFile, operandWord)) {
            operandName = LandSpace.ladderData.getName();
        }
        else {
            operandName = "";
        }

    }

    /**
     * Generates code for the block. For Arduino it appends a definition void tanR<row>r<col>() to
     * LandSpace.functionCode and its prototype to LandSpace.prototypeCode, then returns a call
     * guarded by if(!inJump) for the caller to place; row 2, column 5 gives tanR2r5.
     */
    @Override
    public String describeValue(int rowNumber, int colNumber, float fillWidth) {
        StringBuilder boolLine = new StringBuilder();
        StringBuilder fullLine = new StringBuilder();
        StringBuilder jumpLine = new StringBuilder();
        Array<Vector3> addresses = new Array<>();
        Array<String> localBits = new Array<>();
        Array<String> lines = new Array<>();
        String code = new String();
        char boolChar;
        boolean addBit = false;
        LandSpace.TypeFile contactFile;
        int columnInt = 0;
        int rowInt = 0;
        int bitInt = 0;
        String bitName = "";
        boolean canCalculate = false;

        //create a subroutine instead
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                fullLine.append("void tanR" + rowNumber + "r" + colNumber + "(){");

                LandSpace.prototypeCode.append("void tanR" + rowNumber + "r" + colNumber + "();");
                LandSpace.prototypeCode.append("\n");

                jumpLine.append("\t");
                jumpLine.append("if(!inJump)");
                jumpLine.append("\n");
                jumpLine.append("\t");
                jumpLine.append("\t");
                jumpLine.append("\t");
                jumpLine.append("tanR" + rowNumber + "r" + colNumber + "();");

                break;
            case MICROPYTHON:
                break;
        }
        fullLine.append(" \n");

        fullLine.append(" \n");

        //use local bools, fill with values based on contact conditions
        for (int i = 1; i < 8; i = i + 1) {

            canCalculate = false;
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    canCalculate = true;
                    break;
                case NC:
                    canCalculate = true;
                    break;
                case RISING:
                    canCalculate = true;
                    break;
                case FALLING:
                    canCalculate = true;
                    break;
            }


            //build a new bit if needed
            if (canCalculate) {
                contactFile = rungs.get(0).subBlocks.get(i).fileType;
                boolChar = LadderLogic.toFileLetter(contactFile);
                // The address triple is file code, the contact's column and its row, and the same
                // parts form the local name: letter L, column 3, row 2 gives L3_2.
                columnInt = LadderLogic.toFileCode(contactFile);
                rowInt = rungs.get(0).subBlocks.get(i).column;
                bitInt = rungs.get(0).subBlocks.get(i).row;

                // addresses and localBits are appended together only when addBit is set, so entry
                // k of one names entry k of the other. A repeated address is declared once but
                // still joins the chain again: NO and NC on L3_2 give L3_2 & !L3_2 from one
                // declaration.
                addBit = false;
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:

                        if (isNotInList(addresses, new Vector3(columnInt, rowInt, bitInt))) {
                            addresses.add(new Vector3(columnInt, rowInt, bitInt));
                            addBit = true;
                        }
                        //create description of contact
                        bitName = String.valueOf(boolChar) + rowInt + "_" + bitInt;
                        if (addBit) {
                            localBits.add(bitName);
                        }

                        if (boolLine.length() > 0) {
                            boolLine.append(" &");
                        }

                        boolLine.append(" " + bitName);
                        break;
                    case NC:

                        if (isNotInList(addresses, new Vector3(columnInt, rowInt, bitInt))) {
                            addresses.add(new Vector3(columnInt, rowInt, bitInt));
                            addBit = true;
                        }

                        //create description of contact
                        bitName = String.valueOf(boolChar) + rowInt + "_" + bitInt;
                        if (addBit) {
                            localBits.add(bitName);
                        }

                        if (boolLine.length() > 0) {
                            boolLine.append(" &");
                        }

                        boolLine.append(" !" + bitName);
                        break;
                    case RISING:

                        // Edge contacts use a slot code from getSlotCode in place of the file
                        // code. A rising contact on the same address as a plain contact therefore
                        // gets its own triple and its own name with suffix rs, or fl for falling.
                        columnInt = LadderLogic.getSlotCode(columnInt, true);

                        if (isNotInList(addresses, new Vector3(columnInt, rowInt, bitInt))) {
                            addresses.add(new Vector3(columnInt, rowInt, bitInt));
                            addBit = true;
                        }
                        //create description of contact
                        bitName = String.valueOf(boolChar) + rowInt + "_" + bitInt + "rs";
                        if (addBit) {
                            localBits.add(bitName);
                        }

                        if (boolLine.length() > 0) {
                            boolLine.append(" &");
                        }

                        boolLine.append(" " + bitName);
                        break;
                    case FALLING:

                        columnInt = LadderLogic.getSlotCode(columnInt, false);

                        if (isNotInList(addresses, new Vector3(columnInt, rowInt, bitInt))) {
                            addresses.add(new Vector3(columnInt, rowInt, bitInt));
                            addBit = true;
                        }
                        //create description of contact
                        bitName = String.valueOf(boolChar) + rowInt + "_" + bitInt + "fl";
                        if (addBit) {
                            localBits.add(bitName);
                        }

                        if (boolLine.length() > 0) {
                            boolLine.append(" &");
                        }

                        boolLine.append(" " + bitName);
                        break;
                }

            }
        }

        //if no contacts, lineState is always true
        if (boolLine.length() > 0) {

            // For Arduino the chain becomes one statement, such as bool lineState = L3_2 & !L4_0;.
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    boolLine.insert(0, "bool lineState = ");
                    boolLine.append(";");
                    break;
                case MICROPYTHON:
                    break;
            }
            //set the lineState boolean
            lines.add(boolLine.toString());
        }
        else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    boolLine.append("bool lineState = true;");
                    break;
                case MICROPYTHON:
                    break;
            }
            //set the lineState boolean
            lines.add(boolLine.toString());
        }

        //create bit defines
        int countBits = addresses.size;
        // Declarations are emitted before the lineState line, in the order the addresses were
        // first met, because the chain reads them.
        if (countBits > 0) {
            for (int k = 0; k < countBits; k = k + 1) {
                //read bit
                columnInt = (int) addresses.get(k).x;
                rowInt = (int) addresses.get(k).y;
                bitInt = (int) addresses.get(k).z;

                //create reading as bool
                fullLine.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // For Arduino each distinct address becomes bool <name> = getBitWord(code,
                        // column, row); for edge contacts the code is the slot code.
                        fullLine.append("bool " + localBits.get(k) + " = getBitWord(" + columnInt + ", " + rowInt + ", " + bitInt + ");");
                        break;
                    case MICROPYTHON:
                        fullLine.append(localBits.get(k) + " = getBitWord(" + columnInt + ", " + rowInt + ", " + bitInt + ")");
                        break;
                }
                fullLine.append("\n");
            }
        }

        //create boolean chain
        int countLines = lines.size;
        if (countLines > 0) {
            for (int j = 0; j < countLines; j = j + 1) {
                fullLine.append("\t");
                fullLine.append(lines.get(j));
                fullLine.append("\n");
            }

        }

        // Inside the guard the source is loaded into float tempA, replaced by tan(tempA) and
        // stored with a cast chosen by the destination type: none for REAL, int32_t for DINT,
        // int16_t for any other type. The integer casts truncate, so tan(1.0) ≈ 1.557 becomes 1.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                fullLine.append("\n");
                fullLine.append("\tif(lineState){\n");
                fullLine.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(operandFile, operandWord, operandBit, true, false, false));
                fullLine.append("\n");
                fullLine.append("\t\ttempA = tan(tempA);\n");
                fullLine.append("\n");

                switch (outputFile) {
                    case REAL:
                        fullLine.append("\t\t" + ArduinoCodeGen.variableExpression(outputFile, outputWord, outputBit, false, true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        fullLine.append("\t\t" + ArduinoCodeGen.variableExpression(outputFile, outputWord, outputBit, false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    default:
                        fullLine.append("\t\t" + ArduinoCodeGen.variableExpression(outputFile, outputWord, outputBit, false, true, false) + " = (int16_t)tempA;\n");
                }
                fullLine.append("\t}\n");
                fullLine.append("}\n");
                break;
        }

        //copy to use
        code = fullLine.toString();

        // The subroutine body goes to the shared function buffer; only the call text is returned.
        LandSpace.functionCode.append(code);
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return jumpLine.toString();
    }

    /**
     * Returns the text for a label slot. A non-zero subIndex defers to that rung's name tag. For
     * subIndex 0, layer 0 picks the destination and layer 1 the source, preferring the tag name
     * and falling back to the formatted address; any other layer gives an empty string.
     */
    @Override
    public String formatLabel(int rowNumber, int subIndex, int layerValue) {
        String tag = "";

        if (subIndex != 0) {
            //load name using sub object
            tag = rungs.get(rowNumber).getNameTag(subIndex);
        }
        else {
            switch (layerValue) {
                case 0:
                    if (!outputName.equals("")) {
                        tag = outputName;
                    }
                    else {
                        tag = outputDefaultName;
                    }
                    break;
                case 1:
                    if (!operandName.equals("")) {
                        tag = operandName;
                    }
                    else {
                        tag = operandDefaultName;
                    }
                    break;
            }
        }

        return tag;
    }

    /**
     * In simulation, the left rail is powered and the contacts evaluated only under the SIMULATION
     * menu action; otherwise the rail is switched off. Every rung then resets its sub-blocks, and
     * in add mode a press with a contact tool may drop a contact.
     */
    @Override
    public void updateLayout(float touchWorldX, boolean possiblePress, float touchWorldY, float touchDownY, int layerPos, boolean inSim) {
        if (inSim) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                //update all subblocks with left rail enabled
                setLeftRail(true);
                //update all left rail elements
                evaluateRung();
            }
            else {
                setLeftRail(false);
            }
        }

        //reset
        for (RungLine rung : rungs) {
            rung.resetSubBlocks();
        }

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            //cache current edit action
            LandSpace.postEditAction = LandSpace.editAction;

            if (isContactTool()) {
                //click down only
                if (possiblePress) {

                    if (!LandSpace.dragging) {

                        // hitRange is 15 here because isContactTool just returned true, so the tap
                        // must fall between 0.6 and 15 in world Y.
                        if ((touchWorldY < hitRange) && (touchWorldY > 0.6f)) {
                            int subIndex = indexAtY(touchWorldY);
                            int rowIndex = subBlockIndexAt(touchDownY);

                            //check if connectable
                            if (subIndex > -1) {
                                if (rowIndex > -1) {
                                    // A contact goes only into an empty slot whose line object is
                                    // LINE, and it is created as an INPUT contact at word 0, bit
                                    // 0.
                                    if (rungs.get(rowIndex).subBlocks.get(subIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                                        if (rungs.get(rowIndex).subBlocks.get(subIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                            rungs.get(rowIndex).subBlocks.get(subIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                            LandSpace.placedTool = LandSpace.selectedTool;
                                            //remember where the contact was placed
                                            LandSpace.selectedLine = layerPos;
                                            LandSpace.placedLine = rowIndex;
                                            LandSpace.placedColumn = subIndex;
                                        }

                                        // IDLE and layoutChanged are set whenever the slot is
                                        // empty, even when it is not a line and nothing is placed,
                                        // so the tap still ends the add action.
                                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                                        LandSpace.layoutChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Slot 0 carries the block itself: a pending comment is applied and cleared, otherwise the
     * addresses are reloaded from the shared LandSpace fields. Any other slot is reset on its
     * rung.
     */
    @Override
    public void isConnectable(int rowNum, int subNum) {
        //update file number and format string
        if (subNum == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else {
                //update all tag information
                loadTags();
            }
        }
        else {
            rungs.get(rowNum).resetSubBlock(subNum);
        }
    }

    /**
     * Draws every sub-block of every rung, then, in comment mode, the comment background last so
     * it is drawn over them.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batchDraw) {
        for (int i = 0; i < rungs.size; i = i + 1) {

            for (LadderElementSprite sub : rungs.get(i).subBlocks) {
                sub.draw(batchDraw);
            }
        }

        if (LandSpace.commentMode) {
            commentBackground.draw(batchDraw);
        }
    }

    /**
     * Stores the new bounds and passes them to each rung with the rung's own index rather than the
     * block index. The comment background is placed one scale unit to the right and made one scale
     * unit wider.
     */
    @Override
    public void reposition(Vector2 pos, Vector2 dim, int index) {
        //reposition block
        startPosition = pos;
        endPosition = dim;
        baseIndex = index;
        int rungCount = rungs.size;
        if (rungCount > 0) {
            for (int i = 0; i < rungCount; i = i + 1) {
                rungs.get(i).reposition(pos, dim, i);
            }
        }

        Vector2 nextPos = new Vector2(pos.x + (LandSpace.scaleFactor * 1), pos.y);
        commentBackground.setPositions(nextPos, new Vector2(dim.x + (LandSpace.scaleFactor * 1), dim.y));
    }

    @Override
    public boolean resetSubBlock(int row) {

        return false;
    }

    @Override
    public float getStart(int value) {
        float start = 0.0f;

        return start;
    }

    /**
     * Returns a file code: from the rung for a non-zero subIndex, else from the destination (layer
     * 0) or source (layer 1) file; other layers give 0.
     */
    @Override
    public int findSubBlock(int rowNumber, int subIndex, int layerValue) {
        int fileCode = 0;

        if (subIndex != 0) {
            //load file code using sub object
            fileCode = rungs.get(rowNumber).getWord(subIndex);
        }
        else {
            switch (layerValue) {
                case 0:
                    fileCode = LadderLogic.toFileCode(outputFile);
                    break;
                case 1:
                    fileCode = LadderLogic.toFileCode(operandFile);
                    break;
            }
        }

        return fileCode;
    }

    /**
     * Same scheme as findSubBlock, returning the word instead of the file code.
     */
    @Override
    public int countSubBlocks(int rowNumber, int subIndex, int layerValue) {
        int bits = 0;

        if (subIndex != 0) {
            //load word using sub object
            bits = rungs.get(rowNumber).getBit(subIndex);
        }
        else {
            switch (layerValue) {
                case 0:
                    bits = outputWord;
                    break;
                case 1:
                    bits = operandWord;
                    break;
            }
        }

        return bits;
    }

    /**
     * Performs the simulated tangent while the simulation is not paused. It ANDs slots 1 to 7 of
     * rung 0 through the cached state methods, with the same edge rules as evaluateRung but
     * without energizing anything. When every contact passes, it writes tan of the source to the
     * destination; Math.tan takes radians, so a source of 1 writes about 1.5574.
     */
    @Override
    public void setScrollY(float newPos) {
        //refresh value if the line is active
        if (!LandSpace.simulationPaused) {
            boolean lastState = true;

            for (int i = 1; i < 8; i = i + 1) {

                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:

                        if (!rungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            lastState = false;
                        }
                        break;
                    case NC:

                        if (rungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            lastState = false;
                        }
                        break;
                    case RISING:

                        // The previous state is read before checkActiveCached, as in evaluateRung.
                        boolean oldState = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean newState = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!newState && oldState) || (newState && oldState) || (!newState && !oldState)) {
                            lastState = false;
                        }
                        break;
                    case FALLING:

                        boolean previousState = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean currentState = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if ((currentState && !previousState) || (currentState && previousState) || (!currentState && !previousState)) {
                            lastState = false;
                        }
                        break;
                }
            }

            if (lastState) {
                double angleRad = LandSpace.ladderData.readValue(operandFile, operandWord, operandBit);
                float power = (float)Math.tan(angleRad);
                //copy value
                LandSpace.ladderData.writeValue(outputFile, outputWord, outputBit, power);

            }
        }
    }

    @Override
    public void toggleSubBlock(int rowNumber, int subIndex) {
    }

    /**
     * Registers with ArduinoCodeGen each address the generated code uses: every contact address
     * with flag true, then the destination and source with flag false, all tagged with the given
     * row and sub index.
     */
    @Override
    public void setSubBlockValue(int rowNumber, int subIndex, float newValue) {
        //register the addresses used by the contacts
        for (int i = 1; i < 8; i = i + 1) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, rowNumber, subIndex);

                    break;
                case NC:

                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, rowNumber, subIndex);
                    break;
                case RISING:

                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, rowNumber, subIndex);
                    break;
                case FALLING:

                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, rowNumber, subIndex);
                    break;
            }
        }

        //register output address
        ArduinoCodeGen.emitAddressForBoards(outputFile, outputWord, outputBit, false, rowNumber, subIndex);

        //register operand address
        ArduinoCodeGen.emitAddressForBoards(operandFile, operandWord, operandBit, false, rowNumber, subIndex);
    }

    /**
     * Same scheme as findSubBlock, returning the bit.
     */
    @Override
    public int getSubBlockState(int rowNumber, int colNumber, int layerPos) {
        int colState = 0;

        if (colNumber != 0) {
            //load bit using sub object
            colState = rungs.get(rowNumber).getBitEnabled(colNumber);
        }
        else {
            switch (layerPos) {
                case 0:
                    colState = outputBit;
                    break;
                case 1:
                    colState = operandBit;
                    break;
            }
        }

        return colState;
    }

    @Override
    public void clearSubBlock(int row, int layerPos) {
    }

    /**
     * Delegates to activateSubBlock on the addressed rung.
     */
    @Override
    public void removeSubBlock(int row, int col) {
        rungs.get(row).activateSubBlock(col);
    }

    /**
     * Returns (rung index, sub index) for the first rung, scanning from rung 0, whose
     * indexContaining finds a hit; returns (-1, -1) when no rung matches or there are no rungs.
     */
    @Override
    public Vector2 getPointAt(float touchWorldX, float touchDownY) {
        float subIndex = -1;
        int rowIndex = -1;

        int rungCount = rungs.size;

        Vector2 labeledPoint = new Vector2(-1, -1);

        if (rungCount > 0) {
            for (int i = 0; i < rungCount; i = i + 1) {
                //check sub blocks in rung
                subIndex = rungs.get(i).indexContaining(touchWorldX, touchDownY);
                //stop searching after first found
                if (subIndex != -1) {

                    rowIndex = i;
                    labeledPoint.x = rowIndex;
                    labeledPoint.y = subIndex;
                    break;
                }


            }
        }
        return labeledPoint;
    }

    /**
     * Works like getPointAt but uses indexNear. A hit on rung 0 also turns a selected sub-rung,
     * coil, negated coil, latch or unlatch tool into a plain RUNG in the shared selection, leaving
     * other tools as they are.
     */
    @Override
    public Vector2 getCornerPoint(float touchWorldX, float touchDownY) {
        float subIndex = -1;
        int rowIndex = -1;

        int rungCount = rungs.size;

        Vector2 labeledPoint = new Vector2(-1, -1);

        if (rungCount > 0) {
            for (int i = 0; i < rungCount; i = i + 1) {
                //check sub blocks in rung
                subIndex = rungs.get(i).indexNear(touchWorldX, touchDownY);
                //stop searching after first found
                if (subIndex != -1) {
                    //store row with connection point
                    rowIndex = i;
                    labeledPoint.x = rowIndex;
                    labeledPoint.y = subIndex;

                    if (rowIndex == 0) {
                        //outputs on the first rung become a rung
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                        }
                    }

                    //stop searching after first nearest point found
                    break;
                }

            }
        }

        return labeledPoint;
    }

    /**
     * Rebuilds both label lists from scratch on each call, so labels never accumulate, and always
     * returns true. commentLabels gets the wrapped comment inside block-comment markers.
     * hoverLabels gets the hits from every touched rung plus fixed captions and values placed at
     * offsets from slots 9, 8 and 11 of rung 0.
     */
    @Override
    public boolean containsPoint(float touchWorldX, float touchDownY) {
        boolean inc = true;

        //clear list of subs
        commentLabels.clear();

        //add comment
        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(touchWorldX, touchDownY, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        //clear list of subs
        hoverLabels.clear();
        int rungCount = rungs.size;

        if (rungCount > 0) {
            for (int i = 0; i < rungCount; i = i + 1) {
                //check sub blocks in rung
                boolean touchInRung = rungs.get(i).collectHits(touchWorldX, touchDownY);

                if (touchInRung) {
                    //add sub blocks to hover based on touch position
                    hoverLabels.addAll(rungs.get(i).getHits());
                }
            }
        }

        Vector2 labelPoint;
        // Offsets from slot 9: TAN at (-2, -5), the caption at (-44, -40), then Destination and
        // Source x at y -75 and -135.
        labelPoint = rungs.get(0).getPoint(9, touchWorldX, touchDownY);

        //move down
        labelPoint.x = labelPoint.x - 2;
        labelPoint.y = labelPoint.y - 5;

        hoverLabels.add(new LabeledPoint(0, new Vector2(labelPoint.x, labelPoint.y), "TAN"));

        labelPoint = rungs.get(0).getPoint(9, touchWorldX, touchDownY);

        //move left
        labelPoint.x = labelPoint.x - 44;
        labelPoint.y = labelPoint.y - 40;

        hoverLabels.add(new LabeledPoint(3, new Vector2(labelPoint.x, labelPoint.y), "Tangent tan(x)"));
        //move down
        labelPoint.y = labelPoint.y - 35;

        hoverLabels.add(new LabeledPoint(3, new Vector2(labelPoint.x, labelPoint.y), "Destination"));

        //move down
        labelPoint.y = labelPoint.y - 60;

        hoverLabels.add(new LabeledPoint(3, new Vector2(labelPoint.x, labelPoint.y), "Source x"));

        //move to enable input
        labelPoint = rungs.get(0).getPoint(8, touchWorldX, touchDownY);

        //move left
        labelPoint.x = labelPoint.x - 38;
        labelPoint.y = labelPoint.y - 45;

        // EN sits at (-38, -45) from slot 8.
        hoverLabels.add(new LabeledPoint(5, new Vector2(labelPoint.x, labelPoint.y), "EN"));

        //move to output
        labelPoint = rungs.get(0).getPoint(11, touchWorldX, touchDownY);

        //move right
        labelPoint.x = labelPoint.x + 30;
        //move down
        labelPoint.y = labelPoint.y - 75;
        // Destination gets the formatted name
        String defOut = outputDefaultName;
        // From slot 11 at (+30, -75) come the destination name, its value, the source name and the
        // source value, each 30 units lower. Values are read from ladderData on every call, so
        // they show the current simulation state.
        String nameOut = (!outputName.equals(""))?outputName:defOut;
        hoverLabels.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), nameOut));

        //move down
        labelPoint.y = labelPoint.y - 30;
        // Destination gets the float value
        hoverLabels.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), "" + LandSpace.ladderData.readValue(outputFile, outputWord, outputBit)));

        //move down
        labelPoint.y = labelPoint.y - 30;
        // Source gets the formatted name
        String defPP = operandDefaultName;
        String namePP = (!operandName.equals(""))?operandName:defPP;
        hoverLabels.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), namePP));

        //move down
        labelPoint.y = labelPoint.y - 30;
        // Source gets the float value
        hoverLabels.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), "" + LandSpace.ladderData.readValue(operandFile, operandWord, operandBit)));

        return inc;
    }

    /**
     * Builds rung 0 with the inherited subBlockCount and COMMENT in slot 0, then rung 1 with count
     * 1, leaving subBlockCount at 2. Defaults are INT word 0 for the destination and INT word 1
     * for the source, with empty tag names so the formatted addresses show.
     */
    @Override
    protected void initLayout() {
        rungs = new Array<>();

        //create comment
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        //set comment
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        //create rung
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));

        subBlockCount = subBlockCount + 1;

        //update block type to tan
        blockType = LandSpace.SubObj.TAN;

        lineStyle = LandSpace.Direction.RIGHT;

        hoverLabels = new Array<>();
        commentLabels = new Array<>();
        outputFile = LandSpace.TypeFile.INT;
        outputWord = 0;
        outputBit = 0;
        outputDefaultName = ArduinoCodeGen.formatAddress(outputFile, outputWord, 0, false);
        outputName = "";
        operandFile = LandSpace.TypeFile.INT;
        operandWord = 1;
        operandBit = 0;
        operandDefaultName = ArduinoCodeGen.formatAddress(operandFile, operandWord, 0, false);
        operandName = "";
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isEditable() {

        return false;
    }

    /**
     * Copies the block into the shared editing state. It clears the ArduinoCodeGen records and
     * adds the destination first and the source second. It then saves bounds and text and appends
     * one save per rung to LandSpace.savedRungs, which this method does not clear.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(outputFile, outputWord, outputBit, outputName, outputDefaultName, false, 0.0f, (short) 0);
        ArduinoCodeGen.addRecord(operandFile, operandWord, operandBit, operandName, operandDefaultName, false, 0.0f, (short) 0);

        //save position, index and text
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;

        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int rungCount;
        rungCount = rungs.size;
        if (rungCount > 0) {
            for (int r = 0; r < rungCount; r = r + 1) {
                LandSpace.savedRungs.add(rungs.get(r).toSave());
            }
        }
    }

    /**
     * Restores from the shared editing state. Rung contents are restored only when savedRungs
     * holds exactly one save per rung. Addresses are taken from index 0 for the destination and
     * index 1 for the source, the order in which onSelect records them. The closing clearSubBlocks
     * runs refreshTagNames, which replaces the restored tag names with what ladderData holds.
     */
    @Override
    public void onDeselect() {
        int rungCount;
        rungCount = rungs.size;
        int savedRungs = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        if (rungCount > 0) {
            if (rungCount == savedRungs) {
                for (int r = 0; r < rungCount; r = r + 1) {
                    rungs.get(r).loadSubBlocks(LandSpace.savedRungs.get(r).subBlockSaves);
                }
            }
        }

        //apply changes to function block destination
        outputFile = LandSpace.savedTypes.get(0);
        outputWord = LandSpace.savedWords.get(0);
        outputBit = LandSpace.savedBits.get(0);
        outputName = LandSpace.nameTags.get(0);
        outputDefaultName = LandSpace.variableAddresses.get(0);

        //apply changes to function block source x
        operandFile = LandSpace.savedTypes.get(1);
        operandWord = LandSpace.savedWords.get(1);
        operandBit = LandSpace.savedBits.get(1);
        operandName = LandSpace.nameTags.get(1);
        operandDefaultName = LandSpace.variableAddresses.get(1);

        clearSubBlocks();
    }

    /**
     * Hands out the list that containsPoint filled for the current mode.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        if (LandSpace.commentMode) {
            return commentLabels;
        }
        else {
            return hoverLabels;
        }
    }

    /**
     * Calls updateAll on every rung and then refreshTagNames; loadTags and onDeselect both end
     * here.
     */
    @Override
    public void clearSubBlocks() {
        int rungCount;
        rungCount = rungs.size;
        if (rungCount > 0) {
            for (int r = 0; r < rungCount; r = r + 1) {
                rungs.get(r).updateAll();
            }
        }

        refreshTagNames();
    }
}
