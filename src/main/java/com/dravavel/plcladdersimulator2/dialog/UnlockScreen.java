/*
 * Shows the unlock screen for the padlock picked by LandSpace.selectedPadlock (0 blue, 1 red, 2
 * green): its locked state, plus close, purchase and restore buttons that act through inherited
 * LandSpace state. prepare rebuilds the window for the current selection and sets the label, image
 * and button visibility from the inherited unlocked and storeAvailable flags; show hands input to
 * the main stage. The green window adds a guide code field and a Generate button that derives an
 * activation code. On Android, tapping that field opens an input window on inputStage, fed by a
 * multiplexer, until Enter or OK copies the entry back.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;

public class UnlockScreen extends LandSpace implements InputProcessor, Disposable {

    private Label statusLabel, stateLabel;
    private Button closeButton, refreshButton;
    private TextButton unlockButton;
    // Elementos del padlock GREEN (código guía)
    private TextButton generateButton;
    private Label guideCodeLabel;
    private TextField guideCodeField;
    private Label activationCodeLabel, activationCodeValue;
    /**
     * Replaced on each prepare by a build call; layoutRoot then places the current one in
     * rootTable.
     */
    private Window lockWindow;
    private Table inputTable;           // diálogo de entrada del jugador
    private Label promptLabel;
    private TextField inputField;
    private TextButton okButton;
    private Window inputWindow;
    /**
     * One Image shared by all three windows; prepare swaps its drawable to match the selection.
     */
    private Image padlockImagen;
    /**
     * The three padlock regions are loaded once, and prepare wraps the matching one in a new
     * drawable on each call.
     */
    private TextureRegion redPadlockDrawable;
    private TextureRegion bluePadlockDrawable;
    private TextureRegion greenPadlockDrawable;
    /**
     * Shared by every lock window that buildPadlockWindow and buildGreenPadlockWindow create, so
     * it must exist before either runs.
     */
    private Window.WindowStyle windowStyle;
    private Label.LabelStyle unlockedStyle;
    private Label.LabelStyle lockedStyle;

    /**
     * Set only by showInput and cleared only by closeInput; keyDown checks it so that Enter
     * submits only while the input window is up.
     */
    private boolean inputActive = false;

    /**
     * A single 1920x1080 viewport is shared by both stages, so resize must update it once
     * and then each stage's viewport.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920f, 1080f, new com.badlogic.gdx.graphics.OrthographicCamera());

    /**
     * Holds rootTable and so the padlock window; show and closeInput make it the Gdx input
     * processor.
     */
    public Stage stage = new Stage(viewport);
    public Stage inputStage = new Stage(viewport);// Entrada CLAVE GREEN CODE
    /**
     * Installed as the input processor only by showInput. This object comes first, so keyDown sees
     * each key before inputStage does.
     */
    private InputMultiplexer inputMultiplexer = new InputMultiplexer();

    /**
     * layoutRoot clears it before adding, so it holds a single lockWindow at a time.
     */
    private Table rootTable;

    /**
     * Order matters here: the window style and widgets must exist before buildPadlockWindow places
     * them, and rootTable must exist before layoutRoot adds the window. The first window is titled
     * from selectedPadlock as it stands at construction; prepare rebuilds it later.
     */
    public UnlockScreen(){
        initWindowStyle();
        initWidgets();
        rootTable = new Table();
        buildPadlockWindow();
        initInputDialog();
        layoutRoot();
        stage.addActor(rootTable);

        // The main stage is left out of the multiplexer, so the padlock window receives no input
        // while the input window is open.
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(inputStage);
    }

    /**
     * Reapplies the character filter on each call and loads the current guide code. It places the
     * cursor after that code, so an initial "ab12" gives position 4, and gives the field keyboard
     * focus before switching input to the multiplexer.
     */
    private void showInput(String promptText, String initial) {
        promptLabel.setText(promptText);
        inputField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                String chr = Character.toString(c);
                // Each character is tested alone, and only lowercase ASCII letters and digits
                // pass: 'a' and '7' are kept, while 'A' and '-' are dropped.
                if(chr.matches("[0-9a-z]")) return true;
                return false;
            }
        });
        inputField.setText(initial);
        inputActive = true;
        int initLen = initial.length();
        inputField.setCursorPosition(initLen);
        inputStage.setKeyboardFocus(inputField);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    private void initWindowStyle(){
        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/windowBackground.png"))));
    }

    private void initWidgets(){
        initLabels();
        initGuideField();
        initUnlockButtons();
        initPadlockImage();
        initCloseButton();
    }

    private void initLabels(){
        unlockedStyle = new Label.LabelStyle();
        unlockedStyle.fontColor = new Color(0x2DBF00FF);
        unlockedStyle.font = uiFont;
        lockedStyle = new Label.LabelStyle();
        lockedStyle.fontColor = Color.z;
        lockedStyle.font = uiFont;
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = uiFont;
        Label.LabelStyle valStyle = new Label.LabelStyle();
        valStyle.fontColor = Color.g;
        valStyle.font = uiFont;

        statusLabel = new Label("Status: ", labelStyle);
        stateLabel = new Label("LOCKED", lockedStyle);
        guideCodeLabel = new Label("Guide code: ", labelStyle);
        activationCodeLabel = new Label("Activation Code: ", labelStyle);
        activationCodeValue = new Label("XXXX-XXXX-XXXX-XXXX", valStyle);
    }

    private void initGuideField(){
        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.font = uiFont;
        fieldStyle.fontColor = Color.b;
        fieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        fieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        fieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));
        guideCodeField = new TextField("", fieldStyle);
        guideCodeField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                String chr = Character.toString(c);
                // Same rule as the input window's filter in showInput.
                if(chr.matches("[0-9a-z]")) return true;
                return false;
            }
        });
        guideCodeField.addListener(new ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y){
                // Only on Android does a tap open the input window, seeded with the guide code
                // currently in the field.
                if(isAndroid) showInput("Code: ", guideCodeField.getText().toString());
            }
        });
    }

    private void initUnlockButtons(){
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = uiFont;
        buttonStyle.fontColor = Color.b;
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        unlockButton = new TextButton("UNLOCK", buttonStyle);
        unlockButton.addListener( new ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y){
                if(isAndroid) {
                    // Each index maps to its own product id. Any other index buys nothing, yet
                    // showUnlockScreen is still cleared; off Android the click does nothing at
                    // all.
                    switch(LandSpace.selectedPadlock){
                        case 0: purchaseManager.purchase("unlock_all_614"); break;
                        case 1: purchaseManager.purchase("unlock_boards_987"); break;
                        case 2: purchaseManager.purchase("unlock_serial_pc_828"); break;
                    }
                    showUnlockScreen = false;
                }
            }
        });
        generateButton = new TextButton("Generate", buttonStyle);
        generateButton.addListener( new ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y){
                String code = guideCodeField.getText().toString();
                // Only an exactly eight-character code is derived, and any other length leaves the
                // previous activation value showing. The derived key is uppercased for display.
                if(code.length() == 8){
                    String derivedKey = ArduinoCodeGen.deriveKey(code);
                    activationCodeValue.setText(derivedKey.toUpperCase());
                }
            }
        });
        // Refresh purchases
        Button.ButtonStyle buttonStyle1 = new Button.ButtonStyle();
        buttonStyle1.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/locks/payRefreshButton.png"))));
        buttonStyle1.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/locks/payRefreshButtonPressed.png"))));
        refreshButton = new Button(buttonStyle1);
        refreshButton.setTransform(true);
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if(isAndroid) {
                    // Clearing edited lets PurchaseListener report the restore result. Restore runs
                    // only when the store is installed and the network is up, yet the screen
                    // closes either way.
                    edited = false;
                    if (purchaseManager.installed() && hasNetwork) {
                        purchaseManager.purchaseRestore();
                    }
                    showUnlockScreen = false;
                }
            }
        });
    }

    private void initPadlockImage(){
        bluePadlockDrawable = new TextureRegion(new Texture(Gdx.files.internal("ui/locks/unlockBluePadlock.png")));
        redPadlockDrawable = new TextureRegion(new Texture(Gdx.files.internal("ui/locks/unlockRedPadlock.png")));
        greenPadlockDrawable = new TextureRegion(new Texture(Gdx.files.internal("ui/locks/unlockGreenPadlock.png")));
        padlockImagen = new Image(bluePadlockDrawable);
        padlockImagen.addListener( new ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y){
                // Acts only while selectedPadlock is 2, the green padlock; for the other two the
                // image ignores taps.
                if(LandSpace.selectedPadlock == 2) Gdx.net.a("https://software.example/downloads.html");
            }
        });
    }

    private void initCloseButton(){
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton.png"))));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton_down.png"))));
        closeButton = new Button(buttonStyle);
        closeButton.setTransform(true);
        closeButton.addListener( new ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y){
                // Only clears the inherited showUnlockScreen flag; nothing else on this screen is
                // reset.
                showUnlockScreen = false;
            }
        });
    }

    /**
     * Builds a prompt, text field and OK row inside a fixed window at (560, 710) in the 1920x1080
     * virtual space. The window is added to inputStage, not stage, so it is reached only through
     * that stage.
     */
    private void initInputDialog() {
        Label.LabelStyle promptLabelStyle = new Label.LabelStyle();
        promptLabelStyle.fontColor = Color.b;
        promptLabelStyle.font = uiFont;
        promptLabel = new Label("", promptLabelStyle);

        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.font = uiFont;
        fieldStyle.fontColor = Color.b;
        fieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        fieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        fieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));
        inputField = new TextField("", fieldStyle);
        inputField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField field, char key) {
                // A newline typed into the field submits; keyDown also submits on its own Enter
                // check from the multiplexer side.
                if (key == '\n') submitInput();
            }
        });

        TextButton.TextButtonStyle okStyle = new TextButton.TextButtonStyle();
        okStyle.font = uiFont;
        okStyle.fontColor = Color.b;
        okStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        okStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        okButton = new TextButton("OK", okStyle);
        okButton.setTransform(true);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                submitInput();
            }
        });

        inputTable = new Table();
        inputTable.clear();
        inputTable.center();
        inputTable.add(promptLabel).padTop(30f).padBottom(30f).padLeft(5);
        inputTable.add(inputField).padTop(30f).padBottom(30f).padRight(120f).width(400);
        inputTable.add(okButton).padTop(30f).padBottom(30f);
        inputTable.pack();

        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = inputTitleFont;
        style.titleFontColor = Color.s;
        style.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/inputTextField/miniWindowBackground.png"))));
        inputWindow = new Window("", style);
        inputWindow.setPosition(560f, 710f);
        inputWindow.setMovable(false);
        inputWindow.setTransform(true);
        inputWindow.center();
        inputWindow.add(inputTable).expandX();
        inputWindow.pack();

        inputStage.addActor(inputWindow);
    }

    /**
     * Copies the entry into the guide field with no length check, apart from the filter that
     * showInput set; length is tested later by Generate. It then closes the input window.
     */
    private void submitInput(){
        final String val = inputField.getText().toString();
        guideCodeField.setText(val);
        closeInput();
    }

    /**
     * Creates a new lockWindow around the shared widgets on each call, and adding them to new
     * tables moves them out of the previous window. Index 0 gets the blue title and every other
     * index the red one, so this one method serves both non-green padlocks.
     */
    private void buildPadlockWindow(){
        Table topBarTable = new Table();
        Table refBarTable = new Table();
        topBarTable.center();
        topBarTable.add(closeButton).expand().right().pad(0,0,0,16);
        topBarTable.pack();
        refBarTable.center();
        refBarTable.add(refreshButton).pad(20, 100, 20, 2);
        refBarTable.add(statusLabel).pad(20, 100, 20, 4);
        refBarTable.add(stateLabel).pad(20, 0, 20, 240);
        refBarTable.add(unlockButton).pad(20, 0, 20, 100);
        refBarTable.pack();
        if(LandSpace.selectedPadlock == 0){
            lockWindow = new Window("BLUE PADLOCK", windowStyle);
        } else {
            lockWindow = new Window("RED PADLOCK", windowStyle);
        }
        lockWindow.setMovable(false);
        lockWindow.getTitleTable().padLeft(40).padTop(128);
        lockWindow.center();
        lockWindow.add(topBarTable).expandX().right().padTop(24);
        lockWindow.row();
        lockWindow.add(padlockImagen).padTop(20).padBottom(8);
        lockWindow.row();
        lockWindow.add(refBarTable).padBottom(6);
        lockWindow.row();
        lockWindow.pack();
    }

    /**
     * Same layout as buildPadlockWindow, plus a two-row code table between the image and the
     * status row; the image's bottom padding grows from 8 to 40.
     */
    private void buildGreenPadlockWindow(){
        Table topBarTable = new Table();
        Table refBarTable = new Table();
        Table codeBarTable = new Table();
        topBarTable.center();
        topBarTable.add(closeButton).expand().right().pad(0,0,0,16);
        topBarTable.pack();
        codeBarTable.center();
        codeBarTable.add(guideCodeLabel).right().padLeft(20).padRight(4).padTop(8).padBottom(8);
        codeBarTable.add(guideCodeField).width(230).left().padLeft(4).padTop(8).padBottom(8);
        codeBarTable.add(generateButton).left().padLeft(8).padTop(8).padBottom(8);
        codeBarTable.row();
        codeBarTable.add(activationCodeLabel).right().padLeft(20).padRight(4).padTop(8).padBottom(32);
        codeBarTable.add(activationCodeValue).padRight(4).padTop(8).padBottom(32);
        codeBarTable.pack();
        refBarTable.center();
        refBarTable.add(refreshButton).pad(20, 100, 20, 2);
        refBarTable.add(statusLabel).pad(20, 100, 20, 4);
        refBarTable.add(stateLabel).pad(20, 0, 20, 240);
        refBarTable.add(unlockButton).pad(20, 0, 20, 100);
        refBarTable.pack();
        lockWindow = new Window("GREEN PADLOCK", windowStyle);
        lockWindow.setMovable(false);
        lockWindow.getTitleTable().padLeft(40).padTop(128);
        lockWindow.center();
        lockWindow.add(topBarTable).expandX().right().padTop(24);
        lockWindow.row();
        lockWindow.add(padlockImagen).padTop(20).padBottom(40);
        lockWindow.row();
        lockWindow.add(codeBarTable).padBottom(40);
        lockWindow.row();
        lockWindow.add(refBarTable).padBottom(6);
        lockWindow.row();
        lockWindow.pack();
    }

    /**
     * Must follow a build call: clearing drops the previous window so the newly built lockWindow
     * is the only child.
     */
    private void layoutRoot(){
        rootTable.clear();
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(lockWindow);
        rootTable.pack();
    }

    /**
     * Hands input back to the main stage alone, so inputStage stops getting events even though its
     * window is still on it.
     */
    private void closeInput(){
        inputActive = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Rebuilds the window for the current selectedPadlock, then sets its state. A value outside 0
     * to 2 matches no case and leaves the previous window and labels unchanged. In every case the
     * unlock button shows only when the padlock is locked and storeAvailable is set.
     */
    public void prepare(){
        switch(selectedPadlock) {
            case 0:
                buildPadlockWindow();
                layoutRoot();
                padlockImagen.setDrawable(new TextureRegionDrawable(bluePadlockDrawable));
                if (blueUnlocked){
                    unlockButton.setVisible(false);
                    stateLabel.setStyle(unlockedStyle);
                    stateLabel.setText("UNLOCKED");
                } else {
                    if(storeAvailable) unlockButton.setVisible(true);
                    else unlockButton.setVisible(false);
                    stateLabel.setStyle(lockedStyle);
                    stateLabel.setText("LOCKED");
                }
                break;
            case 1:
                buildPadlockWindow();
                layoutRoot();
                padlockImagen.setDrawable(new TextureRegionDrawable(redPadlockDrawable));
                if (redUnlocked){
                    unlockButton.setVisible(false);
                    stateLabel.setStyle(unlockedStyle);
                    stateLabel.setText("UNLOCKED");
                } else {
                    if(storeAvailable) unlockButton.setVisible(true);
                    else unlockButton.setVisible(false);
                    stateLabel.setStyle(lockedStyle);
                    stateLabel.setText("LOCKED");
                }
                break;
            case 2:
                buildGreenPadlockWindow();
                layoutRoot();
                padlockImagen.setDrawable(new TextureRegionDrawable(greenPadlockDrawable));
                if (greenUnlocked){
                    unlockButton.setVisible(false);
                    stateLabel.setStyle(unlockedStyle);
                    stateLabel.setText("UNLOCKED");
                    // The green extras work only when unlocked: while locked, Generate is hidden
                    // and the guide field ignores touches.
                    generateButton.setVisible(true);
                    guideCodeField.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
                } else {
                    if(storeAvailable) unlockButton.setVisible(true);
                    else unlockButton.setVisible(false);
                    generateButton.setVisible(false);
                    guideCodeField.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                    stateLabel.setStyle(lockedStyle);
                    stateLabel.setText("LOCKED");
                }
                break;
        }
    }

    /**
     * Each callback in this class returns false, so the multiplexer passes every event on to
     * inputStage.
     */
    @Override
    public boolean keyUp (final int keycode) {
        return false;
    }

    @Override
    public boolean keyDown (final int keycode) {
        // 66 is the Enter key
        if (inputActive && keycode == 66) {
            // Submits only while the input window is active; returning false still lets inputStage
            // see the key.
            submitInput();
        }
        return false;
    }

    @Override
    public boolean keyTyped (final char character) {
        return false;
    }

    @Override
    public boolean touchDown (final int screenX, final int screenY, final int pointer, final int button) {
        return false;
    }

    @Override
    public boolean touchDragged (final int screenX, final int screenY, final int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved (final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean scrolled (final int amount) {
        return false;
    }

    @Override
    public boolean touchUp (final int screenX, final int screenY, final int pointer, final int button) {
        return false;
    }

    /**
     * Reports the flag that showInput sets and closeInput clears.
     */
    public boolean isInputActive(){ return inputActive;}

    /**
     * Only routes input to the main stage; the window shows whatever the last prepare built.
     */
    public void show(){ Gdx.input.setInputProcessor(stage); }

    @Override
    public void dispose (){}

    public void resize(final int width, final int height){
        viewport.update(width, height);
        stage.getViewport().update(width, height);
        inputStage.getViewport().update(width, height);
    }
}
