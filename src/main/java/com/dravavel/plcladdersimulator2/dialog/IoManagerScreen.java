/*
 * Builds and runs an I/O manager screen in scene2d where the user picks one input or output
 * channel from a horizontal strip of buttons and edits how ladderData stores it: analog or
 * digital, push-button or switch, servo, range and resolution. The constructor creates styles,
 * then widgets, then lays them into one window on stage, while a second window on popupStage
 * serves as a digit-only entry box for the resolution on Android. A click in the strip turns its x
 * position into a channel index, loads that channel's settings into the select boxes and enables
 * them; SAVE writes them back, redraws that button and disables editing again. The mode field
 * decides whether the strip, labels and SAVE work on inputs or outputs, and prepare re-marks the
 * mode button and redraws the button faces from the stored mode and data.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;

/**
 * Acts as a screen of its own; the InputProcessor methods all return false, and the Disposable
 * hook does no work.
 */
public class IoManagerScreen extends LandSpace implements InputProcessor, Disposable {

    /**
     * The only actor that layoutRoot places in rootTable.
     */
    private Window mainWindow;
    /**
     * Lives on popupStage rather than stage, so it only gets input while openInputPopup has made
     * popupStage the input processor.
     */
    private Window inputWindow;
    private Table inputTable;
    private Label inputPromptLabel;
    private TextField inputField;
    private TextButton inputOkButton;
    private Button closeButton;
    /**
     * Each mode button's up drawable is swapped between the normal and the pressed image to show
     * which mode is active.
     */
    private TextButton inputModeButton, outputModeButton;
    private TextButton saveButton;
    private Button ioMapButton;
    private Label componentTypeLabel;
    private Label inputTypeLabel;
    private Label resolutionLabel;
    private Label inputLabel;
    /**
     * Shared by both modes: inputTypeBox swaps between the inputTypes and outputTypes lists, and
     * the selected indexes are read by position in SAVE.
     */
    private SelectBox<String> componentTypeBox, inputTypeBox, rangeBox;
    /**
     * Holds the resolution as text; nothing reaches ladderData until SAVE parses it.
     */
    private TextField valueField;
    /**
     * One button per channel, created gridWidth times, where the list index is the channel number
     * used in every ladderData call.
     */
    private Array<TextButton> ioButtons;
    private Array<Label> ioLabels;
    /**
     * Its click listener, not the buttons themselves, decides which channel was picked.
     */
    private ScrollPane ioScrollPane;
    private enum IoMode {
        INPUT,
        OUTPUT
    }
    /**
     * Kept across close and reopen, since prepare and the close handler both read it to pick which
     * mode button to mark.
     */
    private IoMode mode = IoMode.INPUT;
    /**
     * True from openInputPopup until closeInputPopup; keyDown only confirms on Enter while it is
     * set.
     */
    private boolean inputActive = false;
    Window.WindowStyle windowStyle;
    private Table scrollTable;
    private TextButton.TextButtonStyle ledOffStyle, buttonOffStyle, switchOffStyle, buttonOffIntStyle, switchOffIntStyle,
            selectedStyle, analogStyle, analogAmpsStyle;
    private Array<String> inputTypes, outputTypes;
    /**
     * -1 means no channel is picked, and the SAVE handler then does nothing.
     */
    private int selectedIndex = -1;

    /**
     * A 1920x1080 virtual area; the popup's fixed position at 560, 710 is in these units.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080, new com.badlogic.gdx.graphics.OrthographicCamera());

    /**
     * stage holds the main window and popupStage the input popup; all three stages share the one
     * viewport instance.
     */
    public Stage stage = new Stage(viewport);
    public Stage secondaryStage = new Stage(viewport);
    public Stage popupStage = new Stage(viewport);


    private Table rootTable;

    /**
     * Order matters: styles must exist before widgets use them, and all widgets must exist before
     * buildIoWindow adds them to tables. ladderData and routineEnabled must already hold data
     * here, because buildIoWindow reads them to style each button.
     */
    public IoManagerScreen() {
        initStyles();
        initControls();

        rootTable = new Table();
        buildIoWindow();
        buildInputPopup();
        layoutRoot();

        stage.addActor(rootTable);
    }

    /**
     * initial must not be null, since its length is read to place the cursor.
     */
    private void openInputPopup(String initial) {
        inputField.setText(initial);
        inputActive = true;

        int len = initial.length();
        // Putting the cursor after the last character makes new digits append to the current
        // value.
        inputField.setCursorPosition(len);

        popupStage.setKeyboardFocus(inputField);
        // From here stage gets no input until closeInputPopup hands it back.
        Gdx.input.setInputProcessor(popupStage);
    }

    /**
     * Clearing first lets this run again without adding mainWindow twice.
     */
    private void layoutRoot() {
        rootTable.clear();
        // Filling the parent makes rootTable cover the viewport, so center() centers the window in
        // the 1920x1080 area.
        rootTable.setFillParent(true);
        rootTable.center();

        // 只有主窗口
        rootTable.add(mainWindow);

        rootTable.pack();
    }

    /**
     * Restores the normal face of input button index, for instance after it stops being the
     * selected one. Analog channels get the 4-20 mA style or the plain analog style and show the
     * physical value and the raw count, while digital channels show only an image with no text.
     */
    private void updateInputButton(int index) {
        if (ladderData.inputs.isAnalog(index)) {
            if (ladderData.analogInputs.getUnits(index) == AnalogUnits.AMPS_4_20) {
                ioButtons.get(index).setStyle(analogAmpsStyle);
            } else {
                ioButtons.get(index).setStyle(analogStyle);
            }
            int digitalValue = ladderData.analogInputs.getValue(index);
            // The true flag marks an input channel; updateOutputButton passes false. With a
            // physical value of 1.5 and a raw count of 465 the text becomes "1.50" over "(465)".
            String valueString =  String.format("%.02f", ArduinoCodeGen.toPhysical(true, index, digitalValue));
            ioButtons.get(index).setText(valueString + "\n(" + digitalValue + ")");
        } else {
            if (ladderData.inputs.getType(index) == InputType.SWITCH) {
                ioButtons.get(index).setStyle(switchOffStyle);
            } else {
                ioButtons.get(index).setStyle(buttonOffStyle);
            }
            ioButtons.get(index).setText("");
        }
    }

    /**
     * Each drawable loads its own Texture from the internal ui files. selectedStyle marks the
     * picked channel, the Int styles mark inputs whose interrupt slot is set, and the two analog
     * styles share one background image, differing only in font color so 4-20 mA channels stand
     * out.
     */
    private void initStyles() {
        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/windowBackground.png"))));

        TextureRegionDrawable ledOff = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/ledOff.png"))));
        TextureRegionDrawable buttonOff = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/buttonOff.png"))));
        TextureRegionDrawable switchOff = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOff.png"))));
        TextureRegionDrawable buttonOffInt = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/buttonOffInt.png"))));
        TextureRegionDrawable switchOffInt = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOffInt.png"))));

        selectedStyle = new TextButton.TextButtonStyle();
        selectedStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/selectedObject.png"))));
        selectedStyle.fontColor = Color.z;
        selectedStyle.font = ioFont;

        ledOffStyle = new TextButton.TextButtonStyle();
        ledOffStyle.up = ledOff;
        ledOffStyle.fontColor = Color.b;
        ledOffStyle.font = ioFont;

        buttonOffStyle = new TextButton.TextButtonStyle();
        buttonOffStyle.up = buttonOff;
        buttonOffStyle.fontColor = Color.b;
        buttonOffStyle.font = ioFont;

        switchOffStyle = new TextButton.TextButtonStyle();
        switchOffStyle.up = switchOff;
        switchOffStyle.fontColor = Color.b;
        switchOffStyle.font = ioFont;

        buttonOffIntStyle = new TextButton.TextButtonStyle();
        buttonOffIntStyle.up = buttonOffInt;
        buttonOffIntStyle.fontColor = Color.b;
        buttonOffIntStyle.font = ioFont;

        switchOffIntStyle = new TextButton.TextButtonStyle();
        switchOffIntStyle.up = switchOffInt;
        switchOffIntStyle.fontColor = Color.b;
        switchOffIntStyle.font = ioFont;

        analogStyle = new TextButton.TextButtonStyle();
        analogStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/analogBackground.png"))));
        analogStyle.fontColor = Color.n;
        analogStyle.font = analogFont;

        analogAmpsStyle = new TextButton.TextButtonStyle();
        analogAmpsStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/analogBackground.png"))));
        analogAmpsStyle.fontColor = Color.l;
        analogAmpsStyle.font = analogFont;
    }

    /**
     * Output version of updateInputButton: analog outputs show the value with false as the
     * direction flag, and every digital output gets the LED style with no text.
     */
    private void updateOutputButton(int index) {
        if (ladderData.outputs.isAnalog(index)) {
            if (ladderData.analogOutputs.getUnits(index) == AnalogUnits.AMPS_4_20) {
                ioButtons.get(index).setStyle(analogAmpsStyle);
            } else {
                ioButtons.get(index).setStyle(analogStyle);
            }
            int digitalValue = ladderData.analogOutputs.getValue(index);
            String valueString = String.format("%.02f", ArduinoCodeGen.toPhysical(false, index, digitalValue));
            ioButtons.get(index).setText(valueString + "\n(" + digitalValue + ")");
        } else {
            ioButtons.get(index).setStyle(ledOffStyle);
            ioButtons.get(index).setText("");
        }
    }

    /**
     * Only creates the widgets; buildIoWindow places them afterwards.
     */
    private void initControls() {
        initModeButtons();
        initSaveButton();
        initLabels();
        initSelectBoxes();
        initValueField();
        initCloseAndMapButtons();
    }

    /**
     * Each mode button gets its own style object because the click handlers change getStyle().up
     * in place; with a shared style, marking one button would mark both.
     */
    private void initModeButtons() {
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = uiFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        TextButton.TextButtonStyle textButtonStyle2 = new TextButton.TextButtonStyle();
        textButtonStyle2.font = uiFont;
        textButtonStyle2.fontColor = Color.b;
        textButtonStyle2.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle2.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        TextButton.TextButtonStyle textButtonStyle3 = new TextButton.TextButtonStyle();
        textButtonStyle3.font = uiFont;
        textButtonStyle3.fontColor = Color.b;
        textButtonStyle3.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle3.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        inputModeButton = new TextButton("INPUT", textButtonStyle);
        // Starts pressed because mode starts as INPUT.
        inputModeButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        inputModeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Must run before mode changes, because it unmarks the button of the mode that is
                // active now.
                resetModeButtonStyle();
                mode = IoMode.INPUT;
                inputModeButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                ioScrollPane.setTouchable(Touchable.enabled);
                showInputMode();
                // Needed after showInputMode so the first 12 inputs get the interrupt look where
                // routineEnabled calls for it.
                refreshAllButtonStyles();
                // Any selection made in the other mode is dropped, so SAVE cannot write an input
                // setting to an output index or the other way round.
                disableEditing();
            }
        });

        outputModeButton = new TextButton("OUTPUT", textButtonStyle2);
        outputModeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                resetModeButtonStyle();
                mode = IoMode.OUTPUT;
                outputModeButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
                ioScrollPane.setTouchable(Touchable.enabled);
                // showOutputMode already styles every output button, so no separate refresh
                // follows here.
                showOutputMode();
                disableEditing();
            }
        });


    }

    /**
     * SAVE writes the editor values for selectedIndex into ladderData, updates that button's face,
     * and then disableEditing clears the selection so the next SAVE needs a new pick.
     */
    private void initSaveButton() {
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = uiFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        saveButton = new TextButton("SAVE", textButtonStyle);
        saveButton.setTransform(true);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (selectedIndex != -1) {
                    // VOLTS_3 is the fallback units if rangeBox ever reports an index outside 0 to
                    // 3.
                    AnalogUnits units = AnalogUnits.VOLTS_3;
                    if (mode == IoMode.INPUT) {
                        // Index 0 of inputTypes is "Analog" and index 1 is "Digital".
                        if (inputTypeBox.getSelectedIndex() == 0) {
                            ladderData.inputs.setAnalog(selectedIndex, true);
                            ioButtons.get(selectedIndex).setStyle(analogStyle);
                            int raw = ladderData.analogInputs.getValue(selectedIndex);
                            int res = ladderData.analogInputs.getResolution(selectedIndex);
                            // Indexes follow the range list built in initSelectBoxes: 0 is "0 -
                            // 3.3V", 1 is "0 - 5V", 2 is "0 - 10V", 3 is "4 - 20mA".
                            switch (rangeBox.getSelectedIndex()) {
                                case 0:
                                    units = AnalogUnits.VOLTS_3;
                                    break;
                                case 1:
                                    units = AnalogUnits.VOLTS_5;
                                    break;
                                case 2:
                                    units = AnalogUnits.VOLTS_10;
                                    break;
                                case 3:
                                    units = AnalogUnits.AMPS_4_20;
                                    break;
                            }
                            ladderData.analogInputs.setUnits(selectedIndex, units);
                            // Empty text or text that is not a number keeps the stored resolution.
                            ladderData.analogInputs.setResolution(selectedIndex, parseResolution(valueField.getText().toString(), res));
                            // Scales raw by the full span of the chosen range; for 4-20 mA the
                            // span is 16 and 4 is added, so a raw value that scales to 0 reads 4
                            // and one that scales to the whole span reads 20.
                            float value = 0;
                            switch (ladderData.analogInputs.getUnits(selectedIndex)) {
                                case VOLTS_3:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 3.3f, res);
                                    break;
                                case VOLTS_5:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 5.0f, res);
                                    break;
                                case VOLTS_10:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 10.0f, res);
                                    break;
                                case AMPS_4_20:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 16.0f, res) + 4;
                                    break;
                            }
                            String valueString = String.format("%.02f", value);
                            // Replaces the "SELECTED" text with the value and the raw count, in
                            // the same form updateInputButton uses.
                            ioButtons.get(selectedIndex).setText(valueString + "\n(" + raw + ")");
                        } else {
                            // Digital input: componentTypeBox index 0 is "Push-Button" and 1 is
                            // "Switch".
                            ladderData.inputs.setAnalog(selectedIndex, false);
                            if (componentTypeBox.getSelectedIndex() == 0) {
                                ladderData.inputs.setType(selectedIndex, InputType.BUTTON);
                                // Only the first 12 inputs can show the interrupt look. Input i is
                                // checked in routineEnabled at i + 17, so input 0 uses slot 17
                                // and input 11 uses slot 28.
                                if (selectedIndex >= 12 || !routineEnabled.get(selectedIndex + 17)) {
                                    ioButtons.get(selectedIndex).setStyle(buttonOffStyle);
                                } else {
                                    ioButtons.get(selectedIndex).setStyle(buttonOffIntStyle);
                                }
                            } else {
                                ladderData.inputs.setType(selectedIndex, InputType.SWITCH);
                                if (selectedIndex >= 12 || !routineEnabled.get(selectedIndex + 17)) {
                                    ioButtons.get(selectedIndex).setStyle(switchOffStyle);
                                } else {
                                    ioButtons.get(selectedIndex).setStyle(switchOffIntStyle);
                                }
                            }
                            // Digital buttons show only their image, so the "SELECTED" text is
                            // cleared.
                            ioButtons.get(selectedIndex).setText("");
                        }
                    } else {
                        // outputTypes order is 0 "Analog", 1 "Digital", 2 "Servo motor". Case 2
                        // has no break and falls into default, so a servo is stored as an analog
                        // output with the servo flag set, and any other index is also treated as
                        // analog.
                        boolean analog = false;
                        switch (inputTypeBox.getSelectedIndex()) {
                            case 0:
                                ioButtons.get(selectedIndex).setStyle(analogStyle);
                                ladderData.analogOutputs.setServo(selectedIndex, false);
                                analog = true;
                                break;
                            case 1:
                                // Digital output: the analog and servo flags are both cleared and
                                // the button returns to the LED face.
                                ladderData.outputs.setAnalog(selectedIndex, false);
                                ioButtons.get(selectedIndex).setStyle(ledOffStyle);
                                ioButtons.get(selectedIndex).setText("");
                                ladderData.analogOutputs.setServo(selectedIndex, false);
                                break;
                            case 2:
                                ioButtons.get(selectedIndex).setStyle(analogStyle);
                                ladderData.analogOutputs.setServo(selectedIndex, true);
                            default:
                                analog = true;
                                break;
                        }
                        // Shared by plain analog and servo outputs: same units mapping, resolution
                        // parse and value display as the input branch, but against analogOutputs.
                        if (analog) {
                            ladderData.outputs.setAnalog(selectedIndex, true);
                            int raw = ladderData.analogOutputs.getValue(selectedIndex);
                            int res = ladderData.analogOutputs.getResolution(selectedIndex);
                            switch (rangeBox.getSelectedIndex()) {
                                case 0:
                                    units = AnalogUnits.VOLTS_3;
                                    break;
                                case 1:
                                    units = AnalogUnits.VOLTS_5;
                                    break;
                                case 2:
                                    units = AnalogUnits.VOLTS_10;
                                    break;
                                case 3:
                                    units = AnalogUnits.AMPS_4_20;
                                    break;
                            }
                            ladderData.analogOutputs.setUnits(selectedIndex, units);
                            ladderData.analogOutputs.setResolution(selectedIndex, parseResolution(valueField.getText().toString(), res));
                            float value = 0;
                            switch (ladderData.analogOutputs.getUnits(selectedIndex)) {
                                case VOLTS_3:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 3.3f, res);
                                    break;
                                case VOLTS_5:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 5.0f, res);
                                    break;
                                case VOLTS_10:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 10.0f, res);
                                    break;
                                case AMPS_4_20:
                                    value = ArduinoCodeGen.scaleClampedRaw(raw, 16.0f, res) + 4;
                                    break;
                            }
                            String valueString = String.format("%.02f", value);
                            ioButtons.get(selectedIndex).setText(valueString + "\n(" + raw + ")");
                        }
                    }

                    // Also runs after a digital save, so every completed SAVE leaves nothing
                    // selected.
                    disableEditing();
                }
            }
        });
    }

    /**
     * The texts of inputTypeLabel and inputLabel are rewritten by showInputMode and
     * showOutputMode; these are the input-mode starting texts.
     */
    private void initLabels() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = uiFont;
        componentTypeLabel = new Label("Component type:", labelStyle);
        inputTypeLabel = new Label("Input type:", labelStyle);
        resolutionLabel = new Label("Resolution:", labelStyle);
        inputLabel = new Label("Input:", labelStyle);
    }

    /**
     * The order of items in these lists is what the numeric indexes in SAVE and in the strip's
     * click handler refer to, so reordering an entry here changes what each index means there.
     */
    private void initSelectBoxes() {
        List.ListStyle textFieldListStyle = new List.ListStyle();
        textFieldListStyle.font = uiFont;
        textFieldListStyle.fontColorSelected = Color.b;
        textFieldListStyle.fontColorUnselected = Color.e;
        textFieldListStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));

        Array<String> types = new Array<String>();
        types.addAll("Push-Button", "Switch");
        inputTypes = new Array<String>();
        inputTypes.addAll("Analog", "Digital");
        outputTypes = new Array<String>();
        outputTypes.addAll("Analog", "Digital", "Servo motor");
        Array<String> range = new Array<String>();
        range.addAll("0 - 3.3V", "0 - 5V", "0 - 10V", "4 - 20mA");

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        scrollPaneStyle.vScroll = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/scroll_horizontal.png"))));
        scrollPaneStyle.vScrollKnob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/knob_scroll.png"))));

        SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle();
        selectBoxStyle.listStyle = textFieldListStyle;
        selectBoxStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        selectBoxStyle.scrollStyle = scrollPaneStyle;
        selectBoxStyle.font = uiFont;
        selectBoxStyle.fontColor.a(Color.z);

        // All three boxes start untouchable with Switch, Digital and 0 - 3.3V chosen; only a
        // channel pick through enableEditing lets the user change them.
        componentTypeBox = new SelectBox<String>(selectBoxStyle);
        componentTypeBox.setItems(types);
        componentTypeBox.setAlignment(Align.center);
        componentTypeBox.pack();
        componentTypeBox.setSelectedIndex(1);
        componentTypeBox.setTouchable(Touchable.disabled);

        inputTypeBox = new SelectBox<String>(selectBoxStyle);
        inputTypeBox.setItems(inputTypes);
        inputTypeBox.setAlignment(Align.center);
        inputTypeBox.pack();
        inputTypeBox.setSelectedIndex(1);
        inputTypeBox.setTouchable(Touchable.disabled);

        rangeBox = new SelectBox<String>(selectBoxStyle);
        rangeBox.setItems(range);
        rangeBox.setAlignment(Align.center);
        rangeBox.pack();
        rangeBox.setSelectedIndex(0);
        rangeBox.setTouchable(Touchable.disabled);


    }

    /**
     * The field starts with "10", is untouchable until a channel is picked, and has no character
     * filter of its own, so SAVE's parseResolution handles non-numeric text.
     */
    private void initValueField() {
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = uiFont;
        textFieldStyle.fontColor = Color.b;
        textFieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        textFieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        valueField = new TextField("10", textFieldStyle);
        valueField.setAlignment(Align.center);
        valueField.setTouchable(Touchable.disabled);
        valueField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // On Android a click opens the popup with the current text instead of editing the
                // field in place.
                if (isAndroid) {
                    openInputPopup(valueField.getText().toString());
                }
            }
        });
    }

    /**
     * Restyles every input button from ladderData without touching its text. Non-analog inputs 0
     * to 11 use the Int style when routineEnabled is set at index + 17, for example input 3 checks
     * slot 20; inputs from 12 up always use the plain style.
     */
    private void refreshAllButtonStyles() {
        for (int i = 0; i < gridWidth; i++) {
            if (ladderData.inputs.isAnalog(i)) {
                if (ladderData.analogInputs.getUnits(i) == AnalogUnits.AMPS_4_20) {
                    ioButtons.get(i).setStyle(analogAmpsStyle);
                } else {
                    ioButtons.get(i).setStyle(analogStyle);
                }
            } else {
                if (ladderData.inputs.getType(i) == InputType.SWITCH) {
                    if (i >= 12 || !routineEnabled.get(i + 17)) {
                        ioButtons.get(i).setStyle(switchOffStyle);
                    } else {
                        ioButtons.get(i).setStyle(switchOffIntStyle);
                    }
                } else {
                    if (i >= 12 || !routineEnabled.get(i + 17)) {
                        ioButtons.get(i).setStyle(buttonOffStyle);
                    } else {
                        ioButtons.get(i).setStyle(buttonOffIntStyle);
                    }
                }
            }
        }
    }

    /**
     * Stacks five rows in mainWindow: the close button, the two mode buttons, the scrolling strip
     * of channel buttons over their address labels, the settings form, and the map and SAVE
     * buttons. The strip gets gridWidth buttons, styled the same way refreshAllButtonStyles does.
     */
    private void buildIoWindow() {

        Table topRowTable = new Table();
        Table ioModeTable = new Table();
        Table ioScrollTable = new Table();
        Table ioSetupTable = new Table();
        Table bottomRowTable = new Table();

        topRowTable.center();
        topRowTable.add(closeButton).expand().right().pad(0, 0, 0, 16);
        topRowTable.pack();

        ioModeTable.center();
        ioModeTable.add(inputModeButton).pad(10, 70, 10, 70);
        ioModeTable.add(outputModeButton).pad(10, 70, 10, 70);
        ioModeTable.pack();

        ioSetupTable.center();
        ioSetupTable.add(componentTypeLabel).pad(20, 100, 20, 10).right();
        ioSetupTable.add(componentTypeBox).pad(20, 10, 20, 100).width(250);
        ioSetupTable.row();
        ioSetupTable.add(inputTypeLabel).pad(20, 100, 20, 10).right();
        ioSetupTable.add(inputTypeBox).pad(20, 10, 20, 100).width(250);
        ioSetupTable.row();
        ioSetupTable.add(inputLabel).pad(20, 100, 20, 10).right();
        ioSetupTable.add(rangeBox).pad(20, 10, 20, 100).width(250);
        ioSetupTable.row();
        ioSetupTable.add(resolutionLabel).pad(20, 100, 20, 10).right();
        ioSetupTable.add(valueField).pad(20, 10, 20, 100).width(250);
        ioSetupTable.pack();

        bottomRowTable.center();
        bottomRowTable.add(ioMapButton).left().pad(20, 90, 25, 90);
        bottomRowTable.add(saveButton).right().pad(20, 500, 25, 84);
        bottomRowTable.pack();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.c;
        labelStyle.font = ioFont;

        ioButtons = new Array<TextButton>();
        ioLabels = new Array<Label>();

        for (int i = 0; i < gridWidth; i++) {
            // Each button starts with switchOffStyle, which the checks just below replace.
            ioButtons.add(new TextButton("", switchOffStyle));
            ioScrollTable.add(ioButtons.get(i)).expand().padRight(18);
            if (ladderData.inputs.isAnalog(i)) {
                if (ladderData.analogInputs.getUnits(i) == AnalogUnits.AMPS_4_20) {
                    ioButtons.get(i).setStyle(analogAmpsStyle);
                } else {
                    ioButtons.get(i).setStyle(analogStyle);
                }
            } else {
                if (ladderData.inputs.getType(i) == InputType.SWITCH) {
                    if (i >= 12 || !routineEnabled.get(i + 17)) {
                        ioButtons.get(i).setStyle(switchOffStyle);
                    } else {
                        ioButtons.get(i).setStyle(switchOffIntStyle);
                    }
                } else {
                    if (i >= 12 || !routineEnabled.get(i + 17)) {
                        ioButtons.get(i).setStyle(buttonOffStyle);
                    } else {
                        ioButtons.get(i).setStyle(buttonOffIntStyle);
                    }
                }
            }

        }
        // Ends the row of buttons so the address labels form a second row under them.
        ioScrollTable.row();

        for (int i = 0; i < gridWidth; i++) {
            ioLabels.add(new Label("I:0." + i, labelStyle));
            ioScrollTable.add(ioLabels.get(i)).expand().padRight(18).padBottom(60);
            // Channels 0 to 15 are labelled "I:0.n" and later ones restart at 0 under "I:1.", so
            // index 18 shows "I:1.2".
            if (i < 16) {
                ioLabels.get(i).setText("I:0." + i);
            } else {
                ioLabels.get(i).setText("I:1." + (i - 16));
            }
        }

        ioScrollTable.setTransform(true);

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/tfSelectionHor.png"))));
        scrollPaneStyle.hScroll = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/scroll_horizontalHor.png"))));
        scrollPaneStyle.hScrollKnob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/knob_scrollHor.png"))));

        ioScrollPane = new ScrollPane(ioScrollTable, scrollPaneStyle);
        ioScrollPane.setTransform(true);


        ioScrollPane.pack();
        // Flick scrolling is off, so a drag on the strip is not taken as scrolling the content.
        ioScrollPane.setFlickScroll(false);
        ioScrollPane.setFadeScrollBars(false);
        ioScrollPane.setTouchable(Touchable.enabled);
        ioScrollPane.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // x is relative to the visible pane, so adding getScrollX gives the position in
                // the whole strip. Each slot is 103 units wide, which equals the 18 units of
                // padRight plus an 85-unit hit zone. With offset 250, slot 2 spans 206 to 291 and
                // is found; with offset 300 slot 2 ends at 291 and slot 3 starts at 309, so the
                // click lands in a gap and nothing changes.
                int numIo = ioButtons.size;
                int offset = (int) (ioScrollPane.getScrollX() + x);
                int foundIndex = -1;
                for (int i = 0; i < numIo; i++) {
                    int numLow = i * 103;
                    if (offset > numLow) {
                        numLow += 85;
                        if (offset < numLow) {
                            foundIndex = i;
                        }
                    }
                }
                if (foundIndex != -1) {
                    // The previous pick gets its normal face back before the new one is marked,
                    // using the current mode's update method.
                    if (selectedIndex != -1) {
                        if (mode == IoMode.INPUT) {
                            updateInputButton(selectedIndex);
                        } else {
                            updateOutputButton(selectedIndex);
                        }
                    }
                    selectedIndex = foundIndex;
                    ioButtons.get(selectedIndex).setStyle(selectedStyle);
                    ioButtons.get(selectedIndex).setText("SELECTED");
                    if (mode == IoMode.INPUT) {
                        if (ladderData.inputs.isAnalog(selectedIndex)) {
                            inputTypeBox.setSelectedIndex(0);
                        } else {
                            inputTypeBox.setSelectedIndex(1);
                        }
                        if (ladderData.inputs.getType(selectedIndex) == InputType.SWITCH) {
                            componentTypeBox.setSelectedIndex(1);
                        } else {
                            componentTypeBox.setSelectedIndex(0);
                        }
                        // Both analog and digital inputs load their stored resolution and units,
                        // so the form shows them even if the user then chooses Digital.
                        valueField.setText(String.valueOf(ladderData.analogInputs.getResolution(selectedIndex)));
                        // The inverse of the units mapping in SAVE, so rangeBox shows the index
                        // that SAVE would turn back into the same units.
                        switch (ladderData.analogInputs.getUnits(selectedIndex)) {
                            case VOLTS_3:
                                rangeBox.setSelectedIndex(0);
                                break;
                            case VOLTS_5:
                                rangeBox.setSelectedIndex(1);
                                break;
                            case VOLTS_10:
                                rangeBox.setSelectedIndex(2);
                                break;
                            case AMPS_4_20:
                                rangeBox.setSelectedIndex(3);
                                break;
                        }
                    } else {
                        // OUTPUT
                        if (ladderData.outputs.isAnalog(selectedIndex)) {
                            if (ladderData.analogOutputs.isServo(selectedIndex)) {
                                inputTypeBox.setSelectedIndex(2);
                            } else {
                                inputTypeBox.setSelectedIndex(0);
                            }
                        } else {
                            inputTypeBox.setSelectedIndex(1);
                        }

                        valueField.setText(String.valueOf(ladderData.analogOutputs.getResolution(selectedIndex)));
                        switch (ladderData.analogOutputs.getUnits(selectedIndex)) {
                            case VOLTS_3:
                                rangeBox.setSelectedIndex(0);
                                break;
                            case VOLTS_5:
                                rangeBox.setSelectedIndex(1);
                                break;
                            case VOLTS_10:
                                rangeBox.setSelectedIndex(2);
                                break;
                            case AMPS_4_20:
                                rangeBox.setSelectedIndex(3);
                                break;
                        }
                    }

                    // Editing is only possible while a channel is selected; SAVE and both mode
                    // buttons turn it off again.
                    enableEditing();
                }
            }
        });


        // Wrapping the pane lets mainWindow fix the visible strip at 812 units wide, while the
        // channels beyond it are reached by horizontal scrolling.
        scrollTable = new Table();
        scrollTable.setTransform(true);
        scrollTable.add(ioScrollPane).fill().expandX();

        mainWindow = new Window("I/O MANAGER", windowStyle);
        mainWindow.setMovable(false);
        // The large top padding on the title table moves the title text down in the window.
        mainWindow.getTitleTable().padLeft(40).padTop(128);
        mainWindow.center();

        // 这里用 expandX().right() 可以让右侧按钮靠到内容区右边
        mainWindow.add(topRowTable).expandX().right().padTop(24);
        mainWindow.row();
        mainWindow.add(ioModeTable).padTop(24);
        mainWindow.row();
        mainWindow.add(scrollTable).padTop(30).padBottom(30).padLeft(20).padRight(20).width(812f);
        mainWindow.row();
        mainWindow.add(ioSetupTable);
        mainWindow.row();

        // 底部右下 SAVE，同样 expandX().right() 要靠右
        mainWindow.add(bottomRowTable).expandX().right().padTop(25);

        mainWindow.pack();
    }

    /**
     * Builds the resolution popup: a prompt, a digit-only text field and an OK button in one row.
     * Enter typed in the field, the OK button, and Enter seen by keyDown while inputActive is set
     * all lead to confirmInput.
     */
    private void buildInputPopup() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = uiFont;
        inputPromptLabel = new Label("Resolution: ", labelStyle);

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = uiFont;
        textFieldStyle.fontColor = Color.b;
        textFieldStyle.selection = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        textFieldStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        inputField = new TextField("", textFieldStyle);
        inputField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                if (c == '\n') {
                    confirmInput();
                }
            }
        });
        inputField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Accepts only the characters 0 to 9, so the popup cannot type a sign, a decimal
                // point or letters.
                return Character.toString(c).matches("[0-9]");
            }
        });

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = uiFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        inputOkButton = new TextButton("OK", textButtonStyle);
        inputOkButton.setTransform(true);
        inputOkButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmInput();
            }
        });

        inputTable = new Table();
        inputTable.clear();
        inputTable.center();
        inputTable.add(inputPromptLabel).padTop(30).padBottom(30).padLeft(5);
        inputTable.add(inputField).padTop(30).padBottom(30).padRight(120).width(300);
        inputTable.add(inputOkButton).padTop(30).padBottom(30);
        inputTable.pack();

        Window.WindowStyle inputWindowStyle = new Window.WindowStyle();
        inputWindowStyle.titleFont = smallTitleFont;
        inputWindowStyle.titleFontColor = Color.s;
        inputWindowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/inputTextField/miniWindowBackground.png"))));

        inputWindow = new Window("", inputWindowStyle);
        // Fixed in the 1920x1080 viewport units shared by all the stages.
        inputWindow.setPosition(560, 710);
        inputWindow.setMovable(false);
        inputWindow.setTransform(true);
        inputWindow.center();
        inputWindow.add(inputTable).expandX();
        inputWindow.pack();

        popupStage.addActor(inputWindow);
    }

    /**
     * Only copies the text into valueField; ladderData changes on SAVE. An empty entry leaves
     * valueField empty, and SAVE then keeps the stored resolution.
     */
    private void confirmInput() {
        String value = inputField.getText().toString();
        valueField.setText(value);
        closeInputPopup();
    }

    /**
     * Hides the on-screen keyboard and gives input back to stage, undoing what openInputPopup set.
     */
    private void closeInputPopup() {
        inputActive = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
        Gdx.input.setInputProcessor(stage);
    }

    private void initCloseAndMapButtons() {
        Button.ButtonStyle ioCloseStyle = new Button.ButtonStyle();
        ioCloseStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton.png"))));
        ioCloseStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton_down.png"))));

        closeButton = new Button(ioCloseStyle);
        closeButton.setTransform(true);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unmarks the active mode button when the window closes; prepare marks it
                // again from the stored mode.
                resetModeButtonStyle();
                // This class only clears the flag and never reads it.
                counterRequested = false;
            }
        });

        Button.ButtonStyle ioMapStyle = new Button.ButtonStyle();
        ioMapStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/ioMapButton.png"))));
        ioMapStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/ioMapButtonPressed.png"))));

        ioMapButton = new Button(ioMapStyle);
        ioMapButton.setTransform(true);
        ioMapButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This class only sets the flag and never reads it or clears it.
                gridRequested = true;
            }
        });
    }

    /**
     * Restores the input texts and item list, resets inputTypeBox to "Digital", relabels every
     * channel with the "I:" prefix, and rebuilds each button face through updateInputButton.
     */
    private void showInputMode() {
        componentTypeLabel.setVisible(true);
        componentTypeBox.setVisible(true);
        inputTypeLabel.setText("Input type:");
        inputLabel.setText("Input:");
        inputTypeBox.clearItems();
        inputTypeBox.setItems(inputTypes);
        inputTypeBox.setSelectedIndex(1);
        for (int i = 0; i < gridWidth; i++) {
            if (i < 16) {
                ioLabels.get(i).setText("I:0." + i);
            } else {
                ioLabels.get(i).setText("I:1." + (i - 16));
            }
            updateInputButton(i);
        }
    }

    /**
     * Output counterpart of showInputMode: hides the component type row and labels channels
     * "O:0.n" or "O:1.n". It walks gridHeight indexes into ioButtons and ioLabels, which hold
     * gridWidth entries, so gridHeight must not be larger than gridWidth.
     */
    private void showOutputMode() {
        componentTypeLabel.setVisible(false);
        componentTypeBox.setVisible(false);
        inputTypeLabel.setText("Output type:");
        inputLabel.setText("Output:");
        inputTypeBox.clearItems();
        inputTypeBox.setItems(outputTypes);
        inputTypeBox.setSelectedIndex(1);
        for (int i = 0; i < gridHeight; i++) {
            if (i < 16) {
                ioLabels.get(i).setText("O:0." + i);
            } else {
                ioLabels.get(i).setText("O:1." + (i - 16));
            }
            updateOutputButton(i);
        }
    }

    /**
     * Swaps the current mode's button back to the plain image; callers run it before changing
     * mode, otherwise the wrong button would be unmarked.
     */
    private void resetModeButtonStyle() {
        switch (mode) {
            case INPUT:
                inputModeButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
                break;
            case OUTPUT:
                outputModeButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
                break;
        }
    }

    /**
     * Returns the parsed text or the fallback when parseInt throws: "12" gives 12, while "", "12a"
     * or a number too large for an int give the fallback. A signed text such as "-5" parses and is
     * returned as is.
     */
    private int parseResolution(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Clearing selectedIndex turns SAVE into a no-op; the selected button's face is not redrawn
     * here, so callers leave it in a finished state first.
     */
    private void disableEditing() {
        selectedIndex = -1;
        valueField.setTouchable(Touchable.disabled);
        componentTypeBox.setTouchable(Touchable.disabled);
        inputTypeBox.setTouchable(Touchable.disabled);
        rangeBox.setTouchable(Touchable.disabled);
    }

    private void enableEditing() {
        valueField.setTouchable(Touchable.enabled);
        componentTypeBox.setTouchable(Touchable.enabled);
        inputTypeBox.setTouchable(Touchable.enabled);
        rangeBox.setTouchable(Touchable.enabled);
    }

    /**
     * Routes input to stage only; popupStage takes over just while the popup is open.
     */
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Returns false in every case, so the key event is never consumed here.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (inputActive) {
            if (keycode == Input.Keys.ENTER) {
                confirmInput();
            }
        }
        return false;
    }

    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * Marks the stored mode's button as pressed, rebuilds labels and button faces for that mode,
     * and clears any selection. Only input mode also runs refreshAllButtonStyles, which adds the
     * interrupt styles.
     */
    public void prepare() {
        if (mode == IoMode.INPUT) {
            inputModeButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
            showInputMode();
            disableEditing();
            refreshAllButtonStyles();
        } else {
            outputModeButton.getStyle().up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
            showOutputMode();
            disableEditing();
        }
    }

    /**
     * The stages share the viewport object, so these calls update the same viewport repeatedly
     * with the same size.
     */
    public void resize(int width, int height) {
        this.viewport.update(width, height);
        stage.getViewport().update(width, height);
        secondaryStage.getViewport().update(width, height);
        popupStage.getViewport().update(width, height);
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    /**
     * Lets other code check whether the resolution popup currently owns the input.
     */
    public boolean isInputActive () {
        return inputActive;
    }
}
