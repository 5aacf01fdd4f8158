/*
 * Runs fetch with a null URL and a null parser, then calls notifyForex; either caught exception
 * ends the run before that call.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class RefreshTask extends FetchTask {

	protected RefreshTask() {
		super(false, null, null);
	}

	@Override
	public final void run() {
		try {
			fetch();
			ListenerDispatcher.getInstance().notifyForex();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
}
