/*
 * Models a ladder-logic not-equal compare block as two RungLine rows of sub-blocks. Rung 0 holds a
 * comment slot at index 0, two enable contacts at indices 1 and 2, flow elements at 3 to 6 (also
 * on rung 1) and output elements at 7 to 13. Operand addresses for the output bit and sources A
 * and B are copied from the shared LandSpace selection in loadOperands, recorded through
 * ArduinoCodeGen in onSelect and restored in onDeselect. In simulation, updateLayout energizes the
 * drawn elements from the contacts and the float test A != B, while setScrollY writes that same
 * result into the ladder data output bit. describeValue emits an Arduino function for the block,
 * and containsPoint builds the hover labels that getSubBlocks hands out.
 */
package com.dravavel.plcladdersimulator2.Sprite.compare;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

/**
 * Several overrides below take a rung index and a sub-block index, and treat sub-block 0 as a
 * request for the block's own operands rather than a rung element.
 */
public class NotEqualSprite extends SubBlockBase {
    /**
     * Rung 0 and rung 1, built in initLayout; the index ranges used below (contacts 1-2, flow 3-6,
     * outputs 7-13) need rung 0 to have at least 14 sub-blocks and rung 1 at least 7.
     */
    public Array<RungLine> rungs;
    /**
     * Hover labels rebuilt by containsPoint and returned by getSubBlocks outside comment mode.
     */
    private Array<LabeledPoint> items;
    /**
     * Single comment label rebuilt by containsPoint and returned by getSubBlocks in comment mode.
     */
    private Array<LabeledPoint> simItems;
    /**
     * Right edge of the x range where a click may place a contact; only isContactTool sets it (to
     * 15), so it stays 0 until a contact tool has been checked.
     */
    private float hitRange;
    /**
     * Output bit address as file type, word and bit; written by setScrollY and emitted as
     * setBitWord in generated code.
     */
    private LandSpace.TypeFile outType;
    private int outWord;
    private int outBit;
    /**
     * Source A address; aName is the symbolic name from the ladder data or empty, and aText is the
     * fallback address or label text.
     */
    private LandSpace.TypeFile aType;
    private int aWord;
    private int aBit;
    private String aName;
    private String aText;
    /**
     * Source B address, not read while useConstB is true.
     */
    private LandSpace.TypeFile bType;
    private int bWord;
    private int bBit;
    private String bName;
    private String bText;
    /**
     * When true, B is the literal constB instead of a ladder data read; bType, bWord and bBit then
     * keep their earlier values and are still used by refreshLabels and the B label queries.
     */
    private boolean useConstB;
    private float constB;

    /**
     * Passes everything to SubBlockBase; rungs stays null until initLayout runs.
     */
    public NotEqualSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(region, startPosition, endPosition, baseIndex);
    }

    /**
     * Recomputes the drawn energy state from the two enable contacts using their current values.
     * The flag set starts true and only ever turns false, so a failing contact at index 1 also
     * marks contact 2 de-energized. Slots holding anything other than a contact leave set
     * unchanged, so two empty slots enable the block.
     */
    private void evaluateInputs(){
        boolean set = true;
        for (int i = 1; i < 3; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!rungs.get((0)).subBlocks.get(i).checkActiveNow()){
                        set = false;
                    }
                    break;
                case NC:
                    if(rungs.get((0)).subBlocks.get(i).checkActiveNow()){
                        set = false;
                    }
                    break;
                // A rising contact passes only when checkActiveNow is true and getActiveNow is
                // false; the three other combinations clear set.
                case RISING:
                    boolean checkOneNow = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean checkTwoNow = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if(!checkTwoNow && checkOneNow || checkTwoNow && checkOneNow || !checkTwoNow && !checkOneNow){
                        set = false;
                    }
                    break;
                // A falling contact passes only when checkActiveNow is false and getActiveNow is
                // true.
                case FALLING:
                    boolean checkOneNow01 = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean checkTwoNow01 = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if(checkTwoNow01 && !checkOneNow01 || checkTwoNow01 && checkOneNow01 || !checkTwoNow01 && !checkOneNow01){
                        set = false;
                    }
                    break;
            }
            // Uses the running value, so for i = 2 this reflects both contacts, not just contact
            // 2.
            rungs.get(0).subBlocks.get(i).setEnergized(set);
        }
        // Flow elements follow the enable result; outputs are then either computed or forced off.
        setMiddleElements(set);
        if(set) {

            compareOperands();
        } else{
            setOutputElements(false);
        }
    }

    //Code to set the output elements from the comparison
    private void compareOperands(){
        // Compares as floats with exact inequality: A = 3.0 and B = 3.0 de-energizes the outputs,
        // while A = 3.0 and B = 3.5 energizes them. Only the drawn elements change here; the
        // ladder data bit is written in setScrollY.
        float fltA =  LandSpace.ladderData.readValue(aType,aWord, aBit);
        float fltB = 0;
        if(useConstB){
            fltB = constB;
        } else{
            fltB = LandSpace.ladderData.readValue(bType,bWord, bBit);
        }
        boolean set = fltA != fltB;
        setOutputElements(set);
    }

    /**
     * Copies the operand choices from the shared LandSpace selection: op1 becomes the output, op2
     * source A, and op3 source B unless useConstant1 picks constantA. Each lookup is preceded by
     * setting displayFilter, selectedAddress and selectedElement, and its result is read back from
     * selectedFileType and selectedAddressText, so those assignments must stay ahead of their
     * lookup call.
     */
    private void loadOperands(){

        //Get the output address
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        outType = LandSpace.selectedFileType;
        outWord = LandSpace.op1WordOrig;
        outBit = LandSpace.op1IndexOrig;
        // The selection is pointed back at the output address before sub-block 13 of rung 0, the
        // output element, is reset.
        LandSpace.selectedAddress = outWord;
        LandSpace.selectedElement = outBit;
        rungs.get(0).resetSubBlock(13);
        //Get source A
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        aType = LandSpace.selectedFileType;
        aWord = LandSpace.op2WordOrig;
        aBit = LandSpace.op2IndexOrig;
        // Timer, counter, control and system operands show the label chosen in the selection;
        // other types show the formatted word address with element 0.
        switch (aType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                aText = LandSpace.op2Label;
                break;
            default:
                aText = ArduinoCodeGen.formatAddress(aType, aWord, 0,false);
                break;
        }
        // This name is replaced when clearSubBlocks calls refreshLabels at the end of this method.
        aName = LandSpace.selectedAddressText;
        //Get source B
        if(LandSpace.useConstant1){
            useConstB = true;
            constB = LandSpace.constantA;
        } else{
            useConstB = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            bType = LandSpace.selectedFileType;
            bWord = LandSpace.op3WordOrig;
            bBit = LandSpace.op3IndexOrig;
            switch (bType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    bText = LandSpace.op3Label;
                    break;
                default:
                    bText = ArduinoCodeGen.formatAddress(bType, bWord, 0,false);
                    break;
            }
            bName = LandSpace.selectedAddressText;
        }
        // Refreshes every rung and then the A and B names from the ladder data.
        clearSubBlocks();
    }

    //Code to determine if this point is new
    private boolean isNewPoint(Array<Vector3> newPoints, Vector3 newPoint){
        // Linear scan using Vector3.equals; an empty list always gives true, and a match anywhere
        // gives false. Keeps each contact variable declared once in describeValue.
        boolean yes = true;
        int units = newPoints.size;
        if(units > 0){
            for (int i = 0; i < units; i++) {
                if(newPoint.equals(newPoints.get(i))){
                    yes = false;
                }
            }
        }
        return yes;
    }

    //Code to set the upper elements
    private void setFirstElements(boolean yes){
        // Sub-block 0 of each rung, the left-most element.
        int units = rungs.size;
        if (units > 0) {
            for (int i = 0; i < units; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(yes);
            }
        }
    }

    //Code to set the flow control elements
    private void setMiddleElements(boolean yes){
        // Indices 3 to 6 on both rungs share one state.
        for (int i = 3; i < 7; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(yes);
            rungs.get(1).subBlocks.get(i).setEnergized(yes);
        }
    }

    /**
     * Energizes or clears indices 7 to 13 inclusive on rung 0 only; index 13 is the element that
     * setFile and getNameTag tie to the output address.
     */
    private void setOutputElements(boolean yes){
        for (int i = 7; i <= 13; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(yes);
        }
    }

    /**
     * Returns true for the four contact tools and also sets hitRange to 15; other tools return
     * false and leave hitRange as it was. updateLayout relies on the && order so that this runs
     * before hitRange is compared.
     */
    public boolean isContactTool() {
        boolean yes = false;
        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15;
                yes = true;
                break;
        }
        return yes;
    }

    /**
     * Each getName call comes straight after the hasName check for the same operand, so it reads
     * the name that check found; with no name the field is emptied and labels fall back to the
     * address text.
     */
    public void refreshLabels() {
        if (LandSpace.ladderData.hasName(aType,aWord)) {
            aName = LandSpace.ladderData.getName();
        } else{
            aName = "";
        }
        if (LandSpace.ladderData.hasName(bType,bWord)) {
            bName = LandSpace.ladderData.getName();
        } else{
            bName = "";
        }
    }

    @Override
    public String describeValue(int rungIndex, int subBlockIndex, float contextValue) {
        StringBuilder subGroup = new StringBuilder();
        StringBuilder mainGroup = new StringBuilder();
        StringBuilder specialGroup = new StringBuilder();
        Array<Vector3> uniqueIdentifiers = new Array<>();
        Array<String> bitLabels = new Array<>();
        Array<String> variableNames = new Array();
        String typeExpression = new String();
        switch (LandSpace.targetLanguage){
            case ARDUINO:
                mainGroup.append("void neqR" + rungIndex + "r" + subBlockIndex + "(){");
                LandSpace.prototypeCode.append("void neqR" + rungIndex + "r" + subBlockIndex + "();");
                LandSpace.prototypeCode.append("\n");
                specialGroup.append("\t");
                specialGroup.append("if(!inJump)");
                specialGroup.append("\n");
                specialGroup.append("\t");
                specialGroup.append("\t");
                specialGroup.append("\t");
                specialGroup.append("neqR"  + rungIndex + "r" + subBlockIndex + "();");
                break;
        }
        mainGroup.append(" \n");
        mainGroup.append(" \n");
        int units = 0;
        int word = 0;
        int start = 0;
        char letter = 'c';
        // Only slots 1 and 2 are read as enable contacts; each contact becomes a variable and a
        // term in the eF expression.
        for (int i = 1; i < 3; i++) {
            boolean isContact = false;
            switch (rungs.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isContact = true;
                    break;
            }
            if (isContact) {
                LandSpace.TypeFile m = rungs.get(0).subBlocks.get(i).fileType;
                letter = LadderLogic.toFileLetter(m);
                word = LadderLogic.toFileCode(m);
                start = rungs.get(0).subBlocks.get(i).column;
                units =  rungs.get(0).subBlocks.get(i).row;
                // siphonThis is true only the first time a key is seen; uniqueIdentifiers and
                // variableNames grow under the same condition, so their indices stay aligned for
                // the declaration loop below.
                boolean siphonThis = false;
                switch (rungs.get(0).subBlocks.get(i).subObj){
                    case NO:
                        siphonThis = isNewPoint(uniqueIdentifiers, new Vector3(word, start, units));
                        if(siphonThis){
                            uniqueIdentifiers.add(new Vector3(word, start, units));
                        }
                        // Variable name is the file letter, column, "_" and row, so letter 'c', column
                        // 3, row 4 gives "c3_4"; edge contacts add "rs" or "fl".
                        String stringWOne = String.valueOf(letter) + start + "_" + units;
                        if(siphonThis){
                            variableNames.add(stringWOne);
                        }
                        // Contacts are joined with AND, so two contacts give "bool eF = c3_4 &
                        // !c3_5;".
                        if(subGroup.length() > 0){
                            subGroup.append(" &");
                        }
                        subGroup.append(" " + stringWOne);
                        break;
                    case NC:
                        siphonThis = isNewPoint(uniqueIdentifiers, new Vector3(word, start, units));
                        if(siphonThis){
                            uniqueIdentifiers.add(new Vector3(word, start, units));
                        }
                        String stringWTwo = String.valueOf(letter) + start + "_" + units;
                        if(siphonThis){
                            variableNames.add(stringWTwo);
                        }
                        if(subGroup.length() > 0){
                            subGroup.append(" &");
                        }
                        subGroup.append(" !" + stringWTwo);
                        break;
                    case RISING:
                        // Edge contacts key on LadderLogic.getSlotCode of the file code, and that
                        // code is also what getBitWord receives as its word argument for the
                        // variable.
                        siphonThis = isNewPoint(uniqueIdentifiers, new Vector3(LadderLogic.getSlotCode(word, true), start, units));
                        if(siphonThis){
                            uniqueIdentifiers.add(new Vector3(LadderLogic.getSlotCode(word, true), start, units));
                        }
                        String stringWThree = String.valueOf(letter) + start + "_" + units  + "rs";
                        if(siphonThis){
                            variableNames.add(stringWThree);
                        }
                        if(subGroup.length() > 0){
                            subGroup.append(" &");
                        }
                        subGroup.append(" " + stringWThree);
                        break;
                    case FALLING:
                        siphonThis = isNewPoint(uniqueIdentifiers, new Vector3(LadderLogic.getSlotCode(word, false), start, units));
                        if(siphonThis){
                            uniqueIdentifiers.add(new Vector3(LadderLogic.getSlotCode(word, false), start, units));
                        }
                        String stringWFour = String.valueOf(letter) + start + "_" + units  + "fl";
                        if(siphonThis){
                            variableNames.add(stringWFour);
                        }
                        if(subGroup.length() > 0){
                            subGroup.append(" &");
                        }
                        subGroup.append(" " + stringWFour);
                        break;
                }
            }
        }
        // For ARDUINO, bitLabels always ends up with exactly one line: the AND expression, or bool
        // eF = true; when neither slot holds a contact, which leaves the block always enabled.
        if(subGroup.length() > 0){
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    subGroup.insert(0, "bool eF = ");
                    subGroup.append(";");
                    break;
            }
            bitLabels.add(subGroup.toString());
        } else{
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    subGroup.append("bool eF = true;");
                    break;
            }
            bitLabels.add(subGroup.toString());
        }
        // Each unique key becomes one declaration; x is the file or slot code, y the column and z
        // the row, passed to getBitWord in that order.
        units = uniqueIdentifiers.size;
        if(units > 0){
            for (int i = 0; i < units; i++) {
                word = (int) uniqueIdentifiers.get(i).x;
                start = (int) uniqueIdentifiers.get(i).y;
                int row = (int) uniqueIdentifiers.get(i).z;
                mainGroup.append("\t");
                switch (LandSpace.targetLanguage){
                    case ARDUINO:
                        mainGroup.append("bool " + variableNames.get(i) + " = getBitWord(" + word + ", " + start + ", " + row + ");");
                        break;
                    // The MICROPYTHON form drops the type and semicolon; the eF guard and compare
                    // lines further down are written for ARDUINO only.
                    case MICROPYTHON:
                        mainGroup.append(variableNames.get(i) + " = getBitWord(" + word + ", " + start + ", " + row + ")");
                        break;
                }
                mainGroup.append("\n");
            }
        }
        units = bitLabels.size;
        if(units > 0){
            for (int i = 0; i < units; i++) {
                mainGroup.append("\t");
                mainGroup.append(bitLabels.get(i));
                mainGroup.append("\n");
            }
        }
        // Inside the eF guard, A and B are loaded as floats, and the output bit is set true when
        // they differ and false otherwise, matching setScrollY. When eF is false, the output bit
        // is left untouched.
        switch (LandSpace.targetLanguage){
            case ARDUINO:
                mainGroup.append("\tif(eF){\n");
                mainGroup.append("\t\tfloat tempSource = " + ArduinoCodeGen.variableExpression(aType, aWord, aBit,true,false,false));
                if(useConstB){
                    // String.valueOf on a float, so a constant of 5 is emitted as 5.0.
                    mainGroup.append("\t\tfloat tempSourceB = " + String.valueOf(constB) + ";\n");
                } else{
                    mainGroup.append("\t\tfloat tempSourceB = " + ArduinoCodeGen.variableExpression(bType, bWord, bBit,true,false,false));
                }
                // start is reused here to hold the output file code.
                start = LadderLogic.toFileCode(outType);
                mainGroup.append("\t\tif(tempSource != tempSourceB)\n");
                mainGroup.append("\t\t\tsetBitWord(" + start + ", " + outWord + ", " + outBit + ", true);\n");
                mainGroup.append("\t\telse\n");
                mainGroup.append("\t\t\tsetBitWord(" + start + ", " + outWord + ", " + outBit + ", false);\n");
                mainGroup.append("\t}\n");
                mainGroup.append("}\n");
                break;
        }
        LandSpace.functionCode.append(mainGroup.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return specialGroup.toString();
    }

    @Override
    public String formatLabel(int rungIndex, int subIndex, int valueIndex) {
        String value = "";
        if(subIndex != 0){
            value = rungs.get(rungIndex).getNameTag(subIndex);
        } else {
            switch (valueIndex){
                case 0:
                    value = !aName.equals("") ? aName : aText;
                    break;
                case 1:
                    value = !bName.equals("") ? bName : bText;
                    break;
            }
        }
        return value;
    }

    @Override
    public void updateLayout(float deltaTime, boolean isClick, float pointerX, float pointerY, int pointerIndex, boolean ready) {
        if(ready){
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstElements(true);
                evaluateInputs();
            } else{
                setFirstElements(false);
            }
        }
        // Runs on every call, whether or not ready is true.
        for (RungLine rung: rungs) {
            rung.resetSubBlocks();
        }
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;
            // Placement needs a contact tool, a click, unblocked input and pointerX strictly
            // between 0.6 and hitRange.
            if(isContactTool() && isClick && !LandSpace.inputBlocked && pointerX < hitRange && pointerX > 0.6F){
                // indexAtY is fed pointerX and its result indexes sub-blocks; subBlockIndexAt is
                // fed pointerY and its result indexes rungs. A -1 from either skips placement.
                int smoothIndex = indexAtY(pointerX);
                int selectedIndex = subBlockIndexAt(pointerY);
                // Only a slot holding NOTHING can take a contact, and it is filled only if it is
                // also a LINE; a NOTHING slot that is not a LINE still ends the add action and
                // flags a layout change.
                if(smoothIndex > -1 && selectedIndex > -1 && rungs.get(selectedIndex).subBlocks.get(smoothIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                    if (rungs.get(selectedIndex).subBlocks.get(smoothIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                        // A new contact defaults to INPUT word 0, bit 0; the placed fields record
                        // the tool, rung and column used.
                        rungs.get(selectedIndex).subBlocks.get(smoothIndex).setSubObjAndFile(LandSpace.selectedTool,
                                LandSpace.TypeFile.INPUT,
                                0,
                                0,
                                true);
                        LandSpace.placedTool = LandSpace.selectedTool;
                        LandSpace.selectedLine = pointerIndex;
                        LandSpace.placedLine = selectedIndex;
                        LandSpace.placedColumn = smoothIndex;
                    }
                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }
    }

    @Override
    public void isConnectable(int rungIndex, int subBlockIndex) {
        if(subBlockIndex == 0){
            if(!LandSpace.commentPending) {
                loadOperands();
            } else{
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
        } else{
            rungs.get(rungIndex).resetSubBlock(subBlockIndex);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        int units = rungs.size;
        Array<LadderElementSprite> subBlocks;
        if(units > 0) {
            for (int i = 0; i < units; i++) {
                subBlocks = rungs.get(i).subBlocks;
                for (LadderElementSprite ladderElement : subBlocks) {
                    ladderElement.draw(batch);
                }
            }
        }
        if(LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;
        int units = rungs.size;
        if(units > 0) {
            for (int i = 0; i < units; i++) {
                rungs.get(i).reposition(startPosition, endPosition, i);
            }
        }
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1.0F, startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor * 1.0F, endPosition.y));
    }

    @Override
    protected void initLayout() {
        rungs = new Array<>();
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, false));
        subBlockCount = 1;
        // Rung 0 gets the comment object in sub-block 0, the slot isConnectable treats as the
        // operand slot.
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, false));
        subBlockCount++;

        blockType = LandSpace.SubObj.NEQ;
        lineStyle = LandSpace.Direction.LEFT;
        items = new Array<>();
        simItems = new Array<>();
        outType = LandSpace.TypeFile.OUTPUT;
        outWord = 0;
        outBit = 0;
        aType = LandSpace.TypeFile.INT;
        aWord = 0;
        aBit = 0;
        aName = "";
        aText = ArduinoCodeGen.formatAddress(aType, aWord, 0,false);
        bType = LandSpace.TypeFile.INT;
        bWord = 1;
        bBit = 0;
        bName = "";
        bText = ArduinoCodeGen.formatAddress(bType, bWord, 0,false);
        useConstB = false;
        constB = 0;
        // Replaces the empty names with any names stored in the ladder data for the default A and
        // B words.
        refreshLabels();
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean resetSubBlock(int subIndex) {
        boolean value = false;
        switch (subIndex){
            case 0:
                value = useConstB;
                break;
        }
        return value;
    }

    @Override
    public float getStart(int subIndex) {
        float value = 0;
        switch (subIndex){
            case 0:
                value = constB;
                break;
        }
        return value;
    }

    @Override
    public int findSubBlock(int rungIndex, int subIndex, int location) {
        int value = 0;
        if(subIndex != 0){
            value = rungs.get(rungIndex).getWord(subIndex);
        } else {
            switch (location){
                case 0:
                    value = LadderLogic.toFileCode(aType);
                    break;
                case 1:
                    value = LadderLogic.toFileCode(bType);
                    break;
            }
        }
        return value;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onSelect() {
        //Record the current values
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(outType, outWord, outBit,rungs.get(0).getNameTag(13), rungs.get(0).getVariableAddress(13), false, 0,(short) 0);
        ArduinoCodeGen.addRecord(aType, aWord, aBit,aName, aText, false, 0,(short) 0);
        ArduinoCodeGen.addRecord(bType, bWord, bBit,bName, bText, useConstB, constB,(short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int units = rungs.size;
        if(units > 0) {
            for (int i = 0; i < units; i++) {
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        if(LandSpace.savedTypes.size >= 3) {
            int units = rungs.size;
            int unts = LandSpace.savedRungs.size;
            setText(LandSpace.savedText);
            if (units > 0 && units == unts) {
                for (int i = 0; i < units; i++) {
                    rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
                }
            }
            outType =  LandSpace.savedTypes.get(0);
            outWord =  LandSpace.savedWords.get(0);
            outBit =  LandSpace.savedBits.get(0);
            // The output element on rung 0 is rewritten with the restored address and its saved
            // name and address text.
            rungs.get(0).setFile(13,outType,outWord, outBit, LandSpace.nameTags.get(0), LandSpace.variableAddresses.get(0));
            aType =  LandSpace.savedTypes.get(1);
            aWord =  LandSpace.savedWords.get(1);
            aBit =  LandSpace.savedBits.get(1);
            aName =  LandSpace.nameTags.get(1);
            aText =  LandSpace.variableAddresses.get(1);
            bType =  LandSpace.savedTypes.get(2);
            bWord =  LandSpace.savedWords.get(2);
            bBit =  LandSpace.savedBits.get(2);
            bName =  LandSpace.nameTags.get(2);
            bText =  LandSpace.variableAddresses.get(2);
            useConstB = LandSpace.constantOps.get(2);
            constB =  LandSpace.savedConstants.get(2);
            // Refreshes the rungs and then overwrites aName and bName from the ladder data.
            clearSubBlocks();
        }
    }

    @Override
    public void toggleSubBlock(int rungIndex, int subIndex) {
        // Nothing to do
    }

    @Override
    public void setScrollY(float yPos) {
        boolean set = false;
        boolean match = true;
        if (!LandSpace.simulationPaused) {
            for (int i = 1; i < 3; i++) {
                switch (rungs.get(0).subBlocks.get(i).subObj){
                    case NO:
                        if(!rungs.get((0)).subBlocks.get(i).checkActiveCached()){
                            match = false;
                        }
                        break;
                    case NC:
                        if(rungs.get((0)).subBlocks.get(i).checkActiveCached()){
                            match = false;
                        }
                        break;
                    case RISING:
                        boolean checkOneCache = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean checkTwoCache = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if(!checkTwoCache && checkOneCache || checkTwoCache && checkOneCache || !checkTwoCache && !checkOneCache){
                            match = false;
                        }
                        break;
                    case FALLING:
                        checkOneCache = rungs.get(0).subBlocks.get(i).getActiveCached();
                        checkTwoCache = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if(checkTwoCache && !checkOneCache || checkTwoCache && checkOneCache || !checkTwoCache && !checkOneCache){
                            match = false;
                        }
                        break;
                }
            }
            if(match) {
                float fltA =  LandSpace.ladderData.readValue(aType,aWord, aBit);
                float fltB = 0;
                if(useConstB){
                    fltB = constB;
                } else{
                    fltB = LandSpace.ladderData.readValue(bType,bWord, bBit);
                }
                set = fltA != fltB;
                LandSpace.ladderData.setBit(outType,outWord, outBit, set);
            }
        }
    }

    @Override
    public void setSubBlockValue(int rungIndex, int subIndex, float contextValue) {
        for (int i = 1; i < 3; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, rungIndex, subIndex);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(outType, outWord, outBit, true, rungIndex, subIndex);
        ArduinoCodeGen.emitAddressForBoards(aType, aWord, aBit, false, rungIndex, subIndex);
        if(!useConstB){
            ArduinoCodeGen.emitAddressForBoards(bType,  bWord, bBit, false, rungIndex, subIndex);
        }
    }

    @Override
    public int countSubBlocks(int rungIndex, int subblockIndex, int location) {
        int value = 0;
        if(subblockIndex != 0){
            value = rungs.get(rungIndex).getBit(subblockIndex);
        } else {
            switch (location){
                case 0:
                    value = aWord;
                    break;
                case 1:
                    value = bWord;
                    break;
            }
        }
        return value;
    }

    @Override
    public void removeSubBlock(int rungIndex, int subIndex) {
        rungs.get(rungIndex).activateSubBlock(subIndex);
    }

    @Override
    public void clearSubBlock(int rungIndex, int subIndex) {

    }

    @Override
    public int getSubBlockState(int rungIndex, int subblockIndex, int location) {
        int value = 0;
        if(subblockIndex != 0){
            value = rungs.get(rungIndex).getBitEnabled(subblockIndex);
        } else {
            switch (location){
                case 0:
                    value = aBit;
                    break;
                case 1:
                    value = bBit;
                    break;
            }
        }
        return value;
    }

    @Override
    public Vector2 getPointAt(float xClick, float yClick) {
        Vector2 point = new Vector2(-1, -1);
        int units = rungs.size;
        if(units > 0) {
            for (int i = 0; i < units; i++) {
                float value = rungs.get(i).indexContaining(xClick, yClick);
                if (value != -1) {
                    point.x = i;
                    point.y = value;
                    break;
                }
            }
        }
        return point;
    }

    @Override
    public Vector2 getCornerPoint(float xClick, float yClick) {
        Vector2 point = new Vector2(-1, -1);
        int units = rungs.size;
        if(units > 0) {
            for (int i = 0; i < units; i++) {
                float value = rungs.get(i).indexNear(xClick, yClick);
                if (value != -1) {
                    point.x = i;
                    point.y = value;
                    if(i == 0){
                        switch (LandSpace.selectedObj){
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
        return point;
    }

    @Override
    public boolean containsPoint(float xCurr, float yCurr) {
        boolean yes = false;
        //Populate simulation values
        simItems.clear();
        simItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(xCurr, yCurr, commentBackground.getPosition()), "/* " + wrappedText+ " */"));
        //Populate subBlock values
        items.clear();
        int units = rungs.size;
        if(units > 0) {
            for (int i = 0; i < units; i++) {
                if(rungs.get(i).collectHits(xCurr, yCurr)){
                    items.addAll(rungs.get(i).getHits());
                    yes = true;
                }
            }
        }
        // Offsets are relative to rung points 4, 3 and 6; 02 and 05 are octal literals equal to 2
        // and 5.
        Vector2 point = rungs.get(0).getPoint(4, xCurr, yCurr);
        point.x -= 02;
        point.y -= 05;
        items.add(new LabeledPoint(0, new Vector2(point.x, point.y), "NEQ"));
        point = rungs.get(0).getPoint(4, xCurr, yCurr);
        point.x -= 44;
        point.y -= 40;
        items.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Not Equal (A!=B)"));
        point.y -= 35;
        items.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Source A"));
        point.y -= 60;
        items.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Source B"));
        point = rungs.get(0).getPoint(3, xCurr, yCurr);
        point.x -= 38;
        point.y -= 45;
        items.add(new LabeledPoint(5, new Vector2(point.x, point.y), "EN"));
        // Value column: A's name sits at point 6 plus (30, -75), its value 30 lower, then B
        // follows below.
        point = rungs.get(0).getPoint(6, xCurr, yCurr);
        point.x += 30;
        point.y -= 75;
        String value = aText;
        if(!aName.equals("")){
            value = aName;
        }
        items.add(new LabeledPoint(4, new Vector2(point.x, point.y), value));
        point.y -= 30;
        items.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + LandSpace.ladderData.readValue(aType,aWord, aBit)));
        point.y -= 30;
        // The extra 30 puts the constant on the row where B's value would sit: starting from y -
        // 75, A's value is at y - 105, and the constant at y - 165, the same row B's value takes
        // in the other branch.
        if(useConstB){
            point.y -= 30;
            items.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + constB));
        } else{
            value = bText;
            if(!bName.equals("")){
                value = bName;
            }
            items.add(new LabeledPoint(4, new Vector2(point.x, point.y), value));
            point.y -= 30;
            items.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + LandSpace.ladderData.readValue(bType,bWord, bBit)));
        }
        return yes;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? simItems : items;
    }

    @Override
    public void clearSubBlocks() {
        int units = rungs.size;
        if(units > 0) {
            for (int i = 0; i < units; i++) {
                rungs.get(i).updateAll();
            }
        }
        refreshLabels();
    }
}
