/*
 * Turns a one-byte language number into a short code string. An unknown byte falls back to the
 * code for byte 2, so getLanguage(9) returns "tc".
 */
package com.evvevik.marketdata.language;

import java.util.HashMap;

public final class LanguageCode {
    private static HashMap<Byte, String> languages;

    public static String getLanguage(byte b){
        return (languages.containsKey(Byte.valueOf(b)))?languages.get(Byte.valueOf(b)):"tc";
    }
    static {
        languages = new HashMap<Byte, String>();
        languages.put(Byte.valueOf((byte)1), "en");
        languages.put(Byte.valueOf((byte)2), "tc");
        languages.put(Byte.valueOf((byte)3), "sc");
        languages.put(Byte.valueOf((byte)4), "jp");
    }
}
