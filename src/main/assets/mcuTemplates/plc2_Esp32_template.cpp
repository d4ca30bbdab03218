/*
 * PLC ladder program for ESP32 boards.
 * Made from a template: the code generator writes the program below each "//...-tag" and
 * "//...-lib" comment. HMI link: Wi-Fi, on TCP port 23.
 */
#include <Arduino.h>
#include <WiFi.h>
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

#define LEDPIN 2
WiFiServer server(23);
WiFiClient clientTemp;
bool clientConnected = false;

// startNetwork() joins the Wi-Fi network the generator writes into it; without one the board stays off the network.
const char* ssid = nullptr;
const char* password = nullptr;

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
void IRAM_ATTR interrupt1();
void IRAM_ATTR interrupt2();
void IRAM_ATTR interrupt3();
void IRAM_ATTR interrupt4();
void IRAM_ATTR interrupt5();
void IRAM_ATTR interrupt6();
void IRAM_ATTR interrupt7();
void IRAM_ATTR interrupt8();
void IRAM_ATTR interrupt9();
void IRAM_ATTR interrupt10();
void IRAM_ATTR interrupt11();
void IRAM_ATTR interrupt12();
void startNetwork();

void setup() {
//rtc1-tag

//lan-rtc1-tag

//lan1-tag

	startNetwork();
//hmi2-tag

//interrupt-tag

}

void loop() {
//rtc3-tag

	mainRoutine();
//hmi3-tag

}

void startNetwork() {
//lan-tag

	if (ssid == nullptr)
		return;
	pinMode(LEDPIN, OUTPUT);
	WiFi.mode(WIFI_STA);
	WiFi.begin(ssid, password);
	for (int i = 0; i < 40 && WiFi.status() != WL_CONNECTED; i++)
		delay(250);
	server.begin();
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
void IRAM_ATTR interrupt1() {
//interrupt1-tag

}

void IRAM_ATTR interrupt2() {
//interrupt2-tag

}

void IRAM_ATTR interrupt3() {
//interrupt3-tag

}

void IRAM_ATTR interrupt4() {
//interrupt4-tag

}

void IRAM_ATTR interrupt5() {
//interrupt5-tag

}

void IRAM_ATTR interrupt6() {
//interrupt6-tag

}

void IRAM_ATTR interrupt7() {
//interrupt7-tag

}

void IRAM_ATTR interrupt8() {
//interrupt8-tag

}

void IRAM_ATTR interrupt9() {
//interrupt9-tag

}

void IRAM_ATTR interrupt10() {
//interrupt10-tag

}

void IRAM_ATTR interrupt11() {
//interrupt11-tag

}

void IRAM_ATTR interrupt12() {
//interrupt12-tag

}

/* ---- instruction, clock, HMI and network functions ---- */
//functions-tag

//rtc2-tag

//hmi4-tag

//hmi-lan-tag

//lan-rtc2-tag
