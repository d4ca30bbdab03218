package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * 50 float F words; like IntegerBank, "-" is the only sub-address label.
 */
public class RealBank {
    //attributes
    public FloatArray reals;                //list of 32-bit real values
    Array<String> names;            //index labels
    Array<String> emptyNames;      //empty labels

    public RealBank() {
        //create list to store floats
        reals = new FloatArray();

        //create list of index names
        names = new Array<String>();

        //create list of empty names
        emptyNames = new Array<String>();
        for (int w = 0; w < 50; w++) {
            reals.add(0f);
            names.add(w + "");
        }
        emptyNames.add("-");
    }

    public float getReal(int zAddress) {
        return reals.get(zAddress);     //get real value at given address
    }

    public Array<String> getNames() {
        Array<String> zList = new Array<String>();
        zList.addAll(names);
        return zList;
    }

    public void setReal(int zAddress, float zValue) {
        reals.set(zAddress, zValue);    //set real value at address
    }

    public Array<String> getEmptyNames() {
        Array<String> zList = new Array<String>();
        zList.addAll(emptyNames);
        return zList;
    }
}
