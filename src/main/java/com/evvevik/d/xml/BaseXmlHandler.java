/*
 * Base for SAX readers. parse runs a fresh namespace-aware parser with this object as its content
 * handler, the subclass fills result from its callbacks, and parse returns result once the
 * document ends. The URL form wraps the same path in an HTTP GET with a status check.
 */
package com.evvevik.d.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler of the data feeds: parse reads the whole source and returns what the subclass put
 * in result.
 */
public abstract class BaseXmlHandler extends DefaultHandler {

	/** What the subclass built from the document. */
	protected Object result = null;
	/** The code of the element whose text is being read. */
	protected int currentTag = 0;
	/** Which element's text characters() reads. */
	protected int state = 0;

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
			// Wrapped so that callers handle only IOException and SAXException.
			throw new SAXException(e);
		}
		// result is not reset before parsing, so a reused handler returns its previous value
		// unless its callbacks replace it.
		return result;
	}

	/**
	 * GETs url and parses the body. Throws on a network or XML error and on a status outside 2xx.
	 */
	public final Object parse(String url) throws IOException, SAXException {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		try {
			// The first getResponseCode call sends the request, and HttpURLConnection keeps the
			// code, so the later calls reuse it.
			if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			return parse(new InputSource(conn.getInputStream()));
		}
		finally {
			// Runs after parse has read the whole body, or after the status check has thrown.
			conn.disconnect();
		}
	}
}
