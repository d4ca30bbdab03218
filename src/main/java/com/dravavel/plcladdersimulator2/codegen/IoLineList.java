/*
 * Keeps, for each of five board families, a list of text lines that say where an I/O tag is used:
 * in which routine or external interrupt and rung, or as an analog input, analog output or servo
 * set in the I/O Manager. The add methods fill the list of a family passed by the caller. getLine
 * and getCount read the list of whichever family LandSpace.boardFamily names at call time. A
 * rebuild should call clear, then the add methods, then markEmptyBoards, because the emptiness
 * flags live in LandSpace and markEmptyBoards only ever sets them to true.
 */
package com.dravavel.plcladdersimulator2.codegen;

import com.badlogic.gdx.utils.Array;
import com.dravavel.plcladdersimulator2.LandSpace;

public class IoLineList {
    /**
     * Lists grow only through the add methods and are emptied only by clear, so their order is the
     * order of the add calls.
     */
    public Array<String> unoNanoLeoLines = new Array<>();
    public Array<String> megaLines = new Array<>();
    public Array<String> dueLines = new Array<>();
    public Array<String> samd21Lines = new Array<>();
    public Array<String> esp32Lines = new Array<>();



    public IoLineList(){
    }

    /**
     * Reads from the list of the family currently selected in LandSpace, not one passed in, so the
     * same index can give different text after the board changes; the index is not range-checked
     * here.
     */
    public String getLine(int index) {
        String s = "";
        // A family with no case below leaves s as the empty string.
        switch (LandSpace.boardFamily){
            case UNO_NANO_LEO:
                s = unoNanoLeoLines.get(index);
                break;
            case MEGA:
                s = megaLines.get(index);
                break;
            case DUE:
                s = dueLines.get(index);
                break;
            case SAMD21:
                s = samd21Lines.get(index);
                break;
            case ESP32:
                s = esp32Lines.get(index);
                break;
        }
        return s;
    }

    /**
     * Also resets all five LandSpace flags to false; without this, a true flag from an earlier
     * markEmptyBoards would survive, since that method never sets a flag back to false.
     */
    public void clear() {
        unoNanoLeoLines.clear();
        megaLines.clear();
        dueLines.clear();
        samd21Lines.clear();
        esp32Lines.clear();
        LandSpace.compatibleUno = false;
        LandSpace.megaEmpty = false;
        LandSpace.dueEmpty = false;
        LandSpace.samd21Empty = false;
        LandSpace.esp32Empty = false;
    }

    /**
     * Analog inputs pass true as the first argument of ioTag, while analog outputs and servos pass
     * false; the family argument chooses the list, whatever board is selected.
     */
    public void addAnalogInput(LandSpace.BoardFamily family, int index) {
        switch (family){
            case UNO_NANO_LEO:
                unoNanoLeoLines.add(ArduinoCodeGen.ioTag(true, index) + " -> Analog input, I/O Manager");
                break;
            case MEGA:
                megaLines.add(ArduinoCodeGen.ioTag(true, index) + " -> Analog input, I/O Manager");
                break;
            case DUE:
                dueLines.add(ArduinoCodeGen.ioTag(true, index) + " -> Analog input, I/O Manager");
                break;
            case SAMD21:
                samd21Lines.add(ArduinoCodeGen.ioTag(true, index) + " -> Analog input, I/O Manager");
                break;
            case ESP32:
                esp32Lines.add(ArduinoCodeGen.ioTag(true, index) + " -> Analog input, I/O Manager");
                break;
        }

    }
    /**
     * Builds the text "line -> label - rung n" and appends it to the family's list, with a
     * one-based rung number and a label taken from routineNumber.
     */
    public void add( LandSpace.BoardFamily family, int routineNumber, int rungIndex, String line){
        int number;
        String label;
        boolean isRoutine = true;
        label = "routine " + String.valueOf(routineNumber);
        // Numbers above 16 are external interrupts renumbered from 1, so 18 with rungIndex 2 gives
        // "extInterrupt 2 - rung 3"; 16 itself still reads "routine 16".
        if(routineNumber > 16) {
            label = "extInterrupt " + String.valueOf(routineNumber-16);
            isRoutine = false;
            routineNumber -= 16;
        }else if(routineNumber == 0){
            // Zero is the main routine; any other number up to 16, negatives included, keeps the
            // "routine n" label.
            label = "main routine";
        }

        // Ordinary and main routines are always added, while an interrupt line is added only when
        // ArduinoCodeGen.isPinValid accepts the renumbered value, so entries for an interrupt it
        // rejects are dropped without notice.
        if(isRoutine || ArduinoCodeGen.isPinValid(routineNumber)) {
            number = rungIndex + 1;
            switch (family) {
                case UNO_NANO_LEO:
                    unoNanoLeoLines.add(line + " -> " + label +
                            " - rung " + String.valueOf(number));
                    break;
                case MEGA:
                    megaLines.add(line + " -> " + label +
                            " - rung " + String.valueOf(number));
                    break;
                case DUE:
                    dueLines.add(line + " -> " + label +
                            " - rung " + String.valueOf(number));
                    break;
                case SAMD21:
                    samd21Lines.add(line + " -> " + label +
                            " - rung " + String.valueOf(number));
                    break;
                case ESP32:
                    esp32Lines.add(line + " -> " + label +
                            " - rung " + String.valueOf(number));
                    break;
            }
        }
    }

    /**
     * Sets the flag of each family whose list is empty after the lines were gathered; the flag for
     * the first family is compatibleUno rather than an ...Empty name.
     */
    public void markEmptyBoards(){
        if(unoNanoLeoLines.size == 0) LandSpace.compatibleUno = true;
        if(megaLines.size == 0) LandSpace.megaEmpty = true;
        if(dueLines.size == 0) LandSpace.dueEmpty = true;
        if(samd21Lines.size == 0) LandSpace.samd21Empty = true;
        if(esp32Lines.size == 0) LandSpace.esp32Empty = true;
    }



    /**
     * Same text pattern as addAnalogInput, but with false passed to ioTag and an "Analog output"
     * suffix.
     */
    public void addAnalogOutput(LandSpace.BoardFamily family, int index) {
        switch (family){
            case UNO_NANO_LEO:
                unoNanoLeoLines.add(ArduinoCodeGen.ioTag(false, index) + " -> Analog output, I/O Manager");
                break;
            case MEGA:
                megaLines.add(ArduinoCodeGen.ioTag(false, index) + " -> Analog output, I/O Manager");
                break;
            case DUE:
                dueLines.add(ArduinoCodeGen.ioTag(false, index) + " -> Analog output, I/O Manager");
                break;
            case SAMD21:
                samd21Lines.add(ArduinoCodeGen.ioTag(false, index) + " -> Analog output, I/O Manager");
                break;
            case ESP32:
                esp32Lines.add(ArduinoCodeGen.ioTag(false, index) + " -> Analog output, I/O Manager");
                break;
        }
    }

    /**
     * Pairs with getLine: it counts the list of the family currently selected in LandSpace, so
     * valid indexes for getLine run from 0 to this value minus 1, and a family with no case gives
     * 0.
     */
    public int getCount() {
        int n = 0;
        switch (LandSpace.boardFamily){
            case UNO_NANO_LEO:
                n = unoNanoLeoLines.size;
                break;
            case MEGA:
                n = megaLines.size;
                break;
            case DUE:
                n = dueLines.size;
                break;
            case SAMD21:
                n = samd21Lines.size;
                break;
            case ESP32:
                n = esp32Lines.size;
                break;
        }
        return n;
    }

    /**
     * Servos use the output form of ioTag, like analog outputs, and differ only in the suffix
     * text.
     */
    public void addServoMotor(LandSpace.BoardFamily family, int index) {
        switch (family){
            case UNO_NANO_LEO:
                unoNanoLeoLines.add(ArduinoCodeGen.ioTag(false, index) + " -> Servo motor, I/O Manager");
                break;
            case MEGA:
                megaLines.add(ArduinoCodeGen.ioTag(false, index) + " -> Servo motor, I/O Manager");
                break;
            case DUE:
                dueLines.add(ArduinoCodeGen.ioTag(false, index) + " -> Servo motor, I/O Manager");
                break;
            case SAMD21:
                samd21Lines.add(ArduinoCodeGen.ioTag(false, index) + " -> Servo motor, I/O Manager");
                break;
            case ESP32:
                esp32Lines.add(ArduinoCodeGen.ioTag(false, index) + " -> Servo motor, I/O Manager");
                break;
        }
    }



}
