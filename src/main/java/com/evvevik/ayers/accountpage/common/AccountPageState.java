/*
 * Static holder: FLAG_ON and FLAG_OFF are two fixed boxed tags, and preferenceValue is one mutable
 * string shared by all callers that starts empty.
 */
package com.evvevik.ayers.accountpage.common;

/**
 * State shared by the portfolio tab: the tags that mark which market radio is on, and the
 * preference value read when the user switches or refreshes.
 */
public final class AccountPageState {
	public static final Integer FLAG_ON = Integer.valueOf(1);
	public static final Integer FLAG_OFF = Integer.valueOf(0);

	public static String preferenceValue = "";

	private AccountPageState() {
	}
}
