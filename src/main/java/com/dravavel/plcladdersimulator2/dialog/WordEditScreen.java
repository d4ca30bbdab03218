/*
 * Shows an editable grid of timer, counter or control elements, one row per word, read from the
 * inherited ladderData and written back through setBit and setWord. The constructor and prepare()
 * both copy selectedFileType into fileType and then call buildTables(), which creates the header
 * row, the cell grid with its parallel cellButtons and cellIsBool arrays, and a new mainWindow
 * that layoutMainTable() places on the stage. A click on the scroll pane is turned into a word and
 * an element by fixed pixel arithmetic, which sets selectedWord, selectedBit and selectedIndex,
 * loads the value through refreshValue() and arms pendingEdit. SAVE then writes the toggled bool
 * or the typed number, unless LandSpace.menuAction is SIMULATION. Input moves between stage,
 * dialogStage and inputMultiplexer as the error dialog and the input popup open and close, and
 * isDialogShown() and isInputShown() report which one is active.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Serves both as a LandSpace screen and as an InputProcessor; as a processor it sits first in
 * inputMultiplexer and reacts only in keyDown(), while every other callback returns false so the
 * events pass on to popupStage.
 */
public class WordEditScreen extends LandSpace implements InputProcessor, Disposable {

    /**
     * Set from selectedFileType by initFileType(), both in the constructor and on every prepare(),
     * so the field initializer only holds until the constructor runs.
     */
    private FileType fileType = FileType.TIMER;

    /**
     * Local copy of the shared file type; each value picks the row width (6, 8 or 10 elements),
     * the header labels, the row tag and the TypeFile passed to ladderData.
     */
    private enum FileType {
        TIMER, COUNTER, CONTROL
    }

    /**
     * Picks which prebuilt label showMessageDialog() places in the dialog.
     */
    private enum MessageType {
        HEX_VALUE, OCT_VALUE, DEC_VALUE, HEX_RANGE, OCT_RANGE, DEC_RANGE, DINT_RANGE, REAL_RANGE, SAME_TAG, IN_SIMULATION
    }

    /**
     * Must be set before each showMessageDialog() call, which reads it to choose the label.
     */
    private MessageType messageType = MessageType.DEC_RANGE;
    /**
     * Overwritten by showInput() with the mode it is given.
     */
    private EditMode editMode = EditMode.VALUE_DEC;

    private Table mainTable;
    private Table dialogTable;
    private Window mainWindow;
    private Window inputWindow;
    private Dialog messageDialog;

    /**
     * Built in createStyles() and used for mainWindow, so createStyles() must run before
     * buildTables().
     */
    Window.WindowStyle windowStyle;
    TextButton.TextButtonStyle numberStyle;
    TextButton.TextButtonStyle otherNumberStyle;
    private TextButton wordButton;
    private TextButton bit0Button;
    private TextButton bit1Button;
    private TextButton bit2Button;
    private TextButton bit3Button;
    private TextButton bit4Button;
    private TextButton bit5Button;
    private TextButton bit6Button;
    private TextButton bit7Button;
    private TextButton headerButtonA;
    private TextButton headerButtonB;
    private Label wordLabel;
    private Label bitLabel;
    private Table mainScrollTable;
    private ScrollPane scrollPane;
    private TextField valueField;
    private TextButton saveButton;
    private Button closeButton;
    private Table inputTable;
    private Label valueTitleLabel;
    private Label valueLabel;

    private Label inputPromptLabel;
    private TextField inputField;
    private TextButton inputOkButton;

    private Label tagExistsMessage;
    private Label hexErrorMessage;
    private Label octErrorMessage;
    private Label decErrorMessage;
    private Label dintRangeMessage;
    private Label realRangeMessage;
    private Label decRangeMessage;
    private Label hexRangeMessage;
    private Label octRangeMessage;
    private Label simulationMessage;

    private TextButton messageOkButton;

    TextButton.TextButtonStyle numberStyleDim;
    TextButton.TextButtonStyle numberStyleSelected;
    TextButton.TextButtonStyle otherNumberStyleDim;
    TextButton.TextButtonStyle otherNumberStyleSelected;
    TextButton.TextButtonStyle wordStyle;

    /**
     * True from showMessageDialog() until the shared OK button is clicked; reported by
     * isDialogShown().
     */
    private boolean dialogShown = false;
    /**
     * True from showInput() until closeInput(); keyDown() confirms input only while it is set.
     */
    private boolean inputShown = false;

    /**
     * Shows boolValue; each change disposes its current texture and loads the true or false image.
     */
    private Image boolImage;

    /**
     * Index into cellButtons and cellIsBool of the highlighted cell, -1 when none; SAVE uses it
     * only while pendingEdit is true, and the click handler sets pendingEdit only after assigning
     * this index.
     */
    private int selectedIndex = -1;
    /**
     * Value shown by boolImage and written by SAVE for a bool cell; clicks on the image toggle it,
     * and setBoolValue() loads it from ladderData.
     */
    private boolean boolValue = false;
    /**
     * Set when a cell is selected; SAVE does nothing while it is false and clears it after each
     * attempt.
     */
    private boolean pendingEdit = false;

    /**
     * Element index inside the word, counted so that the rightmost column is element 0; for a
     * TIMER row the leftmost element column is element 5.
     */
    private int selectedBit;
    private int selectedWord;
    /**
     * Column of the last hit, counted from the left among the element columns; the word tag cell
     * is not counted.
     */
    private int selectedColumn;

    /**
     * Signed 16-bit bounds checked by isInRange(), matching the text of decRangeMessage.
     */
    private int maxValue = 32767;
    private int minValue = -32768;
    private int maxUnsignedValue = 65535;

    ScrollPane.ScrollPaneStyle scrollStyle;

    /**
     * Parallel arrays in row-major order: each word adds its tag cell (marked false) and then one
     * cell per element, so a row holds bitsNumber + 1 entries, and the index computed in the click
     * handler depends on this layout.
     */
    private Array<TextButton> cellButtons;
    private Array<Boolean> cellIsBool;

    /**
     * Shared by all three stages, so updating it resizes them all at once.
     */
    private Viewport viewport;
    public Stage stage;
    public Stage dialogStage;
    public Stage popupStage;

    /**
     * Holds this screen first, then popupStage; it becomes the input processor only while the
     * input popup is shown.
     */
    private InputMultiplexer inputMultiplexer;

    /**
     * Order matters: styles and widgets must exist before buildTables() places them,
     * createInputDialog() needs popupStage, layoutMainTable() needs the mainWindow built by
     * buildTables(), and setupValueFilter() needs valueField.
     */
    public WordEditScreen() {

        initFileType();

        // All sizes, paddings and click offsets below are in this 1920 x 1080 virtual space, which
        // FitViewport scales to the real window.
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080, new com.badlogic.gdx.graphics.OrthographicCamera());
        stage = new Stage(viewport);
        dialogStage = new Stage(viewport);
        popupStage = new Stage(viewport);

        inputMultiplexer = new InputMultiplexer();

        createMessages();
        createStyles();
        createWidgets();

        mainTable = new Table();
        dialogTable = new Table();

        buildTables();
        createInputDialog();
        layoutMainTable();

        stage.addActor(mainTable);
        dialogStage.addActor(dialogTable);

        // This screen goes before popupStage so keyDown() sees keys first; since it returns false,
        // popupStage still receives them and the text field keeps typing.
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(popupStage);

        // Limits valueField to '-' and digits; text such as "-" or "1-2" can still be typed, and
        // SAVE sends it down the NumberFormatException path.
        setupValueFilter();

    }

    /**
     * Copies the shared selectedFileType into the local enum. A value outside the three cases
     * leaves fileType unchanged.
     */
    private void initFileType(){

        switch (selectedFileType){
            case TIMER:
                fileType = FileType.TIMER;
                break;
            case COUNTER:
                fileType = FileType.COUNTER;
                break;
            case CONTROL:
                fileType = FileType.CONTROL;
                break;
        }

    }

    /**
     * Clears mainTable before adding, so after prepare() rebuilds mainWindow the old window is
     * replaced rather than stacked beside the new one.
     */
    private void layoutMainTable() {
        mainTable.clear();
        mainTable.setFillParent(true);
        mainTable.center();
        mainTable.add(mainWindow);
        mainTable.pack();
    }

    private void createWidgets() {

        createSaveButton();
        createBitButtons();
        createLabels();
        createValueField();
        createBoolImage();
        createCloseButton();
        mainScrollTable = new Table();

    }

    /**
     * On a click outside simulation, writes the selected cell back to ladderData: a bool cell
     * takes boolValue through setBit, and a word cell takes the parsed valueField text through
     * setWord after the signed range check.
     */
    private void createSaveButton() {

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();

        textButtonStyle.font = LandSpace.font;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        saveButton = new TextButton("SAVE", textButtonStyle);
        saveButton.setTransform(true);

        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // While simulating nothing is written; the IN_SIMULATION message is shown instead
                // and pendingEdit stays set.
                if (LandSpace.menuAction != MenuAction.SIMULATION) {

                    if (pendingEdit) {

                        // cellIsBool says which kind of cell selectedIndex points to, which
                        // decides between the bit path and the word path.
                        if (cellIsBool.get(selectedIndex)) {
                            switch (fileType) {
                                case TIMER:
                                    ladderData.setBit(TypeFile.TIMER, selectedWord, selectedBit, boolValue);
                                    break;
                                case COUNTER:
                                    ladderData.setBit(TypeFile.COUNTER, selectedWord, selectedBit, boolValue);
                                    break;
                                case CONTROL:
                                    ladderData.setBit(TypeFile.CONTROL, selectedWord, selectedBit, boolValue);
                                    break;
                            }

                            updateBoolText();
                            // Returns the cell from its selected style to the plain bool style
                            // once the value is stored.
                            cellButtons.get(selectedIndex).setStyle(numberStyle);
                        } else {

                            // An empty field leaves currentValue at 0 with inRange still true, so
                            // 0 is written.
                            int currentValue = 0;
                            String currentText = valueField.getText().toString();

                            boolean inRange = true;

                            if (currentText.length() > 0) {

                                try {
                                    // Text that passes the character filter but is not a number,
                                    // such as "-" or "1-2", fails here and takes the catch branch.
                                    currentValue = Integer.parseInt(currentText);

                                    // isInRange() shows its own DEC_RANGE message when it returns
                                    // false, so no message is needed here.
                                    inRange = isInRange(currentValue);

                                } catch (NumberFormatException exception) {
                                    inRange = false;
                                    messageType = MessageType.DEC_RANGE;
                                    showMessageDialog();
                                }

                            }

                            if (inRange) {

                                switch (fileType) {
                                    case TIMER:
                                        // Masking keeps the low 16 bits, so -1 is stored as 65535
                                        // and 32767 as 32767, while setCellText() below still
                                        // shows the signed -1 in the cell.
                                        ladderData.setWord(TypeFile.TIMER, selectedWord, selectedBit, 0xffff & currentValue);
                                        break;
                                    case COUNTER:
                                        ladderData.setWord(TypeFile.COUNTER, selectedWord, selectedBit, 0xffff & currentValue);
                                        break;
                                    case CONTROL:
                                        ladderData.setWord(TypeFile.CONTROL, selectedWord, selectedBit, 0xffff & currentValue);
                                        break;
                                }


                                setCellText(currentValue);

                                valueField.setText("");
                                // Clears and disables the field until refreshValue() enables it
                                // again for the next word cell.
                                setValueEnabled(true);

                                cellButtons.get(selectedIndex).setStyle(otherNumberStyle);

                            }

                        }

                        // Cleared even after a rejected value, so another SAVE does nothing until
                        // a cell is clicked again.
                        pendingEdit = false;

                    }

                } else {
                    messageType = MessageType.IN_SIMULATION;
                    showMessageDialog();
                }

            }
        });

    }

    /**
     * Starts on the false image to match the initial boolValue; a click toggles boolValue and
     * swaps the image, disposing the old texture first.
     */
    private void createBoolImage() {

        boolImage = new Image(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/falseNumber.png")))));
        boolImage.setTouchable(Touchable.enabled);

        boolImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                ((TextureRegionDrawable) boolImage.getDrawable()).getRegion().getTexture().dispose();
                if (boolValue) {
                    boolValue = false;
                    boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/falseNumber.png")))));
                } else {
                    boolValue = true;
                    boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/trueNumber.png")))));
                }


            }
        });

    }

    /**
     * wordLabel's text is replaced with "Word: " in buildTables(); valueLabel later shows the
     * address of the selected element.
     */
    private void createLabels() {

        final Label.LabelStyle dimmedStyle = new Label.LabelStyle();
        dimmedStyle.fontColor = Color.b;
        dimmedStyle.font = LandSpace.font;

        final Label.LabelStyle valueStyle = new Label.LabelStyle();
        valueStyle.fontColor = Color.g;
        valueStyle.font = LandSpace.font;

        bitLabel = new Label("-", dimmedStyle);

        wordLabel = new Label("Selected bit: ", dimmedStyle);
        valueLabel = new Label(" ", valueStyle);
        valueTitleLabel = new Label("Value:", dimmedStyle);

    }

    /**
     * The click only clears the inherited timerRequested flag; this class takes no other action on
     * close.
     */
    private void createCloseButton() {

        TextureRegionDrawable buttonBackground = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton.png"))));
        TextureRegionDrawable buttonBackgroundDown = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton_down.png"))));

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = buttonBackground;
        buttonStyle.down = buttonBackgroundDown;

        closeButton = new Button(buttonStyle);
        closeButton.setTransform(true);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                timerRequested = false;
            }
        });

    }

    /**
     * The field starts disabled and ignores touches; refreshValue() enables it only when a word
     * cell is selected.
     */
    private void createValueField() {

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = LandSpace.font;
        textFieldStyle.fontColor = Color.b;
        textFieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        textFieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfbackground.png"))));
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        valueField = new TextField("", textFieldStyle);

        setValueEnabled(true);
        valueField.setTouchable(Touchable.disabled);

        valueField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // On Android the text is edited in the popup window instead, which copies its
                // result back into valueField when confirmed.
                if (isAndroid) {

                    showInput("Value: ", editMode, valueField.getText().toString());
                }

            }
        });

    }

    /**
     * Eight bit buttons and two header buttons are created once; buildTables() sets their text for
     * the current file type and moves only the needed ones into a new header table, so bit4 to
     * bit7 keep their earlier text while they are not shown.
     */
    private void createBitButtons() {

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.fontColor = Color.g;
        textButtonStyle.font = LandSpace.font;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberTitleBackground.png"))));

        final TextButton.TextButtonStyle textButtonWordStyle = new TextButton.TextButtonStyle();
        textButtonWordStyle.fontColor = Color.g;
        textButtonWordStyle.font = LandSpace.font;

        wordButton = new TextButton("WORD", textButtonWordStyle);

        bit0Button = new TextButton("0", textButtonStyle);
        bit1Button = new TextButton("1", textButtonStyle);
        bit2Button = new TextButton("2", textButtonStyle);
        bit3Button = new TextButton("3", textButtonStyle);
        bit4Button = new TextButton("4", textButtonStyle);
        bit5Button = new TextButton("5", textButtonStyle);
        bit6Button = new TextButton("6", textButtonStyle);
        bit7Button = new TextButton("7", textButtonStyle);

        final TextButton.TextButtonStyle textButtonOtherStyle = new TextButton.TextButtonStyle();
        textButtonOtherStyle.fontColor = Color.g;
        textButtonOtherStyle.font = LandSpace.font;
        textButtonOtherStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberTitleBackgroundOther.png"))));

        headerButtonA = new TextButton("", textButtonOtherStyle);
        headerButtonB = new TextButton("", textButtonOtherStyle);

    }

    /**
     * Each cell state has its own style, plain, dim or selected, for bool cells (number*) and for
     * word cells (otherNumber*); selecting a cell swaps it between plain and selected.
     */
    private void createStyles() {

        numberStyle = new TextButton.TextButtonStyle();
        numberStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackground.png"))));
        numberStyle.fontColor = Color.b;
        numberStyle.font = LandSpace.font;

        numberStyleDim = new TextButton.TextButtonStyle();
        numberStyleDim.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackground.png"))));
        numberStyleDim.fontColor = Color.z;
        numberStyleDim.font = LandSpace.font;

        numberStyleSelected = new TextButton.TextButtonStyle();
        numberStyleSelected.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundSelected.png"))));
        numberStyleSelected.fontColor = Color.c;
        numberStyleSelected.font = LandSpace.font;

        otherNumberStyle = new TextButton.TextButtonStyle();
        otherNumberStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundOther.png"))));
        otherNumberStyle.fontColor = Color.b;
        otherNumberStyle.font = LandSpace.font;

        otherNumberStyleDim = new TextButton.TextButtonStyle();
        otherNumberStyleDim.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundOther.png"))));
        otherNumberStyleDim.fontColor = Color.z;
        otherNumberStyleDim.font = LandSpace.font;

        otherNumberStyleSelected = new TextButton.TextButtonStyle();
        otherNumberStyleSelected.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundOtherSelected.png"))));
        otherNumberStyleSelected.fontColor = Color.c;
        otherNumberStyleSelected.font = LandSpace.font;

        wordStyle = new TextButton.TextButtonStyle();
        wordStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/wordBackground.png"))));
        wordStyle.fontColor = Color.g;
        wordStyle.font = LandSpace.font;

        scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.background = new TextureRegionDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/scrollBackground.png")))));
        scrollStyle.vScroll = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/scroll_horizontal.png"))));
        scrollStyle.vScrollKnob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/knob_scroll.png"))));

        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = LandSpace.windowTitleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/windowBackground.png"))));

    }

    /**
     * All messages are built once and reused; showMessageDialog() moves the chosen label into a
     * new dialog on each call.
     */
    private void createMessages() {

        Label.LabelStyle labelStyle = new Label.LabelStyle(LandSpace.messageFont, Color.b);

        tagExistsMessage = new Label("Tag has been already created for other variable.", labelStyle);
        tagExistsMessage.setAlignment(Align.center);
        hexErrorMessage = new Label("HEX value can only have 0-9 and a-f characters.", labelStyle);
        hexErrorMessage.setAlignment(Align.center);
        octErrorMessage = new Label("OCT value can only have 0-7 characters.", labelStyle);
        octErrorMessage.setAlignment(Align.center);
        decErrorMessage = new Label("DEC value can only have 0-9 characters.", labelStyle);
        decErrorMessage.setAlignment(Align.center);
        decRangeMessage = new Label("Value must be in the range of -32768 to 32767", labelStyle);
        decRangeMessage.setAlignment(Align.center);
        hexRangeMessage = new Label("Value must be in the range of 0 to FFFF", labelStyle);
        hexRangeMessage.setAlignment(Align.center);
        octRangeMessage = new Label("Value must be in the range of 0 to 177777", labelStyle);
        octRangeMessage.setAlignment(Align.center);
        dintRangeMessage = new Label("Value is not in range for DINT", labelStyle);
        dintRangeMessage.setAlignment(Align.center);
        realRangeMessage = new Label("Value is not in range for REAL", labelStyle);
        realRangeMessage.setAlignment(Align.center);
        simulationMessage = new Label("Data NOT saved, the simulation is running", labelStyle);
        simulationMessage.setAlignment(Align.center);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();

        textButtonStyle.font = LandSpace.messageFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        messageOkButton = new TextButton("OK", textButtonStyle);
        messageOkButton.setTransform(true);

        // Reused by every message dialog; on click it clears dialogShown and gives input back to
        // the main stage.
        messageOkButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {


                dialogShown = false;

                Gdx.input.setInputProcessor(stage);

            }
        });

    }

    /**
     * The popup window is added to popupStage once and stays there; showing or closing it only
     * changes keyboard focus and the input processor.
     */
    private void createInputDialog() {

        final Label.LabelStyle promptLabelStyle = new Label.LabelStyle();

        promptLabelStyle.fontColor = Color.b;
        promptLabelStyle.font = LandSpace.font;
        inputPromptLabel = new Label("", promptLabelStyle);

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = LandSpace.font;
        textFieldStyle.fontColor = Color.b;
        textFieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        textFieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        inputField = new TextField("", textFieldStyle);

        // A '\n' typed into the field confirms the input, the same as the OK button.
        inputField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {

                if (c == '\n') {
                    confirmInput();
                }

            }
        });

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = LandSpace.font;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        inputOkButton = new TextButton("OK", textButtonStyle);
        inputOkButton.setTransform(true);

        inputOkButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                confirmInput();

            }
        });

        inputTable = new Table();

        inputTable.clear();
        inputTable.center();

        inputTable.add(inputPromptLabel).padTop(30).padBottom(30).padLeft(5);
        inputTable.add(inputField).padTop(30).padBottom(30).padRight(120).width(400);
        inputTable.add(inputOkButton).padTop(30).padBottom(30);

        inputTable.pack();

        Window.WindowStyle inputWindowStyle = new Window.WindowStyle();

        inputWindowStyle.titleFont = messageFont;
        inputWindowStyle.titleFontColor = Color.s;
        inputWindowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/inputTextField/miniWindowBackground.png"))));

        inputWindow = new Window("", inputWindowStyle);
        // Fixed position in the 1920 x 1080 virtual space.
        inputWindow.setPosition(560, 710);
        inputWindow.setMovable(false);
        inputWindow.setTransform(true);
        inputWindow.center();
        inputWindow.add(inputTable).expandX();
        inputWindow.pack();

        popupStage.addActor(inputWindow);

    }

    /**
     * Creates new tables, cell arrays, scroll pane and mainWindow on every call, reading the
     * current word counts and values from ladderData, so prepare() gets a grid that matches the
     * data at that moment.
     */
    private void buildTables() {

        Table topBarTable = new Table();
        Table bitButtonTable = new Table();
        Table infoTable = new Table();

        topBarTable.center();
        topBarTable.add(closeButton).expand().right().pad(0, 0, 0, 16);
        topBarTable.pack();

        bitButtonTable.center();

        // Header order matches the cell order below: the word tag first, then elements from
        // highest to lowest, with headerButtonB over element 1 and headerButtonA over element 0.
        if (fileType == FileType.TIMER) {
            headerButtonA.setText("ACC");
            headerButtonB.setText("PRE");
            bit0Button.setText("BS");
            bit1Button.setText("DN");
            bit2Button.setText("TT");
            bit3Button.setText("EN");
            bitButtonTable.add(wordButton).pad(0, 22, 10, 22);
            bitButtonTable.add(bit3Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit2Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit1Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit0Button).pad(0, 22, 10, 22);
            bitButtonTable.add(headerButtonB).pad(0, 22, 10, 22);
            bitButtonTable.add(headerButtonA).pad(0, 22, 10, 22);
        } else if (fileType == FileType.COUNTER) {
            headerButtonA.setText("ACC");
            headerButtonB.setText("PRE");
            bit0Button.setText("XX");
            bit1Button.setText("UN");
            bit2Button.setText("OV");
            bit3Button.setText("DN");
            bit4Button.setText("CD");
            bit5Button.setText("CU");
            bitButtonTable.add(wordButton).pad(0, 22, 10, 22);
            bitButtonTable.add(bit5Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit4Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit3Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit2Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit1Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit0Button).pad(0, 22, 10, 22);
            bitButtonTable.add(headerButtonB).pad(0, 22, 10, 22);
            bitButtonTable.add(headerButtonA).pad(0, 22, 10, 22);
        } else if (fileType == FileType.CONTROL) {
            headerButtonA.setText("POS");
            headerButtonB.setText("LEN");
            bit0Button.setText("FD");
            bit1Button.setText("IN");
            bit2Button.setText("UL");
            bit3Button.setText("ER");
            bit4Button.setText("EM");
            bit5Button.setText("DN");
            bit6Button.setText("EU");
            bit7Button.setText("EN");
            bitButtonTable.add(wordButton).pad(0, 22, 10, 22);
            bitButtonTable.add(bit7Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit6Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit5Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit4Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit3Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit2Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit1Button).pad(0, 22, 10, 22);
            bitButtonTable.add(bit0Button).pad(0, 22, 10, 22);
            bitButtonTable.add(headerButtonB).pad(0, 22, 10, 22);
            bitButtonTable.add(headerButtonA).pad(0, 22, 10, 22);
        }

        bitButtonTable.left();
        bitButtonTable.pack();

        wordLabel.setText("Word: ");

        infoTable.center();
        infoTable.add(wordLabel).pad(20, 100, 20, 5);
        infoTable.add(valueLabel).pad(20, 2, 20, 150).width(100);
        infoTable.add(valueTitleLabel).pad(20, 100, 20, 5);
        infoTable.add(valueField).pad(20, 2, 20, 2).width(200);
        infoTable.add(bitLabel).pad(20, 40, 20, 40);
        infoTable.add(boolImage).pad(20, 2, 20, 280);
        infoTable.add(saveButton).pad(20, 100, 20, 100);
        infoTable.pack();

        Table dataTable = new Table();

        cellButtons = new Array<>();
        cellIsBool = new Array<>();

        final Array<Boolean> activeBit = new Array<>();
        int wordsNumber = 0;
        int bitsNumber;
        String wordTag = "";

        // wordTag prefixes each row's first cell, so timer word 3 is labelled "T:3".
        switch (fileType){
            case TIMER:
                wordsNumber = ladderData.timers.entries.size;
                wordTag = "T:";
                break;
            case COUNTER:
                wordsNumber = ladderData.counters.cells.size;
                wordTag = "C:";
                break;
            case CONTROL:
                wordsNumber = ladderData.controls.cells.size;
                wordTag = "R:";
                break;
        }

        int word;
        int cellCount = 0;

        // bitsNumber is the element count per word and must equal the column count the click
        // handler uses, or clicks would map to the wrong cells.
        bitsNumber = 0;
        TypeFile tf = TypeFile.COUNTER;

        if(fileType == FileType.TIMER){
            bitsNumber = 6;
            tf = TypeFile.TIMER;
        } else if(fileType == FileType.COUNTER){
            bitsNumber = 8;
            tf = TypeFile.COUNTER;
        } else if(fileType == FileType.CONTROL){
            bitsNumber = 10;
            tf = TypeFile.CONTROL;
        }

        for (word = 0; word < wordsNumber; word++) {

            cellIsBool.add(false);
            cellButtons.add(new TextButton(wordTag + word, wordStyle));
            dataTable.add(cellButtons.get(cellCount)).pad(15, 22, 15, 22);
            cellCount++;

            // The two lowest elements are whole values, the rest are single bits
            for (int bit = bitsNumber; bit > 0; bit--) {

                // Element indexes 2 and up are bits and 0 and 1 are words; for TIMER (6 elements)
                // a row shows elements 5, 4, 3, 2 as 0 or 1 and then 1 and 0 as numbers.
                if ((bit - 1) > 1) {

                    boolean bitValue = ladderData.getBit(tf, word, bit - 1);

                    String txt = "0";
                    if (bitValue) {
                        txt = "1";
                    }
                    cellButtons.add(new TextButton(txt, numberStyle));
                    cellIsBool.add(true);

                } else {

                    String cellValue = Integer.toString(ladderData.getWord(tf, word, bit - 1));

                    cellButtons.add(new TextButton(cellValue, otherNumberStyle));
                    cellIsBool.add(false);

                }

                dataTable.add(cellButtons.get(cellCount)).pad(15, 22, 15, 22);
                cellCount++;

            }

            dataTable.row();

        }

        dataTable.left();

        dataTable.setTransform(true);

        scrollPane = new ScrollPane(dataTable, scrollStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();

        scrollPane.setTouchable(Touchable.enabled);

        // Captured so the handler loops over the row count of this build.
        final  int n = wordsNumber;

        // Maps the click position inside the scroll pane to a cell of the grid
        scrollPane.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Same per-word element count as bitsNumber, recomputed because the handler runs
                // later.
                int bit = 0;

                if (fileType == FileType.TIMER) {
                    bit = 6;
                } else if (fileType == FileType.COUNTER) {
                    bit = 8;
                } else if (fileType == FileType.CONTROL) {
                    bit = 10;
                }

                // x windows: the first bit - 2 columns are 50 wide and step by 94 from 178, the
                // last two are 260 wide and 304 apart; for TIMER, columns 0 to 3 start at 178,
                // 272, 366 and 460, column 4 spans 554 to 814 and column 5 spans 858 to 1118, and
                // a click in a gap selects nothing.
                int initialSize = 68 + 110;
                int offset = 94;
                int shortOffset = 260;

                int index = initialSize;
                int colIndex = 0;
                int selectedColumn = -1;

                for (int col = 0; col < bit; col++) {

                    // colIndex records the kind of column hit, 1 for a narrow bit column and 0 for
                    // a wide word column, which picks the selected style below.
                    if(col < (bit - 2)) {
                        if (x > index && x < index + 50) {
                            colIndex = 1;
                            selectedColumn = col;
                        }
                        index = offset * (col + 1) + initialSize;
                    } else {
                        if (x > index && x < index + shortOffset) {
                            colIndex = 0;
                            selectedColumn = col;
                        }
                        index += 304;
                    }
                }

                if (selectedColumn != -1) {

                    WordEditScreen.this.selectedColumn = selectedColumn;

                    int bitNumber = bit - 1;

                    // Columns count from the left and elements from the right, so for TIMER column
                    // 0 gives element 5 and column 5 gives element 0.
                    bitNumber = Math.abs(selectedColumn - bitNumber);

                    selectedBit = bitNumber;

                    // offVal is |y - 500| plus the scroll amount; row wor is hit when 80 * wor +
                    // 15 < offVal < 80 * wor + 65, so offVal 100 picks word 1, while 65 to 95
                    // falls between rows and picks none.
                    int offTab = (int) Math.abs(y - 500);
                    int offsetBit = 50;
                    int wordTab = 15;
                    int offsetWord = 80;

                    int selectedWord = -1;
                    int offVal = (int) (offTab + scrollPane.getScrollY());

                    index = 0;

                    for (int wor = 0; wor < n; wor++) {

                        index = wor * offsetWord + wordTab;

                        if (offVal > index) {

                            index = (wor * offsetWord) + wordTab + offsetBit;

                            if (offVal < index) {

                                selectedWord = wor;

                            }

                        }

                    }

                    if (selectedWord != -1) {
                        int index2;

                        WordEditScreen.this.selectedWord = selectedWord;

                        // For example, TIMER word 2, column 4 gives 2 * 7 + 5 = 19, the fifth
                        // element cell after the tag cell of the third row.
                        index = selectedColumn + 1;

                        // Each row holds the word cell followed by its element cells
                        index2 = (selectedWord * (bit + 1)) + index;

                        // Restores the previous cell to its unselected style before the new one is
                        // highlighted, so only one cell looks selected.
                        if (selectedIndex != -1) {
                            if (cellIsBool.get(selectedIndex)) {
                                cellButtons.get(selectedIndex).setStyle(numberStyle);
                            } else {
                                cellButtons.get(selectedIndex).setStyle(otherNumberStyle);
                            }
                        }

                        selectedIndex = index2;

                        if (colIndex != 0) {
                            cellButtons.get(selectedIndex).setStyle(numberStyleSelected);
                        } else {
                            cellButtons.get(selectedIndex).setStyle(otherNumberStyleSelected);
                        }

                        refreshValue();

                        // Armed only after a cell is highlighted and its value loaded, so SAVE has
                        // a selectedIndex to use.
                        pendingEdit = true;

                    }

                }

            }
        });


        // A fixed 1702 x 500 box matching the width and height given to its window cell below.
        mainScrollTable = new Table();

        mainScrollTable.setTransform(true);
        mainScrollTable.setWidth(1702);
        mainScrollTable.setHeight(500);

        mainScrollTable.add(scrollPane).fill().expandX();


        // The window is recreated on each build, which is why layoutMainTable() runs after
        // buildTables().
        mainWindow = new Window("", windowStyle);


        updateTitle();

        mainWindow.setMovable(false);
        mainWindow.getTitleTable().padLeft(40).padTop(128);
        mainWindow.center();
        mainWindow.add(topBarTable).expandX().right().padTop(24);
        mainWindow.row();
        mainWindow.add(bitButtonTable).width(1702).padTop(120);
        mainWindow.row();
        mainWindow.add(mainScrollTable).height(500).width(1702);
        mainWindow.row();
        mainWindow.add(infoTable).padTop(20);
        mainWindow.pack();

    }

    /**
     * Title follows fileType, so a rebuild for another file type also renames the window.
     */
    private void updateTitle(){
        switch (fileType){
            case TIMER:
                mainWindow.getTitleLabel().setText("TIMER FILE");
                break;
            case COUNTER:
                mainWindow.getTitleLabel().setText("COUNTER FILE");
                break;
            case CONTROL:
                mainWindow.getTitleLabel().setText("CONTROL FILE");
                break;
        }
    }

    /**
     * Loads the selected element from ladderData into the info area: valueLabel gets the row tag,
     * the word and ladderData's name for the element. A bool cell sets boolImage and disables the
     * field, while a word cell fills the field with its value, puts the cursor at the end, enables
     * it and resets boolImage to false.
     */
    private void refreshValue() {

        int currentValue = 0;

        switch (fileType) {
            case TIMER:
                valueLabel.setText("T:" + selectedWord + "." + ladderData.timers.getElementName(selectedBit));
                if (cellIsBool.get(selectedIndex)) {
                    boolean currentBoolValue = ladderData.getBit(TypeFile.TIMER, selectedWord, selectedBit);
                    setBoolValue(currentBoolValue);
                } else {
                    currentValue = ladderData.getWord(TypeFile.TIMER, selectedWord, selectedBit);
                }
                break;
            case COUNTER:
                valueLabel.setText("C:" + selectedWord + "." + ladderData.counters.getElementName(selectedBit));
                if (cellIsBool.get(selectedIndex)) {
                    boolean currentBoolValue = ladderData.getBit(TypeFile.COUNTER, selectedWord, selectedBit);
                    setBoolValue(currentBoolValue);
                } else {
                    currentValue = ladderData.getWord(TypeFile.COUNTER, selectedWord, selectedBit);
                }
                break;
            case CONTROL:
                valueLabel.setText("R:" + selectedWord + "." + ladderData.controls.getElementName(selectedBit));
                if (cellIsBool.get(selectedIndex)) {
                    boolean currentBoolValue = ladderData.getBit(TypeFile.CONTROL, selectedWord, selectedBit);
                    setBoolValue(currentBoolValue);
                } else {
                    currentValue = ladderData.getWord(TypeFile.CONTROL, selectedWord, selectedBit);
                }
                break;
        }


        if (cellIsBool.get(selectedIndex)) {
            valueField.setDisabled(true);
            valueField.setText("");
            setValueEnabled(true);
        } else {
            String currentText = Integer.toString(currentValue);
            valueField.setText(currentText);
            valueField.setCursorPosition(currentText.length());
            setValueEnabled(false);
            setBoolValue(false);
        }


    }

    /**
     * Copies value into the popup field with the cursor at its end, gives that field keyboard
     * focus and routes input through inputMultiplexer; the filter is set again on each call with
     * the same '-' and digit rule as valueField.
     */
    private void showInput(String prompt, EditMode editMode, String value) {

        this.editMode = editMode;

        inputPromptLabel.setText(prompt);

        inputField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9]");
            }
        });

        inputField.setText(value);
        inputShown = true;

        int position = value.length();
        inputField.setCursorPosition(position);

        popupStage.setKeyboardFocus(inputField);
        Gdx.input.setInputProcessor(inputMultiplexer);

    }

    /**
     * Builds a new modal dialog on each call, holding the label chosen by messageType and the
     * shared OK button, swaps it into dialogTable, and sends input only to dialogStage until OK is
     * clicked.
     */
    private void showMessageDialog() {

        Window.WindowStyle messageStyle = new Window.WindowStyle();

        messageStyle.titleFont = dialogTitleFont;
        messageStyle.titleFontColor = Color.b;

        messageDialog = new Dialog("", messageStyle);

        messageDialog.setModal(true);
        messageDialog.setMovable(false);
        messageDialog.setResizable(false);
        messageDialog.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/backgroundMessageDialog.png")))));
        messageDialog.padTop(50).padBottom(50);

        switch (messageType) {
            case HEX_VALUE:
                messageDialog.getContentTable().add(hexErrorMessage);
                break;
            case DEC_VALUE:
                messageDialog.getContentTable().add(decErrorMessage);
                break;
            case OCT_VALUE:
                messageDialog.getContentTable().add(octErrorMessage);
                break;
            case HEX_RANGE:
                messageDialog.getContentTable().add(hexRangeMessage);
                break;
            case DEC_RANGE:
                messageDialog.getContentTable().add(decRangeMessage);
                break;
            case OCT_RANGE:
                messageDialog.getContentTable().add(octRangeMessage);
                break;
            case SAME_TAG:
                messageDialog.getContentTable().add(tagExistsMessage);
                break;
            case DINT_RANGE:
                messageDialog.getContentTable().add(dintRangeMessage);
                break;
            case REAL_RANGE:
                messageDialog.getContentTable().add(realRangeMessage);
                break;
            case IN_SIMULATION:
                messageDialog.getContentTable().add(simulationMessage);
                break;
        }

        messageDialog.button(messageOkButton);

        messageDialog.pack();

        // Clearing first drops any earlier dialog, so only one message is shown at a time.
        dialogTable.clear();
        dialogTable.setFillParent(true);

        dialogTable.center();
        dialogTable.add(messageDialog);
        dialogTable.pack();

        Gdx.input.setInputProcessor(dialogStage);
        dialogShown = true;

    }

    /**
     * Reached from the OK button, a typed '\n' or keyDown(); valueField only receives the text,
     * which is parsed and range-checked when SAVE is clicked.
     */
    private void confirmInput() {

        String currentText = inputField.getText().toString();
        valueField.setText(currentText);

        closeInput();

    }

    /**
     * Hides the on-screen keyboard and gives input back to the main stage alone, so neither
     * popupStage nor keyDown() receives further events.
     */
    private void closeInput() {

        inputShown = false;

        Gdx.input.setOnscreenKeyboardVisible(false);
        Gdx.input.setInputProcessor(stage);

    }

    /**
     * The argument goes to setDisabled as is: true disables the field and makes it ignore touches,
     * false enables both.
     */
    private void setValueEnabled(boolean value) {

        valueField.setDisabled(value);

        if (value) {
            valueField.setTouchable(Touchable.disabled);
        } else {
            valueField.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Disposes the current texture before loading the one for the new value, the same swap that
     * clicks on boolImage perform.
     */
    private void setBoolValue(boolean bol) {

        boolValue = bol;

        ((TextureRegionDrawable) boolImage.getDrawable()).getRegion().getTexture().dispose();
        if (boolValue) {
            boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/trueNumber.png")))));
        } else {
            boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/falseNumber.png")))));
        }

    }

    /**
     * Writes the saved boolValue into the selected cell as "1" or "0" so the grid matches
     * ladderData without a rebuild.
     */
    private void updateBoolText() {

        String text = "0";

        if (boolValue) {
            text = "1";
        }

        cellButtons.get(selectedIndex).setText(text);

    }

    /**
     * Must run before buildTables() in prepare(), because the old selectedIndex is not valid for
     * the rebuilt Arrays.
     */
    private void resetSelection() {

        setValueEnabled(true);

        pendingEdit = false;

        selectedIndex = -1;
        valueLabel.setText("");
        valueField.setText("");

    }

    /**
     * Shows the signed value as typed, not the masked value stored by setWord.
     */
    private void setCellText(int value) {

        String valTxt = Integer.toString(value);

        cellButtons.get(selectedIndex).setText(valTxt);

    }

    /**
     * Checks minValue to maxValue inclusive, so -32768 and 32767 pass and 32768 fails; on failure
     * it also shows the DEC_RANGE dialog, so callers need not.
     */
    private boolean isInRange(int value) {

        boolean inRange = true;

        if (value > maxValue || value < minValue) {
            inRange = false;
            messageType = MessageType.DEC_RANGE;
            showMessageDialog();
        }

        return inRange;

    }

    private void setupValueFilter() {

        valueField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9]");
            }
        });

    }

    /**
     * Starts with input on the main stage only; the message dialog and the input popup switch it
     * later.
     */
    public void show(){
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Reads selectedFileType again, so the same screen can serve another file type; the whole
     * window and grid are recreated from the current data.
     */
    public void prepare() {

        initFileType();

        resetSelection();

        buildTables();

        layoutMainTable();

    }

    /**
     * Because the stages share one viewport, all four calls update the same object.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
        stage.getViewport().update(width, height);
        dialogStage.getViewport().update(width, height);
        popupStage.getViewport().update(width, height);
    }

    @Override
    public boolean keyUp(int value) {
        return false;
    }

    /**
     * Acts only while the popup is shown and keycode 66 arrives; returns false so the key still
     * reaches popupStage.
     */
    @Override
    public boolean keyDown(int keycode) {

        if (inputShown) {
            if (keycode == 66) {
                confirmInput();
            }
        }

        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean isDialogShown() {
        return dialogShown;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int value) {
        return false;
    }

    public boolean isInputShown() {
        return inputShown;
    }

    @Override
    public void dispose() {

    }

    /**
     * Passed to showInput() and stored there in editMode.
     */
    private enum EditMode {
        TAG, VALUE_DEC, VALUE_HEX, VALUE_OCT
    }

}
