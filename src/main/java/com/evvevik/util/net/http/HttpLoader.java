/*
 * A single blocking GET that reads the whole body into memory, decodes it as UTF-8 and trims the
 * whitespace around it.
 */
package com.evvevik.util.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a URL with a GET request and returns the body as UTF-8 text.
 */
public final class HttpLoader {

	/**
	 * Declared as Object, but the value returned is always a String.
	 */
	public Object load(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// HttpURLConnection throws an IOException here for an error status such as 404, so the
			// body of such an answer is never read.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), "UTF-8").trim();
		} finally {
			// Runs even when reading fails, so the connection is released on every path.
			connection.disconnect();
		}
	}
}
