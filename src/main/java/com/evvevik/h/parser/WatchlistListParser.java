package com.evvevik.h.parser;

import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.watchlist.WatchlistResponseParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML Parser Class for Constructing List of {@link WatchlistRecord} from
 * Servers Response will be used for populating watchlist with required data <br>
 * Extends {@link WatchlistResponseParser} while details are implemented in
 * {@link #characters(char[], int, int)} 
 *
 */
public final class WatchlistListParser extends WatchlistResponseParser {

	/**
	 * Built fresh in startDocument, holding one record per W element.
	 */
	private ArrayList<WatchlistRecord> watchlists = null;
	private WatchlistRecord watchlist = null;

	/**
	 * Gives each W its position in the document: the first gets sort key 0, the next 1, and so on.
	 */
	private int index = 0;

	/**
	 * Text of the current D element, gathered across characters() calls.
	 */
	private final StringBuilder despBuffer = new StringBuilder();
	
	/**
	 * <b> XML Tags </b><br>
	 * <b><code>D</code></b> - Watchlist Name <br>
	 * <b><code>W</code></b> - Watchlist <br>
	 * <b><code>wid</code></b> - (W Attribute) Watchlist Code <br>
	 * <b><code>RES</code></b> - Result <br>
	 */
	@Override
	public void startDocument() throws SAXException {
		this.watchlists = new ArrayList<WatchlistRecord>();
		this.index = 0;
	}

	/**
	 * End of Document Callback
	 */
	@Override
	public void endDocument() throws SAXException {
		this.result = watchlists;
	}

	/**
	 * Set of Flags
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Matches on localName, which SAX fills only for namespace-aware parsing. Only RES (1) and
		// D (4) have text read.
		if ("RES".equals(localName)) {
            currentTag = 1;
		} else if ("WN".equals(localName)) {
            currentTag = 2;
		} else if ("W".equals(localName)) {
			// A new record is made for every W. D text goes to the most recent one, so D must come
			// after its W start tag.
			this.watchlist = new WatchlistRecord();
			// Post-increment, so the first watchlist gets 0.
			this.watchlist.setSortKey(index++);
			
			for (short i = 0; i < attributes.getLength(); i++) {
				if ("wid".equals(attributes.getLocalName(i))) {
					//watchlist id type
					try {
						// A wid that is not a number, or any other failure, sets the code to
						// UNSET.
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
            currentTag = 4;
		}
	}

	/**
	 * Close of Flags
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Added at the end tag, so list order matches the sort keys.
		if ("W".equals(localName)) {
			this.watchlists.add(watchlist);
		}

		// Cleared on every end tag, so text between elements is not taken as a name.
		currentTag = 0;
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
			// setText overwrites, so it is given all D text gathered so far across characters()
			// calls.
			this.watchlist.setText(tempDesp);
			break;
		}
	}
}
