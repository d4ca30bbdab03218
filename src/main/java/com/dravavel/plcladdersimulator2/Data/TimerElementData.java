/*
 * Stores 30 timer-style elements, each addressed by an element index en and a member code n; each
 * holds the words ACC and PRE and six flags. Codes 0 and 1 reach the words, and codes 2 to 7 reach
 * the flags. getElementName and allLabels follow the same order, so any code maps to its name.
 * getLabelsForMode reads the global LandSpace.displayFilter to choose which names a view shows.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;

public class TimerElementData {
	public Array<TimerElement> cells = new Array<TimerElement>();
	Array<String> labels = new Array<String>();
	Array<String> bitLabels = new Array<String>();
	Array<String> wordLabels = new Array<String>();
	Array<String> allLabels = new Array<String>();
	
	public TimerElementData(){
		for(int i = 0; i<30; i++){
			cells.add(new TimerElement());
			labels.add("" + i);
		}
		bitLabels.addAll(new String[]{"XX", "UN", "OV", "DN",
									"CD", "CU"});
		wordLabels.addAll(new String[]{"ACC", "PRE"});
		// The index matches the member code, so getLabel(5) returns DN, the same as
		// getElementName(5).
		allLabels.addAll(new String[]{"ACC", "PRE", "XX", "UN", "OV",
				"DN", "CD", "CU"});
	}
	public String getElementName(int n){
		String s = "";
		switch(n){
		case 0: s="ACC";
		break;
		case 1: s="PRE";
		break;
		case 2: s="XX";
		break;
		case 3: s="UN";
		break;
		case 4: s="OV";
		break;
		case 5: s="DN";
		break;
		case 6: s="CD";
		break;
		case 7: s="CU";
		break;
		
		}
		return s;
	}
	public void resetAll(){
		int size = cells.size;
		if (size>0){
			for (int i = 0; i < size; i++){
				cells.get(i).reset();
			}
		}
	}
	/**
	 * Codes outside 0 and 1 do nothing. The value is cut to a short, so 70000 is stored as 4464.
	 */
	public void setWord(int en, int n, int value){
		switch(n){
		case 0: cells.get(en).acc = (short)value;
		break;
		case 1: cells.get(en).pre = (short)value;
		break;
		}
	}
	public void setBit(int en, int n, boolean value){
		switch(n){
		case 2: cells.get(en).xx = value;
		break;
		case 3: cells.get(en).un = value;
		break;
		case 4: cells.get(en).ov = value;
		break;
		case 5: cells.get(en).dn = value;
		break;
		case 6: cells.get(en).cd = value;
		break;
		case 7: cells.get(en).cu = value;
		break;
		}
	}
	/**
	 * Word codes and unknown codes both return false.
	 */
	public boolean getBit(int en, int n){
		boolean res = false;
		switch(n){
		case 2: res = cells.get(en).xx;
		break;
		case 3: res = cells.get(en).un;
		break;
		case 4: res = cells.get(en).ov;
		break;
		case 5: res = cells.get(en).dn;
		break;
		case 6: res = cells.get(en).cd;
		break;
		case 7: res = cells.get(en).cu;
		break;
		}
		return res;
	}
	/**
	 * The short is widened with sign, so a stored -1 comes back as -1, not 65535; flag codes give
	 * 0.
	 */
	public int getWord(int en, int n){
		short res = 0;
		switch(n){
		case 0: res = cells.get(en).acc;
		break;
		case 1: res = cells.get(en).pre;
		break;
		}
		return res;
	}
	public Array<String> getLabels(){
		Array<String> list = new Array<String>();
		list.addAll(labels);
		return list;
	}
	public String getLabel(int number){
		return allLabels.get(number);
	}
	/**
	 * ALL_BITS and OUTPUT_BITS give the same six flag names, ALL_WORDS gives ACC and PRE, and any
	 * other filter gives an empty list.
	 */
	public Array<String> getLabelsForMode(){
		Array<String> list = new Array<String>();
		switch(LandSpace.displayFilter){
		case ALL_BITS: list.addAll(bitLabels);
			break;
		case OUTPUT_BITS: list.addAll(bitLabels);
			break;
		case ALL_WORDS: list.addAll(wordLabels);
			break;
		default: break;
		}
		return list;
	}
	class TimerElement{
		public boolean cu, cd, dn, ov, un, xx;
		public short pre, acc;
		public TimerElement(){
			cu = false;
			cd = false;
			dn = false;
			ov = false;
			un = false;
			xx = false;
			pre = 0;
			acc = 0;
		}
		/**
		 * Clears all flags and ACC but keeps PRE, so each element's preset survives a reset.
		 */
		public void reset(){
			cu = false;
			cd = false;
			dn = false;
			ov = false;
			un = false;
			xx = false;
			acc = 0;
		}
	}
}
