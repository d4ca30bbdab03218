package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.dravavel.plcladdersimulator2.LandSpace;

public class ElementEditDialogs extends LandSpace implements com.badlogic.gdx.k, com.badlogic.gdx.utils.g {

	private Window window;
	private Dialog dialog;
	private Table rootTable;
	private ScrollPane scrollPane;
	private ScrollPane.ScrollPaneStyle scrollPaneStyle;
	private Window.WindowStyle smallWindowStyle;
	private Window.WindowStyle constantWindowStyle;
	private Window.WindowStyle constantLengthWindowStyle;
	private Window.WindowStyle lengthWindowStyle;

	private Label firstOperandLabel;
	private TextField firstOperandField;
	private TextButton firstOperandLeftButton;
	private TextButton firstOperandRightButton;
	private Label secondOperandLabel;
	private TextField secondOperandField;
	private TextButton secondOperandLeftButton;
	private TextButton secondOperandRightButton;
	private Label thirdOperandLabel;
	private TextField thirdOperandField;
	private TextButton thirdOperandLeftButton;
	private TextButton thirdOperandRightButton;
	private Label fourthOperandLabel;
	private Label fifthOperandLabel;
	private Label sixthOperandLabel;
	private Label seventhOperandLabel;
	private Label eighthOperandLabel;

	// Additional constant-related row labels
	private Label secondConstantLabel;
	private Label thirdConstantLabel;
	private Label fourthConstantLabel;

	// Message/warning labels
	private Label invalidConstantLabel, onlyIntLabel, onlyIntDintLabel, inputUnsupportedLabel, outputUnsupportedLabel, systemUnsupportedLabel, onlyBitFileLabel;
	private Label bitAssignedLabel, onlyInputLabel, onlyOutputLabel;
	private Label analogInputUnsupportedLabel;

	// Constant fields
	private Label firstConstantLabel;
	private TextField firstConstantField;
	private TextField secondConstantField;
	private TextField thirdConstantField;
	private TextField fourthConstantField;
	private TextArea commentArea;

	private Image firstArrowImage;
	private Image secondArrowImage;
	private Image thirdArrowImage;
	private Image fourthArrowImage;

	// Buttons
	private Button closeButton;
	private TextButton okButton;
	private TextButton dialogOkButton;

	/**
	 * This selects the message that showMessageDialog shows. Until it is changed, the
	 * invalid-constant message is used.
	 */
	private ValidationError errorType = ValidationError.FLOAT_VALUE;

	/**
	 * This builds a fresh dialog each time with the background image and the message for the
	 * current errorType. Set errorType before calling it.
	 */
	private void showMessageDialog () {
		Window.WindowStyle windowStyle = new Window.WindowStyle();
		windowStyle.titleFont = titleFont;
		windowStyle.titleFontColor = Color.b;

		dialog = new Dialog("", windowStyle);
		// A modal dialog keeps input from reaching actors behind it until it is dismissed.
		dialog.setModal(true);
		dialog.setMovable(false);
		dialog.setResizable(false);
		dialog.setBackground(new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new Texture(Gdx.files.b("ui/filesWindows/backgroundMessageDialog.png")))));
		dialog.padTop(50).padBottom(50);

		// Exactly one message label is placed in the dialog for each error type. An error type not
		// listed here falls to the default branch and produces a dialog containing only the OK
		// button.
		switch (errorType) {
			case FLOAT_VALUE -> dialog.getContentTable().add(invalidConstantLabel);
			case ONLY_INT -> dialog.getContentTable().add(onlyIntLabel);
			case ONLY_INT_DINT -> dialog.getContentTable().add(onlyIntDintLabel);
			case NOT_INPUT -> dialog.getContentTable().add(inputUnsupportedLabel);
			case NOT_OUTPUT -> dialog.getContentTable().add(outputUnsupportedLabel);
			case NOT_A_INPUT -> dialog.getContentTable().add(analogInputUnsupportedLabel);
			case NOT_SYSTEM -> dialog.getContentTable().add(systemUnsupportedLabel);
			case ONLY_BIT_FILE -> dialog.getContentTable().add(onlyBitFileLabel);
			case LABEL_BIT_ASSIGNED -> dialog.getContentTable().add(bitAssignedLabel);
			case ONLY_INPUT -> dialog.getContentTable().add(onlyInputLabel);
			case ONLY_OUTPUT -> dialog.getContentTable().add(onlyOutputLabel);
			default -> {
			}
		}

		dialog.button(dialogOkButton);
		dialog.pack();

		// Clearing rootTable removes whatever window it held before, so the message dialog
		// replaces the edit window instead of stacking on top of it.
		rootTable.clear();
		// With fill-parent and center, the packed dialog sits in the middle of rootTable's parent
		// whatever its own size.
		rootTable.setFillParent(true);
		rootTable.center();
		rootTable.add(dialog);
		rootTable.pack();
	}

	private void buildDestinationDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		// Clearing both fields first matters because the widgets are reused across dialogs. When
		// populateFields is true, only the two operands are written here.
		firstOperandLabel.setText("Destination: ");
		firstOperandField.setText("");
		secondOperandLabel.setText("Source x: ");
		secondOperandField.setText("");

		if (populateFields) {
			firstOperandField.setText(firstOperand);
			secondOperandField.setText(secondOperand);
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 20, 40).width(250);
		// Both step buttons follow each operand field on the same row, so every operand row has
		// four cells. Rows that hold only a label and a field leave the last two cells empty.
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 26, 84);
		copyButtonsGroup.pack();

		// The field table is wrapped in a ScrollPane so that tall forms, such as the
		// constant-length layout, can scroll inside the fixed window style.
		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		// Transform is turned off on the scroll pane while the tables inside keep it on. The pane
		// therefore clips and scrolls without applying its own rotation or scale.
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		window = new Window(windowTitle, smallWindowStyle);
		window.setMovable(false);
		// The title is pushed 128 down and 40 right, presumably to land on the background of the
		// window style. Changing the style image needs these offsets changed with it.
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right().padTop(24);
		window.row();
		window.add(contentGroup).padTop(12).padBottom(12).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		// The window is packed before layoutWindow so that its size is already final when it is
		// positioned.
		window.pack();

		layoutWindow();
	}

	/**
	 * The build and message methods use these widgets without creating them, so this must run
	 * before any of them. The labels and fonts come first because later widgets may use them.
	 */
	private void initComponents () {
		createLabels();
		createButtons();
		createArrowImages();
		createTextFields();
		createCloseButton();
		loadSkin();
	}

	private void buildSubroutineDialog (String windowTitle, boolean populateFields) {
		Table rowGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		// The labels and fields are shared by every dialog builder, so each builder resets the
		// text it uses before showing it. Otherwise text left by the previous dialog would appear
		// here.
		firstConstantLabel.setText("Subroutine: ");
		firstConstantField.setText("");

		if (populateFields) {
			// The cast truncates toward zero, so a stored 3.9 shows as "3" and -2.7 as "-2". A
			// whole number such as 5 shows as "5", whereas the other dialogs use
			// String.valueOf(float) and would show "5.0".
			firstConstantField.setText(String.valueOf((int)firstConstant));
		} else {
			resetFields();
		}

		rowGroup.center();
		rowGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		rowGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstConstantLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		window = new Window(windowTitle, smallWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(rowGroup).expandX().right().padTop(24);
		window.row();
		// The large top and bottom padding (98 and 84) makes up for having a single field row, so
		// the window keeps the same height as smallWindowStyle.
		window.add(contentGroup).padTop(98).padBottom(84).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right().padBottom(20);
		window.pack();

		layoutWindow();
	}

	private void createLabels () {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.fontColor = Color.b;
		labelStyle.font = font;

		firstOperandLabel = new Label("Label A:", labelStyle);
		secondOperandLabel = new Label("Label B:", labelStyle);
		thirdOperandLabel = new Label("Label C:", labelStyle);
		fourthOperandLabel = new Label("Label D:", labelStyle);
		fifthOperandLabel = new Label("Label E:", labelStyle);
		sixthOperandLabel = new Label("Label F:", labelStyle);
		seventhOperandLabel = new Label("Label G:", labelStyle);
		eighthOperandLabel = new Label("Label H:", labelStyle);
		firstConstantLabel = new Label("Constant:", labelStyle);
		secondConstantLabel = new Label("Constant:", labelStyle);
		thirdConstantLabel = new Label("Constant:", labelStyle);
		fourthConstantLabel = new Label("Constant:", labelStyle);

		// The message labels get their own style object, separate from the field labels. Changing
		// one style therefore does not affect the other group.
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.fontColor = Color.b;
		labelStyle2.font = font;

		invalidConstantLabel = new Label("Invalid value in constant", labelStyle2);
		// An alignment value of 1 is the center alignment, so each message is centered within its
		// label.
		invalidConstantLabel.setAlignment(1);
		onlyIntLabel = new Label("DINT and REAL are not supported", labelStyle2);
		onlyIntLabel.setAlignment(1);
		onlyIntDintLabel = new Label("REAL is not supported", labelStyle2);
		onlyIntDintLabel.setAlignment(1);
		inputUnsupportedLabel = new Label("INPUT is not supported", labelStyle2);
		inputUnsupportedLabel.setAlignment(1);
		outputUnsupportedLabel = new Label("OUTPUT is not supported", labelStyle2);
		outputUnsupportedLabel.setAlignment(1);
		analogInputUnsupportedLabel = new Label("ANALOG INPUT is not supported", labelStyle2);
		analogInputUnsupportedLabel.setAlignment(1);
		systemUnsupportedLabel = new Label("SYSTEM is not supported", labelStyle2);
		systemUnsupportedLabel.setAlignment(1);
		onlyBitFileLabel = new Label("Only B file is supported", labelStyle2);
		onlyBitFileLabel.setAlignment(1);
		bitAssignedLabel = new Label("Reference Bit already assigned", labelStyle2);
		bitAssignedLabel.setAlignment(1);
		onlyInputLabel = new Label("Only INPUT file is supported", labelStyle2);
		onlyInputLabel.setAlignment(1);
		onlyOutputLabel = new Label("Only OUTPUT file is supported", labelStyle2);
		onlyOutputLabel.setAlignment(1);
	}

	private void buildLengthDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		firstOperandLabel.setText("Source: ");
		firstOperandField.setText("");
		secondOperandLabel.setText("Destination: ");
		secondOperandField.setText("");
		thirdOperandLabel.setText("Length: ");
		thirdOperandField.setText("");
		firstConstantLabel.setText("Constant: ");
		firstConstantField.setText("");

		if (populateFields) {
			firstOperandField.setText(firstOperand);
			secondOperandField.setText(secondOperand);
			// The length comes either from the constant or from the third operand, never both. The
			// field that is not chosen keeps the "" set above.
			if (firstIsConstant) {
				firstConstantField.setText(String.valueOf(firstConstant));
			} else {
				thirdOperandField.setText(thirdOperand);
			}
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(thirdOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(thirdOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(thirdOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(thirdOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		// The arrow sits between the operand row and the constant row. The row above uses 0 bottom
		// padding and the constant row uses 0 top padding, so the arrow touches both rows.
		copyFieldGroup.add(firstArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(firstConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		window = new Window(windowTitle, lengthWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right();
		window.row();
		// The vertical padding is symmetric, 37 above and below, to center the three operand rows
		// within lengthWindowStyle.
		window.add(contentGroup).padTop(37).padBottom(37).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		window.pack();

		layoutWindow();
	}

	private void buildConstantLengthDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		firstOperandLabel.setText("Source: ");
		firstOperandField.setText("");
		secondConstantLabel.setText("Constant: ");
		secondConstantField.setText("");
		secondOperandLabel.setText("Destination: ");
		secondOperandField.setText("");
		thirdOperandLabel.setText("Length: ");
		thirdOperandField.setText("");
		firstConstantLabel.setText("Constant: ");
		firstConstantField.setText("");

		if (populateFields) {
			// The source is filled either as a constant or as an operand. The destination is
			// always filled, and the length follows the same either/or rule as in
			// buildLengthDialog.
			if (secondIsConstant) {
				secondConstantField.setText(String.valueOf(secondConstant));
			} else {
				firstOperandField.setText(firstOperand);
			}
			secondOperandField.setText(secondOperand);
			if (firstIsConstant) {
				firstConstantField.setText(String.valueOf(firstConstant));
			} else {
				thirdOperandField.setText(thirdOperand);
			}
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		// Padding arguments are top, left, bottom, right. The 0 bottom padding keeps this row
		// tight against the arrow below it.
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		// This is the second arrow, linking the source row to its constant row. firstArrowImage is
		// used further down for the length, so both can appear in the same table.
		copyFieldGroup.add(secondArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(secondConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(secondConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(thirdOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(thirdOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(thirdOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(thirdOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(firstArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(firstConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		window = new Window(windowTitle, constantLengthWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right();
		window.row();
		// With the extra constant row, 76 above and below centers the content within
		// constantLengthWindowStyle.
		window.add(contentGroup).padTop(76).padBottom(76).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		window.pack();

		layoutWindow();
	}

	// Stores the constant fields and the comment in the shared values; false if any constant is not a number
	private boolean readConstantFields () {
		boolean valid = true;

		// The constants are parsed in a fixed order, first through fourth, and no field's failure
		// short-circuits the ones after it.
		String str1 = firstConstantField.getText().toString();
		if (str1.length() > 0) {
			try {
				firstConstant = Float.parseFloat(str1);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		String str2 = secondConstantField.getText().toString();
		if (str2.length() > 0) {
			try {
				secondConstant = Float.parseFloat(str2);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		String str3 = thirdConstantField.getText().toString();
		if (str3.length() > 0) {
			try {
				thirdConstant = Float.parseFloat(str3);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		String str4 = fourthConstantField.getText().toString();
		if (str4.length() > 0) {
			try {
				fourthConstant = Float.parseFloat(str4);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		// The comment is stored regardless of `valid`, so a rejected constant does not discard the
		// comment the user typed.
		commentText = commentArea.getText().toString();
		return valid;
	}

	private void createArrowImages () {
		// All four arrow images draw from this one texture, so it stays loaded for as long as any
		// of them is shown.
		Texture arrowTexture = new Texture(Gdx.files.b("ui/addEdit/constantArrows.png"));

		firstArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(arrowTexture)));
		secondArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(arrowTexture)));
		thirdArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(arrowTexture)));
		fourthArrowImage = new Image(new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(arrowTexture)));
	}

	private void buildConstantDialog (String windowTitle, boolean populateFields) {
		Table copyHeaderGroup = new Table();
		Table copyFieldGroup = new Table();
		new Table();
		Table copyButtonsGroup = new Table();

		firstOperandLabel.setText("Source: ");
		firstOperandField.setText("");
		firstConstantLabel.setText("Constant: ");
		firstConstantField.setText("");
		secondOperandLabel.setText("Destination: ");
		secondOperandField.setText("");

		if (populateFields) {
			// Only one of the constant field and the source operand is filled. The other remains
			// blank from the reset above, so the dialog shows which form is in use.
			if (firstIsConstant) {
				firstConstantField.setText(String.valueOf(firstConstant));
			} else {
				firstOperandField.setText(firstOperand);
			}
			secondOperandField.setText(secondOperand);
		} else {
			resetFields();
		}

		copyHeaderGroup.center();
		copyHeaderGroup.add(closeButton).expandX().right().pad(0, 0, 0, 16);
		copyHeaderGroup.pack();

		copyFieldGroup.center();
		copyFieldGroup.add(firstOperandLabel).pad(20, 40, 0, 10).right();
		copyFieldGroup.add(firstOperandField).pad(20, 10, 0, 40).width(250);
		copyFieldGroup.add(firstOperandLeftButton).pad(20, 10, 0, 40);
		copyFieldGroup.add(firstOperandRightButton).pad(20, 10, 0, 40);
		copyFieldGroup.row();
		copyFieldGroup.add(firstArrowImage).right();
		copyFieldGroup.row();
		copyFieldGroup.add(firstConstantLabel).pad(0, 40, 20, 10).right();
		copyFieldGroup.add(firstConstantField).pad(0, 10, 20, 40).width(250);
		copyFieldGroup.row();
		copyFieldGroup.add(secondOperandLabel).pad(20, 40, 20, 10).right();
		copyFieldGroup.add(secondOperandField).pad(20, 10, 20, 40).width(250);
		copyFieldGroup.add(secondOperandLeftButton).pad(20, 10, 20, 40);
		copyFieldGroup.add(secondOperandRightButton).pad(20, 10, 20, 40);
		copyFieldGroup.row();
		copyFieldGroup.left();
		copyFieldGroup.setTransform(true);

		copyButtonsGroup.center();
		copyButtonsGroup.add(okButton).pad(0, 0, 0, 84);
		copyButtonsGroup.pack();

		scrollPane = new ScrollPane(copyFieldGroup, scrollPaneStyle);
		scrollPane.setTransform(false);
		scrollPane.pack();
		scrollPane.setTouchable(Touchable.enabled);

		Table contentGroup = new Table();
		contentGroup.setTransform(true);
		contentGroup.add(scrollPane).fill().expandX();

		window = new Window(windowTitle, constantWindowStyle);
		window.setMovable(false);
		window.getTitleTable().padLeft(40).padTop(128);
		window.center();

		window.add(copyHeaderGroup).expandX().right();
		window.row();
		// Here, 43 above and below centers the source, constant and destination rows within
		// constantWindowStyle.
		window.add(contentGroup).padTop(43).padBottom(43).padLeft(20).padRight(20);
		window.row();
		window.add(copyButtonsGroup).expandX().right();
		window.pack();

		layoutWindow();
	}

}
