/*
 * Models a ladder-logic subtract instruction that writes Source A minus Source B (a register or a
 * constant) into a destination whenever the contacts in front of it pass power. The block is three
 * RungLine rows: row 0 holds the comment slot, contact slots 1–7 and output elements 8–13, and
 * rows 1 and 2 carry the operand elements 8–11. Operand picks come from the shared LandSpace
 * editor state through loadOperands, and onSelect/onDeselect snapshot and restore them. The same
 * contact walk drives live power display (evaluateRung), simulated arithmetic (setScrollY),
 * Arduino code generation (describeValue) and board address emission (setSubBlockValue).
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

public class SubtractBlock extends SubBlockBase{
    /**
     * Destination operand: file type, word address, bit index, fallback display name and user
     * comment; formatLabel and the hover labels show the comment when it is non-empty and the
     * default name otherwise.
     */
    private LandSpace.TypeFile firstType;
    private int firstAddress;
    private int firstBit;
    private String firstDefaultName;
    private String firstComment;
    /**
     * Source A operand, with the same five parts as the destination.
     */
    private LandSpace.TypeFile secondType;
    private int secondAddress;
    private int secondBit;
    private String secondDefaultName;
    private String secondComment;
    /**
     * Source B operand; it is not read in simulation or code generation while useConstant is true.
     */
    private LandSpace.TypeFile thirdType;
    private int thirdAddress;
    private int thirdBit;
    private String thirdDefaultName;
    private String thirdComment;
    /**
     * When true, constantValue replaces Source B in simulation, generated code, hover labels and
     * the third operand record.
     */
    private boolean useConstant;
    private float constantValue;
    /**
     * The three rows of the block, built in initLayout; row 0 carries the contacts and outputs,
     * and every index-based method below assumes all three rows exist.
     */
    public Array<RungLine> blocks;
    /**
     * Right edge of the touch zone for placing contacts; only isContactTool assigns it (15), so it
     * is 0 until a contact tool has been checked.
     */
    private float hitRange;
    /**
     * Hover labels rebuilt by containsPoint; getSubBlocks hands them out when comment mode is off.
     */
    private Array<LabeledPoint> labels;
    /**
     * Single comment label, returned by getSubBlocks instead of labels while comment mode is on.
     */
    private Array<LabeledPoint> printLabels;

    public SubtractBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, Vector2 first, Vector2 last, int index) {
        super(atlas, first, last, index);
    }

    /**
     * Walks contact slots 1–7 of row 0 in series using live states, and energizes the output
     * elements with the resulting power.
     */
    private void evaluateRung() {
        boolean powerFlow = true;
        // Once powerFlow turns false it stays false, so each slot is energized only if it and
        // every contact before it pass power.
        for (int x = 1; x < 8; x++) {
            switch (blocks.get(0).subBlocks.get(x).subObj) {
                case NO:
                    if (!blocks.get(0).subBlocks.get(x).checkActiveNow()) {
                        powerFlow = false;
                    }
                    break;
                case NC:
                    if (blocks.get(0).subBlocks.get(x).checkActiveNow()) {
                        powerFlow = false;
                    }
                    break;
                case RISING:
                    boolean wasOn = blocks.get(0).subBlocks.get(x).getActiveNow();
                    boolean isOn = blocks.get(0).subBlocks.get(x).checkActiveNow();
                    // This test leaves power on in just one case, isOn true and wasOn false, so a
                    // rising contact passes only on the scan where its bit goes from off to on.
                    if ((isOn && wasOn) || (!isOn && wasOn) || (!isOn && !wasOn)) {
                        powerFlow = false;
                    }
                    break;
                case FALLING:
                    wasOn = blocks.get(0).subBlocks.get(x).getActiveNow();
                    isOn = blocks.get(0).subBlocks.get(x).checkActiveNow();
                    // Checked case by case, only wasOn true with isOn false avoids every term, so
                    // a falling contact passes only on the on-to-off edge.
                    if ((isOn && !wasOn) || (isOn && (isOn == wasOn)) || (!isOn && !wasOn)) {
                        powerFlow = false;
                    }
                    break;
                default:
                    break;
            }
            // Empty slots hit the default branch and just carry on whatever power arrived from the
            // left.
            blocks.get(0).subBlocks.get(x).setEnergized(powerFlow);
        }
        // Elements 8–11 of all three rows and 12–13 of row 0 all take the power left after slot 7;
        // with no contacts placed that is true.
        setAuxStates(powerFlow);
        setTailStates(powerFlow);
    }

    /**
     * Copies the operand picks from the shared LandSpace editor state into this block. Each
     * lookup call overwrites LandSpace.selectedFileType and selectedAddressText, so each operand's type and
     * comment must be read right after its own lookup and before the next operand is selected.
     */
    private void loadOperands() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        firstType = LandSpace.selectedFileType;
        firstAddress = LandSpace.op1WordOrig;
        firstBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system files take their display name from LandSpace's
        // op1Label; all other files use the formatted address with bit 0.
        switch (firstType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                firstDefaultName = LandSpace.op1Label;
                break;
            default:
                // The bit argument is 0 whatever firstBit is, so the default name names the word,
                // not a single bit.
                firstDefaultName = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
                break;
        }
        // Read before the second lookup runs, because that lookup overwrites selectedAddressText.
        firstComment = LandSpace.selectedAddressText;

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
        secondComment = LandSpace.selectedAddressText;

        // With a constant the third lookup is skipped entirely, so the third type, address, bit
        // and names keep whatever values they held before.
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
            thirdAddress = LandSpace.op3WordOrig;
            thirdBit = LandSpace.op3IndexOrig;
            switch (thirdType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    thirdDefaultName = LandSpace.op3Label;
                    break;
                default:
                    thirdDefaultName = ArduinoCodeGen.formatAddress(thirdType, thirdAddress, 0, false);
                    break;
            }
            thirdComment = LandSpace.selectedAddressText;
        }
        // clearSubBlocks ends in refreshLabels, which replaces the three comments read above with
        // the names from ladderData's hasName/getName, or with empty strings.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals, that is, exact component equality; an empty list gives
     * true, and the loop keeps going after a match.
     */
    private boolean isUnseenWire(Array<Vector3> list, Vector3 value) {
        boolean unique = true;
        int count = list.size;
        if (count > 0) {
            for (int t = 0; t < count; t++) {
                if (value.equals(list.get(t))) {
                    unique = false;
                }
            }
        }
        return unique;
    }

    /**
     * Sets only element 0 of each row, the left power rail position of that row.
     */
    private void setRungPower(boolean state) {
        int count = blocks.size;
        if (count > 0) {
            for (int a = 0; a < count; a++) {
                blocks.get(a).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Needs at least 12 elements in each of the three rows; rows 1 and 2 get exactly the same
     * state as row 0.
     */
    private void setAuxStates(boolean state) {
        for (int x = 8; x < 12; x++) {
            blocks.get(0).subBlocks.get(x).setEnergized(state);
            blocks.get(1).subBlocks.get(x).setEnergized(state);
            blocks.get(2).subBlocks.get(x).setEnergized(state);
        }
    }

    /**
     * Elements 12 and 13 exist on row 0 only.
     */
    private void setTailStates(boolean state) {
        for (int x = 12; x <= 13; x++) {
            blocks.get(0).subBlocks.get(x).setEnergized(state);
        }
    }

    /**
     * Returns true for the four contact tools NO, NC, RISING and FALLING, and as a side effect
     * sets hitRange, which updateLayout reads right after this call.
     */
    public boolean isContactTool() {
        boolean can = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15.0F;
                can = true;
                break;
            default:
                break;
        }
        return can;
    }

    /**
     * Each operand's comment is taken with getName only right after hasName succeeds for that same
     * type and address; otherwise it is set to empty. The third operand is refreshed even when a
     * constant is in use.
     */
    public void refreshLabels() {
        if (LandSpace.ladderData.hasName(firstType, firstAddress)) {
            firstComment = LandSpace.ladderData.getName();
        } else {
            firstComment = "";
        }
        if (LandSpace.ladderData.hasName(secondType, secondAddress)) {
            secondComment = LandSpace.ladderData.getName();
        } else {
            secondComment = "";
        }
        if (LandSpace.ladderData.hasName(thirdType, thirdAddress)) {
            thirdComment = LandSpace.ladderData.getName();
        } else {
            thirdComment = "";
        }
    }

    /**
     * Emits Arduino code for this rung into LandSpace.functionCode and a prototype into
     * prototypeCode. It returns the call statement for the main loop, which is guarded by
     * inJump. For MICROPYTHON, only the contact reads and the expression lines are produced; no
     * function wrapper and no subtraction are emitted.
     */
    @Override
    public String describeValue(int backupIndex, int rowOnCurrent, float value) {
        // expression collects the AND chain of contact names, programmData the function body, and
        // state the call line that is returned.
        StringBuilder expression = new StringBuilder();
        StringBuilder programmData = new StringBuilder();
        StringBuilder state = new StringBuilder();
        // list and declList grow together, one entry each per unique read, so index t of one
        // matches index t of the other in the declaration loop below.
        Array<Vector3> list = new Array<>();
        Array<String> declList = new Array<>();
        Array<String> expList = new Array<>();

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // For example, backupIndex 3 and rowOnCurrent 1 give the function subR3r1, with
                // the prototype "void subR3r1();" and the guarded call subR3r1(); in the main
                // loop.
                programmData.append("void subR" + backupIndex + "r" + rowOnCurrent + "(){");
                LandSpace.prototypeCode.append("void subR" + backupIndex + "r" + rowOnCurrent + "();");
                LandSpace.prototypeCode.append("\n");

                state.append("\t");
                state.append("if(!inJump)");
                state.append("\n");
                state.append("\t");
                state.append("\t");
                state.append("\t");
                state.append("subR" + backupIndex + "r" + rowOnCurrent + "();");
                break;
            case MICROPYTHON:
                break;
            default:
                break;
        }
        programmData.append(" \n");
        programmData.append(" \n");
        boolean hasBits;

        // Only contact slots 1–7 of row 0 go into the expression; the output elements are left
        // out.
        for (int x = 1; x < 8; x++) {
            hasBits = false;
            switch (blocks.get(0).subBlocks.get(x).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    hasBits = true;
                    break;
                default:
                    break;
            }
            if (hasBits) {
                LandSpace.TypeFile type = blocks.get(0).subBlocks.get(x).fileType;
                char letter = LadderLogic.toFileLetter(type);
                // The group code, column and row form the key that removes duplicates, so the same
                // bit used twice in one rung is declared once and referenced twice.
                int group = LadderLogic.toFileCode(type);
                int page = blocks.get(0).subBlocks.get(x).column;
                int bit = blocks.get(0).subBlocks.get(x).row;
                boolean unique = false;
                switch (blocks.get(0).subBlocks.get(x).subObj) {
                    case NO:
                        String keep = "";
                        if (isUnseenWire(list, new Vector3(group, page, bit))) {
                            list.add(new Vector3(group, page, bit));
                            unique = true;
                        } else {
                            unique = false;
                        }
                        // Variable name is the file letter, column, underscore and row; for a
                        // letter c, column 2 and row 5 this gives c2_5.
                        keep = String.valueOf(letter) + page + "_" + bit;
                        if (unique) {
                            declList.add(keep);
                        }
                        // Terms are joined with " &"; NO a followed by NC b builds " a & !b",
                        // which the ARDUINO branch later turns into "bool lineState =  a & !b;".
                        if (expression.length() > 0) {
                            expression.append(" &");
                        }
                        expression.append(" " + keep);
                        break;
                    case NC:
                        if (isUnseenWire(list, new Vector3(group, page, bit))) {
                            list.add(new Vector3(group, page, bit));
                            unique = true;
                        } else {
                            unique = false;
                        }
                        keep = String.valueOf(letter) + page + "_" + bit;
                        if (unique) {
                            declList.add(keep);
                        }
                        if (expression.length() > 0) {
                            expression.append(" &");
                        }
                        expression.append(" !" + keep);
                        break;
                    case RISING:
                        // Rising reads use a separate slot code from getSlotCode, so a plain read
                        // and a rising read of the same bit are stored and declared apart, as c2_5
                        // and c2_5rs.
                        int risingGroup = LadderLogic.getSlotCode(group, true);
                        if (isUnseenWire(list, new Vector3(risingGroup, page, bit))) {
                            list.add(new Vector3(risingGroup, page, bit));
                            unique = true;
                        } else {
                            unique = false;
                        }
                        keep = String.valueOf(letter) + page + "_" + bit + "rs";
                        if (unique) {
                            declList.add(keep);
                        }
                        if (expression.length() > 0) {
                            expression.append(" &");
                        }
                        expression.append(" " + keep);
                        break;
                    case FALLING:
                        // Falling reads take the slot code from getSlotCode with false and the
                        // suffix fl, so they stay apart from plain and rising reads of the same
                        // bit.
                        int fallingGroup = LadderLogic.getSlotCode(group, false);
                        if (isUnseenWire(list, new Vector3(fallingGroup, page, bit))) {
                            list.add(new Vector3(fallingGroup, page, bit));
                            unique = true;
                        } else {
                            unique = false;
                        }
                        keep = String.valueOf(letter) + page + "_" + bit + "fl";
                        if (unique) {
                            declList.add(keep);
                        }
                        if (expression.length() > 0) {
                            expression.append(" &");
                        }
                        expression.append(" " + keep);
                        break;
                    default:
                        break;
                }
            }
        }

        if (expression.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    expression.insert(0, "bool lineState = ");
                    expression.append(";");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            expList.add(expression.toString());
        } else {
            // With no contacts the rung is always true; for MICROPYTHON an empty string is added,
            // which still produces a tab-only line below.
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    expression.append("bool lineState = true;");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            expList.add(expression.toString());
        }

        int count = list.size;
        if (count > 0) {
            for (int t = 0; t < count; t++) {
                // Vector3 stores floats, so the group, column and row are cast back to int; they
                // round-trip exactly for ordinary small indices.
                int group = (int) list.get(t).x;
                int page = (int) list.get(t).y;
                int bit = (int) list.get(t).z;
                programmData.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        String bitRead = "bool ";
                        bitRead += declList.get(t) + " = ";
                        bitRead += "getBitWord(" + group + ", " + page + ", " + bit + ");";
                        programmData.append(bitRead);
                        break;
                    case MICROPYTHON:
                        bitRead = declList.get(t) + " = ";
                        bitRead += "getBitWord(" + group + ", " + page + ", " + bit + ")";
                        programmData.append(bitRead);
                        break;
                    default:
                        break;
                }
                programmData.append("\n");
            }
        }
        int expCount = expList.size;
        if (expCount > 0) {
            for (int x = 0; x < expCount; x++) {
                programmData.append("\t");
                programmData.append(expList.get(x));
                programmData.append("\n");
            }
        }
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                programmData.append("\n");
                programmData.append("\t" + "if(lineState){" +"\n");
                // Source A is read as a float before subtracting; this line adds no semicolon or
                // newline of its own, unlike the constant branch below.
                programmData.append("\t" +"\t" +"float tempA = "+ArduinoCodeGen.variableExpression(secondType, secondAddress, secondBit, true, false, false));
                if (useConstant) {
                    // String.valueOf on a float always prints a decimal point, so a constant of 5
                    // becomes 5.0, which C++ also reads as a floating value.
                    programmData.append("\t" +"\t" +"float tempB = " + String.valueOf(constantValue) + ";" + "\n");
                } else {
                    programmData.append("\t" +"\t" +"float tempB = " + ArduinoCodeGen.variableExpression(thirdType, thirdAddress, thirdBit, true, false, false));
                }
                programmData.append("\n");
                programmData.append("\t" +"\t" +"tempA -= tempB;" + "\n");
                programmData.append("\n");
                // The float result is cast to the destination's width: REAL keeps it, DINT
                // truncates to int32_t and any other type to int16_t, so 7.9 stored into an INT
                // becomes 7.
                switch (firstType) {
                    case REAL:
                        programmData.append("\t" +"\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = " + "tempA;" + "\n");
                        break;
                    case DINT:
                        programmData.append("\t" +"\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = " + "(int32_t)tempA;" + "\n");
                        break;
                    default:
                        programmData.append("\t" +"\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = " + "(int16_t)tempA;" + "\n");
                        break;
                }
                programmData.append("\t" + "}" + "\n");
                programmData.append("}" + "\n");
                break;
            case MICROPYTHON:
                break;
            default:
                break;
        }
        // The body goes into the shared functionCode buffer, and only the call line is returned to
        // the caller.
        LandSpace.functionCode.append(programmData.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return state.toString();
    }

    @Override
    public String formatLabel(int backupIndex, int rowOnCurrent, int index) {
        String text = "";
        if (rowOnCurrent != 0) {
            text = blocks.get(backupIndex).getNameTag(rowOnCurrent);
        } else {
            switch (index) {
                case 0:
                    text = (!firstComment.equals("")) ? firstComment : firstDefaultName;
                    break;
                case 1:
                    text = (!secondComment.equals("")) ? secondComment : secondDefaultName;
                    break;
                case 2:
                    text = (!thirdComment.equals("")) ? thirdComment : thirdDefaultName;
                default:
                    break;
            }
        }
        return text;
    }

    @Override
    public void updateLayout(float delta, boolean touched, float x, float y, int backupIndex, boolean stop) {
        // Power is only recomputed on a stop pass: simulation mode energizes the rails and
        // evaluates the contacts, while any other mode de-energizes the rails.
        if (stop) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setRungPower(true);
                evaluateRung();
            } else {
                setRungPower(false);
            }
        }

        // Every row resets its elements each frame, whether or not stop is set.
        for (RungLine item : blocks) {
            item.resetSubBlocks();
        }

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;

            // isContactTool must be evaluated first because it sets hitRange, which the x test
            // reads; && skips the remaining checks when the tool is not a contact.
            if (isContactTool() && touched && !LandSpace.dragging) {
                // Only touches with x between 0.6 and hitRange count, that is, the band on the
                // left where contacts sit.
                if ((x < hitRange) && x > 0.6F) {
                    int index = indexAtY(x);
                    int backup = subBlockIndexAt(y);
                    if ((index > -1) && (backup > -1)) {
                        // A contact is placed only on an empty slot that carries a plain line, as
                        // an INPUT at address 0, bit 0; the placement is saved in LandSpace so the
                        // editor can follow up.
                        if (blocks.get(backup).subBlocks.get(index).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                            if (blocks.get(backup).subBlocks.get(index).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                blocks.get(backup).subBlocks.get(index).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = backupIndex;
                                LandSpace.placedLine = backup;
                                LandSpace.placedColumn = index;
                            }
                            // Any touch on an empty slot ends the add action and marks the layout
                            // changed, even when the slot carries no line and nothing was placed.
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int row, int column) {
        // Column 0 is the block itself: a pending comment becomes its text, otherwise the operands
        // are reloaded from the editor state; other columns reset that single element of the given
        // row.
        if (column == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            blocks.get(row).resetSubBlock(column);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // Every element of every row is drawn, and the comment background is drawn on top only in
        // comment mode.
        for (int x = 0; x < blocks.size; x++) {
            for (LadderElementSprite sub : blocks.get(x).subBlocks) {
                sub.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 first, Vector2 last, int index) {
        // Positions are stored by reference, not copied, so later changes to the caller's vectors
        // move this block too.
        startPosition = first;
        endPosition = last;
        baseIndex = index;
        int count = blocks.size;
        if (count > 0) {
            for (int x = 0; x < count; x++) {
                blocks.get(x).reposition(startPosition, endPosition, x);
            }
        }
        // The comment background is shifted right by one scaleFactor unit from the block's own
        // span.
        commentBackground.setPositions(new Vector2(first.x + (1 * LandSpace.scaleFactor), first.y),
                new Vector2(last.x + (1 * LandSpace.scaleFactor), last.y));
    }

    @Override
    public boolean resetSubBlock(int index) {
        boolean reset = false;
        switch (index) {
            case 2:
                reset = useConstant;
                break;
            default:
                break;
        }

        return reset;
    }

    @Override
    public float getStart(int index) {
        float start = 0;
        switch (index) {
            case 2:
                start = constantValue;
                break;
            default:
                break;
        }
        return start;
    }

    @Override
    public int findSubBlock(int backupIndex, int rowOnCurrent, int index) {
        int code = 0;
        if (rowOnCurrent != 0) {
            code = blocks.get(backupIndex).getWord(rowOnCurrent);
        } else {
            switch (index) {
                case 0:
                    code  = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    code  = LadderLogic.toFileCode(secondType);
                    break;
                case 2:
                    code  = LadderLogic.toFileCode(thirdType);
                    break;
                default:
                    break;
            }
        }
        return code;
    }

    @Override
    public void setScrollY(float newScrollPositionY) {
        if (!LandSpace.simulationPaused) {
            boolean connected= true;
            for (int x = 1; x < 8; x++) {
                switch (blocks.get(0).subBlocks.get(x).subObj) {
                    case NO:
                        if (!blocks.get(0).subBlocks.get(x).checkActiveCached()) {
                            connected = false;
                        }
                        break;
                    case NC:
                        if (blocks.get(0).subBlocks.get(x).checkActiveCached()) {
                            connected = false;
                        }
                        break;
                    case RISING:
                        boolean wasOn = blocks.get(0).subBlocks.get(x).getActiveCached();
                        boolean isOn = blocks.get(0).subBlocks.get(x).checkActiveCached();
                        if ((isOn && wasOn) || (!isOn && wasOn) || (!isOn && !wasOn)) {
                            connected = false;
                        }
                        break;
                    case FALLING:
                        wasOn = blocks.get(0).subBlocks.get(x).getActiveCached();
                        isOn = blocks.get(0).subBlocks.get(x).checkActiveCached();
                        if ((isOn && !wasOn) || (isOn && (isOn == wasOn)) || (!isOn && !wasOn)) {
                            connected = false;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (connected) {
                float output = 0;
                float inputA = LandSpace.ladderData.readValue(secondType, secondAddress, secondBit);
                float inputB;
                if (useConstant) {
                    // These LandSpace flags are set on every powered pass as side effects, and
                    // thirdOperandType only when a register is used.
                    LandSpace.constantOperandFlag = true;
                    inputB = constantValue;
                } else {
                    LandSpace.constantOperandFlag = false;
                    LandSpace.thirdOperandType = thirdType;
                    inputB = LandSpace.ladderData.readValue(thirdType, thirdAddress, thirdBit);
                }

                // For example, A = 10 and B = 3.5 write 6.5; writeValue receives the raw float and
                // the destination type.
                output = inputA - inputB;
                LandSpace.ladderData.writeValue(firstType, firstAddress , firstBit, output);
            }
        }
    }

    @Override
    public void toggleSubBlock(int backupIndex, int rowOnCurrent) {
    }

    @Override
    public void setSubBlockValue(int backupIndex, int rowOnCurrent, float value) {
        for (int x = 1; x < 8; x++) {
            switch (blocks.get(0).subBlocks.get(x).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(x).fileType, blocks.get(0).subBlocks.get(x).column, blocks.get(0).subBlocks.get(x).row, true, backupIndex, rowOnCurrent);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(firstType, firstAddress , firstBit, false, backupIndex, rowOnCurrent);
        ArduinoCodeGen.emitAddressForBoards(secondType, secondAddress , secondBit, false, backupIndex, rowOnCurrent);
        if (!useConstant) {
            ArduinoCodeGen.emitAddressForBoards(thirdType, thirdAddress , thirdBit, false, backupIndex, rowOnCurrent);
        }
    }

    @Override
    public int countSubBlocks(int backupIndex, int rowOnCurrent, int index) {
        int value = 0;
        if (rowOnCurrent != 0) {
            value = blocks.get(backupIndex).getBit(rowOnCurrent);
        } else {
            switch (index) {
                case 0:
                    value = firstAddress;
                    break;
                case 1:
                    value = secondAddress;
                    break;
                case 2:
                    value = thirdAddress;
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    @Override
    public void removeSubBlock(int row, int column) {
        blocks.get(row).activateSubBlock(column);
    }

    @Override
    public int getSubBlockState(int row, int column, int index) {
        int value = 0;
        if (column != 0) {
            value = blocks.get(row).getBitEnabled(column);
        } else {
            switch (index) {
                case 0:
                    value = firstBit;
                    break;
                case 1:
                    value = secondBit;
                    break;
                case 2:
                    value = thirdBit;
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    @Override
    public void clearSubBlock(int row, int column) {
    }

    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 value = new Vector2(-1, -1);
        int count = blocks.size;
        if (count > 0) {
            for (int a = 0; a < count; a++) {
                float found = blocks.get(a).indexContaining(x, y);
                if (found != -1) {
                    value.x = a;
                    value.y = found;
                    return value;
                }
            }
            return value;
        } else {
            return value;
        }
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 value = new Vector2(-1, -1);
        int count = blocks.size;
        if (count > 0) {
            for (int a = 0; a < count; a++) {
                float found = blocks.get(a).indexNear(x, y);
                if (found != -1) {
                    value.x = a;
                    value.y = found;
                    // On row 0, output-type tools (sub-rung, coil, negated coil, latch, unlatch)
                    // are switched to a plain RUNG selection, so only a rung can be dropped there.
                    if (a == 0){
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
                    return value;
                }
            }
            return value;
        } else {
            return value;
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The comment label is rebuilt at the comment background's screen position and wraps the
        // wrapped text in C comment markers.
        printLabels.clear();
        printLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y,
                commentBackground.getPosition()), "/* " + wrappedText + " */"));

        labels.clear();
        int count = blocks.size;
        if (count > 0) {
            for (int a = 0; a < count; a++) {
                // Each row's hit labels come first, then the fixed captions and the operand
                // values, whose positions are taken from row 0's elements 9, 8 and 11.
                if (blocks.get(a).collectHits(x, y)) {
                    labels.addAll(blocks.get(a).getHits());
                }
            }
        }
        Vector2 position = blocks.get(0).getPoint(9, x, y);
        position.x -= 2.0F;
        position.y -= 5.0F;
        // The title sits just left of and below element 9; the captions then go down the same
        // column in steps of 35 and 60.
        labels.add(new LabeledPoint(0, new Vector2(position.x, position.y), "SUB"));

        position = blocks.get(0).getPoint(9, x, y);
        position.x -= 44.0F;
        position.y -= 40.0F;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "SUB (A - B)"));
        position.y -= 35.0F;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Destination"));

        position.y -= 60.0F;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Source A"));

        position.y -= 60.0F;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Source B"));

        position = blocks.get(0).getPoint(8, x, y);
        position.x -= 38.0F;
        position.y -= 45.0F;
        labels.add(new LabeledPoint(5, new Vector2(position.x, position.y), "EN"));

        position = blocks.get(0).getPoint(11, x, y);
        // Operand text starts 30 right and 75 below element 11, then steps down 30 per line; with
        // element 11 at y 500, the destination name sits at 425, its value at 395, Source A at 365
        // and 335, and Source B at 305 and 275.
        position.x += 30.0F;
        position.y -= 75.0F;
        String tag = firstDefaultName;
        if (!firstComment.equals("")) {
            tag = firstComment;
        }
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), tag));
        position.y -= 30.0F;
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), ""+ LandSpace.ladderData.readValue(firstType, firstAddress, firstBit)));

        position.y -= 30.0F;
        tag = secondDefaultName;
        if (!secondComment.equals("")) {
            tag = secondComment;
        }
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), tag));
        position.y -= 30.0F;
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), ""+ LandSpace.ladderData.readValue(secondType, secondAddress, secondBit)));

        position.y -= 30.0F;
        if (useConstant) {
            // The extra 30 step places the constant at the height where a register's value line
            // would go, 275 in the example above.
            position.y -= 30.0F;
            labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), "" + constantValue));
        } else {
            tag = thirdDefaultName;
            if (!thirdComment.equals("")) {
                tag = thirdComment;
            }
            labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), tag));
            position.y -= 30.0F;
            labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), ""+ LandSpace.ladderData.readValue(thirdType, thirdAddress, thirdBit)));
        }
        // Always reports a hit, whatever the point.
        return true;
    }

    @Override
    protected void initLayout() {
        // Row 0 is built with the current subBlockCount; the counter is then set to 1 and 2 for
        // the next rows, so each row gets its own index.
        blocks = new Array<>();
        blocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false,  true));
        subBlockCount = 1;

        blocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        blocks.add(new RungLine(false,false, startPosition, endPosition, subBlockCount, region, false, false,  true));
        subBlockCount++;
        blocks.add(new RungLine(false,true, startPosition, endPosition, subBlockCount, region, false, false,  true));
        subBlockCount++;
        blockType = LandSpace.SubObj.SUB;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<>();
        printLabels = new Array<>();
        // New blocks compute INT address 0 from INT addresses 1 and 2, with no constant and no
        // comments.
        firstType = LandSpace.TypeFile.INT;
        firstAddress = 0;
        firstBit = 0;
        firstDefaultName = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
        firstComment = "";
        secondType = LandSpace.TypeFile.INT;
        secondAddress = 1;
        secondBit = 0;
        secondDefaultName = ArduinoCodeGen.formatAddress(secondType, secondAddress, 0, false);
        secondComment = "";
        thirdType = LandSpace.TypeFile.INT;
        thirdAddress = 2;
        thirdBit = 0;
        thirdDefaultName = ArduinoCodeGen.formatAddress(thirdType, thirdAddress, 0, false);
        thirdComment = "";
        useConstant= false;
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
     * Snapshots the operands and rows for a later onDeselect. savedRungs is appended to, not
     * cleared, here.
     */
    @Override
    public void onSelect() {
        // The records are cleared first, so exactly three operand records (destination, A, B)
        // follow, and only the third carries the constant flag and value.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(firstType, firstAddress, firstBit, firstComment, firstDefaultName, false, 0, (short)0);
        ArduinoCodeGen.addRecord(secondType, secondAddress, secondBit, secondComment, secondDefaultName, false, 0, (short)0);
        ArduinoCodeGen.addRecord(thirdType, thirdAddress, thirdBit, thirdComment, thirdDefaultName, useConstant, constantValue, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int count = blocks.size;
        if (count > 0) {
            for (int a = 0; a < count; a++) {
                // Each row's snapshot is appended in row order; onDeselect restores rows only if
                // the saved count equals the row count.
                LandSpace.savedRungs.add(blocks.get(a).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        int count = blocks.size;
        int other = LandSpace.savedRungs.size;
        // Text is restored first; the row contents are restored only when the saved and current
        // row counts match and are non-zero.
        setText(LandSpace.savedText);
        if ((count > 0) && (count == other)) {
            for (int a = 0; a < count; a++) {
                blocks.get(a).loadSubBlocks(LandSpace.savedRungs.get(a).subBlockSaves);
            }
        }
        // Reads index 0–2 of each saved list in the order destination, A, B, so all of these lists
        // must hold at least three entries.
        firstType = LandSpace.savedTypes.get(0);
        firstAddress = LandSpace.savedWords.get(0);
        firstBit = LandSpace.savedBits.get(0);
        firstComment = LandSpace.nameTags.get(0);
        firstDefaultName = LandSpace.variableAddresses.get(0);
        secondType = LandSpace.savedTypes.get(1);
        secondAddress = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondComment = LandSpace.nameTags.get(1);
        secondDefaultName = LandSpace.variableAddresses.get(1);
        thirdType = LandSpace.savedTypes.get(2);
        thirdAddress = LandSpace.savedWords.get(2);
        thirdBit = LandSpace.savedBits.get(2);
        thirdComment = LandSpace.nameTags.get(2);
        thirdDefaultName = LandSpace.variableAddresses.get(2);
        useConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);
        // Ends with refreshLabels, which replaces the three restored comments with names looked up
        // in ladderData.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        Array<LabeledPoint> value;
        if (LandSpace.commentMode) {
            value = printLabels;
        } else {
            value = labels;
        }
        return value;
    }

    @Override
    public void clearSubBlocks() {
        int count = blocks.size;
        if (count > 0) {
            for (int a = 0; a < count; a++) {
                blocks.get(a).updateAll();
            }
        }
        refreshLabels();
    }
}
