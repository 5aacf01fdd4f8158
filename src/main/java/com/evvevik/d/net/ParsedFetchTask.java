/*
 * Downloads one feed with an IndexXmlHandler, casts the result to LocalIndexList and passes it to
 * notifyQuote; an IO or SAX error ends the run without a notification.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.d.model.LocalIndexList;
import com.evvevik.d.xml.IndexXmlHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class ParsedFetchTask extends FetchTask {

	public ParsedFetchTask(boolean secure, String url, IndexXmlHandler parser) {
		super(secure, url, parser);
	}

	@Override
	public final void run() {
		try {
			LocalIndexList result = (LocalIndexList)fetch();
			ListenerDispatcher.getInstance().notifyQuote(result);
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
}
