package com.evvevik.gui.bmp.quote.activity;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.snapshot.quote.activity.QuoteResources;
import com.evvevik.util.session.SessionStore;

final class ShowUnavailableToast implements Runnable {
	final BMPQuotePageActivity activity;
	
	ShowUnavailableToast(BMPQuotePageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// The stored tab context is used instead of this activity, and it is not null-checked
		// here.
		Context curContext = (Context) SessionStore.getInstance().get(
				"STREAMER_TAB_ACTIVITY_CONTEXT");
		
		// Appending "" converts the CharSequence to a String.
		Toast.makeText(curContext, activity.getText(QuoteResources.StringIds.unavailableMessage) + "",
				Toast.LENGTH_LONG).show();
	}
}
