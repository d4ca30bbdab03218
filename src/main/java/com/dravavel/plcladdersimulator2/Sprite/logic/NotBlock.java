/*
 * Models a ladder NOT instruction: contacts in columns 1 to 7 of the first row gate an operation
 * that reads a source word, inverts its bits and writes the result to a destination word.
 * updateLayout powers the left rail and calls simulateRung to set each element's energized state
 * for display. setScrollY evaluates the same contacts from cached states and performs the inverted
 * write into LandSpace.ladderData. describeValue emits an Arduino function for the rung into
 * LandSpace.functionCode and prototypeCode and returns the code that calls it. Editing state
 * passes through LandSpace static fields: bindVariables reads the operand selection, onSelect
 * snapshots operands and rungs, and onDeselect restores them.
 */
package com.dravavel.plcladdersimulator2.Sprite.logic;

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

//NOT block: writes the inverted source value to the destination while the rung is energized
public class NotBlock extends SubBlockBase {

    //line objects
    public Array<RungLine> subBlocks;
    /**
     * Label lists rebuilt by containsPoint: elements carries instruction text, operand names and
     * live values, while simElements carries only the comment; getSubBlocks returns one or the
     * other depending on comment mode.
     */
    private Array<LabeledPoint> elements;
    private Array<LabeledPoint> simElements;
    //
    private float hitRange;
    //operand
    private LandSpace.TypeFile dataType;
    /**
     * Destination operand (dataType, address, bitIndex and its names): setScrollY writes the
     * inverted value here and describeValue assigns tempA to it.
     */
    private int address;
    private int bitIndex;
    private String defaultName;
    private String name;
    /**
     * Source operand: its word is read and inverted before being written to the destination.
     */
    private LandSpace.TypeFile secondDataType;
    private int secondAddress;
    private int secondBit;
    private String secondDefaultName;
    private String secondName;

    /**
     * Layout setup lives in initLayout, which builds the two RungLines that every other method
     * indexes as subBlocks.get(0) and subBlocks.get(1).
     */
    public NotBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas spriteSource, Vector2 startPosition, Vector2 endPosition, int baseRow) {
        super(spriteSource, startPosition, endPosition, baseRow);
    }

    /**
     * Walks row 0 left to right as a series AND. Once a contact fails, newState stays false, so
     * that column and every later column are drawn de-energized. Example: column 1 NO active and
     * column 3 NC active leaves columns 1 and 2 energized and columns 3 to 7 off.
     */
    private void simulateRung() {
        //1st row (read the NC/NO)
        boolean newState = true;
        // Column 0 holds the comment, so contacts are only read from columns 1 to 7.
        for (int i = 1; i < 8; i++) {
            boolean currentNO; //fetch from current scan buffer
            boolean currentNC;
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    currentNO = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (!currentNO) newState = false;   //NO inactive = off
                    break;
                case NC:
                    currentNC = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (currentNC) newState = false;   //NC active = off
                    break;
                // Of the four combinations of previous and current state, only previous false with
                // current true passes, so the rung conducts on a rising edge only.
                case RISING:
                    boolean oldResult = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean newResult = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if ((!newResult && oldResult) || (newResult && oldResult) || (!newResult && !oldResult)) {
                        newState = false;
                    }
                    break;
                // Only previous true with current false passes, which makes this contact conduct
                // on a falling edge only.
                case FALLING:
                    boolean prevResult = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowResult = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if ((nowResult && !prevResult) || (nowResult && prevResult) || (!nowResult && !prevResult)) {
                        newState = false;
                    }
                    break;
                default:
                    break;
            }
            //set row logic state
            subBlocks.get(0).subBlocks.get(i).setEnergized(newState);
        }
        //submit row 1 state
        setBranchOutputs(newState);

        //output action (not)
        setOutputCoils(newState);
    }

    /**
     * Copies the operand selection out of LandSpace. For each operand the display filter, word and
     * element are set before lookup, and selectedFileType is read right after it, so this ordering
     * must be kept.
     */
    private void bindVariables() {

        //1st operand (1st row)
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;

        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        dataType = LandSpace.selectedFileType;
        address = LandSpace.op1WordOrig;
        bitIndex = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands take their label text from LandSpace; every
        // other type gets an address string built by formatAddress.
        switch (dataType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                defaultName = LandSpace.op1Label;
                break;
            default:
                defaultName = ArduinoCodeGen.formatAddress(dataType, address, 0, false);
        }
        // The same selectedAddressText field is read for both operands after their own select call, so
        // each name depends on the selection made just before it.
        name = LandSpace.selectedAddressText;

        //2nd operand
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;

        // Repeats the same select-then-read sequence for the source. It has to follow the
        // destination reads, because both operands share the same LandSpace selection fields.
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

        secondDataType = LandSpace.selectedFileType;
        secondAddress = LandSpace.op2WordOrig;
        secondBit = LandSpace.op2IndexOrig;
        switch (secondDataType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                secondDefaultName = LandSpace.op2Label;
                break;
            default:
                secondDefaultName = ArduinoCodeGen.formatAddress(secondDataType, secondAddress, 0, false);
        }
        secondName = LandSpace.selectedAddressText;

        //refresh row symbols and labels
        clearSubBlocks();
    }

    /**
     * Linear scan with exact Vector3 equality. An empty list returns true, so the first contact is
     * always recorded as new.
     */
    private boolean isNewCoord(Array<Vector3> coords, Vector3 basePoint) {
        boolean isNew = true;
        int len = coords.size;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (basePoint.equals(coords.get(i))) {
                    isNew = false;
                }
            }
        }
        return isNew;
    }

    /**
     * Sets column 0 of every row, which is where power enters each rung line.
     */
    private void setLeftRail(boolean setState) {

        int len = subBlocks.size;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(setState);
            }
        }

    }

    /**
     * Mirrors row 0's result onto columns 8 to 11 of both rows. This relies on initLayout having
     * created the second row.
     */
    private void setBranchOutputs(boolean newState) {
        //uses branch energized state from row 1
        //output field begins at index 8
        for (int i = 8; i < 12; i++) {
            //branch rows
            subBlocks.get(0).subBlocks.get(i).setEnergized(newState);
            subBlocks.get(1).subBlocks.get(i).setEnergized(newState);
        }
    }

    /**
     * Columns 12 and 13 of row 0 are the output end, and they follow the same energized state as
     * the contacts.
     */
    private void setOutputCoils(boolean newState) {
        //output action (not)
        for (int i = 12; i <= 13; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(newState);
        }
    }

    //only contacts can be dropped into this block
    public boolean canPlaceContact() {

        // As a side effect, sets hitRange to 15 for any contact tool. updateLayout calls this
        // method first in its && chain, so hitRange is set before rowY is compared with it.
        boolean allowed = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:

                hitRange = 15f;
                allowed = true;

                break;
            default:
                break;
        }

        return allowed;
    }

    /**
     * getName takes no arguments, so it is read straight after the matching hasName call. An
     * operand without a symbol gets an empty name, and formatLabel and containsPoint then fall
     * back to the default address text.
     */
    public void refreshSymbols() {
        //refresh TEXT symbol names
        if (LandSpace.ladderData.hasName(dataType, address)) {
            name = LandSpace.ladderData.getName();
        } else {
            name = "";
        }
        //2nd operand
        if (LandSpace.ladderData.hasName(secondDataType, secondAddress)) {
            secondName = LandSpace.ladderData.getName();
        } else {
            //reset
            secondName = "";
        }
    }

    /**
     * Builds one function per block, for example blockIndex 3 and subBlockIndex 2 give notR3r2.
     * Its prototype goes to prototypeCode and its body to functionCode. The returned string is the
     * indented call guarded by if(!inJump), which the caller places in the main program.
     */
    @Override
    public String describeValue(int blockIndex, int subBlockIndex, float blockHeight) {

        //dest = ~source while the rung is energized

        StringBuilder out = new StringBuilder();
        // bufferCladder collects the function body, out the lineState expression, and codeRef the
        // call that is returned.
        StringBuilder bufferCladder = new StringBuilder();
        StringBuilder codeRef = new StringBuilder();
        //xic instructions
        Array<Vector3> points = new Array<Vector3>();
        // describedPoints holds the variable name for each entry in points. Both lists are
        // appended under the same newCoord test, so index j in one matches index j in the other.
        Array<String> describedPoints = new Array<String>();
        //functional lines
        Array<String> funcLines = new Array<String>();
        String funcLine = new String();


        //generate functional code
        switch (LandSpace.targetLanguage) {
            case ARDUINO:

                // Only the Arduino target gets a function header, prototype and call, and codeRef
                // stays empty for other targets.
                bufferCladder.append(("void notR" + blockIndex + "r" + subBlockIndex + "(){"));

                //declare the function in the header
                LandSpace.prototypeCode.append("void notR" + blockIndex + "r" + subBlockIndex + "();");
                LandSpace.prototypeCode.append("\n");

                //write out reference call
                funcLine = "notR" + blockIndex + "r" + subBlockIndex + "();";
                codeRef.append("\t");
                codeRef.append("if(!inJump)");
                codeRef.append("\n");
                codeRef.append("\t");
                codeRef.append("\t");
                codeRef.append("\t");
                codeRef.append(funcLine);

                break;
            default:
                break;
        }

        //gen variable array
        bufferCladder.append(" \n");
        bufferCladder.append(" \n");

        //xic addresses
        //starting from 1 index since 0 is the comment
        for (int j = 1; j < 8; j++) {
            // Only the four contact kinds produce variables and terms; empty or line cells are
            // skipped.
            boolean symbol = false;
            switch (subBlocks.get(0).subBlocks.get(j).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    symbol = true;
                    break;
                default:
                    symbol = false;
            }
            if (symbol) {
                // The file letter prefixes the variable name, and the numeric file code becomes
                // the first argument of getBitWord.
                LandSpace.TypeFile xicFile = subBlocks.get(0).subBlocks.get(j).fileType;
                char c = LadderLogic.toFileLetter(xicFile);
                int slot = LadderLogic.toFileCode(xicFile);
                int xic1 = subBlocks.get(0).subBlocks.get(j).column;
                int xic2 = subBlocks.get(0).subBlocks.get(j).row;
                boolean newCoord = false;
                switch (subBlocks.get(0).subBlocks.get(j).subObj) {

                    case NO:
                        // Repeated contacts on the same address share one getBitWord variable, yet
                        // each still adds its own term to the expression. An NO and an NC on one
                        // address read the same variable, and the NC term is negated.
                        newCoord = isNewCoord(points, new Vector3(slot, xic1, xic2));
                        if (newCoord) {
                            points.add(new Vector3(slot, xic1, xic2));
                        }
                        // The variable name is the file letter followed by column_row, and edge
                        // contacts add an rs or fl suffix.
                        funcLine = c + ("" + xic1 + "_" + xic2);
                        if (newCoord) {
                            describedPoints.add(funcLine);
                        }

                        if (out.length() > 0) {
                            out.append(" &");
                        }
                        out.append(" " + funcLine);

                        break;
                    case NC:
                        newCoord = isNewCoord(points, new Vector3(slot, xic1, xic2));
                        if (newCoord) {
                            points.add(new Vector3(slot, xic1, xic2));
                        }
                        funcLine = c + ("" + xic1 + "_" + xic2);
                        if (newCoord) {
                            describedPoints.add(funcLine);
                        }

                        if (out.length() > 0) {
                            out.append(" &");
                        }
                        out.append(" !" + funcLine);

                        break;
                    case RISING:
                        // Rising contacts are keyed by the slot code getSlotCode returns for the
                        // on state, so they are recorded separately from a plain contact on the
                        // same address whenever that code differs from slot.
                        int onStateSlot = LadderLogic.getSlotCode(slot, true);
                        newCoord = isNewCoord(points, new Vector3(onStateSlot, xic1, xic2));
                        if (newCoord) {
                            points.add(new Vector3(onStateSlot, xic1, xic2));
                        }
                        funcLine = c + ("" + xic1 + "_" + xic2 + "rs");
                        if (newCoord) {
                            describedPoints.add(funcLine);
                        }

                        if (out.length() > 0) {
                            out.append(" &");
                        }
                        out.append(" " + funcLine);

                        break;
                    case FALLING:
                        // Falling contacts use the off-state slot code in the same way.
                        int offStateSlot = LadderLogic.getSlotCode(slot, false);
                        newCoord = isNewCoord(points, new Vector3(offStateSlot, xic1, xic2));
                        if (newCoord) {
                            points.add(new Vector3(offStateSlot, xic1, xic2));
                        }
                        funcLine = c + ("" + xic1 + "_" + xic2 + "fl");
                        if (newCoord) {
                            describedPoints.add(funcLine);
                        }

                        if (out.length() > 0) {
                            out.append(" &");
                        }
                        out.append(" " + funcLine);

                        break;
                    default:
                        break;
                }
            }
        }

        // Example: an NO then an NC build " c1_2 & !c3_4", which becomes "bool lineState =  c1_2 &
        // !c3_4;". With no contacts the rung is treated as always true.
        if (out.length() > 0) {

            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    out.insert(0, "bool lineState = ");//var symbol
                    out.append(";");//terminator
                    break;
                default:
                    break;
            }
            funcLines.add(out.toString());

        } else {
            //no function rung defined
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    out.append("bool lineState = true;");//var symbol
                    break;
                default:
                    break;
            }
            funcLines.add(out.toString());
        }
        //write out variable assignments
        int k = points.size;
        //output xic values
        if (k > 0) {
            for (int j = 0; j < k; j++) {
                // The Vector3 fields are unpacked as file or slot code, column and row, the same
                // order in which they were stored.
                int slot = (int) points.get(j).x;
                int xic1 = (int) points.get(j).y;
                int xic2 = (int) points.get(j).z;

                //describe xic reference variable
                bufferCladder.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // Arduino declares a bool and ends with a semicolon, while MicroPython
                        // writes a bare assignment.
                        bufferCladder.append("bool " + describedPoints.get(j) + " = getBitWord(" + slot + ", " + xic1 + ", " + xic2 + ");");
                        break;
                    case MICROPYTHON:
                        bufferCladder.append(describedPoints.get(j) + " = getBitWord(" + slot + ", " + xic1 + ", " + xic2 + ")");
                        break;
                    default:
                        break;
                }
                bufferCladder.append("\n");
            }
        }
        //output linespec
        int m = funcLines.size;
        if (m > 0) {
            for (int j = 0; j < m; j++) {
                bufferCladder.append("\t");
                bufferCladder.append(funcLines.get(j));
                bufferCladder.append("\n");
            }
        }

        // Arduino only: the rung expression gates reading the source into a 32-bit temporary,
        // inverting it with ~ and writing it to the destination.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                //use energized state of rung to control block
                //source is inverted then written to the destination
                bufferCladder.append("\n");
                bufferCladder.append("\tif(lineState){\n");
                // The boolean flags passed to variableExpression select a read form for the source
                // and a write form for the destination.
                bufferCladder.append("\t\t" + "int32_t tempA = " + ArduinoCodeGen.variableExpression(secondDataType, secondAddress, secondBit, false, false, true) + "\n");
                bufferCladder.append("\t\ttempA = ~(tempA);\n");
                bufferCladder.append("\n");
                // A DINT destination takes the full 32-bit result, while any other type is cast to
                // int16_t, which keeps the low 16 bits.
                switch (dataType) {
                    case DINT:
                        bufferCladder.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, address, bitIndex, false, true, false) + " = tempA;\n");
                        break;
                    default:
                        bufferCladder.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, address, bitIndex, false, true, false) + " = (int16_t)tempA;\n");
                }
                //end if
                bufferCladder.append("\t}\n");
                //output termination
                bufferCladder.append("}\n");
                break;
            default:
                break;
        }

        //commit output
        LandSpace.functionCode.append(bufferCladder.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return codeRef.toString();
    }

    /**
     * Row indexes other than 0 return that element's name tag. Row index 0 means the block's own
     * operands: elementType 0 is the destination and 1 the source, and each uses its symbol name
     * or else its address text. Any other type returns an empty string.
     */
    @Override
    public String formatLabel(int blockIndex, int subBlockIndex, int elementType) {
        String out = "";
        if (subBlockIndex != 0) {
            out = subBlocks.get(blockIndex).getNameTag(subBlockIndex);
        } else {
            switch (elementType) {

                case 0:

                    out = (name.equals("")) ? defaultName : name;

                    break;
                case 1:

                    out = (secondName.equals("")) ? secondDefaultName : secondName;

                    break;
                default:
                    break;
            }
        }

        return out;
    }

    @Override
    public void updateLayout(float delta, boolean mousePressed, float rowY, float branchY, int elementKey, boolean runLogic) {

        //logical updates
        if (runLogic) {
            // Logic only runs in simulation mode. In any other mode the rail is switched off, so
            // the rung draws unpowered.
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setLeftRail(true);//set left rail input powered
                simulateRung();
            } else {
                // simulateRung is not called on this path, so element states are left as they are
                // apart from the rail.
                setLeftRail(false);
            }
        }

        //visual updates
        for (RungLine r : subBlocks) {
            //reset sublines
            r.resetSubBlocks();
        }

        //drop a dragged contact into the block
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            // postEditAction records ADD before the drop is tested, so it is set whether or not a
            // contact is placed.
            LandSpace.postEditAction = LandSpace.editAction;
            // The drop is accepted only for contact tools, while the mouse is pressed, while
            // placement is not blocked, and for rowY strictly between 0.6 and hitRange (15).
            if (
                    canPlaceContact() && //check allowed elements for the block type
                            (mousePressed && !LandSpace.placementBlocked) &&
                            (rowY < hitRange) &&
                            (rowY > 0.6f)//top limit, bottom limit
                    ) {
                //find element slot (if any)
                int xic_slot = indexAtY(rowY);
                // Either lookup returns -1 when the pointer is not over a cell, and both must
                // succeed.
                int branch_slot = subBlockIndexAt(branchY);
                if (xic_slot > -1 && branch_slot > -1) {
                    // Occupied cells are left alone. Once the cell is empty the drop is consumed
                    // and a layout change is flagged, even if the cell is not a plain line and
                    // nothing gets placed.
                    if (subBlocks.get(branch_slot).subBlocks.get(xic_slot).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        //check line render type
                        if (subBlocks.get(branch_slot).subBlocks.get(xic_slot).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            //assign element logic + swap the line state to a XIC
                            subBlocks.get(branch_slot).subBlocks.get(xic_slot).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            //save dragged obj type
                            LandSpace.placedTool = LandSpace.selectedTool;
                            //set default editing data
                            LandSpace.selectedLine = elementKey;
                            // Records where the new contact went, so editing can continue on that
                            // row and column.
                            LandSpace.placedLine = branch_slot;
                            LandSpace.placedColumn = xic_slot;
                        }
                        //clean up flags
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        //general map update event
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * Row index 0 either applies a pending comment, clearing the pending flag first, or rebinds
     * both operands from the current selection. Any other index resets just that element.
     */
    @Override
    public void isConnectable(int blockIndex, int subBlockIndex) {
        if (subBlockIndex == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                bindVariables();
            }
        } else {
            subBlocks.get(blockIndex).resetSubBlock(subBlockIndex);
        }
    }

    /**
     * Every element of every row is drawn. The comment background is added only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch spriteBatch) {
        for (int i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite elementSprite : subBlocks.get(i).subBlocks) {
                elementSprite.draw(spriteBatch);
            }
        }
        //draw comment box
        if (LandSpace.commentMode) {
            commentBackground.draw(spriteBatch);
        }
    }

    /**
     * Each row is repositioned with its own list index as its row number, which keeps rows stacked
     * in order.
     */
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseRow) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseRow;

        int len = subBlocks.size;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                subBlocks.get(i).reposition(startPosition, endPosition, i);//reposition chain
            }
        }

        // The comment background is shifted right by one scale unit at both ends.
        commentBackground.setPositions(
                new Vector2(startPosition.x + LandSpace.scaleFactor * 1f, startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor * 1f, endPosition.y)
        );
    }

    @Override
    public boolean resetSubBlock(int subBlockIndex) {
        return false;
    }

    @Override
    public float getStart(int blockIndex) {
        return 0f;
    }

    /**
     * Row index 0 returns the numeric file code of the destination (type 0) or the source (type
     * 1), and any other type gives 0. Other indexes return the word stored in that element.
     */
    @Override
    public int findSubBlock(int block_index, int subBlockIndex, int type) {
        int result = 0;
        if (subBlockIndex != 0) {
            result = subBlocks.get(block_index).getWord(subBlockIndex);
        } else {
            switch (type) {
                case 0:
                    result = LadderLogic.toFileCode(dataType);
                    break;
                case 1:
                    result = LadderLogic.toFileCode(secondDataType);
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Performs the actual data write, and only while the simulation is not paused. Contacts are
     * evaluated from cached states with the same series and edge rules as simulateRung, but no
     * energized flags are changed here.
     */
    @Override
    public void setScrollY(float globalScroll) {
        //updates
        if (!LandSpace.simulationPaused) {

            //run logic (row 1)
            boolean setOn = true;

            // Any failing contact clears setOn, and it stays cleared for the rest of the loop.
            for (int i = 1; i < 8; i++) {
                boolean currentXic1;
                boolean currentXic2;
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // Reads the cached state here, whereas simulateRung reads the current
                        // scan.
                        currentXic1 = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (!currentXic1) setOn = false;   //NO inactive = off
                        break;
                    case NC:
                        currentXic2 = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (currentXic2) setOn = false;   //NC active = off
                        break;
                    case RISING:
                        boolean oldResult = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean newResult = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!newResult && oldResult) || (newResult && oldResult) || (!newResult && !oldResult)) {
                            setOn = false;
                        }
                        break;
                    case FALLING:
                        boolean prevResult = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean nowResult = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((nowResult && !prevResult) || (nowResult && prevResult) || (!nowResult && !prevResult)) {
                            setOn = false;
                        }
                        break;
                    default:
                        break;
                }
            }

            // While the rung is false the destination keeps its last value. Example: source 5
            // gives ~5 = -6 written to the destination.
            if (setOn) {
                //read source
                int source = LandSpace.ladderData.getWord(secondDataType, secondAddress, secondBit);

                //logic: invert source and write to destination
                LandSpace.ladderData.setWord(dataType, address, bitIndex, ~source);
            }

        }
    }

    @Override
    public void toggleSubBlock(int blockIndex, int subBlockIndex) {

    }

    /**
     * Registers every contact address with the board code generator, passing true, and then the
     * destination and source operands, passing false.
     */
    @Override
    public void setSubBlockValue(int blockIndex, int subBlockIndex, float scrollY) {
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(
                            subBlocks.get(0).subBlocks.get(i).fileType,
                            subBlocks.get(0).subBlocks.get(i).column,
                            subBlocks.get(0).subBlocks.get(i).row,
                            true, blockIndex, subBlockIndex);
                    break;
                default:
                    break;
            }
        }

        ArduinoCodeGen.emitAddressForBoards(
                dataType,
                address,
                bitIndex,
                false, blockIndex, subBlockIndex);

        ArduinoCodeGen.emitAddressForBoards(
                secondDataType,
                secondAddress,
                secondBit,
                false, blockIndex, subBlockIndex);

    }

    /**
     * Row index 0 returns the destination (type 0) or source (type 1) word address, and any other
     * type gives 0. Other rows return the element's bit.
     */
    @Override
    public int countSubBlocks(int blockIndex, int line, int subBlockType) {
        int result = 0;
        if (line != 0) {
            result = subBlocks.get(blockIndex).getBit(line);
        } else {
            switch (subBlockType) {
                case 0:
                    result = address;
                    break;
                case 1:
                    result = secondAddress;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    @Override
    public void removeSubBlock(int blockIndex, int lineIndex) {
        subBlocks.get(blockIndex).activateSubBlock(lineIndex);
    }

    /**
     * Row index 0 returns the destination or source bit index, and any other element type gives 0.
     * Other indexes return the element's bit-enabled state.
     */
    @Override
    public int getSubBlockState(int blockIndex, int subBlockIndex, int elementType) {
        int status = 0;
        if (subBlockIndex != 0) {
            status = subBlocks.get(blockIndex).getBitEnabled(subBlockIndex);
        } else {
            switch (elementType) {
                case 0:
                    status = bitIndex;
                    break;
                case 1:
                    status = secondBit;
                    break;
                default:
                    break;
            }

        }

        return status;
    }

    @Override
    public void clearSubBlock(int blockIndex, int subBlockIndex) {

    }

    /**
     * Returns the index of the first row containing the point as x and that row's element index as
     * y, or (-1, -1) when no row matches.
     */
    @Override
    public Vector2 getPointAt(float centreX, float centreY) {
        Vector2 out = new Vector2(-1, -1);

        int len = subBlocks.size;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                // indexContaining signals a miss with -1, and any other value ends the search.
                float y = subBlocks.get(i).indexContaining(centreX, centreY);
                if (y != -1f) {
                    out.x = i;
                    out.y = y;
                    return out; //success is return early
                }
            }
        }

        return out;
    }

    /**
     * Uses the same search as getPointAt, but with indexNear.
     */
    @Override
    public Vector2 getCornerPoint(float centreX, float centreY) {
        Vector2 out = new Vector2(-1, -1);

        int len = subBlocks.size;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                float y = subBlocks.get(i).indexNear(centreX, centreY);
                if (y != -1f) {
                    out.x = i;
                    out.y = y;

                    // On the first row, a selected coil, latch, unlatch or sub-rung cursor is
                    // replaced with the plain rung cursor.
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:

                                //default replacement cursor
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;

                                break;
                            default:
                                break;
                        }
                    }

                    return out; //success is return early
                }
            }
        }

        return out;
    }

    /**
     * Rebuilds both label lists on every call and returns true regardless of the point.
     */
    @Override
    public boolean containsPoint(float x, float y) {

        // In comment mode only the wrapped comment is shown, drawn as a C-style block comment at
        // the background's screen position.
        simElements.clear();//sim map
        simElements.add(new LabeledPoint(
                6,
                ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()),
                "/* " + wrappedText + " */"));

        // Hits from each row are added first, followed by the fixed instruction and operand
        // labels.
        elements.clear();
        //draw rungs+terminus
        int len = subBlocks.size;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (subBlocks.get(i).collectHits(x, y)) {
                    elements.addAll(subBlocks.get(i).getHits());
                }
            }
        }
        //label
        Vector2 startPoint;
        // Label positions are offsets from the screen points of columns 9, 8 and 11 in row 0.
        // getPoint is called again for each group, so the offsets never build on an earlier group.
        startPoint = subBlocks.get(0).getPoint(9, x, y);//instruction obj
        // Each startPoint.y decrement below stacks the next caption lower on the block.
        startPoint.x -= 2f;
        startPoint.y -= 5f;
        elements.add(new LabeledPoint(0, new Vector2(startPoint.x, startPoint.y), "NOT"));
        startPoint = subBlocks.get(0).getPoint(9, x, y);
        startPoint.x -= 44f;
        startPoint.y -= 40f;//stacked data point
        elements.add(new LabeledPoint(3, new Vector2(startPoint.x, startPoint.y), "NOT (!A)"));
        startPoint.y -= 35f;//stacked data point
        elements.add(new LabeledPoint(3, new Vector2(startPoint.x, startPoint.y), "Destination"));
        startPoint.y -= 60f;//stacked data point
        elements.add(new LabeledPoint(3, new Vector2(startPoint.x, startPoint.y), "Source A"));
        // The EN caption is placed relative to column 8, the first output column.
        startPoint = subBlocks.get(0).getPoint(8, x, y);
        startPoint.x -= 38f;
        startPoint.y -= 45f;//stacked data point
        //power xic (enabled)
        elements.add(new LabeledPoint(5, new Vector2(startPoint.x, startPoint.y), "EN"));
        // The destination name and value are followed by the source name and value, spaced 30
        // apart.
        startPoint = subBlocks.get(0).getPoint(11, x, y);
        startPoint.x += 30f;
        startPoint.y -= 75f;//stacked data point
        String defaultLabel = defaultName;
        String dataName = (name.equals("")) ? defaultLabel : name;
        elements.add(new LabeledPoint(4, new Vector2(startPoint.x, startPoint.y), dataName));//custom label
        startPoint.y -= 30f;//stacked data point
        // Values are read live from ladderData, so they change as the simulation writes.
        elements.add(new LabeledPoint(4, new Vector2(startPoint.x, startPoint.y), "" + LandSpace.ladderData.getWord(dataType, address, bitIndex)));
        startPoint.y -= 30f;//stacked data point
        defaultLabel = secondDefaultName;
        dataName = (secondName.equals("")) ? defaultLabel : secondName;
        elements.add(new LabeledPoint(4, new Vector2(startPoint.x, startPoint.y), dataName));//custom label
        startPoint.y -= 30f;//stacked data point
        elements.add(new LabeledPoint(4, new Vector2(startPoint.x, startPoint.y), "" + LandSpace.ladderData.getWord(secondDataType, secondAddress, secondBit)));

        return true;
    }

    /**
     * Row 0 is the contact and output row, with a comment cell at column 0. Row 1 is the branch
     * row that setBranchOutputs also powers.
     */
    @Override
    protected void initLayout() {
        //init
        subBlocks = new Array<RungLine>();
        //rungs
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        // Row 0 is built with whatever subBlockCount held on entry. The count is then reset so the
        // second row gets 1, and afterwards it becomes 2.
        subBlockCount = 1;
        //comment
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        //rung row characteristics
        blockType = LandSpace.SubObj.NOT;
        // Layout and type tags identify this block as a NOT that runs to the right.
        lineStyle = LandSpace.Direction.RIGHT;
        //init symbol layer
        elements = new Array<LabeledPoint>();
        simElements = new Array<LabeledPoint>();
        //dest
        dataType = LandSpace.TypeFile.INT;
        address = 0;
        bitIndex = 0;
        defaultName = ArduinoCodeGen.formatAddress(dataType, address, 0, false);
        name = "";
        //source
        secondDataType = LandSpace.TypeFile.INT;
        secondAddress = 1;
        secondBit = 0;
        secondDefaultName = ArduinoCodeGen.formatAddress(secondDataType, secondAddress, 0, false);
        secondName = "";

        text = "";
        // The comment starts empty, and its wrapped form is what containsPoint shows in comment
        // mode.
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
     * Snapshots the operands into the code generator records (destination first, then source) and
     * copies position, text and each row's save state into LandSpace, for onDeselect to restore.
     */
    @Override
    public void onSelect() {
        //prepare temp structures
        ArduinoCodeGen.clearRecords();
        //1st operand
        ArduinoCodeGen.addRecord(dataType, address, bitIndex, name, defaultName, false, 0f, (short) 0);
        //2nd operand
        ArduinoCodeGen.addRecord(secondDataType, secondAddress, secondBit, secondName, secondDefaultName, false, 0f, (short) 0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        //xic/xio status
        int len = subBlocks.size;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                // Rows are appended to savedRungs without clearing it first.
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    /**
     * Restores the text and operands from LandSpace's saved lists, using index 0 as the
     * destination and 1 as the source. Row layouts are reloaded only when the saved row count
     * equals this block's row count.
     */
    @Override
    public void onDeselect() {
        int size = subBlocks.size;
        int prev = LandSpace.savedRungs.size;
        //load saved text
        setText(LandSpace.savedText);
        //load prev line layout
        if (size > 0 && size == prev) {
            for (int i = 0; i < size; i++) {
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        //primary operand
        dataType = LandSpace.savedTypes.get(0);
        address = LandSpace.savedWords.get(0);
        bitIndex = LandSpace.savedBits.get(0);
        name = LandSpace.nameTags.get(0);
        defaultName = LandSpace.variableAddresses.get(0);
        //secondary operand
        secondDataType = LandSpace.savedTypes.get(1);
        secondAddress = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondDefaultName = LandSpace.variableAddresses.get(1);

        //refresh row symbols and labels
        clearSubBlocks();
    }

    /**
     * Returns the list for the current mode, and containsPoint must run first for its contents to
     * match the latest position.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return (LandSpace.commentMode) ? simElements : elements;
    }

    /**
     * Each row updates its element symbols first, and then the operand names are re-read from the
     * symbol table.
     */
    @Override
    public void clearSubBlocks() {
        int len = subBlocks.size;
        //display symbols from each element
        if (len > 0) {
            //update symbols associated with row line
            for (int i = 0; i < len; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        //refresh labels
        refreshSymbols();
    }

}
