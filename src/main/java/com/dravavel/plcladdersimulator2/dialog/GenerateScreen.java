/*
 * Builds and runs a code-generation screen on five scene2d stages that share one 1920x1080
 * FitViewport: the main window with a board list and design options, a one-line data bar, an
 * incompatibility list, a network editor and a result dialog. Clicking a board image sets
 * boardModel, and applyBoard then refreshes labels, select boxes and the Generate, Why? and lock
 * widgets from compatibility flags. Listeners move input between stages with
 * Gdx.input.setInputProcessor and set the flags that the public getters report. Generate copies
 * the RTC, HMI and saved network choices into shared state and raises generateRequested. update
 * consumes pending flags to show the result dialog or swap board textures.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;

/**
 * The board, compatibility, trigger and generation fields used without a declaration here
 * (boardModel, boardFamily, compatibleUno, interruptTriggers, generateRequested and the like) are
 * inherited through LandSpace, so this screen reads and writes that shared state directly instead
 * of returning values.
 */
public class GenerateScreen extends LandSpace implements InputProcessor, Disposable {

    /**
     * Picks which network text field commitField writes the data bar's text into. Each field's
     * Android click listener sets it just before calling editField.
     */
    private enum EditTarget {IP, GATEWAY, SUBNET, SSID, PASSWORD, SERVER}

    //Definido para utilizarlos durante la escritura del código
    ScrollPane.ScrollPaneStyle scrollStyle;
    /**
     * Each window style pairs windowTitleFont with its own background texture. dialogWindowStyle
     * gets no background here because buildGenerateDialog sets the dialog's background itself.
     */
    Window.WindowStyle incompatibleWindowStyle;
    Window.WindowStyle networkWindowStyle;
    Window.WindowStyle ethernetWindowStyle;
    Window.WindowStyle dialogWindowStyle;
    Window.WindowStyle generateWindowStyle;
    /**
     * applyBoard swaps these two styles onto compatibilityLabel, together with the "Compatible" or
     * "Incompatible" text.
     */
    Label.LabelStyle compatibleLabelStyle;
    Label.LabelStyle incompatibleLabelStyle;

    /**
     * Set by showGenerateDialog and cleared only by the dialog's OK button. isDialogShown exposes
     * it.
     */
    private boolean dialogShown = false;
    /**
     * True while the data bar is open, from editField until commitField or the dialog OK button.
     * keyDown ignores Enter unless it is set.
     */
    private boolean editing = false;
    /**
     * Raised by the Why? button when the incompatibility list opens, and cleared by that window's
     * back button or the dialog OK button.
     */
    private boolean networkOpen = false;
    /**
     * Raised by either SET button when a network window opens, and cleared by SAVE, by the network
     * close button or by the dialog OK button.
     */
    private boolean networkEditing = false;
    private EditTarget editTarget = EditTarget.IP;

    /**
     * Holds the scrolling board list and forms the left cell of the main window.
     */
    private Table codeTable;
    private Label boardLabel;
    private Label boardValueLabel;
    private Label designLabel;
    private Label compatibilityLabel;
    private Label interruptLabel;
    private Label eiModeLabel;
    /**
     * saveButton, ipCloseButton, the labels and the text fields are shared by both network
     * layouts. Adding an actor to a new scene2d table removes it from its old parent, so whichever
     * window was built last owns them.
     */
    private TextButton saveButton;
    private Table inputRow;
    private Label dataLabel;
    private TextField dataField;
    private TextButton dataOkButton;
    private Button closeButton;
    private Button networkBackButton;
    private Button ipCloseButton;
    private ScrollPane boardScroll;
    private TextButton whyButton;
    private TextButton networkSetButton;
    private TextButton ethernetSetButton;
    private TextButton generateButton;
    private Image lockIcon;
    private Image hmiImage;
    private Image hmi2Image;
    private Image rtcImage;
    private SelectBox<String> interruptSelect;
    private SelectBox<String> eiModeSelect;
    private SelectBox<String> hmiSelect;
    private SelectBox<String> hmi2Select;
    private Label hmiLabel;
    private Label rtcLabel;
    private Window generateWindow;
    private Window incompatibleWindow;
    private Window networkWindow;
    private Dialog generatedDialog;
    private Window dataWindow;
    private Label messageLabel;
    private TextButton dialogOkButton;
    private Label incompatibleLabel;
    /**
     * Rebuilt on every call to buildIncompatibleWindow, so it holds only the rows of the latest
     * incompatibility list.
     */
    private Array<TextButton> fileButtons;
    private ScrollPane incompatibleScroll;
    private Table incompatibleTable;
    private Label ipLabel;
    private Label gatewayLabel;
    private Label subnetLabel;
    private TextField ipField;
    private TextField gatewayField;
    private TextField subnetField;
    private Label esp32Label;
    private Label ssidLabel;
    private Label passwordLabel;
    private Label serverLabel;
    private TextField serverField;
    private TextField ssidField;
    private TextField passwordField;
    private SelectBox<String> rtcSelect;
    /**
     * boardImages, upTextures and downTextures are parallel arrays indexed 0 to 5 in the order
     * UNO, NANO, LEONARDO, MEGA, DUE, ESP32, as highlightBoard and addBoardListeners use them. A
     * down texture marks the selected board and an up texture marks the others.
     */
    private Array<Image> boardImages;
    private Array<com.badlogic.gdx.graphics.g2d.TextureRegion> upTextures;
    private Array<com.badlogic.gdx.graphics.g2d.TextureRegion> downTextures;
    /**
     * Item lists for interruptSelect, one per board group: UNO 2 entries, Mega 4, Due 7, ESP32 8.
     * The position of the selected item offsets into interruptTriggers.
     */
    private Array<String> unoInterrupts;
    private Array<String> megaInterrupts;
    private Array<String> dueInterrupts;
    private Array<String> nanoInterrupts;
    private Array<String> esp32Interrupts;
    /**
     * triggerModes lists four modes. dueTriggerModes adds HIGH as a fifth entry, and
     * syncTriggerMode selects HIGH only when that fifth entry exists.
     */
    private Array<String> triggerModes;
    private Array<String> dueTriggerModes;
    /**
     * Style for the rows of the incompatibility list, both real entries and blank filler rows.
     */
    private TextButton.TextButtonStyle listButtonStyle;

    /**
     * One viewport instance backs every stage, so all layout numbers in this class, such as the
     * data window at 560,710, are in this 1920x1080 virtual space.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080, new com.badlogic.gdx.graphics.OrthographicCamera());

    /**
     * Only one of these stages receives input at a time. The listeners and show methods choose it
     * through Gdx.input.setInputProcessor.
     */
    public Stage mainStage = new Stage(viewport);
    public Stage dataStage = new Stage(viewport);
    public Stage incompatibleStage = new Stage(viewport);
    public Stage networkStage = new Stage(viewport);
    public Stage dialogStage = new Stage(viewport);

    // Saved network values, loaded into the fields each time the network window opens
    String savedIp = new String();
    String savedGateway = new String();
    /**
     * The only saved network value that starts non-empty, so the subnet field shows this mask the
     * first time a network window opens.
     */
    String savedSubnet = "255.255.255.0";
    String savedSsid = new String();
    String savedPassword = new String();

    // Top-level overlay tables for each stage
    private Table rootTable;
    /**
     * Each overlay table is the single actor of its stage. The show methods clear it and add a
     * freshly built window, which replaces whatever that stage showed before.
     */
    private Table dialogOverlay;
    private Table incompatibleOverlay;
    private Table networkOverlay;

    /**
     * The order matters: the styles must exist before the widgets that use them, and the widgets
     * before the windows that place them. buildGenerateDialog needs messageLabel and
     * dialogOkButton from createWidgets. attachRoot then puts generateWindow into rootTable, and
     * the four overlay tables are finally handed to their stages.
     */
    public GenerateScreen() {
        createStyles();
        createWidgets();

        rootTable = new Table();
        dialogOverlay = new Table();
        incompatibleOverlay = new Table();
        networkOverlay = new Table();

        buildDataBar();
        buildMainWindow();

        // Builds the dialog once with the current generatedFileName. showGenerateDialog builds it
        // again later so that the message is up to date.
        buildGenerateDialog();
        attachRoot();

        mainStage.addActor(rootTable);
        dialogStage.addActor(dialogOverlay);
        incompatibleStage.addActor(incompatibleOverlay);
        networkStage.addActor(networkOverlay);
    }

    // Shows the incompatible design window
    private void showIncompatible() {
        // The window is rebuilt on every call so that the list reflects the current ioLines.
        // Unlike showGenerateDialog, this method does not change the input processor; the Why?
        // button does that before calling it.
        buildIncompatibleWindow();
        incompatibleOverlay.clear();
        incompatibleOverlay.setFillParent(true);
        incompatibleOverlay.center();
        incompatibleOverlay.add(incompatibleWindow);
        incompatibleOverlay.pack();
    }

    // Shows the network window for HMI 1
    private void showNetworkEditor() {
        // Lays out the IP, gateway, subnet, SSID and password form. The networkSetButton listener
        // loads the saved values into the fields and switches input to networkStage before calling
        // this.
        buildNetworkWindow();
        networkOverlay.clear();
        networkOverlay.setFillParent(true);
        networkOverlay.center();
        networkOverlay.add(networkWindow);
        networkOverlay.pack();
    }

    // Shows the network window for HMI 2, with the server IP
    private void showNetworkSetup() {
        // Uses the layout with the extra Server IP row at the top. It shares networkWindow and
        // networkOverlay with showNetworkEditor, so only one of the two network forms can be shown
        // at a time.
        buildEthernetWindow();
        networkOverlay.clear();
        networkOverlay.setFillParent(true);
        networkOverlay.center();
        networkOverlay.add(networkWindow);
        networkOverlay.pack();
    }

    // Shows the "file generated" dialog
    private void showGenerateDialog() {
        // This is the only show method that also takes input itself. The dialog is modal and built
        // anew so that its message carries the latest generatedFileName.
        buildGenerateDialog();
        dialogOverlay.clear();
        dialogOverlay.setFillParent(true);
        dialogOverlay.center();
        dialogOverlay.add(generatedDialog);
        dialogOverlay.pack();
        Gdx.input.setInputProcessor(dialogStage);
        dialogShown = true;
    }

    // Restores the up image of the currently selected board
    private void highlightBoard() {
        // Sets the up texture on the image of the board that boardModel names at the time of the
        // call. Callers run it before changing boardModel, so it releases the old selection. For
        // example, with UNO selected, a click on MEGA resets image 0 to up, and then image 3 gets
        // its down texture.
        switch (boardModel){
            case UNO:
                boardImages.get(0).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(0)));
                break;
            case NANO:
                boardImages.get(1).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(1)));
                break;
            case LEONARDO:
                boardImages.get(2).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(2)));
                break;
            case MEGA:
                boardImages.get(3).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(3)));
                break;
            case DUE:
                boardImages.get(4).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(4)));
                break;
            case ESP32:
                boardImages.get(5).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(5)));
                break;
        }
    }

//    Update-ui handler
    private void applyBoard() {
        // Each case sets the board label and boardFamily, fixes the select boxes, reloads the
        // interrupt list and shows the compatibility result. UNO, NANO and LEONARDO disable HMI
        // and RTC and lock nothing. Mega, Due and ESP32 enable those boxes, show Generate only
        // when compatible and isFullEdition is set, and show the lock whenever the edition is not
        // full. In every branch, lockIcon and generateButton are never visible together.
        switch (boardModel) {
            case UNO:
                boardValueLabel.setText("UNO (Arduino)");
                boardFamily = BoardFamily.UNO_NANO_LEO;
                // Resetting to index 0 goes through the selection, so if the box held another item
                // its change listener runs and hides that HMI's SET button.
                hmiSelect.setSelectedIndex(0);
                hmiSelect.setTouchable(Touchable.disabled);
                hmi2Select.setSelectedIndex(0);
                hmi2Select.setTouchable(Touchable.disabled);
                rtcSelect.setSelectedIndex(0);
                rtcSelect.setTouchable(Touchable.disabled);

                // Loads the two-entry list and resets to EI1. syncTriggerMode must follow, because
                // the shown mode has to come from the trigger stored for EI1.
                loadInterrupts();
                syncTriggerMode();
                // compatibleUno decides for all three small boards. Generate depends only on this
                // flag here, with no edition check.
                if (compatibleUno) {
                    compatibilityLabel.setText("Compatible");
                    compatibilityLabel.setStyle(compatibleLabelStyle);
                    whyButton.setVisible(false);
                    generateButton.setVisible(true);
                    lockIcon.setVisible(false);
                } else {
                    compatibilityLabel.setText("Incompatible");
                    compatibilityLabel.setStyle(incompatibleLabelStyle);
                    whyButton.setVisible(true);
                    generateButton.setVisible(false);
                    lockIcon.setVisible(false);
                }
                hmiSelect.setSelectedIndex(0);
                hmi2Select.setSelectedIndex(0);
                break;
            case NANO:
                boardValueLabel.setText("Nano (Arduino)");
                boardFamily = BoardFamily.UNO_NANO_LEO;
                hmiSelect.setSelectedIndex(0);
                hmiSelect.setTouchable(Touchable.disabled);
                hmi2Select.setSelectedIndex(0);
                hmi2Select.setTouchable(Touchable.disabled);
                rtcSelect.setSelectedIndex(0);
                rtcSelect.setTouchable(Touchable.disabled);

                loadInterrupts();
                syncTriggerMode();
                if (compatibleUno) {
                    compatibilityLabel.setText("Compatible");
                    compatibilityLabel.setStyle(compatibleLabelStyle);
                    whyButton.setVisible(false);
                    generateButton.setVisible(true);
                    lockIcon.setVisible(false);
                } else {
                    compatibilityLabel.setText("Incompatible");
                    compatibilityLabel.setStyle(incompatibleLabelStyle);
                    whyButton.setVisible(true);
                    generateButton.setVisible(false);
                    lockIcon.setVisible(false);
                }
                hmiSelect.setSelectedIndex(0);
                hmi2Select.setSelectedIndex(0);
                break;
            case LEONARDO:
                boardValueLabel.setText("Leonardo (Arduino)");
                boardFamily = BoardFamily.UNO_NANO_LEO;
                hmiSelect.setSelectedIndex(0);
                hmiSelect.setTouchable(Touchable.disabled);
                hmi2Select.setSelectedIndex(0);
                hmi2Select.setTouchable(Touchable.disabled);
                rtcSelect.setSelectedIndex(0);
                rtcSelect.setTouchable(Touchable.disabled);

                loadInterrupts();
                syncTriggerMode();
                if (compatibleUno) {
                    compatibilityLabel.setText("Compatible");
                    compatibilityLabel.setStyle(compatibleLabelStyle);
                    whyButton.setVisible(false);
                    generateButton.setVisible(true);
                    lockIcon.setVisible(false);
                } else {
                    compatibilityLabel.setText("Incompatible");
                    compatibilityLabel.setStyle(incompatibleLabelStyle);
                    whyButton.setVisible(true);
                    generateButton.setVisible(false);
                    lockIcon.setVisible(false);
                }
                hmiSelect.setSelectedIndex(0);
                hmi2Select.setSelectedIndex(0);
                break;
            case MEGA:
                boardValueLabel.setText("Mega (Arduino)");
                boardFamily = BoardFamily.MEGA;
                hmiSelect.setTouchable(Touchable.enabled);
                hmi2Select.setTouchable(Touchable.enabled);
                rtcSelect.setTouchable(Touchable.enabled);
                // Mega takes the four-entry trigger list, so a stored HIGH cannot be shown for it.
                interruptSelect.setItems(megaInterrupts);
                interruptSelect.setSelectedIndex(0);
                eiModeSelect.setItems(triggerModes);
                syncTriggerMode();
                // With megaEmpty false, Why? is shown so the user can open the list of entries
                // that make the design incompatible.
                if (megaEmpty) {
                    compatibilityLabel.setText("Compatible");
                    compatibilityLabel.setStyle(compatibleLabelStyle);
                    whyButton.setVisible(false);
                    if (isFullEdition) {
                        generateButton.setVisible(true);
                        lockIcon.setVisible(false);
                    } else {
                        generateButton.setVisible(false);
                        lockIcon.setVisible(true);
                    }
                } else {
                    compatibilityLabel.setText("Incompatible");
                    compatibilityLabel.setStyle(incompatibleLabelStyle);
                    whyButton.setVisible(true);
                    generateButton.setVisible(false);
                    if (isFullEdition) {
                        lockIcon.setVisible(false);
                    } else {
                        lockIcon.setVisible(true);
                    }
                }
                break;
            case DUE:
                boardValueLabel.setText("Due (Arduino)");
                boardFamily = BoardFamily.DUE;
                hmiSelect.setTouchable(Touchable.enabled);
                hmi2Select.setTouchable(Touchable.enabled);
                rtcSelect.setTouchable(Touchable.enabled);
                interruptSelect.setItems(dueInterrupts);
                interruptSelect.setSelectedIndex(0);
                // Due is the only board that gets the five-entry trigger list that includes HIGH.
                eiModeSelect.setItems(dueTriggerModes);
                syncTriggerMode();
                if (dueEmpty) {
                    compatibilityLabel.setText("Compatible");
                    compatibilityLabel.setStyle(compatibleLabelStyle);
                    whyButton.setVisible(false);
                    if (isFullEdition) {
                        generateButton.setVisible(true);
                        lockIcon.setVisible(false);
                    } else {
                        generateButton.setVisible(false);
                        lockIcon.setVisible(true);
                    }
                } else {
                    compatibilityLabel.setText("Incompatible");
                    compatibilityLabel.setStyle(incompatibleLabelStyle);
                    whyButton.setVisible(true);
                    generateButton.setVisible(false);
                    if (isFullEdition) {
                        lockIcon.setVisible(false);
                    } else {
                        lockIcon.setVisible(true);
                    }
                }
                break;
            case ESP32:
                boardValueLabel.setText("ESP32 Devkit (Arduino)");
                boardFamily = BoardFamily.ESP32;
                hmiSelect.setTouchable(Touchable.enabled);
                hmiSelect.setSelectedIndex(0);
                hmi2Select.setTouchable(Touchable.enabled);
                // ESP32 presets HMI 2 to "LAN - WIFI" and RTC to "ENABLE". If the index changes,
                // hmi2Select's listener shows ethernetSetButton and resets hmiSelect to disabled.
                hmi2Select.setSelectedIndex(2);
                rtcSelect.setTouchable(Touchable.enabled);
                rtcSelect.setSelectedIndex(1);
                // ESP32 has eight interrupts, EI1 to EI8, which map to trigger slots 17 to 24.
                interruptSelect.setItems(esp32Interrupts);
                interruptSelect.setSelectedIndex(0);
                eiModeSelect.setItems(triggerModes);
                syncTriggerMode();
                if (esp32Empty) {
                    compatibilityLabel.setText("Compatible");
                    compatibilityLabel.setStyle(compatibleLabelStyle);
                    whyButton.setVisible(false);
                    if (isFullEdition) {
                        generateButton.setVisible(true);
                        lockIcon.setVisible(false);
                    } else {
                        generateButton.setVisible(false);
                        lockIcon.setVisible(true);
                    }
                } else {
                    compatibilityLabel.setText("Incompatible");
                    compatibilityLabel.setStyle(incompatibleLabelStyle);
                    whyButton.setVisible(true);
                    generateButton.setVisible(false);
                    if (isFullEdition) {
                        lockIcon.setVisible(false);
                    } else {
                        lockIcon.setVisible(true);
                    }
                }
                break;
        }
    }

    // Load the general interrupts for UNO/NANO/LEONARDO boards
    private void loadInterrupts() {
        // Serves UNO, NANO and LEONARDO alike. Their list has two interrupts and the four-mode
        // trigger list, so HIGH is not offered.
        interruptSelect.setItems(unoInterrupts);
        interruptSelect.setSelectedIndex(0);
        eiModeSelect.setItems(triggerModes);
    }

    // Method to update the displayed value of eiMode based on the actual stored value
    private void syncTriggerMode() {
        // Maps the trigger stored for the selected interrupt onto an eiModeSelect index: LOW 0,
        // CHANGE 1, RISING 2, FALLING 3, HIGH 4. For example, EI2 is index 1 and reads slot 18; a
        // stored FALLING there selects item 3. A stored HIGH with only four items leaves the
        // current selection unchanged.
        int index = interruptSelect.getSelectedIndex();
        switch (interruptTriggers.get(index + 17)) {
            case LOW:
                eiModeSelect.setSelectedIndex(0);
                break;
            case CHANGE:
                eiModeSelect.setSelectedIndex(1);
                break;
            case RISING:
                eiModeSelect.setSelectedIndex(2);
                break;
            case FALLING:
                eiModeSelect.setSelectedIndex(3);
                break;
            case HIGH:
                if (eiModeSelect.getItems().size > 4) {
                    eiModeSelect.setSelectedIndex(4);
                }
                break;
        }
    }

    // Opens the data bar to edit a network value
    private void editField(String value, String lbl) {
        // Copies the field's current text into the data bar, sets its label, and puts the cursor
        // at the end; "192.168" puts it at position 7. Keyboard focus and input then move to
        // dataStage. editTarget must already name the field that commitField will write back to.
        dataField.setText(value);
        dataLabel.setText(lbl);
        editing = true;
        int pos = value.length();
        dataField.setCursorPosition(pos);
        dataStage.setKeyboardFocus(dataField);
        Gdx.input.setInputProcessor(dataStage);
    }

    /**
     * Only builds the style objects. Each background texture is loaded from an internal file as
     * its own Texture instance.
     */
    private void createStyles() {
        generateWindowStyle = new Window.WindowStyle();
        generateWindowStyle.titleFont = windowTitleFont;
        generateWindowStyle.titleFontColor = Color.z;
        generateWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/windowBackground.png"))));

        incompatibleWindowStyle = new Window.WindowStyle();
        incompatibleWindowStyle.titleFont = windowTitleFont;
        incompatibleWindowStyle.titleFontColor = Color.z;
        incompatibleWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/windowBackground2.png"))));

        networkWindowStyle = new Window.WindowStyle();
        networkWindowStyle.titleFont = windowTitleFont;
        networkWindowStyle.titleFontColor = Color.z;
        networkWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/network/networkBackground.png"))));

        ethernetWindowStyle = new Window.WindowStyle();
        ethernetWindowStyle.titleFont = windowTitleFont;
        ethernetWindowStyle.titleFontColor = Color.z;
        ethernetWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/network/networkBackground2.png"))));

        dialogWindowStyle = new Window.WindowStyle();
        dialogWindowStyle.titleFont = dialogTitleFont;
        dialogWindowStyle.titleFontColor = Color.b;

        listButtonStyle = new TextButton.TextButtonStyle();
        listButtonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/numberBackgroundOther.png"))));
        listButtonStyle.fontColor = Color.b;
        listButtonStyle.font = bodyFont;

        // This field style is the one the incompatibility list uses. createBoardList declares a
        // local style with the same name for the board list.
        scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/scrollBackground.png")))));
        scrollStyle.vScroll = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/scroll_horizontal.png"))));
        scrollStyle.vScrollKnob = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/knob_scroll.png"))));
    }

    //  ---------------- UI Builder ----------------
    private void createWidgets() {
        // createTextButtons runs before createSelectBoxes, so networkSetButton and
        // ethernetSetButton already exist when the HMI change listeners that toggle them are
        // attached.
        createLabels();
        createTextFields();
        createTextButtons();
        createImages();
        createSelectBoxes();
        createBoardList();
        createCloseButtons();
        createGenerateButton();
    }

    /**
     * whiteStyle uses largeFont and is given only to messageLabel, the text of the result dialog.
     * compatibilityLabel starts as "Incompatible" until applyBoard sets the real state.
     */
    private void createLabels() {
        Label.LabelStyle blackStyle = new Label.LabelStyle();
        blackStyle.fontColor = Color.b;
        blackStyle.font = bodyFont;

        Label.LabelStyle whiteStyle = new Label.LabelStyle();
        whiteStyle.fontColor = Color.b;
        whiteStyle.font = largeFont;

        compatibleLabelStyle = new Label.LabelStyle();
        compatibleLabelStyle.fontColor = new Color(767492351); // clean green
        compatibleLabelStyle.font = bodyFont;

        incompatibleLabelStyle = new Label.LabelStyle();
        incompatibleLabelStyle.fontColor = Color.z;
        incompatibleLabelStyle.font = bodyFont;

        boardLabel = new Label("Board: ", blackStyle);
        boardValueLabel = new Label("UNO (Arduino)", blackStyle);
        designLabel = new Label("Design: ", blackStyle);
        compatibilityLabel = new Label("Incompatible", incompatibleLabelStyle);
        interruptLabel = new Label("Interrupt: ", blackStyle);
        eiModeLabel = new Label("EI mode: ", blackStyle);
        hmiLabel = new Label("HMI: ", blackStyle);
        rtcLabel = new Label("RTC: ", blackStyle);
        incompatibleLabel = new Label("Design is incompatible due the declaration of:", blackStyle);
        ipLabel = new Label("IP Address: ", blackStyle);
        gatewayLabel = new Label("Gateway: ", blackStyle);
        subnetLabel = new Label("Subnet: ", blackStyle);
        esp32Label = new Label("Only for the ESP32 board:", blackStyle);
        ssidLabel = new Label("SSID: ", blackStyle);
        passwordLabel = new Label("Password: ", blackStyle);
        serverLabel = new Label("Server IP: ", blackStyle);
        messageLabel = new Label("", whiteStyle);

    }

    /**
     * All six network fields share one style. On Android, a click opens the data bar through
     * editField with the matching EditTarget instead of typing into the field in place. Elsewhere
     * the click listener does nothing and typing goes straight into the field.
     */
    private void createTextFields() {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = bodyFont;
        style.fontColor = Color.g;
        style.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        style.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        style.cursor = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        ipField = new TextField("", style);
        ipField.setAlignment(8);
        ipField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (isAndroid) {
                    editTarget = EditTarget.IP;
                    editField(ipField.getText().toString(), "IP Address: ");
                }
            }
        });
        // The filter runs once per typed character against a one-character regex. Address fields
        // accept digits, '.' and '-', so typing 'a' into the IP field is rejected.
        ipField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.]");
            }
        });

        gatewayField = new TextField("", style);
        gatewayField.setAlignment(8);
        gatewayField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (isAndroid) {
                    editTarget = EditTarget.GATEWAY;
                    editField(gatewayField.getText().toString(), "Gateway: ");
                }
            }
        });
        gatewayField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.]");
            }
        });

        subnetField = new TextField("", style);
        subnetField.setAlignment(8);
        subnetField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (isAndroid) {
                    editTarget = EditTarget.SUBNET;
                    editField(subnetField.getText().toString(), "Subnet: ");
                }
            }
        });
        subnetField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.]");
            }
        });

        ssidField = new TextField("", style);
        ssidField.setAlignment(8);
        ssidField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (isAndroid) {
                    editTarget = EditTarget.SSID;
                    editField(ssidField.getText().toString(), "SSID: ");
                }
            }
        });
        // SSID accepts letters, digits and underscore.
        ssidField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[0-9a-zA-Z_]");
            }
        });

        passwordField = new TextField("", style);
        passwordField.setAlignment(8);
        passwordField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (isAndroid) {
                    editTarget = EditTarget.PASSWORD;
                    editField(passwordField.getText().toString(), "Password: ");
                }
            }
        });
        // Password accepts only letters and digits.
        passwordField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[0-9a-zA-Z]");
            }
        });

        serverField = new TextField("", style);
        serverField.setAlignment(8);
        serverField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (isAndroid) {
                    editTarget = EditTarget.SERVER;
                    editField(serverField.getText().toString(), "Server IP: ");
                }
            }
        });
        serverField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[-0-9.]");
            }
        });
    }

    /**
     * Builds six board images in a fixed order into a scrolling table. Image 0 starts with its
     * down texture and the others start up. For slots 3 to 5, the edition decides between the
     * plain textures and the "L" variants. update later swaps slots 3 to 5 between these two sets
     * when a pending flag asks for it.
     */
    private void createBoardList() {
        codeTable = new Table();

        codeTable.setTransform(true);

        Table boardTable = new Table();

        boardImages = new Array<Image>();
        upTextures = new Array<com.badlogic.gdx.graphics.g2d.TextureRegion>();
        downTextures = new Array<com.badlogic.gdx.graphics.g2d.TextureRegion>();

        upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardAAUp.png"))));
        downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardAADown.png"))));
        boardImages.add(new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(downTextures.get(0))));
        boardTable.add(boardImages.get(0)).expand().padTop(20f).padBottom(10f);
        boardTable.row();

        upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardABUp.png"))));
        downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardABDown.png"))));
        boardImages.add(new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(1))));
        boardTable.add(boardImages.get(1)).expand().padTop(10f).padBottom(10f);
        boardTable.row();

        upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardACUp.png"))));
        downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardACDown.png"))));
        boardImages.add(new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(2))));
        boardTable.add(boardImages.get(2)).expand().padTop(10f).padBottom(10f);
        boardTable.row();

        if (LandSpace.isFullEdition) {
            upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBUp.png"))));
            downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBDown.png"))));
        }
        else {
            upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBUpL.png"))));
            downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBDownL.png"))));
        }
        boardImages.add(new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(3))));
        boardTable.add(boardImages.get(3)).expand().padTop(10f).padBottom(10f);
        boardTable.row();

        if (LandSpace.isFullEdition) {
            upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCUp.png"))));
            downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCDown.png"))));
        }
        else {
            upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCUpL.png"))));
            downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCDownL.png"))));
        }
        boardImages.add(new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(4))));
        boardTable.add(boardImages.get(4)).expand().padTop(10f).padBottom(10f);
        boardTable.row();

        if (LandSpace.isFullEdition) {
            upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEUp.png"))));
            downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEDown.png"))));
        }
        else {
            upTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEUpL.png"))));
            downTextures.add(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEDownL.png"))));
        }
        boardImages.add(new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(5))));
        boardTable.add(boardImages.get(5)).expand().padTop(10f).padBottom(20f);

        //Actions to be performed when selecting a new board
        addBoardListeners();

        boardTable.setTransform(true);

        // This local style hides the scrollStyle field and is used only for the board list.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardsBackground.png"))));
        scrollStyle.vScroll = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/scrollpane/scroll_horizontal.png"))));
        scrollStyle.vScrollKnob = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/scrollpane/knob_scroll.png"))));

        boardScroll = new ScrollPane(boardTable, scrollStyle);
        boardScroll.setTransform(true);
        boardScroll.pack();
        codeTable.add(boardScroll).fill().expand();
    }

    /**
     * Each listener calls highlightBoard before assigning boardModel, so the previous board is
     * reset before the new one is pressed. If boardModel were assigned first, highlightBoard would
     * reset the clicked board instead, and the old one would stay pressed.
     */
    private void addBoardListeners() {
        boardImages.get(0).setTouchable(Touchable.enabled);
        boardImages.get(0).addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

                highlightBoard();
                boardModel = BoardModel.UNO;
                boardImages.get(0).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(downTextures.get(0)));
                applyBoard();
            }
        });

        boardImages.get(1).setTouchable(Touchable.enabled);
        boardImages.get(1).addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                highlightBoard();
                boardModel = BoardModel.NANO;
                boardImages.get(1).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(downTextures.get(1)));
                applyBoard();
            }
        });

        boardImages.get(2).setTouchable(Touchable.enabled);
        boardImages.get(2).addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                highlightBoard();
                boardModel = BoardModel.LEONARDO;
                boardImages.get(2).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(downTextures.get(2)));
                applyBoard();
            }
        });

        boardImages.get(3).setTouchable(Touchable.enabled);
        boardImages.get(3).addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                highlightBoard();
                boardModel = BoardModel.MEGA;
                boardImages.get(3).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(downTextures.get(3)));
                applyBoard();
            }
        });

        boardImages.get(4).setTouchable(Touchable.enabled);
        boardImages.get(4).addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                highlightBoard();
                boardModel = BoardModel.DUE;
                boardImages.get(4).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(downTextures.get(4)));
                applyBoard();
            }
        });

        boardImages.get(5).setTouchable(Touchable.enabled);
        boardImages.get(5).addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                highlightBoard();
                boardModel = BoardModel.ESP32;
                boardImages.get(5).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(downTextures.get(5)));
                applyBoard();
            }
        });
    }

    /**
     * One up/down button style is shared by the three close buttons. closeButton only clears
     * simulationRequested and leaves the input processor as it is.
     */
    private void createCloseButtons() {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/closeButton.png"))));
        style.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/closeButton_down.png"))));
        closeButton = new Button(style);
        closeButton.setTransform(true);
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                simulationRequested = false;
            }
        });

        // Closes the incompatibility list: it clears networkOpen and returns input to mainStage.
        networkBackButton = new Button(style);
        networkBackButton.setTransform(true);
        networkBackButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                networkOpen = false;
                Gdx.input.setInputProcessor(mainStage);
            }
        });

        // Closes either network form without copying the fields to the saved values, so the next
        // SET reloads the last saved text and the unsaved edits are lost.
        ipCloseButton = new Button(style);
        ipCloseButton.setTransform(true);
        ipCloseButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                networkEditing = false;
                Gdx.input.setInputProcessor(mainStage);
            }
        });
    }

    private void createTextButtons() {
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();

        buttonStyle.font = bodyFont;
        buttonStyle.fontColor = Color.b;
        buttonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        buttonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        whyButton = new TextButton("Why?", buttonStyle);
        whyButton.setTransform(true);
        whyButton.setVisible(false);
        // Input moves to incompatibleStage before the window is built. The flag raised here is
        // networkOpen, which isNetworkOpen reports.
        whyButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                networkOpen = true;
                Gdx.input.setInputProcessor(incompatibleStage);
                showIncompatible();
            }
        });

        // Visible only while hmiSelect is on "LAN - WIFI" (index 2). It loads all five saved
        // values into the fields on every open, so edits that were never saved do not survive.
        networkSetButton = new TextButton("SET", buttonStyle);
        networkSetButton.setTransform(true);
        networkSetButton.setVisible(false);
        networkSetButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                ipField.setText(savedIp);
                gatewayField.setText(savedGateway);
                subnetField.setText(savedSubnet);
                ssidField.setText(savedSsid);
                passwordField.setText(savedPassword);
                networkEditing = true;
                Gdx.input.setInputProcessor(networkStage);
                showNetworkEditor();
            }
        });

        // Visible only while hmi2Select is on "LAN - WIFI". serverField is neither loaded here nor
        // stored by SAVE; its text stays only in the widget.
        ethernetSetButton = new TextButton("SET", buttonStyle);
        ethernetSetButton.setTransform(true);
        ethernetSetButton.setVisible(false);
        ethernetSetButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                ipField.setText(savedIp);
                gatewayField.setText(savedGateway);
                subnetField.setText(savedSubnet);
                ssidField.setText(savedSsid);
                passwordField.setText(savedPassword);
                networkEditing = true;
                Gdx.input.setInputProcessor(networkStage);
                showNetworkSetup();
            }
        });

        saveButton = new TextButton("SAVE", buttonStyle);
        saveButton.setTransform(true);
        // SAVE copies the five field texts into the saved values that Generate later reads, then
        // closes the form and returns input to mainStage.
        saveButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                savedIp = ipField.getText().toString();
                savedGateway = gatewayField.getText().toString();
                savedSubnet = subnetField.getText().toString();
                savedSsid = ssidField.getText().toString();
                savedPassword = passwordField.getText().toString();
                networkEditing = false;
                Gdx.input.setInputProcessor(mainStage);
            }
        });

        // Same images as buttonStyle but with largeFont, used only for the dialog's OK button.
        TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle();
        buttonStyle2.font = largeFont;
        buttonStyle2.fontColor = Color.b;
        buttonStyle2.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        buttonStyle2.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        dialogOkButton = new TextButton("OK", buttonStyle2);
        dialogOkButton.setTransform(true);
        dialogOkButton.addListener(new ClickListener() {
            // OK clears all four screen flags and simulationRequested together, whichever overlays
            // were open.
            public void clicked(InputEvent event, float x, float y) {
                editing = false;
                dialogShown = false;
                networkOpen = false;
                networkEditing = false;
                simulationRequested = false;
                // The ad is shown or loaded only on Android, outside the web and desktop host builds,
                // in the non-full edition.
                if (isAndroid && !LandSpace.isWeb && !LandSpace.isFullEdition && !LandSpace.isDesktopHost) {
                    launcher.showOrLoadAd();
                }
            }
        });
    }

    /**
     * lockIcon starts hidden; applyBoard shows it for the larger boards when the edition is not
     * full.
     */
    private void createImages() {
        lockIcon = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/lockMcuIcon.png")))));
        lockIcon.setVisible(false);
        hmiImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/hmi.png")))));
        hmi2Image = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/hmi2.png")))));
        rtcImage = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/rtc.png")))));
    }

    private void createSelectBoxes() {
        // Styles SelectBox and Scroll
        SelectBox.SelectBoxStyle selectStyle = new SelectBox.SelectBoxStyle();
        List.ListStyle listStyle = new List.ListStyle();

        listStyle.font = bodyFont;
        listStyle.fontColorSelected = Color.b;
        listStyle.fontColorUnselected = Color.e;
        listStyle.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));

        // Interrupt lists
        unoInterrupts = new Array<String>();
        unoInterrupts.addAll("EI1", "EI2");

        megaInterrupts = new Array<String>();
        megaInterrupts.addAll("EI1", "EI2", "EI3", "EI4");

        dueInterrupts = new Array<String>();
        dueInterrupts.addAll("EI1", "EI2", "EI3", "EI4", "EI5", "EI6", "EI7");

        nanoInterrupts = new Array<String>();
        nanoInterrupts.addAll("EI1", "EI2");

        esp32Interrupts = new Array<String>();
        esp32Interrupts.addAll("EI1", "EI2", "EI3", "EI4", "EI5", "EI6", "EI7", "EI8");

        triggerModes = new Array<String>();
        triggerModes.addAll("LOW", "CHANGE", "RISING", "FALLING");

        dueTriggerModes = new Array<String>();
        dueTriggerModes.addAll("LOW", "CHANGE", "RISING", "FALLING", "HIGH");

        // Both HMI boxes use the same indices: 0 disabled, 1 Bluetooth, 2 LAN/WiFi. The Generate
        // listener maps these indices straight onto ConnectionType.
        Array<String> hmiOptions = new Array<String>();
        hmiOptions.addAll("HMI 1 DISABLED", "BLUETOOTH", "LAN - WIFI");

        Array<String> hmi2Options = new Array<String>();
        hmi2Options.addAll("HMI 2 DISABLED", "BLUETOOTH", "LAN - WIFI");

        Array<String> rtcOptions = new Array<String>();
        rtcOptions.addAll("RTC DISABLED", "ENABLE");

        ScrollPane.ScrollPaneStyle listScrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        listScrollPaneStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        listScrollPaneStyle.vScroll = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/scroll_horizontal.png"))));
        listScrollPaneStyle.vScrollKnob = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/knob_scroll.png"))));

        selectStyle.listStyle = listStyle;
        selectStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        selectStyle.scrollStyle = listScrollPaneStyle;
        selectStyle.font = bodyFont;
        selectStyle.fontColor.a(Color.z);

        //Select box for interruption number
        interruptSelect = new SelectBox<String>(selectStyle);
        interruptSelect.setItems(unoInterrupts);
        interruptSelect.setAlignment(1);
        interruptSelect.pack();
        interruptSelect.setSelectedIndex(0);
        // Changing the interrupt re-reads its stored trigger, so each interrupt keeps its own mode
        // while the user switches between them.
        interruptSelect.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                syncTriggerMode();
            }
        });

        //Select box for interrupt trigger mode
        eiModeSelect = new SelectBox<String>(selectStyle);
        eiModeSelect.setItems(triggerModes);
        eiModeSelect.setAlignment(1);
        eiModeSelect.pack();
        // Shows RISING until syncTriggerMode replaces it with the stored value for the selected
        // interrupt.
        eiModeSelect.setSelectedIndex(2);
        // Writes the chosen mode into the slot of the selected interrupt. For example, EI3 (index
        // 2) with FALLING (index 3) sets slot 19 to FALLING. When syncTriggerMode changes the
        // selection, this listener writes the same value back, which leaves the array unchanged.
        eiModeSelect.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                // Interrupt triggers are stored from index 17 on
                int index = interruptSelect.getSelectedIndex() + 17;
                switch (eiModeSelect.getSelectedIndex()) {
                    case 0:
                        interruptTriggers.set(index, InterruptTrigger.LOW);
                        break;
                    case 1:
                        interruptTriggers.set(index, InterruptTrigger.CHANGE);
                        break;
                    case 2:
                        interruptTriggers.set(index, InterruptTrigger.RISING);
                        break;
                    case 3:
                        interruptTriggers.set(index, InterruptTrigger.FALLING);
                        break;
                    case 4:
                        interruptTriggers.set(index, InterruptTrigger.HIGH);
                        break;
                }
            }
        });

        hmiSelect = new SelectBox<String>(selectStyle);
        hmiSelect.setItems(hmiOptions);
        hmiSelect.setAlignment(1);
        hmiSelect.pack();
        hmiSelect.setSelectedIndex(0);
        hmiSelect.setTouchable(Touchable.disabled);
        // HMI 1 and HMI 2 exclude each other: choosing Bluetooth or LAN here resets hmi2Select to
        // disabled. Its listener then takes case 0, hiding ethernetSetButton without touching
        // hmiSelect, so the two listeners do not loop.
        hmiSelect.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                switch (hmiSelect.getSelectedIndex()) {
                    case 0:
                        networkSetButton.setVisible(false);
                        break;
                    case 1:
                        networkSetButton.setVisible(false);
                        hmi2Select.setSelectedIndex(0);
                        break;
                    case 2:
                        networkSetButton.setVisible(true);
                        hmi2Select.setSelectedIndex(0);
                        break;
                }
            }
        });

        hmi2Select = new SelectBox<String>(selectStyle);
        hmi2Select.setItems(hmi2Options);
        hmi2Select.setAlignment(1);
        hmi2Select.pack();
        hmi2Select.setSelectedIndex(0);
        hmi2Select.setTouchable(Touchable.disabled);
        // Mirrors hmiSelect's rule: a Bluetooth or LAN choice resets HMI 1 to disabled, and that
        // listener's case 0 hides networkSetButton.
        hmi2Select.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                switch (hmi2Select.getSelectedIndex()) {
                    case 0:
                        ethernetSetButton.setVisible(false);
                        break;
                    case 1:
                        ethernetSetButton.setVisible(false);
                        hmiSelect.setSelectedIndex(0);
                        break;
                    case 2:
                        ethernetSetButton.setVisible(true);
                        hmiSelect.setSelectedIndex(0);
                        break;
                }
            }
        });

        // No listener is attached; the Generate button reads the selected index only when it is
        // clicked.
        rtcSelect = new SelectBox<String>(selectStyle);
        rtcSelect.setItems(rtcOptions);
        rtcSelect.setAlignment(1);
        rtcSelect.pack();
        rtcSelect.setSelectedIndex(0);
        rtcSelect.setTouchable(Touchable.disabled);
    }

    // Generate button
    private void createGenerateButton() {
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = bodyFont;
        buttonStyle.fontColor = Color.b;
        buttonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        buttonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        generateButton = new TextButton("Generate", buttonStyle);
        generateButton.setVisible(false);

        generateButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                int rtcIndex = rtcSelect.getSelectedIndex();
                // ESP32 forces case 1, so rtcEnabled is true for that board whatever rtcSelect
                // shows. Other boards take the selected index: 0 disabled, 1 enabled.
                switch (boardFamily.equals(BoardFamily.ESP32) ? 1 : rtcIndex) {
                    case 0:
                        rtcEnabled = false;
                        break;
                    case 1:
                        rtcEnabled = true;
                        break;
                }
                // HMI 1 wins when it is set. For example, with HMI 1 disabled and HMI 2 on "LAN -
                // WIFI", hmiIndex is 2, which gives ETHERNET.
                int hmiIndex = hmiSelect.getSelectedIndex() != 0 ? hmiSelect.getSelectedIndex() : hmi2Select.getSelectedIndex();
                // ESP32 is always treated as LAN - WIFI. Other boards map hmiSelect's index
                // straight onto the connection type: 0 none, 1 Bluetooth, 2 Ethernet. hmi2Select
                // is read instead when HMI 1 is disabled.
                switch (boardFamily.equals(BoardFamily.ESP32) ? 2 : hmiIndex) {
                    case 0:
                        connectionType = ConnectionType.NONE;
                        break;
                    case 1:
                        connectionType = ConnectionType.BLUETOOTH;
                        break;
                    case 2:
                        connectionType = ConnectionType.ETHERNET;
                        // The saved values are used, not the text in the fields, so edits only
                        // take effect after SAVE. The dotted address strings pass through
                        // ArduinoCodeGen.replaceDots before they are stored.
                        ethernetIp = ArduinoCodeGen.replaceDots(savedIp);
                        ethernetGateway = ArduinoCodeGen.replaceDots(savedGateway);
                        ethernetSubnet = ArduinoCodeGen.replaceDots(savedSubnet);
                        wifiSsid = savedSsid;
                        wifiPassword = savedPassword;
                        break;
                }
                // These three assignments only request generation. generateDelay starts again at 0
                // on every click, so a second click restarts the sequence.
                menuAction = MenuAction.GENERATE;
                generateRequested = true;
                generateDelay = 0;
            }
        });
    }

    //  Data bar buider
    private void buildDataBar() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = bodyFont;

        dataLabel = new Label("data: ", labelStyle);

        TextField.TextFieldStyle tfStyle = new TextField.TextFieldStyle();
        tfStyle.font = bodyFont;
        tfStyle.fontColor = Color.b;
        tfStyle.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        tfStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        tfStyle.cursor = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        dataField = new TextField("", tfStyle);
        // A typed newline commits the bar, as does OK and keyDown's Enter check.
        dataField.setTextFieldListener(new TextField.TextFieldListener() {
            public void keyTyped(TextField textField, char key) {
                if (key == '\n') {
                    commitField();
                }
            }
        });
        // The bar accepts letters, digits and '.', a different set from the field filters: an
        // underscore for an SSID or a '-' for an address cannot be typed here.
        dataField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char c) {
                return Character.toString(c).matches("[0-9.a-zA-Z]");
            }
        });

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = bodyFont;
        buttonStyle.fontColor = Color.b;
        buttonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        buttonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        dataOkButton = new TextButton("OK", buttonStyle);
        dataOkButton.setTransform(true);
        dataOkButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                commitField();
            }
        });

        inputRow = new Table();
        inputRow.clear();
        inputRow.center();
        inputRow.add(dataLabel).padTop(30f).padBottom(30f).padLeft(5f);
        inputRow.add(dataField).padTop(30f).padBottom(30f).padRight(120f).width(300f);
        inputRow.add(dataOkButton).padTop(30f).padBottom(30f);
        inputRow.pack();

        Window.WindowStyle winStyle = new Window.WindowStyle();
        winStyle.titleFont = largeFont;
        winStyle.titleFontColor = Color.s;
        winStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/inputTextField/miniWindowBackground.png"))));

        dataWindow = new Window("", winStyle);
        dataWindow.setPosition(560f, 710f);
        dataWindow.setMovable(false);
        dataWindow.setTransform(true);
        dataWindow.center();
        dataWindow.add(inputRow).expandX();
        dataWindow.pack();

        dataStage.addActor(dataWindow);
    }

    /**
     * Writes the bar's text into the field that editTarget names. It updates only the visible
     * field; the saved values change when SAVE is pressed.
     */
    private void commitField() {
        String txt = dataField.getText().toString();
        switch (editTarget) {
            case IP:
                ipField.setText(txt);
                break;
            case GATEWAY:
                gatewayField.setText(txt);
                break;
            case SUBNET:
                subnetField.setText(txt);
                break;
            case SSID:
                ssidField.setText(txt);
                break;
            case PASSWORD:
                passwordField.setText(txt);
                break;
            case SERVER:
                serverField.setText(txt);
                break;
        }
        closeDataBar();
    }

    /**
     * Input returns to networkStage, not mainStage, because the bar opens only from the network
     * forms' fields.
     */
    private void closeDataBar() {
        editing = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
        Gdx.input.setInputProcessor(networkStage);
    }

    //  ---------------- UI Assembly ----------------
    private void buildMainWindow() {
        rootTable = new Table();

        Table exitTable = new Table();
        Table designTable = new Table();

        exitTable.center();
        exitTable.add(closeButton).expandX().right().pad(0f, 0f, 0f, 0f);

        exitTable.pack();

        designTable.left();
        designTable.add(boardLabel).pad(56f, 20f, 20f, 5f).right();
        designTable.add(boardValueLabel).pad(56f, 5f, 20f, 20f).left();
        designTable.row();
        designTable.add(designLabel).pad(12f, 20f, 12f, 5f).right();
        designTable.add(compatibilityLabel).pad(12f, 5f, 12f, 20f).left();
        designTable.add(whyButton).pad(12f, 5f, 12f, 40f);
        designTable.row();
        designTable.add(interruptLabel).pad(20f, 20f, 20f, 5f).right();
        designTable.add(interruptSelect).pad(20f, 5f, 20f, 40f).width(430f);
        designTable.row();
        designTable.add(eiModeLabel).pad(20f, 20f, 20f, 5f).right();
        designTable.add(eiModeSelect).pad(20f, 5f, 20f, 40f).width(430f);
        designTable.row();
        designTable.add(rtcImage).pad(20f, 20f, 20f, 20f).right();
        designTable.add(rtcSelect).pad(20f, 5f, 20f, 40f).width(430f);
        designTable.row();
        designTable.add(hmiImage).pad(12f, 20f, 80f, 20f).right();
        designTable.add(hmiSelect).pad(12f, 5f, 80f, 5f).width(430f).left();

        designTable.add(networkSetButton).pad(12f, 5f, 80f, 40f);

        designTable.row();

        // The lock and Generate share the last row; applyBoard never shows both at once.
        designTable.add(lockIcon).colspan(2).pad(40f, 20f, 0f, 200f).right();
        designTable.add(generateButton).colspan(3).pad(40f, 0f, 0f, 100f).right();
        designTable.pack();

        generateWindow = new Window("GENERATE CODE", generateWindowStyle);
        generateWindow.setMovable(false);
        generateWindow.getTitleTable().padLeft(40f).padTop(128f);
        generateWindow.center();
        generateWindow.add(exitTable).colspan(2).fillX().right();
        generateWindow.row();
        generateWindow.add(codeTable).height(660f).width(796f).pad(30f, 20f, 116f, 20f);
        generateWindow.add(designTable).width(884f).pad(10f, 20f, 0f, 20f);
        generateWindow.pack();
    }

    /**
     * One row per ioLines entry, padded with blank rows. With 3 lines, blankButtons is 5, giving 8
     * rows. With 10 lines, blankButtons is -2, so no blanks are added and all 10 rows show.
     */
    private void buildIncompatibleWindow() {
        Table closeTable = new Table();
        Table messageTable = new Table();
        Table designTable = new Table();

        closeTable.center();
        closeTable.add(networkBackButton).expandX().right().pad(8f, 0f, 0f, 16f);

        closeTable.pack();

        messageTable.center();
        messageTable.add(incompatibleLabel).pad(20f, 20f, 20f, 20f).left();
        messageTable.pack();

        fileButtons = new Array<TextButton>();
        int listSize = ioLines.getCount();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                fileButtons.add(new TextButton(ioLines.getLine(i), listButtonStyle));
                designTable.add(fileButtons.get(i)).pad(15f, 22f, 15f, 22f);
                designTable.row();
            }
        }

        // Blank entries so the list always shows at least eight rows
        int blankButtons = 8-listSize;
        if (blankButtons > 0) {
            for (int i = 0; i < blankButtons; i++) {
                fileButtons.add(new TextButton(" ", listButtonStyle));
                designTable.add(fileButtons.get(fileButtons.size - 1)).pad(15f, 22f, 15f, 22f);
                designTable.row();
            }
        }
        designTable.setTransform(true);
        // Uses the scrollStyle field from createStyles, not the board list's local style.
        incompatibleScroll = new ScrollPane(designTable, scrollStyle);
        incompatibleScroll.setTransform(false);
        incompatibleScroll.pack();

        incompatibleTable = new Table();
        incompatibleTable.setTransform(true);
        incompatibleTable.add(incompatibleScroll).fill().expandX();

        incompatibleWindow = new Window("INCOMPATIBLE DESIGN", incompatibleWindowStyle);
        incompatibleWindow.setMovable(false);
        incompatibleWindow.getTitleTable().padLeft(40f).padTop(128f);
        incompatibleWindow.center();
        incompatibleWindow.add(closeTable).expandX().right();
        incompatibleWindow.row();
        incompatibleWindow.add(incompatibleLabel).pad(20f, 40f, 20f, 20f).left();
        incompatibleWindow.row();
        incompatibleWindow.add(incompatibleTable).width(950f).height(680f).padBottom(40f);
        incompatibleWindow.row();
        incompatibleWindow.pack();
    }

    /**
     * A new window is built on each open. Adding the shared labels, fields and buttons moves them
     * out of any earlier network window, and networkWindow is replaced. SSID and password sit
     * under the ESP32-only heading.
     */
    private void buildNetworkWindow() {
        Table exitTable = new Table();
        Table dataTable = new Table();
        Table acceptTable = new Table();

        exitTable.center();
        exitTable.add(ipCloseButton).expandX().right().pad(6f, 0f, 0f, 22f);
        exitTable.pack();

        dataTable.center();

        dataTable.add(ipLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(ipField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(gatewayLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(gatewayField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(subnetLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(subnetField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(esp32Label).pad(50f, 40f, 10f, 10f).colspan(2).left();
        dataTable.row();
        dataTable.add(ssidLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(ssidField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(passwordLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(passwordField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.left();
        dataTable.setTransform(true);

        acceptTable.center();
        acceptTable.add(saveButton).pad(20f, 0f, 30f, 84f);
        acceptTable.pack();

        networkWindow = new Window("NETWORK", networkWindowStyle);
        networkWindow.setMovable(false);
        networkWindow.getTitleTable().padLeft(40f).padTop(128f);
        networkWindow.center();
        networkWindow.add(exitTable).expandX().right().padTop(24f);
        networkWindow.row();
        networkWindow.add(dataTable).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        networkWindow.row();
        networkWindow.add(acceptTable).expandX().right();
        networkWindow.pack();
    }

    /**
     * Same form as buildNetworkWindow, plus a Server IP row at the top, its own background, and a
     * close button with no top padding.
     */
    private void buildEthernetWindow() {
        Table exitTable = new Table();
        Table dataTable = new Table();
        Table acceptTable = new Table();

        exitTable.center();
        exitTable.add(ipCloseButton).expandX().right().pad(0f, 0f, 0f, 22f);
        exitTable.pack();

        dataTable.center();

        dataTable.add(serverLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(serverField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(ipLabel).pad(50f, 40f, 20f, 10f).right();
        dataTable.add(ipField).pad(50f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(gatewayLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(gatewayField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(subnetLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(subnetField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(esp32Label).pad(50f, 40f, 10f, 10f).colspan(2).left();
        dataTable.row();
        dataTable.add(ssidLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(ssidField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.add(passwordLabel).pad(20f, 40f, 20f, 10f).right();
        dataTable.add(passwordField).pad(20f, 10f, 20f, 40f).width(320f);
        dataTable.row();
        dataTable.left();
        dataTable.setTransform(true);

        acceptTable.center();
        acceptTable.add(saveButton).pad(20f, 0f, 24f, 84f);
        acceptTable.pack();

        networkWindow = new Window("NETWORK", ethernetWindowStyle);
        networkWindow.setMovable(false);
        networkWindow.getTitleTable().padLeft(40f).padTop(128f);
        networkWindow.center();
        networkWindow.add(exitTable).expandX().right().padTop(24f);
        networkWindow.row();
        networkWindow.add(dataTable).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        networkWindow.row();
        networkWindow.add(acceptTable).expandX().right();
        networkWindow.pack();
    }

    /**
     * Builds a new modal Dialog each time but reuses messageLabel and dialogOkButton. For a
     * generatedFileName of "ladder", the text becomes "ladder file successfully generated."
     */
    private void buildGenerateDialog() {
        messageLabel.setText(generatedFileName + " file successfully generated.");

        generatedDialog = new Dialog("", dialogWindowStyle);

        generatedDialog.setModal(true);
        generatedDialog.setMovable(false);
        generatedDialog.setResizable(false);
        generatedDialog.setBackground(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/backgroundMessageDialogGenerate.png")))));
        generatedDialog.padTop(50f).padBottom(50f);
        generatedDialog.getContentTable().add(messageLabel).padLeft(20f).padRight(20f);
        generatedDialog.button(dialogOkButton).right().padRight(84f).padBottom(24f);
        generatedDialog.pack();
    }

    /**
     * rootTable fills the stage and centers generateWindow; it is the only actor added to
     * mainStage.
     */
    private void attachRoot() {
        rootTable.clear();
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(generateWindow);
        rootTable.pack();
    }

    // ---------------- Lifecycle ----------------

    public void show() {
        Gdx.input.setInputProcessor(mainStage);
    }

    @Override
    public void dispose() {
    }

    /**
     * delta is not used. Each pending flag is cleared before its work runs, so each request is
     * handled once. The board swaps call highlightBoard first and then set images 3 to 5 to up,
     * which leaves no board showing a pressed texture from the old set. applyBoard then refreshes
     * the options.
     */
    public void update(float delta) {
        if (pendingGenerateDialog) {
            pendingGenerateDialog = false;
            showGenerateDialog();
        }

        if (pendingStandardBoards) {
            pendingStandardBoards = false;
            highlightBoard();
            upTextures.set(3, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBUp.png"))));
            downTextures.set(3, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBDown.png"))));
            boardImages.get(3).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(3)));
            upTextures.set(4, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCUp.png"))));
            downTextures.set(4, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCDown.png"))));
            boardImages.get(4).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(4)));
            upTextures.set(5, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEUp.png"))));
            downTextures.set(5, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEDown.png"))));
            boardImages.get(5).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(5)));
            applyBoard();
        }

        if (pendingCompactBoards) {
            pendingCompactBoards = false;
            highlightBoard();
            upTextures.set(3, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBUpL.png"))));
            downTextures.set(3, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardBDownL.png"))));
            boardImages.get(3).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(3)));
            upTextures.set(4, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCUpL.png"))));
            downTextures.set(4, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardCDownL.png"))));
            boardImages.get(4).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(4)));
            upTextures.set(5, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEUpL.png"))));
            downTextures.set(5, new com.badlogic.gdx.graphics.g2d.TextureRegion(new Texture(Gdx.files.internal("ui/generate/boardEDownL.png"))));
            boardImages.get(5).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(upTextures.get(5)));
            applyBoard();
        }
    };

    /**
     * Brings every label and select box into line with the current boardModel and compatibility
     * flags without waiting for a board click.
     */
    public void prepare() {
        applyBoard();
    }

    /**
     * The stages and the field all refer to the one viewport, so each of these calls updates the
     * same FitViewport to the new window size.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
        mainStage.getViewport().update(width, height);
        incompatibleStage.getViewport().update(width, height);
        networkStage.getViewport().update(width, height);
        dialogStage.getViewport().update(width, height);
        dataStage.getViewport().update(width, height);
    }

    @Override
    public boolean keyDown(int keycode) {
        if (editing) {
            // 66 is the Enter key code
            if (keycode == 66) {
                commitField();
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int p, int b) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int p, int b) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int p) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    // getters per stage focus
    public boolean isDialogShown() { return dialogShown; }
    /**
     * Raised only by the Why? button, so it reports the incompatibility window, not the network
     * forms.
     */
    public boolean isNetworkOpen() { return networkOpen; }
    public boolean isNetworkEditing() { return networkEditing; }
    public boolean isEditing() {return editing; }
}
