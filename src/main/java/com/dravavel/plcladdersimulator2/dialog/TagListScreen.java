/*
 * Shows a fixed window titled TAG LIST. It has a close button, the header buttons TAG, WORD and
 * BIT, and a scroll pane that lists each entry of the inherited ladderData as a row of three
 * buttons. The constructor creates the styles and the fixed buttons before buildTagLayout runs,
 * because that method places them into the window. prepare rebuilds the window from the current
 * ladderData and puts it back into rootTable, and show sends input to this stage. Clicking close
 * only clears the inherited selectionRequested flag.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.Data.FileAddress;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Display the tag list
 */
public class TagListScreen extends LandSpace implements Disposable {

    /**
     * The stage is built with this object, so both updates in resize act on it.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport;
    public Stage stage;
    /**
     * A table that fills the stage and centers tagWindow in it. layoutRoot empties and refills it.
     */
    private Table rootTable;
    private Table tagScrollContainer;
    private ScrollPane.ScrollPaneStyle scrollPaneStyle;
    private TextButton.TextButtonStyle buttonStyle;
    private Window.WindowStyle windowStyle;
    /**
     * Every cell of the scroll table, three per row, filled left to right, including the blank
     * ones.
     */
    private Array<TextButton> tagButtons;
    private Window tagWindow;
    private ScrollPane tagScrollPane;
    private TextButton tagButton;
    private TextButton wordButton;
    private TextButton bitButton;
    private Button closeButton;


    public TagListScreen() {
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920f, 1080f,
                new com.badlogic.gdx.graphics.OrthographicCamera());
        stage = new Stage(viewport);

        // Must run before buildTagLayout, which reads buttonStyle, closeButton and the three
        // header buttons.
        initStyles();
        initButtons();

        rootTable = new Table();
        buildTagLayout();
        layoutRoot();

        stage.addActor(rootTable);
    }

    // Init all styles
    private void initStyles() {
        // Initializing window style
        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal
            ("ui/interfaceBar/windowBackground2.png"))));
        // Initializing button style
        buttonStyle = new TextButton.TextButtonStyle();
        // All cells in the tag grid share this style and its single background texture.
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal
            ("ui/filesWindows/numberBackgroundOther.png"))));
        buttonStyle.fontColor = Color.b;
        buttonStyle.font = buttonFont;
        // Initializing style for scrollPane
        scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.background = new TextureRegionDrawable(
            new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/scrollBackground.png")))));
        // Only the vertical scrollbar track and knob are set, so the horizontal ones stay null.
        scrollPaneStyle.vScroll = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal
            ("ui/filesWindows/scroll_horizontal.png"))));
        scrollPaneStyle.vScrollKnob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal
            ("ui/filesWindows/knob_scroll.png"))));
    }

    // Initialize top Buttons
    private void initButtons() {
        createModeButtons();
        createCloseButton();
    }

    // Build tag window
    private void buildTagLayout() {
        int fileNumber;

        Table tagTopRightTable = new Table();
        Table tagTopMiddleTable = new Table();
        Table scrollTable = new Table();

        tagTopRightTable.center();
        // expand().right() pushes the close button to the right end of the width the window gives
        // this table, 16 units in from the edge.
        tagTopRightTable.add(closeButton).expand().right().pad(0, 0, 0, 16);
        tagTopRightTable.pack();

        tagTopMiddleTable.center();
        // Padding of 50 at the outer ends and 94 on both sides of each inner gap spreads the three
        // header buttons apart, with 10 units below each.
        tagTopMiddleTable.add(tagButton).pad(0, 50, 10, 94);
        tagTopMiddleTable.add(wordButton).pad(0, 94, 10, 94);
        tagTopMiddleTable.add(bitButton).pad(0, 94, 10, 50);
        tagTopMiddleTable.pack();

        // Index of the next cell. It rises by one after each add, so tagButtons.get(cptButton)
        // always returns the button that was just added.
        int cptButton = 0;

        // Add tag to button list
        tagButtons = new Array<TextButton>();
        fileNumber = ladderData.entries.size;
        // With no entries, the scroll table stays empty and gets no filler rows either, because
        // the padding step runs inside the loop.
        if (fileNumber > 0) {
            for (int i = 0; i < fileNumber; i++) {
                FileAddress fileAddress = ladderData.getItem(i);

                // First column: the entry's comment.
                tagButtons.add(new TextButton(fileAddress.getComment(), buttonStyle));
                scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                cptButton++;
                // A forced entry leaves the second column blank and puts its full address in the
                // third. Any other entry puts its short address in the second column and leaves
                // the third blank.
                if (fileAddress.isForced()) {
                    tagButtons.add(new TextButton("", buttonStyle));
                    scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                    cptButton++;
                    tagButtons.add(new TextButton(fileAddress.getFullAddress(), buttonStyle));
                    scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                    cptButton++;
                } else {
                    tagButtons.add(new TextButton(fileAddress.getShortAddress(), buttonStyle));
                    scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                    cptButton++;
                    tagButtons.add(new TextButton("", buttonStyle));
                    scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                    cptButton++;
                }
                scrollTable.row();
                // After the last tag, fill up with empty rows to nine rows
                if ((fileNumber < 9) && i + 1 >= fileNumber) {
                    for (int j = 0; j < (9 - fileNumber); j++) {
                        tagButtons.add(new TextButton("", buttonStyle));
                        scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                        cptButton++;
                        tagButtons.add(new TextButton("", buttonStyle));
                        scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                        cptButton++;
                        tagButtons.add(new TextButton("", buttonStyle));
                        scrollTable.add(tagButtons.get(cptButton)).pad(15, 22, 15, 22);
                        cptButton++;

                        scrollTable.row();
                    }
                }
            }
        }
        scrollTable.setTransform(true);
        tagScrollPane = new ScrollPane(scrollTable, scrollPaneStyle);
        tagScrollPane.setTransform(false);
        tagScrollPane.pack();

        tagScrollContainer = new Table();

        tagScrollContainer.setTransform(true);
        // fill().expandX() stretches the pane across the container's cell, and the window below
        // gives the container its size.
        tagScrollContainer.add(tagScrollPane).fill().expandX();

        // Each build makes a new window. The old one stays in rootTable until layoutRoot clears
        // it, so buildTagLayout must always be followed by layoutRoot.
        tagWindow = new Window("TAG LIST", windowStyle);
        tagWindow.setMovable(false);
        tagWindow.getTitleTable().padLeft(40).padTop(128);
        tagWindow.center();
        tagWindow.add(tagTopRightTable).expandX().right().padTop(24);
        tagWindow.row();
        tagWindow.add(tagTopMiddleTable).padTop(40);
        tagWindow.row();
        // The list area is fixed at 950 by 680 no matter how many rows were built.
        tagWindow.add(tagScrollContainer).width(950).height(680).padBottom(50);
        tagWindow.row();
        tagWindow.pack();
    }

    // Build a root table
    private void layoutRoot() {
        // Clearing first removes the previous window, so after prepare only the new one is on
        // screen.
        rootTable.clear();

        // Sizing the table to the stage centers the window within the 1920 by 1080 world.
        rootTable.setFillParent(true);
        rootTable.center();

        rootTable.add(tagWindow);
        rootTable.pack();
    }

    // Build tag, word and bit buttons
    private void createModeButtons() {
        TextButton.TextButtonStyle textButtonStyleWhite;

        textButtonStyleWhite = new TextButton.TextButtonStyle();
        textButtonStyleWhite.fontColor = Color.g;
        textButtonStyleWhite.font = buttonFont;

        tagButton = new TextButton("TAG", textButtonStyleWhite);
        wordButton = new TextButton("WORD", textButtonStyleWhite);
        bitButton = new TextButton("BIT", textButtonStyleWhite);
    }

    // Build close button
    private void createCloseButton() {
        Button.ButtonStyle closeStyle = new Button.ButtonStyle();
        closeStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal
            ("ui/closeButton.png"))));
        closeStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal
            ("ui/closeButton_down.png"))));
        closeButton = new Button(closeStyle);
        closeButton.setTransform(true);
        // The listener is added once, in the constructor. The same button is reused by every
        // rebuild, so prepare keeps it.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clears the visibility flag. Hiding the screen is left to whatever reads
                // selectionRequested.
                selectionRequested = false;
            }
        });
    }

    // Enable input
    public void show() {
        // This replaces any input processor set earlier, so input goes only to this stage until
        // another one is set.
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * The stage was built with this viewport, so both lines update the same object.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);

        stage.getViewport().update(width, height);
    }

    /**
     * Call after ladderData changes. The styles and fixed buttons are reused, while the tag
     * buttons, scroll pane and window are created anew.
     */
    public void prepare() {
        buildTagLayout();
        layoutRoot();
    }

    @Override
    public void dispose() {

    }
}
