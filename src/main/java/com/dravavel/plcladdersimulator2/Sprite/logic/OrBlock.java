/*
 * Implements a ladder-logic OR instruction: when the series contacts on its first rung line all
 * pass, it bitwise-ORs source A with source B (or a constant) and stores the result in a
 * destination word. It holds three RungLine rows. Row 0 carries the input contacts at elements 1
 * to 7, and elements 8 to 13 are energized from the computed line state. During simulation,
 * updateLayout recomputes the energized display through evaluateInputs, while setScrollY does the
 * data-table write using cached contact states. describeValue and setSubBlockValue turn the same
 * contacts and operands into generated Arduino code and address declarations. Operands come in
 * through LandSpace static fields in loadOperands and are snapshotted and restored by onSelect and
 * onDeselect; clearSubBlocks follows each operand change so the labels are recomputed.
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

/**
 * Each operand is a file type, a word index and a bit. Source B is replaced by constantValue when
 * useConstant is set, and any non-empty custom label is shown in place of the formatted address.
 */
public class OrBlock extends SubBlockBase {

    //destination, source A and source B operands
    private int firstBit, secondBit, thirdBit;
    private int firstIndex, secondIndex, thirdIndex;
    /**
     * When true, source B is the constant below; the third type, index and bit keep whatever
     * values they last had.
     */
    private boolean useConstant;
    /**
     * Kept as a float but cast to int wherever it is used, so 7.9 acts as 7.
     */
    private float constantValue;
    private LandSpace.TypeFile firstType, secondType, thirdType;
    /**
     * The plain labels hold either a formatted address or, for timer, counter, control and system
     * files, the label staged in LandSpace. The custom labels hold a ladderData name or an empty
     * string.
     */
    private String firstCustomLabel, firstLabel, secondCustomLabel, secondLabel, thirdCustomLabel, thirdLabel;

    /**
     * Three rows built in initLayout. Most methods index rows 0 to 2 and elements up to 13
     * directly, so the layout must keep at least that many of each.
     */
    public Array<RungLine> subBlocks;
    /**
     * Upper Y bound for dropping a contact. It stays 0 until canPlaceLine sees a contact tool and
     * sets it to 15.
     */
    private float hitRange;
    /**
     * Overlay labels rebuilt by containsPoint; getSubBlocks returns editItems in comment mode and
     * drawItems otherwise.
     */
    private Array<LabeledPoint> drawItems, editItems;

    public OrBlock(TextureAtlas textureAtlas, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(textureAtlas, startPosition, endPosition, baseIndex);
    }

    /**
     * Computes the rung condition as the series AND of the contacts at elements 1 to 7 of row 0,
     * using live states. Each contact is energized with the running state, so once one contact
     * fails, every later contact is also shown de-energized. Elements holding no contact leave the
     * state unchanged.
     */
    private void evaluateInputs() {
        // Starts true, so a row with no contacts counts as passing.
        boolean lineState = true;
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        lineState = false;
                    }
                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        lineState = false;
                    }
                    break;
                // A rising contact passes only when checkActiveNow is true and getActiveNow is
                // false. The three tests rule out the other three combinations; for example, both
                // true (held on) opens the line.
                case RISING:
                    boolean activeRising1 = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean activeRising2 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (!activeRising2 && activeRising1) lineState = false;
                    if (activeRising2 && activeRising1) lineState = false;
                    if (!activeRising2 && !activeRising1) lineState = false;
                    break;
                // Mirror of the rising case: passes only when checkActiveNow is false and
                // getActiveNow is true.
                case FALLING:
                    boolean activeFalling1 = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean activeFalling2 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (activeFalling2 && !activeFalling1) lineState = false;
                    if (activeFalling2 && activeFalling1) lineState = false;
                    if (!activeFalling2 && !activeFalling1) lineState = false;
                    break;
            }

            //set energized state
            subBlocks.get(0).subBlocks.get(i).setEnergized(lineState);
        }

        //set middle states
        setMiddleStates(lineState);

        //set end states
        setEndStates(lineState);
    }

    /**
     * Copies the operands staged in LandSpace into this block. The lookup by custom label fills
     * LandSpace.selectedFileType and selectedAddressText, so the temp_ fields must be set before each
     * call and the results read right after it.
     */
    private void loadOperands() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        //resolve the custom label typed for the operand
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        firstType = LandSpace.selectedFileType;
        firstIndex = LandSpace.op1WordOrig;
        firstBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands keep the label staged in op1Label. Every
        // other type gets an address formatted from type and word with bit 0, so the bit never
        // shows in that label.
        switch (firstType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                firstLabel = LandSpace.op1Label;
                break;
            default:
                firstLabel = ArduinoCodeGen.formatAddress(firstType, firstIndex, 0, false);
                break;
        }
        // The custom labels captured here are replaced again when clearSubBlocks calls
        // refreshLabels at the end of this method.
        firstCustomLabel = LandSpace.selectedAddressText;

        // Source A repeats the same sequence on the shared LandSpace selection fields, so it has
        // to run after the destination results have been copied out.
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        secondType = LandSpace.selectedFileType;
        secondIndex = LandSpace.op2WordOrig;
        secondBit = LandSpace.op2IndexOrig;
        switch (secondType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                secondLabel = LandSpace.op2Label;
                break;
            default:
                secondLabel = ArduinoCodeGen.formatAddress(secondType, secondIndex, 0, false);
                break;
        }
        secondCustomLabel = LandSpace.selectedAddressText;

        // With a constant, no lookup is made for the third operand and its fields are left
        // untouched.
        if (LandSpace.useConstant1) {
            useConstant = true;
            constantValue = LandSpace.constantA;
        } else {
            useConstant = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            thirdType = LandSpace.selectedFileType;
            thirdIndex = LandSpace.op3WordOrig;
            thirdBit = LandSpace.op3IndexOrig;
            switch (thirdType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    thirdLabel = LandSpace.op3Label;
                    break;
                default:
                    thirdLabel = ArduinoCodeGen.formatAddress(thirdType, thirdIndex, 0, false);
                    break;
            }
            thirdCustomLabel = LandSpace.selectedAddressText;
        }

        //refresh sub blocks and labels
        clearSubBlocks();
    }

    //true if the point is not already in the list
    private boolean isUniquePoint(Array<Vector3> uPoints, Vector3 newPoint) {
        // Uses exact Vector3.equals on whole-number coordinates. The loop does not stop at the
        // first match, so the cost is always linear in the list size.
        boolean bResult = true;
        int i, len;
        len = uPoints.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                if (newPoint.equals(uPoints.get(i)))
                    bResult = false;
            }
        }
        return bResult;
    }

    /**
     * Sets element 0 of every row to the given state; with no rows it does nothing.
     */
    private void setFirstStates(boolean state) {
        int i, len;
        len = subBlocks.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Rows 0, 1 and 2 are addressed directly, so all three rows from initLayout must exist.
     * Elements 8 to 11 of each row take the rung state.
     */
    private void setMiddleStates(boolean state) {
        int i;
        for (i = 8; i < 12; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
            subBlocks.get(1).subBlocks.get(i).setEnergized(state);
            subBlocks.get(2).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Only row 0 has elements 12 and 13, and they take the rung state.
     */
    private void setEndStates(boolean state) {
        int i;
        for (i = 12; i <= 13; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Contacts (NO, NC, rising, falling) are the only tools this block accepts. hitRange is set as
     * a side effect, and only in that case.
     */
    public boolean canPlaceLine() {
        boolean placeable = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                placeable = true;
                hitRange = 15;
                break;
        }
        return placeable;
    }

    /**
     * Each hasName check is followed at once by getName with no arguments, which reads the name
     * for the operand just checked. Source B is refreshed even while a constant is in use.
     */
    public void refreshLabels() {
        //update operands with custom label names
        if (LandSpace.ladderData.hasName(firstType, firstIndex))
            firstCustomLabel = LandSpace.ladderData.getName();
        else
            firstCustomLabel = "";
        if (LandSpace.ladderData.hasName(secondType, secondIndex))
            secondCustomLabel = LandSpace.ladderData.getName();
        else
            secondCustomLabel = "";
        if (LandSpace.ladderData.hasName(thirdType, thirdIndex))
            thirdCustomLabel = LandSpace.ladderData.getName();
        else
            thirdCustomLabel = "";
    }

    /**
     * Generates one Arduino function named orR<prj>r<rung>. Its prototype goes to
     * LandSpace.prototypeCode and its body to LandSpace.functionCode, and the method returns the
     * guarded call line. For prj 1 and rung 3, the prototype is void orR1r3(); and the returned
     * text is a tab, if(!inJump), a newline, three tabs and orR1r3();.
     */
    @Override
    public String describeValue(int prj, int rung, float value) {
        int i, len;
        StringBuilder orRequest = new StringBuilder();
        StringBuilder finalBuilder = new StringBuilder();
        StringBuilder callLine = new StringBuilder();
        // uniquePoints and uniqueStatements gain entries together, so index i in one always
        // matches index i in the other.
        Array<Vector3> uniquePoints = new Array<>();
        Array<String> uniqueStatements = new Array<>();
        // Only one entry is ever added: the lineState declaration.
        Array<String> lineStates = new Array<>();
        String lineLabel = new String();
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                finalBuilder.append("void orR" + prj + "r" + rung + "(){");
                LandSpace.prototypeCode.append("void orR" + prj + "r" + rung + "();");
                LandSpace.prototypeCode.append("\n");
                callLine.append("\t"); //tab indent
                callLine.append("if(!inJump)");
                callLine.append("\n");
                callLine.append("\t"); //tab indent
                callLine.append("\t"); //tab indent
                callLine.append("\t"); //tab indent
                callLine.append("orR" + prj + "r" + rung + "();");
                break;
        }
        finalBuilder.append(" \n"); //second line
        finalBuilder.append(" \n"); //third line

        //read the contacts of the first line
        for (i = 1; i < 8; i++) {
            // Only contacts are read; empty slots and wire segments add nothing to the expression.
            boolean isArduino = false;
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    isArduino = true;
                    break;
                case NC:
                    isArduino = true;
                    break;
                case RISING:
                    isArduino = true;
                    break;
                case FALLING:
                    isArduino = true;
                    break;
            }
            if (isArduino) {
                //address of this contact
                LandSpace.TypeFile boxFileType2 = subBlocks.get(0).subBlocks.get(i).fileType;
                // The variable name is the file letter followed by column, underscore and row;
                // column 3, row 2 gives the letter followed by 3_2.
                lineLabel = String.valueOf(LadderLogic.toFileLetter(boxFileType2));
                int inputWord2 = LadderLogic.toFileCode(boxFileType2);
                int column2 = subBlocks.get(0).subBlocks.get(i).column;
                int row2 = subBlocks.get(0).subBlocks.get(i).row;
                int inputBit2 = 0;
                String utilityString2;
                boolean storeWord2;

                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // The dedup key is (file code, column, row). A repeated contact reuses the
                        // same bool variable but still appears again in the expression.
                        if (isUniquePoint(uniquePoints, new Vector3(inputWord2, column2, row2))) {
                            uniquePoints.add(new Vector3(inputWord2, column2, row2));
                            storeWord2 = true;
                        } else {
                            storeWord2 = false;
                        }
                        utilityString2 = lineLabel + column2 + "_" + row2;
                        if (storeWord2) uniqueStatements.add(utilityString2);
                        // Terms are joined with a single &, so the generated condition is the AND
                        // of all contacts, matching evaluateInputs.
                        if (orRequest.length() > 0)
                            orRequest.append(" &");
                        orRequest.append(" " + utilityString2);
                        break;
                    case NC:
                        if (isUniquePoint(uniquePoints, new Vector3(inputWord2, column2, row2))) {
                            uniquePoints.add(new Vector3(inputWord2, column2, row2));
                            storeWord2 = true;
                        } else {
                            storeWord2 = false;
                        }
                        utilityString2 = lineLabel + column2 + "_" + row2;
                        if (storeWord2) uniqueStatements.add(utilityString2);
                        if (orRequest.length() > 0)
                            orRequest.append(" &");
                        orRequest.append(" !" + utilityString2);
                        break;
                    case RISING:
                        // Edge contacts are keyed and read by the slot code from getSlotCode
                        // instead of the file code. A rising contact and a plain contact on the
                        // same address therefore get separate variables, the rising one suffixed
                        // rs.
                        inputBit2 = LadderLogic.getSlotCode(inputWord2, true);
                        if (isUniquePoint(uniquePoints, new Vector3(inputBit2, column2, row2))) {
                            uniquePoints.add(new Vector3(inputBit2, column2, row2));
                            storeWord2 = true;
                        } else {
                            storeWord2 = false;
                        }
                        utilityString2 = lineLabel + column2 + "_" + row2 + "rs";
                        if (storeWord2) uniqueStatements.add(utilityString2);
                        if (orRequest.length() > 0)
                            orRequest.append(" &");
                        orRequest.append(" " + utilityString2);
                        break;
                    case FALLING:
                        // Falling edges use getSlotCode with false and the suffix fl.
                        inputBit2 = LadderLogic.getSlotCode(inputWord2, false);
                        if (isUniquePoint(uniquePoints, new Vector3(inputBit2, column2, row2))) {
                            uniquePoints.add(new Vector3(inputBit2, column2, row2));
                            storeWord2 = true;
                        } else {
                            storeWord2 = false;
                        }
                        utilityString2 = lineLabel + column2 + "_" + row2 + "fl";
                        if (storeWord2) uniqueStatements.add(utilityString2);
                        if (orRequest.length() > 0)
                            orRequest.append(" &");
                        orRequest.append(" " + utilityString2);
                        break;
                }
            }
        }

        // For two contacts A and B, the second NC, the line becomes bool lineState = A & !B;. With
        // no contacts it becomes bool lineState = true;, so the OR runs on every call.
        if (orRequest.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    orRequest.insert(0, "bool lineState = ");
                    orRequest.append(";");
                    break;
            }
            lineStates.add(orRequest.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    orRequest.append("bool lineState = true;");
                    break;
            }
            lineStates.add(orRequest.toString());
        }

        //add in unique word reads
        len = uniquePoints.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                // x, y and z hold the word (or edge slot code), column and row stored above as
                // floats; casting back to int is exact for these whole numbers.
                int inputWord2 = (int) (uniquePoints.get(i)).x;
                int column2 = (int) (uniquePoints.get(i)).y;
                int row2 = (int) (uniquePoints.get(i)).z;
                finalBuilder.append("\t"); //tab in the transfer
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // Each unique contact is read once into a bool that is declared before the
                        // lineState line, so every variable exists before the expression uses it.
                        finalBuilder.append("bool " + uniqueStatements.get(i) + " = getBitWord(" + inputWord2 + ", " + column2 + ", " + row2 + ");");
                        break;
                    case MICROPYTHON:
                        finalBuilder.append(uniqueStatements.get(i) + " = getBitWord(" + inputWord2 + ", " + column2 + ", " + row2 + ")");
                        break;
                }
                finalBuilder.append("\n");
            }
        }

        //add in all line states
        len = lineStates.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                finalBuilder.append("\t"); //tab in the transfer
                finalBuilder.append(lineStates.get(i));
                finalBuilder.append("\n");
            }
        }

        // Inside the guard, both sources are loaded into 32-bit temporaries, ORed and written
        // back. A constant source B is truncated to int, so 2.9 becomes 2.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                finalBuilder.append("\n");
                finalBuilder.append("\tif(lineState){\n");
                finalBuilder.append("\t\tint32_t tempA = " + ArduinoCodeGen.variableExpression(secondType, secondIndex, secondBit, false, false, true));
                if (useConstant)
                    finalBuilder.append("\t\tint32_t tempB = " + String.valueOf((int) constantValue) + ";\n");
                else
                    finalBuilder.append("\t\tint32_t tempB = " + ArduinoCodeGen.variableExpression(thirdType, thirdIndex, thirdBit, false, false, true));
                finalBuilder.append("\n");
                finalBuilder.append("\t\ttempA |= tempB;\n");
                finalBuilder.append("\n");
                // A DINT destination takes the full 32-bit result. Any other type gets it cast to
                // int16_t, which keeps only the low 16 bits, so 65541 is stored as 5.
                switch (firstType) {
                    case DINT:
                        finalBuilder.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstIndex, firstBit, false, true, false) + " = tempA;\n");
                        break;
                    default:
                        finalBuilder.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstIndex, firstBit, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                finalBuilder.append("\t}\n");
                finalBuilder.append("}\n"); //close out this line
                break;
        }

        //add the final build of text
        LandSpace.functionCode.append(finalBuilder.toString());
        LandSpace.functionCode.append(" \n"); //second line
        LandSpace.functionCode.append(" \n"); //third line
        // Empty for any target other than ARDUINO, since callLine is only filled in that case.
        return callLine.toString();
    }

    /**
     * When subBlock is not 0, the rung argument picks the row and subBlock picks the element whose
     * name tag is returned. When subBlock is 0, position 0, 1 or 2 gives the destination, source A
     * or source B label, preferring the custom name when it is non-empty; any other position gives
     * an empty string.
     */
    @Override
    public String formatLabel(int rung, int subBlock, int position) {
        String labelText = "";
        if (subBlock != 0) {
            //grab appropriate text for input and parameters
            labelText = subBlocks.get(rung).getNameTag(subBlock);
        } else {
            switch (position) {
                case 0:
                    labelText = (!firstCustomLabel.equals("") ? firstCustomLabel : firstLabel);
                    break;
                case 1:
                    labelText = (!secondCustomLabel.equals("") ? secondCustomLabel : secondLabel);
                    break;
                case 2:
                    labelText = (!thirdCustomLabel.equals("") ? thirdCustomLabel : thirdLabel);
                    break;
            }
        }
        return labelText;
    }

    /**
     * With button set, SIMULATION mode energizes the row starts and evaluates the rung; any other
     * mode de-energizes the row starts. Row states are then reset on every call. In ADD mode, a
     * touch may drop the selected contact into an empty wire slot.
     */
    @Override
    public void updateLayout(float targetY, boolean touched, float originY, float originX, int pointer, boolean button) {
        //energize the inputs while simulating
        if (button) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstStates(true);
                evaluateInputs();
            } else
                setFirstStates(false);
        }

        for (RungLine subBlock : subBlocks) {
            subBlock.resetSubBlocks();
        }

        //respond to user inputs by saving variables and setting certain parameters
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            //place the requested contact on an empty line if possible
            if (canPlaceLine() && touched && !LandSpace.stopEditing && originY < hitRange && originY > 0.6f) {
                // The Y coordinate picks the element index and the X coordinate picks the row; -1
                // from either means no slot.
                int i1 = indexAtY(originY);
                int i2 = subBlockIndexAt(originX);
                // Only a slot with no object qualifies. Once it does, the edit returns to IDLE and
                // the layout is flagged as changed, even if the slot is not a wire and nothing
                // gets placed.
                if (i1 > -1 && i2 > -1 && subBlocks.get(i2).subBlocks.get(i1).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                    if (subBlocks.get(i2).subBlocks.get(i1).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                        // The new contact starts on the INPUT file at word 0, bit 0. The tool,
                        // pointer, row and element are recorded in LandSpace.
                        subBlocks.get(i2).subBlocks.get(i1).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                        LandSpace.placedTool = LandSpace.selectedTool;
                        LandSpace.selectedLine = pointer;
                        LandSpace.placedLine = i2;
                        LandSpace.placedColumn = i1;
                    }
                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }
    }

    /**
     * For rung 0, the call either applies a pending comment (clearing the flag first) or loads the
     * operands staged in LandSpace, never both. Any other rung value resets that element of row
     * prj.
     */
    @Override
    public void isConnectable(int prj, int rung) {
        if (rung == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            subBlocks.get(prj).resetSubBlock(rung);
        }
    }

    /**
     * Draws every element of every row, then the comment background last so it lies over them in
     * comment mode.
     */
    @Override
    public void draw(Batch batcher) {
        int i;
        for (i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite subBlock : subBlocks.get(i).subBlocks) {
                subBlock.draw(batcher);
            }
        }

        if (LandSpace.commentMode) {
            commentBackground.draw(batcher);
        }
    }

    /**
     * Each row is repositioned with its position in the list as its index, so the rows keep
     * indices 0 to 2.
     */
    @Override
    public void reposition(Vector2 newStart, Vector2 newEnd, int newIndex) {
        startPosition = newStart;
        endPosition = newEnd;
        baseIndex = newIndex;
        //go through and reposition sub blocks...
        int i, len;
        len = subBlocks.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                subBlocks.get(i).reposition(startPosition, endPosition, i);
            }
        }

        //reposition the comment background (add slight shift to right)
        commentBackground.setPositions(new Vector2(startPosition.x + (1.0f * LandSpace.scaleFactor), startPosition.y),
                new Vector2(endPosition.x + (1.0f * LandSpace.scaleFactor), endPosition.y));
    }

    /**
     * Reports whether operand 2, source B, is a constant; every other operand gives false.
     */
    @Override
    public boolean resetSubBlock(int prj) {
        boolean isConstant = false;
        switch (prj) {
            case 2:
                isConstant = useConstant;
                break;
        }
        return isConstant;
    }

    /**
     * Gives the constant for operand 2 and 0 for any other operand. Operand 2 returns the stored
     * value even when no constant is in use.
     */
    @Override
    public float getStart(int prj) {
        float value = 0;
        switch (prj) {
            case 2:
                value = constantValue;
                break;
        }
        return value;
    }

    /**
     * For rung 0, returns the file code of the operand's type (0 destination, 1 source A, 2 source
     * B). Otherwise it returns the word of element rung in row prj. Unknown operands give 0.
     */
    @Override
    public int findSubBlock(int prj, int rung, int operand) {
        int word = 0;
        //operand must be returned
        if (rung != 0) {
            word = subBlocks.get(prj).getWord(rung);
        } else {
            switch (operand) {
                case 0:
                    word = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    word = LadderLogic.toFileCode(secondType);
                    break;
                case 2:
                    word = LadderLogic.toFileCode(thirdType);
                    break;
            }
        }
        return word;
    }

    @Override
    public void toggleSubBlock(int prj, int rung) {
    }

    /**
     * Does the data-table write for one scan. It re-evaluates the contacts with cached states
     * rather than the live ones used by evaluateInputs, and when they all pass it stores source A
     * OR source B in the destination.
     */
    @Override
    public void setScrollY(float value) {
        int i;

        // Skipped while the scan is stopped (a TND was true earlier in the pass), so the data
        // table is not written.
        if (!LandSpace.simulationPaused) {
            //determine if multiple inputs are high
            boolean linesHigh = true;
            // Same series AND and edge rules as evaluateInputs, but nothing is energized here.
            for (i = 1; i < 8; i++) {
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(i).checkActiveCached())
                            linesHigh = false;
                        break;
                    case NC:
                        if (subBlocks.get(0).subBlocks.get(i).checkActiveCached())
                            linesHigh = false;
                        break;
                    case RISING:
                        boolean activeRising1 = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean activeRising2 = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (!activeRising2 && activeRising1) linesHigh = false;
                        if (activeRising2 && activeRising1) linesHigh = false;
                        if (!activeRising2 && !activeRising1) linesHigh = false;
                        break;
                    case FALLING:
                        boolean activeFalling1 = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean activeFalling2 = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (activeFalling2 && !activeFalling1) linesHigh = false;
                        if (activeFalling2 && activeFalling1) linesHigh = false;
                        if (!activeFalling2 && !activeFalling1) linesHigh = false;
                        break;
                }
            }

            if (linesHigh) {
                // Example: source A of 12 (1100) and source B of 10 (1010) give 14 (1110) in the
                // destination.
                int tempA = LandSpace.ladderData.getWord(secondType, secondIndex, secondBit);
                int sourceB = 0;
                if (useConstant) {
                    // Records in LandSpace whether source B came from a constant, or else its file
                    // type, before the value is taken.
                    LandSpace.lastOperandConstant = true;
                    sourceB = (int) constantValue;
                } else {
                    LandSpace.lastOperandConstant = false;
                    LandSpace.lastOperandType = thirdType;
                    sourceB = LandSpace.ladderData.getWord(thirdType, thirdIndex, thirdBit);
                }
                tempA = tempA | sourceB;
                LandSpace.ladderData.setWord(firstType, firstIndex, firstBit, tempA);
            }
        }
    }

    /**
     * Emits address declarations for every contact on row 0 with the flag true, then for the
     * operands with the flag false. Source B is skipped when it is a constant, since there is no
     * address behind it.
     */
    @Override
    public void setSubBlockValue(int prj, int rung, float value) {
        int i;
        //emit the addresses of the contacts
        for (i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType, subBlocks.get(0).subBlocks.get(i).column, subBlocks.get(0).subBlocks.get(i).row, true, prj, rung);
                    break;
            }
        }

        //emit all the other addresses
        ArduinoCodeGen.emitAddressForBoards(firstType, firstIndex, firstBit, false, prj, rung);
        ArduinoCodeGen.emitAddressForBoards(secondType, secondIndex, secondBit, false, prj, rung);
        if (!useConstant) {
            ArduinoCodeGen.emitAddressForBoards(thirdType, thirdIndex, thirdBit, false, prj, rung);
        }
    }

    /**
     * For rung 0, returns the word index of operand 0, 1 or 2. Otherwise it returns the bit of
     * element rung in row prj. Unknown operands give 0.
     */
    @Override
    public int countSubBlocks(int prj, int rung, int operand) {
        int size = 0;
        if (rung != 0) {
            size = subBlocks.get(prj).getBit(rung);
        } else {
            switch (operand) {
                case 0:
                    size = firstIndex;
                    break;
                case 1:
                    size = secondIndex;
                    break;
                case 2:
                    size = thirdIndex;
                    break;
            }
        }
        return size;
    }

    /**
     * Calls activateSubBlock on row prj for element rung.
     */
    @Override
    public void removeSubBlock(int prj, int rung) {
        subBlocks.get(prj).activateSubBlock(rung);
    }

    /**
     * For rung 0, returns the bit of the chosen operand. Otherwise it returns getBitEnabled for
     * element rung in row prj. Unknown operands give 0.
     */
    @Override
    public int getSubBlockState(int prj, int rung, int operand) {
        int action = 0;
        if (rung != 0) {
            action = subBlocks.get(prj).getBitEnabled(rung);
        } else {
            switch (operand) {
                case 0:
                    action = firstBit;
                    break;
                case 1:
                    action = secondBit;
                    break;
                case 2:
                    action = thirdBit;
                    break;
            }
        }
        return action;
    }

    @Override
    public void clearSubBlock(int prj, int rung) {
    }

    /**
     * Tries rows from 0 upward and returns (row, element) for the first row whose indexContaining
     * reports a hit. Returns (-1, -1) when none does.
     */
    @Override
    public Vector2 getPointAt(float originX, float originY) {
        Vector2 indices = new Vector2(-1, -1);
        int i, len;
        float check;
        len = subBlocks.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                check = subBlocks.get(i).indexContaining(originX, originY);
                if (check != -1) {
                    indices.x = i;
                    indices.y = check;
                    break;
                }
            }
        }
        return indices;
    }

    /**
     * Same search as getPointAt, but uses indexNear.
     */
    @Override
    public Vector2 getCornerPoint(float startX, float startY) {
        Vector2 indices = new Vector2(-1, -1);
        int i, len;
        float check;
        len = subBlocks.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                check = subBlocks.get(i).indexNear(startX, startY);
                if (check != -1) {
                    indices.x = i;
                    indices.y = check;
                    // A hit on row 0 while a sub-rung, coil, negated coil, latch or unlatch is
                    // selected changes the selection to RUNG. Other selections, and hits on other
                    // rows, are left as they are.
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            }
        }
        return indices;
    }

    /**
     * Rebuilds both overlay lists for the given point and always returns true. The text is placed
     * at fixed offsets from the screen points of row 0 elements 8, 9 and 11, so it moves with
     * those elements.
     */
    @Override
    public boolean containsPoint(float newX, float newY) {
        Vector2 temp;
        int i, len;

        editItems.clear();
        editItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(newX, newY, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        drawItems.clear();
        len = subBlocks.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                if (subBlocks.get(i).collectHits(newX, newY))
                    drawItems.addAll(subBlocks.get(i).getHits());
            }
        }

        //show OR
        temp = subBlocks.get(0).getPoint(9, newX, newY);
        temp.x -= 2;
        temp.y -= 5;
        drawItems.add(new LabeledPoint(0, new Vector2(temp.x, temp.y), "OR"));

        //show equivalency (A | B)
        temp = subBlocks.get(0).getPoint(9, newX, newY);
        // temp is fetched again because the OR caption shifted the previous copy. The four
        // captions below step down by 40, then 35, then 60 and 60 units.
        temp.x -= 44;
        temp.y -= 40;
        drawItems.add(new LabeledPoint(3, new Vector2(temp.x, temp.y), "OR (A | B)"));
        temp.y -= 35;
        drawItems.add(new LabeledPoint(3, new Vector2(temp.x, temp.y), "Destination"));
        temp.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(temp.x, temp.y), "Source A"));
        temp.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(temp.x, temp.y), "Source B"));

        //show EN flag
        temp = subBlocks.get(0).getPoint(8, newX, newY);
        temp.x -= 38;
        temp.y -= 45;
        drawItems.add(new LabeledPoint(5, new Vector2(temp.x, temp.y), "EN"));

        //show values
        temp = subBlocks.get(0).getPoint(11, newX, newY);
        // The values column starts 75 below element 11. Destination name sits at -75 and its value
        // at -105, source A at -135 and -165, and source B at -195 and -225.
        temp.x += 30;
        temp.y -= 75;
        String dispA = firstLabel;
        //if there is a comment, show that comment instead...
        if (!firstCustomLabel.equals(""))
            dispA = firstCustomLabel;
        drawItems.add(new LabeledPoint(4, new Vector2(temp.x, temp.y), dispA));
        temp.y -= 30;
        drawItems.add(new LabeledPoint(4, new Vector2(temp.x, temp.y), "" + LandSpace.ladderData.getWord(firstType, firstIndex, firstBit)));

        temp.y -= 30;
        String dispB = secondLabel;
        //if there is a comment, show that comment instead...
        if (!secondCustomLabel.equals(""))
            dispB = secondCustomLabel;
        drawItems.add(new LabeledPoint(4, new Vector2(temp.x, temp.y), dispB));
        temp.y -= 30;
        drawItems.add(new LabeledPoint(4, new Vector2(temp.x, temp.y), "" + LandSpace.ladderData.getWord(secondType, secondIndex, secondBit)));

        temp.y -= 30;
        // A constant skips the name row, so its value lands at -225, where a source B value would
        // go.
        if (useConstant) {
            temp.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(temp.x, temp.y), "" + (int) constantValue));
        } else {
            String dispC = thirdLabel;
            //if there is a comment, show that comment instead...
            if (!thirdCustomLabel.equals(""))
                dispC = thirdCustomLabel;
            drawItems.add(new LabeledPoint(4, new Vector2(temp.x, temp.y), dispC));
            temp.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(temp.x, temp.y), "" + LandSpace.ladderData.getWord(thirdType, thirdIndex, thirdBit)));
        }
        return true;
    }

    /**
     * Builds the three rows, sets the block type and direction, and sets the defaults: destination
     * INT word 0, source A INT word 1, source B INT word 2, all bit 0, no constant and an empty
     * comment. subBlockCount is set to 1 after the header row and incremented after each of the
     * other two rows, ending at 3.
     */
    @Override
    protected void initLayout() {
        //initialize sub blocks
        subBlocks = new Array<>();
        //put the header in subBlock
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        // Element 0 of the header row holds the block comment.
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        //add two more subBlocks
        subBlocks.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount += 1;
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount += 1;

        blockType = LandSpace.SubObj.OR;
        lineStyle = LandSpace.Direction.RIGHT;

        drawItems = new Array<>();
        editItems = new Array<>();

        firstType = LandSpace.TypeFile.INT;
        firstIndex = 0;
        firstBit = 0;
        firstLabel = ArduinoCodeGen.formatAddress(firstType, firstIndex, 0, false);
        firstCustomLabel = "";

        secondType = LandSpace.TypeFile.INT;
        secondIndex = 1;
        secondBit = 0;
        secondLabel = ArduinoCodeGen.formatAddress(secondType, secondIndex, 0, false);
        secondCustomLabel = "";

        thirdType = LandSpace.TypeFile.INT;
        thirdIndex = 2;
        thirdBit = 0;
        thirdLabel = ArduinoCodeGen.formatAddress(thirdType, thirdIndex, 0, false);
        thirdCustomLabel = "";

        useConstant = false;
        constantValue = 0;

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
     * Snapshots the block for onDeselect: operand records in the order destination, source A,
     * source B, plus the position, index, comment text and one save per row.
     */
    @Override
    public void onSelect() {
        //record all subBlock locations and the current objects
        int i, len;
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(firstType, firstIndex, firstBit, firstCustomLabel, firstLabel, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(secondType, secondIndex, secondBit, secondCustomLabel, secondLabel, false, 0, (short) 0);
        // Only the source B record carries the constant flag and value.
        ArduinoCodeGen.addRecord(thirdType, thirdIndex, thirdBit, thirdCustomLabel, thirdLabel, useConstant, constantValue, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        len = subBlocks.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                // Rows are appended in order 0 to 2, and onDeselect restores them by the same
                // positions.
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    /**
     * Restores the text, then each row's contents, but only when the saved row count equals the
     * current one. Operands are read from the LandSpace lists at index 0 for destination, 1 for
     * source A and 2 for source B, the same order onSelect records them. clearSubBlocks at the end
     * recomputes the custom labels from ladderData.
     */
    @Override
    public void onDeselect() {
        int i, len, lenB;

        len = subBlocks.size;
        lenB = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if (len > 0 && len == lenB) {
            for (i = 0; i < len; i++) {
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        firstType = LandSpace.savedTypes.get(0);
        firstIndex = LandSpace.savedWords.get(0);
        firstBit = LandSpace.savedBits.get(0);
        firstCustomLabel = LandSpace.nameTags.get(0);
        firstLabel = LandSpace.variableAddresses.get(0);

        secondType = LandSpace.savedTypes.get(1);
        secondIndex = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondLabel = LandSpace.variableAddresses.get(1);

        thirdType = LandSpace.savedTypes.get(2);
        thirdIndex = LandSpace.savedWords.get(2);
        thirdBit = LandSpace.savedBits.get(2);
        thirdCustomLabel = LandSpace.nameTags.get(2);
        thirdLabel = LandSpace.variableAddresses.get(2);
        useConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);

        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return (LandSpace.commentMode) ? editItems : drawItems;
    }

    /**
     * Refreshes every row with updateAll, then recomputes the three custom labels. loadOperands
     * and onDeselect call it after changing operands.
     */
    @Override
    public void clearSubBlocks() {
        int i;
        int len = subBlocks.size;
        if (len > 0) {
            for (i = 0; i < len; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        refreshLabels();
    }

}
