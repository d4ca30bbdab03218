/*
 * Models a fill-file (FLL) instruction block built from two RungLine sub-rungs. Sub-rung 0 holds
 * up to seven input contacts in positions 1-7; their AND drives positions 8-11 on both sub-rungs
 * and positions 12-13 on sub-rung 0. Three operands (source, destination, length) are read from
 * the shared static selection state in LandSpace by loadOperands, snapshotted by onSelect and
 * restored by onDeselect. While simulating, setScrollY writes the source value into consecutive
 * destination words, clamped to the destination's remaining size. describeValue emits an
 * equivalent Arduino routine into LandSpace.functionCode and returns the guarded call for the rung
 * code.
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

public class FillBlock extends SubBlockBase {

    /**
     * Created in initLayout with exactly two sub-rungs; index 0 carries the contacts and outputs,
     * index 1 only mirrors positions 0 and 8-11, so most methods assume both indexes exist.
     */
    public Array<RungLine> subBlocks2;
    /**
     * Set to 15 by isContactPending when a contact tool is selected; otherwise it keeps its
     * previous value, which starts at 0.
     */
    private float hitRange;
    /**
     * Rebuilt by containsPoint on every hover; getSubBlocks returns commentLabels in comment mode
     * and labels otherwise.
     */
    private Array<LabeledPoint> labels;
    private Array<LabeledPoint> commentLabels;
    /**
     * Source operand: file type, word and bit of the address, formatted address text, optional
     * symbolic name, and a constant that replaces the address when sourceIsConstant is set.
     */
    private LandSpace.TypeFile sourceType;
    private int sourceWord;
    private int sourceBit;
    private String sourceText;
    private String sourceName;
    private boolean sourceIsConstant;
    private float sourceConstant;
    /**
     * The destination is always an address; unlike the other two operands it has no constant form.
     */
    private LandSpace.TypeFile destType;
    private int destWord;
    private int destBit;
    private String destText;
    private String destName;
    /**
     * Length operand, with the same layout as the source; the constant is truncated to int
     * wherever it is used.
     */
    private LandSpace.TypeFile lengthType;
    private int lengthWord;
    private int lengthBit;
    private String lengthText;
    private String lengthName;
    private boolean lengthIsConstant;
    private float lengthConstant;

    public FillBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas textureAtlas, Vector2 start, Vector2 end, int blockIndex) {
        super(textureAtlas, start, end, blockIndex);
    }

    /**
     * Evaluates the contacts in positions 1-7 from their live state, energizing each one with the
     * running AND so far, then pushes the final result to the output positions. It is called from
     * updateLayout only in simulation mode.
     */
    private void duplicate() {
        boolean output = true;
        // output is never reset to true inside the loop, so once a contact fails, every later
        // position is de-energized too; for example, an NO that is on followed by an NC that is on
        // leaves position 1 energized and positions 2-7 not.
        for(int i=1;i<8;i++){
            switch (subBlocks2.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!subBlocks2.get(0).subBlocks.get(i).checkActiveNow())
                        output=false;
                    break;
                case NC:
                    if(subBlocks2.get(0).subBlocks.get(i).checkActiveNow())
                        output=false;
                    break;
                // Of the four previous/now combinations, only previous off and now on leaves
                // output unchanged; getActiveNow is read before checkActiveNow and treated as the
                // previous state.
                case RISING:
                    boolean activePrevious = subBlocks2.get(0).subBlocks.get(i).getActiveNow();
                    boolean activeNow = subBlocks2.get(0).subBlocks.get(i).checkActiveNow();
                    if(!activeNow && activePrevious)
                        output=false;
                    if (activeNow && activePrevious)
                        output=false;
                    if (!activeNow && !activePrevious)
                        output=false;
                    break;
                // Mirror of the rising case: only previous on and now off leaves output unchanged.
                case FALLING:
                    activePrevious = subBlocks2.get(0).subBlocks.get(i).getActiveNow();
                    activeNow = subBlocks2.get(0).subBlocks.get(i).checkActiveNow();
                    if(!activePrevious && activeNow)
                        output=false;
                    if (activeNow && activePrevious)
                        output=false;
                    if (!activeNow && !activePrevious)
                        output=false;
                    break;
                default:
                    break;
            }
            // Empty or non-contact positions fall through default and still take the running
            // value, so wire segments show power up to the first failing contact.
            subBlocks2.get(0).subBlocks.get(i).setEnergized(output);
        }
        // The output positions take only the final AND, after all seven positions have been
        // checked.
        setSemiEnergized(output);
        applyCoilOutput(output);
    }

    /**
     * Copies the operand choice staged in LandSpace into this block. useConstant2/constantB select
     * a constant source and useConstant1/constantA a constant length; each address operand is
     * resolved by staging its filter, word and index, then calling ladderData.lookup.
     */
    private void loadOperands() {
        // Evaluate source: either a variable address or a constant value
        if (LandSpace.useConstant2) {
            sourceIsConstant = true;
            sourceConstant = LandSpace.constantB;
        } else {
            sourceIsConstant = false;
            // Parse the source address to resolve its runtime type
            LandSpace.displayFilter = LandSpace.firstOperandFilter;
            LandSpace.selectedAddress = LandSpace.op1WordOrig;
            LandSpace.selectedElement = LandSpace.op1IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
            sourceType = LandSpace.selectedFileType;
            sourceWord = LandSpace.op1WordOrig;
            sourceBit = LandSpace.op1IndexOrig;
            // Resolve the display text from the address type
            switch (sourceType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    sourceText = LandSpace.op1Label;
                    break;
                default:
                    sourceText = ArduinoCodeGen.formatAddress(sourceType, sourceWord, 0, false);
                    break;
            }
            // This name is provisional: the clearSubBlocks call at the end runs refreshTexts,
            // which replaces it with the ladderData name or "".
            sourceName = LandSpace.selectedAddressText;
        }
        // Parse the destination address to resolve its runtime type
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        destType = LandSpace.selectedFileType;
        destWord = LandSpace.op2WordOrig;
        destBit = LandSpace.op2IndexOrig;
        switch (destType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                destText = LandSpace.op2Label;
                break;
            default:
                destText = ArduinoCodeGen.formatAddress(destType, destWord, 0, false);
                break;
        }
        destName = LandSpace.selectedAddressText;
        // Evaluate length: either a variable address or a constant value
        if (LandSpace.useConstant1) {
            lengthIsConstant = true;
            lengthConstant = LandSpace.constantA;
        } else {
            lengthIsConstant = false;
            // Parse the length address to resolve its runtime type
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            lengthType = LandSpace.selectedFileType;
            lengthWord = LandSpace.op3WordOrig;
            lengthBit = LandSpace.op3IndexOrig;
            switch (lengthType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    lengthText = LandSpace.op3Label;
                    break;
                default:
                    lengthText = ArduinoCodeGen.formatAddress(lengthType, lengthWord, 0, false);
                    break;
            }
            lengthName = LandSpace.selectedAddressText;
        }
        // Refreshes every sub-rung and re-reads all three operand names, so the display matches
        // the new operands.
        clearSubBlocks();
    }

    /**
     * Linear scan using Vector3.equals, which compares the three float components exactly; an
     * empty list gives true, so the first address is always kept.
     */
    private boolean isUniqueAddress(Array<Vector3> variablesObj, Vector3 addressObj) {
        boolean newVar = true;
        int size = variablesObj.size;
        if(size>0) {
            for(int s=0;s<size;s++){
                if(addressObj.equals(variablesObj.get(s))){
                    newVar = false;
                }
            }
        }
        return newVar;
    }

    /**
     * Sets position 0 (the left rail end) of every sub-rung, so both sub-rungs show the same rail
     * power.
     */
    private void setRailEnergized(boolean output) {
        int size = subBlocks2.size;
        if(size>0){
            for(int i=0;i<size;i++)
                subBlocks2.get(i).subBlocks.get(0).setEnergized(output);
        }
    }

    /**
     * Positions 8-11 are driven on both sub-rungs so the block body looks powered as a whole.
     */
    private void setSemiEnergized(boolean output) {
        // Energize positions 8-11 on both sub-rungs
        for(int i=8;i<12;i++){
            subBlocks2.get(0).subBlocks.get(i).setEnergized(output);
            subBlocks2.get(1).subBlocks.get(i).setEnergized(output);
        }
    }

    /**
     * Only sub-rung 0 has the output positions 12 and 13.
     */
    private void applyCoilOutput(boolean output) {
        // Apply output energization to sub-rung 0, positions 12-13
        for(int i=12;i<=13;i++){
            subBlocks2.get(0).subBlocks.get(i).setEnergized(output);
        }
    }

    /**
     * True for NO, NC, RISING and FALLING tools, the only tools this block accepts for drop-in
     * placement; updateLayout calls it first in its && chain so hitRange is set before it is
     * compared.
     */
    public boolean isContactPending() {
        boolean result = false;
        switch (LandSpace.selectedTool){
            case NO:
                hitRange = 15;
                result = true;
                break;
            case NC:
                hitRange = 15;
                result = true;
                break;
            case RISING:
                hitRange = 15;
                result = true;
                break;
            case FALLING:
                hitRange = 15;
                result = true;
                break;
        }
        return result;
    }

    /**
     * ladderData.getName is read right after a successful hasName for the same type and word; an
     * empty string makes formatLabel and containsPoint fall back to the address text.
     */
    public void refreshTexts() {
        if(LandSpace.ladderData.hasName(sourceType, sourceWord))
            sourceName = LandSpace.ladderData.getName();
        else
            sourceName = "";
        if(LandSpace.ladderData.hasName(destType, destWord))
            destName = LandSpace.ladderData.getName();
        else
            destName = "";
        if(LandSpace.ladderData.hasName(lengthType, lengthWord))
            lengthName = LandSpace.ladderData.getName();
        else
            lengthName = "";
    }

    /**
     * Generates a function named fllR<subBlock>r<element> plus its prototype. It declares one bool
     * per distinct contact address, computes lineState, and, when lineState is true, fills the
     * destination. The returned text is the call to paste into the rung, guarded by inJump.
     */
    @Override
    public String describeValue(int subBlock, int element, float defaultValue) {
        // Writes the FLL routine to the body writer and returns the call for the rung code
        StringBuilder lineCondition = new StringBuilder();
        StringBuilder insertComplete = new StringBuilder();
        StringBuilder insertPartial = new StringBuilder();
        // addresses and tempNames grow together, so index s of one always matches index s of the
        // other when the declarations are written.
        Array<Vector3> addresses = new Array<>();
        Array<String> tempNames = new Array<>();
        Array<String> booleanStatements = new Array<>();
        new String();
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                // Only the ARDUINO target produces a function header, prototype and call; for
                // other targets the returned call text is empty.
                insertComplete.append("void fllR" + subBlock + "r" + element + "(){");
                LandSpace.prototypeCode.append("void fllR" + subBlock + "r" + element + "();");
                LandSpace.prototypeCode.append("\n");
                insertPartial.append("\t");
                insertPartial.append("if(!inJump)");
                insertPartial.append("\n");
                insertPartial.append("\t");
                insertPartial.append("\t");
                insertPartial.append("\t");
                insertPartial.append("fllR" + subBlock + "r" + element + "();");
                break;
        }
        insertComplete.append(" \n");
        insertComplete.append(" \n");
        // Builds lineState as the AND of all gates in elements 1-7; for example NO I:3/2 followed
        // by NC I:4/0 gives "bool lineState = I3_2 & !I4_0;".
        for(int c=1; c<8; c++){
            // Only the four contact kinds contribute to lineState; any other object in positions
            // 1-7 is ignored, unlike in duplicate, where it still takes the running value.
            boolean isGate = false;
            switch (subBlocks2.get(0).subBlocks.get(c).subObj) {
                case NO:
                    isGate = true;
                    break;
                case NC:
                    isGate = true;
                    break;
                case RISING:
                    isGate = true;
                    break;
                case FALLING:
                    isGate = true;
                    break;
            }
            if(isGate) {
                LandSpace.TypeFile fileType = subBlocks2.get(0).subBlocks.get(c).fileType;
                char fileLetter = LadderLogic.toFileLetter(fileType);
                int fileCode = LadderLogic.toFileCode(fileType);
                int word = subBlocks2.get(0).subBlocks.get(c).column;
                int bit = subBlocks2.get(0).subBlocks.get(c).row;
                // multiple is true only when the address is new, so a repeated contact adds to the
                // condition again but is declared only once.
                boolean multiple = false;
                switch (subBlocks2.get(0).subBlocks.get(c).subObj) {
                    case NO:
                        if (isUniqueAddress(addresses, new Vector3(fileCode, word, bit))) {
                            addresses.add(new Vector3(fileCode, word, bit));
                            multiple = true;
                        }
                        String noName = String.valueOf(fileLetter) + word + "_" + bit;
                        if (multiple) {
                            tempNames.add(noName);
                        }
                        if (lineCondition.length() > 0) {
                            lineCondition.append(" &");
                        }
                        lineCondition.append(" " + noName);
                        break;
                    case NC:
                        if (isUniqueAddress(addresses, new Vector3(fileCode, word, bit))) {
                            addresses.add(new Vector3(fileCode, word, bit));
                            multiple = true;
                        }
                        String ncName = String.valueOf(fileLetter) + word + "_" + bit;
                        if (multiple) {
                            tempNames.add(ncName);
                        }
                        if (lineCondition.length() > 0) {
                            lineCondition.append(" &");
                        }
                        lineCondition.append(" !" + ncName);
                        break;
                    case RISING:
                        // Edge contacts use a slot code from getSlotCode instead of the plain file
                        // code, so a rising contact and an NO contact on the same bit get separate
                        // declarations (for example I3_2 and I3_2rs).
                        fileCode = LadderLogic.getSlotCode(fileCode, true);
                        if (isUniqueAddress(addresses, new Vector3(fileCode, word, bit))) {
                            addresses.add(new Vector3(fileCode, word, bit));
                            multiple = true;
                        }
                        String risingName = String.valueOf(fileLetter) + word + "_" + bit + "rs";
                        if (multiple) {
                            tempNames.add(risingName);
                        }
                        if (lineCondition.length() > 0) {
                            lineCondition.append(" &");
                        }
                        lineCondition.append(" " + risingName);
                        break;
                    case FALLING:
                        fileCode = LadderLogic.getSlotCode(fileCode, false);
                        if (isUniqueAddress(addresses, new Vector3(fileCode, word, bit))) {
                            addresses.add(new Vector3(fileCode, word, bit));
                            multiple = true;
                        }
                        String fallingName = String.valueOf(fileLetter) + word + "_" + bit + "fl";
                        if (multiple) {
                            tempNames.add(fallingName);
                        }
                        if (lineCondition.length() > 0) {
                            lineCondition.append(" &");
                        }
                        lineCondition.append(" " + fallingName);
                        break;
                }
            }
        }
        // An empty condition (no contacts) becomes "bool lineState = true;", so the fill runs on
        // every call.
        if(lineCondition.length() > 0){
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    lineCondition.insert(0, "bool lineState = ");
                    lineCondition.append(";");
                    break;
            }
            booleanStatements.add(lineCondition.toString());
        } else {
            switch (LandSpace.targetLanguage) {
                case ARDUINO:
                    lineCondition.append("bool lineState = true;");
                    break;
            }
            booleanStatements.add(lineCondition.toString());
        }
        // Each unique address becomes one line such as "bool I3_2 = getBitWord(fileCode, 3, 2);",
        // emitted in first-seen order before lineState uses it.
        int size = addresses.size;
        if(size>0) {
            for (int s = 0; s < size; s++) {
                int file = (int) addresses.get(s).x;
                int word = (int) addresses.get(s).y;
                int bit = (int) addresses.get(s).z;
                insertComplete.append("\t");
                switch (LandSpace.targetLanguage) {
                    case ARDUINO:
                        insertComplete.append("bool " + tempNames.get(s) + " = getBitWord(" + file + ", " + word + ", " + bit + ");");
                        break;
                    case MICROPYTHON:
                        insertComplete.append(tempNames.get(s) + " = getBitWord(" + file + ", " + word + ", " + bit + ")");
                        break;
                }
                insertComplete.append("\n");
            }
        }
        int lineCount = booleanStatements.size;
        if(lineCount>0) {
            for (int l = 0; l < lineCount; l++) {
                insertComplete.append("\t");
                insertComplete.append(booleanStatements.get(l));
                insertComplete.append("\n");
            }
        }
        // The fill body is written only for ARDUINO; other targets get the declarations and
        // lineState but no fill code.
        switch (LandSpace.targetLanguage) {
            case ARDUINO:
                insertComplete.append("\n");
                insertComplete.append("\t" + "if(lineState){" + "\n");
                // Available destination capacity
                insertComplete.append("\t\t" + "int32_t tempSource = " + ArduinoCodeGen.remainingCapacity(destType, destWord) + ";" + "\n");
                // Set up the length loop variable (constant or runtime value)
                if (lengthIsConstant) {
                    insertComplete.append("\t\t" + "int16_t tempLength = " + (int)lengthConstant + ";" + "\n");
                } else {
                    insertComplete.append("\t\t" + "int16_t tempLength = " + ArduinoCodeGen.variableExpression(lengthType, lengthWord, lengthBit, false,false, false));
                }
                insertComplete.append("\n");
                // Clamp length to available destination space
                insertComplete.append("\t\t" + "if(tempSource < tempLength)" + "\n");
                insertComplete.append("\t\t\t" + "tempLength = tempSource;" + "\n");
                insertComplete.append("\n");
                // Assign the fill value (constant or from source)
                if (sourceIsConstant) {
                    insertComplete.append("\t\t" + "tempSource = " + (int)sourceConstant + ";" + "\n");
                } else {
                    insertComplete.append("\t\t" + "tempSource = " + ArduinoCodeGen.variableExpression(sourceType, sourceWord, sourceBit, false,false, true));
                }
                // Emit the fill loop: write tempSource value to each destination address
                insertComplete.append("\t\t" + "for(int i = 0; i < tempLength; i++)" + "\n");
                insertComplete.append("\t\t\t" + ArduinoCodeGen.indexedExpression(destType, destWord, destBit, false, true, false) + " = tempSource;" + "\n");
                insertComplete.append("\t}" + "\n");
                insertComplete.append("}" + "\n");
                break;
        }
        // The routine goes into the shared functionCode buffer as a side effect; only the call
        // line is returned to the caller.
        LandSpace.functionCode.append(insertComplete.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return insertPartial.toString();
    }

    /**
     * For element 0, defaultText picks the operand (0 source, 1 destination, 2 length) and returns
     * its name, or its address text when the name is empty; other defaultText values give "". Any
     * other element returns the sub-rung's name tag.
     */
    @Override
    public String formatLabel(int subBlock, int element, int defaultText) {
        String defaultText1 = "";
            if(element!=0){
                defaultText1 = subBlocks2.get(subBlock).getNameTag(element);
            } else {
                switch (defaultText){
                    case 0:
                        if(sourceName.equals(""))
                            defaultText1 = sourceText;
                        else
                            defaultText1 = sourceName;
                        break;
                    case 1:
                        if(destName.equals(""))
                            defaultText1 = destText;
                        else
                            defaultText1 = destName;
                        break;
                    case 2:
                        if(lengthName.equals(""))
                            defaultText1 = lengthText;
                        else
                            defaultText1 = lengthName;
                        break;
                }
            }
        return defaultText1;
    }

    /**
     * Refreshes power display and handles dropping a contact tool into the block while an ADD edit
     * is active.
     */
    @Override
    public void updateLayout(float counter, boolean enabled, float elemHit, float hitY, int subLine, boolean refreshEnergy) {
        // In simulation the rails are powered and the contacts re-evaluated; otherwise only the
        // rails are turned off, and the other positions keep whatever state they had.
        if(refreshEnergy) {
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setRailEnergized(true);
                duplicate();
            } else {
                setRailEnergized(false);
            }
        }
        // Every sub-rung is reset on each call, after the energy update above.
        for(RungLine rungLine : subBlocks2){
            rungLine.resetSubBlocks();
        }
        if (LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // The hit distance must lie strictly between 0.6 and hitRange (15 for contacts); both
            // the column and the sub-rung must also resolve to a valid index of 0 or more.
            if (isContactPending() && enabled && !LandSpace.insertBlocked && elemHit < hitRange && elemHit > 0.6f) {
                int correspondingSubBlock = indexAtY(elemHit);
                int getSubBlockId = subBlockIndexAt(hitY);
                if (correspondingSubBlock > -1 && getSubBlockId > -1) {
                    // A contact is placed only on an empty LINE slot, defaulting to INPUT word 0
                    // bit 0; an empty slot that is not a LINE still ends the ADD action without
                    // placing anything.
                    if (subBlocks2.get(getSubBlockId).subBlocks.get(correspondingSubBlock).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (subBlocks2.get(getSubBlockId).subBlocks.get(correspondingSubBlock).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                            subBlocks2.get(getSubBlockId).subBlocks.get(correspondingSubBlock).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT,0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = subLine;
                            LandSpace.placedLine = getSubBlockId;
                            LandSpace.placedColumn = correspondingSubBlock;
                        }
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * Element 0 is the block body: a pending comment takes priority and is consumed; otherwise the
     * staged operands are loaded. Any other element is reset on its own sub-rung.
     */
    @Override
    public void isConnectable(int subBlock, int element) {
        if(element==0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        } else {
            subBlocks2.get(subBlock).resetSubBlock(element);
        }

    }

    /**
     * Sub-rungs are drawn in index order, with the comment background drawn last so it sits on top
     * in comment mode.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch sprite) {
        for (int r = 0; r < subBlocks2.size; r++) {
            for (LadderElementSprite l : subBlocks2.get(r).subBlocks) {
                l.draw(sprite);
            }
        }
        if(LandSpace.commentMode)
            commentBackground.draw(sprite);
    }

    /**
     * Each sub-rung is repositioned with its own index so they stack below the block start.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int blocks) {
        this.startPosition = start;
        this.endPosition = end;
        this.baseIndex = blocks;
        int size = subBlocks2.size;
        if(size>0){
            for(int s=0;s<size;s++){
                subBlocks2.get(s).reposition(start, end, s);
            }
        }
        // The comment background is shifted right by one scale unit relative to the block bounds.
        commentBackground.setPositions(new Vector2(start.x+(LandSpace.scaleFactor * 1.0F),start.y), new Vector2(end.x+(LandSpace.scaleFactor * 1.0F), end.y));
    }

    /**
     * Reports whether operand target (0 source, 1 destination, 2 length) is a constant; the
     * destination and unknown targets give false.
     */
    @Override
    public boolean resetSubBlock(int target) {
        boolean reset = false;
        switch (target){
            case 0:
                reset = sourceIsConstant;
                break;
            case 1:
                break;
            case 2:
                reset = lengthIsConstant;
                break;
        }
        return reset;
    }

    /**
     * Returns the constant for the operand index; the destination and unknown targets give 0.
     */
    @Override
    public float getStart(int target) {
        float value = 0;
        switch (target){
            case 0:
                value = sourceConstant;
                break;
            case 1:
                break;
            case 2:
                value = lengthConstant;
                break;
        }
        return value;
    }

    /**
     * For element 0, returns the file code of the chosen operand's type; otherwise the word of
     * that contact on the given sub-rung.
     */
    @Override
    public int findSubBlock(int operation, int element, int iDep) {
        int index = 0;
        if(element!=0){
            index = subBlocks2.get(operation).getWord(element);
        } else {
            switch (iDep){
                case 0:
                    index = LadderLogic.toFileCode(sourceType);
                    break;
                case 1:
                    index = LadderLogic.toFileCode(destType);
                    break;
                case 2:
                    index = LadderLogic.toFileCode(lengthType);
                    break;
            }
        }
        return index;
    }

    /**
     * Simulation step: re-evaluates the contacts from their cached state with the same rules as
     * duplicate, but does not touch the display. While the simulation is paused it does nothing.
     */
    @Override
    public void setScrollY(float counterSet) {
        if(!LandSpace.simulationPaused) {
            boolean output = true;
            // Unlike duplicate, no position is energized here; only the combined result matters.
            for(int i=1;i<8;i++){
                switch (subBlocks2.get(0).subBlocks.get(i).subObj){
                    case NO:
                        if(!subBlocks2.get(0).subBlocks.get(i).checkActiveCached())
                            output=false;
                        break;
                    case NC:
                        if(subBlocks2.get(0).subBlocks.get(i).checkActiveCached())
                            output=false;
                        break;
                    case RISING:
                        boolean activePrevious = subBlocks2.get(0).subBlocks.get(i).getActiveCached();
                        boolean activeNow = subBlocks2.get(0).subBlocks.get(i).checkActiveCached();
                        if(!activeNow && activePrevious)
                            output=false;
                        if (activeNow && activePrevious)
                            output=false;
                        if (!activeNow && !activePrevious)
                            output=false;
                        break;
                    case FALLING:
                        activePrevious = subBlocks2.get(0).subBlocks.get(i).getActiveCached();
                        activeNow = subBlocks2.get(0).subBlocks.get(i).checkActiveCached();
                        if(!activePrevious && activeNow)
                            output=false;
                        if (activeNow && activePrevious)
                            output=false;
                        if (!activeNow && !activePrevious)
                            output=false;
                        break;
                    default:
                        break;
                }
            }
            if (output) {
                // Resolve the fill length: constant or from variable
                int fillLength;
                if (lengthIsConstant)
                    fillLength = (int) lengthConstant;
                else
                    fillLength = LandSpace.ladderData.getWord(lengthType, lengthWord, lengthBit);
                // Clamp fill length to the remaining capacity of the destination
                int capacity = ArduinoCodeGen.remainingSize(destType, destWord);
                if (capacity < fillLength)
                    fillLength = capacity;
                // Resolve the fill value: constant or from variable
                int fillValue;
                if (sourceIsConstant)
                    fillValue = (int) sourceConstant;
                else
                    fillValue = LandSpace.ladderData.getWord(sourceType, sourceWord, sourceBit);
                // Write the fill value to each position in the destination range
                for (int i = 0; i < fillLength; i++) {
                    LandSpace.ladderData.setWord(destType, destWord + i, destBit, fillValue);
                }
            }
        }
    }

    /**
     * No behaviour for this block.
     */
    @Override
    public void toggleSubBlock(int element, int operation) {

    }

    /**
     * Registers every address this block touches with the code generator: each contact in
     * positions 1-7 with flag true, then the operands with flag false. The source is registered
     * even when it is a constant; the length is skipped when it is a constant.
     */
    @Override
    public void setSubBlockValue(int subLine, int element, float x) {
        for(int i=1;i<8;i++){
            switch (subBlocks2.get(0).subBlocks.get(i).subObj){
                case NO:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks2.get(0).subBlocks.get(i).fileType, subBlocks2.get(0).subBlocks.get(i).column, subBlocks2.get(0).subBlocks.get(i).row, true, subLine, element);
                    break;
                case NC:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks2.get(0).subBlocks.get(i).fileType, subBlocks2.get(0).subBlocks.get(i).column, subBlocks2.get(0).subBlocks.get(i).row, true, subLine, element);
                    break;
                case RISING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks2.get(0).subBlocks.get(i).fileType, subBlocks2.get(0).subBlocks.get(i).column, subBlocks2.get(0).subBlocks.get(i).row, true, subLine, element);
                    break;
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(subBlocks2.get(0).subBlocks.get(i).fileType, subBlocks2.get(0).subBlocks.get(i).column, subBlocks2.get(0).subBlocks.get(i).row, true, subLine, element);
                    break;
                default:
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(sourceType, sourceWord, sourceBit, false, subLine, element);
        ArduinoCodeGen.emitAddressForBoards(destType, destWord, destBit, false, subLine, element);
        if (!lengthIsConstant) {
            ArduinoCodeGen.emitAddressForBoards(lengthType, lengthWord, lengthBit, false, subLine, element);
        }
    }

    /**
     * For element 0, returns the chosen operand's word (0 source, 1 destination, 2 length);
     * otherwise the bit of that contact on the given sub-rung.
     */
    @Override
    public int countSubBlocks(int target, int element, int notPresentOrTrue) {
        int word = 0;
        if(element!=0){
            word = subBlocks2.get(target).getBit(element);
        } else {
            switch (notPresentOrTrue){
                case 0:
                    word = sourceWord;
                    break;
                case 1:
                    word = destWord;
                    break;
                case 2:
                    word = lengthWord;
                    break;
            }
        }
        return word;
    }

    /**
     * Delegates to the given sub-rung, activating the element groupBlock.
     */
    @Override
    public void removeSubBlock(int targetBlock, int groupBlock) {
        subBlocks2.get(targetBlock).activateSubBlock(groupBlock);
    }

    /**
     * No behaviour for this block.
     */
    @Override
    public void clearSubBlock(int element, int operation) {
    }

    /**
     * For column 0, returns the chosen operand's bit; otherwise the sub-rung's enabled bit for
     * that column.
     */
    @Override
    public int getSubBlockState(int subLine, int subBlockCol, int subBlockRow) {
        int bitNumb = 0;
        if(subBlockCol!=0){
            bitNumb = subBlocks2.get(subLine).getBitEnabled(subBlockCol);
        } else {
            switch (subBlockRow){
                case 0:
                    bitNumb = sourceBit;
                    break;
                case 1:
                    bitNumb = destBit;
                    break;
                case 2:
                    bitNumb = lengthBit;
                    break;
            }
        }
        return bitNumb;
    }


    /**
     * Returns (sub-rung, column) for the first sub-rung whose element contains the point, or (-1,
     * -1) when none does.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 row = new Vector2(-1,-1);
        int size = subBlocks2.size;
        if(size>0){
            for(int s = 0;s<size;s++){
                float col = subBlocks2.get(s).indexContaining(x,y);
                if(col!=-1){
                    row.x = (float) s;
                    row.y = col;
                    break;
                }
            }
        }
        return row;
    }

    /**
     * Same search as getPointAt but using indexNear, and it also adjusts the selected object when
     * the hit is on sub-rung 0.
     */
    @Override
    public Vector2 getCornerPoint(float x, float y) {
        // Check all sub-rungs for a hit near the given coordinates (corner detection)
        Vector2 row = new Vector2(-1,-1);
        int size = subBlocks2.size;
        if(size>0){
            for(int s = 0;s<size;s++){
                float col = subBlocks2.get(s).indexNear(x,y);
                if(col!=-1){
                    row.x = (float) s;
                    row.y = col;
                    // If the hit is on the main rung (sub-rung 0), suppress coil/operation
                    // sub-object hover modes and fall back to plain rung
                    if(s==0){
                        switch (LandSpace.selectedObj){
                            case SUB_RUNG:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            case COIL:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            case NEGATE_COIL:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            case LATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                        }
                    }
                    // The search stops at the first sub-rung that reports a hit, so sub-rung 0
                    // wins when both are near.
                    break;
                }
            }
        }
        return row;
    }


    /**
     * Rebuilds the hover labels from scratch on each call and always returns true. Positions are
     * offsets from elements 8, 9 and 11 of sub-rung 0.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        // Build mouse-over labels showing FILL block parameters
        commentLabels.clear();
        // The comment label wraps the stored wrapped text in C comment markers.
        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        labels.clear();
        int size = subBlocks2.size;
        if(size>0) {
            for(int s=0;s<size;s++) {
                // Sub-rung labels come first in the list, followed by the block captions.
                if(subBlocks2.get(s).collectHits(x,y)) {
                    labels.addAll(subBlocks2.get(s).getHits());
                }
            }
        }
        // Separate getPoint calls are made for each anchor, and each result is then shifted on its
        // own.
        Vector2 label = subBlocks2.get(0).getPoint(9,x,y);
        label.x-=2;
        label.y-=5;
        labels.add(new LabeledPoint(0,new Vector2(label.x, label.y), "FLL"));
        // Captions for the block title and its operands
        Vector2 label1 = subBlocks2.get(0).getPoint(9,x,y);
        label1.x-=44;
        label1.y-=40;
        labels.add(new LabeledPoint(3,new Vector2(label1.x, label1.y), "Fill File"));
        label1.y-=35;
        labels.add(new LabeledPoint(3,new Vector2(label1.x, label1.y), "Source"));
        label1.y-=30;
        labels.add(new LabeledPoint(3,new Vector2(label1.x, label1.y), "Destination"));
        label1.y-=30;
        labels.add(new LabeledPoint(3,new Vector2(label1.x, label1.y), "Length"));
        Vector2 labelA = subBlocks2.get(0).getPoint(8,x,y);
        labelA.x-=38;
        labelA.y-=45;
        labels.add(new LabeledPoint(5,new Vector2(labelA.x, labelA.y), "EN"));
        Vector2 label2 = subBlocks2.get(0).getPoint(11,x,y);
        label2.x+=30;
        label2.y-=75;
        // Operand values are stacked 30 units apart below the element-11 anchor: the source
        // (constant or name/address), then the destination.
        String defaultText = sourceText;
        if(sourceIsConstant)
            labels.add(new LabeledPoint(4,new Vector2(label2.x, label2.y), "" + (int)sourceConstant));
        else {
            if(sourceName.equals(""))
                defaultText = sourceText;
            else
                defaultText = sourceName;
            labels.add(new LabeledPoint(4,new Vector2(label2.x, label2.y), defaultText));
        }
        label2.y-=30;
        if(destName.equals(""))
            defaultText = destText;
        else
            defaultText = destName;
        labels.add(new LabeledPoint(4,new Vector2(label2.x, label2.y), defaultText));
        label2.y-=30;
        // A constant length is placed one extra 30-unit step down, in the row where a variable
        // length shows its live value. A variable length shows its name or address, then its
        // current word value from ladderData.
        if(lengthIsConstant){
            label2.y-=30;
            labels.add(new LabeledPoint(4,new Vector2(label2.x, label2.y), "" + (int)lengthConstant));
        } else {
            if(lengthName.equals(""))
                defaultText = lengthText;
            else
                defaultText = lengthName;
            labels.add(new LabeledPoint(4,new Vector2(label2.x, label2.y), defaultText));
            label2.y-=30;
            labels.add(new LabeledPoint(4,new Vector2(label2.x, label2.y), "" + LandSpace.ladderData.getWord(lengthType, lengthWord, lengthBit)));
        }
        return true;
    }

    /**
     * Builds the two sub-rungs and default operands: source INT word 0, destination INT word 1,
     * length INT word 2, with no constants and empty names and comment.
     */
    @Override
    protected void initLayout() {
        subBlocks2 = new Array<>();
        // Sub-rung 0 is created with the current subBlockCount, which is then forced to 1 so the
        // second sub-rung gets index 1 and the count ends at 2.
        subBlocks2.add(new RungLine(true,false,startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        // Position 0 of sub-rung 0 is set to COMMENT.
        subBlocks2.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        subBlocks2.add(new RungLine(false,true,startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.FLL;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<>();
        commentLabels = new Array<>();
        // Initialize source operand defaults
        sourceType = LandSpace.TypeFile.INT;
        sourceWord = 0;
        sourceBit = 0;
        sourceText = ArduinoCodeGen.formatAddress(sourceType, sourceWord, 0,false);
        sourceName = "";
        sourceIsConstant = false;
        sourceConstant = 0;
        // Initialize destination operand defaults
        destType = LandSpace.TypeFile.INT;
        destWord = 1;
        destBit = 0;
        destText = ArduinoCodeGen.formatAddress(destType, destWord, 0,false);
        destName = "";
        // Initialize length operand defaults
        lengthType = LandSpace.TypeFile.INT;
        lengthWord = 2;
        lengthBit = 0;
        lengthText = ArduinoCodeGen.formatAddress(lengthType, lengthWord, 0,false);
        lengthName = "";
        lengthIsConstant = false;
        lengthConstant = 0;
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    /**
     * No behaviour for this block.
     */
    @Override
    public void refresh() {

    }

    /**
     * Always false for this block.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Snapshots the block so onDeselect can roll back: operand records are added in the order
     * source, destination, length (the 0, 1, 2 order onDeselect reads), and then the position,
     * text and one save per sub-rung.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(sourceType, sourceWord, sourceBit, sourceName, sourceText, sourceIsConstant, sourceConstant, (short)0);
        // The destination record is always stored as non-constant with value 0.
        ArduinoCodeGen.addRecord(destType, destWord, destBit, destName, destText,false, 0, (short)0);
        ArduinoCodeGen.addRecord(lengthType, lengthWord, lengthBit, lengthName, lengthText, lengthIsConstant, lengthConstant, (short)0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        int size = subBlocks2.size;
        if(size>0) {
            for (int r = 0; r < size; r++) {
                LandSpace.savedRungs.add(subBlocks2.get(r).toSave());
            }
        }
    }

    /**
     * Restores the snapshot taken in onSelect. Sub-rung contents are reloaded only when the saved
     * rung count equals the current count; the operands are always read from indexes 0-2 of the
     * LandSpace save arrays.
     */
    @Override
    public void onDeselect() {
        int size = subBlocks2.size;
        int sizeArray = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if(size>0 && size == sizeArray){
            for(int r=0;r<size;r++){
                subBlocks2.get(r).loadSubBlocks(LandSpace.savedRungs.get(r).subBlockSaves);
            }
        }
        // Restore all operand records from the save buffer
        sourceType = LandSpace.savedTypes.get(0);
        sourceWord = LandSpace.savedWords.get(0);
        sourceBit = LandSpace.savedBits.get(0);
        sourceName = LandSpace.nameTags.get(0);
        sourceText = LandSpace.variableAddresses.get(0);
        sourceIsConstant = LandSpace.constantOps.get(0);
        sourceConstant = LandSpace.savedConstants.get(0);
        // The destination has no constant fields, so only its address, name and text are restored.
        destType = LandSpace.savedTypes.get(1);
        destWord = LandSpace.savedWords.get(1);
        destBit = LandSpace.savedBits.get(1);
        destName = LandSpace.nameTags.get(1);
        destText = LandSpace.variableAddresses.get(1);
        lengthType = LandSpace.savedTypes.get(2);
        lengthWord = LandSpace.savedWords.get(2);
        lengthBit = LandSpace.savedBits.get(2);
        lengthName = LandSpace.nameTags.get(2);
        lengthText = LandSpace.variableAddresses.get(2);
        lengthIsConstant = LandSpace.constantOps.get(2);
        lengthConstant = LandSpace.savedConstants.get(2);
        // Ends like loadOperands: it refreshes the sub-rungs and replaces the restored names with
        // the current ladderData names.
        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks() {
        return LandSpace.commentMode ? commentLabels : labels;
    }

    /**
     * Updates every sub-rung, then re-reads the three operand names; both loadOperands and
     * onDeselect rely on this to finish.
     */
    @Override
    public void clearSubBlocks() {
        int size = subBlocks2.size;
        if(size>0){
            for(int i=0;i<size;i++){
                subBlocks2.get(i).updateAll();
            }
        }
        refreshTexts();
    }
}
