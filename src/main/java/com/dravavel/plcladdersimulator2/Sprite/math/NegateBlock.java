/*
 * Implements a ladder-diagram negate instruction: when the contacts on its first rung line all
 * pass, it writes the source operand times -1 into the destination operand. The block holds two
 * RungLine rows made in initLayout. Row 0 carries contact cells 1–7, coil cells 8–11 and output
 * cells 12–13, and setCoilStates also energizes cells 8–11 of row 1. Operand type, address, bit,
 * label and tag name sit in per-block fields, filled from shared LandSpace state by loadOperands
 * or onDeselect and re-tagged from ladderData by clearSubBlocks. updateLayout drives the on-screen
 * energizing and contact placement, setScrollY writes the negated value, describeValue emits an
 * Arduino function, and containsPoint builds the labels that getSubBlocks hands out.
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

public class NegateBlock extends SubBlockBase {
    /**
     * Rows of the block, created in initLayout; index 0 is the main rung line and index 1 the
     * second row. Many methods call blocks.get(0) and blocks.get(1) directly, so initLayout must
     * have run first.
     */
    public Array<RungLine> blocks;

    /**
     * Destination operand: initLayout defaults it to INT word 0, and loadOperands or onDeselect
     * overwrite it; firstLabel holds the address text and firstValue the user tag name, or "" when
     * there is none.
     */
    private LandSpace.TypeFile firstType;
    private int firstAddress;
    private int firstBit;
    private String firstLabel,firstValue;
    /**
     * Source operand, kept like the destination fields; initLayout defaults it to INT word 1.
     */
    private LandSpace.TypeFile secondType;
    private int secondAddress;
    private int secondBit;
    private String secondLabel,secondValue;
    /**
     * Set to 15 only inside isContactTool when a contact tool is selected; updateLayout reads it
     * for the hit test only after isContactTool has returned true.
     */
    private float maxHitDistance;
    /**
     * drawables holds the normal hover labels and overlayDrawables the comment-mode label;
     * containsPoint rebuilds both and getSubBlocks picks one by commentMode.
     */
    private Array<LabeledPoint> drawables,overlayDrawables;

    /**
     * No field is set here; the rows and operand defaults come from initLayout.
     */
    public NegateBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex){
        super(region, startPosition, endPosition, baseIndex);

    }

    /* Simulation Engine */
    private void solveLadder(){
        // The enable is an AND across contact cells 1–7 of row 0, taken left to right; once false
        // it stays false, and each cell is energized with the running value, so every cell after
        // the first failing contact shows as de-energized. Cells holding anything other than a
        // contact leave enable unchanged.
        boolean enable = true;
        for (int i = 1; i < 8; i++ ) {
            switch (blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!blocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        enable = false;
                    }
                    break;
                case NC:
                    if (blocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        enable = false;
                    }
                    break;
                case RISING:
                {
                    boolean now = blocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean then = blocks.get(0).subBlocks.get(i).checkActiveNow();
                    // Of the four then/now combinations, only then true with now false keeps the
                    // enable; for example checkActiveNow true and getActiveNow false passes, any
                    // other pair clears it.
                    if ((!then && now) || (then && now) || (!then && !now)) {
                        enable = false;
                    }
                    break;
                }
                case FALLING:
                {
                    boolean now = blocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean then = blocks.get(0).subBlocks.get(i).checkActiveNow();
                    // For a falling contact only then false with now true keeps the enable; the
                    // other three combinations clear it.
                    if ((then && !now) || (then && now) || (!then && !now)) {
                        enable = false;
                    }
                    break;
                }
            }
            blocks.get(0).subBlocks.get(i).setEnergized(enable);
        }
        // The final enable drives coil cells 8–11 on both rows and output cells 12–13 on row 0.
        setCoilStates(enable);
        setOutputStates(enable);
    }

    /**
     * Copies the destination (op1) and source (op2) picked in the shared editor state into this
     * block. Each half first sets the shared display filter and selection, then calls lookup and
     * reads selectedFileType and selectedAddressText back, so the destination half has to finish
     * before the source half reuses those fields.
     */
    private void loadOperands(){
        // Load the destination operand
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;

        // selectedFileType is read on the next line, after this call, so lookup has to come before
        // it.
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        firstType = LandSpace.selectedFileType;
        firstAddress = LandSpace.op1WordOrig;
        firstBit = LandSpace.op1IndexOrig;
        // Counter, timer, control and system operands take op1Label as it stands; every other type
        // gets an address string built with element 0, e.g. INT word 5 becomes formatAddress(INT,
        // 5, 0, false).
        switch ( firstType ) {
            case COUNTER:
            case TIMER:
            case CONTROL:
            case SYSTEM:
                firstLabel = LandSpace.op1Label;
                break;
            default:
                firstLabel = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
                break;
        }
        firstValue = LandSpace.selectedAddressText;

        // Load the source operand
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;

        // The destination type was already copied above, so reusing selectedFileType for the source
        // does not overwrite it.
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

        secondType = LandSpace.selectedFileType;
        secondAddress = LandSpace.op2WordOrig;
        secondBit = LandSpace.op2IndexOrig;
        // Same label rule as the destination: the four structured types use op2Label, the rest a
        // formatted address.
        switch ( secondType ) {
            case COUNTER:
            case TIMER:
            case CONTROL:
            case SYSTEM:
                secondLabel = LandSpace.op2Label;
                break;
            default:
                secondLabel = ArduinoCodeGen.formatAddress(secondType, secondAddress, 0, false);
                break;
        }
        secondValue = LandSpace.selectedAddressText;

        // This reloads firstValue and secondValue, replacing the selectedAddressText values set above.
        clearSubBlocks();
    }

    /**
     * Linear scan comparing with Vector3.equals, i.e. exact component equality; an empty list
     * yields true, so the first contact is always new.
     */
    private boolean isNewPoint(Array<Vector3> points, Vector3 point) {
        boolean addPoint = true;
        int pointCount = points.size;
        if ( pointCount > 0 ) {
            for ( int i = 0; i < pointCount; i++ ) {
                if ( point.equals(points.get(i)) ) {
                    addPoint = false;
                }
            }
        }

        return addPoint;
    }

    /**
     * Sets cell 0 of every row, the left rail, to the given state.
     */
    private void setLeftRails(boolean state) {
        int blockCount = blocks.size;
        if ( blockCount > 0 ) {
            for ( int i = 0; i < blockCount; i++ ) {
                blocks.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Touches cells 8–11 on both rows, so each row must hold at least twelve cells.
     */
    private void setCoilStates(boolean state) {
        for ( int i = 8; i < 12; i++ ) {
            blocks.get(0).subBlocks.get(i).setEnergized(state);
            blocks.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Both bounds are inclusive: cells 12 and 13 of row 0 only.
     */
    private void setOutputStates(boolean state) {
        for ( int i = 12; i <= 13; i++ ) {
            blocks.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Besides answering whether the selected tool is a contact (NO, NC, rising, falling), this
     * sets maxHitDistance to 15 as a side effect that updateLayout relies on.
     */
    public boolean isContactTool(){
        boolean isConnectableHere = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case FALLING:
            case RISING:
                this.maxHitDistance = 15;
                isConnectableHere = true;
                break;
            default:
                break;
        }
        return isConnectableHere;
    }

    /**Reloads the tag names of both operands*/
    public void refreshValues(){
        // getName is read right after hasName for the same operand, so each pair must stay
        // together. An empty string stands for no tag, which formatLabel and containsPoint use to
        // fall back to the address label.
        if (LandSpace.ladderData.hasName(firstType, firstAddress)) {
            firstValue = LandSpace.ladderData.getName();
        } else {
            firstValue = "";
        }

        if (LandSpace.ladderData.hasName(secondType, secondAddress)) {
            secondValue = LandSpace.ladderData.getName();
        } else {
            secondValue = "";
        }
    }

    /**Writes the generated function of this rung to the body output and returns its call*/
    @Override
    public String describeValue(int rung, int line, float drawX) {
        // bodyCode builds the lineState expression, outputCode the whole generated function and
        // callTree the call text returned to the caller. checkValue and tmpAddr are filled
        // together, so entry i of one pairs with entry i of the other.
        StringBuilder bodyCode = new StringBuilder();
        StringBuilder outputCode = new StringBuilder();
        StringBuilder callTree = new StringBuilder();
        Array<Vector3> checkValue = new Array<>();
        Array<String> tmpAddr = new Array<>();
        Array<String> tmpVars = new Array<>();
        int slot,address,bit;
        new String();
        switch ( LandSpace.targetLanguage ) {
            case ARDUINO:
                outputCode.append("void negR" + rung + "r" + line + "(){");
                LandSpace.prototypeCode.append("void negR" + rung + "r" + line + "();");
                LandSpace.prototypeCode.append("\n");

                callTree.append("\t");
                callTree.append("if(!inJump)");
                callTree.append("\n");
                callTree.append("\t");
                callTree.append("\t");
                callTree.append("\t");

                callTree.append("negR" + rung + "r" + line + "();");
                break;
        }

        outputCode.append(" \n");
        outputCode.append(" \n");
        boolean lineExists;
        // Only the four contact kinds in cells 1–7 of row 0 add terms; other cells are skipped.
        for ( int i = 1; i < 8; i++ ) {
            lineExists = false;
            switch (blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    lineExists = true;
                    break;
            }
            if ( lineExists ) {
                LandSpace.TypeFile type = blocks.get(0).subBlocks.get(i).fileType;
                char fileCode = LadderLogic.toFileLetter(type);
                int code = LadderLogic.toFileCode(type);
                int slotX = blocks.get(0).subBlocks.get(i).column;
                int slotY = blocks.get(0).subBlocks.get(i).row;
                String addr;
                boolean isNew = false;
                switch ( blocks.get(0).subBlocks.get(i).subObj ) {
                    case NO:
                        // A contact whose (file code, column, row) key was already seen gets no
                        // second declaration, but its name is still appended, so two NO contacts
                        // on one address yield an expression like " X & X" with X declared once.
                        if ( isNewPoint(checkValue, new Vector3(code, slotX, slotY)) ) {
                            checkValue.add(new Vector3(code, slotX, slotY));
                            isNew = true;
                        }
                        // The variable name is the file letter, column, an underscore and the row;
                        // an NC contact shares the NO name and is negated with ! in the
                        // expression.
                        addr = fileCode + "" + slotX + "_" + slotY;

                        if ( isNew ) {
                            tmpAddr.add(addr);
                        }
                        // " &" is only written once a term exists, so terms are joined without a
                        // leading operator.
                        if ( bodyCode.length() > 0 ) {
                            bodyCode.append(" &");
                        }
                        bodyCode.append(" " + addr);
                        break;
                    case NC:
                        if ( isNewPoint(checkValue, new Vector3(code, slotX, slotY)) ) {
                            checkValue.add(new Vector3(code, slotX, slotY));
                            isNew = true;
                        }
                        addr = fileCode + "" + slotX + "_" + slotY;

                        if ( isNew ) {
                            tmpAddr.add(addr);
                        }
                        if ( bodyCode.length() > 0 ) {
                            bodyCode.append(" &");
                        }
                        bodyCode.append(" !" + addr);
                        break;
                    case RISING:
                        // Make a code to uniquely identify these
                        slot = LadderLogic.getSlotCode(code, true);
                        if ( isNewPoint(checkValue, new Vector3(slot, slotX, slotY)) ) {
                            checkValue.add(new Vector3(slot, slotX, slotY));
                            isNew = true;
                        }
                        addr = fileCode + "" + slotX + "_" + slotY + "rs";

                        if ( isNew ) {
                            tmpAddr.add(addr);
                        }
                        if ( bodyCode.length() > 0 ) {
                            bodyCode.append(" &");
                        }
                        bodyCode.append(" " + addr);
                        break;
                    case FALLING:
                        slot = LadderLogic.getSlotCode(code, false);
                        if ( isNewPoint(checkValue, new Vector3(slot, slotX, slotY)) ) {
                            checkValue.add(new Vector3(slot, slotX, slotY));
                            isNew = true;
                        }
                        addr = fileCode + "" + slotX + "_" + slotY + "fl";

                        if ( isNew ) {
                            tmpAddr.add(addr);
                        }
                        if ( bodyCode.length() > 0 ) {
                            bodyCode.append(" &");
                        }
                        bodyCode.append(" " + addr);
                        break;
                }
            }
        }

        // Two chains show the result. With contacts, bodyCode becomes "bool lineState = I2_3 &
        // !I2_4;". With no contacts, lineState is always true, so the rung writes every scan.
        if ( bodyCode.length() > 0 ) {
            switch ( LandSpace.targetLanguage ) {
                case ARDUINO:
                    bodyCode.insert(0, "bool lineState = ");
                    bodyCode.append(";");
                    break;
            }

            tmpVars.add(bodyCode.toString());
        }
        else {
            switch ( LandSpace.targetLanguage ) {
                case ARDUINO:
                    bodyCode.append("bool lineState = true;");
                    break;
            }
            tmpVars.add(bodyCode.toString());
        }
        // Declarations follow first-seen order; the key's float components are cast back to int
        // and passed to getBitWord as (slot or file code, column, row).
        int vars = checkValue.size;
        if ( vars > 0 ) {
            for ( int i = 0; i < vars; i++ ) {
                slot = (int)checkValue.get(i).x;
                address = (int)checkValue.get(i).y;
                bit = (int)checkValue.get(i).z;

                outputCode.append("\t");
                switch ( LandSpace.targetLanguage ) {
                    case ARDUINO:
                        outputCode.append("bool " + tmpAddr.get(i) + " = getBitWord(" + slot + ", " + address + ", " + bit + ");");
                        break;
                    case MICROPYTHON:
                        outputCode.append(tmpAddr.get(i) + " = getBitWord(" + slot + ", " + address + ", " + bit + ")");
                        break;
                }
                outputCode.append("\n");
            }
        }

        vars = tmpVars.size;
        if ( vars > 0 ) {
            for ( int i = 0; i < vars; i++ ) {
                outputCode.append("\t");
                outputCode.append(tmpVars.get(i));
                outputCode.append("\n");
            }
        }

        // Generated logic: read the source into float tempA, multiply by -1, then store into the
        // destination cast by its type: DINT to int32_t, REAL as float, anything else to int16_t.
        // For example a source of 7 gives tempA -7 and the destination receives -7.
        switch ( LandSpace.targetLanguage ) {
            case ARDUINO:
                outputCode.append("\n");
                outputCode.append("\tif(lineState){\n");
                outputCode.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(secondType, secondAddress, secondBit, true, false, false));
                outputCode.append("\n");
                // A DINT source is multiplied by (int32_t)-1, every other type by plain -1.
                switch ( secondType ) {
                    case DINT:
                        outputCode.append("\t\ttempA *= (int32_t)-1;\n");
                        break;
                    default:
                        outputCode.append("\t\ttempA *= -1;\n");
                        break;
                }
                outputCode.append("\n");
                switch ( firstType ) {
                    case DINT:
                        outputCode.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    case REAL:
                        outputCode.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = tempA;\n");
                        break;
                    default:
                        outputCode.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstAddress, firstBit, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                outputCode.append("\t}\n");
                outputCode.append("}\n");

                break;
        }

        // The function text goes to the shared functionCode buffer; the caller only gets the call
        // line.
        LandSpace.functionCode.append(outputCode.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return callTree.toString();
    }

    @Override
    public String formatLabel(int rung, int subBlock, int i) {
        // A nonzero subBlock returns that cell's tag from row rung; subBlock 0 picks an operand by
        // i, 0 for destination and 1 for source, and any other i returns "".
        String tagName = "";
        if ( subBlock != 0 ) {
            tagName = blocks.get(rung).getNameTag(subBlock);
        }
        else {
            switch ( i ) {
                case 0:
                    // use first user-defined tag if it exists
                    tagName = ( !firstValue.equals("") ) ? firstValue : firstLabel;
                    break;
                case 1:
                    // use second user-defined tag if it exists
                    tagName = ( !secondValue.equals("") ) ? secondValue : secondLabel;
                    break;
            }
        }

        return tagName;
    }

    @Override
    public void updateLayout(float drawX, boolean isTouched, float mouseX, float mouseY, int rung, boolean drawItems){
        // Energizing only happens when drawItems is set: in simulation the rails go on and
        // solveLadder runs, otherwise the rails go off. Every row is reset on each call
        // regardless.
        if (drawItems) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                /* Update Simulation Engine */
                setLeftRails(true);
                solveLadder();
            } else {
                setLeftRails(false);
            }
        }
        for ( RungLine block : blocks) {
            block.resetSubBlocks();
        }

        // A contact is placed only in ADD mode with a contact tool, on a touch that is not a drag,
        // with mouseX inside (0.6, maxHitDistance). indexAtY and subBlockIndexAt return -1 for a
        // miss.
        if ( LandSpace.editAction.equals(LandSpace.EditAction.ADD) ) {
            LandSpace.postEditAction = LandSpace.editAction;
            // Drop in block
            if ( isContactTool() ) {
                if ( isTouched ) {
                    if ( !LandSpace.dragging ) {
                        if ( mouseX < maxHitDistance && mouseX > 0.6f ) {
                            int x = indexAtY(mouseX);
                            int y = subBlockIndexAt(mouseY);
                            if( x > -1 && y > -1 ) {
                                // The cell must be empty; the tool is placed only on a LINE cell,
                                // as an INPUT at address 0 bit 0, and the shared placed* fields
                                // record where. The edit returns to IDLE and layoutChanged is set
                                // even when the empty cell is not a line.
                                if ( blocks.get(y).subBlocks.get(x).getSubObj().equals(LandSpace.SubObj.NOTHING) ) {
                                    if(blocks.get(y).subBlocks.get(x).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                        blocks.get(y).subBlocks.get(x).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                        LandSpace.placedTool = LandSpace.selectedTool;
                                        LandSpace.selectedLine = rung;
                                        LandSpace.placedLine = y;
                                        LandSpace.placedColumn = x;
                                    }
                                    LandSpace.editAction  = LandSpace.EditAction.IDLE;
                                    LandSpace.layoutChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean resetSubBlock(int rung) {
        return false;
    }

    @Override
    public float getStart(int i){
        return 0.0f;
    }

    @Override
    public void isConnectable(int i, int to){
        // A pending comment is used before anything else; only when none is pending does to 0
        // reload both operands. Any other to resets that cell on row i.
        if ( to == 0 ) {
            if ( LandSpace.commentPending ) {
                LandSpace.commentPending = false;

                setText(LandSpace.pendingComment);
            }
            else {
                loadOperands();
            }
        }
        else {
            blocks.get(i).resetSubBlock(to);
        }
    }

    @Override
    public int findSubBlock(int rung, int line, int sub) {
        int var = 0;
        if ( line != 0 ) {
            var = blocks.get(rung).getWord(line);
        }
        else {
            switch ( sub ) {
                case 0:
                    var = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    var = LadderLogic.toFileCode(secondType);
                    break;
            }
        }
        return var;
    }

    @Override
    public void setSubBlockValue(int rung, int line, float value){
        // Emits the address of every contact in cells 1–7 with the flag true, then the destination
        // and source with the flag false.
        for (int j=1; j < 8; j++ ) {
            switch (blocks.get(0).subBlocks.get(j).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(j).fileType, blocks.get(0).subBlocks.get(j).column, blocks.get(0).subBlocks.get(j).row, true, rung, line);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(firstType, firstAddress, firstBit, false, rung, line);
        ArduinoCodeGen.emitAddressForBoards(secondType, secondAddress, secondBit, false, rung, line);
    }

    @Override
    public int countSubBlocks(int rung, int line, int sub) {
        int var = 0;
        if ( line != 0 ) {
            var = blocks.get(rung).getBit(line);
        }
        else {
            switch ( sub ) {
                case 0:
                    var = firstAddress;
                    break;
                case 1:
                    var = secondAddress;
                    break;
            }
        }

        return var;
    }

    @Override
    public void setScrollY(float value) {
        // Don't execute when paused
        if ( !LandSpace.simulationPaused ) {
            // Uses the same pass rules as solveLadder but reads the cached active states and
            // energizes nothing. With no contacts in1 stays true, so the write happens on every
            // unpaused call.
            boolean in1 = true;
            for ( int k = 1; k < 8; k++ ) {
                switch (blocks.get(0).subBlocks.get(k).subObj) {
                    case NO:
                        if (!blocks.get(0).subBlocks.get(k).checkActiveCached()) {
                            in1 = false;
                        }
                        break;
                    case NC:
                        if (blocks.get(0).subBlocks.get(k).checkActiveCached()) {
                            in1 = false;
                        }
                        break;
                    case RISING:
                    {
                        boolean now = blocks.get(0).subBlocks.get(k).getActiveCached();
                        boolean then = blocks.get(0).subBlocks.get(k).checkActiveCached();
                        // The repeated then does not change the result: only then true with now
                        // false passes.
                        if ((!then && now) || (then && then && now) || (!then && !now)) {
                            in1 = false;
                        }
                        break;
                    }
                    case FALLING:
                    {
                        boolean now = blocks.get(0).subBlocks.get(k).getActiveCached();
                        boolean then = blocks.get(0).subBlocks.get(k).checkActiveCached();
                        if ((then && !now) || (then && now) || (!then && !now)) {
                            in1 = false;
                        }
                        break;
                    }
                }
            }

            float localValue;
            // readValue's result times -1 goes to writeValue, so a source of 12 writes -12 into
            // the destination.
            if ( (in1) ) {
                // Write the negated source into the destination
                localValue = LandSpace.ladderData.readValue(secondType, secondAddress, secondBit) * -1;
                LandSpace.ladderData.writeValue(firstType, firstAddress, firstBit, localValue);
            }
        }
    }

    @Override
    public void toggleSubBlock(int rung, int line){
    }

    @Override
    public int getSubBlockState(int rung, int subBlock, int i){
        // A nonzero subBlock returns that cell's bit-enabled value; subBlock 0 returns the operand
        // bit chosen by i, else 0.
        int var = 0;
        if ( subBlock != 0 ) {
            var = blocks.get(rung).getBitEnabled(subBlock);
        }
        else {
            switch ( i ) {
                case 0:
                    var = firstBit;
                    break;
                case 1:
                    var = secondBit;
                    break;
            }
        }

        return var;
    }

    @Override
    public void clearSubBlock(int rung, int i){
        // Clears cell i on row rung; removeSubBlock uses this same path.
        blocks.get(rung).clearCell(i);
    }

    @Override
    public void removeSubBlock(int rung, int line){
        clearSubBlock(rung, line);
    }

    @Override
    public Vector2 getPointAt(float mouseX, float mouseY){
        // Returns (row, cell index) for the first row whose indexContaining hits, scanning row 0
        // first; (-1, -1) means no row was hit.
        Vector2 point = new Vector2(-1, -1);
        int count = blocks.size;
        if ( count > 0 ) {
            for ( int i = 0; i < count; i++ ) {
                float x = blocks.get(i).indexContaining(mouseX, mouseY);
                if ( x != -1 ) {
                    point.x = i;
                    point.y = x;

                    return point;
                }
            }
        }

        return point;
    }

    @Override
    public Vector2 getCornerPoint(float mouseX, float mouseY){
        // Like getPointAt but uses indexNear; a hit on row 0 while a sub-rung, coil, negated coil,
        // latch or unlatch is selected switches the shared selection to RUNG.
        Vector2 point = new Vector2(-1, -1);
        int count = blocks.size;
        if ( count > 0 ) {
            for ( int i = 0; i < count; i++ ) {
                float x = blocks.get(i).indexNear(mouseX, mouseY);
                if ( x != -1 ) {
                    point.x = i;
                    point.y = x;
                    if ( i == 0 ) {
                        switch (LandSpace.selectedObj )
                        {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                        }
                    }

                    return point;
                }
            }
        }

        return point;
    }

    @Override
    public boolean containsPoint(float mouseX, float mouseY){
        /* Builds the labels shown while hovering over the block */
        boolean isTouched = true;
        // Always returns true. Both label lists are rebuilt on every call, so entries never pile
        // up across calls.
        overlayDrawables.clear();
        overlayDrawables.add(new LabeledPoint(6,ArduinoCodeGen.toScreenPosition(mouseX, mouseY, commentBackground.getPosition()),"/* " + wrappedText + " */"));
        drawables.clear();
        int blockCount = blocks.size;
        if ( blockCount > 0 ) {
            for ( int i = 0; i < blockCount; i++ ) {
                if ( blocks.get(i).collectHits(mouseX, mouseY) ) {
                    drawables.addAll(blocks.get(i).getHits());
                }
            }
        }

        // The instruction labels are placed by pixel offsets from cells 9 and 8 of row 0: NEG
        // beside cell 9, then Negate, Destination 35 lower and Source x 60 below that.
        Vector2 innerPoint = blocks.get(0).getPoint(9, mouseX, mouseY);
        innerPoint.x-=2;
        innerPoint.y-=5;
        drawables.add(new LabeledPoint(0,new Vector2(innerPoint.x, innerPoint.y),"NEG"));

        Vector2 point = blocks.get(0).getPoint(9, mouseX, mouseY);
        point.x -= 44;
        point.y -= 40;
        drawables.add(new LabeledPoint(3,new Vector2(point.x, point.y),"Negate"));
        point.y -= 35;
        drawables.add(new LabeledPoint(3,new Vector2(point.x, point.y),"Destination"));
        point.y -= 60;
        drawables.add(new LabeledPoint(3,new Vector2(point.x, point.y),"Source x"));

        point = blocks.get(0).getPoint(8, mouseX, mouseY);
        point.x -= 38;
        point.y -= 45;
        drawables.add(new LabeledPoint(5,new Vector2(point.x, point.y),"EN"));

        // The value column sits beside cell 11: destination name, its live value 30 lower, the
        // source name, then its live value, read from ladderData each call so hovering during
        // simulation shows current values.
        point = blocks.get(0).getPoint(11, mouseX, mouseY);
        point.x += 30;
        point.y -= 75;

        String tmp = firstLabel;
        // if user defined field exists, show not the address
        if ( !firstValue.equals("") ) {
            tmp = firstValue;
        }
        drawables.add(new LabeledPoint(4,new Vector2(point.x, point.y),tmp));
        point.y -= 30;
        drawables.add(new LabeledPoint(4,new Vector2(point.x, point.y),"" + LandSpace.ladderData.readValue(firstType, firstAddress, firstBit)));
        point.y -= 30;
        tmp = secondLabel;
        if ( !secondValue.equals("") ) {
            tmp = secondValue;
        }
        drawables.add(new LabeledPoint(4,new Vector2(point.x, point.y),tmp));
        point.y -= 30;
        drawables.add(new LabeledPoint(4,new Vector2(point.x, point.y),"" + LandSpace.ladderData.readValue(secondType, secondAddress, secondBit)));

        return isTouched;
    }

    @Override
    protected void initLayout(){
        // Row 0 becomes the main rung line and its cell 0 the comment cell; row 1 is the second
        // row. Both operands default to INT with empty tags, so labels show addresses until tags
        // exist.
        blocks = new Array<>();
        blocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;

        blocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        blocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;

        blockType = LandSpace.SubObj.NEG;
        lineStyle = LandSpace.Direction.RIGHT;

        drawables = new Array<>();
        overlayDrawables = new Array<>();

        firstType = LandSpace.TypeFile.INT;
        firstAddress = 0;
        firstBit = 0;
        firstLabel = ArduinoCodeGen.formatAddress(firstType, firstAddress, 0, false);
        firstValue = "";

        secondType = LandSpace.TypeFile.INT;
        secondAddress = 1;
        secondBit = 0;
        secondLabel = ArduinoCodeGen.formatAddress(secondType, secondAddress, 0, false);
        secondValue = "";

        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh(){
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch){
        // Every cell of every row is drawn; the comment background only in comment mode.
        for ( int i = 0; i < blocks.size; i++ ) {
            /**All Sub-blocks in a row, column type grid*/
            for ( LadderElementSprite subBlock : blocks.get(i).subBlocks) {
                subBlock.draw(batch);
            }
        }

        if ( LandSpace.commentMode ) {
            commentBackground.draw(batch);
        }

    }

    @Override
    public boolean isEditable(){
        return false;
    }

    @Override
    public void reposition(Vector2 pos, Vector2 pos1, int i){
        // Each row is moved with its own index j, and the comment background is shifted right by
        // one scaleFactor from the block's start and end positions.
        startPosition = pos;
        endPosition = pos1;
        baseIndex = i;

        int count = blocks.size;
        if ( count > 0 ) {
            for ( int j = 0; j < count; j++ ) {
                blocks.get(j).reposition(startPosition, endPosition, j);
            }
        }

        // Move comment background
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1,
                startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor * 1,
                        endPosition.y));
    }

    @Override
    public void clearSubBlocks(){
        // for every rung line, update its sub-blocks, then reload the tag names
        int count = blocks.size;
        // updateAll runs on each row before refreshValues, which replaces the tag names with those
        // held by ladderData.
        if ( count > 0 ) {
            for ( int i = 0; i < count; i++ ) {
                blocks.get(i).updateAll();
            }
        }

        refreshValues();
    }

    @Override
    public void onSelect() {
        // Records go in destination-then-source order, matching the indices 0 and 1 that
        // onDeselect reads back. Position, text and each row's save are copied into the shared
        // saved* fields; savedRungs is appended to, not cleared, here.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(firstType, firstAddress, firstBit, firstValue, firstLabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(secondType, secondAddress, secondBit, secondValue, secondLabel, false, 0, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int count = blocks.size;
        if ( count > 0 ) {
            for ( int i = 0; i < count; i++ ) {
                LandSpace.savedRungs.add(blocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        // The text is always restored, but rows are only reloaded when the saved row count matches
        // the current one.
        int localCount = blocks.size;
        int count = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // Only restore the sub-blocks when the row count still matches
        if ( localCount > 0 && localCount == count ) {
            for ( int i = 0; i < localCount; i++ ) {
                blocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        // Operands come from index 0 and 1 of the shared lists, so each list must hold at least
        // two entries here.
        firstType = LandSpace.savedTypes.get(0);
        firstAddress = LandSpace.savedWords.get(0);
        firstBit = LandSpace.savedBits.get(0);
        firstValue = LandSpace.nameTags.get(0);
        firstLabel = LandSpace.variableAddresses.get(0);

        secondType = LandSpace.savedTypes.get(1);
        secondAddress = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondValue = LandSpace.nameTags.get(1);
        secondLabel  = LandSpace.variableAddresses.get(1);

        // Runs last so the tag names read from nameTags are replaced by the current names in
        // ladderData.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks(){
        // Returns the lists built by the most recent containsPoint call.
        return (LandSpace.commentMode) ? overlayDrawables : drawables;
    }
}
