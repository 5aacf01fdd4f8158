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
public final class WatchlistItemParser extends WatchlistResponseParser {

	/**
	 * Replaced in startDocument, so each parsed document starts from an empty record.
	 */
	private WatchlistRecord watchlist = null;
	private final StringBuilder despBuffer = new StringBuilder();

	/**
	 * Set by the rid of each S element. The following C, BP and BV values are stored under it. A
	 * rid that is not a number gives -1, and an S without rid keeps the previous value.
	 */
	private int stockId = -1;
	
	/**
	 * Pending item values. -1 means the element had no text.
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
	public final void startDocument() throws SAXException {
		watchlist = new WatchlistRecord();
	}

	/**
	 * End of Document Callback
	 */
	@Override
	public final void endDocument() throws SAXException {
		this.result = watchlist;
	}

	/**
	 * Set of Flags
	 */
	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Matches on localName, which SAX fills only when the parser is namespace-aware. Codes: 1
		// RES, 2 WN, 3 W, 4 D, 5 SN, 6 S, 7 C, 8 BP, 9 BV. Only 1, 4, 7, 8 and 9 have their text
		// read.
		if ("RES".equals(localName)) {
            currentTag = 1;
		} else if ("WN".equals(localName)) {
            currentTag = 2;
		} else if ("W".equals(localName)) {
			for (short i = 0; i < attributes.getLength(); i++) {
				if ("wid".equals(attributes.getLocalName(i))) {
					//watchlist id type
					try {
						// A wid that is not a number sets the code to UNSET. Any other exception
						// leaves the code as it was.
						watchlist.setCode(Integer.valueOf(attributes.getValue(i)));
					} catch (NumberFormatException e) {
						watchlist.setCode(WatchlistRecord.UNSET);
					} catch (NullPointerException e) {
						watchlist.setCode(WatchlistRecord.UNSET);
					} catch (Exception e){
						System.out.println("WatchlistException WID");
						e.printStackTrace();
					}
				}
			}
            currentTag = 3;
		} else if ("D".equals(localName)) {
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
					} catch (Exception e){
						System.out.println("WatchlistException RID");
						e.printStackTrace();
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
			// A RES that is not a number throws NumberFormatException out of this callback.
			resultCode = Integer.valueOf(new String(ch, start, length).trim());
			break;
		case 4: // desp
			despBuffer.append(ch, start, length);
			String tempDesp = despBuffer.toString().trim();
			try {
				tempDesp = new String(tempDesp.getBytes("UTF-8"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (NullPointerException e) {
				System.out.println("WatchlistException DESP");
				e.printStackTrace();
				tempDesp = "";
			}
			// setText replaces the name, so it is given all D text gathered so far.
			watchlist.setText(tempDesp);
			break;
		case 7:
			// An empty or non-numeric C throws NumberFormatException here, unlike BP and BV.
			this.quantity = Integer.valueOf(new String(ch, start, length).trim());
			break;
		case 8:
			String tempBuyingPrice = new String(ch, start, length).trim();
			// Blank text and text that does not parse both store -1.0F. For example, " 12.5 " is
			// trimmed and gives 12.5F.
			if(tempBuyingPrice == null || "".equals(tempBuyingPrice)){
				this.buyingPrice = -1.0F;
			}else{
				try {
					this.buyingPrice = Float.valueOf(tempBuyingPrice);
				} catch (NumberFormatException e) {
					this.buyingPrice = -1.0F;
				} catch (NullPointerException e) {
					this.buyingPrice  = -1.0F;
				} catch (Exception e){
					System.out.println("WatchlistException BUYING_PRICE");
					e.printStackTrace();
					this.buyingPrice  = -1.0F;
				}
			}
			break;
		case 9:
			// For example, "1000" gives 1000L. A value beyond the long range fails to parse and
			// gives -1L.
			String tempBuyingVolume = new String(ch, start, length).trim();
			if(tempBuyingVolume == null || "".equals(tempBuyingVolume)){
				this.buyingVolume = -1L;
			}else{
				try {
					this.buyingVolume = Long.valueOf(tempBuyingVolume);
				} catch (NumberFormatException e) {
					this.buyingVolume = -1L;
				} catch (NullPointerException e) {
					this.buyingVolume = -1L;
				} catch (Exception e){
					this.buyingVolume = -1L;
					System.out.println("WatchlistException BUYING_VOLUME");
					e.printStackTrace();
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

		// Only the end of C, BP or BV stores a value, because those start tags set codes 7 to 9.
		// For example, <S rid="5"><C>100</C></S> gives putInt(5, 100).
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

		// Reset after every end tag. An empty <BP></BP> gets no characters() call, so it stores
		// -1.0F rather than the previous item's price.
		quantity = -1;
		buyingPrice = -1.0F;
		buyingVolume = -1L;
		currentTag = 0;
	}
}
