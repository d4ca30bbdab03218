/*
 * Implements a rotate-left (ROL) ladder instruction that is drawn on two sub-rungs, simulated
 * against the shared LandSpace.ladderData table and turned into Arduino source. The block holds
 * two operands: the rotated value (dataType, dataIndex, bitIndex) and a control element (fileType,
 * fileNumber, subAddress), whose word 1 stores the rotate count and whose bits 9, 7, 5 and 4 hold
 * the en, dnBit, er and ul flags. Dialog values arrive through isConnectable, which with selectID
 * 0 calls initRotate to copy them out of LandSpace statics. onSelect saves the block's state into
 * LandSpace and onDeselect restores it from there. setScrollY runs the rotation each scan, and
 * describeValue emits a C function that repeats the same steps on the board.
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

/**
 * Instruction block whose first sub-rung is indexed by the code as comment cell 0, input contacts
 * 1 to 7, box cells 8 to 11 and output cells 12 and 13; the second sub-rung shares cells 8 to 11
 * with it.
 */
public class RotateLeftBlock extends SubBlockBase {

    /**
     * Stored name of the operand; refreshComment sets it from ladderData names, and containsPoint
     * and formatLabel show it instead of label whenever it is not empty.
     */
    private String comment;
    /**
     * Operand label: the dialog's op1Label for TIMER, COUNTER, CONTROL and SYSTEM operands,
     * otherwise a formatted address (see initRotate).
     */
    private String label;
    /**
     * Formatted address of the control element, built from fileType and fileNumber.
     */
    private String addressLabel;
    /**
     * Control element type; initLayout and initRotate set it to CONTROL, while onDeselect restores
     * it from the saved list.
     */
    private LandSpace.TypeFile fileType;
    private int fileNumber;
    private int subAddress;
    /**
     * Type of the rotated operand; DINT selects a 31-bit rotation and every other type a 15-bit
     * one.
     */
    private LandSpace.TypeFile dataType;
    private int dataIndex;
    private int bitIndex;

    /**
     * Sub-rungs created in initLayout; almost every method indexes rung 0 and some index rung 1
     * without checking the size.
     */
    public Array<RungLine> subRungs;
    /**
     * Upper bound of the horizontal drop window in updateLayout; only isContactTool sets it (to
     * 15), so it keeps the float default 0 until a contact tool has been checked.
     */
    private float hitRange;

    /**
     * Label lists rebuilt by containsPoint; getSubBlocks returns one or the other depending on
     * LandSpace.commentMode.
     */
    private Array<LabeledPoint> commentLabels;
    private Array<LabeledPoint> labels;

    /**
     * Passes everything to SubBlockBase; subRungs and the two label lists are created only in
     * initLayout, not here.
     */
    public RotateLeftBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas textureRegion, Vector2 castDim, Vector2 castPos, int rung) {
        super(textureRegion, castDim, castPos, rung);
    }


    /**
     * Returns true only for NO, NC, RISING and FALLING, and for those it also sets hitRange to 15
     * as a side effect, which updateLayout depends on because it calls this before comparing point
     * with hitRange.
     */
    public boolean isContactTool(){
        boolean contactTool = false;

        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15f;
                contactTool = true;
            // The contact cases fall through into default, whose break ends the switch; any other
            // tool leaves hitRange unchanged.
            default:
                break;
        }
        return contactTool;
    }

    /**
     * Copies the instruction dialog's values from LandSpace statics into this block and into the
     * ladder data table. Along the way it overwrites LandSpace.displayFilter, selectedAddress and
     * selectedElement, so those globals do not survive a call.
     */
    private void initRotate(){
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        // dataType is taken from LandSpace.selectedFileType immediately after this lookup, so the
        // lookup has to run first.
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        dataType = LandSpace.selectedFileType;
        dataIndex = LandSpace.op1WordOrig;
        bitIndex = LandSpace.op1IndexOrig;

        // Structured file types use the operand label from the dialog; plain data types get a
        // formatted address instead.
        switch (dataType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                label = LandSpace.op1Label;
                break;
            default:
                label = ArduinoCodeGen.formatAddress(dataType, dataIndex, 0, false);
                break;
        }

        comment = LandSpace.selectedAddressText;

        fileType = LandSpace.TypeFile.CONTROL;
        // constantA is truncated to int, so a value such as 2.9 selects control element 2.
        fileNumber = (int) LandSpace.constantA;
        subAddress = 0;

        addressLabel = ArduinoCodeGen.formatAddress(LandSpace.TypeFile.CONTROL, fileNumber, 0, false);

        LandSpace.selectedAddress = fileNumber;
        LandSpace.selectedElement = 7;
        LandSpace.ladderData.lookup(5);
        subRungs.get(0).resetSubBlock(13);

        // constantB is truncated the same way and stored in word 1 of the control element, the
        // word that setScrollY, getStart and containsPoint read back as the rotate count; a count
        // of zero or less makes the scan set er instead of rotating.
        int rotateNumber = (int) LandSpace.constantB;
        LandSpace.ladderData.setWord(fileType, fileNumber, 1, rotateNumber);

        // Refreshes every sub-rung and then runs refreshComment, which replaces comment with the
        // stored name of the new operand, or an empty string.
        clearSubBlocks();
    }

    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(dataType, dataIndex, bitIndex, comment, label, false, 0, (short)0);
        ArduinoCodeGen.addRecord(fileType, fileNumber, subAddress, " ", addressLabel, false, 0, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        // savedRungs is appended to here, not cleared; onDeselect reloads the rungs only when its
        // size equals the rung count.
        final int size = subRungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                LandSpace.savedRungs.add(subRungs.get(i).toSave());
            }
        }
    }

    /**
     * Sets cell 0 of every sub-rung to the given energized state.
     */
    private void setInputContacts(boolean activeInfo){
        final int size = subRungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                subRungs.get(i).subBlocks.get(0).setEnergized(activeInfo);
            }
        }
    }

    /**
     * Energizes cells 8 to 11 on both sub-rungs with the rung result; this needs two sub-rungs
     * with at least 12 cells each.
     */
    private void setMiddleContacts(boolean activeInfo){
        for(int i = 8; i < 12; i++){
            subRungs.get(0).subBlocks.get(i).setEnergized(activeInfo);
            subRungs.get(1).subBlocks.get(i).setEnergized(activeInfo);
        }
    }

    /**
     * Cells 12 and 13 of the first sub-rung only; evaluateRungLogic drives them from bit 7 (dnBit)
     * of the control element, not from the contact result.
     */
    private void setOutputContacts(boolean activeInfo){
        for(int i = 12; i <= 13; i++){
            subRungs.get(0).subBlocks.get(i).setEnergized(activeInfo);
        }
    }

    /**
     * Treats contacts 1 to 7 of the first sub-rung as a series AND, using the live state from
     * checkActiveNow. Each cell is energized with the result so far, so every cell after the first
     * failing contact shows as off; for example NO on, NC on, NO on energizes cell 1 but not cells
     * 2 and 3.
     */
    private void evaluateRungLogic(){
        boolean rungActive = true;

        for(int j = 1; j < 8; j++){
            LandSpace.SubObj subType = subRungs.get(0).subBlocks.get(j).subObj;

            switch (subType){
                case NO:
                    if(!subRungs.get(0).subBlocks.get(j).checkActiveNow()){
                        rungActive = false;
                    }
                    break;
                case NC:
                    if(subRungs.get(0).subBlocks.get(j).checkActiveNow()){
                        rungActive = false;
                    }
                    break;
                // A RISING contact passes only when the previous state is false and the current
                // one true; the three listed combinations are all the other cases.
                case RISING:
                    boolean previousRise = subRungs.get(0).subBlocks.get(j).getActiveNow();
                    boolean activeRise = subRungs.get(0).subBlocks.get(j).checkActiveNow();

                    if((!activeRise && previousRise) || (activeRise && previousRise) || (!activeRise && !previousRise)){
                        rungActive = false;
                    }
                    break;
                // A FALLING contact passes only for previous true and current false.
                case FALLING:
                    boolean previousFall = subRungs.get(0).subBlocks.get(j).getActiveNow();
                    boolean activeFall = subRungs.get(0).subBlocks.get(j).checkActiveNow();

                    if((activeFall && !previousFall) || (activeFall && previousFall) || (!activeFall && !previousFall)){
                        rungActive = false;
                    }
                    break;
                // Empty and wire cells leave rungActive unchanged, so a rung with no contacts
                // evaluates to true.
                default:
                    break;
            }
            subRungs.get(0).subBlocks.get(j).setEnergized(rungActive);
        }
        setMiddleContacts(rungActive);
        setOutputContacts(LandSpace.ladderData.getBit(fileType, fileNumber, 7));
    }

    @Override
    protected void initLayout() {
        subRungs = new Array<>();
        subRungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));

        subBlockCount = 1;
        // Cell 0 of the first sub-rung becomes the comment cell.
        subRungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        subRungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;

        blockType = LandSpace.SubObj.ROL;
        lineStyle = LandSpace.Direction.RIGHT;

        labels = new Array<>();
        commentLabels = new Array<>();
        dataType = LandSpace.TypeFile.INT;
        dataIndex = 0;
        bitIndex = 0;
        label = ArduinoCodeGen.formatAddress(dataType, dataIndex, 0, false);
        comment = "";

        fileType = LandSpace.TypeFile.CONTROL;
        fileNumber = 1;
        subAddress = 0;
        addressLabel = ArduinoCodeGen.formatAddress(fileType, fileNumber, 0, false);

        text = "";
        // wrappedText feeds the comment label that containsPoint builds.
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void updateLayout(float alpha, boolean value, float point, float vertical, int empty, boolean flag) {

        if(flag){
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setInputContacts(true);
                evaluateRungLogic();
            } else {
                setInputContacts(false);
            }
        }

        // Runs on every call, whether or not flag is set.
        for(RungLine rung : subRungs){
            rung.resetSubBlocks();
        }

        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            // postEditAction records ADD even when nothing ends up placed below.
            LandSpace.postEditAction = LandSpace.editAction;
            /** ONLY CONTACT TOOLS CAN BE DROPPED ON THE INPUT LINE */
            if(isContactTool()){
                if(value && !LandSpace.placementBlocked){
                    // point must lie strictly between 0.6 and hitRange, which is 15 for contact
                    // tools, so values of 0.5 or 15 are rejected.
                    if(point < hitRange && point > 0.6f){
                        int subPosition = indexAtY(point);
                        int rung = subBlockIndexAt(vertical);

                        // Both indexes must be found and the target cell must be empty (NOTHING);
                        // hitting an occupied cell leaves the edit mode unchanged.
                        if(subPosition > -1 && rung > -1 && subRungs.get(rung).subBlocks.get(subPosition).getSubObj().equals(LandSpace.SubObj.NOTHING)){
                            // Only a plain LINE cell receives the tool, stored with file type
                            // INPUT at 0, 0; an empty cell of another kind places nothing but
                            // still ends the add below.
                            if(subRungs.get(rung).subBlocks.get(subPosition).getLineObj().equals(LandSpace.SubLineObj.LINE)){
                                subRungs.get(rung).subBlocks.get(subPosition).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = empty;
                                LandSpace.placedLine = rung;
                                LandSpace.placedColumn = subPosition;
                            }
                            // Leaving ADD mode and flagging layoutChanged happen for any empty
                            // cell that is hit, whether or not a tool was placed.
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean resetSubBlock(int selectID) {
        return false;
    }

    @Override
    public void isConnectable(int coilIndex, int selectID) {
        // selectID 0 stands for the block itself. It either applies a pending comment or
        // applies fresh dialog values, while nonzero IDs are passed on to a sub-rung.
        if(selectID == 0){
            // A pending comment takes priority: the flag is cleared and only the text changes, so
            // initRotate does not run on that call.
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else {
                initRotate();
            }
        } else {
            // coilIndex selects the sub-rung and must be below subRungs.size.
            subRungs.get(coilIndex).resetSubBlock(selectID);
        }
    }

    @Override
    public void toggleSubBlock(int selectobj, int selectID) {
    }

    @Override
    public Vector2 getPointAt(float xPos, float yPos) {
        Vector2 point = new Vector2(-1f, -1f);
        final int size = subRungs.size;
        if(size > 0){
            /** LOOK THROUGH EACH RUNG FOR A POINT */
            for(int i = 0; i < size; i++){
                final float index = subRungs.get(i).indexContaining(xPos, yPos);
                if(index != -1f){
                    point.x = i;
                    point.y = index;
                    return point;
                }
            }
        }
        return point;
    }

    @Override
    public Vector2 getCornerPoint(float xPos, float yPos) {
        Vector2 point = new Vector2(-1f, -1f);
        final int size = subRungs.size;
        if(size > 0){
            /** LOOK THROUGH EACH RUNG FOR A POINT */
            for(int i = 0; i < size; i++){
                final float index = subRungs.get(i).indexNear(xPos, yPos);
                if(index != -1f){
                    point.x = i;
                    point.y = index;

                    if(i == 0){
                        switch (LandSpace.selectedObj){
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                /** OUTPUT TOOLS FALL BACK TO A PLAIN RUNG ON THE FIRST RUNG */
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

    @Override
    public boolean containsPoint(float xPos, float yPos) {
        boolean inside = false;

        // Both label lists are rebuilt on every call. Which list is drawn depends on commentMode
        // in getSubBlocks.
        commentLabels.clear();
        // The comment label wraps wrappedText in C comment markers and is positioned from the
        // comment background.
        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(xPos, yPos, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        labels.clear();
        final int size = subRungs.size;
        if(size > 0){
            /** LOOK THROUGH EACH RUNG FOR A POINT */
            for(int i = 0; i < size; i++){
                if(subRungs.get(i).collectHits(xPos, yPos)){
                    labels.addAll(subRungs.get(i).getHits());
                    inside = true;
                }
            }
        }

        /** ROL */
        Vector2 vec = subRungs.get(0).getPoint(9, xPos, yPos);
        vec.x -= 2f;
        vec.y -= 5f;
        labels.add(new LabeledPoint(0, new Vector2(vec.x, vec.y), "ROL"));

        // getPoint is called again so the captions start from cell 9 and not from the shifted ROL
        // position; the four captions then sit 40, 75, 105 and 135 units below that point.
        vec = subRungs.get(0).getPoint(9, xPos, yPos);
        vec.x -= 44f;
        vec.y -= 40f;
        labels.add(new LabeledPoint(3, new Vector2(vec.x, vec.y), "Rotate Left"));

        vec.y -= 35f;
        labels.add(new LabeledPoint(3, new Vector2(vec.x, vec.y), "File"));

        vec.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(vec.x, vec.y), "Control"));

        vec.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(vec.x, vec.y), "Rotate Number"));

        /** EN */
        vec = subRungs.get(0).getPoint(8, xPos, yPos);
        vec.x -= 38f;
        vec.y -= 45f;
        labels.add(new LabeledPoint(5, new Vector2(vec.x, vec.y), "EN"));

        /** COIL CONTENTS */
        vec = subRungs.get(0).getPoint(11, xPos, yPos);
        vec.x += 30f;
        vec.y -= 75f;

        // Shows the operand's stored name when there is one, otherwise its formatted address.
        String coilName = label;
        if(!comment.equals("")){
            coilName = comment;
        }
        labels.add(new LabeledPoint(4, new Vector2(vec.x, vec.y), coilName));

        vec.y -= 30f;
        String coilAddress = addressLabel;
        labels.add(new LabeledPoint(4, new Vector2(vec.x, vec.y), coilAddress));

        vec.y -= 30f;
        // The rotate count is read live from control word 1, so changes made to the data table
        // show on the next hit test.
        int rotateNumber = LandSpace.ladderData.getWord(fileType, fileNumber, 1);
        labels.add(new LabeledPoint(4, new Vector2(vec.x, vec.y), rotateNumber + ""));

        return inside;
    }

    @Override
    public float getStart(int selectID) {
        float number = 0f;
        switch (selectID){
            case 0:
                break;
            case 1:
                number = fileNumber;
                break;
            case 2:
                number = LandSpace.ladderData.getWord(fileType, fileNumber, 1);
                break;
            default:
                break;
        }
        return number;
    }

    @Override
    public int countSubBlocks(int coilIndex, int selectID, int wordNumber) {
        int index = 0;

        if(selectID != 0){
            index = subRungs.get(coilIndex).getBit(selectID);
        } else {
            switch (wordNumber){
                case 0:
                    index = dataIndex;
                    break;
                case 1:
                    index = fileNumber;
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    @Override
    public void setSubBlockValue(int call, int arg, float value) {
        for(int i = 1; i < 8; i++){
            LandSpace.SubObj subType = subRungs.get(0).subBlocks.get(i).subObj;

            switch (subType){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subRungs.get(0).subBlocks.get(i).fileType,
                            subRungs.get(0).subBlocks.get(i).column,subRungs.get(0).subBlocks.get(i).row, true, call, arg);
                break;
                default:
                    break;
            }
        }

        ArduinoCodeGen.emitAddressForBoards(dataType, dataIndex, bitIndex, false, call, arg);

        ArduinoCodeGen.emitAddressForBoards(fileType, fileNumber, subAddress, false, call, arg);

    }

    @Override
    public int getSubBlockState(int selectobj, int selectID, int wordNumber) {
        int index = 0;

        if(selectID != 0){
            index = subRungs.get(selectobj).getBitEnabled(selectID);
        } else {
            switch (wordNumber){
                case 0:
                    index = bitIndex;
                    break;
                case 1:
                    index = subAddress;
                    break;
                default:
                    break;
            }
        }
        return index;
    }

    @Override
    public int findSubBlock(int coilIndex, int selectID, int wordNumber) {
        int file = 0;

        if(selectID != 0){
            file = subRungs.get(coilIndex).getWord(selectID);
        } else {
            switch (wordNumber){
                case 0:
                    file = LadderLogic.toFileCode(dataType);
                    break;
                case 1:
                    file = LadderLogic.toFileCode(fileType);
                    break;
                default:
                    break;
            }
        }
        return file;
    }

    @Override
    public void setScrollY(float scroll) {
        if(!LandSpace.simulationPaused) {
            boolean rungActive = true;


            for(int i = 1; i < 8; i++){
                LandSpace.SubObj subType = subRungs.get(0).subBlocks.get(i).subObj;

                switch (subType){
                    case NO:
                        if(!subRungs.get(0).subBlocks.get(i).checkActiveCached()){
                            rungActive = false;
                        }
                        break;
                    case NC:
                        if(subRungs.get(0).subBlocks.get(i).checkActiveCached()){
                            rungActive = false;
                        }
                        break;
                    case RISING:
                        boolean previousRise = subRungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean activeRise = subRungs.get(0).subBlocks.get(i).checkActiveCached();

                        if((!activeRise && previousRise) || (activeRise && previousRise) || (!activeRise && !previousRise)){
                            rungActive = false;
                        }
                        break;
                    case FALLING:
                        boolean previousFall = subRungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean activeFall = subRungs.get(0).subBlocks.get(i).checkActiveCached();

                        if((activeFall && !previousFall) || (activeFall && previousFall) || (!activeFall && !previousFall)){
                            rungActive = false;
                        }
                        break;
                    default:
                        break;
                }

            }

            // Control element layout used here: word 1 is the rotate count, bit 9 holds en, bit 7
            // dnBit, bit 5 er and bit 4 ul.
            int rotateNumber = LandSpace.ladderData.getWord(fileType, fileNumber, 1);
            boolean en = LandSpace.ladderData.getBit(fileType, fileNumber, 9);
            LandSpace.ladderData.getBit(fileType, fileNumber, 7);
            // er starts false on every scan and is set only when the count is not positive.
            boolean er = false;
            boolean ul = LandSpace.ladderData.getBit(fileType, fileNumber, 4);

            int lenBits = 15;
            // dnBit starts false on every scan, so it is true for exactly one scan, the one where
            // en changes from false to true; while the rung stays on, neither branch below runs
            // and dnBit is written back as false.
            boolean dnBit = false;
            // ulBit keeps the previous bit 4 unless a rotation runs during this scan.
            boolean ulBit = ul;

            // A count of zero or less skips the rotation and sets er; en and the old ul are
            // written back unchanged and dnBit is cleared.
            if(rotateNumber > 0){
                switch (dataType){
                    case DINT:
                        // The rotated width is 31 bits for DINT and 15 for every other type, so
                        // the top bit of the word (bit 31 or bit 15) never moves.
                        lenBits = 31;
                        break;
                    default:
                        lenBits = 15;
                        break;

                }

                if(!en && rungActive){
                    en = true;
                    dnBit = true;
                } else if(en && !rungActive){
                    en = false;
                    dnBit = false;
                }

                if(dnBit){

                    /** ROTATE THE LOW lenBits BITS LEFT, THE TOP BIT WRAPS TO BIT 0 */
                    switch (dataType){
                        case DINT: {
                            int tempDInt = LandSpace.ladderData.getWord(dataType, dataIndex, bitIndex);

                            int maskUlInt = 1;

                            // Builds a mask of lenBits ones: starting from 1, lenBits-1
                            // shift-and-set steps give 0x7FFFFFFF for a width of 31.
                            for(int j = 0; j < (lenBits-1); j++) {
                                maskUlInt = (maskUlInt << 1);
                                maskUlInt = (maskUlInt | 1);
                            }

                            int tempUl = tempDInt;

                            tempUl = tempUl & maskUlInt;
                            int tempPreBit = 0;

                            // Each pass moves bit lenBits-1 to bit 0 and shifts the rest up one
                            // place; for example 0x40000000 becomes 0x00000001. The loop runs
                            // rotateNumber times with no reduction, so a count of 31 brings the
                            // value back to where it started.
                            for(int k = 0; k < rotateNumber; k++) {
                                int tempU2 = (tempUl & (1 << (lenBits - 1)));

                                tempPreBit = (tempU2 >> (lenBits - 1));

                                tempUl = (tempUl << 1);
                                tempUl = (tempUl & maskUlInt);
                                tempUl = (tempUl | tempPreBit);
                            }

                            // ulBit reports the bit that ends up at the top of the rotated width,
                            // which is bit 30 for DINT.
                            int tempU2 = (tempUl & (1 << (lenBits - 1)));
                            tempU2 = (tempU2 >> (lenBits - 1));

                            if(tempU2 == 1)
                                ulBit = true;
                            else
                                ulBit = false;

                            // Bits above the rotated width are kept from the original value, and
                            // the rotated bits replace everything below them.
                            int mask2Int = ~maskUlInt;

                            tempDInt = (tempDInt & mask2Int);
                            tempDInt = (tempDInt | tempUl);

                            LandSpace.ladderData.setWord(dataType, dataIndex, bitIndex, tempDInt);
                            break;
                        }
                        default: {
                            // Narrowing to short keeps only the low 16 bits of the value returned
                            // by getWord.
                            int tempInt = (short)LandSpace.ladderData.getWord(dataType, dataIndex, bitIndex);

                            short maskUl = 1;

                            // Produces 15 ones, 0x7FFF, which fits in a short without turning
                            // negative.
                            for(int j = 0; j < (lenBits-1); j++) {
                                maskUl = (short)(maskUl << 1);
                                maskUl = (short)(maskUl | 1);
                            }

                            int tempUl = (short)tempInt;

                            tempUl = tempUl & maskUl;
                            int tempPreBit = 0;

                            // Example: 0x4001 rotated once gives 0x0003, with bit 14 wrapping to
                            // bit 0 and bit 0 moving up to bit 1.
                            for(int k = 0; k < rotateNumber; k++) {
                                int tempU2 = (short)(tempUl & (1 << (lenBits - 1)));

                                tempPreBit = (short)(tempU2 >> (lenBits - 1));

                                tempUl = (short)(tempUl << 1);
                                tempUl = (short)(tempUl & maskUl);
                                tempUl = (short)(tempUl | tempPreBit);
                            }

                            int tempU2 = (short)(tempUl & (1 << (lenBits - 1)));
                            tempU2 = (short)(tempU2 >> (lenBits - 1));

                            if((short)tempU2 == 1)
                                ulBit = true;
                            else
                                ulBit = false;

                            // ~0x7FFF as a short is 0x8000, so only bit 15 survives from the
                            // original; for example 0xC001 rotated once becomes 0x8003, and ulBit
                            // becomes false because bit 14 of 0x0003 is clear.
                            short mask2 = (short)~maskUl;

                            tempInt = (short)(tempInt & mask2);
                            tempInt = (short)(tempInt | tempUl);

                            LandSpace.ladderData.setWord(dataType, dataIndex, bitIndex, tempInt);
                            break;
                        }
                    }
                }
            } else {
                er = true;
            }

            // All four control bits are written back on every unpaused scan, whether or not a
            // rotation ran.
            LandSpace.ladderData.setBit(fileType, fileNumber, 9, en);
            LandSpace.ladderData.setBit(fileType, fileNumber, 7, dnBit);
            LandSpace.ladderData.setBit(fileType, fileNumber, 5, er);
            LandSpace.ladderData.setBit(fileType, fileNumber, 4, ulBit);
        }
    }

    @Override
    public void reposition(Vector2 castDim, Vector2 castPos, int changeIndex) {
        startPosition = castDim;
        endPosition = castPos;
        baseIndex = changeIndex;

        final int size = subRungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                subRungs.get(i).reposition(castDim, castPos, i);
            }
        }

        commentBackground.setPositions(new Vector2(castDim.x + LandSpace.scaleFactor*1f, castDim.y),
                new Vector2(castPos.x + LandSpace.scaleFactor*1f, castPos.y));
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Looks up a stored name for the current operand; getName is read only after hasName succeeds
     * for the same type and index, and otherwise the comment is cleared.
     */
    public void refreshComment() {
        if(LandSpace.ladderData.hasName(dataType, dataIndex)){
            comment = LandSpace.ladderData.getName();
        } else {
            comment = "";
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDeselect() {
        final int size = subRungs.size;

        final int sizeCache = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        if(size > 0 && size == sizeCache){
            for(int i = 0; i < size; i++){
                subRungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        dataType = LandSpace.savedTypes.get(0);
        dataIndex = LandSpace.savedWords.get(0);
        bitIndex = LandSpace.savedBits.get(0);
        comment = LandSpace.nameTags.get(0);
        label = LandSpace.variableAddresses.get(0);

        fileType = LandSpace.savedTypes.get(1);
        fileNumber = LandSpace.savedWords.get(1);
        subAddress = LandSpace.savedBits.get(1);
        addressLabel = LandSpace.variableAddresses.get(1);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        final int size = subRungs.size;

        for (int i = 0; i < size; i++) {
            for (LadderElementSprite ladderElementSprite : subRungs.get(i).subBlocks) {
                ladderElementSprite.draw(batch);
            }
        }

        if(LandSpace.commentMode){
            commentBackground.draw(batch);
        }

    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        if(LandSpace.commentMode){
            return commentLabels;
        } else {
            return labels;
        }

    }

    @Override
    public String describeValue(int callFile, int subobj, float mode) {
        StringBuilder lineData = new StringBuilder();
        StringBuilder jumpBit = new StringBuilder();
        StringBuilder boolValue = new StringBuilder();

        Array<Vector3> values = new Array<>();
        Array<String> bitLabels = new Array<>();
        Array<String> zeroTotal = new Array<>();
        // This local variable shadows the label field; below it only holds each finished lineState
        // line.
        String label = new String();
        switch (LandSpace.targetLanguage){
            case ARDUINO:
                jumpBit.append("void rolR" + callFile + "r" + subobj + "(){");
                LandSpace.prototypeCode.append("void rolR" + callFile + "r" + subobj + "();");
                LandSpace.prototypeCode.append("\n");

                boolValue.append("\t");
                boolValue.append("if(!inJump)");
                boolValue.append("\n");
                boolValue.append("\t");
                boolValue.append("\t");
                boolValue.append("\t");
                boolValue.append("rolR" + callFile + "r" + subobj + "();");

                break;
        }

        /** MAIN CONTACT AND COIL BITS */
        jumpBit.append(" \n");
        jumpBit.append(" \n");

        boolean added;
        boolean evaluate;
        // Gathers contacts 1 to 7 of the first sub-rung into an AND expression for lineState and a
        // list of distinct bit reads.
        for(int j = 1; j < 8; j++){
            LandSpace.SubObj subType = subRungs.get(0).subBlocks.get(j).subObj;
            evaluate = false;
            switch (subType){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    evaluate = true;
                    break;
                default:
                    break;
            }

            if(evaluate){
                LandSpace.TypeFile fileType = subRungs.get(0).subBlocks.get(j).fileType;
                char code = LadderLogic.toFileLetter(fileType);
                int raw = LadderLogic.toFileCode(fileType);

                int file = subRungs.get(0).subBlocks.get(j).column;
                int address = subRungs.get(0).subBlocks.get(j).row;

                /** CHECK IF THIS VALUE IS ALREADY SET TO GET ITS BOOL VALUE */
                added = false;
                String bitLabel = "";
                switch (subRungs.get(0).subBlocks.get(j).subObj){
                    case NO:
                        if(isNewPoint(values, new Vector3(raw, file, address))){
                            values.add(new Vector3(raw, file, address));
                            added = true;
                        }

                        // The variable name is the file letter, element and bit; for example
                        // letter c with file 3 and address 2 gives c3_2.
                        bitLabel = String.valueOf(code) + file + "_" + address;

                        if(added){
                            bitLabels.add(bitLabel);
                        }

                        if(lineData.length() > 0){
                            lineData.append(" &");
                        }
                        lineData.append(" " + bitLabel);

                        break;
                    case NC:
                        if(isNewPoint(values, new Vector3(raw, file, address))){
                            values.add(new Vector3(raw, file, address));
                            added = true;
                        }

                        bitLabel = String.valueOf(code) + file + "_" + address;

                        if(added){
                            bitLabels.add(bitLabel);
                        }

                        if(lineData.length() > 0){
                            lineData.append(" &");
                        }
                        // An NC contact reuses the same variable, negated.
                        lineData.append(" !" + bitLabel);

                        break;
                    case RISING:
                        // Edge contacts use a separate slot code from getSlotCode, so a RISING and
                        // an NO contact on the same bit stay two reads, named with the suffix rs
                        // (fl for FALLING).
                        raw = LadderLogic.getSlotCode(raw, true);

                        if(isNewPoint(values, new Vector3(raw, file, address))){
                            values.add(new Vector3(raw, file, address));
                            added = true;
                        }

                        bitLabel = String.valueOf(code) + file + "_" + address + "rs";

                        if(added){
                            bitLabels.add(bitLabel);
                        }

                        if(lineData.length() > 0){
                            lineData.append(" &");
                        }
                        lineData.append(" " + bitLabel);
                        break;
                    case FALLING:
                        raw = LadderLogic.getSlotCode(raw, false);

                        if(isNewPoint(values, new Vector3(raw, file, address))){
                            values.add(new Vector3(raw, file, address));
                            added = true;
                        }

                        bitLabel = String.valueOf(code) + file + "_" + address + "fl";

                        if(added){
                            bitLabels.add(bitLabel);
                        }

                        if(lineData.length() > 0){
                            lineData.append(" &");
                        }
                        lineData.append(" " + bitLabel);
                        break;
                }
            }
        }
        // Contacts are joined with " &"; for example an NO on c3_2 followed by an NC on c1_0 gives
        // "bool lineState =  c3_2 & !c1_0;". With no contacts the line is "bool lineState =
        // true;". The declaration is added only for ARDUINO.
        if(lineData.length() > 0){
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    lineData.insert(0, "bool lineState = ");
                    lineData.append(";");
                    break;
            }
            zeroTotal.add(lineData.toString());
        } else {
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    lineData.append("bool lineState = true;");
                    break;
            }
            zeroTotal.add(lineData.toString());
        }

        int position;
        int file;
        int address;

        // One declaration per distinct read: "bool name = getBitWord(code, file, address);" for
        // ARDUINO, and the same line without type or semicolon for MICROPYTHON.
        final int size = values.size;

        if(size > 0){
            for(int q = 0; q < size; q++){
                position = (int)values.get(q).x;
                file = (int)values.get(q).y;
                address = (int)values.get(q).z;

                jumpBit.append("\t");

                switch (LandSpace.targetLanguage){
                    case ARDUINO:
                        jumpBit.append("bool " + bitLabels.get(q) + " = getBitWord(" + position + ", " + file + ", " + address + ");");
                        break;
                    case MICROPYTHON:
                        jumpBit.append(bitLabels.get(q) + " = getBitWord(" + position + ", " + file + ", " + address + ")");
                        break;
                }
                jumpBit.append("\n");
            }
        }

        final int fileLines = zeroTotal.size;
        if(fileLines > 0){
            for(int q = 0; q < fileLines; q++){
                jumpBit.append("\t");
                label = zeroTotal.get(q);
                jumpBit.append(label);
                jumpBit.append("\n");
            }
        }

        // The emitted C repeats the setScrollY logic step for step: it reads the control element's
        // bits into locals first and writes them back at the end.
        switch (LandSpace.targetLanguage){
            case ARDUINO:

                jumpBit.append("\n");

                jumpBit.append("\tint16_t lenInt = 0;\n");
                jumpBit.append("\tint16_t tempRotateNumber = " + ArduinoCodeGen.variableExpression(fileType, fileNumber, 1, false, false, false));
                jumpBit.append("\tbool previousEn = " + ArduinoCodeGen.variableExpression(fileType, fileNumber, 9, false, false, false));
                jumpBit.append("\tbool dnBit = " + ArduinoCodeGen.variableExpression(fileType, fileNumber, 7, false, false, false));
                jumpBit.append("\tbool ulBit = " + ArduinoCodeGen.variableExpression(fileType, fileNumber, 4, false, false, false));
                jumpBit.append("\tbool errorBit = false;\n");
                jumpBit.append("\n");

                jumpBit.append("\tif(tempRotateNumber > 0){\n");
                switch (dataType){
                    case DINT:
                        jumpBit.append("\t\tlenInt = 31;\n");
                        break;
                    default:
                        jumpBit.append("\t\tlenInt = 15;\n");
                        break;
                }

                jumpBit.append("\t\tif(!previousEn && lineState){\n");
                jumpBit.append("\t\t\tpreviousEn = true;\n");
                jumpBit.append("\t\t\tdnBit = true;\n");
                jumpBit.append("\t\t}\n");
                jumpBit.append("\t\telse if(previousEn && !lineState){\n");
                jumpBit.append("\t\t\tpreviousEn = false;\n");
                jumpBit.append("\t\t\tdnBit = false;\n");
                jumpBit.append("\t\t}\n");
                // This else makes dnBit false whenever en did not change, the same result the Java
                // scan gets by starting dnBit at false.
                jumpBit.append("\t\telse\n");
                jumpBit.append("\t\t\tdnBit = false;\n");
                jumpBit.append("\n");

                jumpBit.append("\t\tif(dnBit){\n");
                jumpBit.append("\t\t\tint32_t tempUl = 0;\n");
                jumpBit.append("\t\t\tint32_t tempU2 = 0;\n");
                jumpBit.append("\n");
                switch (dataType){
                    case DINT:
                        jumpBit.append("\t\t\tint32_t tempDInt = " + ArduinoCodeGen.variableExpression(dataType, dataIndex, bitIndex, false, false, false));
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\tint32_t maskUlInt = 1;\n");

                        // Same lenBits-ones mask and one-place rotation loop as the DINT branch of
                        // setScrollY.
                        jumpBit.append("\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
                        jumpBit.append("\t\t\t\tmaskUlInt = (maskUlInt << 1);\n");
                        jumpBit.append("\t\t\t\tmaskUlInt = (maskUlInt | 1);\n");
                        jumpBit.append("\t\t\t}\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\ttempUl = tempDInt;\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\ttempUl = tempUl & maskUlInt;\n");
                        jumpBit.append("\t\t\tint32_t tempPreBitInt = 0;\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\tfor (int k = 0; k < tempRotateNumber; k++) {\n");
                        jumpBit.append("\t\t\t\ttempU2 = (tempUl & ((int32_t)1 << (lenInt - 1)));\n");
                        jumpBit.append("\t\t\t\ttempPreBitInt = (tempU2 >> (lenInt - 1));\n");
                        jumpBit.append("\t\t\t\ttempUl = tempUl << 1;\n");
                        jumpBit.append("\t\t\t\ttempUl = tempUl & maskUlInt;\n");
                        jumpBit.append("\t\t\t\ttempUl = tempUl | tempPreBitInt;\n");
                        jumpBit.append("\t\t\t}");
                        jumpBit.append("\n");
                        jumpBit.append("\t\t\ttempU2 = (tempUl & ((int32_t)1 << (lenInt - 1)));\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\ttempU2 = (tempU2 >> (lenInt - 1));\n");
                        jumpBit.append("\t\t\tif (tempU2 == 1)\n");
                        jumpBit.append("\t\t\t\tulBit = true;\n");
                        jumpBit.append("\t\t\telse\n");
                        jumpBit.append("\t\t\t\tulBit = false;\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\tint32_t mask2Int = ~maskUlInt;\n");

                        jumpBit.append("\t\t\ttempDInt = (tempDInt & mask2Int);\n");
                        jumpBit.append("\t\t\ttempDInt = (tempDInt | tempUl);\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\t" + ArduinoCodeGen.variableExpression(dataType, dataIndex, bitIndex, false, true, false) + " = tempDInt;\n");
                        break;
                    default:
                        jumpBit.append("\t\t\tint16_t tempInt = " + ArduinoCodeGen.variableExpression(dataType, dataIndex, bitIndex, false, false, false));
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\tint16_t maskUl = 1;\n");

                        // 16-bit version that casts to int16_t at the steps where the Java code
                        // casts to short.
                        jumpBit.append("\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
                        jumpBit.append("\t\t\t\tmaskUl = (int16_t) (maskUl << 1);\n");
                        jumpBit.append("\t\t\t\tmaskUl = (int16_t) (maskUl | 1);\n");
                        jumpBit.append("\t\t\t}\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\ttempUl = (int16_t) tempInt;\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\ttempUl = tempUl & maskUl;\n");
                        jumpBit.append("\t\t\tint16_t tempPreBit = 0;\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\tfor (int k = 0; k < tempRotateNumber; k++) {\n");
                        jumpBit.append("\t\t\t\ttempU2 = (tempUl & (1 << (lenInt - 1)));\n");
                        jumpBit.append("\t\t\t\ttempPreBit = (int16_t) (tempU2 >> (lenInt - 1));\n");
                        jumpBit.append("\t\t\t\ttempUl = tempUl << 1;\n");
                        jumpBit.append("\t\t\t\ttempUl = tempUl & maskUl;\n");
                        jumpBit.append("\t\t\t\ttempUl = tempUl | tempPreBit;\n");
                        jumpBit.append("\t\t\t}");
                        jumpBit.append("\n");
                        jumpBit.append("\t\t\ttempU2 = (tempUl & (1 << (lenInt - 1)));\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\ttempU2 = (int16_t) (tempU2 >> (lenInt - 1));\n");
                        jumpBit.append("\t\t\tif (tempU2 == 1)\n");
                        jumpBit.append("\t\t\t\tulBit = true;\n");
                        jumpBit.append("\t\t\telse\n");
                        jumpBit.append("\t\t\t\tulBit = false;\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\tint16_t mask2 = (int16_t) ~maskUl;\n");

                        jumpBit.append("\t\t\ttempInt = (int16_t) (tempInt & mask2);\n");
                        jumpBit.append("\t\t\ttempInt = (int16_t) (tempInt | tempUl);\n");
                        jumpBit.append("\n");

                        jumpBit.append("\t\t\t" + ArduinoCodeGen.variableExpression(dataType, dataIndex, bitIndex, false, true, false) + " = tempInt;\n");
                        break;
                }


                jumpBit.append("\t\t}\n");
                jumpBit.append("\t}\n");
                // A count that is not positive sets errorBit and clears dnBit, matching er and
                // dnBit in setScrollY.
                jumpBit.append("\telse{\n");
                jumpBit.append("\t\terrorBit = true;\n");
                jumpBit.append("\t\tdnBit = false;\n");
                jumpBit.append("\t}\n");

                // The four control bits are written back in the same order as setScrollY: bits 9,
                // 7, 5 and 4.
                jumpBit.append("\t" + ArduinoCodeGen.variableExpression(fileType, fileNumber, 9, false, true, false) + " = previousEn;\n");
                jumpBit.append("\t" + ArduinoCodeGen.variableExpression(fileType, fileNumber, 7, false, true, false) + " = dnBit;\n");
                jumpBit.append("\t" + ArduinoCodeGen.variableExpression(fileType, fileNumber, 5, false, true, false) + " = errorBit;\n");
                jumpBit.append("\t" + ArduinoCodeGen.variableExpression(fileType, fileNumber, 4, false, true, false) + " = ulBit;\n");

                jumpBit.append("}\n");
                break;
        }

        // The returned call string stays empty for targets other than ARDUINO, because only that
        // case fills boolValue.
        LandSpace.functionCode.append(jumpBit.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return boolValue.toString();
    }

    /**
     * Linear search with Vector3.equals, which compares all three components exactly; an empty
     * list always gives true, and the loop does not stop at the first match.
     */
    private boolean isNewPoint(Array<Vector3> objects, Vector3 point){
        boolean same;
        boolean newPoint = true;

        final int size = objects.size;


        if(size > 0){
            for(int i = 0; i < size; i++){
                same = point.equals(objects.get(i));
                if(same){
                    newPoint = false;
                }
            }
        }
        return newPoint;
    }

    @Override
    public String formatLabel(int coilIndex, int selectID, int wordNumber) {
        String name = "";

        if(selectID != 0){
            name = subRungs.get(coilIndex).getNameTag(selectID);
        } else {
            switch (wordNumber){
                case 0:
                    if(!comment.equals("")){
                        name = comment;
                    } else {
                        name = label;
                    }
                    break;
                case 1:
                    name = addressLabel;
                    break;
            }
        }
        return name;
    }

    @Override
    public void removeSubBlock(int coilIndex, int selectID) {
        subRungs.get(coilIndex).activateSubBlock(selectID);
    }

    @Override
    public void clearSubBlock(int selectID, int arg) {

    }

    @Override
    public void clearSubBlocks() {
        final int size = subRungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                subRungs.get(i).updateAll();
            }
        }
        refreshComment();
    }
}
