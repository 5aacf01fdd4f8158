/*
 * encrypt and decrypt both go through run, which pads the input and builds a new Cipher for each
 * call, so no cipher state is shared between calls. Provider and key failures come out as
 * IllegalStateException.
 */
package com.evvevik.util.crypto.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <h2>BlockCipher Class</h2>
 * <blockquote>
 * Encrypts and decrypts the messages of the trading server with Blowfish in
 * ECB mode without padding (8-byte blocks). The key is Config.cryptKey, a
 * byte array of any length Blowfish accepts (4 to 56 bytes).
 * <p>
 * The callers zero-pad their data to a multiple of 8 bytes; data of another
 * length is zero-padded here as well. A decrypted message keeps its trailing
 * zero bytes, which the caller cuts off after "&lt;/message&gt;".
 * </blockquote>
 */
public final class BlockCipher {

	private static final String TRANSFORMATION = "Blowfish/ECB/NoPadding";

	private static final int BLOCK_SIZE = 8;

	private BlockCipher() {
	}

	/**
	 * Encrypts the data with the key.
	 * 
	 * @param data
	 *            Plain bytes.
	 * @param key
	 *            Key bytes.
	 * @return Encrypted bytes, a multiple of 8 bytes long.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * Decrypts the data with the key.
	 * 
	 * @param data
	 *            Encrypted bytes.
	 * @param key
	 *            Key bytes.
	 * @return Plain bytes, with the sender's zero padding.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * A null data array throws NullPointerException at the length check.
	 */
	private static byte[] run(int mode, byte[] data, byte[] key) {
		byte[] input = data;
		if ((input.length % BLOCK_SIZE) != 0) {
			// E.g. 13 bytes become 16 (13 + 8 - 5). A length that is already a multiple of 8, 0
			// included, passes through with the caller's array, uncopied.
			input = new byte[data.length + BLOCK_SIZE - (data.length % BLOCK_SIZE)];
			System.arraycopy(data, 0, input, 0, data.length);
		}
		try {
			// A Cipher is not thread-safe and each send runs on its own thread.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// SecretKeySpec throws IllegalArgumentException, uncaught here, for a null or empty
			// key; a length Blowfish rejects raises InvalidKeyException, which ends in the
			// IllegalStateException below.
			cipher.init(mode, new SecretKeySpec(key, "Blowfish"));
			// Without padding, the output is exactly as long as the padded input.
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Blowfish is not available: " + e.getMessage(), e);
		}
	}
}
