/*
 * Shows a paged image dialog in a fixed 1920x1080 scene2d stage, stepping through either sixteen
 * help pages or six pin-map images. The constructor loads every texture, builds the widgets, and
 * lays out a non-movable window centred in a root table. setStandalone chooses the image set,
 * title, first page and page count. The arrow buttons then move pageIndex within that range and
 * redraw the image and the "n/m" label. The close button only clears the shared gridRequested
 * flag, and show must be called so the stage receives input.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;

public class HelpScreen extends LandSpace implements Disposable {

    /**
     * Chooses which array the arrow buttons read from: true means letterImages and false means
     * pinImages.
     */
    private boolean showingHelp;
    /**
     * Zero-based index into the current array; the label shows it plus one.
     */
    private int pageIndex;
    /**
     * Last valid index of the current array, used both as the upper clamp and, plus one, as the
     * label's total.
     */
    private int maxPageIndex;

    private Table rootTable;
    private Window helpWindow;
    private Window.WindowStyle windowStyle;
    private Button closeButton;
    private TextButton nextButton;
    private TextButton prevButton;
    private Image pageImage;
    private Label pageLabel;

    private Array<com.badlogic.gdx.graphics.g2d.TextureRegion>letterImages;
    private Array<com.badlogic.gdx.graphics.g2d.TextureRegion>pinImages;

    /**
     * FitViewport keeps a 1920x1080 virtual space letterboxed into the real window, so every pad
     * and width in the layout is in these units.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920,1080,new com.badlogic.gdx.graphics.OrthographicCamera());
    public Stage stage = new Stage(viewport);

    public HelpScreen (){

        showingHelp = true;
        pageIndex = 0;
        // Until setStandalone is called, next and prev clamp to this value of 1, so only the first
        // two pages are reachable.
        maxPageIndex = 1;
        // Styles and widgets must exist before layoutWindow adds them to the window, and rootTable
        // must exist before layoutRoot fills it, so this order cannot change.
        initWindowStyle();
        initUi();

        rootTable = new Table();
        layoutWindow();
        layoutRoot();
        stage.addActor(rootTable);
    }

    private void initWindowStyle(){
        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/help/helpBackground.png"))));
    }

    private void initUi(){
        initPageLabel();
        loadImages();
        initNavButtons();
        initCloseButton();
    }

    private void initPageLabel(){
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.b;
        labelStyle.font = textFont;
        // This text is a placeholder; setStandalone overwrites it with the real page count before
        // the dialog is used.
        pageLabel = new Label("1/0",labelStyle);
    }

    private void loadImages(){
        pinImages = new Array<>();
        pinImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/uno_pin.jpg"))));
        pinImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/nano_pin.jpg"))));
        pinImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/leonardo_pin.jpg"))));
        pinImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/mega_pin.jpg"))));
        pinImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/due_pin.jpg"))));
        pinImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/esp32_pin.jpg"))));
        // The image starts on the first pin map even though showingHelp is true; setStandalone
        // replaces it with the page for the chosen mode.
        pageImage = new Image(pinImages.get(0));

        letterImages =new Array<>();
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/A.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/B.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/C.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/D.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/E.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/F.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/G.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/H.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/I.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/J.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/K.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/L.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/M.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/N.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/O.jpg"))));
        letterImages.add(new TextureRegion(new Texture(Gdx.files.internal("ui/help/P.jpg"))));


    }

    private void initNavButtons(){
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = buttonFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(
                new Texture(Gdx.files.internal("ui/microButton_down.png"))));

        nextButton = new TextButton("->",textButtonStyle);
        nextButton.setTransform(true);
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clamped at the top, so with sixteen help pages (maxPageIndex 15) a click on page
                // 16 sets 16, falls back to 15 and redraws the same page.
                pageIndex++;
                if(pageIndex>maxPageIndex)
                    pageIndex=maxPageIndex;
                if(showingHelp)
                    showHelpPage();
                else
                    showPinMap();
            }
        });

        prevButton = new TextButton("<-",textButtonStyle);
        prevButton.setTransform(true);
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clamped at zero, so a click on the first page redraws page 1.
                pageIndex--;
                if(pageIndex < 0)
                    pageIndex=0;
                if(showingHelp)
                    showHelpPage();
                else
                    showPinMap();
            }
        });
    }

    private void showPinMap(){
        // Label example: index 2 of six pin maps gives "3/6"; the clamps keep pageIndex inside
        // pinImages.
        pageImage.setDrawable(new TextureRegionDrawable(pinImages.get(pageIndex)));
        pageLabel.setText(String.valueOf(pageIndex+1)+"/"+String.valueOf(maxPageIndex+1));
    }

    private void showHelpPage(){
        // Before setStandalone runs, maxPageIndex is 1, so only indices 0 and 1 can reach this
        // get; both exist in either array.
        pageImage.setDrawable(new TextureRegionDrawable(letterImages.get(pageIndex)));
        pageLabel.setText(String.valueOf(pageIndex+1)+"/"+String.valueOf(maxPageIndex+1));
    }

    private void initCloseButton(){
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

                // Closing only clears the shared flag; whatever reads gridRequested decides when the
                // stage stops being drawn.
                gridRequested = false;
            }
        });
    }

    /**
     * Builds three rows: the close button pushed right, the page image, and the arrow bar aligned
     * right. The title table is padded so the title sits inside the background art.
     */
    private void layoutWindow(){
        Table closeButtonBar = new Table();
        Table navBar = new Table();
        closeButtonBar.center();
        closeButtonBar.add(closeButton).expand().right().
                pad(0f,0f,0f,16f);
        closeButtonBar.pack();

        navBar.center();
        navBar.add(prevButton).pad(20,10,20,25);
        navBar.add(pageLabel).pad(20).width(100);
        navBar.add(nextButton).pad(20,25,20,84);
        navBar.pack();

        // The title is empty here; setStandalone writes "HELP" or "PIN MAPS" into it.
        helpWindow = new Window("",windowStyle);
        helpWindow.setMovable(false);
        helpWindow.getTitleTable().padLeft(40f).padTop(128f);
        helpWindow.center();
        helpWindow.add(closeButtonBar).expandX().right().padTop(24f);
        helpWindow.row();
        helpWindow.add(pageImage).padTop(40f).padBottom(20f);
        helpWindow.row();
        helpWindow.add(navBar).right();
        helpWindow.row();
        helpWindow.pack();
    }

    private void layoutRoot(){
        // Clearing first lets the root be rebuilt without adding the window twice; fill-parent
        // plus center keeps the window centred in the 1920x1080 space.
        rootTable.clear();
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(helpWindow);
        rootTable.pack();
    }

    public void show(){
        // Replaces whatever input processor was active, so only this stage gets touches until
        // another one is set.
        Gdx.input.setInputProcessor(stage);
    }

    public void resize(int width, int height){
        // Both calls reach the same viewport, since the stage was built with it.
        viewport.update(width,height);
        stage.getViewport().update(width,height);
    }

    /**
     * true selects the sixteen help pages (maxPageIndex 15, label "1/16") and false selects the
     * six pin maps (maxPageIndex 5, label "1/6"). Either way the dialog resets to the first page,
     * so calling it again restarts from page 1.
     */
    public void setStandalone(boolean help){
        if(help){
            helpWindow.getTitleLabel().setText("HELP");
            showingHelp = true;
            pageIndex = 0;
            maxPageIndex = letterImages.size - 1;
            showHelpPage();
        }else{
            helpWindow.getTitleLabel().setText("PIN MAPS");
            showingHelp = false;
            pageIndex = 0;
            maxPageIndex = pinImages.size - 1;
            showPinMap();
        }
    }

    @Override
    public void dispose () {
    }




}
