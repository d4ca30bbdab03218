/*
 * Implements a masked move ladder block drawn as three rungs. Cells 1 to 7 of rung 0 hold up to
 * seven input contacts that are ANDed into an enable state. Operand 1 is the destination, operand
 * 2 the source and operand 3 the mask; source and mask may each be a constant instead of a word
 * address. While the enable state is true, setScrollY ANDs the source with the mask and writes the
 * result to the destination, and describeValue emits the same logic as an Arduino function.
 * Operands arrive from shared LandSpace selection state through isConnectable and loadOperands,
 * and go out and back through onSelect and onDeselect via ArduinoCodeGen records and LandSpace
 * saved lists, while containsPoint rebuilds the labels that getSubBlocks returns.
 */
package com.dravavel.plcladdersimulator2.Sprite.sequencer;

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
 * Fields are filled in initLayout rather than in the constructor, so rungs stays null until
 * initLayout has run; every method that indexes rungs depends on that.
 */
public class MaskedMoveSprite extends SubBlockBase {

    /**
     * Index 0 carries the comment cell at 0, contacts in cells 1 to 7 and block cells 8 to 13;
     * rows 1 and 2 are energized only at cells 0 and 8 to 11.
     */
    public Array<RungLine> rungs;

    // add range and tooltip values
    private float hitRange;
    /**
     * Rebuilt by containsPoint from rung hits, captions and operand values; getSubBlocks returns
     * it outside comment mode.
     */
    private Array<LabeledPoint> labels;
    /**
     * Holds only the comment-text label, which getSubBlocks returns in comment mode.
     */
    private Array<LabeledPoint> cachedLabels;

    // Ladder Digital Data
    private LandSpace.TypeFile type1, type2, type3;
    private int address1, address2, address3;
    private int bit1, bit2, bit3;
    /**
     * The name is a formatted address or an op label; a non-empty comment replaces the name in
     * labels.
     */
    private String name1, name2, name3;
    private String comment1, comment2, comment3;
    /**
     * useConstant1 and constantValue1 belong to the source and useConstant2 and constantValue2 to
     * the mask; the destination has no constant form. While a flag is set, the matching type,
     * address and bit keep their earlier values.
     */
    private boolean useConstant1, useConstant2;
    private float constantValue1, constantValue2;

    public MaskedMoveSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, Vector2 start, Vector2 end, int deltaXtoCenter) {
        super(atlas, start, end, deltaXtoCenter);
    }

    /**
     * Computes the enable state by ANDing the contacts in cells 1 to 7 of rung 0 from left to
     * right, using the live checkActiveNow and getActiveNow states rather than the cached ones
     * setScrollY reads. Example: a closed NO at cell 1 and an active NC at cell 3 leave cells 1
     * and 2 powered and cells 3 to 7 unpowered.
     */
    private void evaluateRungs() {
        // Starts true, so a rung with no contacts enables the block.
        boolean currentLineState = true;
        int rungCount = 0;
        for (int j = 1; j < 8; j++) {
            switch (rungs.get(rungCount).subBlocks.get(j).subObj) {
                case NO:
                    if (!rungs.get(rungCount).subBlocks.get(j).checkActiveNow()) {
                        currentLineState = false;
                    }
                    break;
                case NC:
                    if (rungs.get(rungCount).subBlocks.get(j).checkActiveNow()) {
                        currentLineState = false;
                    }
                    break;
                case RISING:
                    boolean prevState = rungs.get(rungCount).subBlocks.get(j).getActiveNow();
                    boolean currState = rungs.get(rungCount).subBlocks.get(j).checkActiveNow();
                    // Three of the four combinations clear the state, so a rising contact passes
                    // only when the current state is on and the previous one is off.
                    if (!currState && prevState || currState && prevState || !currState && !prevState) {
                        currentLineState = false;
                    }
                    break;
                case FALLING:
                    boolean prevState1 = rungs.get(rungCount).subBlocks.get(j).getActiveNow();
                    boolean currState1 = rungs.get(rungCount).subBlocks.get(j).checkActiveNow();
                    // Passes only when the current state is off and the previous one is on.
                    if (currState1 && !prevState1 || currState1 && prevState1 || !currState1 && !prevState1) {
                        currentLineState = false;
                    }
                    break;
                // Empty and line cells leave the state as it is.
                default:
                    break;
            }
            // Set after the test, so an open contact and every cell to its right show as
            // unpowered.
            rungs.get(rungCount).subBlocks.get(j).setEnergized(currentLineState);
        }
        // update output if rung true
        setMiddleColumns(currentLineState);
        setLastColumns(currentLineState);
    }

    /**
     * Copies the three operands from the shared LandSpace selection into this block. Each
     * ladderData.lookup call changes LandSpace.currentType and currentComment, so each type and
     * comment is read just after its own select and before the next one.
     */
    private void loadOperands() {
        // destination
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        type1 = LandSpace.selectedFileType;
        address1 = LandSpace.op1WordOrig;
        bit1 = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands are named from the op label; every other
        // type gets formatAddress with bit 0, so the name never shows a bit.
        switch (type1) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                name1 = LandSpace.op1Label;
                break;
            default:
                name1 = ArduinoCodeGen.formatAddress(type1, address1, 0, false);
                break;
        }
        comment1 = LandSpace.selectedAddressText;

        // source
        if (LandSpace.useConstant2) {
            useConstant1 = true;
            constantValue1 = LandSpace.constantB;
        } else {
            useConstant1 = false;
            // Only a non-constant source replaces type2, address2, bit2, name2 and comment2; a
            // constant source leaves them untouched.
            LandSpace.displayFilter = LandSpace.secondOperandFilter;
            LandSpace.selectedAddress = LandSpace.op2WordOrig;
            LandSpace.selectedElement = LandSpace.op2IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
            type2 = LandSpace.selectedFileType;
            address2 = LandSpace.op2WordOrig;
            bit2 = LandSpace.op2IndexOrig;
            switch (type2) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    name2 = LandSpace.op2Label;
                    break;
                default:
                    name2 = ArduinoCodeGen.formatAddress(type2, address2, 0, false);
                    break;
            }
            comment2 = LandSpace.selectedAddressText;
        }

        // mask
        if (LandSpace.useConstant1) {
            useConstant2 = true;
            constantValue2 = LandSpace.constantA;
        } else {
            useConstant2 = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            type3 = LandSpace.selectedFileType;
            address3 = LandSpace.op3WordOrig;
            bit3 = LandSpace.op3IndexOrig;
            switch (type3) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    name3 = LandSpace.op3Label;
                    break;
                default:
                    name3 = ArduinoCodeGen.formatAddress(type3, address3, 0, false);
                    break;
            }
            comment3 = LandSpace.selectedAddressText;
        }

        // refresh the rungs and comments
        clearSubBlocks();
    }

    /**
     * Returns false as soon as group is found to hold an equal Vector3, and true for an empty
     * group; describeValue uses it to declare each (code, column, row) key once. The exact float
     * comparison in Vector3.equals holds because every component comes from an int.
     */
    private boolean isNewCell(Array<Vector3> group, Vector3 newCell) {
        boolean res = true;
        int groupSize = group.size;
        if (groupSize > 0) {
            for (int i = 0; i < groupSize; i++) {
                if (newCell.equals(group.get(i))) {
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Powers or clears cell 0 of every rung; with no rungs it does nothing.
     */
    private void setFirstColumn(boolean on) {
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(on);
            }
        }
    }

    /**
     * Indexes rungs 0, 1 and 2 directly, so all three must already exist from initLayout.
     */
    private void setMiddleColumns(boolean on) {
        int column = 8;
        for (int j = column; j < column + 4; j++) {
            rungs.get(0).subBlocks.get(j).setEnergized(on);
            rungs.get(1).subBlocks.get(j).setEnergized(on);
            rungs.get(2).subBlocks.get(j).setEnergized(on);
        }
    }

    /**
     * The loop runs while j is at most 13, so only cells 12 and 13 of rung 0 change.
     */
    private void setLastColumns(boolean on) {
        int column = 12;
        for (int j = column; j <= column + 1; j++) {
            rungs.get(0).subBlocks.get(j).setEnergized(on);
        }
    }

    /**
     * True only for the four contact tools; as a side effect it sets hitRange to 15, which
     * updateLayout then uses as the right edge of the drop area.
     */
    public boolean isAddable() {
        boolean res = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15.0F;
                res = true;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * ladderData.getName returns the comment found by the hasName call just before it, so each
     * pair has to stay together in this order. The type2 and type3 lookups also run for constant
     * operands, using the addresses kept from earlier.
     */
    public void refreshComments() {
        // check for new comments
        if (LandSpace.ladderData.hasName(type1, address1)) {
            comment1 = LandSpace.ladderData.getName();
        } else {
            // An empty comment makes formatLabel and containsPoint fall back to the name.
            comment1 = "";
        }
        if (LandSpace.ladderData.hasName(type2, address2)) {
            comment2 = LandSpace.ladderData.getName();
        } else {
            comment2 = "";
        }
        if (LandSpace.ladderData.hasName(type3, address3)) {
            comment3 = LandSpace.ladderData.getName();
        } else {
            comment3 = "";
        }
    }

    /**
     * Appends the function body to LandSpace.functionCode and, for ARDUINO, its prototype to
     * LandSpace.prototypeCode, then returns the guarded call statement; for any other target the
     * returned text is empty.
     */
    @Override
    public String describeValue(int rungID, int subID, float value) {
        StringBuilder res = new StringBuilder();
        StringBuilder mainLogic = new StringBuilder();
        StringBuilder subJumpStart = new StringBuilder();
        Array<Vector3> components = new Array<>();
        Array<String> variables = new Array<>();
        Array<String> newVariables = new Array<>();
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // Example: rungID 3 and subID 0 give the function "void mvmR3r0(){", the prototype
                // "void mvmR3r0();" and the returned text "\tif(!inJump)\n\t\t\tmvmR3r0();", so
                // the generated call runs only while inJump is false.
                mainLogic.append("void mvmR" + rungID + "r" + subID + "(){");
                LandSpace.prototypeCode.append("void mvmR" + rungID + "r" + subID + "();");
                LandSpace.prototypeCode.append("\n");
                subJumpStart.append("\t");
                subJumpStart.append("if(!inJump)");
                subJumpStart.append("\n");
                subJumpStart.append("\t");
                subJumpStart.append("\t");
                subJumpStart.append("\t");
                subJumpStart.append("mvmR" + rungID + "r" + subID + "();");
                break;
            default:
                break;
        }
        mainLogic.append(" \n");
        mainLogic.append(" \n");

        // evaluate all contacts and construct a group of variables.
        for (int j = 1; j < 8; j++) {
            boolean isContact;
            switch (rungs.get(0).subBlocks.get(j).subObj) {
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
                LandSpace.TypeFile fileType = rungs.get(0).subBlocks.get(j).fileType;
                char fileLetter = LadderLogic.toFileLetter(fileType);
                int fileCode = LadderLogic.toFileCode(fileType);
                int column = rungs.get(0).subBlocks.get(j).column;
                int row = rungs.get(0).subBlocks.get(j).row;
                boolean newElement = false;
                String name;
                switch (rungs.get(0).subBlocks.get(j).subObj) {
                    case NO:
                        // A second contact on the same cell adds no second declaration but still
                        // joins the expression by name.
                        if (isNewCell(components, new Vector3(fileCode, column, row))) {
                            // push a variable
                            components.add(new Vector3(fileCode, column, row));
                            newElement = true;
                        }
                        // Example: file letter I, column 2 and row 5 give I2_5; the rising and
                        // falling cases append rs or fl to the same pattern.
                        name = String.valueOf(fileLetter) + column + "_" + row;
                        if (newElement) {
                            variables.add(name);
                        }
                        // The first term gets no leading " &", so an NO on I2_5 followed by an NC
                        // on I3_1 gives " I2_5 & !I3_1".
                        if (res.length() > 0) {
                            res.append(" &");
                        }
                        res.append(" " + name);
                        break;
                    case NC:
                        if (isNewCell(components, new Vector3(fileCode, column, row))) {
                            // push a variable
                            components.add(new Vector3(fileCode, column, row));
                            newElement = true;
                        }
                        name = String.valueOf(fileLetter) + column + "_" + row;
                        if (newElement) {
                            variables.add(name);
                        }
                        if (res.length() > 0) {
                            res.append(" &");
                        }
                        res.append(" !" + name);
                        break;
                    case RISING:
                        // buffer for previous state of the element contact.
                        int risingCode = LadderLogic.getSlotCode(fileCode, true);
                        if (isNewCell(components, new Vector3(risingCode, column, row))) {
                            components.add(new Vector3(risingCode, column, row));
                            newElement = true;
                        }
                        name = String.valueOf(fileLetter) + column + "_" + row + "rs";
                        if (newElement) {
                            variables.add(name);
                        }
                        if (res.length() > 0) {
                            res.append(" &");
                        }
                        res.append(" " + name);
                        break;
                    case FALLING:
                        // buffer for previous state of the element contact.
                        int fallingCode = LadderLogic.getSlotCode(fileCode, false);
                        if (isNewCell(components, new Vector3(fallingCode, column, row))) {
                            components.add(new Vector3(fallingCode, column, row));
                            newElement = true;
                        }
                        name = String.valueOf(fileLetter) + column + "_" + row + "fl";
                        if (newElement) {
                            variables.add(name);
                        }
                        if (res.length() > 0) {
                            res.append(" &");
                        }
                        res.append(" " + name);
                        break;
                    default:
                        break;
                }
            }
        }

        // encapsulate
        if (res.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    res.insert(0, "bool lineState = ");
                    res.append(";");
                    break;
                default:
                    break;
            }
            newVariables.add(res.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    res.append("bool lineState = true;");
                    break;
                default:
                    break;
            }
            newVariables.add(res.toString());
        }

        // add new call variable declarations
        int variablesSize = components.size;
        if (variablesSize > 0) {
            for (int k = 0; k < variablesSize; k++) {
                int fileCode = (int) components.get(k).x;
                int column = (int) components.get(k).y;
                int row = (int) components.get(k).z;
                mainLogic.append("\t");
                // var boolean name then address and then bit.
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        mainLogic.append("bool " + variables.get(k) + " = getBitWord(" + fileCode + ", " + column + ", "
                                + row + ");");
                        break;
                    case MICROPYTHON:
                        mainLogic.append(variables.get(k) + " = getBitWord(" + fileCode + ", " + column + ", " + row
                                + ")");
                        break;
                    default:
                        break;
                }
                mainLogic.append("\n");
            }
        }

        // add rung finalizations
        int newVariablesSize = newVariables.size;
        if (newVariablesSize > 0) {
            for (int k = 0; k < newVariablesSize; k++) {
                mainLogic.append("\t");
                mainLogic.append(newVariables.get(k));
                mainLogic.append("\n");
            }
        }

        // add the operation
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                mainLogic.append("\n");
                mainLogic.append("\tif(lineState){\n");
                if (useConstant1) {
                    mainLogic.append("\t\tint32_t tempData = " + (int) constantValue1 + ";\n");
                } else {
                    mainLogic.append("\t\tint32_t tempData = " + ArduinoCodeGen.variableExpression(type2, address2, bit2,
                            false, false, true));
                }
                if (useConstant2) {
                    mainLogic.append("\t\tint32_t tempMask = " + (int) constantValue2 + ";\n");
                } else {
                    mainLogic.append("\t\tint32_t tempMask = " + ArduinoCodeGen.variableExpression(type3, address3, bit3,
                            false, false, true));
                }
                mainLogic.append("\n");
                mainLogic.append("\t\ttempData &= tempMask;\n");
                mainLogic.append("\n");
                // The store follows the destination type: REAL gets a float cast, DINT the full
                // int32_t, and every other type is narrowed to int16_t.
                switch (type1) {
                    case REAL:
                        mainLogic.append("\t\t" + ArduinoCodeGen.variableExpression(type1, address1, bit1,
                                false, true, false) + " = (float)tempData;\n");
                        break;
                    case DINT:
                        mainLogic.append("\t\t" + ArduinoCodeGen.variableExpression(type1, address1, bit1,
                                false, true, false) + " = tempData;\n");
                        break;
                    default:
                        mainLogic.append("\t\t" + ArduinoCodeGen.variableExpression(type1, address1, bit1,
                                false, true, false) + " = (int16_t)tempData;\n");
                        break;
                }

                mainLogic.append("\t}\n");
                mainLogic.append("}\n");
                break;
            default:
                break;
        }

        // The body goes into the shared functionCode buffer; only the guarded call is returned to
        // the caller.
        LandSpace.functionCode.append(mainLogic.toString());
        LandSpace.functionCode.append(" " + "\n");
        LandSpace.functionCode.append(" " + "\n");
        return subJumpStart.toString();
    }

    /**
     * A subID other than 0 asks the rung for its name tag. A subID of 0 picks operand 0, 1 or 2
     * and shows its comment, or its name when the comment is empty; any other subBlock gives an
     * empty string.
     */
    @Override
    public String formatLabel(int rungID, int subID, int subBlock) {
        String res = "";
        if (subID != 0) {
            res = rungs.get(rungID).getNameTag(subID);
        } else {
            switch (subBlock) {
                case 0:
                    res = comment1.equals("") ? name1 : comment1;
                    break;
                case 1:
                    res = comment2.equals("") ? name2 : comment2;
                    break;
                case 2:
                    res = comment3.equals("") ? name3 : comment3;
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    /**
     * With trackState, simulation mode powers cell 0 of each rung and re-evaluates the contacts,
     * and any other menu mode unpowers cell 0. Every call then resets the sub blocks of all rungs
     * before the add handling.
     */
    @Override
    public void updateLayout(float delta, boolean touched, float startPointX, float startPointY, int gridScale, boolean trackState) {
        if (trackState) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstColumn(true);
                evaluateRungs();
            } else {
                setFirstColumn(false);
            }
        }

        for (RungLine rung : rungs) {
            rung.resetSubBlocks();
        }

        // add features
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            if (isAddable()) {
                // depends on pointer locations here.
                if (touched) {
                    if (!LandSpace.addBlocked) {
                        if (startPointX < hitRange && startPointX > 0.6F) {
                            // indexAtY maps x to a cell index and subBlockIndexAt maps y to a rung
                            // index; -1 from either means the touch missed.
                            int localX = indexAtY(startPointX);
                            int localY = subBlockIndexAt(startPointY);
                            if (localX > -1 && localY > -1) {
                                // only add where the cell is still empty
                                if (rungs.get(localY).subBlocks.get(localX).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                                    // The contact is placed only on a plain LINE cell, with file
                                    // INPUT, address 0 and bit 0; its tool, rung and cell are
                                    // recorded in LandSpace, and selectedLine receives gridScale.
                                    if (rungs.get(localY).subBlocks.get(localX).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                        rungs.get(localY).subBlocks.get(localX).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT,
                                                0, 0,
                                                true);
                                        LandSpace.placedTool = LandSpace.selectedTool;
                                        LandSpace.selectedLine = gridScale;
                                        LandSpace.placedLine = localY;
                                        LandSpace.placedColumn = localX;
                                    }
                                    // The add action ends and the layout is flagged as changed for
                                    // any empty cell that was hit, even a non-LINE cell where
                                    // nothing was placed.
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

    /**
     * Sub block 0 stands for the block itself: a pending comment is consumed as its text (the flag
     * is cleared first), otherwise the operands are copied from the LandSpace selection. Any other
     * index resets that cell of the given rung.
     */
    @Override
    public void isConnectable(int rungID, int subBlockID) {
        if (subBlockID == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            rungs.get(rungID).resetSubBlock(subBlockID);
        }
    }

    @Override
    protected void initLayout() {
        // Passes subBlockCount to each RungLine: the prior value for the first rung, then 1 and 2
        // for the others, leaving subBlockCount at 3.
        rungs = new Array<>();
        // 3 rungs
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        rungs.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount += 1;
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount += 1;
        blockType = LandSpace.SubObj.MVM;
        lineStyle = LandSpace.Direction.RIGHT;

        // tooltip values
        labels = new Array<>();
        cachedLabels = new Array<>();

        // Ladder Digital Data
        type1 = LandSpace.TypeFile.INT;
        address1 = 0;
        bit1 = 0;
        name1 = ArduinoCodeGen.formatAddress(type1, address1, 0, false);
        comment1 = "";

        type2 = LandSpace.TypeFile.INT;
        address2 = 1;
        bit2 = 0;
        name2 = ArduinoCodeGen.formatAddress(type2, address2, 0, false);
        comment2 = "";
        useConstant1 = false;
        constantValue1 = 0;

        type3 = LandSpace.TypeFile.INT;
        address3 = 2;
        bit3 = 0;
        name3 = ArduinoCodeGen.formatAddress(type3, address3, 0, false);
        comment3 = "";
        useConstant2 = false;
        constantValue2 = 0;

        // default text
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

    // File IN/OUT
    @Override
    public void onSelect() {
        // operational data
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(type1, address1, bit1, comment1, name1, false, 0.0F, (short) 0);
        ArduinoCodeGen.addRecord(type2, address2, bit2, comment2, name2, useConstant1, constantValue1, (short) 0);
        ArduinoCodeGen.addRecord(type3, address3, bit3, comment3, name3, useConstant2, constantValue2, (short) 0);

        // layout data
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        // calculated data
        int lmax = rungs.size;
        if (lmax > 0) {
            for (int i = 0; i < lmax; i++) {
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        int lmax = rungs.size;
        int lsaves = LandSpace.savedRungs.size;
        // layout data
        setText(LandSpace.savedText);

        // calculated data
        if (lmax > 0 && lmax == lsaves) {
            for (int i = 0; i < lmax; i++) {
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        // operational data
        type1 = LandSpace.savedTypes.get(0);
        address1 = LandSpace.savedWords.get(0);
        bit1 = LandSpace.savedBits.get(0);
        comment1 = LandSpace.nameTags.get(0);
        name1 = LandSpace.variableAddresses.get(0);

        type2 = LandSpace.savedTypes.get(1);
        address2 = LandSpace.savedWords.get(1);
        bit2 = LandSpace.savedBits.get(1);
        comment2 = LandSpace.nameTags.get(1);
        name2 = LandSpace.variableAddresses.get(1);
        useConstant1 = LandSpace.constantOps.get(1);
        constantValue1 = LandSpace.savedConstants.get(1);

        type3 = LandSpace.savedTypes.get(2);
        address3 = LandSpace.savedWords.get(2);
        bit3 = LandSpace.savedBits.get(2);
        comment3 = LandSpace.nameTags.get(2);
        name3 = LandSpace.variableAddresses.get(2);
        useConstant2 = LandSpace.constantOps.get(2);
        constantValue2 = LandSpace.savedConstants.get(2);

        // update
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? cachedLabels : labels;
    }

    /**
     * loadOperands and onDeselect both end here, so after any operand change the rungs are updated
     * and the comments looked up again.
     */
    @Override
    public void clearSubBlocks() {
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rungs.get(i).updateAll();
            }
        }
        refreshComments();
    }

    // Monitor view methods

    @Override
    // evaluates the rung and writes the masked value while it is true.
    public void setScrollY(float y) {
        // Does nothing while the simulation is paused. The contact test matches evaluateRungs but
        // reads the cached states and energizes no cells, so the display stays with evaluateRungs.
        if (!LandSpace.simulationPaused) {
            boolean currentLineState = true;
            int rungCount = 0;
            for (int j = 1; j < 8; j++) {
                switch (rungs.get(rungCount).subBlocks.get(j).subObj) {
                    case NO:
                        if (!rungs.get(rungCount).subBlocks.get(j).checkActiveCached()) {
                            currentLineState = false;
                        }
                        break;
                    case NC:
                        if (rungs.get(rungCount).subBlocks.get(j).checkActiveCached()) {
                            currentLineState = false;
                        }
                        break;
                    case RISING:
                        boolean prevState = rungs.get(rungCount).subBlocks.get(j).getActiveCached();
                        boolean currState = rungs.get(rungCount).subBlocks.get(j).checkActiveCached();
                        if (!currState && prevState || currState && prevState || !currState && !prevState) {
                            currentLineState = false;
                        }
                        break;
                    case FALLING:
                        boolean prevState1 = rungs.get(rungCount).subBlocks.get(j).getActiveCached();
                        boolean currState1 = rungs.get(rungCount).subBlocks.get(j).checkActiveCached();
                        if (currState1 && !prevState1 || currState1 && prevState1 || !currState1 && !prevState1) {
                            currentLineState = false;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (currentLineState) {
                // logical operations for the block here
                int sourceValue = useConstant1 ? (int) constantValue1 : LandSpace.ladderData.getWord(type2, address2, bit2);
                int maskValue = useConstant2 ? (int) constantValue2 : LandSpace.ladderData.getWord(type3, address3, bit3);
                sourceValue &= maskValue;
                LandSpace.ladderData.writeValue(type1, address1, bit1, (float) sourceValue);
            }
        }
    }

    @Override
    public void toggleSubBlock(int rungID, int subBlockID) {
        // n/a
    }

    /**
     * Reports every address this block touches to emitAddressForBoards: contacts in cells 1 to 7
     * with the flag true and their column and row, then destination, source and mask with the flag
     * false and their address and bit. An operand held as a constant is skipped.
     */
    @Override
    public void setSubBlockValue(int rungID, int subBlockID, float value) {
        // contacts
        for (int k = 1; k < 8; k++) {
            switch (rungs.get(0).subBlocks.get(k).subObj) {
                case NC:
                case NO:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(k).fileType,
                            rungs.get(0).subBlocks.get(k).column, rungs.get(0).subBlocks.get(k).row, true,
                            rungID, subBlockID);
                    break;
                default:
                    break;
            }
        }
        // destination
        ArduinoCodeGen.emitAddressForBoards(type1, address1, bit1, false, rungID, subBlockID);
        // source
        if (!useConstant1) {
            ArduinoCodeGen.emitAddressForBoards(type2, address2, bit2, false, rungID, subBlockID);
        }
        // mask
        if (!useConstant2) {
            ArduinoCodeGen.emitAddressForBoards(type3, address3, bit3, false, rungID, subBlockID);
        }
    }

    @Override
    public int countSubBlocks(int rungID, int subBlockID, int subBlock) {
        int res = 0;
        if (subBlockID != 0) {
            res = rungs.get(rungID).getBit(subBlockID);
        } else {
            switch (subBlock) {
                case 0:
                    res = address1;
                    break;
                case 1:
                    res = address2;
                    break;
                case 2:
                    res = address3;
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    @Override
    public void removeSubBlock(int rungID, int subBlockID) {
        rungs.get(rungID).activateSubBlock(subBlockID);
    }

    @Override
    public void clearSubBlock(int rungID, int subBlockID) {
        // n/a
    }

    @Override
    public int getSubBlockState(int rungID, int subBlockID, int subBlock) {
        int res = 0;
        if (subBlockID != 0) {
            int rung = rungID;
            res = rungs.get(rung).getBitEnabled(subBlockID);
        } else {
            switch (subBlock) {
                case 0:
                    res = bit1;
                    break;
                case 1:
                    res = bit2;
                    break;
                case 2:
                    res = bit3;
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    @Override
    public boolean resetSubBlock(int subElement) {
        boolean res = false;
        switch (subElement) {
            case 1:
                res = useConstant1;
                break;
            case 2:
                res = useConstant2;
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public float getStart(int startID) {
        float res = 0;
        switch (startID) {
            case 1:
                res = constantValue1;
                break;
            case 2:
                res = constantValue2;
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch spriteBatch) {
        for (int i = 0; i < rungs.size; i++) {
            for (LadderElementSprite c : rungs.get(i).subBlocks) {
                c.draw(spriteBatch);
            }
        }

        // maybe draw comments
        if (LandSpace.commentMode) {
            commentBackground.draw(spriteBatch);
        }
    }

    @Override
    public void reposition(Vector2 newStart, Vector2 newEnd, int deltaXtoCenter) {
        startPosition = newStart;
        endPosition = newEnd;
        // The third argument is stored as baseIndex, not as a horizontal offset.
        this.baseIndex = deltaXtoCenter;
        // Each rung is repositioned with its own index i, and the comment background is placed one
        // scaleFactor to the right of the new start and end.
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rungs.get(i).reposition(newStart, newEnd, i);
            }
        }
        commentBackground.setPositions(new Vector2(newStart.x + LandSpace.scaleFactor * 1.0F, (newStart.y)),
                new Vector2(newEnd.x + LandSpace.scaleFactor * 1.0F, (newEnd.y)));
    }

    @Override
    public int findSubBlock(int rungID, int subBlockID, int subBlock) {
        int res = 0;
        if (subBlockID != 0) {
            res = rungs.get(rungID).getWord(subBlockID);
        } else {
            switch (subBlock) {
                case 0:
                    res = LadderLogic.toFileCode(type1);
                    break;
                case 1:
                    res = LadderLogic.toFileCode(type2);
                    break;
                case 2:
                    res = LadderLogic.toFileCode(type3);
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    @Override
    public Vector2 getPointAt(float startPointX, float startPointY) {
        Vector2 res = new Vector2(-1, -1);
        // find out the line
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                float temp = rungs.get(i).indexContaining(startPointX, startPointY);
                if (temp != -1) {
                    res.x = i;
                    res.y = temp;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public Vector2 getCornerPoint(float arbitraryX, float arbitraryY) {
        Vector2 res = new Vector2(-1, -1);
        // find out the line
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                float temp = rungs.get(i).indexNear(arbitraryX, arbitraryY);
                if (temp != -1) {
                    res.x = i;
                    res.y = temp;
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            // convert to a useable position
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
        return res;
    }

    @Override
    public boolean containsPoint(float startPointX, float startPointY) {
        // comment text
        cachedLabels.clear();
        cachedLabels.add(new LabeledPoint(6,
                ArduinoCodeGen.toScreenPosition(startPointX, startPointY, commentBackground.getPosition()),
                "/* " + wrappedText + " */"));
        labels.clear();
        // display the labels at the selection
        int size = rungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (rungs.get(i).collectHits(startPointX, startPointY)) {
                    labels.addAll(rungs.get(i).getHits());
                }
            }

        }

        Vector2 tempPt = rungs.get(0).getPoint(9, startPointX, startPointY); // output block location
        tempPt.x -= 2;
        tempPt.y -= 5;
        labels.add(new LabeledPoint(0, new Vector2(tempPt.x, tempPt.y),
                "MVM"));
        // Captions are measured from cell 9: Masked Move sits 44 to the left and 40 down, with
        // Destination, Source and Mask at 75, 135 and 195 down.
        tempPt = rungs.get(0).getPoint(9, startPointX, startPointY); // output block location
        tempPt.x -= 44;
        tempPt.y -= 40;
        // rung function name
        labels.add(new LabeledPoint(3, new Vector2(tempPt.x, tempPt.y),
                "Masked Move"));
        // operand captions
        tempPt.y -= 35;
        labels.add(new LabeledPoint(3, new Vector2(tempPt.x, tempPt.y),
                "Destination"));
        tempPt.y -= 60;
        labels.add(new LabeledPoint(3, new Vector2(tempPt.x, tempPt.y),
                "Source"));
        tempPt.y -= 60;
        labels.add(new LabeledPoint(3, new Vector2(tempPt.x, tempPt.y),
                "Mask"));

        tempPt = rungs.get(0).getPoint(8, startPointX, startPointY); // enabled device
        tempPt.x -= 38;
        tempPt.y -= 45;
        labels.add(new LabeledPoint(5,
                new Vector2(tempPt.x, tempPt.y),
                "EN"));

        // Operand text runs down from cell 11 in 30 unit steps: destination name at 75 and value
        // at 105, source at 135 and 165, mask at 195 and 225. A constant skips its name row and
        // lands on the value row, so the rows line up either way.
        tempPt = rungs.get(0).getPoint(11, startPointX, startPointY); // read write block location
        tempPt.x += 30;
        tempPt.y -= 75;
        String str1 = name1;
        str1 = comment1.equals("") ? str1 : comment1;
        labels.add(new LabeledPoint(4, new Vector2(tempPt.x, tempPt.y),
                str1));
        tempPt.y -= 30;
        labels.add(new LabeledPoint(4,
                new Vector2(tempPt.x, tempPt.y),
                "" + LandSpace.ladderData.readValue(type1, address1, bit1)));
        tempPt.y -= 30;
        str1 = name2;
        if (useConstant1) {
            tempPt.y -= 30;
            labels.add(new LabeledPoint(4,
                    new Vector2(tempPt.x, tempPt.y),
                    "" + ((int) constantValue1)));
        } else {
            str1 = comment2.equals("") ? str1 : comment2;
            labels.add(new LabeledPoint(4, new Vector2(tempPt.x, tempPt.y),
                    str1));
            tempPt.y -= 30;
            labels.add(new LabeledPoint(4,
                    new Vector2(tempPt.x, tempPt.y),
                    "" + LandSpace.ladderData.readValue(type2, address2, bit2)));
        }
        tempPt.y -= 30;

        if (useConstant2) {
            tempPt.y -= 30;
            labels.add(new LabeledPoint(4,
                    new Vector2(tempPt.x, tempPt.y),
                    "" + ((int) constantValue2)));
        } else {
            str1 = name3;
            str1 = comment3.equals("") ? str1 : comment3;
            labels.add(new LabeledPoint(4, new Vector2(tempPt.x, tempPt.y),
                    str1));
            tempPt.y -= 30;
            // The mask value is read with getWord, while the destination and source use readValue.
            labels.add(new LabeledPoint(4,
                    new Vector2(tempPt.x, tempPt.y),
                    "" + LandSpace.ladderData.getWord(type3, address3, bit3)));
        }

        // Returns true whether or not any rung reported a hit.
        return true;
    }

}
