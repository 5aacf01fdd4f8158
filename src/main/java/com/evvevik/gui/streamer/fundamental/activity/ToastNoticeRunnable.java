/*
 * Shows a long toast saying adding to the portfolio failed, using the Context stored under
 * STREAMER_TAB_ACTIVITY_CONTEXT. onRecordSaved posts it through errorHandler when the record
 * cannot be loaded into the page cache.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ToastNoticeRunnable implements Runnable {
	
	final StreamingFundamentalPageActivity activity;
	
	 ToastNoticeRunnable(StreamingFundamentalPageActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), activity.getText(R.string.addToPortfolioFailed) + "", Toast.LENGTH_LONG).show();
	}
}
