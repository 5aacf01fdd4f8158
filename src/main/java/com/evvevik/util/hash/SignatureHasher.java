/*
 * Hashes a string to a 32-character lowercase hex MD5 digest. The text is encoded as UTF-8 first,
 * so non-ASCII input gives the same hash on every device.
 */
package com.evvevik.util.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The key that signs a chart request: the MD5 digest of the text, in lowercase hex.
 */
public final class SignatureHasher {

	private SignatureHasher() {
	}

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte such as -1 print as "ff" rather than
				// sign-extended.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
