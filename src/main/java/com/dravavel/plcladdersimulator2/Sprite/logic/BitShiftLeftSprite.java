/*
 * Simulates and generates code for a bit-shift-left ladder block. Up to seven contacts on a rung
 * shift the low "length" bits of an integer word one place left, feed a source bit (a data-table
 * bit or a 0/1 constant) into bit 0, and keep the bit pushed out of the field. The block holds
 * three operands in a fixed order: data word (0), CONTROL element (1) and source (2). The CONTROL
 * element's word 1 holds the length, and its bits 9, 7, 5 and 4 hold previousEn, the done bit,
 * errorBit and ulBit. configureBlock fills the operands from dialog globals, setScrollY runs the
 * shift on the simulated data table each scan, and describeValue emits an Arduino function with
 * the same algorithm. onSelect and onDeselect save and restore the operands through shared
 * LandSpace arrays in that same 0-1-2 order.
 */
package com.dravavel.plcladdersimulator2.Sprite.logic;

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

public class BitShiftLeftSprite extends SubBlockBase {
    /**
     * Word number of the data operand, passed as the word argument to getWord, setWord,
     * formatAddress and variableExpression.
     */
    private int dataIndex;
    /**
     * Element within the data word, taken from op1IndexOrig and passed as the third argument of
     * getWord/setWord, so the shift acts on that element.
     */
    private int wordIndex;

    /**
     * Chooses the length limit: DINT allows lengths up to 31, every other type up to 15, both in
     * simulation and in the generated code.
     */
    private LandSpace.TypeFile dataType;
    /**
     * Fallback display name for the data operand; formatLabel and containsPoint use it only when
     * customName is empty.
     */
    private String defaultName;
    /**
     * Tag name of the data word, rebuilt by refreshLabels and empty when the data table has no
     * name for it.
     */
    private String customName;

    /**
     * Set to CONTROL by initLayout and configureBlock; only onDeselect can restore a different
     * saved type.
     */
    private LandSpace.TypeFile controlType;

    /**
     * Element of the control file; word 1 of it is the shift length and bits 9, 7, 5, 4 are the
     * block's status bits.
     */
    private int controlIndex;
    /**
     * Kept at 0 by initLayout and configureBlock; it is reported as the control operand's
     * sub-index and emitted with its address.
     */
    private int controlSubIndex;
    private String controlName;

    /**
     * Only read for the shift when useConstantSource is false; refreshLabels and findSubBlock
     * still read it in either case.
     */
    private LandSpace.TypeFile sourceType;

    private int sourceIndex;
    private int sourceSubIndex;
    private String sourceName;
    private String sourceCustomName;
    /**
     * When true, the source bit comes from constantValue and the source address fields are ignored
     * by the shift and by setSubBlockValue.
     */
    private boolean useConstantSource;
    /**
     * Simulation and generated code treat exactly 1.0 as a set source bit and any other value as
     * clear.
     */
    private float constantValue;
    /**
     * Index 0 is the main rung with contacts and status cells; index 1 is the second line built in
     * initLayout.
     */
    public Array<RungLine>lines;
    /**
     * Hover labels rebuilt by containsPoint; returned by getSubBlocks outside comment mode.
     */
    private Array<LabeledPoint>labels;
    /**
     * Holds only the comment-text label, returned by getSubBlocks in comment mode.
     */
    private Array<LabeledPoint>simLabels;
    /**
     * Upper mouseX bound for placing a contact; isWireable sets it to 15 when a contact tool is
     * selected.
     */
    private float hitRange;

    public BitShiftLeftSprite(com.badlogic.gdx.graphics.g2d.TextureAtlas r, Vector2 s, Vector2 e, int b){
        super(r, s, e, b);
    }
    private void evaluateRung(){
        // Starts true so a rung with no contacts in slots 1 to 7 energizes every cell.
        boolean rungOk = true;
        boolean laddEval;
        for(int d=1;d<8;d++){
            // Empty or non-contact slots fall to the default branch and leave rungOk unchanged.
            switch(lines.get(0).subBlocks.get(d).subObj){
                case NO:
                        if(!lines.get(0).subBlocks.get(d).checkActiveNow()){
                            rungOk = false;
                        }
                    break;
                case NC:
                    if(lines.get(0).subBlocks.get(d).checkActiveNow()){
                        rungOk = false;
                    }
                    break;

                // Of the four combinations of checkActiveNow and getActiveNow, only checkActiveNow
                // false with getActiveNow true leaves rungOk unchanged.
                case FALLING:
                    laddEval = lines.get(0).subBlocks.get(d).getActiveNow();
                    if(lines.get(0).subBlocks.get(d).checkActiveNow() && !laddEval){
                        rungOk = false;
                    }
                    else{
                        if(lines.get(0).subBlocks.get(d).checkActiveNow() && laddEval){
                            rungOk = false;
                        }
                        else{
                            if(!lines.get(0).subBlocks.get(d).checkActiveNow() && !laddEval){
                                rungOk = false;
                            }
                        }
                    }
                    break;
                // Only checkActiveNow true with getActiveNow false leaves rungOk unchanged; the
                // other three combinations open the rung.
                case RISING:
                    laddEval = lines.get(0).subBlocks.get(d).getActiveNow();
                    if(!lines.get(0).subBlocks.get(d).checkActiveNow() && laddEval){
                        rungOk = false;
                    }
                    else{
                        if(lines.get(0).subBlocks.get(d).checkActiveNow() && laddEval){
                            rungOk = false;
                        }
                        else{
                            if(!lines.get(0).subBlocks.get(d).checkActiveNow() && !laddEval){
                                rungOk = false;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // rungOk is never reset inside the loop, so each slot shows the AND of itself and
            // every slot to its left; if slot 2 is open, slots 2 to 7 all show unenergized.
            lines.get(0).subBlocks.get(d).setEnergized(rungOk);
        }
        // The lower cells show the result after all seven slots, that is, the whole contact chain.
        setLowerBits(rungOk);
        // The output cells follow bit 7 of the control element as last stored by setScrollY, not
        // this rung's state, so they light only on a scan where a shift happened.
        setOutputBits(LandSpace.ladderData.getBit(controlType, controlIndex, 7));
    }
    /**
     * Copies the dialog choices into the block. The lookup globals must be set before each
     * ladderData.lookup call, because lookup reads them and sets selectedFileType and
     * selectedAddressText.
     */
    private void configureBlock(){
            LandSpace.displayFilter = LandSpace.firstOperandFilter;
            LandSpace.selectedAddress = LandSpace.op1WordOrig;
            LandSpace.selectedElement = LandSpace.op1IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
            dataType = LandSpace.selectedFileType;
            dataIndex = LandSpace.op1WordOrig;
            wordIndex = LandSpace.op1IndexOrig;
            // Timer, counter, control and system operands show the dialog's label text; any other
            // file gets an address built by formatAddress with sub-index 0.
            switch(dataType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    defaultName = LandSpace.op1Label;
                    break;
                default:
                    defaultName = ArduinoCodeGen.formatAddress(dataType, dataIndex, 0,false);
                    break;
            }
            // Read right after the first lookup, before the control or source lookup can overwrite
            // it.
            customName = LandSpace.selectedAddressText;

            controlType = LandSpace.TypeFile.CONTROL;
            // The float dialog value is truncated, so 3.0 selects control element 3.
            controlIndex = (int)LandSpace.constantA;
            controlSubIndex = 0;
            controlName = ArduinoCodeGen.formatAddress(LandSpace.TypeFile.CONTROL, controlIndex, 0, false);
            // Points the lookup globals at bit 7 of the chosen control element before calling
            // lookup.
            LandSpace.selectedAddress = controlIndex;
            LandSpace.selectedElement = 7;
            LandSpace.ladderData.lookup(5);
             lines.get(0).resetSubBlock(13);
            // The truncated length goes into control word 1; for example 8.0 stores 8, which
            // setScrollY, getStart(3) and the Length label all read back from there.
            int l = (int)LandSpace.constantC;
            LandSpace.ladderData.setWord(controlType, controlIndex, 1, l);

            // With a constant source only constantB is stored; the previous source address fields
            // are left as they were.
            if(LandSpace.useConstant2){
                useConstantSource = true;
                constantValue = LandSpace.constantB;
            }
            else{
                useConstantSource = false;
                // The source uses its own filter and operand-2 globals; the lookup sets
                // selectedFileType, which is read right after it.
                LandSpace.displayFilter = LandSpace.secondOperandFilter;
                LandSpace.selectedAddress = LandSpace.op2WordOrig;
                LandSpace.selectedElement = LandSpace.op2IndexOrig;
                LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
                sourceType = LandSpace.selectedFileType;
                sourceIndex = LandSpace.op2WordOrig;
                sourceSubIndex = LandSpace.op2IndexOrig;
                switch(sourceType){
                    case TIMER:
                    case COUNTER:
                    case CONTROL:
                    case SYSTEM:
                        sourceName = LandSpace.op2Label;
                        break;
                    default:
                        sourceName = ArduinoCodeGen.formatAddress(sourceType, sourceIndex,sourceSubIndex,true);
                        break;
                }
                // Taken from this second lookup's result text, before clearSubBlocks runs.
                sourceCustomName = LandSpace.selectedAddressText;
            }
            // Refreshes both lines, then runs refreshLabels, which replaces customName and
            // sourceCustomName with the data table's tags, or with empty strings when no tag
            // exists.
            clearSubBlocks();

    }
    /**
     * Linear scan comparing all three components exactly; an empty array returns true, and the
     * loop never stops early, so every entry is checked.
     */
    private boolean isNewPoint(Array<Vector3>points, Vector3 newPoint){
        boolean isNew = true;
        int s = points.size;
        if(s>0){
            for(int p=0;p<s;p++){
                if(newPoint.equals(points.get(p))){
                    isNew = false;
                }
            }
        }
        return  isNew;
    }
    /**
     * Energizes or clears cell 0 of every line, the left end each rung draws from.
     */
    private void setLineStates(boolean energize){
        int s = lines.size;
        if(s>0){
            for(int l=0;l<s;l++){
                lines.get(l).subBlocks.get(0).setEnergized(energize);
            }
        }
    }
    /**
     * Drives cells 8 to 11 on both lines, so both lines must exist.
     */
    private void setLowerBits(boolean energize){
        for(int s=8;s<12;s++){
            lines.get(0).subBlocks.get(s).setEnergized(energize);
            lines.get(1).subBlocks.get(s).setEnergized(energize);
        }
    }
    private void setOutputBits(boolean energize){
        for(int b=12;b<=13;b++){
            lines.get(0).subBlocks.get(b).setEnergized(energize);
        }
    }

    /**
     * Returns true only for the four contact tools, and as a side effect sets hitRange to 15; for
     * other tools hitRange keeps its old value.
     */
    public boolean isWireable() {
        boolean quickEdit = false;
        switch(LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15.0f;
                quickEdit = true;
                break;
        }
        return  quickEdit;
    }

    /**
     * Builds the two lines and gives every operand a default so labels and code generation work
     * before configureBlock runs.
     */
    @Override
    protected void initLayout() {
        lines = new Array<RungLine>();
        // The first line is built with subBlockCount as it is on entry; the counter is then set to
        // 1 for the second line and raised to 2 after it.
        lines.add(new RungLine(true,false,startPosition, endPosition, subBlockCount, region, true,true,true));
        subBlockCount = 1;
        // Cell 0 of the main line becomes the comment cell, which isConnectable treats as the
        // block's configuration cell.
        lines.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        lines.add(new RungLine(false,true,startPosition, endPosition, subBlockCount, region, false,false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.BSL;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<LabeledPoint>();
        simLabels = new Array<LabeledPoint>();

        // Defaults: an INT word 0, CONTROL element 1, an INPUT source at 0/0, and no constant
        // source.
        dataType = LandSpace.TypeFile.INT;
        dataIndex = 0;
        wordIndex = 0;
        defaultName = ArduinoCodeGen.formatAddress(dataType, dataIndex, 0, false);
        customName = "";

        // The control element is a CONTROL file from the start. configureBlock sets its index.
        controlType = LandSpace.TypeFile.CONTROL;
        controlIndex = 1;
        controlSubIndex = 0;
        controlName = ArduinoCodeGen.formatAddress(controlType, controlIndex, 0, false);

        sourceType = LandSpace.TypeFile.INPUT;
        sourceIndex = 0;
        sourceSubIndex = 0;
        sourceName = ArduinoCodeGen.formatAddress(sourceType, sourceIndex, 0, true);
        sourceCustomName = "";

        useConstantSource = false;
        constantValue = 0.0f;

        text = "";
        // An empty comment still gets wrapped text, because containsPoint always builds the
        // comment label from wrappedText.
        wrappedText = ArduinoCodeGen.wrapLine(text);

    }
    /**
     * getName is read immediately after the has-check that returned true, so each name comes from
     * the matching lookup; without a tag the name becomes empty and display falls back to the
     * default name.
     */
    public void refreshLabels(){
        if(LandSpace.ladderData.hasName(dataType, dataIndex)){
            customName = LandSpace.ladderData.getName();
        }
        else{
            customName = "";
        }
        if(LandSpace.ladderData.hasBitTag(sourceType, sourceIndex, sourceSubIndex)){
            sourceCustomName = LandSpace.ladderData.getName();
        }
        else{
            sourceCustomName = "";
        }
    }
    /**
     * Appends a prototype to prototypeCode and a full function to functionCode, then returns the
     * call statement; for l=2, s=5 the function is bslR2r5. Only ARDUINO produces a function
     * header and return text.
     */
    @Override
    public String describeValue(int l, int s, float currentScroll) {
        StringBuilder  value = new StringBuilder(), rowContent = new StringBuilder(), rowAbove = new StringBuilder();
        Array<Vector3>addresses = new Array<Vector3>();
        Array<String>references = new Array<String>();
        // This local list shadows the lines field, which is why the rung is read through
        // this.lines below.
        Array<String>lines = new Array<String>();
        String functionalPart = new String();
        String varPrefix = new String();
        String varSuffix = new String();

        switch (LandSpace.targetLanguage){
            case ARDUINO:
                functionalPart="bsl";
                varPrefix="bool ";
                varSuffix = ";";
                rowContent.append("void "+functionalPart+"R"+l+"r"+s+"(){");
                LandSpace.prototypeCode.append("void "+functionalPart+"R"+l+"r"+s+"();");
                LandSpace.prototypeCode.append("\n");
                // The returned call reads tab, "if(!inJump)", newline, three tabs, then the call,
                // so the generated program skips the block while inJump is set.
                rowAbove.append("\t");
                rowAbove.append("if(!inJump)");
                rowAbove.append("\n");
                rowAbove.append("\t");
                rowAbove.append("\t");
                rowAbove.append("\t");
                rowAbove.append(functionalPart+"R" + l + "r" + s + "();");
                break;
        }
        rowContent.append(" \n");
        rowContent.append(" \n");

        //Create LINE expression
        for(int b=1;b<8;b++){
            boolean isLogic = false;
            switch((this.lines.get(0).subBlocks.get(b).subObj)){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isLogic = true;
                    break;
            }
            if(isLogic){
                LandSpace.TypeFile f = this.lines.get(0).subBlocks.get(b).fileType;
                char file = LadderLogic.toFileLetter(f);
                int slot = LadderLogic.toFileCode(f);
                int addr = this.lines.get(0).subBlocks.get(b).column;
                int bit = this.lines.get(0).subBlocks.get(b).row;
                boolean isNew = false;
                String address = "";
                switch(this.lines.get(0).subBlocks.get(b).subObj) {
                    case NO:
                        // addresses and references grow under the same isNew test, so index c
                        // pairs each key with its variable name when declarations are written
                        // below.
                        isNew = isNewPoint(addresses, new Vector3(slot, addr, bit));
                        if (isNew) {
                            addresses.add(new Vector3(slot, addr, bit));
                        }
                        address = ""+file+addr+"_"+bit;
                        if (isNew) {
                            references.add(address);
                        }
                        // Terms are joined with " &"; an NO contact named N followed by an NC
                        // contact on the same address gives " N & !N", with only one declaration
                        // of N.
                        if(value.length()>0){
                            value.append(" &");
                        }
                       value.append(" " + address);
                        break;
                    case NC:
                        isNew = isNewPoint(addresses, new Vector3(slot, addr, bit));
                        if (isNew) {
                            addresses.add(new Vector3(slot, addr, bit));
                        }
                        address = ""+file+addr+"_"+bit;
                        if (isNew) {
                            references.add(address);
                        }
                        if(value.length()>0){
                            value.append(" &");
                        }
                        value.append(" !" + address);
                        break;
                    case RISING:
                        // A rising read uses the slot code from getSlotCode(slot, true) and the
                        // "rs" suffix, so it is keyed and declared apart from a plain read of the
                        // same address.
                        int rise = LadderLogic.getSlotCode(slot, true);
                        isNew = isNewPoint(addresses, new Vector3(rise, addr, bit));
                        if (isNew) {
                            addresses.add(new Vector3(rise, addr, bit));
                        }
                        address = ""+file+addr+"_"+bit + "rs";
                        if (isNew) {
                            references.add(address);
                        }
                        if(value.length()>0){
                            value.append(" &");
                        }
                        value.append(" " + address);
                        break;
                    case FALLING:
                        // A falling read uses getSlotCode(slot, false) and the "fl" suffix in the
                        // same way as the rising case.
                        int fall = LadderLogic.getSlotCode(slot, false);
                        isNew = isNewPoint(addresses, new Vector3(fall, addr, bit));
                        if (isNew) {
                            addresses.add(new Vector3(fall, addr, bit));
                        }
                        address = ""+file+addr+"_"+bit + "fl";
                        if (isNew) {
                            references.add(address);
                        }

                        if(value.length()>0){
                            value.append(" &");
                        }

                        value.append(" " + address);
                        break;
                }
            }
        }
        //Build line expression
        if(value.length()>0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    value.insert(0, "bool lineState = ");
                    value.append(";");
                    break;
            }
            lines.add(value.toString());
        }
        else{
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    value.append("bool lineState = true;");
                    break;
            }
            lines.add(value.toString());
        }
        //Create data input variables
        int len = addresses.size;
        int f = 0, a=0, bi=0;
        if (len > 0) {
            for (int c = 0; c < len; c++) {
                f = (int)addresses.get(c).x;
                a = (int)addresses.get(c).y;
                bi = (int)addresses.get(c).z;
                rowContent.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                            rowContent.append(varPrefix + references.get(c) + " = getBitWord(" +
                                    f + ", " + a + ", " + bi + ")"+varSuffix);
                        break;
                    case MICROPYTHON:
                            rowContent.append(references.get(c) + " = getBitWord(" +
                                    f + ", " + a + ", " + bi + ")");
                        break;
                }
                rowContent.append("\n");
            }


        }
        //Create lines
        len=lines.size;
        if(len>0) {
            for (int lin = 0; lin < len; lin++) {
                rowContent.append("\t");
                rowContent.append(lines.get(lin));
                rowContent.append("\n");
            }
        }

        switch (LandSpace.targetLanguage){
            case ARDUINO:
                    rowContent.append("\n");
                    // Loads the length from control word 1 and bits 9, 7 and 4 into locals;
                    // errorBit starts false and is set only by the range checks.
                    rowContent.append("\tint16_t lenInt = " + ArduinoCodeGen.variableExpression(controlType, controlIndex, 1,
                        false, false, false));
                    rowContent.append("\tbool previousEn = " + ArduinoCodeGen.variableExpression(controlType, controlIndex, 9,
                        false, false, false));
                    rowContent.append("\tbool dnBit = " + ArduinoCodeGen.variableExpression(controlType, controlIndex, 7,
                        false, false, false));
                    rowContent.append("\tbool ulBit = " + ArduinoCodeGen.variableExpression(controlType, controlIndex, 4,
                        false, false, false));
                    rowContent.append("\tbool errorBit = false;\n");
                    rowContent.append("\n");
                    // Same range rule as setScrollY: the length must exceed 1 and be at most 31
                    // for DINT, 15 otherwise; anything else sets errorBit and clears dnBit.
                    rowContent.append("\tif(lenInt > 1){\n");
                    rowContent.append("\t\tbool lenInRange = false;\n");
                    switch(dataType) {
                        case DINT:
                            rowContent.append("\t\tif(lenInt <= 31)\n");
                            rowContent.append("\t\t\tlenInRange = true;\n");
                            break;
                        default:
                            rowContent.append("\t\tif(lenInt <= 15)\n");
                            rowContent.append("\t\t\tlenInRange = true;\n");
                            break;
                    }
                    rowContent.append("\t\tif(lenInRange){\n");
                    // Edge detection on lineState: dnBit is true only on the scan where the rung
                    // turns on while previousEn is false, so a rung held on shifts once, not every
                    // scan.
                    rowContent.append("\t\t\tif(!previousEn && lineState){\n");
                    rowContent.append("\t\t\t\tpreviousEn = true;\n");
                    rowContent.append("\t\t\t\tdnBit = true;\n");
                    rowContent.append("\t\t\t}\n");
                    rowContent.append("\t\t\telse if(previousEn && !lineState){\n");
                    rowContent.append("\t\t\t\tpreviousEn = false;\n");
                    rowContent.append("\t\t\t\tdnBit = false;\n");
                    rowContent.append("\t\t\t}\n");
                    rowContent.append("\t\t\telse\n");
                    rowContent.append("\t\t\t\tdnBit = false;\n");
                    rowContent.append("\n");

                    rowContent.append("\t\t\tif(dnBit){\n");
                    rowContent.append("\t\t\t\tint32_t tempUl = 0;\n");
                    // The constant is fixed into the generated code as true only when it equals
                    // 1.0 exactly.
                    if(useConstantSource){
                        if(constantValue==1.0f){
                            rowContent.append("\t\t\t\tbool sourceBit = true;\n");
                        }
                        else{
                            rowContent.append("\t\t\t\tbool sourceBit = false;\n");
                        }
                    }
                    else{
                        // A bit operand is read live through getBitWord with the source's file
                        // code, word and sub-index.
                        rowContent.append("\t\t\t\tbool sourceBit = getBitWord("+
                                LadderLogic.toFileCode(sourceType)+", "+this.sourceIndex+", "+this.sourceSubIndex+");\n");
                    }
                    rowContent.append("\n");
                    switch(dataType){
                        case DINT:
                            // With a 32-bit word, the field's top bit (len-1) goes to ulBit, a
                            // mask of the low len bits is built, and the field is shifted left
                            // with sourceBit entering bit 0; bits above the field are kept.
                            rowContent.append("\t\t\t\tint32_t tempDInt = " + ArduinoCodeGen.variableExpression(dataType, dataIndex, wordIndex,
                                    false, false, false));
                            rowContent.append("\t\t\t\ttempUl = (tempDInt & ((int32_t)1 << (lenInt - 1)));\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempUl = (tempUl >> (lenInt - 1));\n");
                            rowContent.append("\t\t\t\tif (tempUl == 1)\n");
                            rowContent.append("\t\t\t\t\tulBit = true;\n");
                            rowContent.append("\t\t\t\telse\n");
                            rowContent.append("\t\t\t\t\tulBit = false;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\tint32_t maskUlInt = 1;\n");
                            rowContent.append("\t\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
                            rowContent.append("\t\t\t\t\tmaskUlInt = (maskUlInt << 1);\n");
                            rowContent.append("\t\t\t\t\tmaskUlInt = (maskUlInt | 1);\n");
                            rowContent.append("\t\t\t\t}\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempUl = tempDInt;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempUl = tempUl & maskUlInt;\n");
                            rowContent.append("\t\t\t\ttempUl = tempUl << 1;\n");
                            rowContent.append("\t\t\t\ttempUl = tempUl & maskUlInt;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\tif (sourceBit)\n");
                            rowContent.append("\t\t\t\t\ttempUl = tempUl | 1;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\tint32_t mask2Int = ~maskUlInt;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempDInt = (tempDInt & mask2Int);\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempDInt = (tempDInt | tempUl);\n");
                            rowContent.append("\t\t\t\t" + ArduinoCodeGen.variableExpression(dataType, dataIndex, wordIndex,
                                    false, true, false) + " = tempDInt;\n");
                            break;
                        default:
                            // Same shift on a 16-bit word; the length limit of 15 keeps bit 15,
                            // the sign bit, outside the mask.
                            rowContent.append("\t\t\t\tint16_t tempInt = " + ArduinoCodeGen.variableExpression(dataType, dataIndex, wordIndex,
                                    false, false, false));
                            rowContent.append("\t\t\t\ttempUl = (tempInt & (1 << (lenInt - 1)));\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempUl = (int16_t)(tempUl >> (lenInt - 1));\n");
                            rowContent.append("\t\t\t\tif (tempUl == 1)\n");
                            rowContent.append("\t\t\t\t\tulBit = true;\n");
                            rowContent.append("\t\t\t\telse\n");
                            rowContent.append("\t\t\t\t\tulBit = false;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\tint16_t maskUl = 1;\n");
                            rowContent.append("\t\t\t\tfor (int j = 0; j < (lenInt - 1); j++) {\n");
                            rowContent.append("\t\t\t\t\tmaskUl = (int16_t) (maskUl << 1);\n");
                            rowContent.append("\t\t\t\t\tmaskUl = (int16_t) (maskUl | 1);\n");
                            rowContent.append("\t\t\t\t}\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempUl = (int32_t) tempInt;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempUl = tempUl & maskUl;\n");
                            rowContent.append("\t\t\t\ttempUl = tempUl << 1;\n");
                            rowContent.append("\t\t\t\ttempUl = tempUl & maskUl;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\tif (sourceBit)\n");
                            rowContent.append("\t\t\t\t\ttempUl = tempUl | 1;\n");
                            rowContent.append("\n");
                            // The casts keep the inverted mask and the result within int16_t,
                            // matching the short arithmetic in setScrollY.
                            rowContent.append("\t\t\t\tint16_t mask2 = (int16_t) ~maskUl;\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempInt = (int16_t) (tempInt & mask2);\n");
                            rowContent.append("\n");
                            rowContent.append("\t\t\t\ttempInt = (int16_t) (tempInt | tempUl);\n");
                            rowContent.append("\t\t\t\t" + ArduinoCodeGen.variableExpression(dataType, dataIndex, wordIndex,
                                    false, true, false) + " = tempInt;\n");
                            break;
                    }
                    rowContent.append("\t\t\t}\n");
                    rowContent.append("\t\t}\n");
            // Out-of-range length: error set and done cleared; previousEn keeps its stored value.
            rowContent.append("\t\telse{\n");
            rowContent.append("\t\t\terrorBit = true;\n");
                    rowContent.append("\t\t\tdnBit = false;\n");
                    rowContent.append("\t\t}\n");
                    rowContent.append("\t}\n");
                    rowContent.append("\telse{\n");
                    rowContent.append("\t\terrorBit = true;\n");
                    rowContent.append("\t\tdnBit = false;\n");
                    rowContent.append("\t}\n");

                    // Writes previousEn, dnBit, errorBit and ulBit back to bits 9, 7, 5 and 4, the
                    // same bits setScrollY writes.
                    rowContent.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlIndex, 9,
                            false, true, false) + " = previousEn;\n");
                    rowContent.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlIndex, 7,
                            false, true, false) + " = dnBit;\n");
                    rowContent.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlIndex, 5,
                            false, true, false) + " = errorBit;\n");
                    rowContent.append("\t" + ArduinoCodeGen.variableExpression(controlType, controlIndex, 4,
                            false, true, false) + " = ulBit;\n");
                    rowContent.append("}\n");
                break;
        }
        // The function body goes to the shared buffer now; only the call line is handed back to
        // the caller.
        LandSpace.functionCode.append(rowContent.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return rowAbove.toString();
    }
    /**
     * For bit 0, file selects the operand (0 data, 1 control, 2 source) and returns its tag, or
     * its default name when the tag is empty; other file values give "". Other bits come from the
     * line's name tags.
     */
    @Override
    public String formatLabel(int subBlock, int bit, int file) {
        String name ="";
        if(bit==0) {
            switch (file) {
                case 0:
                    if (!customName.equals("")) {
                        name = customName;
                    } else {
                        name = defaultName;
                    }
                    break;
                case 1:
                    name = controlName;
                    break;
                case 2:
                    if (!sourceCustomName.equals("")) {
                        name = sourceCustomName;
                    } else {
                        name = sourceName;
                    }
                    break;
            }
        }
        else{
            name = lines.get(subBlock).getNameTag(bit);
        }
        return name;
    }
    @Override
    public void refresh(){ }

    /**
     * Runs the editor-side rung view while simulating, then handles placing a contact on an empty
     * wire cell in ADD mode.
     */
    @Override
    public void updateLayout(float currentScroll, boolean selected, float mouseX, float mouseY, int index, boolean isSimulating) {
        if(isSimulating){
            // Only the SIMULATION menu action evaluates contacts; any other action while
            // simulating de-energizes the line starts.
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setLineStates(true);
                evaluateRung();
            }
            else{
                setLineStates(false);
            }
        }
        // Runs after evaluateRung on every call, resetting the cells of both lines.
        for(RungLine r:this.lines){
            r.resetSubBlocks();
        }
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // isWireable comes first in the condition so hitRange is set before mouseX is
            // compared; placement needs 0.6 < mouseX < 15.
            if(isWireable() && selected && !LandSpace.editLocked && mouseX<hitRange && mouseX>0.6f){
                // indexAtY receives mouseX and subBlockIndexAt receives mouseY; y is then used as
                // the cell index and x as the line index.
                int y = indexAtY(mouseX);
                int x = subBlockIndexAt(mouseY);
                if (y > -1 && x > -1) {
                    if (lines.get(x).subBlocks.get(y).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        // A contact is placed only on a plain LINE cell, as an INPUT reference at
                        // 0/0, and the placement is recorded in the LandSpace globals.
                        if(lines.get(x).subBlocks.get(y).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                          lines.get(x).subBlocks.get(y).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                          LandSpace.placedTool = LandSpace.selectedTool;
                          LandSpace.selectedLine = index;
                          LandSpace.placedLine = x;
                          LandSpace.placedColumn = y;
                        }
                        // Any empty cell ends the ADD action and flags a layout change, even when
                        // nothing was placed because the cell was not a LINE.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }

        }
    }

    /**
     * Cell 0 either applies a pending comment or, when none is pending, applies the block dialog
     * via configureBlock; any other cell is reset on its line.
     */
    @Override
    public void isConnectable(int rowIndex, int blockIndex) {
        if(blockIndex==0){
            // A pending comment edit takes precedence over opening the block dialog
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else{
                configureBlock();
            }
        }
        else{
            lines.get(rowIndex).resetSubBlock(blockIndex);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // Cells are drawn first so the comment background drawn next lies over them in comment
        // mode.
        for(int a=0;a<lines.size;a++){
            for(LadderElementSprite el:lines.get(a).subBlocks){
                el.draw(batch);
            }
        }
        if(LandSpace.commentMode){
            commentBackground.draw(batch);
        }
    }

    /**
     * Stores the new ends, re-lays each line with its index as its row, and shifts the comment
     * background right by one scale unit.
     */
    @Override
    public void reposition(Vector2 lineStart, Vector2 lineEnd, int r) {
        this.startPosition = lineStart;
        this.endPosition = lineEnd;
        this.baseIndex = r;
        int s= lines.size;
        if(s>0){
            for(int set=0;set<s;set++){
                lines.get(set).reposition(lineStart,lineEnd, set);
            }
        }
        commentBackground.setPositions(new Vector2(lineStart.x+(1.0f*LandSpace.scaleFactor), lineStart.y),
                new Vector2(lineEnd.x+(1.0f*LandSpace.scaleFactor), lineEnd.y));
    }
    /**
     * Reports true only for operand 2 when the source is a constant; every other index gives
     * false.
     */
    @Override
    public boolean resetSubBlock(int n){
        boolean rs = false;
        switch(n){
            case 2:
                rs = useConstantSource;
                break;
        }
        return rs;
    }

    /**
     * 1 gives the control element, 2 the constant, and 3 the length read live from control word 1;
     * any other index gives 0.
     */
    @Override
    public float getStart(int n) {
        float value = 0.0f;
        switch(n){
            case 1:
                value = (float)controlIndex;
                break;
            case 2:
                value = constantValue;
                break;
            case 3:
                value = (float)LandSpace.ladderData.getWord(controlType, controlIndex, 1);
                break;
        }
        return value;
    }

    /**
     * For block 0, bit selects an operand (0 data, 1 control, 2 source) and returns its file code;
     * otherwise the value comes from the line's stored word.
     */
    @Override
    public int findSubBlock(int rung, int block, int bit) {
        int item = 0;
        if(block == 0){
            switch(bit){
                case 0:
                    item = LadderLogic.toFileCode(dataType);
                    break;
                case 1:
                    item = LadderLogic.toFileCode(controlType);
                    break;
                case 2:
                    item = LadderLogic.toFileCode(sourceType);
                    break;
            }
        }
        else{
            item = lines.get(rung).getWord(block);
        }
        return item;
    }

    @Override
    public void clearSubBlock(int rowIndex, int blockIndex) {

    }

    /**
     * For block 0, returns the sub-index of operand 0, 1 or 2; otherwise the line's enabled state
     * for that cell.
     */
    @Override
    public int getSubBlockState(int rowIndex, int blockIndex, int subBlockIndex) {
        int subBlockState = 0;
        if(blockIndex==0){
            switch(subBlockIndex){
                case 0:
                    subBlockState = wordIndex;
                    break;
                case 1:
                    subBlockState = controlSubIndex;
                    break;
                case 2:
                    subBlockState = sourceSubIndex;
                    break;
            }
        }
        else{
            subBlockState = lines.get(rowIndex).getBitEnabled(blockIndex);
        }
        return subBlockState;
    }

    /**
     * Calls activateSubBlock on the given line and cell.
     */
    @Override
    public void removeSubBlock(int rowIndex, int subBlockIndex) {
        lines.get(rowIndex).activateSubBlock(subBlockIndex);
    }

    /**
     * For block 0, returns the word number of operand 0, 1 or 2; the local subBlockCount shadows
     * the inherited field.
     */
    @Override
    public int countSubBlocks(int rowIndex, int blockIndex, int subBlockIndex) {
        int subBlockCount = 0;
        if(blockIndex ==0){
            switch(subBlockIndex){
                case 0:
                    subBlockCount = dataIndex;
                    break;
                case 1:
                    subBlockCount = controlIndex;
                    break;
                case 2:
                    subBlockCount = sourceIndex;
                    break;
            }
        }
        else{
            subBlockCount = lines.get(rowIndex).getBit(blockIndex);
        }
        return subBlockCount;
    }

    @Override
    public void toggleSubBlock(int rowIndex, int blockIndex) {
    }

    /**
     * Emits every referenced address for board output: each contact on the main line with flag
     * true, then the data and control operands, and the source only when it is not a constant.
     */
    @Override
    public void setSubBlockValue(int rowIndex, int blockIndex, float subBlockValue) {
            for (int b = 1; b < 8; b++) {
                switch ((this.lines.get(0).subBlocks.get(b).subObj)) {
                    case NO:
                    case NC:
                    case RISING:
                    case FALLING:
                        ArduinoCodeGen.emitAddressForBoards(this.lines.get(0).subBlocks.get(b).fileType,
                                lines.get(0).subBlocks.get(b).column, lines.get(0).subBlocks.get(b).row,
                                true, rowIndex, blockIndex);

                        break;

                }
            }
            ArduinoCodeGen.emitAddressForBoards(dataType, dataIndex, wordIndex, false, rowIndex, blockIndex);
            ArduinoCodeGen.emitAddressForBoards(controlType, controlIndex, controlSubIndex, false, rowIndex, blockIndex);
        if(!useConstantSource) {
            ArduinoCodeGen.emitAddressForBoards(sourceType, sourceIndex, sourceSubIndex, false, rowIndex, blockIndex);
        }
    }

    /**
     * Returns (line index, position) from the first line whose indexContaining hit, or (-1, -1)
     * when no line reports a hit; -1.0f is the miss value.
     */
    @Override
    public Vector2 getPointAt(float mouseX, float mouseY) {
        Vector2 start = new Vector2(-1.0f, -1.0f);
        int s = lines.size;
        float lineY = -1.0f;
        if(s>0){
            for(int a=0;a<s;a++){
                lineY = lines.get(a).indexContaining(mouseX,mouseY);
                if(lineY!=-1.0f){
                    start.x = a;
                    start.y = lineY;
                    break;
                }
            }
        }
        return start;
    }
    @Override
    public Vector2 getCornerPoint(float x, float y){
        Vector2 startPoint = new Vector2(-1.0f, -1.0f);
        int s = lines.size;
        float lineY = -1.0f;
        if(s>0){
            for(int a=0;a<s;a++){
                lineY = lines.get(a).indexNear(x,y);
                if(lineY!=-1.0f){
                    startPoint.x = a;
                    startPoint.y = lineY;
                    if(a==0){
                        switch(LandSpace.selectedObj){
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
        return startPoint;
    }

    /**
     * Rebuilds both label lists on each call and returns whether any line reported a hit; the
     * block captions and operand values are added even when nothing was hit.
     */
    @Override
    public boolean containsPoint(float mouseX, float mouseY) {
        simLabels.clear();
        Vector2 start;
        // The comment-mode label is the wrapped comment text inside C comment markers.
        simLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(mouseX, mouseY, commentBackground.getPosition()),
                "/* "+wrappedText + " */"));
        boolean hit = false;
        labels.clear();

        int s = lines.size;
        if(s>0) {
            for (int r = 0; r < s; r++) {
                if (lines.get(r).collectHits(mouseX, mouseY)) {
                    labels.addAll(lines.get(r).getHits());
                    hit = true;
                }
            }
        }

        // Captions hang from cell 9's point and values from cell 11's; both use offsets of 75,
        // 105, 135 and 165 below their point, so rows line up when the two points share a y.
        start = lines.get(0).getPoint(9,mouseX, mouseY);
        start.x = start.x - 2.0f;
        start.y = start.y - 5.0f;
        labels.add(new LabeledPoint(0,new Vector2(start.x, start.y), "BSL"));

        start = lines.get(0).getPoint(9,mouseX, mouseY);
        start.x = start.x - 44.0f;
        start.y = start.y - 40.0f;
        labels.add(new LabeledPoint(3,new Vector2(start.x, start.y), "Bit Shift Left"));

        start.y -= 35.0f;
        labels.add(new LabeledPoint(3,new Vector2(start.x, start.y), "File"));
        start.y -= 30.0f;
        labels.add(new LabeledPoint(3,new Vector2(start.x, start.y), "Control"));
        start.y -= 30.0f;
        labels.add(new LabeledPoint(3,new Vector2(start.x, start.y), "Source Bit"));
        start.y -= 30.0f;
        labels.add(new LabeledPoint(3,new Vector2(start.x, start.y), "Length"));

        start = lines.get(0).getPoint(8,mouseX, mouseY);
        start.x = start.x - 38.0f;
        start.y = start.y - 45.0f;
        labels.add(new LabeledPoint(5,new Vector2(start.x, start.y), "EN"));

        start = lines.get(0).getPoint(11,mouseX, mouseY);
        start.x = start.x + 30.0f;
        start.y = start.y - 75.0f;
        String prefix = defaultName;
        if(!customName.equals("")){
            prefix = customName;
        }
        labels.add(new LabeledPoint(4,new Vector2(start.x, start.y), prefix));

        start.y -= 30.0f;
        String control = controlName;
        labels.add(new LabeledPoint(4,new Vector2(start.x, start.y), control));
        start.y -= 30.0f;
        // Any nonzero constant is shown as "1", otherwise "0".
        if(useConstantSource){
            if(constantValue!=0.0f) {
                labels.add(new LabeledPoint(4, new Vector2(start.x, start.y), "1"));
            }
            else{
                    labels.add(new LabeledPoint(4, new Vector2(start.x, start.y), "0"));
                }


        }
        else{
            String sourceBit = sourceName;
            if (!sourceCustomName.equals("")){
                sourceBit = sourceCustomName;
            }
            labels.add(new LabeledPoint(4, new Vector2(start.x, start.y), sourceBit));
        }

        start.y -= 30.0f;
        // Read live from control word 1, so the label follows length changes made by
        // configureBlock or elsewhere.
        int length = LandSpace.ladderData.getWord(controlType, controlIndex, 1);
        labels.add(new LabeledPoint(4, new Vector2(start.x, start.y), ""+length));
        return hit;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Records the operands in the order data, control, source; onDeselect reads the saved arrays
     * back at indexes 0, 1 and 2 in the same order.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(dataType, dataIndex, wordIndex, customName, defaultName, false, 0.0f, (short)0);
        ArduinoCodeGen.addRecord(controlType, controlIndex, controlSubIndex, " ", controlName, false, 0.0f, (short)0);
        ArduinoCodeGen.addRecord(sourceType, sourceIndex, sourceSubIndex, sourceCustomName, sourceName, useConstantSource, constantValue, (short)0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;

        // Each line's save is appended to savedRungs; onDeselect reloads only when the number of
        // saves matches the number of lines.
        int s=lines.size;
        if(s>0) {
            for(int r=0;r<s;r++) {
                LandSpace.savedRungs.add(lines.get(r).toSave());
            }
        }
    }

    /**
     * Restores text, cell contents and all three operands from the shared saved arrays, then
     * refreshes lines and tag names.
     */
    @Override
    public void onDeselect() {
        int l = lines.size;
        int ld = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if(l>0 && l==ld){
            for(int loc=0;loc<l;loc++){
                                                    // Only runs when line count and save count match;
                                                    // otherwise the cells keep their current contents
                                                    // while the operands are still restored below.
                                                    lines.get(loc).loadSubBlocks(LandSpace.savedRungs.get(loc).subBlockSaves);
            }
        }
        dataType = LandSpace.savedTypes.get(0);
        dataIndex = LandSpace.savedWords.get(0);
        wordIndex = LandSpace.savedBits.get(0);
        customName = LandSpace.nameTags.get(0);
        defaultName = LandSpace.variableAddresses.get(0);

        controlType = LandSpace.savedTypes.get(1);
        controlIndex = LandSpace.savedWords.get(1);
        controlSubIndex= LandSpace.savedBits.get(1);
        controlName = LandSpace.variableAddresses.get(1);

        sourceType = LandSpace.savedTypes.get(2);
        sourceIndex= LandSpace.savedWords.get(2);
        sourceSubIndex = LandSpace.savedBits.get(2);
        sourceCustomName = LandSpace.nameTags.get(2);
        sourceName = LandSpace.variableAddresses.get(2);
        useConstantSource = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);

        // Runs after the restore so refreshLabels looks up tags for the restored addresses.
        clearSubBlocks();

    }

    /**
     * Both lists are filled by containsPoint; comment mode shows only the comment text.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks() {
        if(LandSpace.commentMode){
            return simLabels;
        }
        else{
            return labels;
        }
    }

    /**
     * Refreshes every line, then runs refreshLabels; configureBlock and onDeselect rely on this to
     * rename operands after changing them.
     */
    @Override
    public void clearSubBlocks() {
        int s = lines.size;
        if(s>0){
            for(int r=0; r<s;r++){
                lines.get(r).updateAll();
            }
        }
        refreshLabels();
    }
    // One scan of the bit shift left instruction against the simulated data table
    @Override
    public void setScrollY(float currentScrollY) {
        // Starts true and is cleared only inside the in-range branch, so a length of 1 or less, or
        // above the limit, leaves the error bit set.
        boolean errorBit = true;
        // While paused nothing is read or written, so all four control bits keep their stored
        // values.
        if(!LandSpace.simulationPaused) {
            boolean lineState = true;
            boolean laddEval;
            // Same contact rules as evaluateRung but on cached state, and only the combined
            // lineState is kept; no cells are energized here.
            for (int d = 1; d < 8; d++) {
                switch (lines.get(0).subBlocks.get(d).subObj) {
                    case NO:
                        if (!lines.get(0).subBlocks.get(d).checkActiveCached()) {
                            lineState = false;
                        }
                        break;
                    case NC:
                        if (lines.get(0).subBlocks.get(d).checkActiveCached()) {
                            lineState = false;
                        }
                        break;
                    case RISING:
                        laddEval = lines.get(0).subBlocks.get(d).getActiveCached();
                        if (!lines.get(0).subBlocks.get(d).checkActiveCached() && laddEval) {
                            lineState = false;
                        } else {
                            if (lines.get(0).subBlocks.get(d).checkActiveCached() && laddEval) {
                                lineState = false;
                            } else {
                                if (!lines.get(0).subBlocks.get(d).checkActiveCached() && !laddEval) {
                                    lineState = false;
                                }
                            }
                        }
                        break;
                    case FALLING:
                        laddEval = lines.get(0).subBlocks.get(d).getActiveCached();
                        if (lines.get(0).subBlocks.get(d).checkActiveCached() && !laddEval) {
                            lineState = false;
                        } else {
                            if (lines.get(0).subBlocks.get(d).checkActiveCached() && laddEval) {
                                lineState = false;
                            } else {
                                if (!lines.get(0).subBlocks.get(d).checkActiveCached() && !laddEval) {
                                    lineState = false;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            boolean sourceBit = false;
            int bitDiv = 0, mask = 0, mask2 = 0, rem = 0;

            // Length from control word 1 plus the stored previousEn, done and unload bits; ulBit
            // keeps its stored value unless a shift happens.
            int len = LandSpace.ladderData.getWord(controlType, controlIndex, 1);

            boolean previousEn = LandSpace.ladderData.getBit(controlType, controlIndex, 9);
            boolean done = LandSpace.ladderData.getBit(controlType, controlIndex, 7);
            boolean uBit = LandSpace.ladderData.getBit(controlType, controlIndex, 4);
            boolean lenInRange = false;
            // A length of 16 on an INT fails the range check, as does any length of 1 or less.
            if (len > 1) {
                switch (dataType) {
                    case DINT:
                        if (len <= 31) {
                            lenInRange = true;
                        }
                        break;
                    default:
                        if (len <= 15) {
                            lenInRange = true;
                        }
                        break;
                }
                if (lenInRange) {
                    // Rising edge of the rung: done is true for exactly one scan; while the rung
                    // stays on, the else branch clears it.
                    if (!previousEn && lineState) {
                        done = true;
                        previousEn = true;
                    } else if (previousEn && !lineState) {
                        done = false;
                        previousEn = false;
                    } else {
                        done = false;
                    }
                    if (done) {
                        // Only a constant of exactly 1.0 feeds a 1 into the field.
                        if (useConstantSource) {
                            if (constantValue == 1.0f) {
                                sourceBit = true;
                            } else {
                                sourceBit = false;
                            }
                        } else {

                            sourceBit = LandSpace.ladderData.getBit(sourceType, sourceIndex, sourceSubIndex);
                        }
                        short temp = 0;
                        int tempD=0;
                        switch (dataType) {
                            case DINT:
                                // Worked case, len 4, word 0b1011, source 1: bit 3 is 1 so uBit is
                                // true; mask is 0b1111; (1011 << 1) & 1111 gives 0110, OR 1 gives
                                // 0111; upper bits are 0, so the stored word is 7.
                                tempD = LandSpace.ladderData.getWord(dataType, dataIndex, wordIndex);
                                // With len at most 31, 1 << 30 is the largest value and stays
                                // positive, so rem after the shift back is 0 or 1.
                                bitDiv = 1 << (len - 1);
                                rem = (tempD & bitDiv);
                                rem = (rem >> (len - 1));
                                if (rem == 1) {
                                    uBit = true;
                                } else {
                                    uBit = false;
                                }
                                mask = 1;
                                // Runs len-1 times, setting the low len bits; len 4 gives 0b1111.
                                for (int j = 0; j < (len - 1); j++) {
                                    mask = (mask << 1);
                                    mask = (mask | 1);
                                }
                                rem = tempD;
                                rem = rem & mask;
                                // Shifting inside the field and masking again drops the field's
                                // top bit, already saved in uBit.
                                rem = rem << 1;
                                rem = rem & mask;
                                if (sourceBit) {
                                    rem = rem | 1;
                                }

                                // Bits above the field are kept by clearing only the masked bits
                                // before merging rem.
                                mask2 = ~mask;

                                tempD = tempD & mask2;
                                tempD = tempD | rem;
                                LandSpace.ladderData.setWord(dataType, dataIndex, wordIndex, tempD);
                                break;
                            default:
                                // The short read sign-extends; with len at most 15, bit 15 never
                                // enters the mask and survives the (short)~mask merge. For example
                                // len 3, word 0b101, source 0 gives uBit true and result 0b010.
                                temp = (short)LandSpace.ladderData.getWord(dataType, dataIndex, wordIndex);
                                bitDiv = 1 << (len - 1);
                                rem = (short) (temp & bitDiv);
                                rem = (rem >> (len - 1));
                                if (rem == 1) {
                                    uBit = true;
                                } else {
                                    uBit = false;
                                }
                                mask = 1;
                                for (int j = 0; j < (len - 1); j++) {
                                    mask = (short) (mask << 1);
                                    mask = (short) (mask | 1);
                                }
                                rem = (int) temp;
                                rem = rem & mask;
                                rem = rem << 1;
                                rem = rem & mask;
                                if (sourceBit) {
                                    rem = rem | 1;
                                }

                                mask2 = (short)~mask;

                                temp = (short) (temp & mask2);
                                temp = (short) (temp | rem);
                                LandSpace.ladderData.setWord(dataType, dataIndex, wordIndex, temp);
                                break;
                        }
                        // A completed shift clears the error; an in-range scan without a shift
                        // clears it as well.
                        errorBit = false;
                    } else {
                        done = false;
                        errorBit = false;
                    }
                } else {
                    // Out of range: no shift, done cleared, previousEn left as stored, and
                    // errorBit stays true.
                    done = false;
                }
            } else {
                done = false;
            }
            // Every unpaused scan writes all four status bits, which the output cells and the
            // generated code read.
            LandSpace.ladderData.setBit(controlType, controlIndex, 9, previousEn);
            LandSpace.ladderData.setBit(controlType, controlIndex, 7, done);
            LandSpace.ladderData.setBit(controlType, controlIndex, 5, errorBit);
            LandSpace.ladderData.setBit(controlType, controlIndex, 4, uBit);

        }
    }

}
