/*
 * Implements a scale-with-parameters ladder block. When every enable contact in columns 1–7 of the
 * top row passes, a source value is mapped linearly from an input range onto a scale range,
 * clamped, and written to an output address. The block has six operands: source, input min, input
 * max, scale min, scale max and output. Each is an address, or for the four range limits a fixed
 * constant, and is filled from LandSpace's shared operand selection in loadFromLandSpace, then
 * snapshotted and restored by onSelect and onDeselect. updateLayout drives power through the four
 * RungLine rows, setScrollY does the simulated calculation, describeValue emits the same logic as
 * an Arduino function, and containsPoint builds the labels that getSubBlocks returns. Much of the
 * exchange with the rest of the program goes through LandSpace static fields, so these methods
 * depend on that shared state being set before they run.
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
 * Each instance owns its four RungLine rows and six operands. Row 0 carries a comment at column 0,
 * the enable contacts in columns 1–7 and the powered columns 8–13; columns 8–11 also exist on rows
 * 1–3.
 */
public class ScaleBlock extends SubBlockBase {

    // first subBlock
    private LandSpace.TypeFile sourceType;
    /**
     * Address and bit locate the value read each scan. The label is the formatted address, and the
     * name is a tag name shown instead of the label whenever it is not empty.
     */
    private int sourceAddress;
    private int sourceBit;
    private String sourceLabel;
    private String sourceName;

    // second subBlock
    private LandSpace.TypeFile inputMinType;
    private int inputMinAddress;
    private int inputMinBit;
    private String inputMinLabel;
    private String inputMinName;
    /**
     * When true, inputMinValue is used as a literal and the address fields are not read by
     * setScrollY, describeValue or setSubBlockValue. The three range limits below follow the same
     * rule with their own flag and value.
     */
    private boolean inputMinFixed;
    private float inputMinValue;

    // third subBlock
    private LandSpace.TypeFile inputMaxType;
    private int inputMaxAddress;
    private int inputMaxBit;
    private String inputMaxLabel;
    private String inputMaxName;
    private boolean inputMaxFixed;
    private float inputMaxValue;

    // forth subBlock
    private LandSpace.TypeFile scaleMinType;
    private int scaleMinAddress;
    private int scaleMinBit;
    private String scaleMinLabel;
    private String scaleMinName;
    private boolean scaleMinFixed;
    private float scaleMinValue;

    // fifth subBlock
    private LandSpace.TypeFile scaleMaxType;
    private int scaleMaxAddress;
    private int scaleMaxBit;
    private String scaleMaxLabel;
    private String scaleMaxName;
    private boolean scaleMaxFixed;
    private float scaleMaxValue;

    // sixth subBlock
    private LandSpace.TypeFile outputType;
    /**
     * The output is always an address; setScrollY and the generated code write the scaled result
     * here.
     */
    private int outputAddress;
    private int outputBit;
    private String outputLabel;
    private String outputName;

    /**
     * Four rows built by initLayout. Many methods index rows 0–3 and row 0's columns up to 13
     * directly, so this layout must not shrink.
     */
    public Array<RungLine> subBlocks;

    /**
     * Upper x limit for placing a contact in updateLayout. It is set only by activateSelection,
     * and only to 15.
     */
    private float hitRange;

    /**
     * Hit labels and fixed block text, rebuilt by containsPoint and returned by getSubBlocks
     * outside comment mode.
     */
    private Array<LabeledPoint> labels;
    /**
     * Holds only the comment label, rebuilt by containsPoint and returned by getSubBlocks in
     * comment mode.
     */
    private Array<LabeledPoint> editLabels;

    /**
     * Positions and atlas go straight to SubBlockBase; nothing else is set here.
     */
    public ScaleBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int index){
        super(region, startPosition, endPosition, index);
    }

    /**
     * Walks the enable contacts in columns 1–7 of row 0 left to right, carrying one power flag.
     * Once any contact fails, every later column is de-energized too. A column with no contact
     * passes power through unchanged but is still energized with the current value. The final flag
     * then drives the middle and bottom columns, so the block's right side lights only when all
     * contacts pass.
     */
    private void solveLadder(){
        // Power starts on because updateLayout energizes column 0 of every row just before calling
        // this.
        boolean power = true;

        for(int i = 1; i < 8; i++){
            switch (subBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!subBlocks.get(0).subBlocks.get(i).checkActiveNow())
                        power = false;
                    break;
                case NC:
                    if(subBlocks.get(0).subBlocks.get(i).checkActiveNow())
                        power = false;
                    break;
                case RISING:
                    // The stored reading is taken before checkActiveNow. The three listed
                    // combinations cover every case except new true with old false, so only a
                    // rising edge keeps power. For example, old false with new true passes, while
                    // old true with new true drops power.
                    boolean oldRead = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean newRead = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if((!newRead && oldRead) || (newRead && oldRead) || (!newRead && !oldRead))
                        power = false;
                    break;
                case FALLING:
                    // Mirror of RISING: only old true with new false, a falling edge, keeps power.
                    oldRead = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    newRead = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if((newRead && !oldRead) || (newRead && oldRead) || (!newRead && !oldRead))
                        power = false;
                    break;

            }

            // Set inside the loop so each column shows the power reaching it. For example,
            // contacts passing in columns 1–2 and failing in 3 leave columns 1–2 lit and 3–7 dark.
            subBlocks.get(0).subBlocks.get(i).setEnergized(power);
        }

        // Both right-hand groups take the overall result: columns 8–11 on all four rows, and
        // columns 12–13 on row 0.
        setMiddleRow(power);
        setBottomRow(power);
    }

    /**
     * Copies the operand choices held in LandSpace into the six operands. Operands 1 and 6 (source
     * and output) are always addresses. Operands 2–5 become constants A–D when the matching
     * useConstant flag is set, and their type, address, bit, label and name then keep their
     * previous values. Each address operand follows the same steps: set the display filter,
     * address and element; call ladderData.lookup with the operand's file; then read the resulting
     * type and address text.
     */
    private void loadFromLandSpace(){

        // first subBlock
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        // The filter, word and index are placed in LandSpace before lookup. selectedFileType and
        // selectedAddressText are read only after this operand's lookup call, never before it.
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        sourceType = LandSpace.selectedFileType;
        sourceAddress = LandSpace.op1WordOrig;
        sourceBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands take the label prepared in LandSpace. Every
        // other type gets an address string from formatAddress with element 0.
        switch (sourceType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                sourceLabel = LandSpace.op1Label;
                break;
            default:
                sourceLabel = ArduinoCodeGen.formatAddress(sourceType, sourceAddress, 0, false);
                break;
        }
        sourceName = LandSpace.selectedAddressText;

        // second subBlock
        if(LandSpace.useConstant1){
            // have a fixed value
            inputMinFixed = true;
            // Only the flag and constant change here. The old address fields remain, and
            // refreshDisplay still looks up a name from them.
            inputMinValue = LandSpace.constantA;
        }
        else{
            // using a variable
            inputMinFixed = false;
            // Uses the op2 fields and secondOperandFilter. The third, fourth and fifth operands
            // below repeat this with op3–op5 and constants B–D.
            LandSpace.displayFilter = LandSpace.secondOperandFilter;
            LandSpace.selectedAddress = LandSpace.op2WordOrig;
            LandSpace.selectedElement = LandSpace.op2IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
            inputMinType = LandSpace.selectedFileType;
            inputMinAddress = LandSpace.op2WordOrig;
            inputMinBit = LandSpace.op2IndexOrig;
            switch (inputMinType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    inputMinLabel = LandSpace.op2Label;
                    break;
                default:
                    inputMinLabel = ArduinoCodeGen.formatAddress(inputMinType, inputMinAddress, 0, false);
                    break;
            }
            inputMinName = LandSpace.selectedAddressText;
        }

        // third subBlock
        if(LandSpace.useConstant2){
            // have a fixed value
            inputMaxFixed = true;
            inputMaxValue = LandSpace.constantB;
        }
        else{
            // using a variable
            inputMaxFixed = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            inputMaxType = LandSpace.selectedFileType;
            inputMaxAddress = LandSpace.op3WordOrig;
            inputMaxBit = LandSpace.op3IndexOrig;
            switch (inputMaxType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    inputMaxLabel = LandSpace.op3Label;
                    break;
                default:
                    inputMaxLabel = ArduinoCodeGen.formatAddress(inputMaxType, inputMaxAddress, 0, false);
                    break;
            }
            inputMaxName = LandSpace.selectedAddressText;
        }

        // forth subBlock
        if(LandSpace.useConstant3){
            // have a fixed value
            scaleMinFixed = true;
            scaleMinValue = LandSpace.constantC;
        }
        else{
            // using a variable
            scaleMinFixed = false;
            LandSpace.displayFilter = LandSpace.fourthOperandFilter;
            LandSpace.selectedAddress = LandSpace.op4WordOrig;
            LandSpace.selectedElement = LandSpace.op4IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op4FileOrig);
            scaleMinType = LandSpace.selectedFileType;
            scaleMinAddress = LandSpace.op4WordOrig;
            scaleMinBit = LandSpace.op4IndexOrig;
            switch (scaleMinType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    scaleMinLabel = LandSpace.op4Label;
                    break;
                default:
                    scaleMinLabel = ArduinoCodeGen.formatAddress(scaleMinType, scaleMinAddress, 0, false);
                    break;
            }
            scaleMinName = LandSpace.selectedAddressText;
        }

        // fifth subBlock
        if(LandSpace.useConstant4){
            // have a fixed value
            scaleMaxFixed = true;
            scaleMaxValue = LandSpace.constantD;
        }
        else{
            // using a variable
            scaleMaxFixed = false;
            LandSpace.displayFilter = LandSpace.fifthOperandFilter;
            LandSpace.selectedAddress = LandSpace.op5WordOrig;
            LandSpace.selectedElement = LandSpace.op5IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op5FileOrig);
            scaleMaxType = LandSpace.selectedFileType;
            scaleMaxAddress = LandSpace.op5WordOrig;
            scaleMaxBit = LandSpace.op5IndexOrig;
            switch (scaleMaxType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    scaleMaxLabel = LandSpace.op5Label;
                    break;
                default:
                    scaleMaxLabel = ArduinoCodeGen.formatAddress(scaleMaxType, scaleMaxAddress, 0, false);
                    break;
            }
            scaleMaxName = LandSpace.selectedAddressText;
        }

        // sixth subBlock
        LandSpace.displayFilter = LandSpace.sixthOperandFilter;
        // The output is always an address, looked up like the source with the op6 fields and
        // sixthOperandFilter.
        LandSpace.selectedAddress = LandSpace.op6WordOrig;
        LandSpace.selectedElement = LandSpace.op6IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op6FileOrig);
        outputType = LandSpace.selectedFileType;
        outputAddress = LandSpace.op6WordOrig;
        outputBit = LandSpace.op6IndexOrig;
        switch (outputType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                outputLabel = LandSpace.op6Label;
                break;
            default:
                outputLabel = ArduinoCodeGen.formatAddress(outputType, outputAddress, 0, false);
                break;
        }
        outputName = LandSpace.selectedAddressText;

        // clearSubBlocks ends in refreshDisplay, so the names copied from selectedAddressText
        // above are replaced by whatever ladderData holds for each type and address, or by empty
        // strings.
        clearSubBlocks();
    }

    /**
     * Returns false when any element equals value component by component (Vector3.equals), and
     * true otherwise, including for an empty list. describeValue uses it so each file code, slot
     * and bit triple is declared and read only once, even when the same contact appears twice.
     */
    private boolean isUniqueCoord(Array<Vector3> coords, Vector3 value){
        boolean unique = true;

        int size = coords.size;

        if(size > 0){
            for(int i = 0; i < size; i++){
                if(value.equals(coords.get(i)))
                    unique = false;
            }
        }

        return unique;
    }

    /**
     * Sets column 0 of every row. updateLayout turns it on before solveLadder in simulation and
     * off in any other menu state.
     */
    private void setOutputRow(boolean energized){
        int size = subBlocks.size;

        if(size > 0){
            for(int i = 0; i < size; i++){
                subBlocks.get(i).subBlocks.get(0).setEnergized(energized);
            }
        }
    }

    private void setMiddleRow(boolean energized){
        // Touches columns 8–11 on rows 0–3, so it relies on the four rows created in initLayout;
        // Array.get throws on a missing row.
        for(int i = 8; i < 12; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(energized);
            subBlocks.get(1).subBlocks.get(i).setEnergized(energized);
            subBlocks.get(2).subBlocks.get(i).setEnergized(energized);
            subBlocks.get(3).subBlocks.get(i).setEnergized(energized);
        }
    }

    private void setBottomRow(boolean energized){
        // Only row 0 carries this pair, columns 12 and 13 inclusive.
        for(int i = 12; i <= 13; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(energized);
        }
    }

    /**
     * Returns true only for the four contact tools, and then sets hitRange to 15. For any other
     * tool, false is returned and hitRange keeps its last value.
     */
    public boolean activateSelection() {
        boolean result = false;

        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15.0f;
                result = true;
                break;
        }

        return result;
    }

    /**
     * For each operand, hasName is checked first and getName is read only on a hit, so the name
     * comes from the lookup just made. Otherwise the name is cleared to an empty string, which
     * formatLabel and containsPoint treat as "show the address label". Constant operands are
     * looked up too, using their retained address fields.
     */
    public void refreshDisplay() {
        // first subBlock
        if(LandSpace.ladderData.hasName(sourceType, sourceAddress)){
            sourceName = LandSpace.ladderData.getName();
        }else{
            sourceName = "";
        }

        // second subBlock
        if(LandSpace.ladderData.hasName(inputMinType, inputMinAddress)){
            inputMinName = LandSpace.ladderData.getName();
        }else{
            inputMinName = "";
        }

        // third subBlock
        if(LandSpace.ladderData.hasName(inputMaxType, inputMaxAddress)){
            inputMaxName = LandSpace.ladderData.getName();
        }else{
            inputMaxName = "";
        }

        // forth subBlock
        if(LandSpace.ladderData.hasName(scaleMinType, scaleMinAddress)){
            scaleMinName = LandSpace.ladderData.getName();
        }else{
            scaleMinName = "";
        }

        // fifth subBlock
        if(LandSpace.ladderData.hasName(scaleMaxType, scaleMaxAddress)){
            scaleMaxName = LandSpace.ladderData.getName();
        }else{
            scaleMaxName = "";
        }

        // sixth subBlock
        if(LandSpace.ladderData.hasName(outputType, outputAddress)){
            outputName = LandSpace.ladderData.getName();
        }else{
            outputName = "";
        }
    }

    /**
     * Generates target code for this block. The function body goes into LandSpace.functionCode and
     * its prototype into LandSpace.prototypeCode, and the returned string is the call line for the
     * caller to place. The function is named scpR + index + r + blockId, so index 2 and blockId 5
     * give scpR2r5(). The body reads each distinct enable contact, combines them into lineState,
     * and computes and stores the scaled value only when lineState is true. Only the ARDUINO
     * target produces the header, the call and the scaling body; MICROPYTHON appears only in the
     * contact reads.
     */
    @Override
    public String describeValue(int index, int blockId, float value) {
        StringBuilder lineCondition = new StringBuilder();
        StringBuilder returnValue = new StringBuilder();
        StringBuilder commentString = new StringBuilder();
        Array<Vector3> containers = new Array<>();
        Array<String> nameTags = new Array<>();
        Array<String> statements = new Array<>();
        String oneSource = new String();
        int fileCode;
        int slotNum;
        int slotBit;
        String nameTag;
        char fileChar;
        // First marks whether a column holds a contact, then is reused to mark whether that
        // contact's address is new.
        boolean fill;

        switch (LandSpace.targetLanguage){
            case ARDUINO:
                returnValue.append("void scpR" + index + "r" + blockId + "(){");
                LandSpace.prototypeCode.append("void scpR" + index + "r" + blockId + "();");
                LandSpace.prototypeCode.append("\n");
                // The returned call is guarded by if(!inJump), with the call on the following
                // line.
                commentString.append("\t");
                commentString.append("if(!inJump)");
                commentString.append("\n");
                commentString.append("\t");
                commentString.append("\t");
                commentString.append("\t");
                commentString.append("scpR" + index + "r" + blockId + "();");
                break;
        }

        returnValue.append(" \n");
        returnValue.append(" \n");

        // look through enable inputs
        for(int i = 1; i < 8; i++){
            // Only contact columns count; any other object in columns 1–7 adds nothing to the
            // condition.
            switch (subBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    fill = true;
                    break;
                default:
                    fill = false;
                    break;
            }

            if(fill){
                // process tags for verification and account for duplicates
                fileChar = LadderLogic.toFileLetter(subBlocks.get(0).subBlocks.get(i).fileType);
                fileCode = LadderLogic.toFileCode(subBlocks.get(0).subBlocks.get(i).fileType);
                // The element's column and row serve as slot number and bit, both in the tag name
                // and in the getBitWord read.
                slotNum = subBlocks.get(0).subBlocks.get(i).column;
                slotBit = subBlocks.get(0).subBlocks.get(i).row;
                fill = false;

                switch (subBlocks.get(0).subBlocks.get(i).subObj){
                    case NO:

                        // containers and nameTags grow together under the same test, so
                        // nameTags.get(j) always names containers.get(j). A repeated contact is
                        // declared and read once, but still appears in the condition each time it
                        // occurs.
                        if(isUniqueCoord(containers, new Vector3(fileCode, slotNum, slotBit))) {
                            containers.add(new Vector3(fileCode, slotNum, slotBit));
                            fill = true;
                        }

                        // The tag is file letter, slot number and bit, with an underscore between
                        // slot and bit. For example, letter I, slot 2 and bit 3 give "I2_3".
                        nameTag = String.valueOf(fileChar) + String.valueOf(slotNum) + "_" + String.valueOf(slotBit);

                        if(fill)
                            nameTags.add(nameTag);

                        if(lineCondition.length() > 0){
                            lineCondition.append(" &");
                        }

                        // Terms are joined with &. For example, two NO contacts on slot 2, bits 3
                        // and 4, give " I2_3 & I2_4".
                        lineCondition.append(" " + nameTag);

                        break;
                    case NC:

                        if(isUniqueCoord(containers, new Vector3(fileCode, slotNum, slotBit))) {
                            containers.add(new Vector3(fileCode, slotNum, slotBit));
                            fill = true;
                        }

                        nameTag = String.valueOf(fileChar) + String.valueOf(slotNum) + "_" + String.valueOf(slotBit);

                        if(fill)
                            nameTags.add(nameTag);

                        if(lineCondition.length() > 0){
                            lineCondition.append(" &");
                        }

                        // A normally closed contact adds the negated tag, for example " !I2_4".
                        lineCondition.append(" !" + nameTag);
                        break;
                    case RISING:

                        // The file code is passed through getSlotCode with true for a rising edge.
                        // The "rs" suffix keeps the tag apart from a level read of the same bit,
                        // for example I2_3rs.
                        fileCode = LadderLogic.getSlotCode(fileCode, true);

                        if(isUniqueCoord(containers, new Vector3(fileCode, slotNum, slotBit))) {
                            containers.add(new Vector3(fileCode, slotNum, slotBit));
                            fill = true;
                        }

                        nameTag = String.valueOf(fileChar) + String.valueOf(slotNum) + "_" + String.valueOf(slotBit) + "rs";

                        if(fill)
                            nameTags.add(nameTag);

                        if(lineCondition.length() > 0){
                            lineCondition.append(" &");
                        }

                        lineCondition.append(" " + nameTag);
                        break;
                    case FALLING:

                        // A falling edge uses getSlotCode with false and the "fl" suffix, for
                        // example I2_3fl.
                        fileCode = LadderLogic.getSlotCode(fileCode, false);

                        if(isUniqueCoord(containers, new Vector3(fileCode, slotNum, slotBit))) {
                            containers.add(new Vector3(fileCode, slotNum, slotBit));
                            fill = true;
                        }

                        nameTag = String.valueOf(fileChar) + String.valueOf(slotNum) + "_" + String.valueOf(slotBit) + "fl";

                        if(fill)
                            nameTags.add(nameTag);

                        if(lineCondition.length() > 0){
                            lineCondition.append(" &");
                        }

                        lineCondition.append(" " + nameTag);
                        break;
                }
            }
        }

        // finalize conditional statements
        if(lineCondition.length() > 0){
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    // The collected terms become one statement. For example " I2_3 & !I2_4" becomes
                    // "bool lineState = I2_3 & !I2_4;".
                    lineCondition.insert(0, "bool lineState = ");
                    lineCondition.append(";");
                    break;
            }
            statements.add(lineCondition.toString());
        }
        else{
            // make line always energized
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    lineCondition.append("bool lineState = true;");
                    break;
            }
            statements.add(lineCondition.toString());
        }

        // Declarations are emitted before the lineState statement so every tag it uses is defined.
        // For example, slot 2, bit 3 becomes "bool I2_3 = getBitWord(fileCode, 2, 3);" with the
        // file code as a number.
        int size = containers.size;

        // read all enable inputs
        if(size > 0){
            for(int j = 0; j < size; j++){
                fileCode = (int)containers.get(j).x;
                slotNum = (int)containers.get(j).y;
                slotBit = (int)containers.get(j).z;

                returnValue.append("\t");

                switch (LandSpace.targetLanguage){
                    case ARDUINO:
                        returnValue.append("bool " + nameTags.get(j) + " = getBitWord(" + fileCode + ", " + slotNum + ", " + slotBit + ");");
                        break;
                    case MICROPYTHON:
                        returnValue.append(nameTags.get(j) + " = getBitWord(" + fileCode + ", " + slotNum + ", " + slotBit + ")");
                        break;
                }

                returnValue.append("\n");
            }
        }

        // append the line condition statements
        size = statements.size;

        if(size > 0){
            for(int j = 0; j < size; j++){
                // return code tabbed for nested operations
                returnValue.append("\t");
                returnValue.append(statements.get(j));
                returnValue.append("\n");
            }
        }

        // assemble value operation to return
        switch (LandSpace.targetLanguage){
            case ARDUINO:

                returnValue.append("\n");
                // Everything below runs in the generated code only when lineState is true, so the
                // output keeps its last value while the rung is off.
                returnValue.append("\tif(lineState){\n");
                // initialize variables
                returnValue.append("\t\tfloat tempRateCalc = 0;\n");
                returnValue.append("\t\tfloat tempOffsetCalc = 0;\n");
                // set source
                returnValue.append("\t\tfloat tempSource = " + ArduinoCodeGen.variableExpression(sourceType, sourceAddress, sourceBit, true, false, false));
                // set input min
                if(inputMinFixed){
                    // A constant is written with String.valueOf, so 4.0f becomes "float
                    // tempInputMin = 4.0;". An address operand uses variableExpression in read
                    // form.
                    returnValue.append("\t\tfloat tempInputMin = " + String.valueOf(inputMinValue) + ";\n");
                }
                else{
                    returnValue.append("\t\tfloat tempInputMin = " + ArduinoCodeGen.variableExpression(inputMinType, inputMinAddress, inputMinBit, true, false, false));
                }
                // set max inputs
                if(inputMaxFixed){
                    returnValue.append("\t\tfloat tempInputMax = " + String.valueOf(inputMaxValue) + ";\n");
                }
                else{
                    returnValue.append("\t\tfloat tempInputMax = " + ArduinoCodeGen.variableExpression(inputMaxType, inputMaxAddress, inputMaxBit, true, false, false));
                }
                // set output min
                if(scaleMinFixed){
                    returnValue.append("\t\tfloat tempScaleMin = " + String.valueOf(scaleMinValue) + ";\n");
                }
                else{
                    returnValue.append("\t\tfloat tempScaleMin = " + ArduinoCodeGen.variableExpression(scaleMinType, scaleMinAddress, scaleMinBit, true, false, false));
                }
                // set output max
                if(scaleMaxFixed){
                    returnValue.append("\t\tfloat tempScaleMax = " + String.valueOf(scaleMaxValue) + ";\n");
                }
                else{
                    returnValue.append("\t\tfloat tempScaleMax = " + ArduinoCodeGen.variableExpression(scaleMaxType, scaleMaxAddress, scaleMaxBit, true, false, false));
                }
                // initialize calculations
                returnValue.append("\n");
                returnValue.append("\t\tboolean calculatePlease = true;\n");
                returnValue.append("\t\tfloat tempResult;\n");
                returnValue.append("\n");
                // verify settings
                returnValue.append("\t\tif(tempInputMax == tempInputMin)\n");
                returnValue.append("\t\t\tcalculatePlease = false;\n");
                returnValue.append("\t\tif(tempScaleMin == tempScaleMax)\n");
                returnValue.append("\t\t\tcalculatePlease = false;\n");
                returnValue.append("\t\tif(tempInputMin > tempInputMax)\n");
                returnValue.append("\t\t\tcalculatePlease = false;\n");
                returnValue.append("\t\tif(tempScaleMin > tempScaleMax)\n");
                returnValue.append("\t\t\tcalculatePlease = false;\n");
                returnValue.append("\n");
                // calculate result
                returnValue.append("\t\tif(calculatePlease){\n");
                // Draws a straight line through (inputMin, scaleMin) and (inputMax, scaleMax). For
                // input 4–20, scale 0–100 and source 12: rate = 100/16 = 6.25, offset = 0 − 4×6.25
                // = −25, and result = 12×6.25 − 25 = 50.
                returnValue.append("\t\t\ttempRateCalc =((tempScaleMax - tempScaleMin) / (tempInputMax - tempInputMin));\n");
                returnValue.append("\t\t\ttempOffsetCalc = tempScaleMin - (tempInputMin * tempRateCalc);\n");
                returnValue.append("\t\t\ttempResult = (tempSource * tempRateCalc) + tempOffsetCalc;\n");
                returnValue.append("\t\t}\n");
                returnValue.append("\t\telse\n");
                returnValue.append("\t\t\ttempResult = tempScaleMin;\n");
                returnValue.append("\n");
                // validate result
                returnValue.append("\t\tif(tempResult > tempScaleMax)\n");
                returnValue.append("\t\t\ttempResult = tempScaleMax;\n");
                returnValue.append("\t\telse if(tempResult < tempScaleMin)\n");
                returnValue.append("\t\t\ttempResult = tempScaleMin;\n");
                returnValue.append("\n");
                // set result to output
                switch(outputType){
                    // REAL keeps the float. DINT is cast to int32_t and every other type to
                    // int16_t; both casts truncate toward zero, so 50.9 is stored as 50.
                    case REAL:
                        returnValue.append("\t\t" + ArduinoCodeGen.variableExpression(outputType, outputAddress, outputBit, false, true, false) + " = tempResult;\n");
                        break;
                    case DINT:
                        returnValue.append("\t\t" + ArduinoCodeGen.variableExpression(outputType, outputAddress, outputBit, false, true, false) + " = (int32_t)tempResult;\n");
                        break;
                    default:
                        returnValue.append("\t\t" + ArduinoCodeGen.variableExpression(outputType, outputAddress, outputBit, false, true, false) + " = (int16_t)tempResult;\n");
                        break;
                }
                returnValue.append("\t}\n");
                returnValue.append("}\n");
                break;
        }

        // The body goes to the shared function buffer followed by two spacer lines; the caller
        // receives only the short call string.
        LandSpace.functionCode.append(returnValue.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return commentString.toString();
    }

    /**
     * With subIndex 0, bitIndex 0–5 picks an operand in the order source, input min, input max,
     * scale min, scale max, output. It returns that operand's tag name, or its address label when
     * the name is empty; any other bitIndex gives an empty string. A non-zero subIndex is answered
     * by getNameTag on row index. Constant operands still return their retained name or label, not
     * the constant.
     */
    @Override
    public String formatLabel(int index, int subIndex, int bitIndex) {
        String label = "";

        if(subIndex == 0) {
            // block parameters: return the tag name if set, else the default label
            switch (bitIndex) {
                case 0:
                    label = (!sourceName.equals("")) ? sourceName : sourceLabel;
                    break;
                case 1:
                    label = (!inputMinName.equals("")) ? inputMinName : inputMinLabel;
                    break;
                case 2:
                    label = (!inputMaxName.equals("")) ? inputMaxName : inputMaxLabel;
                    break;
                case 3:
                    label = (!scaleMinName.equals("")) ? scaleMinName : scaleMinLabel;
                    break;
                case 4:
                    label = (!scaleMaxName.equals("")) ? scaleMaxName : scaleMaxLabel;
                    break;
                case 5:
                    label = (!outputName.equals("")) ? outputName : outputLabel;
                    break;
            }
        }
        else {
            // return this subBlock name or default label if exists
            label = subBlocks.get(index).getNameTag(subIndex);
        }

        return label;
    }

    /**
     * When updateAdvance is set, this powers and solves the rung in SIMULATION mode, or
     * de-energizes column 0 of every row otherwise. Every row is then reset. In ADD edit mode, a
     * picked touch inside the contact area then places the selected contact tool on an empty line
     * cell.
     */
    @Override
    public void updateLayout(float delta, boolean isBlockPicked, float blockX, float blockY, int pointerCode, boolean updateAdvance) {
        boolean gotPoint;

        if(updateAdvance){
            // only solve while simulating
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                // energize the first column of every row
                setOutputRow(true);

                // start ladder solve process
                solveLadder();
            }
            else{
                // de-energize the first column of every row
                setOutputRow(false);
            }
        }

        // reset all nodes
        for (RungLine aSubBlock : subBlocks) {
            // Runs on every call, whether or not the rung was solved.
            aSubBlock.resetSubBlocks();
        }

        // see if block should be modified
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // activateSelection is evaluated first, so hitRange is already 15 when blockX is
            // compared; the accepted x window is 0.6 < blockX < 15. In ADD mode, activateSelection
            // runs on every call because it is the first operand.
            if (activateSelection() && isBlockPicked && !LandSpace.addLocked) {
                if (blockX < hitRange && blockX > 0.6f) {
                    // verify active index found from touch
                    int xIn = -1;
                    int yIn = -1;
                    // xIn comes from indexAtY(blockX) and yIn from subBlockIndexAt(blockY). A -1
                    // from either means no cell, and nothing is placed.
                    xIn = indexAtY(blockX);
                    yIn = subBlockIndexAt(blockY);

                    if (xIn > -1 && yIn > -1) {
                        gotPoint = true;
                    } else {
                        gotPoint = false;
                    }

                    // add switch to line if spot is empty
                    if (gotPoint && subBlocks.get(yIn).subBlocks.get(xIn).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        // verify spot is line and nothing is over top of it
                        if (subBlocks.get(yIn).subBlocks.get(xIn).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            // everything checks out so add the bitInput
                            subBlocks.get(yIn).subBlocks.get(xIn).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);

                            // The placement is recorded in LandSpace as tool, pointer code, row
                            // and column. The new contact starts as an INPUT file element at 0, 0.
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = pointerCode;
                            LandSpace.placedLine = yIn;
                            LandSpace.placedColumn = xIn;
                        }
                        // Any empty cell ends the add, even one that is not a LINE and so received
                        // nothing. The edit returns to IDLE and the layout is flagged as changed.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * Module 0, the header, either applies a pending comment and clears commentPending, or, when
     * no comment is pending, loads all six operands from LandSpace. Any other module id resets
     * that element of row blockId.
     */
    @Override
    public void isConnectable(int blockId, int moduleId) {
        // zero id is the block header
        if(moduleId == 0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else
                loadFromLandSpace();
        }
        else{
            subBlocks.get(blockId).resetSubBlock(moduleId);
        }
    }

    /**
     * Elements are drawn row by row. The comment background is drawn last, on top of them, and
     * only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // draw ladder elements
        for(int i = 0; i < subBlocks.size; i++){
            for (LadderElementSprite subBlock : subBlocks.get(i).subBlocks) {
                subBlock.draw(batch);
            }
        }

        if(LandSpace.commentMode)
            commentBackground.draw(batch);
    }

    /**
     * Stores the new bounds and passes them to every row with that row's own index. The comment
     * background is moved with them, shifted right by one scaleFactor unit.
     */
    @Override
    public void reposition(Vector2 startPoint, Vector2 endPoint, int index) {
        startPosition = startPoint;
        endPosition = endPoint;
        baseIndex = index;

        int size = subBlocks.size;

        if(size > 0) {
            for (int i = 0; i < size; i++) {
                subBlocks.get(i).reposition(startPoint, endPoint, i);
            }
        }

        commentBackground.setPositions(
            new Vector2(
                startPoint.x + (1 * LandSpace.scaleFactor),
                startPoint.y),
            new Vector2(
                endPoint.x + (1 * LandSpace.scaleFactor),
                endPoint.y));
    }

    /**
     * Builds the four rows in order: row 0 is the header line with a comment at column 0, rows 1
     * and 2 are body lines, and row 3 is the closing line. Every operand is then set to an INT
     * address: source 0, input min 1, input max 2, scale min 3, scale max 4 and output 5. None is
     * fixed or named, and the comment text starts empty.
     */
    @Override
    protected void initLayout() {
        subBlocks = new Array<>();

        // rung 0 is specialty line
        subBlocks.add(
            new RungLine(
                true,
                false,
                startPosition,
                endPosition,
                subBlockCount,
                region,
                true,
                false,
                true));
        // Row 0 takes whatever subBlockCount already held. The counter is then set to 1, so rows
        // 1–3 get indexes 1, 2 and 3 and the counter ends at 4.
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        // body level
        subBlocks.add(
                new RungLine(
                        false,
                        false,
                        startPosition,
                        endPosition,
                        subBlockCount,
                        region,
                        false,
                        false,
                        true));
        // increase sub block counter
        subBlockCount++;

        // line two is the same as body level
        subBlocks.add(
                new RungLine(
                        false,
                        false,
                        startPosition,
                        endPosition,
                        subBlockCount,
                        region,
                        false,
                        false,
                        true));
        // increase sub block counter
        subBlockCount++;

        // bottom line is special closure line
        subBlocks.add(
                new RungLine(
                        false,
                        true,
                        startPosition,
                        endPosition,
                        subBlockCount,
                        region,
                        false,
                        false,
                        true));
        // increase sub block counter
        subBlockCount++;

        // descriptor of object
        blockType = LandSpace.SubObj.SCP;
        lineStyle = LandSpace.Direction.RIGHT;

        labels = new Array<>();
        editLabels = new Array<>();

        // first subBlock
        sourceType = LandSpace.TypeFile.INT;
        sourceAddress = 0;
        sourceBit = 0;
        // Labels are formatted once here. Names start empty so the labels are shown until
        // refreshDisplay finds a tag name.
        sourceLabel = ArduinoCodeGen.formatAddress(sourceType, sourceAddress, 0, false);
        sourceName = "";

        // second subBlock
        inputMinType = LandSpace.TypeFile.INT;
        inputMinAddress = 1;
        inputMinBit = 0;
        inputMinLabel = ArduinoCodeGen.formatAddress(inputMinType, inputMinAddress, 0, false);
        inputMinName = "";
        inputMinFixed = false;
        inputMinValue = 0.0f;

        // third subBlock
        inputMaxType = LandSpace.TypeFile.INT;
        inputMaxAddress = 2;
        inputMaxBit = 0;
        inputMaxLabel = ArduinoCodeGen.formatAddress(inputMaxType, inputMaxAddress, 0, false);
        inputMaxName = "";
        inputMaxFixed = false;
        inputMaxValue = 0.0f;

        // forth subBlock
        scaleMinType = LandSpace.TypeFile.INT;
        scaleMinAddress = 3;
        scaleMinBit = 0;
        scaleMinLabel = ArduinoCodeGen.formatAddress(scaleMinType, scaleMinAddress, 0, false);
        scaleMinName = "";
        scaleMinFixed = false;
        scaleMinValue = 0.0f;

        // fifth subBlock
        scaleMaxType = LandSpace.TypeFile.INT;
        scaleMaxAddress = 4;
        scaleMaxBit = 0;
        scaleMaxLabel = ArduinoCodeGen.formatAddress(scaleMaxType, scaleMaxAddress, 0, false);
        scaleMaxName = "";
        scaleMaxFixed = false;
        scaleMaxValue = 0.0f;

        // sixth subBlock
        outputType = LandSpace.TypeFile.INT;
        outputAddress = 5;
        outputBit = 0;
        outputLabel = ArduinoCodeGen.formatAddress(outputType, outputAddress, 0, false);
        outputName = "";

        text = "";
        // containsPoint shows wrappedText inside the comment label.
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
     * Snapshots the block before editing. It adds six ArduinoCodeGen records in operand order
     * (source, input min, input max, scale min, scale max, output), then saves the bounds, index,
     * text and every row's save data. onDeselect reads LandSpace lists by these same positions
     * 0–5, so the two orders must change together. Source and output never carry a constant, so
     * they pass false and 0.
     */
    @Override
    public void onSelect() {
        // first subBlock
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(
                sourceType,
                sourceAddress,
                sourceBit,
                sourceName,
                sourceLabel,
                false,
                0f,
                (short) 0);
        // second subBlock
        ArduinoCodeGen.addRecord(
                inputMinType,
                inputMinAddress,
                inputMinBit,
                inputMinName,
                inputMinLabel,
                inputMinFixed,
                inputMinValue,
                (short) 0);
        // third subBlock
        ArduinoCodeGen.addRecord(
                inputMaxType,
                inputMaxAddress,
                inputMaxBit,
                inputMaxName,
                inputMaxLabel,
                inputMaxFixed,
                inputMaxValue,
                (short) 0);
        // forth subBlock
        ArduinoCodeGen.addRecord(
                scaleMinType,
                scaleMinAddress,
                scaleMinBit,
                scaleMinName,
                scaleMinLabel,
                scaleMinFixed,
                scaleMinValue,
                (short) 0);
        // fifth subBlock
        ArduinoCodeGen.addRecord(
                scaleMaxType,
                scaleMaxAddress,
                scaleMaxBit,
                scaleMaxName,
                scaleMaxLabel,
                scaleMaxFixed,
                scaleMaxValue,
                (short) 0);
        // sixth subBlock
        ArduinoCodeGen.addRecord(
                outputType,
                outputAddress,
                outputBit,
                outputName,
                outputLabel,
                false,
                0f,
                (short) 0);

        // save line info
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        // save current line setup
        int rungSize = subBlocks.size;
        if(rungSize > 0) {
            for(int row = 0; row < rungSize; row++){
                // Rows are appended in order. onDeselect restores them only when savedRungs holds
                // exactly one entry per row.
                LandSpace.savedRungs.add(subBlocks.get(row).toSave());
            }
        }
    }

    /**
     * Restores the snapshot in this order: text, then the rows if the counts match, then the six
     * operands from LandSpace lists by position 0–5. Source (0) and output (5) take no fixed flag
     * or constant. clearSubBlocks at the end refreshes every row and then replaces all six names
     * through refreshDisplay.
     */
    @Override
    public void onDeselect() {
        int rungSize = subBlocks.size;
        int recordSize = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        // check that records match the rows
        if(rungSize > 0 && rungSize == recordSize) {
            for(int row = 0; row < rungSize; row++){
                subBlocks.get(row).loadSubBlocks(LandSpace.savedRungs.get(row).subBlockSaves);
            }
        }

        // first subBlock
        sourceType = LandSpace.savedTypes.get(0);
        sourceAddress = LandSpace.savedWords.get(0);
        sourceBit = LandSpace.savedBits.get(0);
        sourceName = LandSpace.nameTags.get(0);
        sourceLabel = LandSpace.variableAddresses.get(0);

        // second subBlock
        inputMinType = LandSpace.savedTypes.get(1);
        inputMinAddress = LandSpace.savedWords.get(1);
        inputMinBit = LandSpace.savedBits.get(1);
        inputMinName = LandSpace.nameTags.get(1);
        inputMinLabel = LandSpace.variableAddresses.get(1);
        inputMinFixed = LandSpace.constantOps.get(1);
        inputMinValue = LandSpace.savedConstants.get(1);

        // third subBlock
        inputMaxType = LandSpace.savedTypes.get(2);
        inputMaxAddress = LandSpace.savedWords.get(2);
        inputMaxBit = LandSpace.savedBits.get(2);
        inputMaxName = LandSpace.nameTags.get(2);
        inputMaxLabel = LandSpace.variableAddresses.get(2);
        inputMaxFixed = LandSpace.constantOps.get(2);
        inputMaxValue = LandSpace.savedConstants.get(2);

        // forth subBlock
        scaleMinType = LandSpace.savedTypes.get(3);
        scaleMinAddress = LandSpace.savedWords.get(3);
        scaleMinBit = LandSpace.savedBits.get(3);
        scaleMinName = LandSpace.nameTags.get(3);
        scaleMinLabel = LandSpace.variableAddresses.get(3);
        scaleMinFixed = LandSpace.constantOps.get(3);
        scaleMinValue = LandSpace.savedConstants.get(3);

        // fifth subBlock
        scaleMaxType = LandSpace.savedTypes.get(4);
        scaleMaxAddress = LandSpace.savedWords.get(4);
        scaleMaxBit = LandSpace.savedBits.get(4);
        scaleMaxName = LandSpace.nameTags.get(4);
        scaleMaxLabel = LandSpace.variableAddresses.get(4);
        scaleMaxFixed = LandSpace.constantOps.get(4);
        scaleMaxValue = LandSpace.savedConstants.get(4);

        // sixth subBlock
        outputType = LandSpace.savedTypes.get(5);
        outputAddress = LandSpace.savedWords.get(5);
        outputBit = LandSpace.savedBits.get(5);
        outputName = LandSpace.nameTags.get(5);
        outputLabel = LandSpace.variableAddresses.get(5);

        clearSubBlocks();
    }

    /**
     * Returns the live arrays that containsPoint refills: the single comment label in comment
     * mode, otherwise the row hits and block labels.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        Array<LabeledPoint> hits;

        if(LandSpace.commentMode)
            hits = editLabels;
        else
            hits = labels;

        return hits;
    }

    /**
     * updateAll runs on every row before refreshDisplay, so the display names are refreshed after
     * the rows.
     */
    @Override
    public void clearSubBlocks() {
        int rungSize = subBlocks.size;
        if(rungSize > 0) {
            for(int row = 0; row < rungSize; row++){
                subBlocks.get(row).updateAll();
            }
        }

        refreshDisplay();
    }

    /**
     * Gives the stored constant for operands 1–4 (input min, input max, scale min, scale max),
     * whether or not that operand is fixed. Index 0, 5 or any other index gives 0.
     */
    @Override
    public float getStart(int index) {
        float value = 0f;

        switch (index) {
            case 1:
                value = inputMinValue;
                break;
            case 2:
                value = inputMaxValue;
                break;
            case 3:
                value = scaleMinValue;
                break;
            case 4:
                value = scaleMaxValue;
                break;
        }

        return value;
    }

    /**
     * Reports whether operand 1–4 is a constant. Any other index, including source 0 and output 5,
     * gives false.
     */
    @Override
    public boolean resetSubBlock(int subIndex) {
        boolean result = false;

        switch (subIndex) {
            case 1:
                result = inputMinFixed;
                break;
            case 2:
                result = inputMaxFixed;
                break;
            case 3:
                result = scaleMinFixed;
                break;
            case 4:
                result = scaleMaxFixed;
                break;
        }

        return result;
    }

    /**
     * Performs the simulated scale when the simulation is not paused. Every contact in columns 1–7
     * of row 0 must pass, using the cached readings. The code then applies the same range checks,
     * linear map and clamp as the generated code, in double precision, and writes the result to
     * the output as a float. If any contact fails, the output is left untouched.
     */
    @Override
    public void setScrollY(float y) {
        if(!LandSpace.simulationPaused) {

            boolean processing = true;

            // look through enable inputs
            for(int i = 1; i < 8; i++){
                switch (subBlocks.get(0).subBlocks.get(i).subObj){
                    case NO:
                        if(!subBlocks.get(0).subBlocks.get(i).checkActiveCached())
                            processing = false;
                        break;
                    case NC:
                        if(subBlocks.get(0).subBlocks.get(i).checkActiveCached())
                            processing = false;
                        break;
                    case RISING:
                        boolean oldRead = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean newRead = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        // newRead && newRead == oldRead is the same as both being true, so, as in
                        // solveLadder, only old false with new true passes.
                        if((!newRead && oldRead) || (newRead && newRead == oldRead) || (!newRead && !oldRead))
                            processing = false;
                        break;
                    case FALLING:
                        oldRead = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        newRead = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if((newRead && !oldRead) || (newRead && oldRead) || (!newRead && !oldRead))
                            processing = false;
                        break;
                }
            }

            // ensure all enables are given true condition before processing
            if(processing){
                // The source is always read from its address. Each limit comes from its constant
                // when fixed, or otherwise from ladderData.
                double localSrc = LandSpace.ladderData.readValue(sourceType, sourceAddress, sourceBit);
                double localInputMin;
                double localInputMax;
                double localScaleMin;
                double localScaleMax;
                double result;

                if(inputMinFixed){
                    localInputMin = inputMinValue;
                }
                else{
                    localInputMin = LandSpace.ladderData.readValue(inputMinType, inputMinAddress, inputMinBit);
                }

                if(inputMaxFixed){
                    localInputMax = inputMaxValue;
                }
                else{
                    localInputMax = LandSpace.ladderData.readValue(inputMaxType, inputMaxAddress, inputMaxBit);
                }

                if(scaleMinFixed){
                    localScaleMin = scaleMinValue;
                }
                else{
                    localScaleMin = LandSpace.ladderData.readValue(scaleMinType, scaleMinAddress, scaleMinBit);
                }

                if(scaleMaxFixed){
                    localScaleMax = scaleMaxValue;
                }
                else{
                    localScaleMax = LandSpace.ladderData.readValue(scaleMaxType, scaleMaxAddress, scaleMaxBit);
                }

                // make sure parameters are set correctly, otherwise return scaled min
                if(localScaleMin > localScaleMax ||
                    localInputMin > localInputMax ||
                    localScaleMin == localScaleMax ||
                    localInputMax == localInputMin){
                    // An invalid range gives the scale minimum, matching the else branch of the
                    // generated code. For example, input min 20 with input max 4 fails the
                    // inverted check.
                    result = localScaleMin;
                }
                else{
                    // Same formula as the generated code. With input 0–1023, scale 0–5 and source
                    // 512: rate = 5/1023 ≈ 0.004888, offset = 0, and result ≈ 2.502.
                    double rate = ((localScaleMax - localScaleMin) / (localInputMax - localInputMin));
                    double offset = localScaleMin - (localInputMin * rate);

                    result = (localSrc * rate) + offset;
                }

                // make sure result is within scale
                if(result > localScaleMax){
                    // The range checks guarantee a positive rate, so a source below input min maps
                    // below scale min and is stored as scale min, and a source above input max is
                    // stored as scale max.
                    result = localScaleMax;
                }
                else if(result < localScaleMin){
                    result = localScaleMin;
                }

                // write result to output
                LandSpace.ladderData.writeValue(outputType, outputAddress, outputBit, (float)result);
            }
        }
    }

    /**
     * Reports every address this block uses to emitAddressForBoards, passing index and sub through
     * unchanged. Each contact in columns 1–7 of row 0 is sent with flag true. Then the source,
     * each limit that is not a constant, and the output are sent with flag false. Fixed limits are
     * skipped because they read no address.
     */
    @Override
    public void setSubBlockValue(int index, int sub, float value) {
        for(int i = 1; i < 8; i++){
            // focus on only enable inputs
            switch(subBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType,
                                                        subBlocks.get(0).subBlocks.get(i).column,
                                                        subBlocks.get(0).subBlocks.get(i).row,
                                                        true,
                                                        index,
                                                        sub);
                    break;
            }
        }

        // source
        ArduinoCodeGen.emitAddressForBoards(sourceType, sourceAddress, sourceBit, false, index, sub);

        // min input
        if(!inputMinFixed) {
            ArduinoCodeGen.emitAddressForBoards(inputMinType, inputMinAddress, inputMinBit, false, index, sub);
        }

        // max input
        if(!inputMaxFixed) {
            ArduinoCodeGen.emitAddressForBoards(inputMaxType, inputMaxAddress, inputMaxBit, false, index, sub);
        }

        // min scale
        if(!scaleMinFixed) {
            ArduinoCodeGen.emitAddressForBoards(scaleMinType, scaleMinAddress, scaleMinBit, false, index, sub);
        }

        // max scale
        if(!scaleMaxFixed) {
            ArduinoCodeGen.emitAddressForBoards(scaleMaxType, scaleMaxAddress, scaleMaxBit, false, index, sub);
        }

        // output
        ArduinoCodeGen.emitAddressForBoards(outputType, outputAddress, outputBit, false, index, sub);
    }

    @Override
    public void toggleSubBlock(int index, int sub) {
    }

    @Override
    public void clearSubBlock(int index, int sub) {
    }

    /**
     * For sub 0, bit 0–5 picks an operand in the usual order and returns its file code; any other
     * bit gives 0. For a non-zero sub, the result is getWord(sub) of row index.
     */
    @Override
    public int findSubBlock(int index, int sub, int bit) {
        int value = 0;

        if(sub != 0){
            // look inside all sub blocks
            value = subBlocks.get(index).getWord(sub);
        }
        else{
            switch (bit) {
                case 0:
                    value = LadderLogic.toFileCode(sourceType);
                    break;
                case 1:
                    value = LadderLogic.toFileCode(inputMinType);
                    break;
                case 2:
                    value = LadderLogic.toFileCode(inputMaxType);
                    break;
                case 3:
                    value = LadderLogic.toFileCode(scaleMinType);
                    break;
                case 4:
                    value = LadderLogic.toFileCode(scaleMaxType);
                    break;
                case 5:
                    value = LadderLogic.toFileCode(outputType);
                    break;
            }
        }

        return value;
    }

    /**
     * Same layout as findSubBlock, but it yields the operand's address, or getBit(sub) of row
     * index for a non-zero sub.
     */
    @Override
    public int countSubBlocks(int index, int sub, int bit) {
        int value = 0;

        if(sub != 0){
            // look inside all sub blocks
            value = subBlocks.get(index).getBit(sub);
        }
        else{
            switch (bit) {
                case 0:
                    value = sourceAddress;
                    break;
                case 1:
                    value = inputMinAddress;
                    break;
                case 2:
                    value = inputMaxAddress;
                    break;
                case 3:
                    value = scaleMinAddress;
                    break;
                case 4:
                    value = scaleMaxAddress;
                    break;
                case 5:
                    value = outputAddress;
                    break;
            }
        }

        return value;
    }

    /**
     * Same layout again, yielding the operand's bit, or getBitEnabled(sub) of row index for a
     * non-zero sub.
     */
    @Override
    public int getSubBlockState(int index, int sub, int bit) {
        int value = 0;

        if(sub != 0){
            // look inside all sub blocks
            value = subBlocks.get(index).getBitEnabled(sub);
        }
        else{
            switch (bit) {
                case 0:
                    value = sourceBit;
                    break;
                case 1:
                    value = inputMinBit;
                    break;
                case 2:
                    value = inputMaxBit;
                    break;
                case 3:
                    value = scaleMinBit;
                    break;
                case 4:
                    value = scaleMaxBit;
                    break;
                case 5:
                    value = outputBit;
                    break;
            }
        }

        return value;
    }

    /**
     * Delegates to activateSubBlock on row index for element sub.
     */
    @Override
    public void removeSubBlock(int index, int sub) {
        subBlocks.get(index).activateSubBlock(sub);
    }

    /**
     * Scans rows from the top and stops at the first row whose indexContaining is not -1,
     * returning (row, element). A result of (-1, -1) means no row contains the point.
     */
    @Override
    public Vector2 getPointAt(float blockX, float blockY) {
        Vector2 value = new Vector2(-1, -1);

        int size = subBlocks.size;
        if(size > 0){
            for(int row = 0; row < size; row++){
                float index = subBlocks.get(row).indexContaining(blockX, blockY);

                if(index != -1){
                    value.x = row;
                    value.y = index;
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Works like getPointAt but uses indexNear. A hit on row 0 also turns a selected sub-rung,
     * coil, negated coil, latch or unlatch into a plain RUNG before returning, so the caller sees
     * RUNG for those choices on the top row.
     */
    @Override
    public Vector2 getCornerPoint(float blockX, float blockY) {
        Vector2 value = new Vector2(-1,-1);

        int size = subBlocks.size;
        if(size > 0){
            for(int row = 0; row < size; row++){
                float index = subBlocks.get(row).indexNear(blockX, blockY);

                // collect corner point and setup replace action
                if(index != -1){
                    value.x = row;
                    value.y = index;

                    if(row == 0){
                        switch(LandSpace.selectedObj){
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

        return value;
    }

    /**
     * Rebuilds both label lists for the given position and always returns true. editLabels gets
     * only the wrapped comment. labels gets the hits each row collects, then fixed text anchored
     * to row 0 columns 9, 8 and 11, then a name line and a value line for each operand.
     */
    @Override
    public boolean containsPoint(float blockX, float blockY) {
        boolean success = true;

        // get edit label
        editLabels.clear();
        editLabels.add(
                new LabeledPoint(
                        6,
                        ArduinoCodeGen.toScreenPosition(
                                blockX,
                                blockY,
                                commentBackground.getPosition()),
                        "/* " + wrappedText + " */"));

        labels.clear();

        // collect hits from every row
        int size = subBlocks.size;

        if(size > 0){
            for(int i = 0; i < size; i++){
                if(subBlocks.get(i).collectHits(blockX, blockY)){
                    labels.addAll(subBlocks.get(i).getHits());
                }
            }
        }

        // title
        Vector2 p = subBlocks.get(0).getPoint(9, blockX, blockY);
        // The point from getPoint is shifted in place. Each label copies p into a new Vector2, so
        // later shifts do not move labels already added.
        p.x -= 2;
        p.y -= 5;
        labels.add(
                new LabeledPoint(
                        0,
                        new Vector2(p.x, p.y),
                        "SCP"));

        // parameter label
        p = subBlocks.get(0).getPoint(9, blockX, blockY);
        // The frame labels step down from column 9's point: 40, then 35 more, then 60 each. This
        // puts Input through Output at offsets −75, −135, −195, −255, −315 and −375.
        p.x -= 44;
        p.y -= 40;
        labels.add(
                new LabeledPoint(
                        3,
                        new Vector2(p.x, p.y),
                        "Scale with Parameters"));

        // parameter frame
        p.y -= 35;
        labels.add(
                new LabeledPoint(
                        3,
                        new Vector2(p.x, p.y),
                        "Input"));

        p.y -= 60;
        labels.add(
                new LabeledPoint(
                        3,
                        new Vector2(p.x, p.y),
                        "Input Min"));

        p.y -= 60;
        labels.add(
                new LabeledPoint(
                        3,
                        new Vector2(p.x, p.y),
                        "Input Max"));

        p.y -= 60;
        labels.add(
                new LabeledPoint(
                        3,
                        new Vector2(p.x, p.y),
                        "Output Min"));

        p.y -= 60;
        labels.add(
                new LabeledPoint(
                        3,
                        new Vector2(p.x, p.y),
                        "Output Max"));

        p.y -= 60;
        labels.add(
                new LabeledPoint(
                        3,
                        new Vector2(p.x, p.y),
                        "Output"));

        // enable
        p = subBlocks.get(0).getPoint(8, blockX, blockY);
        p.x -= 38;
        p.y -= 45;
        labels.add(
                new LabeledPoint(
                        5,
                        new Vector2(p.x, p.y),
                        "EN"));

        // values
        p = subBlocks.get(0).getPoint(11, blockX, blockY);
        p.x += 30;
        p.y -= 75;
        String valueName;

        // first subBlock
        // run first tag label
        valueName = sourceLabel;

        if(!sourceName.equals("")) {
            valueName = sourceName;
        }
        labels.add(
                new LabeledPoint(
                        4,
                        new Vector2(p.x, p.y),
                        valueName));

        // run first tag value
        p.y -= 30;
        // Values are read from ladderData when the labels are built and shown with Java's default
        // string conversion.
        labels.add(
                new LabeledPoint(
                        4,
                        new Vector2(p.x, p.y),
                        LandSpace.ladderData.readValue(sourceType, sourceAddress, sourceBit)+""));

        // second subBlock
        // run second tag label
        p.y -= 30;
        // min input
        if(inputMinFixed){
            // A constant leaves the name line blank and shows its value on the value line, so p
            // ends 60 lower either way and later rows stay aligned. With the source at −75 and
            // −105, input min uses −135 for its name and −165 for its value.
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            inputMinValue+""));
        }
        else{
            valueName = inputMinLabel;

            if(!inputMinName.equals("")) {
                valueName = inputMinName;
            }
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            valueName));

            // run second tag value
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            LandSpace.ladderData.readValue(inputMinType, inputMinAddress, inputMinBit)+""));
        }

        // third subBlock
        // run third tag label
        p.y -= 30;

        // max input
        if(inputMaxFixed){
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            inputMaxValue+""));
        }
        else{
            valueName = inputMaxLabel;

            if(!inputMaxName.equals("")) {
                valueName = inputMaxName;
            }
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            valueName));

            // run third tag value
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            LandSpace.ladderData.readValue(inputMaxType, inputMaxAddress, inputMaxBit)+""));
        }

        // forth subBlock
        // run forth tag label
        p.y -= 30;

        // min output
        if(scaleMinFixed){
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            scaleMinValue+""));
        }
        else{
            valueName = scaleMinLabel;

            if(!scaleMinName.equals("")) {
                valueName = scaleMinName;
            }
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            valueName));

            // run forth tag value
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            LandSpace.ladderData.readValue(scaleMinType, scaleMinAddress, scaleMinBit)+""));
        }

        // fifth subBlock
        // run fifth tag label
        p.y -= 30;

        // max output
        if(scaleMaxFixed){
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            scaleMaxValue+""));
        }
        else{
            valueName = scaleMaxLabel;

            if(!scaleMaxName.equals("")) {
                valueName = scaleMaxName;
            }
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            valueName));

            // run fifth tag value
            p.y -= 30;
            labels.add(
                    new LabeledPoint(
                            4,
                            new Vector2(p.x, p.y),
                            LandSpace.ladderData.readValue(scaleMaxType, scaleMaxAddress, scaleMaxBit)+""));
        }

        // sixth subBlock
        // run sixth tag label
        p.y -= 30;
        // The output always shows a name or address, at −375, and its current value, at −405.
        valueName = outputLabel;

        if(!outputName.equals("")) {
            valueName = outputName;
        }
        labels.add(
                new LabeledPoint(
                        4,
                        new Vector2(p.x, p.y),
                        valueName));

        // run sixth tag value
        p.y -= 30;
        labels.add(
            new LabeledPoint(
                 4,
                 new Vector2(p.x, p.y),
                 LandSpace.ladderData.readValue(outputType, outputAddress, outputBit)+""));

        // success is never set to false, so callers always get true.
        return success;
    }

}
