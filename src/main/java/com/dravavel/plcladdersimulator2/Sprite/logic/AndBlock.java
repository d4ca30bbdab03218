package com.dravavel.plcladdersimulator2.Sprite.logic;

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

// Ladder AND block: Destination = Source A & Source B (Source B may be a constant)
public class AndBlock extends SubBlockBase {
    /**
     * Destination operand group. A non-empty label1 (a symbol name) is shown in place of
     * defaultLabel1 (the formatted address).
     */
    private String defaultLabel1;
    private String label1;
    private TypeFile type1;
    private int word1;
    private int bit1;

    /**
     * Source A operand group, with the same label rule as the Destination.
     */
    private String defaultLabel2;
    private String label2;
    private TypeFile type2;
    private int word2;
    private int bit2;

    /**
     * Source B operand group. When useConstant is true these fields are skipped by the scan, the
     * code generator and the board address list, and constantValue is used instead.
     */
    private String defaultLabel3;
    private String label3;
    private TypeFile type3;
    private int word3;
    private int bit3;
    private boolean useConstant;
    /**
     * Stored as a float but always truncated toward zero with an int cast before use, so 5.9 acts
     * as 5 and -2.7 acts as -2.
     */
    private float constantValue;

    /**
     * Three lines: index 0 is the enable line with the contacts, and indices 1 and 2 line up with
     * the Source A and Source B rows of the box.
     */
    public Array<RungLine> subBlocks;
    /**
     * Both lists are rebuilt on every containsPoint call, and getSubBlocks hands one of them out
     * depending on comment mode.
     */
    private Array<LabeledPoint> drawItems;
    private Array<LabeledPoint> commentItems;

    /**
     * Only hands its arguments to the base class; the lines, operands and text are set up in
     * initLayout.
     */
    public AndBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(region, startPosition, endPosition, baseIndex);
    }

    @Override
    protected void initLayout() {

        // Only the first line is built with the leading constructor flag set to true and the last
        // with the second flag set to true; index 0 is the one whose rows 1–7 are read as
        // contacts.
        subBlocks = new Array<RungLine>();
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;

        // Slot 0 of the enable line is marked as the comment element.
        subBlocks.get(0).setSubObj(0, SubObj.COMMENT);

        subBlocks.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;

        blockType = SubObj.AND;
        lineStyle = LandSpace.Direction.RIGHT;
        drawItems = new Array<LabeledPoint>();
        commentItems = new Array<LabeledPoint>();

        // Defaults put Destination, Source A and Source B on INT words 0, 1 and 2, bit 0. The
        // labels stay empty, so the formatted addresses are what is shown.
        type1 = TypeFile.INT;
        word1 = 0;
        bit1 = 0;
        defaultLabel1 = ArduinoCodeGen.formatAddress(type1, word1, 0, false);
        label1 = "";

        type2 = TypeFile.INT;
        word2 = 1;
        bit2 = 0;
        defaultLabel2 = ArduinoCodeGen.formatAddress(type2, word2, 0, false);
        label2 = "";

        type3 = TypeFile.INT;
        word3 = 2;
        bit3 = 0;
        defaultLabel3 = ArduinoCodeGen.formatAddress(type3, word3, 0, false);
        label3 = "";
        useConstant = false;
        constantValue = 0.0f;

        text = "";
        // With empty text, wrappedText is whatever wrapLine makes of an empty string;
        // containsPoint places it inside the comment marker.
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }


    @Override
    public void setScrollY(float currentScroll) {
        // Runs one scan of the block unless the simulation is paused. Contacts are judged from
        // cached states, and the AND is written only when all of them pass.
        if (!LandSpace.simulationPaused) {
            boolean inputEnabled=true;
            // Rows 1–7 of the enable line are the contact slots, and any other element kind there
            // is ignored. A single failing contact is enough to block the write, since the flag
            // never returns to true.
            for (int i = 1; i < 8; i++) {
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if(!subBlocks.get(0).subBlocks.get(i).checkActiveCached()){
                            inputEnabled=false;
                        }
                        break;
                    case NC:
                        if(subBlocks.get(0).subBlocks.get(i).checkActiveCached()){
                            inputEnabled=false;
                        }
                        break;
                    // Rising contact: only the pair now=true, last=false passes, so the write
                    // happens on just the first scan after the bit turns on.
                    case RISING:
                        boolean lastRise=subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean nowRise=subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if(!nowRise&&lastRise){
                            inputEnabled=false;
                        }else if(nowRise&&lastRise){
                            inputEnabled=false;
                        }else if(!nowRise&&!lastRise){
                            inputEnabled=false;
                        }
                        break;
                    // Falling contact: only the pair now=false, last=true passes, so the write
                    // happens on the first scan after the bit turns off.
                    case FALLING:
                        boolean lastFall=subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean nowFall=subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if(nowFall&&!lastFall){
                            inputEnabled=false;
                        }else if(nowFall&&lastFall){
                            inputEnabled=false;
                        }else if(!nowFall&&!lastFall){
                            inputEnabled=false;
                        }
                        break;
                }
            }
            if(inputEnabled){
                // Destination = Source A & Source B
                int srcA = LandSpace.ladderData.getWord(type2, word2, bit2);
                int srcB;
                if (useConstant) {
                    // lastOperandConstant and lastOperandType are shared globals. They describe only
                    // the block evaluated most recently.
                    LandSpace.lastOperandConstant = true;
                    srcB = (int) constantValue;
                } else {
                    LandSpace.lastOperandConstant = false;
                    LandSpace.lastOperandType = type3;
                    srcB = LandSpace.ladderData.getWord(type3, word3, bit3);
                }
                // With a constant of 0 the Destination is always cleared, and with a constant of
                // -1 Source A is copied unchanged.
                LandSpace.ladderData.setWord(type1, word1, bit1, srcA&srcB);
            }
        }
    }


    /**
     * Works like the contact test in setScrollY but uses live states, and it only lights the
     * drawing. Each contact row is energized with the running result, so every row after the first
     * failing contact also shows as off.
     */
    private void evaluateContacts() {
        boolean active = true;
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (subBlocks.get(0).subBlocks.get(i).checkActiveNow() == false) {
                        active = false;
                    }
                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(i).checkActiveNow() == true) {
                        active = false;
                    }
                    break;
                case RISING:
                    boolean lastRise = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowRise = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (!nowRise && lastRise) {
                        active = false;
                    } else if (nowRise && lastRise) {
                        active = false;
                    } else if (!nowRise && !lastRise) {
                        active = false;
                    }
                    break;
                case FALLING:
                    boolean lastFall = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowFall = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (nowFall && !lastFall) {
                        active = false;
                    } else if (nowFall && lastFall) {
                        active = false;
                    } else if (!nowFall && !lastFall) {
                        active = false;
                    }
                    break;
            }
            subBlocks.get(0).subBlocks.get(i).setEnergized(active);
        }
        // The result rows copy the final verdict, so the box and its outputs are lit only when all
        // contacts pass.
        setMidRows(active);
        setEndRows(active);
    }

    /**
     * Rows 8–11 are lit on all three lines so the box and the operand rows light together.
     */
    private void setMidRows(boolean active) {
        for (int i = 8; i < 12; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(active);
            subBlocks.get(1).subBlocks.get(i).setEnergized(active);
            subBlocks.get(2).subBlocks.get(i).setEnergized(active);
        }
    }

    /**
     * Rows 12–13 exist only on the enable line, which carries the output end.
     */
    private void setEndRows(boolean active) {
        for (int i = 12; i <= 13; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(active);
        }
    }

    /**
     * Marks row 0 of every line, the power side of each line, as energized or not.
     */
    private void setInputs(boolean active) {
        int length = subBlocks.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(active);
            }
        }
    }


    /**
     * This copies the operand choices left in the LandSpace globals into this block. Each lookup
     * reads displayFilter, selectedAddress and selectedElement and writes selectedFileType and selectedAddressText. So the
     * inputs must be set before each lookup call, and the outputs must be read before the next
     * one.
     */
    private void loadOperands() {
        //Destination
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        // The word and bit stored below come straight from the op1 globals; from the lookup only
        // the file type and the address text are taken.
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        type1 = LandSpace.selectedFileType;
        word1 = LandSpace.op1WordOrig;
        bit1 = LandSpace.op1IndexOrig;
        // Timer, counter, control and system files show the label supplied by the dialog in
        // op1Label. Every other file shows an address formatted from type and word, with bit 0.
        switch (type1) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                defaultLabel1 = LandSpace.op1Label;
                break;
            default:
                defaultLabel1 = ArduinoCodeGen.formatAddress(type1, word1, 0, false);
                break;
        }
        label1 = LandSpace.selectedAddressText;

        //Source A
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        type2 = LandSpace.selectedFileType;
        word2 = LandSpace.op2WordOrig;
        bit2 = LandSpace.op2IndexOrig;
        switch (type2) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                defaultLabel2 = LandSpace.op2Label;
                break;
            default:
                defaultLabel2 = ArduinoCodeGen.formatAddress(type2, word2, 0, false);
                break;
        }
        label2 = LandSpace.selectedAddressText;

        // If the dialog chose a constant, Source B lookup is skipped, so type3, word3 and bit3
        // keep their earlier values and are ignored while useConstant is set.
        if (LandSpace.useConstant1) {
            useConstant = true;
            constantValue = LandSpace.constantA;
        } else {
            useConstant = false;
            //Source B
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            type3 = LandSpace.selectedFileType;
            word3 = LandSpace.op3WordOrig;
            bit3 = LandSpace.op3IndexOrig;
            switch (type3) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    defaultLabel3 = LandSpace.op3Label;
                    break;
                default:
                    defaultLabel3 = ArduinoCodeGen.formatAddress(type3, word3, 0, false);
                    break;
            }
            label3 = LandSpace.selectedAddressText;
        }
        // Refreshes the lines and recomputes all three symbol labels from the name table.
        clearSubBlocks();
    }

    /**
     * Linear scan by Vector3.equals that returns true for an empty array. It is used to declare
     * each contact address only once in generated code.
     */
    private boolean isUnique(Array<Vector3> array, Vector3 newItem) {
        boolean unique = true;
        int length = array.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (newItem.equals(array.get(i))) {
                    unique = false;
                }
            }
        }
        return unique;
    }

    @Override
    public String describeValue(int rung, int parent, float value) {
        String alias;
        StringBuilder program = new StringBuilder();
        StringBuilder call = new StringBuilder();
        Array<Vector3> lineAddresses = new Array<Vector3>();
        Array<String> bitLabels = new Array<String>();
        Array<String> conditionLines = new Array<String>();
        String condition = new String();

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                program.append("void andR" + rung + "r" + parent + "(){");
                LandSpace.prototypeCode.append("void andR" + rung + "r" + parent + "();");
                LandSpace.prototypeCode.append("\n");
                call.append("\t");
                call.append("if(!inJump)");
                call.append("\n");
                call.append("\t");
                call.append("\t");
                call.append("\t");
                call.append("andR" + rung + "r" + parent + "();");
                break;
        }
        program.append(" \n");
        program.append(" \n");

        // Each contact on rows 1–7 adds one term to the condition, and each distinct address adds
        // one local bool. Two NO contacts on the same bit give one declaration but two terms.
        for (int i = 1; i < 8; i++) {
            boolean addAlias = false;
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    addAlias = true;
                    break;
            }
            if (addAlias) {
                // The alias is the file letter, then the word, an underscore and the bit. With
                // file letter L, word 3 and bit 1, that gives L3_1, plus rs or fl for edge
                // contacts.
                TypeFile usedType1 = subBlocks.get(0).subBlocks.get(i).fileType;
                char usedType2 = LadderLogic.toFileLetter(usedType1);
                int usedType = LadderLogic.toFileCode(usedType1);
                int usedWord = subBlocks.get(0).subBlocks.get(i).column;
                int usedBit = subBlocks.get(0).subBlocks.get(i).row;
                boolean addThis = false;
                boolean addRising = false;
                boolean addFalling = false;

                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (isUnique(lineAddresses, new Vector3(usedType, usedWord, usedBit))) {
                            lineAddresses.add(new Vector3(usedType, usedWord, usedBit));
                            addThis = true;
                        }
                        alias = String.valueOf(usedType2) + usedWord + "_" + usedBit;
                        if (addThis) {
                            bitLabels.add(alias);
                        }
                        if (condition.length() > 0) {
                            condition += " &";
                        }
                        condition += " " + alias;
                        break;
                    case NC:
                        if (isUnique(lineAddresses, new Vector3(usedType, usedWord, usedBit))) {
                            lineAddresses.add(new Vector3(usedType, usedWord, usedBit));
                            addThis = true;
                        }
                        alias = String.valueOf(usedType2) + usedWord + "_" + usedBit;
                        if (addThis) {
                            bitLabels.add(alias);
                        }
                        if (condition.length() > 0) {
                            condition += " &";
                        }
                        condition += " !" + alias;
                        break;
                    case RISING:
                        // Edge contacts dedupe and read under the slot code from getSlotCode, not
                        // the plain file code. A rising contact and a NO contact on the same bit
                        // therefore become two separate declarations.
                        usedType = LadderLogic.getSlotCode(usedType, true);
                        if (isUnique(lineAddresses, new Vector3(usedType, usedWord, usedBit))) {
                            lineAddresses.add(new Vector3(usedType, usedWord, usedBit));
                            addRising = true;
                        }
                        alias = String.valueOf(usedType2) + usedWord + "_" + usedBit + "rs";
                        if (addRising) {
                            bitLabels.add(alias);
                        }
                        if (condition.length() > 0) {
                            condition += " &";
                        }
                        condition += " " + alias;
                        break;
                    case FALLING:
                        usedType = LadderLogic.getSlotCode(usedType, false);
                        if (isUnique(lineAddresses, new Vector3(usedType, usedWord, usedBit))) {
                            lineAddresses.add(new Vector3(usedType, usedWord, usedBit));
                            addFalling = true;
                        }
                        alias = String.valueOf(usedType2) + usedWord + "_" + usedBit + "fl";
                        if (addFalling) {
                            bitLabels.add(alias);
                        }
                        if (condition.length() > 0) {
                            condition += " &";
                        }
                        condition += " " + alias;
                        break;
                }
            }
        }
        // Terms are joined with " &". A NO contact on L3_1 and an NC on L3_2 give "bool lineState
        // = L3_1 & !L3_2;", and with no contacts the line is "bool lineState = true;".
        if (condition.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    condition = "bool lineState = " + condition + ";";
                    break;
            }
            conditionLines.add(condition);
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    condition = "bool lineState = true;";
                    break;
            }
            conditionLines.add(condition);
        }
        int loopLength = lineAddresses.size;
        if (loopLength > 0) {
            // lineAddresses and bitLabels are filled in step, so index m pairs each address triple
            // with its alias.
            for (int m = 0; m < loopLength; m++) {
                int T = (int) lineAddresses.get(m).x;
                int W = (int) lineAddresses.get(m).y;
                int B = (int) lineAddresses.get(m).z;
                program.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        program.append("bool " + bitLabels.get(m) + " = getBitWord(" + T + ", " + W + ", " + B + ");");
                        break;
                    case MICROPYTHON:
                        program.append(bitLabels.get(m) + " = getBitWord(" + T + ", " + W + ", " + B + ")");
                        break;
                }
                program.append("\n");
            }
        }
        loopLength = conditionLines.size;
        if (loopLength > 0) {
            for (int n = 0; n < loopLength; n++) {
                program.append("\t");
                program.append(conditionLines.get(n));
                program.append("\n");
            }
        }
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                program.append("\n");
                program.append("\tif(lineState){\n");
                //Operands go into temporaries before the result is written
                program.append("\t\t" + "int32_t tempA = " + ArduinoCodeGen.variableExpression(type2, word2, bit2, false, false, true));
                if (useConstant) {
                    // A constant Source B is written into the code as a literal after the same int
                    // truncation the scan uses.
                    program.append("\t\t" + "int32_t tempB = " + String.valueOf((int) constantValue) + ";\n");
                } else {
                    program.append("\t\t" + "int32_t tempB = " + ArduinoCodeGen.variableExpression(type3, word3, bit3, false, false, true));
                }
                program.append("\n");
                program.append("\t\ttempA &= tempB;\n");
                program.append("\n");
                // DINT destinations take the full 32-bit result, while every other file type is
                // narrowed with an int16_t cast.
                switch (type1) {
                    case DINT:
                        program.append("\t\t" + ArduinoCodeGen.variableExpression(type1, word1, bit1, false, true, false) + " = tempA;\n");
                        break;
                    default:
                        program.append("\t\t" + ArduinoCodeGen.variableExpression(type1, word1, bit1, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                program.append("\t}\n");
                program.append("}\n");
                break;
        }

        LandSpace.functionCode.append(program.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return call.toString();
    }

    @Override
    public String formatLabel(int rung, int parent, int ID) {
        String alias = "";
        if (parent != 0) {
            alias = subBlocks.get(rung).getNameTag(parent);
        } else {
            switch (ID) {
                case 0:
                    alias = defaultLabel1;
                    if (!label1.equals("")) {
                        alias = label1;
                    }
                    break;
                case 1:
                    alias = defaultLabel2;
                    if (!label2.equals("")) {
                        alias = label2;
                    }
                    break;
                case 2:
                    alias = defaultLabel3;
                    if (!label3.equals("")) {
                        alias = label3;
                    }
            }
        }
        return alias;
    }


    @Override
    public boolean resetSubBlock(int rung) {
        boolean connectable = false;
        switch (rung) {
            case 2:
                connectable = useConstant;
                break;
        }
        return connectable;
    }

    @Override
    public float getStart(int rung) {
        float value = 0.0f;
        switch (rung) {
            case 2:
                value = constantValue;
                break;
        }
        return value;
    }


    @Override
    public void isConnectable(int rung, int resetID) {
        if (resetID == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            subBlocks.get(rung).resetSubBlock(resetID);
        }
    }


    @Override
    public void toggleSubBlock(int rung, int ID) {
    }


    @Override
    public int findSubBlock(int rung, int parent, int ID) {
        int value = 0;
        if (parent != 0) {
            value = subBlocks.get(rung).getWord(parent);
        } else {
            switch (ID) {
                case 0:
                    value = LadderLogic.toFileCode(type1);
                    break;
                case 1:
                    value = LadderLogic.toFileCode(type2);
                    break;
                case 2:
                    value = LadderLogic.toFileCode(type3);
                    break;
            }
        }
        return value;
    }

    @Override
    public int countSubBlocks(int rung, int parent, int ID) {
        int value = 0;
        if (parent != 0) {
            value = subBlocks.get(rung).getBit(parent);
        } else {
            switch (ID) {
                case 0:
                    value = word1;
                    break;
                case 1:
                    value = word2;
                    break;
                case 2:
                    value = word3;
                    break;
            }
        }
        return value;
    }

    @Override
    public void removeSubBlock(int rung, int ID) {
        subBlocks.get(rung).activateSubBlock(ID);
    }

    @Override
    public int getSubBlockState(int rung, int parent, int ID) {
        int ON = 0;
        if (parent != 0) {
            ON = subBlocks.get(rung).getBitEnabled(parent);
        } else {
            switch (ID) {
                case 0:
                    ON = bit1;
                    break;
                case 1:
                    ON = bit2;
                    break;
                case 2:
                    ON = bit3;
                    break;
            }
        }
        return ON;
    }

    @Override
    public void clearSubBlock(int rung, int ID) {

    }

    @Override
    public void setSubBlockValue(int rung, int ID, float value) {
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType,
                            subBlocks.get(0).subBlocks.get(i).column,
                            subBlocks.get(0).subBlocks.get(i).row, true, rung, ID);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(type1, word1, bit1, false, rung, ID);
        ArduinoCodeGen.emitAddressForBoards(type2, word2, bit2, false, rung, ID);
        if(!useConstant)
            ArduinoCodeGen.emitAddressForBoards(type3, word3, bit3, false, rung, ID);
    }

    @Override
    public void updateLayout(float scrollY, boolean editable, float mouseY, float mouseX, int dX, boolean traceReason) {
        // Only a trace refresh repaints energy. In simulation mode the inputs are lit and the
        // contacts are evaluated live, while in any other mode the inputs go dark.
        if (traceReason) {
            if (LandSpace.menuAction.equals(MenuAction.SIMULATION)) {
                setInputs(true);
                evaluateContacts();
            } else {
                setInputs(false);
            }
        }
        for (RungLine rung : subBlocks) {
            rung.resetSubBlocks();
        }

        if (LandSpace.editAction.equals(EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // canPlace runs first and sets hitDistance as a side effect, so the mouseY test below
            // reads a value that matches the selected tool.
            if (canPlace() && editable && !LandSpace.editLocked) {
                if (mouseY < hitDistance && mouseY > 0.6f) {
                    int row = indexAtY(mouseY);
                    int column = subBlockIndexAt(mouseX);
                    // Either index is -1 when the pointer misses a cell, so both must be checked
                    // before indexing.
                    if (row > -1 && column > -1) {
                        // Only an empty cell takes a click. The edit ends there even when the cell
                        // is not a plain line, so that click is used up without placing anything.
                        if (subBlocks.get(column).subBlocks.get(row).getSubObj().equals(SubObj.NOTHING)) {
                            if (subBlocks.get(column).subBlocks.get(row).getLineObj().equals(SubLineObj.LINE)) {
                                // A new contact always starts on the INPUT file at word 0, bit 0,
                                // and its real address is set afterwards through the edit dialog.
                                subBlocks.get(column).subBlocks.get(row).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = dX;
                                LandSpace.placedLine = column;
                                LandSpace.placedColumn = row;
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
     * Only the four contact kinds may be dropped into this block. For them the vertical hit range
     * is 15 units; for other tools false is returned and hitDistance is left unchanged.
     */
    public boolean canPlace() {
        boolean can = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                can = true;
                hitDistance = 15.0f;
                break;
        }
        return can;
    }


    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // Draws every element of all three lines, and the comment background only while comment
        // mode is on.
        for (int i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite subBlock : subBlocks.get(i).subBlocks) {
                subBlock.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 start, Vector2 end, int index) {
        this.startPosition = start;
        this.endPosition = end;
        this.baseIndex = index;
        int length = subBlocks.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                // Each line is repositioned with its own index in the block, not with the block's
                // index.
                subBlocks.get(i).reposition(start, end, i);
            }
        }
        // The comment background is shifted right by one scaled unit from the block's start and
        // end points.
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1.0f, startPosition.y), new Vector2(endPosition.x + LandSpace.scaleFactor * 1.0f, endPosition.y));
    }


    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(type1, word1, bit1, label1, defaultLabel1, false, 0.0f, (short) 0);
        ArduinoCodeGen.addRecord(type2, word2, bit2, label2, defaultLabel2, false, 0.0f, (short) 0);
        ArduinoCodeGen.addRecord(type3, word3, bit3, label3, defaultLabel3, useConstant, constantValue, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int length = subBlocks.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        int length = subBlocks.size;
        int loadLength = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // Line contents are restored only when the saved count matches the number of lines here;
        // otherwise they are left as they are.
        if (length > 0 && length == loadLength) {
            for (int i = 0; i < length; i++) {
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        // Index 0, 1 and 2 of the saved arrays belong to Destination, Source A and Source B, the
        // same order that onSelect registered.
        type1 = LandSpace.savedTypes.get(0);
        word1 = LandSpace.savedWords.get(0);
        bit1 = LandSpace.savedBits.get(0);
        label1 = LandSpace.nameTags.get(0);
        defaultLabel1 = LandSpace.variableAddresses.get(0);

        type2 = LandSpace.savedTypes.get(1);
        word2 = LandSpace.savedWords.get(1);
        bit2 = LandSpace.savedBits.get(1);
        defaultLabel2 = LandSpace.variableAddresses.get(1);

        type3 = LandSpace.savedTypes.get(2);
        word3 = LandSpace.savedWords.get(2);
        bit3 = LandSpace.savedBits.get(2);
        label3 = LandSpace.nameTags.get(2);
        defaultLabel3 = LandSpace.variableAddresses.get(2);
        useConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);
        // This also recomputes label1, label2 and label3 from the name table, so any label set
        // above is replaced by refreshLabels.
        clearSubBlocks();
    }

    @Override
    public void refresh() {
        //Do Nothing
    }

    public void refreshLabels() {
        // Each getName call follows its own hasName check for the same type and word. A missing
        // name gives an empty label, so the default address is shown.
        if (LandSpace.ladderData.hasName(type1, word1)) {
            label1 = LandSpace.ladderData.getName();
        } else {
            label1 = "";
        }
        if (LandSpace.ladderData.hasName(type2, word2)) {
            label2 = LandSpace.ladderData.getName();
        } else {
            label2 = "";
        }
        if (LandSpace.ladderData.hasName(type3, word3)) {
            label3 = LandSpace.ladderData.getName();
        } else {
            label3 = "";
        }
    }

    /**
     * Vertical hit range for adding a contact. It is set only by canPlace and read in
     * updateLayout.
     */
    private float hitDistance;

    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 foundPoint = new Vector2(-1, -1);
        int length = subBlocks.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                float subBlockIndex = subBlocks.get(i).indexContaining(x, y);
                if (subBlockIndex != -1) {
                    foundPoint.x = i;
                    foundPoint.y = subBlockIndex;
                    return foundPoint;
                }
            }
            return foundPoint;
        } else {
            return foundPoint;
        }
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 foundPoint = new Vector2(-1, -1);
        int length = subBlocks.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                float subBlockIndex = subBlocks.get(i).indexNear(x, y);
                if (subBlockIndex != -1) {
                    foundPoint.x = i;
                    foundPoint.y = subBlockIndex;
                    // A hit near the enable line turns a selected sub rung, coil, negated coil,
                    // latch or unlatch into a plain rung selection.
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = SubObj.RUNG;
                                break;
                        }
                    }
                    return foundPoint;
                }
            }
            return foundPoint;
        } else {
            return foundPoint;
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        commentItems.clear();
        commentItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        drawItems.clear();
        int length = subBlocks.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (subBlocks.get(i).collectHits(x, y)) {
                    drawItems.addAll(subBlocks.get(i).getHits());
                }
            }
        }
        Vector2 basePoint;
        //Top Label
        basePoint = subBlocks.get(0).getPoint(9, x, y);
        basePoint.x = basePoint.x - 2;
        basePoint.y = basePoint.y - 5;
        drawItems.add(new LabeledPoint(0, new Vector2(basePoint.x, basePoint.y), "AND"));
        basePoint = subBlocks.get(0).getPoint(9, x, y);
        basePoint.x = basePoint.x - 44;
        basePoint.y = basePoint.y - 40;
        //Operand captions
        drawItems.add(new LabeledPoint(3, new Vector2(basePoint.x, basePoint.y), "AND (A & B)"));
        basePoint.y -= 35;
        drawItems.add(new LabeledPoint(3, new Vector2(basePoint.x, basePoint.y), "Destination"));
        basePoint.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(basePoint.x, basePoint.y), "Source A"));
        basePoint.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(basePoint.x, basePoint.y), "Source B"));
        //EN
        basePoint = subBlocks.get(0).getPoint(8, x, y);
        basePoint.x = basePoint.x - 38;
        basePoint.y = basePoint.y - 45;
        drawItems.add(new LabeledPoint(5, new Vector2(basePoint.x, basePoint.y), "EN"));
        //Destination
        basePoint = subBlocks.get(0).getPoint(11, x, y);
        basePoint.x = basePoint.x + 30;
        basePoint.y = basePoint.y - 75;

        String labelX = defaultLabel1;
        if (!label1.equals("")) {
            labelX = label1;
        }
        drawItems.add(new LabeledPoint(4, new Vector2(basePoint.x, basePoint.y), labelX));
        basePoint.y -= 30;
        drawItems.add(new LabeledPoint(4, new Vector2(basePoint.x, basePoint.y), "" + LandSpace.ladderData.getWord(type1, word1, bit1)));
        basePoint.y -= 30;
        //Source A
        labelX = defaultLabel2;
        if (!label2.equals("")) {
            labelX = label2;
        }
        drawItems.add(new LabeledPoint(4, new Vector2(basePoint.x, basePoint.y), labelX));
        basePoint.y -= 30;
        drawItems.add(new LabeledPoint(4, new Vector2(basePoint.x, basePoint.y), "" + LandSpace.ladderData.getWord(type2, word2, bit2)));
        basePoint.y -= 30;

        //Source B
        if (useConstant) {
            // A constant has no label, so one 30-unit step is skipped and it lands at y-150, in
            // line with the value row of a register Source B.
            basePoint.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(basePoint.x, basePoint.y), "" + (int) constantValue));
        } else {
            labelX = defaultLabel3;
            if (!label3.equals("")) {
                labelX = label3;
            }

            drawItems.add(new LabeledPoint(4, new Vector2(basePoint.x, basePoint.y), labelX));
            basePoint.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(basePoint.x, basePoint.y), "" + LandSpace.ladderData.getWord(type3, word3, bit3)));
        }
        return true;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        if (LandSpace.commentMode) {
            return commentItems;
        } else {
            return drawItems;
        }
    }


    @Override
    public void clearSubBlocks() {
        int length = subBlocks.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        refreshLabels();
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
