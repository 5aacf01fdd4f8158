/*
 * Runnable PortfolioPickerDialog posts when the record already holds the selected portfolio id; it
 * shows limit_reached as a long toast in the Context stored in SessionStore.
 */
package com.evvevik.gui.streamer.quote.order;

import com.evvevik.util.common.SessionStore;
import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.quote.activity.R;

final class LimitReachedToast implements Runnable {

	final PortfolioPickerDialog	dialog;

	LimitReachedToast(PortfolioPickerDialog dialog) {

	    this.dialog = dialog;
	}


	@Override
	public final void run() {

	    Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
		"" + dialog.getContext().getText(R.string.limit_reached), Toast.LENGTH_LONG).show();
	}
}
