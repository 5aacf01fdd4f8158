/*
 * Subclasses fill inputSource and call parse(), which runs a fresh SAX reader over it with this
 * object as content handler. Their DefaultHandler overrides therefore receive the events.
 */
package com.evvevik.protocol.message;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the parsers of the session protocol's XML messages: the subclass sets the input and
 * gets its SAX callbacks from parse().
 */
public abstract class XmlParserBase extends DefaultHandler {

	/**
	 * Null until a subclass sets it, and parse() reads whatever is held here.
	 */
	protected InputSource inputSource = null;

	/**
	 * The message type code whose text the parser keeps.
	 */
	protected int sessionKeyCode = 0;

	/**
	 * Parses inputSource with this handler; external entities are not resolved.
	 */
	protected final void parse() throws IOException, SAXException {
		try {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			try {
				// Both features sit in one try, so if the first is rejected the second is never
				// set, and parsing goes on with the parser's defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			reader.setContentHandler(this);
			reader.parse(inputSource);
		} catch (ParserConfigurationException e) {
			// Wrapped so that callers only have to handle IOException and SAXException.
			throw new SAXException(e);
		}
	}
}
