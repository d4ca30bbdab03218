/*
 * Static helpers that work on the shared state inherited from LandSpace. They convert between
 * register indexes, TypeFile values, numeric file codes and character codes, and route input by
 * pointing Gdx.input at mainStage, dialogStage or overlayStage. Each frame-driven helper
 * (updateScroll, animateProgress, applyFlagChanges) acts only on the flags it reads, so the order
 * in which callers set those flags decides what happens. The three input targets get their
 * processors in initCursors, so initCursors has to run before any of the switching helpers can
 * route anything useful.
 */
package com.dravavel.plcladdersimulator2.codegen;

import com.badlogic.gdx.Gdx;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.LadderSimulatorApp;

public class LadderLogic extends LandSpace {
    /**
     * Maps a register index to a slot code. Registers 0–2 give 9–11 for inputs and 12–14 for
     * outputs, and registers 3–5 give 18–20 and 21–23. For example, register 4 as an output gives
     * 22. Any other index falls through and returns 0.
     */
    public static int getSlotCode(int currentRegister, boolean isInput) {
        int slotCode = 0;
        switch (currentRegister) {
            case 0:
                slotCode = isInput ? 9 : 12;
                break;
            case 1:
                slotCode = isInput ? 10 : 13;
                break;
            case 2:
                slotCode = isInput ? 11 : 14;
                break;
            case 3:
                slotCode = isInput ? 18 : 21;
                break;
            case 4:
                slotCode = isInput ? 19 : 22;
                break;
            case 5:
                slotCode = isInput ? 20 : 23;
                break;
        }
        return slotCode;
    }

    /**
     * INPUT is not listed, so it returns 0, the same as NOTHING and any other unlisted constant.
     * fromFileCode(0) gives INPUT, so toFileCode(INPUT) round-trips, but NOTHING comes back as
     * INPUT.
     */
    public static int toFileCode(TypeFile addressCoil) {
        int code = 0;
        switch (addressCoil) {
            case OUTPUT:
                code = 1;
                break;
            case BINARY:
                code = 2;
                break;
            case TIMER:
                code = 3;
                break;
            case COUNTER:
                code = 4;
                break;
            case CONTROL:
                code = 5;
                break;
            case INT:
                code = 6;
                break;
            case DINT:
                code = 7;
                break;
            case REAL:
                code = 8;
                break;
            case A_INPUT:
                code = 9;
                break;
            case A_OUTPUT:
                code = 10;
                break;
            case SYSTEM:
                code = 11;
                break;
        }
        return code;
    }

    /**
     * Inverse of toFileCode for codes 0–11. Any code outside that range, such as -1 or 12, leaves
     * the NOTHING default.
     */
    public static TypeFile fromFileCode(int fileCode) {
        TypeFile bitFile = TypeFile.NOTHING;
        switch (fileCode) {
            case 0:
                bitFile = TypeFile.INPUT;
                break;
            case 1:
                bitFile = TypeFile.OUTPUT;
                break;
            case 2:
                bitFile = TypeFile.BINARY;
                break;
            case 3:
                bitFile = TypeFile.TIMER;
                break;
            case 4:
                bitFile = TypeFile.COUNTER;
                break;
            case 5:
                bitFile = TypeFile.CONTROL;
                break;
            case 6:
                bitFile = TypeFile.INT;
                break;
            case 7:
                bitFile = TypeFile.DINT;
                break;
            case 8:
                bitFile = TypeFile.REAL;
                break;
            case 9:
                bitFile = TypeFile.A_INPUT;
                break;
            case 10:
                bitFile = TypeFile.A_OUTPUT;
                break;
            case 11:
                bitFile = TypeFile.SYSTEM;
                break;
        }
        return bitFile;
    }

    /**
     * Acts only when menuAction and pendingMenuAction disagree. SIMULATION/IDLE starts simulation
     * and IDLE/SIMULATION stops it; matching values do nothing. After either branch,
     * pendingMenuAction copies menuAction, so a second call is a no-op until menuAction changes
     * again.
     */
    public static void toggleSimulation() {
        if ((menuAction == MenuAction.SIMULATION) && (pendingMenuAction == MenuAction.IDLE)) {
            pendingMenuAction = MenuAction.SIMULATION;
            // Switches input to dialogStage before the contact scene starts simulating, so its
            // input and output processors receive touches from the first frame.
            Gdx.input.setInputProcessor(LadderSimulatorApp.dialogStage);
            LadderSimulatorApp.contactScene.startSimulation();
            LadderSimulatorApp.editorScene.setSimulating(true);
        } else {
            if ((menuAction == MenuAction.IDLE) && (pendingMenuAction == MenuAction.SIMULATION)) {
                pendingMenuAction = MenuAction.IDLE;
                // Stopping only returns input to mainStage and clears the editor's simulating
                // flag. No matching stop call is made on contactScene.
                Gdx.input.setInputProcessor(LadderSimulatorApp.mainStage);
                LadderSimulatorApp.editorScene.setSimulating(false);
            }
        }
    }

    /**
     * Scrolling runs only while scrollEnabled is set and no edit action is in progress.
     */
    public static void updateScroll(float currentVelocity) {
        if (scrollEnabled && (editAction.equals(EditAction.IDLE))) {
            if (scrollTouched) {
                if (dragging) {
                    // The delta is recomputed from the touch start each frame rather than
                    // accumulated, so it always holds the total drag distance. A touch without
                    // dragging keeps the previous delta.
                    scrollDelta = scrollTouchPosition - scrollStartPosition;
                }
            } else {
                // On release, the pending delta is folded into the offset once and then cleared.
                // The offset is capped at 0, so content cannot scroll past its start. For example,
                // offset -50 with delta +80 gives 30, which is clamped to 0.
                scrollOffset = scrollOffset + scrollDelta;
                scrollDelta = 0f;
                if (scrollOffset > 0) {
                    scrollOffset = 0f;
                }
            }
        }
    }

    /**
     * Forwards the new window size to every scene in the list, in order. A scene added to
     * LadderSimulatorApp must be added here too, or it keeps its old size.
     */
    public static void resizeAll(int width, int height) {
        LadderSimulatorApp.editorScene.resize(width, height);
        LadderSimulatorApp.designScene.resize(width, height);
        LadderSimulatorApp.ledScene.resize(width, height);
        LadderSimulatorApp.contactScene.resize(width, height);
        LadderSimulatorApp.counterScene.resize(width, height);
        LadderSimulatorApp.moveScene.resize(width, height);
        LadderSimulatorApp.selectionScene.resize(width, height);
        LadderSimulatorApp.wireScene.resize(width, height);
        LadderSimulatorApp.simulationScene.resize(width, height);
        LadderSimulatorApp.gridScene.resize(width, height);
        LadderSimulatorApp.timerScene.resize(width, height);
        LadderSimulatorApp.coilScene.resize(width, height);
        LadderSimulatorApp.rungScene.resize(width, height);
        LadderSimulatorApp.tagScene.resize(width, height);
        LadderSimulatorApp.zoomScene.resize(width, height);
        LadderSimulatorApp.panScene.resize(width, height);
        LadderSimulatorApp.consoleScene.resize(width, height);
        LadderSimulatorApp.toolbarScene.resize(width, height);
    }

    /**
     * Each number is a character code returned through the char cast. NOTHING and any unlisted
     * constant return char 0.
     */
    public static char toFileLetter(TypeFile addressCoil) {
        int letter = 0;
        switch (addressCoil) {
            case INPUT:
                letter = 105;
                break;
            case OUTPUT:
                letter = 111;
                break;
            case BINARY:
                letter = 98;
                break;
            case TIMER:
                letter = 116;
                break;
            case COUNTER:
                letter = 99;
                break;
            case CONTROL:
                letter = 114;
                break;
            case INT:
                letter = 73;
                break;
            case DINT:
                letter = 68;
                break;
            case REAL:
                letter = 82;
                break;
            case A_INPUT:
                letter = 78;
                break;
            case A_OUTPUT:
                letter = 85;
                break;
            case SYSTEM:
                letter = 115;
                break;
        }
        return (char) letter;
    }

    /**
     * Resets the editor's layout, selection and position in that order.
     */
    public static void resetDisplay() {
        LadderSimulatorApp.editorScene.resetLayout();
        LadderSimulatorApp.editorScene.resetSelection();
        LadderSimulatorApp.editorScene.resetPosition();
    }

    /**
     * Grows or shrinks the panel in fixed steps. growthRate accumulates in panelTimer, and once
     * the timer passes 0.01 one step is applied and the timer resets to 0, discarding any excess.
     * A call therefore applies at most one step, however large growthRate is.
     */
    public static void animateProgress(float growthRate) {
        if (panelRequested && !panelExpanded) {
            panelTimer += growthRate;
            if (panelTimer > 0.01f) {
                panelTimer = 0;
                // Growing from 0, seven steps reach about 1.19 and 119. The eighth overshoots to
                // about 1.36, which is clamped to 1.2 and 120 and marks the panel expanded.
                panelScale = panelScale + 0.17f;
                panelOffset = panelOffset + 17;
                if (panelScale > 1.2f) {
                    panelScale = 1.2f;
                    panelOffset = 120;
                    panelExpanded = true;
                }
            }
        } else {
            // Shrinking mirrors growing: from 1.2 the scale passes about 0.01 after seven steps,
            // and the eighth goes below 0 and is clamped to 0 and offset 0. Nothing moves while
            // panelRequested and panelExpanded already agree.
            if (!panelRequested && panelExpanded) {
                panelTimer += growthRate;
                if (panelTimer > 0.01f) {
                    panelTimer = 0;
                    panelScale = panelScale - 0.17f;
                    panelOffset = panelOffset - 17;
                    if (panelScale < 0f) {
                        panelScale = 0f;
                        panelOffset = 0;
                        panelExpanded = false;
                    }
                }
            }
        }
    }

    // Opens or closes each panel whose requested state differs from its open state.
    public static void applyFlagChanges() {
        // Every block follows the same rule: a request flag set while the matching open flag is
        // clear opens the scene by setting open and shown, then prepare (where called) and show.
        // The reverse case closes it and hands input back. The blocks run in sequence within a
        // single call.
        if (designRequested && !designOpen) {
            designOpen = true;
            designShown = true;
            LadderSimulatorApp.designScene.prepare();
            LadderSimulatorApp.designScene.show();
        } else if (designOpen && !designRequested) {
            designOpen = false;
            designShown = false;
            // Input is handed back through updateCursor, so which stage receives input after
            // closing depends on menuAction.
            updateCursor();
            // Closing the design or LED panel is the only close path that also refreshes the
            // editor and raises clearRequested. The other panels only restore the input
            // processor.
            LadderSimulatorApp.editorScene.refresh();
            clearRequested = true;
        }
        if (ledRequested && !ledOpen) {
            ledOpen = true;
            ledShown = true;
            LadderSimulatorApp.ledScene.prepare();
            LadderSimulatorApp.ledScene.show();
        } else if (ledOpen && !ledRequested) {
            ledOpen = false;
            ledShown = false;
            updateCursor();
            LadderSimulatorApp.editorScene.refresh();
            clearRequested = true;
        }
        if (counterRequested && !counterOpen) {
            counterOpen = true;
            counterShown = true;
            LadderSimulatorApp.counterScene.prepare();
            LadderSimulatorApp.counterScene.show();
        } else if (counterOpen && !counterRequested) {
            counterOpen = false;
            counterShown = false;
            updateCursor();
        }
        if (moveRequested && !moveOpen) {
            moveOpen = true;
            moveShown = true;
            LadderSimulatorApp.moveScene.prepare();
            LadderSimulatorApp.moveScene.show();
        } else if (moveOpen && !moveRequested) {
            moveOpen = false;
            moveShown = false;
            updateCursor();
        }
        if (simulationRequested && !simulationOpen) {
            simulationOpen = true;
            simulationShown = true;
            LadderSimulatorApp.simulationScene.prepare();
            LadderSimulatorApp.simulationScene.show();
        } else if (simulationOpen && !simulationRequested) {
            simulationOpen = false;
            simulationShown = false;
            updateCursor();
        }
        // The counter block runs earlier in this call, so counterShown already reflects this
        // call's changes when the grid picks standalone mode.
        if (gridRequested && !gridOpen) {
            gridOpen = true;
            gridShown = true;
            if (counterShown) {
                LadderSimulatorApp.gridScene.setStandalone(false);
            } else {
                LadderSimulatorApp.gridScene.setStandalone(true);
            }
            LadderSimulatorApp.gridScene.show();
        } else if (gridOpen && !gridRequested) {
            gridOpen = false;
            gridShown = false;
            // When the grid closes over an open counter panel, the counter is shown again instead
            // of moving input elsewhere.
            if (counterShown) {
                LadderSimulatorApp.counterScene.show();
            } else {
                updateCursor();
            }
        }
        if (timerRequested && !timerOpen) {
            timerOpen = true;
            timerShown = true;
            LadderSimulatorApp.timerScene.prepare();
            LadderSimulatorApp.timerScene.show();
        } else if (timerOpen && !timerRequested) {
            timerOpen = false;
            timerShown = false;
            updateCursor();
        }
        // The coil scene is opened by showReadme and, unlike most panels, is shown without a
        // prepare call.
        if (showReadme && !coilOpen) {
            coilOpen = true;
            coilShown = true;
            LadderSimulatorApp.coilScene.show();
        } else if (coilOpen && !showReadme) {
            coilOpen = false;
            coilShown = false;
            updateCursor();
        }
        if (feedbackChanged && !rungOpen) {
            rungOpen = true;
            rungShown = true;
            LadderSimulatorApp.rungScene.prepare();
            LadderSimulatorApp.rungScene.show();
        } else if (rungOpen && !feedbackChanged) {
            rungOpen = false;
            rungShown = false;
            updateCursor();
        }
        if (selectionRequested && !selectionOpen) {
            selectionOpen = true;
            selectionShown = true;
            LadderSimulatorApp.selectionScene.prepare();
            LadderSimulatorApp.selectionScene.show();
        } else if (selectionOpen && !selectionRequested) {
            selectionOpen = false;
            selectionShown = false;
            updateCursor();
        }
        if (showUnlockScreen && !wireOpen) {
            wireOpen = true;
            wireShown = true;
            LadderSimulatorApp.wireScene.prepare();
            LadderSimulatorApp.wireScene.show();
        } else if (wireOpen && !showUnlockScreen) {
            wireOpen = false;
            wireShown = false;
            updateCursor();
        }
        if (dialogOpen && !consoleOpen) {
            // While editingLocked is set, dialogOpen stays set and consoleOpen stays clear, so the
            // console opens on the first call after the lock lifts.
            if (!editingLocked) {
                consoleOpen = true;
                consoleShown = true;
                // viewMode records which form panel is active. The zoom and pan close paths below
                // use it to choose which panel to restore.
                viewMode = ViewMode.OBJECT;
                if (!(editAction.equals(EditAction.POST_EDIT))) {
                    // The address text is kept only for POST_EDIT, so a console opened after an
                    // edit still shows the address just used.
                    selectedAddressText = "";
                }
                LadderSimulatorApp.consoleScene.rebuild();
                LadderSimulatorApp.consoleScene.show();
            }
        } else if (consoleOpen && !dialogOpen) {
            consoleOpen = false;
            consoleShown = false;
            updateCursor();
        }
        if (blockDialogPending && !toolbarOpen) {
            // Same lock rule as the console: a pending toolbar request waits until editingLocked
            // clears.
            if (!editingLocked) {
                toolbarOpen = true;
                toolbarShown = true;
                viewMode = ViewMode.FORMS;
                LadderSimulatorApp.toolbarScene.rebuild();
                LadderSimulatorApp.toolbarScene.show();
            }
        } else if (toolbarOpen && !blockDialogPending) {
            toolbarOpen = false;
            toolbarShown = false;
            updateCursor();
        }
        if (showFileSelector && !zoomOpen) {
            zoomOpen = true;
            zoomShown = true;
            LadderSimulatorApp.zoomScene.prepare();
            LadderSimulatorApp.zoomScene.show();
        } else if (zoomOpen && !showFileSelector) {
            zoomOpen = false;
            zoomShown = false;
            // Closing zoom restores and rebuilds whichever of console or toolbar set viewMode
            // last. Other viewMode values restore nothing, and input is not reassigned here.
            switch (viewMode) {
                case OBJECT:
                    LadderSimulatorApp.consoleScene.restore();
                    LadderSimulatorApp.consoleScene.rebuild();
                    break;
                case FORMS:
                    LadderSimulatorApp.toolbarScene.restore();
                    LadderSimulatorApp.toolbarScene.rebuild();
                    break;
            }
        }
        if (showTagSelector && !panOpen) {
            panOpen = true;
            panShown = true;
            LadderSimulatorApp.panScene.prepare();
            LadderSimulatorApp.panScene.show();
        } else if (panOpen && !showTagSelector) {
            panOpen = false;
            panShown = false;
            // Same restore rule as the zoom close path, driven by viewMode.
            switch (viewMode) {
                case OBJECT:
                    LadderSimulatorApp.consoleScene.restore();
                    LadderSimulatorApp.consoleScene.rebuild();
                    break;
                case FORMS:
                    LadderSimulatorApp.toolbarScene.restore();
                    LadderSimulatorApp.toolbarScene.rebuild();
                    break;
            }
        }
    }

    /**
     * Sets the operand filters for placedTool. Contacts use displayFilter ALL_BITS and coil-type
     * tools use OUTPUT_BITS. Every other listed tool sets only the operand slots it names; slots
     * not assigned in a case keep whatever an earlier call left. An unlisted tool changes nothing.
     */
    public static void configureOperandTypes() {
        switch (placedTool) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                displayFilter = DisplayFilter.ALL_BITS;
                break;
            case RUNG:
            case COIL:
            case NEGATE_COIL:
            case LATCH:
            case UNLATCH:
                displayFilter = DisplayFilter.OUTPUT_BITS;
                break;
            case EQU:
            case NEQ:
            case LES:
            case LEQ:
            case GRT:
            case GEQ:
                // Compare instructions take a bit destination first, then word operands.
                firstOperandFilter = DisplayFilter.OUTPUT_BITS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case LIM:
                firstOperandFilter = DisplayFilter.OUTPUT_BITS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                fourthOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case MEQ:
                firstOperandFilter = DisplayFilter.OUTPUT_BITS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                fourthOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case CTU:
            case CTUD:
            case TP:
            case TON:
            case TOF:
            case RTO: // timer counter
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case BSL:
            case BSR: // shift register
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_BITS;
                break;
            case ROL:
            case ROR:
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case AND:
            case OR:
            case XOR: // logical
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case NOT: // logical
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case ADD:
            case SUB:
            case MUL:
            case DIV:
            case XPY: // math
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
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
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case DEC:
            case INC:
            case CLR:
                // These tools set only the second slot; the first keeps its earlier value.
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case JMP:
            case LBL: // jump
                secondOperandFilter = DisplayFilter.ALL_BITS;
                break;
            case JSR: // subroutine
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case REF:
            case TND:
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case IIM:
            case IOM:
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case COP:
            case FLL: // block transfer
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case MOV: // transfer
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case MVM: // masked move
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case SCL:
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                fourthOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case SCP:
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                fourthOperandFilter = DisplayFilter.ALL_WORDS;
                fifthOperandFilter = DisplayFilter.ALL_WORDS;
                sixthOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case SQC:
            case SQO: //sequencer
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                fourthOperandFilter = DisplayFilter.ALL_WORDS;
                break;
            case SQL:
                firstOperandFilter = DisplayFilter.ALL_WORDS;
                secondOperandFilter = DisplayFilter.ALL_WORDS;
                thirdOperandFilter = DisplayFilter.ALL_WORDS;
                break;
        }
    }

    /**
     * Used by most close paths in applyFlagChanges to give input back after a panel closes.
     */
    public static void updateCursor() {
        // During simulation, the active stage depends on inputButtonsActive. Menu states other than
        // SIMULATION and IDLE leave the input processor unchanged.
        if (menuAction == MenuAction.SIMULATION) {
            if (inputButtonsActive) {
                Gdx.input.setInputProcessor(LadderSimulatorApp.dialogStage);
            } else {
                Gdx.input.setInputProcessor(LadderSimulatorApp.overlayStage);
            }
        } else if (menuAction == MenuAction.IDLE) {
            Gdx.input.setInputProcessor(LadderSimulatorApp.mainStage);
        }
    }

    /**
     * The flag is cleared before switching, so each request causes exactly one switch even if
     * setCursorByMode triggers further work.
     */
    public static void refreshCursorIfPending() {
        if (inputRefreshPending) {
            inputRefreshPending = false;
            setCursorByMode();
        }
    }
    /**
     * Like the SIMULATION branch of updateCursor, but it ignores menuAction and always picks
     * dialogStage or overlayStage.
     */
    public static void setCursorByMode() {
        if (inputButtonsActive) {
            Gdx.input.setInputProcessor(LadderSimulatorApp.dialogStage);
        } else {
            Gdx.input.setInputProcessor(LadderSimulatorApp.overlayStage);
        }
    }

    /**
     * Fills the three input targets. Only mainStage carries the editor's editInput, so editing
     * input is live only while mainStage is the processor. dialogStage and overlayStage share
     * viewInput and the contact output processor, and differ only in contactScene.inputStage
     * versus analogStage.
     */
    public static void initCursors() {
        LadderSimulatorApp.mainStage.addProcessor(LadderSimulatorApp.editorScene.editInput);
        LadderSimulatorApp.mainStage.addProcessor(LadderSimulatorApp.editorScene.viewInput);
        // mainStage becomes the active processor here, so the app starts in the idle editing
        // state.
        Gdx.input.setInputProcessor(LadderSimulatorApp.mainStage);
        LadderSimulatorApp.dialogStage.addProcessor(LadderSimulatorApp.editorScene.viewInput);
        LadderSimulatorApp.dialogStage.addProcessor(LadderSimulatorApp.contactScene.outputStage);
        LadderSimulatorApp.dialogStage.addProcessor(LadderSimulatorApp.contactScene.inputStage);
        LadderSimulatorApp.overlayStage.addProcessor(LadderSimulatorApp.editorScene.viewInput);
        LadderSimulatorApp.overlayStage.addProcessor(LadderSimulatorApp.contactScene.outputStage);
        LadderSimulatorApp.overlayStage.addProcessor(LadderSimulatorApp.contactScene.analogStage);
    }
}
