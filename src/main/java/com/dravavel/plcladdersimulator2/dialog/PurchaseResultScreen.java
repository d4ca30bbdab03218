/*
 * Shows a modal message dialog on its own stage in a 1920x1080 fitted viewport, reporting the
 * outcome of a purchase or restore. prepare should run before show: it picks the label's text and
 * style from the inherited feedbackState. show then wraps that label and a shared OK button in a
 * freshly built Dialog and routes Gdx input to this stage. Pressing OK clears the inherited
 * feedbackChanged flag. The label, button and styles are built once in the constructor and reused
 * by every dialog.
 */
package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Disposable;
import com.dravavel.plcladdersimulator2.LandSpace;

public class PurchaseResultScreen extends LandSpace implements Disposable {
    /**
     * Reused by every dialog; only prepare changes its text and style.
     */
    private Label messageLabel;
    private TextButton okButton;

    Dialog dialog;
    /**
     * plainStyle serves the idle, failed and error states, and highlightStyle serves the grant and
     * restore states.
     */
    Label.LabelStyle plainStyle;
    Label.LabelStyle highlightStyle;

    /**
     * Layout is done in 1920x1080 virtual units whatever the window size; the stage below is built
     * on this same viewport object.
     */
    private com.badlogic.gdx.utils.viewport.ScalingViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1920f, 1080f, new com.badlogic.gdx.graphics.OrthographicCamera());

    public Stage stage = new Stage(viewport);

    private Table rootTable;

    /**
     * rootTable stays empty until show fills it, but it is added to the stage now so that show
     * only has to change its contents.
     */
    public PurchaseResultScreen() {
        rootTable = new Table();
        initAll();
        stage.addActor(rootTable);
    }

    private void initAll() {
        initLabels();
        initOkButton();
    }

    private void initLabels(){
        highlightStyle = new Label.LabelStyle();
        highlightStyle.fontColor = Color.b;
        highlightStyle.font = uiFont;
        // Starts empty in highlightStyle; prepare sets the real text and style before a dialog is
        // shown.
        messageLabel = new Label("", highlightStyle);

        plainStyle = new Label.LabelStyle();
        plainStyle.fontColor = new Color(0xC80000FF);
        plainStyle.font = uiFont;
    }

    private void initOkButton() {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = uiFont;
        style.fontColor = Color.b;
        style.up = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton.png"))));
        style.down = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/microButton_down.png"))));
        okButton = new TextButton("OK", style);
        okButton.setTransform(true);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Only resets the inherited flag; hiding is left to Dialog, which hides itself
                // when a button registered through button() is pressed.
                feedbackChanged = false;
            }
        });
    }

    /**
     * Builds a new dialog on every call and replaces rootTable's contents. Call prepare
     * first so the label is sized correctly by pack.
     */
    public void show() {
        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = dialogTitleFont;
        style.titleFontColor = Color.b;
        // The label and OK button move into this new dialog from any earlier one, since adding an
        // actor to a new parent removes it from the old one.
        dialog = new Dialog("", style);
        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("ui/filesWindows/backgroundMessageDialog.png")))));

        dialog.padTop(50).padBottom(50);

        dialog.getContentTable().add(messageLabel);
        dialog.button(okButton);
        dialog.pack();

        // Clearing drops the previous dialog, so rootTable holds only the newest one.
        rootTable.clear();
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(dialog);
        rootTable.pack();

        // Asegurarse de que Scene2D tiene el foco de Gdx.input
        Gdx.input.setInputProcessor(stage);
    }

    public void prepare(){
        // With no default branch, a state not listed here leaves the previous text and style in
        // place.
        switch(feedbackState) {
            case IDLE:
                messageLabel.setStyle(plainStyle);
                // Empty text, so a dialog shown in this state carries only the OK button.
                messageLabel.setText("");
                break;
            case GRANTED_BLUE:
                messageLabel.setStyle(highlightStyle);
                // The surrounding spaces widen the label and therefore the packed dialog.
                messageLabel.setText("  Blue padlock is unlocked! Successful purchase.  ");
                break;
            case GRANTED_RED:
                messageLabel.setStyle(highlightStyle);
                messageLabel.setText("  Red padlock is unlocked! Successful purchase.  ");
                break;
            case GRANTED_GREEN:
                messageLabel.setStyle(highlightStyle);
                messageLabel.setText("  Green padlock is unlocked! Successful purchase.  ");
                break;
            // All three failure states share one message, so which padlock failed is not reported.
            case FAILED_BLUE:
            case FAILED_RED:
            case FAILED_GREEN:
                messageLabel.setStyle(plainStyle);
                messageLabel.setText("   Sorry, the purchase operation was canceled, please try again.   ");
                break;
            case ERROR:
                messageLabel.setStyle(plainStyle);
                messageLabel.setText("Error, please try later.");
                break;
            case RESTORED:
                messageLabel.setStyle(highlightStyle);
                messageLabel.setText("Successfully updated");
                break;
        }
    }

    /**
     * stage.getViewport() returns this same viewport, so both calls update one object.
     */
    public void resize(int width, int height){
        viewport.update(width,height);
        stage.getViewport().update(width,height);
    }

    @Override
    public void dispose (){}
}
