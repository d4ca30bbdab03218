/*
 * Implements a MOV ladder instruction: when every contact placed on its top rung passes, it copies
 * a source value into a destination word. The source is either a fixed constant or an address read
 * from LandSpace.ladderData. The source and destination operands are taken from LandSpace static
 * fields by loadOperands. They are saved to and restored from LandSpace lists by onSelect and
 * onDeselect. setScrollY performs the copy during simulation. evaluateRung only sets which rung
 * elements are drawn as energized. describeValue emits an Arduino function for the block into
 * LandSpace.functionCode and returns the text that calls it. containsPoint rebuilds the on-screen
 * labels that getSubBlocks hands out.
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
 * Rung 0 carries the contacts in slots 1 to 7, and slots 8 to 13 show the result. Slots 8 to 11 of
 * rung 1 mirror that result as well.
 */
public class MoveBlock extends SubBlockBase {
    /**
     * Filled by initLayout with exactly two RungLines. Most methods index 0 and 1 without
     * checking, so they depend on initLayout having run.
     */
    public Array<RungLine> rungBlocks;
    /**
     * Both lists are cleared and refilled on each containsPoint call. getSubBlocks returns
     * debugLabels in comment mode and labels otherwise.
     */
    private Array<LabeledPoint> labels, debugLabels;
    /**
     * Holds 0 until canPlaceContact sets it to 15. updateLayout uses it as the exclusive upper
     * bound on mouseY when placing a contact.
     */
    private float hitRange;
    private LandSpace.TypeFile inputType, outputType;
    /**
     * inputAddress and bitIndex give the source word and element. outputAddress and outputBit give
     * the destination word and element.
     */
    private int inputAddress, outputAddress, bitIndex,outputBit;
    /**
     * An empty string means no name is known, and the labels then fall back to inputTag or
     * outputTag.
     */
    private String inputValue, outputValue;
    private String inputTag, outputTag;
    /**
     * When true, constantValue replaces the source address in the simulation copy, in the
     * generated code and in the labels. setSubBlockValue also skips the source address.
     */
    private boolean useConstant;
    private  float constantValue;

    public MoveBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas batch, Vector2 start, Vector2 end, int band) {
        super(batch, start, end, band);
    }

    /**
     * Treats slots 1 to 7 as contacts in series. pass becomes false at the first failing contact
     * and never turns true again. Each slot is energized with the running result, so every slot
     * after a failed contact shows as off. Slots holding any other object leave pass unchanged but
     * are still energized.
     */
    private void evaluateRung() {
        boolean pass = true;
        for(int i =1;i<8;i++){
            switch(rungBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!rungBlocks.get(0).subBlocks.get(i).checkActiveNow()) pass = false;
                    break;
                case NC:
                    if(rungBlocks.get(0).subBlocks.get(i).checkActiveNow()) pass = false;
                    break;
                case RISING:
                    boolean prevRising = rungBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean currRising = rungBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    // The three combinations listed are every case except previous false with
                    // current true, so only a false-to-true change keeps pass.
                    if((!currRising && prevRising) || (currRising && prevRising) || (!currRising && !prevRising)) pass = false;
                    break;
                case FALLING:
                    boolean prevFalling = rungBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean currFalling = rungBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    // In the same way, only previous true with current false, a falling change,
                    // keeps pass.
                    if((currFalling && !prevFalling) || (currFalling && prevFalling) || (!currFalling && !prevFalling)) pass = false;
                    break;
            }
            rungBlocks.get(0).subBlocks.get(i).setEnergized(pass);
        }
        // The middle slots on both rungs and slots 12 and 13 on the top rung take the final AND of
        // all contacts.
        setMiddleElements(pass);
        setLastElements(pass);
    }

    /**
     * The LandSpace display filter, address and element must be set before ladderData.lookup.
     * selectedFileType and selectedAddressText are read only after it. When the constant path is
     * taken, the source type, address and element keep their previous values. On return the
     * LandSpace selection fields hold the destination operand's settings.
     */
    private void loadOperands(){
// inputs
        if(LandSpace.useConstant1){
            useConstant = true;
            constantValue = LandSpace.constantA;
        }
        else{
            useConstant =false;
            LandSpace.displayFilter = LandSpace.firstOperandFilter;
            LandSpace.selectedAddress = LandSpace.op1WordOrig;
            LandSpace.selectedElement = LandSpace.op1IndexOrig;
            // parse the address text
            LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
            inputType = LandSpace.selectedFileType;
            inputAddress = LandSpace.op1WordOrig;
            bitIndex = LandSpace.op1IndexOrig;
            // Timer, counter, control and system operands use the label text from LandSpace. Every
            // other type gets a tag formatted from its type and word, with element 0.
            switch(inputType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    inputTag = LandSpace.op1Label;
                    break;

                default:
                    inputTag = ArduinoCodeGen.formatAddress(inputType,inputAddress,0,false);
                    break;
            }
            inputValue = LandSpace.selectedAddressText;
        }
// set outputs
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        // parse the address text
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        outputType = LandSpace.selectedFileType;
        outputAddress = LandSpace.op2WordOrig;
        outputBit = LandSpace.op2IndexOrig;

        switch(outputType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                outputTag = LandSpace.op2Label;
                break;

            default:
                outputTag = ArduinoCodeGen.formatAddress(outputType,outputAddress,0,false);
                break;
        }
        outputValue = LandSpace.selectedAddressText;

        // clearSubBlocks ends in refreshOperandText, which replaces inputValue and outputValue
        // with the ladderData names for the new addresses, or with empty strings.
        clearSubBlocks();
    }

    /**
     * Returns true when no element of terms equals term, and so also for an empty list.
     * Vector3.equals compares x, y and z exactly, and the whole list is scanned with no early
     * exit.
     */
    private boolean isUniqueTerm(Array<Vector3> terms, Vector3 term) {
        boolean found =true;
        int termCount = terms.size;
        if (termCount > 0) {
            for (int i = 0; i < termCount; i++) {
                if (term.equals(terms.get(i))) found = false;
            }
        }
        return found;
    }


    /**
     * Sets slot 0 of every rung. With zero rungs it does nothing.
     */
    private void setFirstElements(boolean passThrough) {
        int rungs = rungBlocks.size;

        if(rungs>0){
            for(int i =0;i<rungs;i++){
                rungBlocks.get(i).subBlocks.get(0).setEnergized( passThrough);
            }
        }
    }
    /**
     * Needs at least two rungs, because slots 8 to 11 of both rung 0 and rung 1 are set.
     */
    private void setMiddleElements(boolean passThrough) {
        for(int i=8; i<12; i++){
            rungBlocks.get(0).subBlocks.get(i).setEnergized(passThrough);
            rungBlocks.get(1).subBlocks.get(i).setEnergized(passThrough);
        }
    }

    /**
     * The loop bound is inclusive, so exactly slots 12 and 13 of rung 0 are set.
     */
    private void setLastElements(boolean passThrough) {
        for(int i=12; i<=13; i++){
            rungBlocks.get(0).subBlocks.get(i).setEnergized(passThrough);
        }
    }

    /**
     * Returns true only for the NO, NC, RISING and FALLING tools, and sets hitRange to 15 as a
     * side effect. Any other tool leaves hitRange unchanged.
     */
    public boolean canPlaceContact() {
        boolean drop = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15;
                drop = true;
                break;

        }

        return drop;
    }

    public void refreshOperandText(){
        //set the inputs
        if(LandSpace.ladderData.hasName(inputType,inputAddress)){
            // getName is read straight after the matching hasName call for the same type and
            // address. The source name is refreshed even when a constant is in use.
            inputValue = LandSpace.ladderData.getName();
        }
        else{
            inputValue = "";
        }

        //set the outputs
        if(LandSpace.ladderData.hasName(outputType,outputAddress)){
            outputValue = LandSpace.ladderData.getName();
        }
        else{
            outputValue = "";
        }
    }
    /**
     * row and column only name the generated function, and value is not read. For Arduino, row 3
     * and column 5 give a body named movR3r5. The prototype "void movR3r5();" goes into
     * LandSpace.prototypeCode, and the returned text is a tab, "if(!inJump)", a newline, three
     * tabs and "movR3r5();". For any other target, depends stays empty, so the returned string is
     * "".
     */
    @Override
    public String describeValue(int row, int column, float value) {
        StringBuilder statement = new StringBuilder();
        StringBuilder myLine = new StringBuilder();
        StringBuilder depends = new StringBuilder();
        Array<Vector3> unique = new Array<>();
        Array<String> token = new Array<>();
        Array<String> declares = new Array<>();
        String eol = new String();
        switch(LandSpace.targetLanguage){
            case ARDUINO:
                myLine.append("void movR"+row+"r"+column+"(){");
                LandSpace.prototypeCode.append("void movR"+row+"r"+column+"();");
                LandSpace.prototypeCode.append("\n");
                depends.append("\t");
                depends.append("if(!inJump)");
                depends.append("\n");
                depends.append("\t");
                depends.append("\t");
                depends.append("\t");
                depends.append("movR"+row+"r"+column+"();");
                break;
        }

        myLine.append(" "+"\n");
        myLine.append(" "+"\n");
        // Builds a boolean AND expression over the contacts. For example, NO X at column 2 row 3
        // followed by NC of the same address gives " X2_3 & !X2_3", while only one variable is
        // declared for it.
        for(int i=1;i<8;i++){
            boolean test = false;
            switch(rungBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    test = true;
                    break;
            }

            if(test) {
                LandSpace.TypeFile fileType = rungBlocks.get(0).subBlocks.get(i).fileType;
                char myChar = LadderLogic.toFileLetter(fileType);
                int fileNumber = LadderLogic.toFileCode(fileType);
                // The contact's column and row form both the variable name and the last two
                // arguments of getBitWord.
                int measle = rungBlocks.get(0).subBlocks.get(i).column;
                int offset = rungBlocks.get(0).subBlocks.get(i).row;
                boolean addToken = false;
                switch (rungBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // unique and token are appended together, only when the key is new, so
                        // token index i always names the variable for unique index i.
                        if (isUniqueTerm(unique, new Vector3(fileNumber, measle, offset))) {
                            unique.add(new Vector3(fileNumber, measle, offset));
                            addToken = true;
                        }

                        // The name is the file letter followed by the column and row digits with
                        // an underscore separator between them.
                        String dec = myChar + "" + measle + "_" + offset;
                        if (addToken) token.add(dec);

                        if (statement.length() > 0) statement.append(" &");
                        statement.append(" " + dec);
                        break;
                    case NC:
                        if (isUniqueTerm(unique, new Vector3(fileNumber, measle, offset))) {
                            unique.add(new Vector3(fileNumber, measle, offset));
                            addToken = true;
                        }
                        dec = myChar + "" + measle + "_" + offset;

                        if (addToken) token.add(dec);
                        if (statement.length() > 0) statement.append(" &");
                        statement.append(" !" + dec);

                        break;
                    case RISING:

                        // A rising contact is keyed by the slot code from getSlotCode rather than
                        // the plain file code, and its name gets the suffix "rs". It is therefore
                        // declared apart from a NO or NC on the same address, and getBitWord
                        // receives that slot code.
                        int set = LadderLogic.getSlotCode(fileNumber, true);

                        if (isUniqueTerm(unique, new Vector3(set, measle, offset))) {
                            unique.add(new Vector3(set, measle, offset));
                            addToken = true;
                        }
                        dec = myChar + "" + measle + "_" + offset + "rs";

                        if (addToken) token.add(dec);

                        if (statement.length() > 0) statement.append(" &");
                        statement.append(" " + dec);
                        break;
                    case FALLING:

                        // Falling contacts use getSlotCode with false and the suffix "fl", which
                        // keeps them distinct from both plain and rising terms on the same
                        // address.
                        set = LadderLogic.getSlotCode(fileNumber, false);

                        if (isUniqueTerm(unique, new Vector3(set, measle, offset))) {
                            unique.add(new Vector3(set, measle, offset));
                            addToken = true;
                        }
                        dec = myChar + "" + measle + "_" + offset + "fl";

                        if (addToken) token.add(dec);

                        if (statement.length() > 0) statement.append(" &");
                        statement.append(" " + dec);
                        break;
                }
            }
        }

        //turn it into an assignment

        if(statement.length()>0){
            // A single NO contact on file letter X at column 2 and row 3 gives "bool lineState =
            // X2_3;". With no contacts at all, the else branch makes lineState true, so the move
            // runs every time the function is called.
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    statement.insert(0,"bool lineState = ");
                    statement.append(";");
                    break;
            }
            declares.add(statement.toString());
        }
        else{
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    statement.append("bool lineState = true;");
                    break;
            }
            declares.add(statement.toString());
        }
//declare the booleans
        int termCount = unique.size;
        if (termCount > 0) {
            for (int i = 0; i < termCount; i++) {
                int fn = (int) unique.get(i).x;
                int m = (int) unique.get(i).y;
                int o = (int) unique.get(i).z;
                myLine.append("\t");

                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // The emitted line looks like "bool X2_3 = getBitWord(fn, 2, 3);", where
                        // fn is the file code or slot code stored in the key's x component.
                        myLine.append("bool " + token.get(i) + " = getBitWord(" + fn + ", " + m + ", " + o + ");");
                        break;
                    case MICROPYTHON:
                        myLine.append(token.get(i) + " = getBitWord(" + fn + ", " + m + ", " + o + ")");
                        break;
                }
                myLine.append("\n");
            }
        }

// add rung statements

        if(declares.size>0){
            int termNumber = declares.size;
            for(int i=0; i<termNumber; i++){
                myLine.append("\t");
                myLine.append(declares.get(i));
                myLine.append("\n");
            }

        }

        String op;
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                myLine.append("\n");
                myLine.append("\tif(lineState){\n");
                if(useConstant) {
                    // String.valueOf on a float always prints a decimal point, so a constant of 5
                    // is emitted as 5.0.
                    myLine.append("\t\tfloat tempData = " + String.valueOf(constantValue) + ";\n");
                }
                else{
                    op = ArduinoCodeGen.variableExpression(inputType,inputAddress,bitIndex,true,false,false);

                    myLine.append("\t\tfloat tempData = " + op);
                }
                myLine.append("\n");

                // REAL destinations take tempData unchanged, DINT is cast to int32_t, and every
                // other type is cast to int16_t. For example, a tempData of 3.7 written to an INT
                // destination stores 3, because the C cast truncates.
                switch(outputType){

                    case REAL:
                        op = ArduinoCodeGen.variableExpression(outputType,outputAddress,outputBit,false,true,false);
                            myLine.append("\t\t"+op + " = tempData;\n");
                        break;
                    case DINT:
                        op = ArduinoCodeGen.variableExpression(outputType,outputAddress,outputBit,false,true,false);
                        myLine.append("\t\t"+op + " = (int32_t)tempData;\n");
                        break;
                    default:
                        op = ArduinoCodeGen.variableExpression(outputType,outputAddress,outputBit,false,true,false);
                        myLine.append("\t\t"+op + " = (int16_t)tempData;\n");
                        break;
                }
                myLine.append("\t}\n");
                myLine.append("}\n");
                break;

        }
        // The body is appended to the shared function buffer on every call, so calling this twice
        // for the same block emits the function twice.
        LandSpace.functionCode.append(myLine.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return eol = depends.toString();
    }

    /**
     * A nonzero row delegates to the name tag of rung key. Row 0 gives the source label for column
     * 0 and the destination label for column 1, using the name when it is non-empty and the tag
     * otherwise. Any other column returns "".
     */
    @Override
    public String formatLabel(int key,int row,int column) {
        String temp = "";

        if(row!=0){
            temp = rungBlocks.get(key).getNameTag(row);
        }
        else {
            switch (column) {
                case 0://input
                    if (!inputValue.equals("")) {
                        temp = inputValue;
                    } else {
                        temp = inputTag;
                    }
                    break;
                case 1:
                    if (!outputValue.equals("")) {
                        temp = outputValue;
                    } else {
                        temp = outputTag;
                    }
                    break;
            }
        }
        return temp;
    }

    @Override
    public void updateLayout(float mouseX, boolean myShift, float mouseY,float mouseZ, int whichRow,boolean myDone) {

        if(myDone) {
            // In simulation mode slot 0 of every rung is energized and the contacts are evaluated.
            // Otherwise slot 0 is de-energized, and the remaining slots keep their previous
            // energized state.
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstElements(true);
                evaluateRung();
            } else {
                setFirstElements(false);
            }
        }

        for(RungLine rung: rungBlocks){
            // This per-rung reset runs on every call, after the energizing above and before any
            // placement.
            rung.resetSubBlocks();
        }

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {

            // postEditAction is set to ADD before placement is attempted, even if nothing ends up
            // being placed.
            LandSpace.postEditAction = LandSpace.editAction;

            if(canPlaceContact()) {
                if (myShift && !LandSpace.placementBlocked) {

                    // Both bounds are exclusive. With hitRange 15, a mouseY of 10 is accepted,
                    // while 0.5 or 15 is rejected.
                    if (mouseY < hitRange && mouseY > 0.6f) {

                        // mouseY selects the slot and mouseZ selects the rung. Either lookup can
                        // return -1, which skips the placement.
                        int slot = indexAtY(mouseY);
                        int line = subBlockIndexAt(mouseZ);

                        if (slot > -1 && line > -1) {
                            // Only an empty slot accepts a contact. The contact is written only
                            // when that slot's line object is LINE, as an INPUT reference with
                            // word 0 and element 0.
                            if (rungBlocks.get(line).subBlocks.get(slot).getSubObj().equals(LandSpace.SubObj.NOTHING)) {


                                if (rungBlocks.get(line).subBlocks.get(slot).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                    rungBlocks.get(line).subBlocks.get(slot).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine = whichRow;
                                    LandSpace.placedLine = line;
                                    LandSpace.placedColumn = slot;
                                }
                                // The edit returns to IDLE and the layout is flagged as changed
                                // whenever the target slot was empty, even when it was not a LINE
                                // and nothing was placed.
                                LandSpace.editAction = LandSpace.EditAction.IDLE;
                                LandSpace.layoutChanged = true;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * For j equal to 0, a pending comment is applied and its flag cleared. Otherwise the operands
     * are reloaded from LandSpace, so a call that applies a comment does not reload operands. Any
     * other j resets sub-block j of rung i.
     */
    @Override
    public void isConnectable(int i, int j) {
        if(j==0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else {
                loadOperands();
            }
        }
        else {
            rungBlocks.get(i).resetSubBlock(j);
        }
    }
    /**
     * Draws every element of every rung. The comment background is added only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {

        int numberComp = rungBlocks.size;
        for (int rg = 0; rg < numberComp; rg++) {
            for (LadderElementSprite e : rungBlocks.get(rg).subBlocks) {
                e.draw(batch);
            }
        }

        if(LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Each rung is repositioned with its own index as the third argument. The comment background
     * is shifted right by one LandSpace.scaleFactor unit on both ends.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int widths) {
        startPosition = start;
        endPosition = end;
        baseIndex = widths;
        int myLength = rungBlocks.size;
        if (myLength > 0) {
            for (int rg = 0; rg < myLength; rg++) {
                rungBlocks.get(rg).reposition(start, end, rg);
            }
        }

        commentBackground.setPositions(new Vector2(start.x + 1.0f * LandSpace.scaleFactor, start.y), new Vector2(end.x + 1.0f * LandSpace.scaleFactor, end.y));

    }

    /**
     * Returns true only for index 0 while a constant source is in use. Every other index, or a
     * non-constant source, returns false.
     */
    @Override
    public boolean resetSubBlock(int i) {

        boolean bool = false;

        switch(i){
            case 0:
                if(useConstant){
                    bool = true;
                }
            break;
            }

        return bool;
    }

    /**
     * Index 0 returns constantValue even when useConstant is false. Any other index returns 0.
     */
    @Override
    public float getStart(int i) {

        float value = 0;
        switch(i){
            case 0:
                value = constantValue;
            break;
        }
        return value;
    }

    /**
     * This method, countSubBlocks and getSubBlockState together give the file code, word and
     * element for a position. Row 0 selects the source with column 0 and the destination with
     * column 1, and any other column yields 0. A nonzero row asks rung key instead.
     */
    @Override
    public int findSubBlock( int key,int row,int column) {
        int code = 0;
        if(row!=0){
            code = rungBlocks.get(key).getWord(row);
        }
        else {
            switch (column) {
                case 0://input
                    code = LadderLogic.toFileCode(inputType);
                    break;
                case 1:
                    code = LadderLogic.toFileCode(outputType);
                    break;
            }
        }

        return code;
    }

    /**
     * mousePositionY is not read, and nothing happens while the simulation is paused. The contacts
     * are tested as in evaluateRung, but through the cached activity methods and without
     * energizing any slot.
     */
    @Override
    public void setScrollY(float mousePositionY) {
        if (!LandSpace.simulationPaused) {
            boolean pass = true;

            for (int i = 1; i < 8; i++) {

                switch (rungBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!rungBlocks.get(0).subBlocks.get(i).checkActiveCached()) pass = false;
                        break;
                    case NC:
                        if (rungBlocks.get(0).subBlocks.get(i).checkActiveCached()) pass = false;
                        break;
                    case RISING:
                        boolean prevRising = rungBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean currRising = rungBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!currRising && prevRising) || (currRising && prevRising) || (!currRising && !prevRising))
                            pass = false;
                        break;
                    case FALLING:
                        boolean prevFalling = rungBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean currFalling = rungBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((currFalling && !prevFalling) || (currFalling && prevFalling) || (!currFalling && !prevFalling))
                            pass = false;
                        break;
                }

            }
            // Only a passing rung writes. The value is carried as a float, so a constant of 42 is
            // written as 42.0, and ladderData.writeValue decides how the destination stores it.
            if(pass) {
                float value;
                if(useConstant){
                    value = constantValue;
                }
                else {
                    value = LandSpace.ladderData.readValue(inputType, inputAddress, bitIndex);
                }
                LandSpace.ladderData.writeValue(outputType, outputAddress, outputBit, value);
            }
        }
    }

    @Override
    public void toggleSubBlock(int mouseX, int mouseY) {

    }

    /**
     * Every contact in slots 1 to 7 is emitted with the flag true. The source is emitted with
     * false only when no constant is used, and the destination is always emitted with false.
     * measle and levels are passed through unchanged.
     */
    @Override
    public void setSubBlockValue(int measle, int levels, float value) {
        for (int i = 1; i < 8; i++) {

            switch (rungBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:

                case NC:

                case RISING:

                case FALLING:

                    ArduinoCodeGen.emitAddressForBoards(rungBlocks.get(0).subBlocks.get(i).fileType,rungBlocks.get(0).subBlocks.get(i).column, rungBlocks.get(0).subBlocks.get(i).row,true,measle,levels);
                    break;
            }
        }
        if(!useConstant) {
            ArduinoCodeGen.emitAddressForBoards(inputType, inputAddress, bitIndex, false,measle,levels);
        }

        ArduinoCodeGen.emitAddressForBoards(outputType, outputAddress, outputBit, false,measle,levels);
    }

    /**
     * Returns the word address for a position: the source or destination address on row 0, or the
     * rung's bit lookup on any other row.
     */
    @Override
    public int countSubBlocks(int key, int row, int column) {
        int code = 0;
        if(row!=0){
            code = rungBlocks.get(key).getBit(row);
        }
        else {
            switch (column) {
                case 0://input
                    code = inputAddress;
                    break;
                case 1:
                    code = outputAddress;
                    break;
            }
        }

        return code;
    }

    /**
     * Delegates to activateSubBlock of rung i for slot j.
     */
    @Override
    public void removeSubBlock(int i, int j) {
        rungBlocks.get(i).activateSubBlock(j);
    }

    /**
     * Returns the element index: bitIndex or outputBit on row 0, or the rung's enabled-bit lookup
     * on any other row.
     */
    @Override
    public int getSubBlockState(int key, int row, int column) {
        int code = 0;
        if(row!=0){
            code = rungBlocks.get(key).getBitEnabled(row);
        }
        else {
            switch (column) {
                case 0://input
                    code = bitIndex;
                    break;
                case 1:
                    code = outputBit;
                    break;
            }
        }

        return code;
    }
    @Override
    public void clearSubBlock(int i, int j) {

    }

    /**
     * Rungs are checked in order, so rung 0 wins when both contain the point. The result holds the
     * rung index in x and the slot in y, or (-1, -1) when no rung contains the point.
     */
    @Override
    public Vector2 getPointAt(float px, float py) {
        Vector2 result = new Vector2(-1, -1);
        int widths = rungBlocks.size;
        if (widths > 0) {
            for (int rg = 0; rg < widths; rg++) {
                float offset = rungBlocks.get(rg).indexContaining(px, py);
                if (offset != -1) {
                    result.x = rg;
                    result.y = offset;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Works like getPointAt but uses indexNear. A hit on rung 0 also rewrites the global
     * selectedObj.
     */
    @Override
    public Vector2 getCornerPoint(float px, float py) {
        Vector2 result = new Vector2(-1, -1);
        int widths = rungBlocks.size;
        if (widths > 0) {
            for (int rg = 0; rg < widths; rg++) {
                float offset = rungBlocks.get(rg).indexNear(px, py);
                if (offset != -1) {
                    result.x = rg;
                    result.y = offset;


                    // on the top line, output-type drop targets fall back to a rung

                    if (rg == 0) {
                        // Output-type objects dropped on the top line are changed to RUNG in the
                        // global LandSpace.selectedObj.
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


                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Always returns true. Both label lists are rebuilt from scratch: the comment label goes into
     * debugLabels, and labels receives the rungs' hit labels plus fixed titles positioned relative
     * to points 8, 9 and 11 of rung 0.
     */
    @Override
    public boolean containsPoint(float mouseX, float mouseY) {

        debugLabels.clear();

        debugLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(mouseX, mouseY,
                commentBackground.getPosition()), "/* " + wrappedText + " */"));

        labels.clear();
        int size = rungBlocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {

                if (rungBlocks.get(i).collectHits(mouseX, mouseY)) {
                    labels.addAll(rungBlocks.get(i).getHits());
                }
            }
        }

        Vector2 location = rungBlocks.get(0).getPoint(9, mouseX, mouseY);
        location.x -= 2;
        location.y -= 5;
        labels.add(new LabeledPoint(0, new Vector2(location.x, location.y), "MOV"));

        location = rungBlocks.get(0).getPoint(9, mouseX, mouseY);
        location.x -= 44;
        location.y -= 40;
        // Move, Source and Destination share one point and stack downward. Relative to point 9
        // they sit at y minus 40, minus 75 and minus 135.
        labels.add(new LabeledPoint(3, new Vector2(location.x, location.y), "Move"));

        location.y -= 35;
        labels.add(new LabeledPoint(3, new Vector2(location.x, location.y), "Source"));

        location.y -= 60;
        labels.add(new LabeledPoint(3, new Vector2(location.x, location.y), "Destination"));

        location = rungBlocks.get(0).getPoint(8, mouseX, mouseY);
        location.x -= 38;
        location.y -= 45;
        labels.add(new LabeledPoint(5, new Vector2(location.x, location.y), "EN"));

//add input values
        location = rungBlocks.get(0).getPoint(11, mouseX, mouseY);
        // Relative to point 11, x is shifted by 30. Both branches place the destination name at y
        // minus 135 and its value at y minus 165.
        location.x += 30;
        location.y -= 75;

        String text = inputTag;



        if(useConstant){
            location.y -= 30;
            // A constant takes a single line at y minus 105. It is shown truncated to an int, so
            // 3.7 displays as 3, even though the simulation copies the full float.
            labels.add(new LabeledPoint(4, new Vector2(location.x, location.y), "" + (int)constantValue));
        }
        else {
            // Without a constant, the source name or tag appears at y minus 75 and its current
            // value from ladderData at y minus 105.
            if (!inputValue.equals("")) {
                text = inputValue;
            }

            labels.add(new LabeledPoint(4, new Vector2(location.x, location.y), text));

            location.y -= 30;
            labels.add(new LabeledPoint(4, new Vector2(location.x, location.y), "" + LandSpace.ladderData.readValue(inputType,inputAddress,bitIndex)));
        }

//add output values
        location.y -= 30;
        text = outputTag;
        if(!outputValue.equals("")){
            text = outputValue;
        }
        labels.add(new LabeledPoint(4, new Vector2(location.x, location.y), text));

        location.y -= 30;
        labels.add(new LabeledPoint(4, new Vector2(location.x, location.y), "" + LandSpace.ladderData.readValue(outputType,outputAddress,outputBit)));
        return true;
    }

    @Override
    protected void initLayout() {

        // The first rung is built with the incoming subBlockCount. The second is always built with
        // 1, and afterwards subBlockCount is 2. Slot 0 of the top rung holds the comment.
        rungBlocks = new Array<>();
        rungBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false,true));
        subBlockCount = 1;
        rungBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        rungBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false,true));
        subBlockCount++;
        blockType = LandSpace.SubObj.MOV;
        lineStyle = LandSpace.Direction.RIGHT;

        labels = new Array<>();
        debugLabels = new Array<>();
        // Defaults: the source is INT word 0 and the destination is INT word 1, both with element
        // 0, no names and no constant.
        inputType = LandSpace.TypeFile.INT;
        inputAddress = 0;
        bitIndex = 0;
        inputTag = ArduinoCodeGen.formatAddress(inputType,inputAddress,0,false);
        inputValue = "";
        useConstant = false;
        constantValue = 0;

        outputType = LandSpace.TypeFile.INT;
        outputAddress = 1;
        outputBit = 0;
        outputTag = ArduinoCodeGen.formatAddress(outputType,outputAddress,0,false);
        outputValue = "";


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
        // The records are added source first, then destination. onDeselect reads index 0 as the
        // source and index 1 as the destination from the LandSpace saved lists. The destination
        // record always carries constant false and 0.
        ArduinoCodeGen.clearRecords();
        //inputs

        ArduinoCodeGen.addRecord(inputType, inputAddress,bitIndex,inputValue,inputTag,useConstant,constantValue,(short)0);

        //outputs
        ArduinoCodeGen.addRecord(outputType,outputAddress,outputBit,outputValue,outputTag,false,0,(short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;

        LandSpace.savedText = text;
        int numberComp = rungBlocks.size;
        if (numberComp > 0) {
            for (int rg = 0; rg < numberComp; rg++) {
                // savedRungs is only appended to here, never cleared. onDeselect restores the
                // rungs only when its size exactly equals the rung count.
                LandSpace.savedRungs.add(rungBlocks.get(rg).toSave());
            }
        }
    }

    /**
     * Restores the comment text, the rungs when the saved count matches, and both operands from
     * index 0 and 1 of the LandSpace lists. A constant value is restored only for the source.
     */
    @Override
    public void onDeselect() {

        int myLength = rungBlocks.size;
        int numberOfRungs = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        if (myLength > 0 && myLength == numberOfRungs) {
            for (int i = 0; i < myLength; i++) {
                rungBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }//inputs

        LandSpace.TypeFile data = LandSpace.savedTypes.get(0);
        inputType = data;

        int values = LandSpace.savedWords.get(0);
        inputAddress = values;

        values = LandSpace.savedBits.get(0);
        bitIndex = values;

        String text = LandSpace.nameTags.get(0);
        inputValue = text;

        text = LandSpace.variableAddresses.get(0);
        inputTag = text;

        boolean bool = LandSpace.constantOps.get(0);
        useConstant = bool;

        float val = LandSpace.savedConstants.get(0);
        constantValue = val;

        data = LandSpace.savedTypes.get(1);
        outputType = data;

        values = LandSpace.savedWords.get(1);
        outputAddress = values;

        values = LandSpace.savedBits.get(1);
        outputBit = values;

        text = LandSpace.nameTags.get(1);
        outputValue = text;

        text = LandSpace.variableAddresses.get(1);
        outputTag = text;

    // clearSubBlocks ends in refreshOperandText, which replaces the just-restored inputValue and
    // outputValue with ladderData names, or empty strings.
    clearSubBlocks();
    }


    @Override
    public Array<LabeledPoint> getSubBlocks() {
        if(LandSpace.commentMode){
            return debugLabels;
        }
        else {
            return labels;
        }
    }

    /**
     * Calls updateAll on every rung, then refreshes both operand names from ladderData.
     */
    @Override
    public void clearSubBlocks() {
        int widths = rungBlocks.size;
        if (widths > 0) {
            for (int rg = 0; rg < widths; rg++) {
                rungBlocks.get(rg).updateAll();
            }
        }
        refreshOperandText();
    }
}
