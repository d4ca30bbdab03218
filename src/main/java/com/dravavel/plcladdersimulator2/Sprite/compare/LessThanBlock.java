/*
 * Models a ladder-logic LES block built from two rungs of sprites: slots 1 and 2 of the main rung
 * hold the enable contacts, slots 3 to 6 on both rungs show the enable state, and slots 7 to 13 of
 * the main rung show the output, with slot 13 carrying the destination bit. Operands are copied in
 * from the static LandSpace selection state by readOperands, and onDeselect puts back what
 * onSelect saved. During simulation, evaluateInputs sets only the display state, while setScrollY
 * reads both values and writes the output bit when the enable contacts pass. describeValue emits
 * an Arduino function that makes the same comparison. containsPoint rebuilds the hover labels,
 * which show both source names and their live values.
 */
package com.dravavel.plcladdersimulator2.Sprite.compare;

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

public class LessThanBlock extends SubBlockBase {

    /**
     * Destination bit that receives the comparison result; initLayout sets it to OUTPUT word 0 bit
     * 0, and it is mirrored on main rung slot 13.
     */
    private int outWord;
    private int outBit;
    private LandSpace.TypeFile outType;

    /**
     * Source A address; srcAName is the stored name for the address or empty, in which case
     * srcADefaultName (a formatted address or the operand label) is shown instead.
     */
    private int srcAWord;
    private int srcABit;
    private LandSpace.TypeFile srcAType;
    private String srcAName;
    private String srcADefaultName;

    /**
     * When useConstantB is true, constantB takes the place of the source B address in the
     * comparison, the generated code, the labels and the board address emission.
     */
    private float constantB;
    private boolean useConstantB;
    private int srcBWord;
    private int srcBBit;
    private LandSpace.TypeFile srcBType;
    private String srcBName;
    private String srcBDefaultName;

    // 0 = main rung, 1 = lower rung
    public Array<RungLine> subBlocks;

    /**
     * Upper y bound for dropping a contact; only canPlace sets it, to 15, and only when a contact
     * tool is selected.
     */
    private float hitRange;
    /**
     * Hover labels rebuilt by containsPoint; getSubBlocks returns debugLabels instead while
     * comment mode is on.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> debugLabels;

    public LessThanBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas pool, Vector2 startPoint, Vector2 endPoint, int baseIndex){
        super(pool, startPoint, endPoint, baseIndex);
    }

    /**
     * Works out the enable state from main rung slots 1 and 2, left to right, as a running AND, so
     * each contact is drawn energized only if it and every contact before it pass. Empty or other
     * slots leave the result unchanged. The result lights the middle slots, and the outputs then
     * follow the comparison or go dark. No data bit is written here.
     */
    private void evaluateInputs(){
        boolean result = true;
        for(int i = 1; i < 3; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!subBlocks.get(0).subBlocks.get(i).checkActiveNow())
                        result = false;
                    break;
                case NC:
                    if(subBlocks.get(0).subBlocks.get(i).checkActiveNow())
                        result = false;
                    break;
                case RISING: {
                    // previous is read before checkActiveNow is called, so the edge test compares
                    // against the state from before this check.
                    boolean previous = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean now = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    // The net effect is that the contact passes only when now is true and previous
                    // was false.
                    if((!now && previous) || (now && previous) || (!now && !previous)) result = false;
                    break; }
                case FALLING: {
                    boolean previous = subBlocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean now = subBlocks.get(0).subBlocks.get(i).checkActiveNow();
                    // The net effect is that the contact passes only when now is false and
                    // previous was true.
                    if((now && !previous) || (now && previous) || (!now && !previous)) result = false;
                    break; }
                default: break;
            }
            subBlocks.get(0).subBlocks.get(i).setEnergized(result);
        }
        setMiddleContacts(result);
        if(result) updateCompareResult();
        else setOutputContacts(false);
    }

    /**
     * Lights the output slots when A < B. For example, A = 3.0 and B = 5.0 light them, while A =
     * 5.0 and B = 5.0 do not, because equal values fail a strict less-than.
     */
    private void updateCompareResult(){
        float valueA = LandSpace.ladderData.readValue(srcAType, srcAWord, srcABit);
        float valueB;
        if(useConstantB){
            valueB = constantB;
        }else{
            valueB = LandSpace.ladderData.readValue(srcBType, srcBWord, srcBBit);
        }
        boolean active = valueA < valueB;
        setOutputContacts(active);
    }

    /**
     * Copies the operand selection held in the static LandSpace fields into this block. The order
     * matters: each selectRegion call must come before LandSpace.selectedFileType is read, since that
     * type is taken from the region just selected.
     */
    private void readOperands() {
        // Data for output coil
        LandSpace.displayFilter = LandSpace.firstOperandFilter;

        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        // Per the note above, selectedFileType is read only after this lookup, so the output type
        // comes from the region just selected.
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);

        outType = LandSpace.selectedFileType;
        outWord = LandSpace.op1WordOrig;
        outBit = LandSpace.op1IndexOrig;
        // Leaves the global selection pointing at the output address when slot 13 of the main rung
        // is reset.
        LandSpace.selectedAddress = outWord;
        LandSpace.selectedElement = outBit;
        subBlocks.get(0).resetSubBlock(13);

        // Data for source A
        LandSpace.displayFilter = LandSpace.secondOperandFilter;

        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);

        srcAType = LandSpace.selectedFileType;
        srcAWord = LandSpace.op2WordOrig;
        srcABit = LandSpace.op2IndexOrig;

        // Timer, counter, control and system sources display the operand label from the selection;
        // every other type displays its formatted address with index 0.
        switch(srcAType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                srcADefaultName = LandSpace.op2Label;
                break;
            default:
                srcADefaultName = ArduinoCodeGen.formatAddress(srcAType, srcAWord, 0, false);
        }

        // This value does not last: clearSubBlocks at the end of the method runs
        // refreshSourceNames, which sets the stored name for the address or an empty string.
        srcAName = LandSpace.selectedAddressText;

        // With a constant B, the source B address fields keep their earlier values, but every
        // check of useConstantB bypasses them.
        if(LandSpace.useConstant1){
            useConstantB = true;
            constantB = LandSpace.constantA;
        }else{
            useConstantB = false;
            // Data for source B
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;

            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);

            srcBType = LandSpace.selectedFileType;
            srcBWord = LandSpace.op3WordOrig;
            srcBBit = LandSpace.op3IndexOrig;

            switch(srcBType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    srcBDefaultName = LandSpace.op3Label;
                    break;
                default:
                    srcBDefaultName = ArduinoCodeGen.formatAddress(srcBType, srcBWord, 0, false);
            }

            srcBName = LandSpace.selectedAddressText;
        }
        // Refreshes every rung and derives both source names again from ladderData.
        clearSubBlocks();
    }

    /**
     * Linear search with Vector3.equals, which compares all three float components exactly; an
     * empty list makes every address new. describeValue uses it so each contact address is
     * declared only once.
     */
    private boolean isNewAddress(Array<Vector3> addresses, Vector3 address){
        boolean isNew = true;
        int addSize = addresses.size;
        if(addSize > 0) {
            for (int i = 0; i < addSize; i++) {
                if (address.equals(addresses.get(i))) isNew = false;
            }
        }
        return isNew;
    }

    /**
     * Sets the energized state of slot 0 on each rung; updateLayout powers it in simulation and
     * clears it otherwise.
     */
    private void setFirstContacts(boolean energized){
        int subSize = subBlocks.size;
        if(subSize > 0){
            for(int i = 0; i < subSize; i++){
                subBlocks.get(i).subBlocks.get(0).setEnergized(energized);
            }
        }
    }

    /**
     * Slots 3 to 6 exist on both rungs, and both follow the enable state together.
     */
    private void setMiddleContacts(boolean energized){
        for(int i = 3; i < 7; i++) {
            subBlocks.get(0).subBlocks.get(i).setEnergized(energized);
            subBlocks.get(1).subBlocks.get(i).setEnergized(energized);
        }
    }

    /**
     * Covers slots 7 through 13 inclusive on the main rung only; slot 13 holds the output address.
     */
    private void setOutputContacts(boolean energized){
        for(int i = 7; i <= 13; i++){
            subBlocks.get(0).subBlocks.get(i).setEnergized(energized);
        }
    }

    // Protected Methods
    @Override
    protected void initLayout(){
        // The rungs are added in this order, so index 0 is the main rung and index 1 the lower
        // one; every slot index used elsewhere assumes this layout.
        subBlocks = new Array<>();

        // Main Rung
        subBlocks.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, false));
        // The main rung takes the inherited subBlockCount; the count is then reset to 1 for the
        // lower rung and ends at 2, the number of rungs.
        subBlockCount = 1;
        subBlocks.get(0).setSubObj(0,LandSpace.SubObj.COMMENT);

        subBlocks.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, false));
        subBlockCount++;

        blockType = LandSpace.SubObj.LES;
        lineStyle = LandSpace.Direction.LEFT;
        labels = new Array<>();
        debugLabels = new Array<>();

        // With these defaults the output goes to word 0 bit 0 and a new block compares INT word 0
        // against INT word 1.
        outType = LandSpace.TypeFile.OUTPUT;
        outWord = 0;
        outBit = 0;

        srcAType = LandSpace.TypeFile.INT;
        srcAWord = 0;
        srcABit = 0;
        srcAName = "";
        srcADefaultName = ArduinoCodeGen.formatAddress(srcAType, srcAWord, 0, false);

        srcBType = LandSpace.TypeFile.INT;
        srcBWord = 1;
        srcBBit = 0;
        srcBName = "";
        srcBDefaultName = ArduinoCodeGen.formatAddress(srcBType, srcBWord, 0, false);

        useConstantB = false;
        constantB = 0;

        // Must run after the default types and words are set, because the names are looked up from
        // them.
        refreshSourceNames();
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    // Public Methods
    public boolean canPlace(){
        // Only the four contact tools can be dropped into this block. For those, hitRange is set
        // to 15 as a side effect, and updateLayout depends on that because it calls canPlace
        // before testing y against hitRange.
        boolean canPlace = false;
        switch(LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15;
                canPlace = true;
                break;
            default:
                break;
        }
        return canPlace;
    }

    /**
     * Each source name comes from getName right after a successful hasName for the same file type
     * and word; otherwise it is emptied, so the labels fall back to the default name. Source B is
     * looked up even when a constant is in use.
     */
    public void refreshSourceNames() {
        if(LandSpace.ladderData.hasName(srcAType, srcAWord)) srcAName = LandSpace.ladderData.getName();
        else srcAName = "";

        if(LandSpace.ladderData.hasName(srcBType, srcBWord)) srcBName = LandSpace.ladderData.getName();
        else srcBName = "";
    }

    /**
     * For sub 0, word 0 selects source A and word 1 source B, using the stored name when it is
     * non-empty and the default name otherwise; any other word gives an empty string. Any nonzero
     * sub returns that slot's name tag from the given rung.
     */
    @Override
    public String formatLabel(int rung, int sub, int word){
        String label = "";
        if(sub != 0){
            label = subBlocks.get(rung).getNameTag(sub);
        }else{
            switch(word){
                case 0:
                    label = srcAName.equals("") ? srcADefaultName : srcAName;
                    break;
                case 1:
                    label = srcBName.equals("") ? srcBDefaultName : srcBName;
                    break;
                default:
                    break;
            }
        }
        return label;
    }

    /**
     * Generates the Arduino function lesR<lesBlockIndex>r<subBlockIndex>, for example lesR2r0 for
     * indices 2 and 0. Its body is appended to LandSpace.functionCode and its prototype to
     * LandSpace.prototypeCode. Only the guarded call text is returned, for the caller to place in
     * its scan code. Only the ARDUINO target writes the header, prototype, call and comparison.
     */
    @Override
    public String describeValue(int lesBlockIndex, int subBlockIndex, float value){
        StringBuilder condition = new StringBuilder();
        StringBuilder result = new StringBuilder();
        StringBuilder ret = new StringBuilder();
        String code = "";
        Array<Vector3> addresses = new Array<>();
        Array<String> adNames = new Array<>();
        Array<String> statements = new Array<>();
        boolean newAddress;

        switch(LandSpace.targetLanguage) {
            case ARDUINO:
                // The returned call text is skipped at run time while inJump is set.
                result.append("void lesR" + lesBlockIndex + "r" + subBlockIndex + "(){");
                LandSpace.prototypeCode.append("void lesR" + lesBlockIndex + "r" + subBlockIndex + "();");
                LandSpace.prototypeCode.append("\n");
                ret.append("\t");
                ret.append("if(!inJump)");
                ret.append("\n");
                ret.append("\t");
                ret.append("\t");
                ret.append("\t");
                ret.append("lesR" + lesBlockIndex + "r" + subBlockIndex + "();");
                break;
        }
        result.append(" \n");
        result.append(" \n");

        // Setup variables
        // Get addresses from first rung
        boolean add;
        // Gathers the enable contacts in main rung slots 1 and 2 into a list of addresses to
        // declare and a condition string.
        for(int i = 1; i < 3; i++) {
            add = false;
            switch (subBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    add = true;
                    break;
                default:
                    break;
            }
            if(add) {
                LandSpace.TypeFile fileType = subBlocks.get(0).subBlocks.get(i).fileType;
                char type = LadderLogic.toFileLetter(fileType);
                int word = LadderLogic.toFileCode(fileType);
                // The sprite's column field serves as the word and its row field as the bit, the
                // same argument order used in setSubBlockValue.
                int row = subBlocks.get(0).subBlocks.get(i).column;
                int column = subBlocks.get(0).subBlocks.get(i).row;
                newAddress = false;
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // An address already seen is not declared again but still appears in the
                        // condition. For example, an NO and an NC on the same bit give one
                        // declaration and a condition of the form code & !code.
                        if (isNewAddress(addresses, new Vector3(word, row, column))) {
                            addresses.add(new Vector3(word, row, column));
                            newAddress = true;
                        }
                        code = String.valueOf(type) + row + "_" + column;
                        if (newAddress) adNames.add(code);
                        // Terms are joined with &; two NO contacts with codes X1_2 and X3_4 give "
                        // X1_2 & X3_4".
                        if (condition.length() > 0) condition.append(" &");
                        condition.append(" " + code);
                        break;
                    case NC:
                        if (isNewAddress(addresses, new Vector3(word, row, column))) {
                            addresses.add(new Vector3(word, row, column));
                            newAddress = true;
                        }
                        code = String.valueOf(type) + row + "_" + column;
                        if (newAddress) adNames.add(code);
                        if (condition.length() > 0) condition.append(" &");
                        condition.append(" !" + code);
                        break;
                    case RISING:
                        // Edge contacts read a separate slot code from getSlotCode, so a rising
                        // contact and a plain contact on the same bit become different addresses
                        // and variables, suffixed rs or fl.
                        word = LadderLogic.getSlotCode(word, true);
                        if (isNewAddress(addresses, new Vector3(word, row, column))) {
                            addresses.add(new Vector3(word, row, column));
                            newAddress = true;
                        }
                        code = String.valueOf(type) + row + "_" + column + "rs";
                        if (newAddress) adNames.add(code);
                        if (condition.length() > 0) condition.append(" &");
                        condition.append(" " + code);
                        break;
                    case FALLING:
                        word = LadderLogic.getSlotCode(word,false);
                        if (isNewAddress(addresses, new Vector3(word, row, column))) {
                            addresses.add(new Vector3(word, row, column));
                            newAddress = true;
                        }
                        code = String.valueOf(type) + row + "_" + column + "fl";
                        if (newAddress) adNames.add(code);
                        if (condition.length() > 0) condition.append(" &");
                        condition.append(" " + code);
                        break;
                    default:
                        break;
                }
            }
        }

        // With no enable contacts, eF is simply true, so the comparison always runs.
        if(condition.length() > 0){
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    condition.insert(0, "bool eF = ");
                    condition.append(";");
                    break;
            }
            statements.add(condition.toString());
        }else{
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    condition.append("bool eF = true;");
                    break;
            }
            statements.add(condition.toString());
        }

        // Declares one local per distinct address, in the order first seen; adNames grows in step
        // with addresses, so index i matches in both lists.
        int totalAddresses = addresses.size;
        if(totalAddresses > 0) {
            for(int i = 0; i < totalAddresses; i++) {
                int fileType = (int)addresses.get(i).x;
                int word = (int)addresses.get(i).y;
                int bit = (int)addresses.get(i).z;
                result.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        result.append("bool " + adNames.get(i) + " = getBitWord(" + fileType + ", " + word + ", " + bit + ");");
                        break;
                    // The MICROPYTHON target affects only these declaration lines.
                    case MICROPYTHON:
                        result.append(adNames.get(i) + " = getBitWord(" + fileType + ", " + word + ", " + bit + ")");
                        break;
                }
                result.append("\n");
            }
        }

        int total = statements.size;
        if(total > 0) {
            for(int i = 0; i < total; i++) {
                result.append("\t");
                result.append(statements.get(i));
                result.append("\n");
            }
        }
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // The output is set to true or false only inside if(eF); when eF is false,
                // setBitWord is not called and the destination keeps its value.
                result.append("\tif(eF){\n");
                result.append("\t\tfloat tempSource = " + ArduinoCodeGen.variableExpression(srcAType, srcAWord, srcABit, true, false, false));
                // A constant B is written as its float text, for example 5.0.
                if(useConstantB) result.append("\t\tfloat tempSourceB = " + String.valueOf(constantB) + ";\n");
                else result.append("\t\tfloat tempSourceB = " + ArduinoCodeGen.variableExpression(srcBType, srcBWord, srcBBit, true, false, false));
                int destType = LadderLogic.toFileCode(outType);
                result.append("\t\tif(tempSource < tempSourceB)\n");
                result.append("\t\t\tsetBitWord(" + destType + ", " + outWord + ", " + outBit + ", true);\n");
                result.append("\t\telse\n");
                result.append("\t\t\tsetBitWord(" + destType + ", " + outWord + ", " + outBit + ", false);\n");
                result.append("\t}\n");
                result.append("}\n");
                break;
        }
        // The function body goes into the shared LandSpace.functionCode buffer, and only the call
        // text is returned.
        LandSpace.functionCode.append(result.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return ret.toString();
    }

    @Override
    public void updateLayout(float deltaTime, boolean withinBounds, float y, float x, int index, boolean isSelecting){
        // When the block is selected in SIMULATION, slot 0 of each rung is powered and the enable
        // contacts are evaluated for display; in other menus slot 0 is turned off.
        if(isSelecting){
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setFirstContacts(true);
                evaluateInputs();
            }else{
                setFirstContacts(false);
            }
        }

        // Reset the temporary state of every rung
        for(RungLine undo:subBlocks){
            undo.resetSubBlocks();
        }

        // Placement happens only in ADD mode; postEditAction records the action before the
        // placement tests.
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;
            // canPlace comes first in the && chain because it sets hitRange, which the y test
            // reads; y must then lie strictly between 0.6 and 15.
            if(canPlace() && withinBounds && !LandSpace.placementBlocked && y < hitRange && y > 0.6f){
                // indexAtY gives the slot index within a rung and subBlockIndexAt gives the rung;
                // -1 from either means a miss.
                int subBlockGroup = indexAtY(y);
                int rung = subBlockIndexAt(x);

                if(subBlockGroup > -1 && rung > -1){
                    // Only an empty slot accepts a tool. It is filled only if it is a LINE
                    // segment, as an INPUT contact at word 0 bit 0, and the placement is then
                    // recorded in LandSpace.
                    if(subBlocks.get(rung).subBlocks.get(subBlockGroup).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (subBlocks.get(rung).subBlocks.get(subBlockGroup).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            subBlocks.get(rung).subBlocks.get(subBlockGroup).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = index;
                            LandSpace.placedLine = rung;
                            LandSpace.placedColumn = subBlockGroup;
                        }
                        // Any empty slot that is hit ends the ADD action and flags a layout
                        // change, even when it was not a LINE and nothing was placed.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int rung, int subBlock){
        // Slot 0 is where a pending comment is applied or, if none is pending, where the operands
        // chosen in the editor are read into the block; any other slot only has its rung slot
        // reset.
        if(subBlock == 0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }else{
                readOperands();
            }
        }else{
            subBlocks.get(rung).resetSubBlock(subBlock);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch){
        // All sprites of both rungs are drawn first, so in comment mode the comment background is
        // painted on top of them.
        for(int i = 0; i < subBlocks.size; i++) {
            for (LadderElementSprite b : subBlocks.get(i).subBlocks) {
                b.draw(batch);
            }
        }
        if(LandSpace.commentMode) {
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 startPoint, Vector2 endPoint, int baseIndex){
        // Each rung is repositioned with its own list index rather than baseIndex; the comment
        // background is shifted right by one scaleFactor.
        this.startPosition = startPoint;
        this.endPosition = endPoint;
        this.baseIndex = baseIndex;
        int subSize = subBlocks.size;
        if(subSize > 0){
            for(int i = 0; i < subSize; i++){
                subBlocks.get(i).reposition(startPoint, endPoint, i);
            }
        }
        commentBackground.setPositions(new Vector2(startPoint.x+ LandSpace.scaleFactor *1, startPoint.y),
                new Vector2(endPoint.x+LandSpace.scaleFactor *1, endPoint.y));
    }

    @Override
    public boolean resetSubBlock(int subIndex){
        // Index 0 reports whether B is a constant and pairs with getStart(0), which returns that
        // constant; every other index gives false.
        boolean active= false;
        switch(subIndex){
            case 0:
                active = useConstantB;
                break;
            default:
                break;
        }
        return active;
    }

    @Override
    public float getStart(int subIndex){
        // Returns constantB for index 0 and 0 otherwise; the value only matters when
        // resetSubBlock(0) is true.
        float value= 0;
        switch(subIndex){
            case 0:
                value = constantB;
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public int findSubBlock(int rung, int subBlock, int word){
        // For subBlock 0, findSubBlock, countSubBlocks and getSubBlockState return the file code,
        // word and bit of source A for word 0 or source B for word 1, and 0 for any other word;
        // nonzero slots are passed on to the rung.
        int value=0;
        if(subBlock != 0){
            value = subBlocks.get(rung).getWord(subBlock);
        }else{
            switch(word){
                case 0:
                    value = LadderLogic.toFileCode(srcAType);
                    break;
                case 1:
                    value = LadderLogic.toFileCode(srcBType);
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    @Override
    public void setScrollY(float scrollY){
        // This is the step that writes data. Unless the simulation is paused, it ANDs the cached
        // states of the two enable contacts, using the same edge rules as evaluateInputs. Only
        // when all pass does it write A < B into the output bit, for example false for A = 7 and a
        // constant B of 4. When they fail, nothing is written, so the output keeps its last value.
        if(!LandSpace.simulationPaused) {
            boolean result;
            boolean active;
            result = true;
            for (int i = 1; i < 3; i++) {
                active = true;
                switch (subBlocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!subBlocks.get(0).subBlocks.get(i).checkActiveCached()) active = false;
                        break;
                    case NC:
                        if (subBlocks.get(0).subBlocks.get(i).checkActiveCached()) active = false;
                        break;
                    case RISING: {
                        boolean previous = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean now = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!now && previous) || (now && previous) || (!now && !previous))
                            active = false;
                        break;
                    }
                    case FALLING: {
                        boolean previous = subBlocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean now = subBlocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((now && !previous) || (now && previous) || (!now && !previous))
                            active = false;
                        break;
                    }
                    default:
                        break;
                }
                if (!active) result = false;
            }
            if (result) {
                float valueA = LandSpace.ladderData.readValue(srcAType, srcAWord, srcABit);
                float valueB;
                if (useConstantB) {
                    valueB = constantB;
                } else {
                    valueB = LandSpace.ladderData.readValue(srcBType, srcBWord, srcBBit);
                }
                active = valueA < valueB;
                LandSpace.ladderData.setBit(outType, outWord, outBit, active);
            }
        }
    }

    @Override
    public void toggleSubBlock(int rung, int subBlock){

    }

    @Override
    public void setSubBlockValue(int lesBlock, int subBlock, float value){
        // Reports each address the block uses to ArduinoCodeGen for this block and slot: the
        // enable contacts and the output with the true flag, and source A and, unless B is
        // constant, source B with false.
        for(int i = 1; i < 3; i++) {
            switch (subBlocks.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks.get(0).subBlocks.get(i).fileType, subBlocks.get(0).subBlocks.get(i).column,
                            subBlocks.get(0).subBlocks.get(i).row, true, lesBlock, subBlock);
                    break;
                default:
                    break;
            }
        }

        ArduinoCodeGen.emitAddressForBoards(outType, outWord, outBit, true, lesBlock, subBlock);
        ArduinoCodeGen.emitAddressForBoards(srcAType, srcAWord, srcABit, false, lesBlock, subBlock);
        if(!useConstantB) ArduinoCodeGen.emitAddressForBoards(srcBType, srcBWord, srcBBit, false, lesBlock, subBlock);
    }

    @Override
    public int countSubBlocks(int lesBlock, int subBlock, int word){
        // Here lesBlock is used as the rung index.
        int value = 0;
        if(subBlock != 0){
            value = subBlocks.get(lesBlock).getBit(subBlock);
        }else{
            switch(word){
                case 0:
                    value = srcAWord;
                    break;
                case 1:
                    value = srcBWord;
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    @Override
    public void removeSubBlock(int rung, int subBlock){
        subBlocks.get(rung).activateSubBlock(subBlock);
    }

    @Override
    public int getSubBlockState(int rung, int subBlock, int word){
        int value = 0;
        if(subBlock != 0){
            value = subBlocks.get(rung).getBitEnabled(subBlock);
        }else{
            switch (word){
                case 0:
                    value = srcABit;
                    break;
                case 1:
                    value = srcBBit;
                    break;
                default: break;
            }
        }
        return value;
    }

    @Override
    public void clearSubBlock(int rung, int subBlock){

    }

    @Override
    public Vector2 getPointAt(float x, float y){
        // Returns (rung, slot) for the first rung, starting from the main rung, whose
        // indexContaining gives a hit, or (-1, -1) when none does.
        Vector2 ret = new Vector2(-1, -1);
        int size = subBlocks.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                float val = subBlocks.get(i).indexContaining(x, y);
                if(val != -1){
                    ret.x = i;
                    ret.y = val;
                    return ret;
                }
            }
        }
        return ret;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y){
        // Works like getPointAt but uses indexNear. A hit on the main rung turns a selected
        // SUB_RUNG, COIL, NEGATE_COIL, LATCH or UNLATCH into RUNG; those cases fall through to the
        // default break.
        Vector2 ret = new Vector2(-1, -1);
        int size = subBlocks.size;
        if(size > 0){
            for(int i = 0; i < size; i++){
                float rung = subBlocks.get(i).indexNear(x, y);
                if(rung != -1){
                    ret.x = i;
                    ret.y = rung;
                    if(i == 0){
                        switch(LandSpace.selectedObj){
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                            default:
                                break;
                        }
                    }
                    return ret;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean containsPoint(float x, float y){
        boolean contains=false;
        // Both label lists are rebuilt on every call: debugLabels holds only the comment text at
        // the converted screen position, and labels holds each rung's hits plus fixed captions and
        // live values.
        debugLabels.clear();
        debugLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* "+wrappedText+" */"));

        labels.clear();
        int size = subBlocks.size;
        if(size > 0) {
            for (int i = 0; i < size; i++) {
                // contains becomes true if any rung reports a hit; the captions below are added
                // either way.
                if(subBlocks.get(i).collectHits(x, y)){
                    labels.addAll(subBlocks.get(i).getHits());
                    contains = true;
                }
            }
        }

        Vector2 point;
        // getPoint is called again for each caption group because the returned point is then
        // shifted in place.
        point = subBlocks.get(0).getPoint(4, x, y);
        point.x-=2;
        point.y-=5;
        labels.add(new LabeledPoint(0, new Vector2(point.x, point.y), "LES"));

        point = subBlocks.get(0).getPoint(4, x, y);
        point.x-= 44;
        point.y-= 40;

        labels.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Less Than (A<B)"));
        point.y-= 35;
        labels.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Source A"));
        point.y-= 60;
        labels.add(new LabeledPoint(3, new Vector2(point.x, point.y), "Source B"));

        point = subBlocks.get(0).getPoint(3, x, y);
        point.x-= 38;
        point.y-= 45;
        labels.add(new LabeledPoint(5, new Vector2(point.x, point.y), "EN"));

        // With y0 as this point's y after the (+30, -75) shift, A's name sits at y0 and its value
        // at y0 - 30. B's name sits at y0 - 60 and its value at y0 - 90; a constant B skips the
        // name row and appears at y0 - 90.
        point = subBlocks.get(0).getPoint(6, x, y);
        point.x+= 30;
        point.y-= 75;

        String nameA = srcAName.equals("") ? srcADefaultName : srcAName;
        labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), nameA));
        point.y-= 30;
        labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), ""+LandSpace.ladderData.readValue(srcAType, srcAWord, srcABit)));
        point.y-= 30;

        if(useConstantB){
            point.y-= 30;
            labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), ""+constantB));
        }else{
            String nameB = srcBName.equals("") ? srcBDefaultName : srcBName;
            labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), nameB));
            point.y-= 30;
            labels.add(new LabeledPoint(4, new Vector2(point.x, point.y), ""+LandSpace.ladderData.readValue(srcBType, srcBWord, srcBBit)));
        }

        return contains;
    }

    @Override
    public void refresh(){

    }

    @Override
    public boolean isEditable(){
        return false;
    }

    @Override
    public void onSelect(){
        // Snapshots the block before editing. Records are added in the fixed order output, A, B,
        // with B carrying the constant flag and value; this is the same order onDeselect reads
        // back from indices 0, 1 and 2 of the LandSpace saved lists. Position, text and each
        // rung's save are stored as well.
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(outType,outWord, outBit, subBlocks.get(0).getNameTag(13), subBlocks.get(0).getVariableAddress(13),false, 0, (short)0);
        ArduinoCodeGen.addRecord(srcAType,srcAWord, srcABit, srcAName, srcADefaultName,false, 0, (short)0);
        ArduinoCodeGen.addRecord(srcBType,srcBWord, srcBBit, srcBName, srcBDefaultName,useConstantB, constantB, (short)0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        int subSize = subBlocks.size;
        if(subSize > 0){
            for(int i = 0; i < subSize; i++) {
                LandSpace.savedRungs.add(subBlocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        // Restores only when at least three saved types exist, since indices 0 to 2 are read
        // below; rung contents are reloaded only when the saved rung count equals this block's
        // rung count.
        if (LandSpace.savedTypes.size >= 3) {
            int rungs = subBlocks.size;
            int saved = LandSpace.savedRungs.size;

            setText(LandSpace.savedText);

            if (rungs > 0 && rungs == saved) {
                for (int i = 0; i < rungs; i++) {
                    subBlocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
                }
            }

            outType = LandSpace.savedTypes.get(0);
            outWord = LandSpace.savedWords.get(0);
            outBit = LandSpace.savedBits.get(0);
            // The output address is also pushed into main rung slot 13, together with its name tag
            // and variable address.
            subBlocks.get(0).setFile(13, outType, outWord, outBit, LandSpace.nameTags.get(0), LandSpace.variableAddresses.get(0));

            srcAType = LandSpace.savedTypes.get(1);
            srcAWord = LandSpace.savedWords.get(1);
            srcABit = LandSpace.savedBits.get(1);
            srcAName = LandSpace.nameTags.get(1);
            srcADefaultName = LandSpace.variableAddresses.get(1);

            srcBType = LandSpace.savedTypes.get(2);
            srcBWord = LandSpace.savedWords.get(2);
            srcBBit = LandSpace.savedBits.get(2);
            srcBName = LandSpace.nameTags.get(2);
            srcBDefaultName = LandSpace.variableAddresses.get(2);

            // The constant state comes from index 2, the source B entry.
            useConstantB = LandSpace.constantOps.get(2);
            constantB = LandSpace.savedConstants.get(2);

            // clearSubBlocks derives srcAName and srcBName again from ladderData, replacing the
            // names just restored.
            clearSubBlocks();
        }
    }

    @Override
    public Array<LabeledPoint> getSubBlocks(){
        return LandSpace.commentMode ? debugLabels : labels;
    }

    @Override
    public void clearSubBlocks(){
        // Runs after readOperands and onDeselect change operands, so the rungs and source names
        // match the new addresses.
        int subSize = subBlocks.size;
        if(subSize > 0){
            for(int i = 0;i < subSize; i++){
                subBlocks.get(i).updateAll();
            }
        }
        refreshSourceNames();
    }

}
