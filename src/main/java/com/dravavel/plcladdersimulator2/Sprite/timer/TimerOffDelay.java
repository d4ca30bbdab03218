/*
 * Models an off-delay timer block in a ladder-logic editor and simulator. Rung 0 holds up to seven
 * input contacts in sub-blocks 1 to 7, with status sub-blocks after them, and rung 1 is a second
 * output row. During simulation setScrollY evaluates the contacts and runs the off-delay state
 * machine against the timer's words and bits in the shared LandSpace.ladderData. updateLayout,
 * when called with auto set, then calls solveRung to light the sub-blocks from that state.
 * describeValue emits a matching C function for code generation. Editing, selection and default
 * setup all read and write static LandSpace fields, so results depend on that global editor state.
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

public class TimerOffDelay extends SubBlockBase {
    /**
     * Index 0 is the top row: sub-block 0 is the rail and comment slot, 1 to 7 are contacts, 8 to
     * 11 are status cells and 12 to 13 show the done bit. Index 1 is the lower row, whose 12 to 13
     * show the timing bit.
     */
    public Array<RungLine> rungs;
    /**
     * Rebuilt by containsPoint on every call; getSubBlocks returns this list outside comment mode.
     */
    private Array<LabeledPoint> labels;
    /**
     * Holds only the comment text label; getSubBlocks returns it while comment mode is on.
     */
    private Array<LabeledPoint> simLabels;
    private String tagName;
    /**
     * Set to 15 by isDragAllowed for contact tools. updateLayout places a dropped contact only
     * when the drag distance is below this value.
     */
    private float maxDistance;

    /**
     * fileType, address and tagIndex identify the timer slot in LandSpace.ladderData that every
     * read and write in this class targets.
     */
    private LandSpace.TypeFile fileType;
    private int address;
    private int tagIndex;

    /**
     * The accumulator word value last seen or written by setScrollY. A mismatch on the next step
     * means word 0 was changed from outside, so the float accumulator is reloaded from it.
     */
    private int lastValue;
    /**
     * Elapsed off-delay time in seconds, kept as a float so fractions of a frame's delta are not
     * lost between steps.
     */
    private float accumulator;
    /**
     * True while the off-delay is counting after the rung went false; solveRung also keeps the
     * status cells lit while it is set.
     */
    private boolean running;

    public TimerOffDelay(TextureAtlas atlas, Vector2 start, Vector2 end, int base){
        super(atlas, start, end, base);
    }

    /**
     * Works like a series circuit from left to right. Each contact sub-block is energized with the
     * AND of itself and every contact before it, so one open contact darkens all later cells.
     * Example: an NO contact that is on, followed by an NC contact whose input is on, leaves cell
     * 1 lit and cells 2 to 7 dark.
     */
    private void solveRung(){
        boolean condition = true;

        for(int i = 1; i < 8; i++){
            switch(rungs.get(0).subBlocks.get(i).subObj){
                case NO:{
                    condition = rungs.get(0).subBlocks.get(i).checkActiveNow() && condition;
                    break;
                }
                case NC:{
                    condition = !rungs.get(0).subBlocks.get(i).checkActiveNow() && condition;
                    break;
                }
                case RISING:{
                    // Edge contacts compare the stored state (getActiveNow) with a fresh check;
                    // RISING passes only on the step where the input goes from off to on.
                    boolean last = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean now = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    condition = now && !last && condition;
                    break;
                }
                case FALLING:{
                    boolean last = rungs.get(0).subBlocks.get(i).getActiveNow();
                    boolean now = rungs.get(0).subBlocks.get(i).checkActiveNow();
                    condition = !now && last && condition;
                    break;
                }
                default:{
                    break;
                }
            }
            rungs.get(0).subBlocks.get(i).setEnergized(condition);
        }
        // Keeps the status cells lit during the delay even after the contacts open, which is what
        // shows the off-delay on screen.
        condition = running | condition;
        setStatusBits(condition);
        // Bit 3 is the done bit and bit 4 the timing bit; both are written by setScrollY.
        setDoneBits(LandSpace.ladderData.getBit(fileType, address, 3));
        setDoneBitsRung2(LandSpace.ladderData.getBit(fileType, address, 4));
    }

    /**
     * Binds the block to timer address constantA and writes the preset from constantB into word 1.
     * Before each rung's sub-block 13 is reset, selectedElement is set to 3 for rung 0 and to 4
     * for rung 1, so each reset happens while the global selection points at that element.
     */
    private void setupDefaults(){
        fileType = LandSpace.TypeFile.TIMER;
        address = (int)LandSpace.constantA;
        tagIndex = 0;
        tagName = ArduinoCodeGen.formatAddress(LandSpace.TypeFile.TIMER, address, 0, false);

        {
            LandSpace.selectedAddress = address;
            LandSpace.selectedElement = 3; //done
            LandSpace.ladderData.lookup(3);

            rungs.get(0).resetSubBlock(13);
        }
        {
            LandSpace.selectedElement = 4; //timing
            LandSpace.ladderData.lookup(3);

            rungs.get(1).resetSubBlock(13);
        }

        // The cast truncates the fraction, so a constantB of 2.7 stores a preset of 2.
        int temp = (int)LandSpace.constantB;
        LandSpace.ladderData.setWord(fileType, address, 1, temp);

        clearSubBlocks();
    }

    /**
     * Linear scan that uses Vector3.equals, an exact component match. Returns true for an empty
     * list, so the first operand is always accepted.
     */
    private boolean isUnique(Array<Vector3> slotData, Vector3 target){
        boolean is = true;

        for(int v = 0, size = slotData.size; v < size; v++){
            if(target.equals(slotData.get(v))){
                is = false;
            }
        }

        return is;
    }

    /**
     * Only sub-block 0 of each rung, the left power rail, is switched.
     */
    private void setAllEnabled(boolean en){
        for(int r = 0, rSize = rungs.size; r < rSize; r++){
            rungs.get(r).subBlocks.get(0).setEnergized(en);
        }
    }

    /**
     * Cells 8 to 11 on both rungs share one state, so both rows light together.
     */
    private void setStatusBits(boolean en){
        for(int i = 8; i < 12; i++){
            rungs.get(0).subBlocks.get(i).setEnergized(en);
            rungs.get(1).subBlocks.get(i).setEnergized(en);
        }
    }
    private void setDoneBits(boolean en){
        rungs.get(0).subBlocks.get(12).setEnergized(en);
        rungs.get(0).subBlocks.get(13).setEnergized(en);
    }
    private void setDoneBitsRung2(boolean en){
        rungs.get(1).subBlocks.get(12).setEnergized(en);
        rungs.get(1).subBlocks.get(13).setEnergized(en);
    }

    /**
     * Only contact tools may be dropped into this block. The side effect on maxDistance happens
     * only in that case; for other tools the field keeps its previous value.
     */
    public boolean isDragAllowed(){
        boolean allowed = false;

        switch(LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:{
                maxDistance = 15;
                allowed = true;
                break;
            }
            default:{
                break;
            }
        }

        return allowed;
    }

    @Override
    public String describeValue(int line, int number, float distance){
        StringBuilder baseTemp = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        StringBuilder postTemp = new StringBuilder();
        Array<Vector3> slotData = new Array<>();
        Array<String> slotNames = new Array<>();
        Array<String> lineNames = new Array<>();
        String formatAddress = new String();

        switch(LandSpace.targetLanguage){
            case ARDUINO:{
                baseTemp.append("void tofR"+line+"r"+number+"(){");
                LandSpace.prototypeCode.append("void tofR"+line+"r"+number+"();"); LandSpace.prototypeCode.append("\n");
                postTemp.append("\t"); postTemp.append("if(!inJump)"); postTemp.append("\n");
                postTemp.append("\t"); postTemp.append("\t"); postTemp.append("\t"); postTemp.append("tofR"+line+"r"+number+"();");
                break;
            }
            default:{
                break;
            }
        }

        // Two padding lines follow the opening brace of the function.
        baseTemp.append(" "); baseTemp.append("\n");
        baseTemp.append(" "); baseTemp.append("\n");

        // Builds two things at once: slotData, which holds unique operand tuples used to declare
        // local reads, and temp, which is the AND expression over all contacts in order.
        for(int i = 1; i < 8; i++){
            boolean enum2 = false;
            switch(rungs.get(0).subBlocks.get(i).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    enum2 = true;
                    break;
                default:
                    break;            }

            if(enum2){
                LandSpace.TypeFile fileName = rungs.get(0).subBlocks.get(i).fileType;
                char fileLetter = LadderLogic.toFileLetter(fileName);
                int fileCode = LadderLogic.toFileCode(fileName);

                int typeAddress = rungs.get(0).subBlocks.get(i).column;
                int typeIndex = rungs.get(0).subBlocks.get(i).row;

                boolean accept = false;

                switch(rungs.get(0).subBlocks.get(i).subObj){
                    case NO: {
                        // The duplicate check keeps a repeated input to a single local read, while
                        // the expression still lists it once per contact.
                        if(isUnique(slotData, new Vector3(fileCode, typeAddress, typeIndex))){
                            slotData.add(new Vector3(fileCode, typeAddress, typeIndex));
                            accept = true;
                        }

                        // Names join the file letter, column and row; a letter X with column 3 and
                        // row 2 gives X3_2.
                        formatAddress = String.valueOf(fileLetter)+typeAddress+"_"+typeIndex;

                        if(accept){
                            slotNames.add(formatAddress);
                        }
                        if(temp.length() > 0){
                            temp.append(" &");
                        }
                        temp.append(" "+formatAddress);

                        break;
                    }
                    case NC: {
                        if(isUnique(slotData, new Vector3(fileCode, typeAddress, typeIndex))){
                            slotData.add(new Vector3(fileCode, typeAddress, typeIndex));
                            accept = true;
                        }

                        formatAddress = String.valueOf(fileLetter)+typeAddress+"_"+typeIndex;

                        if(accept){
                            slotNames.add(formatAddress);
                        }
                        if(temp.length() > 0){
                            temp.append(" &");
                        }
                        temp.append(" !"+formatAddress);

                        break;
                    }
                    case RISING:{
                        // Edge contacts use a separate slot code, so a rising contact on X3_2 gets
                        // its own tuple and the name X3_2rs, distinct from a plain read of X3_2.
                        fileCode = LadderLogic.getSlotCode(fileCode, true);

                        if(isUnique(slotData, new Vector3(fileCode, typeAddress, typeIndex))){
                            slotData.add(new Vector3(fileCode, typeAddress, typeIndex));
                            accept = true;
                        }

                        formatAddress = String.valueOf(fileLetter)+typeAddress+"_"+typeIndex + "rs";

                        if(accept){
                            slotNames.add(formatAddress);
                        }
                        if(temp.length() > 0){
                            temp.append(" &");
                        }
                        temp.append(" "+formatAddress);
                        break;
                    }
                    case FALLING:{
                        fileCode = LadderLogic.getSlotCode(fileCode, false);

                        if(isUnique(slotData, new Vector3(fileCode, typeAddress, typeIndex))){
                            slotData.add(new Vector3(fileCode, typeAddress, typeIndex));
                            accept = true;
                        }

                        formatAddress = String.valueOf(fileLetter)+typeAddress+"_"+typeIndex + "fl";

                        if(accept){
                            slotNames.add(formatAddress);
                        }
                        if(temp.length() > 0){
                            temp.append(" &");
                        }
                        temp.append(" "+formatAddress);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Turns the collected terms into a declaration; two contacts give something like bool
        // lineState = X1_0 & !X2_0;.
        if(temp.length() > 0){
            switch(LandSpace.targetLanguage){
                case ARDUINO:{
                    temp.insert(0, "bool lineState = "); temp.append(";");
                    break;
                }
                default:{
                    break;
                }
            }
            lineNames.add(temp.toString());
        }
        else{
            // With no contacts the rung is treated as always true.
            switch(LandSpace.targetLanguage){
                case ARDUINO:{
                    temp.append("bool lineState = true;");
                    break;
                }
                default:{
                    break;
                }
            }
            lineNames.add(temp.toString());
        }

        // One local read is emitted per unique slot. In this loop fileType is the numeric file
        // code taken from slotData, and it shadows the field. The MICROPYTHON case emits only
        // these reads, because the body below is built for ARDUINO only.
        for(int s = 0, s2 = slotData.size; s < s2; s++){
            int fileType = (int)slotData.get(s).x;
            int typeAddress = (int)slotData.get(s).y;
            int typeIndex = (int)slotData.get(s).z;
            baseTemp.append("\t");

            switch(LandSpace.targetLanguage){
                case ARDUINO:{
                    baseTemp.append("bool "+slotNames.get(s)+" = getBitWord("+fileType+", "+typeAddress+", "+typeIndex+");");
                    break;
                }
                case MICROPYTHON:{
                    baseTemp.append(slotNames.get(s)+" = getBitWord("+fileType+", "+typeAddress+", "+typeIndex+")");
                    break;
                }
                default:{
                    break;
                }
            }
            baseTemp.append("\n");
        }

        for(int ll = 0, l2 = lineNames.size; ll < l2; ll++){
            baseTemp.append("\t");
            baseTemp.append(lineNames.get(ll));
            baseTemp.append("\n");
        }

        // While element 6 is set, the milliseconds since the timestamp in element 7 are added to
        // element 8, and element 7 is restamped. Element 0 mirrors element 8. Once element 8
        // reaches the target in element 9, elements 6, 3 and 4 are cleared and element 8 is
        // clamped to the target.
        switch(LandSpace.targetLanguage){
            case ARDUINO:{
                baseTemp.append("\n");
                baseTemp.append("\tif(" + ArduinoCodeGen.variableExpression(fileType, address, 6, false, true, false) + "){\n");
                baseTemp.append("\t\tint32_t tempTime = millis() - " + ArduinoCodeGen.variableExpression(fileType, address, 7, false, true, false) + ";\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 7, false, true, false) + " = millis();\n");

                baseTemp.append("\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 8, false, true, false) + " += tempTime;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " = " + ArduinoCodeGen.variableExpression(fileType, address, 8, false, true, false) + ";\n");

                baseTemp.append("\n");
                baseTemp.append("\t\tif(" + ArduinoCodeGen.variableExpression(fileType, address, 8, false, true, false) + " >= " + ArduinoCodeGen.variableExpression(fileType, address, 9, false, true, false) + "){\n");
                baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 6, false, true, false) + " = false;\n");
                baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 3, false, true, false) + " = false;\n");
                baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 4, false, true, false) + " = false;\n");
                baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 8, false, true, false) + " = " + ArduinoCodeGen.variableExpression(fileType, address, 9, false, true, false) + ";\n");
                baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " = " + ArduinoCodeGen.variableExpression(fileType, address, 8, false, true, false) + ";\n");
                baseTemp.append("\t\t}\n");

                baseTemp.append("\n");
                // Converts the millisecond count in element 0 into the displayed unit. With bit 2
                // set on the default board family it divides by 100, so 2500 ms gives 25 tenths;
                // otherwise it divides by 1000, giving 2 seconds.
                baseTemp.append("\t\tif(" + ArduinoCodeGen.variableExpression(fileType, address, 2, false, true, false) + ")\n");
                switch(LandSpace.boardFamily){
                    case DUE:{
                        baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " /= 10L;\n");
                        break;
                    }
                    case ESP32:{
                        baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " /= 1L;\n");
                        break;
                    }
                    default:{
                        baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " /= 100L;\n");
                        break;
                    }
                }
                baseTemp.append("\t\telse\n");
                baseTemp.append("\t\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " /= 1000L;\n");
                baseTemp.append("\t}\n");

                baseTemp.append("\n");
                // Element 5 holds the previous lineState. A rising line sets done at once and
                // zeroes the counts. A falling line starts timing with done still true, and the
                // target becomes tempAcc times the preset times 1000. For example, the default
                // board with base set and a preset of 30 gives 0.1 times 30 times 1000, which is
                // 3000 ms.
                baseTemp.append("\tif(!" + ArduinoCodeGen.variableExpression(fileType, address, 5, false, true, false) + " && lineState){\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 3, false, true, false) + " = true;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 6, false, true, false) + " = false;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 4, false, true, false) + " = false;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " = 0;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 8, false, true, false) + " = 0;\n");
                baseTemp.append("\t}\n");
                baseTemp.append("\telse if(" + ArduinoCodeGen.variableExpression(fileType, address, 5, false, true, false) + " && !lineState){\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 6, false, true, false) + " = true;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 3, false, true, false) + " = true;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 4, false, true, false) + " = true;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 0, false, true, false) + " = 0;\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 8, false, true, false) + " = 0;\n");
                baseTemp.append("\n");
                baseTemp.append("\t\tfloat tempAcc = 1;\n");
                baseTemp.append("\t\tif(" + ArduinoCodeGen.variableExpression(fileType, address, 2, false, true, false) + ")\n");
                switch(LandSpace.boardFamily){
                    case DUE:{
                        baseTemp.append("\t\t\ttempAcc = 0.01f;\n");
                        break;
                    }
                    case ESP32:{
                        baseTemp.append("\t\t\ttempAcc = 0.001f;\n");
                        break;
                    }
                    default:{
                        baseTemp.append("\t\t\ttempAcc = 0.1f;\n");
                        break;
                    }
                }
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 9, false, true, false) + " = (uint32_t)(tempAcc * " + ArduinoCodeGen.variableExpression(fileType, address, 1, false, true, false) + " * (1000L));\n");
                baseTemp.append("\t\t" + ArduinoCodeGen.variableExpression(fileType, address, 7, false, true, false) + " = millis();\n");
                baseTemp.append("\t}\n");
                baseTemp.append("\n");
                // Stores the current lineState so the next call can detect an edge.
                baseTemp.append("\t" + ArduinoCodeGen.variableExpression(fileType, address, 5, false, true, false) + " = lineState;\n");
                baseTemp.append("}\n");
                break;
            }
            default:{
                break;
            }
        }

        // The whole function body goes into the shared functionCode; only the caller snippet is
        // returned.
        LandSpace.functionCode.append(baseTemp.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return postTemp.toString();
    }

    @Override
    public String formatLabel(int layer, int line, int index){
        return line == 0? tagName : rungs.get(layer).getNameTag(line);
    }

    @Override
    public void updateLayout(float delta, boolean initial, float distance, float height, int zindex, boolean auto){
        // Outside simulation mode the rails are switched off, so the block is drawn unpowered;
        // solveRung runs only in simulation.
        if(auto){
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setAllEnabled(true);
                solveRung();
            }
            else{
                setAllEnabled(false);
            }
        }

        for(RungLine rung : rungs){
            rung.resetSubBlocks();
        }

        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = LandSpace.editAction;

            // A drop is accepted only on the initial touch, while drags are not locked and the
            // distance lies strictly between 0.6 and maxDistance. isDragAllowed must be evaluated
            // first, because it sets maxDistance.
            if(isDragAllowed() && initial && !LandSpace.dragLocked && distance < maxDistance && distance > 0.6f){
                int col = indexAtY(distance);
                int layer = subBlockIndexAt(height);

                // The target must be an empty slot. A contact is placed only on a plain LINE
                // segment and starts bound to INPUT address 0, bit 0. The placed* fields record
                // where it went.
                if(col > -1 && layer > -1 && rungs.get(layer).subBlocks.get(col).getSubObj().equals(LandSpace.SubObj.NOTHING)){
                    if(rungs.get(layer).subBlocks.get(col).getLineObj().equals(LandSpace.SubLineObj.LINE)){
                        rungs.get(layer).subBlocks.get(col).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                        LandSpace.placedTool = LandSpace.selectedTool;
                        LandSpace.selectedLine = zindex;
                        LandSpace.placedLine = layer;
                        LandSpace.placedColumn = col;
                    }
                    // This runs for any empty slot, even one that is not a LINE segment, so one
                    // drop attempt on an empty slot ends the add action.
                    LandSpace.editAction = LandSpace.EditAction.IDLE; LandSpace.layoutChanged = true;
                }
            }
        }
    }

    @Override
    public void isConnectable(int layer, int line){
        if(line == 0){
            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }
            else{
                setupDefaults();
            }
        }
        else{
            rungs.get(layer).resetSubBlock(line);
        }
    }

    @Override
    public void draw(Batch batch){
        // Sub-blocks are drawn before the comment background, so in comment mode the background
        // covers them.
        for(int r = 0, rSize = rungs.size; r < rSize; r++){
            for(LadderElementSprite element : rungs.get(r).subBlocks){
                element.draw(batch);
            }
        }
        if(LandSpace.commentMode){
            commentBackground.draw(batch);
        }
    }

    @Override
    public void reposition(Vector2 start, Vector2 end, int base){
        // Each rung is repositioned with its own index as base, and the comment background is
        // shifted one scaled unit to the right of the block.
        startPosition = start; endPosition = end;
        baseIndex = base;

        for(int r = 0, size = rungs.size; r < size; r++){
            rungs.get(r).reposition(start, end, r);
        }
        commentBackground.setPositions(new Vector2(start.x+1*LandSpace.scaleFactor, start.y), new Vector2(end.x+1*LandSpace.scaleFactor, end.y));
    }

    @Override
    protected void initLayout(){
        // Clears the simulation state so a rebuilt block starts idle.
        running = false;
        accumulator = 0;
        lastValue = 0;

        rungs = new Array<>();
        // The first rung takes whatever subBlockCount held beforehand, and the counter is then set
        // to 1 and incremented, so it ends at 2. Sub-block 0 of rung 0 becomes the comment slot.
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));
        subBlockCount = 1;
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, false, true, true));
        subBlockCount++;
        blockType = LandSpace.SubObj.TOF;
        lineStyle = LandSpace.Direction.RIGHT;
        labels = new Array<>();
        simLabels = new Array<>();
        // Timer address 0 is only a placeholder before setupDefaults binds the block to a timer
        // slot.
        fileType = LandSpace.TypeFile.TIMER;
        address = 0;
        tagIndex = 0;
        // The tag name is derived from the timer address, so it must be rebuilt whenever the
        // address changes, as setupDefaults does.
        tagName = ArduinoCodeGen.formatAddress(fileType, address, 0, false);
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public boolean resetSubBlock(int layer){
        boolean reset = false;

        switch(layer){
            default:{
                break;
            }
        }

        return reset;
    }

    @Override
    public float getStart(int layer){
        float start = 0;
        switch(layer){
            case 1:{
                start = LandSpace.ladderData.getWord(fileType, address, 1);
                break;
            }
            case 0:{
                start = address;
                break;
            }
            default:{
                break;
            }
        }
        return start;
    }

    @Override
    public int findSubBlock(int layer, int line, int index){
        return line == 0? LadderLogic.toFileCode(fileType) : rungs.get(layer).getWord(line);
    }

    @Override
    public void removeSubBlock(int layer, int line){
        rungs.get(layer).activateSubBlock(line);
    }

    @Override
    public int getSubBlockState(int layer, int line, int state){
        return line == 0? tagIndex : rungs.get(layer).getBitEnabled(line);
    }

    @Override
    public int countSubBlocks(int layer, int line, int match){
        return line == 0? address : rungs.get(layer).getBit(line);
    }

    @Override
    public void setSubBlockValue(int layer, int line, float value){
        for(int r = 1; r < 8; r++){
            boolean addTag = false;

            switch(rungs.get(0).subBlocks.get(r).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:{
                    addTag = true;
                    break;
                }
                default:{
                    break;
                }
            }

            if(addTag) {
                ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(r).fileType, rungs.get(0).subBlocks.get(r).column, rungs.get(0).subBlocks.get(r).row, true, layer, line);
            }
        }

        ArduinoCodeGen.emitAddressForBoards(fileType, address, tagIndex, false, layer, line);
    }

    // Advances the off-delay timer by one simulation step.
    @Override
    public void setScrollY(float delta){
        if(!LandSpace.simulationPaused){
            boolean enabled = true;

            // Uses the same series evaluation as solveRung, but reads the cached contact states
            // and energizes nothing.
            for(int r = 1; r < 8; r++){
                switch(rungs.get(0).subBlocks.get(r).subObj){
                    case NO:{
                        enabled = rungs.get(0).subBlocks.get(r).checkActiveCached() && enabled;
                        break;
                    }
                    case NC:{
                        enabled = !rungs.get(0).subBlocks.get(r).checkActiveCached() && enabled;
                        break;
                    }
                    case RISING:{
                        boolean last = rungs.get(0).subBlocks.get(r).getActiveCached();
                        boolean now = rungs.get(0).subBlocks.get(r).checkActiveCached();
                        enabled = now && !last && enabled;
                        break;
                    }
                    case FALLING:{
                        boolean last = rungs.get(0).subBlocks.get(r).getActiveCached();
                        boolean now = rungs.get(0).subBlocks.get(r).checkActiveCached();
                        enabled = !now && last && enabled;
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }

            boolean lastState = LandSpace.ladderData.getBit(fileType, address, 5);
            boolean timing = LandSpace.ladderData.getBit(fileType, address, 4);
            boolean base = LandSpace.ladderData.getBit(fileType, address, 2);

            // Reloads the float accumulator when word 0 changed since the last step. With base set
            // a stored 25 becomes 2.5 seconds; without it, 25 becomes 25 seconds.
            int accumValue = LandSpace.ladderData.getWord(fileType, address, 0);
            if(lastValue != accumValue){
                accumulator = base ? accumValue * 0.1f : accumValue;
                lastValue = accumValue;
            }

            float accum = 0.0f;
            boolean done = LandSpace.ladderData.getBit(fileType, address, 3);

            // Adds this step's delta and compares the total with the preset scaled by the base.
            // With base set and a preset of 30 the limit is 3.0 s. When the total passes it,
            // timing ends, done clears and the total is clamped to 3.0; otherwise the elapsed time
            // is shown, so 1.24 s is stored as 12. When not running, accum stays 0 and word 0 is
            // written as 0.
            if(running){
                accumulator += delta;
                float elapsed = accumulator;
                float factor = base ? 0.1f : 1.0f;
                accum = LandSpace.ladderData.getWord(fileType, address, 1) * factor;

                if(elapsed >= accum){
                    running = false;
                    done = false;
                    timing = false;
                    accumulator = accum;
                }
                else{
                    accum = elapsed;
                }

                // accumulated value is stored in tenths when the time base is 0.1
                if(base){
                    accum /= 0.1f;
                }
            }

            // Edge tests against bit 5 run after the counting block. A rising input sets done and
            // stops any delay. A falling input starts the delay from zero with done still on, so
            // the delta of that step is not counted.
            if(!lastState && enabled) {
                done = true;
                running = false;
                timing = false;
                accum = 0.0f;
                accumulator = 0f;
            }
            else if(lastState && !enabled){
                done = true;
                running = true;
                timing = true;
                accum = 0.0f;
                accumulator = 0f;
            }

            // Writes state back for the next step; bit 5 keeps this step's input for edge
            // detection.
            LandSpace.ladderData.setBit(fileType, address, 5, enabled); //last state
            LandSpace.ladderData.setBit(fileType, address, 4, timing); //timing
            LandSpace.ladderData.setBit(fileType, address, 3, done); //done
            LandSpace.ladderData.setWord(fileType, address, 0, (int)accum); //accum

            // Syncing here stops the next step from treating its own write as an outside change to
            // word 0.
            lastValue = (int)accum;
        }

        // Applies even while paused; it clears only the accumulator word and the local counters,
        // and leaves the done and timing bits as they are.
        if(LandSpace.resetRequested){
            running = false;
            accumulator = 0;
            lastValue = 0;

            LandSpace.ladderData.setWord(fileType, address, 0, 0); //accum
        }
    }

    @Override
    public void toggleSubBlock(int layer, int line){

    }

    @Override
    public void clearSubBlock(int layer, int line){

    }

    @Override
    public Vector2 getPointAt(float distance, float height){
        Vector2 coordinate = new Vector2(-1,-1);

        for(int r = 0, size = rungs.size; r < size; r++){
            float index = rungs.get(r).indexContaining(distance, height);
            if(index != -1){
                coordinate.x = r;
                coordinate.y = index;
                break;
            }
        }

        return coordinate;
    }

    @Override
    public Vector2 getCornerPoint(float distance, float height){
        Vector2 coordinate = new Vector2(-1,-1);

        for(int r = 0, size = rungs.size; r < size; r++){
            float index = rungs.get(r).indexNear(distance, height);
            if(index != -1){
                coordinate.x = r;
                coordinate.y = index;
                if(r == 0){
                    switch(LandSpace.selectedObj){
                        case SUB_RUNG:
                        case COIL:
                        case NEGATE_COIL:
                        case LATCH:
                        case UNLATCH:{
                            LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                            break;
                        }
                        default:{
                            break;
                        }
                    }
                }
                break;
            }
        }

        return coordinate;
    }

    @Override
    public boolean containsPoint(float distance, float height){
        boolean results = false;

        simLabels.clear();
        simLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(distance,  height, commentBackground.getPosition()), "/* "+wrappedText+" */"));
        labels.clear();

        for(int r = 0, size = rungs.size; r < size; r++){
            if(rungs.get(r).collectHits(distance, height)){
                labels.addAll(rungs.get(r).getHits());
                results = true;
            }
        }

        Vector2 coords = rungs.get(0).getPoint(9, distance, height);
        coords.x -= 2; coords.y -= 5;
        labels.add(new LabeledPoint(0, new Vector2(coords.x, coords.y), "TOF"));

        Vector2 title = rungs.get(0).getPoint(9, distance, height);
        title.x -= 44f; title.y -= 40.0f;
        labels.add(new LabeledPoint(3, new Vector2(title.x, title.y), "Timer Off-Delay")); title.y -= 35f;
        labels.add(new LabeledPoint(3, new Vector2(title.x, title.y), "Timer")); title.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(title.x, title.y), "Timer Base")); title.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(title.x, title.y), "Preset")); title.y -= 30f;
        labels.add(new LabeledPoint(3, new Vector2(title.x, title.y), "Accum"));

        Vector2 status = rungs.get(0).getPoint(8, distance, height);
        status.x -= 38.0f; status.y -= 45.0f;
        labels.add(new LabeledPoint(5, new Vector2(status.x, status.y), "EN"));

        Vector2 values = rungs.get(0).getPoint(11, distance, height);
        values.x += 30f; values.y -= 75f;

        String label = tagName;
        labels.add(new LabeledPoint(4, new Vector2(values.x, values.y), label)); values.y -= 30f;

        // Bit 2 selects the time base shown, either 0.1 or 1, matching the factor used in
        // setScrollY.
        if(LandSpace.ladderData.getBit(fileType, address, 2)){
            labels.add(new LabeledPoint(4, new Vector2(values.x, values.y), "0.1")); values.y -= 30f;
        }
        else{
            labels.add(new LabeledPoint(4, new Vector2(values.x, values.y), "1")); values.y -= 30f;
        }

        // Preset and accumulator are shown as the raw stored integers, so with base 0.1 an
        // accumulator of 25 means 2.5 seconds.
        int preset = LandSpace.ladderData.getWord(fileType, address, 1);
        labels.add(new LabeledPoint(4, new Vector2(values.x, values.y), ""+preset)); values.y -= 30f;

        int accum = LandSpace.ladderData.getWord(fileType, address, 0);
        labels.add(new LabeledPoint(4, new Vector2(values.x, values.y), ""+accum));

        return results;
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
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(fileType, address, tagIndex, " ", tagName, false, 0, (short)0);

        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;

        LandSpace.savedText = text;

        for(int r = 0, size = rungs.size; r < size; r++){
            LandSpace.savedRungs.add(rungs.get(r).toSave());
        }
    }

    @Override
    public void onDeselect(){
        int size = rungs.size;
        int rSize = LandSpace.savedRungs.size;
        setText(LandSpace.savedText);
        if(size > 0 && size == rSize){
            for(int r = 0; r < size; r++){
                rungs.get(r).loadSubBlocks(LandSpace.savedRungs.get(r).subBlockSaves);
            }
        }

        fileType = LandSpace.savedTypes.get(0);
        address = LandSpace.savedWords.get(0);
        tagIndex = LandSpace.savedBits.get(0);

        tagName = LandSpace.variableAddresses.get(0);

        clearSubBlocks();
    }

    @Override
    public Array<LabeledPoint> getSubBlocks(){
        // Comment mode shows only the comment text label; otherwise the element and value labels
        // are shown.
        return LandSpace.commentMode? simLabels : labels;
    }

    @Override
    public void clearSubBlocks(){
        for(int r = 0, size = rungs.size; r < size; r++){
            rungs.get(r).updateAll();
        }
    }
}
