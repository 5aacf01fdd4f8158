/*
 * Runnable PortfolioPickerDialog posts when PortfolioManager fails to load a saved record's
 * entries; it shows operation_failed as a long toast in the Context stored in SessionStore.
 */
package com.evvevik.gui.streamer.quote.order;

import com.evvevik.util.common.SessionStore;
import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.streamer.quote.activity.R;

final class FailureToast implements Runnable {

	final PortfolioPickerDialog	dialog;

	FailureToast(PortfolioPickerDialog dialog) {

	    this.dialog = dialog;
	}


	@Override
	public final void run() {

	    Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
		"" + dialog.getContext().getText(R.string.operation_failed), Toast.LENGTH_LONG).show();
	}
	
}
