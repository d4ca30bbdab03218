/*
 * Models a ladder instruction box that stores the arc tangent of a source operand into a
 * destination operand while every contact on its enable line passes. loadFromLandSpace reads both
 * operands from the shared LandSpace selection state. onSelect and onDeselect save and restore
 * them around editing, and clearSubBlocks refreshes their labels. The enable-line rules appear
 * three times: evaluateContacts energizes sprites on a drop, setScrollY runs the live simulation
 * and writes atan through ladderData, and describeValue emits an equivalent Arduino function plus
 * a guarded call. getSubBlocks returns the label lists that containsPoint last rebuilt.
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

/**
 * Rung 0 is the enable line: slot 0 is the comment entry and slots 1 to 7 hold user contacts.
 * Slots 8 to 11 on both rungs and 12 to 13 on rung 0 are energized together with the final line
 * result.
 */
public class ArcTanBlock extends SubBlockBase {

    // these are the main lines in the box
    // multiple lines allow us to create spaces within the box for drawing
    public Array<RungLine> rungs;

    // limit safe area for hit detection
    private float rangeLimit;

    // labels drawn over the block
    private Array<LabeledPoint> drawItems;
    /**
     * Holds the wrapped comment label; containsPoint rebuilds it together with drawItems, and
     * getSubBlocks picks one list depending on comment mode.
     */
    private Array<LabeledPoint> overlayItems;
    /**
     * Destination operand: describeValue and setScrollY write the atan result to this type, word
     * and bit.
     */
    private LandSpace.TypeFile firstType;
    private int firstAddress;
    private int firstBit;
    private String firstDefaultName;
    private String firstCustomName;
    /**
     * Source operand: its value is read and passed through atan.
     */
    private LandSpace.TypeFile secondType;
    private int secondAddress;
    private int secondBit;
    private String secondDefaultName;
    private String secondCustomName;

    // constructor
    public ArcTanBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas batch, Vector2 start, Vector2 end, int offset) {
        super(batch, start, end, offset);
    }

    /**
     * Linear scan that returns true for an empty list and false if any entry equals newPoint in
     * all three components; describeValue uses it so each distinct (file code, column, row) is
     * read only once.
     */
    private boolean isNewPoint(Array<Vector3> listPoints, Vector3 newPoint) {
        boolean result = true;
        int size = listPoints.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (newPoint.equals(listPoints.get(i))) result = false;
            }
        }
        return result;
    }

    /**
     * Sets slot 0 of every rung. updateLayout calls this with true before evaluating contacts in
     * simulation, and with false otherwise.
     */
    private void setInputs(boolean state) {
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Indices 8 to 11 are set on both rungs, so each rung must hold at least 12 slots.
     */
    private void setOutputs(boolean state) {
        for (int i = 8; i < 12; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(state);
            rungs.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Only rung 0 has slots 12 and 13 set here.
     */
    private void setCoils(boolean state) {
        for (int i = 12; i <= 13; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * state carries forward from slot to slot, so once a contact fails, that slot and every later
     * one on the line are de-energized. For example, if slot 1 fails, slots 1 through 7, the
     * outputs and the coils all end up false.
     */
    private void evaluateContacts() {
        // traverse contacts from front to back
        // do not evaluate enable contact or output blocks
        boolean state = true;
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    // An NO slot passes while its input is active; an NC slot passes while its
                    // input is inactive.
                    if (rungs.get(0).subBlocks.get(i).checkActiveNow() == false) state = false;
                    break;
                case NC:
                    if (rungs.get(0).subBlocks.get(i).checkActiveNow() == true) state = false;
                    break;
                // Of the four (current, previous) combinations, only current true with previous
                // false passes, so the contact conducts only on the scan where its input turns on.
                case RISING:
                    boolean activeRise = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean newRise = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if ((newRise == false && activeRise == true) || (newRise == true && activeRise == true) || (newRise == false && activeRise == false))
                        state = false;
                    break;
                // Only current false with previous true passes, which is a falling edge.
                case FALLING:
                    boolean activeFall = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean newFall = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if ((newFall == true && activeFall == false) || (newFall == true && activeFall == true) || (newFall == false && activeFall == false))
                        state = false;
                    break;
                default:
                    break;
            }
            rungs.get(0).subBlocks.get(i).setEnergized(state);
        } // end 'for' loop (i)

        // Outputs and coils follow the state left after all seven contact slots.
        setOutputs(state);
        setCoils(state);
    }

    /**
     * For each operand, the filter, address and element globals are set first, then lookup is
     * called with the operand's file, and the resulting LandSpace.selectedFileType and
     * selectedAddressText are copied. Timer, counter, control and system operands take their
     * default name from the op label instead of a formatted address. The closing clearSubBlocks
     * then replaces both custom names through refreshLabels.
     */
    private void loadFromLandSpace() {
        // The current slot, word and bit must be set before selectTag, because selectedFileType and
        // selectedAddressText are read right after it.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;

        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        firstType = LandSpace.selectedFileType;
        firstAddress = LandSpace.op1WordOrig;
        firstBit = LandSpace.op1IndexOrig;
        switch (firstType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                firstDefaultName = LandSpace.op1Label;
                break;
            default:
                // Other types use the address formatted from type and word, with bit 0.
                firstDefaultName = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
                break;
        }
        // selectedAddressText holds the tag picked by the selectTag call just above. It is read
        // now because the second selectTag below overwrites it.
        firstCustomName = LandSpace.selectedAddressText;

        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;

        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        secondType = LandSpace.selectedFileType;
        secondAddress = LandSpace.op2WordOrig;
        secondBit = LandSpace.op2IndexOrig;
        switch (secondType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                secondDefaultName = LandSpace.op2Label;
                break;
            default:
                secondDefaultName = ArduinoCodeGen.formatAddress(secondType, secondAddress, 0, false);
                break;
        }
        secondCustomName = LandSpace.selectedAddressText;

        clearSubBlocks();
    }

    /**
     * Besides answering, this sets rangeLimit to 15 for the four contact tools. For any other tool
     * it returns false and leaves rangeLimit unchanged.
     */
    public boolean isContactTool() {
        boolean result = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                rangeLimit = 15f;
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * getName is read right after a true hasName for the same operand. Otherwise the custom name
     * becomes empty, so formatLabel and containsPoint fall back to the default name.
     */
    public void refreshLabels() {
        if (LandSpace.ladderData.hasName(firstType, firstAddress) == true) {
            firstCustomName = LandSpace.ladderData.getName();
        } else {
            firstCustomName = "";
        }

        if (LandSpace.ladderData.hasName(secondType, secondAddress) == true) {
            secondCustomName = LandSpace.ladderData.getName();
        } else {
            secondCustomName = "";
        }
    }

    @Override
    public String describeValue(int rungIndex, int subIndex, float dX) {
        // builds the generated function for this block and returns the call to it
        StringBuilder expression = new StringBuilder();
        StringBuilder function = new StringBuilder();
        StringBuilder call = new StringBuilder();
        Array<Vector3> points = new Array<>();
        Array<String> pointNames = new Array<>();
        Array<String> lines = new Array<>();
        new String();
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                function.append("void atnR" + rungIndex + "r" + subIndex + "(){");
                LandSpace.prototypeCode.append("void atnR" + rungIndex + "r" + subIndex + "();");
                LandSpace.prototypeCode.append("\n");
                call.append("\t");
                call.append("if(!inJump)");
                call.append("\n");
                call.append("\t");
                call.append("\t");
                call.append("\t");
                call.append("atnR" + rungIndex + "r" + subIndex + "();");
                break;
            default:
                break;
        }
        function.append(" \n");
        function.append(" \n");

        // collect the contacts of the enable line
        for (int i = 1; i < 8; i++) {
            boolean isContact;
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isContact = true;
                    break;
                default:
                    isContact = false;
                    break;
            }
            if (isContact) {
                LandSpace.TypeFile fileType = rungs.get(0).subBlocks.get(i).fileType;
                char prefix = LadderLogic.toFileLetter(fileType);
                int fileCode = LadderLogic.toFileCode(fileType);
                int column = rungs.get(0).subBlocks.get(i).column;
                int row = rungs.get(0).subBlocks.get(i).row;
                boolean isNew = false;
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO: {
                        // Identical contacts on the same address share one read, but each still
                        // adds its own term. Two NO contacts at column 3, row 4 give one
                        // getBitWord line and the same term twice in the expression.
                        if (isNewPoint(points, new Vector3(fileCode, column, row))) {
                            points.add(new Vector3(fileCode, column, row));
                            isNew = true;
                        }
                        // The name joins prefix, column and row with an underscore before the row.
                        // Example: column 1, row 23 and column 12, row 3 give different text.
                        String name = String.valueOf(prefix) + column + "_" + row;
                        if (isNew) pointNames.add(name);
                        if (expression.length() > 0) expression.append(" &");
                        expression.append(" " + name);
                        break;
                    }
                    case NC: {
                        if (isNewPoint(points, new Vector3(fileCode, column, row))) {
                            points.add(new Vector3(fileCode, column, row));
                            isNew = true;
                        }
                        String name = String.valueOf(prefix) + column + "_" + row;
                        if (isNew) pointNames.add(name);
                        if (expression.length() > 0) expression.append(" &");
                        expression.append(" !" + name);
                        break;
                    }
                    case RISING: {
                        // Edge contacts use a separate slot code from getSlotCode, so a RISING and
                        // an NO contact on the same address become two distinct points, one named
                        // with the "rs" suffix and one without.
                        int edgeCode = LadderLogic.getSlotCode(fileCode, true);
                        if (isNewPoint(points, new Vector3(edgeCode, column, row))) {
                            points.add(new Vector3(edgeCode, column, row));
                            isNew = true;
                        }
                        String name = String.valueOf(prefix) + column + "_" + row + "rs";
                        if (isNew) pointNames.add(name);
                        if (expression.length() > 0) expression.append(" &");
                        expression.append(" " + name);
                        break;
                    }
                    case FALLING: {
                        int edgeCode = LadderLogic.getSlotCode(fileCode, false);
                        if (isNewPoint(points, new Vector3(edgeCode, column, row))) {
                            points.add(new Vector3(edgeCode, column, row));
                            isNew = true;
                        }
                        String name = String.valueOf(prefix) + column + "_" + row + "fl";
                        if (isNew) pointNames.add(name);
                        if (expression.length() > 0) expression.append(" &");
                        expression.append(" " + name);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // With no contacts the line is the constant true, so the operation runs on every pass that
        // reaches the call.
        if (expression.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    // The Arduino terms become a single declaration of the form "bool lineState =
                    // terms;".
                    expression.insert(0, "bool lineState = ");
                    expression.append(";");
                    break;
                default:
                    break;
            }
            lines.add(expression.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    expression.append("bool lineState = true;");
                    break;
                default:
                    break;
            }
            lines.add(expression.toString());
        }

        // read every used bit once
        int pointSize = points.size;
        if (pointSize > 0) {
            for (int i = 0; i < pointSize; i++) {
                int fileCode = (int) points.get(i).x;
                int column = (int) points.get(i).y;
                int row = (int) points.get(i).z;
                function.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        function.append("bool " + pointNames.get(i) + " = getBitWord(" + fileCode + ", " + column + ", " + row + ");");
                        break;
                    case MICROPYTHON:
                        function.append(pointNames.get(i) + " = getBitWord(" + fileCode + ", " + column + ", " + row + ")");
                        break;
                    default:
                        break;
                }
                function.append("\n");
            }
        }

        int lineSize = lines.size;
        if (lineSize > 0) {
            for (int i = 0; i < lineSize; i++) {
                function.append("\t");
                function.append(lines.get(i));
                function.append("\n");
            }
        }

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                function.append("\n");
                function.append("\tif(lineState){\n");
                // tempA holds the source as a float; C atan returns radians between -pi/2 and
                // pi/2.
                function.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(secondType, secondAddress, secondBit, true, false, false));
                function.append("\n");
                function.append("\t\ttempA = atan(tempA);\n");
                function.append("\n");
                // The destination cast follows its type: REAL takes the float, DINT a 32-bit
                // truncation and every other type a 16-bit truncation. For example, atan(1.0) =
                // 0.785 stores 0 into an INT destination.
                switch (firstType) {
                    case REAL:
                        function.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        function.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    default:
                        function.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                function.append("\t}\n");
                function.append("}\n");
                break;
            default:
                break;
        }

        // Function text goes to the shared buffer, while the caller places the returned call in
        // the rung body.
        LandSpace.functionCode.append(function.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return call.toString();
    }

    @Override
    public String formatLabel(int rungIndex, int subBlockIndex, int index) {
        // if sublock label is empty, add this index to 's#'
        // example: 's0' ==> line 0; sublock 0
        String result = "";

        if (subBlockIndex != 0) {
            result = rungs.get(rungIndex).getNameTag(subBlockIndex);
        } else {
            switch (index) {
                case 0:
                    result = (firstCustomName.equals("") == false) ? firstCustomName : firstDefaultName;
                    break;
                case 1:
                    result = (secondCustomName.equals("") == false) ? secondCustomName : secondDefaultName;
                    break;
                default:
                    // nothing
                    break;
            }
        }
        return result;
    }

    @Override
    public void updateLayout(float width, boolean isInteract, float pointerY, float pointerX, int finger, boolean isDrop) {
        // reset inputs first
        if (isDrop == true) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setInputs(true);
                // now check all inputs
                evaluateContacts();
            } else {
                setInputs(false);
            }
        }

        for (RungLine rung : rungs) {
            rung.resetSubBlocks();
        } // end rungs line <for> loop

        // check each rung for hover state
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD) == true) {
            // save last edit
            LandSpace.postEditAction = LandSpace.editAction;

            if (isContactTool() == true) {

                // rangeLimit was set by isContactTool in the condition just above. Pointers at or
                // below 0.6, or at or above 15, are ignored.
                if (isInteract == true && LandSpace.busy == false && pointerY < rangeLimit && pointerY > 0.6f) {
                    int subBlockIndex = indexAtY(pointerY);
                    int topIndex = subBlockIndexAt(pointerX);
                    if (subBlockIndex > -1 && topIndex > -1 && rungs.get(topIndex).subBlocks.get(subBlockIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        // Only plain LINE slots accept the contact, which starts as an INPUT
                        // reference at word 0, bit 0; the placement is recorded in LandSpace.
                        if (rungs.get(topIndex).subBlocks.get(subBlockIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            rungs.get(topIndex).subBlocks.get(subBlockIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = finger;
                            LandSpace.placedLine = topIndex;
                            LandSpace.placedColumn = subBlockIndex;
                        }
                        // Reached for any empty slot under the pointer, even one that is not a
                        // LINE, so a single hit ends the add mode and flags the layout as changed.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int rungIndex, int subBlockIndex) {
        if (subBlockIndex == 0) {
            if (LandSpace.commentPending == true) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadFromLandSpace();
            }
        } else {
            rungs.get(rungIndex).resetSubBlock(subBlockIndex);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // draw components here
        for (int index = 0; index < rungs.size; index++) {
            for (LadderElementSprite subBlock : rungs.get(index).subBlocks) {
                subBlock.draw(batch);
            }
        }
        // draw comment area if shown
        if (LandSpace.commentMode == true) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 startPoint, Vector2 endPoint, int offset) {
        startPosition = startPoint;
        endPosition = endPoint;
        baseIndex = offset;

        // set sublocks too
        int size = rungs.size;
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                rungs.get(index).reposition(startPoint, endPoint, index);
            }
        }
        commentBackground.setPositions(new Vector2(startPoint.x + (LandSpace.scaleFactor * 1.0f), startPoint.y),
                new Vector2(endPoint.x + (LandSpace.scaleFactor * 1.0f), endPoint.y));
    }

    @Override
    public boolean resetSubBlock(int index) {
        boolean result = false;
        return result;
    }

    @Override
    public float getStart(int index) {
        float result = 0;

        return result;
    }

    @Override
    public int findSubBlock(int subIndex, int lineIndex, int phase) {
        // return translated value
        int result = 0;
        if (lineIndex != 0) {
            result = rungs.get(subIndex).getWord(lineIndex);
        } else {
            switch (phase) {
                case 0:
                    result = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    result = LadderLogic.toFileCode(secondType);
                    break;
                default:
                    // nothing
                    break;
            }
        }
        return result;
    }

    @Override
    public void setScrollY(float dy) {
        if (LandSpace.simulationPaused == false) {
            // the block runs only while all contacts pass
            boolean state = true;
            for (int i = 1; i < 8; i++) {
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (rungs.get(0).subBlocks.get(i).checkActiveCached() == false) state = false;
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(i).checkActiveCached() == true) state = false;
                        break;
                    case RISING:
                        boolean activePaused = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean newPaused = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if ((newPaused == false && activePaused == true) || (newPaused == true && activePaused == true) || (newPaused == false && activePaused == false))
                            state = false;
                        break;
                    case FALLING:
                        boolean activePause = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean newPause = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if ((newPause == true && activePause == false) || (newPause == true && activePause == true) || (newPause == false && activePause == false))
                            state = false;
                        break;
                    default:
                        break;
                }
            }
            if (state == true) {
                // destination = atan(source)
                double value = LandSpace.ladderData.readValue(secondType, secondAddress, secondBit);
                LandSpace.ladderData.writeValue(firstType, firstAddress, firstBit, (float) Math.atan(value));
            }
        }

    }

    @Override
    public void toggleSubBlock(int rungIndex, int subIndex) {
        // nothing to do
    }

    @Override
    public void setSubBlockValue(int subIndex, int numIndex, float dX) {
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, subIndex, numIndex);
                default:
                    break;

            }
        }
        // now the two main operands
        ArduinoCodeGen.emitAddressForBoards(firstType, firstAddress, firstBit, false, subIndex, numIndex);
        ArduinoCodeGen.emitAddressForBoards(secondType, secondAddress, secondBit, false, subIndex, numIndex);
    }

    @Override
    public int countSubBlocks(int subIndex, int lineIndex, int phase) {
        int result = 0;
        if (lineIndex != 0) {
            result = rungs.get(subIndex).getBit(lineIndex);
        } else {
            switch (phase) {
                case 0:
                    result = firstAddress;
                    break;
                case 1:
                    result = secondAddress;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void removeSubBlock(int rungIndex, int subIndex) {
        rungs.get(rungIndex).activateSubBlock(subIndex);

    }

    @Override
    public void clearSubBlock(int rungIndex, int subIndex) {
    }

    @Override
    public int getSubBlockState(int subIndex, int lineIndex, int phase) {
        int result = 0;
        if (lineIndex != 0) {
            result = rungs.get(subIndex).getBitEnabled(lineIndex);
        } else {
            switch (phase) {
                case 0:
                    result = firstBit;
                    break;
                case 1:
                    result = secondBit;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public Vector2 getPointAt(float pointX, float pointY) {
        // first get the line under the point
        Vector2 result = new Vector2(-1f, -1f);
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                float index = rungs.get(i).indexContaining(pointX, pointY);
                if (index != -1) {
                    result.x = i;
                    result.y = index;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public Vector2 getCornerPoint(float pointX, float pointY) {
        // first get the line under the point
        Vector2 result = new Vector2(-1f, -1f);
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                float index = rungs.get(i).indexNear(pointX, pointY);
                if (index != -1) {
                    result.x = i;
                    result.y = index;

                    // correct selection for contacts on first line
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

        return result;
    }

    @Override
    public boolean containsPoint(float pointX, float pointY) {
        // draw list is rebuilt each time this is called
        // it is used for drawing and simulated mouse hover
        overlayItems.clear();
        overlayItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(pointX, pointY, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        drawItems.clear();
        int rungSize = rungs.size;
        if (rungSize > 0) {
            for (int i = 0; i < rungSize; i++) {
                // Only rungs whose collectHits returns true contribute their hits.
                if (rungs.get(i).collectHits(pointX, pointY) == true) drawItems.addAll(rungs.get(i).getHits());
            }
        }

        // now add the ATN title
        Vector2 labelPoint = rungs.get(0).getPoint(9, pointX, pointY);
        labelPoint.x -= 2.0f;
        labelPoint.y -= 5.0f;
        drawItems.add(new LabeledPoint(0, new Vector2(labelPoint.x, labelPoint.y), "ATN"));

        labelPoint = rungs.get(0).getPoint(9, pointX, pointY);
        labelPoint.x -= 44.0f;
        labelPoint.y -= 40.0f;
        drawItems.add(new LabeledPoint(3, new Vector2(labelPoint.x, labelPoint.y), "Arc Tangent atan(x)"));

        // The y offset is cumulative: 40 + 35 places "Destination" 75 below slot 9, and the next
        // step puts "Source x" at 135.
        labelPoint.y -= 35.0f;
        drawItems.add(new LabeledPoint(3, new Vector2(labelPoint.x, labelPoint.y), "Destination"));

        labelPoint.y -= 60.0f;
        drawItems.add(new LabeledPoint(3, new Vector2(labelPoint.x, labelPoint.y), "Source x"));

        // now add the EN designator
        labelPoint = rungs.get(0).getPoint(8, pointX, pointY);
        labelPoint.x -= 38.0f;
        labelPoint.y -= 45.0f;
        drawItems.add(new LabeledPoint(5, new Vector2(labelPoint.x, labelPoint.y), "EN"));

        /*** show the destination tag (var) and current value ***/
        labelPoint = rungs.get(0).getPoint(11, pointX, pointY);
        labelPoint.x += 30.0f;
        labelPoint.y -= 75.0f;

        String name1 = firstDefaultName;
        // A non-empty custom name replaces the formatted default.
        if (firstCustomName.equals("") == false) {
            name1 = firstCustomName;
        }
        drawItems.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), name1));

        labelPoint.y -= 30f;
        drawItems.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), "" + LandSpace.ladderData.readValue(firstType, firstAddress, firstBit)));

        labelPoint.y -= 30f;
        name1 = secondDefaultName;
        if (secondCustomName.equals("") == false) {
            name1 = secondCustomName;
        }
        drawItems.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), name1));

        labelPoint.y -= 30f;
        drawItems.add(new LabeledPoint(4, new Vector2(labelPoint.x, labelPoint.y), "" + LandSpace.ladderData.readValue(secondType, secondAddress, secondBit)));

        return true;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return (LandSpace.commentMode == true) ? overlayItems : drawItems;
    }

    @Override
    protected void initLayout() {
        // sublocks are the SPRITES that are on this screen
        // in this case they are two horizontal lines in a box
        // count should be 2

        rungs = new Array<RungLine>();
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));

        subBlockCount = 1;
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));

        subBlockCount++;

        blockType = LandSpace.SubObj.ATN;
        lineStyle = LandSpace.Direction.RIGHT;

        drawItems = new Array<LabeledPoint>();
        overlayItems = new Array<LabeledPoint>();

        firstType = LandSpace.TypeFile.INT;
        firstAddress = 0;
        firstBit = 0;
        firstDefaultName = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
        firstCustomName = "";

        secondType = LandSpace.TypeFile.INT;
        secondAddress = 1;
        secondBit = 0;
        secondDefaultName = ArduinoCodeGen.formatAddress(secondType, secondAddress, 0, false);
        secondCustomName = "";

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

    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();

        // two addresses
        ArduinoCodeGen.addRecord(firstType, firstAddress, firstBit, firstCustomName, firstDefaultName, false, 0f, (short) 0);
        ArduinoCodeGen.addRecord(secondType, secondAddress, secondBit, secondCustomName, secondDefaultName, false, 0f, (short) 0);

        // save variables used in editor
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        // save sublock data for each line
        int size1 = rungs.size;
        if (size1 > 0) {
            for (int i = 0; i < size1; i++) {
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            } // end saved lines <for> loop
        }
    }

    @Override
    public void onDeselect() {

        int size = rungs.size;
        int size1 = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        // set sublock data for each line
        if (size > 0 && size == size1) {
            for (int i = 0; i < size; i++) {
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            } // end line <for> loop
        }

        // In each saved list, index 0 holds the destination and index 1 the source.
        firstType = LandSpace.savedTypes.get(0);
        firstAddress = LandSpace.savedWords.get(0);
        firstBit = LandSpace.savedBits.get(0);
        firstCustomName = LandSpace.nameTags.get(0);
        firstDefaultName = LandSpace.variableAddresses.get(0);

        secondType = LandSpace.savedTypes.get(1);
        secondAddress = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondCustomName = LandSpace.nameTags.get(1);
        secondDefaultName = LandSpace.variableAddresses.get(1);

        // refreshLabels runs inside this call, so the restored custom names are replaced by
        // whatever ladderData currently holds for those addresses.
        clearSubBlocks();
    }

    @Override
    public void clearSubBlocks() {
        // update all sublocks
        int size = rungs.size;
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                rungs.get(index).updateAll();
            }
        }
        refreshLabels();
    }

}
