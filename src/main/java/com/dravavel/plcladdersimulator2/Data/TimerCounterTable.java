/*
 * Holds 50 timer/counter records and exposes their fields through numeric type codes. setWord and
 * getWord handle codes 0 and 1 (accumulator, preset), while setBit and getBit handle 2 to 5
 * (status, done, timing, enable). Setters ignore unknown codes, and getters read them as false or
 * 0. Name lists give a label per index and per parameter, and getParamNames picks word or bit
 * names from the display filter in LandSpace.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Fixed table of 50 timer/counter entries, indexed 0..49. Type codes 0..1 select words and 2..5
 * select bits, in the order of getElementName.
 */
public class TimerCounterTable {
    /**
     * Entry i matches label i in indexLabels; every getter and setter expects an index from 0 to
     * 49.
     */
    public Array<TimerCounter> entries;

    Array<String> indexLabels;
    Array<String> bitParams;
    Array<String> wordParams;
    Array<String> allParams;

    class TimerCounter {
        public boolean enable;           //enable flag
        public boolean timing;           //timer timing
        public boolean done;
        public boolean status;
        public short preset;              //timer/counter preset
        public short accumulator;    //timer accumulator

        public TimerCounter(){
            enable = false;
            timing = false;
            done = false;
            status = false;
            preset = 0;
            accumulator = 0;
        }

        /**
         * Clears run state but keeps preset and status, so a reset entry keeps its configured
         * preset.
         */
        public void reset(){
            enable = false;
            timing = false;
            done = false;
            accumulator = 0;
        }
    }

    public TimerCounterTable(){
        entries = new Array<>();
        indexLabels = new Array<>();
        bitParams = new Array<>();
        wordParams = new Array<>();
        allParams = new Array<>();
        int i;

        for(i = 0; i < 50; i++){
            entries.add(new TimerCounter());
            indexLabels.add("" + i);
        }

        bitParams.addAll("BASE", "DN", "TT", "EN");
        wordParams.addAll("ACC", "PRE");
        allParams.addAll("ACC", "PRE", "BASE", "DN", "TT", "EN");
    }

    /**
     * Returns the short label for a type code; codes outside 0..5 give an empty name.
     */
    public String getElementName(int index){
        String result = "";
        switch(index){
            case 0:
                result = "ACC";
                break;
            case 1:
                result = "PRE";
                break;
            case 2:
                result = "BS";
                break;
            case 3:
                result = "DN";
                break;
            case 4:
                result = "TT";
                break;
            case 5:
                result = "EN";
                break;
        }
        return result;
    }

    public void resetAll(){
        int i, size;
        size = entries.size;
        if(size > 0){
            for(i = 0; i < size; i++){
                entries.get(i).reset();
            }
        }
    }

    /**
     * input is narrowed to short, keeping only its low 16 bits, so 40000 is stored as -25536.
     */
    public void setWord(int index, int type, int input){
        switch(type){
            case 0: // Accumulator
                entries.get(index).accumulator = (short)input;
                break;
            case 1: // Preset
                entries.get(index).preset = (short)input;
                break;
        }
    }

    /**
     * Code 2 sets status, the field listed as BASE in the name lists.
     */
    public void setBit(int index, int type, boolean input){
        switch(type){
            case 2:
                entries.get(index).status = input;
                break;
            case 3:
                entries.get(index).done = input;
                break;
            case 4:
                entries.get(index).timing = input;
                break;
            case 5:
                entries.get(index).enable = input;
                break;
        }
    }

    public boolean getBit(int index, int type){
        boolean result = false;
        switch(type){
            case 2:
                result = entries.get(index).status;
                break;
            case 3:
                result = entries.get(index).done;
                break;
            case 4:
                result = entries.get(index).timing;
                break;
            case 5:
                result = entries.get(index).enable;
                break;
        }
        return result;
    }

    /**
     * Widens the stored short back to int, so a value stored from 40000 reads back as -25536.
     */
    public int getWord(int index, int type){
        int result = 0;
        switch(type){
            case 0: // Accumulator
                result = entries.get(index).accumulator;
                break;
            case 1: // Preset
                result = entries.get(index).preset;
                break;
        }
        return result;
    }

    public Array<String> getIndexLabels(){
        Array<String> result = new Array<>();
        result.addAll(indexLabels);
        return result;
    }

    /**
     * Builds a new list from the current LandSpace.displayFilter: word names for ALL_WORDS, the
     * same bit names for both OUTPUT_BITS and ALL_BITS, and an empty list for any other filter
     * value.
     */
    public Array<String> getParamNames(){
        Array<String> result = new Array<>();
        switch(LandSpace.displayFilter){
            case ALL_WORDS:
                result.addAll(wordParams);
                break;
            case OUTPUT_BITS:
                result.addAll(bitParams);
                break;
            case ALL_BITS:
                result.addAll(bitParams);
                break;
            default:

                break;
        }
        return result;
    }

    /**
     * allParams follows the type-code order, so a code from 0 to 5 gives its full name; for
     * example, 2 gives BASE.
     */
    public String getAllParamName(int index){
        return allParams.get(index);
    }
}
