/*
 * Takes snapshots of the ladder editor's static state in LandSpace and restores them later, in two
 * independent layers. Per-object snapshots come from addStructData, which builds a StructData from
 * the current LandSpace staging lists and appends it to one of 29 lists chosen by index 0 to 28.
 * After lockReading, a caller replays them one per call through uploadNext, which writes each one
 * back into the same static fields. Separately, FileManagerSave copies every data table of
 * LandSpace.ladderData into its own arrays on saveToFile and writes them back on loadFromFile,
 * while the routine-enable flags have their own save and restore pair.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.RungLineSave;
import com.dravavel.plcladdersimulator2.codegen.ArduinoCodeGen;

public class SaveLoadDataObjects {
	/**
	 * Gate for uploadNext: while false every call returns -1 and uploads nothing. Only lockReading
	 * sets it, and only an uploadNext(-1) call clears it; reaching the end of a list does not.
	 */
	boolean lockRead = false;
	/**
	 * Becomes true on the first saveToFile and never goes back, so loadFromFile does nothing until
	 * a save has filled the snapshot.
	 */
	boolean fileManagerWithData = false;
	/**
	 * Read position inside the list currently being replayed. All 29 lists share this one counter,
	 * so a caller must run a list until uploadNext returns -1, which resets it to 0, before
	 * starting another index; otherwise the next list starts partway in.
	 */
	int pointerData = 0;

	/**
	 * Holds the data-table snapshot; saveToFile fills it and loadFromFile replays it.
	 */
	FileManagerSave myFilesManagerSave = new FileManagerSave();

	/**
	 * Snapshot of LandSpace.routineEnabled, filled only by saveRoutinesAndInterruptsState.
	 */
	Array<Boolean> routinesAndInterruptsStateSave = new Array<Boolean>();

	/**
	 * Snapshots for index 0 of addStructData and uploadNext.
	 */
	Array<StructData> structDataMRList = new Array<StructData>();

	/**
	 * Indexes 1 to 16 map in order to the R1 to R16 lists, so index k selects structDataR{k}List.
	 */
	Array<StructData> structDataR1List = new Array<StructData>();
	Array<StructData> structDataR2List = new Array<StructData>();
	Array<StructData> structDataR3List = new Array<StructData>();
	Array<StructData> structDataR4List = new Array<StructData>();
	Array<StructData> structDataR5List = new Array<StructData>();
	Array<StructData> structDataR6List = new Array<StructData>();
	Array<StructData> structDataR7List = new Array<StructData>();
	Array<StructData> structDataR8List = new Array<StructData>();
	Array<StructData> structDataR9List = new Array<StructData>();
	Array<StructData> structDataR10List = new Array<StructData>();
	Array<StructData> structDataR11List = new Array<StructData>();
	Array<StructData> structDataR12List = new Array<StructData>();
	Array<StructData> structDataR13List = new Array<StructData>();
	Array<StructData> structDataR14List = new Array<StructData>();
	Array<StructData> structDataR15List = new Array<StructData>();
	Array<StructData> structDataR16List = new Array<StructData>();

	/**
	 * Indexes 17 to 28 map in order to the EI1 to EI12 lists, so index 16 + k selects
	 * structDataEI{k}List.
	 */
	Array<StructData> structDataEI1List = new Array<StructData>();
	Array<StructData> structDataEI2List = new Array<StructData>();
	Array<StructData> structDataEI3List = new Array<StructData>();
	Array<StructData> structDataEI4List = new Array<StructData>();
	Array<StructData> structDataEI5List = new Array<StructData>();
	Array<StructData> structDataEI6List = new Array<StructData>();
	Array<StructData> structDataEI7List = new Array<StructData>();
	Array<StructData> structDataEI8List = new Array<StructData>();
	Array<StructData> structDataEI9List = new Array<StructData>();
	Array<StructData> structDataEI10List = new Array<StructData>();
	Array<StructData> structDataEI11List = new Array<StructData>();
	Array<StructData> structDataEI12List = new Array<StructData>();

	/**
	 * Replays one stored snapshot per call and returns the index to pass on the next call, or -1
	 * when there is nothing more. Example with lockRead set and list 3 holding two entries:
	 * uploadNext(3) uploads entry 0 and returns 3, uploadNext(3) uploads entry 1 and returns 3,
	 * and uploadNext(3) resets pointerData to 0 and returns -1. An empty list returns -1 on the
	 * first call.
	 */
	public int uploadNext(int mySubObjIndex) {
		// Passing -1 works as a reset: it unlocks and rewinds, and because lockRead is now false
		// the call falls through to return -1 without uploading.
		if (mySubObjIndex == -1) {
			lockRead = false;
			pointerData = 0;
		}
		// Without a prior lockReading call every index, valid or not, yields -1 and nothing is
		// uploaded.
		if (lockRead) {
			switch (mySubObjIndex) {
			case 0:
				// The same pattern repeats for each case below. If there is still an entry, upload
				// it and advance. Otherwise rewind the shared pointer and report -1, so the
				// caller's loop stops.
				if (pointerData < structDataMRList.size) {
					structDataMRList.get(pointerData).uploadData();
					pointerData++;
				} else {
					// Rewinding here leaves pointerData at 0 for the next list the caller selects.
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 1:
				if (pointerData < structDataR1List.size) {
					structDataR1List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 2:
				if (pointerData < structDataR2List.size) {
					structDataR2List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 3:
				if (pointerData < structDataR3List.size) {
					structDataR3List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 4:
				if (pointerData < structDataR4List.size) {
					structDataR4List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 5:
				if (pointerData < structDataR5List.size) {
					structDataR5List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 6:
				if (pointerData < structDataR6List.size) {
					structDataR6List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 7:
				if (pointerData < structDataR7List.size) {
					structDataR7List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 8:
				if (pointerData < structDataR8List.size) {
					structDataR8List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 9:
				if (pointerData < structDataR9List.size) {
					structDataR9List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 10:
				if (pointerData < structDataR10List.size) {
					structDataR10List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 11:
				if (pointerData < structDataR11List.size) {
					structDataR11List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 12:
				if (pointerData < structDataR12List.size) {
					structDataR12List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 13:
				if (pointerData < structDataR13List.size) {
					structDataR13List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 14:
				if (pointerData < structDataR14List.size) {
					structDataR14List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 15:
				if (pointerData < structDataR15List.size) {
					structDataR15List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 16:
				if (pointerData < structDataR16List.size) {
					structDataR16List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;

			case 17:
				if (pointerData < structDataEI1List.size) {
					structDataEI1List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 18:
				if (pointerData < structDataEI2List.size) {
					structDataEI2List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 19:
				if (pointerData < structDataEI3List.size) {
					structDataEI3List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 20:
				if (pointerData < structDataEI4List.size) {
					structDataEI4List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 21:
				if (pointerData < structDataEI5List.size) {
					structDataEI5List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 22:
				if (pointerData < structDataEI6List.size) {
					structDataEI6List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 23:
				if (pointerData < structDataEI7List.size) {
					structDataEI7List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 24:
				if (pointerData < structDataEI8List.size) {
					structDataEI8List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 25:
				if (pointerData < structDataEI9List.size) {
					structDataEI9List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 26:
				if (pointerData < structDataEI10List.size) {
					structDataEI10List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 27:
				if (pointerData < structDataEI11List.size) {
					structDataEI11List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			case 28:
				if (pointerData < structDataEI12List.size) {
					structDataEI12List.get(pointerData).uploadData();
					pointerData++;
				} else {
					pointerData = 0;
					mySubObjIndex = -1;
				}
				break;
			// An index above 28 or below -1 returns -1 but does not touch pointerData.
			default:
				mySubObjIndex = -1;
				break;
			}
		} else {
			// Reached when lockRead is false, including right after the -1 reset above.
			mySubObjIndex = -1;
		}
		return mySubObjIndex;
	}

	/**
	 * Empties the routine-state snapshot and all 29 per-object lists. It leaves lockRead,
	 * pointerData and the FileManagerSave tables as they are.
	 */
	public void clearAll() {
		routinesAndInterruptsStateSave.clear();
		structDataMRList.clear();

		structDataR1List.clear();
		structDataR2List.clear();
		structDataR3List.clear();
		structDataR4List.clear();
		structDataR5List.clear();
		structDataR6List.clear();
		structDataR7List.clear();
		structDataR8List.clear();
		structDataR9List.clear();
		structDataR10List.clear();
		structDataR11List.clear();
		structDataR12List.clear();
		structDataR13List.clear();
		structDataR14List.clear();
		structDataR15List.clear();
		structDataR16List.clear();

		structDataEI1List.clear();
		structDataEI2List.clear();
		structDataEI3List.clear();
		structDataEI4List.clear();
		structDataEI5List.clear();
		structDataEI6List.clear();
		structDataEI7List.clear();
		structDataEI8List.clear();
		structDataEI9List.clear();
		structDataEI10List.clear();
		structDataEI11List.clear();
		structDataEI12List.clear();
	}

	/**
	 * Captures LandSpace's current staging state into a new StructData and appends it to the list
	 * for mySubObjIndex, using the 0 to 28 mapping described on the list fields. The StructData is
	 * built before the switch, so its constructor copies the static state even when the index
	 * matches no case; that object is then discarded.
	 */
	public void addStructData(int mySubObjIndex, LandSpace.SubObj mySubObjPointer) {
		// A one-element temporary array; addAll below therefore appends exactly that single
		// StructData to the chosen list.
		Array<StructData> myData = new Array<SaveLoadDataObjects.StructData>();
		myData.add(new StructData(mySubObjPointer));

		// No default case, so an out-of-range index adds nothing and raises no error.
		switch (mySubObjIndex) {
		case 0:
			structDataMRList.addAll(myData);
			break;
		case 1:
			structDataR1List.addAll(myData);
			break;
		case 2:
			structDataR2List.addAll(myData);
			break;
		case 3:
			structDataR3List.addAll(myData);
			break;
		case 4:
			structDataR4List.addAll(myData);
			break;
		case 5:
			structDataR5List.addAll(myData);
			break;
		case 6:
			structDataR6List.addAll(myData);
			break;
		case 7:
			structDataR7List.addAll(myData);
			break;
		case 8:
			structDataR8List.addAll(myData);
			break;
		case 9:
			structDataR9List.addAll(myData);
			break;
		case 10:
			structDataR10List.addAll(myData);
			break;
		case 11:
			structDataR11List.addAll(myData);
			break;
		case 12:
			structDataR12List.addAll(myData);
			break;
		case 13:
			structDataR13List.addAll(myData);
			break;
		case 14:
			structDataR14List.addAll(myData);
			break;
		case 15:
			structDataR15List.addAll(myData);
			break;
		case 16:
			structDataR16List.addAll(myData);
			break;
		case 17:
			structDataEI1List.addAll(myData);
			break;
		case 18:
			structDataEI2List.addAll(myData);
			break;
		case 19:
			structDataEI3List.addAll(myData);
			break;
		case 20:
			structDataEI4List.addAll(myData);
			break;
		case 21:
			structDataEI5List.addAll(myData);
			break;
		case 22:
			structDataEI6List.addAll(myData);
			break;
		case 23:
			structDataEI7List.addAll(myData);
			break;
		case 24:
			structDataEI8List.addAll(myData);
			break;
		case 25:
			structDataEI9List.addAll(myData);
			break;
		case 26:
			structDataEI10List.addAll(myData);
			break;
		case 27:
			structDataEI11List.addAll(myData);
			break;
		case 28:
			structDataEI12List.addAll(myData);
			break;
		}
	}

	/**
	 * Must be called before uploadNext will replay anything. It stays in force across lists until
	 * uploadNext(-1) is called.
	 */
	public void lockReading() {
		lockRead = true;
	}

	/**
	 * Sets the flag first so that loadFromFile is allowed from now on. saveData itself clears the
	 * previous snapshot before copying, so repeated saves replace rather than accumulate.
	 */
	public void saveToFile() {
		fileManagerWithData = true;
		myFilesManagerSave.saveData();
	}

	/**
	 * Skipped until saveToFile has run at least once, so a fresh object never overwrites live
	 * tables with empty data.
	 */
	public void loadFromFile() {
		if (fileManagerWithData)
			myFilesManagerSave.loadData();
	}

	/**
	 * Copies LandSpace.routineEnabled element by element, so later changes to the live
	 * array do not alter the saved copy.
	 */
	public void saveRoutinesAndInterruptsState() {
		// Cleared first so that a second save replaces the first instead of appending to it.
		routinesAndInterruptsStateSave.clear();
		int mySize = LandSpace.routineEnabled.size;
		if (mySize > 0) {
			for (int i = 0; i < mySize; i++)
				routinesAndInterruptsStateSave.add(LandSpace.routineEnabled.get(i));
		}
	}

	/**
	 * Writes the saved flags back by position with set, so routineEnabled must already hold at
	 * least as many entries as were saved. Entries past the saved count keep their current values,
	 * and an empty snapshot changes nothing.
	 */
	public void restoreRoutinesAndInterruptsState() {
		int mySize = routinesAndInterruptsStateSave.size;
		if (mySize > 0) {
			for (int i = 0; i < mySize; i++)
				LandSpace.routineEnabled.set(i, routinesAndInterruptsStateSave.get(i));
		}
	}

	/**
	 * Snapshot of the data tables in LandSpace.ladderData. Each array below mirrors one live
	 * table, saveData fills them all from scratch, and loadData writes them back.
	 */
	static class FileManagerSave {
		/**
		 * Value holder for one counter cell. Its flags and two shorts are primitives, so a
		 * CounterWordSave filled through setData does not change when the live cell does.
		 */
		static class CounterWordSave {
			public boolean cu, cd, dn, ov, un, ua;
			public short preset, accumulator;

			public CounterWordSave() {
				cu = cd = dn = ov = un = ua = false;
				preset = 0;
				accumulator = 0;
			}

			/**
			 * Returns a new instance with all eight values set, independent of this one.
			 */
			public CounterWordSave getCopy() {
				CounterWordSave result = new CounterWordSave();
				result.setData(cu, cd, dn, ov, un, ua, preset, accumulator);
				return result;
			}

			/**
			 * Clears the six flags and the accumulator but keeps preset.
			 */
			public void resetData() {
				cu = cd = dn = ov = un = ua = false;
				accumulator = 0;
			}

			public void setData(boolean cu, boolean cd, boolean dn, boolean ov, boolean un, boolean ua, short preset,
					short accumulator) {
				this.cu = cu;
				this.cd = cd;
				this.dn = dn;
				this.ov = ov;
				this.un = un;
				this.ua = ua;
				this.preset = preset;
				this.accumulator = accumulator;
			}
		}

		/**
		 * Value holder for one timer entry: four flags plus preset and accumulator, copied by
		 * value through setData.
		 */
		static class TimerWordSave {
			public boolean en, tt, dn, base;
			public short preset, accumulator;

			public TimerWordSave() {
				en = tt = dn = base = false;
				preset = 0;
				accumulator = 0;
			}

			public TimerWordSave getCopy() {
				TimerWordSave result = new TimerWordSave();
				result.setData(en, tt, dn, base, preset, accumulator);
				return result;
			}

			/**
			 * Clears en, tt, dn and the accumulator. Both base and preset are kept.
			 */
			public void resetData() {
				en = tt = dn = false;
				accumulator = 0;
			}

			public void setData(boolean en, boolean tt, boolean dn, boolean base, short preset, short accumulator) {
				this.en = en;
				this.tt = tt;
				this.dn = dn;
				this.base = base;
				this.preset = preset;
				this.accumulator = accumulator;
			}
		}

		/**
		 * Value holder for one control cell: eight flags plus the lenght and position shorts.
		 */
		static class ControlWordSave {
			public boolean en, eu, dn, em, er, ul, in, fd;
			public short lenght, position;

			public ControlWordSave() {
				en = eu = dn = em = er = ul = in = fd = false;
				lenght = position = 0;
			}

			public ControlWordSave getCopy() {
				ControlWordSave result = new ControlWordSave();
				result.setData(en, eu, dn, em, er, ul, in, fd, lenght, position);
				return result;
			}

			/**
			 * Clears all eight flags and position but keeps lenght.
			 */
			public void resetData() {
				en = eu = dn = em = er = ul = in = fd = false;
				position = 0;
			}

			public void setData(boolean en, boolean eu, boolean dn, boolean em, boolean er, boolean ul, boolean in,
					boolean fd, short lenght, short position) {
				this.en = en;
				this.eu = eu;
				this.dn = dn;
				this.em = em;
				this.er = er;
				this.ul = ul;
				this.in = in;
				this.fd = fd;
				this.lenght = lenght;
				this.position = position;
			}
		}

		/**
		 * The names here do not always match the live fields they mirror. The pairing is the one
		 * in saveData, for example inputFileInterruptBits holds inputs.forced and
		 * inputFileAnalogEnabled holds inputs.states.
		 */
		Array<Short> aInputFileWords = new Array<Short>();
		Array<Integer> aInputFilePinsResolution = new Array<Integer>();
		Array<LandSpace.AnalogUnits> aInputFileAnalogUnit = new Array<LandSpace.AnalogUnits>();

		Array<Short> aOutputFileWords = new Array<Short>();
		Array<Integer> aOutputFilePinsResolution = new Array<Integer>();
		Array<LandSpace.AnalogUnits> aOutputFileAnalogUnit = new Array<LandSpace.AnalogUnits>();
		Array<Boolean> aOutputFilePinsServoMotor = new Array<Boolean>();

		/**
		 * Mirrors binaries.words and binaries.bits respectively.
		 */
		Array<Short> binaryWords = new Array<Short>();
		Array<Short> binaryLabelAssign = new Array<Short>();

		/**
		 * One value holder per live control, counter and timer cell, created fresh by saveData.
		 */
		Array<ControlWordSave> controlFileWords = new Array<ControlWordSave>();

		Array<CounterWordSave> counterFileWords = new Array<SaveLoadDataObjects.FileManagerSave.CounterWordSave>();

		Array<Integer> dIntFileWords = new Array<Integer>();

		Array<Short> inputFileWords = new Array<Short>();
		/**
		 * Filled from ladderData.inputs.forced.
		 */
		Array<Boolean> inputFileInterruptBits = new Array<Boolean>();
		Array<Boolean> inputFileAnalogEnabled = new Array<Boolean>();
		Array<LandSpace.InputType> inputFileInputType = new Array<LandSpace.InputType>();

		Array<Short> intFileWords = new Array<Short>();

		Array<Short> outputFileWords = new Array<Short>();
		Array<Boolean> outputFileAnalogEnabled = new Array<Boolean>();

		FloatArray realFileWords = new FloatArray();

		Array<TimerWordSave> timerFileWords = new Array<SaveLoadDataObjects.FileManagerSave.TimerWordSave>();

		/**
		 * One FileMapSave per ladderData.entries element, holding that entry's six values.
		 */
		Array<FileMapSave> myFileMap = new Array<SaveLoadDataObjects.FileMapSave>();

		/**
		 * Mirror ladderData.inputBits, outputBits, inputIndexes and outputIndexes. Unlike the
		 * tables above, loadData rebuilds these live lists rather than overwriting them in place.
		 */
		Array<Boolean> preInputEnabledMaps = new Array<Boolean>();
		Array<Boolean> preOutputEnabledMaps = new Array<Boolean>();
		Array<Integer> preInputIndexMaps = new Array<Integer>();
		Array<Integer> preOutputIndexMaps = new Array<Integer>();

		/**
		 * Empties every snapshot array so that saveData starts from nothing.
		 */
		private void clearData() {
			aInputFileWords.clear();
			aInputFilePinsResolution.clear();
			aInputFileAnalogUnit.clear();

			aOutputFileWords.clear();
			aOutputFilePinsResolution.clear();
			aOutputFileAnalogUnit.clear();
			aOutputFilePinsServoMotor.clear();

			binaryWords.clear();
			binaryLabelAssign.clear();

			controlFileWords.clear();

			counterFileWords.clear();

			dIntFileWords.clear();

			inputFileWords.clear();
			inputFileInterruptBits.clear();
			inputFileAnalogEnabled.clear();
			inputFileInputType.clear();

			intFileWords.clear();

			outputFileWords.clear();
			outputFileAnalogEnabled.clear();

			realFileWords.clear();

			timerFileWords.clear();

			myFileMap.clear();

			preInputEnabledMaps.clear();
			preOutputEnabledMaps.clear();
			preInputIndexMaps.clear();
			preOutputIndexMaps.clear();
		}

		/**
		 * Writes the snapshot back into LandSpace.ladderData in two ways. Value tables are
		 * overwritten in place with set or field assignment, which needs each live table to be at
		 * least as long as its snapshot and leaves any live entries beyond that length unchanged.
		 * The entry map and the four pre* lists are instead cleared and rebuilt, but only when
		 * their snapshot is non-empty; an empty snapshot leaves the live list untouched.
		 */
		public void loadData() {
			int mySize;
			mySize = aInputFileWords.size;
			// Each block below skips its table when the snapshot is empty, so an unsaved table
			// keeps its live values.
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.analogInputs.shortValues.set(i, aInputFileWords.get(i));
			}

			mySize = aInputFilePinsResolution.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.analogInputs.intValues.set(i, aInputFilePinsResolution.get(i));
			}

			mySize = aInputFileAnalogUnit.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.analogInputs.units.set(i, aInputFileAnalogUnit.get(i));
			}

			mySize = aOutputFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.analogOutputs.shortValues.set(i, aOutputFileWords.get(i));
			}

			mySize = aOutputFilePinsResolution.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.analogOutputs.intValues.set(i, aOutputFilePinsResolution.get(i));
			}

			mySize = aOutputFileAnalogUnit.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.analogOutputs.units.set(i, aOutputFileAnalogUnit.get(i));
			}

			mySize = aOutputFilePinsServoMotor.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.analogOutputs.flags.set(i, aOutputFilePinsServoMotor.get(i));
			}

			mySize = binaryWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.binaries.words.set(i, binaryWords.get(i));
			}

			mySize = binaryLabelAssign.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.binaries.bits.set(i, binaryLabelAssign.get(i));
			}

			mySize = controlFileWords.size;
			if (mySize > 0) {

				// Assigns field by field onto the existing cell objects rather than replacing
				// them, so any other holder of a cell reference sees the restored values.
				for (int i = 0; i < mySize; i++) {
					LandSpace.ladderData.controls.cells.get(i).en = controlFileWords.get(i).en;
					LandSpace.ladderData.controls.cells.get(i).eu = controlFileWords.get(i).eu;
					LandSpace.ladderData.controls.cells.get(i).dn = controlFileWords.get(i).dn;
					LandSpace.ladderData.controls.cells.get(i).em = controlFileWords.get(i).em;
					LandSpace.ladderData.controls.cells.get(i).er = controlFileWords.get(i).er;
					LandSpace.ladderData.controls.cells.get(i).ul = controlFileWords.get(i).ul;
					LandSpace.ladderData.controls.cells.get(i).in = controlFileWords.get(i).in;
					LandSpace.ladderData.controls.cells.get(i).fd = controlFileWords.get(i).fd;

					LandSpace.ladderData.controls.cells.get(i).len = controlFileWords.get(i).lenght;
					LandSpace.ladderData.controls.cells.get(i).pos = controlFileWords.get(i).position;
				}
			}

			mySize = counterFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++) {
					LandSpace.ladderData.counters.cells.get(i).cu = counterFileWords.get(i).cu;
					LandSpace.ladderData.counters.cells.get(i).cd = counterFileWords.get(i).cd;
					LandSpace.ladderData.counters.cells.get(i).dn = counterFileWords.get(i).dn;
					LandSpace.ladderData.counters.cells.get(i).ov = counterFileWords.get(i).ov;
					LandSpace.ladderData.counters.cells.get(i).un = counterFileWords.get(i).un;
					// The live field xx receives the saved ua flag, the reverse of the pairing
					// used in saveData.
					LandSpace.ladderData.counters.cells.get(i).xx = counterFileWords.get(i).ua;

					LandSpace.ladderData.counters.cells.get(i).pre = counterFileWords.get(i).preset;
					LandSpace.ladderData.counters.cells.get(i).acc = counterFileWords.get(i).accumulator;
				}
			}

			mySize = dIntFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.dints.values.set(i, dIntFileWords.get(i));
			}

			mySize = inputFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.inputs.words.set(i, inputFileWords.get(i));
			}

			mySize = inputFileInterruptBits.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.inputs.forced.set(i, inputFileInterruptBits.get(i));
			}

			mySize = inputFileAnalogEnabled.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.inputs.states.set(i, inputFileAnalogEnabled.get(i));
			}

			mySize = inputFileInputType.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.inputs.inputTypes.set(i, inputFileInputType.get(i));
			}

			mySize = intFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.ints.words.set(i, intFileWords.get(i));
			}

			mySize = outputFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.outputs.words.set(i, outputFileWords.get(i));
			}

			mySize = outputFileAnalogEnabled.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.outputs.states.set(i, outputFileAnalogEnabled.get(i));
			}

			mySize = realFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.reals.reals.set(i, realFileWords.get(i));
			}

			mySize = timerFileWords.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++) {
					LandSpace.ladderData.timers.entries.get(i).enable = timerFileWords.get(i).en;
					LandSpace.ladderData.timers.entries.get(i).timing = timerFileWords.get(i).tt;
					LandSpace.ladderData.timers.entries.get(i).done = timerFileWords.get(i).dn;
					// The live status field takes the saved base flag, matching how saveData
					// filled base from status.
					LandSpace.ladderData.timers.entries.get(i).status = timerFileWords.get(i).base;

					LandSpace.ladderData.timers.entries.get(i).preset = timerFileWords.get(i).preset;
					LandSpace.ladderData.timers.entries.get(i).accumulator = timerFileWords.get(i).accumulator;
				}
			}

			// The entry list is rebuilt as new FileAddress objects. The constructor receives the
			// six values in the same order setData took them in saveData: type, number, element,
			// forced, tag, comment.
			mySize = myFileMap.size;
			if (mySize > 0) {

				// Cleared only inside the non-empty branch, so a snapshot with no entries keeps
				// the current live entries.
				LandSpace.ladderData.entries.clear();
				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.entries.add(new FileAddress(myFileMap.get(i).fileType, myFileMap.get(i).word,
							myFileMap.get(i).bit, myFileMap.get(i).bitEnable, myFileMap.get(i).address,
							myFileMap.get(i).nameTag));

			}

			// Same clear-and-rebuild rule as the entry map: the live list is replaced only when
			// the snapshot holds at least one value.
			mySize = preInputEnabledMaps.size;
			if (mySize > 0) {

				LandSpace.ladderData.inputBits.clear();
				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.inputBits.add(preInputEnabledMaps.get(i));
			}

			mySize = preOutputEnabledMaps.size;
			if (mySize > 0) {

				LandSpace.ladderData.outputBits.clear();
				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.outputBits.add(preOutputEnabledMaps.get(i));

			}

			mySize = preInputIndexMaps.size;
			if (mySize > 0) {

				LandSpace.ladderData.inputIndexes.clear();
				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.inputIndexes.add(preInputIndexMaps.get(i));

			}

			mySize = preOutputIndexMaps.size;
			if (mySize > 0) {

				LandSpace.ladderData.outputIndexes.clear();
				for (int i = 0; i < mySize; i++)
					LandSpace.ladderData.outputIndexes.add(preOutputIndexMaps.get(i));
			}
		}

		/**
		 * Fills every snapshot array from the matching LandSpace.ladderData table, in the same
		 * order that loadData reads them back. Cell-based tables (controls, counters, timers,
		 * entries) are copied into new value holders, so later edits to the live cells do not
		 * reach the snapshot.
		 */
		public void saveData() {
			// Must come first. Every block below only appends, so without this a second save would
			// stack onto the first.
			clearData();
			int mySize;
			mySize = LandSpace.ladderData.analogInputs.shortValues.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					aInputFileWords.add(LandSpace.ladderData.analogInputs.shortValues.get(i));
			}

			mySize = LandSpace.ladderData.analogInputs.intValues.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					aInputFilePinsResolution.add(LandSpace.ladderData.analogInputs.intValues.get(i));
			}

			mySize = LandSpace.ladderData.analogInputs.units.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					aInputFileAnalogUnit.add(LandSpace.ladderData.analogInputs.units.get(i));
			}

			mySize = LandSpace.ladderData.analogOutputs.shortValues.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					aOutputFileWords.add(LandSpace.ladderData.analogOutputs.shortValues.get(i));
			}

			mySize = LandSpace.ladderData.analogOutputs.intValues.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					aOutputFilePinsResolution.add(LandSpace.ladderData.analogOutputs.intValues.get(i));
			}

			mySize = LandSpace.ladderData.analogOutputs.units.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					aOutputFileAnalogUnit.add(LandSpace.ladderData.analogOutputs.units.get(i));
			}

			mySize = LandSpace.ladderData.analogOutputs.flags.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					aOutputFilePinsServoMotor.add(LandSpace.ladderData.analogOutputs.flags.get(i));
			}

			mySize = LandSpace.ladderData.binaries.words.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					binaryWords.add(LandSpace.ladderData.binaries.words.get(i));
			}

			mySize = LandSpace.ladderData.binaries.bits.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					binaryLabelAssign.add(LandSpace.ladderData.binaries.bits.get(i));
			}

			mySize = LandSpace.ladderData.controls.cells.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++) {
					// The new holder is at index i because the list was emptied by clearData and
					// gets exactly one add per iteration.
					controlFileWords.add(new ControlWordSave());
					controlFileWords.get(i).setData(LandSpace.ladderData.controls.cells.get(i).en,
							LandSpace.ladderData.controls.cells.get(i).eu, LandSpace.ladderData.controls.cells.get(i).dn,
							LandSpace.ladderData.controls.cells.get(i).em, LandSpace.ladderData.controls.cells.get(i).er,
							LandSpace.ladderData.controls.cells.get(i).ul, LandSpace.ladderData.controls.cells.get(i).in,
							LandSpace.ladderData.controls.cells.get(i).fd, LandSpace.ladderData.controls.cells.get(i).len,
							LandSpace.ladderData.controls.cells.get(i).pos);
				}
			}

			mySize = LandSpace.ladderData.counters.cells.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++) {
					counterFileWords.add(new CounterWordSave());
					counterFileWords.get(i).setData(LandSpace.ladderData.counters.cells.get(i).cu,
							LandSpace.ladderData.counters.cells.get(i).cd, LandSpace.ladderData.counters.cells.get(i).dn,
							LandSpace.ladderData.counters.cells.get(i).ov, LandSpace.ladderData.counters.cells.get(i).un,
							LandSpace.ladderData.counters.cells.get(i).xx, LandSpace.ladderData.counters.cells.get(i).pre,
							LandSpace.ladderData.counters.cells.get(i).acc);
				}
			}

			mySize = LandSpace.ladderData.dints.values.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					dIntFileWords.add(LandSpace.ladderData.dints.values.get(i));
			}

			mySize = LandSpace.ladderData.inputs.words.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					inputFileWords.add(LandSpace.ladderData.inputs.words.get(i));
			}

			mySize = LandSpace.ladderData.inputs.forced.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					inputFileInterruptBits.add(LandSpace.ladderData.inputs.forced.get(i));
			}

			mySize = LandSpace.ladderData.inputs.states.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					inputFileAnalogEnabled.add(LandSpace.ladderData.inputs.states.get(i));
			}

			mySize = LandSpace.ladderData.inputs.inputTypes.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					inputFileInputType.add(LandSpace.ladderData.inputs.inputTypes.get(i));
			}

			mySize = LandSpace.ladderData.ints.words.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					intFileWords.add(LandSpace.ladderData.ints.words.get(i));
			}

			mySize = LandSpace.ladderData.outputs.words.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					outputFileWords.add(LandSpace.ladderData.outputs.words.get(i));
			}

			mySize = LandSpace.ladderData.outputs.states.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					outputFileAnalogEnabled.add(LandSpace.ladderData.outputs.states.get(i));
			}

			mySize = LandSpace.ladderData.reals.reals.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					realFileWords.add(LandSpace.ladderData.reals.reals.get(i));
			}

			mySize = LandSpace.ladderData.timers.entries.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++) {
					timerFileWords.add(new TimerWordSave());
					timerFileWords.get(i).setData(LandSpace.ladderData.timers.entries.get(i).enable,
							LandSpace.ladderData.timers.entries.get(i).timing, LandSpace.ladderData.timers.entries.get(i).done,
							LandSpace.ladderData.timers.entries.get(i).status, LandSpace.ladderData.timers.entries.get(i).preset,
							LandSpace.ladderData.timers.entries.get(i).accumulator);
				}
			}

			mySize = LandSpace.ladderData.entries.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++) {
					myFileMap.add(new FileMapSave());
					// The six live values are stored as fileType, word, bit, bitEnable, address
					// and nameTag, in that order.
					myFileMap.get(i).setData(LandSpace.ladderData.entries.get(i).type,
							LandSpace.ladderData.entries.get(i).number, LandSpace.ladderData.entries.get(i).element,
							LandSpace.ladderData.entries.get(i).forced, LandSpace.ladderData.entries.get(i).tag,
							LandSpace.ladderData.entries.get(i).comment);
				}

			}

			mySize = LandSpace.ladderData.inputBits.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					preInputEnabledMaps.add(LandSpace.ladderData.inputBits.get(i));
			}

			mySize = LandSpace.ladderData.outputBits.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					preOutputEnabledMaps.add(LandSpace.ladderData.outputBits.get(i));

			}

			mySize = LandSpace.ladderData.inputIndexes.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					preInputIndexMaps.add(LandSpace.ladderData.inputIndexes.get(i));

			}

			mySize = LandSpace.ladderData.outputIndexes.size;
			if (mySize > 0) {

				for (int i = 0; i < mySize; i++)
					preOutputIndexMaps.add(LandSpace.ladderData.outputIndexes.get(i));

			}
		}
	}

	/**
	 * Plain record of one file-map entry, filled through setData and read back field by field in
	 * loadData.
	 */
	static class FileMapSave {

		static public int selectedIndex = 0;

		public LandSpace.TypeFile fileType;
		public int word;
		public int bit;
		public boolean bitEnable;
		public String address;
		public String nameTag;

		public FileMapSave() {

		}

		/**
		 * Assigns all six fields with no checks; a null address or nameTag is stored as is.
		 */
		public void setData(LandSpace.TypeFile fileType, int word, int bit, boolean bitEnable, String address,
				String nameTag) {
			this.bitEnable = bitEnable;
			this.fileType = fileType;
			this.word = word;
			this.bit = bit;
			this.address = address;
			this.nameTag = nameTag;
		}
	}

	/**
	 * Snapshot of one placed ladder object, captured from LandSpace's staging fields at
	 * construction and written back by uploadData. It keeps the operand lists, constants, rung
	 * lines, sub-rung selection data, the two positions, the comment text and a slot index.
	 */
	static class StructData {
		// LandSpace Global Objects Attributes
		Array<LandSpace.TypeFile> fileTypeList;
		Array<Integer> wordList;
		Array<Integer> bitList;
		Array<String> nameTagList;
		Array<String> variableAddressList;
		Array<Boolean> constantOpList;
		Array<Float> fConstantList;
		Array<Short> sConstantList;

		Array<RungLineSave> rungLines;

		SubRungsDataSave subRungsDataSaves;

		LandSpace.SubObj subObject;
		Vector2 positionXY;
		Vector2 realPositionXY;
		String rawComment;
		int pointListIndex;

		/**
		 * Only the list containers and subRungsDataSaves are created here. subObject, positionXY,
		 * realPositionXY and rawComment stay null, and pointListIndex stays 0.
		 */
		public StructData() {
			fileTypeList = new Array<LandSpace.TypeFile>();
			wordList = new Array<Integer>();
			bitList = new Array<Integer>();
			nameTagList = new Array<String>();
			variableAddressList = new Array<String>();
			constantOpList = new Array<Boolean>();
			fConstantList = new Array<Float>();
			sConstantList = new Array<Short>();

			rungLines = new Array<RungLineSave>();

			subRungsDataSaves = new SubRungsDataSave();
		}

		/**
		 * Builds a snapshot of the current staging state. The operand lists and selection data are
		 * copied element by element through setDataReference, the two positions via Vector2.cpy,
		 * and the rung lines through createRungLines.
		 */
		public StructData(LandSpace.SubObj mySubObjPointer) {
			subObject = mySubObjPointer;
			fileTypeList = new Array<LandSpace.TypeFile>();
			wordList = new Array<Integer>();
			bitList = new Array<Integer>();
			nameTagList = new Array<String>();
			variableAddressList = new Array<String>();
			constantOpList = new Array<Boolean>();
			fConstantList = new Array<Float>();
			sConstantList = new Array<Short>();

			rungLines = new Array<RungLineSave>();

			positionXY = new Vector2();
			realPositionXY = new Vector2();
			rawComment = new String();

			subRungsDataSaves = new SubRungsDataSave();

			// Copies the static Ladder objects attributes to the class in order to
			// restore them later
			setDataReference();

			// cpy gives this snapshot its own vectors, so later moves of savedStart and savedEnd
			// do not change it.
			positionXY = LandSpace.savedStart.cpy();
			realPositionXY = LandSpace.savedEnd.cpy();

			// Strings are immutable, so sharing the reference here needs no copy.
			rawComment = LandSpace.savedText;

			pointListIndex = LandSpace.savedIndex;

			// Must run after setDataReference only by convention; the two read disjoint static
			// fields.
			createRungLines();
		}

		/**
		 * Appends whatever getCopy returns for each staged rung line. With no staged rungs the
		 * list stays empty.
		 */
		private void createRungLines() {
			int mySize = LandSpace.savedRungs.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					rungLines.add(LandSpace.savedRungs.get(i).getCopy());
			}
		}

		/**
		 * Restores this snapshot into the LandSpace staging lists by appending. The target lists
		 * are not cleared here, so anything they already hold stays ahead of the restored values.
		 * After the lists, it hands the stored sub-rung arrays to ladderSelection in the same
		 * field order they were captured in.
		 */
		private void getDataReference() {
			int mySize;
			mySize = fileTypeList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					LandSpace.TypeFile myL = fileTypeList.get(i);
					LandSpace.savedTypes.add(myL);
				}
			}

			mySize = wordList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					int myL = wordList.get(i);
					LandSpace.savedWords.add(myL);
				}
			}

			mySize = bitList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					int myL = bitList.get(i);
					LandSpace.savedBits.add(myL);
				}
			}

			mySize = nameTagList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					// A new String with the same characters is appended, not the stored reference.
					String myL = new String(nameTagList.get(i));
					LandSpace.nameTags.add(myL);
				}
			}

			mySize = variableAddressList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					String myL = new String(variableAddressList.get(i));
					LandSpace.variableAddresses.add(myL);
				}
			}

			mySize = constantOpList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					boolean myL = constantOpList.get(i);
					LandSpace.constantOps.add(myL);
				}
			}

			mySize = fConstantList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					float myL = fConstantList.get(i);
					LandSpace.savedConstants.add(myL);
				}
			}

			mySize = sConstantList.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					short myL = sConstantList.get(i);
					LandSpace.sConstants.add(myL);
				}
			}

			// Pairs with setDataBasicData. The arrays captured from startIndexes, endIndexes,
			// wordFlags and marked are passed back in that order, as startIndexs, endIndexs,
			// singleBlock and locks.
			LandSpace.ladderSelection.loadEntries(subRungsDataSaves.startIndexs, subRungsDataSaves.endIndexs,
					subRungsDataSaves.singleBlock, subRungsDataSaves.locks);
			LandSpace.ladderSelection.loadSubRungs(subRungsDataSaves.lockedSubRungsList);
			LandSpace.ladderSelection.loadRanges(subRungsDataSaves.mySubRungInternalData.startIndexs,
					subRungsDataSaves.mySubRungInternalData.endIndexs,
					subRungsDataSaves.mySubRungInternalData.rungLineIndexs,
					subRungsDataSaves.mySubRungInternalData.foundedIndex);
		}

		/**
		 * Copies each LandSpace staging list into this instance, then records ladderSelection's
		 * sub-rung state. The list fields were freshly created by the constructor, so appending
		 * here yields an exact copy of the current contents.
		 */
		private void setDataReference() {
			int mySize;
			mySize = LandSpace.savedTypes.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					LandSpace.TypeFile myL = LandSpace.savedTypes.get(i);
					fileTypeList.add(myL);
				}
			}

			mySize = LandSpace.savedWords.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					int myL = LandSpace.savedWords.get(i);
					wordList.add(myL);
				}
			}

			mySize = LandSpace.savedBits.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					int myL = LandSpace.savedBits.get(i);
					bitList.add(myL);
				}
			}

			mySize = LandSpace.nameTags.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					String myL = new String(LandSpace.nameTags.get(i));
					nameTagList.add(myL);
				}
			}

			mySize = LandSpace.variableAddresses.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					String myL = new String(LandSpace.variableAddresses.get(i));
					variableAddressList.add(myL);
				}
			}

			mySize = LandSpace.constantOps.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					boolean myL = LandSpace.constantOps.get(i);
					constantOpList.add(myL);
				}
			}

			mySize = LandSpace.savedConstants.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					float myL = LandSpace.savedConstants.get(i);
					fConstantList.add(myL);
				}
			}

			mySize = LandSpace.sConstants.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					short myL = LandSpace.sConstants.get(i);
					sConstantList.add(myL);
				}
			}

			// wordFlags is stored as singleBlock and marked as locks; getDataReference relies on
			// this same pairing.
			subRungsDataSaves.setDataBasicData(LandSpace.ladderSelection.startIndexes, LandSpace.ladderSelection.endIndexes,
					LandSpace.ladderSelection.wordFlags, LandSpace.ladderSelection.marked);
			subRungsDataSaves.setLockedData(LandSpace.ladderSelection.subRungs);
			subRungsDataSaves.setInternalData(LandSpace.ladderSelection.rungRanges.starts,
					LandSpace.ladderSelection.rungRanges.ends, LandSpace.ladderSelection.rungRanges.rows,
					LandSpace.ladderSelection.rungRanges.selectedIndex);
		}

		/**
		 * Writes this snapshot back into LandSpace. Code-generator records are cleared first, then
		 * the object reference, the operand lists, the positions, the comment, the slot index and
		 * the rung lines are restored. Like getDataReference, the rung lines are appended to
		 * savedRungs without clearing it first.
		 */
		public void uploadData() {
			// Runs before any state is restored, so each upload starts with an empty record set in
			// ArduinoCodeGen.
			ArduinoCodeGen.clearRecords();
			// Copies the class data back on the static Ladder objects attributes
			LandSpace.loadObj = subObject;
			getDataReference();

			// Fresh vectors are handed out, so edits made to loadStartPos or loadEndPos after
			// loading leave the stored positions intact.
			LandSpace.loadStartPos = positionXY.cpy();
			LandSpace.loadEndPos = realPositionXY.cpy();
			LandSpace.savedText = rawComment;
			LandSpace.loadSlot = pointListIndex;

			// Each rung line goes out through getCopy, so the same StructData can be uploaded
			// repeatedly from the same stored lines.
			int mySize = rungLines.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++)
					LandSpace.savedRungs.add(rungLines.get(i).getCopy());
			}
		}
	}

	/**
	 * Holds ladderSelection's sub-rung state for one StructData: four parallel index and flag
	 * arrays, one LockedSubRungsListSave per locked sub-rung, and the rung-range data in
	 * mySubRungInternalData.
	 */
	static class SubRungsDataSave {
		public Array<Integer> startIndexs;
		public Array<Integer> endIndexs;
		public Array<Boolean> singleBlock;
		public Array<Boolean> locks;

		public Array<LockedSubRungsListSave> lockedSubRungsList;

		public SubRungInternalDataSave mySubRungInternalData;

		public SubRungsDataSave() {
			startIndexs = new Array<Integer>();
			endIndexs = new Array<Integer>();
			singleBlock = new Array<Boolean>();
			locks = new Array<Boolean>();

			lockedSubRungsList = new Array<SaveLoadDataObjects.LockedSubRungsListSave>();

			mySubRungInternalData = new SubRungInternalDataSave();
		}

		/**
		 * Replaces the four arrays with element-by-element copies of the arguments. Each target is
		 * cleared first, so calling this again fully overwrites the earlier data.
		 */
		public void setDataBasicData(Array<Integer> startIndexs, Array<Integer> endIndexs, Array<Boolean> singleBlock,
				Array<Boolean> locks) {
			// The source size is read before the matching target is cleared.
			int mySize = startIndexs.size;
			this.startIndexs.clear();
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.startIndexs.add(startIndexs.get(i));
				}
			}

			mySize = endIndexs.size;
			this.endIndexs.clear();
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.endIndexs.add(endIndexs.get(i));
				}
			}

			mySize = singleBlock.size;
			this.singleBlock.clear();
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.singleBlock.add(singleBlock.get(i));
				}
			}

			mySize = locks.size;
			this.locks.clear();
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.locks.add(locks.get(i));
				}
			}
		}

		public void setInternalData(Array<Integer> startIndexes, Array<Integer> endIndexes,
				Array<Integer> rungsLineIndexes, int foundedIndex) {
			mySubRungInternalData.setData(startIndexes, endIndexes, rungsLineIndexes, foundedIndex);
		}

		/**
		 * Rebuilds the locked list with one new holder per locked sub-rung, copying that
		 * sub-rung's start and end index arrays.
		 */
		public void setLockedData(Array<LadderSelection.LockedSubRung> subRungs) {
			int mySize = subRungs.size;
			this.lockedSubRungsList.clear();
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					lockedSubRungsList.add(new LockedSubRungsListSave());
					// The holder at index i is the one just added, since the list was cleared
					// above and grows by one per iteration.
					lockedSubRungsList.get(i).setData(subRungs.get(i).startIndexes, subRungs.get(i).endIndexes);
				}
			}
		}

	}

	/**
	 * Stores one locked sub-rung's start and end index arrays as copies.
	 */
	static class LockedSubRungsListSave {
		public Array<Integer> startIndexes;
		public Array<Integer> endIndexes;

		public LockedSubRungsListSave() {
			startIndexes = new Array<Integer>();
			endIndexes = new Array<Integer>();
		}

		/**
		 * Appends without clearing, so a second call on the same instance doubles the entries.
		 * setLockedData only calls it on newly created holders.
		 */
		public void setData(Array<Integer> startIndexes, Array<Integer> endIndexes) {
			int mySize = startIndexes.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.startIndexes.add(startIndexes.get(i));
				}
			}

			mySize = endIndexes.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.endIndexes.add(endIndexes.get(i));
				}
			}
		}
	}

	/**
	 * Stores rungRanges' starts, ends and rows as startIndexs, endIndexs and rungLineIndexs,
	 * together with its selectedIndex as foundedIndex.
	 */
	static class SubRungInternalDataSave {

		int foundedIndex;
		public Array<Integer> startIndexs;
		public Array<Integer> endIndexs;
		public Array<Integer> rungLineIndexs;

		public SubRungInternalDataSave() {
			foundedIndex = 0;
			startIndexs = new Array<Integer>();
			endIndexs = new Array<Integer>();
			rungLineIndexs = new Array<Integer>();
		}

		/**
		 * Clears all three arrays and then copies the arguments element by element, so repeated
		 * calls replace the stored data. The int index is stored by value.
		 */
		public void setData(Array<Integer> startIndexes, Array<Integer> endIndexes, Array<Integer> rungsLineIndexes,
				int foundedIndex) {

			this.foundedIndex = foundedIndex;
			int mySize;
			this.startIndexs.clear();
			this.endIndexs.clear();
			this.rungLineIndexs.clear();

			mySize = startIndexes.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.startIndexs.add(startIndexes.get(i));
				}
			}

			mySize = endIndexes.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.endIndexs.add(endIndexes.get(i));
				}
			}

			mySize = rungsLineIndexes.size;
			if (mySize > 0) {
				for (int i = 0; i < mySize; i++) {
					this.rungLineIndexs.add(rungsLineIndexes.get(i));
				}
			}
		}
	}
}
