/*
 * Describes one operand address: a file type, a file number, an element index, a forced flag, and
 * tag and comment text. getShortAddress and getFullAddress render the address as text with a
 * letter prefix, and getTypeCode maps the type to a small number.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.dravavel.plcladdersimulator2.LandSpace;

public class FileAddress{
	public static int instanceCount;
	LandSpace.TypeFile type;
	int number, element;
	String tag, comment;
	/**
	 * Reported by isForced; the address strings do not use it.
	 */
	boolean forced;

	
	/**
	 * Stores every argument as given, with no check on type or ranges.
	 */
	public FileAddress(LandSpace.TypeFile type, int number, int element, boolean forced, String tag, String comment){
		this.forced = forced;
		this.type = type;
		this.number = number;
		this.element = element;
		this.tag = tag;
		this.comment = comment;
	}
	public String getComment(){
		return comment;
	}
	public LandSpace.TypeFile getType(){
		return type;
	}
	public int getNumber(){
		return number;
	}
	public int getElement(){
		return element;
	}
	public boolean isForced(){
		return forced;
	}
	/**
	 * INPUT and any type not listed map to 0, so OUTPUT through A_OUTPUT take codes 1 to 10 in the
	 * order shown.
	 */
	public int getTypeCode(){
		int res = 0;
		switch(type){
		case OUTPUT: res = 1;
			break;
		case BINARY: res = 2;
			break;
		case TIMER: res = 3;
			break;
		case COUNTER: res = 4;
			break;
		case CONTROL: res = 5;
			break;
		case INT: res = 6;
			break;
		case DINT: res = 7;
			break;
		case REAL: res = 8;
			break;
		case A_INPUT: res = 9;
			break;
		case A_OUTPUT: res = 10;
			break;
		default:
			break;
			
		}
		return res;
	}
	/**
	 * A type of INT with number 7 gives "N:7"; a type outside the switch gives an empty string.
	 */
	public String getShortAddress(){
		String res = new String();
		switch(type){
		case INPUT: res = "I:" + number;
			break;
		case OUTPUT: res = "O:" + number;
			break;
		case BINARY: res = "B:" + number;
			break;
		case TIMER: res = "T:" + number;
			break;
		case COUNTER: res = "C:" + number;
			break;
		case CONTROL: res = "R:" + number;
			break;
		case INT: res = "N:" + number;
			break;
		case DINT: res = "D:" + number;
			break;
		case REAL: res = "F:" + number;
			break;
		case A_INPUT: res = "AI:" + number;
			break;
		case A_OUTPUT: res = "AO:" + number;
			break;
		default:
			break;
			
		}
		return res;
	}
	/**
	 * Adds the element after a dot, so INT number 7 element 3 gives "N:7.3".
	 */
	public String getFullAddress(){
		String res = new String();
		switch(type){
		case INPUT: res = "I:" + number + "." + element;
			break;
		case OUTPUT: res = "O:" + number + "." + element;
			break;
		case BINARY: res = "B:" + number + "." + element;
			break;
		case TIMER: res = "T:" + number + "." + element;
			break;
		case COUNTER: res = "C:" + number + "." + element;
			break;
		case CONTROL: res = "R:" + number + "." + element;
			break;
		case INT: res = "N:" + number + "." + element;
			break;
		case DINT: res = "D:" + number + "." + element;
			break;
		case REAL: res = "F:" + number + "." + element;
			break;
		case A_INPUT: res = "AI:" + number + "." + element;
			break;
		case A_OUTPUT: res = "AO:" + number + "." + element;
			break;
		default:
			break;
			
		}
		return res;
	}
	
}
