/*
 * Hands a posted list of watchlist records to the activity's showWatchlists, running on the thread
 * whose looper the handler was created on; message.obj must hold an ArrayList of WatchlistRecord.
 */
package com.evvevik.gui.streamer.watchlist.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.streamer.watchlist.activity.StreamingWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class QuoteListHandler extends Handler {
	
	private StreamingWatchlistPageActivity activity = null;

	public QuoteListHandler(StreamingWatchlistPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		this.activity.showWatchlists((ArrayList<WatchlistRecord>) message.obj);
	}
}
