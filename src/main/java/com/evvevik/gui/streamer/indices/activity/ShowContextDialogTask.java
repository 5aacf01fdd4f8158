/*
 * Runnable that shows a DisclaimerDialog2 on the Context stored in SessionStore under the streamer
 * tab key, and does nothing when no Context is stored.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;

import com.evvevik.gui.disclaimer.DisclaimerDialog2;

/**
 * A task to display the disclaimer dialog.
 */
final class ShowContextDialogTask implements Runnable {
	
	final StreamingIndicesPageActivity activity;
	
	ShowContextDialogTask(final StreamingIndicesPageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		final Context c = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
		
		if (c != null) {
			// Any exception from building or showing the dialog is printed and swallowed, so the
			// posting thread keeps running.
			try {
				new DisclaimerDialog2(c).show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
