/*
 * Runs the simulator's side bar of PLC inputs and outputs. Output rows show digital lamp states or
 * scaled analog values read from ladderData. Input rows let the user set switches, push buttons
 * and analog values, which are written back into ladderData. The widgets live in three Scene2D
 * stages that share one 1920x1080 fit viewport: outputs with the reset button, inputs, and an
 * analog slider panel. Each row is one index in a set of parallel arrays, with 16 channels per
 * data word. Each frame, step reads either the buttons or the slider, then calls pushInputs and
 * refreshOutputs; the shared flag inputButtonsActive picks which is read.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravavel.plcladdersimulator2.LadderSimulatorApp;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;

public class InterfaceBarScreen extends LandSpace implements Disposable {

    FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;

    /**
     * One button and one label per output row, both filled in buildUi; index i in every output
     * array refers to the same channel.
     */
    private Array<TextButton> outputButtons;
    private Array<Label> outputLabels;

    /**
     * Last digital value read for each output by refreshOutputs, used to pick the lamp style.
     */
    private Array<Boolean> outputStates;
    private Array<Boolean> outputLatched;
    /**
     * Raw count of each analog output as last read by refreshOutputs, starting at -1 before the
     * first read.
     */
    private Array<Integer> outputCodes;

    /**
     * Together with inputReleased, tracks the press, release and reset phases of an analog input
     * button in handleInputButtons.
     */
    private Array<Boolean> inputHeld;
    private Array<Boolean> inputReleased;
    private Array<TextButton> inputButtons;
    private Array<Label> inputLabels;

    /**
     * Logical value of each digital input; pushInputs copies it into the input file every
     * simulated frame.
     */
    private Array<Boolean> inputOn;
    /**
     * Edge flag so a press held over many frames is acted on once: a push button turns on once and
     * a switch toggles once per press.
     */
    private Array<Boolean> inputPressed;
    private Array<InputType> inputTypes;
    /**
     * Set by startSimulation from ladderData; analog inputs skip the digital bit path and are fed
     * from the slider instead.
     */
    private Array<Boolean> inputIsAnalog;
    /**
     * Per-input analog settings: raw code, slider reading in the channel's unit (mA for 4-20),
     * resolution in bits, slider range and slider step.
     */
    private Array<Integer> analogCounts;
    private Array<Float> analogVolts;
    private Array<Integer> analogBits;
    private Array<Float> analogMinVolts;
    private Array<Float> analogMaxVolts;
    private Array<Float> analogSteps;
    private Array<AnalogUnits> analogUnits;

    private Table outputPanel;
    private Table inputPanel;
    private Table analogPanel;

    private ScrollPane outputScroll;
    private ScrollPane inputScroll;
    private ScrollPane analogScroll;

    private TextButton.TextButtonStyle outputOnStyle;
    private TextButton.TextButtonStyle outputOffStyle;
    private TextButton.TextButtonStyle buttonOnStyle;
    private TextButton.TextButtonStyle buttonOffStyle;
    private TextButton.TextButtonStyle buttonOnIntStyle;
    private TextButton.TextButtonStyle buttonOffIntStyle;
    private TextButton.TextButtonStyle switchOnStyle;
    private TextButton.TextButtonStyle switchOffStyle;
    private TextButton.TextButtonStyle switchOnIntStyle;
    private TextButton.TextButtonStyle switchOffIntStyle;
    private TextButton.TextButtonStyle analogStyle;
    private TextButton.TextButtonStyle analogAltStyle;

    private Button resetButton;
    private BitmapFont font;
    private Slider analogSlider;

    private TextButton analogValueButton;
    private Image backButton;
    private Label valueLabel;
    private Label minLabel;
    private Label maxLabel;

    /**
     * Stays true outside simulation mode, so the labels are reloaded once each time simulation
     * mode is entered.
     */
    boolean needsInit = true;

    /**
     * Index of the analog input the slider currently edits, or -1 when none has been opened;
     * applyAnalogSlider does nothing at -1.
     */
    private int selectedAnalog = -1;

    /**
     * The same viewport backs all three stages, so they scale and letterbox together.
     */
    private Viewport viewport;

    public Stage outputStage, inputStage, analogStage;

    public InterfaceBarScreen() {
        // Every position and size set in this class is in this 1920x1080 virtual space.
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080, new com.badlogic.gdx.graphics.OrthographicCamera());
        outputStage = new Stage(viewport);
        inputStage = new Stage(viewport);
        analogStage = new Stage(viewport);
        // The font and styles must exist before buildUi, which reads them; the reset button needs
        // outputStage, which was just created.
        loadFont();
        loadStyles();
        createResetButton();
        buildUi();
    }

    @Override
    public void dispose() {
    }

    private void buildUi() {
        // The output column sits at x 1645 and spans 810 units of height from y 15.
        outputPanel = new Table();
        outputPanel.setTransform(true);
        outputPanel.setPosition(1645, 15);
        outputPanel.setWidth(90);
        outputPanel.setHeight(810);

        inputPanel = new Table();
        inputPanel.setTransform(true);
        inputPanel.setPosition(1755, 15);
        inputPanel.setWidth(145);
        inputPanel.setHeight(810);

        // The analog panel uses the same spot as the input panel, so the two columns cover each
        // other on screen.
        analogPanel = new Table();
        analogPanel.setTransform(true);
        analogPanel.setPosition(1755, 15);
        analogPanel.setWidth(90);
        analogPanel.setHeight(810);

        // Row labels use labelFont; the analog min and max labels use the 22-size font from
        // loadFont.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.c;
        labelStyle.font = labelFont;

        Label.LabelStyle analogLabelStyle = new Label.LabelStyle();
        analogLabelStyle.fontColor = Color.c;
        analogLabelStyle.font = font;

        // Output inner table
        Table outputInnerTable = new Table();
        outputButtons = new Array<>();
        outputLabels = new Array<>();
        outputStates = new Array<>();
        outputLatched = new Array<>();
        outputCodes = new Array<>();
        // Builds gridHeight output rows; each row is a button row followed by a label row padded
        // 18 units below.
        for (int i = 0; i < gridHeight; i++) {
            outputButtons.add(new TextButton("", outputOffStyle));
            outputInnerTable.add(outputButtons.get(i)).expand();
            outputInnerTable.row();
            outputLabels.add(new Label("", labelStyle));
            outputInnerTable.add(outputLabels.get(i)).expand().padBottom(18);
            outputInnerTable.row();
        }
        // initOutputState sizes the state arrays from outputLabels.size, so it must come after the
        // loop that fills the labels.
        initOutputState();
        updateOutputLabels();

        outputInnerTable.setTransform(true);

        ScrollPane.ScrollPaneStyle outputScrollStyle = new ScrollPane.ScrollPaneStyle();
        outputScrollStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/tfSelection.png"))));
        outputScrollStyle.vScroll = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/scroll_horizontal.png"))));
        outputScrollStyle.vScrollKnob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/knob_scroll.png"))));

        // Packing the pane sizes it to its content before the panel stretches it with fill and
        // expand.
        outputScroll = new ScrollPane(outputInnerTable, outputScrollStyle);
        outputScroll.setTransform(true);
        outputScroll.pack();
        outputPanel.add(outputScroll).fill().expand();
        outputStage.addActor(outputPanel);

        // Input inner table
        Table inputInnerTable = new Table();
        inputButtons = new Array<>();
        inputHeld = new Array<>();
        inputReleased = new Array<>();
        inputLabels = new Array<>();
        inputOn = new Array<>();
        inputPressed = new Array<>();
        inputTypes = new Array<>();
        inputIsAnalog = new Array<>();
        analogCounts = new Array<>();
        analogVolts = new Array<>();
        analogBits = new Array<>();
        analogMinVolts = new Array<>();
        analogMaxVolts = new Array<>();
        analogSteps = new Array<>();
        analogUnits = new Array<>();

        // Builds gridWidth input rows, laid out the same way as the output rows; every input
        // starts with the switch-off style.
        for (int i = 0; i < gridWidth; i++) {
            inputButtons.add(new TextButton("", switchOffStyle));
            inputInnerTable.add(inputButtons.get(i)).expand();
            inputInnerTable.row();
            inputLabels.add(new Label("", labelStyle));
            inputInnerTable.add(inputLabels.get(i)).expand().padBottom(18);
            inputInnerTable.row();
        }
        // The order matters. initInputState sizes the arrays, updateInputLabels sets the names,
        // and startSimulation reads those arrays, so it must run last.
        initInputState();
        updateInputLabels();
        startSimulation();

        inputInnerTable.setTransform(true);
        ScrollPane.ScrollPaneStyle inputScrollStyle = new ScrollPane.ScrollPaneStyle();
        inputScrollStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/tfSelection.png"))));
        inputScrollStyle.vScroll = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/scroll_horizontalB.png"))));
        inputScrollStyle.vScrollKnob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/knob_scrollB.png"))));

        inputScroll = new ScrollPane(inputInnerTable, inputScrollStyle);
        inputScroll.setTransform(true);
        inputScroll.pack();
        // With flick scrolling off, dragging over the pane does not scroll it, so presses reach
        // the buttons; with fading off, the bars stay visible.
        inputScroll.setFlickScroll(false);
        inputScroll.setFadeScrollBars(false);
        inputPanel.add(inputScroll).fill().expand();
        inputStage.addActor(inputPanel);

        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        sliderStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/backSlider.png"))));
        sliderStyle.knob = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/knobSlider.png"))));
        // Vertical slider with a 0 to 5 range and step 1 as a starting value; handleInputButtons
        // replaces the range, step and value when an analog input is opened.
        analogSlider = new Slider(0, 5, 1, true, sliderStyle);

        analogValueButton = new TextButton("0.0V", analogStyle);

        TextButton.TextButtonStyle returnButtonStyle = new TextButton.TextButtonStyle();
        returnButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOff.png")))));
        returnButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOn.png")))));
        returnButtonStyle.font = labelFont;
        returnButtonStyle.fontColor = Color.c;
        backButton = new Image(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/backButton.png")))));
        // Tapping the back image ends slider editing and returns the bar to normal button
        // handling.
        backButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true from touchDown is what makes Scene2D deliver the matching touchUp
                // to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Releasing the back button hands control back to handleInputButtons. While
                // inputButtonsActive is false, step feeds the slider into the PLC instead.
                inputButtonsActive = true;
                inputRefreshPending = true;
            }
        });

        // Shows a placeholder until handleInputButtons copies the tag of the selected analog input
        // into it.
        valueLabel = new Label("I.0", labelStyle);
        minLabel = new Label("min", analogLabelStyle);
        maxLabel = new Label("max", analogLabelStyle);
        // Top to bottom the slider column holds value, name, max label, slider, min label and back
        // button, so the max label sits at the top end of the vertical slider.
        Table sliderInnerTable = new Table();

        sliderInnerTable.add(analogValueButton).expand();
        sliderInnerTable.row();
        sliderInnerTable.add(valueLabel).expand().padBottom(18);
        sliderInnerTable.row();
        sliderInnerTable.add(maxLabel).expand().padTop(18).padBottom(18);
        sliderInnerTable.row();
        sliderInnerTable.add(analogSlider).expand().height(492);
        sliderInnerTable.row();
        sliderInnerTable.add(minLabel).expand().padTop(18).padBottom(18);
        sliderInnerTable.row();
        sliderInnerTable.add(backButton).expand().padBottom(18);
        sliderInnerTable.setTransform(true);

        // The analog pane reuses the output pane's background and scroll bar look.
        analogScroll = new ScrollPane(sliderInnerTable, outputScrollStyle);
        analogScroll.setTransform(true);
        analogScroll.pack();
        analogPanel.add(analogScroll).fill().expand();
        analogStage.addActor(analogPanel);
    }

    /**
     * Resets every per-input array and refills it with one default per input row: a digital switch
     * that is off and released, with a 0-5 V analog range, step 1 and a zero count.
     */
    private void initInputState() {
        inputOn.clear();
        inputPressed.clear();
        inputHeld.clear();
        inputIsAnalog.clear();
        inputTypes.clear();
        analogCounts.clear();
        inputReleased.clear();
        analogVolts.clear();
        analogBits.clear();
        analogMinVolts.clear();
        analogMaxVolts.clear();
        analogSteps.clear();
        analogUnits.clear();

        // The row count comes from inputLabels, so the labels must already be built; with no rows,
        // all arrays are left empty.
        int rowCount = inputLabels.size;
        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                inputHeld.add(false);
                inputReleased.add(false);
                inputOn.add(false);
                inputPressed.add(false);
                inputIsAnalog.add(false);
                inputTypes.add(InputType.SWITCH);
                analogCounts.add(0);
                analogVolts.add(0f);
                analogBits.add(0);
                analogMinVolts.add(0f);
                analogMaxVolts.add(5f);
                analogSteps.add(1f);
                analogUnits.add(AnalogUnits.VOLTS_5);
            }
        }
    }

    /**
     * Gives each output row a false state and a -1 analog code, sized from outputLabels.
     */
    private void initOutputState() {
        outputStates.clear();
        outputLatched.clear();
        outputCodes.clear();

        int rowCount = outputLabels.size;
        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                outputStates.add(false);
                outputLatched.add(false);
                outputCodes.add(-1);
            }
        }
    }

    /**
     * Labels each output row with its tag name when one is assigned, else with its address.
     */
    private void updateOutputLabels() {
        // Reloads the tag tables first, because outputBits and outputIndexes are read right after.
        ladderData.loadOutputTags();
        int rowCount = outputLabels.size;
        String text;
        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                if (ladderData.outputBits.get(i)) {
                    text = ladderData.getTagName(ladderData.outputIndexes.get(i));
                    outputLabels.get(i).setText(text);
                } else {
                    // Index 5 gives "O:0.5" and index 18 gives "O:1.2"; every index from 16 up
                    // uses file 1.
                    if (i < 16) text = "O:0." + i;
                    else text = "O:1." + (i - 16);
                    outputLabels.get(i).setText(text);
                }
            }
        }
    }

    /**
     * Same as updateOutputLabels but for inputs, with an "I:" prefix and the input tag tables.
     */
    private void updateInputLabels() {
        ladderData.loadInputTags();
        int rowCount = inputLabels.size;
        String text;
        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                if (ladderData.inputBits.get(i)) {
                    text = ladderData.getTagName(ladderData.inputIndexes.get(i));
                    inputLabels.get(i).setText(text);
                } else {
                    if (i < 16) text = "I:0." + i;
                    else text = "I:1." + (i - 16);
                    inputLabels.get(i).setText(text);
                }
            }
        }
    }

    /**
     * Writes the on or off state of each digital input into the input file, one bit per row.
     */
    private void pushInputs() {
        // Each input file holds 16 bits
        int buttonIndex = 0, index = 0, count = inputButtons.size;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Maps the flat row index to a word and a bit: row 20 gives word 1, bit 4, and row
                // 35 gives word 2, bit 3.
                if (i < 16) {
                    buttonIndex = 0;
                    index = i;
                } else if (i >= 16 && i < 32) {
                    buttonIndex = 1;
                    index = i - 16;
                } else if (i >= 32) {
                    buttonIndex = 2;
                    index = i - 32;
                }
                // Analog rows are skipped: their value goes in as a word in applyAnalogSlider, and
                // startSimulation clears their bit.
                if (!inputIsAnalog.get(i)) {
                    ladderData.setBit(TypeFile.INPUT, buttonIndex, index, inputOn.get(i));
                }
            }
        }
    }

    /**
     * Walks the output words 16 bits at a time, keeping a flat row counter, and redraws each
     * output row from ladderData.
     */
    private void refreshOutputs() {
        // groupCount is the number of output words; with none, nothing is redrawn.
        int buttonIndex = 0, index = 0, groupCount = ladderData.outputs.words.size, outputCount = outputButtons.size;
        float volts = 0;
        boolean voltage;
        if (groupCount > 0) {
            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < 16; j++) {
                    // Rows past the last output button are skipped, but the counter still advances
                    // to keep the word and bit in step.
                    if (buttonIndex < outputCount) {
                        // An analog output shows its scaled value and raw count; a digital one
                        // shows a lamp.
                        if (ladderData.outputs.isAnalog(buttonIndex)) {
                            voltage = true;
                            index = ladderData.analogOutputs.getValue(buttonIndex);
                            outputCodes.set(buttonIndex, index);
                            int bitCount = ladderData.analogOutputs.getResolution(buttonIndex);
                            AnalogUnits units = ladderData.analogOutputs.getUnits(buttonIndex);
                            // The unit picks the full scale passed to scaleClampedRaw: 3.3, 5 or
                            // 10 for voltage, and a 16 span for 4-20 mA.
                            switch (units) {
                                case VOLTS_3:
                                    volts = ArduinoCodeGen.scaleClampedRaw(index, 3.3f, bitCount);
                                    break;
                                case VOLTS_5:
                                    volts = ArduinoCodeGen.scaleClampedRaw(index, 5f, bitCount);
                                    break;
                                case VOLTS_10:
                                    volts = ArduinoCodeGen.scaleClampedRaw(index, 10f, bitCount);
                                    break;
                                case AMPS_4_20:
                                    // The 4-20 case adds the 4 offset to the count scaled over a
                                    // 16 span and switches to the alternate style.
                                    volts = 4 + ArduinoCodeGen.scaleClampedRaw(index, 16f, bitCount);
                                    voltage = false;
                                    break;
                            }
                            if (voltage) {
                                outputButtons.get(buttonIndex).setStyle(analogStyle);
                            } else {
                                outputButtons.get(buttonIndex).setStyle(analogAltStyle);
                            }
                            // Two decimals with the raw count on a second line, using the default
                            // locale.
                            String string = String.format("%.02f", volts);
                            outputButtons.get(buttonIndex).setText(string + "\n(" + index + ")");
                        } else {
                            // The digital state is read by word i and bit j, which matches the
                            // flat row index buttonIndex.
                            outputStates.set(buttonIndex, ladderData.getBit(TypeFile.OUTPUT, i, j));
                            outputButtons.get(buttonIndex).setText("");
                            if (outputStates.get(buttonIndex)) {
                                outputButtons.get(buttonIndex).setStyle(outputOnStyle);
                            } else {
                                outputButtons.get(buttonIndex).setStyle(outputOffStyle);
                            }
                        }
                    }
                    buttonIndex++;
                }
            }
        }
    }

    /**
     * Turns the slider position of the selected analog input into a raw code, stores both values,
     * shows them, and writes the code into the analog input file.
     */
    private void applyAnalogSlider() {
        if (selectedAnalog != -1) {
            float value = analogSlider.getValue();
            int code;
            // A minimum of 0 marks a voltage range, scaled against its maximum; any other minimum
            // is treated as 4-20 mA.
            if (analogMinVolts.get(selectedAnalog) == 0) {
                code = ArduinoCodeGen.toRawValue(value, analogMaxVolts.get(selectedAnalog), analogBits.get(selectedAnalog));
                analogValueButton.setStyle(analogStyle);
            } else {
                // The 4 offset is removed and the rest is scaled over the 16 span, so 12 mA
                // becomes 8, which is half the span.
                code = ArduinoCodeGen.toRawValue(value - 4, 16, analogBits.get(selectedAnalog));
                analogValueButton.setStyle(analogAltStyle);
            }
            analogVolts.set(selectedAnalog, value);
            analogCounts.set(selectedAnalog, code);
            String string = String.format("%.02f", value);
            analogValueButton.setText(string + "\n(" + code + ")");
            // The input row shows the same text as the slider's value button.
            inputButtons.get(selectedAnalog).setText(analogValueButton.getText().toString());
            // The code is written into the analog input file at the channel's index, position 0.
            ladderData.setWord(TypeFile.A_INPUT, selectedAnalog, 0, code);
        }
    }

    /**
     * Clears every press, toggle and analog value, then calls startSimulation so each row's style
     * and text match the cleared state.
     */
    private void resetState() {
        // Clear input and analog values
        int count = inputHeld.size;
        for (int i = 0; i < count; i++) {
            inputHeld.set(i, false);
        }
        count = inputReleased.size;
        for (int i = 0; i < count; i++) {
            inputReleased.set(i, false);
        }
        count = inputOn.size;
        for (int i = 0; i < count; i++) {
            inputOn.set(i, false);
        }
        count = inputPressed.size;
        for (int i = 0; i < count; i++) {
            inputPressed.set(i, false);
        }

        // Analog settings such as units, ranges and steps are kept; only the current values go
        // back to zero.
        count = analogCounts.size;
        for (int i = 0; i < count; i++) {
            analogCounts.set(i, 0);
        }
        count = analogVolts.size;
        for (int i = 0; i < count; i++) {
            analogVolts.set(i, 0f);
        }

        // Because inputOn is now false everywhere, startSimulation draws every switch as off and
        // every analog row as 0.00 with a count of 0.
        startSimulation();
    }

    /**
     * Places the reset button at the top right of the output stage.
     */
    private void createResetButton() {
        Button.ButtonStyle resetButtonStyle = new Button.ButtonStyle();
        resetButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/resetButtonUp.png"))));
        resetButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/resetButtonDown.png"))));

        resetButton = new Button(resetButtonStyle);
        resetButton.setPosition(1780, 970);
        resetButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click only raises the shared resetRequested flag; this class does not act on
                // it.
                resetRequested = true;
            }
        });
        outputStage.addActor(resetButton);
    }

    /**
     * Each visual state has its own style with only an up drawable, so a state change means
     * swapping the whole style on the button.
     */
    private void loadStyles() {
        TextureRegionDrawable outputOff = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/ledOff.png"))));
        TextureRegionDrawable outputOn = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/ledOn.png"))));
        TextureRegionDrawable buttonOff = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/buttonOff.png"))));
        TextureRegionDrawable buttonOn = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/buttonOn.png"))));
        TextureRegionDrawable buttonOffInt = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/buttonOffInt.png"))));
        TextureRegionDrawable buttonOnInt = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/buttonOnInt.png"))));
        TextureRegionDrawable switchOff = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOff.png"))));
        TextureRegionDrawable switchOn = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOn.png"))));
        TextureRegionDrawable switchOffInt = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOffInt.png"))));
        TextureRegionDrawable switchOnInt = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/switchOnInt.png"))));

        outputOffStyle = new TextButton.TextButtonStyle();
        outputOffStyle.up = outputOff;
        outputOffStyle.fontColor = Color.b;
        outputOffStyle.font = labelFont;

        outputOnStyle = new TextButton.TextButtonStyle();
        outputOnStyle.up = outputOn;
        outputOnStyle.fontColor = Color.b;
        outputOnStyle.font = labelFont;

        buttonOffStyle = new TextButton.TextButtonStyle();
        buttonOffStyle.up = buttonOff;
        buttonOffStyle.fontColor = Color.b;
        buttonOffStyle.font = labelFont;

        buttonOnStyle = new TextButton.TextButtonStyle();
        buttonOnStyle.up = buttonOn;
        buttonOnStyle.fontColor = Color.b;
        buttonOnStyle.font = labelFont;

        buttonOnIntStyle = new TextButton.TextButtonStyle();
        buttonOnIntStyle.up = buttonOnInt;
        buttonOnIntStyle.fontColor = Color.b;
        buttonOnIntStyle.font = labelFont;

        buttonOffIntStyle = new TextButton.TextButtonStyle();
        buttonOffIntStyle.up = buttonOffInt;
        buttonOffIntStyle.fontColor = Color.b;
        buttonOffIntStyle.font = labelFont;

        switchOffStyle = new TextButton.TextButtonStyle();
        switchOffStyle.up = switchOff;
        switchOffStyle.fontColor = Color.b;
        switchOffStyle.font = labelFont;

        switchOnStyle = new TextButton.TextButtonStyle();
        switchOnStyle.up = switchOn;
        switchOnStyle.fontColor = Color.b;
        switchOnStyle.font = labelFont;

        switchOffIntStyle = new TextButton.TextButtonStyle();
        switchOffIntStyle.up = switchOffInt;
        switchOffIntStyle.fontColor = Color.b;
        switchOffIntStyle.font = labelFont;

        switchOnIntStyle = new TextButton.TextButtonStyle();
        switchOnIntStyle.up = switchOnInt;
        switchOnIntStyle.fontColor = Color.b;
        switchOnIntStyle.font = labelFont;

        // The two analog styles share a background and analogFont and differ only in font color:
        // analogStyle for voltage ranges, analogAltStyle for 4-20 mA.
        analogStyle = new TextButton.TextButtonStyle();
        analogStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/analogBackground.png"))));
        analogStyle.fontColor = Color.n;
        analogStyle.font = analogFont;

        analogAltStyle = new TextButton.TextButtonStyle();
        analogAltStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/analogBackground.png"))));
        analogAltStyle.fontColor = Color.l;
        analogAltStyle.font = analogFont;
    }

    /**
     * Builds the size-22 font from the shared calibriFont generator; it is used for the analog min
     * and max labels.
     */
    private void loadFont() {
        fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = 22;
        this.font = LadderSimulatorApp.calibriFont.generateFont(fontParameter);
    }

    /**
     * Walks the input words 16 at a time and sets each input row's kind, range, style and text
     * from ladderData, without changing the switch states held in inputOn.
     */
    public void startSimulation() {
        String string;
        int buttonIndex = 0, index = 0, groupCount = ladderData.inputs.words.size, inputCount = inputButtons.size;
        if (groupCount > 0) {
            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < 16; j++) {
                    if (buttonIndex < inputCount) {
                        // For an analog input, the resolution and units come from the analog input
                        // table, and the units set the slider step, range and style.
                        if (ladderData.inputs.isAnalog(buttonIndex)) {
                            inputIsAnalog.set(buttonIndex, true);
                            analogBits.set(buttonIndex, ladderData.analogInputs.getResolution(buttonIndex));
                            analogUnits.set(buttonIndex, ladderData.analogInputs.getUnits(buttonIndex));
                            switch (analogUnits.get(buttonIndex)) {
                                case VOLTS_3:
                                    inputButtons.get(buttonIndex).setStyle(analogStyle);
                                    // The step comes from rawFraction of the full scale and the
                                    // bit count, so the slider moves one raw code at a time.
                                    analogSteps.set(buttonIndex, ArduinoCodeGen.rawFraction(3.3f, analogBits.get(buttonIndex)));
                                    analogMinVolts.set(buttonIndex, 0f);
                                    analogMaxVolts.set(buttonIndex, 3.3f);
                                    break;
                                case VOLTS_5:
                                    inputButtons.get(buttonIndex).setStyle(analogStyle);
                                    analogSteps.set(buttonIndex, ArduinoCodeGen.rawFraction(5, analogBits.get(buttonIndex)));
                                    analogMinVolts.set(buttonIndex, 0f);
                                    analogMaxVolts.set(buttonIndex, 5f);
                                    break;
                                case VOLTS_10:
                                    inputButtons.get(buttonIndex).setStyle(analogStyle);
                                    analogSteps.set(buttonIndex, ArduinoCodeGen.rawFraction(10, analogBits.get(buttonIndex)));
                                    analogMinVolts.set(buttonIndex, 0f);
                                    analogMaxVolts.set(buttonIndex, 10f);
                                    break;
                                case AMPS_4_20:
                                    inputButtons.get(buttonIndex).setStyle(analogAltStyle);
                                    analogSteps.set(buttonIndex, ArduinoCodeGen.rawFraction(16, analogBits.get(buttonIndex)));
                                    // A 4-20 channel has the range 4 to 20, which is what
                                    // applyAnalogSlider checks, through the minimum, to use the 4
                                    // offset.
                                    analogMinVolts.set(buttonIndex, 4f);
                                    analogMaxVolts.set(buttonIndex, 20f);
                                    break;
                            }
                            // Shows the stored value and raw count, which are zero after
                            // initInputState or resetState.
                            string = String.format("%.02f", analogVolts.get(buttonIndex));
                            inputButtons.get(buttonIndex).setText(string + "\n(" + analogCounts.get(buttonIndex) + ")");
                            inputOn.set(buttonIndex, false);
                            // The digital bit behind an analog input is forced off, since
                            // pushInputs never writes it.
                            ladderData.setBit(TypeFile.INPUT, i, j, false);
                        } else {
                            inputIsAnalog.set(buttonIndex, false);
                            // A digital input's type decides its behaviour: BUTTON is momentary,
                            // and any other type is a toggle switch.
                            inputTypes.set(buttonIndex, ladderData.inputs.getType(buttonIndex));
                            if (inputTypes.get(buttonIndex).equals(InputType.BUTTON)) {
                                boolean internal;
                                // Only the first 12 channels can be non-internal. That depends on
                                // the routineEnabled entry 17 places ahead.
                                if (buttonIndex < 12 && routineEnabled.get(buttonIndex + 17)) internal = false;
                                else internal = true;
                                if (internal) {
                                    inputButtons.get(buttonIndex).setStyle(buttonOffStyle);
                                } else {
                                    inputButtons.get(buttonIndex).setStyle(buttonOffIntStyle);
                                }
                                // Push buttons always start released, whatever inputOn held
                                // before.
                                inputOn.set(buttonIndex, false);
                            } else {
                                boolean internal;
                                if (buttonIndex < 12 && routineEnabled.get(buttonIndex + 17)) internal = false;
                                else internal = true;
                                // Switches keep their current on or off state, so only the picture
                                // is refreshed.
                                if (inputOn.get(buttonIndex)) {
                                    if (internal) {
                                        inputButtons.get(buttonIndex).setStyle(switchOnStyle);
                                    } else {
                                        inputButtons.get(buttonIndex).setStyle(switchOnIntStyle);
                                    }
                                } else {
                                    if (internal) {
                                        inputButtons.get(buttonIndex).setStyle(switchOffStyle);
                                    } else {
                                        inputButtons.get(buttonIndex).setStyle(switchOffIntStyle);
                                    }
                                }
                            }
                            // Digital rows show no text; only analog rows show a value.
                            inputButtons.get(buttonIndex).setText("");
                        }
                    }
                    buttonIndex++;
                }
            }
        }
    }

    /**
     * Runs once per frame. In simulation mode it reads the user's input, pushes it to ladderData
     * and redraws the outputs; it also services an init request in any mode.
     */
    public void step(float dt) {
        if (menuAction == MenuAction.SIMULATION) {
            // Labels are reloaded once on entering simulation mode, so tags edited outside it show
            // up.
            if (needsInit) {
                needsInit = false;
                updateInputLabels();
                updateOutputLabels();
            }
            // Only one source is read per frame: the input buttons, or the slider while an analog
            // input is open.
            if (inputButtonsActive) {
                handleInputButtons();
            } else {
                applyAnalogSlider();
            }

            // Inputs are pushed before outputs are redrawn, so each frame shows the outputs as
            // they stand after the new inputs are written.
            pushInputs();
            refreshOutputs();
        } else {
            // Leaving simulation mode re-arms the label reload for the next entry.
            needsInit = true;
        }

        // The init request is handled even outside simulation mode. It clears this bar's state,
        // resets ladderData, then reports completion through initDone.
        if (initRequested) {
            initRequested = false;
            resetState();
            ladderData.resetData();
            initDone = true;
        }
    }

    /**
     * All three stages were built on the same viewport, so these calls update that one object with
     * the new screen size.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
        outputStage.getViewport().update(width, height);
        inputStage.getViewport().update(width, height);
        analogStage.getViewport().update(width, height);
    }

    /**
     * Polls every input button once per frame and updates inputOn, the edge flags and the styles
     * according to each input's kind.
     */
    public void handleInputButtons() {
        int count = inputButtons.size;
        if (count > 0) {
            boolean internal, pressed;
            String unit = "";
            for (int i = 0; i < count; i++) {
                if (inputIsAnalog.get(i)) {
                    pressed = inputButtons.get(i).isPressed();
                    // On the first pressed frame, the slider panel is loaded with this channel's
                    // name, value, range, step and units, and the channel becomes selectedAnalog.
                    if (pressed && !inputHeld.get(i)) {
                        inputHeld.set(i, true);

                        valueLabel.setText(inputLabels.get(i).getText());
                        String string = String.format("%.02f", analogVolts.get(i));
                        analogValueButton.setText(string + "\n(" + analogCounts.get(i) + ")");
                        // The range and step are set before the value, because the slider clamps
                        // the value to its current range.
                        analogSlider.setRange(analogMinVolts.get(i), analogMaxVolts.get(i));
                        analogSlider.setStepSize(analogSteps.get(i));
                        analogSlider.setValue(analogVolts.get(i));
                        switch (analogUnits.get(i)) {
                            case VOLTS_3:
                            case VOLTS_5:
                            case VOLTS_10:
                                unit = "V";
                                break;
                            case AMPS_4_20:
                                unit = "mA";
                                break;
                            default:
                                unit = "";
                                break;
                        }
                        // The labels read like "4.0mA" or "0.0V", using Float's own formatting.
                        minLabel.setText(analogMinVolts.get(i) + unit);
                        maxLabel.setText(analogMaxVolts.get(i) + unit);

                        selectedAnalog = i;
                    } else if (!pressed && inputHeld.get(i) && !inputReleased.get(i)) {
                        inputButtonsActive = false;
                        inputRefreshPending = true;
                        inputReleased.set(i, true);
                    } else if (!pressed && inputHeld.get(i) && inputReleased.get(i)) {
                        inputHeld.set(i, false);
                        inputReleased.set(i, false);

                    }
                } else if (inputTypes.get(i).equals(InputType.BUTTON)) {
                    // A push button is on only while held: the rising edge turns it on and the
                    // falling edge turns it off.
                    if (i < 12 && routineEnabled.get(i + 17)) internal = false;
                    else internal = true;
                    pressed = inputButtons.get(i).isPressed();
                    if (pressed && !inputPressed.get(i)) {
                        inputOn.set(i, true);
                        inputPressed.set(i, true);
                        if (internal) {
                            inputButtons.get(i).setStyle(buttonOnStyle);
                        } else {
                            inputButtons.get(i).setStyle(buttonOnIntStyle);
                        }
                    } else if (!pressed && inputPressed.get(i)) {
                        inputOn.set(i, false);
                        inputPressed.set(i, false);
                        if (internal) {
                            inputButtons.get(i).setStyle(buttonOffStyle);
                        } else {
                            inputButtons.get(i).setStyle(buttonOffIntStyle);
                        }
                    }
                } else {
                    // A switch flips once per press: inputPressed blocks further flips until a
                    // frame with the button up clears it.
                    if (inputButtons.get(i).isPressed()) { // Toggle the button
                        if (i < 12 && routineEnabled.get(i + 17)) internal = false;
                        else internal = true;
                        // For example, an off switch that is pressed turns on and sets
                        // inputPressed; holding it changes nothing until it is released and
                        // pressed again, which turns it off.
                        if (inputOn.get(i) && !inputPressed.get(i)) {
                            inputPressed.set(i, true);
                            inputOn.set(i, false);
                            if (internal) {
                                inputButtons.get(i).setStyle(switchOffStyle);
                            } else {
                                inputButtons.get(i).setStyle(switchOffIntStyle);
                            }
                        } else if (!inputOn.get(i) && !inputPressed.get(i)) {
                            inputPressed.set(i, true);
                            inputOn.set(i, true);
                            if (internal) {
                                inputButtons.get(i).setStyle(switchOnStyle);
                            } else {
                                inputButtons.get(i).setStyle(switchOnIntStyle);
                            }
                        }
                    } else {
                        // Any frame with the button up re-arms the switch for its next press.
                        inputPressed.set(i, false);
                    }
                }
            }
        }
    }
}
