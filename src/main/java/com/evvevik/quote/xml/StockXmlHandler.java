/*
 * Builds a list of Market entries from an XML response through SAX callbacks from the base
 * handler, parsing as soon as it is constructed. An INDEX start tag creates a new Market, and text
 * inside SYMBOL, DESP, TOTAL_SECTOR, ID, TYPE and CONSTI is appended to the inherited text buffer.
 * On each end tag, that text is copied into the current Market or into the sector total. Closing
 * INDEX stores the Market, and onResult notifies registered listeners.
 */
package com.evvevik.quote.xml;

import com.evvevik.net.request.XmlResponseHandler;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.Market;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class StockXmlHandler extends XmlResponseHandler {

	private int totalSector = -1;

	private ArrayList<Market> stocks = null;

	private Market currentStock = null;

	public StockXmlHandler(InputSource source) {
		super(source);
		// The list must exist before parse() runs, because parsing fills it.
		stocks = new ArrayList<Market>();
		parse();
	}

	@Override
	protected final void readAttributes(final Attributes atts)
			throws SAXException {

		switch (currentTag) {

		case INDEX:
			currentStock = new Market();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void readText(final char[] chars, final int start,
			final int length) throws UnsupportedEncodingException {

		String s = new String(chars, start, length).trim();

		switch (currentTag) {
		case DESP:
			// Description text is re-decoded as UTF-8 before it is buffered
			String s1 = new String(s.getBytes(), "UTF-8");
			text.append(s1);
			break;
		case SYMBOL:
		case TOTAL_SECTOR:
		case ID:
		case TYPE:
		case CONSTI:
			text.append(s);
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {

		switch (currentTag) {
		case SYMBOL:
			currentStock.setCode(text.toString());
			break;
		case DESP:
			currentStock.setName(text.toString());
			break;
		case TOTAL_SECTOR:
			try {
				// A non-numeric value is printed and leaves totalSector unchanged, -1 at first.
				totalSector = Integer.valueOf(text.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ID:
			try {
				int id = Integer.valueOf(text.toString());
				currentStock.setRank(id);
			} catch (Exception e) {
				e.printStackTrace();

			}
			break;
		case TYPE:
			currentStock.setMarket(text.toString());
			break;
		case CONSTI:
			String s = text.toString().trim();
			// Only the exact text "1" marks the market visible; "0", "true" or empty text give
			// false.
			currentStock.setVisible("1".equals(s));
			break;
		case INDEX:
			stocks.add(currentStock);
			break;

		}
	}

	@Override
	protected final void onFinished() {

	}

	@Override
	public final void onResult() {
		ResponseListenerRegistry.getInstance().checkLocalIndicesNameListeners();

	}

	@Override
	public final void applyStatus(Byte status) {

	}
}
