/*
 * Stores one rung line for saving: a main-line flag plus a list of SubBlockSave records. Both
 * constructors and getCopy build a fresh list, and addRungLinesData fills it with new SubBlockSave
 * objects, so a RungLineSave never shares its records with the list it was built from.
 */
package com.dravavel.plcladdersimulator2.Sprite;

import com.badlogic.gdx.utils.Array;

public class RungLineSave {
  public boolean mainLine = false;
  public Array<SubBlockSave> subBlockSaves;
  
  public RungLineSave () {
    this.subBlockSaves = new Array<SubBlockSave>(); 
  }
  
  public RungLineSave (boolean isMainLine, Array<SubBlockSave> subSaves) {
    this.mainLine = isMainLine;
    this.subBlockSaves = new Array<SubBlockSave>();

    addRungLinesData(subSaves);
  }
  
  /**
   * Appends to the current list rather than replacing it; a null argument throws when its size is
   * read.
   */
  public void addRungLinesData (Array<SubBlockSave> subBlockSaves) {
    int size = subBlockSaves.size;
    if (size > 0) {
      for (int ii = 0; ii < size; ii++) {
        this.subBlockSaves.add( new SubBlockSave( subBlockSaves.get(ii).nameTag, 
           subBlockSaves.get(ii).variableAddress, 
           subBlockSaves.get(ii).previousSubBlockLineType, 
           subBlockSaves.get(ii).previousSubBlockOrientationType, 
           subBlockSaves.get(ii).subBlockLineType, 
           subBlockSaves.get(ii).subBlockOrientationType, 
           subBlockSaves.get(ii).fileType, 
           subBlockSaves.get(ii).subBlockType, 
           subBlockSaves.get(ii).bitEnabled, 
           subBlockSaves.get(ii).word,
           subBlockSaves.get(ii).bit
         ) );
      } 
    }
  }
  
  public RungLineSave getCopy () {
    return new RungLineSave (mainLine, subBlockSaves);
  }
  
  /**
   * Returns a copy, so edits to the result leave the stored record unchanged.
   */
  public SubBlockSave getSubBlockSaveAt (int index) {
    return subBlockSaves.get(index).getCopy();
  }
}
