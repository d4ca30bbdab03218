/*
 * Models a ladder-logic limit block: when its enable contacts pass power, it sets an output bit
 * true exactly when a test value lies between a low and a high limit, both ends included.
 * loadLimitSettings takes the operands from the shared LandSpace dialog state, and either limit
 * may be a constant instead of an address. updateLayout evaluates the block for display through
 * evaluateRung, while setScrollY runs the same test on cached contact states and writes the bit.
 * describeValue emits an equivalent Arduino function, and onSelect and onDeselect move the
 * operands to and from LandSpace's saved lists.
 */
package com.dravavel.plcladdersimulator2.Sprite.compare;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.SubLineObj;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class LimitSprite extends SubBlockBase {

    /**
     * File types of the four operands; outputType addresses a bit, while lowType, testType and
     * highType address values that readValue returns as float.
     */
    private TypeFile lowType;
    private TypeFile testType;
    private TypeFile highType;
    private TypeFile outputType;

    /**
     * Low limit address (word, bit), its symbolic name (empty when none) and the fallback text
     * shown instead; when lowIsConstant is set, lowConstant replaces the address wherever the
     * limit is read or emitted.
     */
    private int lowWord;
    private int lowBit;
    private String lowLabel;
    private String lowDefault;
    private boolean lowIsConstant;
    private float lowConstant;

    /**
     * Test value address and labels; unlike the limits it has no constant form, so resetSubBlock
     * and getStart report false and 0 for it.
     */
    private int testWord;
    private int testBit;
    private String testLabel;
    private String testDefault;

    /**
     * High limit, laid out like the low limit; it defaults to word 1, so a new block compares
     * against a different word than its low limit and test value, which both start at word 0.
     */
    private int highWord;
    private int highBit;
    private String highLabel;
    private String highDefault;
    private boolean highIsConstant;
    private float highConstant;

    /**
     * Address of the single output bit; on screen it is sub-block 13 of rung 0, the index that
     * onSelect and onDeselect use for it.
     */
    private int outputWord;
    private int outputBit;

    /**
     * Three rows after initLayout; rung 0 holds the comment at sub-block 0, the enable contacts at
     * 1 and 2, body cells 3 to 6 and output cells 7 to 13, while this class energizes only cells 0
     * and 3 to 6 on rungs 1 and 2.
     */
    public Array<RungLine> rungs;
    /**
     * Drop distance that canConnect sets to 15 for contact tools; updateLayout accepts a drag only
     * while lengthScrolled lies strictly between 0.6 and this value.
     */
    private float dragRange;
    /**
     * Label lists rebuilt on each containsPoint call: drawItems holds captions, operand names and
     * live values, simulationItems only the comment text; getSubBlocks returns one of them
     * depending on comment mode.
     */
    private Array<LabeledPoint> drawItems;
    private Array<LabeledPoint> simulationItems;

    public LimitSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, Vector2 pointA, Vector2 pointB, int index) {
        super(atlas, pointA, pointB, index);
    }

    /**
     * Display-time evaluation that ANDs the two enable contacts on rung 0 from their current
     * states, then lights the body cells and, if powered, the output cells by the range check. It
     * changes only what is drawn; setScrollY is what writes the output bit.
     */
    private void evaluateRung(){
        boolean isPowered;
        isPowered = true;
        // Only sub-blocks 1 and 2 are inputs; a slot holding anything other than the four contact
        // kinds is skipped and leaves power unchanged, so two empty slots give a powered block.
        for(int i = 1; i < 3; i++){
            switch(rungs.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!rungs.get(0).subBlocks.get(i).checkActiveNow()){
                        isPowered = false;
                    }
                    break;
                case NC:
                    if(rungs.get(0).subBlocks.get(i).checkActiveNow()){
                        isPowered = false;
                    }
                    break;
                // A rising contact passes power only when lastBit is false and isBit is true; the
                // other three combinations cut it. For example last false and now true powers,
                // while last true and now true does not.
                case RISING: {
                    boolean lastBit = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean isBit = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if (!isBit && lastBit || isBit && lastBit || !isBit && !lastBit) {
                        isPowered = false;
                    }
                    break;
                }
                // Mirror of the rising case: power passes only when lastBit is true and isBit is
                // false.
                case FALLING: {
                    boolean lastBit = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean isBit = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if (isBit && !lastBit || isBit && lastBit || !isBit && !lastBit) {
                        isPowered = false;
                    }
                    break;
                }
            }
            // Set inside the loop with the running result, so contact 2 is drawn energized only if
            // contact 1 also passed; contact 1 open leaves both dark even when contact 2 is
            // closed.
            rungs.get(0).subBlocks.get(i).setEnergized(isPowered);
        }
        //set the output state of the system
        setMiddleContacts(isPowered);
        // When the enables fail, the output cells are forced dark without reading any operand.
        if(isPowered){
            checkInRange();
        }else{
            setOutputContacts(false);
        }
    }

    /**
     * Takes each limit from its constant or through ladderData.readValue and tests low <= test <=
     * high. With low 10 and high 20, a test of 20 is in range and 21 is not; if low exceeds high,
     * no test value can pass.
     */
    private void checkInRange(){
        float lowValue;
        float testValue;
        float highValue;
        boolean isInRange;

        if(lowIsConstant){
            lowValue = lowConstant;
        }else{
            lowValue = LandSpace.ladderData.readValue(lowType, lowWord, lowBit);
        }
        testValue = LandSpace.ladderData.readValue(testType, testWord, testBit);
        if(highIsConstant){
            highValue = highConstant;
        }else{
            highValue = LandSpace.ladderData.readValue(highType, highWord, highBit);
        }
        isInRange = (testValue >= lowValue) && (testValue <= highValue);
        setOutputContacts(isInRange);
    }

    /**
     * Fills the four operands from the shared dialog state in LandSpace: first is the output bit,
     * second the low limit, third the test value, fourth the high limit. Each requestSelection
     * call rewrites LandSpace.selectedFileType and selectedAddressText, so each operand's type and name must
     * be read right after its own request and before the next one.
     */
    private void loadLimitSettings(){
        //Request the output bit from the dialog
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        // The stored original word and index preload the dialog selection before lookup runs on
        // the stored original file.
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        //get the output select from the dialog after the get value method updates it
        outputType = LandSpace.selectedFileType;
        // The address comes from op1WordOrig and op1IndexOrig rather than from anything lookup
        // set, and is then written back to selectedAddress and selectedElement.
        outputWord = LandSpace.op1WordOrig;
        outputBit = LandSpace.op1IndexOrig;
        LandSpace.selectedAddress = outputWord;
        LandSpace.selectedElement = outputBit;
        //refresh the output sub-block
        rungs.get(0).resetSubBlock(13);
       //Get the low limit value or variable
        if(LandSpace.useConstant1){
            //is a constant
            lowIsConstant = true;
            // Only the constant is stored; lowType, lowWord, lowBit and the labels keep their
            // previous values, which refreshLabels and onSelect still read.
            lowConstant = LandSpace.constantA;
        }else{
            //is a variable
            lowIsConstant = false;
            //Request low limit value from group dialog
            LandSpace.displayFilter = LandSpace.secondOperandFilter;
            LandSpace.selectedAddress = LandSpace.op2WordOrig;
            LandSpace.selectedElement = LandSpace.op2IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
            //get the output select from the dialog after the get value method updates it
            lowType = LandSpace.selectedFileType;
            lowWord = LandSpace.op2WordOrig;
            lowBit = LandSpace.op2IndexOrig;
            //get default string for the word
            switch(lowType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    lowDefault = LandSpace.op2Label;
                    break;
                default:
                    lowDefault = ArduinoCodeGen.formatAddress(lowType, lowWord, 0, false);
                    break;
            }
            lowLabel = LandSpace.selectedAddressText;
        }
        //get value to test
        LandSpace.displayFilter = LandSpace.thirdOperandFilter;
        LandSpace.selectedAddress = LandSpace.op3WordOrig;
        LandSpace.selectedElement = LandSpace.op3IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
        //get the output select from the dialog after the get value method updates it
        testType = LandSpace.selectedFileType;
        testWord = LandSpace.op3WordOrig;
        testBit = LandSpace.op3IndexOrig;
        //get default string for the word
        switch(testType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                testDefault = LandSpace.op3Label;
                break;
            default:
                testDefault = ArduinoCodeGen.formatAddress(testType, testWord, 0, false);
                break;
        }
        testLabel = LandSpace.selectedAddressText;
        //Get the high limit
        if(LandSpace.useConstant2){
            highIsConstant = true;
            highConstant = LandSpace.constantB;
        }else{
            highIsConstant = false;
            LandSpace.displayFilter = LandSpace.fourthOperandFilter;
            LandSpace.selectedAddress = LandSpace.op4WordOrig;
            LandSpace.selectedElement = LandSpace.op4IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op4FileOrig);
            //get the output select from the dialog after the get value method updates it
            highType = LandSpace.selectedFileType;
            highWord = LandSpace.op4WordOrig;
            highBit = LandSpace.op4IndexOrig;
            switch(highType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    highDefault = LandSpace.op4Label;
                    break;
                default:
                    highDefault = ArduinoCodeGen.formatAddress(highType, highWord, 0, false);
                    break;
            }
            highLabel = LandSpace.selectedAddressText;
        }
        // Redraws every rung and then re-reads all three labels through refreshLabels, so the
        // names shown are the ones ladderData holds for the chosen addresses.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals over every entry; an empty list gives true. describeValue
     * relies on it so that a bit used by both contacts is declared only once.
     */
    private boolean isUniqueBit(Array<Vector3> data, Vector3 point){
        boolean isUnique; //check if the point is in the array of unique points
        int itemCount;
        //get the length of the array
        isUnique = true;
        itemCount = data.size;
        if(itemCount > 0){
            for(int index = 0; index < itemCount; index++){
                if (point.equals(data.get(index))) {
                    isUnique = false;
                }
            }
        }
        return isUnique;
    }

    /**
     * Powers or unpowers sub-block 0 of each rung; an empty rung list does nothing.
     */
    private void setRungPower(boolean energized){
        int rungCount = rungs.size;
        if(rungCount > 0){
            for(int index = 0; index < rungCount; index++){
                rungs.get(index).subBlocks.get(0).setEnergized(energized);
            }
        }
    }

    /**
     * Body cells 3 to 6 on all three rungs follow the enable result, so each rung must hold at
     * least seven sub-blocks.
     */
    private void setMiddleContacts(boolean isPowered){
        for(int index = 3; index < 7; index++){
            rungs.get(0).subBlocks.get(index).setEnergized(isPowered);
            rungs.get(1).subBlocks.get(index).setEnergized(isPowered);
            rungs.get(2).subBlocks.get(index).setEnergized(isPowered);
        }
    }

    /**
     * Cells 7 to 13 of rung 0, seven in all, show the range result; cell 13 is the output bit's
     * own cell.
     */
    private void setOutputContacts(boolean isPowered){
        for(int index = 7; index <= 13; index++){
            rungs.get(0).subBlocks.get(index).setEnergized(isPowered);
        }
    }

    /**
     * Only the four contact tools can be dropped on this block. updateLayout calls this first in
     * its && chain, so dragRange is assigned before it is compared and is never read when this
     * returns false.
     */
    public boolean canConnect() {
        boolean connect = false;

        switch(LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                dragRange = 15f;
                connect = true;
                break;
            default:
                break;
        }
        return connect;
    }

    /**
     * Each getName call sits right after its own hasName call, before the next lookup. An address
     * without a name gets an empty label, which formatLabel and containsPoint replace with the
     * default text when they display it.
     */
    public void refreshLabels(){
        //get name of the low limit value
        if(LandSpace.ladderData.hasName(lowType, lowWord)){
            lowLabel = LandSpace.ladderData.getName();
        }else{
            lowLabel = "";
        }
        //get name of the test value
        if(LandSpace.ladderData.hasName(testType, testWord)){
            testLabel = LandSpace.ladderData.getName();
        }else{
            testLabel = "";
        }
        //get name of the high limit value
        if(LandSpace.ladderData.hasName(highType, highWord)){
            highLabel = LandSpace.ladderData.getName();
        }else{
            highLabel = "";
        }
    }

    /**
     * Appends an Arduino function named limR<rung>r<block> to LandSpace.functionCode and its
     * prototype to prototypeCode, then returns the call line for the scan loop, guarded by
     * if(!inJump); for rung 2 block 5 the call is limR2r5();. For other target languages the
     * header, range test and closing brace are not written and the returned call text is empty.
     */
    @Override
    public String describeValue(int rungNumber, int blockNumber, float arg1) {
        //create functional code
        StringBuilder conditionBuilder = new StringBuilder();
        StringBuilder codeBuilder = new StringBuilder();
        StringBuilder callBuilder = new StringBuilder();
        Array<Vector3> bitList;
        int contactNumber;
        TypeFile fileType;
        char fileLetter;
        int fileCode;
        int fileNumber;
        int wordNumber;
        int bitNumber;
        boolean addBit;
        String name;
        Array<String> varList;
        Array<String> conditionList;
        bitList = new Array<>();
        varList = new Array<>();
        conditionList = new Array<>();
        name = new String();
        //set the function name and setup the call code
        switch(LandSpace.targetLanguage){
            case ARDUINO:
                codeBuilder.append("void limR" + rungNumber
                        + "r" + blockNumber + "(){");
                LandSpace.prototypeCode.append("void limR" + rungNumber + "r" + blockNumber + "();");
                LandSpace.prototypeCode.append("\n");
                callBuilder.append("\t");
                callBuilder.append("if(!inJump)");
                callBuilder.append("\n");
                callBuilder.append("\t");
                callBuilder.append("\t");
                callBuilder.append("\t");
                callBuilder.append("limR" + rungNumber
                        + "r" + blockNumber + "();");
                break;
            default:
                break;
        }
        codeBuilder.append(" \n");
        codeBuilder.append(" \n");
        //Get input bits
        for(int i = 1; i < 3; i++) {
            boolean isSet;
            //check that the bit is connected
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isSet = true;
                    break;
                default:
                    isSet = false;
                    break;
            }
            // fileNumber is the file code, later stored as the triple's x; wordNumber comes from
            // the sub-block's column and bitNumber from its row.
            if (isSet) {
                //get the contact type
                fileType = rungs.get(0).subBlocks.get(i).fileType;
                fileLetter = LadderLogic.toFileLetter(fileType);
                fileNumber = LadderLogic.toFileCode(fileType);
                wordNumber = rungs.get(0).subBlocks.get(i).column;
                bitNumber = rungs.get(0).subBlocks.get(i).row;
                addBit = false;
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // An NO and an NC contact both on word 0 bit 3 of file letter X give one
                        // declaration X0_3 but the condition X0_3 & !X0_3, because the name joins
                        // the condition whether or not the bit was new.
                        if (isUniqueBit(bitList, new Vector3(fileNumber, wordNumber, bitNumber))) {
                            bitList.add(new Vector3(fileNumber, wordNumber, bitNumber));
                            addBit = true;
                        }
                        // The name is letter, word and bit with a separator, so word 1 bit 12 and
                        // word 11 bit 2 give different names, as their separate triples do.
                        name = fileLetter + "" + (wordNumber) + "_" + (bitNumber);
                        if (addBit) {
                            varList.add(name);
                        }
                        //create conditional expression for the coil
                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" " + name);
                        break;
                    case NC:
                        if (isUniqueBit(bitList, new Vector3(fileNumber, wordNumber, bitNumber))) {
                            bitList.add(new Vector3(fileNumber, wordNumber, bitNumber));
                            addBit = true;
                        }
                        name = fileLetter + "" + (wordNumber) + "_" + (bitNumber);
                        if (addBit) {
                            varList.add(name);
                        }
                        //create conditional expression for the coil
                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" !" + name);
                        break;
                    case RISING:
                        // The code from getSlotCode with true goes into the triple and later into
                        // getBitWord, and the name gains the suffix rs, so word 0 bit 3 becomes
                        // X0_3rs.
                        fileNumber = LadderLogic.getSlotCode(fileNumber, true);
                        if (isUniqueBit(bitList, new Vector3(fileNumber, wordNumber, bitNumber))) {
                            bitList.add(new Vector3(fileNumber, wordNumber, bitNumber));
                            addBit = true;
                        }
                        //build the condition for the coil
                        name = fileLetter + "" + (wordNumber) + "_" + (bitNumber) + "rs";
                        if (addBit) {
                            varList.add(name);
                        }
                        //create conditional expression for the coil
                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" " + name);
                        break;
                    case FALLING:
                        // Falling edges use getSlotCode with false and the suffix fl in the same
                        // way.
                        fileNumber = LadderLogic.getSlotCode(fileNumber, false);
                        if (isUniqueBit(bitList, new Vector3(fileNumber, wordNumber, bitNumber))) {
                            bitList.add(new Vector3(fileNumber, wordNumber, bitNumber));
                            addBit = true;
                        }
                        //build the condition for the coil
                        name = fileLetter + "" + (wordNumber) + "_" + (bitNumber) + "fl";
                        if (addBit) {
                            varList.add(name);
                        }
                        //create conditional expression for the coil
                        if (conditionBuilder.length() > 0) {
                            conditionBuilder.append(" &");
                        }
                        conditionBuilder.append(" " + name);
                        break;
                }
            }
        }
        // With no enable contacts the Arduino flag is the literal true, so the range test always
        // runs; in both branches conditionList ends up with exactly one line.
        if(conditionBuilder.length() > 0) {
            //Complete if statement generation and add it
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    conditionBuilder.insert(0, "bool eF = ");
                    conditionBuilder.append(";");
                    break;
                default:
                    break;
            }
            conditionList.add(conditionBuilder.toString());
        }else{
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    conditionBuilder.append("bool eF = true;");
                    break;
                default:
                    break;
            }
            conditionList.add(conditionBuilder.toString());
        }
        //add variable declaration lines
        contactNumber = bitList.size;
        if(contactNumber > 0){
            for(int i = 0; i < contactNumber; i++){
                fileCode = (int)bitList.get(i).x;
                wordNumber = (int)bitList.get(i).y;
                bitNumber = (int)bitList.get(i).z;
                //add to the array and declaration code
                codeBuilder.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        codeBuilder.append("bool " + varList.get(i)
                                + " = getBitWord(" + fileCode + ", "
                                + wordNumber + ", " + bitNumber + ");");
                        break;
                    case MICROPYTHON:
                        codeBuilder.append(varList.get(i)
                                + " = getBitWord(" + fileCode + ", "
                                + wordNumber + ", " + bitNumber + ")");
                        break;
                    default:
                        break;
                }
                codeBuilder.append("\n");
            }
        }
        //add the expressions list
        contactNumber = conditionList.size;
        if(contactNumber > 0){
            for(int i = 0; i < contactNumber; i++){
                codeBuilder.append("\t");
                codeBuilder.append(conditionList.get(i));
                codeBuilder.append("\n");
            }
        }
        // The comparison sits inside if(eF), so when the enables fail the output bit is left
        // untouched, as in setScrollY, and otherwise it is written true or false. Constant limits
        // are printed with String.valueOf, so 10f appears as 10.0.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                codeBuilder.append("\tif(eF){\n");
                if(lowIsConstant){
                    codeBuilder.append("\t\tfloat tempMin = "
                            + String.valueOf(lowConstant) + ";\n");
                }else{
                    codeBuilder.append("\t\tfloat tempMin = "
                            + ArduinoCodeGen.variableExpression(lowType, lowWord, lowBit,
                            true, false, false));
                }
                codeBuilder.append("\t\tfloat tempTest = "
                        + ArduinoCodeGen.variableExpression(testType, testWord, testBit,
                        true, false, false));
                if(highIsConstant){
                    codeBuilder.append("\t\tfloat tempMax = "
                            + String.valueOf(highConstant) + ";\n");
                }else{
                    codeBuilder.append("\t\tfloat tempMax = "
                            + ArduinoCodeGen.variableExpression(highType, highWord, highBit,
                            true, false, false));
                }
                fileNumber = LadderLogic.toFileCode(outputType);
                codeBuilder.append("\t\tif((tempTest >= tempMin) && (tempTest <= tempMax))\n");
                codeBuilder.append("\t\t\tsetBitWord(" + fileNumber + ", "
                        + outputWord + ", " + outputBit + ", true);\n");
                codeBuilder.append("\t\telse\n");
                codeBuilder.append("\t\t\tsetBitWord(" + fileNumber + ", "
                        + outputWord + ", " + outputBit + ", false);\n");
                codeBuilder.append("\t}\n");
                codeBuilder.append("}\n");
                break;
            default:
                break;
        }
        // The function text plus two spacer lines goes into the shared functionCode buffer; only
        // the call line goes back to the caller.
        LandSpace.functionCode.append(codeBuilder.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return callBuilder.toString();
    }

    /**
     * A nonzero repeat asks rung i for its stored name tag; zero picks an operand by freeType (0
     * low, 1 test, 2 high) and returns its name, or its default text when the name is empty. Any
     * other freeType gives an empty string.
     */
    @Override
    public String formatLabel(int i, int repeat, int freeType) {
        String display = "";
        //fetch stored strings
        if(repeat != 0){
            display = rungs.get(i).getNameTag(repeat);
        }else {
            switch (freeType) {
                case 0:
                    //get label if one exists
                    display = !lowLabel.equals("") ? lowLabel : lowDefault;
                    break;
                case 1:
                    //get label if one exists
                    display = (!testLabel.equals("")) ? testLabel : testDefault;
                    break;
                case 2:
                    //get label if one exists
                    display = (!highLabel.equals("")) ? highLabel : highDefault;
                    break;
            }
        }
        return display;
    }

    /**
     * While simulating, sub-block 0 of each rung is powered and the block evaluated only under the
     * SIMULATION menu; otherwise they are unpowered. Every call then resets all rungs and handles
     * dropping a dragged contact.
     */
    @Override
    public void updateLayout(float yNeedle, boolean dragging, float lengthScrolled, float currentX, int type, boolean isSimulating) {
        //evaluate conditional logic
        if(isSimulating){
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setRungPower(true);
                evaluateRung();
            }else{
                setRungPower(false);
            }
        }
        //refresh all sub blocks in the base
        for(RungLine rung: rungs){
            // Runs on every layout pass, after evaluation and before any drop is handled.
            rung.resetSubBlocks();
        }
        //handle dropping a new contact onto the block
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            //check if the object is close enough to a sub-block to perform highlighting
            if (canConnect() && dragging &&
                    !LandSpace.dragLocked && (lengthScrolled < dragRange) && (lengthScrolled > 0.6f)) {
                //check if the coil is on a coil location
                int coil = indexAtY(lengthScrolled);
                int i = subBlockIndexAt(currentX);
                // Only an empty slot accepts a drop, and it becomes a contact only when it lies on
                // a plain LINE, starting on the INPUT file at word 0, bit 0. The add action is
                // cleared and a layout change flagged whenever the slot is empty, even if it is
                // not a LINE.
                if (coil > -1 && i > -1) {
                    //check if the location match the selected sub-component
                    if (rungs.get(i).subBlocks.get(coil).getSubObj().equals(SubObj.NOTHING)) {
                        //place the contact on the line location
                        if (rungs.get(i).subBlocks.get(coil).getLineObj().equals(SubLineObj.LINE)) {
                            rungs.get(i).subBlocks.get(coil).
                                    setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = type;
                            LandSpace.placedLine = i;
                            LandSpace.placedColumn = coil;
                        }
                        //clear the add action
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * Block 0 is the box itself: a pending comment becomes its text, otherwise the operand dialog
     * result is loaded. Any other block number resets that sub-block of the given rung.
     */
    @Override
    public void isConnectable(int rungNumber, int blockNumber) {
        if (blockNumber == 0) {
            if (LandSpace.commentPending) {
                //edit the function
                LandSpace.commentPending = false;
                //edit the value of the variable
                setText(LandSpace.pendingComment);
            } else {
                //configure the limit from the dialog
                loadLimitSettings();
            }
        }else{
            rungs.get(rungNumber).resetSubBlock(blockNumber);
        }
    }

    /**
     * Draws every sub-block of every rung, then the comment background on top only in comment
     * mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for(int i = 0; i < rungs.size; i++){
            for(LadderElementSprite item: rungs.get(i).subBlocks){
                item.draw(batch);
            }
        }
        if(LandSpace.commentMode){
            commentBackground.draw(batch);
        }
    }

    /**
     * Each rung gets its own position in the list as its index, not the block's index; the comment
     * background is shifted right by one scale unit.
     */
    @Override
    public void reposition(Vector2 pointA, Vector2 pointB, int index) {
        //reposition components
        startPosition = pointA;
        endPosition = pointB;
        baseIndex = index;
        int repeat = rungs.size;
        if(repeat > 0){
            for(int i = 0; i < repeat; i++){
                rungs.get(i).reposition(pointA, pointB, i);
            }
        }
        commentBackground.setPositions(new Vector2(pointA.x + LandSpace.scaleFactor * 1.0f, pointA.y),
                new Vector2(pointB.x + LandSpace.scaleFactor * 1.0f, pointB.y));
    }

    /**
     * Reports whether operand 0 (low) or 2 (high) is a constant; index 1, the test value, and any
     * other index give false. No state changes here.
     */
    @Override
    public boolean resetSubBlock(int index) {
        boolean isConstant;
        isConstant = false;
        switch(index){
            case 0: //get low limit
                isConstant = lowIsConstant;
                break;
            case 1: //test value is never a constant
                break;
            case 2: //get high limit
                isConstant = highIsConstant;
                break;
        }
        return  isConstant;
    }

    /**
     * Returns the stored constant for index 0 or 2, even when that limit currently uses an
     * address, and 0 for the test value or any other index.
     */
    @Override
    public float getStart(int index) {
        float value;
        value = 0;
        switch(index){
            case 0: //get low limit
                value = lowConstant;
                break;
            case 1: //test value is never a constant
                break;
            case 2: //get high limit
                value = highConstant;
                break;
        }
        return  value;
    }

    /**
     * A nonzero subObjX returns rung subX's word for that slot; zero returns the file code of the
     * operand picked by subObj (0 low, 1 test, 2 high), or 0 for any other value.
     */
    @Override
    public int findSubBlock(int subX, int subObjX, int subObj) {
        int findValue;
        findValue = 0;
        if(subObjX != 0){
            findValue = rungs.get(subX).getWord(subObjX);
        }else {
            switch (subObj) {
                case 0:
                    findValue = LadderLogic.toFileCode(lowType);
                    break;
                case 1:
                    findValue = LadderLogic.toFileCode(testType);
                    break;
                case 2:
                    findValue = LadderLogic.toFileCode(highType);
                    break;
            }
        }
        return findValue;
    }

    /**
     * Scan-cycle execution: unless the simulation is paused, ANDs the enables from their cached
     * states and, if powered, writes the range result into the output bit through
     * ladderData.setBit. When the enables fail the bit is not written and keeps its last value.
     */
    @Override
    public void setScrollY(float trackY) {
        //run the block logic unless it is halted
        boolean result = false;
        if(!LandSpace.simulationPaused){
            //emulate existing logic
            boolean isPowered;
            isPowered = true;
            // Same contact rules as evaluateRung, but reading cached states and leaving every
            // drawn sub-block unchanged.
            for(int i = 1; i < 3; i++){
                switch(rungs.get(0).subBlocks.get(i).subObj){
                    case NO:
                        if(!rungs.get(0).subBlocks.get(i).checkActiveCached()){
                            isPowered = false;
                        }
                        break;
                    case NC:
                        if(rungs.get(0).subBlocks.get(i).checkActiveCached()){
                            isPowered = false;
                        }
                        break;
                    case RISING: {
                        boolean lastBit = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean isBit = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if (!isBit && lastBit || isBit && lastBit || !isBit && !lastBit) {
                            isPowered = false;
                        }
                        break;
                    }
                    case FALLING: {
                        boolean lastBit = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean isBit = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if (isBit && !lastBit || isBit && lastBit || !isBit && !lastBit) {
                            isPowered = false;
                        }
                        break;
                    }
                }
            }
            if(isPowered){
                //get the range status
                float lowValue;
                float testValue;
                float highValue;
                if(lowIsConstant){
                    lowValue = lowConstant;
                }else{
                    lowValue = LandSpace.ladderData.readValue(lowType, lowWord, lowBit);
                }
                testValue = LandSpace.ladderData.readValue(testType, testWord, testBit);
                if(highIsConstant){
                    highValue = highConstant;
                }else{
                    highValue = LandSpace.ladderData.readValue(highType, highWord, highBit);
                }
                // With the defaults, low and test both read INT word 0 and high reads INT word 1,
                // so the bit comes out true whenever word 0 is at most word 1.
                result = (testValue >= lowValue) && (testValue <= highValue);
                //save the output result to the word
                LandSpace.ladderData.setBit(outputType, outputWord, outputBit, result);
            }
        }
    }

    @Override
    public void toggleSubBlock(int subX, int subObjX) {
        //not used by logic
    }

    /**
     * Reports each address the block uses to ArduinoCodeGen.emitAddressForBoards: connected enable
     * contacts and the output with true, the test value with false, and the low and high limits
     * with false only when they are not constants. subX and subObjX are passed straight through.
     */
    @Override
    public void setSubBlockValue(int subX, int subObjX, float numberX) {
        //This method tags all the bits that are used by the block
        for(int i = 1; i < 3; i++){
            switch(rungs.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType,
                            rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row,
                            true, subX, subObjX);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(outputType, outputWord, outputBit,
                true, subX, subObjX);
        if(!lowIsConstant){
            ArduinoCodeGen.emitAddressForBoards(lowType, lowWord, lowBit,
                false, subX, subObjX);
        }
        ArduinoCodeGen.emitAddressForBoards(testType, testWord,
                testBit, false, subX, subObjX);
        if(!highIsConstant){
            ArduinoCodeGen.emitAddressForBoards(highType, highWord, highBit,
                    false, subX, subObjX);
        }
    }

    /**
     * A nonzero subObj returns rung subX's getBit for that slot; zero returns the word number of
     * the operand picked by freeType (0 low, 1 test, 2 high), or 0 otherwise.
     */
    @Override
    public int countSubBlocks(int subX, int subObj, int freeType) {
        int value;
        value = 0;
        if(subObj != 0){
            value = rungs.get(subX).getBit(subObj);
        }else {
            switch (freeType) {
                case 0:
                    value = lowWord;
                    break;
                case 1:
                    value = testWord;
                    break;
                case 2:
                    value = highWord;
                    break;
            }
        }
        return value;
    }

    /**
     * Forwards to activateSubBlock on rung subX.
     */
    @Override
    public void removeSubBlock(int subX, int subObjX) {
        rungs.get(subX).activateSubBlock(subObjX);
    }

    /**
     * A nonzero subObjX returns rung subX's getBitEnabled for that slot; zero returns the bit
     * number of the operand picked by subY (0 low, 1 test, 2 high), or 0 otherwise.
     */
    @Override
    public int getSubBlockState(int subX, int subObjX, int subY) {
        int value;
        value = 0;
        if(subObjX != 0){
            value = rungs.get(subX).getBitEnabled(subObjX);
        }else {
            switch (subY) {
                case 0:
                    value = lowBit;
                    break;
                case 1:
                    value = testBit;
                    break;
                case 2:
                    value = highBit;
                    break;
            }
        }
        return value;
    }

    @Override
    public void clearSubBlock(int subX, int index) {
        //not called by sub-block
    }

    /**
     * Scans from rung 0 and returns (rung, slot) for the first rung whose indexContaining is not
     * -1, or (-1, -1) when none matches.
     */
    @Override
    public Vector2 getPointAt(float pointX, float pointY) {
        int itemCount;
        float keyPoint;
        Vector2 location = new Vector2(-1, -1);
        itemCount = rungs.size;
        if(itemCount > 0){
            for(int i = 0; i < itemCount; i++){
                keyPoint = rungs.get(i).indexContaining(pointX, pointY);
                if(keyPoint != -1){
                    location.x = i;
                    location.y = keyPoint;
                    break;
                }
            }
        }
        return location;
    }

    /**
     * Same search as getPointAt but through indexNear, with the rung-0 selection rewrite below.
     */
    @Override
    public Vector2 getCornerPoint(float pointX, float pointY) {
        int itemCount;
        float keyPoint;
        Vector2 location = new Vector2(-1, -1);
        itemCount = rungs.size;
        if(itemCount > 0){
            for(int i = 0; i < itemCount; i++){
                keyPoint = rungs.get(i).indexNear(pointX, pointY);
                if(keyPoint != -1){
                    location.x = i;
                    location.y = keyPoint;
                    //on the first rung an output-type selection is taken as the whole rung
                    if(i == 0){
                        switch(LandSpace.selectedObj){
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
        }
        return location;
    }

    /**
     * Builds the three rungs and the operand defaults. subBlockCount is passed before each
     * increment: rung 0 gets its inherited value, rung 1 gets 1 and rung 2 gets 2, which leaves
     * the count at 3.
     */
    @Override
    protected void initLayout() {
        //initialize values

        rungs = new Array<>();
        //two values are for comment and line drawing and the other for empty rung
        rungs.add(new RungLine(true,
                false, startPosition, endPosition,
                    subBlockCount, region, true, true, false));
        // Reset after the first rung is built, so rungs 1 and 2 receive 1 and 2 whatever count
        // rung 0 was given.
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, SubObj.COMMENT);

        rungs.add(new RungLine(false, false, startPosition,
                endPosition, subBlockCount, region, false, false, false));
        subBlockCount++;
        rungs.add(new RungLine(false, true, startPosition,
                endPosition, subBlockCount, region, false, false, false));
        subBlockCount++;

        blockType = SubObj.LIM;
        lineStyle = LandSpace.Direction.LEFT;

        drawItems = new Array<>();
        simulationItems = new Array<>();

        // Defaults: output bit on OUTPUT word 0 bit 0, low and test on INT word 0, high on INT
        // word 1, and neither limit a constant.
        outputType = TypeFile.OUTPUT;
        outputWord = 0;
        outputBit = 0;

        lowType = TypeFile.INT;
        lowWord = 0;
        lowBit = 0;
        lowLabel = "";
        lowDefault = ArduinoCodeGen.formatAddress(lowType, lowWord, 0, false);
        lowIsConstant = false;
        lowConstant = 0f;

        testType = TypeFile.INT;
        testWord = 0;
        testBit = 0;
        testLabel = "";
        testDefault = ArduinoCodeGen.formatAddress(testType, testWord, 0, false);

        highType = TypeFile.INT;
        highWord = 1;
        highBit = 0;
        highLabel = "";
        highDefault = ArduinoCodeGen.formatAddress(highType, highWord, 0, false);
        highIsConstant = false;
        highConstant = 0f;

        // Replaces the empty labels with any names ladderData already holds for these addresses.
        refreshLabels();

        text = "";
        // containsPoint shows this wrapped text between comment markers in comment mode.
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
     * Publishes four records in a fixed order (output, low, test, high), then stores position,
     * index, text and each rung's saved form in LandSpace, appending to savedRungs.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(outputType, outputWord, outputBit,
                rungs.get(0).getNameTag(13), rungs.get(0).getVariableAddress(13), false,
                0.0f, (short)0);
        ArduinoCodeGen.addRecord(lowType, lowWord, lowBit,
                lowLabel, lowDefault, lowIsConstant, lowConstant, (short)0);
        ArduinoCodeGen.addRecord(testType, testWord, testBit,
                testLabel, testDefault, false, 0.0f, (short)0);
        ArduinoCodeGen.addRecord(highType, highWord, highBit,
                highLabel, highDefault, highIsConstant, highConstant, (short)0);
        //implement selection logic
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int repeat = rungs.size;
        if(repeat > 0){
            for(int i = 0; i < repeat; i++){
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }
        }
    }

    /**
     * Reads back by position: index 0 is the output, 1 low, 2 test and 3 high, the same order
     * onSelect passes its records. Rung contents are restored only when savedRungs has exactly as
     * many entries as there are rungs, while the operands are restored in every case.
     */
    @Override
    public void onDeselect() {
        int repeat = rungs.size;
        int repeat2 = LandSpace.savedRungs.size;
        //read all the data into the object
        setText(LandSpace.savedText);
        if(repeat > 0 && repeat == repeat2){
            for(int i = 0; i < repeat; i++){
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        outputType = LandSpace.savedTypes.get(0);
        outputWord = LandSpace.savedWords.get(0);
        outputBit = LandSpace.savedBits.get(0);
        // The output cell, sub-block 13 of rung 0, takes its address, name tag and variable
        // address from slot 0.
        rungs.get(0).setFile(13, outputType, outputWord,
                outputBit, LandSpace.nameTags.get(0), LandSpace.variableAddresses.get(0));

        lowType = LandSpace.savedTypes.get(1);
        lowWord = LandSpace.savedWords.get(1);
        lowBit = LandSpace.savedBits.get(1);
        lowLabel = LandSpace.nameTags.get(1);
        lowDefault = LandSpace.variableAddresses.get(1);
        // Constant flags and values are read only for slots 1 and 3, because the test value has no
        // constant form.
        lowIsConstant = LandSpace.constantOps.get(1);
        lowConstant = LandSpace.savedConstants.get(1);

        testType = LandSpace.savedTypes.get(2);
        testWord = LandSpace.savedWords.get(2);
        testBit = LandSpace.savedBits.get(2);
        testLabel = LandSpace.nameTags.get(2);
        testDefault = LandSpace.variableAddresses.get(2);

        highType = LandSpace.savedTypes.get(3);
        highWord = LandSpace.savedWords.get(3);
        highBit = LandSpace.savedBits.get(3);
        highLabel = LandSpace.nameTags.get(3);
        highDefault = LandSpace.variableAddresses.get(3);
        highIsConstant = LandSpace.constantOps.get(3);
        highConstant = LandSpace.savedConstants.get(3);

        // Redraws the rungs and re-reads the three labels, so the names copied from nameTags are
        // replaced by ladderData's names for the restored addresses.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // In comment mode only the comment label is returned; otherwise the captions and values.
        return LandSpace.commentMode ? simulationItems: drawItems;
    }

    /**
     * Updates every rung and then refreshes the operand labels; with no rungs only the labels are
     * refreshed.
     */
    @Override
    public void clearSubBlocks() {
        int rungNumber = rungs.size;
        if(rungNumber > 0){
            for(int i = 0; i < rungNumber; i++){
                rungs.get(i).updateAll();
            }
        }
        refreshLabels();
    }

    /**
     * Clears and refills both label lists on every call and returns true when any rung reports a
     * hit at (keyX, keyY); captions and values are added whether or not anything was hit.
     */
    @Override
    public boolean containsPoint(float keyX, float keyY) {
        boolean result;
        //check the base comments
        simulationItems.clear();
        // Kind 6 label placed through toScreenPosition relative to the comment background.
        simulationItems.add(new LabeledPoint(6,
                ArduinoCodeGen.toScreenPosition(keyX, keyY, commentBackground.getPosition()),
                "/* " + wrappedText + " */"));
        //check sub blocks
        drawItems.clear();
        int repeat = rungs.size;
        result = false;
        if(repeat > 0){
            for(int i = 0; i < repeat; i++){
                if(rungs.get(i).collectHits(keyX, keyY)){
                    //get text objects
                    drawItems.addAll(rungs.get(i).getHits());
                    result = true;
                }
            }
        }
        Vector2 freshPoint;
        // Offsets: x moves 44 left and y 40 down to the description column, and z moves 35 further
        // down to the first operand caption. For a slot-4 point at (100, 500), LIM lands at (98,
        // 495), Limit at (56, 460), Low Limit: at (56, 425), Test: at (56, 365) and High Limit: at
        // (56, 305).
        final Vector3 POINT_SIZE = new Vector3(44f, 40f, 35f);
        //get the function name box
        freshPoint = rungs.get(0).getPoint(4, keyX, keyY);
        freshPoint.x -= 2.0f;
        freshPoint.y -= 5.0f;
        drawItems.add(new LabeledPoint(0,
                new Vector2(freshPoint.x, freshPoint.y), "LIM"));
        //get the function description
        freshPoint = rungs.get(0).getPoint(4, keyX, keyY);
        freshPoint.x -= POINT_SIZE.x;
        freshPoint.y -= POINT_SIZE.y;
        drawItems.add(new LabeledPoint(3,
                new Vector2(freshPoint.x, freshPoint.y), "Limit"));
        freshPoint.y -= POINT_SIZE.z;
        drawItems.add(new LabeledPoint(3,
                new Vector2(freshPoint.x, freshPoint.y), "Low Limit:"));
        //get the second description
        freshPoint.y -= 60.0f;
        drawItems.add(new LabeledPoint(3,
                new Vector2(freshPoint.x, freshPoint.y), "Test:"));
        //get the third description
        freshPoint.y -= 60.0f;
        drawItems.add(new LabeledPoint(3,
                new Vector2(freshPoint.x, freshPoint.y), "High Limit:"));
        //get the enable row description
        freshPoint = rungs.get(0).getPoint(3, keyX, keyY);
        freshPoint.x -= POINT_SIZE.x - 6.0f;
        freshPoint.y -= POINT_SIZE.y + 5.0f;
        drawItems.add(new LabeledPoint(5,
                new Vector2(freshPoint.x, freshPoint.y), "EN"));
        //get the file value descriptions
        freshPoint = rungs.get(0).getPoint(6, keyX, keyY);
        freshPoint.x += POINT_SIZE.x - 14.0f;
        freshPoint.y -= POINT_SIZE.y + 35.0f;
        String defaultDisplay = lowDefault;
        // A constant limit fills only the lower of its two rows, while a variable limit shows its
        // name and then its live value from readValue; both paths end 30 below the start. A start
        // y of 400 puts low at 400 and 370, test at 340 and 310, and high at 280 and 250.
        if (lowIsConstant) {
            freshPoint.y -= 30f;
            drawItems.add(new LabeledPoint(4,
                    new Vector2(freshPoint.x, freshPoint.y), "" + lowConstant));
        } else {
            //get label if one exists
            defaultDisplay = (!lowLabel.equals("")) ? lowLabel : defaultDisplay;
            drawItems.add(new LabeledPoint(4,
                    new Vector2(freshPoint.x, freshPoint.y), defaultDisplay));
            freshPoint.y -= 30.0f;
            drawItems.add(new LabeledPoint(4,
                    new Vector2(freshPoint.x, freshPoint.y), "" + LandSpace.ladderData.readValue(lowType, lowWord, lowBit)));
        }
        freshPoint.y -= 30.0f;
        //get the second label
        defaultDisplay = testDefault;
        defaultDisplay = (!testLabel.equals("")) ? testLabel : defaultDisplay;
        drawItems.add(new LabeledPoint(4,
                new Vector2(freshPoint.x, freshPoint.y), defaultDisplay));
        freshPoint.y -= 30.0f;
        drawItems.add(new LabeledPoint(4,
                new Vector2(freshPoint.x, freshPoint.y), "" + LandSpace.ladderData.readValue(testType, testWord, testBit)));
        freshPoint.y -= 30.0f;
        //get the high limit constant
        if (highIsConstant) {
            freshPoint.y -= 30f;
            drawItems.add(new LabeledPoint(4,
                    new Vector2(freshPoint.x, freshPoint.y), "" + highConstant));
        } else {
            //get label if one exists
            defaultDisplay = highDefault;
            defaultDisplay = (!highLabel.equals("")) ? highLabel : defaultDisplay;
            drawItems.add(new LabeledPoint(4,
                    new Vector2(freshPoint.x, freshPoint.y), defaultDisplay));
            freshPoint.y -= 30.0f;
            drawItems.add(new LabeledPoint(4,
                    new Vector2(freshPoint.x, freshPoint.y), "" + LandSpace.ladderData.readValue(highType, highWord, highBit)));
        }
        return result;
    }
}
