/*
 * PLC ladder program for ESP32 boards.
 * Made from a template: the code generator writes the program below each "//...-tag" and
 * "//...-lib" comment. HMI link: Wi-Fi, on TCP port 23.
 */
#include <Arduino.h>
#include <ESP32Servo.h>
#include <WiFi.h>
//rtc-lib

//lan-lib

/* ---- data files ---- */
//iobFile-tag

//trc-tag

//ndfFile-tag

//analog-tag

/* ---- PLC runtime: the files, bits and I/O the instructions use ---- */
#define FILE_SIZE(a) (sizeof(a) / sizeof((a)[0]))

// Board pins of the I/O points: I:w.b is input w * 16 + b and O:w.b is output w * 16 + b. A point
// with no pin here is kept in memory only. An input set as analog reads its pin into AI:n and an
// output set as analog or servo writes AO:n to its pin.
const uint8_t inputPins[] = {36, 39, 34, 35, 32, 33, 25, 26};
const uint8_t outputPins[] = {4, 5, 13, 14, 16, 17, 18, 19, 21, 22, 23, 27};

// T:n, C:n and R:n elements. The bit members are numbered as in the addresses: T:n.3 is dn.
struct PlcTimer {
	int32_t acc;
	int16_t pre;
	bool bs, dn, tt, en, count;
	uint32_t startTime, currentTime, targetTime;
};
struct PlcCounter {
	int16_t acc, pre;
	bool xx, un, ov, dn, cd, cu;
};
struct PlcControl {
	int16_t pos, len;
	bool fd, in, ul, er, em, dn, eu, en;
};
PlcTimer tFile[FILE_SIZE(preTArray)];
PlcCounter cFile[FILE_SIZE(preCArray)];
PlcControl rFile[FILE_SIZE(lenRArray)];
int16_t aiFile[FILE_SIZE(analogInPins)];
int16_t aoFile[FILE_SIZE(analogOutPins)];
int16_t sFile[8];                  // S:1..7 year, month, day of week, day, hour, minute, second
Servo servos[FILE_SIZE(servoOut)];

// Rising (up) and falling (down) edges of the T, C and R bits since the last scan.
struct PlcEdges {
	int16_t pre, up, down;
};
PlcEdges tEdges[FILE_SIZE(tFile)], cEdges[FILE_SIZE(cFile)], rEdges[FILE_SIZE(rFile)];

// JMP and LBL state, and the subroutines running now (a JSR does not call those again).
bool inJump = false;
bool labelEnabled = false;
bool labelEnabledInt1, labelEnabledInt2, labelEnabledInt3, labelEnabledInt4, labelEnabledInt5, labelEnabledInt6,
	labelEnabledInt7, labelEnabledInt8, labelEnabledInt9, labelEnabledInt10, labelEnabledInt11, labelEnabledInt12;
int16_t jumpCode = -1;
bool routines[17];

// The bit files by number: 0 I, 1 O, 2 B, 3 T, 4 C, 5 R, 6 N, 7 D; 9..14 the rising and falling
// edges of I, O and B; 18..23 those of T, C and R.
int16_t *bitWordFile(uint8_t file, int w) {
	switch (file) {
		case 0: return &iFile[w];
		case 1: return &oFile[w];
		case 2: return &bFile[w];
		case 6: return &nFile[w];
		case 9: return &iUpFile[w];
		case 10: return &oUpFile[w];
		case 11: return &bUpFile[w];
		case 12: return &iDownFile[w];
		case 13: return &oDownFile[w];
		case 14: return &bDownFile[w];
		case 18: return &tEdges[w].up;
		case 19: return &cEdges[w].up;
		case 20: return &rEdges[w].up;
		case 21: return &tEdges[w].down;
		case 22: return &cEdges[w].down;
		case 23: return &rEdges[w].down;
	}
	return NULL;
}

bool *memberBit(uint8_t file, int w, int bit) {
	if (file == 3 && bit >= 2 && bit <= 5) {
		bool *bits[] = {&tFile[w].bs, &tFile[w].dn, &tFile[w].tt, &tFile[w].en};
		return bits[bit - 2];
	}
	if (file == 4 && bit >= 2 && bit <= 7) {
		bool *bits[] = {&cFile[w].xx, &cFile[w].un, &cFile[w].ov, &cFile[w].dn, &cFile[w].cd, &cFile[w].cu};
		return bits[bit - 2];
	}
	if (file == 5 && bit >= 2 && bit <= 9) {
		bool *bits[] = {&rFile[w].fd, &rFile[w].in, &rFile[w].ul, &rFile[w].er, &rFile[w].em,
			&rFile[w].dn, &rFile[w].eu, &rFile[w].en};
		return bits[bit - 2];
	}
	return NULL;
}

bool getBitWord(uint8_t file, int w, int bit) {
	if (file == 7)
		return (dFile[w] >> bit) & 1;
	int16_t *bits = bitWordFile(file, w);
	if (bits != NULL)
		return (*bits >> bit) & 1;
	bool *member = memberBit(file, w, bit);
	return member != NULL && *member;
}

void setBitWord(uint8_t file, int w, int bit, bool value) {
	if (file == 7) {
		if (value) dFile[w] |= (int32_t)1 << bit;
		else dFile[w] &= ~((int32_t)1 << bit);
		return;
	}
	int16_t *bits = bitWordFile(file, w);
	if (bits != NULL) {
		if (value) *bits |= 1 << bit;
		else *bits &= ~(1 << bit);
		return;
	}
	bool *member = memberBit(file, w, bit);
	if (member != NULL)
		*member = value;
}

// Reads the inputs of word 0 (firstWord) or word 1; with masked set, only the bits set in mask.
void updateInput(bool firstWord, bool masked, int16_t mask) {
	int w = firstWord ? 0 : 1;
	for (int bit = 0; bit < 16; bit++) {
		unsigned n = w * 16 + bit;
		if (n >= FILE_SIZE(inputPins) || (masked && !((mask >> bit) & 1)))
			continue;
		if (n < FILE_SIZE(analogInPins) && analogInPins[n])
			aiFile[n] = analogRead(inputPins[n]);
		else
			setBitWord(0, w, bit, digitalRead(inputPins[n]) == HIGH);
	}
}

// Writes the outputs of word 0 (firstWord) or word 1; with masked set, only the bits set in mask.
void updateOutput(bool firstWord, bool masked, int16_t mask) {
	int w = firstWord ? 0 : 1;
	for (int bit = 0; bit < 16; bit++) {
		unsigned n = w * 16 + bit;
		if (n >= FILE_SIZE(outputPins) || (masked && !((mask >> bit) & 1)))
			continue;
		if (n < FILE_SIZE(servoOut) && servoOut[n])
			servos[n].write(aoFile[n]);
		else if (n < FILE_SIZE(analogOutPins) && analogOutPins[n])
			analogWrite(outputPins[n], aoFile[n]);
		else
			digitalWrite(outputPins[n], getBitWord(1, w, bit) ? HIGH : LOW);
	}
}

void findEdges(int16_t *now, int16_t *pre, int16_t *up, int16_t *down, unsigned words) {
	for (unsigned w = 0; w < words; w++) {
		up[w] = now[w] & ~pre[w];
		down[w] = ~now[w] & pre[w];
		pre[w] = now[w];
	}
}

void findMemberEdges(uint8_t file, PlcEdges *edges, unsigned count) {
	for (unsigned w = 0; w < count; w++) {
		int16_t now = 0;
		for (int bit = 2; bit < 10; bit++)
			if (getBitWord(file, w, bit))
				now |= 1 << bit;
		findEdges(&now, &edges[w].pre, &edges[w].up, &edges[w].down, 1);
	}
}

// The start of a scan: inputs, then the edges of the bits since the last scan.
void readInputs() {
	for (unsigned w = 0; w < FILE_SIZE(iFile); w++)
		updateInput(w == 0, false, 0);
	findEdges(iFile, iPreFile, iUpFile, iDownFile, FILE_SIZE(iFile));
	findEdges(oFile, oPreFile, oUpFile, oDownFile, FILE_SIZE(oFile));
	findEdges(bFile, bPreFile, bUpFile, bDownFile, FILE_SIZE(bFile));
	findMemberEdges(3, tEdges, FILE_SIZE(tFile));
	findMemberEdges(4, cEdges, FILE_SIZE(cFile));
	findMemberEdges(5, rEdges, FILE_SIZE(rFile));
}

void writeOutputs() {
	for (unsigned w = 0; w < FILE_SIZE(oFile); w++)
		updateOutput(w == 0, false, 0);
}

// REF: inputs and outputs at once, in the middle of a scan.
void updateRegisters() {
	for (unsigned w = 0; w < FILE_SIZE(iFile); w++)
		updateInput(w == 0, false, 0);
	writeOutputs();
}

void plcBegin() {
	for (unsigned n = 0; n < FILE_SIZE(inputPins); n++)
		pinMode(inputPins[n], INPUT);
	for (unsigned n = 0; n < FILE_SIZE(outputPins); n++) {
		if (n < FILE_SIZE(servoOut) && servoOut[n])
			servos[n].attach(outputPins[n]);
		else
			pinMode(outputPins[n], OUTPUT);
	}
	for (unsigned n = 0; n < FILE_SIZE(tFile); n++) {
		tFile[n].pre = preTArray[n];
		tFile[n].bs = bsTArray[n];
	}
	for (unsigned n = 0; n < FILE_SIZE(cFile); n++)
		cFile[n].pre = preCArray[n];
	for (unsigned n = 0; n < FILE_SIZE(rFile); n++)
		rFile[n].len = lenRArray[n];
}

/* ---- clock, HMI and network ---- */
//rtc-tag

//hmi-tag

#define LEDPIN 2
WiFiServer server(23);
WiFiClient clientTemp;
bool clientConnected = false;
bool inCount;
int8_t waitReadCounter;

// The Wi-Fi network the HMI link joins (ssid and password). Without the network link the
// generator writes none, and the empty defaults keep the board off the network.
struct PlcWifiDefault { const char* ssid = ""; const char* password = ""; };
struct PlcWifi : PlcWifiDefault {
//lan-tag

} plcWifi;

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
int readMyByteUntil(int delimi, WiFiClient &serTemp1);
void cleanClientData(WiFiServer &serTemp1);

void setup() {
	plcBegin();
//rtc1-tag

//lan-rtc1-tag

//lan1-tag

	startNetwork();
//hmi2-tag

//interrupt-tag

}

void loop() {
//rtc3-tag

	readInputs();
	mainRoutine();
	writeOutputs();
//hmi3-tag

}

// With no network name given, the board stays off the network.
void startNetwork() {
	if (plcWifi.ssid[0] == 0)
		return;
	pinMode(LEDPIN, OUTPUT);
	WiFi.mode(WIFI_STA);
	WiFi.begin(plcWifi.ssid, plcWifi.password);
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
	routines[1] = true;
//routine1-tag

	routines[1] = false;
}

void routine2() {
	routines[2] = true;
//routine2-tag

	routines[2] = false;
}

void routine3() {
	routines[3] = true;
//routine3-tag

	routines[3] = false;
}

void routine4() {
	routines[4] = true;
//routine4-tag

	routines[4] = false;
}

void routine5() {
	routines[5] = true;
//routine5-tag

	routines[5] = false;
}

void routine6() {
	routines[6] = true;
//routine6-tag

	routines[6] = false;
}

void routine7() {
	routines[7] = true;
//routine7-tag

	routines[7] = false;
}

void routine8() {
	routines[8] = true;
//routine8-tag

	routines[8] = false;
}

void routine9() {
	routines[9] = true;
//routine9-tag

	routines[9] = false;
}

void routine10() {
	routines[10] = true;
//routine10-tag

	routines[10] = false;
}

void routine11() {
	routines[11] = true;
//routine11-tag

	routines[11] = false;
}

void routine12() {
	routines[12] = true;
//routine12-tag

	routines[12] = false;
}

void routine13() {
	routines[13] = true;
//routine13-tag

	routines[13] = false;
}

void routine14() {
	routines[14] = true;
//routine14-tag

	routines[14] = false;
}

void routine15() {
	routines[15] = true;
//routine15-tag

	routines[15] = false;
}

void routine16() {
	routines[16] = true;
//routine16-tag

	routines[16] = false;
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
