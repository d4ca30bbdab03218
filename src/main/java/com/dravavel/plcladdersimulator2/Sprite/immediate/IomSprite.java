/*
 * Models an immediate-output-with-mask block in the ladder editor. It holds two RungLine rows of
 * cells, an output word operand, and a mask that is either a second address or a constant.
 * Operands arrive from LandSpace statics through isConnectable and loadFromLandSpace, and
 * clearSubBlocks then refreshes their aliases from the ladder data. During simulation,
 * updateLayout runs evaluateContacts, which ANDs the contacts in cells 1 to 7 of the first row and
 * energizes the later cells with the result. describeValue emits a generated function that reads
 * each contact bit, forms an enable flag and calls updateOutput with the mask, and containsPoint
 * must run before getSubBlocks so the label lists it returns are filled.
 */
package com.dravavel.plcladdersimulator2.Sprite.immediate;

import com.badlogic.gdx.graphics.g2d.Batch;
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

public class IomSprite extends SubBlockBase {
    /**
     * Output-word operand: file type, word address and bit, the formatted address text, and the
     * user name that replaces that text in labels whenever it is non-empty.
     */
    private LandSpace.TypeFile mainType;
    private int mainAddress;
    private int mainBit;
    private String mainLabel;
    private String mainAlias;

    /**
     * Mask operand, laid out like the main one; code generation, address emission and the value
     * display skip it whenever hasConstant is set.
     */
    private LandSpace.TypeFile maskType;
    private int maskAddress;
    private int maskBit;
    private String maskLabel;
    private String maskAlias;

    /**
     * When set, the mask is the literal constantValue, truncated to an int wherever it is emitted
     * or shown, so 12.7 becomes 12.
     */
    private boolean hasConstant;
    private float constantValue;

    /**
     * Row 0 carries the enabling contacts in cells 1 to 7 and output cells 8 to 13; row 1 shares
     * cells 8 to 11, and cell 0 of each row is energized by setFirstElements.
     */
    public Array<RungLine> subBlocks;
    /**
     * Rebuilt by containsPoint on each call: drawItems holds block captions and operand values,
     * debugItems only the comment text; getSubBlocks returns one of them depending on
     * LandSpace.commentMode.
     */
    private Array<LabeledPoint> drawItems;
    private Array<LabeledPoint> debugItems;

    /**
     * Horizontal hit limit for placing contacts; only isContactMode assigns it (to 15), so it is
     * read after that call has returned true.
     */
    private float hitRange;

    public IomSprite(TextureAtlas batch, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(batch, startPosition, endPosition, baseIndex);
    }

    /**
     * Reads the editor's pending selection from LandSpace statics; the look-up fields are
     * set before lookup so the lookup fills LandSpace.selectedFileType for that operand.
     */
    private void loadFromLandSpace() {
        // The main operand is resolved first; its type must be copied out before the mask lookup
        // overwrites selectedFileType.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        mainType = LandSpace.selectedFileType;
        mainAddress = LandSpace.op1WordOrig;
        mainBit = LandSpace.op1IndexOrig;
        // Timer, counter, control and system operands keep the label the editor prepared in
        // op1Label; every other file type gets its address formatted with element 0.
        switch (mainType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                mainLabel = LandSpace.op1Label;
                break;
            default:
                mainLabel = ArduinoCodeGen.formatAddress(mainType, mainAddress, 0, false);
                break;
        }
        mainAlias = LandSpace.selectedAddressText;

        // A constant mask skips the second lookup entirely, so maskType, maskAddress and the mask
        // labels keep whatever values they held before.
        if (LandSpace.useConstant1) {
            hasConstant = true;
            constantValue = LandSpace.constantA;
        } else {
            hasConstant = false;
            LandSpace.displayFilter = LandSpace.secondOperandFilter;
            LandSpace.selectedAddress = LandSpace.op2WordOrig;
            LandSpace.selectedElement = LandSpace.op2IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

            maskType = LandSpace.selectedFileType;
            maskAddress = LandSpace.op2WordOrig;
            maskBit = LandSpace.op2IndexOrig;
            switch (maskType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    maskLabel = LandSpace.op2Label;
                    break;
                default:
                    maskLabel = ArduinoCodeGen.formatAddress(maskType, maskAddress, 0, false);
                    break;
            }
            // This reads selectedAddressText, the same field used for the main alias, not a
            // second-operand alias; refreshAll below replaces both aliases from the label manager
            // anyway.
            maskAlias = LandSpace.selectedAddressText;
        }

        // clearSubBlocks ends in refreshLabels, which replaces both aliases with the names stored
        // in the ladder data, or with empty strings.
        clearSubBlocks();
    }

    /**
     * Returns true only when the selected tool is one of the four contact kinds, and as a side
     * effect sets hitRange to 15; for any other tool hitRange is left unchanged.
     */
    public boolean isContactMode() {
        boolean contactMode = false;
        switch (LandSpace.selectedTool) {
            case NO: case NC: case RISING: case FALLING:
                contactMode = true;
                hitRange = 15;
                break;
        }
        return contactMode;
    }

    /**
     * getName is only called right after hasName returns true for the same type and address, so
     * each pair of calls must stay together; an operand without a stored name gets an empty alias
     * and its labels fall back to the address text.
     */
    public void refreshLabels() {
        if (LandSpace.ladderData.hasName(mainType, mainAddress)) {
            mainAlias = LandSpace.ladderData.getName();
        } else {
            mainAlias = "";
        }
        if (LandSpace.ladderData.hasName(maskType, maskAddress)) {
            maskAlias = LandSpace.ladderData.getName();
        } else {
            maskAlias = "";
        }
    }

    /**
     * Builds the code for this block at the given row and column: the function body is appended to
     * LandSpace.functionCode, its prototype to LandSpace.prototypeCode, and the returned string is
     * the call site, which the generated code skips while inJump is set.
     */
    @Override
    public String describeValue(int row, int column, float scrollY) {
        Array<Vector3> addresses = new Array<>();
        Array<String> varNames = new Array<>();
        Array<String> lines = new Array<>();
        StringBuilder enableBuilder = new StringBuilder();
        StringBuilder functionBuilder = new StringBuilder();
        StringBuilder inlineBuilder = new StringBuilder();
        String logicString = new String();
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // Row 2, column 5 yields the name iomR2r5, so each block position gets its own
                // function and prototype.
                functionBuilder.append("void iomR" + row + "r" + column + "(){");
                LandSpace.prototypeCode.append("void iomR" + row + "r" + column + "();");
                LandSpace.prototypeCode.append("\n");
                inlineBuilder.append("\t");
                inlineBuilder.append("if(!inJump)");
                inlineBuilder.append("\n");
                inlineBuilder.append("\t");
                inlineBuilder.append("\t");
                inlineBuilder.append("\t");
                inlineBuilder.append("iomR" + row + "r" + column + "();");
                break;
        }
        functionBuilder.append(" \n");
        functionBuilder.append(" \n");

        // Scans cells 1 to 7 of row 0; each contact adds one term to a bitwise AND chain, and
        // other cell kinds add nothing.
        boolean isContact = false;
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO: case NC: case RISING: case FALLING:
                    isContact = true;
                    break;
                default:
                    isContact = false;
                    break;
            }

            // Addresses and varNames grow together, a name being added only when its address key
            // is new, so index i of one matches index i of the other in the declaration loop
            // below. Example: an NO and an NC contact both at column 3, row 0 share one declared
            // variable but give two terms, the second negated, joined by " &".
            if (isContact) {
                LandSpace.TypeFile word = subBlocks.get(0).subBlocks.get(i).fileType;
                char l = LadderLogic.toFileLetter(word);
                int j = LadderLogic.toFileCode(word);
                int a = subBlocks.get(0).subBlocks.get(i).column;
                int b = subBlocks.get(0).subBlocks.get(i).row;
                boolean newAddr = false;
                switch(subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (isNewPoint(addresses, new Vector3(j, a, b))) {
                            newAddr = true;
                            addresses.add(new Vector3(j, a, b));
                        }
                        String variable = String.valueOf(l) + a + "_" + b;
                        if (newAddr) {varNames.add(variable);}
                        if (enableBuilder.length() > 0) {
                            enableBuilder.append(" &");
                        }
                        enableBuilder.append(" " + variable);
                        break;
                    case NC:
                        if (isNewPoint(addresses, new Vector3(j, a, b))) {
                            newAddr = true;
                            addresses.add(new Vector3(j, a, b));
                        }
                        String variable1 = String.valueOf(l) + a + "_" + b;
                        if (newAddr){varNames.add(variable1);}
                        if (enableBuilder.length() > 0) {
                            enableBuilder.append(" &");
                        }
                        enableBuilder.append(" !" + variable1);
                        break;
                    case RISING:
                        // Edge contacts read from a separate file index given by getSlotCode, so
                        // a rising and a plain contact on the same bit are two separate reads.
                        if (isNewPoint(addresses, new Vector3(LadderLogic.getSlotCode(j, true), a, b))) {
                            newAddr = true;
                            addresses.add(new Vector3(LadderLogic.getSlotCode(j, true), a, b));
                        }
                        // The rs and fl suffixes keep edge-contact variable names apart from a
                        // plain contact on the same bit.
                        String variable2 = String.valueOf(l) + a + "_" + b + "rs";
                        if (newAddr) varNames.add(variable2);
                        if (enableBuilder.length() > 0) {
                            enableBuilder.append(" &");
                        }
                        enableBuilder.append(" " + variable2);
                        break;
                    case FALLING:
                        if (isNewPoint(addresses, new Vector3(LadderLogic.getSlotCode(j , false), a, b))) {
                            newAddr = true;
                            addresses.add(new Vector3(LadderLogic.getSlotCode(j , false), a, b));
                        }
                        String variable3 = String.valueOf(l) + a + "_" + b + "fl";
                        if (newAddr) varNames.add(variable3);
                        if (enableBuilder.length() > 0) {
                            enableBuilder.append(" &");
                        }
                        enableBuilder.append(" " + variable3);
                        break;
                }
            }
        }
        // With at least one contact the chain becomes "bool eF = <terms>;"; with none the block is
        // always enabled through "bool eF = true;".
        if (enableBuilder.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    enableBuilder.insert(0, "bool eF = ");
                    enableBuilder.append(";");
                    break;
            }
            lines.add(enableBuilder.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    enableBuilder.append("bool eF = true;");
                    break;
            }
            lines.add(enableBuilder.toString());
        }

        // Each distinct address is declared as a local read through getBitWord(fileCode, column,
        // row); rising and falling contacts pass their slot code in place of the file code.
        int n = addresses.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                int t = (int) addresses.get(i).x;
                int a = (int) addresses.get(i).y;
                int b = (int) addresses.get(i).z;
                functionBuilder.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        functionBuilder.append("bool " + varNames.get(i) + " = getBitWord("
                                + t + ", " +  a + ", " + b + ");");
                        break;
                    case MICROPYTHON:
                        functionBuilder.append(varNames.get(i) + " = getBitWord("
                                + t + ", " +  a + ", " + b + ")");
                        break;
                }
                functionBuilder.append("\n");
            }
        }

        n = lines.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                String line = lines.get(i);
                functionBuilder.append("\t");
                functionBuilder.append(line);
                functionBuilder.append("\n");
            }
        }

        // The rest of the body only runs when eF is true; it loads tempMask from the literal
        // constant or from the mask operand's variable expression.
        functionBuilder.append("\tif(eF){\n");
        if (hasConstant) {
            functionBuilder.append("\t\tint16_t tempMask = "
                    + String.valueOf((int) constantValue) +
                    ";\n");
        } else {
            // Unlike the constant branch, no semicolon or newline is added here after
            // variableExpression.
            functionBuilder.append("\t\tint16_t tempMask = "
                    + ArduinoCodeGen.variableExpression(maskType, maskAddress, maskBit, false, false, false));
        }

        // On MEGA and DUE boards the first argument of updateOutput is true only for output word
        // 0, so mainAddress 2 emits updateOutput(false, true, tempMask); every other board family
        // passes true.
        boolean outputFirst = true;
        switch (LandSpace.boardFamily) {
            case MEGA:
            case DUE:
                if (mainAddress == 0) {
                    outputFirst = true;
                } else {
                    outputFirst = false;
                }
                break;
        }

        functionBuilder.append("\t\tupdateOutput(" + outputFirst + ", true, tempMask);");
        functionBuilder.append("\n");
        functionBuilder.append("\t");
        functionBuilder.append("}");
        functionBuilder.append("\n");

        functionBuilder.append("}\n");

        // The function text goes to the shared LandSpace buffer; only the call site is returned to
        // the caller.
        LandSpace.functionCode.append(functionBuilder.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return inlineBuilder.toString();
    }

    /**
     * Linear scan using Vector3.equals, which compares the three float components exactly; the
     * keys here are built from ints. An empty list always yields true.
     */
    private boolean isNewPoint(Array<Vector3> points, Vector3 p) {
        boolean newPoint = true;
        int n = points.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                if (p.equals(points.get(i))) {
                    newPoint = false;
                }
            }
        }
        return newPoint;
    }

    /**
     * For column 0 the offset picks the operand, 0 the output word and 1 the mask, each showing
     * its alias when non-empty and its address text otherwise; any other offset gives an empty
     * string. Other columns defer to that row's name tag.
     */
    @Override
    public String formatLabel(int row, int column, int offset) {
        String label = "";
        if (column != 0) {
            label = subBlocks.get(row).getNameTag(column);
        } else {
            switch (offset) {
                case 0:
                    if (!mainAlias.equals("")) {
                        label = mainAlias;
                    } else {
                        label = mainLabel;
                    }
                    break;
                case 1:
                    if (!maskAlias.equals("")) {
                        label = maskAlias;
                    } else {
                        label = maskLabel;
                    }
                    break;
            }
        }
        return label;
    }

    /**
     * Column 0 refers to the block itself: a pending comment is consumed, its flag cleared so it
     * applies once, and otherwise the operand selection is loaded. Any other column resets that
     * cell of the given row.
     */
    @Override
    public void isConnectable(int row, int column) {
        if (column == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadFromLandSpace();
            }
        } else {
            subBlocks.get(row).resetSubBlock(column);
        }
    }

    /**
     * Row 0 is built with subBlockCount's current value and row 1 with 1, after which the count is
     * 2. Defaults are output word INT 0 and mask INT 1, with no constant and empty comment text.
     */
    @Override
    protected void initLayout() {
        subBlocks = new Array<>();
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;

        blockType = LandSpace.SubObj.IOM;
        lineStyle = LandSpace.Direction.RIGHT;

        drawItems = new Array<>();

        debugItems = new Array<>();

        mainType = LandSpace.TypeFile.INT;
        mainAddress = 0;
        mainBit = 0;
        mainLabel = ArduinoCodeGen.formatAddress(mainType, mainAddress, 0, false);
        mainAlias = "";

        maskType = LandSpace.TypeFile.INT;
        maskAddress = 1;
        maskBit = 0;
        maskLabel = ArduinoCodeGen.formatAddress(maskType, maskAddress, 0, false);
        maskAlias = "";

        hasConstant = false;
        constantValue = 0;

        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    /**
     * Only the active block is energized: in simulation its first cells are powered and its
     * contacts evaluated, otherwise the first cells are de-energized. resetSubBlocks then runs on
     * every row each call, active or not.
     */
    @Override
    public void updateLayout(float scrollY, boolean userInput, float pX, float pY, int row, boolean active) {
        if (active) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstElements(true);
                evaluateContacts();
            } else {
                setFirstElements(false);
            }
        }

        for (RungLine subBlock : subBlocks) {
            subBlock.resetSubBlocks();
        }

        // The postEditAction copy is saved before any placement changes editAction.
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;

            // isContactMode is evaluated first, so hitRange is 15 by the time pX is tested;
            // placement needs pX strictly between 0.6 and 15 and no edit already in progress.
            if (isContactMode() && userInput) {
                if (!LandSpace.editActive && pX < hitRange && pX > 0.6f) {
                    int col = indexAtY(pX);
                    int row2 = subBlockIndexAt(pY);

                    // Both indices must be found; -1 from either lookup means the point missed the
                    // cells.
                    if (col > -1 && row2 > -1) {
                        // A contact goes only on an empty cell drawn as a plain line; an empty
                        // cell of another line kind still ends ADD mode and marks the layout
                        // changed.
                        if (subBlocks.get(row2).subBlocks.get(col).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                            if (subBlocks.get(row2).subBlocks.get(col).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                // The new contact starts on the INPUT file, word 0, bit 0, and its
                                // tool, row and column are recorded in LandSpace.
                                subBlocks.get(row2).subBlocks.get(col)
                                        .setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = row;
                                LandSpace.placedLine = row2;
                                LandSpace.placedColumn = col;
                            }
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether operand 1, the mask, is a constant; every other address gives false.
     */
    @Override
    public boolean resetSubBlock(int address) {
        boolean active = false;
        switch (address) {
            case 1:
                active = hasConstant;
                break;
        }
        return active;
    }

    /**
     * Rebuilds both label lists for the given point and always returns true. Positions are offsets
     * from cells 9, 8 and 11 of row 0. Measured from cell 11's y, the output name sits at -75 and
     * its live value at -105, then the mask name at -135 and its value at -165; a constant skips
     * the name and is drawn at -165, where the mask value would sit.
     */
    @Override
    public boolean containsPoint(float pX, float pY) {
        drawItems.clear();
        debugItems.clear();

        debugItems.add(new LabeledPoint(6,
                ArduinoCodeGen.toScreenPosition(pX, pY, commentBackground.getPosition()),
                "/* " + wrappedText + " */"));

        int n = subBlocks.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                if (subBlocks.get(i).collectHits(pX, pY)) {
                    drawItems.addAll(subBlocks.get(i).getHits());
                }
            }
        }
        Vector2 field = subBlocks.get(0).getPoint(9, pX, pY);
        field.x -= 2;
        field.y -= 5;
        drawItems.add(new LabeledPoint(0, new Vector2(field.x, field.y), "IOM"));

        // Starts again from cell 9's point at offset (-44, -40) for the title, and the next two
        // captions step down 35 and then 60 from there.
        field = subBlocks.get(0).getPoint(9, pX, pY);
        field.x -= 44;
        field.y -= 40;
        drawItems.add(new LabeledPoint(3, new Vector2(field.x, field.y),
                "Immediate Output with Mask"));

        field.y -= 35;
        drawItems.add(new LabeledPoint(3, new Vector2(field.x, field.y),
                "Output word"));

        field.y -= 60;
        drawItems.add(new LabeledPoint(3, new Vector2(field.x, field.y),
                "Mask"));

        // Conditional line labels
        field = subBlocks.get(0).getPoint(8, pX, pY);
        field.x -= 38;
        field.y -= 45;
        drawItems.add(new LabeledPoint(5, new Vector2(field.x, field.y),
                "EN"));

        field = subBlocks.get(0).getPoint(11, pX, pY);
        field.x += 30;
        field.y -= 75;
        String label = mainLabel;
        if (!mainAlias.equals("")) {
            label = mainAlias;
        }
        drawItems.add(new LabeledPoint(4, new Vector2(field.x, field.y),
                label));

        field.y -= 30;
        // Shows the output word's current value read from the ladder data, so the display follows
        // simulation changes each time the list is rebuilt.
        drawItems.add(new LabeledPoint(4, new Vector2(field.x, field.y),
                "" + LandSpace.ladderData.getWord(mainType, mainAddress, mainBit)));

        field.y -= 30;
        if (hasConstant) {
            field.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(field.x, field.y),
                    "" + (int) constantValue));
        } else {
            label = maskLabel;
            if (!maskAlias.equals("")) {
                label = maskAlias;
            }
            drawItems.add(new LabeledPoint(4, new Vector2(field.x, field.y),
                    label));

            field.y -= 30;
            drawItems.add(new LabeledPoint(4, new Vector2(field.x, field.y),
                    "" + LandSpace.ladderData.getWord(maskType, maskAddress, maskBit)));
        }

        return true;
    }

    /**
     * Returns whichever list containsPoint last filled; before the first containsPoint call both
     * lists are empty.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        Array<LabeledPoint> items;
        if (LandSpace.commentMode) {
            items = debugItems;
        } else {
            items = drawItems;
        }
        return items;
    }

    /**
     * Calls updateAll on every row and then refreshes both aliases, which is why loadFromLandSpace
     * and onDeselect finish here.
     */
    @Override
    public void clearSubBlocks() {
        int n = subBlocks.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                subBlocks.get(i).updateAll();
            }
        }
        refreshLabels();
    }

    @Override
    public void refresh() {

    }

    /**
     * For column 0 this returns the file code of the operand picked by offset (0 output word, 1
     * mask), or 0 for other offsets; other columns return the row's word value for that cell.
     */
    @Override
    public int findSubBlock(int row, int column, int offset) {
        int name = 0;
        if (column != 0) {
            name = subBlocks.get(row).getWord(column);
        } else {
            switch (offset) {
                case 0:
                    name = LadderLogic.toFileCode(mainType);
                    break;
                case 1:
                    name = LadderLogic.toFileCode(maskType);
                    break;
            }
        }
        return name;
    }

    /**
     * Snapshots the block for editing: the record list is cleared and refilled with the output
     * word first and the mask second, the constant flag and value going only with the mask.
     * Position, index and text are stored, and each row's save is appended to savedRungs in row
     * order.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(mainType, mainAddress, mainBit,
                mainAlias, mainLabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(maskType, maskAddress, maskBit,
                maskAlias, maskLabel, hasConstant, constantValue, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int n = subBlocks.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    /**
     * Restores from the LandSpace snapshot: slot 0 of each saved list feeds the output word and
     * slot 1 the mask, the order onSelect records them in, so each list needs at least two
     * entries. Rows are reloaded only when the saved row count equals this block's; otherwise the
     * cells stay as they are.
     */
    @Override
    public void onDeselect() {
        int n0 = subBlocks.size;
        int n1 = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);
        if (n0 > 0 && n0 == n1) {
            for (int i = 0; i < n0; i++) {
                subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        mainType = LandSpace.savedTypes.get(0);
        mainAddress = LandSpace.savedWords.get(0);
        mainBit = LandSpace.savedBits.get(0);
        mainAlias = LandSpace.nameTags.get(0);
        mainLabel = LandSpace.variableAddresses.get(0);

        maskType = LandSpace.savedTypes.get(1);
        maskAddress = LandSpace.savedWords.get(1);
        maskBit = LandSpace.savedBits.get(1);
        maskAlias = LandSpace.nameTags.get(1);
        maskLabel = LandSpace.variableAddresses.get(1);

        hasConstant = LandSpace.constantOps.get(1);
        constantValue = LandSpace.savedConstants.get(1);

        clearSubBlocks();
    }

    @Override
    public void clearSubBlock(int row, int column) {

    }

    /**
     * Returns (row, cell index) for the first row whose cell contains the point, or (-1, -1) when
     * none does; rows are searched in order, so row 0 wins any overlap.
     */
    @Override
    public Vector2 getPointAt(float pX, float pY) {
        Vector2 index = new Vector2(-1, -1);
        int n = subBlocks.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                float temp = subBlocks.get(i).indexContaining(pX, pY);
                if (temp != -1) {
                    index.x = i;
                    index.y = temp;
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Same search using indexNear. A hit on row 0 also turns a selected sub-rung, coil,
     * negate-coil, latch or unlatch into a plain RUNG selection.
     */
    @Override
    public Vector2 getCornerPoint(float pX, float pY) {
        Vector2 index = new Vector2(-1, -1);
        int n = subBlocks.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                float temp = subBlocks.get(i).indexNear(pX, pY);
                if (temp != -1) {
                    index.x = i;
                    index.y = temp;
                    if (i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG: case COIL: case NEGATE_COIL: case LATCH: case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                        }
                    }
                    return index;
                }
            }
        }
        return index;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void toggleSubBlock(int row, int column) {

    }

    /**
     * Index 1 yields the constant mask value, which is 0 until a constant is set; every other
     * index gives 0.
     */
    @Override
    public float getStart(int index) {
        float result = 0f;
        switch (index) {
            case 1:
                result = constantValue;
                break;
        }
        return result;
    }

    /**
     * Passes each address this block reads or writes to emitAddressForBoards with the given row
     * and column: contacts in cells 1 to 7 with the flag true, then the output word, and the mask
     * only when it is not a constant, both with the flag false.
     */
    @Override
    public void setSubBlockValue(int row, int column, float value) {
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO: case NC: case RISING: case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType,
                            subBlocks.get(0).subBlocks.get(i).column,
                            subBlocks.get(0).subBlocks.get(i).row, true, row, column);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(mainType, mainAddress, mainBit,
                false, row, column);
        if (!hasConstant) {
            ArduinoCodeGen.emitAddressForBoards(maskType, maskAddress, maskBit,
                    false, row, column);
        }
    }

    /**
     * Column 0 returns a word address by offset, 0 the output word and 1 the mask, otherwise 0;
     * other columns return the row's bit for that cell.
     */
    @Override
    public int countSubBlocks(int row, int column, int offset) {
        int count = 0;
        if (column != 0) {
            count = subBlocks.get(row).getBit(column);
        } else {
            switch (offset) {
                case 0:
                    count = mainAddress;
                    break;
                case 1:
                    count = maskAddress;
                    break;
            }
        }
        return count;
    }

    @Override
    public void removeSubBlock(int row, int column) {
        subBlocks.get(row).activateSubBlock(column);
    }

    @Override
    public void setScrollY(float scrollY) {
        if (LandSpace.simulationPaused) {

        } else {

        }
    }

    /**
     * Column 0 returns the bit of the operand picked by offset, or 0; other columns return the
     * cell's enabled state as reported by its row.
     */
    @Override
    public int getSubBlockState(int row, int column, int offset) {
        int state = 0;
        if (column != 0) {
            state = subBlocks.get(row).getBitEnabled(column);
        } else {
            switch (offset) {
                case 0:
                    state = mainBit;
                    break;
                case 1:
                    state = maskBit;
                    break;
            }
        }
        return state;
    }

    /**
     * Evaluates the row 0 contacts as a series chain: transition starts true, can only turn false,
     * and is written to each of cells 1 to 7 in turn, so cells after the first open contact show
     * no power. Example: a closed NO in cell 1 and an active NC in cell 2 give cell 1 true and
     * cells 2 to 13 false. Cells holding no contact pass the current value on.
     */
    private void evaluateContacts() {
        boolean transition = true;
        for (int i = 1; i < 8; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                    if (!subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        transition = false;
                    }
                    break;
                case NC:
                    if (subBlocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        transition = false;
                    }
                    break;
                case RISING:
                    // The stored state is read before checkActiveNow is called; a rising contact
                    // passes only when it is active now and was not before, and the three other
                    // combinations break the chain.
                    boolean lastEnergizedState0 = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowEnergizedState0 = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if ((!nowEnergizedState0 && lastEnergizedState0) ||
                            (nowEnergizedState0 && lastEnergizedState0) ||
                            (!nowEnergizedState0 && !lastEnergizedState0)) {
                        transition = false;
                    }
                    break;
                case FALLING:
                    // Falling is the mirror case: it passes only when the contact was active
                    // before and is not now.
                    boolean lastEnergizedState = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean nowEnergizedState = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    if ((nowEnergizedState && !lastEnergizedState) ||
                            (nowEnergizedState && lastEnergizedState) ||
                            (!nowEnergizedState && !lastEnergizedState)) {
                        transition = false;
                    }
                    break;
            }
            subBlocks.get(0).subBlocks.get(i).setEnergized(transition);
        }

        setMiddleRows(transition);
        setBottomRow(transition);
    }

    /**
     * Sets cell 0 of every row to the given state.
     */
    private void setFirstElements(boolean energized) {
        int n = subBlocks.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(energized);
            }
        }
    }

    /**
     * Cells 8 to 11 exist on both rows and are powered together from the final chain result.
     */
    private void setMiddleRows(boolean energized){
        for(int i = 8; i < 12; i++){
            subBlocks.get(0).subBlocks.get(i).setEnergized(energized);
            subBlocks.get(1).subBlocks.get(i).setEnergized(energized);
        }
    }

    /**
     * Cells 12 and 13 exist only on row 0.
     */
    private void setBottomRow(boolean energized){
        for(int i = 12; i <= 13; i++){
            subBlocks.get(0).subBlocks.get(i).setEnergized(energized);
        }
    }

    /**
     * Draws every cell of both rows, then the comment background on top, only in comment mode.
     */
    @Override
    public void draw(Batch batch) {
        for (int i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite subBlock : subBlocks.get(i).subBlocks) {
                subBlock.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Stores the new bounds and index, repositions each row with its own row index, and shifts the
     * comment background right by one scaleFactor unit at the same heights.
     */
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int regionIndex){
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = regionIndex;
        int n = subBlocks.size;
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                subBlocks.get(i).reposition(startPosition, endPosition, i);
            }
        }

        commentBackground.setPositions(
                new Vector2(startPosition.x + LandSpace.scaleFactor * 1,
                        startPosition.y),
                new Vector2(endPosition.x + LandSpace.scaleFactor * 1,
                        endPosition.y));
    }
}
