/*
 * Implements a ladder-logic divide block laid out on three rung lines. Rung 0 holds up to seven
 * series contacts in cells 1 to 7, and cells 8 to 13 of the rungs form the block body. loadConfig
 * reads the three operand addresses from the LandSpace edit fields, and onDeselect restores them
 * from LandSpace's saved lists; each is kept as a type/word/bit triple with a display label and an
 * optional symbol name. During simulation setScrollY ANDs the contacts and writes operand B
 * divided by the third operand (or a constant) into operand A. describeValue emits the same logic
 * as an Arduino function, and containsPoint rebuilds the text items that getSubBlocks returns.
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

public class DivideSprite extends SubBlockBase {

    /**
     * Type of each operand. A is where the quotient is written, B is the dividend, and the dest*
     * operand is the divisor unless useConstant is set.
     */
    private LandSpace.TypeFile operandAType, operandBType, destType;
    /**
     * When true, constantValue replaces the dest* operand as divisor in simulation, in generated
     * code and in the on-screen value column.
     */
    private boolean useConstant;
    private float constantValue;
    /**
     * Address text shown when the matching *Name field is empty.
     */
    private String operandALabel, sourceBLabel, destLabel;
    /**
     * Symbol names looked up in ladderData; an empty string means none, and the label is shown
     * instead.
     */
    private String operandAName, sourceBName, destName;
    private int operandAIndex, operandBIndex, destIndex;
    private int operandABit, operandBBit, destBit;
    /**
     * Set only by isDropTarget; updateLayout uses it as the upper bound on timeMillis for
     * accepting a drop.
     */
    private float maxDistance;

    /**
     * Both lists are cleared and refilled on every containsPoint call; getSubBlocks returns one of
     * them depending on commentMode.
     */
    private Array <LabeledPoint> drawItems;
    private Array <LabeledPoint> annotationItems;

    /**
     * Built with exactly three rungs in initLayout. setOperandStates and setScrollY index rungs 0,
     * 1 and 2 and cells up to 13 directly, so the layout must keep that shape.
     */
    public Array <RungLine> subBlocks;

    public DivideSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas currentRegion, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(currentRegion, startPosition, endPosition, baseIndex);
    }

    /**
     * Copies the operand choices from the edit dialog's LandSpace fields into this block. The same
     * three steps run for each operand: set the filter, word and element, run lookup, then read
     * the results back.
     */
    private void loadConfig() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        // resolve fills LandSpace.selectedFileType and selectedAddressText from the edit fields
        // set just before, so the three assignments must come first.
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        // Word and bit come from the op1 fields directly; only the type and address text come from
        // the lookup result.
        operandAType = LandSpace.selectedFileType;
        operandAIndex = LandSpace.op1WordOrig;
        operandABit = LandSpace.op1IndexOrig;
        // For TIMER, COUNTER, CONTROL and SYSTEM the label is taken ready-made from op1Label;
        // other types are formatted from type and word with bit 0, so the bit never appears in the
        // label.
        switch (operandAType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                operandALabel = LandSpace.op1Label;
                break;
            default:
                operandALabel = ArduinoCodeGen.formatAddress(operandAType, operandAIndex, 0, false);
        }
        operandAName = LandSpace.selectedAddressText;

        // Filter and selection globals are overwritten for the second operand, so operand A's
        // results must already be copied out above.
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        operandBType = LandSpace.selectedFileType;
        operandBIndex = LandSpace.op2WordOrig;
        operandBBit = LandSpace.op2IndexOrig;
        switch (operandBType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                sourceBLabel = LandSpace.op2Label;
                break;
            default:
                sourceBLabel = ArduinoCodeGen.formatAddress(operandBType, operandBIndex, 0, false);
        }
        sourceBName = LandSpace.selectedAddressText;

        // With a constant, the dest* fields keep whatever values they held before, and
        // refreshLabels below still looks up a name for them.
        if (LandSpace.useConstant1) {
            useConstant = true;
            constantValue = LandSpace.constantA;
        } else {
            useConstant = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            destType = LandSpace.selectedFileType;
            destIndex = LandSpace.op3WordOrig;
            destBit = LandSpace.op3IndexOrig;
            switch (destType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    destLabel = LandSpace.op3Label;
                    break;
                default:
                    destLabel = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
            }
            destName = LandSpace.selectedAddressText;
        }
        // Refreshes every rung and then re-reads all three symbol names through refreshLabels.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals, so points match only on exact component equality. An empty
     * list always reports a new point. describeValue uses it to declare each contact variable
     * once.
     */
    private boolean isNewPoint(Array <Vector3> vectors, Vector3 v2) {
        int c = vectors.size;
        boolean b = true;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                if (v2.equals(vectors.get(i))) {
                    b = false;
                }
            }
        }
        return b;
    }

    /**
     * Energizes or clears cell 0, the left rail segment, of every rung.
     */
    private void setPowerFlow(boolean b) {
        int c = subBlocks.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(b);
            }
        }
    }

    /**
     * Cells 8 to 11 of all three rungs make up the block body. This requires each of the three
     * rungs to have at least twelve cells.
     */
    private void setOperandStates(boolean b) {
        for (int j = 8; j < 12; j++) {
            subBlocks.get(0).subBlocks.get(j).setEnergized(b);
            subBlocks.get(1).subBlocks.get(j).setEnergized(b);
            subBlocks.get(2).subBlocks.get(j).setEnergized(b);
        }
    }

    /**
     * Cells 12 and 13 of rung 0 only, the output side of the block.
     */
    private void setOutputStates(boolean b) {
        for (int j = 12; j <= 13; j++) {
            subBlocks.get(0).subBlocks.get(j).setEnergized(b);
        }
    }

    /**
     * Computes the power-flow highlight as a series AND from left to right. Once b turns false it
     * stays false, so each contact cell lights only if it and every contact before it pass.
     * Example: cell 1 NO active, cell 2 NC active gives cell 1 energized and cells 2 to 7 plus the
     * body dark. Cells holding anything else leave b unchanged.
     */
    private void evaluateContacts() {
        boolean b = true;
        boolean b1, b2;
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO: {
                    b1 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (!b1) {
                        b = false;
                    }
                    break;
                }
                case NC: {
                    b1 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (b1) {
                        b = false;
                    }
                    break;
                }

                // Of the four combinations, only checkActiveNow true with getActiveNow false keeps
                // b true; the three branches clear it in every other case.
                case RISING: {
                    b1 = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    b2 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if ((!b2) && b1) {
                        b = false;
                    } else if ((b2) && b1) {
                        b = false;
                    } else if ((!b2) && (!b1)) {
                        b = false;
                    }
                    break;
                }
                // Mirror of RISING: b stays true only when checkActiveNow is false and
                // getActiveNow is true.
                case FALLING: {
                    b1 = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    b2 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if ((b2) && (!b1)) {
                        b = false;
                    } else if ((b2) && (b1)) {
                        b = false;
                    } else if ((!b2) && (!b1)) {
                        b = false;
                    }
                    break;
                }
            }
            subBlocks.get(0).subBlocks.get(i).setEnergized(b);
        }
        setOperandStates(b);
        setOutputStates(b);
    }

    /**
     * Accepts only the four contact tools. As a side effect it sets maxDistance to 15, which
     * updateLayout reads right after calling this.
     */
    public boolean isDropTarget() {
        boolean b = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:{
                maxDistance = 15;
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * getName is read only after hasName reports a name for that exact type and word. Otherwise an
     * empty string is stored, which the display code treats as "use the address label".
     */
    public void refreshLabels() {
        if(LandSpace.ladderData.hasName(operandAType, operandAIndex)){
            operandAName = LandSpace.ladderData.getName();
        } else {
            operandAName = "";
        }

        if(LandSpace.ladderData.hasName(operandBType, operandBIndex)){
            sourceBName = LandSpace.ladderData.getName();
        } else {
            sourceBName = "";
        }

        if(LandSpace.ladderData.hasName(destType, destIndex)){
            destName = LandSpace.ladderData.getName();
        } else {
            destName = "";
        }
    }

    // Writes the generated function for this rung and returns the line that calls it.
    @Override
    public String describeValue(int screenRow, int col, float maxDivH) {
        // code collects the function body, mainLine the call returned to the caller, and result
        // the boolean expression for lineState.
        StringBuilder code = new StringBuilder();
        StringBuilder mainLine = new StringBuilder();
        StringBuilder result = new StringBuilder();
        // Holds (slot or edge slot code, column, row) for each distinct contact. contactList grows
        // in step with it, so index i of both refers to the same contact.
        Array <Vector3> vector3Array = new Array <Vector3>();
        Array <String> contactList = new Array <String>();
        Array <String> stateList = new Array <String>();
        String mainLineString = new String();
        boolean b = false;
        String s;
        LandSpace.TypeFile tf;
        int slot, x, y, c, slotCode;
        char letter;

        switch (LandSpace.targetLanguage) {
            case ARDUINO: {
                // The function name is built from screenRow and col, e.g. row 3 and col 1 give
                // divR3r1(), and a matching prototype is appended to LandSpace.prototypeCode.
                code.append("void divR" + screenRow + "r" + col + "()" + "{");
                LandSpace.prototypeCode.append("void divR" + screenRow + "r" + col + "();");
                LandSpace.prototypeCode.append("\n");
                mainLine.append("\t");
                mainLine.append("if(!inJump)");
                mainLine.append("\n");
                mainLine.append("\t");
                mainLine.append("\t");
                mainLine.append("\t");
                mainLine.append("divR" + screenRow + "r" + col + "();");
                break;
            }
        }

        code.append(" \n");
        code.append(" \n");

        // First pass over contact cells 1 to 7. It records each distinct contact for declaration
        // and appends every contact, including repeats, to the AND expression.
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING: {
                    b = true;
                    break;
                }
                default: {
                    b = false;
                    break;
                }
            }
            if (b) {
                tf = subBlocks.get(0).subBlocks.get(i).fileType;
                letter = LadderLogic.toFileLetter(tf);
                slot = LadderLogic.toFileCode(tf);
                x = subBlocks.get(0).subBlocks.get(i).column;
                y = subBlocks.get(0).subBlocks.get(i).row;
                // b is reused here to mean "this contact is not declared yet".
                b = false;
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO: {
                        if (isNewPoint(vector3Array, new Vector3(slot, x, y))) {
                            vector3Array.add(new Vector3(slot, x, y));
                            b = true;
                        }
                        s = "" + letter + x + "_" + y;
                        if (b) {
                            contactList.add(s);
                        }
                        // " &" is written only once result already holds a term. For two contacts
                        // s1 (NO) and s2 (NC), result becomes " s1 & !s2", and later "bool
                        // lineState =  s1 & !s2;".
                        if (result.length() > 0) {
                            result.append(" &");
                        }
                        result.append(" " + s);
                        break;
                    }
                    case NC: {
                        if (isNewPoint(vector3Array, new Vector3(slot, x, y))) {
                            vector3Array.add(new Vector3(slot, x, y));
                            b = true;
                        }
                        s = "" + letter + x + "_" + y;
                        if (b) {
                            contactList.add(s);
                        }
                        if (result.length() > 0) {
                            result.append(" &");
                        }
                        result.append(" !" + s);
                        break;
                    }
                    case RISING: {
                        // Edge contacts are keyed by the slot code from getSlotCode, with true for
                        // rising and false for falling. This way a rising and a plain contact on
                        // the same bit get separate variables, and the names carry "rs" or "fl"
                        // suffixes.
                        slotCode = LadderLogic.getSlotCode(slot, true);
                        if (isNewPoint(vector3Array, new Vector3(slotCode, x, y))) {
                            vector3Array.add(new Vector3(slotCode, x, y));
                            b = true;
                        }
                        s = "" + letter + x + "_" + y + "rs";
                        if (b) {
                            contactList.add(s);
                        }
                        if (result.length() > 0) {
                            result.append(" &");
                        }
                        result.append(" " + s);
                        break;
                    }
                    case FALLING: {
                        slotCode = LadderLogic.getSlotCode(slot, false);
                        if (isNewPoint(vector3Array, new Vector3(slotCode, x, y))) {
                            vector3Array.add(new Vector3(slotCode, x, y));
                            b = true;
                        }
                        s = "" + letter + x + "_" + y + "fl";
                        if (b) {
                            contactList.add(s);
                        }
                        if (result.length() > 0) {
                            result.append(" &");
                        }
                        result.append(" " + s);
                        break;
                    }
                }
            }
        }
        // With no contacts the rung is treated as always enabled, giving "bool lineState = true;".
        if (result.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    result.insert(0, "bool lineState = ");
                    result.append(";");
                    break;
                }
            }
            stateList.add(result.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    result.append("bool lineState = true;");
                    break;
                }
            }
            stateList.add(result.toString());
        }
        // Emits one getBitWord call per distinct contact, passing the stored slot, column and row.
        // The declaration's exact form depends on the target language.
        c = vector3Array.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                slot = (int) vector3Array.get(i).x;
                x = (int) vector3Array.get(i).y;
                y = (int) vector3Array.get(i).z;
                code.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO: {
                        code.append("bool " + contactList.get(i) + " = getBitWord" + "(" + slot + ", " + x + ", " + y + ");");
                        break;
                    }
                    case MICROPYTHON: {
                        code.append(contactList.get(i) + " = getBitWord" + "(" + slot + ", " + x + ", " + y + ")");
                        break;
                    }
                }
                code.append("\n");
            }
        }
        c = stateList.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                code.append("\t");
                code.append(stateList.get(i));
                code.append("\n");
            }
        }
        switch (LandSpace.targetLanguage) {
            case ARDUINO: {
                code.append("\n");
                code.append("\t" + "if(lineState){" + "\n");

                // tempA is loaded from operand B and tempB from the dest* operand or the constant,
                // matching the operand order used by setScrollY.
                s = ArduinoCodeGen.variableExpression(operandBType, operandBIndex, operandBBit, true, false, false);
                code.append("\t" + "\t" + "float tempA = " + s);

                if (useConstant) {
                    code.append("\t" + "\t" + "float tempB = " + String.valueOf(constantValue) + ";" + "\n");
                } else {
                    s = ArduinoCodeGen.variableExpression(destType, destIndex, destBit, true, false, false);
                    code.append("\t" + "\t" + "float tempB = " + s);
                }
                code.append("\n");
                // When tempB is 0 the division is skipped, and tempA, still holding operand B's
                // value, is written to operand A unchanged.
                code.append("\t" + "\t" + "if(tempB != 0)" + "\n");
                code.append("\t" + "\t" + "\t" + "tempA /= tempB;" + "\n");
                code.append("\n");

                // The store is cast by operand A's type: REAL takes the float as-is, DINT
                // truncates to int32_t, and every other type to int16_t. Example: 7 / 2 = 3.5
                // stores 3.5 in a REAL but 3 in an INT.
                switch (operandAType) {
                    case REAL: {
                        s = ArduinoCodeGen.variableExpression(operandAType, operandAIndex, operandABit, false, true, false);
                        code.append("\t" + "\t" + s + " = tempA;" + "\n");
                        break;
                    }
                    case DINT: {
                        s = ArduinoCodeGen.variableExpression(operandAType, operandAIndex, operandABit, false, true, false);
                        code.append("\t" + "\t" + s + " = (int32_t)tempA;" + "\n");
                        break;
                    }
                    default: {
                        s = ArduinoCodeGen.variableExpression(operandAType, operandAIndex, operandABit, false, true, false);
                        code.append("\t" + "\t" + s + " = (int16_t)tempA;" + "\n");
                        break;
                    }
                }

                code.append("\t" + "}" + "\n");
                code.append("}" + "\n");
                break;
            }
        }

        // The function body goes into the shared LandSpace.functionCode, and only the call line is
        // returned for the main loop.
        LandSpace.functionCode.append(code.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return mainLine.toString();
    }

    @Override
    public String formatLabel(int subRung, int blockIndex, int signalIndex) {
        String s = "";
        if (blockIndex != 0) {
            s = subBlocks.get(subRung).getNameTag(blockIndex);
        } else {
            switch (signalIndex) {
                case 0: {
                    if (!operandAName.equals("")) {
                        s = operandAName;
                    } else {
                        s = operandALabel;
                    }
                    break;
                }
                case 1: {
                    if (!sourceBName.equals("")) {
                        s = sourceBName;
                    } else {
                        s = sourceBLabel;
                    }
                    break;
                }
                case 2: {
                    if (!destName.equals("")) {
                        s = destName;
                    } else {
                        s = destLabel;
                    }
                    break;
                }
                default: {

                }
            }
        }
        return s;
    }

    @Override
    public void updateLayout(float pointX, boolean editing, float timeMillis, float deltaMillis, int channel, boolean hovering) {
        // The highlight is refreshed only while hovering: in SIMULATION mode rails are powered and
        // contacts evaluated, otherwise rails are cleared.
        if (hovering) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setPowerFlow(true);
                evaluateContacts();
            } else {
                setPowerFlow(false);
            }
        }
        for (RungLine r : subBlocks) {
            r.resetSubBlocks();
        }
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // isDropTarget is evaluated first so that maxDistance is set before the timeMillis
            // bound is checked. A drop needs editing on, placement unlocked and timeMillis
            // strictly between 0.6 and 15.
            if ((isDropTarget()) && (editing && !LandSpace.placementLocked && timeMillis < maxDistance && timeMillis > 0.6f)) {
                int cellX = indexAtY(timeMillis);
                int cellY = subBlockIndexAt(deltaMillis);
                // Both cell lookups return -1 on a miss, and either miss cancels the drop.
                if ((cellX > -1) && (cellY > -1)) {
                    if (subBlocks.get(cellY).subBlocks.get(cellX).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (subBlocks.get(cellY).subBlocks.get(cellX).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            // A new contact is placed only on an empty cell that carries a plain
                            // LINE, and it defaults to INPUT file, word 0, bit 0. An empty cell of
                            // another line type still ends the ADD action and flags a layout
                            // change.
                            subBlocks.get(cellY).subBlocks.get(cellX).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = channel;
                            LandSpace.placedLine = cellY;
                            LandSpace.placedColumn = cellX;
                        }
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int i, int in) {
        if (in == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadConfig();
            }
        } else {
            subBlocks.get(i).resetSubBlock(in);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // Rung cells are drawn first, so the comment background, shown only in comment mode, is
        // drawn on top of them.
        for (int i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite l : subBlocks.get(i).subBlocks) {
                l.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public boolean resetSubBlock(int index) {
        boolean b;
        switch (index) {
            case 2:{
                b = useConstant;
                break;
            }
            default:{
                b = false;
            }
        }
        return b;
    }

    @Override
    public float getStart(int index) {
        float f;
        switch (index) {
            case 2:{
                f = constantValue;
                break;
            }
            default:{
                f = 0;
            }
        }
        return f;
    }

    @Override
    public int getSubBlockState(int subRung, int blockIndex, int whichValue) {
        int i = 0;
        if (blockIndex != 0) {
            switch (whichValue) {
                default: {
                    i = subBlocks.get(subRung).getBitEnabled(blockIndex);
                }
            }
        } else {
            switch (whichValue) {
                case 0: {
                    i = operandABit;
                    break;
                }
                case 1: {
                    i = operandBBit;
                    break;
                }
                case 2: {
                    i = destBit;
                    break;
                }
            }
        }
        return i;
    }

    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;
        int c = subBlocks.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                // Each rung receives its position in subBlocks as its index, so rung order after
                // repositioning matches the list order.
                subBlocks.get(i).reposition(startPosition, endPosition, i);
            }
        }
        // The comment background spans the same start and end points shifted right by one
        // scaleFactor.
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1f, startPosition.y), new Vector2(endPosition.x + LandSpace.scaleFactor * 1f, endPosition.y));
    }

    // Performs the division when the rung condition is true.
    @Override
    public void setScrollY(float offset) {
        float a, b;
        // While paused, nothing is evaluated or written.
        if (!LandSpace.simulationPaused) {
            boolean b1 = true;
            for (int i = 1; i < 8; i++) {
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO: {
                        // Same series-AND and edge rules as evaluateContacts, but read from the
                        // cached states, and no cells are energized here.
                        if (!subBlocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            b1 = false;
                        }
                        break;
                    }
                    case NC: {
                        if (subBlocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            b1 = false;
                        }
                        break;
                    }
                    case RISING: {
                        boolean b2 = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean b3 = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!b3) && b2) {
                            b1 = false;
                        } else if ((b3) && b2) {
                            b1 = false;
                        } else if ((!b3) && (!b2)) {
                            b1 = false;
                        }
                        break;
                    }
                    case FALLING: {
                        boolean b2 = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean b3 = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((b3) && (!b2)) {
                            b1 = false;
                        } else if ((b3) && (b2)) {
                            b1 = false;
                        } else if ((!b3) && (!b2)) {
                            b1 = false;
                        }
                        break;
                    }
                }
            }
            if (b1) {
                // Operand B is the dividend. Example: B = 10 and divisor 4 gives 2.5 written to
                // operand A; how writeValue stores it for integer types depends on ladderData. No
                // zero check is made here, so Java float division rules apply.
                a = LandSpace.ladderData.readValue(operandBType, operandBIndex, operandBBit);
                if (useConstant) {
                    // lastOperandConstant and lastOperandType record which kind of divisor the
                    // last executed division used.
                    LandSpace.lastOperandConstant = true;
                    b = constantValue;
                } else {
                    LandSpace.lastOperandConstant = false;
                    LandSpace.lastOperandType = destType;
                    b = LandSpace.ladderData.readValue(destType, destIndex, destBit);
                }
                LandSpace.ladderData.writeValue(operandAType, operandAIndex, operandABit, a / b);
            }
        }
    }

    @Override
    public void toggleSubBlock(int index1, int index2) {

    }

    @Override
    public void setSubBlockValue(int secRow, int lowIndex, float inV) {
        boolean b;
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING: {
                    b = true;
                    break;
                }
                default: {
                    b = false;
                    break;
                }
            }
            if (b) {
                ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType, subBlocks.get(0).subBlocks.get(i).column, subBlocks.get(0).subBlocks.get(i).row, true, secRow, lowIndex);
            }
        }
        ArduinoCodeGen.emitAddressForBoards(operandAType, operandAIndex, operandABit, false, secRow, lowIndex);
        ArduinoCodeGen.emitAddressForBoards(operandBType, operandBIndex, operandBBit, false, secRow, lowIndex);
        if (!useConstant) {
            ArduinoCodeGen.emitAddressForBoards(destType, destIndex, destBit, false, secRow, lowIndex);
        }
    }

    @Override
    public int findSubBlock(int subRung, int blockIndex, int whichAddress) {
        int i = 0;
        if (blockIndex != 0) {
            switch (whichAddress) {
                default: {
                    i = subBlocks.get(subRung).getWord(blockIndex);
                }
            }
        } else {
            switch (whichAddress) {
                case 0: {
                    i = LadderLogic.toFileCode(operandAType);
                    break;
                }
                case 1: {
                    i = LadderLogic.toFileCode(operandBType);
                    break;
                }
                case 2: {
                    i = LadderLogic.toFileCode(destType);
                    break;
                }
            }
        }
        return i;
    }

    @Override
    public int countSubBlocks(int secRow, int lowIndex, int bitPosition) {
        int i = 0;
        if (lowIndex != 0) {
            switch (bitPosition) {
                default: {
                    i = subBlocks.get(secRow).getBit(lowIndex);
                }
            }
        } else {
            switch (bitPosition) {
                case 0: {
                    i = operandAIndex;
                    break;
                }
                case 1: {
                    i = operandBIndex;
                    break;
                }
                case 2: {
                    i = destIndex;
                    break;
                }
            }
        }
        return i;
    }

    @Override
    public void removeSubBlock(int index1, int index2) {
        subBlocks.get(index1).activateSubBlock(index2);
    }

    @Override
    public void clearSubBlock(int secRow, int lowIndex) {
    }

    @Override
    protected void initLayout() {
        subBlocks = new Array<RungLine>();
        // The first rung receives whatever subBlockCount holds on entry. The counter is then
        // forced to 1, so the next two rungs get 1 and 2.
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        // Cell 0 of rung 0 is marked COMMENT.
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.DIV;
        lineStyle = LandSpace.Direction.RIGHT;
        drawItems = new Array<LabeledPoint>();
        annotationItems = new Array<LabeledPoint>();
        // Defaults: all three operands are INT at words 0, 1 and 2, with no names and no constant.
        operandAType = LandSpace.TypeFile.INT;
        operandAIndex = 0;
        operandABit = 0;
        operandALabel = ArduinoCodeGen.formatAddress(operandAType, operandAIndex, 0, false);
        operandAName = "";
        operandBType = LandSpace.TypeFile.INT;
        operandBIndex = 1;
        operandBBit = 0;
        sourceBLabel = ArduinoCodeGen.formatAddress(operandBType, operandBIndex, 0, false);
        sourceBName = "";
        destType = LandSpace.TypeFile.INT;
        destIndex = 2;
        destBit = 0;
        destLabel = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
        destName = "";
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

    @Override
    public void onSelect() {
        // Publishes the three operands to the code generator's record list, with the third record
        // carrying the constant flag and value. It then snapshots position, text and every rung
        // into LandSpace for onDeselect to restore. savedRungs is appended to, not cleared, here.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(operandAType, operandAIndex, operandABit, operandAName, operandALabel, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(operandBType, operandBIndex, operandBBit, sourceBName, sourceBLabel, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(destType, destIndex, destBit, destName, destLabel, useConstant, constantValue, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int c = subBlocks.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        // Rung states are restored only when the snapshot count equals the current rung count;
        // otherwise the rungs are left as they are.
        int c = subBlocks.size;
        int c1 = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if ((c > 0) && (c == c1)) {
            for (int i = 0; i < c; i++) {
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        // Reads entries 0, 1 and 2 of each saved list, so those lists must hold at least three
        // entries when this runs.
        operandAType = LandSpace.savedTypes.get(0);
        operandAIndex = LandSpace.savedWords.get(0);
        operandABit = LandSpace.savedBits.get(0);
        operandAName = LandSpace.nameTags.get(0);
        operandALabel = LandSpace.variableAddresses.get(0);
        operandBType = LandSpace.savedTypes.get(1);
        operandBIndex = LandSpace.savedWords.get(1);
        operandBBit = LandSpace.savedBits.get(1);
        sourceBName = LandSpace.nameTags.get(1);
        sourceBLabel = LandSpace.variableAddresses.get(1);
        destType = LandSpace.savedTypes.get(2);
        destIndex = LandSpace.savedWords.get(2);
        destBit = LandSpace.savedBits.get(2);
        destName = LandSpace.nameTags.get(2);
        destLabel = LandSpace.variableAddresses.get(2);
        useConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);
        // Runs refreshLabels, so the names just taken from nameTags are replaced by whatever
        // ladderData currently holds for each address.
        clearSubBlocks();
    }

    @Override
    public Array <LabeledPoint> getSubBlocks() {
        Array <LabeledPoint> aP;
        if (LandSpace.commentMode) {
            aP = annotationItems;
        } else {
            aP = drawItems;
        }
        return aP;
    }

    @Override
    public Vector2 getPointAt(float pointX, float pointY) {
        Vector2 v2 = new Vector2(-1, -1);
        int c = subBlocks.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                float f = subBlocks.get(i).indexContaining(pointX, pointY);
                if (f != -1) {
                    v2.x = i;
                    v2.y = f;
                    return v2;
                }
            }
            return v2;
        }
        return v2;
    }

    /**
     * Like getPointAt but uses indexNear. A hit on rung 0 while a sub-rung, coil, negated coil,
     * latch or unlatch is selected also switches selectedObj to RUNG.
     */
    @Override
    public Vector2 getCornerPoint(float pointX, float pointY) {
        Vector2 v2 = new Vector2(-1, -1);
        int c = subBlocks.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                float f = subBlocks.get(i).indexNear(pointX, pointY);
                if (f != -1) {
                    v2.x = i;
                    v2.y = f;
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH: {
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                return v2;
                            }
                        }
                    }
                    return v2;
                }
            }
            return v2;
        }
        return v2;
    }

    @Override
    public void clearSubBlocks() {
        int c = subBlocks.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        refreshLabels();
    }

    @Override
    public boolean containsPoint(float pointX, float pointY) {
        annotationItems.clear();
        annotationItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(pointX, pointY, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        drawItems.clear();
        Vector2 v2;
        int c = subBlocks.size;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                if (subBlocks.get(i).collectHits(pointX, pointY)) {
                    drawItems.addAll(subBlocks.get(i).getHits());
                }
            }
        }
        // Titles are placed relative to cell 9 of rung 0. "DIV" goes 2 left and 5 down, and the
        // caption list starts 44 left and 40 down, then steps down by 35, 60 and 60.
        v2 = subBlocks.get(0).getPoint(9, pointX, pointY);
        v2.x -= 2f;
        v2.y -= 5f;
        drawItems.add(new LabeledPoint(0, new Vector2(v2.x, v2.y), "DIV"));
        v2 = subBlocks.get(0).getPoint(9, pointX, pointY);
        v2.x -= 44;
        v2.y -= 40;
        drawItems.add(new LabeledPoint(3, new Vector2(v2.x, v2.y), "Division (A / B)"));
        v2.y -= 35;
        drawItems.add(new LabeledPoint(3, new Vector2(v2.x, v2.y), "Destination"));
        v2.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(v2.x, v2.y), "Source A"));
        v2.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(v2.x, v2.y), "Source B"));
        v2 = subBlocks.get(0).getPoint(8, pointX, pointY);
        v2.x -= 38;
        v2.y -= 45;
        drawItems.add(new LabeledPoint(5, new Vector2(v2.x, v2.y), "EN"));
        // The value column starts 30 right of and 75 below cell 11. Each row is 30 lower: name or
        // label of A, A's value, then the same pair for B.
        v2 = subBlocks.get(0).getPoint(11, pointX, pointY);
        v2.x += 30;
        v2.y -= 75;
        String str = operandALabel;
        if (!operandAName.equals("")) {
            str = operandAName;
        }
        drawItems.add(new LabeledPoint(4, new Vector2(v2.x, v2.y), str));
        v2.y -= 30;
        drawItems.add(new LabeledPoint(4, new Vector2(v2.x, v2.y), "" + LandSpace.ladderData.readValue(operandAType, operandAIndex, operandABit)));
        v2.y -= 30;
        str = sourceBLabel;
        if (!sourceBName.equals("")) {
            str = sourceBName;
        }
        drawItems.add(new LabeledPoint(4, new Vector2(v2.x, v2.y), str));
        v2.y -= 30;
        drawItems.add(new LabeledPoint(4, new Vector2(v2.x, v2.y), "" + LandSpace.ladderData.readValue(operandBType, operandBIndex, operandBBit)));
        v2.y -= 30;
        // In constant mode the name row is left blank, so the constant lands on the row where the
        // dest* value would be.
        if (useConstant) {
            v2.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(v2.x, v2.y), "" + constantValue));
        } else {
            str = destLabel;
            if (!destName.equals("")) {
                str = destName;
            }
            drawItems.add(new LabeledPoint(4, new Vector2(v2.x, v2.y), str));
            v2.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(v2.x, v2.y), "" + LandSpace.ladderData.readValue(destType, destIndex, destBit)));
        }
        // Always reports true, whatever the point.
        return true;
    }
}
