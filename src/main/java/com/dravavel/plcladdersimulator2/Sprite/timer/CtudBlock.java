/*
 * Models a three-rung up/down counter block in the ladder editor. It simulates the counter, draws
 * and labels the block, and emits it as a generated function. Rung 0 counts up, rung 1 counts down
 * and rung 2 clears the count. Each rung is scanned left to right by ANDing its contact slots, and
 * only a false-to-true change on rung 0 or rung 1 moves the accumulator. All counter state lives
 * in LandSpace.ladderData at memoryType and dataAddress: word 0 is the accumulator, word 1 the
 * preset, and bits 7 and 6 hold the previous up and down rung states. setScrollY runs one
 * simulation scan, evaluateRungs refreshes the power display, and describeValue writes equivalent
 * logic into LandSpace.functionCode.
 */
package com.dravavel.plcladdersimulator2.Sprite.timer;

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

/**
 * Each RungLine is used as fourteen sub-blocks. Index 0 is the power input, 1 to 7 are contact
 * slots, 8 to 11 are the middle segments, and 12 and 13 are the outputs. Every scan and codegen
 * loop relies on this layout.
 */
public class CtudBlock extends SubBlockBase {
    /**
     * Set to COUNTER by initLayout and setupCounter, and replaced from LandSpace.savedTypes by
     * onDeselect. Every getWord, getBit, setWord and setBit call in this block goes through it.
     */
    private LandSpace.TypeFile memoryType;
    /**
     * dataAddress picks the counter element whose words and bits are read and written. address is
     * 0 unless onDeselect restores it from LandSpace.savedBits, and it is only reported by
     * getSubBlockState and passed on in address records.
     */
    private int dataAddress, address;
    /**
     * Display form of the counter address. formatLabel returns it for column 0, and containsPoint
     * draws it in the value column.
     */
    private String text3;

    /**
     * initLayout creates exactly three rungs. Most methods index rungs 0, 1 and 2 and sub-blocks
     * up to 13 directly, so they need at least that many to exist.
     */
    public Array<RungLine> rungs;
    /**
     * isContactTool sets this to 15 whenever a contact tool is selected. updateLayout reads it
     * only after that call has returned true, because && short-circuits.
     */
    private float clickRange;
    /**
     * containsPoint rebuilds both lists on every call. getSubBlocks hands out simLabels in comment
     * mode and labels otherwise.
     */
    private Array<LabeledPoint> labels, simLabels;

    /**
     * Only forwards to SubBlockBase. The rungs, label lists and counter address are built in
     * initLayout.
     */
    public CtudBlock (TextureAtlas batch, Vector2 pStart, Vector2 pEnd, int pRow) {
        super(batch, pStart, pEnd, pRow);
    }

    /**
     * Refreshes the power display from the live contact states (checkActiveNow and getActiveNow)
     * and never touches the accumulator. Each of the three rungs keeps a running AND across slots
     * 1 to 7. Slots holding no contact leave the running value alone.
     */
    private void evaluateRungs () {
        // Each rung starts energized, so a rung with no contacts counts as closed.
        boolean lastEnergized0 = true;
        boolean lastEnergized1 = true;
        boolean lastEnergized2 = true;

        boolean enabled;
        boolean prevEnabled;

        int i;

        // Every slot is given the AND of itself and all slots to its left. For example, a closed
        // NO in slot 1 and an open NO in slot 3 leave slots 1 and 2 lit and slots 3 to 7 dark.
        for (i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {

                case NO:
                    if (!rungs.get(0).subBlocks.get(i).checkActiveNow()) lastEnergized0 = false;
                    break;
                case NC:
                    if (rungs.get(0).subBlocks.get(i).checkActiveNow()) lastEnergized0 = false;
                    break;
                // The three clauses cover every pair except enabled true with prevEnabled false.
                // So only a false-to-true change keeps the rung energized, and a contact held on
                // breaks the rung from the second scan onward.
                case RISING:
                    prevEnabled = rungs.get(0).subBlocks.get(i).getActiveNow();
                    enabled = rungs.get(0).subBlocks.get(i).checkActiveNow();

                    if ((!enabled && prevEnabled) || (enabled && prevEnabled)
                            || (!enabled && !prevEnabled)) lastEnergized0 = false;

                    break;
                // Mirror of RISING: only enabled false with prevEnabled true, a true-to-false
                // change, keeps the rung energized.
                case FALLING:
                    prevEnabled = rungs.get(0).subBlocks.get(i).getActiveNow();
                    enabled = rungs.get(0).subBlocks.get(i).checkActiveNow();

                    if ((enabled && !prevEnabled) || (enabled && prevEnabled)
                            || (!enabled && !prevEnabled)) lastEnergized0 = false;

                    break;
                default:
                    break;
            }
            // Rung 1, the count-down rung, gets the same four contact tests and feeds
            // lastEnergized1.
            switch (rungs.get(1).subBlocks.get(i).subObj) {

                case NO:
                    if (!rungs.get(1).subBlocks.get(i).checkActiveNow()) lastEnergized1 = false;
                    break;
                case NC:
                    if (rungs.get(1).subBlocks.get(i).checkActiveNow()) lastEnergized1 = false;
                    break;
                case RISING:
                    prevEnabled = rungs.get(1).subBlocks.get(i).getActiveNow();
                    enabled = rungs.get(1).subBlocks.get(i).checkActiveNow();

                    if ((!enabled && prevEnabled) || (enabled && prevEnabled)
                            || (!enabled && !prevEnabled)) lastEnergized1 = false;

                    break;
                case FALLING:
                    prevEnabled = rungs.get(1).subBlocks.get(i).getActiveNow();
                    enabled = rungs.get(1).subBlocks.get(i).checkActiveNow();

                    if ((enabled && !prevEnabled) || (enabled && prevEnabled)
                            || (!enabled && !prevEnabled)) lastEnergized1 = false;

                    break;
                default:
                    break;
            }

            // Rung 2, the reset rung, gets the same tests and feeds lastEnergized2.
            switch (rungs.get(2).subBlocks.get(i).subObj) {

                case NO:
                    if (!rungs.get(2).subBlocks.get(i).checkActiveNow()) lastEnergized2 = false;
                    break;
                case NC:
                    if (rungs.get(2).subBlocks.get(i).checkActiveNow()) lastEnergized2 = false;
                    break;
                case RISING:
                    prevEnabled = rungs.get(2).subBlocks.get(i).getActiveNow();
                    enabled = rungs.get(2).subBlocks.get(i).checkActiveNow();

                    if ((!enabled && prevEnabled) || (enabled && prevEnabled)
                            || (!enabled && !prevEnabled)) lastEnergized2 = false;

                    break;
                case FALLING:
                    prevEnabled = rungs.get(2).subBlocks.get(i).getActiveNow();
                    enabled = rungs.get(2).subBlocks.get(i).checkActiveNow();

                    if ((enabled && !prevEnabled) || (enabled && prevEnabled)
                            || (!enabled && !prevEnabled)) lastEnergized2 = false;

                    break;
                default:
                    break;
            }
            // setEnergized runs inside the loop, after the rung's flag has been updated for slot
            // i. This is what gives each slot its running value instead of the rung's final one.
            rungs.get(0).subBlocks.get(i).setEnergized(lastEnergized0);
            rungs.get(1).subBlocks.get(i).setEnergized(lastEnergized1);
            rungs.get(2).subBlocks.get(i).setEnergized(lastEnergized2);

        }

        // The middle segments light when either counting rung is energized. The reset rung does
        // not take part.
        setMiddleRows(lastEnergized0 | lastEnergized1);

        // the second and third rung outputs mirror the count-up and count-down inputs
        setDownOutputs(lastEnergized0);
        setResetOutputs(lastEnergized1);

        // Rung 0's outputs come from the stored accumulator and preset, so they show the result of
        // the last setScrollY scan and not of this evaluation.
        updateCounter();
    }

    /**
     * Lights rung 0's outputs when the accumulator is at or above the preset. For example, PRE 5
     * with ACC 5 lights them, while ACC 4 does not.
     */
    private void updateCounter () {

        int vPRE = LandSpace.ladderData.getWord(memoryType, dataAddress, 1);
        int vACC = LandSpace.ladderData.getWord(memoryType, dataAddress, 0);

        setUpOutputs(vACC >= vPRE);
    }

    /**
     * Binds the block to the counter at LandSpace.constantA and writes LandSpace.constantB into
     * its preset word. The three lookup and reset pairs follow, and clearSubBlocks then refreshes
     * every rung.
     */
    private void setupCounter () {

        memoryType = LandSpace.TypeFile.COUNTER;
        // The cast truncates toward zero, so a constantA of 3.9 selects counter 3.
        dataAddress = (int)LandSpace.constantA;
        address = 0;

        // Recomputed here because formatLabel and containsPoint show text3 and not the raw
        // address.
        text3 = ArduinoCodeGen.formatAddress(LandSpace.TypeFile.COUNTER, dataAddress, 0, false);

        // selectedElement is changed before each lookup call, so each of the three clears acts on
        // a different slot (5, 7, then 6) of the selected address. Reordering these pairs changes
        // which slot each rung's activation follows.
        LandSpace.selectedAddress = dataAddress;
        LandSpace.selectedElement = 5;
        LandSpace.ladderData.lookup(4);
        rungs.get(0).resetSubBlock(13);

        LandSpace.selectedElement = 7;
        LandSpace.ladderData.lookup(4);
        rungs.get(1).resetSubBlock(13);

        LandSpace.selectedElement = 6;
        LandSpace.ladderData.lookup(4);
        rungs.get(2).resetSubBlock(13);

        // Also truncated, so a constantB of 10.7 stores a preset of 10 in word 1.
        int preset = (int)LandSpace.constantB;

        LandSpace.ladderData.setWord(memoryType, dataAddress, 1, preset);

        clearSubBlocks();
    }

    /**
     * Linear scan with Vector3.equals, which compares the three floats exactly. It returns true
     * for an empty list. For example, (fileCode, 2, 3) is not unique once any entry equal to it
     * has been added.
     */
    private boolean isUnique (Array<Vector3> cRegisters, Vector3 point) {
        boolean unique = true;
        int i;

        if (cRegisters.size > 0) {
            for (i = 0; i < cRegisters.size; i++) {
                if (point.equals(cRegisters.get(i))) unique = false;
            }
        }
        return unique;
    }

    /**
     * Drives sub-block 0 of every rung. updateLayout powers the rungs during simulation and
     * unpowers them in any other menu state.
     */
    private void setInputPower (boolean pEnergized) {
        int i;

        if (rungs.size > 0) {
            for (i = 0; i < rungs.size; i++)
                rungs.get(i).subBlocks.get(0).setEnergized(pEnergized);
        }
    }

    /**
     * Slots 8 to 11 on all three rungs always share one state.
     */
    private void setMiddleRows (boolean pEnergized) {
        int i;

        for (i = 8; i < 12; i++) {
            rungs.get(0).subBlocks.get(i).setEnergized(pEnergized);
            rungs.get(1).subBlocks.get(i).setEnergized(pEnergized);
            rungs.get(2).subBlocks.get(i).setEnergized(pEnergized);
        }
    }

    /**
     * Slots 12 and 13 of rung 0 only, the outputs driven by updateCounter.
     */
    private void setUpOutputs (boolean pEnergized) {
        int i;

        for (i = 12; i <= 13; i++)
            rungs.get(0).subBlocks.get(i).setEnergized(pEnergized);

    }

    /**
     * Slots 12 and 13 of rung 1. evaluateRungs drives them from rung 0's running value.
     */
    private void setDownOutputs (boolean pEnergized) {
        int i;

        for (i = 12; i <= 13; i++)
            rungs.get(1).subBlocks.get(i).setEnergized(pEnergized);

    }

    /**
     * Slots 12 and 13 of rung 2. evaluateRungs drives them from rung 1's running value.
     */
    private void setResetOutputs (boolean pEnergized) {
        int i;

        for (i = 12; i <= 13; i++)
            rungs.get(2).subBlocks.get(i).setEnergized(pEnergized);

    }

    /**
     * Returns true only for the four contact tools NO, NC, RISING and FALLING. As a side effect it
     * sets clickRange for updateLayout, and it leaves clickRange unchanged for any other tool.
     */
    public boolean isContactTool () {
        boolean wasTool = false;

        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                clickRange = 15;
                wasTool = true;
                break;
            default: break;
        }
        return wasTool;
    }

    /**
     * Writes one generated function per block and returns the text that calls it. The function
     * name joins retCode and iPar, so retCode 2 and iPar 5 give ctudR2r5. The prototype goes to
     * LandSpace.prototypeCode and the body to LandSpace.functionCode. Only ARDUINO gets a header,
     * a call line and the counter logic.
     */
    @Override
    public String describeValue (int retCode, int iPar, float fPar) {
        StringBuilder nextRung0 = new StringBuilder();
        StringBuilder nextRung1 = new StringBuilder();
        StringBuilder nextRung2 = new StringBuilder();
        StringBuilder nextFile = new StringBuilder();
        StringBuilder retString = new StringBuilder();
        Array<Vector3> cRegisters = new Array<>();
        Array<String> vNames = new Array<>();
        Array<String> evaluations = new Array<>();

        String text, scratch = new String();
        char opPrefix;

        int i, fileCode, col, row;
        boolean thisContact, thisRegister;

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                nextFile.append("void ctudR" + retCode + "r" + iPar + "(){");
                LandSpace.prototypeCode.append("void ctudR" + retCode + "r" + iPar + "();");
                LandSpace.prototypeCode.append("\n");

                // The returned call is wrapped in if(!inJump), so the generated program skips the
                // counter while that flag is set.
                retString.append("\t");
                retString.append("if(!inJump)");
                retString.append("\n");
                retString.append("\t");
                retString.append("\t");
                retString.append("\t");
                retString.append("ctudR" + retCode + "r" + iPar + "();");
                break;
            default: break;
        }
        nextFile.append(" \n");
        nextFile.append(" \n");

        // Builds one boolean expression per rung by ANDing its contacts. Each distinct bit also
        // gets one declared variable. For example, NO at I,2,3 and NC at I,2,4 give " I2_3 & !I2_4".
        for (i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    thisContact = true;
                    break;
                default:
                    thisContact = false;
                    break;
            }

            if (thisContact) {
                // The letter names the variable, and the numeric file code together with column
                // and row forms the key that isUnique checks.
                opPrefix = LadderLogic.toFileLetter(rungs.get(0).subBlocks.get(i).fileType);
                fileCode = LadderLogic.toFileCode(rungs.get(0).subBlocks.get(i).fileType);

                col = rungs.get(0).subBlocks.get(i).column;
                row = rungs.get(0).subBlocks.get(i).row;

                thisRegister = false;
                switch (rungs.get(0).subBlocks.get(i).subObj) {

                    case NO:
                        // A bit seen for the first time is added to cRegisters and its name to
                        // vNames in the same step. This keeps the two arrays index-aligned for the
                        // declaration loop. A repeat bit only reuses the name inside the
                        // expression.
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        // NC builds the same name as NO and puts the ! only into the expression.
                        // So NO and NC on one bit share a single declared variable.
                        text = "" + opPrefix + col + "_" + row;
                        if (thisRegister) vNames.add(text);

                        // A separator is added only once the rung already holds a term, so the
                        // expression never starts with &.
                        if (nextRung0.length() > 0)nextRung0.append(" &");
                        nextRung0.append(" " + text);
                        break;
                    case NC:
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row;
                        if (thisRegister) vNames.add(text);

                        if (nextRung0.length() > 0)nextRung0.append(" &");
                        nextRung0.append(" !" + text);
                        break;
                    case RISING:
                        // Edge contacts swap in a different slot code before the uniqueness check.
                        // As a result, a rising contact and a plain contact on the same column and
                        // row become two separate entries with different names, such as "I2_3rs"
                        // and "I2_3".
                        fileCode = LadderLogic.getSlotCode(fileCode, true);
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row + "rs";
                        if (thisRegister) vNames.add(text);

                        if (nextRung0.length() > 0)nextRung0.append(" &");
                        nextRung0.append(" " + text);
                        break;
                    case FALLING:
                        // Same as RISING but with the false flag and an fl suffix, so falling-edge
                        // reads get their own slot code and variable.
                        fileCode = LadderLogic.getSlotCode(fileCode, false);
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row + "fl";
                        if (thisRegister) vNames.add(text);

                        if (nextRung0.length() > 0)nextRung0.append(" &");
                        nextRung0.append(" " + text);
                        break;
                    default:
                        break;
                }

            }

            // Rung 1's contacts go into nextRung1 but share cRegisters, so a bit used on two rungs
            // is declared only once.
            switch (rungs.get(1).subBlocks.get(i).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    thisContact = true;
                    break;
                default:
                    thisContact = false;
                    break;
            }

            if (thisContact) {
                opPrefix = LadderLogic.toFileLetter(rungs.get(1).subBlocks.get(i).fileType);
                fileCode = LadderLogic.toFileCode(rungs.get(1).subBlocks.get(i).fileType);

                col = rungs.get(1).subBlocks.get(i).column;
                row = rungs.get(1).subBlocks.get(i).row;

                thisRegister = false;
                switch (rungs.get(1).subBlocks.get(i).subObj) {

                    case NO:
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row;
                        if (thisRegister) vNames.add(text);

                        if (nextRung1.length() > 0)nextRung1.append(" &");
                        nextRung1.append(" " + text);
                        break;
                    case NC:
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row;
                        if (thisRegister) vNames.add(text);

                        if (nextRung1.length() > 0)nextRung1.append(" &");
                        nextRung1.append(" !" + text);
                        break;
                    case RISING:
                        fileCode = LadderLogic.getSlotCode(fileCode, true);
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row + "rs";
                        if (thisRegister) vNames.add(text);

                        if (nextRung1.length() > 0)nextRung1.append(" &");
                        nextRung1.append(" " + text);
                        break;
                    case FALLING:
                        fileCode = LadderLogic.getSlotCode(fileCode, false);
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row + "fl";
                        if (thisRegister) vNames.add(text);

                        if (nextRung1.length() > 0)nextRung1.append(" &");
                        nextRung1.append(" " + text);
                        break;
                    default:
                        break;
                }

            }

            // Rung 2's contacts build nextRung2 with the same shared declaration list.
            switch (rungs.get(2).subBlocks.get(i).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    thisContact = true;
                    break;
                default:
                    thisContact = false;
                    break;
            }

            if (thisContact) {
                opPrefix = LadderLogic.toFileLetter(rungs.get(2).subBlocks.get(i).fileType);
                fileCode = LadderLogic.toFileCode(rungs.get(2).subBlocks.get(i).fileType);

                col = rungs.get(2).subBlocks.get(i).column;
                row = rungs.get(2).subBlocks.get(i).row;

                thisRegister = false;
                switch (rungs.get(2).subBlocks.get(i).subObj) {

                    case NO:
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row;
                        if (thisRegister) vNames.add(text);

                        if (nextRung2.length() > 0)nextRung2.append(" &");
                        nextRung2.append(" " + text);
                        break;
                    case NC:
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row;
                        if (thisRegister) vNames.add(text);

                        if (nextRung2.length() > 0)nextRung2.append(" &");
                        nextRung2.append(" !" + text);
                        break;
                    case RISING:
                        fileCode = LadderLogic.getSlotCode(fileCode, true);
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row + "rs";
                        if (thisRegister) vNames.add(text);

                        if (nextRung2.length() > 0)nextRung2.append(" &");
                        nextRung2.append(" " + text);
                        break;
                    case FALLING:
                        fileCode = LadderLogic.getSlotCode(fileCode, false);
                        if (isUnique(cRegisters, new Vector3(fileCode, col, row))) {
                            cRegisters.add(new Vector3(fileCode, col, row));
                            thisRegister = true;
                        }
                        text = "" + opPrefix + col + "_" + row + "fl";
                        if (thisRegister) vNames.add(text);

                        if (nextRung2.length() > 0)nextRung2.append(" &");
                        nextRung2.append(" " + text);
                        break;
                    default:
                        break;
                }

            }

        }

        //Build rung evaluation strings.

        if (nextRung0.length() > 0) {
            // For ARDUINO the expression becomes an assignment to lineState, and a rung with no
            // contacts becomes "bool lineState = true;". For other languages an empty rung adds an
            // empty string.
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    nextRung0.insert(0, "bool lineState = ");
                    nextRung0.append(";");
                    break;
                default: break;
            }
            evaluations.add(nextRung0.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    nextRung0.append("bool lineState = true;");
                    break;
                default: break;
            }
            evaluations.add(nextRung0.toString());
        }

        // lineState2 carries the count-down rung into the generated logic.
        if (nextRung1.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    nextRung1.insert(0, "bool lineState2 = ");
                    nextRung1.append(";");
                    break;
                default: break;
            }
            evaluations.add(nextRung1.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    nextRung1.append("bool lineState2 = true;");
                    break;
                default: break;
            }
            evaluations.add(nextRung1.toString());
        }

        // lineState3 carries the reset rung, so evaluations always ends up with exactly three
        // entries.
        if (nextRung2.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    nextRung2.insert(0, "bool lineState3 = ");
                    nextRung2.append(";");
                    break;
                default: break;
            }
            evaluations.add(nextRung2.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    nextRung2.append("bool lineState3 = true;");
                    break;
                default: break;
            }
            evaluations.add(nextRung2.toString());
        }

        // Entry i of cRegisters pairs with entry i of vNames. For ARDUINO, a register (1, 2, 3)
        // named I2_3 becomes "bool I2_3 = getBitWord(1, 2, 3);". MICROPYTHON drops the type and
        // the semicolon.
        if (cRegisters.size > 0) {
            for (i = 0; i < cRegisters.size; i++) {

                // The coordinates were stored as floats in Vector3 and are cast back to int here.
                fileCode = (int)cRegisters.get(i).x;
                col = (int)cRegisters.get(i).y;
                row = (int)cRegisters.get(i).z;

                nextFile.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        nextFile.append("bool " + vNames.get(i) + " = getBitWord(" + fileCode + ", " + col + ", " + row + ");");
                        break;
                    case MICROPYTHON:
                        nextFile.append(vNames.get(i) + " = getBitWord(" + fileCode + ", " + col + ", " + row + ")");
                        break;
                    default: break;
                }
                nextFile.append("\n");

            }
        }

        // The declarations come first, so every variable the rung expressions use is already
        // defined above them.
        if (evaluations.size > 0) {
            for (i = 0; i < evaluations.size; i++) {
                nextFile.append("\t");
                nextFile.append(evaluations.get(i));
                nextFile.append("\n");
            }
        }

        // The generated steps follow the same order as setScrollY: count up, count down, reset,
        // flag updates, then storing the edge bits. Bits 7 and 6 are written last so the next call
        // compares against this call's rung states.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                nextFile.append("\n");
                // Bit 7 holds the previous lineState. If rung 0 stays true for three calls, the
                // accumulator rises by one only on the first.
                nextFile.append("\tif(!" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 7, false, true, false) + " && lineState) {\n");
                // Stops at 32767, so repeated up edges at the top leave the value unchanged.
                nextFile.append("\t\tif(" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + " != " + "32767)\n");
                nextFile.append("\t\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + "++;\n");
                nextFile.append("\t}\n");
                nextFile.append("\n");

                nextFile.append("\tif(!" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 6, false, true, false) + " && lineState2) {\n");
                // Stops at -32768 in the same way for down edges.
                nextFile.append("\t\tif(" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + " != " + "-32768)\n");
                nextFile.append("\t\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + "--;\n");
                nextFile.append("\t}\n");
                nextFile.append("\n");

                // Comes after both count steps, so a reset in the same call wins over any count.
                nextFile.append("\tif(lineState3)\n");
                nextFile.append("\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + " = 0;\n");
                nextFile.append("\n");

                // Bit 4 is true only while the accumulator equals 32767, and bit 3 only while it
                // equals -32768.
                nextFile.append("\tif(" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + " == " + "32767)\n");
                nextFile.append("\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 4, false, true, false) + " = true;\n");
                nextFile.append("\telse\n");
                nextFile.append("\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 4, false, true, false) + " = false;\n");
                nextFile.append("\n");

                nextFile.append("\tif(" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + " == " + "-32768)\n");
                nextFile.append("\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 3, false, true, false) + " = true;\n");
                nextFile.append("\telse\n");
                nextFile.append("\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 3, false, true, false) + " = false;\n");
                nextFile.append("\n");

                // Bit 5 compares the accumulator with preset word 1. For example, ACC 4 with
                // preset 4 sets it true.
                nextFile.append("\tif(" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 0, false, true, false) + " >= " + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 1, false, true, false) + ")\n");
                nextFile.append("\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 5, false, true, false) + " = true;\n");
                nextFile.append("\telse\n");
                nextFile.append("\t\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 5, false, true, false) + " = false;\n");
                nextFile.append("\n");

                nextFile.append("\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 7, false, true, false) + " = lineState;\n");
                nextFile.append("\t" + ArduinoCodeGen.variableExpression(memoryType, dataAddress, 6, false, true, false) + " = lineState2;\n");
                nextFile.append("}\n");
                break;
            default: break;
        }

        // The body is appended, not replaced, so each block's function follows the earlier ones in
        // one shared buffer.
        LandSpace.functionCode.append(nextFile.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        // For languages other than ARDUINO this is an empty string.
        return retString.toString();
    }

    @Override
    public String formatLabel (int code, int col, int retCode) {
        String retString = "";

        if (col == 0) retString = text3;
        else retString = rungs.get(code).getNameTag(col);

        return retString;
    }

    @Override
    public void updateLayout (float pX, boolean addNew, float pY, float pZ, int element, boolean simulation) {

        if (simulation) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setInputPower(true);
                evaluateRungs();
            }
            else setInputPower(false);
        }

        for (RungLine rung : rungs) rung.resetSubBlocks();

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;

            // The click must fall strictly between 0.6 and clickRange on pY. clickRange is read
            // after isContactTool has set it in the same expression.
            if (isContactTool() &&
                    addNew && !LandSpace.busy && (pY < clickRange && pY > .6f)) {
                // The value from indexAtY indexes sub-blocks and the value from subBlockIndexAt
                // indexes rungs, so selectedCol is a rung number and selectedRow a slot number.
                int selectedRow = indexAtY(pY);
                int selectedCol = subBlockIndexAt(pZ);
                if (selectedRow > -1 && selectedCol > -1) {

                    if (rungs.get(selectedCol).subBlocks.get(selectedRow).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (rungs.get(selectedCol).subBlocks.get(selectedRow).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            // A placed contact always starts as an INPUT at column 0, row 0 until
                            // it is readdressed.
                            rungs.get(selectedCol).subBlocks.get(selectedRow).setSubObjAndFile
                                    (LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = element;
                            LandSpace.placedLine = selectedCol;
                            LandSpace.placedColumn = selectedRow;

                        }
                        // Any slot holding NOTHING ends the add action and marks the layout
                        // changed, even when the slot is not a LINE and nothing was placed.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable (int pRung, int pSub) {
        if (pSub == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else setupCounter();
        }
        else {

            rungs.get(pRung).resetSubBlock(pSub);
        }
    }

    @Override
    public void draw (Batch batch) {
        int i;
        for (i = 0; i < rungs.size; i++)
            for (LadderElementSprite e : rungs.get(i).subBlocks) e.draw(batch);

        if (LandSpace.commentMode) commentBackground.draw(batch);
    }

    @Override
    public void reposition (Vector2 pStart, Vector2 pEnd, int pRow) {

        startPosition = pStart;
        endPosition = pEnd;
        baseIndex = pRow;

        int i;
        if (rungs.size > 0) {
            for (i = 0; i < rungs.size; i++)
                rungs.get(i).reposition(pStart, pEnd, i);

        }

        commentBackground.setPositions(new Vector2(pStart.x + LandSpace.scaleFactor * 1, pStart.y),
                new Vector2(pEnd.x + LandSpace.scaleFactor * 1, pEnd.y));
    }

    @Override
    public boolean resetSubBlock(int iPar) {
        return false;
    }

    @Override
    public float getStart (int pIndex) {
        float fVal = 0;

        switch (pIndex) {
            case 0:
                fVal = dataAddress;
                break;
            case 1:
                fVal = LandSpace.ladderData.getWord(memoryType, dataAddress, 1);
                break;
            default: break;
        }
        return fVal;
    }

    @Override
    public int findSubBlock (int code, int row, int col) {
        int iVal = 0;
        if (row == 0) iVal = LadderLogic.toFileCode(memoryType);
        else iVal = rungs.get(code).getWord(row);
        return iVal;
    }

    // One scan of the up/down counter.
    @Override
    public void setScrollY (float pPar) {

        boolean on;

        // While paused the whole scan is skipped, so the accumulator and all counter bits keep
        // their values.
        if (!LandSpace.simulationPaused) {

            // Same running AND as evaluateRungs, but it reads the cached contact states and sets
            // no sub-block power. Only the three final rung values are used.
            boolean lastEnergized0 = true;
            boolean lastEnergized1 = true;
            boolean lastEnergized2 = true;

            boolean prevEnabled;
            boolean enabled;

            int i;
            for (i = 1; i < 8; i++) {
                switch (rungs.get(0).subBlocks.get(i).subObj) {

                    case NO:
                        if (!rungs.get(0).subBlocks.get(i).checkActiveCached()) lastEnergized0 = false;
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(i).checkActiveCached()) lastEnergized0 = false;
                        break;
                    case RISING:
                        prevEnabled = rungs.get(0).subBlocks.get(i).getActiveCached();
                        enabled = rungs.get(0).subBlocks.get(i).checkActiveCached();

                        if ((!enabled && prevEnabled) || (enabled && prevEnabled)
                                || (!enabled && !prevEnabled)) lastEnergized0 = false;

                        break;
                    case FALLING:
                        prevEnabled = rungs.get(0).subBlocks.get(i).getActiveCached();
                        enabled = rungs.get(0).subBlocks.get(i).checkActiveCached();

                        if ((enabled && !prevEnabled) || (enabled && prevEnabled)
                                || (!enabled && !prevEnabled)) lastEnergized0 = false;

                        break;
                    default:
                        break;
                }
                switch (rungs.get(1).subBlocks.get(i).subObj) {

                    case NO:
                        if (!rungs.get(1).subBlocks.get(i).checkActiveCached()) lastEnergized1 = false;
                        break;
                    case NC:
                        if (rungs.get(1).subBlocks.get(i).checkActiveCached()) lastEnergized1 = false;
                        break;
                    case RISING:
                        prevEnabled = rungs.get(1).subBlocks.get(i).getActiveCached();
                        enabled = rungs.get(1).subBlocks.get(i).checkActiveCached();

                        if ((!enabled && prevEnabled) || (enabled && prevEnabled)
                                || (!enabled && !prevEnabled)) lastEnergized1 = false;

                        break;
                    case FALLING:
                        prevEnabled = rungs.get(1).subBlocks.get(i).getActiveCached();
                        enabled = rungs.get(1).subBlocks.get(i).checkActiveCached();

                        if ((enabled && !prevEnabled) || (enabled && prevEnabled)
                                || (!enabled && !prevEnabled)) lastEnergized1 = false;

                        break;
                    default:
                        break;
                }
                switch (rungs.get(2).subBlocks.get(i).subObj) {

                    case NO:
                        if (!rungs.get(2).subBlocks.get(i).checkActiveCached()) lastEnergized2 = false;
                        break;
                    case NC:
                        if (rungs.get(2).subBlocks.get(i).checkActiveCached()) lastEnergized2 = false;
                        break;
                    case RISING:
                        prevEnabled = rungs.get(2).subBlocks.get(i).getActiveCached();
                        enabled = rungs.get(2).subBlocks.get(i).checkActiveCached();

                        if ((!enabled && prevEnabled) || (enabled && prevEnabled)
                                || (!enabled && !prevEnabled)) lastEnergized2 = false;

                        break;
                    case FALLING:
                        prevEnabled = rungs.get(2).subBlocks.get(i).getActiveCached();
                        enabled = rungs.get(2).subBlocks.get(i).checkActiveCached();

                        if ((enabled && !prevEnabled) || (enabled && prevEnabled)
                                || (!enabled && !prevEnabled)) lastEnergized2 = false;

                        break;
                    default:
                        break;
                }
            }

            // Bits 7 and 6 hold the up and down rung states from the previous scan and act as the
            // edge memory for counting.
            boolean isUpOn = LandSpace.ladderData.getBit(memoryType, dataAddress, 7);
            boolean isDownOn = LandSpace.ladderData.getBit(memoryType, dataAddress, 6);

            int vPRE = LandSpace.ladderData.getWord(memoryType, dataAddress, 1);
            int vACC = LandSpace.ladderData.getWord(memoryType, dataAddress, 0);

            // For example, PRE 3, ACC 2 and rung 0 newly true give ACC 3, and on becomes true. The
            // next scan with rung 0 still true leaves ACC at 3.
            if (!isUpOn && lastEnergized0) {
                if (!(vACC == 32767)) vACC++;
            }

            // An up edge and a down edge in the same scan cancel out, leaving ACC unchanged unless
            // it sat at a limit.
            if (!isDownOn && lastEnergized1) {
                if (!(vACC == -32768)) vACC--;
            }

            // Checked after both counts, so an energized reset rung holds ACC at 0 whatever the
            // other rungs do.
            if (lastEnergized2) vACC = 0;

            // The limit bits are derived from the final value, after reset. A reset to 0 therefore
            // clears both bits.
            if (vACC == 32767) LandSpace.ladderData.setBit(memoryType, dataAddress, 4, true);
            else LandSpace.ladderData.setBit(memoryType, dataAddress, 4, false);

            if (vACC == -32768) LandSpace.ladderData.setBit(memoryType, dataAddress, 3, true);
            else LandSpace.ladderData.setBit(memoryType, dataAddress, 3, false);

            on = vACC >= vPRE;

            // The edge bits take this scan's rung states, and the accumulator word is written
            // last.
            LandSpace.ladderData.setBit(memoryType, dataAddress, 7, lastEnergized0);
            LandSpace.ladderData.setBit(memoryType, dataAddress, 6, lastEnergized1);
            LandSpace.ladderData.setBit(memoryType, dataAddress, 5, on);
            LandSpace.ladderData.setWord(memoryType, dataAddress, 0, vACC);
        }
    }

    @Override
    public void toggleSubBlock (int code, int subBlock) {

    }

    @Override
    public void setSubBlockValue (int rungObj, int subBlock, float iVal) {
        int i;

        for (i = 1; i < 8; i++) {
            switch (rungs.get(0).subBlocks.get(i).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(i).fileType,
                            rungs.get(0).subBlocks.get(i).column, rungs.get(0).subBlocks.get(i).row,
                            true, rungObj, subBlock);
                    break;
                default: break;
            }

            switch (rungs.get(1).subBlocks.get(i).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(1).subBlocks.get(i).fileType,
                            rungs.get(1).subBlocks.get(i).column, rungs.get(1).subBlocks.get(i).row,
                            true, rungObj, subBlock);
                    break;
                default: break;
            }

            switch (rungs.get(2).subBlocks.get(i).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(2).subBlocks.get(i).fileType,
                            rungs.get(2).subBlocks.get(i).column, rungs.get(2).subBlocks.get(i).row,
                            true, rungObj, subBlock);
                    break;
                default: break;
            }

        }

        ArduinoCodeGen.emitAddressForBoards(memoryType, dataAddress, address, false, rungObj, subBlock);
    }

    @Override
    public int countSubBlocks (int code, int row, int col) {
        int iVal = 0;
        if (row == 0) iVal = dataAddress;
        else iVal = rungs.get(code).getBit(row);
        return iVal;
    }

    @Override
    public void removeSubBlock (int code, int row) {
        rungs.get(code).activateSubBlock(row);
    }

    @Override
    public int getSubBlockState (int code, int row, int col) {
        int iVal = 0;
        if (row == 0) iVal = address;
        else iVal = rungs.get(code).getBitEnabled(row);
        return iVal;
    }

    @Override
    public void clearSubBlock (int code, int row) {

    }

    @Override
    public Vector2 getPointAt (float pX, float pY) {
        Vector2 retVal = new Vector2(-1, -1);

        if (rungs.size > 0) {
            int i;
            float point;
            for (i = 0; i < rungs.size; i++) {
                point = rungs.get(i).indexContaining(pX, pY);
                if (point != -1) {
                    retVal = new Vector2(i, point);
                    break;
                }
            }
        }

        return retVal;
    }

    @Override
    public Vector2 getCornerPoint (float pX, float pY) {
        Vector2 retVal = new Vector2(-1, -1);

        if (rungs.size > 0) {
            int i;
            float corner;
            for (i = 0; i < rungs.size; i++) {
                corner = rungs.get(i).indexNear(pX, pY);
                if (corner != -1) {
                    retVal = new Vector2(i, corner);
                    if (retVal.x == 0) {
                        // on the first rung only a plain rung may be placed
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            default: break;
                        }
                    }
                    break;
                }
            }
        }

        return retVal;
    }

    @Override
    public boolean containsPoint (float pX, float pY) {
        boolean isFound = false;
        String helpText;
        int i;

        simLabels.clear();

        helpText = "/* " + wrappedText + " */";
        simLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(pX, pY, commentBackground.getPosition()), helpText));

        labels.clear();

        if (rungs.size > 0) {
            for (i = 0; i < rungs.size; i++) {
                if (rungs.get(i).collectHits(pX, pY)) {
                    labels.addAll(rungs.get(i).getHits());
                    isFound = true;
                }
            }
        }

        helpText = "CTUD";
        // The title labels hang off sub-block 9 of rung 0. If getPoint returns (100, 200), CTUD
        // sits at (98, 195), Count Up-Down at (56, 160), Counter at (56, 125), Preset at (56, 95)
        // and Accum at (56, 65).
        Vector2 nextPosition = rungs.get(0).getPoint(9, pX, pY);
        nextPosition.x -= 2;
        nextPosition.y -= 5;
        labels.add(new LabeledPoint(0, new Vector2(nextPosition.x, nextPosition.y), helpText));

        helpText = "Count Up-Down";
        nextPosition = rungs.get(0).getPoint(9, pX, pY);
        nextPosition.x -= 44;
        nextPosition.y -= 40;
        labels.add(new LabeledPoint(3, new Vector2(nextPosition.x, nextPosition.y), helpText));

        helpText = "Counter";
        nextPosition.y -= 35;
        labels.add(new LabeledPoint(3, new Vector2(nextPosition.x, nextPosition.y), helpText));

        helpText = "Preset";
        nextPosition.y -= 30;
        labels.add(new LabeledPoint(3, new Vector2(nextPosition.x, nextPosition.y), helpText));

        helpText = "Accum";
        nextPosition.y -= 30;
        labels.add(new LabeledPoint(3, new Vector2(nextPosition.x, nextPosition.y), helpText));

        // The CU, CD and RESET tags hang off sub-block 8, spaced 120 apart downward, one per rung.
        nextPosition = rungs.get(0).getPoint(8, pX, pY);
        nextPosition.x -= 38;
        nextPosition.y -= 45;
        labels.add(new LabeledPoint(5, new Vector2(nextPosition.x, nextPosition.y), "CU"));
        nextPosition.y -= 120;
        labels.add(new LabeledPoint(5, new Vector2(nextPosition.x, nextPosition.y), "CD"));
        nextPosition.y -= 120;
        labels.add(new LabeledPoint(5, new Vector2(nextPosition.x, nextPosition.y), "RESET"));

        // The value column hangs off sub-block 11. It shows the address, then the live preset and
        // accumulator, read fresh on each call.
        nextPosition = rungs.get(0).getPoint(11, pX, pY);
        nextPosition.x += 30;
        nextPosition.y -= 75;
        helpText = text3;

        labels.add(new LabeledPoint(4, new Vector2(nextPosition.x, nextPosition.y), helpText));

        nextPosition.y -= 30;
        int tempvPRE = LandSpace.ladderData.getWord(memoryType, dataAddress, 1);
        labels.add(new LabeledPoint(4, new Vector2(nextPosition.x, nextPosition.y),
                tempvPRE + ""));

        nextPosition.y -= 30;
        int tempvACC = LandSpace.ladderData.getWord(memoryType, dataAddress, 0);
        labels.add(new LabeledPoint(4, new Vector2(nextPosition.x, nextPosition.y),
                tempvACC + ""));

        return isFound;
    }

    @Override
    protected void initLayout () {
        rungs = new Array<>();
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));

        // Set after the first rung is built, so that rung uses whatever subBlockCount held before.
        // The second rung gets 1 and the third gets 2 through the post-increments.
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        rungs.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, true, true, true)); subBlockCount++;
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, true, true, true)); subBlockCount++;

        blockType = LandSpace.SubObj.CTUD;
        lineStyle = LandSpace.Direction.RIGHT;

        labels = new Array<>();
        simLabels = new Array<>();

        // The block starts on counter address 0. setupCounter later binds it to its counter slot.
        memoryType = LandSpace.TypeFile.COUNTER;
        dataAddress = 0;
        address = 0;

        text3 = ArduinoCodeGen.formatAddress(memoryType, dataAddress, 0, false);

        // Starts with empty comment text and wraps it at once, so containsPoint always has a
        // wrappedText to show.
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh () { }

    @Override
    public boolean isEditable () { return false; }

    @Override
    public void onSelect () {

        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(memoryType, dataAddress, address, " ", text3, false, 0, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        if (rungs.size > 0)
            for (int i = 0; i < rungs.size; i++) LandSpace.savedRungs.add(rungs.get(i).toSave());

    }

    @Override
    public void onDeselect () {
        int i;

        int thisSize = rungs.size;
        int thatSize = LandSpace.savedRungs.size;

        setText(LandSpace.savedText);

        if (thisSize > 0 && thisSize == thatSize) {
            for (i = 0; i < thisSize; i++)
                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);

        }

        //Resurrect saved Block properties
        memoryType = LandSpace.savedTypes.get(0);
        dataAddress = LandSpace.savedWords.get(0);
        address = LandSpace.savedBits.get(0);

        text3 = LandSpace.variableAddresses.get(0);

        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks () {
        return (LandSpace.commentMode) ? simLabels : labels;
    }

    @Override
    public void clearSubBlocks () {
        if (rungs.size > 0)
            for (int i = 0; i < rungs.size; i++) rungs.get(i).updateAll();
    }

}
