/*
 * Shows an editor for one data file held in the inherited ladderData, laying its addresses out as
 * a scrollable grid of buttons. The grid shows either sixteen bits per word in BIN, or five words
 * per row in DEC, HEX or OCT. The constructor and prepare() turn the inherited selectedFileType
 * into dataType, numberBase and value limits, then buildMainWindow() creates the cell buttons,
 * whose indexes the scroll pane's click listener works out again from fixed pixel offsets. A cell
 * click loads that address's tag and value through loadSelectedValue(). The SAVE listener checks
 * the edit, adds, renames or removes the tag, writes the value back and refreshes the cell. Three
 * stages share one viewport, and the code moves Gdx input between the main stage, a message dialog
 * stage and an input window stage that sits behind this class in a multiplexer.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Extends LandSpace and reads and writes its fields ladderData, numberBase, selectedFileType,
 * menuAction, isAndroid, ledRequested and the fonts. Every InputProcessor method here returns
 * false, and keyDown is the only one with any behaviour. That behaviour is committing the input
 * window on ENTER, so the class exists in the input chain only for that key.
 */
public class ValueEditScreen extends LandSpace implements InputProcessor, Disposable
{

    /**
     * Cell styles come in off, on and selected sets, one set for bit cells and one for word cells.
     * After a cell is deselected or saved, it goes back to off or on according to its entry in
     * cellDefaultStyle, so a maintainer adding a style must keep that pairing.
     */
    Window.WindowStyle windowStyle;
    TextButton.TextButtonStyle bitOnStyle;
    TextButton.TextButtonStyle bitOffStyle;
    TextButton.TextButtonStyle bitSelectedStyle;
    TextButton.TextButtonStyle wordOnStyle;
    TextButton.TextButtonStyle wordOffStyle;
    TextButton.TextButtonStyle wordSelectedStyle;
    TextButton.TextButtonStyle wordTitleStyle;
    ScrollPane.ScrollPaneStyle scrollStyle;
    private TextButton binButton;
    private TextButton decButton;
    private TextButton hexButton;
    private TextButton octButton;
    private TextButton wordTitleButton;
    /**
     * Bit column headers. buildMainWindow adds them from bit15 down to bit0, so the leftmost bit
     * column is the most significant bit. That is the same order the bit cell loop fills and the
     * click listener inverts.
     */
    private TextButton bit0Button;
    private TextButton bit1Button;
    private TextButton bit2Button;
    private TextButton bit3Button;
    private TextButton bit4Button;
    private TextButton bit5Button;
    private TextButton bit6Button;
    private TextButton bit7Button;
    private TextButton bit8Button;
    private TextButton bit9Button;
    private TextButton bit10Button;
    private TextButton bit11Button;
    private TextButton bit12Button;
    private TextButton bit13Button;
    private TextButton bit14Button;
    private TextButton bit15Button;
    /**
     * Word mode column headers 0 to 4. Each one gives the offset from the first address named in
     * the row's title cell, so column 3 of the row titled N:5 is address 8.
     */
    private TextButton wordSlot0Button;
    private TextButton wordSlot1Button;
    private TextButton wordSlot2Button;
    private TextButton wordSlot3Button;
    private TextButton wordSlot4Button;
    private TextButton saveButton;
    private Label bitLabel;
    private Label addressLabel;
    private Label tagLabel;
    private Label valueLabel;
    private Image boolImage;
    private TextField tagField;
    private TextField valueField;
    private Table gridTable;
    private Button closeButton;
    private ScrollPane cellScrollPane;
    /**
     * Decimal limits read by checkDecRange. For the 16-bit types they are -32768 to 32767. For
     * DINT and REAL readDataType sets the whole int range, so any text that Integer.parseInt
     * accepts passes the check.
     */
    private int rangeMax;
    private int rangeMin;
    /**
     * Upper limit shared by checkHexRange and checkOctRange. It is 0xFFFF for the 16-bit types,
     * which is 177777 in octal, and 0x7FFFFFFF for DINT and REAL. Zero is the lower limit in both
     * checks.
     */
    private int hexMax;
    /**
     * Every grid button, stored row after row. In bit mode each row is one title plus 16 bits,
     * which is 17 entries. In word mode each row is one title plus 5 words, which is 6 entries.
     * The click listener's index arithmetic depends on these strides, and cellDefaultStyle shares
     * the same indexes.
     */
    private Array<TextButton> cellButtons;
    /**
     * True where a cell goes back to the off style after deselection or saving, false where it
     * goes back to the on style. Title entries are always added as true.
     */
    private Array<Boolean> cellDefaultStyle;
    private Window mainWindow;
    private DataType dataType = DataType.REAL;
    private ErrorType errorType = ErrorType.DEC_RANGE;
    private Dialog messageDialog;
    private TextButton dialogOkButton;
    private Label sameTagLabel;
    private Label hexValueLabel;
    private Label octValueLabel;
    private Label decValueLabel;
    private Label dintRangeLabel;
    private Label realRangeLabel;
    private Label decRangeLabel;
    private Label hexRangeLabel;
    private Label octRangeLabel;
    private Label inSimulationLabel;
    /**
     * Set by showMessage and cleared by the dialog's OK button. Callers outside the class read it
     * through isDialogShowing().
     */
    private boolean dialogShown = false;
    private Window inputWindow;
    private TextField inputField;
    private Label promptLabel;
    private TextButton inputOkButton;
    private Table inputTable;
    /**
     * Selects the field that commitInput copies the input window text into. openInput sets it
     * before the window opens.
     */
    private EditField editField = EditField.TAG;
    /**
     * True from openInput until closeInput. keyDown commits on ENTER only while this is set, so a
     * stray ENTER on the main screen does nothing.
     */
    private boolean inputActive = false;
    /**
     * Index into cellButtons of the highlighted cell, or -1 when nothing is selected.
     * resetEditState sets it back to -1 because buildMainWindow replaces cellButtons, and an old
     * index would then point into the new arrays.
     */
    private int selectedCell = -1;
    /**
     * Bit value shown by boolImage. Clicking the image toggles it, setBoolImage sets it from
     * ladderData, and SAVE writes it in bit mode.
     */
    private boolean boolValue = false;
    /**
     * hasSavedFile records whether the selected address already had a tag when it was loaded.
     * savedFileName keeps that tag text so SAVE can rename it, or remove it when the tag field is
     * emptied.
     */
    private boolean hasSavedFile;
    private String savedFileName;
    /**
     * Set by a cell click and cleared by a successful save or by resetEditState. SAVE does nothing
     * while it is false, so saving without a selection has no effect.
     */
    private boolean hasPendingEdit = false;
    /**
     * The click listener sets these three and loadSelectedValue and SAVE read them. selectedColumn
     * is the grid column that was hit. selectedBit is 15 minus that column in bit mode.
     * selectedAddress is the word address, which in word mode counts five per row.
     */
    private int selectedColumn;
    private int selectedBit;
    private int selectedAddress;

    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport;
    /**
     * All three stages are built on the same 1920 by 1080 FitViewport. The pixel offsets in the
     * cell click listener are measured in that world space.
     */
    public Stage mainStage;
    public Stage dialogStage;
    public Stage inputStage;
    /**
     * Holds this object ahead of inputStage, so keyDown sees ENTER first. Because keyDown returns
     * false, the stage still receives the key as well.
     */
    private InputMultiplexer inputMultiplexer;
    private Table mainTable;
    private Table dialogTable;

    /**
     * Builds everything once for the current selectedFileType. prepare() later rebuilds the grid
     * for a different file without creating the stages again.
     */
    public ValueEditScreen()
    {
        // Must run first, because initModeButtons reads hasBitMode, hasDecimalMode and numberBase,
        // and buildMainWindow reads dataType. All of these depend on what readDataType sets.
        readDataType();
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080, new com.badlogic.gdx.graphics.OrthographicCamera());
        mainStage = new Stage(viewport);
        dialogStage = new Stage(viewport);
        inputStage = new Stage(viewport);
        inputMultiplexer = new InputMultiplexer();

        // Labels, styles and widgets have to exist before buildMainWindow puts them into tables.
        // mainTable has to exist before centerMainWindow fills it, which is why the tables are
        // created between these two steps.
        initMessageLabels();
        initButtonStyles();
        initAllWidgets();

        mainTable = new Table();
        dialogTable = new Table();

        buildMainWindow();
        initInputWindow();

        centerMainWindow();

        mainStage.addActor(mainTable);
        dialogStage.addActor(dialogTable);

        // The multiplexer only becomes the active processor inside openInput. Until then show()
        // gives input to mainStage alone.
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(inputStage);
        // Applies the value field filter that matches the starting numberBase. resetEditState
        // applies it again after every mode change or prepare().
        setValueFieldFilter();
    }

    // ================= INITIALIZATION =================

    private void initMessageLabels()
    {
        // Creates one label for each message ahead of time. showMessage adds the label that
        // matches errorType into a new dialog on every call.
        Label.LabelStyle msgStyle = new Label.LabelStyle(messageFont, Color.b);
        sameTagLabel = new Label("Tag has been already created for other variable.", msgStyle);
        sameTagLabel.setAlignment(Align.center);
        hexValueLabel = new Label("HEX value can only have 0-9 and a-f characters.", msgStyle);
        hexValueLabel.setAlignment(Align.center);
        octValueLabel = new Label("OCT value can only have 0-7 characters.", msgStyle);
        octValueLabel.setAlignment(Align.center);
        decValueLabel = new Label("DEC value can only have 0-9 characters.", msgStyle);
        decValueLabel.setAlignment(Align.center);
        decRangeLabel = new Label("Value must be in the range of -32768 to 32767", msgStyle);
        decRangeLabel.setAlignment(Align.center);
        hexRangeLabel = new Label("Value must be in the range of 0 to FFFF", msgStyle);
        hexRangeLabel.setAlignment(Align.center);
        octRangeLabel = new Label("Value must be in the range of 0 to 177777", msgStyle);
        octRangeLabel.setAlignment(Align.center);
        dintRangeLabel = new Label("Value is not in range for DINT", msgStyle);
        dintRangeLabel.setAlignment(Align.center);
        realRangeLabel = new Label("Value is not in range for REAL", msgStyle);
        realRangeLabel.setAlignment(Align.center);
        inSimulationLabel = new Label("Data NOT saved, the simulation is running", msgStyle);
        inSimulationLabel.setAlignment(Align.center);

        TextButton.TextButtonStyle okStyle = new TextButton.TextButtonStyle();
        okStyle.font = messageFont;
        okStyle.fontColor = Color.b;
        okStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        okStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        // One OK button shared by every message dialog. Clicking it clears dialogShown and gives
        // input back to mainStage.
        dialogOkButton = new TextButton("OK", okStyle);
        dialogOkButton.setTransform(true);
        dialogOkButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                dialogShown = false;
                Gdx.input.setInputProcessor(mainStage);
            }
        });
    }

    private void initButtonStyles()
    {
        // The off and on styles load the same background file and differ only in font colour. A
        // cell's on or off state therefore shows as text colour, while the selected style swaps in
        // a different background.
        bitOffStyle = new TextButton.TextButtonStyle();
        bitOffStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackground.png"))));
        bitOffStyle.fontColor = Color.b;
        bitOffStyle.font = normalFont;

        bitOnStyle = new TextButton.TextButtonStyle();
        bitOnStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackground.png"))));
        bitOnStyle.fontColor = Color.z;
        bitOnStyle.font = normalFont;

        bitSelectedStyle = new TextButton.TextButtonStyle();
        bitSelectedStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundSelected.png"))));
        bitSelectedStyle.fontColor = Color.c;
        bitSelectedStyle.font = normalFont;

        wordOffStyle = new TextButton.TextButtonStyle();
        wordOffStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundOther.png"))));
        wordOffStyle.fontColor = Color.b;
        wordOffStyle.font = normalFont;

        wordOnStyle = new TextButton.TextButtonStyle();
        wordOnStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundOther.png"))));
        wordOnStyle.fontColor = Color.z;
        wordOnStyle.font = normalFont;

        wordSelectedStyle = new TextButton.TextButtonStyle();
        wordSelectedStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundOtherSelected.png"))));
        wordSelectedStyle.fontColor = Color.c;
        wordSelectedStyle.font = normalFont;

        wordTitleStyle = new TextButton.TextButtonStyle();
        wordTitleStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/wordBackground.png"))));
        wordTitleStyle.fontColor = Color.g;
        wordTitleStyle.font = normalFont;

        // Only the vertical bar and knob drawables are set on the scroll pane style. The grid
        // grows downward one row per word, or per five words.
        scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.background = new TextureRegionDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/scrollBackground.png")))));
        scrollStyle.vScroll = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/scroll_horizontal.png"))));
        scrollStyle.vScrollKnob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/knob_scroll.png"))));

        // Window style for the main editor. Its background texture is loaded once here and reused
        // on every rebuild of mainWindow.
        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/windowBackground.png"))));
    }

    // ================= DATA TYPE HELPERS =================

    private void readDataType()
    {
        // Converts the inherited selectedFileType into the private DataType. A value not listed
        // leaves dataType as it was, which is REAL the first time through.
        switch (selectedFileType)
        {
            case INPUT:
                dataType = DataType.INPUT;
                break;
            case REAL:
                dataType = DataType.REAL;
                break;
            case INT:
                dataType = DataType.INT;
                break;
            case DINT:
                dataType = DataType.DINT;
                break;
            case OUTPUT:
                dataType = DataType.OUTPUT;
                break;
            case BINARY:
                dataType = DataType.BINARY;
                break;
            case A_OUTPUT:
                dataType = DataType.A_OUTPUT;
                break;
            case A_INPUT:
                dataType = DataType.A_INPUT;
                break;
        }

        // Bit files open in BIN and all word files open in DEC. This overwrites the inherited
        // numberBase on every call, so prepare() always resets the displayed base.
        switch (dataType)
        {
            case OUTPUT:
            case BINARY:
            case INPUT:
                numberBase = NumberBase.BIN;
                break;
            case REAL:
            case DINT:
            case A_INPUT:
            case A_OUTPUT:
            case INT:
                numberBase = NumberBase.DEC;
                break;
        }

        // 0x80000000 as an int literal is Integer.MIN_VALUE, -2147483648. So for DINT and REAL,
        // checkDecRange accepts any parsed int, and text that is out of range fails earlier inside
        // Integer.parseInt.
        switch (dataType)
        {
            case BINARY:
            case INPUT:
            case OUTPUT:
            case A_INPUT:
            case A_OUTPUT:
            case INT:
                rangeMax = 0x7FFF;
                rangeMin = -32768;
                hexMax = 0xFFFF;
                break;
            case DINT:
            case REAL:
                rangeMax = 0x7FFFFFFF;
                rangeMin = 0x80000000;
                hexMax = 0x7FFFFFFF;
                break;
        }
    }

    /**
     * True for the three bit files BINARY, INPUT and OUTPUT. It decides whether the BIN button is
     * enabled and whether its click does anything.
     */
    private boolean hasBitMode()
    {
        boolean result = false;
        switch (dataType)
        {
            case BINARY:
            case INPUT:
            case OUTPUT:
                result = true;
                break;
        }
        return result;
    }

    /**
     * False only for DINT and REAL. This single test enables DEC, HEX and OCT together, so those
     * two types stay in the DEC base that readDataType gives them.
     */
    private boolean hasDecimalMode()
    {
        boolean result = true;
        switch (dataType)
        {
            case DINT:
            case REAL:
                result = false;
                break;
        }
        return result;
    }

    // ================= BUILD MAIN WINDOW =================

    private void buildMainWindow()
    {
        // Top table - close button
        Table topTable = new Table();
        // The close button is right-aligned in its own row, 16 units from the edge.
        topTable.center();
        topTable.add(closeButton).expand().right().pad(0, 0, 0, 16f);
        topTable.pack();

        // Mode buttons (BIN/DEC/HEX/OCT)
        Table modeTable = new Table();
        // The four base buttons always sit in one row. Disabled ones stay in place with an empty
        // caption.
        modeTable.center();
        modeTable.add(binButton).pad(0, 100, 10, 100);
        modeTable.add(decButton).pad(0, 100, 10, 100);
        modeTable.add(hexButton).pad(0, 100, 10, 100);
        modeTable.add(octButton).pad(0, 100, 10, 100);
        modeTable.pack();

        // Column header table
        Table bitTable = new Table();
        bitTable.center();
        // Headers go from 15 down to 0, so grid column i of a bit row holds bit 15 - i. That
        // matches the cell loop and the click listener's conversion.
        if (numberBase == NumberBase.BIN)
        {
            bitTable.add(wordTitleButton).pad(0, 22, 10, 22);
            bitTable.add(bit15Button).pad(0, 22, 10, 22);
            bitTable.add(bit14Button).pad(0, 22, 10, 22);
            bitTable.add(bit13Button).pad(0, 22, 10, 22);
            bitTable.add(bit12Button).pad(0, 22, 10, 22);
            bitTable.add(bit11Button).pad(0, 22, 10, 22);
            bitTable.add(bit10Button).pad(0, 22, 10, 22);
            bitTable.add(bit9Button).pad(0, 22, 10, 22);
            bitTable.add(bit8Button).pad(0, 22, 10, 22);
            bitTable.add(bit7Button).pad(0, 22, 10, 22);
            bitTable.add(bit6Button).pad(0, 22, 10, 22);
            bitTable.add(bit5Button).pad(0, 22, 10, 22);
            bitTable.add(bit4Button).pad(0, 22, 10, 22);
            bitTable.add(bit3Button).pad(0, 22, 10, 22);
            bitTable.add(bit2Button).pad(0, 22, 10, 22);
            bitTable.add(bit1Button).pad(0, 22, 10, 22);
            bitTable.add(bit0Button).pad(0, 22, 10, 22);
        }
        else
        {
            bitTable.add(wordTitleButton).pad(0, 22, 10, 22);
            bitTable.add(wordSlot0Button).pad(0, 22, 10, 22);
            bitTable.add(wordSlot1Button).pad(0, 22, 10, 22);
            bitTable.add(wordSlot2Button).pad(0, 22, 10, 22);
            bitTable.add(wordSlot3Button).pad(0, 22, 10, 22);
            bitTable.add(wordSlot4Button).pad(0, 22, 10, 22);
        }
        bitTable.left();
        bitTable.pack();

        // Info labels
        if (numberBase == NumberBase.BIN)
        {
            // Leading spaces pad the bit caption so it takes roughly the width of the word
            // caption.
            bitLabel.setText("     Bit: ");
        }
        else
        {
            bitLabel.setText("Word: ");
        }

        Table infoTable = new Table();
        infoTable.center();
        infoTable.add(bitLabel).pad(20, 100, 20, 5);
        infoTable.add(addressLabel).pad(20, 2, 20, 100).width(100);
        infoTable.add(tagLabel).pad(20, 100, 20, 5);
        infoTable.add(tagField).pad(20, 2, 20, 50).width(200);
        infoTable.add(valueLabel).pad(20, 100, 20, 5);
        // Bit mode edits the value through the clickable boolImage and word modes through
        // valueField. Only one of the two is placed in the info row.
        if (numberBase == NumberBase.BIN)
        {
            infoTable.add(boolImage).pad(20, 2, 20, 250);
        }
        else
        {
            infoTable.add(valueField).pad(20, 2, 20, 100).width(200);
        }
        infoTable.add(saveButton).pad(20, 100, 20, 100);
        infoTable.pack();

        // Build cells table
        Table cellTable = new Table();
        // New arrays on every build. Any index kept in selectedCell refers to the old arrays,
        // which is why mode switches and prepare() call resetEditState.
        cellButtons = new Array<TextButton>();
        cellDefaultStyle = new Array<Boolean>();
        final int cellCount;
        int cellCountLocal = 0;
        int col = 0;
        int row = 0;
        int wordValue = 0;
        boolean bitValue = false;
        float realValue = 0;
        String prefix = "";
        boolean changed;

        // Picks the number of words, the address prefix for row titles, and whether the file is
        // INPUT, OUTPUT, AI or AO. Only those four set changed true, which lets their cells take
        // the on style.
        switch (dataType)
        {
            case INPUT:
                cellCountLocal = ladderData.inputs.words.size;
                prefix = "I:";
                changed = true;
                break;
            case REAL:
                cellCountLocal = ladderData.reals.reals.size;
                prefix = "F:";
                changed = false;
                break;
            case INT:
                cellCountLocal = ladderData.ints.words.size;
                prefix = "N:";
                changed = false;
                break;
            case DINT:
                cellCountLocal = ladderData.dints.values.size;
                prefix = "D:";
                changed = false;
                break;
            case OUTPUT:
                cellCountLocal = ladderData.outputs.words.size;
                prefix = "O:";
                changed = true;
                break;
            case BINARY:
                cellCountLocal = ladderData.binaries.words.size;
                prefix = "B:";
                changed = false;
                break;
            case A_OUTPUT:
                cellCountLocal = ladderData.analogOutputs.shortValues.size;
                prefix = "AO:";
                changed = true;
                break;
            case A_INPUT:
                cellCountLocal = ladderData.analogInputs.shortValues.size;
                prefix = "AI:";
                changed = true;
                break;
            default:
                changed = false;
        }
        // Copied into a final so the anonymous click listener below can capture the count.
        cellCount = cellCountLocal;

        if (numberBase == NumberBase.BIN)
        {
            // One grid row per word: a title such as "B:3", then 16 bit cells from bit 15 to bit
            // 0, so word r fills cellButtons indexes 17r to 17r+16. col is the running index into
            // cellButtons, not a column number.
            while (row < cellCount)
            {
                boolean highlight;
                cellDefaultStyle.add(true);
                cellButtons.add(new TextButton(prefix + row, wordTitleStyle));
                cellTable.add(cellButtons.get(col)).pad(15, 22, 15, 22);
                int c = 16;
                col++;
                while (c > 0)
                {
                    highlight = true;
                    // Only BINARY, OUTPUT and INPUT are read. Any other type leaves bitValue
                    // holding the previous cell's value.
                    switch (dataType)
                    {
                        case BINARY:
                            bitValue = ladderData.getBit(TypeFile.BINARY, row, c - 1);
                            break;
                        case OUTPUT:
                            bitValue = ladderData.getBit(TypeFile.OUTPUT, row, c - 1);
                            // highlight is cleared when isBitAvailable returns true. So when
                            // changed is set, the on style goes to the bits for which that call
                            // returns false.
                            if (ladderData.outputs.isBitAvailable(row, c - 1))
                            {
                                highlight = false;
                            }
                            break;
                        case INPUT:
                            bitValue = ladderData.getBit(TypeFile.INPUT, row, c - 1);
                            if (ladderData.inputs.isBitAvailable(row, c - 1))
                            {
                                highlight = false;
                            }
                            break;
                    }

                    String s = "0";
                    if (bitValue)
                    {
                        s = "1";
                    }

                    // The on or off choice is saved in cellDefaultStyle so deselection and SAVE
                    // can restore it without asking ladderData again.
                    if (changed && highlight)
                    {
                        cellButtons.add(new TextButton(s, bitOnStyle));
                        cellDefaultStyle.add(false);
                    }
                    else
                    {
                        cellButtons.add(new TextButton(s, bitOffStyle));
                        cellDefaultStyle.add(true);
                    }

                    cellTable.add(cellButtons.get(col)).pad(15, 22, 15, 22);

                    c--;
                    col++;
                }
                cellTable.row();
                row++;
            }
        }
        else
        {
            // Each grid row shows five consecutive addresses. row counts addresses, not grid rows,
            // and goes up once per cell, so titles read N:0, N:5, N:10 and so on.
            while (row < cellCount)
            {
                boolean highlight;
                cellDefaultStyle.add(true);
                cellButtons.add(new TextButton(prefix + row, wordTitleStyle));
                cellTable.add(cellButtons.get(col)).pad(15, 22, 15, 22);
                int c = 0;
                col++;

                while (c < 5)
                {
                    boolean isInt = true;
                    highlight = true;
                    switch (dataType)
                    {
                        case BINARY:
                            // getWord is called with offset 0 for every integer type, DINT
                            // included. REAL goes through getReal and sets isInt false so it is
                            // formatted with Float.toString.
                            wordValue = ladderData.getWord(TypeFile.BINARY, row, 0);
                            break;
                        case INT:
                            wordValue = ladderData.getWord(TypeFile.INT, row, 0);
                            break;
                        case DINT:
                            wordValue = ladderData.getWord(TypeFile.DINT, row, 0);
                            break;
                        case REAL:
                            realValue = ladderData.getReal(TypeFile.REAL, row);
                            isInt = false;
                            break;
                        case OUTPUT:
                            wordValue = ladderData.getWord(TypeFile.OUTPUT, row, 0);
                            // As in bit mode, highlight is cleared when isWordAvailable returns
                            // true, so with changed set only the other words get wordOnStyle.
                            if (ladderData.outputs.isWordAvailable(row))
                            {
                                highlight = false;
                            }
                            break;
                        case INPUT:
                            wordValue = ladderData.getWord(TypeFile.INPUT, row, 0);
                            if (ladderData.inputs.isWordAvailable(row))
                            {
                                highlight = false;
                            }
                            break;
                        case A_OUTPUT:
                            wordValue = ladderData.getWord(TypeFile.A_OUTPUT, row, 0);
                            if (ladderData.analogOutputs.isWordAvailable(row))
                            {
                                highlight = false;
                            }
                            break;
                        case A_INPUT:
                            wordValue = ladderData.getWord(TypeFile.A_INPUT, row, 0);
                            if (ladderData.analogInputs.isWordAvailable(row))
                            {
                                highlight = false;
                            }
                            break;
                    }

                    String value = "";

                    if (isInt)
                    {
                        // HEX and OCT keep only the low 16 bits, so -1 shows as 0xffff or 177777,
                        // while DEC shows the signed value. A BIN base leaves value as an empty
                        // string.
                        switch (numberBase)
                        {
                            case DEC:
                                value = Integer.toString(wordValue);
                                break;
                            case HEX:
                                value = "0x" + Integer.toHexString(wordValue & 0xFFFF);
                                break;
                            case OCT:
                                value = Integer.toOctalString(wordValue & 0xFFFF);
                                break;
                        }
                    }
                    else
                    {
                        value = Float.toString(realValue);
                    }

                    if (changed && highlight)
                    {
                        cellButtons.add(new TextButton(value, wordOnStyle));
                        cellDefaultStyle.add(false);
                    }
                    else
                    {
                        cellButtons.add(new TextButton(value, wordOffStyle));
                        cellDefaultStyle.add(true);
                    }
                    cellTable.add(cellButtons.get(col)).pad(15, 22, 15, 22);

                    c++;
                    col++;
                    row++;
                }
                cellTable.row();
            }
        }
        // Left alignment keeps the first cell at a fixed x, which the click listener's column
        // offsets depend on.
        cellTable.left();
        cellTable.setTransform(true);

        // The scroll pane holding the cell table is the only actor given a grid listener. The cell
        // buttons have none, so every selection goes through the arithmetic below.
        cellScrollPane = new ScrollPane(cellTable, scrollStyle);
        cellScrollPane.setTransform(false);
        cellScrollPane.pack();
        cellScrollPane.setTouchable(Touchable.enabled);

        // Cell click listener: maps the click position to a cell using the fixed grid layout
        cellScrollPane.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (numberBase == NumberBase.BIN)
                {
                    // Bit columns start 178 units from the left and repeat every 94, each 50 wide.
                    // For example x = 300 falls in 272..322, which is column 1. Clicks in the gaps
                    // leave column at -1 and are ignored.
                    int column = -1;
                    for (int i = 0; i < 16; i++)
                    {
                        int column1 = 94 * i + (208 - 30);
                        if (x > column1)
                        {
                            column1 = column1 + 50;
                            if (x < column1)
                            {
                                column = i;
                            }
                        }
                    }
                    if (column == -1)
                    {
                        return;
                    }

                    selectedColumn = column;
                    // Converts a grid column to a bit number: column 0 is bit 15, column 1 is |1 -
                    // 15| = 14, and column 15 is bit 0.
                    column = column - 15;
                    column = Math.abs(column);

                    selectedBit = column;

                    // Distance down from y = 500, the grid height, plus the scroll offset gives a
                    // position in the whole cell table. Rows repeat every 80 with a 50-unit hit
                    // band starting 15 in. For example y = 440 with no scroll gives 60, inside
                    // 15..65, so address 0.
                    int row = (int) ((int) Math.abs(y - 500) + cellScrollPane.getScrollY());

                    int selection = -1;
                    for (int i = 0; i < cellCount; i++)
                    {
                        int row1 = 80 * i + 15;
                        if (row > row1)
                        {
                            row1 = row1 + 50;
                            if (row < row1)
                            {
                                selection = i;
                            }
                        }
                    }
                    if (selection == -1)
                    {
                        return;
                    }

                    selectedAddress = selection;

                    // Each bit row has 17 buttons and the title takes the first one. Column 1 of
                    // address 2 is therefore index (1 + 1) + 2 * 17 = 36.
                    int newCellIndex = (selectedColumn + 1) + selectedAddress * 17;

                    // Puts the previous cell back to its remembered off or on style before the new
                    // one is highlighted.
                    if (selectedCell != -1)
                    {
                        if (cellDefaultStyle.get(selectedCell))
                        {
                            cellButtons.get(selectedCell).setStyle(bitOffStyle);
                        }
                        else
                        {
                            cellButtons.get(selectedCell).setStyle(bitOnStyle);
                        }
                    }
                    selectedCell = newCellIndex;
                    cellButtons.get(selectedCell).setStyle(bitSelectedStyle);

                    // Loads tag and value for the new cell, then marks an edit as pending.
                    // setTagFieldEnabled(false) turns the tag field on and makes it touchable.
                    loadSelectedValue();
                    hasPendingEdit = true;
                    setTagFieldEnabled(false);
                }
                else
                {
                    int column = -1;
                    // Word columns start at 178 and repeat every 304, each 260 wide. For example x
                    // = 500 falls in 482..742, which is column 1.
                    for (int i = 0; i < 5; i++)
                    {
                        int column1 = 304 * i + (208 - 30);
                        if (x > column1)
                        {
                            column1 += 260;
                            if (x < column1)
                            {
                                column = i;
                            }
                        }
                    }
                    if (column == -1)
                    {
                        return;
                    }

                    selectedColumn = column;

                    int row = (int) ((int) Math.abs(y - 500) + cellScrollPane.getScrollY());

                    int selection = -1;
                    // Tests cellCount / 5 grid rows. With 12 words only rows 0 and 1 can be hit.
                    int count = cellCount / 5;
                    for (int i = 0; i < count; i++)
                    {
                        int row1 = 80 * i + 15;
                        if (row > row1)
                        {
                            row1 = row1 + 50;
                            if (row < row1)
                            {
                                selection = i;
                            }
                        }
                    }
                    if (selection == -1)
                    {
                        return;
                    }

                    // The address is row * 5 + column, and the button index skips one title per
                    // row. Row 2, column 3 is address 13 at index (3 + 1) + 2 * 6 = 16.
                    selectedAddress = selection * 5 + selectedColumn;

                    int newCellIndex = (selectedColumn + 1) + selection * 6;

                    if (selectedCell != -1)
                    {
                        if (cellDefaultStyle.get(selectedCell))
                        {
                            cellButtons.get(selectedCell).setStyle(wordOffStyle);
                        }
                        else
                        {
                            cellButtons.get(selectedCell).setStyle(wordOnStyle);
                        }
                    }
                    selectedCell = newCellIndex;
                    cellButtons.get(selectedCell).setStyle(wordSelectedStyle);

                    loadSelectedValue();
                    hasPendingEdit = true;
                    setTagFieldEnabled(false);
                    // Word mode opens both the tag and the value field for editing. Bit mode opens
                    // only the tag.
                    setValueFieldEnabled(false);
                }
            }
        });

        // Grid table
        gridTable = new Table();
        gridTable.setTransform(true);
        gridTable.setWidth(1702);
        gridTable.setHeight(500);
        gridTable.add(cellScrollPane).fill().expandX();

        // Assemble main window
        mainWindow = new Window("", windowStyle);
        updateMainTitle();
        mainWindow.setMovable(false);
        mainWindow.getTitleTable().padLeft(40).padTop(128);
        mainWindow.center();
        mainWindow.add(topTable).expandX().right().padTop(24);
        mainWindow.row();
        mainWindow.add(modeTable).padTop(20).padBottom(10);
        mainWindow.row();
        mainWindow.add(bitTable).width(1702);
        mainWindow.row();
        mainWindow.add(gridTable).height(500).width(1702);
        mainWindow.row();
        mainWindow.add(infoTable).padTop(20);
        mainWindow.pack();
    }

    /**
     * Sets the title text from dataType. It needs mainWindow to exist, which is why it runs right
     * after the window is created.
     */
    private void updateMainTitle()
    {
        switch (dataType)
        {
            case BINARY:
                mainWindow.getTitleLabel().setText("BINARY FILE");
                break;
            case INPUT:
                mainWindow.getTitleLabel().setText("INPUT FILE");
                break;
            case OUTPUT:
                mainWindow.getTitleLabel().setText("OUTPUT FILE");
                break;
            case A_INPUT:
                mainWindow.getTitleLabel().setText("ANALOG INPUT FILE");
                break;
            case A_OUTPUT:
                mainWindow.getTitleLabel().setText("ANALOG OUTPUT FILE");
                break;
            case INT:
                mainWindow.getTitleLabel().setText("INT FILE");
                break;
            case DINT:
                mainWindow.getTitleLabel().setText("DINT FILE");
                break;
            case REAL:
                mainWindow.getTitleLabel().setText("REAL FILE");
                break;
        }
    }

    /**
     * Clears mainTable first so a rebuilt window replaces the old one rather than being added next
     * to it.
     */
    private void centerMainWindow()
    {
        mainTable.clear();
        mainTable.setFillParent(true);
        mainTable.center();
        mainTable.add(mainWindow);
        mainTable.pack();
    }

    // ================= INPUT WINDOW =================

    private void initInputWindow()
    {
        // Builds the separate text entry window opened from the field listeners when isAndroid is
        // set. It lives on inputStage, which receives input only after openInput installs the
        // multiplexer.
        Label.LabelStyle promptStyle = new Label.LabelStyle();
        promptStyle.fontColor = Color.b;
        promptStyle.font = normalFont;
        promptLabel = new Label("", promptStyle);

        TextField.TextFieldStyle inputTfStyle = new TextField.TextFieldStyle();
        inputTfStyle.font = normalFont;
        inputTfStyle.fontColor = Color.b;
        inputTfStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        inputTfStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        inputTfStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        inputField = new TextField("", inputTfStyle);
        // A newline typed into the field commits, just like the OK button and ENTER in keyDown.
        inputField.setTextFieldListener(new TextField.TextFieldListener()
        {
            @Override
            public void keyTyped(TextField textField, char c)
            {
                if (c == '\n')
                {
                    commitInput();
                }
            }
        });

        TextButton.TextButtonStyle inputOkStyle = new TextButton.TextButtonStyle();
        inputOkStyle.font = normalFont;
        inputOkStyle.fontColor = Color.b;
        inputOkStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        inputOkStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        inputOkButton = new TextButton("OK", inputOkStyle);
        inputOkButton.setTransform(true);
        inputOkButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                commitInput();
            }
        });

        inputTable = new Table();
        inputTable.clear();
        inputTable.center();
        inputTable.add(promptLabel).padTop(30).padBottom(30).padLeft(5);
        inputTable.add(inputField).padTop(30).padBottom(30).padRight(120).width(400);
        inputTable.add(inputOkButton).padTop(30).padBottom(30);
        inputTable.pack();

        Window.WindowStyle inputWinStyle = new Window.WindowStyle();
        inputWinStyle.titleFont = messageFont;
        inputWinStyle.titleFontColor = Color.s;
        inputWinStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/inputTextField/miniWindowBackground.png"))));

        inputWindow = new Window("", inputWinStyle);
        // Fixed position in the 1920 by 1080 world, toward the top of the screen.
        inputWindow.setPosition(560, 710);
        inputWindow.setMovable(false);
        inputWindow.setTransform(true);
        inputWindow.center();
        inputWindow.add(inputTable).expandX();
        inputWindow.pack();

        inputStage.addActor(inputWindow);
    }

    /**
     * Copies the typed text into tagField or valueField, chosen by editField, then closes the
     * window. The text is not checked here; SAVE parses and range-checks it later.
     */
    private void commitInput()
    {
        String inputString = inputField.getText().toString();

        switch (editField)
        {
            case TAG:
                tagField.setText(inputString);
                break;
            case VALUE_DEC:
            case VALUE_HEX:
            case VALUE_OCT:
                valueField.setText(inputString);
                break;
        }

        closeInput();
    }

    /**
     * Hides the on-screen keyboard and gives input back to mainStage alone, so inputStage and this
     * class stop receiving events.
     */
    private void closeInput()
    {
        inputActive = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
        Gdx.input.setInputProcessor(mainStage);
    }

    /**
     * Gives inputField the same character filter the target field uses, fills it with the current
     * text, puts the cursor at the end, and sends input through the multiplexer.
     */
    private void openInput(String prompt, EditField field, String text)
    {
        editField = field;
        promptLabel.setText(prompt);

        // The HEX filter accepts only lowercase a-f, so typing F is dropped. The REAL filter also
        // allows '.', 'E' and 'e' for forms such as 1.5E3.
        if (field != EditField.TAG)
        {
            switch (numberBase)
            {
                case HEX:
                    inputField.setTextFieldFilter(new TextField.TextFieldFilter()
                    {
                        @Override
                        public boolean acceptChar(TextField textField, char c)
                        {
                            String s = Character.toString(c);
                            return s.matches("[0-9a-f]");
                        }
                    });
                    break;
                case OCT:
                    inputField.setTextFieldFilter(new TextField.TextFieldFilter()
                    {
                        @Override
                        public boolean acceptChar(TextField textField, char c)
                        {
                            String s = Character.toString(c);
                            return s.matches("[0-7]");
                        }
                    });
                    break;
                default:
                    if (dataType != DataType.REAL)
                    {
                        inputField.setTextFieldFilter(new TextField.TextFieldFilter()
                        {
                            @Override
                            public boolean acceptChar(TextField textField, char c)
                            {
                                String s = Character.toString(c);
                                return s.matches("[-0-9]");
                            }
                        });
                    }
                    else
                    {
                        inputField.setTextFieldFilter(new TextField.TextFieldFilter()
                        {
                            @Override
                            public boolean acceptChar(TextField textField, char c)
                            {
                                String s = Character.toString(c);
                                return s.matches("[-0-9.Ee]");
                            }
                        });
                    }
                    break;
            }
        }
        else
        {
            inputField.setTextFieldFilter(new TextField.TextFieldFilter()
            {
                @Override
                public boolean acceptChar(TextField textField, char c)
                {
                    String s = Character.toString(c);
                    return s.matches("[0-9a-zA-Z]");
                }
            });
        }

        // The text is set after the filter is installed. The cursor goes to its end so typing
        // appends to the existing value.
        inputField.setText(text);
        inputActive = true;
        int cursorPosition = text.length();
        inputField.setCursorPosition(cursorPosition);
        inputStage.setKeyboardFocus(inputField);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    // ================= DIALOGS =================

    private void showMessage()
    {
        // Builds a new modal Dialog on each call showing the label for the current errorType.
        // Callers must set errorType before calling.
        Window.WindowStyle dialogWinStyle = new Window.WindowStyle();
        dialogWinStyle.titleFont = dialogFont;
        dialogWinStyle.titleFontColor = Color.b;

        messageDialog = new Dialog("", dialogWinStyle);
        messageDialog.setModal(true);
        messageDialog.setMovable(false);
        messageDialog.setResizable(false);
        messageDialog.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/backgroundMessageDialog.png")))));
        messageDialog.padTop(50).padBottom(50);

        switch (errorType)
        {
            case HEX_VALUE:
                messageDialog.getContentTable().add(hexValueLabel);
                break;
            case DEC_VALUE:
                messageDialog.getContentTable().add(decValueLabel);
                break;
            case OCT_VALUE:
                messageDialog.getContentTable().add(octValueLabel);
                break;
            case HEX_RANGE:
                messageDialog.getContentTable().add(hexRangeLabel);
                break;
            case DEC_RANGE:
                messageDialog.getContentTable().add(decRangeLabel);
                break;
            case OCT_RANGE:
                messageDialog.getContentTable().add(octRangeLabel);
                break;
            case SAME_TAG:
                messageDialog.getContentTable().add(sameTagLabel);
                break;
            case DINT_RANGE:
                messageDialog.getContentTable().add(dintRangeLabel);
                break;
            case REAL_RANGE:
                messageDialog.getContentTable().add(realRangeLabel);
                break;
            case IN_SIMULATION:
                messageDialog.getContentTable().add(inSimulationLabel);
                break;
        }

        // Adds the shared OK button to the dialog's button row. Its own listener gives input back.
        messageDialog.button(dialogOkButton);
        messageDialog.pack();

        dialogTable.clear();
        dialogTable.setFillParent(true);
        dialogTable.center();
        dialogTable.add(messageDialog);
        dialogTable.pack();

        // Input goes only to dialogStage, so the main window ignores clicks until OK is pressed.
        Gdx.input.setInputProcessor(dialogStage);
        dialogShown = true;
    }

    public boolean isDialogShowing()
    {
        return dialogShown;
    }

    // ================= VISUAL UPDATES =================

    private void resetModeButtonStyles()
    {
        // Gives the button for the current numberBase its normal up image again. Callers run this
        // before changing numberBase so the old button is released.
        switch (numberBase)
        {
            case BIN:
                binButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
                break;
            case HEX:
                hexButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
                break;
            case OCT:
                octButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
                break;
            case DEC:
                decButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
                break;
        }
    }

    /**
     * Clears the selection and the info row. Passing true to setValueFieldEnabled and
     * setTagFieldEnabled disables both fields and makes them untouchable until the next cell
     * click.
     */
    private void resetEditState()
    {
        setValueFieldEnabled(true);
        setTagFieldEnabled(true);
        hasPendingEdit = false;
        selectedCell = -1;
        addressLabel.setText("");
        tagField.setText("");
        valueField.setText("");
        setValueFieldFilter();
    }

    /**
     * Disposes the shown texture before loading the next one, because every call creates a new
     * Texture.
     */
    private void setBoolImage(boolean flag)
    {
        boolValue = flag;
        ((TextureRegionDrawable) boolImage.getDrawable()).getRegion().getTexture().dispose();
        if (flag)
        {
            boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/trueNumber.png")))));
        }
        else
        {
            boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/falseNumber.png")))));
        }
    }

    /**
     * True when findTag reports no match in ladderData. SAVE uses it to refuse a tag that already
     * exists.
     */
    private boolean isTagUnused(String tag)
    {
        return !ladderData.findTag(tag);
    }

    /**
     * Formats like the grid build, except that HEX uses a "0X" prefix on the low 16 bits, so 255
     * becomes 0Xff. The text goes into cellButtons at selectedCell, so selectedCell must still
     * point at the saved cell.
     */
    private void setCellText(int intValue, boolean isInt, float realValue)
    {
        String newText = "";
        switch (numberBase)
        {
            default:
                if (isInt)
                {
                    newText = Integer.toString(intValue);
                }
                else
                {
                    newText = Float.toString(realValue);
                }
                break;
            case HEX:
                newText = "0X" + Integer.toHexString(intValue & 0xFFFF);
                break;
            case OCT:
                newText = Integer.toOctalString(intValue & 0xFFFF);
                break;
        }
        cellButtons.get(selectedCell).setText(newText);
    }

    /**
     * Shows the saved bit as "1" or "0" in the selected cell, using boolValue rather than reading
     * ladderData again.
     */
    private void setBoolCell()
    {
        String text = boolValue ? "1" : "0";
        cellButtons.get(selectedCell).setText(text);
    }

    /**
     * Re-applies the enabled or disabled images and captions for the current dataType. Then, only
     * when hasDecimalMode holds, it shows the current base's button as pressed.
     */
    private void updateModeButtons()
    {
        if (hasBitMode())
        {
            binButton.setText("BIN");
            binButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        }
        else
        {
            binButton.setText("");
            binButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
        }

        if (hasDecimalMode())
        {
            decButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
            decButton.setText("DEC");
        }
        else
        {
            decButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
            decButton.setText("");
        }

        if (hasDecimalMode())
        {
            hexButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
            hexButton.setText("HEX");
        }
        else
        {
            hexButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
            hexButton.setText("");
        }

        if (hasDecimalMode())
        {
            octButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
            octButton.setText("OCT");
        }
        else
        {
            octButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
            octButton.setText("");
        }

        if (hasDecimalMode())
        {
            switch (numberBase)
            {
                case BIN:
                    binButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
                case HEX:
                    hexButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
                case OCT:
                    octButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
                case DEC:
                    decButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
            }
        }
    }

    /**
     * Passing true disables the field and makes it untouchable; passing false enables it and lets
     * it take clicks.
     */
    private void setTagFieldEnabled(boolean flag)
    {
        tagField.setDisabled(flag);
        if (flag)
        {
            tagField.setTouchable(Touchable.disabled);
        }
        else
        {
            tagField.setTouchable(Touchable.enabled);
        }
    }

    private void setValueFieldEnabled(boolean flag)
    {
        valueField.setDisabled(flag);
        if (flag)
        {
            valueField.setTouchable(Touchable.disabled);
        }
        else
        {
            valueField.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Same filters as openInput, chosen from numberBase, with REAL also allowing '.', 'E' and 'e'.
     * It has to run again whenever numberBase changes.
     */
    private void setValueFieldFilter()
    {
        switch (numberBase)
        {
            case HEX:
                valueField.setTextFieldFilter(new TextField.TextFieldFilter()
                {
                    @Override
                    public boolean acceptChar(TextField textField, char c)
                    {
                        String s = Character.toString(c);
                        return s.matches("[0-9a-f]");
                    }
                });
                break;
            case OCT:
                valueField.setTextFieldFilter(new TextField.TextFieldFilter()
                {
                    @Override
                    public boolean acceptChar(TextField textField, char c)
                    {
                        String s = Character.toString(c);
                        return s.matches("[0-7]");
                    }
                });
                break;
            default:
                if (dataType != DataType.REAL)
                {
                    valueField.setTextFieldFilter(new TextField.TextFieldFilter()
                    {
                        @Override
                        public boolean acceptChar(TextField textField, char c)
                        {
                            String s = Character.toString(c);
                            return s.matches("[-0-9]");
                        }
                    });
                }
                else
                {
                    valueField.setTextFieldFilter(new TextField.TextFieldFilter()
                    {
                        @Override
                        public boolean acceptChar(TextField textField, char c)
                        {
                            String s = Character.toString(c);
                            return s.matches("[-0-9.Ee]");
                        }
                    });
                }
                break;
        }
    }

    // ================= WIDGET INITIALIZATION =================

    private void initAllWidgets()
    {
        // Creates the widgets that survive rebuilds. buildMainWindow only arranges them in new
        // tables.
        initModeButtons();
        initSaveButton();
        initBitButtons();
        initLabels();
        initTextFields();
        initBoolImage();
        initCloseButton();
        gridTable = new Table();
    }

    private void initModeButtons()
    {
        // Each base button gets its own style object, because the listeners change getStyle().up
        // and a shared style would change all four buttons at once.
        TextButton.TextButtonStyle modeStyle1 = new TextButton.TextButtonStyle();
        modeStyle1.font = normalFont;
        modeStyle1.fontColor = Color.b;
        modeStyle1.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        modeStyle1.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        TextButton.TextButtonStyle modeStyle2 = new TextButton.TextButtonStyle();
        modeStyle2.font = normalFont;
        modeStyle2.fontColor = Color.b;
        modeStyle2.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        modeStyle2.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        TextButton.TextButtonStyle modeStyle3 = new TextButton.TextButtonStyle();
        modeStyle3.font = normalFont;
        modeStyle3.fontColor = Color.b;
        modeStyle3.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        modeStyle3.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        TextButton.TextButtonStyle modeStyle4 = new TextButton.TextButtonStyle();
        modeStyle4.font = normalFont;
        modeStyle4.fontColor = Color.b;
        modeStyle4.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        modeStyle4.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        binButton = new TextButton("BIN", modeStyle1);
        if (!hasBitMode())
        {
            binButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
            binButton.setText("");
        }
        binButton.setTransform(true);
        binButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // numberBase must change before resetEditState and buildMainWindow, since both
                // read it. resetModeButtonStyles runs first, while numberBase still names the old
                // button.
                if (hasBitMode())
                {
                    resetModeButtonStyles();
                    numberBase = NumberBase.BIN;
                    binButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    resetEditState();
                    buildMainWindow();
                    centerMainWindow();
                }
            }
        });

        decButton = new TextButton("DEC", modeStyle2);
        if (!hasDecimalMode())
        {
            decButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
            decButton.setText("");
        }
        decButton.setTransform(true);
        decButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (hasDecimalMode())
                {
                    resetModeButtonStyles();
                    numberBase = NumberBase.DEC;
                    decButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    resetEditState();
                    buildMainWindow();
                    centerMainWindow();
                }
            }
        });

        hexButton = new TextButton("HEX", modeStyle3);
        if (!hasDecimalMode())
        {
            hexButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
            hexButton.setText("");
        }
        hexButton.setTransform(true);
        hexButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (hasDecimalMode())
                {
                    resetModeButtonStyles();
                    numberBase = NumberBase.HEX;
                    hexButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    resetEditState();
                    buildMainWindow();
                    centerMainWindow();
                }
            }
        });

        octButton = new TextButton("OCT", modeStyle4);
        if (!hasDecimalMode())
        {
            octButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButtonDisable.png"))));
            octButton.setText("");
        }
        octButton.setTransform(true);
        octButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (hasDecimalMode())
                {
                    resetModeButtonStyles();
                    numberBase = NumberBase.OCT;
                    octButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    resetEditState();
                    buildMainWindow();
                    centerMainWindow();
                }
            }
        });

        // Marks the starting base's button as pressed. This is skipped for DINT and REAL, whose
        // buttons are all disabled.
        if (hasDecimalMode())
        {
            switch (numberBase)
            {
                case BIN:
                    binButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
                case DEC:
                    decButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
                case HEX:
                    hexButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
                case OCT:
                    octButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                    break;
            }
        }
    }

    private void initSaveButton()
    {
        TextButton.TextButtonStyle saveStyle = new TextButton.TextButtonStyle();
        saveStyle.font = normalFont;
        saveStyle.fontColor = Color.b;
        saveStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        saveStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        saveButton = new TextButton("SAVE", saveStyle);
        saveButton.setTransform(true);
        saveButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Saving is refused while menuAction is SIMULATION. Nothing is written and the
                // IN_SIMULATION message is shown.
                if (menuAction != MenuAction.SIMULATION)
                {
                    if (hasPendingEdit)
                    {
                        // changed ends up false only when a new tag matches one that already
                        // exists. That triggers the SAME_TAG message after the rest of the save
                        // has run.
                        boolean changed = true;
                        boolean changedByte = false;

                        if (numberBase == NumberBase.BIN)
                        {
                            if (tagField.getText().toString().length() > 0)
                            {
                                String tag = tagField.getText().toString();
                                if (hasSavedFile)
                                {
                                    // An unchanged tag is left alone. A different tag is checked
                                    // for uniqueness and then renamed in place.
                                    if (!savedFileName.equals(tag))
                                    {
                                        changed = isTagUnused(tag);
                                        if (changed)
                                        {
                                            ladderData.renameTag(savedFileName, tag);
                                        }
                                    }
                                }
                                else
                                {
                                    // New tags carry the address text, such as B:4.7. For INPUT
                                    // and OUTPUT the tag is added only where isBitAvailable
                                    // returns true.
                                    changed = isTagUnused(tag);
                                    if (changed)
                                    {
                                        switch (dataType)
                                        {
                                            case BINARY:
                                                ladderData.addTag(TypeFile.BINARY, selectedAddress, selectedBit, true,
                                                        "B:" + selectedAddress + "." + selectedBit, tag);
                                                break;
                                            case INPUT:
                                                if (ladderData.inputs.isBitAvailable(selectedAddress, selectedBit))
                                                {
                                                    ladderData.addTag(TypeFile.INPUT, selectedAddress, selectedBit, true,
                                                            "I:" + selectedAddress + "." + selectedBit, tag);
                                                }
                                                break;
                                            case OUTPUT:
                                                if (ladderData.outputs.isBitAvailable(selectedAddress, selectedBit))
                                                {
                                                    ladderData.addTag(TypeFile.OUTPUT, selectedAddress, selectedBit, true,
                                                            "O:" + selectedAddress + "." + selectedBit, tag);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // An empty tag field removes the previous tag, if there was one,
                                // and clears hasSavedFile.
                                if (hasSavedFile)
                                {
                                    ladderData.removeTag(savedFileName);
                                    hasSavedFile = false;
                                }
                                changed = true;
                            }

                            // Only BINARY bits, and OUTPUT bits where isBitAvailable holds, are
                            // written. An INPUT bit keeps its value although its tag is still
                            // saved, and the bit is written even when the tag was refused.
                            switch (dataType)
                            {
                                case BINARY:
                                    ladderData.setBit(TypeFile.BINARY, selectedAddress, selectedBit, boolValue);
                                    changedByte = true;
                                    break;
                                case OUTPUT:
                                    if (ladderData.outputs.isBitAvailable(selectedAddress, selectedBit))
                                    {
                                        ladderData.setBit(TypeFile.OUTPUT, selectedAddress, selectedBit, boolValue);
                                        changedByte = true;
                                    }
                                    break;
                            }

                            // Puts the cell back to its remembered style, which also removes the
                            // selection highlight.
                            if (cellDefaultStyle.get(selectedCell))
                            {
                                cellButtons.get(selectedCell).setStyle(bitOffStyle);
                            }
                            else
                            {
                                cellButtons.get(selectedCell).setStyle(bitOnStyle);
                            }

                            // setTagFieldEnabled(true) disables the tag field again until the next
                            // cell click.
                            tagField.setText("");
                            setTagFieldEnabled(true);
                            hasPendingEdit = false;
                            if (changedByte)
                            {
                                setBoolCell();
                            }
                        }
                        else
                        {
                            boolean changedWord = false;
                            int value = 0;
                            boolean valid = true;
                            float rValue = 0;

                            // Empty text skips parsing and leaves value and rValue at 0, so saving
                            // an empty field writes zero.
                            String text = valueField.getText().toString();
                            if (text.length() > 0)
                            {
                                valid = true;
                                switch (numberBase)
                                {
                                    // In HEX, "ffff" parses to 65535 and passes, while "10000"
                                    // parses to 65536 and fails checkHexRange. Text parseInt
                                    // cannot read also shows the HEX range message.
                                    case HEX:
                                        try
                                        {
                                            value = Integer.parseInt(text, 16);
                                            valid = checkHexRange(value);
                                        } catch (NumberFormatException e)
                                        {
                                            errorType = ErrorType.HEX_RANGE;
                                            showMessage();
                                            valid = false;
                                        }
                                        break;
                                    case OCT:
                                        try
                                        {
                                            value = Integer.parseInt(text, 8);
                                            valid = checkOctRange(value);
                                        } catch (NumberFormatException e)
                                        {
                                            errorType = ErrorType.OCT_RANGE;
                                            showMessage();
                                            valid = false;
                                        }
                                        break;
                                    default:
                                        if (dataType != DataType.REAL)
                                        {
                                            // A lone '-' or a '-' after the first character is
                                            // rejected with DEC_RANGE, for example "-" or "5-3".
                                            // "-12" goes on to parseInt.
                                            if (text.contains("-"))
                                            {
                                                if (text.length() > 1)
                                                {
                                                    if (text.substring(1).contains("-"))
                                                    {
                                                        valid = false;
                                                        errorType = ErrorType.DEC_RANGE;
                                                        showMessage();
                                                    }
                                                    else
                                                    {
                                                        try
                                                        {
                                                            value = Integer.parseInt(text);
                                                            valid = checkDecRange(value);
                                                        } catch (NumberFormatException e)
                                                        {
                                                            // parseInt overflow, such as "3000000000", ends here
                                                            // with DINT_RANGE whatever the file type.
                                                            errorType = ErrorType.DINT_RANGE;
                                                            showMessage();
                                                            valid = false;
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    valid = false;
                                                    errorType = ErrorType.DEC_RANGE;
                                                    showMessage();
                                                }
                                            }
                                            else
                                            {
                                                try
                                                {
                                                    value = Integer.parseInt(text);
                                                    valid = checkDecRange(value);
                                                } catch (NumberFormatException e)
                                                {
                                                    errorType = ErrorType.DINT_RANGE;
                                                    showMessage();
                                                    valid = false;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Only text Float.parseFloat cannot read, such as
                                            // "1.2.3" or "-", shows REAL_RANGE.
                                            try
                                            {
                                                rValue = Float.parseFloat(text);
                                            } catch (NumberFormatException e)
                                            {
                                                errorType = ErrorType.REAL_RANGE;
                                                showMessage();
                                                valid = false;
                                            }
                                        }
                                        break;
                                }
                            }

                            // An invalid value stops the whole save, tag included. The error has
                            // already been shown, so changed is forced true to avoid a second
                            // message, and the edit stays pending.
                            if (valid)
                            {
                                if (tagField.getText().toString().length() > 0)
                                {
                                    String tag = tagField.getText().toString();
                                    if (hasSavedFile)
                                    {
                                        if (!savedFileName.equals(tag))
                                        {
                                            changed = isTagUnused(tag);
                                            if (changed)
                                            {
                                                ladderData.renameTag(savedFileName, tag);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        changed = isTagUnused(tag);
                                        if (changed)
                                        {
                                            // INT, DINT, REAL and BINARY always get the new tag.
                                            // The I/O kinds get it only where isWordAvailable
                                            // returns true.
                                            switch (dataType)
                                            {
                                                case BINARY:
                                                    ladderData.addTag(TypeFile.BINARY, selectedAddress, 0, false, "B:" + selectedAddress, tag);
                                                    break;
                                                case INPUT:
                                                    if (ladderData.inputs.isWordAvailable(selectedAddress))
                                                    {
                                                        ladderData.addTag(TypeFile.INPUT, selectedAddress, 0, false, "I:" + selectedAddress, tag);
                                                    }
                                                    break;
                                                case OUTPUT:
                                                    if (ladderData.outputs.isWordAvailable(selectedAddress))
                                                    {
                                                        ladderData.addTag(TypeFile.OUTPUT, selectedAddress, 0, false, "O:" + selectedAddress, tag);
                                                    }
                                                    break;
                                                case A_INPUT:
                                                    if (ladderData.analogInputs.isWordAvailable(selectedAddress))
                                                    {
                                                        ladderData.addTag(TypeFile.A_INPUT, selectedAddress, 0, false, "AI:" + selectedAddress, tag);
                                                    }
                                                    break;
                                                case A_OUTPUT:
                                                    if (ladderData.analogOutputs.isWordAvailable(selectedAddress))
                                                    {
                                                        ladderData.addTag(TypeFile.A_OUTPUT, selectedAddress, 0, false, "AO:" + selectedAddress, tag);
                                                    }
                                                    break;
                                                case INT:
                                                    ladderData.addTag(TypeFile.INT, selectedAddress, 0, false, "N:" + selectedAddress, tag);
                                                    break;
                                                case DINT:
                                                    ladderData.addTag(TypeFile.DINT, selectedAddress, 0, false, "D:" + selectedAddress, tag);
                                                    break;
                                                case REAL:
                                                    ladderData.addTag(TypeFile.REAL, selectedAddress, 0, false, "F:" + selectedAddress, tag);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    if (hasSavedFile)
                                    {
                                        ladderData.removeTag(savedFileName);
                                        hasSavedFile = false;
                                    }
                                    changed = true;
                                }

                                // The 16-bit files store the low 16 bits, so -1 is written as
                                // 0xFFFF. DINT stores the full int and REAL goes through
                                // writeValue. INPUT and OUTPUT words are not written here.
                                switch (dataType)
                                {
                                    case BINARY:
                                        ladderData.setWord(TypeFile.BINARY, selectedAddress, 0, 0xFFFF & value);
                                        changedWord = true;
                                        break;
                                    case A_INPUT:
                                        if (ladderData.analogInputs.isWordAvailable(selectedAddress))
                                        {
                                            ladderData.setWord(TypeFile.A_INPUT, selectedAddress, 0, 0xFFFF & value);
                                            changedWord = true;
                                        }
                                        break;
                                    case A_OUTPUT:
                                        if (ladderData.analogOutputs.isWordAvailable(selectedAddress))
                                        {
                                            ladderData.setWord(TypeFile.A_OUTPUT, selectedAddress, 0, 0xFFFF & value);
                                            changedWord = true;
                                        }
                                        break;
                                    case INT:
                                        ladderData.setWord(TypeFile.INT, selectedAddress, 0, 0xFFFF & value);
                                        changedWord = true;
                                        break;
                                    case DINT:
                                        ladderData.setWord(TypeFile.DINT, selectedAddress, 0, value);
                                        changedWord = true;
                                        break;
                                    case REAL:
                                        ladderData.writeValue(TypeFile.REAL, selectedAddress, 0, rValue);
                                        changedWord = true;
                                        break;
                                }

                                if (cellDefaultStyle.get(selectedCell))
                                {
                                    cellButtons.get(selectedCell).setStyle(wordOffStyle);
                                }
                                else
                                {
                                    cellButtons.get(selectedCell).setStyle(wordOnStyle);
                                }

                                // Clears and disables both fields, the same state resetEditState
                                // leaves. The grid selection is gone after this, so another cell
                                // must be clicked before the next save.
                                tagField.setText("");
                                valueField.setText("");
                                setTagFieldEnabled(true);
                                setValueFieldEnabled(true);
                                hasPendingEdit = false;
                                // The cell text is refreshed only when a value was written. REAL
                                // passes rValue with isInt false so Float.toString is used.
                                if (changedWord)
                                {
                                    if (dataType == DataType.REAL)
                                    {
                                        setCellText(value, false, rValue);
                                    }
                                    else
                                    {
                                        setCellText(value, true, rValue);
                                    }
                                }
                            }
                            else
                            {
                                changed = true;
                            }
                        }

                        if (!changed)
                        {
                            errorType = ErrorType.SAME_TAG;
                            showMessage();
                        }
                    }
                }
                else
                {
                    errorType = ErrorType.IN_SIMULATION;
                    showMessage();
                }
            }
        });
    }

    /**
     * The image acts as the bit editor. Each click disposes the shown texture, loads the opposite
     * one and flips boolValue, which is written to ladderData only on SAVE.
     */
    private void initBoolImage()
    {
        boolImage = new Image(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/falseNumber.png")))));
        boolImage.setTouchable(Touchable.enabled);
        boolImage.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ((TextureRegionDrawable) boolImage.getDrawable()).getRegion().getTexture().dispose();
                if (boolValue)
                {
                    boolValue = false;
                    boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/falseNumber.png")))));
                }
                else
                {
                    boolValue = true;
                    boolImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/trueNumber.png")))));
                }
            }
        });
    }

    /**
     * addressLabel starts as a single space and gets text such as "B:3.7" or "N:12" from
     * loadSelectedValue.
     */
    private void initLabels()
    {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = normalFont;

        Label.LabelStyle accentLabelStyle = new Label.LabelStyle();
        accentLabelStyle.fontColor = Color.g;
        accentLabelStyle.font = normalFont;

        bitLabel = new Label("Selected bit: ", labelStyle);
        addressLabel = new Label(" ", accentLabelStyle);
        tagLabel = new Label("Tag:", labelStyle);
        valueLabel = new Label("Value:", labelStyle);
    }

    /**
     * Clicking this button only clears the inherited ledRequested flag.
     */
    private void initCloseButton()
    {
        Button.ButtonStyle closeStyle = new Button.ButtonStyle();
        closeStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton.png"))));
        closeStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton_down.png"))));
        closeButton = new Button(closeStyle);
        closeButton.setTransform(true);
        closeButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ledRequested = false;
            }
        });
    }

    /**
     * One TextField style serves both fields. Both fields start disabled and untouchable, and a
     * cell click enables them.
     */
    private void initTextFields()
    {
        TextField.TextFieldStyle tfStyle = new TextField.TextFieldStyle();
        tfStyle.font = normalFont;
        tfStyle.fontColor = Color.b;
        tfStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        tfStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfbackground.png"))));
        tfStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        tagField = new TextField("", tfStyle);
        setTagFieldEnabled(true);
        tagField.setTextFieldFilter(new TextField.TextFieldFilter()
        {
            @Override
            public boolean acceptChar(TextField textField, char c)
            {
                String s = Character.toString(c);
                return s.matches("[0-9a-zA-Z]");
            }
        });
        tagField.setTouchable(Touchable.disabled);
        tagField.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // When isAndroid is set, a click opens the input window filled with the current
                // tag. Otherwise the field is edited in place.
                if (isAndroid)
                {
                    openInput("Tag: ", EditField.TAG, tagField.getText().toString());
                }
            }
        });

        valueField = new TextField("", tfStyle);
        setValueFieldEnabled(true);
        valueField.setTouchable(Touchable.disabled);
        valueField.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (isAndroid)
                {
                    // Picks editField from the base so commitInput writes back into valueField.
                    // openInput chooses its filter from numberBase itself.
                    switch (numberBase)
                    {
                        default:
                            editField = EditField.VALUE_DEC;
                            break;
                        case HEX:
                            editField = EditField.VALUE_HEX;
                            break;
                        case OCT:
                            editField = EditField.VALUE_OCT;
                            break;
                    }
                    openInput("Value: ", editField, valueField.getText().toString());
                }
            }
        });
    }

    private void initBitButtons()
    {
        TextButton.TextButtonStyle defaultBitStyle = new TextButton.TextButtonStyle();
        defaultBitStyle.fontColor = Color.g;
        defaultBitStyle.font = normalFont;
        defaultBitStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberTitleBackground.png"))));

        TextButton.TextButtonStyle wordHeaderStyle = new TextButton.TextButtonStyle();
        wordHeaderStyle.fontColor = Color.g;
        wordHeaderStyle.font = normalFont;
        // The WORD header style has no background image, unlike the numbered headers.
        wordTitleButton = new TextButton("WORD", wordHeaderStyle);

        bit0Button = new TextButton("0", defaultBitStyle);
        bit1Button = new TextButton("1", defaultBitStyle);
        bit2Button = new TextButton("2", defaultBitStyle);
        bit3Button = new TextButton("3", defaultBitStyle);
        bit4Button = new TextButton("4", defaultBitStyle);
        bit5Button = new TextButton("5", defaultBitStyle);
        bit6Button = new TextButton("6", defaultBitStyle);
        bit7Button = new TextButton("7", defaultBitStyle);
        bit8Button = new TextButton("8", defaultBitStyle);
        bit9Button = new TextButton("9", defaultBitStyle);
        bit10Button = new TextButton("10", defaultBitStyle);
        bit11Button = new TextButton("11", defaultBitStyle);
        bit12Button = new TextButton("12", defaultBitStyle);
        bit13Button = new TextButton("13", defaultBitStyle);
        bit14Button = new TextButton("14", defaultBitStyle);
        bit15Button = new TextButton("15", defaultBitStyle);

        TextButton.TextButtonStyle defaultWordStyle = new TextButton.TextButtonStyle();
        defaultWordStyle.fontColor = Color.g;
        defaultWordStyle.font = normalFont;
        defaultWordStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberTitleBackgroundOther.png"))));

        wordSlot0Button = new TextButton("0", defaultWordStyle);
        wordSlot1Button = new TextButton("1", defaultWordStyle);
        wordSlot2Button = new TextButton("2", defaultWordStyle);
        wordSlot3Button = new TextButton("3", defaultWordStyle);
        wordSlot4Button = new TextButton("4", defaultWordStyle);
    }

    // ================= INPUT HANDLERS =================

    @Override
    public boolean mouseMoved(int x, int y)
    {
        return false;
    }

    @Override
    public boolean scrolled(int amount)
    {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Commits only while the input window is open. It returns false, so inputStage still sees
        // the key.
        if (inputActive && keycode == Input.Keys.ENTER)
        {
            commitInput();
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char c)
    {
        return false;
    }

    // ================= DATA LOADING =================

    private void loadSelectedValue()
    {
        // Fills the info row for selectedAddress and selectedBit. It shows the tag, kept in
        // savedFileName for SAVE, and the current value from ladderData.
        boolean isInt = true;
        boolean hasFile;

        if (numberBase == NumberBase.BIN)
        {
            switch (dataType)
            {
                case BINARY:
                    hasFile = ladderData.hasBitTag(TypeFile.BINARY, selectedAddress, selectedBit);
                    break;
                case INPUT:
                    hasFile = ladderData.hasBitTag(TypeFile.INPUT, selectedAddress, selectedBit);
                    break;
                case OUTPUT:
                    hasFile = ladderData.hasBitTag(TypeFile.OUTPUT, selectedAddress, selectedBit);
                    break;
                default:
                    hasFile = false;
                    break;
            }

            if (hasFile)
            {
                // getFoundAddress() is read right after a hasBitTag lookup returned true, and its
                // comment is used as the tag text.
                savedFileName = ladderData.getFoundAddress().getComment();
                tagField.setText(savedFileName);
                tagField.setCursorPosition(savedFileName.length());
                hasSavedFile = true;
            }
            else
            {
                tagField.setText("");
                hasSavedFile = false;
            }

            // Shows the address with its bit, such as "I:2.5", and sets boolImage and boolValue
            // from the stored bit.
            switch (dataType)
            {
                case BINARY:
                    addressLabel.setText("B:" + selectedAddress + "." + selectedBit);
                    setBoolImage(ladderData.getBit(TypeFile.BINARY, selectedAddress, selectedBit));
                    break;
                case INPUT:
                    addressLabel.setText("I:" + selectedAddress + "." + selectedBit);
                    setBoolImage(ladderData.getBit(TypeFile.INPUT, selectedAddress, selectedBit));
                    break;
                case OUTPUT:
                    addressLabel.setText("O:" + selectedAddress + "." + selectedBit);
                    setBoolImage(ladderData.getBit(TypeFile.OUTPUT, selectedAddress, selectedBit));
                    break;
            }
        }
        else
        {
            // Word lookups use hasName instead of hasBitTag, and the address label has no bit
            // part.
            switch (dataType)
            {
                case BINARY:
                    hasFile = ladderData.hasName(TypeFile.BINARY, selectedAddress);
                    addressLabel.setText("B:" + selectedAddress);
                    break;
                case INPUT:
                    hasFile = ladderData.hasName(TypeFile.INPUT, selectedAddress);
                    addressLabel.setText("I:" + selectedAddress);
                    break;
                case OUTPUT:
                    hasFile = ladderData.hasName(TypeFile.OUTPUT, selectedAddress);
                    addressLabel.setText("O:" + selectedAddress);
                    break;
                case A_INPUT:
                    hasFile = ladderData.hasName(TypeFile.A_INPUT, selectedAddress);
                    addressLabel.setText("AI:" + selectedAddress);
                    break;
                case A_OUTPUT:
                    hasFile = ladderData.hasName(TypeFile.A_OUTPUT, selectedAddress);
                    addressLabel.setText("AO:" + selectedAddress);
                    break;
                case INT:
                    hasFile = ladderData.hasName(TypeFile.INT, selectedAddress);
                    addressLabel.setText("N:" + selectedAddress);
                    break;
                case DINT:
                    hasFile = ladderData.hasName(TypeFile.DINT, selectedAddress);
                    addressLabel.setText("D:" + selectedAddress);
                    break;
                case REAL:
                    hasFile = ladderData.hasName(TypeFile.REAL, selectedAddress);
                    addressLabel.setText("F:" + selectedAddress);
                    break;
                default:
                    hasFile = false;
                    break;
            }

            if (hasFile)
            {
                savedFileName = ladderData.getFoundAddress().getComment();
                tagField.setText(savedFileName);
                tagField.setCursorPosition(savedFileName.length());
                hasSavedFile = true;
            }
            else
            {
                tagField.setText("");
                hasSavedFile = false;
            }

            float realValue = 0;
            int intValue;
            switch (dataType)
            {
                case BINARY:
                    intValue = ladderData.getWord(TypeFile.BINARY, selectedAddress, 0);
                    break;
                case INPUT:
                    intValue = ladderData.getWord(TypeFile.INPUT, selectedAddress, 0);
                    break;
                case OUTPUT:
                    intValue = ladderData.getWord(TypeFile.OUTPUT, selectedAddress, 0);
                    break;
                case A_INPUT:
                    intValue = ladderData.getWord(TypeFile.A_INPUT, selectedAddress, 0);
                    break;
                case A_OUTPUT:
                    intValue = ladderData.getWord(TypeFile.A_OUTPUT, selectedAddress, 0);
                    break;
                case INT:
                    intValue = ladderData.getWord(TypeFile.INT, selectedAddress, 0);
                    break;
                case DINT:
                    intValue = ladderData.getWord(TypeFile.DINT, selectedAddress, 0);
                    break;
                case REAL:
                    realValue = ladderData.getReal(TypeFile.REAL, selectedAddress);
                    isInt = false;
                    intValue = 0;
                    break;
                default:
                    intValue = 0;
                    break;
            }

            String valueStr;
            if (isInt)
            {
                // Field text has no "0x" prefix so SAVE can read it back with
                // Integer.parseInt(text, 16). For example -1 shows as ffff in HEX and 177777 in
                // OCT.
                switch (numberBase)
                {
                    case HEX:
                        valueStr = Integer.toHexString(intValue & 0xFFFF);
                        break;
                    case OCT:
                        valueStr = Integer.toOctalString(intValue & 0xFFFF);
                        break;
                    default:
                        valueStr = Integer.toString(intValue);
                        break;
                }
            }
            else
            {
                valueStr = Float.toString(realValue);
            }
            valueField.setText(valueStr);
            valueField.setCursorPosition(valueStr.length());
        }
    }

    // ================= VALIDATION =================

    private boolean checkHexRange(int value)
    {
        // Rejects negatives and values above hexMax, and shows HEX_RANGE itself. Callers only need
        // to use the return value.
        boolean result = true;
        if ((value > hexMax) || (value < 0))
        {
            result = false;
            errorType = ErrorType.HEX_RANGE;
            showMessage();
        }
        return result;
    }

    private boolean checkOctRange(int value)
    {
        boolean result = true;
        // Also uses hexMax. For the 16-bit types 0xFFFF equals octal 177777, the limit given in
        // the OCT message.
        if ((value > hexMax) || (value < 0))
        {
            result = false;
            errorType = ErrorType.OCT_RANGE;
            showMessage();
        }
        return result;
    }

    private boolean checkDecRange(int value)
    {
        boolean result = true;
        // With 16-bit limits, 40000 and -40000 both fail. With DINT or REAL limits, nothing that
        // is an int can fail.
        if ((value > rangeMax) || (value < rangeMin))
        {
            result = false;
            errorType = ErrorType.DEC_RANGE;
            showMessage();
        }
        return result;
    }

    // ================= LIFECYCLE =================

    public void show()
    {
        // Gives all input to mainStage, so the dialog and input stages receive nothing until
        // showMessage or openInput hands input over.
        Gdx.input.setInputProcessor(mainStage);
    }

    public void prepare()
    {
        // Re-reads the file type, clears the selection, refreshes the base buttons, then rebuilds
        // and re-centres the window. It picks up a changed selectedFileType; show() alone keeps
        // the old grid.
        readDataType();
        resetEditState();
        updateModeButtons();
        buildMainWindow();
        centerMainWindow();
    }

    public void resize(int w, int h)
    {
        // The three stages share the viewport object created in the constructor, so every update
        // here goes to that same FitViewport.
        viewport.update(w, h);
        mainStage.getViewport().update(w, h);
        dialogStage.getViewport().update(w, h);
        inputStage.getViewport().update(w, h);
    }

    // ================= ENUMS =================

    private enum DataType
    {
        /**
         * Private mirror of the inherited file types. readDataType maps one onto the other case by
         * case.
         */
        INPUT, OUTPUT, BINARY, INT, DINT, REAL, A_INPUT, A_OUTPUT
    }

    private enum ErrorType
    {
        /**
         * Each value selects one of the labels built in initMessageLabels when showMessage runs.
         */
        HEX_VALUE, OCT_VALUE, DEC_VALUE, HEX_RANGE, OCT_RANGE, DEC_RANGE, DINT_RANGE, REAL_RANGE, SAME_TAG, IN_SIMULATION
    }

    private enum EditField
    {
        /**
         * TAG sends input window text to tagField. The three value entries all send it to
         * valueField.
         */
        TAG, VALUE_DEC, VALUE_HEX, VALUE_OCT
    }

    @Override
    public void dispose()
    {
    }

    /**
     * True while the input window holds the keyboard. It is set by openInput and cleared by
     * closeInput.
     */
    public boolean isInputActive()
    {
        return inputActive;
    }
}
