/*
 * The constructor does the encryption on the caller's thread, so run() only frames and writes,
 * which is the framing StreamReader reads back. A failed write is printed and reported through
 * ServerConnection.notifyConnectionLost().
 */
package com.evvevik.ayers.network;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.util.crypto.cipher.BlockCipher;

import java.io.OutputStream;

/**
 * <h2>SendTask Class</h2>
 * <blockquote>
 * SendTask class encrypts a payload and writes it, preceded by its 4-byte
 * little-endian length, to an output stream as a thread.
 * <p>
 * Writes are synchronized on the output stream, so several tasks can share
 * a single OutputStream.
 * </blockquote>
 */
public final class SendTask implements Runnable {

	private OutputStream output = null;

	private byte[] encryptedPayload =null;

	/**
	 * Create an outbound message.
	 * 
	 * @param dataOutputStream
	 *            Output stream.
	 * @param payload
	 *            Payload bytes.
	 */
	public SendTask(OutputStream dataOutputStream, byte[] payload) {
		this.output = dataOutputStream;
		
		// Encrypt the payload.
		byte[] key = Config.cryptKey;
		byte[] encryptedBytes = payload;
		
		// Pad the bytes if the length can not be divided by 8.
		if ((encryptedBytes.length % 8) != 0) {
			byte[] p = new byte[encryptedBytes.length + 8 - (encryptedBytes.length % 8)];
			System.arraycopy(encryptedBytes, 0, p, 0, encryptedBytes.length);
			encryptedBytes = p;
		}
		
		encryptedPayload = BlockCipher.encrypt(encryptedBytes,	key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Header and body are written under one lock, so another task's frame cannot land between
		// them.
		synchronized (output) {
			try {
				int length = encryptedPayload.length;
				byte[] header = new byte[4];
				// This is in LITTLE-ENDIAN byte order
				header[0] = (byte)(length);
				header[1] = (byte)(length >>> 8);
				header[2] = (byte)(length >>> 16);
				header[3] = (byte)(length >>> 24);
				output.write(header);		
				output.write(encryptedPayload);
				output.flush();
			} catch (Exception e) {
				e.printStackTrace();
				ServerConnection.getInstance().notifyConnectionLost();
			}
		}
	}
}
