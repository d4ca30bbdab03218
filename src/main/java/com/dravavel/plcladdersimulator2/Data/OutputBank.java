/*
 * Keeps the simulated output image as 35 sixteen-bit words, with single bits set, cleared and
 * tested through masks, plus per-output on/off states and name and label lists for display. Bit
 * and word access share the same words, so setWord or clearWords replaces every bit set earlier.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;

public class OutputBank {
    //attributes
    public Array<Short> words;
    Array<Boolean> states;          //output states
    Array<String> names;            //output names
    Array<String> bitNames;         //bit names
    Array<String> bitLabels;        //bit labels
    int count;            //number of outputs
    int validCount;       //valid output cards

    public OutputBank() {
        //create list of output words
        words = new Array<Short>();
        for (int h = 0; h < 35; h++) {
            words.add((short) 0);
        }
        // count outputs occupy bits 0 to count-1 across the words.
        count = LandSpace.gridHeight;
        validCount = 2;
        //create card to store output states
        states = new Array<Boolean>();
        names = new Array<String>();
        bitNames = new Array<String>();
        bitLabels = new Array<String>();
        for (int z = 0; z < count; z++) {
            states.add(false);
            names.add("" + z);
        }
        for (int t = 0; t < 16; t++) {
            bitLabels.add(t + "");
        }
        bitNames.add("0");
        bitNames.add("1");
    }

    private int bitMask(int zBit) {
        int zMask = (zBit > 0 ? (1 << zBit) : 1);
        return zMask;
    }

    private int lowBitsMask(int zBit) {
        // Each step shifts left and adds 1, moving the cleared bit up while keeping the bits below
        // it set. For bit 3: 0xfffe, 0x1fffd, 0x3fffb, then 0x7fff7, which has only bit 3 clear in
        // its low 16 bits.
        int zMask = 0xfffe;
        if (zBit > 0) {
            for (int k = 0; k < zBit; k++) {
                zMask = (zMask << 1) + 1;
            }
        }
        return zMask;
    }

    //set all output words to 0
    public void clearWords() {
        int z = words.size;
        if (z > 0) {
            for (int k = 0; k < z; k++) {
                words.set(k, (short) 0);
            }
        }
    }

    public void setBit(int zWord, int zBit, boolean zData) {
        short zNewWord = words.get(zWord);
        zNewWord = (short) ((zData) ? (zNewWord | bitMask(zBit)) : (zNewWord & lowBitsMask(zBit)));
        // The cast back to short keeps the word signed, so a word with bit 15 set, 0x8000, reads
        // back from getWord as -32768.
        zNewWord = (short) (0xffff & zNewWord);          //convert short to unsigned
        words.set(zWord, zNewWord);
    }

    //set output state
    public void setAnalog(int zAddress, boolean zOn) {
        states.set(zAddress, zOn);
    }


    public boolean isAnalog(int zAddress) {
        return states.get(zAddress);
    }

    public boolean isBitAvailable(int zWord, int zBit) {
        // With a count of 10, bit 9 of word 0 is available (9 < 10), but bit 10 of word 0 and bit
        // 0 of word 1 (slot 16) are not.
        return count > zWord * 16 + zBit;
    }

    //return list of bit names
    public Array<String> getBitNames() {
        Array<String> zList = new Array<String>();
        zList.addAll(bitNames);
        return zList;
    }

    public boolean isWordAvailable(int zAddress) {
        return zAddress < validCount;
    }

    public boolean getBit(int zWord, int zBit) {
        boolean bCheckOn = false;
        int zCheck = words.get(zWord);
        //shift word to isolate bit
        zCheck = (zBit > 0 ? (zCheck >> zBit) : zCheck);
        bCheckOn = ((zCheck & 1) == 1);
        return bCheckOn;
    }

    //get one word of bank
    public int getWord(int zPosition) {
        return words.get(zPosition);        //return word at zPosition
    }

    public Array<String> getBitLabels() {
        Array<String> zList = new Array<String>();
        zList.addAll(bitLabels);
        return zList;
    }

    public void setWord(int zPosition, int zValue) {
        //convert int to unsigned short
        short zNewWord = (short) (0xffff & zValue);
        words.set(zPosition, zNewWord);
    }
}
