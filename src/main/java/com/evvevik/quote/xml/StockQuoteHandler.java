/*
 * Parses an XML quote response through SAX-style callbacks and collects one SystemMessage per
 * QUOTE element, storing quote fields in its order-style setters. Text for the listed tags is
 * appended to the inherited text buffer in readText and converted in onEndTag. The lastUpdated and
 * realtime values come from their own tags rather than from a quote. Completion is reported by
 * having the registry check top-rank listeners.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.SystemMessage;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public
final class StockQuoteHandler extends XmlResponseHandler {


	/** The quotes. */
	private ArrayList<SystemMessage> quotes;

	/** The current quote. */
	private SystemMessage currentQuote;

	/** The last updated time. */
	private String lastUpdated = null;

	/** The realtime flag. */
	private	boolean realtime = false;

	/**
	 * Instantiates a new stock quote handler.
	 */
	public StockQuoteHandler(InputSource inputsource) {
		super(inputsource);

		quotes = new ArrayList<SystemMessage>();

		// The quotes list is created before parse() is called so that QUOTE end tags have a list
		// to add to.
		parse();
	}

	@Override
	protected final void onFinished() {

	}

	@Override
	public final void onResult() {
		ResponseListenerRegistry.getInstance().checkTopRankListeners();
	}

	@Override
	protected final void readAttributes(Attributes attributes) throws SAXException {

		switch (currentTag) {
			case QUOTE:
				// Field tags must appear inside a QUOTE, because their end-tag handling writes to
				// this message.
				currentQuote = new SystemMessage();
				break;
		}
	}

	@Override
	protected final void readText(char[] ac, int i, int j) throws UnsupportedEncodingException {
		// The third argument is a length, not an end index; SAX may split one element's text into
		// several chunks, which is why the text is appended.
		String temp = new String(ac, i, j);

		switch (currentTag) {
			case LAST_UPD:
			case SYMBOL:
			case BID:
			case ASK:
			case ID:
			case LAST:
			case CHANGE:
			case PCT_CHANGE:
			case VOLUME:
			case REALTIME:

			// REALTIME falls through to this append despite the blank line.
			case TURNOVER:
				text.append(temp);
				break;
			case DESP:
			    // Description text is already decoded by the parser and is appended as is.
			    text.append(temp);
				break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {

		switch (currentTag) {
			case LAST_UPD:
				lastUpdated = text.toString();
				break;
			case SYMBOL:
				currentQuote.setOrderId(text.toString());
				break;
			case DESP:
				currentQuote.setClientRef(text.toString());
				break;
			case ID:
				// For example, text "12" gives 12, while non-numeric text makes valueOf throw
				// NumberFormatException.
				currentQuote.setOrderSide(Integer.valueOf(text.toString()).intValue());
				break;
			case CHANGE:
				currentQuote.setStopPrice(Float.valueOf(text.toString()));
				break;
			case LAST:
				currentQuote.setPrice(Float.valueOf(text.toString()).floatValue());
				break;
			case BID:
				currentQuote.setQuantity(Float.valueOf(text.toString()).floatValue());
				break;
			case ASK:
				currentQuote.setLimitPrice(Float.valueOf(text.toString()));
				break;
			case PCT_CHANGE:
				currentQuote.setFilledQuantity(Float.valueOf(text.toString()));
				break;
			case VOLUME:
				currentQuote.setSubmitTime(Long.valueOf(text.toString()).longValue());
				break;
			case QUOTE:
				// Quotes are added when QUOTE closes, so the list keeps document order.
				quotes.add(currentQuote);
				break;
			case REALTIME:
				// Only the exact text "1" sets the flag; "true" or " 1" leave it false.
				realtime = text.toString().equals("1");
				break;
			case TURNOVER:
				currentQuote.setExpireTime(Long.valueOf(text.toString()).longValue());
				break;
		}
	}

	@Override
	public final void applyStatus(Byte aByte) {
	}
}
