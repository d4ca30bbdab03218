/*
 * Builds a three-column picker on its own stage, with drop-downs for file type, word and bit that
 * are filled from ladderData. prepare fills the type box for the current displayFilter and
 * restores the last positions from bitFile, bitWord and bitIndex. A change listener on the type
 * box rebuilds the word and bit lists and relabels their captions each time the type changes. On
 * OK, the box positions are turned into a real file, word and element, with the file shifted under
 * OUTPUT_BITS and the element shifted for files 3 to 5, and ladderData.lookup is then run on that
 * file.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Dialog for picking a data location by file, word and bit. On OK it writes the chosen indices
 * into the fields it inherits and clears showFileSelector.
 */
public class ZoomScene extends LandSpace implements Disposable {

    private Window window;
    /**
     * The three buttons have no listeners and act only as column captions. The type-box listener
     * rewrites the word and bit captions as the file changes.
     */
    private TextButton fileButton;
    private TextButton wordButton;
    private TextButton bitButton;
    private SelectBox<String> typeBox;
    private SelectBox<String> wordBox;
    private SelectBox<String> bitBox;
    private TextButton okButton;
    Window.WindowStyle windowStyle;
    // set when file 11 is chosen: its entries are listed in the bit box instead of the word box
    private boolean mirrored = false;
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920f, 1080f,
            new com.badlogic.gdx.graphics.OrthographicCamera());
    public Stage stage = new Stage(viewport);
    private Table rootTable;

    /**
     * rootTable can be created after the controls because only addRootTable uses it. The style and
     * the controls must exist before buildWindow places them.
     */
    public ZoomScene() {

        createWindowStyle();
        createControls();
        rootTable = new Table();

        buildWindow();
        addRootTable();

        stage.addActor(rootTable);
    }

    private void buildWindow() {

        Table typeButtonsTable = new Table();
        Table typeBoxeTable = new Table();
        Table okTable = new Table();

        typeButtonsTable.center();
        // The file and word columns are 112 wide and the bit column is 312, matching the boxes in
        // the next row so each caption sits over its box.
        typeButtonsTable.add(fileButton).pad(0, 22, 10, 22).width(112);
        typeButtonsTable.add(wordButton).pad(0, 22, 10, 22).width(112);
        typeButtonsTable.add(bitButton).pad(0, 22, 10, 22).width(312);
        typeButtonsTable.pack();

        typeBoxeTable.center();
        typeBoxeTable.add(typeBox).pad(0, 22, 10, 22).width(112);
        typeBoxeTable.add(wordBox).pad(0, 22, 10, 22).width(112);
        typeBoxeTable.add(bitBox).pad(0, 22, 10, 22).width(312);
        typeBoxeTable.pack();

        okTable.center();
        okTable.add(okButton).pad(0, 0, 10, 84);
        okTable.pack();

        window = new Window("GET FILE DATA", windowStyle);

        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(typeButtonsTable).padTop(120);
        window.row();
        window.add(typeBoxeTable);
        window.row();
        window.add(okTable).expandX().right().padTop(40);
        window.pack();
    }

    private void addRootTable() {

        rootTable.clear();
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(window);
        rootTable.pack();
    }

    private void createWindowStyle() {

        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;

        windowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/getWindowBackground.png"))));
    }

    private void createControls() {

        createButtons();
        createSelectBoxes();
    }

    private void createButtons() {

        TextButton.TextButtonStyle typeButtonStyle = new TextButton.TextButtonStyle();
        typeButtonStyle.fontColor = Color.b;
        typeButtonStyle.font = textFont;
        // All three captions share one style object, so any change to it affects every caption.
        fileButton = new TextButton("FILE", typeButtonStyle);
        wordButton = new TextButton("WORD", typeButtonStyle);
        bitButton = new TextButton("BIT", typeButtonStyle);

        //OK button
        TextButton.TextButtonStyle okButtonStyle = new TextButton.TextButtonStyle();
        okButtonStyle.font = textFont;
        okButtonStyle.fontColor = Color.b;
        okButtonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.
                        internal("ui/microButton.png"))));
        okButtonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.
                        internal("ui/microButton_down.png"))));

        okButton = new TextButton("OK", okButtonStyle);
        okButton.setTransform(true);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // At this point these are positions in the boxes, not yet real addresses.
                fileIndex = typeBox.getSelectedIndex();
                selectedAddress = wordBox.getSelectedIndex();
                selectedElement = bitBox.getSelectedIndex();

                // keep the indices as shown in the boxes for the next refresh
                bitFile = fileIndex;
                bitWord = selectedAddress;
                bitIndex = selectedElement;

                // In mirrored mode the word list sits in the bit box and the word box holds only
                // "-", so the word number is taken from the bit box position.
                if (mirrored) {
                    selectedAddress = selectedElement;
                }

                // The output type list starts one file later, so type position 0 becomes file 1.
                if (displayFilter.equals(DisplayFilter.OUTPUT_BITS)) {
                    fileIndex++;
                }

                // For files 3 to 5, outside ALL_WORDS, the element is the bit position plus 2. For
                // example, OUTPUT_BITS with type position 2 and bit position 4 gives fileIndex 3
                // and selectedElement 6. Under ALL_WORDS the position is kept as it is.
                switch (fileIndex) {
                    case 3:
                    case 4:
                    case 5:
                        if (!displayFilter.equals(DisplayFilter.ALL_WORDS)) {
                            selectedElement += 2;
                        }
                        break;
                }

                // lookup receives the real file number computed above.
                ladderData.lookup(fileIndex);

                showFileSelector = false;
            }
        });
    }

    private void createSelectBoxes() {

        List.ListStyle listStyle = new List.ListStyle();
        listStyle.font = textFont;
        listStyle.fontColorSelected = Color.b;
        listStyle.fontColorUnselected = Color.e;
        listStyle.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.
                        internal("ui/filesWindows/tfbackground.png"))));

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.
                        internal("ui/filesWindows/tfbackground.png"))));

        scrollPaneStyle.vScroll = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.
                        internal("ui/filesWindows/scroll_horizontal.png"))));
        scrollPaneStyle.vScrollKnob = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.
                        internal("ui/filesWindows/knob_scroll.png"))));

        SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle();
        selectBoxStyle.listStyle = listStyle;
        selectBoxStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.
                internal("ui/filesWindows/tfbackground.png"))));
        selectBoxStyle.scrollStyle = scrollPaneStyle;
        selectBoxStyle.font = textFont;
        selectBoxStyle.fontColor.a(Color.g);

        // alignment 1 centers the text
        typeBox = new SelectBox<>(selectBoxStyle);
        // The boxes start with the input type list and the items for file 0 until prepare replaces
        // them for the actual filter. Each setSelectedIndex(0) needs its list to be non-empty.
        typeBox.setItems(ladderData.inputTypeCodes);
        typeBox.setAlignment(1);
        typeBox.pack();
        typeBox.setSelectedIndex(0);
        typeBox.setTouchable(Touchable.enabled);

        wordBox = new SelectBox<>(selectBoxStyle);
        wordBox.setItems(ladderData.getWordItems(0));
        wordBox.setAlignment(1);
        wordBox.pack();
        wordBox.setSelectedIndex(0);
        wordBox.setTouchable(Touchable.enabled);

        bitBox = new SelectBox<>(selectBoxStyle);
        bitBox.setItems(ladderData.getBitItems(0));
        bitBox.setAlignment(1);
        bitBox.pack();
        bitBox.setSelectedIndex(0);
        bitBox.setTouchable(Touchable.enabled);


        // Runs whenever the type selection changes and rebuilds the word and bit lists so they
        // match the newly chosen file.
        typeBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                String typeString = "";

                int i = typeBox.getSelectedIndex();

                // Applies the same one-file shift as the OK handler, so i here is the real file
                // number.
                if (displayFilter.equals(DisplayFilter.OUTPUT_BITS)) {
                    i++;
                }

                // File 11 lists its word entries in the bit box and leaves "-" in the word box.
                // The caption over the bit box becomes WORD and the word caption is blanked.
                if (i == 11) {
                    mirrored = true;
                    wordBox.setItems("-");
                    bitBox.setItems(ladderData.getWordItems(i));
                    wordButton.setText("");
                    bitButton.setText("WORD");
                } else {
                    mirrored = false;
                    wordBox.setItems(ladderData.getWordItems(i));
                    wordButton.setText("WORD");

                    bitBox.setItems(ladderData.getBitItems(i));
                    // typeString becomes the caption of the bit column. Files 6 to 10, and files 0
                    // to 2 under ALL_WORDS, have no bit column and show "-". A file above 11 keeps
                    // getBitItems with a blank caption.
                    switch (i) {
                        case 0:
                        case 1:
                        case 2:
                            if (displayFilter.equals(DisplayFilter.ALL_WORDS)) {
                                typeString = "";
                                bitBox.setItems("-");
                            } else{
                                typeString = "BIT";
                            }
                            break;

                        case 3:
                        case 4:
                        case 5:
                            // Files 3 to 5 keep their bit list under every filter. Only the
                            // caption changes, to INT under ALL_WORDS, which is also the case
                            // where the OK handler skips the +2 shift.
                            if (displayFilter.equals(DisplayFilter.ALL_WORDS)) {
                                typeString = "INT";
                            } else {
                                typeString = "BIT";
                            }
                            break;

                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            typeString = "";
                            bitBox.setItems("-");
                            break;
                    }

                    bitButton.setText(typeString);
                }

            }
        });

    }

    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    public void resize(int width, int height) {

        viewport.update(width, height);
        stage.getViewport().update(width, height);
    }

    /**
     * Refills all three boxes for displayFilter. The word and bit lists chosen here match what the
     * type listener builds for the first type entry, file 0 or file 1 under OUTPUT_BITS, so the
     * boxes agree while that entry stays selected.
     */
    public void prepare() {

        typeBox.clearItems();
        wordBox.clearItems();
        bitBox.clearItems();

        switch (displayFilter) {
            case ALL_BITS:
                typeBox.setItems(ladderData.inputTypeCodes);
                wordBox.setItems(ladderData.getWordItems(0));
                bitBox.setItems(ladderData.getBitItems(0));
                break;
            case OUTPUT_BITS:
                typeBox.setItems(ladderData.outputTypeCodes);
                wordBox.setItems(ladderData.getWordItems(1));
                bitBox.setItems(ladderData.getBitItems(1));
                break;
            case ALL_WORDS:
                typeBox.setItems(ladderData.allTypeCodes);
                wordBox.setItems(ladderData.getWordItems(0));
                bitBox.setItems("-");
                break;
        }

        typeBox.setSelectedIndex(0);

        if (selectedAddressText.length() > 0) {
            // bitFile is a box position written by either dialog's OK handler. Changing the type
            // selection lets the listener rebuild the word and bit lists, so those two boxes are
            // restored only after it.
            typeBox.setSelectedIndex(bitFile);

            // For file 11 the word box holds only "-", so position 0 is the only valid one, and
            // the bit box position comes from bitIndex.
            if (bitFile == 11) {
                bitWord = 0;
            }

            wordBox.setSelectedIndex(bitWord);
            bitBox.setSelectedIndex(bitIndex);
        }
    }

    @Override
    public void dispose() {

    }
}
