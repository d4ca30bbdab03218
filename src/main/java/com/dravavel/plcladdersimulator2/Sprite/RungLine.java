/*
 * Builds and manages one ladder-logic rung as a row of fourteen LadderElementSprite cells, indexed
 * by column 0 to 13 and all drawn from one TextureAtlas. The two constructors pick a layout: a
 * plain straight or offset rung, or a branch shape (UP, DOWN, CENTER, ONE_BLOCK) whose four branch
 * pieces sit at columns 8 to 11 or 3 to 6. Once built, callers address cells by index to edit
 * them, move the whole row with reposition, hit-test points through indexContaining, indexNear and
 * collectHits, and test wiring gaps with isRangeEmpty. toSave and loadSubBlocks turn the cells
 * into SubBlockSave records and back, matched by index, so a rung must be rebuilt with the same
 * cell count before its saved state can be loaded.
 */
package com.dravavel.plcladdersimulator2.Sprite;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.SubBlockOrientationType;
import com.dravavel.plcladdersimulator2.LandSpace.SubLineObj;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

/**
 * Several methods index column 13 directly, so the list must keep its fourteen-cell layout;
 * replacing a cell goes through setCell, which keeps every other index in place.
 */
public class RungLine {
    /**
     * Set only by the first constructor; reposition reads it to choose between the flat and the
     * offset geometry, and toSave stores it in the RungLineSave.
     */
    public boolean straight = false;
    /**
     * Position in this list is the rung column: every build puts the INIT_LINE cell at index 0 and
     * the end-of-rung cell at index 13.
     */
    public Array<LadderElementSprite> subBlocks = new Array<>();
    //labeled points of the assigned sub-blocks, filled by collectHits
    private Array<LabeledPoint> hits = new Array<>();

    /**
     * Kept so the rung holds the same atlas that every cell it builds was given.
     */
    TextureAtlas batch;

    /**
     * yOffset is only used by the offset layout; a straight rung places every cell on the row
     * given by the two corners.
     */
    public RungLine(boolean straight, Vector2 topLeftCorner, Vector2 endline, int yOffset, TextureAtlas batch) {
        this.batch = batch;
        this.straight = straight;
        // Branching here means straight is already stored when the build runs, so reposition later
        // matches the layout that was built.
        if (straight)
            buildStraightRung(topLeftCorner,endline,batch);
        else
            buildOffsetRung(topLeftCorner,endline,yOffset,batch);

    }
    /**
     * This constructor never assigns straight, so the field stays false: reposition then moves
     * these rungs with the offset geometry and toSave records them as not straight. isDefault
     * picks the wide layout with the branch at columns 8 to 11; otherwise the branch sits at
     * columns 3 to 6.
     */
    public RungLine(boolean up, boolean down, Vector2 topLeftCorner, Vector2 endline, int yOffset, TextureAtlas batch,boolean latch, boolean negate, boolean isDefault) {
        RungShape shape;
        this.batch = batch;

        // The two flags map to four shapes: up alone gives UP, down alone gives DOWN, neither
        // gives CENTER, and both true give ONE_BLOCK.
        if (up && !down) shape = RungShape.UP;
        else if (down && !up) shape = RungShape.DOWN;
        else if (!up && !down) shape = RungShape.CENTER;
        else shape = RungShape.ONE_BLOCK;

        if (isDefault) buildShapeDirect(shape, topLeftCorner, endline, yOffset, batch,latch,negate);
        else buildShape(shape, topLeftCorner, endline, yOffset, batch,latch,negate);
    }

    /**
     * Only the second constructor chooses one of these; each value has its own case in both build
     * methods.
     */
    enum RungShape{UP,CENTER,DOWN,ONE_BLOCK}

    /**
     * Column 0 has both corners moved down by yOffset cells, while columns 1 to 13 have their top
     * corner raised and their end corner lowered by the same amount. For example, with scaleFactor
     * 40, yOffset 1 and topLeftCorner.y 200, column 0 starts at y 160 and column 1 at y 240.
     */
    private void buildOffsetRung(Vector2 topLeftCorner, Vector2 endline, int yOffset, TextureAtlas batch) {
        subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x, topLeftCorner.y - yOffset * LandSpace.scaleFactor),
                new Vector2(endline.x, endline.y - yOffset * LandSpace.scaleFactor),
                LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                LandSpace.TypeFile.NOTHING, 0, 0, false));
        // The bound of 14 adds columns 1 to 13, thirteen NOTHING cells, which with column 0 gives
        // the full fourteen.
        for (int blockColumn = 1; blockColumn < 14; blockColumn++) {
            subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                    new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                    LandSpace.SubLineObj.NOTHING, LandSpace.SubBlockOrientationType.NORMAL, batch,
                    LandSpace.TypeFile.NOTHING, 0, 0, false));
        }


    }


    /**
     * Lays all fourteen cells on one row, each shifted right by its column times scaleFactor; with
     * scaleFactor 40 and topLeftCorner.x 100, column 3 starts at x 220.
     */
    private void buildStraightRung(Vector2 topLeftCorner, Vector2 endline, TextureAtlas batch) {
        subBlocks.add(new LadderElementSprite(
                topLeftCorner, endline, LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                LandSpace.TypeFile.NOTHING, 0, 0, false));

        // The COMMENT sub-object is set after construction, on the cell just added at index 0.
        subBlocks.get(0).setSubObj(LandSpace.SubObj.COMMENT);



        // Columns 1 to 12 get plain LINE cells; column 13 is added on its own because it carries
        // the output.
        for (int blockColumn = 1; blockColumn < 13; blockColumn++) {
            subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                    new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y),
                    LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                    LandSpace.TypeFile.NOTHING, 0, 0, false));
        }

        // Column 13 is the only cell here created with TypeFile.OUTPUT and the trailing flag true;
        // its x offset is 13 times scaleFactor.
        subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y),
                LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                LandSpace.TypeFile.OUTPUT, 0, 0, true));

        // Index 13 is valid only because exactly fourteen cells were added above; changing a loop
        // bound would move or break this coil.
        subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
    }

    /**
     * Wide branch layout: the lead-in wire runs through columns 1 to 7, the four branch pieces
     * fill columns 8 to 11, and columns 12 and 13 finish the row. Each case adds fourteen cells.
     */
    private void buildShapeDirect(RungShape shape, Vector2 topLeftCorner, Vector2 endline, int yOffset, TextureAtlas batch, boolean latch, boolean negate) {


        // Reused by the CENTER and DOWN cases, first for the lead-in cells and then for the cells
        // after the branch.
        SubLineObj lineType;


        // ONE_BLOCK and UP keep every cell on the unshifted row, while CENTER and DOWN use the
        // same vertical shifts as buildOffsetRung.
        switch (shape) {
            // Uses the closing variants LEFT_CLOSE, TAG_SPACE_CLOSE, UP_CLOSE and RIGHT_CLOSE for
            // the branch pieces.
            case ONE_BLOCK:

                subBlocks.add(new LadderElementSprite(topLeftCorner, endline, LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));


                //LINES
                for (int blockColumn = 1; blockColumn < 8; blockColumn++) {
                    // Adds columns 1 to 7 as LINE cells feeding the branch at column 8.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y),
                            LandSpace.SubLineObj.LINE, SubBlockOrientationType.NORMAL, batch,
                            TypeFile.NOTHING, 0, 0, false));
                }

                //LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 8 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 8 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.LEFT_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));

                //CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 9 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 9 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.TAG_SPACE_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));

                //UP
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 10 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 10 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.UP_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));

                //RIGHT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 11 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 11 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.RIGHT_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));




                //FINISH THE REST OF THE LINES
                for (int blockColumn = 12; blockColumn < 13; blockColumn++) {
                    // Runs once, for column 12 only, since the branch ends at column 11 and column
                    // 13 is added separately below.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE_2,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.NOTHING, 0, 0, false));
                }

                // negate chooses column 13: an OUTPUT cell carrying a COIL, or a LINE_2 cell with
                // no file.
                if (negate) {
                    //ADD COIL TO SUB-BLOCK-13
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.OUTPUT, 0, 0, true));

                    // The cell just added is the fourteenth, so index 13 addresses it.
                    subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
                }
                else {
                    // Without negate the row ends in a plain LINE_2 cell and keeps the NOTHING
                    // sub-object, which is what isEmpty checks.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE_2,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.NOTHING, 0, 0, false));
                }
                break;
            // Same column layout as ONE_BLOCK but with the open branch pieces LEFT_UP, TAG_SPACE,
            // UP and RIGHT_UP.
            case UP:

                subBlocks.add(new LadderElementSprite(topLeftCorner,
                        endline, LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));


                //LINES
                for (int blockColumn = 1; blockColumn < 8; blockColumn++) {
                    // Columns 1 to 7, LINE cells up to the branch.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y),
                            LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                            LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                //LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 8 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 8 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.LEFT_UP, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                //CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 9 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 9 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.TAG_SPACE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                //UP
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 10 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 10 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.UP, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                //RIGHT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 11 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 11 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.RIGHT_UP, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));




                //FINISH THE REST OF THE LINES
                for (int blockColumn = 12; blockColumn < 13; blockColumn++) {
                    // Single pass for column 12.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE_2,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.NOTHING, 0, 0, false));
                }

                // As in ONE_BLOCK, negate alone decides whether column 13 becomes an OUTPUT coil
                // cell.
                if (negate) {
                    //ADD COIL TO SUB-BLOCK-13
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.OUTPUT, 0, 0, true));

                    // Index 13 is the cell just added.
                    subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
                }
                else {
                    // Plain LINE_2 end with no file when negate is false.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE_2,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.NOTHING, 0, 0, false));
                }

                break;

            // Builds an offset row whose branch pieces are LEFT, two NOTHING_2 cells and RIGHT,
            // with no up or down connector.
            case CENTER:
                //	ADD THE INITIAL EMPTY SUB-BLOCK
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x, topLeftCorner.y-yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                // Lead-in cells default to NOTHING_2; latch turns columns 1 to 7 into a LINE.
                lineType = SubLineObj.NOTHING_2;

                if (latch)
                    lineType = SubLineObj.LINE;

                //LINES
                for (int blockColumn = 1; blockColumn < 8; blockColumn++) {
                    // Top corners are raised and end corners lowered by yOffset cells, matching
                    // buildOffsetRung so that reposition places them the same way.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +blockColumn*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                            new Vector2(endline.x +blockColumn*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                }
                //ADD LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +8*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +8*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.LEFT, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                //ADD CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +9*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +9*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //ADD CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +10*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +10*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //ADD RIGHT ONLY
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +11*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +11*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.RIGHT, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                // negate also decides column 12: LINE_2 when set, NOTHING_2 otherwise.
                lineType = SubLineObj.LINE_2;
                if (!negate) {
                    lineType = SubLineObj.NOTHING_2;
                }
                for (int blockColumn = 12; blockColumn < 13; blockColumn++) {
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }
                // Unlike ONE_BLOCK and UP, column 13 here is created with TypeFile.NOTHING and the
                // trailing flag false; only the COIL sub-object is set on it.
                if (negate) {
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                    // Index 13 is the cell just added.
                    subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
                }
                else {
                    // Without negate the end cell is NOTHING_2 and keeps the NOTHING sub-object.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }


                break;
            // Offset layout whose branch pieces are LEFT_DOWN, DOWN, DOWN and RIGHT_DOWN.
            case DOWN:
                this.subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x, topLeftCorner.y-yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x, endline.y - yOffset * LandSpace.scaleFactor), LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                // Same latch rule as CENTER: LINE for the lead-in when latched, NOTHING_2
                // otherwise.
                lineType = SubLineObj.NOTHING_2;
                if (latch)
                    lineType = SubLineObj.LINE;

                //LINES
                int blockColumn = 0;
                // The loop leaves blockColumn at 8. Each of the next four adds reads it twice, and
                // Java evaluates arguments left to right, so both corners use the same column
                // before the postfix ++ in the second vector advances it: LEFT_DOWN at 8, DOWN at
                // 9 and 10, RIGHT_DOWN at 11, leaving 12.
                for (blockColumn = 1; blockColumn < 8; blockColumn++) {
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                //LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.LEFT_DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //DOWN
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //RIGHT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.RIGHT_DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));


                // The fill loop below starts at the 12 left by the postfix increments, so it adds
                // column 12 only, using LINE_2 when negate is set.
                lineType = SubLineObj.LINE_2;
                if (!negate) {
                    lineType = SubLineObj.NOTHING_2;
                }


                //FINISH THE REST OF THE LINES
                for (int x = blockColumn; x < 13; x++) {
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + x * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + x * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                // Column 13 gets the COIL when negate is set, though its TypeFile stays NOTHING,
                // as in CENTER.
                if (negate) {
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                    //ADD END OF LINE
                    subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
                } else {
                    // Without negate the end cell is NOTHING_2 and the row has no coil.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            LandSpace.SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                break;
            // The constructor gives every shape a case, so this branch is never reached from it;
            // reaching it would leave the list empty and fail every later index-13 access.
            default:
                break;
        }
    }

    /**
     * Compact branch layout: lead-in at columns 1 and 2, branch pieces at 3 to 6, and a six-cell
     * fill at 7 to 12, again fourteen cells per case.
     */
    private void buildShape(RungLine.RungShape shape, Vector2 topLeftCorner, Vector2 endline, int yOffset, TextureAtlas batch,boolean latch, boolean negate) {

        SubLineObj lineType;


        switch (shape) {
            // Closing branch pieces on an unshifted row, as in the wide ONE_BLOCK layout.
            case ONE_BLOCK:

                subBlocks.add(new LadderElementSprite(topLeftCorner, endline, LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));


                //LINES
                for (int blockColumn = 1; blockColumn < 3; blockColumn++) {
                    // Adds columns 1 and 2 as LINE cells.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y),
                            LandSpace.SubLineObj.LINE, SubBlockOrientationType.NORMAL, batch,
                            TypeFile.NOTHING, 0, 0, false));
                }

                //LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 3 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 3 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.LEFT_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));

                //CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 4 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 4 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.TAG_SPACE_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));

                //UP
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 5 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 5 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.UP_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));

                //RIGHT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 6 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 6 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.RIGHT_CLOSE, SubBlockOrientationType.NORMAL, batch,
                        TypeFile.NOTHING, 0, 0, false));




                //FINISH THE REST OF THE LINES
                for (int blockColumn = 7; blockColumn < 13; blockColumn++) {
                    // Fills columns 7 to 12 with LINE_2, six cells, so the end cell lands at index
                    // 13.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE_2,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.NOTHING, 0, 0, false));
                }

                // negate chooses between an OUTPUT coil cell and a plain LINE_2 end.
                if (negate) {
                    //ADD COIL TO SUB-BLOCK-13
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.OUTPUT, 0, 0, true));

                    // Index 13 is the cell just added.
                    subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
                }
                else {
                    // Plain end cell with no file and the NOTHING sub-object.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE_2,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.NOTHING, 0, 0, false));
                }
                break;
            // Unlike the wide UP layout, this case adds the OUTPUT coil cell at column 13 for
            // every negate value.
            case UP:

                subBlocks.add(new LadderElementSprite(topLeftCorner,
                        endline, LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));


                //LINES
                for (int blockColumn = 1; blockColumn < 3; blockColumn++) {
                    // Columns 1 and 2 as LINE cells.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y),
                            LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                            LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                //LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 3 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 3 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.LEFT_UP, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                //CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 4 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 4 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.TAG_SPACE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                //UP
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 5 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 5 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.UP, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                //RIGHT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 6 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 6 * LandSpace.scaleFactor, endline.y),
                        LandSpace.SubLineObj.RIGHT_UP, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));




                //FINISH THE REST OF THE LINES
                for (int blockColumn = 7; blockColumn < 13; blockColumn++) {
                    // Columns 7 to 12 as LINE_2.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE_2,
                            SubBlockOrientationType.NORMAL, batch, TypeFile.NOTHING, 0, 0, false));
                }

                //ADD COIL TO SUB-BLOCK-13
                subBlocks.add(new LadderElementSprite(
                        new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y), LandSpace.SubLineObj.LINE,
                        SubBlockOrientationType.NORMAL, batch, TypeFile.OUTPUT, 0, 0, true));

                // The COIL is set on the fourteenth cell without any condition.
                subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);

                break;

            // Offset row with LEFT, NOTHING_2, NOTHING_2 and RIGHT at columns 3 to 6.
            case CENTER:
                //	ADD THE INITIAL EMPTY SUB-BLOCK
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x, topLeftCorner.y-yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                // latch makes the two lead-in cells LINE; otherwise they are NOTHING_2.
                if (latch)
                    lineType = SubLineObj.LINE;
                else lineType = SubLineObj.NOTHING_2;

                //LINES
                for (int blockColumn = 1; blockColumn < 3; blockColumn++) {
                    // Top corner raised and end corner lowered by yOffset cells, as in
                    // buildOffsetRung.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +blockColumn*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                            new Vector2(endline.x +blockColumn*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                }
                //ADD LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +3*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +3*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.LEFT, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                //ADD CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +4*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +4*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //ADD CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +5*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +5*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //ADD RIGHT ONLY
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x +6*LandSpace.scaleFactor, topLeftCorner.y+yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x +6*LandSpace.scaleFactor, endline.y-yOffset*LandSpace.scaleFactor),
                        LandSpace.SubLineObj.RIGHT, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));




                // negate makes the cells after the branch LINE_2; otherwise they are NOTHING_2.
                lineType = SubLineObj.LINE_2;
                if (!negate) {
                    lineType = SubLineObj.NOTHING_2;
                }

                // Columns 7 to 12, six cells.
                for (int blockColumn = 7; blockColumn < 13; blockColumn++) {
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }
                // Coil at column 13 only when negate is set, with TypeFile NOTHING as in the wide
                // CENTER case.
                if (negate) {
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                    // Index 13 is the cell just added.
                    subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
                }
                else {
                    // NOTHING_2 end without a coil.
                    subBlocks.add(new LadderElementSprite(
                            new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }


                break;
            // Offset row with LEFT_DOWN, DOWN, DOWN and RIGHT_DOWN at columns 3 to 6.
            case DOWN:
                this.subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x, topLeftCorner.y-yOffset*LandSpace.scaleFactor),
                        new Vector2(endline.x, endline.y - yOffset * LandSpace.scaleFactor), LandSpace.SubLineObj.INIT_LINE, LandSpace.SubBlockOrientationType.NORMAL, batch,
                        LandSpace.TypeFile.NOTHING, 0, 0, false));

                // Same latch rule for the two lead-in cells.
                if (latch)
                    lineType = SubLineObj.LINE;
                else lineType = SubLineObj.NOTHING_2;

                //LINES
                int blockColumn = 0;
                // The loop leaves blockColumn at 3; the four adds below each use it for both
                // corners and then advance it, placing the pieces at 3, 4, 5 and 6 and leaving 7.
                for (blockColumn = 1; blockColumn < 3; blockColumn++) {
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + blockColumn * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                //LEFT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.LEFT_DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //CENTER
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //DOWN
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));

                //RIGHT
                subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + blockColumn * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + blockColumn++ * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                        LandSpace.SubLineObj.RIGHT_DOWN, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));


                // Cells after the branch are LINE_2 with negate and NOTHING_2 without.
                lineType = SubLineObj.LINE_2;
                if (!negate) {
                    lineType = SubLineObj.NOTHING_2;
                }


                //FINISH THE REST OF THE LINES
                for (int x = blockColumn; x < 13; x++) {
                    // Covers columns 7 to 12, starting from the 7 left by the postfix increments.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + x * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + x * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            lineType, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                // Coil on column 13 only with negate.
                if (negate) {
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            LandSpace.SubLineObj.LINE, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                    //ADD END OF LINE
                    subBlocks.get(13).setSubObj(LandSpace.SubObj.COIL);
                } else {
                    // NOTHING_2 end cell with no coil.
                    subBlocks.add(new LadderElementSprite(new Vector2(topLeftCorner.x + 13 * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                            new Vector2(endline.x + 13 * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor),
                            LandSpace.SubLineObj.NOTHING_2, LandSpace.SubBlockOrientationType.NORMAL, batch, LandSpace.TypeFile.NOTHING, 0, 0, false));
                }

                break;
            default:
                break;
        }
    }


    /**
     * Returns whatever the cell's containsPoint gives for the point; index must be within 0 to 13.
     */
    public Vector2 getPoint(int index, float xPoint, float yPoint) {

       return subBlocks.get(index).containsPoint(xPoint,yPoint);
    }

    /**
     * Copies each cell's text, line and orientation, previous line and orientation, file type,
     * sub-object, extended flag, column and row into one SubBlockSave per cell, in list order.
     */
    public RungLineSave toSave() {
        Array<SubBlockSave> save = new Array<>();
        int size = this.subBlocks.size;
        // Guards the loop only; an empty rung still yields a RungLineSave with an empty list.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                save.add(new SubBlockSave(
                        this.subBlocks.get(i).customText,
                        this.subBlocks.get(i).defaultText,
                        this.subBlocks.get(i).previousLineObj,
                        this.subBlocks.get(i).previousOrientation,
                        this.subBlocks.get(i).lineObj,
                        this.subBlocks.get(i).orientation,
                        this.subBlocks.get(i).fileType,
                        this.subBlocks.get(i).subObj,
                        this.subBlocks.get(i).extended,
                        this.subBlocks.get(i).column,
                        this.subBlocks.get(i).row
                ));
            }
        }

        // The straight flag goes with the records so the rung can be rebuilt in the same layout
        // before loading.
        return new RungLineSave(straight,save);
    }


    public void resetSubBlock(int index) {
        subBlocks.get(index).getSubBlockCount();


    }


    /**
     * Delegates to the cell; callers pass the column index.
     */
    public void setOrientation(int index, LandSpace.SubBlockOrientationType upBlock) {
        subBlocks.get(index).setOrientation(upBlock);
    }

    /**
     * Replaces the cell's line type, which isRangeEmpty, isLocked and the wire checks read later.
     */
    public void setLine(int index, LandSpace.SubLineObj coilLine) {
        subBlocks.get(index).setLineObj(coilLine);
    }

    /**
     * Changing the sub-object at index 13 changes what isEmpty and hasElement report.
     */
    public void setSubObj(int index, LandSpace.SubObj coil) {
        subBlocks.get(index).setSubObj(coil);
    }

    /**
     * Forwards the file type, two ints and two strings unchanged to setFileWithNames on the chosen
     * cell.
     */
    public void setFile(int index, LandSpace.TypeFile output, int coilLine , int right, String xEndline, String e) {
        subBlocks.get(index).setFileWithNames(output,coilLine,right,xEndline,e);
    }

    /**
     * Swaps in a new cell at the same column and moves it to the given corners; the old cell is
     * dropped from the list.
     */
    public void setCell(int index, LadderElementSprite modified,Vector2 top,Vector2 leftOffset) {
        // Removing and then inserting at the same index keeps every other cell at its column,
        // which all index-based methods rely on.
        subBlocks.removeIndex(index);
        subBlocks.insert(index, modified);
        // Positions are set after insertion so the new cell takes this rung's corners rather than
        // wherever it was placed before.
        subBlocks.get(index).setPositions(top, leftOffset);
    }


    /**
     * Recomputes every cell's corners from new anchor points without rebuilding cells, using the
     * same formulas as the builders. It needs at least fourteen cells, since it indexes up to 13.
     */
    public void reposition(Vector2 topLeftCorner, Vector2 endline, int yOffset) {
        // straight is true only for rungs built straight through the first constructor; every
        // shape-built rung takes the offset branch.
        if (straight) {
            subBlocks.get(0).setPositions(topLeftCorner,endline);

            // Columns 1 to 12 on the same row, each shifted by its column times scaleFactor;
            // column 13 is set after the loop with the same formula.
            for (int i = 1; i < 13; i++) {
                subBlocks.get(i).setPositions(new Vector2(topLeftCorner.x + i* LandSpace.scaleFactor, topLeftCorner.y),
                        new Vector2(endline.x + i* LandSpace.scaleFactor, endline.y));
            }

            subBlocks.get(13).setPositions(new Vector2(topLeftCorner.x + 13* LandSpace.scaleFactor, topLeftCorner.y),
                    new Vector2(endline.x + 13* LandSpace.scaleFactor, endline.y));
        }
        else {

            // Column 0 moves down by yOffset cells on both corners, as in buildOffsetRung.
            subBlocks.get(0).setPositions( new Vector2(topLeftCorner.x, topLeftCorner.y - yOffset * LandSpace.scaleFactor),
                    new Vector2(endline.x, endline.y - yOffset * LandSpace.scaleFactor));

            // Columns 1 to 13 get a raised top corner and a lowered end corner; with scaleFactor
            // 40, yOffset 1 and endline.y 300, column 5 ends at y 260.
            for (int i = 1; i < 14; i++) {

                subBlocks.get(i).setPositions(new Vector2(topLeftCorner.x + i * LandSpace.scaleFactor, topLeftCorner.y + yOffset * LandSpace.scaleFactor),
                        new Vector2(endline.x + i * LandSpace.scaleFactor, endline.y - yOffset * LandSpace.scaleFactor));
            }
        }
    }


    /**
     * Restores saved cell state into cells that already exist, matching by index; the rung must
     * have been rebuilt first, since no cells are created here.
     */
    public void loadSubBlocks(Array<SubBlockSave> subBlocks) {
        int listSize = this.subBlocks.size;
        int savedListSize =subBlocks.size;
        // Loading starts at index 1, so column 0 is never restored and keeps the state set by its
        // build.
        if (listSize > 1) {
            // When the saved list and the built list differ in length nothing is loaded and no
            // error is raised; for example a fourteen-cell rung ignores a thirteen-record save.
            if (listSize == savedListSize)
                for (int i = 1; i < listSize; i++) {
                    // The String copy constructor throws NullPointerException if a saved text
                    // field is null.
                    this.subBlocks.get(i).customText = new String(subBlocks.get(i).nameTag);
                    this.subBlocks.get(i).defaultText = new String(subBlocks.get(i).variableAddress);
                    this.subBlocks.get(i).previousLineObj = subBlocks.get(i).previousSubBlockLineType;
                    this.subBlocks.get(i).previousOrientation = subBlocks.get(i).previousSubBlockOrientationType;
                    this.subBlocks.get(i).lineObj = subBlocks.get(i).subBlockLineType;
                    this.subBlocks.get(i).orientation = subBlocks.get(i).subBlockOrientationType;
                    this.subBlocks.get(i).fileType = subBlocks.get(i).fileType;
                    this.subBlocks.get(i).subObj = subBlocks.get(i).subBlockType;
                    this.subBlocks.get(i).extended = subBlocks.get(i).bitEnabled;
                    // The saved word goes into the cell's column field and the saved bit into its
                    // row field, field by field as written.
                    this.subBlocks.get(i).column = subBlocks.get(i).word;
                    this.subBlocks.get(i).row = subBlocks.get(i).bit;
                }
        }

    }

    /**
     * Rebuilds the hits list from scratch on every call, adding one LabeledPoint per assigned
     * cell, and returns true when at least one cell is assigned.
     */
    public boolean collectHits(float xHit,float yHit) {
        boolean contains = false;

        // Clearing first keeps hits from earlier calls out of the result; getHits returns this
        // same list, so a caller holding it sees it cleared and refilled here.
        hits.clear();

        int listSize = subBlocks.size;
        if (listSize > 0) {
            int type = 0;
            for (int s= 0;s< listSize;s++) {
                // Unassigned cells add nothing and do not affect the return value.
                if (subBlocks.get(s).isAssigned()) {
                    contains = true;

                    // Type 2 marks a cell that is energized while the menu action is SIMULATION;
                    // every other assigned cell gets type 1.
                    if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION) && subBlocks.get(s).isEnergized()) type = 2;
                    else type = 1;

                    // The point comes from the cell's containsPoint for the hit coordinates and
                    // the label from its display text.
                    hits.add(new LabeledPoint(type, subBlocks.get(s).containsPoint(xHit,yHit),subBlocks.get(s).getDisplayText()));

                }


            }
        }

        return contains;
    }



    /**
     * @param first candidate for connection
     * @param second candidate for connection
     * @return true if connectable
     */
    public boolean isRangeEmpty(int first, int second) {
        // preClear carries the answer through both stages; it starts true only when second is -1.
        boolean preClear = false;

        // A second of -1 turns the check into a one-cell test at first, with preClear already true
        // so the V_LINE scan below is skipped.
        if (second == -1) {
            second=first;
            preClear = true;
        }
        // The outer switch looks at the cell just left of first, so first must be at least 1. The
        // labeled break leaves both switches at once.
        loop:
        switch (this.subBlocks.get(first-1).getLineObj()) {
            // If the cell at second is neither LINE nor V_LINE, the inner switch ends without a
            // break, so control falls into the V_LINE and INIT_LINE cases, which test the same
            // cell again, and finally into default, which sets preClear true.
            case LINE:

                // A LINE at second rules the range out. A V_LINE at second makes the answer depend
                // on every cell from first up to but not including second being NOTHING.
                switch (this.subBlocks.get(second).getLineObj()) {
                    case LINE:

                        preClear = false;
                        break loop;
                    // Example: first 3, second 6, cell 2 LINE, cell 6 V_LINE, cells 3 to 5 NOTHING
                    // gives true; a LINE at cell 4 would give false.
                    case V_LINE:
                        if (!preClear) {
                            preClear = true;
                            for (int i = first; i < second; i++) {
                                preClear = this.subBlocks.get(i).getLineObj() == LandSpace.SubLineObj.NOTHING && preClear;
                            }
                        }
                        break loop;
                }

            // Same test on second as the LINE case; reached directly when the left neighbour is
            // V_LINE, or by fall-through.
            case V_LINE:
                switch (this.subBlocks.get(second).getLineObj()) {

                    case LINE:

                        preClear = false;
                        break loop;
                    case V_LINE:
                        if (!preClear) {
                            preClear = true;
                            for (int i = first; i < second; i++) {
                                preClear = this.subBlocks.get(i).getLineObj() == LandSpace.SubLineObj.NOTHING && preClear;
                            }
                        }
                        break loop;
                }
            // Same test again, for a left neighbour of INIT_LINE, which column 0 always holds
            // after a build.
            case INIT_LINE:
                switch (this.subBlocks.get(second).getLineObj()) {
                    case LINE:
                        preClear = false;
                        break loop;
                    case V_LINE:
                        if (!preClear) {
                            preClear = true;
                            for (int i = first; i < second; i++) {
                                preClear = this.subBlocks.get(i).getLineObj() == LandSpace.SubLineObj.NOTHING && preClear;
                            }
                        }
                        break loop;
                }
            // Any other left neighbour, including NOTHING, lets the gap check below decide.
            default:
                preClear = true;
                break loop;
        }

                //check for gaps
                        if (preClear) {
                            // Left neighbour empty but second occupied: only the cells strictly
                            // between are checked, for example 3 to 5 when first is 3 and second
                            // is 6.
                            if (this.subBlocks.get(first-1).getLineObj() == LandSpace.SubLineObj.NOTHING && this.subBlocks.get(second).getLineObj() != LandSpace.SubLineObj.NOTHING) {
                                for (int i = first; i < second; i++) {

                                    preClear = this.subBlocks.get(i).getLineObj() == LandSpace.SubLineObj.NOTHING && preClear;
                                }

                            } else if (this.subBlocks.get(second).getLineObj() == LandSpace.SubLineObj.NOTHING && this.subBlocks.get(first-1).getLineObj() != LandSpace.SubLineObj.NOTHING) {

                                // Second empty but left neighbour occupied: the scan includes
                                // second itself, 3 to 6 in the same example.
                                for (int i = first; i <= second; i++) {
                                    preClear = this.subBlocks.get(i).getLineObj() == LandSpace.SubLineObj.NOTHING && preClear;
                                }

                            } else if (this.subBlocks.get(first-1).getLineObj() == LandSpace.SubLineObj.NOTHING && this.subBlocks.get(second).getLineObj() == LandSpace.SubLineObj.NOTHING) {

                                // Both ends empty: the whole span from first to second inclusive
                                // must be NOTHING. When both ends are occupied, no gap scan runs
                                // and the first stage's answer stands.
                                for (int i = first; i <= second; i++) {
                                    preClear = this.subBlocks.get(i).getLineObj() == LandSpace.SubLineObj.NOTHING && preClear;
                                }
                            }
                        }
                            // True means the span can be connected under the rules above; false
                            // once any checked cell is not NOTHING or a LINE sits at second.
                            return preClear;
    }





    /**
     * Returns the first column whose getPointAt accepts the point, scanning from 0, or -1 when
     * none does or the list is empty.
     */
    public int indexContaining(float xPoint, float yPoint) {
        int size = subBlocks.size;
        if (size > 0)
            for (int i = 0; i < size; i++) if (subBlocks.get(i).getPointAt(xPoint, yPoint)) {
                // Returning at the first match means overlapping cells resolve to the lower
                // column.
                return i;
            }
        return -1;
    }




    /**
     * Returns the result of the cell's refresh call.
     */
    public Vector2 getCellStart(int index) {
        return subBlocks.get(index).refresh();
    }

    /**
     * Calls refreshVisual on every cell, in list order.
     */
    public void resetSubBlocks() {
        for (LadderElementSprite sub : subBlocks) {
            sub.refreshVisual();
        }
    }

    /**
     * Like indexContaining, but tests each cell with getCornerPoint; the lowest matching column
     * wins and -1 means no match.
     */
    public int indexNear(float x0, float y0) {
        int size = subBlocks.size;
        if (size > 0)
            for (int i = 0; i < size; i++) if (subBlocks.get(i).getCornerPoint(x0, y0)) return i;
        return -1;
    }

    /**
     * Returns the result of the cell's isEditable call.
     */
    public Vector2 getCellEnd(int index) {
        return subBlocks.get(index).isEditable();
    }

    /**
     * Reads only column 13: the rung counts as empty while its end cell's sub-object is NOTHING,
     * whatever the other columns hold.
     */
    public boolean isEmpty() {
        return subBlocks.get(13).getSubObj() == LandSpace.SubObj.NOTHING;
    }

    /**
     * Hands out the live list that collectHits clears and refills, not a snapshot.
     */
    public Array<LabeledPoint> getHits() {
        return hits;
    }


    /**
     * Hands back the result of duplicate() instead of the stored cell itself.
     */
    public LadderElementSprite getCell(int index) {
        return subBlocks.get(index).duplicate();
    }

    /**
     * Reads the sub-object set by the builders or by setSubObj.
     */
    public LandSpace.SubObj getObj(int index) {
        return subBlocks.get(index).getSubObj();
    }



    /**
     * Calls initLayout on each cell in list order.
     */
    public void updateAll() {
        int size = subBlocks.size;
        if (size >0){
            for (int i=0; i<size; i++) {
                subBlocks.get(i).initLayout();
            }
        }
    }

    /**
     * The parameter is a column index into the cell list.
     */
    public LandSpace.SubLineObj getLine(int column) {
        return subBlocks.get(column).getLineObj();
    }

    public LandSpace.SubBlockOrientationType getOrientation(int column) {
        return subBlocks.get(column).getOrientation();
    }

    /**
     * A column is locked when its line is INIT_LINE, which every layout puts at column 0.
     */
    public boolean isLocked(int column) {
        return subBlocks.get(column).getLineObj().equals(LandSpace.SubLineObj.INIT_LINE);
    }

    /**
     * COIL, NEGATE_COIL, LATCH and UNLATCH count as elements; any other sub-object gives false.
     */
    public boolean hasElement(int column) {
        switch (subBlocks.get(column).getSubObj()) {
            case COIL:
            case NEGATE_COIL:
            case LATCH:
            case UNLATCH:
                return true;
        }
        return false;
    }

    /**
     * Needs both a V_LINE and the UP orientation; a V_LINE with any other orientation gives false.
     */
    public boolean isUpWire(int column) {
        return subBlocks.get(column).getLineObj().equals(LandSpace.SubLineObj.V_LINE) && subBlocks.get(column).getOrientation().equals(LandSpace.SubBlockOrientationType.UP);
    }

    /**
     * Returns true for every line type except LINE, so V_LINE, NOTHING and INIT_LINE cells all
     * pass.
     */
    public boolean isDownWire(int column) {

        return !subBlocks.get(column).getLineObj().equals(LandSpace.SubLineObj.LINE);
    }

    /**
     * Delegates to the cell's clearSubObjAndFile.
     */
    public void activateSubBlock(int index) {
        subBlocks.get(index).clearSubObjAndFile();
    }

    /**
     * Delegates to the cell's clearAll.
     */
    public void clearCell(int index) {
        subBlocks.get(index).clearAll();
    }

    /**
     * Returns the display text, the same text collectHits puts on each LabeledPoint.
     */
    public String getNameTag(int index) {
        return subBlocks.get(index).getDisplayText();
    }

    /**
     * Returns the cell's default text, which loadSubBlocks restores from the saved
     * variableAddress.
     */
    public String getVariableAddress(int coordinateIndex) {
        return subBlocks.get(coordinateIndex).getDefaultText();
    }

    /**
     * Delegates to the cell's getWord.
     */
    public int getWord(int coordinateIndex) {
        return subBlocks.get(coordinateIndex).getWord();
    }

    /**
     * Returns the cell's column value, which loadSubBlocks fills from the saved word.
     */
    public int getBit(int coordinateIndex) {
        return subBlocks.get(coordinateIndex).getColumn();
    }

    /**
     * Returns the cell's row value, which loadSubBlocks fills from the saved bit.
     */
    public int getBitEnabled(int coordinateIndex) {
        return subBlocks.get(coordinateIndex).getRow();
    }

}
