package com.evvevik.ayers.config;

public final class Config {
	
	public static String host = "";
	public static int retryCount = 0;
	
	public static byte[] cryptKey = "CRYPT_KEY_PLACEHOLDER".getBytes();
	public static String networkType = "INTERNET";
	public static int timeoutMillis = 60000;
	public static boolean debugEnabled = false;
}
