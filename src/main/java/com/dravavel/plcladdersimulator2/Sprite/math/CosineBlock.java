/*
 * Implements a cosine ladder block that stores cos(source) into a destination operand while a
 * series of input contacts conducts. The second operand is the source and the first is the
 * destination; both are loaded from shared LandSpace selection fields and can be restored from
 * LandSpace save lists. Row 0 of the two rungs holds contacts in cells 1 to 7, and evaluateRungs
 * marks power through them for display. setScrollY runs the same contact test against cached
 * states and performs the actual read, cosine and write. describeValue emits an Arduino function
 * that does the same work, and containsPoint rebuilds the captions that getSubBlocks hands out.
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

public class CosineBlock extends SubBlockBase {

    /**
     * Two rows are built in initLayout. Row 0 holds the contacts in cells 1 to 7, middle outputs
     * in cells 8 to 11 and final outputs in cells 12 and 13. Row 1 shares the middle output cells
     * 8 to 11, which are energized together with row 0's.
     */
    public Array<RungLine> blocks;

    /**
     * Rebuilt from scratch on every containsPoint call and returned by getSubBlocks when comment
     * mode is off.
     */
    private Array<LabeledPoint> labels;
    /**
     * The first operand is the destination written with the cosine and the second is the source it
     * reads. The word and bit values are passed unchanged to readValue, writeValue and the code
     * generator.
     */
    private int firstWord, firstBit, secondWord, secondBit;
    private LandSpace.TypeFile firstType, secondType;
    /**
     * Default text is an address string from formatAddress, or an op label for timer, counter,
     * control and system files. Wherever a label is shown, a non-empty custom label takes
     * precedence over it.
     */
    private String firstLabel, secondLabel;
    private String firstCustomLabel, secondCustomLabel;

    /**
     * Holds a single label with the block's comment text. It is rebuilt in containsPoint and
     * returned only in comment mode.
     */
    private Array<LabeledPoint> simulationLabels;

    /**
     * Set to 15 by isContactTool, which updateLayout calls before comparing the pointer height
     * against this value.
     */
    private float hitRadius;

    public CosineBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(region, startPosition, endPosition, baseIndex);
    }

    // Propagates power through the input contacts of the first rung
    private void evaluateRungs() {
        // Contacts act in series. The flag starts true and can only turn false, so one open
        // contact unpowers every cell after it.
        boolean isEnergized = true;
        boolean previous;
        boolean current;
        // Cells 1 to 7 are the contact slots. Cell 0 is powered separately by setFirstContacts,
        // and the output cells are handled after the loop.
        for (int x = 1; x < 8; x++) {
            switch (blocks.get(0).subBlocks.get(x).subObj) {
                case NO:
                    if (!blocks.get(0).subBlocks.get(x).checkActiveNow()) isEnergized = false;
                    break;
                case NC:
                    if (blocks.get(0).subBlocks.get(x).checkActiveNow()) isEnergized = false;
                    break;
                // A rising contact conducts only when the fresh check is true and the stored state
                // is false. The condition rejects the other three combinations; for example,
                // previous true and current true opens the line.
                case RISING:
                    // The stored state is read first and the fresh check second, and the edge test
                    // compares the two readings.
                    previous = blocks.get(0).subBlocks.get(x).getActiveNow();
                    current = blocks.get(0).subBlocks.get(x).checkActiveNow();
                    if ((!current && previous) || (current && previous) || (!current && !previous)) isEnergized = false;
                    break;
                // A falling contact conducts only when the stored state is true and the fresh
                // check is false. For example, previous true and current false keeps the line
                // closed.
                case FALLING:
                    previous = blocks.get(0).subBlocks.get(x).getActiveNow();
                    current = blocks.get(0).subBlocks.get(x).checkActiveNow();
                    if ((current && !previous) || (current && previous) || (!current && !previous)) isEnergized = false;
                    break;
            }
            // Each cell shows the running result up to and including itself, so cells left of the
            // first open contact still appear powered.
            blocks.get(0).subBlocks.get(x).setEnergized(isEnergized);
        }

        // Both output groups take the final series result of all seven contact cells.
        setMiddleOutputs(isEnergized);

        setFinalOutputs(isEnergized);

    }

    /**
     * Each operand line is captured straight after its loadOperand call. selectedFileType and
     * selectedAddressText are shared LandSpace fields, so reading the first line after the second
     * has loaded would give the second line's values.
     */
    private void loadOperands() {
        // load first line

        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        // The selection fields are set before lookup. The file type and custom text are read right
        // after lookup, before the next operand changes the shared fields.
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        firstType = LandSpace.selectedFileType;
        firstWord = LandSpace.op1WordOrig;
        firstBit = LandSpace.op1IndexOrig;

        // Timer, counter, control and system operands take their label from op1Label. Every other
        // file type gets an address string from formatAddress with bit 0.
        switch (firstType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                firstLabel = LandSpace.op1Label;
                break;
            default:
                firstLabel = ArduinoCodeGen.formatAddress(firstType, firstWord, 0, false);
                break;
        }
        firstCustomLabel = LandSpace.selectedAddressText;

        // load second line
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

        secondType = LandSpace.selectedFileType;
        secondWord = LandSpace.op2WordOrig;
        secondBit = LandSpace.op2IndexOrig;

        // Uses the same label rule as the first operand, but reads op2Label.
        switch (secondType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                secondLabel = LandSpace.op2Label;
                break;
            default:
                secondLabel = ArduinoCodeGen.formatAddress(secondType, secondWord, 0, false);
                break;
        }
        secondCustomLabel = LandSpace.selectedAddressText;

        // clearSubBlocks ends with refreshLabels, which replaces both custom labels read above
        // with ladderData names, or with empty strings where no name exists.
        clearSubBlocks();
    }

    /**
     * Scans linearly, comparing each component exactly with Vector3.equals. An empty array yields
     * true, so the first key is always new.
     */
    private boolean isNewPoint(Array<Vector3> vector3Array, Vector3 vector3) {
        boolean isNewVector = true;
        int records = vector3Array.size;
        if (records > 0) {
            for (int g = 0; g < records; g++) {
                if (vector3.equals(vector3Array.get(g))) isNewVector = false;
            }
        }
        return isNewVector;
    }

    /**
     * Powers or unpowers cell 0 of every rung, which is the left rail that evaluateRungs starts
     * from. An empty rung list does nothing.
     */
    private void setFirstContacts(boolean areActive) {
        int rungs = blocks.size;
        if (rungs > 0) {
            for (int a = 0; a < rungs; a++) {
                blocks.get(a).subBlocks.get(0).setEnergized(areActive);
            }
        }
    }

    /**
     * Indexes rows 0 and 1 directly, so it needs the two rows that initLayout creates.
     */
    private void setMiddleOutputs(boolean areActive) {
        for (int j = 8; j < 12; j++) {
            blocks.get(0).subBlocks.get(j).setEnergized(areActive);
            blocks.get(1).subBlocks.get(j).setEnergized(areActive);
        }
    }

    /**
     * The upper bound is inclusive, so both cells 12 and 13 are set.
     */
    private void setFinalOutputs(boolean areActive) {
        for (int j = 12; j <= 13; j++) {
            blocks.get(0).subBlocks.get(j).setEnergized(areActive);
        }
    }

    /**
     * Returns true for the four contact tools and sets the placement radius as a side effect. Any
     * other tool leaves hitRadius unchanged and makes updateLayout skip placement.
     */
    public boolean isContactTool() {
        boolean hasTool = false;
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRadius = 15f;
                hasTool = true;
                break;
        }
        return hasTool;
    }

    /**
     * getName takes no arguments and is called right after a successful hasName for the same file
     * type and word. Operands without a name get an empty custom label, so the default label shows
     * instead.
     */
    public void refreshLabels() {

        if (LandSpace.ladderData.hasName(firstType, firstWord)) {
            firstCustomLabel = LandSpace.ladderData.getName();
        } else {
            firstCustomLabel = "";
        }

        if (LandSpace.ladderData.hasName(secondType, secondWord)) {
            secondCustomLabel = LandSpace.ladderData.getName();
        } else {
            secondCustomLabel = "";
        }

    }

    // Writes the rung's function to the generated code and returns the call for the main loop
    @Override
    public String describeValue(int depth, int sub, float zoom) {

        // builder collects the contact expression, sBuild collects the call returned to the main
        // loop, and declaration collects the whole function body.
        StringBuilder builder = new StringBuilder();
        StringBuilder sBuild = new StringBuilder();
        StringBuilder declaration = new StringBuilder();

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // The function name joins depth and sub; for example, depth 2 and sub 5 give
                // cosR2r5. The prototype goes to prototypeCode so the C++ call can appear before
                // the definition.
                declaration.append("void cosR" + depth + "r" + sub + "(){");
                LandSpace.prototypeCode.append("void cosR" + depth + "r" + sub + "();");
                LandSpace.prototypeCode.append("\n");

                // With depth 2 and sub 5 the returned text is a tab, if(!inJump), a newline, three
                // tabs and cosR2r5(); so the block is skipped while a jump is active. Only the
                // ARDUINO case writes a header and a call; otherwise sBuild stays empty.
                sBuild.append("\t");
                sBuild.append("if(!inJump)");
                sBuild.append("\n");
                sBuild.append("\t");
                sBuild.append("\t");
                sBuild.append("\t");
                sBuild.append("cosR" + depth + "r" + sub + "();");
                break;
        }

        declaration.append(" \n");
        declaration.append(" \n");

        // stateVariables holds one key per distinct variable and stateNames holds its name at the
        // same index. Both lists are appended together under the same uniqueness test, so index a
        // pairs them.
        Array<Vector3> stateVariables = new Array<>();
        Array<String> stateNames = new Array<>();
        Array<String> lineNames = new Array<>();

        // Variable Declarations
        for (int j = 1; j < 8; j++) {

            boolean addMembers = false; // Contacts
            switch (blocks.get(0).subBlocks.get(j).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    addMembers = true;
                    break;
            }

            // The address name joins the file letter, column, "_" and row; for example, letter c
            // with column 2 and row 3 gives c2_3. Rising contacts add "rs" and falling contacts add
            // "fl".
            if (addMembers) {
                // The file letter builds the variable name, and the numeric file code goes into
                // the key and the getBitWord call.
                LandSpace.TypeFile subFileType = blocks.get(0).subBlocks.get(j).fileType;
                char c = LadderLogic.toFileLetter(subFileType);
                int code = LadderLogic.toFileCode(subFileType);

                int subColumn = blocks.get(0).subBlocks.get(j).column;
                int subRow = blocks.get(0).subBlocks.get(j).row;
                String address = new String();

                boolean isUnique;
                // Reset here so that addMembers, which first recorded whether this cell is a
                // contact, now records whether this contact adds a new variable.
                addMembers = false;

                switch (blocks.get(0).subBlocks.get(j).subObj) {
                    case NO:
                        // Plain and negated contacts on the same address share one key (file code,
                        // column, row), so they get a single bool declaration. NO at 2/3 plus NC
                        // at 2/3 declares c2_3 once and gives "c2_3 & !c2_3".
                        isUnique = isNewPoint (stateVariables, new Vector3(code, subColumn, subRow));
                        if (isUnique) {
                            stateVariables.add(new Vector3(code, subColumn, subRow));
                            addMembers = true;
                        } else {
                            addMembers = false;
                        }
                        address = "" + c + subColumn + "_" + subRow;
                        if (addMembers) {
                            stateNames.add(address);
                        }
                        // The first term has no leading separator. Two NO contacts at c2_3 and
                        // c4_1 give " c2_3 & c4_1".
                        if (builder.length() > 0) builder.append(" &");
                        builder.append(" " + address);
                        break;
                    // Shares the NO key, so a normally closed contact on an already declared
                    // address reuses the variable and only adds the negation.
                    case NC:
                        isUnique = isNewPoint (stateVariables, new Vector3(code, subColumn, subRow));
                        if (isUnique) {
                            stateVariables.add(new Vector3(code, subColumn, subRow));
                            addMembers = true;
                        }
                        address = "" + c + subColumn + "_" + subRow;
                        if (addMembers) {
                            stateNames.add(address);
                        }
                        if (builder.length() > 0) builder.append(" &");
                        builder.append(" !" + address);
                        break;
                    // The key uses getSlotCode with true instead of the file code. A rising
                    // contact therefore gets its own variable, suffixed "rs", separate from a
                    // plain contact on the same address.
                    case RISING:

                        int subsetCode = LadderLogic.getSlotCode(code, true);
                        isUnique = isNewPoint (stateVariables, new Vector3(subsetCode, subColumn, subRow));
                        if (isUnique) {
                            stateVariables.add(new Vector3(subsetCode, subColumn, subRow));
                            addMembers = true;
                        }
                        address = "" + c + subColumn + "_" + subRow + "rs";
                        if (addMembers) {
                            stateNames.add(address);
                        }
                        if (builder.length() > 0) builder.append(" &");
                        builder.append(" " + address);
                        break;
                    // Uses the slot code with false and the "fl" suffix. This keeps falling-edge
                    // variables apart from both plain and rising ones.
                    case FALLING:

                        int subCode = LadderLogic.getSlotCode(code, false);

                        isUnique = isNewPoint (stateVariables, new Vector3(subCode, subColumn, subRow));
                        if (isUnique) {
                            stateVariables.add(new Vector3(subCode, subColumn, subRow));
                            addMembers = true;
                        }
                        address = "" + c + subColumn + "_" + subRow + "fl";

                        if (addMembers) {
                            stateNames.add(address);
                        }
                        if (builder.length() > 0) builder.append(" &");
                        builder.append(" " + address);
                        break;
                }
            }
        }

        // For example, the expression above becomes "bool lineState = c2_3 & c4_1;". With no
        // contacts, lineState is set to true, so the cosine runs on every call.
        if (builder.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    builder.insert(0, "bool lineState = ");
                    builder.append(";");
                    break;
            }
            lineNames.add(builder.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    builder.append("bool lineState = " + "true;");
                    break;
            }
            lineNames.add(builder.toString());
        }


        // Variable Declaration
        int getSize = stateVariables.size;
        // Each key becomes one declaration, such as bool c2_3 = getBitWord(code, 2, 3); the three
        // arguments are the key's file or slot code, column and row.
        if (getSize > 0) {
            for (int a = 0; a < getSize; a++) {

                // The key was stored as floats in a Vector3, and these small integer values
                // convert back exactly.
                int varFiletype = (int)stateVariables.get(a).x;
                int varAddress = (int)stateVariables.get(a).y;
                int varSAddress = (int)stateVariables.get(a).z;

                declaration.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        declaration.append("bool " + stateNames.get(a) + " = getBitWord(" + varFiletype + ", " + varAddress + ", " + varSAddress + ");");
                        break;
                    case MICROPYTHON:
                        declaration.append(stateNames.get(a) + " = getBitWord(" + varFiletype + ", " + varAddress + ", " + varSAddress + ")");
                        break;
                }
                declaration.append("\n");
            }
        }

        if (lineNames.size > 0) {
            getSize = lineNames.size;
            for (int a = 0; a < getSize; a++) {
                declaration.append("\t");
                declaration.append(lineNames.get(a));
                declaration.append("\n");
            }
        }

        // The body reads the source into a float, takes cos in radians and stores the result with
        // a cast chosen by the destination type. For example, a source of 2 gives about -0.416; a
        // REAL destination keeps it, while INT and DINT casts truncate it to 0. A source of 0
        // gives 1.0, which stores as 1 in every type.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:

                declaration.append("\n");
                declaration.append("\tif(lineState){\n");
                declaration.append("\t\tfloat tempA = " + ArduinoCodeGen.variableExpression(secondType, secondWord, secondBit, true, false, false));
                declaration.append("\n");

                declaration.append("\t\ttempA = cos(tempA);\n");
                declaration.append("\n");

                switch (firstType) {
                    case REAL:
                        declaration.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstWord, firstBit, false, true, false) + " = tempA;\n");
                        break;
                    case DINT:
                        declaration.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstWord, firstBit, false, true, false) + " = (int32_t)tempA;\n");
                        break;
                    case INT:
                    default:
                        declaration.append("\t\t" + ArduinoCodeGen.variableExpression(firstType, firstWord, firstBit, false, true, false) + " = (int16_t)tempA;\n");
                        break;
                }

                declaration.append("\t}\n");
                declaration.append("}\n");

                break;
        }
        // The function text goes to the shared functionCode buffer. Only the call snippet is
        // returned to the caller.
        LandSpace.functionCode.append(declaration.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return sBuild.toString();
    }

    @Override
    public String formatLabel(int displayStyle, int displaceWord, int segmention) {
        // A nonzero word index delegates to the rung's name tag. Otherwise segmention 0 selects
        // the destination and 1 the source, and any other value returns an empty string.
        String cMessage = "";
        if (displaceWord != 0) {
            cMessage = blocks.get(displayStyle).getNameTag(displaceWord);
        } else {
            switch (segmention) {
                case 0:
                    cMessage = firstCustomLabel.equals("") ? firstLabel : firstCustomLabel;
                    break;
                case 1:
                    cMessage = secondCustomLabel.equals("") ? secondLabel : secondCustomLabel;
                    break;
            }
        }
        return cMessage;
    }

    @Override
    public void updateLayout(float currentY, boolean isFocused, float currentHeight, float currentX, int currentColumn, boolean editMode) {

        // In edit mode during simulation, the left rail is powered and power is traced through the
        // contacts. In any other menu state, the rail is unpowered.
        if (editMode) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstContacts(true);
                evaluateRungs();
            } else {
                setFirstContacts(false);
            }
        }

        // Runs on every layout pass, after the power evaluation above.
        for (RungLine rungLine : blocks) {
            rungLine.resetSubBlocks();
        }

        switch (LandSpace.editAction) {
            case ADD:

                // Records the ADD action before the placement code below can switch editAction to
                // IDLE.
                LandSpace.postEditAction = LandSpace.editAction;

                if (isContactTool()) {
                    // Placement needs a focused block, no placement block, and a height strictly
                    // between 0.60 and hitRadius, which is 15 for contact tools.
                    if (isFocused && !LandSpace.placementBlocked && currentHeight < hitRadius && currentHeight > 0.60f) {
                        // The results index as blocks.get(segment).subBlocks.get(index), so
                        // segment selects the rung and index the cell. A value of -1 from either
                        // lookup means no hit.
                        int index = indexAtY(currentHeight);
                        int segment = subBlockIndexAt(currentX);

                        if (index > -1 && segment > -1) {
                            // Only an empty cell accepts a contact, and it must also be a line
                            // cell. The new contact gets an INPUT file at address 0, 0.
                            if (blocks.get(segment).subBlocks.get(index).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                                if (blocks.get(segment).subBlocks.get(index).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                    blocks.get(segment).subBlocks.get(index).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine = currentColumn;
                                    LandSpace.placedLine = segment;
                                    LandSpace.placedColumn = index;
                                }
                                // Any hit on an empty cell ends the ADD action and flags a layout
                                // change, even when the cell is not a line and nothing was placed.
                                LandSpace.editAction = LandSpace.EditAction.IDLE;
                                LandSpace.layoutChanged = true;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void isConnectable(int index, int segment) {
        // Segment 0 either restores a pending comment or reloads both operands from the shared
        // selection fields. Any other segment resets that cell in rung index.
        if (segment == 0) {
            // commentPending is a one-shot flag: it is cleared here, so the stored text is restored
            // only once.
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            blocks.get(index).resetSubBlock(segment);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {

        // Draws every cell sprite of every rung. The comment background is drawn last, over the
        // rungs, and only in comment mode.
        for (int y = 0; y < blocks.size; y++) {
            for (LadderElementSprite spritesTool : blocks.get(y).subBlocks) {
                spritesTool.draw(batch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 newStartPosition, Vector2 newEndPosition, int newBaseIndex) {
        // Each rung is repositioned with its own row number as its base index. The comment
        // background is shifted right by one scaleFactor unit.
        startPosition = newStartPosition;
        endPosition = newEndPosition;
        baseIndex = newBaseIndex;

        int segments = blocks.size;
        if (segments > 0) {
            for (int g = 0; g < segments; g++) {
                blocks.get(g).reposition(newStartPosition, newEndPosition, g);
            }
        }

        commentBackground.setPositions(new Vector2(newStartPosition.x + 1f * LandSpace.scaleFactor, newStartPosition.y), new Vector2(newEndPosition.x + 1f * LandSpace.scaleFactor, newEndPosition.y));

    }

    @Override
    public boolean resetSubBlock(int segment) {
        return false;
    }

    @Override
    public float getStart(int displayStyle) {
        float startX = 0;
        return startX;
    }

    @Override
    public int findSubBlock(int ladderRung, int subPart, int part) {

        // Returns the file code. A nonzero subPart reads the rung's word, while part 0 gives the
        // destination's file code, part 1 the source's, and any other part 0.
        int code = 0;
        if (subPart != 0) {
            code = blocks.get(ladderRung).getWord(subPart);
        } else {
            switch (part) {
                case 0:
                    code = LadderLogic.toFileCode(firstType);
                    break;
                case 1:
                    code = LadderLogic.toFileCode(secondType);
                    break;
            }
        }
        return code;
    }

    // Stores cos(source) in the destination while the input contacts conduct
    @Override
    public void setScrollY(float newScroll) {
        // While the simulation is paused, neither the contacts nor the operands are read.
        if (!LandSpace.simulationPaused) {

            boolean activeLine = true;
            boolean previous;
            boolean current;
            // Uses the same series and edge rules as evaluateRungs, but with the cached contact
            // state. It marks no cells and only decides whether the cosine runs.
            for (int x = 1; x < 8; x++) {
                switch (blocks.get(0).subBlocks.get(x).subObj) {
                    case NO:
                        if (!blocks.get(0).subBlocks.get(x).checkActiveCached()) activeLine = false;
                        break;
                    case NC:
                        if (blocks.get(0).subBlocks.get(x).checkActiveCached()) activeLine = false;
                        break;
                    case RISING:
                        previous = blocks.get(0).subBlocks.get(x).getActiveCached();
                        current = blocks.get(0).subBlocks.get(x).checkActiveCached();
                        if ((!current && previous) || (current && previous) || (!current && !previous)) activeLine = false;
                        break;
                    case FALLING:
                        previous = blocks.get(0).subBlocks.get(x).getActiveCached();
                        current = blocks.get(0).subBlocks.get(x).checkActiveCached();
                        if ((current && !previous) || (current && previous) || (!current && !previous)) activeLine = false;
                        break;
                }
            }

            if (activeLine) {
                // The source is read as a double and Math.cos treats it as radians. The result is
                // narrowed to float before writeValue, so a source of 0 writes 1.0.
                double value = LandSpace.ladderData.readValue(secondType, secondWord, secondBit);
                value = Math.cos(value);
                LandSpace.ladderData.writeValue(firstType, firstWord, firstBit, (float) value);
            }
        }
    }

    @Override
    public void toggleSubBlock(int ladderRung, int subBlock) {
    }

    @Override
    public void setSubBlockValue(int ladderRung, int subRung, float value) {

        // Emits each contact's address with the flag true, then the destination and the source
        // with the flag false, in that order.
        for (int j = 1; j < 8; j++) {

            switch (blocks.get(0).subBlocks.get(j).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(j).fileType, blocks.get(0).subBlocks.get(j).column, blocks.get(0).subBlocks.get(j).row,
                            true, ladderRung, subRung);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(firstType, firstWord, firstBit, false, ladderRung, subRung);
        ArduinoCodeGen.emitAddressForBoards(secondType, secondWord, secondBit, false, ladderRung, subRung);
    }

    @Override
    public int countSubBlocks(int ladderRung, int subRung, int part) {
        // Returns the word. A nonzero subRung reads the rung's bit value, while part 0 gives the
        // destination word, part 1 the source word, and any other part 0.
        int code = 0;
        if (subRung != 0) {
            code = blocks.get(ladderRung).getBit(subRung);
        } else {
            switch (part) {
                case 0:
                    code = firstWord;
                    break;
                case 1:
                    code = secondWord;
                    break;
            }
        }

        return code;
    }

    @Override
    public void removeSubBlock(int y, int x) {
        // Clears cell x of rung y.
        blocks.get(y).clearCell(x);
    }

    @Override
    public int getSubBlockState(int ladderRung, int subRung, int part) {
        // Returns the bit. A nonzero subRung reads the rung's bit-enabled value, while part 0
        // gives the destination bit, part 1 the source bit, and any other part 0.
        int code = 0;
        if (subRung != 0) {
            code = blocks.get(ladderRung).getBitEnabled(subRung);
        } else {
            switch (part) {
                case 0:
                    code = firstBit;
                    break;
                case 1:
                    code = secondBit;
                    break;
            }
        }
        return code;
    }

    @Override
    public void clearSubBlock(int ladderRung, int subRung) {
    }

    @Override
    public Vector2 getPointAt(float x, float y) {
        // Returns (rung, cell) for the first rung whose indexContaining is not -1, and (-1, -1)
        // when no rung matches. Setting g to rungLines ends the loop at the first match.
        Vector2 addressXY = new Vector2(-1, -1);
        int rungLines = blocks.size;
        if (rungLines > 0) {
            for (int g = 0; g < rungLines; g++) {
                float result = blocks.get(g).indexContaining(x, y);
                if (result != -1) {
                    addressXY.x = g;
                    addressXY.y = result;
                    g = rungLines;
                }
            }
        }
        return addressXY;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        // Works like getPointAt but uses indexNear. A hit on rung 0 also turns a selected
        // sub-rung, coil, negated coil, latch or unlatch into RUNG.
        Vector2 addressXY = new Vector2(-1, -1);
        int rungLines = blocks.size;
        if (rungLines > 0) {
            for (int g = 0; g < rungLines; g++) {
                float result = blocks.get(g).indexNear(x, y);
                if (result != -1) {
                    addressXY.x = g;
                    addressXY.y = result;
                    if (g == 0) { // output rung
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
                    g = rungLines;
                }
            }
        }
        return addressXY;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Both label lists are emptied and rebuilt on every call, and the method returns true
        // whether or not any rung reports hits.
        simulationLabels.clear();
        simulationLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y , commentBackground.getPosition()), "/* " + wrappedText + " */"));

        labels.clear();

        int rungLines = blocks.size;
        if (rungLines > 0) {
            for (int g = 0; g < rungLines; g++) {
                if (blocks.get(g).collectHits(x, y)) {
                    labels.addAll(blocks.get(g).getHits());
                }
            }
        }

        // block title and captions
        Vector2 position = blocks.get(0).getPoint(9, x, y);
        position.x -= 2f;
        position.y -= 5f;
        labels.add(new LabeledPoint(0, new Vector2(position.x, position.y), "COS"));

        position = blocks.get(0).getPoint(9, x, y);
        position.x -= 44f;
        position.y -= 40f;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Cosine cos(x)"));
        position.y -= 35f;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Destination"));
        position.y -= 60;
        labels.add(new LabeledPoint(3, new Vector2(position.x, position.y), "Source x"));

        position = blocks.get(0).getPoint(8, x, y);
        position.x -= 38f;
        position.y -= 45f;
        labels.add(new LabeledPoint(5, new Vector2(position.x, position.y), "EN"));

        // operand names with their current values
        position = blocks.get(0).getPoint(11, x, y);
        position.x += 30f;
        position.y -= 75f;

        String segLabel = firstLabel;
        segLabel = firstCustomLabel.equals("") ? firstLabel : firstCustomLabel;
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), segLabel));
        position.y -= 30f;

        // Values are read live from ladderData on each call, so the display follows the
        // simulation.
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), "" + LandSpace.ladderData.readValue(firstType, firstWord, firstBit)));
        position.y -= 30f;

        segLabel = secondLabel;
        segLabel = secondCustomLabel.equals("") ? secondLabel : secondCustomLabel;
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), segLabel));
        position.y -= 30f;
        labels.add(new LabeledPoint(4, new Vector2(position.x, position.y), "" + LandSpace.ladderData.readValue(secondType, secondWord, secondBit)));

        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Adds two records, destination first and source second. It also appends one saved rung per
     * row, which onDeselect uses to revert.
     */
    @Override
    public void onSelect() {
        // keeps a backup for restoring after editing

        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(firstType, firstWord, firstBit, firstCustomLabel, firstLabel, false, 0f, (short) 0);
        ArduinoCodeGen.addRecord(secondType, secondWord, secondBit, secondCustomLabel, secondLabel,false,  0f, (short) 0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int segments = blocks.size;
        if (segments > 0) {
            for (int g = 0; g < segments; g++) {
                LandSpace.savedRungs.add(blocks.get(g).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        // to revert/cancel changes

        int subBlocks = blocks.size;
        int saveBlocks = LandSpace.savedRungs.size;
        // Rung contents are restored only when the rung count is nonzero and matches the saved
        // count.
        setText(LandSpace.savedText);

        if (subBlocks > 0 && subBlocks == saveBlocks) {
            for (int s = 0; s < subBlocks; s++) {
                blocks.get(s).loadSubBlocks(LandSpace.savedRungs.get(s).subBlockSaves);
            }
        }


        // Index 0 restores the destination and index 1 the source, with no size check. These
        // shared lists must hold both entries when this runs.
        firstType = LandSpace.savedTypes.get(0);
        firstWord = LandSpace.savedWords.get(0);
        firstBit = LandSpace.savedBits.get(0);
        firstCustomLabel = LandSpace.nameTags.get(0);
        firstLabel = LandSpace.variableAddresses.get(0);

        secondType = LandSpace.savedTypes.get(1);
        secondWord = LandSpace.savedWords.get(1);
        secondBit = LandSpace.savedBits.get(1);
        secondCustomLabel = LandSpace.nameTags.get(1);
        secondLabel = LandSpace.variableAddresses.get(1);

        // clearSubBlocks ends with refreshLabels, so the restored custom labels are replaced by
        // current ladderData names.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // Comment mode shows only the comment label. Otherwise the operand and caption labels from
        // containsPoint are returned.
        if (LandSpace.commentMode) {
            return simulationLabels;
        } else {
            return labels;
        }
    }

    @Override
    public void clearSubBlocks() {
        // Updates every rung, then refreshes the custom labels from ladderData names.
        int subBlocks = blocks.size;
        if (subBlocks > 0) {
            for (int s = 0; s < subBlocks; s++) {
                blocks.get(s).updateAll();
            }
        }

        refreshLabels();
    }

    @Override
    protected void initLayout() {

        blocks = new Array<>();
        // Row 0 takes the current subBlockCount value. The counter is then set to 1 for row 1 and
        // left at 2, and cell 0 of row 0 holds the comment.
        blocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        blocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        blocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.COS;

        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<>();

        simulationLabels = new Array<>();

        // A new block starts as destination INT word 0 and source INT word 1, both bit 0, with no
        // custom labels and an empty comment.
        firstType = LandSpace.TypeFile.INT;
        firstWord = 0;
        firstBit = 0;
        firstLabel = ArduinoCodeGen.formatAddress(firstType, firstWord, 0, false);
        firstCustomLabel = "";

        secondType = LandSpace.TypeFile.INT;
        secondWord = 1;
        secondBit = 0;
        secondLabel = ArduinoCodeGen.formatAddress(secondType, secondWord, 0, false);
        secondCustomLabel = "";

        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);

    }

    @Override
    public void refresh() {
    }

}
