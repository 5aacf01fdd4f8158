package com.evvevik.core.protocol;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.xml.XmlTag;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Superclass for XML parsers.
 *
 */
public abstract class XmlResponseHandler extends DefaultHandler
{
	/** The XML input source used for parsing */
	private final InputSource inputSource;
	
	/** The currently active XML tag */
	protected XmlTag currentTag = XmlTag.NULL;
	
	/** XML input text is stored here during parsing */
	protected StringBuffer textBuffer = null;
	
	/**
	 * Constructor.
	 * 
	 * @param inputSource
	 *            source XML data used for parsing
	 */
	public XmlResponseHandler(final InputSource inputSource)
	{
		this.inputSource = inputSource;
		this.textBuffer = new StringBuffer();
	}
	
	/**
	 * Executes the parse operation (may be called on a thread).
	 */
	protected final void runParse()
	{
		// A new factory and parser are made on every call, so parses on different threads share no
		// parser state.
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			final SAXParser parser = factory.newSAXParser();
			final XMLReader xmlReader = parser.getXMLReader();
			// do not resolve external entities
			try {
				// With external entities off, the parser does not fetch referenced files or URLs.
				// A parser that rejects a feature keeps its defaults and parsing still proceeds.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (final SAXException e) {
				// feature not supported by this parser
			}
			xmlReader.setContentHandler(this);
			// Configuration, parse and I/O failures end the parse silently. Fields filled before
			// the failure keep their values, and handleResult is never called from here.
			xmlReader.parse(inputSource);
		} catch (final ParserConfigurationException e) {
			
		} catch (final SAXException e) {
			
		} catch (final IOException e) {
			
		}
	}
	
	/**
	 * Performs necessary processing on the parsed result.
	 */
	public abstract void handleResult() throws LibraryNotLoadedException;
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException
	{
		// callback not implemented
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
	{
		// called upon encountering a start tag
		// update current tag
		this.currentTag = XmlTag.tagsByName.get(localName);
		
		// check that an XmlTag with the indicated name exists
		if (this.currentTag != null) {
			// Exceptions from the subclass callback are printed and parsing continues with the
			// next event. Unknown element names leave currentTag null and skip the callback.
			try {
				this.onStartTag();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length)
	{
		// currentTag is null only after an unknown tag. After any end tag it is XmlTag.NULL, so
		// text between elements still reaches appendText.
		if (this.currentTag != null) {
			try {
				this.appendText(ch, start, length);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		// called upon encountering an end tag
		// update current tag
		this.currentTag = XmlTag.tagsByName.get(localName);
		
		// check that an XmlTag with the indicated name exists
		if (this.currentTag != null) {
			try {
				this.onEndTag();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		// reset values
		this.currentTag = XmlTag.NULL;
		// Cleared after every end tag, known or not, so each element's text starts from an empty
		// buffer.
		textBuffer.setLength(0);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException
	{
		// Released at document end, so an instance serves one parse only. A later endElement would
		// throw NullPointerException at setLength.
		this.textBuffer = null;
	}
	
	/**
	 * Callback to be executed upon encountering a start tag.
	 * 
	 * In order for this callback to process parsed data, a start tag must be
	 * found, followed by characters, followed by an end tag.
	 */
	protected abstract void onStartTag() throws SAXException;
	
	/**
	 * Callback to be executed while appending characters from supplied update
	 * values.
	 * 
	 * In order for this callback to process parsed data, a start tag must be
	 * found, followed by characters, followed by an end tag.
	 * 
	 * @param ch
	 *            array of characters to be appended
	 * @param start
	 *            index to start appending from in supplied array
	 * @param length
	 *            how many characters to append
	 */
	protected abstract void appendText(final char[] ch, final int start, final int length) throws UnsupportedEncodingException;
	
	/**
	 * Callback to be executed upon encountering an end tag.
	 * 
	 * In order for this callback to process parsed data, a start tag must be
	 * found, followed by characters, followed by an end tag.
	 */
	protected abstract void onEndTag() throws SAXException;
}
