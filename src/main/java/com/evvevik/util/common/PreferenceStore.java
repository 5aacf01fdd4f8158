/*
 * Static wrappers around Context.getSharedPreferences in MODE_PRIVATE. Each call looks the file up
 * by name and reads or writes one key, so callers hold no SharedPreferences object.
 */
package com.evvevik.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to one SharedPreferences file: (context, file name, key, default).
 */
public final class PreferenceStore {

	private PreferenceStore() {
	}

	private static SharedPreferences prefs(Context context, String file) {
		// Android caches SharedPreferences per file name, so repeated lookups reuse one instance.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String file, String key, int defaultValue) {
		return prefs(context, file).getInt(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
		return prefs(context, file).getBoolean(key, defaultValue);
	}

	public static String getString(Context context, String file, String key, String defaultValue) {
		// The default is returned only when the key is absent from the file.
		return prefs(context, file).getString(key, defaultValue);
	}

	public static void putInt(Context context, String file, String key, int value) {
		// commit writes synchronously and blocks the calling thread until the file is written, so
		// a get that follows sees the new value.
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void putString(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}
}
