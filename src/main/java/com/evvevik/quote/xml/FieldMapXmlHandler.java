/*
 * Parses an XML search response into a map from integer symbols to descriptions, plus the search
 * key and total count. The constructor creates the map and buffers before calling parse, because
 * the text and end-tag callbacks below write into them.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class FieldMapXmlHandler extends XmlResponseHandler {

	/**
	 * These collect the symbol and description text across split character chunks until the
	 * enclosing quote element closes.
	 */
	private StringBuffer keyBuffer = null;
	private StringBuffer valueBuffer = null;
	private String lastText = null;
	/**
	 * Stays -1 if no total is read or its text is not an integer.
	 */
	private int lastNumber = -1;
	private TreeMap<Integer, String> entries = null;

	public FieldMapXmlHandler(InputSource source) {
		super(source);
		entries = new TreeMap<Integer, String>();
		keyBuffer = new StringBuffer();
		valueBuffer = new StringBuffer();
		parse();
	}

	@Override
	protected final void onFinished() {
		// After this the buffers are null, so text callbacks must not come later.
		keyBuffer.setLength(0);
		keyBuffer = null;
		valueBuffer.setLength(0);
		valueBuffer = null;
	}

	@Override
	public final void onResult() {
		ResponseListenerRegistry.getInstance().checkStockSearchListeners();
	}

	@Override
	protected final void readAttributes(Attributes attributes) throws SAXException {
	}

	/** Reset keyBuffer and valueBuffer in onEndTag() */
	@Override
	protected final void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		String s = new String(ch, start, length);
		switch (currentTag) {
		case SYMBOL:
			keyBuffer.append(s);
			break;
		case DESP:
			// Re-decodes the chunk's default-charset bytes as UTF-8.
			String desp = new String(s.getBytes(), "UTF-8");
			valueBuffer.append(desp);
			break;
		case SEARCH_KEY:
		case TOTAL_STOCK:
			text.append(s);
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {
		switch (currentTag) {
		case SEARCH_KEY:
			lastText = text.toString();
			break;
		case TOTAL_STOCK:
			try {
				lastNumber = Integer.valueOf(text.toString());
			} catch (Exception e) {
			}
			break;
		case QUOTE:
			try {
				// A non-numeric symbol makes valueOf throw, so that quote is skipped; a repeated
				// symbol replaces the earlier description.
				entries.put(Integer.valueOf(keyBuffer.toString()), valueBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace(); // convert to int failed
			}
			// Cleared on success or failure so one quote's text never joins the next.
			keyBuffer.setLength(0);
			valueBuffer.setLength(0);
			break;
		default:
			break;
		}
	}

	@Override
	public final void applyStatus(Byte errorCode) {
	}

	public final TreeMap<Integer, String> getEntries() {
		return entries;
	}

	public final String getSearchKey() {
		return lastText;
	}

	public final int getTotal() {
		return lastNumber;
	}

}
