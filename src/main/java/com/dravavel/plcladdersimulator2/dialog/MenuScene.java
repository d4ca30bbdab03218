/*
 * Builds the editor's menu as scene2d tables on two stages that share one 1920 by 1080 fit
 * viewport. Buttons do not edit the ladder themselves: each click sets a shared LandSpace field
 * such as menuAction, editAction, selectedTool or one of the request flags, and other code reads
 * it. Each click then calls refresh, which copies that state back into checked buttons, labels and
 * the palette's height. The view table also calls refresh on every act, so changes made elsewhere
 * show up without a click.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * The editor's menu. The column right of the grid holds the file, edit, data and simulation
 * commands (editInput); the routine chooser and the simulate/stop button, at the column's top
 * above the side panel, stay usable during a simulation (viewInput). COMMENTS shows the rungs'
 * comments on the ladder. ADD slides in the palette of instructions above the grid, by category,
 * in a row that scrolls sideways.
 * EDIT acts on the cell or block picked by a long press, DELETE on the one picked by a double tap.
 * Without the storage permission, OPEN and SAVE do nothing.
 */
public class MenuScene extends LandSpace {

    /**
     * editInput holds the command column and the palette, while viewInput holds the routine
     * chooser and the simulate button; both are built on the same viewport.
     */
    public Stage editInput, viewInput;

    /**
     * All positions and sizes below are in these virtual units: the menu column runs from x 1620
     * to 1920, and the grid area to its left is 1620 wide.
     */
    private final com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080, new com.badlogic.gdx.graphics.OrthographicCamera());
    private final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
    /**
     * tools is emptied and refilled by showTools each time the category changes; palette stacks
     * the category row above a scroll pane that holds tools.
     */
    private final Table menuTable = new Table(), palette = new Table(), tools = new Table();
    /** Shown every frame, so the palette follows its slide and the chooser the routine shown. */
    private final Table viewTable = new Table() {
        @Override
        public void act(float delta) {
            super.act(delta);
            refresh();
        }
    };
    private TextButton simulateButton, addButton, editButton, deleteButton, enableButton, commentButton;
    private Label routineLabel;

    /**
     * showTools picks a row by InstructionCategory ordinal, so the rows must follow the enum's
     * order, and an enum with more than seven constants would index past the end.
     */
    private static final SubObj[][] CATEGORY_TOOLS = {
            {SubObj.RUNG, SubObj.NO, SubObj.NC, SubObj.RISING, SubObj.FALLING, SubObj.COIL, SubObj.NEGATE_COIL, SubObj.LATCH, SubObj.UNLATCH, SubObj.SUB_RUNG},
            {SubObj.EQU, SubObj.NEQ, SubObj.LES, SubObj.LEQ, SubObj.GRT, SubObj.GEQ, SubObj.LIM, SubObj.MEQ},
            {SubObj.TON, SubObj.TOF, SubObj.TP, SubObj.RTO, SubObj.CTU, SubObj.CTUD},
            {SubObj.AND, SubObj.OR, SubObj.XOR, SubObj.NOT, SubObj.BSL, SubObj.BSR, SubObj.ROL, SubObj.ROR},
            {SubObj.ADD, SubObj.SUB, SubObj.MUL, SubObj.DIV, SubObj.XPY, SubObj.ABS, SubObj.SQR, SubObj.NEG, SubObj.INC, SubObj.DEC,
                    SubObj.LN, SubObj.LOG, SubObj.SIN, SubObj.COS, SubObj.TAN, SubObj.ASN, SubObj.ACS, SubObj.ATN, SubObj.DEG, SubObj.RAD,
                    SubObj.TOD, SubObj.FRD},
            {SubObj.JMP, SubObj.LBL, SubObj.JSR, SubObj.TND, SubObj.REF, SubObj.IIM, SubObj.IOM},
            {SubObj.MOV, SubObj.MVM, SubObj.CLR, SubObj.COP, SubObj.FLL, SubObj.SCL, SubObj.SCP, SubObj.SQO, SubObj.SQC, SubObj.SQL}};

    /**
     * Two buttons go on each row, so these eleven files make five full rows and a last row holding
     * A_OUTPUT alone.
     */
    private static final TypeFile[] DATA_FILES = {TypeFile.INPUT, TypeFile.OUTPUT, TypeFile.BINARY, TypeFile.TIMER, TypeFile.COUNTER,
            TypeFile.CONTROL, TypeFile.INT, TypeFile.DINT, TypeFile.REAL, TypeFile.A_INPUT, TypeFile.A_OUTPUT};

    public MenuScene() {
        newText = "NEW";
        openText = "OPEN";
        saveText = "SAVE";
        simulateText = "SIMULATE";
        stopText = "STOP";
        analyzeText = "ANALYZE";
        helpText = "HELP";
        addText = "ADD";
        editText = "EDIT";
        deleteText = "DELETE";
        settingsText = "I/O";

        // The style is completed before any button is made, because every button created below
        // shares this one style object.
        style.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        style.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        style.font = buttonFont;
        style.fontColor = Color.b;

        // Passing the same viewport to both stages means the single update in resize rescales
        // both.
        editInput = new Stage(viewport);
        viewInput = new Stage(viewport);

        // This only flips the flag; refresh turns panelOffset into the palette's position, and
        // setSimulating and resetLayout clear the flag.
        addButton = button(menuTable, addText, new Runnable() {
            public void run() {
                panelRequested = !panelRequested;
            }
        });
        editButton = button(menuTable, editText, new Runnable() {
            public void run() {
                // EDIT applies only after a long press picked something; both pick flags are
                // cleared either way, so each pick is used by at most one EDIT or DELETE tap.
                if (longPressed) {
                    // The tool of the last add is put down, or LadderLine would take it for the one edited.
                    selectedTool = SubObj.NOTHING;
                    editAction = EditAction.EDIT;
                }
                longPressed = doubleTapped = false;
            }
        });
        deleteButton = button(menuTable, deleteText, new Runnable() {
            public void run() {
                if (doubleTapped) {
                    selectedTool = SubObj.NOTHING;
                    editAction = EditAction.DELETE;
                }
                longPressed = doubleTapped = false;
            }
        });
        commentButton = button(menuTable, "COMMENTS", new Runnable() {
            public void run() {
                commentMode = !commentMode;
            }
        });
        button(menuTable, newText, new Runnable() {
            public void run() {
                menuAction = MenuAction.NEW;
            }
        });
        button(menuTable, openText, new Runnable() {
            public void run() {
                // The flag takes the permission's value, so without permission a tap also clears
                // any earlier open request.
                designRequested = hasStoragePermission;
            }
        });
        button(menuTable, saveText, new Runnable() {
            public void run() {
                moveRequested = hasStoragePermission;
            }
        });
        button(menuTable, analyzeText, new Runnable() {
            public void run() {
                menuAction = MenuAction.ANALYZE_CODE;
            }
        });
        button(menuTable, settingsText, new Runnable() {
            public void run() {
                counterRequested = true;
            }
        });
        button(menuTable, "TAGS", new Runnable() {
            public void run() {
                selectionRequested = true;
            }
        });
        button(menuTable, helpText, new Runnable() {
            public void run() {
                gridRequested = true;
            }
        });
        // One button a padlock (0 blue, 1 red, 2 green) opens the unlock screen on it.
        Table padlocks = new Table();
        String[] padlockNames = {"BLUE", "RED", "GREEN"};
        // The loop index is the padlock number given above, and it is copied into a final local so
        // the listener can capture it.
        for (int p = 0; p < padlockNames.length; p++) {
            final int padlock = p;
            // A button made with a null table is not placed by the helper, so the caller adds it
            // and sets its 92 by 60 size.
            padlocks.add(button(null, padlockNames[p], new Runnable() {
                public void run() {
                    selectedPadlock = padlock;
                    showUnlockScreen = true;
                }
            })).width(92).height(60).pad(1);
        }
        menuTable.add(padlocks);
        menuTable.row();
        Table dataTable = new Table();
        for (int f = 0; f < DATA_FILES.length; f++) {
            final TypeFile file = DATA_FILES[f];
            // These buttons are built directly instead of through button(), so a click here does
            // not call refresh.
            TextButton fileButton = new TextButton(file.name(), style);
            fileButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    selectedFileType = file;
                    // The T, C and R files open through timerRequested, and the other eight files
                    // open through ledRequested; selectedFileType tells the opened view which file
                    // was picked.
                    if (file == TypeFile.TIMER || file == TypeFile.COUNTER || file == TypeFile.CONTROL) timerRequested = true;
                    else ledRequested = true;
                }
            });
            // Two 140-wide buttons fill the same 280 width as the full-width menu buttons.
            dataTable.add(fileButton).width(140).height(34);
            if (f % 2 == 1) dataTable.row();
        }
        menuTable.add(dataTable);
        // The column fills y 0 to 880, and the view table sits from 880 to 1080, so together they
        // cover the full 1080 height.
        menuTable.setPosition(1620, 0);
        menuTable.setSize(300, 880);
        editInput.addActor(menuTable);

        routineLabel = new Label("", new Label.LabelStyle(buttonFont, Color.b));
        simulateButton = button(viewTable, simulateText, new Runnable() {
            public void run() {
                // The button toggles between SIMULATION and IDLE; any other pending action, such
                // as NEW, is replaced by SIMULATION.
                menuAction = menuAction == MenuAction.SIMULATION ? MenuAction.IDLE : MenuAction.SIMULATION;
            }
        });
        Table routineTable = new Table();
        routineTable.add(button(null, "<", new Runnable() {
            public void run() {
                // currentRung serves as the routine index here; showRoutine clamps it, so "<" on
                // MAIN stays at 0.
                showRoutine(currentRung - 1);
            }
        })).width(60);
        routineTable.add(routineLabel).width(150);
        routineTable.add(button(null, ">", new Runnable() {
            public void run() {
                showRoutine(currentRung + 1);
            }
        })).width(60);
        viewTable.add(routineTable);
        viewTable.row();
        // The main routine always runs; a subroutine or an interrupt routine runs only while enabled.
        enableButton = button(viewTable, "", new Runnable() {
            public void run() {
                // The guard keeps routine 0 (MAIN) from being toggled, and refresh shows the
                // stored state as ENABLED or DISABLED.
                if (currentRung > 0) routineEnabled.set(currentRung, !routineEnabled.get(currentRung));
            }
        });
        viewTable.setPosition(1620, 880);
        viewTable.setSize(300, 200);
        viewInput.addActor(viewTable);

        Table categories = new Table();
        InstructionCategory[] names = InstructionCategory.values();
        for (int c = 0; c < names.length; c++) {
            final int category = c;
            // The category index is captured and looked up again on click, so button i always
            // selects the enum constant at ordinal i.
            categories.add(button(null, names[c].name(), new Runnable() {
                public void run() {
                    instructionCategory = InstructionCategory.values()[category];
                    showTools();
                }
            })).height(55);
        }
        palette.add(categories);
        palette.row();
        palette.add(new ScrollPane(tools, new ScrollPane.ScrollPaneStyle())).width(1620);
        palette.setSize(1620, 120);
        // At y 1080 the palette sits just above the viewport's top edge and is hidden; refresh
        // lowers it by panelOffset, so an offset of 120 puts its bottom at 960 and brings the
        // whole 120-high palette into view.
        palette.setPosition(0, 1080);
        editInput.addActor(palette);
        // The tools row is filled, and labels and checked states are set, before the first frame
        // is drawn.
        showTools();
        refresh();
    }

    /**
     * A null table means the caller places the button; otherwise it gets its own 280 by 48 row.
     * Each click runs its action and then refresh, so checked states follow on the same frame.
     */
    private TextButton button(Table table, String text, final Runnable action) {
        TextButton button = new TextButton(text, style);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
                refresh();
            }
        });
        if (table != null) {
            table.add(button).width(280).height(48).pad(3);
            table.row();
        }
        return button;
    }

    private void showTools() {
        // clearChildren drops the previous category's buttons before the new ones are added, so
        // rows do not pile up.
        tools.clearChildren();
        for (final SubObj tool : CATEGORY_TOOLS[instructionCategory.ordinal()]) {
            tools.add(button(null, tool.name(), new Runnable() {
                public void run() {
                    selectedTool = tool;
                    // A tool tap chooses ADD; the ADD button's checked state comes from editAction
                    // in refresh, not from the panel toggle.
                    editAction = EditAction.ADD;
                }
            })).height(55);
        }
    }

    /**
     * Main is 0, R1..R16 are 1..16 and EI1..EI12 are 17..28; the chooser stops at both ends.
     */
    private void showRoutine(int routine) {
        // The value is clamped, so -1 becomes 0 and 29 becomes 28; the picks are cleared so that a
        // cell chosen in one routine is not edited in another.
        currentRung = Math.max(0, Math.min(28, routine));
        longPressed = doubleTapped = false;
    }

    public void setSimulating(boolean simulating) {
        // Only the editing controls are hidden; the chooser and the simulate button, now labelled
        // STOP, stay usable.
        menuTable.setVisible(!simulating);
        enableButton.setVisible(!simulating);
        palette.setVisible(!simulating);
        if (simulating) panelRequested = false;
        simulateButton.setText(simulating ? stopText : simulateText);
    }

    /** Closes the palette. */
    public void resetLayout() {
        panelRequested = false;
    }

    /** Shows no edit mode as chosen. */
    public void resetSelection() {
        // These stay unchecked only until the next refresh sets them again from editAction.
        addButton.setChecked(false);
        editButton.setChecked(false);
        deleteButton.setChecked(false);
    }

    /** Brings the palette back to its first category. */
    public void resetPosition() {
        instructionCategory = InstructionCategory.BASICS;
        showTools();
    }

    public void refresh() {
        // Worked examples: 0 gives MAIN, 16 gives R16, 17 gives EI1 and 28 gives EI12.
        routineLabel.setText(currentRung == 0 ? "MAIN" : currentRung <= 16 ? "R" + currentRung : "EI" + (currentRung - 16));
        enableButton.setText(routineEnabled.get(currentRung) ? "ENABLED" : "DISABLED");
        addButton.setChecked(editAction == EditAction.ADD);
        editButton.setChecked(editAction == EditAction.EDIT);
        deleteButton.setChecked(editAction == EditAction.DELETE);
        commentButton.setChecked(commentMode);
        palette.setPosition(0, 1080 - panelOffset);
    }

    public void resize(int width, int height) {
        // One update serves both stages, because they share this viewport.
        viewport.update(width, height);
    }
}
