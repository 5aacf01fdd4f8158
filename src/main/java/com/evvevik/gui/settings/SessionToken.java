/*
 * Holds one static session token string, null until some code assigns it.
 */
package com.evvevik.gui.settings;

public final class SessionToken {

	public static String token = null;
	
}
