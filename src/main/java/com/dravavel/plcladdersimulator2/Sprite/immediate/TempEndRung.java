/*
 * Simulates and edits a ladder rung holding the temporary end instruction (displayed as "TND"),
 * with one rung line whose columns 1 to 7 take contacts and whose later columns show the
 * instruction. During simulation, updateLayout powers the rung rail and calls solveLogic to
 * energize columns, and setScrollY re-evaluates the same contacts from cached states and sets
 * LandSpace.simulationPaused when they all pass. In ADD mode, updateLayout drops the selected
 * contact tool into an empty line cell. onSelect saves this block's state into LandSpace's saved
 * fields, and onDeselect restores from them, so the two are used as a pair.
 */
package com.dravavel.plcladdersimulator2.Sprite.immediate;

import com.badlogic.gdx.graphics.g2d.Batch;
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

public class TempEndRung extends SubBlockBase {
    /**
     * Built in initLayout with a single RungLine; most methods read index 0 directly, so they
     * assume at least one rung exists.
     */
    public Array<RungLine> rungs;
    /**
     * Hover labels rebuilt by containsPoint and returned by getSubBlocks outside comment mode.
     */
    private Array<LabeledPoint> labels;
    /**
     * Holds the single wrapped comment label shown in comment mode.
     */
    private Array<LabeledPoint> commentLabels;
    private LandSpace.TypeFile dataType;
    /**
     * Address index of the data file; starts at 0 and is replaced by initTimer or onDeselect.
     */
    private int preset;
    private int accumulator;
    /**
     * Formatted address string shown by formatLabel for column 0 and stored by onSelect.
     */
    private String text5;
    /**
     * Right limit for a drop position; set to 15 by isInsertable only when a contact tool is
     * selected.
     */
    private float maxWidth;

    public TempEndRung(TextureAtlas aBatch, Vector2 aStartPosition, Vector2 aEndPosition, int anIndex) {
        super(aBatch, aStartPosition, aEndPosition, anIndex);
    }

    /**
     * Evaluates rung 0 as a series circuit: contactState starts true and, once any contact fails,
     * stays false for every later column. For example, with an active NO in column 1 and an active
     * NC in column 2, column 1 is energized and columns 2 to 13 are not. Empty or other cell kinds
     * leave the state unchanged.
     */
    private void solveLogic() {
        boolean contactState = true;

        for (int col = 1; col < 8; col++) {
            switch (rungs.get(0).subBlocks.get(col).subObj) {
                case NO -> {
                    boolean active = rungs.get(0).subBlocks.get(col).checkActiveNow();
                    if (!active) contactState = false;
                }
                case NC -> {
                    boolean active = rungs.get(0).subBlocks.get(col).checkActiveNow();
                    if (active) contactState = false;
                }
                // A rising contact passes only when it is active now and was not active before;
                // the other three combinations clear contactState.
                case RISING -> {
                    boolean last = rungs.get(0).subBlocks.get(col).getActiveNow();
                    boolean current = rungs.get(0).subBlocks.get(col).checkActiveNow();
                    if ((!current && last) || (current && last) || (!current && !last))
                        contactState = false;
                }
                // A falling contact passes only when it was active before and is inactive now.
                case FALLING -> {
                    boolean last = rungs.get(0).subBlocks.get(col).getActiveNow();
                    boolean current = rungs.get(0).subBlocks.get(col).checkActiveNow();
                    if ((current && !last) || (current && last) || (!current && !last))
                        contactState = false;
                }
            }
            // Each column shows the running result up to and including itself, not the final
            // result.
            rungs.get(0).subBlocks.get(col).setEnergized(contactState);
        }

        // Columns 8 to 11 and 12 to 13 all take the final result of the contact chain.
        setMiddleElements(contactState);
        setEndElements(contactState);
    }

    /**
     * Switches the block to a timer file whose address comes from LandSpace.constantA, truncated
     * to int, then refreshes every rung so the display matches.
     */
    private void initTimer() {
        dataType = LandSpace.TypeFile.TIMER;
        preset = (int) LandSpace.constantA;
        accumulator = 0;
        text5 = ArduinoCodeGen.formatAddress(LandSpace.TypeFile.TIMER, preset, 0, false);
        clearSubBlocks();
    }

    /**
     * Column 0 of each rung is its power rail; solveLogic only propagates what reaches it.
     */
    private void setRungPower(boolean state) {
        int nOfRungs = rungs.size;
        if (nOfRungs > 0) {
            for (int i = 0; i < nOfRungs; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    private void setMiddleElements(boolean state) {
        for (int col = 8; col < 12; col++) {
            rungs.get(0).subBlocks.get(col).setEnergized(state);
        }
    }

    private void setEndElements(boolean state) {
        for (int col = 12; col <= 13; col++) {
            rungs.get(0).subBlocks.get(col).setEnergized(state);
        }
    }

    /**
     * Only NO, NC, RISING and FALLING can be dropped; for these it also sets maxWidth, which
     * updateLayout then uses as the drop limit.
     */
    public boolean isInsertable() {
        boolean iReturn = false;

        switch (LandSpace.selectedTool) {
            case NO, NC, RISING, FALLING -> {
                maxWidth = 15.0F;
                iReturn = true;
            }
            default -> {
            }
        }

        return iReturn;
    }

    @Override
    public String describeValue(int aRungIndex, int aColumnIndex, float aValue) {
        return new String();
    }

    @Override
    public String formatLabel(int aRungIndex, int aColumnIndex, int aValue) {
        // Column 0 shows the block address; other columns use the rung's name tag.
        return aColumnIndex != 0 ? rungs.get(aRungIndex).getNameTag(aColumnIndex) : text5;
    }

    @Override
    public void updateLayout(float aRowPosition, boolean aRowSelected, float aColumnPosition, float aY, int anIndex, boolean anEnableAutoPower) {
        // When auto power is on, the rail is powered and the logic solved only in SIMULATION mode;
        // in any other mode the rail is switched off.
        if (anEnableAutoPower) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setRungPower(true);
                solveLogic();
            } else {
                setRungPower(false);
            }
        }

        // Resets every rung's sub-blocks after solving and before any drop is handled.
        for (RungLine aLine : rungs) {
            aLine.resetSubBlocks();
        }

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {//drop item
            LandSpace.postEditAction = LandSpace.editAction;

            // isInsertable must run first because it sets maxWidth, which the bound check below
            // reads.
            if (isInsertable() && aRowSelected) {
                if (!LandSpace.placementLocked) {
                    if (aColumnPosition < maxWidth && aColumnPosition > 0.6F) {
                        int aColumnIndex = indexAtY(aColumnPosition);
                        int aRowIndex = subBlockIndexAt(aY);

                        // The tool is placed only in an empty cell that is a plain LINE segment.
                        // Once the cell is empty, the edit action returns to IDLE and the layout
                        // is marked changed even when nothing was placed.
                        if (aColumnIndex > -1 && aRowIndex > -1 && (rungs.get(aRowIndex).subBlocks.get(aColumnIndex).getSubObj()).equals(LandSpace.SubObj.NOTHING)) {
                            if ((rungs.get(aRowIndex).subBlocks.get(aColumnIndex).getLineObj()).equals(LandSpace.SubLineObj.LINE)) {
                                rungs.get(aRowIndex).subBlocks.get(aColumnIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = anIndex;
                                LandSpace.placedLine = aRowIndex;
                                LandSpace.placedColumn = aColumnIndex;
                            }

                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int column, int row) {
        // Row 0 either applies a pending comment, consuming the flag, or reinitializes the block
        // as a timer. Other rows reset that sub-block on the rung selected by the column argument.
        if (row == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                initTimer();
            }
        } else {
            rungs.get(column).resetSubBlock(row);
        }
    }

    @Override
    public void draw(Batch aBatch) {
        for (int i = 0; i < rungs.size; i++) {
            for (LadderElementSprite aSubElement : rungs.get(i).subBlocks) {
                aSubElement.draw(aBatch);
            }
        }

        // The comment background is drawn after all rung elements so it lies on top.
        if (LandSpace.commentMode) {
            commentBackground.draw(aBatch);
        }
    }

    @Override
    public void reposition(Vector2 aStartPosition, Vector2 anEndPosition, int anIndex) {
        startPosition = aStartPosition;
        endPosition = anEndPosition;
        baseIndex = anIndex;
        int nOfRungs = rungs.size;

        if (nOfRungs > 0) {
            for (int i = 0; i < nOfRungs; i++) {
                // Each rung is repositioned with its own list index rather than the block index.
                rungs.get(i).reposition(startPosition, endPosition, i);
            }
        }

        // The comment background follows the block, shifted right by one scale unit.
        commentBackground.setPositions(
                new Vector2(startPosition.x + ((float) LandSpace.scaleFactor * 1f), startPosition.y),
                new Vector2(endPosition.x + ((float) LandSpace.scaleFactor * 1f), endPosition.y)
        );
    }

    @Override
    public boolean resetSubBlock(int row) {
        return false;
    }

    @Override
    public float getStart(int aRow) {
        float iReturn = 0;

        // Row 0 yields the address itself, row 1 reads word 1 of that address from
        // LandSpace.ladderData, and any other row yields 0.
        switch (aRow) {
            case 0 -> iReturn = preset;
            case 1 -> iReturn = LandSpace.ladderData.readValue(dataType, preset, 1);
        }

        return iReturn;
    }

    @Override
    public int findSubBlock(int aColumnIndex, int aLastSubBlockPosition, int aSubBlockPosition) {
        // Position 0 maps to the file code of dataType; other positions read a word from the rung
        // given by aColumnIndex.
        return aLastSubBlockPosition != 0 ? rungs.get(aColumnIndex).getWord(aLastSubBlockPosition) : LadderLogic.toFileCode(dataType);
    }

    @Override
    public void setScrollY(float aLow) {
        // Runs the same contact chain as solveLogic, but with cached states and without energizing
        // anything. If every contact passes, simulation is paused, which is how the temporary end
        // halts the scan.
        if (!LandSpace.simulationPaused) {
            boolean contactState = true;

            for (int col = 1; col < 8; col++) {
                switch (rungs.get(0).subBlocks.get(col).subObj) {
                    case NO -> {
                        boolean active = rungs.get(0).subBlocks.get(col).checkActiveCached();
                        if (!active) contactState = false;
                    }
                    case NC -> {
                        boolean active = rungs.get(0).subBlocks.get(col).checkActiveCached();
                        if (active) contactState = false;
                    }
                    case RISING -> {
                        boolean last = rungs.get(0).subBlocks.get(col).getActiveCached();
                        boolean current = rungs.get(0).subBlocks.get(col).checkActiveCached();
                        if ((!current && last) || (current && last) || (!current && !last))
                            contactState = false;
                    }
                    case FALLING -> {
                        boolean last = rungs.get(0).subBlocks.get(col).getActiveCached();
                        boolean current = rungs.get(0).subBlocks.get(col).checkActiveCached();
                        if ((current && !last) || (current && last) || (!current && !last)) {
                            contactState = false;
                        }
                    }
                }
            }
            if (contactState) {
                LandSpace.simulationPaused = true;
            }
        }
    }

    @Override
    public void toggleSubBlock(int aColumnIndex, int aSubBlockPosition) {
    }

    @Override
    public void setSubBlockValue(int aColumnIndex, int aSubBlockPosition, float aNewValue) {

    }

    @Override
    public int countSubBlocks(int aThisInt, int aColumnIndex, int aSubBlockPosition) {
        // Column 0 reports the address index; other columns report the rung's bit.
        return aColumnIndex != 0 ? rungs.get(aThisInt).getBit(aColumnIndex) : preset;
    }

    @Override
    public void removeSubBlock(int aColumnIndex, int aSubBlockPosition) {
        rungs.get(aColumnIndex).activateSubBlock(aSubBlockPosition);
    }

    @Override
    public int getSubBlockState(int aThisInt, int aColumnIndex, int aSubBlockPosition) {
        // Column 0 reports the accumulator; other columns report the rung's enabled bit.
        return aColumnIndex != 0 ? rungs.get(aThisInt).getBitEnabled(aColumnIndex) : accumulator;
    }

    @Override
    public void clearSubBlock(int aColumnIndex, int aRowIndex) {
    }

    @Override
    public Vector2 getPointAt(float aColumnPosition, float aY) {//Get subBlock point, elementUI column, and subblock in given point
        // Returns (-1, -1) when no rung contains the point; otherwise x is the first matching rung
        // index and y is the position that rung reported.
        Vector2 iReturn = new Vector2(-1, -1);
        int nOfRungs = rungs.size;

        if (nOfRungs > 0) {
            float aPosition;

            for (int i = 0; i < nOfRungs; i++) {
                aPosition = rungs.get(i).indexContaining(aColumnPosition, aY);

                if (aPosition != -1) {
                    iReturn.x = i;
                    iReturn.y = aPosition;
                    break;
                }
            }
        }

        return iReturn;
    }

    @Override
    public Vector2 getCornerPoint(float aColumnPosition, float aY) {
        Vector2 iReturn = new Vector2(-1, -1);
        int nOfRungs = rungs.size;

        if (nOfRungs > 0) {
            float aPosition;

            for (int i = 0; i < nOfRungs; i++) {
                aPosition = rungs.get(i).indexNear(aColumnPosition, aY);

                if (aPosition != -1) {
                    iReturn.x = i;
                    iReturn.y = aPosition;

                    // A hit on the first rung turns a selected sub-rung, coil, negate-coil, latch
                    // or unlatch object into a plain RUNG selection.
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG, COIL, NEGATE_COIL, LATCH, UNLATCH -> LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                        }
                    }

                    break;
                }
            }
        }

        return iReturn;
    }

    @Override
    public boolean containsPoint(float aColumnPosition, float aY) {
        // Rebuilds both label sets on every call and always returns true, whether or not any rung
        // reported hits.
        commentLabels.clear();
        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(aColumnPosition, aY, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        labels.clear();
        int nOfRungs = rungs.size;

        if (nOfRungs > 0) {
            for (int i = 0; i < nOfRungs; i++) {
                boolean found = rungs.get(i).collectHits(aColumnPosition, aY);
                if (found) labels.addAll(rungs.get(i).getHits());
            }
        }

        // The type, description and enable labels are placed at fixed pixel offsets from the
        // points of columns 9 and 8 of rung 0.
        Vector2 GetPoint = rungs.get(0).getPoint(9, aColumnPosition, aY);//type label
        GetPoint.x = GetPoint.x - 2f;
        GetPoint.y = GetPoint.y - 5f;
        labels.add(new LabeledPoint(0, new Vector2(GetPoint.x, GetPoint.y), "TND"));
        GetPoint = rungs.get(0).getPoint(9, aColumnPosition, aY);//description label
        GetPoint.x = GetPoint.x - 44f;
        GetPoint.y = GetPoint.y - 40f;
        labels.add(new LabeledPoint(3, new Vector2(GetPoint.x, GetPoint.y), "Temporary End Instruction"));
        GetPoint = rungs.get(0).getPoint(8, aColumnPosition, aY);//enable label
        GetPoint.x = GetPoint.x - 38f;
        GetPoint.y = GetPoint.y - 45f;
        labels.add(new LabeledPoint(5, new Vector2(GetPoint.x, GetPoint.y), "EN"));

        return true;
    }

    @Override
    protected void initLayout() {
        rungs = new Array<>();
        // The rung is built with the inherited subBlockCount before this method sets it to 1, so
        // the count change does not affect this rung.
        rungs.add(new RungLine(true, true, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        // Column 0 of the rung is marked as the comment cell.
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        blockType = LandSpace.SubObj.TND;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<>();
        commentLabels = new Array<>();
        // Defaults to an INT file at address 0 until initTimer or onDeselect changes it.
        dataType = LandSpace.TypeFile.INT;
        preset = 0;
        accumulator = 0;
        text5 = ArduinoCodeGen.formatAddress(dataType, preset, 0, false);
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
        // Replaces the codegen records with one record describing this block's file, address and
        // accumulator.
        ArduinoCodeGen.addRecord(dataType, preset, accumulator, " ", text5, false, 0, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int nOfRungs = rungs.size;

        if (nOfRungs > 0) {
            for (int i = 0; i < nOfRungs; i++) {
                // Appends to LandSpace.savedRungs without clearing it first, so onDeselect
                // restores rungs only when its size equals the rung count.
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        int nOfRungs = rungs.size;
        int nOfSubBlocks = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);

        if (nOfRungs > 0 && nOfRungs == nOfSubBlocks) {
            for (int i = 0; i < nOfRungs; i++) {
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        // Reads index 0 of each saved list without a size check, so these lists must be filled
        // before deselection.
        dataType = LandSpace.savedTypes.get(0);
        preset = LandSpace.savedWords.get(0);
        accumulator = LandSpace.savedBits.get(0);
        text5 = LandSpace.variableAddresses.get(0);
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // Comment mode switches hover output to the comment label set that containsPoint built.
        return LandSpace.commentMode ? commentLabels : labels;
    }

    @Override
    public void clearSubBlocks() {
        int nOfRungs = rungs.size;

        if (nOfRungs > 0) {
            for (int i = 0; i < nOfRungs; i++) {
                rungs.get(i).updateAll();
            }
        }
    }
}
