/*
 * Maps a language setting from 0 to 3 to a short code, a byte id and a locale name. Each getter
 * falls back to the value stored for 0 when the key is missing.
 */
package com.evvevik.gui.settings;

import java.util.HashMap;

/**
 * This class maintain the static language code mapping
 */
public final class LanguageCodes {

	public static final HashMap<Short, String> languageCodes = new HashMap<Short, String>();
	/**
	 * Each id is the setting plus one, so setting 2 gives id 3.
	 */
	public static final HashMap<Short, Byte> languageIds = new HashMap<Short, Byte>();
	public static final HashMap<Short, String> languageLocales = new HashMap<Short, String>();

	static {
		languageCodes.put((short) 0, "en");
		languageCodes.put((short) 1, "tc");
		languageCodes.put((short) 2, "sc");
		languageCodes.put((short) 3, "jp");
		
		languageIds.put((short) 0, (byte) 1);
		languageIds.put((short) 1, (byte) 2);
		languageIds.put((short) 2, (byte) 3);
		languageIds.put((short) 3, (byte) 4);
		
		// Setting 3 shares the locale name of setting 0.
		languageLocales.put((short) 0, "eng");
		languageLocales.put((short) 1, "big5");
		languageLocales.put((short) 2, "gb");
		languageLocales.put((short) 3, "eng");
		
	}
	
	/**
	 * For example, (short) 7 has no key, so this returns the same code as setting 0.
	 */
	public static String getLanguageCode(short languageId) {
		return	languageCodes.containsKey(languageId) 
				? languageCodes.get(languageId) 
				: "en"
				;
	}
	
	public static Byte getLanguageId(short languageId) {
		return	languageIds.containsKey(languageId) 
				? languageIds.get(languageId) 
				: Byte.valueOf((byte) 1)
				;
	}
	
	public static String getLocale(short languageId) {
		return	languageLocales.containsKey(languageId) 
				? languageLocales.get(languageId) 
				: "eng"
				;
	}
	
}
