/*
 * Wraps Android's Base64 with NO_WRAP, so the result has no trailing newline; the bytes abc give
 * YWJj.
 */
package com.evvevik.bs.freeapp.util;

import android.util.Base64;

/**
 * Base64 text of a byte array (no line breaks), as the server list request sends the login id.
 */
public final class ByteEncoder {

	private ByteEncoder() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
