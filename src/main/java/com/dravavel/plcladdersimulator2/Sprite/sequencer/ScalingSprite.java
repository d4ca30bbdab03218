/*
 * Draws, simulates and generates code for a ladder block that computes output = source × rate /
 * 10000 + offset whenever its enable rung conducts. Three RungLine rows hold the graphics: row 0
 * carries the enable contacts in sub-blocks 1 to 7, and sub-blocks 8 to 13 are powered from the
 * rung result. loadSettings copies operand addresses from the shared LandSpace dialog state,
 * onSelect snapshots them and onDeselect restores them, and clearSubBlocks then refreshes the rows
 * and name tags. setScrollY performs the scaling on simulated data each scan, while describeValue
 * emits an equivalent Arduino function into LandSpace's code buffers and returns the statement
 * that calls it.
 */
package com.dravavel.plcladdersimulator2.Sprite.sequencer;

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
 * Each operand keeps a type, word address, bit index, address label and optional name tag. Rate
 * and offset may instead use a float constant, which is flagged by the useConst fields.
 */
public class ScalingSprite extends SubBlockBase {
    // Sprite for scaling functionality
    private Array<LabeledPoint> labels; // Labels shown on the block
    /**
     * Holds only the wrapped comment text label. getSubBlocks returns it in place of labels while
     * comment mode is on.
     */
    private Array<LabeledPoint> commentLabels; //Extra sub-BlockSprite types meant only for comment
    /**
     * Set to 15 by isContactTool when a contact tool is selected. updateLayout accepts a drop only
     * at x positions strictly between 0.6 and this value.
     */
    private float dragRange; // Horizontal range in which a contact can be dropped

    // Source variable details
    private int sourceAddress;
    /**
     * Bit index passed along with the address to readValue, variableExpression and
     * emitAddressForBoards.
     */
    private int sourceBit;
    /**
     * Address text shown when no name tag exists. For TIMER, COUNTER, CONTROL and SYSTEM types it
     * is copied from the dialog; otherwise ArduinoCodeGen formats it from the type and address.
     */
    private String sourceLabel;
    /**
     * An empty string means no name, and formatLabel and containsPoint then fall back to
     * sourceLabel.
     */
    private String sourceName;
    private LandSpace.TypeFile sourceType;

    // Rate variable details
    private int rateAddress;
    private int rateBit;
    private String rateLabel;
    private String rateName;
    private LandSpace.TypeFile rateType;
    /**
     * When true, constRate replaces the rate address in simulation, code generation and labels,
     * and the rate address fields keep whatever they held before.
     */
    private boolean useConstRate;
    /**
     * The rate is in ten-thousandths: 5000 means a factor of 0.5.
     */
    private float constRate;

    // Offset variable details
    private int offsetAddress;
    private int offsetBit;
    private String offsetLabel;
    private String offsetName;
    private LandSpace.TypeFile offsetType;
    /**
     * Same role as useConstRate, but for the offset, which is added unscaled.
     */
    private boolean useConstOffset;
    private float constOffset;

    // Result variable details
    private int resultAddress;
    private int resultBit;
    private String resultLabel;
    private String resultName;
    private LandSpace.TypeFile resultType;

    /**
     * Row 0 holds the comment sub-block at index 0, enable contacts at 1 to 7 and powered
     * sub-blocks up to index 13. Rows 1 and 2 also carry sub-blocks 8 to 11. The field is public
     * and is replaced as a whole by initLayout.
     */
    public Array<RungLine> lines; // Array of lines in ladder (including a initial comment line)

    // Constructor
    public ScalingSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas tAtlas, Vector2 thisStart, Vector2 thisEnd, int startTarget) {
        // All rows and operand defaults are set in initLayout, not here.
        super(tAtlas, thisStart, thisEnd, startTarget);
    }

    // Other class' methods

    // Evaluate additional rung
    private void evaluateRungs() {

        // Declare loop-control variables
        int s;
        // rungOK is never reset inside the loop, so once a contact fails, every later slot in the
        // row is also shown de-energized. This models power flowing from left to right.
        boolean rungOK;


            // Test rung
            rungOK = true;
            // Sub-blocks 1 to 7 of row 0 are the contact slots. Index 0 is the comment sub-block
            // and is skipped.
            for (s = 1; s < 8; s++) {
                switch (lines.get(0).subBlocks.get(s).subObj) {
                    case NO:
                        if (!lines.get(0).subBlocks.get(s).checkActiveNow()) rungOK = false;
                        break;
                    case NC:
                        if (lines.get(0).subBlocks.get(s).checkActiveNow()) rungOK = false;
                        break;
                    case RISING: {
                        boolean previousToken;
                        boolean currentToken;
                        // getActiveNow is read as the previous state before checkActiveNow
                        // supplies the current one, and the code relies on that order.
                        previousToken= lines.get(0).subBlocks.get(s).getActiveNow();
                        currentToken= lines.get(0).subBlocks.get(s).checkActiveNow();
                        // This test rejects three of the four previous/current combinations. A
                        // rising contact therefore passes only when previous is false and current
                        // is true.
                        if ((!currentToken && previousToken) || (currentToken && previousToken) || (!currentToken && !previousToken)) {
                            rungOK = false;
                        }
                    }
                    break;
                    case FALLING: {
                            boolean previousToken;
                            boolean currentToken;
                            previousToken= lines.get(0).subBlocks.get(s).getActiveNow();
                            currentToken= lines.get(0).subBlocks.get(s).checkActiveNow();
                            // Mirror of the rising test: a falling contact passes only when
                            // current is false and previous is true.
                            if ((currentToken && !previousToken) || (currentToken && previousToken) || (!currentToken && !previousToken)) {
                                rungOK = false;
                            }
                        }
                        break;
                   }
                // Each slot shows power as it stands after that slot. For example, with contacts 1
                // and 3 closed and contact 2 open, slot 1 is energized and slots 2 to 7 are not.
                lines.get(0).subBlocks.get(s).setEnergized(rungOK);
            }

            // Set remaining rungs
            setOutputRows(rungOK);
            setLastRows(rungOK);

    }

    /**
     * Copies the four operand selections from LandSpace dialog globals into this block. For each
     * operand it sets displayFilter, selectedAddress and selectedElement, then calls lookup, and
     * only then reads selectedFileType and selectedAddressText. The lookup must therefore precede
     * those reads.
     */
    private void loadSettings() {
        // Load parameters for additional dialog
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        sourceType = LandSpace.selectedFileType;
        sourceAddress = LandSpace.op1WordOrig;
        sourceBit = LandSpace.op1IndexOrig;
        switch(sourceType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                sourceLabel = LandSpace.op1Label;
                break;
            default:
                sourceLabel = ArduinoCodeGen.formatAddress(sourceType, sourceAddress, 0, false);
                break;
        }
        sourceName = LandSpace.selectedAddressText;

        // A constant rate skips the lookup entirely, so the rate type, address, bit and label stay
        // as they were.
        if (LandSpace.useConstant1) {
            useConstRate= true;
            constRate = LandSpace.constantA;
        }
        else {
            useConstRate= false;
            LandSpace.displayFilter = LandSpace.secondOperandFilter;
            LandSpace.selectedAddress = LandSpace.op2WordOrig;
            LandSpace.selectedElement = LandSpace.op2IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
            rateType = LandSpace.selectedFileType;
            rateAddress = LandSpace.op2WordOrig;
            rateBit = LandSpace.op2IndexOrig;
            switch(rateType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    rateLabel = LandSpace.op2Label;
                    break;
                default:
                    rateLabel = ArduinoCodeGen.formatAddress(rateType, rateAddress, 0, false);
                    break;
            }
            rateName = LandSpace.selectedAddressText;
        }

        // Same pattern for the offset, using useConstant2, constantB and the third operand's
        // filter.
        if (LandSpace.useConstant2) {
            useConstOffset= true;
            constOffset = LandSpace.constantB;
        }
        else {
            useConstOffset= false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            offsetType = LandSpace.selectedFileType;
            offsetAddress = LandSpace.op3WordOrig;
            offsetBit = LandSpace.op3IndexOrig;
            switch(offsetType) {
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    offsetLabel = LandSpace.op3Label;
                    break;
                default:
                    offsetLabel = ArduinoCodeGen.formatAddress(offsetType, offsetAddress, 0, false);
                    break;
            }
            offsetName = LandSpace.selectedAddressText;
        }

        // The result is always an address; it has no constant option.
        LandSpace.displayFilter = LandSpace.fourthOperandFilter;
        LandSpace.selectedAddress = LandSpace.op4WordOrig;
        LandSpace.selectedElement = LandSpace.op4IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op4FileOrig);
        resultType = LandSpace.selectedFileType;
        resultAddress = LandSpace.op4WordOrig;
        resultBit = LandSpace.op4IndexOrig;
        switch(resultType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                resultLabel = LandSpace.op4Label;
                break;
            default:
                resultLabel = ArduinoCodeGen.formatAddress(resultType, resultAddress, 0, false);
                break;
        }
        resultName = LandSpace.selectedAddressText;

        // Refreshes all rows, then replaces the four names just read with those from ladderData,
        // or with empty strings when none exist.
        clearSubBlocks();
    }

    // Check that record has not been added already
    private boolean isUnique(Array<Vector3> records, Vector3 newRecord) {
        // Linear scan using Vector3.equals, which compares x, y and z exactly. Here every
        // component is a whole number cast from an int. An empty list yields true.
        int r;
        boolean isUnique= true;
        int numRecords = records.size;
        if (numRecords > 0) {
            for (r = 0; r < numRecords; r++) {
                // The loop does not stop at the first match, but the result is the same.
                if (newRecord.equals(records.get(r))) isUnique= false;
            }
        }
        return isUnique;
    }

    // Set power on power rail
    private void setPowerRail(boolean onPower) {
        int r;
        // Sub-block 0 of each row shows the power rail, and all rows share one state.
        int rowCount = lines.size;
        if (rowCount > 0) {
            for (r = 0; r < rowCount; r++) {
                lines.get(r).subBlocks.get(0).setEnergized(onPower);
            }
        }
    }

    // Set power on output rows
    private void setOutputRows(boolean onPower) {
        int r;

        // Indexes 8 to 11 are set on all three rows, so each of rows 1 and 2 must hold at least 12
        // sub-blocks, or get throws.
        for (r = 8; r < 12; r++) {
            lines.get(0).subBlocks.get(r).setEnergized(onPower);
            lines.get(1).subBlocks.get(r).setEnergized(onPower);
            lines.get(2).subBlocks.get(r).setEnergized(onPower);
        }
    }

    // Set power on last rows
    private void setLastRows(boolean onPower) {
        int r;

        // The loop covers indexes 12 and 13 inclusive, and only on row 0.
        for (r = 12; r <= 13; r++) {
            lines.get(0).subBlocks.get(r).setEnergized(onPower);
        }
    }

    // Check whether the selected tool is a contact
    public boolean isContactTool() {
        boolean isValid= false;

        // Only the four contact kinds are accepted. dragRange is written as a side effect that
        // updateLayout depends on.
        switch (LandSpace.selectedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                dragRange = 15;
                isValid= true;
                break;
            default:
                break;
        }

        return isValid;
    }

    // Refresh address name tags
    public void refreshNames() {

        // getName is read right after a true hasName for the same type and address, so the two
        // calls stay paired. Rate and offset names are refreshed even when those operands use
        // constants.
        if (LandSpace.ladderData.hasName(sourceType, sourceAddress)) sourceName = LandSpace.ladderData.getName();
        else sourceName = "";
        if (LandSpace.ladderData.hasName(rateType, rateAddress)) rateName = LandSpace.ladderData.getName();
        else rateName = "";
        if (LandSpace.ladderData.hasName(offsetType, offsetAddress)) offsetName = LandSpace.ladderData.getName();
        else offsetName = "";
        if (LandSpace.ladderData.hasName(resultType, resultAddress)) resultName = LandSpace.ladderData.getName();
        else resultName = "";

    }


    // @OVERRIDE METHODS

    @Override
    protected void initLayout() {
        // Builds the three rows. subBlockCount is advanced after each add, so rows 1 and 2 are
        // built with counts 1 and 2.
        lines = new Array<RungLine>();
        // Row 0 gets different flags from rows 1 and 2, and its sub-block 0 becomes the comment
        // holder on the next lines.
        lines.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        lines.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        lines.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount = subBlockCount + 1;
        lines.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount = subBlockCount + 1;
        // blockType SCL and a rightward line style identify this block to the base class.
        blockType = LandSpace.SubObj.SCL;
        lineStyle = LandSpace.Direction.RIGHT;

        labels = new Array<LabeledPoint>();
        commentLabels= new Array<LabeledPoint>();

        // Source address default
        sourceType = LandSpace.TypeFile.INT;
        // The defaults place the four operands on distinct consecutive INT words 0, 1, 2 and 3,
        // all at bit 0.
        sourceAddress = 0;
        sourceBit= 0;
        sourceLabel = ArduinoCodeGen.formatAddress(sourceType, sourceAddress, 0, false);
        sourceName = "";

        // Rate address default
        rateType = LandSpace.TypeFile.INT;
        rateAddress = 1;
        rateBit= 0;
        rateLabel = ArduinoCodeGen.formatAddress(rateType, rateAddress, 0, false);
        rateName = "";
        // Rate and offset start as addresses, not constants. Their constants stay 0 until the
        // dialog sets them.
        useConstRate= false;
        constRate= 0;

        // Offset address default
        offsetType = LandSpace.TypeFile.INT;
        offsetAddress = 2;
        offsetBit= 0;
        offsetLabel = ArduinoCodeGen.formatAddress(offsetType, offsetAddress, 0, false);
        offsetName = "";
        useConstOffset= false;
        constOffset= 0;

        // Result address default
        resultType = LandSpace.TypeFile.INT;
        resultAddress = 3;
        resultBit= 0;
        resultLabel = ArduinoCodeGen.formatAddress(resultType, resultAddress, 0, false);
        resultName = "";

        // wrappedText is derived from text here; containsPoint shows the wrapped form inside the
        // comment label.
        text = "" ;
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }


    @Override
    public void updateLayout(float deltaTime, boolean isRoom, float mouseScreenX, float mouseScreenY, int selectedElement, boolean isEditable) {

        // Power and evaluation run only when the block is editable. In simulation mode the rails
        // go live and evaluateRungs recolors contacts and outputs; otherwise the rails are
        // switched off.
        if (isEditable) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setPowerRail(true);
                evaluateRungs();
            } else setPowerRail(false);
        }

        // Reset sub-block
        for (RungLine line : lines) {
            // Runs on every call, after the power update and before any contact is placed.
            line.resetSubBlocks();
        }


        // Add contact with tool
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            // The add action is stored in postEditAction before it may be cleared to IDLE below.
            LandSpace.postEditAction = LandSpace.editAction;

            // isContactTool is called first in this chain, so dragRange is set before it is
            // compared with mouseScreenX. Reordering the condition would compare against an old
            // value. Both x bounds are exclusive, so 0.6 itself is rejected.
            if (isContactTool() && isRoom && (!LandSpace.cursorIsHidden) && (mouseScreenX < dragRange) && (mouseScreenX > 0.6f)) {
                int subIndex;
                int rungIndex;

                // indexAtY receives the x coordinate and subBlockIndexAt receives the y
                // coordinate. A -1 from either means no hit.
                subIndex= indexAtY(mouseScreenX);
                rungIndex= subBlockIndexAt(mouseScreenY);
                if ((subIndex > -1) && (rungIndex > -1)) {
                    // Only an empty slot can take a contact.
                    if (lines.get(rungIndex).subBlocks.get(subIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (lines.get(rungIndex).subBlocks.get(subIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            // A new contact defaults to the INPUT file at word 0, bit 0. LandSpace
                            // then records the tool, the line and the row and column of the
                            // placement.
                            lines.get(rungIndex).subBlocks.get(subIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = selectedElement;
                            LandSpace.placedLine = rungIndex;
                            LandSpace.placedColumn = subIndex;
                        }
                        // Once an empty slot is hit, the add ends and the layout is flagged as
                        // changed, even when the slot is not a LINE and no contact was placed.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }

    }


    @Override
    public void refresh() {

    }

    @Override
    public void isConnectable(int lineIndex, int subBlockIndex) {
        // Index 0 stands for the block itself: a pending comment edit is applied and
        // clears the flag, otherwise the dialog settings are loaded.
        if (subBlockIndex == 0) {
            {
                if (LandSpace.commentPending) {
                    LandSpace.commentPending = false;
                    // The pending comment is consumed here, so a later call with index 0 loads the
                    // settings instead.
                    setText(LandSpace.pendingComment);
                }
                else {
                    loadSettings();
                }
            }
        } else {
            // Any other index resets only that sub-block of the given row.
            lines.get(lineIndex).resetSubBlock(subBlockIndex);
        }
    }


    /**
     * Draws every sub-block of every row. In comment mode the comment background is drawn last, so
     * it is painted over them.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {

        int rowCount = lines.size;
        for (int r = 0; r < rowCount; r++) {
            for (LadderElementSprite subBlockSprite : lines.get(r).subBlocks) {
                subBlockSprite.draw(batch);
            }
        }

        if (LandSpace.commentMode) {
            commentBackground.draw(batch);
        }

    }


    @Override
    public void reposition(Vector2 startPt, Vector2 endPt, int target) {
        int r;

        // Stores the new corners and base index, then moves each row, passing the row's own index
        // r rather than target.
        startPosition = startPt;
        endPosition = endPt;
        baseIndex = target;
        int rowCount = lines.size;
        if (rowCount > 0) {
            for (r = 0; r < rowCount; r++) {
                lines.get(r).reposition(startPt, endPt, r);
            }
        }

        // The comment background spans the same corners shifted right by one unit times
        // LandSpace.scaleFactor.
        commentBackground.setPositions(new Vector2(startPt.x + (1.0f * LandSpace.scaleFactor), startPt.y), new Vector2(endPt.x + (1.0f * LandSpace.scaleFactor), endPt.y));
    }

    @Override
    public boolean resetSubBlock(int rowIndex) {
        boolean isSelected = false;

        switch (rowIndex) {
            case 1:
                isSelected= useConstRate;
                break;
            case 2:
                isSelected= useConstOffset;
                break;
            default:
                isSelected= false;
                break;
        }

        return isSelected;
    }

    @Override
    public float getStart(int element) {
        float value = 0;

        switch (element) {
            case 1:
                value= constRate;
                break;
            case 2:
                value= constOffset;
                break;
            default:
                value = 0;
                break;
        }

        return value;
    }

    @Override
    public String describeValue(int line, int row, float value) {
        StringBuilder subrungCode;
        StringBuilder addressCode;
        StringBuilder enableCode;
        Array<Vector3> addresses;
        Array<String> rungTags;
        Array<String> rungElements;
        String trimmedText;
        int b;
        int c;
        int r;
        boolean isBit;
        char tag;
        int tagIndex;
        int tagCol;
        int tagRow;
        boolean addedBit;
        String rungTag;

        subrungCode = new StringBuilder();
        addressCode = new StringBuilder();
        enableCode= new StringBuilder();
        addresses= new Array<Vector3>();
        rungTags= new Array<String>();
        rungElements= new Array<String>();
        trimmedText= new String();

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // The definition and the prototype use the same line and row suffix, so the two
                // always match.
                addressCode.append("void sclR" + line + "r" + row + "(){");
                LandSpace.prototypeCode.append("void sclR" + line + "r" + row + "();");
                LandSpace.prototypeCode.append("\n");
                // The returned call is wrapped in if(!inJump), so it is skipped while inJump is
                // true.
                enableCode.append("	");
                enableCode.append("if(!inJump)");
                enableCode.append("\n");
                enableCode.append("	");
                enableCode.append("\t");
                enableCode.append("	");
                enableCode.append("sclR" + line + "r" + row + "();");
                break;
            default:
                break;
        }
        addressCode.append(" \n");
        addressCode.append(" \n");


        // Convert rung items, if any
        for (b = 1; b < 8; b++) {

            // Check for item recording
            isBit = false;
            switch (lines.get(0).subBlocks.get(b).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isBit = true;
                    break;
                default:
                    break;
            }

            // Rung item detected
            if (isBit) {
                // Each contact yields a tag for the expression and a record of (file code, column,
                // row) used to declare its variable once.
                tag = LadderLogic.toFileLetter(lines.get(0).subBlocks.get(b).fileType);
                tagIndex = LadderLogic.toFileCode(lines.get(0).subBlocks.get(b).fileType);
                tagCol = lines.get(0).subBlocks.get(b).column;
                tagRow = lines.get(0).subBlocks.get(b).row;
                addedBit= false;

                switch (lines.get(0).subBlocks.get(b).subObj) {
                    case NO:
                        // Duplicate contacts on the same bit are declared once but appear in the
                        // expression each time. For example, two NO contacts on file letter X,
                        // column 2 and row 5 give one declaration and the expression X2_5 & X2_5.
                        addedBit= isUnique(addresses, new Vector3(tagIndex, tagCol, tagRow));
                        if (addedBit) addresses.add(new Vector3(tagIndex, tagCol, tagRow));
                        // The tag joins the file letter, column, "_" and row; rising and falling tags
                        // add rs or fl so they do not clash with a plain read of the same bit.
                        rungTag = String.valueOf(tag) + tagCol + "_" + tagRow;
                        // rungElements grows only when addresses does, so the two lists stay
                        // index-aligned. The declaration loop below relies on that.
                        if (addedBit) rungElements.add(rungTag);
                        // Terms after the first are joined with " &". A NO contact followed by an
                        // NC contact gives " A & !B".
                        if (subrungCode.length() > 0) subrungCode.append(" &");
                        subrungCode.append(" " + rungTag);
                        break;
                    case NC:
                        addedBit= isUnique(addresses, new Vector3(tagIndex, tagCol, tagRow));
                        if (addedBit) addresses.add(new Vector3(tagIndex, tagCol, tagRow));
                        rungTag = String.valueOf(tag) + tagCol + "_" + tagRow;
                        if (addedBit) rungElements.add(rungTag);
                        if (subrungCode.length() > 0) subrungCode.append(" &");
                        subrungCode.append(" !" + rungTag);
                        break;
                    case RISING:
                        // getSlotCode remaps the file code for the edge. A rising contact and a
                        // plain contact on the same bit therefore get different records, and both
                        // are declared.
                        tagIndex = LadderLogic.getSlotCode(tagIndex, true);
                        addedBit= isUnique(addresses, new Vector3(tagIndex, tagCol, tagRow));
                        if (addedBit) addresses.add(new Vector3(tagIndex, tagCol, tagRow));
                        rungTag = String.valueOf(tag) + tagCol + "_" + tagRow + "rs";
                        if (addedBit) rungElements.add(rungTag);
                        if (subrungCode.length() > 0) subrungCode.append(" &");
                        subrungCode.append(" " + rungTag);
                        break;
                    case FALLING:
                        // Falling contacts use the other slot code and the fl suffix, so they also
                        // stay separate from rising and plain reads.
                        tagIndex = LadderLogic.getSlotCode(tagIndex, false);
                        addedBit= isUnique(addresses, new Vector3(tagIndex, tagCol, tagRow));
                        if (addedBit) addresses.add(new Vector3(tagIndex, tagCol, tagRow));
                        rungTag = String.valueOf(tag) + tagCol + "_" + tagRow + "fl";
                        if (addedBit) rungElements.add(rungTag);
                        if (subrungCode.length() > 0) subrungCode.append(" &");
                        subrungCode.append(" " + rungTag);
                        break;
                    default:
                        break;
                }

            }

        }

        // Assign subrung if any
        if (subrungCode.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    // The joined terms become the lineState assignment.
                    subrungCode.insert(0, "bool lineState = ");
                    subrungCode.append(";");
                    break;

            }
            rungTags.add(subrungCode.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    // With no contacts, lineState is simply true, so the scaling runs on every
                    // call.
                    subrungCode.append("bool lineState = true;");
                    break;
            }
            rungTags.add(subrungCode.toString());
        }


        // Declares each distinct contact bit from getBitWord with its file code, column and row.
        // The tab indents each line inside the function body.
        int rowC = addresses.size;
        if (rowC > 0) {
            for (r = 0; r < rowC; r++) {
                tagIndex = (int) addresses.get(r).x;
                tagCol = (int) addresses.get(r).y;
                tagRow = (int) addresses.get(r).z;
                addressCode.append("	");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        // Arduino declares each bit as bool. The MicroPython branch emits the same
                        // assignment without a type or a semicolon.
                        addressCode.append("bool " + rungElements.get(r) + " = getBitWord(" + tagIndex + ", " + tagCol + ", " + tagRow + ");");
                        break;
                    case MICROPYTHON:
                        addressCode.append(rungElements.get(r) + " = getBitWord(" + tagIndex + ", " + tagCol + ", " + tagRow + ")");
                        break;
                }
                addressCode.append("\n");
            }
        }


        // At this point rungTags holds exactly one entry, the lineState line.
        int rungC = rungTags.size;
        if (rungC > 0) {
            for (c = 0; c < rungC; c++) {
                addressCode.append("	");
                addressCode.append(rungTags.get(c));
                addressCode.append("\n");
            }
        }

        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                addressCode.append("\n");
                // The scaling runs only while lineState is true; otherwise the result keeps its
                // previous value.
                addressCode.append("	if(lineState){\n");

                // Rate
                if (useConstRate) {
                    // String.valueOf on a float gives text such as 2500.0, which the generated
                    // code uses as a literal.
                    addressCode.append("		float tempRate = " + String.valueOf(constRate) + ";\n");
                }
                else {
                    addressCode.append("		float tempRate = " + ArduinoCodeGen.variableExpression(rateType, rateAddress, rateBit, true, false, false));
                }

                // Offset
                if (useConstOffset) {
                    addressCode.append("		float tempOffset = " + String.valueOf(constOffset) + ";\n");
                }
                else {
                    addressCode.append("		float tempOffset = " + ArduinoCodeGen.variableExpression(offsetType, offsetAddress, offsetBit, true, false, false));
                }

                // Source
                addressCode.append("		float tempSource = " + ArduinoCodeGen.variableExpression(sourceType, sourceAddress, sourceBit, true, false, false));

                // Result
                addressCode.append("\n");
                // Divides by 10000 before multiplying, the same order setScrollY uses. For
                // example, rate 2500, source 400 and offset 10 give 0.25 × 400 + 10 = 110.
                addressCode.append("		float tempResult = tempRate / 10000L;\n");
                addressCode.append("		tempResult *= tempSource;\n");
                addressCode.append("		tempResult += tempOffset;\n");
                addressCode.append("\n");

                // Assign result
                switch(resultType) {
                    case REAL:
                        // REAL stores the float unchanged. DINT casts to int32_t and the other
                        // types cast to int16_t, which drops the fraction toward zero, so 110.7
                        // becomes 110.
                        addressCode.append("		" + ArduinoCodeGen.variableExpression(resultType, resultAddress, resultBit, false, true, false) + " = tempResult;\n");
                        break;
                    case DINT:
                        addressCode.append("		" + ArduinoCodeGen.variableExpression(resultType, resultAddress, resultBit, false, true, false) + " = (int32_t)tempResult;\n");
                        break;
                    default:
                        addressCode.append("		" + ArduinoCodeGen.variableExpression(resultType, resultAddress, resultBit, false, true, false) + " = (int16_t)tempResult;\n");
                        break;
                }

                addressCode.append("	}\n");

                addressCode.append("}\n");
                break;
        }


        // Send rung code to output
        LandSpace.functionCode.append(addressCode.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        // Return call code
        return enableCode.toString();
    }

    @Override
    public String formatLabel(int lineIndex, int selectElement, int subType) {
        String label = "";

        if (selectElement != 0) {
            label = lines.get(lineIndex).getNameTag(selectElement);
        } else {
            switch (subType) {
                case 0:
                    label = !sourceName.equals("") ? sourceName : sourceLabel;
                    break;
                case 1:
                    label = !rateName.equals("") ? rateName : rateLabel;
                    break;
                case 2:
                    label = !offsetName.equals("") ? offsetName : offsetLabel;
                    break;
                case 3:
                    label = !resultName.equals("") ? resultName : resultLabel;
                    break;
                default:
                    break;
            }
        }

        return label;
    }


    @Override
    public void toggleSubBlock(int lineIndex, int selectElement) {

    }

    @Override
    public void setSubBlockValue(int subBlockIndex, int subType, float value) {
        int b;

        // First check required addresses
        for (b = 1; b < 8; b++) {
            switch (lines.get(0).subBlocks.get(b).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(lines.get(0).subBlocks.get(b).fileType, lines.get(0).subBlocks.get(b).column, lines.get(0).subBlocks.get(b).row, true, subBlockIndex, subType);
                    break;
                default:
                    break;
            }
        }


        // Then check remaining addresses
        ArduinoCodeGen.emitAddressForBoards(sourceType, sourceAddress, sourceBit, false, subBlockIndex, subType);
        if (!useConstRate) ArduinoCodeGen.emitAddressForBoards(rateType, rateAddress, rateBit, false, subBlockIndex, subType);
        if (!useConstOffset) ArduinoCodeGen.emitAddressForBoards(offsetType, offsetAddress, offsetBit, false, subBlockIndex, subType);
        ArduinoCodeGen.emitAddressForBoards(resultType, resultAddress, resultBit, false, subBlockIndex, subType);

    }

    @Override
    public void setScrollY(float amountY) {
        boolean rungOK;
        int s;

        // While the simulation is paused, or when any contact fails, nothing is written and the
        // result holds its last value.
        if (!LandSpace.simulationPaused) {

            // Test rung
            rungOK = true;
            // Uses the same contact rules as evaluateRungs, but with the cached state methods.
            for (s = 1; s < 8; s++) {
                switch (lines.get(0).subBlocks.get(s).subObj) {
                    case NO:
                        if (!lines.get(0).subBlocks.get(s).checkActiveCached()) rungOK = false;
                        break;
                    case NC:
                        if (lines.get(0).subBlocks.get(s).checkActiveCached()) rungOK = false;
                        break;
                    case RISING: {
                        boolean previousToken;
                        boolean currentToken;
                        previousToken= lines.get(0).subBlocks.get(s).getActiveCached();
                        currentToken= lines.get(0).subBlocks.get(s).checkActiveCached();
                        if ((!currentToken && previousToken) || (currentToken && previousToken) || (!currentToken && !previousToken)) {
                            rungOK = false;
                        }
                    }
                    break;
                    case FALLING: {
                        boolean previousToken;
                        boolean currentToken;
                        previousToken= lines.get(0).subBlocks.get(s).getActiveCached();
                        currentToken= lines.get(0).subBlocks.get(s).checkActiveCached();
                        if ((currentToken && !previousToken) || (currentToken && previousToken) || (!currentToken && !previousToken)) {
                            rungOK = false;
                        }
                    }
                    break;
                }
            }


            // Evaluate scaling function
            if (rungOK) {
                double tempRate;
                double tempOffset;
                double tempSource = 0.0;
                double tempResult;

                // readValue supplies a double here. All arithmetic stays in double, and only the
                // final write narrows to float.
                tempSource= LandSpace.ladderData.readValue(sourceType, sourceAddress, sourceBit);

                // Rate
                if (useConstRate) {
                    tempRate = (double)constRate;
                }
                else {
                    tempRate= LandSpace.ladderData.readValue(rateType, rateAddress, rateBit);
                }
                // A rate of 5000 becomes 0.5. A constant rate is scaled exactly as a variable one.
                tempRate = tempRate / 10000.0d;

                // Offset
                if (useConstOffset) {
                    tempOffset = (double)constOffset;
                }
                else {
                    tempOffset= LandSpace.ladderData.readValue(offsetType, offsetAddress, offsetBit);
                }

                // Result
                tempResult = tempRate;
                // For example, rate 0.5 and source 200 give 100, and adding offset 10 gives 110.
                tempResult *= tempSource;
                tempResult += tempOffset;

                // Assign result
                LandSpace.ladderData.writeValue(resultType, resultAddress, resultBit, (float)tempResult);

            }


        }

    }

    @Override
    public int countSubBlocks(int lineIndex, int selectElement, int subType) {
        int address = 0;

        if (selectElement != 0) {
            address = lines.get(lineIndex).getBit(selectElement);
        } else {
            switch (subType) {
                case 0:
                    address = sourceAddress;
                    break;
                case 1:
                    address = rateAddress;
                    break;
                case 2:
                    address = offsetAddress;
                    break;
                case 3:
                    address = resultAddress;
                    break;
            }
        }

        return address;
    }

    @Override
    public void removeSubBlock(int lineIndex, int selectElement) {
        // Forwards to activateSubBlock on the given row; no operand field changes.
        lines.get(lineIndex).activateSubBlock(selectElement);
    }

    @Override
    public int findSubBlock(int lineIndex, int selectElement, int subType) {
        int fileIndex = 0;

        if (selectElement != 0) {
            fileIndex = lines.get(lineIndex).getWord(selectElement);
        } else {
            switch (subType) {
                case 0:
                    fileIndex = LadderLogic.toFileCode(sourceType);
                    break;
                case 1:
                    fileIndex = LadderLogic.toFileCode(rateType);
                    break;
                case 2:
                    fileIndex = LadderLogic.toFileCode(offsetType);
                    break;
                case 3:
                    fileIndex = LadderLogic.toFileCode(resultType);
                    break;
            }
        }

        return fileIndex;
    }

    @Override
    public int getSubBlockState(int lineIndex, int selectElement, int bitIndex) {
        int state = 0;
        if (selectElement != 0) {
            state = lines.get(lineIndex).getBitEnabled(selectElement);
        } else {
            switch (bitIndex) {
                case 0:
                    state = sourceBit;
                    break;
                case 1:
                    state = rateBit;
                    break;
                case 2:
                    state = offsetBit;
                    break;
                case 3:
                    state = resultBit;
                    break;
            }
        }

        return state;
    }

    @Override
    public void clearSubBlock(int index, int selectElement) {

    }

    @Override
    public Vector2 getPointAt(float mouseScreenX, float mouseScreenY) {
        int r;
        Vector2 foundLocation;
        float foundX;

        foundLocation = new Vector2(-1, -1);
        int rowCount = lines.size;
        if (rowCount > 0) {
            for (r = 0; r < rowCount; r++) {
                foundX = lines.get(r).indexContaining(mouseScreenX, mouseScreenY);
                if (foundX != -1.0f) {
                    foundLocation.x = r;
                    foundLocation.y = foundX;
                    break;
                }
            }
        }

        return foundLocation;
    }

    @Override
    public Vector2 getCornerPoint(float lineStartX, float lastRowX) {
        int r;
        Vector2 foundLocation;
        float foundX;

        foundLocation = new Vector2(-1, -1);
        int rowCount = lines.size;
        if (rowCount > 0) {
            for (r = 0; r < rowCount; r++) {
                foundX = lines.get(r).indexNear(lineStartX, lastRowX);
                if (foundX != -1.0f) {
                    foundLocation.x = r;
                    foundLocation.y = foundX;

                    // On the parent line, sub-rungs and coils are inserted as a plain rung
                    if (r== 0) {
                        // This rewrites the global LandSpace.selectedObj as a side effect; any
                        // other selection is left unchanged.
                        switch(LandSpace.selectedObj) {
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

        return foundLocation;
    }

    @Override
    public boolean containsPoint(float unprojectedX, float unprojectedY) {
        boolean pointFound;
        int r;
        String display;

        pointFound= true;

        // Clear GUI Listing
        commentLabels.clear();

        // Add comment label
        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(unprojectedX, unprojectedY, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        // Clear GUI Listing
        labels.clear();

        // Get row elements
        int rowCount = lines.size;
        if (rowCount > 0) {
            for (r = 0; r < rowCount; r++) {
                // Rows that report hits add their own labels before the block captions are
                // appended.
                if (lines.get(r).collectHits(unprojectedX, unprojectedY)) {
                    labels.addAll(lines.get(r).getHits());
                }
            }
        }

        // Add label to block
        Vector2 lastSubBlockPt = lines.get(0).getPoint(9, unprojectedX, unprojectedY);
        lastSubBlockPt.x-= 2f;
        lastSubBlockPt.y-= 5f;
        labels.add(new LabeledPoint(0, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "SCL"));

        // Input label output
        lastSubBlockPt = lines.get(0).getPoint(9, unprojectedX, unprojectedY);
        // The captions step down from sub-block 9 in fixed gaps of 35 and 60 units, ending with
        // the Output caption.
        lastSubBlockPt.x-= 44f;
        lastSubBlockPt.y-= 40f;
        labels.add(new LabeledPoint(3, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "Scale"));
        lastSubBlockPt.y-= 35f;
        labels.add(new LabeledPoint(3, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "Input"));
        lastSubBlockPt.y-= 60f;
        labels.add(new LabeledPoint(3, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "Rate [1/10000]"));
        lastSubBlockPt.y-= 60f;
        labels.add(new LabeledPoint(3, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "Offset"));
        lastSubBlockPt.y-= 60f;
        labels.add(new LabeledPoint(3, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "Output"));
        lastSubBlockPt = lines.get(0).getPoint(8, unprojectedX, unprojectedY);
        lastSubBlockPt.x-= 38f;
        lastSubBlockPt.y-= 45f;
        labels.add(new LabeledPoint(5, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "EN"));


        // Label input address
        lastSubBlockPt = lines.get(0).getPoint(11, unprojectedX, unprojectedY);
        lastSubBlockPt.x+= 30f;
        lastSubBlockPt.y-= 75f;
        display = sourceLabel;
        if (!sourceName.equals("")) display = sourceName;
        labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), display));
        lastSubBlockPt.y-= 30f;
        labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "" + LandSpace.ladderData.readValue(sourceType, sourceAddress, sourceBit)));
        lastSubBlockPt.y-= 30f;

        // Label rate address
        if (useConstRate) {
            lastSubBlockPt.y-= 30f;
            labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "" + constRate));
        }
        else {
            display = rateLabel;
            if (!rateName.equals("")) display = rateName;
            labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), display));
            lastSubBlockPt.y-= 30f;
            labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "" + LandSpace.ladderData.readValue(rateType, rateAddress, rateBit)));
        }
        lastSubBlockPt.y-= 30f;

        // Label offset address
        if (useConstOffset) {
            lastSubBlockPt.y-= 30f;
            labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "" + constOffset));
        }
        else {
            display = offsetLabel;
            if (!offsetName.equals("")) display = offsetName;
            labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), display));
            lastSubBlockPt.y-= 30f;
            labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "" + LandSpace.ladderData.readValue(offsetType, offsetAddress, offsetBit)));
        }
        lastSubBlockPt.y-= 30f;

        // Label result address
        display = resultLabel;
        if (!resultName.equals("")) display = resultName;
        labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), display));
        lastSubBlockPt.y-= 30f;
        labels.add(new LabeledPoint(4, new Vector2(lastSubBlockPt.x, lastSubBlockPt.y), "" + LandSpace.ladderData.readValue(resultType, resultAddress, resultBit)));



        return pointFound;
    }

    @Override
    public boolean isEditable() {
        // This block always reports false here.
        return false;
    }

    @Override
    public void onSelect() {
        int c;

        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(sourceType, sourceAddress, sourceBit, sourceName, sourceLabel, false, 0, (short)0);
        ArduinoCodeGen.addRecord(rateType, rateAddress, rateBit, rateName, rateLabel, useConstRate, constRate, (short)0);
        ArduinoCodeGen.addRecord(offsetType, offsetAddress, offsetBit, offsetName, offsetLabel, useConstOffset, constOffset, (short)0);
        ArduinoCodeGen.addRecord(resultType, resultAddress, resultBit, resultName, resultLabel, false, 0, (short)0);

        LandSpace.savedStart= startPosition;
        LandSpace.savedEnd= endPosition;
        LandSpace.savedIndex= baseIndex;
        LandSpace.savedText= text;

        int rowCount = lines.size;
        if (rowCount > 0) {
            for (c = 0; c < rowCount; c++) {
                LandSpace.savedRungs.add(lines.get(c).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {

        int c;

        int rowCount = lines.size;
        int rowC = LandSpace.savedRungs.size;


        setText(LandSpace.savedText);

        // When the saved row count differs from the current one, row contents are left as they
        // are.
        if ((rowCount > 0) && (rowCount == rowC)) {
            for (c = 0; c < rowCount; c++) {
                lines.get(c).loadSubBlocks(LandSpace.savedRungs.get(c).subBlockSaves);
            }
        }



        sourceType= LandSpace.savedTypes.get(0);
        sourceAddress= LandSpace.savedWords.get(0);
        sourceBit= LandSpace.savedBits.get(0);
        sourceName= LandSpace.nameTags.get(0);
        sourceLabel= LandSpace.variableAddresses.get(0);

        rateType= LandSpace.savedTypes.get(1);
        rateAddress= LandSpace.savedWords.get(1);
        rateBit= LandSpace.savedBits.get(1);
        rateName= LandSpace.nameTags.get(1);
        rateLabel= LandSpace.variableAddresses.get(1);
        useConstRate= LandSpace.constantOps.get(1);
        constRate= LandSpace.savedConstants.get(1);

        offsetType= LandSpace.savedTypes.get(2);
        offsetAddress= LandSpace.savedWords.get(2);
        offsetBit= LandSpace.savedBits.get(2);
        offsetName= LandSpace.nameTags.get(2);
        offsetLabel= LandSpace.variableAddresses.get(2);
        useConstOffset= LandSpace.constantOps.get(2);
        constOffset= LandSpace.savedConstants.get(2);

        resultType= LandSpace.savedTypes.get(3);
        resultAddress= LandSpace.savedWords.get(3);
        resultBit= LandSpace.savedBits.get(3);
        resultName= LandSpace.nameTags.get(3);
        resultLabel= LandSpace.variableAddresses.get(3);


        // Refreshes the rows and reloads name tags from ladderData, replacing the names just
        // restored.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // containsPoint fills both lists, so it must run before either list reflects the current
        // state.
        return LandSpace.commentMode ? commentLabels : labels;
    }


    @Override
    public void clearSubBlocks() {

        int r;
        int rowCount = lines.size;
        // Update line elements
        if (rowCount > 0) {
            for (r = 0; r < rowCount; r++) {
                lines.get(r).updateAll();
            }
        }

        // Refresh address names
        refreshNames();

    }

}
