/*
 * Stores 30 control-style elements, each addressed by an element index en and a member code n;
 * each has two 16-bit words (POS, LEN) and eight flags. Codes 0 and 1 select words through getWord
 * and setWord, and codes 2 to 9 select flags through getBit and setBit. getElementName and
 * allLabels use the same code order, so any code can be turned into its display name.
 * getLabelsForMode picks which member names a view lists from the global LandSpace.displayFilter.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;

public class BitElementData {
	public Array<BitElement> cells = new Array<BitElement>();
	Array<String> labels = new Array<String>();
	Array<String> bitLabels = new Array<String>();
	Array<String> wordLabels = new Array<String>();
	Array<String> allLabels = new Array<String>();
	
	public BitElementData(){
		for(int i = 0; i<30; i++){
			cells.add(new BitElement());
			labels.add("" + i);
		}
		bitLabels.addAll(new String[]{"FD", "IN", "UL", "ER", "EM",
									"DN", "EU", "EN"});
		wordLabels.addAll(new String[]{"POS", "LEN"});
		// The order matches the member codes: index 0 is POS, 1 is LEN, and 2 to 9 are the flags,
		// which lets getLabel look a code up directly.
		allLabels.addAll(new String[]{"POS", "LEN", "FD", "IN", "UL", "ER", "EM",
				"DN", "EU", "EN"});
	}
	public String getElementName(int n){
		String s = "";
		switch(n){
		case 0: s="POS";
		break;
		case 1: s="LEN";
		break;
		case 2: s="FD";
		break;
		case 3: s="IN";
		break;
		case 4: s="UL";
		break;
		case 5: s="ER";
		break;
		case 6: s="EM";
		break;
		case 7: s="DN";
		break;
		case 8: s="EU";
		break;
		case 9: s="EN";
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
	 * Codes other than 0 and 1 are ignored. The value is narrowed to short, so 40000 becomes
	 * -25536.
	 */
	public void setWord(int en, int n, int value){
		switch(n){
		case 0: cells.get(en).pos = (short)value;
		break;
		case 1: cells.get(en).len = (short)value;
		break;
		}
	}
	public void setBit(int en, int n, boolean value){
		switch(n){
		case 2: cells.get(en).fd = value;
		break;
		case 3: cells.get(en).in = value;
		break;
		case 4: cells.get(en).ul = value;
		break;
		case 5: cells.get(en).er = value;
		break;
		case 6: cells.get(en).em = value;
		break;
		case 7: cells.get(en).dn = value;
		break;
		case 8: cells.get(en).eu = value;
		break;
		case 9: cells.get(en).en = value;
		break;
		}
	}
	/**
	 * Unknown codes, including the word codes 0 and 1, return false rather than failing.
	 */
	public boolean getBit(int en, int n){
		boolean res = false;
		switch(n){
		case 2: res = cells.get(en).fd;
		break;
		case 3: res = cells.get(en).in;
		break;
		case 4: res = cells.get(en).ul;
		break;
		case 5: res = cells.get(en).er;
		break;
		case 6: res = cells.get(en).em;
		break;
		case 7: res = cells.get(en).dn;
		break;
		case 8: res = cells.get(en).eu;
		break;
		case 9: res = cells.get(en).en;
		break;
		}
		return res;
	}
	/**
	 * Flag codes return 0; the short is widened with sign.
	 */
	public int getWord(int en, int n){
		short res = 0;
		switch(n){
		case 0: res = cells.get(en).pos;
		break;
		case 1: res = cells.get(en).len;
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
	 * ALL_BITS and OUTPUT_BITS both list the flag names, ALL_WORDS lists POS and LEN, and any
	 * other filter yields an empty list.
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
	class BitElement{
		public boolean en, eu, dn, em, er, ul, in, fd;
		public short len, pos;
		public BitElement(){
			en = false;
			eu = false;
			dn = false;
			em = false;
			er = false;
			ul = false;
			in = false;
			fd = false;
			len = 0;
			pos = 0;
		}
		/**
		 * Clears every flag and POS but leaves LEN, so a reset keeps each element's length
		 * setting.
		 */
		public void reset(){
			en = false;
			eu = false;
			dn = false;
			em = false;
			er = false;
			ul = false;
			in = false;
			fd = false;
			pos = 0;
		}
	}
}
