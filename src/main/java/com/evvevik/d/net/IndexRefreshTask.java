/*
 * Runs fetch with a null URL and a null parser, then calls notifyStockSearch; an IOException or
 * SAXException ends the run with no notification.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class IndexRefreshTask extends FetchTask {

	protected IndexRefreshTask() {
		super(false, null, null);
	}

	@Override
	public final void run() {
		try {
			fetch();
			ListenerDispatcher.getInstance().notifyStockSearch();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
}
