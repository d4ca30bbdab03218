/*
 * Presents a file picker that lists the ".plcs" files found in the external projectsDir, inside a
 * scrollable list in a fixed 1920x1080 stage. buildLayout reads the directory, pads short lists
 * with blank rows and creates a new scroll pane and window, and showWindow places that window in
 * the root table. prepare repeats both steps so the list reflects the current directory. The LOAD
 * button turns the selected name into projectName and projectFileName and sets shared LandSpace
 * flags that request a load; the close button only clears designRequested. show must be called so
 * the stage receives input.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;

public class LoadScreen extends LandSpace implements Disposable {

    private ScrollPane.ScrollPaneStyle scrollStyle;
    private Window.WindowStyle windowStyle;

    private Button closeButton;
    private TextButton loadButton;
    /**
     * Holds full file names including ".plcs", plus " " rows used only as padding.
     */
    private List<String> fileList;
    private Table listTable;
    private ScrollPane fileScroll;
    private Window window;
    private Table rootTable;

    /**
     * Same 1920x1080 FitViewport arrangement as the help dialog; all layout sizes below are in
     * these virtual units.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920,1080,new com.badlogic.gdx.graphics.OrthographicCamera());
    public Stage stage = new Stage(viewport);

    public LoadScreen (){

        // Styles and widgets must exist before buildLayout uses them, and rootTable before
        // showWindow fills it.
        initStyles();
        initWidgets();

        rootTable = new Table();
        buildLayout();
        showWindow();

        stage.addActor(rootTable);
    }

    private void initStyles(){

        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/interfaceBar/" +
                        "windowBackground.png"))));

        scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.background = new TextureRegionDrawable(new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/interfaceBar/" +
                        "scrollBackground.png")))));
        // Only the vertical scroll bar and knob are given drawables.
        scrollStyle.vScroll = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/interfaceBar/scroll_horizontalB.png"))));
        scrollStyle.vScrollKnob = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/interfaceBar/knob_scrollB.png"))));

    }

    private void initWidgets(){
        initFileList();
        initButtons();
    }

    private void initFileList(){
        List.ListStyle listStyle = new List.ListStyle();
        listStyle.font = textFont;
        listStyle.fontColorSelected = Color.c;
        listStyle.fontColorUnselected = Color.f;
        listStyle.selection = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/filesWindows/tfSelection.png"))));
        listStyle.background = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/filesWindows/tfbackground.png"))));
        fileList = new List<>(listStyle);
    }

    private void initButtons(){
        Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
        closeButtonStyle.up = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/closeButton.png"))));
        closeButtonStyle.down = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/closeButton_down.png"))));
        closeButton = new Button(closeButtonStyle);
        closeButton.setTransform(true);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closing only clears the shared flag; nothing here hides the stage.
                designRequested = false;
            }
        });

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = textFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        loadButton = new TextButton("LOAD",textButtonStyle);
        loadButton.setTransform(true);
        loadButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // libGDX List returns -1 when nothing is selected, so this check stops a click
                // with no selection from doing anything.
                int index = fileList.getSelectedIndex();
                if(index >= 0){
                    String fileName = fileList.getItems().
                            get(index).toString();
                    // Padding rows are " ", so selecting one does nothing.
                    if(!fileName.equals(" ")){
                        // strip the ".plcs" extension
                        LandSpace.projectName = fileName.substring(0,
                                fileName.length()-5);
                        projectFileName = projectName + ".plcs";
                        // This handler only sets shared fields (menu action, pending and started
                        // flags, a zeroed delay); it does not read the file itself.
                        LandSpace.menuAction = LandSpace.MenuAction.LOAD;
                        loadPending = true;
                        fileActionDelay = 0;
                        loadStarted = true;
                        if (isAndroid) {
                            // On Android only the first load, while loadCount is 0, takes this
                            // branch. It increments loadCount, sets edited, and calls
                            // purchaseRestore only when purchaseManager reports installed and
                            // hasNetwork is true; later loads skip all of it.
                            if (LandSpace.loadCount == 0) {
                                LandSpace.loadCount++;
                                edited = true;
                                if (purchaseManager.installed()) {
                                    if (hasNetwork) {

                                        purchaseManager.purchaseRestore();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs from the constructor and again from prepare, each time re-reading the directory and
     * creating a new ScrollPane, Table and Window.
     */
    private void buildLayout(){
        Table closeButtonBar = new Table();
        Table fileTable = new Table();
        Table loadButtonBar = new Table();
        closeButtonBar.center();
        closeButtonBar.add(closeButton).expand().right().
                pad(0f,0f,0f,16f);
        closeButtonBar.pack();

        loadButtonBar.center();
        loadButtonBar.add(loadButton).pad(20,0,20,84f);
        loadButtonBar.pack();

        Array<String> fileNames = new Array<>();
        // The name filter below keeps names longer than five characters that contain ".plcs"
        // anywhere, so "a.plcs" is kept and ".plcs" alone is not.
        FileHandle[] entries = Gdx.files.external(projectsDir).list();
        int numFiles = entries.length;
        if(numFiles > 0){
            for(int i = 0; i < numFiles; i++){
                String name = entries[i].name();
                if(name.length() > 5){
                    if(name.contains(".plcs"))
                        fileNames.add(name);
                }
            }
        }
        // pad short lists with blank entries
        int fileCount = fileNames.size;
        // Example: three files get eleven blanks, giving fourteen rows. An empty directory, or
        // thirteen or more files, gets no padding.
        if(fileCount > 0 && fileCount <13){
            for(; fileCount < 14; fileCount++){
                fileNames.add(" ");
            }
        }
        // Items are cleared first because buildLayout runs again from prepare and reuses the
        // same List widget.
        fileList.clearItems();
        fileList.setItems(fileNames);
        fileList.pack();
        fileList.setTouchable(Touchable.enabled);
        fileTable.add(fileList).width(800f);
        fileTable.setTransform(true);
        fileScroll = new ScrollPane(fileTable,scrollStyle);
        fileScroll.setTransform(true);
        fileScroll.pack();
        // Flick scrolling is off and the bars never fade, so scrolling uses the always-visible
        // vertical bar or the mouse wheel.
        fileScroll.setFlickScroll(false);
        fileScroll.setFadeScrollBars(false);
        listTable = new Table();
        listTable.setTransform(true);
        listTable.add(fileScroll).fill().expandX();

        // A new window is built on every call, so showWindow must follow to swap it into
        // rootTable.
        window = new Window("LOAD DESIGN",windowStyle);
        window.setMovable(false);
        window.getTitleTable().padLeft(40f).padTop(128f);
        window.center();
        window.add(closeButtonBar).expandX().right().padTop(24f);
        window.row();
        // The scroll pane is given a fixed 800x670 area; longer lists scroll inside it.
        window.add(fileScroll).padTop(36f).padBottom(40f).width(800f).height(670f);
        window.row();
        window.add(loadButtonBar).expandX().right();
        window.pack();

    }

    private void showWindow(){
        // Clearing removes the previous window so repeated prepare calls leave only the newest one
        // on screen.
        rootTable.clear();
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(window);
        rootTable.pack();
    }

    public void show(){
        // Replaces the current input processor, so only this stage receives input until another
        // one is set.
        Gdx.input.setInputProcessor(stage);
    }

    public void resize(int width, int height){
        viewport.update(width,height);
        stage.getViewport().update(width,height);
    }

    public void prepare(){
        // Call before showing the dialog again so newly saved files appear and the old selection
        // is gone.
        buildLayout();
        showWindow();
    }

    @Override
    public void dispose () {

    }
}
