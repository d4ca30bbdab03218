/*
 * Models an equality compare box on a ladder rung: contacts 1 and 2 on the first line enable it,
 * and while it is enabled it tests source A against source B or a constant and drives an output
 * bit. loadOperands takes operand addresses from the shared LandSpace dialog fields, and onSelect
 * and onDeselect move the same operands out to LandSpace's saved lists and back. updateLayout
 * powers the rung and calls updateContacts to energize the drawn contacts, while setScrollY does
 * the simulated write into LandSpace.ladderData. describeValue turns the same logic into an
 * Arduino function plus its call line, and containsPoint builds the captions that getSubBlocks
 * hands back. Much of the state is static in LandSpace, so values must be set before the lookup
 * that reads them and captured before the next lookup overwrites them.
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

/**
 * The comparison is exact float equality between source A and either source B or constantB.
 * updateContacts shows the result on the drawn right-side contacts, and setScrollY writes it to
 * the output bit.
 */
public class CompareRung extends SubBlockBase{

    /**
     * The output destination is the triple outputType, outputIndex and outputBit, with the bit
     * passed as the last coordinate to setBit and setBitWord.
     */
    private int outputBit;

    /**
     * Source A is a file type, word index and bit. Its name is the ladder-data tag, or "" when
     * there is none, and its label is the address text shown when the name is empty.
     */
    private LandSpace.TypeFile sourceAType;
    private int sourceAIndex;
    private int sourceABit;
    private String sourceAName;
    private String sourceALabel;
    /**
     * Source B mirrors source A, but whenever useConstantB is true it is skipped for reads, code
     * generation and board addresses.
     */
    private LandSpace.TypeFile sourceBType;
    private int sourceBIndex;
    private int sourceBBit;
    private String sourceBName;
    private String sourceBLabel;
    /**
     * When true, constantB takes the place of source B; loadOperands fills it from
     * LandSpace.constantA.
     */
    private boolean useConstantB;
    private float constantB;

    /**
     * Block 0 holds the comment at position 0, contacts at 1 and 2, the box middle at 3 to 6 and
     * the right side at 7 to 13, with the output address at 13. Block 1 mirrors positions 3 to 6.
     */
    public Array<RungLine> blocks;

    /**
     * Horizontal limit for placing a contact. Only isContactTool sets it, to 15. Until that has
     * happened it is 0, so the bound test in updateLayout cannot pass.
     */
    private float hitRange;

    /**
     * labels holds the comment text shown in comment mode and editLabels holds the box captions
     * and live values. containsPoint rebuilds both lists, and getSubBlocks returns one of them.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> editLabels;
    private LandSpace.TypeFile outputType;
    private int outputIndex;

    /**
     * Only the base constructor runs here. blocks, the label lists and the operand defaults are
     * created in initLayout, which must have run before the methods that index into blocks.
     */
    public CompareRung(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super( region, startPosition, endPosition, baseIndex);
    }

    //##############  LOGIC #####################

    private void updateContacts(){
        // Treats contacts 1 and 2 as a series AND on live values from checkActiveNow, energizing
        // each contact with the running result, so once one contact fails the later one is drawn
        // off too. RISING passes only when the stored value from getActiveNow is false and the
        // fresh one is true, and FALLING only for stored true and fresh false. For example, stored
        // false with fresh true keeps a RISING contact on and turns a FALLING one off.
        boolean active = true;
        for (int i=1; i<3; i++){
            switch (blocks.get(0).subBlocks.get(i).subObj){
                case NO:
                    if (!blocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        active = false;
                    }
                    break;
                case NC:
                    if (blocks.get(0).subBlocks.get(i).checkActiveNow()) {
                        active = false;
                    }
                    break;
                case RISING:
                    boolean lastRising = blocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean currentRising = blocks.get(0).subBlocks.get(i).checkActiveNow();

                    if ((!currentRising && lastRising) || (currentRising && lastRising) || (!currentRising && !lastRising)) {
                        active = false;
                    }
                    break;
                case FALLING:
                    boolean lastFalling = blocks.get(0).subBlocks.get(i).getActiveNow();
                    boolean currentFalling = blocks.get(0).subBlocks.get(i).checkActiveNow();

                    if ((currentFalling && !lastFalling) || (currentFalling && lastFalling) || (!currentFalling && !lastFalling)) {
                        active = false;
                    }
                    break;
                default:
                    break;
            }
            blocks.get(0).subBlocks.get(i).setEnergized(active);
        }
        // The middle of the box follows the enable result. The right side shows the comparison
        // only while the box is enabled and is forced off otherwise.
        setMiddleContacts(active);

        if (active){
            applyComparison();
        } else {
            setRightContacts(false);
        }
    }

    /**
     * Changes only the drawn right-side contacts; setScrollY writes the output bit in ladderData
     * separately. Equality is exact, so 3.0 against 3.0 lights the contacts and 3.0 against 3.0001
     * does not.
     */
    private void applyComparison() {
        boolean outputValue = false;
        float leftValue = LandSpace.ladderData.readValue(sourceAType, sourceAIndex, sourceABit);
        float rightValue;
        if (useConstantB) {
            rightValue = constantB;
        } else {
            rightValue = LandSpace.ladderData.readValue(sourceBType, sourceBIndex, sourceBBit);
        }
        outputValue = (leftValue == rightValue);
        setRightContacts(outputValue);
    }

    // Reads the output and both sources back from the edit dialog.
    private void loadOperands() {
        // Each operand is resolved through the same static LandSpace fields: filter, address and
        // element are set, lookup runs, and then selectedFileType is read. Each operand's type
        // must therefore be captured before the next lookup replaces it.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        outputType = LandSpace.selectedFileType;
        outputIndex = LandSpace.op1WordOrig;
        outputBit = LandSpace.op1IndexOrig;
        // These are set again to the output word and bit just before sub-block 13 is reset, so
        // that call sees them whatever lookup left in these fields.
        LandSpace.selectedAddress = outputIndex;
        LandSpace.selectedElement = outputBit;
        blocks.get(0).resetSubBlock(13);
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        sourceAType = LandSpace.selectedFileType;
        sourceAIndex = LandSpace.op2WordOrig;
        sourceABit = LandSpace.op2IndexOrig;
        // Timer, counter, control and system operands keep the dialog's label text. Every other
        // type gets an address formatted with bit 0; for example, INT word 4 is formatted from
        // (INT, 4, 0).
        switch (sourceAType) {
          case TIMER:
          case COUNTER:
          case CONTROL:
          case SYSTEM:
            sourceALabel = LandSpace.op2Label;
            break;
          default:
            sourceALabel = ArduinoCodeGen.formatAddress(sourceAType, sourceAIndex, 0, false);
            break;
        }
        sourceAName = LandSpace.selectedAddressText;
        // When a constant is chosen, the third operand is not looked up, and source B keeps its
        // previous address fields.
        if (LandSpace.useConstant1) {
            useConstantB = true;
            constantB = LandSpace.constantA;
        } else {
            useConstantB = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            sourceBType = LandSpace.selectedFileType;
            sourceBIndex = LandSpace.op3WordOrig;
            sourceBBit = LandSpace.op3IndexOrig;
            switch (sourceBType) {
              case TIMER:
              case COUNTER:
              case CONTROL:
              case SYSTEM:
                sourceBLabel = LandSpace.op3Label;
                break;
              default:
                sourceBLabel = ArduinoCodeGen.formatAddress(sourceBType, sourceBIndex, 0, false);
                break;
            }
            sourceBName = LandSpace.selectedAddressText;
        }
        // clearSubBlocks ends in refreshNames, which replaces both names from ladderData, so the
        // selectedAddressText values stored above last only until this call.
        clearSubBlocks();
    }

    /**
     * Scans linearly using Vector3.equals over (slot, index, bit). An empty list gives true, and
     * the scan does not stop at the first match.
     */
    private boolean isUniqueBit(Array<Vector3> bits, Vector3 bit) {
        boolean unique = true;
        int count = bits.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (bit.equals(bits.get(i))) {
                    unique = false;
                }
            }
        }
        return unique;
    }
    

    /**
     * Sets sub-block 0 of every line and does nothing when blocks is empty.
     */
    private void setFirstContacts(boolean active){
        int count = blocks.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                blocks.get(i).subBlocks.get(0).setEnergized(active);
            }
        }
    }

    /**
     * Both lines need at least seven sub-blocks, because positions 3 to 6 are set on each of them.
     */
    private void setMiddleContacts(boolean active){
        for (int i=3; i<7; i++) {
            blocks.get(0).subBlocks.get(i).setEnergized(active);
            blocks.get(1).subBlocks.get(i).setEnergized(active);
        }
    }

    /**
     * Covers seven positions, 7 through 13 inclusive, all on block 0.
     */
    private void setRightContacts(boolean active){
        for (int i=7; i<=13; i++) {
            blocks.get(0).subBlocks.get(i).setEnergized(active);
        }
    }

    /**
     * Besides answering, this sets hitRange to 15 for the NO, NC, RISING and FALLING tools; for
     * any other tool hitRange keeps its last value.
     */
    public boolean isContactTool(){
        boolean isContact = false;
        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15.0f;
                isContact = true;
                break;
            default:
                break;
        }
        return isContact;
    }

    /**
     * getName is read only straight after a true hasName for the same operand. An operand with no
     * name gets "", so formatLabel and containsPoint fall back to its label.
     */
    public void refreshNames() {
        if (LandSpace.ladderData.hasName(sourceAType, sourceAIndex)) {
            sourceAName = LandSpace.ladderData.getName();
        } else {
            sourceAName = "";
        }
        if (LandSpace.ladderData.hasName(sourceBType, sourceBIndex)) {
            sourceBName = LandSpace.ladderData.getName();
        } else {
            sourceBName = "";
        }
    }

    // Emits the generated function for this rung and returns its call line.
    @Override
    public String describeValue(int runCount, int lineCount, float topLineEdge) {
        // For ARDUINO, builds a function named from runCount and lineCount, adds its prototype to
        // LandSpace.prototypeCode and returns the call wrapped in if(!inJump). For example,
        // runCount 2 and lineCount 4 give "void equR2r4(){", the prototype "void equR2r4();" and
        // the call "equR2r4();". For other languages the returned call string is empty.
        StringBuilder rungLogic = new StringBuilder();
        StringBuilder lineText = new StringBuilder();
        StringBuilder sourceCode = new StringBuilder();
        Array<Vector3> singleBits = new Array<Vector3>();
        Array<String> variableNames = new Array<String>();
        Array<String> firstLines = new Array<String>();
        String callString = new String();

        switch(LandSpace.targetLanguage){
            case ARDUINO:
                sourceCode.append("void equR" + runCount + "r" + lineCount + "(){");
                LandSpace.prototypeCode.append("void equR" + runCount + "r" + lineCount + "();");
                LandSpace.prototypeCode.append("\n");
                lineText.append("\t");
                lineText.append("if(!inJump)");
                lineText.append("\n");
                lineText.append("\t");
                lineText.append("\t");
                lineText.append("\t");
                lineText.append("equR" + runCount + "r" + lineCount + "();");
                callString = lineText.toString();
                break;
            default:
                break;
        }
        sourceCode.append(" \n");
        sourceCode.append(" \n");
        // Only contact positions 1 and 2 are scanned.
        int count = 3;

        for (int i=1; i<count; i++){
            boolean validSubObject = false;
            switch (blocks.get(0).subBlocks.get(i).subObj){
                case NO:
                    validSubObject = true;
                    break;
                case NC:
                    validSubObject = true;
                    break;
                case RISING:
                    validSubObject = true;
                    break;
                case FALLING:
                    validSubObject = true;
                    break;
                default:
                    break;
            }

            if (validSubObject) {
                LandSpace.TypeFile tempType = blocks.get(0).subBlocks.get(i).fileType;
                char letter = LadderLogic.toFileLetter(tempType);
                int code = LadderLogic.toFileCode(tempType);
                int tempIndex = blocks.get(0).subBlocks.get(i).column;
                int tempBit = blocks.get(0).subBlocks.get(i).row;
                // singleBits and variableNames grow together, and only for new keys, so entry i of
                // one matches entry i of the other when the declarations are written below.
                boolean uniqueBit = false;

                switch (blocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        // NO and NC share one key and one variable name, so an NO and an NC on the
                        // same bit declare it once; NC only adds the ! in the expression.
                        uniqueBit = isUniqueBit(singleBits, new Vector3(code, tempIndex, tempBit));
                        if (uniqueBit) {
                            singleBits.add(new Vector3(code, tempIndex, tempBit));
                        }
                        // The name is the file letter followed by the index and bit digits,
                        // separated by an underscore. For example, index 3 and bit 5 give the
                        // letter followed by "3_5".
                        String tempName1 = String.valueOf(letter) + tempIndex + "_" + tempBit;
                        if (uniqueBit) {
                            variableNames.add(tempName1);
                        }
                        if (rungLogic.length() > 0) {
                            rungLogic.append(" &");
                        }
                        rungLogic.append(" " + tempName1);
                        break;
                    case NC:
                        uniqueBit = isUniqueBit(singleBits, new Vector3(code, tempIndex, tempBit));
                        if (uniqueBit) {
                            singleBits.add(new Vector3(code, tempIndex, tempBit));
                        }
                        String tempName2 = String.valueOf(letter) + tempIndex + "_" + tempBit;
                        if (uniqueBit) {
                            variableNames.add(tempName2);
                        }
                        if (rungLogic.length() > 0) {
                            rungLogic.append(" &");
                        }
                        rungLogic.append(" !" + tempName2);
                        break;
                    case RISING:
                        // Edge contacts key on getSlotCode instead of the plain file code and add
                        // an "rs" or "fl" suffix, so their variable names differ from a plain read
                        // of the same bit.
                        int risingCode = LadderLogic.getSlotCode(code, true);
                        uniqueBit = isUniqueBit(singleBits, new Vector3(risingCode, tempIndex, tempBit));
                        if (uniqueBit) {
                            singleBits.add(new Vector3(risingCode, tempIndex, tempBit));
                        }
                        String tempName3 = String.valueOf(letter) + tempIndex + "_" + tempBit + "rs";
                        if (uniqueBit) {
                            variableNames.add(tempName3);
                        }
                        if (rungLogic.length() > 0) {
                            rungLogic.append(" &");
                        }
                        rungLogic.append(" " + tempName3);
                        break;
                    case FALLING:
                        int fallingCode = LadderLogic.getSlotCode(code, false);
                        uniqueBit = isUniqueBit(singleBits, new Vector3(fallingCode, tempIndex, tempBit));
                        if (uniqueBit) {
                            singleBits.add(new Vector3(fallingCode, tempIndex, tempBit));
                        }
                        String tempName4 = String.valueOf(letter) + tempIndex + "_" + tempBit + "fl";
                        if (uniqueBit) {
                            variableNames.add(tempName4);
                        }
                        if (rungLogic.length() > 0) {
                            rungLogic.append(" &");
                        }
                        rungLogic.append(" " + tempName4);
                        break;
                    default:
                        break;
                }
            }
        }
        // Joins the contact terms into eF. For example, NO at index 1 bit 2 and NC at index 1 bit
        // 3, both in a file with letter L, give "bool eF =  L1_2 & !L1_3;". With no contacts the
        // enable is the literal true. For other languages the terms are kept unwrapped.
        if (rungLogic.length()>0){
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    rungLogic.insert(0,"bool eF = ");
                    rungLogic.append(";");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            firstLines.add(rungLogic.toString());
        } else {
            switch(LandSpace.targetLanguage){
                case ARDUINO:
                    rungLogic.append("bool eF = true;");
                    break;
                case MICROPYTHON:
                    break;
                default:
                    break;
            }
            firstLines.add(rungLogic.toString());
        }

        // Declares one local per unique key and reads it with getBitWord(slot, index, bit); the
        // slot is the Vector3's first coordinate, cast back from float.
        int sizeCount = singleBits.size;
        if (sizeCount > 0){
            for (int i=0; i<sizeCount; i++){
                int tempSlot = (int) singleBits.get(i).x;
                int tempIndex = (int) singleBits.get(i).y;
                int tempBit = (int) singleBits.get(i).z;
                sourceCode.append("\t");
                switch(LandSpace.targetLanguage){
                    case ARDUINO:
                        sourceCode.append("bool " + variableNames.get(i) + " = getBitWord(" + tempSlot + ", " + tempIndex + ", " + tempBit + ");");
                        break;
                    case MICROPYTHON:
                        sourceCode.append(variableNames.get(i) + " = getBitWord(" + tempSlot + ", " + tempIndex + ", " + tempBit + ")");
                        break;
                    default:
                        break;
                }
                sourceCode.append("\n");
            }
        }
        int firstCount = firstLines.size;
        if (firstCount > 0){
            for (int i=0; i<firstCount; i++){
                sourceCode.append("\t");
                sourceCode.append(firstLines.get(i));
                sourceCode.append("\n");
            }
        }

        switch(LandSpace.targetLanguage){
            case ARDUINO:
                sourceCode.append("\tif(eF){\n");
                // The address branches append only what variableExpression returns, while the
                // constant branch supplies its own ";\n". The constant is written as Java float
                // text, so 5 becomes 5.0.
                sourceCode.append("\t\t" + "float tempSource = " + ArduinoCodeGen.variableExpression(sourceAType, sourceAIndex, sourceABit, true, false, false));
                if (useConstantB) {
                    sourceCode.append("\t\t" + "float tempSourceB = " + String.valueOf(constantB) + ";\n");
                } else {
                    sourceCode.append("\t\t" + "float tempSourceB = " + ArduinoCodeGen.variableExpression(sourceBType, sourceBIndex, sourceBBit, true, false, false));
                }
                // The generated code writes true or false to the output on every call in which eF
                // holds, and leaves the output untouched when eF is false.
                int boolSlot = LadderLogic.toFileCode(outputType);
                sourceCode.append("\t\t" + "if(tempSource == tempSourceB)\n");
                sourceCode.append("\t\t\t" + "setBitWord(" + boolSlot + ", " + outputIndex + ", " + outputBit + ", true);\n");
                sourceCode.append("\t\t" + "else\n");
                sourceCode.append("\t\t\t" + "setBitWord(" + boolSlot + ", " + outputIndex + ", " + outputBit + ", false);\n");
                sourceCode.append("\t}\n");
                sourceCode.append("}\n");
                break;
            case MICROPYTHON:
                break;
            default:
                break;
        }

        // The body goes to LandSpace.functionCode, followed by two spacer lines; only the call
        // line is returned.
        LandSpace.functionCode.append(sourceCode.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return callString;
    }

    @Override
    public String formatLabel(int blockIndex, int subIndex, int mode) {
        // Position 0 stands for the box operands: mode 0 is source A and mode 1 is source B, each
        // preferring the ladder-data name over the address label, and other modes give "". Any
        // other position returns that sub-block's name tag.
        String value = "";
        if (subIndex!=0) {
            value = blocks.get(blockIndex).getNameTag(subIndex);
        } else {
            switch (mode) {
                case 0:
                    if (!sourceAName.equals("")) {
                        value = sourceAName;
                    } else {
                        value = sourceALabel;
                    }
                    break;
                case 1:
                    if (!sourceBName.equals("")) {
                        value = sourceBName;
                    } else {
                        value = sourceBLabel;
                    }
                    break;
            }
        }
        return value;
    }

    @Override
    public void updateLayout(float scroll, boolean isTouched, float tempX, float tempY, int runCount, boolean connectNow){

        // When connectNow is set, SIMULATION mode powers the first contacts and evaluates the box;
        // any other mode switches them off without evaluating.
        if (connectNow) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstContacts(true);
                updateContacts();
            } else {
                setFirstContacts(false);
            }
        }

        // Runs on every call, whatever connectNow is, before any ADD placement below.
        for (RungLine block : blocks) {
            block.resetSubBlocks();
        }

        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;
            // isContactTool must come first in this chain because it sets hitRange, which the
            // bound test reads. A touch counts only when x lies strictly between 0.6 and hitRange.
            if (isContactTool() && isTouched
                    && !LandSpace.touchLocked
                    && tempX < hitRange && tempX > 0.6f){
                // indexAtY is given the x coordinate and subBlockIndexAt the y; -1 from either
                // means there is no target.
                int subIndex = indexAtY(tempX);
                int blockIndex = subBlockIndexAt(tempY);
                if (subIndex>-1 && blockIndex>-1) {
                    // An empty target ends the ADD action even when it is not a plain line. The
                    // tool is placed, as an INPUT at word 0 bit 0, only when that spot is a LINE.
                    if (blocks.get(blockIndex).subBlocks.get(subIndex).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (blocks.get(blockIndex).subBlocks.get(subIndex).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            blocks.get(blockIndex).subBlocks.get(subIndex).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = runCount;
                            LandSpace.placedLine = blockIndex;
                            LandSpace.placedColumn = subIndex;
                        }
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    @Override
    public void isConnectable(int blockIndex, int subIndex) {
        // Position 0 is the box itself: a waiting comment is applied and consumed first, and only
        // when there is none are the operands reloaded from the dialog. Other positions reset the
        // touched sub-block.
        if (subIndex==0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            blocks.get(blockIndex).resetSubBlock(subIndex);
        }
    }

    @Override
    public boolean resetSubBlock(int subIndex){
        // Position 0 reports whether source B is a constant; every other position gives false.
        boolean state = false;
        switch (subIndex){
            case 0:
                state = useConstantB;
                break;
        }
        return state;
    }

    @Override
    public float getStart(int subIndex){
        // Position 0 gives the constant used for source B; every other position gives 0.
        float value = 0;
        switch (subIndex){
            case 0:
                value = constantB;
                break;
        }
        return value;
    }

    @Override
    public int getSubBlockState(int blockIndex, int subIndex, int mode) {
        // With this giving the bit, countSubBlocks the word index and findSubBlock the file code,
        // position 0 exposes a full operand address, mode 0 for source A and mode 1 for source B.
        // Unknown modes give 0.
        int state = 0;
        if (subIndex!=0) {
            state = blocks.get(blockIndex).getBitEnabled(subIndex);
        } else {
            switch (mode) {
                case 0:
                    state = sourceABit;
                    break;
                case 1:
                    state = sourceBBit;
                    break;
            }
        }
        return state;
    }

    @Override
    public int countSubBlocks(int blockIndex, int subIndex, int mode) {
        // Word index of the operand chosen by mode, or the line's value for other positions.
        int tempX = 0;
        if (subIndex!=0) {
            tempX = blocks.get(blockIndex).getBit(subIndex);
        } else {
            switch (mode) {
                case 0:
                    tempX = sourceAIndex;
                    break;
                case 1:
                    tempX = sourceBIndex;
                    break;
            }
        }
        return tempX;
    }

    @Override
    public int findSubBlock(int blockIndex, int subIndex, int mode) {
        // File code of the operand chosen by mode, from LadderLogic.toFileCode.
        int tempY = 0;
        if (subIndex!=0) {
            tempY = blocks.get(blockIndex).getWord(subIndex);
        } else {
            switch (mode) {
                case 0:
                    tempY = LadderLogic.toFileCode(sourceAType);
                    break;
                case 1:
                    tempY = LadderLogic.toFileCode(sourceBType);
                    break;
            }
        }
        return tempY;
    }

    @Override
    public void setScrollY(float tempY) {
        // Performs the simulated write and ignores tempY. While not paused, it checks contacts 1
        // and 2 from cached values with the same series and edge rules as updateContacts, but
        // energizes nothing. When enabled it writes A == B to the output bit; otherwise the bit
        // keeps its last value. For example, A 7 against constant 7 sets the bit true, and it
        // stays true after a contact opens.
        boolean active = true;
        boolean outputValue = false;

        if (!LandSpace.simulationPaused) {
            for (int i = 1; i < 3; i++) {
                switch (blocks.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        if (!blocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            active = false;
                        }
                        break;
                    case NC:
                        if (blocks.get(0).subBlocks.get(i).checkActiveCached()) {
                            active = false;
                        }
                        break;
                    case RISING:
                        boolean dataRising = blocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean currentRising = blocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!currentRising && dataRising) || (currentRising && dataRising) || (!currentRising && !dataRising)) {
                            active = false;
                        }
                        break;
                    case FALLING:
                        boolean dataFalling = blocks.get(0).subBlocks.get(i).getActiveCached();
                        boolean currentFalling = blocks.get(0).subBlocks.get(i).checkActiveCached();
                        if ((currentFalling && !dataFalling) || (currentFalling && dataFalling) || (!currentFalling && !dataFalling)) {
                            active = false;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (active){
              float leftValue = LandSpace.ladderData.readValue(sourceAType, sourceAIndex, sourceABit);
              float rightValue;
              if (useConstantB) {
                rightValue = constantB;
              } else {
                rightValue = LandSpace.ladderData.readValue(sourceBType, sourceBIndex, sourceBBit);
              }
              outputValue = (leftValue == rightValue);

              LandSpace.ladderData.setBit(outputType, outputIndex, outputBit, outputValue);
            }
        }
    }

    @Override
    public void toggleSubBlock(int blockIndex, int subIndex) {

    }

    // Marks every address this rung uses for the given position.
    @Override
    public void setSubBlockValue(int blockIndex, int subIndex, float value) {
        // Contacts and the output are reported with true and the read-only sources with false;
        // source B is skipped when a constant replaces it.
        for (int i = 1; i < 3; i++) {
            switch (blocks.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(blocks.get(0).subBlocks.get(i).fileType, blocks.get(0).subBlocks.get(i).column,
                            blocks.get(0).subBlocks.get(i).row, true, blockIndex, subIndex);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(outputType, outputIndex, outputBit, true, blockIndex, subIndex);
        ArduinoCodeGen.emitAddressForBoards(sourceAType, sourceAIndex, sourceABit, false, blockIndex, subIndex);
        if (!useConstantB) {
            ArduinoCodeGen.emitAddressForBoards(sourceBType, sourceBIndex, sourceBBit, false, blockIndex, subIndex);
        }
    }

    @Override
    public void removeSubBlock(int blockIndex, int subIndex) {
        blocks.get(blockIndex).activateSubBlock(subIndex);
    }

    @Override
    public void clearSubBlock(int blockIndex, int subIndex) {

    }

    @Override
    public Vector2 getPointAt(float tempX, float tempY) {
        // Returns (line, index) for the first line, from block 0 up, whose indexContaining finds
        // the point, or (-1, -1) when none does.
        Vector2 tempPoint = new Vector2(-1,-1);
        int count = blocks.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                float checked = blocks.get(i).indexContaining(tempX, tempY);
                if (checked!=-1) {
                    tempPoint.x = i;
                    tempPoint.y = checked;
                    break;
                }
            }
        }
        return tempPoint;
    }

    @Override
    public Vector2 getCornerPoint(float tempX, float tempY) {
        // Uses the same search with indexNear. A hit on block 0 turns a pending sub-rung, coil,
        // negated coil, latch or unlatch selection into RUNG; other selections stay as they are.
        Vector2 tempPoint = new Vector2(-1,-1);
        int count = blocks.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                float checked = blocks.get(i).indexNear(tempX, tempY);
                if (checked!=-1) {
                    tempPoint.x = i;
                    tempPoint.y = checked;
                    if (i==0){
                        switch (LandSpace.selectedObj){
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
        return tempPoint;
    }

    @Override
    public boolean containsPoint(float tempX, float tempY) {
        labels.clear();
        labels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(tempX,tempY,commentBackground.getPosition()),"/* " + wrappedText + " */"));

        editLabels.clear();
        // pointInside reflects only line hits; the captions below are added whether or not
        // anything was hit.
        boolean pointInside = false;
        int count = blocks.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (blocks.get(i).collectHits(tempX, tempY)) {
                    editLabels.addAll(blocks.get(i).getHits());
                    pointInside = true;
                }
            }
        }
        // Captions hang off the anchors of sub-blocks 4, 3 and 6 on block 0.
        Vector2 tempPoint = blocks.get(0).getPoint(4,tempX, tempY);
        tempPoint.x -= 2;
        tempPoint.y -= 5;
        editLabels.add(new LabeledPoint(0, new Vector2(tempPoint.x,tempPoint.y),"EQU"));


        tempPoint = blocks.get(0).getPoint(4,tempX, tempY);
        tempPoint.x -= 44;
        tempPoint.y -= 40;
        editLabels.add(new LabeledPoint(3, new Vector2(tempPoint.x,tempPoint.y),"Equal (A=B)"));

        tempPoint.y -= 35;
        editLabels.add(new LabeledPoint(3, new Vector2(tempPoint.x,tempPoint.y),"Source A"));

        tempPoint.y -= 60;
        editLabels.add(new LabeledPoint(3, new Vector2(tempPoint.x,tempPoint.y),"Source B"));

        tempPoint = blocks.get(0).getPoint(3, tempX, tempY);
        tempPoint.x -= 38;
        tempPoint.y -= 45;

        editLabels.add(new LabeledPoint(5, new Vector2(tempPoint.x,tempPoint.y),"EN"));

        // The operand column starts 75 below anchor 6: A's name, then A's value 30 lower, then a
        // further 30 step. A constant drops one more 30 before printing, so it lands 165 below,
        // where B's live value goes when B is an address, and B's name slot stays empty.
        tempPoint = blocks.get(0).getPoint(6, tempX, tempY);
        tempPoint.x += 30;
        tempPoint.y -= 75;

        String aLabel;
        if (!sourceAName.equals("")) {
            aLabel = sourceAName;
        } else {
            aLabel = sourceALabel;
        }
        editLabels.add(new LabeledPoint(4, new Vector2(tempPoint.x,tempPoint.y),aLabel));
        tempPoint.y -= 30;

        editLabels.add(new LabeledPoint(4, new Vector2(tempPoint.x,tempPoint.y),"" + LandSpace.ladderData.readValue(sourceAType, sourceAIndex, sourceABit)));
        tempPoint.y -= 30;

        if (useConstantB) {
          tempPoint.y -= 30;
          editLabels.add(new LabeledPoint(4, new Vector2(tempPoint.x,tempPoint.y),"" + constantB));
        } else {
          String bLabel;
          if (!sourceBName.equals("")) {
            bLabel = sourceBName;
          } else {
            bLabel = sourceBLabel;
          }
          editLabels.add(new LabeledPoint(4, new Vector2(tempPoint.x,tempPoint.y),bLabel));
          tempPoint.y -= 30;
          editLabels.add(new LabeledPoint(4, new Vector2(tempPoint.x,tempPoint.y),"" + LandSpace.ladderData.readValue(sourceBType, sourceBIndex, sourceBBit)));
        }

        return pointInside;
    }

    @Override
    protected void initLayout() {
        // Block 0 is built with the inherited subBlockCount; the counter is then set to 1 for
        // block 1 and ends at 2.
        blocks = new Array<>();
        blocks.add(new RungLine(true,false, startPosition, endPosition, subBlockCount, region,true,true, false));
        subBlockCount=1;
        blocks.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        blocks.add(new RungLine(false,true, startPosition, endPosition, subBlockCount, region,false,false, false));
        subBlockCount++;

        blockType = LandSpace.SubObj.EQU;
        lineStyle = LandSpace.Direction.LEFT;

        labels = new Array<LabeledPoint>();
        editLabels = new Array<LabeledPoint>();

        // Defaults compare INT word 0 with INT word 1 and drive OUTPUT word 0 bit 0. refreshNames
        // runs after the types are set because it reads them.
        outputType = LandSpace.TypeFile.OUTPUT;
        outputIndex = 0;
        outputBit = 0;

        sourceAType = LandSpace.TypeFile.INT;
        sourceAIndex = 0;
        sourceABit = 0;
        sourceAName = "";
        sourceALabel = ArduinoCodeGen.formatAddress(sourceAType, sourceAIndex, sourceABit, false);

        sourceBType = LandSpace.TypeFile.INT;
        sourceBIndex = 1;
        sourceBBit = 0;
        sourceBName = "";
        sourceBLabel = ArduinoCodeGen.formatAddress(sourceBType, sourceBIndex, sourceBBit, false);
        useConstantB = false;
        constantB = 0;

        refreshNames();
        text="";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // Every sub-element of both lines is drawn, and the comment background is drawn only in
        // comment mode.
        for (int i = 0; i < blocks.size; i++) {
            for (LadderElementSprite subObj : blocks.get(i).subBlocks) {
                subObj.draw(batch);
            }
        }

        if (LandSpace.commentMode){
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 start, Vector2 stop, int x){
        // Each line is repositioned with its own place in blocks as its index, and the comment
        // background is shifted right by one scaleFactor.
        startPosition = start;
        endPosition = stop;
        baseIndex = x;
        int count = blocks.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                blocks.get(i).reposition(start, stop, i);
            }
        }
        commentBackground.setPositions(new Vector2(start.x + LandSpace.scaleFactor*1, start.y), new Vector2(stop.x + LandSpace.scaleFactor*1, stop.y));
    }

    @Override
    public void onSelect() {
        // Records go in the order output, source A, source B, the same order onDeselect reads back
        // at positions 0, 1 and 2. Only source B carries the constant flag and value.
        ArduinoCodeGen.clearRecords();

        ArduinoCodeGen.addRecord(outputType, outputIndex, outputBit, blocks.get(0).getNameTag(13), blocks.get(0).getVariableAddress(13), false, 0, (short) 0);
        ArduinoCodeGen.addRecord(sourceAType, sourceAIndex, sourceABit, sourceAName, sourceALabel, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(sourceBType, sourceBIndex, sourceBBit, sourceBName, sourceBLabel, useConstantB, constantB, (short) 0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        // Line states are appended to LandSpace.savedRungs without clearing it here; onDeselect
        // restores lines only when the counts match.
        int count = blocks.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                LandSpace.savedRungs.add(blocks.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
      // Does nothing unless at least three saved types exist, one each for the output, source A
      // and source B. Line contents are restored only when the saved line count equals
      // blocks.size, but the operands are restored either way.
      if (LandSpace.savedTypes.size >= 3) {
        int count1 = blocks.size;
        int count2 = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if (count1>0 && count1 == count2) {
          for (int i=0; i<count1; i++){
            blocks.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
          }
        }
        outputType = LandSpace.savedTypes.get(0);
        outputIndex = LandSpace.savedWords.get(0);
        outputBit = LandSpace.savedBits.get(0);
        // Sub-block 13 gets the output address along with the saved name tag and address text.
        blocks.get(0).setFile(13, outputType, outputIndex, outputBit, LandSpace.nameTags.get(0), LandSpace.variableAddresses.get(0));

        sourceAType = LandSpace.savedTypes.get(1);
        sourceAIndex = LandSpace.savedWords.get(1);
        sourceABit = LandSpace.savedBits.get(1);
        sourceAName = LandSpace.nameTags.get(1);
        sourceALabel = LandSpace.variableAddresses.get(1);

        sourceBType = LandSpace.savedTypes.get(2);
        sourceBIndex = LandSpace.savedWords.get(2);
        sourceBBit = LandSpace.savedBits.get(2);
        sourceBName = LandSpace.nameTags.get(2);
        sourceBLabel = LandSpace.variableAddresses.get(2);
        useConstantB = LandSpace.constantOps.get(2);
        constantB = LandSpace.savedConstants.get(2);

        // clearSubBlocks ends in refreshNames, so the names just taken from nameTags are replaced
        // by the ladder-data names, or by "" when there are none.
        clearSubBlocks();
      }
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        // containsPoint fills both lists, so what is returned dates from its last call.
        if (LandSpace.commentMode){
            return labels;
        } else {
            return editLabels;
        }
    }

    @Override
    public void clearSubBlocks(){
        // Updates every line, then refreshes both source names from the ladder data; loadOperands
        // and onDeselect call this as their last step.
        int count = blocks.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                blocks.get(i).updateAll();
            }
        }
        refreshNames();
    }
}
