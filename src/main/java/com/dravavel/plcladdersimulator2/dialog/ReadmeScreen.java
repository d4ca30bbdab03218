/*
 * Builds a readme dialog with scene2d and shows it on its own stage, which uses a fixed 1920x1080
 * virtual size. The dialog is a window that cannot be moved. It holds a close button, a picture, a
 * clickable privacy label, an opt-out check box and a rate button, and it is centered by a root
 * table. The constructor creates the style, then the widgets, then the layout, because the layout
 * adds widgets that must already exist. Both buttons store the opt-out if the box is ticked and
 * clear showReadme. show() sends input to the stage and resize() rescales it.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dravavel.plcladdersimulator2.LandSpace;

public class ReadmeScreen extends LandSpace implements Disposable
{
    private CheckBox dontShowAgainBox;
    private Label versionLabel, privacyLabel;
    private Image readmeImage;
    private Button closeButton;
    private TextButton rateAppButton;
    private Window readmeWindow;
    private Window.WindowStyle windowStyle;
    /**
     * The FitViewport scales the 1920x1080 world uniformly and letterboxes the rest. For a
     * 1280x800 window the scale is min(1280/1920, 800/1080), about 0.667, so the world becomes
     * 1280x720 with 40 px bars above and below.
     */
    private Viewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920, 1080, new com.badlogic.gdx.graphics.OrthographicCamera());
    /**
     * The stage is built on this viewport, so actor positions and sizes are in virtual units, not
     * screen pixels.
     */
    public Stage stage = new Stage(viewport);
    private Table rootTable;

    public ReadmeScreen()
    {
        // This must run before layoutWindow, because the Window is constructed with windowStyle.
        initWindowStyle();
        initWidgets();
        // The root table is created before layoutRoot, which fills it.
        rootTable = new Table();
        layoutWindow();
        layoutRoot();
        stage.addActor(rootTable);

    }

    private void initWindowStyle()
    {
        windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Color.z;
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/interfaceBar/windowBackground.png"))));
    }

    private void initWidgets()
    {
        createLabels();
        createButtons();
        createImage();
        createCheckBox();
    }

    private void createLabels()
    {
        Label.LabelStyle version = new Label.LabelStyle();
        // The color is packed as RGBA8888: a red channel of 0xC8, no green or blue, and full
        // alpha.
        version.fontColor = new Color(0xC80000FF);
        version.font = mainFont;
        versionLabel = new Label("README V1.04", version);

        Label.LabelStyle privacy = new Label.LabelStyle();
        privacy.font = linkFont;
        privacy.fontColor = Color.g;

        privacyLabel = new Label("Privacy policy", privacy);
        // This keeps the label hit-testable, so the click listener below receives taps.
        privacyLabel.setTouchable(Touchable.enabled);
        privacyLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.a("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID");
            }
        });
    }

    private void createButtons()
    {
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = mainFont;
        textButtonStyle.fontColor = Color.b;
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        rateAppButton = new TextButton("RATE APP", textButtonStyle);
        rateAppButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                // remember the opt-out before closing
                if (dontShowAgainBox.isChecked())
                {
                    // The flag is only written when the box is ticked. An unticked box writes
                    // nothing, so any value stored earlier is left as it is.
                    gameInstance.a("dontShowATestF", true);
                    gameInstance.a();
                }
                // showReadme is cleared whether or not the box is ticked, and before the store
                // link is opened.
                showReadme = false;
                Gdx.net.a("https://play.google.com/store/apps/details?id=APP_ID");
            }
        });

        Button.ButtonStyle closeBtnStyle = new Button.ButtonStyle();
        closeBtnStyle.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton.png"))));
        closeBtnStyle.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/closeButton_down.png"))));
        closeButton = new Button(closeBtnStyle);
        // Transform lets the button be scaled or rotated, because it is then drawn through its own
        // transform matrix.
        closeButton.setTransform(true);
        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                // This repeats the rate button's opt-out handling but opens no link.
                if (dontShowAgainBox.isChecked())
                {
                    gameInstance.a("dontShowATestF", true);
                    gameInstance.a();
                }
                showReadme = false;
            }
        });
    }

    private void createCheckBox()
    {
        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
        checkBoxStyle.checkboxOff = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/readme/checkBoxOff.png"))));
        checkBoxStyle.checkboxOn = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/readme/checkBoxOn.png"))));
        checkBoxStyle.font = checkBoxFont;
        checkBoxStyle.fontColor = Color.b;

        dontShowAgainBox = new CheckBox("Don't show this again", checkBoxStyle);
        // This puts a 20 px gap between the check box image and its text.
        dontShowAgainBox.getLabelCell().padLeft(20f);
        // The box starts unticked on every construction, so the opt-out only reaches storage
        // through one of the two buttons.
        dontShowAgainBox.setChecked(false);
    }

    private void createImage()
    {
        readmeImage = new Image(new TextureRegion(new Texture(Gdx.files.internal("ui/readme/readMe.png"))));
    }

    private void layoutWindow()
    {
        Table closeTable = new Table();
        Table btnTable =  new Table();

        closeTable.center();
        // expand plus right pushes the close button to the right edge, with 16 px of right
        // padding.
        closeTable.add(closeButton).expand().right().pad(0, 0, 0, 16);
        closeTable.pack();

        btnTable.center();
        // The pad order is top, left, bottom, right, so the 400 px right padding spaces the check
        // box away from the rate button.
        btnTable.add(dontShowAgainBox).pad(20, 40, 20, 400);
        btnTable.add(rateAppButton).pad(20, 20, 20, 84);
        btnTable.pack();

        readmeWindow = new Window("README V1.04",windowStyle);
        readmeWindow.setMovable(false);
        // This offsets the title 40 px from the left and 128 px down inside the window background.
        readmeWindow.getTitleTable().padLeft(40).padTop(128);
        readmeWindow.center();
        readmeWindow.add(closeTable).expandX().right().padTop(24);
        readmeWindow.row();
        readmeWindow.add(readmeImage).padTop(20);
        readmeWindow.row();
        readmeWindow.add(privacyLabel).padTop(2);
        readmeWindow.row();
        // The button row is right-aligned, with 6 px of padding below it.
        readmeWindow.add(btnTable).right().padBottom(6);
        readmeWindow.row();
        // pack sizes the window to the preferred size of its rows.
        readmeWindow.pack();
    }

    private void layoutRoot()
    {
        // clear lets layoutRoot run again without adding the window twice.
        rootTable.clear();
        // Filling the parent sizes the root table to the stage, so center() places the window in
        // the middle of the 1920x1080 world.
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(readmeWindow);
        rootTable.pack();
    }

    public void show()
    {
        // From here on, this stage is the only receiver of input events.
        Gdx.input.setInputProcessor(stage);
    }

    public void resize(int width, int height)
    {
        // This recomputes the fit scale and the letterbox bars for the new window size, as in the
        // 1280x800 example above.
        viewport.update(width, height);
        stage.getViewport().update(width, height);
    }

    @Override
    public void dispose()
    {

    }
}
