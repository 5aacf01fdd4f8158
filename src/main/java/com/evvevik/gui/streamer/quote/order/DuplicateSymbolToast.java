/*
 * Runnable that AddSymbolDialog posts from notifyChanged; it shows a long toast with the
 * watchlist_updated text, read through the dialog's context and shown in the Context stored in
 * SessionStore.
 */
package com.evvevik.gui.streamer.quote.order;

import com.evvevik.util.common.SessionStore;
import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.quote.activity.R;

final class DuplicateSymbolToast implements Runnable {

	final AddSymbolDialog	dialog;

	DuplicateSymbolToast(AddSymbolDialog dialog) {

	    this.dialog = dialog;
	}


	@Override
	public final void run() {

	    Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
	    	"" + dialog.getContext().getText(R.string.watchlist_updated), Toast.LENGTH_LONG).show();
	}
	
	
	
}// end class
