/*
 * A ladder-logic XOR block that, when every contact on its first rung line passes, computes source
 * A XOR source B (or XOR a constant) and writes the result to a destination word. Operand choices
 * come in through loadOperands from the LandSpace entry globals, and are saved and restored
 * through LandSpace lists in onSelect and onDeselect. During simulation, setScrollY does the
 * arithmetic against ladderData, while updateLayout and evaluateLine only energize sub blocks for
 * display. describeValue emits an Arduino function into the shared LandSpace code buffers and
 * returns the call for loop(). containsPoint builds the labels that getSubBlocks hands out. Nearly
 * all state other than the operand fields is static LandSpace state, so these methods depend on
 * what callers set there first.
 */
package com.dravavel.plcladdersimulator2.Sprite.logic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.Sprite.LadderElementSprite;
import com.dravavel.plcladdersimulator2.Sprite.RungLine;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

/**
 * Three rung lines make up the block. Row 0 holds the contacts in sub blocks 1 to 7, and sub
 * blocks 8 to 11 of all three rows plus 12 and 13 of row 0 form the box drawn after them.
 */
public class XorRung extends SubBlockBase{

    /**
     * The destination operand, made of file type, word index, bit, formatted default address and
     * user name. Source A and source B below use the same five-part shape.
     */
    private TypeFile destType;
    private int destIndex;

    private int destBit;
    private String destDefault;
    private String destCustom;
    /**
     * The first input of the XOR. It is read with ladderData.getWord in simulation and with
     * variableExpression in generated code.
     */
    private TypeFile sourceAType;
    private int sourceAIndex;

    private int sourceABit;
    private String sourceADefault;
    private String sourceACustom;
    /**
     * The second input. Its fields are still read by refreshLabels, findSubBlock and similar
     * methods when useConstant is set, but they are left unchanged while a constant is in use.
     */
    private TypeFile sourceBType;
    private int sourceBIndex;

    private int sourceBBit;
    private String sourceBDefault;
    private String sourceBCustom;
    /**
     * When true, constantValue replaces source B everywhere: in simulation, in generated code, in
     * labels and in the address emission done by setSubBlockValue.
     */
    private boolean useConstant;

    /**
     * This is held as a float but cast to int wherever it is used, so a value such as 3.7 acts as
     * 3.
     */
    private float constantValue;
    /**
     * Holds exactly three rung lines once initLayout has run. The row and index arguments of many
     * methods index into this array.
     */
    public Array<RungLine> subSprites;
    /**
     * Only prepareAdd sets this, to 15. While it is still the float default 0, the placement test
     * in updateLayout (y < hitTolerance && y > 0.6) can never pass.
     */
    private float hitTolerance;
    /**
     * Rebuilt on every containsPoint call. getSubBlocks returns items in normal mode and
     * debugItems in comment mode.
     */
    private Array<LabeledPoint> items;
    private Array<LabeledPoint> debugItems;

    /**
     * Passes the atlas, end points and base index to SubBlockBase. This class never calls
     * initLayout itself.
     */
    public XorRung(com.badlogic.gdx.graphics.g2d.TextureAtlas region, Vector2 startPosition, Vector2 endPosition, int baseIndex) {
        super(region, startPosition, endPosition, baseIndex);
    }

    /**
     * Energizes the contact cells and the box for display, from live contact reads. It does no
     * arithmetic; setScrollY does the XOR.
     */
    private void evaluateLine(){
        // The flag only ever falls from true to false. Each cell gets the running value, so once a
        // contact fails, every later cell on the row is shown de-energized too.
        boolean value = true;
        // Cells 1 to 7 of row 0 are the contact slots. Cell 0 holds the comment and cells from 8
        // up belong to the box.
        for (int i = 1; i < 8; i++) {
            switch (subSprites.get(0).subBlocks.get(i).subObj) {
                case NO: {
                    if (!subSprites.get(0).subBlocks.get(i).checkActiveNow()) {
                        value = false;
                    }
                    break;
                }
                case NC: {
                    if (subSprites.get(0).subBlocks.get(i).checkActiveNow()) {
                        value = false;
                    }
                    break;
                }
                case RISING: {
                    boolean buff = subSprites.get(0).subBlocks.get(i).getActiveNow();
                    boolean check = subSprites.get(0).subBlocks.get(i).checkActiveNow();
                    // Three of the four check/buff combinations clear the flag, so a rising
                    // contact passes only when check is true and buff is false.
                    if ((!check && buff) || (check && buff) || (!check && !buff)) {
                        value = false;
                    }
                    break;
                }
                case FALLING: {
                    boolean buff = subSprites.get(0).subBlocks.get(i).getActiveNow();
                    boolean check = subSprites.get(0).subBlocks.get(i).checkActiveNow();
                    // The mirror of the rising case: a falling contact passes only when check is
                    // false and buff is true.
                    if ((check && !buff) || (check && buff) || (!check && !buff)) {
                        value = false;
                    }
                    break;
                }
                default:
                    break;
            }
            // This runs for every cell, so empty or line cells also take the current running
            // value.
            subSprites.get(0).subBlocks.get(i).setEnergized(value);
        }
        // The box cells follow the result of the last contact. With no contacts the value stays
        // true and the box is energized.
        setMiddleRow(value);
        setEndRow(value);
    }

    /**
     * Copies the three operands from the LandSpace entry globals into this block. resolveAddress
     * reads the active entry fields, so they must be set before each call. selectedFileType and
     * selectedAddressText are read right after it because the next resolve overwrites them.
     */
    private void loadOperands(){
        // Destination
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        // The type and custom text read just below are taken after this lookup, so the lookup has
        // to come before those reads for each operand.
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        destType = LandSpace.selectedFileType;
        destIndex = LandSpace.op1WordOrig;
        destBit = LandSpace.op1IndexOrig;
        // TIMER, COUNTER, CONTROL and SYSTEM files take the label LandSpace has prepared. Every
        // other type is shown as its formatted address with bit 0.
        switch (destType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:{
                destDefault = LandSpace.op1Label;
                break;
            }
            default:{
                destDefault = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
                break;
            }
        }
        destCustom = LandSpace.selectedAddressText;
        // Source A
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        sourceAType = LandSpace.selectedFileType;
        sourceAIndex = LandSpace.op2WordOrig;
        sourceABit = LandSpace.op2IndexOrig;
        switch (sourceAType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:{
                sourceADefault = LandSpace.op2Label;
                break;
            }
            default:{
                sourceADefault = ArduinoCodeGen.formatAddress(sourceAType, sourceAIndex, 0, false);
                break;
            }
        }
        sourceACustom = LandSpace.selectedAddressText;
        // Source B
        if(LandSpace.useConstant1){
            useConstant = true;
            constantValue = LandSpace.constantA;
        }else {
            useConstant = false;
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
                case SYSTEM: {
                    sourceBDefault = LandSpace.op3Label;
                    break;
                }
                default: {
                    sourceBDefault = ArduinoCodeGen.formatAddress(sourceBType, sourceBIndex, 0, false);
                    break;
                }
            }
            sourceBCustom = LandSpace.selectedAddressText;
        }
        // clearSubBlocks ends with refreshLabels. That replaces the three custom names just copied
        // with names from the ladderData name table, or with empty strings.
        clearSubBlocks();
    }

    /**
     * Does a linear scan using Vector3.equals, which needs all three components to match exactly.
     * An empty list always gives true.
     */
    private boolean isNewPoint(Array<Vector3> points, Vector3 point){
        boolean newPoint = true;
        int i, size;
        size = points.size;
        if(size > 0) {
            for (i = 0; i < size; i++) {
                if (point.equals(points.get(i))) {
                    newPoint = false;
                }
            }
        }
        return newPoint;
    }

    /**
     * Sets cell 0 of every rung line, the left rail position, to the given state.
     */
    private void setFirstColumn(boolean value){
        int i, size;
        size = subSprites.size;
        if(size > 0){
            for(i = 0; i < size; i++){
                subSprites.get(i).subBlocks.get(0).setEnergized(value);
            }
        }
    }

    /**
     * Cells 8 to 11 are energized on all three rung lines, so the whole box lights as one.
     */
    private void setMiddleRow(boolean value){
        for(int i = 8; i < 12; i++){
            subSprites.get(0).subBlocks.get(i).setEnergized(value);
            subSprites.get(1).subBlocks.get(i).setEnergized(value);
            subSprites.get(2).subBlocks.get(i).setEnergized(value);
        }
    }

    /**
     * Only row 0 has cells 12 and 13, the output end of the line.
     */
    private void setEndRow(boolean value){
        for(int i = 12; i <= 13; i++){
            subSprites.get(0).subBlocks.get(i).setEnergized(value);
        }
    }

    /**
     * Only the four contact tools (NO, NC, RISING, FALLING) can be placed in this block. Any other
     * tool returns false and leaves hitTolerance unchanged.
     */
    public boolean prepareAdd(){
        boolean check = false;
        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:{
                check = true;
                hitTolerance = 15;
                break;
            }
            default:{
                break;
            }
        }
        return check;
    }

    /**
     * Each hasName call is followed right away by getName, so the name read belongs to the address
     * just tested. An address with no name gets an empty string, which formatLabel and
     * containsPoint treat as "use the default".
     */
    public void refreshLabels(){
        if(LandSpace.ladderData.hasName(destType, destIndex)){
            destCustom = LandSpace.ladderData.getName();
        }else{
            destCustom = "";
        }
        if(LandSpace.ladderData.hasName(sourceAType, sourceAIndex)){
            sourceACustom = LandSpace.ladderData.getName();
        }else{
            sourceACustom = "";
        }
        if(LandSpace.ladderData.hasName(sourceBType, sourceBIndex)){
            sourceBCustom = LandSpace.ladderData.getName();
        }else{
            sourceBCustom = "";
        }
    }

    /**
     * Emits one Arduino function per block into LandSpace.functionCode and its prototype into
     * LandSpace.prototypeCode, and returns only the guarded call for loop(). For MICROPYTHON no
     * header, call or XOR action is produced, though operand read lines still are.
     */
    @Override
    public String describeValue(int column, int row, float start) {
        StringBuilder description = new StringBuilder(); // Section for conditions
        StringBuilder body = new StringBuilder(); // Actual code lines
        StringBuilder code = new StringBuilder(); // For calling sub blocks in void loop()
        Array<Vector3> operands = new Array<>(); // fType, column, row
        Array<String> operandNames = new Array<>(); // all string names
        Array<String> logicLines = new Array<>(); // logic string lines to write prior to action statements
        // Holds the generated variable name of the contact currently being handled.
        String subBlockName = new String();
        TypeFile tempFile;
        char fileCode;
        int fileIndex, tempCode, tempColumn, tempRow;
        boolean newPoint;
        switch (LandSpace.targetLanguage) {
            case ARDUINO: {
                // The name comes from the position arguments. For example, column 3 and row 1 give
                // "void xorR3r1(){" and the prototype "void xorR3r1();".
                body.append("void xorR" + column + "r" + row + "(){");
                LandSpace.prototypeCode.append("void xorR" + column + "r" + row + "();");
                LandSpace.prototypeCode.append("\n");
                // The returned text is a tab-indented call wrapped in if(!inJump), so the block is
                // skipped while a jump is active.
                code.append("\t");
                code.append("if(!inJump)");
                code.append("\n");
                code.append("\t");
                code.append("\t");
                code.append("\t");
                code.append("xorR" + column + "r" + row + "();");
                break;
            }
            case MICROPYTHON: {
                break;
            }
        }
        body.append(" \n");
        body.append(" \n");
        // Collect the contact conditions
        int i;
        boolean add;
        // These are the same contact cells 1 to 7 of row 0 that evaluateLine and setScrollY test.
        for (i = 1; i < 8; i++) {
            add = false;
            switch (subSprites.get(0).subBlocks.get(i).subObj) {
                case NO:{
                    add = true;
                    break;
                }
                case NC: {
                    add = true;
                    break;
                }
                case RISING: {
                    add = true;
                    break;
                }
                case FALLING: {
                    add = true;
                    break;
                }
            }
            if (add) {
                tempFile = subSprites.get(0).subBlocks.get(i).fileType;
                fileCode = LadderLogic.toFileLetter(tempFile);
                fileIndex = LadderLogic.toFileCode(tempFile);
                tempColumn = subSprites.get(0).subBlocks.get(i).column;
                tempRow = subSprites.get(0).subBlocks.get(i).row;
                // A name is added only when its operand triple is new. This keeps operands and
                // operandNames index-aligned for the declaration loop, while a repeated contact
                // still adds its term to the condition.
                newPoint = false;
                switch (subSprites.get(0).subBlocks.get(i).subObj) {
                    case NO: {
                        if (isNewPoint(operands, new Vector3(fileIndex, tempColumn, tempRow))) {
                            operands.add(new Vector3(fileIndex, tempColumn, tempRow));
                            newPoint = true;
                        }
                        // Example: file letter I, column 2 and row 5 give "I2_5".
                        subBlockName = String.valueOf(fileCode) + String.valueOf(tempColumn) + "_" + String.valueOf(tempRow);
                        if (newPoint) {
                            operandNames.add(subBlockName);
                        }
                        if (description.length() > 0) {
                            description.append(" &");
                        }
                        description.append(" " + subBlockName);
                        break;
                    }
                    case NC: {
                        if (isNewPoint(operands, new Vector3(fileIndex, tempColumn, tempRow))) {
                            operands.add(new Vector3(fileIndex, tempColumn, tempRow));
                            newPoint = true;
                        }
                        subBlockName = String.valueOf(fileCode) + String.valueOf(tempColumn) + "_" + String.valueOf(tempRow);
                        if (newPoint) {
                            operandNames.add(subBlockName);
                        }
                        if (description.length() > 0) {
                            description.append(" &");
                        }
                        description.append(" !" + subBlockName);
                        break;
                    }
                    case RISING: {
                        // Edge contacts are keyed by the slot code from getSlotCode instead of the
                        // file code. A rising read and a plain read of the same cell therefore
                        // become two separate operands.
                        tempCode = LadderLogic.getSlotCode(fileIndex, true);
                        if (isNewPoint(operands, new Vector3(tempCode, tempColumn, tempRow))) {
                            operands.add(new Vector3(tempCode, tempColumn, tempRow));
                            newPoint = true;
                        }
                        // The "rs" suffix, and "fl" for falling, keeps the edge read's variable
                        // name distinct from a plain read of the same address, for example
                        // "I2_5rs".
                        subBlockName = String.valueOf(fileCode) + String.valueOf(tempColumn) + "_" + String.valueOf(tempRow) + "rs";
                        if (newPoint) {
                            operandNames.add(subBlockName);
                        }
                        if (description.length() > 0) {
                            description.append(" &");
                        }
                        description.append(" " + subBlockName);
                        break;
                    }
                    case FALLING: {
                        tempCode = LadderLogic.getSlotCode(fileIndex, false);
                        if (isNewPoint(operands, new Vector3(tempCode, tempColumn, tempRow))) {
                            operands.add(new Vector3(tempCode, tempColumn, tempRow));
                            newPoint = true;
                        }
                        subBlockName = String.valueOf(fileCode) + String.valueOf(tempColumn) + "_" + String.valueOf(tempRow) + "fl";
                        if (newPoint) {
                            operandNames.add(subBlockName);
                        }
                        if (description.length() > 0) {
                            description.append(" &");
                        }
                        description.append(" " + subBlockName);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // The conditions are joined with "&". Two contacts, one NO and one NC, give "bool
        // lineState = I2_5 & !I3_1;".
        if (description.length() > 0) {
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    description.insert(0, "bool lineState = ");
                    description.append(";");
                    break;
                }
                case MICROPYTHON: {
                    break;
                }
            }
            logicLines.add(description.toString());
        } else {
            // With no contacts, the line state is the constant true, so the generated XOR runs on
            // every call.
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    description.append("bool lineState = true;");
                    break;
                }
                case MICROPYTHON: {
                    break;
                }
            }
            logicLines.add(description.toString());
        }
        // Then declare the operand reads
        int j = operands.size;
        for (i = 0; i < j; i++) {
            int opX = (int)operands.get(i).x;
            int opY = (int)operands.get(i).y;
            int opZ = (int)operands.get(i).z;
            body.append("\t");
            switch (LandSpace.targetLanguage) {
                case ARDUINO: {
                    body.append("bool " + operandNames.get(i) + " = getBitWord(" + opX + ", " + opY + ", " + opZ + ");");
                    break;
                }
                case MICROPYTHON: {
                    body.append(operandNames.get(i) + " = getBitWord(" + opX + ", " + opY + ", " + opZ + ")");
                    break;
                }
            }
            body.append("\n");
        }
        j = logicLines.size;
        // Then add all of the logic lines
        if (j > 0) {
            for (i = 0; i < j; i++) {
                body.append("\t");
                body.append(logicLines.get(i));
                body.append("\n");
            }
        }
        // The action runs only when lineState is true, so a false line leaves the destination with
        // its previous value, matching setScrollY.
        switch (LandSpace.targetLanguage) {
            case ARDUINO: {
                body.append("\n");
                body.append("\tif(lineState){\n");
                body.append("\t\t" + "int32_t tempA" + " = " + ArduinoCodeGen.variableExpression(sourceAType, sourceAIndex, sourceABit, false, false, true));
                // The constant is cast to int when the code is generated, truncating toward zero:
                // 3.7 becomes 3 and -2.9 becomes -2.
                if(useConstant){
                    body.append("\t\t" + "int32_t tempB" + " = " + String.valueOf((int) constantValue) + ";\n");
                }else{
                    body.append("\t\t" + "int32_t tempB" + " = " + ArduinoCodeGen.variableExpression(sourceBType, sourceBIndex, sourceBBit, false, false, true));
                }
                body.append("\n");
                body.append("\t\t" + "tempA ^= tempB;" + "\n");
                body.append("\n");
                // A DINT destination takes the full 32-bit tempA. Every other destination type is
                // given tempA narrowed to int16_t.
                switch(destType){
                    case DINT:{
                        body.append("\t\t" + ArduinoCodeGen.variableExpression(destType, destIndex, destBit, false, true, false) + " = tempA;" + "\n");
                        break;
                    }
                    default:{
                        body.append("\t\t" + ArduinoCodeGen.variableExpression(destType, destIndex, destBit, false, true,false) + " = (int16_t)tempA;" + "\n");
                        break;
                    }
                }
                body.append("\t" + "}" + "\n");
                body.append("}\n");
                break;
            }
            case MICROPYTHON: {
                break;
            }
        }
        // The function body is added to the shared buffer, but only the call line goes back to the
        // caller.
        LandSpace.functionCode.append(body.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");
        return code.toString();
    }

    /**
     * For loc 0, subBlockIndex 0, 1 and 2 pick destination, source A and source B. An empty custom
     * name falls back to the default address, and any other index gives an empty string.
     */
    @Override
    public String formatLabel(int row, int loc, int subBlockIndex) {
        String desc = "";
        // A nonzero loc refers to a cell on a rung line, whose own name tag is used.
        if (loc != 0) {
            desc = subSprites.get(row).getNameTag(loc);
        } else {
            switch (subBlockIndex) {
                case 0:{
                    if (!destCustom.equals("")) {
                        desc = destCustom;
                    }else {
                        desc = destDefault;
                    }
                    break;
                }
                case 1:{
                    if (!sourceACustom.equals("")) {
                        desc = sourceACustom;
                    }else {
                        desc = sourceADefault;
                    }
                    break;
                }
                case 2:{
                    if (!sourceBCustom.equals("")) {
                        desc = sourceBCustom;
                    }else {
                        desc = sourceBDefault;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return desc;
    }

    /**
     * Refreshes the energized state for the current menu mode, then handles a single pending
     * contact placement.
     */
    @Override
    public void updateLayout(float x, boolean functional, float y, float z, int index, boolean notifyParent){
        // In SIMULATION mode the rail is powered and the line evaluated. In any other mode the
        // rail is switched off and the contact cells are left as they were.
        if(notifyParent) {
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
                setFirstColumn(true);
                evaluateLine();
            } else {
                setFirstColumn(false);
            }
        }
        // Every rung line is reset on every call, whether or not notifyParent is set.
        for(RungLine rung: subSprites){
            rung.resetSubBlocks();
        }
        // Now sub block add activity
        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            LandSpace.postEditAction = LandSpace.editAction;
            // prepareAdd is the leftmost operand of the && chain, so it sets hitTolerance before y
            // is compared with it. The y test accepts only values between 0.6 and 15.
            if (prepareAdd() && functional && !LandSpace.placementLocked && y < hitTolerance && y > 0.6f) {
                int column = indexAtY(y);
                int row = subBlockIndexAt(z);
                // Only an empty cell (NOTHING) is used. If that cell is not a LINE, nothing is
                // placed, but the edit still drops back to IDLE.
                if (column > -1 && row > -1 && subSprites.get(row).subBlocks.get(column).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                    if (subSprites.get(row).subBlocks.get(column).getLineObj().equals(LandSpace.SubLineObj.LINE)) {
                        subSprites.get(row).subBlocks.get(column).setSubObjAndFile(LandSpace.selectedTool, TypeFile.INPUT, 0, 0,true);
                        LandSpace.placedTool = LandSpace.selectedTool;
                        LandSpace.selectedLine = index;
                        LandSpace.placedLine = row;
                        LandSpace.placedColumn = column;
                    }
                    //Do one thing then go back to idle
                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }
    }

    /**
     * Returns true only for index 2 while a constant is in use. Every other index, or a file
     * operand B, gives false.
     */
    @Override
    public boolean resetSubBlock(int index){
        boolean check = false;
        switch (index){
            case 2:{
                check = useConstant;
                break;
            }
            default:{
                break;
            }
        }
        return check;
    }

    /**
     * Index 0 is the block operand slot: a pending comment takes priority and is applied as the
     * block text, otherwise the operand entry globals are loaded. Other indices reset that cell on
     * the given rung line.
     */
    @Override
    public void isConnectable(int row, int index){
        if(index == 0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }else{
                loadOperands();
            }
        }else{
            subSprites.get(row).resetSubBlock(index);
        }
    }

    /**
     * Draws every cell of each rung line, then the comment background on top when comment mode is
     * on.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch spriteBatch) {
        int i, j;
        j = subSprites.size;
        for (i = 0; i < j; i++) {
            for (LadderElementSprite line : subSprites.get(i).subBlocks) {
                line.draw(spriteBatch);
            }
        }
        if (LandSpace.commentMode) {
            commentBackground.draw(spriteBatch);
        }
    }

    /**
     * Stores the new geometry and passes it on to each rung line.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int index){
        startPosition = start;
        endPosition = end;
        baseIndex = index;
        int i, j;
        j = subSprites.size;
        if(j > 0){
            for(i = 0; i < j; i++){
                // Each rung line is passed its own position i in the array, not the block's index.
                subSprites.get(i).reposition(start, end, i);
            }
        }
        // The comment background covers the same span, shifted right by one scaled unit.
        commentBackground.setPositions(new Vector2(start.x + 1.f * LandSpace.scaleFactor, start.y), new Vector2(end.x + 1.f * LandSpace.scaleFactor, end.y));
    }

    /**
     * Returns the constant for address 2 and 0 for any other address, even when B is a file
     * operand.
     */
    @Override
    public float getStart(int address){
        float value = 0;
        switch (address){
            case 2:
                value = constantValue;
                break;
        }
        return value;
    }

    /**
     * Performs the XOR in simulation, using cached contact reads. Unlike evaluateLine, it sets no
     * energized state.
     */
    @Override
    public void setScrollY(float scrollY) {
        // While paused, nothing is read or written, so the destination keeps its value.
        if(!LandSpace.simulationPaused) {
            int i;
            boolean value = true;
            // The pass rules are the same as in evaluateLine: NO needs active, NC needs inactive,
            // rising needs check true with buff false, falling needs check false with buff true.
            for (i = 1; i < 8; i++) {
                switch (subSprites.get(0).subBlocks.get(i).subObj) {
                    case NO: {
                        if (!subSprites.get(0).subBlocks.get(i).checkActiveCached()) {
                            value = false;
                        }
                        break;
                    }
                    case NC: {
                        if (subSprites.get(0).subBlocks.get(i).checkActiveCached()) {
                            value = false;
                        }
                        break;
                    }
                    case RISING: {
                        boolean buff = subSprites.get(0).subBlocks.get(i).getActiveCached();
                        boolean check = subSprites.get(0).subBlocks.get(i).checkActiveCached();
                        if ((!check && buff) || (check && buff) || (!check && !buff)) {
                            value = false;
                        }
                        break;
                    }
                    case FALLING: {
                        boolean buff = subSprites.get(0).subBlocks.get(i).getActiveCached();
                        boolean check = subSprites.get(0).subBlocks.get(i).checkActiveCached();
                        if ((check && !buff) || (check && buff) || (!check && !buff)) {
                            value = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // A failing line skips the write, so the destination keeps its last result and is not
            // zeroed.
            if (value) {
                // Source A
                int tempA, tempB;
                tempA = LandSpace.ladderData.getWord(sourceAType, sourceAIndex, sourceABit);
                if(useConstant){
                    // Records in the LandSpace globals whether the last second operand was a
                    // constant, and its file type when it was not.
                    LandSpace.lastOperandConstant = true;
                    tempB = (int) constantValue;
                }else {
                    LandSpace.lastOperandConstant = false;
                    LandSpace.lastOperandType = sourceBType;
                    tempB = LandSpace.ladderData.getWord(sourceBType, sourceBIndex, sourceBBit);
                }
                // The XOR is bitwise on ints. For example, tempA 12 (1100) and tempB 10 (1010)
                // give 6 (0110).
                int result = tempA ^ tempB;
                // The full int result is handed to setWord. Any narrowing to the destination width
                // is left to ladderData.
                LandSpace.ladderData.setWord(destType, destIndex, destBit, result);
            }
        }
    }

    @Override
    public void refresh(){
    }

    @Override
    public void clearSubBlock(int row, int index){
        // Do Nothing
    }

    @Override
    public void toggleSubBlock(int loc, int subBlockIndex){
        // Do Nothing
    }

    /**
     * Returns (rung line, cell) for the first rung line whose indexContaining is not -1, or (-1,
     * -1) when none matches.
     */
    @Override
    public Vector2 getPointAt(float x, float y){
        Vector2 point = new Vector2(-1, -1);
        float distance;
        int i, j;
        j = subSprites.size;
        if(j > 0) {
            for (i = 0; i < j; i++) {
                distance = subSprites.get(i).indexContaining(x, y);
                if (distance != -1) {
                    point.x = i;
                    point.y = distance;
                    return point;
                }
            }
        }
        return point;
    }

    /**
     * Returns (rung line, cell) for the first rung line whose indexNear is not -1, or (-1, -1)
     * when none matches.
     */
    @Override
    public Vector2 getCornerPoint(float x, float y){
        Vector2 location = new Vector2(-1, -1);
        float index;
        int subIndex = -1;
        int i, j;
        j = subSprites.size;
        if(j > 0) {
            for (i = 0; i < j; i++) {
                index = subSprites.get(i).indexNear(x, y);
                if (index != -1) {
                    location.x = i;
                    location.y = index;
                    subIndex = i;
                    break;
                }
            }
        }
        // A hit on row 0 turns a selected SUB_RUNG, COIL, NEGATE_COIL, LATCH or UNLATCH into RUNG.
        // Other selections, hits on rows 1 and 2, and misses, where subIndex stays -1, leave it
        // unchanged.
        if(subIndex == 0){
            switch (LandSpace.selectedObj) {
                case SUB_RUNG:{
                    LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                    break;
                }
                case COIL:{
                    LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                    break;
                }
                case NEGATE_COIL:{
                    LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                    break;
                }
                case LATCH:{
                    LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                    break;
                }
                case UNLATCH:{
                    LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                    break;
                }
            }
        }
        return location;
    }

    /**
     * Emits the address of each contact on row 0 with the flag true, then the block operands with
     * the flag false. Every emission is tagged with the given column and row.
     */
    @Override
    public void setSubBlockValue(int column, int row, float start) {
        // Always track first element operands
        int i;
        for (i = 1; i < 8; i++) {
            switch (subSprites.get(0).subBlocks.get(i).subObj) {
                case NO: {
                    ArduinoCodeGen.emitAddressForBoards(subSprites.get(0).subBlocks.get(i).fileType, subSprites.get(0).subBlocks.get(i).column,
                            subSprites.get(0).subBlocks.get(i).row, true, column, row);
                    break;
                }
                case NC: {
                    ArduinoCodeGen.emitAddressForBoards(subSprites.get(0).subBlocks.get(i).fileType, subSprites.get(0).subBlocks.get(i).column,
                            subSprites.get(0).subBlocks.get(i).row, true, column, row);
                    break;
                }
                case RISING: {
                    ArduinoCodeGen.emitAddressForBoards(subSprites.get(0).subBlocks.get(i).fileType, subSprites.get(0).subBlocks.get(i).column,
                            subSprites.get(0).subBlocks.get(i).row, true, column, row);
                    break;
                }
                case FALLING: {
                    ArduinoCodeGen.emitAddressForBoards(subSprites.get(0).subBlocks.get(i).fileType, subSprites.get(0).subBlocks.get(i).column,
                            subSprites.get(0).subBlocks.get(i).row, true, column, row);
                    break;
                }
            }
        }
        // Destination and source A are always emitted. Source B is emitted only when it is a file
        // operand.
        ArduinoCodeGen.emitAddressForBoards(destType, destIndex, destBit, false, column, row);
        ArduinoCodeGen.emitAddressForBoards(sourceAType, sourceAIndex, sourceABit, false, column, row);
        if(!useConstant) {
            ArduinoCodeGen.emitAddressForBoards(sourceBType, sourceBIndex, sourceBBit, false, column, row);
        }
    }

    /**
     * For loc 0 this returns the file code of the operand chosen by subBlockIndex 0 to 2, or 0
     * otherwise. A nonzero loc is delegated to that rung line's getWord.
     */
    @Override
    public int findSubBlock(int row, int loc, int subBlockIndex) {
        int code = 0;
        if (loc != 0) {
            code = subSprites.get(row).getWord(loc);
        } else {
            switch (subBlockIndex) {
                case 0: {
                    code = LadderLogic.toFileCode(destType);
                    break;
                }
                case 1: {
                    code = LadderLogic.toFileCode(sourceAType);
                    break;
                }
                case 2:{
                    code = LadderLogic.toFileCode(sourceBType);
                    break;
                }
                default:
                    break;
            }
        }
        return code;
    }

    /**
     * For loc 0 this returns the word index of the chosen operand, despite the local name bit. A
     * nonzero loc is delegated to getBit.
     */
    @Override
    public int countSubBlocks(int row, int loc, int subBlockIndex) {
        int bit = 0;
        if (loc != 0) {
            bit = subSprites.get(row).getBit(loc);
        } else {
            switch (subBlockIndex) {
                case 0: {
                    bit = destIndex;
                    break;
                }
                case 1: {
                    bit = sourceAIndex;
                    break;
                }
                case 2:{
                    bit = sourceBIndex;
                    break;
                }
                default:
                    break;
            }
        }
        return bit;
    }

    /**
     * Delegates to activateSubBlock on the given rung line.
     */
    @Override
    public void removeSubBlock(int row, int loc) {
        subSprites.get(row).activateSubBlock(loc);
    }

    /**
     * For loc 0 this returns the bit field of the chosen operand. A nonzero loc is delegated to
     * getBitEnabled.
     */
    @Override
    public int getSubBlockState(int row, int loc, int subBlockIndex) {
        int bit = 0;
        if (loc != 0) {
            bit = subSprites.get(row).getBitEnabled(loc);
        } else {
            switch (subBlockIndex) {
                case 0: {
                    bit = destBit;
                    break;
                }
                case 1: {
                    bit = sourceABit;
                    break;
                }
                case 2:{
                    bit = sourceBBit;
                    break;
                }
                default:
                    break;
            }
        }
        return bit;
    }

    /**
     * Rebuilds both label lists for the current point and always returns true.
     */
    @Override
    public boolean containsPoint(float x, float y){
        debugItems.clear();
        debugItems.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x, y, commentBackground.getPosition()), "/* " + wrappedText + " */"));
        items.clear();
        Vector2 buff;
        String custom, def;
        int i, j;
        j = subSprites.size;
        if(j > 0) {
            for (i = 0; i < j; i++) {
                // Rung lines that report hits add their own labels first.
                if(subSprites.get(i).collectHits(x, y)){
                    items.addAll(subSprites.get(i).getHits());
                }
            }
        }
        // The title labels are offsets from point 9 of row 0. buff is shifted in place, so the
        // point is fetched again for the second title.
        buff = subSprites.get(0).getPoint(9, x, y);
        buff.x -= 2.f;
        buff.y -= 5.f;
        items.add(new LabeledPoint(0, new Vector2(buff.x, buff.y), "XOR"));
        buff = subSprites.get(0).getPoint(9, x, y);
        buff.x -= 44.f;
        buff.y -= 40.f;
        // The header column steps down 35 and then 60, 60 to give the destination, source A and
        // source B rows.
        items.add(new LabeledPoint(3, new Vector2(buff.x, buff.y), "XOR (A ^ B)"));
        buff.y -= 35.f;
        items.add(new LabeledPoint(3, new Vector2(buff.x, buff.y),"Destination"));
        buff.y -= 60.f;
        items.add(new LabeledPoint(3, new Vector2(buff.x, buff.y),"Source A"));
        buff.y -= 60.f;
        items.add(new LabeledPoint(3, new Vector2(buff.x, buff.y),"Source B"));
        buff = subSprites.get(0).getPoint(8, x, y);
        buff.x -= 38;
        buff.y -= 45.f;
        items.add(new LabeledPoint(5, new Vector2(buff.x, buff.y), "EN"));
        // The value column is anchored 30 right of and 75 below point 11 of row 0. Each operand
        // name is followed 30 lower by its current word from ladderData.
        buff = subSprites.get(0).getPoint(11, x, y);
        buff.x += 30;
        buff.y -= 75.f;
        def = destDefault;
        if(!destCustom.equals("")){
            custom = destCustom;
        }else{
            custom = def;
        }
        items.add(new LabeledPoint(4, new Vector2(buff.x, buff.y),custom));
        buff.y -= 30.f;
        items.add(new LabeledPoint(4, new Vector2(buff.x, buff.y), LandSpace.ladderData.getWord(destType, destIndex, destBit) + ""));
        buff.y -= 30.f;
        def = sourceADefault;
        if(!sourceACustom.equals("")){
            custom = sourceACustom;
        }else{
            custom = def;
        }
        items.add(new LabeledPoint(4, new Vector2(buff.x, buff.y),custom));
        buff.y -= 30.f;
        items.add(new LabeledPoint(4, new Vector2(buff.x, buff.y),LandSpace.ladderData.getWord(sourceAType, sourceAIndex, sourceABit) + ""));
        buff.y -= 30.f;
        // With a constant there is no name row. The extra 30 step puts the truncated constant in
        // the value row where B's word would be.
        if(useConstant){
            buff.y -= 30.f;
            items.add(new LabeledPoint(4, new Vector2(buff.x, buff.y), ((int) constantValue) + ""));
        }else {
            def = sourceBDefault;
            if (!sourceBCustom.equals("")) {
                custom = sourceBCustom;
            } else {
                custom = def;
            }
            items.add(new LabeledPoint(4, new Vector2(buff.x, buff.y), custom));
            buff.y -= 30.f;
            items.add(new LabeledPoint(4, new Vector2(buff.x, buff.y), LandSpace.ladderData.getWord(sourceBType, sourceBIndex, sourceBBit) + ""));
        }
        return true;
    }

    /**
     * Creates the three rung lines and the default operands.
     */
    @Override
    protected void initLayout(){
        subSprites = new Array<RungLine>();
        // Initializing contact sub block rung line
        subSprites.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, false, true));
        subBlockCount = 1;
        subSprites.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        // Second rung line
        subSprites.add(new RungLine(false, false, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        // Third rung line
        subSprites.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, false, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.XOR;
        lineStyle = LandSpace.Direction.RIGHT;
        items = new Array<LabeledPoint>();
        debugItems = new Array<LabeledPoint>();
        // Set up add default sub block operands
        // Destination
        destType = TypeFile.INT;
        destIndex = 0;
        destBit = 0;
        destDefault = ArduinoCodeGen.formatAddress(destType, destIndex, 0, false);
        destCustom = "";
        // Source A
        sourceAType = TypeFile.INT;
        sourceAIndex = 1;
        sourceABit = 0;
        sourceADefault = ArduinoCodeGen.formatAddress(sourceAType, sourceAIndex, 0, false);
        sourceACustom = "";
        // Source B
        sourceBType = TypeFile.INT;
        sourceBIndex = 2;
        sourceBBit = 0;
        sourceBDefault = ArduinoCodeGen.formatAddress(sourceBType, sourceBIndex, 0, false);
        sourceBCustom = "";
        useConstant = false;
        constantValue = 0;
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    /**
     * Always false for this block.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Saves the operands and rung states into ArduinoCodeGen records and LandSpace globals so that
     * onDeselect can restore them.
     */
    @Override
    public void onSelect() {
        int i, j;
        ArduinoCodeGen.clearRecords();
        // Records 0, 1 and 2 are destination, source A and source B. onDeselect reads the same
        // indices back, and only record 2 carries the constant flag and value.
        ArduinoCodeGen.addRecord(destType, destIndex, destBit, destCustom, destDefault, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(sourceAType, sourceAIndex, sourceABit, sourceACustom, sourceADefault, false, 0, (short) 0);
        ArduinoCodeGen.addRecord(sourceBType, sourceBIndex, sourceBBit, sourceBCustom, sourceBDefault, useConstant, constantValue, (short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        j = subSprites.size;
        if (j > 0) {
            for (i = 0; i < j; i++) {
                // Rung snapshots are appended to savedRungs. onDeselect restores them only if the
                // count then matches.
                LandSpace.savedRungs.add(subSprites.get(i).toSave());
            }
        }
    }

    /**
     * Restores text, rung states and operands from the LandSpace saved lists, then refreshes
     * labels.
     */
    @Override
    public void onDeselect() {
        int i, j, k;
        j = subSprites.size;
        k = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        // The saved rungs are loaded only when their count equals this block's rung count.
        // Otherwise the cells are left as they are.
        if (j > 0 && j == k) {
            for (i = 0; i < j; i++) {
                subSprites.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
            }
        }
        // Destination
        destType = LandSpace.savedTypes.get(0);
        destIndex = LandSpace.savedWords.get(0);
        destBit = LandSpace.savedBits.get(0);
        destCustom = LandSpace.nameTags.get(0);
        destDefault = LandSpace.variableAddresses.get(0);
        // Source A
        sourceAType = LandSpace.savedTypes.get(1);
        sourceAIndex = LandSpace.savedWords.get(1);
        sourceABit = LandSpace.savedBits.get(1);
        sourceADefault = LandSpace.variableAddresses.get(1);
        // Source B
        sourceBType = LandSpace.savedTypes.get(2);
        sourceBIndex = LandSpace.savedWords.get(2);
        sourceBBit = LandSpace.savedBits.get(2);
        sourceBCustom = LandSpace.nameTags.get(2);
        sourceBDefault = LandSpace.variableAddresses.get(2);
        // Only index 2 is read for the constant flag and value, since only source B can be a
        // constant.
        useConstant = LandSpace.constantOps.get(2);
        constantValue = LandSpace.savedConstants.get(2);
        // Clear
        clearSubBlocks();
    }

    /**
     * Returns the list that containsPoint last built for the current mode.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks(){
        return LandSpace.commentMode ? debugItems : items;
    }

    /**
     * Refreshes every rung line, then reloads the custom names from the ladderData name table.
     */
    @Override
    public void clearSubBlocks(){
        int i, j;
        j = subSprites.size;
        if(j > 0) {
            for (i = 0; i < j; i++) {
                subSprites.get(i).updateAll();
            }
        }
        refreshLabels();
    }
}
