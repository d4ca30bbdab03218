/*
 * Models a pulse-timer ladder block with two rows of cells. Row 0 holds up to seven series
 * contacts in columns 1 to 7, timer cells in columns 8 to 11 and output cells in columns 12 and
 * 13; row 1 repeats the timer and output cells. While simulating, updateLayout powers the rows and
 * evaluates the contacts each frame. setScrollY advances the timer by a time offset and stores its
 * enable, timing, done and accumulator values in LandSpace.ladderData at timerAddress, where
 * evaluateContacts and containsPoint read them back. describeValue turns the same block into an
 * Arduino function that times the pulse with millis(), and onSelect and onDeselect save and
 * restore the block through LandSpace's saved fields as a pair.
 */
package com.dravavel.plcladdersimulator2.Sprite.timer;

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

/**
 * Each row is a RungLine whose own subBlocks array holds the cells, so
 * subBlocks.get(row).subBlocks.get(column) picks one cell. Row 0 is indexed up to column 13 and
 * row 1 at columns 0 and 8 to 13, so both rows must hold at least fourteen cells.
 */
public class TimerBlock3  extends SubBlockBase {
    /**
     * File type, word address and slot of the timer this block drives, plus its display tag;
     * onSelect records them, onDeselect restores them and the column-0 lookups report them.
     */
    private LandSpace.TypeFile dataType;
    private int timerAddress;
    private int slot;
    private String tagName;
    /**
     * Row 0 is the permissive row with the contacts and row 1 the display output row; initLayout
     * fixes this order and every method refers to the rows by index.
     */
    public Array<RungLine> subBlocks;
    /**
     * Last accumulator value setScrollY wrote to word 0; accumulatedTime is reloaded only when
     * word 0 differs from it.
     */
    private int lastPreset;
    /**
     * Remaining pulse time in the units of setScrollY's offset; a pulse starts it at the preset,
     * times 0.1 when time-base bit 2 is set.
     */
    private float accumulatedTime;
    /**
     * True from the step a pulse starts until accumulatedTime reaches zero or a reset is
     * requested.
     */
    private boolean timing;
    /**
     * Upper bound on dropX when placing a contact; only isContactMode assigns it (to 15), and
     * until then it is 0, so no drop can pass the range test.
     */
    private float maxDistance;
    /**
     * Filled by containsPoint: labels for the normal view, tooltipLabels for comment mode;
     * getSubBlocks hands out one of them.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> tooltipLabels;

    /**
     * Only forwards to SubBlockBase; the rows, labels and timer address are set up in initLayout,
     * not here.
     */
    public TimerBlock3(TextureAtlas batch, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(batch, startPosition, endPosition, baseIndex);
    }

    /**
     * Builds the two rows and resets the timer state. Row 0 is built with whatever subBlockCount
     * holds at that moment; the counter is then set to 1, so row 1 is built with 1 and the counter
     * ends at 2. Because lastPreset and accumulatedTime start at 1, the first setScrollY step
     * reloads accumulatedTime unless word 0 already holds 1.
     */
    @Override
    protected void initLayout() {
        //reset
        lastPreset=1;
        accumulatedTime=1;
        timing=false;

        subBlocks = new Array<RungLine>();

        //permissive row
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));
        subBlockCount=1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        //display output row
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, true, true));
        subBlockCount++;

        blockType = LandSpace.SubObj.TP;
        lineStyle = LandSpace.Direction.RIGHT;

        labels = new Array<LabeledPoint>();
        tooltipLabels = new Array<LabeledPoint>();
        dataType= LandSpace.TypeFile.TIMER;
        timerAddress =0;
        slot =0;
        // Before a timer is assigned, the tag is formatted as timer address 0. initTimer binds
        // the block to its timer slot.
        tagName= ArduinoCodeGen.formatAddress(dataType, timerAddress,0,false);
        // wrappedText must follow text, since containsPoint shows it in the comment tooltip.
        text="";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    /**
     * Does nothing for this block; the per-frame work is in updateLayout and setScrollY.
     */
    @Override
    public void refresh(){

    }

    /**
     * Per-frame update. With simulate set, the power-rail cells are energised and the contacts
     * evaluated only when the menu is in SIMULATION; otherwise those cells are de-energised. Every
     * row is then reset whether or not simulation ran. In ADD edit mode it tries to drop the
     * selected contact tool into an empty cell under (dropX, dropY).
     */
    @Override
    public void updateLayout(float delta, boolean presetZoom, float dropX, float dropY, int zoomCount, boolean simulate) {
        if(simulate) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setRungPower(true);
                evaluateContacts();
            } else {
                setRungPower(false);
            }
        }

        for(RungLine subBlock: subBlocks){
            subBlock.resetSubBlocks();
        }

        //add one sub block
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;

            // isContactMode must run before the range test because it is what sets maxDistance;
            // for a tool that is not a contact nothing is placed.
            if(isContactMode()) {
                // dropX must lie strictly between 0.6 and maxDistance, so with 15 a drop at
                // exactly 0.6 or 15 is rejected; zoom must be preset and adding unlocked.
                if (presetZoom && !LandSpace.addLocked && (dropX < maxDistance) && (dropX > .6f)) {
                    // indexAtY turns dropX into a column and subBlockIndexAt turns dropY into a
                    // row, each giving -1 on a miss; the row can be either row 0 or row 1.
                    int contact = indexAtY(dropX);
                    int branch = subBlockIndexAt(dropY);

                    // Only a NOTHING cell accepts a contact. Once such a cell is hit, the edit
                    // ends and the layout is flagged as changed, even if the LINE check below
                    // declines to place the tool.
                    if (contact > -1 && branch > -1 && subBlocks.get(branch).subBlocks.get(contact).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (subBlocks.get(branch).subBlocks.get(contact).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            // The new contact is bound to the INPUT file at word 0, bit 0, and the
                            // tool, row and column are recorded in LandSpace.
                            subBlocks.get(branch).subBlocks.get(contact).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine =zoomCount;
                            LandSpace.placedLine = branch;
                            LandSpace.placedColumn = contact;
                        }
                        LandSpace.editAction= LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged =true;
                    }

                }
            }
        }
    }

    /**
     * Evaluates row 0's contacts in columns 1 to 7 as a series AND using live states. state only
     * ever goes from true to false, so each contact is energised with the combined result of
     * itself and every contact to its left. A cell that is not a contact passes the current state
     * through. The result drives the timer cells, while the output cells show bits 3 and 4 as
     * setScrollY last stored them, not the value just computed.
     */
    private void evaluateContacts() {
        boolean state=true;

        for(int i=1;i<8;i++) {
            //contacts set energize per sub-block
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                // NO breaks the chain when its bit is off; NC, below, breaks it when its bit is
                // on.
                case NO:
                    if (!subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        state = false;
                    }

                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        state = false;
                    }

                    break;
                // RISING passes only when checkActiveNow is true and getActiveNow is false; the
                // three listed cases cover every other combination.
                case RISING:
                    //open to close
                    boolean sbb3 = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean sbb = subBlocks.get(0).subBlocks.get(i).checkActiveNow();

                    if ((!sbb && sbb3) || (sbb && sbb3) || (!sbb && !sbb3)) {
                        state = false;
                    }

                    break;
                // FALLING passes only when getActiveNow is true and checkActiveNow is false, the
                // mirror of RISING.
                case FALLING:
                    //close to open
                    boolean sbb2 = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean sbb4 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();

                    if ((sbb4 && !sbb2) || (sbb4 && sbb2) || (!sbb4 && !sbb2)) {
                        state = false;
                    }

                    break;
            }

            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
        }

        // Columns 8 to 11 of both rows take the final contact result.
        setTimerBits(state);

        // Bit 3 drives row 0's outputs and bit 4, which setScrollY writes from its timing flag,
        // drives row 1's outputs.
        boolean done = LandSpace.ladderData.getBit(dataType, timerAddress, 3);
        boolean en = LandSpace.ladderData.getBit(dataType, timerAddress, 4);

        setRung0Outputs(done);
        setRung1Outputs(en);
    }

    /**
     * Binds the block to a timer taken from the global constants. constantA gives the address and
     * constantB the preset, each truncated to int, so 7.9 becomes 7. The tag is rebuilt for the
     * new address. The selection globals are then pointed at the address, with element 3 and then
     * element 4, before each lookup(3) call, and column 13 of row 0 and then of row 1 is reset.
     * Finally the preset goes to word 1 and every row is refreshed.
     */
    private void initTimer() {
        dataType = LandSpace.TypeFile.TIMER;
        timerAddress = (int)LandSpace.constantA;
        slot =0;

        String naming = ArduinoCodeGen.formatAddress(LandSpace.TypeFile.TIMER, timerAddress, 0, false);
        tagName = naming;

        LandSpace.selectedAddress = timerAddress;
        LandSpace.selectedElement = 3;
        LandSpace.ladderData.lookup(3);
        subBlocks.get(0).resetSubBlock(13);

        LandSpace.selectedElement = 4;
        LandSpace.ladderData.lookup(3);
        subBlocks.get(1).resetSubBlock(13);

        int preset = (int)LandSpace.constantB;

        LandSpace.ladderData.setWord(dataType,timerAddress, 1, preset);
        clearSubBlocks();
    }

    /**
     * Returns true when point is not yet in points. Vector3.equals compares the three float
     * components exactly, the scan runs to the end even after a match, and an empty list gives
     * true.
     */
    private boolean isNewPoint(Array<Vector3> points, Vector3 point) {
        boolean exists = true;
        int count = points.size;

        if(count > 0){
            for(int i=0;i<count;i++){
                if(point.equals(points.get(i))){
                    exists = false;
                }
            }
        }

        return exists;
    }

    /**
     * Sets column 0, the power-rail cell, of every row to state.
     */
    private void setRungPower(boolean state) {
        int count = subBlocks.size;

        if(count > 0){
            for(int i=0;i<count;i++){
                //set energize closest to power rail
                subBlocks.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Copies the contact result into columns 8 to 11 of both rows.
     */
    private void setTimerBits(boolean state) {
        //set timer rung values here
        for(int i=8;i<12;i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
            subBlocks.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Columns 12 and 13 of row 0, driven by timer bit 3.
     */
    private void setRung0Outputs(boolean state) {
        for(int i=12;i<=13;i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Columns 12 and 13 of row 1, driven by timer bit 4.
     */
    private void setRung1Outputs(boolean state) {
        for(int i=12;i<=13;i++) {
            subBlocks.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Snapshots the block before editing. The code generator's records are cleared and replaced by
     * a single record for this timer. Positions, text and one save per row go to LandSpace's saved
     * fields. savedRungs is appended to here, not cleared, and onDeselect restores the rows only
     * when its size equals the row count.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(dataType, timerAddress, slot, " ", tagName, false,0.0f,(short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int count = subBlocks.size;

        if(count > 0){
            for(int i=0;i<count;i++){
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    /**
     * Restores the snapshot. Text is always restored, but row contents only when savedRungs holds
     * exactly one entry per row, matched by index. Type, address, slot and tag come from index 0
     * of savedTypes, savedWords, savedBits and variableAddresses, so each must hold at least one
     * entry by now. The rows are then refreshed.
     */
    @Override
    public void onDeselect() {
        int count = subBlocks.size;
        int saved = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        if(count > 0 && count == saved){
            for(int i=0;i<count;i++){
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }

        dataType = LandSpace.savedTypes.get(0);
        timerAddress = LandSpace.savedWords.get(0);
        slot = LandSpace.savedBits.get(0);
        tagName = LandSpace.variableAddresses.get(0);

        clearSubBlocks();
    }

    /**
     * True for the NO, NC, RISING and FALLING tools. As a side effect it sets maxDistance to 15
     * for them and leaves it unchanged for any other tool.
     */
    public boolean isContactMode(){
        boolean isContact = false;

        switch(LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                isContact = true;
                maxDistance = 15;
                break;
        }

        return isContact;
    }

    /**
     * Handles a hit on a cell. In column 0 of either row, a pending comment is consumed (its flag
     * cleared first) and becomes the block text; without one, initTimer sets the timer up from the
     * global constants. Any other column just resets that cell in the given row.
     */
    @Override
    public void isConnectable(int branch, int contact){
        if(contact == 0){
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                //use comment entered by user
                setText(LandSpace.pendingComment);
            }else {
                initTimer();
            }
        }else {
            subBlocks.get(branch).resetSubBlock(contact);
        }
    }

    /**
     * Calls updateAll on every row; initTimer and onDeselect rely on it after changing the timer
     * or the rows.
     */
    @Override
    public void clearSubBlocks(){
        int count = subBlocks.size;

        if(count > 0){
            for(int i=0;i<count;i++){
                subBlocks.get(i).updateAll();
            }
        }
    }

    /**
     * Does nothing for this block.
     */
    @Override
    public void clearSubBlock(int branch, int contact){

    }

    /**
     * Removal is delegated to the row's activateSubBlock for that column.
     */
    @Override
    public void removeSubBlock(int branch, int contact){
        subBlocks.get(branch).activateSubBlock(contact);
    }

    /**
     * Toggling is ignored for this block.
     */
    @Override
    public void toggleSubBlock(int branch, int contact){
    }

    /**
     * Ignores value and emits board addresses. First comes each contact cell in row 0, columns 1
     * to 7, using its file type, its column as word, its row as bit and the flag true. Then comes
     * the timer itself with the flag false. branch and contact are only passed through.
     */
    @Override
    public void setSubBlockValue(int branch, int contact, float value){
        //set permissive state
        int count = 8;

        for(int i=1;i <count;i++){
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType, subBlocks.get(0).subBlocks.get(i).column, subBlocks.get(0).subBlocks.get(i).row, true, branch, contact);
                    break;
            }
        }

        //timer address
        ArduinoCodeGen.emitAddressForBoards(dataType,timerAddress, slot, false, branch, contact);
    }

    /**
     * Generates code for the block. The function text goes to LandSpace.functionCode and the
     * Arduino prototype to LandSpace.prototypeCode, and the returned string is the call site
     * guarded by inJump. For rungIndex 2 and elementIndex 5 the function is tpR2r5, and the result
     * is a tab, if(!inJump), a newline, three tabs and tpR2r5();. For any other target the result
     * is empty, and neither a header nor the timer body is written.
     */
    @Override
    public String describeValue(int rungIndex, int elementIndex, float value){
        StringBuilder combined = new StringBuilder();
        StringBuilder statement = new StringBuilder();
        StringBuilder prototype = new StringBuilder();
        Array<Vector3> vars = new Array<Vector3>();
        Array<String> states = new Array<String>();
        Array<String> statements = new Array<String>();
        String stateMode = new String();

        //is setting subrung
        switch(LandSpace.targetLanguage){
            case ARDUINO:
                statement.append("void tpR"+ rungIndex + "r" + elementIndex + "()" +"{");
                LandSpace.prototypeCode.append("void tpR"+ rungIndex + "r" + elementIndex + "();");
                LandSpace.prototypeCode.append("\n");
                prototype.append("\t");
                prototype.append("if(!inJump)");
                prototype.append("\n");
                prototype.append("\t");
                prototype.append("\t");
                prototype.append("\t");
                prototype.append("tpR"+rungIndex + "r" + elementIndex + "();");
                break;
        }

        statement.append(" \n");
        statement.append(" \n");

        //get values
        for(int col=1;col < 8;col++){
            // Only contact cells in columns 1 to 7 of row 0 take part in lineState; other cells
            // are skipped.
            boolean isContact = false;

            switch(subBlocks.get(0).subBlocks.get(col).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isContact = true;
                    break;
            }

            if(isContact){
                LandSpace.TypeFile type = subBlocks.get(0).subBlocks.get(col).fileType;
                char file = LadderLogic.toFileLetter(type);
                // In this loop and the declaration loop below, the local dataType is LadderLogic's
                // numeric file code and hides the field; the timer body further down uses the
                // field. The cell's column serves as the word and its row as the bit.
                int dataType = LadderLogic.toFileCode(type);
                int index = subBlocks.get(0).subBlocks.get(col).column;
                int bit = subBlocks.get(0).subBlocks.get(col).row;

                switch(subBlocks.get(0).subBlocks.get(col).subObj){
                    case NO:
                        boolean isNo = false;
                        // vars and states grow together, so states.get(i) always names
                        // vars.get(i). A bit used twice, for example by an NO and an NC contact on
                        // the same word and bit, is declared once but appears in the expression
                        // each time.
                        if(isNewPoint(vars, new Vector3(dataType, index, bit))){
                            vars.add(new Vector3(dataType, index, bit));
                            isNo = true;
                        }

                        String name = String.valueOf(file) + index + "_" + bit;

                        if(isNo){
                            states.add(name);
                        }

                        if(combined.length() > 0) {
                            combined.append(" &");
                        }

                        combined.append(" " + name);
                        break;
                    case NC:
                        boolean isNc = false;

                        if(isNewPoint(vars, new Vector3(dataType, index, bit))){
                            vars.add(new Vector3(dataType, index, bit));
                            isNc = true;
                        }

                        String complement = String.valueOf(file) + index + "_" + bit;

                        if(isNc){
                            states.add(complement);
                        }

                        if(combined.length() > 0) {
                            combined.append(" &");
                        }

                        // NC contacts go in negated: with file letter F, word 2 and bit 4 this
                        // appends !F2_4.
                        combined.append(" !"+complement);
                        break;
                    case RISING:
                        boolean isRising = false;
                        // Edge contacts are keyed by getSlotCode of the file code, and their names
                        // take the suffix rs (rising) or fl (falling), so they never share a name
                        // with a plain contact on the same bit.
                        int pulse = LadderLogic.getSlotCode(dataType, true);

                        if(isNewPoint(vars, new Vector3(pulse, index, bit))){
                            vars.add(new Vector3(pulse, index, bit));
                            isRising = true;
                        }

                        String rising = String.valueOf(file) + index + "_" + bit + "rs";

                        if(isRising){
                            states.add(rising);
                        }

                        if(combined.length() > 0) {
                            combined.append(" &");
                        }

                        combined.append(" " + rising);

                        break;
                    case FALLING:
                        boolean isFalling = false;
                        // This local slot hides the field slot within this case only.
                        int slot = LadderLogic.getSlotCode(dataType, false);

                        if(isNewPoint(vars, new Vector3(slot, index, bit))){
                            vars.add(new Vector3(slot, index, bit));
                            isFalling = true;
                        }

                        String falling = String.valueOf(file) + index + "_" + bit + "fl";

                        if(isFalling){
                            states.add(falling);
                        }

                        if(combined.length() > 0) {
                            combined.append(" &");
                        }

                        combined.append(" " + falling);
                        break;
                }
            }
        }

        // Contacts are joined with " &", so NO on F0_1 followed by NC on F0_2 gives "bool
        // lineState =  F0_1 & !F0_2;". With no contacts the line is "bool lineState = true;". For
        // other targets the expression is kept without the prefix.
        if(combined.length() > 0) {
            switch(LandSpace.targetLanguage) {
                case ARDUINO:
                    combined.insert(0, "bool lineState = ");
                    combined.append(";");
                    break;

            }
            statements.add(combined.toString());
        }else{
            switch(LandSpace.targetLanguage) {
                case ARDUINO:
                    combined.append("bool lineState = true;");
                    break;

            }
            statements.add(combined.toString());
        }

        // Each distinct bit gets one getBitWord read with its numeric code, word and bit: a bool
        // declaration for Arduino, a plain assignment for MicroPython.
        int count = vars.size;

        if(count > 0) {
            for(int i = 0; i < count; i++) {
                int dataType = (int) vars.get(i).x;
                int index = (int) vars.get(i).y;
                int bit = (int) vars.get(i).z;

                statement.append("\t");

                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        statement.append("bool " + states.get(i) + " = getBitWord(" + dataType + ", " + index + ", " + bit + ");");
                        break;
                    case MICROPYTHON:
                        statement.append(states.get(i) + " = getBitWord(" + dataType + ", " + index + ", " + bit + ")");
                        break;
                }

                statement.append("\n");
            }
        }

        // The lineState line comes after the declarations because it reads those variables.
        count = statements.size;

        if(count > 0) {
            for(int i = 0; i < count; i++) {
                statement.append("\t");
                statement.append(statements.get(i));
                statement.append("\n");
            }
        }

        // The Arduino timer body works on these elements of the timer at timerAddress through
        // variableExpression. Element 0 receives the accumulator, 1 is the preset and 2 picks the
        // time base. Element 3 receives the done pulse, 4 holds the running flag from the previous
        // call and 5 the previous lineState. Element 6 is the running flag, 7 the last millis()
        // reading, 8 the elapsed milliseconds and 9 the target in milliseconds.
        switch(LandSpace.targetLanguage) {
            case ARDUINO:
                statement.append("\n");
                statement.append("\tint32_t tempAccum = 0;\n");
                statement.append("\n");
                // While running, elapsed time grows by the millis() difference since the last
                // call; the timestamp is replaced after the difference is taken, so each interval
                // is counted once.
                statement.append("\tif(" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 6, false, true, false) + "){\n");
                statement.append("\t\tuint32_t tempTime = millis() - " + ArduinoCodeGen.variableExpression(dataType, timerAddress, 7, false, true, false) + ";\n");
                statement.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 7, false, true, false) + " = millis();\n");
                statement.append("\n");
                statement.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 8, false, true, false) + " += tempTime;\n");
                // tempAccum is the remaining milliseconds, then scaled for display. With bit 2
                // clear, 3000 ms left gives 3000 / 1000 + 1 = 4; with bit 2 set on a board other
                // than DUE or ESP32 it gives 3000 / 100 + 10 = 40.
                statement.append("\t\ttempAccum = " + ArduinoCodeGen.variableExpression(dataType, timerAddress, 9, false, true, false) + " - " + ArduinoCodeGen.variableExpression(dataType, timerAddress, 8, false, true, false) + ";\n");

                statement.append("\n");

                statement.append("\t\tif(" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 2, false, true, false) + "){\n");

                // For a set time-base bit the divisor and offset are 10 and 100 on DUE, 1 and 1000
                // on ESP32, and 100 and 10 on any other board.
                switch(LandSpace.boardFamily){
                    case DUE:
                        statement.append("\t\t\ttempAccum /= 10L;\n");
                        statement.append("\t\t\ttempAccum+=100;\n");
                        break;
                    case ESP32:
                        statement.append("\t\t\ttempAccum /= 1L;\n");
                        statement.append("\t\t\ttempAccum+=1000;\n");
                        break;
                    default:
                        statement.append("\t\t\ttempAccum /= 100L;\n");
                        statement.append("\t\t\ttempAccum+=10;\n");
                        break;
                }

                statement.append("\t\t}\n");
                statement.append("\t\telse{\n");
                statement.append("\t\t\ttempAccum /= 1000L;\n");
                statement.append("\t\t\ttempAccum++;\n");
                statement.append("\t\t}\n");
                statement.append("\t}\n");
                statement.append("\n");
                // A pulse starts only when lineState goes from false to true (element 5 holds the
                // last value) and no pulse is running, so holding or toggling lineState mid-pulse
                // does not restart it.
                statement.append("\tif(!" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 5, false, true, false) + " && lineState && !" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 6, false, true, false) + "){\n");
                statement.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 6, false, true, false) + " = true;\n");
                statement.append("\n");

                // tempAcc is 1 with bit 2 clear; with it set it is 0.01 on DUE, 0.001 on ESP32 and
                // 0.1 elsewhere.
                statement.append("\t\tfloat tempAcc = 1;\n");
                statement.append("\t\tif(" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 2, false, true, false) + ")\n");

                switch(LandSpace.boardFamily){
                    case DUE:
                        statement.append("\t\t\ttempAcc = 0.01f;\n");
                        break;
                    case ESP32:
                        statement.append("\t\t\ttempAcc = 0.001f;\n");
                        break;
                    default:
                        statement.append("\t\t\ttempAcc = 0.1f;\n");
                        break;
                }

                // Target milliseconds are tempAcc times preset times 1000: preset 5 with bit 2
                // clear gives 5000 ms, and preset 50 with bit 2 set on a default board gives 0.1 *
                // 50 * 1000 = 5000 ms.
                statement.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 9, false, true, false) + " = (uint32_t)(tempAcc * " + ArduinoCodeGen.variableExpression(dataType,

                        timerAddress, 1, false, true, false) + " * (1000L));\n");

                statement.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 7, false, true, false) + " = millis();\n");
                statement.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 8, false, true, false) + " = 0;\n");
                statement.append("\t}\n");
                statement.append("\n");
                // The stop test follows the start block, so with preset 0 the target is 0 and the
                // pulse ends in the same call it starts.
                statement.append("\tif(" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 8, false, true, false) + " >= " + ArduinoCodeGen.variableExpression(dataType, timerAddress, 9, false, true, false) + ")\n");
                statement.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 6, false, true, false) + " = false;\n");
                // dnBit is true only in the call where the running flag has just dropped, because
                // element 4 still holds the previous call's flag; done is therefore a one-call
                // pulse.
                statement.append("\tbool dnBit = false;\n");
                statement.append("\tif(" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 4, false, true, false) + " && !" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 6, false, true, false) + ")\n");
                statement.append("\t\tdnBit = true;\n");

                statement.append("\n");
                // These stores come last so the next call sees this call's lineState and running
                // flag as the previous ones; when not running, tempAccum stays 0 and so does the
                // accumulator.
                statement.append("\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 5, false, true, false) + " = lineState;\n");
                statement.append("\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 4, false, true, false) + " = " + ArduinoCodeGen.variableExpression(dataType, timerAddress, 6, false, true, false) + ";\n");
                statement.append("\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 3, false, true, false) + " = dnBit;\n");
                statement.append("\t" + ArduinoCodeGen.variableExpression(dataType, timerAddress, 0, false, true, false) + " = tempAccum;\n");
                statement.append("}\n");

                break;
        }

        // The function text and two blank lines are appended for every target, even when no header
        // was written.
        LandSpace.functionCode.append(statement.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return prototype.toString();
    }

    /**
     * Always reports false for this block.
     */
    @Override
    public boolean resetSubBlock(int branch){
        return false;
    }

    /**
     * Row 0 yields the timer address and row 1 the preset from word 1; any other branch yields 0.
     */
    @Override
    public float getStart(int branch){
        float start=0;

        switch (branch) {
            case 0:
                //timer address
                start = timerAddress;
                break;
            case 1:
                //preset
                start = LandSpace.ladderData.getWord(dataType, timerAddress, 1);
                break;
        }

        return start;
    }

    /**
     * Column 0 gives the timer tag; other columns give the row's own name tag for that cell.
     */
    @Override
    public String formatLabel(int branch, int contact, int iteration){
        String naming="";

        if(contact == 0){
            naming = tagName;
        }else{
            naming =subBlocks.get(branch).getNameTag(contact);
        }

        return naming;
    }

    /**
     * Column 0 gives the timer's numeric file code, other columns the cell's word; together with
     * countSubBlocks and getSubBlockState this reports file, word and bit or slot for a cell.
     */
    @Override
    public int findSubBlock(int branch, int contact, int iteration) {
        int search=0;

        if(contact == 0){
            search = LadderLogic.toFileCode(dataType);
        }else{
            search =subBlocks.get(branch).getWord(contact);
        }

        return search;
    }

    /**
     * Column 0 gives the timer address, other columns the cell's bit.
     */
    @Override
    public int countSubBlocks(int branch, int contact, int iteration) {
        int count=0;

        if(contact == 0){
            count = timerAddress;
        }else{
            count =subBlocks.get(branch).getBit(contact);
        }

        return count;
    }

    /**
     * Column 0 gives the timer slot, other columns the cell's bit-enabled value.
     */
    @Override
    public int getSubBlockState(int branch, int contact, int iteration){
        int state=0;

        if(contact == 0){
            state = slot;
        }else{
            state =subBlocks.get(branch).getBitEnabled(contact);
        }

        return state;
    }

    /**
     * Returns (row, column) for the first row, from row 0 on, that contains (x, y), or (-1, -1)
     * when none does.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 point = new Vector2(-1,-1);

        int count=subBlocks.size;

        if(count > 0){
            for(int i=0;i<count;i++){
                float contact = subBlocks.get(i).indexContaining(x,y);

                if(contact != -1){
                    point.x= i;
                    point.y=contact;
                    break;
                }
            }
        }

        return point;
    }

    /**
     * Works like getPointAt but uses indexNear. A hit in row 0 while a sub-rung, coil, negated
     * coil, latch or unlatch is selected switches the selection to RUNG; hits in row 1 leave the
     * selection alone.
     */
    @Override
    public Vector2 getCornerPoint(float x, float y){
        Vector2 point = new Vector2(-1,-1);

        int count=subBlocks.size;

        if(count > 0){
            for(int i=0;i<count;i++){
                float contact = subBlocks.get(i).indexNear(x,y);

                if(contact != -1){
                    point.x= i;
                    point.y=contact;

                    if(i==0) {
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
                    break;
                }
            }
        }

        return point;
    }

    /**
     * Always false, so the block is never reported as editable.
     */
    @Override
    public boolean isEditable(){
        boolean isEditable=false;

        return isEditable;
    }

    /**
     * Returns the list containsPoint last filled: tooltipLabels in comment mode, labels otherwise.
     * Call containsPoint first to get current positions.
     */
    @Override
    public  Array<LabeledPoint> getSubBlocks(){
        //labeled points to be drawn
        Array<LabeledPoint> hits;
        if(LandSpace.commentMode) {
            hits = tooltipLabels;
        }
        else{

            hits = labels;
        }
        return hits;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        tooltipLabels.clear();
        tooltipLabels.add(new LabeledPoint(6,ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* "+wrappedText+" */"));
        labels.clear();
        int count=subBlocks.size;
        boolean contains=false;

        if(count > 0){
            for(int i=0;i<count;i++){
                //set points for drawing
                if(subBlocks.get(i).collectHits(x, y)){
                    labels.addAll(subBlocks.get(i).getHits());
                    contains=true;
                }
            }
        }

        // The TP title is placed from column 9 of row 0, shifted 2 left and 5 down.
        Vector2 relativePos = subBlocks.get(0).getPoint(9, x, y);
        relativePos.x-=2;
        relativePos.y-=5;
        labels.add(new LabeledPoint(0, new Vector2(relativePos.x, relativePos.y), "TP"));

        // Captions start 44 left of column 9 and step in y by -40, -35 and then three times -30.
        // So Pulse Timer, Timer, Timer Base, Preset and Accum sit at y offsets -40, -75, -105,
        // -135 and -165.
        relativePos = subBlocks.get(0).getPoint(9, x, y);
        relativePos.x -= 44;
        relativePos.y -= 40;

        labels.add(new LabeledPoint(3, new Vector2(relativePos.x, relativePos.y), "Pulse Timer"));
        relativePos.y -=35;


        labels.add(new LabeledPoint(3, new Vector2(relativePos.x, relativePos.y), "Timer"));
        relativePos.y -=30;

        labels.add(new LabeledPoint(3, new Vector2(relativePos.x, relativePos.y), "Timer Base"));
        relativePos.y -=30;

        labels.add(new LabeledPoint(3, new Vector2(relativePos.x, relativePos.y), "Preset"));
        relativePos.y -=30;

        labels.add(new LabeledPoint(3, new Vector2(relativePos.x, relativePos.y), "Accum"));

        // EN is placed from column 8 instead of column 9.
        relativePos = subBlocks.get(0).getPoint(8, x, y);
        relativePos.x -= 38;
        relativePos.y -= 45;

        labels.add(new LabeledPoint(5, new Vector2(relativePos.x, relativePos.y), "EN"));

        // Values start 30 right of column 11 at y offset -75 and step by -30, so tag, time base,
        // preset and accumulator line up with the Timer, Timer Base, Preset and Accum captions at
        // -75, -105, -135 and -165.
        relativePos = subBlocks.get(0).getPoint(11, x, y);
        relativePos.x += 30;
        relativePos.y -= 75;

        String tag = tagName;

        labels.add(new LabeledPoint(4, new Vector2(relativePos.x, relativePos.y), tag));
        relativePos.y -=30;

        // Bit 2 set shows a time base of 0.1; clear shows 1.
        if(LandSpace.ladderData.getBit(dataType, timerAddress, 2)) {
            labels.add(new LabeledPoint(4, new Vector2(relativePos.x, relativePos.y), "0.1"));
        }else{
            labels.add(new LabeledPoint(4, new Vector2(relativePos.x, relativePos.y), "1"));
        }

        relativePos.y -=30;

        // Preset and accumulator are read live from words 1 and 0.
        int preset = LandSpace.ladderData.getWord(dataType, timerAddress,1);

        labels.add(new LabeledPoint(4, new Vector2(relativePos.x, relativePos.y), ""+preset));
        relativePos.y -=30;

        int accum = LandSpace.ladderData.getWord(dataType, timerAddress,0);

        labels.add(new LabeledPoint(4, new Vector2(relativePos.x, relativePos.y), ""+accum));

        return contains;
    }

    /**
     * Advances the simulated pulse timer by offset unless the simulation is paused; a pending
     * reset is applied even while paused. The enable comes from row 0's contacts by the rules of
     * evaluateContacts, but with cached states and without energising any cell. Bits 5 and 4 hold
     * the enable and the timing flag from the previous step. A pulse therefore starts only when
     * the enable goes from false to true while not timing, and done is true only in the step in
     * which timing ends.
     */
    @Override
    public void setScrollY(float offset){
        if (!LandSpace.simulationPaused) {
            //get state of en contacts
            boolean en = true;

            // NO needs its bit on and NC off; RISING needs checkActiveCached true with
            // getActiveCached false, and FALLING the reverse. Any other cell passes the enable
            // through.
            int count = 8;

            for (int i = 1; i < count; i++) {
                //contacts set energize per sub-block
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            en = false;
                        }

                        break;
                    case NC:
                        if (subBlocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            en = false;
                        }

                        break;
                    case RISING:
                        //open to close
                        boolean sbb3 = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean sbb = subBlocks.get(0).subBlocks.get(i).checkActiveCached();

                        if ((!sbb && sbb3) || (sbb && sbb3) || (!sbb && !sbb3)) {
                            en = false;
                        }

                        break;
                    case FALLING:
                        //close to open
                        boolean sbb2 = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean sbb4 = subBlocks.get(0).subBlocks.get(i).checkActiveCached();

                        if ((sbb4 && !sbb2) || (sbb4 && sbb2) || (!sbb4 && !sbb2)) {
                            en = false;
                        }

                        break;
                }
            }

            //previous rung state
            boolean rungIn = LandSpace.ladderData.getBit(dataType, timerAddress, 5);
            //timing bit
            boolean rungOut = LandSpace.ladderData.getBit(dataType, timerAddress, 4);

            //get time base
            boolean base = LandSpace.ladderData.getBit(dataType, timerAddress, 2);
            //get accum
            int accum = LandSpace.ladderData.getWord(dataType, timerAddress, 0);

            // accumulatedTime is reloaded only when word 0 no longer holds the value this method
            // last wrote; with bit 2 set, a word-0 value of 40 reloads 4.0, otherwise 40.
            if (lastPreset != accum) {
                accumulatedTime = base ? accum * .1f : accum;
                lastPreset = accum;
            }

            // tim stays 0 unless timing, so the accumulator word reads 0 whenever no pulse runs,
            // including the step in which a pulse starts.
            float tim = 0;

            if (timing) {
                //count down
                accumulatedTime -= offset;
                // The stored value is remaining time plus one, times ten when bit 2 is set: with
                // bit 2 clear, 4.0 left and offset 0.5 leave 3.5, and (int) 4.5 = 4 is stored.
                tim = accumulatedTime + (1f);

                if (base) {
                    tim /= .1f;
                }
            }

            // Start needs the enable true now, bit 5 false and no pulse running. The preset from
            // word 1 is scaled by 0.1 when bit 2 is set, so preset 50 gives 5.0.
            if (!rungIn && en && !timing) {
                //start timer
                timing = true;

                //get preset
                int pre = LandSpace.ladderData.getWord(dataType, timerAddress, 1);
                accumulatedTime = pre * (base ? .1f : 1);
            }

            //stop timer
            if (accumulatedTime <= 0) {
                // At zero remaining time the pulse ends and accumulatedTime goes back to the
                // unscaled preset; a preset of 0 ends a pulse in the step it starts. The writes
                // below then replace word 0 and lastPreset with tim in this same step.
                accumulatedTime = LandSpace.ladderData.getWord(dataType, timerAddress, 1);
                lastPreset = (int) accumulatedTime;
                LandSpace.ladderData.setWord(dataType, timerAddress, 0, lastPreset);
                timing = false;
            }

            //done
            boolean done = rungOut && !timing;
            //set en
            LandSpace.ladderData.setBit(dataType, timerAddress, 5, en);
            //set timing
            LandSpace.ladderData.setBit(dataType, timerAddress, 4, timing);
            //set done
            LandSpace.ladderData.setBit(dataType, timerAddress, 3, done);
            //set accum
            LandSpace.ladderData.setWord(dataType, timerAddress, 0, (int) tim);

            //set accum int
            lastPreset = (int) tim;
        }
        // A requested reset stops timing and loads the preset into word 0, lastPreset and
        // accumulatedTime, whether or not the simulation is paused.
        if(LandSpace.resetRequested){
            timing = false;

            accumulatedTime = LandSpace.ladderData.getWord(dataType, timerAddress, 1);
            lastPreset = (int) accumulatedTime;
            LandSpace.ladderData.setWord(dataType, timerAddress, 0, lastPreset);
        }
    }

    /**
     * Draws every cell of every row; the comment background is drawn only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batcher) {
        int count = subBlocks.size;

        for(int i = 0; i < count; i++) {
            for(LadderElementSprite be : subBlocks.get(i).subBlocks){
                be.draw(batcher);
            }
        }

        if(LandSpace.commentMode) {
            commentBackground.draw(batcher);
        }
    }

    /**
     * Moves the block. Each row is repositioned with its own row index, not with index, which is
     * only stored as baseIndex.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int index){
        startPosition = start;
        endPosition = end;
        baseIndex = index;

        int count = subBlocks.size;

        if(count > 0){
            for(int i=0;i<count;i++){
                subBlocks.get(i).reposition(start, end, i);
            }
        }

        //comment box is shifted one scale unit to the right
        commentBackground.setPositions(new Vector2(start.x + (LandSpace.scaleFactor *1), start.y), new Vector2(end.x + (LandSpace.scaleFactor *1), end.y));
    }
}
