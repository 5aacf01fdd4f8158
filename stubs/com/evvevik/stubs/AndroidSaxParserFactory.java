// Stands in for Android's platform SAX parser, which reports local names: the JDK's default one
// leaves localName empty unless it is namespace-aware. Set with -Djavax.xml.parsers.SAXParserFactory.
package com.evvevik.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory platform = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		platform.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Only validation is copied across: setNamespaceAware on this factory is ignored, unlike
		// the JDK factory, which honours it.
		platform.setValidating(isValidating());
		return platform.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		platform.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return platform.getFeature(name);
	}
}
