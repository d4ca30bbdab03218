package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.graphics.l;
import com.badlogic.gdx.k;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.b.n;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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
import com.badlogic.gdx.utils.g;
import com.dravavel.plcladdersimulator2.LandSpace;

public class ElementEditDialogs extends LandSpace implements k, g {

    private enum DialogMode {A, B, C, D}

    private ElementEditDialogs.DialogMode dialogMode = ElementEditDialogs.DialogMode.A;

    private Window.WindowStyle aWindowStyle;
    private Window.WindowStyle fWindowStyle;

    private Window window;

    private Button closeButton;

    private ScrollPane.ScrollPaneStyle scrollPaneStyle;
    private ScrollPane scrollPane;
    private TextArea commentArea;

    private Skin skin;

    private Image divider1, divider2, divider3, divider4;

    private Label dnLabel, label2, label3, constantLabel, constantLabel2, compareLabel, constantLabel3, constantLabel4;
    private Label auxRow1Label, auxRow2Label;
    private TextField dnField, maskField, field3, compareField, constantField2, constantField22, constantField3, constantField4;
    private TextField auxRow1Field, auxRow2Field, auxRow3Field, auxRow4Field;
    private TextButton button1a, button1b, button2a, button2b, button3a, button3b, button4a, button4b;
    private TextButton auxRow1Button1, auxRow1Button2, auxRow2Button1, auxRow2Button2;

    private TextButton okButton;

    private void buildRateWindow(String wanted_mode, boolean first_edit) {

        Table oTable = new Table();

        Table contentTable = new Table();
        Table scrollTable = new Table();
        Table okTable = new Table();


        // The labels and fields are shared by every dialog builder, so each builder relabels and
        // empties them first. This keeps text left over from another element type out of this one.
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


        // Each operand row is paired with a constant row, and only one of the pair is filled: the
        // constant when its flag is set, otherwise the operand text. The other stays as the empty
        // string set above.
        if (first_edit) {

            dnField.setText(firstOperand);

            if (firstConstantSet) {
                constantField2.setText(String.valueOf(firstConstantValue));
            } else {
                maskField.setText(secondOperand);
            }
            if (secondConstantSet) {
                constantField22.setText(String.valueOf(secondConstantValue));
            } else {
                field3.setText(thirdOperand);
            }

            // The output row has no constant alternative, so it always takes the fourth operand.
            compareField.setText(fourthOperand);

        } else {
            // When this is not the first edit, the content comes from resetFields instead of the
            // stored operands.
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

        // A divider sits between each operand row and its constant row, so the pair reads as one
        // choice.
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

        // A new ScrollPane and Window are built on every call, while the labels, fields and
        // buttons are reused. Adding a widget to a new table takes it out of its previous parent.
        scrollPane = new ScrollPane(contentTable, scrollPaneStyle);
        scrollPane.setTransform(false);

        scrollPane.pack();


        scrollPane.setTouchable(Touchable.enabled);

        scrollTable = new Table();
        scrollTable.setTransform(true);
        scrollTable.add(scrollPane).fill().expandX();


        // The rate and scale dialogs use fWindowStyle, while the move dialog uses aWindowStyle.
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

        // layoutWindow needs the packed size, so it has to run after window.pack().
        layoutWindow();
    }

    private void buildMoveWindow(String wanted_mode, boolean first_edit) {

        Table oTable = new Table();

        Table contentTable = new Table();
        Table scrollTable = new Table();
        Table okTable = new Table();


        // The move dialog labels the first row Destination and the second Source. It shows no
        // output row, so compareField and button4 are not added here.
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


        if (first_edit) {

            dnField.setText(firstOperand);

            // Here the second-row operand pairs with constantField22 and secondConstantSet. The
            // third row (Mask) pairs with constantField2 and firstConstantSet. This mapping
            // differs from the rate and scale dialogs.
            if (secondConstantSet) {
                constantField22.setText(String.valueOf(secondConstantValue));
            } else {
                maskField.setText(secondOperand);
            }
            if (firstConstantSet) {
                constantField2.setText(String.valueOf(firstConstantValue));
            } else {
                field3.setText(thirdOperand);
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

        // divider2 and constantField22 follow the Source row, and divider1 and constantField2
        // follow the Mask row. This matches the field pairing used when the dialog is filled.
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

        // The padding is larger than in the rate dialog (76 against 50), since this dialog has one
        // row fewer.
        window.add(scrollTable).padTop(76f).padBottom(76f).padLeft(20f).padRight(20f);
        window.row();

        window.add(okTable).expandX().right();

        window.pack();

        layoutWindow();
    }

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


        // Scale uses four operand and constant pairs (input min, input max, output min, output
        // max), plus the plain input and output rows.
        if (first_edit) {

            dnField.setText(firstOperand);

            if (firstConstantSet) {
                constantField2.setText(String.valueOf(firstConstantValue));
            } else {
                maskField.setText(secondOperand);
            }
            if (secondConstantSet) {
                constantField22.setText(String.valueOf(secondConstantValue));
            } else {
                field3.setText(thirdOperand);
            }
            if (thirdConstantSet) {
                constantField3.setText(String.valueOf(thirdConstantValue));
            } else {
                compareField.setText(fourthOperand);
            }
            if (fourthConstantSet) {
                constantField4.setText(String.valueOf(fourthConstantValue));
            } else {
                auxRow1Field.setText(fifthOperand);
            }

            // The output row has no constant alternative, so it always takes the sixth operand.
            auxRow2Field.setText(sixthOperand);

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
        // With this many rows the content can be taller than the pane. Keeping the scroll bars
        // visible and forcing vertical scrolling shows that more rows are below.
        scrollPane.setFadeScrollBars(false);

        scrollPane.setForceScroll(false, true);

        scrollPane.pack();


        scrollPane.setTouchable(Touchable.enabled);

        scrollTable = new Table();
        scrollTable.setTransform(true);
        // A fixed height of 660 caps the pane, so the window does not grow with all eight rows.
        // The rest is reached by scrolling.
        scrollTable.add(scrollPane).fill().expandX().height(660f);


        window = new Window(wanted_mode, fWindowStyle);

        window.setMovable(false);

        window.getTitleTable().padLeft(40f).padTop(128f);
        window.center();


        window.add(oTable).expandX().right();


        window.row();

        // Padding is reduced to 25 here so the 660-high pane still fits in the window.
        window.add(scrollTable).padTop(25f).padBottom(25f).padLeft(20f).padRight(20f);
        window.row();

        window.add(okTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    private void createTextFields() {

        TextField.TextFieldStyle filesTextFieldStyle;

        filesTextFieldStyle = new TextField.TextFieldStyle();
        filesTextFieldStyle.font = fieldFont;
        filesTextFieldStyle.fontColor = Color.g;
        // Each drawable loads its own texture from the file on every call to this method.
        filesTextFieldStyle.selection = new n(new i(new l(Gdx.files.b("ui/textField/tfSelection.png"))));
        filesTextFieldStyle.background = new n(new i(new l(Gdx.files.b("ui/filesWindows/tfbackground.png"))));
        filesTextFieldStyle.cursor = new n(new i(new l(Gdx.files.b("ui/filesWindows/cursor.png"))));

        dnField = new TextField("", filesTextFieldStyle);
        // In libGDX, an Align value of 8 is left alignment.
        dnField.setAlignment(8);
        // Operand fields cannot be touched, so their text changes only through code, not by
        // typing.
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
        // Constant fields accept touch so a value can be typed. On Android, a tap opens the native
        // text input instead.
        constantField2.setTouchable(Touchable.enabled);
        constantField2.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The native text input only opens on Android. On other platforms the field takes
                // keystrokes directly through the filter below.
                if (isAndroid) {

                    // Set the mode before opening the input, so the result can be routed back to
                    // constantField2. Each constant field has its own mode: A, B, C or D.
                    dialogMode = ElementEditDialogs.DialogMode.A;

                    showTextInput(constantField2.getText().toString());
                }
            }
        });
        // accept only characters of a numeric literal
        constantField2.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.Ee]");
            }
        });


        constantField22 = new TextField("", filesTextFieldStyle);
        constantField22.setAlignment(8);
        constantField22.setTouchable(Touchable.enabled);
        constantField22.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isAndroid) {

                    // Mode B ties the pending text input result to constantField22.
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
        constantField3.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isAndroid) {

                    // Mode C ties the pending text input result to constantField3.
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
        constantField4.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (isAndroid) {

                    // Mode D ties the pending text input result to constantField4.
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

        Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
        closeButtonStyle.up = new n(new i(new l(Gdx.files.b("ui/closeButton.png"))));
        closeButtonStyle.down = new n(new i(new l(Gdx.files.b("ui/closeButton_down.png"))));

        closeButton = new Button(closeButtonStyle);
        // Transform is enabled on the button so that scaling or rotation applies to it when drawn.
        closeButton.setTransform(true);

        closeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Closing an element that is already being edited only returns to IDLE. In any
                // other state, closing asks for the element to be deleted.
                if (editAction.equals(LandSpace.Action.POST_EDIT)) {

                    editAction = LandSpace.Action.IDLE;

                } else {
                    deleteRequested = true;

                    editAction = LandSpace.Action.DELETE;
                }
                // Cleared in both branches, so the dialog counts as closed whichever action was
                // chosen.
                editDialogShown = false;
            }
        });
    }

    private void loadSkin() {

        skin = new Skin(Gdx.files.b("data/uiskin.json"));

        // Applies to the skin's default font, so it affects every widget built from this skin,
        // including commentArea.
        skin.getFont("default-font").k().a(2, 2); //stretch font

        commentArea = new TextArea("", skin);
        commentArea.setWidth(1200);
        commentArea.setHeight(180);
    }
}
