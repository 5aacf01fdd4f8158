/*
 * Parses the answer in the constructor with every callback empty: no text is kept, no state is
 * built, and applyStatus and onResult tell no listener, so parsing only consumes the input.
 */
package com.evvevik.quote.xml;

import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The answers to requests 100010 and 100011. No screen listens for them, so the answer is read and dropped.
 */
public final class ResponseHandler extends XmlResponseHandler {

	public ResponseHandler(InputSource source) {
		super(source);
		parse();
	}

	public ResponseHandler(InputSource source, String code) {
		this(source);
	}

	@Override
	protected void onFinished() {
	}

	@Override
	public void applyStatus(Byte statusFlag) {
	}

	@Override
	public void onResult() {
	}

	@Override
	protected void readAttributes(Attributes attributes) throws SAXException {
	}

	/**
	 * Character data is never appended to text, so no element value is ever available.
	 */
	@Override
	protected void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {
	}

	@Override
	protected void onEndTag() throws SAXException {
	}
}
