/*
 * Runnable posted by PortfolioPickerDialog when an update result arrives; it shows a long toast
 * with the watchlist_updated text, looked up through the dialog's context but displayed in the
 * Context kept in SessionStore.
 */
package com.evvevik.gui.streamer.quote.order;

import com.evvevik.util.common.SessionStore;
import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.quote.activity.R;

final class AddedToast implements Runnable {

	final PortfolioPickerDialog	dialog;

	AddedToast(PortfolioPickerDialog dialog) {

	    this.dialog = dialog;
	}


	@Override
	public final void run() {

	    Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
		"" + dialog.getContext().getText(R.string.watchlist_updated), Toast.LENGTH_LONG).show();
	}
}
