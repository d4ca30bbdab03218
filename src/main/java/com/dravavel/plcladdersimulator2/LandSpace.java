/*
 * Acts as one global store: an abstract class holding only static fields and nested enums, which
 * other classes read and write directly with no accessors, locks or change notification.
 * AndroidLauncher.onCreate writes isAndroid, purchaseManager and possibly hasStoragePermission
 * before super.onCreate, then hasNetwork and launcher; its permission callback can rewrite
 * hasStoragePermission later. Fields without initializers take Java defaults of false, 0 or null,
 * so object-typed ones must be assigned before use, while some arrays and vectors are created at
 * class load. The enums name edit and menu modes, boards, instructions, routines, data file types
 * and display states.
 */
package com.dravavel.plcladdersimulator2;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.al;
import com.dravavel.plcladdersimulator2.Data.LadderData;
import com.dravavel.plcladdersimulator2.Data.LadderSelection;
import com.dravavel.plcladdersimulator2.Sprite.RungLineSave;
import com.dravavel.plcladdersimulator2.codegen.IoLineList;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;
import com.dravavel.plcladdersimulator2.draw.PointPair;

public abstract class LandSpace
{
	/**
	 * Null until a launcher assigns it. AndroidLauncher stores itself here in onCreate, so calling
	 * showOrLoadAd through this field on a platform that never assigns it throws
	 * NullPointerException.
	 */
	public static AdActionHandler launcher = null;
	public static com.badlogic.gdx.n gameInstance = null;
	/**
	 * The platform flags all start false. AndroidLauncher sets isAndroid to true as the first step
	 * of onCreate, before super.onCreate and before the libGDX view is built, so the
	 * LadderSimulatorApp instance created there already sees it.
	 */
	public static boolean isAndroid = false;
	public static boolean isIos = false;
	/**
	 * Written once in AndroidLauncher.onCreate from a check for a non-null active network; later
	 * connectivity changes are not reflected unless other code rewrites it.
	 */
	public static boolean hasNetwork = false;
	/**
	 * Stays false until AndroidLauncher learns otherwise. It is set true at once when the
	 * permission is already held; otherwise it is set true or false when the request coded 123
	 * returns, and an interrupted request with empty results sets it false.
	 */
	public static boolean hasStoragePermission = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean appPaused = false;
	public static boolean appResumed = false;
	public static boolean appClosing = false;
	public static boolean loadingDone = false;
	public static int loadingStep = 0;
	public static boolean firstRun = true;
	public static boolean menuOpen = false;
	public static boolean dialogOpen = false;
	public static boolean keyboardOpen = false;
	public static boolean fileDialogOpen = false;
	public static boolean helpOpen = false;
	public static boolean aboutOpen = false;
	public static boolean settingsOpen = false;
	public static boolean exitDialogOpen = false;
	public static boolean adShown = false;
	public static boolean rateDialogOpen = false;
	public static boolean shareDialogOpen = false;
	public static boolean ioDialogOpen = false;
	/**
	 * Starts as Untitled.plcs while hasProjectPath is false and projectPath and projectFolder are
	 * empty strings, not null, so checks on them need isEmpty rather than a null test.
	 */
	public static String projectFileName = "Untitled.plcs";
	public static boolean hasProjectPath = false;
	public static String projectPath = "";
	public static String projectFolder = "";
	public static boolean saveRequested = false;
	public static boolean loadRequested = false;
	public static boolean newRequested = false;
	public static boolean exitRequested = false;
	public static boolean fileError = false;
	public static int fileCount = 0;
	public static int fileIndex = 0;
	public static int fileScroll = 0;
	public static int fileSelection = 0;
	public static boolean autoSave = true;
	public static al primaryHandle;
	public static al secondaryHandle;
	public static al tertiaryHandle;
	public static al quaternaryHandle;
	/**
	 * None of these UI text fields has an initializer, so each is null until assigned;
	 * concatenating one yields the text null, and calling a method on it throws.
	 */
	public static String appTitle;
	public static String versionText;
	public static String newText;
	public static String openText;
	public static String saveText;
	public static String saveAsText;
	public static String exitText;
	public static String simulateText;
	public static String stopText;
	public static String generateText;
	public static String analyzeText;
	public static String helpText;
	public static String aboutText;
	public static String settingsText;
	public static String okText;
	public static String cancelText;
	public static String yesText;
	public static String noText;
	public static String deleteText;
	public static String editText;
	public static String addText;
	public static String copyText;
	public static String pasteText;
	public static String undoText;
	public static String redoText;
	public static String errorText;
	public static String warningText;
	public static String infoText;
	public static String loadingText;
	/**
	 * Null unless a launcher assigns it. AndroidLauncher sets an AndroidGooglePlayPurchaseManager
	 * before super.onCreate, so on Android it exists before the app view is created.
	 */
	public static com.badlogic.gdx.pay.PurchaseManager purchaseManager = null;
	//////////////////////////////////////////////////////////////////////////
	// action mode definitions:
	public enum EditAction
	{
		/**
		 * Five edit modes, with ordinals IDLE 0 through DELETE 4. editAction and postEditAction
		 * below both start at IDLE and are separate fields, so setting one leaves the other
		 * unchanged.
		 */
		IDLE,
		ADD,
		EDIT,
		POST_EDIT,
		DELETE
	}
	public static EditAction editAction = EditAction.IDLE;
	public static EditAction postEditAction = EditAction.IDLE;
	//////////////////////////////////////////////////////////////////////////
	// menu action mode definitions:
	public enum MenuAction
	{
		/**
		 * Eight menu actions, with ordinals IDLE 0 through EXIT 7. EditAction and MenuAction both
		 * declare IDLE, and SubObj and EditAction both declare ADD, but these are different types
		 * whose constants never compare equal.
		 */
		IDLE,
		SIMULATION,
		NEW,
		SAVE,
		LOAD,
		ANALYZE_CODE,
		GENERATE,
		EXIT
	}

	public static MenuAction menuAction = MenuAction.IDLE;
	public static MenuAction pendingMenuAction = MenuAction.IDLE;
	//////////////////////////////////////////////////////////////////////////
	// menu definitions:
	public enum TargetLanguage
	{
		ARDUINO,
		MICROPYTHON
	}

	/**
	 * ARDUINO, UNO_NANO_LEO and UNO are the starting choices. targetLanguage, boardFamily and
	 * boardModel are independent fields, so changing the family does not move the model, and
	 * BoardFamily.MEGA and BoardModel.MEGA are distinct constants of different types.
	 */
	public static TargetLanguage targetLanguage = TargetLanguage.ARDUINO;
	public enum BoardFamily
	{
		UNO_NANO_LEO,
		MEGA,
		DUE,
		SAMD21,
		ESP32
	}

	public static BoardFamily boardFamily = BoardFamily.UNO_NANO_LEO;
	public enum BoardModel
	{
		UNO,
		NANO,
		LEONARDO,
		MEGA,
		DUE,
		ESP32
	}

	public static BoardModel boardModel = BoardModel.UNO;
	/**
	 * Display preferences; of these, only showTags and soundEnabled start true.
	 */
	public static boolean showGrid = false;
	public static boolean showComments = false;
	public static boolean showTags = true;
	public static boolean darkTheme = false;
	public static boolean autoScroll = false;
	public static boolean soundEnabled = true;
	public enum ConnectionType
	{
		NONE,
		BLUETOOTH,
		ETHERNET
	}

	/**
	 * Starts at NONE, with the Bluetooth, Wi-Fi and IP strings empty rather than null.
	 */
	public static ConnectionType connectionType = ConnectionType.NONE;
	public static String bluetoothName = "";
	public static String bluetoothAddress = "";
	public static String wifiSsid = "";
	public static String wifiPassword = "";
	public static String ipAddress = "";
	/**
	 * The path and file-name strings from here to lastFileName have no initializer and start null.
	 */
	public static String rootPath;
	public static String projectsPath;
	public static String exportPath;
	public static String examplesPath;
	public static String filePath;
	public static String lastFileName;
	//////////////////////////////////////////////////////////////////////////
	public enum InstructionCategory
	{
		BASICS,
		COMPARE,
		COUNTIMER,
		LOGIC,
		MATH,
		CONTROL,
		SPECIAL
	}

	public static InstructionCategory instructionCategory = InstructionCategory.BASICS;
	public enum SubObj
	{
		/**
		 * 76 constants with ordinals 0 to 75 in declaration order: NOTHING is 0, RUNG 1, SUB_RUNG
		 * 2, NO 3 and COMMENT 75. Inserting a constant shifts every later ordinal, so code that
		 * stores or compares ordinals would read different elements, while lookups by name through
		 * valueOf still match.
		 */
		NOTHING,
		RUNG,
		SUB_RUNG,
		NO,
		NC,
		RISING,
		FALLING,
		COIL,
		NEGATE_COIL,
		LATCH,
		UNLATCH,
		EQU,
		NEQ,
		LES,
		LEQ,
		GRT,
		GEQ,
		LIM,
		MEQ,
		CTU,
		CTUD,
		TON,
		TOF,
		TP,
		RTO,
		BSL,
		BSR,
		ROL,
		ROR,
		AND,
		OR,
		NOT,
		XOR,
		ADD,
		SUB,
		MUL,
		DIV,
		ABS,
		SQR,
		XPY,
		ASN,
		ACS,
		ATN,
		COS,
		LN,
		LOG,
		SIN,
		TAN,
		NEG,
		JMP,
		JSR,
		LBL,
		REF,
		TND,
		MOV,
		MVM,
		SCL,
		SCP,
		DEG,
		RAD,
		TOD,
		FRD,
		SQO,
		DEC,
		INC,
		IIM,
		IOM,
		CLR,
		COP,
		FLL,
		SQC,
		SQL,
		INIT_LINE,
		LINE,
		V_LINE,
		COMMENT
	}

	/**
	 * selectedObject, previousObject and pendingObject start at NOTHING, and defaultOutputObject
	 * starts at COIL. They are plain fields, so assigning one does not update the others.
	 */
	public static SubObj selectedObject = SubObj.NOTHING;
	public static SubObj previousObject = SubObj.NOTHING;
	public static SubObj pendingObject = SubObj.NOTHING;
	public static SubObj defaultOutputObject = SubObj.COIL;
	public static boolean objectPlaced = false;
	/**
	 * Both arrays start null; they must be created before any element is read or added.
	 */
	public static Array<Boolean> interruptEnabled;
	public static Array<InterruptTrigger> interruptTriggers;
	public enum Direction
	{
		NORMAL,
		LEFT,
		RIGHT
	}

	//////////////////////////////////////////////////////////////////////////
	// routine types:
	public enum RoutineType
	{
		/**
		 * 29 constants. MAIN_ROUTINE has ordinal 0, EXT_INTn has ordinal n, and ROUTINEn has
		 * ordinal n + 12, so EXT_INT12 is 12, ROUTINE1 is 13 and ROUTINE16 is 28.
		 */
		MAIN_ROUTINE,
		EXT_INT1,
		EXT_INT2,
		EXT_INT3,
		EXT_INT4,
		EXT_INT5,
		EXT_INT6,
		EXT_INT7,
		EXT_INT8,
		EXT_INT9,
		EXT_INT10,
		EXT_INT11,
		EXT_INT12,
		ROUTINE1,
		ROUTINE2,
		ROUTINE3,
		ROUTINE4,
		ROUTINE5,
		ROUTINE6,
		ROUTINE7,
		ROUTINE8,
		ROUTINE9,
		ROUTINE10,
		ROUTINE11,
		ROUTINE12,
		ROUTINE13,
		ROUTINE14,
		ROUTINE15,
		ROUTINE16
	}

	/**
	 * routineType, extRoutineType and subRoutineType all start at MAIN_ROUTINE, so the external
	 * and sub routine fields hold MAIN_ROUTINE until something selects another.
	 */
	public static RoutineType routineType = RoutineType.MAIN_ROUTINE;
	public static RoutineType extRoutineType = RoutineType.MAIN_ROUTINE;
	public static RoutineType subRoutineType = RoutineType.MAIN_ROUTINE;
	// LADDER CODE DATA:
	public static int rungCount = 0, lineCount = 0;
	/**
	 * The pin arrays start null, unlike the saved arrays further down, which are created at class
	 * load.
	 */
	public static Array<Integer> inputPins;
	public static Array<Integer> outputPins;
	public static Array<Integer> analogPins;
	//////////////////////////////////////////////////////////////////////////
	public enum TypeFile
	{
		/**
		 * 13 file types with ordinals NOTHING 0, INPUT 1, OUTPUT 2, BINARY 3, TIMER 4, COUNTER 5,
		 * CONTROL 6, INT 7, DINT 8, REAL 9, A_INPUT 10, A_OUTPUT 11 and SYSTEM 12.
		 */
		NOTHING,
		INPUT,
		OUTPUT,
		BINARY,
		TIMER,
		COUNTER,
		CONTROL,
		INT,
		DINT,
		REAL,
		A_INPUT,
		A_OUTPUT,
		SYSTEM
	}

	/**
	 * Source and target start as INPUT and OUTPUT with index 0, and both selected flags start
	 * false; selectedFileType further down is a separate field that also defaults to INPUT.
	 */
	public static TypeFile sourceFileType = TypeFile.INPUT;
	public static TypeFile targetFileType = TypeFile.OUTPUT;
	public static int sourceFileIndex = 0, targetFileIndex = 0;
	public static boolean sourceSelected = false;
	public static boolean targetSelected = false;
	public static int inputPinCount = 0;
	public static boolean analogInputsEnabled = false;
	public static boolean analogOutputsEnabled = false;
	public static int analogInputCount = 0;
	public static int analogOutputCount = 0;
	public static int pwmResolution = 0;
	public static boolean pwmEnabled = false;
	public static boolean pinsChanged = false;
	//////////////////////////////////////////////////////////////////////////
	// data panel status:
	public enum ViewMode
	{
		/**
		 * Two values. dataViewMode here and viewMode further down are separate fields that both
		 * start at OBJECT.
		 */
		OBJECT,
		FORMS
	}

	public static ViewMode dataViewMode = ViewMode.OBJECT;
	//////////////////////////////////////////////////////////////////////////
	// data view definitions:
	public enum DisplayFilter
	{
		/**
		 * Three filters with ordinals ALL_BITS 0, OUTPUT_BITS 1 and ALL_WORDS 2. The nine data
		 * views and displayFilter start at ALL_BITS, while the operand filters start at ALL_WORDS.
		 */
		ALL_BITS,
		OUTPUT_BITS,
		ALL_WORDS
	}

	/**
	 * These fonts and fontParameter start null. A libGDX BitmapFont holds texture data that is
	 * released only by dispose(), so replacing one without disposing the old instance keeps that
	 * texture in memory.
	 */
	public static BitmapFont smallFont, normalFont, largeFont, titleFont, codeFont, tagFont, monoFont;
	public static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;
	/**
	 * The nine data views, 1 to 9, are kept as separate field groups rather than arrays, each with
	 * a filter, a text and six ints for file, element, bit, scroll, row and column. Code must name
	 * each view's fields directly, so a change made for one view does not reach the others.
	 */
	public static DisplayFilter dataView1Filter = DisplayFilter.ALL_BITS;
	public static String dataView1Text = "";
	public static int dataView1File = 0, dataView1Element = 0, dataView1Bit = 0, dataView1Scroll = 0, dataView1Row = 0, dataView1Column = 0;
	public static DisplayFilter dataView2Filter = DisplayFilter.ALL_BITS;
	public static String dataView2Text = "";
	public static int dataView2File = 0, dataView2Element = 0, dataView2Bit = 0, dataView2Scroll = 0, dataView2Row = 0, dataView2Column = 0;
	public static DisplayFilter dataView3Filter = DisplayFilter.ALL_BITS;
	public static String dataView3Text = "";
	public static int dataView3File = 0, dataView3Element = 0, dataView3Bit = 0, dataView3Scroll = 0, dataView3Row = 0, dataView3Column = 0;
	public static DisplayFilter dataView4Filter = DisplayFilter.ALL_BITS;
	public static String dataView4Text = "";
	public static int dataView4File = 0, dataView4Element = 0, dataView4Bit = 0, dataView4Scroll = 0, dataView4Row = 0, dataView4Column = 0;
	public static DisplayFilter dataView5Filter = DisplayFilter.ALL_BITS;
	public static String dataView5Text = "";
	public static int dataView5File = 0, dataView5Element = 0, dataView5Bit = 0, dataView5Scroll = 0, dataView5Row = 0, dataView5Column = 0;
	public static DisplayFilter dataView6Filter = DisplayFilter.ALL_BITS;
	public static String dataView6Text = "";
	public static int dataView6File = 0, dataView6Element = 0, dataView6Bit = 0, dataView6Scroll = 0, dataView6Row = 0, dataView6Column = 0;
	public static DisplayFilter dataView7Filter = DisplayFilter.ALL_BITS;
	public static String dataView7Text = "";
	public static int dataView7File = 0, dataView7Element = 0, dataView7Bit = 0, dataView7Scroll = 0, dataView7Row = 0, dataView7Column = 0;
	public static DisplayFilter dataView8Filter = DisplayFilter.ALL_BITS;
	public static String dataView8Text = "";
	public static int dataView8File = 0, dataView8Element = 0, dataView8Bit = 0, dataView8Scroll = 0, dataView8Row = 0, dataView8Column = 0;
	public static DisplayFilter dataView9Filter = DisplayFilter.ALL_BITS;
	public static String dataView9Text = "";
	public static int dataView9File = 0, dataView9Element = 0, dataView9Bit = 0, dataView9Scroll = 0, dataView9Row = 0, dataView9Column = 0;
	/**
	 * Eight tag arrays of different element types, all starting null; each must be created before
	 * use.
	 */
	public static Array<TypeFile> tagTypes;
	public static Array<Integer> tagFiles;
	public static Array<Integer> tagElements;
	public static Array<String> tagNames;
	public static Array<String> tagComments;
	public static Array<Boolean> tagBits;
	public static Array<Float> tagReals;
	public static Array<Short> tagWords;
	/**
	 * Both start null, so reading them before assignment throws.
	 */
	public static LadderData ladderData = null;
	public static LadderSelection ladderSelection = null;
	//////////////////////////////////////////////////////////////////////////
	// LADDER PLOTTER AND CODE GEN VARIABLES:
	public static IoLineList ioLineList = null;
	/**
	 * savedRungLines starts null, while savedRungs, of the same Array<RungLineSave> type further
	 * down, is created at class load; the two are separate lists.
	 */
	public static Array<RungLineSave> savedRungLines;
	/**
	 * lineStart and lineEnd start null, unlike savedStart, savedEnd, loadStartPos and loadEndPos,
	 * which are created at class load; setting components on these two before assigning them
	 * throws.
	 */
	public static Vector2 lineStart;
	public static Vector2 lineEnd;
	public static Array<PointPair> pointPairs;
	public static Array<LabeledPoint> labeledPoints;
	public static int lineIndex = 0;
	public static String codeBuffer;
	public static boolean dragging = false;
	public static boolean dragStarted = false;
	public static float dragStartX = 0.0F;
	public static float dragStartY = 0.0F;
	public static float dragDeltaX = 0.0F;
	public static float dragDeltaY = 0.0F;
	public static String codeLine;
	/**
	 * The button flags all start false. Being plain booleans, a flag stays true until some code
	 * clears it, so a press that is never cleared is seen again on every read.
	 */
	public static boolean newButtonPressed = false;
	public static boolean saveButtonPressed = false;
	public static boolean loadButtonPressed = false;
	public static boolean simulateButtonPressed = false;
	public static boolean generateButtonPressed = false;
	public static boolean analyzeButtonPressed = false;
	public static boolean exitButtonPressed = false;
	public static boolean addButtonPressed = false;
	public static boolean editButtonPressed = false;
	public static boolean deleteButtonPressed = false;
	public static boolean copyButtonPressed = false;
	public static boolean pasteButtonPressed = false;
	public static boolean undoButtonPressed = false;
	public static boolean redoButtonPressed = false;
	public static boolean zoomInPressed = false;
	public static boolean zoomOutPressed = false;
	public static boolean scrollUpPressed = false;
	public static boolean scrollDownPressed = false;
	public static boolean scrollLeftPressed = false;
	public static boolean scrollRightPressed = false;
	public static boolean basicsTabPressed = false;
	public static boolean compareTabPressed = false;
	public static boolean counTimerTabPressed = false;
	public static boolean logicTabPressed = false;
	public static boolean mathTabPressed = false;
	public static boolean controlTabPressed = false;
	public static boolean specialTabPressed = false;
	public static boolean dataTabPressed = false;
	public static boolean ioTabPressed = false;
	public static boolean routineTabPressed = false;
	public static boolean helpButtonPressed = false;
	public static boolean settingsButtonPressed = false;
	public static boolean okButtonPressed = false;
	public static boolean cancelButtonPressed = false;
	public static boolean yesButtonPressed = false;
	public static boolean noButtonPressed = false;
	public static boolean acceptButtonPressed = false;
	public static boolean closeButtonPressed = false;
	//////////////////////////////////////////////////////////////////////////
	// LADDER COMPONENT STYLE DEFINITIONS:
	public enum ContactStyle
	{
		NORMAL,
		ENERGIZE,
		NORMAL_PRESSED,
		ENERGIZE_PRESSED,
		SEMI_ENERGIZE,
		SEMI_ENERGIZE_PRESSED
	}

	public enum SubBlockOrientationType
	{
		NORMAL,
		UP,
		DOWN,
		CENTER
	}

	/**
	 * 19 constants, with ordinals 0 to 18. NOTHING, INIT_LINE, LINE and V_LINE share names with
	 * SubObj constants but belong to a separate type, so moving between the two needs name() with
	 * valueOf or an explicit mapping. Their ordinals differ: LINE is 2 here and 73 in SubObj, and
	 * valueOf for a name the other enum lacks throws IllegalArgumentException.
	 */
	public enum SubLineObj
	{
		NOTHING,
		INIT_LINE,
		LINE,
		V_LINE,
		LEFT,
		LEFT_UP,
		UP,
		RIGHT_UP,
		RIGHT,
		RIGHT_DOWN,
		DOWN,
		LEFT_DOWN,
		NOTHING_2,
		LINE_2,
		TAG_SPACE,
		LEFT_CLOSE,
		TAG_SPACE_CLOSE,
		UP_CLOSE,
		RIGHT_CLOSE
	}
	//////////////////////////////////////////////////////////////////////////
	// I/O CONFIG. DEFINITIONS:
	public enum InputType
	{
		BUTTON,
		SWITCH
	}

	public enum AnalogUnits
	{
		VOLTS_3,
		VOLTS_5,
		VOLTS_10,
		AMPS_4_20
	}

	//////////////////////////////////////////////////////////////////////////
	public enum InterruptTrigger
	{
		/**
		 * Five triggers with ordinals LOW 0, CHANGE 1, RISING 2, FALLING 3 and HIGH 4;
		 * interruptTriggers above holds values of this type and starts null.
		 */
		LOW,
		CHANGE,
		RISING,
		FALLING,
		HIGH
	}

	//////////////////////////////////////////////////////////////////////////
	public enum NumberBase
	{
		BIN,
		DEC,
		HEX,
		OCT
	}

	/**
	 * Defaults to BIN; the NumberBase ordinals are BIN 0, DEC 1, HEX 2 and OCT 3.
	 */
	public static NumberBase numberBase = NumberBase.BIN;
	//////////////////////////////////////////////////////////////////////////
	public enum FeedbackState
	{
		/**
		 * Nine states: IDLE, then GRANTED and FAILED each in blue, red and green, then ERROR and
		 * RESTORED. Ordinals run from 0 to 8, so GRANTED_RED is 2, FAILED_RED is 5 and RESTORED is
		 * 8.
		 */
		IDLE,
		GRANTED_BLUE,
		GRANTED_RED,
		GRANTED_GREEN,
		FAILED_BLUE,
		FAILED_RED,
		FAILED_GREEN,
		ERROR,
		RESTORED
	}

	//////////////////////////////////////////////////////////////////////////
	public static FeedbackState feedbackState = FeedbackState.IDLE;
	//////////////////////////////////////////////////////////////////////////
	// FEEDBACK SYSTEM VARIABLES:
	public static boolean feedbackActive = false;
	public static boolean feedbackShown = false;
	public static boolean feedbackDone = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean blueGranted = false;
	public static boolean redGranted = false;
	public static boolean greenGranted = false;
	public static boolean grantChecked = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean blueFailed = false;
	public static boolean redFailed = false;
	public static boolean greenFailed = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean errorShown = false;
	public static boolean restoreRequested = false;
	public static boolean restoreDone = false;
	public static boolean restoreFailed = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean purchaseStarted = false;
	public static boolean purchaseBlue = false;
	public static boolean purchaseRed = false;
	public static boolean purchaseGreen = false;
	public static boolean purchaseCancelled = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean messageVisible = false;
	public static boolean canShowMessage = true;
	public static boolean messageFading = false;
	public static boolean messageClosed = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean popupVisible = false;
	public static boolean popupOpening = false;
	public static boolean popupClosing = false;
	public static boolean popupDone = false;
	public static float popupAlpha = 0;
	//////////////////////////////////////////////////////////////////////////
	// LADDER SYSTEMS VARIABLES:
	public static boolean simulationRunning = false;
	public static boolean simulationPaused = false;
	public static boolean simulationStep = false;
	public static boolean rungSelected = false;
	public static boolean cellSelected = false;
	public static boolean lineMode = false;
	public static boolean touchDown = false;
	public static boolean touchDragged = false;
	public static boolean touchUp = false;
	public static boolean longPress = false;
	public static Vector2 touchPoint;
	/**
	 * Only scrollSpeedX and scrollSpeedY have explicit initializers, but static floats default to
	 * 0.0F, so camera position, zoom and scroll all start at 0; touchPoint starts null.
	 */
	public static float cameraX, cameraY, cameraZoom, scrollX, scrollY, scrollSpeedX = 0, scrollSpeedY = 0;
	//////////////////////////////////////////////////////////////////////////
	//STATUS VARIABLES:
	public static int statusCode = 0;
	public static int errorRung = 0;
	public static int errorColumn = 0;
	public static boolean statusError = false;
	public static boolean statusWarning = false;
	//////////////////////////////////////////////////////////////////////////
	public static boolean redrawLadder = false;
	public static boolean redrawData = false;
	public static boolean redrawMenu = false;
	//////////////////////////////////////////////////////////////////////////
	public static Array<Vector2> wirePoints;
	public static Array<Vector2> rungPoints;
	//////////////////////////////////////////////////////////////////////////
	public static SubObj copiedObject;
	//////////////////////////////////////////////////////////////////////////
	// ADJUSTMENT FOR GENERATED SPRITE SIZES:
	public static float scaleFactor = 1.2F;
	/**
	 * Computed once when the class loads, as 0.5 * 1.2 = 0.6. It is final, so assigning a new
	 * scaleFactor later leaves it at 0.6.
	 */
	public static final float halfScaleFactor = 0.5F * scaleFactor;
	//////////////////////////////////////////////////////////////////////////
	// grid cell size width and height:
	public static int gridWidth = 32;
	public static int gridHeight = 32;
	public static DisplayFilter displayFilter = DisplayFilter.ALL_BITS;
	public static int selectedAddress = 0;
	public static int selectedElement = 0;
	public static TypeFile selectedFileType = TypeFile.INPUT;
	public static String selectedAddressText = "";
	public static Array<Boolean> routineEnabled;
	public static SubObj loadObj = SubObj.NOTHING;
	public static Vector2 loadStartPos = new Vector2();
	public static Vector2 loadEndPos = new Vector2();
	public static int loadSlot = 0;
	public static String savedText = "";
	/**
	 * These arrays are created at class load and start empty rather than null, so callers can add
	 * to them at once; savedConstants holds Float values and sConstants holds Short values.
	 */
	public static Array<RungLineSave> savedRungs = new Array<>();
	public static Array<TypeFile> savedTypes = new Array<>();
	public static Array<Integer> savedWords = new Array<>();
	public static Array<Integer> savedBits = new Array<>();
	public static Array<String> nameTags = new Array<>();
	public static Array<String> variableAddresses = new Array<>();
	public static Array<Boolean> constantOps = new Array<>();
	public static Array<Float> savedConstants = new Array<>();
	public static Array<Short> sConstants = new Array<>();
	public static boolean showReadme = true;
	public static boolean gridRequested = false;
	public static boolean feedbackChanged = false;
	public static boolean showUnlockScreen = false;
	public static int selectedPadlock = 0;
	public static boolean blueUnlocked = false;
	public static boolean redUnlocked = false;
	public static boolean greenUnlocked = false;
	public static boolean storeAvailable = false;
	public static boolean edited = false;
	public static String projectName = "";
	public static boolean loadPending = false;
	public static int fileActionDelay = 0;
	public static boolean loadStarted = false;
	public static int loadCount = 0;
	public static String projectsDir;
	public static boolean saveEnabled = false;
	public static Array<LabeledPoint> textItems = new Array<>();
	public static BitmapFont mainFont, linkFont, checkBoxFont;
	public static BitmapFont textFont, buttonFont, labelFont;
	public static BitmapFont uiFont, dialogTitleFont, inputTitleFont, dialogFont;
	public static BitmapFont messageFont;
	public static BitmapFont windowTitleFont;
	public static BitmapFont font;
	public static int selectedLine = 0;
	public static boolean blockDialogPending = false;
	public static boolean unhighlightPending = false;
	/**
	 * Eight operand slots, op1 to op8, each with file, word and index ints, an Orig copy of each,
	 * and a label; the ints start at 0 and the labels start empty. Working and Orig values are
	 * separate fields, so a change to one is not mirrored in the other.
	 */
	public static int op1File = 0;
	public static int op1FileOrig = 0;
	public static int op1Word = 0;
	public static int op1WordOrig = 0;
	public static int op1Index = 0;
	public static int op1IndexOrig = 0;
	public static String op1Label = "";
	public static int op2File = 0;
	public static int op2FileOrig = 0;
	public static int op2Word = 0;
	public static int op2WordOrig = 0;
	public static int op2Index = 0;
	public static int op2IndexOrig = 0;
	public static String op2Label = "";
	public static int op3File = 0;
	public static int op3FileOrig = 0;
	public static int op3Word = 0;
	public static int op3WordOrig = 0;
	public static int op3Index = 0;
	public static int op3IndexOrig = 0;
	public static String op3Label = "";
	public static int op4File = 0;
	public static int op4FileOrig = 0;
	public static int op4Word = 0;
	public static int op4WordOrig = 0;
	public static int op4Index = 0;
	public static int op4IndexOrig = 0;
	public static String op4Label = "";
	public static int op5File = 0;
	public static int op5FileOrig = 0;
	public static int op5Word = 0;
	public static int op5WordOrig = 0;
	public static int op5Index = 0;
	public static int op5IndexOrig = 0;
	public static String op5Label = "";
	public static int op6File = 0;
	public static int op6FileOrig = 0;
	public static int op6Word = 0;
	public static int op6WordOrig = 0;
	public static int op6Index = 0;
	public static int op6IndexOrig = 0;
	public static String op6Label = "";
	public static int op7File = 0;
	public static int op7FileOrig = 0;
	public static int op7Word = 0;
	public static int op7WordOrig = 0;
	public static int op7Index = 0;
	public static int op7IndexOrig = 0;
	public static String op7Label = "";
	public static int op8File = 0;
	public static int op8FileOrig = 0;
	public static int op8Word = 0;
	public static int op8WordOrig = 0;
	public static int op8Index = 0;
	public static int op8IndexOrig = 0;
	public static String op8Label = "";
	/**
	 * The operand filters start at ALL_WORDS. First through sixth are declared here and seventh
	 * and eighth further down, making eight in all, the same count as the op slots.
	 */
	public static DisplayFilter firstOperandFilter = DisplayFilter.ALL_WORDS;
	public static DisplayFilter secondOperandFilter = DisplayFilter.ALL_WORDS;
	public static DisplayFilter thirdOperandFilter = DisplayFilter.ALL_WORDS;
	public static DisplayFilter fourthOperandFilter = DisplayFilter.ALL_WORDS;
	public static DisplayFilter fifthOperandFilter = DisplayFilter.ALL_WORDS;
	public static DisplayFilter sixthOperandFilter = DisplayFilter.ALL_WORDS;
	/**
	 * Four constant flags and four float constants, starting false or 0; there are four of each
	 * against the eight operand slots above.
	 */
	public static boolean useConstant1 = false;
	public static boolean useConstant2 = false;
	public static boolean useConstant3 = false;
	public static boolean useConstant4 = false;
	public static float constantA = 0;
	public static float constantB = 0;
	public static float constantC = 0;
	public static float constantD = 0;
	public static boolean commentPending = false;
	public static String pendingComment = "";
	public static int bitFile = 0;
	public static int bitWord = 0;
	public static int bitIndex = 0;
	public static BitmapFont bodyFont;
	public static BitmapFont analogFont;
	public static BitmapFont ioFont;
	public static BitmapFont smallTitleFont;
	public static boolean isFullEdition = false;
	public static boolean isWeb = false;
	public static boolean isDesktopHost = false;
	public static boolean compatibleUno = false;
	public static boolean megaEmpty = false;
	public static boolean dueEmpty = false;
	public static boolean samd21Empty = false;
	public static boolean esp32Empty = false;
	public static IoLineList ioLines;
	public static boolean rtcEnabled = false;
	public static String ethernetIp = "";
	public static String ethernetGateway = "";
	public static String ethernetSubnet = "";
	public static boolean generateRequested = false;
	public static int generateDelay = 0;
	public static String generatedFileName = "";
	public static boolean pendingGenerateDialog = false;
	public static boolean pendingStandardBoards = false;
	public static boolean pendingCompactBoards = false;
	public static boolean inputButtonsActive = true;
	public static boolean inputRefreshPending = false;
	public static boolean resetRequested = false;
	public static boolean initRequested = false;
	public static boolean initDone = false;
	public static boolean counterRequested = false;
	public static boolean jumpRequested = false;
	public static int jumpTargetRung = 0;
	public static Array<Integer> indexStack;
	public static float scrollOffset = 0.0F;
	public static al codeBuilder;
	public static al prototypeCode;
	public static al functionCode;
	public static boolean advancedRoutinesEnabled = false;
	public static boolean showFileSelector = false;
	public static boolean showTagSelector = false;
	public static boolean deleteRequested = false;
	public static BitmapFont font42;
	public static BitmapFont font38;
	public static BitmapFont font22;
	public static BitmapFont font20;
	public static BitmapFont font18;
	public static BitmapFont comicFont26;
	public static BitmapFont font56;
	/**
	 * Three feature groups of flags, all false at start. A has an enable flag plus first, second
	 * and third on and off flags, B has first and second on and off flags, and C has a single on
	 * and off pair.
	 */
	public static boolean boardFeaturesAEnabled = false;
	public static boolean boardFeaturesAOnFirst = false;
	public static boolean boardFeaturesAOnSecond = false;
	public static boolean boardFeaturesAOnThird = false;
	public static boolean boardFeaturesAOffFirst = false;
	public static boolean boardFeaturesAOffSecond = false;
	public static boolean boardFeaturesAOffThird = false;
	public static boolean boardFeaturesBEnabled = false;
	public static boolean boardFeaturesBOnFirst = false;
	public static boolean boardFeaturesBOnSecond = false;
	public static boolean boardFeaturesBOffFirst = false;
	public static boolean boardFeaturesBOffSecond = false;
	public static boolean boardFeaturesCEnabled = false;
	public static boolean boardFeaturesCOn = false;
	public static boolean boardFeaturesCOff = false;
	/**
	 * Panel state comes as Requested, Open and Shown triples for design, led, move, simulation,
	 * timer and selection. Counter and grid have their Requested flags declared earlier, and coil,
	 * rung, wire, console, toolbar, zoom and pan have only Open and Shown.
	 */
	public static boolean designRequested = false;
	public static boolean designOpen = false;
	public static boolean designShown = false;
	public static boolean ledRequested = false;
	public static boolean ledOpen = false;
	public static boolean ledShown = false;
	public static boolean counterOpen = false;
	public static boolean counterShown = false;
	public static boolean moveRequested = false;
	public static boolean moveOpen = false;
	public static boolean moveShown = false;
	public static boolean simulationRequested = false;
	public static boolean simulationOpen = false;
	public static boolean simulationShown = false;
	public static boolean gridOpen = false;
	public static boolean gridShown = false;
	public static boolean timerRequested = false;
	public static boolean timerOpen = false;
	public static boolean timerShown = false;
	public static boolean coilOpen = false;
	public static boolean coilShown = false;
	public static boolean rungOpen = false;
	public static boolean rungShown = false;
	public static boolean selectionRequested = false;
	public static boolean selectionOpen = false;
	public static boolean selectionShown = false;
	public static boolean wireOpen = false;
	public static boolean wireShown = false;
	public static boolean consoleOpen = false;
	public static boolean consoleShown = false;
	public static boolean toolbarOpen = false;
	public static boolean toolbarShown = false;
	public static boolean zoomOpen = false;
	public static boolean zoomShown = false;
	public static boolean panOpen = false;
	public static boolean panShown = false;
	public static boolean editingLocked = false;
	public static boolean clearRequested = false;
	public static ViewMode viewMode = ViewMode.OBJECT;
	public static boolean panelRequested = false;
	public static boolean panelExpanded = false;
	public static float panelTimer = 0;
	public static float panelScale = 0;
	public static int panelOffset = 0;
	public static boolean scrollEnabled = false;
	public static boolean scrollTouched = false;
	public static float scrollTouchPosition = 0;
	public static float scrollStartPosition = 0;
	public static float scrollDelta = 0;
	public static SubObj pendingSubObj = SubObj.NOTHING;
	public static boolean pendingSubObjSet = false;
	public static boolean addRequested = false;
	/**
	 * rungSlots and rungStack, like indexStack above, start null, unlike the pre-created saved
	 * arrays; adding to them before creation throws.
	 */
	public static Array<PointPair> rungSlots;
	public static Array<Integer> rungStack;
	public static SubObj selectedTool = SubObj.NOTHING;
	public static SubObj selectedObj = SubObj.NOTHING;
	public static boolean commentMode = false;
	public static Vector2 savedStart = new Vector2();
	public static Vector2 savedEnd = new Vector2();
	public static int savedIndex = 0;
	public static boolean jumpActive = false;
	public static int jumpGroup = 0;
	public static int jumpBit = 0;
	public static boolean jumpPending = false;
	public static boolean labelMarked = false;
	public static int jumpTarget = 0;
	/** The element the add/edit dialogs apply to: its kind, then selectedLine (the element), its row and column. */
	public static SubObj placedTool = SubObj.NOTHING;
	public static int placedLine = 0;
	public static int placedColumn = 0;
	public static boolean layoutChanged = false;
	public static int currentRung = 0;
	public static String tagsPath;
	public static boolean startFileRequested = false;
	public static boolean addBlocked = false;
	public static boolean addLocked = false;
	public static boolean placementBlocked = false;
	public static boolean placementLocked = false;
	public static boolean insertBlocked = false;
	public static boolean cursorIsHidden = false;
	public static boolean downSwipeActive = false;
	/**
	 * lastOperandType, operandType and thirdOperandType start at TypeFile.NOTHING, ordinal 0, and
	 * their constant flags start false.
	 */
	public static boolean lastOperandConstant = false;
	public static TypeFile lastOperandType = TypeFile.NOTHING;
	public static boolean constantOperand = false;
	public static TypeFile operandType = TypeFile.NOTHING;
	public static boolean constantOperandFlag = false;
	public static TypeFile thirdOperandType = TypeFile.NOTHING;
	/**
	 * These lock and block flags are independent booleans that all start false. None is derived
	 * from another, so each must be set and cleared by its own code path.
	 */
	public static boolean editLocked = false;
	public static boolean inputLocked = false;
	public static boolean insertLocked = false;
	public static boolean touchBlocked = false;
	public static boolean busy = false;
	public static boolean isDragging = false;
	public static boolean editActive = false;
	public static boolean dragLocked = false;
	public static boolean touchLocked = false;
	public static boolean subRungDragging = false;
	public static BitmapFont okFont, fieldFont, contentFont;
	public static boolean lineFull = false;
	/**
	 * The seventh and eighth operand filters, completing the eight begun with firstOperandFilter.
	 */
	public static DisplayFilter seventhOperandFilter = DisplayFilter.ALL_WORDS;
	public static DisplayFilter eighthOperandFilter = DisplayFilter.ALL_WORDS;
	/**
	 * inputBlocked, blockPlacement, stopEditing and placingLocked start false like the lock flags
	 * above. They are separate from inputLocked, placementBlocked and placementLocked despite the
	 * similar names.
	 */
	public static boolean inputBlocked = false;
	public static boolean blockPlacement = false;
	public static boolean stopEditing = false;
	public static boolean placingLocked = false;
	/** EditorScreen picked a cell or block by a double tap (for DELETE) or by a long press (for EDIT). */
	public static boolean doubleTapped = false, longPressed = false;
}
