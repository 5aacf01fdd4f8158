/*
 * Turns the Base64 text from AesDecryptor.encrypt back into bytes, then writes them in the
 * URL-safe alphabet without padding or line breaks.
 */
package com.evvevik.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The ticket request's encoded password field: AES under the token key, as URL-safe Base64.
 */
public final class StringEncoder {

	private StringEncoder() {
	}

	public static String encode(String text) {
		String aes = AesDecryptor.encrypt(text);
		// One 16-byte cipher block is 24 characters ending in == from encrypt, and 22 characters
		// here.
		return Base64.encodeToString(Base64.decode(aes, Base64.DEFAULT), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
