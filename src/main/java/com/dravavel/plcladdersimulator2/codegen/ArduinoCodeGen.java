/*
 * Turns the simulator's ladder data into pieces of Arduino source and keeps the editor's shared
 * static state in step. Address helpers (formatAddress, variableExpression, indexedExpression,
 * ioTag) map a file type, word and bit to register text. The generate*Arrays methods and
 * generateInterruptAttach each look up a marker tag in codeBuilder and place declarations sized by
 * the selected boardFamily next to it. remainingSize, remainingCapacity and emitAddressForBoards
 * apply board-specific limits to how much each file can hold. The rest convert analog raw values,
 * digest text, load fonts, and copy operand selections or feedback flags in and out of fields
 * inherited from LandSpace.
 */
package com.dravavel.plcladdersimulator2.codegen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.al;
import com.dravavel.plcladdersimulator2.LadderSimulatorApp;
import com.dravavel.plcladdersimulator2.LandSpace;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds only static methods. Every unqualified field and nested type it uses, such as ladderData,
 * boardFamily, codeBuilder and TypeFile, comes from LandSpace or a type above it, so each call
 * here reads and writes that shared state directly.
 */
public class ArduinoCodeGen extends LandSpace {

	// Divides a value by the full scale of the given bit length.
	public static float rawFraction(float raw, int bitLength) {
		// Full scale is 2^bitLength - 1, so for 8 bits df is 255 and a raw of 51 gives 0.2. A
		// bitLength of 0 makes df 0, and the division then yields infinity, or NaN for a raw of 0.
		double df = Math.pow(2, bitLength) - 1;
		return (float) (raw / df);
	}

	// Clamps the raw value to the bit length's full scale, then scales it.
	public static float scaleClampedRaw(int raw, float voltageFullScale, int bitLength) {
		// For a 10-bit reading df is 1023. A raw of 2000 is cut to 1023 and scales to exactly the
		// full scale, while 512 at 5 V gives 512 * 5 / 1023, about 2.502. Only the upper end is
		// clamped, so a negative raw gives a negative result.
		double df = Math.pow(2, bitLength) - 1;
		if (raw > (int) df) {
			raw = (int) df;
		}
		return (float) (((float) raw * voltageFullScale) / df);
	}

	/**
	 * Reads the pin's resolution and unit type from the analog input or output table chosen by
	 * isInput, then maps raw through scaleClampedRaw. A unit not listed in the switch leaves the
	 * result at 0.0.
	 */
	public static float toPhysical(boolean isInput, int pin, int raw) {
		float result = 0.0f;
		if (isInput) {
			int bitLength = ladderData.analogInputs.getResolution(pin);
			switch (ladderData.analogInputs.getUnits(pin)) {
				case VOLTS_3: {
					result = ArduinoCodeGen.scaleClampedRaw(raw, 3.3f, bitLength);
				} break;
				case VOLTS_5: {
					result = ArduinoCodeGen.scaleClampedRaw(raw, 5.0f, bitLength);
				} break;
				case VOLTS_10: {
					result = ArduinoCodeGen.scaleClampedRaw(raw, 10.0f, bitLength);
				} break;
				// The 4-20 mA range is a 16 mA span added to a 4 mA floor: raw 0 gives 4.0 and a
				// 12-bit raw of 4095 gives 4 + 16 = 20.0.
				case AMPS_4_20: {
					result = 4.0f + ArduinoCodeGen.scaleClampedRaw(raw, 16.0f, bitLength);
				} break;
			}
		} else {
			// Same mapping as the input branch but read from the analog output table, so the two
			// tables can differ in resolution and units for the same pin number.
			int bitLength = ladderData.analogOutputs.getResolution(pin);
			switch (ladderData.analogOutputs.getUnits(pin)) {
				case VOLTS_3: {
					result = ArduinoCodeGen.scaleClampedRaw(raw, 3.3f, bitLength);
				} break;
				case VOLTS_5: {
					result = ArduinoCodeGen.scaleClampedRaw(raw, 5.0f, bitLength);
				} break;
				case VOLTS_10: {
					result = ArduinoCodeGen.scaleClampedRaw(raw, 10.0f, bitLength);
				} break;
				case AMPS_4_20: {
					result = 4.0f + ArduinoCodeGen.scaleClampedRaw(raw, 16.0f, bitLength);
				} break;
			}
		}
		return result;
	}

	// Converts a value back to a raw value of the given bit length.
	public static int toRawValue(float source, float voltageFullScale, int bitLength) {
		// Inverse of scaleClampedRaw without its clamp. 2.5 V at a 5 V full scale and 10 bits
		// gives 2.5 * 1023 / 5 = 511.5, which the int cast truncates to 511. A source above full
		// scale produces a value above 1023.
		double df = Math.pow(2, bitLength) - 1;
		return (int) (source * df / voltageFullScale);
	}

	/**
	 * Returns a fixed maximum entry count for the file type, independent of board family, minus
	 * the entries already processed. With BINARY and 30 processed the result is 130 - 30 = 100.
	 * The result goes negative when processed exceeds the maximum, and types outside the switch,
	 * such as SYSTEM, start from 0.
	 */
	public static int remainingSize(TypeFile fType, int processed) {
		int maxSize;
		switch (fType) {
			case INPUT:
			case OUTPUT: {
				maxSize = 2;
			}
			break;
			case BINARY: {
				maxSize = 130;
			}
			break;
			case TIMER: {
				maxSize = 50;
			}
			break;
			case COUNTER: {
				maxSize = 30;
			}
			break;
			case CONTROL: {
				maxSize = 30;
			}
			break;
			case INT: {
				maxSize = 50;
			}
			break;
			case DINT: {
				maxSize = 50;
			}
			break;
			case REAL: {
				maxSize = 50;
			}
			break;
			case A_INPUT:
			case A_OUTPUT: {
				// Analog files take their limit from gridWidth rather than a constant, so their
				// capacity follows that shared field here and in remainingCapacity.
				maxSize = gridWidth;
			}
			break;
			default: {
				maxSize = 0;
			}
			break;
		}
		return maxSize - processed;
	}

	/**
	 * Maps a grid point to screen coordinates at 100 units per cell, flipping y by subtracting it
	 * from 1080. For p = (2, 3), scroll 50 and start 0: x = 200, y = 300 - 50 + 0 = 250, then 1080
	 * - 250 = 830, then 830 - 58 - panelOffset.
	 */
	public static Vector2 toScreenPosition(float scrollYValue, float startPosition, Vector2 p) {
		Vector2 v = new Vector2();
		float finalX = p.x * 100.0f;
		float finalY = p.y * 100.0f;
		finalY = finalY - scrollYValue;
		finalY = finalY + startPosition;
		finalY = 1080.0f - finalY;
		finalY = finalY - 58.0f - panelOffset;
		// A new Vector2 starts at (0, 0), so add leaves it holding exactly finalX and finalY.
		v.add(finalX, finalY);
		return v;
	}

	// REGISTERS:
	public static String formatAddress(TypeFile fType, int adr, int bit, boolean isBit) {
		String str = "";
		if (isBit) {
			switch (fType) {
				case INPUT: {
					str = "I:" + adr + "." + bit;
				}
				break;
				case OUTPUT: {
					str = "O:" + adr + "." + bit;
				}
				break;
				case TIMER: {
					str = "T:" + adr + "." + bit;
				}
				break;
				case COUNTER: {
					str = "C:" + adr + "." + bit;
				}
				break;
				case CONTROL: {
					str = "R:" + adr + "." + bit;
				}
				break;
				case BINARY: {
					str = "B:" + adr + "." + bit;
				}
				break;
				case INT: {
					str = "N:" + adr + "." + bit;
				}
				break;
				case DINT: {
					str = "D:" + adr + "." + bit;
				}
				break;
				case REAL: {
					str = "F:" + adr + "." + bit;
				}
				break;
				case A_INPUT: {
					str = "AI:" + adr + "." + bit;
				}
				break;
				case A_OUTPUT: {
					str = "AO:" + adr + "." + bit;
				}
				break;
			}
		} else {
			switch (fType) {
				case INPUT: {
					str = "I:" + adr;
				}
				break;
				case OUTPUT: {
					str = "O:" + adr;
				}
				break;
				case TIMER: {
					str = "T:" + adr;
				}
				break;
				case COUNTER: {
					str = "C:" + adr;
				}
				break;
				case CONTROL: {
					str = "R:" + adr;
				}
				break;
				case BINARY: {
					str = "B:" + adr;
				}
				break;
				case INT: {
					str = "N:" + adr;
				}
				break;
				case DINT: {
					str = "D:" + adr;
				}
				break;
				case REAL: {
					str = "F:" + adr;
				}
				break;
				case A_INPUT: {
					str = "AI:" + adr;
				}
				break;
				case A_OUTPUT: {
					str = "AO:" + adr;
				}
				break;
			}
		}
		return str;
	}

	/**
	 * Chooses the generated-code reference for a file element, such as tFile[3].dn for TIMER word
	 * 3 bit 3. With init true only the bare reference is handed to sb. With init false the
	 * fragment ends in a semicolon and newline, and a cast may be passed to sb.b at position 0.
	 * Timer, counter and control types pick a struct field by bit number, and a bit outside the
	 * listed cases hands over no reference at all.
	 */
	public static String variableExpression(TypeFile fType, int adr, int bit, boolean def, boolean init, boolean isInt32) {
		al sb = new al();
		boolean useCast = true;
		switch (fType) {
			case INPUT: {
				if (init) {
					sb.c("iFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("iFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			case OUTPUT: {
				if (init) {
					sb.c("oFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("oFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			// Timer bits 0 to 9 map to acc, pre, bs, dn, tt, en, count, startTime, currentTime and
			// targetTime. generateTimerArrays reads word 1 and bit 2, which line up with pre and
			// bs here.
			case TIMER: {
				switch (bit) {
					case 0: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].acc");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].acc;\n");
						}
					}
					break;
					case 1: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].pre");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].pre;\n");
						}
					}
					break;
					case 2: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].bs");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].bs;\n");
						}
					}
					break;
					case 3: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].dn");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].dn;\n");
						}
					}
					break;
					case 4: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].tt");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].tt;\n");
						}
					}
					break;
					case 5: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].en");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].en;\n");
						}
					}
					break;
					case 6: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].count");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].count;\n");
						}
					}
					break;
					case 7: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].startTime");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].startTime;\n");
						}
					}
					break;
					case 8: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].currentTime");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].currentTime;\n");
						}
					}
					break;
					case 9: {
						if (init) {
							sb.c("tFile[" + String.valueOf(adr) + "].targetTime");
						} else {
							sb.c("tFile[" + String.valueOf(adr) + "].targetTime;\n");
						}
					}
					break;
				}
			}
			break;
			// Counter bits 0 to 7 map to acc, pre, xx, un, ov, dn, cd and cu. Word 1 is the pre
			// field that generateTimerArrays fills into preCArray.
			case COUNTER: {
				switch (bit) {
					case 0: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].acc");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].acc;\n");
						}
					}
					break;
					case 1: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].pre");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].pre;\n");
						}
					}
					break;
					case 2: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].xx");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].xx;\n");
						}
					}
					break;
					case 3: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].un");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].un;\n");
						}
					}
					break;
					case 4: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].ov");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].ov;\n");
						}
					}
					break;
					case 5: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].dn");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].dn;\n");
						}
					}
					break;
					case 6: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].cd");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].cd;\n");
						}
					}
					break;
					case 7: {
						if (init) {
							sb.c("cFile[" + String.valueOf(adr) + "].cu");
						} else {
							sb.c("cFile[" + String.valueOf(adr) + "].cu;\n");
						}
					}
					break;
				}
			}
			break;
			// Control bits 0 to 9 map to pos, len, fd, in, ul, er, em, dn, eu and en. Word 1 is
			// len, matching the lenRArray that generateTimerArrays builds from
			// ladderData.controls.
			case CONTROL: {
				switch (bit) {
					case 0: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].pos");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].pos;\n");
						}
					}
					break;
					case 1: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].len");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].len;\n");
						}
					}
					break;
					case 2: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].fd");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].fd;\n");
						}
					}
					break;
					case 3: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].in");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].in;\n");
						}
					}
					break;
					case 4: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].ul");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].ul;\n");
						}
					}
					break;
					case 5: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].er");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].er;\n");
						}
					}
					break;
					case 6: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].em");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].em;\n");
						}
					}
					break;
					case 7: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].dn");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].dn;\n");
						}
					}
					break;
					case 8: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].eu");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].eu;\n");
						}
					}
					break;
					case 9: {
						if (init) {
							sb.c("rFile[" + String.valueOf(adr) + "].en");
						} else {
							sb.c("rFile[" + String.valueOf(adr) + "].en;\n");
						}
					}
					break;
				}
			}
			break;
			case BINARY: {
				if (init) {
					sb.c("bFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("bFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			case INT: {
				if (init) {
					sb.c("nFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("nFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			case DINT: {
				if (init) {
					sb.c("dFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("dFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			case REAL: {
				// Clearing useCast flips the cast rule below. REAL gets an integer cast when def
				// is false, and every other type gets a float cast when def is true.
				useCast = false;
				if (init) {
					sb.c("fFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("fFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			case A_INPUT: {
				if (init) {
					sb.c("aiFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("aiFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			case A_OUTPUT: {
				if (init) {
					sb.c("aoFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("aoFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
			case SYSTEM: {
				if (init) {
					sb.c("sFile[" + String.valueOf(adr) + "]");
				} else {
					sb.c("sFile[" + String.valueOf(adr) + "];\n");
				}
			}
			break;
		}
		// Casts only apply to the statement form, so with init true nothing is passed to sb.b. For
		// example, INT word 4 with def true and init false chooses (float) for position 0 after
		// nFile[4] with its semicolon. REAL word 4 with def false and isInt32 true chooses
		// (int32_t) instead.
		if (!init) {
			if (useCast) {
				if (def) {
					sb.b(0, "(float)");
				}
			} else {
				if (!def) {
					if (isInt32) {
						sb.b(0, "(int32_t)");
					} else {
						sb.b(0, "(int16_t)");
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Splits a long text once, at the first space at or after index 140, and keeps that space on
	 * the first part. A 150-character text with spaces at 100 and 145 splits after index 145. Only
	 * texts under 140 characters get a trailing newline. A long text with no space from index 140
	 * on is passed along unchanged.
	 */
	public static String wrapLine(String text) {
		al sb = new al();
		final int size = 140;
		final int length = text.length();
		if (length < size) {
			sb.c(text);
			sb.c("\n");
		} else {
			int splitIndex = -1;
			boolean spaceFound = false;
			// The loop runs to the end of the text, but spaceFound makes it keep only the first
			// space it meets.
			for (int i = size; i < length; i++) {
				if (text.charAt(i) == ' ') {
					if (!spaceFound) {
						spaceFound = true;
						splitIndex = i;
					}
				}
			}
			if (splitIndex != -1) {
				sb.c(text.substring(0, splitIndex + 1));
				sb.c("\n");
				sb.c(text.substring(splitIndex + 1));
			} else {
				sb.c(text);
			}
		}
		return sb.toString();
	}

	/**
	 * Hashes the text's bytes in the platform default charset with the named MessageDigest
	 * algorithm. Each digest byte is rendered as two lowercase hex digits, so MD5 yields 32
	 * characters and SHA1 yields 40. An unknown algorithm name throws NoSuchAlgorithmException to
	 * the caller.
	 */
	public static String hexDigest(String text, String algorithm) throws NoSuchAlgorithmException {
		String shaToString = "";
		byte[] shaBytes = text.getBytes();
		MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
		messageDigest.update(shaBytes);
		byte[] sha1hash = messageDigest.digest();
		for (int i = 0; i < sha1hash.length; ++i) {
			// Masking with 0xFF turns the signed byte into 0 to 255. Any value below 16, such as
			// 10, prints as a single digit a, so a 0 is placed in front to keep two digits per
			// byte.
			int j = sha1hash[i] & 0xFF;
			if (Integer.toHexString(j).length() == 1) {
				shaToString = shaToString + "0";
			}
			shaToString = shaToString + Integer.toHexString(j);
		}
		return shaToString;
	}

	/**
	 * Pins 0 to 15 belong to word 0. Pins from 16 on belong to word 1 with 16 subtracted, so
	 * output pin 20 gives O:1.4 and input pin 3 gives I:0.3.
	 */
	public static String ioTag(boolean isInput, int pin) {
		al s = new al();
		if (isInput) {
			s.c("I:");
		} else {
			s.c("O:");
		}
		if (pin < 8 * 2) {
			s.c("0");
			s.c(".");
			s.b(pin);
		} else {
			s.c("1");
			s.c(".");
			s.b(pin - 8 * 2);
		}
		return s.toString();
	}

	/**
	 * Generates each font from one shared fontParameter, changing only its size between calls, so
	 * each size must be set right before the generateFont call that uses it. After each font is
	 * made, linear min and mag filtering is set on the texture reached through d(). comicFont26
	 * comes from the dpComicFont generator, and the rest use calibriFont.
	 */
	public static void loadFonts() {
		fontParameter = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter();
		fontParameter.size = 42;
		font42 = LadderSimulatorApp.calibriFont.generateFont(fontParameter);
		font42.d().getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);

		fontParameter.size = 38;
		font38 = LadderSimulatorApp.calibriFont.generateFont(fontParameter);
		font38.d().getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);

		fontParameter.size = 22;
		font22 = LadderSimulatorApp.calibriFont.generateFont(fontParameter);
		font22.d().getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);

		fontParameter.size = 20;
		font20 = LadderSimulatorApp.calibriFont.generateFont(fontParameter);
		font20.d().getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);

		fontParameter.size = 18;
		font18 = LadderSimulatorApp.calibriFont.generateFont(fontParameter);
		font18.d().getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);

		fontParameter.size = 26;
		comicFont26 = LadderSimulatorApp.dpComicFont.generateFont(fontParameter);
		comicFont26.d().getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);

		fontParameter.size = 56;
		font56 = LadderSimulatorApp.calibriFont.generateFont(fontParameter);
		font56.d().getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
	}

	/**
	 * Hands one value to add on each of eight collections, keeping one record per common index
	 * across them. Arguments are stored by position, not by name: start goes to savedWords, end to
	 * savedBits, reference to nameTags, expression to variableAddresses, rung to constantOps,
	 * voltageFullScale to savedConstants and boardFamilyIndex to sConstants.
	 */
	public static void addRecord(TypeFile table, int start, int end, String reference, String expression, boolean rung, float voltageFullScale, short boardFamilyIndex) {
		savedTypes.add(table);
		savedWords.add(start);
		savedBits.add(end);
		nameTags.add(reference);
		variableAddresses.add(expression);
		constantOps.add(rung);
		savedConstants.add(voltageFullScale);
		sConstants.add(boardFamilyIndex);
	}

	// Reports the address for every board family whose memory cannot hold it.
	public static void emitAddressForBoards(TypeFile fType, int adr, int bit, boolean isBit, int length, int offset) {
		String outStr = new String();
		boolean pinFound = false;

		// For UNO_NANO_LEO an address is reported in three cases: I/O past word 0 bit 7, a timer,
		// counter or control word past 3, and a binary, INT, DINT or REAL word past 19. These
		// bounds match the 4 and 20 limits in remainingCapacity for that family.
		switch (fType) {
			case INPUT:
			case OUTPUT: {
				if (adr > 0) {
					pinFound = true;
				} else {
					if (bit > 7) {
						pinFound = true;
					}
				}
			}
			break;
			case TIMER:
			case COUNTER:
			case CONTROL: {
				if (adr > 3) {
					pinFound = true;
				}
			}
			break;
			case BINARY:
			case INT:
			case DINT:
			case REAL: {
				if (adr > 19) {
					pinFound = true;
				}
			}
			break;
		}
		// Each family is tested separately, so one address can be handed to ioLines up to five
		// times. I/O word 1 bit 8 is reported for all five families, while TIMER word 20 is
		// reported only for UNO_NANO_LEO and MEGA.
		if (pinFound) {
			outStr = ArduinoCodeGen.formatAddress(fType, adr, bit, isBit);
			ioLines.add(BoardFamily.UNO_NANO_LEO, length, offset, outStr);
		}

		pinFound = false;
		// MEGA reports I/O only in word 1 above bit 7, timer, counter and control words above 15,
		// and binary words above 59. INT, DINT and REAL are never reported for MEGA. The 16 and 60
		// bounds match remainingCapacity.
		switch (fType) {
			case INPUT:
			case OUTPUT: {
				if (adr == 1) {
					if (bit > 7) {
						pinFound = true;
					}
				}
			}
			break;
			case TIMER:
			case COUNTER:
			case CONTROL: {
				if (adr > 15) {
					pinFound = true;
				}
			}
			break;
			case BINARY: {
				if (adr > 59) {
					pinFound = true;
				}
			}
			break;
		}
		if (pinFound) {
			outStr = ArduinoCodeGen.formatAddress(fType, adr, bit, isBit);
			ioLines.add(BoardFamily.MEGA, length, offset, outStr);
		}

		pinFound = false;
		// DUE checks only the I/O word 1 bit limit, and every other type passes.
		switch (fType) {
			case INPUT:
			case OUTPUT: {
				if (adr == 1) {
					if (bit > 7) {
						pinFound = true;
					}
				}
			}
			break;
		}
		if (pinFound) {
			outStr = ArduinoCodeGen.formatAddress(fType, adr, bit, isBit);
			ioLines.add(BoardFamily.DUE, length, offset, outStr);
		}

		pinFound = false;
		// SAMD21 uses the same I/O rule as UNO_NANO_LEO and reports no other type.
		switch (fType) {
			case INPUT:
			case OUTPUT: {
				if (adr > 0) {
					pinFound = true;
				} else {
					if (bit > 7) {
						pinFound = true;
					}
				}
			}
			break;
		}
		if (pinFound) {
			outStr = ArduinoCodeGen.formatAddress(fType, adr, bit, isBit);
			ioLines.add(BoardFamily.SAMD21, length, offset, outStr);
		}

		pinFound = false;
		// ESP32 repeats the SAMD21 test exactly.
		switch (fType) {
			case INPUT:
			case OUTPUT: {
				if (adr > 0) {
					pinFound = true;
				} else {
					if (bit > 7) {
						pinFound = true;
					}
				}
			}
			break;
		}
		if (pinFound) {
			outStr = ArduinoCodeGen.formatAddress(fType, adr, bit, isBit);
			ioLines.add(BoardFamily.ESP32, length, offset, outStr);
		}
	}

	/**
	 * With setBackup true, copies the first operand's saved selection into the working selection
	 * fields. With false, saves the working selection into the op1 fields. Only this variant also
	 * restores selectedAddressText from its label. The variants for the second to eighth operands
	 * save their label but leave the working label untouched on restore.
	 */
	public static void swapStateA(boolean setBackup) {
		if (setBackup) {
			displayFilter = firstOperandFilter;
			bitFile = op1File;
			bitWord = op1Word;
			bitIndex = op1Index;
			fileIndex = op1FileOrig;
			selectedAddress = op1WordOrig;
			selectedElement = op1IndexOrig;
			selectedAddressText = op1Label;
		} else {
			firstOperandFilter = displayFilter;
			op1File = bitFile;
			op1Word = bitWord;
			op1Index = bitIndex;
			op1FileOrig = fileIndex;
			op1WordOrig = selectedAddress;
			op1IndexOrig = selectedElement;
			op1Label = selectedAddressText;
		}
	}

	/**
	 * Tests the pin against the current boardFamily. Each condition holds exactly when the pin is
	 * at most its largest bound, so MEGA accepts pins up to 4, UNO_NANO_LEO and SAMD21 up to 2,
	 * DUE up to 7 and ESP32 up to 8, negative numbers included. These bounds equal the interrupt
	 * slot counts in generateInterruptAttach. Any other family returns false.
	 */
	public static boolean isPinValid(int pin) {
		boolean result = false;
		switch (boardFamily) {
			case MEGA: {
				if (pin <= 1 || pin <= 3 || pin <= 4) {
					result = true;
				}
			}
			break;
			case UNO_NANO_LEO: {
				if (pin <= 1 || pin <= 2) {
					result = true;
				}
			}
			break;
			case DUE: {
				if (pin <= 1 || pin <= 2 || pin <= 7) {
					result = true;
				}
			}
			break;
			case SAMD21: {
				if (pin <= 1 || pin <= 2) {
					result = true;
				}
			}
			break;
			case ESP32: {
				if (pin <= 1 || pin <= 2 || pin <= 8) {
					result = true;
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Works like remainingSize, but the maximum depends on boardFamily. TIMER on MEGA allows 16,
	 * so with 10 processed the result is 6. Families not named in a switch take its default
	 * branch, which for each type here is the largest limit.
	 */
	public static int remainingCapacity(TypeFile fType, int processed) {
		int maxCapacity;
		switch (fType) {
			case INPUT:
			case OUTPUT: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 1;
					}
					break;
					default: {
						maxCapacity = 2;
					}
					break;
				}
			}
			break;
			case BINARY: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 20;
					}
					break;
					case MEGA: {
						maxCapacity = 60;
					}
					break;
					default: {
						maxCapacity = 130;
					}
					break;
				}
			}
			break;
			case TIMER: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 4;
					}
					break;
					case MEGA: {
						maxCapacity = 16;
					}
					break;
					default: {
						maxCapacity = 50;
					}
					break;
				}
			}
			break;
			case COUNTER: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 4;
					}
					break;
					case MEGA: {
						maxCapacity = 16;
					}
					break;
					default: {
						maxCapacity = 30;
					}
					break;
				}
			}
			break;
			case CONTROL: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 4;
					}
					break;
					case MEGA: {
						maxCapacity = 16;
					}
					break;
					default: {
						maxCapacity = 30;
					}
					break;
				}
			}
			break;
			case INT: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 20;
					}
					break;
					default: {
						maxCapacity = 50;
					}
					break;
				}
			}
			break;
			case DINT: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 20;
					}
					break;
					default: {
						maxCapacity = 50;
					}
					break;
				}
			}
			break;
			case REAL: {
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						maxCapacity = 20;
					}
					break;
					default: {
						maxCapacity = 50;
					}
					break;
				}
			}
			break;
			case A_INPUT:
			case A_OUTPUT: {
				maxCapacity = gridWidth;
			}
			break;
			default: {
				maxCapacity = 0;
			}
			break;
		}
		return maxCapacity - processed;
	}

	/**
	 * Builds the same references as variableExpression, but indexed by i in the generated code,
	 * for example nFile[4 + i] or tFile[2 + i].acc. It never adds the trailing semicolon or
	 * newline. init only decides whether a cast is chosen, using the same rule as
	 * variableExpression.
	 */
	public static String indexedExpression(TypeFile fType, int adr, int bit, boolean def, boolean init, boolean isInt32) {
		al sb = new al();
		boolean useCast = true;
		switch (fType) {
			case INPUT: {
				sb.c("iFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case OUTPUT: {
				sb.c("oFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case TIMER: {
				switch (bit) {
					case 0: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].acc");
					}
					break;
					case 1: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].pre");
					}
					break;
					case 2: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].bs");
					}
					break;
					case 3: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].dn");
					}
					break;
					case 4: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].tt");
					}
					break;
					case 5: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].en");
					}
					break;
					case 6: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].count");
					}
					break;
					case 7: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].startTime");
					}
					break;
					case 8: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].currentTime");
					}
					break;
					case 9: {
						sb.c("tFile[" + String.valueOf(adr) + " + i].targetTime");
					}
					break;
				}
			}
			break;
			case COUNTER: {
				switch (bit) {
					case 0: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].acc");
					}
					break;
					case 1: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].pre");
					}
					break;
					case 2: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].xx");
					}
					break;
					case 3: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].un");
					}
					break;
					case 4: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].ov");
					}
					break;
					case 5: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].dn");
					}
					break;
					case 6: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].cd");
					}
					break;
					case 7: {
						sb.c("cFile[" + String.valueOf(adr) + " + i].cu");
					}
					break;
				}
			}
			break;
			case CONTROL: {
				switch (bit) {
					case 0: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].pos");
					}
					break;
					case 1: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].len");
					}
					break;
					case 2: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].fd");
					}
					break;
					case 3: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].in");
					}
					break;
					case 4: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].ul");
					}
					break;
					case 5: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].er");
					}
					break;
					case 6: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].em");
					}
					break;
					case 7: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].dn");
					}
					break;
					case 8: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].eu");
					}
					break;
					case 9: {
						sb.c("rFile[" + String.valueOf(adr) + " + i].en");
					}
					break;
				}
			}
			break;
			case BINARY: {
				sb.c("bFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case INT: {
				sb.c("nFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case DINT: {
				sb.c("dFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case REAL: {
				useCast = false;
				sb.c("fFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case A_INPUT: {
				sb.c("aiFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case A_OUTPUT: {
				sb.c("aoFile[" + String.valueOf(adr) + " + i]");
			}
			break;
			case SYSTEM: {
				sb.c("sFile[" + String.valueOf(adr) + " + i]");
			}
			break;
		}
		if (!init) {
			if (useCast) {
				if (def) {
					sb.b(0, "(float)");
				}
			} else {
				if (!def) {
					if (isInt32) {
						sb.b(0, "(int32_t)");
					} else {
						sb.b(0, "(int16_t)");
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Passes each character to sb.b, swapping every dot for a comma, so 1.5 becomes 1,5. Empty
	 * text skips the loop entirely.
	 */
	public static String replaceDots(String text) {
		al sb = new al();
		final int length = text.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (text.charAt(i) == '.') {
					sb.b(',');
				} else {
					sb.b(text.charAt(i));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Empties savedRungs along with the eight collections that addRecord fills, although addRecord
	 * never adds to savedRungs.
	 */
	public static void clearRecords() {
		savedTypes.clear();
		savedWords.clear();
		savedBits.clear();
		nameTags.clear();
		variableAddresses.clear();
		constantOps.clear();
		savedConstants.clear();
		sConstants.clear();
		savedRungs.clear();
	}

	public static void swapStateB(boolean setBackup) {
		if (setBackup) {
			displayFilter = secondOperandFilter;
			bitFile = op2File;
			bitWord = op2Word;
			bitIndex = op2Index;
			fileIndex = op2FileOrig;
			selectedAddress = op2WordOrig;
			selectedElement = op2IndexOrig;
		} else {
			secondOperandFilter = displayFilter;
			op2File = bitFile;
			op2Word = bitWord;
			op2Index = bitIndex;
			op2FileOrig = fileIndex;
			op2WordOrig = selectedAddress;
			op2IndexOrig = selectedElement;
			op2Label = selectedAddressText;
		}
	}

	// Builds a dashed code from selected characters of chained MD5/SHA1 digests.
	public static String deriveKey(String text) {
		String out = new String();
		String noKey = new String();
		try {
			// Digests of the input are joined, and that joined text is digested again. Only the
			// second round feeds the selection below. MD5 gives 32 hex characters and SHA1 gives
			// 40, so each round yields 104 characters.
			String shaPart1 = hexDigest(text, "MD5") + hexDigest(text, "SHA1") + hexDigest(text, "MD5");
			out = shaPart1;
			String shaPart2 = hexDigest(shaPart1, "SHA1") + hexDigest(shaPart1, "MD5") + hexDigest(shaPart1, "MD5");
			out = shaPart2;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The length test guards the highest index read, 102. Four groups of four selected
		// characters with three dashes between them give 19 characters, and any shorter out
		// becomes noKey.
		if (out.length() > 102) {
			out = "" + out.charAt(25) + out.charAt(4) + out.charAt(83) + out.charAt(61) + "-" + out.charAt(92) + out.charAt(33) + out.charAt(47)
					+ out.charAt(12) + "-" + out.charAt(56) + out.charAt(39) + out.charAt(77) + out.charAt(22) + "-" + out.charAt(102)
					+ out.charAt(18) + out.charAt(86) + out.charAt(48);
		} else {
			out = noKey;
		}
		return out;
	}

	// Inserts the input, output and binary file declarations after their tag.
	public static void generateIoArrays() {
		// Inserts nothing unless the target is ARDUINO and the tag exists in codeBuilder.
		if (targetLanguage.equals(TargetLanguage.ARDUINO)) {
			int location = codeBuilder.b("//iobFile-tag");
			if (location != -1) {
				// Each generator's offset equals its tag's length plus two, here 13 + 2 = 15, so
				// renaming a tag means changing its offset too.
				int direction = location + 15;
				int ioObjects = 0;
				// One I/O word for UNO_NANO_LEO, SAMD21 and ESP32, two for MEGA and DUE. A family
				// outside this switch leaves ioObjects at 0.
				switch (boardFamily) {
					case MEGA: {
						ioObjects = 2;
					}
					break;
					case UNO_NANO_LEO: {
						ioObjects = 1;
					}
					break;
					case DUE: {
						ioObjects = 2;
					}
					break;
					case SAMD21: {
						ioObjects = 1;
					}
					break;
					case ESP32: {
						ioObjects = 1;
					}
					break;
				}

				al arrayInput = new al();
				al arrayInputPre = new al();
				al arrayInputUp = new al();
				al arrayInputDown = new al();
				arrayInput.c("int16_t iFile[" + ioObjects + "] = {");
				arrayInputPre.c("int16_t iPreFile[" + ioObjects + "] = {");
				arrayInputUp.c("int16_t iUpFile[" + ioObjects + "] = {");
				arrayInputDown.c("int16_t iDownFile[" + ioObjects + "] = {");
				// A comma follows every element but the last, and the closing brace with its
				// semicolon follows the last. With one object the pieces are the header, 0 and the
				// closing brace.
				for (int i = 0; i < ioObjects; i++) {
					arrayInput.c("0");
					arrayInputPre.c("0");
					arrayInputUp.c("0");
					arrayInputDown.c("0");
					if (i < ioObjects - 1) {
						arrayInput.c(",");
						arrayInputPre.c(",");
						arrayInputUp.c(",");
						arrayInputDown.c(",");
					} else {
						arrayInput.c("};");
						arrayInputPre.c("};");
						arrayInputUp.c("};");
						arrayInputDown.c("};");
					}
				}
				arrayInput.c("\n");
				// The preset, up and down arrays are handed to arrayInput after the main
				// declaration. arrayInput therefore carries every declaration built in this
				// method, in order: input, output, then binary.
				arrayInput.c(arrayInputPre.toString());
				arrayInput.c("\n");
				arrayInput.c(arrayInputUp.toString());
				arrayInput.c("\n");
				arrayInput.c(arrayInputDown.toString());
				arrayInput.c("\n");
				arrayInput.c("\n");

				al arrayOutputPre = new al();
				al arrayOutputUp = new al();
				al arrayOutputDown = new al();
				// The oFile declaration goes straight into arrayInput, while its companion arrays
				// get their own buffers.
				arrayInput.c("int16_t oFile[" + ioObjects + "] = {");
				arrayOutputPre.c("int16_t oPreFile[" + ioObjects + "] = {");
				arrayOutputUp.c("int16_t oUpFile[" + ioObjects + "] = {");
				arrayOutputDown.c("int16_t oDownFile[" + ioObjects + "] = {");
				for (int i = 0; i < ioObjects; i++) {
					arrayInput.c("0");
					arrayOutputPre.c("0");
					arrayOutputUp.c("0");
					arrayOutputDown.c("0");
					if (i < ioObjects - 1) {
						arrayInput.c(",");
						arrayOutputPre.c(",");
						arrayOutputUp.c(",");
						arrayOutputDown.c(",");
					} else {
						arrayInput.c("};");
						arrayOutputPre.c("};");
						arrayOutputUp.c("};");
						arrayOutputDown.c("};");
					}
				}
				arrayInput.c("\n");
				arrayInput.c(arrayOutputPre.toString());
				arrayInput.c("\n");
				arrayInput.c(arrayOutputUp.toString());
				arrayInput.c("\n");
				arrayInput.c(arrayOutputDown.toString());
				arrayInput.c("\n");
				arrayInput.c("\n");

				al arrayBinaryPre = new al();
				al arrayBinaryUp = new al();
				al arrayBinaryDown = new al();

				// ioObjects is reused for the binary size: 20 words for UNO_NANO_LEO, 60 for MEGA
				// and DUE, and 130 for ESP32 and SAMD21. Any other family keeps the I/O count.
				switch (boardFamily) {
					case UNO_NANO_LEO: {
						ioObjects = 20;
					}
					break;
					case MEGA: {
						ioObjects = 60;
					}
					break;
					case DUE: {
						ioObjects = 60;
					}
					break;
					case ESP32: {
						ioObjects = 130;
					}
					break;
					case SAMD21: {
						ioObjects = 130;
					}
					break;
				}
				arrayInput.c("int16_t bFile[" + ioObjects + "] = {");
				arrayBinaryPre.c("int16_t bPreFile[" + ioObjects + "] = {");
				arrayBinaryUp.c("int16_t bUpFile[" + ioObjects + "] = {");
				arrayBinaryDown.c("int16_t bDownFile[" + ioObjects + "] = {");
				for (int i = 0; i < ioObjects; i++) {
					// Initial bFile and bPreFile values come from ladderData.binaries.words for
					// indexes 0 to ioObjects - 1, so that collection must hold at least that many
					// entries. The up and down arrays start at 0.
					arrayInput.c("" + String.valueOf(ladderData.binaries.words.get(i)));
					arrayBinaryPre.c("" + String.valueOf(ladderData.binaries.words.get(i)));
					arrayBinaryUp.c("0");
					arrayBinaryDown.c("0");
					if (i < ioObjects - 1) {
						arrayInput.c(",");
						arrayBinaryPre.c(",");
						arrayBinaryUp.c(",");
						arrayBinaryDown.c(",");
					} else {
						arrayInput.c("};");
						arrayBinaryPre.c("};");
						arrayBinaryUp.c("};");
						arrayBinaryDown.c("};");
					}
				}
				arrayInput.c("\n");
				arrayInput.c(arrayBinaryPre.toString());
				arrayInput.c("\n");
				arrayInput.c(arrayBinaryUp.toString());
				arrayInput.c("\n");
				arrayInput.c(arrayBinaryDown.toString());
				arrayInput.c("\n");
				arrayInput.c("\n");

				// Both calls pass the same position, so their order fixes where the extra newline
				// sits relative to the declarations.
				codeBuilder.b(direction, "\n");
				codeBuilder.b(direction, arrayInput.toString());
			}
		}
	}

	public static void swapStateC(boolean setBackup) {
		if (setBackup) {
			displayFilter = thirdOperandFilter;
			bitFile = op3File;
			bitWord = op3Word;
			bitIndex = op3Index;
			fileIndex = op3FileOrig;
			selectedAddress = op3WordOrig;
			selectedElement = op3IndexOrig;
		} else {
			thirdOperandFilter = displayFilter;
			op3File = bitFile;
			op3Word = bitWord;
			op3Index = bitIndex;
			op3FileOrig = fileIndex;
			op3WordOrig = selectedAddress;
			op3IndexOrig = selectedElement;
			op3Label = selectedAddressText;
		}
	}

	// Inserts the timer, counter and control preset declarations after their tag.
	public static void generateTimerArrays() {
		if (targetLanguage.equals(TargetLanguage.ARDUINO)) {
			int location = codeBuilder.b("//trc-tag");
			if (location != -1) {
				// The tag length 9 plus two gives this offset.
				int direction = location + 11;

				// TIMERS:
				int times = 0;
				// Timer array size per family. A family outside the switch leaves times at 0, and
				// then no timer elements are emitted.
				switch (boardFamily) {
					case MEGA: {
						times = 16;
					}
					break;
					case UNO_NANO_LEO: {
						times = 8;
					}
					break;
					case DUE: {
						times = 50;
					}
					break;
					case SAMD21: {
						times = 50;
					}
					break;
					case ESP32: {
						times = 50;
					}
					break;
				}

				al arrayTimerBS = new al();
				al arrayTimerPRE = new al();
				arrayTimerBS.c("bool bsTArray[" + times + "] = {");
				arrayTimerPRE.c("int16_t preTArray[" + times + "] = {");
				for (int i = 0; i < times; i++) {
					// Bit 2 and word 1 are the indices that variableExpression maps to the timer
					// bs and pre fields, so these arrays seed those fields timer by timer.
					arrayTimerBS.c("" + ladderData.timers.getBit(i, 2));
					arrayTimerPRE.c("" + ladderData.timers.getWord(i, 1));
					if (i < times - 1) {
						arrayTimerBS.c(",");
						arrayTimerPRE.c(",");
					} else {
						arrayTimerBS.c("};");
						arrayTimerPRE.c("};");
					}
				}
				arrayTimerBS.c("\n");
				arrayTimerBS.c(arrayTimerPRE.toString());
				arrayTimerBS.c("\n");
				arrayTimerBS.c("\n");

				// COUNTERS:
				int counters = 8;
				// Counter and control arrays share one size. Unmatched families fall to the
				// default branch and reuse the timer count.
				switch (boardFamily) {
					case MEGA: {
						counters = 16;
					}
					break;
					case UNO_NANO_LEO: {
						counters = 8;
					}
					break;
					case DUE: {
						counters = 30;
					}
					break;
					case SAMD21: {
						counters = 30;
					}
					break;
					case ESP32: {
						counters = 30;
					}
					break;
					default: {
						counters = times;
					}
					break;
				}
				al arrayCounterLEN = new al();
				arrayTimerBS.c("int16_t preCArray[" + counters + "] = {");
				arrayCounterLEN.c("int16_t lenRArray[" + counters + "] = {");
				for (int i = 0; i < counters; i++) {
					// Counter word 1 and control word 1 are the pre and len fields in
					// variableExpression. preCArray goes into arrayTimerBS, while lenRArray gets
					// its own buffer, which is appended after it.
					arrayTimerBS.c("" + ladderData.counters.getWord(i, 1));
					arrayCounterLEN.c("" + ladderData.controls.getWord(i, 1));
					if (i < counters - 1) {
						arrayTimerBS.c(",");
						arrayCounterLEN.c(",");
					} else {
						arrayTimerBS.c("};");
						arrayCounterLEN.c("};");
					}
				}
				arrayTimerBS.c("\n");
				arrayTimerBS.c("\n");
				arrayTimerBS.c(arrayCounterLEN.toString());
				arrayTimerBS.c("\n");
				arrayTimerBS.c("\n");

				codeBuilder.b(direction, "\n");
				codeBuilder.b(direction, arrayTimerBS.toString());
			}
		}
	}

	public static void swapStateD(boolean setBackup) {
		if (setBackup) {
			displayFilter = fourthOperandFilter;
			bitFile = op4File;
			bitWord = op4Word;
			bitIndex = op4Index;
			fileIndex = op4FileOrig;
			selectedAddress = op4WordOrig;
			selectedElement = op4IndexOrig;
		} else {
			fourthOperandFilter = displayFilter;
			op4File = bitFile;
			op4Word = bitWord;
			op4Index = bitIndex;
			op4FileOrig = fileIndex;
			op4WordOrig = selectedAddress;
			op4IndexOrig = selectedElement;
			op4Label = selectedAddressText;
		}
	}

	// Inserts the integer, double integer and float file declarations after their tag.
	public static void generateMemoryArrays() {
		if (targetLanguage.equals(TargetLanguage.ARDUINO)) {
			int location = codeBuilder.b("//ndfFile-tag");
			if (location != -1) {
				// The tag length 13 plus two gives this offset.
				int direction = location + 15;

				int memorySize = 0;
				// One size serves all three arrays: 20 entries for UNO_NANO_LEO and 50 for the
				// other listed families.
				switch (boardFamily) {
					case MEGA: {
						memorySize = 50;
					}
					break;
					case UNO_NANO_LEO: {
						memorySize = 20;
					}
					break;
					case DUE: {
						memorySize = 50;
					}
					break;
					case SAMD21: {
						memorySize = 50;
					}
					break;
					case ESP32: {
						memorySize = 50;
					}
					break;
				}

				int count = memorySize;
				al arrayInt16 = new al();
				al arrayInt32 = new al();
				al arrayFloat = new al();
				arrayInt16.c("int16_t nFile[" + count + "] = {");
				arrayInt32.c("int32_t dFile[" + count + "] = {");
				arrayFloat.c("float   fFile[" + count + "] = {");
				for (int i = 0; i < count; i++) {
					// Initial values come from ladderData.ints, dints and reals for indexes 0 to
					// count - 1. Floats are written in Java's string form, so 1.5f appears as 1.5.
					arrayInt16.c("" + String.valueOf(ladderData.ints.words.get(i)));
					arrayInt32.c("" + String.valueOf(ladderData.dints.values.get(i)));
					arrayFloat.c("" + ladderData.reals.reals.get(i));
					if (i < count - 1) {
						arrayInt16.c(",");
						arrayInt32.c(",");
						arrayFloat.c(",");
					} else {
						arrayInt16.c("};");
						arrayInt32.c("};");
						arrayFloat.c("};");
					}
				}
				arrayInt16.c("\n");
				arrayInt16.c(arrayInt32.toString());
				arrayInt16.c("\n");
				arrayInt16.c(arrayFloat.toString());
				arrayInt16.c("\n");
				arrayInt16.c("\n");

				codeBuilder.b(direction, "\n");
				codeBuilder.b(direction, arrayInt16.toString());
			}
		}
	}

	public static void swapStateE(boolean setBackup) {
		if (setBackup) {
			displayFilter = fifthOperandFilter;
			bitFile = op5File;
			bitWord = op5Word;
			bitIndex = op5Index;
			fileIndex = op5FileOrig;
			selectedAddress = op5WordOrig;
			selectedElement = op5IndexOrig;
		} else {
			fifthOperandFilter = displayFilter;
			op5File = bitFile;
			op5Word = bitWord;
			op5Index = bitIndex;
			op5FileOrig = fileIndex;
			op5WordOrig = selectedAddress;
			op5IndexOrig = selectedElement;
			op5Label = selectedAddressText;
		}
	}

	// Inserts attachInterrupt calls for the enabled interrupt pins after their tag.
	public static void generateInterruptAttach() {
		if (targetLanguage.equals(TargetLanguage.ARDUINO)) {
			int location = codeBuilder.b("//interrupt-tag");
			if (location != -1) {
				// The tag length 15 plus two gives this offset.
				int direction = location + 17;
				al iArray = new al();
				int interruptCount = 0;
				// Interrupt slots per family are 4 for MEGA, 2 for UNO_NANO_LEO and SAMD21, 7 for
				// DUE and 8 for ESP32. Any other family gives 0 slots and no attach calls.
				switch (boardFamily) {
					case MEGA: {
						interruptCount = 4;
					}
					break;
					case UNO_NANO_LEO: {
						interruptCount = 2;
					}
					break;
					case DUE: {
						interruptCount = 7;
					}
					break;
					case SAMD21: {
						interruptCount = 2;
					}
					break;
					case ESP32: {
						interruptCount = 8;
					}
					break;
				}
				boolean interruptFound = false;
				// Each slot below interruptCount has a pin for its family, so interruptFound is
				// set in every iteration that reaches the check. It is never reset between slots.
				for (int i = 0; i < interruptCount; i++) {
					String rawPin = "";

					switch (boardFamily) {
						case MEGA: {
							switch (i) {
								case 0: {
									rawPin = "2";
									interruptFound = true;
								}
								break;
								case 1: {
									rawPin = "3";
									interruptFound = true;
								}
								break;
								case 2: {
									rawPin = "18";
									interruptFound = true;
								}
								break;
								case 3: {
									rawPin = "19";
									interruptFound = true;
								}
								break;
							}
						}
						break;
						case UNO_NANO_LEO: {
							switch (i) {
								case 0: {
									rawPin = "2";
									interruptFound = true;
								}
								break;
								case 1: {
									rawPin = "3";
									interruptFound = true;
								}
								break;
							}
						}
						break;
						case DUE: {
							switch (i) {
								case 0: {
									rawPin = "2";
									interruptFound = true;
								}
								break;
								case 1: {
									rawPin = "3";
									interruptFound = true;
								}
								break;
								case 2: {
									rawPin = "4";
									interruptFound = true;
								}
								break;
								case 3: {
									rawPin = "14";
									interruptFound = true;
								}
								break;
								case 4: {
									rawPin = "15";
									interruptFound = true;
								}
								break;
								case 5: {
									rawPin = "16";
									interruptFound = true;
								}
								break;
								case 6: {
									rawPin = "17";
									interruptFound = true;
								}
								break;
							}
						}
						break;
						case SAMD21: {
							switch (i) {
								case 0: {
									rawPin = "11";
									interruptFound = true;
								}
								break;
								case 1: {
									rawPin = "12";
									interruptFound = true;
								}
								break;
							}
						}
						break;
						case ESP32: {
							switch (i) {
								case 0: {
									rawPin = "36";
									interruptFound = true;
								}
								break;
								case 1: {
									rawPin = "39";
									interruptFound = true;
								}
								break;
								case 2: {
									rawPin = "34";
									interruptFound = true;
								}
								break;
								case 3: {
									rawPin = "35";
									interruptFound = true;
								}
								break;
								case 4: {
									rawPin = "32";
									interruptFound = true;
								}
								break;
								case 5: {
									rawPin = "33";
									interruptFound = true;
								}
								break;
								case 6: {
									rawPin = "25";
									interruptFound = true;
								}
								break;
								case 7: {
									rawPin = "26";
									interruptFound = true;
								}
								break;
							}
						}
						break;
					}

					String state = "";
					// Trigger and enable settings for slot i sit at index i + 17 in
					// interruptTriggers and routineEnabled, and the handler name uses i + 1. ESP32
					// slot 0 therefore reads entry 17, uses pin 36 and names interrupt1. The five
					// trigger values map to the attachInterrupt modes of the same name, and an
					// unmatched value leaves state empty.
					switch (interruptTriggers.get(i + 17)) {
						case LOW: {
							state = "LOW";
						}
						break;
						case CHANGE: {
							state = "CHANGE";
						}
						break;
						case RISING: {
							state = "RISING";
						}
						break;
						case FALLING: {
							state = "FALLING";
						}
						break;
						case HIGH: {
							state = "HIGH";
						}
						break;
					}

					boolean enableInterrupt = routineEnabled.get(i + 17);
					// Disabled slots produce no call, but the closing newline is still emitted
					// after the loop.
					if (enableInterrupt && interruptFound) {
						iArray.c("\t");
						iArray.c("attachInterrupt(digitalPinToInterrupt(" + rawPin + "), " + "interrupt" + (i + 1) + ", " + state + ");");
						iArray.c("\n");
					}
				}
				iArray.c("\n");

				codeBuilder.b(direction, "\n");
				codeBuilder.b(direction, iArray.toString());
			}
		}
	}

	public static void swapStateF(boolean setBackup) {
		if (setBackup) {
			displayFilter = sixthOperandFilter;
			bitFile = op6File;
			bitWord = op6Word;
			bitIndex = op6Index;
			fileIndex = op6FileOrig;
			selectedAddress = op6WordOrig;
			selectedElement = op6IndexOrig;
		} else {
			sixthOperandFilter = displayFilter;
			op6File = bitFile;
			op6Word = bitWord;
			op6Index = bitIndex;
			op6FileOrig = fileIndex;
			op6WordOrig = selectedAddress;
			op6IndexOrig = selectedElement;
			op6Label = selectedAddressText;
		}
	}

	// Inserts the analog pin and servo declarations after their tag.
	public static void generateAnalogArrays() {
		if (targetLanguage.equals(TargetLanguage.ARDUINO)) {
			int location = codeBuilder.b("//analog-tag");
			if (location != -1) {
				// The tag length 12 plus two gives this offset.
				int direction = location + 14;
				int analogObjects = 0;
				// Analog flag arrays are 24 long on MEGA, 26 on DUE and 8 on the other listed
				// families.
				switch (boardFamily) {
					case MEGA: {
						analogObjects = 24;
					}
					break;
					case UNO_NANO_LEO: {
						analogObjects = 8;
					}
					break;
					case DUE: {
						analogObjects = 26;
					}
					break;
					case SAMD21: {
						analogObjects = 8;
					}
					break;
					case ESP32: {
						analogObjects = 8;
					}
					break;
				}

				al arrayAnalogIn = new al();
				al arrayAnalogOut = new al();
				al arrayServoOut = new al();

				arrayAnalogIn.c("bool analogInPins[" + analogObjects + "] = {");
				arrayAnalogOut.c("bool analogOutPins[" + analogObjects + "] = {");
				arrayServoOut.c("bool servoOut[" + analogObjects + "] = {");

				for (int i = 0; i < analogObjects; i++) {
					// Each index reads isAnalog from the digital input and output tables and
					// isServo from the analog output table, so all three tables must cover
					// analogObjects indexes.
					arrayAnalogIn.c("" + ladderData.inputs.isAnalog(i));
					arrayAnalogOut.c("" + ladderData.outputs.isAnalog(i));
					arrayServoOut.c("" + ladderData.analogOutputs.isServo(i));
					if (i < analogObjects - 1) {
						arrayAnalogIn.c(",");
						arrayAnalogOut.c(",");
						arrayServoOut.c(",");
					} else {
						arrayAnalogIn.c("};");
						arrayAnalogOut.c("};");
						arrayServoOut.c("};");
					}
				}

				arrayAnalogIn.c("\n");
				arrayAnalogIn.c(arrayAnalogOut.toString());
				arrayAnalogIn.c("\n");
				arrayAnalogIn.c(arrayServoOut.toString());
				arrayAnalogIn.c("\n");
				arrayAnalogIn.c("\n");

				codeBuilder.b(direction, "\n");
				codeBuilder.b(direction, arrayAnalogIn.toString());
			}
		}
	}

	public static void swapStateG(boolean setBackup) {
		if (setBackup) {
			displayFilter = seventhOperandFilter;
			bitFile = op7File;
			bitWord = op7Word;
			bitIndex = op7Index;
			fileIndex = op7FileOrig;
			selectedAddress = op7WordOrig;
			selectedElement = op7IndexOrig;
		} else {
			seventhOperandFilter = displayFilter;
			op7File = bitFile;
			op7Word = bitWord;
			op7Index = bitIndex;
			op7FileOrig = fileIndex;
			op7WordOrig = selectedAddress;
			op7IndexOrig = selectedElement;
			op7Label = selectedAddressText;
		}
	}

	/**
	 * Sets the A enable flag and its three On flags. enableBoardFeaturesD clears the same enable
	 * flag and raises the matching Off flags, and neither method touches the other's flags.
	 */
	public static void enableBoardFeaturesA() {
		boardFeaturesAEnabled = true;
		boardFeaturesAOnFirst = true;
		boardFeaturesAOnSecond = true;
		boardFeaturesAOnThird = true;
	}

	public static void swapStateH(boolean setBackup) {
		if (setBackup) {
			displayFilter = eighthOperandFilter;
			bitFile = op8File;
			bitWord = op8Word;
			bitIndex = op8Index;
			fileIndex = op8FileOrig;
			selectedAddress = op8WordOrig;
			selectedElement = op8IndexOrig;
		} else {
			eighthOperandFilter = displayFilter;
			op8File = bitFile;
			op8Word = bitWord;
			op8Index = bitIndex;
			op8FileOrig = fileIndex;
			op8WordOrig = selectedAddress;
			op8IndexOrig = selectedElement;
			op8Label = selectedAddressText;
		}
	}

	/**
	 * B counterpart with two On flags. enableBoardFeaturesE is its Off side.
	 */
	public static void enableBoardFeaturesB() {
		boardFeaturesBEnabled = true;
		boardFeaturesBOnFirst = true;
		boardFeaturesBOnSecond = true;
	}

	/**
	 * C counterpart with a single On flag. disableSerialFeature is its Off side.
	 */
	public static void enableBoardFeaturesC() {
		boardFeaturesCEnabled = true;
		boardFeaturesCOn = true;
	}

	/**
	 * Clears boardFeaturesAEnabled but leaves the three On flags set by enableBoardFeaturesA as
	 * they were.
	 */
	public static void enableBoardFeaturesD() {
		boardFeaturesAEnabled = false;
		boardFeaturesAOffFirst = true;
		boardFeaturesAOffSecond = true;
		boardFeaturesAOffThird = true;
	}

	/**
	 * Clears boardFeaturesBEnabled and raises both B Off flags, leaving the B On flags unchanged.
	 */
	public static void enableBoardFeaturesE() {
		boardFeaturesBEnabled = false;
		boardFeaturesBOffFirst = true;
		boardFeaturesBOffSecond = true;
	}

	/**
	 * Clears the C enable flag and raises its Off flag, leaving boardFeaturesCOn unchanged.
	 */
	public static void disableSerialFeature() {
		boardFeaturesCEnabled = false;
		boardFeaturesCOff = true;
	}

	/**
	 * Picks the failed color from selectedPadlock 0 to 2. Any other index keeps the previous
	 * state but still raises feedbackChanged.
	 */
	public static void setFailedState() {
		switch(selectedPadlock) {
			case 0: {
				feedbackState = FeedbackState.FAILED_BLUE;
			}
			break;
			case 1: {
				feedbackState = FeedbackState.FAILED_RED;
			}
			break;
			case 2: {
				feedbackState = FeedbackState.FAILED_GREEN;
			}
			break;
		}
		feedbackChanged = true;
	}

	/**
	 * Unlike setFailedState, sets one fixed state regardless of selectedPadlock, and raises
	 * feedbackChanged on every call.
	 */
	public static void setErrorState() {
		feedbackState = FeedbackState.ERROR;
		feedbackChanged = true;
	}

	/**
	 * Sets the RESTORED state and raises feedbackChanged on every call, just as setErrorState
	 * does.
	 */
	public static void setRestoredState() {
		feedbackState = FeedbackState.RESTORED;
		feedbackChanged = true;
	}
}
