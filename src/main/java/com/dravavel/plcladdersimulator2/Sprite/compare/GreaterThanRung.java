/*
 * Simulates, draws and exports a ladder "greater than" block built from two rung lines. The upper
 * line holds a left rail at slot 0, up to two contacts at slots 1–2, middle segments at 3–6 and
 * output segments at 7–13; the lower line only shares slots 0 and 3–6. During a simulation scan,
 * updateLayout powers the left rail and evaluateInputs ANDs the contacts, then compares source A
 * against source B or a float constant to energize the output segments, while setScrollY repeats
 * the test on cached contact states and writes the output bit into ladderData. All operand
 * selection, saving and code output pass through static LandSpace fields, so loadSources, onSelect
 * and onDeselect must run while those fields hold this block's data.
 */
package com.dravavel.plcladdersimulator2.Sprite.compare;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.EditAction;
import com.dravavel.plcladdersimulator2.LandSpace.Direction;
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

/**
 * Stores three addresses (file type, word, bit): the output bit, source A and source B, plus the
 * labels shown for the two sources; when useConstant is set, constantValue replaces source B in
 * every comparison, export and board registration.
 */
public class GreaterThanRung extends SubBlockBase {
    //------------
    // Fields
    //------------
    public Array<RungLine> subRungs;
    //------------
    private float hitRange;
    //------------
    private Array<LabeledPoint> labels;
    /**
     * Holds only the comment-editing label rebuilt in containsPoint; getSubBlocks hands it out
     * instead of labels while LandSpace.commentMode is set.
     */
    private Array<LabeledPoint> editLabels;
    //------------
    private TypeFile outputType;
    /**
     * Output word and bit, written by setScrollY into ladderData and by the generated setBitWord
     * calls.
     */
    private int outputWord;
    private int outputBit;
    /**
     * Source A type, word and bit; readValue on this address is the left side of the strict ">"
     * test.
     */
    private TypeFile sourceAType;
    private int sourceAWord;
    private int sourceABit;
    /**
     * User-facing name for source A; an empty string means formatLabel and containsPoint fall back
     * to sourceADefault.
     */
    private String sourceALabel;
    /**
     * For TIMER, COUNTER, CONTROL and SYSTEM files this is the operand label from LandSpace,
     * otherwise the word-level address text built by formatAddress.
     */
    private String sourceADefault;
    /**
     * Source B fields matter only when useConstant is false; loadSources leaves them at their
     * previous values when a constant is chosen.
     */
    private TypeFile sourceBType;
    private int sourceBWord;
    private int sourceBBit;
    private String sourceBLabel;
    private String sourceBDefault;
    /**
     * Selects between constantValue and the source B address as the right side of the comparison.
     */
    private boolean useConstant;
    /**
     * Float right-hand operand; it is kept and returned by getStart even while useConstant is
     * false.
     */
    private float constantValue;

    /**
     * Delegates all construction to SubBlockBase; the fields here are filled by initLayout.
     */
    public GreaterThanRung(com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, Vector2 loc, Vector2 size, int order) {
        super(atlas, loc, size, order);
    }

    //------------
    // SubBlock Methods
    private void evaluateInputs() {
        // Starts true so the enable is an AND over the contacts: slots holding no contact type
        // leave it unchanged, and a rung with no contacts is enabled.
        boolean out = true;
        // Only slots 1 and 2 of the upper line can hold contacts; slot 0 is the left rail.
        for (int i = 1; i < 3; i++) {
            switch (subRungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    // A normally open contact passes power only while its address is active; a
                    // normally closed one only while it is inactive.
                    if (!subRungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        out = false;
                    }
                    break;
                case NC:
                    if (subRungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        out = false;
                    }
                    break;
                case RISING: {
                    // Rising (Positive) Edge Detection
                    boolean wasOn = subRungs.get(0).subBlocks.get(i).getActiveNow(); // Previous scan state
                    // The earlier state is read before checkActiveNow is called, and the pair is
                    // compared below.
                    boolean isOn  = subRungs.get(0).subBlocks.get(i).checkActiveNow(); // Current state

                    // Edge: transition from OFF to ON
                    if ((!isOn && wasOn) || (isOn && wasOn) || (!isOn && !wasOn)) {
                        out = false;  // Detector is OFF
                    }
                    break;
                }
                case FALLING: {
                   // Falling (Negative) Edge Detection
                    boolean wasOn = subRungs.get(0).subBlocks.get(i).getActiveNow(); // Previous scan state
                    boolean isOn  = subRungs.get(0).subBlocks.get(i).checkActiveNow(); // Current state

                    // Edge: transition from ON to OFF
                    if ((isOn && !wasOn) || (isOn && wasOn) || (!isOn && !wasOn)) {
                        out = false;  // Detector is OFF
                    }
                    break;
                }
            }
            // Each slot is drawn with the running result, so power flows left to right: if slot 1
            // is an open NO contact, out is already false and slot 2 is drawn unpowered even when
            // its own condition holds.
            subRungs.get(0).subBlocks.get(i).setEnergized(out);
        }
        // Update the middle section
        setMiddlePower(out);
        // The comparison runs only with the enable on; otherwise the seven output segments are
        // forced off without reading either source.
        if (out) {
            evaluateComparison();
        } else {
            setOutputPower(false);
        }
    }

    /**
     * Uses a strict ">" so equal values give false: A=5 against B=5 stays off, while A=5 against a
     * constant of 4.5 energizes the output segments; only the drawn power changes, not the stored
     * bit.
     */
    private void evaluateComparison() {
        boolean out = false;
        if (LandSpace.ladderData.readValue(sourceAType, sourceAWord, sourceABit) > 
            ((useConstant)? constantValue : LandSpace.ladderData.readValue(sourceBType, sourceBWord, sourceBBit))) {
            out = true;
        }
        setOutputPower(out); // Output
    }

    /**
     * Copies three operand picks out of LandSpace; for each one, the filter, address and element
     * are set, lookup is called, and selectedFileType is read straight after, so the captured type
     * belongs to that operand's lookup.
     */
    private void loadSources() {
        // >> Output
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        outputType = LandSpace.selectedFileType;
        outputWord = LandSpace.op1WordOrig;
        outputBit = LandSpace.op1IndexOrig;
        // Puts the output address back into the shared selection fields before slot 13, the last
        // output segment, is reset.
        LandSpace.selectedAddress = outputWord;
        LandSpace.selectedElement = outputBit;
        subRungs.get(0).resetSubBlock(13);
        // >> Source A
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        sourceAType = LandSpace.selectedFileType;
        sourceAWord = LandSpace.op2WordOrig;
        sourceABit = LandSpace.op2IndexOrig;
        //------------
        // Setting the default operand
        switch (sourceAType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                sourceADefault = LandSpace.op2Label;
                break;
            default:
                // Bit 0 and false are passed, giving the word-level address text that the block
                // displays by default.
                sourceADefault = ArduinoCodeGen.formatAddress(sourceAType, sourceAWord, 0, false);
                break;
        }
        // Set the user defined label
        sourceALabel = LandSpace.selectedAddressText;
        // With a constant, only useConstant and constantValue change; the source B fields and
        // labels keep whatever they held before.
        if (LandSpace.useConstant1) {
            // If a constant was used, the float number override the sourceB source
            useConstant = true;
            constantValue = LandSpace.constantA; 
        } else {
            // If a variable was used, store the file information
            useConstant = false;
            // >> Source B
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            sourceBType = LandSpace.selectedFileType;
            sourceBWord = LandSpace.op3WordOrig;
            sourceBBit = LandSpace.op3IndexOrig;
            //------------
            // Setting the default operand
            switch (sourceBType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    sourceBDefault = LandSpace.op3Label;
                    break;
                default:
                    sourceBDefault = ArduinoCodeGen.formatAddress(sourceBType, sourceBWord, 0, false);
                    break;
            }
            // Set the user defined label
            sourceBLabel = LandSpace.selectedAddressText;
        }
        // clearSubBlocks ends by calling refreshLabels, which replaces both label texts captured
        // above with the names stored in ladderData, or with empty strings.
        clearSubBlocks();
    }

    /**
     * Linear scan with exact Vector3 equality; an empty list yields true, and the loop keeps going
     * after a match without changing the result.
     */
    private boolean isUniquePoint(Array<Vector3> dataPoints, Vector3 address) {
        boolean unique = true;
        int size = dataPoints.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (address.equals(dataPoints.get(i))) {
                    unique = false;
                }
            }
        }
        return unique;
    }

    /**
     * Sets slot 0, the left rail, on every sub-line.
     */
    private void setLeftPower(boolean power) {
        int size = subRungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                subRungs.get(i).subBlocks.get(0).setEnergized(power); // Settings the Left Power Rail
            }
        }
    }

    /**
     * Slots 3 through 6 inclusive on both lines; this needs at least two sub-lines, as initLayout
     * creates.
     */
    private void setMiddlePower(boolean power) {
        for (int i = 3; i < 7; i++) {
            subRungs.get(0).subBlocks.get(i).setEnergized(power); // Upper Line
            subRungs.get(1).subBlocks.get(i).setEnergized(power); // Lower Line
        }
    }

    /**
     * Slots 7 through 13 inclusive, seven segments on the upper line only; slot 13 is the one
     * whose address is set in loadSources.
     */
    private void setOutputPower(boolean power) {
        for (int i = 7; i <= 13; i++) {
            subRungs.get(0).subBlocks.get(i).setEnergized(power); // Upper Line Only
        }
    }

    //------------
    // Contact Methods
    public boolean isContactTool() {
        // Besides answering, this sets hitRange to 15 for contact tools and leaves it unchanged
        // otherwise; updateLayout calls it first in its && chain, so hitRange is set before x is
        // compared against it.
        boolean inputTool = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15;
                inputTool = true;
                break;
        }
        return inputTool;
    }

    //------------
    // Shared Methods
    public void refreshLabels() {
        // >> Source A
        if (LandSpace.ladderData.hasName(sourceAType, sourceAWord)) {
            // The name is read right after the hasName query for the same address; an unnamed
            // address yields an empty label, which the display code treats as "use the default
            // text". Source B is looked up even when a constant is in use.
            sourceALabel = LandSpace.ladderData.getName();
        } else {
            sourceALabel = "";
        }
        // >> Source B
        if (LandSpace.ladderData.hasName(sourceBType, sourceBWord)) {
            sourceBLabel = LandSpace.ladderData.getName();
        } else {
            sourceBLabel = "";
        }
    }

    /**
     * Builds an Arduino function named "grtR" + xIndex + "r" + yIndex, adds its prototype to
     * LandSpace.prototypeCode and its body to LandSpace.functionCode, and returns only the call
     * fragment for the caller's loop; for xIndex=2, yIndex=0 the function is grtR2r0 and the
     * fragment calls grtR2r0(); under if(!inJump).
     */
    @Override
    public String describeValue(int xIndex, int yIndex, float w) {
        StringBuilder com = new StringBuilder();
        StringBuilder subCom = new StringBuilder();
        StringBuilder buffer = new StringBuilder();
        // records and codeTokens grow together, since a token is added only when its record is
        // new, so index i in one matches index i in the other in the declaration loop below.
        Array<Vector3> records = new Array<Vector3>();
        Array<String> codeTokens = new Array<String>();
        Array<String> enableLines = new Array<String>();
        TypeFile fileType;
        int fileCode;
        char fileLetter;
        int col;
        int row;
        String code = new String();
        boolean active;
        boolean isNew;
        // Function header
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // Example header: "void grtR2r0(){", with "void grtR2r0();" plus a newline added
                // to the prototypes.
                buffer.append("void grtR" + xIndex + "r" + yIndex + "(){");
                LandSpace.prototypeCode.append("void grtR" + xIndex + "r" + yIndex + "();");
                LandSpace.prototypeCode.append("\n");
                // Top level fragment: delegate to subfunction
                subCom.append("\t");
                subCom.append("if(!inJump)");
                subCom.append("\n");
                subCom.append("\t");
                subCom.append("\t");
                subCom.append("\t");
                subCom.append("grtR" + xIndex + "r" + yIndex + "();");
            break;
        }
        //------------
        // Function body
        buffer.append(" \n");
        buffer.append(" \n");
        //------------
        // Top Rung
        for (int i = 1; i < 3; i++) {
            // Only contacts generate code
            active = false;
            switch (subRungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    active = true;
                    break;
            }
            if (active) {
                fileType = subRungs.get(0).subBlocks.get(i).fileType;
                // The file letter names the generated variable, while the numeric file code is the
                // first argument passed to getBitWord.
                fileLetter = LadderLogic.toFileLetter(fileType);
                fileCode = LadderLogic.toFileCode(fileType);
                col = subRungs.get(0).subBlocks.get(i).column;
                row = subRungs.get(0).subBlocks.get(i).row;
                isNew = false;
                // Generate Code Token Block
                switch (subRungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                    // A contact address used twice is declared once but still appears twice in the
                    // expression; with NO and NC both on column 3 row 1 of one file there is one
                    // "<letter>3_1" declaration and the enable becomes " <letter>3_1 &
                    // !<letter>3_1".
                    if (isUniquePoint(records, new Vector3(fileCode, col, row))) {
                        records.add(new Vector3(fileCode, col, row));
                        isNew = true;
                    }
                    code = String.valueOf(fileLetter) + col + "_" + row;
                    if (isNew) {
                        codeTokens.add(code);
                    }
                    // Terms are joined with " &", which acts as a logical AND on bool values in
                    // the generated C++.
                    if (com.length() > 0) {
                        com.append(" &");
                    }
                    // NO contributes the bare token; the NC case below adds "!" in front of the
                    // same token.
                    com.append(" " + code);
                    break;
                    case NC:
                    if (isUniquePoint(records, new Vector3(fileCode, col, row))) {
                        records.add(new Vector3(fileCode, col, row));
                        isNew = true;
                    }
                    code = String.valueOf(fileLetter) + col + "_" + row;
                    if (isNew) {
                        codeTokens.add(code);
                    }
                    if (com.length() > 0) {
                        com.append(" &");
                    }
                    com.append(" !" + code);
                    break;
                    case RISING:
                    // Edge contacts get their own slot code from getSlotCode, so their record
                    // differs from a plain contact on the same address, and the token gets the
                    // suffix "rs" ("fl" for falling).
                    fileCode = LadderLogic.getSlotCode(fileCode, true);
                    if (isUniquePoint(records, new Vector3(fileCode, col, row))) {
                        records.add(new Vector3(fileCode, col, row));
                        isNew = true;
                    }
                    code = String.valueOf(fileLetter) + col + "_" + row + "rs";
                    if (isNew) {
                        codeTokens.add(code);
                    }
                    if (com.length() > 0) {
                        com.append(" &");
                    }
                    com.append(" " + code);
                    break;
                    case FALLING:
                    fileCode = LadderLogic.getSlotCode(fileCode, false);
                    if (isUniquePoint(records, new Vector3(fileCode, col, row))) {
                        records.add(new Vector3(fileCode, col, row));
                        isNew = true;
                    }
                    code = String.valueOf(fileLetter) + col + "_" + row + "fl";
                    if (isNew) {
                        codeTokens.add(code);
                    }
                    if (com.length() > 0) {
                        com.append(" &");
                    }
                    com.append(" " + code);
                    break;
                }
            }
        }
        // With terms present, the line becomes "bool eF = " plus the terms and a semicolon, for
        // example "bool eF =  <letter>3_1;", with a double space because every term starts with
        // one.
        if (com.length() > 0) {
            // Add the enable expression
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    com.insert(0, "bool eF = ");
                    com.append(";");
                break;
            }
            enableLines.add(com.toString());
        } else {
            // Add the enable expression without connections on both sides
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    com.append("bool eF = true;");
                break;
            }
            enableLines.add(com.toString());
        }

        //------------
        // Add the variable definition
        int size = records.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                fileCode = (int) records.get(i).x;
                col = (int) records.get(i).y;
                row = (int) records.get(i).z;
                buffer.append("\t");
                // Check what language is exporting
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // Each declaration reads its bit at run time with getBitWord(fileCode,
                        // column, row) before the enable line uses it.
                        buffer.append("bool " + codeTokens.get(i) + " = getBitWord(" + fileCode + ", " + col + ", " + row + ");");
                        break;
                    case MICROPYTHON:
                        buffer.append(codeTokens.get(i) + " = getBitWord(" + fileCode + ", " + col + ", " + row + ")");
                        break;
                }
                // Append the new line character
                buffer.append("\n");
            }
        }

        //------------
        // Add the enable lines
        size = enableLines.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                buffer.append("\t");
                buffer.append(enableLines.get(i));
                buffer.append("\n"); // Append the new line character
            }
        }

        //------------
        // Add the Sub Commands
        switch (LandSpace.targetLanguage) {
            // The comparison and both setBitWord branches sit inside if(eF), so a false enable
            // leaves the output bit untouched, as in setScrollY.
            case ARDUINO:
                buffer.append("\tif(eF){\n");
                // Fill in the first source
                buffer.append("\t\tfloat tempSource = " + ArduinoCodeGen.variableExpression(sourceAType, sourceAWord, sourceABit, true, false, false));
                if (useConstant) {
                    // String.valueOf renders the float as Java does, so 2.5 becomes "2.5" and 3
                    // becomes "3.0", both valid C++ literals.
                    buffer.append("\t\tfloat tempSourceB = " + String.valueOf(constantValue) + ";\n");
                } else {
                    buffer.append("\t\tfloat tempSourceB = " + ArduinoCodeGen.variableExpression(sourceBType, sourceBWord, sourceBBit, true, false, false));
                }
                // Check the logic
                fileCode = LadderLogic.toFileCode(outputType);
                // Strict ">" here matches the simulator, so equal values write false.
                buffer.append("\t\tif(tempSource > tempSourceB)\n");
                    buffer.append("\t\t\tsetBitWord(" + fileCode + ", " + outputWord + ", " + outputBit + ", true);\n");
                buffer.append("\t\telse\n");
                    buffer.append("\t\t\tsetBitWord(" + fileCode + ", " + outputWord + ", " + outputBit + ", false);\n");
                buffer.append("\t}\n");
                buffer.append("}\n"); // End Bracket
                break;
        }

        //------------
        // Save this Code
        LandSpace.functionCode.append(buffer.toString()); 
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return subCom.toString();
    }

    @Override
    public String formatLabel(int side, int yIndex, int xIndex) {
        // yIndex other than 0 asks sub-line "side" for its name tag; on yIndex 0, xIndex 0 picks
        // source A and 1 picks source B, each preferring the user label over the default text, and
        // any other xIndex gives "".
        String out = "";
        if (yIndex != 0) {
            out = subRungs.get(side).getNameTag(yIndex);
        } else {
            switch (xIndex) {
                // Source A
                case 0:
                    if (!sourceALabel.equals("")) {
                        out = sourceALabel;
                    } else {
                        out = sourceADefault;
                    }
                break;
                // Source B
                case 1:
                    if (!sourceBLabel.equals("")) {
                        out = sourceBLabel;
                    } else {
                        out = sourceBDefault;
                    }
                break;
            }
        }
        return out;
    }

    //------------
    // Block Methods
    @Override
    public void updateLayout(float dt, boolean clicked, float x, float y, int block, boolean scan) {
        // Only scan passes touch power: in simulation the left rail is powered and the inputs are
        // evaluated, otherwise the rail is unpowered; the sub-block reset below runs on every
        // call.
        if (scan) {
            if (LandSpace.menuAction.equals(MenuAction.SIMULATION)) {
                // Simulation Mode
                setLeftPower(true); // Update power to the left bus
                evaluateInputs();
            } else {
                // Editor Mode
                setLeftPower(false); // Update power to the left bus
            }
        }
        // Subrungs
        for (RungLine sub : subRungs) {
            sub.resetSubBlocks();
        }
        //------------
        // EDITOR
        //------------
        // New Rung
        if (LandSpace.editAction.equals(EditAction.ADD)) {
            // Remember the current action
            LandSpace.postEditAction = LandSpace.editAction;
            // Input Tool
            if (isContactTool() && clicked && LandSpace.insertLocked != true) {
                // Check the hit range
                if (x < hitRange && x > 0.6f) {
                    // Column
                    int xIndex = indexAtY(x);
                    // Rung
                    int yIndex = subBlockIndexAt(y);
                    // A click counts only inside 0.6 < x < hitRange, and both indices must be
                    // non-negative. A contact goes only into an empty slot that is a plain LINE,
                    // with INPUT address 0/0. The edit returns to IDLE and is marked for saving
                    // whenever the slot is empty, even if it is not a LINE.
                    if (xIndex > -1 && yIndex > -1) {
                        // Replace the SubBlock with a Contact 
                        if (subRungs.get(yIndex).subBlocks.get(xIndex).getSubObj().equals(SubObj.NOTHING)) {
                            // Check the Subblock is a line
                            if (subRungs.get(yIndex).subBlocks.get(xIndex).getLineObj().equals(SubLineObj.LINE)) {
                                // Insert the SubBlock
                                subRungs.get(yIndex).subBlocks.get(xIndex).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                                // Update the last action
                                LandSpace.placedTool = LandSpace.selectedTool;
                                // Store the location of the insertion
                                LandSpace.selectedLine = block;
                                // Records where the contact landed, for later editing steps.
                                LandSpace.placedLine = yIndex;
                                LandSpace.placedColumn = xIndex;
                            }
                            // Return to idle
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            // Save Now
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int yIndex, int xIndex) {
        // Index 0 is the block itself: a pending comment is applied and its flag cleared first,
        // otherwise the operand picks are loaded from LandSpace; any other index resets that
        // single sub-block of line yIndex.
        if (xIndex == 0) {
            if (LandSpace.commentPending) {
                // Apply the edited comment
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                // Copy data into this class
                loadSources();
            }
        } else {
            // Update this Subrung
            subRungs.get(yIndex).resetSubBlock(xIndex);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // Draws every sub-block of every line, then the comment background only in comment mode.
        int size = subRungs.size;
        for (int i = 0; i < size; i++) {
            for (LadderElementSprite sub : subRungs.get(i).subBlocks) {
                sub.draw(batch);
            }
        }
        // Draw the comment if it is set to visible
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 origin, Vector2 size, int order) {
        // Each sub-line is repositioned with its own index i rather than the block order; the
        // comment background is shifted right by one scaleFactor at both ends.
        startPosition = origin;
        endPosition = size;
        baseIndex = order;
        // Subrungs
        int rungs = subRungs.size;
        if (rungs > 0) {
            for (int i = 0; i < rungs; i++) {
                subRungs.get(i).reposition(origin, size, i);
            }
        }
        // Comment
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1, startPosition.y), new Vector2(endPosition.x + LandSpace.scaleFactor * 1, endPosition.y));
    }

    @Override
    public boolean resetSubBlock(int index) {
        // Index 0 reports whether the constant replaces source B; every other index gives false.
        boolean out = false;
        switch (index) {
            case 0:
                if (useConstant) {
                    out = true;
                }
            break;
        }
        return out;
    }

    @Override
    public float getStart(int index) {
        // Index 0 returns constantValue even when useConstant is false; every other index returns
        // 0.
        float out = 0f;
        switch (index) {
            case 0:
                out = constantValue;
            break;
        }
        return out;
    }

    @Override
    public int findSubBlock(int side, int yIndex, int xIndex) {
        // yIndex other than 0 reads a word from sub-line "side"; on yIndex 0 it returns the
        // numeric file code of source A (xIndex 0) or source B (xIndex 1), and 0 for any other
        // xIndex.
        int out = 0;
        if (yIndex != 0) {
            out = subRungs.get(side).getWord(yIndex);
        } else {
            switch (xIndex) {
                case 0:
                    // Retrieve the file code
                    out = LadderLogic.toFileCode(sourceAType);
                break;
                case 1:
                    // Retrieve the file code
                    out = LadderLogic.toFileCode(sourceBType);
                break;
            }
        }
        return out;
    }

    @Override
    public void setScrollY(float y) {
        // Repeats the enable logic of evaluateInputs using cached contact states and leaves drawn
        // power alone. When paused, or when the enable is false, nothing is written, so the output
        // bit keeps its last value.
        boolean out = false;
        if (!LandSpace.simulationPaused) {
            // Set the left rail to enable based on the Rung
            out = true;
            for (int i = 1; i < 3; i++) {
                switch (subRungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!subRungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            out = false;
                        }
                        break;
                    case NC:
                        if (subRungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            out = false;
                        }
                        break;
                    case RISING: {
                        // Rising (Positive) Edge Detection
                        boolean wasOn = subRungs.get(0).subBlocks.get(i).getActiveCached(); // Previous scan state
                        boolean isOn  = subRungs.get(0).subBlocks.get(i).checkActiveCached(); // Current state

                        // Edge: transition from OFF to ON
                        if ((!isOn && wasOn) || (isOn && wasOn) || (!isOn && !wasOn)) {
                            out = false;  // Detector is OFF
                        }
                        break;
                    }
                    case FALLING: {
                    // Falling (Negative) Edge Detection
                        boolean wasOn = subRungs.get(0).subBlocks.get(i).getActiveCached(); // Previous scan state
                        boolean isOn  = subRungs.get(0).subBlocks.get(i).checkActiveCached(); // Current state

                        // Edge: transition from ON to OFF
                        if ((isOn && !wasOn) || (isOn && wasOn) || (!isOn && !wasOn)) {
                            out = false;  // Detector is OFF
                        }
                        break;
                    }
                }
            }
            // With the enable on, the strict comparison result is stored in the output bit, for
            // example A=7 against B=3 sets it true and A=3 against B=3 sets it false.
            if (out) {
                boolean result = false;
                if (LandSpace.ladderData.readValue(sourceAType, sourceAWord, sourceABit) > 
                    ((useConstant)? constantValue : LandSpace.ladderData.readValue(sourceBType, sourceBWord, sourceBBit))) {
                    result = true;
                }
                // Write the result to the output bit
                LandSpace.ladderData.setBit(outputType, outputWord, outputBit, result);
            }
        }
    }

    //------------
    // No-op methods
    @Override
    public void toggleSubBlock(int xIndex, int yIndex) { }

    @Override
    public void setSubBlockValue(int xIndex, int yIndex, float w) {
        // >> Inputs
        for (int i = 1; i < 3; i++) {
            switch (subRungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subRungs.get(0).subBlocks.get(i).fileType, subRungs.get(0).subBlocks.get(i).column, subRungs.get(0).subBlocks.get(i).row, true, xIndex, yIndex); // Add to the register for board creation
                break;
            }
        }
        // >> Output
        ArduinoCodeGen.emitAddressForBoards(outputType, outputWord, outputBit, true, xIndex, yIndex); // Add to the register for board creation
        // >> Source A
        ArduinoCodeGen.emitAddressForBoards(sourceAType, sourceAWord, sourceABit, false, xIndex, yIndex); // Add to the register for board creation
        // >> Source B
        if (!useConstant) {
            ArduinoCodeGen.emitAddressForBoards(sourceBType, sourceBWord, sourceBBit, false, xIndex, yIndex); // Add to the register for board creation
        }
    }

    @Override
    public int countSubBlocks(int xIndex, int yIndex, int w) {
        // Here xIndex selects the sub-line and w selects the operand: w 0 gives source A's word, 1
        // gives source B's word, and any other value gives 0.
        int out = 0;
        if (yIndex != 0) {
            out = subRungs.get(xIndex).getBit(yIndex);
        } else {
            switch (w) {
                case 0:
                    out = sourceAWord;
                break;
                case 1:
                    out = sourceBWord;
                break;
            }
        }
        return out;
    }

    @Override
    public void removeSubBlock(int xIndex, int yIndex) {
        // Delegates to sub-line xIndex, passing yIndex as the slot.
        subRungs.get(xIndex).activateSubBlock(yIndex);
    }

    @Override
    public int getSubBlockState(int xIndex, int yIndex, int w) {
        // Same layout as countSubBlocks but returns bits: w 0 gives source A's bit, 1 gives source
        // B's bit.
        int out = 0;
        if (yIndex != 0) {
            out = subRungs.get(xIndex).getBitEnabled(yIndex);
        } else {
            switch (w) {
                case 0:
                    out = sourceABit;
                break;
                case 1:
                    out = sourceBBit;
                break;
            }
        }
        return out;
    }
    
    @Override
    public void clearSubBlock(int xIndex, int yIndex) { }

    @Override
    public Vector2 getPointAt(float x, float y) {
        // Returns the first sub-line whose indexContaining is not -1, as (line, value), or (-1,
        // -1) when nothing contains the point.
        Vector2 inf = new Vector2(-1, -1);
        int size = subRungs.size;
        if (size > 0) {
            float value;
            for (int i = 0; i < size; i++) {
                value = subRungs.get(i).indexContaining(x, y);
                if (value != -1) {
                    inf.x = i; // Column Index
                    inf.y = value; // Y-Value
                    break;
                }
            }
        }
        return inf;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        // Besides locating the point, this rewrites LandSpace.selectedObj: on the upper line a
        // chosen SUB_RUNG, COIL, NEGATE_COIL, LATCH or UNLATCH becomes RUNG, so only a plain rung
        // segment goes there.
        Vector2 inf = new Vector2(-1, -1);
        int size = subRungs.size;
        if (size > 0) {
            float value;
            for (int i = 0; i < size; i++) {
                value = subRungs.get(i).indexNear(x, y);
                if (value != -1) {
                    inf.x = i;
                    inf.y = value;
                    // The upper rung only accepts a plain rung
                    if (i == 0) {
                        // Check the object to insert
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                // >> Append the Rung
                                LandSpace.selectedObj = SubObj.RUNG;
                            break;
                        }
                    }
                    // Exit the loop
                    break;
                }
            }
        }
        return inf;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Both label lists are rebuilt from scratch on every call; the fixed block labels are
        // added whether or not a sub-line was hit, and the return value is true only if some
        // sub-line reported hits.
        boolean isActive = false; // Not Active
        // Special LabeledPoint for Comment Editing Window
        editLabels.clear();
        // Label kind 6 carries the comment text wrapped in C comment markers at the comment
        // background's screen position.
        editLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()),
            "/* " + wrappedText + " */"));
        //------------
        // Normal Workflow Labels
        labels.clear();
        int size = subRungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (subRungs.get(i).collectHits(x, y)) {
                    labels.addAll(subRungs.get(i).getHits());
                    isActive = true;
                }
            }
        }
        // >> GRT Command
        Vector2 q = subRungs.get(0).getPoint(4, x, y);
        // The command code is placed from slot 4's point, moved 2 left and 5 down.
        q.x -= 2f;
        q.y -= 5f;
        labels.add(new LabeledPoint(0, new Vector2(q.x, q.y), 
            "GRT")); // Command Code
        // >> Block Label
        Vector2 p = subRungs.get(0).getPoint(4, x, y);
        // The block title starts 44 left and 40 down from slot 4; the two row names then drop 35
        // and a further 60.
        p.x -= 44f;
        p.y -= 40f;
        labels.add(new LabeledPoint(3, new Vector2(p.x, p.y), 
            "Greater Than (A>B)")); // Block Type
        // >> Rows
        p.y -= 35f; // Drop down for the next Label
        labels.add(new LabeledPoint(3, new Vector2(p.x, p.y), 
            "Source A")); // Input
        p.y -= 60f; // Drop down for the next Label
        labels.add(new LabeledPoint(3, new Vector2(p.x, p.y), 
            "Source B")); // Input
        // >> Enable Label
        Vector2 center = subRungs.get(0).getPoint(3, x, y);
        center.x -= 38f;
        center.y -= 45f;
        labels.add(new LabeledPoint(5, new Vector2(center.x, center.y), 
            "EN")); // Input
        //------------
        // >> Labeled Points
        Vector2 n = subRungs.get(0).getPoint(6, x, y);
        n.x += 30f;
        n.y -= 75f;
        // Source A
        String bObjA = sourceADefault;
        if (!sourceALabel.equals("")) {
            bObjA = sourceALabel;
        }
        labels.add(new LabeledPoint(4, new Vector2(n.x, n.y), 
            bObjA)); // Input
        n.y -= 30f; // Drop down for the next Label
        labels.add(new LabeledPoint(4, new Vector2(n.x, n.y), 
            "" + LandSpace.ladderData.readValue(sourceAType, sourceAWord, sourceABit))); // Input
        // With a constant, this drop and the next place the constant 90 below the anchor, the same
        // row as source B's value; otherwise source B's name sits at 60 and its value at 90.
        n.y -= 30f; // Drop down for the next Label
        // Source B
        if (useConstant) {
            n.y -= 30f; // Drop down for the next Label
            labels.add(new LabeledPoint(4, new Vector2(n.x, n.y), 
                "" + constantValue)); // Input
        } else {
            String bObjB = sourceBDefault;
            if (!sourceBLabel.equals("")) {
                bObjB = sourceBLabel;
            }
            labels.add(new LabeledPoint(4, new Vector2(n.x, n.y), 
                bObjB)); // Input
            n.y -= 30f; // Drop down for the next Label
            labels.add(new LabeledPoint(4, new Vector2(n.x, n.y), 
                "" + LandSpace.ladderData.readValue(sourceBType, sourceBWord, sourceBBit))); // Input
        }
        return isActive;
    }

    //------------
    // Block Methods
    @Override
    protected void initLayout() {
        // Set the Subrungs
        subRungs = new Array<RungLine>();
        // The upper line is created with the current subBlockCount, which is then reset to 1 for
        // the lower line and left at 2 afterwards.
        subRungs.add(new RungLine(true, false, startPosition, endPosition, 
            subBlockCount, region, true, true, false));
        // Increase the index
        subBlockCount = 1;
        // Set the Notes
        subRungs.get(0).setSubObj(0, SubObj.COMMENT);
        subRungs.add(new RungLine(false, true, startPosition, endPosition,
            subBlockCount, region, false, false, false));
        subBlockCount++; // Increment the index
        blockType = SubObj.GRT;
        // Data Holders
        lineStyle = Direction.LEFT;
        labels = new Array<LabeledPoint>();
        editLabels = new Array<LabeledPoint>();
        // Load the defaults into the data points
        outputType = TypeFile.OUTPUT;
        outputWord = 0;
        outputBit = 0;
        sourceAType = TypeFile.INT;
        sourceAWord = 0;
        sourceABit = 0;
        sourceALabel = "";
        sourceADefault = ArduinoCodeGen.formatAddress(sourceAType, sourceAWord, 0, false);
        sourceBType = TypeFile.INT;
        sourceBWord = 1;
        sourceBBit = 0;
        sourceBLabel = "";
        sourceBDefault = ArduinoCodeGen.formatAddress(sourceBType, sourceBWord, 0, false);
        useConstant = false;
        constantValue = 0f;
        refreshLabels();
        //------------
        // Comment
        //------------
        text = "";
        // The comment starts empty, and its wrapped form is what containsPoint shows in comment
        // mode.
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh() { }

    @Override
    public boolean isEditable() {
        // Always false.
        return false;
    }

    @Override
    public void onSelect() {
        // Records are added in the fixed order output, source A, source B, the same order in which
        // onDeselect reads indices 0, 1 and 2 of the saved lists.
        ArduinoCodeGen.clearRecords();
        // >> Output
        ArduinoCodeGen.addRecord(outputType, outputWord, outputBit, subRungs.get(0).getNameTag(13),
            subRungs.get(0).getVariableAddress(13), false, 0f, (short) 0);
        // >> Source A
        ArduinoCodeGen.addRecord(sourceAType, sourceAWord, sourceABit, sourceALabel,
            sourceADefault, false, 0f, (short) 0);
        // >> Source B
        ArduinoCodeGen.addRecord(sourceBType, sourceBWord, sourceBBit, sourceBLabel,
            sourceBDefault, useConstant, constantValue, (short) 0);
        //------------
        // SAVING
        //------------
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        // Rungs
        int rungs = subRungs.size;
        // Each sub-line's save is appended to savedRungs; the list is not cleared here.
        if (rungs > 0) {
            for (int i = 0; i < rungs; i++) {
                LandSpace.savedRungs.add(subRungs.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        //------------
        // Check the Size of the Records
        //------------
        if (LandSpace.savedTypes.size >= 3) {
            //------------
            // LOADING
            //------------
            int size = subRungs.size;
            // Sub-line contents are restored only when the saved count equals the current count;
            // the operand data below is restored either way.
            int loadSize = LandSpace.savedRungs.size;
            // Comment
            setText(LandSpace.savedText);
            // Rungs
            if (size > 0 && size == loadSize) {
                for (int i = 0; i < size; i++) {
                    subRungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
                }
            }
            //------------
            // Data Holders
            //------------
            // Load the saved records into the data points
            outputType = LandSpace.savedTypes.get(0);
            outputWord = LandSpace.savedWords.get(0);
            outputBit = LandSpace.savedBits.get(0);
            // The output address and its name and text are pushed into slot 13 so the drawn coil
            // matches the restored output.
            subRungs.get(0).setFile(13, 
                outputType, outputWord, outputBit, 
                LandSpace.nameTags.get(0), LandSpace.variableAddresses.get(0));
            sourceAType = LandSpace.savedTypes.get(1);
            sourceAWord = LandSpace.savedWords.get(1);
            sourceABit = LandSpace.savedBits.get(1);
            sourceALabel = LandSpace.nameTags.get(1);
            sourceADefault = LandSpace.variableAddresses.get(1);
            sourceBType = LandSpace.savedTypes.get(2);
            sourceBWord = LandSpace.savedWords.get(2);
            sourceBBit = LandSpace.savedBits.get(2);
            sourceBLabel = LandSpace.nameTags.get(2);
            sourceBDefault = LandSpace.variableAddresses.get(2);
            // Only record 2 carries the constant flag and value, as written for source B in
            // onSelect.
            useConstant = LandSpace.constantOps.get(2);
            constantValue = LandSpace.savedConstants.get(2);
            // This ends in refreshLabels, which replaces the restored source labels with the names
            // in ladderData, or with empty strings.
            clearSubBlocks();
        }
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // Comment mode shows only the comment label; otherwise the workflow labels built in
        // containsPoint are shown.
        return (LandSpace.commentMode) ? editLabels : labels;
    }

    @Override
    public void clearSubBlocks() {
        // Updates every sub-line, then re-derives both source labels from the names stored in
        // ladderData.
        int size = subRungs.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                subRungs.get(i).updateAll();
            }
        }
        refreshLabels();
    }
}
