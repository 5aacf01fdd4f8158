/*
 * Fetches one feed through a QuoteXmlHandler, casts the result to StockList and hands it to
 * notifyTicker; on an IO or SAX error no listener is notified.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.d.model.StockList;
import com.evvevik.d.xml.QuoteXmlHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class ParsedRowTask extends FetchTask {

	public ParsedRowTask(boolean secure, String url, QuoteXmlHandler parser) {
		super(secure, url, parser);
	}

	@Override
	public final void run() {
		try {
			StockList result = (StockList)fetch();
			ListenerDispatcher.getInstance().notifyTicker(result);
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
}
