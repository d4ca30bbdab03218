/*
 * Holds the start and end Vector2 objects passed in; both getters return those same objects, so
 * changing them also changes the pair.
 */
package com.dravavel.plcladdersimulator2.draw;

import com.badlogic.gdx.math.Vector2;

public class PointPair {
    Vector2 end;
    Vector2 start;

    public PointPair(Vector2 start, Vector2 end) {
        this.end = end;
        this.start = start;
    }

    public Vector2 getEndPos() {
        return end;
    }

    public Vector2 getStartPos() {
        return start;
    }



}
