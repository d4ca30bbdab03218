/*
 * Builds and runs the edit windows for ladder instructions. show() picks a layout from placedTool,
 * fills a shared set of labels, address fields, FILE/TAG buttons and constant fields from the
 * LandSpace operand state (or clears that state for a new element), and puts the window on
 * inputStage through layoutWindow. A FILE or TAG button records its operand slot and raises a
 * selector flag, and restore() later writes the chosen address text into that slot's field; on
 * Android a tap on a constant field opens a small typing window on dialogStage whose text
 * applyTextInput copies back. The ADD/UPDATE button runs hasRequiredOperands, then
 * readConstantFields, then a per-instruction check of operand file types and constant ranges. A
 * failure shows a message dialog on overlayStage, a pass updates the pending edit flags in
 * LandSpace, and the Gdx input processor is moved among the three stages as each step opens or
 * closes.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

/**
 * Builds the windows used to edit the addresses and constants of an element.
 *
 * Dialog builders for editing ladder elements. Every build method reuses the same label, field and
 * button instances, so only one dialog layout can exist at a time; each call relabels the shared
 * widgets and re-adds them to fresh tables.
 *
 * The builders share one set of widget fields and only
 * relabel them, so the last builder called decides what every shared label reads.
 */
public class ElementEditDialogs extends LandSpace implements InputProcessor, Disposable {
    /**
     * Picks which message label showMessageDialog adds to the dialog. The OK button's checks set
     * it just before each activate call. FLOAT_VALUE is the only value tied to a constant that
     * fails to parse; the others come from operand file types, from an operand type outside what
     * an instruction accepts, or from a label bit that is already taken.
     */
    private enum ValidationError {
        FLOAT_VALUE, ONLY_INT, ONLY_INT_DINT, NOT_INPUT, NOT_OUTPUT, NOT_A_INPUT, NOT_SYSTEM, ONLY_BIT_FILE, LABEL_BIT_ASSIGNED, ONLY_INPUT, ONLY_OUTPUT
    }

    /**
     * Records which of the four constant fields the Android typing window writes back to.
     * applyTextInput maps A to constantField2, B to constantField22, C to constantField3 and D to
     * constantField4, and each field's tap handler sets its own value before typing starts.
     */
    private enum DialogMode {
        A,
        B,
        C,
        D
    }

    /**
     * Names the operand row whose FILE or TAG button was pressed. restore writes the picked
     * address into the matching field: A to dnField, B to maskField, C to field3, D to
     * compareField, and E to H to auxRow1Field through auxRow4Field.
     */
    private enum Slot {
        A,
        B,
        C,
        D,
        E,
        F,
        G,
        H
    }

    // Windows
    // The dialog window currently being built.
    private Window window, constantWindow;

    // Buttons
    private Button closeButton;

    /**
     * Created by loadSkin from the JSON skin. The comment window shows it, resetFields empties it,
     * and readConstantFields copies its text into pendingComment on every accepted OK, whatever
     * instruction is placed.
     */
    private TextArea commentArea;
    /**
     * Loaded in loadSkin; in the shown code it only supplies the style of commentArea.
     */
    private Skin skin;
    /**
     * Arrow images placed above a constant row to pair it with the address row above. The
     * constructor makes divider1 the same Image as constantImage and firstArrowImage, divider2 the
     * same as secondConstantImage and secondArrowImage, divider3 thirdArrowImage and divider4
     * fourthArrowImage.
     */
    private Image divider1, divider2, divider3, divider4;

    // Fields
    private Label dnLabel, auxLabel8;
    /**
     * First operand address field, also reached as firstField and firstOperandField. It is built
     * with touch disabled, so its text changes only through restore and the builders, never by
     * typing.
     */
    private TextField dnField;
    /**
     * FILE and TAG buttons of the first operand row; both set selectedSlot to Slot.A before
     * raising showFileSelector or showTagSelector.
     */
    private TextButton button1a, button1b;

    /**
     * Second operand label; the builders relabel it as Source A, Source, Mask, Low Limit, Rate,
     * Input Min and others depending on the instruction.
     */
    private Label label2;
    /**
     * Second operand address field, also sourceField and secondOperandField. It belongs to Slot.B,
     * and the single-address windows for DEC, INC, CLR, JMP and LBL use only this field.
     */
    private TextField maskField;
    private TextButton button2a, button2b;

    private Label label3;
    /**
     * Third operand address field, aliased as secondSourceField and thirdOperandField, and written
     * by restore for Slot.C.
     */
    private TextField field3;
    private TextButton button3a, button3b;

    private Label compareLabel;
    /**
     * Fourth constant entry, aliased as fourthConstantField. Only the SCP window lays it out; its
     * text decides useConstant4 in hasRequiredOperands and is parsed into constantD.
     */
    private TextField constantField4;
    /**
     * Reassigned in the constructor to constantField2, so this name and constantField2 refer to
     * one widget after construction.
     */
    private TextField constantField;
    // The field of the small window that takes typing for a constant row.
    private TextField typedField;

    /**
     * Row of the Android typing window holding the hint label, typedField and its OK button.
     * Builders that declare a local Table with this name hide this field inside their own body, so
     * they never touch it.
     */
    private Table buttonTable;
    /**
     * Hint shown left of typedField in the typing window; it uses contentFont rather than the edit
     * windows' font.
     */
    private Label constantHintLabel;
    /**
     * cancelButton, labelled OK, applies the typed text in the typing window. okButton is the
     * ADD/UPDATE button placed in every edit window; its listener in createButtons runs the whole
     * validation.
     */
    private TextButton cancelButton, okButton;
    /**
     * Style for every builder's ScrollPane. Only the vertical bar and knob drawables are set.
     */
    private ScrollPane.ScrollPaneStyle scrollPaneStyle;
    /**
     * Scroll pane of the last window built into window; the builders that use dialogWindow store
     * theirs in contentScrollPane instead.
     */
    private ScrollPane scrollPane;

    // Window styles
    private Window.WindowStyle aaWindowStyle;
    /**
     * These window style names are filled in the constructor: aaWindowStyle, aWindowStyle,
     * dWindowStyle and fWindowStyle point at the styles createWindowStyles built with the matching
     * letters, and copyWindowStyle and alternateWindowStyle point at windowStyleG.
     */
    private Window.WindowStyle aWindowStyle;
    private Window.WindowStyle dWindowStyle;
    private Window.WindowStyle copyWindowStyle, fWindowStyle;
    private Window.WindowStyle alternateWindowStyle;
    private Window.WindowStyle commentWindowStyle;

    /**
     * Message dialog, rebuilt on each activate call and placed on overlayStage through rootTable.
     */
    private Dialog dialog;

    /**
     * Set by the FILE and TAG buttons and read by restore, so restore writes into the row of the
     * last button pressed. It keeps its value between windows and after restore runs.
     */
    private Slot selectedSlot = Slot.A;
    /**
     * Set by a constant field's Android tap handler and read by applyTextInput to choose the field
     * that receives the typed text.
     */
    private DialogMode dialogMode = DialogMode.A;

    /**
     * True from showTextInput until endTextInput. keyDown applies typed text on Enter only while
     * it is set, and isInputActive reports it.
     */
    private boolean inputActive = false;
    /**
     * Set by activate together with the message dialog and cleared by that dialog's OK button;
     * isShown returns it.
     */
    private boolean editing = false;

    /**
     * Last failure chosen by the OK button's checks. Every path that calls activate in the shown
     * code assigns it first, so the initial value only matters if activate were reached another
     * way.
     */
    private ValidationError errorType = ValidationError.FLOAT_VALUE;

    /**
     * analogInputUnsupportedLabel is created in createLabels and is the label shown for
     * NOT_A_INPUT.
     */
    private Label auxLabel1, auxLabel2, auxLabel3, auxLabel4, auxLabel5, analogInputUnsupportedLabel;
    private Label auxLabel7;
    /**
     * Fourth operand address field for Slot.D. It has no alias, so the compare, high limit, output
     * and output min rows all refer to it by this name.
     */
    private TextField compareField;
    private TextButton button4a;
    private TextButton button4b;
    /**
     * auxRow1Label to auxRow4Label are the fifth to eighth operand labels; constantLabel to
     * constantLabel4 are the four constant labels from createLabels. All are assigned in the
     * constructor from the widgets built there.
     */
    private Label auxRow1Label, constantLabel;
    /**
     * auxRow1Field and auxRow2Field hold the fifth and sixth SCP operands. constantField2,
     * constantField22 and constantField3 are the first three constant entries, read by
     * readConstantFields through the names firstConstantField, secondConstantField and
     * thirdConstantField.
     */
    private TextField auxRow1Field, constantField2;
    /**
     * Slot.E buttons; only the SCP window adds them, on its Output Max row.
     */
    private TextButton auxRow1Button1;
    private TextButton auxRow1Button2;
    private Label auxRow2Label, constantLabel2;
    private TextField auxRow2Field, constantField22;
    /**
     * Slot.F buttons; only the SCP window adds them, on its Output row.
     */
    private TextButton auxRow2Button1;
    private TextButton auxRow2Button2;
    private Label auxRow3Label, constantLabel3;
    private TextField auxRow3Field, constantField3;
    private TextButton auxRow3Button1;
    private TextButton auxRow3Button2;
    private Label auxRow4Label, constantLabel4;
    private TextField auxRow4Field;
    private TextButton auxRow4Button1;
    private TextButton auxRow4Button2;
    private Label extraLabel3, extraLabel4, extraLabel5;
    /**
     * OK button of the message dialog. The same instance is passed to each new Dialog; since a
     * scene2d actor has one parent, adding it to the new dialog moves it out of the old one.
     */
    private TextButton dialogOkButton;

    /**
     * One 1920 by 1080 FitViewport shared by all three stages, so every position and pad in the
     * builders is in that virtual space whatever the screen size.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport memoryMap;
    /**
     * Holds mainTable and thus the current edit window; input goes here while editing.
     */
    public Stage inputStage;
    /**
     * Holds only the Android constant typing window, added once in createConstantDialog.
     */
    public Stage dialogStage;
    /**
     * Holds rootTable, which carries the validation message dialog above the edit window.
     */
    public Stage overlayStage;

    /**
     * Cleared and refilled by layoutWindow, so it holds at most one edit window at a time.
     */
    private Table mainTable;
    /**
     * Cleared and refilled by showMessageDialog, so only the latest message is present.
     */
    private Table rootTable;
    private String emptyText;

    /**
     * Builds the viewport and stages, the window styles, every widget, the field aliases and the
     * typing window, then attaches the two root tables. The alias block must follow
     * initComponents, because the references it copies are still null before that call.
     */
    public ElementEditDialogs() {
        emptyText = new String();
        memoryMap = new com.badlogic.gdx.utils.viewport.FitViewport(1920f, 1080f, new com.badlogic.gdx.graphics.OrthographicCamera());
        // Each stage gets the same viewport object, so the four updates in resize all act on
        // memoryMap.
        inputStage = new Stage(memoryMap);
        dialogStage = new Stage(memoryMap);
        overlayStage = new Stage(memoryMap);

        mainTable = new Table();
        rootTable = new Table();

        // createWindowStyles reads dialogFont from LandSpace and has to run before the style
        // aliases below copy its results; styles keep the font reference taken at this moment.
        createWindowStyles();
        // Builds labels, buttons, arrow images, text fields, the close button and the comment
        // area; the aliases below point at these objects.
        initComponents();
        // The builders and checks came from several pieces that named the same rows differently:
        // operand rows A to H and constant rows 1 to 4 are one set of widgets under all names.
        dnLabel = firstLabel = firstOperandLabel;
        label2 = sourceLabel = secondOperandLabel;
        label3 = secondSourceLabel = thirdOperandLabel;
        compareLabel = fourthOperandLabel;
        auxRow1Label = fifthOperandLabel;
        auxRow2Label = sixthOperandLabel;
        auxRow3Label = seventhOperandLabel;
        auxRow4Label = eighthOperandLabel;
        constantLabel = firstConstantLabel;
        constantLabel2 = secondConstantLabel;
        constantLabel3 = lengthLabel = thirdConstantLabel;
        constantLabel4 = fourthConstantLabel;
        // Field aliases run the other way from the label ones: dnField, maskField and field3 are
        // the widgets built in createTextFields, and the operand field names are pointed at them.
        // constantField is reassigned further down to constantField2.
        firstField = firstOperandField = dnField;
        sourceField = secondOperandField = maskField;
        secondSourceField = thirdOperandField = field3;
        firstConstantField = constantField2;
        secondConstantField = constantField22;
        thirdConstantField = lengthField = constantField3;
        fourthConstantField = constantField4;
        constantField = constantField2;
        // The row buttons are button1a to button3b from createButtons, so a click sets Slot.A to
        // Slot.C whichever of these names a builder used to add it.
        firstButtonLeft = firstOperandLeftButton = button1a;
        firstButtonRight = firstOperandRightButton = button1b;
        sourceButtonLeft = secondOperandLeftButton = button2a;
        sourceButtonRight = secondOperandRightButton = button2b;
        secondSourceButtonLeft = thirdOperandLeftButton = button3a;
        secondSourceButtonRight = thirdOperandRightButton = button3b;
        compareButtonLeft = button4a;
        compareButtonRight = button4b;
        // All four arrow images were built from one texture in createArrowImages; each name here
        // is another handle on one of those four Image objects.
        divider1 = constantImage = firstArrowImage;
        divider2 = secondConstantImage = secondArrowImage;
        divider3 = thirdArrowImage;
        divider4 = fourthArrowImage;
        // These copy the styles createWindowStyles built with the same letters, so for example
        // aWindowStyle and windowStyleA give the same background.
        aaWindowStyle = windowStyleAA;
        aWindowStyle = windowStyleA;
        dWindowStyle = windowStyleD;
        fWindowStyle = windowStyleF;
        // Which background these had is not known; G is the one that no builder names.
        copyWindowStyle = alternateWindowStyle = smallWindowStyle = windowStyleG;
        constantWindowStyle = constantLengthWindowStyle = lengthWindowStyle = windowStyleG;
        // Needs titleFont and contentFont from LandSpace. constantWindow is added to dialogStage
        // here only once, and every later typing session reuses it.
        createConstantDialog();

        // Attached once; the builders only change what mainTable holds, never the tables on the
        // stages.
        inputStage.addActor(mainTable);
        overlayStage.addActor(rootTable);
    }

    /**
     * Starts typing on Android: copies the tapped field's text into typedField, sets the caret
     * after the last character (for "12.5" at position 4), gives typedField keyboard focus and
     * routes input to dialogStage so keys reach it. The tap handler sets dialogMode just before
     * calling, which tells applyTextInput where to write.
     */
    private void showTextInput(String initialText) {
        // Pre-load the text field with the given value and focus it
        typedField.setText(initialText);
        inputActive = true;
        int cursorLocation = initialText.length();
        typedField.setCursorPosition(cursorLocation);

        dialogStage.setKeyboardFocus(typedField);
        // From here until endTextInput, inputStage receives no events, so the edit window cannot
        // be clicked while typing.
        Gdx.input.setInputProcessor(dialogStage);
    }

    /**
     * Window for REF and TND that shows two lines of text in constantLabel and constantLabel2 and
     * an OK button, with no input fields. existingEntry is not read; resetFields runs
     * unconditionally.
     */
    private void showTwoLabelDialog(String windowTitle, String fieldAName, String fieldBName, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();
        constantLabel.setText(fieldAName);
        constantLabel2.setText(fieldBName);

        // Clears the operand state, so hasRequiredOperands sees no operands; REF and TND fall to
        // its default case, which keeps valid true, and the OK checks pass them through their
        // default case.
        resetFields();

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        headerTable.pack();
        dataTable.center();

        dataTable.add(constantLabel).pad(20, 40, 20, 10).right();
        dataTable.row();
        dataTable.add(constantLabel2).pad(5, 40, 20, 10).right();

        dataTable.left();
        dataTable.setTransform(true);

        buttonTable.center();
        buttonTable.add(okButton).pad(4, 0, 4, 84);
        buttonTable.pack();

        // The data table goes into a ScrollPane and that into scrollTable, so the window adds one
        // cell for the whole field area; the same wrapping repeats in every builder.
        scrollPane = new ScrollPane(dataTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();

        // dWindowStyle is windowStyleD. Window is not movable and the title table gets the same 40
        // left and 128 top pad used by every builder.
        window = new Window(windowTitle, dWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(headerTable).expandX().right();
        window.row();

        window.add(scrollTable).padTop(50).padBottom(50).padLeft(20).padRight(20);
        window.row();

        window.add(buttonTable).expandX().right();
        window.pack();

        // This builder writes window, so layoutWindow shows it only because dialogWindow is null,
        // which layoutWindow itself restores after every call.
        layoutWindow();
    }

    /**
     * Window for CTU, CTUD, TP, TON, TOF and RTO: the first constant field takes the file number
     * labelled by fieldAName and the second the preset. When editing, both constants are cast to
     * int for display, so a stored 12.7 appears as 12; hasRequiredOperands for these tools demands
     * both fields and no address.
     */
    private void showConstantDialog(String windowTitle, String fieldAName, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();
        constantLabel.setText(fieldAName);
        constantField2.setText("");
        constantLabel2.setText("Preset: ");
        constantField22.setText("");

        // On add, resetFields also empties both constant fields, which the lines above already
        // cleared, and clears the operand labels that the OK check never reads for these tools.
        if (existingEntry) {
            // The int cast drops the fraction only in the shown text; constantA itself keeps its
            // float value until OK parses the field again.
            constantField2.setText(String.valueOf((int) constantA));
            constantField22.setText(String.valueOf((int) constantB));
        } else {
            resetFields();
        }

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(0, 0, 10, 16);
        headerTable.pack();
        dataTable.center();

        dataTable.add(constantLabel).pad(30, 40, 20, 10).right();
        dataTable.add(constantField2).pad(30, 10, 20, 40).width(250);
        dataTable.row();
        dataTable.add(constantLabel2).pad(20, 40, 20, 10).right();
        dataTable.add(constantField22).pad(20, 10, 20, 40).width(250);

        dataTable.left();
        dataTable.setTransform(true);

        buttonTable.center();
        buttonTable.add(okButton).pad(17, 0, 23, 84);
        buttonTable.pack();

        scrollPane = new ScrollPane(dataTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();

        window = new Window(windowTitle, dWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(headerTable).expandX().right().padTop(24);
        window.row();

        window.add(scrollTable).padTop(30).padBottom(30).padLeft(20).padRight(20);
        window.row();

        window.add(buttonTable).expandX().right();
        window.pack();

        layoutWindow();
    }

    /**
     * Window for EQU, NEQ, LES, LEQ, GRT and GEQ: DN is operand 1, Source A operand 2, and Source
     * B operand 3 or constant A. hasRequiredOperands demands operands 1 and 2 plus one of the
     * Source B pair, setting useConstant1 when the constant field has text.
     */
    private void showSourceDialog(String windowTitle, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();

        // Every label and field this window uses is reset before the edit branch, so text left by
        // the previous window never shows through.
        dnLabel.setText("DN: ");
        dnField.setText("");
        label2.setText("Source A: ");
        maskField.setText("");
        label3.setText("Source B: ");
        field3.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        if (existingEntry) {
            dnField.setText(op1Label);
            maskField.setText(op2Label);
            // Source B and the constant are alternatives: only one of them is filled from the
            // stored entry, chosen by useConstant1, and the other stays empty.
            if (useConstant1) {
                // constantA is a float, so a stored 5 is shown as "5.0"; parsing it back on OK
                // gives the same 5.0.
                constantField2.setText(String.valueOf(constantA));
            } else {
                field3.setText(op3Label);
            }
        } else {
            resetFields();
        }

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        headerTable.pack();
        dataTable.center();

        dataTable.add(dnLabel).pad(20, 40, 20, 10).right();
        dataTable.add(dnField).pad(20, 10, 20, 40).width(250);
        dataTable.add(button1a).pad(20, 10, 20, 40);
        dataTable.add(button1b).pad(20, 10, 20, 40);
        dataTable.row();
        dataTable.add(label2).pad(20, 40, 20, 10).right();
        dataTable.add(maskField).pad(20, 10, 20, 40).width(250);
        dataTable.add(button2a).pad(20, 10, 20, 40);
        dataTable.add(button2b).pad(20, 10, 20, 40);
        dataTable.row();
        dataTable.add(label3).pad(20, 40, 0, 10).right();
        dataTable.add(field3).pad(20, 10, 0, 40).width(250);
        dataTable.add(button3a).pad(20, 10, 0, 40);
        dataTable.add(button3b).pad(20, 10, 0, 40);
        dataTable.row();
        // divider1 is the arrow image marking the constant row below as the alternative to the
        // Source B row above it.
        dataTable.add(divider1).right();
        dataTable.row();
        dataTable.add(constantLabel).pad(0, 40, 20, 10).right();
        dataTable.add(constantField2).pad(0, 10, 20, 40).width(250);
        dataTable.left();
        dataTable.setTransform(true);

        buttonTable.center();
        buttonTable.add(okButton).pad(17, 0, 23, 84);
        buttonTable.pack();

        scrollPane = new ScrollPane(dataTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();

        // aaWindowStyle is windowStyleAA, the background also used by the BSL/BSR and arithmetic
        // windows.
        window = new Window(windowTitle, aaWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(headerTable).expandX().right().padTop(24);
        window.row();

        window.add(scrollTable).padTop(30).padBottom(30).padLeft(20).padRight(20);
        window.row();

        window.add(buttonTable).expandX().right();
        window.pack();

        layoutWindow();
    }

    /**
     * Single-address window for DEC, INC, CLR, JMP and LBL. Only maskField (operand 2) and the
     * Slot.B buttons are shown, matching hasRequiredOperands, which checks only op2Label for these
     * tools.
     */
    private void showSingleSourceDialog(String windowTitle, String sourceType, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();

        // sourceType is either "Source: " or "Reference Bit: ", as openInstructionDialog passes
        // it.
        label2.setText(sourceType);
        maskField.setText("");

        if (existingEntry) {
            maskField.setText(op2Label);
        } else {
            resetFields();
        }

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        headerTable.pack();
        dataTable.center();

        dataTable.add(label2).pad(20, 40, 20, 10).right();
        dataTable.add(maskField).pad(20, 10, 20, 40).width(250);
        dataTable.add(button2a).pad(20, 10, 20, 40);
        dataTable.add(button2b).pad(20, 10, 20, 40);
        dataTable.row();

        dataTable.left();
        dataTable.setTransform(true);

        buttonTable.center();
        buttonTable.add(okButton).pad(0, 0, 0, 84);
        buttonTable.pack();

        scrollPane = new ScrollPane(dataTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();

        window = new Window(windowTitle, dWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(headerTable).expandX().right();
        window.row();

        window.add(scrollTable).padTop(73).padBottom(73).padLeft(20).padRight(20);
        window.row();

        window.add(buttonTable).expandX().right();
        window.pack();

        layoutWindow();
    }

    /**
     * Window for LIM: DN is operand 1, Low Limit operand 2 or constant A, Test operand 3, High
     * Limit operand 4 or constant B. Each constant row sits under its address row after an arrow
     * image, divider1 for the low limit and divider2 for the high limit.
     */
    private void showLimitDialog(String windowTitle, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();

        dnLabel.setText("DN: ");
        dnField.setText("");
        label2.setText("Low Limit: ");
        maskField.setText("");
        label3.setText("Test: ");
        field3.setText("");
        compareLabel.setText("High Limit: ");
        compareField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");
        constantLabel2.setText("Constant: ");
        constantField22.setText("");

        // The two limits follow the same rule independently: useConstant1 picks between the
        // low-limit address and the first constant, and useConstant2 picks between the
        // high-limit address and the second constant. The DN and Test addresses are always
        // restored.
        if (existingEntry) {
            dnField.setText(op1Label);
            if (useConstant1) {
                constantField2.setText(String.valueOf(constantA));
            } else {
                maskField.setText(op2Label);
            }
            field3.setText(op3Label);
            if (useConstant2) {
                constantField22.setText(String.valueOf(constantB));
            } else {
                compareField.setText(op4Label);
            }
        } else {
            resetFields();
        }

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(8, 0, 0, 16);
        headerTable.pack();
        dataTable.center();

        dataTable.add(dnLabel).pad(20, 40, 20, 10).right();
        dataTable.add(dnField).pad(20, 10, 20, 40).width(250);
        dataTable.add(button1a).pad(20, 10, 20, 40);
        dataTable.add(button1b).pad(20, 10, 20, 40);
        dataTable.row();
        dataTable.add(label2).pad(20, 40, 0, 10).right();
        dataTable.add(maskField).pad(20, 10, 0, 40).width(250);
        dataTable.add(button2a).pad(20, 10, 0, 40);
        dataTable.add(button2b).pad(20, 10, 0, 40);
        dataTable.row();
        dataTable.add(divider1).right();
        dataTable.row();
        dataTable.add(constantLabel).pad(0, 40, 20, 10).right();
        dataTable.add(constantField2).pad(0, 10, 20, 40).width(250);
        dataTable.row();
        dataTable.add(label3).pad(20, 40, 20, 10).right();
        dataTable.add(field3).pad(20, 10, 20, 40).width(250);
        dataTable.add(button3a).pad(20, 10, 20, 40);
        dataTable.add(button3b).pad(20, 10, 20, 40);
        dataTable.row();
        dataTable.add(compareLabel).pad(20, 40, 0, 10).right();
        dataTable.add(compareField).pad(20, 10, 0, 40).width(250);
        dataTable.add(button4a).pad(20, 10, 0, 40);
        dataTable.add(button4b).pad(20, 10, 0, 40);
        dataTable.row();
        dataTable.add(divider2).right();
        dataTable.row();
        dataTable.add(constantLabel2).pad(0, 40, 20, 10).right();
        dataTable.add(constantField22).pad(0, 10, 20, 40).width(250);
        dataTable.left();
        dataTable.setTransform(true);

        buttonTable.center();
        buttonTable.add(okButton).pad(17, 0, 23, 84);
        buttonTable.pack();

        scrollPane = new ScrollPane(dataTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();

        // aWindowStyle is windowStyleA, the same background as the MEQ and MVM windows.
        window = new Window(windowTitle, aWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(headerTable).expandX().right().padTop(24);
        window.row();

        window.add(scrollTable).padTop(30).padBottom(30).padLeft(20).padRight(20);
        window.row();

        window.add(buttonTable).expandX().right();
        window.pack();

        layoutWindow();
    }

    /**
     * Window for IIM and IOM: the first row takes the word named by referenceDescription (operand
     * 1), the second the mask as operand 2 or constant A. On OK, IIM accepts only type 0 in
     * operand 1 and IOM only type 1, and both reject types 7 and 8 in the mask unless the constant
     * is used.
     */
    private void showMaskDialog(String windowTitle, String referenceDescription, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();

        dnLabel.setText(referenceDescription);
        dnField.setText("");
        label2.setText("Mask: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        // The reference address is always restored, while the mask comes either from the second
        // address or from the first constant, depending on useConstant1.
        if (existingEntry) {
            dnField.setText(op1Label);
            if (useConstant1) {
                constantField2.setText(String.valueOf(constantA));
            } else {
                maskField.setText(op2Label);
            }
        } else {
            resetFields();
        }

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(0, 0, 30, 16);
        headerTable.pack();
        dataTable.center();

        dataTable.add(dnLabel).pad(20, 40, 20, 10).right();
        dataTable.add(dnField).pad(20, 10, 20, 40).width(250);
        dataTable.add(button1a).pad(20, 10, 20, 40);
        dataTable.add(button1b).pad(20, 10, 20, 40);
        dataTable.row();
        dataTable.add(label2).pad(20, 40, 0, 10).right();
        dataTable.add(maskField).pad(20, 10, 0, 40).width(250);
        dataTable.add(button2a).pad(20, 10, 0, 40);
        dataTable.add(button2b).pad(20, 10, 0, 40);
        dataTable.row();
        dataTable.add(divider1).right();
        dataTable.row();
        dataTable.add(constantLabel).pad(0, 40, 20, 10).right();
        dataTable.add(constantField2).pad(0, 10, 20, 40).width(250);
        dataTable.row();

        dataTable.left();
        dataTable.setTransform(true);

        buttonTable.center();
        buttonTable.add(okButton).pad(17, 0, 23, 84);
        buttonTable.pack();

        scrollPane = new ScrollPane(dataTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();

        // copyWindowStyle is windowStyleG through the constructor's alias.
        window = new Window(windowTitle, copyWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(headerTable).expandX().right().padTop(24);
        window.row();

        window.add(scrollTable).padTop(25).padBottom(25).padLeft(20).padRight(20);
        window.row();

        window.add(buttonTable).expandX().right();
        window.pack();

        layoutWindow();
    }

    public Stage stage;
    private boolean dialogActive = false;
    /**
     * Target of the builders that use windowStyleA, AA, D and E. layoutWindow prefers it over
     * window when both are set and then resets it to null.
     */
    private Window dialogWindow;
    /**
     * Aliases set in the constructor: firstLabel is dnLabel, sourceLabel is label2,
     * secondSourceLabel is label3, and secondConstantLabel is constantLabel2.
     */
    private Label firstLabel, sourceLabel, secondSourceLabel, secondConstantLabel;
    /**
     * firstField is dnField, sourceField maskField, secondSourceField field3, secondConstantField
     * constantField22, and lengthField constantField3.
     */
    private TextField firstField, sourceField, secondSourceField, secondConstantField, lengthField;
    private TextButton compareButtonLeft, compareButtonRight;
    // Label del largo del archivo
    private Label lengthLabel;
    /**
     * The Left and Right names refer to the FILE and TAG buttons of rows A to C, in that order.
     */
    private TextButton firstButtonLeft, firstButtonRight, sourceButtonLeft, sourceButtonRight, secondSourceButtonLeft, secondSourceButtonRight;
    private Image constantImage;
    private Image secondConstantImage;
    // Scroll to more inputs
    private ScrollPane contentScrollPane;
    /**
     * Created in createWindowStyles, one per background image. windowStyleE is named only by the
     * rotate window, and windowStyleG is reached through the constructor's aliases.
     */
    private Window.WindowStyle windowStyleAA, windowStyleA, windowStyleD, windowStyleE, windowStyleF, windowStyleG;

    /**
     * Metodo para construir la tabla principal de ventanas.
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildCompareWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        // Each call makes new tables, so the shared widgets are moved out of whatever window held
        // them before.
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("DN: ");
        firstField.setText("");
        sourceLabel.setText("Source: ");
        sourceField.setText("");
        secondSourceLabel.setText("Mask: ");
        secondSourceField.setText("");
        compareLabel.setText("Compare: ");
        compareField.setText("");
        constantLabel.setText("Constant: ");
        constantField.setText("");
        secondConstantLabel.setText("Constant: ");
        secondConstantField.setText("");

        // Used for MEQ: DN is operand 1, Source operand 2, Mask operand 3 or constant A, Compare
        // operand 4 or constant B, the same pairing hasRequiredOperands and the MEQ type check
        // use.
        if (hasValue) {
            firstField.setText(LandSpace.op1Label);
            sourceField.setText(LandSpace.op2Label);
            // Only one of the pair is filled from the stored element: the constant when
            // useConstant1 is set, otherwise the mask address. The other field stays empty
            // from the reset above.
            if (LandSpace.useConstant1) {
                constantField.setText(String.valueOf(LandSpace.constantA));
            } else {
                secondSourceField.setText(LandSpace.op3Label);
            }
            if (LandSpace.useConstant2) {
                secondConstantField.setText(String.valueOf(LandSpace.constantB));
            } else {
                compareField.setText(LandSpace.op4Label);
            }
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        // Close button row; the close handler ends an edit or marks a new element for deletion, as
        // createCloseButton shows.
        tableExit.add(closeButton).expandX().right().pad(8f, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(secondSourceLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(secondSourceField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(secondSourceButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(secondSourceButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        // constantImage is divider1 and firstArrowImage; an Image has one parent, so adding it
        // here removes it from any earlier window's table.
        tableContent.add(constantImage).right();
        tableContent.row();
        tableContent.add(constantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(compareLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(compareField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(compareButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(compareButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        tableContent.add(secondConstantImage).right();
        tableContent.row();
        tableContent.add(secondConstantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(secondConstantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleA);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();

        dialogWindow.pack();

        // layoutWindow shows dialogWindow, which was just set, and then nulls it.
        layoutWindow();

    }


    /**
     * Metodo para construir la tabla principal de ventanas.
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildFileWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        // Tables are rebuilt per call; the widgets they receive are the shared ones.
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("File: ");
        firstField.setText("");
        constantLabel.setText("R File: ");
        constantField.setText("");
        sourceLabel.setText("Source Bit: ");
        sourceField.setText("");
        secondConstantLabel.setText("Constant: ");
        secondConstantField.setText("");
        // lengthLabel and lengthField are constantLabel3 and constantField3, so the Length text
        // feeds constantC through readConstantFields.
        lengthLabel.setText("Length:");
        lengthField.setText("");

        // Used for BSL and BSR: File is operand 1, R File constant A, Source Bit operand 2 or
        // constant B, Length constant C. Constants A and C are cast to int for display (3.0 shows
        // as 3) while constant B is shown as a float (1.0).
        if (hasValue) {
            firstField.setText(LandSpace.op1Label);
            constantField.setText(String.valueOf((int) LandSpace.constantA));
            // Either the second constant or the source bit address is loaded, depending on
            // useConstant2.
            if (LandSpace.useConstant2) {
                secondConstantField.setText(String.valueOf(LandSpace.constantB));
            } else {
                sourceField.setText(LandSpace.op2Label);
            }
            lengthField.setText(String.valueOf((int) LandSpace.constantC));
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        tableExit.add(closeButton).expandX().right().pad(8f, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(constantLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        tableContent.add(constantImage).right();
        tableContent.row();
        tableContent.add(secondConstantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(secondConstantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(lengthLabel).pad(30f, 40f, 20f, 10f).right();
        tableContent.add(lengthField).pad(30f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleAA);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();

        dialogWindow.pack();

        layoutWindow();
    }


    /**
     * Metodo para construir la tabla principal de ventanas.
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildRotateWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        // As in the other builders, the label texts below overwrite what any previous window left
        // in these shared labels.
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("File: ");
        firstField.setText("");
        constantLabel.setText("R File: ");
        constantField.setText("");
        secondConstantLabel.setText("Rotate Number: ");
        secondConstantField.setText("");

        // Used for ROL and ROR: File is operand 1, R File constant A, Rotate Number constant B,
        // both shown as ints. hasRequiredOperands requires operand 1 and both constants, and OK
        // clamps A to 0..29 and B to 1..32.
        if (hasValue) {
            firstField.setText(LandSpace.op1Label);
            constantField.setText(String.valueOf((int) LandSpace.constantA));
            secondConstantField.setText(String.valueOf((int) LandSpace.constantB));
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        tableExit.add(closeButton).expandX().right().pad(0, 0, 30f, 18f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(constantLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(secondConstantLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(secondConstantField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();


        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleE);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();

        dialogWindow.pack();

        layoutWindow();

    }


    /**
     * Metodo para crear cada uno de los estilos utilizados para la ventana
     */
    private void createWindowStyles() {
        // Estilo de ventana con el fondo windowBackgroundAA
        windowStyleAA = new Window.WindowStyle();
        // Every style takes dialogFont from LandSpace at construction time; each background image
        // is loaded into its own Texture from the internal assets.
        windowStyleAA.titleFont = dialogFont;
        windowStyleAA.titleFontColor = Color.z;
        windowStyleAA.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowBackgroundAA.png"))));

        // Estilo de ventana con el fondo windowBackgroundA
        windowStyleA = new Window.WindowStyle();
        windowStyleA.titleFont = dialogFont;
        windowStyleA.titleFontColor = Color.z;
        windowStyleA.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowBackgroundA.png"))));

        // Estilo de ventana con el fondo windowBackgroundD
        windowStyleD = new Window.WindowStyle();
        windowStyleD.titleFont = dialogFont;
        windowStyleD.titleFontColor = Color.z;
        windowStyleD.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowBackgroundD.png"))));

        // Estilo de ventana con el fondo windowBackgroundE
        windowStyleE = new Window.WindowStyle();
        windowStyleE.titleFont = dialogFont;
        windowStyleE.titleFontColor = Color.z;
        windowStyleE.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowBackgroundE.png"))));

        // Estilo de ventana con el fondo windowBackgroundF
        windowStyleF = new Window.WindowStyle();
        windowStyleF.titleFont = dialogFont;
        windowStyleF.titleFontColor = Color.z;
        windowStyleF.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowBackgroundF.png"))));

        // Estilo de ventana con el fondo windowBackgroundG
        windowStyleG = new Window.WindowStyle();
        windowStyleG.titleFont = dialogFont;
        windowStyleG.titleFontColor = Color.z;
        windowStyleG.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowBackgroundG.png"))));

        // Creamos el estilo para la Ventana secundaria utilizada para el comentario
        commentWindowStyle = new Window.WindowStyle();
        // Background for the comment window, used only by createCommentDialog.
        commentWindowStyle.titleFont = dialogFont;
        commentWindowStyle.titleFontColor = Color.z;
        commentWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/addEdit/windowComment.png"))));

        // Se Crea el estilo para el scroll pane
        scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        // Only vScroll and vScrollKnob are set, so scroll panes using this style draw a vertical
        // bar and no horizontal one.
        scrollPaneStyle.vScroll = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/scroll_horizontal.png"))));  // vertical scrollbar
        scrollPaneStyle.vScrollKnob = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/knob_scroll.png"))));  // vertical scrollbar knob

    }


    /**
     * Metodo para construir la tabla principal de ventanas con un destino y dos fuentes de entrada
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildOperandWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        // Tables are built fresh each call; only the widgets in them are shared.
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("Destination: ");
        firstField.setText("");
        // Serves AND, OR and XOR directly and ADD, SUB, MUL, DIV and XPY through
        // showOperandWindow; only XPY gets the x and y source labels.
        if (placedTool.equals(SubObj.XPY)) {
            sourceLabel.setText("Source x: ");
        } else {
            sourceLabel.setText("Source A: ");
        }
        sourceField.setText("");
        if (placedTool.equals(SubObj.XPY)) {
            secondSourceLabel.setText("Source y: ");
        } else {
            secondSourceLabel.setText("Source B: ");
        }
        secondSourceField.setText("");
        constantLabel.setText("Constant: ");
        constantField.setText("");

        // Destination is operand 1, Source A operand 2, Source B operand 3 or constant A, matching
        // hasRequiredOperands for these tools.
        if (hasValue) {
            firstField.setText(LandSpace.op1Label);
            sourceField.setText(LandSpace.op2Label);
            // When useConstant1 is set the constant replaces Source B, so secondSourceField
            // stays empty.
            if (LandSpace.useConstant1) {
                constantField.setText(String.valueOf(LandSpace.constantA));
            } else {
                secondSourceField.setText(LandSpace.op3Label);
            }
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        tableExit.add(closeButton).expandX().right().pad(0, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(secondSourceLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(secondSourceField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(secondSourceButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(secondSourceButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        tableContent.add(constantImage).right();
        tableContent.row();
        tableContent.add(constantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleAA);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();


        dialogWindow.pack();
        layoutWindow();
    }


    /**
     * Metodo para crear el dialogo principal en el cual se va a mostrar todas las ventanas
     */
    private void layoutWindow() {
        // Construimos la tabla principal para este dialogo (Agregamos la ventana principal)
        mainTable.clear();
        // Clearing first detaches the previous window, so only one edit window is on inputStage;
        // setFillParent and center place the new one in the middle of the 1920 by 1080 stage.
        mainTable.setFillParent(true);
        mainTable.center();
        // Some builders build into dialogWindow, the others into window.
        mainTable.add(dialogWindow != null ? dialogWindow : window);
        // Resetting dialogWindow lets the next builder that writes only window show its own window
        // instead of this one.
        dialogWindow = null;
        mainTable.pack();
    }


    /**
     * Metodo para construir la tabla principal de ventanas. En esta version se puede ingresar el defino de un unico parametro
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildSingleSourceWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("Destination: ");
        firstField.setText("");
        sourceLabel.setText("Source A: ");
        sourceField.setText("");

        // Used for NOT: Destination is operand 1 and Source A operand 2, with no constant.
        // hasRequiredOperands demands both, and the NOT check rejects type 8 in either and types
        // 0, 9 and 11 in the destination.
        if (hasValue) {
            firstField.setText(LandSpace.op1Label);
            sourceField.setText(LandSpace.op2Label);
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        tableExit.add(closeButton).expandX().right().pad(0, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(0, 0, 26f, 84f);
        tableBottom.pack();


        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleD);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(12f).padBottom(12f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();
        dialogWindow.pack();

        layoutWindow();
    }


    /**
     * Metodo para activar una ventana en pantalla
     */
    private void activate() {
        // Builds the message for errorType first, then hands input to overlayStage, so the edit
        // window underneath takes no clicks until the message's OK returns input to inputStage.
        showMessageDialog();
        Gdx.input.setInputProcessor(overlayStage);
        dialogActive = true;
        editing = true;
    }

    /**
     * Metodo que muestra la ventana de operandos
     *
     * @param tittle   Titulo principal del dialogo
     * @param isUpdate Si tiene valores inicializamos los componentes con estos
     */
    private void showOperandWindow(String tittle, boolean isUpdate) {
        buildOperandWindow(tittle, isUpdate);
    }

	/**
	 * Aliases of windowStyleG set in the constructor: smallWindowStyle for the unary math and JSR
	 * windows, constantWindowStyle for MOV, constantLengthWindowStyle for FLL and
	 * lengthWindowStyle for COP.
	 */
	private Window.WindowStyle smallWindowStyle;
	private Window.WindowStyle constantWindowStyle;
	private Window.WindowStyle constantLengthWindowStyle;
	private Window.WindowStyle lengthWindowStyle;

	/**
	 * Row widgets under the names the later builders use; each is one of the objects also reached
	 * through the constructor's other aliases.
	 */
	private Label firstOperandLabel;
	private TextField firstOperandField;
	private TextButton firstOperandLeftButton;
	private TextButton firstOperandRightButton;
	private Label secondOperandLabel;
	private TextField secondOperandField;
	private TextButton secondOperandLeftButton;
	private TextButton secondOperandRightButton;
	private Label thirdOperandLabel;
	private TextField thirdOperandField;
	private TextButton thirdOperandLeftButton;
	private TextButton thirdOperandRightButton;
	private Label fourthOperandLabel;
	private Label fifthOperandLabel;
	private Label sixthOperandLabel;
	private Label seventhOperandLabel;
	private Label eighthOperandLabel;
	private Label thirdConstantLabel;
	private Label fourthConstantLabel;

	// Message/warning labels
	private Label invalidConstantLabel, onlyIntLabel, onlyIntDintLabel, inputUnsupportedLabel, outputUnsupportedLabel, systemUnsupportedLabel, onlyBitFileLabel;
	private Label bitAssignedLabel, onlyInputLabel, onlyOutputLabel;

	// Constant fields
	private Label firstConstantLabel;
	/**
	 * firstConstantField is constantField2, thirdConstantField constantField3 and
	 * fourthConstantField constantField4; readConstantFields reads the constants through these
	 * names.
	 */
	private TextField firstConstantField;
	private TextField thirdConstantField;
	private TextField fourthConstantField;

	/**
	 * Four images sharing one texture, created in createArrowImages.
	 */
	private Image firstArrowImage;
	private Image secondArrowImage;
	private Image thirdArrowImage;
	private Image fourthArrowImage;

	private void showMessageDialog () {
		// A fresh style and Dialog are built per call, with an empty title; the modal flag keeps
		// touches on overlayStage inside the dialog while it is shown.
		Window.WindowStyle windowStyle = new Window.WindowStyle();
		windowStyle.titleFont = titleFont;
		windowStyle.titleFontColor = Color.b;

		dialog = new Dialog("", windowStyle);
		dialog.setModal(true);
		dialog.setMovable(false);
		dialog.setResizable(false);
		// Each call loads the background image into a new Texture.
		dialog.setBackground(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/backgroundMessageDialog.png")))));
		dialog.padTop(50).padBottom(50);

		// Each case adds one message label. A label has one parent, so adding it to this new
		// dialog takes it out of the previous one.
		switch (errorType) {
			case FLOAT_VALUE -> dialog.getContentTable().add(invalidConstantLabel);
			case ONLY_INT -> dialog.getContentTable().add(onlyIntLabel);
			case ONLY_INT_DINT -> dialog.getContentTable().add(onlyIntDintLabel);
			case NOT_INPUT -> dialog.getContentTable().add(inputUnsupportedLabel);
			case NOT_OUTPUT -> dialog.getContentTable().add(outputUnsupportedLabel);
			case NOT_A_INPUT -> dialog.getContentTable().add(analogInputUnsupportedLabel);
			case NOT_SYSTEM -> dialog.getContentTable().add(systemUnsupportedLabel);
			case ONLY_BIT_FILE -> dialog.getContentTable().add(onlyBitFileLabel);
			case LABEL_BIT_ASSIGNED -> dialog.getContentTable().add(bitAssignedLabel);
			case ONLY_INPUT -> dialog.getContentTable().add(onlyInputLabel);
			case ONLY_OUTPUT -> dialog.getContentTable().add(onlyOutputLabel);
			default -> {
			}
		}

		// button() registers dialogOkButton so scene2d's Dialog hides itself when it is clicked;
		// the button's own listener then clears editing and returns input to inputStage.
		dialog.button(dialogOkButton);
		dialog.pack();

		// Clearing rootTable removes whatever message it held before; the edit window stays on
		// inputStage under it.
		rootTable.clear();
		rootTable.setFillParent(true);
		rootTable.center();
		rootTable.add(dialog);
		rootTable.pack();
	}

	private void buildDestinationDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		// Used for ABS, SQR, ASN, ACS, ATN, COS, LN, LOG, SIN, TAN, NEG, DEG, RAD, TOD and FRD:
		// Destination is operand 1 and Source x operand 2, both required by hasRequiredOperands,
		// and the math check reads only operand 1's type.
		firstOperandLabel.setText("Destination: ");
		firstOperandField.setText("");
		secondOperandLabel.setText("Source x: ");
		secondOperandField.setText("");

		if (populateFields) {
			firstOperandField.setText(op1Label);
			secondOperandField.setText(op2Label);
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 26, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		// smallWindowStyle is windowStyleG through the constructor's alias.
		window = new Window(windowTitle, smallWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right().padTop(24);
		window.row();
		window.add(contentGroup).padTop(12).padBottom(12).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		window.pack();

		layoutWindow();
	}

	private void initComponents () {
		// All six calls run inside the constructor; loadSkin creates commentArea, which
		// resetFields and the comment window need before any builder runs.
		createLabels();
		createButtons();
		createArrowImages();
		createTextFields();
		createCloseButton();
		loadSkin();
	}

	private void buildSubroutineDialog (String windowTitle, boolean populateFields) {
		Table rowGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		// Used for JSR: the one field is constant A, shown as an int when editing (4.0 shows as
		// 4); OK clamps it to 1..16 and checks nothing else.
		firstConstantLabel.setText("Subroutine: ");
		firstConstantField.setText("");

		if (populateFields) {
			firstConstantField.setText(String.valueOf((int)constantA));
		} else {
			resetFields();
		}

		rowGroup.center();
		rowGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		rowGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstConstantLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		window = new Window(windowTitle, smallWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(rowGroup).expandX().right().padTop(24);
		window.row();
		window.add(contentGroup).padTop(98).padBottom(84).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right().padBottom(20);
		window.pack();

		layoutWindow();
	}

	private void createLabels () {
		// Operand and constant labels share one style; every builder overwrites their text before
		// showing them, so the initial strings are only defaults.
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.fontColor = Color.b;
		labelStyle.font = font;

		firstOperandLabel = new Label("Label A:", labelStyle);
		secondOperandLabel = new Label("Label B:", labelStyle);
		thirdOperandLabel = new Label("Label C:", labelStyle);
		fourthOperandLabel = new Label("Label D:", labelStyle);
		fifthOperandLabel = new Label("Label E:", labelStyle);
		sixthOperandLabel = new Label("Label F:", labelStyle);
		seventhOperandLabel = new Label("Label G:", labelStyle);
		eighthOperandLabel = new Label("Label H:", labelStyle);
		firstConstantLabel = new Label("Constant:", labelStyle);
		secondConstantLabel = new Label("Constant:", labelStyle);
		thirdConstantLabel = new Label("Constant:", labelStyle);
		fourthConstantLabel = new Label("Constant:", labelStyle);

		// A second style with the same colour and font, used for the message labels.
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.fontColor = Color.b;
		labelStyle2.font = font;

		invalidConstantLabel = new Label("Invalid value in constant", labelStyle2);
		// Alignment value 1 is scene2d's Align.center, so each message is centred in its cell.
		invalidConstantLabel.setAlignment(1);
		onlyIntLabel = new Label("DINT and REAL are not supported", labelStyle2);
		onlyIntLabel.setAlignment(1);
		onlyIntDintLabel = new Label("REAL is not supported", labelStyle2);
		onlyIntDintLabel.setAlignment(1);
		inputUnsupportedLabel = new Label("INPUT is not supported", labelStyle2);
		inputUnsupportedLabel.setAlignment(1);
		outputUnsupportedLabel = new Label("OUTPUT is not supported", labelStyle2);
		outputUnsupportedLabel.setAlignment(1);
		analogInputUnsupportedLabel = new Label("ANALOG INPUT is not supported", labelStyle2);
		analogInputUnsupportedLabel.setAlignment(1);
		systemUnsupportedLabel = new Label("SYSTEM is not supported", labelStyle2);
		systemUnsupportedLabel.setAlignment(1);
		onlyBitFileLabel = new Label("Only B file is supported", labelStyle2);
		onlyBitFileLabel.setAlignment(1);
		bitAssignedLabel = new Label("Reference Bit already assigned", labelStyle2);
		bitAssignedLabel.setAlignment(1);
		onlyInputLabel = new Label("Only INPUT file is supported", labelStyle2);
		onlyInputLabel.setAlignment(1);
		onlyOutputLabel = new Label("Only OUTPUT file is supported", labelStyle2);
		onlyOutputLabel.setAlignment(1);
	}

	private void buildLengthDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		// Used for COP: Source is operand 1, Destination operand 2, Length operand 3 or constant
		// A. The COP check clamps constant A to 1..50 and rejects type 11 in any address it reads.
		firstOperandLabel.setText("Source: ");
		firstOperandField.setText("");
		secondOperandLabel.setText("Destination: ");
		secondOperandField.setText("");
		thirdOperandLabel.setText("Length: ");
		thirdOperandField.setText("");
		firstConstantLabel.setText("Constant: ");
		firstConstantField.setText("");

		if (populateFields) {
			firstOperandField.setText(op1Label);
			secondOperandField.setText(op2Label);
			if (useConstant1) {
				firstConstantField.setText(String.valueOf(constantA));
			} else {
				thirdOperandField.setText(op3Label);
			}
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(thirdOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(thirdOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(thirdOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(thirdOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(firstArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(firstConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		// lengthWindowStyle is windowStyleG.
		window = new Window(windowTitle, lengthWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right();
		window.row();
		window.add(contentGroup).padTop(37).padBottom(37).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		window.pack();

		layoutWindow();
	}

	private void buildConstantLengthDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		// Used for FLL: Source is operand 1 or constant B, Destination operand 2, Length operand 3
		// or constant A. secondConstantLabel and secondConstantField are constantLabel2 and
		// constantField22, so the source constant reaches constantB through readConstantFields.
		firstOperandLabel.setText("Source: ");
		firstOperandField.setText("");
		secondConstantLabel.setText("Constant: ");
		secondConstantField.setText("");
		secondOperandLabel.setText("Destination: ");
		secondOperandField.setText("");
		thirdOperandLabel.setText("Length: ");
		thirdOperandField.setText("");
		firstConstantLabel.setText("Constant: ");
		firstConstantField.setText("");

		// When editing, each pair fills only the side its useConstant flag names; the FLL check
		// later clamps constant A to 1..130.
		if (populateFields) {
			if (useConstant2) {
				secondConstantField.setText(String.valueOf(constantB));
			} else {
				firstOperandField.setText(op1Label);
			}
			secondOperandField.setText(op2Label);
			if (useConstant1) {
				firstConstantField.setText(String.valueOf(constantA));
			} else {
				thirdOperandField.setText(op3Label);
			}
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		// secondArrowImage is divider2, placed above the source constant row; firstArrowImage
		// marks the length constant further down.
		copyFieldGroup.add(secondArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(secondConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(secondConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(thirdOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(thirdOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(thirdOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(thirdOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(firstArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(firstConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		// constantLengthWindowStyle is windowStyleG.
		window = new Window(windowTitle, constantLengthWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right();
		window.row();
		window.add(contentGroup).padTop(76).padBottom(76).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		window.pack();

		layoutWindow();
	}

	// Stores the constant fields and the comment in the shared values; false if any constant is not a number
	private boolean readConstantFields () {
		// Parses each non-empty constant field with Float.parseFloat, so "12", "-3.5" and "1e3"
		// (1000) pass while "-" or "1.2.3" throw and set valid to false. An empty field leaves its
		// constant unchanged, and after a failed parse the remaining fields are still read and
		// stored.
		boolean valid = true;

		String str1 = firstConstantField.getText().toString();
		if (str1.length() > 0) {
			try {
				constantA = Float.parseFloat(str1);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		String str2 = secondConstantField.getText().toString();
		if (str2.length() > 0) {
			try {
				constantB = Float.parseFloat(str2);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		String str3 = thirdConstantField.getText().toString();
		if (str3.length() > 0) {
			try {
				constantC = Float.parseFloat(str3);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		String str4 = fourthConstantField.getText().toString();
		if (str4.length() > 0) {
			try {
				constantD = Float.parseFloat(str4);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		// The comment text is copied on every call, whichever tool is placed, and also when a
		// constant failed to parse.
		pendingComment = commentArea.getText().toString();
		return valid;
	}

	private void createArrowImages () {
		// One texture backs all four images; each Image gets its own drawable and region so it can
		// sit in a different table.
		Texture arrowTexture = new Texture(Gdx.files.internal("ui/addEdit/constantArrows.png"));

		firstArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(arrowTexture)));
		secondArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(arrowTexture)));
		thirdArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(arrowTexture)));
		fourthArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(arrowTexture)));
	}

	private void buildConstantDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		// Used for MOV: Source is operand 1 or constant A, Destination operand 2. The MOV check
		// then looks only at operand 2's type.
		firstOperandLabel.setText("Source: ");
		firstOperandField.setText("");
		firstConstantLabel.setText("Constant: ");
		firstConstantField.setText("");
		secondOperandLabel.setText("Destination: ");
		secondOperandField.setText("");

		if (populateFields) {
			if (useConstant1) {
				firstConstantField.setText(String.valueOf(constantA));
			} else {
				firstOperandField.setText(op1Label);
			}
			secondOperandField.setText(op2Label);
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(firstArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(firstConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		// constantWindowStyle is windowStyleG.
		window = new Window(windowTitle, constantWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right();
		window.row();
		window.add(contentGroup).padTop(43).padBottom(43).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		window.pack();

		layoutWindow();
	}


	private void createButtons(){
		// Style for the ADD/UPDATE and FILE/TAG buttons, using font; each style loads its own up
		// and down textures.
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = font;
		style.fontColor = Color.b;
		style.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton.png"))));
		style.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton_down.png"))));

		// Differs from the first style only in using okFont; it serves the message dialog's OK
		// button.
		TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle();
		style2.font = okFont;
		style2.fontColor = Color.b;
		style2.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton.png"))));
		style2.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton_down.png"))));
		dialogOkButton = new TextButton("OK",style2);
		dialogOkButton.setTransform(true);
		dialogOkButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				// Clears editing so isShown returns false, and sends input back to the edit
				// window's stage after the message closes.
				editing = false;
				Gdx.input.setInputProcessor(inputStage);

			}
		});


		// Its text is set to ADD or UPDATE by openInstructionDialog each time a window opens.
		okButton = new TextButton("ADD",style);
		okButton.setTransform(true);
		okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				// Operands are checked first, and only a complete set reaches parsing; a missing
				// operand ends the click with no message and no state change beyond the
				// useConstant flags.
				if(hasRequiredOperands()){
					// readConstantFields stores constantA to constantD, which the range clamps
					// below then adjust in place.
					if(readConstantFields()){

						// Cleared on each accepted parse, so only the COMMENT case leaves it set.
						commentPending = false;

						boolean okValidation = false;

						// Checks the operand file types of the selected instruction; an invalid one shows the error dialog
						switch(placedTool){
						case COMMENT:
							commentPending = true;
							okValidation = true;
							break;
						case ADD:
						case SUB:
						case MUL:
						case DIV:
						case XPY:
						case SIN:
						case COS:
						case TAN:
						case LN:
						case LOG:
						case SQR:
						case ABS:
						case ASN:
						case ACS:
						case ATN:
						case RAD:
						case DEG:
						case NEG:
						case TOD:
						case FRD:
							// For the math tools only operand 1 is checked: type 0 gives
							// NOT_INPUT, 11 NOT_SYSTEM and 9 NOT_A_INPUT. Operand 1 has one type,
							// so at most one flag drops and the nesting order only picks the
							// message.
							boolean conditionA_MATH = true;
							boolean conditionB_MATH = true;
							boolean conditionC_MATH = true;

							if(op1File == 0){
								conditionC_MATH = false;
							}else if(op1File == 9){
								conditionB_MATH = false;
							}else if(op1File == 11){
								conditionA_MATH = false;
							}

							if(conditionC_MATH){
								if(conditionA_MATH){
									if(conditionB_MATH){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// INC, DEC and CLR check operand 2, the only address their window shows,
						// with the same three rejections as the math tools.
						case INC:
						case DEC:
						case CLR:
							boolean conditionA_INC = true;
							boolean conditionB_INC = true;
							boolean conditionC_INC = true;

							if(op2File == 0){
								conditionC_INC = false;
							}else if(op2File == 9){
								conditionB_INC = false;
							}else if(op2File == 11){
								conditionA_INC = false;
							}

							if(conditionC_INC){
								if(conditionA_INC){
									if(conditionB_INC){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// Operand 1 drops one flag as above, and type 8 in operands 1, 2 or 3
						// drops D. D is tested first, so with operand 1 of type 0 and operand 2 of
						// type 8 the message is ONLY_INT_DINT rather than NOT_INPUT.
						case AND:
						case OR:
						case XOR:
							boolean conditionA_LOG = true;
							boolean conditionB_LOG = true;
							boolean conditionC_LOG = true;
							boolean conditionD_LOG = true;

							if(op1File == 0){
								conditionC_LOG = false;
							}else if(op1File == 8){
								conditionD_LOG = false;
							}else if(op1File == 9){
								conditionB_LOG = false;
							}else if(op1File == 11){
								conditionA_LOG = false;
							}

							if(op2File == 8){
								conditionD_LOG = false;
							}
							if(op3File == 8){
								conditionD_LOG = false;
							}

							if(conditionD_LOG){
								if(conditionC_LOG){
									if(conditionA_LOG){
										if(conditionB_LOG){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}
							break;
						// Same rules as the logic tools, applied to operands 1 and 2, the two rows
						// of the NOT window.
						case NOT:
							boolean conditionA_NOT = true;
							boolean conditionB_NOT = true;
							boolean conditionC_NOT = true;
							boolean conditionD_NOT = true;

							if(op1File == 0){
								conditionC_NOT = false;
							}else if(op1File == 8){
								conditionD_NOT = false;
							}else if(op1File == 9){
								conditionB_NOT = false;
							}else if(op1File == 11){
								conditionA_NOT = false;
							}

							if(op2File == 8){
								conditionD_NOT = false;
							}

							if(conditionD_NOT){
								if(conditionC_NOT){
									if(conditionA_NOT){
										if(conditionB_NOT){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}

							break;
						// MOV checks operand 2, its destination; operand 1 may be any type or a
						// constant.
						case MOV:
							boolean conditionA_MOV = true;
							boolean conditionB_MOV = true;
							boolean conditionC_MOV = true;

							if(op2File == 0){
								conditionC_MOV = false;
							}else if(op2File == 9){
								conditionB_MOV = false;
							}else if(op2File == 11){
								conditionA_MOV = false;
							}

							if(conditionC_MOV){
								if(conditionA_MOV){
									if(conditionB_MOV){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}
							break;
						// IIM accepts only type 0 in operand 1. The mask then passes if it is a
						// constant or an address whose type is neither 7 nor 8, so a type-7 mask
						// address yields ONLY_INT.
						case IIM:
							if(op1File == 0){
								if(useConstant1 || (op2File != 7 && op2File != 8)){
									okValidation = true;
								}else{
									errorType = ValidationError.ONLY_INT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INPUT;
								okValidation = false;
								activate();
							}
							break;
						// Mirror of IIM for type 1 in operand 1, failing with ONLY_OUTPUT for any
						// other type.
						case IOM:
							if(op1File == 1){
								if(useConstant1 || (op2File != 7 && op2File != 8)){
									okValidation = true;
								}else{
									errorType = ValidationError.ONLY_INT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_OUTPUT;
								okValidation = false;
								activate();
							}
							break;
						// conditionA drops for type 11 in the source, the destination, or a length
						// given as an address, and NOT_SYSTEM is reported before NOT_INPUT and
						// NOT_A_INPUT, which come from the destination's type 0 and 9.
						case COP:
							boolean conditionA = op1File == 11 ? false : true;
							boolean conditionB = true;
							boolean conditionC = true;
							if(op2File == 0){
								conditionC = false;
							}else if(op2File == 9){
								conditionB = false;
							}else if(op2File == 11){
								conditionA = false;
							}

							if(!useConstant1 && op3File == 11){
								conditionA = false;
							}

							// The clamp runs before the type checks, so constantA is adjusted even
							// when the checks fail: a length of 75 becomes 50 and 0 becomes 1.
							if(constantA > 50){
								constantA = 50;
							}else if(constantA < 1){
								constantA = 1;
							}
							if(conditionA){
								if(conditionC){
									if(conditionB){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_SYSTEM;
								okValidation = false;
								activate();
							}
							break;
						case FLL:
							// The ternary binds last, so this reads (!useConstant2 && A == 11) ?
							// false : true. Type 11 in A is allowed when B is in constant mode.
							boolean conditionA_FLL = !useConstant2 && op1File == 11 ? false : true;
							boolean conditionB_FLL = true;
							boolean conditionC_FLL = true;
							// As in COP, types 0 and 9 in the destination drop C and B, and type
							// 11 there drops A.
							if(op2File == 0){
								conditionC_FLL = false;
							}else if(op2File == 9){
								conditionB_FLL = false;
							}else if(op2File == 11){
								conditionA_FLL = false;
							}

							if(!useConstant1 && op3File == 11){
								conditionA_FLL = false;
							}

							// The FLL length in constant A is held to 1..130, so 200 becomes 130
							// and -4 becomes 1.
							if(constantA > 130){
								constantA = 130;
							}else if(constantA < 1){
								constantA = 1;
							}
							if(conditionA_FLL){
								if(conditionC_FLL){
									if(conditionB_FLL){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_SYSTEM;
								okValidation = false;
								activate();
							}
							break;
						// MVM checks operand 1, the destination, then the mask: NOT_INPUT for type
						// 0, ONLY_INT_DINT for type 8 in operand 3, NOT_SYSTEM for 11, then
						// NOT_A_INPUT for 9.
						case MVM:
							boolean conditionMVMA = true;
							boolean conditionMVMB = true;
							boolean conditionMVMC = true;
							boolean conditionMVMD = true;

							if(op1File == 0){
								conditionMVMB = false;
							}else if(op1File == 9){
								conditionMVMD = false;
							}else if(op1File == 11){
								conditionMVMC = false;
							}


							if(op3File == 8 ){
								conditionMVMA = false;
							}else{
								conditionMVMA = true;
							}

							if(conditionMVMB){

								if(conditionMVMA){
									if(conditionMVMC){
										if(conditionMVMD){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.ONLY_INT_DINT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// JMP needs its reference bit in type 2 and fails with ONLY_BIT_FILE
						// otherwise; it does not check whether the bit is assigned.
						case JMP:
							if(op2File == 2){
								okValidation = true;
							}else{
								okValidation = false;
								errorType = ValidationError.ONLY_BIT_FILE;
								activate();
							}	
							break;
						case LBL:
							if(op2File == 2){
								// A label bit may be claimed once. The first successful LBL marks
								// it assigned in ladderData.binaries, and any later LBL on the same
								// file and element is rejected with LABEL_BIT_ASSIGNED.
								if(ladderData.binaries.isAssigned(op2Word, op2Index)){
									errorType = ValidationError.LABEL_BIT_ASSIGNED;
									okValidation = false;
									activate();
								}else{
									ladderData.binaries.setUsed(op2Word, op2Index, true);
									okValidation = true;
								}
							}else{
								okValidation = false;
								errorType = ValidationError.ONLY_BIT_FILE;
								activate();
							}
							break;
						// SCP checks only operand 6, the output row, in the order NOT_INPUT (0),
						// NOT_A_INPUT (9), NOT_SYSTEM (11).
						case SCP:
							boolean conditionA_SCP = true;
							boolean conditionB_SCP = true;
							boolean conditionC_SCP = true;
							if(op6File == 0){
								conditionC_SCP = false;
							}else if(op6File == 9){
								conditionB_SCP = false;
							}else if(op6File == 11){
								conditionA_SCP = false;
							}

							if(conditionC_SCP){
								if(conditionB_SCP){
									if(conditionA_SCP){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_A_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// Types 7 and 8 in operands 1 to 3 drop A, 11 in operand 1 or 3 drops B, 1
						// in operand 1 drops C, 9 in operand 3 drops E and 0 in operand 1 or 3
						// drops D. Messages follow the nesting: NOT_INPUT, ONLY_INT, NOT_SYSTEM,
						// NOT_A_INPUT, then NOT_OUTPUT.
						case SQO:
							boolean conditionA_SQO = true;
							boolean conditionB_SQO = true;
							boolean conditionC_SQO = true;
							boolean conditionD_SQO = true;
							boolean conditionE_SQO = true;

							if(op1File == 7 || op1File == 8){
								conditionA_SQO = false;
							}else if(op1File == 11){
								conditionB_SQO = false;
							}else if(op1File == 1){
								conditionC_SQO = false;
							}else if(op1File == 0){
								conditionD_SQO = false;
							}

							if(op2File == 7 || op2File == 8){
								conditionA_SQO = false;
							}

							if(op3File == 7 || op3File == 8){
								conditionA_SQO = false;
							}else if(op3File == 11){
								conditionB_SQO = false;
							}else if(op3File == 9){
								conditionE_SQO = false;
							}else if(op3File == 0){
								conditionD_SQO = false;
							}

							// The R file value in constant B is held to 0..29, so 30 or more
							// becomes 29 and a negative value 0.
							if(constantB >= 30){
								constantB = 29;
							}else if(constantB < 0){
								constantB = 0;
							}

							// Length in constant C is capped at 130; a negative length becomes 1
							// while 0 is kept as 0.
							if(constantC > 130){
								constantC = 130;
							}else if(constantC < 0){
								constantC = 1;
							}

							if(conditionD_SQO){
								if(conditionA_SQO){
									if(conditionB_SQO){
										if(conditionE_SQO){
											if(conditionC_SQO){
												okValidation = true;
											}else{
												errorType = ValidationError.NOT_OUTPUT;
												okValidation = false;
												activate();
											}
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.ONLY_INT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// JSR has no operand check; only its subroutine number is clamped to
						// 1..16, so 20 becomes 16 and 0 becomes 1, and the result always passes.
						case JSR:
							if(constantA > 16){
								constantA = 16;
								okValidation = true;
							}else if(constantA < 1){
								constantA = 1;
								okValidation = true;
							}else{
								okValidation = true;
							}
							break;
						// The counter file number in constant A is held to 0..29. Values are
						// floats, so 12.7 passes unchanged here and is shown as 12 when the window
						// reopens.
						case CTU:
							if(constantA >= 30){
								constantA = 29;
								okValidation = true;
							}else if(constantA < 0){
								constantA = 0;
								okValidation = true;
							}else{
								okValidation = true;
							}

							break;
						// CTUD uses the same 0..29 range for its file number as CTU.
						case CTUD:
							if(constantA >= 30){
								constantA = 29;
								okValidation = true;
							}else if(constantA < 0){
								constantA = 0;
								okValidation = true;
							}else{
								okValidation = true;
							}

							break;
						// Timer file number held to 0..49: 50 becomes 49 and -1 becomes 0.
						case TP:
						case TON:
						case TOF:
						case RTO:
							if(constantA >= 50){
								constantA = 49;
								okValidation = true;
							}else if(constantA < 0){
								constantA = 0;
								okValidation = true;
							}else{
								okValidation = true;
							}

							break;
						// R file (constant A) is held to 0..29, the Source Bit constant (B) to
						// 0..1 and Length (C) to at least 2, before operand 1 is checked; a length
						// of 1 becomes 2.
						case BSL:
						case BSR:
							if(constantA >= 30){
								constantA = 29;
							}else if(constantA < 0){
								constantA = 0;
							}
							if(constantB > 1){
								constantB = 1;
							}else if(constantB < 0){
								constantB = 0;
							}
							if(constantC < 2){
								constantC = 2;
							}

							boolean conditionA_BS= true;
							boolean conditionB_BS= true;
							boolean conditionC_BS= true;
							boolean conditionD_BS= true;

							// Only one branch can match operand 1; each leaves exactly one flag
							// false, and a type not listed leaves all four true.
							if(op1File == 0){
								conditionA_BS = true;
								conditionB_BS = true;
								conditionC_BS = false;
								conditionD_BS = true;
							}else if(op1File == 8){
								conditionA_BS = true;
								conditionB_BS = true;
								conditionC_BS = true;
								conditionD_BS = false;
							}else if(op1File == 9){
								conditionA_BS = true;
								conditionB_BS = false;
								conditionC_BS = true;
								conditionD_BS = true;
							}else if(op1File == 11){
								conditionA_BS = false;
								conditionB_BS = true;
								conditionC_BS = true;
								conditionD_BS = true;
							}

							if(conditionD_BS){
								if(conditionC_BS){
									if(conditionA_BS){
										if(conditionB_BS){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}

							break;
						// R file held to 0..29 and rotate count to 1..32, so a count of 40 becomes
						// 32 and 0 becomes 1; operand 1 is then checked like BSL.
						case ROL:
						case ROR:
							if(constantA >= 30){
								constantA = 29;
							}else if(constantA < 0){
								constantA = 0;
							}
							if(constantB > 32){
								constantB = 32;
							}else if(constantB < 1){
								constantB = 1;
							}
							boolean conditionA_RO= true;
							boolean conditionB_RO= true;
							boolean conditionC_RO= true;
							boolean conditionD_RO= true;

							if(op1File == 0){
								conditionA_RO = true;
								conditionB_RO = true;
								conditionC_RO = false;
								conditionD_RO = true;
							}else if(op1File == 8){
								conditionA_RO = true;
								conditionB_RO = true;
								conditionC_RO = true;
								conditionD_RO = false;
							}else if(op1File == 9){
								conditionA_RO = true;
								conditionB_RO = false;
								conditionC_RO = true;
								conditionD_RO = true;
							}else if(op1File == 11){
								conditionA_RO = false;
								conditionB_RO = true;
								conditionC_RO = true;
								conditionD_RO = true;
							}

							if(conditionD_RO){
								if(conditionC_RO){
									if(conditionA_RO){
										if(conditionB_RO){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}


							break;
						// SQC reports only ONLY_INT_DINT (type 8 in any of operands 1 to 3) and
						// NOT_SYSTEM (type 11 in operand 1), in that order, after the same clamps
						// as SQO.
						case SQC:
							boolean conditionA_SQC = true;
							boolean conditionB_SQC = true;

							if(op1File == 8){
								conditionB_SQC = false;
							}else if(op1File == 11){
								conditionA_SQC = false;
							}
							if(op2File == 8){
								conditionB_SQC = false;
							}
							if(op3File == 8){
								conditionB_SQC = false;
							}

							if(constantB >= 30){
								constantB = 29;
							}else if(constantB < 0){
								constantB = 0;
							}
							if(constantC > 130){
								constantC = 130;
							}else if(constantC < 0){
								constantC = 1;
							}

							if(conditionB_SQC){
								if(conditionA_SQC){
									okValidation = true;
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}
							break;
						// SQL clamps like SQO and checks only operand 1, reporting NOT_SYSTEM
						// (11), NOT_INPUT (0), then NOT_A_INPUT (9).
						case SQL:
							if(constantB >= 30){
								constantB = 29;
							}else if(constantB < 0){
								constantB = 0;
							}
							if(constantC > 130){
								constantC = 130;
							}else if(constantC < 0){
								constantC = 1;
							}
							boolean conditionA_SQ= true;
							boolean conditionB_SQ= true;
							boolean conditionC_SQ= true;

							if(op1File == 0){
								conditionA_SQ = true;
								conditionB_SQ = true;
								conditionC_SQ = false;
							}else if(op1File == 9){
								conditionA_SQ = true;
								conditionB_SQ = false;
								conditionC_SQ = true;
							}else if(op1File == 11){
								conditionA_SQ = false;
								conditionB_SQ = true;
								conditionC_SQ = true;
							}

							if(conditionA_SQ){
								if(conditionC_SQ){
									if(conditionB_SQ){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_SYSTEM;
								okValidation = false;
								activate();
							}



							break;
						// Type 8 in the source, or in the mask or compare address when no constant
						// replaces it, gives ONLY_INT_DINT. Each ternary reads as (!useConstant &&
						// type == 8) ? false : true.
						case MEQ:

							boolean okA = op2File == 8 ? false : true;
							boolean okB = !useConstant1 && op3File == 8 ? false : true;
							boolean okC = !useConstant2 && op4File == 8 ? false : true;

							if(okA && okB && okC)
								okValidation = true;
							else {
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}

							break;
						// SCL checks only operand 4, its output, in the order NOT_INPUT (0),
						// NOT_A_INPUT (9), NOT_SYSTEM (11).
						case SCL:

							boolean conA = true;
							boolean conB = true;
							boolean conC = true;
							if(op4File == 0){
								conC = false;
							}else if(op4File == 9){
								conB = false;
							}else if(op4File == 11){
								conA = false;
							}

							if(conC){
								if(conB){
									if(conA){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_A_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}
							break;


						// Tools without a case, such as the comparisons, LIM, REF and TND, pass
						// once their operands are present.
						default:
							okValidation = true;
							break;
						}

						// Every failing branch has already called activate. A pass ends an edit by
						// setting editAction back to IDLE, sets unhighlightPending and clears
						// blockDialogPending for the code that reads those LandSpace flags.
						if(okValidation){
							if(editAction.equals(EditAction.POST_EDIT))
								editAction = EditAction.IDLE;
							unhighlightPending = true;
							blockDialogPending = false;
						}
					}else{
						// Reached when every operand was present but a constant failed to parse.
						errorType = ValidationError.FLOAT_VALUE;
						activate();
					}
				}
			}
		});


		// Each FILE/TAG pair follows one pattern: configureOperandTypes, then the slot's swapState
		// with true, then selectedSlot, then showFileSelector or showTagSelector. restore later
		// calls the same swapState with false for the slot it writes.
		button1a = new TextButton("FILE",style);
		button1a.setTransform(true);
		button1a.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateA(true);
				selectedSlot = Slot.A;
				showFileSelector = true;
			}
		});

		button1b = new TextButton("TAG",style);
		button1b.setTransform(true);
		button1b.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateA(true);
				selectedSlot = Slot.A;
				showTagSelector = true;
			}
		});

		// Row B pair, placed next to maskField in every window that shows a second operand.
		button2a = new TextButton("FILE",style);
		button2a.setTransform(true);
		button2a.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateB(true);
				selectedSlot = Slot.B;
				showFileSelector = true;
			}
		});

		button2b = new TextButton("TAG",style);
		button2b.setTransform(true);
		button2b.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateB(true);
				selectedSlot = Slot.B;
				showTagSelector = true;
			}
		});

		// Row C pair, placed next to field3.
		button3a = new TextButton("FILE",style);
		button3a.setTransform(true);
		button3a.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateC(true);
				selectedSlot = Slot.C;
				showFileSelector = true;
			}
		});

		button3b = new TextButton("TAG",style);
		button3b.setTransform(true);
		button3b.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateC(true);
				selectedSlot = Slot.C;
				showTagSelector = true;
			}
		});

		// Row D pair for compareField, shown in the MEQ, LIM, SCL and SCP windows.
		button4a = new TextButton("FILE",style);
		button4a.setTransform(true);
		button4a.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateD(true);
				selectedSlot = Slot.D;
				showFileSelector = true;
			}
		});

		button4b = new TextButton("TAG",style);
		button4b.setTransform(true);
		button4b.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateD(true);
				selectedSlot = Slot.D;
				showTagSelector = true;
			}
		});

		// Row E pair for auxRow1Field, the Output Max row of SCP.
		auxRow1Button1 = new TextButton("FILE",style);
		auxRow1Button1.setTransform(true);
		auxRow1Button1.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateE(true);
				selectedSlot = Slot.E;
				showFileSelector = true;
			}
		});

		auxRow1Button2 = new TextButton("TAG",style);
		auxRow1Button2.setTransform(true);
		auxRow1Button2.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateE(true);
				selectedSlot = Slot.E;
				showTagSelector = true;
			}
		});


		// Row F pair for auxRow2Field, the Output row of SCP.
		auxRow2Button1 = new TextButton("FILE",style);
		auxRow2Button1.setTransform(true);
		auxRow2Button1.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateF(true);
				selectedSlot = Slot.F;
				showFileSelector = true;
			}
		});

		auxRow2Button2 = new TextButton("TAG",style);
		auxRow2Button2.setTransform(true);
		auxRow2Button2.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateF(true);
				selectedSlot = Slot.F;
				showTagSelector = true;
			}
		});

		// Rows G and H follow the same pattern with Slot.G and Slot.H, writing auxRow3Field and
		// auxRow4Field through restore.
		auxRow3Button1 = new TextButton("FILE",style);
		auxRow3Button1.setTransform(true);
		auxRow3Button1.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateG(true);
				selectedSlot = Slot.G;
				showFileSelector = true;
			}
		});

		auxRow3Button2 = new TextButton("TAG",style);
		auxRow3Button2.setTransform(true);
		auxRow3Button2.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateG(true);
				selectedSlot = Slot.G;
				showTagSelector = true;
			}
		});

		auxRow4Button1 = new TextButton("FILE",style);
		auxRow4Button1.setTransform(true);
		auxRow4Button1.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateH(true);
				selectedSlot = Slot.H;
				showFileSelector = true;
			}
		});

		auxRow4Button2 = new TextButton("TAG",style);
		auxRow4Button2.setTransform(true);
		auxRow4Button2.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateH(true);
				selectedSlot = Slot.H;
				showTagSelector = true;
			}
		});
		


	}

    /**
     * Window for SCL: Input is operand 1, Rate operand 2 or constant A, Offset operand 3 or
     * constant B, Output operand 4. hasRequiredOperands checks the same pairs, and the SCL type
     * check reads only op4File.
     */
    private void buildRateWindow(String wanted_mode, boolean first_edit) {

        Table oTable = new Table();

        Table contentTable = new Table();
        Table scrollTable = new Table();
        Table okTable = new Table();


        dnLabel.setText("Input: ");
        dnField.setText("");
        label2.setText("Rate: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");
        label3.setText("Offset: ");
        field3.setText("");
        constantLabel2.setText("Constant: ");
        constantField22.setText("");
        compareLabel.setText("Output: ");
        compareField.setText("");


        // When editing, fills each of the rate and offset pairs from the side its useConstant flag
        // picks, and restores the input and output addresses in every case.
        if (first_edit) {

            dnField.setText(op1Label);

            if (useConstant1) {
                constantField2.setText(String.valueOf(constantA));
            } else {
                maskField.setText(op2Label);
            }
            if (useConstant2) {
                constantField22.setText(String.valueOf(constantB));
            } else {
                field3.setText(op3Label);
            }

            compareField.setText(op4Label);

        } else {
            resetFields();
        }

        oTable.center();
        oTable.add(closeButton).expandX().right().pad(0f, 0f, 0f, 16f);
        oTable.pack();

        contentTable.center();


        contentTable.add(dnLabel).pad(20f, 40f, 20f, 10f).right();
        contentTable.add(dnField).pad(20f, 10f, 20f, 40f).width(250);
        contentTable.add(button1a).pad(20f, 10f, 20f, 40f);
        contentTable.add(button1b).pad(20f, 10f, 20f, 40f);
        contentTable.row();

        contentTable.add(label2).pad(20f, 40f, 0f, 10f).right();
        contentTable.add(maskField).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(button2a).pad(20f, 10f, 0f, 40f);
        contentTable.add(button2b).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        // divider1 marks constantField2 as the rate's alternative; divider2 below does the same
        // for the offset.
        contentTable.add(divider1).right();
        contentTable.row();

        contentTable.add(constantLabel).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField2).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.add(label3).pad(20f, 40f, 0f, 10f).right();
        contentTable.add(field3).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(button3a).pad(20f, 10f, 0f, 40f);
        contentTable.add(button3b).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        contentTable.add(divider2).right();
        contentTable.row();

        contentTable.add(constantLabel2).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField22).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.add(compareLabel).pad(20f, 40f, 20f, 10f).right();  //Output
        contentTable.add(compareField).pad(20f, 10f, 20f, 40f).width(250);
        contentTable.add(button4a).pad(20f, 10f, 20f, 40f);
        contentTable.add(button4b).pad(20f, 10f, 20f, 40f);
        contentTable.row();

        contentTable.left();

        contentTable.setTransform(true);

        okTable.center();
        okTable.add(okButton).pad(0f, 0f, 0f, 84f);
        okTable.pack();

        scrollPane = new ScrollPane(contentTable, scrollPaneStyle);
        scrollPane.setTransform(false);

        scrollPane.pack();


        scrollPane.setTouchable(Touchable.enabled);

        scrollTable = new Table();
        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();


        // fWindowStyle is windowStyleF, shared with the SCP, SQC and SQO windows.
        window = new Window(wanted_mode, fWindowStyle);

        window.setMovable(false);

        window.getTitleTable().padLeft(40f).padTop(128f);
        window.center();


        window.add(oTable).expandX().right();
        window.row();

        window.add(scrollTable).padTop(50f).padBottom(50f).padLeft(20f).padRight(20f);
        window.row();

        window.add(okTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    /**
     * Window for MVM: Destination is operand 1, Source operand 2 or constant B, Mask operand 3 or
     * constant A. The source's constant row uses divider2 and constantField22 and sits above the
     * mask rows, so screen order differs from constant order.
     */
    private void buildMoveWindow(String wanted_mode, boolean first_edit) {

        Table oTable = new Table();

        Table contentTable = new Table();
        Table scrollTable = new Table();
        Table okTable = new Table();


        dnLabel.setText("Destination: ");
        dnField.setText("");
        label2.setText("Source: ");
        maskField.setText("");
        constantLabel2.setText("Constant: ");
        constantField22.setText("");
        label3.setText("Mask: ");
        field3.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");


        // useConstant2 picks the source side and useConstant1 the mask side, matching how
        // hasRequiredOperands sets them for MVM.
        if (first_edit) {

            dnField.setText(op1Label);

            if (useConstant2) {
                constantField22.setText(String.valueOf(constantB));
            } else {
                maskField.setText(op2Label);
            }
            if (useConstant1) {
                constantField2.setText(String.valueOf(constantA));
            } else {
                field3.setText(op3Label);
            }


        } else {
            resetFields();
        }

        oTable.center();
        oTable.add(closeButton).expandX().right().pad(0f, 0f, 0f, 16f);
        oTable.pack();

        contentTable.center();


        contentTable.add(dnLabel).pad(20f, 40f, 20f, 10f).right();
        contentTable.add(dnField).pad(20f, 10f, 20f, 40f).width(250);
        contentTable.add(button1a).pad(20f, 10f, 20f, 40f);
        contentTable.add(button1b).pad(20f, 10f, 20f, 40f);
        contentTable.row();

        contentTable.add(label2).pad(20f, 40f, 0f, 10f).right();
        contentTable.add(maskField).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(button2a).pad(20f, 10f, 0f, 40f);
        contentTable.add(button2b).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        contentTable.add(divider2).right();
        contentTable.row();

        contentTable.add(constantLabel2).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField22).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.add(label3).pad(20f, 40f, 0f, 10f).right();
        contentTable.add(field3).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(button3a).pad(20f, 10f, 0f, 40f);
        contentTable.add(button3b).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        contentTable.add(divider1).right();
        contentTable.row();

        contentTable.add(constantLabel).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField2).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.left();

        contentTable.setTransform(true);

        okTable.center();
        okTable.add(okButton).pad(0f, 0f, 0f, 84f);
        okTable.pack();

        scrollPane = new ScrollPane(contentTable, scrollPaneStyle);
        scrollPane.setTransform(false);

        scrollPane.pack();


        scrollPane.setTouchable(Touchable.enabled);

        scrollTable = new Table();
        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();


        window = new Window(wanted_mode, aWindowStyle);

        window.setMovable(false);

        window.getTitleTable().padLeft(40f).padTop(128f);
        window.center();


        window.add(oTable).expandX().right();
        window.row();

        // The larger vertical pad than the other five-row windows is layout only; the rows match
        // those of buildRateWindow minus the output.
        window.add(scrollTable).padTop(76f).padBottom(76f).padLeft(20f).padRight(20f);
        window.row();

        window.add(okTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    /**
     * Window for SCP with six addresses: Input (1), Input Min (2 or constant A), Input Max (3 or
     * B), Output Min (4 or C), Output Max (5 or D) and Output (6). Each constant row follows its
     * address row under its own arrow image.
     */
    private void buildScaleWindow(String wanted_mode, boolean first_edit) {

        Table oTable = new Table();

        Table contentTable = new Table();
        Table scrollTable = new Table();
        Table okTable = new Table();


        dnLabel.setText("Input: ");
        dnField.setText("");
        label2.setText("Input Min: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");
        label3.setText("Input Max: ");
        field3.setText("");
        constantLabel2.setText("Constant: ");
        constantField22.setText("");
        compareLabel.setText("Output Min: ");
        compareField.setText("");
        constantLabel3.setText("Constant: ");
        constantField3.setText("");
        auxRow1Label.setText("Output Max: ");
        auxRow1Field.setText("");
        constantLabel4.setText("Constant: ");
        constantField4.setText("");
        auxRow2Label.setText("Output: ");
        auxRow2Field.setText("");


        // Each min/max pair is filled from the side its useConstant flag names, while Input and
        // Output are restored in every case.
        if (first_edit) {

            dnField.setText(op1Label);

            if (useConstant1) {
                constantField2.setText(String.valueOf(constantA));
            } else {
                maskField.setText(op2Label);
            }
            if (useConstant2) {
                constantField22.setText(String.valueOf(constantB));
            } else {
                field3.setText(op3Label);
            }
            if (useConstant3) {
                constantField3.setText(String.valueOf(constantC));
            } else {
                compareField.setText(op4Label);
            }
            if (useConstant4) {
                constantField4.setText(String.valueOf(constantD));
            } else {
                auxRow1Field.setText(op5Label);
            }

            auxRow2Field.setText(op6Label);

        } else {
            resetFields();
        }

        oTable.center();
        oTable.add(closeButton).expandX().right().pad(0f, 0f, 0f, 16f);
        oTable.pack();

        contentTable.center();


        contentTable.add(dnLabel).pad(20f, 40f, 20f, 10f).right();
        contentTable.add(dnField).pad(20f, 10f, 20f, 40f).width(250);
        contentTable.add(button1a).pad(20f, 10f, 20f, 40f);
        contentTable.add(button1b).pad(20f, 10f, 20f, 40f);
        contentTable.row();

        contentTable.add(label2).pad(20f, 40f, 0f, 10f).right();
        contentTable.add(maskField).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(button2a).pad(20f, 10f, 0f, 40f);
        contentTable.add(button2b).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        contentTable.add(divider1).right();
        contentTable.row();

        contentTable.add(constantLabel).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField2).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.add(label3).pad(20f, 40f, 0f, 10f).right();
        contentTable.add(field3).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(button3a).pad(20f, 10f, 0f, 40f);
        contentTable.add(button3b).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        contentTable.add(divider2).right();
        contentTable.row();

        contentTable.add(constantLabel2).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField22).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.add(compareLabel).pad(20f, 40f, 0f, 10f).right(); // output min
        contentTable.add(compareField).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(button4a).pad(20f, 10f, 0f, 40f);
        contentTable.add(button4b).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        contentTable.add(divider3).right();
        contentTable.row();

        contentTable.add(constantLabel3).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField3).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.add(auxRow1Label).pad(20f, 40f, 0f, 10f).right();  //Output max
        contentTable.add(auxRow1Field).pad(20f, 10f, 0f, 40f).width(250);
        contentTable.add(auxRow1Button1).pad(20f, 10f, 0f, 40f);
        contentTable.add(auxRow1Button2).pad(20f, 10f, 0f, 40f);
        contentTable.row();

        contentTable.add(divider4).right();
        contentTable.row();

        contentTable.add(constantLabel4).pad(0f, 40f, 20f, 10f).right();
        contentTable.add(constantField4).pad(0f, 10f, 20f, 40f).width(250);
        contentTable.row();

        contentTable.add(auxRow2Label).pad(20f, 40f, 20f, 10f).right();  //Output
        contentTable.add(auxRow2Field).pad(20f, 10f, 20f, 40f).width(250);
        contentTable.add(auxRow2Button1).pad(20f, 10f, 20f, 40f);
        contentTable.add(auxRow2Button2).pad(20f, 10f, 20f, 40f);
        contentTable.row();

        contentTable.left();

        contentTable.setTransform(true);

        okTable.center();
        okTable.add(okButton).pad(0f, 0f, 0f, 84f);
        okTable.pack();

        scrollPane = new ScrollPane(contentTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        // Scroll bars stay visible and vertical scrolling is forced; with the cell height fixed at
        // 660 below, rows past that height are reached by scrolling.
        scrollPane.setFadeScrollBars(false);

        scrollPane.setForceScroll(false, true);

        scrollPane.pack();


        scrollPane.setTouchable(Touchable.enabled);

        scrollTable = new Table();
        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX().height(660f);


        window = new Window(wanted_mode, fWindowStyle);

        window.setMovable(false);

        window.getTitleTable().padLeft(40f).padTop(128f);
        window.center();


        window.add(oTable).expandX().right();


        window.row();

        window.add(scrollTable).padTop(25f).padBottom(25f).padLeft(20f).padRight(20f);
        window.row();

        window.add(okTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    /**
     * Address fields are disabled for touch so only restore and the builders change them; the
     * constant fields stay touchable for typing and for the Android tap handler.
     */
    private void createTextFields() {

        TextField.TextFieldStyle filesTextFieldStyle;

        filesTextFieldStyle = new TextField.TextFieldStyle();
        filesTextFieldStyle.font = fieldFont;
        filesTextFieldStyle.fontColor = Color.g;
        filesTextFieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        filesTextFieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        filesTextFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        dnField = new TextField("", filesTextFieldStyle);
        // Alignment value 8 is scene2d's Align.left.
        dnField.setAlignment(8);
        dnField.setTouchable(Touchable.disabled);

        maskField = new TextField("", filesTextFieldStyle);
        maskField.setAlignment(8);
        maskField.setTouchable(Touchable.disabled);

        field3 = new TextField("", filesTextFieldStyle);
        field3.setAlignment(8);
        field3.setTouchable(Touchable.disabled);

        compareField = new TextField("", filesTextFieldStyle);
        compareField.setAlignment(8);
        compareField.setTouchable(Touchable.disabled);

        auxRow1Field = new TextField("", filesTextFieldStyle);
        auxRow1Field.setAlignment(8);
        auxRow1Field.setTouchable(Touchable.disabled);

        auxRow2Field = new TextField("", filesTextFieldStyle);
        auxRow2Field.setAlignment(8);
        auxRow2Field.setTouchable(Touchable.disabled);

        auxRow3Field = new TextField("", filesTextFieldStyle);
        auxRow3Field.setAlignment(8);
        auxRow3Field.setTouchable(Touchable.disabled);

        auxRow4Field = new TextField("", filesTextFieldStyle);
        auxRow4Field.setAlignment(8);
        auxRow4Field.setTouchable(Touchable.disabled);

        constantField2 = new TextField("", filesTextFieldStyle);
        constantField2.setAlignment(8);
        constantField2.setTouchable(Touchable.enabled);
        // On Android a tap sends typing through the small window on dialogStage instead of editing
        // in place, first recording which field the text goes back to.
        constantField2.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isAndroid) {

                    dialogMode = ElementEditDialogs.DialogMode.A;

                    showTextInput(constantField2.getText().toString());
                }
            }
        });
        // accept only characters of a numeric literal
        constantField2.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // The filter checks single characters, so strings such as "1-2" or "E." can be
                // typed; readConstantFields then rejects them with FLOAT_VALUE.
                return Character.toString(c).matches("[-0-9.Ee]");
            }
        });


        constantField22 = new TextField("", filesTextFieldStyle);
        constantField22.setAlignment(8);
        constantField22.setTouchable(Touchable.enabled);
        // Same handling as constantField2, writing back through DialogMode.B.
        constantField22.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isAndroid) {

                    dialogMode = ElementEditDialogs.DialogMode.B;

                    showTextInput(constantField22.getText().toString());

                }
            }
        });
        constantField22.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.Ee]");
            }
        });

        constantField3 = new TextField("", filesTextFieldStyle);
        constantField3.setAlignment(8);
        constantField3.setTouchable(Touchable.enabled);
        // Same handling, writing back through DialogMode.C.
        constantField3.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isAndroid) {

                    dialogMode = ElementEditDialogs.DialogMode.C;

                    showTextInput(constantField3.getText().toString());


                }
            }
        });
        constantField3.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.Ee]");
            }
        });

        constantField4 = new TextField("", filesTextFieldStyle);
        constantField4.setAlignment(8);
        constantField4.setTouchable(Touchable.enabled);
        // Same handling, writing back through DialogMode.D.
        constantField4.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isAndroid) {

                    dialogMode = ElementEditDialogs.DialogMode.D;

                    showTextInput(constantField4.getText().toString());

                }
            }
        });
        constantField4.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.Ee]");
            }
        });
    }

    private void createCloseButton() {

        // Both images are loaded into their own textures; the one button is reused by every edit
        // window's header row.
        Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
        closeButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton.png"))));
        closeButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton_down.png"))));

        closeButton = new Button(closeButtonStyle);
        closeButton.setTransform(true);

        closeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Closing an edit only ends it with editAction IDLE; closing a new element sets
                // deleteRequested and editAction DELETE. Either way blockDialogPending is cleared,
                // and no operand state is read.
                if (editAction.equals(LandSpace.EditAction.POST_EDIT)) {

                    editAction = LandSpace.EditAction.IDLE;

                } else {
                    deleteRequested = true;

                    editAction = LandSpace.EditAction.DELETE;
                }
                blockDialogPending = false;
            }
        });
    }

    private void loadSkin() {

        // The skin supplies only the TextArea style for the comment window.
        skin = new Skin(Gdx.files.internal("data/uiskin.json"));

        skin.getFont("default-font").k().a(2, 2); //stretch font

        commentArea = new TextArea("", skin);
        // The cell in createCommentDialog sets 990 by 180, which replaces this width when the
        // window is laid out.
        commentArea.setWidth(1200);
        commentArea.setHeight(180);
    }

    /**
     * Window for SQC: File is operand 1, Mask operand 2 or constant A, Source operand 3, R file
     * constant B and Length constant C. hasRequiredOperands requires operands 1 and 3, the mask
     * pair and R file, but not Length. The editing parameter hides the field of the same name
     * here.
     */
    private void buildImportDialog(String title, boolean editing) {

        Table buttonTable = new Table();
        Table fieldTable = new Table();
        new Table();
        Table footerTable = new Table();

        dnLabel.setText("File: ");
        dnField.setText("");

        label2.setText("Mask: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        label3.setText("Source: ");
        field3.setText("");

        constantLabel2.setText("R file: ");
        constantField22.setText("");

        constantLabel3.setText("Length: ");
        constantField3.setText("");

        // When editing, show the stored values; otherwise start from cleared values.
        if (editing) {
            // The field3 and op3Label rows are shown in this dialog, unlike the source
            // dialog, which never adds them to its table.
            dnField.setText(op1Label);
            if (useConstant1) constantField2.setText(String.valueOf(constantA));
            else maskField.setText(op2Label);
            field3.setText(op3Label);
            // constantB and constantC are shown through String.valueOf, so a cleared value of zero
            // appears as "0" rather than as an empty field.
            constantField22.setText(String.valueOf(constantB));
            constantField3.setText(String.valueOf(constantC));
        } else {
            resetFields();
        }

        // Close button row.
        buttonTable.center();
        buttonTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        buttonTable.pack();

        fieldTable.center();
        fieldTable.add(dnLabel).pad(20, 40, 20, 10).right();
        fieldTable.add(dnField).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button1a).pad(20, 10, 20, 40);
        fieldTable.add(button1b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(label2).pad(20, 40, 0, 10).right();
        fieldTable.add(maskField).pad(20, 10, 0, 40).width(250f);
        fieldTable.add(button2a).pad(20, 10, 0, 40);
        fieldTable.add(button2b).pad(20, 10, 0, 40);
        fieldTable.row();
        fieldTable.add(divider1).right();
        fieldTable.row();
        fieldTable.add(constantLabel).pad(0, 40, 20, 10).right();
        fieldTable.add(constantField2).pad(0, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(label3).pad(20, 40, 20, 10).right();
        fieldTable.add(field3).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button3a).pad(20, 10, 20, 40);
        fieldTable.add(button3b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(constantLabel2).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField22).pad(20, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel3).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField3).pad(20, 10, 20, 40).width(250f);

        fieldTable.row();
        fieldTable.left();
        fieldTable.setTransform(true);

        // Ok button row.
        footerTable.center();
        footerTable.add(okButton).pad(0, 0, 0, 84);
        footerTable.pack();

        scrollPane = new ScrollPane(fieldTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        Table scrollPaneTable = new Table();
        scrollPaneTable.setTransform(true);
        scrollPaneTable.add(scrollPane).fill().expandX();

        // fWindowStyle, the same background as the SCL, SCP and SQO windows.
        window = new Window(title, fWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128f);
        window.center();
        window.add(buttonTable).expandX().right();

        window.row();
        window.add(scrollPaneTable).padTop(55f).padBottom(55f).padLeft(20).padRight(20);
        window.row();
        window.add(footerTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    /**
     * Clears the shared operand state in LandSpace: eight operand labels, every file, word and
     * index with its Orig copy, the four useConstant flags, the comment and the four constant
     * fields. constantA to constantD are left as they were, and the address fields are left to the
     * builders, which empty them before calling this.
     */
    private void resetFields() {
        commentArea.setText("");
        op1Label = "";
        op2Label = "";
        op3Label = "";
        op4Label = "";
        op5Label = "";
        op6Label = "";
        op7Label = "";
        op8Label = "";
        constantField2.setText("");
        constantField22.setText("");
        constantField3.setText("");
        constantField4.setText("");
        // File, word and index drop to 0; with types cleared to 0, the checks on OK read whatever
        // a later selection stores here.
        op1File = 0;
        op1FileOrig = 0;
        op1Word = 0;
        op1WordOrig = 0;
        op1Index = 0;
        op1IndexOrig = 0;
        op2File = 0;
        op2FileOrig = 0;
        op2Word = 0;
        op2WordOrig = 0;
        op2Index = 0;
        op2IndexOrig = 0;
        op3File = 0;
        op3FileOrig = 0;
        op3Word = 0;
        op3WordOrig = 0;
        op3Index = 0;
        op3IndexOrig = 0;
        op4File = 0;
        op4FileOrig = 0;
        op4Word = 0;
        op4WordOrig = 0;
        op4Index = 0;
        op4IndexOrig = 0;
        op5File = 0;
        op5FileOrig = 0;
        op5Word = 0;
        op5WordOrig = 0;
        op5Index = 0;
        op5IndexOrig = 0;
        op6File = 0;
        op6FileOrig = 0;
        op6Word = 0;
        op6WordOrig = 0;
        op6Index = 0;
        op6IndexOrig = 0;
        op7File = 0;
        op7FileOrig = 0;
        op7Word = 0;
        op7WordOrig = 0;
        op7Index = 0;
        op7IndexOrig = 0;
        op8File = 0;
        op8FileOrig = 0;
        op8Word = 0;
        op8WordOrig = 0;
        op8Index = 0;
        op8IndexOrig = 0;
        // hasRequiredOperands sets these again on OK, and only for the tools whose cases write
        // them.
        useConstant1 = false;
        useConstant2 = false;
        useConstant3 = false;
        useConstant4 = false;
    }

    /**
     * Window for SQL: File is operand 1, Source operand 2 or constant A, R file constant B and
     * Length constant C; no third address row is laid out. The editing parameter hides the field
     * of the same name.
     */
    private void buildSourceDialog(String title, boolean editing) {

        Table buttonTable = new Table();
        Table fieldTable = new Table();
        new Table();
        Table footerTable = new Table();

        dnLabel.setText("File: ");
        dnField.setText("");

        label2.setText("Source: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        constantLabel2.setText("R file: ");
        constantField22.setText("");

        constantLabel3.setText("Length: ");
        constantField3.setText("");

        // When editing, show the stored values; otherwise start from cleared values.
        if (editing) {
            // constantB and constantC are shown through String.valueOf, so a value of 0 shows as
            // "0.0" rather than an empty field.
            dnField.setText(op1Label);

            // field3 is still filled from op3Label below even though it is not shown in
            // this layout.
            if (useConstant1) constantField2.setText(String.valueOf(constantA));
            else maskField.setText(op2Label);

            field3.setText(op3Label);
            constantField22.setText(String.valueOf(constantB));
            constantField3.setText(String.valueOf(constantC));
        } else {
            resetFields();
        }

        // Close button row.
        buttonTable.center();
        buttonTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        buttonTable.pack();

        fieldTable.center();
        fieldTable.add(dnLabel).pad(20, 40, 20, 10).right();
        fieldTable.add(dnField).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button1a).pad(20, 10, 20, 40);
        fieldTable.add(button1b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(label2).pad(20, 40, 0, 10).right();
        fieldTable.add(maskField).pad(20, 10, 0, 40).width(250f);
        fieldTable.add(button2a).pad(20, 10, 0, 40);
        fieldTable.add(button2b).pad(20, 10, 0, 40);
        fieldTable.row();
        fieldTable.add(divider1).right();
        fieldTable.row();
        fieldTable.add(constantLabel).pad(0, 40, 20, 10).right();
        fieldTable.add(constantField2).pad(0, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel2).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField22).pad(20, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel3).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField3).pad(20, 10, 20, 40).width(250f);

        fieldTable.row();
        fieldTable.left();
        fieldTable.setTransform(true);

        // Ok button row.
        footerTable.center();
        footerTable.add(okButton).pad(0, 0, 0, 84);
        footerTable.pack();

        scrollPane = new ScrollPane(fieldTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        Table scrollPaneTable = new Table();
        scrollPaneTable.setTransform(true);
        scrollPaneTable.add(scrollPane).fill().expandX();

        // alternateWindowStyle is windowStyleG.
        window = new Window(title, alternateWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128f);
        window.center();
        window.add(buttonTable).expandX().right();

        window.row();
        window.add(scrollPaneTable).padTop(46f).padBottom(46f).padLeft(20).padRight(20);
        window.row();
        window.add(footerTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    /**
     * Window for SQO, laid out like SQC with Destination as operand 3. The SQO check reads the
     * types of operands 1 to 3 and clamps constants B and C. The editing parameter hides the field
     * of the same name.
     */
    private void buildExportDialog(String title, boolean editing) {

        Table buttonTable = new Table();
        Table fieldTable = new Table();
        new Table();
        Table footerTable = new Table();

        dnLabel.setText("File: ");
        dnField.setText("");

        label2.setText("Mask: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        // field3 and op3Label are shared with the import dialog's source row, so the same
        // stored value appears there under a different label.
        label3.setText("Destination: ");
        field3.setText("");

        constantLabel2.setText("R file: ");
        constantField22.setText("");

        constantLabel3.setText("Length: ");
        constantField3.setText("");

        // When editing, show the stored values; otherwise start from cleared values.
        if (editing) {
            dnField.setText(op1Label);
            if (useConstant1) constantField2.setText(String.valueOf(constantA));
            else maskField.setText(op2Label);
            field3.setText(op3Label);
            constantField22.setText(String.valueOf(constantB));
            constantField3.setText(String.valueOf(constantC));
        } else {
            resetFields();
        }

        // Close button row.
        buttonTable.center();
        buttonTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        buttonTable.pack();

        fieldTable.center();
        fieldTable.add(dnLabel).pad(20, 40, 20, 10).right();
        fieldTable.add(dnField).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button1a).pad(20, 10, 20, 40);
        fieldTable.add(button1b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(label2).pad(20, 40, 0, 10).right();
        fieldTable.add(maskField).pad(20, 10, 0, 40).width(250f);
        fieldTable.add(button2a).pad(20, 10, 0, 40);
        fieldTable.add(button2b).pad(20, 10, 0, 40);
        fieldTable.row();
        fieldTable.add(divider1).right();
        fieldTable.row();
        fieldTable.add(constantLabel).pad(0, 40, 20, 10).right();
        fieldTable.add(constantField2).pad(0, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(label3).pad(20, 40, 20, 10).right();
        fieldTable.add(field3).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button3a).pad(20, 10, 20, 40);
        fieldTable.add(button3b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(constantLabel2).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField22).pad(20, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel3).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField3).pad(20, 10, 20, 40).width(250f);

        fieldTable.row();
        fieldTable.left();
        fieldTable.setTransform(true);

        // Ok button row.
        footerTable.center();
        footerTable.add(okButton).pad(0, 0, 0, 84);
        footerTable.pack();

        scrollPane = new ScrollPane(fieldTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        Table scrollPaneTable = new Table();
        scrollPaneTable.setTransform(true);
        scrollPaneTable.add(scrollPane).fill().expandX();

        // fWindowStyle, shared with SQC.
        window = new Window(title, fWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128f);
        window.center();
        window.add(buttonTable).expandX().right();

        window.row();
        window.add(scrollPaneTable).padTop(56f).padBottom(56f).padLeft(20).padRight(20);
        window.row();
        window.add(footerTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    // Déterminer si l'utilisateur a fourni toutes les données requises par l'instruction,
    // et noter quelles opérandes sont données par une constante
    private boolean hasRequiredOperands()
    {
        // Vérifier les opérandes
        boolean hasOperand1 = LandSpace.op1Label.length()>0;
        // Operands count as given when their LandSpace label is non-empty, not from the address
        // fields' text; the constants are judged from the fields' own text.
        boolean hasOperand2 = LandSpace.op2Label.length()>0;
        boolean hasOperand3 = LandSpace.op3Label.length()>0;
        boolean hasOperand4 = LandSpace.op4Label.length()>0;
        boolean hasOperand5 = LandSpace.op5Label.length()>0;
        boolean hasOperand6 = LandSpace.op6Label.length()>0;
        boolean hasOperand7 = LandSpace.op7Label.length()>0;
        boolean hasOperand8 = LandSpace.op8Label.length()>0;

        // Vérifier les constantes
        boolean hasConst1 = constantField2.getText().length()>0;
        // The four constant flags come from constantField2, constantField22, constantField3 and
        // constantField4, in that order, for every tool's case below.
        boolean hasConst2 = constantField22.getText().length()>0;
        boolean hasConst3 = constantField3.getText().length()>0;
        boolean hasConst4 = constantField4.getText().length()>0;

        boolean valid = true;

        // Each case sets valid and the useConstant flags that the edit windows and type checks
        // read. A flag is written only by the cases that use it, so tools like NOT leave earlier
        // values in place.
        switch (LandSpace.placedTool)
        {
            // Example: DN and Source set, mask constant "15" typed, compare constant empty with
            // op4Label set: useConstant1 becomes true, useConstant2 false, and valid stays true.
            case MEQ:
                valid = hasOperand1 && hasOperand2;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                if (hasConst2) useConstant2 = true;
                else
                {
                    useConstant2 = false;
                    valid &= hasOperand4;
                }
                break;

            // Counters and timers need both constants and no address.
            case CTU:
            case CTUD:
            case TP:
            case TON:
            case TOF:
            case RTO:
                useConstant1 = hasConst1;
                useConstant2 = hasConst2;
                valid = hasConst1 && hasConst2;
                break;

            // BSL and BSR need the file address, R File and Length constants, and either a Source
            // Bit address or its constant.
            case BSL:
            case BSR:
                valid = hasOperand1;
                useConstant1 = hasConst1;
                valid &= hasConst1;
                if (hasConst2) useConstant2 = true;
                else
                {
                    useConstant2 = false;
                    valid &= hasOperand2;
                }
                useConstant3 = hasConst3;
                valid &= hasConst3;
                break;

            // ROL and ROR need the file address and both constants; there is no address
            // alternative for either constant.
            case ROL:
            case ROR:
                useConstant1 = hasConst1;
                useConstant2 = hasConst2;
                valid = hasOperand1 && hasConst1 && hasConst2;
                break;

            // Logic tools need destination and Source A, plus Source B or its constant.
            case AND:
            case OR:
            case XOR:
                valid = hasOperand1 && hasOperand2;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                break;

            // NOT takes no constant, so it needs exactly its two addresses.
            case NOT:
                valid = hasOperand1 && hasOperand2;
                break;

            // Same rule as the logic tools: destination, Source A, then Source B or constant A.
            case ADD:
            case SUB:
            case MUL:
            case DIV:
            case XPY:
                valid = hasOperand1 && hasOperand2;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                break;

            // One-source math tools need exactly destination and source.
            case ABS:
            case SQR:
            case ASN:
            case ACS:
            case ATN:
            case COS:
            case LN:
            case LOG:
            case SIN:
            case TAN:
            case NEG:
            case DEG:
            case RAD:
            case TOD:
            case FRD:
                valid = hasOperand1 && hasOperand2;
                break;

            // These tools use only operand 2, the single row of their window.
            case DEC:
            case INC:
            case CLR:
            case JMP:
            case LBL:
                valid = hasOperand2;
                break;

            // JSR needs only its subroutine constant.
            case JSR:
                useConstant1 = hasConst1;
                valid = hasConst1;
                break;

            // IIM and IOM need the word address, then the mask address or its constant.
            case IIM:
            case IOM:
                valid = hasOperand1;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand2;
                }
                break;

            // COP needs source and destination, then a length address or constant.
            case COP:
                valid = hasOperand1 && hasOperand2;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                break;

            // When the source constant is given, valid starts true and operand 1 is not needed;
            // otherwise operand 1 decides the start value before the destination and length are
            // added.
            case FLL:
                if (hasConst2)
                {
                    useConstant2 = true;
                    valid = true;
                }
                else
                {
                    useConstant2 = false;
                    valid = hasOperand1;
                }
                valid &= hasOperand2;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                break;

            // valid starts true from its declaration, so with a constant source only the
            // destination matters.
            case MOV:
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid = hasOperand1;
                }
                valid &= hasOperand2;
                break;

            // MVM needs the destination, then source or constant B, then mask or constant A.
            case MVM:
                valid = hasOperand1;
                if (hasConst2) useConstant2 = true;
                else
                {
                    useConstant2 = false;
                    valid &= hasOperand2;
                }
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                break;

            // SCL needs input and output addresses, each of rate and offset as an address or
            // constant.
            case SCL:
                valid = hasOperand1;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand2;
                }
                if (hasConst2) useConstant2 = true;
                else
                {
                    useConstant2 = false;
                    valid &= hasOperand3;
                }
                valid &= hasOperand4;
                break;

            // SCP needs input and output addresses, and each of the four limits as an address or
            // its constant.
            case SCP:
                valid = hasOperand1;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand2;
                }
                if (hasConst2) useConstant2 = true;
                else
                {
                    useConstant2 = false;
                    valid &= hasOperand3;
                }
                if (hasConst3) useConstant3 = true;
                else
                {
                    useConstant3 = false;
                    valid &= hasOperand4;
                }
                if (hasConst4) useConstant4 = true;
                else
                {
                    useConstant4 = false;
                    valid &= hasOperand5;
                }
                valid &= hasOperand6;
                break;

            // The R file constant is required, while Length's flag is set from its field and may
            // be empty.
            case SQC:
            case SQO:
                valid = hasOperand1;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand2;
                }
                valid &= hasOperand3;
                useConstant2 = hasConst2;
                valid &= hasConst2;
                useConstant3 = hasConst3;
                break;

            // SQL needs the file address, source or its constant, and the R file constant; Length
            // is optional.
            case SQL:
                valid = hasOperand1;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand2;
                }
                useConstant2 = hasConst2;
                valid &= hasConst2;
                useConstant3 = hasConst3;
                break;

            // Comparisons need DN and Source A, then Source B or its constant.
            case EQU:
            case NEQ:
            case LES:
            case LEQ:
            case GRT:
            case GEQ:
                valid = hasOperand1 && hasOperand2;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                break;

            // LIM needs DN and Test, plus each limit as an address or constant.
            case LIM:
                valid = hasOperand1;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand2;
                }
                valid &= hasOperand3;
                if (hasConst2) useConstant2 = true;
                else
                {
                    useConstant2 = false;
                    valid &= hasOperand4;
                }
                break;

            // Tools without a case, including COMMENT, REF and TND, pass with valid still true.
            default:
                break;
        }

        return valid;
    }

    /**
     * Builds the Android typing window once: a hint label, typedField and an OK button in one row,
     * inside a small window added to dialogStage. Enter in typedField or the OK button calls
     * applyTextInput.
     */
    private void createConstantDialog()
    {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = contentFont;

        constantHintLabel = new Label("Constant: ", labelStyle);

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = contentFont;
        textFieldStyle.fontColor = Color.b;
        textFieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        textFieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        typedField = new TextField("", textFieldStyle);
        typedField.setTextFieldListener(new TextField.TextFieldListener()
        {
            @Override
            public void keyTyped(TextField field, char c)
            {
                // A newline typed into the field applies the text the same way as the OK button.
                if (c == '\n') applyTextInput();
            }
        });

        typedField.setTextFieldFilter(new TextField.TextFieldFilter()
        {
            @Override
            public boolean acceptChar(TextField field, char c)
            {
                String char_ = Character.toString(c);
                return char_.matches("[-0-9.Ee]");     // accepte le signe -, les chiffres, les points et les exponentiels.
            }
        });

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = contentFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        // Applies the typed text when clicked; it does not discard it.
        cancelButton = new TextButton("OK", textButtonStyle);
        cancelButton.setTransform(true);
        cancelButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                applyTextInput();
            }
        });

        // Built once here and never rebuilt; the builders work on their own local tables.
        buttonTable = new Table();
        buttonTable.clear();
        buttonTable.center();
        buttonTable.add(constantHintLabel).padTop(30f).padBottom(30f).padLeft(5f);
        buttonTable.add(typedField).padTop(30f).padBottom(30f).padRight(120f).width(300f);
        buttonTable.add(cancelButton).padTop(30f).padBottom(30f);
        buttonTable.pack();

        Window.WindowStyle inputWindowStyle = new Window.WindowStyle();
        inputWindowStyle.titleFont = titleFont;
        inputWindowStyle.titleFontColor = Color.s;
        inputWindowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/inputTextField/miniWindowBackground.png"))));

        constantWindow = new Window("", inputWindowStyle);
        // The window uses a fixed position in stage coordinates; resize only updates the
        // viewports.
        constantWindow.setPosition(560f, 710f);
        constantWindow.setMovable(false);
        constantWindow.setTransform(true);
        constantWindow.center();
        constantWindow.add(buttonTable).expandX();
        constantWindow.pack();

        dialogStage.addActor(constantWindow);
    }

    /**
     * The edit flag is not used here. The text area is filled from op1Label for both add and edit,
     * so op1Label holds the comment text.
     */
    private void createCommentDialog(String title, boolean edit)
    {
        Table headerTable = new Table();
        new Table();
        new Table();
        Table bottomTable = new Table();

        commentArea.setText(LandSpace.op1Label);

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(0f, 0f, 0f, 20f);
        headerTable.pack();

        bottomTable.center();
        bottomTable.add(okButton).pad(0f, 0f, 0f, 84f);
        bottomTable.pack();

        window = new Window(title, commentWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40f).padTop(128f);
        window.center();
        window.add(headerTable).expandX().right();
        window.row();
        // commentArea is the one area from loadSkin; on OK, readConstantFields copies its text to
        // pendingComment and the COMMENT case sets commentPending.
        window.add(commentArea).padTop(20f).padBottom(40f).padLeft(20f).padRight(20f).width(990f).height(180f);
        window.row();
        window.add(bottomTable).expandX().right().padBottom(330f);
        window.pack();

        layoutWindow();
    }

    /**
     * Copies typedField's text into the constant field dialogMode names, then ends typing. The
     * text is copied as typed; parsing waits for OK in the edit window.
     */
    private void applyTextInput()
    {
        String chars = typedField.getText().toString();
        switch (dialogMode)
        {
            case A:
                constantField2.setText(chars);
            break;
            case B:
                constantField22.setText(chars);
            break;
            case C:
                constantField3.setText(chars);
            break;
            case D:
                constantField4.setText(chars);
            break;
            default:
            break;
        }

        endTextInput();
    }

    /**
     * Ends typing: clears inputActive, hides the soft keyboard and gives input back to inputStage.
     * constantWindow stays on dialogStage for the next session.
     */
    private void endTextInput()
    {
        inputActive = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
        Gdx.input.setInputProcessor(inputStage);
    }

    /**
     * Chooses ADD or EDIT from editAction, sets the OK button text to match, and calls the builder
     * for placedTool with editMode so the builder fills from stored values or clears them. A tool
     * without a case leaves mainTable holding the previous window.
     */
    private void openInstructionDialog()
    {
        String prefix = "ADD ";
        boolean editMode = false;

        if (editAction.equals(EditAction.POST_EDIT))
        {
            okButton.setText("UPDATE");
            prefix = "EDIT ";
            editMode = true;
        }
        else okButton.setText("ADD");

        // Several tools share one builder and differ only in title, such as the six comparisons or
        // the fifteen one-source math tools.
        switch (placedTool)
        {
            case COMMENT:
                createCommentDialog(prefix + "COMMENT", editMode);
                break;
            case MEQ:
                buildCompareWindow(prefix + "MASKED EQUAL", editMode);
            break;
            case CTU:
                showConstantDialog(prefix + "COUNT UP", "C File: ", editMode);
                break;
            case CTUD:
                showConstantDialog(prefix + "COUNT UP DOWN", "C File: ", editMode);
                break;
            case TP:
                showConstantDialog(prefix + "PULSE TIMER", "T File: ", editMode);
            break;
            case TON:
                showConstantDialog(prefix + "TIMER ON-DELAY", "T File: ", editMode);
                break;
            case TOF:
                showConstantDialog(prefix + "TIMER OFF-DELAY", "T File: ", editMode);
            break;
            case RTO:
                showConstantDialog(prefix + "RETENTIVE TIMER ON", "T File: ", editMode);
            break;
            case BSL:
                buildFileWindow(prefix + "BIT SHIFT LEFT", editMode);
                break;
            case BSR:
                buildFileWindow(prefix + "BIT SHIFT RIGHT", editMode);
                break;
            case ROL:
                buildRotateWindow(prefix + "ROTATE LEFT", editMode);
                break;
            case ROR:
                buildRotateWindow(prefix + "ROTATE RIGHT", editMode);
                break;
            case AND:
                buildOperandWindow(prefix + "AND", editMode);
                break;
            case OR:
                buildOperandWindow(prefix + "OR", editMode);
                break;
            case XOR:
                buildOperandWindow(prefix + "XOR", editMode);
            break;
            case NOT:
                buildSingleSourceWindow(prefix + "NOT", editMode);
            break;
            case ADD:
                showOperandWindow(prefix + "ADD", editMode);
                break;
            case SUB:
                showOperandWindow(prefix + "SUB", editMode);
                break;
            case MUL:
                showOperandWindow(prefix + "MUL", editMode);
                break;
            case DIV:
                showOperandWindow(prefix + "DIV", editMode);
                break;
            case XPY:
                showOperandWindow(prefix + "XPY", editMode);
                break;
            case ABS:
                buildDestinationDialog(prefix + "ABS", editMode);
                break;
            case SQR:
                buildDestinationDialog(prefix + "SQR", editMode);
                break;
            case ASN:
                buildDestinationDialog(prefix + "ASN", editMode);
                break;
            case ACS:
                buildDestinationDialog(prefix + "ACS", editMode);
                break;
            case ATN:
                buildDestinationDialog(prefix + "ATN", editMode);
                break;
            case COS:
                buildDestinationDialog(prefix + "COS", editMode);
                break;
            case LN:
                buildDestinationDialog(prefix + "LN", editMode);
                break;
            case LOG:
                buildDestinationDialog(prefix + "LOG", editMode);
                break;
            case SIN:
                buildDestinationDialog(prefix + "SIN", editMode);
                break;
            case TAN:
                buildDestinationDialog(prefix + "TAN", editMode);
            break;
            case NEG:
                buildDestinationDialog(prefix + "NEG", editMode);
            break;
            case DEG:
                buildDestinationDialog(prefix + "DEG", editMode);
            break;
            case RAD:
                buildDestinationDialog(prefix + "RAD", editMode);
            break;
            case TOD:
                buildDestinationDialog(prefix + "TOD", editMode);
                break;
            case FRD:
                buildDestinationDialog(prefix + "FRD", editMode);
                break;
            case DEC:
                showSingleSourceDialog(prefix + "DEC", "Source: ", editMode);
                break;
            case INC:
                showSingleSourceDialog(prefix + "INC", "Source: ", editMode);
                break;
            case CLR:
                showSingleSourceDialog(prefix + "CLR", "Source: ", editMode);
                break;
            case JMP:
                showSingleSourceDialog(prefix + "JMP", "Reference Bit: ", editMode);
                break;
            case LBL:
                showSingleSourceDialog(prefix + "LBL", "Reference Bit: ", editMode);
                break;
            case JSR:
                buildSubroutineDialog(prefix + "JSR", editMode);
                break;
            case IIM:
                showMaskDialog(prefix + "IIM", "Input word: ", editMode);
                break;
            case IOM:
                showMaskDialog(prefix + "IOM", "Output word: ", editMode);
                break;
            case COP:
                buildLengthDialog(prefix + "COP", editMode);
                break;
            case FLL:
                buildConstantLengthDialog(prefix + "FLL", editMode);
                break;
            case MOV:
                buildConstantDialog(prefix + "MOV", editMode);
            break;
            case MVM:
                buildMoveWindow(prefix + "MVM", editMode);
                break;
            case SCL:
                buildRateWindow(prefix + "SCL", editMode);
                break;
            case SCP:
                buildScaleWindow(prefix + "SCP", editMode);
                break;
            case SQC:
                buildImportDialog(prefix + "SQC", editMode);
                break;
            case SQL:
                buildSourceDialog(prefix + "SQL", editMode);
                break;
            case SQO:
                buildExportDialog(prefix + "SQO", editMode);
                break;
            case EQU:
                showSourceDialog(prefix + "EQUAL", editMode);
                break;
            case NEQ:
                showSourceDialog(prefix + "NOT EQUAL", editMode);
            break;
            case LES:
                showSourceDialog(prefix + "LESS THAN", editMode);
            break;
            case LEQ:
                showSourceDialog(prefix + "LESS AND EQUAL", editMode);
            break;
            case GRT:
                showSourceDialog(prefix + "GREATER THAN", editMode);
            break;
            case GEQ:
                showSourceDialog(prefix + "GREATER AND EQUAL", editMode);
            break;
            case LIM:
                showLimitDialog(prefix + "LIMIT", editMode);
            break;
            // REF and TND show text only; their OK passes hasRequiredOperands and the type checks
            // through the default cases.
            case REF:
                showTwoLabelDialog(
                        prefix + "REF", "REF: Interrupts the program",
                        "scan to execute an I/O scan.", editMode);
            break;
            case TND:
                showTwoLabelDialog(
                        prefix + "TND",
                        "TND: Mark a temporary end that stops the program execution",
                        "and restarts the scan from the beginning of the program.", editMode);
            break;
            default:
                break;
        }
    }

    /**
     * Opens the window for the current placedTool; it does not change the input processor.
     */
    public void show()
    {
        openInstructionDialog();
    }

    /**
     * These InputProcessor methods return false, so no event is reported as handled here.
     */
    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    /**
     * Acts only during a typing session and returns false in every case, so the key still goes to
     * any other handler.
     */
    @Override
    public boolean keyDown(int i)
    {
        // 66 : touche Entrée
        if (inputActive) if (i == 66) applyTextInput();
        return false;
    }

    @Override
    public boolean mouseMoved(int i, int i2) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean touchDown(int i, int i2, int i3, int i4) {
        return false;
    }

    /**
     * Writes selectedAddressText into the text field for the current slot and resets that slot's
     * selection state first. The leading space is part of the stored text, so code reading these
     * fields must allow for it.
     */
    public void restore()
    {
        // selectedSlot keeps its value after this call, so a second call writes the same slot
        // again.
        switch (selectedSlot)
        {
            case A:
                ArduinoCodeGen.swapStateA(false);
                dnField.setText(" " + selectedAddressText);
            break;
            case B:
                ArduinoCodeGen.swapStateB(false);
                maskField.setText(" " + selectedAddressText);
            break;
            case C:
                ArduinoCodeGen.swapStateC(false);
                field3.setText(" " + selectedAddressText);
            break;
            case D:
                ArduinoCodeGen.swapStateD(false);
                compareField.setText(" " + selectedAddressText);
            break;
            case E:
                ArduinoCodeGen.swapStateE(false);
                auxRow1Field.setText(" " + selectedAddressText);
            break;
            case F:
                ArduinoCodeGen.swapStateF(false);
                auxRow2Field.setText(" " + selectedAddressText);
            break;
            case G:
                ArduinoCodeGen.swapStateG(false);
                auxRow3Field.setText(" " + selectedAddressText);
            break;
            case H:
                ArduinoCodeGen.swapStateH(false);
                auxRow4Field.setText(" " + selectedAddressText);
            break;
            default:
            break;
        }
    }

    /**
     * memoryMap is the viewport of all three stages, so each call here updates the same
     * FitViewport, which fits the fixed 1920 by 1080 layout to the screen while keeping its aspect
     * ratio.
     */
    public void resize(int width, int height)
    {
        memoryMap.update(width, height);
        inputStage.getViewport().update(width, height);
        dialogStage.getViewport().update(width, height);
        overlayStage.getViewport().update(width, height);
    }

    @Override
    public boolean keyUp(int i) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Returns input to the edit window's stage; no widget is rebuilt.
     */
    public void rebuild() {
        Gdx.input.setInputProcessor(inputStage);
    }

    @Override
    public boolean scrolled(int i) {
        return false;
    }

    /**
     * True while the Android typing window is taking input.
     */
    public boolean isInputActive() {
        return inputActive;
    }

    @Override
    public void dispose() {

    }

    /**
     * This reports the editing flag: activate sets it with the message dialog, and its OK clears it.
     */
    public boolean isShown() {
        return editing;
    }
}
