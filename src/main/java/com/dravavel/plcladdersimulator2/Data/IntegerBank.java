package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;

/**
 * 50 signed 16-bit N words with index labels; emptyNames supplies the single "-" address list,
 * since N words have no sub-addresses.
 */
public class IntegerBank {
    //attributes
    public Array<Short> words;              //signed integer value of 16bits
    Array<String> names;           //index labels
    Array<String> emptyNames;      //empty labels

    public IntegerBank() {
        //create array of signed integer values
        words = new Array<Short>();

        //create list of index names
        names = new Array<String>();

        //create list of empty names
        emptyNames = new Array<String>();

        for (int w = 0; w < 50; w++) {
            words.add((short) 0);
            names.add(w + "");
        }
        emptyNames.add("-");
    }

    //operations
    public int getWord(int zAddress) {
        return words.get(zAddress);     //get signed word at given address
    }

    public Array<String> getNames() {
        Array<String> zList = new Array<String>();
        zList.addAll(names);
        return zList;
    }

    public void setWord(int zAddress, short zValue) {
        words.set(zAddress, zValue);    //set signed int value at address
    }

    public Array<String> getEmptyNames() {
        Array<String> zList = new Array<String>();
        zList.addAll(emptyNames);
        return zList;
    }
}
