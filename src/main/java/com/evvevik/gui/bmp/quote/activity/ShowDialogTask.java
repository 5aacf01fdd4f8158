/*
 * Shows the disclaimer dialog on the context stored under the streamer-tab session key, hiding the
 * keyboard overlay first; with no stored context it does nothing.
 */
package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.util.common.SessionStore;
import android.content.Context;

import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;

final class ShowDialogTask implements Runnable {
	final BMPQuotePageActivity activity;
	
	ShowDialogTask(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
		if (context != null) {
			KeyboardOverlay.getInstance().hide();
			try {
				// The dialog is built once and reused, and the isShowing check avoids a second
				// show on repeat runs.
				if (activity.disclaimerDialog == null) {
					activity.disclaimerDialog = new DisclaimerDialog2(context);
				}
				if (!activity.disclaimerDialog.isShowing()) {					
					activity.disclaimerDialog.show();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
