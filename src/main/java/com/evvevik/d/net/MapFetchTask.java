/*
 * Downloads one feed with a MarketDataHandler, casts the parsed result to a map from spread-type
 * byte to PriceData and passes it to notifyPriceMap; an IOException or SAXException ends the run
 * without notifying.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.d.model.PriceData;
import com.evvevik.d.xml.MarketDataHandler;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.SAXException;

public final class MapFetchTask extends FetchTask {

	public MapFetchTask(boolean secure, String url, MarketDataHandler parser) {
		super(secure, url, parser);
	}

	@Override
	public final void run() {
		try {
			HashMap<Byte, PriceData> result = (HashMap<Byte, PriceData>)fetch();
			ListenerDispatcher.getInstance().notifyPriceMap(result);
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}

}
