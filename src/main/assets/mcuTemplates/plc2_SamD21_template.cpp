/*
 * PLC ladder program for SAMD21 boards: Arduino Zero, MKR family (ATSAMD21).
 * Made from a template: the code generator writes the program below each "//...-tag" and
 * "//...-lib" comment. HMI link: Bluetooth module on Serial1.
 */
#include <Arduino.h>
//rtc-lib

//lan-lib

/* ---- data files ---- */
//iobFile-tag

//trc-tag

//ndfFile-tag

//analog-tag

/* ---- clock, HMI and network ---- */
//rtc-tag

//hmi-tag

//lan-tag

//lan2-tag

//lan-rtc-tag

/* ---- prototypes ---- */
//functions1-tag

//rtc4-tag

//hmi1-tag

//lan3-tag

//lan-rtc3-tag

void mainRoutine();
void routine1();
void routine2();
void routine3();
void routine4();
void routine5();
void routine6();
void routine7();
void routine8();
void routine9();
void routine10();
void routine11();
void routine12();
void routine13();
void routine14();
void routine15();
void routine16();
void interrupt1();
void interrupt2();
void interrupt3();
void interrupt4();
void interrupt5();
void interrupt6();
void interrupt7();
void interrupt8();
void interrupt9();
void interrupt10();
void interrupt11();
void interrupt12();

void setup() {
//rtc1-tag

//lan-rtc1-tag

//lan1-tag

//hmi2-tag

//interrupt-tag

}

void loop() {
//rtc3-tag

	mainRoutine();
//hmi3-tag

}

/* ---- main routine ---- */
void mainRoutine() {
//mr-tag

}

/* ---- subroutines, called by JSR ---- */
void routine1() {
//routine1-tag

}

void routine2() {
//routine2-tag

}

void routine3() {
//routine3-tag

}

void routine4() {
//routine4-tag

}

void routine5() {
//routine5-tag

}

void routine6() {
//routine6-tag

}

void routine7() {
//routine7-tag

}

void routine8() {
//routine8-tag

}

void routine9() {
//routine9-tag

}

void routine10() {
//routine10-tag

}

void routine11() {
//routine11-tag

}

void routine12() {
//routine12-tag

}

void routine13() {
//routine13-tag

}

void routine14() {
//routine14-tag

}

void routine15() {
//routine15-tag

}

void routine16() {
//routine16-tag

}

/* ---- interrupt routines ---- */
void interrupt1() {
//interrupt1-tag

}

void interrupt2() {
//interrupt2-tag

}

void interrupt3() {
//interrupt3-tag

}

void interrupt4() {
//interrupt4-tag

}

void interrupt5() {
//interrupt5-tag

}

void interrupt6() {
//interrupt6-tag

}

void interrupt7() {
//interrupt7-tag

}

void interrupt8() {
//interrupt8-tag

}

void interrupt9() {
//interrupt9-tag

}

void interrupt10() {
//interrupt10-tag

}

void interrupt11() {
//interrupt11-tag

}

void interrupt12() {
//interrupt12-tag

}

/* ---- instruction, clock, HMI and network functions ---- */
//functions-tag

//rtc2-tag

//hmi4-tag

//hmi-lan-tag

//lan-rtc2-tag
