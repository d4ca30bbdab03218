package com.dravavel.plcladdersimulator2.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;
import com.dravavel.plcladdersimulator2.codegen.LadderLogic;

public class ElementEditDialogs extends LandSpace implements com.badlogic.gdx.k, com.badlogic.gdx.utils.g{


	private TextButton button1a;
	private TextButton button1b;
	private TextButton button2a;
	private TextButton button2b;
	private TextButton button3a;
	private TextButton button3b;
	private TextButton okButton;
	private TextButton button4a;
	private TextButton button4b;

	private TextButton auxRow1Button1;
	private TextButton auxRow1Button2;
	private TextButton auxRow2Button1;
	private TextButton auxRow2Button2;
	private TextButton auxRow3Button1;
	private TextButton auxRow3Button2;
	private TextButton auxRow4Button1;
	private TextButton auxRow4Button2;

	private TextButton dialogOkButton;

	private Slot selectedSlot = Slot.A;
	private boolean editing = false;

	private ValidationError errorType = ValidationError.FLOAT_VALUE;

	public com.badlogic.gdx.scenes.scene2d.h inputStage;

	private enum ValidationError {
		FLOAT_VALUE,
		ONLY_INT,
		ONLY_INT_DINT,
		NOT_INPUT,
		NOT_OUTPUT,
		NOT_A_INPUT,
		NOT_SYSTEM,
		ONLY_BIT_FILE,
		LABEL_BIT_ASSIGNED,
		ONLY_INPUT,
		ONLY_OUTPUT
	}

	private enum DialogMode {
		A,
		B,
		C,
		D
	}

	private enum Slot {
		A,
		B,
		C,
		D,
		E,
		F,
		G,
		H
	}


	/**
	 * Builds every button of the element edit dialog. Each FILE/TAG pair sets the same operand
	 * slot and differs only in which selector flag it raises.
	 */
	private void createButtons(){
		// style and style2 are identical except for the font. style2 is used only by the dialog OK
		// button.
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = font;
		style.fontColor = Color.b;
		// Each style loads its own textures, so the same two PNGs are read twice.
		style.up = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/microButton.png"))));
		style.down = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/microButton_down.png"))));

		TextButton.TextButtonStyle style2 = new TextButton.TextButtonStyle();
		style2.font = okFont;
		style2.fontColor = Color.b;
		style2.up = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/microButton.png"))));
		style2.down = new com.badlogic.gdx.scenes.scene2d.b.n(new com.badlogic.gdx.graphics.g2d.i(new com.badlogic.gdx.graphics.l(Gdx.files.b("ui/microButton_down.png"))));
		dialogOkButton = new TextButton("OK",style2);
		dialogOkButton.setTransform(true);
		dialogOkButton.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
				// Closes the error dialog and returns input to inputStage, so the edit form
				// receives events again.
				editing = false;
				Gdx.input.a(inputStage);

			}
		});


		okButton = new TextButton("ADD",style);
		okButton.setTransform(true);
		okButton.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
				// Nothing happens until hasRequiredOperands() passes. A constant that
				// readConstantFields() rejects ends in the FLOAT_VALUE error at the bottom of this
				// handler.
				if(hasRequiredOperands()){
					if(readConstantFields()){

						// Reset on every confirm, so only a COMMENT element leaves this flag true.
						commentElement = false;

						boolean okValidation = false;

						// Checks the operand file types of the selected instruction; an invalid one shows the error dialog
						switch(selectedOperation){
						case COMMENT:
							commentElement = true;
							okValidation = true;
							break;
						case ADD:
						case SUB:
						case MUL:
						case DIV:
						case XPY:
						case SIN:
						case COS:
						case TAN:
						case LN:
						case LOG:
						case SQR:
						case ABS:
						case ASN:
						case ACS:
						case ATN:
						case RAD:
						case DEG:
						case NEG:
						case TOD:
						case FRD:
							// For math instructions only operand A is checked. Type 0 gives
							// NOT_INPUT, 11 gives NOT_SYSTEM and 9 gives NOT_A_INPUT, reported in
							// that order of priority.
							boolean conditionA_MATH = true;
							boolean conditionB_MATH = true;
							boolean conditionC_MATH = true;

							if(operandAFileType == 0){
								conditionC_MATH = false;
							}else if(operandAFileType == 9){
								conditionB_MATH = false;
							}else if(operandAFileType == 11){
								conditionA_MATH = false;
							}

							if(conditionC_MATH){
								if(conditionA_MATH){
									if(conditionB_MATH){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// Same rule as the math group, but applied to operand B instead of A.
						case INC:
						case DEC:
						case CLR:
							boolean conditionA_INC = true;
							boolean conditionB_INC = true;
							boolean conditionC_INC = true;

							if(operandBFileType == 0){
								conditionC_INC = false;
							}else if(operandBFileType == 9){
								conditionB_INC = false;
							}else if(operandBFileType == 11){
								conditionA_INC = false;
							}

							if(conditionC_INC){
								if(conditionA_INC){
									if(conditionB_INC){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// Type 8 in any of A, B or C gives ONLY_INT_DINT, and it outranks every
						// other error here. After that the math-group rules apply to A.
						case AND:
						case OR:
						case XOR:
							boolean conditionA_LOG = true;
							boolean conditionB_LOG = true;
							boolean conditionC_LOG = true;
							boolean conditionD_LOG = true;

							if(operandAFileType == 0){
								conditionC_LOG = false;
							}else if(operandAFileType == 8){
								conditionD_LOG = false;
							}else if(operandAFileType == 9){
								conditionB_LOG = false;
							}else if(operandAFileType == 11){
								conditionA_LOG = false;
							}

							if(operandBFileType == 8){
								conditionD_LOG = false;
							}
							if(operandCFileType == 8){
								conditionD_LOG = false;
							}

							if(conditionD_LOG){
								if(conditionC_LOG){
									if(conditionA_LOG){
										if(conditionB_LOG){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}
							break;
						// Like AND/OR/XOR, but only A and B are checked for type 8.
						case NOT:
							boolean conditionA_NOT = true;
							boolean conditionB_NOT = true;
							boolean conditionC_NOT = true;
							boolean conditionD_NOT = true;

							if(operandAFileType == 0){
								conditionC_NOT = false;
							}else if(operandAFileType == 8){
								conditionD_NOT = false;
							}else if(operandAFileType == 9){
								conditionB_NOT = false;
							}else if(operandAFileType == 11){
								conditionA_NOT = false;
							}

							if(operandBFileType == 8){
								conditionD_NOT = false;
							}

							if(conditionD_NOT){
								if(conditionC_NOT){
									if(conditionA_NOT){
										if(conditionB_NOT){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}

							break;
						// MOV checks only operand B, with the same priority order as INC/DEC/CLR.
						case MOV:
							boolean conditionA_MOV = true;
							boolean conditionB_MOV = true;
							boolean conditionC_MOV = true;

							if(operandBFileType == 0){
								conditionC_MOV = false;
							}else if(operandBFileType == 9){
								conditionB_MOV = false;
							}else if(operandBFileType == 11){
								conditionA_MOV = false;
							}

							if(conditionC_MOV){
								if(conditionA_MOV){
									if(conditionB_MOV){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}
							break;
						// Operand A must be type 0. B may not be type 7 or 8 unless A is in
						// constant mode.
						case IIM:
							if(operandAFileType == 0){
								if(constantModeA || (operandBFileType != 7 && operandBFileType != 8)){
									okValidation = true;
								}else{
									errorType = ValidationError.ONLY_INT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INPUT;
								okValidation = false;
								activate();
							}
							break;
						// Mirror of IIM: operand A must be type 1 instead of 0.
						case IOM:
							if(operandAFileType == 1){
								if(constantModeA || (operandBFileType != 7 && operandBFileType != 8)){
									okValidation = true;
								}else{
									errorType = ValidationError.ONLY_INT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_OUTPUT;
								okValidation = false;
								activate();
							}
							break;
						case COP:
							// Here NOT_SYSTEM outranks NOT_INPUT. Type 11 in A, in B, or in C
							// (when A is not a constant) all give NOT_SYSTEM.
							boolean conditionA = operandAFileType == 11 ? false : true;
							boolean conditionB = true;
							boolean conditionC = true;
							if(operandBFileType == 0){
								conditionC = false;
							}else if(operandBFileType == 9){
								conditionB = false;
							}else if(operandBFileType == 11){
								conditionA = false;
							}

							if(!constantModeA && operandCFileType == 11){
								conditionA = false;
							}

							// The clamp runs before the verdict, so constantA stays clamped to
							// 1..50 even if the element is rejected. For example, 80 becomes 50
							// and 0 becomes 1.
							if(constantA > 50){
								constantA = 50;
							}else if(constantA < 1){
								constantA = 1;
							}
							if(conditionA){
								if(conditionC){
									if(conditionB){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_SYSTEM;
								okValidation = false;
								activate();
							}
							break;
						case FLL:
							// The ternary binds last, so this reads (!constantModeB && A == 11) ?
							// false : true. Type 11 in A is allowed when B is in constant mode.
							boolean conditionA_FLL = !constantModeB && operandAFileType == 11 ? false : true;
							boolean conditionB_FLL = true;
							boolean conditionC_FLL = true;
							if(operandBFileType == 0){
								conditionC_FLL = false;
							}else if(operandBFileType == 9){
								conditionB_FLL = false;
							}else if(operandBFileType == 11){
								conditionA_FLL = false;
							}

							if(!constantModeA && operandCFileType == 11){
								conditionA_FLL = false;
							}

							// FLL clamps its count to 1..130. For example, 200 becomes 130.
							if(constantA > 130){
								constantA = 130;
							}else if(constantA < 1){
								constantA = 1;
							}
							if(conditionA_FLL){
								if(conditionC_FLL){
									if(conditionB_FLL){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_SYSTEM;
								okValidation = false;
								activate();
							}
							break;
						// In MVM the flag letters do not follow the other cases. B is cleared by
						// type 0, D by type 9 and C by type 11; A means operand C is not type 8.
						case MVM:
							boolean conditionMVMA = true;
							boolean conditionMVMB = true;
							boolean conditionMVMC = true;
							boolean conditionMVMD = true;

							if(operandAFileType == 0){
								conditionMVMB = false;
							}else if(operandAFileType == 9){
								conditionMVMD = false;
							}else if(operandAFileType == 11){
								conditionMVMC = false;
							}


							if(operandCFileType == 8 ){
								conditionMVMA = false;
							}else{
								conditionMVMA = true;
							}

							if(conditionMVMB){

								if(conditionMVMA){
									if(conditionMVMC){
										if(conditionMVMD){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.ONLY_INT_DINT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// JMP and LBL accept only operand B of type 2 and report ONLY_BIT_FILE
						// otherwise.
						case JMP:
							if(operandBFileType == 2){
								okValidation = true;
							}else{
								okValidation = false;
								errorType = ValidationError.ONLY_BIT_FILE;
								activate();
							}	
							break;
						case LBL:
							if(operandBFileType == 2){
								// A label bit may be claimed once. The first successful LBL marks
								// it assigned in plcData.labelTable, and any later LBL on the same
								// file and element is rejected with LABEL_BIT_ASSIGNED.
								if(plcData.labelTable.isAssigned(operandBFileNumber, operandBElement)){
									errorType = ValidationError.LABEL_BIT_ASSIGNED;
									okValidation = false;
									activate();
								}else{
									// This is the only branch in the handler that changes shared
									// PLC data during validation.
									plcData.labelTable.setAssigned(operandBFileNumber, operandBElement, true);
									okValidation = true;
								}
							}else{
								okValidation = false;
								errorType = ValidationError.ONLY_BIT_FILE;
								activate();
							}
							break;
						// SCP checks operand F, and NOT_A_INPUT outranks NOT_SYSTEM here, the
						// reverse of the math group.
						case SCP:
							boolean conditionA_SCP = true;
							boolean conditionB_SCP = true;
							boolean conditionC_SCP = true;
							if(operandFFileType == 0){
								conditionC_SCP = false;
							}else if(operandFFileType == 9){
								conditionB_SCP = false;
							}else if(operandFFileType == 11){
								conditionA_SCP = false;
							}

							if(conditionC_SCP){
								if(conditionB_SCP){
									if(conditionA_SCP){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_A_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						case SQO:
							boolean conditionA_SQO = true;
							boolean conditionB_SQO = true;
							boolean conditionC_SQO = true;
							boolean conditionD_SQO = true;
							boolean conditionE_SQO = true;

							// Type 7 or 8 in A, B or C gives ONLY_INT. Type 1 in A gives
							// NOT_OUTPUT, which is checked last. Type 9 is checked only in C.
							if(operandAFileType == 7 || operandAFileType == 8){
								conditionA_SQO = false;
							}else if(operandAFileType == 11){
								conditionB_SQO = false;
							}else if(operandAFileType == 1){
								conditionC_SQO = false;
							}else if(operandAFileType == 0){
								conditionD_SQO = false;
							}

							if(operandBFileType == 7 || operandBFileType == 8){
								conditionA_SQO = false;
							}

							if(operandCFileType == 7 || operandCFileType == 8){
								conditionA_SQO = false;
							}else if(operandCFileType == 11){
								conditionB_SQO = false;
							}else if(operandCFileType == 9){
								conditionE_SQO = false;
							}else if(operandCFileType == 0){
								conditionD_SQO = false;
							}

							// constantB is kept in 0..29; for example, 30 becomes 29.
							if(constantB >= 30){
								constantB = 29;
							}else if(constantB < 0){
								constantB = 0;
							}

							// constantC is capped at 130, and a negative value becomes 1, not 0.
							if(constantC > 130){
								constantC = 130;
							}else if(constantC < 0){
								constantC = 1;
							}

							// Priority: NOT_INPUT, then ONLY_INT, NOT_SYSTEM, NOT_A_INPUT and
							// NOT_OUTPUT.
							if(conditionD_SQO){
								if(conditionA_SQO){
									if(conditionB_SQO){
										if(conditionE_SQO){
											if(conditionC_SQO){
												okValidation = true;
											}else{
												errorType = ValidationError.NOT_OUTPUT;
												okValidation = false;
												activate();
											}
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.ONLY_INT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}

							break;
						// JSR is always accepted; only constantA is forced into 1..16.
						case JSR:
							if(constantA > 16){
								constantA = 16;
								okValidation = true;
							}else if(constantA < 1){
								constantA = 1;
								okValidation = true;
							}else{
								okValidation = true;
							}
							break;
						// Counters are always accepted, with constantA kept in 0..29.
						case CTU:
							if(constantA >= 30){
								constantA = 29;
								okValidation = true;
							}else if(constantA < 0){
								constantA = 0;
								okValidation = true;
							}else{
								okValidation = true;
							}

							break;
						case CTUD:
							if(constantA >= 30){
								constantA = 29;
								okValidation = true;
							}else if(constantA < 0){
								constantA = 0;
								okValidation = true;
							}else{
								okValidation = true;
							}

							break;
						// Timers are always accepted, with constantA kept in 0..49; for example,
						// 50 becomes 49.
						case TP:
						case TON:
						case TOF:
						case RTO:
							if(constantA >= 50){
								constantA = 49;
								okValidation = true;
							}else if(constantA < 0){
								constantA = 0;
								okValidation = true;
							}else{
								okValidation = true;
							}

							break;
						// Clamps: constantA to 0..29, constantB to 0 or 1, constantC to at least 2
						// with no upper bound. They apply even if operand A is later rejected.
						case BSL:
						case BSR:
							if(constantA >= 30){
								constantA = 29;
							}else if(constantA < 0){
								constantA = 0;
							}
							if(constantB > 1){
								constantB = 1;
							}else if(constantB < 0){
								constantB = 0;
							}
							if(constantC < 2){
								constantC = 2;
							}

							boolean conditionA_BS= true;
							boolean conditionB_BS= true;
							boolean conditionC_BS= true;
							boolean conditionD_BS= true;

							if(operandAFileType == 0){
								conditionA_BS = true;
								conditionB_BS = true;
								conditionC_BS = false;
								conditionD_BS = true;
							}else if(operandAFileType == 8){
								conditionA_BS = true;
								conditionB_BS = true;
								conditionC_BS = true;
								conditionD_BS = false;
							}else if(operandAFileType == 9){
								conditionA_BS = true;
								conditionB_BS = false;
								conditionC_BS = true;
								conditionD_BS = true;
							}else if(operandAFileType == 11){
								conditionA_BS = false;
								conditionB_BS = true;
								conditionC_BS = true;
								conditionD_BS = true;
							}

							if(conditionD_BS){
								if(conditionC_BS){
									if(conditionA_BS){
										if(conditionB_BS){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}

							break;
						// Same rules as BSL/BSR, except constantB is a count in 1..32 and
						// constantC is not touched.
						case ROL:
						case ROR:
							if(constantA >= 30){
								constantA = 29;
							}else if(constantA < 0){
								constantA = 0;
							}
							if(constantB > 32){
								constantB = 32;
							}else if(constantB < 1){
								constantB = 1;
							}
							boolean conditionA_RO= true;
							boolean conditionB_RO= true;
							boolean conditionC_RO= true;
							boolean conditionD_RO= true;

							if(operandAFileType == 0){
								conditionA_RO = true;
								conditionB_RO = true;
								conditionC_RO = false;
								conditionD_RO = true;
							}else if(operandAFileType == 8){
								conditionA_RO = true;
								conditionB_RO = true;
								conditionC_RO = true;
								conditionD_RO = false;
							}else if(operandAFileType == 9){
								conditionA_RO = true;
								conditionB_RO = false;
								conditionC_RO = true;
								conditionD_RO = true;
							}else if(operandAFileType == 11){
								conditionA_RO = false;
								conditionB_RO = true;
								conditionC_RO = true;
								conditionD_RO = true;
							}

							if(conditionD_RO){
								if(conditionC_RO){
									if(conditionA_RO){
										if(conditionB_RO){
											okValidation = true;
										}else{
											errorType = ValidationError.NOT_A_INPUT;
											okValidation = false;
											activate();
										}
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}


							break;
						// Type 8 in A, B or C gives ONLY_INT_DINT. Type 11 in A gives NOT_SYSTEM.
						// Types 0 and 9 are not rejected here.
						case SQC:
							boolean conditionA_SQC = true;
							boolean conditionB_SQC = true;

							if(operandAFileType == 8){
								conditionB_SQC = false;
							}else if(operandAFileType == 11){
								conditionA_SQC = false;
							}
							if(operandBFileType == 8){
								conditionB_SQC = false;
							}
							if(operandCFileType == 8){
								conditionB_SQC = false;
							}

							if(constantB >= 30){
								constantB = 29;
							}else if(constantB < 0){
								constantB = 0;
							}
							if(constantC > 130){
								constantC = 130;
							}else if(constantC < 0){
								constantC = 1;
							}

							if(conditionB_SQC){
								if(conditionA_SQC){
									okValidation = true;
								}else{
									errorType = ValidationError.NOT_SYSTEM;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}
							break;
						// Here NOT_SYSTEM outranks NOT_INPUT and NOT_A_INPUT.
						case SQL:
							if(constantB >= 30){
								constantB = 29;
							}else if(constantB < 0){
								constantB = 0;
							}
							if(constantC > 130){
								constantC = 130;
							}else if(constantC < 0){
								constantC = 1;
							}
							boolean conditionA_SQ= true;
							boolean conditionB_SQ= true;
							boolean conditionC_SQ= true;

							if(operandAFileType == 0){
								conditionA_SQ = true;
								conditionB_SQ = true;
								conditionC_SQ = false;
							}else if(operandAFileType == 9){
								conditionA_SQ = true;
								conditionB_SQ = false;
								conditionC_SQ = true;
							}else if(operandAFileType == 11){
								conditionA_SQ = false;
								conditionB_SQ = true;
								conditionC_SQ = true;
							}

							if(conditionA_SQ){
								if(conditionC_SQ){
									if(conditionB_SQ){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_A_INPUT;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_SYSTEM;
								okValidation = false;
								activate();
							}



							break;
						case MEQ:

							// Operand B must never be type 8. C and D are exempt when their
							// matching constant mode (A for C, B for D) is on.
							boolean okA = operandBFileType == 8 ? false : true;
							boolean okB = !constantModeA && operandCFileType == 8 ? false : true;
							boolean okC = !constantModeB && operandDFileType == 8 ? false : true;

							if(okA && okB && okC)
								okValidation = true;
							else {
								errorType = ValidationError.ONLY_INT_DINT;
								okValidation = false;
								activate();
							}

							break;
						// SCL checks only operand D, with the same priority order as SCP.
						case SCL:

							boolean conA = true;
							boolean conB = true;
							boolean conC = true;
							if(operandDFileType == 0){
								conC = false;
							}else if(operandDFileType == 9){
								conB = false;
							}else if(operandDFileType == 11){
								conA = false;
							}

							if(conC){
								if(conB){
									if(conA){
										okValidation = true;
									}else{
										errorType = ValidationError.NOT_SYSTEM;
										okValidation = false;
										activate();
									}
								}else{
									errorType = ValidationError.NOT_A_INPUT;
									okValidation = false;
									activate();
								}
							}else{
								errorType = ValidationError.NOT_INPUT;
								okValidation = false;
								activate();
							}
							break;


						// Instructions without a case are accepted without operand checks.
						default:
							okValidation = true;
							break;
						}

						if(okValidation){
							// A confirmed element ends a pending post-edit state before the dialog
							// closes.
							if(editState.equals(Action.POST_EDIT))
								editState = Action.IDLE;
							elementConfirmed = true;
							elementDialogVisible = false;
						}
					}else{
						errorType = ValidationError.FLOAT_VALUE;
						activate();
					}
				}
			}
		});


		button1a = new TextButton("FILE",style);
		button1a.setTransform(true);
		button1a.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    // Every operand button first refreshes the operand types and marks its slot in
			    // ArduinoCodeGen, then records which slot the chosen file or tag will fill.
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateA(true);
				selectedSlot = Slot.A;
				showFileSelector = true;
			}
		});

		button1b = new TextButton("TAG",style);
		button1b.setTransform(true);
		button1b.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateA(true);
				selectedSlot = Slot.A;
				showTagSelector = true;
			}
		});

		button2a = new TextButton("FILE",style);
		button2a.setTransform(true);
		button2a.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateB(true);
				selectedSlot = Slot.B;
				showFileSelector = true;
			}
		});

		button2b = new TextButton("TAG",style);
		button2b.setTransform(true);
		button2b.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateB(true);
				selectedSlot = Slot.B;
				showTagSelector = true;
			}
		});

		button3a = new TextButton("FILE",style);
		button3a.setTransform(true);
		button3a.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateC(true);
				selectedSlot = Slot.C;
				showFileSelector = true;
			}
		});

		button3b = new TextButton("TAG",style);
		button3b.setTransform(true);
		button3b.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateC(true);
				selectedSlot = Slot.C;
				showTagSelector = true;
			}
		});

		button4a = new TextButton("FILE",style);
		button4a.setTransform(true);
		button4a.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateD(true);
				selectedSlot = Slot.D;
				showFileSelector = true;
			}
		});

		button4b = new TextButton("TAG",style);
		button4b.setTransform(true);
		button4b.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateD(true);
				selectedSlot = Slot.D;
				showTagSelector = true;
			}
		});

		// The aux rows fill slots E to H in the same way as rows one to four fill A to D.
		auxRow1Button1 = new TextButton("FILE",style);
		auxRow1Button1.setTransform(true);
		auxRow1Button1.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateE(true);
				selectedSlot = Slot.E;
				showFileSelector = true;
			}
		});

		auxRow1Button2 = new TextButton("TAG",style);
		auxRow1Button2.setTransform(true);
		auxRow1Button2.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateE(true);
				selectedSlot = Slot.E;
				showTagSelector = true;
			}
		});


		auxRow2Button1 = new TextButton("FILE",style);
		auxRow2Button1.setTransform(true);
		auxRow2Button1.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateF(true);
				selectedSlot = Slot.F;
				showFileSelector = true;
			}
		});

		auxRow2Button2 = new TextButton("TAG",style);
		auxRow2Button2.setTransform(true);
		auxRow2Button2.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateF(true);
				selectedSlot = Slot.F;
				showTagSelector = true;
			}
		});

		auxRow3Button1 = new TextButton("FILE",style);
		auxRow3Button1.setTransform(true);
		auxRow3Button1.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateG(true);
				selectedSlot = Slot.G;
				showFileSelector = true;
			}
		});

		auxRow3Button2 = new TextButton("TAG",style);
		auxRow3Button2.setTransform(true);
		auxRow3Button2.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateG(true);
				selectedSlot = Slot.G;
				showTagSelector = true;
			}
		});

		auxRow4Button1 = new TextButton("FILE",style);
		auxRow4Button1.setTransform(true);
		auxRow4Button1.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateH(true);
				selectedSlot = Slot.H;
				showFileSelector = true;
			}
		});

		auxRow4Button2 = new TextButton("TAG",style);
		auxRow4Button2.setTransform(true);
		auxRow4Button2.addListener(new com.badlogic.gdx.scenes.scene2d.b.e(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f event, float x, float y) {
			    LadderLogic.configureOperandTypes();
				ArduinoCodeGen.swapStateH(true);
				selectedSlot = Slot.H;
				showTagSelector = true;
			}
		});
		


	}

}
