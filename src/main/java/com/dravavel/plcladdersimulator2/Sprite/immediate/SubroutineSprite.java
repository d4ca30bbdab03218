/*
 * Models a jump-to-subroutine ladder block built on one rung: slot 0 holds a comment, slots 1 to 7
 * are read as contacts, and slots 8 to 13 are energized with the combined result. During
 * simulation updateLayout ANDs the live contact states into an enable signal, while setScrollY
 * repeats the test on cached states and, if it passes, asks LandSpace to jump to routine number
 * preset. describeValue emits a wrapper function that reads each contact bit and calls
 * routine<preset>, and returns the guarded call to that wrapper. onSelect saves the block's
 * position, text and rungs into LandSpace, and onDeselect restores them plus type, preset and
 * elapsed from LandSpace's saved lists. containsPoint rebuilds the label lists that getSubBlocks
 * hands out.
 */
package com.dravavel.plcladdersimulator2.Sprite.immediate;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class SubroutineSprite  extends SubBlockBase {

    /**
     * Only index 0 is ever added, and every method here reads or writes slots of rungs.get(0)
     * directly, so the list is never expected to be empty.
     */
    public com.badlogic.gdx.utils.Array<RungLine> rungs;
    private TypeFile type;
    /**
     * Routine number this block calls; setScrollY only requests a jump when it lies from 0 to 16,
     * and describeValue writes it into routine<preset>() and routines[preset].
     */
    private int preset;
    /**
     * Returned by getSubBlockState for slot 0 and passed along with preset to the address emitter;
     * nothing in this class changes it except reset and onDeselect.
     */
    private int elapsed;
    /**
     * Formatted address text returned by formatLabel for size 0; it is rebuilt whenever type or
     * preset changes so the shown label follows them.
     */
    private String text4;
    /**
     * labels holds the normal hover labels and debugLabels the comment-mode label; both are
     * cleared and refilled by containsPoint, and getSubBlocks picks one by LandSpace.commentMode.
     */
    private com.badlogic.gdx.utils.Array<LabeledPoint> labels, debugLabels;
    /**
     * Right-hand x limit for dropping a contact; it starts at 0 and is set to 15 only inside
     * isPlacingContact, so it is valid only after that call.
     */
    private float reach;

    public SubroutineSprite(TextureAtlas renderer, Vector2 theStartPoint, Vector2 theEndPoint, int numSubBlocks) {
        super(renderer, theStartPoint, theEndPoint, numSubBlocks);
    }

    @Override
    protected void initLayout() {
        // The rung is built with the subBlockCount the superclass holds at this point; the count
        // is set to 1 only afterwards.
        rungs = new com.badlogic.gdx.utils.Array<RungLine>();
        rungs.add(new RungLine(true, true, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        // Slot 0 is reserved for the block comment; isConnectable treats index 0 as the comment
        // slot for the same reason.
        rungs.get(0).setSubObj(0, SubObj.COMMENT);
        blockType = SubObj.JSR;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<LabeledPoint>();
        debugLabels = new Array<LabeledPoint>();
        type = TypeFile.INT;
        preset = 0;
        elapsed = 0;
        // Defaults are an INT-typed record with preset 0, so a fresh block points at routine 0
        // until reset or onDeselect changes it.
        text4 = ArduinoCodeGen.formatAddress(type, preset, 0, false);
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void updateLayout(float delta, boolean touched, float touchX, float touchY, int blockIndex, boolean simulate) {
        // Outside SIMULATION mode the first slots are switched off and no evaluation runs, so
        // contacts keep whatever energized state they last had.
        if(simulate) {
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstContacts(true);
                evaluateRungs();
            } else {
                setFirstContacts(false);
            }
        }
        // Sub blocks of every rung are reset on each call, after any evaluation, whether or not
        // the block is being edited.
        for (RungLine rung : rungs) {
            rung.resetSubBlocks();
        }
        // Drop a contact being placed onto a free line slot of this block
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // The && order matters: isPlacingContact runs first and sets reach to 15, so touchX <
            // reach compares against that value; when the tool is not a contact the rest is
            // skipped and the stale reach is never read.
            if(isPlacingContact() && touched && !LandSpace.placementBlocked && touchX < reach && touchX > 0.6F) {
                int column = indexAtY(touchX);
                int rungIndex = subBlockIndexAt(touchY);
                // Only an empty slot accepts a drop, and an index of -1 from either lookup means
                // the touch missed the grid.
                if(column > -1 && rungIndex > -1 && rungs.get(rungIndex).subBlocks.get(column).getSubObj().equals(SubObj.NOTHING)) {
                    // The tool is stored only when the slot is drawn as a line; a drop on an empty
                    // slot of another kind is consumed without placing anything.
                    if(rungs.get(rungIndex).subBlocks.get(column).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                        rungs.get(rungIndex).subBlocks.get(column).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                        LandSpace.placedTool = LandSpace.selectedTool;
                        LandSpace.selectedLine = blockIndex;
                        LandSpace.placedLine = rungIndex;
                        LandSpace.placedColumn = column;
                    }
                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }
    }

    /**
     * Walks contacts in slots 1 to 7 as a series chain, so enable is a running AND: each slot is
     * energized with whether power reaches past it. Example: slot 1 NO active, slot 2 NC active,
     * slot 3 NO active gives slot 1 true, slot 2 false, slot 3 false, and the coils and routine
     * slots false.
     */
    private void evaluateRungs() {
        // Starts true, so a block with no contacts enables its outputs; slots with any other
        // subObj leave enable unchanged but are still energized with it.
        boolean enable = true;
        for(int i = 1; i < 8; i++) {
            switch(rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        enable = false;
                    }
                    break;
                case NC:
                    if (rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        enable = false;
                    }
                    break;
                case RISING:
                    // previous is read before current. The three listed combinations cover every
                    // case except current true with previous false, so a rising contact passes
                    // only on the scan where it turns on; FALLING mirrors this, passing only on
                    // current false with previous true.
                    boolean previous = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean current = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if((!current && previous) || (current && previous) || (!current && !previous)) {
                        enable = false;
                    }
                    break;
                case FALLING:
                    previous = rungs.get(0).subBlocks.get(i).getActiveNow();
                    current = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if((current && !previous) || (current && previous) || (!current && !previous)) {
                        enable = false;
                    }
                    break;
            }
            // Once enable drops to false it stays false for every later slot, which is what makes
            // the chain behave as series contacts.
            rungs.get(0).subBlocks.get(i).setEnergized(enable);
        }
        // Slots 8 to 11 and then 12 to 13 all receive the final result of the chain.
        setCoilContacts(enable);
        setRoutineContacts(enable);
    }

    /**
     * Turns the block into a timer-typed record with the default preset. The preset is truncated
     * from constantA, so 3.7 becomes 3.
     */
    private void reset() {
        final int routine = (int)LandSpace.constantA;
        type = TypeFile.TIMER;
        preset = routine;
        elapsed = 0;
        // text4 is rebuilt with TIMER so the label matches the new type; clearSubBlocks then calls
        // updateAll on every rung.
        text4 = ArduinoCodeGen.formatAddress(TypeFile.TIMER, preset, 0, false);
        clearSubBlocks();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onSelect() {
        // The record list is cleared first, so after selection it holds only this block's type,
        // preset and elapsed.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(type, preset, elapsed, " ", text4, false, 0, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int size = rungs.size;
        if(size > 0) {
            // Rung saves are appended to LandSpace.savedRungs in rung order; onDeselect reads them
            // back by the same index and restores them only when the counts match.
            for (int x = 0; x < size; x++) {
                LandSpace.savedRungs.add(rungs.get(x).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        int size = rungs.size;
        int saveSize = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // When the saved count differs from the rung count the rungs are left as they are, while
        // text and the record fields below are still restored.
        if(size > 0 && size == saveSize) {
            for (int x = 0; x < size; x++) {
                rungs.get(x).loadSubBlocks(LandSpace.savedRungs.get(x).subBlockSaves);
            }
        }
        // Restores from index 0 of each saved list, so those lists must each hold at least one
        // entry when deselection happens.
        type = LandSpace.savedTypes.get(0);
        preset = LandSpace.savedWords.get(0);
        elapsed = LandSpace.savedBits.get(0);
        text4 = LandSpace.variableAddresses.get(0);
        clearSubBlocks();
    }

    @Override
    public void isConnectable(int rungIndex, int subBlockIndex) {
        // Index 0 is the comment slot: a pending comment is consumed and applied, otherwise the
        // block is reset to a timer-typed record. Any other index resets that sub block on the
        // given rung.
        if(subBlockIndex == 0) {
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                reset();
            }
        } else {
            rungs.get(rungIndex).resetSubBlock(subBlockIndex);
        }
    }

    /**
     * Returns true only for the four contact tools NO, NC, RISING and FALLING, and as a side
     * effect sets reach for the placement test in updateLayout.
     */
    public boolean isPlacingContact() {
        boolean isContact = false;
        switch(LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                reach  = 15;
                isContact = true;
                break;
        }
        return isContact;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch render) {
        // Every element of every rung is drawn first, so the comment background, drawn only in
        // comment mode, lies on top of them.
        for(int x = 0; x < rungs.size; x++) {
            for (LadderElementSprite element : rungs.get(x).subBlocks) {
                element.draw(render);
            }
        }
        if(LandSpace.commentMode)commentBackground.draw(render);
    }

    @Override
    public void reposition(Vector2 adjustedStart, Vector2 adjustedEnd, int subBlocks) {
        startPosition = adjustedStart;
        endPosition = adjustedEnd;
        baseIndex = subBlocks;
        int size = rungs.size;
        if(size > 0) {
            for (int x = 0; x < size; x++) {
                rungs.get(x).reposition(adjustedStart, adjustedEnd, x);
            }
        }
        // The comment background spans the block's ends shifted right by one scaleFactor, with y
        // unchanged.
        commentBackground.setPositions(new Vector2(startPosition.x + (LandSpace.scaleFactor * 1), startPosition.y), new Vector2(endPosition.x + (LandSpace.scaleFactor * 1), endPosition.y));
    }

    @Override
    public void toggleSubBlock(int rungIndex, int subBlockIndex) {

    }

    @Override
    public boolean resetSubBlock(int bitIndex) {
        return false;
    }

    @Override
    public void setSubBlockValue(int rungIndex, int subBlockIndex, float value) {
        // Emits one address for each contact in slots 1 to 7, flagged true, then one INT address
        // built from preset and elapsed, flagged false; rungIndex and subBlockIndex are passed
        // through unchanged.
        for(int i = 1; i < 8; i++) {
            switch(rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType, rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, rungIndex, subBlockIndex);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(TypeFile.INT, preset, elapsed, false, rungIndex, subBlockIndex);
    }

    @Override
    public void setScrollY(float delta) {
        // Uses the cached contact states rather than the live ones, so the jump decision matches
        // what the last evaluation saw. Nothing is requested while the scan is stopped.
        if(!LandSpace.simulationPaused) {
            // Uses the same pass rules as evaluateRungs: NO needs the bit on, NC needs it off, and
            // RISING and FALLING pass only on a change in their own direction.
            boolean flag = true;
            for(int i = 1; i < 8; i++) {
                switch(rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!rungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            flag = false;
                        }
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            flag = false;
                        }
                        break;
                    case RISING:
                        boolean previous = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean current = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if((!current && previous) || (current && previous) || (!current && !previous)) {
                            flag = false;
                        }
                        break;
                    case FALLING:
                        previous = rungs.get(0).subBlocks.get(i).getActiveCached();
                        current = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if((current && !previous) || (current && previous) || (!current && !previous)) {
                            flag = false;
                        }
                        break;
                }
            }
            // Request a jump to the enabled routine unless it is already active
            if(flag) {
                // Outside 0 to 16, or when routineEnabled is false for that number, no jump is
                // requested. Example: preset 3 with routine 3 enabled and rungStack holding 1 and
                // 3 requests nothing, while a stack holding only 1 sets jumpRequested and
                // jumpTargetRung to 3.
                if(preset > -1 && preset < 17 && LandSpace.routineEnabled.get(preset)) {
                    // An empty rungStack skips the scan, so flag keeps its true value from the
                    // contact test and the jump is requested.
                    int size = LandSpace.rungStack.size;
                    if(size > 0) {
                        flag = true;
                        for (int x = 0; x < size; x++) {
                            if (LandSpace.rungStack.get(x).equals(preset)) {
                                flag = false;
                            }
                        }
                    }
                    if(flag) {
                        LandSpace.jumpRequested = true;
                        LandSpace.jumpTargetRung = preset;
                    }
                }

            }
        }
    }

    @Override
    public int getSubBlockState(int rungIndex, int subBlockIndex, int fileType) {
        // Slot 0 reports elapsed; any other index is answered by the rung's getBitEnabled for that
        // slot.
        switch(subBlockIndex) {
            case 0:
                return elapsed;
        }
        return rungs.get(rungIndex).getBitEnabled(subBlockIndex);
    }

    @Override
    public float getStart(int fileType) {
        float val = 0;
        // fileType 0 gives preset itself, 1 reads the stored value for type and preset from
        // ladderData, and any other value gives 0.
        switch(fileType) {
            case 0:
                val = preset;
                break;
            case 1:
                val = LandSpace.ladderData.readValue(type, preset, 1);
                break;
        }
        return val;
    }

    @Override
    public int countSubBlocks(int start, int nothing, int airElements) {
        // nothing equal to 0 returns preset; otherwise start is used as a rung index and nothing
        // as the slot whose bit is read.
        switch(nothing) {
            case 0:
                return preset;
        }
        return rungs.get(start).getBit(nothing);
    }

    @Override
    public void removeSubBlock(int rungIndex, int whichIndex) {
        // Calls activateSubBlock on the rung rather than removing anything itself.
        rungs.get(rungIndex).activateSubBlock(whichIndex);
    }

    @Override
    public void clearSubBlock(int rungIndex, int subBlockIndex) {

    }

    @Override
    public Vector2 getPointAt(float x, float y) {
        // Returns the first rung index as x and the slot index found in it as y, or (-1, -1) when
        // no rung reports a hit.
        Vector2 point = new Vector2(-1, -1);
        float out = -1;
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                out = rungs.get(i).indexContaining(x, y);
                if(out != -1) {
                    point.x = i;
                    point.y = out;
                    break;
                }
            }
        }
        return point;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 point = new Vector2(-1, -1);
        float out = -1;
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                out = rungs.get(i).indexNear(x, y);
                if(out != -1) {
                    point.x = i;
                    point.y = out;
                    // A hit on rung 0 while a coil-like or sub-rung object is selected switches
                    // LandSpace.selectedObj to RUNG, so this lookup also changes global selection.
                    if(i == 0) {
                        switch(LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = SubObj.RUNG;
                                break;
                        }
                    }
                    break;
                }
            }
        }
        return point;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Both label lists are rebuilt from scratch on each call, and the method returns true
        // whatever x and y are.
        debugLabels.clear();
        debugLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        labels.clear();
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                if(rungs.get(i).collectHits(x, y)) {
                    labels.addAll(rungs.get(i).getHits());
                }
            }
        }
        // Each label gets a new Vector2 copied from position, because position is shifted again
        // for the next label.
        Vector2 position = rungs.get(0).getPoint(9, x, y);
        position.x -= 2;
        position.y -= 5;
        labels.add(new LabeledPoint(0, new Vector2(position.x, position.y), "JSR"));
        position = rungs.get(0).getPoint(9, x, y);
        position.x -= 44;
        position.y -= 40;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Jump to Subroutine"));
        // Reuses the vector from the previous label, so "Subroutine" sits 35 units below "Jump to
        // Subroutine".
        position.y -= 35;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Subroutine"));
        position = rungs.get(0).getPoint(8, x, y);
        position.x -= 38;
        position.y -= 45;
        labels.add(new LabeledPoint(5, new Vector2(position.x, position.y), "EN"));
        position = rungs.get(0).getPoint(11, x, y);
        position.x += 30;
        position.y -= 75;
        // The shown routine number is preset converted to text by concatenation.
        String temp = "" +preset;
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), temp));
        return true;
    }

    @Override
    public int findSubBlock(int nothing, int whatType, int whichBlock) {
        // whatType 0 gives the numeric code of the block's type; any other value uses nothing as a
        // rung index and reads that word.
        switch(whatType) {
            case 0:
                return LadderLogic.toFileCode(type);
        }
        return rungs.get(nothing).getWord(whatType);
    }

    @Override
    public String formatLabel(int index, int size, int placingElement) {
        // size 0 returns the block's address text; any other value uses index as a rung index and
        // returns the slot's name tag.
        switch(size) {
            case 0:
                return text4;
        }
        return rungs.get(index).getNameTag(size);
    }

    @Override
    public Array<com.dravavel.plcladdersimulator2.draw.LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? debugLabels : labels;
    }

    @Override
    public void clearSubBlocks() {
        int size = rungs.size;
        if(size > 0) {
            for (int x = 0; x < size; x++) {
                // updateAll is called on each rung in order.
                rungs.get(x).updateAll();
            }
        }
    }

    /**
     * Generates a wrapper function named from routine and rung that ANDs the contacts and calls
     * routine<preset>. Its prototype goes to prototypeCode and its body to functionCode. The
     * returned string is the call site, guarded so it does not run during a jump or when that
     * routine is already active.
     */
    @Override
    public String describeValue(int routine, int rung, float fileType) {
        StringBuilder code = new StringBuilder();
        StringBuilder jsr = new StringBuilder();
        StringBuilder bitWord = new StringBuilder();
        // associations and names stay index-aligned: both are appended only when a point is new,
        // so names.get(x) always names associations.get(x).
        com.badlogic.gdx.utils.Array<Vector3> associations = new com.badlogic.gdx.utils.Array<Vector3>();
        com.badlogic.gdx.utils.Array<String> names = new com.badlogic.gdx.utils.Array<String>();
        com.badlogic.gdx.utils.Array<String> equations = new com.badlogic.gdx.utils.Array<String>();
        String name = new String();
        // Only the Arduino branch writes the function header, the prototype and the call site; for
        // MICROPYTHON those stay empty.
        switch(LandSpace.targetLanguage) {
            case ARDUINO:
                code.append("void jsrR" + routine + "r" + rung + "(){");
                LandSpace.prototypeCode.append("void jsrR" + routine + "r" + rung + "();");
                LandSpace.prototypeCode.append("\n");
                jsr.append("\t");
                // The call is skipped while a jump is in progress or while routine preset is
                // already flagged in routines[], matching the rungStack check in setScrollY.
                jsr.append("if(!inJump && !routines[" + String.valueOf(preset) + "])");
                jsr.append("\n");
                jsr.append("\t");
                jsr.append("\t");
                jsr.append("\t");
                jsr.append("jsrR" + routine + "r" + rung + "();");
                break;
            case MICROPYTHON:
                break;
        }
        code.append(" \n");
        code.append(" \n");
        boolean flag;
        // Builds the enable expression in slot order from slots 1 to 7. Example: NO at word 2 bit
        // 5 then NC at the same bit gives one declaration for the file letter followed by 2_5 and
        // the expression " <name> & !<name>".
        for(int i = 1; i < 8; i++) {
            flag = false;
            switch(rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    flag = true;
                    break;
            }
            if(flag) {
                TypeFile fileType2 = rungs.get(0).subBlocks.get(i).fileType;
                char fc = LadderLogic.toFileLetter(fileType2);
                int fb = LadderLogic.toFileCode(fileType2);
                int word = rungs.get(0).subBlocks.get(i).column;
                int bit = rungs.get(0).subBlocks.get(i).row;
                flag = false;
                switch(rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // A repeated NO or NC on the same file, word and bit adds no second
                        // declaration but still adds its term to the expression.
                        if(isUniquePoint(associations, new Vector3(fb, word, bit))) {
                            associations.add(new Vector3(fb, word, bit));
                            flag = true;
                        }
                        // The variable name joins the file letter, word and bit with an underscore
                        // between word and bit, so word 1 bit 12 and word 11 bit 2 stay distinct.
                        name = String.valueOf(fc) + word + "_" + bit;

                        if(flag)names.add(name);
                        if(bitWord.length() > 0) {
                            bitWord.append(" &");
                        }
                        bitWord.append(" " + name);
                        break;
                    case NC:
                        if(isUniquePoint(associations, new Vector3(fb, word, bit))) {
                            associations.add(new Vector3(fb, word, bit));
                            flag = true;
                        }
                        name = String.valueOf(fc) + word + "_" + bit;
                        if(flag)names.add(name);
                        if(bitWord.length() > 0) {
                            bitWord.append(" &");
                        }
                        bitWord.append(" !" + name);
                        break;
                    case RISING:
                        // Edge contacts key their declaration on a slot code from getSlotCode
                        // instead of the plain file code, so a rising and a plain contact on the
                        // same bit get separate declarations, named with rs or fl suffixes.
                        int rising = LadderLogic.getSlotCode(fb, true);
                        if(isUniquePoint(associations, new Vector3(rising, word, bit))) {
                            associations.add(new Vector3(rising, word, bit));
                            flag = true;
                        }
                        name = String.valueOf(fc) + word + "_" + bit + "rs";
                        if(flag)names.add(name);
                        if(bitWord.length() > 0) {
                            bitWord.append(" &");
                        }
                        bitWord.append(" " + name);
                        break;
                    case FALLING:
                        int falling = LadderLogic.getSlotCode(fb, false);
                        if(isUniquePoint(associations, new Vector3(falling, word, bit))) {
                            associations.add(new Vector3(falling, word, bit));
                            flag = true;
                        }
                        name = String.valueOf(fc) + word + "_" + bit + "fl";
                        if(flag)names.add(name);
                        if(bitWord.length() > 0) {
                            bitWord.append(" &");
                        }
                        bitWord.append(" " + name);
                        break;
                }
            }
        }
        // equations always ends up with exactly one entry; with no contacts the Arduino form is
        // "bool eF = true;" and the MICROPYTHON form is an empty string.
        if(bitWord.length() > 0) {
            switch(LandSpace.targetLanguage) {
                case ARDUINO:
                    bitWord.insert(0, "bool eF = ");
                    bitWord.append(";");
                    break;
            }
            equations.add(bitWord.toString());
        } else {
            switch(LandSpace.targetLanguage) {
                case ARDUINO:
                    bitWord.append("bool eF = true;");
                    break;
            }
            equations.add(bitWord.toString());
        }
        //Write declarations
        int size = associations.size;
        // Each unique point becomes one getBitWord call with file code, word and bit; the Arduino
        // form declares a bool and ends with a semicolon.
        if(size > 0) {
            for (int x = 0; x < size; x++) {
                int val0 = (int)associations.get(x).x;
                int val1 = (int)associations.get(x).y;
                int val2 = (int)associations.get(x).z;
                code.append("\t");
                switch(LandSpace.targetLanguage) {
                    case ARDUINO:
                        code.append("bool " + names.get(x) + " = getBitWord(" +val0+ ", " + val1 + ", " + val2+");");
                        break;
                    case MICROPYTHON:
                        code.append(names.get(x) + " = getBitWord(" +val0+ ", " + val1 + ", " + val2+")");
                        break;
                }
                code.append("\n");
            }
        }
        size = equations.size;
        if(size > 0) {
            for (int x = 0; x < size; x++) {
                code.append("\t");
                code.append(equations.get(x));
                code.append("\n");
            }
        }
        // Example: routine 2, rung 5 and preset 3 give a function jsrR2r5 that ends with if(eF)
        // routine3(); and a returned call site guarded by routines[3].
        code.append("\tif(eF)\n");
        code.append("\t\troutine" + String.valueOf(preset) + "();\n");
        code.append("}\n");
        // The function body goes to the shared functionCode buffer while only the call site is
        // returned, so the caller must emit functionCode and prototypeCode as well.
        LandSpace.functionCode.append(code.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return jsr.toString();
    }

    /**
     * Returns true when no stored point equals candidate, comparing all three coordinates; an
     * empty list always yields true.
     */
    private boolean isUniquePoint(com.badlogic.gdx.utils.Array<Vector3> points, Vector3 candidate) {
        boolean flag = true;
        int size = points.size;
        if(size > 0) {
            for (int x = 0; x < size; x++) {
                if (candidate.equals(points.get(x))) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Sets slot 0 of every rung, the comment slot that starts the chain, to the given state.
     */
    private void setFirstContacts(boolean state) {
        int size = rungs.size;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Slots 8 to 11 of rung 0 follow the chain result; rung 0 must hold at least 12 slots.
     */
    private void setCoilContacts(boolean state) {
        for(int i = 8; i < 12; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Slots 12 and 13 of rung 0 also follow the chain result, so rung 0 must hold at least 14
     * slots.
     */
    private void setRoutineContacts(boolean state) {
        for(int i = 12; i <= 13; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(state);
        }
    }
}
