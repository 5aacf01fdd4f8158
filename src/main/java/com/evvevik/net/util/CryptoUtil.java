/*
 * Encodes only and uses no key, so Base64.decode with the same flags gives the bytes back.
 */
package com.evvevik.net.util;

import android.util.Base64;

/**
 * Encodes the session value of the BMP quote request for the URL.
 */
public final class CryptoUtil {

	private CryptoUtil() {
	}

	/** The bytes as URL-safe Base64 without padding or line breaks. */
	public static String encrypt(byte[] data) {
		// Without padding, one input byte gives 2 characters instead of 4; URL_SAFE writes - and _
		// in place of + and /.
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
