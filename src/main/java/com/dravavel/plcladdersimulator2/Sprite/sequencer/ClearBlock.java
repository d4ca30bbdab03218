package com.dravavel.plcladdersimulator2.Sprite.sequencer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

public class ClearBlock extends SubBlockBase {

    public Array<RungLine> blocks;
    /**
     * Word number and bit index of the address that gets cleared; together with type they form the
     * target address.
     */
    private int number, bit;
    /**
     * File type of the target address, which selects how it is formatted, read and written.
     */
    private TypeFile type;
    /**
     * Label lists built by containsPoint: items for normal display, debugItems holding only the
     * comment text for comment mode.
     */
    private Array<LabeledPoint> items, debugItems;
    /**
     * text6 holds the symbolic name of the target (empty when it has none) and defaultValue its
     * formatted address; labels show text6 when it is not empty, otherwise defaultValue.
     */
    private String text6, defaultValue;
    /**
     * Set only inside canPlaceContact, so it stays 0 until that method runs.
     */
    private float hitRange;//upper limit of the area where a contact may be placed
    public ClearBlock(TextureAtlas atlas1, Vector2 start, Vector2 end, int index) {
        super(atlas1, start, end, index);

    }

    @Override
    protected void initLayout() {
        blocks = new Array<>();
        // The single rung line spans the whole block between the start and end positions.
        blocks.add(new RungLine(true, true, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        // Slot 0 of the line is marked as a comment object rather than a contact, so the contact
        // loops start at slot 1.
        blocks.get(0).setSubObj(0, SubObj.COMMENT);
        blockType = SubObj.CLR;
        lineStyle = LandSpace.Direction.RIGHT;
        items = new Array<>();
        debugItems = new Array<>();
        type = LandSpace.TypeFile.INT;
        number = 1;
        bit = 0;
        // Default target is INT word 1, bit 0; the label is built from that address until
        // captureSettings or onDeselect replaces it.
        defaultValue = ArduinoCodeGen.formatAddress(type, number, 0, false);
        text6 = "";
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
    public void reposition(Vector2 start, Vector2 end, int index) {
        startPosition = start;
        endPosition = end;
        baseIndex = index;
        int size = blocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each line is repositioned with its own line index i, not the block's baseIndex.
                blocks.get(i).reposition(start, end, i);
            }
        }
        // The comment background spans the same start and end points, shifted right by one scaled
        // unit.
        commentBackground.setPositions(new Vector2(start.x + LandSpace.scaleFactor * 1f, start.y), new Vector2(end.x + LandSpace.scaleFactor * 1f, end.y));
    }

    @Override
    public void setScrollY(float y) {
        // Nothing is tested or written while the simulation is paused.
        if(!LandSpace.simulationPaused) {
            // AND of all contacts: starts true and any failing contact sets it false; slots
            // holding other objects are skipped, so a rung with no contacts clears the target on
            // every call.
            boolean change = true;
            for (int i = 1; i < 8; i++) {
                switch (blocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!blocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            change = false;
                        }
                        break;
                    case NC:
                        if (blocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            change = false;
                        }
                        break;
                    // Only the case n && !p (active now, inactive before) leaves change true, i.e.
                    // a rising edge passes for a single evaluation.
                    case RISING:
                        boolean p = blocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean n = blocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (!n && p) {
                            change = false;
                        } else if (n && p) {
                            change = false;
                        } else if (!n && !p) {
                            change = false;
                        }
                        break;
                    // Only the case !n && p (inactive now, active before) leaves change true, so
                    // only a falling edge passes.
                    case FALLING:
                        p = blocks.get(0).subBlocks.get(i).getActiveCached();
                        n = blocks.get(0).subBlocks.get(i).checkActiveCached();
                        if (n && !p) {
                            change = false;
                        } else if (n && p) {
                            change = false;
                        } else if (!n && !p) {
                            change = false;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Example: NO contact at slot 1 active and NC contact at slot 2 inactive leaves change
            // true, so the target (type, number, bit) is set to 0.
            if (change) {
                LandSpace.ladderData.writeValue(type, number, bit, 0f);
            }
        }
    }

    @Override
    public void toggleSubBlock(int subBlock, int value) {
    }

    @Override
    public void setSubBlockValue (int subBlock,int value,float value2) {
        // Emits each contact's own address (file type, column, row) with the flag true, then the
        // target address with the flag false.
        for (int i = 1; i < 8; i++) {
            switch (blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(i).fileType, blocks.get(0).subBlocks.get(i).column, blocks.get(0).subBlocks.get(i).row, true, subBlock, value);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(type, number, bit ,false, subBlock, value);
    }

    @Override
    public void removeSubBlock(int subBlock, int value) {
        // Forwards to the addressed line's activateSubBlock, passing value through unchanged.
        blocks.get(subBlock).activateSubBlock(value);
    }

    @Override
    public void updateLayout(float scrollY, boolean startMove, float scrollX, float scrollZ, int index, boolean simulate) {
        // With simulate set, the first sub block of every line is energized and the logic
        // evaluated only in SIMULATION menu mode; in any other mode the lines are de-energized
        // instead.
        if(simulate) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstContacts(true);
                evaluateLogic();
            } else {
                setFirstContacts(false);
            }
        }
        // Sub blocks of every line are reset each call, after the simulation step.
        for (RungLine l : blocks) {
            l.resetSubBlocks();
        }
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD) ) {
            // Records that an add was in progress even when no contact ends up being placed.
            LandSpace.postEditAction = LandSpace.editAction;
            // canPlaceContact runs first in this && chain, so hitRange is already 15 when the
            // range test below reads it.
            if (canPlaceContact() && startMove && !LandSpace.addBlocked) {
                // Placement only inside the band 0.6 < scrollX < hitRange; indexAtY maps scrollX
                // to a slot and subBlockIndexAt maps scrollZ to a line, each returning -1 on a
                // miss.
                if (scrollX < hitRange && scrollX > 0.6f) {
                    int pin = indexAtY(scrollX);
                    int line = subBlockIndexAt(scrollZ);
                    if (pin > -1 && line > -1 ) {
                        // A contact can only go into an empty slot; an occupied slot leaves the
                        // add action running.
                        if (blocks.get(line).subBlocks.get(pin).getSubObj().equals(SubObj.NOTHING)) {
                            // An empty slot that is not a plain line receives nothing, but the add
                            // action still ends below.
                            if(blocks.get(line).subBlocks.get(pin).getLineObj().equals(SubLineObj.LINE)) {
                                // New contacts start on the INPUT file at column 0, row 0 until
                                // the user edits their address.
                                blocks.get(line).subBlocks.get(pin).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);//add contact
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = index;
                                LandSpace.placedLine = line;
                                LandSpace.placedColumn = pin;
                            }
                            // Ends the add action and flags the layout for rebuild once an empty
                            // slot was hit, whether or not a contact was placed.
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;//action finished
                        }
                    }
                }
            }
        }
    }

    @Override
    public float getStart(int subBlock) {
        return 0;
    }

    @Override
    public boolean resetSubBlock(int subBlock) {
        // Always returns false; nothing is reset here.
        boolean hit = false;

        return hit;
    }

    @Override
    public void isConnectable(int subBlock, int value) {
        // value 0 addresses the block itself: a pending comment is applied if there is one,
        // otherwise the operand-2 selection becomes the new target. Any other value is passed to
        // the line's resetSubBlock.
        if (value == 0) {
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);//updates comment text
            } else {
                captureSettings();
            }
        } else {
            blocks.get(subBlock).resetSubBlock(value);
        }

    }

    /**
     * Copies the second-operand selection held in LandSpace into both the shared display state and
     * this block's target address.
     */
    private void captureSettings() {
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        type = LandSpace.selectedFileType;
        number = LandSpace.op2WordOrig;
        bit = LandSpace.op2IndexOrig;
        // Timer, counter, control and system targets are labelled with the operand label; every
        // other file type uses its formatted address.
        switch (type) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                defaultValue = LandSpace.op2Label;
                break;
            default:
                defaultValue = ArduinoCodeGen.formatAddress(type, number, 0, false);
                break;
        }
        text6 = LandSpace.selectedAddressText;
        // clearSubBlocks ends with updateDisplayText, so text6 is recomputed from the symbol name
        // of the new address right after this assignment.
        clearSubBlocks();
    }

    @Override
    public int findSubBlock(int subBlock, int value, int slot) {
        // Local names shadow the fields, hence this.type below. A nonzero value asks the line for
        // a contact's word; value 0 with slot 1 returns the target's file code, and any other slot
        // returns 0.
        int type = 0;
        if (value != 0) {
            type = blocks.get(subBlock).getWord(value);
        } else {
            switch (slot) {
                case 1:
                    type = LadderLogic.toFileCode(this.type);
                    break;
            }
        }
        return type;
    }

    @Override
    public int countSubBlocks(int subBlock, int value, int slot) {
        // Same pattern as findSubBlock: a nonzero value reads a contact's bit from the line, value
        // 0 with slot 1 gives the target word number, other slots give 0.
        int number = 0;
        if (value != 0) {
            number = blocks.get(subBlock).getBit(value);
        } else {
            switch (slot) {
                case 1:
                    number = this.number;
                    break;
            }
        }
        return number;
    }

    @Override
    public int getSubBlockState(int subBlock, int value, int slot) {
        // Same pattern again: a nonzero value reads the line's bit-enabled state, value 0 with
        // slot 1 gives the target bit, other slots give 0.
        int bit = 0;
        if (value != 0) {
            bit = blocks.get(subBlock).getBitEnabled(value);
        } else {
            switch (slot) {
                case 1:
                    bit = this.bit;
                    break;
            }
        }
        return bit;
    }

    @Override
    public void clearSubBlock(int subBlock, int value) {
    }

    /**
     * True only for the four contact tools, which are the only objects this block accepts; as a
     * side effect it sets hitRange to 15 for the placement test in updateLayout.
     */
    public boolean canPlaceContact() {
        boolean hit = false;
        switch (LandSpace.selectedTool) {//contact
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hit = true;
                hitRange = 15f;
                break;
            default:
                break;
        }
        return hit;
    }

    @Override
    public Vector2 getPointAt(float x, float y) {//loop through rungLines and get hit.
        // Returns (line index, slot index) of the first line whose indexContaining is not -1, or
        // (-1, -1) when no line matches or there are no lines.
        Vector2 hit = new Vector2 (-1f, -1f);
        int size = blocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                float subBlock = blocks.get(i).indexContaining(x, y);
                if (subBlock != -1f) {
                  hit.x = i;
                  hit.y = subBlock;
                  return hit;
                }
            }
        }
        return hit;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 hit = new Vector2 (-1f, -1f);
        int size = blocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Like getPointAt but uses indexNear for the proximity test.
                float subBlock = blocks.get(i).indexNear(x, y);
                if (subBlock != -1f) {
                    hit.x = i;
                    hit.y = subBlock;
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = SubObj.RUNG; //revert to rung editing
                                break;
                            default:
                                break;
                        }
                    }
                    return hit;
                }
            }
        }
        return hit;
    }

    @Override
    public boolean containsPoint(float x, float y) {

        // Both label lists are rebuilt on each call; debugItems holds only the comment text,
        // placed via toScreenPosition relative to the comment background.
        debugItems.clear();
        debugItems.add(new LabeledPoint(6,
                ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* "+ wrappedText + " */"));
        items.clear();
        int size = blocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each line contributes its own hit labels only when collectHits reports a hit.
                if (blocks.get(i).collectHits(x, y)) {
                    items.addAll(blocks.get(i).getHits());
                }
            }
        }
        Vector2 vector2 = blocks.get(0).getPoint(9, x, y);
        vector2.x -= 2f;
        vector2.y -= 5f;
        items.add(new LabeledPoint(0, new Vector2(vector2.x, vector2.y), "CLR"));
        vector2 = blocks.get(0).getPoint(9, x, y);
        vector2.x -= 44f;
        vector2.y -= 40f;
        items.add(new LabeledPoint(3, new Vector2(vector2.x, vector2.y), "Clear"));
        // "Source" sits 30 units below "Clear", both using the slot-9 anchor shifted by (-44,
        // -40).
        vector2.y -=30f;
        items.add(new LabeledPoint(3, new Vector2(vector2.x, vector2.y), "Source"));
        vector2 = blocks.get(0).getPoint(8, x, y);
        vector2.x -= 38f;
        vector2.y -= 45f;
        items.add(new LabeledPoint(5, new Vector2(vector2.x, vector2.y), "EN"));
        vector2 = blocks.get(0).getPoint(11, x, y);
        vector2.x += 30f;
        vector2.y -= 40f;
        // The address caption prefers the symbolic name and falls back to the formatted address
        // when text6 is empty.
        String  unhidden = defaultValue;
        if (!text6.equals("")) {
            unhidden = text6;
        }
        items.add(new LabeledPoint(4, new Vector2(vector2.x, vector2.y), unhidden));
        vector2.y -= 30f;
        // The live value of the target is drawn 30 units below its address caption.
        items.add(new LabeledPoint(4, new Vector2(vector2.x, vector2.y), "" + LandSpace.ladderData.readValue(type, number, bit)));

        // Always reports true, whatever the point.
        return true;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // In comment mode only the comment label is shown.
        return LandSpace.commentMode ? debugItems : items;
    }

    @Override
    public void clearSubBlocks() {
        int size = blocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Refreshes every line, then recomputes the target's display name.
                blocks.get(i).updateAll();
            }
        }
        updateDisplayText();
    }

    public void updateDisplayText() {
        // text6 is set to the name returned by getName when hasName reports a name for this type
        // and word; otherwise it is cleared, so labels fall back to defaultValue.
        if (LandSpace.ladderData.hasName(type, number)) {
            text6 = LandSpace.ladderData.getName();
        } else {
            text6 = "";
        }
    }

    @Override
    public String formatLabel(int subBlock, int value, int type) {
        // A nonzero value asks the line for a contact's name tag; value 0 with type 1 gives the
        // target's label, and any other type returns an empty string.
        String mode = "";
        if (value != 0) {
            mode = blocks.get(subBlock).getNameTag(value);
        } else {
            switch (type) {
                case 1:
                    mode = !text6.equals("") ? text6 : defaultValue;
                    break;
            }
        }
        return mode;
    }

    private void setOutputCoils(boolean val) {//set all outputs within rung
        for (int i = 8; i < 12; i++) {//loop through sub blocks on blocks index 0
            blocks.get(0).subBlocks.get(i).setEnergized(val);
        }
    }

    private void setExtraCoils(boolean val) {
        for (int i = 12; i <= 13; i++) {
            blocks.get(0).subBlocks.get(i).setEnergized(val);
        }
    }

    private void setFirstContacts (boolean val) {//energize the first sub block of every line
        int size = blocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                blocks.get(i).subBlocks.get(0).setEnergized(val);
            }
        }
    }

    private void evaluateLogic() {//runs the simulation logic
        // Same AND test as setScrollY but with live states. Each contact slot 1 to 7 is energized
        // with the running result, so once a contact fails every later slot and the coils are off.
        boolean kickOut = true;
        for (int i = 1; i < 8; i++) {
            switch (blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!blocks.get(0).subBlocks.get(i).checkActiveNow()) {//check simulation active
                        kickOut = false;
                    }
                    break;
                case NC:
                    if (blocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        kickOut = false;
                    }
                    break;
                // Only active-now with inactive-before (n && !p) keeps kickOut true: a rising
                // edge.
                case RISING:
                    boolean p = blocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean n = blocks.get(0).subBlocks.get(i).checkActiveNow();
                    if(!n && p) {
                        kickOut = false;
                    } else if (n && p) {
                        kickOut = false;
                    } else if (!n && !p) {
                        kickOut = false;
                    }
                    break;
                // Only inactive-now with active-before (!n && p) keeps kickOut true: a falling
                // edge.
                case FALLING:
                    p = blocks.get(0).subBlocks.get(i).getActiveNow();
                    n = blocks.get(0).subBlocks.get(i).checkActiveNow();
                    if (n && !p) {
                        kickOut = false;
                    } else if (n && p) {
                        kickOut = false;
                    } else if (!n && !p) {
                        kickOut = false;
                    }
                    break;
                default:

                    break;
            }
            // Example: slot 1 NO active, slot 2 NC active gives slot 1 energized and slot 2 onward
            // de-energized, and the coils receive false.
            blocks.get(0).subBlocks.get(i).setEnergized(kickOut);//enables output on a contact
        }
        setOutputCoils(kickOut);//sets all outputs within rung
        setExtraCoils(kickOut);
    }

    /**
     * Linear scan using Vector3.equals (exact comparison of each component); returns true for an
     * empty list.
     */
    private boolean isNotInList(Array<Vector3> list, Vector3 v3) {
        boolean isNot = true;
        int size = list.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (v3.equals(list.get(i))) {
                    isNot = false;
                }
            }
        }
        return isNot;
    }

    @Override
    public String describeValue(int x, int y, float z) {
        // Generates the clearing logic as a function appended to LandSpace.functionCode, adds its
        // prototype to LandSpace.prototypeCode, and returns only the call text. x and y feed the
        // function name clrR<x>r<y>.
        StringBuilder conditions = new StringBuilder();         //contact conditions
        StringBuilder code = new StringBuilder();               //generated function
        StringBuilder clearCode = new StringBuilder();          //call to the generated function

        Array<Vector3> contacts = new Array<>();   //listed contacts
        Array<String> instances = new Array<>();    //variable names of the contacts
        Array<String> readExpression = new Array<>();   //expressions to read bits
        String output = new String();
        boolean increaseCode = true;
        boolean onFirstLine = true;
        String exp;
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // The header, prototype and guarded call are produced only for ARDUINO; for other
                // targets the returned call text is empty.
                code.append("void clrR" + x + "r" + y + "(){");
                LandSpace.prototypeCode.append("void clrR" + x + "r" + y + "();");
                LandSpace.prototypeCode.append("\n");
                clearCode.append("\t");
                clearCode.append("if(!inJump)");
                clearCode.append("\n");
                clearCode.append("\t");
                clearCode.append("\t");
                clearCode.append("\t");
                clearCode.append("clrR" + x + "r" + y + "();");
                break;
            default:
                break;
        }
        code.append(" \n");
        code.append(" \n");
        // Inside this loop the locals number and bit describe the contact, shadowing the target
        // fields used in the final assignment below.
        for (int i = 1; i < 8; i++) {
            switch (blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    onFirstLine = true;
                    break;
                default:
                    onFirstLine = false;
                    break;
            }
            if(onFirstLine) {
                // Slots holding anything other than a contact set onFirstLine false and are
                // skipped.
                TypeFile fileType = blocks.get(0).subBlocks.get(i).fileType;
                char letter = LadderLogic.toFileLetter(fileType);
                String number = ""+ LadderLogic.toFileCode(fileType);
                int bit = blocks.get(0).subBlocks.get(i).column;
                int value = blocks.get(0).subBlocks.get(i).row;
                // A variable is declared only the first time its key is seen, so contacts and
                // instances grow together and stay index-aligned; repeated contacts still add to
                // the condition.
                increaseCode = false;
                switch (blocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // Plain contacts are keyed by (file code, column, row).
                        if (isNotInList(contacts, new Vector3(Float.parseFloat(number), (float)bit, (float)value))) {
                            contacts.add(new Vector3(Float.parseFloat(number), (float)bit, (float)value));
                            increaseCode = true;
                        }
                        // Variable name is file letter, then column, "_", then row. For example
                        // letter I, column 3, row 1 gives I3_1.
                        exp = "" + letter + bit + "_" + value;
                        if (increaseCode) {
                            instances.add(exp);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        // Terms are joined with " &"; example: NO on I3_1 and NC on I3_1 give one
                        // declaration and the condition " I3_1 & !I3_1".
                        conditions.append(" " + exp);
                        break;
                    case NC:
                        if (isNotInList(contacts, new Vector3(Float.parseFloat(number), (float)bit, (float)value))) {
                            contacts.add(new Vector3(Float.parseFloat(number), (float)bit, (float)value));
                            increaseCode = true;
                        }
                        exp = "" + letter + bit + "_" + value;
                        if (increaseCode) {
                            instances.add(exp);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        conditions.append(" !" + exp);
                        break;
                    case RISING:
                        // Edge contacts are keyed by a slot code from getSlotCode instead of the
                        // file code, so an edge contact and a plain contact on the same address
                        // get separate entries and variables.
                        int numCode = LadderLogic.getSlotCode(Integer.parseInt(number), true);
                        if (isNotInList(contacts, new Vector3(numCode, (float)bit, (float)value))) {
                            contacts.add(new Vector3(numCode, (float)bit, (float)value));
                            increaseCode = true;
                        }
                        // Rising-edge variables take the suffix rs, e.g. I3_1rs.
                        exp = "" + letter + bit + "_" + value + "rs";
                        if (increaseCode) {
                            instances.add(exp);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        conditions.append(" " + exp);
                        break;
                    case FALLING:
                        numCode = LadderLogic.getSlotCode(Integer.parseInt(number), false);
                        if (isNotInList(contacts, new Vector3(numCode, (float)bit, (float)value))) {
                            contacts.add(new Vector3(numCode, (float)bit, (float)value));
                            increaseCode = true;
                        }
                        // Falling-edge variables take the suffix fl, e.g. I3_1fl.
                        exp = "" + letter + bit + "_" + value + "fl";
                        if (increaseCode) {
                            instances.add(exp);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        conditions.append(" " + exp);
                        break;
                    default:
                        break;
                }
            }
        }
        if (conditions.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    conditions.insert(0, "bool lineState = ");
                    conditions.append(";");
                    break;
                default:
                    break;
            }
            readExpression.add(conditions.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    // With no contacts the rung is unconditionally true.
                    conditions.append("bool lineState = true;");
                    break;
                default:
                    break;
            }
            readExpression.add(conditions.toString());
        }
        int size = contacts.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each declaration reads its contact through getBitWord with the key's three
                // components cast back to int.
                int f = (int)contacts.get(i).x;
                int b = (int)contacts.get(i).y;
                int v = (int)contacts.get(i).z;
                code.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        code.append("bool " + instances.get(i) + " = getBitWord(" + f + ", " + b + ", " + v + ");");
                        break;
                    case MICROPYTHON:
                        code.append(instances.get(i) + " = getBitWord(" + f + ", " + b + ", " + v + ")");
                        break;
                    default:
                        break;
                }
                code.append("\n");
            }
        }
        size = readExpression.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                code.append("\t");
                code.append(readExpression.get(i));
                code.append("\n");
            }
        }
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                code.append("\n");
                code.append("\tif(lineState)\n");
                // Zero is assigned to the target expression built from the fields type, number and
                // bit.
                code.append("\t\t" + ArduinoCodeGen.variableExpression(type, number, bit, false, true, false) + " = 0;\n");//setting value
                code.append("}\n");//closes the function
                break;
            default:
                break;
        }

        LandSpace.functionCode.append(code.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        output = clearCode.toString();

        return output;
    }

    @Override
    public void draw(Batch b) {
        // Every sprite of every line is drawn; the comment background is drawn on top only in
        // comment mode.
        for (int i = 0; i < blocks.size; i++) {
            for (LadderElementSprite subBlock : blocks.get(i).subBlocks) {
                subBlock.draw(b);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(b);
        }
    }

    @Override
    public void onSelect() {//copies this block's settings into the shared save buffers
        // Shared records are cleared first so the saved address record of this block is the only
        // one.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(type, number, bit, text6, defaultValue, false, 0f, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int size = blocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // One save per line, appended in line order so onDeselect can reload them by
                // index.
                LandSpace.savedRungs.add(blocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {//reads this block's settings back from the shared save buffers
        int size = blocks.size;
        int savedSize = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // Sub blocks are reloaded only when the saved line count equals the current one; otherwise
        // they are left as they are.
        if (size > 0 && size == savedSize) {
            for (int i = 0; i < size; i++) {
                blocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        // The target is restored from entry 0 of each saved list, matching the single record
        // written by onSelect.
        type = LandSpace.savedTypes.get(0);
        number = LandSpace.savedWords.get(0).intValue();
        bit = LandSpace.savedBits.get(0).intValue();
        text6 = LandSpace.nameTags.get(0);
        defaultValue = LandSpace.variableAddresses.get(0);
        // clearSubBlocks recomputes text6 from the restored address, so the name tag read above
        // can be replaced.
        clearSubBlocks();
    }
}
