/*
 * Pairs decrypt and encrypt under one fixed key. Each call builds its own Cipher, because a Cipher
 * holds state and must not be shared between threads.
 */
package com.evvevik.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The quote login's token cipher: AES (ECB, PKCS5 padding) under the app's key, as Base64 text.
 */
public final class AesDecryptor {

	/**
	 * SecretKeySpec uses these UTF-8 bytes as they are, so the literal's byte length sets the AES
	 * key size.
	 */
	private static final byte[] KEY = "EvveVikQuoteSSO1".getBytes(StandardCharsets.UTF_8);

	private AesDecryptor() {
	}

	public static String decrypt(String token) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(Base64.decode(token, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Bad Base64, a wrong length or bad padding all come out as this one exception, with
			// the cause kept.
			throw new IllegalArgumentException("token does not decrypt", e);
		}
	}

	/** The server side of the token, for the quote login server. */
	public static String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// The basic encoder of java.util writes no line breaks, and the Android decoder in
			// decrypt also accepts its output.
			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
