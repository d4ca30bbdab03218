/*
 * Models a rotate-right ladder instruction as two rungs of sub-blocks. It carries a word operand
 * that gets rotated and a control element whose word 1 holds the rotate count and whose bits 9, 7,
 * 5 and 4 hold status flags. In simulation, updateLayout energizes the drawn contacts through
 * simulate, while setScrollY evaluates the same contacts from cached states, rotates the word in
 * the ladder data on a rising line and writes the status bits back. isConnectable on slot 0 runs
 * initPlacement, which copies the operand choices from the shared editor state; onSelect and
 * onDeselect save and restore those choices around editing. describeValue emits an Arduino
 * function that repeats the simulator's rotation, and the other overrides handle drawing, hit
 * testing and label and address queries.
 */
package com.dravavel.plcladdersimulator2.Sprite.logic;

import static com.dravavel.plcladdersimulator2.LandSpace.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

/**
 * Methods that index rungs.get(1) or slots up to 13 of rung 0 assume the two rungs that initLayout
 * builds are present.
 */
public class RotateRightSprite extends SubBlockBase {

    /**
     * In rung 0, slot 0 is the comment cell and slots 1 to 7 hold the input contacts. Slots 8 to
     * 11 of both rungs follow the line state, and slots 12 and 13 of rung 0 follow bit 7 of the
     * control element.
     */
    public Array<RungLine> rungs;

    /**
     * Operand that is rotated: file type, word number and the bit value passed as the element
     * argument to getWord and setWord, plus its printed address in wordTag and its symbol name in
     * valueText, which refreshComment leaves empty when no name exists.
     */
    private TypeFile wordType;
    private int wordIndex;
    private int bitIndex;
    private String wordTag;
    private String valueText;

    /**
     * Control element that drives the rotation, set to CONTROL by initLayout and initPlacement;
     * setScrollY keeps its en, done, error and ul flags in bits 9, 7, 5 and 4.
     */
    private TypeFile fileType;
    private int fileIndex;
    private int fileBit;
    private String fileTag;

    /**
     * containsPoint rebuilds labels from rung hits plus the fixed captions; editLabels holds only
     * the comment text, and getSubBlocks returns one or the other depending on commentMode.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> editLabels;

    /**
     * Upper bound on strcor for a placement touch; it stays 0 until canPlace sets it to 15 for a
     * contact tool.
     */
    private float hitRange;

    public RotateRightSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas textures, Vector2 start, Vector2 end, int subBlockCount) {
        super(textures, start, end, subBlockCount);
    }

    /**
     * Scans contacts 1 to 7 of rung 0 from left to right as a series AND chain. Once a contact
     * fails, sect1 stays false, so each slot is energized with the result of the chain up to and
     * including itself. Slots 8 to 11 then show the line state, and slots 12 and 13 show bit 7 of
     * the control element.
     */
    private void simulate() {
        boolean sect1 =true;
        for(int i=1;i<8;i++) {
            // NO needs checkActiveNow true and NC needs it false; slots holding any other object
            // leave sect1 unchanged and pass the line through.
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!rungs.get(0).subBlocks.get(i).checkActiveNow()) sect1=false;
                    break;
                case NC:
                    if (rungs.get(0).subBlocks.get(i).checkActiveNow()) sect1=false;
                    break;
                case RISING:
                    boolean pre_rising = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean now_rising = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    // Of the four pre/now pairs, only pre false with now true survives. For
                    // example, a contact that was already on at the last check and is still on
                    // blocks the line.
                    if ((!now_rising && pre_rising )|| (now_rising && pre_rising)||(!now_rising && !pre_rising)) sect1 = false;
                    break;
                case FALLING:
                    boolean pre_falling = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean now_falling = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    // Mirror of RISING: the contact passes only when getActiveNow was true and
                    // checkActiveNow is now false.
                    if ((now_falling && !pre_falling )|| (now_falling && pre_falling)||(!now_falling && !pre_falling)) sect1 = false;
                    break;
            }
            rungs.get(0).subBlocks.get(i).setEnergized(sect1);
        }
        setMiddleOutputs(sect1);
        // The end outputs show the done bit as stored in ladderData, which setScrollY writes,
        // rather than the line state computed here.
        setEndOutputs(ladderData.getBit(fileType,fileIndex,7));
    }

    /**
     * Copies the first-operand choice held in the shared editor state into the word fields, picks
     * the control element from constantA, and stores constantB as the rotate count in word 1,
     * where setScrollY, getStart, containsPoint and the generated code read it.
     */
    private void initPlacement(){
        displayFilter = firstOperandFilter;
        selectedAddress = op1WordOrig;
        selectedElement = op1IndexOrig;
        ladderData.lookup(op1FileOrig);
        wordType = selectedFileType;
        wordIndex = op1WordOrig;
        bitIndex = op1IndexOrig;
        // TIMER, COUNTER, CONTROL and SYSTEM words take their tag from op1Label; every other type
        // gets an address formatted by ArduinoCodeGen with bit 0.
        switch (wordType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                wordTag = op1Label;
                break;
            default:
                wordTag = ArduinoCodeGen.formatAddress(wordType, wordIndex, 0, false);
                break;
        }
        valueText = selectedAddressText;
        fileType = TypeFile.CONTROL;
        // constantA is truncated to int to choose the control element; for example, 2.7 gives
        // element 2.
        fileIndex = (int)constantA;
        fileBit = 0;
        fileTag = ArduinoCodeGen.formatAddress(TypeFile.CONTROL, fileIndex, 0, false);
        selectedAddress = fileIndex;
        selectedElement = 7;
        ladderData.lookup(5);
        rungs.get(0).resetSubBlock(13);
        // The count is truncated from constantB; a value of 0 or below later makes setScrollY set
        // the error bit instead of rotating.
        int rotateNumber = (int)constantB;
        ladderData.setWord(fileType,fileIndex,1,rotateNumber);
        // clearSubBlocks also runs refreshComment, so valueText is looked up again for the new
        // word address.
        clearSubBlocks();
    }

    /**
     * Linear search using Vector3.equals, which compares all three components exactly; an empty
     * list gives true. describeValue uses it so a contact address is read into a variable only
     * once.
     */
    private  boolean isNewPoint(Array<Vector3> placedPoints,Vector3 newPoint){
        boolean status = true;
        int size = placedPoints.size;
        if(size>0) {
            for (int i = 0; i < size; i++) {
                if (newPoint.equals(placedPoints.get(i)))
                    status = false;
            }
        }
        return status;
    }

    /**
     * Energizes slot 0 of every rung; updateLayout passes true in simulation mode and false
     * otherwise.
     */
    private void setFirstContacts(boolean sect1){
        int size = rungs.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                rungs.get(i).subBlocks.get(0).setEnergized(sect1);
            }
        }
    }

    /**
     * Both rungs get the same state in slots 8 to 11, so the two rungs show the line state
     * together.
     */
    private void setMiddleOutputs(boolean sect1){
        for(int i=8;i<12;i++){
            rungs.get(0).subBlocks.get(i).setEnergized(sect1);
            rungs.get(1).subBlocks.get(i).setEnergized(sect1);
        }
    }

    /**
     * Only slots 12 and 13 of rung 0 are set here; simulate passes the done bit rather than the
     * line state.
     */
    private void setEndOutputs(boolean sect1){
        for(int i=12;i<=13;i++){
            rungs.get(0).subBlocks.get(i).setEnergized(sect1);
        }
    }

    /**
     * Accepts only the four contact tools. As a side effect it sets hitRange to 15, and
     * updateLayout reads that value afterwards, so canPlace must be evaluated before the strcor
     * comparison.
     */
    public boolean canPlace() {
        boolean result = false;
        switch (selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15f;
                result = true;
                break;
        }
        return result;
    }

    /**
     * Builds rung 0 with the constructor's subBlockCount and rung 1 with a count of 1, leaving the
     * field at 2. It then makes slot 0 of rung 0 the comment cell and sets the default operands:
     * INT word 0 and control element 1.
     */
    @Override
    protected void initLayout() {
        rungs = new Array<RungLine>();
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));
        // subBlockCount is reassigned between the two RungLine constructions, so rung 1 is built
        // with 1 rather than the incoming count; moving this line changes rung 1.
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, SubObj.COMMENT);
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = SubObj.ROR;
        lineStyle = Direction.RIGHT;
        labels = new Array<LabeledPoint>();
        editLabels = new Array<LabeledPoint>();
        wordType = TypeFile.INT;
        wordIndex = 0;
        bitIndex = 0;
        wordTag = ArduinoCodeGen.formatAddress(wordType, wordIndex, 0, false);
        valueText = "";
        fileType = TypeFile.CONTROL;
        fileIndex = 1;
        fileBit = 0;
        fileTag = ArduinoCodeGen.formatAddress(fileType, fileIndex, 0, false);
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
     * Uses the name stored for the word address as valueText, or an empty string. formatLabel and
     * containsPoint treat an empty string as a signal to show wordTag instead.
     */
    public void refreshComment() {
        if(ladderData.hasName(wordType, wordIndex))
            valueText = ladderData.getName();
        else
            valueText = "";
    }

    /**
     * Registers the word operand first and the control element second with ArduinoCodeGen. It then
     * snapshots position, index, text and every rung so that onDeselect can roll the element back.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(wordType, wordIndex, bitIndex, valueText, wordTag, false, 0, (short)0);
        ArduinoCodeGen.addRecord(fileType, fileIndex, fileBit, " ", fileTag, false, 0, (short)0);
        savedStart = startPosition;
        savedEnd = endPosition;
        savedIndex = baseIndex;
        savedText = text;
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++)
                savedRungs.add(rungs.get(i).toSave());
        }
    }

    /**
     * Rung contents are reloaded only when the snapshot has the same number of rungs as now.
     * Operands are read from entry 0 into the word fields and entry 1 into the control fields, the
     * same order in which onSelect adds its two records.
     */
    @Override
    public void onDeselect() {
        int size = rungs.size;
        int dsize = savedRungs.size;
        setText(savedText);
        if(size > 0 && size == dsize) {
            for(int i = 0; i < size; i++)
                rungs.get(i).loadSubBlocks(savedRungs.get(i).subBlockSaves);
        }
        wordType = savedTypes.get(0);
        wordIndex = savedWords.get(0);
        bitIndex = savedBits.get(0);
        valueText = nameTags.get(0);
        wordTag = variableAddresses.get(0);
        fileType = savedTypes.get(1);
        fileIndex = savedWords.get(1);
        fileBit = savedBits.get(1);
        fileTag = variableAddresses.get(1);
    }

    /**
     * Slot numbers other than 0 defer to the rung's own name tag. Slot 0 answers for the operands:
     * subLineIndex 0 gives the word's name, or its address when the name is empty, 1 gives the
     * control tag, and any other line gives an empty string.
     */
    @Override
    public String formatLabel(int rungIndex, int subBlockIndex, int subLineIndex) {
        String returnString = "";
        if(subBlockIndex != 0)
            returnString =  rungs.get(rungIndex).getNameTag(subBlockIndex);
        else {
            switch (subLineIndex) {
                case 0:
                    returnString = valueText.equals("") ? wordTag : valueText;
                    break;
                case 1:
                    returnString = fileTag;
                    break;
            }
        }
        return returnString;
    }

    /**
     * Same dispatch as formatLabel: the rung answers for slots other than 0, and slot 0 returns
     * the file code of the word or the control type.
     */
    @Override
    public int findSubBlock(int rungIndex, int subBlockIndex, int subLineIndex) {
        int returnValue = 0;
        if(subBlockIndex != 0)
            returnValue = rungs.get(rungIndex).getWord(subBlockIndex);
        else {
            switch (subLineIndex) {
                case 0:
                    returnValue = LadderLogic.toFileCode(wordType);
                    break;
                case 1:
                    returnValue = LadderLogic.toFileCode(fileType);
                    break;
            }
        }
        return returnValue;
    }

    /**
     * Same dispatch, returning the rung's bit for other slots, or the word or control element
     * number for slot 0.
     */
    @Override
    public int countSubBlocks(int rungIndex, int subBlockIndex, int subLineIndex) {
        int returnValue = 0;
        if(subBlockIndex != 0)
            returnValue = rungs.get(rungIndex).getBit(subBlockIndex);
        else {
            switch (subLineIndex) {
                case 0:
                    returnValue = wordIndex;
                    break;
                case 1:
                    returnValue = fileIndex;
                    break;
            }
        }
        return returnValue;
    }

    /**
     * Same dispatch, returning the rung's enabled state for other slots, or the stored bit of the
     * word or control operand for slot 0.
     */
    @Override
    public int getSubBlockState(int rungIndex, int subBlockIndex, int subLineIndex) {
        int returnValue = 0;
        if(subBlockIndex != 0)
            returnValue = rungs.get(rungIndex).getBitEnabled(subBlockIndex);
        else {
            switch (subLineIndex) {
                case 0:
                    returnValue = bitIndex;
                    break;
                case 1:
                    returnValue = fileBit;
                    break;
            }
        }
        return returnValue;
    }

    @Override
    public float getStart(int subLineIndex) {
        float returnValue = 0;
        switch (subLineIndex) {
            case 1:
                returnValue = fileIndex;
                break;
            case 2:
                returnValue = ladderData.getWord(fileType, fileIndex, 1);
                break;
        }
        return returnValue;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return commentMode ? editLabels : labels;
    }

    /**
     * Updates every rung and then reloads valueText, so the name shown follows the current word
     * address.
     */
    @Override
    public void clearSubBlocks() {
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++)
                rungs.get(i).updateAll();
        }
        refreshComment();
    }

    /**
     * When placeObject is set, this runs the simulation step or de-powers slot 0. It then resets
     * every rung's sub-blocks, and during an ADD edit it may drop the selected contact tool into
     * an empty cell.
     */
    @Override
    public void updateLayout(float touchX, boolean touchDown, float strcor, float scrcor, int rungIndex, boolean placeObject) {
        if(placeObject) {
            if (menuAction.equals(MenuAction.SIMULATION)) {
                // Slot 0 is powered before simulate runs, so the contact chain starts energized.
                setFirstContacts(true);
                simulate();
            } else
                setFirstContacts(false);
        }
        for(RungLine rg : rungs)
            rg.resetSubBlocks();
        if(editAction.equals(EditAction.ADD)) {
            postEditAction = editAction;
            if(canPlace() && touchDown && !placingLocked) {
                // A touch counts only when strcor lies above 0.6 and below hitRange, which is 15
                // once canPlace has accepted a contact tool.
                if(strcor < hitRange && strcor > .6f) {
                    int targetBlock = indexAtY(strcor);
                    int targetRung = subBlockIndexAt(scrcor);
                    // indexAtY(strcor) chooses the slot and subBlockIndexAt(scrcor) chooses the
                    // rung; -1 from either means a miss. The chosen cell must hold NOTHING.
                    if(targetBlock > -1 && targetRung > -1 && rungs.get(targetRung).subBlocks.get(targetBlock).getSubObj().equals(SubObj.NOTHING)) {
                        if(rungs.get(targetRung).subBlocks.get(targetBlock).getLineObj().equals(SubLineObj.LINE)) {
                            // Only a cell whose line object is LINE receives the tool, bound to
                            // INPUT address 0, 0. An empty cell of another line type still ends
                            // the ADD action and marks the layout as changed.
                            rungs.get(targetRung).subBlocks.get(targetBlock).setSubObjAndFile(selectedTool, TypeFile.INPUT,0, 0, true);
                            placedTool = selectedTool;
                            selectedLine = rungIndex;
                            placedLine = targetRung;
                            placedColumn = targetBlock;
                        }
                        editAction = EditAction.IDLE;
                        layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * For slot 0, a pending comment is applied if there is one; otherwise initPlacement loads the
     * operands. Any other slot is reset on the given rung.
     */
    @Override
    public void isConnectable(int rungIndex, int subBlockIndex) {
        if(subBlockIndex == 0) {
            if(commentPending) {
                commentPending = false;
                setText(pendingComment);
            }
            else
                initPlacement();
        }
        else
            rungs.get(rungIndex).resetSubBlock(subBlockIndex);
    }

    /**
     * The comment background is drawn after the rung sprites, so it lies over them.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for(int i = 0; i < rungs.size; i++) {
            for(LadderElementSprite element : rungs.get(i).subBlocks)
                element.draw(batch);
        }
        if(commentMode)
            commentBackground.draw(batch);
    }

    /**
     * Each rung receives its list index as the third argument; the comment background is moved
     * right by one scaleFactor from the element's own span.
     */
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++)
                rungs.get(i).reposition(startPosition, endPosition, i);
        }
        commentBackground.setPositions(new Vector2(startPosition.x + scaleFactor * 1.0f, startPosition.y), new Vector2(endPosition.x + scaleFactor * 1.0f, endPosition.y));
    }

    @Override
    public boolean resetSubBlock(int subLineIndex) {
        return false;
    }

    /**
     * Emits addresses to ArduinoCodeGen: first each contact found in slots 1 to 7 of rung 0 with
     * the flag true, then the word operand and the control element with false.
     */
    @Override
    public void setSubBlockValue(int rungIndex, int subBlockIndex, float subBlockValue) {
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column,rungs.get(0).subBlocks.get(i).row,true, rungIndex, subBlockIndex);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(wordType, wordIndex, bitIndex, false, rungIndex, subBlockIndex);
        ArduinoCodeGen.emitAddressForBoards(fileType, fileIndex, fileBit, false, rungIndex, subBlockIndex);
    }

    @Override
    public void toggleSubBlock(int rungIndex, int subBlockIndex) {

    }

    /**
     * Empties one cell of the given rung; removeSubBlock does exactly the same.
     */
    @Override
    public void clearSubBlock(int rungIndex, int subBlockIndex) {
        rungs.get(rungIndex).clearCell(subBlockIndex);
    }

    @Override
    public void removeSubBlock(int rungIndex, int subBlockIndex) {
        clearSubBlock(rungIndex, subBlockIndex);

    }

    /**
     * Returns the first rung in list order whose indexContaining reports a hit, as (rung, index);
     * (-1, -1) means no rung contains the point.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 result = new Vector2(-1, -1);
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                float index = rungs.get(i).indexContaining(x, y);
                if(index != -1) {
                    result.x = i;
                    result.y = index;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Same search using indexNear. A hit on rung 0 may also rewrite the shared selectedObj before
     * returning.
     */
    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 result = new Vector2(-1, -1);
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                float index = rungs.get(i).indexNear(x, y);
                if(index != -1) {
                    result.x = i;
                    result.y = index;
                    // outputs can't go on the first line, place a rung instead
                    if(i == 0) {
                        switch (selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                selectedObj = SubObj.RUNG;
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
     * Runs one scan of the rotate instruction when the simulation is not paused, using cached
     * contact states. Unlike simulate, it energizes no sprite and only changes ladderData.
     */
    @Override
    public void setScrollY(float scrollY) {
        if(!simulationPaused) {
            boolean sect1 =true;
            // Same series evaluation as simulate, but reading checkActiveCached and
            // getActiveCached instead of the live checks.
            for(int i=1;i<8;i++) {
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!rungs.get(0).subBlocks.get(i).checkActiveCached()) sect1=false;
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(i).checkActiveCached()) sect1=false;
                        break;
                    case RISING:
                        boolean pre_rising = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean now_rising = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!now_rising && pre_rising )|| (now_rising && pre_rising)||(!now_rising && !pre_rising)) sect1 = false;
                        break;
                    case FALLING:
                        boolean pre_falling = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean now_falling = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if ((now_falling && !pre_falling )|| (now_falling && pre_falling)||(!now_falling && !pre_falling)) sect1 = false;
                        break;
                }
            }
            // The status is read from the control element, updated below and written back at the
            // end, so the flags persist between scans.
            int rotateNumber = ladderData.getWord(fileType,fileIndex,1);
            boolean en_bit = ladderData.getBit(fileType,fileIndex,9);
            boolean done_bit = ladderData.getBit(fileType,fileIndex,7);
            boolean ul_bit = ladderData.getBit(fileType,fileIndex,4);
            boolean error_bit;
            // A count of 0 or less sets the error bit and clears done, while en and ul are written
            // back with the values just read.
            if(rotateNumber > 0){
                // lenInt is the number of bits that take part in the rotation: 15 for every type
                // except DINT, where it is 31. The top bit of the word stays outside the rotation.
                int lenInt = 15;
                switch (wordType) {
                    case DINT:
                        lenInt = 31;
                        break;
                }
                // Done is a one-scan pulse. It is true only on the scan where the line goes from
                // off to on, so the word rotates once per rising edge and not on every scan while
                // the line stays on. When the line drops, en clears, so the next rise can rotate
                // again.
                if(!en_bit && sect1) {
                    en_bit = true;
                    done_bit = true;
                }
                else if(en_bit && !sect1) {
                    en_bit = false;
                    done_bit = false;
                }
                else
                    done_bit = false;

                if(done_bit){
                    // rotate the low bits right, the bits above the mask are kept
                    switch (wordType) {
                        case DINT:
                            // maskUlInt starts at 1 and gains another 1 bit on each pass; 30
                            // passes give 31 one bits, 0x7FFFFFFF.
                            int tempDInt = ladderData.getWord(wordType, wordIndex, bitIndex);
                            int maskUlInt = 1;
                            for (int j = 0; j < (lenInt - 1); j++) {
                                maskUlInt = (maskUlInt << 1);
                                maskUlInt = (maskUlInt | 1);
                            }
                            int tempUl = tempDInt;
                            tempUl = tempUl & maskUlInt;
                            int tempPreBitInt = 0;
                            // Each pass copies bit 0 up to bit lenInt - 1 and shifts the rest of
                            // the field down one place, so rotateNumber passes rotate the field by
                            // that many places.
                            for (int k = 0; k < rotateNumber; k++) {
                                tempPreBitInt = (tempUl & 1);
                                tempPreBitInt = (tempPreBitInt << (lenInt - 1));
                                tempUl = tempUl >> 1;
                                tempUl = tempUl & maskUlInt;
                                tempUl = tempUl | tempPreBitInt;
                            }
                            // After the loop, tempPreBitInt holds the bit moved in the last pass,
                            // so ul reflects the last bit rotated out of bit 0. If rotateNumber is
                            // 0 the loop never runs, but that case never reaches here.
                            int tempU2 = (tempPreBitInt >> (lenInt - 1));
                            ul_bit = tempU2 == 1;
                            // The inverted mask keeps only the bits above the rotated field from
                            // the original value, and the rotated field is then combined with
                            // them.
                            int mask2Int = ~maskUlInt;
                            tempDInt = (tempDInt & mask2Int);
                            tempDInt = (tempDInt | tempUl);
                            ladderData.setWord(wordType, wordIndex, bitIndex, tempDInt);
                            break;
                        default:
                            // tempUl and tempU2 are the int locals declared in the DINT case; a
                            // switch block is one scope in Java, so they are reused here after
                            // assignment. The word is read as a short, so a negative stored value
                            // is sign-extended into tempInt.
                            int tempInt = (short) ladderData.getWord(wordType, wordIndex, bitIndex);
                            short maskUl = 1;
                            // maskUl ends as 15 one bits, 0x7FFF.
                            for (int j = 0; j < (lenInt - 1); j++) {
                                maskUl = (short)(maskUl << 1);
                                maskUl = (short)(maskUl | 1);
                            }
                            tempUl = tempInt;
                            tempUl = tempUl & maskUl;
                            short tempPreBit = 0;
                            // Example with rotateNumber 1 and word 5: bit 0 is 1 and moves to bit
                            // 14, giving 16384, while 5 >> 1 is 2, so the field becomes 16386 and
                            // ul is true. Rotating by 15 gives back the original field, because 15
                            // bits take part.
                            for (int k = 0; k < rotateNumber; k++) {
                                tempPreBit = (short)(tempUl & 1);
                                tempPreBit = (short)(tempPreBit << (lenInt - 1));
                                tempUl = tempUl >> 1;
                                tempUl = tempUl & maskUl;
                                tempUl = tempUl | tempPreBit;
                            }
                            tempU2 = (short)(tempPreBit >> (lenInt - 1));
                            ul_bit = tempU2 == 1;
                            // As a short, mask2 is 0x8000, so bit 15 of the original word survives
                            // the rotation unchanged.
                            short mask2 = (short)~maskUl;
                            tempInt = (short)(tempInt & mask2);
                            tempInt = (short)(tempInt | tempUl);
                            ladderData.setWord(wordType, wordIndex, bitIndex, tempInt);
                            break;
                    }
                }
                error_bit = false;
            }
            else {
                error_bit = true;
                done_bit = false;
            }
            // Bits 9, 7, 5 and 4 are written on every unpaused scan, including the error path.
            ladderData.setBit(fileType,fileIndex,9, en_bit);
            ladderData.setBit(fileType,fileIndex,7,done_bit);
            ladderData.setBit(fileType,fileIndex,5,error_bit);
            ladderData.setBit(fileType,fileIndex,4,ul_bit);
        }
    }

    /**
     * Rebuilds both label lists for the given screen point. editLabels gets the comment wrapped in
     * comment markers at the comment background, and labels gets every rung's hits plus fixed
     * captions. The return value is true only if some rung reported a hit, but the captions are
     * added either way.
     */
    @Override
    public boolean containsPoint(float screenX, float screenY) {
        editLabels.clear();
        editLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(screenX, screenY, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        labels.clear();
        int size = rungs.size;
        boolean result = false;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                if(rungs.get(i).collectHits(screenX, screenY)) {
                    labels.addAll(rungs.get(i).getHits());
                    result = true;
                }
            }
        }
        // Caption positions are fixed offsets from the points that rung 0 returns for slots 9, 8
        // and 11, so changing the slot layout moves them.
        Vector2 label = rungs.get(0).getPoint(9, screenX, screenY);
        label.x -= 2;
        label.y -= 5;
        labels.add(new LabeledPoint(0,new Vector2(label.x, label.y), "ROR"));
        label = rungs.get(0).getPoint(9, screenX, screenY);
        label.x -= 44;
        label.y -= 40;
        String returnName = "Rotate Right";
        labels.add(new LabeledPoint(3,new Vector2(label.x, label.y), returnName));
        label.y -= 35;
        returnName = "File";
        labels.add(new LabeledPoint(3,new Vector2(label.x, label.y), returnName));
        label.y -= 30;
        returnName = "Control";
        labels.add(new LabeledPoint(3,new Vector2(label.x, label.y), returnName));
        label.y -= 30;
        returnName = "Rotate Number";
        labels.add(new LabeledPoint(3,new Vector2(label.x, label.y), returnName));
        label = rungs.get(0).getPoint(8, screenX, screenY);
        label.x -= 38;
        label.y -= 45;
        returnName = "EN";
        labels.add(new LabeledPoint(5,new Vector2(label.x, label.y), returnName));
        // The three value captions show the word's name or address, the control tag and the
        // current rotate count, each placed 30 units below the one before.
        label = rungs.get(0).getPoint(11, screenX, screenY);
        label.x += 30;
        label.y -= 75;
        returnName = valueText.equals("") ? wordTag : valueText;
        labels.add(new LabeledPoint(4,new Vector2(label.x, label.y), returnName));
        label.y -= 30;
        returnName = fileTag;
        labels.add(new LabeledPoint(4,new Vector2(label.x, label.y), returnName));
        label.y -= 30;
        int rotateNumber = ladderData.getWord(fileType,fileIndex,1);
        returnName =String.valueOf(rotateNumber);
        labels.add(new LabeledPoint(4,new Vector2(label.x, label.y), returnName));
        return result;
    }

    /**
     * Generates code for the target language. For ARDUINO, it appends a prototype to prototypeCode
     * and a function body to functionCode, and returns the call text guarded by if(!inJump). For
     * MICROPYTHON, only the contact reads and the line expression reach functionCode, and the
     * returned text is empty.
     */
    @Override
    public String describeValue(int rungIndex, int subBlockIndex, float fv0) {
        StringBuilder stb = new StringBuilder();
        StringBuilder stb1 = new StringBuilder();
        StringBuilder stb2 = new StringBuilder();
        Array<Vector3> addedVector3List = new Array<>();
        Array<String> addedNameList = new Array<>();
        Array<String> resultList = new Array<>();
        String fullName = new String();

        switch (targetLanguage) {
            case ARDUINO:
                // The function name combines the rung and slot indices; for example, rung 3, slot
                // 0 gives rorR3r0, so instructions at different positions get different names.
                stb2.append("void rorR"+rungIndex+"r"+subBlockIndex+"(){");
                prototypeCode.append("void rorR"+rungIndex+"r"+subBlockIndex+"();");
                prototypeCode.append("\n");
                stb1.append("\t");
                stb1.append("if(!inJump)");
                stb1.append("\n");
                stb1.append("\t");
                stb1.append("\t");
                stb1.append("\t");
                stb1.append("rorR"+rungIndex+"r"+subBlockIndex+"();");
                break;
        }

        stb2.append(" \n");
        stb2.append(" \n");
        // front contacts
        for(int i = 1; i < 8; i++) {
            boolean validBlock;
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    validBlock = true;
                    break;
                default:
                    validBlock = false;
                    break;
            }
            if(validBlock) {
                TypeFile typeFile = rungs.get(0).subBlocks.get(i).fileType;
                char typeFileChar = LadderLogic.toFileLetter(typeFile);
                int fileArrayNumber =LadderLogic.toFileCode(typeFile);
                int bitNumber = rungs.get(0).subBlocks.get(i).column; //Bit number
                int wordNumber = rungs.get(0).subBlocks.get(i).row;
                boolean Added = false;
                switch(rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (isNewPoint(addedVector3List,new Vector3((fileArrayNumber),bitNumber,wordNumber))) {
                            addedVector3List.add(new Vector3((fileArrayNumber),bitNumber,wordNumber));
                            Added = true;
                        }
                        // Names are the file letter, column, underscore and row; if toFileLetter
                        // gives 'I' for column 3, row 0, the name is I3_0. addedNameList grows
                        // only when addedVector3List does, so index i of both lists describes the
                        // same read.
                        String nameVar = String.valueOf(typeFileChar) + bitNumber + "_" + wordNumber;
                        if(Added){
                            addedNameList.add(nameVar);
                        }
                        // Each term after the first is joined with " &"; for example, NO I3_0
                        // followed by NC I2_1 gives " I3_0 & !I2_1".
                        if (stb.length() > 0) stb.append(" &");
                        stb.append(" " + nameVar);
                        break;
                    case NC:
                        if (isNewPoint(addedVector3List,new Vector3((fileArrayNumber),bitNumber,wordNumber))) {
                            addedVector3List.add(new Vector3((fileArrayNumber),bitNumber,wordNumber));
                            Added = true;
                        }
                        nameVar = String.valueOf(typeFileChar) + bitNumber + "_" + wordNumber;
                        if(Added){
                            addedNameList.add(nameVar);
                        }
                        if (stb.length() > 0) stb.append(" &");
                        stb.append(" !" + nameVar);
                        break;
                    case RISING:
                        int digDintArrayNumber = LadderLogic.getSlotCode((fileArrayNumber), true);
                        if (isNewPoint(addedVector3List,new Vector3((digDintArrayNumber),bitNumber,wordNumber))) {
                            addedVector3List.add(new Vector3((digDintArrayNumber),bitNumber,wordNumber));
                            Added = true;
                        }
                        nameVar = String.valueOf(typeFileChar) + bitNumber + "_" + wordNumber+"rs";
                        if(Added){
                            addedNameList.add(nameVar);
                        }
                        if (stb.length() > 0) stb.append(" &");
                        stb.append(" " + nameVar);
                        break;
                    case FALLING:
                        int digDinlArrayNumber = LadderLogic.getSlotCode((fileArrayNumber), false);
                        if (isNewPoint(addedVector3List,new Vector3((digDinlArrayNumber),bitNumber,wordNumber))) {
                            addedVector3List.add(new Vector3((digDinlArrayNumber),bitNumber,wordNumber));
                            Added = true;
                        }
                        nameVar = String.valueOf(typeFileChar) + bitNumber + "_" + wordNumber+"fl";
                        if(Added){
                            addedNameList.add(nameVar);
                        }
                        if (stb.length() > 0) stb.append(" &");
                        stb.append(" " + nameVar);
                        break;
                }
            }
        }
        // With no contacts, the Arduino line state is the constant true, so the rung acts as
        // permanently on.
        if (stb.length() > 0){
            switch (targetLanguage) {
                case ARDUINO:
                    stb.insert(0, "bool lineState = ");
                    stb.append(";");
                    break;
                case MICROPYTHON:
                    break;
            }
            resultList.add(stb.toString());
        }
        else{
            switch (targetLanguage) {
                case ARDUINO:
                    stb.append("bool lineState = true;");
                    break;
                case MICROPYTHON:
                    break;
            }
            resultList.add(stb.toString());
        }
        int dlsize=addedVector3List.size;
        if(dlsize>0) {
            // getBitWord receives the three key components in order: file or slot code, column,
            // row.
            for (int i = 0; i < dlsize; i++) {
                int fileArrayNumber = (int) addedVector3List.get(i).x;
                int bitWordNumber = (int) addedVector3List.get(i).y;
                int wordNumber = (int) addedVector3List.get(i).z;
                final String func_gbw = "getBitWord";
                stb2.append("\t");
                switch (targetLanguage) {
                    case ARDUINO:
                        stb2.append("bool " + addedNameList.get(i) + " = " + func_gbw + "(" + fileArrayNumber + ", " + bitWordNumber + ", " + wordNumber + ");");
                        break;
                    case MICROPYTHON:
                        stb2.append(addedNameList.get(i) + " = " + func_gbw + "(" + fileArrayNumber + ", " + bitWordNumber + ", " + wordNumber + ")");
                        break;
                }
                stb2.append("\n");
            }
        }
        int rsize = resultList.size;
        if (rsize > 0) {
            for (int i = 0; i < rsize; i++) {
                stb2.append("\t");
                stb2.append(resultList.get(i));
                stb2.append("\n");
            }
        }
        // The Arduino body mirrors setScrollY, with the same bit numbers, edge logic, mask and
        // rotation loop, but lenInt is fixed at generation time from wordType.
        switch (targetLanguage) {
            case ARDUINO:
                TypeFile typeFile = fileType;
                stb2.append("\n");
                stb2.append("\tint16_t lenInt = 0;\n");
                stb2.append("\tint16_t tempRotateNumber = " + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 1, false, false, false));
                stb2.append("\tbool previousEn = " + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 9, false, false, false));
                stb2.append("\tbool dnBit = " + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 7, false, false, false));
                stb2.append("\tbool ulBit = " + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 4, false, false, false));
                stb2.append("\tbool errorBit = false;\n");
                stb2.append("\n");
                stb2.append("\tif(tempRotateNumber > 0){\n");
                switch (wordType) {
                    case DINT:
                        stb2.append("\t\tlenInt = 31;\n");
                        break;
                    default:
                        stb2.append("\t\tlenInt = 15;\n");
                        break;
                }
                stb2.append("\t\tif(!previousEn && lineState){\n");
                stb2.append("\t\t\tpreviousEn = true;\n");
                stb2.append("\t\t\tdnBit = true;\n");
                stb2.append("\t\t}\n");
                stb2.append("\t\telse if(previousEn && !lineState){\n");
                stb2.append("\t\t\tpreviousEn = false;\n");
                stb2.append("\t\t\tdnBit = false;\n");
                stb2.append("\t\t}\n");
                stb2.append("\t\telse\n");
                stb2.append("\t\t\tdnBit = false;\n");
                stb2.append("\n");
                stb2.append("\t\tif(dnBit){\n");
                stb2.append("\t\t\tint32_t tempUl = 0;\n");
                stb2.append("\t\t\tint32_t tempU2 = 0;\n");
                stb2.append("\n");
                switch (wordType) {
                    case DINT:
                        stb2.append("\t\t\tint32_t tempDInt = " + ArduinoCodeGen.variableExpression(wordType, wordIndex, bitIndex, false, false, false));
                        stb2.append("\n");
                        stb2.append("\t\t\tint32_t maskUlInt = 1;\n");
                        stb2.append("\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
                        stb2.append("\t\t\t\tmaskUlInt = (maskUlInt << 1);\n");
                        stb2.append("\t\t\t\tmaskUlInt = (maskUlInt | 1);\n");
                        stb2.append("\t\t\t}\n");
                        stb2.append("\n");
                        stb2.append("\t\t\ttempUl = tempDInt;\n");
                        stb2.append("\n");
                        stb2.append("\t\t\ttempUl = tempUl & maskUlInt;\n");
                        stb2.append("\t\t\tint32_t tempPreBitInt = 0;\n");
                        stb2.append("\n");
                        stb2.append("\t\t\tfor (int k = 0; k < tempRotateNumber; k++) {\n");
                        stb2.append("\t\t\t\ttempPreBitInt = (tempUl & 1);\n");
                        stb2.append("\t\t\t\ttempPreBitInt = (tempPreBitInt << (lenInt - 1));\n");
                        stb2.append("\t\t\t\ttempUl = tempUl >> 1;\n");
                        stb2.append("\t\t\t\ttempUl = tempUl & maskUlInt;\n");
                        stb2.append("\t\t\t\ttempUl = tempUl | tempPreBitInt;\n");
                        stb2.append("\t\t\t}");
                        stb2.append("\n");
                        stb2.append("\t\t\ttempU2 = (tempPreBitInt >> (lenInt - 1));\n");
                        stb2.append("\t\t\tif (tempU2 == 1)\n");
                        stb2.append("\t\t\t\tulBit = true;\n");
                        stb2.append("\t\t\telse\n");
                        stb2.append("\t\t\t\tulBit = false;\n");
                        stb2.append("\n");
                        stb2.append("\t\t\tint32_t mask2Int = ~maskUlInt;\n");
                        stb2.append("\t\t\ttempDInt = (tempDInt & mask2Int);\n");
                        stb2.append("\t\t\ttempDInt = (tempDInt | tempUl);\n");
                        stb2.append("\n");
                        // variableExpression is called with its fifth argument true on the left of
                        // assignments and false for reads.
                        stb2.append("\t\t\t" + ArduinoCodeGen.variableExpression(wordType, wordIndex, bitIndex, false, true, false) + " = tempDInt;\n");
                        break;
                    default:
                        stb2.append("\t\t\tint16_t tempInt = " + ArduinoCodeGen.variableExpression(wordType, wordIndex, bitIndex, false, false, false));
                        stb2.append("\n");
                        stb2.append("\t\t\tint16_t maskUl = 1;\n");
                        stb2.append("\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
                        stb2.append("\t\t\t\tmaskUl = (int16_t) (maskUl << 1);\n");
                        stb2.append("\t\t\t\tmaskUl = (int16_t) (maskUl | 1);\n");
                        stb2.append("\t\t\t}\n");
                        stb2.append("\n");
                        stb2.append("\t\t\ttempUl = (int16_t) tempInt;\n");
                        stb2.append("\n");
                        stb2.append("\t\t\ttempUl = tempUl & maskUl;\n");
                        stb2.append("\t\t\tint16_t tempPreBit = 0;\n");
                        stb2.append("\n");
                        stb2.append("\t\t\tfor (int k = 0; k < tempRotateNumber; k++) {\n");
                        stb2.append("\t\t\t\ttempPreBit = (int16_t) (tempUl & 1);\n");
                        stb2.append("\t\t\t\ttempPreBit = (int16_t) (tempPreBit << (lenInt - 1));\n");
                        stb2.append("\t\t\t\ttempUl = tempUl >> 1;\n");
                        stb2.append("\t\t\t\ttempUl = tempUl & maskUl;\n");
                        stb2.append("\t\t\t\ttempUl = tempUl | tempPreBit;\n");
                        stb2.append("\t\t\t}");
                        stb2.append("\n");
                        stb2.append("\t\t\ttempU2 = (int16_t) (tempPreBit >> (lenInt - 1));\n");
                        stb2.append("\t\t\tif (tempU2 == 1)\n");
                        stb2.append("\t\t\t\tulBit = true;\n");
                        stb2.append("\t\t\telse\n");
                        stb2.append("\t\t\t\tulBit = false;\n");
                        stb2.append("\n");
                        stb2.append("\t\t\tint16_t mask2 = (int16_t) ~maskUl;\n");
                        stb2.append("\t\t\ttempInt = (int16_t) (tempInt & mask2);\n");
                        stb2.append("\t\t\ttempInt = (int16_t) (tempInt | tempUl);\n");
                        stb2.append("\n");
                        stb2.append("\t\t\t" + ArduinoCodeGen.variableExpression(wordType, wordIndex, bitIndex, false, true, false) + " = tempInt;\n");
                        break;
                }
                stb2.append("\t\t}\n");
                stb2.append("\t}\n");
                stb2.append("\telse{\n");
                stb2.append("\t\terrorBit = true;\n");
                stb2.append("\t\tdnBit = false;\n");
                stb2.append("\t}\n");
                //output variables
                stb2.append("\t" + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 9, false, true, false) + " = previousEn;\n");
                stb2.append("\t" + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 7, false, true, false) + " = dnBit;\n");
                stb2.append("\t" + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 5, false, true, false) + " = errorBit;\n");
                stb2.append("\t" + ArduinoCodeGen.variableExpression(typeFile, fileIndex, 4, false, true, false) + " = ulBit;\n");
                stb2.append("}\n");
                break;
            case MICROPYTHON:
                break;
        }
        // The body goes into the shared functionCode buffer, while the returned text holds only
        // the call.
        functionCode.append(stb2.toString());
        functionCode.append(" \n");
        functionCode.append(" \n");
        return stb1.toString();
    }
}
