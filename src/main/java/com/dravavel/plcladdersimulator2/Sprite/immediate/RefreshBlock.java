/*
 * Models a one-rung ladder block that ANDs the input contacts in cells 1 to 7 of its single rung
 * and drives cells 8 to 13 with the result. It also emits a generated function that calls
 * updateRegisters when that result holds, and serves touch, layout, label and selection queries
 * for the editor. Cell state and drawing live in the RungLine, while edit mode, tools, generated
 * code text and undo buffers are static fields of LandSpace shared with the rest of the program.
 * canInsertContact must run before its hitRange is read in updateLayout. containsPoint fills the
 * lists that getSubBlocks returns.
 */
package com.dravavel.plcladdersimulator2.Sprite.immediate;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class RefreshBlock extends SubBlockBase {
    /**
     * Holds the block's rungs; initLayout creates exactly one, and most methods address it as
     * index 0.
     */
    public Array<RungLine> rungs;
    /**
     * type, preset, count and label form the block's own address, answered whenever a query passes
     * panelOffset 0.
     */
    private TypeFile type;
    private int preset;
    private int count;
    private String label;
    /**
     * Right edge, in touch x, of the area where a tap may drop a contact; only canInsertContact
     * sets it.
     */
    private float hitRange;

    /**
     * drawItems holds the normal labels and simItems the comment-mode label; containsPoint
     * rebuilds both and getSubBlocks picks one.
     */
    private Array<LabeledPoint> drawItems, simItems;

    /**
     * Only hands the atlas, end points and index to SubBlockBase; the block's own fields are
     * filled in initLayout.
     */
    @SuppressWarnings("unused")
    public RefreshBlock(TextureAtlas batch, Vector2 sPoint, Vector2 ePoint, int baseIndex) {
        super(batch, sPoint, ePoint, baseIndex);
    }// Constructor
    /**
     * Computes the series (AND) result of the contacts on rung 0 and writes it to each contact
     * cell and to the output cells.
     */
    private void evaluateContacts() {
        boolean energized = true;
        int subIdx = 0;

        // energized only ever goes from true to false, so each cell shows power up to and
        // including itself. For example, a failing contact at cell 3 leaves cells 4 to 7 unpowered
        // even if they would pass.
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(subIdx).subBlocks.get(i).subObj) {
                case NO:
                    // An NO contact passes only while its input reads active; NC is the inverse.
                    if (!rungs.get(subIdx).subBlocks.get(i).checkActiveNow())
                        energized = false;
                    break;
                case NC:
                    if (rungs.get(subIdx).subBlocks.get(i).checkActiveNow())
                        energized = false;
                    break;
                case RISING:
                    // prevState is read through getActiveNow before checkActiveNow runs, and the
                    // pair is treated as before and after.
                    boolean prevState = rungs.get(subIdx).subBlocks.get(i).getActiveNow();
                    boolean currState = rungs.get(subIdx).subBlocks.get(i).checkActiveNow();
                    // Of the four before/after pairs, only prev false and current true leaves
                    // power on. For example, (false, true) matches none of the three cleared
                    // cases.
                    if ((!currState && prevState) || (currState && prevState) || (!currState && !prevState))
                        energized = false;
                    break;
                case FALLING:
                    prevState = rungs.get(subIdx).subBlocks.get(i).getActiveNow();
                    currState = rungs.get(subIdx).subBlocks.get(i).checkActiveNow();
                    // The mirror of RISING: only prev true and current false keeps power.
                    if ((currState && !prevState) || (currState && prevState) || (!currState && !prevState))
                        energized = false;
                    break;
            }// switch

            // Cells holding no contact still receive the running value, so the wire through them
            // shows power.
            rungs.get(subIdx).subBlocks.get(i).setEnergized(energized);
        }// for

        // The outputs take the final AND: cells 8 to 11 here and 12 to 13 in the next call.
        setOutputPower(energized);
        setExtraOutputPower(energized);
    }// evaluateContacts()


    /**
     * Restores the default timer address, with the preset taken from LandSpace.constantA, then
     * refreshes all rung cells through clearSubBlocks.
     */
    private void resetState() {
        type = TypeFile.TIMER;
        // The cast to int drops any fractional part of constantA.
        preset = (int) LandSpace.constantA;
        count = 0;
        label = ArduinoCodeGen.formatAddress(TypeFile.TIMER, preset, 0, false);

        clearSubBlocks();
    }// resetState()

    /**
     * Returns false when an equal vector is already in the list, and true for an empty list.
     * libGDX Vector3.equals compares the three components exactly.
     */
    @SuppressWarnings("SameParameterValue")
    private boolean isUniquePosition(Array<Vector3> allPositions, Vector3 position) {
        boolean uniqueElement = true;
        int arraySize = allPositions.size;

        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                // The scan keeps going after a match; the result is only whether any entry
                // matched.
                if (position.equals(allPositions.get(i)))
                    uniqueElement = false;
            }// for
        }// if

        return uniqueElement;
    }// isUniquePosition()

    /**
     * Sets the left power rail, cell 0, of every rung.
     */
    private void setRungPower(boolean energized) {
        int arraySize = rungs.size;

        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(energized);
            }// for
        }// if
    }// setRungPower()

    /**
     * Cells 8 to 11 of rung 0, upper bound exclusive.
     */
    private void setOutputPower(boolean energized) {
        int subBlockIdx = 0;

        for (int i = 8; i < 12; i++) {
            rungs.get(subBlockIdx).subBlocks.get(i).setEnergized(energized);
        }// for
    }// setOutputPower()

    /**
     * Cells 12 and 13 of rung 0, upper bound inclusive.
     */
    private void setExtraOutputPower(boolean energized) {
        int subBlockIdx = 0;

        for (int i = 12; i <= 13; i++) {
            rungs.get(subBlockIdx).subBlocks.get(i).setEnergized(energized);
        }// for
    }// setExtraOutputPower()

    /**
     * Answers whether the selected tool is a contact. Only then is hitRange set to 15; for other
     * tools it keeps its earlier value.
     */
    public boolean canInsertContact() {
        boolean isLicensedItem = false;

        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                // This is the only place that sets hitRange; updateLayout tests touchX against it
                // only after this method has returned true.
                hitRange = 15.0F;
                isLicensedItem = true;
                break;
        }// switch

        return isLicensedItem;
    }// canInsertContact()



    /**
     * Emits a function named from subBlock and subBlockOffset into LandSpace.functionCode and, for
     * Arduino, its prototype into LandSpace.prototypeCode. It returns the guarded call line for
     * the caller to place in the main code; for MicroPython no header is written and an empty
     * string is returned.
     */
    @Override
    public String describeValue(int subBlock, int subBlockOffset, float blocksPerLine) {
        StringBuilder newLine = new StringBuilder();
        StringBuilder elementLines = new StringBuilder();
        StringBuilder lineEnd = new StringBuilder();

        int rasterCol, rasterRow;
        String elementId;
        boolean addIdentifier;
        TypeFile tFile;
        char fChar;
        int fCode;
        Array<Vector3> uniqueCheck = new Array<>();
        Array<String> elementArray = new Array<>();
        Array<String> eNArray = new Array<>();

        String prefixLine = new String();
        // Both the name and the call use "refR" + subBlock + "r" + subBlockOffset, so block 2
        // offset 0 yields refR2r0() and the call "refR2r0();" under if(!inJump).
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                newLine.append("void refR" + subBlock + "r" + subBlockOffset + "(){");
                LandSpace.prototypeCode.append("void refR" + subBlock + "r" + subBlockOffset + "();");
                LandSpace.prototypeCode.append("\n");
                lineEnd.append("\t");
                lineEnd.append("if(!inJump)");
                lineEnd.append("\n");
                lineEnd.append("\t");
                lineEnd.append("\t");
                lineEnd.append("\t");
                lineEnd.append("refR" + subBlock + "r" + subBlockOffset + "();");
                prefixLine = lineEnd.toString();
                break;
            case MICROPYTHON:
                break;
        }// switch

        newLine.append(" \n");
        newLine.append(" \n");

        // handle input subBlocks
        boolean addElement = false;
        // Walks the contact cells 1 to 7 of rung 0, the same range evaluateContacts uses;
        // addElement marks cells that hold a contact.
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    addElement = true;
                    break;
            }// switch

            // The flag is cleared at once so the next cell starts unmarked.
            if (addElement) {
                addElement = false;

                // Each contact yields a file letter for its variable name and a numeric file code,
                // column and row for its read call.
                tFile = rungs.get(0).subBlocks.get(i).fileType;
                fChar = LadderLogic.toFileLetter(tFile);
                fCode = LadderLogic.toFileCode(tFile);
                rasterCol = rungs.get(0).subBlocks.get(i).column;
                rasterRow = rungs.get(0).subBlocks.get(i).row;

                // Each contact case declares its variable only on the first use of its (fCode,
                // column, row) key, but always adds it to the AND expression. For example, two NO
                // contacts on one address give one declaration and "x & x".
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // uniqueCheck and eNArray are appended together, so index i of one matches
                        // index i of the other in the declaration loop below.
                        if (isUniquePosition(uniqueCheck, new Vector3(fCode, rasterCol, rasterRow))) {
                            uniqueCheck.add(new Vector3(fCode, rasterCol, rasterRow));
                            addIdentifier = true;
                        }
                        else
                            addIdentifier = false;

                        // NO and NC on one address share fCode and name, so they share one
                        // declared variable.
                        elementId = String.valueOf(fChar) + rasterCol + "_" + rasterRow;

                        if (addIdentifier) {
                            eNArray.add(elementId);
                        }// if

                        if (elementLines.length() > 0)
                            elementLines.append(" &");

                        elementLines.append(" " + elementId);
                        break;
                    case NC:
                        // Same dedup as NO; the only difference is the "!" negation in the
                        // expression.
                        if (isUniquePosition(uniqueCheck, new Vector3(fCode, rasterCol, rasterRow))) {
                            uniqueCheck.add(new Vector3(fCode, rasterCol, rasterRow));
                            addIdentifier = true;
                        }
                        else
                            addIdentifier = false;

                        elementId = String.valueOf(fChar) + rasterCol + "_" + rasterRow;

                        if (addIdentifier) {
                            eNArray.add(elementId);
                        }// if

                        if (elementLines.length() > 0)
                            elementLines.append(" &");

                        // Terms are joined with " &". For example, NO at column 2 row 4 then NC at
                        // column 3 row 1 gives " <letter>2_4 & !<letter>3_1".
                        elementLines.append(" !" + elementId);
                        break;
                    case RISING:
                        // Edge contacts read a slot code from getSlotCode instead of the plain
                        // file code, and their names get the "rs" suffix, so they stay apart from
                        // an NO or NC on the same address.
                        fCode = LadderLogic.getSlotCode(fCode, true);
                        if (isUniquePosition(uniqueCheck, new Vector3(fCode, rasterCol, rasterRow))) {
                            uniqueCheck.add(new Vector3(fCode, rasterCol, rasterRow));
                            addIdentifier = true;
                        }
                        else
                            addIdentifier = false;

                        // The name is built from letter, column and row with an underscore between
                        // column and row, so column 1 row 12 and column 11 row 2 give different text.
                        elementId = String.valueOf(fChar) + rasterCol + "_" + rasterRow + "rs";

                        if (addIdentifier) {
                            eNArray.add(elementId);
                        }// if

                        if (elementLines.length() > 0)
                            elementLines.append(" &");

                        elementLines.append(" " + elementId);
                        break;
                    case FALLING:
                        // Falling edges use getSlotCode with false and the "fl" suffix.
                        fCode = LadderLogic.getSlotCode(fCode, false);
                        if (isUniquePosition(uniqueCheck, new Vector3(fCode, rasterCol, rasterRow))) {
                            uniqueCheck.add(new Vector3(fCode, rasterCol, rasterRow));
                            addIdentifier = true;
                        }
                        else
                            addIdentifier = false;

                        elementId = String.valueOf(fChar) + rasterCol + "_" + rasterRow + "fl";

                        if (addIdentifier) {
                            eNArray.add(elementId);
                        }// if

                        if (elementLines.length() > 0)
                            elementLines.append(" &");

                        elementLines.append(" " + elementId);
                        break;
                }// switch
            }// if
        }// for

        // For Arduino the terms become one statement, for example "bool eF =  X2_4 & !X3_1;".
        if (elementLines.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    elementLines.insert(0, "bool eF = ");
                    elementLines.append(";");
                    break;
                case MICROPYTHON:
                    break;
            }// switch
            elementArray.add(elementLines.toString());
        }
        else {
            // With no contacts eF is true, so the generated function always calls updateRegisters.
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    elementLines.append("bool eF = true;");
                    break;
                case MICROPYTHON:
                    break;
            }// switch
            elementArray.add(elementLines.toString());
        }// if/else

        // Writes one getBitWord read per unique key, in first-seen order. fCode, column and row
        // come back out of the Vector3 as x, y and z.
        int arraySize = uniqueCheck.size;
        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                fCode = (int) uniqueCheck.get(i).x;
                rasterCol = (int) uniqueCheck.get(i).y;
                rasterRow = (int) uniqueCheck.get(i).z;

                newLine.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // For example, key (fCode 5, column 2, row 4) yields "bool <name> =
                        // getBitWord(5, 2, 4);".
                        newLine.append("bool " + eNArray.get(i) + " = getBitWord(" + fCode + ", " + rasterCol + ", " + rasterRow + ");");
                        break;
                    case MICROPYTHON:
                        newLine.append(eNArray.get(i) + " = getBitWord(" + fCode + ", " + rasterCol + ", " + rasterRow + ")");
                        break;
                }// switch
                newLine.append("\n");
            }// for
        }// if

        // elementArray holds exactly one entry here, the eF line or an empty string.
        arraySize = elementArray.size;
        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                newLine.append("\t");
                newLine.append(elementArray.get(i));
                newLine.append("\n");
            }// for
        }// if

        // The body ends with the call of updateRegisters guarded by eF, then the closing brace.
        newLine.append("\tif(eF)\n").append("\t\tupdateRegisters();\n").append("}\n");
        LandSpace.functionCode.append(newLine.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");


        // An empty string for MicroPython, since only the Arduino case fills lineEnd.
        return prefixLine;
    }// describeValue()

    /**
     * Offset 0 is the block's own address label; any other offset asks the rung for that cell's
     * name tag.
     */
    @Override
    public String formatLabel(int arrayOffset, int panelOffset, int panelSubIdx) {
        switch (panelOffset) {
            case 0:
                return label;

            default:
                return rungs.get(arrayOffset).getNameTag(panelOffset);
        }// switch
    }// formatLabel()

    /**
     * Updates power for simulation, then handles a tap that drops the selected contact tool into
     * an empty wired cell.
     */
    @Override
    public void updateLayout(float passedGlobalLeft, boolean touchIsTouched, float touchX, float touchY, int rowIndex, boolean isDescending) {
        // Power is evaluated only on the descending pass. Outside simulation the rails are
        // switched off and the contacts are not evaluated.
        if (isDescending) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setRungPower(true);
                evaluateContacts();
            }// if
            else {
                setRungPower(false);
            }// if/else
        }// if

        // resetSubBlocks runs on every call, after any evaluation above.
        for (RungLine rung : rungs) {
            rung.resetSubBlocks();
        }// for

        // The current ADD action is copied into postEditAction before the tap is tested.
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            if (canInsertContact()) {
                // touchX must lie strictly between 0.6 and hitRange, which is 15 at this point
                // because canInsertContact just returned true.
                if (touchIsTouched && !LandSpace.inputLocked && touchX < hitRange && touchX > 0.6f) {
                    // The column comes from indexAtY of touchX and the row from subBlockIndexAt of
                    // touchY; -1 from either means a miss.
                    int subBlockCol = indexAtY(touchX);
                    int subBlockRow = subBlockIndexAt(touchY);

                    // Only a cell holding NOTHING can receive a contact. It is placed only where
                    // the cell is a LINE, addressed as INPUT 0, 0, and the placement is recorded
                    // in LandSpace.
                    if (subBlockCol > -1 && subBlockRow > -1 && rungs.get(subBlockRow).subBlocks.get(subBlockCol).getSubObj().equals(SubObj.NOTHING)) {
                        if (rungs.get(subBlockRow).subBlocks.get(subBlockCol).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            rungs.get(subBlockRow).subBlocks.get(subBlockCol).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = rowIndex;
                            LandSpace.placedLine = subBlockRow;
                            LandSpace.placedColumn = subBlockCol;
                        }// if
                        // Reached for any empty cell hit, wired or not, so the tap always ends ADD
                        // mode and flags a layout change.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }// if
                }// if
            }// if
        }// if
    }// updateLayout()

    /**
     * At offset 0 a pending comment is consumed and set as the block's text; without one the
     * block's address returns to its defaults. Other offsets reset that rung cell.
     */
    @Override
    public void isConnectable(int arrayOffset, int panelOffset) {
        if (panelOffset == 0) {
            // The flag is cleared before setText, so the pending comment is applied only once.
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else
                resetState();
        }
        else {
            rungs.get(arrayOffset).resetSubBlock(panelOffset);
        }// if/else
    }// resetSubBlock()

    /**
     * Draws every cell of every rung, then the comment background on top when comment mode is on.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for (int rungIdx = 0; rungIdx < rungs.size; rungIdx++) {
            for (LadderElementSprite subBlock : rungs.get(rungIdx).subBlocks) {
                subBlock.draw(batch);
            }// for
        }// for

        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }// if
    }// draw()

    /**
     * Builds the single rung, marks its cell 0 as the comment holder and sets the initial INT
     * address 0 with empty text.
     */
    @Override
    protected void initLayout() {
        rungs = new Array<>();

        // The rung is built with subBlockCount as it stands before the next line sets it to 1.
        rungs.add(new RungLine(true, true, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, SubObj.COMMENT);
        blockType = SubObj.REF;
        lineStyle = LandSpace.Direction.RIGHT;

        drawItems = new Array<>();
        simItems = new Array<>();

        // These start values differ from resetState, which uses TIMER and constantA.
        type = TypeFile.INT;
        preset = 0;
        count = 0;
        label = ArduinoCodeGen.formatAddress(type, preset, 0, false);

        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }// initLayout()

    /**
     * Stores the new bounds and index, moves each rung by its own index, and shifts the comment
     * background one scaleFactor to the right.
     */
    @Override
    public void reposition(Vector2 newStartPosition, Vector2 newEndPosition, int newBaseIndex) {
        startPosition = newStartPosition; endPosition = newEndPosition; baseIndex = newBaseIndex;

        int lineCount = rungs.size;

        if (lineCount > 0) {
            for (int i = 0; i < lineCount; i++) {
                rungs.get(i).reposition(startPosition, endPosition, i);
            }// for
        }// if

        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1, startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor * 1, endPosition.y));
    }// reposition()

    /**
     * Always reports false and changes nothing.
     */
    @Override
    public boolean resetSubBlock(int arrayOffset) {
        return false;

    }// resetSubBlock()

    @Override
    public void refresh() {

    }// refresh()

    @Override
    public void toggleSubBlock(int arrayOffset, int panelOffset) {
    }// toggleSubBlock()

    /**
     * Emits the address of each contact in cells 1 to 7 with flag true, then the block's own type,
     * preset and count with flag false. Both use the same arrayOffset and panelOffset, and
     * newValue is not read.
     */
    @Override
    public void setSubBlockValue(int arrayOffset, int panelOffset, float newValue) {
        int rungIdx = 0;

        for (int i = 1; i < 8; i++) {
            switch (rungs.get(rungIdx).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(
                            rungs.get(rungIdx).subBlocks.get(i).fileType,
                            rungs.get(rungIdx).subBlocks.get(i).column,
                            rungs.get(rungIdx).subBlocks.get(i).row,
                            true,
                            arrayOffset,
                            panelOffset
                    );
                    break;
            }// switch
        }// for


        ArduinoCodeGen.emitAddressForBoards(
                type,
                preset,
                count,
                false,
                arrayOffset,
                panelOffset
        );
    }// setSubBlockValue()

    /**
     * Offset 0 returns the block's count; other offsets return that rung cell's enabled bit.
     */
    @Override
    public int getSubBlockState(int arrayOffset, int panelOffset, int subIndex) {
        if (panelOffset == 0)
            return count;
        else {
            return rungs.get(arrayOffset).getBitEnabled(panelOffset);
        }// if/else
    }// getSubBlockState()

    /**
     * Index 0 gives the preset as a float, index 1 reads slot 1 of the block's address from
     * ladderData, and any other index gives 0.
     */
    @Override
    public float getStart(int subIndex) {
        float returnVal = 0;

        switch (subIndex) {
            case 0:
                returnVal = (float) preset;
                break;
            case 1:
                returnVal = LandSpace.ladderData.readValue(type, preset, 1);
                break;
        }// switch

        return returnVal;
    }// getStart()

    /**
     * Offset 0 returns the numeric file code of the block's type; other offsets return the rung
     * cell's word.
     */
    @Override
    public int findSubBlock(int arrayOffset, int panelOffset, int subIdx) {
        if (panelOffset == 0) {
            return LadderLogic.toFileCode(type);
        }
        else {
            return rungs.get(arrayOffset).getWord(panelOffset);
        }// if/else
    }// findSubBlock()

    /**
     * Offset 0 returns the preset; other offsets return the rung cell's bit.
     */
    @Override
    public int countSubBlocks(int arrayOffset, int panelOffset, int subIdx) {
        if (panelOffset == 0) {
            return preset;
        }
        else {
            return rungs.get(arrayOffset).getBit(panelOffset);
        }// if/else
    }// countSubBlocks()

    /**
     * Hands the cell to the rung's activateSubBlock; nothing else in this block changes.
     */
    @Override
    public void removeSubBlock(int arrayOffset, int panelOffset) {
        rungs.get(arrayOffset).activateSubBlock(panelOffset);
    }// removeSubBlock()

    @Override
    public boolean isEditable() {
        return false;
    }// isEditable()

    @Override
    public void setScrollY(float newScrollY) {
        if (!LandSpace.simulationPaused) {

        }// if
    }// setScrollY()

    @Override
    public void clearSubBlock(int arrayOffset, int panelOffset) {
    }// clearSubBlock()

    /**
     * Returns (rung index, cell index) for the first rung whose indexContaining hits, or (-1, -1)
     * when none does.
     */
    @Override
    public com.badlogic.gdx.math.Vector2 getPointAt(float touchX, float touchY) {
        Vector2 position = new com.badlogic.gdx.math.Vector2(-1, -1);
        int arraySize = rungs.size;

        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                float returnVal = rungs.get(i).indexContaining(touchX, touchY);

                // The rung reports a miss as -1, so any other value is a hit and ends the search.
                if (returnVal != -1) {
                    position.x = i;
                    position.y = returnVal;
                    return position;
                }// if
            }// for
        }// if

        return position;
    }// getPointAt()

    /**
     * Like getPointAt but uses indexNear, and it may also change the selected object as a side
     * effect.
     */
    @Override
    public Vector2 getCornerPoint(float touchX, float touchY) {
        Vector2 position = new com.badlogic.gdx.math.Vector2(-1, -1);
        int arraySize = rungs.size;

        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                float returnVal = rungs.get(i).indexNear(touchX, touchY);

                if (returnVal != -1) {
                    position.x = i;
                    position.y = returnVal;
                    // A hit on rung 0 while a sub-rung, coil, negated coil, latch or unlatch is
                    // selected switches the selection to RUNG.
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = SubObj.RUNG;
                                break;
                        }// switch
                    }// if
                    return position;
                }// if
            }// for
        }// if

        return position;
    }// getCornerPoint()

    /**
     * Rebuilds both label lists for this touch and always returns true.
     */
    @Override
    public boolean containsPoint(float touchX, float touchY) {
        simItems.clear();
        // The comment label uses type 6, the wrapped text inside C comment marks, and a position
        // from toScreenPosition relative to the comment background.
        simItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(touchX, touchY, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        drawItems.clear();
        int arraySize = rungs.size;

        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                if (rungs.get(i).collectHits(touchX, touchY)) {
                    drawItems.addAll(rungs.get(i).getHits());
                }// if
            }// for
        }// if

        // Each fixed label fetches its rung-0 point again before offsetting. For example, point 9
        // at (100, 200) puts "REF" at (98, 195) and "Refresh I/O" at (56, 160).
        Vector2 position = rungs.get(0).getPoint(9, touchX, touchY);
        position.x -= 2; position.y -= 5;
        drawItems.add(new LabeledPoint(0, new Vector2(position.x, position.y), "REF"));

        position = rungs.get(0).getPoint(9, touchX, touchY);
        position.x -= 44; position.y -= 40;
        drawItems.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Refresh I/O"));

        position = rungs.get(0).getPoint(8, touchX, touchY);
        position.x -= 38; position.y -= 45;
        drawItems.add(new LabeledPoint(5, new Vector2(position.x, position.y), "EN"));

        return true;
    }// containsPoint

    /**
     * Returns the list that containsPoint last filled: simItems in comment mode, drawItems
     * otherwise.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? simItems : drawItems;
    }// getSubBlocks()

    /**
     * Runs updateAll on every rung; resetState and onDeselect both end with this.
     */
    @Override
    public void clearSubBlocks() {
        int arraySize = rungs.size;

        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                rungs.get(i).updateAll();
            }// for
        }// if
    }// clearSubBlocks()

    /**
     * Leaves one code-gen record for this block and saves its bounds, index, text and rung
     * snapshots into LandSpace for onDeselect to restore.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(type, preset, count, " ", label, false, 0.0F, (short) 0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int arraySize = rungs.size;
        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                // Snapshots are appended and savedRungs is not cleared here; onDeselect restores
                // them only when their count equals the rung count.
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }// for
        }// if
    }// onSelect()

    /**
     * Restores the saved text, the rung cells when the saved count matches, and the address from
     * entry 0 of the saved lists, then refreshes the rungs.
     */
    @Override
    public void onDeselect() {
        int arraySize = rungs.size;
        int saveSize = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        // With a count mismatch the cell contents stay as they are, but the text and address below
        // are still restored.
        if (arraySize > 0 && arraySize == saveSize) {
            for (int i = 0; i < arraySize; i++) {
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }// for
        }// if

        // Reads index 0 of savedTypes, savedWords, savedBits and variableAddresses, so each must
        // hold at least one entry before this runs.
        type = LandSpace.savedTypes.get(0);
        preset = LandSpace.savedWords.get(0).intValue();
        count = LandSpace.savedBits.get(0).intValue();
        label = LandSpace.variableAddresses.get(0);

        clearSubBlocks();
    }// onDeselect()
}// RefreshBlock
