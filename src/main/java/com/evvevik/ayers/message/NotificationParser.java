/*
 * Parses server notifications using SAX. parse() first clears subclass state through resetState,
 * then builds a new XMLReader with this object as its content handler and streams the stored
 * InputSource through it. The DefaultHandler callbacks that subclasses override therefore receive
 * the events. The static table maps notification names to short codes, and readAttributes records
 * the message's type attribute for those callbacks. The elementHandlers and current fields are
 * left for subclasses to fill and use.
 */
package com.evvevik.ayers.message;

import com.evvevik.ayers.labels.Labeled;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class NotificationParser extends DefaultHandler {
	/**
	 * Shared static map from notification name to code, filled once in the static initializer and
	 * looked up by exact string key.
	 */
	public static final HashMap<String, Short> notificationTypes;

	static {
		notificationTypes = new HashMap<String, Short>();

		notificationTypes.put("order_notification",
				Short.valueOf((short) 1204));
		notificationTypes.put("trade_notification",
				Short.valueOf((short) 1205));
		notificationTypes.put("order_recovery",
			    Short.valueOf((short) 1206));
	}

	protected InputSource source = null;
	protected short messageCode = -1;
	protected String messageType;
	protected HashMap<String, Labeled> elementHandlers;
	protected Labeled current;

	public NotificationParser(InputSource source) {
		this.source = source;
	}

	protected final void parse() throws IOException, SAXException {
		// Resetting first means one parser object can run parse again without carrying values over
		// from an earlier document.
		resetState();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		XMLReader reader = null;
		try {
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		reader.setContentHandler(this);
		// Do not resolve external entities from the received document
		try {
			// A reader that recognises neither feature throws here, and the empty catch lets
			// parsing go on with the reader's defaults.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}

		try {
			// SAX errors raised while reading the document reach the caller of parse unchanged.
			reader.parse(source);
		} catch (SAXException exception) {
			throw exception;
		}
	}

	protected final void readAttributes(String uri, Attributes attributes)
			throws SAXException {
		// The attribute is looked up by namespace URI and local name, so messageType is null when
		// the element has no type attribute under that uri.
		messageType = attributes.getValue(uri, "type");
	}

	public abstract void resetState();
}
