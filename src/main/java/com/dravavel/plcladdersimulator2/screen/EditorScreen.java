/*
 * Runs a touch-driven ladder-logic editor as a libGDX screen that holds 29 LadderLine rungs: index
 * 0 is the main routine, 1 to 16 the numbered routines, and 17 to 28 the interrupt routines. Only
 * the rung chosen by currentRung is drawn, over a tiled grid. Each frame, render restores that
 * rung's scroll and calls update, which turns touches into tap, double-tap, long-press and drag
 * state and then runs the pending menuAction. SIMULATION scans rung 0 plus any interrupt rung
 * whose input rose; GENERATE fills a per-board Arduino template at marker comments and writes an
 * .ino file. SAVE and LOAD move rungs and tags through libGDX Json files.
 */
package com.dravavel.plcladdersimulator2.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.e.b.TiledMap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.af;
import com.badlogic.gdx.utils.al;
import com.dravavel.plcladdersimulator2.Data.EntryBuffer;
import com.dravavel.plcladdersimulator2.Data.LadderData;
import com.dravavel.plcladdersimulator2.Data.LadderSelection;
import com.dravavel.plcladdersimulator2.Data.SaveLoadDataObjects;
import com.dravavel.plcladdersimulator2.LadderSimulatorApp;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.draw.PointPair;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.IoLineList;
import com.dravavel.plcladdersimulator2.codegen.LadderLine;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

import java.io.File;

public class EditorScreen extends LandSpace implements com.badlogic.gdx.InputProcessor, com.badlogic.gdx.Screen {
    /**
     * Used only in initialize, where the result of its b("plcGrid.tmx") call is stored as
     * tiledMap; nothing else in this class reads it after that.
     */
    private com.badlogic.gdx.e.b.i mapLoader;

    /**
     * Grid map read from plcGrid.tmx. initialize takes the first object found under index 1 of its
     * lookup chain as the camera origin, and loadRails walks every matching object under index 2
     * to build rungSlots, so the map file must provide both.
     */
    private TiledMap tiledMap;
    /**
     * Built with the factor 1/100f, the same divisor that initialize and loadRails apply to map
     * coordinates, so the drawn grid shares one scale with the computed origin and rail points.
     * updateCamera passes it the camera every frame before render draws through it.
     */
    private com.badlogic.gdx.e.b.b.b mapRenderer;

    /**
     * Box2D world created with zero gravity; the second constructor argument lets idle bodies
     * sleep. Only initialize touches it in this class.
     */
    private World physicsWorld;
    private com.badlogic.gdx.physics.box2d.b debugRenderer;

    /**
     * World-unit centre of the origin object, computed once in initialize. Every frame the camera
     * returns to originX, and to originY plus scrollOffset, so scrolling moves the camera and
     * never the rung elements themselves.
     */
    private float originX, originY;

    /**
     * Serialized state for the .plcs project file. saveProject clears and refills this same
     * instance. loadProject and loadStartFile replace it with the object Json builds from the
     * file, so after a load it keeps the loaded contents until the next save clears it.
     */
    private SaveLoadDataObjects saveData;
    /**
     * Staging copy of LandSpace.ladderData.entries for the .tags file. saveProject clears it and
     * copies every entry across just before serializing, and does so only when there is at least
     * one entry.
     */
    private EntryBuffer tagData;

    /**
     * Holds 29 LadderLine objects once initialize or resetProject has run: 0 is the main routine,
     * 1 to 16 the numbered routines, and 17 to 28 interrupts 1 to 12, so interrupt k sits at index
     * 16 + k. Code here indexes it directly, so that count has to match routineEnabled and the 29
     * used by every loop.
     */
    private Array<LadderLine> rungs;

    /**
     * Texture atlas passed to every new LadderLine, both in initialize and in resetProject.
     * initialize loads it before it builds the first rung.
     */
    public com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

    /**
     * Its combined matrix becomes the batch projection in render. Its position is rewritten every
     * frame by update and updateCamera, so setting it from outside lasts only until the next
     * frame.
     */
    public com.badlogic.gdx.graphics.OrthographicCamera camera;

    /**
     * Fits a 19.2 by 10.8 world into the window. That is 1920 by 1080 divided by 100, the same
     * design size and divisor touchDown and touchDragged use to turn screen pixels into world
     * units. When the window is wider than that ratio, its left gutter is subtracted from touch X.
     */
    private com.badlogic.gdx.utils.viewport.FitViewport viewport;

    /**
     * Seconds a press must last, while staying within dragThreshold of its start, before
     * updateTouch tries a long-press selection. The check is strictly greater than, so a hold of
     * exactly 2.0 seconds is not yet enough.
     */
    private final float pressTimeout = 2.0f;
    /**
     * World units a pending long press may drift. touchDragged cancels it once the finger is more
     * than 0.4 from longPressStart, which is 40 pixels of the 1920 by 1080 design space.
     */
    private final float dragThreshold = 0.4f;
    /**
     * Seconds gathered while longPressPending holds. updateTouch sets it back to zero on any frame
     * with no pending press, so each press is timed from its own start.
     */
    private float pressTimer = 0.0f;

    /**
     * Seconds a first tap waits for a second. Once tapTimer reaches 0.8 without a usable pair,
     * updateTouch drops every queued tap point and ends the window.
     */
    private final float tapTimeout = 0.8f;
    /**
     * Largest distance in world units between the first two tap points that still counts as a
     * double tap. The test is less-or-equal, so points exactly 0.5 apart qualify and anything
     * farther does not.
     */
    private final float tapDistance = 0.5f;
    /**
     * Seconds since tapPending was set; updateTouch advances it each frame and zeroes it together
     * with the tap queue.
     */
    private float tapTimer = 0.0f;

    /**
     * Owning application; render draws every rung element through its batch.
     */
    public LadderSimulatorApp game;

    // Flags other parts of the app set for this screen or read from it.
    public boolean startRequested, loadBlocked;
    /**
     * refreshMenu is raised after new, save, load, analyze and generate; projectReset by
     * resetProject; projectLoaded by both load paths; codeAnalyzed after analysis;
     * interruptTriggered whenever checkInterrupts finds a rising edge. This class only ever sets
     * these to true and never clears them.
     */
    public boolean refreshMenu, projectReset, projectLoaded, codeAnalyzed, interruptTriggered;

    /**
     * Rung index whose scroll was saved last. render compares it with currentRung and, when they
     * differ, stores the old rung's scroll and loads the new one's before updating.
     */
    private int previousRung = 0;
    /**
     * One slot per rung, 29 in all. x holds that rung's scrollOffset and y its scrollY; render
     * saves and restores them when the shown rung changes, so each rung reopens where it was left.
     */
    private Array<Vector2> rungScrollOffsets;
    /**
     * Rung indices, 17 to 28, whose interrupt input rose during this scan. checkInterrupts
     * rebuilds it in ascending order, and updateLinkedRungs evaluates each entry in that same
     * order.
     */
    private Array<Integer> triggeredInterruptRungs;
    /**
     * True only for the one updateSimulation call that follows a start request, and false for
     * every later call until the next start.
     */
    private boolean firstScan;
    /**
     * Frame counter for ANALYZE_CODE. It starts at 0 and is raised only while below 1; update runs
     * analyzeCode on a frame that finds it at 1.
     */
    private int analyzeDelay = 0;

    /**
     * touching lasts from touchDown until resetInput. touchInGrid marks a press that landed inside
     * the editing area. tapPending and longPressPending mark gestures that updateTouch is still
     * timing.
     */
    private boolean touching, touchInGrid, tapPending, longPressPending;
    /**
     * Latest touch position, and the Y where the press began, in world units counted from the top
     * left of the design space, since screen Y is scaled without flipping. touchY and touchStartY
     * feed the shared scroll fields each frame.
     */
    private float touchX, touchY, touchStartY;
    /**
     * Points queued by touchDown while a tap window is open. updateTouch compares only the first
     * two, and clears the whole list when the window closes or once a pair has been examined.
     */
    private Array<Vector2> tapPoints;
    /**
     * Where the pending long press began. touchDown replaces it only when no long press is
     * pending, so extra touches during a hold keep the first start point.
     */
    private Vector2 longPressStart;

    private Array<PointPair> extraRails, verticalSegments, horizontalSegments, branchSegments;
    private Array<Vector2> wireStarts, wireEnds, wireCorners;
    private Array<Float> segmentLengths;
    private Array<String> tagDescriptions;
    private Vector2 dragStart, dragEnd;

    /**
     * Replaced with a new instance every time clearRoutineStrings runs.
     */
    private al extraCode;
    /**
     * Routine text for one generation. updateRoutines fills routineN from rung N, and
     * mainRoutineCode from rung 0, and insertRoutineCode skips any string that is still empty.
     * clearRoutineStrings therefore has to reset them first, otherwise text from an earlier
     * generation would be placed again.
     */
    private String mainRoutineCode, routine1Code, routine2Code, routine3Code, routine4Code, routine5Code,
            routine6Code, routine7Code, routine8Code, routine9Code, routine10Code, routine11Code,
            routine12Code, routine13Code, routine14Code, routine15Code, routine16Code;
    /**
     * interruptN holds the text of rung 16 + N. It is filled only when
     * ArduinoCodeGen.isPinValid(N) is true at generation time; otherwise it keeps the empty string
     * clearRoutineStrings gave it.
     */
    private String interrupt1Code, interrupt2Code, interrupt3Code, interrupt4Code, interrupt5Code,
            interrupt6Code, interrupt7Code, interrupt8Code, interrupt9Code, interrupt10Code,
            interrupt11Code, interrupt12Code;

    /**
     * Keeps the owning app, then builds everything in initialize, which ends by registering this
     * screen as an input processor with the app's three stages.
     */
    public EditorScreen(LadderSimulatorApp game) {
        this.game = game;

        initialize();
    }

    /**
     * Discards the current program: a fresh LadderData, 29 new empty rungs, zeroed per-rung
     * scroll, cleared gesture results, every routine after the main one switched off, and the menu
     * back to IDLE. createNew also returns the file and project names to their untitled state.
     * loadProject passes false, so the name just loaded from stays current for later saves.
     */
    private void resetProject(float dt, boolean createNew) {
        // ladderData is shared through LandSpace (saveProject reads it as LandSpace.ladderData),
        // so from here on every reader sees the new, empty data.
        ladderData = new LadderData();
        // Clearing both lists before refilling keeps each at exactly 29 entries; without the
        // clear, indices 0 to 28 would still point at the old rungs and their scroll slots.
        rungs.clear();
        rungScrollOffsets.clear();
        // A double tap or long press recognised on the old rungs must not act on the newly built
        // ones.
        longPressed = doubleTapped = false;

        // 29 is the 17 routine rungs plus the 12 interrupt rungs, the same count initialize builds
        // and every rung loop in this class assumes.
        for(int i = 0; i < 29; i++) {
            rungs.add(new LadderLine(atlas));
            rungScrollOffsets.add(new Vector2(0, 0));
        }

        int loopSize = LandSpace.routineEnabled.size;

        // Index 0, the main routine, keeps whatever flag it had, and every other routine and
        // interrupt is switched off. With fewer than two entries the loop body never runs, so the
        // size check only makes that explicit.
        if(loopSize > 0) {
            for (int i = 1; i < loopSize; i++) {
                LandSpace.routineEnabled.set(i, false);
            }
        }

        // Tells other code that the project has just been replaced.
        projectReset = true;
        // Ends a NEW action, so update performs the reset only once. A successful load also leaves
        // LOAD only through this line, since loadProject itself never sets IDLE on its success
        // path.
        menuAction = MenuAction.IDLE;

        // With projectName empty, buildFileName falls back to its Untitled prefix. The file name
        // shown becomes Untitled.plcs, and refreshMenu is raised so the change is picked up.
        if(createNew) {
            projectFileName = "Untitled.plcs";
            refreshMenu = true;

            projectName = "";
        }

    }

    /**
     * Runs one rung as a resumable call chain. A true result from runFrom(start, dt) leaves the
     * rung on rungStack to be resumed. Each later pass either follows a pending jump into
     * LandSpace.jumpTargetRung, or pops the newest rung together with the newest entry of
     * indexStack and resumes it from that index. The loop ends when rungStack empties or when
     * simulationPaused is seen.
     */
    private void evaluateRung(int currentRungIndex, float dt) {
        // Both stacks are cleared on entry, so nothing left by a previous rung, including one cut
        // short by a pause, is resumed here.
        rungStack.clear();
        indexStack.clear();

        // A false result from this first run means the rung finished in one pass: nothing is
        // stacked and the loop below never starts.
        if(rungs.get(currentRungIndex).runFrom(0, dt)) {
            rungStack.add(currentRungIndex);

            // i is the start index for the next runFrom on a jump target. It begins at 0, and is
            // reset to 0 whenever a rung is pushed back for resuming.
            int i = 0;
            boolean readyForNext = true;

            // Trace: rung 0 returns true, so rungStack is [0]. With no jump pending, the else
            // branch pops rung 0 and the top indexStack value k, then resumes rung 0 from k; if
            // that returns false, rungStack is empty and the loop stops. Each pop takes one entry
            // from both stacks, so they must hold matching entries whenever this branch runs.
            while(rungStack.size > 0 && readyForNext) {
                // jumpRequested is cleared before the target runs, so a further jump raised during
                // that run is caught by the check below, and the target is stacked for resuming.
                if(jumpRequested) {
                    jumpRequested = false;

                    int targetRung = LandSpace.jumpTargetRung;
                    // The target starts from i, which is 0 unless an earlier pop in this loop set
                    // it to a resume index.
                    rungs.get(targetRung).runFrom(i, dt);

                    // A pause raised by the target stops the loop after this pass and leaves any
                    // stacked rungs unresumed; the flag is cleared so it does not carry into the
                    // next call.
                    if(simulationPaused) {
                        simulationPaused = false;
                        readyForNext = false;
                    }

                    // A new jump raised while the target ran puts the target on rungStack and
                    // restarts i at 0, so the next pass can follow that jump.
                    if(jumpRequested) {
                        rungStack.add(targetRung);
                        i = 0;
                    }
                } else {
                    // Reads the tops of both stacks before removing them, pairing the newest rung
                    // with the newest resume index.
                    int loadRung = rungStack.get(rungStack.size - 1);
                    i = indexStack.get(indexStack.size - 1);
                    rungStack.removeIndex(rungStack.size - 1);
                    indexStack.removeIndex(indexStack.size - 1);
                    // true again means the rung stopped once more, so it goes back on the stack
                    // and i returns to 0.
                    if(rungs.get(loadRung).runFrom(i, dt)) {
                        rungStack.add(loadRung);
                        i = 0;
                    }

                    if(simulationPaused) {
                        simulationPaused = false;
                        readyForNext = false;
                    }
                }
            }
        }

        // Covers a pause raised by the first runFrom when it returned false, because the loop
        // never runs in that case; either way the flag is false when this method returns.
        if(simulationPaused) {
            simulationPaused = false;
        }
    }

    /**
     * Turns queued touches into gestures, once per frame. Taps: within tapTimeout, the first two
     * points of tapPoints count as a double tap when they are no more than tapDistance apart, and
     * selectSubAt on the current rung then decides whether the double tap takes effect. Long
     * press: once pressTimer passes pressTimeout, selectAt at longPressStart either succeeds,
     * ending all touch state and setting longPressed, or fails and drops the pending press.
     */
    private void updateTouch(float dt) {
        if(tapPending) {
            boolean readDoubleTap = false;
            tapTimer += dt;

            // Example: taps at (3.0, 4.0) and (3.3, 4.4) are exactly 0.5 apart and pass the
            // distance test. Taps at (3.0, 4.0) and (3.4, 4.4) are about 0.57 apart and fail, yet
            // the queue is still cleared because two taps were examined.
            if(tapTimer < tapTimeout) {
                // With a single queued tap the window stays open, and nothing is cleared on this
                // frame.
                if(tapPoints.size < 2) {
                    readDoubleTap = false;
                } else {
                    if(tapPoints.get(0).dst(tapPoints.get(1)) <= tapDistance) {
                        // Only the first tap's position is hit-tested; the second tap only has to
                        // land near it.
                        if(rungs.get(currentRung).selectSubAt(
                                tapPoints.get(0).x, tapPoints.get(0).y)) {
                            // resetInput ends the touch and any pending long press, so the same
                            // hold cannot also turn into a long-press selection.
                            resetInput();
                            doubleTapped = true;
                        }
                    }

                    readDoubleTap = true;
                }
            } else {
                // The timer reached 0.8 seconds, so the lone tap is abandoned.
                readDoubleTap = true;
            }

            // tapPending is cleared together with the timer and the queue, so the next touchDown
            // opens a fresh tap window.
            if(readDoubleTap) {
                tapTimer = 0.0f;
                tapPending = false;
                tapPoints.clear();
            }

        }

        if(longPressPending) {
            pressTimer += dt;

            // The comparison is strictly greater than 2.0 seconds, and the selection is tried on
            // the first frame past that point.
            if(pressTimer > pressTimeout) {
                // Both branches stop the pending press: success does it through resetInput,
                // failure directly, and either way pressTimer returns to zero on the next frame.
                // tapPending is also cleared on success, so updateTouch stops timing the tap that
                // began this press.
                if(rungs.get(currentRung).selectAt(longPressStart.x, longPressStart.y)) {
                    resetInput();
                    tapPending = false;
                    longPressed = true;
                }  else {
                    longPressPending = false;
                }
            }
        } else {
            // No press pending: resetting here means a new press never inherits time from an
            // earlier one.
            pressTimer = 0.0f;
        }
    }

    /**
     * Per-frame logic, called by render before drawing. Order: the camera follows origin and
     * scroll, touch state is copied into the shared scroll and lock fields, a requested start file
     * is loaded, gestures are resolved, a layout change picks a dialog, the current rung updates
     * with this frame's touch, and then the branch for the current menuAction runs. A branch that
     * sets IDLE keeps the later checks from matching in the same frame.
     */
    private void update(float dt) {
        camera.position.x = originX;
        camera.position.y = originY;
        camera.update();

        // Places the camera using scrollOffset as it stands on entry, which is the value left by
        // the previous frame or just restored by render after a rung change.
        updateCamera();

        // The scroll reads this screen's touch under its own names; the rungs hit-test and clamp
        // the same scroll as scrollY.
        scrollTouched = touching;
        scrollTouchPosition = touchY;
        scrollStartPosition = touchStartY;
        // A finger that drags is scrolling: placing, drag-starting and opening dialogs wait for it.
        // The sprites read that guard under these names.
        editLocked = editingLocked = placementLocked = placementBlocked = addLocked = addBlocked = dragging;
        touchLocked = touchBlocked = inputLocked = inputBlocked = insertLocked = insertBlocked = dragging;
        isDragging = dragLocked = placingLocked = blockPlacement = stopEditing = editActive = downSwipeActive = cursorIsHidden = dragging;
        // LadderLogic.updateScroll runs after the touch fields above are set. scrollY is then
        // taken from scrollOffset, so the rung update below starts from this frame's scroll.
        LadderLogic.updateScroll(dt);
        scrollY = scrollOffset;

        // The request flag is cleared before loading, so a failed read is tried once rather than
        // on every frame.
        if(startFileRequested) {
            startFileRequested = false;

            loadStartFile();
        }

        // Runs before the rung update, so longPressed and doubleTapped, when set this frame, are
        // already in place when the rung sees this frame's touch.
        updateTouch(dt);

        // Handled once per change, because the flag is cleared at the end of this block. Example:
        // selectedTool COIL sets dialogOpen; SUB_RUNG sets neither flag; any other tool except
        // NOTHING sets blockDialogPending.
        if(layoutChanged) {
            LadderLogic.resetDisplay();

            boolean resume;

            // Rung elements and sub-rungs count as handled here. Any other selection other than
            // NOTHING opens the block dialog.
            switch(selectedTool) {
                case RUNG:
                case NO:
                case NC:
                case RISING:
                case FALLING:
                case COIL:
                case NEGATE_COIL:
                case LATCH:
                case UNLATCH:
                    dialogOpen = true;
                    resume = false;
                    break;
                case SUB_RUNG:
                    resume = false;
                    break;
                default:
                    resume = true;
                    break;
            }

            // NOTHING also falls into the default case, so this test is what keeps it from
            // requesting the block dialog.
            if(resume && !selectedTool.equals(SubObj.NOTHING)) {
                blockDialogPending = true;
            }

            layoutChanged = false;
        }

        // Only the rung on screen receives an update, and this frame's touch, while editing.
        rungs.get(currentRung).update(dt, touching, touchX, touchY);
        // Copies back whatever the rung left in scrollY, so updateCamera uses it from the next
        // frame on.
        scrollOffset = scrollY;

        // Simulation runs one scan per frame for as long as menuAction stays SIMULATION.
        if(menuAction.equals(MenuAction.SIMULATION)) {
            updateSimulation(dt);
        }

        // generateDelay counts frames. A request that finds it below 1 only increments it, and
        // code is generated on a frame that finds it at 1. This class never resets it, so once it
        // holds 1, later requests generate on their first frame.
        if(menuAction.equals(MenuAction.GENERATE)) {
            if(generateDelay == 1) {
                generateCode(dt);

                menuAction = MenuAction.IDLE;
                refreshMenu = true;
                // After generating, the menu returns to IDLE and pendingGenerateDialog is raised
                // for whatever shows the result.
                pendingGenerateDialog = true;
            } else {
                generateDelay++;
            }
        }

        // Same frame-counter scheme as generation, using analyzeDelay. Success raises codeAnalyzed
        // and simulationRequested together, along with refreshMenu, and returns the menu to IDLE.
        if(menuAction.equals(MenuAction.ANALYZE_CODE)) {
            if(analyzeDelay == 1) {
                analyzeCode(dt);
                refreshMenu = true;
                menuAction = MenuAction.IDLE;
                codeAnalyzed = simulationRequested = true;
            } else {
                analyzeDelay++;
            }
        }

        // SAVE and LOAD share fileActionDelay and the same wait-until-1 rule. saveProject returns
        // the menu to IDLE itself, so a save runs once.
        if(menuAction.equals(MenuAction.SAVE)) {
            if(fileActionDelay == 1) {
                saveProject(dt);
            } else {
                fileActionDelay++;
            }
        }

        // While loadBlocked is true, loadProject does nothing and menuAction stays LOAD, so this
        // runs every frame until the block lifts. A failed read sets IDLE directly, and a
        // successful one reaches IDLE through resetProject.
        if(menuAction.equals(MenuAction.LOAD)) {
            if(fileActionDelay == 1) {
                loadProject(dt);
            } else {
                fileActionDelay++;
            }
        }

        // resetProject(dt, true) sets IDLE, so a NEW request resets the project exactly once.
        if(menuAction.equals(MenuAction.NEW)) {
            resetProject(dt, true);
        }
    }

    /**
     * Writes the project as two files named after projectName. The .plcs file holds saveData after
     * it is cleared, given the routine and interrupt state, and filled with every sub-object of
     * all 29 rungs; the .tags file holds a copy of the ladderData entries. Example: projectName
     * Tank writes Tank.plcs under projectsPath and Tank.tags under tagsPath. Both writes replace
     * existing content, and a write failure is not caught here.
     */
    private void saveProject(float dt) {
        // Order: clearAll first, then the routine and interrupt state, then saveToFile, and only
        // after those the rung objects. All of them go into the same instance that is serialized
        // below.
        saveData.clearAll();
        saveData.saveRoutinesAndInterruptsState();
        saveData.saveToFile();

        // Rungs are visited 0 to 28, and each rung's objects in index order, so objects are added
        // grouped by rung in ascending order. loadProject walks the rungs in that same order when
        // reading them back.
        for(int i = 0; i < 29; i++) {
            int bufferSize = rungs.get(i).getSize();

            if(bufferSize > 0) {
                for(int j = 0; j < bufferSize; j++) {
                    final SubObj temp = rungs.get(i).getSubObject(j);
                    saveData.addStructData(i, temp);
                }
            }
        }

        // A fresh Json for each save; it turns the whole saveData graph into one string before the
        // file is opened for writing.
        final Json cpuDataSave = new Json();
        // The path is projectsPath, then projectName, then .plcs, with no separator added in
        // between, so any separator must already be part of projectsPath.
        final com.badlogic.gdx.files.FileHandle save = new com.badlogic.gdx.files.FileHandle(projectsPath + projectName + ".plcs");

        save.writeString(cpuDataSave.toJson(saveData), false);

        int ioMemoryEntryLoopLength = LandSpace.ladderData.entries.size;
        // With zero entries nothing is written, so an existing .tags file for this name keeps its
        // previous contents.
        if(ioMemoryEntryLoopLength > 0) {
            // tagData is cleared before copying, so entries from an earlier save, which may be
            // more than there are now, are not written again.
            tagData.clearEntries();

            for(int i = 0; i < ioMemoryEntryLoopLength; i++) {
                tagData.copyEntry(LandSpace.ladderData.entries.get(i));
            }

            Json ioMemoryDataSave = new Json();
            com.badlogic.gdx.files.FileHandle ioMemorySave = new com.badlogic.gdx.files.FileHandle(tagsPath + projectName + ".tags");

            ioMemorySave.writeString(ioMemoryDataSave.toJson(tagData), false);
        }

        // Ends the SAVE action and clears saveRequested. This is reached only when both writes
        // above succeed.
        menuAction = MenuAction.IDLE;
        saveRequested = false;

        refreshMenu = true;
    }

    /**
     * Camera Y is originY plus scrollOffset. Example: originY 5.4 and scrollOffset -2.0 put the
     * camera at Y 3.4. camera.update runs before the camera is handed to mapRenderer, so the new
     * position is already in its matrices.
     */
    private void updateCamera() {
        camera.position.x = originX;
        camera.position.y = originY + scrollOffset;

        camera.update();

        mapRenderer.a(camera);
    }

    /**
     * Loading reads the file, resets the project (keeping the file name), then hands saved objects
     * to each rung for as long as uploadNext returns that rung's index.
     */
    private void loadProject(float dt) {
        // With loadBlocked set nothing happens and menuAction is left as LOAD, so update calls
        // this again on each frame.
        if(!loadBlocked) {
            Json myJson = new Json();
            // The path is built from projectName before resetProject runs. resetProject(dt, false)
            // keeps projectName, so the name loaded from stays current for the next save.
            final com.badlogic.gdx.files.FileHandle load = new com.badlogic.gdx.files.FileHandle(projectsPath + projectName + ".plcs");

            // A file that is missing or cannot be read is only printed, and the open project stays.
            try {
                // Json.fromJson replaces saveData only on success; if reading or parsing throws,
                // saveData keeps its previous object.
                saveData = myJson.fromJson(SaveLoadDataObjects.class,load.readString());
            } catch (af e) {
                e.printStackTrace();
                // Setting IDLE stops update from retrying a failed load on every frame.
                menuAction = MenuAction.IDLE;
                return;
            } catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
                e.printStackTrace();
                menuAction = MenuAction.IDLE;
                return;
            }
            // The reset comes only after the file has parsed, and it leaves saveData alone, since
            // resetProject never touches it.
            resetProject(dt, false);

            // These three calls follow resetProject, which switched off every routine but the main
            // one, so the reset cannot undo whatever they set.
            saveData.lockReading();
            saveData.loadFromFile();
            saveData.restoreRoutinesAndInterruptsState();

            // Rung i takes objects one at a time while uploadNext(i) returns i, and any other
            // result moves on to rung i + 1. Walking rungs 0 to 28 in order therefore needs the
            // saved objects grouped by rung in ascending order, which is how saveProject adds
            // them.
            for(int i = 0; i < 29; i++) {
                boolean tryAgain = true;

                while(tryAgain) {
                    if (saveData.uploadNext(i) == i) {
                        // Called once each time uploadNext(i) returns i, so rung i receives
                        // exactly as many loaded objects as those matching results.
                        rungs.get(i).addLoadedObject();
                    } else {
                        tryAgain = false;
                    }
                }
            }

            // A final call with -1, an index no rung has, made after all 29 rungs have been
            // offered their objects.
            saveData.uploadNext(-1);

            // projectLoaded and refreshMenu are raised, and loadPending cleared, only on the
            // success path; both failure paths return before this point.
            projectLoaded = true;
            loadPending = false;
            refreshMenu = true;
        }
    }

    /**
     * One-time setup. Order matters: the atlas must exist before any LadderLine is built,
     * rungSlots before loadRails appends to it, and tiledMap before the origin and rails are read
     * from it. The screen registers itself as an input processor last, once every field its input
     * methods use has been created.
     */
    private void initialize() {
        scrollOffset = 0.0f;

        // Empty serializers: saveProject fills them before each write, and loadProject replaces
        // saveData with what it reads.
        saveData = new SaveLoadDataObjects();
        tagData = new EntryBuffer();

        // The interrupt list and both rung stacks start empty. checkInterrupts and evaluateRung
        // clear them before every use, so they only need to exist before the first simulation
        // scan.
        triggeredInterruptRungs = new Array<>();
        rungStack = new Array<>();
        indexStack = new Array<>();

        // Loaded by file name from the internal assets; every LadderLine constructed in this class
        // receives this one instance.
        atlas = new com.badlogic.gdx.graphics.g2d.TextureAtlas("textures_and_bitmaps.pack");

        camera = new com.badlogic.gdx.graphics.OrthographicCamera();

        // 19.2 by 10.8 world units, sharing the camera so the viewport can set its projection when
        // resize calls viewport.update.
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(19.2f, 10.8f, camera);

        mapLoader = new com.badlogic.gdx.e.b.i();
        tiledMap = mapLoader.b("plcGrid.tmx");
        mapRenderer = new com.badlogic.gdx.e.b.b.b(tiledMap, 1/100f);

        physicsWorld = new World(new Vector2(0, 0), true);
        debugRenderer = new com.badlogic.gdx.physics.box2d.b();

        // rungSlots is filled by loadRails; extraRails starts empty.
        rungSlots = new Array<>();
        extraRails = new Array<>();

        // tapPoints must exist before the first touchDown, which appends to it.
        tapPoints = new Array<>();

        // The origin is the first object under index 1 of the map. Example: an object with x 800,
        // y 300, width 320 and height 120 gives originX (800 + 160) / 100 = 9.6 and originY (300 +
        // 60) / 100 = 3.6, its centre in world units.
        com.badlogic.gdx.e.f originObject = tiledMap.a().a(1).f().a(0);

        float temp = 0.0f;

        temp = ((com.badlogic.gdx.e.a.a) originObject).b().x;
        originX = (temp + (((com.badlogic.gdx.e.a.a) originObject).b().width * 0.5f)) / 100.0f;
        temp = ((com.badlogic.gdx.e.a.a) originObject).b().y;
        originY = (temp + (((com.badlogic.gdx.e.a.a) originObject).b().height * 0.5f)) / 100.0f;

        // Must follow the rungSlots allocation above, since loadRails appends to it.
        loadRails();

        wireStarts = new Array<>();
        wireEnds = new Array<>();
        wireCorners = new Array<>();
        verticalSegments = new Array<>();
        horizontalSegments = new Array<>();
        tagNames = new Array<>();
        tagDescriptions = new Array<>();
        branchSegments = new Array<>();
        segmentLengths = new Array<>();
        dragStart = new Vector2();
        dragEnd = new Vector2();

        // ladderSelection and ioLines are created once here; analyzeCode clears ioLines at the
        // start of each analysis.
        ladderSelection = new LadderSelection();
        ioLines = new IoLineList();

        rungs = new Array<LadderLine>();
        rungScrollOffsets = new Array<Vector2>();

        // The same 29 rungs and zeroed scroll slots that resetProject rebuilds.
        for(int i = 0; i < 29; i++) {
            rungs.add(new LadderLine(atlas));
            rungScrollOffsets.add(new Vector2(0, 0));
        }

        // Starts the camera at the origin with no scroll; update and updateCamera reposition it on
        // every later frame.
        camera.position.set(originX, originY, 0.0f);

        // Registered with all three stages the app exposes. Because every input method here
        // returns false, none of them reports an event as handled.
        LadderSimulatorApp.mainStage.addProcessor(this);
        LadderSimulatorApp.dialogStage.addProcessor(this);
        LadderSimulatorApp.overlayStage.addProcessor(this);
    }

    /**
     * Rebuilds ioLines from scratch. It clears the list, calls drawAll on each rung updateInputs
     * selects, registers analog inputs, analog outputs and servo pins for each board family, and
     * only then calls markEmptyBoards, which therefore sees the finished list.
     */
    private void analyzeCode(float dt) {
        ioLines.clear();

        updateInputs(dt);
        updateOutputs(dt);
        ioLines.markEmptyBoards();
    }

    /**
     * Builds one PointPair for each rail object found under index 2 of the map. Each object's x
     * and y are divided by 100; the pair's first point keeps that x with y replaced by its
     * absolute distance from 118.8, and the second point keeps x and y as they are. Example: x 250
     * and y 1000 give (2.5, 108.8) and (2.5, 10.0). Pairs are appended in the order the map yields
     * the objects.
     */
    private void loadRails() {
        int layerNum = 2;

        float totalHeight = 68.31f;

        for (com.badlogic.gdx.e.f rail : tiledMap.a().a(layerNum).f().a(com.badlogic.gdx.e.a.d.class)) {
            Rectangle bounds = ((com.badlogic.gdx.e.a.d) rail).b();

            float tempWidth = bounds.getX() / 100.0f;
            float tempHeight = bounds.getY() / 100.0f;

            // Math.abs keeps the first point's y non-negative even for an object lying past 118.8
            // after scaling.
            float flippedHeight = Math.abs(118.8f - tempHeight);
            float cacheY = Math.abs(68.31f - totalHeight);

            rungSlots.add(new PointPair(new Vector2(tempWidth, flippedHeight), new Vector2(tempWidth, tempHeight)));
            totalHeight += -0.69f;
        }
    }

    /**
     * Produces one Arduino sketch. It empties every routine buffer, loads the board's template
     * into codeBuilder, describes each eligible rung, prepares ArduinoCodeGen's arrays, fills the
     * template's marker comments with routine, RTC and HMI text, and writes the result. Example: a
     * name N from buildFileName creates PLC2 Data/MCU Codes/N/N.ino in external storage.
     */
    private void generateCode(float dt) {
        // The template must be loaded before any insertion step, and updateRoutines must run
        // before insertRoutineCode, which reads the strings it fills.
        clearRoutineStrings();
        loadTemplate();
        updateRoutines(dt);
        initCodeGenerator();
        ArduinoCodeGen.generateAnalogArrays();
        ArduinoCodeGen.generateInterruptAttach();

        insertRoutineCode();

        insertRtcCode();

        insertHmiCode();

        StringBuilder title = new StringBuilder();
        // buildFileName also stores this name with .ino in generatedFileName, as a side effect of
        // the same call.
        title.append(buildFileName());

        // mkdirs on the folder comes first, so the .ino written below has a directory to go into.
        com.badlogic.gdx.files.FileHandle file = Gdx.files.external(File.separator + "PLC2 Data" +
                File.separator + "MCU Codes" + File.separator + title.toString());
        file.mkdirs();

        file = Gdx.files.external(File.separator + "PLC2 Data" +
                File.separator + "MCU Codes" + File.separator + title.toString()+
                File.separator + title.toString() + ".ino");
        // append is false, so an existing sketch with the same timestamped name is replaced, not
        // extended.
        file.writeString(codeBuilder.toString(), false);
    }

    /**
     * Ends the current touch: clears touching, dragging, touchInGrid and a pending long press, and
     * cancels an ADD of a sub-rung that was still being dragged. tapPending and tapPoints are left
     * unchanged, so a tap survives touchUp and can still pair with the next press.
     */
    private void resetInput() {
        // Only an ADD that is dragging a SUB_RUNG is cancelled; every other edit action outlives
        // the end of the touch.
        if(editAction == EditAction.ADD && subRungDragging &&
                selectedTool.equals(SubObj.SUB_RUNG)) {
            editAction = EditAction.IDLE;
            subRungDragging = false;
        }

        touching = false;
        // Clearing dragging also releases, on the next frame, every lock field that update copies
        // from it.
        dragging = false;
        touchInGrid = false;

        longPressPending = false;
    }

    /**
     * Calls drawAll(i, dt) on enabled rungs under the same routine rules updateRoutines uses, but
     * without its pin test for interrupts. Routines 0 to 2 run whenever enabled, routines 3 to 16
     * also need advancedRoutinesEnabled, and interrupt rungs 17 to 28 need only their enable flag.
     * routineEnabled must therefore hold at least 29 entries.
     */
    private void updateInputs(float dt) {
        for(int i = 0; i < 17; i++) {
            if(LandSpace.routineEnabled.get(i)) {
                // Every case makes the same call; cases 3 to 16 only add the
                // advancedRoutinesEnabled test. Example: routine 5 enabled while advanced routines
                // are off is skipped.
                switch(i) {
                    case 0: //main routine
                        rungs.get(i).drawAll(i, dt);
                        break;
                    case 1:
                        rungs.get(i).drawAll(i, dt);
                        break;
                    case 2:
                        rungs.get(i).drawAll(i, dt);
                        break;
                    case 3:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 4:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 5:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 6:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 7:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 8:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 9:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 10:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 11:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 12:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 13:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 14:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 15:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                    case 16:
                        if(advancedRoutinesEnabled) {
                            rungs.get(i).drawAll(i, dt);
                        }
                        break;
                }
            }
        }

        // Interrupt i + 1 lives at rung 17 + i, so i runs 0 to 11 for rungs 17 to 28, with no
        // advanced-routines test.
        for(int i = 0; i < 12; i++) {
            if(LandSpace.routineEnabled.get(17 + i)) {
                rungs.get(i + 17).drawAll(i + 17, dt);
            }
        }
    }

    /**
     * Loads PLC2 Data/start.plcs from external storage into the current rungs. Unlike loadProject,
     * it neither resets the project first nor changes menuAction, loadPending or refreshMenu, so
     * its objects are added to whatever rungs already exist. update calls it once for each
     * startFileRequested.
     */
    private void loadStartFile() {
        Json myJson = new Json();
        final com.badlogic.gdx.files.FileHandle load = new com.badlogic.gdx.files.FileHandle(Gdx.files.getExternalStoragePath() +
                File.separator + "PLC2 Data" +
                File.separator + "start.plcs");

        // Stays true only if reading and parsing both succeed; either exception clears it, and
        // then nothing further happens.
        boolean dataAvailable = true;

        try {
            saveData = myJson.fromJson(SaveLoadDataObjects.class,load.readString());
        } catch (af e) {
            e.printStackTrace();
            dataAvailable = false;
        } catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
            e.printStackTrace();
            dataAvailable = false;
        }

        if(dataAvailable) {
            saveData.lockReading();
            saveData.loadFromFile();
            saveData.restoreRoutinesAndInterruptsState();

            // Same grouped-by-rung reading as loadProject: each rung keeps taking objects while
            // uploadNext returns its own index.
            for(int i = 0; i < 29; i++) {
                boolean tryAgain = true;

                while(tryAgain) {
                    if (saveData.uploadNext(i) == i) {
                        rungs.get(i).addLoadedObject();
                    } else {
                        tryAgain = false;
                    }
                }
            }

            // The same closing call with -1 that loadProject makes.
            saveData.uploadNext(-1);

            // Only projectLoaded is raised here; the menu flags stay as they were.
            projectLoaded = true;
        }
    }

    /**
     * Registers analog-capable pins with ioLines for five board families in turn, each family with
     * its own excluded index ranges. For inputs, an index is added when ladderData.inputs.isAnalog
     * is true. For outputs, a servo wins over analog through the else-if, so no index is ever
     * registered as both.
     */
    private void updateOutputs(float dt) {
        //Uno/Nano/Leonardo
        for(int i = 0; i < 32; i++) {
            // The empty branch excludes indices 2 to 7, so 0, 1 and 8 to 31 are checked, 26
            // indices in all.
            if(i >= 2 && i <= 7) {
            } else {
                // Only analog inputs are registered here; an index with isAnalog false adds
                // nothing to ioLines.
                if(ladderData.inputs.isAnalog(i)) {
                    ioLines.addAnalogInput(BoardFamily.UNO_NANO_LEO, i);
                }
            }
        }

        // Outputs for this family are split over two loops: 0 to 3 with 1 and 2 excluded, then 4
        // to 31 with 5 to 7 excluded. That leaves 0, 3, 4 and 8 to 31 checked.
        for(int i = 0; i < 4; i++) {
            if(i >= 1 && i <= 2) {
            } else {
                // Servo is tested first, so an index that is a servo is never also registered as
                // an analog output, even when outputs.isAnalog is true for it.
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.UNO_NANO_LEO, i);
                } else if(ladderData.outputs.isAnalog(i)) {
                    ioLines.addAnalogOutput(BoardFamily.UNO_NANO_LEO, i);
                }
            }
        }

        for(int i = 4; i < 32; i++) {
            if(i >= 5 && i <= 7) {
            } else {
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.UNO_NANO_LEO, i);
                } else if(ladderData.outputs.isAnalog(i)) {
                    ioLines.addAnalogOutput(BoardFamily.UNO_NANO_LEO, i);
                }
            }
        }

        //MEGA
        for(int i = 0; i < 32; i++) {
            // MEGA inputs: 4 to 19 are excluded, so 0 to 3 and 20 to 31 are checked.
            if(i >= 4 && i <= 19) {
            } else {
                if(ladderData.inputs.isAnalog(i)) {
                    ioLines.addAnalogInput(BoardFamily.MEGA, i);
                }
            }
        }

        for(int i = 0; i < 32; i++) {
            // MEGA outputs: 0 to 6 are excluded. The i >= 0 half of the test always holds here, so
            // only i <= 6 decides.
            if(i >= 0 && i <= 6) {
            } else {
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.MEGA, i);
                } else if(ladderData.outputs.isAnalog(i)) {
                    ioLines.addAnalogOutput(BoardFamily.MEGA, i);
                }
            }
        }

        //DUE
        for(int i = 0; i < 32; i++) {
            // DUE inputs: 7 to 18 are excluded, leaving 0 to 6 and 19 to 31.
            if(i >= 7 && i <= 18) {
            } else {
                if(ladderData.inputs.isAnalog(i)) {
                    ioLines.addAnalogInput(BoardFamily.DUE, i);
                }
            }
        }

        // DUE outputs below 24: 0 to 6 are excluded, leaving 7 to 23. Indices 24 to 31 follow in
        // their own loop.
        for(int i = 0; i < 24; i++) {
            if(i >= 0 && i <= 6) {
            } else {
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.DUE, i);
                } else if(ladderData.outputs.isAnalog(i)) {
                    ioLines.addAnalogOutput(BoardFamily.DUE, i);
                }
            }
        }

        // In this loop i is never below 24, so the first branch covers 26 to 31, which may be
        // servo or analog, while 24 and 25 take the else branch and can only be registered as
        // servo.
        for(int i = 24; i < 32; i++) {
            if(i < 24 || i > 25) {
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.DUE, i);
                } else if(ladderData.outputs.isAnalog(i)) {
                    ioLines.addAnalogOutput(BoardFamily.DUE, i);
                }
            } else {
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.DUE, i);
                }
            }
        }

        //SAMD21
        for(int i = 0; i < 32; i++) {
            // SAMD21 inputs: 2 to 7 are excluded, the same range as UNO_NANO_LEO.
            if(i >= 2 && i <= 7) {
            } else {
                if(ladderData.inputs.isAnalog(i)) {
                    ioLines.addAnalogInput(BoardFamily.SAMD21, i);
                }
            }
        }

        // SAMD21 outputs: 0 to 7 are excluded, leaving 8 to 31.
        for(int i = 0; i < 32; i++) {
            if(i >= 0 && i <= 7) {
            } else {
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.SAMD21, i);
                } else if(ladderData.outputs.isAnalog(i)) {
                    ioLines.addAnalogOutput(BoardFamily.SAMD21, i);
                }
            }
        }

        //ESP32
        for(int i = 0; i < 32; i++) {
            // ESP32 inputs: 0 to 5 are excluded, leaving 6 to 31.
            if(i >= 0 && i <= 5) {
            } else {
                if(ladderData.inputs.isAnalog(i)) {
                    ioLines.addAnalogInput(BoardFamily.ESP32, i);
                }
            }
        }

        for(int i = 0; i < 32; i++) {
            // ESP32 outputs: 0 to 7 are excluded, leaving 8 to 31.
            if(i >= 0 && i <= 7) {
            } else {
                if(ladderData.analogOutputs.isServo(i)) {
                    ioLines.addServoMotor(BoardFamily.ESP32, i);
                } else if(ladderData.outputs.isAnalog(i)) {
                    ioLines.addAnalogOutput(BoardFamily.ESP32, i);
                }
            }
        }
    }

    /**
     * Adds real-time-clock support to the template, only when rtcEnabled is set and the target
     * language is ARDUINO. Each step checks one marker through codeBuilder.b and does nothing when
     * the result is -1. Otherwise it adds an offset two more than the marker's length: 11 for
     * //rtc-lib and //rtc-tag, which are 9 characters, and 12 for //rtc1-tag to //rtc4-tag, which
     * are 10.
     */
    private void insertRtcCode() {
        if(rtcEnabled) {
            switch(targetLanguage) {
                case ARDUINO:
                    int locationToInsert = 0;
                    locationToInsert = codeBuilder.b("//rtc-lib");

                    if(locationToInsert != -1) {
                        locationToInsert += 11;
                        codeBuilder.b(locationToInsert, "\n");

                        // Every board gets the same three includes. DUE puts Wire.h between the
                        // other two, while every other family puts it last.
                        switch(boardFamily) {
                            case DUE:
                                codeBuilder.b(locationToInsert++, "#include <TimeLib.h>                              //By Jordan Example\n" +
                                        "#include <Wire.h>\n" +
                                        "#include <DS1307RTC.h>                            //By Jordan Example");
                                break;
                            default:
                                codeBuilder.b(locationToInsert++, "#include <TimeLib.h>                              //By Jordan Example\n" +
                                        "#include <DS1307RTC.h>                            //By Jordan Example\n" +
                                        "#include <Wire.h>\n");
                                break;
                        }
                    }

                    locationToInsert = codeBuilder.b("//rtc-tag");

                    if(locationToInsert != -1) {
                        locationToInsert += 11;
                        codeBuilder.b(locationToInsert, "\n");
                        // Generated globals: currentGetRTCUpdateTime stamps the last clock
                        // refresh, and targetGetRTCUpdateTime is the refresh period, in seconds,
                        // that updateTimeFromRTC compares against.
                        codeBuilder.b(locationToInsert, "unsigned long currentGetRTCUpdateTime;\n" +
                                "const int targetGetRTCUpdateTime = 300;");
                    }

                    locationToInsert = codeBuilder.b("//rtc1-tag");

                    if(locationToInsert != -1) {
                        locationToInsert += 12;
                        codeBuilder.b(locationToInsert, "\n");
                        // The generated setup line copies RTC.get() into setTime once, at start.
                        codeBuilder.b(locationToInsert, "\tsetTime(RTC.get());");
                    }

                    locationToInsert = codeBuilder.b("//rtc2-tag");

                    if(locationToInsert != -1) {
                        locationToInsert += 12;
                        codeBuilder.b(locationToInsert, "\n");
                        // Generated updateTimeFromRTC: turns the milliseconds since the last
                        // refresh into whole seconds and, at 300 or more, stamps a new start and
                        // calls setTime(RTC.get()) unless RTC.get() returns 0. Example: 301000 ms
                        // elapsed gives 301 seconds, so the clock is refreshed; 299000 ms gives
                        // 299 and nothing happens.
                        codeBuilder.b(locationToInsert, "void updateTimeFromRTC(){\n" +
                                "    unsigned long tempRTCTime = millis();\n" +
                                "    tempRTCTime -= currentGetRTCUpdateTime;\n" +
                                "    int currentTime = (int32_t)(tempRTCTime * (0.001f));\n\n" +
                                "    if(currentTime < 0){\n" +
                                "      currentGetRTCUpdateTime = millis();\n" +
                                "      currentTime *= (-1);\n" +
                                "    }\n\n" +
                                "    if(currentTime >= targetGetRTCUpdateTime){\n" +
                                "      currentGetRTCUpdateTime = millis();\n\n" +
                                "      if(RTC.get() != 0){\n" +
                                "        setTime(RTC.get());\n" +
                                "      }\n" +
                                "    }\n}");
                    }

                    locationToInsert = codeBuilder.b("//rtc3-tag");

                    if(locationToInsert != -1) {
                        locationToInsert += 12;
                        codeBuilder.b(locationToInsert, "\n");
                        // Generated loop code: after the refresh, year, month, weekday, day, hour,
                        // minute and second go into sFile[1] to sFile[7]. These are the slot
                        // numbers buildFileName reads from ladderData.system, with slot 3 holding
                        // the weekday.
                        codeBuilder.b(locationToInsert, "    updateTimeFromRTC();\n" +
                                "    sFile[1] = year();\n" +
                                "    sFile[2] = month();\n" +
                                "    sFile[3] = weekday();\n" +
                                "    sFile[4] = day();\n" +
                                "    sFile[5] = hour();\n" +
                                "    sFile[6] = minute();\n" +
                                "    sFile[7] = second();");
                    }

                    locationToInsert = codeBuilder.b("//rtc4-tag");

                    if(locationToInsert != -1) {
                        locationToInsert += 12;
                        codeBuilder.b(locationToInsert, "\n");
                        // Forward declaration of updateTimeFromRTC for the generated sketch.
                        codeBuilder.b(locationToInsert, "void updateTimeFromRTC();");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the routine strings from the rungs with describe(i, dt), using the same rules
     * updateInputs applies to routines 0 to 16. Interrupt rungs differ: rung 17 + i is described
     * only when it is enabled and ArduinoCodeGen.isPinValid(i + 1) is true, so an interrupt
     * without a valid pin keeps its empty string and insertRoutineCode skips it.
     */
    private void updateRoutines(float dt) {
        for(int i = 0; i < 17; i++) {
            if(LandSpace.routineEnabled.get(i)) {
                // Case k writes routineKCode, and case 0 writes mainRoutineCode; only cases 3 to
                // 16 add the advancedRoutinesEnabled test.
                switch(i) {
                    case 0: //main routine
                        mainRoutineCode = rungs.get(i).describe(i, dt);

                        break;
                    case 1:
                        routine1Code = rungs.get(i).describe(i, dt);

                        break;
                    case 2:
                        routine2Code = rungs.get(i).describe(i, dt);

                        break;
                    case 3:
                        if (advancedRoutinesEnabled) {
                            routine3Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 4:
                        if (advancedRoutinesEnabled) {
                            routine4Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 5:
                        if (advancedRoutinesEnabled) {
                            routine5Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 6:
                        if (advancedRoutinesEnabled) {
                            routine6Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 7:
                        if (advancedRoutinesEnabled) {
                            routine7Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 8:
                        if (advancedRoutinesEnabled) {
                            routine8Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 9:
                        if (advancedRoutinesEnabled) {
                            routine9Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 10:
                        if (advancedRoutinesEnabled) {
                            routine10Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 11:
                        if (advancedRoutinesEnabled) {
                            routine11Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 12:
                        if (advancedRoutinesEnabled) {
                            routine12Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 13:
                        if (advancedRoutinesEnabled) {
                            routine13Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 14:
                        if (advancedRoutinesEnabled) {
                            routine14Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 15:
                        if (advancedRoutinesEnabled) {
                            routine15Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                    case 16:
                        if (advancedRoutinesEnabled) {
                            routine16Code = rungs.get(i).describe(i, dt);
                        }
                        break;
                }
            }
        }

        //Interrupt routines
        for(int i = 0; i < 12; i++) {
            if(LandSpace.routineEnabled.get(17 + i)) {
                // Case i fills the interrupt string numbered i + 1 from rung i + 17 and tests pin
                // i + 1. Example: i 4 tests isPinValid(5) and describes rung 21 into
                // interrupt5Code.
                switch(i) {
                    case 0:
                        if(ArduinoCodeGen.isPinValid(1)) {
                            interrupt1Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 1:
                        if(ArduinoCodeGen.isPinValid(2)) {
                            interrupt2Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 2:
                        if(ArduinoCodeGen.isPinValid(3)) {
                            interrupt3Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 3:
                        if(ArduinoCodeGen.isPinValid(4)) {
                            interrupt4Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 4:
                        if(ArduinoCodeGen.isPinValid(5)) {
                            interrupt5Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 5:
                        if(ArduinoCodeGen.isPinValid(6)) {
                            interrupt6Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 6:
                        if(ArduinoCodeGen.isPinValid(7)) {
                            interrupt7Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 7:
                        if(ArduinoCodeGen.isPinValid(8)) {
                            interrupt8Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 8:
                        if(ArduinoCodeGen.isPinValid(9)) {
                            interrupt9Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 9:
                        if(ArduinoCodeGen.isPinValid(10)) {
                            interrupt10Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 10:
                        if(ArduinoCodeGen.isPinValid(11)) {
                            interrupt11Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                    case 11:
                        if(ArduinoCodeGen.isPinValid(12)) {
                            interrupt12Code = rungs.get(i + 17).describe(i + 17, dt);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Adds HMI communication to the template whenever connectionType is not NONE. The shared
     * globals, the prototypes and the hmiMode call go in first for every board; the serial or
     * network text after them depends on connectionType and boardFamily. Every step does nothing
     * when its marker's result is -1. Otherwise it uses an offset two more than the marker's
     * length: 11 for //hmi-tag, and 12 for //hmi1-tag to //hmi4-tag.
     */
    private void insertHmiCode() {
        if(!connectionType.equals(ConnectionType.NONE)) {
            int locationToInsert = 0;
            locationToInsert = codeBuilder.b("//hmi-tag");

            if(locationToInsert != -1) {
                locationToInsert += 11;
                codeBuilder.b(locationToInsert, "\n");
                // Generated globals shared by every transport. bufferSerial holds one received
                // message of up to 128 bytes. ld, md, hd and ld32, md32, hd32 carry the six-bit
                // pieces fragmentData produces. The index arrays (24 inputs, 24 outputs, 64
                // virtual bits, and 50 each of integers, double integers and reals) hold the lists
                // a 'y' message selects. The floatValue union lets a float be read and written as
                // four bytes.
                codeBuilder.b(locationToInsert++, "int buffSize;\n" +
                        "char bufferSerial[128];\n" +
                        "bool configStream = false;\n" +
                        "bool sendDataConfig = false;\n" +
                        "uint8_t ld;\n" +
                        "uint8_t md;\n" +
                        "uint8_t hd;\n" +
                        "uint8_t ld32;\n" +
                        "uint8_t md32;\n" +
                        "uint8_t hd32;\n" +
                        "uint16_t tempValue;\n" +
                        "uint32_t tempValue32;\n" +
                        "bool sendStartSend = false;\n" +
                        "bool alreadySendIt = false;\n" +
                        "bool inProcessLock = true;\n" +
                        "bool inSecondState = false;\n" +
                        "bool requestSecondPart = false;\n" +
                        "unsigned long startTimeSend;\n" +
                        "unsigned long targetTimeSend = 1000;\n\n\n\n" +
                        "int8_t iIndex[24] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};\n" +
                        "int8_t oIndex[24] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};\n" +
                        "int8_t vIndex[64] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};\n" +
                        "int8_t intIndex[50] =  {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};\n" +
                        "int8_t dintIndex[50] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};\n" +
                        "int8_t realIndex[50] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};\n\n" +
                        "int8_t iSize, oSize, vSize, eSize, dSize, floatSize;\n\n" +
                        "typedef union{\n" +
                        "  float val;\n" +
                        "  uint8_t bytes[4];\n" +
                        "} floatValue;");
            }

            locationToInsert = codeBuilder.b("//hmi1-tag");

            if(locationToInsert != -1) {
                locationToInsert += 12;
                codeBuilder.b(locationToInsert, "\n");
                // Prototypes for the helper functions that the later hmiMode text defines, plus
                // hmiMode itself, which the //hmi3-tag text calls.
                codeBuilder.b(locationToInsert++, "void hmiMode();\n" +
                        "void fragmentData(uint32_t tempInt32, uint8_t basura);\n" +
                        "void fragmentData(uint32_t tempInt16);\n" +
                        "void fragmentData(uint32_t tempInt16, boolean bol, boolean bol2);\n" +
                        "uint32_t joinInt32(char temp6, char temp5, char temp4, char temp3, char temp2, char temp1);\n" +
                        "float joinFloat(uint32_t tempInt32);\n" +
                        "uint16_t joinInt16(char tempHd, char tempMd, char tempLd);\n" +
                        "uint8_t joinInt8(char tempMd, char tempLd);\n" +
                        "int getWordFromIndex(int index);\n" +
                        "int getBitFromIndex(int index, int word);");
            }

            locationToInsert = codeBuilder.b("//hmi3-tag");

            if(locationToInsert != -1) {
                locationToInsert += 12;
                codeBuilder.b(locationToInsert, "\n");
                // The generated call to hmiMode placed at //hmi3-tag.
                codeBuilder.b(locationToInsert++, "\thmiMode();");
            }

            // BLUETOOTH gets serial text only for DUE and SAMD21, on Serial1, and for MEGA, on
            // Serial2. ETHERNET covers DUE and MEGA through the Ethernet2 library and ESP32
            // through WiFi client names. Any other combination adds nothing beyond the shared
            // parts above.
            switch(connectionType) {
                case BLUETOOTH:
                    switch(boardFamily) {
                        case DUE:
                        case SAMD21:
                            // DUE and SAMD21 share one case, so both get identical Serial1 text.
                            locationToInsert = codeBuilder.b("//hmi2-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 12;
                                // Serial1 is opened at 9600 baud in the generated setup, and the
                                // same port carries every message hmiMode reads and writes.
                                codeBuilder.b(locationToInsert, "\n");
                                codeBuilder.b(locationToInsert++, "\tSerial1.begin(9600);");
                            }
                            // Generated hmiMode, first stage. Messages end at byte 98, the
                            // character 'b'. Before configStream is set, 'c' answers with 100 and
                            // 's', the input count 24 as two pieces (md 0, ld 24), then 'i' and
                            // indices 0 to 23; the same for outputs with 'o'; the virtual count 64
                            // (md 1, ld 0), 'v' and 64 two-piece indices; three counts of 50; and
                            // a closing 98. 'f' switches to the streaming stage and queues a 'w'
                            // prompt.
                            locationToInsert = codeBuilder.b("//hmi4-tag");

                            // Streaming stage, 'w' message: five blocks in the order o, v, e, d,
                            // f. Each block is a count in two pieces, joined as md shifted left by
                            // 6 OR ld, then a type letter, then entries. o and v entries are an
                            // index and a state byte where 1 means on; e entries are an index and
                            // three pieces of a 16-bit value; d and f entries are an index and six
                            // pieces of 32 bits. requestSecondPart is raised only when all five
                            // letters match in order.
                            if(locationToInsert != -1) {
                                // Trace of one 'w' block: after 'w', the bytes 0, 2, 'o', 5, 1, 9,
                                // 0 give a count of 2. Index 5 is word 0, bit 5, and is set on;
                                // index 9 is word 0, bit 9, and is set off. The cursor moves from
                                // 1 to 4 for the header and then to 8, where the 'v' block must
                                // start. An index of 37 would address word 2, bit 5.
                                locationToInsert += 12;
                                // 'y' message: six blocks i, o, v, e, d, f, each a count, a type
                                // letter and that many single-byte indices, stored with their
                                // counts into iIndex, oIndex, vIndex, intIndex, dintIndex and
                                // realIndex. If all six match, the reply is 'z', then for each
                                // type its letter followed by the values: bits as 2 for on and 1
                                // for off, integers as hd, md, ld, double integers and reals as
                                // six pieces, and a closing 'b'. After delay(150), a new 'w'
                                // prompt is queued.
                                codeBuilder.b(locationToInsert, "\n");
                                // Timing and packing in the generated text. A 'w' prompt is sent
                                // again whenever more than targetTimeSend, 1000 ms, passes with no
                                // message in progress. fragmentData cuts a value into six-bit
                                // pieces, each 0 to 63 and so never equal to the terminator 98:
                                // 1000 becomes ld 40 and md 15, and joinInt16(0, 15, 40) gives 15
                                // * 64 + 40 = 1000 back. The 32-bit form adds hd for bits 12 to 17
                                // and ld32, md32, hd32 for the higher bits.
                                codeBuilder.b(locationToInsert++, "void hmiMode(){\n\n" +
                                        "  if(Serial1.available() > 0){\n" +
                                        "    int buffSize = 0;\n\n" +
                                        "    buffSize = Serial1.readBytesUntil(98,bufferSerial,sizeof(bufferSerial));\n\n" +
                                        "    if(buffSize > 0){\n\n" +
                                        "      if(!configStream){\n\n" +
                                        "          if(bufferSerial[0]=='c'){\n" +
                                        "            sendDataConfig = false;\n" +
                                        "            Serial1.write(100);\n" +
                                        "            Serial1.write('s');\n\n" +
                                        "            int tempSizeI = 0;\n" +
                                        "            int tempSizeO = 0;\n\n" +
                                        "            for(int i = 0; i < 16; i++){\n" +
                                        "                tempSizeI++;\n" +
                                        "                tempSizeO++;\n" +
                                        "            }\n\n" +
                                        "            for(int i = 16; i < 24; i++){\n" +
                                        "                tempSizeI++;\n" +
                                        "                tempSizeO++;\n" +
                                        "            }\n\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            Serial1.write(md);\n" +
                                        "            Serial1.write(ld);\n\n" +
                                        "            Serial1.write('i');\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              for(int i=0; i<16; i++){\n" +
                                        "                  Serial1.write(i);\n" +
                                        "              }\n\n" +
                                        "              for(int i = 16; i < 24; i++){\n" +
                                        "                  Serial1.write(i);\n" +
                                        "              }\n\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeO, false, false);\n" +
                                        "            Serial1.write(md);\n" +
                                        "            Serial1.write(ld);\n\n" +
                                        "            Serial1.write('o');\n\n" +
                                        "            if(tempSizeO > 0){\n" +
                                        "              for(int i=0; i<16; i++){\n" +
                                        "                  Serial1.write(i);\n" +
                                        "              }\n" +
                                        "              for(int i = 16; i < 24; i++){\n" +
                                        "                  Serial1.write(i);\n" +
                                        "              }\n\n" +
                                        "            }\n\n" +
                                        "            tempSizeI = 0;\n" +
                                        "            for(int i=0; i<4; i++){\n" +
                                        "              for(int j = 0; j < 16; j++){\n" +
                                        "                  tempSizeI++;\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            Serial1.write(md);\n" +
                                        "            Serial1.write(ld);\n\n" +
                                        "            Serial1.write('v');\n\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              int8_t countV = 0;\n" +
                                        "              for(int i=0; i<4; i++){\n" +
                                        "                for(int j = 0; j < 16; j++){\n" +
                                        "                    fragmentData(countV, false, false);\n" +
                                        "                    Serial1.write(md);\n" +
                                        "                    Serial1.write(ld);\n\n" +
                                        "                  countV++;\n" +
                                        "                }\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            Serial1.write(md);\n" +
                                        "            Serial1.write(ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            Serial1.write(md);\n" +
                                        "            Serial1.write(ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            Serial1.write(md);\n" +
                                        "            Serial1.write(ld);\n\n" +
                                        "            Serial1.write(98);\n" +
                                        "            Serial1.flush();\n\n" +
                                        "          }\n\n" +
                                        "          else if(bufferSerial[0]=='f'){\n" +
                                        "            configStream = true;\n" +
                                        "            sendStartSend = true;\n" +
                                        "          }\n\n\n" +
                                        "      }//if(!configStream)\n\n" +
                                        "      else{\n" +
                                        "        if(bufferSerial[0]=='w'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool oOk = false, vOk = false, eOk = false, dOk = false, floatOk=false;\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                  setBitWord(1, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n\n\n" +
                                        "                  setBitWord(2, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*4)];\n\n" +
                                        "                  int tempValue2 = joinInt16(bufferSerial[cursor+(i*4)+1], bufferSerial[cursor+(i*4)+2], bufferSerial[cursor+(i*4)+3]);\n" +
                                        "                  nFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*4)+4;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  int tempValue2 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  dFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  uint32_t tempUint32 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  float tempFloat = joinFloat(tempUint32);\n" +
                                        "                  fFile[dataIndex] = tempFloat;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n" +
                                        "            if(oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                requestSecondPart = true;\n" +
                                        "            }\n" +
                                        "            else{\n" +
                                        "              inProcessLock = false;\n" +
                                        "            }\n\n" +
                                        "        }//END if((bufferSerial[0]=='w'))\n\n" +
                                        "        else if(bufferSerial[0] == 'y'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool iOk = false, oOk = false, vOk = false, eOk = false, dOk = false, floatOk = false;\n\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n" +
                                        "            iSize = tempValue;\n\n" +
                                        "            if(tempType == 'i'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  iIndex[i] = bufferSerial[cursor+i];\n\n" +
                                        "                  newCursor = cursor+i+1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              iOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            oSize = tempValue;\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  oIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor + i + 1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            vSize = tempValue;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  vIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            eSize = tempValue;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i)];\n" +
                                        "                  intIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            dSize = tempValue;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  dintIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            floatSize = tempValue;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  realIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n\n\n" +
                                        "            if(iOk && oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                Serial1.write('z');\n" +
                                        "                Serial1.write('i');\n\n" +
                                        "                if(iSize > 0){\n" +
                                        "                  for(int i=0; i<iSize; i++){\n" +
                                        "                    dataIndex = iIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    //if(iFile[dataIndex])\n" +
                                        "                    if(getBitWord(0, tempWord, tempBit))\n" +
                                        "                      Serial1.write(2);\n" +
                                        "                    else\n" +
                                        "                      Serial1.write(1);\n" +
                                        "                  }//END for\n\n" +
                                        "                }//END if(iSize > 0)\n\n" +
                                        "                Serial1.write('o');\n\n" +
                                        "                if(oSize > 0){\n" +
                                        "                  for(int i=0; i<oSize; i++){\n" +
                                        "                    dataIndex = oIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(1, tempWord, tempBit))\n" +
                                        "                      Serial1.write(2);\n" +
                                        "                    else\n" +
                                        "                      Serial1.write(1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial1.write('v');\n\n" +
                                        "                if(vSize > 0){\n" +
                                        "                  for(int i=0; i<vSize; i++){\n" +
                                        "                    dataIndex = vIndex[i];\n\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(2, tempWord, tempBit))\n" +
                                        "                      Serial1.write(2);\n" +
                                        "                    else\n" +
                                        "                      Serial1.write(1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial1.write('e');\n\n" +
                                        "                if(eSize > 0){\n" +
                                        "                  for(int i=0; i<eSize; i++){\n" +
                                        "                    dataIndex = intIndex[i];\n\n" +
                                        "                    int dataTemp = nFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp);\n" +
                                        "                    Serial1.write(hd);\n" +
                                        "                    Serial1.write(md);\n" +
                                        "                    Serial1.write(ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial1.write('d');\n\n" +
                                        "                if(dSize > 0){\n" +
                                        "                  for(int i=0; i<dSize; i++){\n" +
                                        "                    dataIndex = dintIndex[i];\n\n" +
                                        "                    int dataTemp = dFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp, (uint8_t)4);\n" +
                                        "                    Serial1.write(hd32);\n" +
                                        "                    Serial1.write(md32);\n" +
                                        "                    Serial1.write(ld32);\n" +
                                        "                    Serial1.write(hd);\n" +
                                        "                    Serial1.write(md);\n" +
                                        "                    Serial1.write(ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial1.write('f');\n\n" +
                                        "                if(floatSize > 0){\n" +
                                        "                  for(int i=0; i<floatSize; i++){\n" +
                                        "                    dataIndex = realIndex[i];\n\n" +
                                        "                    floatValue tempFloat;\n" +
                                        "                  tempFloat.val= fFile[dataIndex];\n\n" +
                                        "                  uint32_t tempUint32 = (uint32_t)tempFloat.bytes[0];\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[1] << 8);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[2] << 16);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[3] << 24);\n\n" +
                                        "                  fragmentData(tempUint32, (uint8_t)4);\n" +
                                        "                  Serial1.write(hd32);\n" +
                                        "                  Serial1.write(md32);\n" +
                                        "                  Serial1.write(ld32);\n" +
                                        "                  Serial1.write(hd);\n" +
                                        "                  Serial1.write(md);\n" +
                                        "                  Serial1.write(ld);\n\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial1.write('b');\n" +
                                        "            }\n\n" +
                                        "            delay(150);\n\n" +
                                        "            alreadySendIt = false;\n" +
                                        "            sendStartSend = true;\n" +
                                        "            inProcessLock = false;\n\n" +
                                        "        }//END else if(bufferSerial[0] == 'y')\n\n\n" +
                                        "      }//else of if(!configStream)\n\n" +
                                        "    }//END if(buffSize > 0)\n" +
                                        "  }//END if(Serial.available() > 0)\n\n\n" +
                                        "  if(sendStartSend){\n" +
                                        "    Serial1.write('w');\n" +
                                        "    Serial1.write('b');\n\n" +
                                        "    sendStartSend = false;\n" +
                                        "    alreadySendIt = true;\n" +
                                        "    inSecondState = false;\n" +
                                        "    inProcessLock = false;\n" +
                                        "    startTimeSend = millis();\n" +
                                        "  }//END if(sendStartSend)\n\n" +
                                        "  if(requestSecondPart){\n" +
                                        "    Serial1.write('y');\n" +
                                        "    Serial1.write('b');\n" +
                                        "    requestSecondPart = false;\n" +
                                        "    inSecondState = true;\n\n" +
                                        "    startTimeSend = millis();\n" +
                                        "    inProcessLock = false;\n" +
                                        "  }//END if(requestSecondPart)\n\n" +
                                        "  if(alreadySendIt){\n" +
                                        "    if(!inProcessLock){\n" +
                                        "      unsigned long tempCurrent = millis();\n" +
                                        "      tempCurrent -= startTimeSend;\n" +
                                        "      if(tempCurrent > targetTimeSend){\n\n" +
                                        "        Serial1.write('w');\n" +
                                        "        Serial1.write('b');\n\n" +
                                        "        sendStartSend = false;\n" +
                                        "        alreadySendIt = true;\n" +
                                        "        inSecondState = false;\n" +
                                        "        inProcessLock = false;\n" +
                                        "        startTimeSend = millis();\n" +
                                        "    }//END if(tempCurrent > targetTimeSend)\n" +
                                        "  }//END if(!inProcessLock)\n" +
                                        "}//END if(alreadySendIt)\n\n\n" +
                                        "}\n\n" +
                                        "void fragmentData(uint32_t tempInt32, uint8_t basura){\n\n" +
                                        "  ld = (tempInt32 & (0x3F));\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0));\n" +
                                        "  md = (tempValue32 >> 6);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0X3F000));\n" +
                                        "  hd = (tempValue32 >> 12);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0000));\n" +
                                        "  ld32 = (tempValue32 >>18);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0x3F000000));\n" +
                                        "  md32 = (tempValue32 >> 24);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xC0000000));\n" +
                                        "  hd32 = (tempValue32 >> 30);\n\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n\n" +
                                        "  tempValue = (tempInt16 & (0xF000));\n" +
                                        "  hd = (tempValue >> 12);\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16, boolean bol, boolean bol2){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n" +
                                        "}\n\n" +
                                        "uint32_t joinInt32(char temp6, char temp5, char temp4, char temp3, char temp2, char temp1){\n" +
                                        "  uint32_t tempA = 0;\n" +
                                        "  uint32_t tempB = 0;\n\n" +
                                        "  tempB = (((int32_t)temp6) << 30);\n" +
                                        "  tempA = (((int32_t)temp5) << 24);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp4) << 18);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp3) << 12);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp2) << 6);\n" +
                                        "  tempB = tempB | tempA | ((int32_t)temp1);\n\n" +
                                        "  return tempB;\n" +
                                        "}\n\n\n\n" +
                                        "float joinFloat(uint32_t tempInt32){\n" +
                                        "  float temp = 0;\n" +
                                        "  floatValue tempFloat;\n\n" +
                                        "  tempFloat.bytes[0] = (uint8_t)(tempInt32 & 0xFF);\n" +
                                        "  tempFloat.bytes[1] = (uint8_t)((tempInt32 & 0xFF00) >> 8);\n" +
                                        "  tempFloat.bytes[2] = (uint8_t)((tempInt32 & 0xFF0000) >> 16);\n" +
                                        "  tempFloat.bytes[3] = (uint8_t)((tempInt32 & 0xFF000000) >> 24);\n\n" +
                                        "  temp = tempFloat.val;\n\n" +
                                        "  return temp;\n}\n\n\n" +
                                        "uint16_t joinInt16(char tempHd, char tempMd, char tempLd){\n" +
                                        "  uint16_t temp = 0;\n\n" +
                                        "  uint16_t tempLd1 = (int)tempLd;\n" +
                                        "  uint16_t tempMd1 = (int)tempMd;\n" +
                                        "  uint16_t tempHd1 = (int)tempHd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n" +
                                        "  tempHd1 = (tempHd1 << 12);\n\n" +
                                        "  temp = (tempLd1 | tempMd1 | tempHd1);\n" +
                                        "  temp = temp & 0xFFFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "uint8_t joinInt8(char tempMd, char tempLd){\n" +
                                        "  uint8_t temp = 0;\n\n" +
                                        "  uint8_t tempLd1 = (int)tempLd;\n" +
                                        "  uint8_t tempMd1 = (int)tempMd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n\n" +
                                        "  temp = (tempLd1 | tempMd1);\n" +
                                        "  temp = temp & 0xFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "int getWordFromIndex(int index){\n" +
                                        "  return (int)index/16;\n}\n\n" +
                                        "int getBitFromIndex(int index, int word){\n" +
                                        "  return (int)(index - (word * 16));\n}");
                            }


                            break;
                        // The MEGA text is the Serial1 text with Serial2 in its place, for both
                        // the setup line and hmiMode.
                        case MEGA:
                            locationToInsert = codeBuilder.b("//hmi2-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 12;
                                codeBuilder.b(locationToInsert, "\n");
                                // Serial2 is opened at 9600 baud in the generated setup.
                                codeBuilder.b(locationToInsert++, "\tSerial2.begin(9600);");
                            }

                            locationToInsert = codeBuilder.b("//hmi4-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 12;
                                codeBuilder.b(locationToInsert, "\n");
                                // Same hmiMode and helpers as the Serial1 text. The Serial1,
                                // Serial2, Ethernet and WiFi versions each carry their own full
                                // copy of the protocol, so a change to the message format has to
                                // be made in all four.
                                codeBuilder.b(locationToInsert++, "void hmiMode(){\n\n" +
                                        "  if(Serial2.available() > 0){\n" +
                                        "    int buffSize = 0;\n\n" +
                                        "    buffSize = Serial2.readBytesUntil(98,bufferSerial,sizeof(bufferSerial));\n\n" +
                                        "    if(buffSize > 0){\n\n" +
                                        "      if(!configStream){\n\n" +
                                        "          if(bufferSerial[0]=='c'){\n" +
                                        "            sendDataConfig = false;\n" +
                                        "            Serial2.write(100);\n" +
                                        "            Serial2.write('s');\n\n" +
                                        "            int tempSizeI = 0;\n" +
                                        "            int tempSizeO = 0;\n\n" +
                                        "            for(int i = 0; i < 16; i++){\n" +
                                        "                tempSizeI++;\n" +
                                        "                tempSizeO++;\n" +
                                        "            }\n\n" +
                                        "            for(int i = 16; i < 24; i++){\n" +
                                        "                tempSizeI++;\n" +
                                        "                tempSizeO++;\n" +
                                        "            }\n\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            Serial2.write(md);\n" +
                                        "            Serial2.write(ld);\n\n" +
                                        "            Serial2.write('i');\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              for(int i=0; i<16; i++){\n" +
                                        "                  Serial2.write(i);\n" +
                                        "              }\n\n" +
                                        "              for(int i = 16; i < 24; i++){\n" +
                                        "                  Serial2.write(i);\n" +
                                        "              }\n\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeO, false, false);\n" +
                                        "            Serial2.write(md);\n" +
                                        "            Serial2.write(ld);\n\n" +
                                        "            Serial2.write('o');\n\n" +
                                        "            if(tempSizeO > 0){\n" +
                                        "              for(int i=0; i<16; i++){\n" +
                                        "                  Serial2.write(i);\n" +
                                        "              }\n" +
                                        "              for(int i = 16; i < 24; i++){\n" +
                                        "                  Serial2.write(i);\n" +
                                        "              }\n\n" +
                                        "            }\n\n" +
                                        "            tempSizeI = 0;\n" +
                                        "            for(int i=0; i<4; i++){\n" +
                                        "              for(int j = 0; j < 16; j++){\n" +
                                        "                  tempSizeI++;\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            Serial2.write(md);\n" +
                                        "            Serial2.write(ld);\n\n" +
                                        "            Serial2.write('v');\n\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              int8_t countV = 0;\n" +
                                        "              for(int i=0; i<4; i++){\n" +
                                        "                for(int j = 0; j < 16; j++){\n" +
                                        "                    fragmentData(countV, false, false);\n" +
                                        "                    Serial2.write(md);\n" +
                                        "                    Serial2.write(ld);\n\n" +
                                        "                  countV++;\n" +
                                        "                }\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            Serial2.write(md);\n" +
                                        "            Serial2.write(ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            Serial2.write(md);\n" +
                                        "            Serial2.write(ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            Serial2.write(md);\n" +
                                        "            Serial2.write(ld);\n\n" +
                                        "            Serial2.write(98);\n" +
                                        "            Serial2.flush();\n\n" +
                                        "          }\n\n" +
                                        "          else if(bufferSerial[0]=='f'){\n" +
                                        "            configStream = true;\n" +
                                        "            sendStartSend = true;\n" +
                                        "          }\n\n\n" +
                                        "      }//if(!configStream)\n\n" +
                                        "      else{\n" +
                                        "        if(bufferSerial[0]=='w'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool oOk = false, vOk = false, eOk = false, dOk = false, floatOk=false;\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                  setBitWord(1, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n\n\n" +
                                        "                  setBitWord(2, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*4)];\n\n" +
                                        "                  int tempValue2 = joinInt16(bufferSerial[cursor+(i*4)+1], bufferSerial[cursor+(i*4)+2], bufferSerial[cursor+(i*4)+3]);\n" +
                                        "                  nFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*4)+4;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  int tempValue2 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  dFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  uint32_t tempUint32 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  float tempFloat = joinFloat(tempUint32);\n" +
                                        "                  fFile[dataIndex] = tempFloat;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n" +
                                        "            if(oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                requestSecondPart = true;\n" +
                                        "            }\n" +
                                        "            else{\n" +
                                        "              inProcessLock = false;\n" +
                                        "            }\n\n" +
                                        "        }//END if((bufferSerial[0]=='w'))\n\n" +
                                        "        else if(bufferSerial[0] == 'y'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool iOk = false, oOk = false, vOk = false, eOk = false, dOk = false, floatOk = false;\n\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n" +
                                        "            iSize = tempValue;\n\n" +
                                        "            if(tempType == 'i'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  iIndex[i] = bufferSerial[cursor+i];\n\n" +
                                        "                  newCursor = cursor+i+1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              iOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            oSize = tempValue;\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  oIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor + i + 1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            vSize = tempValue;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  vIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            eSize = tempValue;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i)];\n" +
                                        "                  intIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            dSize = tempValue;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  dintIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            floatSize = tempValue;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  realIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n\n\n" +
                                        "            if(iOk && oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                Serial2.write('z');\n" +
                                        "                Serial2.write('i');\n\n" +
                                        "                if(iSize > 0){\n" +
                                        "                  for(int i=0; i<iSize; i++){\n" +
                                        "                    dataIndex = iIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    //if(iFile[dataIndex])\n" +
                                        "                    if(getBitWord(0, tempWord, tempBit))\n" +
                                        "                      Serial2.write(2);\n" +
                                        "                    else\n" +
                                        "                      Serial2.write(1);\n" +
                                        "                  }//END for\n\n" +
                                        "                }//END if(iSize > 0)\n\n" +
                                        "                Serial2.write('o');\n\n" +
                                        "                if(oSize > 0){\n" +
                                        "                  for(int i=0; i<oSize; i++){\n" +
                                        "                    dataIndex = oIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(1, tempWord, tempBit))\n" +
                                        "                      Serial2.write(2);\n" +
                                        "                    else\n" +
                                        "                      Serial2.write(1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial2.write('v');\n\n" +
                                        "                if(vSize > 0){\n" +
                                        "                  for(int i=0; i<vSize; i++){\n" +
                                        "                    dataIndex = vIndex[i];\n\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(2, tempWord, tempBit))\n" +
                                        "                      Serial2.write(2);\n" +
                                        "                    else\n" +
                                        "                      Serial2.write(1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial2.write('e');\n\n" +
                                        "                if(eSize > 0){\n" +
                                        "                  for(int i=0; i<eSize; i++){\n" +
                                        "                    dataIndex = intIndex[i];\n\n" +
                                        "                    int dataTemp = nFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp);\n" +
                                        "                    Serial2.write(hd);\n" +
                                        "                    Serial2.write(md);\n" +
                                        "                    Serial2.write(ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial2.write('d');\n\n" +
                                        "                if(dSize > 0){\n" +
                                        "                  for(int i=0; i<dSize; i++){\n" +
                                        "                    dataIndex = dintIndex[i];\n\n" +
                                        "                    int dataTemp = dFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp, (uint8_t)4);\n" +
                                        "                    Serial2.write(hd32);\n" +
                                        "                    Serial2.write(md32);\n" +
                                        "                    Serial2.write(ld32);\n" +
                                        "                    Serial2.write(hd);\n" +
                                        "                    Serial2.write(md);\n" +
                                        "                    Serial2.write(ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial2.write('f');\n\n" +
                                        "                if(floatSize > 0){\n" +
                                        "                  for(int i=0; i<floatSize; i++){\n" +
                                        "                    dataIndex = realIndex[i];\n\n" +
                                        "                    floatValue tempFloat;\n" +
                                        "                  tempFloat.val= fFile[dataIndex];\n\n" +
                                        "                  uint32_t tempUint32 = (uint32_t)tempFloat.bytes[0];\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[1] << 8);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[2] << 16);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[3] << 24);\n\n" +
                                        "                  fragmentData(tempUint32, (uint8_t)4);\n" +
                                        "                  Serial2.write(hd32);\n" +
                                        "                  Serial2.write(md32);\n" +
                                        "                  Serial2.write(ld32);\n" +
                                        "                  Serial2.write(hd);\n" +
                                        "                  Serial2.write(md);\n" +
                                        "                  Serial2.write(ld);\n\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                Serial2.write('b');\n" +
                                        "            }\n\n" +
                                        "            delay(150);\n\n" +
                                        "            alreadySendIt = false;\n" +
                                        "            sendStartSend = true;\n" +
                                        "            inProcessLock = false;\n\n" +
                                        "        }//END else if(bufferSerial[0] == 'y')\n\n\n" +
                                        "      }//else of if(!configStream)\n\n" +
                                        "    }//END if(buffSize > 0)\n" +
                                        "  }//END if(Serial.available() > 0)\n\n\n" +
                                        "  if(sendStartSend){\n" +
                                        "    Serial2.write('w');\n" +
                                        "    Serial2.write('b');\n\n" +
                                        "    sendStartSend = false;\n" +
                                        "    alreadySendIt = true;\n" +
                                        "    inSecondState = false;\n" +
                                        "    inProcessLock = false;\n" +
                                        "    startTimeSend = millis();\n" +
                                        "  }//END if(sendStartSend)\n\n" +
                                        "  if(requestSecondPart){\n" +
                                        "    Serial2.write('y');\n" +
                                        "    Serial2.write('b');\n" +
                                        "    requestSecondPart = false;\n" +
                                        "    inSecondState = true;\n\n" +
                                        "    startTimeSend = millis();\n" +
                                        "    inProcessLock = false;\n" +
                                        "  }//END if(requestSecondPart)\n\n" +
                                        "  if(alreadySendIt){\n" +
                                        "    if(!inProcessLock){\n" +
                                        "      unsigned long tempCurrent = millis();\n" +
                                        "      tempCurrent -= startTimeSend;\n" +
                                        "      if(tempCurrent > targetTimeSend){\n\n" +
                                        "        Serial2.write('w');\n" +
                                        "        Serial2.write('b');\n\n" +
                                        "        sendStartSend = false;\n" +
                                        "        alreadySendIt = true;\n" +
                                        "        inSecondState = false;\n" +
                                        "        inProcessLock = false;\n" +
                                        "        startTimeSend = millis();\n" +
                                        "    }//END if(tempCurrent > targetTimeSend)\n" +
                                        "  }//END if(!inProcessLock)\n" +
                                        "}//END if(alreadySendIt)\n\n\n" +
                                        "}\n\n" +
                                        "void fragmentData(uint32_t tempInt32, uint8_t basura){\n\n" +
                                        "  ld = (tempInt32 & (0x3F));\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0));\n" +
                                        "  md = (tempValue32 >> 6);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0X3F000));\n" +
                                        "  hd = (tempValue32 >> 12);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0000));\n" +
                                        "  ld32 = (tempValue32 >>18);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0x3F000000));\n" +
                                        "  md32 = (tempValue32 >> 24);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xC0000000));\n" +
                                        "  hd32 = (tempValue32 >> 30);\n\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n\n" +
                                        "  tempValue = (tempInt16 & (0xF000));\n" +
                                        "  hd = (tempValue >> 12);\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16, boolean bol, boolean bol2){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n" +
                                        "}\n\n" +
                                        "uint32_t joinInt32(char temp6, char temp5, char temp4, char temp3, char temp2, char temp1){\n" +
                                        "  uint32_t tempA = 0;\n" +
                                        "  uint32_t tempB = 0;\n\n" +
                                        "  tempB = (((int32_t)temp6) << 30);\n" +
                                        "  tempA = (((int32_t)temp5) << 24);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp4) << 18);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp3) << 12);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp2) << 6);\n" +
                                        "  tempB = tempB | tempA | ((int32_t)temp1);\n\n" +
                                        "  return tempB;\n" +
                                        "}\n\n\n\n" +
                                        "float joinFloat(uint32_t tempInt32){\n" +
                                        "  float temp = 0;\n" +
                                        "  floatValue tempFloat;\n\n" +
                                        "  tempFloat.bytes[0] = (uint8_t)(tempInt32 & 0xFF);\n" +
                                        "  tempFloat.bytes[1] = (uint8_t)((tempInt32 & 0xFF00) >> 8);\n" +
                                        "  tempFloat.bytes[2] = (uint8_t)((tempInt32 & 0xFF0000) >> 16);\n" +
                                        "  tempFloat.bytes[3] = (uint8_t)((tempInt32 & 0xFF000000) >> 24);\n\n" +
                                        "  temp = tempFloat.val;\n\n" +
                                        "  return temp;\n}\n\n\n" +
                                        "uint16_t joinInt16(char tempHd, char tempMd, char tempLd){\n" +
                                        "  uint16_t temp = 0;\n\n" +
                                        "  uint16_t tempLd1 = (int)tempLd;\n" +
                                        "  uint16_t tempMd1 = (int)tempMd;\n" +
                                        "  uint16_t tempHd1 = (int)tempHd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n" +
                                        "  tempHd1 = (tempHd1 << 12);\n\n" +
                                        "  temp = (tempLd1 | tempMd1 | tempHd1);\n" +
                                        "  temp = temp & 0xFFFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "uint8_t joinInt8(char tempMd, char tempLd){\n" +
                                        "  uint8_t temp = 0;\n\n" +
                                        "  uint8_t tempLd1 = (int)tempLd;\n" +
                                        "  uint8_t tempMd1 = (int)tempMd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n\n" +
                                        "  temp = (tempLd1 | tempMd1);\n" +
                                        "  temp = temp & 0xFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "int getWordFromIndex(int index){\n" +
                                        "  return (int)index/16;\n}\n\n" +
                                        "int getBitFromIndex(int index, int word){\n" +
                                        "  return (int)(index - (word * 16));\n}");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // ETHERNET on DUE or MEGA: includes for SPI and Ethernet2, a static address, a
                // server on port 23, and an hmiMode that reads messages from server.available()
                // rather than a serial port.
                case ETHERNET:
                    switch(boardFamily) {
                        case DUE:
                        case MEGA:
                            locationToInsert = codeBuilder.b("//lan-lib");

                            if(locationToInsert != -1) {
                                locationToInsert += 11;
                                codeBuilder.b(locationToInsert, "\n");
                                // Generated includes, placed at //lan-lib with offset 11, two past
                                // its 9 characters.
                                codeBuilder.b(locationToInsert++, "#include <SPI.h>\n" +
                                        "#include <Ethernet2.h>\n" +
                                        "#include <EthernetUdp2.h>");
                            }

                            locationToInsert = codeBuilder.b("//lan-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 11;

                                // ethernetIp, ethernetGateway and ethernetSubnet are pasted
                                // between the parentheses unchanged, so each must already be
                                // written the way the IPAddress constructor takes its four
                                // numbers, separated by commas.
                                al networkConfig = new al();
                                networkConfig.c("IPAddress ip(" + ethernetIp + ");\n");
                                networkConfig.c("IPAddress gateway(" + ethernetGateway + ");\n");
                                networkConfig.c("IPAddress subnet(" + ethernetSubnet + ");");

                                codeBuilder.b(locationToInsert, "\n");
                                codeBuilder.b(locationToInsert++, "byte mac[] = { 0xDE, 0xAD, 0xBE, 0xEF, 0xFE, 0xED };\n" +
                                        networkConfig.toString());
                            }

                            locationToInsert = codeBuilder.b("//lan1-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 12;
                                codeBuilder.b(locationToInsert, "\n");
                                // Generated setup starts Ethernet with the fixed MAC bytes and the
                                // three addresses declared at //lan-tag, then starts the server.
                                codeBuilder.b(locationToInsert++, "\tEthernet.begin(mac, ip, gateway,subnet);\n" +
                                        "  server.begin();");
                            }

                            locationToInsert = codeBuilder.b("//lan2-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 12;
                                codeBuilder.b(locationToInsert, "\n");
                                // Generated globals: the server on port 23, plus the flag and
                                // counter that readMyByteUntil uses.
                                codeBuilder.b(locationToInsert++, "EthernetServer server(23);\n" +
                                        "bool inCount;\n" +
                                        "int8_t waitReadCounter;");
                            }

                            locationToInsert = codeBuilder.b("//lan3-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 12;
                                codeBuilder.b(locationToInsert, "\n");
                                // Prototypes for the two Ethernet helpers, which take the client
                                // and the server by reference.
                                codeBuilder.b(locationToInsert++, "int readMyByteUntil(int delimi, EthernetClient &serTemp1);\n" +
                                        "void cleanClientData(EthernetServer &serTemp1);");
                            }

                            // //hmi-lan-tag is 13 characters long, so the offset below is 15.
                            locationToInsert = codeBuilder.b("//hmi-lan-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 15;
                                codeBuilder.b(locationToInsert, "\n");
                                // Network hmiMode: the same message handling as the serial text,
                                // with three additions. readMyByteUntil polls the client up to 21
                                // times, 50 ms apart, so about a second at most; it keeps at most
                                // 127 bytes and stops after a batch containing the terminator.
                                // cleanClientData drains whatever a client still holds before each
                                // prompt. Pin 13 goes LOW when the client is no longer connected.
                                codeBuilder.b(locationToInsert++, "void hmiMode(){\n\n" +
                                        "  EthernetClient clientTemp = server.available();\n\n" +
                                        "  if(clientTemp.available() > 0){\n" +
                                        "    int buffSize = 0;\n\n" +
                                        "    buffSize = readMyByteUntil(98, clientTemp);\n\n" +
                                        "    if(buffSize > 0){\n\n" +
                                        "      if(!configStream){\n\n" +
                                        "          if(bufferSerial[0]=='c'){\n" +
                                        "            sendDataConfig = false;\n" +
                                        "            clientTemp.write(100);\n" +
                                        "            clientTemp.write('s');\n\n" +
                                        "            int tempSizeI = 0;\n" +
                                        "            int tempSizeO = 0;\n\n" +
                                        "            for(int i = 0; i < 16; i++){\n" +
                                        "                tempSizeI++;\n" +
                                        "                tempSizeO++;\n" +
                                        "            }\n\n" +
                                        "            for(int i = 16; i < 24; i++){\n" +
                                        "                tempSizeI++;\n" +
                                        "                tempSizeO++;\n" +
                                        "            }\n\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            clientTemp.write(md);\n" +
                                        "            clientTemp.write(ld);\n\n" +
                                        "            clientTemp.write('i');\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              for(int i=0; i<16; i++){\n" +
                                        "                  clientTemp.write(i);\n" +
                                        "              }\n\n" +
                                        "              for(int i = 16; i < 24; i++){\n" +
                                        "                  clientTemp.write(i);\n" +
                                        "              }\n\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeO, false, false);\n" +
                                        "            clientTemp.write(md);\n" +
                                        "            clientTemp.write(ld);\n\n" +
                                        "            clientTemp.write('o');\n\n" +
                                        "            if(tempSizeO > 0){\n" +
                                        "              for(int i=0; i<16; i++){\n" +
                                        "                  clientTemp.write(i);\n" +
                                        "              }\n" +
                                        "              for(int i = 16; i < 24; i++){\n" +
                                        "                  clientTemp.write(i);\n" +
                                        "              }\n\n" +
                                        "            }\n\n" +
                                        "            tempSizeI = 0;\n" +
                                        "            for(int i=0; i<4; i++){\n" +
                                        "              for(int j = 0; j < 16; j++){\n" +
                                        "                  tempSizeI++;\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            clientTemp.write(md);\n" +
                                        "            clientTemp.write(ld);\n\n" +
                                        "            clientTemp.write('v');\n\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              int8_t countV = 0;\n" +
                                        "              for(int i=0; i<4; i++){\n" +
                                        "                for(int j = 0; j < 16; j++){\n" +
                                        "                    fragmentData(countV, false, false);\n" +
                                        "                    clientTemp.write(md);\n" +
                                        "                    clientTemp.write(ld);\n\n" +
                                        "                  countV++;\n" +
                                        "                }\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            clientTemp.write(md);\n" +
                                        "            clientTemp.write(ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            clientTemp.write(md);\n" +
                                        "            clientTemp.write(ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            clientTemp.write(md);\n" +
                                        "            clientTemp.write(ld);\n\n" +
                                        "            clientTemp.write(98);\n" +
                                        "            clientTemp.flush();\n\n" +
                                        "          }\n\n" +
                                        "          else if(bufferSerial[0]=='f'){\n" +
                                        "            configStream = true;\n" +
                                        "            sendStartSend = true;\n" +
                                        "          }\n\n\n" +
                                        "      }//if(!configStream)\n\n" +
                                        "      else{\n" +
                                        "        if(bufferSerial[0]=='w'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool oOk = false, vOk = false, eOk = false, dOk = false, floatOk=false;\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                  setBitWord(1, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n\n\n" +
                                        "                  setBitWord(2, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*4)];\n\n" +
                                        "                  int tempValue2 = joinInt16(bufferSerial[cursor+(i*4)+1], bufferSerial[cursor+(i*4)+2], bufferSerial[cursor+(i*4)+3]);\n" +
                                        "                  nFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*4)+4;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  int tempValue2 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  dFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  uint32_t tempUint32 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  float tempFloat = joinFloat(tempUint32);\n" +
                                        "                  fFile[dataIndex] = tempFloat;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n" +
                                        "            if(oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                requestSecondPart = true;\n" +
                                        "            }\n" +
                                        "            else{\n" +
                                        "              inProcessLock = false;\n" +
                                        "            }\n\n" +
                                        "        }//END if((bufferSerial[0]=='w'))\n\n" +
                                        "        else if(bufferSerial[0] == 'y'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool iOk = false, oOk = false, vOk = false, eOk = false, dOk = false, floatOk = false;\n\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n" +
                                        "            iSize = tempValue;\n\n" +
                                        "            if(tempType == 'i'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  iIndex[i] = bufferSerial[cursor+i];\n\n" +
                                        "                  newCursor = cursor+i+1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              iOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            oSize = tempValue;\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  oIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor + i + 1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            vSize = tempValue;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  vIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            eSize = tempValue;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i)];\n" +
                                        "                  intIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            dSize = tempValue;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  dintIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            floatSize = tempValue;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  realIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n" +
                                        "            cleanClientData(server);\n\n" +
                                        "            if(!clientTemp.connected())\n" +
                                        "              digitalWrite(13, LOW);\n\n" +
                                        "            if(iOk && oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                clientTemp.write('z');\n" +
                                        "                clientTemp.write('i');\n\n" +
                                        "                if(iSize > 0){\n" +
                                        "                  for(int i=0; i<iSize; i++){\n" +
                                        "                    dataIndex = iIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(0, tempWord, tempBit))\n" +
                                        "                      clientTemp.write(2);\n" +
                                        "                    else\n" +
                                        "                      clientTemp.write(1);\n" +
                                        "                  }//END for\n\n" +
                                        "                }//END if(iSize > 0)\n\n" +
                                        "                clientTemp.write('o');\n\n" +
                                        "                if(oSize > 0){\n" +
                                        "                  for(int i=0; i<oSize; i++){\n" +
                                        "                    dataIndex = oIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(1, tempWord, tempBit))\n" +
                                        "                      clientTemp.write(2);\n" +
                                        "                    else\n" +
                                        "                      clientTemp.write(1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write('v');\n\n" +
                                        "                if(vSize > 0){\n" +
                                        "                  for(int i=0; i<vSize; i++){\n" +
                                        "                    dataIndex = vIndex[i];\n\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(2, tempWord, tempBit))\n" +
                                        "                      clientTemp.write(2);\n" +
                                        "                    else\n" +
                                        "                      clientTemp.write(1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write('e');\n\n" +
                                        "                if(eSize > 0){\n" +
                                        "                  for(int i=0; i<eSize; i++){\n" +
                                        "                    dataIndex = intIndex[i];\n\n" +
                                        "                    int dataTemp = nFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp);\n" +
                                        "                    clientTemp.write(hd);\n" +
                                        "                    clientTemp.write(md);\n" +
                                        "                    clientTemp.write(ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write('d');\n\n" +
                                        "                if(dSize > 0){\n" +
                                        "                  for(int i=0; i<dSize; i++){\n" +
                                        "                    dataIndex = dintIndex[i];\n\n" +
                                        "                    int dataTemp = dFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp, (uint8_t)4);\n" +
                                        "                    clientTemp.write(hd32);\n" +
                                        "                    clientTemp.write(md32);\n" +
                                        "                    clientTemp.write(ld32);\n" +
                                        "                    clientTemp.write(hd);\n" +
                                        "                    clientTemp.write(md);\n" +
                                        "                    clientTemp.write(ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write('f');\n\n" +
                                        "                if(floatSize > 0){\n" +
                                        "                  for(int i=0; i<floatSize; i++){\n" +
                                        "                    dataIndex = realIndex[i];\n\n" +
                                        "                    floatValue tempFloat;\n" +
                                        "                  tempFloat.val= fFile[dataIndex];\n\n" +
                                        "                  uint32_t tempUint32 = (uint32_t)tempFloat.bytes[0];\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[1] << 8);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[2] << 16);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[3] << 24);\n\n" +
                                        "                  fragmentData(tempUint32, (uint8_t)4);\n" +
                                        "                  clientTemp.write(hd32);\n" +
                                        "                  clientTemp.write(md32);\n" +
                                        "                  clientTemp.write(ld32);\n" +
                                        "                  clientTemp.write(hd);\n" +
                                        "                  clientTemp.write(md);\n" +
                                        "                  clientTemp.write(ld);\n\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write('b');\n" +
                                        "            }\n\n" +
                                        "            delay(150);\n\n" +
                                        "            alreadySendIt = false;\n" +
                                        "            sendStartSend = true;\n" +
                                        "            inProcessLock = false;\n\n" +
                                        "        }//END else if(bufferSerial[0] == 'y')\n\n\n" +
                                        "      }//else of if(!configStream)\n\n" +
                                        "    }//END if(buffSize > 0)\n" +
                                        "  }//END if(Serial.available() > 0)\n\n\n" +
                                        "  if(sendStartSend){\n" +
                                        "    cleanClientData(server);\n\n" +
                                        "    clientTemp.write('w');\n" +
                                        "    clientTemp.write('b');\n\n" +
                                        "    sendStartSend = false;\n" +
                                        "    alreadySendIt = true;\n" +
                                        "    inSecondState = false;\n" +
                                        "    inProcessLock = false;\n" +
                                        "    startTimeSend = millis();\n" +
                                        "  }//END if(sendStartSend)\n\n" +
                                        "  if(requestSecondPart){\n" +
                                        "    cleanClientData(server);\n\n" +
                                        "    clientTemp.write('y');\n" +
                                        "    clientTemp.write('b');\n" +
                                        "    requestSecondPart = false;\n" +
                                        "    inSecondState = true;\n\n" +
                                        "    startTimeSend = millis();\n" +
                                        "    inProcessLock = false;\n" +
                                        "  }//END if(requestSecondPart)\n\n" +
                                        "  if(alreadySendIt){\n" +
                                        "    if(!inProcessLock){\n" +
                                        "      unsigned long tempCurrent = millis();\n" +
                                        "      tempCurrent -= startTimeSend;\n" +
                                        "      if(tempCurrent > targetTimeSend){\n\n" +
                                        "        if(!clientTemp.connected())\n" +
                                        "          digitalWrite(13, LOW);\n\n" +
                                        "        cleanClientData(server);\n\n" +
                                        "        clientTemp.write('w');\n" +
                                        "        clientTemp.write('b');\n\n" +
                                        "        sendStartSend = false;\n" +
                                        "        alreadySendIt = true;\n" +
                                        "        inSecondState = false;\n" +
                                        "        inProcessLock = false;\n" +
                                        "        startTimeSend = millis();\n" +
                                        "    }//END if(tempCurrent > targetTimeSend)\n" +
                                        "  }//END if(!inProcessLock)\n" +
                                        "}//END if(alreadySendIt)\n\n\n" +
                                        "}\n\n" +
                                        "int readMyByteUntil(int delimi, EthernetClient &serTemp1){\n" +
                                        "    inCount = true;\n" +
                                        "    int countMeBuff = 0;\n" +
                                        "    int myCountBuff = 0;\n" +
                                        "    waitReadCounter = 0;\n\n" +
                                        "    while(inCount){\n" +
                                        "      int inSize = serTemp1.available();\n" +
                                        "      if(inSize > 0){\n\n" +
                                        "        for(int i = 0; i<inSize; i++){\n\n" +
                                        "          int tempBuffData = serTemp1.read();\n\n" +
                                        "          if(tempBuffData != delimi){\n" +
                                        "            if(countMeBuff < (int)sizeof(bufferSerial) - 1){\n" +
                                        "              bufferSerial[countMeBuff] = tempBuffData;\n" +
                                        "              countMeBuff++;\n" +
                                        "            }\n" +
                                        "          }\n\n" +
                                        "          else{\n" +
                                        "           inCount = false;\n" +
                                        "          }\n\n" +
                                        "        }\n" +
                                        "        waitReadCounter = countMeBuff;\n" +
                                        "      }\n\n\n" +
                                        "      if(myCountBuff > 19){\n" +
                                        "        inCount = false;\n" +
                                        "      }\n\n" +
                                        "      myCountBuff++;\n" +
                                        "      delay(50);\n" +
                                        "    }//END WHILE\n\n" +
                                        "    return waitReadCounter;\n" +
                                        "}\n\n" +
                                        "void cleanClientData(EthernetServer &serTemp1){\n" +
                                        "  EthernetClient serTemp2 = serTemp1.available();\n\n" +
                                        "  if(serTemp2.available()){\n" +
                                        "    while(serTemp2.read() != -1){\n\n" +
                                        "    }\n" +
                                        "  }\n}\n\n" +
                                        "void fragmentData(uint32_t tempInt32, uint8_t basura){\n\n" +
                                        "  ld = (tempInt32 & (0x3F));\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0));\n" +
                                        "  md = (tempValue32 >> 6);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0X3F000));\n" +
                                        "  hd = (tempValue32 >> 12);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0000));\n" +
                                        "  ld32 = (tempValue32 >>18);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0x3F000000));\n" +
                                        "  md32 = (tempValue32 >> 24);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xC0000000));\n" +
                                        "  hd32 = (tempValue32 >> 30);\n\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n\n" +
                                        "  tempValue = (tempInt16 & (0xF000));\n" +
                                        "  hd = (tempValue >> 12);\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16, boolean bol, boolean bol2){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n" +
                                        "}\n\n" +
                                        "uint32_t joinInt32(char temp6, char temp5, char temp4, char temp3, char temp2, char temp1){\n" +
                                        "  uint32_t tempA = 0;\n" +
                                        "  uint32_t tempB = 0;\n\n" +
                                        "  tempB = (((int32_t)temp6) << 30);\n" +
                                        "  tempA = (((int32_t)temp5) << 24);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp4) << 18);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp3) << 12);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp2) << 6);\n" +
                                        "  tempB = tempB | tempA | ((int32_t)temp1);\n\n" +
                                        "  return tempB;\n" +
                                        "}\n\n\n\n" +
                                        "float joinFloat(uint32_t tempInt32){\n" +
                                        "  float temp = 0;\n" +
                                        "  floatValue tempFloat;\n\n" +
                                        "  tempFloat.bytes[0] = (uint8_t)(tempInt32 & 0xFF);\n" +
                                        "  tempFloat.bytes[1] = (uint8_t)((tempInt32 & 0xFF00) >> 8);\n" +
                                        "  tempFloat.bytes[2] = (uint8_t)((tempInt32 & 0xFF0000) >> 16);\n" +
                                        "  tempFloat.bytes[3] = (uint8_t)((tempInt32 & 0xFF000000) >> 24);\n\n" +
                                        "  temp = tempFloat.val;\n\n" +
                                        "  return temp;\n}\n\n\n" +
                                        "uint16_t joinInt16(char tempHd, char tempMd, char tempLd){\n" +
                                        "  uint16_t temp = 0;\n\n" +
                                        "  uint16_t tempLd1 = (int)tempLd;\n" +
                                        "  uint16_t tempMd1 = (int)tempMd;\n" +
                                        "  uint16_t tempHd1 = (int)tempHd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n" +
                                        "  tempHd1 = (tempHd1 << 12);\n\n" +
                                        "  temp = (tempLd1 | tempMd1 | tempHd1);\n" +
                                        "  temp = temp & 0xFFFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "uint8_t joinInt8(char tempMd, char tempLd){\n" +
                                        "  uint8_t temp = 0;\n\n" +
                                        "  uint8_t tempLd1 = (int)tempLd;\n" +
                                        "  uint8_t tempMd1 = (int)tempMd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n\n" +
                                        "  temp = (tempLd1 | tempMd1);\n" +
                                        "  temp = temp & 0xFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "int getWordFromIndex(int index){\n" +
                                        "  return (int)index/16;\n}\n\n" +
                                        "int getBitFromIndex(int index, int word){\n" +
                                        "  return (int)(index - (word * 16));\n}");
                            }

                            // RTC over Ethernet is added only when rtcEnabled is also set. Offsets
                            // are 15 for //lan-rtc-tag and 16 for //lan-rtc1-tag to
                            // //lan-rtc3-tag, each two more than the marker's length.
                            if(rtcEnabled) {
                                locationToInsert = codeBuilder.b("//lan-rtc-tag");

                                if(locationToInsert != -1) {
                                    locationToInsert += 15;
                                    codeBuilder.b(locationToInsert, "\n");
                                    // Generated globals: clockGMT is an hhmm-style offset whose
                                    // sign gives its direction, set to -500 in the text. The
                                    // remaining lines set up the UDP port, the 48-byte packet
                                    // buffer and the epoch value that getTime computes.
                                    codeBuilder.b(locationToInsert++, "int clockGMT = -500;\n" +
                                            "\n" +
                                            "/* SET TIME ZONE GMT (GREENWICH MEAN TIME)\n" +
                                            " * Set your time zone GMT in the \"clockGMT\" variable.\n" +
                                            " * Example 1: if your time zone is GMT+2:00 set clockGMT = 200;\n" +
                                            " * Example 2: if your time zone is GMT-5:00 set clockGMT = -500;\n" +
                                            " * Example 3: if your time zonie is GMT+9:30 set clockGMT = 930;\n" +
                                            " *\n" +
                                            " * Name   Description                         Relative to GMT\n" +
                                            " * GMT    Greenwich Mean Time                       GMT\n" +
                                            " * UTC    Universal Coordinated Time                GMT\n" +
                                            " * ECT    European Central Time                     GMT+1:00\n" +
                                            " * EET    Eastern European Time                     GMT+2:00\n" +
                                            " * ART    (Arabic) Egypt Standard Time              GMT+2:00\n" +
                                            " * EAT    Eastern African Time                      GMT+3:00\n" +
                                            " * MET    Middle East Time                          GMT+3:30\n" +
                                            " * NET    Near East Time                            GMT+4:00\n" +
                                            " * PLT    Pakistan Lahore Time                      GMT+5:00\n" +
                                            " * IST    India Standard Time                       GMT+5:30\n" +
                                            " * BST    Bangladesh Standard Time                  GMT+6:00\n" +
                                            " * VST    Vietnam Standard Time                     GMT+7:00\n" +
                                            " * CTT    China Taiwan Time                         GMT+8:00\n" +
                                            " * JST    Japan Standard Time                       GMT+9:00\n" +
                                            " * ACT    Australia Central Time                    GMT+9:30\n" +
                                            " * AET    Australia Eastern Time                    GMT+10:00\n" +
                                            " * SST    Solomon Standard Time                     GMT+11:00\n" +
                                            " * NST    New Zealand Standard Time                 GMT+12:00\n" +
                                            " * MIT    Midway Islands Time                       GMT-11:00\n" +
                                            " * HST    Hawaii Standard Time                      GMT-10:00\n" +
                                            " * AST    Alaska Standard Time                      GMT-9:00\n" +
                                            " * PST    Pacific Standard Time                     GMT-8:00\n" +
                                            " * PNT    Phoenix Standard Time                     GMT-7:00\n" +
                                            " * MST    Mountain Standard Time                    GMT-7:00\n" +
                                            " * CST    Central Standard Time                     GMT-6:00\n" +
                                            " * EST    Eastern Standard Time                     GMT-5:00\n" +
                                            " * IET    Indiana Eastern Standard Time             GMT-5:00\n" +
                                            " * PRT    Puerto Rico and US Virgin Islands Time    GMT-4:00\n" +
                                            " * CNT    Canada Newfoundland Time                  GMT-3:30\n" +
                                            " * AGT    Argentina Standard Time                   GMT-3:00\n" +
                                            " * BET    Brazil Eastern Time                       GMT-3:00\n" +
                                            " * CAT    Central African Time                      GMT-1:00\n" +
                                            " */\n" +
                                            "\n" +
                                            "\n" +
                                            "\n" +
                                            "unsigned int udpLocalPort = 8888;\n" +
                                            "char timeServer[] = \"time.nist.gov\"; // time.nist.gov NTP server\n" +
                                            "const int NTP_PACKET_SIZE = 48; // NTP time stamp is in the first 48 bytes of the message\n" +
                                            "byte packetBuffer[ NTP_PACKET_SIZE]; //buffer to hold incoming and outgoing packets\n\n" +
                                            "\n" +
                                            "EthernetUDP Udp;\n" +
                                            "unsigned long epoch;");
                                }

                                locationToInsert = codeBuilder.b("//lan-rtc1-tag");

                                if(locationToInsert != -1) {
                                    locationToInsert += 16;
                                    codeBuilder.b(locationToInsert, "\n");
                                    // Generated setup call: initTimeConnection sends one request
                                    // through sendNTPpacket, waits 1500 ms, and then reads the
                                    // reply once through getTime.
                                    codeBuilder.b(locationToInsert++, "\tinitTimeConnection();");
                                }

                                locationToInsert = codeBuilder.b("//lan-rtc2-tag");

                                if(locationToInsert != -1) {
                                    locationToInsert += 16;
                                    codeBuilder.b(locationToInsert, "\n");
                                    // Generated time code. getTime reads bytes 40 to 43 of a
                                    // reply, shifts the result by setGMT(clockGMT) seconds, and
                                    // sets both the sketch time and the RTC; when no packet
                                    // arrived, it falls back to RTC.get(). setGMT maps the hhmm
                                    // code to seconds: 530 gives 19800, -500 gives -18000, and any
                                    // code not listed gives 0.
                                    codeBuilder.b(locationToInsert++, "void initTimeConnection(){\n" +
                                            "  Ethernet.begin(mac);\n" +
                                            "  Udp.begin(udpLocalPort);\n\n" +
                                            "  sendNTPpacket(timeServer);\n" +
                                            "  delay(1500);\n" +
                                            "  getTime();\n" +
                                            "}\n\n" +
                                            "void getTime(){\n" +
                                            "  if (Udp.parsePacket()) {\n\n" +
                                            "    Udp.read(packetBuffer, NTP_PACKET_SIZE);\n\n" +
                                            "    unsigned long highWord = word(packetBuffer[40], packetBuffer[41]);\n" +
                                            "    unsigned long lowWord = word(packetBuffer[42], packetBuffer[43]);\n" +
                                            "    unsigned long secsSince1900 = highWord << 16 | lowWord;\n\n" +
                                            "    const unsigned long seventyYears = 2208988800UL;\n" +
                                            "    epoch = secsSince1900 - seventyYears;\n" +
                                            "    epoch += setGMT(clockGMT);\n\n" +
                                            "    setTime(epoch);\n\n" +
                                            "    Udp.stop();\n\n" +
                                            "    RTC.set(epoch);\n" +
                                            "    currentGetRTCUpdateTime = millis();\n" +
                                            "  }\n" +
                                            "  else{\n" +
                                            "      setTime(RTC.get());\n" +
                                            "  }\n\n" +
                                            "}\n\n" +
                                            "void sendNTPpacket(char* address) {\n\n" +
                                            "  memset(packetBuffer, 0, NTP_PACKET_SIZE);\n\n" +
                                            "  packetBuffer[0] = 0b11100011;\n" +
                                            "  packetBuffer[1] = 0;\n" +
                                            "  packetBuffer[2] = 6;\n" +
                                            "  packetBuffer[3] = 0xEC;\n" +
                                            "  packetBuffer[12]  = 49;\n" +
                                            "  packetBuffer[13]  = 0x4E;\n" +
                                            "  packetBuffer[14]  = 49;\n" +
                                            "  packetBuffer[15]  = 52;\n\n" +
                                            "  Udp.beginPacket(address, 123);\n" +
                                            "  Udp.write(packetBuffer, NTP_PACKET_SIZE);\n" +
                                            "  Udp.endPacket();\n" +
                                            "}\n\n" +
                                            "int setGMT(int timeOffset){\n" +
                                            "  int secondsOffset = 0;\n" +
                                            "  boolean negativeValue = false;\n\n" +
                                            "  if(timeOffset < 0){\n" +
                                            "    negativeValue = true;\n" +
                                            "    timeOffset *= (-1);\n" +
                                            "  }\n\n" +
                                            "  switch(timeOffset){\n" +
                                            "    case 100:         //GMT+1:00\n" +
                                            "      secondsOffset = 3600;\n" +
                                            "      break;\n" +
                                            "    case 200:         //GMT+2:00\n" +
                                            "      secondsOffset = 7200;\n" +
                                            "      break;\n" +
                                            "    case 230:         //GMT+2:30\n" +
                                            "      secondsOffset = 9000;\n" +
                                            "      break;\n" +
                                            "    case 300:         //GMT+3:00\n" +
                                            "      secondsOffset = 10800;\n" +
                                            "      break;\n" +
                                            "    case 400:         //GMT+4:00\n" +
                                            "      secondsOffset = 14400;\n" +
                                            "      break;\n" +
                                            "    case 430:         //GMT+4:30\n" +
                                            "      secondsOffset = 16200;\n" +
                                            "      break;\n" +
                                            "    case 500:         //GMT+5:00\n" +
                                            "      secondsOffset = 18000;\n" +
                                            "      break;\n" +
                                            "    case 530:         //GMT+5:30\n" +
                                            "      secondsOffset = 19800;\n" +
                                            "      break;\n" +
                                            "    case 545:         //GMT+5:45\n" +
                                            "      secondsOffset = 20700;\n" +
                                            "      break;\n" +
                                            "    case 600:         //GMT+6:00\n" +
                                            "      secondsOffset = 21600;\n" +
                                            "      break;\n" +
                                            "    case 630:         //GMT+6:30\n" +
                                            "      secondsOffset = 23400;\n" +
                                            "      break;\n" +
                                            "    case 700:         //GMT+7:00\n" +
                                            "      secondsOffset = 25200;\n" +
                                            "      break;\n" +
                                            "    case 800:         //GMT+8:00\n" +
                                            "      secondsOffset = 28800;\n" +
                                            "      break;\n" +
                                            "    case 830:         //GMT+8:30\n" +
                                            "      secondsOffset = 30600;\n" +
                                            "      break;\n" +
                                            "    case 845:         //GMT+8:45\n" +
                                            "      secondsOffset = 31500;\n" +
                                            "      break;\n" +
                                            "    case 900:         //GMT+9:00\n" +
                                            "      secondsOffset = 32400;\n" +
                                            "      break;\n" +
                                            "    case 930:         //GMT+9:30\n" +
                                            "      secondsOffset = 34200;\n" +
                                            "      break;\n" +
                                            "    case 1000:        //GMT+10:00\n" +
                                            "      secondsOffset = 36000;\n" +
                                            "      break;\n" +
                                            "    case 1030:        //GMT+10:30\n" +
                                            "      secondsOffset = 37800;\n" +
                                            "      break;\n" +
                                            "    case 1100:        //GMT+11:00\n" +
                                            "      secondsOffset = 39600;\n" +
                                            "      break;\n" +
                                            "    case 1200:        //GMT+12:00\n" +
                                            "      secondsOffset = 43200;\n" +
                                            "      break;\n" +
                                            "    case 1245:        //GMT+12:45\n" +
                                            "      secondsOffset = 45900;\n" +
                                            "      break;\n" +
                                            "    case 1300:        //GMT+13:00\n" +
                                            "      secondsOffset = 46800;\n" +
                                            "      break;\n" +
                                            "    case 1400:        //GMT+14:00\n" +
                                            "      secondsOffset = 50400;\n" +
                                            "      break;\n" +
                                            "  }\n\n" +
                                            "  if(negativeValue)\n" +
                                            "    secondsOffset *= (-1);\n\n" +
                                            "  return secondsOffset;\n}");
                                }

                                locationToInsert = codeBuilder.b("//lan-rtc3-tag");

                                if(locationToInsert != -1) {
                                    locationToInsert += 16;
                                    codeBuilder.b(locationToInsert, "\n");
                                    // Prototypes for the four time functions defined at
                                    // //lan-rtc2-tag.
                                    codeBuilder.b(locationToInsert++, "void initTimeConnection();\n" +
                                            "void sendNTPpacket(char* address);\n" +
                                            "void getTime();\n" +
                                            "int setGMT(int timeOffset);");
                                }
                            }
                            break;
                        // ESP32 under ETHERNET gets WiFi credentials and a WiFi-client hmiMode in
                        // place of the Ethernet parts, and gets no RTC additions from this method.
                        case ESP32:
                            locationToInsert = codeBuilder.b("//lan-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 11;

                                // escape the values so they stay valid C string literals
                                String safeSsid = String.valueOf(wifiSsid).replace("\\", "\\\\").replace("\"", "\\\"");
                                // Backslashes are doubled before quotes are escaped, so the
                                // backslash added for a quote is not doubled again. Example: a"b\c
                                // becomes a"b\\c after the first call and a\"b\\c after the
                                // second.
                                String safePassword = String.valueOf(wifiPassword).replace("\\", "\\\\").replace("\"", "\\\"");

                                al networkConfig = new al();
                                // Both lines are placed at //lan-tag as the C string constants
                                // ssid and password, after the newline placed there first.
                                networkConfig.c("const char* ssid = \"" + safeSsid + "\";\n");
                                networkConfig.c("const char* password = \"" + safePassword + "\";\n");

                                codeBuilder.b(locationToInsert, "\n");
                                codeBuilder.b(locationToInsert++, networkConfig.toString());
                            }

                            locationToInsert = codeBuilder.b("//hmi4-tag");

                            if(locationToInsert != -1) {
                                locationToInsert += 12;
                                codeBuilder.b(locationToInsert, "\n");
                                // WiFi hmiMode: once clientConnected is set, it keeps the same
                                // client across calls. It reports 8 inputs and 8 outputs in the
                                // 'c' reply instead of 24 each, casts every write to uint8_t, and
                                // drives LEDPIN HIGH while a message is read and LOW afterwards.
                                // When it sends the 'w' prompt again, it prints a re-connecting
                                // line on Serial. Its readMyByteUntil and cleanClientData take
                                // WiFiClient and WiFiServer in place of the Ethernet types.
                                codeBuilder.b(locationToInsert++, "void hmiMode(){\n\n" +
                                        "  if (!clientConnected)\n" +
                                        "    clientTemp = server.available();\n\n\n" +
                                        "  if (clientTemp) {\n" +
                                        "    if (clientTemp.connected()) {\n" +
                                        "      clientTemp.setNoDelay(false);\n" +
                                        "      clientConnected = true;\n" +
                                        "    }\n" +
                                        "  }\n" +
                                        "  \n\n" +
                                        "  if(clientTemp.available() > 0){\n" +
                                        "    digitalWrite(LEDPIN, HIGH);\n" +
                                        "    int buffSize = 0;\n\n" +
                                        "    buffSize = readMyByteUntil(98, clientTemp);\n\n" +
                                        "    if(buffSize > 0){\n\n" +
                                        "      if(!configStream){\n\n" +
                                        "          if(bufferSerial[0]=='c'){\n" +
                                        "            sendDataConfig = false;\n" +
                                        "            clientTemp.write((uint8_t)100);\n" +
                                        "            clientTemp.write((uint8_t)'s');\n\n" +
                                        "            int tempSizeI = 0;\n" +
                                        "            int tempSizeO = 0;\n\n" +
                                        "            for(int i = 0; i < 8; i++){\n" +
                                        "                tempSizeI++;\n" +
                                        "                tempSizeO++;\n" +
                                        "            }\n\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            clientTemp.write((uint8_t)md);\n" +
                                        "            clientTemp.write((uint8_t)ld);\n\n" +
                                        "            clientTemp.write((uint8_t)'i');\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              for(int i=0; i<8; i++){\n" +
                                        "                  clientTemp.write((uint8_t)i);\n" +
                                        "              }\n\n\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeO, false, false);\n" +
                                        "            clientTemp.write((uint8_t)md);\n" +
                                        "            clientTemp.write((uint8_t)ld);\n\n" +
                                        "            clientTemp.write((uint8_t)'o');\n\n" +
                                        "            if(tempSizeO > 0){\n" +
                                        "              for(int i=0; i<8; i++){\n" +
                                        "                  clientTemp.write((uint8_t)i);\n" +
                                        "              }\n\n" +
                                        "            }\n\n" +
                                        "            tempSizeI = 0;\n" +
                                        "            for(int i=0; i<4; i++){\n" +
                                        "              for(int j = 0; j < 16; j++){\n" +
                                        "                  tempSizeI++;\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(tempSizeI, false, false);\n" +
                                        "            clientTemp.write((uint8_t)md);\n" +
                                        "            clientTemp.write((uint8_t)ld);\n\n" +
                                        "            clientTemp.write((uint8_t)'v');\n\n" +
                                        "            if(tempSizeI > 0){\n" +
                                        "              int8_t countV = 0;\n" +
                                        "              for(int i=0; i<4; i++){\n" +
                                        "                for(int j = 0; j < 16; j++){\n" +
                                        "                    fragmentData(countV, false, false);\n" +
                                        "                    clientTemp.write((uint8_t)md);\n" +
                                        "                    clientTemp.write((uint8_t)ld);\n\n" +
                                        "                  countV++;\n" +
                                        "                }\n" +
                                        "              }\n" +
                                        "            }\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            clientTemp.write((uint8_t)md);\n" +
                                        "            clientTemp.write((uint8_t)ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            clientTemp.write((uint8_t)md);\n" +
                                        "            clientTemp.write((uint8_t)ld);\n\n" +
                                        "            fragmentData(50, false, false);\n" +
                                        "            clientTemp.write((uint8_t)md);\n" +
                                        "            clientTemp.write((uint8_t)ld);\n\n" +
                                        "            clientTemp.write((uint8_t)98);\n" +
                                        "            clientTemp.flush();\n\n" +
                                        "          }\n\n" +
                                        "          else if(bufferSerial[0]=='f'){\n" +
                                        "            configStream = true;\n" +
                                        "            sendStartSend = true;\n" +
                                        "          }\n\n\n" +
                                        "      }//if(!configStream)\n\n" +
                                        "      else{\n" +
                                        "        if(bufferSerial[0]=='w'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool oOk = false, vOk = false, eOk = false, dOk = false, floatOk=false;\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                  setBitWord(1, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*2)];\n\n" +
                                        "                  bool myState = false;\n\n" +
                                        "                  if(bufferSerial[cursor+(i*2)+1] == 1)\n" +
                                        "                    myState = true;\n\n" +
                                        "                  int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                  int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n\n\n" +
                                        "                  setBitWord(2, tempWord, tempBit, myState);\n\n" +
                                        "                  newCursor = cursor+(i*2)+2;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*4)];\n\n" +
                                        "                  int tempValue2 = joinInt16(bufferSerial[cursor+(i*4)+1], bufferSerial[cursor+(i*4)+2], bufferSerial[cursor+(i*4)+3]);\n" +
                                        "                  nFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*4)+4;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  int tempValue2 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  dFile[dataIndex] = tempValue2;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i*7)];\n\n" +
                                        "                  uint32_t tempUint32 = joinInt32(bufferSerial[cursor+(i*7)+1], bufferSerial[cursor+(i*7)+2], bufferSerial[cursor+(i*7)+3], bufferSerial[cursor+(i*7)+4],bufferSerial[cursor+(i*7)+5], bufferSerial[cursor+(i*7)+6]);\n" +
                                        "                  float tempFloat = joinFloat(tempUint32);\n" +
                                        "                  fFile[dataIndex] = tempFloat;\n\n" +
                                        "                  newCursor = cursor+(i*7)+7;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n" +
                                        "            if(oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                requestSecondPart = true;\n" +
                                        "            }\n" +
                                        "            else{\n" +
                                        "              inProcessLock = false;\n" +
                                        "            }\n\n" +
                                        "        }//END if((bufferSerial[0]=='w'))\n\n" +
                                        "        else if(bufferSerial[0] == 'y'){\n" +
                                        "            inProcessLock = true;\n" +
                                        "            bool iOk = false, oOk = false, vOk = false, eOk = false, dOk = false, floatOk = false;\n\n" +
                                        "            int cursor = 1;\n" +
                                        "            int newCursor = 0;\n" +
                                        "            int dataIndex = 0;\n\n" +
                                        "            int tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            int tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor += 3;\n\n" +
                                        "            iSize = tempValue;\n\n" +
                                        "            if(tempType == 'i'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  iIndex[i] = bufferSerial[cursor+i];\n\n" +
                                        "                  newCursor = cursor+i+1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              iOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            oSize = tempValue;\n\n" +
                                        "            if(tempType == 'o'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  oIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor + i + 1;\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              oOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            vSize = tempValue;\n\n" +
                                        "            if(tempType == 'v'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  vIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              vOk = true;\n" +
                                        "            }\n\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            eSize = tempValue;\n\n" +
                                        "            if(tempType == 'e'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+(i)];\n" +
                                        "                  intIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              eOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            dSize = tempValue;\n\n" +
                                        "            if(tempType == 'd'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  dintIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              dOk = true;\n" +
                                        "            }\n\n" +
                                        "            tempValue = joinInt8(bufferSerial[cursor], bufferSerial[cursor + 1]);\n" +
                                        "            tempType = bufferSerial[cursor + 2];\n" +
                                        "            cursor +=3;\n\n" +
                                        "            floatSize = tempValue;\n\n" +
                                        "            if(tempType == 'f'){\n" +
                                        "              if(tempValue > 0){\n" +
                                        "                for(int i=0; i<tempValue; i++){\n" +
                                        "                  dataIndex = bufferSerial[cursor+i];\n" +
                                        "                  realIndex[i] = dataIndex;\n\n" +
                                        "                  newCursor = cursor+i+1;\n\n" +
                                        "                }\n" +
                                        "                cursor = newCursor;\n" +
                                        "              }\n" +
                                        "              floatOk = true;\n" +
                                        "            }\n\n" +
                                        "            cleanClientData(server);\n\n" +
                                        "            if(!clientTemp.connected())\n" +
                                        "              digitalWrite(13, LOW);\n\n" +
                                        "            if(iOk && oOk && vOk && eOk && dOk && floatOk){\n" +
                                        "                clientTemp.write((uint8_t)'z');\n" +
                                        "                clientTemp.write((uint8_t)'i');\n\n" +
                                        "                if(iSize > 0){\n" +
                                        "                  for(int i=0; i<iSize; i++){\n" +
                                        "                    dataIndex = iIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(0, tempWord, tempBit))\n" +
                                        "                      clientTemp.write((uint8_t)2);\n" +
                                        "                    else\n" +
                                        "                      clientTemp.write((uint8_t)1);\n" +
                                        "                  }//END for\n\n" +
                                        "                }//END if(iSize > 0)\n\n" +
                                        "                clientTemp.write((uint8_t)'o');\n\n" +
                                        "                if(oSize > 0){\n" +
                                        "                  for(int i=0; i<oSize; i++){\n" +
                                        "                    dataIndex = oIndex[i];\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(1, tempWord, tempBit))\n" +
                                        "                      clientTemp.write((uint8_t)2);\n" +
                                        "                    else\n" +
                                        "                      clientTemp.write((uint8_t)1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write((uint8_t)'v');\n\n" +
                                        "                if(vSize > 0){\n" +
                                        "                  for(int i=0; i<vSize; i++){\n" +
                                        "                    dataIndex = vIndex[i];\n\n\n" +
                                        "                    int tempWord = getWordFromIndex(dataIndex);\n" +
                                        "                    int tempBit = getBitFromIndex(dataIndex, tempWord);\n\n" +
                                        "                    if(getBitWord(2, tempWord, tempBit))\n" +
                                        "                      clientTemp.write((uint8_t)2);\n" +
                                        "                    else\n" +
                                        "                      clientTemp.write((uint8_t)1);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write((uint8_t)'e');\n\n" +
                                        "                if(eSize > 0){\n" +
                                        "                  for(int i=0; i<eSize; i++){\n" +
                                        "                    dataIndex = intIndex[i];\n\n" +
                                        "                    int dataTemp = nFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp);\n" +
                                        "                    clientTemp.write((uint8_t)hd);\n" +
                                        "                    clientTemp.write((uint8_t)md);\n" +
                                        "                    clientTemp.write((uint8_t)ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write((uint8_t)'d');\n\n" +
                                        "                if(dSize > 0){\n" +
                                        "                  for(int i=0; i<dSize; i++){\n" +
                                        "                    dataIndex = dintIndex[i];\n\n" +
                                        "                    int dataTemp = dFile[dataIndex];\n" +
                                        "                    fragmentData(dataTemp, (uint8_t)4);\n" +
                                        "                    clientTemp.write((uint8_t)hd32);\n" +
                                        "                    clientTemp.write((uint8_t)md32);\n" +
                                        "                    clientTemp.write((uint8_t)ld32);\n" +
                                        "                    clientTemp.write((uint8_t)hd);\n" +
                                        "                    clientTemp.write((uint8_t)md);\n" +
                                        "                    clientTemp.write((uint8_t)ld);\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write((uint8_t)'f');\n\n" +
                                        "                if(floatSize > 0){\n" +
                                        "                  for(int i=0; i<floatSize; i++){\n" +
                                        "                    dataIndex = realIndex[i];\n\n" +
                                        "                    floatValue tempFloat;\n" +
                                        "                  tempFloat.val= fFile[dataIndex];\n\n" +
                                        "                  uint32_t tempUint32 = (uint32_t)tempFloat.bytes[0];\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[1] << 8);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[2] << 16);\n" +
                                        "                  tempUint32 |= ((uint32_t)tempFloat.bytes[3] << 24);\n\n" +
                                        "                  fragmentData(tempUint32, (uint8_t)4);\n" +
                                        "                  clientTemp.write((uint8_t)hd32);\n" +
                                        "                  clientTemp.write((uint8_t)md32);\n" +
                                        "                  clientTemp.write((uint8_t)ld32);\n" +
                                        "                  clientTemp.write((uint8_t)hd);\n" +
                                        "                  clientTemp.write((uint8_t)md);\n" +
                                        "                  clientTemp.write((uint8_t)ld);\n\n" +
                                        "                  }//END for\n" +
                                        "                }//END if\n\n" +
                                        "                clientTemp.write((uint8_t)'b');\n" +
                                        "            }\n\n" +
                                        "            delay(150);\n\n" +
                                        "            alreadySendIt = false;\n" +
                                        "            sendStartSend = true;\n" +
                                        "            inProcessLock = false;\n\n" +
                                        "        }//END else if(bufferSerial[0] == 'y')\n\n\n" +
                                        "      }//else of if(!configStream)\n\n" +
                                        "    }//END if(buffSize > 0)\n" +
                                        "    digitalWrite(LEDPIN, LOW);\n" +
                                        "  }//END if(Serial.available() > 0)\n\n\n" +
                                        "  if(sendStartSend){\n" +
                                        "    cleanClientData(server);\n\n" +
                                        "    clientTemp.write((uint8_t)'w');\n" +
                                        "    clientTemp.write((uint8_t)'b');\n\n" +
                                        "    sendStartSend = false;\n" +
                                        "    alreadySendIt = true;\n" +
                                        "    inSecondState = false;\n" +
                                        "    inProcessLock = false;\n" +
                                        "    startTimeSend = millis();\n" +
                                        "  }//END if(sendStartSend)\n\n" +
                                        "  if(requestSecondPart){\n" +
                                        "    cleanClientData(server);\n\n" +
                                        "    clientTemp.write((uint8_t)'y');\n" +
                                        "    clientTemp.write((uint8_t)'b');\n" +
                                        "    requestSecondPart = false;\n" +
                                        "    inSecondState = true;\n\n" +
                                        "    startTimeSend = millis();\n" +
                                        "    inProcessLock = false;\n" +
                                        "  }//END if(requestSecondPart)\n\n" +
                                        "  if(alreadySendIt){\n" +
                                        "    if(!inProcessLock){\n" +
                                        "      unsigned long tempCurrent = millis();\n" +
                                        "      tempCurrent -= startTimeSend;\n" +
                                        "      if(tempCurrent > targetTimeSend){\n\n" +
                                        "        Serial.print(\"Re-connecting: \");\n" +
                                        "        Serial.println(clientTemp.connected());\n\n" +
                                        "        if(!clientTemp.connected())\n" +
                                        "          digitalWrite(LEDPIN, HIGH);\n\n" +
                                        "        cleanClientData(server);\n\n" +
                                        "        clientTemp.write((uint8_t)'w');\n" +
                                        "        clientTemp.write((uint8_t)'b');\n\n" +
                                        "        sendStartSend = false;\n" +
                                        "        alreadySendIt = true;\n" +
                                        "        inSecondState = false;\n" +
                                        "        inProcessLock = false;\n" +
                                        "        startTimeSend = millis();\n" +
                                        "    }//END if(tempCurrent > targetTimeSend)\n" +
                                        "  }//END if(!inProcessLock)\n" +
                                        "}//END if(alreadySendIt)\n\n\n" +
                                        "}\n\n" +
                                        "int readMyByteUntil(int delimi, WiFiClient &serTemp1) {\n" +
                                        "  inCount = true;\n" +
                                        "  int countMeBuff = 0;\n" +
                                        "  int myCountBuff = 0;\n" +
                                        "  waitReadCounter = 0;\n\n" +
                                        "  while (inCount) {\n" +
                                        "    int inSize = serTemp1.available();\n" +
                                        "    if (inSize > 0) {\n\n" +
                                        "      for (int i = 0; i < inSize; i++) {\n\n" +
                                        "        int tempBuffData = serTemp1.read();\n\n" +
                                        "        if (tempBuffData != delimi) {\n" +
                                        "          if (countMeBuff < (int)sizeof(bufferSerial) - 1) {\n" +
                                        "            bufferSerial[countMeBuff] = tempBuffData;\n" +
                                        "            countMeBuff++;\n" +
                                        "          }\n" +
                                        "        }\n\n" +
                                        "        else {\n" +
                                        "          inCount = false;\n\n" +
                                        "        }\n\n" +
                                        "      }\n" +
                                        "      waitReadCounter = countMeBuff;\n" +
                                        "    }\n\n\n" +
                                        "    if (myCountBuff > 19) {\n" +
                                        "      inCount = false;\n" +
                                        "    }\n\n" +
                                        "    myCountBuff++;\n" +
                                        "    delay(50);\n" +
                                        "  }//END WHILE\n\n" +
                                        "  return waitReadCounter;\n}\n\n" +
                                        "void cleanClientData(WiFiServer &serTemp1) {\n" +
                                        "  WiFiClient serTemp2 = serTemp1.available();\n\n" +
                                        "  if (serTemp2.available()) {\n" +
                                        "    while (serTemp2.read() != -1) {\n\n" +
                                        "    }\n" +
                                        "  }\n}\n\n" +
                                        "void fragmentData(uint32_t tempInt32, uint8_t basura){\n\n" +
                                        "  ld = (tempInt32 & (0x3F));\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0));\n" +
                                        "  md = (tempValue32 >> 6);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0X3F000));\n" +
                                        "  hd = (tempValue32 >> 12);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xFC0000));\n" +
                                        "  ld32 = (tempValue32 >>18);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0x3F000000));\n" +
                                        "  md32 = (tempValue32 >> 24);\n\n" +
                                        "  tempValue32 = (tempInt32 & (0xC0000000));\n" +
                                        "  hd32 = (tempValue32 >> 30);\n\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n\n" +
                                        "  tempValue = (tempInt16 & (0xF000));\n" +
                                        "  hd = (tempValue >> 12);\n" +
                                        "}\n\n\n" +
                                        "void fragmentData(uint32_t tempInt16, boolean bol, boolean bol2){\n" +
                                        "  ld = (tempInt16 & (0x3F));\n\n" +
                                        "  tempValue = (tempInt16 & (0XFC0));\n" +
                                        "  md = (tempValue >> 6);\n}\n\n" +
                                        "uint32_t joinInt32(char temp6, char temp5, char temp4, char temp3, char temp2, char temp1){\n" +
                                        "  uint32_t tempA = 0;\n" +
                                        "  uint32_t tempB = 0;\n\n" +
                                        "  tempB = (((int32_t)temp6) << 30);\n" +
                                        "  tempA = (((int32_t)temp5) << 24);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp4) << 18);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp3) << 12);\n" +
                                        "  tempB = tempB | tempA;\n" +
                                        "  tempA = (((int32_t)temp2) << 6);\n" +
                                        "  tempB = tempB | tempA | ((int32_t)temp1);\n\n" +
                                        "  return tempB;\n}\n\n\n\n" +
                                        "float joinFloat(uint32_t tempInt32){\n" +
                                        "  float temp = 0;\n" +
                                        "  floatValue tempFloat;\n\n" +
                                        "  tempFloat.bytes[0] = (uint8_t)(tempInt32 & 0xFF);\n" +
                                        "  tempFloat.bytes[1] = (uint8_t)((tempInt32 & 0xFF00) >> 8);\n" +
                                        "  tempFloat.bytes[2] = (uint8_t)((tempInt32 & 0xFF0000) >> 16);\n" +
                                        "  tempFloat.bytes[3] = (uint8_t)((tempInt32 & 0xFF000000) >> 24);\n\n" +
                                        "  temp = tempFloat.val;\n\n" +
                                        "  return temp;\n}\n\n\n" +
                                        "uint16_t joinInt16(char tempHd, char tempMd, char tempLd){\n" +
                                        "  uint16_t temp = 0;\n\n" +
                                        "  uint16_t tempLd1 = (int)tempLd;\n" +
                                        "  uint16_t tempMd1 = (int)tempMd;\n" +
                                        "  uint16_t tempHd1 = (int)tempHd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n" +
                                        "  tempHd1 = (tempHd1 << 12);\n\n" +
                                        "  temp = (tempLd1 | tempMd1 | tempHd1);\n" +
                                        "  temp = temp & 0xFFFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "uint8_t joinInt8(char tempMd, char tempLd){\n" +
                                        "  uint8_t temp = 0;\n\n" +
                                        "  uint8_t tempLd1 = (int)tempLd;\n" +
                                        "  uint8_t tempMd1 = (int)tempMd;\n\n" +
                                        "  tempMd1 = (tempMd1 << 6);\n\n" +
                                        "  temp = (tempLd1 | tempMd1);\n" +
                                        "  temp = temp & 0xFF;\n\n" +
                                        "  return temp;\n}\n\n" +
                                        "int getWordFromIndex(int index){\n" +
                                        "  return (int)index/16;\n}\n\n" +
                                        "int getBitFromIndex(int index, int word){\n" +
                                        "  return (int)(index - (word * 16));\n}");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One simulation scan per frame. A pending start request marks this scan as the first, the
     * main routine at rung 0 is evaluated, and then every interrupt rung whose input rose is
     * evaluated in ascending order. Within this class, rungs 1 to 16 are reached only through the
     * jump handling in evaluateRung.
     */
    private void updateSimulation(float dt) {
        if(startRequested) {
            startRequested = false;
            firstScan = true;
        }

        evaluateRung(0, dt);

        // checkInterrupts rebuilds triggeredInterruptRungs, which updateLinkedRungs then reads, so
        // the two calls must stay in this order.
        if(checkInterrupts()) {
            updateLinkedRungs(dt);
        }

        // firstScan is cleared at the end, after the main routine and any interrupt rungs have all
        // run with it true.
        if(firstScan) {
            firstScan = false;
        }
    }

    /**
     * Builds the sketch name from the project name, a board suffix and a timestamp taken from the
     * clock slots. Trace: year value Y, month slot 2, day 5, hour 9, minute 7 and second 30, with
     * project Tank on MEGA, give Tank_Mega followed by Y minus 2000, then 03, 5, a hyphen and
     * 090730. The month slot passes through the +1, so 2 becomes 3 and is then padded to 03.
     */
    private String buildFileName() {
        // clock slots: 1 year, 2 month, 4 day, 5 hour, 6 minute, 7 second
        int year = ladderData.system.getValue(1) - 2000;
        int month = ladderData.system.getValue(2) + 1;
        String monthS = String.valueOf(month);
        // Month, hour, minute and second under 10 get a leading zero; day is used as it is.
        monthS = (month < 10) ? "0" + String.valueOf(month) : monthS;
        int day = ladderData.system.getValue(4);
        int hour = ladderData.system.getValue(5);
        String hourS = String.valueOf(hour);
        hourS = (hour < 10) ? "0" + String.valueOf(hour) : hourS;
        int minute = ladderData.system.getValue(6);
        String minuteS = String.valueOf(minute);
        minuteS = (minute < 10) ? "0" + String.valueOf(minute) : minuteS;
        int second = ladderData.system.getValue(7);
        String secondS = String.valueOf(second);
        secondS = (second < 10) ? "0" + String.valueOf(second) : secondS;

        String loadFileName = new String();
        String complete_loadFileName = new String();
        String loadFileName1 = projectName;

        // complete_loadFileName joins year, month and day, then a hyphen, then hour, minute and
        // second.
        complete_loadFileName =  String.valueOf(year) + monthS +
                String.valueOf(day) + "-" + hourS + minuteS + secondS;

        // With an empty projectName, each suffix gets the Untitled prefix instead of the project
        // name.
        switch(boardFamily) {
            case DUE:
                if(projectName.length() > 0) {
                    loadFileName = loadFileName1 + "_Due" + complete_loadFileName;
                } else {
                    loadFileName = "Untitled_Due" + complete_loadFileName;
                }

                // generatedFileName gets the name plus .ino, while the method returns the name
                // without the extension, which generateCode uses for both the folder and the file.
                generatedFileName = loadFileName + ".ino";
                break;
            case MEGA:
                if(projectName.length() > 0) {
                    loadFileName = loadFileName1 + "_Mega" + complete_loadFileName;
                } else {
                    loadFileName = "Untitled_Mega" + complete_loadFileName;
                }

                generatedFileName = loadFileName + ".ino";
                break;
            case SAMD21:
                if(projectName.length() > 0) {
                    loadFileName = loadFileName1 + "_SamD21M0" + complete_loadFileName;
                } else {
                    loadFileName = "Untitled_SamD21M0" + complete_loadFileName;
                }

                generatedFileName = loadFileName + ".ino";
                break;
            case ESP32:
                if(projectName.length() > 0) {
                    loadFileName = loadFileName1 + "_Esp32" + complete_loadFileName;
                } else {
                    loadFileName = "Untitled_Esp32" + complete_loadFileName;
                }

                generatedFileName = loadFileName + ".ino";
                break;
            case UNO_NANO_LEO:
                if(projectName.length() > 0) {
                    loadFileName = loadFileName1 + "_UnoNanoLeo" + complete_loadFileName;
                } else {
                    loadFileName = "Untitled_UnoNanoLeo" + complete_loadFileName;
                }

                generatedFileName = loadFileName + ".ino";
                break;
            default:
                break;
        }

        return loadFileName;
    }

    /**
     * Evaluates each triggered interrupt rung in the order checkInterrupts added them, ascending
     * from 17. evaluateRung clears the rung stacks on entry, so each interrupt rung starts with
     * nothing left over from the main routine.
     */
    private void updateLinkedRungs(float dt) {
        int bufferTargetSize = triggeredInterruptRungs.size;

        if(bufferTargetSize > 0) {
            for (int i = 0; i < bufferTargetSize; i++) {
                evaluateRung(triggeredInterruptRungs.get(i), dt);
            }
        }
    }

    /**
     * Array generation that generateCode runs after updateRoutines and before the analog and
     * interrupt-attach steps.
     */
    private void initCodeGenerator() {
        ArduinoCodeGen.generateIoArrays();
        ArduinoCodeGen.generateTimerArrays();
        ArduinoCodeGen.generateMemoryArrays();
    }

    /**
     * Places the routine text into the template. ARDUINO alone gets prototypeCode at
     * //functions1-tag, offset 18. functionCode goes to //functions-tag, offset 17, for any
     * language. mainRoutineCode goes to //mr-tag, offset 10, whenever it is non-empty. Routine N
     * needs routineEnabled N and non-empty text, and routines 3 to 16 also need
     * advancedRoutinesEnabled.
     */
    private void insertRoutineCode() {

        if(targetLanguage.equals(TargetLanguage.ARDUINO)) {
            int locationToInsert = codeBuilder.b("//functions1-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.a(locationToInsert++, prototypeCode);
            }
        }

        int locationToInsert = codeBuilder.b("//functions-tag");

        if(locationToInsert != -1) {
            locationToInsert += 17;
            codeBuilder.b(locationToInsert, "\n");
            codeBuilder.a(locationToInsert++, functionCode);
        }

        // mainRoutineCode is empty unless updateRoutines filled it, which needs routineEnabled 0,
        // so the length test alone covers the main routine.
        if(mainRoutineCode.length() > 0) {
            locationToInsert = codeBuilder.b("//mr-tag");

            if(locationToInsert != -1) {
                locationToInsert += 10;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, mainRoutineCode.toString());
            }
        }

        // Offset 16 is two more than the 14 characters of //routine1-tag; the two-digit markers
        // from //routine10-tag on use 17.
        if(routineEnabled.get(1) && routine1Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine1-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine1Code.toString());
            }
        }

        if(routineEnabled.get(2) && routine2Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine2-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine2Code.toString());
            }
        }

        // Routines 3 to 16 repeat the routine 1 pattern with the added advancedRoutinesEnabled
        // test, the same rule that decided whether updateRoutines filled their text.
        if(advancedRoutinesEnabled && routineEnabled.get(3) && routine3Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine3-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine3Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(4) && routine4Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine4-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine4Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(5) && routine5Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine5-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine5Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(6) && routine6Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine6-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine6Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(7) && routine7Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine7-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine7Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(8) && routine8Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine8-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine8Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(9) && routine9Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine9-tag");

            if(locationToInsert != -1) {
                locationToInsert += 16;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine9Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(10) && routine10Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine10-tag");

            if(locationToInsert != -1) {
                locationToInsert += 17;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine10Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(11) && routine11Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine11-tag");

            if(locationToInsert != -1) {
                locationToInsert += 17;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine11Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(12) && routine12Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine12-tag");

            if(locationToInsert != -1) {
                locationToInsert += 17;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine12Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(13) && routine13Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine13-tag");

            if(locationToInsert != -1) {
                locationToInsert += 17;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine13Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(14) && routine14Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine14-tag");

            if(locationToInsert != -1) {
                locationToInsert += 17;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine14Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(15) && routine15Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine15-tag");

            if(locationToInsert != -1) {
                locationToInsert += 17;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine15Code.toString());
            }
        }

        if(advancedRoutinesEnabled && routineEnabled.get(16) && routine16Code.length() > 0) {
            locationToInsert = codeBuilder.b("//routine16-tag");

            if(locationToInsert != -1) {
                locationToInsert += 17;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, routine16Code.toString());
            }
        }

        //Insert interrupts
        if(ArduinoCodeGen.isPinValid(1) && routineEnabled.get(17) && interrupt1Code.length() > 0) {
            // Interrupt N pairs isPinValid(N) with routineEnabled 16 + N and non-empty text; here
            // N is 1, which is rung 17.
            locationToInsert = codeBuilder.b("//interrupt1-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt1Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(2) && routineEnabled.get(18) && interrupt2Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt2-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt2Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(3) && routineEnabled.get(19) && interrupt3Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt3-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt3Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(4) && routineEnabled.get(20) && interrupt4Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt4-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt4Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(5) && routineEnabled.get(21) && interrupt5Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt5-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt5Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(6) && routineEnabled.get(22) && interrupt6Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt6-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt6Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(7) && routineEnabled.get(23) && interrupt7Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt7-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt7Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(8) && routineEnabled.get(24) && interrupt8Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt8-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt8Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(9) && routineEnabled.get(25) && interrupt9Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt9-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt9Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(10) && routineEnabled.get(26) && interrupt10Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt10-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt10Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(11) && routineEnabled.get(27) && interrupt11Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt11-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt11Code.toString());
            }
        }

        if(ArduinoCodeGen.isPinValid(12) && routineEnabled.get(28) && interrupt12Code.length() > 0) {
            locationToInsert = codeBuilder.b("//interrupt12-tag");

            if(locationToInsert != -1) {
                locationToInsert += 18;
                codeBuilder.b(locationToInsert, "\n");
                codeBuilder.b(locationToInsert++, interrupt12Code.toString());
            }
        }
    }

    /**
     * Fills codeBuilder from the board's template file under mcuTemplates in the internal assets.
     * The board family alone picks the file: MEGA, for example, reads plc2_Mega_template.cpp.
     * Every later insertion step works on this text, so this has to run before them.
     */
    private void loadTemplate() {
        // A new builder for each run, so no text from an earlier generation remains.
        codeBuilder = new al();

        String templateName = "";

        switch(boardFamily) {
            case DUE:
                templateName = "plc2_Due_template.cpp";
                break;
            case MEGA:
                templateName = "plc2_Mega_template.cpp";
                break;
            case SAMD21:
                templateName = "plc2_SamD21_template.cpp";
                break;
            case ESP32:
                templateName = "plc2_Esp32_template.cpp";
                break;
            case UNO_NANO_LEO:
                templateName = "plc2_UnoNanoLeo_template.cpp";
                break;
            default:
                break;
        }

        // Gdx.files.internal reads from the packaged assets; readString throws GdxRuntimeException
        // when the file cannot be read, and nothing here catches it.
        final com.badlogic.gdx.files.FileHandle file = Gdx.files.internal("mcuTemplates" + File.separator + templateName);
        codeBuilder.c(file.readString());
    }

    /**
     * Gives every routine and interrupt string, and the three builders, a new empty value before
     * each generation, so insertRoutineCode's length tests pass only for text described in this
     * run.
     */
    private void clearRoutineStrings() {
        prototypeCode = new al();
        functionCode = new al();
        extraCode = new al();
        mainRoutineCode = new String();
        routine1Code = new String();
        routine2Code = new String();
        routine3Code = new String();
        routine4Code = new String();
        routine5Code = new String();
        routine6Code = new String();
        routine7Code = new String();
        routine8Code = new String();
        routine9Code = new String();
        routine10Code = new String();
        routine11Code = new String();
        routine12Code = new String();
        routine13Code = new String();
        routine14Code = new String();
        routine15Code = new String();
        routine16Code = new String();
        interrupt1Code = new String();
        interrupt2Code = new String();
        interrupt3Code = new String();
        interrupt4Code = new String();
        interrupt5Code = new String();
        interrupt6Code = new String();
        interrupt7Code = new String();
        interrupt8Code = new String();
        interrupt9Code = new String();
        interrupt10Code = new String();
        interrupt11Code = new String();
        interrupt12Code = new String();
    }

    /**
     * Scans the 12 interrupt routines. Interrupt i + 1 is watched only when routineEnabled 17 + i
     * is on, and it fires on a rising edge of input bit i in word 0: stored previous state false
     * and current bit true. Example: i 2, with routineEnabled 19 on, previous false and the bit
     * now true, queues rung 19 and returns true.
     */
    private boolean checkInterrupts() {
        // Cleared on every scan, so an interrupt rung runs only on the scan where its edge is
        // detected.
        triggeredInterruptRungs.clear();
        boolean callThem = false;

        for(int i = 0; i < 12; i++) {
            if(LandSpace.routineEnabled.get(i + 17)) {
                boolean sensor = ladderData.inputs.getPreviousState(i);
                boolean current = ladderData.inputs.getBit(0, i);

                // storePreviousState is called only when an edge is found, just before the rung is
                // queued.
                if(!sensor && current) {
                    ladderData.inputs.storePreviousState(i);
                    interruptTriggered = true;
                    triggeredInterruptRungs.add(i + 17);
                    callThem = true;
                }
            }
        }

        return callThem;
    }

    /**
     * Nothing runs when the screen becomes current; all setup already happened in the constructor.
     */
    @Override
    public void show() {

    }

    /**
     * Per frame: on a rung change, saves the old rung's scroll to its slot and restores the new
     * one's, then runs update, clears to opaque black, renders the map, and draws the current
     * rung's elements with the camera's matrix. Example: leaving rung 0 with scrollOffset 2.5 for
     * rung 17 stores 2.5 in slot 0 and restores slot 17, which is 0 if that rung was never shown.
     */
    @Override
    public void render(float delta) {
        // The swap must happen before update, which positions the camera from scrollOffset.
        if(currentRung != previousRung) {
            rungScrollOffsets.get(previousRung).x = scrollOffset;
            rungScrollOffsets.get(previousRung).y = scrollY;
            previousRung = currentRung;

            // A rung that was never shown still has the zero slot that initialize or resetProject
            // gave it.
            scrollOffset = rungScrollOffsets.get(currentRung).x;
            scrollY = rungScrollOffsets.get(currentRung).y;
        }

        update(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(16384); // color buffer bit

        mapRenderer.a();

        // The batch uses the camera matrix that update set earlier in this same frame.
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        Gdx.graphics.a("PLC-LS 2");

        // Read after update, so a rung switch made during update is drawn on this frame, while its
        // scroll swap waits for the next render.
        final int rungIndex = currentRung;

        for(SubBlockBase element : rungs.get(rungIndex).getElements()) {
            element.draw(game.batch);
        }

        game.batch.end();
    }

    @Override
    public boolean keyTyped(char character) {
        // Keys, mouse movement and scrolling are not used here; returning false leaves them to
        // other processors.
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Tracks a moving finger only while a touch is active. Any drag sets dragging, which update
     * copies into every edit-lock field, and the position is converted the same way as in
     * touchDown. A pending long press is dropped once the finger is more than dragThreshold from
     * where it began.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // A drag with no active touch, such as after resetInput has ended it, is ignored, so
        // dragging is set only during a touch.
        if(touching) {
            dragging = true;

            float screenWidth = Gdx.graphics.b();
            float screenHeight = Gdx.graphics.c();

            // When the window is wider than 16:9, the viewport leaves a left gutter: its width is
            // subtracted from X, and the span between the gutters becomes the width. Example: a
            // 2400 by 1080 window gives gutters of 240, so screenX 1200 becomes 960 out of 1920,
            // and touchX is 9.6.
            if(viewport.getScreenX() > 0) {
                screenX -= viewport.getScreenX();
                screenWidth = viewport.getRightGutterX() - viewport.getScreenX();
            }

            // Scales into the 1920 by 1080 design space, then divides by 100 into world units. Y
            // is not flipped, so 0 is the top edge.
            float pos_x = 1920 * (screenX)/screenWidth;
            float pos_y = 1080 * screenY/screenHeight;

            touchX = pos_x / 100.0f;
            touchY = pos_y / 100.0f;

            // With the panel expanded, 1.2 world units, 120 design pixels, are subtracted from Y
            // before any distance test.
            if(panelExpanded) {
                touchY = touchY - 1.20f;
            }

            // dst is the straight-line distance in world units from the press start to the finger;
            // above 0.4, the hold no longer counts as a long press.
            if(longPressPending) {
                if(longPressStart.dst(touchX, touchY) > dragThreshold) {
                    longPressPending = false;
                }
            }
        }

        return false;
    }

    /**
     * Starts a touch: marks touching, converts the position as touchDragged does, and records
     * touchStartY for scrolling. When the press lands in the editing area while the menu and edit
     * actions are both IDLE, it queues a tap point and starts a long-press timer if none is
     * running. The editing area is X up to 16.2, and Y from 0 up to but not including 10.48, which
     * is 10.8 less 0.32.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touching = true;

        float screenWidth = Gdx.graphics.b();
        float screenHeight = Gdx.graphics.c();

        if(viewport.getScreenX() > 0) {
            screenX -= viewport.getScreenX();
            screenWidth = viewport.getRightGutterX() - viewport.getScreenX();
        }

        float pos_x = 1920 * (screenX)/screenWidth;
        float pos_y = 1080 * screenY/screenHeight;

        touchX = pos_x / 100.0f;
        touchY = pos_y / 100.0f;

        if(panelExpanded) {
            touchY = touchY - 1.20f;
        }

        // touchStartY is taken after the panel shift, so start and current Y share one reference.
        touchStartY = touchY;

        // Example: a press at touchX 16.3 is outside the editing area, so it sets touching but
        // queues no tap and starts no long press.
        if(touchX <= 16.2f) {
            if(touchY >= 0.0f && touchY < 10.8f - 0.32f) {
                touchInGrid = true;

                // Gestures are collected only while no menu action or edit action is running;
                // touching, touchX, touchY and touchStartY above are updated regardless.
                if(menuAction.equals(MenuAction.IDLE) && (editAction.equals(EditAction.IDLE))) {
                    tapPending = true;
                    tapPoints.add(new Vector2(touchX, touchY));

                    // A further touch while a long press is pending neither restarts its timer nor
                    // moves its start point.
                    if(!longPressPending) {
                        longPressPending = true;
                        longPressStart = new Vector2(touchX, touchY);
                    }
                }
            }
        }

        // Returning false leaves the event unhandled, so other processors still receive it.
        return false;
    }

    @Override
    public void pause() {

    }

    /**
     * Refits the viewport to the new window size, which changes the gutter that the touch
     * conversion subtracts, and passes the size on to LadderLogic.resizeAll.
     */
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);

        LadderLogic.resizeAll(width, height);
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Lifting the finger ends the touch through resetInput, which keeps a pending tap so it can
     * pair with the next press.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        resetInput();

        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    @Override
    public void hide() {

    }
}
