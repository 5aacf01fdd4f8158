/*
 * Hands one updated watchlist record from a posted message to the activity's showStocks, on the
 * thread whose looper this handler is bound to; message.obj must be a WatchlistRecord.
 */
package com.evvevik.gui.streamer.watchlist.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.streamer.watchlist.activity.StreamingWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;

public final class QuoteUpdateHandler extends Handler {
	
	private StreamingWatchlistPageActivity activity = null;

	public QuoteUpdateHandler(StreamingWatchlistPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		this.activity.showStocks((WatchlistRecord) message.obj);
	}
}
