/*
 * Parses the spread answer in its constructor. A Type start opens a PriceTable, and its ID text
 * files the table under that id. Each Price is remembered until the next Spread adds the pair as a
 * point, and the Type end closes the table. Status and result both dispatch this object as a
 * quote.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.PriceTable;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The spread tables of the market asked for (100008 HK, 100022 SH): Type elements with an ID and Rows of
 * Price and Spread, kept as PriceTables by type id.
 */
public final class QuoteFeedHandler extends XmlResponseHandler {

	private final HashMap<String, PriceTable> priceTables = new HashMap<String, PriceTable>();
	private PriceTable table = null;
	private float price = Float.NaN;

	public QuoteFeedHandler(InputSource source, String market) {
		super(source);
		parse();
	}

	@Override
	protected void onFinished() {
	}

	@Override
	public void applyStatus(Byte statusFlag) {
		onResult();
	}

	@Override
	public void onResult() {
		ResponseListenerRegistry.getInstance().dispatchQuote(this);
	}

	@Override
	protected void readAttributes(Attributes attributes) throws SAXException {
		if (currentTag == com.evvevik.net.model.QuoteField.TYPE) {
			table = new PriceTable();
		}
	}

	@Override
	protected void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		text.append(ch, start, length);
	}

	@Override
	protected void onEndTag() throws SAXException {
		String value = text.toString().trim();
		switch (currentTag) {
		case ID:
			if (table != null) {
				// The table is filed as soon as its ID ends, and later rows still reach it because
				// the map holds the same object; a repeated ID replaces the earlier table.
				priceTables.put(value, table);
			}
			break;
		case PRICE:
			// There is no empty or format check, so an empty or malformed Price or Spread makes
			// parseFloat throw NumberFormatException out of onEndTag.
			price = Float.parseFloat(value);
			break;
		case SPREAD:
			if (table != null) {
				// A Spread before any Price pairs with NaN, the starting value, and price is not
				// reset between Types.
				table.addPoint(price, Float.parseFloat(value));
			}
			break;
		case TYPE:
			table = null;
			break;
		default:
			break;
		}
	}

	/** Spread table id -> table. */
	public HashMap<String, PriceTable> getPriceTables() {
		return priceTables;
	}
}
