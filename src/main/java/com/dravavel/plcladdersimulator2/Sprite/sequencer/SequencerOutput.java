package com.dravavel.plcladdersimulator2.Sprite.sequencer;

import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.addRecord;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.clearRecords;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.emitAddressForBoards;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.formatAddress;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.indexedExpression;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.remainingSize;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.remainingCapacity;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.toScreenPosition;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.variableExpression;
import static com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen.wrapLine;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.Direction;
import com.dravavel.plcladdersimulator2.LandSpace.EditAction;
import com.dravavel.plcladdersimulator2.LandSpace.MenuAction;
import com.dravavel.plcladdersimulator2.LandSpace.SubLineObj;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class SequencerOutput extends SubBlockBase {
    //===FIRST OPERAND===

    private TypeFile firstType;
    private int firstAddress;
    private int wordOffset;
    private String firstLabel;
    private String firstAlias;

    //===SECOND OPERAND===

    private TypeFile secondType;
    private int secondAddress;
    private int secondBit;
    private String secondLabel;
    private String secondAlias;
    private boolean secondIsConstant;
    private float constantValue;

    //===THIRD OPERAND===

    private TypeFile thirdType;
    private int thirdAddress;
    private int thirdBit;
    private String thirdLabel;
    private String thirdAlias;

    //===CONTROL OPERAND===

    private TypeFile fourthType;
    private int fourthAddress;
    private int fourthBit;
    private String fourthLabel;
    private String fourthAlias;

    //===SQO===

    public Array<RungLine> subBlocks;
    private float hitRadius;

    //===LABELS===

    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> editLabels;

    //Constructor
    public SequencerOutput(com.badlogic.gdx.graphics.g2d.TextureAtlas imageRegion, Vector2 start, Vector2 end, int index) {
        super(imageRegion, start, end, index);
    }

    //updateRungStates
    //Helper method for updateLayout
    //Updates the states of each Rung
    //Called by updateLayout
    //Returns nothing
    private void updateRungStates() {
        //===LOCAL VARIABLES===

        boolean activeNow = true;

        //===UPDATE RUNG STATES===

        //Update Rung States
        for (int i = 1; i < 8; ++i) {
            //Evaluate the contact according to its type
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        activeNow = false;
                    }
                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        activeNow = false;
                    }
                    break;
                case RISING:
                    boolean previousStateR = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean currentStateR = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    // The rising case passes only when the previous state was off and the current
                    // state is on.
                    if ((!currentStateR && previousStateR) ||
                            (currentStateR && previousStateR) ||
                            (!currentStateR && !previousStateR)) {
                        activeNow = false;
                    }
                    break;
                case FALLING:
                    boolean previousState = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean currentState = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if ((currentState && !previousState) ||
                            (currentState && previousState) ||
                            (!currentState && !previousState)) {
                        activeNow = false;
                    }
                    break;
            }

            //Set the energized state
            subBlocks.get(0).subBlocks.get(i).setEnergized(activeNow);
        }

        //Set outputs
        setMiddleStates(activeNow);
        // Bits 9 and 7 of the control word are EN and DN, as setScrollY reads and writes them. The
        // rung 0 and rung 1 outputs show those stored bits, not the live line state.
        setOutputStates0(LandSpace.ladderData.getBit(fourthType, fourthAddress, 9));
        setOutputStates1(LandSpace.ladderData.getBit(fourthType, fourthAddress, 7));
    }

    //loadOperands
    //Helper method
    //Loads the operands entered by the user into the SQO
    //Called by isConnectable
    //Returns nothing
    private void loadOperands() {
        //===FIRST OPERAND===

        //Resolve the operand
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        firstType = LandSpace.selectedFileType;
        firstAddress = LandSpace.op1WordOrig;
        wordOffset = LandSpace.op1IndexOrig;
        // Timer, counter, control and system files keep the text the user entered. All other files
        // use a label built from the address.
        switch (firstType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                firstLabel = LandSpace.op1Label;
                break;
            default:
                firstLabel = formatAddress(firstType, firstAddress, 0, false);
                break;
        }
        firstAlias = LandSpace.selectedAddressText;

        //===SECOND OPERAND===

        if (LandSpace.useConstant1) {
            secondIsConstant = true;
            constantValue = LandSpace.constantA;
        } else {
            //Resolve the operand
            secondIsConstant = false;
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
                    secondLabel = LandSpace.op2Label;
                    break;
                default:
                    secondLabel = formatAddress(secondType, secondAddress, 0, false);
                    break;
            }
            secondAlias = LandSpace.selectedAddressText;
        }

        //===THIRD OPERAND===

        //Resolve the operand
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
                thirdLabel = LandSpace.op3Label;
                break;
            default:
                thirdLabel = formatAddress(thirdType, thirdAddress, 0, false);
                break;
        }
        thirdAlias = LandSpace.selectedAddressText;

        //===FOURTH OPERAND===

        //Resolve the control operand
        LandSpace.displayFilter = LandSpace.fourthOperandFilter;
        // The control address is truncated from a float, and the lookup always uses file code 5
        // whatever control file was entered.
        LandSpace.selectedAddress = (int) LandSpace.constantB;
        LandSpace.selectedElement = 0;
        LandSpace.ladderData.lookup(5);

        fourthType = LandSpace.selectedFileType;
        fourthAddress = (int) LandSpace.constantB;
        fourthBit = 0;

        fourthLabel = formatAddress(LandSpace.TypeFile.CONTROL, fourthAddress, 0, false);
        int newLength = (int) LandSpace.constantC;
        // Word 1 of the control element stores the length, written straight away so that the
        // length label and the scan see it.
        LandSpace.ladderData.setWord(fourthType, fourthAddress, 1, newLength);

        LandSpace.selectedAddress = fourthAddress;
        LandSpace.selectedElement = 9;
        LandSpace.ladderData.lookup(5);

        // Lookups of bit 9 and then bit 7 come before resetting the EN and DN rungs, so each reset
        // sees the query state set just before it.
        subBlocks.get(0).resetSubBlock(13);

        LandSpace.selectedElement = 7;
        LandSpace.ladderData.lookup(5);

        subBlocks.get(1).resetSubBlock(13);

        //Refresh the rungs and the operand text
        clearSubBlocks();
    }

    /**
     * Check to ensure the given element is not already in the array.
     *
     * @param pointSet The array of all parts of the rung.
     * @param n        The point that is being asked about in this call.
     * @return boolean: True if the point is not contained in the array and false otherwise.
     */
    private boolean isNewPoint(Array<Vector3> pointSet, Vector3 n) {
        // This is a linear scan that does not stop at the first match. Vector3.equals compares
        // components exactly.
        boolean isNew = true;
        int numPoints = pointSet.size;
        if (numPoints > 0) {
            for (int i = 0; i < numPoints; ++i) {
                if (n.equals(pointSet.get(i))) {
                    isNew = false;
                }
            }
        }
        return isNew;
    }

    /**
     * setInputStates
     * Sets the energized state of the first element of every rung.
     *
     * @param inputStates the state to set
     */
    private void setInputStates(boolean inputStates) {

        int subportSize = subBlocks.size;
        if (subportSize > 0) {
            for (int i = 0; i < subportSize; ++i) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(inputStates);
            }
        }
    }

    /**
     * setMiddleStates
     * Sets the energized state of the middle elements of all three rungs.
     *
     * @param activeNow the state to set
     */
    private void setMiddleStates(boolean activeNow) {
        // Slots 8 to 11 on all three rungs share the line state, so at least three rungs of 12
        // slots must exist.
        for (int i = 8; i < 12; ++i) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(activeNow);
            subBlocks.get(1).subBlocks.get(i).setEnergized(activeNow);
            subBlocks.get(2).subBlocks.get(i).setEnergized(activeNow);
        }
    }

    /**
     * setOutputStates0
     * Sets the energized state of the output elements of the first rung.
     *
     * @param outputStates0 the state to set
     */
    private void setOutputStates0(boolean outputStates0) {

        for (int i = 12; i <= 13; ++i) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(outputStates0);
        }

    }

    /**
     * setOutputStates1
     * Sets the energized state of the output elements of the second rung.
     *
     * @param outputStates1 the state to set
     */
    private void setOutputStates1(boolean outputStates1) {
        for (int i = 12; i <= 13; ++i) {
            subBlocks.get(1).subBlocks.get(i).setEnergized(outputStates1);
        }
    }

    public boolean canPlace() {
        boolean placeable = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                // The hit radius is set only when the selected object is a contact. Otherwise it
                // keeps its previous value.
                hitRadius = 15f;
                placeable = true;
                break;
            default:
                break;
        }
        return placeable;
    }

    /**
     * refreshOperandText
     * Reloads the alias of every operand from the data table.
     */
    public void refreshOperandText() {
        // The alias getter reads whatever the preceding hasAlias call found, so each pair must
        // stay together and in this order.
        if (LandSpace.ladderData.hasName(firstType, firstAddress)) {
            firstAlias = LandSpace.ladderData.getName();
        } else {
            firstAlias = "";
        }
        if (LandSpace.ladderData.hasName(secondType, secondAddress)) {
            secondAlias = LandSpace.ladderData.getName();
        } else {
            secondAlias = "";
        }
        if (LandSpace.ladderData.hasName(thirdType, thirdAddress)) {
            thirdAlias = LandSpace.ladderData.getName();
        } else {
            thirdAlias = "";
        }
        if (LandSpace.ladderData.hasName(fourthType, fourthAddress)) {
            fourthAlias = LandSpace.ladderData.getName();
        } else {
            fourthAlias = "";
        }
    }


    //Generates the code of this block and returns the call to it
    @Override
    public String describeValue(int subportIndex, int subBlockIndex, float subBlockValue) {
        //===LOCAL VARIABLES===

        StringBuilder conditionBuilder = new StringBuilder();
        StringBuilder bodyBuilder = new StringBuilder();
        StringBuilder initBuilder = new StringBuilder();
        Array<Vector3> addressSet = new Array<Vector3>();
        Array<String> variableNames = new Array<String>();
        Array<String> conditionSet = new Array<String>();
        String fullCondition = new String();

        //===FUNCTION HEADER===

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // Only the Arduino target emits a function header and a call. For other targets
                // the init text returned is empty.
                bodyBuilder.append("void sqoR" + subportIndex + "r" + subBlockIndex + "(){");
                LandSpace.prototypeCode.append("void sqoR" + subportIndex + "r" + subBlockIndex + "();");
                LandSpace.prototypeCode.append("\n");
                initBuilder.append("\t");
                initBuilder.append("if(!inJump)");
                initBuilder.append("\n");
                initBuilder.append("\t");
                initBuilder.append("\t");
                initBuilder.append("\t");
                initBuilder.append("sqoR" + subportIndex + "r" + subBlockIndex + "();");
                break;
            default:
                break;
        }

        bodyBuilder.append(" \n");
        bodyBuilder.append(" \n");

        //=== GET CONDITIONS ===

        int subObjectSize = 8;
        // Only slots 1 to 7 of the first rung are scanned for contacts, the same range the scan
        // uses.
        for (int index = 1; index < subObjectSize; ++index) {
            boolean geometryBool;
            switch (subBlocks.get(0).subBlocks.get(index).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    geometryBool = true;
                    break;
                default:
                    geometryBool = false;
                    break;
            }

            if (geometryBool) {
                //File type of the contact
                TypeFile fileType = subBlocks.get(0).subBlocks.get(index).fileType;

                //Mnemonic Conversion
                char fileMnemonic = LadderLogic.toFileLetter(fileType);

                //File Code Conversion
                int file = LadderLogic.toFileCode(fileType);

                //Column
                int column = subBlocks.get(0).subBlocks.get(index).column;

                //Row
                int row = subBlocks.get(0).subBlocks.get(index).row;

                //Check To See If The Address Is Unique
                boolean newNode = false;

                //Edge file code
                int enumCode = 0;

                switch (subBlocks.get(0).subBlocks.get(index).subObj) {
                    case NO:
                        // A point is keyed by file code, column and row, so two contacts on the
                        // same bit declare only one variable while both still enter the condition.
                        if (isNewPoint(addressSet, new Vector3(file, column, row))) {
                            addressSet.add(new Vector3(file, column, row));
                            newNode = true;
                        }
                        String noExpression = fileMnemonic + "" + column + "_" + row;

                        //Variable Construction
                        if (newNode) {
                            variableNames.add(noExpression);
                        }

                        //===BIT-WISE AND===

                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" " + noExpression);
                        break;
                    case NC:
                        if (isNewPoint(addressSet, new Vector3(file, column, row))) {
                            addressSet.add(new Vector3(file, column, row));
                            newNode = true;
                        }
                        String ncExpression = fileMnemonic + "" + column + "_" + row;

                        //Variable Construction
                        if (newNode) {
                            variableNames.add(ncExpression);
                        }

                        //===BIT-WISE AND===

                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" !" + ncExpression);
                        break;
                    case RISING:
                        //Fetch the constant value
                        enumCode = LadderLogic.getSlotCode(file, true);

                        if (isNewPoint(addressSet, new Vector3(enumCode, column, row))) {
                            addressSet.add(new Vector3(enumCode, column, row));
                            newNode = true;
                        }
                        String riExpression = fileMnemonic + "" + column + "_" + row + "" + "rs";

                        //Variable Construction
                        if (newNode) {
                            variableNames.add(riExpression);
                        }

                        //===BIT-WISE AND===
                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" " + riExpression);
                        break;
                    case FALLING:
                        //Fetch the constant value
                        enumCode = LadderLogic.getSlotCode(file, false);

                        if (isNewPoint(addressSet, new Vector3(enumCode, column, row))) {
                            addressSet.add(new Vector3(enumCode, column, row));
                            newNode = true;
                        }
                        String fiExpression = fileMnemonic + "" + column + "_" + row + "" + "fl";

                        //Variable Construction
                        if (newNode) {
                            variableNames.add(fiExpression);
                        }

                        //===BIT-WISE AND===
                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" " + fiExpression);
                        break;
                }
            }
        }

        //===COMMIT LINE STATE===

        if (conditionBuilder.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    conditionBuilder.insert(0, "bool lineState = ");
                    conditionBuilder.append(";");
                    break;
                default:
                    break;
            }
            conditionSet.add(conditionBuilder.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    conditionBuilder.append("bool lineState = true;");
                    break;
                default:
                    break;
            }
            conditionSet.add(conditionBuilder.toString());
        }

        //===INPUT VARIABLE DECLARATION===

        //Roll through all of the addresses being used
        int addressSize = addressSet.size;
        if (addressSize > 0) {
            for (int index = 0; index < addressSize; ++index) {
                int fileCode = (int) addressSet.get(index).x;
                int column = (int) addressSet.get(index).y;
                int bit = (int) addressSet.get(index).z;
                bodyBuilder.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        bodyBuilder.append("bool " + variableNames.get(index) + " = getBitWord(" + fileCode + ", " + column + ", " + bit + ");");
                        break;
                    case MICROPYTHON:
                        bodyBuilder.append(variableNames.get(index) + " = getBitWord(" + fileCode + ", " + column + ", " + bit + ")");
                        break;
                    default:
                        break;
                }
                bodyBuilder.append("\n");
            }
        }

        //===COMMIT CONDITION SET===

        //Roll through all of the conditions
        int conditionSize = conditionSet.size;
        if (conditionSize > 0) {
            for (int index = 0; index < conditionSize; ++index) {
                bodyBuilder.append("\t");
                bodyBuilder.append(conditionSet.get(index));
                bodyBuilder.append("\n");
            }
        }


        //=== ADD CONTROL FUNCTIONALITY ===

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                //Place the operands in internal variables:

                //Set a space after for polish
                bodyBuilder.append("\n");

                //i
                bodyBuilder.append("\tint16_t i = " + variableExpression(fourthType, fourthAddress, 0, false, false, false));

                //INTERNAL VARIABLE: lenInt
                bodyBuilder.append("\tint16_t lenInt = " + variableExpression(fourthType, fourthAddress, 1, false, false, false));

                //previousEN
                bodyBuilder.append("\tbool previousEN = " + variableExpression(fourthType, fourthAddress, 9, false, false, false));

                //previousDN
                bodyBuilder.append("\tbool dnBit = " + variableExpression(fourthType, fourthAddress, 7, false, false, false));

                //Controls
                bodyBuilder.append("\tbool erBit = false;\n");

                //De-duped DN Bit
                bodyBuilder.append("\tbool internalDn = false;\n");

                //Ensure the position is not negative
                bodyBuilder.append("\tif(i < 0)\n");
                // The generated code repeats the simulator's checks in the same order, so a board
                // and the simulator step the same way for the same control word.
                bodyBuilder.append("\t\terBit = true;\n");

                //Ensure the length value is valid.
                bodyBuilder.append("\n");
                bodyBuilder.append("\tif(lenInt <= 0)\n");
                bodyBuilder.append("\t\terBit = true;\n");

                bodyBuilder.append("\n");
                bodyBuilder.append("\tif(erBit)\n");
                bodyBuilder.append("\t\tinternalDn = false;\n");
                bodyBuilder.append("\telse{\n");
                bodyBuilder.append("\t\tif(!previousEN && lineState){\n");
                bodyBuilder.append("\t\t\tpreviousEN = true;\n");
                bodyBuilder.append("\t\t\tinternalDn = true;\n");
                bodyBuilder.append("\t\t}\n");
                bodyBuilder.append("\t\telse if (previousEN && !lineState)\n");
                bodyBuilder.append("\t\t\tpreviousEN = false;\n");
                bodyBuilder.append("\n");
                bodyBuilder.append("\t\tif(internalDn){\n");
                bodyBuilder.append("\t\t\tbool limitLock = false;\n");
                bodyBuilder.append("\t\t\tdnBit = false;\n");
                bodyBuilder.append("\t\t\ti++;\n");

                //Get the leftover size between the initial address and the top of the file
                bodyBuilder.append("\t\t\tint16_t fileRestSize = " + String.valueOf(remainingCapacity(firstType, firstAddress)) + ";\n");

                bodyBuilder.append("\n");
                // This mirrors the clipping in setScrollY: a clipped length wraps at lenInt and
                // finishes one step earlier.
                bodyBuilder.append("\t\t\tif(fileRestSize < lenInt){\n");
                bodyBuilder.append("\t\t\t\tlimitLock = true;\n");
                bodyBuilder.append("\t\t\t\tlenInt = fileRestSize;\n");
                bodyBuilder.append("\t\t\t}\n");
                bodyBuilder.append("\n");
                bodyBuilder.append("\t\t\tif(limitLock){\n");
                bodyBuilder.append("\t\t\t\tif(i >= lenInt)\n");
                bodyBuilder.append("\t\t\t\t\ti = 1;\n");
                bodyBuilder.append("\t\t\t\telse if(i == (lenInt - 1))\n");
                bodyBuilder.append("\t\t\t\t\tdnBit = true;\n");
                bodyBuilder.append("\t\t\t}\n");
                bodyBuilder.append("\t\t\telse{\n");
                bodyBuilder.append("\t\t\t\tif(i > lenInt)\n");
                bodyBuilder.append("\t\t\t\t\ti = 1;\n");
                bodyBuilder.append("\t\t\t\telse if(i == lenInt)\n");
                bodyBuilder.append("\t\t\t\t\tdnBit = true;\n");
                bodyBuilder.append("\t\t\t}\n");
                bodyBuilder.append("\n");
                bodyBuilder.append("\t\t\tint16_t tempFile = " + indexedExpression(firstType, firstAddress, wordOffset, false, false, false) + ";\n");
                if (secondIsConstant) {
                    // The constant is truncated to 16 bits here just as in the simulator, so both
                    // produce the same mask.
                    bodyBuilder.append("\t\t\tint16_t tempMask = " + String.valueOf((short) (int) constantValue) + ";\n");
                } else {
                    bodyBuilder.append("\t\t\tint16_t tempMask = " + variableExpression(secondType, secondAddress, secondBit, false, false, false));
                }
                bodyBuilder.append("\n");
                bodyBuilder.append("\t\t\ttempFile &= tempMask;\n");
                bodyBuilder.append("\n");
                // The masked value is cast to suit the destination type. Every other type gets the
                // 16-bit value as is.
                switch (thirdType) {
                    case REAL:
                        bodyBuilder.append("\t\t\t" + variableExpression(thirdType, thirdAddress, thirdBit, false, true, false) + " = (float)tempFile;\n");
                        break;
                    case DINT:
                        bodyBuilder.append("\t\t\t" + variableExpression(thirdType, thirdAddress, thirdBit, false, true, false) + " = (int32_t)tempFile;\n");
                        break;
                    default:
                        bodyBuilder.append("\t\t\t" + variableExpression(thirdType, thirdAddress, thirdBit, false, true, false) + " = tempFile;\n");
                        break;
                }
                bodyBuilder.append("\t\t}\n");
                bodyBuilder.append("\t}\n");

                //previousEN
                bodyBuilder.append("\t" + variableExpression(fourthType, fourthAddress, 9, false, true, false) + " = previousEN;\n");

                //previousDN
                bodyBuilder.append("\t" + variableExpression(fourthType, fourthAddress, 7, false, true, false) + " = dnBit;\n");

                bodyBuilder.append("\t" + variableExpression(fourthType, fourthAddress, 5, false, true, false) + " = erBit;\n");

                //Position
                bodyBuilder.append("\t" + variableExpression(fourthType, fourthAddress, 0, false, true, false) + " = i;\n");

                bodyBuilder.append("}\n");
                break;
            default:
                break;
        }

        //===COMMIT FINALIZED CODE BODY===

        LandSpace.functionCode.append(bodyBuilder.toString());

        //===ADD A SPACE===

        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return initBuilder.toString();
    }

    @Override
    public String formatLabel(int rungIndex, int rowIndex, int wordIndex) {
        String tempLabel = "";
        if (rowIndex != 0) {
            tempLabel = subBlocks.get(rungIndex).getNameTag(rowIndex);
        } else {

            switch (wordIndex) {
                case 0:
                    // An empty alias falls back to the address label. A wordIndex outside 0 to 3
                    // gives an empty string.
                    tempLabel = firstAlias.equals("") ? firstLabel : firstAlias;
                    break;
                case 1:
                    tempLabel = secondAlias.equals("") ? secondLabel : secondAlias;
                    break;
                case 2:
                    tempLabel = thirdAlias.equals("") ? thirdLabel : thirdAlias;
                    break;
                case 3:
                    tempLabel = fourthAlias.equals("") ? fourthLabel : fourthAlias;
                    break;
            }
        }
        return tempLabel;
    }

    /**
     * updateLayout
     *
     * @param stencilY the y position of the cursor
     */
    @Override
    public void updateLayout(float downSwipeY, boolean levelActive, float stencilY, float stencilX, int rungIndex, boolean allowStates) {
        //Set the incoming transition appearance
        if (allowStates) {
            // Input states are shown only when allowed. Rung states are computed only during
            // simulation.
            if (LandSpace.menuAction.equals(MenuAction.SIMULATION)) {
                setInputStates(true);
                updateRungStates();


            } else {
                setInputStates(false);
            }
        }

        //Reset all elements of the subports
        for (RungLine tsS : subBlocks) {
            tsS.resetSubBlocks();
        }
        //If the add tool is active
        if (LandSpace.editAction.equals(EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            //If the place object radius is valid
            if (canPlace()) {
                //If the line style is valid and the down swipe is not active
                if (levelActive && !LandSpace.downSwipeActive) {
                    // Placement needs the cursor between 0.6 and the hit radius vertically.
                    if ((stencilY < hitRadius) && (stencilY > 0.6f)) {

                        //Get the row
                        int row = indexAtY(stencilY);

                        //Get the column
                        int column = subBlockIndexAt(stencilX);


                        //If it is a valid position
                        if ((row > -1) && (column > -1)) {

                            //If the slot is empty
                            SubObj portCode = subBlocks.get(column).subBlocks.get(row).getSubObj();
                            // A contact is placed only in a slot that is empty and holds a plain
                            // line. Either way the tool then returns to idle.
                            if (portCode.equals(SubObj.NOTHING)) {
                                //Check to see if the slot holds a plain line
                                SubLineObj geometry = subBlocks.get(column).subBlocks.get(row).getLineObj();
                                if (geometry.equals(SubLineObj.LINE)) {
                                    //Place the object
                                    subBlocks.get(column).subBlocks.get(row).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);

                                    //Remember the placed object
                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine = rungIndex;
                                    LandSpace.placedLine = column;
                                    LandSpace.placedColumn = row;

                                }

                                //Unfocus from the button
                                LandSpace.editAction = EditAction.IDLE;

                                //Return the Down Swipe
                                LandSpace.layoutChanged = true;

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * isConnectable
     *
     * @param index1
     * @param index0
     */
    @Override
    public void isConnectable(int index1, int index0) {
        // Index 0 either applies a pending value once and clears the flag, or reloads every
        // operand from the entry globals.
        if (index0 == 0) {
            //Apply a pending value if one is set, otherwise load the operands
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                //Load the operands into the SQO
                loadOperands();
            }
        } else {
            subBlocks.get(index1).resetSubBlock(index0);
        }
    }

    /**
     * drawSprite
     *
     * @param spriteBatch
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch spriteBatch) {

        int subportSize = subBlocks.size;
        for (int i = 0; i < subportSize; ++i) {

            for (LadderElementSprite ladderSprite : subBlocks.get(i).subBlocks) {
                ladderSprite.draw(spriteBatch);
            }
        }

        if (LandSpace.commentMode) {
            commentBackground.draw(spriteBatch);
        }


    }

    /**
     * reposition
     * Moves the block and all of its rungs to the given position.
     *
     * @param start     the start corner
     * @param end       the end corner
     * @param baseIndex the index of the block
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int baseIndex) {
        //Reset main variables
        this.startPosition = start;
        this.endPosition = end;
        this.baseIndex = baseIndex;

        //Reset each rung
        int subportSize = subBlocks.size;
        if (subportSize > 0) {
            for (int i = 0; i < subportSize; ++i) {
                subBlocks.get(i).reposition(startPosition, endPosition, i);
            }
        }

        //Update the comment field Background
        float fixedSize = 1.0f;
        commentBackground.setPositions(new Vector2(startPosition.x + (fixedSize * LandSpace.scaleFactor), startPosition.y), new Vector2(endPosition.x + (fixedSize * LandSpace.scaleFactor), endPosition.y));

    }

    @Override
    public boolean resetSubBlock(int subBlockIndex) {
        boolean subBlockEnabled = false;
        switch (subBlockIndex) {
            case 1:
                subBlockEnabled = secondIsConstant;
                break;

        }
        // Only operand 1 reports as enabled, and only when it is a constant.
        return subBlockEnabled;
    }

    /**
     * Retrieves the float value at the requested operand
     * Returns a float
     */
    @Override
    public float getStart(int index) {
        float number = 0f;
        switch (index) {

            case 1:
                number = constantValue;
                break;
            case 3:
                // The control address is returned as a float, and index 4 gives the stored length.
                number = fourthAddress;
                break;
            case 4:
                number = LandSpace.ladderData.getWord(fourthType, fourthAddress, 1);
                break;
        }
        return number;
    }

    @Override
    public int findSubBlock(int rungIndex, int portCode, int subBlockIndex) {
        int objectCode = 0;
        if (portCode != 0) {
            objectCode = subBlocks.get(rungIndex).getWord(portCode);
        } else {
            switch (subBlockIndex) {
                case 0:
                    objectCode = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    objectCode = LadderLogic.toFileCode(secondType);
                    break;
                case 2:
                    objectCode = LadderLogic.toFileCode(thirdType);
                    break;
                case 3:
                    objectCode = LadderLogic.toFileCode(fourthType);
                    break;
            }
        }
        return objectCode;
    }

    /**
     * setScrollY
     * Runs one scan of the sequencer output.
     *
     * @param scrollY
     */
    @Override
    public void setScrollY(float scrollY) {
        // The scan is skipped entirely while the logic is frozen, so the control word keeps its
        // last values.
        if (!LandSpace.simulationPaused) {
            boolean activeNow = true;

            //===SET ACTIVE STATE===

            int subObjectSize = 8;
            // Slot 0 of the first rung is excluded from the loop, and so are slots 8 and up. All
            // contacts are ANDed, so one failing contact holds the line off.
            for (int index = 1; index < subObjectSize; ++index) {

                switch (subBlocks.get(0).subBlocks.get(index).subObj) {
                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(index).checkActiveCached()) {
                            activeNow = false;
                        }
                        break;
                    case NC:
                        if (subBlocks.get(0).subBlocks.get(index).checkActiveCached()) {
                            activeNow = false;
                        }
                        break;
                    case RISING:
                        boolean previousStateR = subBlocks.get(0).subBlocks.get(index).getActiveCached();
                        boolean currentStateR = subBlocks.get(0).subBlocks.get(index).checkActiveCached();
                        // Every combination except off-then-on clears the line, so a rising
                        // contact passes for one scan only.
                        if ((!currentStateR && previousStateR) ||
                                (currentStateR && previousStateR) ||
                                (!currentStateR && !previousStateR)) {
                            activeNow = false;
                        }
                        break;
                    case FALLING:
                        boolean previousState = subBlocks.get(0).subBlocks.get(index).getActiveCached();
                        boolean currentState = subBlocks.get(0).subBlocks.get(index).checkActiveCached();
                        // Every combination except on-then-off clears the line, so a falling
                        // contact passes for one scan only.
                        if ((currentState && !previousState) ||
                                (currentState && previousState) ||
                                (!currentState && !previousState)) {
                            activeNow = false;
                        }
                        break;
                }
            }

            //===INTERNAL VARIABLES===

            int index;
            int countVal;
            boolean previousEN;
            boolean dnbit;
            boolean erBit = false;

            //=== SET INTERNAL STATE ===

            //Fetch i
            index = LandSpace.ladderData.getWord(fourthType, fourthAddress, 0);

            //Fetch lenInt
            countVal = LandSpace.ladderData.getWord(fourthType, fourthAddress, 1);

            //Fetch previous EN
            previousEN = LandSpace.ladderData.getBit(fourthType, fourthAddress, 9);

            //Fetch previous DN
            dnbit = LandSpace.ladderData.getBit(fourthType, fourthAddress, 7);


            //=== CHECK CONDITIONS ===

            //Out of Range Index Fault
            if (index < 0) {
                erBit = true;
            }

            //Invalid Length Fault
            if (countVal <= 0) {
                erBit = true;
            }

            //=== RISING EDGE DETECTION ===

            //If the line error bit is not set
            if (!erBit) {

                //Status
                boolean internalDn = false;

                //Step only on a rising edge of the line state
                if (!previousEN && activeNow) {
                    // Only an off-to-on change of the line starts a step. Holding the line on does
                    // nothing more until it has gone off again.
                    previousEN = true;
                    internalDn = true;
                } else if (previousEN && !activeNow) {
                    // The falling line only rearms the edge. It never steps the position.
                    internalDn = false;
                    previousEN = false;
                }
                if (internalDn) {

                    boolean limitLock = false;
                    dnbit = false;
                    // The position is advanced before it is checked, so a stored position of 0
                    // makes the first step read the word one past the file start, not the start
                    // word itself.
                    index++;

                    //Get the leftover size between the initial address and the top of the file
                    int fileRestSize = remainingSize(firstType, firstAddress);

                    // When fewer words remain past the file start than the length, the length is
                    // clipped to what remains and the done step moves one earlier, so the read
                    // index stays inside the file.
                    if (fileRestSize < countVal) {
                        limitLock = true;
                        countVal = fileRestSize;
                    }
                    if (limitLock) {
                        // With a clipped length the position wraps at countVal, not past it. For
                        // example, with length 10 and 6 words left, countVal becomes 6, the
                        // position runs 1 to 5, done is set at 5, and 6 wraps back to 1.
                        if (index >= countVal) {
                            index = 1;
                        } else if (index == (countVal - 1)) {
                            dnbit = true;
                        }
                    } else {
                        // With an unclipped length the position runs 1 to countVal inclusive. With
                        // length 4 it goes 1, 2, 3, 4, sets done at 4, and the step after that
                        // wraps to 1.
                        if (index > countVal) {
                            index = 1;
                        } else if (index == countVal) {
                            dnbit = true;
                        }
                    }

                    //Fetch the value at the current position of the file
                    int tempFile = LandSpace.ladderData.getWord(firstType, firstAddress + index, wordOffset);

                    //Fetch the mask value
                    int tempMask;
                    if (secondIsConstant) {
                        // A constant mask is truncated to int and then to short, so for example
                        // 70000.0 becomes 4464.
                        tempMask = (short) (int) constantValue;
                    } else {
                        tempMask = LandSpace.ladderData.getWord(secondType, secondAddress, secondBit);
                    }

                    //Perform the logical AND
                    int finalInt = (short) tempFile & (short) tempMask;

                    //Write the masked value to the destination
                    LandSpace.ladderData.setWord(thirdType, thirdAddress, thirdBit, (short) finalInt);
                }
            }

            //Set the new EN value
            LandSpace.ladderData.setBit(fourthType, fourthAddress, 9, previousEN);

            //Set the new DN Value (or reset)
            LandSpace.ladderData.setBit(fourthType, fourthAddress, 7, dnbit);

            //Set the new ER value
            LandSpace.ladderData.setBit(fourthType, fourthAddress, 5, erBit);

            //Write the incremented value
            LandSpace.ladderData.setWord(fourthType, fourthAddress, 0, index);
        }
    }

    @Override
    public void toggleSubBlock(int rungIndex, int subBlockIndex) {

    }

    /**
     * Registers the addresses used by this block with the code generator.
     *
     * @param subportIndex
     * @param subBlockIndex
     * @param subBlockValue
     */
    @Override
    public void setSubBlockValue(int subportIndex, int subBlockIndex, float subBlockValue) {
        //Check the conditions of the line

        int subObjectSize = 8;
        for (int index = 1; index < subObjectSize; ++index) {
            switch (subBlocks.get(0).subBlocks.get(index).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    //Register the contact's address with the subport and subBlock indices
                    emitAddressForBoards(subBlocks.get(0).subBlocks.get(index).fileType, subBlocks.get(0).subBlocks.get(index).column, subBlocks.get(0).subBlocks.get(index).row, true, subportIndex, subBlockIndex);
                    break;
            }
        }

        //First Operand
        emitAddressForBoards(firstType, firstAddress, wordOffset, false, subportIndex, subBlockIndex);

        //Second Operand
        if (!secondIsConstant) {
            emitAddressForBoards(secondType, secondAddress, secondBit, false, subportIndex, subBlockIndex);
        }

        //Third Operand
        emitAddressForBoards(thirdType, thirdAddress, thirdBit, false, subportIndex, subBlockIndex);

        //Fourth Operand
        emitAddressForBoards(fourthType, fourthAddress, fourthBit, false, subportIndex, subBlockIndex);

    }

    /**
     * Returns the address of the requested operand
     * Returns an int
     */
    @Override
    public int countSubBlocks(int rungIndex, int portCode, int subBlockIndex) {
        int address = 0;
        if (portCode != 0) {
            address = subBlocks.get(rungIndex).getBit(portCode);
        } else {
            switch (subBlockIndex) {
                case 0:
                    address = firstAddress;
                    break;
                case 1:
                    address = secondAddress;
                    break;
                case 2:
                    address = thirdAddress;
                    break;
                case 3:
                    address = fourthAddress;
                    break;
            }
        }
        return address;
    }


    @Override
    public void removeSubBlock(int rungIndex, int portCode) {
        subBlocks.get(rungIndex).activateSubBlock(portCode);
    }

    /**
     * Returns the bit value of the requested operand
     * Returns an int
     */
    @Override
    public int getSubBlockState(int rungIndex, int portCode, int subBlockIndex) {
        int bit = 0;
        if (portCode != 0) {
            bit = subBlocks.get(rungIndex).getBitEnabled(portCode);
        } else {
            switch (subBlockIndex) {
                case 0:
                    bit = wordOffset;
                    break;
                case 1:
                    bit = secondBit;
                    break;
                case 2:
                    bit = thirdBit;
                    break;
                case 3:
                    bit = fourthBit;
                    break;
            }
        }
        return bit;
    }

    @Override
    public void clearSubBlock(int subportIndex, int subBlockIndex) {
    }

    /**
     * getPointAt
     *
     * @param stencilX
     * @param stencilY
     * @return
     */
    @Override
    public Vector2 getPointAt(float stencilX, float stencilY) {
        Vector2 point = new Vector2(-1f, -1f);

        int subportSize = subBlocks.size;
        if (subportSize > 0) {
            for (int i = 0; i < subportSize; ++i) {
                float subBlockHit = subBlocks.get(i).indexContaining(stencilX, stencilY);

                // The first rung that contains the point wins. If none does, both coordinates stay
                // at -1.
                if (subBlockHit != -1) {
                    point.x = i;
                    point.y = subBlockHit;
                    break;
                }
            }
        }
        return point;
    }

    /**
     * Collects the rung number and the connection point number of the rung that was attempted
     * to be auto placed on. Makes assumptions based on the state of the draw tool.
     *
     * @param stencilX The x position of where the cursor was attempted to be place on the scene.
     * @param stencilY The y position of where the cursor was attempted to be place on the scene.
     * @return Vector2: The point being sought after.
     */
    @Override
    public Vector2 getCornerPoint(float stencilX, float stencilY) {
        Vector2 point = new Vector2(-1f, -1f);

        //Roll through all of the rungs looking for a hit vector
        int subportSize = subBlocks.size;
        for (int i = 0; i < subportSize; ++i) {
            float subBlockHit = subBlocks.get(i).indexNear(stencilX, stencilY);

            if (subBlockHit != -1) {
                point.x = i;
                point.y = subBlockHit;

                //Do the special case for point 0;
                if (i == 0) {
                    switch (LandSpace.selectedObj) {
                        case SUB_RUNG:
                        case COIL:
                        case NEGATE_COIL:
                        case LATCH:
                        case UNLATCH:
                            LandSpace.selectedObj = SubObj.RUNG;
                            break;
                        default:
                            break;
                    }
                }

                break;
            }
        }
        return point;
    }

    /**
     * containsPoint
     * Compares the stencilX and stencilY values provided from the method caller to the corner points
     * of the RungLine field and builds the labels of the block.
     * Returns true
     *
     * @param stencilX the x position of the cursor
     * @param stencilY the y position of the cursor
     */
    @Override
    public boolean containsPoint(float stencilX, float stencilY) {

        //Prepare the surrounding comment block
        editLabels.clear();

        Vector2 pt;

        Vector2 evilPoint = commentBackground.getPosition();

        // The comment text is wrapped in C block comment markers for display.
        editLabels.add(new LabeledPoint(6, toScreenPosition(stencilX, stencilY, evilPoint), "/* " + wrappedText + " */"));

        labels.clear();

        //Define the regions that can be hit
        int subportSize = subBlocks.size;
        if (subportSize > 0) {
            for (int i = 0; i < subportSize; ++i) {
                if (subBlocks.get(i).collectHits(stencilX, stencilY)) {
                    labels.addAll(subBlocks.get(i).getHits());
                }
            }
        }

        //Add a label near the item
        pt = subBlocks.get(0).getPoint(9, stencilX, stencilY);
        pt.x -= 2f;
        pt.y -= 5f;
        labels.add(new LabeledPoint(0, new Vector2(pt.x, pt.y), "SQO"));

        //Add a label near the operands
        pt = subBlocks.get(0).getPoint(9, stencilX, stencilY);
        pt.x -= 44f;
        pt.y -= 40f;
        labels.add(new LabeledPoint(3, new Vector2(pt.x, pt.y), "Sequencer Output"));
        pt.y -= 35f;
        labels.add(new LabeledPoint(3, new Vector2(pt.x, pt.y), "File"));
        pt.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(pt.x, pt.y), "Mask"));
        pt.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(pt.x, pt.y), "Destination"));
        pt.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(pt.x, pt.y), "Control"));
        pt.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(pt.x, pt.y), "Length"));
        pt.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(pt.x, pt.y), "Position"));

        //Add a label for the EN
        pt = subBlocks.get(0).getPoint(8, stencilX, stencilY);
        pt.x -= 38f;
        pt.y -= 45f;
        labels.add(new LabeledPoint(5, new Vector2(pt.x, pt.y), "EN"));

        //Next add the operands
        pt = subBlocks.get(0).getPoint(11, stencilX, stencilY);
        pt.x += 30f;
        pt.y -= 75f;

        String string;

        //Add the first operand
        string = !firstAlias.equals("") ? firstAlias : firstLabel;
        labels.add(new LabeledPoint(4, new Vector2(pt.x, pt.y), string));
        pt.y -= 30f;

        //Add the second operand
        if (secondIsConstant) {
            // A constant mask is shown truncated to an int, so 3.7 is shown as 3.
            labels.add(new LabeledPoint(4, new Vector2(pt.x, pt.y), "" + (int) constantValue));
        } else {
            string = !secondAlias.equals("") ? secondAlias : secondLabel;
            labels.add(new LabeledPoint(4, new Vector2(pt.x, pt.y), string));
        }
        pt.y -= 30f;

        //Add the third operand
        string = !thirdAlias.equals("") ? thirdAlias : thirdLabel;
        labels.add(new LabeledPoint(4, new Vector2(pt.x, pt.y), string));
        pt.y -= 30f;

        //Add the fourth operand
        labels.add(new LabeledPoint(4, new Vector2(pt.x, pt.y), fourthLabel));
        pt.y -= 30f;


        //Put in the length
        labels.add(new LabeledPoint(4, new Vector2(pt.x, pt.y), "" + LandSpace.ladderData.getWord(fourthType, fourthAddress, 1)));
        pt.y -= 30f;

        //Put in the position
        labels.add(new LabeledPoint(4, new Vector2(pt.x, pt.y), "" + LandSpace.ladderData.getWord(fourthType, fourthAddress, 0)));



        return true;
    }

    /**
     * initLayout
     * Builds the rungs and sets the default operands.
     */
    @Override
    protected void initLayout() {
        subBlocks = new Array<RungLine>();

        //Add the rungs
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));
        // The first rung is built with the count as it stands, and then the count is set to 1 so
        // the second and third rungs get indices 1 and 2.
        subBlockCount = 1;

        //Mark the first slot as the comment
        subBlocks.get(0).setSubObj(0, SubObj.COMMENT);

        subBlocks.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, true, true));
        subBlockCount++;

        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;

        //Set type
        blockType = SubObj.SQO;

        //Set the initial
        lineStyle = Direction.RIGHT;

        labels = new Array<LabeledPoint>();
        editLabels = new Array<LabeledPoint>();

        //Instantiate the first operand
        firstType = TypeFile.INT;
        firstAddress = 0;
        wordOffset = 0;
        firstLabel = formatAddress(firstType, firstAddress, 0, false);
        firstAlias = "";

        //Instantiate the second operand
        secondType = TypeFile.INT;
        secondAddress = 1;
        secondBit = 0;
        secondLabel = formatAddress(secondType, secondAddress, 0, false);
        secondAlias = "";
        secondIsConstant = false;
        constantValue = 0f;

        //Instantiate the third operand
        thirdType = TypeFile.INT;
        thirdAddress = 2;
        thirdBit = 0;
        thirdLabel = formatAddress(thirdType, thirdAddress, 0, false);
        thirdAlias = "";

        //Instantiate the fourth operand
        fourthType = TypeFile.INT;
        // The default operands are the consecutive INT words 0 to 3, used as file, mask,
        // destination and control.
        fourthAddress = 3;
        fourthBit = 0;
        fourthLabel = formatAddress(fourthType, fourthAddress, 0, false);
        fourthAlias = "";

        //Prepare comment entry
        text = "";
        wrappedText = wrapLine(text);
    }

    @Override
    public void refresh() {
    }

    /**
     * isEditable
     *
     * @return false
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * onSelect
     * Copies all of the data from this Sequencer Output block to the clipboard
     * arrays contained in LandSpace.
     * Returns nothing
     */
    @Override
    public void onSelect() {
        clearRecords();
        // The record order is file, mask, destination, control. onDeselect reads the clipboard
        // back by index 0 to 3, so this order must stay the same.
        addRecord(firstType, firstAddress, wordOffset, firstAlias, firstLabel, false, 0f, (short) 0);
        addRecord(secondType, secondAddress, secondBit, secondAlias, secondLabel, secondIsConstant, constantValue, (short) 0);
        addRecord(thirdType, thirdAddress, thirdBit, thirdAlias, thirdLabel, false, 0f, (short) 0);
        addRecord(fourthType, fourthAddress, fourthBit, fourthAlias, fourthLabel, false, 0f, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        //Collect subBlock data
        int subBlockSize = subBlocks.size;
        if (subBlockSize > 0) {
            for (int index = 0; index < subBlockSize; ++index) {
                // Rung saves are added to the clipboard without clearing it first, while
                // onDeselect copies them only when the counts match exactly.
                LandSpace.savedRungs.add(subBlocks.get(index).toSave());
            }
        }
    }

    /**
     * Publishes all of the stored attributes to itself.
     * <p>
     * onDeselect
     * Loads the clipboard data into this block
     * Returns nothing
     */
    @Override
    public void onDeselect() {
        //Prepare the fields for the next instruction
        int subportSize = subBlocks.size;
        int savesSize = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);


        // On a count mismatch the rung contents are left as they are, but the operands are still
        // copied.
        if ((subportSize > 0) && (subportSize == savesSize)) {
            for (int i = 0; i < subportSize; ++i) {
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        //First word
        firstType = LandSpace.savedTypes.get(0);
        firstAddress = LandSpace.savedWords.get(0);
        wordOffset = LandSpace.savedBits.get(0);
        firstAlias = LandSpace.nameTags.get(0);
        firstLabel = LandSpace.variableAddresses.get(0);

        //Second word
        secondType = LandSpace.savedTypes.get(1);
        secondAddress = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondAlias = LandSpace.nameTags.get(1);
        secondLabel = LandSpace.variableAddresses.get(1);
        secondIsConstant = LandSpace.constantOps.get(1);
        constantValue = LandSpace.savedConstants.get(1);

        //Third word
        thirdType = LandSpace.savedTypes.get(2);
        thirdAddress = LandSpace.savedWords.get(2);
        thirdBit = LandSpace.savedBits.get(2);
        thirdAlias = LandSpace.nameTags.get(2);
        thirdLabel = LandSpace.variableAddresses.get(2);

        //Fourth word
        fourthType = LandSpace.savedTypes.get(3);
        fourthAddress = LandSpace.savedWords.get(3);
        fourthBit = LandSpace.savedBits.get(3);
        fourthAlias = LandSpace.nameTags.get(3);
        fourthLabel = LandSpace.variableAddresses.get(3);

        //Refresh the rungs and the operand text
        clearSubBlocks();


    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // Comment mode shows only the comment label. Otherwise the operand labels are shown.
        return LandSpace.commentMode ? editLabels : labels;
    }

    /**
     * clearSubBlocks
     * Updates every rung and reloads the operand aliases.
     */
    @Override
    public void clearSubBlocks() {
        int subportSize = subBlocks.size;
        if (subportSize > 0) {
            for (int i = 0; i < subportSize; ++i) {
                subBlocks.get(i).updateAll();
            }
        }
        //Update the operand titles if necessary
        refreshOperandText();
    }
}
