/*
 * Shows the unavailable text as a long toast on the streamer-tab context from the session store;
 * the empty-string concatenation converts the CharSequence to a String.
 */
package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ShowRetryToast implements Runnable {
	final BMPQuotePageActivity activity;
	
	ShowRetryToast(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		Context curContext = (Context) SessionStore.getInstance().get(
				"STREAMER_TAB_ACTIVITY_CONTEXT");
		
		Toast.makeText(curContext, activity.getText(R.string.unavailableMessage) + "",
				Toast.LENGTH_LONG).show();
	}
}
