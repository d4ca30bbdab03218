package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.dravavel.plcladdersimulator2.LandSpace;

/**
 * Dialog builders for editing ladder elements. Every build method reuses the same label, field and
 * button instances, so only one dialog layout can exist at a time; each call relabels the shared
 * widgets and re-adds them to fresh tables.
 */
public class ElementEditDialogs extends LandSpace
        implements com.badlogic.gdx.k, com.badlogic.gdx.utils.g {

    public Stage stage;
    private boolean dialogActive = false;
    private Window dialogWindow;
    private Button closeButton;
    /**
     * These labels are shared across all window builders; each builder overwrites their text, so a
     * label's caption depends on which window was built last.
     */
    private Label firstLabel, sourceLabel, secondSourceLabel, constantLabel, secondConstantLabel;
    /**
     * Fields are reused between windows, which is why every builder first clears the ones it shows
     * before loading values.
     */
    private TextField firstField, sourceField, secondSourceField, compareField, constantField, secondConstantField, lengthField;
    private TextButton compareButtonLeft, compareButtonRight;
    // Label del largo del archivo
    private Label lengthLabel;
    private Table rootTable;
    private TextButton firstButtonLeft, firstButtonRight, sourceButtonLeft, sourceButtonRight, secondSourceButtonLeft, secondSourceButtonRight;
    private Label compareLabel;
    private Image constantImage;
    private Image secondConstantImage;
    // Scroll to more inputs
    private ScrollPane contentScrollPane;
    private ScrollPane.ScrollPaneStyle scrollPaneStyle;
    private Window.WindowStyle windowStyleAA, windowStyleA, windowStyleD, windowStyleE, windowStyleF, windowStyleG, commentWindowStyle;
    // Button OK to actions
    private TextButton okButton;

    /* Tipos de error de validacion de las entradas */
    private enum ValidationError {
        /**
         * Kinds of input validation failure; FLOAT_VALUE, ONLY_INT and ONLY_INT_DINT concern
         * numeric type, while the others concern the kind of address accepted.
         */
        FLOAT_VALUE, ONLY_INT, ONLY_INT_DINT, NOT_INPUT, NOT_OUTPUT, NOT_A_INPUT, NOT_SYSTEM, ONLY_BIT_FILE, LABEL_BIT_ASSIGNED, ONLY_INPUT, ONLY_OUTPUT;

    }

    /**
     * Metodo para construir la tabla principal de ventanas.
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildCompareWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        Table tableContent = new Table();
        // This table is created and discarded; nothing refers to it.
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("DN: ");
        firstField.setText("");
        sourceLabel.setText("Source: ");
        sourceField.setText("");
        secondSourceLabel.setText("Mask: ");
        secondSourceField.setText("");
        compareLabel.setText("Compare: ");
        compareField.setText("");
        constantLabel.setText("Constant: ");
        constantField.setText("");
        secondConstantLabel.setText("Constant: ");
        secondConstantField.setText("");

        if (hasValue) {
            firstField.setText(LandSpace.destinationAddress);
            sourceField.setText(LandSpace.sourceAddress);
            // Only one of the pair is filled from the stored element: the constant when
            // firstConstantUsed is set, otherwise the mask address. The other field stays empty
            // from the reset above.
            if (LandSpace.firstConstantUsed) {
                constantField.setText(String.valueOf(LandSpace.firstConstant));
            } else {
                secondSourceField.setText(LandSpace.sourceBAddress);
            }
            // Same either-or rule for the second slot: the second constant or the compare address,
            // never both.
            if (LandSpace.secondConstantUsed) {
                secondConstantField.setText(String.valueOf(LandSpace.secondConstant));
            } else {
                compareField.setText(LandSpace.compareAddress);
            }
        } else {
            // With no stored values, resetFields runs after the texts above are cleared, so any
            // defaults it sets take precedence.
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        tableExit.add(closeButton).expandX().right().pad(8f, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(secondSourceLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(secondSourceField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(secondSourceButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(secondSourceButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        tableContent.add(constantImage).right();
        tableContent.row();
        tableContent.add(constantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(compareLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(compareField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(compareButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(compareButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        tableContent.add(secondConstantImage).right();
        tableContent.row();
        tableContent.add(secondConstantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(secondConstantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.left();
        // Transform lets the content table be scaled or rotated as a group; the scroll pane itself
        // keeps transform off.
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleA);
        dialogWindow.setMovable(false);
        // The title is pushed down 128 pixels so it sits inside the drawn area of the background
        // image rather than at the window's top edge.
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();

        // Packing before layoutWindow gives the window its preferred size so the root table can
        // center it.
        dialogWindow.pack();

        // Must run after dialogWindow is assigned; layoutWindow adds the current dialogWindow to
        // the root table.
        layoutWindow();

    }


    /**
     * Metodo para construir la tabla principal de ventanas.
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildFileWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("File: ");
        firstField.setText("");
        constantLabel.setText("R File: ");
        constantField.setText("");
        sourceLabel.setText("Source Bit: ");
        sourceField.setText("");
        secondConstantLabel.setText("Constant: ");
        secondConstantField.setText("");
        lengthLabel.setText("Length:");
        lengthField.setText("");

        if (hasValue) {
            firstField.setText(LandSpace.destinationAddress);
            // The stored constant is cast to int so the field shows, for example, 3 rather than
            // 3.0.
            constantField.setText(String.valueOf((int) LandSpace.firstConstant));
            // Either the second constant or the source bit address is loaded, depending on
            // secondConstantUsed.
            if (LandSpace.secondConstantUsed) {
                secondConstantField.setText(String.valueOf(LandSpace.secondConstant));
            } else {
                sourceField.setText(LandSpace.sourceAddress);
            }
            // Length is likewise shown as an int; a stored 16.0 appears as 16.
            lengthField.setText(String.valueOf((int) LandSpace.lengthValue));
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        tableExit.add(closeButton).expandX().right().pad(8f, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(constantLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        tableContent.add(constantImage).right();
        tableContent.row();
        tableContent.add(secondConstantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(secondConstantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(lengthLabel).pad(30f, 40f, 20f, 10f).right();
        tableContent.add(lengthField).pad(30f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleAA);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();

        dialogWindow.pack();

        layoutWindow();
    }


    /**
     * Metodo para construir la tabla principal de ventanas.
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildRotateWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("File: ");
        firstField.setText("");
        constantLabel.setText("R File: ");
        constantField.setText("");
        secondConstantLabel.setText("Rotate Number: ");
        secondConstantField.setText("");

        if (hasValue) {
            firstField.setText(LandSpace.destinationAddress);
            constantField.setText(String.valueOf((int) LandSpace.firstConstant));
            secondConstantField.setText(String.valueOf((int) LandSpace.secondConstant));
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        // The close button here has bottom padding of 30 where the other dialogs pad the top,
        // because this layout uses a different background.
        tableExit.add(closeButton).expandX().right().pad(0, 0, 30f, 18f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(constantLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.add(secondConstantLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(secondConstantField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();


        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleE);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();

        dialogWindow.pack();

        layoutWindow();

    }


    /**
     * Metodo para crear cada uno de los estilos utilizados para la ventana
     */
    private void createWindowStyles() {
        // Estilo de ventana con el fondo windowBackgroundAA
        windowStyleAA = new Window.WindowStyle();
        windowStyleAA.titleFont = dialogFont;
        windowStyleAA.titleFontColor = Color.z;
        windowStyleAA.background = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/addEdit/windowBackgroundAA.png"))));

        // Estilo de ventana con el fondo windowBackgroundA
        windowStyleA = new Window.WindowStyle();
        windowStyleA.titleFont = dialogFont;
        windowStyleA.titleFontColor = Color.z;
        windowStyleA.background = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/addEdit/windowBackgroundA.png"))));

        // Estilo de ventana con el fondo windowBackgroundD
        windowStyleD = new Window.WindowStyle();
        windowStyleD.titleFont = dialogFont;
        windowStyleD.titleFontColor = Color.z;
        windowStyleD.background = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/addEdit/windowBackgroundD.png"))));

        // Estilo de ventana con el fondo windowBackgroundE
        windowStyleE = new Window.WindowStyle();
        windowStyleE.titleFont = dialogFont;
        windowStyleE.titleFontColor = Color.z;
        windowStyleE.background = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/addEdit/windowBackgroundE.png"))));

        // Estilo de ventana con el fondo windowBackgroundF
        windowStyleF = new Window.WindowStyle();
        windowStyleF.titleFont = dialogFont;
        windowStyleF.titleFontColor = Color.z;
        windowStyleF.background = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/addEdit/windowBackgroundF.png"))));

        // Estilo de ventana con el fondo windowBackgroundG
        windowStyleG = new Window.WindowStyle();
        windowStyleG.titleFont = dialogFont;
        windowStyleG.titleFontColor = Color.z;
        windowStyleG.background = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/addEdit/windowBackgroundG.png"))));

        // Creamos el estilo para la Ventana secundaria utilizada para el comentario
        commentWindowStyle = new Window.WindowStyle();
        commentWindowStyle.titleFont = dialogFont;
        commentWindowStyle.titleFontColor = Color.z;
        commentWindowStyle.background = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/addEdit/windowComment.png"))));

        // Se Crea el estilo para el scroll pane
        scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        // The vertical track reuses the image named scroll_horizontal.
        scrollPaneStyle.vScroll = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/filesWindows/scroll_horizontal.png"))));  // vertical scrollbar
        scrollPaneStyle.vScrollKnob = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/filesWindows/knob_scroll.png"))));  // vertical scrollbar knob

    }


    /**
     * Metodo para construir la tabla principal de ventanas con un destino y dos fuentes de entrada
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildOperandWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("Destination: ");
        firstField.setText("");
        // For the XPY sub-type the sources are labelled x and y; every other sub-type uses A and
        // B. Both checks must stay in step so the labels match.
        if (subObj.equals(SubObj.XPY)) {
            sourceLabel.setText("Source x: ");
        } else {
            sourceLabel.setText("Source A: ");
        }
        sourceField.setText("");
        if (subObj.equals(SubObj.XPY)) {
            secondSourceLabel.setText("Source y: ");
        } else {
            secondSourceLabel.setText("Source B: ");
        }
        secondSourceField.setText("");
        constantLabel.setText("Constant: ");
        constantField.setText("");

        if (hasValue) {
            firstField.setText(LandSpace.destinationAddress);
            sourceField.setText(LandSpace.sourceAddress);
            // When firstConstantUsed is set the constant replaces Source B, so secondSourceField
            // stays empty.
            if (LandSpace.firstConstantUsed) {
                constantField.setText(String.valueOf(LandSpace.firstConstant));
            } else {
                secondSourceField.setText(LandSpace.sourceBAddress);
            }
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        // Close button padding differs from the compare and file dialogs; it has no top pad
        // because this background draws its header differently.
        tableExit.add(closeButton).expandX().right().pad(0, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(secondSourceLabel).pad(20f, 40f, 0, 10f).right();
        tableContent.add(secondSourceField).pad(20f, 10f, 0, 40f).width(250f);
        tableContent.add(secondSourceButtonLeft).pad(20f, 10f, 0, 40f);
        tableContent.add(secondSourceButtonRight).pad(20f, 10f, 0, 40f);
        tableContent.row();
        tableContent.add(constantImage).right();
        tableContent.row();
        tableContent.add(constantLabel).pad(0, 40f, 20f, 10f).right();
        tableContent.add(constantField).pad(0, 10f, 20f, 40f).width(250f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        tableBottom.add(okButton).pad(17f, 0, 23f, 84f);
        tableBottom.pack();

        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleAA);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(30f).padBottom(30f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();


        dialogWindow.pack();
        layoutWindow();
    }


    /**
     * Metodo para crear el dialogo principal en el cual se va a mostrar todas las ventanas
     */
    private void layoutWindow() {
        // Construimos la tabla principal para este dialogo (Agregamos la ventana principal)
        rootTable.clear();
        // Filling the parent lets center() place the window in the middle of the stage whatever
        // its size.
        rootTable.setFillParent(true);
        rootTable.center();
        rootTable.add(dialogWindow);
        rootTable.pack();
    }


    /**
     * Metodo para construir la tabla principal de ventanas. En esta version se puede ingresar el defino de un unico parametro
     *
     * @param title    Titulo principal del dialogo
     * @param hasValue Si tiene valores inicializamos los componentes con estos
     */
    private void buildSingleSourceWindow(String title, boolean hasValue) {

        // Creamos las tablas a iniciar para cada evento
        Table tableExit = new Table();
        Table tableContent = new Table();
        new Table();
        Table tableBottom = new Table();

        // Iniciamos el valor por null
        firstLabel.setText("Destination: ");
        firstField.setText("");
        sourceLabel.setText("Source A: ");
        sourceField.setText("");

        if (hasValue) {
            firstField.setText(LandSpace.destinationAddress);
            sourceField.setText(LandSpace.sourceAddress);
        } else {
            resetFields();
        }

        // Construimos la tabla que contiene el boton close
        tableExit.center();
        tableExit.add(closeButton).expandX().right().pad(0, 0, 0, 16f);
        tableExit.pack();

        // Construimos la tabla que contien los textos y campos
        tableContent.center();
        tableContent.add(firstLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(firstField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(firstButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(firstButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.add(sourceLabel).pad(20f, 40f, 20f, 10f).right();
        tableContent.add(sourceField).pad(20f, 10f, 20f, 40f).width(250f);
        tableContent.add(sourceButtonLeft).pad(20f, 10f, 20f, 40f);
        tableContent.add(sourceButtonRight).pad(20f, 10f, 20f, 40f);
        tableContent.row();
        tableContent.left();
        tableContent.setTransform(true);

        // Agregamos el boton ok a las acciones.
        tableBottom.center();
        // The OK button has no top padding here, and the content padding below is 12 rather than
        // 30, to fit the shorter D background.
        tableBottom.add(okButton).pad(0, 0, 26f, 84f);
        tableBottom.pack();


        // Creamos el scroll vertical
        contentScrollPane = new ScrollPane(tableContent, scrollPaneStyle);
        contentScrollPane.setTransform(false);
        contentScrollPane.pack();
        contentScrollPane.setTouchable(Touchable.enabled);

        // Tabla que contiene el scroll
        Table table = new Table();
        table.setTransform(true);
        table.add(contentScrollPane).fill().expandX();

        // Construimos la ventana con el titulo indicado
        dialogWindow = new Window(title, windowStyleD);
        dialogWindow.setMovable(false);
        dialogWindow.getTitleTable().padLeft(40f).padTop(128f);
        dialogWindow.center();
        dialogWindow.add(tableExit).expandX().right().padTop(24f);
        dialogWindow.row();
        dialogWindow.add(table).padTop(12f).padBottom(12f).padLeft(20f).padRight(20f);
        dialogWindow.row();
        dialogWindow.add(tableBottom).expandX().right();
        dialogWindow.pack();

        layoutWindow();
    }


    /**
     * Metodo para activar una ventana en pantalla
     */
    private void activate() {
        showMessageDialog();
        Gdx.input.setInputProcessor(this.stage);
        dialogActive = true;
    }

    /**
     * Metodo que muestra la ventana de operandos
     *
     * @param tittle   Titulo principal del dialogo
     * @param isUpdate Si tiene valores inicializamos los componentes con estos
     */
    private void showOperandWindow(String tittle, boolean isUpdate) {
        buildOperandWindow(tittle, isUpdate);
    }

}
