/*
 * Runs fetch with a null URL and a null parser, then calls notifyWorldIndices; an IOException or
 * SAXException ends the run quietly.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class QuoteRefreshTask extends FetchTask {

	protected QuoteRefreshTask() {
		super(false, null, null);
	}

	@Override
	public final void run() {
		try {
			fetch();
			ListenerDispatcher.getInstance().notifyWorldIndices();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
}
