/*
 * A ladder-rung block that compares two values and writes the result of A <= B into one output
 * bit, where B is either another data address or a float literal. The comparison only runs when
 * the enable contacts at sub-blocks 1 and 2 of the first RungLine pass. During simulation,
 * updateLayout drives the rung inputs and calls solveRung, which lights the middle and output
 * sprites; setScrollY does the real write into LandSpace.ladderData. Operands arrive through
 * static LandSpace fields: loadOperands reads them from the dialog, and onSelect and onDeselect
 * hand them over through record slots 0, 1 and 2 for output, A and B. describeValue appends
 * Arduino function text to LandSpace.functionCode and prototypeCode and returns the statement that
 * calls it.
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

public class LessEqualBlock extends SubBlockBase {

    public Array<RungLine> segments;
    /**
     * Starts at 0 and becomes 15 only inside canPlaceContact. updateLayout calls canPlaceContact
     * before it tests x < placeLimit, so the test always sees 15.
     */
    private float placeLimit;
    /**
     * Hover labels that containsPoint rebuilds on every call; getSubBlocks returns this list
     * outside comment mode.
     */
    private Array<com.dravavel.plcladdersimulator2.draw.LabeledPoint> drawList;
    /**
     * Holds only the comment text label, which is shown while LandSpace.commentMode is set.
     */
    private Array<com.dravavel.plcladdersimulator2.draw.LabeledPoint> editorList;

    /**
     * Operand A, given as file type, word index and bit, and read through ladderData.readValue.
     */
    private LandSpace.TypeFile sourceAType;
    private int sourceAIndex;
    private int sourceABit;
    /**
     * Operand B's address. It is ignored in the comparison while useLiteralB is true, but it keeps
     * its last values, and onSelect still records them.
     */
    private LandSpace.TypeFile sourceBType;
    private int sourceBIndex;
    private int sourceBBit;
    /**
     * When true, B is the constant literalB instead of a data address.
     */
    private boolean useLiteralB;
    private float literalB;

    /**
     * The labels are formatted address text or, for timer, counter, control and system files, the
     * dialog label. The names are user tags and are empty when ladderData has no tag; every
     * display prefers a non-empty name.
     */
    private String sourceALabel;
    private String sourceBLabel;
    private String sourceAName;
    private String sourceBName;

    /**
     * The bit that receives the comparison result. It defaults to OUTPUT word 0, bit 0.
     */
    private LandSpace.TypeFile outputType;
    private int outputWord;
    private int outputBit;

    /**
     * The enable condition is a running AND over contacts 1 and 2. A sub-block whose subObj is not
     * a contact type leaves energized unchanged, so an empty slot counts as a pass.
     */
    private void solveRung(){
        boolean energized = true;
        for(int i=1;i<3;i++){
            switch(segments.get(0).subBlocks.get(i).subObj){
                case NO:
                    if(!segments.get(0).subBlocks.get(i).checkActiveNow()){
                        energized = false;
                    }
                    break;
                case NC:
                    if(segments.get(0).subBlocks.get(i).checkActiveNow()){
                        energized = false;
                    }
                    break;
                case RISING:
                    // passes only while the contact goes from off to on
                    boolean prev = segments.get(0).subBlocks.get(i).getActiveNow();
                    boolean now = segments.get(0).subBlocks.get(i).checkActiveNow();
                    // Three of the four prev/now combinations are rejected, so only prev false
                    // with now true keeps the rung energized, for example a contact that was off
                    // last check and is on now.
                    if((!now && prev) || (now && prev) || (!now && !prev)){
                        energized = false;
                    }
                    break;
                case FALLING:
                    // passes only while the contact goes from on to off
                    prev = segments.get(0).subBlocks.get(i).getActiveNow();
                    now = segments.get(0).subBlocks.get(i).checkActiveNow();
                    // Mirror of the rising case: only prev true with now false passes.
                    if((now && !prev) || (now && prev) || (!now && !prev)){
                        energized = false;
                    }
                    break;
            }
            // Each contact gets the running value, not its own result, so if contact 1 fails,
            // contact 2 is also drawn de-energized.
            segments.get(0).subBlocks.get(i).setEnergized(energized);
        }
        // These are display sprites only. When the rung is off, the output sprites are forced off,
        // while the stored bit in ladderData is left alone.
        setMiddleContacts(energized);
        if(energized){
            evaluateCompare();
        }else{
            setOutputContacts(false);
        }
    }

    /**
     * Both sides are read as floats. For example, A reading 5 against the literal 5.0 gives 5 <=
     * 5, which is true, so sprites 7 to 13 light. This sets only the sprites; setScrollY writes
     * the bit.
     */
    private void evaluateCompare(){
        boolean result = LandSpace.ladderData.readValue(sourceAType,sourceAIndex,sourceABit)<=(useLiteralB ? literalB : LandSpace.ladderData.readValue(sourceBType,sourceBIndex,sourceBBit));
        setOutputContacts(result);
    }

    /**
     * Reads the operands chosen in the dialog through the shared LandSpace lookup fields; each
     * lookup must be preceded by setting lookupAddress, lookupWord and lookupBit, because
     * ladderData.lookup fills lookupType and lookupName from them.
     */
    private void loadOperands(){
        // The first dialog operand is the output. displayFilter is set before each lookup, and
        // selectedFileType is read right after each lookup, so every block of assignments must
        // stay directly after its own lookup call.
        LandSpace.displayFilter = LandSpace.firstOperandFilter;
        LandSpace.selectedAddress = LandSpace.op1WordOrig;
        LandSpace.selectedElement = LandSpace.op1IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op1FileOrig);
        outputType = LandSpace.selectedFileType;
        outputWord = LandSpace.op1WordOrig;
        outputBit = LandSpace.op1IndexOrig;
        // The shared selection is pointed back at the output word and bit just before the output
        // sprite, slot 13, is reset.
        LandSpace.selectedAddress = outputWord;
        LandSpace.selectedElement = outputBit;
        segments.get(0).resetSubBlock(13);
        // The second dialog operand becomes source A.
        LandSpace.displayFilter = LandSpace.secondOperandFilter;
        LandSpace.selectedAddress = LandSpace.op2WordOrig;
        LandSpace.selectedElement = LandSpace.op2IndexOrig;
        LandSpace.ladderData.lookup(LandSpace.op2FileOrig);
        sourceAType = LandSpace.selectedFileType;
        sourceAIndex = LandSpace.op2WordOrig;
        sourceABit = LandSpace.op2IndexOrig;
        // For timer, counter, control and system files the label is the dialog's own text. Every
        // other file type gets a formatted address, always formatted with bit 0.
        switch (sourceAType){
            case TIMER:
            case COUNTER:
            case CONTROL:
            case SYSTEM:
                sourceALabel = LandSpace.op2Label;
                break;
            default:
                sourceALabel = ArduinoCodeGen.formatAddress(sourceAType,sourceAIndex,0,false);
                break;
        }
        sourceAName = LandSpace.selectedAddressText;
        // With a constant chosen, no third lookup runs, and B's address and label keep their
        // earlier values.
        if(LandSpace.useConstant1){
            useLiteralB = true;
            literalB = LandSpace.constantA;
        }else{
            useLiteralB = false;
            LandSpace.displayFilter = LandSpace.thirdOperandFilter;
            LandSpace.selectedAddress = LandSpace.op3WordOrig;
            LandSpace.selectedElement = LandSpace.op3IndexOrig;
            LandSpace.ladderData.lookup(LandSpace.op3FileOrig);
            sourceBType = LandSpace.selectedFileType;
            sourceBIndex = LandSpace.op3WordOrig;
            sourceBBit = LandSpace.op3IndexOrig;
            switch (sourceBType){
                case TIMER:
                case COUNTER:
                case CONTROL:
                case SYSTEM:
                    sourceBLabel = LandSpace.op3Label;
                    break;
                default:
                    sourceBLabel = ArduinoCodeGen.formatAddress(sourceBType,sourceBIndex,0,false);
            }
            sourceBName = LandSpace.selectedAddressText;
        }
        // clearSubBlocks ends in refreshNames, which sets sourceAName and sourceBName again from
        // ladderData's tags, replacing the values assigned above.
        clearSubBlocks();
    }

    /**
     * Linear scan with Vector3.equals, which compares exact floats on all three components. An
     * empty list returns true; for example, checking (2,0,3) against [(2,0,3)] returns false.
     */
    private boolean addressNotYetUsed(Array<Vector3> existing, Vector3 check){
        boolean notUsed = true;
        int items = existing.size;
        if(items > 0){
            for(int i=0;i<items;i++){
                if(check.equals(existing.get(i))){
                    notUsed = false;
                }
            }
        }
        return notUsed;
    }

    /**
     * Sub-block 0 of every line is the rung input. Setting it is what lets the rung's power state
     * show before solveRung runs.
     */
    private void setRungInputs(boolean activeState){
        int lines = segments.size;
        if(lines > 0){
            for(int i=0;i<lines;i++){
                segments.get(i).subBlocks.get(0).setEnergized(activeState);
            }
        }
    }

    /**
     * Indices 3 to 6 inclusive, on both lines, so this needs at least two segments.
     */
    private void setMiddleContacts(boolean energized){
        for(int i=3;i<7;i++){
            segments.get(0).subBlocks.get(i).setEnergized(energized);
            segments.get(1).subBlocks.get(i).setEnergized(energized);
        }
    }

    /**
     * Inclusive bound: seven sprites, 7 through 13.
     */
    private void setOutputContacts(boolean active){
        for(int i=7;i<=13;i++){
            segments.get(0).subBlocks.get(i).setEnergized(active);
        }
    }

    public LessEqualBlock(com.badlogic.gdx.graphics.g2d.TextureAtlas sb, Vector2 start, Vector2 end, int rungIndex){
        super(sb,start,end,rungIndex);
    }

    /**
     * The first RungLine receives subBlockCount as it stands before this method sets it to 1; the
     * second line gets 1, and the count ends at 2.
     */
    @Override
    protected void initLayout() {
        segments = new Array<>();
        segments.add(new RungLine(true,false,startPosition,endPosition,subBlockCount,region,true,true,false));
        subBlockCount = 1;
        segments.get(0).setSubObj(0, LandSpace.SubObj.COMMENT);
        segments.add(new RungLine(false,true,startPosition,endPosition,subBlockCount,region,false,false,false));
        subBlockCount++;
        blockType = LandSpace.SubObj.LEQ;
        lineStyle = LandSpace.Direction.LEFT;
        drawList = new Array<>();
        editorList = new Array<>();
        outputType = LandSpace.TypeFile.OUTPUT;
        outputWord = 0;
        outputBit = 0;
        // Default operands: A is INT word 0 and B is INT word 1. The labels are computed from
        // these defaults and the names come from refreshNames below.
        sourceAType = LandSpace.TypeFile.INT;
        sourceAIndex = 0;
        sourceABit = 0;
        sourceAName = "";
        sourceALabel = ArduinoCodeGen.formatAddress(sourceAType,sourceAIndex,0,false);
        sourceBType = LandSpace.TypeFile.INT;
        sourceBIndex = 1;
        sourceBBit = 0;
        sourceBName = "";
        sourceBLabel = ArduinoCodeGen.formatAddress(sourceBType,sourceBIndex,0,false);
        useLiteralB = false;
        literalB = 0f;
        refreshNames();
        text = "";
        wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Publishes three records in a fixed order: output, A, B. onDeselect reads slot 0 as output, 1
     * as A and 2 as B, so this order must not change. Only the B record carries the literal flag
     * and value.
     */
    @Override
    public void onSelect() {
        ArduinoCodeGen.clearRecords();
        ArduinoCodeGen.addRecord(outputType,outputWord,outputBit,segments.get(0).getNameTag(13),segments.get(0).getVariableAddress(13),false,0f,(short) 0);
        ArduinoCodeGen.addRecord(sourceAType,sourceAIndex,sourceABit,sourceAName,sourceALabel,false,0f,(short) 0);
        ArduinoCodeGen.addRecord(sourceBType,sourceBIndex,sourceBBit,sourceBName,sourceBLabel,useLiteralB,literalB,(short) 0);
        LandSpace.savedStart = startPosition;
        LandSpace.savedEnd = endPosition;
        LandSpace.savedIndex = baseIndex;
        LandSpace.savedText = text;
        // Appends one save per segment; onDeselect reloads sub-blocks only when savedRungs.size
        // equals the segment count.
        int sl = segments.size;
        if(sl > 0){
            for(int i=0;i<sl;i++){
                LandSpace.savedRungs.add(segments.get(i).toSave());
            }
        }
    }

    @Override
    public void onDeselect() {
        // Nothing is restored unless at least three typed slots exist, one each for output, A and
        // B.
        if(LandSpace.savedTypes.size >= 3){
            int sl = segments.size;
            int ld = LandSpace.savedRungs.size;
            setText(LandSpace.savedText);
            if(sl>0 && sl == ld){
                for(int i=0;i<sl;i++){
                    segments.get(i).loadSubBlocks(LandSpace.savedRungs.get(i).subBlockSaves);
                }
            }
            outputType = LandSpace.savedTypes.get(0);
            outputWord = LandSpace.savedWords.get(0).intValue();
            outputBit = LandSpace.savedBits.get(0).intValue();
            segments.get(0).setFile(13,outputType,outputWord,outputBit,LandSpace.nameTags.get(0),LandSpace.variableAddresses.get(0));
            sourceAType = LandSpace.savedTypes.get(1);
            sourceAIndex = LandSpace.savedWords.get(1).intValue();
            sourceABit = LandSpace.savedBits.get(1).intValue();
            sourceAName = LandSpace.nameTags.get(1);
            sourceALabel = LandSpace.variableAddresses.get(1);
            sourceBType = LandSpace.savedTypes.get(2);
            sourceBIndex = LandSpace.savedWords.get(2).intValue();
            sourceBBit = LandSpace.savedBits.get(2).intValue();
            sourceBName = LandSpace.nameTags.get(2);
            sourceBLabel = LandSpace.variableAddresses.get(2);
            // The literal flag and value come only from slot 2, the B slot.
            useLiteralB = LandSpace.constantOps.get(2).booleanValue();
            literalB = LandSpace.savedConstants.get(2).floatValue();
            clearSubBlocks();
        }
    }

    /**
     * For ARDUINO this emits a function named leqR<line>r<element>, adds its prototype, and
     * returns the indented call guarded by if(!inJump); for any other target it returns an empty
     * string. The function body is appended to LandSpace.functionCode instead of being returned.
     */
    @Override
    public String describeValue(int lineIndex, int elementId, float value) {

        StringBuilder rungDef = new StringBuilder();
        StringBuilder codeResult = new StringBuilder();
        StringBuilder setupResult = new StringBuilder();

        Array<Vector3> usedAddresses = new Array<>();
        Array<String> addresses = new Array<>();
        Array<String> lines = new Array<>();

        String tag = new String();

        switch (LandSpace.targetLanguage){
            case ARDUINO:

                codeResult.append("void leqR"+lineIndex+"r"+elementId+"(){");

                LandSpace.prototypeCode.append("void leqR"+lineIndex+"r"+elementId+"();");
                LandSpace.prototypeCode.append("\n");

                setupResult.append("\t");
                setupResult.append("if(!inJump)");
                setupResult.append("\n");
                setupResult.append("\t");
                setupResult.append("\t");
                setupResult.append("\t");
                setupResult.append("leqR"+lineIndex+"r"+elementId+"();");

                break;
            default:

                break;
        }

        codeResult.append(" \n");
        codeResult.append(" \n");

        // Only contacts 1 and 2 feed the enable expression eF, mirroring solveRung.
        for(int i=1;i<3;i++) {
            boolean isContact = false;
            switch (segments.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    isContact = true;
                    break;
            }
            if (isContact) {
                LandSpace.TypeFile t = segments.get(0).subBlocks.get(i).fileType;
                char letter = LadderLogic.toFileLetter(t);
                int code = LadderLogic.toFileCode(t);
                int word = segments.get(0).subBlocks.get(i).column;
                int bit = segments.get(0).subBlocks.get(i).row;
                // usedAddresses and addresses grow together and only when a key is new, so index u
                // in one always matches index u in the other in the declaration loop below. A
                // contact used twice gives one declaration but two terms in eF.
                boolean store = false;
                String variable;
                switch (segments.get(0).subBlocks.get(i).subObj) {
                    case NO:
                        store = false;
                        if (addressNotYetUsed(usedAddresses, new Vector3(code, word, bit))) {
                            usedAddresses.add(new Vector3(code, word, bit));
                            store = true;
                        }
                        // The variable is the file letter, word, an underscore and bit; with
                        // letter c, word 2 and bit 5 it is c2_5.
                        variable = "" + letter + word + "_" + bit;
                        if (store) {
                            addresses.add(variable);
                        }
                        // Terms are joined with " &". Contacts NO c0_1 then NC c0_2 build " c0_1 &
                        // !c0_2", which later becomes "bool eF =  c0_1 & !c0_2;".
                        if (rungDef.length() > 0) {
                            rungDef.append(" &");
                        }
                        rungDef.append(" " + variable);
                        break;
                    case NC:
                        if (addressNotYetUsed(usedAddresses, new Vector3(code, word, bit))) {
                            usedAddresses.add(new Vector3(code, word, bit));
                            store = true;
                        }
                        variable = "" + letter + word + "_" + bit;
                        if (store) {
                            addresses.add(variable);
                        }
                        if (rungDef.length() > 0) {
                            rungDef.append(" &");
                        }
                        rungDef.append(" !" + variable);
                        break;
                    case RISING:
                        // Edge contacts are keyed by the slot code from getSlotCode instead of the
                        // file code, so a rising read of an address does not merge with a plain
                        // read of the same word and bit.
                        int sysCode = LadderLogic.getSlotCode(code, true);
                        if (addressNotYetUsed(usedAddresses, new Vector3(sysCode, word, bit))) {
                            usedAddresses.add(new Vector3(sysCode, word, bit));
                            store = true;
                        }
                        // Suffix "rs" marks the rising-edge variable, and "fl" below marks the
                        // falling one.
                        variable = "" + letter + word + "_" + bit + "rs";
                        if (store) {
                            addresses.add(variable);
                        }
                        if (rungDef.length() > 0) {
                            rungDef.append(" &");
                        }
                        rungDef.append(" " + variable);
                        break;
                    case FALLING:
                        sysCode = LadderLogic.getSlotCode(code, false);
                        if (addressNotYetUsed(usedAddresses, new Vector3(sysCode, word, bit))) {
                            usedAddresses.add(new Vector3(sysCode, word, bit));
                            store = true;
                        }
                        variable = "" + letter + word + "_" + bit + "fl";
                        if (store) {
                            addresses.add(variable);
                        }
                        if (rungDef.length() > 0) {
                            rungDef.append(" &");
                        }
                        rungDef.append(" " + variable);
                        break;
                }
            }
        }
        // With no contacts the block is always enabled, so eF becomes the constant true.
        if(rungDef.length()>0){
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    rungDef.insert(0,"bool eF = ");
                    rungDef.append(";");
                    break;
                default:

                    break;
            }
            lines.add(rungDef.toString());
        }else {
            switch (LandSpace.targetLanguage){
                case ARDUINO:
                    rungDef.append("bool eF = true;");
                    break;
                default:

                    break;
            }
            lines.add(rungDef.toString());
        }


        //write variables for initial local variables
        int vl = usedAddresses.size;
        // Each distinct key is declared from getBitWord, with the Vector3 floats cast back to int.
        // This is the only step here with a MICROPYTHON form; that target gets no header,
        // condition or compare lines.
        if(vl>0){
            for(int u=0;u<vl;u++){
                String part = addresses.get(u);
                int sysCode = (int)usedAddresses.get(u).x;
                int wordPart = (int)usedAddresses.get(u).y;
                int bitPart = (int)usedAddresses.get(u).z;
                codeResult.append("\t");
                switch (LandSpace.targetLanguage){
                    case ARDUINO:
                        codeResult.append("bool "+part+" = getBitWord("+sysCode+", "+wordPart+", "+bitPart+");");
                        break;
                    case MICROPYTHON:
                        codeResult.append(part+" = getBitWord("+sysCode+", "+wordPart+", "+bitPart+")");
                        break;
                    default:

                        break;
                }
                codeResult.append("\n");
            }
        }
        vl = lines.size;
        if(vl>0){
            for(int m=0;m<vl;m++){
                String part = lines.get(m);
                codeResult.append("\t");
                codeResult.append(part);
                codeResult.append("\n");
            }
        }
        // The comparison runs only inside if(eF). Each branch writes the output bit explicitly, so
        // the bit is set on true and cleared on false whenever the rung is enabled.
        switch (LandSpace.targetLanguage){
            case ARDUINO:
                codeResult.append("\tif(eF){\n");
                codeResult.append("\t\tfloat tempSource = "+ArduinoCodeGen.variableExpression(sourceAType,sourceAIndex,sourceABit,true,false,false));
                if(useLiteralB) {
                    // The literal is printed with String.valueOf(float), so 5 becomes "5.0".
                    codeResult.append("\t\tfloat tempSourceB = "+String.valueOf(literalB)+";\n");
                }else{
                    codeResult.append("\t\tfloat tempSourceB = "+ArduinoCodeGen.variableExpression(sourceBType,sourceBIndex,sourceBBit,true,false,false));
                }
                int outCode = LadderLogic.toFileCode(outputType);
                codeResult.append("\t\tif(tempSource <= tempSourceB)\n");
                codeResult.append("\t\t\tsetBitWord("+outCode+", "+outputWord+", "+outputBit+", true);\n");
                codeResult.append("\t\telse\n");
                codeResult.append("\t\t\tsetBitWord("+outCode+", "+outputWord+", "+outputBit+", false);\n");
                codeResult.append("\t}\n");
                codeResult.append("}\n");
                break;
            default:

                break;
        }

        LandSpace.functionCode.append(codeResult.toString());
        LandSpace.functionCode.append(" \n");
        LandSpace.functionCode.append(" \n");

        return setupResult.toString();
    }

    /**
     * A non-zero element returns that sub-block's tag. Element 0 selects operand A (variable 0) or
     * B (variable 1) by name, falling back to the label; any other variable gives "".
     */
    @Override
    public String formatLabel(int lineNumber, int element, int variable) {
        String label = "";
        if(element != 0){
            label = segments.get(lineNumber).getNameTag(element);
        }else{
            switch (variable){
                case 0:
                    label = !sourceAName.equals("") ? sourceAName : sourceALabel;
                    break;
                case 1:
                    label = !sourceBName.equals("") ? sourceBName : sourceBLabel;
                    break;
            }
        }
        return label;
    }

    /**
     * Sprites of both lines are drawn first; in comment mode the comment background is drawn last,
     * on top of them.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch sb) {
        for(int i=0;i<segments.size;i++){
            for(LadderElementSprite sprite : segments.get(i).subBlocks){
                sprite.draw(sb);
            }
        }
        if(LandSpace.commentMode){commentBackground.draw(sb);}
    }

    /**
     * Each line is repositioned with its own index in segments, not with the rung index. The
     * comment background is shifted right by one scaleFactor unit.
     */
    @Override
    public void reposition(Vector2 start, Vector2 end, int index) {
        this.startPosition = start;
        this.endPosition = end;
        this.baseIndex = index;
        int mSize = segments.size;
        if(mSize>0){
            for(int i=0;i<mSize;i++){
                segments.get(i).reposition(start,end,i);
            }
        }
        commentBackground.setPositions(new Vector2(start.x + (LandSpace.scaleFactor * 1f), start.y), new Vector2(end.x + (LandSpace.scaleFactor * 1f), end.y));
    }

    /**
     * In simulate mode with the SIMULATION menu, inputs are powered and the rung is solved; in
     * simulate mode under any other menu, inputs are cleared. Sub-blocks are reset on every call,
     * after solving.
     */
    @Override
    public void updateLayout(float delta, boolean touching, float x, float y, int rung, boolean simulate) {
        if(simulate){
            if(LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)){
                setRungInputs(true);
                solveRung();
            }else{
                setRungInputs(false);
            }
        }
        for(RungLine line : segments){
            line.resetSubBlocks();
        }
        LandSpace.EditAction action = LandSpace.editAction;
        if(action.equals(LandSpace.EditAction.ADD)){
            LandSpace.postEditAction = action;
            if(canPlaceContact() && touching && !LandSpace.touchLocked){
                // A placement needs a contact tool, a touch, no touch lock and 0.6 < x < 15.
                if(x < placeLimit){
                    if(x > 0.6f){
                        // row is found from x and used as the sub-block index; x1 is found from y
                        // and used as the line index.
                        int row = indexAtY(x);
                        int x1 = subBlockIndexAt(y);
                        if((row > -1) && (x1 > -1)){
                            // Only an empty slot can take a contact, and it is given the INPUT
                            // file at word 0, bit 0. The edit action ends as IDLE whenever the
                            // slot was empty, even if it was not a plain line and nothing was
                            // placed.
                            if(segments.get(x1).subBlocks.get(row).getSubObj().equals(LandSpace.SubObj.NOTHING)){
                                if(segments.get(x1).subBlocks.get(row).getLineObj().equals(LandSpace.SubLineObj.LINE)){
                                    segments.get(x1).subBlocks.get(row).setSubObjAndFile(LandSpace.selectedTool, LandSpace.TypeFile.INPUT,0,0,true);
                                    LandSpace.placedTool = LandSpace.selectedTool;
                                    LandSpace.selectedLine = rung;
                                    LandSpace.placedLine = x1;
                                    LandSpace.placedColumn = row;
                                }
                                LandSpace.editAction = LandSpace.EditAction.IDLE;
                                LandSpace.layoutChanged = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes every line, then re-reads operand tag names, which overwrites both name fields.
     */
    @Override
    public void clearSubBlocks() {
        int lines = segments.size;
        if(lines>0){
            for(int i=0;i<lines;i++){
                segments.get(i).updateAll();
            }
        }
        refreshNames();
    }

    @Override
    public void isConnectable(int lineNumber, int element) {
        // Element 0 is the block itself: a pending comment is applied if one exists; otherwise the
        // dialog's operands are loaded. Any other element only resets that sub-block.
        if (element == 0) {
            if (LandSpace.commentPending) {
                LandSpace.commentPending = false;
                setText(LandSpace.pendingComment);
            } else {
                loadOperands();
            }
        }else{
            segments.get(lineNumber).resetSubBlock(element);
        }
    }

    /**
     * The value argument is not used. Contacts and the output are emitted with the flag true,
     * while A and B are emitted with false; B is skipped when it is a literal.
     */
    @Override
    public void setSubBlockValue(int lineNumber, int element, float value) {
        for(int i=1;i<3;i++){
            switch (segments.get(0).subBlocks.get(i).subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    ArduinoCodeGen.emitAddressForBoards(segments.get(0).subBlocks.get(i).fileType, segments.get(0).subBlocks.get(i).column, segments.get(0).subBlocks.get(i).row,true,lineNumber,element);
                    break;
            }
        }
        ArduinoCodeGen.emitAddressForBoards(outputType,outputWord,outputBit,true,lineNumber,element);
        ArduinoCodeGen.emitAddressForBoards(sourceAType,sourceAIndex,sourceABit,false,lineNumber,element);
        if(!useLiteralB) {
            ArduinoCodeGen.emitAddressForBoards(sourceBType,sourceBIndex,sourceBBit,false,lineNumber,element);
        }
    }

    /**
     * Same enable test as solveRung but with the cached checks, and it writes the result into
     * ladderData. The y argument is unused. Nothing happens while paused, and a failed enable
     * writes nothing, so the stored bit keeps its last value.
     */
    @Override
    public void setScrollY(float y) {
        if(!LandSpace.simulationPaused) {
            boolean energized = true;
            for(int i=1;i<3;i++){
                switch(segments.get(0).subBlocks.get(i).subObj){
                    case NO:
                        if(!segments.get(0).subBlocks.get(i).checkActiveCached()){
                            energized = false;
                        }
                        break;
                    case NC:
                        if(segments.get(0).subBlocks.get(i).checkActiveCached()){
                            energized = false;
                        }
                        break;
                    case RISING:
                        boolean prev = segments.get(0).subBlocks.get(i).getActiveCached();
                        boolean now = segments.get(0).subBlocks.get(i).checkActiveCached();
                        if((!now && prev) || (now && prev) || (!now && !prev)){
                            energized = false;
                        }
                        break;
                    case FALLING:
                        prev = segments.get(0).subBlocks.get(i).getActiveCached();
                        now = segments.get(0).subBlocks.get(i).checkActiveCached();
                        if((now && !prev) || (now && prev) || (!now && !prev)){
                            energized = false;
                        }
                        break;
                }
            }
            if(energized){
                boolean result = LandSpace.ladderData.readValue(sourceAType,sourceAIndex,sourceABit)<=(useLiteralB ? literalB : LandSpace.ladderData.readValue(sourceBType,sourceBIndex,sourceBBit));
                LandSpace.ladderData.setBit(outputType, outputWord, outputBit, result);
            }
        }
    }

    /**
     * A non-zero element returns the sub-block's word. Element 0 returns the file code of A
     * (variable 0) or B (variable 1); other variables return 0.
     */
    @Override
    public int findSubBlock(int lineNumber, int element, int variable){
        int subBlock = 0;
        if(element != 0){
            subBlock = segments.get(lineNumber).getWord(element);
        }else{
            switch (variable){
                case 0:
                    subBlock = LadderLogic.toFileCode(sourceAType);
                    break;
                case 1:
                    subBlock = LadderLogic.toFileCode(sourceBType);
                    break;
            }
        }
        return subBlock;
    }

    /**
     * Returns the sub-block's bit for a non-zero element, or the word index of A or B for element
     * 0.
     */
    @Override
    public int countSubBlocks(int lineNumber, int element, int variable){
        int smallBlock = 0;
        if(element != 0){
            smallBlock = segments.get(lineNumber).getBit(element);
        }else{
            switch (variable){
                case 0:
                    smallBlock = sourceAIndex;
                    break;
                case 1:
                    smallBlock = sourceBIndex;
                    break;
            }
        }
        return smallBlock;
    }

    @Override
    public void removeSubBlock(int lineNumber, int element){
        segments.get(lineNumber).activateSubBlock(element);
    }

    @Override
    public void toggleSubBlock(int lineNumber, int element) {

    }

    /**
     * Only the four contact tools count as placeable; finding one also sets placeLimit to 15.
     */
    public boolean canPlaceContact(){
        boolean active = false;
        switch (LandSpace.selectedTool){
            case NO:
            case NC:
            case RISING:
            case FALLING:
                active = true;
                placeLimit = 15f;
                break;
        }
        return active;
    }

    /**
     * Only variable 0 is answered, with the B literal; every other index returns 0.
     */
    @Override
    public float getStart(int variable){
        float cX = 0f;
        switch (variable){
            case 0:
                cX = literalB;
                break;
        }
        return cX;
    }

    /**
     * Variable 0 reports whether B is a literal; other indices return false.
     */
    @Override
    public boolean resetSubBlock(int variable) {
        boolean isReal = false;
        switch (variable){
            case 0:
                isReal = useLiteralB;
                break;
        }
        return isReal;
    }

    /**
     * Returns the sub-block's enabled bit for a non-zero element, or the bit of A or B for element
     * 0.
     */
    @Override
    public int getSubBlockState(int lineNumber, int element, int variable){
        int state = 0;
        if(element != 0){
            state = segments.get(lineNumber).getBitEnabled(element);
        }else{
            switch (variable){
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

    /**
     * getName takes no address, so each call sits directly after the hasName check for the same
     * operand.
     */
    public void refreshNames(){
        if(LandSpace.ladderData.hasName(sourceAType,sourceAIndex)){
            sourceAName = LandSpace.ladderData.getName();
        }else{
            sourceAName = "";
        }
        if(LandSpace.ladderData.hasName(sourceBType,sourceBIndex)){
            sourceBName = LandSpace.ladderData.getName();
        }else{
            sourceBName = "";
        }
    }

    /**
     * Returns the first line with a hit as (line, index in that line), or (-1, -1) when no line
     * contains the point.
     */
    @Override
    public Vector2 getPointAt(float x, float y) {
        Vector2 v = new Vector2(-1f,-1f);
        int mSize = segments.size;
        if(mSize>0){
            for(int i=0;i<mSize;i++){
                float c = segments.get(i).indexContaining(x,y);
                if(c != -1f){
                    v.x = i;
                    v.y = c;
                    return v;
                }
            }
            return v;
        }
        return v;
    }

    @Override
    public void clearSubBlock(int lineNumber, int element) {

    }

    /**
     * The hover lists are rebuilt from scratch, and the fixed labels are added even when nothing
     * is hit; the return value reports only a line hit.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        boolean contains = false;
        editorList.clear();
        editorList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(6, ArduinoCodeGen.toScreenPosition(x,y,commentBackground.getPosition()),"/* "+wrappedText+" */"));
        drawList.clear();
        int mSize = segments.size;
        if(mSize>0){
            for(int i=0;i<mSize;i++){
                if(segments.get(i).collectHits(x,y)){
                    drawList.addAll(segments.get(i).getHits());
                    contains = true;
                }
            }
        }
        Vector2 cPos = segments.get(0).getPoint(4,x,y);
        cPos.x -= 2f;
        cPos.y -= 5f;
        drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(0,new Vector2(cPos.x,cPos.y),"LEQ"));
        cPos = segments.get(0).getPoint(4,x,y);
        cPos.x -= 44f;
        cPos.y -= 40f;
        drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(3,new Vector2(cPos.x,cPos.y),"Less And Equal (A<=B)"));
        cPos.y -= 35f;
        drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(3,new Vector2(cPos.x,cPos.y),"Source A"));
        cPos.y -= 60f;
        drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(3,new Vector2(cPos.x,cPos.y),"Source B"));
        cPos = segments.get(0).getPoint(3,x,y);
        cPos.x -= 38f;
        cPos.y -= 45f;
        drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(5,new Vector2(cPos.x,cPos.y),"EN"));
        cPos = segments.get(0).getPoint(6,x,y);
        cPos.x += 30f;
        cPos.y -= 75f;
        String ref = sourceALabel;
        if(!sourceAName.equals("")){
            ref = sourceAName;
        }
        drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(4,new Vector2(cPos.x,cPos.y),ref));
        cPos.y -= 30f;
        drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(4,new Vector2(cPos.x,cPos.y),""+LandSpace.ladderData.readValue(sourceAType,sourceAIndex,sourceABit)));
        cPos.y -= 30f;
        // A's name sits at 75 below point 6, its value at 105, and the next row at 135. A literal
        // skips one more row to 165, which lines up with where B's value sits when B is an
        // address.
        if(useLiteralB){
            cPos.y -= 30f;
            drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(4,new Vector2(cPos.x,cPos.y),""+literalB));
        }else{
            ref = sourceBLabel;
            if(!sourceBName.equals("")){
                ref = sourceBName;
            }
            drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(4,new Vector2(cPos.x,cPos.y),ref));
            cPos.y -= 30f;
            drawList.add(new com.dravavel.plcladdersimulator2.draw.LabeledPoint(4,new Vector2(cPos.x,cPos.y),""+LandSpace.ladderData.readValue(sourceBType,sourceBIndex,sourceBBit)));
        }
        return contains;
    }

    @Override
    public Vector2 getCornerPoint(float x, float y) {
        Vector2 v = new Vector2(-1f,-1f);
        int mSize = segments.size;
        if(mSize>0){
            for(int i=0;i<mSize;i++){
                float c = segments.get(i).indexNear(x,y);
                if(c != -1f){
                    v.x = i;
                    v.y = c;
                    if(i==0){
                        switch (LandSpace.selectedObj){
                            case SUB_RUNG:
                            case COIL:
                            case NEGATE_COIL:
                            case LATCH:
                            case UNLATCH:
                                LandSpace.selectedObj = LandSpace.SubObj.RUNG;
                                break;
                        }
                    }
                    return v;
                }
            }
            return v;
        }
        return v;
    }

    @Override
    public Array<com.dravavel.plcladdersimulator2.draw.LabeledPoint> getSubBlocks() {
        // The comment label list is shown in comment mode; otherwise the hover labels are shown.
        return LandSpace.commentMode ? editorList : drawList;
    }
}
