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

public class DecrementBlock extends SubBlockBase {

    /**
     * Holds the block's rung line, created in initLayout; most methods read lines.get(0) directly,
     * so it must hold at least one line once layout has run.
     */
    public Array<RungLine> lines;
    /**
     * Right-hand x limit for dropping a contact in updateLayout; it stays 0 until isContactTool
     * sees a contact tool and sets it to 15.
     */
    private float dragLimit;

    /**
     * Address text for the operand, shown only when valueText, the operand's name from ladderData,
     * is empty.
     */
    private String operandLabel;
    private String valueText;

    /**
     * Operand that gets decremented: file type, word number (preset) and bit (bitOffset),
     * defaulting to INT, 1 and 0 from initLayout.
     */
    private LandSpace.TypeFile dataType;

    private int preset;
    private int bitOffset;

    /**
     * Both lists are rebuilt on each containsPoint call, and getSubBlocks hands out one or the
     * other depending on comment mode.
     */
    private Array<LabeledPoint> annotations;
    private Array<LabeledPoint> commentAnnotations;

    public DecrementBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas textureRegion, Vector2 startPos, Vector2 endPos, int airSpace){
        super(textureRegion, startPos, endPos, airSpace);
    }

    /**
     * Linear scan using Vector3.equals, so an empty array yields true; the coordinates hold whole
     * numbers stored as floats, so identical addresses compare equal exactly.
     */
    private boolean isUnique(Array<Vector3> array, Vector3 coordinate){
        boolean result = true;

        int limit = array.size;

        if(limit > 0){
            for(int i = 0; i < limit; i++){
                if(coordinate.equals(array.get(i))){
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Sets valueText to the name ladderData holds for the operand word, or to empty, which makes
     * the labels fall back to operandLabel.
     */
    public void refreshValue(){
        if(LandSpace.ladderData.hasName(dataType, preset)){
            valueText = LandSpace.ladderData.getName();
        } else {
            valueText = "";
        }
    }

    /**
     * Sub-blocks 8 to 11 here, and 12 and 13 in setLowerOutputs, are the block's output segments,
     * and both are driven with the same rung result.
     */
    private void setUpperOutputs(boolean isOn){

        for(int i = 8; i < 12; i++){
            lines.get(0).subBlocks.get(i).setEnergized(isOn);
        }

    }

    private void setLowerOutputs(boolean isOn){

        for(int i = 12; i <= 13; i++){
            lines.get(0).subBlocks.get(i).setEnergized(isOn);
        }

    }

    /**
     * Walks contacts 1 to 7 from left to right, and once one fails rungOpen stays false, so a
     * column is energized only if it and every contact to its left pass. For example, an active NO
     * at 1 followed by an active NC at 2 lights column 1 but not columns 2 to 7 or the outputs.
     * Columns holding other sub-objects leave rungOpen unchanged.
     */
    private void evaluateRung(){
        boolean rungOpen = true;

        for(int i = 1; i < 8; i++){
            switch(lines.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!lines.get(0).subBlocks.get(i).checkActiveNow()){
                        rungOpen = false;
                    }
                    break;
                case NC:
                    if(lines.get(0).subBlocks.get(i).checkActiveNow()){
                        rungOpen = false;
                    }
                    break;
                case RISING: {
                    // getActiveNow is read before checkActiveNow is called, and the test keeps the
                    // rung open only for wasActive false with isActive true.
                    boolean wasActive = lines.get(0).subBlocks.get(i).getActiveNow();
                    boolean isActive = lines.get(0).subBlocks.get(i).checkActiveNow();
                    if((!isActive && wasActive) || (isActive && wasActive) || (!isActive && !wasActive)){
                        rungOpen = false;
                    }
                    break;
                }
                case FALLING: {
                    // Mirror of the rising case: only wasActive true with isActive false passes.
                    boolean wasActive = lines.get(0).subBlocks.get(i).getActiveNow();
                    boolean isActive = lines.get(0).subBlocks.get(i).checkActiveNow();
                    if((isActive && !wasActive) || (isActive && wasActive) || (!isActive && !wasActive)){
                        rungOpen = false;
                    }
                    break;
                }
            }

            lines.get(0).subBlocks.get(i).setEnergized(rungOpen);
        }

        setUpperOutputs(rungOpen);
        setLowerOutputs(rungOpen);

    }

    /**
     * Turns sub-block 0 of every line, the enable segment, on or off.
     */
    private void setEnableAll(boolean isOn){

        int limit = lines.size;

        if(limit > 0){
            for(int i = 0; i < limit; i++){
                lines.get(i).subBlocks.get(0).setEnergized(isOn);
            }
        }

    }

    /**
     * Copies the second-operand selection from LandSpace into this block; the ladderData lookup
     * runs before selectedFileType is read into dataType.
     */
    private void loadConfig(){

        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;

        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

        dataType = LandSpace.selectedFileType;

        preset = LandSpace.op2WordOrig;
        bitOffset = LandSpace.op2IndexOrig;

        // Timer, counter, control and system operands take the label LandSpace already built,
        // while every other type gets an address formatted from type and word with bit 0.
        switch(dataType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                operandLabel = LandSpace.op2Label;
                break;
            default:
                operandLabel = ArduinoCodeGen.formatAddress(dataType, preset, 0, false);
                break;
        }
        valueText = LandSpace.selectedAddressText;

        // clearSubBlocks refreshes every line and then calls refreshValue, which rewrites
        // valueText from the ladderData name.
        clearSubBlocks();

    }

    /**
     * Besides answering whether the selected tool is one of the four contact kinds, sets dragLimit
     * to 15 for them; updateLayout relies on this call running before it compares xPos with
     * dragLimit.
     */
    public boolean isContactTool(){
        boolean result = false;

        switch(LandSpace.selectedTool){
            case FALLING:
            case RISING:
            case NC:
            case NO:
                dragLimit = 15.0f;
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    protected void initLayout() {

        // The rung line is built with whatever subBlockCount holds at this point, because
        // subBlockCount is set to 1 only afterwards.
        lines = new Array<>();
        lines.add(new RungLine(true, true,
                startPosition, endPosition, subBlockCount, region, true, false, true));

        subBlockCount = 1;

        // Sub-block 0 of the line is given the COMMENT sub-object.
        lines.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        blockType = LandSpace.SubObj.DEC;
        lineStyle = LandSpace.Direction.RIGHT;

        annotations = new Array<>();
        commentAnnotations = new Array<>();

        // A new block decrements word 1, bit 0 of the INT file until an operand is configured.
        dataType = LandSpace.TypeFile.INT;
        preset = 1;
        bitOffset = 0;
        operandLabel = ArduinoCodeGen.formatAddress(dataType, preset, 0, false);
        valueText = "";

        text = "";

        wrappedText = ArduinoCodeGen.wrapLine(text);

    }

    // Emits a function that decrements the destination while the enabling contacts are satisfied
    @Override
    public String describeValue(int i, int j, float val) {

        // condition collects the enable expression, function the generated body, and call the text
        // returned to the caller.
        StringBuilder condition = new StringBuilder();
        StringBuilder function = new StringBuilder();
        StringBuilder call = new StringBuilder();

        // addresses and variables grow together, one entry each per distinct address, so index k
        // in one matches index k in the other in the declaration loop below.
        Array<Vector3> addresses = new Array<>();
        Array<String> variables = new Array<>();
        Array<String> conditions = new Array<>();

        // Only the Arduino target gets a function header, a prototype in LandSpace.prototypeCode
        // and a call guarded by inJump; for any other target call stays empty and the body has no
        // header.
        switch(LandSpace.targetLanguage){
            case ARDUINO:
                function.append("void decR" + i + "r" + j + "(){");
                LandSpace.prototypeCode.append("void decR" + i + "r" + j + "();");
                LandSpace.prototypeCode.append("\n");
                call.append("\t");
                call.append("if(!inJump)");
                call.append("\n");
                call.append("\t");
                call.append("\t");
                call.append("\t");
                call.append("decR" + i + "r" + j + "();");
                break;
            default:
                break;
        }

        function.append(" \n");
        function.append(" \n");

        for(int col = 1; col < 8; col++){
            boolean isContact;

            switch(lines.get(0).subBlocks.get(col).subObj){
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

            if(isContact){
                LandSpace.TypeFile fileType = lines.get(0).subBlocks.get(col).fileType;
                char prefix = LadderLogic.toFileLetter(fileType);
                int fileCode = LadderLogic.toFileCode(fileType);
                int column = lines.get(0).subBlocks.get(col).column;
                int row = lines.get(0).subBlocks.get(col).row;
                boolean isNew = false;

                switch(lines.get(0).subBlocks.get(col).subObj){
                    case NO: {
                        // A repeated address keeps its first declaration, but its name is still
                        // added to the condition, so two NO contacts on one input give one
                        // variable that appears twice in the condition.
                        if(isUnique(addresses, new Vector3(fileCode, column, row))){
                            addresses.add(new Vector3(fileCode, column, row));
                            isNew = true;
                        }
                        // Variable names join prefix, column and row with a separator, so for
                        // example column 1 row 12 and column 11 row 2 give different names, as
                        // the address key above does.
                        String name = String.valueOf(prefix) + column + "_" + row;
                        if(isNew){
                            variables.add(name);
                        }
                        if(condition.length() > 0){
                            condition.append(" &");
                        }
                        condition.append(" " + name);
                        break;
                    }
                    case NC: {
                        if(isUnique(addresses, new Vector3(fileCode, column, row))){
                            addresses.add(new Vector3(fileCode, column, row));
                            isNew = true;
                        }
                        String name = String.valueOf(prefix) + column + "_" + row;
                        if(isNew){
                            variables.add(name);
                        }
                        if(condition.length() > 0){
                            condition.append(" &");
                        }
                        condition.append(" !" + name);
                        break;
                    }
                    case RISING: {
                        // Edge contacts key on a slot code from getSlotCode instead of the file
                        // code, so a rising contact and an NO contact on the same input make
                        // distinct keys and distinct variables, the edge one ending in rs.
                        int edgeCode = LadderLogic.getSlotCode(fileCode, true);
                        if(isUnique(addresses, new Vector3(edgeCode, column, row))){
                            addresses.add(new Vector3(edgeCode, column, row));
                            isNew = true;
                        }
                        String name = String.valueOf(prefix) + column + "_" + row + "rs";
                        if(isNew){
                            variables.add(name);
                        }
                        if(condition.length() > 0){
                            condition.append(" &");
                        }
                        condition.append(" " + name);
                        break;
                    }
                    case FALLING: {
                        // Falling edges use the other slot code and the suffix fl.
                        int edgeCode = LadderLogic.getSlotCode(fileCode, false);
                        if(isUnique(addresses, new Vector3(edgeCode, column, row))){
                            addresses.add(new Vector3(edgeCode, column, row));
                            isNew = true;
                        }
                        String name = String.valueOf(prefix) + column + "_" + row + "fl";
                        if(isNew){
                            variables.add(name);
                        }
                        if(condition.length() > 0){
                            condition.append(" &");
                        }
                        condition.append(" " + name);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // For Arduino the joined terms become a bool eF assignment: an NO contact named A and an
        // NC contact named B give "bool eF =  A & !B;". With no contacts eF is just true, so the
        // decrement runs on every call of the function. Other targets keep the bare terms.
        if(condition.length() > 0){
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    condition.insert(0, "bool eF = ");
                    condition.append(";");
                    break;
                default:
                    break;
            }
            conditions.add(condition.toString());
        } else {
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    condition.append("bool eF = true;");
                    break;
                default:
                    break;
            }
            conditions.add(condition.toString());
        }

        // Declares each distinct address once as a getBitWord read taking the file or slot code,
        // the column as word and the row as bit; the MicroPython form has no bool type and no
        // semicolon.
        int addressCount = addresses.size;

        if(addressCount > 0){
            for(int k = 0; k < addressCount; k++){
                int addrFile = (int) addresses.get(k).x;
                int addrWord = (int) addresses.get(k).y;
                int addrBit = (int) addresses.get(k).z;

                function.append("\t");

                switch(LandSpace.targetLanguage){
                    case ARDUINO:
                        function.append("bool " + variables.get(k) + " = getBitWord(" + addrFile + ", " + addrWord + ", "
                                + addrBit + ");");
                        break;
                    case MICROPYTHON:
                        function.append(variables.get(k) + " = getBitWord(" + addrFile + ", " + addrWord + ", " + addrBit
                                + ")");
                        break;
                    default:
                        break;
                }

                function.append("\n");
            }
        }

        int conditionCount = conditions.size;

        if(conditionCount > 0){
            for(int k = 0; k < conditionCount; k++){
                function.append("\t");
                function.append(conditions.get(k));
                function.append("\n");
            }
        }

        // The Arduino body decrements the operand variable when eF holds and then closes the
        // function.
        switch(LandSpace.targetLanguage){
            case ARDUINO:
                function.append("\tif(eF)\n");
                function.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, preset, bitOffset, true, true, false) + "--;\n");
                function.append("}\n");
                break;
            default:
                break;
        }

        // The body is appended to LandSpace.functionCode for every target; only the call string is
        // returned.
        LandSpace.functionCode.append(function.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return call.toString();

    }

    @Override
    public String formatLabel(int i, int j, int k) {

        String result = "";

        if(j != 0){
            result = lines.get(i).getNameTag(j);
        } else {
            switch (k) {
                case 1:
                    result = !valueText.equals("") ? valueText : operandLabel;
                    break;
                default:
                    break;
            }
        }

        return result;

    }

    @Override
    public void setSubBlockValue(int i, int j, float val) {

        for(int col = 1; col < 8; col++){
            switch(lines.get(0).subBlocks.get(col).subObj){
                case NO:
                case NC:
                case FALLING:
                case RISING:
                    ArduinoCodeGen.emitAddressForBoards(lines.get(0).subBlocks.get(col).fileType,
                            lines.get(0).subBlocks.get(col).column, lines.get(0).subBlocks.get(col).row,
                            true, i, j);
                    break;
                default:
                    break;
            }
        }

        ArduinoCodeGen.emitAddressForBoards(dataType, preset, bitOffset, false, i, j);

    }

    @Override
    public float getStart(int i) {
        return 0;
    }

    @Override
    public void setScrollY(float foo) {
        if(!LandSpace.simulationPaused){

            boolean shouldDecr = true;

            for(int i = 1; i < 8; i++){
                switch(lines.get(0).subBlocks.get(i).subObj){
                    case NO:
                        if(!lines.get(0).subBlocks.get(i).checkActiveCached()){
                            shouldDecr = false;
                        }
                        break;
                    case NC:
                        if(lines.get(0).subBlocks.get(i).checkActiveCached()){
                            shouldDecr = false;
                        }
                        break;
                    case RISING: {
                        // As in evaluateRung, getActiveCached is read first and only an off-to-on
                        // change passes.
                        boolean wasActive = lines.get(0).subBlocks.get(i).getActiveCached();
                        boolean isActive = lines.get(0).subBlocks.get(i).checkActiveCached();
                        if((!isActive && wasActive) || (isActive && wasActive) || (!isActive && !wasActive)){
                            shouldDecr = false;
                        }
                        break;
                    }
                    case FALLING: {
                        boolean wasActive = lines.get(0).subBlocks.get(i).getActiveCached();
                        boolean isActive = lines.get(0).subBlocks.get(i).checkActiveCached();
                        if((isActive && !wasActive) || (isActive && wasActive) || (!isActive && !wasActive)){
                            shouldDecr = false;
                        }
                        break;
                    }
                }
            }

            if(shouldDecr){
                // The value travels as a float between the read and the write.
                float preValue = LandSpace.ladderData.readValue(dataType, preset, bitOffset);
                preValue--;
                LandSpace.ladderData.writeValue(dataType, preset, bitOffset, preValue);
            }

        }
    }

    @Override
    public void toggleSubBlock(int i, int j) {

    }

    @Override
    public void reposition(Vector2 startPos, Vector2 endPos, int yRel) {

        startPosition = startPos;
        endPosition = endPos;
        baseIndex = yRel;

        int rungs = lines.size;

        if(rungs > 0){
            for(int i = 0; i < rungs; i++){
                lines.get(i).reposition(startPosition, endPosition, i);
            }
        }

        commentBackground.setPositions(new Vector2(startPosition.x + 1.0f * LandSpace.scaleFactor, startPosition.y),
                new Vector2(endPosition.x + 1.0f * LandSpace.scaleFactor, endPosition.y));

    }

    @Override
    public int countSubBlocks(int i, int j, int k) {

        int result = 0;

        if(j != 0){
            result = lines.get(i).getBit(j);
        } else {
            switch (k) {
                case 1:
                    result = preset;
                    break;
                default:
                    break;
            }
        }

        return result;

    }

    @Override
    public int getSubBlockState(int i, int j, int k) {

        int result = 0;

        if(j != 0){
            result = lines.get(i).getBitEnabled(j);
        } else {
            switch (k) {
                case 1:
                    result = bitOffset;
                    break;
                default:
                    break;
            }
        }

        return result;

    }

    @Override
    public void removeSubBlock(int i, int j) {
        lines.get(i).activateSubBlock(j);
    }

    @Override
    public void clearSubBlock(int i, int j) {

    }

    @Override
    public boolean resetSubBlock(int i) {
        return false;
    }

    @Override
    public void updateLayout(float lineLocation, boolean isTouched, float xPos, float yPos, int lineHit, boolean isCursor) {

        if(isCursor){
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setEnableAll(true);
                evaluateRung();
            } else {
                setEnableAll(false);
            }
        }

        // Runs on every call, cursor or not, after the rung evaluation above.
        for(RungLine line : lines){
            line.resetSubBlocks();
        }

        // Contact placement happens only in ADD mode, with a contact tool and a touch; the &&
        // order runs isContactTool first, so dragLimit is set before xPos is tested, and drops are
        // taken only for xPos strictly between 0.6 and 15.
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;
            if(isContactTool() && isTouched){
                if((!LandSpace.addLocked && xPos < dragLimit) && xPos > 0.6f){
                    // indexAtY maps xPos to a sub-block and subBlockIndexAt maps yPos to a line,
                    // and -1 from either means there is no target.
                    int subBlock = indexAtY(xPos);
                    int line = subBlockIndexAt(yPos);
                    if(subBlock > -1 && line > -1){
                        // Only an empty slot is used: the contact is placed with the INPUT file,
                        // word 0 and bit 0 only if the slot carries a LINE, but any empty slot
                        // ends the ADD action and flags a layout change.
                        if(lines.get(line).subBlocks.get(subBlock).getSubObj().equals(LandSpace.SubObj.NOTHING)){
                            if(lines.get(line).subBlocks.get(subBlock).getLineObj().equals(LandSpace.SubLineObj.LINE)){
                                lines.get(line).subBlocks.get(subBlock).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = lineHit;
                                LandSpace.placedLine = line;
                                LandSpace.placedColumn = subBlock;
                            }
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }

                }
            }
        }

    }

    @Override
    public boolean isEditable(){
        return false;
    }

    @Override
    public void onSelect(){

        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(dataType, preset, bitOffset, valueText, operandLabel, false, 0.0f, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int rungs = lines.size;

        if(rungs > 0){
            for(int j = 0; j < rungs; j++){
                LandSpace.savedRungs.add(lines.get(j).toSave());
            }
        }

    }

    @Override
    public void onDeselect(){

        int rungs = lines.size;
        int savedRungs =  LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        if(rungs > 0 && rungs == savedRungs){
            for(int j = 0; j < rungs; j++){
                lines.get(j).loadSubBlocks(LandSpace.savedRungs.get(j).subBlockSaves);
            }
        }

        dataType = LandSpace.savedTypes.get(0);
        preset = LandSpace.savedWords.get(0);
        bitOffset = LandSpace.savedBits.get(0);
        valueText = LandSpace.nameTags.get(0);
        operandLabel = LandSpace.variableAddresses.get(0);

        clearSubBlocks();

    }

    @Override
    public int findSubBlock(int i, int j, int k) {

        int result = 0;

        if(j != 0){
            result = lines.get(i).getWord(j);
        } else {
            switch (k) {
                case 1:
                    result = LadderLogic.toFileCode(dataType);
                    break;
                default:
                    break;
            }
        }

        return result;

    }

    @Override
    public Vector2 getPointAt(float x, float y) {

        Vector2 position = new Vector2(-1, -1);

        int subBlocks = lines.size;

        if(subBlocks > 0){
            for(int i = 0; i < subBlocks; i++){
                float pos = lines.get(i).indexContaining(x, y);
                if(pos != -1){
                    position.x = i;
                    position.y = pos;
                    return position;
                }
            }
        }

        return position;

    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {

        Vector2 position = new Vector2(-1, -1);

        int subBlocks = lines.size;

        if(subBlocks > 0){
            for(int i = 0; i < subBlocks; i++){
                float pos = lines.get(i).indexNear(x, y);
                if(pos != -1){
                    position.x = i;
                    position.y = pos;
                    if(i == 0){
                        switch(LandSpace.selectedObj){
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
                    return position;
                }
            }
        }

        return position;

    }

    @Override
    public boolean containsPoint(float x, float y) {

        commentAnnotations.clear();
        commentAnnotations.add(new LabeledPoint(6,
                ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        annotations.clear();

        int subBlocks = lines.size;

        // Hits collected by each line come first, followed by the block's fixed labels.
        if(subBlocks > 0){
            for(int i = 0; i < subBlocks; i++){
                if(lines.get(i).collectHits(x, y)){
                    annotations.addAll(lines.get(i).getHits());
                }
            }
        }

        Vector2 startPoint = lines.get(0).getPoint(9, x, y);

        startPoint.x -= 2;
        startPoint.y -= 5;

        annotations.add(new LabeledPoint(0,
        new Vector2(startPoint.x, startPoint.y), "DEC"));

        startPoint = lines.get(0).getPoint(9, x, y);

        startPoint.x -= 44;
        startPoint.y -= 40;

        annotations.add(new LabeledPoint(3,
                new Vector2(startPoint.x, startPoint.y), "Decrement"));

        startPoint.y -= 30;

        annotations.add(new LabeledPoint(3,
                new Vector2(startPoint.x, startPoint.y), "Source"));

        startPoint = lines.get(0).getPoint(8, x, y);

        startPoint.x -= 38;
        startPoint.y -= 45;

        annotations.add(new LabeledPoint(5,
                new Vector2(startPoint.x, startPoint.y), "EN"));

        startPoint = lines.get(0).getPoint(11, x, y);

        startPoint.x += 30;
        startPoint.y -= 40;

        // The name is preferred, and the formatted address shows only when valueText is empty.
        String checkLabel = operandLabel;

        if(!valueText.equals("")) {
            checkLabel = valueText;
        }

        annotations.add(new LabeledPoint(4,
                new Vector2(startPoint.x, startPoint.y), checkLabel));

        startPoint.y -= 30;

        // The live operand value is read from ladderData on each call, so this label follows the
        // decrements.
        annotations.add(new LabeledPoint(4,
                new Vector2(startPoint.x, startPoint.y),
                LandSpace.ladderData.readValue(dataType, preset, bitOffset) + ""));

        return true;

    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return (LandSpace.commentMode) ? commentAnnotations : annotations;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {

        for(int i = 0; i < lines.size; i++){
            for(LadderElementSprite elementSprite : lines.get(i).subBlocks){
                elementSprite.draw(batch);
            }
        }

        if(LandSpace.commentMode){
            commentBackground.draw(batch);
        }

    }

    @Override
    public void clearSubBlocks() {

        int subBlocks = lines.size;

        if(subBlocks > 0){
            for(int i = 0; i < subBlocks; i++){
                lines.get(i).updateAll();
            }
        }

        refreshValue();

    }

    @Override
    public void isConnectable(int i, int j) {
        if(j == 0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadConfig();
            }
        } else {
            lines.get(i).resetSubBlock(j);
        }
    }

}
