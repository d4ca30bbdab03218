/*
 * An increment block for a ladder-logic simulator: one rung carries input contacts in sub blocks 1
 * to 7 ahead of a destination word, and when every contact passes, the word goes up by one. During
 * simulation setScrollY reads the cached contact states and writes value plus one to the ladder
 * data store. updateLayout and evaluateContacts only drive the energized look of contacts, outputs
 * and coils. describeValue emits the same logic as a standalone Arduino function with a prototype
 * and returns the guarded call line. State is shared through static LandSpace fields:
 * loadFromLandSpace pulls the editor's operand, onSelect saves a snapshot and onDeselect restores
 * it.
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

public class IncrementSprite extends SubBlockBase
{
    /**
     * Screen labels rebuilt by containsPoint and handed out by getSubBlocks when comment mode is
     * off.
     */
    private Array<LabeledPoint> items;
    /**
     * Holds only the comment overlay label; getSubBlocks returns it instead of items while
     * LandSpace.commentMode is set.
     */
    private Array<LabeledPoint> overlayItems;
    /**
     * Only rungs.get(0) is used for contacts, outputs and coils, so the list must hold at least
     * one rung before any evaluation, drawing label or code generation runs.
     */
    public Array<RungLine> rungs;
    /**
     * Destination address as bit slot and word index; initLayout defaults them to bit 0 of word 1.
     */
    private int slot, dataIndex;
    /**
     * valueText is the name assigned to the destination word, or empty; typeLabel is its formatted
     * address and is shown whenever valueText is empty.
     */
    private String valueText, typeLabel;
    private LandSpace.TypeFile dataType;//float, int, timer, counter, etc
    /**
     * Right-hand bound on insetX for dropping a contact; it is only set by isContactTool, which
     * updateLayout calls before reading it.
     */
    private float rangeLimit;

    public IncrementSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas batch, Vector2 position, Vector2 newEnd, int baseIndex)
    {
        super(batch,position,newEnd,baseIndex);
    }

    /**
     * Walks contacts 1 to 7 in series using live states: foundEnergy starts true and only ever
     * turns false, and each sub block is energized with the value reached so far. If contact 3
     * fails, contacts 3 to 7 and all outputs and coils show de-energized even when later contacts
     * pass. Sub blocks that are not contacts fall through the switch and just take the running
     * value.
     */
    private void evaluateContacts()
    {
        boolean foundEnergy = true;//assume energy then look for absence
        //read all of the inputs and check conditions...
        for(int se = 1; se < 8; se++){
            switch (rungs.get(0).subBlocks.get(se).subObj) {
                case NO:
                    if(!rungs.get(0).subBlocks.get(se).checkActiveNow()){
                        foundEnergy = false;
                    }
                    break;
                case NC:
                    if(rungs.get(0).subBlocks.get(se).checkActiveNow()){//if active set low
                        foundEnergy = false;
                    }
                    break;
                // A rising contact passes only when the previous state is false and the present
                // state is true; the three other combinations clear the energy.
                case RISING:
                    boolean pastPos = rungs.get(0).subBlocks.get(se).getActiveNow();
                    boolean presentPos = rungs.get(0).subBlocks.get(se).checkActiveNow();
                    if((!presentPos && pastPos) || (presentPos && pastPos) || (!presentPos && !pastPos) ){//only a fresh rise energizes
                        foundEnergy = false;
                    }

                    break;
                // A falling contact is the mirror case: it passes only for previous true and
                // present false.
                case FALLING:
                    boolean pastNeg = rungs.get(0).subBlocks.get(se).getActiveNow();
                    boolean presentNeg = rungs.get(0).subBlocks.get(se).checkActiveNow();
                    if((presentNeg && !pastNeg) || (presentNeg && pastNeg) || (!presentNeg && !pastNeg) ){//only a fresh fall energizes
                        foundEnergy = false;
                    }
                    break;
            }
            rungs.get(0).subBlocks.get(se).setEnergized(foundEnergy);
        }
        setOutputs(foundEnergy);
        setCoils(foundEnergy);

    }


    /**
     * Copies the second operand chosen in the editor into this block. The file type is read from
     * LandSpace.selectedFileType after the lookup call, so these two steps must stay in this
     * order.
     */
    private void loadFromLandSpace()
    {
        //this happens when data changes or is first created
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        dataType = LandSpace.selectedFileType;//set type from land space
        dataIndex = LandSpace.op2WordOrig;//set data index from landspace
        slot = LandSpace.op2IndexOrig;//set slot...
        // Timer, counter, control and system words take the editor's label as given; every other
        // type gets an address formatted from the type and word with bit 0.
        switch(dataType)
        {
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                typeLabel = LandSpace.op2Label;
                break;
            default:
                typeLabel = ArduinoCodeGen.formatAddress(dataType, dataIndex, 0, false);
                break;
        }
        valueText = LandSpace.selectedAddressText;
        // clearSubBlocks ends in refreshValue, so valueText is replaced by the store's name for
        // the new word when one exists.
        clearSubBlocks();//after loading from land space update from value store.
    }


    /**
     * Linear scan using Vector3.equals, which compares exact float components. An empty list
     * always yields true, and the scan does not stop at the first match.
     */
    private boolean isUniquePoint(Array<Vector3> points, Vector3 point)
    {
        boolean unique = true;
        int size = points.size;
        if(size > 0)
        {
            int t = 0;
            while(t < size)
            {
                if(point.equals(points.get(t)))
                {
                    unique = false;
                }
                t++;
            }
        }
        return unique;
    }

    /**
     * Sets the power sub block (index 0) of every rung; evaluateContacts reads no value from it.
     */
    private void setInputs(boolean state)
    {
        int size = rungs.size;
        if(size > 0)
        {
            int ts = 0;
            while (ts < size) {
                rungs.get(ts).subBlocks.get(0).setEnergized(state);
                ts++;
            }
        }
    }



    /**
     * Every output sub block gets the same state, which is the final series result from
     * evaluateContacts.
     */
    private void setOutputs(boolean state)
    {//block outputs sit at sub blocks 8 to 11
        for(int ts = 8; ts < 12; ts++) {
            rungs.get(0).subBlocks.get(ts).setEnergized(state);
        }
    }

    private void setCoils(boolean state)
    {//coils sit at sub blocks 12 and 13
        for(int ts = 12; ts <= 13; ts++) {
            rungs.get(0).subBlocks.get(ts).setEnergized(state);
        }
    }

    /**
     * Builds the single rung from the base class's current subBlockCount before that count is set
     * to 1, and marks sub block 0 as the comment slot. The destination starts as an INT at word 1,
     * bit 0, with empty name and comment text.
     */
    @Override
    protected void initLayout()
    {
        rungs = new Array<RungLine>();
        rungs.add(new RungLine(true, true, startPosition, endPosition, subBlockCount, region, true,false, true));
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        blockType = LandSpace.SubObj.INC;//indexes the drawable
        lineStyle = LandSpace.Direction.RIGHT;
        items = new Array<LabeledPoint>();
        overlayItems = new Array<LabeledPoint>();
        dataType = LandSpace.TypeFile.INT;
        dataIndex = 1;//default wording to 1
        slot = 0;
        typeLabel = ArduinoCodeGen.formatAddress(dataType, dataIndex, 0, false);
        valueText = "";
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh()
    {

    }

    /**
     * Always 0 for every segment; the block reports no segment offset.
     */
    @Override
    public float getStart(int segment)
    {
        return 0.0f;
    }

    /**
     * Appends a standalone function to functionCode and its prototype to prototypeCode, and returns the
     * guarded call line for the caller's rung. Function names are built from rungIndex and index,
     * so each pair must be unique or the generated code declares the same function twice.
     */
    @Override
    public String describeValue(int rungIndex, int index, float xScroll)
    {
        int size;
        StringBuilder re = new StringBuilder();
        StringBuilder leadIn = new StringBuilder();
        StringBuilder ban = new StringBuilder();
        Array<Vector3> pts = new Array<Vector3>();
        Array<String> names = new Array<String>();
        Array<String> streams = new Array<String>();
        String boolName = new String();

            // Only ARDUINO writes a header, prototype and call line. For other targets leadIn and
            // ban stay empty, so the method returns an empty string.
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    //get the rung index and put that as the header line
                    leadIn.append("void incR" + rungIndex + "r" + index + "(){");
                    LandSpace.prototypeCode.append("void incR" + rungIndex + "r" + index + "();");
                    LandSpace.prototypeCode.append("\n");
                    ban.append("\t");
                    ban.append("if(!inJump)");
                    ban.append("\n");
                    ban.append("\t");
                    ban.append("\t");
                    ban.append("\t");
                    ban.append("incR" + rungIndex + "r" + index + "();");
                    break;
            }//end lang switch


        // The function body starts after two lines that hold only a space.
        leadIn.append(" \n");
//extra line for bonus space on top
        leadIn.append(" \n");
        boolean okDraw = true;//assume

        //now gather the input contacts

        size = 1;//skip power... at start of this list...
        // Scans contacts 1 to 7. okDraw first tells whether the slot holds a contact type, and is
        // then reused to tell whether its address has not been seen yet.
        while (size < 8) {
            switch (rungs.get(0).subBlocks.get(size).subObj)
            {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    okDraw = true;
                    break;
                default:
                    okDraw = false;
                    break;
            }
            if (okDraw) {
                // For each contact the letter names the variable, while the numeric file code,
                // column and row become the getBitWord arguments and the dedup key.
                LandSpace.TypeFile q = rungs.get(0).subBlocks.get(size).fileType;
                char namer = LadderLogic.toFileLetter(q);
                int l = LadderLogic.toFileCode(q);
                int w = rungs.get(0).subBlocks.get(size).column;
                int lk = rungs.get(0).subBlocks.get(size).row;
                okDraw = false;
                switch (rungs.get(0).subBlocks.get(size).subObj) {
                    case NO:
                        // pts and names grow only on a first sighting, so names.get(i) always
                        // belongs to pts.get(i). A repeated contact still adds its term to the
                        // expression, so two NO contacts on I2_3 declare I2_3 once but give I2_3 &
                        // I2_3.
                        okDraw = isUniquePoint(pts, new Vector3(l, w, lk));//pass file and address to make sure no dups
                        if (okDraw) {
                            pts.add(new Vector3(l, w, lk));
                        }

                        // The variable name is the file letter followed by column, "_" and row, so
                        // for example letter I, column 2, row 3 gives I2_3.
                        boolName = "" + namer + w + "_" + lk;
                        if (okDraw) {
                            names.add(boolName);
                        }
                        if (re.length() > 0) {
                            // Terms are joined with " &" only after the first one, so NO I2_3 then
                            // NC I4_1 builds " I2_3 & !I4_1".
                            re.append(" &");
                        }
                        re.append(" " + boolName);
                        break;
                    case NC:
                        okDraw = isUniquePoint(pts, new Vector3(l, w, lk));
                        if (okDraw) {
                            pts.add(new Vector3(l, w, lk));

                        }

                        //all of our ladder logic points need to contribute their truth in the bool declaration, new variable type
                        boolName =  "" + namer + w + "_" + lk;
                        if (okDraw) {
                            names.add(boolName);
                        }
                        if (re.length() > 0) {
                            re.append(" &");
                        }
                        re.append(" !" + boolName);
                        break;
                    case RISING:
                        // This local slot shares scope with the whole switch block and hides the
                        // slot field only in the switch. FALLING assigns it again, and the
                        // destination expression after the loop still reads the field.
                        int slot = LadderLogic.getSlotCode(l,true);
                        // Edge contacts are keyed by the slot code from getSlotCode instead of the
                        // file code. A rising and a falling contact at the same column and row get
                        // separate keys and separate variables, with suffix rs or fl.
                        okDraw = isUniquePoint(pts, new Vector3(slot, w, lk));
                        if (okDraw) {
                            pts.add(new Vector3(slot, w, lk));

                        }
                        boolName = "" + namer + w + "_" + lk + "rs";
                        if (okDraw) names.add(boolName);
                        if (re.length() > 0) {
                            re.append(" &");
                        }
                        re.append(" " + boolName);

                        break;
                    case FALLING:

                        slot = LadderLogic.getSlotCode(l,false);
                        okDraw = isUniquePoint(pts, new Vector3(slot, w, lk));
                        if (okDraw) {
                            pts.add(new Vector3(slot, w, lk));

                        }
                        boolName = "" + namer + w + "_" + lk + "fl";
                        if (okDraw) names.add(boolName);
                        if (re.length() > 0) {
                            re.append(" &");
                        }
                        re.append(" " + boolName);
                        break;

                }//end contact type if

            }//end graphics if okay

            size++;
        }//end for loop all connectivity nodes
        // The collected terms become one boolean; the example above gives "bool eF = I2_3 &
        // !I4_1;". With no contacts at all, eF is simply true and the increment runs on every
        // call.
        if (re.length() > 0)
        {
            switch (LandSpace.targetLanguage)
            {
                case ARDUINO:
                    re.insert(0, "bool eF = ");
                    re.append(";");
                    break;
            }
            streams.add(re.toString());
        }else
        {
            //nothing connected assume power
            switch (LandSpace.targetLanguage)
            {
                case ARDUINO:
                    re.append("bool eF = true;");
                    break;
            }
            streams.add(re.toString());
        }
        // Emits one declaration per distinct address; the x of each point is the file code for
        // plain contacts and the slot code for edge contacts.
        size = pts.size;
        if (size > 0) {

            int ts = 0;
            while (ts < size) {
                int f = (int) pts.get(ts).x;
                int l = (int) pts.get(ts).y;
                int k = (int) pts.get(ts).z;
                leadIn.append("\t");
                switch(LandSpace.targetLanguage)
                {
                    case ARDUINO:
                        // With file code 1, column 2 and row 3 this would be "bool I2_3 =
                        // getBitWord(1, 2, 3);"; the letter in the name comes from toFileLetter.
                        leadIn.append("bool " + names.get(ts) + " = " + "getBitWord(" + f + ", " + l + ", " + k + ");");
                        break;
                    case MICROPYTHON:
                        leadIn.append(names.get(ts) + " = " + "getBitWord(" + f + ", " + l + ", " + k + ")");
                        break;
                }
                leadIn.append("\n");
                ts++;
            }//end adding statements
        }
        // Each stream line goes after the declarations, so eF can use the variables declared just
        // above it.
        size = streams.size;

        if (size > 0) {
            int or = 0;
            while (or < size) {
                leadIn.append("\t");
                leadIn.append(streams.get(or));
                leadIn.append("\n");
                or++;
            }
        }

            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    leadIn.append("\tif(eF)\n");
                    // The destination expression comes from the slot field, not the shadowing
                    // local, so edge contacts cannot change which word is incremented.
                    leadIn.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, dataIndex, slot, true, true, false) + "++;\n");

                    leadIn.append("}\n");
                    break;
            }

        // The function text is added to the shared buffer, not returned; callers must treat
        // rungIndex and index as the name key.
        LandSpace.functionCode.append(leadIn.toString());

        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        //the call statement is what the caller places in its rung
        return ban.toString();
    }

    /**
     * Index 0 is the block itself: segment 1 shows the assigned name, falling back to the address,
     * and other segments of index 0 return an empty string. Any other index returns the name tag
     * of that sub block on the given rung.
     */
    @Override
    public String formatLabel(int rungIndex, int index, int segment)
    {
        String re = "";
        switch(index)
        {
            case 0:
                switch(segment)
                {
                    case 1:
                        re = !valueText.equals("") ? valueText : typeLabel;
                        break;
                }
                break;
            default://its any contact
                re = rungs.get(rungIndex).getNameTag(index);
                break;
        }
        return re;
    }

    /**
     * Despite its name this is the simulation step for the increment: inputScroll is ignored. It
     * uses the cached contact states, not the live ones that evaluateContacts reads, and does
     * nothing while the simulation is paused.
     */
    @Override
    public void setScrollY(float inputScroll){
        boolean okDraw = true;//assume
        if(!LandSpace.simulationPaused) {

            int size = 1;//skip power... at start of this list for unbitted blocks
            // Same series rules as evaluateContacts, but with no early exit; okDraw only goes from
            // true to false. With no contacts, okDraw stays true and the word is incremented on
            // every unpaused call.
            while (size < 8) {
                switch (rungs.get(0).subBlocks.get(size).subObj) {
                    case NO:
                        if (!rungs.get(0).subBlocks.get(size).checkActiveCached()) {
                            okDraw = false;
                        }
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(size).checkActiveCached()) {
                            okDraw = false;
                        }
                        break;
                    case RISING:
                        boolean pastPos = rungs.get(0).subBlocks.get(size).getActiveCached();
                        boolean presentPos = rungs.get(0).subBlocks.get(size).checkActiveCached();
                        if ((!presentPos && pastPos) || (presentPos && pastPos) || (!presentPos && !pastPos)) {
                            okDraw = false;
                        }
                        break;
                    case FALLING:
                        boolean pastNeg = rungs.get(0).subBlocks.get(size).getActiveCached();
                        boolean presentNeg = rungs.get(0).subBlocks.get(size).checkActiveCached();
                        if ((presentNeg && !pastNeg) || (presentNeg && pastNeg) || (!presentNeg && !pastNeg)) {
                            okDraw = false;
                        }
                        break;
                }
                size++;
            }//end for on input contact
            if (okDraw) {
                // The stored value is read as a float and written back one higher, for example 4
                // becomes 5.0.
                float value = LandSpace.ladderData.readValue(dataType, dataIndex, slot) + 1.0f;//get the current value from store
                LandSpace.ladderData.writeValue(dataType, dataIndex, slot, value);//send the new value to the store
            }
        }//end if running
    }

    @Override
    public void toggleSubBlock(int rungIndex, int index)
    {

    }

    /**
     * The value argument is ignored. Each contact address in sub blocks 1 to 7 is reported with
     * the flag true, then the destination address with the flag false, all tagged with this
     * rungIndex and index.
     */
    @Override
    public void setSubBlockValue(int rungIndex, int index, float value)
    {
        int t = 1;//skip power... at start of this list...
        while (t < 8) {
            switch (rungs.get(0).subBlocks.get(t).subObj) {
                case NC:
                case NO:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(t).fileType, rungs.get(0).subBlocks.get(t).column, rungs.get(0).subBlocks.get(t).row, true, rungIndex, index);
                    break;
            }
            t++;
        }

        ArduinoCodeGen.emitAddressForBoards(dataType, dataIndex, slot, false, rungIndex, index);
    }

    /**
     * Index 0, segment 1 gives the destination bit slot; other segments of index 0 give 0, and any
     * other index gives the bit-enabled state of that sub block on the given rung.
     */
    @Override
    public int getSubBlockState(int rungIndex, int index, int segment)
    {
        int re = 0;
        switch(index)
        {
            case 0:
                switch(segment)
                {
                    case 1:
                            re = slot;
                        break;
                }
                break;
            default://its any contact
                re = rungs.get(rungIndex).getBitEnabled(index);
                break;
        }
        return re;
    }

    /**
     * Row 0, sub 1 reports the numeric file code of the destination type; other subs of row 0 give
     * 0, and any other row gives the word of that sub block on rung seg.
     */
    @Override
    public int findSubBlock(int seg, int row, int sub)
    {
        int re = 0;
        switch(row)
        {
            case 0:
                switch(sub)
                {
                    case 1:
                        re = LadderLogic.toFileCode(dataType);//return file type widget
                        break;
                }
                break;
            default://its any contact
                re = rungs.get(seg).getWord(row);
                break;
        }
        return re;
    }

    /**
     * Calls activateSubBlock on the addressed sub block; nothing is removed in this method itself.
     */
    @Override
    public void removeSubBlock(int seg, int index)
    {
        rungs.get(seg).activateSubBlock(index);
    }

    /**
     * Index 0, xIndex 1 gives the destination word index; other xIndex values give 0, and any
     * other index gives that sub block's bit.
     */
    @Override
    public int countSubBlocks(int rungIndex, int index, int xIndex)
    {
        int c = 0;
        switch(index)
        {
            case 0:
                switch(xIndex)
                {
                    case 1:
                        c= dataIndex;
                        break;
                }
                break;
            default://its any contact
                c = rungs.get(rungIndex).getBit(index);
                break;
        }
        return c;
    }

    /**
     * Always false for every rung.
     */
    @Override
    public boolean resetSubBlock(int rung)
    {
        return false;
    }

    /**
     * Index 0 targets the block itself: a pending comment takes priority and its flag is cleared
     * before setText, otherwise the editor's operand is loaded. Any other index resets that sub
     * block on the given rung.
     */
    @Override
    public void isConnectable(int rung, int index)
    {
        if(index == 0)
        {
            if(LandSpace.commentPending)
            {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }else {
                loadFromLandSpace();
            }
        }else
        {

            rungs.get(rung).resetSubBlock(index);
        }
    }

    @Override
    public void clearSubBlock(int column, int row)
    {

    }

    /**
     * Returns (rung, sub block index) for the first rung whose indexContaining is not -1, or (-1,
     * -1) when no rung matches or the list is empty.
     */
    @Override
    public Vector2 getPointAt(float inX, float inY)
    {
        Vector2 re = new Vector2(-1.0f, -1.0f);
        int size = rungs.size;
        if(size > 0)
        {
            float y;
            int ts = 0;
            while(ts< size)
            {
                y = rungs.get(ts).indexContaining(inX, inY);
                if(y != -1)
                {
                    re.x = ts;
                    re.y = y;
                    break;
                }
                ts++;
            }
        }
        return re;
    }

    /**
     * Same search as getPointAt using indexNear. A hit on rung 0 also changes the global
     * selection: sub-rung, coil, negated coil, latch and unlatch tools become a plain RUNG.
     */
    @Override
    public Vector2 getCornerPoint(float inX, float inY)
    {
        Vector2 re = new Vector2(-1.0f, -1.0f);
        int size = rungs.size;
        if(size > 0)
        {
            float y;
            int ts = 0;
            while(ts< size)
            {
                y = rungs.get(ts).indexNear(inX, inY);
                if(y != -1)
                {
                    re.x = ts;
                    re.y = y;
                    if(ts == 0) {
                        switch (LandSpace.selectedObj) {
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                //these objects hover as a plain rung on the first line
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                        }
                    }
                    break;
                }

                ts++;
            }
        }
        return re;
    }

    /**
     * Rebuilds both label lists on every call and always returns true. The label positions are
     * fixed pixel offsets from sub blocks 8, 9 and 11 of rung 0, so that rung must exist. The
     * integer before each label is the style code noted beside it.
     */
    @Override
    public boolean containsPoint(float x, float y)
    {

        // The overlay holds one label: the wrapped comment text inside C-style comment markers,
        // placed from the pointer position and the comment background.
        overlayItems.clear();
        overlayItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), ("/* " + wrappedText + " */")));

        items.clear();
        int size = rungs.size;
        if(size > 0)
        {
            int ts = 0;
            while(ts < size)
            {
                if(rungs.get(ts).collectHits(x, y))
                {
                    items.addAll(rungs.get(ts).getHits());
                }
                ts++;
            }
        }
        Vector2 pos = rungs.get(0).getPoint(9, x, y);
        pos.x-=2;
        pos.y-=5;
        items.add(new LabeledPoint(0/*OC*/, new Vector2(pos.x, pos.y), "INC"));
        // Re-fetched because pos was moved for the INC label just above; the Increment and Source
        // lines below share this second position, with Source 30 units lower.
        pos = rungs.get(0).getPoint(9, x, y);
        pos.x-=44;
        pos.y -=40;
        items.add(new LabeledPoint(3/*ID*/, new Vector2(pos.x, pos.y), "Increment"));

        pos.y -=30;
        items.add(new LabeledPoint(3/*ID*/, new Vector2(pos.x, pos.y), "Source"));
        pos = rungs.get(0).getPoint(8, x, y);
        pos.x-=38;
        pos.y-=45;

        items.add(new LabeledPoint(5/*EN*/, new Vector2(pos.x, pos.y), "EN"));
        pos = rungs.get(0).getPoint(11, x, y);
        pos.x+=30;
        pos.y-=40;
        // The destination caption prefers the assigned name over the formatted address; the live
        // stored value goes 30 units below it.
        String dispVal = typeLabel;
        if(!valueText.equals(""))
        {
            dispVal = valueText;
        }
        items.add(new LabeledPoint(4/*result*/, new Vector2(pos.x, pos.y), dispVal));
        pos.y -=30;
        items.add(new LabeledPoint(4/*result*/, new Vector2(pos.x, pos.y), "" +LandSpace.ladderData.readValue(dataType,dataIndex,slot)));

        return true;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks()
    {
        return LandSpace.commentMode ? overlayItems : items;
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    /**
     * True for the NO, NC, rising and falling tools, and only then is rangeLimit set to 15. For
     * other tools it keeps its last value, or 0 if it was never set.
     */
    public boolean isContactTool()
    {
        boolean re = false;
        switch (LandSpace.selectedTool)
        {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                re = true;//all supportable
                rangeLimit = 15.0f;
                break;
        }
        return re;
    }

    /**
     * getName is only called after hasName has returned true for the same type and word; otherwise
     * the name is cleared and labels fall back to typeLabel.
     */
    public void refreshValue()
    {
        //pull the current value from the word that got assigned...
        if(LandSpace.ladderData.hasName(dataType, dataIndex))
        {
            valueText = LandSpace.ladderData.getName();
        }else {
            valueText = "";
        }
    }

    /**
     * Replaces the shared records with a single record for the destination, then saves position,
     * index, text and every rung snapshot into LandSpace. savedRungs is appended to, not cleared
     * here.
     */
    @Override
    public void onSelect()
    {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(dataType, dataIndex, slot, valueText, typeLabel, false, 0.0f, (short)0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int size, s;//SAVE THE RUNGS
        size = rungs.size;
        if(size > 0)
        {
            s = 0;
            while(s < size)
            {
                LandSpace.savedRungs.add(rungs.get(s).toSave());
                s++;
            }
        }
    }

    /**
     * Restores text, then rung sub blocks only when the saved rung count equals the current one.
     * The destination fields always come from index 0 of the saved type, word, bit, name and
     * address lists, so those lists must not be empty.
     */
    @Override
    public void onDeselect()
    {
        int t, size, ms;
        size = rungs.size;
        ms = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if(size > 0 && size == ms)
        {
            t = 0;
            while(t < size)
            {
                rungs.get(t).loadSubBlocks(LandSpace.savedRungs.get(t).subBlockSaves);
                t++;
            }
        }
        dataType = LandSpace.savedTypes.get(0);
        dataIndex = LandSpace.savedWords.get(0);
        slot = LandSpace.savedBits.get(0);
        valueText = LandSpace.nameTags.get(0);
        typeLabel = LandSpace.variableAddresses.get(0);
        clearSubBlocks();
    }

    @Override
    public void updateLayout(float xOffset, boolean settle, float insetX, float insetY, int curTile, boolean mouseDown)
    {
        // A mouse press in simulation mode powers the inputs and repaints the series result; in
        // any other mode it powers them off.
        if(mouseDown){
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setInputs(true);
                evaluateContacts();
            }else
            {
                setInputs(false);//just for turning off outputs...
            }
        }

        // Every rung's sub blocks are reset on every call, before any drop handling.
        for(RungLine s: rungs)
        {
            s.resetSubBlocks();
        }
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;
            // isContactTool is called before rangeLimit is read, and it is what sets that limit.
            if (isContactTool())
            {
                if(settle && !LandSpace.dragging)
                {
                    // The drop column must sit strictly between 0.6 and rangeLimit, which keeps it
                    // off the first insets; with the limit of 15, an insetX of 0.5 or 15 is
                    // ignored.
                    if(insetX < rangeLimit && insetX > .6f)//not the first 2 insets and not too far out
                    {
                        // indexAtY is given the horizontal inset and its result indexes sub
                        // blocks, while subBlockIndexAt is given the vertical inset and its result
                        // indexes rungs.
                        int w = indexAtY(insetX);
                        int k = subBlockIndexAt(insetY);
                        if(w >-1 && k > -1) {
                            if(rungs.get(k).subBlocks.get(w).getSubObj().equals(LandSpace.SubObj.NOTHING))
                            {
                                if(rungs.get(k).subBlocks.get(w).getLineObj().equals(LandSpace.SubLineObj.LINE))//if empty ok
                                {
                                    // A new contact starts as an INPUT at word 0, bit 0; the
                                    // placement is recorded globally so the editor can follow up
                                    // on it.
                                    rungs.get(k).subBlocks.get(w).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT,0,0, true);
                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine = curTile;
                                    LandSpace.placedLine = k;
                                    LandSpace.placedColumn = w;
                                }
                                // Leaving add mode only needs an empty sub block; it happens even
                                // when the line check above failed and nothing was placed.
                                LandSpace.editAction = LandSpace.EditAction.IDLE;
                                LandSpace.layoutChanged = true;//new contact dropped in inc
                            }
                        }
                    }//end in range
                }

            }//end is contact tool
        }//end land space editing
    }

    /**
     * Each sub block of every rung is drawn first, so the comment background covers them in
     * comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch)
    {
        for(int mm=0;mm<rungs.size;mm++)
        {
            for(LadderElementSprite subBlock: rungs.get(mm).subBlocks)
            {
                subBlock.draw(batch);
            }
        }
        if(LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    /**
     * Each rung is repositioned with its own list index as its rung number. The comment background
     * keeps the block's y but is shifted right by one scale unit.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int blockIndex)
    {
        startPosition = start;
        endPosition = end;
        baseIndex = blockIndex;
        //reposition the rungs...
        int size, ts;
        size = rungs.size;
        if(size > 0)
        {
            ts = 0;
            while(ts < size)
            {
                rungs.get(ts).reposition(startPosition, endPosition, ts);
                ts++;
            }
        }
        commentBackground.setPositions(new com.badlogic.gdx.math.Vector2(startPosition.x+(1.0f*LandSpace.scaleFactor), startPosition.y), new com.badlogic.gdx.math.Vector2(endPosition.x+(1.0f*LandSpace.scaleFactor), endPosition.y));
    }

    /**
     * Refreshes every rung, then the assigned name, so callers that change the destination get
     * labels that match the store.
     */
    @Override
    public void clearSubBlocks()
    {
        int size, s;
        size = rungs.size;
        if(size > 0)
        {
            s = 0;
            while(s < size)
            {
                rungs.get(s).updateAll();
                s++;
            }
        }
        refreshValue();
    }


}
