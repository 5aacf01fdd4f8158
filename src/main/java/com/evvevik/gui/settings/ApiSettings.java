/*
 * Mutable static connection settings, namely credentials, API version, service address, path
 * prefix and language code, shared across the app.
 */
package com.evvevik.gui.settings;

public final class ApiSettings {
	
	public static String userName = "";
	public static String password = "";
	public static String apiVersion = "2";
	public static String baseUrl = "https://xml.quotes.example/mobile/1_0";
	public static String pathPrefix = "/BROKER";
	public static String language = "en";
	
}
