/*
 * Passes a WatchlistRecord carried in a message to the activity's showStocks, on the thread that
 * owns this handler's looper.
 */
package com.evvevik.gui.bmp.watchlist.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.bmp.watchlist.activity.BMPWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;

public final class PageUpdateHandler extends Handler {
	
	private BMPWatchlistPageActivity activity = null;
	
	public PageUpdateHandler(BMPWatchlistPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// msg.obj must hold a WatchlistRecord, or the cast throws ClassCastException.
		WatchlistRecord object = (WatchlistRecord)msg.obj;
		activity.showStocks(object);
	}
}
