/*
 * Runnable that wraps one watchlist record in a pooled Message and sends it to QuoteUpdateHandler,
 * so showStocks receives it on the handler's thread.
 */
package com.evvevik.gui.streamer.watchlist.task;

import android.os.Message;

import com.evvevik.gui.streamer.watchlist.handler.QuoteUpdateHandler;
import com.evvevik.watchlist.WatchlistRecord;

public final class QuoteUpdateTask implements Runnable {

	private QuoteUpdateHandler handler = null;
	private WatchlistRecord quote = null;

	public QuoteUpdateTask(WatchlistRecord quote, QuoteUpdateHandler handler) {
		this.handler = handler;
		this.quote = quote;
	}

	@Override
	public final void run() {
		// The record object itself is sent; any exception while sending is swallowed, and that
		// update is then dropped.
		try {
			Message msg = Message.obtain();
			msg.obj = this.quote;
			this.handler.sendMessage(msg);
		}
		catch (Exception e) {}
	}
}
