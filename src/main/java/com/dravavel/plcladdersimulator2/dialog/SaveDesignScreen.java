/*
 * Builds a save-design dialog on three libGDX stages that share one 1920x1080 fit viewport: a main
 * stage with the file list, name field, save and close buttons, an input stage with an inline
 * name-entry window, and an overwrite stage with a yes/no prompt. Only one stage gets input at a
 * time, and the code switches between them with Gdx.input.setInputProcessor, while inputActive and
 * overwriteShowing record which overlay is open. No file is written here; a save is requested by
 * setting inherited fields (projectName, projectFileName, saveRequested, fileActionDelay,
 * menuAction). The constructor builds everything once, and prepare rescans the projects directory
 * and rebuilds the save window.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Also implements InputProcessor, but every handler returns false, so it never marks an event as
 * consumed; Enter in keyDown is the only key it acts on.
 */
public class SaveDesignScreen extends LandSpace implements com.badlogic.gdx.InputProcessor, com.badlogic.gdx.utils.Disposable {


    private Button closeButton;

    private ScrollPane fileScroll;
    private List fileList;
    private Table scrollTable;       // table holding the file scroll pane
    private ScrollPane.ScrollPaneStyle scrollStyle;

    private Label fileLabel;
    private TextField fileNameField;
    private TextButton saveButton;
    private Window.WindowStyle saveWindowStyle;

    private Window saveWindow;
    private Window.WindowStyle overwriteWindowStyle;
    private Window overwriteWindow;
    private TextButton yesButton, noButton;
    private Label overwriteLabel;

    // --- inline input window ---
    private Window inputWindow;
    private Table inputTable;
    private Label inputLabel;
    private TextField inputField;
    private TextButton okButton;
    /**
     * True from showFileNameInput until closeInput; keyDown only submits on Enter while this is
     * set.
     */
    private boolean inputActive = false;

    /**
     * True while the overwrite prompt owns input; cleared by both the Yes and the No path.
     */
    private boolean overwriteShowing = false;

    /**
     * Shared by all three stages below, so they map screen coordinates into the same 1920x1080
     * virtual space and fixed window positions line up.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920f, 1080f, new com.badlogic.gdx.graphics.OrthographicCamera());
    public com.badlogic.gdx.scenes.scene2d.Stage mainStage = new com.badlogic.gdx.scenes.scene2d.Stage(viewport);
    public com.badlogic.gdx.scenes.scene2d.Stage overwriteStage = new com.badlogic.gdx.scenes.scene2d.Stage(viewport);
    public com.badlogic.gdx.scenes.scene2d.Stage inputStage = new com.badlogic.gdx.scenes.scene2d.Stage(viewport);
    /**
     * Holds the typed name while the overwrite prompt is open, because confirmOverwrite runs later
     * from the Yes button and needs it.
     */
    private String pendingName = new String();
    private Table rootTable;

    /**
     * Order matters: initDialogs creates the styles, Yes/No buttons and label, and initActors
     * creates the close button, list, label, field and save button. The build methods read all of
     * these and would otherwise see null fields. rootTable must exist before layoutRoot fills it.
     */
    public SaveDesignScreen() {
        initDialogs();
        initActors();
        rootTable = new Table();
        buildSaveWindow();
        buildInputWindow();
        buildOverwriteWindow();
        layoutRoot();
        mainStage.addActor(rootTable);
    }

    /**
     * Shows the inline file name input window, seeded with the given text.
     */
    private void showFileNameInput(String seed) {
        inputLabel.setText("File: ");
        // Accepts one char at a time only if it is an ASCII letter or digit, so typing "my_file-2"
        // yields "myfile2"; the filter is set on each call because the field is built without one.
        inputField.setTextFieldFilter(
            new TextField.TextFieldFilter() {
                @Override
                public boolean acceptChar(TextField textField, char c) {
                    String c2 = Character.toString(c);
                    return c2.matches("[0-9a-zA-Z]");
                }
            });
        inputField.setText(seed);
        // Set before input is rerouted so an Enter arriving in keyDown already submits.
        inputActive = true;
        // Puts the cursor after the seed text, e.g. a seed "Motor1" of length 6 gives cursor
        // position 6, so typing appends.
        int l = seed.length();
        inputField.setCursorPosition(l);

        // Focus plus the processor switch makes keystrokes reach inputField; mainStage gets no
        // input until closeInput hands it back.
        inputStage.setKeyboardFocus(inputField);
        Gdx.input.setInputProcessor(inputStage);
    }

    /**
     * Creates the widgets of the save window.
     */
    private void initActors() {
        createFileList();
        createFileLabel();
        createFileNameField();
        createSaveButton();
    }

    /**
     * The list holds plain file names from buildSaveWindow, padded with " " entries; clicking one
     * copies its name without the extension into fileNameField.
     */
    private void createFileList() {
        // create a List

        // create list style
        List.ListStyle listStyle = new List.ListStyle();

        // set regular font
        listStyle.font = textFont;

        // set color of selected list item
        listStyle.fontColorSelected = Color.c;

        // set color of unselected list item
        listStyle.fontColorUnselected = Color.f;

        // set SelectionBox
        listStyle.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/tfSelection.png"))));
        listStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));

        // assign the list style
        fileList = new List<String>(listStyle);

        fileList.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                String s = fileList.getSelected().toString();
                // blank entries are only padding
                String t = " ";
                // Padding entries are exactly " ", so they are skipped and the field is left as it
                // is.
                boolean isSelected = !s.equals(t);
                if (isSelected) {
                    // strip the ".plcs" extension
                    int fnl = s.length();
                    // Drops the last 5 characters, the length of ".plcs": "Motor1.plcs" has length
                    // 11, so substring(0, 6) gives "Motor1". Names of 5 characters or fewer leave
                    // the field unchanged.
                    if (fnl > 5) fileNameField.setText(s.substring(0, fnl - 5));
                }


            }
        });
    }

    private void createFileLabel() {
        Label.LabelStyle fileLabelStyle = new Label.LabelStyle();
        fileLabelStyle.fontColor = Color.b;
        fileLabelStyle.font = textFont;

        fileLabel = new Label("File:", fileLabelStyle);

    }

    /**
     * Builds the main name field with the same letters-and-digits filter as the inline input, and
     * on Android turns a tap into a call to the inline window.
     */
    private void createFileNameField() {
        TextField.TextFieldStyle fileNameStyle = new TextField.TextFieldStyle();
        fileNameStyle.font = textFont;
        fileNameStyle.fontColor = Color.b;

        fileNameStyle.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        fileNameStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/textField/tfbackground.png"))));
        fileNameStyle.cursor = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));

        fileNameField = new TextField("", fileNameStyle);
        // accept touch input
        fileNameField.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);

        // limit field input to letters and digits
        fileNameField.setTextFieldFilter(
            new TextField.TextFieldFilter() {
                @Override
                public boolean acceptChar(TextField textField, char c) {
                    String c2 = Character.toString(c);
                    return c2.matches("[0-9a-zA-Z]");
                }
            });

        // On other platforms a click does nothing extra and the field is edited in place; on
        // Android the inline window opens seeded with the current text.
        fileNameField.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (isAndroid) {
                    // on Android the name is edited in the inline input window
                    showFileNameInput(fileNameField.getText().toString());
                }
            }
        });
    }

    /**
     * Builds two buttons: the close button, then the SAVE button whose click either asks about
     * overwriting or requests the save directly.
     */
    private void createSaveButton() {
        Button.ButtonStyle closeStyle = new Button.ButtonStyle();

        closeStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
            new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/closeButton.png"))));
        closeStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion
            (new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/closeButton_down.png"))));

        closeButton = new Button(closeStyle);
        closeButton.setTransform(true);
        // The click only clears the inherited moveRequested flag; nothing in this method hides the
        // window or changes the input processor.
        closeButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // close the save window
                moveRequested = false;

            }
        });
        // style for save button
        TextButton.TextButtonStyle saveButtonStyle = new TextButton.TextButtonStyle();

        // font for save button
        saveButtonStyle.font = textFont;

        // set color for save button
        saveButtonStyle.fontColor = Color.b;

        // save button images
        saveButtonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton.png"))));
        saveButtonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion
            (new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton_down.png"))));

        // create save button
        saveButton = new TextButton("SAVE", saveButtonStyle);
        saveButton.setTransform(true);
        saveButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {

                // Either flag is enough to proceed; when both are false the click is ignored
                // without any message.
                if (saveEnabled || hasStoragePermission) {
                    String s = fileNameField.getText().toString();
                    // An empty name does nothing; the filter has already limited any non-empty
                    // name to letters and digits.
                    if (s.length() > 0) {
                        // fn is the full file name the list would show, e.g. "Motor1" becomes
                        // "Motor1.plcs", which is what the loop matches exactly.
                        String fn = s + ".plcs";
                        boolean fileExist = false;
                        int flSize = fileList.getItems().size;
                        if (flSize > 0) {
                            for (int i = 0; i < flSize; i++) {
                                // This compares against the list items as shown, so it sees the
                                // directory contents from the last buildSaveWindow or
                                // prepare call, not the current disk state. Padding
                                // entries " " can never match because fn always ends in ".plcs".
                                if (fileList.getItems().get(i).equals(fn)) {
                                    fileExist = true;
                                    break;
                                }
                            }
                        }
                        // ask before overwriting an existing file
                        if (fileExist) {
                            // show confirm-overwrite
                            pendingName = s;
                            showOverwriteConfirm();
                        } else {
                            // With no match the save is requested at once and no prompt is shown.
                            projectName = s;
                            projectFileName = s + ".plcs";
                            // request the save
                            saveRequested = true;
                            // fileActionDelay is reset to 0 along with the request so the save sequence
                            // starts from its first step. The same four assignments are repeated
                            // in confirmOverwrite and must stay in step with these.
                            fileActionDelay = 0;
                            menuAction = MenuAction.SAVE;
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds the main save window with the current list of saved files.
     */
    private void buildSaveWindow() {
        Table closeButtonTable = new Table();
        Table fileTable = new Table();
        Table saveRowTable = new Table();

        closeButtonTable.center();
        // expand().right() pushes the close button to the right edge of its row, 16 pixels in from
        // the right.
        closeButtonTable.add(closeButton).expand().right()
            .pad(0, 0, 0, 16);
        closeButtonTable.pack();

        // adjust all cols here
        saveRowTable.center();
        saveRowTable.add(fileLabel).pad(20f, 2f, 20f, 20f);
        // The name field is fixed at 520 wide; the right padding of 100 sets the gap before the
        // SAVE button.
        saveRowTable.add(fileNameField).pad(20f, 2f, 20f, 100f).width(520f);
        saveRowTable.add(saveButton).pad(20f, 0, 20f, 100f);
        saveRowTable.pack();

        Array<String> files = new Array<String>();

        // create the file object for scanning the dir
        com.badlogic.gdx.files.FileHandle fles = Gdx.files.external(projectsDir);
        // Lists the external projects directory; each entry's name is checked below, and an empty
        // directory leaves files empty.
        com.badlogic.gdx.files.FileHandle[] flArray = fles.list();
        int fLength = flArray.length;


        if (fLength > 0) {
            for (int i = 0; i < fLength; i++) {
                String name = flArray[i].name();
                int l = name.length();
                // Keeps any name longer than 5 that contains ".plcs" anywhere, so "a.plcs" and
                // "a.plcs.bak" both pass, while "notes.txt" does not.
                if (l > 5 && name.contains(".plcs")) files.add(name);
            }
        }

        // init empty slots for short lists
        int cCount = files.size;
        // With 1 to 12 files the list is padded to exactly 14 entries: 3 files add 11 " " entries
        // (i from 3 to 13). With 0 files, or 13 or more, nothing is added.
        if (cCount > 0 && cCount < 13) {
            for (int i = cCount; i < 14; i++) {
                files.add(" ");
            }
        }

        // The list is cleared before setItems so that a rebuild from prepare shows only
        // the current directory scan.
        fileList.clearItems();
        fileList.setItems(files);
        fileList.pack();

        fileList.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);

        // The list is wrapped in a table 800 wide, matching the width of the scroll pane cell
        // added to the window below.
        fileTable.add(fileList).width(800f);
        fileTable.setTransform(true);

        // wrap the file list in a scroll pane

        fileScroll = new ScrollPane(fileTable, scrollStyle);
        fileScroll.setTransform(true);

        fileScroll.pack();

        // Drag-flicking is off and the scroll bars stay visible, so the list scrolls only through
        // the bar and knob set in scrollStyle.
        fileScroll.setFlickScroll(false);
        fileScroll.setFadeScrollBars(false);

        scrollTable = new Table();
        scrollTable.setTransform(true);

        scrollTable.add(fileScroll).fill().expandX();

        // create the window
        saveWindow = new Window("SAVE DESIGN", saveWindowStyle);

        // keep window fixed
        saveWindow.setMovable(false);

        // offset the title cell
        saveWindow.getTitleTable().padLeft(40f)
            .padTop(128f);

        // center window
        saveWindow.center();

        // A Window is a Table, so its rows are added directly: close button, then the 800 by 600
        // file list, then the name and save row.
        Table windowTable = saveWindow;
        // row0: buttons at top, right-aligned
        windowTable.add(closeButtonTable).expandX().right().padTop(24f);
        windowTable.row();
        // row1: filelist centred
        windowTable.add(fileScroll).padTop(60f).padBottom(52f).width(800f).height(600f);
        windowTable.row();
        // row2: save row at bottom
        windowTable.add(saveRowTable).right().padBottom(4f);
        saveWindow.pack();
    }

    // -------------------------------------------------------------------------
    // Inline input window for typing the file name.
    // -------------------------------------------------------------------------

    private void buildInputWindow() {
        Label.LabelStyle promptStyle = new Label.LabelStyle();
        promptStyle.fontColor = Color.b;
        promptStyle.font = textFont;
        inputLabel = new Label("", promptStyle);

        TextField.TextFieldStyle tfStyle = new TextField.TextFieldStyle();
        tfStyle.font = textFont;
        tfStyle.fontColor = Color.b;
        tfStyle.selection = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/textField/tfSelection.png"))));
        tfStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        tfStyle.cursor = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/filesWindows/cursor.png"))));
        inputField = new TextField("", tfStyle);
        inputField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField field, char c) {
                // Enter arriving as the typed char '\n' submits the input, alongside the keyDown
                // path used when this object receives key codes.
                if (c == '\n') submitInput();
            }
        });

        TextButton.TextButtonStyle okStyle = new TextButton.TextButtonStyle();
        okStyle.font = textFont;
        okStyle.fontColor = Color.b;
        okStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton.png"))));
        okStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton_down.png"))));
        okButton = new TextButton("OK", okStyle);
        okButton.setTransform(true);
        okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                submitInput();
            }
        });

        // Label, field (400 wide) and OK button sit on one row with equal top and bottom padding.
        inputTable = new Table();
        inputTable.clear();
        inputTable.center();
        inputTable.add(inputLabel).padTop(30f).padBottom(30f).padLeft(5);
        inputTable.add(inputField).padTop(30f).padBottom(30f).padRight(120).width(400);
        inputTable.add(okButton).padTop(30f).padBottom(30f);
        inputTable.pack();

        Window.WindowStyle iwStyle = new Window.WindowStyle();
        iwStyle.titleFont = dialogFont;
        iwStyle.titleFontColor = Color.s;
        iwStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/inputTextField/miniWindowBackground.png"))));

        inputWindow = new Window("", iwStyle);
        // Coordinates are in the 1920x1080 virtual space of the shared viewport, not in screen
        // pixels.
        inputWindow.setPosition(560, 710);
        inputWindow.setMovable(false);
        inputWindow.setTransform(true);
        inputWindow.center();
        inputWindow.add(inputTable).expandX();
        inputWindow.pack();

        // The window always stays on inputStage; whether it gets input depends on
        // showFileNameInput and closeInput switching the processor.
        inputStage.addActor(inputWindow);
    }

    /**
     * Uses yesButton, noButton, overwriteLabel and overwriteWindowStyle, which only exist after
     * initDialogs has run; its text is set later by showOverwriteConfirm.
     */
    private void buildOverwriteWindow() {
        Table buttonTable = new Table();
        buttonTable.center();
        buttonTable.add(yesButton).pad(20f);
        buttonTable.add(noButton).pad(20f);
        buttonTable.pack();

        overwriteWindow = new Window("", overwriteWindowStyle);
        overwriteWindow.setMovable(false);
        overwriteWindow.setPosition(670, 390);
        overwriteWindow.center();
        overwriteWindow.add(overwriteLabel);
        overwriteWindow.row();
        overwriteWindow.add(buttonTable);
        overwriteWindow.pack();

        overwriteStage.addActor(overwriteWindow);
    }

    /**
     * setFillParent makes the root table cover the whole main stage, so centering it centers the
     * save window in the 1920x1080 space.
     */
    private void layoutRoot() {
        // Clearing first stops repeated prepare calls from stacking old windows in
        // rootTable.
        rootTable.clear();
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(saveWindow);
        rootTable.pack();
    }

    /**
     * Routing input to overwriteStage alone means the save window cannot be clicked until Yes or
     * No is chosen.
     */
    private void showOverwriteConfirm() {
        overwriteLabel.setText("Overwrite file?");
        overwriteShowing = true;
        Gdx.input.setInputProcessor(overwriteStage);
    }

    /**
     * Called when input field submitted (OK or Enter key).
     * Copies the typed name into fileNameField and closes the input window.
     */
    private void submitInput() {
        String val = inputField.getText().toString();

        fileNameField.setText(val);

        closeInput();

    }

    /**
     * Repeats the request from the SAVE handler using pendingName, so the existing file is
     * replaced by the save that follows.
     */
    private void confirmOverwrite() {
        // As in cancelOverwrite, input goes back to mainStage once the answer is given.
        overwriteShowing = false;
        Gdx.input.setInputProcessor(mainStage);
        projectName = pendingName;
        projectFileName = pendingName + ".plcs";
        saveRequested = true;
        fileActionDelay = 0;
        menuAction = MenuAction.SAVE;
    }

    private void cancelOverwrite() {
        overwriteShowing = false;
        Gdx.input.setInputProcessor(mainStage);
    }

    /**
     * Hides the on-screen keyboard and returns input to mainStage so the save window responds
     * again.
     */
    private void closeInput() {
        inputActive = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
        Gdx.input.setInputProcessor(mainStage);
    }

    // -------------------------------------------------------------------------
    // builds the overwrite dialog widgets and the save window styles
    public void initDialogs() {

        overwriteWindowStyle = new Window.WindowStyle();
        overwriteWindowStyle.titleFont = dialogTitleFont;
        overwriteWindowStyle.titleFontColor = Color.b;
        overwriteWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/exitDialog/backgroundExitDialog.png"))));

        // The label style is built from the dialog font and a fixed RGBA color literal.
        Label.LabelStyle overwriteLabelStyle = new Label.LabelStyle(dialogFont, new Color(0xc80000ff));
        overwriteLabel = new Label("", overwriteLabelStyle);
        overwriteLabel.setAlignment(1); // horizontal center

        // Yes and No share one style, so both show the same button images and font.
        TextButton.TextButtonStyle microButtonStyle = new TextButton.TextButtonStyle();
        microButtonStyle.font = dialogFont;
        microButtonStyle.fontColor = Color.b;
        microButtonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton.png"))));
        microButtonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/microButton_down.png"))));

        yesButton = new TextButton("Yes", microButtonStyle);
        yesButton.setTransform(true);
        yesButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                confirmOverwrite();
            }
        });

        noButton = new TextButton("No", microButtonStyle);
        noButton.setTransform(true);
        noButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                cancelOverwrite();
            }
        });

        saveWindowStyle = new Window.WindowStyle();

        saveWindowStyle.titleFont = titleFont;
        saveWindowStyle.titleFontColor = Color.z;

        saveWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
            new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/interfaceBar/windowBackground.png"))));

        scrollStyle = new ScrollPane.ScrollPaneStyle();
        // The background drawable is built by copying another TextureRegionDrawable wrapped around
        // the scroll background texture.
        scrollStyle.background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
            new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/interfaceBar/scrollBackground.png")))));
        // Only vertical bar drawables are set, so the list pane shows a vertical scroll bar and
        // knob.
        scrollStyle.vScroll = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
            new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/interfaceBar/scroll_horizontalB.png"))));
        scrollStyle.vScrollKnob = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(
            new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("ui/interfaceBar/knob_scrollB.png"))));

    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (inputActive) {
            // 66 = Enter
            if (keycode == 66) submitInput();
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Starts with the save window receiving input; the overlays take input only when they are
     * opened.
     */
    public void show() {
        Gdx.input.setInputProcessor(mainStage);
    }

    /**
     * All three stages were built with the same viewport, so every one of these calls updates that
     * one object to the new window size.
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
        mainStage.getViewport().update(width, height);
        overwriteStage.getViewport().update(width, height);
        inputStage.getViewport().update(width, height);
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    // rebuilds the save window with the current file list
    public void prepare() {
        buildSaveWindow();
        layoutRoot();
    }

    @Override
    public boolean scrolled(int keyCode) {
        return false;
    }

    /**
     * Lets callers see whether the inline name window currently owns input.
     */
    public boolean isInputActive() {
        return inputActive;
    }

    /**
     * Lets callers see whether the overwrite prompt is open and waiting for Yes or No.
     */
    public boolean isOverwriteShowing() {
        return overwriteShowing;
    }

    @Override
    public void dispose() {
    }

}
