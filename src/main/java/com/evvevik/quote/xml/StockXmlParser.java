/*
 * Parses an XML response of index quotes through SAX callbacks, building one IndexQuote per INDEX
 * element and collecting them in a list. Parsing runs inside the constructor, so the callbacks
 * fire before it returns. readAttributes starts a quote, readText gathers element text, and
 * onEndTag copies that text into the current quote or appends the quote when INDEX closes.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.quote.model.IndexQuote;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class StockXmlParser extends XmlResponseHandler {
	
	/**
	 * Holds the text of the LAST_UPD element, set when that tag closes.
	 */
	private String lastUpdate = null;
	private ArrayList<IndexQuote> items = null;
	/**
	 * Replaced at each INDEX start tag, so the setters for child tags write into the quote of the
	 * enclosing INDEX.
	 */
	private IndexQuote currentStock = null;
	
	public StockXmlParser(InputSource inputSource) {
		super(inputSource);
		// The list must exist before parse() runs, since the INDEX end-tag handler appends to it
		// during parsing.
		this.items = new ArrayList<IndexQuote>();
		parse();
	}

	@Override
	protected final void onFinished() {
	}

	@Override
	public final void onResult() {
		ResponseListenerRegistry.getInstance().checkWorldIndicesListeners();
	}

	@Override
	public final void applyStatus(Byte status) {
		//do nothing
	}
	
	@Override
	protected final void readAttributes(Attributes attributes) throws SAXException {
		// Only INDEX start tags need action here; the attribute values are not read.
		switch(currentTag) {
		case INDEX:
			currentStock = new IndexQuote();
			break;
		}
	}

	@Override
	protected final void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		String tmp = new String(ch, start, length);
		switch(currentTag) {
		case LAST_UPD:
		case SYMBOL:
		case DESP:
		case SHORT_DESP:
		case LAST:
		case CHANGE:
		case PCT_CHANGE:
		case OPEN:
		case HIGH:
		case LOW:
		case VOLUME:
		case REGION:
			// Appends rather than assigns because SAX may deliver one element's text in several
			// chunks.
			text.append(tmp);
			break;
		case CHI_DESP:
		case CN_DESP:
		case JP_DESP:
		case CHI_SHORT_DESP:
		case CN_SHORT_DESP:
		case JP_SHORT_DESP:
			// Re-encodes the chunk with the platform default charset and decodes those bytes as
			// UTF-8 before appending.
			tmp = new String(tmp.getBytes(), "UTF-8");
			text.append(tmp);
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {
		switch (currentTag) {
		case LAST_UPD:
			lastUpdate = text.toString();
			break;
		case SYMBOL:
			// Each tag's text goes to the setter shown, which need not match the tag name; for
			// example, DESP sets the short name.
			currentStock.setCode(text.toString());
			break;
		case DESP:
			currentStock.setShortName(text.toString());
			break;
		case CHI_DESP:
			currentStock.setCurrency(text.toString());
			break;
		case CN_DESP:
			currentStock.setExchangeCode(text.toString());
			break;
		case JP_DESP:
			currentStock.setIsin(text.toString());
			break;
		case INDEX:
			items.add(currentStock);
			break;
		case SHORT_DESP:
			currentStock.setMarket(text.toString());
			break;
		case CHI_SHORT_DESP:
			currentStock.setStatus(text.toString());
			break;
		case CN_SHORT_DESP:
			currentStock.setRegion(text.toString());
			break;
		case JP_SHORT_DESP:
			currentStock.setDescription(text.toString());
			break;
		case LAST:
			try {
				// Text "12.5" becomes 12.5f and is stored; text that Float.valueOf rejects leaves
				// the field untouched.
				float val = Float.valueOf(text.toString());
				currentStock.setOpen(val);
			} catch (Exception e) {
				// malformed numbers are ignored
			}
			break;
		case CHANGE:
			try {
				float val = Float.valueOf(text.toString());
				currentStock.setHigh(val);
			} catch (Exception e) {
				// malformed numbers are ignored
			}
			break;
		case PCT_CHANGE:
			try {
				float val = Float.valueOf(text.toString());
				currentStock.setLow(val);
			} catch (Exception e) {
				// malformed numbers are ignored
			}
			break;
		case OPEN:
			try {
				float val = Float.valueOf(text.toString());
				currentStock.setClose(val);
			} catch (Exception e) {
				// malformed numbers are ignored
			}
			break;
		case HIGH:
			try {
				float val = Float.valueOf(text.toString());
				currentStock.setVolume(val);
			} catch (Exception e) {
				// malformed numbers are ignored
			}
			break;
		case LOW:
			try {
				float val = Float.valueOf(text.toString());
				currentStock.setTurnover(val);
			} catch (Exception e) {
				// malformed numbers are ignored
			}
			break;
		case VOLUME:
			try {
				// Parsed as a long, so "1200" is stored as 1200, but "1200.5" throws and the
				// timestamp stays unset.
				long val = Long.valueOf(text.toString());
				currentStock.setTimestamp(val);
			} catch (Exception e) {
				// malformed numbers are ignored
			}
			break;
		case REGION:
			currentStock.setWebsite(text.toString());
			break;
		}
	}

}
