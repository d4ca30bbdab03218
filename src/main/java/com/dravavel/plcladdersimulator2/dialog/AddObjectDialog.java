/*
 * Builds a fixed-size pop-up for adding or editing one ladder element: the user picks one of four
 * variants and a variable, then confirms or closes. The constructor builds the style, widgets and
 * layout once and puts the window on stage. show must run before each display: it reads placedTool
 * and editAction, sets mode and variant, redraws the four option images and sets the title and
 * button text. The dialog reports the outcome only by writing inherited state such as
 * pendingSubObj, addRequested, deleteRequested, editAction and dialogOpen, which other code reads.
 * The FILE and TAG buttons do the same through showFileSelector and showTagSelector.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

/**
 * Fonts, selectedAddressText, placedTool, editAction, pendingSubObj and the request flags are not
 * declared here and come from LandSpace, so the dialog and the code that opens it share them.
 */
public class AddObjectDialog extends LandSpace implements Disposable {

    private Window.WindowStyle windowStyle;
    private Window window;
    private TextField variableField;
    private Button closeButton;
    private TextButton addButton, fileButton, tagButton;
    /**
     * These four images act as a radio group: each click sets variant, and updateImages swaps
     * every drawable so that exactly one shows its pressed image.
     */
    private Image coilImage, negateCoilImage, latchImage, unlatchImage;
    private Label variableLabel;
    private Table rootTable;

    /**
     * Layout numbers below, such as the 250-wide field and the pads, are in this 1920 by 1080
     * virtual space, which the FitViewport scales to the real window.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920.0F, 1080.0F,
            new com.badlogic.gdx.graphics.OrthographicCamera());
    /**
     * stage and backStage share one viewport, so resize updates the same object through both
     * stages.
     */
    public Stage stage = new Stage(viewport);
    public Stage backStage = new Stage(viewport);

    /**
     * The order matters: layoutWindow needs the style and widgets made by the first two calls, and
     * layoutRoot needs the window that layoutWindow creates.
     */
    public AddObjectDialog() {
        createWindowStyle();
        createWidgets();
        rootTable = new Table();
        layoutWindow();
        layoutRoot();
        stage.addActor(rootTable);
    }

    /**
     * The mode decides which image set updateImages draws and which SubObj family applyVariant
     * picks: contact types in CONTACT mode, coil types in COIL mode.
     */
    private enum ElementMode {
        COIL, CONTACT;
    }

    /**
     * COIL with FIRST matches the pressed coil image loaded in createButtons, so the first drawing
     * agrees with these defaults.
     */
    private ElementMode mode = ElementMode.COIL;

    // Which of the four option images is currently selected
    private enum ButtonVariant {
        FIRST, SECOND, THIRD, FOURTH;
    }

    private ButtonVariant variant = ButtonVariant.FIRST;

    /**
     * Switching mode does not redraw the images. Callers must call updateImages afterwards, as
     * show does.
     */
    private void setContactMode(boolean contact) {
        // show calls this in every case it handles, so the mode left over from the previous
        // opening of the dialog does not carry over.
        if (contact) {
            mode = ElementMode.CONTACT;
        } else {
            mode = ElementMode.COIL;
        }
    }

    /**
     * The layout is three stacked tables: the close button on top, then two rows of four cells
     * (label, field, FILE, TAG, then the four option images), then the confirm button.
     */
    private void layoutWindow() {
        Table topTable = new Table();
        Table middleTable = new Table();
        Table bottomTable = new Table();

        topTable.center();
        // expandX with right pushes the close button to the right edge of its row, 16 units in
        // from the edge.
        topTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        topTable.pack();

        middleTable.center();
        // Each row has four cells, so each option image sits in the same column as the widget
        // above it.
        middleTable.add(variableLabel).pad(20, 40, 20, 10).right();
        middleTable.add(variableField).pad(20, 10, 20, 40).width(250);
        middleTable.add(fileButton).pad(20, 10, 20, 40);
        middleTable.add(tagButton).pad(20, 10, 20, 40);
        middleTable.row();
        // The 80 on the left of the first image and the 80 on the right of the last image frame
        // the image row inside the window.
        middleTable.add(coilImage).pad(30,80,10,10);
        middleTable.add(negateCoilImage).pad(30,10,10,10);
        middleTable.add(latchImage).pad(30,10,10,10);
        middleTable.add(unlatchImage).pad(30,60,10,80);

        middleTable.pack();

        bottomTable.center();
        bottomTable.add(addButton).pad(40, 0, 30, 84);
        bottomTable.pack();

        // The title starts as ADD OBJECT; show replaces it with ADD or EDIT followed by the
        // element name.
        window = new Window("ADD OBJECT", windowStyle);
        window.setMovable(false);
        // The large top pad on the title table moves the title text down into the background
        // image.
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(topTable).expandX().right().padTop(24);
        window.row();
        window.add(middleTable).padTop(30).padBottom(20).padLeft(20).padRight(20);
        window.row();
        window.add(bottomTable).expandX().right();
        // Packing sizes the window to fit its three tables, so the window's size comes from its
        // content and not from the background.
        window.pack();
    }

    private void layoutRoot() {
        // Clearing first means a second call does not add the window twice.
        rootTable.clear();
        // Filling the stage and centering keeps the window in the middle of the virtual screen.
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(window);
        rootTable.pack();
    }

    private void createWindowStyle() {
        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        // The background texture is loaded straight from file here rather than through an asset
        // manager.
        windowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowBackground.png"))));
    }

    /**
     * createButtons also creates the four option images and their click listeners, not only the
     * text buttons.
     */
    private void createWidgets() {
        createVariableLabel();
        createButtons();
        createVariableField();
        createCloseButton();
    }

    private void createVariableLabel() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = font;

        variableLabel = new Label("Variable:", labelStyle);
    }

    /**
     * All three text buttons share one style, with a normal and a pressed texture.
     */
    private void createButtons() {
        TextButton.TextButtonStyle microButtonStyle = new TextButton.TextButtonStyle();
        microButtonStyle.font = font;
        microButtonStyle.fontColor = Color.b;
        microButtonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton.png"))));
        microButtonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton_down.png"))));

        addButton = new TextButton("ADD", microButtonStyle);
        addButton.setTransform(true);
        addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // An empty variable blocks the add, and the dialog stays open. selectedAddressText is
                // set elsewhere, through the FILE and TAG flows, and is never read from the text
                // field.
                if (selectedAddressText.length() > 0) {
                    // applyVariant runs before the flags are set, so pendingSubObj already holds
                    // the chosen type when code reading pendingSubObjSet looks at it.
                    applyVariant();

                    // A confirmed edit returns editAction to IDLE; for an add, editAction is left
                    // as it is.
                    if (editAction.equals(EditAction.POST_EDIT)) {
                        editAction = EditAction.IDLE;
                    }

                    // All three assignments happen together: the add is requested, the element
                    // type is marked ready, and the dialog is marked closed.
                    addRequested = true;
                    pendingSubObjSet = true;
                    dialogOpen = false;
                }

            }
        });

        // The coil set is loaded at first, with the first image pressed; show calls updateImages,
        // which disposes these textures and draws the set for the actual mode.
        coilImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonCoil_down.png")))));
        coilImage.setTouchable(Touchable.enabled);
        coilImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicking an image only changes the selection; pendingSubObj is not set until ADD
                // or UPDATE is clicked.
                variant = ButtonVariant.FIRST;
                updateImages();
            }
        });

        negateCoilImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNegateCoil.png")))));
        negateCoilImage.setTouchable(Touchable.enabled);
        negateCoilImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                variant = ButtonVariant.SECOND;
                updateImages();
            }
        });

        latchImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonLatch.png")))));
        latchImage.setTouchable(Touchable.enabled);
        latchImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                variant = ButtonVariant.THIRD;
                updateImages();
            }
        });

        unlatchImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUnlatch.png")))));
        unlatchImage.setTouchable(Touchable.enabled);
        unlatchImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                variant = ButtonVariant.FOURTH;
                updateImages();
            }
        });

        fileButton = new TextButton("FILE", microButtonStyle);
        fileButton.setTransform(true);
        fileButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // configureOperandTypes runs before the flag is raised, and the same happens for
                // TAG below; the selector itself is opened by code that reads showFileSelector.
                LadderLogic.configureOperandTypes();
                showFileSelector = true;
            }
        });
        tagButton = new TextButton("TAG", microButtonStyle);
        tagButton.setTransform(true);
        tagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LadderLogic.configureOperandTypes();
                showTagSelector = true;
            }
        });


    }

    /**
     * The selection and cursor drawables are set, but the field never receives touch input, as the
     * next lines show.
     */
    private void createVariableField() {
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = font;
        textFieldStyle.fontColor = Color.g;
        textFieldStyle.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/tfSelection.png"))));
        textFieldStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        textFieldStyle.cursor = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        variableField = new TextField("", textFieldStyle);
        // Changing the alignment value changes where the variable text sits inside the 250-wide
        // field.
        variableField.setAlignment(8);
        // The field is display only. Its text comes from selectedAddressText through
        // show or restore, never from typing.
        variableField.setTouchable(Touchable.disabled);
    }

    /**
     * Unlike ADD, closing needs no variable, so it always closes the dialog.
     */
    private void createCloseButton() {
        Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
        closeButtonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/closeButton.png"))));
        closeButtonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/closeButton_down.png"))));

        closeButton = new Button(closeButtonStyle);
        closeButton.setTransform(true);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Closing during an edit only returns editAction to IDLE.
                if (editAction.equals(EditAction.POST_EDIT)) {
                    editAction = EditAction.IDLE;
                } else {
                    // Closing in any other editAction sets deleteRequested and editAction DELETE,
                    // and leaves the rest to the code that reads these.
                    deleteRequested = true;
                    editAction = EditAction.DELETE;
                }

                dialogOpen = false;
            }
        });
    }

    /**
     * Shows the selected option in its pressed image and the other three in their normal images,
     * using the contact or coil set for the current mode. Every drawable is reloaded from file on
     * each call, and the textures it replaces are disposed.
     */
    private void updateImages() {
        // The cast holds because every drawable given to these images, in createButtons and below,
        // is a TextureRegionDrawable. All four old textures are disposed before new ones are made,
        // so each call swaps four textures and does not pile them up.
        for (Image image : new Image[]{coilImage, negateCoilImage, latchImage, unlatchImage})
            ((com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) image.getDrawable()).getRegion().getTexture().dispose();

        // Each branch covers all four variants, so every image gets a new drawable on every call.
        // For example, CONTACT with SECOND draws the normal open-contact image and the pressed
        // closed-contact image on the first two images, and the normal rising and falling images
        // on the last two.
        if (mode.equals(ElementMode.CONTACT)) {
            switch (variant) {
                case FIRST:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNo_down.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNc.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUp.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonDown.png")))));
                    break;
                case SECOND:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNo.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNc_down.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUp.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonDown.png")))));
                    break;
                case THIRD:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNo.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNc.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUp_down.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonDown.png")))));
                    break;
                case FOURTH:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNo.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNc.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUp.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonDown_down.png")))));
                    break;
            }
        } else {
            // In coil mode the same four images show coil, negated coil, latch and unlatch, with
            // only the selected one using its pressed image.
            switch (variant) {
                case FIRST:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonCoil_down.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNegateCoil.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonLatch.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUnlatch.png")))));
                    break;
                case SECOND:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonCoil.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNegateCoil_down.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonLatch.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUnlatch.png")))));
                    break;
                case THIRD:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonCoil.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNegateCoil.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonLatch_down.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUnlatch.png")))));
                    break;
                case FOURTH:
                    coilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonCoil.png")))));
                    negateCoilImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonNegateCoil.png")))));
                    latchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonLatch.png")))));
                    unlatchImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addBasicObjects/microButtonUnlatch_down.png")))));
                    break;
            }
        }

    }

    /**
     * Maps the mode and variant to a SubObj. This must stay in step with show,
     * which maps the other way: for example, CONTACT with THIRD gives RISING, and RISING gives
     * THIRD in contact mode.
     */
    private void applyVariant() {

        // The variant's position is the same in both families, so switching mode with the same
        // variant changes the family but keeps the position, for example SECOND gives NC in
        // contact mode and NEGATE_COIL in coil mode.
        if (mode.equals(ElementMode.CONTACT)) {
            switch (variant) {
                case FIRST:
                    pendingSubObj = SubObj.NO;
                    break;
                case SECOND:
                    pendingSubObj = SubObj.NC;
                    break;
                case THIRD:
                    pendingSubObj = SubObj.RISING;
                    break;
                case FOURTH:
                    pendingSubObj = SubObj.FALLING;
                    break;
            }
        } else {
            // A placed RUNG shows as coil mode with FIRST, so confirming it stores COIL and not a
            // rung type.
            switch (variant) {
                case FIRST:
                    pendingSubObj = SubObj.COIL;
                    break;
                case SECOND:
                    pendingSubObj = SubObj.NEGATE_COIL;
                    break;
                case THIRD:
                    pendingSubObj = SubObj.LATCH;
                    break;
                case FOURTH:
                    pendingSubObj = SubObj.UNLATCH;
                    break;
            }
        }

    }

    @Override
    public void dispose() {

    }

    /**
     * Only the front stage receives input; backStage is never set as the input processor here, so
     * the dialog responds to clicks only after this call.
     */
    public void rebuild() {
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Call this on every window resize so that touch coordinates and drawing stay in step with the
     * scaled 1920 by 1080 layout.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
        stage.getViewport().update(width, height);
        backStage.getViewport().update(width, height);
    }

    /**
     * Call this each time the dialog opens, after placedTool and editAction are set. It sets mode
     * and variant before updateImages so that the pressed image matches the element.
     */
    public void show() {
        String variantName = "";
        String call = "ADD ";

        // The same dialog serves both add and edit; editAction alone picks the title prefix, the
        // button text and what the field shows.
        if (editAction.equals(EditAction.POST_EDIT)) {
            call = "EDIT ";
        }

        // Each case sets the title name, the variant position and the mode. A value not listed
        // here leaves the mode and variant from the last call and leaves the title with just ADD
        // or EDIT.
        switch (placedTool) {
            // RUNG uses the same mode and variant as COIL, differing only in the title text.
            case RUNG:
                variantName = "RUNG COIL";
                variant = ButtonVariant.FIRST;
                setContactMode(false);

                break;

            case NO:
                variantName = "N.O.";
                variant = ButtonVariant.FIRST;
                setContactMode(true);
                break;
            case NC:
                variantName = "N.C.";
                variant = ButtonVariant.SECOND;
                setContactMode(true);
                break;
            case RISING:
                variantName = "RISING EDGE";
                variant = ButtonVariant.THIRD;
                setContactMode(true);
                break;
            case FALLING:
                variantName = "FALLING EDGE";
                variant = ButtonVariant.FOURTH;
                setContactMode(true);
                break;

            case COIL:
                variantName = "COIL";
                variant = ButtonVariant.FIRST;
                setContactMode(false);
                break;

            case NEGATE_COIL:
                variantName = "NEGATE COIL";
                variant = ButtonVariant.SECOND;
                setContactMode(false);
                break;
            case LATCH:
                variantName = "LATCH COIL";
                variant = ButtonVariant.THIRD;
                setContactMode(false);
                break;
            case UNLATCH:
                variantName = "UNLATCH COIL";
                variant = ButtonVariant.FOURTH;
                setContactMode(false);
                break;
        }

        // Redrawing here is needed because setContactMode only changes the mode and does not touch
        // the images.
        updateImages();
        // For example, editing a NC contact gives the title EDIT N.C. with the second image
        // pressed.
        window.getTitleLabel().setText(call + variantName);

        if (editAction.equals(EditAction.POST_EDIT)) {
            addButton.setText("UPDATE");
            // Editing shows the existing variable, so UPDATE passes the non-empty check straight
            // away. Adding clears only the field; LadderLogic clears selectedAddressText when it
            // opens the dialog for an add, so a pick is needed first.
            variableField.setText(selectedAddressText);
        } else {
            // The field is emptied for an add, but ADD is checked against selectedAddressText and
            // not against the field text.
            addButton.setText("ADD");
            variableField.setText("");
        }

    }

    /**
     * The leading space adds left padding inside the field. This differs from show,
     * which shows the variable without it.
     */
    public void restore() {
        variableField.setText(" " + selectedAddressText);
    }
}
