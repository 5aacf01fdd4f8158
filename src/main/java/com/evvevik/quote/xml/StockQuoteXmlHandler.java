/*
 * Parses the quota answer in its constructor and keeps the trimmed QUOTE_FREE_TODAY and
 * CURRENT_BALANCE values as strings. Status and result both hand this object to the reply
 * callbacks, which read those strings through the two getters.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The quote quota answer (100003): the day's free quotes and the quotes left, handed to the reply
 * callbacks.
 */
public final class StockQuoteXmlHandler extends XmlResponseHandler {

	/**
	 * Both start as "", so a missing tag leaves "" rather than null.
	 */
	private String freeToday = "";
	private String balance = "";

	public StockQuoteXmlHandler(InputSource source) {
		super(source);
		parse();
	}

	@Override
	protected void onFinished() {
	}

	@Override
	public void applyStatus(Byte statusFlag) {
		// The flag is ignored, so status and result go the same way.
		onResult();
	}

	@Override
	public void onResult() {
		ResponseListenerRegistry.getInstance().dispatchReply(this);
	}

	@Override
	protected void readAttributes(Attributes attributes) throws SAXException {
	}

	@Override
	protected void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		text.append(ch, start, length);
	}

	@Override
	protected void onEndTag() throws SAXException {
		switch (currentTag) {
		case QUOTE_FREE_TODAY:
			// Kept as text with no number parsing, so malformed values cannot throw here; a
			// repeated tag keeps its last value.
			freeToday = text.toString().trim();
			break;
		case CURRENT_BALANCE:
			balance = text.toString().trim();
			break;
		default:
			break;
		}
	}

	/** The day's quota of quotes. */
	public String getTurnoverText() {
		return freeToday;
	}

	/** The quotes left today. */
	public String getRatioPercent() {
		return balance;
	}
}
