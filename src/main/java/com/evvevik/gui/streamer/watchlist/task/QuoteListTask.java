/*
 * Runnable that wraps a fixed list of watchlist records in a pooled Message and sends it to
 * QuoteListHandler, so the list reaches showWatchlists on the handler's thread.
 */
package com.evvevik.gui.streamer.watchlist.task;

import android.os.Message;

import com.evvevik.gui.streamer.watchlist.handler.QuoteListHandler;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class QuoteListTask implements Runnable {

	private QuoteListHandler handler = null;
	private ArrayList<WatchlistRecord> quotes = null;

	public QuoteListTask(ArrayList<WatchlistRecord> quotes, QuoteListHandler handler) {
		this.handler = handler;
		this.quotes = quotes;
	}

	@Override
	public final void run() {
		// The list object itself is sent, not a copy; any exception while sending is swallowed,
		// and the list is then not shown.
		try {
			Message msg = Message.obtain();
			msg.obj = this.quotes;
			this.handler.sendMessage(msg);
		}
		catch (Exception e) {}
	}
}
