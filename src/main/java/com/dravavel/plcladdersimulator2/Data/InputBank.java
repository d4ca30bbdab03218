package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LandSpace.InputType;

/**
 * Input image: 35 16-bit words, the first 12 bits of which carry force flags, plus per-switch
 * state and type for the switches on the grid.
 */
public class InputBank {
    public Array<Short> words;
    public Array<Boolean> forced;
    public Array<Boolean> states;           //switch states
    public Array<InputType> inputTypes;     //types
    public Array<String> bitNames;
    public Array<String> names;             //names
    public Array<String> bitLabels;
    public int switchCount;          //number of switches
    public int validCount;           //valid switch addresses

    public InputBank() {
        forced = new Array<Boolean>();
        // create list of input words
        words = new Array<Short>();
        for (int h = 0; h < 35; h++) {
            words.add((short) 0);
        }
        // create forced data list
        for (int t = 0; t < 12; t++) {
            forced.add(false);
        }
        switchCount = LandSpace.gridWidth;
        validCount = 2;           //valid switch addresses
        //create array of states
        states = new Array<Boolean>();
        //create card to store switch types
        inputTypes = new Array<InputType>();
        //create array of names
        bitNames = new Array<String>();
        //create array of names
        names = new Array<String>();
        //create array of bit labels
        bitLabels = new Array<String>();
        for (int r = 0; r < switchCount; r++) {
            states.add(false);
            inputTypes.add(InputType.SWITCH);
            names.add(r + "");
        }
        for (int t = 0; t < 16; t++) {
            bitLabels.add(t + "");
        }
        // create bit names
        bitNames.add("0");
        bitNames.add("1");
    }

    //private supports

    //returns value of mask for setting bits
    private int bitMask(int zBit) {
        int zMask = (zBit > 0 ? (1 << zBit) : 1);
        return zMask;
    }

    //returns value of mask for unsetting bits
    private int lowBitsMask(int zBit) {
        int zMask = 0xfffe;
        if (zBit > 0) {
            for (int k = 0; k < zBit; k++) {
                zMask = (zMask << 1) + 1;
            }
        }
        return zMask;
    }

    //return list of bit names
    public Array<String> getBitNames() {
        Array<String> zList = new Array<String>();
        zList.addAll(bitNames);
        return zList;
    }

    //set input bit as high or low
    public void setBit(int zWord, int zBit, boolean zData) {
        short zNewWord = words.get(zWord);
        // Driving one of the first 12 bits of word 0 low also clears its force flag; setting it
        // high leaves the flag unchanged.
        if ((zWord == 0) && (zBit < 12) && (zData == false)) {
            forced.set(zBit, false);
        }

        zNewWord = (short) ((zData) ? (zNewWord | bitMask(zBit)) : (zNewWord & lowBitsMask(zBit)));
        // The short cast sign-extends again, so words with bit 15 set are still read back as
        // negative ints by getWord.
        zNewWord = (short) (0xffff & zNewWord);          //convert short to unsigned
        words.set(zWord, zNewWord);
    }

    public void setType(int zAddress, InputType zInput) {
        inputTypes.set(zAddress, zInput);
    }

    //set switch state
    public void setAnalog(int zAddress, boolean zOn) {
        states.set(zAddress, zOn);
    }

    public boolean isAnalog(int zAddress) {
        return states.get(zAddress);
    }

    /**
     * A bit exists only if its linear index word*16+bit is below the number of switches.
     */
    public boolean isBitAvailable(int zWord, int zBit) {
        return switchCount > zWord * 16 + zBit;
    }

    public Array<String> getBitLabels() {
        Array<String> zResponse = new Array<String>();
        zResponse.addAll(bitLabels);
        return zResponse;
    }

    public InputType getType(int zAddress) {
        return inputTypes.get(zAddress);
    }

    public boolean getBit(int zWord, int zBit) {
        boolean bCheckOn = false;
        int zCheck = words.get(zWord);
        //shift word to isolate bit
        zCheck = (zBit > 0 ? (zCheck >> zBit) : zCheck);
        bCheckOn = ((zCheck & 1) == 1);
        return bCheckOn;
    }

    //write int value to word
    public void setWord(int zPosition, int zValue) {
        //convert int value to unsigned
        short zNewWord = ((short) (0xffff & zValue));
        words.set(zPosition, zNewWord);
    }

    public boolean isWordAvailable(int zAddress) {
        return zAddress < validCount;
    }

    public void storePreviousState(int zPosition) {
        forced.set(zPosition, true);
    }

    public boolean getPreviousState(int zPosition) {
        return forced.get(zPosition);
    }

    //get one word of bank
    public int getWord(int zPosition) {
        return words.get(zPosition);
    }
}
