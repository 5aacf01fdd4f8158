/*
 * Parses an XML quote response through SAX callbacks, building one QuoteDetail per CBBC element
 * into an internal list, plus paging counts and a last-update string. readAttributes starts a
 * record on a CBBC start tag, readText gathers character data for the recognised tags into the
 * inherited text buffer, and onEndTag converts that text onto the current record or the paging
 * fields. Parsing runs inside the constructor, so all of this is filled once construction returns.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.QuoteDetail;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class StockQuoteParser extends XmlResponseHandler {

	public StockQuoteParser(InputSource inputSource) {
		super(inputSource);
		// Field initializers have already run once super returns, so the quote list exists before
		// parse fires the callbacks.
		parse();
	}
	
	private String lastUpdate = null;
	
	@Override protected final void readAttributes(Attributes attributes)
			throws SAXException {
		switch (currentTag) {
		case CBBC:
			currentQuote = new QuoteDetail();
			break;
		default:
			break;
		}
	}

	@Override protected final void readText(char[] chars, int startIndex, int length)
			throws UnsupportedEncodingException {
		String inputString = new String(chars, startIndex, length);
		switch (currentTag) {
		case SYMBOL:
		case LAST_UPDATE:
		case LAST:
		case CALL_OR_PUT:
		case STRIKE:
		case CALL_LEVEL:
		case UNDERLYING_PRICE:
		case CBBC:
		case UNDERLYING_SYMBOL:
		case PAGE:
		case PAGE_SIZE:
		case TOTAL_RECORD:
			// Appended rather than assigned because one element's text may arrive over several
			// readText calls.
			text.append(inputString);
			break;
		case DESP:
		case UNDERLYING_DESP:
			// descriptions arrive already decoded by the parser
			text.append(inputString);
			break;
		default:
			break;
		}
	}

	@Override protected final void onEndTag() throws SAXException {
		switch (currentTag) {
		case CALL_OR_PUT:
			// True only when the text is exactly "C"; any other value, including lowercase "c",
			// gives false.
			currentQuote.setSuspended(
					"C".equals(text.toString()));
			break;
		case LAST:
			currentQuote.setHigh(
					Float.valueOf(text.toString()).floatValue());
			break;
		case STRIKE:
			currentQuote.setOpen(
					Float.valueOf(text.toString()).floatValue());
			break;
		case CALL_LEVEL:
			currentQuote.setLow(
					Float.valueOf(text.toString()).floatValue());
			break;
		case SYMBOL:
			currentQuote.setSymbol(text.toString());
			break;
		case DESP:
			currentQuote.setName(text.toString());
			break;
		case UNDERLYING_SYMBOL:
			currentQuote.setExchange(text.toString());
			break;
		case UNDERLYING_DESP:
			currentQuote.setSector(text.toString());
			break;
		case UNDERLYING_PRICE:
			currentQuote.setClose(
					Float.valueOf(text.toString()).floatValue());
			break;
		case LAST_UPDATE:
			lastUpdate = text.toString();
			break;
		case CBBC:
			// This is the object created at the CBBC start tag, so each field end tag inside the
			// element has written to it.
			quotes.add(currentQuote);
			break;
		case PAGE:
			pageNumber = Integer.parseInt(text.toString());
			break;
		case PAGE_SIZE:
			pageSize = Integer.parseInt(text.toString());
			break;
		case TOTAL_RECORD:
			totalRecords = Integer.parseInt(text.toString());
			break;
		default:
			break;
		}
	}

	@Override protected final void onFinished() {

	}

	@Override public final void applyStatus(Byte status) {}

	@Override public final void onResult() {
		// Uses none of the parsed values; it only asks the shared registry to run its listener
		// check.
		ResponseListenerRegistry.getInstance().checkCbbcCalledListeners();
	}

	private int pageNumber;
	private int pageSize;
	private int totalRecords;
	private QuoteDetail currentQuote;
	private ArrayList<QuoteDetail> quotes = new ArrayList<QuoteDetail>();
}
