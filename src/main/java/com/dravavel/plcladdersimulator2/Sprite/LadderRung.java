/*
 * Holds one ladder-diagram rung as a main row (subRungs index 0) with branch rows below it. Each
 * row is a RungLine of cells: column 0 is the left rail, columns 1 to 12 carry contacts and wires,
 * and column 13 carries the output coil. Edits arrive through updateLayout (placing contacts and
 * coils, or dragging a span on the main row that joinSubRungs turns into a branch), deleteElement
 * and rewireCell; rewireCell then calls optimizeWires to lift segments into freed rows. Branch
 * spans are kept in data.rungRanges. The simulator (evaluateLogic, run from setScrollY) and the
 * code generator (describeValue) both walk the main row left to right, splitting into branches at
 * their start column and ORing them back in at their end column. onSelect and onDeselect copy
 * rows, text and range data to and from shared LandSpace fields.
 */
package com.dravavel.plcladdersimulator2.Sprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.Data.LadderSelection;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

/**
 * Rows are counted in the inherited subBlockCount. initLayout sets it to 1 for the main row, every
 * appended branch row increments it and removeSubRungIfEmpty decrements it, so deleteElement and
 * rewireCell can use subBlockCount - 1 as the index of the last row.
 */
public class LadderRung extends SubBlockBase {
    /**
     * Row 0 is the main rung, built with the true flag in initLayout; rows 1 and up are branch
     * rows appended on demand. Code throughout reads cells 0 to 13 of any row without bounds
     * checks, so every row must hold at least 14 cells.
     */
    public Array<RungLine> subRungs;
    /**
     * Largest pointer x that updateLayout accepts for a placement; isPlacementTool sets it for the
     * current tool.
     */
    private float dragLimit;
    /**
     * savedRungCount is the row count captured by refresh and compared in isEditable. startColumn
     * and dragRung record the column and row where a branch drag started, and they are kept until
     * the drag ends.
     */
    private int  savedRungCount, startColumn, dragRung;
    /**
     * wasPressed stops startColumn being overwritten while a drag is held. subRungMode and
     * isContact are the tool category chosen by isPlacementTool. dragActive stays true from the
     * first drag touch until the release that creates the branch.
     */
    private boolean wasPressed, subRungMode, isContact, dragActive;
    /**
     * Both lists are refilled by containsPoint; getSubBlocks hands out commentLabels in comment
     * mode and rungLabels otherwise.
     */
    private Array<LabeledPoint> commentLabels, rungLabels;

    /**
     * Selection and branch bookkeeping for this rung. Its rungRanges holds parallel starts, ends
     * and rows lists, one entry per branch, with end -1 for a branch covering a single column.
     */
    private LadderSelection data;

    /**
     * Only forwards to the base constructor; subRungs, data and the label lists are created in
     * initLayout, not here.
     */
    public LadderRung(TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(region, startPosition, endPosition, baseIndex);
    }


    /**
     * Simulates one scan of the rung. Branches starting at column 1 are evaluated from the rail.
     * Then the main row is walked from column 1 to 12 with a running AND: branches are ORed back
     * in at their end column, and branches starting at the next column are seeded from the main
     * result. The final main result drives column 12 and the column 13 coil of every row. Cell
     * state is written only through setEnergized, setPowered and setOutput.
     */
    private void evaluateLogic() {
        // Number of branches on the rung; zero skips every branch step, leaving a plain series
        // chain on row 0.
        int rCount = data.rungRanges.starts.size;

        // Scratch list of (start, end, row) triples for the branches that matter at the current
        // step; a single-column branch is stored with end equal to start.
        Array<Vector3>subBlock = new Array<>();
        // Main-row result after each column, appended in column order, so index c - 1 holds the
        // value at column c.
        Array<Boolean>vCheck = new Array<>();

        if (rCount > 0) {
            for (int lG = 0; lG < rCount; lG++) {
                // Gathers branches whose start column is 1. These hang directly off the left rail
                // and need no main-row value.
                if (data.rungRanges.starts.get(lG).equals(1)) {
                    // An end of -1 marks a one-column branch, so the range becomes start..start.
                    // Example: start 1, end -1, row 2 is stored as (1, 1, 2).
                    if (data.rungRanges.ends.get(lG).equals(-1)) {

                        if (data.rungRanges.starts.get(lG).equals(1))
                            subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.starts.get(lG), data.rungRanges.rows.get(lG)));

                    } else {
                        subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.ends.get(lG), data.rungRanges.rows.get(lG)));

                    }
                }
            }

            if (subBlock.size > 0) {
                for (int vU = 0; vU < subBlock.size; vU++) {

                    // Branches from column 1 are fed by the rail, so their running AND starts
                    // true.
                    boolean okD = true;
                    {
                        // Walks the branch's columns in its own row (the z value), ANDing each
                        // contact into okD. Cells that are not NO, NC, RISING or FALLING leave okD
                        // unchanged.
                        for (int xX = (int) subBlock.get(vU).x; xX <= (int) subBlock.get(vU).y; xX++) {
                            // Contact rules: NO passes when checkActiveCached is true, and NC
                            // passes when it is false.
                            switch (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).subObj) {
                                case NO: {
                                    if (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).checkActiveCached()) {

                                    } else {
                                        okD = false;
                                    }
                                    break;
                                }
                                case NC: {
                                    if (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).checkActiveCached()) {
                                        okD = false;
                                    } else {

                                    }
                                    break;
                                }
                                case RISING: {
                                    // The code treats getActiveCached as the previous state and
                                    // checkActiveCached as the current one. Only the false-to-true
                                    // pair passes; the other three combinations clear okD.
                                    boolean prevS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).getActiveCached();
                                    boolean currentS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).checkActiveCached();


                                    if (!currentS && prevS) {
                                        okD = false;
                                    } else if (currentS && prevS) {
                                        okD = false;

                                    } else if (!currentS && !prevS) {
                                        okD = false;

                                    }
                                    break;
                                }
                                case FALLING: {
                                    // Mirror of RISING: only the true-to-false pair of previous
                                    // and current values passes, and any other pair clears okD.
                                    boolean prevS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).getActiveCached();
                                    boolean currentS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).checkActiveCached();


                                    if (currentS && !prevS) {
                                        okD = false;
                                    } else if (currentS && prevS) {
                                        okD = false;

                                    } else if (!currentS && !prevS) {
                                        okD = false;

                                    }
                                    break;
                                }
                            }
                            // Each cell is energized with the AND of everything up to and
                            // including itself. After the first failing contact, every later cell
                            // of the branch shows as de-energized.
                            subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).setEnergized(okD);
                        }
                    }
                }
            }


        }

        // subBlock is reused for the main-row walk. vCheck is restarted empty so that its index
        // lines up with columns 1 to 12.
        subBlock.clear();
        vCheck = new Array<>();

        // okW is the running main-row result. It starts true because column 1 is fed by the rail.
        // It carries across the whole row, through every join, and into the outputs at the end.
        boolean okW = true;
        for (int xX = 1; xX < 13; xX++) {
            // The same contact rules as for branches, applied to row 0.
            switch (subRungs.get(0).subBlocks.get(xX).subObj) {
                case NO: {
                    if (subRungs.get(0).subBlocks.get(xX).checkActiveCached()) {

                    } else {
                        okW = false;
                    }
                    break;
                }
                case NC: {
                    if (subRungs.get(0).subBlocks.get(xX).checkActiveCached()) {
                        okW = false;
                    } else {

                    }
                    break;
                }
                case RISING: {
                    boolean prevS = subRungs.get(0).subBlocks.get(xX).getActiveCached();
                    boolean currentS = subRungs.get(0).subBlocks.get(xX).checkActiveCached();


                    if (!currentS && prevS) {
                        okW = false;
                    } else if (currentS && prevS) {
                        okW = false;

                    } else if (!currentS && !prevS) {
                        okW = false;

                    }
                    break;
                }
                case FALLING: {
                    boolean prevS = subRungs.get(0).subBlocks.get(xX).getActiveCached();
                    boolean currentS = subRungs.get(0).subBlocks.get(xX).checkActiveCached();


                    if (currentS && !prevS) {
                        okW = false;
                    } else if (currentS && prevS) {
                        okW = false;

                    } else if (!currentS && !prevS) {
                        okW = false;

                    }
                    break;
                }
            }
            subRungs.get(0).subBlocks.get(xX).setEnergized(okW);

            // Collects the branches that rejoin at this column: ranges ending at xX, plus
            // one-column ranges whose start is xX.
            subBlock.clear();

            if (rCount > 0) {
                for (int lG = 0; lG < rCount; lG++) {
                    if (data.rungRanges.ends.get(lG).equals(xX)) {
                        subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.ends.get(lG), data.rungRanges.rows.get(lG)));

                    } else if (data.rungRanges.ends.get(lG).equals(-1) && data.rungRanges.starts.get(lG).equals(xX)) {
                        subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.starts.get(lG), data.rungRanges.rows.get(lG)));

                    }
                }
            }


            // Column xX of rows 0 through the row of the last collected branch is first unpowered,
            // then repowered below when the joined result is true.
            if (subBlock.size > 0) {
                for (int qL = 0; qL < (int) subBlock.get(subBlock.size - 1).z + 1; qL++) {
                    subRungs.get(qL).subBlocks.get(xX).setPowered(false);
                }

                // OR join: a false main result becomes true when any joining branch has its cell
                // at this column energized. Example: the main row fails at column 4, and a branch
                // on row 1 spanning 3..5 passes; at column 5 okW turns true and stays true for the
                // rest of the row.
                if (!okW) {
                    okW = false;
                    for (int vU = 0; vU < subBlock.size; vU++) {
                        if (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).isEnergized()) {
                            okW = true;
                        }
                    }
                }

                if (okW) {
                    for (int qL = 0; qL < (int) subBlock.get(subBlock.size - 1).z + 1; qL++) {
                        subRungs.get(qL).subBlocks.get(xX).setPowered(true);
                    }

                }

            }
            // Stored after the join, so the value for column xX already includes branches ending
            // there.
            vCheck.add(okW);

            subBlock.clear();

            // Branches that start at the next column are seeded from the main result here. At
            // column 12 there is no next contact column, so none are gathered.
            if (xX < 12) {
                if (rCount > 0) {
                    for (int lG = 0; lG < rCount; lG++) {
                        if (data.rungRanges.starts.get(lG).equals(xX + 1)) {

                            if (data.rungRanges.ends.get(lG).equals(-1)) {

                                if (data.rungRanges.starts.get(lG).equals(xX + 1))
                                    subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.starts.get(lG), data.rungRanges.rows.get(lG)));

                            } else {
                                subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.ends.get(lG), data.rungRanges.rows.get(lG)));

                            }
                        }
                    }
                }
            }


            if (subBlock.size > 0) {
                for (int vU = 0; vU < subBlock.size; vU++) {

                    // vCheck.get(xX - 1) is the main result at column xX, the column just left of
                    // where the branch starts. Example: with xX 4 it reads index 3, the value
                    // stored at column 4, for a branch spanning 5..7.
                    boolean okD = vCheck.get(xX - 1);
                    {
                        for (int mF = (int) subBlock.get(vU).x; mF <= (int) subBlock.get(vU).y; mF++) {
                            switch (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).subObj) {
                                case NO: {
                                    if (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).checkActiveCached()) {

                                    } else {
                                        okD = false;
                                    }
                                    break;
                                }
                                case NC: {
                                    if (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).checkActiveCached()) {
                                        okD = false;
                                    } else {

                                    }
                                    break;
                                }
                                case RISING: {
                                    boolean prevS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).getActiveCached();
                                    boolean currentS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).checkActiveCached();


                                    if (!currentS && prevS) {
                                        okD = false;
                                    } else if (currentS && prevS) {
                                        okD = false;

                                    } else if (!currentS && !prevS) {
                                        okD = false;

                                    }
                                    break;
                                }
                                case FALLING: {
                                    boolean prevS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).getActiveCached();
                                    boolean currentS = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).checkActiveCached();


                                    if (currentS && !prevS) {
                                        okD = false;
                                    } else if (currentS && prevS) {
                                        okD = false;

                                    } else if (!currentS && !prevS) {
                                        okD = false;

                                    }
                                    break;
                                }
                            }
                            subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).setEnergized(okD);
                        }
                    }

                }

                // Powered state of the split column, taken from the main result there.
                boolean pS = false;

                if (vCheck.get(xX - 1)) {
                    pS = true;
                }

                for (int qL = 0; qL < (int) subBlock.get(subBlock.size - 1).z + 1; qL++) {
                    // subBlock.get(0).x - 1 equals xX, because every collected branch starts at xX
                    // + 1. The flag is set on rows 0 through the row of the last collected branch.
                    subRungs.get(qL).subBlocks.get((int) subBlock.get(0).x - 1).setPowered(pS);
                }

            }
        }

        // The single final result okW drives the outputs of all rows; no per-row result is kept.
        int srSiz = subRungs.size;

        if (srSiz > 0) {
            for (int qL = 0; qL < srSiz; qL++) {
                // Column 12 is cleared on every row first. Then each row whose column 12 cell is
                // not energized takes okW as its powered state, and an energized one stays
                // unpowered.
                subRungs.get(qL).subBlocks.get(12).setPowered(false);
            }
            for (int qL = 0; qL < srSiz; qL++) {
                if (subRungs.get(qL).subBlocks.get(12).isEnergized()) {

                } else {
                    subRungs.get(qL).subBlocks.get(12).setPowered(okW);
                }
                // Column 13 holds the coil; both its energized and its output flags follow okW.
                subRungs.get(qL).subBlocks.get(13).setEnergized(okW);
                subRungs.get(qL).subBlocks.get(13).setOutput(okW);
            }
        }
    }

    /**
     * Maps LandSpace.selectedTool to the placement mode used by updateLayout, returning true for
     * coil, contact and sub-rung tools. For any other tool it returns false and leaves dragLimit,
     * subRungMode and isContact as an earlier call set them.
     */
    public boolean isPlacementTool() {
        boolean finished = true;
        switch (LandSpace.selectedTool) {
            case COIL:
            case NEGATE_COIL:
            case UNLATCH:
            case LATCH: {
                // Coil-type tools accept pointer x up to 16.2, against 15.0 for contacts and
                // sub-rungs.
                dragLimit = 16.2f;
                subRungMode = false;
                isContact = false;
                break;
            }
            case NO:
            case NC:
            case FALLING:
            case RISING: {
                dragLimit = 15.0f;
                subRungMode = false;
                isContact = true;

                break;
            }
            // SUB_RUNG switches updateLayout into drag mode, where a span on the main row becomes
            // a branch.
            case SUB_RUNG: {
                dragLimit = 15.0f;
                subRungMode = true;
                isContact = false;

                break;
            }
            default: {
                finished = false;

                break;
            }
        }
        return finished;
    }

    /**
     * Adds a branch row unless one of rows 1 and up is already completely empty, so repeated calls
     * create at most one spare empty row. Row 0 is never examined.
     */
    private void appendEmptySubRung() {
        int qL = subRungs.size;
        boolean appendNew = true;

        if (qL > 1) {
            for (int mF = 1; mF < qL; mF++) {
                if (subRungs.get(mF).isEmpty()) {
                    appendNew = false;

                }

            }
        }

        if (appendNew) {
            // The new row's index argument is subBlockCount, which equals the current row count,
            // so it is the next free index.
            subRungs.add(new RungLine(false, startPosition, endPosition, subBlockCount, region));
            subBlockCount++;
        }

    }

    /**
     * Like appendEmptySubRung, but it only requires columns startCol..endCol to be free in some
     * existing branch row. joinSubRungs then locates that row through findRungContaining with the
     * same arguments.
     */
    private void appendRungIfNeeded(int startCol, int endCol) {
        int qL = subRungs.size;
        boolean appendNew = true;

        if (qL > 1) {
            for (int mF = 1; mF < qL; mF++) {
                if (subRungs.get(mF).isRangeEmpty(startCol, endCol)) {
                    appendNew = false;
                }
            }
        }

        if (appendNew) {
            subRungs.add(new RungLine(false, startPosition, endPosition, subBlockCount, region));
            subBlockCount++;
        }
    }

    /**
     * Returns the first branch row (index 1 or above) that is completely empty, or -1 when there
     * is none or only the main row exists.
     */
    private int getEmptySubRung() {
        int qL = subRungs.size;
        int index = -1;

        if (qL > 1) {
            for (int mF = 1; mF < qL; mF++) {
                if (subRungs.get(mF).isEmpty()) {
                    return mF;
                }
            }
        }

        return index;
    }

    /**
     * Places the selected output tool in column 13 of the first empty branch row and wires column
     * 12 from the main row down to it. updateLayout calls appendEmptySubRung just before this, so
     * an empty row normally exists; when getEmptySubRung still returns -1, nothing changes.
     */
    private void startCoilPlacement(int vU) {
        int lG = 1;
        int xX = getEmptySubRung();

        if (xX != -1) {
            // Outputs are created with the OUTPUT file type and address 0, 0.
            subRungs.get(xX).subBlocks.get(13).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.OUTPUT, 0, 0, true);

            // Records in shared LandSpace fields what was placed and where: vU is the rung's
            // region index, xX the branch row and 13 the column.
            LandSpace.placedTool = LandSpace.selectedTool;
            LandSpace.selectedLine = vU;
            LandSpace.placedLine = xX;
            LandSpace.placedColumn = 13;

            // Main-row column 12 turns DOWN to start the vertical drop. An empty column 12 in the
            // target row becomes a V_LINE turned UP to end it.
            if (subRungs.get(0).subBlocks.get(12).getOrientation() != LandSpace.SubBlockOrientationType.DOWN)
                subRungs.get(0).subBlocks.get(12).setOrientation(LandSpace.SubBlockOrientationType.DOWN);

            if (subRungs.get(xX).subBlocks.get(12).getLineObj() == LandSpace.SubLineObj.NOTHING)
                subRungs.get(xX).subBlocks.get(12).setLine(LandSpace.SubLineObj.V_LINE, LandSpace.SubBlockOrientationType.UP);

            // Rows between the main row and the target row let the drop pass through: a V_LINE
            // becomes NORMAL, and a LINE that ended UP becomes CENTER so the wire continues below
            // it. Example: a coil placed on row 3 adjusts column 12 on rows 1 and 2.
            if (xX > 1) {
                for (lG = 1; lG < xX; lG++) {
                    switch (subRungs.get(lG).subBlocks.get(12).getLineObj()) {
                        case V_LINE: {
                            if (subRungs.get(lG).subBlocks.get(12).getOrientation() != LandSpace.SubBlockOrientationType.NORMAL)
                                subRungs.get(lG).subBlocks.get(12).setOrientation(LandSpace.SubBlockOrientationType.NORMAL);
                            break;
                        }
                        case LINE: {
                            if (subRungs.get(lG).subBlocks.get(12).getOrientation() == LandSpace.SubBlockOrientationType.UP)
                                subRungs.get(lG).subBlocks.get(12).setOrientation(LandSpace.SubBlockOrientationType.CENTER);

                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Linear membership test that keeps describeValue to one read per address. Vector3.equals
     * compares the three floats exactly, and every key here is built from int values.
     */
    private boolean isUnique(Array<Vector3> t, Vector3 pos) {
        boolean unique = true;
        int yY = t.size;

        if (yY > 0) {
            for (int xX = 0; xX < yY; xX++) {
                if (pos.equals(t.get(xX))) {
                    unique = false;

                }
            }
        }

        return unique;
    }

    /**
     * Sets the energized flag of column 0, the rail cell, on every row; updateLayout passes true
     * in simulation mode and false otherwise.
     */
    private void setPowerFlow(boolean chk) {
        int qL = subRungs.size;

        if (qL > 0) {
            for (int xX = 0; xX < qL; xX++) {
                subRungs.get(xX).subBlocks.get(0).setEnergized(chk);


            }
        }
    }

    /**
     * Walks up from row wL toward the main row, removing the vertical wire in cell row, and stops
     * at the first row where the wire still connects to something. A row stops the walk when its
     * cell sIndex holds a coil-type object or a LINE, or when the cell itself is a LINE; that cell
     * is turned UP as the new end of the drop and false is returned. Reaching row 0 (the loop runs
     * only while wL > 0) returns true, telling the caller to straighten the main-row cell itself.
     */
    private boolean traceBackward(int wL, int row, int sIndex) {
        boolean tOne = false;

        while (wL > 0) {
            boolean cL = false;

            switch (subRungs.get(wL).getObj(sIndex)) {
                case NEGATE_COIL:
                case LATCH:
                case UNLATCH:

                case COIL: {
                    cL = true;

                    break;
                }

            }

            // A horizontal line or a coil at sIndex means this row still uses the drop, so the
            // walk ends here.
            if (subRungs.get(wL).getLine(sIndex).equals(LandSpace.SubLineObj.LINE) || cL) {
                switch (subRungs.get(wL).getLine(row)) {
                    case V_LINE:
                    case LINE: {
                        subRungs.get(wL).setOrientation(row, LandSpace.SubBlockOrientationType.UP);


                        break;
                    }

                }
                return tOne;
            }
            // A bare vertical wire served only the removed branch, so it is cleared and the walk
            // moves one row up.
            if (subRungs.get(wL).getLine(row).equals(LandSpace.SubLineObj.V_LINE)) {
                subRungs.get(wL).clearCell(row);
                wL--;
            } else if (subRungs.get(wL).getLine(row).equals(LandSpace.SubLineObj.LINE)) {
                subRungs.get(wL).setOrientation(row, LandSpace.SubBlockOrientationType.UP);

                return tOne;
            } else {

                return tOne;
            }

        }
        // Reached only after every row from wL up to 1 held a bare V_LINE that was cleared.
        // Example: removing a branch on row 3 that starts at column 5 calls traceBackward(2, 4,
        // 5); with bare wires at column 4 on rows 2 and 1 and nothing at column 5, both are
        // cleared, true is returned, and rewireCell straightens main-row column 4.
        tOne = true;

        return tOne;

    }

    /**
     * Clears columns xX..lG of row vU inclusive, or only xX when lG is -1 (a one-column branch).
     */
    private void removeRange(int vU, int xX, int lG) {
        if (lG != -1) {
            for (int yY = xX; yY <= lG; yY++) {
                subRungs.get(vU).clearCell(yY);
            }
        } else {
            subRungs.get(vU).clearCell(xX);
        }
    }

    /**
     * Returns the first branch row for which isRangeEmpty(xX, lG) holds, which joinSubRungs uses
     * as the row to draw the new branch into; returns -1 when no branch row qualifies.
     */
    private int findRungContaining(int xX, int lG) {
        int qL = subRungs.size;

        if (qL > 1) {
            for (int yY = 1; yY < qL; yY++) {
                if (subRungs.get(yY).isRangeEmpty(xX, lG)) {
                    return yY;
                }
            }
        }
        return -1;
    }

    /**
     * Drops row yY when columns 1 to 13 are all empty, keeping subBlockCount equal to the row
     * count. Array.removeIndex shifts the rows below it up one index.
     */
    private void removeSubRungIfEmpty(int yY) {
        if (subRungs.get(yY).isRangeEmpty(1, 13)) {
            subRungs.removeIndex(yY);
            subBlockCount--;
        }
    }

    /**
     * Clears cell xX of row wL when it is a downward wire, and reports whether it did.
     */
    private boolean removeIfConnected(int wL, int xX) {
        boolean status = false;

        if (subRungs.get(wL).isDownWire(xX)) {
            subRungs.get(wL).clearCell(xX);
            status = true;
        }

        return status;
    }

    /**
     * Same as removeIfConnected, except that a locked cell is left in place and reported as not
     * removed.
     */
    private boolean removeIfLinked(int wL, int xX) {
        boolean status = false;

        if (subRungs.get(wL).isLocked(xX)) {
        } else if (subRungs.get(wL).isDownWire(xX)) {
            subRungs.get(wL).clearCell(xX);
            status = true;
        }

        return status;
    }

    /**
     * Clears cell xX of row wL when it is an upward wire, and reports whether it did.
     */
    private boolean removeCellIfWire(int wL, int xX) {
        boolean status = false;

        if (subRungs.get(wL).isUpWire(xX)) {
            subRungs.get(wL).clearCell(xX);
            status = true;
        }

        return status;
    }

    /**
     * Upward-wire counterpart of removeIfLinked: locked cells are kept and reported as not
     * removed.
     */
    private boolean removeUpConnector(int wL, int xX) {
        boolean status = false;

        if (subRungs.get(wL).isLocked(xX)) {
        } else if (subRungs.get(wL).isUpWire(xX)) {
            subRungs.get(wL).clearCell(xX);
            status = true;
        }

        return status;
    }

    /**
     * True when cell xX of row wL is a downward wire with no element on it and is not locked, so
     * it carries nothing but a vertical connection.
     */
    private boolean isDownRoutableCheck(int wL, int xX) {
        boolean status = subRungs.get(wL).isDownWire(xX);

        if (subRungs.get(wL).hasElement(xX))
            status = false;

        if (subRungs.get(wL).isLocked(xX))
            status = false;

        return status;
    }

    /**
     * Same test as isDownRoutableCheck; rewireCell uses this copy on the path where the branch row
     * is the last row.
     */
    private boolean isDownRoutable(int wL, int xX) {
        boolean status = subRungs.get(wL).isDownWire(xX);

        if (subRungs.get(wL).hasElement(xX))
            status = false;

        if (subRungs.get(wL).isLocked(xX))
            status = false;

        return status;
    }

    /**
     * Makes cell xX a vertical wire that passes straight through.
     */
    private void setNormalConnector(int wL, int xX) {
        subRungs.get(wL).setOrientation(xX, LandSpace.SubBlockOrientationType.NORMAL);
        subRungs.get(wL).setLine(xX, LandSpace.SubLineObj.V_LINE);
    }

    /**
     * Makes cell xX a vertical wire that ends by turning up, the bottom of a drop.
     */
    private void setTopConnector(int wL, int xX) {
        subRungs.get(wL).setOrientation(xX, LandSpace.SubBlockOrientationType.UP);
        subRungs.get(wL).setLine(xX, LandSpace.SubLineObj.V_LINE);
    }

    /**
     * Only turns cell xX up; its line type stays as it is.
     */
    private void setUpConnector(int wL, int xX) {
        subRungs.get(wL).setOrientation(xX, LandSpace.SubBlockOrientationType.UP);
    }

    /**
     * Removes the element at column xX of row wL and closes the gap by pulling up, one row each,
     * the elements in the same column of the rows below. It then repairs the vertical wire in
     * column xX - 1; for a coil in column 13, that is the column 12 drop from the main row.
     */
    private void deleteElement(int wL, int xX) {
        subRungs.get(wL).activateSubBlock(xX);

        // qL is the index of the last row and zZ the row above wL.
        int qL = subBlockCount - 1;
        int zZ = (wL - 1);

        if (wL < qL) {
            // Cell positions of rows wL..qL-1 are saved first, so each moved element takes the
            // position of its new row instead of keeping its old one.
            Array<Vector2> bSave = new Array<>();
            Array<Vector2> cSave = new Array<>();

            for (int lG = wL; lG < qL; lG++) {
                bSave.add(subRungs.get(lG).getCellStart(xX));
                cSave.add(subRungs.get(lG).getCellEnd(xX));
            }

            int mF = -1;

            // Shift the elements of the lower lines one line up.
            for (int lG = wL; lG < qL; lG++) {
                if (subRungs.get(lG + 1).hasElement(xX)) {
                    LadderElementSprite sub = subRungs.get(lG + 1).getCell(xX);
                    subRungs.get(lG).setCell(xX, sub, bSave.get(lG - wL), cSave.get(lG - wL));
                    // mF ends as the lowest row whose element moved up; its old cell still holds
                    // that element and is cleared below. Example: with four rows, deleting a coil
                    // in row 1 while rows 2 and 3 hold coils moves them to rows 1 and 2, and mF is
                    // 3.
                    mF = lG + 1;
                }
            }

            bSave.clear();
            cSave.clear();

            if (mF != -1) {
                // The vacated row loses its element and its piece of the drop. If that piece was
                // an upward end, the row above becomes the new bottom by turning UP, and the
                // vacated row is removed when it is now empty.
                subRungs.get(mF).activateSubBlock(xX);

                if (removeCellIfWire(mF, xX - 1)) {
                    setUpConnector(mF - 1, xX - 1);
                }

                removeSubRungIfEmpty(mF);


            } else {
                // Nothing moved up. When the deleted element was on row 1 or above, removing its
                // drop leaves only the main row's turn, which resetCoilWire straightens. Deeper
                // rows hand the bottom of the drop to the row above.
                if (wL < 2) {
                    if (removeCellIfWire(wL, xX - 1))
                        resetCoilWire();
                } else {
                    if (removeCellIfWire(wL, xX - 1))
                        setUpConnector(zZ, xX - 1);
                }

                removeSubRungIfEmpty(wL);


            }
        } else {
            // wL is the last row. A downward wire at xX - 1 is removed, and the end of the drop
            // moves to the row above, or back to the main row through resetCoilWire when wL is 1
            // or less.
            if (zZ > 0) {
                if (removeIfConnected(wL, xX - 1)) {
                    setUpConnector(zZ, xX - 1);
                }
            } else {
                if (removeIfConnected(wL, xX - 1)) {
                    resetCoilWire();
                }
            }

            removeSubRungIfEmpty(wL);
        }
    }

    /**
     * Straightens main-row column 12, ending the drop that leads down to the coil rows.
     */
    private void resetCoilWire() {
        subRungs.get(0).setOrientation(12, LandSpace.SubBlockOrientationType.NORMAL);
    }

    /**
     * Deletes the branch that rungRanges.find locates from tI and row, then repairs the vertical
     * wires at both of its ends and lets optimizeWires compact the rows. When find fails, nothing
     * is changed.
     */
    private void rewireCell(int tI, int row) {
        if (data.rungRanges.find(tI, row)) {
            Vector2 vContainer = data.rungRanges.getFound();

            // getFound yields the branch's start (x) and end (y), with the end -1 for a one-column
            // branch; y1 and y2 become its first and last column.
            int y1 = (int) vContainer.x;
            int y2 = (int) vContainer.y;

            if (y2 == -1)
                y2 = y1;

            // The end cell's orientation is read before the range is cleared. UP there means this
            // row was the bottom of the vertical wire at the branch end.
            LandSpace.SubBlockOrientationType bCheck = subRungs.get(tI).getOrientation(y2);

            // The cells are cleared and the range record is removed before any wiring is rebuilt,
            // so the later contains checks only see other branches.
            removeRange(tI, (int) vContainer.x, (int) vContainer.y);
            data.rungRanges.removeFound();

            int qL = subBlockCount - 1;
            int zZ = tI - 1;

            // When tI is above the last row, rows below may still hang from the vertical wires, so
            // the end connectors are reshaped instead of simply removed.
            if (tI < qL) {
                // Left end: the up-turning connector at y1 - 1 is removed and the drop above it is
                // traced back. If the trace cleared all the way to the main row, the main row's
                // turn at y1 - 1 is straightened.
                if (removeUpConnector(tI, y1 - 1)) {

                    if (traceBackward(zZ, y1 - 1, y1)) {
                        setNormalWire(y1 - 1);
                        y1--;
                    }
                }

                // Right end: when this row was the bottom of the drop and the next cell is a bare
                // down wire, the wire above is traced back. Otherwise column y2 stays a vertical
                // wire, ending UP or passing through NORMAL, to keep the rows below connected.
                if (bCheck.equals(LandSpace.SubBlockOrientationType.UP)) {
                    if (isDownRoutableCheck(tI, y2 + 1)) {
                        if (traceBackward(zZ, y2, y2 + 1))
                            setNormalWire(y2);
                    } else
                        setTopConnector(tI, y2);
                } else
                    setNormalConnector(tI, y2);

                // The selection entry is dropped only when no other branch in rungRanges has the
                // same start and end.
                if (!data.rungRanges.contains((int) vContainer.x, (int) vContainer.y)) {
                    if (data.contains((int) vContainer.x, (int) vContainer.y))
                        data.removeSelected();
                }
            } else {
                // tI is the last row; zZ > 0 means another branch row sits between it and the main
                // row, so the drop above must be traced.
                if (zZ > 0) {
                    if (removeIfLinked(tI, y1 - 1)) {
                        if (traceBackward(zZ, y1 - 1, y1))
                            setNormalWire(y1 - 1);
                    }

                    if (isDownRoutable(tI, y2 + 1)) {
                        if (traceBackward(zZ, y2, y2 + 1))
                            setNormalWire(y2);
                    } else
                        setTopConnector(tI, y2);

                    if (!data.rungRanges.contains((int) vContainer.x, (int) vContainer.y)) {
                        if (data.contains((int) vContainer.x, (int) vContainer.y))
                            data.removeSelected();
                    }

                } else {
                    // tI is row 1 and also the last row, so the main row is directly above. Its
                    // turns at y1 - 1 and, when the next cell is a bare down wire, at y2 are
                    // straightened without tracing.
                    if (removeIfLinked(tI, y1 - 1))
                        setNormalWire(y1 - 1);

                    if (isDownRoutable(tI, y2 + 1))
                        setNormalWire(y2);
                    else
                        setTopConnector(tI, y2);

                    if (data.contains((int) vContainer.x, (int) vContainer.y))
                        data.removeSelected();
                }

                // Only on this path can the branch's own row be removed, and it is the last row,
                // so no other row indexes shift.
                removeSubRungIfEmpty(tI);


            }

            // Runs after each successful removal, so branches in lower rows can move up into the
            // space just freed.
            optimizeWires();
        }
    }

    /**
     * Straightens main-row cell row, removing a turn toward the branches.
     */
    private void setNormalWire(int row) {
        subRungs.get(0).setOrientation(row, LandSpace.SubBlockOrientationType.NORMAL);
    }

    /**
     * Compacts branch rows 2 and up. Each row's columns 1 to 13 are scanned for horizontal LINE
     * segments, and a segment moves one row up when the row above is free there; rungRanges and
     * the vertical connectors at both ends are updated with it. Row 1 is never a source, so
     * nothing moves into the main row. Afterwards the last row is removed if it became empty.
     */
    private void optimizeWires() {
        int qL = subRungs.size;

        if (qL > 2) {
            LandSpace.SubLineObj pLine = LandSpace.SubLineObj.INIT_LINE, cLine = LandSpace.SubLineObj.INIT_LINE;
            LandSpace.SubBlockOrientationType pBend = LandSpace.SubBlockOrientationType.NORMAL, cBend = LandSpace.SubBlockOrientationType.NORMAL;

            boolean openSeg = false, closedSeg = false;
            // bat and eII are the first and last column of the segment being tracked. openSeg
            // means a segment has started, and closedSeg that its end was just found.
            int bat = 0;
            int eII = 0;


            // Rows are processed top to bottom, so a segment moved from row xX into xX - 1 is not
            // scanned again in the same pass.
            for (int xX = 2; xX < qL; xX++) {
                // Scan state starts as INIT_LINE for every row, so a LINE in column 1 opens a
                // segment.
                pLine = LandSpace.SubLineObj.INIT_LINE;
                pBend = LandSpace.SubBlockOrientationType.NORMAL;

                cLine = LandSpace.SubLineObj.INIT_LINE;
                cBend = LandSpace.SubBlockOrientationType.NORMAL;
                openSeg = false;
                closedSeg = false;
                bat = 0;
                eII = 0;


                for (int yY = 1; yY < 14; yY++) {
                    cLine = subRungs.get(xX).getLine(yY);
                    cBend = subRungs.get(xX).getOrientation(yY);

                    // While a segment is open, it closes at the first cell after a LINE that is a
                    // V_LINE or empty, or at a LINE that follows a LINE already turned UP or
                    // CENTER. In each case the previous column is taken as the segment end.
                    if (openSeg) {
                        switch (pLine) {
                            case LINE: {

                                switch (cLine) {
                                    case V_LINE:
                                    case NOTHING: {
                                        closedSeg = true;
                                        eII = yY - 1;


                                        break;
                                    }
                                    case LINE: {
                                        if (pBend.equals(LandSpace.SubBlockOrientationType.UP) || pBend.equals(LandSpace.SubBlockOrientationType.CENTER)) {
                                            closedSeg = true;
                                            eII = yY - 1;
                                        }

                                        break;
                                    }
                                }

                                break;
                            }
                        }
                    } else {
                        // A segment opens at a LINE that follows the row start, a vertical wire,
                        // or a LINE that turns (not NORMAL). Example: V_LINE at 2, NORMAL LINEs at
                        // 3 and 4, a LINE at 5 and an empty cell at 6 give bat 3 and eII 5.
                        switch (cLine) {
                            case LINE: {

                                switch (pLine) {
                                    case INIT_LINE:
                                    case V_LINE: {
                                        openSeg = true;
                                        bat = yY;


                                        break;
                                    }
                                    case LINE: {
                                        if (!pBend.equals(LandSpace.SubBlockOrientationType.NORMAL)) {
                                            openSeg = true;
                                            bat = yY;
                                        }
                                        break;
                                    }
                                }

                                break;
                            }
                        }

                    }

                    // pChk decides whether the row above can take the segment.
                    if (closedSeg) {
                        boolean pChk = true;

                        // A one-column segment moves up only when the cell above it is a V_LINE. A
                        // longer one needs the row above to be empty in columns bat..eII - 1.
                        if (bat == eII) {
                            for (int qL2 = bat; qL2 < bat + 1; qL2++) {
                                if (subRungs.get(xX - 1).getLine(qL2).equals(LandSpace.SubLineObj.V_LINE)) {

                                } else {
                                    pChk = false;
                                }
                            }
                        } else {
                            for (int qL2 = bat; qL2 < eII; qL2++) {
                                if (subRungs.get(xX - 1).getLine(qL2).equals(LandSpace.SubLineObj.NOTHING)) {

                                } else {
                                    pChk = false;
                                }
                            }
                        }

                        // Move the segment one line up when the line above is free there.
                        if (pChk) {
                            boolean targetOver = false;

                            if (bat == eII) {
                                // The cell sprite is placed into the row above at that row's cell
                                // position, and the source cell is cleared afterwards.
                                LadderElementSprite c = subRungs.get(xX).getCell(bat);
                                Vector2 b = subRungs.get(xX - 1).getCellStart(bat);
                                Vector2 c2 = subRungs.get(xX - 1).getCellEnd(bat);

                                subRungs.get(xX - 1).setCell(bat, c, b, c2);

                                // CENTER on the source cell means the vertical wire continued
                                // further down, so a vertical wire must be left behind.
                                if (subRungs.get(xX).getOrientation(bat).equals(LandSpace.SubBlockOrientationType.CENTER))
                                    targetOver = true;

                                subRungs.get(xX).clearCell(bat);

                                // The branch record moves with the cell, stored as a one-column
                                // branch (end -1) on row xX - 1.
                                if (data.rungRanges.find(xX, bat)) {
                                    data.rungRanges.removeFound();
                                    data.rungRanges.add(bat, -1, xX - 1);
                                }

                                // An up-turning wire just left of the segment was the bottom of
                                // the left drop. It is cleared, and the row above becomes the new
                                // bottom by turning UP.
                                if (subRungs.get(xX).getLine(bat - 1).equals(LandSpace.SubLineObj.V_LINE) && subRungs.get(xX).getOrientation(bat - 1).equals(LandSpace.SubBlockOrientationType.UP)) {
                                    subRungs.get(xX).clearCell(bat - 1);

                                    switch (subRungs.get(xX - 1).getLine(bat - 1)) {
                                        case LINE:
                                        case V_LINE: {
                                            subRungs.get(xX - 1).setOrientation(bat - 1, LandSpace.SubBlockOrientationType.UP);


                                            break;
                                        }
                                    }
                                }

                                // The vertical wire still continues below, so the vacated cell
                                // becomes a straight-through V_LINE.
                                if (targetOver) {
                                    subRungs.get(xX).setOrientation(bat, LandSpace.SubBlockOrientationType.NORMAL);
                                    subRungs.get(xX).setLine(bat, LandSpace.SubLineObj.V_LINE);

                                } else {
                                    // Otherwise an up-turning vertical end is left behind only
                                    // when the cell to the right is a LINE, or an empty-line cell
                                    // holding a coil-type element. In that case a LINE in the row
                                    // above turns CENTER to pass the wire on.
                                    boolean tChk = false;

                                    switch (subRungs.get(xX).getLine(bat + 1)) {
                                        case LINE: {
                                            tChk = true;
                                            break;
                                        }
                                        case NOTHING: {
                                            switch (subRungs.get(xX).getObj(bat + 1)) {
                                                case UNLATCH:
                                                case LATCH:
                                                case NEGATE_COIL:
                                                case COIL: {
                                                    tChk = true;

                                                    break;
                                                }
                                            }

                                            break;
                                        }
                                    }

                                    if (tChk) {
                                        subRungs.get(xX).setOrientation(bat, LandSpace.SubBlockOrientationType.UP);
                                        subRungs.get(xX).setLine(bat, LandSpace.SubLineObj.V_LINE);

                                        if (subRungs.get(xX - 1).getLine(bat).equals(LandSpace.SubLineObj.LINE))
                                            subRungs.get(xX - 1).setOrientation(bat, LandSpace.SubBlockOrientationType.CENTER);
                                    }

                                }
                            } else {

                                // Multi-column segment: the same steps as the one-column case,
                                // applied to columns bat..eII, with the CENTER and end-cap checks
                                // made at eII.
                                if (subRungs.get(xX).getOrientation(eII).equals(LandSpace.SubBlockOrientationType.CENTER))
                                    targetOver = true;

                                // Each column moves up into the row above at that row's cell
                                // position and is cleared in the source row.
                                for (int qL2 = bat; qL2 < eII + 1; qL2++) {
                                    LadderElementSprite c = subRungs.get(xX).getCell(qL2);
                                    Vector2 b = subRungs.get(xX - 1).getCellStart(qL2);
                                    Vector2 c2 = subRungs.get(xX - 1).getCellEnd(qL2);

                                    subRungs.get(xX - 1).setCell(qL2, c, b, c2);


                                    subRungs.get(xX).clearCell(qL2);
                                }

                                // rungRanges is looked up by the segment start, and the record
                                // keeps its bat..eII span on row xX - 1.
                                if (data.rungRanges.find(xX, bat)) {
                                    data.rungRanges.removeFound();
                                    data.rungRanges.add(bat, eII, xX - 1);
                                }

                                if (subRungs.get(xX).getLine(bat - 1).equals(LandSpace.SubLineObj.V_LINE) && subRungs.get(xX).getOrientation(bat - 1).equals(LandSpace.SubBlockOrientationType.UP)) {
                                    subRungs.get(xX).clearCell(bat - 1);

                                    switch (subRungs.get(xX - 1).getLine(bat - 1)) {
                                        case LINE:
                                        case V_LINE: {
                                            subRungs.get(xX - 1).setOrientation(bat - 1, LandSpace.SubBlockOrientationType.UP);

                                            break;
                                        }
                                    }
                                }


                                if (targetOver) {
                                    subRungs.get(xX).setOrientation(eII, LandSpace.SubBlockOrientationType.NORMAL);
                                    subRungs.get(xX).setLine(eII, LandSpace.SubLineObj.V_LINE);

                                } else {
                                    boolean tChk = false;

                                    switch (subRungs.get(xX).getLine(eII + 1)) {
                                        case LINE: {
                                            tChk = true;
                                            break;
                                        }
                                        case NOTHING: {
                                            switch (subRungs.get(xX).getObj(eII + 1)) {
                                                case UNLATCH:
                                                case LATCH:
                                                case NEGATE_COIL:
                                                case COIL: {
                                                    tChk = true;

                                                    break;
                                                }
                                            }

                                            break;
                                        }
                                    }

                                    if (tChk) {
                                        subRungs.get(xX).setOrientation(eII, LandSpace.SubBlockOrientationType.UP);
                                        subRungs.get(xX).setLine(eII, LandSpace.SubLineObj.V_LINE);

                                        if (subRungs.get(xX - 1).getLine(eII).equals(LandSpace.SubLineObj.LINE))
                                            subRungs.get(xX - 1).setOrientation(eII, LandSpace.SubBlockOrientationType.CENTER);
                                    }
                                }

                            }
                        }
                        // After a closed segment is handled, the cell that closed it opens the
                        // next segment when it is itself a LINE.
                        closedSeg = false;
                        openSeg = false;
                        if (cLine.equals(LandSpace.SubLineObj.LINE)) {
                            openSeg = true;
                            bat = yY;
                        }
                    }

                    pLine = cLine;
                    pBend = cBend;
                }
            }

            // After the pass, only the last row is checked for emptiness.
            removeSubRungIfEmpty(qL - 1);


        }
    }

    /**
     * Draws a new branch from column vU to column row (row -1 meaning a single column) into the
     * first branch row with room, lG, and records it in data. The main row turns DOWN at both
     * ends, alt carries the left drop and subIndex the right rise, with LINEs between. Example: vU
     * 3 and row 6 with one empty branch row give alt 2, subIndex 6, and row 1 gets an up-turning
     * V_LINE at 2, LINEs at 3 to 5 and an up-turning LINE at 6.
     */
    private void joinSubRungs(int vU, int row) {
        int yY = 1;

        int qL = subRungs.size;
        boolean multi = false;

        int lG;


        int subIndex;
        int alt;

        // multi means the branch starts after column 1 and needs a drop from the main row at
        // column vU - 1; a branch starting at column 1 hangs off the rail instead.
        if (vU > 1) {
            multi = true;
        }

        // alt is the column just left of the branch start, where the left drop runs.
        alt = vU - 1;

        // subIndex is the end column where the branch rises back to the main row; a one-column
        // branch rises at vU.
        if (row != -1)
            subIndex = row;
        else
            subIndex = vU;

        // Found with the same range that appendRungIfNeeded checked just before, so a row with
        // room is expected to exist.
        lG = findRungContaining(vU, row);

        // dragRung is the row the drag started on, which updateLayout only ever sets to 0.
        subRungs.get(dragRung).subBlocks.get(subIndex).setOrientation(LandSpace.SubBlockOrientationType.DOWN);
        if (multi) {
            subRungs.get(dragRung).subBlocks.get(alt).setOrientation(LandSpace.SubBlockOrientationType.DOWN);
        }


        // Left drop in the branch row. An existing LINE is kept. Otherwise it becomes a vertical
        // wire that passes through (NORMAL) when the row below has a LINE there, and ends UP when
        // it does not.
        if (multi) {

            if (subRungs.get(lG).subBlocks.get(alt).getLineObj().equals(LandSpace.SubLineObj.LINE)) {

            } else {
                if (lG + 1 < qL) {
                    if (subRungs.get(lG + 1).subBlocks.get(alt).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                        subRungs.get(lG).subBlocks.get(alt).setLine(LandSpace.SubLineObj.V_LINE, LandSpace.SubBlockOrientationType.NORMAL);
                    } else {
                        subRungs.get(lG).subBlocks.get(alt).setLine(LandSpace.SubLineObj.V_LINE, LandSpace.SubBlockOrientationType.UP);

                    }
                } else {
                    subRungs.get(lG).subBlocks.get(alt).setLine(LandSpace.SubLineObj.V_LINE, LandSpace.SubBlockOrientationType.UP);
                }

            }
        }

        //Target connector. Check if down connector needed.
        if (lG + 1 < qL) {
            if (subRungs.get(lG + 1).subBlocks.get(subIndex).getLineObj().equals(LandSpace.SubLineObj.V_LINE)) {
                // CENTER keeps the vertical wire going to the vertical wire in the row below; UP
                // ends the rise in this row.
                subRungs.get(lG).subBlocks.get(subIndex).setLine(LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.CENTER);

            } else {

                subRungs.get(lG).subBlocks.get(subIndex).setLine(LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.UP);
            }
        } else {
            subRungs.get(lG).subBlocks.get(subIndex).setLine(LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.UP);
        }

        // When a branch row lies above lG, its cells at the drop columns are set so the wire
        // passes through: a LINE turns CENTER, and anything else at alt is oriented NORMAL.
        if (lG > 1) {

            if (subRungs.get(lG - 1).subBlocks.get(alt).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                subRungs.get(lG - 1).subBlocks.get(alt).setOrientation(LandSpace.SubBlockOrientationType.CENTER);


            } else {
                subRungs.get(lG - 1).subBlocks.get(alt).setOrientation(LandSpace.SubBlockOrientationType.NORMAL);


            }

            if (multi) {
                if (subRungs.get(lG - 1).subBlocks.get(subIndex).getLineObj() == LandSpace.SubLineObj.LINE) {
                    subRungs.get(lG - 1).subBlocks.get(subIndex).setOrientation(LandSpace.SubBlockOrientationType.CENTER);
                }
            }
        }

        // With a row below lG, cells whose vertical wire continues downward get CENTER or NORMAL
        // instead of ending here.
        if (lG + 1 < qL) {
            if (multi) {
                if (subRungs.get(lG + 1).subBlocks.get(subIndex).getLineObj() == LandSpace.SubLineObj.V_LINE) {
                    subRungs.get(lG).subBlocks.get(subIndex).setOrientation(LandSpace.SubBlockOrientationType.CENTER);

                }
            }

            if (subRungs.get(lG + 1).subBlocks.get(alt).getLineObj() == LandSpace.SubLineObj.V_LINE) {
                if (subRungs.get(lG).subBlocks.get(alt).getLineObj() != LandSpace.SubLineObj.LINE) {
                    subRungs.get(lG).subBlocks.get(alt).setOrientation(LandSpace.SubBlockOrientationType.NORMAL);

                }
            }
        }

        // Cells strictly between the drop and the rise become plain horizontal lines. Example: alt
        // 2 and subIndex 6 fill columns 3, 4 and 5.
        if (subIndex - alt > 1) {

            for (int xX = alt + 1; xX < subIndex; xX++) {
                subRungs.get(lG).subBlocks.get(xX).setLine(LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL);

            }
        }


        // Every row from 1 to lG - 1 is crossed by the vertical wires. Empty cells become
        // pass-through V_LINEs, existing V_LINEs go NORMAL, and LINEs go CENTER to show the
        // crossing.
        for (yY = 1; yY < lG; yY++) {

            if (multi) {
                if (subRungs.get(yY).subBlocks.get(alt).getLineObj() == LandSpace.SubLineObj.NOTHING) {
                    subRungs.get(yY).subBlocks.get(alt).setLine(LandSpace.SubLineObj.V_LINE, LandSpace.SubBlockOrientationType.NORMAL);

                } else if (subRungs.get(yY).subBlocks.get(alt).getLineObj() == LandSpace.SubLineObj.V_LINE) {
                    if (subRungs.get(yY).subBlocks.get(alt).getOrientation() != LandSpace.SubBlockOrientationType.NORMAL) {
                        subRungs.get(yY).subBlocks.get(alt).setOrientation(LandSpace.SubBlockOrientationType.NORMAL);

                    }
                } else if (subRungs.get(yY).subBlocks.get(alt).getLineObj() == LandSpace.SubLineObj.LINE) {
                    if (subRungs.get(yY).subBlocks.get(alt).getOrientation() != LandSpace.SubBlockOrientationType.CENTER) {
                        subRungs.get(yY).subBlocks.get(alt).setOrientation(LandSpace.SubBlockOrientationType.CENTER);

                    }
                }
            }

            if (subRungs.get(yY).subBlocks.get(subIndex).getLineObj() == LandSpace.SubLineObj.NOTHING) {
                subRungs.get(yY).subBlocks.get(subIndex).setLine(LandSpace.SubLineObj.V_LINE, LandSpace.SubBlockOrientationType.NORMAL);

            } else if (subRungs.get(yY).subBlocks.get(subIndex).getLineObj() == LandSpace.SubLineObj.V_LINE) {
                if (subRungs.get(yY).subBlocks.get(subIndex).getOrientation() != LandSpace.SubBlockOrientationType.NORMAL) {
                    subRungs.get(yY).subBlocks.get(subIndex).setOrientation(LandSpace.SubBlockOrientationType.NORMAL);

                }
            } else if (subRungs.get(yY).subBlocks.get(subIndex).getLineObj() == LandSpace.SubLineObj.LINE) {
                if (subRungs.get(yY).subBlocks.get(subIndex).getOrientation() != LandSpace.SubBlockOrientationType.CENTER) {
                    subRungs.get(yY).subBlocks.get(subIndex).setOrientation(LandSpace.SubBlockOrientationType.CENTER);

                }
            }
        }

        // The span enters the selection only once, but each call adds a rungRanges entry recording
        // the row lG it was drawn in.
        if (!data.contains(vU, row)) {
            data.add(vU, row);
            data.select(vU, row);
        }
        data.rungRanges.add(vU, row, lG);
    }

    /**
     * Operand for an NC contact: MicroPython gets " (not x)", and every other target gets " !x".
     */
    private String negateWord(String word) {
        switch (LandSpace.targetLanguage) {
            case MICROPYTHON:
                return " (not " + word + ")";
            default:
                return " !" + word;
        }
    }

    /**
     * Generates code for the rung in LandSpace.targetLanguage. A function named
     * rungR<lGT>r<lGTNum> is appended to LandSpace.functionCode, with a prototype in
     * LandSpace.prototypeCode for Arduino, and the statement that calls it is returned. The body
     * reads each contact address once, builds the logic as a chain of e0, e1 and so on ending in
     * eF, then writes eF to each output. Branches are handled as in evaluateLogic: OR at join
     * columns and the current main expression as an AND prefix at split columns.
     */
    @Override
    public String describeValue(int lGT, int lGTNum, float lGTValue) {
        StringBuilder lineCode = new StringBuilder(), tmpCode = new StringBuilder();

        int qL, xX, lG;


        int pC = 0;

        // usedEntries and addressCodes grow together, one entry per distinct (file code, column,
        // row) key, so index i of both describes the same variable read.
        Array<Vector3> usedEntries = new Array<>();
        Array<String> codeLines = new Array<>();

        Array<String> addressCodes = new Array<>();
        // snippetCodes and vIndex are parallel: entry i is a branch's code and the column where it
        // rejoins the main row. They stay aligned because both are appended in the same branch
        // order.
        Array<String> snippetCodes = new Array<>();

        Array<Vector3> subBlock = new Array<>();

        Array<Integer> vIndex = new Array<>();

        qL = data.rungRanges.starts.size;

        if (qL > 0) {
            for (lG = 0; lG < qL; lG++) {
                // First come the branches starting at column 1. Their snippets carry no main-row
                // prefix because they start at the rail.
                if (data.rungRanges.starts.get(lG).equals(1)) {
                    if (data.rungRanges.ends.get(lG).equals(-1)) {

                        if (data.rungRanges.starts.get(lG).equals(1)) {
                            subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.starts.get(lG), data.rungRanges.rows.get(lG)));
                            vIndex.add(data.rungRanges.starts.get(lG));
                        }

                    } else {
                        subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.ends.get(lG), data.rungRanges.rows.get(lG)));
                        // vIndex records the join column: the end, or the start for a one-column
                        // branch.
                        vIndex.add(data.rungRanges.ends.get(lG));
                    }
                }
            }

            if (subBlock.size > 0) {
                for (int vU = 0; vU < subBlock.size; vU++) {

                    StringBuilder vBuild = new StringBuilder();

                    // Contacts in the branch are ANDed left to right; every other kind of cell
                    // adds nothing to the expression.
                    for (xX = (int) subBlock.get(vU).x; xX <= (int) subBlock.get(vU).y; xX++) {
                        boolean fOk = false;

                        switch (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).subObj) {
                            case NO:
                            case NC:
                            case RISING:
                            case FALLING: {
                                fOk = true;
                                break;
                            }
                            default: {

                            }
                        }

                        if (fOk) {

                            // The address comes from the element's own fileType, column and row
                            // fields, not from its grid position.
                            LandSpace.TypeFile tF = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).fileType;

                            char fileIndicator = LadderLogic.toFileLetter(tF);
                            int fC = LadderLogic.toFileCode(tF);
                            int fColumn = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).column;
                            int fRow = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).row;

                            boolean buildFlag = false;


                            switch (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(xX).subObj) {
                                case NO: {

                                    // The first sighting of an address adds a read; later
                                    // sightings reuse the same variable name.
                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    // Variable name: the file letter followed by the address
                                    // column, an underscore and the address row. Example: column 4
                                    // and row 5 give the letter followed by 4_5.
                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow;

                                    if (buildFlag)
                                        addressCodes.add(addressWord);

                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");

                                    vBuild.append(" " + addressWord);

                                    break;
                                }
                                case NC: {

                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow;

                                    if (buildFlag)
                                        addressCodes.add(addressWord);

                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");

                                    vBuild.append(negateWord(addressWord));

                                    break;
                                }
                                case RISING: {
                                    // Edge contacts use a separate slot code and a name suffix, rs
                                    // or fl, so a rising contact and a plain one on the same
                                    // address become two variables.
                                    fC = LadderLogic.getSlotCode(fC, true);

                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow + "rs";

                                    if (buildFlag)
                                        addressCodes.add(addressWord);

                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");


                                    vBuild.append(" " + addressWord);

                                    break;
                                }
                                case FALLING: {
                                    fC = LadderLogic.getSlotCode(fC, false);

                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow + "fl";


                                    if (buildFlag)
                                        addressCodes.add(addressWord);


                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");

                                    vBuild.append(" " + addressWord);

                                    break;
                                }
                            }


                        }


                    }

                    // Each branch is wrapped in parentheses. A branch without contacts stores "",
                    // which the join treats as true. Example: contact a and NC contact b give "( a
                    // & !b)" for Arduino.
                    if (vBuild.length() != 0) {
                        vBuild.insert(0, "(");

                        snippetCodes.add(vBuild.append(")").toString());
                    } else
                        snippetCodes.add("");

                }
            }
        }

        // vBuild now holds the main-row expression. oldPrefix is the name of the last emitted eN,
        // and cMatch the column at which it was emitted.
        StringBuilder vBuild = new StringBuilder();

        String oldPrefix = "";

        int cMatch = -1;


        // Example for Arduino: NO contact a on the main row at column 1, and a branch on row 1
        // from column 1 to 2 holding NO contact b. The snippet is "( b)" with join column 2.
        // vBuild is " a" after column 1; at column 2 it becomes "( a) | ( b)", emitted as "bool e0
        // = ( a) | ( b);", and the last line is "bool eF =  e0;".
        for (xX = 1; xX < 13; xX++) {
            boolean fOk = false;

            switch (subRungs.get(0).subBlocks.get(xX).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING: {
                    fOk = true;
                    break;
                }
                default: {

                }
            }

            if (fOk) {

                LandSpace.TypeFile tF = subRungs.get(0).subBlocks.get(xX).fileType;

                char fileIndicator = LadderLogic.toFileLetter(tF);
                int fC = LadderLogic.toFileCode(tF);
                int fColumn = subRungs.get(0).subBlocks.get(xX).column;
                int fRow = subRungs.get(0).subBlocks.get(xX).row;

                boolean buildFlag = false;


                switch (subRungs.get(0).subBlocks.get(xX).subObj) {
                    case NO: {

                        if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                            usedEntries.add(new Vector3(fC, fColumn, fRow));
                            buildFlag = true;
                        }

                        String addressWord = String.valueOf(fileIndicator);

                        addressWord = addressWord + fColumn + "_" + fRow;

                        if (buildFlag)
                            addressCodes.add(addressWord);

                        if (vBuild.length() > 0)
                            vBuild.append(" &");

                        vBuild.append(" " + addressWord);

                        break;
                    }
                    case NC: {

                        if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                            usedEntries.add(new Vector3(fC, fColumn, fRow));
                            buildFlag = true;
                        }

                        String addressWord = String.valueOf(fileIndicator);

                        addressWord = addressWord + fColumn + "_" + fRow;

                        if (buildFlag)
                            addressCodes.add(addressWord);

                        if (vBuild.length() > 0)
                            vBuild.append(" &");


                        vBuild.append(negateWord(addressWord));

                        break;
                    }
                    case RISING: {
                        fC = LadderLogic.getSlotCode(fC, true);

                        if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                            usedEntries.add(new Vector3(fC, fColumn, fRow));
                            buildFlag = true;
                        }

                        String addressWord = String.valueOf(fileIndicator);

                        addressWord = addressWord + fColumn + "_" + fRow + "rs";

                        if (buildFlag)
                            addressCodes.add(addressWord);

                        if (vBuild.length() > 0)
                            vBuild.append(" &");


                        vBuild.append(" " + addressWord);

                        break;
                    }
                    case FALLING: {
                        fC = LadderLogic.getSlotCode(fC, false);

                        if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                            usedEntries.add(new Vector3(fC, fColumn, fRow));
                            buildFlag = true;
                        }

                        String addressWord = String.valueOf(fileIndicator);

                        addressWord = addressWord + fColumn + "_" + fRow + "fl";


                        if (buildFlag)
                            addressCodes.add(addressWord);

                        if (vBuild.length() > 0)
                            vBuild.append(" &");

                        vBuild.append(" " + addressWord);

                        break;
                    }
                }


            }


            int vQty = vIndex.size;

            // Join the branches that end at this column with OR.
            if (vQty > 0) {
                boolean written = false;

                for (int eO = 0; eO < vQty; eO++) {

                    // A branch rejoins here. The main side is parenthesised once, or written as
                    // true when empty, and each joining snippet is ORed on after it.
                    if (vIndex.get(eO).intValue() == xX) {

                        if (!written) {
                            if (vBuild.toString().isEmpty()) {
                                // A branch that rejoins with nothing before it on the main rung:
                                // the main side of the OR is written as true.
                                switch (LandSpace.targetLanguage) {
                                    case ARDUINO: {
                                        vBuild.append(" true");
                                        break;
                                    }
                                    case MICROPYTHON: {
                                        vBuild.append(" True");
                                        break;
                                    }
                                }
                            } else {

                                vBuild.insert(0, "(");

                                vBuild.append(")");
                            }
                        }

                        written = true;

                        String aCode = snippetCodes.get(eO);

                        vBuild.append(" |");

                        // An empty snippet comes from a branch without contacts, which conducts,
                        // so it contributes true.
                        if (aCode.isEmpty()) {
                            switch (LandSpace.targetLanguage) {
                                case ARDUINO: {
                                    vBuild.append(" true");
                                    break;
                                }
                                case MICROPYTHON: {
                                    vBuild.append(" True");
                                    break;
                                }
                            }

                            written = true;

                        } else {
                            vBuild.append(" " + aCode);

                        }
                    }
                }

                // The rejoin result is stored in e<pC>, and the main expression restarts from that
                // name. Example: with pC 0, " (c2_1) | (c3_2)" becomes "bool e0 =  (c2_1) | (c3_2);",
                // and vBuild becomes " e0".
                if (written) {
                    switch (LandSpace.targetLanguage) {
                        case ARDUINO: {
                            vBuild.insert(0, "bool e" + pC + " = ");
                            vBuild.append(";");

                            break;
                        }
                        case MICROPYTHON: {
                            vBuild.insert(0, "e" + pC + " = ");
                            break;
                        }
                    }

                    String eLine = vBuild.toString();

                    codeLines.add(eLine);


                    vBuild = new StringBuilder();

                    vBuild.append(" e" + pC);

                    oldPrefix = "e" + pC;

                    pC++;
                    cMatch = xX;


                }
            }

            // Collects the branches that start at the next column. Their join columns go into
            // vIndex in the same order their snippets are added below.
            subBlock.clear();

            if (qL > 0) {
                if (xX + 1 < 13) {

                    for (lG = 0; lG < qL; lG++) {
                        if (data.rungRanges.starts.get(lG).equals(xX + 1)) {

                            if (data.rungRanges.ends.get(lG).equals(-1)) {

                                if (data.rungRanges.starts.get(lG).equals(xX + 1)) {
                                    subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.starts.get(lG), data.rungRanges.rows.get(lG)));
                                    vIndex.add(data.rungRanges.starts.get(lG));
                                }

                            } else {
                                subBlock.add(new Vector3(data.rungRanges.starts.get(lG), data.rungRanges.ends.get(lG), data.rungRanges.rows.get(lG)));
                                vIndex.add(data.rungRanges.ends.get(lG));
                            }
                        }
                    }
                }
            }

            // Branches starting at the next column continue from the current expression.
            if (subBlock.size > 0) {

                // Before splitting, the current expression is saved as eN so the branches can
                // start from it. This is skipped when it was just saved at this column or is
                // empty.
                boolean written = true;

                if (cMatch > -1) {
                    if (xX == cMatch)
                        written = false;
                }

                if (vBuild.toString().isEmpty())
                    written = false;


                if (written) {
                    switch (LandSpace.targetLanguage) {
                        case ARDUINO: {
                            vBuild.insert(0, "bool e" + pC + " = ");
                            vBuild.append(";");

                            break;
                        }
                        case MICROPYTHON: {
                            vBuild.insert(0, "e" + pC + " = ");
                            break;
                        }
                    }

                    String eLine = vBuild.toString();

                    codeLines.add(eLine);


                    vBuild = new StringBuilder();

                    vBuild.append(" e" + pC);

                    oldPrefix = "e" + pC;

                    pC++;
                    cMatch = xX;


                }


                // Each branch snippet is built fresh, and oldPrefix is written before its first
                // cell, contact or not. Example from the existing note: prefix e0 and contact c4_5
                // give "(e0 & c4_5)".
                for (int vU = 0; vU < subBlock.size; vU++) {

                    vBuild = new StringBuilder();

                    for (int mF = (int) subBlock.get(vU).x; mF <= (int) subBlock.get(vU).y; mF++) {
                        boolean fOk2 = false;

                        switch (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).subObj) {
                            case NO:
                            case NC:
                            case RISING:
                            case FALLING: {
                                fOk2 = true;
                                // Every branch snippet starts with the current prefix, so it is
                                // ANDed with the main rung state at the split. Example: prefix e0
                                // and contact c4_5 give "(e0 & c4_5)".
                                if (vBuild.length() == 0)
                                    vBuild.append(oldPrefix);

                                break;
                            }
                            default: {

                                if (vBuild.length() == 0)
                                    vBuild.append(oldPrefix);

                            }
                        }

                        if (fOk2) {

                            boolean buildFlag = false;

                            LandSpace.TypeFile tF = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).fileType;

                            char fileIndicator = LadderLogic.toFileLetter(tF);
                            int fC = LadderLogic.toFileCode(tF);
                            int fColumn = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).column;
                            int fRow = subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).row;

                            switch (subRungs.get((int) subBlock.get(vU).z).subBlocks.get(mF).subObj) {
                                case NO: {

                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow;

                                    if (buildFlag)
                                        addressCodes.add(addressWord);

                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");

                                    vBuild.append(" " + addressWord);

                                    break;
                                }
                                case NC: {

                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow;

                                    if (buildFlag)
                                        addressCodes.add(addressWord);

                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");


                                    vBuild.append(negateWord(addressWord));

                                    break;
                                }
                                case RISING: {
                                    fC = LadderLogic.getSlotCode(fC, true);

                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow + "rs";

                                    if (buildFlag)
                                        addressCodes.add(addressWord);

                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");


                                    vBuild.append(" " + addressWord);

                                    break;
                                }
                                case FALLING: {
                                    fC = LadderLogic.getSlotCode(fC, false);

                                    if (isUnique(usedEntries, new Vector3(fC, fColumn, fRow))) {
                                        usedEntries.add(new Vector3(fC, fColumn, fRow));
                                        buildFlag = true;
                                    }

                                    String addressWord = String.valueOf(fileIndicator);

                                    addressWord = addressWord + fColumn + "_" + fRow + "fl";


                                    if (buildFlag)
                                        addressCodes.add(addressWord);


                                    if (vBuild.length() > 0)
                                        vBuild.append(" &");

                                    vBuild.append(" " + addressWord);

                                    break;
                                }
                            }


                        }


                    }


                    vBuild.insert(0, "(");
                    vBuild.append(")");

                    snippetCodes.add(vBuild.toString());

                }

                // After the split the main row continues from oldPrefix, so later contacts are
                // ANDed onto the saved value.
                vBuild = new StringBuilder();
                vBuild.append(oldPrefix);

            }

        }


        // eF is the whole rung result. With no contacts anywhere it is the literal true.
        if (vBuild.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    vBuild.insert(0, "bool eF = ");
                    vBuild.append(";");

                    break;
                }
                case MICROPYTHON: {
                    vBuild.insert(0, "eF = ");
                    break;
                }
            }

            String eLine = vBuild.toString();

            codeLines.add(eLine);


        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    vBuild.append("bool eF = true;");

                    break;
                }
                case MICROPYTHON: {
                    vBuild.insert(0, "eF = True");
                    break;
                }
            }

            String eLine = vBuild.toString();

            codeLines.add(eLine);

        }

        // Arduino emits the function and its prototype, and the returned call is guarded by
        // if(!inJump). MicroPython emits a def and a bare call.
        switch (LandSpace.targetLanguage) {
            case ARDUINO: {
                lineCode.append("void rungR" + lGT + "r" + lGTNum + "(){");
                LandSpace.prototypeCode.append("void rungR" + lGT + "r" + lGTNum + "();");
                LandSpace.prototypeCode.append("\n");

                tmpCode.append("\t");
                tmpCode.append("if(!inJump)");
                tmpCode.append("\n");
                tmpCode.append("\t");
                tmpCode.append("\t");
                tmpCode.append("\t");
                tmpCode.append("rungR" + lGT + "r" + lGTNum + "();");

                break;
            }
            case MICROPYTHON: {
                lineCode.append("def rungR" + lGT + "r" + lGTNum + "():");
                tmpCode.append("rungR" + lGT + "r" + lGTNum + "()");

                break;
            }
        }

        lineCode.append(" \n");
        lineCode.append(" \n");

        // One getBitWord read per distinct address, using the key fields in the order they are
        // stored in usedEntries and assigned to the matching name in addressCodes.
        qL = usedEntries.size;

        // Read each referenced bit once.
        if (qL > 0) {
            for (xX = 0; xX < qL; xX++) {
                int fSize = (int) usedEntries.get(xX).x;
                int fColumn = (int) usedEntries.get(xX).y;
                int fFile = (int) usedEntries.get(xX).z;

                lineCode.append(" \t");


                switch (LandSpace.targetLanguage) {
                    case ARDUINO: {
                        lineCode.append("bool " + addressCodes.get(xX) + " = getBitWord(" + fSize + ", " + fColumn + ", " + fFile + ");");

                        break;
                    }
                    case MICROPYTHON: {
                        lineCode.append(addressCodes.get(xX) + " = getBitWord(" + fSize + ", " + fColumn + ", " + fFile + ")");

                        break;
                    }
                }

                lineCode.append(" \n");
            }
        }

        String aCode = " ";

        qL = codeLines.size;

        // Append the logic expressions.
        if (qL > 0) {
            for (xX = 0; xX < qL; xX++) {
                aCode = codeLines.get(xX);

                lineCode.append(" \t");
                lineCode.append(aCode);
                lineCode.append(" \n");
            }
        }

        // Column 13 of each row gets the same eF. COIL writes it and NEGATE_COIL writes its
        // negation; LATCH sets the bit to true and UNLATCH sets it to false, both only when eF
        // holds.
        qL = subRungs.size;

        if (qL > 0) {
            for (xX = 0; xX < qL; xX++) {
                boolean buildFlag = false;

                switch (subRungs.get(xX).subBlocks.get(13).subObj) {
                    case COIL:
                    case NEGATE_COIL:
                    case LATCH:
                    case UNLATCH: {
                        buildFlag = true;

                        break;
                    }
                    default: {

                    }
                }

                if (buildFlag) {
                    LandSpace.TypeFile tF = subRungs.get(xX).subBlocks.get(13).fileType;
                    int fC = LadderLogic.toFileCode(tF);
                    int fColumn = subRungs.get(xX).subBlocks.get(13).column;
                    int fRow = subRungs.get(xX).subBlocks.get(13).row;

                    lineCode.append(" \t");


                    switch (subRungs.get(xX).subBlocks.get(13).subObj) {
                        case COIL: {
                            switch (LandSpace.targetLanguage) {
                                case ARDUINO: {
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", eF);");
                                    break;
                                }
                                case MICROPYTHON: {
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", eF)");
                                    break;
                                }
                            }
                            break;
                        }
                        case NEGATE_COIL: {
                            switch (LandSpace.targetLanguage) {
                                case ARDUINO: {
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", !eF);");
                                    break;
                                }
                                case MICROPYTHON: {
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", not eF)");
                                    break;
                                }
                            }
                            break;
                        }
                        case LATCH: {
                            switch (LandSpace.targetLanguage) {
                                case ARDUINO: {
                                    lineCode.append("if(eF)");
                                    lineCode.append(" \n");
                                    lineCode.append(" \t");
                                    lineCode.append(" \t");
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", true);");
                                    break;
                                }
                                case MICROPYTHON: {
                                    lineCode.append("if (eF):");
                                    lineCode.append(" \n");
                                    lineCode.append(" \t");
                                    lineCode.append(" \t");
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", True)");
                                    break;
                                }
                            }
                            break;
                        }
                        case UNLATCH: {
                            switch (LandSpace.targetLanguage) {
                                case ARDUINO: {
                                    lineCode.append("if(eF)");
                                    lineCode.append(" \n");
                                    lineCode.append(" \t");
                                    lineCode.append(" \t");
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", false);");
                                    break;
                                }
                                case MICROPYTHON: {
                                    lineCode.append("if (eF):");
                                    lineCode.append(" \n");
                                    lineCode.append(" \t");
                                    lineCode.append(" \t");
                                    lineCode.append("setBitWord(" + fC + ", " + fColumn + ", " + fRow + ", False)");
                                    break;
                                }
                            }
                            break;
                        }
                    }

                    lineCode.append(" \n");
                }
            }
        }

        // Only Arduino closes the function with a brace; the MicroPython body ends by indentation.
        switch (LandSpace.targetLanguage) {
            case ARDUINO: {
                lineCode.append("}");
                break;
            }
        }


        lineCode.append(" \n");


        // The function text is appended to the shared LandSpace.functionCode, so each call adds
        // another copy.
        LandSpace.functionCode.append(lineCode.toString());

        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");


        return tmpCode.toString();
    }

    /**
     * Returns the name tag of cell row in branch row lGT.
     */
    @Override
    public String formatLabel(int lGT, int row, int zD) {
        return subRungs.get(lGT).getNameTag(row);
    }

    /**
     * Handles pointer input for this rung and resets cell state first. In ADD mode it places a
     * contact, places a coil, or tracks a branch drag on the main row. Outside ADD mode it
     * finishes a pending drag by creating the branch. While a drag is active, it marks the span
     * under the pointer as valid or invalid.
     */
    @Override
    public void updateLayout(float scrollY, boolean gateCheck, float x, float y, int regionIndex, boolean cellTouched) {

        // Rail power follows the menu mode each time a cell is touched.
        if (cellTouched) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION))
                setPowerFlow(true);
            else
                setPowerFlow(false);
        }

        int qL;

        // Every row's cells are reset before new edit state is applied.
        for (RungLine lG : subRungs) {
            lG.resetSubBlocks();
        }

        // postEditAction keeps ADD even after editAction is switched to IDLE below.
        if (LandSpace.editAction == LandSpace.EditAction.ADD) {
            LandSpace.postEditAction = LandSpace.editAction;

            if (isPlacementTool()) {
                // Another rung's drag blocks placement here, but this rung continues while it is
                // the one that was pressed.
                if (LandSpace.subRungDragging != true || wasPressed) {
                    // x must lie between 0.6 and dragLimit, and y within the rung's height of
                    // scaleFactor per row above startPosition.y. Example: with scaleFactor 1 and
                    // three rows, y from startPosition.y up to, but not including, startPosition.y
                    // + 3 is accepted.
                    if (gateCheck && x < dragLimit && x > 0.6f && y >= startPosition.y && y < startPosition.y + LandSpace.scaleFactor * subBlockCount) {
                        int i = indexAtY(x);
                        int indexClicked = subBlockIndexAt(y);

                        if (i > -1 && indexClicked > -1) {
                            if (subRungMode) {
                                //Check if first row.
                                if (!LandSpace.editLocked) {
                                    // A branch drag can start only on the main row. The first
                                    // press fixes startColumn and dragRung for the whole drag.
                                    if (indexClicked == 0) {
                                        if (!wasPressed) {
                                            startColumn = i;
                                            dragRung = indexClicked;
                                            wasPressed = true;
                                        }
                                        dragActive = true;
                                        LandSpace.subRungDragging = true;
                                    }
                                }
                            } else if (isContact) {

                                // A contact goes only onto an empty cell that carries a horizontal
                                // line, as an INPUT with address 0, 0. A click on any empty cell
                                // ends the ADD action, whether or not a contact was placed.
                                if (subRungs.get(indexClicked).subBlocks.get(i).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                                    if (subRungs.get(indexClicked).subBlocks.get(i).getLineObj() == LandSpace.SubLineObj.LINE) {
                                        subRungs.get(indexClicked).subBlocks.get(i).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);

                                        LandSpace.placedTool = LandSpace.selectedTool;
                                        LandSpace.selectedLine = regionIndex;
                                        LandSpace.placedLine = indexClicked;
                                        LandSpace.placedColumn = i;
                                    }

                                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                                    LandSpace.layoutChanged = true;
                                }
                            } else {
                                // Coils go into a branch row: appendEmptySubRung makes sure an
                                // empty one exists, then startCoilPlacement fills column 13 and
                                // draws the drop.
                                if (!LandSpace.editLocked) {
                                    appendEmptySubRung();
                                    startCoilPlacement(regionIndex);
                                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                                    LandSpace.layoutChanged = true;


                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Outside ADD mode the press state is dropped, and an active drag ends here.
            wasPressed = false;

            if (dragActive) {
                dragActive = false;

                // fAr is the first marked cell of the drag row, and fB the last marked one after
                // it, or -1 when only one cell is marked. Example: marks on cells 3 to 6 give fAr
                // 3 and fB 6.
                int fAr = -1, fB = -1;


                int yY = 0;
                for (LadderElementSprite e : subRungs.get(dragRung).subBlocks) {
                    if (fAr == -1) {
                        if (e.isMarked()) {
                            fAr = yY;
                        }
                    } else {
                        if (e.isMarked()) {
                            fB = yY;
                        }
                    }
                    yY++;
                }


                // Marks are cleared before the branch is built, so no drag feedback is left
                // behind.
                for (LadderElementSprite e : subRungs.get(dragRung).subBlocks) {
                    e.clearMark();
                }


                // A branch is created only when something was marked; a row with room is ensured
                // before joinSubRungs draws it.
                if (fAr != -1) {
                    appendRungIfNeeded(fAr, fB);
                    joinSubRungs(fAr, fB);


                }

                LandSpace.layoutChanged = true;
            }
        }

        // Live feedback while the drag is held.
        if (dragActive) {
            qL = subRungs.get(dragRung).subBlocks.size;

            if (qL > 0) {
                float firstLeft, firstRight;

                // The pointer column is clamped. A pointer at or left of the first cell's right
                // edge counts as column 1, and one at or right of the last cell's left edge counts
                // as column 12. Anything else goes through indexAtY.
                firstLeft = subRungs.get(dragRung).subBlocks.get(0).getX();
                firstLeft -= LandSpace.scaleFactor * 0.5f;

                firstRight = firstLeft + LandSpace.scaleFactor;

                float lastLeft;

                lastLeft = subRungs.get(dragRung).subBlocks.get(qL - 1).getX();
                lastLeft -= LandSpace.scaleFactor * 0.5f;

                int xX, lG;

                if (x <= firstRight)
                    xX = 1;
                else {
                    if (x >= lastLeft)
                        xX = 12;
                    else
                        xX = indexAtY(x);
                }

                // Orders the span so that xX is its start and lG its end, with lG -1 while the
                // pointer is still on the start column. Example: start 3 with the pointer at 7
                // gives 3..7; with the pointer at 2 it gives 2..3.
                if (xX > startColumn) {
                    lG = xX;
                    xX = startColumn;
                } else if (xX < startColumn) {
                    lG = startColumn;
                } else {
                    lG = -1;
                }

                if (xX != -1) {
                    // Marks on cells 1..qL-2 are cleared before new ones are set, so only the
                    // current span is marked.
                    for (int yY = 1; yY < qL - 1; yY++) {
                        subRungs.get(dragRung).subBlocks.get(yY).clearMark();
                    }
                    // A span that already exists is valid unless hasConflict reports one; a new
                    // span is valid when canPlace accepts it.
                    if (data.contains(xX, lG)) {
                        if (data.hasConflict()) {

                            if (lG == -1) {
                                subRungs.get(dragRung).subBlocks.get(xX).markInvalid();
                            } else {
                                for (int qL2 = xX; qL2 <= lG; qL2++) {
                                    subRungs.get(dragRung).subBlocks.get(qL2).markInvalid();
                                }
                            }
                        } else {

                            if (lG == -1) {
                                subRungs.get(dragRung).subBlocks.get(xX).markValid();
                            } else {
                                for (int qL2 = xX; qL2 <= lG; qL2++) {
                                    subRungs.get(dragRung).subBlocks.get(qL2).markValid();
                                }
                            }

                        }

                    } else {
                        if (lG != -1) {
                            if (data.canPlace(xX, lG)) {
                                for (int qL2 = xX; qL2 <= lG; qL2++) {
                                    subRungs.get(dragRung).subBlocks.get(qL2).markValid();
                                }
                            } else {
                                for (int qL2 = xX; qL2 <= lG; qL2++) {
                                    subRungs.get(dragRung).subBlocks.get(qL2).markInvalid();
                                }

                            }
                        } else {
                            if (data.canPlace(xX, lG)) {

                                subRungs.get(dragRung).subBlocks.get(xX).markValid();
                            } else {

                                subRungs.get(dragRung).subBlocks.get(xX).markInvalid();
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * For any index other than 0, the cell at that index in row regionIndex is reset.
     */
    @Override
    public void isConnectable(int regionIndex, int index) {

        // Index 0 applies a pending comment edit instead of activating a cell.
        if (index == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
        } else
            subRungs.get(regionIndex).resetSubBlock(index);

    }

    /**
     * Draws every cell of every row, then the comment background on top of them in comment mode.
     */
    @Override
    public void draw(Batch batch) {

        for (int yY = 0; yY < subRungs.size; yY++) {
            for (LadderElementSprite e : subRungs.get(yY).subBlocks) {
                e.draw(batch);
            }
        }

        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Stores the new placement and repositions each row with its own index, so rows stack in
     * order. The comment background is shifted one scaleFactor to the right of the rung.
     */
    @Override
    public void reposition(Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.baseIndex = baseIndex;

        int qL = subRungs.size;

        if (qL > 0) {
            for (int lG = 0; lG < qL; lG++) {
                subRungs.get(lG).reposition(startPosition, endPosition, lG);
            }
        }


        commentBackground.setPositions(new Vector2(startPosition.x + LandSpace.scaleFactor * 1.0f, startPosition.y), new Vector2(endPosition.x + LandSpace.scaleFactor * 1.0f, endPosition.y));
    }


    /**
     * Returns false for every region; per-cell resets here go through isConnectable.
     */
    @Override
    public boolean resetSubBlock(int regionIndex) {

        return false;
    }

    /**
     * Returns 0 for every region.
     */
    @Override
    public float getStart(int regionIndex) {

        return 0;
    }

    /**
     * Returns the word value that row x reports for cell y.
     */
    @Override
    public int findSubBlock(int x, int y, int index) {

        return subRungs.get(x).getWord(y);
    }

    /**
     * The simulation runs on each setScrollY call unless it is paused.
     */
    @Override
    public void setScrollY(float scrollY) {
        if (!LandSpace.simulationPaused) {
            evaluateLogic();
        }
    }


    /**
     * Deletes the element at column subBlockIndex of row regionIndex through deleteElement, which
     * also reshapes the drop wiring.
     */
    @Override
    public void toggleSubBlock(int regionIndex, int subBlockIndex) {

        deleteElement(regionIndex, subBlockIndex);
    }


    /**
     * Passes every contact and output address in columns 1 to 13 of every row to
     * emitAddressForBoards, together with regionIndex and subBlockIndex.
     */
    @Override
    public void setSubBlockValue(int regionIndex, int subBlockIndex, float value) {
        int qL = subRungs.size;

        if (qL > 0) {
            for (int xX = 0; xX < qL; xX++) {
                for (int qL2 = 1; qL2 < 14; qL2++) {
                    switch (subRungs.get(xX).subBlocks.get(qL2).subObj) {
                        case UNLATCH:
                        case LATCH:
                        case NEGATE_COIL:
                        case COIL:
                        case NO:
                        case NC:
                        case FALLING:
                        case RISING:


                            ArduinoCodeGen.emitAddressForBoards(subRungs.get(xX).subBlocks.get(qL2).fileType, subRungs.get(xX).subBlocks.get(qL2).column, subRungs.get(xX).subBlocks.get(qL2).row, true, regionIndex, subBlockIndex);

                            break;

                        default: {

                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the bit that row regionIndex reports for cell subBlockIndex.
     */
    @Override
    public int countSubBlocks(int regionIndex, int subBlockIndex, int index) {
        return subRungs.get(regionIndex).getBit(subBlockIndex);
    }

    /**
     * Calls activateSubBlock on cell y of row x.
     */
    @Override
    public void removeSubBlock(int x, int y) {
        subRungs.get(x).activateSubBlock(y);
    }

    /**
     * Returns the enabled bit that row regionIndex reports for cell subBlockIndex.
     */
    @Override
    public int getSubBlockState(int regionIndex, int subBlockIndex, int subBlockSubIndex) {
        return subRungs.get(regionIndex).getBitEnabled(subBlockIndex);
    }

    /**
     * Removing a branch goes through rewireCell, which passes regionIndex and subBlockIndex to
     * rungRanges.find.
     */
    @Override
    public void clearSubBlock(int regionIndex, int subBlockIndex) {
        rewireCell(regionIndex, subBlockIndex);
    }

    /**
     * Returns (row, cell) for the first row whose indexContaining hits, or (-1, -1) when no row
     * does.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {

        Vector2 p = new Vector2(-1, -1);

        int qL = subRungs.size;

        if (qL > 0) {
            for (int xX = 0; xX < qL; xX++) {
                float vY = subRungs.get(xX).indexContaining(x, y);

                if (vY != -1) {
                    p.x = xX;
                    p.y = vY;
                    return p;
                }
            }
        }


        return p;
    }

    /**
     * Like getPointAt but uses indexNear. A hit on row 0 while a sub-rung or coil-type object is
     * selected switches LandSpace.selectedObj to RUNG.
     */
    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 p = new Vector2(-1, -1);

        int qL = subRungs.size;

        if (qL > 0) {
            for (int xX = 0; xX < qL; xX++) {
                float vY = subRungs.get(xX).indexNear(x, y);


                if (vY != -1) {
                    p.x = xX;
                    p.y = vY;
                    if (xX == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case NEGATE_COIL:
                            case COIL:
                            case LATCH:
                            case UNLATCH: {
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;


                                break;
                            }
                        }
                    }

                    return p;
                }
            }
        }


        return p;
    }

    /**
     * Gathers hit labels from every row and returns true when any row was hit. The comment label
     * at the pointer is rebuilt whether or not anything was hit.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        rungLabels.clear();

        boolean accept = false;

        int qL = subRungs.size;

        if (qL > 0) {
            for (int xX = 0; xX < qL; xX++) {
                if (subRungs.get(xX).collectHits(x, y)) {
                    accept = true;
                    rungLabels.addAll(subRungs.get(xX).getHits());
                }
            }
        }

        commentLabels.clear();

        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        return accept;
    }

    /**
     * Creates the row list and selection data and adds the main row. subBlockCount is set to 1
     * after that, making it the row count from here on, and the saved count starts equal so
     * isEditable begins false.
     */
    @Override
    protected void initLayout() {
        subRungs = new Array<>();
        data = new LadderSelection();

        wasPressed = false;

        subRungs.add(new RungLine(true, startPosition, endPosition, subBlockCount, region));


        subBlockCount = 1;
        savedRungCount = subBlockCount;
        blockType = LandSpace.SubObj.RUNG;
        lineStyle = LandSpace.Direction.NORMAL;
        rungLabels = new Array<>();
        commentLabels = new Array<>();
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    /**
     * Captures the current row count as the baseline for isEditable.
     */
    @Override
    public void refresh() {
        savedRungCount = subBlockCount;
    }

    /**
     * True once rows were added or removed since the last refresh or restore.
     */
    @Override
    public boolean isEditable() {
        return savedRungCount != subBlockCount;
    }

    /**
     * Snapshots the rung into shared LandSpace fields: placement and text, a save of each row
     * appended to LandSpace.savedRungs, and the selection and range data copied into
     * LandSpace.ladderSelection. onDeselect reads the same fields back.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;


        int qL = subRungs.size;

        if (qL > 0) {

            for (int yY = 0; yY < qL; yY++) {
                LandSpace.savedRungs.add(subRungs.get(yY).toSave());
            }
        }

        LandSpace.ladderSelection.loadEntries(data.startIndexes, data.endIndexes, data.wordFlags, data.marked);
        LandSpace.ladderSelection.copySubRungs(data.subRungs);
        LandSpace.ladderSelection.loadRanges(data.rungRanges.starts, data.rungRanges.ends, data.rungRanges.rows, data.rungRanges.selectedIndex);
    }

    /**
     * Restores the rung from the LandSpace snapshot taken by onSelect: the text, row 0 loaded in
     * place, and each further saved row appended as a new RungLine, followed by the selection and
     * range data.
     */
    @Override
    public void onDeselect() {
        int qL = LandSpace.savedRungs.size;


        setText(LandSpace.savedText);

        if (qL > 0) {
            subRungs.get(0).loadSubBlocks(LandSpace.savedRungs.get(0).subBlockSaves);
        }

        if (qL > 1) {


            // Each appended row is read back by index yY, so the rung is expected to hold only its
            // main row on entry.
            for (int yY = 1; yY < qL; yY++) {
                subRungs.add(new RungLine(false, startPosition, endPosition, subBlockCount, region));
                subRungs.get(yY).loadSubBlocks(LandSpace.savedRungs.get(yY).subBlockSaves);

                subBlockCount++;
            }

            // The restored row count becomes the baseline for isEditable.
            savedRungCount = subBlockCount;
        }


        data.loadEntries(LandSpace.ladderSelection.startIndexes, LandSpace.ladderSelection.endIndexes, LandSpace.ladderSelection.wordFlags, LandSpace.ladderSelection.marked);
        data.copySubRungs(LandSpace.ladderSelection.subRungs);
        data.loadRanges(LandSpace.ladderSelection.rungRanges.starts, LandSpace.ladderSelection.rungRanges.ends, LandSpace.ladderSelection.rungRanges.rows, LandSpace.ladderSelection.rungRanges.selectedIndex);


        // Finally every row refreshes its cells through updateAll.
        clearSubBlocks();
    }

    /**
     * Picks the label list that matches the current display mode.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? commentLabels : rungLabels;
    }

    /**
     * Calls updateAll on every row.
     */
    @Override
    public void clearSubBlocks() {
        int qL = subRungs.size;

        if (qL > 0) {
            for (int yY = 0; yY < qL; yY++) {
                subRungs.get(yY).updateAll();
            }
        }
    }
}
