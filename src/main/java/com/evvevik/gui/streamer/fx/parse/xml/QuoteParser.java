/*
 * A SAX content handler that turns the quote feed into a ForexQuoteSet. startElement raises one
 * flag per known element name, characters appends trimmed text to that element's buffer, and
 * endElement copies the buffer into the current ForexQuote or into the set, then clears the buffer
 * and the flag. A Root element creates the set and the item list, each Forex element creates a
 * quote that is added when it closes, and the list is attached to the set when Root closes.
 * getQuotes is read after parsing and returns null if no Root was seen.
 */
package com.evvevik.gui.streamer.fx.parse.xml;

import com.evvevik.gui.streamer.fx.model.ForexQuote;
import com.evvevik.gui.streamer.fx.model.ForexQuoteSet;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class QuoteParser extends DefaultHandler {

	private boolean inRoot = false;
	private boolean inForex = false;
	private boolean inLastUpd = false;
	private boolean inFeedHkt = false;
	private boolean inFeedGmt = false;
	private boolean inFeedEst = false;
	private boolean inCode = false;
	private boolean inSymbol = false;
	private boolean inDesp = false;
	private boolean inChiDesp = false;
	private boolean inCnDesp = false;
	private boolean inJpDesp = false;
	private boolean inBid = false;
	private boolean inAsk = false;
	private boolean inPrevClose = false;
	private boolean inBidHigh = false;
	private boolean inBidLow = false;
	private boolean inAskHigh = false;
	private boolean inAskLow = false;
	private boolean inCurrency = false;
	
	/**
	 * Stays null until a Root element opens; Code and the feed time values that appear before that
	 * are dropped.
	 */
	private ForexQuoteSet quotes = null;
	private ArrayList<ForexQuote> items = null;
	/**
	 * Replaced at every Forex start and not cleared at its end, so quote values that come after a
	 * Forex closes still write into that last quote.
	 */
	private ForexQuote currentItem = null;
	
	/**
	 * Every buffer is reset to "" when its element closes, so text never carries over into the
	 * next element with the same name.
	 */
	private String lastUpdText = "";
	private String feedHktText = "";
	private String feedGmtText = "";
	private String feedEstText = "";
	private String codeText = "";
	private String symbolText = "";
	private String despText = "";
	private String chiDespText = "";
	private String cnDespText = "";
	private String jpDespText = "";
	private String bidText = "";
	private String askText = "";
	private String prevCloseText = "";
	private String bidHighText = "";
	private String bidLowText = "";
	private String askHighText = "";
	private String askLowText = "";
	
	/**
	 * No state is reset here, so one instance serves one document; FeedPoller builds a new parser
	 * for every fetch.
	 */
	@Override
	public final void startDocument() throws SAXException{
		
	}
	
	@Override
	public final void endDocument() throws SAXException{
		
	}
	
	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) 
	throws SAXException {
		// Names are compared ignoring case, so <bid> and <BID> both match. Elements not listed
		// raise no flag, and their text is ignored.
		if ("Symbol".equalsIgnoreCase(localName)){
			inSymbol = true;
		}else if ("Desp".equalsIgnoreCase(localName)){
			inDesp = true;
		}else if ("ChiDesp".equalsIgnoreCase(localName)){
			inChiDesp = true;
		}else if ("CnDesp".equalsIgnoreCase(localName)){
			inCnDesp = true;
		}else if ("JpDesp".equalsIgnoreCase(localName)){
			inJpDesp = true;
		}else if ("Bid".equalsIgnoreCase(localName)){
			inBid = true;
		}else if ("Ask".equalsIgnoreCase(localName)){
			inAsk = true;
		}else if ("PrevClose".equalsIgnoreCase(localName)){
			inPrevClose = true;
		}else if ("BidHigh".equalsIgnoreCase(localName)){
			inBidHigh = true;
		}else if ("BidLow".equalsIgnoreCase(localName)){
			inBidLow = true;
		}else if ("AskHigh".equalsIgnoreCase(localName)){
			inAskHigh = true;
		}else if ("AskLow".equalsIgnoreCase(localName)){
			inAskLow = true;
		}else if ("Code".equalsIgnoreCase(localName)){
			inCode = true;
		}else if ("Currency".equalsIgnoreCase(localName)){
			inCurrency = true;
		}else if ("LastUpd".equalsIgnoreCase(localName)){
			inLastUpd = true;
		}else if ("FeedHKT".equalsIgnoreCase(localName)){
			inFeedHkt = true;
		}else if ("FeedGMT".equalsIgnoreCase(localName)){
			inFeedGmt = true;
		}else if ("FeedEST".equalsIgnoreCase(localName)){
			inFeedEst = true;
		}else if ("Forex".equalsIgnoreCase(localName)){
			// Each Forex start makes a new quote. Quote values seen before the first Forex are
			// dropped, because currentItem is still null.
			currentItem = new ForexQuote();
			inForex = true;
		}else if ("Root".equalsIgnoreCase(localName)){
			// A second Root would replace both the set and the list, discarding quotes parsed so
			// far.
			quotes = new ForexQuoteSet();
			items = new ArrayList<ForexQuote>();
			inRoot = true;
		}
	}
	
	@Override
	public final void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		if ("Symbol".equalsIgnoreCase(localName)){
			if (currentItem != null){
				// Comparing against "" only tests for emptiness. An empty Symbol, Bid, Ask,
				// PrevClose or high/low value becomes null; for example, <Bid></Bid> gives
				// setBid(null).
				if ("".equalsIgnoreCase(symbolText)){
					currentItem.setSymbol(null);
				}else{
					currentItem.setSymbol(symbolText);
				}
			}
			symbolText = "";
			inSymbol = false;
		}else if ("Desp".equalsIgnoreCase(localName)){
			if (currentItem != null){
				// The four description fields keep "" instead of null, so <Desp></Desp> gives
				// setDesp("").
				if ("".equalsIgnoreCase(despText)){
					currentItem.setDesp("");
				}else{
					currentItem.setDesp(despText);
				}
			}
			despText = "";
			inDesp = false;
		}else if ("ChiDesp".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(chiDespText)){
					currentItem.setChiDesp("");
				}else{
					currentItem.setChiDesp(chiDespText);
				}
			}
			chiDespText = "";
			inChiDesp = false;
		}else if ("CnDesp".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(cnDespText)){
					currentItem.setCnDesp("");
				}else{
					currentItem.setCnDesp(cnDespText);
				}
			}
			cnDespText = "";
			inCnDesp = false;
		}else if ("JpDesp".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(jpDespText)){
					currentItem.setJpDesp("");
				}else{
					currentItem.setJpDesp(jpDespText);
				}
			}
			jpDespText = "";
			inJpDesp = false;
		}else if ("Bid".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(bidText)){
					currentItem.setBid(null);
				}else{
					currentItem.setBid(bidText);
				}
			}
			bidText = "";
			inBid = false;
		}else if ("Ask".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(askText)){
					currentItem.setAsk(null);
				}else{
					currentItem.setAsk(askText);
				}
			}
			askText = "";
			inAsk = false;
		}else if ("PrevClose".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(prevCloseText)){
					currentItem.setPrevClose(null);
				}else{
					currentItem.setPrevClose(prevCloseText);
				}
			}
			prevCloseText = "";
			inPrevClose = false;
		}else if ("BidHigh".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(bidHighText)){
					currentItem.setBidHigh(null);
				}else{
					currentItem.setBidHigh(bidHighText);
				}
			}
			bidHighText = "";
			inBidHigh = false;
		}else if ("BidLow".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(bidLowText)){
					currentItem.setBidLow(null);
				}else{
					currentItem.setBidLow(bidLowText);
				}
			}
			bidLowText = "";
			inBidLow = false;
		}else if ("AskHigh".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(askHighText)){
					currentItem.setAskHigh(null);
				}else{
					currentItem.setAskHigh(askHighText);
				}
			}
			askHighText = "";
			inAskHigh = false;
		}else if ("AskLow".equalsIgnoreCase(localName)){
			if (currentItem != null){
				if ("".equalsIgnoreCase(askLowText)){
					currentItem.setAskLow(null);
				}else{
					currentItem.setAskLow(askLowText);
				}
			}
			askLowText = "";
			inAskLow = false;
		}else if ("Code".equalsIgnoreCase(localName)){
			// Code and the three feed time values go to the set rather than to a quote.
			if (quotes != null){
				if ("".equalsIgnoreCase(codeText)){
					quotes.setCode(null);
				}else{
					quotes.setCode(codeText);
				}
			}
			codeText = "";
			inCode = false;
		}else if ("Currency".equalsIgnoreCase(localName)){
			// Currency only clears its flag; characters has no Currency branch, so its text is
			// never stored.
			inCurrency = false;
		}else if ("LastUpd".equalsIgnoreCase(localName)){
			if (quotes != null){
				if ("".equalsIgnoreCase(lastUpdText)){
					quotes.setLastUpd(null);
				}else{
					quotes.setLastUpd(lastUpdText);
				}
			}
			lastUpdText = "";
			inLastUpd = false;
		}else if ("FeedHKT".equalsIgnoreCase(localName)){
			if (quotes != null){
				if ("".equalsIgnoreCase(feedHktText)){
					quotes.setFeedHkt(null);
				}else{
					quotes.setFeedHkt(feedHktText);
				}
			}
			feedHktText = "";
			inFeedHkt = false;
		}else if ("FeedGMT".equalsIgnoreCase(localName)){
			if (quotes != null){
				if ("".equalsIgnoreCase(feedGmtText)){
					quotes.setFeedGmt(null);
				}else{
					quotes.setFeedGmt(feedGmtText);
				}
			}
			feedGmtText = "";
			inFeedGmt = false;
		}else if ("FeedEST".equalsIgnoreCase(localName)){
			if (quotes != null){
				if ("".equalsIgnoreCase(feedEstText)){
					quotes.setFeedEst(null);
				}else{
					quotes.setFeedEst(feedEstText);
				}
			}
			feedEstText = "";
			inFeedEst = false;
		}else if ("Forex".equalsIgnoreCase(localName)){
			// This relies on a Root element having opened first, because items is created only
			// there.
			items.add(currentItem);
			inForex = false;
		}else if ("Root".equalsIgnoreCase(localName)){
			// The list is attached only when Root closes, so a document that stops early leaves
			// getForexItems returning null.
			quotes.setForexItems(items);
			inRoot = false;
		}
	}
	
	@Override
	public final void characters(char[] ch, int start, int length){
		// One text node may arrive in several chunks. Each chunk is trimmed before it is appended,
		// so a price delivered as "1.2" and then "345" becomes "1.2345", and spaces at chunk edges
		// are lost.
		String s = new String(ch, start, length);
		s = s.trim();
		
		// When two flags are raised at once by nested elements, the text goes to whichever buffer
		// comes first in this chain.
		if (inSymbol){
			symbolText += s;
		}else if (inDesp){
			despText += s;
		}else if (inChiDesp){
			chiDespText += s;
		}else if (inCnDesp){
			cnDespText += s;
		}else if (inJpDesp){
			jpDespText += s;
		}else if (inBid){
			bidText += s;
		}else if (inAsk){
			askText += s;
		}else if (inPrevClose){
			prevCloseText += s;
		}else if (inBidHigh){
			bidHighText += s;
		}else if (inBidLow){
			bidLowText += s;
		}else if (inAskHigh){
			askHighText += s;
		}else if (inAskLow){
			askLowText += s;
		}else if (inCode){
			codeText += s;
		}else if (inLastUpd){
			lastUpdText += s;
		}else if (inFeedHkt){
			feedHktText += s;
		}else if (inFeedGmt){
			feedGmtText += s;
		}else if (inFeedEst){
			feedEstText += s;
		}
	}
	
	/**
	 * Returns null until a Root element has opened.
	 */
	public final ForexQuoteSet getQuotes(){
		return quotes;
	}
	
}
