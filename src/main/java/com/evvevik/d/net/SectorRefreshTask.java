/*
 * Runs fetch with a null URL and a null parser, then calls notifyMetal; an IOException or
 * SAXException ends the run and skips the notification.
 */
package com.evvevik.d.net;

import com.evvevik.marketdata.manager.ListenerDispatcher;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class SectorRefreshTask extends FetchTask {

	protected SectorRefreshTask() {
		super(false, null, null);
	}

	@Override
	public final void run() {
		try {
			fetch();
			ListenerDispatcher.getInstance().notifyMetal();
		} catch (IOException e) {
		} catch (SAXException e) {
		}
	}
}
