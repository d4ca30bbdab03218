/*
 * Builds a tag picker on its own stage: a caption button, a drop-down of tag names from
 * ladderData, and an OK button. prepare refills the drop-down for the current displayFilter and
 * preselects the tag that matches the stored address, and show routes input to the stage. On OK,
 * the chosen tag is resolved through ladderData into file, word and element numbers. These are
 * written to inherited fields that ZoomScene also reads, and showTagSelector is cleared. The
 * constructor reads textFont, titleFont and ladderData, so they must be set before it runs.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.Data.FileAddress;
import com.dravavel.plcladdersimulator2.LandSpace;

public class PanScene extends LandSpace implements Disposable {

    private Window window;
    private TextButton tagButton;
    private SelectBox<String> tagBox;
    private TextButton okButton;
    Window.WindowStyle windowStyle;
    /**
     * Chooses between the bit-tag list and the word-tag list. It is set from displayFilter in
     * prepare.
     */
    private boolean allBits = true;
    private Table rootTable;

    /**
     * The stage is laid out in a fixed 1920 by 1080 virtual space that FitViewport scales to the
     * window at that aspect ratio, so every padding and width below is in these virtual units.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920f, 1080f,
            new com.badlogic.gdx.graphics.OrthographicCamera());
    public Stage stage = new Stage(viewport);

    /**
     * Order matters here: the window style and all three controls must exist before buildWindow
     * places them, and the window must exist before addRootTable centres it.
     */
    public PanScene() {

        rootTable = new Table();
        createWindowStyle();
        buildControls();
        buildWindow();
        addRootTable();

        stage.addActor(rootTable);
    }

    private void createWindowStyle() {

        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
                new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/getWindowBackground.png"))));
    }

    private void buildControls() {

        createButton();
        createTagBox();
    }

    private void createButton() {

        TextButton.TextButtonStyle tagButtonStyle = new TextButton.TextButtonStyle();
        tagButtonStyle.fontColor = Color.b;
        tagButtonStyle.font = textFont;
        // No drawables and no listener are set on this button, so it only works as the caption
        // above the tag box.
        tagButton = new TextButton("TAG", tagButtonStyle);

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

                // The entry "-" stands for no tag. Choosing it empties selectedAddressText, which
                // prepare in both dialogs reads as nothing chosen.
                String lower = tagBox.getSelected();

                if (!lower.equals("-")) {
                    // findTag reports success and leaves the match for getFoundAddress. When the
                    // tag is not found, no field is written, but the picker still closes below.
                    if (ladderData.findTag(lower)) {

                        FileAddress address = ladderData.getFoundAddress();
                        // Each address is stored twice. fileIndex, selectedAddress and
                        // selectedElement hold the real location, while bitFile, bitWord and
                        // bitIndex hold the positions that ZoomScene.prepare reselects in its
                        // drop-downs.
                        fileIndex = bitFile = address.getTypeCode();
                        selectedAddress = bitWord = address.getNumber();
                        selectedElement = bitIndex = address.getElement();

                        // the output-bits list has no entry for file 0
                        if ( displayFilter.equals(DisplayFilter.OUTPUT_BITS) ){
                            // For example, type code 3 gives fileIndex 3 and bitFile 2. ZoomScene
                            // adds the 1 back under this filter, so its type box reopens on the
                            // same file.
                            bitFile--;
                        }

                        // lookup receives the real file number, not the shifted list position.
                        ladderData.lookup(fileIndex);
                        selectedAddressText = lower;
                    }
                } else{
                    selectedAddressText = "";
                }

                // This runs on every click, whether or not the tag was found, so the owner always
                // sees the picker as finished.
                showTagSelector = false;
            }
        });
    }

    private void createTagBox() {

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
        tagBox = new SelectBox<>(selectBoxStyle);
        // allBits is still true at construction, so the box starts with bit tags until prepare
        // replaces them. setSelectedIndex(0) needs the list to hold at least one item, because
        // libGDX fetches the item by its index.
        tagBox.setItems(ladderData.getTags(allBits));
        tagBox.setAlignment(1);
        tagBox.pack();
        tagBox.setSelectedIndex(0);
        tagBox.setTouchable(Touchable.enabled);
    }

    private void buildWindow() {

        Table tagButtonTable = new Table();
        Table tagBoxTable = new Table();
        Table okTable = new Table();

        tagButtonTable.center();
        // The button and the box share the same 312 width and side padding, so the caption lines
        // up over the drop-down.
        tagButtonTable.add(tagButton).pad(0, 22, 10, 22).width(312);
        tagButtonTable.pack();

        tagBoxTable.center();
        tagBoxTable.add(tagBox).pad(0, 22, 10, 22).width(312);
        tagBoxTable.pack();

        okTable.center();
        okTable.add(okButton).pad(0, 0, 10, 84);
        okTable.pack();

        window = new Window("GET TAG DATA", windowStyle);

        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(tagButtonTable).padTop(120);
        window.row();
        window.add(tagBoxTable);
        window.row();
        // expandX together with right pushes the OK button to the right edge of the window's
        // widest row.
        window.add(okTable).expandX().right().padTop(40);
        window.pack();
    }

    private void addRootTable() {
        rootTable.clear();
        // setFillParent makes rootTable cover the whole stage, so center() keeps the window in the
        // middle of the virtual space.
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(window);
        rootTable.pack();
    }

    public void show() {
        // Input goes only to this stage until another processor is installed, so the screen behind
        // the dialog stops receiving events.
        Gdx.input.setInputProcessor(stage);
    }

    public void resize(int width, int height) {

        viewport.update(width, height);
        stage.getViewport().update(width, height);
    }

    /**
     * Refills the list for displayFilter and, when an address is stored, selects its tag. It reads
     * inherited state, so displayFilter, fileIndex, selectedAddress and selectedElement must be
     * set first.
     */
    public void prepare() {

        int size;
        int index = 0;
        tagBox.clearItems();

        // OUTPUT_BITS uses the bit-tag list as well. Any other filter value leaves allBits as it
        // was.
        switch (displayFilter) {
            case ALL_BITS:
                allBits = true;
                break;
            case OUTPUT_BITS:
                allBits = true;
                break;
            case ALL_WORDS:
                allBits = false;
                break;
        }

        Array<String> items = ladderData.getTags(allBits);
        tagBox.setItems(items);

        // An empty selectedAddressText means nothing was picked, so the list keeps whatever
        // selection setItems left.
        if ( selectedAddressText.length() > 0) {

            boolean found;
            if (allBits){
                // Both lookups use the real file number, not bitFile. On success, getName returns
                // the tag name stored at that address.
                found = ladderData.findBitAddress(fileIndex, selectedAddress, selectedElement);
            } else{
                found = ladderData.findWordAddress(fileIndex, selectedAddress);
            }

            if (found) {

                String x = ladderData.getName();
                int foundIndex = -1;

                size = items.size;

                if (size > 0) {

                    // the last matching entry wins
                    for (; index < size; ++index) {
                        // For example, with items "-", "A", "B", "A" and x equal to "A",
                        // foundIndex ends at 3. If the name is absent, foundIndex stays -1 and the
                        // current selection is kept.
                        if (items.get(index).equals(x)) {
                            foundIndex = index;
                        }
                    }

                    if (foundIndex != -1) {
                        tagBox.setSelectedIndex(foundIndex);
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {

    }
}
