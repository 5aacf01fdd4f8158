/*
 * SAX handler that builds a map from spread-type byte to PriceData. A Type element starts a new
 * PriceData and its ID text sets the key. Each Row collects Price and Spread text, which becomes
 * one addEntry call, and the item is stored when Type closes. startDocument has to run first,
 * since it creates the map that endDocument publishes as result.
 */
package com.evvevik.d.xml;

import com.evvevik.d.model.PriceData;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class MarketDataHandler extends BaseXmlHandler {

	private final String TYPE_TAG = "Type";
	private final String ID_TAG = "ID";
	private final String ROW_TAG = "Row";
	private final String PRICE_TAG = "Price";
	private final String SPREAD_TAG = "Spread";
	
	private HashMap<Byte, PriceData> itemsByType = null;
	private PriceData currentItem = null;
	private String priceText = "";
	private String spreadText = "";
	
	@Override
	public final void startDocument() throws SAXException {
		itemsByType = new HashMap<Byte, PriceData>();
	}

	@Override
	public final void endDocument() throws SAXException {
		result = itemsByType;
	}

	@Override
	public final void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// state tells characters() which element's text is being read
		if (TYPE_TAG.equals(localName)) {
			this.currentItem = new PriceData();
		} else if (ID_TAG.equals(localName)) {
			state = 2;
		} else if (ROW_TAG.equals(localName)) {
			priceText = "";
			spreadText = "";
		} else if (PRICE_TAG.equals(localName)) {
			state = 3;
		} else if (SPREAD_TAG.equals(localName)) {
			state = 4;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Text can arrive in several characters calls and is appended; trimming means whitespace
		// between tags adds nothing.
		String str = new String(ch, start, length).trim();
		
		switch (state) {
		case 2:
			if (str.length() > 0) {
				// Byte.valueOf throws NumberFormatException for text that is not an integer or
				// lies outside -128 to 127, such as 200.
				currentItem.setSpreadType(Byte.valueOf(str).byteValue());
			}
			break;
		case 3:
			priceText += str;
			break;
		case 4:
			spreadText += str;
			break;
		}
	}

	@Override
	public final void endElement(String uri, String localName, String name) throws SAXException {
		if (TYPE_TAG.equals(localName)) {
			// A later Type with the same ID replaces the earlier item in the map.
			itemsByType.put(currentItem.getSpreadType(), currentItem);
		} else if (ROW_TAG.equals(localName)) {
			float price, spread;
			// an empty value is stored as -1
			priceText = (priceText.length() == 0)? "-1" : priceText;
			spreadText = (spreadText.length() == 0)? "-1" : spreadText;
			// For Price 12.5 with an empty Spread, addEntry gets 12.5 and -1.0.
			price = Float.valueOf(priceText).floatValue();
			spread = Float.valueOf(spreadText).floatValue();
			currentItem.addEntry(price, spread);
		}
	}
}
