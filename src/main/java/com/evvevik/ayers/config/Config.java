/*
 * Static, mutable settings for connection, language, cipher key, timeout and debugging;
 * MessageParser and SendTask read cryptKey each time they use it.
 */
package com.evvevik.ayers.config;

public final class Config {
	
	public static String host = "";
	public static int port = 10410;
	public static String language = "big5";
	
	public static byte[] cryptKey = "CRYPT_KEY_PLACEHOLDER".getBytes();
	public static String networkType = "INTERNET";
	public static int timeoutMillis = 60000;
	public static boolean debugEnabled = false;
}
