package com.evvevik.h.parser;

import com.evvevik.watchlist.WatchlistResponseParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML Parser Class for reading the result code from Servers <br>
 * Response will return result code, if exists
 * Extends {@link WatchlistResponseParser} while details are implemented in
 * {@link #characters(char[], int, int)} 
 *
 */
public final class ResultParser extends WatchlistResponseParser {

	/**
	 * <b> XML Tags </b><br>
	 * <b><code>RES</code></b> - Result <br>
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Only RES is tracked. Every other element leaves currentTag at 0, so its text is ignored.
		if ("RES".equals(localName)) {
			currentTag = 1;
		}
	}

	/**
	 * Parsing Function
	 * 
	 */
	@Override
	public void characters(char ch[], int start, int length) {

		switch (currentTag) {
		case 1: //res
			// A RES that is not a number throws NumberFormatException. If several RES elements
			// appear, the last one wins.
			resultCode = Integer.valueOf(new String(ch, start, length).trim());
			break;
		}
	}

	/**
	 * Close of Flags
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cleared on every end tag, so text after </RES> is not read as the result.
		currentTag = 0;
	}
}
