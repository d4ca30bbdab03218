/*
 * Simulates a count-up counter and generates code for it, laid out as two rungs: rung 0 holds the
 * count contacts and rung 1 the reset contacts, each in columns 1 to 7, with columns 8 to 13 drawn
 * as the counter body and its outputs. Each frame, updateLayout powers the rails and calls
 * evaluateRungs to energize sprites for display. setScrollY performs the actual scan, reading and
 * writing the counter's data-table slot at address: word 0 is the accumulator, word 1 the preset,
 * bit 7 the last count-rung state, bit 5 set when accumulator reaches preset, and bit 4 set at the
 * maximum. describeValue writes an equivalent Arduino function into LandSpace's shared prototype
 * and function buffers and returns only the line that calls it. onSelect and onDeselect save and
 * restore the layout through LandSpace static fields, and the rungs and label arrays are created
 * in initLayout, which the other methods rely on.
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

public class CounterBlock extends SubBlockBase {

    /**
     * Set to 0 by setupCounter and initLayout and restored from savedBits in onDeselect; the
     * simulated count itself lives in data-table word 0, and this field only feeds
     * getSubBlockState, addRecord and emitAddressForBoards.
     */
    private int accumulator;

    /**
     * Text produced by formatAddress for the current address; recomputed whenever address changes
     * so the block label and column-0 name follow it.
     */
    private String tagName;
    /**
     * Index 0 is the count rung and index 1 the reset rung; most methods index both directly and
     * reach sub blocks 0 to 13, so there must be two rungs with at least fourteen sub blocks each.
     */
    public Array<RungLine> rungs;
    /**
     * Assigned only inside canPlaceElement, which updateLayout calls just before comparing hitY
     * against it, so the bound is 15 whenever a contact tool is selected.
     */
    private float hitRange;
    /**
     * Rebuilt on every containsPoint call and handed out by getSubBlocks when comment mode is off.
     */
    private Array<LabeledPoint> labels;
    /**
     * Holds the single wrapped comment label, rebuilt with labels in containsPoint and returned in
     * comment mode.
     */
    private Array<LabeledPoint> commentLabels;

    /**
     * COUNTER in every assignment here except onDeselect, which copies whatever is first in
     * savedTypes.
     */
    private LandSpace.TypeFile dataType;
    /**
     * Slot of this counter in the data table; 0 after initLayout and the truncated constantA after
     * setupCounter.
     */
    private int address;

    /**
     * Initialize everything.
     * @param region
     * @param start
     * @param end
     * @param index
     */
    public CounterBlock(TextureAtlas region, Vector2 start, Vector2 end, int index){
        // Nothing beyond the base constructor runs here; rungs and labels come from initLayout.
        super(region, start, end, index);
    }

    /**
     * Evaluates both rungs, energizes their elements and updates the done bit.
     */
    private void evaluateRungs(){
        // Both flags start true and are only ever cleared, so each column's energized state is the
        // AND of every contact from column 1 up to it; e.g. an inactive NO at column 2 leaves
        // column 1 lit and columns 2 to 7 dark.
        boolean enabled0 = true;
        boolean enabled1 = true;
        // Column 0 is the rail handled by setPowerFlow, and columns 8 to 13 are set by the helpers
        // after the loop, so only the contact columns are scanned here.
        for(int col = 1; col < 8; col++){
            // check condition on first rung
            switch (rungs.get(0).subBlocks.get(col).subObj){

                case NO:
                    if(!rungs.get(0).subBlocks.get(col).checkActiveNow()){
                        enabled0 = false;
                    }
                    break;
                case NC:
                    if(rungs.get(0).subBlocks.get(col).checkActiveNow()){
                        enabled0 = false;
                    }
                    break;
                case RISING:
                    boolean is_active = rungs.get(0).subBlocks.get(col).getActiveNow();
                    boolean was_active = rungs.get(0).subBlocks.get(col).checkActiveNow();

                    // Of the four combinations, only checkActiveNow true with getActiveNow false
                    // keeps the rung enabled at a RISING contact.
                    if((!was_active && is_active) || (was_active && is_active) || (!was_active && !is_active)){
                        enabled0 = false;
                    }

                    break;
                case FALLING:
                    is_active = rungs.get(0).subBlocks.get(col).getActiveNow();
                    was_active = rungs.get(0).subBlocks.get(col).checkActiveNow();

                    // Here only checkActiveNow false with getActiveNow true keeps the rung enabled
                    // at a FALLING contact.
                    if((was_active && !is_active) || (was_active && is_active) || (!was_active && !is_active)){
                        enabled0 = false;
                    }
                    break;
            }

            // check the condition on second rung
            switch (rungs.get(1).subBlocks.get(col).subObj){

                case NO:
                    if(!rungs.get(1).subBlocks.get(col).checkActiveNow()){
                        enabled1 = false;
                    }
                    break;
                case NC:
                    if(rungs.get(1).subBlocks.get(col).checkActiveNow()){
                        enabled1 = false;
                    }
                    break;
                case RISING:
                    boolean is_active = rungs.get(1).subBlocks.get(col).getActiveNow();
                    boolean was_active = rungs.get(1).subBlocks.get(col).checkActiveNow();

                    if((!was_active && is_active) || (was_active && is_active) || (!was_active && !is_active)){
                        enabled1 = false;
                    }

                    break;
                case FALLING:
                    is_active = rungs.get(1).subBlocks.get(col).getActiveNow();
                    was_active = rungs.get(1).subBlocks.get(col).checkActiveNow();

                    if((was_active && !is_active) || (was_active && is_active) || (!was_active && !is_active)){
                        enabled1 = false;
                    }
                    break;
            }

            // both rungs can be enabled simultaneously.

            rungs.get(0).subBlocks.get(col).setEnergized(enabled0);

            rungs.get(1).subBlocks.get(col).setEnergized(enabled1);
        }

        // Columns 8 to 11 of both rungs follow the count rung's final result.
        setSharedOutputs(enabled0);

        setRung1Outputs(enabled0);

        // Runs last so the output columns reflect the data-table values written by the most recent
        // setScrollY scan.
        updateDoneBit();
    }

    /**
     * Lights rung 0 columns 12 and 13 when word 0 is at least word 1; e.g. preset 5 with
     * accumulator 5 lights them, accumulator 4 does not.
     */
    private void updateDoneBit(){

        int preset = LandSpace.ladderData.getWord(dataType, address, 1);

        int accumulator = LandSpace.ladderData.getWord(dataType, address, 0);

        setRung0Outputs(accumulator >= preset);
    }

    /**
     * Configure the counter
     */
    private void setupCounter(){

        // Reconfigures the block from LandSpace.constantA and constantB, so those globals must
        // hold the chosen address and preset before column 0 is connected.
        dataType = LandSpace.TypeFile.COUNTER;

        // The float constant is truncated toward zero, so 3.9 gives address 3.
        address = (int)LandSpace.constantA;
        accumulator = 0;
        // Recomputed here because the address just changed.
        tagName = ArduinoCodeGen.formatAddress(dataType, address, 0, false);


        // selectedAddress must be set before each applyCommand call; the slot number is changed
        // between the two calls so each rung gets its own command.
        LandSpace.selectedAddress = address;
        LandSpace.selectedElement = 5;
        LandSpace.ladderData.lookup(4);

        // Run after the lookup so the reset on rung 0 uses the state set up for the first slot.
        rungs.get(0).resetSubBlock(13);


        LandSpace.selectedElement = 7;
        LandSpace.ladderData.lookup(4);

        // Second lookup's counterpart for rung 1.
        rungs.get(1).resetSubBlock(13);

        // apply a preset value
        int preset = (int)LandSpace.constantB;

        // Writes the preset into word 1, where setScrollY, updateDoneBit, getStart and
        // containsPoint read it back.
        LandSpace.ladderData.setWord(dataType, address, 1, preset);

        // Refreshes every rung so the new tag and preset show at once.
        clearSubBlocks();

    }

    /**
     * Linear scan using Vector3.equals, which compares all three components exactly; returns true
     * for an empty array and false once any entry matches, the remaining entries being checked
     * without changing the result.
     */
    private boolean isUnique(Array<Vector3> vectors, Vector3 target){

        boolean to_return = true;

        int len = vectors.size;


        if(len > 0){

            for(int i = 0; i < len; i++){

                if(target.equals(vectors.get(i))) {

                    to_return = false;

                }


            }
        }

        return to_return;
    }

    /**
     * Sets column 0 of every rung, the rail that feeds the contacts; an empty rung array makes
     * this a no-op.
     */
    private void setPowerFlow(boolean enabled){
        int length = rungs.size;

        if(length > 0){

            for(int i = 0; i < length; i++){

                rungs.get(i).subBlocks.get(0).setEnergized(enabled);

            }

        }
    }

    /**
     * Columns 8 to 11 inclusive, on both rungs.
     */
    private void setSharedOutputs(boolean enabled){

        for(int col = 8; col < 12; col++){
            rungs.get(0).subBlocks.get(col).setEnergized(enabled);
            rungs.get(1).subBlocks.get(col).setEnergized(enabled);
        }
    }

    /**
     * Columns 12 and 13 of rung 0 only.
     */
    private void setRung0Outputs(boolean enabled){
        for(int col = 12; col <= 13; col++){
            rungs.get(0).subBlocks.get(col).setEnergized(enabled);
        }
    }

    /**
     * Columns 12 and 13 of rung 1 only.
     */
    private void setRung1Outputs(boolean enabled){
        for(int col = 12; col <= 13; col++){
            rungs.get(1).subBlocks.get(col).setEnergized(enabled);
        }
    }

    /**
     * @return Whether the selected element type is a contact that can be placed here.
     */
    public boolean canPlaceElement(){
        // Only the four contact tools return true, and as a side effect they set hitRange to 15;
        // any other tool leaves hitRange unchanged.
        boolean to_return = false;

        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                hitRange = 15.0f;
                to_return = true;
                break;
        }

        return to_return;
    }

    /**
     * Generate code for the referred Data Table.
     */
    @Override
    public String describeValue(int index, int rung, float x) {

        // Builds a complete C function named ctuR<index>r<rung> in sx, e.g. index 2 and rung 0
        // give ctuR2r0, sends its prototype to prototypeCode and its body to functionCode, and
        // returns only the guarded call held in sf.
        StringBuilder condition0 = new StringBuilder();
        StringBuilder condition1 = new StringBuilder();

        StringBuilder sx = new StringBuilder();
        StringBuilder sf = new StringBuilder();

        // Each entry is (file or slot code, column, row); basic_names gains a name exactly when
        // this array gains an entry, so the same index in both refers to the same variable.
        Array<Vector3> variables = new Array<>();

        Array<String> basic_names = new Array<>();

        // Receives one line per rung, lineState first and lineState2 second, for a total of two.
        Array<String> rung_states = new Array<>();

        String result = new String();


        // general purpose builder.

        // build a function to handle this counter.

        switch (LandSpace.targetLanguage){
            case ARDUINO:
                // Only the ARDUINO target writes the function header and prototype.
                sx.append("void ctuR" + index + "r" + rung + "(){");
                LandSpace.prototypeCode.c("void ctuR" + index +"r" + rung + "();");
                LandSpace.prototypeCode.c("\n");

                // The call is emitted under if(!inJump), so the counter function is skipped while
                // a jump is active.
                sf.append("\t");
                sf.append("if(!inJump)");
                sf.append("\n");
                sf.append("\t");
                sf.append("\t");
                sf.append("\t");
                sf.append("ctuR" + index +"r" + rung + "();");
                break;
        }

        sx.append(" \n");

        sx.append(" \n");

        // check status of elements and store appropriate information in StringBuilder.

        for(int col = 1; col < 8; col++){

            // check row 0
            boolean valid = false;

            // Only contact cells contribute to the condition; every other sub-block type is
            // skipped.
            switch (rungs.get(0).subBlocks.get(col).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    valid = true;
                    break;
                default:
                    valid = false;
                    break;
            }

            if(valid){
                LandSpace.TypeFile fileType = rungs.get(0).subBlocks.get(col).fileType;
                char fileLetter = LadderLogic.toFileLetter(fileType);
                // The file code becomes the first getBitWord argument and the dedupe key for plain
                // contacts.
                int varType = LadderLogic.toFileCode(fileType);

                int col0 = rungs.get(0).subBlocks.get(col).column;
                int row0 = rungs.get(0).subBlocks.get(col).row;

                boolean found;

                switch (rungs.get(0).subBlocks.get(col).subObj){
                    case NO:
                        // isUnique returns true when the triple is not yet present, so found means
                        // this is the first use and a declaration is needed.
                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        // The variable name is the file letter followed by column, "_" and row, e.g.
                        // letter L with column 3 and row 2 gives L3_2.
                        String variableName = fileLetter + String.valueOf(col0) + "_" + row0;

                        if(found){
                            basic_names.add(variableName);
                        }

                        // Contacts are joined with " &", so two NO contacts L3_2 and L4_2 give "
                        // L3_2 & L4_2".
                        if(condition0.length() > 0)
                            condition0.append(" &");

                        condition0.append(" " +variableName);

                        break;
                    case NC:

                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        variableName = fileLetter + String.valueOf(col0) + "_" + row0;

                        if(found){
                            basic_names.add(variableName);
                        }

                        if(condition0.length() > 0)
                            condition0.append(" &");

                        // NC contacts use the same variable as NO, negated with "!".
                        condition0.append(" !" + variableName);

                        break;
                    case RISING:
                        // Edge contacts swap in the slot code from getSlotCode, so an edge
                        // variable is declared separately from a plain contact at the same column
                        // and row.
                        varType = LadderLogic.getSlotCode(varType, true);

                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        // The suffix rs keeps rising-edge names apart, e.g. L3_2rs.
                        variableName = fileLetter + String.valueOf(col0) + "_" + row0 + "rs";

                        if(found){
                            basic_names.add(variableName);
                        }

                        if(condition0.length() > 0)
                            condition0.append(" &");

                        condition0.append(" " + variableName);

                        break;
                    case FALLING:
                        // The false flag picks the falling-edge slot code.
                        varType = LadderLogic.getSlotCode(varType, false);
                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        // The suffix fl marks falling-edge names, e.g. L3_2fl.
                        variableName = fileLetter + String.valueOf(col0) + "_" + row0 + "fl";

                        if(found){
                            basic_names.add(variableName);
                        }

                        if(condition0.length() > 0)
                            condition0.append(" &");

                        condition0.append(" " +variableName);

                        break;
                }

            }

            // check row 1
            valid = false;

            // Same handling as rung 0 but into condition1; variables is shared, so a contact used
            // on both rungs is declared only once.
            switch (rungs.get(1).subBlocks.get(col).subObj){
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    valid = true;
                    break;
                default:
                    valid = false;
                    break;
            }

            if(valid){
                LandSpace.TypeFile fileType = rungs.get(1).subBlocks.get(col).fileType;
                char fileLetter = LadderLogic.toFileLetter(fileType);
                int varType = LadderLogic.toFileCode(fileType);

                int col0 = rungs.get(1).subBlocks.get(col).column;
                int row0 = rungs.get(1).subBlocks.get(col).row;

                boolean found;

                switch (rungs.get(1).subBlocks.get(col).subObj){
                    case NO:
                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        String variableName = fileLetter + String.valueOf(col0) + "_" + row0;

                        if(found){
                            basic_names.add(variableName);
                        }

                        if(condition1.length() > 0)
                            condition1.append(" &");

                        condition1.append(" " +variableName);

                        break;
                    case NC:

                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        variableName = fileLetter + String.valueOf(col0) + "_" + row0;

                        if(found){
                            basic_names.add(variableName);
                        }

                        if(condition1.length() > 0)
                            condition1.append(" &");

                        condition1.append(" !" +variableName);

                        break;
                    case RISING:
                        varType = LadderLogic.getSlotCode(varType, true);

                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        variableName = fileLetter + String.valueOf(col0) + "_" + row0 + "rs";

                        if(found){
                            basic_names.add(variableName);
                        }

                        if(condition1.length() > 0)
                            condition1.append(" &");

                        condition1.append(" " + variableName);

                        break;
                    case FALLING:
                        varType = LadderLogic.getSlotCode(varType, false);
                        found =  isUnique(variables, new Vector3(varType, col0, row0));

                        if(found){
                            variables.add(new Vector3(varType, col0, row0));
                        }

                        variableName = fileLetter + String.valueOf(col0) + "_" + row0 + "fl";

                        if(found){
                            basic_names.add(variableName);
                        }

                        if(condition1.length() > 0)
                            condition1.append(" &");

                        condition1.append(" " +variableName);

                        break;
                }

            }
        }

        // each condition gets added to an array.

        if(condition0.length() > 0){
            // create output appropriate to the language.
            switch (LandSpace.targetLanguage){

                case ARDUINO:
                    // Wraps the count rung's terms into a C declaration, e.g. "bool lineState =
                    // L3_2;".
                    condition0.insert(0, "bool lineState = ");
                    condition0.append(";");
                    break;
            }

            rung_states.add(condition0.toString());
        }else{
            // create default true output for each output, as appropriate

            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    // A rung with no contacts counts as always closed.
                    condition0.append("bool lineState = true;");
                    break;
            }

            rung_states.add(condition0.toString());
        }

        if(condition1.length() > 0){
            // create output appropriate to the language.
            switch (LandSpace.targetLanguage){

                case ARDUINO:
                    // The reset rung gets lineState2 so both lines can be declared in the same
                    // function.
                    condition1.insert(0, "bool lineState2 = ");
                    condition1.append(";");
                    break;
            }

            rung_states.add(condition1.toString());
        }else{
            // create default true output for each output, as appropriate

            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    // An empty reset rung becomes lineState2 = true, which resets the count on
                    // every call.
                    condition1.append("bool lineState2 = true;");
                    break;
            }

            rung_states.add(condition1.toString());
        }

        // print the variable declarations.

        int length = variables.size;

        if(length > 0){
            for(int i = 0; i < length; i++){

                // The components were stored from ints, so the casts give back the same codes,
                // columns and rows.
                int x_pos = (int)variables.get(i).x;
                int y_pos = (int)variables.get(i).y;
                int z_pos = (int)variables.get(i).z;

                sx.append("\t");

                switch(LandSpace.targetLanguage){
                    case ARDUINO:
                        // Each variable is read from the data table as getBitWord(code, column,
                        // row) before the rung lines use it.
                        sx.append("bool " + basic_names.get(i) + " = getBitWord(" + x_pos + ", " + y_pos + ", " + z_pos + ");");
                        break;
                    case MICROPYTHON:
                        // The MICROPYTHON form omits the type and the semicolon.
                        sx.append(basic_names.get(i) + " = getBitWord(" + x_pos + ", " + y_pos + ", " + z_pos + ")");
                        break;
                }

                sx.append("\n");
            }
        }

        // print the rung declarations.

        length = rung_states.size;

        if(length > 0){
            // Rung lines follow the declarations because they use those variables.
            for(int i = 0; i < length; i++){

                sx.append("\t");

                sx.append(rung_states.get(i));

                sx.append("\n");
            }
        }

        // 1. if !q0 && lineState0[, if(q1 && lineState1] then increment counter

        switch(LandSpace.targetLanguage){
            case ARDUINO:
                sx.append("\n");

                // Bit 7 holds lineState from the previous call, so the count only advances when
                // lineState goes from false to true.
                sx.append("\tif(!" + ArduinoCodeGen.variableExpression(dataType, address, 7, false, true, false) + " && lineState) {\n");

                // 32767 is the largest 16-bit signed value, so the count stops there instead of
                // wrapping.
                sx.append("\t\tif(" + ArduinoCodeGen.variableExpression(dataType, address, 0, false, true, false)
                + " != 32767)\n");

                sx.append("\t\t\t" + ArduinoCodeGen.variableExpression(dataType, address, 0, false, true, false) + "++;\n");

                sx.append("\t}\n");

                // if lineState1 then reset counter

                sx.append("\n");

                // Emitted after the increment, so a call where both lines are true ends with the
                // accumulator at 0.
                sx.append("\tif(lineState2)\n");

                sx.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, address, 0, false, true, false) + " = 0;\n");

                // check if at max

                sx.append("\n");

                // Bit 4 is set while the accumulator sits at 32767 and cleared otherwise.
                sx.append("\tif(" + ArduinoCodeGen.variableExpression(dataType, address, 0, false, true, false) + " == 32767)\n");

                sx.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, address, 4, false, true, false) + " = true;\n");

                sx.append("\telse\n");
                sx.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, address, 4, false, true, false) + " = false;\n");

                // check if done

                sx.append("\n");
                // Bit 5 compares word 0 with word 1; e.g. preset 10 and accumulator 10 set it, 9
                // clears it.
                sx.append("\tif(" + ArduinoCodeGen.variableExpression(dataType, address, 0, false, true, false) + " >= "
                 + ArduinoCodeGen.variableExpression(dataType, address, 1, false, true, false) + ")\n");

                sx.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, address, 5, false, true, false) + " = true;\n");

                sx.append("\telse\n");

                sx.append("\t\t" + ArduinoCodeGen.variableExpression(dataType, address, 5, false, true, false) + " = false;\n");

                // save the en upstream status.

                sx.append("\n");

                // Written last so the next call's edge test sees this call's lineState.
                sx.append("\t" + ArduinoCodeGen.variableExpression(dataType, address, 7, false, true, false)  + " = lineState;\n");
                sx.append("}\n");
                break;
        }

        // The body is appended to the shared function buffer, followed by two spacer lines.
        LandSpace.functionCode.c(sx.toString());

        LandSpace.functionCode.c(" \n");

        LandSpace.functionCode.c(" \n");

        // emit function call for whatever we are connected to

        return sf.toString();

    }

    /**
     *
     * @param row used to find type of data table
     * @param col used to find type of data table
     * @param entry
     */
    @Override
    public String formatLabel(int row, int col, int entry) {

        // return the appropriate info for the element at the passed-in index.

        if(col == 0){
            // Column 0 is the counter itself, so it is named by its tag rather than by a rung
            // element.
            return tagName;
        }else{

            // Any other column takes its name from the sub block on the given rung.
            return rungs.get(row).getNameTag(col);
        }

    }

    @Override
    public void updateLayout(float y, boolean add, float hitY, float xx, int index, boolean simulating){

        // simulate only if run mode is engaged.
        if(simulating) {
            // When simulating outside SIMULATION mode the rails go dark; when simulating is false,
            // power is left untouched.
            if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {

                // turn on the power flow, then evaluate the rungs to see if it resets or increments.
                setPowerFlow(true);

                // Runs after the rails are powered so column 0 is already energized when the rungs
                // are evaluated.
                evaluateRungs();

            } else {
                setPowerFlow(false);
            }
        }
        // Every rung is reset on each call, after any evaluation.
        for (RungLine temp:rungs) {
            temp.resetSubBlocks();
        }

        if(LandSpace.editAction.equals(LandSpace.EditAction.ADD)) {
            // keep track of the previous edit action.
            LandSpace.postEditAction = LandSpace.editAction;

            // canPlaceElement also sets hitRange, so it must run before the hitY bound below.
            if (canPlaceElement()) {

                // The click must be vertically between 0.6 and hitRange, with add set and
                // placement unlocked.
                if(add && !LandSpace.placementLocked && hitY < hitRange && hitY > 0.6f) {
                    // The value from indexAtY selects the sub block and the value from
                    // subBlockIndexAt selects the rung in the lookups below.
                    int row = indexAtY(hitY);
                    // get the column
                    int column = subBlockIndexAt(xx);

                    // Only an empty cell accepts a new element.
                    if (row > -1 && column > -1 && rungs.get(column).subBlocks.get(row).getSubObj().equals(LandSpace.SubObj.NOTHING)) {
                        if (rungs.get(column).subBlocks.get(row).getLineObj().equals(LandSpace.SubLineObj.LINE))
                        {
                            // A new contact starts as an INPUT at column 0, row 0, with the
                            // selected tool as its type.
                            rungs.get(column).subBlocks.get(row).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT, 0, 0, true);
                            LandSpace.placedTool = LandSpace.selectedTool;
                            LandSpace.selectedLine = index;
                            LandSpace.placedLine = column;
                            LandSpace.placedColumn = row;
                        }

                        // reset the element edit action.
                        LandSpace.editAction = LandSpace.EditAction.IDLE;
                        // The edit ends and a relayout is requested for any empty cell that was
                        // hit, even when nothing was placed because the cell was not a line
                        // segment.
                        LandSpace.layoutChanged = true;
                    }
                }
            }
        }
    }

    /**
     * Column 0 applies a pending reset or sets up the counter; other columns go to the target rung.
     */
    @Override
    public void isConnectable(int row, int column){

        // A pending comment takes priority: it is consumed and applied as text, and setupCounter
        // does not run on that call.
        if(column == 0){

            if(LandSpace.commentPending){
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            }else{
                // Otherwise the counter is rebuilt from the LandSpace constants.
                setupCounter();
            }

        }else {

            // forward to the target rung.
            rungs.get(row).resetSubBlock(column);
        }

    }

    /**
     * Draw all the elements in the soft PLC network
     * @param batch
     */
    @Override
    public void draw(Batch batch){

        for(int i = 0; i < rungs.size; i++) {

            for (LadderElementSprite sprite : rungs.get(i).subBlocks) {
                // Sprites are drawn rung by rung, rung 0 first.
                sprite.draw(batch);
            }

        }

        if(LandSpace.commentMode) {
            // Drawn after the rungs so the comment background sits on top of them.
            commentBackground.draw(batch);
        }

    }

    /**
     * Move to a new location.
     * @param start
     * @param end
     * @param siblingIndex
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int siblingIndex){
        startPosition = start;

        endPosition = end;

        // Stores the new sibling index the block was given.
        baseIndex = siblingIndex;

        int length = rungs.size;

        if(length > 0){
            for(int i = 0; i < length; i++){
                // Each rung is placed using its own index in this block, not the sibling index.
                rungs.get(i).reposition(start, end, i);
            }
        }

        // The comment background spans the same range, shifted right by one scaleFactor.
        commentBackground.setPositions(new Vector2(start.x + LandSpace.scaleFactor * 1f, start.y), new Vector2(end.x + LandSpace.scaleFactor * 1f, end.y));
    }

    /**
     * Not for this block!
     * @param index
     * @return
     */
    @Override
    public boolean resetSubBlock(int index){
        // Always returns false and changes nothing.
        return false;
    }

    /**
     * Gets the associated value for the requested element.
     * @param index Specifies which value we need to read
     * @return A value from the data table
     */
    @Override
    public float getStart(int index) {
        // Index 0 gives the address and index 1 the preset from word 1; any other index gives 0.
        float to_return = 0f;

        switch (index){

            case 0:
                // get address.
                to_return = address;
                break;
            case 1:
                // get preset.

                to_return = LandSpace.ladderData.getWord(dataType, address, 1);
                break;
        }

        return to_return;
    }


    /**
     * Returns the file code of the data type for column 0, else the word of the rung's element.
     * @param type
     * @param index
     * @return
     */
    @Override
    public int findSubBlock(int type, int index, int wordNumber){

        // Index 0 reports the counter's file code; otherwise type picks the rung and index the
        // word within it.
        int to_return = 0;

        if(index == 0){
            // we return the data type
            to_return = LadderLogic.toFileCode(dataType);
        }else{

            to_return = rungs.get(type).getWord(index);
        }

        return to_return;
    }

    /**
     * Runs one scan of the counter against the data table.
     * @param startY
     */
    @Override
    public void setScrollY(float startY) {

        // read out input table and logic, process the counter.

        if (!LandSpace.simulationPaused) {
            // status tracks the reset rung and status0 the count rung; both start true, so a rung
            // without contacts counts as closed. Unlike evaluateRungs, this uses the cached active
            // state.
            boolean status = true;
            boolean status0 = true;
            // check all the horizontal indexes for completeness.
            for (int col = 1; col < 8; col++) {
                // check condition on first rung
                switch (rungs.get(0).subBlocks.get(col).subObj) {

                    case NO:
                        if (!rungs.get(0).subBlocks.get(col).checkActiveCached()) {
                            status0 = false;
                        }
                        break;
                    case NC:
                        if (rungs.get(0).subBlocks.get(col).checkActiveCached()) {
                            status0 = false;
                        }
                        break;
                    case RISING:
                        boolean is_active = rungs.get(0).subBlocks.get(col).getActiveCached();
                        boolean was_active = rungs.get(0).subBlocks.get(col).checkActiveCached();

                        // As in evaluateRungs, only checkActiveCached true with getActiveCached
                        // false keeps a RISING contact passing.
                        if ((!was_active && is_active) || (was_active && is_active) || (!was_active && !is_active)) {
                            status0 = false;
                        }

                        break;
                    case FALLING:
                        is_active = rungs.get(0).subBlocks.get(col).getActiveCached();
                        was_active = rungs.get(0).subBlocks.get(col).checkActiveCached();

                        // Only checkActiveCached false with getActiveCached true keeps a FALLING
                        // contact passing.
                        if ((was_active && !is_active) || (was_active && is_active) || (!was_active && !is_active)) {
                            status0 = false;
                        }
                        break;
                }

                // check the status on the rung below.
                switch (rungs.get(1).subBlocks.get(col).subObj) {

                    case NO:
                        if (!rungs.get(1).subBlocks.get(col).checkActiveCached()) {
                            status = false;
                        }
                        break;
                    case NC:
                        if (rungs.get(1).subBlocks.get(col).checkActiveCached()) {
                            status = false;
                        }
                        break;
                    case RISING:
                        boolean is_active = rungs.get(1).subBlocks.get(col).getActiveCached();
                        boolean was_active = rungs.get(1).subBlocks.get(col).checkActiveCached();

                        if ((!was_active && is_active) || (was_active && is_active) || (!was_active && !is_active)) {
                            status = false;
                        }

                        break;
                    case FALLING:
                        is_active = rungs.get(1).subBlocks.get(col).getActiveCached();
                        was_active = rungs.get(1).subBlocks.get(col).checkActiveCached();

                        if ((was_active && !is_active) || (was_active && is_active) || (!was_active && !is_active)) {
                            status = false;
                        }
                        break;
                }
            }

            // will only enable counting when the rising edge is received.

            /// 1. update variables for current / preset comparisons.

            boolean is_done_bit_on = LandSpace.ladderData.getBit(dataType, address, 7);

            // Bit 7 holds status0 from the previous scan, written below. E.g. scan 1 with status0
            // true and bit 7 false counts 0 to 1, scan 2 still true does not count, scan 3 false
            // clears bit 7, and scan 4 true counts to 2.
            int preset = LandSpace.ladderData.getWord(dataType, address, 1);

            int current_value = LandSpace.ladderData.getWord(dataType, address, 0);

            if(!is_done_bit_on){
                if(status0){
                    // The increment stops at 32767 instead of overflowing.
                    if(current_value != 32767)
                        current_value++;
                }
            }

            // Reset is applied after the increment, so it wins when both rungs are closed.
            if(status){
                current_value = 0;
            }

            // Bit 4 flags a count pinned at 32767.
            if(current_value == 32767){
                LandSpace.ladderData.setBit(dataType, address, 4, true);
            }else {
                LandSpace.ladderData.setBit(dataType, address, 4, false);
            }

            // With preset 3, a count of 3 or more sets this; a preset of 0 sets it even at a count
            // of 0.
            boolean enabled = current_value >= preset;

            // Stores this scan's count-rung state for the next scan's edge test.
            LandSpace.ladderData.setBit(dataType, address, 7, status0);

            LandSpace.ladderData.setBit(dataType, address, 5, enabled);

            // The whole update is skipped while paused, leaving the data table unchanged.
            LandSpace.ladderData.setWord(dataType, address, 0, current_value);

        }
    }

    /**
     * @param x
     * @param y
     */
    @Override
    public void toggleSubBlock(int x, int y) {

    }

    /**
     *
     * @param row
     * @param col
     * @param value
     */
    @Override
    public void setSubBlockValue(int row, int col, float value) {

        // Registers the address of every contact in columns 1 to 7 of both rungs, passing row and
        // col through unchanged.
        for(int col0 = 1; col0 < 8; col0++) {

            // we look at the first two rungs.

            // check condition on first rung
            switch (rungs.get(0).subBlocks.get(col0).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(0).subBlocks.get(col0).fileType, rungs.get(0).subBlocks.get(col0).column,
                            rungs.get(0).subBlocks.get(col0).row, true, row, col);
                    break;
                default:
                    break;
            }

            // check the condition on second rung
            switch (rungs.get(1).subBlocks.get(col0).subObj) {

                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(rungs.get(1).subBlocks.get(col0).fileType, rungs.get(1).subBlocks.get(col0).column,
                            rungs.get(1).subBlocks.get(col0).row, true, row, col);
                    break;

            }

        }

        // The counter's own address is registered last with the flag false, using the accumulator
        // field.
        ArduinoCodeGen.emitAddressForBoards(dataType, address, accumulator, false, row, col);
    }

    /**
     * Used to return the appropriate bit in a data table.
     * @param row
     * @param col
     * @param value
     * @return
     */
    @Override
    public int countSubBlocks(int row, int col, int value) {

        // Column 0 reports the address; other columns defer to the rung's bit for that column.
        int to_return = 0;

        if(col == 0){
            // return the word
            to_return = address;
        }else{
            to_return = rungs.get(row).getBit(col);
        }

        return to_return;
    }

    /**
     * @param indexX
     * @param indexY
     */
    @Override
    public void removeSubBlock(int indexX, int indexY) {

        // Forwards to activateSubBlock on rung indexX for sub block indexY.
        rungs.get(indexX).activateSubBlock(indexY);

    }

    /**
     * @param row
     * @param col
     */
    @Override
    public void clearSubBlock(int row, int col) {

    }

    /**
     * Gets value of the requested element.
     * @param row
     * @param col
     * @param bit
     * @return
     */
    @Override
    public int getSubBlockState(int row, int col, int bit) {

        int to_return = 0;

        switch (col){
            case 0:
                // Column 0 returns the accumulator field, not data-table word 0, so it does not
                // follow the simulated count.
                to_return = accumulator;

                break;
            default:

                // Other columns report whether that rung element is enabled.
                to_return = rungs.get(row).getBitEnabled(col);
                break;
        }

        return to_return;
    }

    @Override
    public Vector2 getPointAt(float xx, float yy){

        // (-1, -1) means nothing was hit; otherwise x is the rung index and y the sub-block index.
        Vector2 vec0 = new Vector2(-1f, -1f);

        int len = rungs.size;

        if(len > 0){

            float index;

            for(int col = 0; col < len; col++){

                index = rungs.get(col).indexContaining(xx, yy);

                // The first rung that contains the point wins, so rung 0 takes precedence where
                // rungs overlap; -1 is treated as a miss.
                if(index != -1f){
                    // we clicked the sprite, stop looking
                    vec0.x = col;
                    vec0.y = index;
                    return vec0;

                }

            }

            // No rung contained the point.
            return vec0;

        }else{
            return vec0;
        }

    }

    @Override
    public Vector2 getCornerPoint(float xx, float yy){
        // Like getPointAt, but uses indexNear and may change LandSpace.selectedObj as a side
        // effect.
        Vector2 vec0 = new Vector2(-1f, -1f);

        int len = rungs.size;

        if(len > 0){

            float index;

            for(int col = 0; col < len; col++){

                index = rungs.get(col).indexNear(xx, yy);

                if(index != -1f){
                    // we clicked the sprite, stop looking
                    vec0.x = col;
                    vec0.y = index;

                    // Only a hit on rung 0 turns a selected rung-level or coil-type object into a
                    // whole-rung selection.
                    if(col == 0){
                        // if the object we targeted is a coil, select the rung instead.
                        switch (LandSpace.selectedObj){

                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                            default:
                                // do nothing
                                break;
                        }
                    }

                    return vec0;

                }

            }

            return vec0;

        }else{
            return vec0;
        }
    }

    /**
     * Builds the labels and returns whether a rung contains the point.
     * @param xx
     * @param yy
     * @return
     */
    @Override
    public boolean containsPoint(float xx, float yy){

        // Both label arrays are rebuilt on every call; the return value reflects only whether a
        // rung collected hits, and the block labels are added either way.
        boolean to_return = false;

        commentLabels.clear();

        // The comment is drawn as a C block comment, positioned relative to the comment
        // background.
        commentLabels.add(new LabeledPoint(6, ArduinoCodeGen.toScreenPosition(xx, yy, commentBackground.getPosition()), "/* " + wrappedText + " */"));

        labels.clear();

        int length = rungs.size;

        if(length > 0){

            for(int i = 0; i < length; i++){

                if(rungs.get(i).collectHits(xx, yy)){
                    to_return = true;
                    // Hit labels from each rung come before the fixed block labels.
                    labels.addAll(rungs.get(i).getHits());
                }

            }

        }

        // The point is fetched afresh for each group because the previous group shifted vec0 in
        // place.
        Vector2 vec0 = rungs.get(0).getPoint(9, xx, yy);

        vec0.x -= 2f;

        vec0.y -= 5f;

        labels.add(new LabeledPoint(0, new Vector2(vec0.x, vec0.y), "CTU"));

        vec0 = rungs.get(0).getPoint(9, xx, yy);

        // Title rows start at the column 9 point offset by (-44, -40) and then step down 35, 30
        // and 30, giving y offsets -40, -75, -105 and -135.
        vec0.x -= 44f;

        vec0.y -= 40f;

        labels.add(new LabeledPoint(3, new Vector2(vec0.x, vec0.y), "Count Up"));

        vec0.y -= 35f;

        labels.add(new LabeledPoint(3, new Vector2(vec0.x, vec0.y), "Counter"));

        vec0.y -= 30f;

        // add preset

        labels.add(new LabeledPoint(3, new Vector2(vec0.x, vec0.y), "Preset"));

        vec0.y -= 30f;

        // add accumulator

        labels.add(new LabeledPoint(3, new Vector2(vec0.x, vec0.y), "Accum"));

        // CU and RESET are placed from the column 8 point, 120 apart vertically, to mark the two
        // rung inputs.
        vec0 = rungs.get(0).getPoint(8, xx, yy);

        vec0.x -= 38f;

        vec0.y -= 45;

        labels.add(new LabeledPoint(5, new Vector2(vec0.x, vec0.y), "CU"));

        vec0.y -= 120f;

        labels.add(new LabeledPoint(5, new Vector2(vec0.x, vec0.y), "RESET"));

        vec0 = rungs.get(0).getPoint(11, xx, yy);

        vec0.x += 30f;

        // Value rows sit at y offsets -75, -105 and -135 from the column 11 point, matching the
        // Counter, Preset and Accum titles when both points share a y.
        vec0.y -= 75f;

        // get counter name
        String name = tagName;

        labels.add(new LabeledPoint(4, new Vector2(vec0.x, vec0.y), name));

        vec0.y -= 30f;

        // check counter preset

        int value = LandSpace.ladderData.getWord(dataType, address, 1);

        // The preset and accumulator are read live from the data table, so the labels show the
        // last scan's values.
        labels.add(new LabeledPoint(4, new Vector2(vec0.x, vec0.y), value + ""));

        vec0.y -= 30f;

        // check accum

        value = LandSpace.ladderData.getWord(dataType, address, 0);

        labels.add(new LabeledPoint(4, new Vector2(vec0.x, vec0.y), value + ""));

        return to_return;

    }

    /**
     * Creates the count rung and the reset rung.
     */
    @Override
    protected void initLayout(){

        // Creates the two rungs and the label arrays; every other method depends on them existing.
        rungs = new Array<>();

        // Rung 0 is built with the current subBlockCount; the count is then set to 1 for rung 1
        // and ends at 2.
        rungs.add(new RungLine(true, false, startPosition, endPosition, subBlockCount, region, true, true, true));

        subBlockCount = 1;
        // add comment
        rungs.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);

        rungs.add(new RungLine(false, true, startPosition, endPosition, subBlockCount, region, true, true, true));

        subBlockCount++;

        blockType = LandSpace.SubObj.CTU;

        lineStyle = LandSpace.Direction.RIGHT;

        labels = new Array<>();

        commentLabels = new Array<>();

        // setup counter status and current values.

        dataType = LandSpace.TypeFile.COUNTER;

        // The counter starts at slot 0 until setupCounter or onDeselect changes it.
        address = 0;

        accumulator = 0;
        tagName = ArduinoCodeGen.formatAddress(dataType, address, 0, false);

        text = "";

        // The wrapped form is what containsPoint shows in the comment label.
        wrappedText = ArduinoCodeGen.wrapLine(text);

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isEditable(){
        // Always reports false.
        return false;
    }

    /**
     * Readies the Data Tables, and re-configures them.
     */
    @Override
    public void onSelect() {

        // The code-generation records are cleared so this counter's record is the only one.
        ArduinoCodeGen.clearRecords();

        ArduinoCodeGen.addRecord(dataType, address, accumulator, " ", tagName, false, 0f, (short) 0);

        // save everything we have, and the current state of the sprite.

        LandSpace.savedStart = startPosition;

        LandSpace.savedEnd = endPosition;

        LandSpace.savedIndex = baseIndex;

        // update values for the temporary sprite

        LandSpace.savedText = text;

        // go in rung order, store EVERYTHING

        int length = rungs.size;

        // savedRungs is only appended to here, and onDeselect restores rungs only when its size
        // equals rungs.size, so it must be empty before this call.
        if(length > 0){

            for(int i = 0; i < length; i++){
                LandSpace.savedRungs.add(rungs.get(i).toSave());
            }

        }

    }

    /**
     * Restores the saved configuration of this block.
     */
    @Override
    public void onDeselect() {

        // update the appropriate config values then reinitialize the sub blocks.

        int count = rungs.size;
        int temp = LandSpace.savedRungs.size;

        // Text is restored unconditionally, before the rung check.
        setText(LandSpace.savedText);

        // Rungs are reloaded only when the saved count matches exactly; otherwise they keep their
        // current contents.
        if(count > 0 && count == temp){

            for(int i = 0; i < count; i++){

                rungs.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);

            }

        }

        // Index 0 of savedTypes, savedWords, savedBits and variableAddresses is read without a
        // size check, so each list must hold at least one entry.
        dataType = LandSpace.savedTypes.get(0);

        address = LandSpace.savedWords.get(0);

        accumulator = LandSpace.savedBits.get(0);

        tagName = LandSpace.variableAddresses.get(0);

        // Refreshes every rung after the restore.
        clearSubBlocks();
    }

    /**
     * @return The comment labels when comments are visible, else the block labels.
     */
    @Override
    public Array<LabeledPoint> getSubBlocks(){
        return LandSpace.commentMode ? commentLabels : labels;
    }

    @Override
    public void clearSubBlocks(){

        // Calls updateAll on every rung; an empty rung array does nothing.
        int len = rungs.size;

        if(len > 0){
            for(int i = 0; i < len; i++){
                rungs.get(i).updateAll();
            }
        }

    }

}
