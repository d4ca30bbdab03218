/*
 * Models a ladder-logic natural-log block: while its enable contacts pass power, the log of the
 * value at the dest address is written to the source address. Two rung lines hold the enable
 * contacts and the output and coil graphics. During simulation, updateLayout powers the rung and
 * evaluates the contacts from live state, and setScrollY does the log from cached state.
 * describeValue writes an Arduino function for the same logic into the shared code buffers.
 * Selection copies the operands and rungs into LandSpace; onDeselect and loadEditorState read them
 * back, and clearSubBlocks then refreshes the rungs and labels.
 */
package com.dravavel.plcladdersimulator2.Sprite.math;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.Direction;
import com.dravavel.plcladdersimulator2.LandSpace.EditAction;
import com.dravavel.plcladdersimulator2.LandSpace.MenuAction;
import com.dravavel.plcladdersimulator2.LandSpace.SubLineObj;
import com.dravavel.plcladdersimulator2.LandSpace.SubObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class NaturalLogBlock extends SubBlockBase {
    // Stores the natural logarithm of one address into another
    private TypeFile sourceType;
    /**
     * With sourceType, the source fields name the address that receives the log result, both in
     * setScrollY and in the generated Arduino code; the label stays empty when ladderData has no
     * name for that word.
     */
    private int sourceWord;
    private int sourceBit;
    private String sourceName;
    private String sourceLabel;
    /**
     * The dest fields name the address whose value is read as the input to the log, in simulation
     * and in generated code alike.
     */
    private TypeFile destType;
    private int destWord;
    private int destBit;
    private String destName;
    private String destLabel;
    /**
     * Rung 0 keeps the comment at sub-block 0, contacts at 1 to 7, outputs at 8 to 11 and coil
     * parts at 12 and 13. Rung 1 is only energized at 0 and at 8 to 11.
     */
    public Array<RungLine> rungs;
    /**
     * Upper limit on unitY for placing a contact. It stays 0 until canPlaceContact first sees a
     * contact tool, and then it is 15.
     */
    private float hitHeight;
    /**
     * labels holds the normal overlay labels and tooltipLabels holds only the comment tooltip;
     * containsPoint rebuilds both and getSubBlocks picks one by comment mode.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> tooltipLabels;

    public NaturalLogBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas begin, Vector2 leftTop, Vector2 rightBottom, int blockCount) {
        super(begin, leftTop, rightBottom, blockCount);
    }

    /**
     * Reads the live state of contacts 1 to 7 on rung 0 as a series AND. Once rungState is false
     * it stays false, so each contact is energized with the power that reaches it. For example, if
     * contact 2 is an open NO, contact 1 shows powered while 2 to 7 do not. Sub-blocks that are
     * not contacts leave the state unchanged.
     */
    private void evaluateRung() {
        boolean rungState = true;
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        rungState = false;
                    }
                    break;
                case NC:
                    if (rungs.get(0).subBlocks.get(i).checkActiveNow()) {
                        rungState = false;
                    }
                    break;
                case RISING:
                    // Both values are read before the branches. A RISING contact passes power only
                    // when now is true and past was false; the other three combinations clear the
                    // state.
                    boolean past = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean now = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if (!now && past) {    // falling edge
                        rungState = false;
                    } else if (now && past) {  // high constantly
                        rungState = false;
                    } else if (!now && !past) {  // constant low
                        rungState = false;
                    }
                    break;
                case FALLING:
                    // This is the mirror of RISING: only now false with past true keeps the rung
                    // powered.
                    past = rungs.get(0).subBlocks.get(i).getActiveNow();
                    now = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    if (now && !past) {    // rising edge
                        rungState = false;
                    } else if (now && past) {  // high constantly
                        rungState = false;
                    } else if (!now && !past) {  // constant low
                        rungState = false;
                    }
                    break;
                default:
                    break;
            }
            // This call is inside the loop, so sub-blocks after the first failing contact are
            // de-energized too.
            rungs.get(0).subBlocks.get(i).setEnergized(rungState);
        }
        // The outputs and coil take the final series result, which is true only when every contact
        // passed.
        setOutputPower(rungState);
        setCoilPower(rungState);
    }

    /**
     * Loads both operands from the editor's saved selection. Each lookup depends on displayFilter,
     * selectedAddress and selectedElement being set first, and it fills selectedFileType and
     * selectedAddressText.
     */
    private void loadEditorState() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        sourceType = LandSpace.selectedFileType;
        sourceWord = LandSpace.op1WordOrig;
        sourceBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands show the editor label. Every other type gets
        // a formatted address with bit 0.
        switch (sourceType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                sourceName = LandSpace.op1Label;
                break;
            default:
                sourceName = ArduinoCodeGen.formatAddress(sourceType, sourceWord, 0, false);
                break;
        }
        // selectedAddressText reflects whatever lookup last chose, so each label has to be copied before the
        // next lookup overwrites it.
        sourceLabel = LandSpace.selectedAddressText;
        // The second operand repeats the same steps under its own filter, which is why source has
        // to be copied out before this point.
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        destType = LandSpace.selectedFileType;
        destWord = LandSpace.op2WordOrig;
        destBit = LandSpace.op2IndexOrig;
        switch (destType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                destName = LandSpace.op2Label;
                break;
            default:
                destName = ArduinoCodeGen.formatAddress(destType, destWord, 0, false);
                break;
        }
        destLabel = LandSpace.selectedAddressText;
        // clearSubBlocks ends in refreshLabels, so sourceLabel and destLabel are then set again
        // from the ladderData names and the copied text is replaced.
        clearSubBlocks();
    }

    /**
     * Linear search by Vector3 equality. It returns false if the (file, word, bit) triple is
     * already listed, and true for an empty list.
     */
    private boolean isNewTerminal(Array<Vector3> points, Vector3 point) {
        boolean state = true;
        int count = points.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (point.equals(points.get(i))) {
                    state = false;
                }
            }
        }
        return state;
    }

    /**
     * Sets sub-block 0 of every rung line, which is the left power rail entry for each line.
     */
    private void setRungPower(boolean power) {
        int lineCount = rungs.size;
        if (lineCount > 0) {
            for (int i = 0; i < lineCount; i++) {
                rungs.get(i).subBlocks.get(0).setEnergized(power);
            }
        }
    }

    /**
     * Indices 8 to 11 are set on both lines, so rung 1 needs at least 12 sub-blocks and rung 0
     * needs at least 14 for setCoilPower.
     */
    private void setOutputPower(boolean power) {
        for (int i = 8; i < 12; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(power);
            rungs.get(1).subBlocks.get(i).setEnergized(power);
        }
    }

    private void setCoilPower(boolean power) {
        for (int i = 12; i <= 13; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(power);
        }
    }

    /**
     * Has a side effect: for NO, NC, RISING or FALLING tools it sets hitHeight to 15. updateLayout
     * calls this before comparing unitY, so the limit is in place in time. Any other tool returns
     * false and leaves hitHeight unchanged.
     */
    public boolean canPlaceContact() {
        boolean state = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitHeight = 15;
                state = true;
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * Each getName is paired with the hasName check just before it for the same address. An empty
     * label makes formatLabel and containsPoint fall back to the formatted name.
     */
    public void refreshLabels() {
        if (LandSpace.ladderData.hasName(sourceType, sourceWord)) {
            sourceLabel = LandSpace.ladderData.getName();
        } else {
            sourceLabel = "";
        }
        if (LandSpace.ladderData.hasName(destType, destWord)) {
            destLabel = LandSpace.ladderData.getName();
        } else {
            destLabel = "";
        }
    }

    @Override
    public String describeValue(int rung, int line, float lineHeight) {
        StringBuilder conditions = new StringBuilder();
        StringBuilder function = new StringBuilder();
        StringBuilder description = new StringBuilder();
        Array<Vector3> terminals = new Array<>();
        Array<String> variables = new Array<>();
        Array<String> lines = new Array<>();
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // first make the line callable
                function.append("void lnR" + rung + "r" + line + "(){");
                LandSpace.prototypeCode.append("void lnR" + rung + "r" + line + "();");
                LandSpace.prototypeCode.append("\n");
                // now write the call
                description.append("\t");
                description.append("if(!inJump)");
                description.append("\n");
                description.append("\t");
                description.append("\t");
                description.append("\t");
                description.append("lnR" + rung + "r" + line + "();");
                break;
            case MICROPYTHON:
                break;
        }
        function.append(" \n");
        function.append(" \n");
        // write the log conditional command
        boolean partOfRung;
        String code;
        // Walks contacts 1 to 7 of rung 0. terminals and variables grow together, only when a
        // triple is new, so index i in one always matches index i in the other. A contact that
        // repeats an address adds to the condition but declares no second variable.
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    partOfRung = true;
                    break;
                default:
                    partOfRung = false;
                    break;
            }
            if (partOfRung) {
                // construct the variable definition and conditionals for the ladder
                TypeFile inputType = rungs.get(0).subBlocks.get(i).fileType;
                char symbol = LadderLogic.toFileLetter(inputType);
                // For RISING and FALLING the file code is replaced by a slot code before
                // deduplication. An edge contact and a plain contact on the same bit therefore
                // stay separate terminals.
                int file = LadderLogic.toFileCode(inputType);
                int tempWord = rungs.get(0).subBlocks.get(i).column;
                int shiftAddress = rungs.get(0).subBlocks.get(i).row;
                boolean add = false;
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (isNewTerminal(terminals, new Vector3(file, tempWord, shiftAddress))) {
                            terminals.add(new Vector3(file, tempWord, shiftAddress));
                            add = true;
                        }
                        // The variable name is the file letter followed by word, an underscore and
                        // bit, so word 1 bit 23 and word 12 bit 3 produce different names.
                        code = String.valueOf(symbol) + tempWord + "_" + shiftAddress;
                        if (add) {
                            variables.add(code);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        // Terms are joined with " &", so a NO contact at word 1 bit 2 followed by
                        // an NC at word 0 bit 5 gives " L1_2 & !L0_5", with L being the file
                        // letter.
                        conditions.append(" " + code);
                        break;
                    case NC:
                        if (isNewTerminal(terminals, new Vector3(file, tempWord, shiftAddress))) {
                            terminals.add(new Vector3(file, tempWord, shiftAddress));
                            add = true;
                        }
                        code = String.valueOf(symbol) + tempWord + "_" + shiftAddress;
                        if (add) {
                            variables.add(code);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        conditions.append(" !" + code);
                        break;
                    case RISING:
                        file = LadderLogic.getSlotCode(file, true);
                        if (isNewTerminal(terminals, new Vector3(file, tempWord, shiftAddress))) {
                            terminals.add(new Vector3(file, tempWord, shiftAddress));
                            add = true;
                        }
                        // The rs and fl suffixes keep edge variables apart from the plain variable
                        // for the same bit.
                        code = String.valueOf(symbol) + tempWord + "_" + shiftAddress + "rs";
                        if (add) {
                            variables.add(code);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        conditions.append(" " + code);
                        break;
                    case FALLING:
                        file = LadderLogic.getSlotCode(file, false);
                        if (isNewTerminal(terminals, new Vector3(file, tempWord, shiftAddress))) {
                            terminals.add(new Vector3(file, tempWord, shiftAddress));
                            add = true;
                        }
                        code = String.valueOf(symbol) + tempWord + "_" + shiftAddress + "fl";
                        if (add) {
                            variables.add(code);
                        }
                        if (conditions.length() > 0) {
                            conditions.append(" &");
                        }
                        conditions.append(" " + code);
                        break;
                    default:
                        break;
                }
            }
        }
        // With no contacts the line state is the constant true, so the log runs on every call.
        if (conditions.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    conditions.insert(0, "bool lineState = ");
                    conditions.append(";");
                    break;
                case MICROPYTHON:
                    break;
            }
            lines.add(conditions.toString());
        } else {
            // no rung conditions, so just true
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    conditions.append("bool lineState = true;");
                    break;
                case MICROPYTHON:
                    break;
            }
            lines.add(conditions.toString());
        }
        // Each unique terminal becomes one getBitWord read at the top of the function, before the
        // lineState line that uses it.
        int count = terminals.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                int file = (int) terminals.get(i).x;
                int tempWord = (int) terminals.get(i).y;
                int shiftAddress = (int) terminals.get(i).z;
                function.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        function.append("bool " + variables.get(i) + " = getBitWord(" + file + ", " + tempWord + ", " + shiftAddress + ");");
                        break;
                    case MICROPYTHON:
                        function.append(variables.get(i) + " = getBitWord(" + file + ", " + tempWord + ", " + shiftAddress + ")");
                        break;
                }
                function.append("\n");
            }
        }
        // write the rung condition lines
        count = lines.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                function.append("\t");
                function.append(lines.get(i));
                function.append("\n");
            }
        }
        // add the log command inside the conditional
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                function.append("\n");
                function.append("\tif(lineState){\n");
                // The dest operand is read into a float, and after log() the result is stored into
                // the source operand.
                function.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(destType, destWord, destBit, true, false, false));
                function.append("\n");
                function.append("\t\ttempA = log(tempA);\n");
                function.append("\n");
                // handle data types saving results of log
                switch (sourceType) {
                    case REAL:
                        function.append("\t\t" + ArduinoCodeGen.variableExpression(sourceType, sourceWord, sourceBit, false, true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        function.append("\t\t" + ArduinoCodeGen.variableExpression(sourceType, sourceWord, sourceBit, false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    default:
                        // word
                        function.append("\t\t" + ArduinoCodeGen.variableExpression(sourceType, sourceWord, sourceBit, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                function.append("\t}\n");
                function.append("}\n");
                break;
            case MICROPYTHON:
                break;
        }
        // Two blank lines separate this function from the next one written into the shared buffer.
        LandSpace.functionCode.append(function.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return description.toString();
    }

    @Override
    public String formatLabel(int rung, int word, int bit) {
        String result = "";
        switch (word) {
            case 0:
                switch (bit) {
                    case 0:
                        result = (!sourceLabel.equals("")) ? sourceLabel : sourceName;
                        break;
                    case 1:
                        result = (!destLabel.equals("")) ? destLabel : destName;
                        break;
                    default:
                        break;
                }
                break;
            default:
                result = rungs.get(rung).getNameTag(word);
                break;
        }
        return result;
    }

    @Override
    public void updateLayout(float virtualHeight, boolean addSubRung, float unitY, float relativeY, int addEditIndex, boolean updateRung) {
        // update the state of all subBlocks
        if (updateRung) {
            // only when in simulation mode
            if (LandSpace.menuAction.equals(MenuAction.SIMULATION)) {
                setRungPower(true);
                evaluateRung();
            } else {
                setRungPower(false);
            }
        }
        for (RungLine line : rungs) {
            line.resetSubBlocks();
        }
        if (LandSpace.editAction.equals(EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // only contacts may be placed on this block
            if (canPlaceContact() && addSubRung && !LandSpace.dragging && unitY < hitHeight && unitY > 0.6f) {
                int line = indexAtY(unitY);
                int end = subBlockIndexAt(relativeY);
                // end indexes the rung line and line indexes the sub-block. The target slot must
                // be empty.
                if ((line > -1) && (end > -1) && (rungs.get(end).subBlocks.get(line).getSubObj().equals(SubObj.NOTHING))) {
                    // turn on the lines that connect to the contact
                    if (rungs.get(end).subBlocks.get(line).getLineObj().equals(SubLineObj.LINE)) {
                        // The new contact always starts as an INPUT at word 0 bit 0, and the
                        // placement is recorded in LandSpace.
                        rungs.get(end).subBlocks.get(line).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0, true);
                        LandSpace.placedTool = LandSpace.selectedTool;
                        LandSpace.selectedLine = addEditIndex;
                        LandSpace.placedLine = end;
                        LandSpace.placedColumn = line;
                    }
                    // The add ends and a relayout is flagged even when the slot is not a LINE and
                    // nothing was placed.
                    LandSpace.editAction = EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }
    }

    @Override
    public void isConnectable(int word, int bit) {
        switch (bit) {
            case 0:
                if (LandSpace.commentPending) {
                    LandSpace.commentPending = false;
                    setText(LandSpace.pendingComment);
                } else {
                    loadEditorState();
                }
                break;
            default:
                rungs.get(word).resetSubBlock(bit);
                break;
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch screen) {
        for (int r = 0; r < rungs.size; r++) {
            for (LadderElementSprite sub : rungs.get(r).subBlocks) {
                sub.draw(screen);
            }
        }
        // The comment background is drawn after the sub-blocks so that in comment mode it lies on
        // top of them.
        if (LandSpace.commentMode) {
            commentBackground.draw(screen);
        }
    }

    @Override
    public void reposition(Vector2 leftTop, Vector2 rightBottom, int blockCount) {
        // The references are stored as given. Each line is moved with its own index, and the
        // comment background is shifted right by one scale unit.
        startPosition = leftTop;
        endPosition = rightBottom;
        baseIndex = blockCount;
        int lineCount = rungs.size;
        if (lineCount > 0) {
            for (int i = 0; i < lineCount; i++) {
                rungs.get(i).reposition(leftTop, rightBottom, i);
            }
        }
        commentBackground.setPositions(new Vector2(leftTop.x + LandSpace.scaleFactor * 1, leftTop.y),new Vector2(rightBottom.x + LandSpace.scaleFactor * 1, rightBottom.y));
    }

    @Override
    public boolean resetSubBlock(int start) {
        return false;
    }

    @Override
    public float getStart(int word) {
        return 0;
    }

    @Override
    public int findSubBlock(int rung, int word, int bit) {
        int fileCode = 0;
        switch (word) {
            case 0:
                switch (bit) {
                    case 0:
                        fileCode = LadderLogic.toFileCode(sourceType);
                        break;
                    case 1:
                        fileCode = LadderLogic.toFileCode(destType);
                        break;
                    default:
                        break;
                }
                break;
            default:
                fileCode = rungs.get(rung).getWord(word);
                break;
        }
        return fileCode;
    }

    @Override
    public void setScrollY(float delta) {
        // applies the natural log while the contacts pass power
        if (!LandSpace.simulationPaused) {
            boolean rungState = true;
            for (int i = 1; i < 8; i++) {
                switch (rungs.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!rungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            rungState = false;
                        }
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(i).checkActiveCached()) {
                            rungState = false;
                        }
                        break;
                    case RISING:
                        boolean past = rungs.get(0).subBlocks.get(i).getActiveCached();
                        boolean now = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        // This is the same edge rule as evaluateRung: RISING passes only when now
                        // is true and past was false.
                        if (!now && past || now && past || !now && !past) {
                            rungState = false;
                        }
                        break;
                    case FALLING:
                        past = rungs.get(0).subBlocks.get(i).getActiveCached();
                        now = rungs.get(0).subBlocks.get(i).checkActiveCached();
                        if (now && !past || now && past || !now && !past) {
                            rungState = false;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Math.log gives -Infinity for 0 and NaN for negative input, and these are passed
            // through the float cast to writeValue unchanged.
            if (rungState) {
                double value = LandSpace.ladderData.readValue(destType, destWord, destBit);
                LandSpace.ladderData.writeValue(sourceType, sourceWord, sourceBit, (float) Math.log(value));
            }
        }
    }

    @Override
    protected void initLayout() {
        // Rung 0 is built with the subBlockCount that exists before this method; the count is then
        // set to 1 for rung 1 and left at 2.
        rungs = new Array<>();
        // first line provides the house keeping
        rungs.add(new RungLine(true, false, startPosition,endPosition, subBlockCount, region,true, false, true));
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, SubObj.COMMENT);
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        // mark this block as a natural log block
        blockType = SubObj.LN;
        lineStyle = Direction.RIGHT;
        labels = new Array<>();
        tooltipLabels = new Array<>();
        sourceType = TypeFile.INT;
        sourceWord = 0;
        sourceBit = 0;
        sourceName = ArduinoCodeGen.formatAddress(sourceType, sourceWord, 0, false);
        sourceLabel = "";
        destType = TypeFile.INT;
        destWord = 1;
        destBit = 0;
        destName = ArduinoCodeGen.formatAddress(destType, destWord, 0, false);
        destLabel = "";
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void toggleSubBlock(int word, int bit) {
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(sourceType, sourceWord, sourceBit, sourceLabel, sourceName,false, 0, (short) 0);
        ArduinoCodeGen.addRecord(destType, destWord, destBit, destLabel, destName, false, 0, (short) 0);
        // copies the current description to a save structure
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int rungCount = rungs.size;
        if (rungCount > 0) {
            for (int i = 0; i < rungCount; i++) {
                // savedRungs is appended to here and not cleared, so whoever owns it must clear it
                // between selections or the line counts will not match in onDeselect.
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        // Rung sub-blocks are restored only when the saved line count is nonzero and equals the
        // current one; otherwise the rungs are left as they are.
        int dest = rungs.size;
        int source = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // copy the edited rungs back if they match the original dimension
        if ((dest > 0) && (dest == source)) {
            for (int i = 0; i < dest; i++) {
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        // Each saved list must hold at least two entries here.
        sourceType = LandSpace.savedTypes.get(0);
        sourceWord = LandSpace.savedWords.get(0);
        sourceBit = LandSpace.savedBits.get(0);
        sourceLabel = LandSpace.nameTags.get(0);
        sourceName = LandSpace.variableAddresses.get(0);
        destType = LandSpace.savedTypes.get(1);
        destWord = LandSpace.savedWords.get(1);
        destBit = LandSpace.savedBits.get(1);
        destLabel = LandSpace.nameTags.get(1);
        destName = LandSpace.variableAddresses.get(1);
        // clearSubBlocks calls refreshLabels, so the labels just taken from nameTags are then
        // replaced by the current ladderData names.
        clearSubBlocks();
    }

    @Override
    public void clearSubBlock(int rung, int bit) {
    }

    @Override
    public Vector2 getPointAt(float ex, float ey) {
        Vector2 result = new Vector2(-1, -1);
        int count = rungs.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                float subBlock = rungs.get(i).indexContaining(ex, ey);
                if (subBlock != -1) {
                    result.x = i;
                    result.y = subBlock;
                    return result;
                }
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public Vector2 getCornerPoint(float ex, float ey) {
        Vector2 result = new Vector2(-1, -1);
        int count = rungs.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                float subBlock = rungs.get(i).indexNear(ex, ey);
                if (subBlock != -1) {
                    result.x = i;
                    result.y = subBlock;
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = SubObj.RUNG;
                                break;
                            default:
                                break;
                        }
                    }
                    return result;
                }
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public int countSubBlocks(int rung, int word, int bit) {
        int control = 0;
        switch (word) {
            case 0:
                switch (bit) {
                    case 0:
                        control = sourceWord;
                        break;
                    case 1:
                        control = destWord;
                        break;
                    default:
                        break;
                }
                break;
            default:
                control = rungs.get(rung).getBit(word);
                break;
        }
        return control;
    }

    @Override
    public void removeSubBlock(int rung, int bit) {
        rungs.get(rung).activateSubBlock(bit);
    }

    @Override
    public int getSubBlockState(int rung, int word, int bit) {
        int result = 0;
        switch (word) {
            case 0:
                switch (bit) {
                    case 0:
                        result = sourceBit;
                        break;
                    case 1:
                        result = destBit;
                        break;
                    default:
                        break;
                }
                break;
            default:
                result = rungs.get(rung).getBitEnabled(word);
                break;
        }
        return result;
    }

    @Override
    public void setSubBlockValue(int name, int value, float low) {
        // record the addresses used by the contacts and both operands
        for (int i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType,
                            rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row, true, name, value);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(sourceType, sourceWord, sourceBit, false, name, value);
        ArduinoCodeGen.emitAddressForBoards(destType, destWord, destBit, false, name, value);
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // In comment mode only the tooltip is returned, not the address labels.
        return (LandSpace.commentMode) ? tooltipLabels : labels;
    }

    @Override
    public void clearSubBlocks() {
        int lineCount = rungs.size;
        if (lineCount > 0) {
            for (int i = 0; i < lineCount; i++) {
                rungs.get(i).updateAll();
            }
        }
        refreshLabels();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        tooltipLabels.clear();
        tooltipLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        labels.clear();
        int count = rungs.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (rungs.get(i).collectHits(x, y)) {
                    labels.addAll(rungs.get(i).getHits());
                }
            }
        }
        // block title
        Vector2 screen = rungs.get(0).getPoint(9, x, y);
        screen.x -= 2;
        screen.y -= 5;
        labels.add(new LabeledPoint(0, new Vector2(screen.x, screen.y), "LN"));
        // update the top label to the function name
        screen = rungs.get(0).getPoint(9, x, y);
        screen.x -= 44;
        screen.y -= 40;
        labels.add(new LabeledPoint(3, new Vector2(screen.x, screen.y), "Natural Log log(x)"));
        // move the lower labels into position
        screen.y -= 35;
        labels.add(new LabeledPoint(3, new Vector2(screen.x, screen.y), "Destination"));
        screen.y -= 60;
        labels.add(new LabeledPoint(3, new Vector2(screen.x, screen.y), "Source x"));
        // EN label
        screen = rungs.get(0).getPoint(8, x, y);
        screen.x -= 38;
        screen.y -= 45;
        labels.add(new LabeledPoint(5, new Vector2(screen.x, screen.y), "EN"));
        // address names and values
        screen = rungs.get(0).getPoint(11, x, y);
        screen.x += 30;
        screen.y -= 75;
        String defaultLabel = sourceName;
        String showLabel = (!sourceLabel.equals("")) ? sourceLabel : defaultLabel;
        labels.add(new LabeledPoint(4, new Vector2(screen.x, screen.y), showLabel));
        screen.y -= 30;
        defaultLabel = "" + LandSpace.ladderData.readValue(sourceType, sourceWord, sourceBit);
        labels.add(new LabeledPoint(4, new Vector2(screen.x, screen.y), defaultLabel));
        screen.y -= 30;
        defaultLabel = destName;
        showLabel = (!destLabel.equals("")) ? destLabel : defaultLabel;
        labels.add(new LabeledPoint(4, new Vector2(screen.x, screen.y), showLabel));
        screen.y -= 30;
        defaultLabel = "" + LandSpace.ladderData.readValue(destType, destWord, destBit);
        labels.add(new LabeledPoint(4, new Vector2(screen.x, screen.y), defaultLabel));
        return true;
    }
}
