package com.evvevik.gui.snapshot.fundamental.activity;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.util.common.SessionStore;
import com.evvevik.gui.streamer.resources.StreamerStrings;

/**
 * Runnable showing a toast in the streamer tab context
 * 
 */
final class ToastRunnable implements Runnable {

	/**
	 * Shows the watchlist-limit toast with the streamer tab context from the session store. It is
	 * posted to limitHandler so it runs on the main thread.
	 */
	final SnapshotFundamentalPageActivity activity;
	
	/**
	 * Constructor
	 * 
	 * @param activity Parent activity context
	 */
	ToastRunnable(final SnapshotFundamentalPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final Context parentContext = (Context) SessionStore
				.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");

		Toast toast = Toast.makeText(parentContext,
				activity.getText(StreamerStrings.watchlist_limit_message) + "",
				Toast.LENGTH_LONG);
		toast.show();
	}
}
