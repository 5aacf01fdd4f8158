/*
 * Runs a SAX parse of the stored InputSource with this object as content handler, and passes on to
 * subclass hooks only the elements whose local names appear in QuoteField.tagFields: their
 * attributes on start, their character data while the tag is current, and onEndTag on close. The
 * shared text buffer is emptied and currentTag reset at every end tag, so subclasses must read
 * both within one element. Subclasses call parse(). onFinished runs after endDocument on success,
 * or from parse's catch blocks with failed set.
 */
package com.evvevik.net.request;

import android.util.Log;

import com.evvevik.net.model.QuoteField;
import com.evvevik.net.util.SafeEntityResolver;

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
 * 
 * An abstract implementation of the {@code DefaultHandler} that passes the
 * elements whose local names are known quote fields on to its subclasses. A
 * failed parse still ends in {@link #onFinished()}.
 *
 */
public abstract class XmlResponseHandler extends DefaultHandler {

	private InputSource source = null;

	protected QuoteField currentTag = QuoteField.NULL;
	protected StringBuffer text = null;
	protected boolean collecting = false;
	protected boolean failed = false;

	public XmlResponseHandler(InputSource source) {
		this.source = source;
		text = new StringBuffer();
	}

	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A local name missing from tagFields gives null, and that null also stops readText for
		// the character data that follows.
		currentTag = QuoteField.tagFields.get(localName);
		if (currentTag != null) {
			try {
				readAttributes(attributes);
			}
			catch (Exception e) {
				// The error is printed and swallowed, so a hook failing on one element does not
				// stop the rest of the parse.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (currentTag != null) {
			try {
				readText(ch, start, length);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The end tag is looked up again instead of reusing currentTag, since a nested start tag
		// may have overwritten it.
		currentTag = QuoteField.tagFields.get(localName);
		if (currentTag != null) {
			try {
				onEndTag();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Log.w("XML PARSE WARNING", "UNUSED TAG: " + localName);
		}
		currentTag = QuoteField.NULL;
		text.setLength(0);
	}

	public void endDocument() throws SAXException {
		text = null;
		onFinished();
	}

	protected final void parse() {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(new SafeEntityResolver());
			xr.setContentHandler(this);
			xr.parse(source);
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			// failed lets onFinished tell a broken parse from a complete one. An error in
			// mid-document skips endDocument, so this is then the only onFinished call.
			failed = true;
			onFinished();
		}
		catch (SAXException e) {
			e.printStackTrace();
			failed = true;
			onFinished();
		}
		catch (IOException e) {
			e.printStackTrace();
			failed = true;
			onFinished();
		}
	}

	protected abstract void onFinished();

	public abstract void applyStatus(Byte statusFlag);

	protected abstract void readAttributes(Attributes attributes) throws SAXException;

	protected abstract void readText(char[] ch, int start, int length) throws UnsupportedEncodingException;

	public abstract void onResult();

	protected abstract void onEndTag() throws SAXException;

}
