/*
 * Shows a long toast with the added-to-portfolio text, built with the Context stored under
 * STREAMER_TAB_ACTIVITY_CONTEXT; the activity only supplies the string. onRecordUpdated posts it
 * through refreshHandler.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ToastAlertRunnable implements Runnable {
	
	final StreamingFundamentalPageActivity activity;
	
	 ToastAlertRunnable(StreamingFundamentalPageActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), activity.getText(R.string.addedToPortfolio) + "", Toast.LENGTH_LONG).show();
	}
}
