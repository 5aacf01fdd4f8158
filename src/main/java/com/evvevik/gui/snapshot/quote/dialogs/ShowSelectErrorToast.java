package com.evvevik.gui.snapshot.quote.dialogs;

import android.content.Context;
import android.widget.Toast;

import com.evvevik.gui.snapshot.quote.activity.QuoteResources.StringIds;
import com.evvevik.util.store.SessionStore;

/**
 * Posted when applySelections rejects the saved record. It shows selectError as a long toast on
 * the streamer tab context stored in SessionStore.
 */
final class ShowSelectErrorToast implements Runnable {
	final PortfolioPickerDialog dialog;

	ShowSelectErrorToast(PortfolioPickerDialog portfolioPickerDialog) {
		this.dialog = portfolioPickerDialog;
	}

	@Override
	public final void run() {
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"),
				dialog.getContext().getText(StringIds.selectError) + "",
				Toast.LENGTH_LONG).show();
	}
}
