/*
 * Reads the current local time through java.util.Calendar and serves its fields at numbered
 * addresses 1 to 7, year through second, refreshing on every read; fieldNames gives one label per
 * address, with address 0 reserved.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;

import java.util.Calendar;

public class SystemClock {
    short year, month, dayOfWeek, dayOfMonth, hour, minute, second;

    Array<String> fieldNames;
    Array<String> stringValues;

    public SystemClock(){
        refreshTime();
        fieldNames = new Array<>();
        stringValues = new Array<>();
        fieldNames.addAll("Reserved", "YEAR", "MONTH", "DAY_WEEK", "DAY", "HOUR", "MINUTE", "SECOND");
        stringValues.add("");
    }

    /**
     * Each field is cast to short, which holds every value these Calendar fields give.
     */
    private void refreshTime(){
        Calendar cal = Calendar.getInstance();
        year = (short)cal.get(Calendar.YEAR);
        month = (short)cal.get(Calendar.MONTH);
        dayOfWeek = (short)cal.get(Calendar.DAY_OF_WEEK);
        dayOfMonth = (short)cal.get(Calendar.DATE);
        hour = (short)cal.get(Calendar.HOUR_OF_DAY);
        minute = (short)cal.get(Calendar.MINUTE);
        second = (short)cal.get(Calendar.SECOND);
    }

    /**
     * Any address outside 1..7, including 0, returns 0. MONTH counts from 0 as in Calendar, so
     * March reads 2, and DAY_WEEK runs from 1 for Sunday to 7 for Saturday.
     */
    public int getValue(int address){
        refreshTime();
        int test = 0;

        switch(address){
            case 1:
                test = year;
                break;
            case 2:
                test = month;
                break;
            case 3:
                test = dayOfWeek;
                break;
            case 4:
                test = dayOfMonth;
                break;
            case 5:
                test = hour;
                break;
            case 6:
                test = minute;
                break;
            case 7:
                test = second;
        }

        return test;
    }

    /**
     * Returns a new list, so callers can change it without altering the labels.
     */
    public Array<String> getFieldNames(){
        Array<String> result = new Array<>();
        result.addAll(fieldNames);
        return result;
    }

    public  Array<String> getStringValues(){
        Array<String> result = new Array<>();
        result.addAll(stringValues);
        return result;
    }

    public String getFieldName(int index){
        return fieldNames.get(index);
    }
}
