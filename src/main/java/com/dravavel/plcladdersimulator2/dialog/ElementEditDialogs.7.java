package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.b.n;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.selection.SlotSelection;

public class ElementEditDialogs
        extends LandSpace
        implements InputProcessor, Disposable {

    private enum Slot
    {
        A, B, C, D, E, F, G, H;
    }

    private enum DialogMode
    {
        A, B, C, D;
    }

    private enum ValidationError
    {
        FLOAT_VALUE, ONLY_INT, ONLY_INT_DINT, NOT_INPUT, NOT_OUTPUT, NOT_A_INPUT, NOT_SYSTEM,
        ONLY_BIT_FILE, LABEL_BIT_ASSIGNED, ONLY_INPUT, ONLY_OUTPUT;
    }

    private Slot selectedSlot = Slot.A;
    private DialogMode dialogMode = DialogMode.A;
    private Window window;
    private Button closeButton;
    private TextButton okButton;
    private TextField dnField;
    private TextField maskField;
    private TextField field3;
    private TextArea commentArea;
    public Stage inputStage;
    public Stage dialogStage;
    public Stage overlayStage;
    private TextField constantField;
    private TextButton cancelButton;
    private TextField constantField2;
    private TextField constantField22;
    private TextField constantField3;
    private TextField constantField4;
    private TextField compareField;
    private TextField auxRow1Field;
    private TextField auxRow2Field;
    private TextField auxRow3Field;
    private TextField auxRow4Field;
    private Label constantHintLabel;
    private Window constantWindow;
    private Table buttonTable;
    private Window.WindowStyle commentWindowStyle;
    private boolean inputActive = false;
    private boolean editing = false;
    private com.badlogic.gdx.utils.c.c memoryMap;

    // Déterminer si l'utilisateur a fourni toutes les données requises par l'instruction,
    // et noter quelles opérandes sont données par une constante
    private boolean hasRequiredOperands()
    {
        // Vérifier les opérandes
        boolean hasOperand1 = LandSpace.operand1.length()>0;
        boolean hasOperand2 = LandSpace.operand2.length()>0;
        boolean hasOperand3 = LandSpace.operand3.length()>0;
        boolean hasOperand4 = LandSpace.operand4.length()>0;
        boolean hasOperand5 = LandSpace.operand5.length()>0;
        boolean hasOperand6 = LandSpace.operand6.length()>0;
        boolean hasOperand7 = LandSpace.operand7.length()>0;
        boolean hasOperand8 = LandSpace.operand8.length()>0;

        // Vérifier les constantes
        boolean hasConst1 = constantField2.getText().length()>0;
        boolean hasConst2 = constantField22.getText().length()>0;
        boolean hasConst3 = constantField3.getText().length()>0;
        boolean hasConst4 = constantField4.getText().length()>0;

        // Starts true so that a case that never assigns it, such as the default branch, or MOV
        // when a constant is given, passes unless a later &= clears it.
        boolean valid = true;

        // Decides whether the instruction has every operand it needs and records, per slot,
        // whether that operand comes from a constant field. It has side effects: the useConstant
        // flags are left set for later code to read. An empty string counts as missing; the text
        // is not parsed here.
        switch (LandSpace.instructionType)
        {
            case MEQ:
                valid = hasOperand1 && hasOperand2;
                // A constant in the first constant field replaces the third operand. With a
                // constant, hasOperand3 is never checked, so an empty operand3 is accepted.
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

            case CTU:
            case CTUD:
            case TP:
            case TON:
            case TOF:
            case RTO:
                // For counters and timers both constants are mandatory, and no operand is checked
                // at all.
                useConstant1 = hasConst1;
                useConstant2 = hasConst2;
                valid = hasConst1 && hasConst2;
                break;

            case BSL:
            case BSR:
                valid = hasOperand1;
                useConstant1 = hasConst1;
                // The first constant is always required here. The second may come from either its
                // constant or operand2, and the third constant is also mandatory.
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

            case ROL:
            case ROR:
                useConstant1 = hasConst1;
                useConstant2 = hasConst2;
                // For rotations, operand1 and both constants are required. The constants cannot be
                // replaced by operands.
                valid = hasOperand1 && hasConst1 && hasConst2;
                break;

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

            case NOT:
                valid = hasOperand1 && hasOperand2;
                break;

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

            case DEC:
            case INC:
            case CLR:
            case JMP:
            case LBL:
                // Only operand2 is checked, so operand1 may stay empty for these single-operand
                // instructions.
                valid = hasOperand2;
                break;

            case JSR:
                useConstant1 = hasConst1;
                // JSR is valid only through its constant; no operand is consulted.
                valid = hasConst1;
                break;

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

            case COP:
                valid = hasOperand1 && hasOperand2;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand3;
                }
                break;

            case FLL:
                // FLL seeds valid from the second-constant test before the other checks run. If
                // hasConst2 is true, operand1 is not required at all.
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

            case MOV:
                // When a constant is given, valid keeps its initial true, so only operand2 decides
                // the result.
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid = hasOperand1;
                }
                valid &= hasOperand2;
                break;

            case MVM:
                valid = hasOperand1;
                // The second constant replaces operand2 and the first constant replaces operand3,
                // which is the reverse of the order used in SCL below.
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
                // SCP needs operand1 and operand6. Each of the four constants independently
                // replaces operands 2 to 5.
                valid &= hasOperand6;
                break;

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
                // The second constant is required for the sequencer instructions. useConstant3 is
                // recorded but never affects validity.
                valid &= hasConst2;
                useConstant3 = hasConst3;
                break;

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
                // Unlike SQC and SQO, SQL does not require operand3.
                useConstant3 = hasConst3;
                break;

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

            case LIM:
                valid = hasOperand1;
                if (hasConst1) useConstant1 = true;
                else
                {
                    useConstant1 = false;
                    valid &= hasOperand2;
                }
                valid &= hasOperand3;
                // LIM has two independent constant choices, for operand2 and for operand4, with
                // operand1 and operand3 always required.
                if (hasConst2) useConstant2 = true;
                else
                {
                    useConstant2 = false;
                    valid &= hasOperand4;
                }
                break;

            // Instructions not listed have no operand rule and are always valid.
            default:
                break;
        }

        return valid;
    }

    /**
     * Builds the small constant-entry window and adds it to dialogStage. The typed text is copied
     * into one of four constant fields by applyTextInput.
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
        textFieldStyle.selection = new n(new i(new Texture(Gdx.files.b("ui/textField/tfSelection.png"))));
        textFieldStyle.background = new n(new i(new Texture(Gdx.files.b("ui/filesWindows/tfbackground.png"))));
        textFieldStyle.cursor = new n(new i(new Texture(Gdx.files.b("ui/filesWindows/cursor.png"))));

        constantField = new TextField("", textFieldStyle);
        constantField.setTextFieldListener(new TextField.TextFieldListener()
        {
            @Override
            public void keyTyped(TextField field, char c)
            {
                // Pressing Enter in the field commits the value, the same as the button.
                if (c == '\n') applyTextInput();
            }
        });

        constantField.setTextFieldFilter(new TextField.TextFieldFilter()
        {
            @Override
            public boolean acceptChar(TextField field, char c)
            {
                String char_ = Character.toString(c);
                // Only single characters are filtered, so strings such as "1-.e" still get
                // through. Callers must parse the text and handle malformed numbers.
                return char_.matches("[-0-9.Ee]");     // accepte le signe -, les chiffres, les points et les exponentiels.
            }
        });

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = contentFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new n(new i(new Texture(Gdx.files.b("ui/microButton.png"))));
        textButtonStyle.down = new n(new i(new Texture(Gdx.files.b("ui/microButton_down.png"))));

        // Despite its name, this button is labelled "OK" and commits the input rather than
        // cancelling it.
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

        buttonTable = new Table();
        buttonTable.clear();
        buttonTable.center();
        buttonTable.add(constantHintLabel).padTop(30f).padBottom(30f).padLeft(5f);
        buttonTable.add(constantField).padTop(30f).padBottom(30f).padRight(120f).width(300f);
        buttonTable.add(cancelButton).padTop(30f).padBottom(30f);
        buttonTable.pack();

        Window.WindowStyle inputWindowStyle = new Window.WindowStyle();
        inputWindowStyle.titleFont = titleFont;
        inputWindowStyle.titleFontColor = Color.s;
        inputWindowStyle.background = new n(new i(new Texture(Gdx.files.b("ui/inputTextField/miniWindowBackground.png"))));

        constantWindow = new Window("", inputWindowStyle);
        // The window uses a fixed position in stage coordinates; resizeStages only updates the
        // viewports.
        constantWindow.setPosition(560f, 710f);
        constantWindow.setMovable(false);
        constantWindow.setTransform(true);
        constantWindow.center();
        constantWindow.add(buttonTable).expandX();
        constantWindow.pack();

        dialogStage.b(constantWindow);
    }

    /**
     * The edit flag is not used here. The text area is filled from operand1 for both add and edit,
     * so operand1 holds the comment text.
     */
    private void createCommentDialog(String title, boolean edit)
    {
        Table headerTable = new Table();
        // These tables are created but never used.
        new Table();
        new Table();
        Table bottomTable = new Table();

        commentArea.setText(LandSpace.operand1);

        headerTable.center();
        headerTable.add(closeButton).expandX().right().pad(0f, 0f, 0f, 20f);
        headerTable.pack();

        bottomTable.center();
        bottomTable.add(okButton).pad(0f, 0f, 0f, 84f);
        bottomTable.pack();

        window = new Window(title, commentWindowStyle);
        window.setMovable(false);
        // The large top padding pushes the title down into the background image's header area.
        window.getTitleTable().padLeft(40f).padTop(128f);
        window.center();
        window.add(headerTable).expandX().right();
        window.row();
        window.add(commentArea).padTop(20f).padBottom(40f).padLeft(20f).padRight(20f).width(990f).height(180f);
        window.row();
        window.add(bottomTable).expandX().right().padBottom(330f);
        window.pack();

        layoutWindow();
    }

    /**
     * Routes the typed constant to the field chosen by dialogMode. The modes A to D map to
     * constant fields 1 to 4 in that order, matching hasConst1 to hasConst4.
     */
    private void applyTextInput()
    {
        String chars = constantField.getText().toString();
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

        // Input is always ended after copying, even when the text is empty. An empty value
        // therefore clears that constant, and hasRequiredOperands will then require the matching
        // operand instead.
        endTextInput();
    }

    private void endTextInput()
    {
        inputActive = false;
        // Input focus goes back to inputStage so that key events stop reaching this processor.
        Gdx.input.a(false);
        Gdx.input.setInputProcessor(inputStage);
    }

    /**
     * Builds the dialog for the current instructionType. POST_EDIT switches the title prefix and
     * button text to editing; any other action is treated as adding.
     */
    private void openInstructionDialog()
    {
        // The prefix is part of the window title, for example "EDIT " + "COUNT UP" gives "EDIT
        // COUNT UP".
        String prefix = "ADD ";
        boolean editMode = false;

        if (editAction.equals(EditAction.POST_EDIT))
        {
            okButton.setText("UPDATE");
            prefix = "EDIT ";
            editMode = true;
        }
        else okButton.setText("ADD");

        switch (instructionType)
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
            // Instruction types without a case open no dialog at all.
            default:
                break;
        }
    }

    public void refresh()
    {
        openInstructionDialog();
    }

    @Override
    public boolean a(char c) {
        return false;
    }

    @Override
    public boolean a(int i)
    {
        // 66 : touche Entrée
        if (inputActive) if (i == 66) applyTextInput();
        return false;
    }

    @Override
    public boolean a(int i, int i2) {
        return false;
    }

    @Override
    public boolean a(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean a(int i, int i2, int i3, int i4) {
        return false;
    }

    /**
     * Writes selectedValue into the text field for the current slot and resets that slot's
     * selection state first. The leading space is part of the stored text, so code reading these
     * fields must allow for it.
     */
    public void showSelectedValue()
    {
        switch (selectedSlot)
        {
            case A:
                SlotSelection.swapStateA(false);
                dnField.setText(" " + selectedValue);
            break;
            case B:
                SlotSelection.swapStateB(false);
                maskField.setText(" " + selectedValue);
            break;
            case C:
                SlotSelection.swapStateC(false);
                field3.setText(" " + selectedValue);
            break;
            case D:
                SlotSelection.swapStateD(false);
                compareField.setText(" " + selectedValue);
            break;
            case E:
                SlotSelection.swapStateE(false);
                auxRow1Field.setText(" " + selectedValue);
            break;
            case F:
                SlotSelection.swapStateF(false);
                auxRow2Field.setText(" " + selectedValue);
            break;
            case G:
                SlotSelection.swapStateG(false);
                auxRow3Field.setText(" " + selectedValue);
            break;
            case H:
                SlotSelection.swapStateH(false);
                auxRow4Field.setText(" " + selectedValue);
            break;
            default:
            break;
        }
    }

    /**
     * All three stages and memoryMap must be updated together, otherwise input coordinates and
     * drawing would disagree after a resize.
     */
    public void resizeStages(int width, int height)
    {
        memoryMap.a(width, height);
        inputStage.h().a(width, height);
        dialogStage.h().a(width, height);
        overlayStage.h().a(width, height);
    }

    @Override
    public boolean b(int i) {
        return false;
    }

    @Override
    public boolean b(int x, int y, int pointer, int button) {
        return false;
    }

    public void focusStage() {
        Gdx.input.setInputProcessor(inputStage);
    }

    @Override
    public boolean c(int i) {
        return false;
    }

    /**
     * This is true only while the constant-entry dialog is taking keyboard input.
     */
    public boolean isInputActive() {
        return inputActive;
    }

    @Override
    public void dispose() {

    }

    /**
     * This reports the editing flag, which nothing shown here ever sets to true.
     */
    public boolean isShown() {
        return editing;
    }
}
