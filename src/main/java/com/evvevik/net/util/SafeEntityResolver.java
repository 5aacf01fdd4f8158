/*
 * Ignores publicId and systemId, so every entity request gets the same empty answer.
 */
package com.evvevik.net.util;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity to an empty document, so a response can't make the parser read
 * other files or hosts.
 */
public final class SafeEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// A new reader is made on each call, because a reader is used up once the parser has read
		// it.
		return new InputSource(new StringReader(""));
	}
}
