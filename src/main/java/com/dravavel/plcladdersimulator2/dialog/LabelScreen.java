/*
 * Draws text items as scene2d labels on a stage whose fit viewport has a fixed size of 1920 by
 * 1080. The items come from the textItems array inherited from LandSpace. Each update call
 * discards every label and builds them again, choosing a style and an anchor point from each
 * item's type. The constructor builds the styles once from the inherited labelFont, so that font
 * must already be set when this object is created.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;

public class LabelScreen extends LandSpace implements Disposable {
    public Stage stage;
    /**
     * Kept in step with textItems: refreshLabels reads back label i for item i. Every item type
     * must therefore be 0 to 6, because any other type adds no label and the indexes would no
     * longer match.
     */
    Array<Label> labels;
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport;
    Label.LabelStyle greenStyle;
    Label.LabelStyle whiteStyle;
    Label.LabelStyle textStyle;
    Label.LabelStyle blueStyle;
    Label.LabelStyle cyanStyle;

    public LabelScreen() {
        // Item X and Y values are in these 1920 by 1080 world units, and the fit viewport scales
        // them to the window while keeping the aspect ratio.
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080,
                new com.badlogic.gdx.graphics.OrthographicCamera());

        stage = new Stage(viewport);
        labels = new Array<Label>();
        initStyles();
    }

    private void refreshLabels() {
        labels.clear();
        // Removing every actor first keeps labels from the previous call from staying on screen
        // beside the new ones.
        stage.clear();

        int labelSize = textItems.size;
        // With no items the stage is left empty.
        if (labelSize > 0) {
            for (int i = 0; i < labelSize; i++) {
                // Center is the default anchor, and types 3 to 6 replace it.
                int align = Align.center;

                // Type 0 gives a centered label in textStyle, and types 1 and 2 give centered
                // labels in the green and white styles. Types 3 and 4 use textStyle anchored left
                // and right, and types 5 and 6 are left-anchored in the blue and cyan styles.
                switch (textItems.get(i).getType()) {
                    case 0:
                        labels.add(new Label(textItems.get(i).getText(), textStyle));
                        break;
                    case 1:
                        labels.add(new Label(textItems.get(i).getText(), greenStyle));
                        break;
                    case 2:
                        labels.add(new Label(textItems.get(i).getText(), whiteStyle));
                        break;
                    case 3:
                        labels.add(new Label(textItems.get(i).getText(), textStyle));
                        align = Align.left;
                        break;
                    case 4:
                        labels.add(new Label(textItems.get(i).getText(), textStyle));
                        align = Align.right;
                        break;
                    case 5:
                        labels.add(new Label(textItems.get(i).getText(), blueStyle));
                        align = Align.left;
                        break;
                    case 6:
                        labels.add(new Label(textItems.get(i).getText(), cyanStyle));
                        align = Align.left;
                        break;
                }

                // The item's X and Y name the point the chosen anchor is placed on. For example,
                // an item of type 3 at (960, 540) puts the label's left edge at x 960 with its
                // vertical middle at y 540, so the text runs to the right.
                switch (align) {
                    case Align.left:
                        labels.get(i).setPosition(textItems.get(i).getX(),
                            textItems.get(i).getY(),
                            Align.left);
                        break;
                    case Align.center:
                        labels.get(i).setPosition(textItems.get(i).getX(),
                            textItems.get(i).getY(),
                            Align.center);
                        break;
                    case Align.right:
                        labels.get(i).setPosition(textItems.get(i).getX(),
                            textItems.get(i).getY(),
                            Align.right);
                        break;
                }
                // Labels are added in item order, so where two overlap, the later item is drawn on
                // top.
                stage.addActor(labels.get(i));
            }
        }
    }

    /**
     * All five styles share the one labelFont and differ only in fontColor.
     */
    private void initStyles() {
        greenStyle = new Label.LabelStyle();
        greenStyle.fontColor = Color.g;
        greenStyle.font = labelFont;

        whiteStyle = new Label.LabelStyle();
        whiteStyle.fontColor = Color.z;
        whiteStyle.font = labelFont;

        textStyle = new Label.LabelStyle();
        textStyle.fontColor = Color.b;
        textStyle.font = labelFont;

        blueStyle = new Label.LabelStyle();
        blueStyle.fontColor = Color.g;
        blueStyle.font = labelFont;

        cyanStyle = new Label.LabelStyle();
        cyanStyle.fontColor = Color.c;
        cyanStyle.font = labelFont;
    }

    // Update
    public void update(float f) {
        refreshLabels();
    }

    /**
     * The stage was built with this same viewport, so both lines update one object with the same
     * size.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
        stage.getViewport().update(width, height);
    }

    @Override
    public void dispose() {

    }
}
