/*
 * Implements a ladder instruction block that computes destination = base ^ exponent, where the
 * exponent is either a third address or a constant. The block owns three rungs. Rung 0 holds up to
 * seven gating contacts in columns 1–7, columns 8–11 of all three rungs carry branch power, and
 * columns 12–13 of rung 0 carry output power. Operand settings pass between the block and the
 * editor through static LandSpace fields: onSelect writes them out, and loadOperands and
 * onDeselect read them back. During simulation setScrollY evaluates the contacts and writes the
 * power, describeValue emits the same logic as Arduino code, and containsPoint builds the labels
 * that getSubBlocks hands to the renderer.
 */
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

/**
 * Three operand groups drive the block: the fields prefixed x are the written destination, y the
 * base, and out the exponent unless useConstant is set.
 */
public class PowerBlock extends SubBlockBase{


    /**
     * Filled by initLayout with exactly three rungs. The power, code-generation and label methods
     * index rungs 0–2 and rung 0's columns 1–13 directly, so they depend on that layout.
     */
    public Array<RungLine> rungs;

    /**
     * Destination operand: file type, word address and bit index, the address label built from
     * them, and the user's name for that address (empty when none). setScrollY writes the power
     * result here.
     */
    private LandSpace.TypeFile xType;
    private int xAddress;
    private int xBit;
    private String xLabel;
    private String xUserLabel;

    /**
     * Base operand, read as the first argument of the power. It has the same layout as the
     * destination group.
     */
    private LandSpace.TypeFile yType;
    private int yAddress;
    private int yBit;
    private String yLabel;
    private String yUserLabel;

    /**
     * Exponent operand, used only when useConstant is false. When a constant is chosen,
     * loadOperands leaves these fields holding their previous values.
     */
    private LandSpace.TypeFile outType;
    private int outAddress;
    private int outBit;
    private String outLabel;
    private String outUserLabel;

    /**
     * When true, constantValue is the exponent instead of the out operand. resetSubBlock and
     * getStart report this pair for operand slot 2.
     */
    private boolean useConstant;
    private float constantValue;

    /**
     * Upper scrollY bound for dropping a contact. isInsertable sets it to 15 for contact tools,
     * and updateLayout compares against it only after that call has succeeded, so it is always
     * current when read.
     */
    private float hitRange;


    /**
     * Labels and live values drawn around the block in normal mode, cleared and rebuilt on every
     * containsPoint call.
     */
    private com.badlogic.gdx.utils.Array<LabeledPoint> drawItems;
    /**
     * Holds only the wrapped comment text shown in comment mode; getSubBlocks chooses between the
     * two lists.
     */
    private com.badlogic.gdx.utils.Array<LabeledPoint> editorItems;

    /**
     * Hands bounds and sub-block count to the base class; rungs, operand defaults and label lists
     * are set up in initLayout.
     */
    public PowerBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas batch, Vector2 start, Vector2 end, int inSubBlockCount){
        super( batch, start, end, inSubBlockCount);

    }

    //propagates the contact states along the first rung, then energizes the branches and outputs
    private void propagateContacts(){
        // Power flows left to right. Once a column fails, anyOn stays false, so that column and
        // every later one are de-energized. Columns holding anything other than the four contact
        // kinds leave anyOn unchanged and pass power through.
        boolean anyOn = true;

        for(int i = 1; i < 8; i++){
            switch(rungs.get(0).subBlocks.get(i).subObj){

                case NO:
                    if(!rungs.get(0).subBlocks.get(i).checkActiveNow())anyOn = false;
                    break;
                case NC:
                    if(rungs.get(0).subBlocks.get(i).checkActiveNow())anyOn = false;
                    break;

                case RISING:
                    // The previous state is read before checkActiveNow, so the test compares the
                    // last step with this one. RISING passes only when now is true and last was
                    // false; the three other combinations all clear anyOn.
                    boolean lastStepR = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowR = rungs.get(0).subBlocks.get(i).checkActiveNow();

                    if(!nowR && lastStepR)anyOn = false;
                    else if(nowR && lastStepR)anyOn = false;
                    else if(!nowR && !lastStepR)anyOn = false;
                    break;

                case FALLING:
                    // FALLING mirrors RISING: it passes only when now is false and last was true.
                    boolean lastStepF = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowF = rungs.get(0).subBlocks.get(i).checkActiveNow();

                    if(nowF && !lastStepF)anyOn = false;
                    else if(nowF && lastStepF)anyOn = false;
                    else if(!nowF && !lastStepF)anyOn = false;
                    break;
            }

            // Each column shows the power reaching it. For example, with column 1 NO on, column 2
            // NC off and column 3 NO off, columns 1–2 are energized and columns 3–7 are not.
            rungs.get(0).subBlocks.get(i).setEnergized(anyOn);
        }

        // The branch and output wiring both take the rung's final state after column 7.
        setBranchPower(anyOn);
        setOutputPower(anyOn);
    }

    /**
     * Copies the editor's three operand selections into the fields, one lookup each, in
     * destination, base, exponent order. The exponent lookup is skipped entirely when the editor
     * chose a constant.
     */
    private void loadOperands(){

        // lookup reads the active operand, word and bit globals, so they must be set before each
        // lookup call. selectedFileType and selectedAddressText then hold the result until the next lookup.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;

        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;

        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        xType = LandSpace.selectedFileType;
        xAddress = LandSpace.op1WordOrig;
        xBit = LandSpace.op1IndexOrig;

        // Timer, counter, control and system operands keep the label supplied by the editor. Every
        // other type gets a label formatted from its type and word, with 0 passed in the bit
        // position.
        switch (xType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                xLabel = LandSpace.op1Label;
                break;
            default:
                xLabel = ArduinoCodeGen.formatAddress(xType, xAddress, 0, false);
                break;
        }

        // This user text is provisional: clearSubBlocks at the end of the method runs
        // refreshLabels, which replaces all three user labels with the names stored in ladderData.
        xUserLabel = LandSpace.selectedAddressText;



        LandSpace.displayFilter = LandSpace.secondOperandFilter;

        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;

        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

        yType = LandSpace.selectedFileType;
        yAddress = LandSpace.op2WordOrig;
        yBit = LandSpace.op2IndexOrig;

        switch (yType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                yLabel = LandSpace.op2Label;
                break;
            default:
                yLabel = ArduinoCodeGen.formatAddress(yType, yAddress, 0, false);
                break;
        }

        yUserLabel = LandSpace.selectedAddressText;

        // With a constant, the out fields are not touched, so the exponent's previous address and
        // labels remain in place.
        if(LandSpace.useConstant1){
            useConstant = true;
            constantValue = LandSpace.constantA;
        }else{
            useConstant = false;

            LandSpace.displayFilter = LandSpace.thirdOperandFilter;

            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;

            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);

            outType = LandSpace.selectedFileType;
            outAddress = LandSpace.op3WordOrig;
            outBit = LandSpace.op3IndexOrig;

            switch (outType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    outLabel = LandSpace.op3Label;
                    break;
                default:
                    outLabel = ArduinoCodeGen.formatAddress(outType, outAddress, 0, false);
                    break;
            }

            outUserLabel = LandSpace.selectedAddressText;
        }

        // Refreshes every rung, then the user labels, now that the operands have changed.
        clearSubBlocks();
    }

    /**
     * Linear search using Vector3.equals, so a key counts as seen only when all three float
     * components match exactly. An empty list always returns true. describeValue relies on this to
     * declare each contact variable once.
     */
    private boolean isUnseen(Array<Vector3>seenList, Vector3 checking){
        boolean unseen = true;

        int seenCount = seenList.size;

        if(seenCount > 0){
            for(int i = 0; i < seenCount; i++)if(checking.equals(seenList.get(i)))unseen = false;
        }

        return unseen;
    }

    /**
     * Sets column 0 of every rung, the left power rail. updateLayout turns it on only in
     * simulation mode.
     */
    private void setRungPower(boolean value){
        int rungCount = rungs.size;

        if(rungCount > 0){
            for(int i = 0; i < rungCount; i++)rungs.get(i).subBlocks.get(0).setEnergized(value);
        }
    }


    /**
     * Columns 8–11 on rungs 0, 1 and 2 form the branch wiring; all three rungs created by
     * initLayout must exist.
     */
    private void setBranchPower(boolean value){
        for(int col = 8; col < 12; col++){
            rungs.get(0).subBlocks.get(col).setEnergized(value);
            rungs.get(1).subBlocks.get(col).setEnergized(value);
            rungs.get(2).subBlocks.get(col).setEnergized(value);
        }
    }

    /**
     * Only rung 0 carries output power, in columns 12 and 13.
     */
    private void setOutputPower(boolean value){

        for(int col = 12; col <=13; col++){
            rungs.get(0).subBlocks.get(col).setEnergized(value);
        }
    }

    /**
     * Only NO, RISING, FALLING and NC tools may be dropped into this block. As a side effect it
     * sets hitRange, which updateLayout reads next in the same condition.
     */
    public boolean isInsertable(){

        boolean insertable = false;


        switch (LandSpace.selectedTool){
            case NO:
            case RISING:
            case FALLING:
            case NC:
                hitRange = 15;//catch y values in this range before starting
                insertable = true;
                break;
        }

        return insertable;

    }

    /**
     * Looks up the user name for each operand's type and word, taking getName right after its own
     * hasName check. A missing name becomes the empty string, which formatLabel and containsPoint
     * treat as "no user label" and fall back to the address label.
     */
    public void refreshLabels(){
        
        /**
         * check for user labeling
         */
        if(LandSpace.ladderData.hasName(xType, xAddress))xUserLabel = LandSpace.ladderData.getName();
        else xUserLabel = "";

        if(LandSpace.ladderData.hasName(yType, yAddress))yUserLabel = LandSpace.ladderData.getName();
        else yUserLabel = "";

        if(LandSpace.ladderData.hasName(outType, outAddress))outUserLabel = LandSpace.ladderData.getName();
        else outUserLabel = "";
    }

    /**
     * Beyond the returned call, the Arduino path appends a prototype to LandSpace.prototypeCode
     * and the full function to LandSpace.functionCode. For rungIndex 2 and subIndex 5, the
     * function is xpyR2r5 and the returned line is an if(!inJump) guard followed by xpyR2r5();.
     * For MICROPYTHON no header, guard or call is produced, so the returned string is empty.
     */
    @Override
    public String describeValue(int rungIndex, int subIndex, float start){
        //writes the generated code of this block and returns the line that calls it

        StringBuilder inputString = new StringBuilder();
        StringBuilder theComment = new StringBuilder();

        StringBuilder initString = new StringBuilder();

        // Keys (file code, column, row) of contacts already declared. Entries are added in step
        // with contacts, so index l of one matches index l of the other.
        Array<Vector3> uniqueFileIds = new Array<>();
        Array<String> contacts = new Array<>();

        // Statements placed after the contact reads; here it only ever receives the lineState
        // line.
        Array<String> outLines = new Array<>();

        new String();

        switch (LandSpace.targetLanguage){

            case ARDUINO:

                // theComment collects the whole function, starting with its header. The name
                // embeds rung and slot indexes, so each placed block gets its own function.
                theComment.append("void xpyR"+rungIndex+"r"+subIndex+"(){");

                LandSpace.prototypeCode.append("void xpyR"+rungIndex+"r"+subIndex+"();");
                LandSpace.prototypeCode.append("\n");

                // The call is indented and wrapped in if(!inJump), so the generated scan skips
                // this block while inJump is set.
                initString.append("\t");
                initString.append("if(!inJump)");
                initString.append("\n");
                initString.append("\t");
                initString.append("\t");
                initString.append("\t");

                initString.append("xpyR"+rungIndex+"r"+subIndex+"();");

                break;

            case MICROPYTHON:
                break;
        }

        theComment.append(" \n");
        theComment.append(" \n");

        // For each contact, builds a local variable name from file letter, column, "_" and row,
        // with suffix rs or fl for edge contacts. It appends the name, negated for NC, to an AND
        // expression.
        for(int c = 1; c < 8; c++){
            boolean isContact;

            // Only the four contact kinds contribute; empty or other columns add nothing to the
            // expression.
            switch (rungs.get(0).subBlocks.get(c).subObj){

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
            // The contact's file code, column field and row field form both the duplicate key and
            // the getBitWord arguments.
            LandSpace.TypeFile tempFile = rungs.get(0).subBlocks.get(c).fileType;
            char letter = LadderLogic.toFileLetter(tempFile);
            int fileId = LadderLogic.toFileCode(tempFile);
            int col = rungs.get(0).subBlocks.get(c).column;
            int row = rungs.get(0).subBlocks.get(c).row;

            boolean addFile;
                switch (rungs.get(0).subBlocks.get(c).subObj){

                    case NO:

                        // A contact repeated at the same key is declared once but still ANDed into
                        // the expression again.
                        addFile = isUnseen(uniqueFileIds, new Vector3((float)fileId, (float)col, (float)row));
                        if(addFile)uniqueFileIds.add(new Vector3((float)fileId, (float)col, (float)row));

                        String varName = ""+letter+col+"_"+row;
                        if(addFile)contacts.add(varName);

                        // Terms are joined with " &". With file letter L, an NO at column 1 row 0
                        // followed by an NC at column 2 row 0 gives " L1_0 & !L2_0".
                        if(inputString.length()>0)inputString.append(" &");
                        inputString.append(" "+varName);
                        break;

                    case NC:
                        addFile = isUnseen(uniqueFileIds, new Vector3((float)fileId, (float)col, (float)row));
                        if(addFile)uniqueFileIds.add(new Vector3((float)fileId, (float)col, (float)row));

                        varName = ""+letter+col+"_"+row;
                        if(addFile)contacts.add(varName);

                        if(inputString.length()>0)inputString.append(" &");
                        inputString.append(" !"+varName);
                        break;

                    case RISING:

                        // Edge contacts use the file code returned by getSlotCode (true for
                        // rising) in both the key and the getBitWord call. The rs suffix keeps
                        // their variable name apart from a plain contact at the same position.
                        fileId = LadderLogic.getSlotCode(fileId, true);

                        addFile = isUnseen(uniqueFileIds, new Vector3((float)fileId, (float)col, (float)row));
                        if(addFile)uniqueFileIds.add(new Vector3((float)fileId, (float)col, (float)row));

                        varName = ""+letter+col+"_"+row+"rs";
                        if(addFile)contacts.add(varName);

                        if(inputString.length()>0)inputString.append(" &");
                        inputString.append(" "+varName);

                        break;

                    case FALLING:

                        // false asks getSlotCode for the falling variant, and the fl suffix names
                        // the variable.
                        fileId = LadderLogic.getSlotCode(fileId, false);

                        addFile = isUnseen(uniqueFileIds, new Vector3((float)fileId, (float)col, (float)row));
                        if(addFile)uniqueFileIds.add(new Vector3((float)fileId, (float)col, (float)row));

                        varName = ""+letter+col+"_"+row+"fl";
                        if(addFile)contacts.add(varName);

                        if(inputString.length()>0)inputString.append(" &");
                        inputString.append(" "+varName);
                        break;
                }
            }
        }

        // For Arduino, the AND chain becomes a bool lineState declaration. With no contacts,
        // lineState is simply true, so the power runs on every call.
        if(inputString.length()>0){

            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    inputString.insert(0, "bool lineState = ");
                    inputString.append(";");
                    break;
                case MICROPYTHON:
                    break;
            }

            outLines.add(inputString.toString());
        }else{

            switch (LandSpace.targetLanguage){

                case ARDUINO:
                    inputString.append("bool lineState = true;");
                    break;

                case MICROPYTHON:
                    break;
            }

            outLines.add(inputString.toString());
        }

        // Emits one getBitWord declaration per unique contact, passing file code, column and row.
        // Arduino lines declare a bool, while MicroPython lines are plain assignments.
        int lineCount = uniqueFileIds.size;

        int file;
        int cla;
        int var;

        if(lineCount > 0){
            for(int l = 0; l < lineCount; l++){
                file = (int)uniqueFileIds.get(l).x;
                cla = (int)uniqueFileIds.get(l).y;
                var = (int)uniqueFileIds.get(l).z;

                theComment.append("\t");

                switch (LandSpace.targetLanguage){

                    case ARDUINO:
                        theComment.append("bool "+contacts.get(l)+" = getBitWord("+file+", "+cla+", "+var+");");
                        break;

                    case MICROPYTHON:
                        theComment.append(""+contacts.get(l)+" = getBitWord("+file+", "+cla+", "+var+")");
                        break;
                }
                theComment.append("\n");
            }
        }

        //accumulate all the line commands before setting output
        lineCount = outLines.size;

        if(lineCount > 0){
            for(int l = 0; l < lineCount; l++){

                theComment.append("\t");
                theComment.append(""+outLines.get(l));
                theComment.append("\n");
            }
        }




        switch (LandSpace.targetLanguage){
            case ARDUINO:

                theComment.append("\n");
                // The generated body mirrors setScrollY: tempA takes the base, tempB takes the
                // exponent expression or the constant, and tempA is replaced by pow(tempA, tempB).
                theComment.append("\tif(lineState){\n");

                theComment.append("\t\tfloat tempA = "+ ArduinoCodeGen.variableExpression(yType, yAddress, yBit, true, false, false));

                // The constant is written with String.valueOf, so a value of 2 appears as 2.0.
                if(useConstant)theComment.append("\t\tfloat tempB = "+String.valueOf(constantValue)+";\n");
                else theComment.append("\t\tfloat tempB = "+ ArduinoCodeGen.variableExpression(outType, outAddress, outBit, true, false, false));

                theComment.append("\n");
                theComment.append("\t\ttempA = pow(tempA, tempB);\n");
                theComment.append("\n");

                // The float result is stored with a cast matching the destination: none for REAL,
                // int32_t for DINT and int16_t for every other type. For example, 2.5^2 = 6.25
                // lands in an INT as 6.
                switch (xType){
                    case REAL:
                        theComment.append("\t\t"+ ArduinoCodeGen.variableExpression(xType, xAddress, xBit, false, true, false)+" = tempA;\n");
                        break;
                    case DINT:
                        theComment.append("\t\t"+ ArduinoCodeGen.variableExpression(xType, xAddress, xBit, false, true, false)+" = (int32_t)tempA;\n");
                        break;
                    default:
                        theComment.append("\t\t"+ ArduinoCodeGen.variableExpression(xType, xAddress, xBit, false, true, false)+" = (int16_t)tempA;\n");
                        break;
                }

                theComment.append("\t}\n");
                theComment.append("}\n");


                break;

            case MICROPYTHON:
                break;
        }

        // The finished function and two spacer lines go into the shared function buffer, after any
        // earlier blocks' code.
        LandSpace.functionCode.append(theComment.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return initString.toString();
    }

    /**
     * Slot indexes above 0 return the rung's own name tag. Slot 0 returns the label of operand
     * overwrite (0 destination, 1 base, 2 exponent), preferring the user name. Any other overwrite
     * value yields the empty string.
     */
    @Override
    public String formatLabel(int rungIndex, int subIndex, int overwrite){
        String returnString = "";

        if(subIndex != 0){
            returnString = rungs.get(rungIndex).getNameTag(subIndex);
        }else{
            switch(overwrite){

                case 0:
                    if(!xUserLabel.equals(""))returnString = xUserLabel;
                    else returnString = xLabel;
                    break;
                case 1:
                    if(!yUserLabel.equals(""))returnString = yUserLabel;
                    else returnString = yLabel;
                    break;
                case 2:
                    if(!outUserLabel.equals(""))returnString = outUserLabel;
                    else returnString = outLabel;
                    break;
            }
        }

        return returnString;
    }

    /**
     * When resetDirty is set, power is re-evaluated: in simulation the rails are energized and the
     * contacts propagated, otherwise every rail is cleared. The method then handles a pending
     * contact drop while the editor is in ADD mode.
     */
    @Override
    public void updateLayout(float spacingFactor, boolean energized,
                             float scrollY, float scrollX,
                             int mouseRung, boolean resetDirty){

        if(resetDirty) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setRungPower(true);
                propagateContacts();
            } else setRungPower(false);
        }

        // Every rung's sub-blocks are reset on each call, not only when resetDirty is set.
        for(RungLine r : rungs)r.resetSubBlocks();

        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){

            //update the last operation to be this type
            LandSpace.postEditAction = LandSpace.editAction;

            // A drop needs a contact tool, an energized block, no drag in progress and scrollY
            // strictly between 0.6 and hitRange. isInsertable must run first because it sets
            // hitRange.
            if(isInsertable() && energized && !LandSpace.dragging && scrollY < hitRange && scrollY > 0.6f){

                // Both indexes must be non-negative and the addressed slot must hold NOTHING
                // before anything changes.
                int rung = indexAtY(scrollY);
                int col = subBlockIndexAt(scrollX);

                if(rung > -1 && col > -1 && rungs.get(col).subBlocks.get(rung).getSubObj().equals(LandSpace.SubObj.NOTHING)){

                    // Only a slot drawn as a plain line receives the contact, as an INPUT at word
                    // 0 bit 0. The placed* and selectedLine fields record the tool and position of
                    // this placement.
                    if(rungs.get(col).subBlocks.get(rung).getLineObj().equals(LandSpace.SubLineObj.LINE)){

                        rungs.get(col).subBlocks.get(rung).setSubObjAndFile( LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);

                        LandSpace.placedTool = LandSpace.selectedTool; //add this value to the history
                        LandSpace.selectedLine = mouseRung;//set the mouse rung
                        LandSpace.placedLine = col;
                        LandSpace.placedColumn = rung;

                    }

                    // Any hit on an empty slot ends the add and flags the layout for rebuild, even
                    // when the slot was not a line and nothing was placed.
                    LandSpace.editAction = LandSpace.EditAction.IDLE;//switch to idle
                    LandSpace.layoutChanged = true;//set the flag
                }
            }
        }
    }

    /**
     * For slot 0, a pending comment takes priority over operand data, and its flag is cleared so
     * the next call loads operands. For other slots, the given rung resets that sub-block.
     */
    @Override
    public void isConnectable( int rungIndex, int subIndex){
        if(subIndex == 0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else loadOperands();

        }else{
            rungs.get(rungIndex).resetSubBlock(subIndex);
        }

    }

    /**
     * Draws every sprite on every rung, then the comment background last, so in comment mode it
     * covers them.
     */
    @Override
    public void draw( com.badlogic.gdx.graphics.g2d.Batch batch){

        for(int i = 0; i < rungs.size; i++){
            for( LadderElementSprite ladderElement : rungs.get(i).subBlocks)ladderElement.draw(batch);
        }

        if(LandSpace.commentMode )commentBackground.draw(batch);
    }

    /**
     * Stores the new bounds and index, then repositions each rung with its own index i. The
     * comment background is shifted right by one scale unit.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int index){

        startPosition = start;
        endPosition = end;
        baseIndex = index;


        int rungCount = rungs.size;

        if(rungCount>0){
            for(int i = 0; i < rungCount; i++)rungs.get(i).reposition(start, end, i);
        }

        commentBackground.setPositions( new Vector2(start.x+ LandSpace.scaleFactor*1, start.y),
                new Vector2(end.x+ LandSpace.scaleFactor*1, end.y));

    }

    /**
     * Reports whether operand slot 2, the exponent, is a constant; every other slot returns false.
     */
    @Override
    public boolean resetSubBlock(int loc){

        boolean returnValue = false;

        switch (loc){
            case 2:
                returnValue = useConstant;
                break;
        }

        return  returnValue;
    }

    /**
     * Returns the constant for slot 2 and 0 elsewhere. Pair it with resetSubBlock to tell a
     * constant of 0 from no constant.
     */
    @Override
    public float getStart(int loc){
        float returnValue = 0;

        switch (loc){
            case 2:
                returnValue = constantValue;
                break;
        }

        return returnValue;
    }

    /**
     * A nonzero col returns the rung's word for that column. Col 0 returns the file code of
     * operand overwrite 0, 1 or 2, and 0 for any other value.
     */
    @Override
    public int findSubBlock(int loc, int col, int overwrite){
        int returnCode = 0;

        if(col != 0){
            returnCode = rungs.get(loc).getWord(col);
        }else{
            switch (overwrite){
                case 0:
                    returnCode = LadderLogic.toFileCode(xType);
                    break;
                case 1:
                    returnCode = LadderLogic.toFileCode(yType);
                    break;
                case 2:
                    returnCode = LadderLogic.toFileCode(outType);
                    break;
            }
        }

        return returnCode;
    }

    @Override
    public void setScrollY( float value){

        //don't run while the scan is stopped (TND)
        if(!LandSpace.simulationPaused){

            // Uses the same truth table as propagateContacts, but on cached states and without
            // energizing any column.
            boolean allOn = true;

            for(int i = 1; i < 8; i++){
                switch(rungs.get(0).subBlocks.get(i).subObj){

                    case NO:
                        if(!rungs.get(0).subBlocks.get(i).checkActiveCached())allOn = false;
                        break;
                    case NC:
                        if(rungs.get(0).subBlocks.get(i).checkActiveCached())allOn = false;
                        break;

                    case RISING:
                        boolean lastStepR = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean nowR = rungs.get(0).subBlocks.get(i).checkActiveCached();

                        if(!nowR && lastStepR)allOn = false;
                        else if(nowR && lastStepR)allOn = false;
                        else if(!nowR && !lastStepR)allOn = false;
                        break;

                    case FALLING:
                        boolean lastStepF = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean nowF = rungs.get(0).subBlocks.get(i).checkActiveCached();

                        if(nowF && !lastStepF)allOn = false;
                        else if(nowF && lastStepF)allOn = false;
                        else if(!nowF && !lastStepF)allOn = false;
                        break;
                }

            }


                // When every contact passes, the destination receives base ^ exponent, computed in
                // double and narrowed to float. Base 2 with exponent 3 writes 8.0, any base with
                // exponent 0 writes 1.0, and a negative base with a fractional exponent writes
                // NaN.
                if (allOn) {
                    float operandY = LandSpace.ladderData.readValue(yType, yAddress, yBit);
                    float operandB;

                    if (useConstant) {
                        // constantOperand and operandType are left in LandSpace as side effects.
                        // operandType changes only when the exponent is an address.
                        LandSpace.constantOperand = true;
                        operandB = constantValue;
                    } else {
                        LandSpace.constantOperand = false;
                        LandSpace.operandType = outType;
                        operandB = LandSpace.ladderData.readValue(outType, outAddress, outBit);
                    }

                    LandSpace.ladderData.writeValue(xType, xAddress, xBit, (float) Math.pow(operandY, operandB));

                }
        }
    }

    /**
     * Does nothing; this block has no bit to toggle.
     */
    @Override
    public void toggleSubBlock(int rungIndex, int bit){
        return;
    }


    /**
     * Registers every address the block uses with the code generator. Contact addresses go first
     * with the flag true, then destination and base with false, and the exponent only when it is
     * not a constant.
     */
    @Override
    public void setSubBlockValue( int rungIndex, int subIndex, float value){

        for(int i = 1; i < 8; i++){
            switch (rungs.get(0).subBlocks.get(i).subObj){

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(  rungs.get(0).subBlocks.get(i).fileType,
                            rungs.get(0).subBlocks.get(i).column,
                            rungs.get(0).subBlocks.get(i).row, true, rungIndex, subIndex);
            }
        }

        ArduinoCodeGen.emitAddressForBoards( xType, xAddress, xBit, false, rungIndex, subIndex);
        ArduinoCodeGen.emitAddressForBoards( yType, yAddress, yBit, false, rungIndex, subIndex);

        if(!useConstant)ArduinoCodeGen.emitAddressForBoards( outType, outAddress, outBit, false, rungIndex, subIndex);

    }

    /**
     * A nonzero bit returns the rung's bit value. Bit 0 returns the word address of operand loc,
     * or 0 when loc is outside 0–2.
     */
    @Override
    public int countSubBlocks( int rungIndex, int bit, int loc){

        int returnValue = 0;

        if(bit != 0){
            returnValue = rungs.get(rungIndex).getBit(bit);
        }else{

            switch (loc){

                case 0: returnValue = xAddress; break;
                case 1: returnValue = yAddress; break;
                case 2: returnValue = outAddress; break;
            }
        }

        return returnValue;
    }

    /**
     * Forwards to the rung's activateSubBlock for the given slot.
     */
    @Override
    public void removeSubBlock( int rungIndex, int subIndex){
        rungs.get(rungIndex).activateSubBlock(subIndex);
    }

    /**
     * Same split as countSubBlocks, but returns the rung's bit-enabled value or the operand's bit
     * index.
     */
    @Override
    public int getSubBlockState( int rungIndex, int bit, int loc){

        int returnValue = 0;

        if(bit != 0){
            returnValue = rungs.get(rungIndex).getBitEnabled(bit);
        }else{

            switch (loc){
                case 0: returnValue = xBit; break;
                case 1: returnValue = yBit; break;
                case 2: returnValue = outBit; break;
            }
        }

        return returnValue;
    }

    /**
     * Does nothing for this block.
     */
    @Override
    public void clearSubBlock(int rung, int col){

    }


    /**
     * Returns (rung, slot) for the first rung whose indexContaining finds the point, or (-1, -1)
     * when none does. The slot comes back as a float.
     */
    @Override
    public Vector2 getPointAt( float xPos, float yPos){

        Vector2 returnVect = new Vector2(-1, -1);

        int rungCount = rungs.size;
        float tempIndex;

        if(rungCount > 0){
            for(int i = 0; i < rungCount; i++){
                tempIndex = rungs.get(i).indexContaining(xPos, yPos);
                if(tempIndex != -1){
                    returnVect.x = i;
                    returnVect.y = tempIndex;
                    break;
                }
            }
        }


        return returnVect;
    }

    /**
     * Works like getPointAt but uses indexNear. A hit on rung 0 while a sub-rung, coil, negated
     * coil, latch or unlatch is selected switches the selection to RUNG.
     */
    @Override
    public Vector2 getCornerPoint( float xPos, float yPos){

        Vector2 returnVect = new Vector2(-1, -1);

        int rungCount = rungs.size;
        float tempIndex;

        if(rungCount > 0){
            for(int i = 0; i < rungCount; i++){
                tempIndex = rungs.get(i).indexNear(xPos, yPos);
                if(tempIndex != -1){
                    returnVect.x = i;
                    returnVect.y = tempIndex;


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


        return returnVect;
    }

    /**
     * Rebuilds both label lists for the current point and always returns true. Labels sit at fixed
     * offsets from rung 0's columns: the title and captions hang off column 9, EN off column 8,
     * and the operand names and live values off column 11.
     */
    @Override
    public boolean containsPoint( float xPos, float yPos){

        editorItems.clear();
        // Comment mode shows only the wrapped comment text, framed in block-comment markers.
        editorItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(xPos, yPos, commentBackground.getPosition()), "/* "+wrappedText+" */" ));

        drawItems.clear();

        int rungCount = rungs.size;

        if(rungCount > 0){

            for(int i = 0; i < rungCount; i++){
                // Hits from each rung are added first, followed by the block's fixed captions.
                if(rungs.get(i).collectHits( xPos, yPos))drawItems.addAll(rungs.get(i).getHits());
            }
        }

        Vector2 tempPoint;

        tempPoint = rungs.get(0).getPoint(9, xPos, yPos);
        tempPoint.x -= 2f;
        tempPoint.y -= 5f;
        drawItems.add(new LabeledPoint(0, new Vector2(tempPoint.x, tempPoint.y), "XPY"));

        tempPoint = rungs.get(0).getPoint(9, xPos, yPos);
        tempPoint.x -= 44f;
        tempPoint.y -= 40f;
        drawItems.add(new LabeledPoint(3, new Vector2(tempPoint.x, tempPoint.y), "X to Power of Y (x^y)"));

        // Captions step down 35, 60 and 60 units below the description line.
        tempPoint.y -= 35;

        drawItems.add(new LabeledPoint(3, new Vector2(tempPoint.x, tempPoint.y), "Destination"));

        tempPoint.y -= 60;


        drawItems.add(new LabeledPoint(3, new Vector2(tempPoint.x, tempPoint.y), "Source x"));

        tempPoint.y -= 60;

        drawItems.add(new LabeledPoint(3, new Vector2(tempPoint.x, tempPoint.y), "Source y"));


        tempPoint = rungs.get(0).getPoint(8, xPos, yPos);
        tempPoint.x -= 38f;
        tempPoint.y -= 45f;
        drawItems.add(new LabeledPoint(5, new Vector2(tempPoint.x, tempPoint.y), "EN"));


        tempPoint = rungs.get(0).getPoint(11, xPos, yPos);
        tempPoint.x += 30f;
        tempPoint.y -= 75f;

        // Operand column, 30 units per line: each name prefers the user label and is followed by
        // its current value read from ladderData.
        String placement;

        if(!xUserLabel.equals(""))placement = xUserLabel;
        else placement = xLabel;

        drawItems.add(new LabeledPoint(4, new Vector2(tempPoint.x, tempPoint.y), placement));

        tempPoint.y -= 30;

        drawItems.add(new LabeledPoint(4, new Vector2(tempPoint.x, tempPoint.y), ""+LandSpace.ladderData.readValue(xType, xAddress, xBit)));

        tempPoint.y -= 30;

        if(!yUserLabel.equals(""))placement = yUserLabel;
        else placement = yLabel;

        drawItems.add(new LabeledPoint(4, new Vector2(tempPoint.x, tempPoint.y), placement));

        tempPoint.y -= 30;

        drawItems.add(new LabeledPoint(4, new Vector2(tempPoint.x, tempPoint.y), ""+LandSpace.ladderData.readValue(yType, yAddress, yBit)));

        tempPoint.y -= 30;

        // A constant exponent skips an extra 30 units, so the number appears where the exponent's
        // value line would be, with no name above it.
        if(useConstant){
            tempPoint.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(tempPoint.x, tempPoint.y), ""+constantValue));
        }
        else{

            if(!outUserLabel.equals(""))placement = outUserLabel;
            else placement = outLabel;

            drawItems.add(new LabeledPoint(4, new Vector2(tempPoint.x, tempPoint.y), placement));

            tempPoint.y -= 30;

            drawItems.add(new LabeledPoint(4, new Vector2(tempPoint.x, tempPoint.y), ""+LandSpace.ladderData.readValue(outType, outAddress, outBit)));
        }


        return true;
    }

    /**
     * Builds the three rungs and resets the operands to INT words 0, 1 and 2, with bit 0, no
     * constant and empty comment text.
     */
    @Override
    protected void initLayout(){

        rungs = new Array<>();

        // The first rung takes the count given to the constructor. subBlockCount is then reused,
        // so the next two rungs receive 1 and 2, and it ends at 3.
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;

        // Slot 0 of rung 0 holds the comment marker.
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        rungs.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;

        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;

        // Marks this block as XPY, drawn in the rightward direction.
        blockType = LandSpace.SubObj.XPY;
        lineStyle = LandSpace.Direction.RIGHT;


        drawItems = new Array<>();
        editorItems = new Array<>();

        xType = LandSpace.TypeFile.INT;
        xAddress = 0;
        xBit = 0;
        xLabel = ArduinoCodeGen.formatAddress(xType, xAddress, 0, false);
        xUserLabel = "";

        yType = LandSpace.TypeFile.INT;
        yAddress = 1;
        yBit = 0;
        yLabel = ArduinoCodeGen.formatAddress(yType, yAddress, 0, false);
        yUserLabel = "";

        outType = LandSpace.TypeFile.INT;
        outAddress = 2;
        outBit = 0;
        outLabel = ArduinoCodeGen.formatAddress(outType, outAddress, 0, false);
        outUserLabel = "";

        useConstant = false;
        constantValue = 0;

        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);

    }

    @Override
    public void refresh(){


    }

    @Override
    public boolean isEditable(){

        return false;

    }

    /**
     * Snapshots the block for editing. The three operand records are registered in destination,
     * base, exponent order, the same order onDeselect reads back by index 0–2. Only the exponent
     * record carries the constant flag and value.
     */
    @Override
    public void onSelect(){

        ArduinoCodeGen.clearRecords();

        ArduinoCodeGen.addRecord(xType, xAddress, xBit, xUserLabel, xLabel, false, 0f, (short)0);
        ArduinoCodeGen.addRecord(yType, yAddress, yBit, yUserLabel, yLabel, false, 0f, (short)0);
        ArduinoCodeGen.addRecord(outType, outAddress, outBit, outUserLabel, outLabel, useConstant, constantValue, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int rungCount = rungs.size;

        if(rungCount > 0){
            for(int i = 0; i < rungCount; i++){
                // Rung saves are appended to savedRungs; onDeselect restores them only when their
                // count equals this block's rung count.
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }

        }
    }

    /**
     * Restores the state saved by onSelect, as edited: the comment text, the rung sub-blocks and
     * the three operands from LandSpace lists at indexes 0, 1 and 2.
     */
    @Override
    public void onDeselect(){

        int oldRungSize = rungs.size;
        int newRungSize = LandSpace.savedRungs.size;

        //sub-blocks are only restored when the rung count is unchanged

        setText(LandSpace.savedText);

        if(oldRungSize > 0 && oldRungSize == newRungSize) {
            for (int i = 0; i < oldRungSize; i++) {
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        // The saved lists must hold at least three entries; reading a missing index throws.
        xType = LandSpace.savedTypes.get(0);
        xAddress = LandSpace.savedWords.get(0);
        xBit = LandSpace.savedBits.get(0);
        xUserLabel = LandSpace.nameTags.get(0);
        xLabel  = LandSpace.variableAddresses.get(0);

        yType = LandSpace.savedTypes.get(1);
        yAddress = LandSpace.savedWords.get(1);
        yBit = LandSpace.savedBits.get(1);
        yUserLabel = LandSpace.nameTags.get(1);
        yLabel  = LandSpace.variableAddresses.get(1);

        outType = LandSpace.savedTypes.get(2);
        outAddress = LandSpace.savedWords.get(2);
        outBit = LandSpace.savedBits.get(2);
        outUserLabel = LandSpace.nameTags.get(2);
        outLabel  = LandSpace.variableAddresses.get(2);
        // The constant flag and value come from index 2, the exponent's position.
        useConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);


        // clearSubBlocks re-derives the user labels from ladderData, replacing the nameTags values
        // just assigned.
        clearSubBlocks();
    }

    /**
     * Returns the live list, not a copy; the next containsPoint call clears and refills it.
     */
    @Override
    public com.badlogic.gdx.utils.Array<LabeledPoint> getSubBlocks(){

        return LandSpace.commentMode ? editorItems : drawItems;
    }

    /**
     * Calls updateAll on each rung, then refreshLabels. loadOperands and onDeselect both finish by
     * calling this.
     */
    @Override
    public void clearSubBlocks(){

        int rungCount = rungs.size;

        if(rungCount > 0){
            for(int i = 0; i < rungCount; i++){
                rungs.get(i).updateAll();
            }

        }
        refreshLabels();
    }
}
