/*
 * Models a ladder-logic ADD block that sums Source A and either Source B or a constant into a
 * destination, but only while the series contacts in front of it pass. The block is three RungLine
 * columns: column 0 holds a comment slot at index 0, contact slots 1 to 7 and power rows 8 to 13,
 * and rows 8 to 11 are powered in all three columns. Operands arrive from LandSpace statics
 * through loadOperands or onDeselect. setScrollY runs the addition during simulation,
 * describeValue writes Arduino code for it, and containsPoint lays out its on-screen labels. Many
 * methods read or write LandSpace statics, so they rely on that shared state being set first.
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

/**
 * An index argument of 0, 1 or 2 on the per-operand accessors (formatLabel, findSubBlock,
 * countSubBlocks, getSubBlockState) selects the destination, Source A or Source B. On
 * resetSubBlock and getStart, only index 2 returns anything but the default.
 */
public class AddBlock extends SubBlockBase {

    /**
     * The three columns built in initLayout. Many methods index columns 0 to 2 and sub-blocks up
     * to 13 without bounds checks, so that layout must exist before they run.
     */
    public Array<RungLine> columns;

    /**
     * Upper bound on touchY for placing a contact. It stays 0 until canPlaceContact sets it to 15,
     * and updateLayout calls canPlaceContact before it compares touchY with it.
     */
    private float hitRange;

    /**
     * containsPoint rebuilds both lists. getSubBlocks hands out debugItems in comment mode and
     * drawItems otherwise.
     */
    private Array<LabeledPoint> drawItems, debugItems;

    /**
     * Destination operand: file kind, word, bit, formatted address label, and user name tag.
     * Wherever both are checked, a non-empty name is shown in place of the label.
     */
    private LandSpace.TypeFile destType;
    private int destAddr;
    private int destBit;
    private String destLabel;
    private String destName;

    /**
     * Source A operand, kept in the same five parts as the destination.
     */
    private LandSpace.TypeFile srcAType;
    private int srcAAddr;
    private int srcABit;
    private String srcALabel;
    private String srcAName;

    /**
     * Source B operand. When useConstant is set, simulation and code generation use constantValue
     * and ignore these fields.
     */
    private LandSpace.TypeFile srcBType;
    private int srcBAddr;
    private int srcBBit;
    private String srcBLabel;
    private String srcBName;
    private boolean useConstant;
    private float constantValue;

    public AddBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas b, Vector2 startPt, Vector2 endPt, int gI){
        super(b, startPt, endPt, gI);
    }

    /**
     * ANDs contact slots 1 to 7 of column 0 using live reads. NO passes when active and NC when
     * inactive. RISING passes only when the old state is false and the new one true, and FALLING
     * only when old is true and new is false; the three else-if lines reject every other pair. For
     * the edge kinds, getActiveNow is taken as the previous state and checkActiveNow as the
     * current one.
     */
    private void evaluateContacts(){
        boolean active = true;
        int contactStart = 1;
        int contactEnd = 7;
        int loopV = contactStart;
        // Once active turns false it stays false for the rest of the loop. So if slot 1 is an NO
        // contact that is on and slot 2 is an NC contact that is on, slot 1 shows energized while
        // slots 2 to 7 do not.
        for (loopV =contactStart;loopV<=contactEnd; loopV++){
            switch (columns.get(0).subBlocks.get(loopV).subObj){
                case NO:
                    if (columns.get(0).subBlocks.get(loopV).checkActiveNow() == false)active=false;
                    break;
                case NC:
                    if (columns.get(0).subBlocks.get(loopV).checkActiveNow() == true)active=false;
                    break;
                case RISING:
                    boolean oldRising = columns.get(0).subBlocks.get(loopV).getActiveNow();
                    boolean newRising = columns.get(0).subBlocks.get(loopV).checkActiveNow();
                    if (newRising == false && oldRising == true)active=false;
                    else if (newRising == true && oldRising == true)active=false;
                    else if (newRising == false && oldRising == false)active=false;
                    break;
                case FALLING:
                    boolean oldFalling = columns.get(0).subBlocks.get(loopV).getActiveNow();
                    boolean newFalling = columns.get(0).subBlocks.get(loopV).checkActiveNow();
                    if (newFalling == true && oldFalling == false)active=false;
                    else if (newFalling == true && oldFalling == true)active=false;
                    else if (newFalling == false && oldFalling == false)active=false;
                    break;
                default:
                    break;
            }
            // Each slot receives the running result up to and including itself, which draws power
            // flow stopping at the first contact that fails.
            columns.get(0).subBlocks.get(loopV).setEnergized(active);
        }
        // The rows behind the contacts take the final AND result, so the block body lights only
        // when every contact passes.
        setMidRowsPower(active);
        setLowerRowsPower(active);
    }

    /**
     * Copies the three operands picked in the operand dialog, held in LandSpace op1, op2 and op3
     * statics, into this block's fields.
     */
    private void loadOperands(){
        // lookup reads the shared look-up fields, so each operand's kind, word and bit must be
        // copied into them before its lookup call and the results read right after.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress =LandSpace.op1WordOrig;
        LandSpace.selectedElement =LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        destType = LandSpace.selectedFileType;
        destAddr = LandSpace.op1WordOrig;
        destBit = LandSpace.op1IndexOrig;
        // For timer, counter, control and system kinds, the label comes from the dialog's op
        // label. Every other kind formats one from the file kind and word, passing 0 for the bit.
        if (destType == LandSpace.TypeFile.TIMER || destType == LandSpace.TypeFile.COUNTER || destType == LandSpace.TypeFile.CONTROL || destType == LandSpace.TypeFile.SYSTEM){
            destLabel = LandSpace.op1Label;
        }
        else {
            destLabel = ArduinoCodeGen.formatAddress(destType, destAddr, 0, false);
        }
        destName = LandSpace.selectedAddressText;

        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress =LandSpace.op2WordOrig;
        LandSpace.selectedElement =LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        srcAType = LandSpace.selectedFileType;
        srcAAddr = LandSpace.op2WordOrig;
        srcABit = LandSpace.op2IndexOrig;
        if (srcAType == LandSpace.TypeFile.TIMER || srcAType == LandSpace.TypeFile.COUNTER || srcAType == LandSpace.TypeFile.CONTROL || srcAType == LandSpace.TypeFile.SYSTEM){
            srcALabel = LandSpace.op2Label;
        }
        else {
            srcALabel = ArduinoCodeGen.formatAddress(srcAType, srcAAddr, 0, false);
        }
        srcAName = LandSpace.selectedAddressText;

        // With a constant chosen, Source B is not looked up, so the srcB fields keep whatever
        // values they held before.
        if (LandSpace.useConstant1){
            useConstant = true;
            constantValue =LandSpace.constantA;
        }
        else {
            useConstant = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress =LandSpace.op3WordOrig;
            LandSpace.selectedElement =LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            srcBType = LandSpace.selectedFileType;
            srcBAddr = LandSpace.op3WordOrig;
            srcBBit = LandSpace.op3IndexOrig;
            if (srcBType == LandSpace.TypeFile.TIMER || srcBType == LandSpace.TypeFile.COUNTER || srcBType == LandSpace.TypeFile.CONTROL || srcBType == LandSpace.TypeFile.SYSTEM){
                srcBLabel = LandSpace.op3Label;
            }
            else {
                srcBLabel = ArduinoCodeGen.formatAddress(srcBType, srcBAddr, 0, false);
            }
            srcBName = LandSpace.selectedAddressText;
        }
        // clearSubBlocks ends in refreshLabels, which resets all three names from
        // ladderData.hasName. That replaces the selectedAddressText values stored above.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals, which compares x, y and z exactly. An empty list yields
     * true. describeValue uses it so that each bit gets one variable declaration.
     */
    private boolean isUniquePoint(Array<Vector3> points,  Vector3 point){
        boolean result = true;
        int pointCount = points.size;
        if (pointCount > 0){
            int pointWalker = 0;
            for (pointWalker = 0;pointWalker<pointCount;pointWalker++){
                if (point.equals(points.get(pointWalker)))
                    result = false;
            }
        }
        return result;
    }

    /**
     * Sets sub-block 0 of every column, the block's input power point.
     */
    private void setInputPower(boolean active){
        int rungCount = columns.size;
        if (rungCount > 0) {
            int rungLineWalker = 0;
            for (rungLineWalker = 0; rungLineWalker < rungCount; rungLineWalker++) {
                columns.get(rungLineWalker).subBlocks.get(0).setEnergized(active);
            }
        }
    }

    /**
     * Needs at least three columns, each with at least 12 sub-blocks; rows 8 to 11 are powered in
     * all three.
     */
    private void setMidRowsPower(boolean active){
        int rowWalker = 8;
        for (rowWalker=8;rowWalker<12;rowWalker++){
            columns.get(0).subBlocks.get(rowWalker).setEnergized(active);
            columns.get(1).subBlocks.get(rowWalker).setEnergized(active);
            columns.get(2).subBlocks.get(rowWalker).setEnergized(active);
        }
    }

    /**
     * Rows 12 and 13 exist to be powered only in column 0.
     */
    private void setLowerRowsPower(boolean active){
        int rowWalker = 12;
        for (rowWalker=12;rowWalker<=13;rowWalker++){
            columns.get(0).subBlocks.get(rowWalker).setEnergized(active);
        }
    }

    /**
     * Returns true only for the four contact tools, and as a side effect arms hitRange at 15 for
     * the touch test in updateLayout.
     */
    public boolean canPlaceContact(){
        boolean result = false;
        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15;
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each getName call comes right after a hasName check for the same operand that returned true;
     * otherwise the name becomes empty. Source B is looked up even when a constant is in use.
     */
    public void refreshLabels(){
        if (LandSpace.ladderData.hasName(destType, destAddr) == true)destName = LandSpace.ladderData.getName();
        else destName = "";
        if (LandSpace.ladderData.hasName(srcAType, srcAAddr) == true)srcAName = LandSpace.ladderData.getName();
        else srcAName = "";
        if (LandSpace.ladderData.hasName(srcBType, srcBAddr) == true)srcBName = LandSpace.ladderData.getName();
        else srcBName = "";
    }

    /**
     * Generates code for this block. The function body goes to LandSpace.functionCode, its
     * prototype to LandSpace.prototypeCode, and the returned prefix is the call the caller places
     * inline. For rungN 3 and lineN 1, the function is addR3r1, the prototype is "void
     * addR3r1();", and the prefix is a tab, "if(!inJump)", a newline, three tabs and "addR3r1();".
     * The value argument is not read.
     */
    @Override
    public String describeValue(int rungN, int lineN, float value){
        StringBuilder sb = new StringBuilder(), sbPrefix = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();
        // permeshapes and sb5 are filled in step: entry i of sb5 is the variable name for the
        // (file code, column, row) vector at entry i of permeshapes.
        Array<Vector3> permeshapes = new Array<Vector3>();
        Array<String> sb5 = new Array<String>();
        Array<String> sb6 = new Array<String>();
        String value_s = new String();

        switch (LandSpace.targetLanguage){
            case ARDUINO:
                sb3.append("void addR" + rungN + "r" + lineN + "(){");
                LandSpace.prototypeCode.append("void addR" + rungN + "r" + lineN + "();");
                LandSpace.prototypeCode.append("\n");

                sbPrefix.append("\t");
                sbPrefix.append("if(!inJump)");
                sbPrefix.append("\n");
                sbPrefix.append("\t");
                sbPrefix.append("\t");
                sbPrefix.append("\t");

                sbPrefix.append("addR" + rungN + "r" + lineN + "();");
                break;
            case MICROPYTHON:
                break;
            default:
                break;
        }

        sb3.append(" \n");
        sb3.append(" \n");

        // scan through contacts
        int contactColumn = 0;
        int contactStart = 1;
        int contactEnd = 7;
        char fCharacter;
        int fnum;
        int fcol;
        int frow;
        int contactWalker = contactStart;
        boolean mustWrite = false;
        LandSpace.TypeFile f;
        // Builds one AND expression over contact slots 1 to 7. For a contact with file letter X at
        // column 2, row 5: NO gives "X2_5", NC gives "!X2_5", RISING gives "X2_5rs" and FALLING
        // gives "X2_5fl". Terms are joined with " &".
        for (contactWalker=contactStart;contactWalker<=contactEnd;contactWalker++){
            mustWrite = false;
            switch (columns.get(contactColumn).subBlocks.get(contactWalker).subObj){
                case NO:
                    mustWrite = true;
                    break;
                case NC:
                    mustWrite = true;
                    break;
                case RISING:
                    mustWrite = true;
                    break;
                case FALLING:
                    mustWrite = true;
                    break;
                default:
                    break;
            }
            if (mustWrite == true){

                f = columns.get(contactColumn).subBlocks.get(contactWalker).fileType;

                fCharacter = LadderLogic.toFileLetter(f);
                fnum = LadderLogic.toFileCode(f);
                fcol = columns.get(contactColumn).subBlocks.get(contactWalker).column;
                frow = columns.get(contactColumn).subBlocks.get(contactWalker).row;

                switch (columns.get(contactColumn).subBlocks.get(contactWalker).subObj){
                    case NO:
                        // The same bit used by two contacts is declared once, though each use
                        // still adds its term to the expression.
                        if (isUniquePoint(permeshapes, new Vector3(fnum, fcol, frow)) == true){
                            permeshapes.add(new Vector3(fnum, fcol, frow));
                            sb5.add("" + fCharacter + fcol + "_" + frow);
                        }
                        if (sb.length() > 0)sb.append(" &");
                        sb.append(" " + fCharacter + fcol + "_" + frow);
                        break;
                    case NC:
                        if (isUniquePoint(permeshapes, new Vector3(fnum,fcol, frow)) == true){
                            permeshapes.add(new Vector3(fnum,fcol, frow));
                            sb5.add("" +  fCharacter + fcol + "_" + frow);
                        }
                        if (sb.length() > 0)sb.append(" &");
                        sb.append(" !" + fCharacter + fcol + "_" + frow);
                        break;
                    case RISING:
                        // Rising and falling contacts swap in a slot code from getSlotCode. Their
                        // vector therefore differs from a plain contact on the same bit, so both
                        // get their own declaration and the declaration reads the slot code.
                        fnum = LadderLogic.getSlotCode(fnum, true);
                        if (isUniquePoint(permeshapes, new Vector3(fnum, fcol, frow)) == true){
                            permeshapes.add(new Vector3(fnum, fcol, frow));
                            sb5.add("" + fCharacter + fcol + "_" + frow + "rs");
                        }
                        if (sb.length() > 0)sb.append(" &");
                        sb.append(" " + fCharacter + fcol + "_" + frow+"rs");
                        break;
                    case FALLING:
                        fnum = LadderLogic.getSlotCode(fnum, false);
                        if (isUniquePoint(permeshapes, new Vector3(fnum, fcol, frow)) == true){
                            permeshapes.add(new Vector3(fnum, fcol, frow));
                            sb5.add("" + fCharacter + fcol + "_" + frow + "fl");
                        }
                        if (sb.length() > 0)sb.append(" &");
                        sb.append(" " + fCharacter + fcol + "_" + frow+"fl");
                        break;
                    default:
                        break;
                }
            }
        }
        // With one or more contacts, the Arduino output becomes "bool lineState = X2_5 & !X2_6;".
        // The MICROPYTHON branch leaves the bare expression.
        if (sb.length() > 0){
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    sb.insert(0, "bool lineState = ");
                    sb.append(";");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            sb6.add(sb.toString());
        }
        else {
            // With no contacts, the Arduino output hard-wires lineState to true so the addition
            // always runs. For MICROPYTHON the line stays empty.
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    sb.append("bool lineState = true;");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            sb6.add(sb.toString());
        }

        int permShapeWalker = 0;
        int permMatCount = permeshapes.size;
        // Emits one getBitWord declaration per unique entry, using the numeric file code, column
        // and row stored in the vector. An example line is "bool X2_5 = getBitWord(fnum, 2, 5);".
        if (permMatCount > 0){
            for (permShapeWalker = 0;permShapeWalker<permMatCount;permShapeWalker++){
                fnum = (int) permeshapes.get(permShapeWalker).x;
                fcol = (int) permeshapes.get(permShapeWalker).y;
                frow = (int) permeshapes.get(permShapeWalker).z;
                sb3.append("\t");

                switch (LandSpace.targetLanguage){
                    case ARDUINO:
                        sb3.append("bool " + sb5.get(permShapeWalker) + " = " + "getBitWord(" + fnum + ", " + fcol + ", " + frow + ");");
                        break;
                    case MICROPYTHON:
                        sb3.append("" + sb5.get(permShapeWalker) + " = " + "getBitWord(" + fnum + ", " + fcol + ", " + frow + ")");
                        break;
                    default:
                        break;
                }

                sb3.append("\n");
            }
        }

        // render all tag lines
        int tagCount = sb6.size;
        int tagN = 0;
        if (tagCount > 0){
            for (tagN=0;tagN<tagCount;tagN++){
                sb3.append("\t");
                sb3.append(sb6.get(tagN));
                sb3.append("\n");
            }
        }



        switch (LandSpace.targetLanguage){
            case ARDUINO:
                sb3.append("\n");
                sb3.append("\tif(lineState){\n");

                // Sources are read through variableExpression with the read-form flags (true,
                // false, false). The destination below uses the write form (false, true, false).
                sb3.append("\t\tfloat tempA = "+ ArduinoCodeGen.variableExpression(srcAType, srcAAddr, srcABit, true, false, false));
                if (useConstant){
                    sb3.append("\t\tfloat tempB = "+String.valueOf(constantValue)+";\n");
                }
                else {
                    sb3.append("\t\tfloat tempB = "+ ArduinoCodeGen.variableExpression(srcBType, srcBAddr, srcBBit, true, false, false));
                }
                sb3.append("\n");
                sb3.append("\t\ttempA += tempB;\n");
                sb3.append("\n");

                    // REAL takes the float sum as is. DINT casts it to int32_t and every other
                    // kind to int16_t, and a C float-to-integer cast truncates toward zero, so a
                    // sum of 7.9 stores 7 in an INT.
                    switch (destType){

                        case REAL:
                            sb3.append("\t\t"+ ArduinoCodeGen.variableExpression(destType, destAddr, destBit, false, true, false) + " = tempA;\n");
                            break;
                        case DINT:
                            sb3.append("\t\t"+ ArduinoCodeGen.variableExpression(destType, destAddr, destBit, false, true, false) + " = (int32_t)tempA;\n");
                            break;
                        default:
                            sb3.append("\t\t"+ ArduinoCodeGen.variableExpression(destType, destAddr, destBit, false, true, false) + " = (int16_t)tempA;\n");
                            break;
                    }

                sb3.append("\t}\n");
                sb3.append("}\n");
                break;
            case MICROPYTHON:
                break;
            default:
                break;
        }
        // Two blank lines follow the function so the next block's output starts apart from it.
        LandSpace.functionCode.append(sb3.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return sbPrefix.toString();
    }

    @Override
    public String formatLabel(int rungLine, int subBlockIndex, int index){
        String result = "";
        if (subBlockIndex != 0){
            result = columns.get(rungLine).getNameTag(subBlockIndex);
        }
        else {
            switch (index){
                case 0:
                    result = destLabel;
                    if (!destName.equals(""))result = destName;
                    break;
                case 1:
                    result = srcALabel;
                    if (!srcAName.equals(""))result = srcAName;
                    break;
                case 2:
                    result = srcBLabel;
                    if (!srcBName.equals(""))result = srcBName;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void updateLayout(float orientationY, boolean precise, float touchY, float touchX, int rungIndex, boolean firstPass){

        // Only the first pass updates power. In SIMULATION mode the inputs are powered and the
        // contacts evaluated; in any other mode the inputs are unpowered and the contact
        // highlights are left alone.
        if (firstPass){
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setInputPower(true);
                evaluateContacts();
            }
            else {
                setInputPower(false);
            }
        }

        for (RungLine li:columns){
            li.resetSubBlocks();
        }

        // Contact placement passes a chain of checks: add mode, a contact tool selected, a precise
        // touch, input not locked, and touchY between 0.6 and hitRange (15).
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;
            if (canPlaceContact()){
                if (precise){
                    if (!LandSpace.inputLocked){
                        if (touchY < hitRange){
                            if (touchY > 0.6f){
                                // indexAtY gives the sub-block index and subBlockIndexAt gives the
                                // column index, matching how the get calls below use them. Either
                                // returns -1 on a miss.
                                int colIndex = indexAtY(touchY);
                                int lineIndex = subBlockIndexAt(touchX);
                                if (colIndex > -1){
                                    if (lineIndex > -1){
                                        if (columns.get(lineIndex).subBlocks.get(colIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)){
                                            if (columns.get(lineIndex).subBlocks.get(colIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)){
                                                // The new contact starts on the INPUT file at word 0
                                                // and bit 0, and the placed* statics record where it
                                                // went.
                                                columns.get(lineIndex).subBlocks.get(colIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                                LandSpace.placedTool = LandSpace.selectedTool;
                                                LandSpace.selectedLine = rungIndex;
                                                LandSpace.placedLine = lineIndex;
                                                LandSpace.placedColumn = colIndex;
                                            }
                                            // Add mode ends whenever the touched slot is empty,
                                            // even when it is not a LINE slot and nothing was
                                            // placed.
                                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                                            LandSpace.layoutChanged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int rungLine, int subBlockIndex){
        if (subBlockIndex == 0){
            if (LandSpace.commentPending == false){
                loadOperands();
            }
            else {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
        }
        else {
            columns.get(rungLine).resetSubBlock(subBlockIndex);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch msb){
        int rowWalker = 0, rowCount = columns.size;
        for (rowWalker=0;rowWalker<rowCount;rowWalker++){
            for (LadderElementSprite lElem : columns.get(rowWalker).subBlocks) {
                lElem.draw(msb);
            }
        }
        if (LandSpace.commentMode == true)commentBackground.draw(msb);
    }

    @Override
    public void reposition(Vector2 startPt, Vector2 endPt, int gI){
        startPosition = startPt;
        endPosition = endPt;
        baseIndex = gI;
        int rungCount = columns.size;
        if (rungCount > 0){
            int rungWalker = 0;
            for (rungWalker=0;rungWalker<rungCount;rungWalker++){
                columns.get(rungWalker).reposition(startPt, endPt, rungWalker);
            }
        }
        commentBackground.setPositions( new Vector2(startPt.x + 1 * (LandSpace.scaleFactor), startPt.y), new Vector2(endPt.x + 1 * (LandSpace.scaleFactor), endPt.y));
    }

    @Override
    public boolean resetSubBlock(int subIndex){
        boolean sub = false;
        switch (subIndex){
            case 0:
                break;
            case 1:
                break;
            case 2:
                sub = useConstant;
                break;
            default:
                break;
        }
        return sub;
    }

    @Override
    public float getStart(int subIndex){
        float sub = 0;
        switch (subIndex){
            case 0:
                break;
            case 1:
                break;
            case 2:
                sub = constantValue;
                break;
            default:
                break;
        }
        return sub;
    }

    @Override
    public int findSubBlock(int rungLine, int subBlockIndex, int index){
        int found = 0;
        if (subBlockIndex != 0){
            found = columns.get(rungLine).getWord(subBlockIndex);
        }
        else {
            switch (index){
                case 0:
                    found =  LadderLogic.toFileCode(destType);
                    break;
                case 1:
                    found =  LadderLogic.toFileCode(srcAType);
                    break;
                case 2:
                    found =  LadderLogic.toFileCode(srcBType);
                    break;
                default:
                    break;

            }
        }
        return found;
    }

    @Override
    public void setScrollY(float offsetY){
        if (!LandSpace.simulationPaused){
            int pointWalker = 1;
            boolean connected = true;
            boolean permTestOutcome = true;
            for (pointWalker = 1;pointWalker<8;pointWalker++){
                switch (columns.get(0).subBlocks.get(pointWalker).subObj){
                    case NO:
                        permTestOutcome = columns.get(0).subBlocks.get(pointWalker).checkActiveCached();
                        if (permTestOutcome == false)connected = false;
                        break;
                    case NC:
                        permTestOutcome = columns.get(0).subBlocks.get(pointWalker).checkActiveCached();
                        if (permTestOutcome == true)connected = false;
                        break;
                    case RISING:
                        boolean oldRising = columns.get(0).subBlocks.get(pointWalker).getActiveCached();
                        boolean newRising = columns.get(0).subBlocks.get(pointWalker).checkActiveCached();
                        if (newRising == false && oldRising == true)connected = false;
                        else if (newRising == true && oldRising == true)connected = false;
                        else if (newRising == false && oldRising == false)connected = false;
                        break;
                    case FALLING:
                        boolean oldFalling = columns.get(0).subBlocks.get(pointWalker).getActiveCached();
                        boolean newFalling = columns.get(0).subBlocks.get(pointWalker).checkActiveCached();
                        if (newFalling == true && oldFalling == false)connected = false;
                        else if (newFalling == true && oldFalling == true)connected = false;
                        else if (newFalling == false && oldFalling == false)connected = false;
                        break;
                    default:
                        break;
                }
            }

            // With contacts passing, Source A plus B (or the constant) is written to the
            // destination. For a = 3 and a constant of 2.5, writeValue receives 5.5.
            if (connected == true){
                float a, b;
                a = LandSpace.ladderData.readValue(srcAType, srcAAddr, srcABit);
                if (useConstant){
                    // lastOperandType is updated only when Source B is a variable, so a constant
                    // leaves its previous value in place.
                    LandSpace.lastOperandConstant = true;
                    b = constantValue;
                }
                else {
                    LandSpace.lastOperandConstant = false;
                    LandSpace.lastOperandType = srcBType;
                    b = LandSpace.ladderData.readValue(srcBType, srcBAddr, srcBBit);
                }
                Gdx.app.a("debug", "ADD a:"+a+"   b:"+b);
                LandSpace.ladderData.writeValue(destType, destAddr, destBit, a+b);
            }
        }
    }

    @Override
    public void toggleSubBlock(int rungLine, int subBlockIndex){}

    @Override
    public void setSubBlockValue(int rungLine, int subBlockIndex, float value){
        int contactStart = 1;
        int contactEnd = 7;
        int contactWalker;
        for (contactWalker=contactStart;contactWalker<=contactEnd;contactWalker++){
            switch (columns.get(0).subBlocks.get(contactWalker).subObj){
                case NC:
                case NO:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(columns.get(0).subBlocks.get(contactWalker).fileType, columns.get(0).subBlocks.get(contactWalker).column, columns.get(0).subBlocks.get(contactWalker).row, true, rungLine, subBlockIndex);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(destType, destAddr, destBit, false, rungLine, subBlockIndex);
        ArduinoCodeGen.emitAddressForBoards(srcAType, srcAAddr, srcABit, false, rungLine, subBlockIndex);
        if (!useConstant)ArduinoCodeGen.emitAddressForBoards(srcBType, srcBAddr, srcBBit, false, rungLine, subBlockIndex);
    }

    @Override
    public int countSubBlocks(int rungLine, int subBlockIndex, int index){
        int count = 0;
        if (subBlockIndex != 0){
            count = columns.get(rungLine).getBit(subBlockIndex);
        }
        else {
            switch (index){
                case 0:
                    count = destAddr;
                    break;
                case 1:
                    count = srcAAddr;
                    break;
                case 2:
                    count = srcBAddr;
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    @Override
    public void removeSubBlock(int rungLine, int subBlockIndex){
        columns.get(rungLine).activateSubBlock(subBlockIndex);
    }

    @Override
    public int getSubBlockState(int rungLine, int subBlockIndex, int index){
        int sub = 0;
        if (subBlockIndex != 0){
            sub = columns.get(rungLine).getBitEnabled(subBlockIndex);
        }
        else {
            switch (index){
                case 0:
                    sub = destBit;
                    break;
                case 1:
                    sub = srcABit;
                    break;
                case 2:
                    sub = srcBBit;
                    break;
                default:
                    break;
            }
        }
        return sub;
    }

    @Override
    public void clearSubBlock(int rungLine, int subBlockIndex){

    }

    @Override
    public Vector2 getPointAt(float x, float y){
        Vector2 found = new Vector2(-1, -1);
        int rungLine = 0;
        int rungCount = columns.size;
        float result = -1;

        if (rungCount > 0){
            for (rungLine = 0; rungLine < rungCount; rungLine++){
                result = columns.get(rungLine).indexContaining(x,y);
                if (result != -1){
                    found.x = rungLine;
                    found.y = result;
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y){
        Vector2 found = new Vector2(-1, -1);
        int rungLine = 0;
        int rungCount = columns.size;
        float result = -1;

        if (rungCount > 0){
            for (rungLine = 0; rungLine < rungCount; rungLine++){
                result = columns.get(rungLine).indexNear(x,y);
                if (result != -1){
                    found.x = rungLine;
                    found.y = result;
                    if (rungLine == 0){
                        switch (LandSpace.selectedObj){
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
        return found;
    }

    @Override
    public boolean containsPoint(float x, float y){
        int rungLine = 0;
        int rungCount = 0;

        debugItems.clear();
        debugItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x,y,commentBackground.getPosition()), "/* "+wrappedText+" */"));

        drawItems.clear();
        rungCount = columns.size;
        if (rungCount > 0){
            for (rungLine = 0;rungLine<rungCount;rungLine++){
                if (columns.get(rungLine).collectHits(x, y)){
                    drawItems.addAll(columns.get(rungLine).getHits());
                }
            }
        }
        // The title and the caption column are anchored to point 9 of column 0. The captions sit
        // 35, then 60, then 60 units apart below "ADD (A + B)".
        Vector2 calcBasePt = columns.get(0).getPoint(9, x,y);
        calcBasePt.x -= 2;
        calcBasePt.y -= 5;
        drawItems.add(new LabeledPoint(0, new Vector2(calcBasePt.x, calcBasePt.y), "ADD"));
        Vector2 midPt = columns.get(0).getPoint(9, x,y);
        midPt.x -= 44;
        midPt.y -= 40;
        drawItems.add(new LabeledPoint(3, new Vector2(midPt.x, midPt.y), "ADD (A + B)"));
        midPt.y -= 35;
        drawItems.add(new LabeledPoint(3, new Vector2(midPt.x, midPt.y), "Destination"));
        midPt.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(midPt.x, midPt.y), "Source A"));
        midPt.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(midPt.x, midPt.y), "Source B"));

        midPt = columns.get(0).getPoint(8, x,y);
        midPt.x -= 38;
        midPt.y -= 45;
        drawItems.add(new LabeledPoint(5, new Vector2(midPt.x, midPt.y), "EN"));

        // DESTINATION
        Vector2 plusOnePt = columns.get(0).getPoint(11, x,y);
        plusOnePt.x += 30;
        plusOnePt.y -= 75;
        String labelText = destLabel;
        if (!destName.equals(""))labelText = destName;
        drawItems.add(new LabeledPoint(4, new Vector2(plusOnePt.x, plusOnePt.y), labelText));
        plusOnePt.y -= 30;

        drawItems.add(new LabeledPoint(4, new Vector2(plusOnePt.x, plusOnePt.y), ""+LandSpace.ladderData.readValue(destType, destAddr, destBit)));
        plusOnePt.y -= 30;
        // SOURCE A
        labelText = srcALabel;
        if (!srcAName.equals(""))labelText = srcAName;
        drawItems.add(new LabeledPoint(4, new Vector2(plusOnePt.x, plusOnePt.y), labelText));
        plusOnePt.y -= 30;
        drawItems.add(new LabeledPoint(4, new Vector2(plusOnePt.x, plusOnePt.y), ""+LandSpace.ladderData.readValue(srcAType, srcAAddr, srcABit)));
        plusOnePt.y -= 30;
        // With a constant, the Source B label slot is left empty, and the extra 30-unit drop puts
        // the constant where Source B's value would be.
        if (useConstant){
            plusOnePt.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(plusOnePt.x, plusOnePt.y), ""+constantValue));
        }
        else {
            // SOURCE B
            labelText = srcBLabel;
            if (!srcBName.equals(""))labelText = srcBName;
            drawItems.add(new LabeledPoint(4, new Vector2(plusOnePt.x, plusOnePt.y), labelText));
            plusOnePt.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(plusOnePt.x, plusOnePt.y), ""+LandSpace.ladderData.readValue(srcBType, srcBAddr, srcBBit)));
        }
        return true;
    }

    @Override
    protected void initLayout(){
        columns = new Array<RungLine>();
        columns.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));

        subBlockCount = 1;
        columns.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        columns.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));

        subBlockCount++;
        columns.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));

        subBlockCount++;
        blockType = LandSpace.SubObj.ADD;
        lineStyle = LandSpace.Direction.RIGHT;
        drawItems = new Array<LabeledPoint>();
        debugItems = new Array<LabeledPoint>();
        // Defaults are INT words 0, 1 and 2 for destination, Source A and Source B, with no
        // constant and an empty comment.
        destType = LandSpace.TypeFile.INT;
        destAddr = 0;
        destBit = 0;
        destLabel = ArduinoCodeGen.formatAddress(destType, destAddr, 0, false);
        destName = "";
        srcAType = LandSpace.TypeFile.INT;
        srcAAddr = 1;
        srcABit = 0;
        srcALabel = ArduinoCodeGen.formatAddress(srcAType, srcAAddr, 0, false);
        srcAName = "";
        srcBType = LandSpace.TypeFile.INT;
        srcBAddr = 2;
        srcBBit = 0;
        srcBLabel = ArduinoCodeGen.formatAddress(srcBType, srcBAddr, 0, false);
        srcBName = "";
        useConstant = false;
        constantValue = 0;
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);

    }

    @Override
    public void refresh(){

    }

    @Override
    public boolean isEditable(){
        return false;
    }

    @Override
    public void onSelect(){
        int colN = 0;

        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(destType, destAddr, destBit, destName, destLabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(srcAType, srcAAddr, srcABit, srcAName, srcALabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(srcBType, srcBAddr, srcBBit, srcBName, srcBLabel, useConstant, constantValue, (short)0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int lineCount = columns.size;
        if (lineCount > 0){
            for (colN = 0; colN < lineCount; colN++){
                LandSpace.savedRungs.add(columns.get(colN).toSave());
            }
        }
    }

    @Override
    public void onDeselect(){
        int colN = 0;
        int lineCount = columns.size;
        int saveCount = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if (lineCount > 0 && lineCount == saveCount){
            for (colN = 0; colN < lineCount; colN++){
                columns.get(colN).loadSubBlocks(LandSpace.savedRungs.get(colN).subBlockSaves);
            }
        }

        destType = LandSpace.savedTypes.get(0);
        destAddr = LandSpace.savedWords.get(0);
        destBit = LandSpace.savedBits.get(0);
        destName = LandSpace.nameTags.get(0);
        destLabel = LandSpace.variableAddresses.get(0);

        srcAType = LandSpace.savedTypes.get(1);
        srcAAddr = LandSpace.savedWords.get(1);
        srcABit = LandSpace.savedBits.get(1);
        srcAName = LandSpace.nameTags.get(1);
        srcALabel = LandSpace.variableAddresses.get(1);

        srcBType = LandSpace.savedTypes.get(2);
        srcBAddr = LandSpace.savedWords.get(2);
        srcBBit = LandSpace.savedBits.get(2);
        srcBName = LandSpace.nameTags.get(2);
        srcBLabel = LandSpace.variableAddresses.get(2);
        // Only entry 2 of constantOps and savedConstants is read, since only Source B can be a
        // constant.
        useConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);
        // clearSubBlocks calls refreshLabels, so the names just taken from nameTags are replaced
        // by whatever ladderData.hasName reports.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks(){
        if (LandSpace.commentMode == true)return debugItems;
        return drawItems;
    }

    @Override
    public void clearSubBlocks(){
        int count = columns.size;
        if (count > 0){
            for (int i = 0;i<count;i++){
                columns.get(i).updateAll();
            }
        }
        refreshLabels();
    }


}
