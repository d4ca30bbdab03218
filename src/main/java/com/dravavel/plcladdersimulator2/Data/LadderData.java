/*
 * Gathers every data card of the simulated controller behind one read/write interface chosen by
 * TypeFile, along with a list of tag entries (FileAddress) that give names to addresses. Public
 * setters first store the new value in one of the forced registers and then call the private
 * writeValue, which sends it to the card for that type. Public getters call the private readValue,
 * which fills lastBit, lastWord and lastFloat, and return one of those. The tag searches record
 * the matching entry's position in the static FileAddress.instanceCount, and getFoundAddress,
 * getName and the two load…Tags methods read it from there, so a search must run before any of
 * those reads.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.DisplayFilter;
import com.dravavel.plcladdersimulator2.LandSpace.TypeFile;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

public class LadderData {

    //Main cards
    //bit(I,O) or word(B,T,C,R) cards
    public InputBank inputs;
    public OutputBank outputs;
    public BitWordData binaries;
    public TimerCounterTable timers;
    public TimerElementData counters;
    public BitElementData controls;
    //word(N) cards
    public IntegerBank ints;
    public IntegerData dints;
    public RealBank reals;
    //misc(A,S) cards
    public AnalogData analogInputs;
    public AnalogFlagData analogOutputs;
    public SystemClock system;
    //dynamic arrays
    public Array<Boolean> inputBits;
    public Array<Boolean> outputBits;
    public Array<Integer> inputIndexes;
    public Array<Integer> outputIndexes;
    //Secondary cards
    public Array<FileAddress> entries;
    //registered types
    public Array<String> inputTypeCodes;
    public Array<String> outputTypeCodes;
    public Array<String> allTypeCodes;
    //OPERATION REGISTERS
    boolean lastBit;
    boolean forcedBit;
    int lastWord;
    int forcedInt;
    float lastFloat;
    float forcedFloat;

    public LadderData()
    {
        //instantiate data cards
        inputs = new InputBank();
        outputs = new OutputBank();
        binaries = new BitWordData();
        timers = new TimerCounterTable();
        counters = new TimerElementData();
        controls = new BitElementData();
        ints = new IntegerBank();
        dints = new IntegerData();
        reals = new RealBank();
        analogInputs = new AnalogData();
        analogOutputs = new AnalogFlagData();
        system = new SystemClock();
        //instantiate dynamic arrays
        inputBits = new Array<Boolean>();
        outputBits = new Array<Boolean>();
        inputIndexes = new Array<Integer>();
        outputIndexes = new Array<Integer>();
        //instantiate secondary cards
        entries = new Array<FileAddress>();
        //instantiate registered types
        inputTypeCodes = new Array<String>();
        outputTypeCodes = new Array<String>();
        allTypeCodes = new Array<String>();
        //POPULATE ARRAYS
        //create input type list
        String[] inputCodes = new String[]{"I", "O", "B", "T", "C", "R"};
        inputTypeCodes.addAll(inputCodes);
        //create output type list
        String[] outputCodes = new String[]{"O", "B", "T", "C", "R"};
        outputTypeCodes.addAll(outputCodes);
        //create full type array
        String[] typeNames = new String[]{"I", "O", "B", "T", "C", "R", "N", "D", "F", "AI", "AO", "S"};
        allTypeCodes.addAll(typeNames);
        //OPERATIONS
        lastBit = false;
        forcedBit = false;
        lastWord = 0;
        forcedInt = 0;
        lastFloat = 0;
        forcedFloat = 0;
    }

    //operations: interact with data types in cards

    private void writeValue(TypeFile zType, int zWord, int zBit, boolean asBit, boolean asInt) {
        // Chooses the register to write: asBit takes forcedBit; otherwise asInt takes forcedInt,
        // and if neither is set it takes forcedFloat cast to int, which truncates toward zero (3.9
        // becomes 3, -3.9 becomes -3). For timer, counter and control cards, zBit is also passed
        // to their word setters. SYSTEM has no case, so a write aimed at it changes nothing.
        switch (zType) {
            case INPUT:
                if (asBit) {
                    inputs.setBit(zWord, zBit, forcedBit);
                } else {
                    if (asInt) {
                        inputs.setWord(zWord, forcedInt);
                    } else {
                        inputs.setWord(zWord, ((int) forcedFloat));
                    }
                }
                break;
            case OUTPUT:
                if (asBit) {
                    outputs.setBit(zWord, zBit, forcedBit);
                } else {
                    if (asInt) {
                        outputs.setWord(zWord, (forcedInt));
                    } else {
                        outputs.setWord(zWord, ((int) forcedFloat));
                    }
                }
                break;
            case BINARY:
                if (asBit) {
                    binaries.setBitOfWords(zWord, zBit, forcedBit);
                } else {
                    if (asInt) {
                        binaries.setWord(zWord, forcedInt);
                    } else {
                        binaries.setWord(zWord, ((int) forcedFloat));
                    }
                }
                break;
            case TIMER:
                if (asBit) {
                    timers.setBit(zWord, zBit, forcedBit);
                } else {
                    if (asInt) {
                        timers.setWord(zWord, zBit, (forcedInt));
                    } else {
                        timers.setWord(zWord, zBit, ((int) forcedFloat));
                    }
                }
                break;
            case COUNTER:
                if (asBit) {
                    counters.setBit(zWord, zBit, forcedBit);
                } else {
                    if (asInt) {
                        counters.setWord(zWord, zBit, (forcedInt));
                    } else {
                        counters.setWord(zWord, zBit, ((int) forcedFloat));
                    }
                }
                break;
            case CONTROL:
                if (asBit) {
                    controls.setBit(zWord, zBit, forcedBit);
                } else {
                    if (asInt) {
                        controls.setWord(zWord, zBit, (forcedInt));
                    } else {
                        controls.setWord(zWord, zBit, ((int) forcedFloat));
                    }
                }
                break;
            case INT:
                if (asInt) {
                    // The short cast keeps only the low 16 bits: 70000 is stored as 4464 and 40000
                    // as -25536.
                    ints.setWord(zWord, ((short) forcedInt));
                } else {
                    ints.setWord(zWord, ((short) ((int) forcedFloat)));
                }
                break;
            case DINT:
                if (asInt) {
                    dints.setValue(zWord, (forcedInt));
                } else {
                    dints.setValue(zWord, ((int) forcedFloat));
                }
                break;
            case REAL:
                if (asInt) {
                    // Converting int to float is exact only up to 2^24; for example, 16777217 is
                    // stored as 16777216.
                    reals.setReal(zWord, ((float) forcedInt));
                } else {
                    reals.setReal(zWord, forcedFloat);
                }
                break;
            case A_INPUT:
                if (asInt) {
                    analogInputs.setShort(zWord, (forcedInt));
                } else {
                    analogInputs.setShort(zWord, ((int) forcedFloat));
                }
                break;
            case A_OUTPUT:
                if (asInt) {
                    analogOutputs.setShort(zWord, (forcedInt));
                } else {
                    analogOutputs.setShort(zWord, ((int) forcedFloat));
                }
                break;
        }
    }

    private void readValue(TypeFile zType, int zWord, int zBit, boolean asBit) {
        // Fills the read registers from the card for zType. For word reads lastFloat copies
        // lastWord. REAL works the other way round: lastWord is the float truncated, so 2.9 gives
        // 2. The word-only cards (INT through SYSTEM) ignore asBit and update only lastWord and
        // lastFloat.
        switch (zType) {
            case INPUT:
                if (asBit) {
                    lastBit = inputs.getBit(zWord, zBit);
                } else {
                    lastWord = inputs.getWord(zWord);
                    lastFloat = ((float) lastWord);
                }
                break;
            case OUTPUT:
                if (asBit) {
                    lastBit = outputs.getBit(zWord, zBit);
                } else {
                    lastWord = outputs.getWord(zWord);
                    lastFloat = ((float) lastWord);
                }
                break;
            case BINARY:
                if (asBit) {
                    lastBit = binaries.getBitOfWords(zWord, zBit);
                } else {
                    lastWord = binaries.getWord(zWord);
                    lastFloat = ((float) lastWord);
                }
                break;
            case TIMER:
                if (asBit) {
                    lastBit = timers.getBit(zWord, zBit);
                } else {
                    lastWord = timers.getWord(zWord, zBit);
                    lastFloat = ((float) lastWord);
                }
                break;
            case COUNTER:
                if (asBit) {
                    lastBit = counters.getBit(zWord, zBit);
                } else {
                    lastWord = counters.getWord(zWord, zBit);
                    lastFloat = ((float) lastWord);
                }
                break;
            case CONTROL:
                if (asBit) {
                    lastBit = controls.getBit(zWord, zBit);
                } else {
                    lastWord = controls.getWord(zWord, zBit);
                    lastFloat = ((float) lastWord);
                }
                break;
            case INT:
                lastWord = ints.getWord(zWord);
                lastFloat = ((float) lastWord);
                break;
            case DINT:
                lastWord = dints.getValue(zWord);
                lastFloat = ((float) lastWord);
                break;
            case REAL:
                lastFloat = reals.getReal(zWord);
                lastWord = ((int) lastFloat);
                break;
            case A_INPUT:
                lastWord = analogInputs.getValue(zWord);
                lastFloat = ((float) lastWord);
                break;
            case A_OUTPUT:
                lastWord = analogOutputs.getValue(zWord);
                lastFloat = ((float) lastWord);
                break;
            case SYSTEM:
                lastWord = system.getValue(zWord);
                lastFloat = ((float) lastWord);
                break;
        }
    }

    //logic data
    public Array<String> getTags(boolean forced) {
        // Collects the comments of entries whose forced flag equals the argument. When forced is
        // true and the display filter is OUTPUT_BITS, INPUT-type entries are left out. If nothing
        // is collected, and also when there are no entries at all, the list holds the single
        // placeholder "-", so the caller always gets at least one item.
        Array<String> nameSet = new Array<String>();
        boolean empty = true;
        int z = entries.size;
        if (z > 0) {
            for (int k = 0; k < z; k++) {
                if (entries.get(k).isForced()) {
                    if (forced) {
                        if (LandSpace.displayFilter.equals(DisplayFilter.OUTPUT_BITS)) {
                            if (!entries.get(k).getType().equals(TypeFile.INPUT)) {
                                nameSet.add(entries.get(k).getComment());
                                empty = false;
                            }
                        } else {
                            nameSet.add(entries.get(k).getComment());
                            empty = false;
                        }
                    }
                } else {
                    if (!forced) {
                        nameSet.add(entries.get(k).getComment());
                        empty = false;
                    }
                }
            }
            if (empty) {
                nameSet.add("-");
            }
        } else {
            nameSet.add("-");
        }
        return nameSet;
    }

    //entry operations
    //get specific entry
    public FileAddress getItem(int index) {
        return entries.get(index);
    }

    public void loadInputTags() {
        // Gives each bit of every input word a slot at word*16 + bit; the 35 words built by
        // InputBank give 560 slots, and bit 5 of word 2 lands in slot 37. A slot is true when a
        // forced tag with that type, number and element exists, and its index then stores the
        // entry position that hasBitTag left in FileAddress.instanceCount. Otherwise the index
        // stores 0, so the flag, not the index, tells whether a tag is present.
        inputBits.clear();
        inputIndexes.clear();
        int u = inputs.words.size;
        if (u > 0) {
            for (int z = 0; z < u; z++) {
                for (int k = 0; k < 16; k++) {
                    if (hasBitTag(TypeFile.INPUT, z, k)) {
                        inputBits.add(true);
                        inputIndexes.add(FileAddress.instanceCount);
                    } else {
                        inputBits.add(false);
                        inputIndexes.add(0);
                    }
                }
            }
        }
    }

    public void writeValue(TypeFile zType, int zWord, int zBit, float zNewValue) {
        // The value must be in forcedFloat before the dispatch, because the private writeValue
        // reads only the registers.
        forcedFloat = zNewValue;
        writeValue(zType, zWord, zBit, false, false);
    }

    public void setWord(TypeFile zType, int zWord, int zBit, int zNewValue) {
        // Same pattern with the integer register; asInt true makes writeValue take forcedInt.
        forcedInt = zNewValue;
        writeValue(zType, zWord, zBit, false, true);
    }

    public void setBit(TypeFile zType, int zWord, int zBit, boolean zNewValue) {
        // With asBit true, bit cards take forcedBit.
        forcedBit = zNewValue;
        writeValue(zType, zWord, zBit, true, false);
    }

    //add entry to list
    public void addTag(TypeFile typeInput, int numberInput, int element, boolean forceRequest, String tagInput, String commentInput) {
        // No check for duplicates is made, so the same address or comment can be added more than
        // once.
        entries.add(new FileAddress(typeInput, numberInput, element, forceRequest, tagInput, commentInput));
    }

    public void removeTag(String textComment) {
        // The scan does not stop on a match and keeps the last index whose comment is equal, so
        // with duplicate comments only the last one is removed. No match leaves the list
        // unchanged.
        int z = entries.size;
        int k = -1;
        if (z > 0) {
            for (int u = 0; u < z; u++) {
                k = (entries.get(u).comment.equals(textComment) ? u : k);
            }
            if (k != -1) {
                entries.removeIndex(k);
            }
        }
    }

    public void renameTag(String oldComment, String newComment) {
        // Unlike removeTag, this stops at the first match, so with duplicate comments only the
        // earliest entry is renamed.
        int z = entries.size;
        if (z > 0) {
            for (int k = 0; k < z; k++) {
                if (entries.get(k).comment.equals(oldComment)) {
                    entries.get(k).comment = newComment;
                    break;
                }
            }
        }
    }

    public boolean findWordAddress(int zTypeCode, int zAddress) {
        // Turns the numeric file code into a TypeFile through LadderLogic.fromFileCode, then looks
        // for non-forced entries with that type and number. The loop runs to the end, so
        // instanceCount ends at the last match. If nothing matches, it keeps whatever an earlier
        // search left there.
        boolean zFound = false;
        TypeFile zType = LadderLogic.fromFileCode(zTypeCode);
        int zSize = entries.size;
        if (zSize > 0) {
            for (int u = 0; u < zSize; u++) {
                if (entries.get(u).type.equals(zType) && (entries.get(u).number == zAddress) && (entries.get(u).forced == false)) {
                    zFound = true;
                    FileAddress.instanceCount = u;
                }
            }
        }
        return zFound;
    }

    // Search for entry in data card and get instance number
    // also get conditions for selecting a forced entry
    public boolean findBitAddress(int zTypeCode, int zAddress, int zWord) {
        // Matches only forced entries, and additionally requires the element to equal zWord. As in
        // findWordAddress, the last match wins.
        boolean zFound = false;
        TypeFile zType = LadderLogic.fromFileCode(zTypeCode);
        int zSize = entries.size;
        if (zSize > 0) {
            for (int u = 0; u < zSize; u++) {
                if (entries.get(u).type.equals(zType)
                        && (entries.get(u).number == zAddress)
                        && (entries.get(u).forced)
                        && (entries.get(u).element == zWord)) {
                    zFound = true;
                    FileAddress.instanceCount = u;
                }
            }
        }
        return zFound;
    }

    /**
     * Same search as findWordAddress but takes the TypeFile directly instead of a file code.
     */
    public boolean hasName(TypeFile zType, int zAddress) {
        // Like findWordAddress, the last matching entry's position is what remains in
        // instanceCount.
        boolean zFound = false;
        int zSize = entries.size;
        if (zSize > 0) {
            for (int u = 0; u < zSize; u++) {
                if (entries.get(u).type.equals(zType) && (entries.get(u).number == zAddress) && (entries.get(u).forced == false)) {
                    zFound = true;
                    FileAddress.instanceCount = u;
                }
            }
        }
        return zFound;
    }

    public boolean hasBitTag(TypeFile zType, int zAddress, int zWord) {
        // Same test as findBitAddress but takes the TypeFile directly. The load…Tags methods call
        // it for every bit slot.
        boolean zFound = false;
        int zSize = entries.size;
        if (zSize > 0) {
            for (int u = 0; u < zSize; u++) {
                if (entries.get(u).type.equals(zType)
                        && (entries.get(u).number == zAddress)
                        && (entries.get(u).forced)
                        && (entries.get(u).element == zWord)) {
                    zFound = true;
                    FileAddress.instanceCount = u;
                }
            }
        }
        return zFound;
    }

    //get value as float of word in bank
    public float getReal(TypeFile zType, int zWord) {
        // Passes bit 0, so for timer, counter and control cards this reads their word at element
        // 0.
        readValue(zType, zWord, 0, false);
        return lastFloat;
    }

    public String getTagName(int selection) {
        return entries.get(selection).comment;
    }

    public void loadOutputTags() {
        // Same slot layout as loadInputTags (word*16 + bit), built over the output words with
        // OUTPUT-type tags.
        outputBits.clear();
        outputIndexes.clear();
        int u = outputs.words.size;
        if (u > 0) {
            for (int z = 0; z < u; z++) {
                for (int k = 0; k < 16; k++) {
                    if (hasBitTag(TypeFile.OUTPUT, z, k)) {
                        outputBits.add(true);
                        outputIndexes.add(FileAddress.instanceCount);
                    } else {
                        outputBits.add(false);
                        outputIndexes.add(0);
                    }
                }
            }
        }
    }

    //get value as bit of word in bank
    public boolean getBit(TypeFile zType, int zWord, int zBit) {
        // Bit cards update lastBit. The word-only cards leave it as the previous read set it.
        readValue(zType, zWord, zBit, true);
        return lastBit;
    }

    public boolean findTag(String selection) {
        // Unlike the other searches, this returns at the first entry whose comment matches, and
        // sets instanceCount only on success.
        int u = entries.size;
        if (u > 0) {
            for (int z = 0; z < u; z++) {
                if (entries.get(z).comment.equals(selection)) {
                    FileAddress.instanceCount = z;
                    return true;
                }
            }
        }
        return false;
    }

    public int getWord(TypeFile zType, int zWord, int zBit) {
        // zBit reaches the private readValue, where timer, counter and control cards use it to
        // pick the word.
        readValue(zType, zWord, zBit, false);
        return lastWord;
    }

    public Array<String> getWordItems(int xType) {
        Array<String> zResponse = new Array<String>();
        switch (xType) {
            case 0:
                zResponse.addAll(inputs.getBitNames());
                break;
            case 1:
                zResponse.addAll(outputs.getBitNames());
                break;
            case 2:
                zResponse.addAll(binaries.getWordLabels());
                break;
            case 3:
                zResponse.addAll(timers.getIndexLabels());
                break;
            case 4:
                zResponse.addAll(counters.getLabels());
                break;
            case 5:
                zResponse.addAll(controls.getLabels());
                break;
            case 6:
                zResponse.addAll(ints.getNames());
                break;
            case 7:
                zResponse.addAll(dints.getLabels());
                break;
            case 8:
                zResponse.addAll(reals.getNames());
                break;
            case 9:
                zResponse.addAll(analogInputs.getLabels());
                break;
            case 10:
                zResponse.addAll(analogOutputs.getLabels());
                break;
            case 11:
                zResponse.addAll(system.getFieldNames());
                break;
        }
        return zResponse;
    }

    // Get instance of selected entry
    public FileAddress getFoundAddress() {
        // Reads the position saved by the latest search. No check is made here, so a search must
        // have just succeeded.
        return entries.get(FileAddress.instanceCount);
    }

    // Read value as float of data card
    public float readValue(TypeFile zType, int zAddress, int zWord) {
        // The third argument reaches the private readValue as its bit/element selector, and the
        // result is returned as a float.
        readValue(zType, zAddress, zWord, false);
        return lastFloat;
    }

    // Get list of data addresses in range of a card
    public Array<String> getBitItems(int xType) {
        // Second label list for each card, with the same xType numbering as getWordItems.
        Array<String> zResponse = new Array<String>();
        switch (xType) {
            case 0:
                zResponse.addAll(inputs.getBitLabels());
                break;
            case 1:
                zResponse.addAll(outputs.getBitLabels());
                break;
            case 2:
                zResponse.addAll(binaries.getBitLabels());
                break;
            case 3:
                zResponse.addAll(timers.getParamNames());
                break;
            case 4:
                zResponse.addAll(counters.getLabelsForMode());
                break;
            case 5:
                zResponse.addAll(controls.getLabelsForMode());
                break;
            case 6:
                zResponse.addAll(ints.getEmptyNames());
                break;
            case 7:
                zResponse.addAll(dints.getExtraLabels());
                break;
            case 8:
                zResponse.addAll(reals.getEmptyNames());
                break;
            case 9:
                zResponse.addAll(analogInputs.getExtraLabels());
                break;
            case 10:
                zResponse.addAll(analogOutputs.getExtraLabels());
                break;
            case 11:
                zResponse.addAll(system.getStringValues());
                break;
        }
        return zResponse;
    }

    public String getName() {
        // Like getFoundAddress, this depends on instanceCount being set by a preceding search.
        return entries.get(FileAddress.instanceCount).comment;
    }

    public void resetData() {      //reset values in all data cards
        // Only these cards are cleared. Input, integer, double-integer, real and system values
        // keep their contents across a reset.
        analogInputs.clearShorts();
        analogOutputs.clearShorts();
        binaries.clearWords();
        controls.resetAll();
        counters.resetAll();
        outputs.clearWords();
        timers.resetAll();
    }

    //interpret registered data type
    public void lookup(int z) {
        // Maps card index z (in allTypeCodes order) to LandSpace.selectedFileType and builds
        // LandSpace.selectedAddressText from the selected address and element. With a bit filter,
        // z 0, address 2 and element 5 give "I:2.5"; with ALL_WORDS they give "I:2". For T, C and
        // R the element is shown by its label. In ALL_WORDS mode the address moves into the prefix
        // and address becomes "." plus the label, so both modes produce "T:4." followed by the
        // label.
        String selectedName = "";
        String address = Integer.toString(LandSpace.selectedAddress);
        String word = Integer.toString(LandSpace.selectedElement);

        switch (z) {
            case 0:
                LandSpace.selectedFileType = TypeFile.INPUT;
                selectedName = "I:";
                break;
            case 1:
                LandSpace.selectedFileType = TypeFile.OUTPUT;
                selectedName = "O:";
                break;
            case 2:
                LandSpace.selectedFileType = TypeFile.BINARY;
                selectedName = "B:";
                break;
            case 3:
                LandSpace.selectedFileType = TypeFile.TIMER;
                if (LandSpace.displayFilter.equals(DisplayFilter.ALL_WORDS)) {
                    selectedName = "T:" + address;
                    address = "." + timers.getAllParamName(LandSpace.selectedElement);
                } else {
                    selectedName = "T:";
                    word = timers.getAllParamName(LandSpace.selectedElement);
                }
                break;
            case 4:
                LandSpace.selectedFileType = TypeFile.COUNTER;
                if (LandSpace.displayFilter.equals(DisplayFilter.ALL_WORDS)) {
                    selectedName = "C:" + address;
                    address = "." + counters.getLabel(LandSpace.selectedElement);
                } else {
                    selectedName = "C:";
                    word = counters.getLabel(LandSpace.selectedElement);
                }
                break;
            case 5:
                LandSpace.selectedFileType = TypeFile.CONTROL;
                if (LandSpace.displayFilter.equals(DisplayFilter.ALL_WORDS)) {
                    selectedName = "R:" + address;
                    address = "." + controls.getLabel(LandSpace.selectedElement);
                } else {
                    selectedName = "R:";
                    word = controls.getLabel(LandSpace.selectedElement);
                }
                break;
            case 6:
                LandSpace.selectedFileType = TypeFile.INT;
                selectedName = "N:";
                break;
            case 7:
                LandSpace.selectedFileType = TypeFile.DINT;
                selectedName = "D:";

                break;
            case 8:
                LandSpace.selectedFileType = TypeFile.REAL;
                selectedName = "F:";
                break;
            case 9:
                LandSpace.selectedFileType = TypeFile.A_INPUT;
                selectedName = "AI:";
                break;
            case 10:
                LandSpace.selectedFileType = TypeFile.A_OUTPUT;
                selectedName = "AO:";
                break;
            case 11:
                LandSpace.selectedFileType = TypeFile.SYSTEM;
                selectedName = "S:";
                // For S the address number is replaced by the field's name, so the text reads "S:"
                // followed by that name.
                address = system.getFieldName(LandSpace.selectedAddress);
                break;
        }
        switch (LandSpace.displayFilter) {
            case ALL_BITS:
            case OUTPUT_BITS:
                LandSpace.selectedAddressText = selectedName + address + "." + word;
                break;
            case ALL_WORDS:
                LandSpace.selectedAddressText = selectedName + address;
                break;
        }
    }
}
