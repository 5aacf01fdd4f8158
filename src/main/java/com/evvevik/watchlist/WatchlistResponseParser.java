package com.evvevik.watchlist;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler of the watchlist service's answers: parse returns what the subclass put in
 * result, and getCount the RES code it read.
 */
public abstract class WatchlistResponseParser extends DefaultHandler {

	/** The code of the element whose text is being read; 0 for none. */
	protected int currentTag = 0;
	/** The RES value of the answer (0 means done); null until read. */
	protected Integer resultCode = null;
	/** What the subclass built from the answer. */
	protected Object result = null;

	public final Object parse(InputSource source) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The subclasses match elements by local name, which only a namespace-aware parser
			// reports.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(this);
			reader.parse(source);
		}
		catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return result;
	}

	public final Integer getCount() {
		return resultCode;
	}
}
