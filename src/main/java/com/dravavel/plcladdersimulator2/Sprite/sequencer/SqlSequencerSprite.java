/*
 * Implements a three-rung sequencer-load ladder block for editing, simulation and Arduino code
 * generation. The NO, NC, RISING and FALLING contacts on rung 0, in sub-blocks 1 to 7, are ANDed
 * in series into one line condition. On each rising edge of that condition the block advances a
 * position held in a control structure and copies a source (an address or a constant) into the
 * destination file at that position. Operands come from LandSpace globals through loadFromGlobals;
 * setScrollY runs the simulated step against LandSpace.ladderData, and describeValue writes the
 * matching C code into LandSpace.functionCode. The control structure keeps the position in element
 * 0 and the length in element 1, with bits 9, 7 and 5 holding the flags the generated code calls
 * EN, DN and ER.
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
 * Rung 0 holds the input contacts in sub-blocks 1 to 7, the block body in 8 to 11 and the EN
 * output in 12 and 13. Rung 1 repeats the body and shows DN in 12 and 13. Rung 2 takes part only
 * in body energizing. The methods below index these sub-blocks directly, so each rung must keep at
 * least 14 sub-blocks for rungs 0 and 1 and 12 for rung 2.
 */
public class SqlSequencerSprite extends SubBlockBase {

    //subBlock variables
    private LandSpace.TypeFile type;
    /**
     * Destination file operand. A simulated step writes to word + position, so word is the base of
     * the file and bit is passed along unchanged.
     */
    private int word;
    private int bit;
    private String defaultAddress;
    private String nameOverride;

    /**
     * Source operand. It is read only when useConstant is false; otherwise it keeps whatever
     * values it last had.
     */
    private LandSpace.TypeFile secondType;
    private int secondWord;
    private int secondBit;
    private String secondDefaultAddress;
    private String secondNameOverride;
    /**
     * When true, constantValue takes the place of the source address in simulation, generated
     * code, the on-screen labels and the address emission.
     */
    private boolean useConstant;
    private float constantValue;

    /**
     * Control structure operand. Element 0 is the position, element 1 the length, and bits 9, 7
     * and 5 are EN, DN and ER; controlBit is always 0.
     */
    private LandSpace.TypeFile controlType;
    private int controlWord;
    private int controlBit;
    private String controlDefaultAddress;
    private String controlNameOverride;

    //objects
    public Array<RungLine> rungs;

    /**
     * Horizontal limit for contact placement taps. Only isContactMode assigns it (15f), so it
     * stays at the default 0 until a contact tool is checked, and no tap can pass touchX_ <
     * hitRange before then.
     */
    private float hitRange;

    //labels
    private Array<LabeledPoint> labels;
    /**
     * labels holds only the comment text and debugLabels holds the captions and operand values.
     * getSubBlocks returns one or the other depending on LandSpace.commentMode, and containsPoint
     * rebuilds both.
     */
    private Array<LabeledPoint> debugLabels;

    public SqlSequencerSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas texture_,
                              Vector2 startPosition_,
                              Vector2 endPosition_,
                              int rung_) {
        super(texture_, startPosition_, endPosition_, rung_);
    }

    /**
     * Computes display power flow for the contacts, then sets the body from the final line state
     * and the outputs from the stored EN and DN bits.
     */
    private void updateContacts(){
        // once a contact is open, every following contact stays de-energized
        boolean energized = true;
        // Indices 1 to 7 are the contact slots of rung 0; slot 0 is the left connection driven by
        // setContactStates.
        for(int i = 1; i < 8; i++){
            switch (rungs.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!rungs.get(0).subBlocks.get(i).checkActiveNow())
                        energized = false;
                    break;

                case NC:
                    if(rungs.get(0).subBlocks.get(i).checkActiveNow())
                        energized = false;
                    break;

                // A rising contact passes only when the previous state is false and the current
                // state is true. The three listed combinations are the other three possibilities.
                case RISING:
                    // The previous state is read before checkActiveNow is called, so the pair
                    // describes the transition into this check.
                    boolean prevRising = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean actualRising = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if((!actualRising && prevRising) ||
                            (actualRising && prevRising) ||
                            (!actualRising && !prevRising))
                        energized = false;
                    break;

                // A falling contact passes only when the previous state is true and the current
                // state is false.
                case FALLING:
                    boolean prevFalling = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean actualFalling = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if((actualFalling && !prevFalling) ||
                            (actualFalling && prevFalling) ||
                            (!actualFalling && !prevFalling))
                        energized = false;
                    break;
            }

            // Every contact gets the running state, including the ones after a failing contact.
            // The rung therefore shows power up to the first open contact and none after it.
            rungs.get(0).subBlocks.get(i).setEnergized(energized);
        }

        // The body follows the line condition, but the outputs follow the EN and DN bits in ladder
        // data. They show the last simulated result, not the current contacts.
        setMiddleStates(energized);

        setOutputStates(LandSpace.ladderData.getBit(controlType, controlWord, 9));

        setSecondOutputStates(LandSpace.ladderData.getBit(controlType, controlWord, 7));
    }

    /**
     * Copies the operand dialog's globals into this block. Each group sets selectedAddress and
     * selectedElement, calls lookup, and only then reads selectedFileType and selectedAddressText.
     * Keeping that order is what ties the values read to the right entry.
     */
    private void loadFromGlobals(){
        //First line
        LandSpace.displayFilter = LandSpace.firstOperandFilter;

        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        type = LandSpace.selectedFileType;
        word = LandSpace.op1WordOrig;
        bit = LandSpace.op1IndexOrig;

        // Counter, timer, control and system operands use the label text supplied with the
        // operand. Every other type gets a formatted address for element 0.
        switch (type){
            case COUNTER:
            case TIMER:
            case CONTROL:
            case SYSTEM:
                defaultAddress = LandSpace.op1Label;
                break;
            default:
                defaultAddress = ArduinoCodeGen.formatAddress(type, word, 0, false);
                break;
        }

        nameOverride = LandSpace.selectedAddressText;

        //Second line
        if(LandSpace.useConstant1){
            useConstant = true;
            constantValue = LandSpace.constantA;
        }
        else{
            useConstant = false;

            LandSpace.displayFilter = LandSpace.secondOperandFilter;

            LandSpace.selectedAddress = LandSpace.op2WordOrig;
            LandSpace.selectedElement = LandSpace.op2IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

            secondType = LandSpace.selectedFileType;
            secondWord = LandSpace.op2WordOrig;
            secondBit = LandSpace.op2IndexOrig;

            switch (secondType){
                case COUNTER:
                case TIMER:
                case CONTROL:
                case SYSTEM:
                    secondDefaultAddress = LandSpace.op2Label;
                    break;
                default:
                    secondDefaultAddress = ArduinoCodeGen.formatAddress(secondType, secondWord, 0, false);
                    break;
            }

            secondNameOverride = LandSpace.selectedAddressText;
        }

        //Control space
        LandSpace.displayFilter = LandSpace.thirdOperandFilter;

        // The control word comes from constantB, truncated by the cast (3.9 becomes 3), and its
        // element is forced to 0.
        LandSpace.selectedAddress = (int)LandSpace.constantB;
        LandSpace.selectedElement = 0;
        LandSpace.ladderData.lookup(5);

        controlType = LandSpace.selectedFileType;
        controlWord = (int)LandSpace.constantB;
        controlBit = 0;

        // The default label is always formatted as a CONTROL address, even though controlType came
        // from the lookup.
        controlDefaultAddress = ArduinoCodeGen.formatAddress(LandSpace.TypeFile.CONTROL, controlWord, 0, false);

        // The length comes from constantC, also truncated toward zero, for example 5.7 becomes 5.
        int controlSize = (int)LandSpace.constantC;

        //Length
        LandSpace.ladderData.setWord(controlType, controlWord, 1, controlSize);

        //Enable
        LandSpace.selectedAddress = controlWord;
        // Element 9 (EN) is paired with sub-block 13 of rung 0, and element 7 (DN) below is paired
        // with sub-block 13 of rung 1. Each reset follows the lookup for its own element.
        LandSpace.selectedElement = 9;
        LandSpace.ladderData.lookup(5);

        rungs.get(0).resetSubBlock(13);

        //Done
        LandSpace.selectedElement = 7;
        LandSpace.ladderData.lookup(5);

        rungs.get(1).resetSubBlock(13);

        // Refreshes every rung and re-reads the name overrides for the newly loaded addresses.
        clearSubBlocks();
    }

    /**
     * Linear scan that returns false as soon as any stored point equals destinationPoint, and true
     * for an empty list. Vector3.equals compares all three components exactly.
     */
    private boolean isUniquePoint(Array<Vector3> points_, Vector3 destinationPoint){
        boolean result = true;

        int size = points_.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                if(destinationPoint.equals(points_.get(i)))
                    result = false;
            }
        }

        return result;
    }

    /**
     * Drives sub-block 0 of every rung, the left power connection, with one state.
     */
    private void setContactStates(boolean state){
        int size = rungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                rungs.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Energizes the block body (sub-blocks 8 to 11) on all three rungs together, so rungs must
     * hold at least three entries.
     */
    private void setMiddleStates(boolean state){
        for(int i = 8; i < 12; i++){
            rungs.get(0).subBlocks.get(i).setEnergized(state);
            rungs.get(1).subBlocks.get(i).setEnergized(state);
            rungs.get(2).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * EN output cells on rung 0.
     */
    private void setOutputStates(boolean state){
        for(int i = 12; i <= 13; i++){
            rungs.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * DN output cells on rung 1.
     */
    private void setSecondOutputStates(boolean state){
        for(int i = 12; i <= 13; i++){
            rungs.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Besides answering, this sets hitRange to 15 for contact tools. updateLayout depends on that
     * side effect, so this call must come before the touchX_ < hitRange test. For other tools
     * hitRange keeps its previous value.
     */
    public boolean isContactMode(){
        boolean result = false;

        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                result = true;
                hitRange = 15f;
                break;
        }

        return result;
    }

    /**
     * getName takes no arguments and is read right after the matching hasName, so each pair must
     * stay together and in this order. With no name the override becomes "", and the labels fall
     * back to the default address.
     */
    public void refreshTexts(){
        if(LandSpace.ladderData.hasName(type, word))
            nameOverride = LandSpace.ladderData.getName();
        else
            nameOverride = "";

        if(LandSpace.ladderData.hasName(secondType, secondWord))
            secondNameOverride = LandSpace.ladderData.getName();
        else
            secondNameOverride = "";

        if(LandSpace.ladderData.hasName(controlType, controlWord))
            controlNameOverride = LandSpace.ladderData.getName();
        else
            controlNameOverride = "";
    }

    /**
     * Generates one C function named sqlR<i>r<z> and appends its prototype and body to LandSpace
     * globals. It returns only the call snippet for the caller to place in the scan code. For i =
     * 2, z = 0 the result is a tab, "if(!inJump)", a newline, three tabs and "sqlR2r0();".
     */
    @Override
    public String describeValue(int i, int z, float lineState){
        StringBuilder lineStateBuilder = new StringBuilder();
        StringBuilder mainStringBuilder = new StringBuilder();
        StringBuilder findPoint = new StringBuilder();
        Array<Vector3> points = new Array<>();
        Array<String> localLabels = new Array<>();
        Array<String> stages = new Array<>();
        String foundLabel = new String();

        // Only ARDUINO builds the header and the call, so for any other target the returned string
        // is empty.
        switch (LandSpace.targetLanguage){
            case ARDUINO:
                mainStringBuilder.append("void sqlR" + i + "r" + z + "(){");
                LandSpace.prototypeCode.append("void sqlR" + i + "r" + z + "();");
                LandSpace.prototypeCode.append("\n");

                findPoint.append("\t");
                findPoint.append("if(!inJump)");
                findPoint.append("\n");
                findPoint.append("\t");
                findPoint.append("\t");
                findPoint.append("\t");
                findPoint.append("sqlR" + i + "r" + z + "();");
                break;
        }

        mainStringBuilder.append(" \n");
        mainStringBuilder.append(" \n");

        boolean subContact;
        boolean found;

        // Builds the line condition from the rung 0 contact slots, in the same slot order that
        // updateContacts uses.
        for(int b = 1; b < 8; b++){
            subContact = false;
            switch (rungs.get(0).subBlocks.get(b).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    subContact = true;
                    break;
            }

            if(subContact) {
                LandSpace.TypeFile tempFileType = rungs.get(0).subBlocks.get(b).fileType;
                char tempLetterFactor = LadderLogic.toFileLetter(tempFileType);
                int tempNumberFactor = LadderLogic.toFileCode(tempFileType);
                int tempWord = rungs.get(0).subBlocks.get(b).column;
                int tempBit = rungs.get(0).subBlocks.get(b).row;
                int otherNumberFactor;

                switch (rungs.get(0).subBlocks.get(b).subObj){
                    case NO:
                        found = false;
                        // points and localLabels grow together and only for a new point, so entry
                        // b of one matches entry b of the other. This alignment is what the
                        // declaration loop below relies on.
                        if(isUniquePoint(points, new Vector3(tempNumberFactor, tempWord, tempBit))){
                            found = true;
                            points.add(new Vector3(tempNumberFactor, tempWord, tempBit));
                        }

                        // A label is the file letter, the word, an underscore and the bit; word 4,
                        // bit 2 gives the letter followed by "4_2".
                        foundLabel = String.valueOf(tempLetterFactor) + tempWord + "_" + tempBit;
                        if(found)
                            localLabels.add(foundLabel);

                        // Terms are joined with " &". Two NO contacts at word 0 bits 1 and 2 give
                        // " <a> & <b>", and a second contact on the same point reuses its label
                        // without a new read.
                        if(lineStateBuilder.length() > 0)
                            lineStateBuilder.append(" " + "&");

                        lineStateBuilder.append(" " + foundLabel);
                        break;

                    case NC:
                        found = false;
                        if(isUniquePoint(points, new Vector3(tempNumberFactor, tempWord, tempBit))){
                            found = true;
                            points.add(new Vector3(tempNumberFactor, tempWord, tempBit));
                        }

                        foundLabel = String.valueOf(tempLetterFactor) + tempWord + "_" + tempBit;
                        if(found)
                            localLabels.add(foundLabel);

                        if(lineStateBuilder.length() > 0)
                            lineStateBuilder.append(" " + "&");

                        lineStateBuilder.append(" " + "!" + foundLabel);
                        break;

                    case RISING:
                        // Edge contacts are keyed by getSlotCode's value rather than the file
                        // code. A plain contact and an edge contact on one address therefore get
                        // separate reads, and the "rs" or "fl" suffix keeps their names apart.
                        otherNumberFactor = LadderLogic.getSlotCode(tempNumberFactor, true);

                        found = false;
                        if(isUniquePoint(points, new Vector3(otherNumberFactor, tempWord, tempBit))){
                            found = true;
                            points.add(new Vector3(otherNumberFactor, tempWord, tempBit));
                        }

                        foundLabel = String.valueOf(tempLetterFactor) + tempWord + "_" + tempBit + "rs";
                        if(found)
                            localLabels.add(foundLabel);

                        if(lineStateBuilder.length() > 0)
                            lineStateBuilder.append(" " + "&");

                        lineStateBuilder.append(" " + foundLabel);
                        break;

                    case FALLING:
                        otherNumberFactor = LadderLogic.getSlotCode(tempNumberFactor, false);

                        found = false;
                        if(isUniquePoint(points, new Vector3(otherNumberFactor, tempWord, tempBit))){
                            found = true;
                            points.add(new Vector3(otherNumberFactor, tempWord, tempBit));
                        }

                        foundLabel = String.valueOf(tempLetterFactor) + tempWord + "_" + tempBit + "fl";
                        if(found)
                            localLabels.add(foundLabel);

                        if(lineStateBuilder.length() > 0)
                            lineStateBuilder.append(" " + "&");

                        lineStateBuilder.append(" " + foundLabel);
                        break;
                }
            }
        }

        // With at least one contact the joined terms are wrapped into a single declaration
        // statement.
        if(lineStateBuilder.length() > 0) {
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    lineStateBuilder.insert(0, "bool lineState = ");
                    lineStateBuilder.append(";");
                    break;
            }

            stages.add(lineStateBuilder.toString());
        }
        else{
            // With no contacts lineState is always true. The generated block then steps once, on
            // the first call while EN is false, and never again because EN stays true.
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    lineStateBuilder.append("bool lineState = true;");
                    break;
            }

            stages.add(lineStateBuilder.toString());
        }

        // Emits one getBitWord read per unique point, each declared before lineState uses it.
        int size = points.size;
        int temp3, temp4, temp5;
        if(size > 0){
            for(int b = 0; b < size; b++){
                temp3 = (int)points.get(b).x;
                temp4 = (int)points.get(b).y;
                temp5 = (int)points.get(b).z;
                mainStringBuilder.append("\t");
                switch (LandSpace.targetLanguage){
                    case ARDUINO:
                        mainStringBuilder.append("bool " + localLabels.get(b) + " = getBitWord(" + temp3 + ", " + temp4 + ", " + temp5 + ");");
                        break;
                    case MICROPYTHON:
                        mainStringBuilder.append(localLabels.get(b) + " = getBitWord(" + temp3 + ", " + temp4 + ", " + temp5 + ")");
                        break;
                }

                mainStringBuilder.append("\n");
            }
        }

        size = stages.size;
        if(size > 0){
            for(int b = 0; b < size; b++){
                mainStringBuilder.append("\t");
                mainStringBuilder.append(stages.get(b));
                mainStringBuilder.append("\n");
            }
        }

        // The generated body mirrors the simulated step in setScrollY: the same error checks, the
        // same edge test against the stored EN bit, the same wrap rules and the same write-back
        // order.
        switch (LandSpace.targetLanguage){
            case ARDUINO:
                mainStringBuilder.append("\n");
                mainStringBuilder.append("\t" + "int16_t i = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 0, false, false, false));
                mainStringBuilder.append("\t" + "int16_t lenInt = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 1, false, false, false));
                mainStringBuilder.append("\t" + "bool previousEN = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 9, false, false, false));
                mainStringBuilder.append("\t" + "bool dnBit = " + ArduinoCodeGen.variableExpression(controlType, controlWord, 7, false, false, false));
                mainStringBuilder.append("\t" + "bool erBit = false;\n");
                mainStringBuilder.append("\t" + "bool internalDn = false;\n");
                // A negative position or a non-positive length raises the error flag, and no step
                // happens while it is set.
                mainStringBuilder.append("\t" + "if(i < 0)\n");
                mainStringBuilder.append("\t\t" + "erBit = true;\n");
                mainStringBuilder.append("\n");
                mainStringBuilder.append("\t" + "if(lenInt <= 0)\n");
                mainStringBuilder.append("\t\t" + "erBit = true;\n");
                mainStringBuilder.append("\n");
                mainStringBuilder.append("\t" + "if(erBit)\n");
                mainStringBuilder.append("\t\t" + "internalDn = false;\n");
                mainStringBuilder.append("\t" + "else{\n");
                // The block steps only on a rising edge of lineState against the stored EN bit.
                // Holding the line true does nothing further until it drops and rises again.
                mainStringBuilder.append("\t\t" + "if(!previousEN && lineState){\n");
                mainStringBuilder.append("\t\t\t" + "previousEN = true;\n");
                mainStringBuilder.append("\t\t\t" + "internalDn = true;\n");
                mainStringBuilder.append("\t\t" + "}\n");
                mainStringBuilder.append("\t\t" + "else if (previousEN && !lineState)\n");
                mainStringBuilder.append("\t\t\t" + "previousEN = false;\n");
                mainStringBuilder.append("\n");
                mainStringBuilder.append("\t\t" + "if(internalDn){\n");
                mainStringBuilder.append("\t\t\t" + "bool limitLock = false;\n");
                // DN is cleared at the start of every step and set only when the position lands on
                // the last slot.
                mainStringBuilder.append("\t\t\t" + "dnBit = false;\n");
                mainStringBuilder.append("\t\t\t" + "i++;\n");
                // remainingCapacity is evaluated once here and embedded as a literal, so the
                // generated code does not follow later file resizing.
                mainStringBuilder.append("\t\t\t" + "int32_t fileRestSize = " + String.valueOf(ArduinoCodeGen.remainingCapacity(type, word)) + ";\n");
                mainStringBuilder.append("\n");
                // When the file has fewer slots left than the length, the length is clamped. For a
                // length of 10 and 4 slots left, positions run 1, 2, 3, DN is set at 3, and the
                // next step wraps to 1.
                mainStringBuilder.append("\t\t\t" + "if(fileRestSize < lenInt){\n");
                mainStringBuilder.append("\t\t\t\t" + "limitLock = true;\n");
                mainStringBuilder.append("\t\t\t\t" + "lenInt = fileRestSize;\n");
                mainStringBuilder.append("\t\t\t" + "}\n");
                mainStringBuilder.append("\n");
                mainStringBuilder.append("\t\t\t" + "if(limitLock){\n");
                mainStringBuilder.append("\t\t\t\t" + "if(i >= lenInt)\n");
                mainStringBuilder.append("\t\t\t\t\t" + "i = 1;\n");
                mainStringBuilder.append("\t\t\t\t" + "else if(i == (lenInt - 1))\n");
                mainStringBuilder.append("\t\t\t\t\t" + "dnBit = true;\n");
                mainStringBuilder.append("\t\t\t" + "}\n");
                mainStringBuilder.append("\t\t\t" + "else{\n");
                // Without clamping, length 3 gives positions 1, 2, 3 with DN at 3, and the step
                // after 3 wraps to 1 with DN false.
                mainStringBuilder.append("\t\t\t\t" + "if(i > lenInt)\n");
                mainStringBuilder.append("\t\t\t\t\t" + "i = 1;\n");
                mainStringBuilder.append("\t\t\t\t" + "else if(i == lenInt)\n");
                mainStringBuilder.append("\t\t\t\t\t" + "dnBit = true;\n");
                mainStringBuilder.append("\t\t\t" + "}\n");
                mainStringBuilder.append("\n");
                // The constant is embedded with String.valueOf on the float; 2.5f becomes "2.5".
                if(useConstant) {
                    mainStringBuilder.append("\t\t\t" + "float tempSource = " + String.valueOf(constantValue) + ";\n");
                }
                else {
                    mainStringBuilder.append("\t\t\t" + "float tempSource = " + ArduinoCodeGen.variableExpression(secondType, secondWord, secondBit, true, false, true));
                }
                mainStringBuilder.append("\n");
                // The destination assignment is cast by file type: REAL takes the float, DINT
                // takes int32_t, and all other types take int16_t. The C cast truncates fractions
                // toward zero, so 2.7 stores 2.
                switch(type){
                    case REAL:
                    {
                        mainStringBuilder.append("\t\t\t" + ArduinoCodeGen.indexedExpression(type, word, bit, false, true, false) + " = tempSource;\n");
                        break;
                    }
                    case DINT:
                    {
                        mainStringBuilder.append("\t\t\t" + ArduinoCodeGen.indexedExpression(type, word, bit, false, true, false) + " = (int32_t)tempSource;\n");
                        break;
                    }
                    default:
                    {
                        mainStringBuilder.append("\t\t\t" + ArduinoCodeGen.indexedExpression(type, word, bit, false, true, false) + " = (int16_t)tempSource;\n");
                        break;
                    }
                }
                mainStringBuilder.append("\t\t" + "}\n");
                mainStringBuilder.append("\t" + "}\n");
                // EN, DN, ER and the position are written back on every call. On an error the
                // position goes back unchanged and ER is stored as true.
                mainStringBuilder.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 9, false, true, false) + " = previousEN;\n");
                mainStringBuilder.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 7, false, true, false) + " = dnBit;\n");
                mainStringBuilder.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 5, false, true, false) + " = erBit;\n");
                mainStringBuilder.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlWord, 0, false, true, false) + " = i;\n");
                mainStringBuilder.append("}\n");
                break;
        }

        // The body goes to functionCode after the prototype was added earlier, so prototypes can
        // precede all bodies in the output.
        LandSpace.functionCode.append(mainStringBuilder.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return findPoint.toString();
    }

    @Override
    public String formatLabel(int i, int z, int b) {
        String result = "";

        if(z != 0){
            result = rungs.get(i).getNameTag(z);
        }
        else {
            switch (b) {
                case 0:
                    if (!nameOverride.equals(""))
                        result = nameOverride;
                    else
                        result = defaultAddress;
                    break;

                case 1:
                    if(!secondNameOverride.equals(""))
                        result = secondNameOverride;
                    else
                        result = secondDefaultAddress;
                    break;

                case 2:
                    if (!controlNameOverride.equals(""))
                        result = controlNameOverride;
                    else
                        result = controlDefaultAddress;
                    break;
            }
        }

        return result;
    }

    @Override
    public void updateLayout(float offsetX_,
                             boolean tapActive_,
                             float touchX_,
                             float touchY_,
                             int rung_,
                             boolean colorized){
        // In simulation the left connections are powered before updateContacts runs, so the
        // contacts see power. Outside simulation they are shown unpowered.
        if(colorized) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setContactStates(true);

                updateContacts();
            }
            else {
                setContactStates(false);
            }
        }

        for(RungLine rung : rungs){
            rung.resetSubBlocks();
        }

        // Contact placement applies only while adding, and postEditAction records that an add was
        // in progress.
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;

            // isContactMode must run before the hitRange comparison because it is what sets
            // hitRange.
            if (isContactMode()) {
                if (tapActive_ && !LandSpace.placementLocked && touchX_ < hitRange) {
                    // Taps must fall strictly between 0.6 and hitRange. indexAtY is given touchX_
                    // and subBlockIndexAt is given touchY_, and both must return a valid index.
                    if (touchX_ > 0.6f) {
                        int row = indexAtY(touchX_);
                        int rung = subBlockIndexAt(touchY_);
                        if (row > -1 && rung > -1) {
                            // Only an empty slot accepts a contact, and only a slot whose line
                            // object is LINE actually receives one, with default INPUT word 0 bit
                            // 0.
                            if (rungs.get(rung).subBlocks.get(row).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                                if (rungs.get(rung).subBlocks.get(row).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                    rungs.get(rung).subBlocks.get(row).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);

                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine = rung_;
                                    LandSpace.placedLine = rung;
                                    LandSpace.placedColumn = row;
                                }

                                // Any tap on an empty slot ends the add and flags a layout change,
                                // even when the slot was not a LINE and nothing was placed.
                                LandSpace.editAction = LandSpace.EditAction.IDLE;
                                LandSpace.layoutChanged = true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int z, int adjZ){
        // adjZ 0 either applies a pending comment, clearing the flag first, or loads operands from
        // the dialog globals. Any other adjZ resets that one sub-block on rung z.
        if(adjZ == 0){
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;

                setText(LandSpace.pendingComment);
            }
            else{
                loadFromGlobals();
            }
        }
        else {
            rungs.get(z).resetSubBlock(adjZ);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for(int i = 0; i < rungs.size; i++){
            for(LadderElementSprite subBlock : rungs.get(i).subBlocks){
                subBlock.draw(batch);
            }
        }

        if(LandSpace.commentMode){
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 startPosition_,
                           Vector2 endPosition_,
                           int baseIndex_){
        // Each rung is repositioned with its own list index, and the comment background is shifted
        // right by one scale unit.
        startPosition = startPosition_;
        endPosition = endPosition_;
        baseIndex = baseIndex_;

        int size = rungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                rungs.get(i).reposition(startPosition_, endPosition_, i);
            }
        }

        float offset = LandSpace.scaleFactor * 1;

        commentBackground.setPositions(new Vector2(startPosition_.x + offset, startPosition_.y),
                new Vector2(endPosition_.x + offset, endPosition_.y));
    }

    @Override
    public boolean resetSubBlock(int adjZ){
        boolean result = false;

        switch(adjZ){
            case 1:
                result = useConstant;
                break;
        }

        return result;
    }

    @Override
    public float getStart(int adjZ) {
        float result = 0;

        switch (adjZ){
            case 1:
                result = constantValue;
                break;

            case 2:
                result = controlWord;
                break;

            case 3:
                result = LandSpace.ladderData.getWord(controlType, controlWord, 1);
                break;
        }

        return result;
    }

    @Override
    public int findSubBlock(int i, int z, int b) {
        int result = 0;

        if(z != 0){
            result = rungs.get(i).getWord(z);
        }
        else {
            switch (b){
                case 0:
                    result = LadderLogic.toFileCode(type);
                    break;

                case 1:
                    result = LadderLogic.toFileCode(secondType);
                    break;

                case 2:
                    result = LadderLogic.toFileCode(controlType);
                    break;
            }
        }

        return result;
    }

    @Override
    public void setScrollY(float offsetY) {
        if(!LandSpace.simulationPaused) {
            boolean activate = true;
            for(int i = 1; i < 8; i++){
                switch (rungs.get(0).subBlocks.get(i).subObj){
                    case NO:
                        if(!rungs.get(0).subBlocks.get(i).isEnergized())
                            activate = false;
                        break;

                    case NC:
                        if(rungs.get(0).subBlocks.get(i).isEnergized())
                            activate = false;
                        break;

                    // Like updateContacts, a rising contact passes only for previous false and
                    // current true, and a falling contact only for previous true and current
                    // false.
                    case RISING:
                        boolean firstA = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean lastA = rungs.get(0).subBlocks.get(i).isEnergized();
                        if((!lastA && firstA) ||
                                (lastA && firstA) ||
                                (!lastA && !firstA)){
                            activate = false;
                        }
                        break;

                    case FALLING:
                        boolean firstB = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean lastB = rungs.get(0).subBlocks.get(i).isEnergized();
                        if((lastB && !firstB) ||
                                (lastB && firstB) ||
                                (!lastB && !firstB)){
                            activate = false;
                        }
                        break;
                }
            }

            // Position, length, EN and DN are read from ladder data at the start of each scan and
            // written back at the end.
            int fileIndex = LandSpace.ladderData.getWord(controlType, controlWord, 0);
            int fileSize = LandSpace.ladderData.getWord(controlType, controlWord, 1);
            boolean stateOutputA = LandSpace.ladderData.getBit(controlType, controlWord, 9);
            boolean stateOutputB = LandSpace.ladderData.getBit(controlType, controlWord, 7);
            boolean stateError = (fileIndex < 0);
            if(fileSize <= 0){
                stateError = true;
            }

            // On an error EN and DN keep their stored values, ER is set, and the position is
            // written back unchanged.
            if(!stateError) {
                boolean active = false;
                // A step happens only on the false-to-true change of EN. A falling line only
                // clears EN.
                if(!stateOutputA && activate){
                    stateOutputA = true;
                    active = true;
                }
                else if(stateOutputA && !activate){
                    stateOutputA = false;
                }

                if(active){
                    fileIndex++;

                    // The remaining size of the destination file can clamp the length for this
                    // step only; control element 1 itself is not changed.
                    int tempFileRestSize = ArduinoCodeGen.remainingSize(type, word);
                    boolean limitLock = false;
                    if(tempFileRestSize < fileSize){
                        limitLock = true;
                        fileSize = tempFileRestSize;
                    }

                    // Clamped case: with 4 slots left and length 10, positions 1 to 3 are used, DN
                    // is set at 3, and position 4 wraps to 1 with DN false.
                    if(limitLock){
                        if(fileIndex >= fileSize) {
                            fileIndex = 1;
                            stateOutputB = false;
                        }
                        else if(fileIndex == (fileSize - 1))
                            stateOutputB = true;
                        else
                            stateOutputB = false;
                    }
                    else{
                        // Unclamped case: with length 3 the positions are 1, 2 and 3, DN is set at
                        // 3, and position 4 wraps to 1.
                        if(fileIndex > fileSize) {
                            fileIndex = 1;
                            stateOutputB = false;
                        }
                        else if(fileIndex == fileSize)
                            stateOutputB = true;
                        else
                            stateOutputB = false;
                    }

                    float tempSource = 0;
                    if(useConstant){
                        tempSource = constantValue;
                    }
                    else{
                        tempSource = LandSpace.ladderData.readValue(secondType, secondWord, secondBit);
                    }

                    // Position p writes word + p, so position 1 is the first target; a step never
                    // writes word + 0 itself.
                    LandSpace.ladderData.writeValue(type, word + fileIndex, bit, tempSource);
                }
            }

            // All four control values are stored every unpaused scan. This also clears ER once
            // position and length become valid again.
            LandSpace.ladderData.setBit(controlType, controlWord, 9, stateOutputA);
            LandSpace.ladderData.setBit(controlType, controlWord, 7, stateOutputB);
            LandSpace.ladderData.setBit(controlType, controlWord, 5, stateError);
            LandSpace.ladderData.setWord(controlType, controlWord, 0, fileIndex);
        }
    }

    @Override
    public void toggleSubBlock(int i, int z){

    }

    @Override
    public void setSubBlockValue(int i, int z, float value_){
        for(int b = 1; b < 8; b++){
            switch (rungs.get(0).subBlocks.get(b).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(b).fileType,
                            rungs.get(0).subBlocks.get(b).column,
                            rungs.get(0).subBlocks.get(b).row,
                            true, i, z);
                    break;
            }
        }

        ArduinoCodeGen.emitAddressForBoards(type, word, bit, false, i, z);

        if(!useConstant) {
            ArduinoCodeGen.emitAddressForBoards(secondType, secondWord, secondBit, false, i, z);
        }

        ArduinoCodeGen.emitAddressForBoards(controlType, controlWord, controlBit, false, i, z);
    }

    @Override
    public int countSubBlocks(int i, int z, int b) {
        int result = 0;

        if(z != 0){
            result = rungs.get(i).getBit(z);
        }
        else {
            switch (b) {
                case 0:
                    result = word;
                    break;

                case 1:
                    result = secondWord;
                    break;

                case 2:
                    result = controlWord;
                    break;
            }
        }

        return result;
    }

    @Override
    public int getSubBlockState(int i, int z, int b) {
        int result = 0;

        if(z != 0){
            result = rungs.get(i).getBitEnabled(z);
        }
        else {
            switch (b) {
                case 0:
                    result = bit;
                    break;

                case 1:
                    result = secondBit;
                    break;

                case 2:
                    result = controlBit;
                    break;
            }
        }

        return result;
    }

    @Override
    public void removeSubBlock(int i, int z) {
        rungs.get(i).activateSubBlock(z);
    }

    @Override
    public void clearSubBlock(int i, int z) {

    }

    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 result = new Vector2(-1, -1);
        int size = rungs.size;

        if(size > 0){
            float temp;
            for(int i = 0; i < size; i++){
                temp = rungs.get(i).indexContaining(x, y);
                if(temp != -1){
                    result.x = i;
                    result.y = temp;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y){
        Vector2 result = new Vector2(-1, -1);
        int size = rungs.size;

        if(size > 0){
            float temp;
            for(int i = 0; i < size; i++){
                temp = rungs.get(i).indexNear(x, y);
                if(temp != -1){
                    result.x = i;
                    result.y = temp;

                    if(i == 0) {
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
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        boolean result = false;

        labels.clear();

        labels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        debugLabels.clear();

        int size = rungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                if(rungs.get(i).collectHits(x, y))
                    debugLabels.addAll(rungs.get(i).getHits());
            }
        }

        // Each caption group takes a fresh point from getPoint before applying its offsets, so one
        // group's shifts do not add onto the next.
        Vector2 point = rungs.get(0).getPoint(9, x, y);

        point.x = point.x - 2;
        point.y = point.y - 5;
        debugLabels.add(new LabeledPoint(0, new Vector2(point.x, point.y) , "SQL"));

        point = rungs.get(0).getPoint(9, x, y);

        point.x = point.x - 44;
        point.y = point.y - 40;
        debugLabels.add(new LabeledPoint(3, new Vector2(point.x, point.y) , "Sequencer Load"));
        // The first row gap is 35 and the following ones are 30, which lines the captions up with
        // the values placed next to sub-block 11.
        point.y = point.y - 35;
        debugLabels.add(new LabeledPoint(3, new Vector2(point.x, point.y) , "File"));
        point.y = point.y - 30;
        debugLabels.add(new LabeledPoint(3, new Vector2(point.x, point.y) , "Source"));
        point.y = point.y - 30;
        debugLabels.add(new LabeledPoint(3, new Vector2(point.x, point.y) , "Control"));
        point.y = point.y - 30;
        debugLabels.add(new LabeledPoint(3, new Vector2(point.x, point.y) , "Length"));
        point.y = point.y - 30;
        debugLabels.add(new LabeledPoint(3, new Vector2(point.x, point.y) , "Position"));

        point = rungs.get(0).getPoint(8, x, y);

        point.x = point.x - 38;
        point.y = point.y - 45;
        debugLabels.add(new LabeledPoint(5, new Vector2(point.x, point.y), "EN"));

        point = rungs.get(0).getPoint(11, x, y);

        point.x = point.x + 30;
        point.y = point.y - 75;

        String temp = defaultAddress;
        if(!nameOverride.equals(""))
            temp = nameOverride;
        debugLabels.add(new LabeledPoint(4, new Vector2(point.x, point.y) , temp));

        point.y = point.y - 30;
        if(useConstant){
            debugLabels.add(new LabeledPoint(4, new Vector2(point.x, point.y) , String.valueOf(constantValue)));
        }
        else {
            temp = secondDefaultAddress;
            if (!secondNameOverride.equals(""))
                temp = secondNameOverride;
            debugLabels.add(new LabeledPoint(4, new Vector2(point.x, point.y), temp));
        }

        point.y = point.y - 30;
        temp = controlDefaultAddress;
        debugLabels.add(new LabeledPoint(4, new Vector2(point.x, point.y) , temp));

        point.y = point.y - 30;
        // Length and position are read from control elements 1 and 0 at draw time, so they track
        // the simulation live.
        debugLabels.add(new LabeledPoint(4, new Vector2(point.x, point.y) , String.valueOf(LandSpace.ladderData.getWord(controlType, controlWord, 1))));

        point.y = point.y - 30;
        debugLabels.add(new LabeledPoint(4, new Vector2(point.x, point.y) , String.valueOf(LandSpace.ladderData.getWord(controlType, controlWord, 0))));

        result = true;

        return result;
    }

    @Override
    protected void initLayout() {
        rungs = new Array<RungLine>();

        rungs.add(new RungLine(true, false,
                startPosition, endPosition,
                subBlockCount, region,
                true, true, true));
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        rungs.add(new RungLine(false, false,
                startPosition, endPosition,
                subBlockCount, region,
                false, true, true));
        subBlockCount ++;

        rungs.add(new RungLine(false, true,
                startPosition, endPosition,
                subBlockCount, region,
                false, false, true));
        subBlockCount ++;

        blockType = LandSpace.SubObj.SQL;
        lineStyle = LandSpace.Direction.RIGHT;

        //labels
        labels = new Array<LabeledPoint>();
        debugLabels = new Array<LabeledPoint>();

        //subBlock variables
        type = LandSpace.TypeFile.INT;
        word = 0;
        bit = 0;
        defaultAddress = ArduinoCodeGen.formatAddress(type, word, 0, false);
        nameOverride = "";

        //subBlock variables
        secondType = LandSpace.TypeFile.INT;
        secondWord = 1;
        secondBit = 0;
        secondDefaultAddress = ArduinoCodeGen.formatAddress(secondType, secondWord, 0, false);
        secondNameOverride = "";
        useConstant = false;
        constantValue = 0;

        //subBlock variables
        controlType = LandSpace.TypeFile.INT;
        controlWord = 2;
        controlBit = 0;
        controlDefaultAddress = ArduinoCodeGen.formatAddress(controlType, controlWord, 0, false);
        controlNameOverride = "";

        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isEditable(){
        boolean result = false;

        return result;
    }

    /**
     * Snapshots the operands and rungs so onDeselect can restore them. The order of the
     * addRecord calls sets indices 0, 1 and 2 in the saved lists.
     */
    @Override
    public void onSelect(){
        int size;

        ArduinoCodeGen.clearRecords();

        //SQL sequencer load
        ArduinoCodeGen.addRecord(type, word, bit, nameOverride, defaultAddress, false, 0, (short)0);
        ArduinoCodeGen.addRecord(secondType, secondWord, secondBit, secondNameOverride, secondDefaultAddress, useConstant, constantValue, (short) 0);
        ArduinoCodeGen.addRecord(controlType, controlWord, controlBit, controlNameOverride, controlDefaultAddress, false, 0, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        // One save per rung, in rung order, which onDeselect matches back by index.
        size = rungs.size;
        if (size > 0)
            for (int i = 0; i < size; i++)
                LandSpace.savedRungs.add(rungs.get(i).toSave());
    }

    @Override
    public void onDeselect(){
        int size = rungs.size;
        int tempSize = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        // Rungs are restored only when the saved count equals the current rung count. Otherwise
        // the rungs keep their edited state while the operands are still restored.
        if(size > 0 && (size == tempSize))
            for(int i = 0; i < size; i++)
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);

        type = LandSpace.savedTypes.get(0);
        word = LandSpace.savedWords.get(0);
        bit = LandSpace.savedBits.get(0);
        nameOverride = LandSpace.nameTags.get(0);
        defaultAddress = LandSpace.variableAddresses.get(0);

        secondType = LandSpace.savedTypes.get(1);
        secondWord = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondNameOverride = LandSpace.nameTags.get(1);
        secondDefaultAddress = LandSpace.variableAddresses.get(1);
        useConstant = LandSpace.constantOps.get(1);
        constantValue = LandSpace.savedConstants.get(1);

        controlType = LandSpace.savedTypes.get(2);
        controlWord = LandSpace.savedWords.get(2);
        controlBit = LandSpace.savedBits.get(2);
        controlNameOverride = LandSpace.nameTags.get(2);
        controlDefaultAddress = LandSpace.variableAddresses.get(2);

        // Refreshes the rungs and re-reads name overrides for the restored addresses.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        Array<LabeledPoint> result = debugLabels;

        if(LandSpace.commentMode)
            result = labels;

        return result;
    }

    @Override
    public void clearSubBlocks(){
        int size = rungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                rungs.get(i).updateAll();
            }
        }

        refreshTexts();
    }
}
