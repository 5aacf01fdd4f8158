/*
 * Turns a streaming message code into a display label through one switch, with no state.
 */
package com.evvevik.stream;

/**
 * Readable names of the streaming message codes, for the responses' toString.
 */
public final class ResponseNames {

	private ResponseNames() {
	}

	/**
	 * Most codes come in pairs, a code and the next one for its full "(ALL)" form, e.g. 23 and 24,
	 * 35 and 36.
	 */
	public static String getResponseName(short code) {
		switch (code) {
			case 23: return "QUOTE";
			case 24: return "QUOTE (ALL)";
			case 26: return "BUY BROKER QUEUE";
			case 27: return "BUY BROKER QUEUE (ALL)";
			case 29: return "SELL BROKER QUEUE";
			case 30: return "SELL BROKER QUEUE (ALL)";
			case 33: return "TRANSACTION LOG";
			case 35: return "BID QUEUE";
			case 36: return "BID QUEUE (ALL)";
			case 38: return "ASK QUEUE";
			case 39: return "ASK QUEUE (ALL)";
			case 41: return "FREE TEXT";
			case 42: return "FREE TEXT (ALL)";
			case 43: return "TRANSACTION LOG (LIVE)";
			case 45: return "PREVIOUS CLOSE";
			case 47: return "STOCK RATIOS";
			case 101: return "REFERENCE DATA";
			case 103: return "TRADING INFO";
			case 991: return "CONTROL";
			case 999: return "SERVER TIME";
			case 1000: return "DATA RESET";
			case 26964: return "STOCK RATIOS (ALL)";
			// An unlisted code, e.g. 25, gives "UNKNOWN (25)", so a new code still prints rather
			// than failing.
			default: return "UNKNOWN (" + code + ")";
		}
	}
}
