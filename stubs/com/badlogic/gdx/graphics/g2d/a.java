// Stand-in for libGDX's Batch under its shortened name `a`, written for this project. The code
// only passes batches along to draw methods, so it declares nothing; g (SpriteBatch) implements it.
package com.badlogic.gdx.graphics.g2d;

public interface a
{
}
