// Stand-in for libGDX's Batch, written for this project. The code only passes batches along to
// draw methods, so it declares nothing; SpriteBatch implements it.
package com.badlogic.gdx.graphics.g2d;

public interface Batch
{
}
