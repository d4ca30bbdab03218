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

public class ArcSinBlock extends SubBlockBase {

    /**
     * Destination operand: its file type, word address and bit, plus the label built from the
     * address and the name found in the data table; it is index 0 in formatLabel, findSubBlock,
     * countSubBlocks and getSubBlockState.
     */
    private LandSpace.TypeFile yType;
    private int yAddress;
    private int yBit;
    private String yDefaultText;
    private String yDisplayText;

    /**
     * Source operand, laid out like the destination's fields; it is index 1 in the same accessors
     * and the value fed to asin.
     */
    private LandSpace.TypeFile xType;
    private int xAddress;
    private int xBit;
    private String xDefaultText;
    private String xDisplayText;
    /**
     * Index 0 is the line with the comment slot and the contacts, index 1 the second line; both
     * are built in initLayout.
     */
    public Array<RungLine> subBlocks;
    /**
     * Vertical pick range for placing a contact, set to 15 by canPlaceContact only when the
     * selected tool is a contact.
     */
    private float hitRange;

    /**
     * Labels rebuilt by containsPoint: elements for the normal view, debugElements holding the
     * comment text; getSubBlocks returns one or the other by comment mode.
     */
    private Array<LabeledPoint> elements;
    private Array<LabeledPoint> debugElements;

    public ArcSinBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas ta, Vector2 start, Vector2 end, int index) {
        super(ta, start, end, index);

    }

    @Override
    public boolean resetSubBlock(int index) {
        return false;
    }

    @Override
    public void refresh() {

    }

    private void evaluateRung() {
        boolean result = true;

        for (int x = 1; x < 8; x++) {
            switch (subBlocks.get(0).subBlocks.get(x).subObj) {
                case NO:
                    if (!subBlocks.get(0).subBlocks.get(x).checkActiveNow()) result = false;
                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(x).checkActiveNow()) result = false;
                    break;
                case RISING:
                    // edge contacts pass only on a change of state in their direction
                    boolean lastR = subBlocks.get(0).subBlocks.get(x).getActiveNow();
                    boolean currentR = subBlocks.get(0).subBlocks.get(x).checkActiveNow();
                    // Of the four combinations only current true with last false leaves result
                    // unchanged; for example last true and current true fails.
                    if ((!currentR && lastR) || (currentR && lastR) || (!currentR && !lastR)) {
                        result = false;
                    }
                    break;
                case FALLING:
                    boolean lastF = subBlocks.get(0).subBlocks.get(x).getActiveNow();
                    boolean currentF = subBlocks.get(0).subBlocks.get(x).checkActiveNow();
                    // Mirror of the rising case: only current false with last true passes, that is
                    // an input that has just turned off.
                    if ((currentF && !lastF) || (currentF && lastF) || (!currentF && !lastF)) {
                        result = false;
                    }
                    break;
            }
            subBlocks.get(0).subBlocks.get(x).setEnergized(result);
        }
        setTimerPins(result);
        setCounterPins(result);
    }

    /**
     * Reads the operand A and B edit fields from LandSpace and resolves each through the data
     * table. The query fields must be set before lookup, since the lookup reports back through
     * selectedFileType and selectedAddressText. Operand A becomes the destination (y), B the
     * source (x).
     */
    private void loadSymbols() {
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        // yAddress and yBit come from the edit fields rather than from the lookup; only the type
        // and display text are read back from it.
        yType = LandSpace.selectedFileType;
        yAddress = LandSpace.op1WordOrig;
        yBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands take the label typed in the edit fields; any
        // other file gets a label formatted from type and address with bit 0.
        switch (yType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                yDefaultText = LandSpace.op1Label;
                break;
            default:
                yDefaultText = ArduinoCodeGen.formatAddress(yType, yAddress, 0, false);
                break;
        }
        yDisplayText = LandSpace.selectedAddressText;


        // The second lookup overwrites selectedFileType and selectedAddressText, which is why the
        // destination's results are copied out first.
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

        xType = LandSpace.selectedFileType;
        xAddress = LandSpace.op2WordOrig;
        xBit = LandSpace.op2IndexOrig;
        switch (xType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                xDefaultText = LandSpace.op2Label;
                break;
            default:
                xDefaultText = ArduinoCodeGen.formatAddress(xType, xAddress, 0, false);
                break;
        }
        xDisplayText = LandSpace.selectedAddressText;
        // Ends by refreshing the lines and re-deriving both display texts from the data table
        // through refreshNames, which replaces the display texts set above.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals, which compares x, y and z exactly; an empty list gives
     * true. describeValue uses it so that each (file code, column, row) is read once.
     */
    private boolean isUnique(Array<Vector3> list, Vector3 tester) {
        boolean result = true;
        int len = list.size;
        if (len > 0) {
            for (int x = 0; x < len; x++) {
                if (tester.equals(list.get(x))) result = false;
            }
        }
        return result;
    }

    /**
     * Sets slot 0 of every line, the left power rail; an empty line list does nothing.
     */
    private void setPowerRail(boolean active) {
        int len = subBlocks.size;

        if (len > 0) {
            for (int x = 0; x < len; x++) {
                subBlocks.get(x).subBlocks.get(0).setEnergized(active);
            }
        }
    }

    private void setTimerPins(boolean active) {
        for (int x = 8; x < 12; x++) {
            subBlocks.get(0).subBlocks.get(x).setEnergized(active);
            subBlocks.get(1).subBlocks.get(x).setEnergized(active);
        }
    }

    private void setCounterPins(boolean active) {
        for (int x = 12; x <= 13; x++) {
            subBlocks.get(0).subBlocks.get(x).setEnergized(active);
        }
    }

    /**
     * Returns true only for the four contact tools NO, NC, RISING and FALLING, and sets hitRange
     * as a side effect, so it must run before hitRange is compared in updateLayout.
     */
    public boolean canPlaceContact() {
        boolean result = false;
        switch (LandSpace.selectedTool) {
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
     * Runs per frame: with simOn the rail is powered and the rung evaluated only while the menu
     * action is SIMULATION, otherwise the rail is turned off; then every line resets its segments,
     * and in ADD mode a click may place a contact.
     */
    @Override
    public void updateLayout(float delta, boolean update, float mY, float mouseX, int row, boolean simOn) {

        if (simOn) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setPowerRail(true);
                evaluateRung();
            } else setPowerRail(false);
        }

        for (RungLine rungLine : subBlocks) {
            rungLine.resetSubBlocks();
        }

        // postEditAction records ADD before the placement checks, so it is set even when the tool
        // or position does not qualify.
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            if (canPlaceContact() && update && !LandSpace.editLocked) {
                // The pointer's y must lie strictly between 0.6 and hitRange, so with hitRange 15
                // a value of exactly 0.6 or 15 is rejected.
                if (mY < hitRange && mY > .6f) {
                    // indexAtY picks the slot and subBlockIndexAt picks the line; a result of -1
                    // from either is rejected by the check below.
                    int blockIndex = indexAtY(mY);
                    int yIndex = subBlockIndexAt(mouseX);

                    // The target slot must be empty. When it is not a plain line segment the add
                    // action still ends and layoutChanged is set, even though nothing was placed.
                    if (blockIndex > -1 && yIndex > -1 && subBlocks.get(yIndex).subBlocks.get(blockIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (subBlocks.get(yIndex).subBlocks.get(blockIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            // A new contact starts on file INPUT at word 0 and bit 0; the placed
                            // tool, row, line and column are then published in LandSpace fields.
                            subBlocks.get(yIndex).subBlocks.get(blockIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = row;
                            LandSpace.placedLine = yIndex;
                            LandSpace.placedColumn = blockIndex;
                        }
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * With subIndex 0 it either applies a pending comment, clearing the flag first so it is
     * applied once, or reloads both operands from the edit fields; any other index resets that
     * segment on the given line.
     */
    @Override
    public void isConnectable(int lineIndex, int subIndex) {
        if (subIndex == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else loadSymbols();
        } else subBlocks.get(lineIndex).resetSubBlock(subIndex);
    }

    /**
     * Appends the function asnR<boardCode>r<row> to functionCode and its prototype to
     * prototypeCode, and returns the line that calls it. For boardCode 2 and row 5 the prototype
     * is void asnR2r5(); and the call is if(!inJump) followed by asnR2r5(); on the next line. For
     * a target other than Arduino the header, body and call line are not written, so an empty
     * string is returned.
     */
    @Override
    public String describeValue(int boardCode, int row, float value) {
        StringBuilder condition = new StringBuilder();
        StringBuilder source = new StringBuilder();
        StringBuilder callLine = new StringBuilder();
        // addressList holds the unique (file code, column, row) triples to read and arrayIndices
        // the local name for each at the same index; evalList holds the single lineState
        // statement.
        Array<Vector3> addressList = new Array<>();
        Array<String> arrayIndices = new Array<>();

        Array<String> evalList = new Array<>();

        String charCode = new String();

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                source.append("void asnR" + boardCode + "r" + row + "(){");
                LandSpace.prototypeCode.append("void asnR" + boardCode + "r" + row + "();");
                LandSpace.prototypeCode.append("\n");

                callLine.append("\t");
                callLine.append("if(!inJump)");
                callLine.append("\n");
                callLine.append("\t");
                callLine.append("\t");
                callLine.append("\t");
                callLine.append("asnR" + boardCode + "r" + row + "();");
                break;
        }
        source.append(" \n");
        source.append(" \n");

        // Builds the series condition from contact slots 1 to 7. Each distinct address is read
        // once into a local whose name is file letter, column, "_" and row; for example file
        // letter I, column 2, row 3 gives I2_3.
        for (int col = 1; col < 8; col++) {
            boolean useBlock = false;
            LandSpace.TypeFile type;
            int code;
            int column;
            int preRow;

            // Only the four contact kinds take part; empty and line slots are skipped.
            switch (subBlocks.get(0).subBlocks.get(col).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    useBlock = true;
                    break;
            }
            if (useBlock) {
                type = subBlocks.get(0).subBlocks.get(col).fileType;
                charCode = String.valueOf(LadderLogic.toFileLetter(type));
                code = LadderLogic.toFileCode(type);
                column = subBlocks.get(0).subBlocks.get(col).column;
                preRow = subBlocks.get(0).subBlocks.get(col).row;
                boolean useList = false;

                String arrayIndex = "";

                switch (subBlocks.get(0).subBlocks.get(col).subObj) {
                    case NO:
                        // A repeated address is still added to the condition, but its read is
                        // emitted only once.
                        if (isUnique(addressList, new Vector3(code, column, preRow))) {
                            addressList.add(new Vector3(code, column, preRow));
                            useList = true;
                        }
                        arrayIndex = charCode + column + "_" + preRow;
                        if (useList) {
                            arrayIndices.add(arrayIndex);
                        }

                        if (condition.length() > 0) {
                            condition.append(" &");
                        }
                        condition.append(" " + arrayIndex);

                        break;
                    case NC:
                        if (isUnique(addressList, new Vector3(code, column, preRow))) {
                            addressList.add(new Vector3(code, column, preRow));
                            useList = true;
                        }
                        arrayIndex = charCode + column + "_" + preRow;
                        if (useList) {
                            arrayIndices.add(arrayIndex);
                        }
                        if (condition.length() > 0) {
                            condition.append(" &");
                        }
                        // NC is emitted as a negated local, for example !I2_3.
                        condition.append(" !" + arrayIndex);
                        break;
                    case RISING:
                        // Edge contacts key their read on the code returned by getSlotCode, true
                        // for rising and false for falling, and name their local with an rs or fl
                        // suffix; a rising contact on file letter I, column 2, row 3 gives I2_3rs.
                        code = LadderLogic.getSlotCode(code, true);
                        if (isUnique(addressList, new Vector3(code, column, preRow))) {
                            addressList.add(new Vector3(code, column, preRow));
                            useList = true;
                        }
                        arrayIndex = charCode + column + "_" + preRow + "rs";
                        if (useList) {
                            arrayIndices.add(arrayIndex);
                        }

                        if (condition.length() > 0) {
                            condition.append(" &");
                        }
                        condition.append(" " + arrayIndex);
                        break;
                    case FALLING:
                        code = LadderLogic.getSlotCode(code, false);
                        if (isUnique(addressList, new Vector3(code, column, preRow))) {
                            addressList.add(new Vector3(code, column, preRow));
                            useList = true;
                        }
                        arrayIndex = charCode + column + "_" + preRow + "fl";
                        if (useList) {
                            arrayIndices.add(arrayIndex);
                        }

                        if (condition.length() > 0) {
                            condition.append(" &");
                        }
                        condition.append(" " + arrayIndex);
                        break;
                }
            }
        }

        // Arduino wraps the joined terms, so three contacts give bool lineState = I2_3 & !I4_0 &
        // I1_1rs; with a space before each term.
        if (condition.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    condition.insert(0, "bool lineState = ");
                    condition.append(";");
                    break;
            }
            evalList.add(condition.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    condition.append("bool lineState = true;");
                    break;
            }
            evalList.add(condition.toString());
        }

        int len = addressList.size;
        if (len > 0) {
            for (int x = 0; x < len; x++) {
                // The triple is unpacked back into ints; floats hold these ints exactly up to
                // 2^24, so the casts give them back unchanged.
                int address = (int) addressList.get(x).x;
                int column = (int) addressList.get(x).y;
                int rowCount = (int) addressList.get(x).z;
                source.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // Arduino declares each local as bool from getBitWord(code, column, row);
                        // MicroPython assigns without a type.
                        source.append("bool " + arrayIndices.get(x) + " = getBitWord(" + address + ", " + column + ", " + rowCount + ");");
                        break;
                    case MICROPYTHON:
                        source.append(arrayIndices.get(x) + " = getBitWord(" + address + ", " + column + ", " + rowCount + ")");
                        break;
                }
                source.append("\n");
            }
        }

        int bitLen = evalList.size;

        if (bitLen > 0) {
            for (int x = 0; x < bitLen; x++) {
                source.append("\t");
                source.append(evalList.get(x));
                source.append("\n");
            }
        }

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                source.append("\n");
                source.append("\tif(lineState){\n");
                // The source value is read into a float and replaced by asin of itself; C's asin
                // returns radians, and an input outside -1 to 1 gives NaN.
                source.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(xType, xAddress, xBit, true, false, false));
                source.append("\n");
                source.append("\t\ttempA = asin(tempA);\n");
                source.append("\n");

                // The destination's type picks the store: REAL takes the float as is, DINT casts
                // to int32_t and every other type to int16_t, so an INT destination with asin(1.0)
                // = 1.5708 stores 1.
                switch (yType) {
                    case REAL:
                        source.append("\t\t" + ArduinoCodeGen.variableExpression(yType, yAddress, yBit,
                                false, true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        source.append("\t\t" + ArduinoCodeGen.variableExpression(yType, yAddress, yBit,
                                false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    default:
                        source.append("\t\t" + ArduinoCodeGen.variableExpression(yType, yAddress, yBit,
                                false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }
                source.append("\t}\n");
                source.append("}\n");
                break;
        }
        // The function body goes to the shared functionCode buffer, while only the call line is
        // returned to the caller.
        LandSpace.functionCode.append(source.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return callLine.toString();
    }

    /**
     * For parent 0 returns the label of operand 0 (destination) or 1 (source), preferring the data
     * table name over the address label; other types give an empty string. A nonzero parent asks
     * line block for its name tag.
     */
    @Override
    public String formatLabel(int block, int parent, int type) {
        String blockText = "";

        if (parent != 0) {
            blockText = subBlocks.get(block).getNameTag(parent);
        } else {

            switch (type) {
                case 0:
                    blockText = !yDisplayText.equals("") ? yDisplayText : yDefaultText;
                    break;
                case 1:
                    blockText = !xDisplayText.equals("") ? xDisplayText : xDefaultText;
                    break;
            }
        }
        return blockText;
    }

    @Override
    public void toggleSubBlock(int lineIndex, int blockIndex) {
    }

    /**
     * Reports the address of each contact in slots 1 to 7 with the flag true, then the destination
     * and the source with the flag false, each tagged with lineIndex and blockIndex.
     */
    @Override
    public void setSubBlockValue(int lineIndex, int blockIndex, float value) {

        for (int x = 1; x < 8; x++) {
            switch (subBlocks.get(0).subBlocks.get(x).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(x).fileType,
                            subBlocks.get(0).subBlocks.get(x).column, subBlocks.get(0).subBlocks.get(x).row,
                            true, lineIndex, blockIndex);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(yType, yAddress, yBit, false, lineIndex, blockIndex);
        ArduinoCodeGen.emitAddressForBoards(xType, xAddress, xBit, false, lineIndex, blockIndex);
    }

    @Override
    public void clearSubBlock(int lineIndex, int subIndex) {
    }

    @Override
    public void removeSubBlock(int lineIndex, int index) {
        subBlocks.get(lineIndex).activateSubBlock(index);
    }

    /**
     * Looks up each operand's name in the data table, reading getName straight after its own
     * hasName check; no name gives an empty display text so the default label shows.
     */
    public void refreshNames() {
        if (LandSpace.ladderData.hasName(yType, yAddress)) {
            yDisplayText = LandSpace.ladderData.getName();
        } else {
            yDisplayText = "";
        }


        if (LandSpace.ladderData.hasName(xType, xAddress)) {
            xDisplayText = LandSpace.ladderData.getName();
        } else {
            xDisplayText = "";
        }
    }

    /**
     * Draws every segment of both lines; the comment backdrop is drawn over them only in comment
     * mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for (int y = 0; y < subBlocks.size; y++) {
            for (LadderElementSprite sprite : subBlocks.get(y).subBlocks) {
                sprite.draw(batch);
            }
        }
        if(LandSpace.commentMode){
            commentBackground.draw(batch);
        }
    }

    /**
     * Each line is repositioned with its own position in the list, 0 or 1, not with baseIndex.
     */
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;

        int len = subBlocks.size;
        if (len > 0) {
            for (int x = 0; x < len; x++) {
                subBlocks.get(x).reposition(startPosition, endPosition, x);
            }
        }

        // The comment backdrop is offset horizontally by scaleFactor from the block's span.
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * (float) 1, startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor * (float) 1, endPosition.y));
    }

    @Override
    protected void initLayout() {
        subBlocks = new Array<>();
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.ASN;
        lineStyle = LandSpace.Direction.RIGHT;
        elements = new Array<>();
        debugElements = new Array<>();

        yType = LandSpace.TypeFile.INT;
        yAddress = 0;
        yBit = 0;
        yDefaultText = ArduinoCodeGen.formatAddress(yType, yAddress, 0, false);
        yDisplayText = "";

        xType = LandSpace.TypeFile.INT;
        xAddress = 1;
        xBit = 0;
        xDefaultText = ArduinoCodeGen.formatAddress(xType, xAddress, 0, false);
        xDisplayText = "";
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public float getStart(int lineIndex) {
        float result = 0f;
        return result;
    }

    /**
     * For parent 0 returns the file code of operand 0 (destination) or 1 (source), otherwise 0;
     * with countSubBlocks and getSubBlockState it gives the (file code, word, bit) of each
     * operand.
     */
    @Override
    public int findSubBlock(int block, int parentBlock, int type) {
        int result = 0;


        if (parentBlock != 0) {
            result = subBlocks.get(block).getWord(parentBlock);
        } else {

            switch (type) {
                case 0:
                    result = LadderLogic.toFileCode(yType);
                    break;
                case 1:
                    result = LadderLogic.toFileCode(xType);
                    break;
            }
        }

        return result;
    }

    /**
     * Returns the word address of the operand chosen by lineIndex when blockIndex is 0, otherwise
     * asks line nodeIndex for its bit.
     */
    @Override
    public int countSubBlocks(int nodeIndex, int blockIndex, int lineIndex) {
        int result = 0;

        if (blockIndex != 0) {
            result = subBlocks.get(nodeIndex).getBit(blockIndex);
        } else {
            switch (lineIndex) {
                case 0:
                    result = yAddress;
                    break;
                case 1:
                    result = xAddress;
                    break;

            }
        }
        return result;
    }

    /**
     * Returns the bit of the operand chosen by lineIndex when blockIndex is 0, with 0 for any
     * other lineIndex; a nonzero blockIndex asks line nodeIndex instead.
     */
    @Override
    public int getSubBlockState(int nodeIndex, int blockIndex, int lineIndex) {
        int result = 0;

        if (blockIndex != 0) {
            result = subBlocks.get(nodeIndex).getBitEnabled(blockIndex);
        } else {
            switch (lineIndex) {
                case 0:
                    result = yBit;
                    break;
                case 1:
                    result = xBit;
                    break;
            }
        }
        return result;
    }

    /**
     * Snapshots both operands and every line so that onDeselect can restore them. savedRungs is
     * appended to here, not cleared.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();

        // The destination is recorded first and the source second, the order in which onDeselect
        // reads indices 0 and 1 back.
        ArduinoCodeGen.addRecord(yType, yAddress, yBit, yDisplayText, yDefaultText, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(xType, xAddress, xBit, xDisplayText, xDefaultText, false, 0, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int len = subBlocks.size;
        if (len > 0) {
            for (int x = 0; x < len; x++) {
                LandSpace.savedRungs.add(subBlocks.get(x).toSave());
            }
        }
    }

    /**
     * Restores the text, then the lines only when there is at least one line and savedRungs holds
     * exactly as many entries, otherwise the lines keep their state; then both operands from index
     * 0 and 1 of the saved lists. It finishes with clearSubBlocks, which recomputes the display
     * texts from the data table.
     */
    @Override
    public void onDeselect() {
        int len = subBlocks.size;
        int len2 = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if (len > 0 && len == len2) {
            for (int x = 0; x < len; x++) {
                subBlocks.get(x).loadSubBlocks(LandSpace.savedRungs.get(x).subBlockSaves);
            }
        }

        yType = LandSpace.savedTypes.get(0);
        yAddress = LandSpace.savedWords.get(0);
        yBit = LandSpace.savedBits.get(0);
        yDisplayText = LandSpace.nameTags.get(0);
        yDefaultText = LandSpace.variableAddresses.get(0);

        xType = LandSpace.savedTypes.get(1);
        xAddress = LandSpace.savedWords.get(1);
        xBit = LandSpace.savedBits.get(1);
        xDisplayText = LandSpace.nameTags.get(1);
        xDefaultText = LandSpace.variableAddresses.get(1);
        clearSubBlocks();
    }

    @Override
    public Vector2 getPointAt(float mX, float mY) {
        Vector2 result = new Vector2(-1, -1);
        int len = subBlocks.size;
        if (len > 0) {
            for (int x = 0; x < len; x++) {
                float subH = subBlocks.get(x).indexContaining(mX, mY);

                if (subH != -1) {
                    result.x = x;
                    result.y = subH;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Vector2 getCornerPoint(float eX, float eY) {
        Vector2 result = new Vector2(-1, -1);
        int len = subBlocks.size;

        if (len > 0) {
            for (int x = 0; x < len; x++) {
                float pointX = subBlocks.get(x).indexNear(eX, eY);
                if (pointX != -1f) {
                    result.x = x;
                    result.y = pointX;
                    if (x == 0) {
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

        return result;
    }

    /**
     * Performs the simulated arc sine on each call while the simulation is not paused; scrollY is
     * not read. The contacts are scored as in evaluateRung but from cached states, and no segment
     * is energized here.
     */
    @Override
    public void setScrollY(float scrollY) {
        if (!LandSpace.simulationPaused) {

            boolean result = true;

            for (int x = 1; x < 8; x++) {
                switch (subBlocks.get(0).subBlocks.get(x).subObj) {
                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(x).checkActiveCached()) result = false;
                        break;
                    case NC:
                        if (subBlocks.get(0).subBlocks.get(x).checkActiveCached()) result = false;
                        break;
                    case RISING:
                        boolean lastR = subBlocks.get(0).subBlocks.get(x).getActiveCached();
                        boolean currentR = subBlocks.get(0).subBlocks.get(x).checkActiveCached();
                        if ((!currentR && lastR) || (currentR && lastR) || (!currentR && !lastR)) {
                            result = false;
                        }
                        break;
                    case FALLING:
                        boolean lastF = subBlocks.get(0).subBlocks.get(x).getActiveCached();
                        boolean currentF = subBlocks.get(0).subBlocks.get(x).checkActiveCached();
                        if ((currentF && !lastF) || (currentF && lastF) || (!currentF && !lastF))
                            result = false;
                        break;
                }
            }

            // Only a passing rung writes: asin of the source in radians, stored as a float. For x
            // = 0.5 the destination gets about 0.5236, while any |x| above 1 gives NaN from
            // Math.asin.
            if (result) {
                double num = LandSpace.ladderData.readValue(xType,xAddress, xBit);
                double rad = Math.asin(num);
                LandSpace.ladderData.writeValue(yType, yAddress, yBit, (float)rad);
            }

        }
    }

    @Override
    public boolean containsPoint(float mX, float mY) {
        debugElements.clear();

        debugElements.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(mX, mY, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        elements.clear();

        int len = subBlocks.size;
        if (len > 0) {
            for (int x = 0; x < len; x++) {
                if (subBlocks.get(x).collectHits(mX, mY)) {
                    Array<LabeledPoint> hits = subBlocks.get(x).getHits();
                    elements.addAll(hits);
                }
            }
        }

        Vector2 pos = subBlocks.get(0).getPoint(9, mX, mY);
        pos.x -= 2f;
        pos.y -= 5f;
        elements.add(new LabeledPoint(0,new Vector2(pos.x, pos.y),"ASN"));

        // pos was shifted in place for the ASN label, so the slot 9 point is fetched again before
        // the captions are placed from it.
        pos = subBlocks.get(0).getPoint(9, mX, mY);
        pos.x -= 44f;
        pos.y -= 40f;
        elements.add(new LabeledPoint(3,new Vector2(pos.x, pos.y),"Arc Sine asin(x)"));
        pos.y -= 35f;
        elements.add(new LabeledPoint(3,new Vector2(pos.x, pos.y),"Destination"));
        pos.y -= 60f;
        elements.add(new LabeledPoint(3,new Vector2(pos.x, pos.y),"Source x"));

        pos = subBlocks.get(0).getPoint(8, mX, mY);
        pos.x -= 38f;
        pos.y -= 45f;
        elements.add(new LabeledPoint(5,new Vector2(pos.x, pos.y),"EN"));

        pos = subBlocks.get(0).getPoint(11, mX, mY);
        pos.x += 30f;
        pos.y -= 75f;
        String yDName = yDefaultText;
        String name = !yDisplayText.equals("")? yDisplayText : yDName;
        elements.add(new LabeledPoint(4,new Vector2(pos.x, pos.y), name));
        pos.y -= 30f;
        elements.add(new LabeledPoint(4,new Vector2(pos.x, pos.y), "" + LandSpace.ladderData.readValue(yType, yAddress, yBit)));
        pos.y -= 30f;

        String xDName = xDefaultText;
        name = !xDisplayText.equals("")? xDisplayText : xDName;

        elements.add(new LabeledPoint(4,new Vector2(pos.x, pos.y), name));
        pos.y -= 30f;
        elements.add(new LabeledPoint(4,new Vector2(pos.x, pos.y), "" + LandSpace.ladderData.readValue(xType, xAddress, xBit)));

        return true;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode? debugElements : elements;
    }

    /**
     * Refreshes every line through updateAll, then re-derives both display names; loadSymbols and
     * onDeselect end with this call.
     */
    @Override
    public void clearSubBlocks() {
        int len = subBlocks.size;
        if (len > 0) {
            for (int x = 0; x < len; x++) {
                subBlocks.get(x).updateAll();
            }
        }
        refreshNames();
    }


}
