/*
 * Holds 50 integer values, each labelled with its own index and read and written by position
 * through getValue and setValue.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;

public class IntegerData {
	public Array<Integer> values = new Array<Integer>();
	Array<String> labels = new Array<String>();
	Array<String> extraLabels = new Array<String>();
	
	public IntegerData(){
		for(int i = 0; i<50; i++){
			values.add(0);
			labels.add("" + i);
		}
		// Holds the single entry "-", which getExtraLabels returns as a copy.
		extraLabels.add("-");
	}
	public int getValue(int n){
		return values.get(n);
	}
	public Array<String> getLabels(){
		Array<String> list = new Array<String>();
		list.addAll(labels);
		return list;
	}
	/**
	 * Uses Array.set, so place must already exist (0 to 49); nothing grows the list.
	 */
	public void setValue(int place, int value){
		values.set(place, value);
	}
	public Array<String> getExtraLabels(){
		Array<String> list = new Array<String>();
		list.addAll(extraLabels);
		return list;
	}
}
