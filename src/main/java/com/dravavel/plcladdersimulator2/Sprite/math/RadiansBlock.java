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

public class RadiansBlock extends SubBlockBase {
    /**
     * Element position of the destination operand, passed as the third coordinate to readValue and
     * writeValue and returned by getSubBlockState for slot 0.
     */
    private int inputAddress;
    /**
     * Address text shown for the destination whenever inputText is empty.
     */
    private String inputDefaultText;
    /**
     * Name of the destination from ladderData, or "" when it has none; formatLabel and
     * containsPoint fall back to inputDefaultText on "".
     */
    private String inputText;
    /**
     * File type of the source operand, which is read as the degree value.
     */
    private LandSpace.TypeFile outputType;
    /**
     * Word number of the source; initLayout sets it to 1 so that it differs from the destination's
     * word 0.
     */
    private int outputIndex;
    private int outputAddress;
    private String outputDefaultText;
    private String outputText;
    public Array<RungLine> segments;
    /**
     * Upper x limit for dropping a contact; only isPlacingTool assigns it, to 15.
     */
    private float hitDistance;
    /**
     * Rebuilt from scratch by each containsPoint call and returned by getSubBlocks outside comment
     * mode.
     */
    private Array<LabeledPoint> labels;
    /**
     * Holds the single comment label built in containsPoint; getSubBlocks returns it in comment
     * mode.
     */
    private Array<LabeledPoint> commentLabels;
    /**
     * File type of the destination; it selects the cast used in the generated assignment.
     */
    private LandSpace.TypeFile inputType;
    private int inputIndex;


    /**
     * Assigns no fields itself; segments, the label lists and the operand defaults are set in
     * initLayout.
     */
    public RadiansBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, Vector2 start, Vector2 end, int index) {
        super(atlas, start, end, index);
    }

    private void evaluateLogic() {
        boolean y;
        y = true;
        for (int i = 1; i < 8; i++) {
            switch (segments.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!segments.get(0).subBlocks.get(i).checkActiveNow()) {
                        y = false;
                    }
                    break;
                case NC:
                    if (segments.get(0).subBlocks.get(i).checkActiveNow()) {
                        y = false;
                    }
                    break;
                case RISING:
                    boolean beforeR = segments.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowR = segments.get(0).subBlocks.get(i).checkActiveNow();
                    // A rising contact passes only when it is active now and was not before; the
                    // three listed combinations cover every other case.
                    if ((!nowR && beforeR) || (nowR && beforeR) || (!nowR && !beforeR)) {
                        y = false;
                    }
                    break;
                case FALLING:
                    boolean beforeF = segments.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowF = segments.get(0).subBlocks.get(i).checkActiveNow();
                    // A falling contact passes only when it was active before and is not now.
                    if ((nowF && !beforeF) || (nowF && beforeF) || (!nowF && !beforeF)) {
                        y = false;
                    }
                    break;
            }
            // Each sub-block gets the result so far, so the drawn power flow stops at the first
            // failing contact.
            segments.get(0).subBlocks.get(i).setEnergized(y);
        }
        // The middle and output pieces both show the final series result.
        setMiddleState(y);
        setOutputState(y);
    }

    /**
     * Copies the two operands chosen in the data table into this block. Primary becomes the
     * destination and secondary the source. The order matters because selectedFileType and selectedAddressText
     * are read back after each lookup call, so each lookup must come before the fields read from
     * it.
     */
    private void loadFromLandSpace() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        inputType = LandSpace.selectedFileType;
        inputIndex = LandSpace.op1WordOrig;
        inputAddress = LandSpace.op1IndexOrig;
        // For TIMER, COUNTER, CONTROL and SYSTEM the default text is the label the dialog
        // supplied; every other type formats it from type and word with element 0.
        switch (inputType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                inputDefaultText = LandSpace.op1Label;
                break;
            default:
                inputDefaultText = ArduinoCodeGen.formatAddress(inputType, inputIndex, 0, false);
                break;
        }
        inputText = LandSpace.selectedAddressText;
        // The same steps run for the second operand, and the filter is switched first so the
        // lookup uses the second operand's filter.
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        outputType = LandSpace.selectedFileType;
        outputIndex = LandSpace.op2WordOrig;
        outputAddress = LandSpace.op2IndexOrig;
        switch (outputType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                outputDefaultText = LandSpace.op2Label;
                break;
            default:
                outputDefaultText = ArduinoCodeGen.formatAddress(outputType, outputIndex, 0, false);
                break;
        }
        outputText = LandSpace.selectedAddressText;
        // clearSubBlocks refreshes each line and ends with refreshTexts, which re-reads both names
        // by type and index and replaces the inputText and outputText assigned above.
        clearSubBlocks();
    }

    /**
     * Returns false if any element equals point, else true. It scans the whole array without
     * stopping at a match, and an empty array gives true. describeValue uses it to declare each
     * (file code, column, row) key once.
     */
    private boolean isUniquePoint(Array<Vector3> array, Vector3 point) {
        int target;
        boolean v = true;
        target = array.size;
        if (target > 0) {
            for (int i = 0; i < target; i++) {
                if (point.equals(array.get(i))) {
                    v = false;
                }
            }
        }
        return v;
    }

    /**
     * Sets sub-block 0, the left rail, of every line; with zero lines nothing changes.
     */
    private void setInputState(boolean z) {
        int t = segments.size;
        if (t > 0) {
            for (int i = 0; i < t; i++) {
                segments.get(i).subBlocks.get(0).setEnergized(z);
            }
        }
    }

    private void setMiddleState(boolean state) {
        for (int i = 8; i < 12; i++) {
            segments.get(0).subBlocks.get(i).setEnergized(state);
            segments.get(1).subBlocks.get(i).setEnergized(state);
        }
    }

    private void setOutputState(boolean state) {
        for (int i = 12; i <= 13; i++) {
            segments.get(0).subBlocks.get(i).setEnergized(state);
        }
    }

    /**
     * Returns true for the four contact tools and, as a side effect, sets hitDistance to 15, which
     * updateLayout compares against. Other tools leave hitDistance as it was.
     */
    public boolean isPlacingTool() {
        boolean v = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitDistance = 15.0f;
                v = true;
                break;
            default:
                break;
        }
        return v;
    }

    /**
     * getName takes no arguments and is read straight after the matching hasName check, so each
     * pair must stay together; a missing name becomes "".
     */
    public void refreshTexts() {
        if (LandSpace.ladderData.hasName(inputType, inputIndex)) {
            inputText = LandSpace.ladderData.getName();
        } else {
            inputText = "";
        }
        if (LandSpace.ladderData.hasName(outputType, outputIndex)) {
            outputText = LandSpace.ladderData.getName();
        } else {
            outputText = "";
        }
    }

    /**
     * Builds an Arduino function named radR<id>r<segmentId>, registers its prototype and appends
     * its body to LandSpace.functionCode, returning only the call line. For example, id 3 and
     * segmentId 0 give "void radR3r0(){" and a call "radR3r0();" guarded by if(!inJump).
     */
    @Override
    public String describeValue(int id, int segmentId, float headerId) {
        StringBuilder codeRung = new StringBuilder();
        StringBuilder codeVoid = new StringBuilder();
        StringBuilder codeRef = new StringBuilder();
        Array<Vector3> tempVar = new Array<>();
        Array<String> tempVarName = new Array<>();
        Array<String> codeVar = new Array<>();
        String line;
        boolean b;
        line = new String();
        // Only ARDUINO writes a header and a call; for any other target language the returned
        // reference is empty.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                codeVoid.append("void radR" + id + "r" + segmentId + "(){");
                LandSpace.prototypeCode.append("void radR" + id + "r" + segmentId + "();");
                LandSpace.prototypeCode.append("\n");
                codeRef.append("\t");
                codeRef.append("if(!inJump)");
                codeRef.append("\n");
                codeRef.append("\t");
                codeRef.append("\t");
                codeRef.append("\t");
                codeRef.append("radR" + id + "r" + segmentId + "();");
                break;
        }
        codeVoid.append(" \n");
        codeVoid.append(" \n");
        // b is true only for the four contact kinds, so empty or other sub-blocks add no term and
        // no variable.
        for (int i = 1; i < 8; i++) {
            switch (segments.get(0).subBlocks.get(i).subObj) {
                case NO:
                    b = true;
                    break;
                case NC:
                    b = true;
                    break;
                case RISING:
                    b = true;
                    break;
                case FALLING:
                    b = true;
                    break;
                default:
                    b = false;
                    break;
            }
            if (b) {
                LandSpace.TypeFile t = segments.get(0).subBlocks.get(i).fileType;
                char f = LadderLogic.toFileLetter(t);
                int y = LadderLogic.toFileCode(t);
                int c = segments.get(0).subBlocks.get(i).column;
                int r = segments.get(0).subBlocks.get(i).row;
                boolean notFound = false;
                switch (segments.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // The key is (file code, column, row), so an NO and an NC on the same bit
                        // share one variable. tempVarName gains an entry only when tempVar does,
                        // which keeps both arrays index-aligned for the declaration loop.
                        if (isUniquePoint(tempVar, new Vector3(y, c, r))) {
                            tempVar.add(new Vector3(y, c, r));
                            notFound = true;
                        }
                        // The variable name is letter, column, "_" and row; letter L with column 4
                        // and row 2 gives "L4_2".
                        line = String.valueOf(f) + c + "_" + r;
                        if (notFound) {
                            tempVarName.add(line);
                        }
                        // " &" is placed only between terms. An NO on L4_2 followed by an NC on
                        // L5_0 yields " L4_2 & !L5_0".
                        if (codeRung.length() > 0) {
                            codeRung.append(" &");
                        }
                        codeRung.append(" " + line);
                        break;
                    case NC:
                        if (isUniquePoint(tempVar, new Vector3(y, c, r))) {
                            tempVar.add(new Vector3(y, c, r));
                            notFound = true;
                        }
                        line = String.valueOf(f) + c + "_" + r;
                        if (notFound) {
                            tempVarName.add(line);
                        }
                        if (codeRung.length() > 0) {
                            codeRung.append(" &");
                        }
                        // A normally closed contact reads the same variable negated rather than
                        // declaring another.
                        codeRung.append(" !" + line);
                        break;
                    case RISING:
                        // Edge contacts are keyed on a separate slot code, so a rising and a plain
                        // read of the same bit get different variables, for example "I1_2" and
                        // "I1_2rs".
                        int yS = LadderLogic.getSlotCode(y, true);
                        if (isUniquePoint(tempVar, new Vector3(yS, c, r))) {
                            tempVar.add(new Vector3(yS, c, r));
                            notFound = true;
                        }
                        line = String.valueOf(f) + c + "_" + r + "rs";
                        if (notFound) {
                            tempVarName.add(line);
                        }
                        if (codeRung.length() > 0) {
                            codeRung.append(" &");
                        }
                        codeRung.append(" " + line);
                        break;
                    case FALLING:
                        // The falling key uses getSlotCode with false, so it differs from both a
                        // plain and a rising read of the same bit, and the name ends in "fl".
                        int yF = LadderLogic.getSlotCode(y, false);
                        if (isUniquePoint(tempVar, new Vector3(yF, c, r))) {
                            tempVar.add(new Vector3(yF, c, r));
                            notFound = true;
                        }
                        line = String.valueOf(f) + c + "_" + r + "fl";
                        if (notFound) {
                            tempVarName.add(line);
                        }
                        if (codeRung.length() > 0) {
                            codeRung.append(" &");
                        }
                        codeRung.append(" " + line);
                        break;
                }
            }
        }
        // With at least one contact the expression becomes "bool lineState = ...;". With none,
        // lineState is simply true and the conversion runs on every call.
        if (codeRung.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    codeRung.insert(0, "bool lineState = ");
                    codeRung.append(";");
                    break;
            }
            codeVar.add(codeRung.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    codeRung.append("bool lineState = true;");
                    break;
            }
            codeVar.add(codeRung.toString());
        }
        // Declares one local per unique key, turning the vector's x, y and z back into file code,
        // column and row for getBitWord.
        int k = tempVar.size;
        if (k > 0) {
            for (int i = 0; i < k; i++) {
                int x = (int) tempVar.get(i).x;
                int x1 = (int) tempVar.get(i).y;
                int y1 = (int) tempVar.get(i).z;
                codeVoid.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        codeVoid.append("bool " + tempVarName.get(i) + " = getBitWord(" + x + ", " + x1 + ", " + y1 + ");");
                        break;
                    case MICROPYTHON:
                        codeVoid.append(tempVarName.get(i) + " = getBitWord(" + x + ", " + x1 + ", " + y1 + ")");
                        break;
                }
                codeVoid.append("\n");
            }
        }
        // codeVar always holds exactly one entry here, the lineState line built above.
        k = codeVar.size;
        if (k > 0) {
            for (int i = 0; i < k; i++) {
                codeVoid.append("\t");
                codeVoid.append(codeVar.get(i));
                codeVoid.append("\n");
            }
        }
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                codeVoid.append("\n");
                codeVoid.append("\tif(lineState){\n");
                // The source operand is read into a float before scaling, so integer sources are
                // not truncated by the multiplication.
                codeVoid.append("\t\tfloat tempA = "
                        + ArduinoCodeGen.variableExpression(outputType, outputIndex, outputAddress, true, false, false));
                codeVoid.append("\n");
                // 71 / 4068 approximates PI / 180
                codeVoid.append("\t\ttempA = (tempA * 71.0)/ 4068.0;\n");
                codeVoid.append("\n");
                // A source of 90 gives 90 * 71 / 4068 ≈ 1.5708. A REAL destination stores 1.5708,
                // a DINT stores 1 after the (int32_t) truncation, and every other type stores 1
                // through (int16_t).
                switch (inputType) {
                    case REAL:
                        codeVoid.append("\t\t"
                                + ArduinoCodeGen.variableExpression(inputType, inputIndex, inputAddress, false, true, false)
                                + " = tempA;\n");
                        break;
                    case DINT:
                        codeVoid.append("\t\t"
                                + ArduinoCodeGen.variableExpression(inputType, inputIndex, inputAddress, false, true, false)
                                + " = (int32_t)tempA;\n");
                        break;
                    default:
                        codeVoid.append("\t\t"
                                + ArduinoCodeGen.variableExpression(inputType, inputIndex, inputAddress, false, true, false)
                                + " = (int16_t)tempA;\n");
                        break;
                }
                codeVoid.append("\t}\n");
                codeVoid.append("}\n");
                break;
        }
        // The function body goes to the shared functionCode buffer, and the caller receives only
        // codeRef to place in its own sequence.
        LandSpace.functionCode.append(codeVoid.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return codeRef.toString();
    }

    /**
     * With a nonzero segmentId it returns line rungId's name tag. Otherwise subBlocks 0 gives the
     * destination label, 1 gives the source label and any other value gives "".
     */
    @Override
    public String formatLabel(int rungId, int segmentId, int subBlocks) {
        String x;
        x = "";
        if (segmentId != 0) {
            x = segments.get(rungId).getNameTag(segmentId);
        } else {
            switch (subBlocks) {
                case 0:
                    x = (!inputText.equals("")) ? inputText : inputDefaultText;
                    break;
                case 1:
                    x = (!outputText.equals("")) ? outputText : outputDefaultText;
                    break;
            }
        }
        return x;
    }

    @Override
    public void updateLayout(float deltaTime, boolean isMoving, float x, float y, int screenY, boolean z) {
        // z gates power handling. In SIMULATION the left rail is energized and evaluateLogic runs;
        // otherwise the rail is cleared but the contacts are not re-evaluated.
        if (z) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setInputState(true);
                evaluateLogic();
            } else {
                setInputState(false);
            }
        }
        // Every line is reset on each call, whatever z is.
        for (RungLine rungLine : segments) {
            rungLine.resetSubBlocks();
        }
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // isPlacingTool runs first, and the && short-circuit ensures hitDistance has been set
            // before x is compared. A drop is taken only while moving and not dragging.
            if (isPlacingTool() && isMoving && !LandSpace.dragging) {
                // x must lie strictly between 0.6 and hitDistance (15), so a pointer at x 20
                // places nothing.
                if (x < hitDistance && x > 0.6f) {
                    int y1 = indexAtY(x);
                    int y2 = subBlockIndexAt(y);
                    // y1 from indexAtY(x) selects the sub-block and y2 from subBlockIndexAt(y)
                    // selects the line; -1 from either means a miss. The slot must hold NOTHING.
                    if (y1 > -1 && y2 > -1 && segments.get(y2).subBlocks.get(y1).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (segments.get(y2).subBlocks.get(y1).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            // The new contact defaults to the INPUT file at word 0, element 0, and
                            // the placement is recorded in LandSpace's placed fields.
                            segments.get(y2).subBlocks.get(y1).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = screenY;
                            LandSpace.placedLine = y2;
                            LandSpace.placedColumn = y1;
                        }
                        // The add action ends for any empty slot that was hit, even when its line
                        // object is not LINE and nothing was placed.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * Slot 0 is the block itself. A pending comment takes priority there and is consumed once;
     * otherwise both operands are reloaded from the dialog fields. Any other id resets that
     * sub-block on line id.
     */
    @Override
    public void isConnectable(int id, int subBlockId) {
        if (subBlockId == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadFromLandSpace();
            }
        } else {
            segments.get(id).resetSubBlock(subBlockId);
        }
    }

    /**
     * The comment background is drawn after every sub-block, and only in comment mode, so it
     * covers them.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for (int i = 0; i < segments.size; i++) {
            for (LadderElementSprite subBlockSprite : segments.get(i).subBlocks) {
                subBlockSprite.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Each line is repositioned with its own index i, not the block's id.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int id) {
        int j;
        startPosition = start;
        endPosition = end;
        baseIndex = id;
        j = segments.size;
        if (j > 0) {
            for (int i = 0; i < j; i++) {
                segments.get(i).reposition(start, end, i);
            }
        }
        // The comment box is shifted horizontally by scaleFactor while keeping the rung's
        // vertical extent.
        commentBackground.setPositions(new Vector2(start.x + LandSpace.scaleFactor * 1.0f, start.y),
                new Vector2(end.x + LandSpace.scaleFactor * 1.0f, end.y));
    }

    /**
     * Returns false for every id without touching any state.
     */
    @Override
    public boolean resetSubBlock(int id) {
        return false;
    }

    /**
     * Returns 0 for every rungId.
     */
    @Override
    public float getStart(int rungId) {
        return 0.0f;
    }

    /**
     * Returns line slotId's word for a nonzero subBlocks. With zero, rungId 0 gives the
     * destination's file code, 1 gives the source's, and any other value gives 0. countSubBlocks
     * and getSubBlockState answer the same way with the word index and element address.
     */
    @Override
    public int findSubBlock(int slotId, int subBlocks, int rungId) {
        int q;
        q = 0;
        if (subBlocks != 0) {
            q = segments.get(slotId).getWord(subBlocks);
        } else {
            switch (rungId) {
                case 0:
                    q = LadderLogic.toFileCode(inputType);
                    break;
                case 1:
                    q = LadderLogic.toFileCode(outputType);
                    break;
            }
        }
        return q;
    }

    /**
     * Runs the simulation step, not scrolling: the same series test as evaluateLogic, but over
     * cached contact states, energizing nothing and skipped while paused.
     */
    @Override
    public void setScrollY(float val) {
        if (!LandSpace.simulationPaused) {
            boolean z = true;
            for (int i = 1; i < 8; i++) {
                switch (segments.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!segments.get(0).subBlocks.get(i).checkActiveCached()) {
                            z = false;
                        }
                        break;
                    case NC:
                        if (segments.get(0).subBlocks.get(i).checkActiveCached()) {
                            z = false;
                        }
                        break;
                    case RISING:
                        boolean beforeR = segments.get(0).subBlocks.get(i).getActiveCached();
                        boolean nowR = segments.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!nowR && beforeR) || (nowR && beforeR) || (!nowR && !beforeR)) {
                            z = false;
                        }
                        break;
                    case FALLING:
                        boolean beforeF = segments.get(0).subBlocks.get(i).getActiveCached();
                        boolean nowF = segments.get(0).subBlocks.get(i).checkActiveCached();
                        if ((nowF && !beforeF) || (nowF && beforeF) || (!nowF && !beforeF)) {
                            z = false;
                        }
                        break;
                }
            }
            // A source of 180 becomes Math.toRadians(180) ≈ 3.14159, narrowed to float. The write
            // repeats on every call while the rung stays true, not only on its edge.
            if (z) {
                double physical = LandSpace.ladderData.readValue(outputType, outputIndex,
                        outputAddress);
                LandSpace.ladderData.writeValue(inputType,
                        inputIndex, inputAddress, (float) Math.toRadians(physical));
            }
        }
    }

    @Override
    public void toggleSubBlock(int rungId, int subBlockId) {
    }

    /**
     * Emits each contact's address with the bit flag true, then the destination and the source
     * with the flag false, all for the same board and word.
     */
    @Override
    public void setSubBlockValue(int boardId, int word, float value) {
        for (int i = 1; i < 8; i++) {
            switch (segments.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(segments.get(0).subBlocks.get(i).fileType, segments.get(0).subBlocks.get(i).column, segments.get(0).subBlocks.get(i).row, true, boardId, word);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(inputType, inputIndex, inputAddress, false, boardId, word);
        ArduinoCodeGen.emitAddressForBoards(outputType, outputIndex, outputAddress, false, boardId, word);
    }

    /**
     * Returns line groupId's bit for a nonzero word. With zero, slotId 0 gives the destination's
     * word index, 1 gives the source's, and any other value gives 0.
     */
    @Override
    public int countSubBlocks(int groupId, int word, int slotId) {
        int y;
        y = 0;
        if (word != 0) {
            y = segments.get(groupId).getBit(word);
        } else {
            switch (slotId) {
                case 0:
                    y = inputIndex;
                    break;
                case 1:
                    y = outputIndex;
                    break;
            }
        }
        return y;
    }

    /**
     * Removing a sub-block is delegated to activateSubBlock on line id.
     */
    @Override
    public void removeSubBlock(int id, int subBlockId) {
        segments.get(id).activateSubBlock(subBlockId);
    }

    /**
     * Returns line power's enabled bit for a nonzero x. With zero, y 0 gives the destination's
     * element address, 1 gives the source's, and any other value gives 0.
     */
    @Override
    public int getSubBlockState(int power, int x, int y) {
        int r;
        r = 0;
        if (x != 0) {
            r = segments.get(power).getBitEnabled(x);
        } else {
            switch (y) {
                case 0:
                    r = inputAddress;
                    break;
                case 1:
                    r = outputAddress;
                    break;
            }
        }
        return r;
    }

    @Override
    public void clearSubBlock(int x, int y) {
    }

    /**
     * Returns (line index, sub-block index) for the first line whose indexContaining is not -1,
     * else (-1, -1).
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 r = new Vector2(-1.0f, -1.0f);
        int s = segments.size;
        float h;
        if (s > 0) {
            for (int i = 0; i < s; i++) {
                h = segments.get(i).indexContaining(x, y);
                if (h != -1.0f) {
                    r.x = i;
                    r.y = h;
                    break;
                }
            }
        }
        return r;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 r = new Vector2(-1.0f, -1.0f);
        int s = segments.size;
        float h;
        if (s > 0) {
            for (int i = 0; i < s; i++) {
                h = segments.get(i).indexNear(x, y);
                if (h != -1.0f) {
                    r.x = i;
                    r.y = h;
                    if (i == 0) {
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
        return r;
    }

    /**
     * Rebuilds both label lists on every call and always returns true, whatever the coordinates.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        Vector2 v;
        commentLabels.clear();
        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        labels.clear();
        int s = segments.size;
        if (s > 0) {
            for (int i = 0; i < s; i++) {
                if (segments.get(i).collectHits(x, y)) {
                    labels.addAll(segments.get(i).getHits());
                }
            }
        }
        v = segments.get(0).getPoint(9, x, y);
        v.x = v.x - 2.0f;
        v.y = v.y - 5.0f;
        labels.add(new LabeledPoint(0, new Vector2(v.x, v.y), "RAD"));
        v = segments.get(0).getPoint(9, x, y);
        v.x = v.x - 44.0f;
        v.y = v.y - 40.0f;
        labels.add(new LabeledPoint(3, new Vector2(v.x, v.y), "Degrees to Radians"));
        v.y = v.y - 35.0f;
        labels.add(new LabeledPoint(3, new Vector2(v.x, v.y), "Destination"));
        v.y = v.y - 60.0f;
        labels.add(new LabeledPoint(3, new Vector2(v.x, v.y), "Source x"));
        v = segments.get(0).getPoint(8, x, y);
        v.x = v.x - 38.0f;
        v.y = v.y - 45.0f;
        labels.add(new LabeledPoint(5, new Vector2(v.x, v.y), "EN"));
        v = segments.get(0).getPoint(11, x, y);
        v.x = v.x + 30.0f;
        v.y = v.y - 75.0f;
        // The operand column starts at sub-block 11 plus (30, -75). From there it lists the
        // destination name, its live value, the source name and its value, each 30 lower; an
        // anchor at (100, 200) puts them at y 125, 95, 65 and 35.
        String in = inputDefaultText;
        String p1 = (!inputText.equals("")) ? inputText : in;
        labels.add(new LabeledPoint(4, new Vector2(v.x, v.y), p1));
        v.y = v.y - 30.0f;
        labels.add(new LabeledPoint(4, new Vector2(v.x, v.y), "" + LandSpace.ladderData.readValue(inputType, inputIndex, inputAddress)));
        v.y = v.y - 30.0f;
        String out = outputDefaultText;
        String p2 = (!outputText.equals("")) ? outputText : out;
        labels.add(new LabeledPoint(4, new Vector2(v.x, v.y), p2));
        v.y = v.y - 30.0f;
        labels.add(new LabeledPoint(4, new Vector2(v.x, v.y), "" + LandSpace.ladderData.readValue(outputType, outputIndex, outputAddress)));
        return true;
    }

    @Override
    protected void initLayout() {
        segments = new Array<>();
        segments.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        segments.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        segments.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.RAD;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<>();
        commentLabels = new Array<>();
        inputType = LandSpace.TypeFile.INT;
        inputIndex = 0;
        inputAddress = 0;
        inputDefaultText = ArduinoCodeGen.formatAddress(inputType, inputIndex, 0, false);
        inputText = "";
        outputType = LandSpace.TypeFile.INT;
        outputIndex = 1;
        outputAddress = 0;
        outputDefaultText = ArduinoCodeGen.formatAddress(outputType, outputIndex, 0, false);
        outputText = "";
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
     * Saves both operands and every line's state so onDeselect can restore them; savedRungs is
     * only appended to here.
     */
    @Override
    public void onSelect() {
        int rungs;
        int i;
        // Records are cleared, then the destination is added before the source; onDeselect reads
        // slot 0 of the saved lists as destination and slot 1 as source.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(inputType, inputIndex, inputAddress, inputText,
                inputDefaultText, false, 0.0f, (short) 0);
        ArduinoCodeGen.addRecord(outputType, outputIndex, outputAddress, outputText,
                outputDefaultText, false, 0.0f, (short) 0);
        // Position, index and comment text are stored for the restore in onDeselect.
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        rungs = segments.size;
        if (rungs > 0) {
            for (i = 0; i < rungs; i++) {
                LandSpace.savedRungs.add(segments.get(i).toSave());
            }
        }
    }

    /**
     * Saved line states are applied only when their count equals the current line count; otherwise
     * the lines keep their present sub-blocks.
     */
    @Override
    public void onDeselect() {
        int s;
        int c = LandSpace.savedRungs.size;
        s = segments.size;
        int i;
        setText(LandSpace.savedText);
        if (s > 0) {
            if (s == c) {
                for (i = 0; i < s; i++) {
                    segments.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
                }
            }
        }
        // The destination comes from slot 0 and the source from slot 1 of each saved list.
        inputType = LandSpace.savedTypes.get(0);
        inputIndex = LandSpace.savedWords.get(0);
        inputAddress = LandSpace.savedBits.get(0);
        inputText = LandSpace.nameTags.get(0);
        inputDefaultText = LandSpace.variableAddresses.get(0);
        outputType = LandSpace.savedTypes.get(1);
        outputIndex = LandSpace.savedWords.get(1);
        outputAddress = LandSpace.savedBits.get(1);
        outputText = LandSpace.nameTags.get(1);
        outputDefaultText = LandSpace.variableAddresses.get(1);
        // clearSubBlocks ends with refreshTexts, so the names restored just above are replaced by
        // the names ladderData holds now.
        clearSubBlocks();
    }

    /**
     * Picks which label list the renderer gets, based on comment mode.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return (LandSpace.commentMode) ? commentLabels : labels;
    }

    /**
     * Updates every line and then re-reads both operand names; loadFromLandSpace and onDeselect
     * call it as their final step.
     */
    @Override
    public void clearSubBlocks() {
        int rungs;
        int i;
        rungs = segments.size;
        if (rungs > 0) {
            for (i = 0; i < rungs; i++) {
                segments.get(i).updateAll();
            }
        }
        refreshTexts();
    }
}
