package com.evvevik.gui.snapshot.quote.dialogs;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.widget.Toast;


/**
 * Posted by AddSymbolDialog.notifyChanged. It shows watchlist_updated as a long toast, reading the
 * streamer tab context only when it runs.
 */
final class ShowAddedToast implements Runnable {
	final AddSymbolDialog dialog;

	ShowAddedToast(AddSymbolDialog addSymbolDialog) {
		this.dialog = addSymbolDialog;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				dialog.getContext().getText(R.string.watchlist_updated) + "",
				Toast.LENGTH_LONG).show();
	}
}
