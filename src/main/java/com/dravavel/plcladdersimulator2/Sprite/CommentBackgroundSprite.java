package com.dravavel.plcladdersimulator2.Sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.dravavel.plcladdersimulator2.LandSpace;

public class CommentBackgroundSprite extends Sprite {
    private Vector2 startPoint, endPoint;

    public CommentBackgroundSprite(Vector2 startPoint, Vector2 endPoint) {
        super();
        // Both points are shifted right by one scaleFactor and copied, so moving the caller's
        // vectors later does not move this background.
        this.endPoint = new Vector2(endPoint.x + (1f * LandSpace.scaleFactor), endPoint.y);
        this.startPoint = new Vector2(startPoint.x + (1f * LandSpace.scaleFactor), startPoint.y);
        setBounds(0.0F, 0.0F, 15.6F, 1.2F);
        setOriginCenter();
        setPosition(this.endPoint.x, this.endPoint.y);
        setRegion(new TextureRegion(new Texture(com.badlogic.gdx.Gdx.files.internal("ui/commentBackground.png"))));
    }

    /**
     * Unlike the constructor, this keeps the given vectors as they are, with no shift and no copy,
     * so later changes by the caller show through getPosition.
     */
    public void setPositions (Vector2 startPoint, Vector2 endPoint) {
        this.endPoint = endPoint;
        this.startPoint = startPoint;
        setPosition(this.endPoint.x, this.endPoint.y);
    }

    public Vector2 getPosition () {
        return this.startPoint;
    }
}
