/*
 * Bundles an integer index, a Vector2 position and a text label; getType returns that index, and
 * the stored Vector2 reference means later changes to it show in getX and getY.
 */
package com.dravavel.plcladdersimulator2.draw;

import com.badlogic.gdx.math.Vector2;

public class LabeledPoint {
    private int index;
    private Vector2 position;
    String label;

    public LabeledPoint(int index, Vector2 position, String label) {
        this.index = index;
        this.position = position;
        this.label = label;
    }

    public float getX(){
        return position.x;
    }
    public float getY(){
        return position.y;
    }
    public int getType(){
        return index;
    }

    public String getText() {
        return label;
    }


}
