/*
 * Two static regex checks on a code string, each of them false for null.
 */
package com.evvevik.net.util;

/**
 * Stock code rules of the quote requests.
 */
public final class CodeValidator {

	private CodeValidator() {
	}

	/** A Shanghai A or B share: six digits starting with 6 or 9. */
	public static boolean isShanghai(String code) {
		// matches needs the whole string to fit: "600000" passes, while "000001" and "6000001"
		// fail.
		return code != null && code.matches("[69][0-9]{5}");
	}

	/** Digits only (at least one): a code the A-share quote bar can look up. */
	public static boolean isNumeric(String code) {
		// "" fails because + needs at least one digit, and "00005.HK" fails on the dot.
		return code != null && code.matches("[0-9]+");
	}
}
