/*
 * Implements a ladder block that writes the absolute value of a source operand into a destination
 * operand when its enabling contacts are true. The contacts in slots 1 to 7 of the first rung are
 * combined in series. evaluateRungs uses that chain to energize sprites while editing, setScrollY
 * uses it during simulation to do the write through ladderData, and describeValue turns it into an
 * Arduino routine. Each operand is held as type, word, bit, name and default-address fields, which
 * loadOperands fills from LandSpace globals, onSelect saves and onDeselect restores. containsPoint
 * rebuilds the label lists that getSubBlocks hands out, and most other overrides read from or
 * forward to the rung lines.
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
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

public class AbsoluteBlock extends SubBlockBase {
    /**
     * Rung 0 holds the comment at slot 0, contacts at slots 1 to 7, outputs at 8 to 11 and coils
     * at 12 and 13. Rung 1 only has its slot 0 and slots 8 to 11 driven here. The indices used
     * below need two lines, with rung 0 holding at least 14 sub-blocks.
     */
    public Array<RungLine> rungs;
    /**
     * Labels for normal drawing, rebuilt by containsPoint and returned by getSubBlocks when
     * commentMode is off.
     */
    private Array<LabeledPoint> drawItems;
    /**
     * Single comment label, also rebuilt by containsPoint, returned when commentMode is on.
     */
    private Array<LabeledPoint> commentItems;
    /**
     * Destination operand, which receives the absolute value. Value holds its symbolic name or an
     * empty string, and Default holds its formatted address or label; labels use Value whenever it
     * is not empty.
     */
    private TypeFile firstType;
    private String firstDefault;
    private String firstValue;
    private int firstWord;
    private int firstBit;
    /**
     * Source operand, whose value is passed through Math.abs or abs(). It follows the same
     * Value/Default convention as the destination fields.
     */
    private TypeFile secondType;
    private String secondDefault;
    private String secondValue;
    private int secondWord;
    private int secondBit;
    /**
     * Right edge, in touch x, of the area where a dragged contact may be dropped. Only canSelect
     * sets it, and updateLayout calls canSelect before reading it.
     */
    private float hitLimit;

    public AbsoluteBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(region, startPosition, endPosition, baseIndex);
    }

    /**
     * Walks contacts 1 to 7 of rung 0 as a series chain. keepState starts true, each failing
     * contact turns it false, and each slot is energized with the state reached after it, so every
     * slot from the first failing contact on is de-energized. Slots holding anything other than
     * the four contact kinds leave the state unchanged. For example, an active NO, an inactive NC
     * and then an inactive NO leave slots 1 and 2 energized, while slot 3 onward, the outputs and
     * the coils are off.
     */
    private void evaluateRungs() {
        boolean keepState = true;
        boolean temp;
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        keepState = false;
                    }
                    break;
                case NC:
                    if (rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        keepState = false;
                    }
                    break;
                // A rising contact passes only when checkActiveNow is true and getActiveNow is
                // false; the other three combinations all clear keepState.
                case RISING:
                    temp = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean target = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if (!target && temp) {
                        keepState = false;
                    } else if (target && temp) {
                        keepState = false;
                    } else if (!target && !temp) {
                        keepState = false;
                    }
                    break;
                // A falling contact is the mirror case: it passes only when checkActiveNow is
                // false and getActiveNow is true.
                case FALLING:
                    temp = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean target2 = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if (target2 && !temp) {
                        keepState = false;
                    } else if (target2 && temp) {
                        keepState = false;
                    } else if (!target2 && !temp) {
                        keepState = false;
                    }
                    break;
                default:
                    break;
            }
            rungs.get(0).subBlocks.get(i).setEnergized(keepState);
        }
        setOutputs(keepState);
        setCoils(keepState);
    }

    /**
     * Resolves both operand addresses through the shared LandSpace parser. The displayFilter,
     * selectedAddress and selectedElement globals must be set before lookup, because
     * selectedFileType and selectedAddressText are read back from LandSpace right after the call.
     */
    private void loadOperands() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        firstType = LandSpace.selectedFileType;
        firstWord = LandSpace.op1WordOrig;
        firstBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system files show the label prepared in op1Label. Every
        // other file gets a formatted address with bit 0, so that default never names a bit.
        switch (firstType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                firstDefault = LandSpace.op1Label;
                break;
            default:
                firstDefault = ArduinoCodeGen.formatAddress(firstType, firstWord, 0, false);
                break;
        }
        firstValue = LandSpace.selectedAddressText;
        // Second operand repeats the same sequence with the T2 globals. It must run after
        // firstValue is read, because selectedAddressText is overwritten here.
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        secondType = LandSpace.selectedFileType;
        secondWord = LandSpace.op2WordOrig;
        secondBit = LandSpace.op2IndexOrig;
        switch (secondType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                secondDefault = LandSpace.op2Label;
                break;
            default:
                secondDefault = ArduinoCodeGen.formatAddress(secondType, secondWord, 0, false);
                break;
        }
        secondValue = LandSpace.selectedAddressText;
        // clearSubBlocks ends in refreshValues, which replaces firstValue and secondValue with the
        // names ladderData holds for the new type and word, or with empty strings.
        clearSubBlocks();
    }

    /**
     * Returns true unless endPoint equals some entry under Vector3.equals, which compares all
     * three components exactly; an empty list gives true. The scan does not stop at a match, so it
     * always walks the whole list.
     */
    private boolean isNewPoint(Array<Vector3> testList, Vector3 endPoint) {
        boolean result = true;
        int listSize = testList.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                if (endPoint.equals(testList.get(i))) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Applies state to slot 0 of every rung line; with no rungs nothing happens.
     */
    private void setFirstInputs(boolean state) {
        int listSize = rungs.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Slots 8 to 11 are set on both rungs, so rungs must hold at least two lines.
     */
    private void setOutputs(boolean state) {
        for (int i = 8; i < 12; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(state);
            rungs.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Only rung 0 has coils, at slots 12 and 13 inclusive.
     */
    private void setCoils(boolean state) {
        for (int i = 12; i <= 13; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Only the four contact tools can be dropped on this block, and choosing one also sets
     * hitLimit to 15. Any other tool returns false and leaves hitLimit as it was.
     */
    public boolean canSelect() {
        boolean result = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitLimit = 15.0F;
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each getName call directly follows the hasName check for the same operand, so the two
     * lookups must stay in this order. A missing name becomes an empty string, which formatLabel
     * and containsPoint read as "use the default address".
     */
    public void refreshValues() {
        if (LandSpace.ladderData.hasName(firstType, firstWord)) {
            firstValue = LandSpace.ladderData.getName();
        } else {
            firstValue = "";
        }
        if (LandSpace.ladderData.hasName(secondType, secondWord)) {
            secondValue = LandSpace.ladderData.getName();
        } else {
            secondValue = "";
        }
    }

    // Emits the ABS routine for the target board and returns the call placed in the main loop.
    @Override
    public String describeValue(int parentID, int subBlockID, float screenY) {
        // functionCode collects the routine body, appendCode the series expression and entryCode
        // the text returned to the caller.
        StringBuilder functionCode = new StringBuilder();
        StringBuilder appendCode = new StringBuilder();
        StringBuilder entryCode = new StringBuilder();
        // points and loads stay parallel, because an entry goes into both only when its point is
        // new. That is why loads.get(i) names the value read for points.get(i) when the
        // declarations are emitted below.
        Array<Vector3> points = new Array();
        Array<String> loads = new Array<>();
        Array<String> inputLines = new Array<>();
        String outputs = new String();
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // For parentID 3 and subBlockID 2, this produces the header void absR3r2(){, the
                // prototype void absR3r2(); and an entry call absR3r2(); guarded by if(!inJump).
                // Other target languages get no header, prototype or entry text.
                functionCode.append("void absR" + parentID + "r" + subBlockID + "(){");
                LandSpace.prototypeCode.append("void absR" + parentID + "r" + subBlockID + "();");
                LandSpace.prototypeCode.append("\n");
                entryCode.append("\t");
                entryCode.append("if(!inJump)");
                entryCode.append("\n");
                entryCode.append("\t");
                entryCode.append("\t");
                entryCode.append("\t");
                entryCode.append("absR" + parentID + "r" + subBlockID + "();");
                break;
            default:
                break;
        }
        functionCode.append(" \n");
        functionCode.append(" \n");
        boolean trueInput;
        boolean added;
        Vector3 point3;
        String item;
        // Only contacts in slots 1 to 7 of rung 0 contribute, which are the same slots that
        // evaluateRungs and setScrollY test.
        for (int i = 1; i < 8; i++) {
            trueInput = false;
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    trueInput = true;
                    break;
                default:
                    break;
            }
            if (trueInput) {
                TypeFile file = rungs.get(0).subBlocks.get(i).fileType;
                char f = LadderLogic.toFileLetter(file);
                int type = LadderLogic.toFileCode(file);
                int col = rungs.get(0).subBlocks.get(i).column;
                int row = rungs.get(0).subBlocks.get(i).row;
                added = false;
                // Each contact yields one term. An NO and an NC on the same address share the
                // point (file code, column, row), so the value is loaded once and the NC term uses
                // the negated name.
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        point3 = new Vector3(type, col, row);
                        if (isNewPoint(points, point3)) {
                            points.add(point3);
                            added = true;
                        }
                        // Load names are file letter, then column, an underscore, then row, so
                        // each distinct point gets its own name.
                        item = String.valueOf(f) + col + "_" + row;
                        if (added) {
                            loads.add(item);
                        }
                        // The separator is added only once appendCode already holds a term, so the
                        // first term has no leading operator.
                        if (appendCode.length() > 0) {
                            appendCode.append(" &");
                        }
                        appendCode.append(" " + item);
                        break;
                    case NC:
                        point3 = new Vector3(type, col, row);
                        if (isNewPoint(points, point3)) {
                            points.add(point3);
                            added = true;
                        }
                        item = String.valueOf(f) + col + "_" + row;
                        if (added) {
                            loads.add(item);
                        }
                        if (appendCode.length() > 0) {
                            appendCode.append(" &");
                        }
                        appendCode.append(" !" + item);
                        break;
                    case RISING:
                        // Edge contacts key their point on a slot code from getSlotCode instead of
                        // the file code, and their names carry an rs or fl suffix. An edge on an
                        // address therefore gets a load of its own, separate from a plain contact
                        // on that address.
                        int mapID = LadderLogic.getSlotCode(type, true);
                        point3 = new Vector3(mapID, col, row);
                        if (isNewPoint(points, point3)) {
                            points.add(point3);
                            added = true;
                        }
                        item = String.valueOf(f) + col + "_" + row + "rs";
                        if (added) {
                            loads.add(item);
                        }

                        if (appendCode.length() > 0) {
                            appendCode.append(" &");
                        }
                        appendCode.append(" " + item);
                        break;
                    case FALLING:
                        int slotID = LadderLogic.getSlotCode(type, false);
                        point3 = new Vector3(slotID, col, row);

                        if (isNewPoint(points, point3)) {
                            points.add(point3);
                            added = true;
                        }
                        item = String.valueOf(f) + col + "_" + row + "fl";
                        if (added) {
                            loads.add(item);
                        }
                        if (appendCode.length() > 0) {
                            appendCode.append(" &");
                        }
                        appendCode.append(" " + item);
                        break;
                    default:
                        break;
                }
            }
        }
        // With file letter f, an NO at column 2 row 5 followed by an NC at column 3 row 1 gives
        // bool lineState =  f2_5 & !f3_1;. With no contacts the line becomes bool lineState =
        // true;, so the routine body runs unconditionally.
        if (appendCode.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    appendCode.insert(0, "bool lineState = ");
                    appendCode.append(";");
                    break;
                default:
                    break;
            }
            inputLines.add(appendCode.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    appendCode.append("bool lineState = true;");
                    break;
                default:
                    break;
            }
            inputLines.add(appendCode.toString());
        }
        int listSize = points.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                // The point's x component is passed to getBitWord as the map ID, so edge loads use
                // the slot code stored for them. Arduino declares each load as a bool, while
                // MicroPython emits a plain assignment with no semicolon.
                int mapID = (int) points.get(i).x;
                int col = (int) points.get(i).y;
                int row = (int) points.get(i).z;
                functionCode.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        functionCode.append("bool " + loads.get(i) + " = getBitWord(" + mapID + ", " + col + ", " + row + ");");
                        break;
                    case MICROPYTHON:
                        functionCode.append(loads.get(i) + " = getBitWord(" + mapID + ", " + col + ", " + row + ")");
                        break;
                    default:
                        break;
                }
                functionCode.append("\n");
            }
        }
        listSize = inputLines.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                functionCode.append("\t");
                functionCode.append(inputLines.get(i));
                functionCode.append("\n");
            }
        }
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                functionCode.append("\n");
                // The generated body reads the source as a float, takes abs, then stores it at the
                // destination's width: REAL keeps the float, DINT casts to int32_t and any other
                // file casts to int16_t. A REAL source of -7.9 thus stores 7.9 into a REAL and 7
                // into an INT, since the C cast truncates toward zero.
                functionCode.append("\tif(lineState){\n");
                functionCode.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(secondType, secondWord, secondBit, true, false, false));
                functionCode.append("\n");
                functionCode.append("\t\ttempA = abs(tempA);\n");
                functionCode.append("\n");
                switch (firstType) {
                    case REAL:
                        functionCode.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstWord, firstBit, false, true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        functionCode.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstWord, firstBit, false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    default:
                        functionCode.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstWord, firstBit, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                functionCode.append("\t}\n");
                functionCode.append("}\n");
                break;
            default:
                break;
        }
        // The routine is appended to the shared LandSpace.functionCode, followed by two spacer
        // lines; only the entry call is returned.
        LandSpace.functionCode.append(functionCode.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return entryCode.toString();
    }

    /**
     * Sub-block 0 stands for the operand pair. Item 0 is the destination and item 1 the source,
     * each shown by name when one is set and by default address otherwise; other items return an
     * empty string. Any other sub-block asks its rung line for its name tag.
     */
    @Override
    public String formatLabel(int rungID, int subBlockID, int itemID) {
        String result = "";
        if (subBlockID == 0) {
            switch (itemID) {
                case 0:
                    if (!firstValue.equals("")) {
                        result = firstValue;
                    } else {
                        result = firstDefault;
                    }
                    break;
                case 1:
                    if (!secondValue.equals("")) {
                        result = secondValue;
                    } else {
                        result = secondDefault;
                    }
                    break;
                default:
                    break;
            }
        } else {
            result = rungs.get(rungID).getNameTag(subBlockID);
        }
        return result;
    }

    /**
     * With editing enabled, simulation mode energizes the inputs and runs evaluateRungs so the
     * sprites show live state, and any other menu clears the inputs. The rung lines are reset on
     * every call. After that, an ADD action may drop the selected contact into an empty slot.
     */
    @Override
    public void updateLayout(float screenY, boolean dragged, float touchX, float touchY, int parentIndex, boolean editEnabled) {
        if (editEnabled) {
            if (LandSpace.menuAction.equals(MenuAction.SIMULATION)) {
                setFirstInputs(true);
                evaluateRungs();
            } else {
                setFirstInputs(false);
            }
        }
        for (RungLine line : rungs) {
            line.resetSubBlocks();
        }
        // postEditAction is set to ADD on every call while that action lasts, before the touch is
        // tested.
        if (LandSpace.editAction.equals(EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // canSelect runs first in this condition, so hitLimit is set before touchX is compared
            // to it. A drop is only taken between x 0.6 and 15 while edits are unlocked.
            if (canSelect() && dragged && !LandSpace.editLocked) {
                if (touchX < hitLimit && touchX > 0.6F) {
                    int rowID = indexAtY(touchX);
                    int rungID = subBlockIndexAt(touchY);
                    if (rowID > -1 && rungID > -1) {
                        // Only an empty slot accepts the tool. The contact is placed only if the
                        // slot carries a plain line, defaulting to the INPUT file at word 0, bit
                        // 0, and the placement is recorded in LandSpace. Hitting any empty slot
                        // ends the add action and flags a layout change, even when nothing was
                        // placed.
                        if (rungs.get(rungID).subBlocks.get(rowID).getSubObj().equals(SubObj.NOTHING)) {
                            if (rungs.get(rungID).subBlocks.get(rowID).getLineObj().equals(SubLineObj.LINE)) {
                                rungs.get(rungID).subBlocks.get(rowID).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = parentIndex;
                                LandSpace.placedLine = rungID;
                                LandSpace.placedColumn = rowID;
                            }
                            LandSpace.editAction = EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Position 0 is the operand slot. A pending comment takes priority, with its flag cleared
     * before the text is applied; otherwise the operands are reloaded from the LandSpace globals.
     * Any other position resets that sub-block on the given rung.
     */
    @Override
    public void isConnectable(int rungID, int cursorPosition) {
        if (cursorPosition == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            rungs.get(rungID).resetSubBlock(cursorPosition);
        }
    }

    /**
     * Draws every sub-block sprite of every rung, and draws the comment box only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        int listSize;
        listSize = rungs.size;
        for (int i = 0; i < listSize; i++) {
            for (LadderElementSprite element : rungs.get(i).subBlocks) {
                element.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Each rung line is given its own list index, while the block keeps arrayIndex as its
     * baseIndex.
     */
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int arrayIndex) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = arrayIndex;
        int listSize = rungs.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                rungs.get(i).reposition(startPosition, endPosition, i);
            }
        }
        // The comment box is shifted right by one scaleFactor relative to the block bounds.
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1.0F, startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor * 1.0F, endPosition.y));
    }

    /**
     * Rung 0 is built with whatever subBlockCount holds when this runs; the counter is then set to
     * 1 for rung 1 and ends at 2. Operands default to INT word 0 as destination and INT word 1 as
     * source, with no names. Labels therefore start as the two formatted addresses, and the
     * comment text starts empty.
     */
    @Override
    protected void initLayout() {
        rungs = new Array<>();
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, SubObj.COMMENT);
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = SubObj.ABS;
        lineStyle = LandSpace.Direction.RIGHT;
        drawItems = new Array<>();
        commentItems = new Array<>();
        firstType = TypeFile.INT;
        firstWord = 0;
        firstBit = 0;
        firstDefault = ArduinoCodeGen.formatAddress(firstType, firstWord, 0, false);
        firstValue = "";
        secondType = TypeFile.INT;
        secondWord = 1;
        secondBit = 0;
        secondDefault = ArduinoCodeGen.formatAddress(secondType, secondWord, 0, false);
        secondValue = "";
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public boolean resetSubBlock(int indexID) {
        return false;
    }

    @Override
    public float getStart(int indexID) {
        return 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Snapshots the block for a later onDeselect. Both operands go to ArduinoCodeGen records,
     * destination first and source second, and the position, index, text and each rung's save are
     * stored in LandSpace. savedRungs is appended to here, not cleared, so onDeselect reloads
     * rungs only when the counts match.
     */
    @Override
    public void onSelect() {
        int i;
        int listSize;
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(firstType, firstWord, firstBit, firstValue, firstDefault, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(secondType, secondWord, secondBit, secondValue, secondDefault, false, 0, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        listSize = rungs.size;
        if (listSize > 0) {
            for (i = 0; i < listSize; i++) {
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }
        }
    }

    /**
     * Restores the snapshot. The text is always restored, while rung sub-blocks are reloaded only
     * when the saved list has exactly one entry per rung. Operands come from index 0 (destination)
     * and index 1 (source) of the LandSpace lists, the same order in which onSelect records them.
     */
    @Override
    public void onDeselect() {
        int i;
        int listSize, elementSize;
        listSize = rungs.size;
        elementSize = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if (listSize > 0 && listSize == elementSize) {
            for (i = 0; i < listSize; i++) {
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        firstType = LandSpace.savedTypes.get(0);
        firstWord = LandSpace.savedWords.get(0);
        firstBit = LandSpace.savedBits.get(0);
        firstValue = LandSpace.nameTags.get(0);
        firstDefault = LandSpace.variableAddresses.get(0);
        secondType = LandSpace.savedTypes.get(1);
        secondWord = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondValue = LandSpace.nameTags.get(1);
        secondDefault = LandSpace.variableAddresses.get(1);
        // This ends in refreshValues, so the names just read from nameTags are replaced by what
        // ladderData holds for the restored type and word.
        clearSubBlocks();
    }

    /**
     * Returns one of the lists filled by containsPoint, so the labels are only current after
     * containsPoint has run.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        if (LandSpace.commentMode) {
            return commentItems;
        } else {
            return drawItems;
        }
    }

    /**
     * Refreshes every rung line first, then re-reads both operand names.
     */
    @Override
    public void clearSubBlocks() {
        int listSize = rungs.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                rungs.get(i).updateAll();
            }
        }
        refreshValues();
    }

    /**
     * Returns (rung index, sub-block index) for the first rung whose indexContaining is not -1. It
     * returns (-1, -1) when no rung is hit or there are no rungs; a touch on slot 4 of rung 1, for
     * example, returns (1, 4).
     */
    @Override
    public Vector2 getPointAt(float touchX, float touchY) {
        int listSize;
        Vector2 rungCoords = new Vector2(-1, -1);
        listSize = rungs.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                float subBlockIndex = rungs.get(i).indexContaining(touchX, touchY);
                if (subBlockIndex != -1) {
                    rungCoords.x = i;
                    rungCoords.y = subBlockIndex;
                    break;
                }
            }
            return rungCoords;
        } else {
            return rungCoords;
        }
    }

    /**
     * Runs the same search as getPointAt but uses indexNear.
     */
    @Override
    public Vector2 getCornerPoint(float touchX, float touchY) {
        int listSize;
        Vector2 rungCoords = new Vector2(-1, -1);
        listSize = rungs.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                float subBlockIndex = rungs.get(i).indexNear(touchX, touchY);
                if (subBlockIndex != -1) {
                    rungCoords.x = i;
                    rungCoords.y = subBlockIndex;
                    if (i == 0) {
                        // Output-side elements cannot be placed on the first rung line
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                // The selection is turned into a plain RUNG rather than refused,
                                // and only when the hit lands on rung 0.
                                LandSpace.selectedObj = SubObj.RUNG;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            }
            return rungCoords;
        } else {
            return rungCoords;
        }
    }

    /**
     * Returns true on every call; its real work is rebuilding the labels. Rung hits are copied
     * only from lines whose collectHits returns true, and the fixed labels are then placed at
     * offsets from sub-block points of rung 0.
     */
    @Override
    public boolean containsPoint(float touchX, float touchY) {
        int listSize;
        Vector2 point2;
        // Both label lists are rebuilt on every call; getSubBlocks picks one of them according to
        // commentMode.
        commentItems.clear();
        commentItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(touchX, touchY,
                commentBackground.getPosition()), "/* " + wrappedText + " */"));
        drawItems.clear();
        listSize = rungs.size;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                boolean allClear = rungs.get(i).collectHits(touchX, touchY);
                if (allClear) {
                    drawItems.addAll(rungs.get(i).getHits());
                }
            }
        }
        // With sub-block 9 at (100, 200), the title lands at (98, 195). Sub-block 9 is fetched
        // again so that the description column starts from the unshifted point, at (56, 160), with
        // Destination at (56, 125) and Source x at (56, 65).
        point2 = rungs.get(0).getPoint(9, touchX, touchY);
        point2.x -= 2.0F;
        point2.y -= 5.0F;
        drawItems.add(new LabeledPoint(0, new Vector2(point2.x, point2.y), "ABS"));
        point2 = rungs.get(0).getPoint(9, touchX, touchY);
        point2.x -= 44.0F;
        point2.y -= 40.0F;
        drawItems.add(new LabeledPoint(3,
                new Vector2(point2.x, point2.y), "Absolute Value |x| "));
        point2.y -= 35.0F;
        drawItems.add(new LabeledPoint(3,
                new Vector2(point2.x, point2.y), "Destination"));
        point2.y -= 60.0F;
        drawItems.add(new LabeledPoint(3,
                new Vector2(point2.x, point2.y), "Source x"));
        // The EN caption sits left of and below sub-block 8.
        point2 = rungs.get(0).getPoint(8, touchX, touchY);
        point2.x -= 38.0F;
        point2.y -= 45.0F;
        drawItems.add(new LabeledPoint(5, new Vector2(point2.x, point2.y), "EN"));
        // The value column starts 30 right of and 75 below sub-block 11 and steps 30 down per
        // line: destination name or address, destination value, source name or address, source
        // value.
        point2 = rungs.get(0).getPoint(11, touchX, touchY);
        point2.x += 30.0F;
        point2.y -= 75.0F;
        String temp = firstDefault;
        if (!firstValue.equals(""))
            temp = firstValue;
        drawItems.add(new LabeledPoint(4, new Vector2(point2.x, point2.y), temp));
        point2.y -= 30.0F;
        drawItems.add(new LabeledPoint(4,
                new Vector2(point2.x, point2.y), "" + LandSpace.ladderData.readValue(firstType, firstWord, firstBit)));
        point2.y -= 30.0F;
        temp = secondDefault;
        if (!secondValue.equals(""))
            temp = secondValue;
        drawItems.add(new LabeledPoint(4, new Vector2(point2.x, point2.y), temp));
        point2.y -= 30.0F;
        drawItems.add(new LabeledPoint(4,
                new Vector2(point2.x, point2.y), "" + LandSpace.ladderData.readValue(secondType, secondWord, secondBit)));
        return true;
    }

    /**
     * Performs the instruction while simulation is not paused. It runs the same series test as
     * evaluateRungs, but on the cached contact states and without touching the sprites. When every
     * contact passes, the source is read as a float and its absolute value is written to the
     * destination, so a source of -12.5 stores 12.5. A block with no contacts writes on every
     * unpaused call.
     */
    @Override
    public void setScrollY(float scrolly) {
        if (!LandSpace.simulationPaused) {
            boolean keepState = true;
            boolean temp;
            for (int line = 1; line < 8; line++)
                switch (rungs.get(0).subBlocks.get(line).subObj) {
                    case NO:
                        if (!rungs.get(0).subBlocks.get(line).checkActiveCached()) {
                            keepState = false;
                        }
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(line).checkActiveCached()) {
                            keepState = false;
                        }
                        break;
                    // Edge contacts pass only on the cached transition: for rising,
                    // checkActiveCached is true and getActiveCached false, and falling is the
                    // reverse.
                    case RISING:
                        temp = rungs.get(0).subBlocks.get(line).getActiveCached();
                        boolean target = rungs.get(0).subBlocks.get(line).checkActiveCached();
                        if (!target && temp) {
                            keepState = false;
                        } else if (target && temp) {
                            keepState = false;
                        } else if (!target && !temp) {
                            keepState = false;
                        }
                        break;
                    case FALLING:
                        temp = rungs.get(0).subBlocks.get(line).getActiveCached();
                        boolean target2 = rungs.get(0).subBlocks.get(line).checkActiveCached();
                        if (target2 && !temp) {
                            keepState = false;
                        } else if (target2 && temp) {
                            keepState = false;
                        } else if (!target2 && !temp) {
                            keepState = false;
                        }
                        break;
                    default:
                        break;
                }
            if (keepState) {
                float result = LandSpace.ladderData.readValue(secondType, secondWord, secondBit);
                LandSpace.ladderData.writeValue(firstType, firstWord, firstBit, Math.abs(result));
            }
        }
    }

    @Override
    public void toggleSubBlock(int rungID, int subBlockID) {

    }

    /**
     * Reports every address this block touches to emitAddressForBoards. Each contact's file,
     * column and row go with the flag true, then the destination and the source with the flag
     * false, all under the given subID and pinID.
     */
    @Override
    public void setSubBlockValue(int subID, int pinID, float value) {
        for (int line = 1; line < 8; line++)
            switch (rungs.get(0).subBlocks.get(line).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(line).fileType,
                            rungs.get(0).subBlocks.get(line).column, rungs.get(0).subBlocks.get(line).row, true, subID, pinID);
                    break;
                default:
                    break;
            }
        ArduinoCodeGen.emitAddressForBoards(firstType, firstWord, firstBit, false, subID, pinID);
        ArduinoCodeGen.emitAddressForBoards(secondType, secondWord, secondBit, false, subID, pinID);
    }

    /**
     * For the operand slot, items 0 and 1 give the file code of the destination and the source,
     * and other items give 0. Any other slot gives the rung's word.
     */
    @Override
    public int findSubBlock(int rungID, int subBlockID, int itemID) {
        int code = 0;
        if (subBlockID == 0) {
            switch (itemID) {
                case 0:
                    code = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    code = LadderLogic.toFileCode(secondType);
                    break;
                default:
                    break;
            }
        } else {
            code = rungs.get(rungID).getWord(subBlockID);
        }
        return code;
    }

    /**
     * Uses the same layout as findSubBlock, returning the operand word, or the rung's bit for
     * other slots.
     */
    @Override
    public int countSubBlocks(int rungID, int subBlockID, int itemID) {
        int count = 0;
        if (subBlockID == 0) {
            switch (itemID) {
                case 0:
                    count = firstWord;
                    break;
                case 1:
                    count = secondWord;
                    break;
                default:
                    break;
            }
        } else {
            count = rungs.get(rungID).getBit(subBlockID);
        }
        return count;
    }

    /**
     * Delegates to the rung line's activateSubBlock for that slot.
     */
    @Override
    public void removeSubBlock(int rungID, int subBlockID) {
        rungs.get(rungID).activateSubBlock(subBlockID);
    }

    /**
     * Uses the same layout again, returning the operand bit, or the rung's getBitEnabled for other
     * slots.
     */
    @Override
    public int getSubBlockState(int rungID, int subBlockID, int itemID) {
        int count = 0;
        if (subBlockID == 0) {
            switch (itemID) {
                case 0:
                    count = firstBit;
                    break;
                case 1:
                    count = secondBit;
                    break;
                default:
                    break;
            }
        } else {
            count = rungs.get(rungID).getBitEnabled(subBlockID);
        }
        return count;
    }

    @Override
    public void clearSubBlock(int rungID, int subBlockID) {

    }
}
