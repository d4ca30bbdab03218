/*
 * Simulates a ladder-logic multiply instruction and generates Arduino code for it: the block is
 * drawn as three RungLine rows, and fields hold a destination and two source operands, where B can
 * be a constant. When updateLayout runs while shown in simulation mode, evaluateRung works out
 * conduction through contact slots 1 to 7 of the first row and energizes the later slots.
 * setScrollY repeats that scan on cached contact states and writes A * B into the destination.
 * Operand choices are copied in from static LandSpace fields by loadOperands, and onSelect and
 * onDeselect save and restore through LandSpace lists. Most inputs arrive through that shared
 * static state, so it must be set before these calls.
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
 * The operand accessors (countSubBlocks, getSubBlockState, findSubBlock, formatLabel, getStart,
 * resetSubBlock) use type 0 for the destination, 1 for source A and 2 for source B when selectArea
 * is 0; a nonzero selectArea goes to a slot of the row given by the first argument.
 */
public class MultiplyBlock extends SubBlockBase {

    /**
     * Three rows. In row 0, slot 0 is the comment slot, slots 1 to 7 hold contacts, and slots 8 to
     * 13 show the energized state. Slots 8 to 11 of rows 1 and 2 also show that state.
     */
    public Array<RungLine> subBlocks;
    /**
     * Rebuilt on every containsPoint call; getSubBlocks returns debugLabels in comment mode and
     * labels otherwise.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> debugLabels;

    /**
     * Set to 15 inside canPlaceContact, which runs earlier in the same condition in updateLayout,
     * so it already holds that value when y is compared with it.
     */
    private float dragLimit;
    /**
     * Each operand is an address (file type, word index, bit), a user name (empty when none) and a
     * default label built from the address, which is the fallback when the name is empty.
     */
    private LandSpace.TypeFile destType;
    private int destIndex, destBit;
    private String destLabel, destDefaultLabel;
    private LandSpace.TypeFile srcAType;
    private int srcAIndex, srcABit;
    private String srcALabel, srcADefaultLabel;
    private LandSpace.TypeFile srcBType;
    private int srcBIndex, srcBBit;
    private String srcBLabel, srcBDefaultLabel;
    /**
     * When true, B is taken from constantValue and the srcB address is skipped in simulation, code
     * output and address registration; onSelect still records it.
     */
    private boolean usesConstant;
    private float constantValue;

    public MultiplyBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas resource, Vector2 start, Vector2 end, int xOffset) {
        super(resource, start, end, xOffset);
    }
    /**
     * The first row is built with the first flag true and its slot 0 marked COMMENT; the next two
     * rows get running counts 1 and 2. The default operands are INT words 0, 1 and 2 at bit 0,
     * with empty user names, so the formatted default labels are shown.
     */
    @Override
    protected void initLayout() {

        subBlocks = new Array<RungLine>();
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount += 1;
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount += 1;

        blockType = LandSpace.SubObj.MUL;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<LabeledPoint>();
        debugLabels = new Array<LabeledPoint>();

        destType = LandSpace.TypeFile.INT;
        destIndex = 0;  destBit = 0;
        // The default label is formatted with bit 0 whatever destBit holds.
        destDefaultLabel = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
        destLabel = "";

        srcAType = LandSpace.TypeFile.INT;
        srcAIndex = 1;  srcABit = 0;
        srcADefaultLabel = ArduinoCodeGen.formatAddress(srcAType, srcAIndex, 0, false);
        srcALabel = "";

        srcBType = LandSpace.TypeFile.INT;
        srcBIndex = 2;  srcBBit = 0;
        srcBDefaultLabel = ArduinoCodeGen.formatAddress(srcBType, srcBIndex, 0, false);
        srcBLabel = "";

        usesConstant = false;
        constantValue = 0;

        text = "";
        // wrappedText must be recomputed whenever text changes, because containsPoint shows
        // wrappedText, not text.
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }
    /**
     * Updates energizing from the simulation state, then, in ADD edit mode, places the selected
     * contact tool into an empty slot under the cursor.
     */
    @Override
    public void updateLayout(float delta, boolean inRung, float y, float x, int tempOffset, boolean showing) {

        // In simulation the input slots are energized and the rung is evaluated; in any other menu
        // action the inputs are cleared. Nothing is changed here when the block is not showing.
        if(showing) {
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setInputs(true);
                evaluateRung();
            } else {
                setInputs(false);
            }


        }
        // Runs on every call, showing or not, before any placement is tried.
        for(RungLine s: subBlocks) {
            s.resetSubBlocks();
        }

        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;

            // Placement needs a contact tool, a pointer inside the rung, no drag in progress, and
            // y strictly between 0.6 and dragLimit (15). Because canPlaceContact comes first, a
            // non-contact tool stops the check before dragLimit is read.
            if (canPlaceContact() && inRung && !LandSpace.dragging && y < dragLimit && y > 0.6f) {

                int index = indexAtY(y);
                int subBlockAt = subBlockIndexAt(x);
                // Both lookups return -1 when nothing is hit, and either miss stops the placement.
                if (index > -1 && subBlockAt > -1) {
                    if (subBlocks.get(subBlockAt).subBlocks.get(index).getSubObj().equals(LandSpace.SubObj.NOTHING)) {

                        // Only a slot that is empty and drawn as a plain line receives the
                        // contact. An empty slot of another line kind still ends the ADD action
                        // below, with nothing placed.
                        if (subBlocks.get(subBlockAt).subBlocks.get(index).getLineObj().equals(LandSpace.SubLineObj.LINE)) {

                            // A new contact always starts on the INPUT file at word 0, bit 0; the
                            // address is chosen afterwards.
                            subBlocks.get(subBlockAt).subBlocks.get(index).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = tempOffset;

                            LandSpace.placedLine = subBlockAt;
                            LandSpace.placedColumn = index;
                        }

                        // Reached for any empty slot, so a click on an empty non-line slot also
                        // leaves ADD mode.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }
    /**
     * Contacts are ANDed from left to right. Each slot is energized with the running result, so
     * once a slot fails, it and every later slot show off. Example: slot 1 NO and active stays on,
     * slot 2 NC and active turns off, and slots 3 to 7 then show off too. A slot holding no
     * contact type leaves the result unchanged.
     */
    private void evaluateRung() {
        boolean stage = true;
        for (int i = 1; i < 8; i++) {

            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!subBlocks.get(0).subBlocks.get(i).checkActiveNow())
                        stage = false;

                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(i).checkActiveNow())
                        stage = false;

                    break;
                case RISING:
                    boolean last = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean now = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    // Of the four combinations, only now true with last false keeps the stage,
                    // which is a rising edge.
                    if((!now && last) || (now && last) || (!now && !last))
                        stage = false;

                    break;
                case FALLING:
                    boolean prev = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean cur = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    // Only cur false with prev true keeps the stage, which is a falling edge.
                    if((cur && !prev) || (cur && prev) || (!cur && !prev))
                        stage = false;

                    break;
            }
            subBlocks.get(0).subBlocks.get(i).setEnergized(stage);
        }
        // With no contacts in slots 1 to 7, stage stays true, so the output slots show energized.
        setStageBits(stage);
        setTailBits(stage);
    }
    // Scans the contacts of the first line and, when they conduct, stores A * B in the destination.
    @Override
    public void setScrollY(float delta) {
        // While paused, nothing is scanned or written. The scan matches evaluateRung but uses the
        // cached states and sets no energizing.
        if(!LandSpace.simulationPaused) {
            boolean stage = true;
            for (int i = 1; i < 8; i++) {

                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(i).checkActiveCached())
                            stage = false;

                        break;
                    case NC:
                        if (subBlocks.get(0).subBlocks.get(i).checkActiveCached())
                            stage = false;

                        break;
                    case RISING:
                        boolean scanLast = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean scanNow = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if((!scanNow && scanLast) || (scanNow && scanLast) || (!scanNow && !scanLast))
                            stage = false;

                        break;
                    case FALLING:
                        boolean scanPrev = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean scanCur = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if((scanCur && !scanPrev) || (scanCur && scanPrev) || (!scanCur && !scanPrev))
                            stage = false;

                        break;
                }
            }
            // The destination is written only while the rung conducts; otherwise it keeps its last
            // value.
            if(stage) {
                float valueA = LandSpace.ladderData.readValue(srcAType, srcAIndex, srcABit);
                float valueB;
                if(usesConstant) {
                    // LandSpace records whether the last B operand was a constant, and its file
                    // type when it was not.
                    LandSpace.lastOperandConstant = true;
                    valueB = constantValue;
                } else {
                    LandSpace.lastOperandConstant = false;
                    LandSpace.lastOperandType = srcBType;
                    valueB = LandSpace.ladderData.readValue(srcBType, srcBIndex, srcBBit);
                }
                // Example: A = 3 and B = 4 write 12 to the destination address; the value passed
                // is a float whatever destType is.
                LandSpace.ladderData.writeValue(destType, destIndex, destBit, valueB * valueA);
            }
        }
    }
    /**
     * selectArea 0 addresses the block itself: a pending comment is applied and its flag cleared,
     * otherwise the operands are loaded. Any other area resets that slot in the row given by
     * status.
     */
    @Override
    public void isConnectable(int status, int selectArea) {
        if(selectArea == 0) {
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            subBlocks.get(status).resetSubBlock(selectArea);
        }
    }
    /**
     * Copies the destination, A and B selections from LandSpace into this block. Each operand sets
     * displayFilter, selectedAddress and selectedElement before lookup, then reads selectedFileType and selectedAddressText, so these
     * steps must stay in this order per operand.
     */
    private void loadOperands() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        destType = LandSpace.selectedFileType;
        destIndex = LandSpace.op1WordOrig;
        destBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands take their default label from op1Label;
        // every other type formats it from the address with bit 0.
        switch(destType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                destDefaultLabel = LandSpace.op1Label;
                break;
            default:
                destDefaultLabel = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
                break;
        }
        // clearSubBlocks at the end calls refreshLabels, which replaces this with the name stored
        // for the address, or empty.
        destLabel = LandSpace.selectedAddressText;
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        srcAType = LandSpace.selectedFileType;
        srcAIndex = LandSpace.op2WordOrig;
        srcABit = LandSpace.op2IndexOrig;
        switch(srcAType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                srcADefaultLabel = LandSpace.op2Label;
                break;
            default:
                srcADefaultLabel = ArduinoCodeGen.formatAddress(srcAType, srcAIndex, 0, false);
                break;
        }
        srcALabel = LandSpace.selectedAddressText;
        // With a constant chosen, the third operand lookup is skipped, so the srcB fields keep
        // their previous address.
        if(LandSpace.useConstant1) {
            usesConstant = true;
            constantValue = LandSpace.constantA;
        } else {
            usesConstant = false;

            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            srcBType = LandSpace.selectedFileType;
            srcBIndex = LandSpace.op3WordOrig;
            srcBBit = LandSpace.op3IndexOrig;
            switch(srcBType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    srcBDefaultLabel = LandSpace.op3Label;
                    break;
                default:
                    srcBDefaultLabel = ArduinoCodeGen.formatAddress(srcBType, srcBIndex, 0, false);
                    break;
            }
            srcBLabel = LandSpace.selectedAddressText;
        }
        // Refreshes every row and then the three labels from the ladder data.
        clearSubBlocks();
    }
    /**
     * Nothing to toggle on this block.
     */
    @Override
    public void toggleSubBlock(int status, int selectArea) {

    }
    /**
     * Only type 2 (source B) reports whether it uses a constant; every other type returns false.
     */
    @Override
    public boolean resetSubBlock(int type) {
        boolean result = false;
        switch(type) {
            case 2:
                result = usesConstant;
                break;
        }
        return result;
    }
    /**
     * With selectArea nonzero, returns the bit of that slot in row section. Otherwise returns the
     * word index of the chosen operand, or 0 for an unknown type.
     */
    @Override
    public int countSubBlocks(int section, int selectArea, int type) {

        int result = 0;
        if(selectArea != 0) {
            result = subBlocks.get(section).getBit(selectArea);
        } else {
            switch(type) {
                case 0:
                    result = destIndex;
                    break;
                case 1:
                    result = srcAIndex;
                    break;
                case 2:
                    result = srcBIndex;
                    break;
            }
        }
        return result;
    }
    /**
     * Only type 2 has a constant, so other types return 0.
     */
    @Override
    public float getStart(int type) {
        float result = 0;
        switch(type) {
            case 2:
                result = constantValue;
            break;
        }
        return result;
    }
    /**
     * Returns either the slot's enabled flag or the operand bit, following the same selector rule
     * as countSubBlocks.
     */
    @Override
    public int getSubBlockState(int rung, int selectArea, int type) {

        int result = 0;
        if(selectArea != 0) {
            result = subBlocks.get(rung).getBitEnabled(selectArea);
        } else {
            switch(type) {
                case 0:
                    result = destBit;
                    break;
                case 1:
                    result = srcABit;
                    break;
                case 2:
                    result = srcBBit;
                    break;
            }
        }
        return result;
    }
    @Override
    public void clearSubBlock(int section, int selectArea) {

    }
    /**
     * Operand file types are returned as the numeric codes from LadderLogic.toFileCode.
     */
    @Override
    public int findSubBlock(int section, int selectArea, int type) {
        int result = 0;
        if(selectArea != 0) {
            result = subBlocks.get(section).getWord(selectArea);
        } else {
            switch (type) {
                case 0:
                    result = LadderLogic.toFileCode(destType);
                    break;
                case 1:
                    result = LadderLogic.toFileCode(srcAType);
                    break;
                case 2:
                    result = LadderLogic.toFileCode(srcBType);
                    break;
            }
        }
        return result;
    }
    /**
     * Returns (row, slot) for the first row whose slot contains the point, checking rows in order,
     * or (-1, -1) when none does or there are no rows.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 result = new Vector2(-1f, -1f);
        int count = subBlocks.size;
        if(count <= 0) {

        } else {

            for (int i = 0; i < count; i++) {
                float ret = subBlocks.get(i).indexContaining(x, y);
                if (ret != -1) {
                    result.x = i;
                    result.y = ret;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Returns (row, slot) of the first row with a slot near the point, or (-1, -1).
     */
    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 select = new Vector2(-1f, -1f);
        int count = subBlocks.size;
        if(count <= 0) {

        } else {
            for (int i = 0; i < count; i++) {
                float index = subBlocks.get(i).indexNear(x, y);
                if (index != -1) {
                    select.x = i;
                    select.y = index;
                    // In row 0, a selected coil-like or sub-rung object is changed to RUNG.
                    if(i == 0) {
                        switch (LandSpace.selectedObj) {
                            case LATCH:
                            case UNLATCH:
                            case NEGATE_COIL:
                            case COIL:
                            case SUB_RUNG:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                        }
                    }
                    break;

                }
            }
        }
        return select;
    }
    /**
     * Only NO, NC, RISING and FALLING tools can go into this block.
     */
    public boolean canPlaceContact() {
        boolean result = false;
        switch(LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                dragLimit = 15f;
                result = true;
                break;
        }
        return result;
    }
    /**
     * Forwards to activateSubBlock on the given slot of row section.
     */
    @Override
    public void removeSubBlock(int section, int selectArea) {
        subBlocks.get(section).activateSubBlock(selectArea);
    }
    /**
     * getName takes no address, so each name is read right after the hasName call for that
     * operand. An operand without a name gets an empty label, which makes the display fall back to
     * the default label.
     */
    public void refreshLabels() {

        if(LandSpace.ladderData.hasName(destType, destIndex)) {
            destLabel = LandSpace.ladderData.getName();
        } else {
            destLabel = "";
        }
        if(LandSpace.ladderData.hasName(srcAType, srcAIndex)) {
            srcALabel = LandSpace.ladderData.getName();
        } else {
            srcALabel = "";
        }
        if(LandSpace.ladderData.hasName(srcBType, srcBIndex)) {
            srcBLabel = LandSpace.ladderData.getName();
        } else {
            srcBLabel = "";
        }
    }
    /**
     * With selectArea nonzero, returns the slot's name tag. Otherwise returns the operand's user
     * name when it is not empty, else its default address label; an unknown type gives an empty
     * string.
     */
    @Override
    public String formatLabel(int section, int selectArea, int type) {

        String result = "";
        if(selectArea != 0) {
            result = subBlocks.get(section).getNameTag(selectArea);
        } else {
            switch (type) {
                case 0:
                    result = (!destLabel.equals("")) ? destLabel :
                            destDefaultLabel;
                    break;
                case 1:
                    result = (!srcALabel.equals("")) ? srcALabel :
                            srcADefaultLabel;
                    break;
                case 2:
                    result = (!srcBLabel.equals("")) ? srcBLabel :
                            srcBDefaultLabel;
                    break;
            }
        }
        return result;
    }
    /**
     * Linear search using Vector3.equals, so the address triples must match exactly. An empty list
     * gives true.
     */
    private boolean isNewPoint(Array<Vector3> process, Vector3 value) {
        boolean result = true;
        int max = process.size;
        if(max > 0) {
            for(int i = 0; i < max; i++) {
                if(value.equals(process.get(i))) {
                    result = false;
                }
            }
        }
        return result;
    }
    /**
     * Appends a complete C function for this rung to LandSpace.functionCode and its prototype to
     * LandSpace.prototypeCode, and returns only the call text. Example: section 3 and selectArea 1
     * produce the function mulR3r1 and the call "if(!inJump) mulR3r1();".
     */
    @Override
    public String describeValue(int section, int selectArea, float args) {

        StringBuilder sb, body, comment;
        sb = new StringBuilder();
        body = new StringBuilder();
        comment = new StringBuilder();
        Array<Vector3> process = new Array<Vector3>();
        Array<String> names = new Array<String>();
        Array<String> logic = new Array<String>();
        String range = new String();
        switch(LandSpace.targetLanguage) {
            case ARDUINO:
                // method header:
                body.append("void mulR" + section + "r" + selectArea + "(){");
                // prototype:
                LandSpace.prototypeCode.append("void mulR" + section + "r" + selectArea +"();");
                LandSpace.prototypeCode.append("\n");
                // call instance:
                comment.append("\t");
                comment.append("if(!inJump)");
                comment.append("\n");
                comment.append("\t");
                comment.append("\t");
                comment.append("\t");
                comment.append("mulR" + section + "r" + selectArea +"();");
                break;
            // MICROPYTHON adds no header, prototype or call, so an empty string is returned for
            // it.
            case MICROPYTHON:
                break;
        }
        body.append(" \n");
        body.append(" \n");
        boolean latch;
        // Builds the conduction expression from the contacts in slots 1 to 7, joined with &, for
        // example "bool lineState = I0_1 & !I0_2rs".
        for(int i = 1; i < 8; i++) {

            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    latch = true;
                    break;
                default:
                    latch = false;
            }
            // Slots that hold no contact type are skipped, so they add nothing to the expression.
            if(latch) {
                LandSpace.TypeFile type =
                        subBlocks.get(0).subBlocks.get(i).fileType;
                char p = LadderLogic.toFileLetter(type);
                int code = LadderLogic.toFileCode(type);
                int word = subBlocks.get(0).subBlocks.get(i).column;
                int bit = subBlocks.get(0).subBlocks.get(i).row;
                boolean isNew = false;
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // process and names are appended together and only for a new address, so
                        // index i in both refers to the same point. A contact repeated at one
                        // address is read once but still appears twice in the expression.
                        isNew = isNewPoint(process, new Vector3((float)code, (float)word, (float)bit));
                        if(isNew) {
                            process.add(new Vector3((float)code, (float)word, (float)bit));
                        }
                        String nameNO = p + "" + word + "_" +bit;
                        if(isNew) {
                            names.add(nameNO);
                        }
                        if(sb.length() > 0) {
                            sb.append(" &");
                        }
                        sb.append(" " + nameNO);
                        break;
                    case NC:
                        isNew = isNewPoint(process, new Vector3((float)code, (float)word, (float)bit));
                        if(isNew) {
                            process.add(new Vector3((float)code, (float)word, (float)bit));
                        }
                        String nameNC = p + "" + word + "_" +bit;
                        if(isNew) {
                            names.add(nameNC);
                        }
                        if(sb.length() > 0) {
                            sb.append(" &");
                        }
                        sb.append(" !" + nameNC);
                        break;
                    case RISING:

                        // Edge contacts use the code from getSlotCode instead of the file code, so
                        // the edge and a plain contact on the same address count as different
                        // points.
                        int risingState = LadderLogic.getSlotCode(code, true);
                        isNew = isNewPoint(process, new Vector3((float)risingState, (float)word, (float)bit));
                        if(isNew) {
                            process.add(new Vector3((float)risingState, (float)word, (float)bit));
                        }
                        // The rs and fl suffixes keep edge variables separate from the plain bit
                        // variable; a rising contact at word 2, bit 5 becomes the letter followed
                        // by 2_5rs.
                        String nameRisingEdge = p + "" + word + "_" + bit + "rs";
                        if(isNew) {
                            names.add(nameRisingEdge);
                        }
                        if(sb.length() > 0) {
                            sb.append(" &");
                        }
                        sb.append(" " + nameRisingEdge);
                        break;
                    case FALLING:
                        int fallingState = LadderLogic.getSlotCode(code, false);
                        isNew = isNewPoint(process, new Vector3((float)fallingState, (float)word, (float)bit));
                        if(isNew) {
                            process.add(new Vector3((float)fallingState, (float)word, (float)bit));
                        }
                        String fallingEdge = p + "" + word + "_" + bit + "fl";
                        if(isNew) {
                            names.add(fallingEdge);
                        }
                        if(sb.length() > 0) {
                            sb.append(" &");
                        }
                        sb.append(" " + fallingEdge);
                        break;
                }
            }
        }
        // With no contacts, ARDUINO gets lineState = true, matching the simulation, where a rung
        // with no contacts conducts.
        if(sb.length() > 0) {
            switch(LandSpace.targetLanguage) {
                case ARDUINO:
                    sb.insert(0, "bool lineState = ");
                    sb.append(";");
                    break;
                case MICROPYTHON:
                    break;
            }
            logic.add(sb.toString());
        } else {
            switch(LandSpace.targetLanguage) {
                case ARDUINO:
                    sb.append("bool lineState = true;");
                    break;
                case MICROPYTHON:
                    break;
            }
            logic.add(sb.toString());
        }
        // Emits one declaration per unique point, in first-seen order, each reading its bit
        // through getBitWord(code, word, bit).
        int max = process.size;
        if(max > 0) {
            for(int i = 0; i < max; i++) {
                int code = (int)process.get(i).x;
                int n1 = (int)process.get(i).y;
                int n2 = (int)process.get(i).z;
                body.append("\t");
                switch(LandSpace.targetLanguage) {
                    case ARDUINO:
                        body.append("bool " + names.get(i) + " = " + "getBitWord" + "(" + code + ", " + n1 + ", " + n2 + ");");
                        break;
                    case MICROPYTHON:
                        body.append(names.get(i) + " = " + "getBitWord" + "(" + code + ", " + n1 + ", " + n2 + ")");
                        break;
                }
                body.append("\n");
            }
        }
        int rows = logic.size;
        if(rows > 0) {
            for (int i = 0; i < rows; i++) {
                body.append("\t");
                body.append(logic.get(i));
                body.append("\n");
            }
        }
        // Only ARDUINO gets the multiply body; for MICROPYTHON only the point declarations and the
        // empty logic line are written.
        switch(LandSpace.targetLanguage) {
            case ARDUINO:
                body.append("\n");
                body.append("\tif(lineState){\n");
                body.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(srcAType, srcAIndex, srcABit, true, false, false));
                if(usesConstant) {
                    // The constant is printed with String.valueOf, so 2 is written as 2.0.
                    body.append("\t\tfloat tempB = " + String.valueOf(constantValue) + ";\n");
                } else {
                    body.append("\t\tfloat tempB = " + ArduinoCodeGen.variableExpression(srcBType, srcBIndex, srcBBit, true, false, false));
                }
                body.append("\n");
                body.append("\t\ttempA *= tempB;\n");
                body.append("\n");
                // The float product is kept for REAL, cast to int32_t for DINT, and cast to
                // int16_t for any other type, which cuts off the fraction: 2.5 * 3 = 7.5 is stored
                // as 7.
                switch(destType) {
                    case REAL:
                        body.append("\t\t" + ArduinoCodeGen.variableExpression(destType, destIndex, destBit, false, true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        body.append("\t\t" + ArduinoCodeGen.variableExpression(destType, destIndex, destBit, false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    default:
                        body.append("\t\t" + ArduinoCodeGen.variableExpression(destType, destIndex, destBit, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                body.append("\t}\n");
                body.append("}\n");
                break;
            case MICROPYTHON:

                break;
        }
        // Two blank-ish lines separate this function from the next one in functionCode.
        LandSpace.functionCode.append(body.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return comment.toString();
    }
    /**
     * Passes every contact address (flag true) and the operand addresses (flag false) to
     * emitAddressForBoards for this section and selectArea. B is left out when it is a constant.
     */
    @Override
    public void setSubBlockValue(int section, int selectArea, float args) {
        for(int i = 1; i < 8; i++) {

            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType,
                            subBlocks.get(0).subBlocks.get(i).column,
                            subBlocks.get(0).subBlocks.get(i).row, true, section, selectArea);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(destType, destIndex, destBit, false, section, selectArea);
        ArduinoCodeGen.emitAddressForBoards(srcAType, srcAIndex, srcABit, false, section, selectArea);
        if(!usesConstant) {
            ArduinoCodeGen.emitAddressForBoards(srcBType, srcBIndex, srcBBit, false, section, selectArea);
        }
    }
    @Override
    public void refresh() {

    }
    /**
     * Draws every slot of every row; the comment background is drawn only in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {

        for(int i = 0; i < subBlocks.size; i++) {

            for ( LadderElementSprite s: subBlocks.get(i).subBlocks) {

                s.draw(batch);
            }
        }
        if(LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }
    // Moves the sub blocks and the comment background to the new positions.
    @Override
    public void reposition(Vector2 startPoint, Vector2 endPoint, int xOffset) {

        startPosition = startPoint;
        endPosition = endPoint;
        // Each row is repositioned with its own index as the row number.
        baseIndex = xOffset;
        int size = subBlocks.size;
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                subBlocks.get(i).reposition(startPosition, endPosition, i);
            }
        }
        // The comment background is shifted right by one unit times the scale factor at both ends.
        commentBackground.setPositions( new Vector2(startPosition.x + 1f * LandSpace.scaleFactor, startPosition.y),
                                        new Vector2(endPosition.x + 1f * LandSpace.scaleFactor, endPosition.y));

    }
    /**
     * Returns false for this block.
     */
    @Override
    public boolean isEditable() {
        return false;
    }
    /**
     * Records the operands in the fixed order destination, A, B. onDeselect reads them back at
     * indices 0, 1 and 2, so that order must not change. Row saves are appended to savedRungs,
     * which this method does not clear.
     */
    @Override
    public void onSelect() {

        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(destType, destIndex, destBit, destLabel, destDefaultLabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(srcAType, srcAIndex, srcABit, srcALabel, srcADefaultLabel, false, 0, (short)0);
        // Only B carries the constant flag and value; the destination and A always record false
        // and 0.
        ArduinoCodeGen.addRecord(srcBType, srcBIndex, srcBBit, srcBLabel, srcBDefaultLabel, usesConstant, constantValue, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int quantity = subBlocks.size;
        if(quantity > 0) {
            for(int i = 0; i < quantity; i++) {
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }
    /**
     * Restores text, rows and operands from the lists filled while the block was selected.
     */
    @Override
    public void onDeselect() {

        int self = subBlocks.size;
        int other = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // Rows are reloaded only when the number of saved rows equals this block's row count;
        // otherwise they keep their current state.
        if(self > 0 && self == other) {
            for(int i = 0; i < self; i++) {
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        // Operand slots 0, 1 and 2 are the destination, A and B, in the order onSelect wrote them.
        destType = LandSpace.savedTypes.get(0);
        destIndex = LandSpace.savedWords.get(0);
        destBit = LandSpace.savedBits.get(0);
        destLabel = LandSpace.nameTags.get(0);
        destDefaultLabel = LandSpace.variableAddresses.get(0);
        srcAType = LandSpace.savedTypes.get(1);
        srcAIndex = LandSpace.savedWords.get(1);
        srcABit = LandSpace.savedBits.get(1);
        srcALabel = LandSpace.nameTags.get(1);
        srcADefaultLabel = LandSpace.variableAddresses.get(1);
        srcBType = LandSpace.savedTypes.get(2);
        srcBIndex = LandSpace.savedWords.get(2);
        srcBBit = LandSpace.savedBits.get(2);
        srcBLabel = LandSpace.nameTags.get(2);
        srcBDefaultLabel = LandSpace.variableAddresses.get(2);
        usesConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);
        // refreshLabels inside clearSubBlocks replaces the name tags just restored with the names
        // stored in the ladder data.
        clearSubBlocks();


    }
    /**
     * Slots 8 to 11 are set in all three rows, so each row must hold at least 12 slots.
     */
    private void setStageBits(boolean stage) {
        for(int i = 8; i < 12; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(stage);
            subBlocks.get(1).subBlocks.get(i).setEnergized(stage);
            subBlocks.get(2).subBlocks.get(i).setEnergized(stage);
        }
    }
    /**
     * Only row 0 has slots 12 and 13 set.
     */
    private void setTailBits(boolean stage) {
        for(int i = 12; i <= 13; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(stage);
        }
    }
    /**
     * Slot 0 of every row is set, including row 0, whose slot 0 is marked COMMENT.
     */
    private void setInputs(boolean stage) {
        int amount = subBlocks.size;
        if(amount > 0) {
            for(int i = 0; i < amount; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(stage);
            }
        }
    }


    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return (LandSpace.commentMode) ? debugLabels : labels;
    }
    /**
     * Refreshes every row, then reloads the operand names from the ladder data.
     */
    @Override
    public void clearSubBlocks() {
        int max = subBlocks.size;
        if(max > 0) {
            for(int i = 0; i < max; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        refreshLabels();
    }
    /**
     * Rebuilds both label lists for the given screen point and always returns true.
     */
    @Override
    public boolean containsPoint(float x, float y) {

        debugLabels.clear();
        // Comment mode shows the wrapped comment as a C block comment placed at the comment
        // background.
        debugLabels.add(new LabeledPoint(6,
                ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()),
                "/* " + wrappedText + " */"));

        labels.clear();
        int max = subBlocks.size;
        if(max > 0) {
            for(int i = 0; i < max; i++) {
                // Only rows that report hits add their hit labels.
                if(subBlocks.get(i).collectHits(x, y)) {
                    labels.addAll(subBlocks.get(i).getHits());
                }
            }
        }
        // The title labels are placed relative to slot 9 of row 0. The caption sits 40 below the
        // anchor, and the next three labels are 35, 60 and 60 further down.
        Vector2 blockCorner = subBlocks.get(0).getPoint(9, x, y);
        blockCorner.x -= 2f; blockCorner.y -= 5f;
        labels.add(new LabeledPoint(0, new Vector2(blockCorner.x, blockCorner.y), "MUL"));

        Vector2 pins = subBlocks.get(0).getPoint(9, x, y);
        pins.x -= 44f; pins.y -= 40f;
        labels.add(new LabeledPoint(3, new Vector2(pins.x, pins.y), "Multiplication (A * B)"));
        pins.y -= 35f;
        labels.add(new LabeledPoint(3, new Vector2(pins.x, pins.y), "Destination"));
        pins.y -= 60f;
        labels.add(new LabeledPoint(3, new Vector2(pins.x, pins.y), "Source A"));
        pins.y -= 60f;
        labels.add(new LabeledPoint(3, new Vector2(pins.x, pins.y), "Source B"));


        Vector2 energized = subBlocks.get(0).getPoint(8, x, y);
        energized.x -= 38f; energized.y -= 45f;
        labels.add(new LabeledPoint(5, new Vector2(energized.x, energized.y), "EN"));

        // The operand column starts 30 right of and 75 below slot 11 of row 0, and each entry is
        // 30 lower than the one before it.
        Vector2 operandPos = subBlocks.get(0).getPoint(11, x, y);
        operandPos.x += 30f; operandPos.y -= 75f;
        String destLabelWus = destDefaultLabel;
        String destLabelIs = (!destLabel.equals("")) ? destLabel : destLabelWus;
        labels.add(new LabeledPoint(4, new Vector2(operandPos.x, operandPos.y), destLabelIs));
        operandPos.y -= 30f;
        labels.add(new LabeledPoint(4, new Vector2(operandPos.x, operandPos.y), "" + LandSpace.ladderData.readValue(destType, destIndex, destBit)));
        operandPos.y -= 30f;
        String srcALabelWus = srcADefaultLabel;
        String srcALabelIs = (!srcALabel.equals("")) ? srcALabel : srcALabelWus;
        labels.add(new LabeledPoint(4, new Vector2(operandPos.x, operandPos.y), srcALabelIs));
        operandPos.y -= 30f;
        labels.add(new LabeledPoint(4, new Vector2(operandPos.x, operandPos.y), "" + LandSpace.ladderData.readValue(srcAType, srcAIndex, srcABit)));
        // Example with a column start of Y: destination label Y, its value Y - 30, A label Y - 60,
        // A value Y - 90, and this step moves to Y - 120. B's label then goes at Y - 120 and its
        // value at Y - 150, while a constant goes 30 lower, at Y - 150, level with where B's value
        // would be.
        operandPos.y -= 30f;
        if(usesConstant) {
            operandPos.y -= 30f;
            labels.add(new LabeledPoint(4, new Vector2(operandPos.x, operandPos.y), "" + constantValue));
        } else {
            String srcBLabelWus = srcBDefaultLabel;
            String srcBLabelIs = (!srcBLabel.equals("")) ? srcBLabel : srcBLabelWus;
            labels.add(new LabeledPoint(4, new Vector2(operandPos.x, operandPos.y), srcBLabelIs));
            operandPos.y -= 30f;
            labels.add(new LabeledPoint(4, new Vector2(operandPos.x, operandPos.y), "" + LandSpace.ladderData.readValue(srcBType, srcBIndex, srcBBit)));
        }

        return true;
    }

}
