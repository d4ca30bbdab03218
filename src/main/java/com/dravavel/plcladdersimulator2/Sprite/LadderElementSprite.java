/*
 * One cell of a ladder-logic grid, drawn as a libGDX sprite. It holds a wire shape (lineObj and
 * orientation), an optional element (subObj) and the file, column and row address it reads or
 * writes in LandSpace.ladderData. Display follows a fixed order: setEnergized and setPowered store
 * flags, updateState turns them and the element's bit into a ContactStyle, and updateImage maps
 * shape, element, style, the global edit action and the selection marks to an atlas region name.
 * refreshVisual runs both steps, while the shape setters run only updateImage. Address setters set
 * defaultText and then call initLayout to look up customText; setOutput writes coil results back
 * into ladderData, and the hit-test methods convert between grid and input or screen coordinates.
 */
package com.dravavel.plcladdersimulator2.Sprite;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

/**
 * Extends Sprite so the batch draws whichever region updateImage last set, at the layout position.
 * The constructor fixes its size at 1.2 by 1.2 world units.
 */
public class LadderElementSprite extends Sprite {

    /**
     * Wire shape. Its image is what shows when subObj is NOTHING or is a kind updateImage has no
     * case for, such as COMMENT.
     */
    public LandSpace.SubLineObj lineObj;
    /**
     * Picks the image variant for both wires and elements. LINE and elements handle NORMAL, UP,
     * DOWN and CENTER; V_LINE handles only NORMAL, UP and DOWN.
     */
    public LandSpace.SubBlockOrientationType orientation;
    /**
     * File part of the address used by every ladderData read and write here; NOTHING means the
     * cell is unassigned, as isAssigned reports.
     */
    public LandSpace.TypeFile fileType;
    public int column;
    public int row;
    /**
     * When true the address is per bit, and initLayout looks up a bit tag by file, column and row;
     * when false it looks up a name by file and column only.
     */
    public boolean extended;
    /**
     * Text built from the address, or passed in by setFileWithNames and getSubBlockCount; shown
     * when customText is empty.
     */
    public String defaultText;
    /**
     * Set by initLayout to a name found in ladderData, or to an empty string, so getDisplayText
     * can compare it without a null check.
     */
    public String customText;
    /**
     * Element placed on the cell. Any value other than NOTHING that updateImage knows replaces the
     * wire image.
     */
    public LandSpace.SubObj subObj;

    /**
     * Written only by updateState and read by updateImage; it starts as NORMAL, so a new cell
     * shows its idle image.
     */
    LandSpace.ContactStyle state;
    TextureAtlas textureAtlas;
    /**
     * Set by setEnergized; in simulation mode updateState gives it priority over semiEnergized.
     */
    private boolean energized;
    /**
     * Set by setPowered; read by updateState only when energized is false.
     */
    private boolean semiEnergized;
    /**
     * Bit snapshot taken by checkActiveCached, held apart from activeNow so two reads taken at
     * different times can be kept side by side.
     */
    private boolean activeCached;
    private boolean activeNow;
    /**
     * Name of the region now set on the sprite; updateImage builds a new TextureRegion only when
     * the computed name differs from this.
     */
    private String lastImageName;
    /**
     * Selection marks. markValid, markInvalid and clearMark keep at most one of them true.
     */
    private boolean selected;
    private boolean forceNotSelected;
    /**
     * Where the sprite is drawn; setPosition uses this vector.
     */
    private Vector2 layoutPosition;
    /**
     * Position used for hit tests and screen conversion; getX returns its x.
     */
    private Vector2 gridPosition;
    /**
     * Orientation and wire shape from before the last setter call, recorded by setOrientation,
     * setLineObj and setLine.
     */
    LandSpace.SubBlockOrientationType previousOrientation;
    LandSpace.SubLineObj previousLineObj;


    /**
     * Fields are assigned in the order updateImage needs. refreshDefaultText reads the address
     * fields, so they come first, and it calls initLayout, so LandSpace.ladderData must already
     * exist. updateImage runs last, after state, subObj, the selection flags and lastImageName are
     * all set.
     */
    public LadderElementSprite(Vector2 gridPosition,
                               Vector2 layoutPosition,
                               LandSpace.SubLineObj lineObj,
                               LandSpace.SubBlockOrientationType orientation,
                               TextureAtlas texture_atlas,
                               LandSpace.TypeFile fileType,
                               int column,
                               int row,
                               boolean extended
                              )
    {
        this.lineObj = lineObj;
        this.orientation = orientation;
        this.textureAtlas = texture_atlas;
        this.fileType = fileType;
        this.column = column;
        this.row = row;
        this.extended = extended;
        energized = false;
        semiEnergized = false;
        activeCached = false;
        activeNow = false;
        // Also fills customText through initLayout, so getDisplayText is usable once the
        // constructor returns.
        refreshDefaultText();

        this.previousOrientation = orientation;
        this.previousLineObj = lineObj;

        this.state = LandSpace.ContactStyle.NORMAL;

        this.layoutPosition = layoutPosition;
        this.gridPosition = gridPosition;

        lastImageName = new String();
        selected = false;
        forceNotSelected = false;

        subObj = LandSpace.SubObj.NOTHING;
        // Bounds must be set before setOriginCenter, which centres the origin on the current size:
        // 1.2 by 1.2 gives an origin of 0.6, 0.6.
        setBounds(0, 0, 1.2f, 1.2f);
        setOriginCenter();

        setPosition(layoutPosition.x, layoutPosition.y);
        updateImage();
    }


    /**
     * Rebuilds defaultText from the current address, then refreshes customText; setSubObjAndFile
     * and the constructor both use it after changing the address.
     */
    private void refreshDefaultText () {
        defaultText = ArduinoCodeGen.formatAddress(fileType, column, row, extended);
        initLayout();
    }

    /**
     * Chooses an atlas region name in two passes: first from lineObj, then, if subObj is set, from
     * subObj, with the later pass winning. Each branch checks the ContactStyle, and in its last
     * fallback picks a name ending in "_g" when LandSpace.editAction is ADD. Because editAction is
     * global, a change of mode shows only after updateImage runs again on each cell.
     */
    private void updateImage() {
        String imageName = "";
        switch (lineObj) {
            case NOTHING:
                // An empty cell has a mode-dependent image, while NOTHING_2 below always shows
                // "blank".
                imageName = LandSpace.editAction == LandSpace.EditAction.ADD ? "blank_g" : "blank";
                break;
            case TAG_SPACE:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "tag_space_energize" : "tag_space";
                break;
            case NOTHING_2:
                imageName = "blank";
                break;
            case LINE_2:
                imageName = state == LandSpace.ContactStyle.ENERGIZE ? "lineA_energize" : "lineA";
                break;
            case LEFT:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "left_energize" : "left";
                break;
            case LEFT_UP:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "left_up_energize" : "left_up";
                break;
            case UP:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "up_energize" : "up";
                break;
            case RIGHT_UP:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "right_up_energize" : "right_up";
                break;
            case RIGHT:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "right_energize" : "right";
                break;
            case RIGHT_DOWN:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "right_down_energize" : "right_down";
                break;
            case DOWN:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "down_energize" : "down";
                break;
            case LEFT_DOWN:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "left_down_energize" : "left_down";
                break;
            case LEFT_CLOSE:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "left_up_close_energize" : "left_up_close";
                break;
            case TAG_SPACE_CLOSE:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "tag_space_close_energize" : "tag_space_close";
                break;
            case UP_CLOSE:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "up_close_energize" : "up_close";
                break;
            case RIGHT_CLOSE:
                imageName = state.equals(LandSpace.ContactStyle.ENERGIZE) ? "right_up_close_energize" : "right_up_close";
                break;
            case INIT_LINE:
                imageName = state == LandSpace.ContactStyle.ENERGIZE ? "lineG_energize" : "lineG";
                break;
            // Example: orientation DOWN, state SEMI_ENERGIZE gives "lineB_semi_energize"; the same
            // cell with state NORMAL in ADD mode gives "lineB_g".
            case LINE:
                switch (orientation) {
                    case NORMAL:
                        // NORMAL orientation has no semi-energized variant, so SEMI_ENERGIZE falls
                        // through to "lineA" or "lineA_g".
                        imageName = state == LandSpace.ContactStyle.ENERGIZE ? "lineA_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "lineA_g" : "lineA";
                        break;
                    case UP:
                        imageName = state == LandSpace.ContactStyle.ENERGIZE ? "lineD_energize" : state.equals(LandSpace.ContactStyle.SEMI_ENERGIZE) ? "lineD_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "lineD_g" : "lineD";
                        break;
                    case DOWN:
                        imageName = state == LandSpace.ContactStyle.ENERGIZE ? "lineB_energize" : state.equals(LandSpace.ContactStyle.SEMI_ENERGIZE) ? "lineB_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "lineB_g" : "lineB";
                        break;
                    case CENTER:
                        imageName = state == LandSpace.ContactStyle.ENERGIZE ? "lineC_energize" : state.equals(LandSpace.ContactStyle.SEMI_ENERGIZE) ? "lineC_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "lineC_g" : "lineC";
                        break;
                }
                break;
            // For vertical lines, SEMI_ENERGIZE and ENERGIZE both map to the "_energize" image.
            case V_LINE:
                switch (orientation) {
                    case NORMAL:
                        imageName = !state.equals(LandSpace.ContactStyle.ENERGIZE) && !state.equals(LandSpace.ContactStyle.SEMI_ENERGIZE) ? LandSpace.editAction == LandSpace.EditAction.ADD ? "lineG_g" : "lineG" : "lineG_energize";
                        break;
                    case UP:
                        imageName = !state.equals(LandSpace.ContactStyle.ENERGIZE) && !state.equals(LandSpace.ContactStyle.SEMI_ENERGIZE) ? LandSpace.editAction == LandSpace.EditAction.ADD ? "lineE_g" : "lineE" : "lineE_energize";
                        break;
                    case DOWN:
                        imageName = !state.equals(LandSpace.ContactStyle.ENERGIZE) && !state.equals(LandSpace.ContactStyle.SEMI_ENERGIZE) ? LandSpace.editAction == LandSpace.EditAction.ADD ? "lineF_g" : "lineF" : "lineF_energize";
                        break;
                }
                break;
        }
        // Element images replace the wire image chosen above. Kinds with no case here, such as
        // COMMENT or SUB_RUNG, keep the wire image.
        if (subObj != LandSpace.SubObj.NOTHING) {
            switch (subObj) {
                case NO:
                    switch (orientation) {
                        case NORMAL:
                            // NORMAL orientation checks no semi states. Example: a NO contact in
                            // simulation, semi-powered and pressed, has state
                            // SEMI_ENERGIZE_PRESSED and falls to "no" or "no_g"; with orientation
                            // UP the same state gives "no_up_pressed_semi_energize".
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "no_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "no_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "no_pressed" : LandSpace.editAction == LandSpace.EditAction.ADD ? "no_g" : "no";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "no_up_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "no_up_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "no_up_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "no_up_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "no_up_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "no_up_g" : "no_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "no_down_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "no_down_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "no_down_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "no_down_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "no_down_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "no_down_g" : "no_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "no_center_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "no_center_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "no_center_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "no_center_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "no_center_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "no_center_g" : "no_center";
                            break;
                    }
                    break;
                case NC:
                    switch (orientation) {
                        case NORMAL:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "nc_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "nc_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "nc_pressed"  : LandSpace.editAction == LandSpace.EditAction.ADD ? "nc_g" : "nc";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "nc_up_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "nc_up_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "nc_up_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "nc_up_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "nc_up_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "nc_up_g" : "nc_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "nc_down_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "nc_down_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "nc_down_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "nc_down_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "nc_down_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "nc_down_g" : "nc_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "nc_center_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "nc_center_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "nc_center_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "nc_center_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "nc_center_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "nc_center_g" : "nc_center";
                            break;
                    }
                    break;
                case RISING:
                    switch (orientation) {
                        case NORMAL:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "rising_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "rising_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "rising_pressed" : LandSpace.editAction == LandSpace.EditAction.ADD ? "rising_g" : "rising";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "rising_up_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "rising_up_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "rising_up_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "rising_up_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "rising_up_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "rising_up_g" : "rising_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "rising_down_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "rising_down_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "rising_down_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "rising_down_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "rising_down_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "rising_down_g" : "rising_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "rising_center_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "rising_center_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "rising_center_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "rising_center_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "rising_center_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "rising_center_g" : "rising_center";
                            break;
                    }
                    break;
                case FALLING:
                    switch (orientation) {
                        case NORMAL:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "falling_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "falling_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "falling_pressed" : LandSpace.editAction == LandSpace.EditAction.ADD ? "falling_g" : "falling";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "falling_up_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "falling_up_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "falling_up_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "falling_up_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "falling_up_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "falling_up_g" : "falling_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "falling_down_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "falling_down_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "falling_down_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "falling_down_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "falling_down_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "falling_down_g" : "falling_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "falling_center_energize" : state == LandSpace.ContactStyle.ENERGIZE_PRESSED ? "falling_center_energize_pressed" : state == LandSpace.ContactStyle.NORMAL_PRESSED ? "falling_center_pressed" : state == LandSpace.ContactStyle.SEMI_ENERGIZE ? "falling_center_semi_energize" : state == LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED ? "falling_center_pressed_semi_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "falling_center_g" : "falling_center";
                            break;
                    }
                    break;
                // Coils check only ENERGIZE. updateState never gives a coil a pressed state, and
                // SEMI_ENERGIZE shows the plain or "_g" image.
                case COIL:
                    switch (orientation) {
                        case NORMAL:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "coil_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "coil_g" : "coil";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "coil_up_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "coil_up_g" : "coil_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "coil_down_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "coil_down_g" : "coil_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "coil_center_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "coil_center_g" : "coil_center";
                            break;
                    }
                    break;
                case NEGATE_COIL:
                    switch (orientation) {
                        case NORMAL:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "negate_coil_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "negate_coil_g" : "negate_coil";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "negate_coil_up_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "negate_coil_up_g" : "negate_coil_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "negate_coil_down_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "negate_coil_down_g" : "negate_coil_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "negate_coil_center_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "negate_coil_center_g" : "negate_coil_center";
                            break;
                    }
                    break;
                case LATCH:
                    switch (orientation) {
                        case NORMAL:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "latch_coil_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "latch_coil_g" : "latch_coil";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "latch_coil_up_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "latch_coil_up_g" : "latch_coil_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "latch_coil_down_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "latch_coil_down_g" : "latch_coil_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "latch_coil_center_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "latch_coil_center_g" : "latch_coil_center";
                            break;
                    }
                    break;
                case UNLATCH:
                    switch (orientation) {
                        case NORMAL:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "unlatch_coil_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "unlatch_coil_g" : "unlatch_coil";
                            break;
                        case UP:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "unlatch_coil_up_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "unlatch_coil_up_g" : "unlatch_coil_up";
                            break;
                        case DOWN:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "unlatch_coil_down_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "unlatch_coil_down_g" : "unlatch_coil_down";
                            break;
                        case CENTER:
                            imageName = state == LandSpace.ContactStyle.ENERGIZE ? "unlatch_coil_center_energize" : LandSpace.editAction == LandSpace.EditAction.ADD ? "unlatch_coil_center_g" : "unlatch_coil_center";
                            break;
                    }
                    break;
            }
        }
        // The selection overrides run last and win over every lineObj and subObj image.
        // forceNotSelected is checked after selected, but markValid and markInvalid each clear the
        // other flag, so at most one is set through them.
        if (selected) {
            imageName = "selected";
        }
        if (forceNotSelected) {
            imageName = "notSelected";
        }
        if (!lastImageName.equals(imageName)) {
            lastImageName = imageName;
            // Takes the 120 by 120 pixel area at the region's own origin; findRegion looks the
            // name up again only when it has changed.
            setRegion(new TextureRegion(textureAtlas.findRegion(imageName), 0, 0, 120, 120));
        }
    }

    /**
     * Copies the current selection held in LandSpace onto this cell. A pending element is taken
     * only once, since the flag is cleared here, and the address is always treated as per bit.
     */
    public void getSubBlockCount() {
        if (LandSpace.pendingSubObjSet) {
            LandSpace.pendingSubObjSet = false;
            subObj = LandSpace.pendingSubObj;
        }
        fileType = LandSpace.selectedFileType;
        column = LandSpace.selectedAddress;
        row = LandSpace.selectedElement;
        extended = true;
        // TIMER, COUNTER and CONTROL use the selected address text as defaultText; other files
        // rebuild it with ArduinoCodeGen.formatAddress.
        switch (LandSpace.selectedFileType) {
            case TIMER:
            case COUNTER:
            case CONTROL:
                defaultText = LandSpace.selectedAddressText;
                break;
            default:
                defaultText = ArduinoCodeGen.formatAddress(fileType, column, row, extended);
                break;
        }
        customText = LandSpace.selectedAddressText;
        initLayout();
    }

    public LandSpace.SubObj getSubObj() {
        return subObj;
	}

    public LandSpace.SubLineObj getLineObj() {
        return lineObj;
    }

    public LandSpace.SubBlockOrientationType getOrientation() {
        return orientation;
    }

    /**
     * The copy is built from the same address and shape, so its texts are looked up again in
     * ladderData. It holds the same position Vector2 objects. Its state and subObj are set after
     * its constructor already ran updateImage, so its image reflects a bare wire until updateImage
     * runs again, for example through refreshVisual. Selection marks and energized flags start
     * cleared.
     */
    public LadderElementSprite duplicate () {
        LadderElementSprite copyLadderElement = new LadderElementSprite(gridPosition, layoutPosition, lineObj, orientation, textureAtlas, fileType, column, row, extended);
        copyLadderElement.state = state;
        copyLadderElement.subObj = subObj;
        return copyLadderElement;
    }

    /**
     * Reads the cell's bit from ladderData, stores it in activeNow and returns it; getActiveNow
     * returns the stored value without reading again.
     */
    public boolean checkActiveNow () {
        activeNow = LandSpace.ladderData.getBit(fileType, column, row);
        return activeNow;

    }

	public boolean getActiveNow () {
		return activeNow;
	}

    /**
     * Same read as checkActiveNow, but stored in activeCached.
     */
    public boolean checkActiveCached () {
        activeCached = LandSpace.ladderData.getBit(fileType, column, row);
        return activeCached;

    }

    public boolean getActiveCached () {
        return activeCached;
    }

    /**
     * Derives state from the energized flags and the cell's bit. Energized wins over
     * semi-energized, which wins over neither, and each level has a pressed form when the bit is
     * set. Outside SIMULATION the energized flags are ignored and only NORMAL or NORMAL_PRESSED
     * result. updateImage must run afterwards for the change to show.
     */
    public void updateState() {
        boolean useActive = false;
        // Only contact kinds read their bit, so coils and empty cells always get an unpressed
        // state.
        switch (subObj) {
            case NO:
            case NC:
            case RISING:
            case FALLING:
                useActive = LandSpace.ladderData.getBit(fileType, column, row);
                break;
        }
        if (LandSpace.menuAction.equals(LandSpace.MenuAction.SIMULATION)) {
            if (energized) {
                if (useActive) {
                    state = LandSpace.ContactStyle.ENERGIZE_PRESSED;
                } else {
                    state = LandSpace.ContactStyle.ENERGIZE;
                }
            } else if (semiEnergized) {
                if (useActive) {
                    state = LandSpace.ContactStyle.SEMI_ENERGIZE_PRESSED;
                } else {
                    state = LandSpace.ContactStyle.SEMI_ENERGIZE;
                }
            } else {
                if (useActive) {
                    state = LandSpace.ContactStyle.NORMAL_PRESSED;
                } else {
                    state = LandSpace.ContactStyle.NORMAL;
                }
            }
        } else {
            if (useActive) {
                state = LandSpace.ContactStyle.NORMAL_PRESSED;
            } else {
                state = LandSpace.ContactStyle.NORMAL;
            }
        }
    }

    /**
     * Runs the two display steps in the required order; call it after setEnergized, setPowered or
     * setSubObj, which change nothing on screen themselves.
     */
    public void refreshVisual () {
        updateState();
        updateImage();
    }

    public boolean isAssigned() {
        return fileType != LandSpace.TypeFile.NOTHING;
    }

    public boolean isEnergized () {
        return energized;
    }

    /**
     * Leaves column, row, texts and the image as they are; the cell shows its wire until
     * updateImage runs.
     */
    public void clearSubObjAndFile() {
        subObj = LandSpace.SubObj.NOTHING;
        fileType = LandSpace.TypeFile.NOTHING;
    }
    /**
     * Also resets the wire shape, but not orientation or the address numbers; the image is not
     * refreshed here.
     */
    public void clearAll() {
        subObj = LandSpace.SubObj.NOTHING;
        lineObj = LandSpace.SubLineObj.NOTHING;
        fileType = LandSpace.TypeFile.NOTHING;
    }

    /**
     * An empty customText means no name was found, so the address-based defaultText is shown
     * instead.
     */
    public String getDisplayText() {
        return customText.equals("") ? defaultText : customText;
    }

    public String getDefaultText() {
        return defaultText;
    }

    /**
     * Returns the numeric code LadderLogic.toFileCode gives for the file type, not a stored value.
     */
    public int getWord () {
        return LadderLogic.toFileCode(fileType);
    }

    public int getColumn () {
        return column;
    }

    public int getRow () {
        return row;
    }

    /**
     * Only layoutPosition moves the drawn sprite; gridPosition is kept for hit tests and screen
     * conversion.
     */
    public void setPositions(Vector2 gridPosition, Vector2 layoutPosition) {
        this.layoutPosition = layoutPosition;
        this.gridPosition = gridPosition;
        setPosition(layoutPosition.x, layoutPosition.y);
    }

    /**
     * Keeps the old orientation in previousOrientation and redraws at once.
     */
    public void setOrientation(LandSpace.SubBlockOrientationType newOrientation) {
        previousOrientation = orientation;
        orientation = newOrientation;
        updateImage();
    }

    public void setLineObj(LandSpace.SubLineObj newLineObj) {
        previousLineObj = lineObj;
        lineObj = newLineObj;
        updateImage();
    }

    /**
     * Records both old values before either is overwritten, then redraws once for the pair.
     */
    public void setLine(LandSpace.SubLineObj newLineObj, LandSpace.SubBlockOrientationType newOrientation) {
        previousLineObj = lineObj;
        previousOrientation = orientation;
        lineObj = newLineObj;
        orientation = newOrientation;
        updateImage();
    }

    /**
     * Stores the element only; the image changes on the next updateImage call.
     */
    public void setSubObj(LandSpace.SubObj newSubObj) {
        subObj = newSubObj;
    }

    /**
     * Sets element and full address together, then rebuilds defaultText and customText from
     * ladderData.
     */
    public void setSubObjAndFile(LandSpace.SubObj newSubObj, LandSpace.TypeFile fileTypeValue, int columnValue, int rowValue, boolean extended) {
        subObj = newSubObj;
        fileType = fileTypeValue;
        column = columnValue;
        row = rowValue;
        this.extended = extended;
        refreshDefaultText();
    }

    /**
     * Forces a per-bit address, so initLayout looks up a bit tag for this file, column and row.
     */
    public void setFileWithNames(LandSpace.TypeFile fileTypeValue, int columnValue, int rowValue, String customValue, String defaultValue) {
        fileType = fileTypeValue;
        column = columnValue;
        row = rowValue;
        extended = true;
        customText = customValue;
        defaultText = defaultValue;
        initLayout();
    }

    /**
     * Read only by updateState; has no visible effect until refreshVisual runs.
     */
    public void setEnergized(boolean value) {
        energized = value;
    }

    /**
     * Sets the semi-energized flag, which updateState reads only when the cell is not energized.
     */
    public void setPowered(boolean value) {
        semiEnergized = value;
    }

    /**
     * Writes the rung result to the cell's bit according to the element. COIL copies the input and
     * NEGATE_COIL writes its inverse on every call. LATCH sets the bit only on true input and
     * UNLATCH clears it only on true input; on false both leave it alone. Example: LATCH with
     * input true then false leaves the bit true. Any other element writes nothing.
     */
    public void setOutput(boolean energizedInput) {
        switch (subObj) {
            case COIL:
                LandSpace.ladderData.setBit(fileType, column, row, energizedInput);
                break;
            case NEGATE_COIL:
                LandSpace.ladderData.setBit(fileType, column, row, !energizedInput);
                break;
            case LATCH:
                if (energizedInput) {
                    LandSpace.ladderData.setBit(fileType, column, row, true);
                }
                break;
            case UNLATCH:
                if (energizedInput) {
                    LandSpace.ladderData.setBit(fileType, column, row, false);
                }
                break;
        }
    }

    /**
     * Hit test in a square of side LandSpace.scaleFactor at the grid position, shifted left by
     * LandSpace.scrollX. The bounds are half-open, so a point on the right or top edge belongs to
     * the next cell. Only real sub-objects and COMMENT count, and on a hit they are recorded in
     * LandSpace.selectedObj.
     */
    public boolean getPointAt(float xposition, float yposition) {
        float adjustedGridPositionX = gridPosition.x - LandSpace.scrollX;
        float adjustedGridPositionY = gridPosition.y;
        if (yposition >= adjustedGridPositionY && yposition < adjustedGridPositionY + LandSpace.scaleFactor
                && xposition >= adjustedGridPositionX
                && xposition < adjustedGridPositionX + LandSpace.scaleFactor) {
            switch (subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                case COIL:
                case NEGATE_COIL:
                case LATCH:
                case UNLATCH:
                case COMMENT:
                    LandSpace.selectedObj = subObj;
                    return true;
            }
        }
        return false;
    }

    /**
     * Same half-open square test as getPointAt, but COMMENT does not count, and an empty cell
     * whose wire is LINE counts as a hit recorded as SUB_RUNG.
     */
    public boolean getCornerPoint(float xposition, float yposition) {
        float adjustedGridPositionX = gridPosition.x - LandSpace.scrollX;
        float adjustedGridPositionY = gridPosition.y;
        if (yposition >= adjustedGridPositionY && yposition < adjustedGridPositionY + LandSpace.scaleFactor
                && xposition >= adjustedGridPositionX
                && xposition < adjustedGridPositionX + LandSpace.scaleFactor) {
            switch (subObj) {
                case NO:
                case NC:
                case RISING:
                case FALLING:
                case COIL:
                case NEGATE_COIL:
                case LATCH:
                case UNLATCH:
                    LandSpace.selectedObj = subObj;
                    return true;
                case NOTHING:
                    if (lineObj.equals(LandSpace.SubLineObj.LINE)) {
                        LandSpace.selectedObj = LandSpace.SubObj.SUB_RUNG;
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    // Converts the grid position to screen coordinates; coils are shifted right, everything else left.
    public Vector2 containsPoint(float offset, float scroll) {
        Vector2 returnVector = new Vector2();
        float xposition = gridPosition.x;
        float yposition = gridPosition.y;
        xposition *= 100f;
        yposition *= 100f;
        float adjustedXPosition = xposition;
        float adjustedYPosition = 1080f;
        // Example with gridPosition (2, 3), offset 0, scroll 0 and LandSpace.scrollY 0: y is 1080
        // - 300 - 28 = 752; x is 200 + 5 = 205 for a coil and 197 otherwise. A larger offset
        // raises y, and a larger scroll lowers it.
        adjustedYPosition -= (yposition - offset + scroll);
        adjustedYPosition -= 28;
        adjustedYPosition -= LandSpace.scrollY;
        switch (subObj) {
            case COIL:
            case NEGATE_COIL:
            case LATCH:
            case UNLATCH:
                adjustedXPosition += 5;
                break;
            default:
                adjustedXPosition -= 3;
        }
        returnVector.add(adjustedXPosition, adjustedYPosition);
        return returnVector;
    }

    /**
     * Per-bit addresses look up a tag for file, column and row; word addresses look up a name for
     * file and column. getName is called only when that check succeeds; otherwise customText
     * becomes empty, so getDisplayText falls back to defaultText.
     */
    public void initLayout() {
        if (extended ? LandSpace.ladderData.hasBitTag(fileType, column, row) : LandSpace.ladderData.hasName(fileType, column)) {
            customText = LandSpace.ladderData.getName();
        } else {
            customText = "";
        }
    }

    /**
     * Returns the stored grid Vector2 itself, so changes to it move this cell's hit area.
     */
    public Vector2 refresh() {
        return gridPosition;
    }

    /**
     * Returns the stored layout Vector2 itself.
     */
    public Vector2 isEditable() {
        return layoutPosition;
    }

    /**
     * Overrides Sprite.getX, so callers get the grid x, not the x given to setPosition.
     */
    public float getX() {
        return gridPosition.x;
    }

    /**
     * Clears both marks; the image changes on the next updateImage call.
     */
    public void clearMark() {
        forceNotSelected = false;
        selected = false;
    }

    /**
     * Sets the "selected" mark and clears the other, so the next updateImage shows the "selected"
     * image.
     */
    public void markValid() {
        selected = true;
        forceNotSelected = false;
    }

    /**
     * forceNotSelected shows the "notSelected" image instead of the normal one until clearMark
     * or markValid clears it.
     */
    public void markInvalid() {
        forceNotSelected = true;
        selected = false;
    }

    /**
     * Reports only the selected mark; a cell marked invalid returns false.
     */
    public boolean isMarked() {
        return selected;
    }
}
