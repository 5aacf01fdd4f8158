package com.evvevik.gui.streamer.fundamental.activity;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.resource.StreamerStrings;
import com.evvevik.util.registry.SessionStore;

/**
 * Shown on the context stored under STREAMER_TAB_ACTIVITY_CONTEXT; the activity only supplies the
 * text. Posted by onRecordUpdated.
 */
final class ToastAlertRunnable implements Runnable {
	
	final StreamingFundamentalPageActivity activity;
	
	 ToastAlertRunnable(StreamingFundamentalPageActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), activity.getText(StreamerStrings.addedToPortfolio) + "", Toast.LENGTH_LONG).show();
	}
}
