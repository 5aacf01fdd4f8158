/*
 * Shows the watchlist limit message as a long toast; SnapshotFundamentalPageActivity posts it when
 * FundamentalPageCache.loadPages rejects a saved record.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


/**
 * Runnable showing a toast in the streamer tab context
 * 
 */
final class ToastRunnable implements Runnable {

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
		// The toast uses the streamer tab context stored in the session rather than this activity.
		final Context parentContext = (Context) SessionStore
				.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");

		Toast toast = Toast.makeText(parentContext,
				activity.getText(R.string.watchlist_limit_message) + "",
				Toast.LENGTH_LONG);
		toast.show();
	}
}
