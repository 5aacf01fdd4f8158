/*
 * Builds one WatchlistRecord from the SAX events of an XML response. startDocument creates the
 * record, startElement notes the open element in currentTag and reads the wid and rid attributes,
 * characters turns that element's text into the result code, the name or a pending value, and
 * endElement stores a pending C, BP or BV value under the current stock id. endDocument publishes
 * the record as result. currentTag, stockId and the pending values are instance state shared
 * across these callbacks, so an instance must receive one document's callbacks in order.
 */
package com.evvevik.h.parser;

import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.watchlist.WatchlistResponseParser;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML Parser Class for Constructing {@link WatchlistRecord} from Servers
 * Response will return Quantity of Each Item
 * Extends {@link WatchlistResponseParser} while details are implemented in
 * {@link #characters(char[], int, int)} 
 *
 */
public final class WatchlistItemQuietParser extends WatchlistResponseParser{

	private WatchlistRecord watchlist = null;
	private final StringBuilder despBuffer = new StringBuilder();
	
	/**
	 * Stock id from the last S element's rid attribute; every C, BP and BV value stored after it
	 * is keyed by this id until another S element sets it.
	 */
	private int stockId = -1;
	
	/**
	 * Pending values, -1 when nothing has been read; endElement resets them after each element
	 * closes.
	 */
	private int quantity = -1;
	private float buyingPrice = -1.0F;
	private long buyingVolume = -1L;
	
	public WatchlistItemQuietParser() {
	}

	/**
	 * <b> XML Tags </b><br>
	 * <b><code>rid</code></b> - (S Attribute) Record ID<br>
	 * <b><code>C</code></b> - Quantity <br>
	 * <b><code>D</code></b> - Watchlist Name <br>
	 * <b><code>RES</code></b> - Result <br>
	 */
	@Override
	public void startDocument() throws SAXException {
		watchlist = new WatchlistRecord();
	}

	/**
	 * End of Document Callback
	 */
	@Override
	public void endDocument() throws SAXException {
		result = watchlist;
	}

	/**
	 * Set of Flags
	 */
	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if ("RES".equals(localName)) {
            currentTag = 1;
		} else if ("WN".equals(localName)) {
            currentTag = 2;
		} else if ("W".equals(localName)) {
			// Reads the wid attribute; a missing or non-numeric value sets the code to
			// WatchlistRecord.UNSET.
			for (short i = 0; i < attributes.getLength(); i++) {
				if ("wid".equals(attributes.getLocalName(i))) {
					//watchlist id type
					try {
						watchlist.setCode(Integer.valueOf(attributes.getValue(i)));
					} catch (NumberFormatException e) {
						watchlist.setCode(WatchlistRecord.UNSET);
					} catch (NullPointerException e) {
						watchlist.setCode(WatchlistRecord.UNSET);
					} 
				}
			}
            currentTag = 3;
		} else if ("D".equals(localName)) {
            // Clears text left from an earlier D element, so each name starts empty.
            despBuffer.setLength(0);
            currentTag = 4;
		} else if ("SN".equals(localName)) {
            currentTag = 5;
		} else if ("S".equals(localName)) {
			for (short i = 0; i < attributes.getLength(); i++) {
				if ("rid".equals(attributes.getLocalName(i))) {
					//stock id type
					try {
						stockId = Integer.valueOf(attributes.getValue(i));
					} catch (NumberFormatException e) {
						stockId = -1;
					} catch (NullPointerException e) {
						stockId = -1;
					}
				}
			}
            currentTag = 6;
		} else if ("C".equals(localName)) {
            currentTag = 7;
		} else if ("BP".equals(localName)) {
			currentTag = 8;
		} else if ("BV".equals(localName)) {
			currentTag = 9;
		}
	}

	/**
	 * Parsing Function
	 * 
	 */
	@Override
	public final void characters(char ch[], int start, int length) {

		switch (currentTag) {
		case 1: // res
			resultCode = Integer.valueOf(new String(ch, start, length).trim());
			break;
		case 4: // desp
			// A parser may split one text node over several calls, so the text is gathered; with
			// chunks "My " and "List" the name becomes "My" and then "My List".
			despBuffer.append(ch, start, length);
			String tempDesp = despBuffer.toString().trim();
			try {
				tempDesp = new String(tempDesp.getBytes("UTF-8"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (Exception e){
				System.out.println("WatchlistException DESP");
				e.printStackTrace();
				tempDesp =  "";
			}
			watchlist.setText(tempDesp);
			break;
		case 7: //quantity
			quantity = Integer.valueOf(new String(ch, start, length).trim());
			break;
		case 8: //buying price
			String tempBuyingPrice = new String(ch, start, length).trim();
			// Empty BP text gives -1.0F, while "12.5" gives 12.5F.
			if(tempBuyingPrice == null || "".equals(tempBuyingPrice)){
				buyingPrice = -1.0F;
			}else{
				try {
					buyingPrice = Float.valueOf(tempBuyingPrice);
				} catch (NumberFormatException e) {
					buyingPrice = -1.0F;
				}catch (Exception e){
					System.out.println("WatchlistException BUYING_PRICE");
					e.printStackTrace();
					buyingPrice = -1.0F;
				}
			}
			break;
		case 9: //buying volume
			String tempBuyingVolume = new String(ch, start, length).trim();
			if(tempBuyingVolume == null || "".equals(tempBuyingVolume)){
				buyingVolume = -1L;
			}else{
				try {
					buyingVolume = Long.valueOf(tempBuyingVolume);
				} catch (NumberFormatException e) {
					buyingVolume = -1L;
				} catch (Exception e){
					System.out.println("WatchlistException BUYING_VOLUME");
					e.printStackTrace();
					buyingVolume = -1L;
				}
			}
			break;
		}
	}

	/**
	 * Close of Flags
	 */
	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Chooses by currentTag, not localName, so a value is stored only when the C, BP or BV
		// element that set the tag closes with no other element opened inside it.
		switch (currentTag) {
		case 7: //watchlist item
			watchlist.putInt(stockId, quantity);
			break;
		case 8: //watchlist item
			watchlist.putFloat(stockId, buyingPrice);
			break;
		case 9: //watchlist item
			watchlist.putLong(stockId, buyingVolume);
			break;
		}

		// Resetting here stops a value from being stored twice, and any text after a closing tag
		// falls to tag 0, which characters ignores.
		quantity = -1;
		buyingPrice = -1.0F;
		buyingVolume = -1L;
		currentTag = 0;
	}
}
