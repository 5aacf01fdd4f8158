/*
 * Parses a quote XML response into a list of Ticker objects, one per METAL element, and captures
 * four feed timestamp strings. readAttributes starts a fresh Ticker when a METAL tag opens,
 * readText gathers character data into the inherited text buffer, and onEndTag turns that buffer
 * into a field or a Ticker setter call. The list and the current Ticker are shared by these
 * callbacks. onResult then notifies the registry's metal listeners.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.Ticker;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class QuoteXmlHandler3 extends XmlResponseHandler {
	
	/**
	 * Top-level timestamp strings, left null when their tag never ends.
	 */
	private String lastUpd = null;
	private String feedHkt = null;
	private String feedGmt = null;
	private String feedEst = null;

	private ArrayList<Ticker> quotes = null;
	/**
	 * Ticker being filled; set only at a METAL start, so field tags must sit inside a METAL
	 * element.
	 */
	private Ticker quote = null;
	
	public QuoteXmlHandler3(InputSource in) {
		super(in);
		quotes = new ArrayList<Ticker>();
		// Runs last, after the list exists, because METAL end tags add to it.
		parse();
	}

	@Override
	public void applyStatus(Byte status) {}


	@Override
	protected void onFinished() {
	}
	
	@Override
	public void onResult() {
		ResponseListenerRegistry.getInstance().checkMetalListeners();
	}
	
	@Override
	protected void readAttributes(Attributes attributes) throws SAXException {
		switch (currentTag) {
		case METAL:
			quote = new Ticker();
			break;
		}
	}

	@Override
	protected void readText(char[] ch, int offset, int length) throws UnsupportedEncodingException {
		// SAX may split one element's text across several calls, so each chunk is appended, not
		// assigned.
		String data = new String(ch, offset, length);
		switch (currentTag) {
		case LAST_UPD:
		case FEED_HKT:
		case FEED_GMT:
		case FEED_EST:
		case SYMBOL:
		case DESP:
		case BID:
		case ASK:
		case PREV_CLOSE:
		case BID_HIGH:
		case BID_LOW:
		case ASK_HIGH:
		case ASK_LOW:
			text.append(data);
			break;
		case CHI_DESP:
		case CN_DESP:
		case JP_DESP:
			// localized descriptions are re-decoded as UTF-8
			String d = new String(data.getBytes(), "UTF-8");
			text.append(d);
			break;
		}
	}

	@Override
	protected void onEndTag() throws SAXException {
		switch (currentTag) {
		case LAST_UPD:
			lastUpd = text.toString();
			break;
		case FEED_HKT:
			feedHkt = text.toString();
			break;
		case FEED_GMT:
			feedGmt = text.toString();
			break;
		case FEED_EST:
			feedEst = text.toString();
			break;
		case SYMBOL:
			quote.setCode(text.toString());
			break;
		case DESP:
			quote.setName(text.toString());
			break;
		case CHI_DESP:
			quote.setSector(text.toString());
			break;
		case CN_DESP:
			quote.setMarket(text.toString());
			break;
		case JP_DESP:
			quote.setCurrency(text.toString());
			break;
		case BID:
			try {
				// Empty or non-numeric text makes Float.valueOf throw; the exception is swallowed,
				// so for "" setOpen is simply never called.
				float open = Float.valueOf(text.toString());
				quote.setOpen(open);
			} catch (Exception e) {}
			break;
		case ASK:
			try {
				float high = Float.valueOf(text.toString());
				quote.setHigh(high);
			} catch (Exception e) {}
			break;
		case PREV_CLOSE:
			try {
				float low = Float.valueOf(text.toString());
				quote.setLow(low);
			} catch (Exception e) {}
			break;
		case BID_HIGH:
			try {
				float close = Float.valueOf(text.toString());
				quote.setClose(close);
			} catch (Exception e) {}
			break;
		case BID_LOW:
			try {
				float bid = Float.valueOf(text.toString());
				quote.setBid(bid);
			} catch (Exception e) {}
			break;
		case ASK_HIGH:
			try {
				float ask = Float.valueOf(text.toString());
				quote.setAsk(ask);
			} catch (Exception e) {}
			break;
		case ASK_LOW:
			try {
				float volume = Float.valueOf(text.toString());
				quote.setVolume(volume);
			} catch (Exception e) {}
			break;
		case METAL:
			// Each finished Ticker is added once, in document order.
			quotes.add(quote);
			break;
		}
	}

}
