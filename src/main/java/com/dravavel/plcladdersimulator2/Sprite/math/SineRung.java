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

public class SineRung extends SubBlockBase {
    //---------------------------------SETTINGS----------------------------------------------------
    private LandSpace.TypeFile inputType;
    private int inputIndex;
    private int inputBit;
    private String inputDefaultText,inputText;

    /**
     * The operand whose value is read as the sine argument; set up in the same way as the input
     * operand, from the second-operand globals.
     */
    private LandSpace.TypeFile outputType;
    private int outputIndex;
    private int outputBit;
    private String outputDefaultText,outputText;


    //--------------------------------DYNAMIC REFRESHED DATA---------------------------------------
    public Array<RungLine> subBlocks;

    //---------------------------------OTHER-------------------------------------------------------
    private float hitRange;
    /**
     * drawLabels holds the normal on-screen labels and editLabels holds only the comment label;
     * containsPoint rebuilds both, and getSubBlocks picks one by LandSpace.commentMode.
     */
    private Array<LabeledPoint> drawLabels;
    private Array<LabeledPoint> editLabels;

    /**
     * The base constructor is passed the positions and index; the fields of this class are set in
     * initLayout.
     */
    public SineRung(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 start, Vector2 end, int index) {
        super(region, start, end,index);
    }

    private void evaluateLadder(){
        boolean thisActive = true;
        // Element 0 is the rail, set by setRailState, and elements 8 and up are the output
        // drawing, so only 1 to 7 can hold contacts.
        for (int j = 1; j <8 ; j++) {
            switch (subBlocks.get(0).subBlocks.get(j).subObj){

                case NO:
                    if(!subBlocks.get(0).subBlocks.get(j).checkActiveNow()){
                        thisActive = false;
                    }
                    break;
                case NC:
                    if(subBlocks.get(0).subBlocks.get(j).checkActiveNow()){
                        thisActive = false;
                    }
                    break;
                // A rising contact passes only when the current state is true and the previous one
                // was false. The other three combinations clear thisActive, so prev=false,
                // now=true passes and prev=true, now=true does not.
                case RISING:
                    boolean risingPrev = subBlocks.get(0).subBlocks.get(j).getActiveNow();
                    boolean risingThis = subBlocks.get(0).subBlocks.get(j).checkActiveNow();
                    if((!risingThis && risingPrev)||(risingThis&& risingPrev)||(!risingThis&& !risingPrev)){
                        thisActive = false;
                    }
                    break;
                // A falling contact passes only on prev=true, now=false; every other combination
                // breaks the chain.
                case FALLING:
                    boolean fallingPrev = subBlocks.get(0).subBlocks.get(j).getActiveNow();
                    boolean fallingThis = subBlocks.get(0).subBlocks.get(j).checkActiveNow();
                    if((fallingThis && !fallingPrev)||(fallingThis&& fallingPrev)||(!fallingThis&& !fallingPrev)){
                        thisActive = false;
                    }
                    break;
                default:
                    break;
            }
            //set sub block to state
            subBlocks.get(0).subBlocks.get(j).setEnergized(thisActive);
        }

        //set output
        setOutputPower(thisActive);
        setCoilPower(thisActive);


    }

    /**
     * Loads the input settings, then the output settings, through the shared LandSpace look-up
     * globals. Each half must read selectedFileType and selectedAddressText right after its own
     * lookup call, before the next half overwrites them.
     */
    private void loadSettings(){
        //Input settings
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        inputType = LandSpace.selectedFileType;
        inputIndex = LandSpace.op1WordOrig;
        inputBit = LandSpace.op1IndexOrig;
        // Only the default text depends on the type; the word and bit come from the op1 globals
        // whatever type the lookup returns.
        switch (inputType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                inputDefaultText = LandSpace.op1Label;
                break;
            default:
                inputDefaultText = ArduinoCodeGen.formatAddress(inputType,inputIndex, 0,false);
                break;
        }

        // Read here, before the output half calls lookup again and replaces selectedAddressText.
        inputText = LandSpace.selectedAddressText;

        //Output settings
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        outputType = LandSpace.selectedFileType;
        outputIndex = LandSpace.op2WordOrig;
        outputBit = LandSpace.op2IndexOrig;
        switch (outputType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                outputDefaultText = LandSpace.op2Label;
                break;
            default:
                outputDefaultText = ArduinoCodeGen.formatAddress(outputType,outputIndex,0,false);
                break;
        }

        outputText = LandSpace.selectedAddressText;
        // clearSubBlocks ends in refreshLabels, which replaces inputText and outputText with the
        // ladderData tag name or "", so the two address texts read above do not survive this call.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals, which compares x, y and z; an empty array returns true.
     * describeValue uses it to keep one read per distinct (board, column, row).
     */
    private boolean isUnique(Array<Vector3> array, Vector3 data){
        int size = array.size;
        boolean isUnique = true;

        if(size >0){
            for (int i = 0; i < size; i++) {
                if(data.equals(array.get(i))){
                    isUnique = false;
                }
            }
        }
        return isUnique;
    }

    /**
     * Energizes or clears element 0 of every line, the left rail.
     */
    private void setRailState(boolean state){
        int size = subBlocks.size;
        if(size>0){
            for (int i = 0; i < size; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    private void setOutputPower(boolean state){
        for (int i = 8; i < 12; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
            subBlocks.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    private void setCoilPower(boolean state){
        for (int i = 12; i <= 13; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * As a side effect, sets hitRange to 15 when the selected tool is a contact type. updateLayout
     * calls this first in its && chain, so hitRange is fresh before y is compared with it.
     */
    public boolean isPlaceable() {
        boolean isPlaceable = false;
        switch (LandSpace.selectedTool){

            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 1.0f*15;
                isPlaceable = true;
                break;
            default:
                break;
        }
        return isPlaceable;
    }

    /**
     * Both texts are always reassigned, to the ladderData tag name for the operand's type and word
     * or to "" when there is none; formatLabel and containsPoint then fall back to the default
     * address text.
     */
    public void refreshLabels() {
        if(LandSpace.ladderData.hasName(inputType,inputIndex)){
            inputText = LandSpace.ladderData.getName();
        }else{
            inputText = "";
        }

        if(LandSpace.ladderData.hasName(outputType,outputIndex)){
            outputText = LandSpace.ladderData.getName();
        }else{
            outputText = "";
        }
    }

    /**
     * Builds one Arduino function for this rung and appends its prototype and body to
     * LandSpace.prototypeCode and functionCode; the return value is the call text for the caller.
     * For lan=0 and index=3 the body starts "void sinR0r3(){" and the footer is
     * "\tif(!inJump)\n\t\t\tsinR0r3();". The MICROPYTHON cases add no header or footer.
     */
    @Override
    public String describeValue(int lan, int index, float scrollValue) {
        //Condition expression of the rung
        StringBuilder configData = new StringBuilder();
        //Body
        StringBuilder body = new StringBuilder();
        //Footer
        StringBuilder footer = new StringBuilder();
        // editData and editVars are parallel: both are appended only under the same uniqueElement
        // test, so entry i of one matches entry i of the other when the read lines are emitted.
        Array<Vector3> editData = new Array<>();
        Array<String> editVars = new Array<>();
        Array<String> boolArray = new Array<>();
        //Setup
        switch (LandSpace.targetLanguage){
            case ARDUINO:
                body.append("void sinR"+lan+"r"+index+"(){");
                LandSpace.prototypeCode.append("void sinR"+lan+"r"+index+"();");
                LandSpace.prototypeCode.append("\n");
                //Call of the rung function
                footer.append("\t");
                footer.append("if(!inJump)");
                footer.append("\n");
                footer.append("\t");
                footer.append("\t");
                footer.append("\t");
                footer.append("sinR"+lan+"r"+index+"();");
                break;
            case MICROPYTHON:

                break;
        }

        body.append(" \n");
        body.append(" \n");

        for (int i = 1; i < 8; i++) {
            boolean isInputElement = false;
            switch (subBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    //export address and write code to read it
                    isInputElement = true;
                    break;
                default:
                    break;
            }
            if(isInputElement) {
                LandSpace.TypeFile elementType = subBlocks.get(0).subBlocks.get(i).fileType;
                char elementFile = LadderLogic.toFileLetter(elementType);
                int elementBoard = LadderLogic.toFileCode(elementType);
                int addressColumn = subBlocks.get(0).subBlocks.get(i).column;
                int addressRow = subBlocks.get(0).subBlocks.get(i).row;
                boolean uniqueElement = false;

                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // An NO and an NC contact on the same address share one key, so the bit is
                        // read once and the NC simply negates the same variable name.
                        uniqueElement = isUnique(editData, new Vector3(elementBoard, addressColumn, addressRow));
                        if (uniqueElement) {
                            editData.add(new Vector3(elementBoard, addressColumn, addressRow));
                        }
                        // Variable name is the file letter, column, "_" and row; for a file letter
                        // F, column 2 and row 5 this gives "F2_5".
                        String noElement = elementFile+""+addressColumn+"_"+addressRow;

                        //Catch duplicate
                        if(uniqueElement){
                            editVars.add(noElement);
                        }

                        if(configData.length()>0){
                            configData.append(" &");
                        }
                        configData.append(" "+noElement);


                        break;
                    case NC:
                        uniqueElement = isUnique(editData, new Vector3(elementBoard, addressColumn, addressRow));
                        if (uniqueElement) {
                            editData.add(new Vector3(elementBoard, addressColumn, addressRow));
                        }
                        String ncElement = elementFile+""+addressColumn+"_"+addressRow;

                        //Catch duplicate
                        if(uniqueElement){
                            editVars.add(ncElement);
                        }
                        if(configData.length()>0){
                            configData.append(" &");
                        }
                        configData.append(" !"+ncElement);

                        break;
                    case RISING:
                        // Edge contacts use a slot code from getSlotCode in place of the board, so
                        // an edge on an address gets its own key and variable, with the suffix
                        // "rs" or "fl", distinct from a plain contact on that address.
                        int riseFile = LadderLogic.getSlotCode(elementBoard, true);
                        uniqueElement = isUnique(editData, new Vector3(riseFile, addressColumn, addressRow));
                        if (uniqueElement) {
                            editData.add(new Vector3(riseFile, addressColumn, addressRow));
                        }
                        String riseElement = elementFile+""+addressColumn+"_"+addressRow+"rs";

                        //Catch duplicate
                        if(uniqueElement){
                            editVars.add(riseElement);
                        }
                        if(configData.length()>0){
                            configData.append(" &");
                        }
                        configData.append(" "+riseElement);

                        break;
                    case FALLING:
                        int fallFile = LadderLogic.getSlotCode(elementBoard, false);
                        uniqueElement = isUnique(editData, new Vector3(fallFile, addressColumn, addressRow));
                        if (uniqueElement) {
                            editData.add(new Vector3(fallFile, addressColumn, addressRow));
                        }
                        String fallElement = elementFile+""+addressColumn+"_"+addressRow+"fl";

                        //Catch duplicate
                        if(uniqueElement){
                            editVars.add(fallElement);
                        }
                        if(configData.length()>0){
                            configData.append(" &");
                        }
                        configData.append(" "+fallElement);
                        break;
                    default:
                        break;
                }
            }
        }

        // Terms are joined with " &"; for contacts F2_5 (NO) and F3_1 (NC) the Arduino line
        // becomes "bool lineState =  F2_5 & !F3_1;". Only the Arduino target gets the declaration
        // prefix and semicolon.
        if(configData.length()>0){
            //complete line
            switch (LandSpace.targetLanguage){

                case ARDUINO:
                    configData.insert(0,"bool lineState = ");
                    configData.append(";");
                    break;
                default:
                    break;
            }
            boolArray.add(configData.toString());
        }else{
            switch (LandSpace.targetLanguage){

                case ARDUINO:
                    // With no contacts the rung is unconditional, so lineState is fixed to true.
                    configData.append("bool lineState = true;");
                    break;
                default:
                    break;
            }
            boolArray.add(configData.toString());
        }


        // Emits one getBitWord read per unique key, before the lineState line that uses the
        // variables.
        int size = editData.size;
        if(size>0){
            for (int i = 0; i < size; i++){
                int board = (int)editData.get(i).x;
                int column = (int)editData.get(i).y;
                int row = (int)editData.get(i).z;
                body.append("\t");
                switch (LandSpace.targetLanguage){

                    case ARDUINO:
                        body.append("bool " + editVars.get(i) + " = getBitWord("+board+", "+column + ", " +row +");");
                        break;
                    case MICROPYTHON:
                        body.append(editVars.get(i) + " = getBitWord("+board+", "+column + ", " +row +")");
                        break;
                    default:
                        break;
                }
                body.append("\n");
            }
        }

        size = boolArray.size;
        if(size>0){
            for (int i = 0; i < size; i++){
                body.append("\t");
                body.append(boolArray.get(i));
                body.append("\n");
            }
        }

        switch (LandSpace.targetLanguage){

            case ARDUINO:
                body.append("\n");
                body.append("\tif(lineState){\n");
                // The argument comes from the output operand and the assignment below targets the
                // input operand, matching what setScrollY does during simulation.
                body.append("\t\tfloat tempA = "+ArduinoCodeGen.variableExpression(outputType,outputIndex,outputBit,true,false,false));
                body.append("\n");
                body.append("\t\ttempA = sin(tempA);\n");
                body.append("\n");
                // The cast follows the input type: INT and any type not listed truncate to
                // int16_t, DINT to int32_t, and REAL takes the float unchanged.
                switch (inputType){

                    case INT:
                    default:
                        body.append("\t\t"+ArduinoCodeGen.variableExpression(inputType,inputIndex,inputBit,false,true,false)+" = (int16_t)tempA;\n");
                        break;
                    case DINT:
                        body.append("\t\t"+ArduinoCodeGen.variableExpression(inputType,inputIndex,inputBit,false,true,false)+" = (int32_t)tempA;\n");
                        break;
                    case REAL:
                        body.append("\t\t"+ArduinoCodeGen.variableExpression(inputType,inputIndex,inputBit,false,true,false)+" = tempA;\n");
                        break;
                }

                body.append("\t}\n");
                body.append("}\n");
                break;
            case MICROPYTHON:

                break;
        }

        // Two blank lines separate consecutive rung functions in the shared buffer.
        LandSpace.functionCode.append(body.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return footer.toString();
    }

    /**
     * A non-zero column asks the line for that element's name tag. Column 0 names an operand:
     * immediateFile 0 is the input and 1 the output, each preferring the tag text over the default
     * address; any other value gives "".
     */
    @Override
    public String formatLabel(int row, int column, int immediateFile) {
        String text = "";
        if(column != 0) {
            text = subBlocks.get(row).getNameTag(column);
        }else{
            switch (immediateFile){
                case 0:
                    //inputs
                    text = (!inputText.equals(""))? inputText : inputDefaultText;
                    break;
                case 1:
                    //outputs
                    text = (!outputText.equals(""))? outputText : outputDefaultText;
                    break;
            }
        }

        return text;
    }

    /**
     * Power display is recalculated only when displayValues is set: in SIMULATION mode the rails
     * are energized and the contacts evaluated, otherwise the rails are cleared. Every line is
     * then reset before any placement is handled.
     */
    @Override
    public void updateLayout(float position, boolean interaction, float y, float x, int lan, boolean displayValues){

        if(displayValues) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {

                setRailState(true);
                evaluateLadder();
            }else{
                setRailState(false);
            }
        }

        for (RungLine s: subBlocks) {
            s.resetSubBlocks();
        }

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // Placement needs a contact tool, a click that is not a drag, and y strictly between
            // 0.6 and hitRange, which is 15.
            if ((isPlaceable())&&(interaction)&&(!LandSpace.dragging)&&(y < hitRange)&&(y>0.6f)) {
                int activeIndex = indexAtY(y);
                int lineID = subBlockIndexAt(x);

                // Both indices must be valid and the target cell must be empty (NOTHING); occupied
                // cells are left untouched.
                if((activeIndex>-1)&&(lineID>-1)&&subBlocks.get(lineID).subBlocks.get(activeIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {

                    // A contact goes in only on a plain LINE cell, with a default INPUT file at
                    // 0,0, and the placement is recorded in the LandSpace placed fields.
                    if ((subBlocks.get(lineID).subBlocks.get(activeIndex).getLineObj().equals(LandSpace.SubLineObj.LINE))) {

                        subBlocks.get(lineID).subBlocks.get(activeIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                        LandSpace.placedTool = LandSpace.selectedTool;
                        LandSpace.selectedLine = lan;
                        LandSpace.placedLine = lineID;
                        LandSpace.placedColumn = activeIndex;
                    }

                    // Any empty cell that is hit ends the ADD action and flags a layout change,
                    // even when it was not a LINE cell and nothing was placed.
                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }
    }

    /**
     * Despite its name, this is the edit entry point for a cell: column 0 edits the block itself,
     * and any other column resets that element on the given line.
     */
    @Override
    public void isConnectable(int row, int column) {
        //column 0 edits the block itself: a pending comment or the input/output settings
        if (column == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadSettings();
            }
        } else {
            // Delegates to the line's resetSubBlock for that column.
            subBlocks.get(row).resetSubBlock(column);
        }
    }

    /**
     * Draws every element of every line, then the comment background on top only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for (int i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite element : subBlocks.get(i).subBlocks) {
                element.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Each line is repositioned with its own position in subBlocks as its line index. The comment
     * background is shifted right by one scaleFactor unit.
     */
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;
        int size = subBlocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                subBlocks.get(i).reposition(startPosition, endPosition, i);
            }
        }
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1.0f, startPosition.y), new Vector2(endPosition.x + LandSpace.scaleFactor * 1.0f, endPosition.y));
    }

    /**
     * Returns false without changing anything.
     */
    @Override
    public boolean resetSubBlock(int index) {
        return false;
    }

    /**
     * Returns 0 for any subIndex.
     */
    @Override
    public float getStart(int subIndex) {
        float startPoint = 0;

        return startPoint;
    }

    /**
     * A non-zero column returns the line's getBit value for that element; column 0 returns the
     * input word for immediateFile 0 and the output word for 1; anything else gives 0.
     */
    @Override
    public int countSubBlocks(int subIndex, int column, int immediateFile) {
        int id = 0;
        if(column != 0) {
            id = subBlocks.get(subIndex).getBit(column);
        }else{
            switch (immediateFile){
                case 0:
                    //inputs
                    id = inputIndex;
                    break;
                case 1:
                    //outputs
                    id = outputIndex;
                    break;
            }
        }
        return id;
    }

    @Override
    public void setScrollY(float y) {

        if (!LandSpace.simulationPaused) {

            boolean thisActive = true;
            for (int j = 1; j < 8; j++) {
                switch (subBlocks.get(0).subBlocks.get(j).subObj) {

                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(j).checkActiveCached()) {
                            thisActive = false;
                        }
                        break;
                    case NC:
                        if (subBlocks.get(0).subBlocks.get(j).checkActiveCached()) {
                            thisActive = false;
                        }
                        break;
                    case RISING:
                        boolean risingPrev = subBlocks.get(0).subBlocks.get(j).getActiveCached();
                        boolean risingThis = subBlocks.get(0).subBlocks.get(j).checkActiveCached();
                        // As in evaluateLadder, only prev=false, now=true keeps a rising contact
                        // passing.
                        if ((!risingThis && risingPrev) || (risingThis && risingPrev) || (!risingThis && !risingPrev)) {
                            thisActive = false;
                        }
                        break;
                    case FALLING:
                        boolean fallingPrev = subBlocks.get(0).subBlocks.get(j).getActiveCached();
                        boolean fallingThis = subBlocks.get(0).subBlocks.get(j).checkActiveCached();
                        if ((fallingThis && !fallingPrev) || (fallingThis && fallingPrev) || (!fallingThis && !fallingPrev)) {
                            thisActive = false;
                        }
                        break;
                    default:
                        break;
                }

            }
            // Math.sin works in radians: a source value of 1 stores about 0.841 and a value of 0
            // stores 0.
            if (thisActive) {
                //perform instruction
                double modInstruction = 0;
                modInstruction = LandSpace.ladderData.readValue(outputType,outputIndex,outputBit);

                modInstruction = Math.sin(modInstruction);

                // The double result is narrowed to float before writeValue.
                LandSpace.ladderData.writeValue(inputType, inputIndex,inputBit, (float)modInstruction);
            }
        }
    }

    @Override
    public void toggleSubBlock(int subIndex, int column) {


    }

    @Override
    public void setSubBlockValue(int subIndex, int column, float value) {
        for (int i = 1; i < 8; i++){
            switch (subBlocks.get(0).subBlocks.get(i).subObj){

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    //export address and write code to read it
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType, subBlocks.get(0).subBlocks.get(i).column, subBlocks.get(0).subBlocks.get(i).row,true,subIndex,column);
                    break;
                default:
                    break;
            }
        }

        ArduinoCodeGen.emitAddressForBoards(inputType, inputIndex,inputBit, false, subIndex, column);
        ArduinoCodeGen.emitAddressForBoards(outputType, outputIndex,outputBit, false, subIndex, column);
    }

    /**
     * A non-zero column returns the line's getWord value for that element; column 0 returns the
     * file code of the input type for immediateFile 0 or of the output type for 1; otherwise 0.
     */
    @Override
    public int findSubBlock(int subIndex, int column, int immediateFile) {
        int id = 0;
        if(column != 0) {
            id = subBlocks.get(subIndex).getWord(column);
        }else{
            switch (immediateFile){
                case 0:
                    //inputs
                    id = LadderLogic.toFileCode(inputType);
                    break;
                case 1:
                    //outputs
                    id = LadderLogic.toFileCode(outputType);
                    break;
            }
        }
        return id;
    }

    /**
     * Delegates to activateSubBlock on the given line for that column.
     */
    @Override
    public void removeSubBlock(int subIndex, int column) {
        subBlocks.get(subIndex).activateSubBlock(column);
    }

    /**
     * A non-zero column returns the line's getBitEnabled value; column 0 returns inputBit or
     * outputBit by immediateFile; otherwise 0.
     */
    @Override
    public int getSubBlockState(int subIndex, int column, int immediateFile) {
        int state = 0;

        if(column != 0) {
            state = subBlocks.get(subIndex).getBitEnabled(column);
        }else{
            switch (immediateFile){
                case 0:
                    //inputs
                    state = inputBit;
                    break;
                case 1:
                    //outputs
                    state = outputBit;
                    break;
            }
        }
        return state;
    }

    @Override
    public void clearSubBlock(int subIndex, int column) {
    }

    @Override
    public Vector2 getPointAt(float y, float x) {
        Vector2 point = new Vector2(-1,-1);

        int size = subBlocks.size;
        float result = -1f;
        if(size >0){
            for (int i = 0; i < size; i++) {
                result = subBlocks.get(i).indexContaining(y,x);
                if(result != -1){
                    point.x = i;
                    point.y =  result;
                    return point;
                }
            }
        }
        return point;

    }

    @Override
    public Vector2 getCornerPoint(float y, float x) {
        Vector2 point = new Vector2(-1,-1);

        int size = subBlocks.size;
        float result = -1f;
        if(size >0){
            for (int i = 0; i < size; i++) {
                result = subBlocks.get(i).indexNear(y,x);
                if(result != -1){
                    point.x = i;
                    point.y =  result;

                    if(i == 0){
                        switch (LandSpace.selectedObj){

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
                    return point;
                }
            }
        }
        return point;
    }



    /**
     * Rebuilds both label lists on every call and always returns true. editLabels gets only the
     * comment text; drawLabels gets each line's hits, then the fixed captions and the two operand
     * rows.
     */
    @Override
    public boolean containsPoint(float x, float y){
        //Populate Labels
        editLabels.clear();
        editLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x,y, commentBackground.getPosition()),"/* "+wrappedText+" */"));
        drawLabels.clear();
        int size = subBlocks.size;
        if(size >0){
            for (int i = 0; i < size; i++) {

                if(subBlocks.get(i).collectHits(x,y)){
                    drawLabels.addAll(subBlocks.get(i).getHits());
                }
            }
        }

        Vector2 pos = subBlocks.get(0).getPoint(9,x,y);
        pos.x -=2;
        pos.y -=5;
        drawLabels.add(new LabeledPoint(0, new Vector2(pos), "SIN"));

        // From element 9 the captions step down: "Sine sin(x)" at -44,-40, "Destination" 35 lower
        // (-75) and "Source x" 60 lower again (-135).
        pos = subBlocks.get(0).getPoint(9,x,y);
        pos.x -=44;
        pos.y -=40;
        drawLabels.add(new LabeledPoint(3, new Vector2(pos), "Sine sin(x)"));

        pos.y -= 35;
        drawLabels.add(new LabeledPoint(3, new Vector2(pos), "Destination"));

        pos.y -= 60;
        drawLabels.add(new LabeledPoint(3, new Vector2(pos), "Source x"));

        pos = subBlocks.get(0).getPoint(8,x,y);
        pos.x -=38;
        pos.y -=45;
        drawLabels.add(new LabeledPoint(5, new Vector2(pos), "EN"));





        String text = "";
        // The value column starts at element 11 shifted +30,-75. Going down in 30-unit steps it
        // holds the input name, the input value, the output name and the output value, at -75,
        // -105, -135 and -165.
        pos = subBlocks.get(0).getPoint(11,x,y);
        pos.x +=30;
        pos.y -=75;
        // Tag name, or the address when no tag is set
        text = inputDefaultText;
        text = (!inputText.equals(""))? inputText : text;
        drawLabels.add(new LabeledPoint(4, new Vector2(pos),text));

        pos.y -= 30;
        drawLabels.add(new LabeledPoint(4, new Vector2(pos),""+LandSpace.ladderData.readValue(inputType,inputIndex, inputBit)));

        pos.y -= 30;
        // Tag name, or the address when no tag is set
        text = outputDefaultText;
        text = (!outputText.equals(""))? outputText : text;
        drawLabels.add(new LabeledPoint(4, new Vector2(pos),text));

        pos.y -= 30;
        drawLabels.add(new LabeledPoint(4, new Vector2(pos),""+LandSpace.ladderData.readValue(outputType,outputIndex, outputBit)));

        return true;
    }


    @Override
    protected void initLayout() {
        subBlocks = new Array<>();
        subBlocks.add(new RungLine(true, false, startPosition, endPosition,subBlockCount,region, true, false,true));
        subBlockCount =1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, true, startPosition, endPosition,subBlockCount,region, false, false,true));
        subBlockCount++;

        blockType = LandSpace.SubObj.SIN;
        lineStyle = LandSpace.Direction.RIGHT;
        drawLabels = new Array<>();
        editLabels = new Array<>();



        inputType = LandSpace.TypeFile.INT;
        inputIndex = 0;
        inputBit =0;
        inputDefaultText = ArduinoCodeGen.formatAddress(inputType,inputIndex,0,false);
        inputText = "";

        outputType = LandSpace.TypeFile.INT;
        outputIndex = 1;
        outputBit = 0;
        outputDefaultText = ArduinoCodeGen.formatAddress(outputType,outputIndex,0,false);
        outputText = "";

        text = "";
        //attach comment
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    /**
     * Does nothing.
     */
    @Override
    public void refresh(){

    }

    /**
     * Returns false.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * The records are added input first and output second. onDeselect reads index 0 of the saved
     * lists as the input and index 1 as the output, so this order must hold.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(inputType, inputIndex,inputBit,inputText,inputDefaultText,false,0f,(short)0);
        ArduinoCodeGen.addRecord(outputType, outputIndex,outputBit,outputText,outputDefaultText,false,0f,(short)0);

        // Saves the block's start and end positions, index and comment text, and appends one save
        // per line to savedRungs.
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        //Export rung contents to list
        int size = subBlocks.size;
        if(size >0){
            for (int i = 0; i < size; i++) {
                // savedRungs is appended to and not cleared here; onDeselect restores lines only
                // when its size equals this block's line count.
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    /**
     * Restores the comment text and, only when savedRungs holds exactly as many entries as this
     * block has lines, each line's elements. It then reloads both operands from the saved lists at
     * indices 0 and 1.
     */
    @Override
    public void onDeselect() {
        int size = subBlocks.size;
        int flash = LandSpace.savedRungs.size;


        setText(LandSpace.savedText);

        if((size >0)&&(size == flash)){

            for (int i = 0; i < size; i++) {
                //set element data
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }

        }



        //set values
        inputType = LandSpace.savedTypes.get(0);
        inputIndex = LandSpace.savedWords.get(0);
        inputBit = LandSpace.savedBits.get(0);
        inputText = LandSpace.nameTags.get(0);
        inputDefaultText = LandSpace.variableAddresses.get(0);

        outputType = LandSpace.savedTypes.get(1);
        outputIndex = LandSpace.savedWords.get(1);
        outputBit = LandSpace.savedBits.get(1);
        outputText = LandSpace.nameTags.get(1);
        outputDefaultText = LandSpace.variableAddresses.get(1);

        // clearSubBlocks ends in refreshLabels, so the tag texts just read from nameTags are
        // replaced by the ladderData tag name or "".
        clearSubBlocks();
    }

    /**
     * Returns the list that containsPoint last filled; nothing is rebuilt here.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks(){
        return (LandSpace.commentMode)? editLabels : drawLabels;
    }

    /**
     * Calls updateAll on every line, then refreshLabels; both loadSettings and onDeselect finish
     * here.
     */
    @Override
    public void clearSubBlocks() {
        int size = subBlocks.size;

        if(size >0){
            for (int i = 0; i < size; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        refreshLabels();
    }
}
