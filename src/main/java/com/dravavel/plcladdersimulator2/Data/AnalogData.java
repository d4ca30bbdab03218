/*
 * Holds analog channel state: a pool of 35 raw 16-bit readings, plus a resolution, a unit and a
 * text label for each of LandSpace.gridWidth channels. Callers index every array by channel
 * number, with no bounds check beyond what Array.get and set do. isWordAvailable tests a number
 * against the channel count.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;

public class AnalogData {
	public Array<Short> shortValues;
	public Array<Integer> intValues;
	public Array<LandSpace.AnalogUnits> units;
	public Array<String> labels;
	public Array<String> extraLabels;
	int size;
	public AnalogData(){
		shortValues = new Array<Short>();
		// The raw-value pool is always 35 slots, whatever channel count is set below.
		for(int i = 0; i <35; i++){
			shortValues.add((short)0);
		}
		size = LandSpace.gridWidth;
		intValues = new Array<Integer>();
		units = new Array<LandSpace.AnalogUnits>();
		labels = new Array<String>();
		extraLabels = new Array<String>();
		// Each per-channel list gets exactly size entries, starting at resolution 12, VOLTS_3 and
		// the index as label.
		for (int i = 0; i<size; i++){
			intValues.add(12);
			units.add(LandSpace.AnalogUnits.VOLTS_3);
			labels.add("" + i);
		}
		extraLabels.add("-");
	}
	public int getResolution(int number){
		return intValues.get(number);
	}
	public void clearShorts(){
		int size = shortValues.size;
		if (size>0){
			for(int i = 0; i < size; i++){
				shortValues.set(i, Short.valueOf((short)0));
			}
		}
	}
	public void setResolution(int number, int value){
		intValues.set(number, value);
	}
	public void setUnits(int number, LandSpace.AnalogUnits  value){
		units.set(number, value);
	}
	public Array<String> getLabels(){
		Array<String> list = new Array<String>();
		list.addAll(labels);
		return list;
	}
	public LandSpace.AnalogUnits  getUnits(int number){
		return units.get(number);
	}
	/**
	 * The int is narrowed to short, so only the low 16 bits survive: 70000 is stored as 4464.
	 */
	public void setShort(int number, int value){
		shortValues.set(number, (short)value);
	}
	/**
	 * shortValue widens back with sign, so a stored 0x8000 reads as -32768.
	 */
	public int getValue(int number){
		return shortValues.get(number).shortValue();
	}
	public Array<String> getExtraLabels(){
		Array<String> list = new Array<String>();
		list.addAll(extraLabels);
		return list;
	}
	public boolean isWordAvailable(int number){
		return number<size;
	}
}
