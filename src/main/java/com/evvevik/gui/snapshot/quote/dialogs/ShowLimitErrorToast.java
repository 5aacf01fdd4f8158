package com.evvevik.gui.snapshot.quote.dialogs;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.snapshot.quote.activity.QuoteResources.StringIds;
import com.evvevik.util.store.SessionStore;

/**
 * Posted when the current portfolio index is already selected. It shows limitError as a long toast
 * on the streamer tab context stored in SessionStore.
 */
final class ShowLimitErrorToast implements Runnable {
	final PortfolioPickerDialog dialog;

	ShowLimitErrorToast(PortfolioPickerDialog portfolioPickerDialog) {
		this.dialog = portfolioPickerDialog;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				dialog.getContext().getText(StringIds.limitError) + "",
				Toast.LENGTH_LONG).show();
	}
}
