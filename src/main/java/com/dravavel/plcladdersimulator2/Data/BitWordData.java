/*
 * Keeps 130 16-bit words, each paired with a second 16-bit mask in bits that marks which of its
 * bit positions are in use. Bit reads and writes on either array go through the same shift and
 * mask helpers. Every store keeps only the low 16 bits.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;

public class BitWordData {
	public Array<Short> words;
	public Array<Short> bits;
	
	public Array<String> wordLabels;
	public Array<String> bitLabels;
	public BitWordData(){
		words = new Array<Short>();
		bits = new Array<Short>();
		wordLabels = new Array<String>();
		bitLabels = new Array<String>();
		for (int i = 0; i < 130; i++ ){
			words.add((short)0);
			wordLabels.add("" + i);
			bits.add((short)0);
		}
		for (int i = 0; i < 16; i++ ){
			bitLabels.add("" + i);
		}
	}
	/**
	 * Shift 0 takes the else branch and gives 1, the same as 1<<0; shift 3 gives 8.
	 */
	private int bitMask(int shift){
		if (shift>0){
			return 1<<shift;
		}else{
			return 1;
		}
	}
	/**
	 * Builds a mask with a single zero at position shift. 65534 is 1111111111111110 in binary, and
	 * each round shifts it left and fills bit 0, so shift 1 gives 0x1FFFD. Bits above 15 are
	 * dropped by the callers' & 0xFFFF.
	 */
	private int clearMask(int shift){
		int bitMask=65534;
		if (shift>0){
			for (int i = 0; i < shift; i++){
				bitMask = (bitMask << 1)+1;
			}
		}
		return bitMask;
	}
	public int getWord(int number){
		return words.get(number);
	}
	public void clearWords(){
		if (words.size>0){
			for (int i = 0; i < words.size; i++){
				words.set(i, (short)0);
			}		
		}
	}
	public void setUsed(int number, int bit, boolean value){
		int oldValue = bits.get(number);
		int newValue;
		if (value){
			newValue = oldValue | bitMask(bit);
		}else{
			newValue = (oldValue & clearMask(bit));
		}
		newValue = newValue & 0xFFFF;
		bits.set(number, (short)newValue);
	}
	/**
	 * The stored short is sign-extended and shifted arithmetically, so bit 15 of a negative word
	 * still reads as 1.
	 */
	public boolean isAssigned(int number, int bit){
		int value = bits.get(number);
		if (bit>0){
			value = value >> bit;
		}
		if ((value&1) == 1){
			return true;
		}else{
			return false;
		}
	}
	public Array<String> getWordLabels(){
		Array<String> list = new Array<String>();
		list.addAll(wordLabels);
		return list;
	}
	public void setBitOfWords(int number, int bit, boolean value){
		int oldValue = words.get(number);
		int newValue;
		if (value){
			newValue = oldValue | bitMask(bit);
		}else{
			newValue = (oldValue & clearMask(bit));
		}
		
		newValue = newValue & 0xFFFF;
		words.set(number, (short)newValue);
	}
	public boolean getBitOfWords(int number, int bit){
		int value = words.get(number);
		if (bit>0){
			value = value >> bit;
		}
		if ((value&1) == 1){
			return true;
		}else{
			return false;
		}
	}
	public Array<String> getBitLabels(){
		Array<String> list = new Array<String>();
		list.addAll(bitLabels);
		return list;
	}
	/**
	 * Keeps the low 16 bits, so setWord(n, 40000) stores the short -25536 and getWord then returns
	 * -25536.
	 */
	public void setWord(int number, int value){
		value = value & 0xFFFF;
		words.set(number, (short)value);
	}
}
