package com.evvevik.gui.bmp.watchlist.handler;

import android.os.Handler;
import android.os.Message;

import com.evvevik.gui.bmp.watchlist.activity.BMPWatchlistPageActivity;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class WatchlistDataHandler extends Handler {

	private BMPWatchlistPageActivity activity = null;
	
	public WatchlistDataHandler(BMPWatchlistPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// msg.obj must be a list of watchlists; the type of its elements is not checked here.
		@SuppressWarnings("unchecked")
		ArrayList<WatchlistRecord> object = (ArrayList<WatchlistRecord>)msg.obj;
		activity.showWatchlists(object);
	}
}
