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
public final class WatchlistItemDetailParser extends WatchlistResponseParser {

	/**
	 * Replaced in startDocument, so each document fills a fresh record.
	 */
	private WatchlistRecord watchlist = null;
	private final StringBuilder despBuffer = new StringBuilder();
	
	/**
	 * Taken from the rid of the current S element, and used as the key for its C, BP and BV
	 * values. It becomes -1 when rid is not a number. An S without rid keeps the previous key.
	 */
	private int stockId = -1;
	
	/**
	 * Pending values for the current item. -1 marks an element that had no text.
	 */
	private int quantity = -1;
	private float buyingPrice = -1.0F;
	private long buyingVolume = -1L;

	/**
	 * <b> XML Tags </b><br>
	 * <b><code>rid</code></b> - (S Attribute) Record ID<br>
	 * <b><code>C</code></b> - Quantity <br>
	 * <b><code>BP</code></b> - Buying Price <br>
	 * <b><code>BV</code></b> - Buying Volume <br>
	 * <b><code>D</code></b> - Watchlist Name <br>
	 * <b><code>W</code></b> - Watchlist <br>
	 * <b><code>wid</code></b> - (W Attribute) Watchlist Code <br>
	 * <b><code>RES</code></b> - Result <br>
	 */
	@Override
	public void startDocument() throws SAXException {
		this.watchlist = new WatchlistRecord();
	}

	/**
	 * End of Document Callback
	 */
	@Override
	public void endDocument() throws SAXException {
		this.result = watchlist;
	}

	/**
	 * Set of Flags
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Matches on localName, which SAX fills only for namespace-aware parsing. Codes 1 to 9
		// stand for RES, WN, W, D, SN, S, C, BP and BV; text is read only for 1, 4, 7, 8 and 9.
		if ("RES".equals(localName)) {
			//res type
			currentTag = 1;
		} else if ("WN".equals(localName)) {
			//watchlist row num type
            currentTag = 2;
		} else if ("W".equals(localName)) {
			for (short i = 0; i < attributes.getLength(); i++) {
				if ("wid".equals(attributes.getLocalName(i))) {
					//watchlist id type
					try {
						// Any failure to read wid, not only a bad number, sets the code to UNSET.
						watchlist.setCode(Integer.valueOf(attributes.getValue(i)));
					} catch (NumberFormatException e) {
						watchlist.setCode(WatchlistRecord.UNSET);
					} catch (NullPointerException e) {
						watchlist.setCode(WatchlistRecord.UNSET);
					} catch (Exception e){
						System.out.println("WatchlistException WID_ATTRIBUTE");
						e.printStackTrace();
						watchlist.setCode(WatchlistRecord.UNSET);
					} 
				}
			}
            currentTag = 3;
		} else if ("D".equals(localName)) {
			despBuffer.setLength(0);
			//desp type
			currentTag = 4;
		} else if ("SN".equals(localName)) {
			//stock num type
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
					} catch (Exception e){
						System.out.println("WatchlistException RID_ATTRIBUTE");
						e.printStackTrace();
						stockId = -1;
					}
				}
			}
            currentTag = 6;
		} else if ("C".equals(localName)) {
			//quantity type
            currentTag = 7;
		} else if ("BP".equals(localName)) {
			//buying price type
			currentTag = 8;
		} else if ("BV".equals(localName)) {
			//buying volume type
			currentTag = 9;
		}
	}

	/**
	 * Parsing Function
	 * 
	 */
	@Override
	public void characters(char ch[], int start, int length) {

		switch (currentTag) {
		case 1: // res
			// A RES that is not a number throws NumberFormatException out of the callback.
			resultCode = Integer.valueOf(new String(ch, start, length).trim());
			break;
		case 4: // desp
			despBuffer.append(ch, start, length);
			String tempDesp = despBuffer.toString().trim();
			try {
				tempDesp = new String(tempDesp.getBytes("UTF-8"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (Exception e){
				System.out.println("WatchlistException DESP");
				e.printStackTrace();
				tempDesp = "";
			}
			// setText overwrites the name, so it is given all D text gathered so far.
			this.watchlist.setText(tempDesp);
			break;
		case 7: //quantity
			// An empty or non-numeric C throws NumberFormatException, unlike BP and BV, which fall
			// back to -1.
			this.quantity = Integer.valueOf(new String(ch, start, length).trim());
			break;
		case 8: //buying price
			String tempBuyingPrice = new String(ch, start, length).trim();
			// Blank or unparsable text gives -1.0F. For example, "8.75" gives 8.75F.
			if(tempBuyingPrice == null || "".equals(tempBuyingPrice)){
				this.buyingPrice = -1.0F;
			}else{
				try {
					this.buyingPrice = Float.valueOf(tempBuyingPrice);
				} catch (NumberFormatException e) {
					this.buyingPrice = -1.0F;
				}catch (Exception e){
					System.out.println("WatchlistException BUYING_PRICE");
					e.printStackTrace();
					this.buyingPrice = -1.0F;
				}
			}
			break;
		case 9: //buying volume
			String tempBuyingVolume = new String(ch, start, length).trim();
			// For example, "2000" gives 2000L. Blank text, text that is not a number, or a value
			// out of long range gives -1L.
			if(tempBuyingVolume == null || "".equals(tempBuyingVolume)){
				this.buyingVolume = -1L;
			}else{
				try {
					this.buyingVolume = Long.valueOf(tempBuyingVolume);
				} catch (NumberFormatException e) {
					this.buyingVolume = -1L;
				} catch (Exception e){
					System.out.println("WatchlistException BUYING_VOLUME");
					e.printStackTrace();
					this.buyingVolume = -1L;
				}
			}
			break;
		}
	}

	/**
	 * Close of Flags
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Only the end of C, BP or BV stores a value under stockId. For example, <S
		// rid="7"><BV>300</BV></S> gives putLong(7, 300L).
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

		// Reset after every end tag, so an empty element with no characters() call stores -1
		// instead of the previous item's value.
		quantity = -1;
		buyingPrice = -1.0F;
		buyingVolume = -1L;
		currentTag = 0;
	}
}
