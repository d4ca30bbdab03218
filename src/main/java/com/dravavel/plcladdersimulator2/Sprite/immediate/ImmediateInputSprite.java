/*
 * Draws, simulates and compiles a ladder block labelled "Immediate Input with Mask". It holds two
 * RungLine rows in subBlocks: a first operand (the input word), and a mask that comes either from
 * a constant or from a second operand. In simulation, updateLayout powers the left pins and
 * evaluateContacts carries power through the contacts in columns 1 to 7 of row 0 to the side and
 * end pins. describeValue emits an Arduino function that ANDs those contacts and, when the result
 * is true, calls updateInput with the mask. Editor state is shared through static LandSpace
 * fields: onSelect saves it, onDeselect restores it, and loadFromLandSpace pulls in the current
 * operand choice.
 */
package com.dravavel.plcladdersimulator2.Sprite.immediate;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

public class ImmediateInputSprite extends SubBlockBase {
    /**
     * Rebuilt on each containsPoint call and returned by getSubBlocks when comment mode is off;
     * commentItems is the list returned when comment mode is on.
     */
    private Array<LabeledPoint> drawItems;
    private Array<LabeledPoint> commentItems;
    /**
     * Distance within which a touch may place a contact; it is 0 until canSelectContact sets it to
     * 15, so no placement can hit before that call.
     */
    private float hitRange;
    /**
     * Row 0 holds the contacts and pins that simulation and code generation read; row 1 is the
     * second row built by initLayout. Both exist only after initLayout has run.
     */
    public Array<RungLine> subBlocks;
    /**
     * First operand: file type, word address, index and display strings; label1 is shown when
     * text1 is empty.
     */
    private LandSpace.TypeFile type1;
    private int address1;
    private int mask1;
    private String label1;
    private String text1;
    /**
     * When true, the mask is the truncated constantValue and the type2 to text2 fields are not
     * used for code, emitted addresses or the value display.
     */
    private boolean constantMode;
    private float constantValue;
    /**
     * Second operand, used as the mask source only when constantMode is false; loadFromLandSpace
     * leaves it unchanged while a constant is chosen.
     */
    private LandSpace.TypeFile type2;
    private int address2;
    private int mask2;
    private String label2;
    private String text2;

    public ImmediateInputSprite(TextureAtlas batch, Vector2 start, Vector2 end, int index) {
        super(batch, start, end, index);
    }

    /**
     * Works like contacts in series: isSet starts true and, once cleared, stays false for every
     * later column. For example, with column 1 NO and active and column 2 NC and active, column 1
     * is energized, columns 2 to 7 are not, and the side and end pins are off. Columns holding any
     * other kind of object keep the current state.
     */
    private void evaluateContacts() {
        //------------- Evaluate the first column. ------------------------------>>>
        boolean isSet = true;
        // Row 0 must have at least 14 elements, because this loop and the two pin setters index up
        // to 13.
        for (int j = 1; j < 8; j++) {
            switch (subBlocks.get(0).subBlocks.get(j).subObj) {
                case NO:
                    if (!subBlocks.get(0).subBlocks.get(j).checkActiveNow()) {
                        isSet = false;
                    }
                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(j).checkActiveNow()) {
                        isSet = false;
                    }
                    break;
                // The only combination that keeps power is not active before and active now; the
                // three other cases clear isSet. The previous state is read before checkActiveNow
                // is called.
                case RISING: {
                    boolean wasActive = subBlocks.get(0).subBlocks.get(j).getActiveNow();
                    boolean nowActive = subBlocks.get(0).subBlocks.get(j).checkActiveNow();
                    if ((!nowActive && wasActive) || (nowActive && wasActive) || (!nowActive && !wasActive)) {
                        isSet = false;
                    }
                }
                break;
                // The mirror of RISING: power is kept only when the contact was active before and
                // is not active now.
                case FALLING: {
                    boolean wasActive = subBlocks.get(0).subBlocks.get(j).getActiveNow();
                    boolean nowActive = subBlocks.get(0).subBlocks.get(j).checkActiveNow();
                    if ((nowActive && !wasActive) || (nowActive && wasActive) || (!nowActive && !wasActive)) {
                        isSet = false;
                    }
                }
                break;
            }
            // Each column shows the combined state of itself and every column to its left, not
            // only its own contact.
            subBlocks.get(0).subBlocks.get(j).setEnergized(isSet);
        }

        // The final result of column 7 drives the side pins in columns 8 to 11 of both rows and
        // the end pins in columns 12 and 13 of row 0.
        setSidePinStates(isSet);
        setEndPinStates(isSet);

    }

    /**
     * Copies the current selection from LandSpace into item 1 and, unless constant mode is chosen,
     * the alternate selection into item 2. The lookup calls use the look-up values, so each
     * look-up assignment must come before its call.
     */
    private void loadFromLandSpace() {
        //------- Get variables from the selected contact. -------------------->>>
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        // selectedFileType holds the result of the lookup just above; the addresses and indexes
        // are copied from the original operand fields, not from the looked-up values.
        type1 = LandSpace.selectedFileType;
        address1 = LandSpace.op1WordOrig;
        mask1 = LandSpace.op1IndexOrig;

        // TIMER, COUNTER, CONTROL and SYSTEM use the label prepared in LandSpace; any other type
        // gets a label formatted from the word address with bit 0.
        switch (type1) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                label1 = LandSpace.op1Label;
                break;
            default:
                label1 = ArduinoCodeGen.formatAddress(type1, address1, 0, false);
                break;
        }
        text1 = LandSpace.selectedAddressText;
        // In constant mode the second operand fields keep their previous values, and only
        // constantValue changes.
        if (LandSpace.useConstant1) {
            constantMode = true;
            constantValue = LandSpace.constantA;
        } else {
            constantMode = false;
            //------ The second item -------------------------------------------->>>
            LandSpace.displayFilter = LandSpace.secondOperandFilter;
            LandSpace.selectedAddress = LandSpace.op2WordOrig;
            LandSpace.selectedElement = LandSpace.op2IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

            type2 = LandSpace.selectedFileType;
            address2 = LandSpace.op2WordOrig;
            mask2 = LandSpace.op2IndexOrig;

            switch (type2) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    label2 = LandSpace.op2Label;
                    break;
                default:
                    label2 = ArduinoCodeGen.formatAddress(type2, address2, 0, false);
                    break;
            }
            text2 = LandSpace.selectedAddressText;
        }
        // clearSubBlocks ends by calling refreshTexts, so text1 and text2 are replaced by the
        // ladder names for their addresses, or by empty strings when no name exists.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals, which compares the three float components exactly. An
     * empty array gives true, and the scan does not stop at the first match.
     */
    private boolean isUnique(Array<Vector3> arr, Vector3 check) {
        boolean isUnique = true;
        int size = arr.size;
        if (size > 0) {
            for (int j = 0; j < size; j++) {
                if (check.equals(arr.get(j))) {
                    isUnique = false;
                }
            }
        }
        return isUnique;
    }

    /**
     * Sets element 0 of every row, which is the power entering each row from the left.
     */
    private void setFirstPinStates(boolean state) {
        int size = subBlocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Touches columns 8 to 11 in both rows, so row 1 needs at least 12 elements.
     */
    private void setSidePinStates(boolean state) {
        for (int i = 8; i < 12; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
            subBlocks.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Only row 0 has end pins, columns 12 and 13 inclusive.
     */
    private void setEndPinStates(boolean state) {
        for (int i = 12; i <= 13; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Returns true only for the four contact tools. As a side effect it sets hitRange to 15, which
     * updateLayout then compares against localY. Other tools leave hitRange unchanged.
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean canSelectContact() {
        boolean can = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                can = true;

                hitRange = 15f;
                break;
        }
        return can;
    }

    /**
     * getName is called only right after hasName returns true for the same type and address, so
     * each name read depends on that check coming first.
     */
    public void refreshTexts() {
        if (LandSpace.ladderData.hasName(type1, address1)) {
            text1 = LandSpace.ladderData.getName();
        } else {
            text1 = "";
        }
        if (LandSpace.ladderData.hasName(type2, address2)) {
            text2 = LandSpace.ladderData.getName();
        } else {
            text2 = "";
        }
    }

    /**
     * Builds the whole function in core and sends it to LandSpace.functionCode, with its prototype
     * sent to prototypeCode. Only reg is returned: a call guarded by if(!inJump) that the rung
     * code places inline. The function name is built from both indexes; rung 3, block 2 gives
     * iimR3r2.
     */
    @Override
    public String describeValue(int rungIndex, int blockIndex, float param) {
        StringBuilder func = new StringBuilder();
        StringBuilder core = new StringBuilder();
        StringBuilder reg = new StringBuilder();
        Array<Vector3> locations = new Array<>();
        Array<String> names = new Array<>();
        Array<String> condition = new Array<>();
        String temp = new String();

        // Only ARDUINO adds the function header, the prototype and the call. For other targets reg
        // stays empty, so an empty string is returned.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                core.append("void iimR" + rungIndex + "r" + blockIndex + "(){");
                LandSpace.prototypeCode.c("void iimR" + rungIndex + "r" + blockIndex + "();");
                LandSpace.prototypeCode.c("\n");
                reg.append("\t");
                reg.append("if(!inJump)");
                reg.append("\n");
                reg.append("\t");
                reg.append("\t");
                reg.append("\t");
                reg.append("iimR" + rungIndex + "r" + blockIndex + "();");
                break;
            default:
                break;
        }


        core.append(" \n");
        core.append(" \n");

        //------------ Compile the full contact set into usable pieces. -------------------->>>>

        boolean isContact;
        LandSpace.TypeFile fileType;
        char fileLetter;
        int fileCode, progIndex, slotIndex;

        // Collects each contact in row 0 twice: as a memory location to read, and as a term in the
        // condition stored in func.
        for (int j = 1; j < 8; j++) {

            isContact = false;
            switch (subBlocks.get(0).subBlocks.get(j).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isContact = true;
                    break;
            }

            if (isContact) {

                fileType = subBlocks.get(0).subBlocks.get(j).fileType;
                fileLetter = LadderLogic.toFileLetter(fileType);
                fileCode = LadderLogic.toFileCode(fileType);
                // The element's column becomes the word index and its row becomes the bit index,
                // both in the local name and in the later getBitWord call.
                progIndex = subBlocks.get(0).subBlocks.get(j).column;
                slotIndex = subBlocks.get(0).subBlocks.get(j).row;

                switch (subBlocks.get(0).subBlocks.get(j).subObj) {
                    case NO: {
                        boolean isNew = false;
                        // locations and names grow together only when a location is new, so entry
                        // j of names always matches entry j of locations. A repeated contact
                        // reuses the existing name in func.
                        if (isUnique(locations, new Vector3(fileCode, progIndex, slotIndex))) {
                            locations.add(new Vector3(fileCode, progIndex, slotIndex));
                            isNew = true;
                        }
                        // The local name is the file letter, then word, then bit. An underscore
                        // separates word and bit, so word 1 bit 12 and word 11 bit 2 make
                        // different names.
                        temp = String.valueOf(fileLetter) + progIndex + "_" + slotIndex;
                        if (isNew) {
                            names.add(temp);
                        }
                        if (func.length() > 0) {
                            func.append(" &");
                        }
                        func.append(" " + temp);
                    }
                    break;

                    case NC: {
                        boolean isNew = false;
                        if (isUnique(locations, new Vector3(fileCode, progIndex, slotIndex))) {
                            locations.add(new Vector3(fileCode, progIndex, slotIndex));
                            isNew = true;
                        }
                        temp = String.valueOf(fileLetter) + progIndex + "_" + slotIndex;
                        if (isNew) {
                            names.add(temp);
                        }
                        if (func.length() > 0) {
                            func.append(" &");
                        }
                        func.append(" !" + temp);
                    }
                    break;

                    case RISING: {
                        // getSlotCode changes the file code for edge contacts, so a rising read of
                        // a bit is a separate location from a plain read of the same bit. The "rs"
                        // and "fl" suffixes likewise keep the names apart.
                        fileCode = LadderLogic.getSlotCode(fileCode, true);
                        boolean isNew = false;
                        if (isUnique(locations, new Vector3(fileCode, progIndex, slotIndex))) {
                            locations.add(new Vector3(fileCode, progIndex, slotIndex));
                            isNew = true;
                        }
                        temp = String.valueOf(fileLetter) + progIndex + "_" + slotIndex + "rs";
                        if (isNew) {
                            names.add(temp);
                        }
                        if (func.length() > 0) {
                            func.append(" &");
                        }
                        func.append(" " + temp);
                    }
                    break;

                    case FALLING: {
                        fileCode = LadderLogic.getSlotCode(fileCode, false);
                        boolean isNew = false;
                        if (isUnique(locations, new Vector3(fileCode, progIndex, slotIndex))) {
                            locations.add(new Vector3(fileCode, progIndex, slotIndex));
                            isNew = true;
                        }
                        temp = String.valueOf(fileLetter) + progIndex + "_" + slotIndex + "fl";
                        if (isNew) {
                            names.add(temp);
                        }
                        if (func.length() > 0) {
                            func.append(" &");
                        }
                        func.append(" " + temp);
                    }
                    break;

                }

            }

        }

        //-------------- Add the tail of the condition check. -------------------------------------->>>
        if (func.length() > 0) {
            // With contacts NO at I2_5 and NC at I3_0, func becomes " I2_5 & !I3_0", and this case
            // produces "bool eF =  I2_5 & !I3_0;".
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    func.insert(0, "bool eF = ");
                    func.append(";");
                    break;
                default:
                    break;
            }
            condition.add(func.toString());
        } else {
            // With no contacts in row 0 the condition is simply true, so the mask update runs
            // every time the function is called.
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    func.append("bool eF = true;");
                    break;
                default:
                    break;
            }
            condition.add(func.toString());
        }


        //----------- Build the final function. ------------------------------------------------------>>>
        //-------------- First are the initialized contact reads. -------------------------------------->>>

        int size, memIndex, bitIndex, wordIndex;
        // Each unique location becomes one read line, declared before the condition that uses it.
        // For example, location (fileCode, 2, 5) named I2_5 reads getBitWord with word 2 and bit
        // 5.
        size = locations.size;
        if (size > 0) {
            for (int j = 0; j < size; j++) {
                memIndex = (int) locations.get(j).x;
                wordIndex = (int) locations.get(j).y;
                bitIndex = (int) locations.get(j).z;

                core.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // The ARDUINO form declares a bool and ends with a semicolon; the
                        // MICROPYTHON form assigns without either.
                        core.append("bool " + names.get(j) + " = getBitWord(" + memIndex + ", " + wordIndex + ", " + bitIndex + ");");
                        break;
                    case MICROPYTHON:
                        core.append(names.get(j) + " = getBitWord(" + memIndex + ", " + wordIndex + ", " + bitIndex + ")");
                        break;
                    default:
                        break;
                }


                core.append("\n");
            }
        }

        //----------------- Add the condition lines. ----------------------->>>>
        size = condition.size;
        if (size > 0) {
            for (int j = 0; j < size; j++) {
                core.append("\t");
                core.append(condition.get(j));
                core.append("\n");
            }
        }
        // The block's action runs only when the contact condition eF is true.
        core.append("\tif(eF){\n");

        String sourceValue;
        // A constant is cast to int, so a constantValue of 12.7 is written as 12.
        if (constantMode) {
            sourceValue = "\t\tint16_t tempMask = " + (int) constantValue + ";\n";
        } else {
            sourceValue = "\t\tint16_t tempMask = " + ArduinoCodeGen.variableExpression(type2, address2, mask2, false, false, false);
        }

        core.append(sourceValue);

        // doSet starts true and stays true for families not listed. MEGA and DUE pass true only
        // when address1 is 0.
        boolean doSet = true;
        switch (LandSpace.boardFamily) {
            case UNO_NANO_LEO:
            case SAMD21:
            case ESP32:
                doSet = true;
                break;
            case MEGA:
            case DUE:
                doSet = address1 == 0;
                break;
            default:
                break;
        }

        // Example: on a MEGA with address1 equal to 2, the line becomes updateInput(false, true,
        // tempMask);.
        core.append("\t\tupdateInput(" + doSet + ", true, tempMask);\n");
        core.append("\t}\n");
        core.append("}\n");//End function

        // The function body is stored in LandSpace.functionCode, while only the call is returned to
        // the rung code.
        LandSpace.functionCode.c(core.toString());
        LandSpace.functionCode.c(" \n");
        LandSpace.functionCode.c(" \n");

        // The prototype and function body have already been sent to LandSpace by the time this
        // returns.
        return reg.toString();

    }

    /**
     * A nonzero progIndex asks the row for the name tag of an element. progIndex 0 selects an
     * operand by slotIndex: 0 or 1 gives that operand's name text, or its label when the text is
     * empty. Any other slot gives an empty string.
     */
    @Override
    public String formatLabel(int rowIndex, int progIndex, int slotIndex) {
        String temp = "";
        if (progIndex != 0) {
            temp = subBlocks.get(rowIndex).getNameTag(progIndex);
        } else {
            switch (slotIndex) {
                case 0:
                    temp = !text1.equals("") ? text1 : label1;
                    break;
                case 1:
                    temp = !text2.equals("") ? text2 : label2;
                    break;
                default:
                    break;
            }
        }
        return temp;
    }

    /**
     * During simulation, marked blocks get power on the left and then evaluate their contacts;
     * outside simulation the left pins are turned off. Every row is then reset, after the
     * evaluation.
     */
    @Override
    public void updateLayout(float scrollY, boolean chosen, float localY, float touchX, int index, boolean markSub) {

        // This section runs only when markSub is true; unmarked blocks keep their pin states.
        if (markSub) {

            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstPinStates(true);
                evaluateContacts();

            } else {
                setFirstPinStates(false);
            }
        }
        for (RungLine block : subBlocks) {
            block.resetSubBlocks();
        }
        //------ add contact ---------------------------------------------->>>
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            // The ADD action is saved in postEditAction before a placement can switch editAction
            // to IDLE.
            LandSpace.postEditAction = LandSpace.editAction;
            if (canSelectContact()) {

                // A placement needs the block chosen, no drag in progress, and a touch between 0.6
                // and hitRange; with the contact tools that range is 0.6 to 15.
                if (chosen && !LandSpace.isDragging && localY < hitRange) {

                    // hitX selects the row from the touch x, and hitY selects the element within
                    // that row from localY; both must be found (not -1).
                    if (localY > 0.6f) {
                        int hitY = indexAtY(localY);
                        int hitX = subBlockIndexAt(touchX);
                        if (hitY > -1 && hitX > -1) {

                            // A new contact is placed as an INPUT at word 0, bit 0, and only on an
                            // empty element that shows a line. Its position is recorded in
                            // LandSpace.
                            if (subBlocks.get(hitX).subBlocks.get(hitY).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                                if (subBlocks.get(hitX).subBlocks.get(hitY).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                    subBlocks.get(hitX).subBlocks.get(hitY).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine = index;
                                    LandSpace.placedLine = hitX;
                                    LandSpace.placedColumn = hitY;
                                }
                                // Any empty element that is hit ends add mode and flags the layout
                                // as changed, even if nothing was placed because the element was
                                // not a line.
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
     * Index 0 either applies a pending comment, clearing the flag first so it is used once, or
     * loads the operands from the current LandSpace selection. Any other index resets that element
     * in the given row.
     */
    @Override
    public void isConnectable(int rowIndex, int ladderRungIndex) {
        if (ladderRungIndex == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);

            } else {
                loadFromLandSpace();
            }
        } else {
            subBlocks.get(rowIndex).resetSubBlock(ladderRungIndex);
        }
    }

    /**
     * Draws every element of every row. In comment mode the comment background is drawn last, so
     * it appears on top.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for (int j = 0; j < subBlocks.size; j++) {
            for (LadderElementSprite b : subBlocks.get(j).subBlocks) {
                b.draw(batch);
            }
        }
        // commentBackground is drawn only in comment mode, after the rows.
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Rows receive their own position in the list as their index, not the index passed in. The
     * comment background is shifted one scaleFactor unit to the right of the block.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int index) {
        this.startPosition = start;
        this.endPosition = end;
        this.baseIndex = index;

        //---------- Reposition the subblocks. ------------------------->>>>
        int size = subBlocks.size;
        if (size > 0) {
            for (int j = 0; j < size; j++) {
                // Each row is passed the same start and end, together with its own row number j.
                subBlocks.get(j).reposition(start, end, j);
            }
        }

        // The comment background keeps the block's y range and is offset only along x.
        Vector2 commentStart = new Vector2(start.x + 1f * LandSpace.scaleFactor, start.y);
        Vector2 commentEnd = new Vector2(end.x + 1f * LandSpace.scaleFactor, end.y);
        commentBackground.setPositions(commentStart, commentEnd);
    }

    /**
     * Only index 1 gives a result: it reports whether the second slot is a constant. Every other
     * index returns false.
     */
    @Override
    public boolean resetSubBlock(int index) {
        boolean isReset = false;
        switch (index) {
            case 1:
                isReset = constantMode;
                break;
            default:
                break;
        }
        return isReset;
    }

    /**
     * Index 1 returns the constant value, which is kept even while constantMode is false. Every
     * other index returns 0.
     */
    @Override
    public float getStart(int index) {
        float start = 0;
        switch (index) {
            case 1:
                start = constantValue;
                break;
            default:
                break;
        }
        return start;
    }

    /**
     * With countSubBlocks and getSubBlockState, this gives each value as a triple of file code,
     * word and bit. A nonzero ladderRungIndex reads one element of a row; index 0 reads operand 1
     * or 2 by listIndex, and any other listIndex gives 0.
     */
    @Override
    public int findSubBlock(int rowIndex, int ladderRungIndex, int listIndex) {
        int index = 0;
        if (ladderRungIndex != 0) {
            index = subBlocks.get(rowIndex).getWord(ladderRungIndex);
        } else {
            switch (listIndex) {
                case 0:
                    index = LadderLogic.toFileCode(type1);
                    break;
                case 1:
                    index = LadderLogic.toFileCode(type2);
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    @Override
    public void setScrollY(float scrollY) {
        if (!LandSpace.simulationPaused) {
        }
    }

    @Override
    public void toggleSubBlock(int rowIndex, int ladderRungIndex) {
    }

    /**
     * Emits addresses for every contact in columns 1 to 7 of row 0 with the flag true, then the
     * first operand, then the second operand with the flag false. The second operand is skipped in
     * constant mode.
     */
    @Override
    public void setSubBlockValue(int blockIndex, int rungIndex, float tag) {
        boolean isContact;

        for (int j = 1; j < 8; j++) {
            isContact = false;

            switch (subBlocks.get(0).subBlocks.get(j).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isContact = true;
                    break;
            }

            if (isContact) {
                ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(j).fileType, subBlocks.get(0).subBlocks.get(j).column, subBlocks.get(0).subBlocks.get(j).row, true, blockIndex, rungIndex);
            }
        }
        // The first operand is emitted in every case; mask1 is passed as its bit.
        ArduinoCodeGen.emitAddressForBoards(type1, address1, mask1, false, blockIndex, rungIndex);

        if (!constantMode) {
            ArduinoCodeGen.emitAddressForBoards(type2, address2, mask2, false, blockIndex, rungIndex);
        }
    }

    /**
     * For index 0 this returns the operand's word address, not a bit, even though the local
     * variable is named bit.
     */
    @Override
    public int countSubBlocks(int rowIndex, int ladderRungIndex, int listIndex) {
        int bit = 0;
        if (ladderRungIndex != 0) {
            bit = subBlocks.get(rowIndex).getBit(ladderRungIndex);

        } else {
            switch (listIndex) {
                case 0:
                    bit = address1;
                    break;
                case 1:
                    bit = address2;
                    break;
                default:
                    break;
            }

        }
        return bit;
    }

    @Override
    public void removeSubBlock(int rowIndex, int ladderRungIndex) {
        subBlocks.get(rowIndex).activateSubBlock(ladderRungIndex);
    }

    /**
     * For index 0 this returns the operand's index field (mask1 or mask2); otherwise it returns
     * the element's bit-enabled value.
     */
    @Override
    public int getSubBlockState(int rowIndex, int ladderRungIndex, int listIndex) {
        int state = 0;
        if (ladderRungIndex != 0) {
            state = subBlocks.get(rowIndex).getBitEnabled(ladderRungIndex);
        } else {
            switch (listIndex) {
                case 0:
                    state = mask1;
                    break;
                case 1:
                    state = mask2;
                    break;
                default:
                    break;
            }
        }
        return state;
    }

    @Override
    public void clearSubBlock(int rowIndex, int ladderRungIndex) {
    }

    /**
     * Returns the first row whose indexContaining result is not -1, as (row, element), or (-1, -1)
     * when no row contains the point.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        int size = subBlocks.size;
        Vector2 index = new Vector2(-1, -1);
        if (size > 0) {
            float yPos;
            for (int j = 0; j < size; j++) {
                yPos = subBlocks.get(j).indexContaining(x, y);
                if (yPos != -1) {
                    index.x = j;
                    index.y = yPos;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Works like getPointAt, using indexNear. When the hit is on row 0 and a sub-rung or a
     * coil-type object is selected, it changes LandSpace.selectedObj to RUNG.
     */
    @Override
    public Vector2 getCornerPoint(float x, float y) {
        int size = subBlocks.size;
        Vector2 index = new Vector2(-1, -1);
        if (size > 0) {
            float yPos;
            for (int j = 0; j < size; j++) {
                yPos = subBlocks.get(j).indexNear(x, y);
                if (yPos != -1) {
                    index.x = j;
                    index.y = yPos;
                    // Only row 0 changes the selected object; hits on row 1 leave it as it is.
                    if (j == 0) {
                        switch (LandSpace.selectedObj) {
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
                    break;
                }
            }
        }
        return index;

    }

    /**
     * Both display lists are rebuilt on each call, and the method always returns true. Fixed
     * captions and operand values are placed at pixel offsets from anchor points 9, 8 and 11 of
     * row 0.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        // The comment list holds a single item: the wrapped text inside C comment markers.
        commentItems.clear();
        commentItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, this.commentBackground.getPosition()), "/* " + this.wrappedText + " */"));
        drawItems.clear();

        int size = subBlocks.size;
        if (size > 0) {
            for (int j = 0; j < size; j++) {
                if (subBlocks.get(j).collectHits(x, y)) {
                    drawItems.addAll(subBlocks.get(j).getHits());
                }
            }
        }

        // getPoint returns a new vector that is then shifted, so each caption is placed from a
        // fresh copy of the anchor.
        Vector2 point = subBlocks.get(0).getPoint(9, x, y);
        point.x -= 2f;
        point.y -= 5f;
        drawItems.add(new LabeledPoint(0, new Vector2(point.x, point.y), "IIM"));

        point = subBlocks.get(0).getPoint(9, x, y);
        point.x -= 44f;
        point.y -= 40f;
        drawItems.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Immediate Input with Mask"));
        point.y -= 35f;
        drawItems.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Input word"));
        point.y -= 60f;
        drawItems.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Mask"));

        point = subBlocks.get(0).getPoint(8, x, y);
        point.x -= 38f;
        point.y -= 45f;

        drawItems.add(new LabeledPoint(5, new Vector2(point.x, point.y), "EN"));

        // Operand lines step down 30 pixels each from 75 below anchor 11: label1 at 75, value1 at
        // 105, operand 2 label at 135 and value at 165.
        point = subBlocks.get(0).getPoint(11, x, y);
        point.x += 30f;
        point.y -= 75f;

        String temp = label1;
        if (!text1.equals("")) {
            temp = text1;
        }

        drawItems.add(new LabeledPoint(4, new Vector2(point.x, point.y), temp));
        point.y -= 30f;

        drawItems.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + LandSpace.ladderData.getWord(type1, address1, mask1)));
        point.y -= 30f;

        // The extra 30-pixel drop puts the constant at 165 below the anchor, the same line as the
        // second operand's value, with no label line above it.
        if (constantMode) {
            point.y -= 30f;
            drawItems.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + (int) constantValue));
        } else {
            temp = label2;
            if (!text2.equals("")) {
                temp = text2;
            }
            drawItems.add(new LabeledPoint(4, new Vector2(point.x, point.y), temp));
            point.y -= 30f;
            drawItems.add(new LabeledPoint(4, new Vector2(point.x, point.y), "" + LandSpace.ladderData.getWord(type2, address2, mask2)));
        }

        // Always true, whatever the point, since no hit test controls the result.
        return true;
    }

    /**
     * Must run before any method that indexes subBlocks. It creates row 0 at the current
     * subBlockCount, marks its element 0 as the comment, then creates row 1 at index 1 and leaves
     * subBlockCount at 2.
     */
    @Override
    protected void initLayout() {
        subBlocks = new Array<>();
        //----------------- Build the basic contact layout. -------------------------------------------------->>
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        // subBlockCount is forced to 1 after row 0 is built, so row 1 always gets index 1,
        // whatever the count was before.
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.IIM;
        //--------- Direction is to the right. ------------------------------------------------------------------>>
        lineStyle = LandSpace.Direction.RIGHT;

        drawItems = new Array<>();
        commentItems = new Array<>();

        // Defaults: both operands are INT, with the first at word 0 and the second at word 1,
        // index 0. No constant is used, and there is no name text.
        type1 = LandSpace.TypeFile.INT;
        address1 = 0;
        mask1 = 0;
        label1 = ArduinoCodeGen.formatAddress(type1, address1, 0, false);
        text1 = "";

        type2 = LandSpace.TypeFile.INT;
        address2 = 1;
        mask2 = 0;
        label2 = ArduinoCodeGen.formatAddress(type2, address2, 0, false);
        text2 = "";
        constantMode = false;
        constantValue = 0;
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

    /**
     * Records the first operand and then the second, with the constant settings attached only to
     * the second. It also saves the geometry and text, and appends one save per row to savedRungs.
     * This method appends to savedRungs and does not clear it.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(type1, address1, mask1, text1, label1, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(type2, address2, mask2, text2, label2, constantMode, constantValue, (short) 0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int size = subBlocks.size;
        if (size > 0) {
            for (int j = 0; j < size; j++) {
                // Rows are appended in order, so savedRungs entry j matches row j when onDeselect
                // restores them.
                LandSpace.savedRungs.add(subBlocks.get(j).toSave());
            }
        }
    }

    /**
     * Restores the comment text, and the rows only when savedRungs has exactly as many entries as
     * there are rows. The operand fields are then read from the saved lists.
     */
    @Override
    public void onDeselect() {
        int size = subBlocks.size;
        int otherSize = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);

        // If the counts differ, the rows keep their current elements, while the operand fields are
        // still overwritten below.
        if (size > 0 && size == otherSize) {
            for (int j = 0; j < size; j++) {
                subBlocks.get(j).loadSubBlocks(LandSpace.savedRungs.get(j).subBlockSaves);
            }
        }
        // Entry 0 fills the first operand and entry 1 fills the second and the constant settings,
        // so every saved list must hold at least two entries.
        int j = 0, k = 1, m = 1;
        type1 = LandSpace.savedTypes.get(j);
        address1 = LandSpace.savedWords.get(j);
        mask1 = LandSpace.savedBits.get(j);
        text1 = LandSpace.nameTags.get(j);
        label1 = LandSpace.variableAddresses.get(j);

        type2 = LandSpace.savedTypes.get(k);
        address2 = LandSpace.savedWords.get(k);
        mask2 = LandSpace.savedBits.get(k);
        text2 = LandSpace.nameTags.get(k);
        label2 = LandSpace.variableAddresses.get(k);
        // The constant flag and value come from entry 1, matching the second record added in
        // onSelect.
        constantMode = LandSpace.constantOps.get(m);
        constantValue = LandSpace.savedConstants.get(m);
        clearSubBlocks();
    }

    /**
     * Returns the list that containsPoint filled for the current display mode.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? commentItems : drawItems;
    }

    /**
     * Calls updateAll on every row and then reloads text1 and text2 from the ladder names,
     * discarding any text set before.
     */
    @Override
    public void clearSubBlocks() {
        int size = subBlocks.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        // Runs after the rows are updated, so texts are reloaded even when subBlocks is empty.
        refreshTexts();
    }
}
