package com.dravavel.plcladdersimulator2.dialog;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Builds the element edit dialogs. The three builders share one set of widget fields and only
 * relabel them, so the last builder called decides what every shared label reads.
 */
public class ElementEditDialogs extends LandSpace implements com.badlogic.gdx.k, com.badlogic.gdx.utils.g {

    // The dialog window currently being built.
    private Window window;

    private Button closeButton;

    private TextArea commentArea;

    private Image divider1;

    private Label dnLabel;
    private TextField dnField;
    private TextButton button1a;
    private TextButton button1b;

    private Label label2;
    private TextField maskField;
    private TextButton button2a;
    private TextButton button2b;

    private Label label3;
    private TextField field3;
    private TextButton button3a;
    private TextButton button3b;

    private TextField constantField4;

    private TextButton okButton;

    private ScrollPane.ScrollPaneStyle scrollPaneStyle;
    private ScrollPane scrollPane;
    private Window.WindowStyle fWindowStyle;
    private Window.WindowStyle alternateWindowStyle;

    private Label constantLabel;
    private TextField constantField2;

    private Label constantLabel2;
    private TextField constantField22;
    private Label constantLabel3;
    private TextField constantField3;

    /**
     * Builds the dialog with file, mask, source, R file and length rows. Every shared widget is
     * relabeled and cleared first, because the same instances are reused by the other builders and
     * would otherwise keep their text.
     */
    private void buildImportDialog(String title, boolean editing) {

        Table buttonTable = new Table();
        Table fieldTable = new Table();
        new Table();
        Table footerTable = new Table();

        dnLabel.setText("File: ");
        dnField.setText("");

        label2.setText("Mask: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        label3.setText("Source: ");
        field3.setText("");

        constantLabel2.setText("R file: ");
        constantField22.setText("");

        constantLabel3.setText("Length: ");
        constantField3.setText("");

        // When editing, show the stored values; otherwise start from cleared values.
        if (editing) {
            // The field3 and operand3Address rows are shown in this dialog, unlike the source
            // dialog, which never adds them to its table.
            dnField.setText(operand1Address);
            if (useConstant) constantField2.setText(String.valueOf(constantValue));
            else maskField.setText(operand2Address);
            field3.setText(operand3Address);
            // rFile and length are shown through String.valueOf, so a cleared value of zero
            // appears as "0" rather than as an empty field.
            constantField22.setText(String.valueOf(rFile));
            constantField3.setText(String.valueOf(length));
        } else {
            // Clearing the stored operand state means a new element never inherits addresses,
            // parts or constant flags from the previously edited one.
            resetFields();
        }

        // Close button row.
        buttonTable.center();
        buttonTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        buttonTable.pack();

        fieldTable.center();
        fieldTable.add(dnLabel).pad(20, 40, 20, 10).right();
        fieldTable.add(dnField).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button1a).pad(20, 10, 20, 40);
        fieldTable.add(button1b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(label2).pad(20, 40, 0, 10).right();
        fieldTable.add(maskField).pad(20, 10, 0, 40).width(250f);
        fieldTable.add(button2a).pad(20, 10, 0, 40);
        fieldTable.add(button2b).pad(20, 10, 0, 40);
        fieldTable.row();
        // The divider sits alone in its row between the mask row and the constant row, so the
        // constant value reads as an alternative to the mask.
        fieldTable.add(divider1).right();
        fieldTable.row();
        fieldTable.add(constantLabel).pad(0, 40, 20, 10).right();
        fieldTable.add(constantField2).pad(0, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(label3).pad(20, 40, 20, 10).right();
        fieldTable.add(field3).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button3a).pad(20, 10, 20, 40);
        fieldTable.add(button3b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(constantLabel2).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField22).pad(20, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel3).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField3).pad(20, 10, 20, 40).width(250f);

        fieldTable.row();
        // Left alignment is set after all rows are added, so the rows sit against the left edge of
        // the scroll pane.
        fieldTable.left();
        fieldTable.setTransform(true);

        // Ok button row.
        footerTable.center();
        footerTable.add(okButton).pad(0, 0, 0, 84);
        footerTable.pack();

        // A fresh ScrollPane wraps the rebuilt table on each call, replacing the one from the
        // previous build.
        scrollPane = new ScrollPane(fieldTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        Table scrollPaneTable = new Table();
        scrollPaneTable.setTransform(true);
        scrollPaneTable.add(scrollPane).fill().expandX();

        // A new Window is created on every build, and layoutWindow is called only after pack so
        // the final size is known when it is positioned.
        window = new Window(title, fWindowStyle);
        window.setMovable(false);
        // The title is inset 40 from the left and 128 from the top, the same in all three dialogs.
        window.getTitleTable().padLeft(40).padTop(128f);
        window.center();
        window.add(buttonTable).expandX().right();

        window.row();
        // The vertical padding of 55 differs from the source dialog (46) and the export dialog
        // (56), so each window ends up a slightly different height.
        window.add(scrollPaneTable).padTop(55f).padBottom(55f).padLeft(20).padRight(20);
        window.row();
        window.add(footerTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    /**
     * Resets the whole operand state: eight addresses, six numeric parts per operand, four
     * constant flags, the comment and the constant fields. Operands four to eight and the fourth
     * constant flag are cleared here even though these dialogs show only the first three operands.
     */
    private void resetFields() {
        commentArea.setText("");
        operand1Address = "";
        operand2Address = "";
        operand3Address = "";
        operand4Address = "";
        operand5Address = "";
        operand6Address = "";
        operand7Address = "";
        operand8Address = "";
        constantField2.setText("");
        constantField22.setText("");
        constantField3.setText("");
        constantField4.setText("");
        operand1Part1 = 0;
        operand1Part2 = 0;
        operand1Part3 = 0;
        operand1Part4 = 0;
        operand1Part5 = 0;
        operand1Part6 = 0;
        operand2Part1 = 0;
        operand2Part2 = 0;
        operand2Part3 = 0;
        operand2Part4 = 0;
        operand2Part5 = 0;
        operand2Part6 = 0;
        operand3Part1 = 0;
        operand3Part2 = 0;
        operand3Part3 = 0;
        operand3Part4 = 0;
        operand3Part5 = 0;
        operand3Part6 = 0;
        operand4Part1 = 0;
        operand4Part2 = 0;
        operand4Part3 = 0;
        operand4Part4 = 0;
        operand4Part5 = 0;
        operand4Part6 = 0;
        operand5Part1 = 0;
        operand5Part2 = 0;
        operand5Part3 = 0;
        operand5Part4 = 0;
        operand5Part5 = 0;
        operand5Part6 = 0;
        operand6Part1 = 0;
        operand6Part2 = 0;
        operand6Part3 = 0;
        operand6Part4 = 0;
        operand6Part5 = 0;
        operand6Part6 = 0;
        operand7Part1 = 0;
        operand7Part2 = 0;
        operand7Part3 = 0;
        operand7Part4 = 0;
        operand7Part5 = 0;
        operand7Part6 = 0;
        operand8Part1 = 0;
        operand8Part2 = 0;
        operand8Part3 = 0;
        operand8Part4 = 0;
        operand8Part5 = 0;
        operand8Part6 = 0;
        useConstant = false;
        useConstant2 = false;
        useConstant3 = false;
        useConstant4 = false;
    }

    /**
     * Builds the dialog without a third operand row: label2 is relabeled "Source:" and field3 is
     * never added, so this window has one row fewer than the import and export dialogs.
     */
    private void buildSourceDialog(String title, boolean editing) {

        Table buttonTable = new Table();
        Table fieldTable = new Table();
        new Table();
        Table footerTable = new Table();

        dnLabel.setText("File: ");
        dnField.setText("");

        // The same maskField widget that holds the mask in the other dialogs holds the source
        // address here.
        label2.setText("Source: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        constantLabel2.setText("R file: ");
        constantField22.setText("");

        constantLabel3.setText("Length: ");
        constantField3.setText("");

        // When editing, show the stored values; otherwise start from cleared values.
        if (editing) {
            dnField.setText(operand1Address);

            // field3 is still filled from operand3Address below even though it is not shown in
            // this layout.
            if (useConstant) constantField2.setText(String.valueOf(constantValue));
            else maskField.setText(operand2Address);

            field3.setText(operand3Address);
            constantField22.setText(String.valueOf(rFile));
            constantField3.setText(String.valueOf(length));
        } else {
            resetFields();
        }

        // Close button row.
        buttonTable.center();
        buttonTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        buttonTable.pack();

        fieldTable.center();
        fieldTable.add(dnLabel).pad(20, 40, 20, 10).right();
        fieldTable.add(dnField).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button1a).pad(20, 10, 20, 40);
        fieldTable.add(button1b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(label2).pad(20, 40, 0, 10).right();
        fieldTable.add(maskField).pad(20, 10, 0, 40).width(250f);
        fieldTable.add(button2a).pad(20, 10, 0, 40);
        fieldTable.add(button2b).pad(20, 10, 0, 40);
        fieldTable.row();
        fieldTable.add(divider1).right();
        fieldTable.row();
        fieldTable.add(constantLabel).pad(0, 40, 20, 10).right();
        fieldTable.add(constantField2).pad(0, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel2).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField22).pad(20, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel3).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField3).pad(20, 10, 20, 40).width(250f);

        fieldTable.row();
        fieldTable.left();
        fieldTable.setTransform(true);

        // Ok button row.
        footerTable.center();
        footerTable.add(okButton).pad(0, 0, 0, 84);
        footerTable.pack();

        scrollPane = new ScrollPane(fieldTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        Table scrollPaneTable = new Table();
        scrollPaneTable.setTransform(true);
        scrollPaneTable.add(scrollPane).fill().expandX();

        // This dialog uses alternateWindowStyle, while the import and export dialogs use
        // fWindowStyle.
        window = new Window(title, alternateWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128f);
        window.center();
        window.add(buttonTable).expandX().right();

        window.row();
        // Vertical padding is 46, less than the 55 and 56 used by the other dialogs.
        window.add(scrollPaneTable).padTop(46f).padBottom(46f).padLeft(20).padRight(20);
        window.row();
        window.add(footerTable).expandX().right();

        window.pack();

        layoutWindow();
    }

    /**
     * Builds the dialog whose third operand row is labeled "Destination:". The layout matches the
     * import dialog apart from that label and the padding.
     */
    private void buildExportDialog(String title, boolean editing) {

        Table buttonTable = new Table();
        Table fieldTable = new Table();
        new Table();
        Table footerTable = new Table();

        dnLabel.setText("File: ");
        dnField.setText("");

        label2.setText("Mask: ");
        maskField.setText("");
        constantLabel.setText("Constant: ");
        constantField2.setText("");

        // field3 and operand3Address are shared with the import dialog's source row, so the same
        // stored value appears there under a different label.
        label3.setText("Destination: ");
        field3.setText("");

        constantLabel2.setText("R file: ");
        constantField22.setText("");

        constantLabel3.setText("Length: ");
        constantField3.setText("");

        // When editing, show the stored values; otherwise start from cleared values.
        if (editing) {
            dnField.setText(operand1Address);
            if (useConstant) constantField2.setText(String.valueOf(constantValue));
            else maskField.setText(operand2Address);
            field3.setText(operand3Address);
            constantField22.setText(String.valueOf(rFile));
            constantField3.setText(String.valueOf(length));
        } else {
            resetFields();
        }

        // Close button row.
        buttonTable.center();
        buttonTable.add(closeButton).expandX().right().pad(0, 0, 0, 16);
        buttonTable.pack();

        fieldTable.center();
        fieldTable.add(dnLabel).pad(20, 40, 20, 10).right();
        fieldTable.add(dnField).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button1a).pad(20, 10, 20, 40);
        fieldTable.add(button1b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(label2).pad(20, 40, 0, 10).right();
        fieldTable.add(maskField).pad(20, 10, 0, 40).width(250f);
        fieldTable.add(button2a).pad(20, 10, 0, 40);
        fieldTable.add(button2b).pad(20, 10, 0, 40);
        fieldTable.row();
        fieldTable.add(divider1).right();
        fieldTable.row();
        fieldTable.add(constantLabel).pad(0, 40, 20, 10).right();
        fieldTable.add(constantField2).pad(0, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(label3).pad(20, 40, 20, 10).right();
        fieldTable.add(field3).pad(20, 10, 20, 40).width(250f);
        fieldTable.add(button3a).pad(20, 10, 20, 40);
        fieldTable.add(button3b).pad(20, 10, 20, 40);
        fieldTable.row();
        fieldTable.add(constantLabel2).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField22).pad(20, 10, 20, 40).width(250f);
        fieldTable.row();
        fieldTable.add(constantLabel3).pad(20, 40, 20, 10).right();
        fieldTable.add(constantField3).pad(20, 10, 20, 40).width(250f);

        fieldTable.row();
        fieldTable.left();
        fieldTable.setTransform(true);

        // Ok button row.
        footerTable.center();
        footerTable.add(okButton).pad(0, 0, 0, 84);
        footerTable.pack();

        scrollPane = new ScrollPane(fieldTable, scrollPaneStyle);
        scrollPane.setTransform(false);
        scrollPane.pack();
        scrollPane.setTouchable(Touchable.enabled);

        Table scrollPaneTable = new Table();
        scrollPaneTable.setTransform(true);
        scrollPaneTable.add(scrollPane).fill().expandX();

        window = new Window(title, fWindowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40).padTop(128f);
        window.center();
        window.add(buttonTable).expandX().right();

        window.row();
        // Vertical padding is 56, one more than the import dialog's 55.
        window.add(scrollPaneTable).padTop(56f).padBottom(56f).padLeft(20).padRight(20);
        window.row();
        window.add(footerTable).expandX().right();

        window.pack();

        layoutWindow();
    }
}
