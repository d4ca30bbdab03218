/*
 * Holds the saved state of one sub-block: its name and address strings, line and orientation types
 * for itself and the one before it, file and block type, and a bit flag with word and bit numbers.
 */
package com.dravavel.plcladdersimulator2.Sprite;

import com.dravavel.plcladdersimulator2.LandSpace;

public class SubBlockSave {
  public String nameTag;
  public String variableAddress;
  public LandSpace.SubLineObj previousSubBlockLineType;
  public LandSpace.SubBlockOrientationType previousSubBlockOrientationType;
  public LandSpace.SubLineObj subBlockLineType;
  public LandSpace.SubBlockOrientationType subBlockOrientationType;
  public LandSpace.TypeFile fileType;
  public LandSpace.SubObj subBlockType;
  public boolean bitEnabled;
  public int word;
  public int bit;
  
  /**
   * Leaves every field at its default, so both strings are null.
   */
  public SubBlockSave () {
  }
  
  public SubBlockSave (String nameTag, String variable, LandSpace.SubLineObj prevSubBlockLineType, LandSpace.SubBlockOrientationType prevOrientationType, LandSpace.SubLineObj currentSubBlockLineType, LandSpace.SubBlockOrientationType currentOrientationType, LandSpace.TypeFile fileType, LandSpace.SubObj subBlockType, boolean bitEnabled, int word, int bit) {
    // Copies the two strings; a null nameTag or variable throws here, and getCopy passes through
    // this constructor, so it needs both fields non-null.
    this.nameTag = new String (nameTag);
    this.variableAddress = new String (variable);
    
    this.previousSubBlockLineType = prevSubBlockLineType;
    this.previousSubBlockOrientationType = prevOrientationType;
    
    this.subBlockLineType = currentSubBlockLineType;
    this.subBlockOrientationType = currentOrientationType;
    
    this.fileType = fileType;
    this.subBlockType = subBlockType;
    
    this.bitEnabled = bitEnabled;
    
    this.word = word;
    this.bit = bit;
  }
  
  /**
   * Enum values are shared, not copied.
   */
  public SubBlockSave getCopy () {
    return new SubBlockSave (nameTag, variableAddress, previousSubBlockLineType, previousSubBlockOrientationType, subBlockLineType, subBlockOrientationType, fileType, subBlockType, bitEnabled, word, bit);
  }
  
}
