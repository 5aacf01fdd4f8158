/*
 * Shows the unavailable message in a long toast using the context kept under the streamer-tab
 * session key; appending an empty string yields a String from getText.
 */
package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


final class ShowUnavailableToast implements Runnable {
	final BMPQuotePageActivity activity;
	
	ShowUnavailableToast(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		Context curContext = (Context) SessionStore.getInstance().get(
				"STREAMER_TAB_ACTIVITY_CONTEXT");
		
		Toast.makeText(curContext, activity.getText(R.string.unavailableMessage) + "",
				Toast.LENGTH_LONG).show();
	}
}
