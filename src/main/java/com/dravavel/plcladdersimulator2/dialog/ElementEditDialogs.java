package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Builds the windows used to edit the addresses and constants of an element.
 */
public class ElementEditDialogs extends LandSpace implements com.badlogic.gdx.k, com.badlogic.gdx.utils.g {
    /**
     * Reasons an entered address or constant can be rejected; errorType holds the most recent one,
     * starting at FLOAT_VALUE.
     */
    private enum ValidationError {
        FLOAT_VALUE, ONLY_INT, ONLY_INT_DINT, NOT_INPUT, NOT_OUTPUT, NOT_A_INPUT, NOT_SYSTEM, ONLY_BIT_FILE, LABEL_BIT_ASSIGNED, ONLY_INPUT, ONLY_OUTPUT
    }

    private enum DialogMode {
        A,
        B,
        C,
        D
    }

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
    private Window window, constantWindow;

    // Buttons
    private Button closeButton;

    private TextArea commentArea;
    private Skin skin;
    private Image divider1, divider2, divider3, divider4;

    // Fields
    private Label dnLabel, auxLabel8;
    private TextField dnField;
    private TextButton button1a, button1b;

    private Label label2;
    private TextField maskField;
    private TextButton button2a, button2b;

    private Label label3;
    private TextField field3;
    private TextButton button3a, button3b;

    private Label compareLabel;
    private TextField constantField4;
    private TextField constantField;

    private Table buttonTable;
    private Label constantHintLabel;
    private TextButton cancelButton, okButton;
    private ScrollPane.ScrollPaneStyle scrollPaneStyle;
    private ScrollPane scrollPane;

    // Window styles
    private Window.WindowStyle aaWindowStyle;
    private Window.WindowStyle aWindowStyle;
    private Window.WindowStyle dWindowStyle;
    private Window.WindowStyle copyWindowStyle, fWindowStyle;
    private Window.WindowStyle alternateWindowStyle;
    private Window.WindowStyle commentWindowStyle;

    private Dialog dialog;

    /**
     * The selected slot and the dialog mode start at their first values and record which field and
     * which kind of dialog the current input is for.
     */
    private Slot selectedSlot = Slot.A;
    private DialogMode dialogMode = DialogMode.A;

    /**
     * inputActive is set once text input is opened for the constant field.
     */
    private boolean inputActive = false;
    private boolean editing = false;

    private ValidationError errorType = ValidationError.FLOAT_VALUE;

    private Label auxLabel1, auxLabel2, auxLabel3, auxLabel4, auxLabel5, analogInputUnsupportedLabel;
    private Label auxLabel7;
    private TextField compareField;
    private TextButton button4a;
    private TextButton button4b;
    private Label auxRow1Label, constantLabel;
    private TextField auxRow1Field, constantField2;
    private TextButton auxRow1Button1;
    private TextButton auxRow1Button2;
    private Label auxRow2Label, constantLabel2;
    private TextField auxRow2Field, constantField22;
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
    private TextButton dialogOkButton;

    private com.badlogic.gdx.utils.c.c memoryMap;
    public Stage inputStage;
    public Stage dialogStage;
    public Stage overlayStage;

    private Table mainTable;
    private Table rootTable;

    /**
     * All three stages share one viewport sized 1920 by 1080, so every window is laid out in the
     * same virtual coordinates whatever the screen size.
     */
    public ElementEditDialogs() {
        emptyText = new String();
        memoryMap = new com.badlogic.gdx.utils.c.a(1920f, 1080f, new com.badlogic.gdx.graphics.i());
        inputStage = new Stage(memoryMap);
        dialogStage = new Stage(memoryMap);
        overlayStage = new Stage(memoryMap);

        mainTable = new Table();
        rootTable = new Table();

        // Styles are created before the components, and the constant dialog is built after them,
        // because both steps use the styles and widgets that the earlier calls set up.
        createWindowStyles();
        initComponents();
        createConstantDialog();

        inputStage.b(mainTable);
        overlayStage.b(rootTable);
    }

    /**
     * Puts the caret after the last character so typing appends to the preset text; for "100" the
     * cursor goes to position 3.
     */
    private void showTextInput(String initialText) {
        // Pre-load the text field with the given value and focus it
        constantField.setText(initialText);
        inputActive = true;
        int cursorLocation = initialText.length();
        constantField.setCursorPosition(cursorLocation);

        // Keyboard focus and the input processor are both moved to dialogStage, so keystrokes
        // reach this field instead of the other stages until input is routed elsewhere.
        dialogStage.d(constantField);
        Gdx.input.setInputProcessor(dialogStage);
    }

    /**
     * Shows a window with two labels only and no input fields. existingEntry is not read here, and
     * the fields are always reset.
     */
    private void showTwoLabelDialog(String windowTitle, String fieldAName, String fieldBName, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();
        constantLabel.setText(fieldAName);
        constantLabel2.setText(fieldBName);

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

        // Transforms are turned off on the pane itself while the inner tables keep them on, so the
        // inner tables handle any transform applied to the content.
        scrollPane = new ScrollPane(dataTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();

        // The window is created anew on each call and replaces the previous reference, so only the
        // most recently built dialog is kept in the window field.
        window = new Window(windowTitle, dWindowStyle);
        window.setMovable(false);
        // The large top padding on the title row leaves room for the header drawn by the window
        // style's background.
        window.getTitleTable().padLeft(40).padTop(128);
        window.center();
        window.add(headerTable).expandX().right();
        window.row();

        window.add(scrollTable).padTop(50).padBottom(50).padLeft(20).padRight(20);
        window.row();

        window.add(buttonTable).expandX().right();
        window.pack();

        layoutWindow();
    }

    /**
     * Shows two labelled numeric fields. The second is always titled "Preset: ". Existing values
     * are shown as whole numbers.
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

        // When editing an existing entry both constants are cast to int before display, so any
        // fractional part of a stored value is dropped from the field; a value of 12.7 shows as
        // "12".
        if (existingEntry) {
            constantField2.setText(String.valueOf((int) firstConstant));
            constantField22.setText(String.valueOf((int) secondConstant));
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

        // The scroll pane is rebuilt on every call, so the previous dialog's pane is dropped and
        // the shared field widgets are re-parented into this new table.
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
     * Shows the DN, Source A and Source B rows, each with its two selector buttons, then a divider
     * and a constant row that can stand in for Source B.
     */
    private void showSourceDialog(String windowTitle, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();

        dnLabel.setText("DN: ");
        dnField.setText("");
        label2.setText("Source A: ");
        maskField.setText("");
        label3.setText("Source B: ");
        field3.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        // Fields are cleared first so that widgets shared across dialogs never show text left over
        // from a previously opened dialog.
        if (existingEntry) {
            dnField.setText(firstAddress);
            maskField.setText(secondAddress);
            // Source B and the constant are alternatives: only one of them is filled from the
            // stored entry, chosen by firstIsConstant, and the other stays empty.
            if (firstIsConstant) {
                constantField2.setText(String.valueOf(firstConstant));
            } else {
                field3.setText(thirdAddress);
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
     * Shows a single address row. Its label text comes from the caller, and an existing entry
     * restores only the second address.
     */
    private void showSingleSourceDialog(String windowTitle, String sourceType, boolean existingEntry) {
        Table headerTable = new Table();
        Table dataTable = new Table();
        new Table();
        Table scrollTable = new Table();

        Table buttonTable = new Table();

        label2.setText(sourceType);
        maskField.setText("");

        if (existingEntry) {
            // A new entry runs resetFields after the field has already been cleared above, so both
            // paths start from an empty field.
            maskField.setText(secondAddress);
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
     * Shows the DN row, a low limit with its constant alternative, the Test row, and a high limit
     * with its own constant alternative. Each alternative sits below its divider.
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

        // The two limits follow the same rule independently: firstIsConstant picks between the
        // low-limit address and the first constant, and secondIsConstant picks between the
        // high-limit address and the second constant. The DN and Test addresses are always
        // restored.
        if (existingEntry) {
            dnField.setText(firstAddress);
            if (firstIsConstant) {
                constantField2.setText(String.valueOf(firstConstant));
            } else {
                maskField.setText(secondAddress);
            }
            field3.setText(thirdAddress);
            if (secondIsConstant) {
                constantField22.setText(String.valueOf(secondConstant));
            } else {
                compareField.setText(fourthAddress);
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
     * Shows the reference row titled by the caller, a mask row, and a constant that can replace
     * the mask.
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
        // address or from the first constant, depending on firstIsConstant.
        if (existingEntry) {
            dnField.setText(firstAddress);
            if (firstIsConstant) {
                constantField2.setText(String.valueOf(firstConstant));
            } else {
                maskField.setText(secondAddress);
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

}
