/*
 * Models a ladder-logic jump block as a single RungLine, in which slots 1 to 7 hold input
 * contacts, slots 8 to 13 are wires fed by their series result, and slot 0 is the output. In the
 * editor it draws those sub blocks, builds text labels for the touch position, and places a
 * selected contact tool into an empty line slot. During simulation, updateLayout energizes the
 * slots from the live contact states, and setScrollY evaluates the cached states to publish a jump
 * target through LandSpace globals. describeValue emits a generated function that starts or ends a
 * jump keyed by jumpGroup times 100 plus bitIndex. Selection state is copied to LandSpace in
 * onSelect and read back from LandSpace lists in onDeselect.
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

/**
 * Only one segment is created, and most methods index segments.get(0) directly, so contact, wire
 * and output slots all belong to that one RungLine.
 */
public class JumpSprite extends SubBlockBase {
    public Array<RungLine> segments;

    /**
     * Filled by containsPoint with the hit labels of each segment plus fixed captions;
     * getSubBlocks returns it outside comment mode.
     */
    private Array<LabeledPoint> labels;
    /**
     * Holds only the comment label, rebuilt on each containsPoint call and returned by
     * getSubBlocks in comment mode.
     */
    private Array<LabeledPoint> simLabels;

    /**
     * jumpGroup and bitIndex together identify the jump: the generated code uses jumpGroup * 100 +
     * bitIndex, and setScrollY publishes both values separately.
     */
    private int jumpGroup;
    private int bitIndex;
    /**
     * labelText is the formatted address, and displayText is the tag name or empty; every label
     * prefers displayText when it is not empty.
     */
    private String labelText;
    private String displayText;
    private LandSpace.TypeFile dataType;
    /**
     * Stays at its default of 0 until isContactTool sets it to 15 for a contact tool; no other
     * code in the class assigns it.
     */
    private float hitRange;

    public JumpSprite(TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int index) {
        super(region, startPosition, endPosition, index);

    }

    @Override
    protected void initLayout() {
        segments = new Array<RungLine>();
        // The RungLine receives subBlockCount as it stands before the next line sets it to 1.
        segments.add(new RungLine(true, true, startPosition, endPosition, this.subBlockCount, region, true, false, true));
        this.subBlockCount = 1;
        // Slot 0 of the only segment is marked as a COMMENT sub object.
        segments.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        blockType = LandSpace.SubObj.JMP;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<>();
        simLabels = new Array<>();
        dataType = LandSpace.TypeFile.INT;
        jumpGroup = 1;
        bitIndex = 0;
        // The initial reference is INT, group 1, index 0, formatted with the last flag false;
        // loadFromLandSpace later formats the address with true.
        labelText = ArduinoCodeGen.formatAddress(
                dataType,
                jumpGroup,
                0,
                false
        );
        // An empty displayText makes formatLabel and containsPoint fall back to labelText.
        displayText = "";
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public int findSubBlock(int solenoidY, int word, int letter) {
        int subLetter = 0;
        if (word != 0) {
            subLetter = segments.get(solenoidY).getWord(word);
        } else {
            switch (letter) {
                case 1:
                    subLetter = LadderLogic.toFileCode(dataType);
                    break;
            }
        }
        return subLetter;
    }

    @Override
    public void setSubBlockValue(int solenoidY, int word, float num) {
        for (int i = 1; i < 8; i++) {
            switch (segments.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(
                            segments.get(0).subBlocks.get(i).fileType,
                            segments.get(0).subBlocks.get(i).column,
                            segments.get(0).subBlocks.get(i).row,
                            true,
                            solenoidY,
                            word);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(dataType, jumpGroup, bitIndex, false, solenoidY, word);
    }

    @Override
    public int countSubBlocks(int solenoidY, int word, int letter) {
        int subNum = 0;
        if (word != 0) {
            subNum = segments.get(solenoidY).getBit(word);
        } else if (letter == 1) {
            subNum = jumpGroup;
        }
        return subNum;
    }

    @Override
    public int getSubBlockState(int solenoidY, int word, int letter) {
        int subValue = 0;
        if (word != 0) {
            subValue = segments.get(solenoidY).getBitEnabled(word);
        } else if (letter == 1) {
            subValue = bitIndex;
        }
        return subValue;
    }

    @Override
    public void clearSubBlock(int solenoidY, int word) {
    }

    @Override
    public void removeSubBlock(int wireY, int word) {
        // Delegates to the segment's activateSubBlock for the given word.
        segments.get(wireY).activateSubBlock(word);
    }

    @Override
    public void toggleSubBlock(int wireY, int word) {

    }

    @Override
    public boolean resetSubBlock(int wireCenterY) {
        return false;
    }

    @Override
    public void isConnectable(int index, int word) {
        // word 0 is the block itself rather than one of its sub blocks
        if (word == 0) {
            if (LandSpace.commentPending) {
                // The flag is cleared before the text is set, so the next call with word 0 loads
                // the address instead of reapplying the comment.
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadFromLandSpace();
            }
        } else {
            segments.get(index).resetSubBlock(word);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for (int i = 0; i < segments.size; i++) {
            for (LadderElementSprite subBlock : segments.get(i).subBlocks) {
                subBlock.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public boolean containsPoint(float touchX, float touchY) {
        simLabels.clear();
        //comment
        simLabels.add(new LabeledPoint(
                6,
                ArduinoCodeGen.toScreenPosition(touchX, touchY, commentBackground.getPosition()),
                "/* " + wrappedText + " */"
        ));

        labels.clear();
        int length = segments.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                // Only segments whose collectHits reports a hit add their hit labels.
                if (segments.get(i).collectHits(touchX, touchY)) {
                    labels.addAll(segments.get(i).getHits());
                }
            }
        }

        // Each caption is offset from a segment reference point; for example, JMP sits 2 left of
        // and 5 below point 9.
        Vector2 sub5Point = segments.get(0).getPoint(9, touchX, touchY);
        sub5Point.x -= 2.0f;
        sub5Point.y -= 5.0f;
        labels.add(new LabeledPoint(
                0, new Vector2(sub5Point.x, sub5Point.y),
                "JMP"
        ));

        Vector2 sub2Point = segments.get(0).getPoint(9, touchX, touchY);
        sub2Point.x -= 44.0f;
        sub2Point.y -= 40.0f;
        labels.add(new LabeledPoint(
                3, new Vector2(sub2Point.x, sub2Point.y),
                "Jump"
        ));
        // The first label got its own Vector2 copy, so moving sub2Point again places Reference Bit
        // at point 9 minus 44 in x and minus 70 in y without shifting Jump.
        sub2Point.y -= 30.0f;
        labels.add(new LabeledPoint(
                3, new Vector2(sub2Point.x, sub2Point.y),
                "Reference Bit"
        ));

        Vector2 sub3Point = segments.get(0).getPoint(8, touchX, touchY);
        sub3Point.x -= 38.0f;
        sub3Point.y -= 45.0f;
        labels.add(new LabeledPoint(
                5, new Vector2(sub3Point.x, sub3Point.y),
                "EN"
        ));

        // The address or tag text sits 30 right of and 70 below point 11.
        Vector2 LedPoint = segments.get(0).getPoint(11, touchX, touchY);
        LedPoint.x += 30.0f;
        LedPoint.y -= 70.0f;


        //if text is not empty then show display text
        if (!displayText.equals("")) {
            labels.add(new LabeledPoint(
                    4, new Vector2(LedPoint.x, LedPoint.y),
                    displayText
            ));
        }
        else
        {
            labels.add(new LabeledPoint(
                    4, new Vector2(LedPoint.x, LedPoint.y),
                    labelText
            ));
        }
        return true;
    }

    @Override
    public Vector2 getPointAt(float touchX, float touchY) {
        Vector2 subLocation = new Vector2(-1, -1);
        int length = segments.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                float con = segments.get(i).indexContaining(touchX, touchY);
                if (con != -1) {
                    subLocation.x = i;
                    subLocation.y = con;
                    break;
                }
            }
        }
        return subLocation;
    }

    @Override
    public Vector2 getCornerPoint(float touchX, float touchY) {
        Vector2 subLocation = new Vector2(-1, -1);

        int length = segments.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                float con = segments.get(i).indexNear(touchX, touchY);
                if (con != -1) {
                    subLocation.x = i;
                    subLocation.y = con;
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            default:
                        }
                    }
                    break;
                }
            }
        }
        return subLocation;
    }

    @Override
    public float getStart(int index) {
        return 0;
    }

    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int rungCount) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = rungCount;
        final int length = segments.size;
        if (segments.size > 0) {
            for (int i = 0; i < length; i++) {
                segments.get(i).reposition(startPosition, endPosition, i);
            }
        }

        // The comment background is shifted right by one scaleFactor; for example, a scaleFactor
        // of 2 moves it 2 units right of the block's ends.
        commentBackground.setPositions(
                new Vector2(startPosition.x + LandSpace.scaleFactor*1.0f, startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor*1.0f, endPosition.y));
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    // in comment mode only the comment label is shown
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? simLabels : labels;
    }

    @Override
    public void updateLayout(float delta,
                             boolean cycle,
                             float touchX,
                             float touchY,
                             int rungIndex,
                             boolean jumpDetected) {
        if (jumpDetected) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setOutputs(true);
                updateContacts();
            } else {
                setOutputs(false);
            }
        }

        for (RungLine segment : segments) {
            segment.resetSubBlocks();

        }

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            // postEditAction records ADD before the placement test, even if nothing ends up
            // placed.
            LandSpace.postEditAction = LandSpace.editAction;

            // isContactTool runs first in this chain, so hitRange is already 15 when it is
            // compared; touchX must lie strictly between 0.6 and 15.
            if (isContactTool()
                    && cycle
                    && !LandSpace.touchLocked
                    && touchX < hitRange
                    && touchX > 0.6f) {
                // lP picks the sub block inside segment mP, and both must be non-negative before
                // any slot is read.
                int lP = indexAtY(touchX);
                int mP = subBlockIndexAt(touchY);

                // Only an empty slot accepts a tool, and only a LINE slot receives it, as an INPUT
                // contact at address 0, 0; the placement is recorded in LandSpace.
                if (lP > -1 && mP > -1 && segments.get(mP).subBlocks.get(lP).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                    if (segments.get(mP).subBlocks.get(lP).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                        segments.get(mP).subBlocks.get(lP).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                        LandSpace.placedTool = LandSpace.selectedTool;

                        LandSpace.selectedLine = rungIndex;
                        LandSpace.placedLine = mP;
                        LandSpace.placedColumn = lP;
                    }
                    // Any empty slot under the touch ends the ADD action and flags a layout
                    // change, even when the slot is not a LINE and nothing was placed.
                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }
    }

    /**
     * Returns true for the four contact kinds and, as a side effect, sets hitRange to 15; other
     * tools leave hitRange unchanged.
     */
    public boolean isContactTool() {
        boolean isContact = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15.0f;
                isContact = true;
                break;
            default:
                break;
        }
        return isContact;
    }

    /**
     * Copies the second operand's original word and index into LandSpace's selection and into this
     * block. dataType is read from selectedFileType only after the lookup on the operand's file
     * has run.
     */
    private void loadFromLandSpace() {
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        dataType = LandSpace.selectedFileType;
        jumpGroup = LandSpace.op2WordOrig;
        bitIndex = LandSpace.op2IndexOrig;
        labelText = ArduinoCodeGen.formatAddress(
                dataType,
                jumpGroup,
                bitIndex,
                true
        );
        displayText = LandSpace.selectedAddressText;

        // Updates every segment and refreshes displayText from the tag table.
        clearSubBlocks();
    }
    /**
     * Evaluates slots 1 to 7 as a series AND from left to right, and each slot's energized flag
     * shows whether power reaches it. For example, an active NO in slot 1 followed by an active NC
     * in slot 2 gives true, then false, and false for slots 3 to 7. Once solBoolean turns false it
     * stays false, and a non-contact slot simply receives the current value.
     */
    private void updateContacts() {
        boolean solBoolean = true;
        // for each contact check value and direction
        for (int i = 1; i < 8; i++) {
            switch (segments.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!segments.get(0).subBlocks.get(i).checkActiveNow()) {
                        solBoolean = false;
                    }
                    break;
                case NC:
                    if (segments.get(0).subBlocks.get(i).checkActiveNow()) {
                        solBoolean = false;
                    }
                    break;
                // Of the four state combinations, only checkActiveNow true with getActiveNow false
                // is not listed, so that is the one case that lets power pass.
                case RISING:
                    boolean currentState = segments.get(0).subBlocks.get(i).getActiveNow();
                    boolean lastState = segments.get(0).subBlocks.get(i).checkActiveNow();
                    if ((!lastState && currentState) || (lastState && currentState)
                            || (!lastState && !currentState)) {
                        solBoolean = false;
                    }
                    break;
                // Only checkActiveNow false with getActiveNow true lets power pass here.
                case FALLING:
                    currentState = segments.get(0).subBlocks.get(i).getActiveNow();
                    lastState = segments.get(0).subBlocks.get(i).checkActiveNow();
                    if ((lastState && !currentState) || (lastState && currentState)
                            || (!lastState && !currentState)) {
                        solBoolean = false;
                    }
                    break;
            }
            segments.get(0).subBlocks.get(i).setEnergized(solBoolean);
        }
        // Wires 8 to 11 and 12 to 13 all take the final series result.
        setMiddleContacts(solBoolean);
        setTailContacts(solBoolean);
    }
    /**
     * Sets slot 0 of every segment.
     */
    private void setOutputs(boolean setTrue) {
        int length = segments.size;
        if (length > 0) {
            for (int j = 0; j < length; j++) {
                segments.get(j).subBlocks.get(0).setEnergized(setTrue);
            }
        }
    }

    /**
     * Uses Vector3.equals, so all three components must match exactly. The scan runs to the end
     * without stopping early, and an empty list gives true.
     */
    private boolean isUniquePosition(Array<Vector3> positions, Vector3 toAdd) {
        int pSize = positions.size;
        boolean unique = true;
        if (pSize > 0) {
            for (int i = 0; i < pSize; i++) {
                if (toAdd.equals(positions.get(i))) {
                    unique = false;
                }
            }
        }
        return unique;
    }

    private void setMiddleContacts(boolean setTrue) {
        // Covers slots 8, 9, 10 and 11.
        for (int i = 8; i < 12; i++) {
            segments.get(0).subBlocks.get(i).setEnergized(setTrue);
        }
    }

    private void setTailContacts(boolean setTrue) {
        // Covers slots 12 and 13 inclusive.
        for (int i = 12; i <= 13; i++) {
            segments.get(0).subBlocks.get(i).setEnergized(setTrue);
        }
    }

    @Override
    public String formatLabel(int solenoidNum, int pinNum, int subLabel) {
        String fLabel = "";
        if (pinNum != 0) {
            fLabel = segments.get(solenoidNum).getNameTag(pinNum);
        } else {
            switch (subLabel) {
                case 1:
                    if (!displayText.equals("")) {
                        fLabel = displayText;
                    } else {
                        fLabel = labelText;
                    }
                    break;
            }
        }
        return fLabel;
    }

    @Override
    public String describeValue(int solindex, int subindex, float value) {

        // This builds one generated function per block, named jmpR<solindex>r<subindex>. Its
        // prototype goes into LandSpace.prototypeCode, its body into LandSpace.functionCode, and only
        // the call line is returned to the caller. If inJump is set and the code matches, the
        // generated code ends the jump. Otherwise it evaluates the contacts into eF and, when eF
        // is true, starts this jump.
        StringBuilder solenoidLogic = new StringBuilder();
        StringBuilder driverLogic = new StringBuilder();
        StringBuilder callerLines = new StringBuilder();
        Array<Vector3> alreadyFound = new Array<>();
        Array<String> soleVentList = new Array<>();
        Array<String> extraVars = new Array<>();
        String combinedString = new String();

        // Only ARDUINO writes a header, prototype and call line; for any other target language the
        // returned string is empty.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // For example, solindex 2 and subindex 5 give the function jmpR2r5.
                driverLogic.append("void jmpR" + solindex + "r" + subindex + "(){");
                LandSpace.prototypeCode.append("void jmpR" + solindex + "r" + subindex + "();");
                LandSpace.prototypeCode.append("\n");
                callerLines.append("\tjmpR" + solindex + "r" + subindex + "();");

                break;
        }

        driverLogic.append(" \n");
        for (int subBlocks = 1; subBlocks < 8; subBlocks++) {
            boolean hitVarProcess = false;

            // Only the four contact kinds in slots 1 to 7 add terms to the condition.
            switch (segments.get(0).subBlocks.get(subBlocks).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    hitVarProcess = true;
                    break;
                default:
                    hitVarProcess = false;
                    break;
            }

            if (hitVarProcess) {

                // This local dataType hides the field inside the loop, so the contact's own file
                // type is used and not the jump's.
                LandSpace.TypeFile dataType = segments.get(0).subBlocks.get(subBlocks).fileType;
                char letter = LadderLogic.toFileLetter(dataType);
                int typeCode = LadderLogic.toFileCode(dataType);
                int eqIndex = segments.get(0).subBlocks.get(subBlocks).column;
                int subIndex = segments.get(0).subBlocks.get(subBlocks).row;
                boolean varNeeded = false;

                switch (segments.get(0).subBlocks.get(subBlocks).subObj) {

                    case NO:
                        // alreadyFound and soleVentList gain entries in the same step, so index i
                        // refers to the same contact in both lists. A repeated address is declared
                        // once but still adds a term each time it appears.
                        if (isUniquePosition(alreadyFound, new Vector3(typeCode, eqIndex, subIndex))) {

                            alreadyFound.add(new Vector3(typeCode, eqIndex, subIndex));
                            //add unique vars here
                            varNeeded = true;
                        }

                        // The name is the file letter, the column, an underscore and the row; for
                        // example, column 3 and row 2 give the letter followed by 3_2.
                        combinedString = letter + "" + eqIndex + "_" + subIndex;
                        if (varNeeded) {
                            soleVentList.add(combinedString);
                        }

                        //push proper value logic
                        if (solenoidLogic.length() > 0) {
                            solenoidLogic.append(" &");
                        }
                        solenoidLogic.append(" " + combinedString);
                        break;

                    case NC:
                        // NO and NC share the key (typeCode, column, row), so both read one
                        // variable and NC only negates it.
                        if (isUniquePosition(alreadyFound, new Vector3(typeCode, eqIndex, subIndex))) {

                            alreadyFound.add(new Vector3(typeCode, eqIndex, subIndex));
                            //add unique vars here
                            varNeeded = true;
                        }

                        // push proper value logic
                        combinedString = letter + "" + eqIndex + "_" + subIndex;

                        if (varNeeded) {
                            soleVentList.add(combinedString);
                        }

                        if (solenoidLogic.length() > 0) {
                            solenoidLogic.append(" &");
                        }
                        solenoidLogic.append(" !" + combinedString);
                        break;

                    case RISING:
                        // An edge contact is keyed by the slot code from getSlotCode and not by
                        // typeCode, so it gets its own variable with the suffix rs, separate from
                        // a plain contact on the same address.
                        int sc = LadderLogic.getSlotCode(typeCode, true);

                        if (isUniquePosition(alreadyFound, new Vector3(sc, eqIndex, subIndex))) {

                            alreadyFound.add(new Vector3(sc, eqIndex, subIndex));
                            //add unique vars here
                            varNeeded = true;
                        }

                        // push proper value logic
                        combinedString = letter + "" + eqIndex + "_" + subIndex + "rs";

                        if (varNeeded) {
                            soleVentList.add(combinedString);
                        }

                        if (solenoidLogic.length() > 0) {
                            solenoidLogic.append(" &");
                        }
                        solenoidLogic.append(" " + combinedString);
                        break;

                    case FALLING:
                        // Falling edges use getSlotCode with false and the suffix fl.
                        sc = LadderLogic.getSlotCode(typeCode, false);

                        if (isUniquePosition(alreadyFound, new Vector3(sc, eqIndex, subIndex))) {

                            alreadyFound.add(new Vector3(sc, eqIndex, subIndex));
                            //add unique vars here
                            varNeeded = true;
                        }

                        // push proper value logic
                        combinedString = letter + "" + eqIndex + "_" + subIndex + "fl";

                        if (varNeeded) {
                            soleVentList.add(combinedString);
                        }

                        if (solenoidLogic.length() > 0) {
                            solenoidLogic.append(" &");
                        }
                        solenoidLogic.append(" " + combinedString);
                        break;
                }
            }
        }

        //combine pushed value logic into value op logic
        if (solenoidLogic.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    solenoidLogic.insert(0, "bool eF = ");
                    solenoidLogic.append(";");
                }
                break;
            }

            extraVars.add(solenoidLogic.toString());
        } else {

            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    solenoidLogic.append("bool eF = true;");
                }
                break;
            }

            extraVars.add(solenoidLogic.toString());
        }// end value process

        //process output vars

        driverLogic.append(" \n");
        // While a jump is active, it ends only when jumpCode equals this block's code, and another
        // block's code leaves it running.
        driverLogic.append("\tif(" + "inJump" + "){\n");
        // The jump code is jumpGroup times 100 plus bitIndex. For example, group 1 and bit 0 give
        // 100, and group 3 and bit 12 give 312. The same code must appear again where jumpCode is
        // set below.
        driverLogic.append("\t\tif(" + "jumpCode " + "== " + String.valueOf(jumpGroup * 100 + bitIndex)  + "){\n");
        driverLogic.append("\t\t\t" + "inJump" + " = false;\n");
        driverLogic.append("\t\t\t" + "jumpCode " + "= -1;\n");
        // solindex values above 16 set a numbered flag, so 18 gives labelEnabledInt2; 16 or less
        // set labelEnabled.
        if (solindex > 16){
            driverLogic.append("\t\t\t" + "labelEnabledInt" +  String.valueOf(solindex - 16) + " = true;\n");
        }
        else{
            driverLogic.append("\t\t\t" + "labelEnabled" + " = true;\n");
        }
        driverLogic.append("\t\t}\n");
        driverLogic.append("\t}\n");
        driverLogic.append("\telse{\n");

        // Declarations follow alreadyFound order, and the matching name comes from soleVentList at
        // the same index.
        int length = alreadyFound.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {

                int refSlotCode = (int)alreadyFound.get(i).x;
                int eqVar = (int) alreadyFound.get(i).y;
                int ventVar = (int) alreadyFound.get(i).z;

                driverLogic.append("\t\t");
                switch (LandSpace.targetLanguage) {

                    case ARDUINO: {
                        driverLogic.append("bool " + soleVentList.get(i) + " = getBitWord(" + refSlotCode + ", " + eqVar + ", " + ventVar + ");");
                    }
                    break;
                    // The MICROPYTHON form has no type and no trailing semicolon.
                    case MICROPYTHON: {

                        driverLogic.append(soleVentList.get(i) + " = getBitWord(" + refSlotCode + ", " + eqVar + ", " + ventVar + ")");

                    }
                    break;
                }

                driverLogic.append("\n");
            }
        }

        // extraVars holds exactly one entry, the eF statement, which must follow the declarations
        // it reads.
        length = extraVars.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                driverLogic.append("\t\t");
                driverLogic.append(extraVars.get(i));
                driverLogic.append("\n");
            }
        }

        driverLogic.append("\t\tif(" + "eF" + "){\n");
        driverLogic.append("\t\t\t" + "jumpCode " + "= " + String.valueOf(jumpGroup * 100 + bitIndex)  + ";\n");
        driverLogic.append("\t\t\t" + "inJump" + " = true;\n");
        driverLogic.append("\t\t}\n");
        driverLogic.append("\t}\n");
        driverLogic.append("}\n");

        // The whole function goes into the shared function buffer, while the caller receives only
        // the call line.
        LandSpace.functionCode.append(driverLogic.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return callerLines.toString();
    }

    @Override
    public void setScrollY(float scrolls) {
        if (!LandSpace.jumpActive) {
            boolean solBoolean = true;
            // for each contact check value and direction
            for (int i = 1; i < 8; i++) {
                switch (segments.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!segments.get(0).subBlocks.get(i).checkActiveCached()) {
                            solBoolean = false;
                        }
                        break;
                    case NC:
                        if (segments.get(0).subBlocks.get(i).checkActiveCached()) {
                            solBoolean = false;
                        }
                        break;
                    // As in updateContacts, only cached checkActive true with getActive false lets
                    // power pass.
                    case RISING:
                        boolean currentState = segments.get(0).subBlocks.get(i).getActiveCached();
                        boolean lastState = segments.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!lastState && currentState) || (lastState && currentState)
                                || (!lastState && !currentState)) {
                            solBoolean = false;
                        }
                        break;
                    // Only cached checkActive false with getActive true lets power pass.
                    case FALLING:
                        currentState = segments.get(0).subBlocks.get(i).getActiveCached();
                        lastState = segments.get(0).subBlocks.get(i).checkActiveCached();
                        if ((lastState && !currentState) || (lastState && currentState)
                                || (!lastState && !currentState)) {
                            solBoolean = false;
                        }
                        break;
                }
            }

            // The target is published through LandSpace globals, and jumpPending marks the scan on
            // which the jump begins.
            if (solBoolean) {
                LandSpace.jumpGroup = jumpGroup;
                LandSpace.jumpBit = bitIndex;
                LandSpace.jumpActive = true;
                LandSpace.jumpPending = true;
            }
        }
    }

    @Override
    public void clearSubBlocks() {
        int length = segments.size;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                segments.get(i).updateAll();
            }
        }
        refreshText();
    }

    public void refreshText() {
        // displayText becomes the tag name when this reference has a bit tag, read with getName
        // right after the check; otherwise it is empty, so the labels fall back to labelText.
        if (LandSpace.ladderData.hasBitTag(dataType, jumpGroup, bitIndex)) {
            displayText = LandSpace.ladderData.getName();
        } else {
            displayText = "";
        }
    }

    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();

        ArduinoCodeGen.addRecord(
                dataType,
                jumpGroup,
                bitIndex,
                displayText,
                labelText,
                false,
                0.0f,
                (short) 0
        );

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        final int solenoidCount = segments.size;
        if (solenoidCount > 0) {
            for (int i = 0; i < solenoidCount; i++) {
                // The segment saves are added to LandSpace.savedRungs, which is not cleared
                // here.
                LandSpace.savedRungs.add(segments.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        final int solenoidCount = segments.size;
        final int solSaveCount = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        if (solenoidCount > 0 && solenoidCount == solSaveCount) {
            for (int i = 0; i < solenoidCount; i++) {
                segments.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        // Element 0 of each saved list must exist, because the reference is read from it whatever
        // the counts above were.
        dataType = LandSpace.savedTypes.get(0);
        jumpGroup = LandSpace.savedWords.get(0);
        bitIndex = LandSpace.savedBits.get(0);
        displayText = LandSpace.nameTags.get(0);
        labelText = LandSpace.variableAddresses.get(0);

        // Updates the segments and recomputes displayText from the tag table for the restored
        // reference.
        clearSubBlocks();
    }
}
