/*
 * Implements a ladder-logic compare block that drives one output bit from whether source A is
 * greater than or equal to source B, where B is either a second data address or a stored constant.
 * Rung 0 holds up to two enable contacts in slots 1–2, branch wires in slots 3–6 and the output
 * path in slots 7–13; rung 1 mirrors the branch wires. The operand picks are copied out of the
 * shared LandSpace selection fields, and the same operands are then used for the on-screen
 * simulation, the hover labels and the generated Arduino function. Most state is shared through
 * static LandSpace fields, so call order matters: for example, onSelect fills the saved lists that
 * onDeselect later reads back by index.
 */
package com.dravavel.plcladdersimulator2.Sprite.compare;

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
 * Ladder block that sets its output bit when source A is greater than or equal to source B.
 */
public class GreaterEqualSprite extends SubBlockBase {
    /**
     * File types of the three operands; sourceBType is only consulted while useConstant is false.
     */
    private LandSpace.TypeFile outputType, sourceAType, sourceBType;

    /**
     * A label holds a user name for the address or is empty, and an empty label makes the display
     * fall back to the matching fallback text.
     */
    private String sourceALabel, sourceBLabel, sourceAFallback, sourceBFallback;
    /**
     * When true, source B is constantValue instead of a data-file read, both in simulation and in
     * generated code.
     */
    private boolean useConstant;
    private float constantValue;
    private int outputWord, outputBit, sourceAWord, sourceABit, sourceBWord, sourceBBit;
    public Array<RungLine> subBlocks;
    /**
     * Right-hand x bound for placing a contact; it is only set inside canPlace().
     */
    private float hitLimit;
    /**
     * Hover items rebuilt by containsPoint; they are returned when comment mode is off.
     */
    private Array<LabeledPoint> drawItems;
    /**
     * Holds just the wrapped comment label and is returned instead of drawItems while comment mode
     * is on.
     */
    private Array<LabeledPoint> simulationDrawItems;

    public GreaterEqualSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas textureAtlas, Vector2 startPosition, Vector2 endPosition, int index) {
        super(textureAtlas, startPosition, endPosition, index);
    }

    /**
     * Runs one simulated scan. Each enable contact in slots 1–2 is tested in turn, and powerNow is
     * an AND over all contacts so far, so once it is false it stays false. Each contact is
     * energized with the result up to and including itself. The branch wires then follow the final
     * result, and the comparison runs only when the block is enabled. Otherwise the output path is
     * de-energized.
     */
    private void evaluateRung() {
        boolean powerNow = true;
        for(int n=1;n<3;n++) {
            // Slots that hold neither a contact nor an edge type fall to default and leave
            // powerNow unchanged, so an empty enable path counts as powered.
            switch (subBlocks.get(0).subBlocks.get(n).subObj) {
                case NO:
                    if(!subBlocks.get(0).subBlocks.get(n).checkActiveNow())
                        powerNow = false;
                    break;

                case NC:
                    if(subBlocks.get(0).subBlocks.get(n).checkActiveNow())
                        powerNow = false;
                    break;

                case RISING:
                    // Only passes on the scan where the contact goes from off to on
                    boolean cur, last;
                    // The previous state is read before checkActiveNow. Of the four combinations,
                    // three are rejected, so only cur true with last false lets power through.
                    last = subBlocks.get(0).subBlocks.get(n).getActiveNow();
                    cur = subBlocks.get(0).subBlocks.get(n).checkActiveNow();
                    if(!cur && last)
                        powerNow = false;
                    else if(cur && last)
                        powerNow = false;
                    else if(!cur && !last)
                        powerNow = false;
                    break;

                case FALLING:
                    // Only passes on the scan where the contact goes from on to off
                    last = subBlocks.get(0).subBlocks.get(n).getActiveNow();
                    cur = subBlocks.get(0).subBlocks.get(n).checkActiveNow();
                    // This mirrors RISING. Only cur false with last true passes, for example
                    // last=true and cur=false on the scan where the contact opens.
                    if(cur && !last)
                        powerNow = false;
                    else if(cur && last)
                        powerNow = false;
                    else if(!cur && !last)
                        powerNow = false;
                    break;

                default:
                    break;
            }
            // Energizing happens inside the loop, so a contact placed after a failed one shows as
            // unpowered even if it is itself closed.
            subBlocks.get(0).subBlocks.get(n).setEnergized(powerNow);
        }

        setBranchStates(powerNow);

        if(powerNow) {
            evaluateCompare();
        } else {
            setOutputStates(false);
        }
    }

    /**
     * Reads both operands as floats and lights the output path with A >= B. For example, A=5 and
     * B=5 gives true, while A=4.9 and B=5 gives false. Only the sprites change here; no data bit
     * is written.
     */
    private void evaluateCompare() {
        boolean result;
        float sourceA = LandSpace.ladderData.readValue(sourceAType, sourceAWord, sourceABit);
        float sourceB = useConstant ? constantValue : LandSpace.ladderData.readValue(sourceBType, sourceBWord, sourceBBit);

        result = (sourceA >= sourceB);

        setOutputStates(result);
    }

    /**
     * Copies the operand picks from the shared LandSpace selection fields into this block. The
     * order matters because every ladderData.lookup call overwrites LandSpace.selectedFileType, which has
     * to be copied right after each select. The output comes first, then source A, then source B
     * unless constant mode is on.
     */
    private void loadOperands() {
        // Each operand uses its own filter and address pair before lookup, so lookup resolves
        // against the right selection.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement  = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        outputType = LandSpace.selectedFileType;
        outputWord = LandSpace.op1WordOrig;
        outputBit = LandSpace.op1IndexOrig;
        // The output word and bit are written back into the selection fields before slot 13 of
        // rung 0 is reset.
        LandSpace.selectedAddress = outputWord;
        LandSpace.selectedElement  = outputBit;
        subBlocks.get(0).resetSubBlock(13);

        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement  = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        sourceAType = LandSpace.selectedFileType;
        sourceAWord = LandSpace.op2WordOrig;
        sourceABit = LandSpace.op2IndexOrig;
        // Timer, counter, control and system files take their fallback text from
        // LandSpace.op2Label. All other types build it from the word with bit 0.
        switch (sourceAType){
            case TIMER: case COUNTER: case CONTROL: case SYSTEM:
                sourceAFallback = LandSpace.op2Label;
                break;
            default:
                sourceAFallback = ArduinoCodeGen.formatAddress(sourceAType, sourceAWord, 0, false);
                break;
        };
        // The label is captured from the lookup that just ran. The clearSubBlocks call at the end
        // ends in refreshLabels, which replaces both labels with a stored name or an empty string.
        sourceALabel = LandSpace.selectedAddressText;

        // In constant mode the third operand lookup is skipped, so sourceBType, sourceBWord,
        // sourceBBit and their texts keep their earlier values.
        if(LandSpace.useConstant1) {
            useConstant = true;
            constantValue = LandSpace.constantA;
        } else {
            useConstant = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            sourceBType = LandSpace.selectedFileType;
            sourceBWord = LandSpace.op3WordOrig;
            sourceBBit = LandSpace.op3IndexOrig;
            switch (sourceBType){
                case TIMER: case COUNTER: case CONTROL: case SYSTEM:
                    sourceBFallback = LandSpace.op3Label;
                    break;
                default:
                    sourceBFallback = ArduinoCodeGen.formatAddress(sourceBType, sourceBWord, 0, false);
                    break;
            };
            sourceBLabel = LandSpace.selectedAddressText;
        }

        clearSubBlocks();
    }

    /**
     * Linear scan that returns false as soon as any earlier vector equals currentPin. An empty
     * list returns true, so the first pin is always unique.
     */
    private boolean isUniquePin(Array<Vector3> validPins, Vector3 currentPin) {
        boolean uniquePin = true;
        int count = validPins.size;
        if(count > 0) {
            for (int i = 0; i < count; i++) {
                if (currentPin.equals(validPins.get(i)))
                    uniquePin = false;
            }
        }

        return uniquePin;
    }

    /**
     * Energizes slot 0 of every rung, which is the left-hand power input.
     */
    private void setInputStates(boolean state) {
        int count = subBlocks.size;
        if(count > 0) {
            for(int i=0;i<count;i++) {
                subBlocks.get(i).subBlocks.get(0).setEnergized(state);
            }
        }
    }

    /**
     * Slots 3 through 6 are the branch wires; both rungs get the same state so the two drawn lines
     * match.
     */
    private void setBranchStates(boolean state) {
        for(int n=3;n<7;n++) {
            subBlocks.get(0).subBlocks.get(n).setEnergized(state);
            subBlocks.get(1).subBlocks.get(n).setEnergized(state);
        }
    }

    /**
     * The upper bound is inclusive, so seven slots, 7 through 13, are set; slot 13 is the output
     * slot that setFile and getNameTag also use.
     */
    private void setOutputStates(boolean state) {
        for(int n=7;n<=13;n++) {
            subBlocks.get(0).subBlocks.get(n).setEnergized(state);
        }
    }

    /**
     * Only the four contact tools are accepted in this block. hitLimit is written here as a side
     * effect, so this must run before the x test in updateLayout reads it.
     */
    public boolean canPlace()
    {
        boolean placeObj = false;

        switch(LandSpace.selectedTool) {
            case NO: case NC: case RISING: case FALLING:
                hitLimit = 15.0F;
                placeObj = true;
                break;

            default:
                placeObj = false;
                break;
        }

        return placeObj;
    }

    /**
     * A name found for a word replaces the label; otherwise the label becomes empty so formatLabel
     * and containsPoint show the fallback address text. Source B is looked up even in constant
     * mode.
     */
    public void refreshLabels() {
        if(LandSpace.ladderData.hasName(sourceAType, sourceAWord)) {
            sourceALabel = LandSpace.ladderData.getName();
        } else {
            sourceALabel = "";
        }

        if(LandSpace.ladderData.hasName(sourceBType, sourceBWord)) {
            sourceBLabel = LandSpace.ladderData.getName();
        } else {
            sourceBLabel = "";
        }
    }

    @Override
    public String describeValue(int rowNum, int columnNum, float value) {
        StringBuilder sourceCode = new StringBuilder();
        StringBuilder results = new StringBuilder();
        StringBuilder outCode = new StringBuilder();
        String statement;
        Array<Vector3> validPins = new Array<>();
        Array<String> nodeNames = new Array<>();
        Array<String> statements = new Array<>();
        int subPoint, col, slot, outSlot;
        boolean isUnique;
        boolean isContact;

        switch(LandSpace.targetLanguage) {
            case ARDUINO:
                sourceCode.append("void geqR" + rowNum + "r" + columnNum + "(){");
                LandSpace.prototypeCode.c("void geqR" + rowNum + "r" + columnNum + "();");
                LandSpace.prototypeCode.c("\n");
                outCode.append("\t");
                outCode.append("if(!inJump)");
                outCode.append("\n");
                outCode.append("\t");
                outCode.append("\t");
                outCode.append("\t");
                outCode.append("geqR" + rowNum + "r" + columnNum + "();");
                break;
            default:
                break;
        }
        sourceCode.append(" \n");
        sourceCode.append(" \n");

        // The slot values of the contacts become the enable expression; for any other target
        // language the header and compare body are skipped, and only pin reads are written for
        // MicroPython.
        for (int n = 1; n < 3; n++) {
            switch (subBlocks.get(0).subBlocks.get(n).subObj) {
                case NO: case NC: case RISING: case FALLING:
                    isContact = true;
                    break;

                default:
                    isContact = false;
                    break;
            }

            if (isContact) {
                LandSpace.TypeFile nodeType = subBlocks.get(0).subBlocks.get(n).fileType;
                char valueType = LadderLogic.toFileLetter(nodeType);
                slot = LadderLogic.toFileCode(nodeType);
                col = subBlocks.get(0).subBlocks.get(n).column;
                subPoint = subBlocks.get(0).subBlocks.get(n).row;
                isUnique = false;
                switch (subBlocks.get(0).subBlocks.get(n).subObj) {
                    case NO:
                        // The pin key is file code, column and row; validPins and nodeNames are
                        // only appended together, so index i in one matches index i in the other.
                        isUnique = isUniquePin(validPins, new Vector3(slot, col, subPoint));
                        if (isUnique) {
                            validPins.add(new Vector3(slot, col, subPoint));
                        }
                        // Variable names join the file letter, column, an underscore and row; for
                        // example, letter L, column 4 and row 1 give L4_1.
                        statement = "" + valueType + col + "_" + subPoint;

                        if (isUnique)
                            nodeNames.add(statement);

                        // The separator is added only before the second and later terms, so one NO
                        // and one NC contact give " A & !B".
                        if (results.length() > 0)
                            results.append(" &");

                        results.append(" " + statement);
                        break;

                    case NC:
                        isUnique = isUniquePin(validPins, new Vector3(slot, col, subPoint));
                        if (isUnique) {
                            validPins.add(new Vector3(slot, col, subPoint));
                        }
                        statement = "" + valueType + col + "_" + subPoint;

                        if (isUnique)
                            nodeNames.add(statement);

                        if (results.length() > 0)
                            results.append(" &");

                        results.append(" !" + statement);
                        break;

                    case RISING:
                        // Edge contacts get a slot code derived from the base slot, so a rising
                        // read of an address is keyed apart from a level read of the same address.
                        slot = LadderLogic.getSlotCode(slot, true);
                        isUnique = isUniquePin(validPins, new Vector3(slot, col, subPoint));
                        if (isUnique) {
                            validPins.add(new Vector3(slot, col, subPoint));
                        }
                        // The rs suffix, and fl for falling, keeps edge variables distinct from
                        // the plain read of the same pin.
                        statement = "" + valueType + col + "_" + subPoint + "rs";

                        if (isUnique)
                            nodeNames.add(statement);

                        if (results.length() > 0)
                            results.append(" &");

                        results.append(" " + statement);
                        break;

                    case FALLING:
                        slot = LadderLogic.getSlotCode(slot, false);
                        isUnique = isUniquePin(validPins, new Vector3(slot, col, subPoint));
                        if (isUnique) {
                            validPins.add(new Vector3(slot, col, subPoint));
                        }

                        statement = "" + valueType + col + "_" + subPoint + "fl";

                        if (isUnique)
                            nodeNames.add(statement);

                        if (results.length() > 0)
                            results.append(" &");

                        results.append(" " + statement);
                        break;

                    default:
                        break;
                }
            }
        }
        if(results.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    // This turns " A & !B" into "bool eF =  A & !B;"; the extra space comes from
                    // the leading space of the first term.
                    results.insert(0, "bool eF = ");
                    results.append(";");
                    break;
                default:
                    break;
            }
            statements.add(results.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    // With no contacts the block is always enabled in generated code, matching the
                    // simulator where an empty enable path keeps power on.
                    results.append("bool eF = true;");
                    break;
                default:
                    break;
            }
            statements.add(results.toString());
        }




        int count = validPins.size;
        if(count > 0) {
            int x,c,y;
            for(int i=0;i<count;i++) {
                x = (int) validPins.get(i).x;
                c = (int) validPins.get(i).y;
                y = (int) validPins.get(i).z;
                sourceCode.append("\t");
                switch(LandSpace.targetLanguage) {
                    case ARDUINO:
                        // Each distinct pin is declared once, even when both contacts use the same
                        // address.
                        sourceCode.append("bool " + nodeNames.get(i) + " = getBitWord(" + x + ", " + c + ", " + y + ");");
                        break;
                    case MICROPYTHON:
                        sourceCode.append(nodeNames.get(i) + " = getBitWord(" + x + ", " + c + ", " + y + ")");
                        break;
                    default:
                        break;
                }
                sourceCode.append("\n");

            }
        }

        count = statements.size;
        if(count > 0) {
            for(int i=0;i<count;i++) {
                sourceCode.append("\t");
                sourceCode.append(statements.get(i));
                sourceCode.append("\n");
            }
        }

        switch(LandSpace.targetLanguage) {
            case ARDUINO:
                sourceCode.append("\tif(eF){\n");
                sourceCode.append("\t\tfloat tempSource = " + ArduinoCodeGen.variableExpression(sourceAType, sourceAWord, sourceABit, true, false, false));
                // A constant is printed as a float literal, so 5 becomes 5.0.
                if(useConstant) {
                    sourceCode.append("\t\tfloat tempSourceB = " + String.valueOf(constantValue) + ";\n");
                } else {
                    sourceCode.append("\t\tfloat tempSourceB = " + ArduinoCodeGen.variableExpression(sourceBType, sourceBWord, sourceBBit, true, false, false));
                }

                // The output is written by numeric file code, word and bit, not by name.
                outSlot = LadderLogic.toFileCode(outputType);
                sourceCode.append("\t\tif(tempSource >= tempSourceB)\n");
                sourceCode.append("\t\t\tsetBitWord(" + outSlot + ", " + outputWord + ", " + outputBit + ", true);\n");
                sourceCode.append("\t\telse\n");
                sourceCode.append("\t\t\tsetBitWord(" + outSlot + ", " + outputWord + ", " + outputBit + ", false);\n");
                sourceCode.append("\t}\n");

                sourceCode.append("}\n");
                break;
            default:
                break;
        }
        LandSpace.functionCode.c(sourceCode.toString());
        LandSpace.functionCode.c(" \n");
        LandSpace.functionCode.c(" \n");

        return outCode.toString();
    }

    @Override
    public String formatLabel(int rowNum, int columnNum, int type) {
        String results = "";
        if(columnNum != 0) {
            results = subBlocks.get(rowNum).getNameTag(columnNum);
        } else {
            switch(type) {
                case 0:
                    results = !sourceALabel.equals("") ? sourceALabel : sourceAFallback;
                    break;

                case 1:
                    results = !sourceBLabel.equals("") ? sourceBLabel : sourceBFallback;
                    break;

                default:
                    break;
            }
        }

        return results;
    }

    @Override
    public void updateLayout(float row, boolean canPlace, float x, float y, int block, boolean inSimulation) {
        // Inputs are energized only while the menu is in simulation mode; any other mode in a
        // simulation frame de-energizes them and skips evaluation.
        if(inSimulation) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setInputStates(true);
                evaluateRung();
            } else {
                setInputStates(false);
            }
        }

        // Rung sub-blocks are reset on every call, after the simulation step.
        for (RungLine objs : subBlocks) {
            objs.resetSubBlocks();
        }

        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // canPlace() is evaluated first in the && chain, which sets hitLimit before the x
            // bound is checked.
            if (canPlace() && canPlace && !LandSpace.placementLocked) {
                if (x < hitLimit && x > 0.6F) {
                    int r, c;
                    // r is used as the slot index and c as the rung index below.
                    r = indexAtY(x);
                    c = subBlockIndexAt(y);
                    if(r > -1 && c > -1) {
                        // Placement needs an empty slot, and the tool lands only where that slot
                        // is a line segment. Either way, the edit ends as idle and the layout is
                        // marked changed.
                        if(subBlocks.get(c).subBlocks.get(r).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                            if (subBlocks.get(c).subBlocks.get(r).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                                // A new contact is bound to input file word 0, bit 0 by default.
                                subBlocks.get(c).subBlocks.get(r).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                                LandSpace.placedTool = LandSpace.selectedTool;
                                LandSpace.selectedLine = block;
                                LandSpace.placedLine = c;
                                LandSpace.placedColumn = r;
                            }
                            LandSpace.editAction = LandSpace.EditAction.IDLE;
                            LandSpace.layoutChanged = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean resetSubBlock(int objNum) {
        boolean resetState = false;
        switch (objNum) {
            case 0:
                resetState = useConstant;
                break;
            default:
                break;
        }
        return resetState;
    }

    @Override
    public void isConnectable(int rowNum, int subObj) {
        if(subObj == 0) {
            if(LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            subBlocks.get(rowNum).resetSubBlock(subObj);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        for(int i=0;i<subBlocks.size;i++) {
            for (LadderElementSprite lines : subBlocks.get(i).subBlocks) {
                lines.draw(batch);
            }
        }
        if(LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 start, Vector2 end, int block) {
        // Each rung keeps its own index as its row; only the block index takes the given value.
        startPosition = start;
        endPosition = end;
        baseIndex = block;
        int count = subBlocks.size;
        if(count > 0) {
            for(int i=0;i<count;i++) {
                subBlocks.get(i).reposition(startPosition, endPosition, i);
            }
        }
        // The comment background is shifted one scale unit to the right of the block bounds.
        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1.0F, startPosition.y), new Vector2(endPosition.x + LandSpace.scaleFactor * 1.0F, endPosition.y));
    }

    @Override
    public float getStart(int rowNum) {
        float results = 0.0F;
        switch(rowNum) {
            case 0:
                results = constantValue;
                break;

            default:
                break;
        }

        return results;
    }

    @Override
    public int findSubBlock(int rowIndex, int colIndex, int subObj) {
        int resultAddress = 0;
        if(colIndex != 0) {
            resultAddress = subBlocks.get(rowIndex).getWord(colIndex);
        } else {
            switch(subObj) {
                case 0:
                    resultAddress = LadderLogic.toFileCode(sourceAType);
                    break;

                case 1:
                    resultAddress = LadderLogic.toFileCode(sourceBType);
                    break;

                default:
                    break;
            }
        }

        return resultAddress;
    }

    @Override
    public void setScrollY(float y) {
        boolean result = false;
        if(!LandSpace.simulationPaused) {
            boolean inputState = true;
            boolean cur, last;
            for (int n = 1; n < 3; n++) {
                switch (subBlocks.get(0).subBlocks.get(n).subObj) {
                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(n).checkActiveCached())
                            inputState = false;
                        break;

                    case NC:
                        if (subBlocks.get(0).subBlocks.get(n).checkActiveCached())
                            inputState = false;
                        break;

                    case RISING:
                        // The edge rules match evaluateRung, but they use the cached getters so
                        // sprite state is not touched.
                        last = subBlocks.get(0).subBlocks.get(n).getActiveCached();
                        cur = subBlocks.get(0).subBlocks.get(n).checkActiveCached();
                        if (!cur && last)
                            inputState = false;
                        else if (cur && last)
                            inputState = false;
                        else if (!cur && !last)
                            inputState = false;
                        break;

                    case FALLING:
                        last = subBlocks.get(0).subBlocks.get(n).getActiveCached();
                        cur = subBlocks.get(0).subBlocks.get(n).checkActiveCached();
                        if (cur && !last)
                            inputState = false;
                        else if (cur && last)
                            inputState = false;
                        else if (!cur && !last)
                            inputState = false;
                        break;

                    default:
                        break;
                }
            }
            if(inputState) {
                float sourceB;
                float sourceA = LandSpace.ladderData.readValue(sourceAType, sourceAWord, sourceABit);
                if(useConstant)
                    sourceB = constantValue;
                else
                    sourceB = LandSpace.ladderData.readValue(sourceBType, sourceBWord, sourceBBit);

                result = sourceA >= sourceB;


                LandSpace.ladderData.setBit(outputType, outputWord, outputBit, result);
            }
        }
    }

    @Override
    public void toggleSubBlock(int rowNum, int subObj) {

    }

    @Override
    public void setSubBlockValue(int rowIndex, int colIndex, float value) {
        // Reports every address the block touches: each contact and the output with true, both
        // sources with false, and source B only when it is not a constant.
        for(int n=1;n<3;n++) {
            switch (subBlocks.get(0).subBlocks.get(n).subObj) {
                case NO: case NC: case RISING: case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(n).fileType, subBlocks.get(0).subBlocks.get(n).column, subBlocks.get(0).subBlocks.get(n).row, true, rowIndex, colIndex);
                    break;

                default:
                    break;
            }
        }

        ArduinoCodeGen.emitAddressForBoards(outputType, outputWord, outputBit, true, rowIndex, colIndex);
        ArduinoCodeGen.emitAddressForBoards(sourceAType, sourceAWord, sourceABit, false, rowIndex, colIndex);
        if(!useConstant)
            ArduinoCodeGen.emitAddressForBoards(sourceBType, sourceBWord, sourceBBit, false, rowIndex, colIndex);
    }

    @Override
    public int countSubBlocks(int rowNum, int colNum, int subObj) {
        int resultBit = 0;
        if(colNum != 0) {
            resultBit = subBlocks.get(rowNum).getBit(colNum);
        } else {
            switch(subObj) {
                case 0:
                    resultBit = sourceAWord;
                    break;

                case 1:
                    resultBit = sourceBWord;
                    break;

                default:
                    break;
            }
        }

        return resultBit;
    }

    @Override
    public void removeSubBlock(int rowIndex, int columnIndex) {
        subBlocks.get(rowIndex).activateSubBlock(columnIndex);
    }

    @Override
    public int getSubBlockState(int rowNum, int columnNum, int subObj) {
        int resultState = 0;
        if(columnNum != 0) {
            resultState = subBlocks.get(rowNum).getBitEnabled(columnNum);
        } else {
            switch(subObj) {
                case 0:
                    resultState = sourceABit;
                    break;

                case 1:
                    resultState = sourceBBit;
                    break;

                default:
                    break;
            }
        }

        return resultState;
    }

    @Override
    public void clearSubBlock(int rowNum, int subObj) {

    }

    @Override
    public Vector2 getPointAt(float mouseX, float mouseY) {
        Vector2 results = new Vector2(-1.0F, -1.0F);
        float result;
        int count = subBlocks.size;
        if(count > 0) {
            for(int i=0;i<count;i++) {
                result = subBlocks.get(i).indexContaining(mouseX, mouseY);

                if(result != -1.0F) {
                    results.x = i;
                    results.y = result;
                    break;
                }
            }
        }

        return results;
    }

    @Override
    public Vector2 getCornerPoint(float mouseX, float mouseY) {
        Vector2 results = new Vector2(-1.0F, -1.0F);
        float result;
        int count = subBlocks.size;
        if(count > 0) {
            for(int i=0;i<count;i++) {
                // The first rung reporting a nearby slot wins. On rung 0, coil-type and sub-rung
                // selections are turned into a plain rung selection.
                result = subBlocks.get(i).indexNear(mouseX, mouseY);

                if(result != -1.0F) {
                    results.x = i;
                    results.y = result;
                    if(i == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                }
            }
        }

        return results;
    }

    @Override
    public boolean containsPoint(float screenX, float screenY) {
        simulationDrawItems.clear();
        simulationDrawItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(screenX, screenY, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        drawItems.clear();
        boolean result = false;
        int count = subBlocks.size;
        if(count > 0) {
            for(int i=0;i<count;i++) {
                if(subBlocks.get(i).collectHits(screenX, screenY)) {
                    drawItems.addAll(subBlocks.get(i).getHits());
                    result = true;
                }
            }
        }

        Vector2 subPoint;
        // Each getPoint call returns a fresh anchor that is shifted in place, so later lines that
        // call getPoint again start from an unshifted point.
        subPoint = subBlocks.get(0).getPoint(4, screenX, screenY);
        subPoint.x = (subPoint.x - 2.0F);
        subPoint.y = (subPoint.y - 5.0F);
        drawItems.add(new LabeledPoint(0, new Vector2(subPoint.x, subPoint.y), "GEQ"));

        subPoint = subBlocks.get(0).getPoint(4, screenX, screenY);
        subPoint.x = (subPoint.x - 44.0F);
        subPoint.y = (subPoint.y - 40.0F);

        drawItems.add(new LabeledPoint(3, new Vector2(subPoint.x, subPoint.y), "Greater And Equal (A>=B)"));
        subPoint.y = subPoint.y - 35.0F;

        drawItems.add(new LabeledPoint(3, new Vector2(subPoint.x, subPoint.y), "Source A"));
        subPoint.y = subPoint.y - 60.0F;

        drawItems.add(new LabeledPoint(3, new Vector2(subPoint.x, subPoint.y), "Source B"));


        subPoint = subBlocks.get(0).getPoint(3, screenX, screenY);
        subPoint.x = (subPoint.x - 38.0F);
        subPoint.y = (subPoint.y - 45.0F);
        drawItems.add(new LabeledPoint(5, new Vector2(subPoint.x, subPoint.y), "EN"));

        String label;

        subPoint = subBlocks.get(0).getPoint(6, screenX, screenY);
        subPoint.x = (subPoint.x + 30.0F);
        subPoint.y = (subPoint.y - 75.0F);

        // Every value row sits 30 below the previous one: A label at y, A value at y-30, then y-60
        // for B's label and y-90 for B's value.
        label = sourceAFallback;
        label = !sourceALabel.equals("") ? sourceALabel : label;
        drawItems.add(new LabeledPoint(4, new Vector2(subPoint.x, subPoint.y), label));
        subPoint.y -= 30.0F;

        drawItems.add(new LabeledPoint(4, new Vector2(subPoint.x, subPoint.y), "" + LandSpace.ladderData.readValue(sourceAType, sourceAWord, sourceABit)));
        subPoint.y -= 30.0F;

        if(useConstant) {
            // The extra step down puts a constant at y-90, the same height as B's value, leaving
            // B's label row blank.
            subPoint.y -= 30.0F;
            drawItems.add(new LabeledPoint(4, new Vector2(subPoint.x, subPoint.y), "" + constantValue));
        } else {
            label = sourceBFallback;
            label = !sourceBLabel.equals("") ? sourceBLabel : label;
            drawItems.add(new LabeledPoint(4, new Vector2(subPoint.x, subPoint.y), label));
            subPoint.y -= 30.0F;

            drawItems.add(new LabeledPoint(4, new Vector2(subPoint.x, subPoint.y), "" + LandSpace.ladderData.readValue(sourceBType, sourceBWord, sourceBBit)));
        }


        return result;
    }

    @Override
    protected void initLayout() {
        // Rung 0 is built with the inherited subBlockCount before it is set to 1, and it gets a
        // comment in slot 0. Rung 1 is built with index 1, and the count ends at 2.
        subBlocks = new Array<RungLine>();
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region,true, true, false));
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region,false, false, false));
        subBlockCount++;
        blockType = LandSpace.SubObj.GEQ;
        lineStyle = LandSpace.Direction.LEFT;

        drawItems = new Array<>();
        simulationDrawItems = new Array<LabeledPoint>();

        // Defaults are output file word 0 bit 0, source A at int word 0 and source B at int word
        // 1, so a fresh block compares two different words.
        outputType = LandSpace.TypeFile.OUTPUT;
        outputWord = 0;
        outputBit = 0;

        sourceAType = LandSpace.TypeFile.INT;
        sourceAWord = 0;
        sourceABit = 0;
        sourceALabel = "";
        sourceAFallback = ArduinoCodeGen.formatAddress(sourceAType, sourceAWord, 0, false);

        sourceBType = LandSpace.TypeFile.INT;
        sourceBWord = 1;
        sourceBBit = 0;
        sourceBLabel = "";
        sourceBFallback = ArduinoCodeGen.formatAddress(sourceBType, sourceBWord, 0, false);

        useConstant = false;
        constantValue = 0.0F;
        // Called after the defaults so a name already stored for those words replaces the empty
        // labels.
        refreshLabels();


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

    @Override
    public void onSelect()
    {
        // Records go in a fixed order, output then source A then source B, which onDeselect reads
        // back at indices 0, 1 and 2. Only source B carries the constant flag and value.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(outputType, outputWord, outputBit, subBlocks.get(0).getNameTag(13), subBlocks.get(0).getVariableAddress(13), false, 0.0F, (short)0);
        ArduinoCodeGen.addRecord(sourceAType, sourceAWord, sourceABit, sourceALabel, sourceAFallback, false, 0.0F, (short)0);
        ArduinoCodeGen.addRecord(sourceBType, sourceBWord, sourceBBit, sourceBLabel, sourceBFallback, useConstant, constantValue, (short)0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int n = subBlocks.size;
        if(n > 0) {
            for(int i=0;i<n;i++) {
                // Rung saves are appended, not replaced, so LandSpace.savedRungs must be
                // cleared elsewhere before this is called.
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        // Needs the output, source A and source B records
        if(LandSpace.savedTypes.size >= 3) {
            int rows = subBlocks.size;
            int size = LandSpace.savedRungs.size;
            setText(LandSpace.savedText);

            if ((rows > 0) && (rows == size)) {
                for (int i = 0; i < rows; i++) {
                    subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
                }
            }

            outputType = LandSpace.savedTypes.get(0);
            outputWord = LandSpace.savedWords.get(0);
            outputBit = LandSpace.savedBits.get(0);
            // The output's name tag and address text are written into output slot 13 of rung 0,
            // not into fields of this class.
            subBlocks.get(0).setFile(13, outputType, outputWord, outputBit, LandSpace.nameTags.get(0), LandSpace.variableAddresses.get(0));

            sourceAType = LandSpace.savedTypes.get(1);
            sourceAWord = LandSpace.savedWords.get(1);
            sourceABit = LandSpace.savedBits.get(1);
            sourceALabel = LandSpace.nameTags.get(1);
            sourceAFallback = LandSpace.variableAddresses.get(1);

            sourceBType = LandSpace.savedTypes.get(2);
            sourceBWord = LandSpace.savedWords.get(2);
            sourceBBit = LandSpace.savedBits.get(2);
            sourceBLabel = LandSpace.nameTags.get(2);
            sourceBFallback = LandSpace.variableAddresses.get(2);

            // The constant flag and value come from index 2, the source B record.
            useConstant = LandSpace.constantOps.get(2);
            constantValue = LandSpace.savedConstants.get(2);

            // This refreshes every rung and then the labels, so a name stored for a restored
            // address replaces the restored label text.
            clearSubBlocks();
        }
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? simulationDrawItems : drawItems;
    }

    @Override
    public void clearSubBlocks() {
        int count = subBlocks.size;
        if(count > 0)
            for(int c=0;c<count;c++)
                subBlocks.get(c).updateAll();
        refreshLabels();
    }
}
