package com.dravavel.plcladdersimulator2;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.Data.LadderData;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;
import com.dravavel.plcladdersimulator2.codegen.PurchaseListener;
import com.dravavel.plcladdersimulator2.dialog.AddObjectDialog;
import com.dravavel.plcladdersimulator2.dialog.ElementEditDialogs;
import com.dravavel.plcladdersimulator2.dialog.GenerateScreen;
import com.dravavel.plcladdersimulator2.dialog.HelpScreen;
import com.dravavel.plcladdersimulator2.dialog.InterfaceBarScreen;
import com.dravavel.plcladdersimulator2.dialog.IoManagerScreen;
import com.dravavel.plcladdersimulator2.dialog.LabelScreen;
import com.dravavel.plcladdersimulator2.dialog.LoadScreen;
import com.dravavel.plcladdersimulator2.dialog.MenuScene;
import com.dravavel.plcladdersimulator2.dialog.PanScene;
import com.dravavel.plcladdersimulator2.dialog.PurchaseResultScreen;
import com.dravavel.plcladdersimulator2.dialog.ReadmeScreen;
import com.dravavel.plcladdersimulator2.dialog.SaveDesignScreen;
import com.dravavel.plcladdersimulator2.dialog.TagListScreen;
import com.dravavel.plcladdersimulator2.dialog.UnlockScreen;
import com.dravavel.plcladdersimulator2.dialog.ValueEditScreen;
import com.dravavel.plcladdersimulator2.dialog.WordEditScreen;
import com.dravavel.plcladdersimulator2.dialog.ZoomScene;
import com.dravavel.plcladdersimulator2.screen.EditorScreen;
import com.dravavel.plcladdersimulator2.screen.SplashScreen;

/**
 * The application: it shows the splash screen on the first frame, then builds the shared state,
 * the fonts, the editor and every scene, and runs them frame by frame. The scenes are the dialogs
 * under the names that LadderLogic opens and closes them by.
 */
public class LadderSimulatorApp extends LandSpace implements ApplicationListener
{
	/**
	 * The editor registers its processors in these three multiplexers, so load creates them before
	 * it builds the editor.
	 */
	public SpriteBatch batch;
	public static InputMultiplexer mainStage, dialogStage, overlayStage;
	public static FreeTypeFontGenerator calibriFont, dpComicFont;

	public static MenuScene editorScene;
	public static InterfaceBarScreen contactScene;
	public static LoadScreen designScene;
	public static ValueEditScreen ledScene;
	public static IoManagerScreen counterScene;
	public static SaveDesignScreen moveScene;
	public static TagListScreen selectionScene;
	public static UnlockScreen wireScene;
	public static GenerateScreen simulationScene;
	public static HelpScreen gridScene;
	public static WordEditScreen timerScene;
	public static ReadmeScreen coilScene;
	public static PurchaseResultScreen rungScene;
	public static LabelScreen tagScene;
	public static ZoomScene zoomScene;
	public static PanScene panScene;
	public static AddObjectDialog consoleScene;
	public static ElementEditDialogs toolbarScene;

	public EditorScreen editorScreen;
	public Screen screen;
	/**
	 * This is the size given to each new screen. It stays 1920 by 1080 until the first resize call
	 * replaces it.
	 */
	private int width = 1920, height = 1080;
	private boolean splashDrawn;

	@Override
	public void create()
	{
		// The preferences are opened first because load reads the readme flag and the padlock keys
		// from them.
		gameInstance = Gdx.app.getPreferences("PLC Ladder Simulator 2");
		batch = new SpriteBatch();
		setScreen(new SplashScreen());
	}

	/**
	 * Runs after the splash screen has drawn once: the shared state first, then the fonts, the
	 * editor (which registers itself in the three multiplexers) and the scenes, then the input.
	 */
	private void load()
	{
		// Preferences.getBoolean reads false for a missing key, so a fresh install shows the
		// readme and starts with every padlock locked.
		showReadme = !gameInstance.getBoolean("dontShowATestF");
		// A padlock's stored key counts as its granted purchase, until a restore finds it not owned.
		if(gameInstance.getBoolean("aoNankinjoo")) ArduinoCodeGen.enableBoardFeaturesA();
		if(gameInstance.getBoolean("akaNankinjoo")) ArduinoCodeGen.enableBoardFeaturesB();
		if(gameInstance.getBoolean("midoriNankinjoo")) ArduinoCodeGen.enableBoardFeaturesC();
		// This applies the flags just raised from the stored keys. Flags raised after this point
		// are applied by the call in render, once per frame.
		applyPadlocks();
		purchaseManager.install(new PurchaseListener(), new PurchaseManagerConfig(), true);
		storeAvailable = purchaseManager.installed();
		// The dialogs list projectsDir through Gdx.files.c, so it is relative to the external
		// storage; the editor writes to the absolute projectsPath and tagsPath.
		projectsDir = "/PLC2 Data/Projects/";
		projectsPath = Gdx.files.getExternalStoragePath() + projectsDir;
		tagsPath = Gdx.files.getExternalStoragePath() + "/PLC2 Data/Tags/";
		// mkdirs leaves existing folders as they are, so these two calls are harmless on every
		// start.
		Gdx.files.external(projectsDir).mkdirs();
		Gdx.files.external("/PLC2 Data/Tags/").mkdirs();
		// The editor loads the start project on its first frame, when there is one.
		startFileRequested = Gdx.files.external("/PLC2 Data/start.plcs").exists();
		ladderData = new LadderData();
		routineEnabled = new Array<>();
		interruptTriggers = new Array<>();
		// There are 29 routine slots. Only routine 0 starts enabled, and every interrupt trigger
		// starts as RISING.
		for(int i = 0; i < 29; i++)
		{
			routineEnabled.add(i == 0);
			interruptTriggers.add(InterruptTrigger.RISING);
		}

		// These must exist before the EditorScreen constructor runs, because it adds itself to
		// them.
		mainStage = new InputMultiplexer();
		dialogStage = new InputMultiplexer();
		overlayStage = new InputMultiplexer();
		calibriFont = new FreeTypeFontGenerator(Gdx.files.internal("fonts/calibri.ttf"));
		dpComicFont = new FreeTypeFontGenerator(Gdx.files.internal("fonts/dpcomic.ttf"));
		ArduinoCodeGen.loadFonts();
		// These assignments copy the font references that loadFonts has just set, so they must
		// stay after that call.
		titleFont = windowTitleFont = dialogTitleFont = inputTitleFont = font42;
		largeFont = font56;
		normalFont = smallTitleFont = font38;
		mainFont = textFont = uiFont = dialogFont = messageFont = bodyFont = buttonFont = okFont = contentFont = font = font22;
		fieldFont = ioFont = analogFont = checkBoxFont = linkFont = font20;
		labelFont = font18;

		editorScreen = new EditorScreen(this);
		editorScene = new MenuScene();
		contactScene = new InterfaceBarScreen();
		designScene = new LoadScreen();
		ledScene = new ValueEditScreen();
		counterScene = new IoManagerScreen();
		moveScene = new SaveDesignScreen();
		selectionScene = new TagListScreen();
		wireScene = new UnlockScreen();
		simulationScene = new GenerateScreen();
		gridScene = new HelpScreen();
		timerScene = new WordEditScreen();
		coilScene = new ReadmeScreen();
		rungScene = new PurchaseResultScreen();
		tagScene = new LabelScreen();
		zoomScene = new ZoomScene();
		panScene = new PanScene();
		consoleScene = new AddObjectDialog();
		toolbarScene = new ElementEditDialogs();
		LadderLogic.initCursors();
		// This hides the splash screen and sizes the editor to the last known window size.
		setScreen(editorScreen);
	}

	/**
	 * Takes the padlocks' "on" and "off" flags that ArduinoCodeGen.enableBoardFeatures* raise (group
	 * A blue unlock_all_614, B red unlock_boards_987, C green unlock_serial_pc_828) into what the
	 * screens read: each padlock's own state; blue also routines R3 to R16; blue or red the Mega, Due
	 * and ESP32 boards without the ad (isFullEdition); green the activation-code generator. The values
	 * come from the groups' enabled flags, so a padlock still owned keeps the boards when the other
	 * one is denied.
	 */
	private static void applyPadlocks()
	{
		// Each state changes only on a frame where one of its own on or off flags was raised.
		// Otherwise it keeps its value.
		if(boardFeaturesAOnFirst || boardFeaturesAOffFirst) blueUnlocked = boardFeaturesAEnabled;
		if(boardFeaturesAOnSecond || boardFeaturesAOffSecond) advancedRoutinesEnabled = boardFeaturesAEnabled;
		if(boardFeaturesBOnFirst || boardFeaturesBOffFirst) redUnlocked = boardFeaturesBEnabled;
		if(boardFeaturesCOn || boardFeaturesCOff) greenUnlocked = boardFeaturesCEnabled;
		if(boardFeaturesAOnThird || boardFeaturesAOffThird || boardFeaturesBOnSecond || boardFeaturesBOffSecond)
		{
			isFullEdition = boardFeaturesAEnabled || boardFeaturesBEnabled;
			// GenerateScreen.update swaps the Mega, Due and ESP32 images to match.
			pendingStandardBoards = isFullEdition;
			pendingCompactBoards = !isFullEdition;
		}
		// The flags are one-shot. Clearing them here makes each raise apply exactly once.
		boardFeaturesAOnFirst = boardFeaturesAOnSecond = boardFeaturesAOnThird = false;
		boardFeaturesAOffFirst = boardFeaturesAOffSecond = boardFeaturesAOffThird = false;
		boardFeaturesBOnFirst = boardFeaturesBOnSecond = boardFeaturesBOffFirst = boardFeaturesBOffSecond = false;
		boardFeaturesCOn = boardFeaturesCOff = false;
	}

	private void setScreen(Screen next)
	{
		// The outgoing screen is hidden before the new one is shown. The new screen is sized at
		// once, because resize runs again only when the window changes.
		if(screen != null) screen.hide();
		screen = next;
		screen.show();
		screen.resize(width, height);
	}

	@Override
	public void resize(int width, int height)
	{
		this.width = width;
		this.height = height;
		// The size is stored so that a screen set later starts with it.
		screen.resize(width, height);
	}

	@Override
	public void render()
	{
		float dt = Gdx.graphics.getDeltaTime();
		// editorScreen stays null until load has run. The loading frame draws nothing, and the
		// editor first renders on the frame after it.
		if(editorScreen == null)
		{
			// The splash screen draws on the first frame; the second frame loads the rest.
			if(splashDrawn) load();
			else screen.render(dt);
			splashDrawn = true;
			return;
		}
		LadderLogic.applyFlagChanges();
		LadderLogic.animateProgress(dt);
		LadderLogic.refreshCursorIfPending();
		// The frame that starts the simulation asks the editor for its first scan.
		if(menuAction == MenuAction.SIMULATION && pendingMenuAction == MenuAction.IDLE) editorScreen.startRequested = true;
		LadderLogic.toggleSimulation();
		// This runs every frame, so padlock flags raised between frames take effect on the next
		// one.
		applyPadlocks();
		// The panel's reset button: the panel clears its inputs and the tables (initRequested), the
		// timers see resetRequested for one scan, then both drop.
		if(initDone) resetRequested = initDone = false;
		else if(resetRequested) initRequested = true;
		// The panel runs every frame: out of a simulation it marks its labels for reloading.
		contactScene.step(dt);
		simulationScene.update(dt);
		screen.render(dt);
		tagScene.update(dt);
		// The editor's stages are drawn before any scene, so every open scene paints over them.
		draw(dt, tagScene.stage, editorScene.editInput, editorScene.viewInput);
		// A scene's popups are drawn only while open; the analog editor takes the input column's place.
		if(pendingMenuAction == MenuAction.SIMULATION) draw(dt, contactScene.outputStage, inputButtonsActive ? contactScene.inputStage : contactScene.analogStage);
		if(designOpen) draw(dt, designScene.stage);
		if(ledOpen) draw(dt, ledScene.mainStage, ledScene.isDialogShowing() ? ledScene.dialogStage : null, ledScene.isInputActive() ? ledScene.inputStage : null);
		if(counterOpen) draw(dt, counterScene.stage, counterScene.secondaryStage, counterScene.isInputActive() ? counterScene.popupStage : null);
		if(moveOpen) draw(dt, moveScene.mainStage, moveScene.isOverwriteShowing() ? moveScene.overwriteStage : null, moveScene.isInputActive() ? moveScene.inputStage : null);
		if(selectionOpen) draw(dt, selectionScene.stage);
		if(wireOpen) draw(dt, wireScene.stage, wireScene.isInputActive() ? wireScene.inputStage : null);
		if(simulationOpen) draw(dt, simulationScene.mainStage, simulationScene.isNetworkOpen() ? simulationScene.incompatibleStage : null,
				simulationScene.isNetworkEditing() ? simulationScene.networkStage : null, simulationScene.isEditing() ? simulationScene.dataStage : null,
				simulationScene.isDialogShown() ? simulationScene.dialogStage : null);
		if(gridOpen) draw(dt, gridScene.stage);
		if(timerOpen) draw(dt, timerScene.stage, timerScene.isDialogShown() ? timerScene.dialogStage : null, timerScene.isInputShown() ? timerScene.popupStage : null);
		if(coilOpen) draw(dt, coilScene.stage);
		if(rungOpen) draw(dt, rungScene.stage);
		if(consoleOpen) draw(dt, consoleScene.backStage, consoleScene.stage);
		if(toolbarOpen) draw(dt, toolbarScene.stage, toolbarScene.inputStage, toolbarScene.isInputActive() ? toolbarScene.dialogStage : null, toolbarScene.isShown() ? toolbarScene.overlayStage : null);
		if(zoomOpen) draw(dt, zoomScene.stage);
		if(panOpen) draw(dt, panScene.stage);
	}

	/** Acts and draws the stages of an open scene, in the order given. */
	private void draw(float dt, Stage... stages)
	{
		// Order matters, because each stage is drawn over the ones before it. A null entry is a
		// closed popup and is skipped.
		for(Stage stage : stages)
		{
			if(stage == null) continue;
			stage.act(dt);
			stage.draw();
		}
	}
	@Override
	public void pause()
	{
		screen.pause();
	}

	@Override
	public void resume()
	{
		screen.resume();
	}

	@Override
	public void dispose()
	{
		screen.hide();
	}
}
