/*
 * Runs fetch with a null URL and a null parser, then calls notifySector; an IOException or
 * SAXException ends the run silently and skips the notification.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class ForexRefreshTask extends FetchTask {

	protected ForexRefreshTask() {
		super(false, null, null);
	}

	@Override
	public final void run() {
		try {
			fetch();
			ListenerDispatcher.getInstance().notifySector();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
}
