/*
 * Defines the shared geometry and text handling for sprites that hold a vertical run of
 * sub-blocks, each 1.2 world units tall, starting at startPosition.y. Subclasses supply layout,
 * editing and hit-testing through the abstract methods, and must set subBlockCount, which stays 0
 * otherwise and drives row lookups, containment, visibility and getEndIndex. The constructor keeps
 * the given start and end vectors by reference, builds a CommentBackgroundSprite from them, and
 * calls initLayout last.
 */
package com.dravavel.plcladdersimulator2.Sprite;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

abstract public class SubBlockBase extends Sprite {
    protected Vector2 startPosition;
    protected Vector2 endPosition;
    protected TextureAtlas region;
    protected int baseIndex; // starting index of subBlocks
    protected int subBlockCount; // number of subBlocks for this subSprite
    public LandSpace.SubObj blockType;
    public LandSpace.Direction lineStyle;
    public CommentBackgroundSprite commentBackground;
    public String text;
    public String wrappedText;

    public SubBlockBase(TextureAtlas region, Vector2 start, Vector2 end, int baseIndex) {
        this.region = region;
        this.startPosition = start;
        this.endPosition = end;
        this.baseIndex = baseIndex;
        this.wrappedText = new String();
        this.text = new String();
        this.commentBackground = new CommentBackgroundSprite(start, end);
        // initLayout runs inside the base constructor, before any subclass field initializers or
        // constructor body, so overrides must not rely on subclass fields.
        this.initLayout();
    }

    public int getRowCount() {
        return this.subBlockCount;
    }

    public float getTopRow() {
        return this.startPosition.y;
    }

    protected abstract void initLayout();

    public abstract void updateLayout(float value, boolean enabled, float x, float y, int index, boolean selected);

    public abstract void reposition(Vector2 start, Vector2 end, int baseIndex);

    public abstract boolean containsPoint(float x, float y);

    public void setText(String text) {
        // Text over 280 characters is cut to its first 280 before wrapping; a null text throws
        // here.
        if (text.length() > 280) {
            text = text.substring(0, 280);
        }

        this.text = text;
        this.wrappedText = ArduinoCodeGen.wrapLine(text);
    }

    public abstract boolean resetSubBlock(int index);

    public abstract String describeValue(int column, int offset, float value);

    public abstract String formatLabel(int column, int offset, int subIndex);

    public abstract float getStart(int column);

    public abstract int findSubBlock(int column, int offset, int subIndex);

    public abstract void setScrollY(float scrollY);

    public abstract void toggleSubBlock(int x, int y);

    public abstract void setSubBlockValue(int x, int y, float value);

    /**
     * Slots start at 0.6 and step by 1.2, so slot n covers [0.6 + 1.2n, 1.8 + 1.2n) and yields n +
     * 1; e.g. worldY 1.0 gives 1, and anything below 0.6 or at 16.2 and above gives -1.
     */
    public int indexAtY(float worldY) {
        int result = -1;
        for (int index = 0; index < 13; ++index) {
            float subY = (float) index * 1.2f + 0.6f;
            if (index == 13) {
                result = -2;
                continue;
            }
            if (!(worldY >= subY) || !(worldY < subY + 1.2f))
                continue;
            result = index + 1;
        }
        return result;
    }

    public abstract void refresh();

    public abstract int countSubBlocks(int column, int offset, int subIndex);

    public abstract void removeSubBlock(int x, int y);

    public abstract int getSubBlockState(int column, int offset, int subIndex);

    public abstract void clearSubBlock(int x, int y);

    public abstract Vector2 getPointAt(float x, float y);

    public abstract Vector2 getCornerPoint(float x, float y);

    public abstract void isConnectable(int x, int y);

    public abstract boolean isEditable();

    public abstract void onSelect();

    public abstract void onDeselect();

    public abstract Array<LabeledPoint> getSubBlocks();

    public abstract void clearSubBlocks();

    /**
     * Slots are measured from startPosition.y; with y 3 and worldY 4.5, slot 1 covers [4.2, 5.4)
     * so 1 is returned, and -1 when no slot matches.
     */
    public int subBlockIndexAt(float worldY) {
        int result = -1;
        for (int i = 0; i < this.subBlockCount; ++i) {
            float slotY = (float) i * 1.2f + this.startPosition.y;
            if (!(worldY >= slotY) || !(worldY < slotY + 1.2f))
                continue;
            result = i;
        }
        return result;
    }

    public boolean containsY(float worldY) {
        return worldY >= this.startPosition.y && worldY < this.startPosition.y + (float) this.subBlockCount * LandSpace.scaleFactor;
    }

    /**
     * The view window is [endY, endY + 10.8); the block counts as visible when its end y or its
     * start y lies in the window, or when the window sits wholly inside the block, e.g. a block
     * from 0 to 30 with endY 5 passes only by the last test.
     */
    public boolean isVisible(float endY) {
        boolean overlap = false;
        float startY = endY + 10.8f;
        float blockEndY = this.startPosition.y + (float) this.subBlockCount * LandSpace.scaleFactor;
        if (blockEndY >= endY && blockEndY < startY) {
            overlap = true;
        }
        if (!overlap) {
            boolean blockStartInside = this.startPosition.y >= endY && this.startPosition.y < startY;
            overlap = blockStartInside;
            if (!blockStartInside && endY >= this.startPosition.y && endY < blockEndY && startY >= this.startPosition.y && startY < blockEndY) {
                overlap = true;
            }
        }
        return overlap;
    }

    public boolean isAfter(float worldY) {
        // True once worldY reaches the block's vertical midpoint, so any point in the second half
        // of its span counts as after.
        float midpoint = (float) this.subBlockCount * LandSpace.scaleFactor * 0.5f;
        return worldY >= this.startPosition.y + midpoint;
    }

    /**
     * One past the last index this block covers.
     */
    public int getEndIndex() {
        return this.baseIndex + this.subBlockCount;
    }
}
